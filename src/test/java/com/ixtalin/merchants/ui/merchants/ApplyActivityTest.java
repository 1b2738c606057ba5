/*
 * Drives one shop application from start to finish. The test logs in from the main screen, opens
 * the second shop from the list on tab 2, starts an application from its detail, lets one photo
 * upload fail and then submits the form. It checks what the server stored, then checks the intents
 * list that the submission opens. Last, it lets the shop so that tapping the intent's row shows
 * the late-comer alert. Each screen is built from the intent that the previous one started, so the
 * steps must run in this order.
 */
package com.ixtalin.merchants.ui.merchants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;

import com.ashokvarma.bottomnavigation.BottomNavigationBar;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.ui.MainActivity;
import com.ixtalin.merchants.ui.ScreenTest;
import com.ixtalin.merchants.ui.mine.LoginActivity;
import com.ixtalin.merchants.ui.mine.MyIntentActivity;
import com.ixtalin.merchants.ui.mine.subview.ShopIntentFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.util.Arrays;

import localserver.Store;

public class ApplyActivityTest extends ScreenTest {

    @Test
    public void intentIsUploadedSubmittedAndListed() throws Exception {
        MainActivity main = openMain(4);
        main.findViewById(R.id.btn_login).performClick();
        logIn(nextStarted(LoginActivity.class));
        ((BottomNavigationBar) main.findViewById(R.id.tab_bar)).selectTab(2);
        // Position 0 of the list is taken by its header, as the detail test's tap at position 1
        // opening SP0001 shows, so position 2 is SP0002.
        shopList(main).performItemClick(null, 2, 0);
        // Robolectric only records started activities, so each next screen is built by hand from
        // the intent that nextStarted returns.
        ShopDetailActivity detail = Robolectric.buildActivity(ShopDetailActivity.class, nextStarted(ShopDetailActivity.class)).setup().get();
        waitFor("the shop", () -> text(detail, R.id.tv_spcode).equals("SP0002"));
        detail.findViewById(R.id.btn_intent).performClick();

        ApplyActivity apply = Robolectric.buildActivity(ApplyActivity.class, nextStarted(ApplyActivity.class)).setup().get();
        // The form must show the shop's mall, format, area, rent and floor before anything is
        // typed.
        assertTrue(texts(apply.getWindow().getDecorView()).containsAll(Arrays.asList("东街商业中心", "餐饮", "88m²", "6800.0元", "4F")));
        // The bitmap goes in the "data" extra, the place where a camera capture result carries its
        // thumbnail.
        Intent photo = new Intent().putExtra("data", Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888));
        answerAll(200, "<html>");  // an upload reply that is no JSON
        apply.findViewById(R.id.btn_file).performClick();
        clickInDialog("拍照");
        // Feeds the photo back as the result of whatever the "拍照" choice started, which triggers
        // the upload.
        shadowOf(apply).receiveResult(shadowOf(apply).getNextStartedActivityForResult().intent, Activity.RESULT_OK, photo);
        waitFor("the upload error", () -> dialogText().contains("文件上传错误"));
        serverBack();
        // The second attempt must succeed, so the file name it returns is the one that the stored
        // intent's credentials field has to hold.
        String fileName = fillAndSubmit(apply, "拍照", photo, "请填写意向描述");
        // The stored record joins, in order: shop code, mall name, contact, phone, remark and the
        // uploaded file name.
        Store.ShopIntent saved = server.store().shopIntents("10001").get(0);
        assertEquals("SP0002 东街商业中心 林女士 13900000001 开一家特色小店 " + fileName, String.join(" ", saved.spcode,
                saved.muid_name, saved.contactsname, saved.contactstel, saved.remark, saved.credentials));

        MyIntentActivity intents = Robolectric.buildActivity(MyIntentActivity.class, nextStarted(MyIntentActivity.class)).setup().get();
        waitFor("the new intent", () -> intentRows(intents, ShopIntentFragment.class).size() == 1);
        // The row shows mall, status 待审核, shop code and the server's own upload time, so the
        // expected text is built from the saved record.
        assertEquals("东街商业中心 待审核 铺位编号: SP0002 " + saved.orderuptime, intentRows(intents, ShopIntentFragment.class).get(0));
        // The form finishes only after it has started the intents screen, so its finish is awaited
        // last.
        waitFor("the form to close", apply::isFinishing);

        // Once the shop is let, the intent's row opens it with the reason.
        let("SP0002");
        // Position 1 is the only intent's row, in the first fragment of the intents screen.
        inner(intents.getSupportFragmentManager().getFragments().get(0).getView()).performItemClick(null, 1, 0);
        Robolectric.buildActivity(ShopDetailActivity.class, nextStarted(ShopDetailActivity.class)).setup();
        // After the let, the detail opened from the row must show "您来晚了，该铺位已被入驻" instead of the
        // shop.
        assertEquals("您来晚了，该铺位已被入驻", alertTitle());
    }
}
