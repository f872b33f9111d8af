package net.evnero.qr.lib;

import android.app.Application;
import android.content.pm.PackageManager;
import android.hardware.Camera;
import android.view.SurfaceHolder;

import com.blankj.utilcode.util.Utils;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import io.reactivex.Observable;
import io.reactivex.subjects.PublishSubject;

import java.io.IOException;
import java.util.List;

/**
 * Drives the back camera through the old android.hardware.Camera API, in portrait, and emits
 * every preview frame on getDataSubject(). Called on the main thread.
 */
@SuppressWarnings("deprecation")
public class CameraManager {

    private final PublishSubject<CameraDataModel> mSubject = PublishSubject.create();
    private Camera mCamera;
    private boolean mPreviewing;

    // The arguments are not needed; the signature is the caller's.
    public CameraManager(Application app, ZxingConfig config) {
    }

    public static boolean isSupportCameraLedFlash() {
        return Utils.getApp().getPackageManager().hasSystemFeature(PackageManager.FEATURE_CAMERA_FLASH);
    }

    /**
     * Toggles the torch and returns whether it is now on; false when no camera is open.
     */
    public boolean switchFlashLight() {
        if (mCamera == null) {
            return false;
        }
        Camera.Parameters p = mCamera.getParameters();
        boolean on = !Camera.Parameters.FLASH_MODE_TORCH.equals(p.getFlashMode());
        p.setFlashMode(on ? Camera.Parameters.FLASH_MODE_TORCH : Camera.Parameters.FLASH_MODE_OFF);
        try {
            mCamera.setParameters(p);
            return on;
        } catch (RuntimeException e) {
            return !on;
        }
    }

    /**
     * The centred square scan area of an already rotated frame, its side 4/5 of the shorter
     * edge; null when the data is too short for width x height.
     */
    public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
        if (data == null || width <= 0 || height <= 0 || data.length < width * height) {
            return null;
        }
        int side = Math.min(width, height) * 4 / 5;
        return new PlanarYUVLuminanceSource(data, width, height,
                (width - side) / 2, (height - side) / 2, side, side, false);
    }

    public boolean isOpen() {
        return mCamera != null;
    }

    public void openDriver(SurfaceHolder holder) throws IOException {
        if (mCamera == null) {
            Camera camera;
            try {
                camera = Camera.open();
            } catch (RuntimeException e) {
                throw new IOException(e);
            }
            if (camera == null) {
                throw new IOException("No back camera");
            }
            mCamera = camera;
            try {
                Camera.Parameters p = camera.getParameters();
                List<String> modes = p.getSupportedFocusModes();
                if (modes != null && modes.contains(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE)) {
                    p.setFocusMode(Camera.Parameters.FOCUS_MODE_CONTINUOUS_PICTURE);
                    camera.setParameters(p);
                }
            } catch (RuntimeException ignored) {
            }
            // Portrait; ScanQRProxy rotates each frame the same way.
            camera.setDisplayOrientation(90);
        }
        mCamera.setPreviewDisplay(holder);
    }

    public void startPreview() {
        Camera camera = mCamera;
        if (camera == null || mPreviewing) {
            return;
        }
        Camera.Size size = camera.getParameters().getPreviewSize();
        int w = size == null ? 0 : size.width;
        int h = size == null ? 0 : size.height;
        camera.setPreviewCallback((data, c) -> mSubject.onNext(new CameraDataModel(data, w, h)));
        camera.startPreview();
        mPreviewing = true;
    }

    public void stopPreview() {
        if (mCamera != null && mPreviewing) {
            mCamera.setPreviewCallback(null);
            mCamera.stopPreview();
        }
        mPreviewing = false;
    }

    public void closeDriver() {
        stopPreview();
        if (mCamera != null) {
            mCamera.release();
            mCamera = null;
        }
    }

    public boolean isPreviewing() {
        return mPreviewing;
    }

    public void onDestroy() {
        closeDriver();
        mSubject.onComplete();
    }

    public Observable<CameraDataModel> getDataSubject() {
        return mSubject;
    }
}
