package com.ixtalin.merchants.ui.merchants;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.baidu.mapapi.map.BaiduMap;
import com.baidu.mapapi.map.MapView;
import com.baidu.mapapi.map.MarkerOptions;
import com.baidu.mapapi.search.poi.OnGetPoiSearchResultListener;
import com.baidu.mapapi.search.poi.PoiCitySearchOption;
import com.baidu.mapapi.search.poi.PoiInfo;
import com.baidu.mapapi.search.poi.PoiResult;
import com.baidu.mapapi.search.poi.PoiSearch;
import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseFragment;
import com.ixtalin.merchants.constant.Constant;

/**
 * Map tab of MerchantsFragment. It shows the malls ("商场") of the city picked in the sibling
 * ShopFragment's filter, one marker per mall.
 */
public class MapFragment extends BaseFragment implements OnGetPoiSearchResultListener {
    private FrameLayout mapContainer;
    private MapView mapView;
    private PoiSearch poiSearch;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mapContainer = (FrameLayout) view.findViewById(R.id.map_container);
        poiSearch = PoiSearch.newInstance();
        poiSearch.setOnGetPoiSearchResultListener(this);
        return view;
    }

    /**
     * Puts the map view into this fragment's layout. Only the first call adds it.
     */
    public void addMap() {
        if (mapView == null) {
            mapView = new MapView(getContext());
            mapContainer.addView(mapView);
        }
    }

    /**
     * Searches the malls of the city picked in ShopFragment's filter, or of the province picked
     * there (the stored one when none is) when the city is "不限" (empty area code) or none is picked.
     */
    public void searchInCity() {
        ShopFragment shopFragment = ((MerchantsFragment) getParentFragment()).merchantAdapter.shopFragment;
        int position = shopFragment.provinceSpinner.getSelectedItemPosition();
        String city = sp.getString(Constant.provincename, "");
        if (position >= 0 && position < shopFragment.provinceList.size()) {
            city = shopFragment.provinceList.get(position).getProvincename();
        }
        position = shopFragment.citySpinner.getSelectedItemPosition();
        if (position >= 0 && position < shopFragment.cityList.size()
                && !"".equals(shopFragment.cityList.get(position).getAreacode())) {
            city = shopFragment.cityList.get(position).getAreaname();
        }
        poiSearch.searchInCity(new PoiCitySearchOption().city(city).keyword("商场"));
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        if (mapView == null) {
            return;
        }
        BaiduMap baiduMap = mapView.getMap();
        baiduMap.clear();
        for (PoiInfo place : result.getAllPoi()) {
            baiduMap.addOverlay(new MarkerOptions().position(place.location).title(place.name));
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        poiSearch.destroy();
    }
}
