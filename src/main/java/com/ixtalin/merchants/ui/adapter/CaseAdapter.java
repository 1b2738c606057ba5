/*
 * Renders each case InfoEntity as an item_case row, reading the caller's list on each call; the
 * text comes straight from the entity, and Picasso fetches the picture from the file service.
 */
package com.ixtalin.merchants.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.entity.InfoEntity;
import com.ixtalin.merchants.http.API;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * 装修案例 rows (home page and CaseActivity): picture, title and edit time. It keeps the caller's
 * list by reference, so the caller changes that list and then calls notifyDataSetChanged.
 */
public class CaseAdapter extends BaseAdapter {
	private Context mContext;
	private List<InfoEntity> list = new ArrayList<InfoEntity>();

	public CaseAdapter(Context mContext, List<InfoEntity> list) {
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
		// The row position doubles as the id, so ids do not stay the same when the list changes.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as it is; the title, time and picture are all set again below,
		// so nothing from the earlier case remains.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_case, parent, false);
		}
		InfoEntity entity = list.get(position);

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_case_title);
		tvTitle.setText(entity.getTitle());

		TextView tvTime = (TextView) convertView.findViewById(R.id.tv_case_time);
		tvTime.setText(entity.getEdittime());

		// The picture URL is FILE_DOWNLOAD, the token, "/", apppic and then "/400/300", so an
		// apppic of "a.jpg" ends in "/a.jpg/400/300"; Picasso's into() also drops any earlier load
		// aimed at this recycled view.
		ImageView ivPic = (ImageView) convertView.findViewById(R.id.iv_case_pic);
		// The picture made for the app.
		Picasso.with(mContext).load(API.FILE_DOWNLOAD + Constant.Token + "/" + entity.getApppic() + "/" + "400" + "/" + "300")
				.placeholder(R.drawable.loading).into(ivPic);
		return convertView;
	}

}
