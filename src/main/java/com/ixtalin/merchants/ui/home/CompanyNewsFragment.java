/*
 * Lists company news on the home screen. onCreateView inflates the list, binds the adapter to a
 * list it shares with the response callback, and starts the first page request. The callback
 * refills that shared list and sends a code to the handler, which resizes the ListView to its rows
 * and refreshes the adapter. Tapping a row opens the detail activity with that row's id under the
 * newsId key, which the activity reads.
 */
package com.ixtalin.merchants.ui.home;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseFragment;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.entity.NewsEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.adapter.NewsAdapter;
import com.ixtalin.merchants.util.JSONUtil;
import com.ixtalin.merchants.util.MessageUtil;
import com.ixtalin.merchants.util.ViewUtil;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class CompanyNewsFragment extends BaseFragment {
    private ListView listView;
    private NewsAdapter newsAdapter;

    /**
     * The same instance is passed to NewsAdapter. The callback only clears and refills it and
     * never replaces it.
     */
    private List<NewsEntity> list = new ArrayList<NewsEntity>();
    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_news, container, false);
        listView = (ListView) view.findViewById(R.id.company_news_list_view);
        newsAdapter = new NewsAdapter(getContext(), list);
        listView.setAdapter(newsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Here the position maps straight to the list index, because this plain ListView
                // has no header row, unlike the pull-to-refresh list in MerchantNewsFragment.
                final NewsEntity entity = list.get(position);
                intent2Activity(CompanyNewsDetailActivity.class, new HashMap<String, Object>(){
                    {
                        put("newsId", entity.getId());
                    }
                });
            }
        });
        getDataList();
        return view;
    }

    public void getDataList(){
        // This requests page 1 with page size 5 in the URL and no body. No code here asks for
        // later pages.
        HttpService.post(getContext(), API.NEWSLIST + "&pagenum=1&pagesize=5", null, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null){
                    // Replaces the rows, so a second call to getDataList does not list the page
                    // twice.
                    list.clear();
                    list.addAll(JSONUtil.parseArray(jsonObject.getJSONArray("data"), NewsEntity.class));

                    handler.sendEmptyMessage(1);
                } else {
                    // This is matched as an exact string. Any other error text is shown through
                    // code -1, with the text in the bundle under handlerError.
                    if (errorMsg.equals("服务器出错500")){
                        handler.sendEmptyMessage(Constant.HANDLE_500);
                    } else {
                        handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                    }
                }
            }
        });
    }


    /**
     * Same codes as the detail screen: 1 refreshes, -1 shows the error text, HANDLE_500 shows the
     * alert. A visible progress HUD is hidden first for every code. Nothing is done once the
     * fragment is detached.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 页面已离开(Fragment已分离)时不再处理
            if (getContext() == null) return;
            if (svProgressHUD != null && svProgressHUD.isShowing()) {
                svProgressHUD.dismiss();
            }
            if (msg.what == 1){
                // The height is set from the rows before the adapter is told about the change. The
                // callback has already refilled the list by the time this message arrives.
                ViewUtil.setListViewHeightBasedOnChildren(listView);
                newsAdapter.notifyDataSetChanged();
            } else if (msg.what == -1){
                new SVProgressHUD(getContext()).showErrorWithStatus(msg.getData().getString("handlerError"), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            } else if (msg.what == Constant.HANDLE_500) {
                showErrorAlert();
                svProgressHUD.dismiss();
            }
        }
    };
}
