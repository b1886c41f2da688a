/*
 * Blurs a snapshot, shows the result in the mask view on the main dispatcher, and then keeps it as
 * the player's blurSnapshot.
 */
package com.zalvono.dscam.views

import android.graphics.Bitmap
import android.widget.ImageView
import com.zalvono.dscam.R
import com.zalvono.dscam.utils.SynoPlayerUtils
import kotlinx.coroutines.Dispatchers
import kotlinx.coroutines.withContext

internal suspend fun NewFloatingPlayer.runBlurTask(snapshot: Bitmap) {
    val input: Bitmap = SynoPlayerUtils.CreateBlurInput(snapshot)
    // Recording mode uses a lighter blur, radius 5, against 25 otherwise.
    val blur_radius = if (isRecMode) 5f else 25f
    val blurSnapshot: Bitmap = SynoPlayerUtils.DoBlurImage(input, blur_radius)
    withContext(Dispatchers.Main) {
        val maskView = findViewById<ImageView>(R.id.syno_player_mask)
        maskView.setImageBitmap(blurSnapshot)
    }
    this.blurSnapshot = blurSnapshot
}
