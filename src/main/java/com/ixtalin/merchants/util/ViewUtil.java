/*
 * Sizes grid cells, grids and lists from the screen width or measured child heights, and builds
 * picture URLs sized to the screen. Every cell size follows one formula: the screen width less
 * (columns + 1) gaps, divided by columns.
 */
package com.ixtalin.merchants.util;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.ixtalin.merchants.R;
import com.ixtalin.merchants.constant.Constant;
import com.ixtalin.merchants.http.API;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

public class ViewUtil {
    /**
     * Every adapter item must be a RelativeLayout or the cast fails. Height = cell width × rate is
     * applied to each item's iv_pic. Items come from getView with a null convertView and parent,
     * and notifyDataSetChanged then asks the adapter to redraw.
     */
    public static void setGridViewHeightBasedOnChildren(BaseAdapter adapter, PullToRefreshGridView listView, Integer numColumns, double horizontalSpacing, float rate) {
        // For example, a 1080 px screen with 3 columns and 30 px spacing gives (1080 - 4 × 30) / 3
        // = 320 px per cell.
        double width = (getScreenWidth(listView.getContext()) - (numColumns + 1) * horizontalSpacing) / numColumns;
        Integer height = (int) (width * rate);
        for (int i = 0; i < adapter.getCount(); i++) {
            RelativeLayout listItem =(RelativeLayout) adapter.getView(i, null, null);
            if(listItem!=null){
                View iv_pic = listItem.findViewById(R.id.iv_pic);
                if(iv_pic!=null){
                    ViewGroup.LayoutParams params = iv_pic.getLayoutParams();
                    params.height = height;
                    iv_pic.setLayoutParams(params);
                }
            }
        }
        adapter.notifyDataSetChanged();
    }

    /**
     * Fixes the GridView's own height so it can sit inside a scrolling parent, using a fixed 4:3
     * cell (height = 0.75 × width).
     */
    public static void setGridViewHeightBasedOnChildren(GridView listView, Integer numColumns, double horizontalSpacing) {
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
        double width = (getScreenWidth(listView.getContext()) - (numColumns + 1) * horizontalSpacing) / numColumns;
        Integer height = (int) (width * 0.75);
        // Ceiling division: 7 items in 3 columns gives 2 + 1 = 3 rows, and 6 items gives exactly
        // 2.
        Integer totalLines = listAdapter.getCount() % numColumns == 0 ? listAdapter.getCount() / numColumns
                : listAdapter.getCount() / numColumns + 1;
        ViewGroup. LayoutParams params = listView.getLayoutParams();
        // One gap per row plus one extra: 3 rows of 240 px with 30 px spacing gives 720 + 90 + 30
        // = 840 px.
        params.height = (int) ((height * totalLines) + (horizontalSpacing * totalLines))+(int)horizontalSpacing;
        listView.setLayoutParams(params);
        // getChildAt covers only views currently attached, so positions without a child return
        // null and are skipped.
        for (int i = 0; i < listView.getCount(); i++) {
            RelativeLayout listItem =(RelativeLayout) listView.getChildAt(i);
            if(listItem!=null){
                ViewGroup. LayoutParams relativeLayoutparams = listItem.getLayoutParams();
                relativeLayoutparams.height = height;
                listItem.setLayoutParams(relativeLayoutparams);
                listAdapter.notifyDataSetChanged();
                View iv_pic = listItem.findViewById(R.id.iv_pic);
                if(iv_pic!=null){
                    ViewGroup.LayoutParams iv_picparams = iv_pic.getLayoutParams();
                    iv_picparams.height = height;
                    iv_pic.setLayoutParams(iv_picparams);
                }
            }
        }
    }
    /**
     * Measures each row unconstrained (measure(0, 0) means UNSPECIFIED), adds a fixed 25 px per
     * row and 50 px at the end, and sets that as the list height. For example, 4 rows of 100 px
     * give 4 × 125 + 50 = 550.
     */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        BaseAdapter listAdapter = (BaseAdapter) listView.getAdapter();
        if (listAdapter == null) {
            // pre-condition
            return;
        }
        int totalHeight = 0;
        for (int i = 0; i < listAdapter.getCount(); i++) {
            View listItem = listAdapter.getView(i, null, listView);
            listItem.measure(0, 0);
            totalHeight += listItem.getMeasuredHeight() + 25;
        }
        ViewGroup.LayoutParams params = listView.getLayoutParams();
        params.height = totalHeight + 50;
        listView.setLayoutParams(params);
    }

    /**
     * Physical pixel width of the default display from the window manager, as used by every sizing
     * method here.
     */
    public static int getScreenWidth(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        return dm.widthPixels;
    }

    public static int getScreenHeight(Context context) {
        DisplayMetrics dm = new DisplayMetrics();
        WindowManager mWindowManager = (WindowManager) context
                .getSystemService(Context.WINDOW_SERVICE);
        mWindowManager.getDefaultDisplay().getMetrics(dm);
        return dm.heightPixels;
    }

    /**
     * The URL is FILE_DOWNLOAD + token/pic/width/height at full screen width. For example, 1080 px
     * at scale 0.5 asks for 1080×540.
     */
    public static String generatePicUrl(Context context, String pic, double scale) {
        int width = getScreenWidth(context);
        int height = (int) (width * scale);
        return API.FILE_DOWNLOAD + Constant.Token+"/"+pic+"/"+width+"/"+height;
    }

    /**
     * An int argument picks this overload: 1080 px in 2 columns asks for 540×405. Integer division
     * drops any remainder.
     */
    public static String generatePicUrl(Context context, String pic, int column) {
        int width = ViewUtil.getScreenWidth(context) / column;
        int height = (int) (width * 0.75);
        return API.FILE_DOWNLOAD + Constant.Token+"/"+pic+"/"+width+"/"+height;
    }
}
