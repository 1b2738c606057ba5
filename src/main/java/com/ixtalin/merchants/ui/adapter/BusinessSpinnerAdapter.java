/*
 * Fills a spinner with the member's bound merchants by telling NameSpinnerAdapter to show each
 * merchant's sbname; the base class does the rest.
 */
package com.ixtalin.merchants.ui.adapter;

import android.content.Context;

import com.ixtalin.merchants.entity.BusinessEntity;

import java.util.List;

/**
 * Spinner of the member's bound merchants: the merchant names.
 */
public class BusinessSpinnerAdapter extends NameSpinnerAdapter<BusinessEntity> {

	public BusinessSpinnerAdapter(Context mContext, List<BusinessEntity> list) {
		super(mContext, list);
	}

	@Override
	protected String getName(BusinessEntity entity) {
		return entity.getSbname();
	}

}
