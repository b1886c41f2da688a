package com.zalvono.dscam.cameraadd

import android.content.Intent
import android.graphics.BitmapFactory
import android.net.Uri
import android.os.Bundle
import android.widget.Button
import android.widget.LinearLayout
import android.widget.TextView
import android.widget.Toast
import androidx.activity.result.contract.ActivityResultContracts
import androidx.lifecycle.lifecycleScope
import com.google.zxing.BinaryBitmap
import com.google.zxing.RGBLuminanceSource
import com.google.zxing.common.HybridBinarizer
import com.google.zxing.qrcode.QRCodeReader
import com.squareup.moshi.adapter
import com.zalvono.dscam.R
import com.zalvono.dscam.camera.add.SynoCamInfo
import com.zalvono.svslib.core.util.getSerializeMoshi
import com.zalvono.svslib.ui.component.activity.SVSBaseActivity
import kotlin.time.Duration.Companion.seconds
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.mapNotNull
import kotlinx.coroutines.launch
import kotlinx.coroutines.withContext
import kotlinx.coroutines.withTimeoutOrNull

/**
 * Adds a camera by the QR code on its label: the code, read from a photo of it, gives the serial
 * number, and the camera with that serial number is looked up on the LAN. The camera found is
 * handed back as a JSON list under [CameraAddViewModel.CAM_INFO].
 */
class CameraAddQrcodeActivity : SVSBaseActivity() {

    override val titleResId = R.string.hint_scan_code

    private val pickCodePhoto = registerForActivityResult(ActivityResultContracts.GetContent()) { uri ->
        uri?.let { lifecycleScope.launch { addCamera(it) } }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(LinearLayout(this).apply {
            orientation = LinearLayout.VERTICAL
            addView(TextView(context).apply { setText(R.string.hint_scan_code_desc) })
            addView(Button(context).apply {
                setText(R.string.hint_scan_code)
                setOnClickListener { pickCodePhoto.launch("image/*") }
            })
        })
    }

    private suspend fun addCamera(photo: Uri) {
        val serialNumber = withContext(Dispatchers.IO) { readQrCode(photo) }
        if (serialNumber.isNullOrEmpty()) {
            Toast.makeText(this, R.string.unrecognizable_qr_code, Toast.LENGTH_SHORT).show()
            return
        }
        setLoading(true)
        val camInfo = withTimeoutOrNull(30.seconds) {
            SynoCamUpnpSearchUseCase().getResultFlow(this@CameraAddQrcodeActivity)
                .mapNotNull { it.toSynoCamInfo() }
                .first { it.serialNumber == serialNumber }
        }
        setLoading(false)
        if (camInfo == null) {
            Toast.makeText(this, R.string.cannot_find_device, Toast.LENGTH_SHORT).show()
            return
        }
        val json = getSerializeMoshi().adapter<List<SynoCamInfo>>().toJson(listOf(camInfo))
        setResult(RESULT_OK, Intent().putExtra(CameraAddViewModel.CAM_INFO, json))
        finish()
    }

    /** The trimmed text of the QR code in the photo, or null when none can be read. */
    private fun readQrCode(photo: Uri): String? = readQrCode(photo, 1)

    /** As above, with the photo decoded at 1/[sampleSize] of its size, halved again when memory runs short. */
    private fun readQrCode(photo: Uri, sampleSize: Int): String? = try {
        val options = BitmapFactory.Options().apply { inSampleSize = sampleSize }
        val bitmap = contentResolver.openInputStream(photo)?.use { BitmapFactory.decodeStream(it, null, options) }
        bitmap?.let {
            val pixels = IntArray(it.width * it.height)
            it.getPixels(pixels, 0, it.width, 0, 0, it.width, it.height)
            val source = RGBLuminanceSource(it.width, it.height, pixels)
            QRCodeReader().decode(BinaryBitmap(HybridBinarizer(source))).text.trim()
        }
    } catch (e: OutOfMemoryError) {
        readQrCode(photo, sampleSize * 2)
    } catch (e: Exception) {
        null
    }
}
