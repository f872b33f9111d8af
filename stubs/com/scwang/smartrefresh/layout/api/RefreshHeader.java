// Stand-in for SmartRefreshLayout 1.1.x RefreshHeader: the view shown above the pulled content.
package com.scwang.smartrefresh.layout.api;

import android.view.View;

public interface RefreshHeader {

    int STATE_PULL = 0;
    int STATE_RELEASE = 1;
    int STATE_REFRESHING = 2;

    View getView();

    /** One of the STATE_ constants, called by the layout as the pull changes. */
    void onStateChanged(int state);
}
