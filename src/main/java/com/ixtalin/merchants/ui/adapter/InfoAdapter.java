package com.ixtalin.merchants.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.entity.InfoEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * 招商资讯 rows (the news tab and the home page's merchant news): title and edit time. It keeps the
 * caller's list by reference, so the caller changes that list and then calls notifyDataSetChanged.
 */
public class InfoAdapter extends BaseAdapter {
	private Context mContext;
	private List<InfoEntity> list = new ArrayList<InfoEntity>();

	public InfoAdapter(Context mContext, List<InfoEntity> list) {
		this.mContext = mContext;
		this.list = list;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_info, parent, false);
		}
		InfoEntity entity = list.get(position);

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_info_title);
		tvTitle.setText(entity.getTitle());

		TextView tvTime = (TextView) convertView.findViewById(R.id.tv_info_time);
		tvTime.setText(entity.getEdittime());
		return convertView;
	}

}
