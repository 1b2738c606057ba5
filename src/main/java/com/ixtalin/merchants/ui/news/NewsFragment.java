/*
 * Lists news items from YZS0001 in a pull-to-refresh list and opens NewsDetailActivity for a
 * tapped row. Unlike the other list screens, the callback only stores the parsed page in tempList.
 * The handler then appends tempList to list, refreshes the adapter and clears tempList. Pull-down
 * resets to page 1 and empties the list, pull-up advances pagenum, and failures step the page
 * back.
 */
package com.ixtalin.merchants.ui.news;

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
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseFragment;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.entity.InfoEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.adapter.InfoAdapter;
import com.ixtalin.merchants.util.JSONUtil;
import com.ixtalin.merchants.util.MessageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class NewsFragment extends BaseFragment implements AdapterView.OnItemClickListener {

    private InfoAdapter infoAdapter;
    private List<InfoEntity> list = new ArrayList<>();
    /**
     * Holds the page most recently parsed by the callback until the handler merges it; it is
     * replaced on each response and cleared after each merge.
     */
    private List<InfoEntity> tempList = new ArrayList<>();
    private PullToRefreshListView listView;
    private int pagenum = 1;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_news, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.list_view);
        infoAdapter = new InfoAdapter(getContext(), list);
        listView.setAdapter(infoAdapter);

        initListView();
        getNewsList();

        return view;
    }

    private void initListView() {
        TextView textView = new TextView(getContext());
        textView.setText("没有数据");
        textView.setGravity(Gravity.CENTER);
        listView.setEmptyView(textView);
        // The fragment itself handles taps; see onItemClick.
        listView.setOnItemClickListener(this);
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Resetting the page and clearing the list together ensures page 1 is not appended
                // after old rows.
                pagenum = 1;
                list.clear();
                infoAdapter.notifyDataSetChanged();
                getNewsList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // Incremented before the request, so the next page is asked for; a failure steps
                // it back.
                pagenum++;
                getNewsList();
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 页面已离开(Fragment已分离)时不再处理
            if (getContext() == null) return;
            // Any showing HUD is hidden before branching, and the -1 branch then reuses the same
            // HUD to display the error message.
            if (svProgressHUD != null)
                if (svProgressHUD.isShowing())
                    svProgressHUD.dismiss();
            if (msg.what == 1) {
                // Merging here, not in the callback, means list only changes right before the
                // adapter is notified.
                list.addAll(tempList);
                infoAdapter.notifyDataSetChanged();
                // Clearing empties only tempList; list keeps the references that addAll copied
                // into it.
                tempList.clear();
            } else if (msg.what == -1) {
                // Example: a failed pull-up from page 2 to page 3 returns pagenum to 2; a failed
                // page 1 stays at 1.
                if (pagenum > 1) pagenum--;
                svProgressHUD.showErrorWithStatus(msg.getData().getString("handlerError"));
            } else if (msg.what == Constant.HANDLE_500) {
                if (pagenum > 1) pagenum--;
                showErrorAlert();
                svProgressHUD.dismiss();
                listView.onRefreshComplete();
                return;
            }
            // Stops the refresh spinner for codes 1 and -1; HANDLE_500 has already stopped it
            // before returning.
            listView.onRefreshComplete();
        }
    };

    /**
     * 加载资讯列表
     */
    public void getNewsList() {
        HttpService.post(getContext(), API.YZS0001, new HashMap<String, Object>() {
            {
                put("pagesize", String.valueOf(Constant.pagesize));
                put("pagenum", String.valueOf(pagenum));
                put("infotype", "D");
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    // The page's rows come from the infolist array and wait in tempList for the
                    // handler.
                    tempList = JSONUtil.parseArray(jsonObject.getJSONArray("infolist"), InfoEntity.class);
                    handler.sendEmptyMessage(1);
                } else if (errorMsg.equals("服务器出错500")) {
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }
            }
        });
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // Subtracting one maps the click position onto list, so position 1 opens list.get(0) to
        // skip the list's header row; its id becomes the newsId extra.
        final InfoEntity infoEntity = list.get(position - 1);
        intent2Activity(NewsDetailActivity.class, new HashMap<String, Object>() {{
            put("newsId", infoEntity.getId());
        }});
    }
}
