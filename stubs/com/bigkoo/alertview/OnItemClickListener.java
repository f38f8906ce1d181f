/*
 * Replacement for the AlertView library's listener, which is not served: called with the AlertView
 * and the position of the tapped button.
 */
package com.bigkoo.alertview;

public interface OnItemClickListener {
    void onItemClick(Object o, int position);
}
