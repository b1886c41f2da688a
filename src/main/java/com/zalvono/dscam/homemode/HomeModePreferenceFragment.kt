/*
 * Shows the home mode settings screen: a two-choice Home/Away toggle, an auto switch entry that
 * opens HomeModeAutoSwitchActivity, and a bound device count. On creation it queries
 * HomeModeManager behind a modal progress dialog, then refreshes the view on success or shows an
 * alert on failure. Each refresh first copies the manager's mode into isLocalHomeModeIn, and the
 * toggle is drawn from that cached flag. A manual switch passes through a privilege check and a
 * confirm dialog, and needAutoUpdateView is cleared while that dialog is open so manager callbacks
 * cannot redraw the toggle underneath it.
 */
package com.zalvono.dscam.homemode

import android.app.Activity
import android.content.Intent
import android.net.Uri
import android.os.Bundle
import android.view.View
import android.widget.FrameLayout
import android.widget.Toast

import androidx.appcompat.app.AlertDialog
import androidx.preference.Preference

import com.zalvono.dscam.R
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.dscam.tasks.homemode.SrvHomeModeSwitchTask
import com.zalvono.dscam.ui.EmptyStyleView
import com.zalvono.dscam.utils.HomeModeUtils
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.views.ImageChoicePreference
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.SVSUtils
import com.zalvono.svslib.ui.utils.SVSUiUtils
import com.zalvono.sylibx.switchaccount.core.ui.widget.CustomProgressDialog

class HomeModePreferenceFragment : PreferenceFragmentWithLifecycleLog(), TagName {

    private var homeModeSwitchTask: SrvHomeModeSwitchTask? = null
    private var mProgressDialog: CustomProgressDialog? = null
    private val prefHomeModeToggle: ImageChoicePreference by lazy {
        // The !! throws if the key is missing from pref_home_mode, and because the delegate is
        // lazy it must not be read before addPreferencesFromResource has run in
        // onCreatePreferences.
        findPreference("home_mode_toggle")!!
    }
    private val prefAutoSwitch: Preference by lazy {
        findPreference("auto_switch")!!
    }
    private val prefDeviceStatus: Preference by lazy {
        findPreference("device_status")!!
    }

    /**
     * The same listener is registered for both status changes and mobile device updates, and it
     * does nothing while a confirm dialog has cleared needAutoUpdateView.
     */
    private val statusChangedListener = HomeModeManager.HomeModeDataChangedListener {
        if (needAutoUpdateView) {
            updateView()
        }
    }

    /**
     * Read once when the fragment is constructed, then overwritten by updateLocalHomeModeStatus on
     * each refresh and flipped by switchServerHomeMode.
     */
    private var isLocalHomeModeIn = HomeModeManager.getInstance().isHomeModeIn
    private var needAutoUpdateView = true



    companion object {
        const val LEARN_MORE_URI = "https://help.example/home-mode"
    }

    private fun isAutoSwitchOn(): Boolean = HomeModeUtils.isThisDeviceBinding()

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_home_mode)
        initPreferenceLayout()
        // Runs after the choices are set up, because a successful query ends in updateView, which
        // writes to these preferences.
        checkHomeModeInfo()
    }

    override fun onResume() {
        super.onResume()
        // Sync up
        updateView()

        // Listeners are added in onResume and removed in onPause, so manager updates only reach
        // the view while the screen is in the foreground.
        HomeModeManager.getInstance().addStatusChangedListener(statusChangedListener)
        HomeModeManager.getInstance().addMobileDevicesUpdatedListener(statusChangedListener)
    }

    override fun onPause() {
        super.onPause()
        hideProgressView()
        HomeModeManager.getInstance().removeStatusChangedListener(statusChangedListener)
        HomeModeManager.getInstance().removeMobileDevicesUpdatedListener(statusChangedListener)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only a cancelled result shows the tip; any other result code is ignored, and request
        // code 0 from the auto switch entry is the only request started here.
        when (resultCode) {
            Activity.RESULT_CANCELED -> {
                Toast.makeText(activity, R.string.auto_switch_disable_tip, Toast.LENGTH_LONG)
                    .show()
            }
        }
    }

    private fun initPreferenceLayout() {
        // Index 0 is Home and index 1 is Away, matching the indexes used by setCheck in
        // updateHomeModeToggle, and a listener only raises the hint when its choice becomes
        // checked.
        prefHomeModeToggle.choices = (
            listOf(
                ImageChoicePreference.ChoiceBundle(
                    iconCheckedImageId = R.drawable.bt_home_mode_on,
                    iconUnCheckedImageId = R.drawable.bt_home_mode_off,
                    text = getString(R.string.home_mode_home),
                    onCheckedChangeListener = { toggleOn ->
                        if (toggleOn) showUserHint(true)
                    },
                    isChecked = isLocalHomeModeIn,
                ),
                ImageChoicePreference.ChoiceBundle(
                    iconCheckedImageId = R.drawable.bt_away_mode_on,
                    iconUnCheckedImageId = R.drawable.bt_away_mode_off,
                    text = getString(R.string.home_mode_away),
                    onCheckedChangeListener = { toggleOn ->
                        if (toggleOn) showUserHint(false)
                    },
                    isChecked = !isLocalHomeModeIn,
                ),
            )
        )

        // Returning true marks the click as handled.
        prefAutoSwitch.setOnPreferenceClickListener {
            SynoUtils.startActivityForResultWithFlag(
                tagName,
                this@HomeModePreferenceFragment,
                Intent(context, HomeModeAutoSwitchActivity::class.java),
                0,
            )
            return@setOnPreferenceClickListener true
        }
    }

    private fun switchServerHomeMode(isHomeModeIn: Boolean) {
        // The cached flag is inverted rather than set from the parameter, so updateHomeModeToggle,
        // which runs right after, draws the opposite choice from the one shown before.
        isLocalHomeModeIn = !isLocalHomeModeIn
        // A previous switch task that has not completed is aborted before the new one is created
        // and executed.
        homeModeSwitchTask?.run {
            if (!isComplete) {
                abort()
            }
        }

        homeModeSwitchTask = SrvHomeModeSwitchTask(isHomeModeIn).apply { execute() }
    }

    private fun showUserHint(isHomeModeChecked: Boolean) {
        // Without the privilege, the OK button redraws the toggle from the unchanged cached flag,
        // which undoes the user's tap.
        if (!HomeModeUtils.hasManualSwitchPrivilege()) {
            AlertDialog.Builder(requireContext())
                .setTitle(R.string.geofence)
                .setMessage(R.string.home_mode_no_switch_privilege)
                .setPositiveButton(R.string.str_ok) { dialogInterface, i -> updateHomeModeToggle() }
                .setCancelable(false)
                .show()
            return
        }

        // Both dialog buttons set this back to true, and the dialog cannot be cancelled, so auto
        // updates always resume once a button is chosen.
        needAutoUpdateView = false

        SynoUtils.getConfirmDialogBuilder(
            context, R.string.home_mode,
            if (isHomeModeChecked) R.string.home_mode_confirm_enter else R.string.home_mode_confirm_leave,
            R.string.str_yes,
            R.string.str_cancel,
            { _, _ ->
                needAutoUpdateView = true
                switchServerHomeMode(isHomeModeChecked)
                updateHomeModeToggle()
            },
            { _, _ ->
                needAutoUpdateView = true
                updateHomeModeToggle()
            },
        )
            .setCancelable(false)
            .show()
    }

    private fun checkHomeModeInfo() {
        // The dialog cannot be dismissed by the user; it closes when the query callback arrives or
        // when onPause calls hideProgressView.
        mProgressDialog = CustomProgressDialog(requireActivity())
            .setCancelable(false)
            .setCanceledOnTouchOutside(false)
            .setMessage(com.zalvono.string.R.string.loading)
            .also {
                it.show()
            }

        HomeModeManager.getInstance().queryHomeModeInfo { success ->
            mProgressDialog?.dismiss()
            if (success) {
                updateView()
            } else {
                showLoadFailedAlert()
            }
        }
    }

    private fun hideProgressView() {
        mProgressDialog?.dismiss()
    }

    private fun updateView() {
        // The local status must be refreshed before updateHomeModeToggle, because the toggle reads
        // isLocalHomeModeIn rather than the manager.
        updateEmptyStyle()
        updateLocalHomeModeStatus()
        updateHomeModeToggle()
        updateAutoSwitch()
        updateDeviceStatus()
    }

    private fun updateEmptyStyle() {
        val anyCustomizedSettingEnabled = HomeModeManager.getInstance().isAnyCustomizedSettingEnabled
        activity?.findViewById<EmptyStyleView>(R.id.empty_view)?.let { view ->
            view.updateStyle(
                R.drawable.icon_home_mode_empty,
                text = getString(R.string.home_mode_empty_text),
                linkText = SVSUiUtils.createClickableLink(
                    requireContext(),
                    com.zalvono.sylibx.switchaccount.core.R.string.str_learn_more,
                ) {
                    val intent = Intent(Intent.ACTION_VIEW, Uri.parse(LEARN_MORE_URI))
                    SynoUtils.startActivityWithFlag(tagName, context, intent)
                },
            )
            // The empty view appears only when no customized setting is enabled, and the
            // preference container below uses the opposite visibility.
            view.visibility = if (anyCustomizedSettingEnabled) View.GONE else View.VISIBLE
        }

        // The settings list is shown only when the empty view is hidden
        activity?.findViewById<FrameLayout>(R.id.preference_container)?.let { view ->
            view.visibility = if (anyCustomizedSettingEnabled) View.VISIBLE else View.GONE
        }
    }

    private fun updateLocalHomeModeStatus() {
        isLocalHomeModeIn = HomeModeManager.getInstance().isHomeModeIn
    }

    private fun updateHomeModeToggle() {
        prefHomeModeToggle.setCheck(0, isLocalHomeModeIn, true)
        prefHomeModeToggle.setCheck(1, !isLocalHomeModeIn, true)
    }

    private fun updateAutoSwitch() {
        prefAutoSwitch.summary =
            if (isAutoSwitchOn()) {
                getString(R.string.str_snooze_on)
            } else {
                getString(R.string.str_snooze_off)
            }
    }

    private fun updateDeviceStatus() {
        prefDeviceStatus.summary = getBindingDeviceString()
    }

    private fun getBindingDeviceString(): String {
        val bindingDeviceCount = HomeModeUtils.getBindingDeviceCount()
        // For example, a count of 3 gives "3 " followed by the devices string, while 0 or any
        // negative count gives the no-devices text.
        return if (bindingDeviceCount > 0) {
            "$bindingDeviceCount ${getString(R.string.devices)}"
        } else {
            getString(R.string.home_mode_no_devices)
        }
    }

    private fun showLoadFailedAlert() {
        // The query callback can arrive after the user has left, so the alert is only built while
        // the fragment is still added and SVSUtils.isActivityLegal accepts the activity.
        if (isAdded && SVSUtils.isActivityLegal(activity)) {
            AlertDialog.Builder(requireActivity())
                .setTitle(R.string.home_mode)
                .setMessage(R.string.failed_to_load_settings)
                .create()
                .apply {
                    this.setButton(
                        AlertDialog.BUTTON_NEUTRAL,
                        getString(R.string.str_ok),
                    ) { dialogInterface, i ->
                        dialogInterface.dismiss()
                    }
                    show()
                }
        }
    }
}
