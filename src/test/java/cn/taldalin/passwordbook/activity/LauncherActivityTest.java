/*
 * Tests drive the launcher screen under Robolectric and check where it leads. With no stored
 * command it opens the main screen by action after a short delay. With a lock stored in shared
 * preferences ("prefer_command" and "prefer_safe_command"), a dialog tagged "COMMAND" guards
 * entry: the safe command unlocks and also clears the lock, and "forgot" mails the safe command to
 * the stored address. A resume after more than five minutes away sends every screen back to the
 * launcher. Timing is controlled by advancing the shadowed main looper by hand instead of waiting
 * in real time.
 */
package cn.taldalin.passwordbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static cn.taldalin.passwordbook.TestSupport.dialog;
import static cn.taldalin.passwordbook.TestSupport.enter;
import static cn.taldalin.passwordbook.TestSupport.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.TestSupport;

import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class LauncherActivityTest {
    /**
     * The launcher's started intents are matched on this action rather than on a target class.
     */
    private static final String MAIN = "cn.taldalin.passwordbook.action.ACTIVITY_MAIN";
    /**
     * Shadow of the main looper, used to run posted tasks and move virtual time forward by exact
     * amounts.
     */
    private final ShadowLooper looper = shadowOf(Looper.getMainLooper());

    @Test
    public void noCommandOpensMainAfterDelay() throws Exception {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        // Waits until the launcher has posted its delayed task, that is, until the next scheduled
        // time lies after now. Idling before that would move the clock with nothing queued, and
        // the timing checks would then prove nothing.
        TestSupport.waitFor(() -> looper.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        // Nothing has started after 1100 ms, but the main screen has started after 1200 ms, so the
        // delay ends somewhere in (1100, 1200] ms after the post.
        looper.idleFor(Duration.ofMillis(1100));
        assertNull(shadowOf(launcher).peekNextStartedActivity());
        looper.idleFor(Duration.ofMillis(100));
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        assertEquals(MAIN, intent.getAction());
        assertTrue(launcher.isFinishing());

        // The Umeng stand-ins run on start and do nothing visible.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Lets the main screen's list load finish before checking that it starts no other screen
        // and shows no dialog.
        TestSupport.waitForList(main);
        assertNull(shadowOf(main).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void commandDialogOpensMainOnlyForTheCommand() throws Exception {
        storeLock();
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        // Fetches the command dialog that the launcher shows because a lock is stored.
        Dialog dialog = dialog(launcher, "COMMAND");
        // A wrong command only toasts command_error: the dialog stays up and nothing is started.
        enter(dialog, "4321");
        assertEquals(launcher.getString(R.string.command_error), ShadowToast.getTextOfLatestToast());
        assertTrue(dialog.isShowing());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // The right command opens main, finishes the launcher and closes the dialog.
        enter(dialog, "1234");
        assertEquals(MAIN, shadowOf(launcher).getNextStartedActivity().getAction());
        assertTrue(launcher.isFinishing());
        assertFalse(dialog.isShowing());
        // Unlocking with the normal command leaves the stored safe command unchanged.
        assertEquals("567890", prefs().getString("prefer_safe_command", ""));
    }

    @Test
    public void backLeavesAndSafeCommandClearsLock() throws Exception {
        LauncherActivity splash = Robolectric.setupActivity(LauncherActivity.class);
        // Back on the unlocked splash screen is followed by 1200 ms of idling, which is past the
        // launch delay, and still nothing starts, so back stops the pending open.
        splash.onBackPressed();
        TestSupport.waitFor(() -> looper.getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        looper.idleFor(Duration.ofMillis(1200));
        assertNull(shadowOf(splash).getNextStartedActivity());

        storeLock();
        LauncherActivity first = Robolectric.setupActivity(LauncherActivity.class);
        dialog(first, "COMMAND");
        // Back while the command dialog is up finishes the launcher without opening main.
        first.onBackPressed();
        assertTrue(first.isFinishing());
        assertNull(shadowOf(first).getNextStartedActivity());

        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        // Entering the safe command removes both stored commands and still goes on to main.
        enter(dialog(launcher, "COMMAND"), "567890");
        assertFalse(prefs().contains("prefer_command"));
        assertFalse(prefs().contains("prefer_safe_command"));
        assertEquals(MAIN, shadowOf(launcher).getNextStartedActivity().getAction());
        assertTrue(launcher.isFinishing());
    }

    @Test
    public void forgotCommandMailsSafeCommand() throws Exception {
        storeLock();
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        Dialog dialog = dialog(launcher, "COMMAND");
        // With no mail address stored, "forgot" only toasts not_set_safe_mail.
        dialog.findViewById(R.id.tv_forget_command).performClick();
        assertEquals(launcher.getString(R.string.not_set_safe_mail), ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(launcher).getNextStartedActivity());

        // commit writes synchronously, so the next click already sees the address.
        prefs().edit().putString("prefer_mail", "ab@example.com").commit();
        dialog.findViewById(R.id.tv_forget_command).performClick();
        Intent chooser = shadowOf(launcher).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the actual mail intent in EXTRA_INTENT: a SENDTO to the stored
        // address whose text contains the safe command.
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals("mailto:ab@example.com", mail.getDataString());
        assertTrue(mail.getStringExtra(Intent.EXTRA_TEXT).contains("567890"));
        assertEquals(launcher.getString(R.string.command_sent), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resumeAfterFiveMinutesAwayClosesEveryScreen() throws Exception {
        // Main is set up, then paused and stopped, so it sits behind the safe screen as in a back
        // stack.
        ActivityController<MainActivity> mainCtl = Robolectric.buildActivity(MainActivity.class).setup();
        TestSupport.waitForList(mainCtl.get());
        mainCtl.pause().stop();
        ActivityController<SafeActivity> safeCtl = Robolectric.buildActivity(SafeActivity.class).setup();
        SafeActivity safe = safeCtl.get();

        safeCtl.pause();
        // Moving outTime back by 290 000 ms makes the time away look like 4 min 50 s. That is
        // under the five-minute limit, so on resume both screens stay open.
        safe.outTime -= 290_000;
        safeCtl.resume();
        looper.idle();
        assertFalse(safe.isFinishing());
        assertFalse(mainCtl.get().isFinishing());
        assertNull(shadowOf(safe).getNextStartedActivity());

        safeCtl.pause();
        // Moving outTime back by 300 001 ms, one millisecond over five minutes, makes resume
        // finish the safe screen and the main screen and start the launcher by action.
        safe.outTime -= 300_001;
        safeCtl.resume();
        looper.idle();
        assertTrue(safe.isFinishing());
        assertTrue(mainCtl.get().isFinishing());
        assertEquals("cn.taldalin.passwordbook.action.ACTIVITY_LAUNCHER",
                shadowOf(safe).getNextStartedActivity().getAction());
    }

    /**
     * Stores a lock of command "1234" and safe command "567890". commit is synchronous, so the
     * next activity built reads both values.
     */
    private static void storeLock() {
        prefs().edit().putString("prefer_command", "1234").putString("prefer_safe_command", "567890").commit();
    }
}
