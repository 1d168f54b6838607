/*
 * Tests the title chooser dialog fragment, hosted on the about-us activity. The dialog lists the
 * stored titles. When given a current title through "extra_title", it adds a set_to_empty row at
 * the top and checks the current title. A tapped title, or a new title typed and confirmed with
 * the positive button or the keyboard's done action, goes to the positive listener, which collects
 * each TitleTO into returned. Typed titles are also stored, and an empty entry returns nothing and
 * stores nothing.
 */
package cn.taldalin.passwordbook.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.ListView;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.activity.AboutUsActivity;
import cn.taldalin.passwordbook.biz.TitleBiz;
import cn.taldalin.passwordbook.contants.Action;
import cn.taldalin.passwordbook.entity.to.TitleTO;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class TitleChooserDialogTest {

    /**
     * The host only has to supply a FragmentManager to show the dialog.
     */
    private Activity host;
    /**
     * Collects every listener call within one test, so its count grows across several shows.
     */
    private final List<TitleTO> returned = new ArrayList<>();

    @Before
    public void setUp() {
        host = Robolectric.buildActivity(AboutUsActivity.class, new Intent(Action.ACTIVITY_ABOUT_US))
                .setup().get();
    }

    private AlertDialog show(TitleTO chosen) {
        Bundle args = new Bundle();
        args.putParcelable("extra_title", chosen);
        TitleChooserDialog chooser = new TitleChooserDialog();
        chooser.setArguments(args);
        chooser.setOnPositiveListener(returned::add);
        chooser.show(host.getFragmentManager());
        // Idling runs the fragment transaction so the dialog is actually showing.
        idle();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    private static List<String> items(AlertDialog dialog) {
        List<String> items = new ArrayList<>();
        // Reads each item through toString, the text the list displays.
        for (int i = 0; i < dialog.getListView().getCount(); i++) {
            items.add(dialog.getListView().getItemAtPosition(i).toString());
        }
        return items;
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void listsTitlesAndReturnsTappedOne() {
        AlertDialog dialog = show(null);
        // Order is not asserted, so the size is checked separately to catch duplicates.
        assertEquals(Set.of("QQ", "微信", "Wifi"), Set.copyOf(items(dialog)));
        assertEquals(3, items(dialog).size());
        // With no current title, nothing is checked.
        assertEquals(ListView.INVALID_POSITION, dialog.getListView().getCheckedItemPosition());
        dialog.dismiss();
        idle();

        dialog = show(new TitleTO(2, "微信"));
        List<String> items = items(dialog);
        // Three titles plus the set_to_empty row make four items.
        assertEquals(4, items.size());
        assertEquals(host.getString(R.string.set_to_empty), items.get(0));
        assertEquals(items.indexOf("微信"), dialog.getListView().getCheckedItemPosition());
        int wifi = items.indexOf("Wifi");
        // Tapping Wifi closes the dialog and returns its logic id 3 and its text.
        dialog.getListView().performItemClick(null, wifi, wifi);
        idle();
        assertFalse(dialog.isShowing());
        assertEquals(1, returned.size());
        assertEquals(3, returned.get(0).logicId);
        assertEquals("Wifi", returned.get(0).content);
    }

    @Test
    public void typedTitleIsStoredAndReturnedByConfirmOrDone() {
        AlertDialog dialog = show(null);
        ((EditText) dialog.findViewById(R.id.edit_content)).setText("Email");
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(dialog.isShowing());

        dialog = show(null);
        EditText edit = dialog.findViewById(R.id.edit_content);
        edit.setText("银行");
        // The done action on the field confirms just like the positive button.
        edit.onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertFalse(dialog.isShowing());

        assertEquals(2, returned.size());
        // New titles take the next logic ids after the three seeded ones: 4, then 5.
        assertEquals(4, returned.get(0).logicId);
        assertEquals("Email", returned.get(0).content);
        assertEquals(5, returned.get(1).logicId);
        assertEquals("银行", returned.get(1).content);
        assertEquals(Set.of("QQ", "微信", "Wifi", "Email", "银行"), Set.copyOf(TitleBiz.getInstance(host).getAllTitleName()));

        dialog = show(null);
        // An empty field confirmed by button, and then by done, returns nothing.
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        dialog = show(null);
        ((EditText) dialog.findViewById(R.id.edit_content)).onEditorAction(EditorInfo.IME_ACTION_DONE);
        idle();
        assertEquals(2, returned.size());
        // No title was stored for the empty entries either, so five remain.
        assertEquals(5, TitleBiz.getInstance(host).getAllTitleName().size());
    }
}
