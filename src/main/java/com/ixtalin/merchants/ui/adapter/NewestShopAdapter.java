/*
 * Binds shops into item_store rows: a name, an area and monthly rent line, and a Picasso picture
 * whose URL ViewUtil builds from the picture path and the colum value given at construction. The
 * list is held by reference, so its owner changes rows by editing it and notifying.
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
import com.ixtalin.merchants.util.ViewUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class NewestShopAdapter extends BaseAdapter {
	private Context mContext;
	private List<ShopEntity> list = new ArrayList<ShopEntity>();
    /**
     * Passed unchanged to ViewUtil.generatePicUrl for every row's picture.
     */
    private int colum;

	public NewestShopAdapter(Context mContext, List<ShopEntity> list,int colum) {
		this.mContext = mContext;
		this.list = list;
		this.colum=colum;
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_store, null);
		}

		// A position at or past the list size returns the view as it is, with any recycled
		// content, instead of reading the list.
		if (position<getCount()) {
			ShopEntity entity=list.get(position);

			TextView tvName=(TextView)convertView.findViewById(R.id.tv_name);
			tvName.setText(entity.getMucname());

			TextView tvPrice=(TextView)convertView.findViewById(R.id.tv_price);
			// Joins area and price: 50 and 3000 give "50㎡/3000元/月".
			tvPrice.setText(entity.getSparea() + "㎡/" + entity.getSpprice() + "元/月");

			ImageView ivPic=(ImageView)convertView.findViewById(R.id.iv_pic);
			Picasso.with(mContext).load(ViewUtil.generatePicUrl(mContext,entity.getSppicurl(),colum)).placeholder(R.drawable.loading).into(ivPic);
		}
		return convertView;
	}

}
