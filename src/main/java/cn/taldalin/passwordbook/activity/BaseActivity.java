/*
 * Base for the app's screens: it sets ctx, offers toast helpers, and sends the user back to the
 * launcher after a long absence. Each pause stamps outTime. Each resume registers a receiver that
 * finishes the activity on Action.EXIT_ALL, then compares the resume time with outTime. Subclasses
 * must call super.onCreate before using ctx, because ctx stays null until then.
 */
package cn.taldalin.passwordbook.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.widget.Toast;

import cn.taldalin.passwordbook.contants.Action;

import com.umeng.analytics.MobclickAgent;

public class BaseActivity extends Activity {

	protected Context ctx;
    protected long inTime;
    protected long outTime;
    private BroadcastReceiver broadcastReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ctx = this;
	}

    @Override
    protected void onPause() {
        MobclickAgent.onPause(this);
        outTime = System.currentTimeMillis();
        super.onPause();
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        IntentFilter filter = new IntentFilter();
        filter.addAction(Action.EXIT_ALL);
        registerReceiver(broadcastReceiver, filter);

        inTime = System.currentTimeMillis();
        // outTime is 0 until the first onPause, so a freshly created activity never triggers the
        // lock.
        if (outTime != 0) {
            // 300000 ms is five minutes. Paused at 1,000,000 and resumed at 1,400,000 gives
            // 400,000, so every activity registered for EXIT_ALL, this one included, is told to
            // finish and the launcher opens again.
            if (inTime - outTime > 300000) {
                Intent exitIntent = new Intent(Action.EXIT_ALL);
                sendBroadcast(exitIntent);
                Intent intent = new Intent(Action.ACTIVITY_LAUNCHER);
                startActivity(intent);
            }
        }
    }

    @Override
    protected void onDestroy() {
        unregisterReceiver(broadcastReceiver);
        super.onDestroy();
    }

    protected void toastMsg(int id) {
		Toast.makeText(ctx, id, Toast.LENGTH_SHORT).show();
	}
	
	protected void toastMsg(String msg) {
		Toast.makeText(ctx, msg, Toast.LENGTH_SHORT).show();
	}

    protected void toastLongMsg(int id) {
        Toast.makeText(ctx, id, Toast.LENGTH_LONG).show();
    }

    protected void toastLongMsg(String msg) {
        Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
    }
}
