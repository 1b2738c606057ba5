/*
 * Turns each shop intent into one item_intent row, the same layout BrandIntentAdapter uses, with
 * the mall name as the title and the spcode below it. The status text comes from IntentStatus, so
 * both intent lists word it alike.
 */
package com.ixtalin.merchants.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.entity.ShopIntentEntity;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's shop intents: mall name, shop code, review status and time sent. It keeps the
 * caller's list by reference, so the caller changes that list and then calls
 * notifyDataSetChanged.
 */
public class ShopIntentAdapter extends BaseAdapter {
	private Context mContext;
	private List<ShopIntentEntity> list = new ArrayList<ShopIntentEntity>();

	public ShopIntentAdapter(Context mContext, List<ShopIntentEntity> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_intent, parent, false);
		}
		ShopIntentEntity entity = list.get(position);

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_intent_title);
		// The title is the mall name; unlike the brand rows there is no fallback, so a null name
		// leaves the title empty.
		tvTitle.setText(entity.getMuid_name());

		TextView tvStatus = (TextView) convertView.findViewById(R.id.tv_intent_status);
		tvStatus.setText(IntentStatus.getName(entity.getStatus()));

		TextView tvSub = (TextView) convertView.findViewById(R.id.tv_intent_sub);
		// A null spcode still shows the label, as "铺位编号: " with nothing after it.
		tvSub.setText("铺位编号: " + (entity.getSpcode() == null ? "" : entity.getSpcode()));

		TextView tvTime = (TextView) convertView.findViewById(R.id.tv_intent_time);
		// The time is shown as the text the entity holds, with no formatting.
		tvTime.setText(entity.getOrderuptime());
		return convertView;
	}

}
