package com.quadanix.eui.community;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.MemberFeedbackAty;
import com.quadanix.eui.activity.MemberFeedbackCompleteAty;
import com.quadanix.eui.activity.MemberFeedbackContactAty;
import com.quadanix.eui.activity.MemberFeedbackMsgboxAty;
import com.quadanix.eui.activity.MemberFeedbackMsgboxSoftAty;
import com.quadanix.eui.activity.MemberFeedbackSoftAty;
import com.quadanix.eui.activity.RemitProblemAry;
import com.quadanix.eui.util.AppUtils;
import com.quadanix.eui.home.MemberFragment;
import com.quadanix.eui.util.AppConstants;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.quadanix.eui.ScreenTest;

import org.json.JSONObject;

import standin.State;

/** M12–M16: reports to the app's makers and customer service, the message box, support links. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFlowTest extends ScreenTest {
    private static Activity feedbackScreen() throws InterruptedException {
        MemberFragment member = (MemberFragment) Community.tab(R.id.main_tab_member, MemberFragment.class);
        Activity feedback = AppDriver.tapToNext(member.getView().findViewById(R.id.rl_member_feedback));
        assertEquals(MemberFeedbackAty.class, feedback.getClass());
        return feedback;
    }

    @Test
    public void softwareReportIsSentWithItsTypeAndShowsTheCompletion() throws Exception {
        State.Account account = Community.signedIn("Rina");
        Activity form = AppDriver.tapToNext(feedbackScreen().findViewById(R.id.ll_feedback_soft));
        assertEquals(MemberFeedbackSoftAty.class, form.getClass());
        TextView type = form.findViewById(R.id.tv_feedback_soft_type);
        com.quadanix.eui.AppDriver.until(() -> type.getText().length() > 0);
        assertEquals("Login and account", type.getText().toString());

        ((EditText) form.findViewById(R.id.edt_feedback_soft_input)).setText("The app closes when I log in.");
        Activity done = AppDriver.tapToNext(form.findViewById(R.id.btn_feedback_soft_send));
        assertEquals(MemberFeedbackCompleteAty.class, done.getClass());
        assertEquals(Community.text(R.string.member_feedback_software),
                ((TextView) done.findViewById(R.id.tv_feedback_complete_title)).getText().toString());
        JsonObject report = community.reports.get(0);
        assertEquals(account.phone, report.get("phone").getAsString());
        assertEquals("1", report.get("softwareTypeID").getAsString());
        assertEquals("UNREPLIED", report.get("readStatus").getAsString());
    }

    @Test
    public void contactMessageIsSentWithTheRating() throws Exception {
        State.Account account = Community.signedIn("Dewi");
        Activity form = AppDriver.tapToNext(feedbackScreen().findViewById(R.id.ll_feedback_contact));
        assertEquals(MemberFeedbackContactAty.class, form.getClass());
        form.findViewById(R.id.ll_feedback_contact_good).performClick();
        ((EditText) form.findViewById(R.id.edt_feedback_contact_input)).setText("Very quick transfer, thanks.");
        Activity done = AppDriver.tapToNext(form.findViewById(R.id.btn_feedback_contact_send));
        assertEquals(Community.text(R.string.member_feedback_contact),
                ((TextView) done.findViewById(R.id.tv_feedback_complete_title)).getText().toString());
        JsonObject report = community.reports.get(0);
        assertEquals(account.phone, report.get("phone").getAsString());
        assertEquals("CUSTOMER_SERVICE", report.get("reportType").getAsString());
        assertEquals("GOOD", report.get("feel").getAsString());
        assertEquals("Very quick transfer, thanks.", report.getAsJsonArray("content").get(0).getAsJsonObject().get("content").getAsString());
    }

    @Test
    public void remitProblemEntryOpensTheProblemScreenWhenThereArePayees() throws Exception {
        State.Account account = Community.signedIn("Agus");
        State state = Community.server().state;
        synchronized (state) {
            state.payees.computeIfAbsent(account.phone, key -> new java.util.ArrayList<>())
                    .add(JsonParser.parseString("{\"nickName\":\"Mother\",\"accountID\":\"P1\",\"country\":\"ID\"}").getAsJsonObject());
        }
        Activity problem = AppDriver.tapToNext(feedbackScreen().findViewById(R.id.ll_feedback_remit));
        assertEquals(RemitProblemAry.class, problem.getClass());
    }

    @Test
    public void answeredReportIsReadThenRepliedTo() throws Exception {
        State.Account account = Community.signedIn("Budi");
        String id = answeredReport(account);
        MemberFragment member = (MemberFragment) Community.tab(R.id.main_tab_member, MemberFragment.class);
        View unread = member.getView().findViewById(R.id.iv_member_feedback_new);
        com.quadanix.eui.AppDriver.until(() -> unread.getVisibility() == View.VISIBLE);
        assertEquals(View.VISIBLE, unread.getVisibility());
        Activity feedback = AppDriver.tapToNext(member.getView().findViewById(R.id.rl_member_feedback));
        Activity box = AppDriver.tapToNext(feedback.findViewById(R.id.rl_feedback_mailbox));
        assertEquals(MemberFeedbackMsgboxAty.class, box.getClass());
        ListView list = box.findViewById(R.id.lv_feedback_msgbox);
        com.quadanix.eui.AppDriver.until(() -> list.getAdapter() != null);
        assertEquals(1, list.getAdapter().getCount());

        list.performItemClick(null, 0, 0);
        Activity thread = AppDriver.nextScreen();
        assertEquals(MemberFeedbackMsgboxSoftAty.class, thread.getClass());
        assertEquals("READ", report(id).get("readStatus").getAsString());
        assertEquals("READ", new JSONObject((String) list.getAdapter().getItem(0)).getString("readStatus"));
        assertEquals(2, ((ListView) thread.findViewById(R.id.lv_feedback_msgbox_soft)).getAdapter().getCount());

        ((EditText) thread.findViewById(R.id.edt_feedback_msgbox_software_input)).setText("It works again, thank you.");
        thread.findViewById(R.id.btn_feedback_msgbox_software_send).performClick();
        ListView messages = thread.findViewById(R.id.lv_feedback_msgbox_soft);
        com.quadanix.eui.AppDriver.until(() -> messages.getAdapter().getCount() == 3);
        assertEquals(3, messages.getAdapter().getCount());
        assertEquals(3, report(id).getAsJsonArray("content").size());
        assertEquals("UNREPLIED", report(id).get("readStatus").getAsString());

        // Back in the box, the row that was read opens again straight away.
        Thread.sleep(350);
        list.performItemClick(null, 0, 0);
        assertEquals(MemberFeedbackMsgboxSoftAty.class, AppDriver.nextScreen().getClass());
    }

    @Test
    public void supportLinksOpenMessengerFacebookAndLine() throws Exception {
        Community.signedIn("Lina");
        Activity feedback = feedbackScreen();
        String[] expected = {AppConstants.buildMessengerUrl(AppUtils.getToken(feedback)),
                Community.text(R.string.url_facebook), Community.text(R.string.url_line)};
        int[] links = {R.id.iv_feedback_messenger, R.id.iv_feedback_facebook, R.id.iv_feedback_line};
        for (int i = 0; i < links.length; i++) {
            feedback.findViewById(links[i]).performClick();
            Intent sent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, sent.getAction());
            assertEquals(Uri.parse(expected[i]), sent.getData());
            assertEquals(null, sent.getPackage());
            Thread.sleep(350);
        }
        assertTrue(expected[0].endsWith("ref=" + AppUtils.getToken(feedback)));
    }

    @Test
    public void emptyFormsShowTheAppsMessagesAndSendNothing() throws Exception {
        State.Account account = Community.signedIn("Empty");
        Activity feedback = feedbackScreen();
        Activity soft = AppDriver.tapToNext(feedback.findViewById(R.id.ll_feedback_soft));
        TextView type = soft.findViewById(R.id.tv_feedback_soft_type);
        com.quadanix.eui.AppDriver.until(() -> type.getText().length() > 0);
        assertTrue(Community.tapShows(soft.findViewById(R.id.btn_feedback_soft_send), Community.text(R.string.member_feedback_msgbox_feelings_null)));
        Community.dismiss();

        Activity contact = AppDriver.tapToNext(feedback.findViewById(R.id.ll_feedback_contact));
        ((EditText) contact.findViewById(R.id.edt_feedback_contact_input)).setText("No rating chosen");
        assertTrue(Community.tapShows(contact.findViewById(R.id.btn_feedback_contact_send), Community.text(R.string.member_feedback_msgbox_feelings_null)));
        Community.dismiss();
        contact.findViewById(R.id.ll_feedback_contact_bad).performClick();
        ((EditText) contact.findViewById(R.id.edt_feedback_contact_input)).setText("");
        assertTrue(Community.tapShows(contact.findViewById(R.id.btn_feedback_contact_send), Community.text(R.string.remit_problem_step2_content_null)));
        synchronized (Community.server().state) {
            for (JsonObject report : community.reports) {
                assertTrue(!report.get("phone").getAsString().equals(account.phone));
            }
        }
    }

    @Test
    public void emptyMessageBoxAndNoPayeesShowNotices() throws Exception {
        Community.signedIn("Nobody");
        Activity feedback = feedbackScreen();
        feedback.findViewById(R.id.ll_feedback_remit).performClick();
        assertTrue(AppDriver.dialog(Community.text(R.string.alert_remit_payee)));
        Community.dismiss();

        Activity box = AppDriver.tapToNext(feedback.findViewById(R.id.rl_feedback_mailbox));
        assertTrue(AppDriver.dialog(Community.text(R.string.notify_no_msg)));
        assertEquals(android.view.View.VISIBLE, box.findViewById(R.id.ll_feedback_msgbox_nodata).getVisibility());
    }

    /** A software report of the account that customer service has answered. */
    private String answeredReport(State.Account account) {
        State state = Community.server().state;
        synchronized (state) {
            JsonObject report = JsonParser.parseString("{\"reportType\":\"SOFTWARE\",\"softwareTypeID\":\"2\","
                    + "\"softwareType\":\"Remittance screens\",\"content\":[{\"role\":\"user\",\"content\":\"Blank page\","
                    + "\"date\":\"2024/05/01 10:00:00\"}],\"readStatus\":\"UNREPLIED\"}").getAsJsonObject();
            String id = "R-" + account.phone;
            report.addProperty("reportID", id);
            report.addProperty("phone", account.phone);
            community.reports.add(report);
            community.answer(id, "Please update the app.");
            return id;
        }
    }

    private JsonObject report(String id) {
        synchronized (Community.server().state) {
            for (JsonObject report : community.reports) {
                if (report.get("reportID").getAsString().equals(id)) {
                    return report.deepCopy();
                }
            }
        }
        return null;
    }
}
