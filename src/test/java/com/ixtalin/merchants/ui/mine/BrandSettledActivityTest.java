/*
 * Walks one brand application. Tapping the brand entry while logged out shows the login hint;
 * after login, the same tap opens the form. A temporary file holding eight fixed bytes is picked
 * through "从相册中选择" and must reach the server unchanged. The stored intent must carry the typed
 * contact, phone and description, the province code, the city and the uploaded file name.
 * Submitting opens the intents screen at page index 1, where the new row must show as pending.
 */
package com.ixtalin.merchants.ui.mine;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.net.Uri;
import android.support.v4.view.ViewPager;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.ui.MainActivity;
import com.ixtalin.merchants.ui.ScreenTest;
import com.ixtalin.merchants.ui.mine.subview.BrandIntentFragment;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.nio.file.Files;

import localserver.Store;

public class BrandSettledActivityTest extends ScreenTest {

    @Test
    public void brandIntentIsUploadedSubmittedAndListed() throws Exception {
        MainActivity main = openMain(4);
        main.findViewById(R.id.layout_brand).performClick();
        // While logged out, the tap only shows the hint and starts no form.
        waitFor("the login hint", () -> dialogText().contains("您还未登录,请先登录"));
        main.findViewById(R.id.btn_login).performClick();
        logIn(nextStarted(LoginActivity.class));
        main.findViewById(R.id.layout_brand).performClick();
        BrandSettledActivity form = Robolectric.buildActivity(BrandSettledActivity.class, nextStarted(BrandSettledActivity.class)).setup().get();

        File picture = File.createTempFile("licence", ".png");
        // The exact bytes are written so the stored upload can be compared with them byte for
        // byte.
        byte[] bytes = {(byte) 0x89, 'P', 'N', 'G', 13, 10, 26, 10};
        Files.write(picture.toPath(), bytes);
        // A data Uri to the file stands in the intent the same way a gallery pick returns a chosen
        // file.
        String fileName = fillAndSubmit(form, "从相册中选择", new Intent().setData(Uri.fromFile(picture)), "请填写入驻描述");
        assertArrayEquals(bytes, server.store().file(fileName).bytes);
        Store.BrandIntent saved = server.store().brandIntents("10001").get(0);
        assertEquals("林女士 13900000001 开一家特色小店 350000 福州市 " + fileName, String.join(" ", saved.contactsname,
                saved.contactstel, saved.enterremark, saved.province, saved.city, saved.credentials));

        MyIntentActivity intents = Robolectric.buildActivity(MyIntentActivity.class, nextStarted(MyIntentActivity.class)).setup().get();
        assertEquals(1, ((ViewPager) intents.findViewById(R.id.view_pager)).getCurrentItem());
        waitFor("the new intent", () -> intentRows(intents, BrandIntentFragment.class).size() == 1);
        // The row joins the type 品牌入驻, the status 待审核, contact and phone, and the upload time the
        // server stored.
        assertEquals("品牌入驻 待审核 联系人: 林女士 13900000001 " + saved.enteruptime, intentRows(intents, BrandIntentFragment.class).get(0));
        // The form finishes after starting the intents screen, so its finish is awaited last.
        waitFor("the form to close", form::isFinishing);
    }
}
