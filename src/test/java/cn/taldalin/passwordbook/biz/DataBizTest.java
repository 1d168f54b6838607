/*
 * Checks that restoring a backup with one table missing throws JSONException and leaves the stored
 * data as it was. The backup JSON comes from DataBiz itself, so it holds the three seeded titles.
 * Removing the "password" key makes it incomplete, and the title count read through the content
 * provider must still be three after the failed restore.
 */
package cn.taldalin.passwordbook.biz;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import android.content.Context;
import android.database.Cursor;

import cn.taldalin.passwordbook.dao.PasswordBookProvider;

import org.json.JSONException;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class DataBizTest {

    private int titles(Context ctx) {
        // Counts title rows through the content provider, closing the cursor after reading the
        // count.
        Cursor c = ctx.getContentResolver().query(PasswordBookProvider.TITLE_CONTENT_URI, null, null, null, null);
        int count = c.getCount();
        c.close();
        return count;
    }

    @Test
    public void backupWithoutATableIsRefusedAndKeepsTheData() throws Exception {
        Context ctx = RuntimeEnvironment.getApplication();
        DataBiz dataBiz = DataBiz.getInstance(ctx);
        JSONObject backup = new JSONObject(dataBiz.getBackupContent());
        // The generated backup holds the three seeded titles under "title".
        assertEquals(3, backup.getJSONArray("title").length());
        backup.remove("password");
        try {
            dataBiz.recoverContent(backup.toString());
            fail("a backup without the password table was restored");
        } catch (JSONException expected) {
        }
        // Three titles remain, so the failed restore did not clear the table before throwing.
        assertEquals(3, titles(ctx));
    }
}
