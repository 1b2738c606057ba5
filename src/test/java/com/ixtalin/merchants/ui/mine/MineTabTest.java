package com.ixtalin.merchants.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Dialog;
import android.content.Context;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.os.SystemClock;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.ixtalin.merchants.AppTest;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.http.API;
import com.ixtalin.merchants.http.HttpService;
import com.ixtalin.merchants.http.OnCallback;
import com.ixtalin.merchants.ui.MainActivity;
import com.ixtalin.merchants.util.MD5Util;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.HashMap;

/** Logs the seeded member in from the 个人中心 tab (saved credentials) and makes state over HTTP. */
public abstract class MineTabTest extends AppTest {
    protected MainActivity main;
    /** The window that shows the 个人中心 page. */
    protected View mine;

    /** MainActivity on its 个人中心 tab, once MineFragment's auto-login (YZS501, YZS506) is done. */
    protected void openMineLoggedIn() throws Exception {
        RuntimeEnvironment.getApplication().getSharedPreferences("config", Context.MODE_PRIVATE).edit()
                .putString(Constant.loginPhone, "13900000009").putString(Constant.loginPwd, "abc123").commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor("the pages", () -> main.fragmentAdapter != null);
        ((BottomNavigationBar) main.findViewById(R.id.tab_bar)).selectTab(4);
        mine = main.getWindow().getDecorView();
        waitFor("the login", () -> mine.findViewById(R.id.layout_mer_manage).getVisibility() == View.VISIBLE);
    }

    /** Binds merchants to the seeded member over HTTP (its own login, YZS501 then YZS504) before the app logs in. */
    protected static void bindBeforeLogin(String... codeNameAuth) throws Exception {
        JSONObject me = call(API.YZS501, "logintype", "1", "loginway", "2", "loginvalue", "13900000009",
                "password", MD5Util.MD5("abc123"));
        Constant.Token = me.getString("token");
        for (int i = 0; i < codeNameAuth.length; i += 3) {
            JSONObject r = call(API.YZS504, "memberid", me.getString("memberid"), "sbcode", codeNameAuth[i],
                    "sbname", codeNameAuth[i + 1], "authcode", codeNameAuth[i + 2]);
            assertEquals("0", r.getString("status"));
        }
    }

    /** A business API call as the app makes it (HttpService, the member's token); returns its data. */
    protected static JSONObject call(String url, Object... keyValues) throws Exception {
        HashMap<String, Object> params = new HashMap<>();
        if (Constant.UserEntity != null) params.put("memberid", Constant.UserEntity.getMemberid());
        for (int i = 0; i < keyValues.length; i += 2) params.put((String) keyValues[i], keyValues[i + 1]);
        final Object[] result = new Object[2];
        HttpService.post(RuntimeEnvironment.getApplication(), url, params, new OnCallback() {
            @Override
            public void onResult(JSONObject data, String errorMsg, Boolean isTimeout) {
                result[1] = errorMsg;
                result[0] = data;
            }
        });
        waitFor(url, () -> result[0] != null || result[1] != null);
        assertNull(url, result[1]);
        return (JSONObject) result[0];
    }

    /** The ListView inside a pull-to-refresh list. */
    protected static ListView listOf(View pullToRefresh) {
        ViewGroup v = (ViewGroup) pullToRefresh;
        while (!(v instanceof ListView)) {
            ViewGroup next = null;
            for (int i = 0; i < v.getChildCount(); i++) {
                if (v.getChildAt(i) instanceof ViewGroup) next = (ViewGroup) v.getChildAt(i);
            }
            v = next;
        }
        return (ListView) v;
    }

    /** Text of a view in the data row (0-based) of a pull-to-refresh list, which has one header row. */
    protected static String rowText(ListView list, int row, int id) {
        View view = list.getAdapter().getView(row + 1, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

    /** Drags the list up from its last row, as a user asks for the next page. */
    protected static void pullUp(PullToRefreshListView ptr) throws Exception {
        ListView list = listOf(ptr);
        list.setSelection(list.getCount() - 1);
        waitFor("the list's end", () -> list.getLastVisiblePosition() == list.getCount() - 1);
        float x = ptr.getWidth() / 2f, y = ptr.getHeight() * 0.8f;
        long t = SystemClock.uptimeMillis();
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int step = 1; step <= 10; step++) {
            ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + step * 10, MotionEvent.ACTION_MOVE, x, y - step * 30, 0));
        }
        ptr.dispatchTouchEvent(MotionEvent.obtain(t, t + 120, MotionEvent.ACTION_UP, x, y - 300, 0));
    }

    /** All text of the latest dialog (HUD or AlertView). */
    protected static String dialogText() {
        Dialog d = ShadowDialog.getLatestDialog();
        StringBuilder sb = new StringBuilder();
        if (d != null && d.isShowing()) collect(d.getWindow().getDecorView(), sb);
        return sb.toString();
    }

    private static void collect(View v, StringBuilder sb) {
        if (v instanceof TextView) sb.append(((TextView) v).getText()).append('|');
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) collect(((ViewGroup) v).getChildAt(i), sb);
        }
    }

    /** Clicks the button of the latest dialog that shows the text. */
    protected static void clickButton(String text) {
        View root = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        ArrayList<View> found = new ArrayList<>();
        root.findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
        found.get(0).performClick();
    }
}
