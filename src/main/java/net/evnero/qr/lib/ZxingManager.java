/*
 * Decodes a QR or Data Matrix code from a Bitmap with ZXing. It copies the ARGB pixels into a
 * luminance source, binarizes them and runs MultiFormatReader limited to those two formats. Any
 * failure, including finding no code, gives null.
 */
package net.evnero.qr.lib;

import android.graphics.Bitmap;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;

import java.util.ArrayList;
import java.util.Collection;
import java.util.EnumMap;
import java.util.Map;

public final class ZxingManager {

    private ZxingManager() {
    }

    /**
     * The QR or Data Matrix code in the bitmap, or null when there is none or decoding fails.
     */
    public static Result getResult(Bitmap bitmap) {
        if (bitmap == null) {
            return null;
        }
        try {
            int w = bitmap.getWidth();
            int h = bitmap.getHeight();
            // Holds w*h ints, so a large bitmap costs four more bytes per pixel; CameraUtils
            // subsamples photos before calling.
            int[] pixels = new int[w * h];
            bitmap.getPixels(pixels, 0, w, 0, 0, w, h);

            // Copied into an ArrayList because the singleton sets reject addAll.
            Collection<BarcodeFormat> formats = new ArrayList<>(DecodeFormatManager.QR_CODE_FORMATS);
            formats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);
            Map<DecodeHintType, Object> hints = new EnumMap<>(DecodeHintType.class);
            // TRY_HARDER makes the reader search more thoroughly, at the cost of speed.
            hints.put(DecodeHintType.TRY_HARDER, Boolean.TRUE);
            hints.put(DecodeHintType.POSSIBLE_FORMATS, formats);
            // Byte-mode text in the code is read as UTF-8.
            hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");

            BinaryBitmap bb = new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, pixels)));
            return new MultiFormatReader().decode(bb, hints);
        } catch (Exception e) {
            return null;
        }
    }
}
