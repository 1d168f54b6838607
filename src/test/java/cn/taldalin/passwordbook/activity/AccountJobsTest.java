/*
 * Checks registration, login, log-off, backup and restore end to end against a StubServer started
 * before each test on the port in the stub.port system property and stopped after it. Each test
 * builds MainActivity, opens the more tab and follows the screens it starts by taking the next
 * started intent and building that activity. Outcomes are read from the "sp_password_book"
 * preferences, the latest toast, button texts and files fetched from the server. Server work runs
 * off the main thread, so every step that talks to the server waits on a condition through
 * TestSupport.waitFor.
 */
package cn.taldalin.passwordbook.activity;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.TestSupport;
import cn.taldalin.passwordbook.biz.DataBiz;
import cn.taldalin.passwordbook.biz.PasswordBookBiz;
import cn.taldalin.passwordbook.biz.UserBiz;
import cn.taldalin.passwordbook.fragment.AlertDialogFragment;

import java.net.URL;
import java.util.concurrent.atomic.AtomicReference;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import stubserver.StubServer;

@RunWith(RobolectricTestRunner.class)
public class AccountJobsTest {

    private StubServer server;
    private ActivityController<MainActivity> main;
    private SharedPreferences prefs;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(Integer.getInteger("stub.port"));
        prefs = RuntimeEnvironment.getApplication()
                .getSharedPreferences("sp_password_book", Context.MODE_PRIVATE);
    }

    @After
    public void stopServer() throws Exception {
        server.stop();
    }

    @Test
    public void registerStoresUserAndShowsIt() throws Exception {
        SignInActivity s = signInScreen();
        // The data section stays hidden while no user is stored.
        assertEquals(View.GONE, main.get().findViewById(R.id.linear_data).getVisibility());
        fill(s, "amy", "pw");
        button(s, R.string.sign_in).performClick();
        // Waiting for the screen to finish waits for the server reply, after which the user is
        // expected in the preferences; the first user registered on this server is expected to get
        // id 1.
        TestSupport.waitFor(s::isFinishing);
        assertEquals(1, prefs.getLong("prefer_user_id", 0));
        assertEquals("amy", prefs.getString("prefer_username", null));

        // The main screen was built before sign-in; pausing and resuming it is what makes it show
        // the new user.
        MainActivity m = main.pause().resume().get();
        assertEquals("amy", ((Button) m.findViewById(R.id.btn_login)).getText().toString());
        assertEquals(View.VISIBLE, m.findViewById(R.id.linear_data).getVisibility());
    }

    @Test
    public void registerRefusesEmptyBlankAndTakenNames() throws Exception {
        SignInActivity s = signInScreen();
        // Each toast call fills both fields, clicks the button and returns the next toast's text;
        // the first two refusals are string resources, and the third is a literal text.
        assertEquals(s.getString(R.string.username_not_allow_empty), toast(s, "", "pw", R.string.sign_in));
        assertEquals(s.getString(R.string.username_not_allow_blank), toast(s, "a b", "pw", R.string.sign_in));
        // Registering bob directly makes the screen's own attempt a duplicate name.
        serverUser("bob");
        assertEquals("username already exists", toast(s, "bob", "pw", R.string.sign_in));
        assertFalse(s.isFinishing());
        assertFalse(prefs.contains("prefer_user_id"));
    }

    @Test
    public void loginStoresUser() throws Exception {
        // The stored id must equal the one the server gave at registration.
        long id = serverUser("amy");
        LoginActivity l = loginScreen();
        fill(l, "amy", "pw");
        button(l, R.string.login).performClick();
        TestSupport.waitFor(l::isFinishing);
        assertEquals(id, prefs.getLong("prefer_user_id", 0));
        assertEquals("amy", prefs.getString("prefer_username", null));
    }

    @Test
    public void loginRefusesEmptyFieldsAndWrongPassword() throws Exception {
        serverUser("amy");
        LoginActivity l = loginScreen();
        // Each case leaves the other field filled, so only one rule is broken at a time.
        assertEquals(l.getString(R.string.username_not_allow_empty), toast(l, "", "pw", R.string.login));
        assertEquals(l.getString(R.string.password_not_allow_empty), toast(l, "amy", "", R.string.login));
        assertEquals("wrong username or password", toast(l, "amy", "bad", R.string.login));
        assertFalse(l.isFinishing());
        assertFalse(prefs.contains("prefer_user_id"));
    }

    @Test
    public void logOffForgetsUser() throws Exception {
        // commit writes synchronously, so MainActivity sees the user when it is created.
        prefs.edit().putLong("prefer_user_id", 7).putString("prefer_username", "amy").commit();
        MainActivity m = moreTab();
        assertEquals("amy", ((Button) m.findViewById(R.id.btn_login)).getText().toString());
        // With a user stored, this button opens the log-off confirmation under the tag "ALERT"
        // instead of the sign-in screen.
        m.findViewById(R.id.btn_login).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(m.getFragmentManager().findFragmentByTag("ALERT") instanceof AlertDialogFragment);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(m.getString(R.string.log_off_msg), shadowOf(dialog).getMessage().toString());
        // Confirming must clear both keys and put the data section and button text back to the
        // logged-out state.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertFalse(prefs.contains("prefer_user_id"));
        assertFalse(prefs.contains("prefer_username"));
        assertEquals(m.getString(R.string.registerOrLogin),
                ((Button) m.findViewById(R.id.btn_login)).getText().toString());
        assertEquals(View.GONE, m.findViewById(R.id.linear_data).getVisibility());
    }

    @Test
    public void backupThenRestoreBringsEntriesBack() throws Exception {
        // The stored id and name must match a real server user, since the uploaded file is fetched
        // back as DOWNLOAD_BASE plus the id plus "_amy.txt".
        long id = serverUser("amy");
        prefs.edit().putLong("prefer_user_id", id).putString("prefer_username", "amy").commit();
        MainActivity m = moreTab();
        DataBiz data = DataBiz.getInstance(m);
        String atBackup = data.getBackupContent();
        assertTrue(atBackup, atBackup.contains("微信"));

        assertEquals(m.getString(R.string.backup_success), toast(button(m, R.string.backup)));
        // The file on the server must equal the content serialized just before the backup.
        try (var in = new URL(StubServer.DOWNLOAD_BASE + id + "_amy.txt").openStream()) {
            assertEquals(atBackup, new String(in.readAllBytes()));
        }

        PasswordBookBiz books = PasswordBookBiz.getInstance(m);
        // Deleting book 1 makes the local content differ, so the restore has a visible effect to
        // check.
        assertTrue(books.delPasswordBook(1));
        assertNotEquals(atBackup, data.getBackupContent());

        assertEquals(m.getString(R.string.recover_success), toast(button(m, R.string.recover)));
        assertEquals(atBackup, data.getBackupContent());
        // The restore must bring back both the exact content and a single password book.
        assertEquals(1, books.getAllPasswordBook().getCount());

        // With the server down, the restore shows the failure toast instead.
        server.stop();
        assertEquals(m.getString(R.string.recover_failure), toast(button(m, R.string.recover)));
    }

    @Test
    public void backupAndRestoreNeedLogin() throws Exception {
        MainActivity m = moreTab();
        // With no stored user, backup asks the user to log in again, and restore finds no backup
        // file.
        assertEquals(m.getString(R.string.please_re_login), toast(button(m, R.string.backup)));
        assertEquals(m.getString(R.string.no_backup_file), toast(button(m, R.string.recover)));
    }

    private MainActivity moreTab() {
        // The controller is kept so a test can pause and resume this same activity.
        main = Robolectric.buildActivity(MainActivity.class).setup();
        main.get().findViewById(R.id.rb_more).performClick();
        return main.get();
    }

    private SignInActivity signInScreen() {
        MainActivity m = moreTab();
        m.findViewById(R.id.btn_login).performClick();
        // With no stored user, the login button starts SignInActivity.
        return follow(m, SignInActivity.class);
    }

    private LoginActivity loginScreen() {
        SignInActivity s = signInScreen();
        button(s, R.string.straight_login).performClick();
        assertTrue(s.isFinishing());
        return follow(s, LoginActivity.class);
    }

    private static <T extends Activity> T follow(Activity from, Class<T> type) {
        // Taking the intent removes it from the queue, so each call follows one start; resolving
        // it through the package manager checks the target class.
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(),
                intent.resolveActivity(from.getPackageManager()).getClassName());
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Registers a user with password "pw" directly on the server and returns its id. */
    private long serverUser(String name) throws Exception {
        AtomicReference<String> reply = new AtomicReference<>();
        UserBiz.getInstance(RuntimeEnvironment.getApplication())
                .signIn(name, "pw", (code, response, e) -> reply.set(String.valueOf(response)));
        TestSupport.waitFor(() -> reply.get() != null);
        return new JSONObject(reply.get()).getLong("id");
    }

    private static void fill(Activity a, String name, String password) {
        ((EditText) a.findViewById(R.id.edit_username)).setText(name);
        ((EditText) a.findViewById(R.id.edit_password)).setText(password);
    }

    private static String toast(Activity a, String name, String password, int buttonText) throws Exception {
        fill(a, name, password);
        return toast(button(a, buttonText));
    }

    private static String toast(View clicked) throws Exception {
        // Counting shown toasts before the click tells a new toast apart from an earlier one with
        // the same text.
        int shown = ShadowToast.shownToastCount();
        clicked.performClick();
        TestSupport.waitFor(() -> ShadowToast.shownToastCount() > shown);
        return ShadowToast.getTextOfLatestToast();
    }

    private static Button button(Activity a, int text) {
        // A missing button fails with the wanted text as the message.
        Button b = button(a.getWindow().getDecorView(), a.getString(text));
        assertNotNull(a.getString(text), b);
        return b;
    }

    private static Button button(View v, String text) {
        // The search is depth first, so the first matching Button in child order wins.
        if (v instanceof Button b && text.equals(b.getText().toString())) {
            return b;
        }
        if (v instanceof ViewGroup g) {
            for (int i = 0; i < g.getChildCount(); i++) {
                Button b = button(g.getChildAt(i), text);
                if (b != null) {
                    return b;
                }
            }
        }
        return null;
    }
}
