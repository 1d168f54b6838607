/*
 * Tests the edit screen for a password book entry as reached from the main list: adding an entry,
 * viewing and then editing one, and filling fields from the title, account and password pickers.
 * setUp starts main, so the seeded entry and titles exist. Each test captures the intent main
 * starts and builds the edit screen from it. Picker results are handed back by hand with
 * receiveResult. Saved changes are checked in the main list after a pause/resume reload, or
 * directly in the database through the biz singletons.
 */
package cn.taldalin.passwordbook.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.AutoCompleteTextView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.TestSupport;
import cn.taldalin.passwordbook.biz.AccountBiz;
import cn.taldalin.passwordbook.biz.PasswordBiz;
import cn.taldalin.passwordbook.biz.PasswordBookBiz;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PasswordBookEditActivityTest {

    private ActivityController<MainActivity> mainController;
    private MainActivity main;
    /**
     * Kept so rows can be read again after main reloads.
     */
    private ListView list;

    @Before
    public void startMain() throws Exception {
        mainController = Robolectric.buildActivity(MainActivity.class).setup();
        main = mainController.get();
        list = (ListView) main.findViewById(R.id.list_password_book);
        TestSupport.waitForList(main);
    }

    private PasswordBookEditActivity open(Intent intent) {
        // Checks the action, so a test fails if main starts a different screen.
        assertEquals("cn.taldalin.passwordbook.action.ACTIVITY_PASSWORD_BOOK_EDIT", intent.getAction());
        return Robolectric.buildActivity(PasswordBookEditActivity.class, intent).setup().get();
    }

    private AutoCompleteTextView field(Activity activity, int id) {
        return (AutoCompleteTextView) activity.findViewById(id);
    }

    private String titleShown(int position) {
        ListAdapter adapter = list.getAdapter();
        return ((TextView) adapter.getView(position, null, list).findViewById(R.id.tv_title)).getText().toString();
    }

    @Test
    public void addEntry() throws Exception {
        main.addPassword(null);
        PasswordBookEditActivity edit = open(shadowOf(main).getNextStartedActivity());
        AutoCompleteTextView title = field(edit, R.id.actv_title);
        // The title field's suggestions are the three seeded titles.
        assertEquals(3, title.getAdapter().getCount());

        // Saving with every field empty is refused with a toast, and the screen stays open.
        edit.findViewById(R.id.ibtn_op).performClick();
        assertEquals(edit.getString(R.string.not_allow_all_empty), ShadowToast.getTextOfLatestToast());
        assertFalse(edit.isFinishing());

        title.setText("QQ");
        field(edit, R.id.actv_account).setText("me@qq");
        field(edit, R.id.actv_password).setText("secret");
        // With the fields filled, the op button saves and closes the screen.
        edit.findViewById(R.id.ibtn_op).performClick();
        assertTrue(edit.isFinishing());

        mainController.pause().resume();
        TestSupport.waitFor(() -> list.getAdapter().getCount() == 2);
        // Both entries share the stored title QQ.
        assertEquals("QQ：", titleShown(0));
        assertEquals("QQ：", titleShown(1));
        TextView row = (TextView) list.getAdapter().getView(1, null, list).findViewById(R.id.tv_password);
        assertEquals("secret", row.getText().toString());
    }

    @Test
    public void viewAndEditEntry() throws Exception {
        // Tapping the seeded row opens it in view mode: the fields cannot take focus and the
        // header reads see_password_book.
        list.performItemClick(null, 0, list.getAdapter().getItemId(0));
        Intent intent = shadowOf(main).getNextStartedActivity();
        PasswordBookEditActivity edit = open(intent);
        AutoCompleteTextView title = field(edit, R.id.actv_title);
        TextView header = (TextView) edit.findViewById(R.id.tv_activity_title);
        assertEquals("QQ", title.getText().toString());
        assertFalse(title.isFocusable());
        assertEquals(edit.getString(R.string.see_password_book), header.getText().toString());

        // The op button switches between modes: the first press enters edit mode, the second saves
        // and returns to view mode.
        edit.findViewById(R.id.ibtn_op).performClick();
        assertTrue(title.isFocusable());
        title.setText("Wifi");
        edit.findViewById(R.id.ibtn_op).performClick();
        assertFalse(title.isFocusable());
        // The typed text "Wifi" matches a stored title, so logic id 1 now refers to that title's
        // id, 3.
        assertEquals(3L, (long) PasswordBookBiz.getInstance(edit).getPasswordBookByLogicId(1).getAsLong("COL_TITLE_ID"));

        // Back while editing restores the saved values and stays open; in view mode it leaves.
        edit.findViewById(R.id.ibtn_op).performClick();
        title.setText("typed");
        // Back in edit mode puts the saved values back.
        edit.onBackPressed();
        assertEquals("Wifi", title.getText().toString());
        edit.findViewById(R.id.ibtn_op).performClick();
        title.setText("typed");
        // back(null) behaves the same way: in edit mode it reverts and stays open, and the next
        // call, now in view mode, finishes.
        edit.back(null);
        assertEquals("Wifi", title.getText().toString());
        assertFalse(edit.isFinishing());
        edit.back(null);
        assertTrue(edit.isFinishing());

        // An entry deleted meanwhile opens with empty fields.
        assertTrue(PasswordBookBiz.getInstance(edit).delPasswordBook(1));
        // The earlier intent is reused to open the same logic id after its row was removed.
        assertEquals("", field(open(intent), R.id.actv_title).getText().toString());
    }

    @Test
    public void pickTitleAccountAndPassword() throws Exception {
        AccountBiz.getInstance(main).saveAccount("me@qq");
        PasswordBiz.getInstance(main).savePassword("secret");
        main.addPassword(null);
        PasswordBookEditActivity edit = open(shadowOf(main).getNextStartedActivity());
        // Row 0 of each picker is a header, so row 2 is the second title, 微信, and row 1 is the
        // only account or password saved above.
        pick(edit, R.id.ibtn_choose_title, TitleEditActivity.class, R.id.list_title, R.string.choose_title, 2);
        assertEquals("微信", field(edit, R.id.actv_title).getText().toString());
        pick(edit, R.id.ibtn_choose_account, AccountEditActivity.class, R.id.list_accont, R.string.choose_account, 1);
        assertEquals("me@qq", field(edit, R.id.actv_account).getText().toString());
        pick(edit, R.id.ibtn_choose_password, PasswordEditActivity.class, R.id.list_password, R.string.choose_password, 1);
        assertEquals("secret", field(edit, R.id.actv_password).getText().toString());
    }

    private void pick(PasswordBookEditActivity edit, int button, Class<? extends Activity> picker, int listId,
            int header, int position) {
        edit.findViewById(button).performClick();
        // The picker was started for a result; it is built from a copy of that intent.
        Intent intent = shadowOf(edit).peekNextStartedActivityForResult().intent;
        Activity chooser = Robolectric.buildActivity(picker, new Intent(intent)).setup().get();
        ListView choices = (ListView) chooser.findViewById(listId);
        // The first row is a header TextView showing the picker's prompt string.
        TextView headerView = (TextView) choices.getAdapter().getView(0, null, choices);
        assertEquals(chooser.getString(header), headerView.getText().toString());
        // The position doubles as the item id in this click.
        choices.performItemClick(null, position, position);
        assertTrue(chooser.isFinishing());
        // Delivers the picker's result code and data to the edit screen as the framework would.
        shadowOf(edit).receiveResult(intent, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
    }
}
