/*
 * Fills a spinner with provinces by telling NameSpinnerAdapter to show each entity's provincename;
 * the base class owns the list and the views.
 */
package com.ixtalin.merchants.ui.adapter;

import android.content.Context;

import com.ixtalin.merchants.entity.ProvinceEntity;

import java.util.List;

/**
 * Province spinner of the shop filter: the province names.
 */
public class ProvinceSpinnerAdapter extends NameSpinnerAdapter<ProvinceEntity> {

	public ProvinceSpinnerAdapter(Context mContext, List<ProvinceEntity> list) {
		super(mContext, list);
	}

	@Override
	protected String getName(ProvinceEntity entity) {
		return entity.getProvincename();
	}

}
