/*
 * Tests the safe screen, which sets, changes and closes the launch lock and stores a recovery
 * mail; state is checked directly in shared preferences. Setting a command also stores a six-digit
 * safe command that differs from it, and the close and mail buttons show only while a command is
 * stored. A change first asks, in one "COMMAND" dialog, for the old command or the current safe
 * command, and then asks for the new command in a second one. Closing the lock accepts only the
 * command itself and clears the command, the safe command and the mail together.
 */
package cn.taldalin.passwordbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static cn.taldalin.passwordbook.TestSupport.dialog;
import static cn.taldalin.passwordbook.TestSupport.enter;
import static cn.taldalin.passwordbook.TestSupport.prefs;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.TestSupport;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SafeActivityTest {

    @Test
    public void setCommandAndMailThenCloseLock() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        TestSupport.waitForList(main);
        // The menu button's word is a resource that the first commit's R.java does not hold.
        TestSupport.click(main, main.getResources().getIdentifier("menu", "string", main.getPackageName()));
        TestSupport.click(main, R.string.safe);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("cn.taldalin.passwordbook.action.ACTIVITY_SAFE", intent.getAction());
        SafeActivity safe = Robolectric.buildActivity(SafeActivity.class, intent).setup().get();
        Button close = (Button) safe.findViewById(R.id.btn_close_safe);
        Button mail = (Button) safe.findViewById(R.id.btn_set_mail);
        // With no command stored, the close and mail buttons are hidden.
        assertEquals(View.GONE, close.getVisibility());
        assertEquals(View.GONE, mail.getVisibility());

        safe.findViewById(R.id.btn_set_safe).performClick();
        // A first command needs no old command, so one dialog entry stores it.
        enter(dialog(safe, "COMMAND"), "123456");
        assertEquals("123456", prefs().getString("prefer_command", ""));
        String safeCommand = prefs().getString("prefer_safe_command", "");
        // The generated safe command is six digits and differs from the command.
        assertTrue(safeCommand.matches("\\d{6}"));
        assertNotEquals("123456", safeCommand);
        assertEquals(View.VISIBLE, close.getVisibility());
        assertEquals(View.VISIBLE, mail.getVisibility());

        // "ab@example" is refused with not_valid_email, and nothing is stored.
        setMail(safe, "ab@example");
        assertEquals(safe.getString(R.string.not_valid_email), ShadowToast.getTextOfLatestToast());
        assertFalse(prefs().contains("prefer_mail"));
        setMail(safe, "abcdef@example.com");
        assertEquals("abcdef@example.com", prefs().getString("prefer_mail", ""));
        // The label keeps the first two characters of the local part and puts stars after them
        // (five here), then the domain.
        assertEquals(safe.getString(R.string.current_mail_template) + "ab*****@example.com",
                mail.getText().toString());

        close.performClick();
        Dialog dialog = dialog(safe, "COMMAND");
        // The safe command does not close the lock; only the command itself does.
        enter(dialog, safeCommand);
        assertEquals(safe.getString(R.string.command_error), ShadowToast.getTextOfLatestToast());
        assertTrue(prefs().contains("prefer_command"));
        enter(dialog, "123456");
        // Closing removes the command, the safe command and the mail, and hides both buttons
        // again.
        assertFalse(prefs().contains("prefer_command"));
        assertFalse(prefs().contains("prefer_safe_command"));
        assertFalse(prefs().contains("prefer_mail"));
        assertEquals(View.GONE, close.getVisibility());
        assertEquals(View.GONE, mail.getVisibility());

        // Safe commands draw on all ten digits.
        StringBuilder digits = new StringBuilder();
        // Thirty generated safe commands give 180 digits, and the test expects all ten digits to
        // appear among them.
        for (int i = 0; i < 30; i++) {
            safe.setCommand("123456");
            digits.append(prefs().getString("prefer_safe_command", ""));
        }
        assertEquals(10, digits.chars().distinct().count());
    }

    @Test
    public void changeCommandAsksForOldOneFirst() throws Exception {
        // The lock is stored before the screen starts, so the close button is visible from the
        // start.
        prefs().edit().putString("prefer_command", "123456").putString("prefer_safe_command", "654321").commit();
        SafeActivity safe = Robolectric.setupActivity(SafeActivity.class);
        assertEquals(View.VISIBLE, safe.findViewById(R.id.btn_close_safe).getVisibility());

        safe.findViewById(R.id.btn_set_safe).performClick();
        Dialog old = dialog(safe, "COMMAND");
        // With a lock stored, the first dialog asks for the old command.
        assertEquals(safe.getString(R.string.input_old_command), shadowOf(old).getTitle().toString());
        enter(old, "111111");
        assertEquals(safe.getString(R.string.command_error), ShadowToast.getTextOfLatestToast());
        assertTrue(old.isShowing());
        enter(old, "123456");
        assertFalse(old.isShowing());

        // Once the old command is accepted, a second dialog asks for the new command.
        Dialog next = dialog(safe, "COMMAND");
        assertEquals(safe.getString(R.string.input_new_command), shadowOf(next).getTitle().toString());
        enter(next, "777777");
        assertEquals("777777", prefs().getString("prefer_command", ""));
        String safeCommand = prefs().getString("prefer_safe_command", "");
        assertTrue(safeCommand.matches("\\d{6}"));
        assertNotEquals("777777", safeCommand);

        // Only the new safe command, not the replaced one, unlocks changing the command.
        safe.findViewById(R.id.btn_set_safe).performClick();
        Dialog again = dialog(safe, "COMMAND");
        // 654321 was the safe command before the change and is now refused.
        enter(again, "654321");
        assertTrue(again.isShowing());
        enter(again, safeCommand);
        assertFalse(again.isShowing());
        enter(dialog(safe, "COMMAND"), "888888");
        assertEquals("888888", prefs().getString("prefer_command", ""));

        // A change given up after the old command keeps that command: it still closes the lock.
        safe.findViewById(R.id.btn_set_safe).performClick();
        enter(dialog(safe, "COMMAND"), "888888");
        // Cancelling the new-command dialog leaves 888888 in place.
        dialog(safe, "COMMAND").cancel();
        safe.findViewById(R.id.btn_close_safe).performClick();
        enter(dialog(safe, "COMMAND"), "888888");
        assertFalse(prefs().contains("prefer_command"));
    }

    /**
     * Opens the mail dialog, types the text and confirms it. Idling lets the click's work and any
     * toast land before the caller checks.
     */
    private static void setMail(SafeActivity safe, String text) throws Exception {
        safe.findViewById(R.id.btn_set_mail).performClick();
        AlertDialog dialog = (AlertDialog) dialog(safe, "SAFE_MAIL");
        ((EditText) dialog.findViewById(R.id.edit_content)).setText(text);
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
