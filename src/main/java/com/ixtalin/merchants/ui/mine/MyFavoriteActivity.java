/*
 * Lists the user's favorites one page at a time, filtered by the type named on the checked radio
 * button. Switching tabs or pulling down clears the shared list and reloads page 1; pulling up
 * asks for the next page and appends it. Each reply goes through the handler, which refreshes the
 * adapter, rolls the page number back on failure and ends the pull-to-refresh animation in every
 * case. Tapping a row opens the detail screen that matches the favorite's numeric type.
 */
package com.ixtalin.merchants.ui.mine;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseActivity;
import com.ixtalin.merchants.common.NavigationBar;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.constant.FavoriteType;
import com.ixtalin.merchants.entity.FavoriteEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.adapter.MyFavoriteAdapter;
import com.ixtalin.merchants.ui.brands.BrandDetailActivity;
import com.ixtalin.merchants.ui.home.CaseDetailActivity;
import com.ixtalin.merchants.ui.merchants.ShopDetailActivity;
import com.ixtalin.merchants.util.JSONUtil;
import com.ixtalin.merchants.util.MessageUtil;
import com.ixtalin.merchants.util.StringUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyFavoriteActivity extends BaseActivity implements AdapterView.OnItemClickListener {

    private PullToRefreshListView listView;
    private MyFavoriteAdapter adapter;
    private RadioGroup radioGroup;
    /**
     * Backing list shared with the adapter; it is changed in place so the adapter keeps the same
     * object, and notifyDataSetChanged must follow each change.
     */
    private List<FavoriteEntity> list = new ArrayList<>();
    private List<FavoriteEntity> tempList = new ArrayList<>();
    /**
     * Starts at 1, goes back to 1 with every clear, and steps back after a failed request so a
     * retry asks for the same page.
     */
    private int pagenum = 1; //页数
    private String type;
    private List<String> checkIds = new ArrayList<>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_favorite);
        navigationBar = new NavigationBar(this)
            .setLeftImage(R.drawable.left_image)
            .setTitle("我的收藏");

        radioGroup = (RadioGroup) findViewById(R.id.radio_group);
        listView = (PullToRefreshListView) findViewById(R.id.list_view);
        adapter = new MyFavoriteAdapter(this, list);
        listView.setAdapter(adapter);

        radioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                list.clear();
                adapter.notifyDataSetChanged();
                pagenum = 1;
                getDataList();
            }
        });

        initListView();
        getDataList();
    }


    /**
     * 初始化listview
     */
    private void initListView() {
        TextView textView = new TextView(this);
        textView.setText("没有数据");
        textView.setGravity(Gravity.CENTER);
        listView.setEmptyView(textView);
        listView.setOnItemClickListener(this);
        // BOTH enables pull-down to reload from page 1 and pull-up to load the next page.
        listView.setMode(PullToRefreshBase.Mode.BOTH);
        listView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                list.clear();
                adapter.notifyDataSetChanged();
                pagenum = 1;
                getDataList();
            }
            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                pagenum++;
                getDataList();
            }
        });
    }

    private void getDataList() {
        // The type is read from the checked button's text on every request, so a button must be
        // checked whenever this runs; FavoriteType.getTypeByName turns the label into the value
        // sent to the server.
        type = FavoriteType.getTypeByName(((RadioButton) findViewById(radioGroup.getCheckedRadioButtonId())).getText().toString());
        HttpService.post(this, API.YZS0006, new HashMap<String, Object>() {
            {
                put("memberid", Constant.UserEntity.getMemberid());
                put("type", type);
                put("pagenum", String.valueOf(pagenum));
                put("pagesize", String.valueOf(Constant.pagesize));
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    // A blank or missing collist adds nothing but still sends message 1, so an
                    // empty page still ends the refresh and an empty list shows the empty view.
                    if(!StringUtil.isBlank(jsonObject.getString("collist"))) {
                        tempList = JSONUtil.parseArray(jsonObject.getJSONArray("collist"), FavoriteEntity.class);
                        list.addAll(tempList);
                    }
                    handler.sendEmptyMessage(1);
                } else {
                    if (errorMsg.equals("服务器出错500")) {
                        handler.sendEmptyMessage(Constant.HANDLE_500);
                    } else  {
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
            if (svProgressHUD != null && svProgressHUD.isShowing()) {
                svProgressHUD.dismiss();
            }
            if (msg.what == 1) {
                adapter.notifyDataSetChanged();

            } else if (msg.what == -1) {
                // If page 3 fails, pagenum goes back to 2 and the next pull-up asks for 3 again;
                // page 1 is never lowered.
                if (pagenum > 1) pagenum--;
                new SVProgressHUD(MyFavoriteActivity.this).showErrorWithStatus(msg.getData().getString("handlerError"),
                    SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            } else if (msg.what == Constant.HANDLE_500) {
                if (pagenum > 1) pagenum--;
                showErrorAlert();
                svProgressHUD.dismiss();
                listView.onRefreshComplete();
                return ;
            }
            listView.onRefreshComplete();
        }
    };

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The pull-to-refresh list reports positions one higher than the list index, so row
        // position 1 maps to list.get(0).
        final FavoriteEntity entity = list.get(position - 1);
        // The type arrives as a numeric string and is compared with the three FavoriteType
        // numbers; a type matching none of them does nothing.
        int itemType = Integer.parseInt(entity.getType());
        if(itemType == FavoriteType.SHOP.number) {
            intent2Activity(ShopDetailActivity.class, new HashMap<String, Object>() {
                {
                    put("msgType", 1);
                    put("spcode", entity.getTypeid());
                }
            });
        } else if(itemType == FavoriteType.BRAND.number) {
            intent2Activity(BrandDetailActivity.class, new HashMap<String, Object>() {
                {
                    put("ppcode", entity.getTypeid());
                }
            });
        } else if(itemType == FavoriteType.PAINT.number) {
            intent2Activity(CaseDetailActivity.class, new HashMap<String, Object>() {
                {
                    put("caseId", entity.getTypeid());
                }
            });
        }
    }
}
