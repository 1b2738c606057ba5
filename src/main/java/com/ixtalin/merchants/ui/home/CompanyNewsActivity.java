/*
 * Shows a paged list of company news and works like the case list. getNewsList requests one page,
 * appends the parsed "data" rows and signals the handler. The handler refreshes the adapter, or on
 * failure steps pagenum back and shows the error. Pull down restarts at page 1 with an empty list,
 * and pull up requests the next page. Tapping a row opens the news detail with the row's id under
 * "newsId".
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
import com.ixtalin.merchants.entity.NewsEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.adapter.NewsAdapter;
import com.ixtalin.merchants.util.JSONUtil;
import com.ixtalin.merchants.util.MessageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 公司新闻
 */
public class CompanyNewsActivity extends BaseActivity {

    private PullToRefreshListView listView;

    private NewsAdapter adapter;

    private List<NewsEntity> list = new ArrayList<>();

    /**
     * The page last loaded or still loading, starting at 1. Pull down resets it and pull up raises
     * it.
     */
    private int pagenum = 1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_company_news);

        navigationBar = new NavigationBar(CompanyNewsActivity.this).setLeftImage(R.drawable.left_image).setTitle("公司新闻");

        adapter = new NewsAdapter(CompanyNewsActivity.this, list);

        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        listView.setAdapter(adapter);

        TextView textView = new TextView(CompanyNewsActivity.this);
        textView.setText("没有数据");
        textView.setGravity(Gravity.CENTER);
        // "没有数据" shows in place of the list while it has no rows.
        listView.setEmptyView(textView);
        // BOTH lets the list be pulled down to reload and up to load more.
        listView.setMode(PullToRefreshBase.Mode.BOTH);

        // 列表点击
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The refresh header sits at position 0, so position 1 is index 0 of list.
                final NewsEntity entity = list.get(position - 1);
                intent2Activity(CompanyNewsDetailActivity.class, new HashMap<String, Object>() {{
                    put("newsId", entity.getId());
                }});
            }
        });

        // 下拉上拉监听
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pagenum = 1;
                // Clearing before the request makes page 1 replace the old rows instead of being
                // added after them.
                list.clear();
                adapter.notifyDataSetChanged();
                getNewsList();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // The page is advanced before the request; its rows are appended to the list. A
                // failure steps it back.
                pagenum += 1;
                getNewsList();
            }
        });

        getNewsList();
    }

    public void getNewsList() {
        svProgressHUD.show();
        // Paging goes in the URL query and no body map is sent. Page 2 gives NEWSLIST +
        // "&pagenum=2&pagesize=" + the page size.
        HttpService.post(CompanyNewsActivity.this, API.NEWSLIST + "&pagenum=" + pagenum + "&pagesize=" + Constant.pagesize, null, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    // The page's rows come from the key "data"; the adapter sees them only when
                    // the handler receives 1.
                    list.addAll(JSONUtil.parseArray(jsonObject.getJSONArray("data"), NewsEntity.class));
                    handler.sendEmptyMessage(1);
                } else if (errorMsg.equals("服务器出错500")) {
                    handler.sendEmptyMessage(Constant.HANDLE_500);
                } else {
                    handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }
            }
        });
    }

    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);

            if (msg.what == 1) {
                adapter.notifyDataSetChanged();
            } else if (msg.what == -1) {
                // Steps a failed pull-up back to the last loaded page, for example 2 back to 1. It
                // never goes below 1.
                if (pagenum > 1) pagenum--;
                new SVProgressHUD(CompanyNewsActivity.this).showErrorWithStatus(msg.getData().getString("handlerError"), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
                // 服务器500错误
            } else if (msg.what == Constant.HANDLE_500) {
                if (pagenum > 1) pagenum--;
                showErrorAlert();
                svProgressHUD.dismiss();
                // Ends the refresh itself and returns early, so the tail below runs only for
                // success and -1.
                listView.onRefreshComplete();
                return;
            }

            listView.onRefreshComplete();

            // The HUD from getNewsList is dismissed only if it is still showing.
            if (svProgressHUD != null && svProgressHUD.isShowing()) {
                svProgressHUD.dismiss();
            }
        }
    };

}
