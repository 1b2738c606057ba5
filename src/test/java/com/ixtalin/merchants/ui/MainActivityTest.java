package com.ixtalin.merchants.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ixtalin.merchants.AppTest;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.NavigationBar;

import org.junit.Test;
import org.robolectric.Robolectric;

public class MainActivityTest extends AppTest {

    @Test
    public void tabsShowTheirPagesAndHeaders() throws Exception {
        noServer();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        final ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
        waitFor("the pages", () -> pager.getAdapter() != null);
        BottomNavigationBar bar = (BottomNavigationBar) main.findViewById(R.id.tab_bar);
        NavigationBar nav = main.navigationBar;
        String[] titles = {null, "资讯", "招商", "品牌", "个人中心"};
        for (int tab = 4; tab >= 0; tab--) {
            bar.selectTab(tab);
            waitFor("page", () -> true);
            assertEquals(tab, pager.getCurrentItem());
            assertNotNull(main.fragmentAdapter.getItem(tab).getView());
            if (titles[tab] != null) {
                assertEquals(View.VISIBLE, nav.getTitleTextView().getVisibility());
                assertEquals(titles[tab], nav.getTitleTextView().getText().toString());
            }
            int icon = tab == 2 ? R.drawable.ic_search : tab == 0 ? R.drawable.ic_user : 0;
            if (icon == 0) {
                assertNull(nav.getRightImageView().getDrawable());
            } else {
                assertEquals(icon, shadowOf(nav.getRightImageView().getDrawable()).getCreatedFromResId());
            }
        }
        assertEquals(View.VISIBLE, nav.getLogoImageView().getVisibility());
        assertEquals(View.GONE, nav.getTitleTextView().getVisibility());
        assertEquals("福建省", nav.getLeftTextView().getText().toString());

        nav.getRightImageView().performClick();
        waitFor("the mine tab", () -> pager.getCurrentItem() == 4);
        assertEquals("个人中心", nav.getTitleTextView().getText().toString());
    }
}
