/*
 * Login screen that checks the username and password fields, sends them through UserBiz.login and
 * handles the JSON reply in the callback. A progress spinner is shown before the request and
 * dismissed after the callback has handled the reply. On success the returned id and username are
 * stored in preferences and the screen closes; otherwise a message from the reply or a generic
 * failure text is shown.
 */
package cn.taldalin.passwordbook.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.biz.UserBiz;
import cn.taldalin.passwordbook.biz.callBack.RequestCallBack;
import cn.taldalin.passwordbook.contants.Action;
import cn.taldalin.passwordbook.contants.Prefer;
import cn.taldalin.passwordbook.entity.json.BaseJson;
import cn.taldalin.passwordbook.utils.NLog;

import org.json.JSONException;
import org.json.JSONObject;

public class LoginActivity extends BaseActivity {
	private EditText usernameEdit;
	private EditText passwordEdit;
	private UserBiz userBiz;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login);

        usernameEdit = (EditText) findViewById(R.id.edit_username);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        userBiz = UserBiz.getInstance(ctx);
	}

	public void login(View v) {
		String username = usernameEdit.getText().toString();
		String password = passwordEdit.getText().toString();
		// Username is checked before password, so with both empty only the username message
		// appears.
		if (TextUtils.isEmpty(username)) {
			toastMsg(R.string.username_not_allow_empty);
		} else if (TextUtils.isEmpty(password)) {
			toastMsg(R.string.password_not_allow_empty);
		} else {
			final ProgressDialog progressDialog = new ProgressDialog(this);
			progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
			progressDialog.setMessage(getString(R.string.logining));
			progressDialog.show();
			userBiz.login(username, password, new RequestCallBack() {
				@Override
				public void onResponse(int responseCode, String responseString, Exception e) {
					try {
						NLog.i(responseString);
						// A null response (the request failed) skips parsing and shows the
						// failure text; the dialog is still dismissed below.
						if (responseString != null) {
							JSONObject responseJson = new JSONObject(responseString);
							// optInt yields 0 for a missing code, and optLong and optString give 0
							// and an empty string for a missing id or username, so a partial reply
							// never throws here.
							if (responseJson.optInt("code") == BaseJson.CODE_SUCCESS) {
								SharedPreferences preference = getSharedPreferences(Prefer.NAME, MODE_PRIVATE);
								SharedPreferences.Editor editor = preference.edit();
								editor.putLong(Prefer.USER_ID, responseJson.optLong("id"));
								editor.putString(Prefer.USERNAME, responseJson.optString("username"));
								editor.commit();
								// finish only schedules the close, so control still reaches the
								// dismiss below.
								finish();
							} else {
								toastMsg(responseJson.optString("msg"));
							}
						} else {
							toastMsg(R.string.sign_in_failure);
						}
					} catch (JSONException ex) {
                        toastMsg(R.string.sign_in_failure);
					}
					NLog.i(responseString);
					progressDialog.dismiss();
				}
			});
		}
	}

	public void back(View v) {
		finish();
	}

	/**
	 * Opens registration and closes login, so going back from that screen does not return here.
	 */
	public void signIn(View v) {
		Intent intent = new Intent(Action.ACTIVITY_SIGN_IN);
		startActivity(intent);
		finish();
	}
}
