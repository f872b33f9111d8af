/*
 * Checks ZxingManager.getResult on bitmaps: one drawn from a ZXing QR matrix decodes to its text,
 * while an untouched bitmap of zero pixels gives null, and so does a null bitmap.
 */
package net.evnero.qr.lib

import android.graphics.Bitmap
import android.graphics.Color
import com.google.zxing.BarcodeFormat
import com.google.zxing.qrcode.QRCodeWriter
import org.junit.Assert.assertEquals
import org.junit.Assert.assertNull
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.RobolectricTestRunner

// default (legacy) graphics: Bitmap pixels set here are the pixels read back
@RunWith(RobolectricTestRunner::class)
class ZxingManagerTest {
    @Test
    fun readsQrTextFromBitmap() {
        val m = QRCodeWriter().encode("https://sjy.example/vr/3", BarcodeFormat.QR_CODE, 200, 200)
        // Row-major fill: index it is pixel (it % 200, it / 200), so it = 201 is (1, 1).
        val px = IntArray(200 * 200) { if (m[it % 200, it / 200]) Color.BLACK else Color.WHITE }
        val bitmap = Bitmap.createBitmap(px, 200, 200, Bitmap.Config.ARGB_8888)
        assertEquals("https://sjy.example/vr/3", ZxingManager.getResult(bitmap)!!.text)
        assertNull(ZxingManager.getResult(Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888)))
        assertNull(ZxingManager.getResult(null))
    }
}
