/*
 * Fixed, unmodifiable barcode format sets that decoders pass as the POSSIBLE_FORMATS hint.
 * ZxingManager joins the QR and Data Matrix sets to search for both.
 */
package net.evnero.qr.lib;

import com.google.zxing.BarcodeFormat;

import java.util.Collection;
import java.util.Collections;
import java.util.EnumSet;

import static com.google.zxing.BarcodeFormat.*;

public final class DecodeFormatManager {
    // Product (UPC/EAN/RSS) and industrial 1D formats.
    public static final Collection<BarcodeFormat> ONE_D_FORMATS = Collections.unmodifiableSet(EnumSet.of(
            UPC_A, UPC_E, EAN_13, EAN_8, RSS_14, RSS_EXPANDED, CODE_39, CODE_93, CODE_128, ITF, CODABAR));
    /**
     * Singleton sets cannot be changed, so a caller that needs a combined set copies one first, as
     * ZxingManager does.
     */
    public static final Collection<BarcodeFormat> QR_CODE_FORMATS = Collections.singleton(QR_CODE);
    public static final Collection<BarcodeFormat> DATA_MATRIX_FORMATS = Collections.singleton(DATA_MATRIX);

    private DecodeFormatManager() {
    }
}
