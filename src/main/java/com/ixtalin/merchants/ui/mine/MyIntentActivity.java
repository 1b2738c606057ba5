/*
 * Shows shop and brand intents as two pages of a ViewPager kept in step with two radio buttons:
 * clicking a button turns the pager, and turning the pager checks the matching button. The
 * starting page comes from a string extra.
 */
package com.ixtalin.merchants.ui.mine;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.RadioButton;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.common.BaseActivity;
import com.ixtalin.merchants.common.NavigationBar;
import com.ixtalin.merchants.ui.mine.subview.BrandIntentFragment;
import com.ixtalin.merchants.ui.mine.subview.ShopIntentFragment;
import com.ixtalin.merchants.util.StringUtil;

public class MyIntentActivity extends BaseActivity {

    private ViewPager viewPager;
    private RadioButton btnShopIntent;
    private RadioButton btnBrandIntent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_intent);
        int position = 0;
        // A missing or blank "position" extra means page 0; non-numeric text makes parseInt throw.
        if(!StringUtil.isBlank(getIntent().getStringExtra("position"))) {
            position = Integer.parseInt(getIntent().getStringExtra("position"));
        }
        navigationBar = new NavigationBar(MyIntentActivity.this)
                .setLeftImage(R.drawable.left_image)
                .setTitle("我的意向");

        btnShopIntent = (RadioButton) findViewById(R.id.btn_shop_intent);
        btnBrandIntent = (RadioButton) findViewById(R.id.btn_brand_intent);
        btnShopIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(0);
            }
        });
        btnBrandIntent.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                viewPager.setCurrentItem(1);
            }
        });
        // setChecked fires no click listener, so checking a button here does not reach viewPager
        // while it is still null. Any value other than 0 checks the brand button; for "2" the
        // pager also clamps page 2 to its last page, 1.
        if(position == 0) {
            btnShopIntent.setChecked(true);
        } else {
            btnBrandIntent.setChecked(true);
        }

        viewPager = (ViewPager) findViewById(R.id.view_pager);
        viewPager.setAdapter(new MyIntentAdapter(getSupportFragmentManager()));
        viewPager.setCurrentItem(position);
        viewPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }
            @Override
            public void onPageSelected(int position) {
                // Checks the matching button when the user swipes between pages.
                if(position == 0) {
                    btnShopIntent.setChecked(true);
                } else {
                    btnBrandIntent.setChecked(true);
                }
            }
            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });
    }


    /**
     * Two fixed pages: 0 is the shop intents fragment and any other position the brand one. Both
     * fragments are created once with the adapter, and getItem hands back the same instances.
     */
    public class MyIntentAdapter extends FragmentPagerAdapter {

        private ShopIntentFragment shopIntentFragment = new ShopIntentFragment();
        private BrandIntentFragment brandIntentFragment = new BrandIntentFragment();

        public MyIntentAdapter(FragmentManager fm) {
            super(fm);
        }

        @Override
        public Fragment getItem(int position) {
            return position == 0 ? shopIntentFragment : brandIntentFragment;
        }

        @Override
        public int getCount() {
            return 2;
        }

    }
}
