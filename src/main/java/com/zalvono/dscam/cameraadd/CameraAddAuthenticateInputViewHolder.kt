/*
 * Binds the shared input header to a CameraAddAuthenticateViewModel. It hides the widgets used
 * only for activation, fills in the camera count and title, and keeps the two text fields and the
 * view model's account and password in step both ways. Typed text reaches the view model through
 * listeners added once per holder. Changes in the view model come back through LiveData observers,
 * added once for each new view model. The listeners read boundViewModel rather than the argument
 * they were created with, so binding to another view model redirects them without stacking more
 * listeners.
 */
package com.zalvono.dscam.cameraadd

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.view.inputmethod.EditorInfo
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.Observer
import com.zalvono.dscam.R
import com.zalvono.dscam.adapters.swipeable.SwipeListAdapter
import com.zalvono.dscam.databinding.ItemCamAddInputHeaderBinding
import com.zalvono.dscam.models.CamAddModel
import com.zalvono.svslib.core.util.str
import com.zalvono.svslib.core.util.synoStr
import com.zalvono.svslib.ui.utils.context

/**
 * The account and password fields above the cameras to authenticate. Unlike activation, no rules
 * are checked: the cameras already have credentials, which are only tried.
 */
class CameraAddAuthenticateInputViewHolder(
    adapter: SwipeListAdapter<CamAddModel, out CameraAddBaseViewHolder<*>>,
    itemView: View,
) : CameraAddBaseViewHolder<ItemCamAddInputHeaderBinding>(adapter, itemView) {

    override fun inflateContent(inflater: LayoutInflater, root: ViewGroup?, attachToRoot: Boolean): ItemCamAddInputHeaderBinding =
        ItemCamAddInputHeaderBinding.inflate(inflater, root, attachToRoot)

    private var boundViewModel: CameraAddAuthenticateViewModel? = null

    fun onBind(viewModel: CameraAddAuthenticateViewModel) {
        val firstBind = boundViewModel == null
        val newViewModel = boundViewModel !== viewModel
        boundViewModel = viewModel
        binding.cameraSetupRules.visibility = View.GONE
        binding.passwordStrength.visibility = View.GONE
        binding.confirmCameraPassword.visibility = View.GONE
        // The singular string is used only when the adapter holds exactly one item. The count is
        // passed in as text, so 3 items give "3" to the plural string.
        binding.cameraCount.text = (if (adapter.listItemCount == 1)
                R.string.str_unauthenticated_camera_setting_singular
            else
                R.string.str_unauthenticated_camera_setting)
            .synoStr(context, adapter.listItemCount.toString())
        binding.setupTitle.text = R.string.authenticate_camera.str(context)

        with(binding.cameraAccount) {
            imeOptions = EditorInfo.IME_ACTION_NEXT
            text = viewModel.account
            if (firstBind) addTextChangedListener { input -> boundViewModel?.account = input }
        }
        with(binding.cameraPassword) {
            imeOptions = EditorInfo.IME_ACTION_DONE
            text = viewModel.password
            if (firstBind) addTextChangedListener { input -> boundViewModel?.password = input }
        }
        if (newViewModel) {
            // The holder's context is cast to LifecycleOwner, so the row must be built from a
            // LifecycleOwner such as an activity. These observers follow that owner's lifecycle,
            // not this row's.
            viewModel.observeAccount.invoke(context as LifecycleOwner, Observer<String> { input -> binding.cameraAccount.text = input })
            viewModel.observePassword.invoke(context as LifecycleOwner, Observer<String> { input -> binding.cameraPassword.text = input })
        }
    }
}
