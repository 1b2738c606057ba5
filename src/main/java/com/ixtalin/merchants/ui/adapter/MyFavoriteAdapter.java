/*
 * Builds one item_favorite row per favourite from the caller's list: the title as it is, the
 * kind's name from the numeric type, the remark as HTML, and a picture from the file service when
 * pic is set. Rows are recycled, so every view, including its visibility and image, is reset on
 * each call.
 */
package com.ixtalin.merchants.ui.adapter;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.constant.FavoriteType;
import com.ixtalin.merchants.entity.FavoriteEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.util.StringUtil;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.List;

/**
 * The member's favourites: picture, title, kind and remark. It keeps the caller's list by
 * reference, so the caller changes that list and then calls notifyDataSetChanged.
 */
public class MyFavoriteAdapter extends BaseAdapter {
	private Context mContext;
	private List<FavoriteEntity> list = new ArrayList<FavoriteEntity>();

	public MyFavoriteAdapter(Context mContext, List<FavoriteEntity> list) {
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
			convertView = LayoutInflater.from(mContext).inflate(R.layout.item_favorite, parent, false);
		}
		FavoriteEntity entity = list.get(position);

		TextView tvTitle = (TextView) convertView.findViewById(R.id.tv_favorite_title);
		tvTitle.setText(entity.getTitle());

		TextView tvType = (TextView) convertView.findViewById(R.id.tv_favorite_type);
		// type arrives as text, so "3" is parsed to 3 and FavoriteType maps that number to the
		// kind's name.
		tvType.setText(FavoriteType.getNameByType(Integer.parseInt(entity.getType())));

		TextView tvRemark = (TextView) convertView.findViewById(R.id.tv_favorite_remark);
		tvRemark.setText(Html.fromHtml(entity.getRemark()));
		// Visibility is set every time because a recycled row may have hidden this view for an
		// earlier favourite with no remark.
		tvRemark.setVisibility(StringUtil.isBlank(entity.getRemark()) ? View.GONE : View.VISIBLE);

		ImageView ivPic = (ImageView) convertView.findViewById(R.id.iv_favorite_pic);
		if (StringUtil.isBlank(entity.getPic())) {
			// A recycled row must not go on loading the previous favourite's picture.
			Picasso.with(mContext).cancelRequest(ivPic);
			// The loading drawable also serves as the blank picture, so a favourite without pic
			// looks like one still loading.
			ivPic.setImageResource(R.drawable.loading);
		} else {
			// Same URL form as the case rows: FILE_DOWNLOAD, the token, pic, then "/400/300".
			Picasso.with(mContext).load(API.FILE_DOWNLOAD + Constant.Token + "/" + entity.getPic() + "/" + "400" + "/" + "300")
					.placeholder(R.drawable.loading).into(ivPic);
		}
		return convertView;
	}

}
