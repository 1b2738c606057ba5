/*
 * Exercises the shop list's filter sheet. The sheet has province, city, mall and format spinners,
 * plus area and price ranges that are picked by radio button or typed into custom fields. The main
 * test pages the list to 24 rows, narrows it step by step and checks the exact rows after each 确定.
 * It then resets the sheet and clears the custom ranges. Last, it changes province from the
 * navigation bar's left text, which must reload both list and sheet for 浙江省 and drop the earlier
 * ranges. The fields hold the screen, its list and the sheet's decor view for the helpers; sheet
 * is set once the dialog first shows, and later openings reuse the same view. The second test
 * checks reset when no provinces have loaded.
 */
package com.ixtalin.merchants.ui.merchants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.ui.MainActivity;
import com.ixtalin.merchants.ui.ProvinceActivity;
import com.ixtalin.merchants.ui.ScreenTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowDialog;

import java.util.Arrays;
import java.util.List;

public class ShopFragmentTest extends ScreenTest {
    private MainActivity screen;
    private ListView list;
    private View sheet;

    /**
     * Reads a spinner's entries by id from the sheet's decor view.
     */
    private List<String> names(int spinner) {
        return items((Spinner) sheet.findViewById(spinner));
    }

    /**
     * Maps the selected position to its entry; with nothing selected the position is -1 and get
     * throws.
     */
    private String picked(int spinner) {
        return names(spinner).get(((Spinner) sheet.findViewById(spinner)).getSelectedItemPosition());
    }

    /**
     * Waits until the entry is present, because city and mall entries appear only after the pick
     * above them, then selects it by index.
     */
    private void pick(int spinner, String name) throws Exception {
        waitFor(name + " to pick", () -> names(spinner).contains(name));
        ((Spinner) sheet.findViewById(spinner)).setSelection(names(spinner).indexOf(name));
        waitFor("the pick", () -> true);
    }

    private void tap(String label) {
        find(sheet, label).performClick();
    }

    /**
     * True when the first button of both the area and price groups is checked, the state that
     * reset and a province change must leave.
     */
    private boolean noRangeChecked() {
        return ((RadioButton) ((RadioGroup) sheet.findViewById(R.id.radio_group_area)).getChildAt(0)).isChecked()
                && ((RadioButton) ((RadioGroup) sheet.findViewById(R.id.radio_group_price)).getChildAt(0)).isChecked();
    }

    /**
     * Taps 确定 and waits for the list to hold exactly these rows in this order.
     */
    private void confirm(String... rows) throws Exception {
        tap("确定");
        waitFor("the rows", () -> items(list).equals(Arrays.asList(rows)));
    }

    @Test
    public void sheetFiltersThePagedShopListUntilTheProvinceChanges() throws Exception {
        screen = openMain(2);
        list = shopList(screen);
        // One pull up at the end takes the list from its first page to all 24 shops.
        pullList(list, false);
        waitFor("the second page", () -> items(list).size() == 24);
        screen.navigationBar.getRightImageView().performClick();
        waitFor("the filter sheet", () -> dialogText().contains("重置"));
        sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        assertEquals(Arrays.asList("福建省", "浙江省", "广东省", "江苏省"), names(R.id.spinner_province));
        // Seven entries are 不限 plus six malls, the same six the map shows for 福建省.
        waitFor("the malls", () -> names(R.id.spinner_store).size() == 7);
        assertEquals(Arrays.asList("不限", "福州市", "厦门市", "泉州市"), names(R.id.spinner_city));

        pick(R.id.spinner_province, "浙江省");
        // Picking 浙江省 must refill both the city and the mall spinners; from 宁波市, 三江口购物中心 and 休闲娱乐
        // with areas 31-60 and prices 5001-8000, one row is left.
        waitFor("浙江", () -> names(R.id.spinner_city).equals(Arrays.asList("不限", "杭州市", "宁波市"))
                && names(R.id.spinner_store).equals(Arrays.asList("不限", "钱塘印象城", "三江口购物中心")));
        pick(R.id.spinner_city, "宁波市");
        pick(R.id.spinner_store, "三江口购物中心");
        pick(R.id.spinner_spyt, "休闲娱乐");
        tap("31-60");
        tap("5001-8000");
        confirm("三江口购物中心 55㎡6800.0元/月 1F 休闲娱乐");

        screen.navigationBar.getRightImageView().performClick();
        // The reopened dialog reuses the same decor view, so sheet stays valid and waiting for it
        // to be shown is enough.
        waitFor("the sheet again", () -> sheet.isShown());
        tap("重置");
        waitFor("reset", () -> picked(R.id.spinner_province).equals("福建省") && names(R.id.spinner_store).size() == 7
                && picked(R.id.spinner_city).equals("不限") && picked(R.id.spinner_store).equals("不限"));
        assertTrue(noRangeChecked());
        // With the format back at 不限, only 100以上 filters the list, leaving the two shops of 120㎡.
        pick(R.id.spinner_spyt, "不限");
        tap("100以上");
        confirm("仓山时代广场 120㎡4500.0元/月 1F 零售", "刺桐天地 120㎡2000.0元/月 4F 零售");
        screen.navigationBar.getRightImageView().performClick();
        waitFor("the sheet again", () -> sheet.isShown());
        CheckBox customArea = (CheckBox) sheet.findViewById(R.id.area_other);
        customArea.setChecked(true);
        ((CheckBox) sheet.findViewById(R.id.price_other)).setChecked(true);
        // Checking a custom area box must clear the area radio group, so no button is checked
        // (-1).
        assertEquals(-1, ((RadioGroup) sheet.findViewById(R.id.radio_group_area)).getCheckedRadioButtonId());
        ((TextView) sheet.findViewById(R.id.edt_area_begin)).setText("60");
        ((TextView) sheet.findViewById(R.id.edt_area_end)).setText("80");
        ((TextView) sheet.findViewById(R.id.edt_price_end)).setText("2000");
        // Area 60 to 80 with prices up to 2000 and no lower bound keeps four rows, each of 60 or
        // 75㎡ at 2000.0元/月.
        confirm("榕城中心广场 75㎡2000.0元/月 B1 美妆个护", "刺桐天地 75㎡2000.0元/月 3F 超市便利",
                "榕城中心广场 60㎡2000.0元/月 4F 美妆个护", "中山路步行街商场 75㎡2000.0元/月 3F 餐饮");
        screen.navigationBar.getRightImageView().performClick();
        waitFor("the sheet again", () -> sheet.isShown());
        // With both custom boxes unchecked no range applies, and 20 rows, one page, come back.
        customArea.setChecked(false);
        ((CheckBox) sheet.findViewById(R.id.price_other)).setChecked(false);
        tap("确定");
        waitFor("no range", () -> items(list).size() == 20);
        // The second page is loaded again before the province changes, so the change must also
        // replace a paged list.
        pullList(list, false);
        settle();

        screen.navigationBar.getLeftTextView().performClick();
        Intent pickProvince = nextStarted(ProvinceActivity.class);
        ProvinceActivity provinces = Robolectric.buildActivity(ProvinceActivity.class, pickProvince).setup().get();
        inner(provinces.findViewById(R.id.list_view)).performItemClick(null, 2, 0);
        // The result code 1 and the picker's result intent are fed back by hand; the tap at
        // position 2 picks 浙江省, as the checks below show.
        shadowOf(screen).receiveResult(pickProvince, 1, shadowOf(provinces).getResultIntent());
        waitFor("the shops of 浙江", () -> items(list).get(0).equals("钱塘印象城 28㎡3800.0元/月 B1 餐饮"));
        // 浙江省 has four shops, with 钱塘印象城 first; the sheet must follow with 浙江省, its cities and no
        // ranges checked.
        assertEquals(4, items(list).size());
        assertEquals("浙江省", picked(R.id.spinner_province));
        assertEquals(Arrays.asList("不限", "杭州市", "宁波市"), names(R.id.spinner_city));
        assertTrue(noRangeChecked() && !customArea.isChecked());

        list.performItemClick(null, 2, 0);
        // Position 2 is the second row, whose shop code SP0028 must travel in the "spcode" extra.
        assertEquals("SP0028", nextStarted(ShopDetailActivity.class).getStringExtra("spcode"));
    }

    @Test
    public void resetWithoutProvinces() throws Exception {
        // Every reply fails while the screen opens, so no provinces load; normal replies come back
        // before the sheet is used.
        answerAll(500, "");
        screen = openMain(2);
        serverBack();
        screen.navigationBar.getRightImageView().performClick();
        waitFor("the filter sheet", () -> dialogText().contains("重置"));
        sheet = ShadowDialog.getLatestDialog().getWindow().getDecorView();
        tap("重置");
        // Reset with an empty province spinner must not throw and must still check the first
        // button of each range group.
        assertTrue(names(R.id.spinner_province).isEmpty() && noRangeChecked());
    }
}
