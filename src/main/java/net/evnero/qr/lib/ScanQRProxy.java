/*
 * Turns camera frames into decoded text. The constructor sets up one reusable MultiFormatReader
 * with format and UTF-8 hints. Each frame's luminance bytes are rotated a quarter turn and wrapped
 * by the SourceProvider, then read with decodeWithState; a frame with no result maps to an empty
 * string, so scanning continues.
 */
package net.evnero.qr.lib;

import android.text.TextUtils;

import cn.wl.android.lib.ui.BaseCommonActivity;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.yzq.zxinglibrary.bean.ZxingConfig;

import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.Hashtable;
import java.util.Vector;

/**
 * Decodes camera frames with ZXing on the io scheduler. The first non-empty text ends the scan
 * through successAndExit.
 */
public class ScanQRProxy extends BaseScanProxy {

    private final ZxingConfig mConfig;

    /**
     * One reader serves every frame; observeOn delivers frames one at a time, and decodeCore
     * resets it after each attempt.
     */
    private final MultiFormatReader multiFormatReader;

    /**
     * Supplies the luminance source for a rotated frame; the caller decides how it is built.
     */
    private final SourceProvider sourceProvider;
    private Hashtable<DecodeHintType, Object> hints;
    private Vector<BarcodeFormat> decodeFormats;

    protected ScanQRProxy(BaseCommonActivity act, ZxingConfig config, SourceProvider provider) {
        super(act, SCAN_QR);
        mConfig = config;
        sourceProvider = provider;
        multiFormatReader = new MultiFormatReader();
        initQRConfig();
    }

    private void initQRConfig() {
        hints = new Hashtable<>();
        decodeFormats = new Vector<>();

        // 1D barcode formats are added only when the config enables them; QR Code and Data Matrix
        // are always added.
        if (mConfig.isDecodeBarCode()) {
            decodeFormats.addAll(DecodeFormatManager.ONE_D_FORMATS);
        }

        decodeFormats.addAll(DecodeFormatManager.QR_CODE_FORMATS);
        decodeFormats.addAll(DecodeFormatManager.DATA_MATRIX_FORMATS);

        hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
        hints.put(DecodeHintType.CHARACTER_SET, "UTF-8");
        // Set once here; decodeWithState reuses these hints for every frame.
        multiFormatReader.setHints(hints);
    }

    @Override
    protected Disposable actualDataSource(Observable<CameraDataModel> observable) {
        return observable
                .observeOn(Schedulers.io())
                .flatMap(cameraDataModel -> {
                    Result result = null;
                    try {
                        // Any exception from rotating or decoding is printed and swallowed, so one
                        // bad frame does not end the stream.
                        result = decode(cameraDataModel.getData(), cameraDataModel.getWidth(), cameraDataModel.getHeight());
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    // RxJava 2 forbids null items, so a missing result becomes "".
                    return Observable.just(null == result ? "" : result.getText());
                })
                .observeOn(AndroidSchedulers.mainThread())
                .compose(mAct.bindDestroy())
                .subscribe(ret -> {
                    // 结果是空时, 继续解码
                    if (!TextUtils.isEmpty(ret)) {
                        successAndExit(ret);
                    }
                });
    }

    /**
     * Rotates the first width × height bytes a quarter turn clockwise: the pixel at (x, y) moves
     * to row x, column height - 1 - y. With width 4 and height 2, source index 1 goes to 1 * 2 + 2
     * - 0 - 1 = 3. Bytes past width × height stay zero.
     */
    private Result decode(byte[] data, int width, int height) {
        byte[] rotatedData = new byte[data.length];
        for (int y = 0; y < height; y++) {
            for (int x = 0; x < width; x++)
                rotatedData[x * height + height - y - 1] = data[x + y * width];
        }
        // Width and height are swapped to match the rotated frame.
        PlanarYUVLuminanceSource source = sourceProvider.buildLuminanceSource(rotatedData, height, width);
        return decodeCore(source);
    }

    private Result decodeCore(PlanarYUVLuminanceSource source) {
        Result ret = null;
        // A null source yields a null result, which becomes "" upstream.
        if (null != source) {
            BinaryBitmap bitmap = new BinaryBitmap(new HybridBinarizer(source));
            try {
                // ReaderException covers frames with no readable code; they give null.
                ret = multiFormatReader.decodeWithState(bitmap);
            } catch (ReaderException ignored) {
            } finally {
                // Reset runs on both paths so no decoder state carries into the next frame.
                multiFormatReader.reset();
            }
        }
        return ret;
    }

    public interface SourceProvider {
        PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height);
    }
}
