/*
 * Manages a lock command kept in SharedPreferences together with a generated six-digit safe
 * command and a recovery mail. The fields command, safeCommand and mail mirror those preferences
 * and are updated in memory whenever the stored values change. setSafe sets a first command
 * directly, or asks for the current command (or the safe command) before opening a second dialog
 * for the new one. closeSafe removes all three values after the current command is entered, and
 * setSafeMail stores a mail that passes a simple pattern. The close and mail buttons are shown
 * only while a command is set.
 */
package cn.taldalin.passwordbook.activity;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.Toast;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.contants.ExtraKey;
import cn.taldalin.passwordbook.contants.Prefer;
import cn.taldalin.passwordbook.fragment.CommandDialog;
import cn.taldalin.passwordbook.fragment.SafeMailDialog;

import java.security.SecureRandom;
import java.util.Random;

public class SafeActivity extends BaseActivity {
    private SharedPreferences preferences;
    private String storedSafeCommand;
    private String command;
    private String safeCommand;
    private String mail;
    private Button closeSafeBtn;
    private Button setMailBtn;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_safe);
        preferences = getSharedPreferences(Prefer.NAME, MODE_PRIVATE);
        // Defaults of "" keep these fields non-null, so the equals checks in the dialogs never run
        // on null.
        command = preferences.getString(Prefer.COMMAND, "");
        safeCommand = preferences.getString(Prefer.SAFE_COMMAND, "");
        mail = preferences.getString(Prefer.MAIL, "");
        closeSafeBtn = (Button) findViewById(R.id.btn_close_safe);
        setMailBtn = (Button) findViewById(R.id.btn_set_mail);
        if (!TextUtils.isEmpty(mail)) {
            setMailBtn.setText(formatMail(mail));
        }
        // Read again with a null default only to decide button visibility: without a stored safe
        // command the close and mail actions stay hidden.
        storedSafeCommand = preferences.getString(Prefer.SAFE_COMMAND, null);
        if (TextUtils.isEmpty(storedSafeCommand)) {
            closeSafeBtn.setVisibility(View.GONE);
            setMailBtn.setVisibility(View.GONE);
        } else {
            closeSafeBtn.setVisibility(View.VISIBLE);
            setMailBtn.setVisibility(View.VISIBLE);
        }
    }


    public void back(View v) {
        finish();
    }


    /**
     * Builds a command dialog; when a command already exists it gets an argument asking for the
     * old command, otherwise it opens without arguments.
     */
    public void setSafe(View v) {

        final CommandDialog commandDialog = new CommandDialog();
        if (!TextUtils.isEmpty(command)) {
            Bundle bundle = new Bundle();
            bundle.putInt(ExtraKey.TITLE, R.string.input_old_command);
            commandDialog.setArguments(bundle);
        }
        commandDialog.setOnConfirmListener(new CommandDialog.OnConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog, String content) {
                if (!TextUtils.isEmpty(content)) {
                    // No command yet: the entered text becomes the command at once and the hidden
                    // buttons appear.
                    if (TextUtils.isEmpty(command)) {
                        setCommand(content);
                        closeSafeBtn.setVisibility(View.VISIBLE);
                        setMailBtn.setVisibility(View.VISIBLE);
                        dialog.dismiss();
                    } else {
                        // Either the current command or the safe command unlocks changing it
                        if (content.equals(command) || content.equals(safeCommand)) {
                            dialog.dismiss();
                            // Only after the first dialog is dismissed does a second dialog ask
                            // for the new command; empty input there shows a hint and keeps that
                            // dialog open.
                            final CommandDialog commandDialog = new CommandDialog();
                            Bundle bundle = new Bundle();
                            bundle.putInt(ExtraKey.TITLE, R.string.input_new_command);
                            commandDialog.setArguments(bundle);
                            commandDialog.setOnConfirmListener(new CommandDialog.OnConfirmListener() {
                                @Override
                                public void onConfirm(Dialog dialog, String content) {
                                    if (!TextUtils.isEmpty(content)) {
                                        setCommand(content);
                                        closeSafeBtn.setVisibility(View.VISIBLE);
                                        setMailBtn.setVisibility(View.VISIBLE);
                                        dialog.dismiss();
                                    } else {
                                        toastMsg(R.string.input_command);
                                    }
                                }
                            });
                            commandDialog.show(getFragmentManager());
                        } else {
                            toastMsg(R.string.command_error);
                        }
                    }
                } else {
                    toastMsg(R.string.input_command);
                }
            }
        });
        commandDialog.show(getFragmentManager());


    }

    /**
     * Only the current command is accepted here, not the safe command; on a match all three
     * preference keys are removed and the in-memory copies reset to "".
     */
    public void closeSafe(View v) {
        final CommandDialog commandDialog = new CommandDialog();

        commandDialog.setOnConfirmListener(new CommandDialog.OnConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog, String content) {
                if (command.equals(content)) {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.remove(Prefer.COMMAND);
                    editor.remove(Prefer.SAFE_COMMAND);
                    editor.remove(Prefer.MAIL);
                    editor.commit();
                    command = "";
                    safeCommand = "";
                    mail = "";
                    closeSafeBtn.setVisibility(View.GONE);
                    setMailBtn.setVisibility(View.GONE);
                    // The mail button returns to its default label because the stored mail was
                    // removed too.
                    setMailBtn.setText(R.string.set_safe_mail);
                    dialog.dismiss();
                } else {
                    toastMsg(R.string.command_error);
                }
            }
        });
        commandDialog.show(getFragmentManager());

    }

    /**
     * The dialog receives the current mail as its argument; empty input does nothing and leaves
     * the dialog open.
     */
    public void setSafeMail(View v) {
        SafeMailDialog safeMailDialog = new SafeMailDialog();
        Bundle args = new Bundle();
        args.putString(ExtraKey.MAIL, mail);
        safeMailDialog.setArguments(args);
        safeMailDialog.setOnConfirmListener(new SafeMailDialog.OnConfirmListener() {
            @Override
            public void onConfirm(Dialog dialog, String content) {
                if (!TextUtils.isEmpty(content)) {
                    String regx = "[0-9a-zA-Z]+@[0-9a-zA-Z]+\\.[0-9a-zA-Z]+";
                    if (content.matches(regx)) {
                        mail = content;
                        SharedPreferences.Editor editor = preferences.edit();
                        editor.putString(Prefer.MAIL, mail);
                        editor.commit();
                        if (!TextUtils.isEmpty(mail)) {
                            setMailBtn.setText(formatMail(mail));
                        }
                        dialog.dismiss();
                    } else {
                        Toast.makeText(ctx, R.string.not_valid_email, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });
        safeMailDialog.show(getFragmentManager());
    }


    /**
     * Stores the command and a generated 6-digit safe command that differs from it.
     */
    public void setCommand(String content) {
        StringBuilder safeCommandBuilder = new StringBuilder();
        Random random = new SecureRandom();
        // Builds again until the result is non-empty and differs from the command. Each of the six
        // characters is a random digit.
        while (safeCommandBuilder.length() == 0 || safeCommandBuilder.toString().equals(content)) {
            safeCommandBuilder.setLength(0);
            while (safeCommandBuilder.length() < 6) {
                char c = (char) ('0' + random.nextInt(10));
                safeCommandBuilder.append(c);
            }
        }
        command = content;
        safeCommand = safeCommandBuilder.toString();

        // commit writes synchronously, so the new values are stored before the dialog is
        // dismissed.
        SharedPreferences.Editor editor = preferences.edit();
        editor.putString(Prefer.COMMAND, content);
        editor.putString(Prefer.SAFE_COMMAND, safeCommandBuilder.toString());
        editor.commit();
    }


    public String formatMail(String content) {
        int index = content.lastIndexOf("@");
        String prefix = content.substring(0, 2);
        String suffix = content.substring(index);
        return getString(R.string.current_mail_template) + prefix + "*****" + suffix;
    }
}
