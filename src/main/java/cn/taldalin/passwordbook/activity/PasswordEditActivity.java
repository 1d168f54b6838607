package cn.taldalin.passwordbook.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.adapter.PasswordAdapter;
import cn.taldalin.passwordbook.biz.PasswordBiz;
import cn.taldalin.passwordbook.contants.ExtraKey;
import cn.taldalin.passwordbook.entity.to.PasswordTO;

import java.util.ArrayList;

public class PasswordEditActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_password_edit);

        ListView passwordList = (ListView) findViewById(R.id.list_password);
        PasswordBiz passwordBiz = PasswordBiz.getInstance(ctx);
        final ArrayList<PasswordTO> passwordArrayList = passwordBiz.getAllPasswordTO();
        TextView header = new TextView(ctx);
        header.setBackgroundColor(Color.parseColor("#83b600"));
        header.setPadding(12, 12, 12, 12);
        header.setText(R.string.choose_password);
        header.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info, 0, 0, 0);
        header.setTextColor(Color.WHITE);
        header.setCompoundDrawablePadding(10);
        passwordList.addHeaderView(header);

		final PasswordAdapter passwordAdapter = new PasswordAdapter(ctx, R.layout.item_of_text, passwordArrayList);
        passwordList.setAdapter(passwordAdapter);
        passwordList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header row added above, so only taps below it pick a password.
                if (position > 0) {
                    // Shift by one because the adapter does not count the header; position 1 is
                    // item 0.
                    PasswordTO to = (PasswordTO) passwordAdapter.getItem(position - 1);
                    Intent intent = new Intent();
                    // The chosen password goes back to the caller under "extra_password" with
                    // RESULT_OK.
                    intent.putExtra(ExtraKey.PASSWORD, to);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
	}

	/**
	 * Closes without setting a result, so the caller gets RESULT_CANCELED.
	 */
	public void back(View v) {
		finish();
	}
}
