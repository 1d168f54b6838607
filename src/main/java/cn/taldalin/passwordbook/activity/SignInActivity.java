/*
 * Signs a user in: signIn checks the typed username and password locally, sends them through
 * UserBiz with a callback, and reads the JSON reply. On a success code it stores the returned user
 * id and username in shared preferences and closes the screen; otherwise it shows the server
 * message or a generic failure. showPassword toggles whether the password is shown as plain text,
 * and login switches to the login screen.
 */
package cn.taldalin.passwordbook.activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.biz.UserBiz;
import cn.taldalin.passwordbook.biz.callBack.RequestCallBack;
import cn.taldalin.passwordbook.contants.Action;
import cn.taldalin.passwordbook.contants.Prefer;
import cn.taldalin.passwordbook.entity.json.UserJson;
import cn.taldalin.passwordbook.utils.NLog;

import org.json.JSONException;
import org.json.JSONObject;

public class SignInActivity extends BaseActivity {
    private UserBiz userBiz;
    private EditText usernameEdit;
    private EditText passwordEdit;
    private ImageButton seeIBtn;
    /**
     * True while the password is shown as plain text; showPassword flips it after updating the
     * field.
     */
    private boolean see;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_sign_in);
        usernameEdit = (EditText) findViewById(R.id.edit_username);
        passwordEdit = (EditText) findViewById(R.id.edit_password);
        seeIBtn = (ImageButton) findViewById(R.id.ibtn_see);
        userBiz = UserBiz.getInstance(ctx);
    }


    public void signIn(View v) {
        String username = usernameEdit.getText().toString();
        String password = passwordEdit.getText().toString();
        // Emptiness is checked first, then whitespace. "\\S+" must match the whole text, so "a b"
        // or a trailing space is rejected.
        if (TextUtils.isEmpty(username)) {
            toastMsg(R.string.username_not_allow_empty);
        } else if (TextUtils.isEmpty(password)) {
            toastMsg(R.string.password_not_allow_empty);
        } else if (!username.matches("\\S+")) {
            toastMsg(R.string.username_not_allow_blank);
        } else if (!password.matches("\\S+")) {
            toastMsg(R.string.password_not_allow_blank);
        } else {
            // The spinner stays up until the callback runs; every path through the callback
            // dismisses it after handling the reply.
            final ProgressDialog progressDialog = new ProgressDialog(SignInActivity.this);
            progressDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
            progressDialog.setMessage(getString(R.string.registering));
            progressDialog.show();
            userBiz.signIn(username, password, new RequestCallBack() {
                @Override
                public void onResponse(int code, String response, Exception exception) {
                    // A null response (the request failed) shows the generic failure text.
                    if (response != null) {
                        try {
                            JSONObject result = new JSONObject(response);
                            // Only the "code" field decides success; the callback's own code and
                            // exception arguments are not used here.
                            int resultCode = result.optInt("code");
                            if (resultCode == UserJson.CODE_SUCCESS) {
                                // The signed-in user is stored in the shared preferences file
                                // under Prefer.NAME, so other screens can read it after this
                                // screen finishes.
                                SharedPreferences preferences = getSharedPreferences(Prefer.NAME, MODE_PRIVATE);
                                SharedPreferences.Editor editor = preferences.edit();
                                editor.putLong(Prefer.USER_ID, result.optLong("id"));
                                editor.putString(Prefer.USERNAME, result.optString("username"));
                                editor.commit();
                                finish();
                            } else {
                                // A non-empty server message is shown as is; a missing or empty
                                // one falls back to the generic failure text.
                                String message = result.optString("msg");
                                if (TextUtils.isEmpty(message)) {
                                    toastMsg(R.string.sign_in_failure);
                                } else {
                                    toastMsg(message);
                                }
                            }
                        } catch (JSONException e) {
                            toastMsg(R.string.sign_in_failure);
                        }
                    } else {
                        toastMsg(R.string.sign_in_failure);
                    }
                    NLog.i(response);
                    progressDialog.dismiss();
                }
            });
        }
    }


    public void back(View v) {
        finish();
    }


    /**
     * Example: when see is false, the field switches to plain text and the icon to not_see, then
     * see becomes true; the next tap restores the password input type.
     */
    public void showPassword(View v) {
        if (see) {
            seeIBtn.setImageResource(R.drawable.see);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_PASSWORD);
        } else {
            seeIBtn.setImageResource(R.drawable.not_see);
            passwordEdit.setInputType(InputType.TYPE_CLASS_TEXT);
        }
        see = !see;
    }


    /**
     * Finishes after starting the login screen so this screen is not left behind it.
     */
    public void login(View v) {
        Intent intent = new Intent(Action.ACTIVITY_LOGIN);
        startActivity(intent);
        finish();
    }
}
