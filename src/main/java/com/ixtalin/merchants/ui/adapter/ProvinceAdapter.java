/*
 * Lists provinces as item_province rows, reading the caller's list on each call so that the row
 * count matches its current size.
 */
package com.ixtalin.merchants.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.entity.ProvinceEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Province list of ProvinceActivity: one name per row. Note the argument order (list first). It
 * keeps the caller's list by reference.
 */
public class ProvinceAdapter extends BaseAdapter {
	private Context mContext;
	private List<ProvinceEntity> list = new ArrayList<ProvinceEntity>();

	public ProvinceAdapter(List<ProvinceEntity> list, Context mContext) {
		this.list = list;
		this.mContext = mContext;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the ProvinceEntity itself, so a click handler can read its code as well as its
		// name.
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Passing false attaches the row to no parent; the ListView adds it itself, and the
			// layout's parameters still apply.
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_province, parent, false);
		}
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_province_name);
		// provincename is read on each call and is never cached.
		tvName.setText(list.get(position).getProvincename());
		return convertView;
	}

}
