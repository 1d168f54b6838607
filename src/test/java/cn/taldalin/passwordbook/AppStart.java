/*
 * Drives the launcher under Robolectric until it starts another activity, then builds MainActivity
 * from that intent and inspects its password book list. Each wait steps the main looper: the first
 * moves the paused clock 1200 ms per pass, and the second runs until the list has an adapter. Rows
 * are bound through the adapter, and the window is laid out by hand at 480 by 800 before being
 * drawn into a bitmap.
 */
package cn.taldalin.passwordbook;

import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldalin.passwordbook.activity.LauncherActivity;
import cn.taldalin.passwordbook.activity.MainActivity;

import java.io.FileOutputStream;
import java.time.Duration;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

/**
 * The app's start, with Robolectric as the Android host: runs the launcher, follows it to the
 * main screen, prints the password book list and writes target/main-screen.png.
 * Run with: mvn -q test -Dtest=AppStart
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        LauncherActivity launcher = Robolectric.setupActivity(LauncherActivity.class);
        TestSupport.waitFor(() -> {
            // idleFor advances the clock, so messages posted with a delay become due and run.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(1200));
            return shadowOf(launcher).peekNextStartedActivity() != null;
        });
        // The peek in the wait left the intent queued; get now takes it off.
        Intent intent = shadowOf(launcher).getNextStartedActivity();
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        ListView list = (ListView) main.findViewById(R.id.list_password_book);
        TestSupport.waitFor(() -> list.getAdapter() != null);

        ListAdapter adapter = list.getAdapter();
        System.out.println("Password book (" + adapter.getCount() + " entries):");
        for (int i = 0; i < adapter.getCount(); i++) {
            // A null convertView makes the adapter build every row, including ones that would not
            // fit on screen.
            View row = adapter.getView(i, null, list);
            System.out.println("  " + text(row, R.id.tv_title) + " " + text(row, R.id.tv_account)
                    + " / " + text(row, R.id.tv_password));
        }

        View screen = main.getWindow().getDecorView();
        // The view is measured and laid out to the bitmap's exact size, so the draw fills all of
        // it.
        screen.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        screen.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        // A still shows the rows as they stand once the list's fade-in has ended.
        list.setLayoutAnimation(null);
        screen.draw(new Canvas(bitmap));
        // try-with-resources closes the file even if compress throws.
        try (FileOutputStream out = new FileOutputStream("target/main-screen.png")) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screen written to target/main-screen.png");
    }

    private static String text(View row, int id) {
        return ((TextView) row.findViewById(id)).getText().toString();
    }
}
