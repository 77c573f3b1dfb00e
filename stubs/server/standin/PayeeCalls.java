/* Part of the stand-in server (see StandInServer): payees, remittance records and problem reports (R4–R10); payees and remittances themselves are kept by RemitCalls. */
package standin;

public class PayeeCalls {
    private final StandInServer server;

    PayeeCalls(StandInServer server) {
        this.server = server;
    }

    void register() {
    }
}
