/* Part of the stand-in server (see StandInServer): sending money: remittances, their pricing, payment codes and status, coupons in the remit flow, the residence-card check (R1–R3, R11); payees and remittances live here. */
package standin;

public class RemitCalls {
    private final StandInServer server;

    RemitCalls(StandInServer server) {
        this.server = server;
    }

    void register() {
    }
}
