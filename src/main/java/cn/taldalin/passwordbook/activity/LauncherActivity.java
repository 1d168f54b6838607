/*
 * Entry screen that decides whether the user must enter a stored command before reaching the main
 * screen. onCreate loads the command and the safe command from preferences, then InitTask reads
 * the command again in the background. With no command stored, the main screen opens after a short
 * delay; otherwise a CommandDialog asks for it. Entering the safe command instead wipes both
 * stored values, so later launches go straight through.
 */
package cn.taldalin.passwordbook.activity;

import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.contants.Action;
import cn.taldalin.passwordbook.contants.Prefer;
import cn.taldalin.passwordbook.fragment.CommandDialog;

import com.umeng.analytics.AnalyticsConfig;
import com.umeng.analytics.MobclickAgent;

public class LauncherActivity extends BaseActivity {
    private String command;
    private String safeCommand;
    private SharedPreferences preferences;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_launcher);
        preferences = getSharedPreferences(Prefer.NAME, MODE_PRIVATE);
        command = preferences.getString(Prefer.COMMAND, "");
        safeCommand = preferences.getString(Prefer.SAFE_COMMAND, "");
        MobclickAgent.setDebugMode(false);
        AnalyticsConfig.enableEncrypt(true);
        new InitTask().execute();
    }

	@Override
	public void onBackPressed() {
		finish();
	}

    /**
     * onPreExecute runs on the UI thread before doInBackground, so prefer is already set when the
     * background read happens.
     */
    class InitTask extends AsyncTask<Void, Void, String> {
        private SharedPreferences prefer;
        /**
         * Shadows the activity's command field; the dialog listener below compares against this
         * one, which is read with a null default.
         */
        private String command;

        @Override
        protected String doInBackground(Void... params) {
            command = prefer.getString(Prefer.COMMAND, null);
            return command;
        }

        @Override
        protected void onPreExecute() {
            prefer = getSharedPreferences(Prefer.NAME, MODE_PRIVATE);
        }

        @Override
        protected void onPostExecute(String result) {
            // Covers both a missing key (null) and a stored empty string.
            if (TextUtils.isEmpty(result)) {
                new Handler().postDelayed(new Runnable() {
                    public void run() {
                        // Back during the wait has already left the app.
                        if (isFinishing()) {
                            return;
                        }
                        Intent intent = new Intent(Action.ACTIVITY_MAIN);
                        startActivity(intent);
                        finish();
                    }
                }, 1200);
            } else {
                CommandDialog commandDialog = new CommandDialog();
                commandDialog.setOnConfirmListener(new CommandDialog.OnConfirmListener() {
                    @Override
                    public void onConfirm(Dialog dialog, String content) {
                        // On a match, CLEAR_TOP brings an existing main activity forward by
                        // clearing any activities above it in the task.
                        if (content.equals(command)) {
                            Intent intent = new Intent(Action.ACTIVITY_MAIN);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            dialog.dismiss();
                            finish();
                        } else if (content.equals(safeCommand)) {
                            SharedPreferences.Editor editor = preferences.edit();
                            editor.remove(Prefer.COMMAND);
                            editor.remove(Prefer.SAFE_COMMAND);
                            editor.commit();
                            Intent intent = new Intent(Action.ACTIVITY_MAIN);
                            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            startActivity(intent);
                            dialog.dismiss();
                            finish();
                        } else {
                            toastMsg(R.string.command_error);
                        }
                    }
                });
                commandDialog.show(getFragmentManager());
            }
        }
    }
}
