/* Part of the stand-in server (see StandInServer): registration, Facebook registration, personal data, terms, forgotten password, account transfer, chatbot link (A4–A12, A19, A20). */
package standin;

public class RegisterCalls {
    private final StandInServer server;

    RegisterCalls(StandInServer server) {
        this.server = server;
    }

    void register() {
    }
}
