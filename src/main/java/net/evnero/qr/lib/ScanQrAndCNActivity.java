/*
 * Hosts the camera scan screen and returns a ScanResultModel to its caller. start requests camera
 * permission, launches this activity for a result and maps the reply to a model. The camera's
 * lifecycle follows the activity: onStart creates the CameraManager, onResume calls startPreview,
 * which opens the camera at once or waits for surfaceCreated, then binds each scan proxy to the
 * camera's frames; onPause calls stopPreview, which reverses all of it. trySelectPhoto pauses the
 * camera and decodes a picked image instead. mFlags is a bit mask of scan types that decides which
 * proxies exist.
 */
package net.evnero.qr.lib;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatDelegate;
import androidx.constraintlayout.widget.ConstraintLayout;
import androidx.constraintlayout.widget.ConstraintSet;

import cn.wl.android.lib.ui.BaseActivity;
import cn.wl.android.lib.ui.internal.IRxOption;
import cn.wl.android.lib.utils.IntentHelper;
import cn.wl.android.lib.utils.Lists;
import cn.wl.android.lib.utils.OnClick;
import cn.wl.android.lib.utils.Toasts;
import cn.wl.android.lib.utils.ViewHelper;
import cn.wl.android.lib.utils.result.RxResult;

import com.yzq.zxinglibrary.android.BeepManager;
import com.yzq.zxinglibrary.android.InactivityTimer;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

public class ScanQrAndCNActivity extends BaseActivity implements SurfaceHolder.Callback {

    /**
     * Request code start uses to launch this activity for a result.
     */
    public static final int RC_CODE = 108;

    private String mMaskHint;

    private InactivityTimer mInactivityTimer;
    private BeepManager mBeepManager;

    private ZxingConfig mZxingConfig;

    /**
     * True between surfaceCreated and surfaceDestroyed; startPreview uses it to choose between
     * starting now and waiting.
     */
    private boolean hasSurface;
    /**
     * Bit mask of BaseScanProxy types, read from the "flags" extra with SCAN_QR as default.
     */
    private int mFlags = 0;

    /**
     * Replaced on every onStart; null until the first one.
     */
    private CameraManager mCameraManager;

    private SurfaceHolder surfaceHolder;

    private List<BaseScanProxy> mScanProxies;

    TextView tvHint;
    ConstraintLayout clRoot;
    ImageView ivBack;
    SurfaceView preView;
    ScanMarkView smvScan;
    LinearLayout llLight;
    LinearLayout llAlbum;

    static {
        // Runs once, when the class loads, and applies to the whole process.
        AppCompatDelegate.setCompatVectorFromResourcesEnabled(true);
    }


    /**
     * Permission denied shows a toast and completes with no item. When granted, the activity is
     * launched with the flags; a successful result is cast to ScanResultModel, and anything else
     * becomes ScanResultModel.empty().
     */
    public static Observable<ScanResultModel> start(IRxOption option, int scanFlags) {
        return IntentHelper.requestCameraPermission(option)
                .flatMap(b -> {
                    if (!b) {
                        Toasts.show("获取权限失败, 跳转相册界面失败!");
                        return Observable.empty();
                    }
                    Context context = option.getOptionContext();
                    Intent intent = new Intent(context, ScanQrAndCNActivity.class);
                    intent.putExtra("flags", scanFlags);
                    return option.getRxResult().start(intent, RC_CODE)
                            .asSerializable();
                })
                .map(result -> {
                    if (result.isSuccess()) {
                        return (ScanResultModel) result.getData();
                    } else {
                        return ScanResultModel.empty();
                    }
                });
    }

    @Override
    protected Object getLayoutResource() {
        return R.layout.activity_base_scan;
    }

    @Override
    protected void beforeCreateView(Bundle savedInstanceState) {
        super.beforeCreateView(savedInstanceState);
        // Format string whose placeholder initScanProxy fills with the scan type names.
        mMaskHint = getString(R.string.scan_mask_hint);
        Window window = getWindow();
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            window.setStatusBarColor(Color.BLACK);
        }

        // getExtras() can be null or hold another type; either exception is only logged, and the
        // null check below falls back to a default ZxingConfig.
        try {
            mFlags = getIntent().getIntExtra("flags", BaseScanProxy.SCAN_QR);
            mZxingConfig = (ZxingConfig) getIntent().getExtras().get("zxingConfig");
        } catch (Exception e) {
            Log.i("config", e.toString());
        }
        if (null == mZxingConfig) {
            mZxingConfig = new ZxingConfig();
        }

        hasSurface = false;
        mInactivityTimer = new InactivityTimer(this);
        mBeepManager = new BeepManager(mActivity);

        // Vibrate and beep on success follow the config.
        mBeepManager.setVibrate(mZxingConfig.isShake());
        mBeepManager.setPlayBeep(mZxingConfig.isPlayBeep());
    }

    @Override
    protected void initViewCreated(Bundle savedInstanceState) {
        tvHint = findViewById(R.id.tv_hint);
        clRoot = findViewById(R.id.cl_root);
        ivBack = findViewById(R.id.iv_back);
        preView = findViewById(R.id.pre_view);
        smvScan = findViewById(R.id.smv_scan);
        llLight = findViewById(R.id.ll_light);
        llAlbum = findViewById(R.id.ll_album);


        // Must run after tvHint is found, because it writes the hint text.
        initScanProxy(mFlags);

        ivBack.setOnClickListener(new OnClick() {
            @Override
            protected void doClick(View v) {
                onBackPressed();
            }
        });

        // The flash button is shown only when the device reports an LED flash.
        ViewHelper.setVisible(llLight, CameraManager.isSupportCameraLedFlash());
        llLight.setOnClickListener(new OnClick() {
            @Override
            protected void doClick(View v) {
                // The button's selected state mirrors the value switchFlashLight returns;
                // mCameraManager exists from onStart on.
                v.setSelected(mCameraManager.switchFlashLight());
            }
        });
        llAlbum.setOnClickListener(new OnClick() {
            @Override
            protected void doClick(View v) {
                trySelectPhoto();
            }
        });
        // Posted so it runs after layout, when the bounds are real; every proxy gets the same
        // Rect, in the parent's coordinates.
        smvScan.post(() -> {
            Rect rect = new Rect();

            rect.set(smvScan.getLeft(), smvScan.getTop(), smvScan.getRight(), smvScan.getBottom());
            for (BaseScanProxy proxy : mScanProxies) {
                proxy.setMaskRect(rect);
            }
        });
        clRoot.post(() -> {
            // The album is hidden only when the flags equal SCAN_CN exactly, not when that bit is
            // one of several.
            boolean hideAlbum = mFlags == BaseScanProxy.SCAN_CN;
            ViewHelper.setVisible(llAlbum, !hideAlbum);


            if (hideAlbum) {
                // 相册入口隐藏时, 闪光灯按钮水平居中
                ConstraintSet set = new ConstraintSet();
                set.clone(clRoot);
                set.connect(R.id.ll_light, ConstraintSet.LEFT, ConstraintSet.PARENT_ID, ConstraintSet.LEFT);
                set.connect(R.id.ll_light, ConstraintSet.RIGHT, ConstraintSet.PARENT_ID, ConstraintSet.RIGHT);
                set.applyTo(clRoot);
            }
        });
    }

    /**
     * The preview stops first so the camera is free while the picker is open. A picked image with
     * a QR hit gives a success model; a picked image with no hit, or without the SCAN_QR bit,
     * gives a failure model; a cancelled pick or empty list gives a model marked cancelled.
     */
    private void trySelectPhoto() {
        stopPreview();
        IntentHelper.startAlbum(this, 1)
                .doOnNext(r -> {
                    showLoadingAlert("正在解析图片...");
                })
                .observeOn(Schedulers.io())
                .map(r -> {
                    if (r.isSuccess()) {
                        // The picker's data is taken as a list of paths, and only the first one is
                        // used.
                        List<String> data = (List<String>) r.getData();
                        if (!Lists.isEmpty(data)) {
                            String path = data.get(0);
                            if ((mFlags & BaseScanProxy.SCAN_QR) != 0) {
                                String qrData = CameraUtils.obtainQrData(path);
                                if (!TextUtils.isEmpty(qrData)) {
                                    return new ScanResultModel(BaseScanProxy.SCAN_QR, qrData, true);
                                }
                            }
                            return ScanResultModel.empty();
                        }
                    }
                    ScanResultModel model = ScanResultModel.empty();
                    model.setCancel(true);
                    return model;
                })
                .onErrorReturn(e -> ScanResultModel.empty())
                .compose(this.bindDestroy())
                .observeOn(AndroidSchedulers.mainThread())
                .subscribe(model -> {
                    if (model.isCancel()) {
                        Toasts.show("操作已取消!");
                    } else if (model.isSuccess()) {
                        // Hands the successful model back to the caller through RxResult.
                        RxResult.exitWithSerializable(mActivity, model);
                    } else {
                        Toasts.show("图片解析失败!");
                    }
                }, e -> {
                    startPreview();
                    hideLoadingAlert();
                    Toasts.show("图片解析失败!");
                }, () -> {
                    // Completion restarts the camera and hides the loading dialog after every
                    // outcome.
                    startPreview();
                    hideLoadingAlert();
                });
    }

    /**
     * Only the SCAN_QR bit creates a proxy; with no matching bit the list stays empty and the hint
     * gets an empty name.
     */
    private void initScanProxy(int flags) {
        StringBuilder name = new StringBuilder();
        mScanProxies = new ArrayList<>();
        if ((flags & BaseScanProxy.SCAN_QR) != 0) {
            BaseScanProxy proxy = initQRScan();
            mScanProxies.add(proxy);
            name.append("二维码");
        }
        String text = String.format(mMaskHint, name.toString());
        tvHint.setText(text);
    }

    private BaseScanProxy initQRScan() {
        // mCameraManager is read only when a frame is decoded, because onStart creates it after
        // this runs.
        return new ScanQRProxy(mActivity, mZxingConfig, (data, width, height) -> mCameraManager.buildLuminanceSource(data, width, height));
    }

    @Override
    protected void onStart() {
        super.onStart();
        // A new manager and holder are fetched on every start, ahead of onResume.
        mCameraManager = new CameraManager(getApplication(), mZxingConfig);
        surfaceHolder = preView.getHolder();
    }

    @Override
    protected void onResume() {
        super.onResume();
        startPreview();
        // stopPreview closed the camera, so if the button still shows the flash on, it is switched
        // again after a delay of 400, and the button takes the returned state.
        timerDelay(400, () -> {
            try {
                if (null != llLight && llLight.isSelected()) {
                    llLight.setSelected(mCameraManager.switchFlashLight());
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        });
    }

    @Override
    protected void onPause() {
        super.onPause();
        stopPreview();
    }

    private void startPreview() {
        // Without a surface the camera waits: surfaceCreated calls tryStartCamera once the surface
        // exists.
        if (hasSurface) {
            tryStartCamera(surfaceHolder);
        } else {
            surfaceHolder.addCallback(this);
        }

        mBeepManager.updatePrefs();
        mInactivityTimer.onResume();
    }

    private void tryStartCamera(SurfaceHolder surfaceHolder) {
        if (surfaceHolder == null) {
            throw new IllegalStateException("No SurfaceHolder provided");
        }
        if (!mCameraManager.isOpen()) {
            try {
                mCameraManager.openDriver(surfaceHolder);
            } catch (IOException ioe) {
                ioe.printStackTrace();
            }
        }
        mCameraManager.startPreview();
        smvScan.startScan();

        // Proxies are rebound on every start because stopPreview calls onDestroy on each of them.
        if (!Lists.isEmpty(mScanProxies)) {
            for (BaseScanProxy proxy : mScanProxies) {
                proxy.bindDataSource(mCameraManager.getDataSubject());
                proxy.setResultCallback(mScanResultCallback);
            }
        }
    }

    /**
     * A decoded result stops the camera if it is still previewing and shows the result text in a
     * toast.
     */
    private Consumer<ScanResultModel> mScanResultCallback = model -> {
        if (mCameraManager.isPreviewing()) {
            stopPreview();
        }
        Toasts.show(model.getName());
    };

    /**
     * The camera stops before it is closed, the animation stops, and each proxy loses its callback
     * so no late result arrives.
     */
    private void stopPreview() {
        mInactivityTimer.onPause();
        mCameraManager.stopPreview();
        mCameraManager.closeDriver();
        smvScan.stopScan();

        if (!Lists.isEmpty(mScanProxies)) {
            for (BaseScanProxy proxy : mScanProxies) {
                proxy.setResultCallback(null);
                proxy.onDestroy();
            }
        }

        // Removing a callback that is still pending keeps a late surfaceCreated from reopening the
        // camera after a pause.
        if (!hasSurface) {
            surfaceHolder.removeCallback(this);
        }
    }

    @Override
    protected void onDestroy() {
        if (null != mInactivityTimer) {
            mInactivityTimer.shutdown();
        }
        if (null != mCameraManager) {
            mCameraManager.onDestroy();
        }
        super.onDestroy();
        if (mBeepManager != null) {
            mBeepManager.close();
            mBeepManager = null;
        }
        // Clears the lock that BaseScanProxy holds across all instances.
        BaseScanProxy.resetLock();

        if (!Lists.isEmpty(mScanProxies)) {
            // Each proxy's onDestroy runs again, then the list is dropped.
            for (BaseScanProxy proxy : mScanProxies) proxy.onDestroy();
            mScanProxies.clear();
            mScanProxies = null;
        }
    }

    @Override
    public void surfaceCreated(SurfaceHolder holder) {
        // The guard keeps a repeated surfaceCreated from starting the camera twice.
        if (!hasSurface) {
            hasSurface = true;
            tryStartCamera(holder);
        }
    }

    @Override
    public void surfaceDestroyed(SurfaceHolder holder) {
        // The next startPreview will wait for surfaceCreated again.
        hasSurface = false;
    }

    @Override
    public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

    }
}
