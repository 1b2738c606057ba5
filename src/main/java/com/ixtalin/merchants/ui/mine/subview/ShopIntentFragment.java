/*
 * Lists the member's paged shop-intent orders from YZS306 in a pull-to-refresh list and opens
 * ShopDetailActivity for a tapped row. onCreateView binds the adapter to the shared list, installs
 * listeners and loads page 1. Pull-down resets to page 1 and clears the list, while pull-up
 * advances pagenum. The HTTP callback appends parsed orderlist rows to list and posts a code. The
 * handler then refreshes the adapter, or reports the error and steps the page back, and finally
 * stops the refresh spinner.
 */
package com.ixtalin.merchants.ui.mine.subview;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseFragment;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.entity.ShopIntentEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.adapter.ShopIntentAdapter;
import com.ixtalin.merchants.ui.merchants.ShopDetailActivity;
import com.ixtalin.merchants.util.JSONUtil;
import com.ixtalin.merchants.util.MessageUtil;
import com.ixtalin.merchants.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ShopIntentFragment extends BaseFragment {

    private PullToRefreshListView listView;
    private ShopIntentAdapter adapter;
    /**
     * Shared with the adapter and read by the item click listener; it is mutated in place and
     * never reassigned.
     */
    private List<ShopIntentEntity> list = new ArrayList<>();
    private List<ShopIntentEntity> tempList = new ArrayList<>();
    /**
     * Page number sent with each request, starting at 1; failures step it back so the same page is
     * retried on the next pull.
     */
    private int pagenum = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_shop_intent, container, false);

        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        adapter = new ShopIntentAdapter(getContext(), list);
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

        // BOTH allows both gestures: pull-down reloads, pull-up pages forward.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pagenum = 1;
                // Emptying the list before reloading keeps page 1 from landing after the old rows.
                list.clear();
                adapter.notifyDataSetChanged();
                getDataList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Example: showing page 1, a pull-up sets pagenum to 2 and requests page 2; on
                // error it drops back to 1.
                pagenum++;
                getDataList();
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Subtracting one maps the click position onto list, so position 1 opens
                // list.get(0); the offset accounts for the list's header row.
                final ShopIntentEntity entity = list.get(position - 1);
                intent2Activity(ShopDetailActivity.class, new HashMap<String, Object>() {{
                    // The detail screen receives msgType 2 together with the tapped entity's
                    // spcode.
                    put("msgType", 2);
                    put("spcode", entity.getSpcode());
                }});
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 页面已离开(Fragment已分离)时不再处理
            if (getContext() == null) return;
            // On success the rows are already in list from the callback, so the handler only
            // notifies the adapter.
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
            } else if (msg.what == -1) {
                // Rolls back the pull-up increment; page 1 is never lowered.
                if (pagenum > 1) pagenum--;
                new SVProgressHUD(getContext()).showErrorWithStatus(msg.getData().getString("handlerError"));
            } else if (msg.what == Constant.HANDLE_500) {
                if (pagenum > 1) pagenum--;
                showErrorAlert();
                svProgressHUD.dismiss();
                listView.onRefreshComplete();
                // Returns before the HUD check below.
                return;
            }

            // Runs after codes 1 and -1 to end the pull gesture and hide any showing HUD.
            listView.onRefreshComplete();
            if (svProgressHUD != null) {
                if (svProgressHUD.isShowing()) {
                    svProgressHUD.dismiss();
                }
            }
        }
    };

    private void getDataList() {
        // The request carries the member id, the current pagenum and the fixed page size as
        // strings.
        HttpService.post(getContext(), API.YZS306, new HashMap<String, Object>() {{
            put("memberid", Constant.UserEntity.getMemberid());
            put("pagenum", String.valueOf(pagenum));
            put("pagesize", String.valueOf(Constant.pagesize));
        }}, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    // A blank orderlist adds nothing but still posts code 1, so the refresh
                    // spinner is stopped.
                    if (!StringUtil.isBlank(jsonObject.getString("orderlist"))) {
                        tempList = JSONUtil.parseArray(jsonObject.getJSONArray("orderlist"), ShopIntentEntity.class);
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
