/*
 * Turns each brand intent into one item_intent row, reading the shared list on every call so that
 * additions show after notifyDataSetChanged. The status text comes from IntentStatus, which
 * ShopIntentAdapter also uses.
 */
package com.ixtalin.merchants.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.entity.BrandIntentEntity;
import com.ixtalin.merchants.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's brand intents: brand name, contact, review status and time sent. It keeps the
 * caller's list by reference, so the caller changes that list and then calls
 * notifyDataSetChanged.
 */
public class BrandIntentAdapter extends BaseAdapter {
	private Context mContext;
	/**
	 * This empty list is only a default; the constructor always replaces it with the caller's
	 * list.
	 */
	private List<BrandIntentEntity> list = new ArrayList<BrandIntentEntity>();

	public BrandIntentAdapter(Context mContext, List<BrandIntentEntity> list) {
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
		// The id is the row position, so it changes when entries above the row are removed.
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// Inflate only when the ListView offers no row to recycle; a recycled row keeps its views,
		// and every text is set again below.
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_intent, parent, false);
		}
		BrandIntentEntity entity = list.get(position);

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_intent_title);
		// An intent sent from BrandSettledActivity names no brand yet.
		tvTitle.setText(StringUtil.isBlank(entity.getPpname()) ? "品牌入驻" : entity.getPpname());

		TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_intent_status);
		// For example "1" shows 已通过, an unknown "5" shows "5", and null shows nothing.
		tvStatus.setText(IntentStatus.getName(entity.getStatus()));

		TextView tvSub = (TextView) convertView.findViewById(R.id.tv_intent_sub);
		tvSub.setText("联系人: " + (entity.getContactsname() == null ? "" : entity.getContactsname())
				+ " " + (entity.getContactstel() == null ? "" : entity.getContactstel()));

		TextView tvTime = (TextView) convertView.findViewById(R.id.tv_intent_time);
		tvTime.setText(entity.getEnteruptime());
		return convertView;
	}

}
