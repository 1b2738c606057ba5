/*
 * Stand-in for the ConvenientBanner library (com.bigkoo.convenientbanner), written for this app:
 * called with the position of the banner page that was tapped.
 */
package com.bigkoo.convenientbanner.listener;

public interface OnItemClickListener {
    void onItemClick(int position);
}
