/* Part of the stand-in server (see StandInServer): uploads of card and face photos, the face match, video (V1–V11). */
package standin;

public class VisionCalls {
    private final StandInServer server;

    VisionCalls(StandInServer server) {
        this.server = server;
    }

    void register() {
    }
}
