package com.ixtalin.merchants.ui.merchants;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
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
import com.ixtalin.merchants.entity.CityEntity;
import com.ixtalin.merchants.util.StringUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * Map tab of MerchantsFragment. It shows the malls ("商场") of the city picked in the sibling
 * ShopFragment's filter, one marker per mall. The map view is added only by addMap(), when the
 * tab is first shown, not when the page is created.
 */
public class MapFragment extends BaseFragment implements OnGetPoiSearchResultListener {
    /**
     * 搜索关键字
     */
    private static final String KEYWORD = "商场";
    /**
     * The catch-all first row of ShopFragment's city list.
     */
    private static final String NO_CITY = "不限";

    private FrameLayout mapContainer;
    private MapView mapView;
    private BaiduMap baiduMap;
    private PoiSearch poiSearch;

    /**
     * Set once addMap() was called, so a view made again later gets its map back.
     */
    private boolean mapWanted = false;
    /**
     * searchInCity() came before this fragment was attached; it runs when the view is made.
     */
    private boolean searchPending = false;
    /**
     * The places of the last answer. They are kept so a map added after the answer still shows
     * them.
     */
    private List<PoiInfo> places = new ArrayList<PoiInfo>();

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_map, container, false);
        mapContainer = (FrameLayout) view.findViewById(R.id.map_container);
        if (mapWanted) {
            addMap();
        }
        return view;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        if (searchPending) {
            searchPending = false;
            searchInCity();
        }
    }

    /**
     * Puts the map view into this fragment's layout. Only the first call adds it; later calls
     * do nothing. Before the view exists it only remembers the request.
     */
    public void addMap() {
        mapWanted = true;
        if (mapContainer == null || mapView != null) {
            return;
        }
        mapView = new MapView(getContext());
        mapContainer.addView(mapView, new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        baiduMap = mapView.getMap();
        showPlaces();
    }

    /**
     * Searches the malls of the city picked in ShopFragment's filter, or of the stored province
     * when the city is "不限" or none is picked. The answer arrives in onGetPoiResult.
     */
    public void searchInCity() {
        if (!isAdded() || sp == null) {
            // Not attached yet: there is neither a parent to read the filter from nor the
            // preferences. Search as soon as the view is made.
            searchPending = true;
            return;
        }
        String area = getPickedCityName();
        if (StringUtil.isBlank(area)) {
            area = sp.getString(Constant.provincename, "");
        }
        if (StringUtil.isBlank(area)) {
            // Nowhere to search: no city picked and no province stored.
            places.clear();
            showPlaces();
            return;
        }
        if (poiSearch == null) {
            poiSearch = PoiSearch.newInstance();
            poiSearch.setOnGetPoiSearchResultListener(this);
        }
        poiSearch.searchInCity(new PoiCitySearchOption().city(area).keyword(KEYWORD));
    }

    /**
     * The name of the city selected in the sibling ShopFragment's city spinner, or null when it
     * is the catch-all row, nothing is selected or the filter is not there yet.
     */
    private String getPickedCityName() {
        Fragment parent = getParentFragment();
        if (!(parent instanceof MerchantsFragment)) {
            return null;
        }
        MerchantsFragment merchantsFragment = (MerchantsFragment) parent;
        if (merchantsFragment.merchantAdapter == null) {
            return null;
        }
        ShopFragment shopFragment = merchantsFragment.merchantAdapter.shopFragment;
        if (shopFragment == null || shopFragment.citySpinner == null || shopFragment.cityList == null) {
            return null;
        }
        int position = shopFragment.citySpinner.getSelectedItemPosition();
        if (position < 0 || position >= shopFragment.cityList.size()) {
            return null;
        }
        CityEntity city = shopFragment.cityList.get(position);
        if (city == null || StringUtil.isBlank(city.getAreacode()) || NO_CITY.equals(city.getAreaname())) {
            return null;
        }
        return city.getAreaname();
    }

    @Override
    public void onGetPoiResult(PoiResult result) {
        places.clear();
        if (result != null && result.getAllPoi() != null) {
            places.addAll(result.getAllPoi());
        }
        showPlaces();
    }

    /**
     * Replaces the markers with one per place of the last answer. Without a map it waits for
     * addMap().
     */
    private void showPlaces() {
        if (baiduMap == null) {
            return;
        }
        baiduMap.clear();
        for (PoiInfo place : places) {
            if (place.location != null) {
                baiduMap.addOverlay(new MarkerOptions().position(place.location).title(place.name));
            }
        }
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // The map belongs to the old view. A new view gets a new map if addMap() was called.
        if (mapView != null) {
            ViewParent viewParent = mapView.getParent();
            if (viewParent instanceof ViewGroup) {
                ((ViewGroup) viewParent).removeView(mapView);
            }
        }
        mapView = null;
        baiduMap = null;
        mapContainer = null;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        if (poiSearch != null) {
            poiSearch.destroy();
            poiSearch = null;
        }
    }
}
