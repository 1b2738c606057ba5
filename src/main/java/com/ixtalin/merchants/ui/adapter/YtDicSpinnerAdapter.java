package com.ixtalin.merchants.ui.adapter;

import android.content.Context;

import com.ixtalin.merchants.entity.YtDicEntity;

import java.util.List;

/**
 * 业态 spinner of the shop filter: the 业态 names, the first being "不限".
 */
public class YtDicSpinnerAdapter extends NameSpinnerAdapter<YtDicEntity> {

	public YtDicSpinnerAdapter(Context mContext, List<YtDicEntity> list) {
		super(mContext, list);
	}

	@Override
	protected String getName(YtDicEntity entity) {
		return entity.getYtname();
	}

}
