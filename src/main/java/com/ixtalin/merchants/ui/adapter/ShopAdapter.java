/*
 * Binds shops into item_shop rows that show a title, an area with monthly rent, a floor, a shop
 * type and a Picasso picture. The list is held by reference, and getView reads list.get(position)
 * directly. The picture URL comes from ViewUtil with a fixed 2 rather than a value set per
 * adapter.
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
import com.ixtalin.merchants.entity.ShopEntity;
import com.ixtalin.merchants.util.StringUtil;
import com.ixtalin.merchants.util.ViewUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class ShopAdapter extends BaseAdapter {
	private Context mContext;
	private List<ShopEntity> list = new ArrayList<ShopEntity>();

	public ShopAdapter(Context mContext, List<ShopEntity> list) {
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
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_shop, null);
		}

		ShopEntity entity = list.get(position);

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_title);
		tvTitle.setText(entity.getMucname());

		TextView tvPrice = (TextView) convertView.findViewById(R.id.tv_price);
		// Area 50 and price 3000 give "50㎡3000元/月", with no separator between the two numbers.
		tvPrice.setText(entity.getSparea() + "㎡" + entity.getSpprice() + "元/月");

		TextView tvFloor = (TextView) convertView.findViewById(R.id.tv_floor);
		tvFloor.setText(entity.getFloor());

		TextView tvSptype = (TextView) convertView.findViewById(R.id.tv_sptype);
		// A null or blank type name, as StringUtil.isBlank judges it, shows "暂无" instead.
		tvSptype.setText(StringUtil.isBlank(entity.getSpyt_name()) ? "暂无" : entity.getSpyt_name());

		ImageView ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
		// The same fixed 2 is used for every row, so every shop picture URL is built the same way.
		Picasso.with(mContext).load(ViewUtil.generatePicUrl(mContext,entity.getSppicurl(),2)).placeholder(R.drawable.loading).into(ivPic);

		return convertView;
	}

}
