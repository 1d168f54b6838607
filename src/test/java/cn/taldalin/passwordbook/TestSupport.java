package cn.taldalin.passwordbook;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.app.DialogFragment;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldalin.passwordbook.activity.MainActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import org.robolectric.RuntimeEnvironment;

/**
 * Runs the main looper, while background threads (AsyncTask, Volley, uploads) do their work,
 * until a condition holds; and works the command dialog's keypad and the screens' buttons.
 */
public final class TestSupport {

    public static void waitFor(Callable<Boolean> condition) throws Exception {
        long end = System.currentTimeMillis() + 10000;
        while (!condition.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    /** Waits until the main screen's first query has filled the list. */
    public static void waitForList(MainActivity main) throws Exception {
        ListView list = (ListView) main.findViewById(R.id.list_password_book);
        waitFor(() -> list.getAdapter() != null);
    }

    /** Clicks the visible view whose whole text is this string. */
    public static void click(Activity activity, int textId) {
        ArrayList<View> found = new ArrayList<>();
        String text = activity.getString(textId);
        activity.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        for (View v : found) {
            if (text.equals(((TextView) v).getText().toString())) {
                v.performClick();
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no visible view with text " + text);
    }

    public static SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("sp_password_book", Context.MODE_PRIVATE);
    }

    /** The showing dialog of the dialog fragment with this tag. */
    public static Dialog dialog(Activity activity, String tag) throws Exception {
        Dialog[] d = new Dialog[1];
        waitFor(() -> {
            DialogFragment f = (DialogFragment) activity.getFragmentManager().findFragmentByTag(tag);
            d[0] = f == null ? null : f.getDialog();
            return d[0] != null && d[0].isShowing();
        });
        return d[0];
    }

    /** Clears the keypad, types the digits and confirms. */
    public static void enter(Dialog dialog, String digits) {
        int[] ids = {R.id.btn_zero, R.id.btn_one, R.id.btn_two, R.id.btn_three, R.id.btn_four,
                R.id.btn_five, R.id.btn_six, R.id.btn_seven, R.id.btn_eight, R.id.btn_nine};
        dialog.findViewById(R.id.btn_cancel).performClick();
        for (char c : digits.toCharArray()) {
            dialog.findViewById(ids[c - '0']).performClick();
        }
        dialog.findViewById(R.id.btn_confirm).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }
}
