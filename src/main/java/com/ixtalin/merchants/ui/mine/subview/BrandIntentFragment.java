/*
 * Shows the member's paged brand-intent records from the YZS404 endpoint in a pull-to-refresh
 * list. onCreateView binds the adapter to the shared list, installs the refresh listeners and
 * loads page 1. Pull-down resets to page 1 and empties the list, while pull-up advances pagenum.
 * The HTTP callback appends parsed rows to list and then posts a code to the handler. The handler
 * refreshes the adapter, shows errors, steps pagenum back on failure and ends the refresh
 * animation.
 */
package com.ixtalin.merchants.ui.mine.subview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseFragment;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.entity.BrandIntentEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.adapter.BrandIntentAdapter;
import com.ixtalin.merchants.util.JSONUtil;
import com.ixtalin.merchants.util.MessageUtil;
import com.ixtalin.merchants.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class BrandIntentFragment extends BaseFragment {

    private PullToRefreshListView listView;
    private BrandIntentAdapter adapter;
    /**
     * Backing list handed to the adapter by reference; it is only appended to or cleared in place,
     * never reassigned, so the adapter always sees the current rows.
     */
    private List<BrandIntentEntity> list = new ArrayList<>();
    private List<BrandIntentEntity> tempList = new ArrayList<>();
    /**
     * 1-based page number read when each request is built; pull-up raises it before requesting and
     * a failure lowers it again, never below 1.
     */
    private int pagenum = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_intent, container, false);

        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        // The adapter gets the list before any data arrives, so the empty view shows until the
        // first page is appended.
        adapter = new BrandIntentAdapter(getContext(), list);
        listView.setAdapter(adapter);
        initListView();
        getDataList();

        return view;
    }

    private void initListView() {
        TextView textView = new TextView(getContext());
        textView.setText("没有数据");
        textView.setGravity(Gravity.CENTER);
        listView.setEmptyView(textView);

        // BOTH enables pull-down to reload from page 1 and pull-up to fetch the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pagenum = 1;
                // Clearing and notifying before the request empties the screen at once, so page 1
                // is not appended after stale rows.
                list.clear();
                adapter.notifyDataSetChanged();
                getDataList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: with pages 1 and 2 shown, pagenum goes 2 to 3 and page 3 is appended;
                // if that request fails, the handler returns it to 2 so the next pull asks for
                // page 3 again.
                pagenum++;
                getDataList();
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 页面已离开(Fragment已分离)时不再处理
            if (getContext() == null) return;
            // Code 1 means success; rows were already added in the callback, so only the adapter
            // refresh is needed here.
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
            } else if (msg.what == -1) {
                // Undoes the pull-up increment after a failed request; a failed page 1 stays at 1.
                if (pagenum > 1) pagenum--;
                new SVProgressHUD(getContext()).showErrorWithStatus(msg.getData().getString("handlerError"));
            } else if (msg.what == Constant.HANDLE_500) {
                if (pagenum > 1) pagenum--;
                showErrorAlert();
                svProgressHUD.dismiss();
                listView.onRefreshComplete();
                // Returns early, so the HUD check below does not run for this case.
                return;
            }

            // Reached for codes 1 and -1; it stops the pull spinner and hides the HUD if one is
            // showing.
            listView.onRefreshComplete();
            if (svProgressHUD != null) {
                if (svProgressHUD.isShowing()) {
                    svProgressHUD.dismiss();
                }
            }
        }
    };

    private void getDataList() {
        // pagenum is read when the map is built, so the page requested is whatever the refresh
        // listener has just set.
        HttpService.post(getContext(), API.YZS404, new HashMap<String, Object>() {{
            put("memberid", Constant.UserEntity.getMemberid());
            put("pagenum", String.valueOf(pagenum));
            put("pagesize", String.valueOf(Constant.pagesize));
        }}, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    // A blank pplist appends nothing but still sends code 1, so the spinner stops
                    // and an empty first page shows the 没有数据 view.
                    if (!StringUtil.isBlank(jsonObject.getString("pplist"))) {
                        tempList = JSONUtil.parseArray(jsonObject.getJSONArray("pplist"), BrandIntentEntity.class);
                        list.addAll(tempList);
                    }

                    handler.sendEmptyMessage(1);
                } else if (errorMsg.equals("服务器出错500")) {
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }
            }
        });
    }
}
