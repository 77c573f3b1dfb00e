/*
 * Declares a generic interface with one type parameter and no members, so implementing it requires
 * no methods.
 */
package kotlinx.coroutines.f2;

public interface b_2<T> {
}
