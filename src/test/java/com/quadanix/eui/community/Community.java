package com.quadanix.eui.community;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.quadanix.eui.AppDriver;
import com.quadanix.eui.R;
import com.quadanix.eui.activity.MainAty;
import com.quadanix.eui.util.AppUtils;

import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;

import standin.StandInServer;
import standin.State;

/** What the community tests share: accounts of the 0934 prefix, the home screen's tabs, taps. */
final class Community {
    private static final AtomicInteger next = new AtomicInteger();

    static StandInServer server() {
        try {
            return StandInServer.start();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    /** A new account (phone 0934xxxxxx) logged in on this phone. */
    static State.Account signedIn(String firstName) {
        State state = server().state;
        State.Account account;
        synchronized (state) {
            account = state.addAccount(String.format("0934%06d", next.incrementAndGet()),
                    AppUtils.sha1Hex("pass1234"), firstName, "Tester", "AC" + next.get());
        }
        AppDriver.signIn(state, account);
        return account;
    }

    /** The home screen with the tab (R.id.main_tab_…) tapped; returns the tab's fragment. */
    static Fragment tab(int tabId, Class<? extends Fragment> fragment) {
        MainAty main = (MainAty) AppDriver.launch(MainAty.class, new Intent());
        main.findViewById(tabId).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        return main.getSupportFragmentManager().findFragmentByTag(fragment.getName());
    }

    /** Taps and waits until a dialog shows the text. */
    static boolean tapShows(View view, String text) throws InterruptedException {
        view.performClick();
        return AppDriver.dialog(text);
    }

    /** Closes the dialog shown last, and lets the debouncer forget the last tap. */
    static void dismiss() throws InterruptedException {
        AppDriver.dismissDialog();
        Thread.sleep(350);
    }

    /** Lets the screens draw a frame (lists bind their rows). */
    static void frame() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
    }

    static String text(int id) {
        return RuntimeEnvironment.getApplication().getString(id);
    }

    private Community() {
    }
}
