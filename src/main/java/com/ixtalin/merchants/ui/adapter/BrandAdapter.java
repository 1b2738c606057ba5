/*
 * Feeds a grid of brands: each row inflates item_brand2, shows the brand name and loads its
 * picture with Picasso, with the loading drawable until it arrives. The list is kept by reference,
 * so the caller edits it and calls notifyDataSetChanged. Every row gets one height, computed once
 * from the screen width.
 */
package com.ixtalin.merchants.ui.adapter;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.entity.BrandEntity;
import com.ixtalin.merchants.http.API;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

public class BrandAdapter extends BaseAdapter {
	private Context mContext;
	private List<BrandEntity> list = new ArrayList<BrandEntity>();
	/**
	 * Zero means the height is not yet known; the first getView computes it and every later row
	 * reuses it.
	 */
	private Float itemHeight=0f;

	public BrandAdapter(Context mContext, List<BrandEntity> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_brand2, null);
		}

        if(itemHeight==0){
            DisplayMetrics dm = new DisplayMetrics();
            //获取window管理器
            WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
            //获取窗体宽度
            wm.getDefaultDisplay().getMetrics(dm);
            //获取窗体宽，单位：px
            int width = dm.widthPixels;
            // The integer division runs before the float multiply: a 1080 px wide screen gives
            // (1080-24)/2 = 528, times 0.666667 is about 352.0, so rows are 352 px high.
            itemHeight=(width-24)/2*0.666667f;
        }

        // Set on every bind so recycled views get the same height too; intValue drops the
        // fraction.
        convertView.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT, itemHeight.intValue()));

		BrandEntity entity = list.get(position);
		TextView tvName = (TextView) convertView.findViewById(R.id.tv_name);
		tvName.setText(entity.getPpname());

		ImageView ivPic = (ImageView) convertView.findViewById(R.id.iv_pic);
		// The URL joins the download base, the current token, the picture path and the fixed
		// segments 400 and 300 with slashes.
		Picasso.with(mContext).load(API.FILE_DOWNLOAD + Constant.Token + "/" + entity.getPppicurl() + "/" + "400" + "/" + "300")
				.placeholder(R.drawable.loading).into(ivPic);
		return convertView;
	}

}
