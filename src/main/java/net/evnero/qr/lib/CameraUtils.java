package net.evnero.qr.lib;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.google.zxing.Result;

public final class CameraUtils {

    private CameraUtils() {
    }

    /**
     * The text of the QR code in the image file at path, or "" on any failure.
     */
    public static String obtainQrData(String path) {
        try {
            // Large photos are subsampled to about 1024 px on the longer side.
            BitmapFactory.Options o = new BitmapFactory.Options();
            o.inJustDecodeBounds = true;
            BitmapFactory.decodeFile(path, o);
            o.inSampleSize = Math.max(1, Math.max(o.outWidth, o.outHeight) / 1024);
            o.inJustDecodeBounds = false;
            Bitmap bitmap = BitmapFactory.decodeFile(path, o);
            Result result = ZxingManager.getResult(bitmap);
            if (result != null && result.getText() != null) {
                return result.getText();
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return "";
    }
}
