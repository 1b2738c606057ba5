/*
 * Checks the merchants page's map. The map view is created only after the map radio button is
 * pressed; from then on it shows one marker per mall, titled with the mall name. The marker set
 * follows the province and city picked in the shop fragment's filter sheet. Both fragments are
 * reached through the merchants page's adapter, so the spinners of the shop fragment drive the
 * markers of the map fragment. The second test recreates the main activity. It checks that the
 * restored page still opens the map and that a shop broadcast reloads cities only in the new shop
 * fragment.
 */
package com.ixtalin.merchants.ui.merchants;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.content.LocalBroadcastManager;

import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.Marker;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.ui.MainActivity;
import com.ixtalin.merchants.ui.ScreenTest;

import org.junit.Test;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class MapFragmentTest extends ScreenTest {

    /**
     * Returns titles in the map's own marker order, so the list comparisons below also check
     * order.
     */
    private static List<String> markers(MapView map) {
        List<String> out = new ArrayList<>();
        for (Marker m : map.getMap().getMarkers()) out.add(m.getTitle());
        return out;
    }

    @Test
    public void mapShowsTheMallsOfThePickedCity() throws Exception {
        MainActivity main = openMain(2);
        MerchantsFragment merchants = (MerchantsFragment) page(main, 2);
        ShopFragment shops = merchants.merchantAdapter.shopFragment;
        MapFragment map = merchants.merchantAdapter.mapFragment;
        // Four entries are 不限 plus the three cities of 福建省, the same list the filter sheet's city
        // spinner shows.
        waitFor("the cities", () -> shops.cityList.size() == 4);
        // Before the map radio button is pressed there is no MapView in the map fragment.
        assertNull(first(map.getView(), v -> v instanceof MapView));

        merchants.getView().findViewById(R.id.radio_btn_map).performClick();
        MapView mapView = (MapView) first(map.getView(), v -> v instanceof MapView);
        // The default province 福建省 has six malls, so six markers are awaited before their titles
        // are compared.
        waitFor("a marker per mall of 福建省", () -> markers(mapView).size() == 6);
        assertEquals(Arrays.asList("榕城中心广场", "东街商业中心", "仓山时代广场", "鹭岛城市广场", "中山路步行街商场", "刺桐天地"),
                markers(mapView));

        main.navigationBar.getRightImageView().performClick();
        waitFor("the sheet", () -> dialogText().contains("确定"));
        // In 不限, 福州市, 厦门市, 泉州市, position 2 is 厦门市; the always-true wait lets the selection be
        // handled before 确定 is clicked.
        shops.citySpinner.setSelection(2);
        waitFor("厦门市", () -> true);
        clickInDialog("确定");
        waitFor("the malls of 厦门市", () -> markers(mapView).size() == 2);
        assertEquals(Arrays.asList("鹭岛城市广场", "中山路步行街商场"), markers(mapView));

        main.navigationBar.getRightImageView().performClick();
        waitFor("the sheet again", () -> dialogText().contains("确定"));
        // Position 1 is 浙江省; changing province must refill the cities with three entries and put
        // the city back at 不限 before confirming.
        shops.provinceSpinner.setSelection(1);
        waitFor("the cities of 浙江省", () -> shops.cityList.size() == 3 && shops.citySpinner.getSelectedItemPosition() == 0);
        clickInDialog("确定");
        waitFor("the malls of 浙江省", () -> markers(mapView).size() == 3);
        assertEquals(Arrays.asList("杭州来福士广场", "杭州万达广场", "三江口购物中心"), markers(mapView));
    }

    @Test
    public void recreatedScreenShowsTheMapAndForgetsTheOldList() throws Exception {
        // openMain returns the activity, while main is the inherited controller; the old shop
        // fragment is kept to compare after recreation.
        ShopFragment old = ((MerchantsFragment) page(openMain(2), 2)).merchantAdapter.shopFragment;
        waitFor("the cities", () -> old.cityList.size() == 4);
        main.recreate();
        // A one-element array lets the lambda below store the restored fragment it finds.
        MerchantsFragment[] merchants = {null};
        waitFor("the restored page", () -> {
            // Recreation builds new fragments, so the restored MerchantsFragment is searched for
            // on each pass until its view is shown.
            for (Fragment f : main.get().getSupportFragmentManager().getFragments()) {
                if (f instanceof MerchantsFragment) merchants[0] = (MerchantsFragment) f;
            }
            return merchants[0].getView().isShown();
        });
        merchants[0].getView().findViewById(R.id.radio_btn_map).performClick();
        MapView mapView = (MapView) first(merchants[0].getView(), v -> v instanceof MapView);
        waitFor("a marker per mall of 福建省", () -> markers(mapView).size() == 6);

        // The province code is written to the "config" preferences and then SHOP_BROADCAST is
        // sent; the new shop fragment must reload to the three city entries of 浙江省.
        main.get().getSharedPreferences("config", 0).edit().putString("provincecode", "330000").commit();
        LocalBroadcastManager.getInstance(main.get()).sendBroadcast(new Intent(Constant.SHOP_BROADCAST));
        waitFor("the cities of 浙江省", () -> merchants[0].merchantAdapter.shopFragment.cityList.size() == 3);
        settle();
        // The old fragment still holds four cities, so the broadcast reached only the fragment of
        // the recreated screen.
        assertEquals(4, old.cityList.size());
    }
}
