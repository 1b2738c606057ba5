package com.ixtalin.merchants.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalin.merchants.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Spinner adapter that shows one name per entity; the subclasses only say which name. It keeps
 * the caller's list by reference, so the caller changes that list and then calls
 * notifyDataSetChanged.
 */
public abstract class NameSpinnerAdapter<T> extends BaseAdapter {
	private Context mContext;
	private List<T> list = new ArrayList<T>();

	public NameSpinnerAdapter(Context mContext, List<T> list) {
		this.mContext = mContext;
		this.list = list;
	}

	/**
	 * The text shown for one entity.
	 */
	protected abstract String getName(T entity);

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return position < list.size() ? list.get(position) : null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_spinner, parent, false);
		}
		// The selected position may be past a list that was just cleared.
		TextView tvName = (TextView) convertView;
		tvName.setText(position < list.size() ? getName(list.get(position)) : "");
		return convertView;
	}

}
