/*
 * Tests the main screen's tabs, which are reached through a sliding side menu: the password book
 * list, the feedback chat, the "more" page, and the menu entries for about-us, grading and exit.
 * Data is written through the biz singletons, and the screen is paused and resumed to reload it.
 * Lists load through AsyncTask, so settle drains the serial executor and then the main looper
 * before any assertion. The toggle and menu helpers find the SlidingMenu by view position, not by
 * id. They rely on the content root's first child being the menu and on each tab's title bar
 * starting with the menu button.
 */
package cn.taldalin.passwordbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.TestSupport;
import cn.taldalin.passwordbook.biz.AccountBiz;
import cn.taldalin.passwordbook.biz.PasswordBookBiz;
import cn.taldalin.passwordbook.biz.UMFeedbackBiz;
import cn.taldalin.passwordbook.contants.Action;

import com.jeremyfeinstein.slidingmenu.lib.SlidingMenu;

import java.util.concurrent.atomic.AtomicBoolean;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * The controller is kept so a test can pause and resume this same instance to force a reload.
     */
    private ActivityController<MainActivity> controller;
    private MainActivity main;

    /**
     * Opens main by its action and waits for the first list load before returning.
     */
    private void start() throws Exception {
        controller = Robolectric.buildActivity(MainActivity.class, new Intent(Action.ACTIVITY_MAIN)).setup();
        main = controller.get();
        settle();
    }

    // Runs every queued AsyncTask and delivers its result.
    private static void settle() throws Exception {
        AtomicBoolean done = new AtomicBoolean();
        // The executor runs tasks one at a time in order, so when this marker has run, every task
        // queued before it has run too.
        AsyncTask.SERIAL_EXECUTOR.execute(() -> done.set(true));
        TestSupport.waitFor(done::get);
        // Idling the main looper then delivers the tasks' results on the UI thread.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private View row(int listId, int position) {
        ListView list = main.findViewById(listId);
        // Builds a fresh row with no convertView, so a position's binding can be checked without
        // scrolling.
        return list.getAdapter().getView(position, null, list);
    }

    // The menu button: first in each tab's title bar.
    private void toggle() {
        ((ViewGroup) ((ViewGroup) menu().getContent()).getChildAt(0)).getChildAt(0).performClick();
    }

    private SlidingMenu menu() {
        // The SlidingMenu is the first child of android.R.id.content, wrapping the activity's
        // layout.
        return (SlidingMenu) ((ViewGroup) main.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void passwordBookListShowsEntries() throws Exception {
        start();
        ListView list = main.findViewById(R.id.list_password_book);
        // A fresh database holds one seeded entry, titled QQ, with no account or password.
        assertEquals(1, list.getAdapter().getCount());
        View seeded = row(R.id.list_password_book, 0);
        assertEquals("QQ：", ((TextView) seeded.findViewById(R.id.tv_title)).getText().toString());
        for (int id : new int[] {R.id.tv_account, R.id.tv_password}) {
            TextView tv = seeded.findViewById(id);
            assertEquals(main.getString(R.string.not_set), tv.getText().toString());
            // Unset fields show the not_set text in light gray.
            assertEquals(Color.LTGRAY, tv.getCurrentTextColor());
        }

        // Stores an entry linked to the new account id. The zero and empty arguments leave it with
        // no title or password, as the row checks below show.
        long account = AccountBiz.getInstance(main).saveAccount("alice@example.com");
        PasswordBookBiz.getInstance(main).savePasswordBook(0, account, 0, "");
        // Pause and resume make main reload its list, and settle waits for that load.
        controller.pause().resume();
        settle();
        assertEquals(2, list.getAdapter().getCount());
        // The untitled entry reuses the titled row and shows no title.
        View added = list.getAdapter().getView(1, seeded, list);
        assertEquals("", ((TextView) added.findViewById(R.id.tv_title)).getText().toString());
        TextView accountTV = added.findViewById(R.id.tv_account);
        assertEquals("alice@example.com", accountTV.getText().toString());
        // A set account shows in black while the still-unset password stays gray.
        assertEquals(Color.BLACK, accountTV.getCurrentTextColor());
        assertEquals(Color.LTGRAY, ((TextView) added.findViewById(R.id.tv_password)).getCurrentTextColor());
    }

    @Test
    public void longPressDeletesEntryAfterConfirm() throws Exception {
        start();
        ListView list = main.findViewById(R.id.list_password_book);
        // Cancel is pressed first and keeps the entry (count 1); confirm then deletes it (count
        // 0). This order matters because confirm removes the only entry.
        for (int button : new int[] {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE}) {
            // The long-press handler reports the event as consumed and opens a confirm dialog
            // carrying msg_del_confirm.
            assertTrue(list.getOnItemLongClickListener().onItemLongClick(list,
                    row(R.id.list_password_book, 0), 0, list.getAdapter().getItemId(0)));
            shadowOf(Looper.getMainLooper()).idle();
            AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
            assertTrue(dialog.isShowing());
            assertEquals(main.getString(R.string.msg_del_confirm), shadowOf(dialog).getMessage().toString());
            dialog.getButton(button).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            assertFalse(dialog.isShowing());
            assertEquals(button == AlertDialog.BUTTON_NEGATIVE ? 1 : 0, list.getAdapter().getCount());
        }
        // The delete reaches the database, not just the adapter.
        try (Cursor c = PasswordBookBiz.getInstance(main).getAllPasswordBook()) {
            assertEquals(0, c.getCount());
        }
    }

    @Test
    public void feedbackTogglesKeyboardAndSendsText() throws Exception {
        start();
        toggle();
        // Picking the feedback tab from the menu; settle waits for the feedback list to load.
        main.findViewById(R.id.rb_feedback).performClick();
        settle();
        EditText edit = main.findViewById(R.id.edit_reply_content);
        View op = main.findViewById(R.id.ibtn_op);
        InputMethodManager imm = main.getSystemService(InputMethodManager.class);
        // With the field empty, the op button only toggles the soft keyboard: the first press
        // shows it, the second hides it.
        op.performClick();
        assertTrue(shadowOf(imm).isSoftInputVisible());
        op.performClick();
        assertFalse(shadowOf(imm).isSoftInputVisible());

        edit.setText("Nice app");
        // With text in the field, the same button sends the text and clears the field.
        op.performClick();
        assertEquals("", edit.getText().toString());
        ListView list = main.findViewById(R.id.list_feed_back);
        // Polls until the list holds two rows; the sent message is the row at index 1.
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        View sent = row(R.id.list_feed_back, 1);
        assertEquals(View.VISIBLE, sent.findViewById(R.id.linear_sent).getVisibility());
        assertEquals(View.GONE, sent.findViewById(R.id.linear_received).getVisibility());
        assertEquals("Nice app", ((TextView) sent.findViewById(R.id.tv_sent_content)).getText().toString());
        // The message is also stored with COL_TYPE "user_reply".
        try (Cursor c = UMFeedbackBiz.getInstance(main).getAllFeedback()) {
            assertTrue(c.moveToFirst());
            assertEquals(1, c.getCount());
            assertEquals("Nice app", c.getString(c.getColumnIndex("COL_CONTENT")));
            assertEquals("user_reply", c.getString(c.getColumnIndex("COL_TYPE")));
        }
        // Sending leaves the keyboard hidden.
        assertFalse(shadowOf(imm).isSoftInputVisible());
    }

    @Test
    public void aboutUsShowsVersion() throws Exception {
        start();
        toggle();
        // Clicks the menu entry labelled with the about_us string.
        TestSupport.click(main, R.string.about_us);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(Action.ACTIVITY_ABOUT_US, intent.getAction());
        // The action resolves through the manifest to AboutUsActivity.
        assertEquals(AboutUsActivity.class.getName(),
                main.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
        AboutUsActivity about = Robolectric.buildActivity(AboutUsActivity.class, intent).setup().get();
        // The version line is the version label followed by "2.0.0".
        assertEquals(about.getString(R.string.version) + "2.0.0",
                ((TextView) about.findViewById(R.id.tv_version)).getText().toString());
    }

    @Test
    public void gradeOpensMarketChooser() throws Exception {
        start();
        toggle();
        TestSupport.click(main, R.string.grade);
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser wraps a market VIEW intent for the app's own package.
        Intent market = chooser.getParcelableExtra(Intent.EXTRA_INTENT, Intent.class);
        assertEquals(Intent.ACTION_VIEW, market.getAction());
        assertEquals("market://details?id=cn.taldalin.passwordbook", market.getDataString());
    }

    @Test
    public void sideMenuSwitchesTabsAndBackTwiceExits() throws Exception {
        start();
        // The menu button opens the menu and a second press closes it.
        toggle();
        assertTrue(menu().isMenuShowing());
        toggle();
        assertFalse(menu().isMenuShowing());

        // Each pair is a tab's radio button and a view that only that tab's content holds. The
        // last pair returns to the password book, so the check after the loop can show that
        // feedback's views are gone.
        int[][] tabs = {{R.id.rb_feedback, R.id.list_feed_back}, {R.id.rb_more, R.id.btn_login},
                {R.id.rb_password_book, R.id.list_password_book}};
        for (int[] tab : tabs) {
            toggle();
            main.findViewById(tab[0]).performClick();
            settle();
            // Choosing a tab also closes the menu.
            assertFalse(menu().isMenuShowing());
            assertNotNull(menu().getContent().findViewById(tab[1]));
        }
        // Feedback's list is no longer in the view tree, so switching tabs replaces the content
        // rather than hiding it.
        assertNull(main.findViewById(R.id.list_feed_back));

        // The first back only toasts press_again_to_exit and keeps the screen open.
        main.onBackPressed();
        assertEquals(main.getString(R.string.press_again_to_exit), ShadowToast.getTextOfLatestToast());
        assertFalse(main.isFinishing());
        toggle();
        // With the menu open, back still leaves the screen open; one more back then finishes it.
        main.onBackPressed();
        assertFalse(main.isFinishing());
        main.onBackPressed();
        assertTrue(main.isFinishing());
    }
}
