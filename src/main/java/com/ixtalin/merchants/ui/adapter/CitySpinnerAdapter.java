package com.ixtalin.merchants.ui.adapter;

import android.content.Context;

import com.ixtalin.merchants.entity.CityEntity;

import java.util.List;

/**
 * City spinner of the shop filter: the city names, the first being "不限".
 */
public class CitySpinnerAdapter extends NameSpinnerAdapter<CityEntity> {

	public CitySpinnerAdapter(Context mContext, List<CityEntity> list) {
		super(mContext, list);
	}

	@Override
	protected String getName(CityEntity entity) {
		return entity.getAreaname();
	}

}
