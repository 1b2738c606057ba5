/*
 * Lists brands a page at a time in a pull-to-refresh grid that pulls both ways. list is the same
 * instance the BrandAdapter holds, so each response is appended to it and the handler then
 * notifies the adapter, while pagenum is the page the next request asks for. Pull-down clears the
 * list and asks for page 1, pull-up asks for the next page, and a failed request steps pagenum
 * back. Tapping a brand opens BrandDetailActivity with its code.
 */
package com.ixtalin.merchants.ui.brands;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseFragment;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.entity.BrandEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.adapter.BrandAdapter;
import com.ixtalin.merchants.util.JSONUtil;
import com.ixtalin.merchants.util.MessageUtil;
import com.ixtalin.merchants.util.StringUtil;
import com.ixtalin.merchants.util.ViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrandsFragment extends BaseFragment implements AdapterView.OnItemClickListener {
	private PullToRefreshGridView gridView;
	private BrandAdapter brandAdapter;
	private List<BrandEntity> list = new ArrayList<BrandEntity>();
	/**
	 * Holds only the most recently parsed page, just before it is appended to list.
	 */
	private List<BrandEntity> tempList = new ArrayList<BrandEntity>();
	private int pagenum = 1;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.fragment_brand, container, false);

		gridView = (PullToRefreshGridView) view.findViewById(R.id.grid_view);
		brandAdapter = new BrandAdapter(getContext(), list);
		gridView.setAdapter(brandAdapter);

		// The empty view, click listener and refresh listener are all set before the first load
		// starts.
		initListView();

		// A new view starts again from page 1.
		list.clear();
		pagenum = 1;
		getDataList();
		return view;
	}

	private void initListView() {
		TextView textView = new TextView(getContext());
		textView.setText("没有数据");
		textView.setGravity(Gravity.CENTER);
		gridView.setEmptyView(textView);

		gridView.setOnItemClickListener(this);
		gridView.setMode(PullToRefreshBase.Mode.BOTH);
		gridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
			@Override
			public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
				// Pull-down restarts at page 1 and clears the list (and the grid) before requesting,
				// so the response replaces the old rows.
				pagenum = 1;
				list.clear();
				brandAdapter.notifyDataSetChanged();
				getDataList();
			}

			@Override
			public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
				// After pages 1 and 2 this asks for page 3; a reply with no pplist adds nothing,
				// and pagenum still stays at 3.
				pagenum += 1;
				getDataList();
			}
		});
	}

	private void getDataList() {
		hideKeyBoard();
		HttpService.post(getContext(), API.YZS401, new HashMap<String, Object>() {
			{
				// Page size comes from Constant.pagesize, and both numbers are sent as strings.
				put("pagesize", String.valueOf(Constant.pagesize));
				put("pagenum", String.valueOf(pagenum));
				put("ppname", "");
			}
		}, new OnCallback() {
			@Override
			public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
				if (errorMsg == null) {
					// A missing or blank pplist appends nothing, yet code 1 is still sent so the
					// grid is redrawn and the refresh indicator ends.
					if (!StringUtil.isBlank(jsonObject.getString("pplist"))) {
						tempList = JSONUtil.parseArray(jsonObject.getJSONArray("pplist"),BrandEntity.class);
						list.addAll(tempList);
					}
					handler.sendEmptyMessage(1);
				} else {
					// The failed page is asked again by the next pull-up.
					if (pagenum > 1) pagenum--;
					if(errorMsg.equals("服务器出错500")) {
						handler.sendEmptyMessage(Constant.HANDLE_500);
					} else {
						handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
					}
				}
			}
		});
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// 页面已离开(Fragment已分离)时不再处理
			if (getContext() == null) return;
			// svProgressHUD comes from BaseFragment; nothing in this class shows it, but every
			// reply closes it if it is showing.
			if (svProgressHUD != null && svProgressHUD.isShowing()) {
				svProgressHUD.dismiss();
			}
			if (msg.what == 1) {
                // Called with the adapter, the grid, 2, 8.0 and the same 0.666667 factor
                // BrandAdapter uses for row height, before the adapter is notified.
                ViewUtil.setGridViewHeightBasedOnChildren(brandAdapter,gridView,2,8.0,0.666667f);
				brandAdapter.notifyDataSetChanged();
			}else if (msg.what == -1) {
				new SVProgressHUD(getContext()).showErrorWithStatus(msg.getData().getString("handlerError"), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
			} else if (msg.what == Constant.HANDLE_500) {
				showErrorAlert();
				svProgressHUD.dismiss();
				gridView.onRefreshComplete();
				return;
			}
            // Reached for codes 1 and -1. HANDLE_500 ends the refresh itself and returns before
            // this point.
            gridView.onRefreshComplete();
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// position indexes list directly, and "ppcode" is the extra key BrandDetailActivity reads.
		final BrandEntity entity = list.get(position);
		intent2Activity(BrandDetailActivity.class, new HashMap<String, Object>() {
			{
				put("ppcode", entity.getPpcode());
			}
		});
	}

}
