/*
 * Tests the home tab: sections filling from the server and then from the cache, the rolling
 * notices and banner, pull-to-refresh, replies that arrive after the page is left, and where each
 * link and menu leads. The static helpers read a section whether it is a plain adapter view or a
 * wrapped list; item reads one position further on in a wrapped list. waitForSections is the usual
 * starting point, as it waits until every section holds the number of rows the page asks the
 * server for. Tests change the server's store under its lock before opening or refreshing the
 * page.
 */
package com.ixtalin.merchants.ui.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.ViewFlipper;

import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.entity.BrandEntity;
import com.ixtalin.merchants.entity.InfoEntity;
import com.ixtalin.merchants.entity.NewsEntity;
import com.ixtalin.merchants.entity.ShopEntity;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.ui.CommonWebActivity;
import com.ixtalin.merchants.ui.MainActivity;
import com.ixtalin.merchants.ui.brands.BrandDetailActivity;
import com.ixtalin.merchants.ui.merchants.ShopDetailActivity;
import com.ixtalin.merchants.ui.mine.LoginActivity;
import com.ixtalin.merchants.ui.news.NewsDetailActivity;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;
import java.util.HashSet;
import java.util.Set;

public class HomeFragmentTest extends HomeTestSupport {

    /**
     * An adapter view gives its count directly; any other view is counted by the inherited
     * rows(View).
     */
    private static int rows(View home, int id) {
        View v = home.findViewById(id);
        return v instanceof AdapterView ? ((AdapterView<?>) v).getCount() : rows(v);
    }

    /**
     * For a wrapped list, position + 1 is read, so position 0 here means the entry after the
     * list's own first position.
     */
    private static Object item(View home, int id, int position) {
        View v = home.findViewById(id);
        return v instanceof AdapterView ? ((AdapterView<?>) v).getItemAtPosition(position)
                : inner(v).getItemAtPosition(position + 1);
    }

    private static ViewPager banner(View home) {
        // The banner's first child is cast to a ViewPager, which ties these tests to that layout.
        return (ViewPager) ((ViewGroup) home.findViewById(R.id.convenient_banner)).getChildAt(0);
    }

    /** Waits for every listed section to hold the rows it asks the server for. */
    private static void waitForSections(View home) throws Exception {
        // The expected counts are 4 banner pages, 4 newest shops, 6 merchants, 6 brands, 4 cases,
        // 5 company news and 5 merchant news; the wait passes only when all of them match at the
        // same time.
        waitFor("the home sections", () -> banner(home).getAdapter().getCount() == 4
                && rows(home, R.id.shop_grid_view) == 4 && rows(home, R.id.merchants_grid_view) == 6
                && rows(home, R.id.brands_grid_view) == 6 && rows(home, R.id.case_list_view) == 4
                && rows(home, R.id.company_news_list_view) == 5 && rows(home, R.id.merchant_news_list_view) == 5);
    }

    private String infotype(Object info) {
        // Reads infotype from the server's infos row that has the same id as the entity.
        return row("infos", "id", ((InfoEntity) info).getId()).getString("infotype");
    }

    private static TextView notice(ViewFlipper notices) {
        return (TextView) notices.getCurrentView().findViewById(R.id.tv_notice);
    }

    private static void assertNothingStarted() {
        // The main looper runs first, so a start posted by the preceding click is recorded before
        // the check.
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    @Test
    public void sectionsFillFromTheServer() throws Exception {
        View home = page(openMain(0), 0).getView();
        waitForSections(home);
        assertEquals(View.GONE, home.findViewById(R.id.empty1).getVisibility());
        // Comparing each shop's release time with the next one's through compareTo shows that the
        // grid lists the newest first.
        for (int i = 0; i < 3; i++) {
            assertTrue(((ShopEntity) item(home, R.id.shop_grid_view, i)).getReleasetime()
                    .compareTo(((ShopEntity) item(home, R.id.shop_grid_view, i + 1)).getReleasetime()) >= 0);
        }
        assertEquals("公司召开2025年度招商工作会议", ((NewsEntity) item(home, R.id.company_news_list_view, 0)).getTitle());
        // The first merchant news row is infotype D and the first case is E; the notices below are
        // C.
        assertEquals("D", infotype(item(home, R.id.merchant_news_list_view, 0)));
        assertEquals("E", infotype(item(home, R.id.case_list_view, 0)));
        // the notices roll by themselves
        ViewFlipper notices = (ViewFlipper) home.findViewById(R.id.vf_home_notice);
        Set<String> shown = new HashSet<>();
        // add returns false for a repeated text, so the condition holds only when a new text
        // appears and it is the second distinct one. This can only happen if the flipper changes
        // the notice by itself.
        waitFor("two notices", () -> shown.add(notice(notices).getText().toString()) && shown.size() == 2);
        for (String title : shown) assertEquals("C", row("infos", "title", title).getString("infotype"));
        // so do the banner's pages
        assertEquals(0, banner(home).getCurrentItem());
        // 3100 ms of main-looper time moves the banner from page 0 to page 1.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(3100));
        assertEquals(1, banner(home).getCurrentItem());
        for (int id : new int[]{R.id.iv_ad1, R.id.iv_ad2}) {
            ImageView ad = (ImageView) home.findViewById(id);
            waitForPicture(ad);
            Bitmap picture = ((BitmapDrawable) ad.getDrawable()).getBitmap();
            // Each advert picture is four times as wide as it is high.
            assertEquals(picture.getWidth() / 4, picture.getHeight());
        }
    }

    @Test
    public void emptyShopGridsShowTheirLabel() throws Exception {
        synchronized (server.store()) {
            // Setting every shop to status 1 leaves both shop grids empty.
            for (JSONObject shop : server.store().table("shops")) shop.put("status", 1);
        }
        View home = page(openMain(0), 0).getView();
        waitFor("the empty labels", () -> home.findViewById(R.id.empty1).getVisibility() == View.VISIBLE
                && home.findViewById(R.id.empty2).getVisibility() == View.VISIBLE);
        assertEquals(0, rows(home, R.id.shop_grid_view) + rows(home, R.id.merchants_grid_view));
    }

    @Test
    public void nextStartShowsTheCachedSectionsFirst() throws Exception {
        // one advert only, from the server and then from the cache: the second place stays as it is
        synchronized (server.store()) {
            // Row 1006 is the advert that is taken away.
            server.store().table("infos").remove(row("infos", "id", "1006"));
        }
        waitForSections(page(openMain(0), 0).getView());
        // With connections dropped and no server, the second start can only show what the first
        // start cached.
        dropConnections();
        noServer();
        View home = page(openMain(0), 0).getView();
        // The counts of banner pages, shops, merchants, brands and cases, in that order, match the
        // counts from the server.
        assertEquals("4 4 6 6 4", banner(home).getAdapter().getCount() + " " + rows(home, R.id.shop_grid_view) + " "
                + rows(home, R.id.merchants_grid_view) + " " + rows(home, R.id.brands_grid_view) + " " + rows(home, R.id.case_list_view));
        home.findViewById(R.id.iv_ad2).performClick();
        assertNothingStarted();
    }

    @Test
    public void pullToRefreshReloadsEverySectionOnce() throws Exception {
        View home = page(openMain(0), 0).getView();
        waitForSections(home);
        settle();
        // The server rows behind the first company news and merchant news items are edited under
        // the store's lock, so the refresh can be recognised by their new titles.
        String newsId = ((NewsEntity) item(home, R.id.company_news_list_view, 0)).getId();
        JSONObject news = row("news", "id", newsId);
        JSONObject info = row("infos", "id", ((InfoEntity) item(home, R.id.merchant_news_list_view, 0)).getId());
        synchronized (server.store()) {
            news.put("title", "公司新闻已更新");
            info.put("title", "招商资讯已更新");
        }
        pull(home.findViewById(R.id.scrollView), true);
        waitFor("the new titles", () -> ((NewsEntity) item(home, R.id.company_news_list_view, 0)).getTitle().equals("公司新闻已更新")
                && ((InfoEntity) item(home, R.id.merchant_news_list_view, 0)).getTitle().equals("招商资讯已更新"));
        // After the titles change, settling and the full section wait confirm that every section
        // is back at its usual count.
        settle();
        waitForSections(home);
        // a refresh that the server fails ends too
        answerAll(500, "");
        pull(home.findViewById(R.id.scrollView), true);
        // The alert shows Constant.SERVIER500's text, and by then the refresh indicator must have
        // stopped.
        waitFor("the alert", () -> dialogText().contains(Constant.SERVIER500));
        assertFalse(refreshing(home.findViewById(R.id.scrollView)));
    }

    @Test
    public void repliesAfterThePageIsLeftDoNoHarm() throws Exception {
        // The test makes no assertions: it passes as long as late replies and late errors raise
        // nothing.
        View home = page(openMain(0), 0).getView();
        waitForSections(home);
        settle();
        // the notices come after a pause cancelled their timer
        pull(home.findViewById(R.id.scrollView), true);
        main.pause();
        settle();
        main.resume();
        // the errors come after the app was left
        answerAll(200, "{\"returncode\":\"1\",\"data\":{\"errMsg\":\"系统维护中\"}}");
        pull(home.findViewById(R.id.scrollView), true);
        // The activity is paused, stopped and destroyed right after the pull; settle then lets the
        // replies arrive on a page that is gone.
        main.pause().stop().destroy();
        settle();
    }

    private static String extra(Class<? extends android.app.Activity> cls, String key) throws Exception {
        // The next started activity must be of class cls; its extra under key is returned.
        return nextStarted(cls).getStringExtra(key);
    }

    private static Object clickRow(View home, int id, int position) {
        // Clicks the row and returns the item at that position, so the caller can compare it with
        // what was started.
        AdapterView<?> list = (AdapterView<?>) home.findViewById(id);
        list.performItemClick(null, position, 0);
        return list.getItemAtPosition(position);
    }

    @Test
    public void sectionLinksOpenTheirDetails() throws Exception {
        View home = page(openMain(0), 0).getView();
        waitForSections(home);
        // Shop rows open ShopDetailActivity by spcode, brand rows open BrandDetailActivity by
        // ppcode, and cases open CaseDetailActivity by caseId.
        assertEquals(((ShopEntity) clickRow(home, R.id.shop_grid_view, 1)).getSpcode(), extra(ShopDetailActivity.class, "spcode"));
        assertEquals(((ShopEntity) clickRow(home, R.id.merchants_grid_view, 5)).getSpcode(), extra(ShopDetailActivity.class, "spcode"));
        assertEquals(((BrandEntity) clickRow(home, R.id.brands_grid_view, 2)).getPpcode(), extra(BrandDetailActivity.class, "ppcode"));
        assertEquals(((InfoEntity) clickRow(home, R.id.case_list_view, 3)).getId(), extra(CaseDetailActivity.class, "caseId"));
        // banner pages 0 and 1 and the two adverts: istop "1" opens the item, "0" nothing
        ViewGroup pages = banner(home);
        Set<String> opened = new HashSet<>();
        // Only banner pages 0 and 1 are clicked, with the looper run after each and any newsId
        // recorded. The set ends as exactly {1001}: one page opens item 1001 and the other starts
        // nothing.
        for (int i = 0; i < 2; i++) {
            pages.getChildAt(i).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            Intent next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
            if (next != null) opened.add(next.getStringExtra("newsId"));
        }
        assertEquals(new HashSet<>(java.util.Arrays.asList("1001")), opened);
        // Advert 1 opens news 1005, while advert 2 starts nothing.
        home.findViewById(R.id.iv_ad1).performClick();
        assertEquals("1005", extra(NewsDetailActivity.class, "newsId"));
        home.findViewById(R.id.iv_ad2).performClick();
        assertNothingStarted();
        ViewFlipper notices = (ViewFlipper) home.findViewById(R.id.vf_home_notice);
        waitFor("a notice", () -> notices.getChildCount() > 0);
        TextView notice = notice(notices);
        JSONObject shown = row("infos", "title", notice.getText().toString());
        notice.performClick();
        // The notice on show at that moment decides the outcome: istop "1" opens its news by id,
        // and any other value starts nothing.
        if ("1".equals(shown.getString("istop"))) {
            assertEquals(shown.getString("id"), extra(NewsDetailActivity.class, "newsId"));
        } else {
            assertNothingStarted();
        }
    }

    @Test
    public void menuAndMoreLinksSwitchTabsOrOpenLists() throws Exception {
        MainActivity main = openMain(0);
        View home = page(main, 0).getView();
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.tab_bar);
        ViewPager tabs = (ViewPager) main.findViewById(R.id.view_pager);
        // Each pair is a view on the home page and the tab it must switch to: 2 for merchants, 3
        // for brands and 1 for news.
        int[][] links = {{R.id.menu_merchants, 2}, {R.id.menu_brands, 3}, {R.id.menu_news, 1},
                {R.id.newest_more, 2}, {R.id.merchant_more, 2}, {R.id.brands_more, 3}, {R.id.news_more, 1}};
        for (int[] link : links) {
            // The test returns to the home tab before each link, so every click starts from there.
            bar.selectTab(0);
            // With the news pager on page 0, news_more starts CompanyNewsActivity. After
            // radio_btn_merchants moves the pager to page 1, the same link switches to tab 1
            // instead.
            if (link[0] == R.id.news_more) {
                home.findViewById(R.id.news_more).performClick();
                nextStarted(CompanyNewsActivity.class);
                home.findViewById(R.id.radio_btn_merchants).performClick();
                assertEquals(1, ((ViewPager) home.findViewById(R.id.news_view_pager)).getCurrentItem());
            }
            home.findViewById(link[0]).performClick();
            waitFor("tab " + link[1], () -> tabs.getCurrentItem() == link[1]);
        }
        // menu_case and case_more both start CaseActivity instead of switching tabs.
        home.findViewById(R.id.menu_case).performClick();
        nextStarted(CaseActivity.class);
        home.findViewById(R.id.case_more).performClick();
        nextStarted(CaseActivity.class);
    }

    @Test
    public void merchantManagementOpensTheConsoleForManagers() throws Exception {
        View home = page(openMain(0), 0).getView();
        logIn(null);
        home.findViewById(R.id.menu_mermgr).performClick();
        CommonWebActivity web = start(CommonWebActivity.class, nextStarted(CommonWebActivity.class));
        // The console's URL is API.MER_MGR followed by member id 10001, a slash and the member's
        // token; the console also hides its title view.
        assertEquals(API.MER_MGR + "10001/" + server.store().member("10001").token,
                shadowOf((android.webkit.WebView) web.findViewById(R.id.web_view)).getLastLoadedUrl());
        assertEquals(View.GONE, web.navigationBar.getTitleView().getVisibility());
    }

    @Test
    public void merchantManagementAsksToLogInAndRefusesOtherMembers() throws Exception {
        synchronized (server.store()) {
            // membertype "0" makes member 10001 a non-manager, so once logged in the menu refuses
            // instead of opening the console.
            server.store().member("10001").membertype = "0";
        }
        View home = page(openMain(0), 0).getView();
        home.findViewById(R.id.menu_mermgr).performClick();
        assertShown("您还未登录,请先登录");
        assertNothingStarted();
        logIn(nextStarted(LoginActivity.class));
        home.findViewById(R.id.menu_mermgr).performClick();
        assertShown("您不是商管人员,无此权限!");
        assertNothingStarted();
    }

    private void bind(String... sbcodes) {
        synchronized (server.store()) {
            // Appends the codes to member 10001's bound merchants under the store's lock.
            java.util.Collections.addAll(server.store().member("10001").sbcodes, sbcodes);
        }
    }

    @Test
    public void myShopOpensTheBoundMerchantsPage() throws Exception {
        bind("SB1002");
        View home = page(openMain(0), 0).getView();
        logIn(null);
        home.findViewById(R.id.menu_mershop).performClick();
        // With a single bound merchant, the app goes straight to API.MYMER followed by the code, a
        // slash and the token.
        assertEquals(API.MYMER + "SB1002/" + server.store().member("10001").token,
                nextStarted(CommonWebActivity.class).getStringExtra("url"));
    }

    @Test
    public void myShopNeedsABoundMerchantAndOffersAChoiceOfSeveral() throws Exception {
        View home = page(openMain(0), 0).getView();
        logIn(null);
        home.findViewById(R.id.menu_mershop).performClick();
        // With no bound merchant, a notice appears and nothing starts.
        assertShown("您还未绑定任何商户,请先进行绑定!");
        assertNothingStarted();
        bind("SB1001", "SB1003");
        // After binding two codes and logging in again, the menu asks which merchant to open. The
        // chosen merchant's code goes into the URL, here SB1003.
        logIn(null);
        home.findViewById(R.id.menu_mershop).performClick();
        assertShown("请选择商户\n闽味小馆(榕城店)\n童趣乐园(仓山店)");
        clickInDialog("童趣乐园(仓山店)");
        assertEquals(API.MYMER + "SB1003/" + server.store().member("10001").token,
                nextStarted(CommonWebActivity.class).getStringExtra("url"));
    }
}
