package com.quadanix.eui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.ScreenTest;
import com.quadanix.eui.activity.MemberInvitationAty;
import com.quadanix.eui.activity.MemberInvitationCodeAty;
import com.quadanix.eui.activity.MemberInvitationConfirmAty;
import com.quadanix.eui.activity.MemberInvitationNoRewardAty;
import com.quadanix.eui.activity.MemberInvitationPeopleAty;
import com.quadanix.eui.activity.MemberInvitationReceiveAty;
import com.quadanix.eui.home.MemberFragment;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import java.time.LocalDate;

import standin.State;

/** M17–M20: my invitation code, who I invited, invitation rewards, a friend's code. */
@RunWith(RobolectricTestRunner.class)
public class InvitationFlowTest extends ScreenTest {
    private static Activity fromMemberTab(int button) throws InterruptedException {
        MemberFragment member = (MemberFragment) Community.tab(R.id.main_tab_member, MemberFragment.class);
        return AppDriver.tapToNext(member.getView().findViewById(button));
    }

    /** The friend, a new account, was invited by the account on the date. */
    private State.Account invited(State.Account inviter, String name, String date) {
        synchronized (state) {
            State.Account friend = state.addAccount("0934" + (700000 + community.invitations.size() + (int) (Math.random() * 90000)),
                    "x", name, "Friend", "");
            JsonObject invitation = new JsonObject();
            invitation.addProperty("inviter", inviter.phone);
            invitation.addProperty("invitee", friend.phone);
            invitation.addProperty("date", date);
            community.invitations.add(invitation);
            return friend;
        }
    }

    @Test
    public void myCodeIsShownCopiedAndSharedWithTheCount() throws Exception {
        State.Account account = Community.signedIn("Putri");
        invited(account, "Ayu", LocalDate.now().format(java.time.format.DateTimeFormatter.ofPattern("yyyy/MM/dd")));
        Activity screen = fromMemberTab(R.id.btn_member_invitation_award);
        assertEquals(MemberInvitationAty.class, screen.getClass());
        TextView number = screen.findViewById(R.id.tv_invitation_number);
        String code;
        synchronized (state) {
            code = community.codeOf(account);
        }
        AppDriver.until(() -> number.getText().toString().equals(code));
        assertEquals(code, number.getText().toString());
        assertEquals("1", ((TextView) screen.findViewById(R.id.tv_invitation_people)).getText().toString());
        assertEquals(String.format(Community.text(R.string.invitation_notice), "50"),
                ((TextView) screen.findViewById(R.id.tv_invitation_notice)).getText().toString());

        screen.findViewById(R.id.tv_invitation_number_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) screen.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals(code, clipboard.getPrimaryClip().getItemAt(0).getText().toString());

        Thread.sleep(350);
        screen.findViewById(R.id.btn_invitation_share).performClick();
        Intent chooser = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith(code));
    }

    @Test
    public void invitedPeopleAreListedByMonthOfTheNewestYear() throws Exception {
        State.Account account = Community.signedIn("Wati");
        invited(account, "Old", "2023/11/05");
        invited(account, "Eka", "2024/03/02");
        invited(account, "Dwi", "2024/03/20");
        invited(account, "Tri", "2024/07/09");
        Activity awards = fromMemberTab(R.id.btn_member_invitation_award);
        AppDriver.until(() -> ((TextView) awards.findViewById(R.id.tv_invitation_people)).getText().toString().matches("\\d+"));
        Thread.sleep(350);
        Activity people = AppDriver.tapToNext(awards.findViewById(R.id.btn_invitation_person_list));
        assertEquals(MemberInvitationPeopleAty.class, people.getClass());
        ListView months = people.findViewById(R.id.lv_invitation_month);
        AppDriver.until(() -> months.getAdapter() != null);
        assertEquals("2024", ((TextView) people.findViewById(R.id.tv_invitation_people_year)).getText().toString());
        assertEquals(2, months.getAdapter().getCount());
        JSONObject march = new JSONObject((String) months.getAdapter().getItem(1));
        assertEquals("03", march.getString("month"));
        assertEquals("2", march.getString("totalPeople"));
        assertEquals("Eka Friend", march.getJSONArray("list").getJSONObject(0).getString("name"));
    }

    /** A tall screen: the claim-all button claims the rows the list has bound. */
    @Test
    @Config(qualifiers = "h1000dp")
    public void rewardsAreClaimedOneByOneOrAllAtOnce() throws Exception {
        State.Account account = Community.signedIn("Sari");
        synchronized (state) {
            account.points = 10;
        }
        for (String name : new String[]{"Ani", "Bayu", "Citra"}) {
            confirmCode(Community.signedIn(name), account);
        }
        Community.signedIn("placeholder");
        AppDriver.signIn(state, account);
        Activity awards = fromMemberTab(R.id.btn_member_invitation_award);
        AppDriver.until(() -> ((TextView) awards.findViewById(R.id.tv_invitation_people)).getText().toString().matches("\\d+"));
        assertEquals(View.VISIBLE, awards.findViewById(R.id.iv_invitation_amount_new).getVisibility());
        Thread.sleep(350);
        Activity receive = AppDriver.tapToNext(awards.findViewById(R.id.btn_invitation_money_receive));
        assertEquals(MemberInvitationReceiveAty.class, receive.getClass());
        ListView list = receive.findViewById(R.id.lv_invitation_receive);
        AppDriver.until(() -> list.getAdapter() != null);
        assertEquals(3, list.getAdapter().getCount());

        Community.frame();
        list.getChildAt(0).findViewById(R.id.btn_item_invitation_receive).performClick();
        AppDriver.until(() -> points(account) == 60);
        assertEquals(60, points(account));

        Community.frame();
        Thread.sleep(350);
        receive.findViewById(R.id.btn_invitation_receive_all).performClick();
        AppDriver.until(() -> points(account) == 160);
        assertEquals(160, points(account));
        synchronized (state) {
            assertTrue(!community.hasInvitationReward(account.phone));
        }
    }

    /** The friend enters the code that the inviter's member tab shows; both tabs then show it. */
    @Test
    public void friendsCodeIsConfirmedAndTheInviterGetsAReward() throws Exception {
        State.Account inviter = Community.signedIn("Joko");
        View inviterTab = Community.tab(R.id.main_tab_member, MemberFragment.class).getView();
        TextView shown = inviterTab.findViewById(R.id.tv_member_invitation);
        AppDriver.until(() -> shown.getText().length() == 6);
        String code = shown.getText().toString();
        assertEquals(View.INVISIBLE, inviterTab.findViewById(R.id.iv_member_invitation_award_new).getVisibility());
        State.Account account = Community.signedIn("Maya");
        Activity entry = fromMemberTab(R.id.btn_member_invitation_code);
        assertEquals(MemberInvitationCodeAty.class, entry.getClass());
        ((EditText) entry.findViewById(R.id.edt_member_invitation_code)).setText(code.toLowerCase());
        Activity confirm = AppDriver.tapToNext(entry.findViewById(R.id.btn_member_invitation_code_send));
        assertEquals(MemberInvitationConfirmAty.class, confirm.getClass());
        assertEquals("Joko Tester", ((TextView) confirm.findViewById(R.id.tv_member_invitation_confirm_name)).getText().toString());

        Activity done = AppDriver.tapToNext(confirm.findViewById(R.id.btn_member_invitation_confirm_send));
        assertEquals(MemberInvitationNoRewardAty.class, done.getClass());
        assertEquals(View.VISIBLE, done.findViewById(R.id.tv_member_invitation_code_complete).getVisibility());
        assertTrue(entry.isFinishing());
        synchronized (state) {
            assertEquals(inviter.phone, community.inviterOf(account.phone));
            assertTrue(community.hasInvitationReward(inviter.phone));
        }
        View enterCode = Community.tab(R.id.main_tab_member, MemberFragment.class).getView().findViewById(R.id.btn_member_invitation_code);
        AppDriver.until(() -> enterCode.getVisibility() == View.GONE);
        assertEquals(View.GONE, enterCode.getVisibility());
        AppDriver.signIn(state, inviter);
        View awardDot = Community.tab(R.id.main_tab_member, MemberFragment.class).getView().findViewById(R.id.iv_member_invitation_award_new);
        AppDriver.until(() -> awardDot.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, awardDot.getVisibility());
    }

    @Test
    public void unknownOwnOrSecondCodeShowsTheServersAlertAndNoCodeTheAppsMessage() throws Exception {
        State.Account inviter = Community.signedIn("Hadi");
        State.Account account = Community.signedIn("Nia");
        Activity entry = fromMemberTab(R.id.btn_member_invitation_code);
        EditText input = entry.findViewById(R.id.edt_member_invitation_code);
        View send = entry.findViewById(R.id.btn_member_invitation_code_send);

        input.setText("");
        assertTrue(Community.tapShows(send, Community.text(R.string.request_sales_code_null)));
        Community.dismiss();
        input.setText("ZZZZZZ");
        assertTrue(Community.tapShows(send, "This invitation code does not exist."));
        Community.dismiss();
        synchronized (state) {
            input.setText(community.codeOf(account));
        }
        assertTrue(Community.tapShows(send, "This invitation code does not exist."));
        Community.dismiss();

        State.Account other = Community.signedIn("Other");
        AppDriver.signIn(state, account);
        confirmCode(account, inviter);
        synchronized (state) {
            input.setText(community.codeOf(other));
        }
        send.performClick();
        Activity confirm = AppDriver.nextScreen();
        assertTrue(Community.tapShows(confirm.findViewById(R.id.btn_member_invitation_confirm_send),
                "You have already entered an invitation code."));
        synchronized (state) {
            assertEquals(inviter.phone, community.inviterOf(account.phone));
        }
    }

    /** The account confirms the inviter's code on the confirm screen. */
    private void confirmCode(State.Account account, State.Account inviter) throws Exception {
        AppDriver.signIn(state, account);
        Intent intent = new Intent();
        synchronized (state) {
            intent.putExtra("strCode", community.codeOf(inviter));
        }
        Activity confirm = AppDriver.launch(MemberInvitationConfirmAty.class, intent);
        Thread.sleep(350);
        AppDriver.tapToNext(confirm.findViewById(R.id.btn_member_invitation_confirm_send));
    }

    private int points(State.Account account) {
        synchronized (state) {
            return account.points;
        }
    }
}
