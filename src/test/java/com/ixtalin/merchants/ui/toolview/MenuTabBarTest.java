/*
 * Adds a hand-built MenuTabBar to a started MainActivity's content view and waits for its layout.
 * The test then checks that each tab lays out an icon above its text, taps tabs by coordinates and
 * records what the select listener receives.
 */
package com.ixtalin.merchants.ui.toolview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalin.merchants.AppTest;
import com.ixtalin.merchants.ui.MainActivity;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** No screen adds the bar; it is written for MainActivity's five tabs, so it is added there. */
public class MenuTabBarTest extends AppTest {

    @Test
    public void theListenerHearsEachNewlyTappedTabOnce() throws Exception {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        MenuTabBar bar = new MenuTabBar(main);
        final List<Integer> heard = new ArrayList<>();
        bar.setSelectListener(heard::add);
        ((ViewGroup) main.findViewById(android.R.id.content)).addView(bar);
        waitFor("the bar's layout", () -> bar.getHeight() > 0);
        for (int i = 1; i <= 5; i++) {  // the divider, then the five tabs: an icon above its text
            ViewGroup tab = (ViewGroup) bar.getChildAt(i);
            View icon = tab.getChildAt(0), text = tab.getChildAt(1);
            assertTrue(icon instanceof ImageView && text instanceof TextView);
            assertTrue(icon.getHeight() > 0 && text.getHeight() > 0 && icon.getBottom() <= text.getTop());
        }

        // Tab 0 is already current and the second 2 repeats the tab before it, so neither is
        // heard; that leaves [2, 4, 1, 0, 3].
        int[] taps = {0, 2, 2, 4, 1, 0, 3};
        for (int tab : taps) {
            // x is the middle of the tab's fifth of the width (tab 2 on a 500-wide bar gives 2.5 ×
            // 100 = 250); y is the middle of the tab strip, measured up from the bottom.
            tap(bar, (tab + 0.5f) * bar.getWidth() / 5, bar.getHeight() - bar.getBarTabHeight() / 2f);
            waitFor("tab " + tab, () -> bar.getCurrTab() == tab);
        }
        assertEquals(Arrays.asList(2, 4, 1, 0, 3), heard);
    }

    /**
     * A down and an up 50 ms apart at one point, with no move, make a tap.
     */
    private static void tap(ViewGroup view, float x, float y) {
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
    }
}
