/*
 * Renders each AccountTO as one text row showing its content, using the context, layout id, record
 * list and ViewHolder that TextAdapter provides.
 */
package cn.taldalin.passwordbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.entity.to.AccountTO;

import java.util.ArrayList;

public class AccountAdapter extends TextAdapter<AccountTO>{

	public AccountAdapter(Context ctx, int viewResourceId,
			ArrayList<AccountTO> records) {
		super(ctx, viewResourceId, records);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextAdapter.ViewHolder holder;
		// With no recycled row, the layout is inflated and its TextView is cached in the row tag.
		// A recycled row skips findViewById and reuses the cached holder.
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(ctx);
			holder = new ViewHolder();
			convertView = inflater.inflate(viewResourceId, null);
			holder.textTV = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		AccountTO to = records.get(position);
		holder.textTV.setText(to.content);
		return convertView;
	}
}
