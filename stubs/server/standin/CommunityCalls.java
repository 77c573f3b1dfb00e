/* Part of the stand-in server (see StandInServer): feedback and the message box, invitations, points, leaderboard, coupons and mileage missions (M12–M25). */
package standin;

public class CommunityCalls {
    private final StandInServer server;

    CommunityCalls(StandInServer server) {
        this.server = server;
    }

    void register() {
    }
}
