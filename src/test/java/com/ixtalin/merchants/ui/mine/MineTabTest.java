package com.ixtalin.merchants.ui.mine;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.alibaba.fastjson.JSONObject;
import com.ashokvarma.bottomnavigation.BottomNavigationBar;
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

    /** Text of a view in the data row (0-based) of a pull-to-refresh list, which has one header row. */
    protected static String rowText(ListView list, int row, int id) {
        View view = list.getAdapter().getView(row + 1, null, list);
        return ((TextView) view.findViewById(id)).getText().toString();
    }

}
