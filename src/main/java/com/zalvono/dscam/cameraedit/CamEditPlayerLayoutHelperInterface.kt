/*
 * Shared player layout for camera-edit activities: the player comes from the binding, and onCreate
 * shows or hides the edit button and can set its label.
 */
package com.zalvono.dscam.cameraedit

import android.os.Bundle
import android.view.View
import androidx.annotation.StringRes
import com.zalvono.dscam.databinding.ActivityCameraEditBinding

interface CamEditPlayerLayoutHelperInterface : CamPlayerHelperInterface {

    val binding: ActivityCameraEditBinding
    override val player get() = binding.cameraPlayer
    val showEditButton: Boolean get() = false
    @get:StringRes
    val editButtonTextId: Int get() = -1

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        binding.editButton.run {
            visibility = if (showEditButton) View.VISIBLE else View.GONE
            // A value of -1 means no label override, so the button keeps the text from the layout.
            if (editButtonTextId != -1) {
                setText(editButtonTextId)
            }
        }
    }
    @Suppress("UNUSED_PARAMETER")
    fun onEditButtonClick(view: View) { }
}
