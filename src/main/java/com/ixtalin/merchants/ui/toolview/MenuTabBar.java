/*
 * Draws a five-tab bottom navigation bar sized from the screen width, with a center tab taller
 * than the others. init scales every dimension from a 720 x 144 design grid, builds the tabs plus
 * a background view, and wires each tab's click to switchSelect with its slot index. onMeasure and
 * onLayout force those sizes and place the normal tabs along the bottom edge, while the center tab
 * spans the full height and BarDivider paints the strip and divider line behind them. switchSelect
 * records the tapped index, leaves exactly one tab selected and notifies the SelectListener only
 * when the selection actually changes.
 */
package com.ixtalin.merchants.ui.toolview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ixtalin.merchants.R;

import java.util.ArrayList;
import java.util.List;

public class MenuTabBar extends ViewGroup {

    /**
     * Bar size in pixels, fixed in init from the screen width instead of the parent's measure
     * specs; height comes out as one fifth of width.
     */
    private int width;
    private int height;
    /**
     * Size of each normal tab; tabWidth is also the horizontal step between all five slots,
     * including the center one.
     */
    private Float tabWidth;
    private Float tabHeight;
    private float centerTabWidth;
    private float centerTabHeight;

    /**
     * Slot index 0..4 of the last tapped tab, in menuTabs order; starts at 0 to agree with homeTab
     * being selected in init.
     */
    private Integer currTab = 0;

    // Design dimensions the bar is scaled from.
    private int oriTabWidth = 144;
    private int oriTabHeight = 96;
    private int oriCenterTabWidth = oriTabWidth;
    private int oriCenterTabHeight = oriTabWidth;
    /**
     * With these values the design grid is 720 x 144, so the bar is five slots wide and one slot
     * tall.
     */
    private int oriWidth = oriTabWidth * 5;
    private int oriHeight = oriCenterTabHeight;


    private BarDivider barDivider;
    private MenuTab homeTab;
    private MenuTab newsTab;
    private MenuTab merchantsTab;
    private MenuTab brandsTab;
    private MenuTab mineTab;
    private SelectListener selectListener;

    /**
     * Tabs in slot order; switchSelect walks this list to clear every tab but the tapped one.
     */
    private List<MenuTab> menuTabs;

    public MenuTabBar(Context context) {
        super(context);
        init(context);
    }

    public MenuTabBar(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context){
        // Example on a 1080 px wide screen: height = 1080 * 144/720 = 216, tabWidth = 216,
        // tabHeight = 216 * 96/144 = 144, center tab 216 x 216.
        width = getResources().getDisplayMetrics().widthPixels;
        height = (int)(width * ((float) oriHeight/(float) oriWidth));

        tabWidth = width/5.0f;
        tabHeight = tabWidth * ((float)oriTabHeight/(float)oriTabWidth);

        centerTabWidth = tabWidth;
        centerTabHeight = height;

        menuTabs = new ArrayList<>();

        homeTab = new MenuTab(context, R.drawable.btn_home, "首页");
        newsTab = new MenuTab(context, R.drawable.btn_news, "资讯");
        merchantsTab = new MenuTab(context,  R.drawable.btn_merchants, "招商");
        brandsTab = new MenuTab(context, R.drawable.btn_brands, "品牌");
        mineTab = new MenuTab(context, R.drawable.btn_mine, "我的");
        barDivider = new BarDivider(context);


        menuTabs.add(homeTab);
        menuTabs.add(newsTab);
        menuTabs.add(merchantsTab);
        menuTabs.add(brandsTab);
        menuTabs.add(mineTab);


        LayoutParams params = new LayoutParams(
                LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);

        // addViewInLayout attaches children without requesting a layout pass; the divider sits at
        // index 0 so it is drawn first, under the tabs.
        addViewInLayout(barDivider, 0, params);
        addViewInLayout(homeTab, 1, params);
        addViewInLayout(newsTab, 2, params);
        addViewInLayout(merchantsTab, 3, params);
        addViewInLayout(brandsTab, 4, params);
        addViewInLayout(mineTab, 5, params);

        homeTab.setSelected(true);
        newsTab.setSelected(false);
        merchantsTab.setSelected(false);
        brandsTab.setSelected(false);
        mineTab.setSelected(false);

        // Each listener passes its slot index, which is what getCurrTab later returns and what
        // SelectListener receives.
        homeTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSelect(0, homeTab);
            }
        });

        newsTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSelect(1, newsTab);
            }
        });

        merchantsTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSelect(2, merchantsTab);
            }
        });

        brandsTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSelect(3, brandsTab);
            }
        });

        mineTab.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                switchSelect(4, mineTab);
            }
        });
    }


    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The incoming specs are ignored, so the bar always takes the size computed in init
        // whatever its parent offers.
        super.onMeasure(MeasureSpec.makeMeasureSpec(width,MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(height, MeasureSpec.EXACTLY));
        homeTab.measure(
                MeasureSpec.makeMeasureSpec(tabWidth.intValue(),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(tabHeight.intValue(), MeasureSpec.EXACTLY));
        newsTab.measure(
                MeasureSpec.makeMeasureSpec(tabWidth.intValue(),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(tabHeight.intValue(), MeasureSpec.EXACTLY));
        merchantsTab.measure(
                MeasureSpec.makeMeasureSpec(tabWidth.intValue(),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(tabHeight.intValue(), MeasureSpec.EXACTLY));
        brandsTab.measure(
                MeasureSpec.makeMeasureSpec(tabWidth.intValue(),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(tabHeight.intValue(), MeasureSpec.EXACTLY));
        mineTab.measure(
                MeasureSpec.makeMeasureSpec(tabWidth.intValue(),MeasureSpec.EXACTLY),
                MeasureSpec.makeMeasureSpec(tabHeight.intValue(), MeasureSpec.EXACTLY));
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        float startPadding = 0;

        // The divider covers the whole bar, so its own width and height in onDraw equal the bar's.
        barDivider.layout(0, 0, r - l, b - t);

        // Normal tabs are bottom-aligned, leaving a band of height - tabHeight above them (72 px
        // in the 1080 example) that only the center tab reaches into.
        float top = height - tabHeight;

        homeTab.layout((int)startPadding, (int)top,
                (int)(tabWidth + startPadding), (int)(tabHeight + top));

        // Positions accumulate as floats and are truncated only when passed to layout, so rounding
        // does not drift across the five slots.
        startPadding += tabWidth;
        newsTab.layout((int)startPadding,
                (int)top, (int)(tabWidth + startPadding),
                (int)(tabHeight + top));

        startPadding += tabWidth;
        // The center slot advances startPadding by tabWidth like the others, so the five slots
        // stay evenly spaced. Its full height ends at the bar's bottom with the others.
        merchantsTab.layout((int)startPadding, (int)(height - centerTabHeight),
                (int)(centerTabWidth + startPadding),
                height);

        startPadding += tabWidth;
        brandsTab.layout(
                (int)startPadding,
                (int)top,
                (int)(tabWidth + startPadding),
                (int)(tabHeight + top));

        startPadding += tabWidth;
        mineTab.layout((int)startPadding,
                (int)top,
                (int)(tabWidth + startPadding),
                (int)(tabHeight + top));
    }

    /**
     * Re-tapping the active tab still updates currTab but raises no event; the clearing loop runs
     * either way.
     */
    private void switchSelect(int idx, MenuTab tab){
        currTab = idx;
        // Reads MenuTab's private isSelected, which MenuTab.setSelected keeps in step with the
        // icon and label state.
        if(!tab.isSelected) {
            tab.setSelected(true);
            if(selectListener != null){
                selectListener.onSelect(idx);
            }
        }

        for (MenuTab t: menuTabs){
            if(t != tab){
                t.setSelected(false);
            }
        }

    }

    public Integer getCurrTab(){
        return  currTab;
    }

    public void setSelectListener(SelectListener listener){
        this.selectListener = listener;
    }

    private class MenuTab extends LinearLayout {

        private ImageView iconImage;
        private ImageView pointImage;
        private TextView textView;
        private boolean isSelected = false;
        private Boolean isPending = false;
        private float textSize;

        public MenuTab(Context context, int resId,
                       String text) {
            super(context);

            setOrientation(VERTICAL);
            // Label size is a quarter of the normal tab height, e.g. 144 * 0.25 = 36 px, given in
            // raw pixels so it scales with the bar rather than the system font scale.
            textSize = tabHeight * 0.25f;

            iconImage = new ImageView(context);
            textView = new TextView(context);

            iconImage.setImageResource(resId);

            // A color state list, so the label color follows the selected state that setSelected
            // pushes to textView.
            textView.setTextColor(context.getResources().getColorStateList(R.color.tab_text_selector));
            textView.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);
            textView.setText(text);

            int textMarginTop = (int)(textSize * 0.23f);

            RelativeLayout.LayoutParams textParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);

            textParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
            textParams.addRule(RelativeLayout.CENTER_IN_PARENT);

            // Both children are inserted at index 0, so the icon added second ends up above the
            // label in the vertical layout.
            addViewInLayout(textView, 0, textParams);

            int imageTop = (int)(textSize * 0.35f);

            RelativeLayout.LayoutParams imgParams = new RelativeLayout.LayoutParams(
                    RelativeLayout.LayoutParams.MATCH_PARENT, tabHeight.intValue());
            // LinearLayout converts these RelativeLayout params into its own type when the child
            // is added, which is why the cast below holds.
            addViewInLayout(iconImage, 0, imgParams);
            // The icon gives up to the text the height that the text needs.
            ((LinearLayout.LayoutParams) iconImage.getLayoutParams()).weight = 1;
        }

        @Override
        public void setSelected(boolean selected) {
            iconImage.setSelected(selected);
            textView.setSelected(selected);
            isSelected = selected;
        }

        public void setIsPending(boolean pending){
            isPending =  pending;
            if(pending) {
                pointImage.setVisibility(View.VISIBLE);
            }else {
                pointImage.setVisibility(GONE);
            }
        }

        public Boolean getIsPeding(){
            return isPending;
        }
    }

    private class BarDivider extends View {

        private Paint paint;
        private int dividerColor;
        private int backgroundColor;
        private RectF arcRectF;

        public BarDivider(Context context) {
            super(context);
            paint = new Paint();
            paint.setAntiAlias(true);
            dividerColor = context.getResources().getColor(R.color.gray_light);
            backgroundColor = context.getResources().getColor(R.color.gray);
            arcRectF = new RectF();
        }

        @Override
        protected void onDraw(Canvas canvas) {
            super.onDraw(canvas);

            // These shadow the bar's fields and come from the divider itself, which onLayout sizes
            // to the whole bar.
            int width = getWidth();
            int height = getHeight();

            // Two thirds matches tabHeight / height (96/144), so top lines up with the top of the
            // normal tabs: 72 px when height is 216.
            float normalTabHeight = height * 0.6666667f;

            float top = height - normalTabHeight;
            float _left = width / (float)2;
            // Twice the bar height equals two slot widths, because the bar is five slots wide and
            // one slot tall.
            float _width = height + height;
            float radius = height * 0.5416667f;

            arcRectF.set(_left - radius, 1, _left + radius,
                    radius+radius);

            paint.setStyle(Paint.Style.FILL);

            paint.setColor(backgroundColor);
            // Only the band behind the normal tabs is filled; the area above it stays unpainted
            // around the taller center tab.
            canvas.drawRect(0, top, width, height, paint);

            // Divider line along the top of the normal tabs, with a gap in the middle.
            paint.setStrokeWidth(1);
            paint.setStyle(Paint.Style.STROKE);
            paint.setColor(dividerColor);
            canvas.drawLine(0, top,
                    _width,
                    top, paint);
            // With height 216 the lines run 0..432 and 648..1080, leaving the center slot 432..648
            // open.
            canvas.drawLine(_width + height, top,
                    width, top, paint);
        }
    }

    public int getBarTabHeight(){
        // Height of a normal tab truncated to whole pixels, not the full bar height.
        return tabHeight.intValue();
    }

    /**
     * Called with the 0-based slot index, only when a tap changes which tab is selected.
     */
    public interface SelectListener {
        void onSelect(int idx);
    }
}
