/*
 * Hosts a two-page ViewPager, a shop page and a map page, that two radio buttons switch between. A
 * button click sets the pager page, and a page change checks the matching button. Each time the
 * map page is selected, the map fragment adds its map and runs a city search. The adapter keeps
 * references to the live page fragments so that this listener can call the map page directly.
 */
package com.ixtalin.merchants.ui.merchants;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RadioButton;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseFragment;

//商户
public class MerchantsFragment extends BaseFragment {
    private RadioButton btnMerchants, btnMap;
    private ViewPager viewPager;
    public MerchantAdapter merchantAdapter;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_merchants, container, false);

        btnMerchants = (RadioButton) view.findViewById(R.id.radio_btn_merchants);
        btnMap = (RadioButton) view.findViewById(R.id.radio_btn_map);

        // Both click listeners read viewPager when clicked, after onCreateView has assigned it
        // further down.
        btnMerchants.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });

        btnMap.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });

        viewPager = (ViewPager) view.findViewById(R.id.view_pager);
        // With only two pages, a limit of 2 keeps both page fragments alive while the other page
        // shows.
        viewPager.setOffscreenPageLimit(2);
        merchantAdapter = new MerchantAdapter(getChildFragmentManager());
        viewPager.setAdapter(merchantAdapter);
        // The page listener is not attached yet, so this initial selection does not trigger
        // onPageSelected or the map calls.
        viewPager.setCurrentItem(0);

        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageSelected(int position) {
                if (position == 0) {
                    btnMerchants.setChecked(true);
                } else {
                    // Runs on every switch to the map page, whether from a swipe or from the map
                    // button, so the map is added and searched again each time.
                    merchantAdapter.mapFragment.addMap();
                    merchantAdapter.mapFragment.searchInCity();

                    btnMap.setChecked(true);
                }
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });


        return view;
    }

    public class MerchantAdapter extends FragmentPagerAdapter {
        /**
         * Both pages are created eagerly, and getItem hands back these same instances, which lets
         * the listener above call mapFragment directly. Pages that the fragment manager restored
         * (after a rotation or a new view) take their place in instantiateItem.
         */
        public ShopFragment shopFragment = new ShopFragment();
        public MapFragment mapFragment = new MapFragment();

        public MerchantAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            // Any position other than 0 yields the map page; getCount limits positions to 0 and 1.
            return position == 0 ? shopFragment : mapFragment;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            // The cast relies on page 0 always holding a ShopFragment and page 1 a MapFragment.
            Fragment fragment = (Fragment) super.instantiateItem(container, position);
            if (position == 0) {
                shopFragment = (ShopFragment) fragment;
            } else {
                mapFragment = (MapFragment) fragment;
            }
            return fragment;
        }

        @Override
        public int getCount() {
            // Fixed at two pages to match the two radio buttons.
            return 2;
        }
    }
}
