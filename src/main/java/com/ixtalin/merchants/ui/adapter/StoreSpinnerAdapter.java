package com.ixtalin.merchants.ui.adapter;

import android.content.Context;

import com.ixtalin.merchants.entity.StoresEntity;

import java.util.List;

/**
 * Mall spinner of the shop filter: the mall names, the first being "不限".
 */
public class StoreSpinnerAdapter extends NameSpinnerAdapter<StoresEntity> {

	public StoreSpinnerAdapter(Context mContext, List<StoresEntity> list) {
		super(mContext, list);
	}

	@Override
	protected String getName(StoresEntity entity) {
		return entity.getMucname();
	}

}
