/*
 * Shows every stored title in a list under a green hint header and hands the tapped title back to
 * the activity that started this one. TitleBiz supplies the titles, TitleAdapter renders them, and
 * the click listener turns a list position into an adapter position. A tap finishes with RESULT_OK
 * and the title in the ExtraKey.TITLE extra, while back finishes without setting any result.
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
import cn.taldalin.passwordbook.adapter.TitleAdapter;
import cn.taldalin.passwordbook.biz.TitleBiz;
import cn.taldalin.passwordbook.contants.ExtraKey;
import cn.taldalin.passwordbook.entity.to.TitleTO;

import java.util.ArrayList;

public class TitleEditActivity extends BaseActivity {
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_title_edit);
		
		ListView titleList = (ListView) findViewById(R.id.list_title);
		
		TextView header = new TextView(ctx);
		header.setBackgroundColor(Color.parseColor("#83b600"));
		header.setPadding(12, 12, 12, 12);
		header.setText(R.string.choose_title);
		header.setCompoundDrawablesWithIntrinsicBounds(R.drawable.info,
				0, 0, 0);// hint图标
		header.setTextColor(Color.WHITE);
		header.setCompoundDrawablePadding(10);
		
		// The header is added before setAdapter, which older Android versions require for header
		// views.
		titleList.addHeaderView(header);
		
		TitleBiz titleBiz = TitleBiz.getInstance(ctx);
		ArrayList<TitleTO> titleArrayList = titleBiz.getAllTitleTO();
		final TitleAdapter titleAdapter = new TitleAdapter(ctx, R.layout.item_of_text, titleArrayList);
		titleList.setAdapter(titleAdapter);
		
		titleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// position 0 is the header view
				if (position > 0) {
					// Because the header takes list position 0, the positions shift by one: a tap
					// at list position 1 reads adapter item 0, and position 3 reads item 2.
					TitleTO to = (TitleTO) titleAdapter.getItem(position - 1);
					Intent intent = new Intent();
					intent.putExtra(ExtraKey.TITLE, to);
					setResult(RESULT_OK, intent);
					finish();
				}
			}
		});
		
	}

	
	/**
	 * Used as a click handler from the layout, so it must stay public and take a single View.
	 */
	public void back(View v) {
		finish();
	}
}
