/* Part of the stand-in server (see StandInServer): the member tab's account side: profile, photos, phone, password, SMS login, devices, log out, delete, language, FAQ and About (M1–M11, M35–M37). */
package standin;

public class MemberCalls {
    private final StandInServer server;

    MemberCalls(StandInServer server) {
        this.server = server;
    }

    void register() {
    }
}
