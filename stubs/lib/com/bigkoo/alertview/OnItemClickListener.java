/*
 * Stand-in for the AlertView library (com.bigkoo.alertview), written for this app: the callback
 * of an AlertView button. The object is the AlertView itself; position counts the destructive
 * entries first, then the other entries, from 0; the cancel button is -1.
 */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
