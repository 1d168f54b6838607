/*
 * Shows one password-book entry (title, account, password, remark) and lets the user view it, edit
 * it, or create a new one. onCreate reads a logic id from the intent: 0 opens an empty form in
 * editing mode, and any other id loads the stored entry read-only. The editing flag, applied to
 * the views by refreshEditable, switches between view and edit; op toggles it or saves, and back
 * or onBackPressed undo an unsaved edit. The old* fields keep the last stored values so a
 * cancelled edit can restore them. onResume refills the autocomplete suggestion lists, which are
 * also passed to the chooser screens whose picks arrive in onActivityResult.
 */
package cn.taldalin.passwordbook.activity;

import android.app.FragmentManager;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.biz.AccountBiz;
import cn.taldalin.passwordbook.biz.PasswordBiz;
import cn.taldalin.passwordbook.biz.PasswordBookBiz;
import cn.taldalin.passwordbook.biz.TitleBiz;
import cn.taldalin.passwordbook.contants.Action;
import cn.taldalin.passwordbook.contants.ExtraKey;
import cn.taldalin.passwordbook.entity.to.AccountTO;
import cn.taldalin.passwordbook.entity.to.PasswordTO;
import cn.taldalin.passwordbook.entity.to.TitleTO;

import java.util.ArrayList;
import java.util.HashMap;

public class PasswordBookEditActivity extends BaseActivity {
    private AccountBiz accountBiz;
    private TitleBiz titleBiz;
    private PasswordBiz passwordBiz;
    private PasswordBookBiz passwordBookBiz;
    private FragmentManager fragmentManager;


    /**
     * Logic id of the entry being shown; 0 means a new entry is being created, and every mode
     * check in this class compares against 0.
     */
    private long passwordBookLogicId;
    /**
     * True while the fields accept input; refreshEditable must be called after each change so the
     * views match.
     */
    private boolean editing;

    private TextView activityTitleTV;
    private ImageButton opIBtn;

    private AutoCompleteTextView titleACTV;
    private ImageButton chooseTitleIBtn;

    private AutoCompleteTextView accountACTV;
    private ImageButton chooseAccountIBtn;

    private AutoCompleteTextView passwordACTV;
    private ImageButton choosePasswordIBtn;

    private EditText remarkEdit;

    private ArrayList<String> titleList;
    private ArrayList<String> accountList;
    private ArrayList<String> passwordList;

    /**
     * Current picks, set from the stored entry in onCreate, from a chooser in onActivityResult, or
     * rebuilt after a successful update.
     */
    private TitleTO choseTitle;
    private AccountTO choseAccount;
    private PasswordTO chosePassword;
    private String remark;

    /**
     * Values as last stored, used to refill the fields when an edit is cancelled.
     */
    private TitleTO oldChoseTitle;
    private AccountTO oldChoseAccount;
    private PasswordTO oldChosePassword;
    private String oldRemark;


    private static final int REQUEST_TITLE_EDIT = 1;
    private static final int REQUEST_ACCOUNT_EDIT = 2;
    private static final int REQUEST_PASSWORD_EDIT = 3;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        passwordBookBiz = PasswordBookBiz.getInstance(ctx);
        accountBiz = AccountBiz.getInstance(ctx);
        titleBiz = TitleBiz.getInstance(ctx);
        passwordBiz = PasswordBiz.getInstance(ctx);
        fragmentManager = getFragmentManager();

        setContentView(R.layout.activity_password_book_edit);
        activityTitleTV = (TextView) findViewById(R.id.tv_activity_title);
        opIBtn = (ImageButton) findViewById(R.id.ibtn_op);

        titleACTV = (AutoCompleteTextView) findViewById(R.id.actv_title);
        chooseTitleIBtn = (ImageButton) findViewById(R.id.ibtn_choose_title);

        accountACTV = (AutoCompleteTextView) findViewById(R.id.actv_account);
        chooseAccountIBtn = (ImageButton) findViewById(R.id.ibtn_choose_account);

        passwordACTV = (AutoCompleteTextView) findViewById(R.id.actv_password);
        choosePasswordIBtn = (ImageButton) findViewById(R.id.ibtn_choose_password);

        remarkEdit = (EditText) findViewById(R.id.edit_remark);


        Intent intent = getIntent();
        // A missing extra yields 0, which selects the add-new form below.
        passwordBookLogicId = intent.getLongExtra(ExtraKey.LOGIC_ID, 0);
        if (passwordBookLogicId != 0) {
            editing = false;
            activityTitleTV.setText(R.string.see_password_book);
            // Column values of the stored row; a null result leaves every field empty but still in
            // view mode.
            ContentValues map = passwordBookBiz.getPasswordBookByLogicId(passwordBookLogicId);
            if (map != null) {
                HashMap<Long, TitleTO> titleTOMap = titleBiz.getAllTitleMap();
                // Each part is found by its stored id in a map of all rows of that kind; an id
                // with no match leaves the pick null and the field blank.
                choseTitle = titleTOMap.get(map.getAsLong("COL_TITLE_ID"));
                oldChoseTitle = choseTitle;
                if (choseTitle != null) {
                    titleACTV.setText(choseTitle.content);
                }

                HashMap<Long, AccountTO> accountTOMap = accountBiz.getAllAccountMap();
                choseAccount = accountTOMap.get(map.getAsLong("COL_ACCOUNT_ID"));
                oldChoseAccount = choseAccount;
                if (choseAccount != null) {
                    accountACTV.setText(choseAccount.content);
                }

                HashMap<Long, PasswordTO> passwordTOMap = passwordBiz.getAllPasswordMap();
                chosePassword = passwordTOMap.get(map.getAsLong("COL_PASSWORD_ID"));
                oldChosePassword = chosePassword;
                if (chosePassword != null) {
                    passwordACTV.setText(chosePassword.content);
                }

                remark = map.getAsString("COL_REMARK");
                oldRemark = remark;
                remarkEdit.setText(remark);
            }
        } else {
            editing = true;
            activityTitleTV.setText(R.string.add_password_book);
        }
        // Applies the chosen mode to focus, chooser buttons and the op icon; without it the form
        // would stay editable after loading.
        refreshEditable();

    }


    @Override
    protected void onResume() {
        super.onResume();

        // Rebuilt each time the activity resumes, including after a chooser returns, so newly
        // stored names show up as suggestions and the chooser intents get current lists.
        accountList = accountBiz.getAllAccountName();
        ArrayAdapter<String> accountAdapter = new ArrayAdapter<>(ctx, R.layout.item_of_right_text, accountList);
        accountACTV.setAdapter(accountAdapter);

        titleList = titleBiz.getAllTitleName();
        ArrayAdapter<String> titleAdapter = new ArrayAdapter<>(ctx, R.layout.item_of_right_text, titleList);
        titleACTV.setAdapter(titleAdapter);

        passwordList = passwordBiz.getAllPasswordName();
        ArrayAdapter<String> passwordAdapter = new ArrayAdapter<>(ctx, R.layout.item_of_right_text, passwordList);
        passwordACTV.setAdapter(passwordAdapter);
    }

    @Override
    public void onBackPressed() {
        // While editing an existing entry, back discards the changes instead of leaving
        if (editing && passwordBookLogicId != 0) {
            editing = false;
            refreshEditable();
            if (oldChoseTitle != null) {
                titleACTV.setText(oldChoseTitle.content);
            } else {
                titleACTV.setText("");
            }
            if (oldChoseAccount != null) {
                accountACTV.setText(oldChoseAccount.content);
            } else {
                accountACTV.setText("");
            }
            if (oldChosePassword != null) {
                passwordACTV.setText(oldChosePassword.content);
            } else {
                passwordACTV.setText("");
            }
            if (TextUtils.isEmpty(oldRemark)) {
                remarkEdit.setText("");
            } else {
                remarkEdit.setText(oldRemark);
            }
        } else {
            super.onBackPressed();
        }
    }

    /**
     * Same cancel-or-leave logic as onBackPressed, for the on-screen back button; it ends with
     * finish instead of the default back handling.
     */
    public void back(View v) {
        if (editing && passwordBookLogicId != 0) {
            editing = false;
            refreshEditable();
            if (oldChoseTitle != null) {
                titleACTV.setText(oldChoseTitle.content);
            } else {
                titleACTV.setText("");
            }
            if (oldChoseAccount != null) {
                accountACTV.setText(oldChoseAccount.content);
            } else {
                accountACTV.setText("");
            }
            if (oldChosePassword != null) {
                passwordACTV.setText(oldChosePassword.content);
            } else {
                passwordACTV.setText("");
            }
            if (TextUtils.isEmpty(oldRemark)) {
                remarkEdit.setText("");
            } else {
                remarkEdit.setText(oldRemark);
            }
        } else {
            finish();
        }
    }


    /**
     * In view mode this only switches to editing. In editing mode it stores each non-empty field
     * as its own title, account or password row and uses the returned ids; an empty field keeps id
     * 0.
     */
    public void op(View v) {
        if (editing) {
            // The saved values come from the field text, not the chose* objects, so a chooser pick
            // matters only through the text it put into the field.
            String remark = remarkEdit.getText().toString();
            long choseTitleId = 0;
            if (titleACTV.length() > 0) {
                choseTitleId = titleBiz.saveTitle(titleACTV.getText().toString());
            }
            long choseAccountId = 0;
            if (accountACTV.length() > 0) {
                choseAccountId = accountBiz.saveAccount(accountACTV.getText().toString());
            }
            long chosePasswordId = 0;
            if (passwordACTV.length() > 0) {
                chosePasswordId = passwordBiz.savePassword(passwordACTV.getText().toString());
            }

            // The remark alone is not enough; at least one of the three ids must be non-zero.
            // Example: only a title typed gives ids (t, 0, 0) and the entry is saved.
            if (choseTitleId == 0 && choseAccountId == 0 && chosePasswordId == 0) {
                toastMsg(R.string.not_allow_all_empty);
            } else {
                if (passwordBookLogicId == 0) {
                    // A new entry closes the screen right after saving; no result is checked here.
                    passwordBookBiz.savePasswordBook(choseTitleId, choseAccountId, chosePasswordId, remark);
                    finish();
                } else {
                    // If the update returns false, nothing is reset and the form stays in editing
                    // mode with the typed text.
                    boolean success = passwordBookBiz.updatePasswordBook(passwordBookLogicId, choseTitleId, choseAccountId, chosePasswordId, remark);
                    if (success) {
                        // Typed text is what was saved, so the old* copies must hold it as well.
                        choseTitle = choseTitleId == 0 ? null : new TitleTO(choseTitleId, titleACTV.getText().toString());
                        choseAccount = choseAccountId == 0 ? null : new AccountTO(choseAccountId, accountACTV.getText().toString());
                        chosePassword = chosePasswordId == 0 ? null : new PasswordTO(chosePasswordId, passwordACTV.getText().toString());
                        oldChoseTitle = choseTitle;
                        oldChoseAccount = choseAccount;
                        oldChosePassword = chosePassword;
                        oldRemark = remark;
                        editing = false;
                        refreshEditable();
                    }
                }
            }
        } else {
            editing = true;
            refreshEditable();
        }
    }

    /**
     * Each chooser gets the current suggestion list and is told apart in onActivityResult by its
     * request code.
     */
    public void chooseTitle(View v) {
        Intent intent = new Intent(Action.ACTIVITY_TITLE_EDIT);
        intent.putStringArrayListExtra(ExtraKey.TITLE_NAMES, titleList);
        startActivityForResult(intent, REQUEST_TITLE_EDIT);
    }

    public void chooseAccount(View v) {
        Intent intent = new Intent(Action.ACTIVITY_ACCOUNT_EDIT);
        intent.putStringArrayListExtra(ExtraKey.ACCOUNT_NAMES, accountList);
        startActivityForResult(intent, REQUEST_ACCOUNT_EDIT);
    }

    public void choosePassword(View v) {
        Intent intent = new Intent(Action.ACTIVITY_PASSWORD_EDIT);
        intent.putStringArrayListExtra(ExtraKey.PASSWORD_NAMES, passwordList);
        startActivityForResult(intent, REQUEST_PASSWORD_EDIT);
    }


    /**
     * setFocusable(false) together with setFocusableInTouchMode(false) is what makes the fields
     * read-only in view mode; the chooser buttons are hidden there and the op icon shows edit
     * instead of check.
     */
    public void refreshEditable() {
        if (editing) {
            // The header reads add or edit depending on whether an entry id exists.
            activityTitleTV.setText(passwordBookLogicId == 0 ? R.string.add_password_book : R.string.edit_password_book);
            titleACTV.setFocusable(true);
            titleACTV.setFocusableInTouchMode(true);
            accountACTV.setFocusable(true);
            accountACTV.setFocusableInTouchMode(true);
            passwordACTV.setFocusable(true);
            passwordACTV.setFocusableInTouchMode(true);
            remarkEdit.setFocusable(true);
            remarkEdit.setFocusableInTouchMode(true);

            chooseTitleIBtn.setVisibility(View.VISIBLE);
            chooseAccountIBtn.setVisibility(View.VISIBLE);
            choosePasswordIBtn.setVisibility(View.VISIBLE);

            opIBtn.setImageResource(R.drawable.ic_check);

        } else {
            activityTitleTV.setText(R.string.see_password_book);
            titleACTV.setFocusable(false);
            titleACTV.setFocusableInTouchMode(false);
            accountACTV.setFocusable(false);
            accountACTV.setFocusableInTouchMode(false);
            passwordACTV.setFocusable(false);
            passwordACTV.setFocusableInTouchMode(false);
            remarkEdit.setFocusable(false);
            remarkEdit.setFocusableInTouchMode(false);

            chooseTitleIBtn.setVisibility(View.GONE);
            chooseAccountIBtn.setVisibility(View.GONE);
            choosePasswordIBtn.setVisibility(View.GONE);
            opIBtn.setImageResource(R.drawable.ic_edit);
        }
    }


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only a RESULT_OK answer is handled here; the pick is read from the returned intent and
        // its content is copied into the matching field.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_TITLE_EDIT:
                    choseTitle = data.getParcelableExtra(ExtraKey.TITLE);
                    titleACTV.setText(choseTitle.content);
                    break;
                case REQUEST_ACCOUNT_EDIT:
                    choseAccount = data.getParcelableExtra(ExtraKey.ACCOUNT);
                    accountACTV.setText(choseAccount.content);
                    break;
                case REQUEST_PASSWORD_EDIT:
                    chosePassword = data.getParcelableExtra(ExtraKey.PASSWORD);
                    passwordACTV.setText(chosePassword.content);
                    break;
                default:
                    break;
            }
            // Moves focus off the field that was just filled, to the remark.
            remarkEdit.requestFocus();
        } else {
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


}
