/*
 * Stands in for the Baidu map SDK (com.baidu.mapapi), written for this app: a small replacement
 * of the place search. It asks no server; it looks through a short built-in table of places.
 */
package com.baidu.mapapi.search.poi;

import android.os.Handler;
import android.os.Looper;

import com.baidu.mapapi.model.LatLng;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * Searches the built-in table by city and keyword and answers on the main thread.
 * <p>
 * City: a place is in the searched city when the name given equals its city or its province
 * name, compared without the suffix ("市", "省", "自治区", ...), so "杭州", "杭州市" and "浙江省"
 * all find the places of 杭州市.
 * <p>
 * Keyword: a place matches when the keyword is its category or is part of its name. Every mall
 * has the category "商场", so "商场" finds all malls, whatever their names ("…广场" included),
 * but not a public square such as 人民广场 (category "广场"). A blank keyword matches every place
 * of the city.
 */
public class PoiSearch {

    /** Category of a shopping mall. */
    private static final String MALL = "商场";
    /** Category of a public square (not a mall). */
    private static final String SQUARE = "广场";

    /** Suffixes of administrative names, longest first. */
    private static final String[] SUFFIXES = {
            "特别行政区", "维吾尔自治区", "壮族自治区", "回族自治区", "自治区", "自治州", "地区", "省", "市"};

    /** The table: name, category, province, city, latitude, longitude (approximate). */
    private static final List<Place> PLACES = Collections.unmodifiableList(Arrays.asList(
            new Place("西单商场", MALL, "北京市", "北京市", 39.9110, 116.3740),
            new Place("东方广场", MALL, "北京市", "北京市", 39.9090, 116.4110),
            new Place("恒隆广场", MALL, "上海市", "上海市", 31.2290, 121.4520),
            new Place("来福士广场", MALL, "上海市", "上海市", 31.2330, 121.4750),
            new Place("人民广场", SQUARE, "上海市", "上海市", 31.2320, 121.4730),
            new Place("杭州来福士广场", MALL, "浙江省", "杭州市", 30.2480, 120.2100),
            new Place("杭州万达广场", MALL, "浙江省", "杭州市", 30.3300, 120.1390),
            new Place("武林广场", SQUARE, "浙江省", "杭州市", 30.2750, 120.1640),
            new Place("正佳广场", MALL, "广东省", "广州市", 23.1330, 113.3270),
            new Place("天河城广场", MALL, "广东省", "广州市", 23.1320, 113.3240),
            new Place("益田假日广场", MALL, "广东省", "深圳市", 22.5390, 113.9740),
            new Place("成都来福士广场", MALL, "四川省", "成都市", 30.6340, 104.0660),
            new Place("成都万达广场", MALL, "四川省", "成都市", 30.6200, 104.1130),
            new Place("德基广场", MALL, "江苏省", "南京市", 32.0440, 118.7840),
            new Place("南京中央商场", MALL, "江苏省", "南京市", 32.0400, 118.7850),
            new Place("武汉国际广场", MALL, "湖北省", "武汉市", 30.5830, 114.2700),
            new Place("榕城中心广场", MALL, "福建省", "福州市", 26.0590, 119.2880),
            new Place("东街商业中心", MALL, "福建省", "福州市", 26.0870, 119.2990),
            new Place("仓山时代广场", MALL, "福建省", "福州市", 26.0380, 119.2710),
            new Place("五一广场", SQUARE, "福建省", "福州市", 26.0770, 119.3060),
            new Place("鹭岛城市广场", MALL, "福建省", "厦门市", 24.5020, 118.1220),
            new Place("中山路步行街商场", MALL, "福建省", "厦门市", 24.4560, 118.0810),
            new Place("刺桐天地", MALL, "福建省", "泉州市", 24.9080, 118.5960),
            new Place("三江口购物中心", MALL, "浙江省", "宁波市", 29.8720, 121.5450),
            new Place("金鸡湖天街", MALL, "江苏省", "苏州市", 31.3170, 120.6750)));

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private volatile OnGetPoiSearchResultListener listener;
    private volatile boolean destroyed;

    private PoiSearch() {
    }

    public static PoiSearch newInstance() {
        return new PoiSearch();
    }

    public void setOnGetPoiSearchResultListener(OnGetPoiSearchResultListener listener) {
        this.listener = listener;
    }

    /**
     * Starts a search; the listener hears the answer later on the main thread.
     *
     * @return false, and no answer comes, when the option names no city or this search was
     * destroyed
     */
    public boolean searchInCity(PoiCitySearchOption option) {
        if (destroyed || option == null || isBlank(option.getCity())) {
            return false;
        }
        final PoiResult result = new PoiResult(find(option.getCity(), option.getKeyword()));
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                OnGetPoiSearchResultListener current = listener;
                if (!destroyed && current != null) {
                    current.onGetPoiResult(result);
                }
            }
        });
        return true;
    }

    /**
     * Drops the listener and any answer not yet delivered. Later searches do nothing.
     */
    public void destroy() {
        destroyed = true;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private static List<PoiInfo> find(String city, String keyword) {
        String wantedArea = stripSuffix(city.trim());
        String wantedWord = keyword == null ? "" : keyword.trim();
        List<PoiInfo> found = new ArrayList<PoiInfo>();
        for (Place place : PLACES) {
            boolean inArea = wantedArea.equals(stripSuffix(place.city))
                    || wantedArea.equals(stripSuffix(place.province));
            boolean matches = wantedWord.length() == 0
                    || wantedWord.equals(place.category)
                    || place.name.contains(wantedWord);
            if (inArea && matches) {
                found.add(place.toPoiInfo());
            }
        }
        return found;
    }

    private static String stripSuffix(String name) {
        for (String suffix : SUFFIXES) {
            if (name.endsWith(suffix) && name.length() - suffix.length() >= 2) {
                return name.substring(0, name.length() - suffix.length());
            }
        }
        return name;
    }

    private static boolean isBlank(String s) {
        return s == null || s.trim().length() == 0;
    }

    private static final class Place {
        final String name;
        final String category;
        final String province;
        final String city;
        final double latitude;
        final double longitude;

        Place(String name, String category, String province, String city,
              double latitude, double longitude) {
            this.name = name;
            this.category = category;
            this.province = province;
            this.city = city;
            this.latitude = latitude;
            this.longitude = longitude;
        }

        PoiInfo toPoiInfo() {
            PoiInfo info = new PoiInfo();
            info.name = name;
            info.location = new LatLng(latitude, longitude);
            return info;
        }
    }
}
