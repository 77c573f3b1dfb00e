/* Part of the stand-in server (see StandInServer): the e-wallet and SIM cards (M26–M34). */
package standin;

public class WalletCalls {
    private final StandInServer server;

    WalletCalls(StandInServer server) {
        this.server = server;
    }

    void register() {
    }
}
