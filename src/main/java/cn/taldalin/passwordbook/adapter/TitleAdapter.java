package cn.taldalin.passwordbook.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.taldalin.passwordbook.R;
import cn.taldalin.passwordbook.entity.to.TitleTO;

import java.util.ArrayList;

/**
 * Shows each TitleTO's content as one line of text; TitleEditActivity relies on getItem matching
 * these rows.
 */
public class TitleAdapter extends TextAdapter<TitleTO>{

	public TitleAdapter(Context ctx, int viewResourceId,
			ArrayList<TitleTO> records) {
		super(ctx, viewResourceId, records);
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		TextAdapter.ViewHolder holder;
		if (convertView == null) {
			LayoutInflater inflater = LayoutInflater.from(ctx);
			holder = new ViewHolder();
			convertView = inflater.inflate(viewResourceId, null);
			holder.textTV = (TextView) convertView.findViewById(R.id.tv_text);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		TitleTO to = records.get(position);
		holder.textTV.setText(to.content);
		return convertView;
	}
}
