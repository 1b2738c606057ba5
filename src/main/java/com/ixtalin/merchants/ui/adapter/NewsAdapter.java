package com.ixtalin.merchants.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.entity.NewsEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * Company news rows (the home page's first five and CompanyNewsActivity): title and date. It keeps
 * the caller's list by reference, so the caller changes that list and then calls
 * notifyDataSetChanged.
 */
public class NewsAdapter extends BaseAdapter {
	private Context mContext;
	private List<NewsEntity> list = new ArrayList<NewsEntity>();

	public NewsAdapter(Context mContext, List<NewsEntity> list) {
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
		NewsEntity entity = list.get(position);

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_info_title);
		tvTitle.setText(entity.getTitle());

		TextView tvDate = (TextView) convertView.findViewById(R.id.tv_info_time);
		tvDate.setText(entity.getDate());
		return convertView;
	}

}
