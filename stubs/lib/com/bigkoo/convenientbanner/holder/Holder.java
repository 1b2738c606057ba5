/*
 * Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner), written for this app:
 * one banner page. createView makes the page's view, UpdateUI fills it with the item at the
 * given position.
 */
package com.bigkoo.convenientbanner.holder;

import android.content.Context;
import android.view.View;

public interface Holder<T> {
    View createView(Context context);

    void UpdateUI(Context context, int position, T data);
}
