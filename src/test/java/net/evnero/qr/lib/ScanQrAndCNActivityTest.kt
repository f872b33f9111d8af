/*
 * Robolectric tests of the scan activity's camera decoding and its light and album buttons. scan()
 * grants the camera permission and starts the activity for result from a Host activity with the
 * given flags. It subscribes to the result, builds the activity from the intent that Host started,
 * and calls surfaceCreated itself so that the camera opens. Frames are pushed through the
 * ShadowCamera preview callback, and the outcome is handed back to Host, which completes the
 * subscription.
 */
package net.evnero.qr.lib

import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.pm.PackageManager
import android.hardware.Camera
import android.net.Uri
import android.view.SurfaceView
import android.view.View
import cn.wl.android.lib.ui.Host
import com.google.zxing.BarcodeFormat
import com.google.zxing.oned.Code128Writer
import com.google.zxing.qrcode.QRCodeWriter
import java.awt.image.BufferedImage
import java.io.File
import javax.imageio.ImageIO
import net.cd1369.sjy.android.app
import net.cd1369.sjy.android.lastToast
import net.cd1369.sjy.android.waitUntil
import org.junit.Assert.assertEquals
import org.junit.Assert.assertTrue
import org.junit.Test
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.Shadows.shadowOf
import org.robolectric.util.ReflectionHelpers.getField

@RunWith(RobolectricTestRunner::class)
class ScanQrAndCNActivityTest {
    private lateinit var host: Host
    private var result: ScanResultModel? = null

    private fun scan(flags: Int): ScanQrAndCNActivity {
        BaseScanProxy.resetLock()
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA)
        host = Robolectric.buildActivity(Host::class.java).setup().get()
        ScanQrAndCNActivity.start(host, flags).subscribe { result = it }
        val intent = shadowOf(host).nextStartedActivityForResult.intent
        return Robolectric.buildActivity(ScanQrAndCNActivity::class.java, intent).setup().get().also {
            it.surfaceCreated(it.findViewById<SurfaceView>(R.id.pre_view).holder)
        }
    }

    /**
     * Reads the private mCamera of the activity's mCameraManager by reflection; it is read only
     * after scan() has called surfaceCreated.
     */
    private fun camera(scan: Activity): Camera = getField(getField<Any>(scan, "mCameraManager"), "mCamera")

    @Test
    fun previewFrameCodeReturnsToCaller() {
        val scan = scan(1)
        val qr = QRCodeWriter().encode("https://sjy.example/spot/7", BarcodeFormat.QR_CODE, 300, 300)
        val bars = Code128Writer().encode("SJY-7", BarcodeFormat.CODE_128, 300, 300)
        // bars across the frame, so upright once the scan turns it; barcodes are off by default
        for ((m, across) in listOf(bars to true, qr to false)) {
            // A 640×480 YUV 4:2:0 frame takes 640*480*3/2 = 460 800 bytes: the first 307 200 are
            // luma set to -1 (0xFF, white), and the rest are chroma at -128 (0x80, no colour).
            val frame = ByteArray(640 * 480 * 3 / 2) { if (it < 640 * 480) -1 else -128 }
            // Dark modules become luma 0 in a 300×300 block offset by 170 and 90, which centres
            // it: (640-300)/2 = 170 and (480-300)/2 = 90. Reading m[y, x] instead of m[x, y]
            // transposes the barcode.
            for (y in 0 until 300) for (x in 0 until 300) if (if (across) m[y, x] else m[x, y]) frame[(y + 90) * 640 + x + 170] = 0
            shadowOf(camera(scan)).invokePreviewCallback(frame)
        }
        waitUntil { scan.isFinishing }
        val s = shadowOf(scan)
        // Forwards the scan's result code and intent to Host, which feeds the subscription made in
        // scan() and so sets result.
        shadowOf(host).receiveResult(scan.intent, s.resultCode, s.resultIntent)
        assertTrue(result!!.isSuccess)
        assertEquals("https://sjy.example/spot/7", result!!.name)
    }

    @Test
    fun flashAlbumAndFlags() {
        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, true)
        val scan = scan(1)
        val light = scan.findViewById<View>(R.id.ll_light)
        assertEquals(View.VISIBLE, light.visibility)
        assertEquals(View.VISIBLE, scan.findViewById<View>(R.id.ll_album).visibility)
        light.performClick()
        assertTrue(light.isSelected)
        assertEquals(Camera.Parameters.FLASH_MODE_TORCH, camera(scan).parameters.flashMode)

        val file = File(app.cacheDir, "blank.png")
        ImageIO.write(BufferedImage(64, 64, BufferedImage.TYPE_INT_RGB), "png", file)
        for ((code, data, toast) in listOf(
            Triple(Activity.RESULT_OK, Intent().setData(Uri.fromFile(file)), "图片解析失败!"),
            Triple(Activity.RESULT_CANCELED, null, "操作已取消!")
        )) {
            scan.findViewById<View>(R.id.ll_album).performClick()
            val pick = shadowOf(scan).nextStartedActivityForResult.intent
            // Each pass answers the album picker: the blank image is expected to give the
            // decode-failure toast, and a cancel gives the cancelled toast.
            shadowOf(scan).receiveResult(pick, code, data)
            waitUntil { lastToast() == toast }
        }

        shadowOf(app.packageManager).setSystemFeature(PackageManager.FEATURE_CAMERA_FLASH, false)
        val bare = scan(2)
        assertEquals(View.GONE, bare.findViewById<View>(R.id.ll_album).visibility)
        assertEquals(View.GONE, bare.findViewById<View>(R.id.ll_light).visibility)
    }
}
