/*
 * Lists every account from AccountBiz under a coloured instruction header, and returns the one the
 * user taps to the activity that started this one for a result. The tapped AccountTO goes back in
 * the result intent under ExtraKey.ACCOUNT with RESULT_OK. Leaving through back closes the screen
 * without setting a result.
 */
package cn.taldalin.passwordbook.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.adapter.AccountAdapter;
import cn.taldalin.passwordbook.biz.AccountBiz;
import cn.taldalin.passwordbook.contants.ExtraKey;
import cn.taldalin.passwordbook.entity.to.AccountTO;

import java.util.ArrayList;

public class AccountEditActivity extends BaseActivity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_account_edit);

        ListView accountList = (ListView) findViewById(R.id.list_accont);
        AccountBiz accountBiz = AccountBiz.getInstance(ctx);
        final ArrayList<AccountTO> accountArrayList = accountBiz.getAllAccountTO();
        TextView header = new TextView(ctx);
        header.setBackgroundColor(Color.parseColor("#83b600"));
        header.setPadding(12, 12, 12, 12);
        header.setText(R.string.choose_account);
        header.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info, 0, 0, 0);
        header.setTextColor(Color.WHITE);
        header.setCompoundDrawablePadding(10);
        // The header becomes list position 0, which shifts every account row down by one.
        accountList.addHeaderView(header);

		final AccountAdapter accountAdapter = new AccountAdapter(ctx, R.layout.item_of_text, accountArrayList);
        accountList.setAdapter(accountAdapter);
        accountList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the header and is ignored. For an account row the adapter index is
                // position minus one, so tapping the first account (position 1) returns adapter
                // item 0.
                if (position > 0) {
                    AccountTO to = (AccountTO) accountAdapter.getItem(position - 1);
                    Intent intent = new Intent();
                    intent.putExtra(ExtraKey.ACCOUNT, to);
                    setResult(RESULT_OK, intent);
                    finish();
                }
            }
        });
	}

	public void back(View v) {
		finish();
	}
}
