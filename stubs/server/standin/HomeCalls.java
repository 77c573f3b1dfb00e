/* Part of the stand-in server (see StandInServer): the home tab, notifications, news, events and shared links (A13–A18, A21). */
package standin;

public class HomeCalls {
    private final StandInServer server;

    HomeCalls(StandInServer server) {
        this.server = server;
    }

    void register() {
    }
}
