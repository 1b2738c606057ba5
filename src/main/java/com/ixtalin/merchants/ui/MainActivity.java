/*
 * Hosts five main pages in a pager driven by a bottom tab bar, and keeps the title bar in step
 * with the selected tab. On create it starts the map and analytics SDKs, builds both bars and asks
 * the server for the province list. The reply is cached in shared preferences, then a message to
 * the handler builds the page adapter, so no page exists until that reply or its failure arrives.
 * The chosen province is kept in preferences under provincename and provincecode. ProvinceActivity
 * changes it and reports back through onActivityResult, which reloads the home page and broadcasts
 * to shop pages, while a local receiver lets other code switch tabs.
 */
package com.ixtalin.merchants.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.view.View;
import android.view.ViewGroup;

import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ashokvarma.bottomnavigation.BottomNavigationItem;
import com.baidu.mapapi.SDKInitializer;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseActivity;
import com.ixtalin.merchants.common.BaseFragment;
import com.ixtalin.merchants.common.NavigationBar;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.entity.ProvinceEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.brands.BrandsFragment;
import com.ixtalin.merchants.ui.home.HomeFragment;
import com.ixtalin.merchants.ui.merchants.MerchantsFragment;
import com.ixtalin.merchants.ui.mine.MineFragment;
import com.ixtalin.merchants.ui.news.NewsFragment;
import com.ixtalin.merchants.ui.toolview.NoScrollViewPager;
import com.ixtalin.merchants.util.JSONUtil;
import com.ixtalin.merchants.util.StringUtil;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MainActivity extends BaseActivity {
    private BottomNavigationBar bottomNavigationBar;
    private NoScrollViewPager viewPager;
    /**
     * Stays null until handler message 1 arrives, so code that reaches into the pages must run
     * after the province request has finished.
     */
    public FragmentAdapter fragmentAdapter;

    // 省信息集合
    private List<ProvinceEntity> provinceList = new ArrayList<ProvinceEntity>();

    /**
     * Registered in onCreate and unregistered in onDestroy with this same instance, so both fields
     * must keep pointing at the one registered receiver.
     */
    private BroadcastReceiver receiver;
    private LocalBroadcastManager broadcastManager;

    /*****************
     * 获取省异步请求
     ******************/
    private void getProvinces() {
        // A blank provincename asks for every province rather than one match.
        HttpService.post(this, API.YZS0003, new HashMap<String, Object>() {{
            put("provincename", "");
        }}, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                // A null errorMsg means success. On failure nothing is parsed or cached, and the
                // stored province is left as it was.
                if (errorMsg == null) {
                    // 服务器返回成功
                    provinceList.addAll(JSONUtil.parseArray(jsonObject.getJSONArray("collist"), ProvinceEntity.class));
                    SharedPreferences.Editor editor = sp.edit();
                    // The raw JSON array text is cached as well, because ProvinceActivity builds
                    // its list from this string rather than calling the server.
                    editor.putString("provinceJson", jsonObject.getString("collist"));
                    // Falls back to the first province only when either value is blank. For
                    // example, a stored name with a blank code gets both overwritten with entry 0,
                    // so name and code always come from the same province.
                    if (StringUtil.isBlank(sp.getString("provincename", "")) || StringUtil.isBlank(sp.getString("provincecode", ""))) {
                        editor.putString("provincename", provinceList.get(0).getProvincename());
                        editor.putString("provincecode", provinceList.get(0).getProvincecode());
                    }
                    // commit writes synchronously, so the handler below reads the new default when
                    // it sets the left text.
                    editor.commit();
                }
                // Sent on success and on failure alike, so the pages are always built. After a
                // failure the left text shows whatever was stored before, which may be empty.
                handler.sendEmptyMessage(1);
            }
        });
    }

    /**
     * Created on the main thread with no Looper argument, so messages from the network callback
     * are handled there and may touch views.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1) {
                // Refreshed here because the first-province default may have been stored only a
                // moment ago.
                navigationBar.setLeftText(sp.getString("provincename", ""));
                fragmentAdapter = new FragmentAdapter(getSupportFragmentManager());
                viewPager.setAdapter(fragmentAdapter);
            } else if (msg.what == -1) {
                // A -1 message must carry its text in the data bundle under handlerError.
                svProgressHUD.showErrorWithStatus(msg.getData().getString("handlerError"));
            } else if (msg.what == Constant.HANDLE_500) {
                // 服务器错误
                showErrorAlert();
                svProgressHUD.dismiss();
                // Returns early so the shared dismiss below is not run a second time.
                return;
            }

            if (svProgressHUD != null && svProgressHUD.isShowing()) {
                svProgressHUD.dismiss();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);

        SDKInitializer.initialize(getApplicationContext());//百度地图sdk

        // 友盟统计
        MobclickAgent.startWithConfigure(new MobclickAgent.UMAnalyticsConfig(this, Constant.UMENT_APPKEY, Constant.UMENT_CHANNEL));

        // Built before any listener is attached, because the listeners below hang off its left
        // text and right image views.
        navigationBar = new NavigationBar(this)
                .setLeftText(sp.getString("provincename", ""))
                .setLogoImage(R.drawable.logo)
                .setRightImage(R.drawable.ic_user);

        viewPager = (NoScrollViewPager) findViewById(R.id.view_pager);
        // A limit of 5 is at least the 4 other pages, so no page is destroyed when tabs change.
        // homeFragment therefore stays valid for the reload in onActivityResult.
        viewPager.setOffscreenPageLimit(5);

        bottomNavigationBar = (BottomNavigationBar) findViewById(R.id.tab_bar);
        bottomNavigationBar.setActiveColor(R.color.theme_color)
                .setMode(BottomNavigationBar.MODE_FIXED)
                .setInActiveColor(R.color.black)
                .setBackgroundStyle(BottomNavigationBar.BACKGROUND_STYLE_STATIC);
        // Item order must match FragmentAdapter positions 0 to 4, because the tab index is passed
        // straight to the pager.
        bottomNavigationBar.addItem(new BottomNavigationItem(R.drawable.ic_home, "首页"))
                .addItem(new BottomNavigationItem(R.drawable.ic_news, "资讯"))
                .addItem(new BottomNavigationItem(R.drawable.ic_merchants, "招商"))
                .addItem(new BottomNavigationItem(R.drawable.ic_brands, "品牌"))
                .addItem(new BottomNavigationItem(R.drawable.ic_mine, "我的"))
                .setFirstSelectedPosition(0)
                .initialise();

        // 导航栏监听事件
        bottomNavigationBar.setTabSelectedListener(new BottomNavigationBar.OnTabSelectedListener() {
            @Override
            public void onTabSelected(int position) {
                // 点击导航栏时，设置导航栏标题
                navigationBar.reset().setLeftText("").setTitle("易招商").setRightImage(0);
                switch (position) {
                    case 0:
                        // Uses 福建省 as the label when no province has been stored yet.
                        navigationBar.setLeftText(sp.getString("provincename", "福建省"))
                                .setRightImage(R.drawable.ic_user);
                        navigationBar.setLogoImage(R.drawable.logo);
                        navigationBar.getLeftImageView().setVisibility(View.GONE);
                        break;
                    case 1:
                        navigationBar.setTitle("资讯");
                        break;
                    case 2:
                        navigationBar.setTitle("招商").setRightImage(R.drawable.ic_search);
                        break;
                    case 3:
                        navigationBar.setTitle("品牌");
                        break;
                    case 4:
                        navigationBar.setTitle("个人中心");
                        break;
                }
                // The pager follows the tab bar, so the tabs are the way to change pages.
                viewPager.setCurrentItem(position);
            }

            @Override
            public void onTabUnselected(int position) {

            }

            @Override
            public void onTabReselected(int position) {

            }
        });

        // Asynchronous, so onCreate finishes with an empty pager and the adapter appears when the
        // reply is handled.
        getProvinces();

        // 导航栏右侧图标点击事件
        navigationBar.getRightImageView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The right icon does different things on different pages. On home it is the user
                // icon and opens tab 4; on the merchants page it is the search icon and opens that
                // page's search dialog.
                if (viewPager.getCurrentItem() == 0) {
                    // 当导航栏选中首页时，点击右侧图标切换到个人中心页面
                    bottomNavigationBar.selectTab(4);
                } else if (viewPager.getCurrentItem() == 2) {
                    // 当导航栏选中招商，点击搜索item时，切换显示搜索dialog的布局
                    fragmentAdapter.merchantsFragment.merchantAdapter.shopFragment.mAlertViewExt.show();
                }
            }
        });

        // 给左边省搜索添加事件
        navigationBar.getLeftTextView().setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The pick comes back through onActivityResult with result code 1.
                intent2ActivityWithResult(ProvinceActivity.class, null, null);
            }
        });

        // 在这里注册广播接受者
        broadcastManager = LocalBroadcastManager.getInstance(this);
        IntentFilter intentFilter = new IntentFilter();
        // Other code sends this action to ask for a tab switch.
        intentFilter.addAction("android.intent.action.MAIN_BROADCAST");
        receiver = new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // The position extra must be a decimal string naming a tab from 0 to 4. For
                // example, "2" opens the merchants tab, while a missing or non-numeric value makes
                // parseInt throw.
                int position = Integer.parseInt(intent.getStringExtra("position"));
                // selectTab runs onTabSelected, so the title bar and pager change just as they do
                // for a tap.
                bottomNavigationBar.selectTab(position);
            }
        };

        // Local broadcasts stay inside this app's process.
        broadcastManager.registerReceiver(receiver, intentFilter);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only ProvinceActivity's item click sets result 1 with both extras. Closing it with its
        // close icon matches nothing here.
        if (resultCode == 1 && data.getSerializableExtra("provincename") != null && data.getSerializableExtra("provincecode") != null) {
            navigationBar.getLeftTextView().setText((String) data.getSerializableExtra("provincename"));

            // 由于切换了省，所以这里要重新加载首页 (before the provinces' reply there are no pages yet;
            // message 1 makes them with the stored province)
            if (fragmentAdapter != null) {
                fragmentAdapter.homeFragment.initList();
            }

            // 省切换后，发送广播通知店铺页面更新
            Intent intent = new Intent("android.intent.action.SHOP_BROADCAST");
            // Shop pages listen for this action and reload for the new province, which is already
            // committed to preferences.
            LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with the registration in onCreate, so the receiver does not outlive the activity.
        broadcastManager.unregisterReceiver(receiver);
    }

    @Override
    public void onBackPressed() {
        // 退出时，弹出提示框
        new AlertView("退出程序", "点击确定退出程序?", "取消",
                new String[]{"确定"}, null, this,
                AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {
                // Position 0 is the first and only entry of the button array, 确定.
                if (position == 0){
                    System.exit(0);
                    android.os.Process.killProcess(android.os.Process.myPid());
                }
            }
        }).setCancelable(true).show();
    }

    /**
     * Each fragment is created once per adapter, and getItem always returns that same instance, so
     * fields like homeFragment point at the pages shown. Pages that the fragment manager restored
     * (after a rotation) take their place in instantiateItem.
     */
    class FragmentAdapter extends FragmentStatePagerAdapter {
        /**
         * Each page is created once with the adapter. instantiateItem swaps in the fragment
         * manager's restored copy when one exists.
         */
        private HomeFragment homeFragment = new HomeFragment();
        private NewsFragment newsFragment = new NewsFragment();
        private MerchantsFragment merchantsFragment = new MerchantsFragment();
        private BrandsFragment brandFragment = new BrandsFragment();
        private MineFragment mineFragment = new MineFragment();

        public FragmentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public int getCount() {
            // Fixed at 5 to match the five tab items.
            return 5;
        }

        @Override
        public synchronized Fragment getItem(int position) {
            BaseFragment fragment;
            switch (position) {
                case 0: fragment = homeFragment; break;
                case 1: fragment = newsFragment; break;
                case 2: fragment = merchantsFragment; break;
                case 3: fragment = brandFragment; break;
                case 4: fragment = mineFragment; break;
                // Out-of-range positions fall back to the home page.
                default: fragment = homeFragment;
            }
            return fragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // super hands back the fragment manager's existing page for this position if there is
            // one, and otherwise calls getItem.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            switch (position) {
                case 0: homeFragment = (HomeFragment) fragment; break;
                case 1: newsFragment = (NewsFragment) fragment; break;
                case 2: merchantsFragment = (MerchantsFragment) fragment; break;
                case 3: brandFragment = (BrandsFragment) fragment; break;
                case 4: mineFragment = (MineFragment) fragment; break;
            }
            return fragment;
        }
    }
}
