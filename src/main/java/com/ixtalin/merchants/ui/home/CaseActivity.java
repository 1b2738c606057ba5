/*
 * Shows a paged list of decoration cases. getNewsList posts the current pagenum, the page size and
 * the case info type. It appends the parsed "infolist" rows to the list the adapter shows and
 * signals the handler, which refreshes the adapter or reports the error. Pull down restarts at
 * page 1 with no rows, and pull up asks for the next page. On every outcome the handler ends the
 * pull animation and dismisses the HUD that getNewsList showed.
 */
package com.ixtalin.merchants.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseActivity;
import com.ixtalin.merchants.common.NavigationBar;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.constant.InfoType;
import com.ixtalin.merchants.entity.InfoEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.adapter.CaseAdapter;
import com.ixtalin.merchants.util.JSONUtil;
import com.ixtalin.merchants.util.MessageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 装修案例
 */
public class CaseActivity extends BaseActivity {

    private PullToRefreshListView listView;

    private CaseAdapter adapter;

    private List<InfoEntity> list = new ArrayList<>();

    /**
     * Page number of the last page loaded or under way; 1 is the first page.
     */
    private int pagenum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_case);

        navigationBar = new NavigationBar(CaseActivity.this).setLeftImage(R.drawable.left_image).setTitle("装修案例");

        adapter = new CaseAdapter(CaseActivity.this, list);

        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);

        TextView textView = new TextView(CaseActivity.this);
        textView.setText("没有数据");
        textView.setGravity(Gravity.CENTER);
        // "没有数据" takes the place of the list while the adapter has no rows.
        listView.setEmptyView(textView);

        // BOTH turns on pull-down and pull-up, which reach the two listener methods below.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // 列表点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions from the wrapped ListView count the refresh header as 0, so position 1
                // maps to index 0 of list.
                final InfoEntity entity = list.get(position - 1);
                intent2Activity(CaseDetailActivity.class, new HashMap<String, Object>() {{
                    put("caseId", entity.getId());
                }});
            }
        });

        // 下拉上拉监听
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pagenum = 1;
                // The rows are cleared and the adapter told before the request, so page 1 replaces
                // the old rows instead of being added after them.
                list.clear();
                adapter.notifyDataSetChanged();
                getNewsList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request and its rows are appended to what is
                // already shown; a failure steps it back.
                pagenum += 1;
                getNewsList();
            }
        });

        getNewsList();
    }

    public void getNewsList() {
        svProgressHUD.show();
        HttpService.post(CaseActivity.this, API.YZS0001, new HashMap<String, Object>() {{
            put("pagenum", String.valueOf(pagenum));
            put("pagesize", String.valueOf(Constant.pagesize));
            put("infotype", InfoType.CASE.type);
        }}, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    // The parsed rows go into the shared list here, but the adapter is told only
                    // when the handler receives 1.
                    list.addAll(JSONUtil.parseArray(jsonObject.getJSONArray("infolist"), InfoEntity.class));
                    handler.sendEmptyMessage(1);
                } else if (errorMsg.equals("服务器出错500")) {
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }
            }
        });
    }

    /**
     * Created along with the activity, so its messages run on the thread that built the activity
     * and may touch the views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
            } else if (msg.what == -1) {
                // A failed pull-up returns pagenum to the page whose rows are on screen, so 3
                // failing goes back to 2. Page 1 never drops below 1.
                if (pagenum > 1) pagenum--;
                new SVProgressHUD(CaseActivity.this).showErrorWithStatus(msg.getData().getString("handlerError"), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                // 服务器500错误
            } else if (msg.what == Constant.HANDLE_500) {
                if (pagenum > 1) pagenum--;
                showErrorAlert();
                svProgressHUD.dismiss();
                // The 500 branch dismisses the HUD itself, ends the pull animation and returns, so
                // the shared tail below is not run.
                listView.onRefreshComplete();
                return;
            }

            listView.onRefreshComplete();

            // The HUD is dismissed only if it exists and is still showing.
            if (svProgressHUD != null && svProgressHUD.isShowing()) {
                svProgressHUD.dismiss();
            }
        }
    };

}
