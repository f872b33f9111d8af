package cn.wl.android.lib.utils;

import android.view.View;

/**
 * A click listener written as doClick.
 */
public abstract class OnClick implements View.OnClickListener {
    @Override
    public void onClick(View v) {
        doClick(v);
    }

    protected abstract void doClick(View v);
}
