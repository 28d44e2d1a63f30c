package com.evtevia.shopassistant.chat;

import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.evtevia.shopassistant.R;
import com.evtevia.shopassistant.TestSupport;
import com.evtevia.shopassistant.module.chat.IMManager;
import com.evtevia.shopassistant.module.chat.NavChatFragment;

import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;
import java.time.Duration;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

/** Hosts the chat tab as NavActivity would (its tab is behind the trial flag) and waits on the screen. */
final class ChatHost {
    /**
     * Static so tests can reach the activity. Anyone destroying it outside close() must null it,
     * as the tests do.
     */
    static ActivityController<AppCompatActivity> controller;

    private ChatHost() {
    }

    /** A plain activity with the nav layout (tab_nav_bottom), the chat fragment added hidden, then shown. */
    static NavChatFragment host() {
        controller = Robolectric.buildActivity(AppCompatActivity.class).setup();
        AppCompatActivity a = controller.get();
        a.setContentView(R.layout.activity_nav);
        NavChatFragment f = NavChatFragment.newInstance();
        // Added hidden and shown in a second commit, so the fragment goes through the
        // hidden-to-shown change that selecting its tab causes.
        a.getSupportFragmentManager().beginTransaction().add(R.id.fl_nav_content, f).hide(f).commitNow();
        a.getSupportFragmentManager().beginTransaction().show(f).commitNow();
        return f;
    }

    static void close() {
        if (controller != null) {
            controller.pause().stop().destroy();
            controller = null;
        }
        // Released before the static instance is cleared, so its connections do not outlive the
        // test.
        IMManager.getInstance().release();
        // Runs what release posted to the main looper before the next test starts.
        shadowOf(getMainLooper()).idle();
        // the next test starts as a new app process would: a new IMManager
        setStatic(IMManager.class, "instance", null);
    }

    private static void setStatic(Class<?> c, String name, Object value) {
        try {
            Field f = c.getDeclaredField(name);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    /** Idles the main looper, moving its clock on (the desk polls every 3 s), until the condition holds. */
    static void waitFor(TestSupport.Condition condition) {
        // A real-time deadline of 15 s, separate from the looper clock that idleFor advances.
        long end = System.currentTimeMillis() + 15000;
        try {
            while (!condition.met()) {
                if (System.currentTimeMillis() > end) fail("not shown in time");
                Thread.sleep(10);
                // The short real sleep lets background work finish. idleFor then runs what it
                // posted and moves the clock 100 ms, so a 3 s poll comes due after about 30
                // rounds.
                shadowOf(getMainLooper()).idleFor(Duration.ofMillis(100));
            }
        } catch (RuntimeException | Error e) {
            throw e;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    static String text(View root, int id) {
        TextView v = root.findViewById(id);
        // Null when the id is absent, so the literal-first equals checks stay false instead of
        // throwing.
        return v == null ? null : v.getText().toString();
    }

    static boolean shown(View root, int id) {
        View v = root.findViewById(id);
        return v != null && v.isShown();
    }

    static View popup() {
        // The application's latest popup, which is the one the last click opened.
        PopupWindow p = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        return p == null ? null : p.getContentView();
    }
}
