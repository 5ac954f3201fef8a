/*
 * Stand-in for the nice-spinner library's selection listener (org.angmarch.views, which no
 * registry serves).
 */
package org.angmarch.views;

import android.view.View;

public interface OnSpinnerItemSelectedListener {
    void onItemSelected(NiceSpinner parent, View view, int position, long id);
}
