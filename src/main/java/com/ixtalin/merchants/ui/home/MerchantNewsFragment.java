/*
 * Lists merchant news in a pull-to-refresh list. onCreateView binds InfoAdapter to a list it
 * shares with the response callback and requests the first page of NEWS info items. The callback
 * replaces the list contents and sends a code to the handler, which refreshes the adapter, ends
 * the refresh indicator and hides the progress HUD. Tapping a row opens NewsDetailActivity with
 * that item's id under newsId.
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

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseFragment;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.constant.InfoType;
import com.ixtalin.merchants.entity.InfoEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.adapter.InfoAdapter;
import com.ixtalin.merchants.ui.news.NewsDetailActivity;
import com.ixtalin.merchants.util.JSONUtil;
import com.ixtalin.merchants.util.MessageUtil;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * 功能描述：商家资讯
 */
public class MerchantNewsFragment extends BaseFragment {
    private PullToRefreshListView listView;
    private InfoAdapter merchantNewsAdapter;

    /**
     * The same instance is given to InfoAdapter. The callback clears and refills it but never
     * replaces it.
     */
    private List<InfoEntity> list = new ArrayList<InfoEntity>();

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home_merchant_news, container, false);
        listView = (PullToRefreshListView) view.findViewById(R.id.merchant_news_list_view);
        merchantNewsAdapter = new InfoAdapter(getContext(), list);
        listView.setAdapter(merchantNewsAdapter);
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // the pull-to-refresh header occupies position 0
                final InfoEntity infoEntity = list.get(position - 1);
                intent2Activity(NewsDetailActivity.class, new HashMap<String, Object>(){
                    {
                        put("newsId", infoEntity.getId());
                    }
                });
            }
        });
        getDataList();
        return view;
    }

    public void getDataList(){
        // Unlike the company list, the paging and the info type go in a parameter map rather than
        // the URL: page 1, size 5 and type InfoType.NEWS.type, with the numbers passed as strings.
        HttpService.post(getContext(), API.YZS0001, new HashMap<String, Object>(){
            {
                put("pagenum", "1");
                put("pagesize", "5");
                put("infotype", InfoType.NEWS.type);
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null){
                    // This response keeps its items under "infolist", not "data" as in the company
                    // list. Items replace the old ones, so repeated calls do not duplicate them.
                    list.clear();
                    list.addAll(JSONUtil.parseArray(jsonObject.getJSONArray("infolist"), InfoEntity.class));

                    handler.sendEmptyMessage(1);
                } else {
                    // An exact match on this server text selects the alert path. Other texts go to
                    // code -1 with the text under handlerError.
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
     * For codes 1 and -1, control falls through to the shared tail that ends the pull refresh and
     * hides the HUD. The HANDLE_500 branch does both itself and returns early, so
     * onRefreshComplete runs once for each message handled while the fragment is attached.
     */
    private Handler handler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 页面已离开(Fragment已分离)时不再处理
            if (getContext() == null) return;
            if (msg.what == 1){
                merchantNewsAdapter.notifyDataSetChanged();
            } else if (msg.what == -1){
                new SVProgressHUD(getContext()).showErrorWithStatus(msg.getData().getString("handlerError"), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            } else if (msg.what == Constant.HANDLE_500) {
                showErrorAlert();
                svProgressHUD.dismiss();
                listView.onRefreshComplete();
                return;
            }
            // This runs after both the success branch and the -1 branch, so an error also ends the
            // refresh indicator.
            listView.onRefreshComplete();
            if (svProgressHUD != null && svProgressHUD.isShowing()) {
                svProgressHUD.dismiss();
            }
        }
    };
}
