package cn.wl.android.lib.ui.internal;

import android.content.Context;

import cn.wl.android.lib.utils.result.RxResult;

/**
 * A host that can start activities for a result.
 */
public interface IRxOption {
    Context getOptionContext();

    RxResult getRxResult();
}
