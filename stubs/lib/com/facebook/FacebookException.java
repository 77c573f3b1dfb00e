// Stand-in for Facebook's FacebookException (a sign-in service, not run here): the error a login reports.
package com.facebook;

public class FacebookException extends RuntimeException {
    public FacebookException(String message) {
        super(message);
    }
}
