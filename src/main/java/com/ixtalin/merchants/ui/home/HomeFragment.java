/*
 * Builds the merchant app's home screen: a pull-to-refresh page with a banner carousel, two advert
 * images, a scrolling notice line, grids of newest shops, delivery merchants and brands, a
 * two-page news pager and a list of cases. onCreateView binds the views and ends with initList,
 * which first renders whatever each section last saved in the shared preferences and then starts
 * one server request per section through getDataList. Each request callback refills its list in
 * place, saves the raw JSON under its own preference key, and posts a code to the handler, which
 * updates the views on the main thread. A Timer posts code 2 every three seconds to advance the
 * notices; onPause cancels it, and initRollNotice replaces it on the next load.
 */
package com.ixtalin.merchants.ui.home;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.LocalBroadcastManager;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;
import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.svprogresshud.SVProgressHUD;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseFragment;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.constant.InfoType;
import com.ixtalin.merchants.entity.BrandEntity;
import com.ixtalin.merchants.entity.InfoEntity;
import com.ixtalin.merchants.entity.ShopEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.CommonWebActivity;
import com.ixtalin.merchants.ui.adapter.BrandAdapter;
import com.ixtalin.merchants.ui.adapter.CaseAdapter;
import com.ixtalin.merchants.ui.adapter.NewestShopAdapter;
import com.ixtalin.merchants.ui.brands.BrandDetailActivity;
import com.ixtalin.merchants.ui.holder.NetworkImageHolderView;
import com.ixtalin.merchants.ui.merchants.ShopDetailActivity;
import com.ixtalin.merchants.ui.mine.LoginActivity;
import com.ixtalin.merchants.ui.news.NewsDetailActivity;
import com.ixtalin.merchants.util.MessageUtil;
import com.ixtalin.merchants.util.StringUtil;
import com.ixtalin.merchants.util.ViewUtil;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshScrollView;
import com.squareup.picasso.Picasso;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

/**
 * 主页Fragment
 */

public class HomeFragment extends BaseFragment implements View.OnClickListener, AdapterView.OnItemClickListener {

    /**
     * Pull-to-refresh wrapper around the whole page. A pull calls initList again, and the handler
     * stops the spinner on each section's reply.
     */
    private PullToRefreshScrollView scrollView;

    //导航栏
    private LinearLayout homeMenus;
    //快讯
    private ViewFlipper vfNotice;
    //广告位1
    private ImageView ivAdvert1;
    //广告位2
    private ImageView ivAdvert2;
    //Banner
    private ConvenientBanner convenientBanner;
    //最新门店
    private TextView empty1, empty2;
    private GridView newStoreGridView;
    private NewestShopAdapter newestShopAdapter;

    //外送门店&外送商家
    private NewestShopAdapter wpmerchantAdapter;

    //众商品牌
    private BrandAdapter brandAdapter;

    //装修案例
    private CaseAdapter caseAdapter;
    /**
     * Drives the notice flipper. A cancelled Timer cannot schedule again, so initRollNotice
     * cancels this one and assigns a fresh one on every load. onPause only cancels it.
     */
    Timer timer;
    /**
     * Latest periodic task posting code 2. It is replaced on each notice reply that carries a
     * non-blank list.
     */
    TimerTask task;
    //快讯
    private List<InfoEntity> noticeList;
    //广告位
    private List<InfoEntity> advertList;
    //Banner
    private List<InfoEntity> bannerList;
    //最新门店
    private List<ShopEntity> newestShopList;
    //外送门店&外送商家
    private List<ShopEntity> merchantsStoreList;
    //众商品牌
    private List<BrandEntity> brandsList;

    //装修案例
    private List<InfoEntity> caseList;


    //行业资讯
    private LinearLayout newsMore;
    /**
     * Two pages, company news at 0 and merchant news at 1, kept in step with btnCompany and
     * btnMerchants by the page listener from initNewsList and by onClick.
     */
    private ViewPager newsViewPager;
    private RadioButton btnCompany, btnMerchants;

    /**
     * Exposes its two page fragments as fields, so the refresh listener can ask both to reload.
     */
    private HomeNewsAdapter homeNewsAdapter;

    //最新门店
    private LinearLayout newestMore;

    //外送门店&外送商家
    private LinearLayout merchantMore;
    private GridView merchantsGridView;

    //众商品牌
    private LinearLayout brandMore;
    private GridView brandsGridView;

    //装修案例
    private LinearLayout caseMore;
    private ListView caseListView;

    /**
     * Index into noticeList of the notice placed in the flipper last. setView wraps it, so a
     * refresh that shortens the list cannot push it out of range.
     */
    private int mCurrPos = 0;
    /**
     * Main-thread dispatcher for every home section. The callbacks and the notice timer only post
     * a code, and the views are changed here. Codes: 1 banner, 2 next notice, 3 newest shops, 4
     * delivery stores and merchants, 5 brands, 6 cases, 7 advert images, -1 error text, HANDLE_500
     * server error. Every branch ends by stopping the pull-to-refresh spinner, so the first
     * section to answer stops it.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            // 页面已离开(Fragment已分离)时不再处理
            if (getContext() == null) return;
            // The holder creator reads bannerList whenever it builds a holder, so it sees the list
            // the callback just refilled. The same setup code runs in initList for cached banners.
            if (msg.what == 1) {    //Banner广告
                convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                    @Override
                    public NetworkImageHolderView createHolder() {
                        return new NetworkImageHolderView(getContext(), bannerList);
                    }
                }, bannerList)
                        .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                        .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
                // Auto-advances the carousel every 3000 ms. Calling it again on each refresh
                // restarts the turning with the new pages.
                convenientBanner.startTurning(3000);
            } else if (msg.what == 2) { //快讯

                // Posted by the notice timer every 3000 ms and once directly by each notice reply.
                // moveNext returns at once while noticeList is empty.
                moveNext();
            } else if (msg.what == 3) {   //最新门店
                // Sizes the non-scrolling grid to its content inside the scroll view, passing 2 to
                // match the 2 given to this grid's adapter. It runs before notifyDataSetChanged,
                // the same order initList uses.
                ViewUtil.setGridViewHeightBasedOnChildren(newStoreGridView, 2, 8);
                newestShopAdapter.notifyDataSetChanged();
                // The empty label appears only after a successful reply with no shops. An error
                // reply leaves it as it was.
                if (newestShopList.size() == 0) empty1.setVisibility(View.VISIBLE);
                else empty1.setVisibility(View.GONE);
            }

            //外送门店&外送商家
            else if (msg.what == 4) {
                // Same sizing as code 3, with 3 passed to match the 3 given to wpmerchantAdapter.
                // empty2 follows the same visibility rule as empty1.
                ViewUtil.setGridViewHeightBasedOnChildren(merchantsGridView, 3, 8);
                wpmerchantAdapter.notifyDataSetChanged();
                if (merchantsStoreList.size() == 0) empty2.setVisibility(View.VISIBLE);
                else empty2.setVisibility(View.GONE);
            }
            //众商品牌
            else if (msg.what == 5) {
                // Brands have no empty label, so an empty reply just leaves an empty grid.
                ViewUtil.setGridViewHeightBasedOnChildren(brandsGridView, 3, 8);
                brandAdapter.notifyDataSetChanged();
            }

            //装修案例
            else if (msg.what == 6) {
                // The list view sits inside the scroll view, so its height is fixed to its
                // children before the data change is announced.
                ViewUtil.setListViewHeightBasedOnChildren(caseListView);
                caseAdapter.notifyDataSetChanged();
            }else if(msg.what==7){//广告图
                // Each advert is requested at full screen width and a quarter of that in height.
                // For example, width 1080 gives height (int)(1080 * 0.25) = 270, so the URL ends
                // in "/1080/270".
                int width = ViewUtil.getScreenWidth(getContext());
                int height = (int) (width * 0.25);
                // A reply with fewer than two adverts leaves the missing ones as they are.
                if (advertList.size() > 0) Picasso.with(getContext()).load(API.FILE_DOWNLOAD + Constant.Token+"/"+advertList.get(0).getApppic() + "/" + width + "/" + height).placeholder(R.drawable.loading).into(ivAdvert1);
                if (advertList.size() > 1) Picasso.with(getContext()).load(API.FILE_DOWNLOAD + Constant.Token+"/"+advertList.get(1).getApppic() + "/" + width + "/" + height).placeholder(R.drawable.loading).into(ivAdvert2);
            }

            else if (msg.what == -1) {
                // The text comes from the "handlerError" string that the callbacks put into the
                // message's bundle through MessageUtil.
                new SVProgressHUD(getContext()).showErrorWithStatus(msg.getData().getString("handlerError"), SVProgressHUD.SVProgressHUDMaskType.BlackCancel);
            } else if (msg.what == Constant.HANDLE_500) {
                // A server error also dismisses the shared progress HUD and stops the refresh
                // spinner. It returns here so the shared onRefreshComplete below is not reached a
                // second time for this message.
                showErrorAlert();
                svProgressHUD.dismiss();
                scrollView.onRefreshComplete();
                return;
            }
            // Reached by codes 1 to 7 and -1, including each notice-timer tick, so the spinner
            // stops as soon as the first section replies.
            scrollView.onRefreshComplete();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        //广告位
        advertList = new ArrayList<>();
        //Banner
        bannerList = new ArrayList<>();
        //快讯
        noticeList = new ArrayList<>();
        //最新门店
        newestShopList = new ArrayList<>();
        //外送门店&外送商家
        merchantsStoreList = new ArrayList<>();
        //众商品牌
        brandsList = new ArrayList<>();
        //装修案例
        caseList = new ArrayList<>();

        // A pull reloads the cache-then-network path for every section, then asks both news pages
        // to refetch on their own.
        scrollView = (PullToRefreshScrollView) view.findViewById(R.id.scrollView);
        scrollView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ScrollView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
                // initList clears every list and re-renders from the cache before the new requests
                // go out, so the page shows the last saved data while it waits.
                initList();
                homeNewsAdapter.companyNewsFragment.getDataList();
                homeNewsAdapter.merchantNewsFragment.getDataList();
            }
        });
        // Every child of the menu row gets the same listener, which dispatches on the tapped
        // child's id. A child whose id matches none of the branches does nothing when tapped.
        homeMenus = (LinearLayout) view.findViewById(R.id.home_menu);
        for (int i = 0; i < homeMenus.getChildCount(); i++) {
            homeMenus.getChildAt(i).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (v.getId() == R.id.menu_merchants) {
                        // Tabs are switched by a local broadcast that carries only a "position"
                        // string. The three tab entries differ only in "2", "3" or "1".
                        Intent intent = new Intent("android.intent.action.MAIN_BROADCAST");
                        intent.putExtra("position", "2");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    } else if (v.getId() == R.id.menu_brands) {
                        Intent intent = new Intent("android.intent.action.MAIN_BROADCAST");
                        intent.putExtra("position", "3");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    } else if (v.getId() == R.id.menu_news) {
                        Intent intent = new Intent("android.intent.action.MAIN_BROADCAST");
                        intent.putExtra("position", "1");
                        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
                    } else if (v.getId() == R.id.menu_mermgr) {   //商户管理
                        // A guest sees the prompt first. About 1000 ms later a one-shot Timer
                        // opens the login screen.
                        if (Constant.UserEntity == null) {
                            svProgressHUD.showInfoWithStatus("您还未登录,请先登录", SVProgressHUD.SVProgressHUDMaskType.Black);
                            final Timer loginTimer = new Timer();
                            loginTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    intent2Activity(LoginActivity.class);
                                    // Cancelling the Timer from inside its own task ends its
                                    // background thread once the task returns.
                                    loginTimer.cancel();
                                }
                            }, 1000);
                            return;
                        }
                        // Only a member whose type equals the string "9" gets past this check.
                        // Everyone else gets the permission message and stays on the home page.
                        if (!"9".equals(Constant.UserEntity.getMembertype())) { //不是商管人员
                            svProgressHUD.showInfoWithStatus("您不是商管人员,无此权限!", SVProgressHUD.SVProgressHUDMaskType.Black);
                            return;
                        }
                        // The management page opens in the shared web activity with its nav
                        // hidden. The URL is API.MER_MGR followed by the member id, "/" and the
                        // session token.
                        intent2Activity(CommonWebActivity.class, new HashMap<String, Object>() {
                            {
                                put("showNav", false);
                                put("title", "商户管理");
                                put("url", (API.MER_MGR + Constant.UserEntity.getMemberid() + "/" + Constant.Token));
                            }
                        });
                    } else if (v.getId() == R.id.menu_mershop) {  //我的商铺
                        if (Constant.UserEntity == null) {
                            svProgressHUD.showInfoWithStatus("您还未登录,请先登录", SVProgressHUD.SVProgressHUDMaskType.Black);
                            final Timer loginTimer = new Timer();
                            loginTimer.schedule(new TimerTask() {
                                @Override
                                public void run() {
                                    intent2Activity(LoginActivity.class);
                                    loginTimer.cancel();
                                }
                            }, 1000);
                        } else if (Constant.UserEntity.getSbList() == null || Constant.UserEntity.getSbList().size() == 0) {
                            svProgressHUD.showInfoWithStatus("您还未绑定任何商户,请先进行绑定!", SVProgressHUD.SVProgressHUDMaskType.Black);
                        } else if (Constant.UserEntity.getSbList().size() > 1) {  //有多个商户,进行选择
                            // Builds the sheet's labels from the bound merchants' names, in list
                            // order, so a tapped row's position is also an index into getSbList().
                            int sbsize = Constant.UserEntity.getSbList().size();
                            String[] arr = new String[sbsize];
                            for (int i = 0; i < sbsize; i++) {
                                arr[i] = Constant.UserEntity.getSbList().get(i).getSbname();
                            }
                            // The action sheet appears only when more than one merchant is bound.
                            // Dismissing it with cancel opens nothing.
                            new AlertView("请选择商户", null, null, null, arr, getContext(), AlertView.Style.ActionSheet, new OnItemClickListener() {
                                @Override
                                public void onItemClick(Object o, int position) {
                                    intent2Activity(CommonWebActivity.class, new HashMap<String, Object>() {
                                        {
                                            put("showNav", false);
                                            put("title", "我的商铺");
                                            // The shop URL is API.MYMER followed by the chosen
                                            // merchant's sbcode, "/" and the token. For example,
                                            // tapping the second name uses getSbList().get(1).
                                            put("url", (API.MYMER + Constant.UserEntity.getSbList().get(position).getSbcode() + "/" + Constant.Token));
                                        }
                                    });
                                }
                            }).setCancelable(true).show();
                        } else {
                            // With exactly one bound merchant, its page opens directly without
                            // asking.
                            intent2Activity(CommonWebActivity.class, new HashMap<String, Object>() {
                                {
                                    put("showNav", false);
                                    put("title", "我的商铺");
                                    put("url", (API.MYMER + Constant.UserEntity.getSbList().get(0).getSbcode() + "/" + Constant.Token));
                                }
                            });
                        }
                    } else if (v.getId() == R.id.menu_case) {
                        // Cases open their own activity here, unlike the tab entries above, which
                        // go through the broadcast.
                        intent2Activity(CaseActivity.class);
                    }
                }
            });
        }
        //广告位1
        ivAdvert1 = (ImageView) view.findViewById(R.id.iv_ad1);
        // A tap does nothing until the adverts have loaded, from the cache or the server. It opens
        // the detail page only for an entry whose istop is "1".
        ivAdvert1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //istop为"1"时打开详情
                if(advertList.size() < 1 || !"1".equals(advertList.get(0).getIstop())) return;

                intent2Activity(NewsDetailActivity.class, new HashMap<String, Object>() {
                    {
                        put("newsId", advertList.get(0).getId());
                    }
                });
            }
        });
        //广告位2
        ivAdvert2 = (ImageView) view.findViewById(R.id.iv_ad2);
        ivAdvert2.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //istop为"1"时打开详情
                if(advertList.size() < 2 || !"1".equals(advertList.get(1).getIstop())) return;

                intent2Activity(NewsDetailActivity.class, new HashMap<String, Object>() {
                    {
                        put("newsId", advertList.get(1).getId());
                    }
                });
            }
        });
        //Banner
        convenientBanner = (ConvenientBanner) view.findViewById(R.id.convenient_banner);
        // The position is an index into bannerList, the same list handed to setPages. An entry
        // whose istop is not "1" ignores the tap.
        convenientBanner.setOnItemClickListener(new com.bigkoo.convenientbanner.listener.OnItemClickListener() {
            @Override
            public void onItemClick(int position) {
                //istop为"1"时打开详情
                if(!"1".equals(bannerList.get(position).getIstop())) return;

                intent2Activity(NewsDetailActivity.class, new HashMap<String, Object>() {
                    {
                        put("newsId", bannerList.get(position).getId());
                    }
                });
            }
        });
        //快讯滚动定时器
        timer = new Timer();
        vfNotice = (ViewFlipper) view.findViewById(R.id.vf_home_notice);
        //最新门店
        empty1 = (TextView) view.findViewById(R.id.empty1);
        // empty1 belongs to the newest-shop grid and empty2 to the delivery-merchant grid. The
        // handler shows each one only for a successful empty reply.
        empty2 = (TextView) view.findViewById(R.id.empty2);
        newestMore = (LinearLayout) view.findViewById(R.id.newest_more);
        newStoreGridView = (GridView) view.findViewById(R.id.shop_grid_view);
        newestMore.setOnClickListener(this);
        // The trailing 2 is passed here, and the handler passes 2 when it sizes this grid. The
        // list object is the same one that the callbacks clear and refill.
        newestShopAdapter = new NewestShopAdapter(getContext(), newestShopList,2);
        newStoreGridView.setAdapter(newestShopAdapter);
        newStoreGridView.setOnItemClickListener(this);

        //外送门店&外送商家
        merchantMore = (LinearLayout) view.findViewById(R.id.merchant_more);
        merchantsGridView = (GridView) view.findViewById(R.id.merchants_grid_view);
        merchantMore.setOnClickListener(this);
        // The same adapter class serves the delivery grid, with 3 instead of 2. It also receives
        // merchantsStoreList, which is filled in place and never reassigned.
        wpmerchantAdapter = new NewestShopAdapter(getContext(), merchantsStoreList,3);
        merchantsGridView.setAdapter(wpmerchantAdapter);
        merchantsGridView.setOnItemClickListener(this);

        //众商品牌
        brandMore = (LinearLayout) view.findViewById(R.id.brands_more);
        brandsGridView = (GridView) view.findViewById(R.id.brands_grid_view);
        brandMore.setOnClickListener(this);
        brandAdapter = new BrandAdapter(getContext(), brandsList);
        brandsGridView.setAdapter(brandAdapter);
        brandsGridView.setOnItemClickListener(this);

        //行业资讯
        newsMore = (LinearLayout) view.findViewById(R.id.news_more);
        newsViewPager = (ViewPager) view.findViewById(R.id.news_view_pager);
        btnCompany = (RadioButton) view.findViewById(R.id.radio_btn_company);
        btnMerchants = (RadioButton) view.findViewById(R.id.radio_btn_merchants);
        newsMore.setOnClickListener(this);
        btnCompany.setOnClickListener(this);
        btnMerchants.setOnClickListener(this);
        // The child fragment manager ties the two news pages to this fragment's lifecycle.
        homeNewsAdapter = new HomeNewsAdapter(getChildFragmentManager());
        newsViewPager.setAdapter(homeNewsAdapter);
        newsViewPager.setCurrentItem(0);

        //装修案例
        caseMore = (LinearLayout) view.findViewById(R.id.case_more);
        caseListView = (ListView) view.findViewById(R.id.case_list_view);
        caseMore.setOnClickListener(this);
        caseAdapter = new CaseAdapter(getContext(), caseList);
        caseListView.setAdapter(caseAdapter);
        caseListView.setOnItemClickListener(this);


        // Must stay last. initList renders cached data into the views and adapters bound above,
        // and through getDataList it calls initRollNotice, which cancels the timer created earlier
        // in this method.
        initList();
        return view;
    }

    /**
     * 列表初始化
     */
    public void initList() {
        // All seven lists are emptied first, so a section with no cache entry starts empty rather
        // than holding data from the previous load.
        advertList.clear();
        bannerList.clear();
        noticeList.clear();
        newestShopList.clear();
        merchantsStoreList.clear();
        brandsList.clear();
        caseList.clear();
        // Each section's cache is the raw JSON array saved by its last successful reply. A blank
        // or missing key skips that section until the server answers.
        if (!StringUtil.isBlank(sp.getString("advertJson", ""))) {
            advertList.addAll(JSON.parseArray(sp.getString("advertJson", ""), InfoEntity.class));
            int width = ViewUtil.getScreenWidth(getContext());
            int height = (int) (width * 0.25);
            // Cached adverts load by the apppic field, as the server path in code 7 does, and a
            // cache of fewer than two leaves the missing ones as they are.
            // Images are requested at full screen width and a quarter of it in height.
            if (advertList.size() > 0) Picasso.with(getContext()).load(API.FILE_DOWNLOAD + Constant.Token+"/"+advertList.get(0).getApppic() + "/" + width + "/" + height).placeholder(R.drawable.loading).into(ivAdvert1);
            if (advertList.size() > 1) Picasso.with(getContext()).load(API.FILE_DOWNLOAD + Constant.Token+"/"+advertList.get(1).getApppic() + "/" + width + "/" + height).into(ivAdvert2);
        }
        // Cached banners get the same page, indicator and 3000 ms turning setup as handler code 1.
        if (!StringUtil.isBlank(sp.getString("bannerJson", ""))) {
            bannerList.addAll(JSON.parseArray(sp.getString("bannerJson", ""), InfoEntity.class));
            convenientBanner.setPages(new CBViewHolderCreator<NetworkImageHolderView>() {
                @Override
                public NetworkImageHolderView createHolder() {
                    return new NetworkImageHolderView(getContext(), bannerList);
                }
            }, bannerList)
                    .setPageIndicator(new int[]{R.drawable.ic_page_indicator, R.drawable.ic_page_indicator_focused})
                    .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.CENTER_HORIZONTAL);
            convenientBanner.startTurning(3000);
        }
        // Cached shops are rendered with the same steps as handler code 3, including the
        // empty-label check, since a saved array may be empty.
        if (!StringUtil.isBlank(sp.getString("newestShopJson", ""))) {
            newestShopList.addAll(JSON.parseArray(sp.getString("newestShopJson", ""), ShopEntity.class));
            ViewUtil.setGridViewHeightBasedOnChildren(newStoreGridView, 2, 8);
            newestShopAdapter.notifyDataSetChanged();
            if (newestShopList.size() == 0) empty1.setVisibility(View.VISIBLE);
            else empty1.setVisibility(View.GONE);
        }
        if (!StringUtil.isBlank(sp.getString("wpMerchantJson", ""))) {
            merchantsStoreList.addAll(JSON.parseArray(sp.getString("wpMerchantJson", ""), ShopEntity.class));
            ViewUtil.setGridViewHeightBasedOnChildren(merchantsGridView, 3, 8);
            wpmerchantAdapter.notifyDataSetChanged();
            if (merchantsStoreList.size() == 0) empty2.setVisibility(View.VISIBLE);
            else empty2.setVisibility(View.GONE);
        }
        // Brands and cases from the cache follow the steps of handler codes 5 and 6.
        if (!StringUtil.isBlank(sp.getString("brandJson", ""))) {
            brandsList.addAll(JSON.parseArray(sp.getString("brandJson", ""), BrandEntity.class));
            ViewUtil.setGridViewHeightBasedOnChildren(brandsGridView, 3, 8);
            brandAdapter.notifyDataSetChanged();
        }
        if (!StringUtil.isBlank(sp.getString("caseJson", ""))) {
            caseList.addAll(JSON.parseArray(sp.getString("caseJson", ""), InfoEntity.class));
            ViewUtil.setListViewHeightBasedOnChildren(caseListView);
            caseAdapter.notifyDataSetChanged();
        }
        // Network requests start only after the cached data is on screen, and each reply later
        // overwrites its section.
        getDataList();

    }

    /**
     * 获取列表数据
     */
    public void getDataList() {
        //快讯
        initRollNotice();
        //广告位
        initAdList();
        //Banner
        initBannerList();
        //最新门店
        initNewestShopList();
        //外送门店&外送商家
        initMerchantsStoreList();
        //众商品牌
        initBrandsList();
        //装修案例
        initCaseList();
        //行业资讯
        initNewsList();
    }

    /**
     * 广告位
     */
    private void initAdList() {
        // Asks the shared info endpoint for the first page of two adverts, one for each image
        // slot.
        HttpService.post(getContext(), API.YZS0001, new HashMap<String, Object>() {
            {
                put("pagenum", "1");
                put("pagesize", "2");
                put("infotype", InfoType.ADVERT.type);
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                // A null errorMsg marks success. The list is cleared only then, so a failed
                // request keeps the adverts already shown.
                if (errorMsg == null) {
                    advertList.clear();
                    // A blank "infolist" leaves the list empty and does not overwrite the saved
                    // JSON. The next initList then still shows the previously cached adverts.
                    if (!StringUtil.isBlank(jsonObject.getString("infolist"))) {
                        advertList.addAll(com.ixtalin.merchants.util.JSONUtil.parseArray(jsonObject.getJSONArray("infolist"), InfoEntity.class));
                        // commit writes the preference synchronously, so the next initList can
                        // read the new JSON.
                        sp.edit().putString("advertJson", jsonObject.getString("infolist")).commit();
                    }
                    // Code 7 is posted even for an empty list. The handler's size checks then load
                    // no image.
                    handler.sendEmptyMessage(7);
                } else {
                    // Only the exact text "服务器出错500" becomes the server-error alert. Any other
                    // error text is shown in an error HUD under the "handlerError" key.
                    if (errorMsg.equals("服务器出错500")) handler.sendEmptyMessage(Constant.HANDLE_500);
                    else handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }

            }
        });
    }

    /**
     * Banner
     */
    private void initBannerList() {
        // Same endpoint and reply handling as the adverts, but with the banner info type, up to
        // five entries, and handler code 1.
        HttpService.post(getContext(), API.YZS0001, new HashMap<String, Object>() {
            {
                put("pagenum", "1");
                put("pagesize", "5");
                put("infotype", InfoType.BANNER.type);
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    bannerList.clear();
                    if (!StringUtil.isBlank(jsonObject.getString("infolist"))) {
                        bannerList.addAll(com.ixtalin.merchants.util.JSONUtil.parseArray(jsonObject.getJSONArray("infolist"), InfoEntity.class));
                        sp.edit().putString("bannerJson", jsonObject.getString("infolist")).commit();
                    }
                    handler.sendEmptyMessage(1);
                } else {
                    if (errorMsg.equals("服务器出错500")) handler.sendEmptyMessage(Constant.HANDLE_500);
                    else handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }
            }
        });
    }

    /**
     * 快讯
     */
    private void initRollNotice() {
        // The old timer is stopped before the request, so it posts no more ticks while the reply
        // is pending. The new Timer receives the schedule below.
        timer.cancel();
        timer = new Timer();
        HttpService.post(getContext(), API.YZS0001, new HashMap<String, Object>() {
            {
                put("pagenum", "1");
                put("pagesize", "10");
                put("infotype", InfoType.NOTICE.type);
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    noticeList.clear();
                    if (!StringUtil.isBlank(jsonObject.getString("infolist"))) {
                        noticeList.addAll(com.ixtalin.merchants.util.JSONUtil.parseArray(jsonObject.getJSONArray("infolist"), InfoEntity.class));
                        //添加一个定时器
                        task = new TimerTask() {
                            @Override
                            public void run() {
                                handler.sendEmptyMessage(2);
                            }
                        };
                        //每三秒发送一次handler消息
                        try {
                            // A first tick at once, then one every 3000 ms, each posting code 2 to
                            // advance the notice flipper.
                            timer.schedule(task, 0, 3000);
                        } catch (IllegalStateException e) {
                            // onPause cancelled the timer before this reply: the notices stand still, as
                            // after any pause.
                        }
                    }
                    // Posted whether or not notices came back. With an empty list moveNext ignores
                    // it.
                    handler.sendEmptyMessage(2);
                } else {
                    if (errorMsg.equals("服务器出错500")) handler.sendEmptyMessage(Constant.HANDLE_500);
                    else handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }

            }
        });

    }

    /**
     * 最新门店
     */
    private void initNewestShopList() {
        // Requests the first four newest shops for the province code saved in preferences, with
        // every other filter empty or at the values shown. The reply's "splist" array is cached
        // under "newestShopJson".
        HttpService.post(getContext(), API.YZS301, new HashMap<String, Object>() {
            {
                put("muid", "-1");
                put("spyt", "");
                put("sptype", "0");
                put("sparea", "");
                put("spprice", "");
                put("floor", "");
                put("province", sp.getString("provincecode",""));
                put("city", "");
                put("area", "");
                put("pagenum", "1");
                put("pagesize", "4");
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    newestShopList.clear();
                    if (!StringUtil.isBlank(jsonObject.getString("splist"))) {
                        newestShopList.addAll(com.ixtalin.merchants.util.JSONUtil.parseArray(jsonObject.getJSONArray("splist"), ShopEntity.class));
                        sp.edit().putString("newestShopJson", jsonObject.getString("splist")).commit();
                    }
                    handler.sendEmptyMessage(3);
                } else {
                    if (errorMsg.equals("服务器出错500")) handler.sendEmptyMessage(Constant.HANDLE_500);
                    else handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }

            }
        });
    }

    /**
     * 外送门店&外送商家
     */
    private void initMerchantsStoreList() {
        // Same request body as the newest shops, but sent to YZS302 with a page size of six. It is
        // cached under "wpMerchantJson" and rendered by code 4.
        HttpService.post(getContext(), API.YZS302, new HashMap<String, Object>() {
            {
                put("muid", "-1");
                put("spyt", "");
                put("sptype", "0");
                put("sparea", "");
                put("spprice", "");
                put("floor", "");
                put("province", sp.getString("provincecode",""));
                put("city", "");
                put("area", "");
                put("pagenum", "1");
                put("pagesize", "6");
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    merchantsStoreList.clear();
                    if (!StringUtil.isBlank(jsonObject.getString("splist"))) {
                        merchantsStoreList.addAll(com.ixtalin.merchants.util.JSONUtil.parseArray(jsonObject.getJSONArray("splist"), ShopEntity.class));
                        sp.edit().putString("wpMerchantJson", jsonObject.getString("splist")).commit();
                    }
                    handler.sendEmptyMessage(4);
                } else {
                    if (errorMsg.equals("服务器出错500")) handler.sendEmptyMessage(Constant.HANDLE_500);
                    else handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }

            }
        });
    }

    /**
     * 众商品牌
     */
    private void initBrandsList() {
        // Asks for six brands with an empty name filter. The "pplist" array is cached under
        // "brandJson" and rendered by code 5.
        HttpService.post(getContext(), API.YZS401, new HashMap<String, Object>() {
            {
                put("ppname", "");
                put("pagenum", "1");
                put("pagesize", "6");
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    brandsList.clear();
                    if (!StringUtil.isBlank(jsonObject.getString("pplist"))) {
                        brandsList.addAll(com.ixtalin.merchants.util.JSONUtil.parseArray(jsonObject.getJSONArray("pplist"), BrandEntity.class));
                        sp.edit().putString("brandJson", jsonObject.getString("pplist")).commit();
                    }
                    handler.sendEmptyMessage(5);
                } else {
                    if (errorMsg.equals("服务器出错500")) handler.sendEmptyMessage(Constant.HANDLE_500);
                    else handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }

            }
        });
    }

    //行业资讯
    private void initNewsList() {
        // Each call replaces the listener of the call before.
        newsViewPager.clearOnPageChangeListeners();
        // Only the page listener is set here, and no request is made. The two news fragments load
        // their own data.
        newsViewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                // Keeps the radio buttons in step with swipes. Page 0 checks the company button,
                // and any other page checks the merchants button.
                if (position == 0) btnCompany.setChecked(true);
                else btnMerchants.setChecked(true);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    //装修案例
    private void initCaseList() {
        // Requests four cases from the shared info endpoint. The "infolist" array is cached under
        // "caseJson" and rendered by code 6.
        HttpService.post(getContext(), API.YZS0001, new HashMap<String, Object>() {
            {
                put("pagenum", "1");
                put("pagesize", "4");
                put("infotype", InfoType.CASE.type);
            }
        }, new OnCallback() {
            @Override
            public void onResult(JSONObject jsonObject, String errorMsg, Boolean isTimeout) {
                if (errorMsg == null) {
                    caseList.clear();
                    if (!StringUtil.isBlank(jsonObject.getString("infolist"))) {
                        caseList.addAll(com.ixtalin.merchants.util.JSONUtil.parseArray(jsonObject.getJSONArray("infolist"), InfoEntity.class));
                        sp.edit().putString("caseJson", jsonObject.getString("infolist")).commit();
                    }
                    handler.sendEmptyMessage(6);
                } else {
                    if (errorMsg.equals("服务器出错500")) handler.sendEmptyMessage(Constant.HANDLE_500);
                    else handler.sendMessage(new MessageUtil(-1).addString("handlerError", errorMsg));
                }

            }
        });
    }

    @Override
    public void onClick(View v) {
        // The news radio buttons only switch the pager page. They return before the broadcast
        // below, which is why the broadcast is built after this check.
        if (v.getId()==btnCompany.getId()||v.getId()==btnMerchants.getId()){
            if (v.getId()==btnCompany.getId()){
                newsViewPager.setCurrentItem(0);
            }else if (v.getId()==btnMerchants.getId()){
                newsViewPager.setCurrentItem(1);
            }
            return;
        }
        // Views are matched by id, so each clickable view bound to this listener needs an id of
        // its own.
        Intent intent=new Intent("android.intent.action.MAIN_BROADCAST");
        if (v.getId()==newestMore.getId()) intent.putExtra("position","2");
        else if (v.getId()==merchantMore.getId()) intent.putExtra("position","2");
        else if (v.getId()==brandMore.getId()) intent.putExtra("position","3");
        else if (v.getId()==newsMore.getId()){
            // The news "more" link depends on the checked tab. Company news opens its own
            // activity, and merchant news switches to tab "1".
            if(btnCompany.isChecked()){
                intent2Activity(CompanyNewsActivity.class);
                return;
            }else{
                intent.putExtra("position","1");
            }
        } else if(v.getId()==caseMore.getId()) {
            intent2Activity(CaseActivity.class);
            return;
        }
        // Reached for the newest, merchant, brand and merchant-news cases, each with its position
        // extra set above.
        LocalBroadcastManager.getInstance(getActivity()).sendBroadcast(intent);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, final int position, long id) {
        // Each position indexes the same list that feeds the tapped view's adapter. For example,
        // the third cell of the newest grid sends newestShopList.get(2).getSpcode() as "spcode".
        if (parent.getId()==newStoreGridView.getId()){
            intent2Activity(ShopDetailActivity.class, new HashMap<String, Object>() {
                {
                    put("spcode",newestShopList.get(position).getSpcode());
                }
            });
        }
        else if (parent.getId()==merchantsGridView.getId()) {
            intent2Activity(ShopDetailActivity.class, new HashMap<String, Object>() {
                {
                    put("spcode",merchantsStoreList.get(position).getSpcode());
                }
            });
        }
        else if (parent.getId()==brandsGridView.getId()){
            intent2Activity(BrandDetailActivity.class, new HashMap<String, Object>() {
                {
                    put("ppcode",brandsList.get(position).getPpcode());
                }
            });
        }
        else if(parent.getId()==caseListView.getId()) {
            intent2Activity(CaseDetailActivity.class, new HashMap<String, Object>() {
                {
                    put("caseId",caseList.get(position).getId());
                }
            });
        }
    }

    /**
     * 暂停时取消定时器
     */
    @Override
    public void onPause() {
        super.onPause();
        // This stops the notice ticks. Nothing in onResume restarts them, so the notices stay
        // still until initRollNotice runs again on a refresh or a new view.
        timer.cancel();
    }

    /**
     * 快讯垂直滚动
     */
    private void moveNext() {
        // Without notices there is nothing to index, and setView would fail on noticeList.get.
        if (noticeList.isEmpty()) return;
        // Always asks for the entry after the current one, and setView wraps it.
        setView(mCurrPos, mCurrPos + 1);
        vfNotice.setInAnimation(getContext(), R.anim.in_bottomtop);
        vfNotice.setOutAnimation(getContext(), R.anim.out_bottomtop);
        // The new notice is appended as the flipper's last child before showNext, so the animation
        // moves up onto it.
        vfNotice.showNext();
    }

    /**
     * 快讯垂直滚动
     */
    private void setView(final int curr, int next) {
        View noticeView = LayoutInflater.from(getContext()).inflate(R.layout.item_notice,
                null);
        TextView notice_tv = (TextView) noticeView.findViewById(R.id.tv_notice);
        // Forward steps past the end wrap to 0, and backward steps below 0 wrap to the last entry.
        // With three notices and mCurrPos 2, next becomes 3, which is over 2, so it wraps to 0.
        // After a refresh that drops to three notices with mCurrPos at 7, next 8 also wraps to 0.
        if (curr < next) {
            if (next > noticeList.size() - 1) {
                next = 0;
            }
        } else if (curr > next) {
            if (next < 0) {
                next = noticeList.size() - 1;
            }
        }
        notice_tv.setText(noticeList.get(next).getTitle());
        // A final copy of the wrapped index, so a later tap opens the notice this view shows
        // rather than whatever mCurrPos holds by then.
        final int shown = next;
        notice_tv.setOnClickListener(new View.OnClickListener() {//这个就是滚动的内容点击监听,跳转
            @Override
            public void onClick(View arg0) {
                //istop为"1"时打开详情
                if(!"1".equals(noticeList.get(shown).getIstop())) return;
                intent2Activity(NewsDetailActivity.class, new HashMap<String, Object>() {
                    {
                        put("newsId", noticeList.get(shown).getId());
                    }
                });
            }
        });
        // The flipper is held to at most two children, the one on screen and the new one, by
        // dropping the oldest before appending.
        if (vfNotice.getChildCount() > 1)
            vfNotice.removeViewAt(0);
        vfNotice.addView(noticeView, vfNotice.getChildCount());
        // Stores the wrapped index, so the next moveNext continues from the notice just added.
        mCurrPos = next;
    }

    /**
     * 行业资讯ViewPager
     */
    public class HomeNewsAdapter extends FragmentPagerAdapter {

        /**
         * Both pages are created once with the adapter and kept in these public fields. The
         * pull-to-refresh listener calls getDataList on them directly.
         */
        public CompanyNewsFragment companyNewsFragment = new CompanyNewsFragment();

        public MerchantNewsFragment merchantNewsFragment = new MerchantNewsFragment();

        public HomeNewsAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Position 0 is company news and any other position is merchant news, matching the
            // order the page listener and onClick expect.
            if (position == 0) return companyNewsFragment;
            return merchantNewsFragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages, one for each radio button.
            return 2;
        }
    }

}
