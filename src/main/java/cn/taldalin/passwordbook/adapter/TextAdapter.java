package cn.taldalin.passwordbook.adapter;

import android.content.Context;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.ArrayList;

/**
 * Base of the adapters that show one line of text per record; subclasses bind the row in getView.
 */
public abstract class TextAdapter<T> extends BaseAdapter {

	protected Context ctx;
	protected int viewResourceId;
	protected ArrayList<T> records;

	public TextAdapter(Context ctx, int viewResourceId, ArrayList<T> records) {
		this.ctx = ctx;
		this.viewResourceId = viewResourceId;
		this.records = records;
	}

	@Override
	public int getCount() {
		return records.size();
	}

	/**
	 * The record itself, so callers cast it to its TO type.
	 */
	@Override
	public Object getItem(int position) {
		return records.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	static class ViewHolder {
		TextView textTV;
	}
}
