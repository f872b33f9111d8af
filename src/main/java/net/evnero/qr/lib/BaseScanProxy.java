/*
 * Base for scan handlers that subscribe to a stream of camera frames and report one decoded
 * result. Subclasses turn the Observable into a Disposable in actualDataSource. bindDataSource
 * disposes any earlier subscription first, and onDestroy ends the current one. A static flag
 * shared by every instance lets only the first success through until resetLock clears it.
 */
package net.evnero.qr.lib;

import android.graphics.Rect;

import cn.wl.android.lib.ui.BaseCommonActivity;
import cn.wl.android.lib.utils.result.RxResult;

import io.reactivex.Observable;
import io.reactivex.disposables.Disposable;
import io.reactivex.functions.Consumer;

import java.util.concurrent.atomic.AtomicBoolean;

public abstract class BaseScanProxy {
    public static final int SCAN_QR = 1;//二维码类型
    public static final int SCAN_CN = 2;

    /**
     * Because this is static, one success in any proxy blocks all others. compareAndSet ensures
     * only one caller wins across threads.
     */
    private static final AtomicBoolean done = new AtomicBoolean(false);

    public static void resetLock() {
        done.set(false);
    }

    protected final Rect mMaskRect = new Rect();

    protected final int type;
    protected final BaseCommonActivity mAct;

    protected BaseScanProxy(BaseCommonActivity mAct, int type) {
        this.type = type;
        this.mAct = mAct;
    }

    public void bindDataSource(Observable<CameraDataModel> ob) {
        if (mDisposable != null) {
            mDisposable.dispose();
        }
        mDisposable = actualDataSource(ob);
    }

    protected abstract Disposable actualDataSource(Observable<CameraDataModel> ob);

    //如果事件已经执行过,则不再继续执行
    protected void successAndExit(String result) {
        if (done.compareAndSet(false, true)) {
            ScanResultModel model = new ScanResultModel(type, result, true);
            RxResult.exitWithSerializable(mAct, model);
        }
    }

    protected void successAndCall(String result) {
        if (done.compareAndSet(false, true)) {
            ScanResultModel model = new ScanResultModel(type, result, true);
            if (mResultCallback != null) {
                // Callback exceptions are printed and swallowed, and the done flag stays set
                // afterwards.
                try {
                    mResultCallback.accept(model);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        }
    }

    private Consumer<ScanResultModel> mResultCallback;
    private Disposable mDisposable;

    public void setResultCallback(Consumer<ScanResultModel> callback) {
        mResultCallback = callback;
    }

    public void onDestroy() {
        if (mDisposable != null) {
            mDisposable.dispose();
            mDisposable = null;
        }
    }

    public void setMaskRect(Rect maskRect) {
        mMaskRect.set(maskRect);
    }

    /**
     * Order is left, top, right, bottom, and a new array is built on each call.
     */
    public int[] getMaskArray() {
        return new int[]{mMaskRect.left, mMaskRect.top, mMaskRect.right, mMaskRect.bottom};
    }
}
