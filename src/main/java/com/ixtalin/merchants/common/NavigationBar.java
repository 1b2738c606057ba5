/*
 * Wraps the header layout found by R.id.navigation_header_container and exposes its title, logo,
 * left and right icons and texts. A constructor locates the header in either a View or an
 * Activity, and init looks up the child views. Each setter makes its child visible, fills it and
 * returns this so calls can chain, for example new
 * NavigationBar(this).setTitle("x").setLeftImage(id). BaseActivity reads the left icon and the
 * title text from it to wire the back button.
 */
package com.ixtalin.merchants.common;

import android.app.Activity;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.ixtalin.merchants.R;

/**
 * 导航栏
 */
public class NavigationBar {
    /**
     * 标题栏View
     */
    public View titleView;
    /**
     * 标题文本
     */
    public TextView titleTextView;
    /**
     * 左侧图标
     */
    public ImageView leftImageView;
    /**
     * 右侧图标
     */
    public ImageView rightImageView;
    /**
     * 左侧文字
     */
    public TextView leftTextView;
    /**
     * 右侧文字
     */
    public TextView rightTextView;

    private ImageView logoImageView;

    /**
     * 构造器
     *
     * @param context 父界面View
     */
    public NavigationBar(View context) {
        // The search starts from the given root view. When the header is absent, titleView is
        // null, init sets nothing and every setter does nothing.
        titleView = context.findViewById(R.id.navigation_header_container);
        init();
    }

    /**
     * 构造器
     *
     * @param context 父界面Activity
     */
    public NavigationBar(Activity context) {
        // Same as the View constructor, but it searches the activity's content.
        titleView = context.findViewById(R.id.navigation_header_container);
        init();
    }

    /**
     * 初始化各种控件
     */
    public void init() {
        // The header layout must contain all six ids. findViewById returns null for a missing one,
        // and the matching setter or reset would then throw NullPointerException.
        if (titleView != null) {
            titleTextView = (TextView) titleView.findViewById(R.id.title);
            logoImageView=(ImageView)titleView.findViewById(R.id.logo);
            leftImageView = (ImageView) titleView.findViewById(R.id.left_image);
            leftTextView = (TextView) titleView.findViewById(R.id.left_text);
            rightImageView = (ImageView) titleView.findViewById(R.id.right_image);
            rightTextView = (TextView) titleView.findViewById(R.id.right_text);
        }
    }

    /**
     * 设置标题文字
     * @param title
     * @return
     */
    public NavigationBar setTitle(String title) {
        if (titleView != null) {
            // Title and logo share one slot: showing the text hides the logo, and setLogoImage
            // does the reverse.
            logoImageView.setVisibility(View.GONE);
            titleTextView.setVisibility(View.VISIBLE);
            titleTextView.setText(title);
        }
        return this;
    }
    /**
     * 设置logo
     * @param resId
     * @return
     */
    public NavigationBar setLogoImage(int resId) {
        if (titleView != null) {
            titleTextView.setVisibility(View.GONE);
            logoImageView.setVisibility(View.VISIBLE);
            logoImageView.setImageResource(resId);
        }
        return this;
    }

    /**
     * 设置左侧图标
     *
     * @param resId
     * @return
     */
    public NavigationBar setLeftImage(int resId) {
        // Setters only ever make views visible, so reset is the way to hide them again.
        if (titleView != null) {
            leftImageView.setVisibility(View.VISIBLE);
            leftImageView.setImageResource(resId);
        }
        return this;
    }

    /**
     * 设置左侧文字
     *
     * @param text
     * @return
     */
    public NavigationBar setLeftText(String text) {
        if (titleView != null) {
            leftTextView.setVisibility(View.VISIBLE);
            leftTextView.setText(text);
        }
        return this;
    }

    /**
     * 设置右侧图标
     *
     * @param resId
     * @return
     */
    public NavigationBar setRightImage(int resId) {
        if (titleView != null) {
            rightImageView.setVisibility(View.VISIBLE);
            rightImageView.setImageResource(resId);
        }
        return this;
    }

    /**
     * 设置右侧文字
     *
     * @param text
     * @return
     */
    public NavigationBar setRightText(String text) {
        if (titleView != null) {
            rightTextView.setVisibility(View.VISIBLE);
            rightTextView.setText(text);
        }
        return this;
    }

    /**
     * 重置
     * @return
     */
    public NavigationBar reset() {
        // Hides all six children but, unlike the setters, does not check titleView, so it needs a
        // header that was found. Chain setters after it to rebuild the bar.
        titleTextView.setVisibility(View.GONE);
        logoImageView.setVisibility(View.GONE);
        leftImageView.setVisibility(View.GONE);
        rightImageView.setVisibility(View.GONE);
        leftTextView.setVisibility(View.GONE);
        rightTextView.setVisibility(View.GONE);
        return this;
    }

    public View getTitleView() {
        return titleView;
    }

    public TextView getTitleTextView() {
        return titleTextView;
    }

    public ImageView getLeftImageView() {
        return leftImageView;
    }

    public ImageView getRightImageView() {
        return rightImageView;
    }

    public TextView getLeftTextView() {
        return leftTextView;
    }

    public TextView getRightTextView() {
        return rightTextView;
    }

    public ImageView getLogoImageView() {
        return logoImageView;
    }

    /**
     * Replaces the logo view that setTitle, setLogoImage and reset toggle.
     */
    public void setLogoImageView(ImageView logoImageView) {
        this.logoImageView = logoImageView;
    }
}
