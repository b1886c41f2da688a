/*
 * Shows a two-section Wi-Fi picker in which the primary section lists home networks and the
 * secondary section lists other networks. Two view-model flows push new lists into those sections,
 * and each refresh labels the network the device is on now. Tapping a home network unpairs it.
 * Tapping another network pairs it unless the bonded limit is reached, in which case a snackbar
 * explains why.
 */
package com.zalvono.dscam.homemode

import android.os.Bundle
import androidx.fragment.app.viewModels
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import com.zalvono.dscam.R
import com.zalvono.dscam.camera.add.wireless.ApInfo
import com.zalvono.dscam.views.WifiTextPreference
import com.zalvono.svslib.core.util.StringDelegate
import com.zalvono.svslib.ui.preference.SVSPreferenceCategory
import com.zalvono.svslib.ui.utils.svsSnackbar
import kotlinx.coroutines.launch

class HomeModeWiFiPreferenceFragment : WifiSelectionPreferenceFragment() {

    override val primarySectionTitleResId: Int = R.string.home_wifi_section_home
    private val currentWifiText: String by StringDelegate(R.string.home_wifi_current) { requireContext() }
    override val viewModel: HomeModeWifiViewModel by viewModels()

    override fun getPrimarySectionEmptyString(): String = getString(R.string.home_wifi_no_home_wifi)

    override fun getSecondarySectionEmptyString(): String = getString(R.string.home_wifi_no_others_wifi)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)
        // Each flow gets its own coroutine because collect suspends for as long as the flow runs;
        // flowWithLifecycle stops collecting below STARTED and restarts it when the fragment is
        // started again.
        lifecycleScope.launch {
            viewModel.primaryWifiListFlow.flowWithLifecycle(lifecycle).collect { updatePrimarySection(it) }
        }
        lifecycleScope.launch {
            viewModel.secondaryWifiListFlow.flowWithLifecycle(lifecycle).collect { updateSecondarySection(it) }
        }
    }

    override fun updateSectionContent(prefCategory: SVSPreferenceCategory, currentPrefList: ArrayList<WifiTextPreference>, newList: List<ApInfo>) {
        // The base update runs first so currentPrefList already matches newList before summaries
        // are set.
        super.updateSectionContent(prefCategory, currentPrefList, newList)
        // Mark the network the device is connected to right now
        currentPrefList.forEach {
            val data = it.data!!
            // Every entry is rewritten, so a network that stopped being current has its label
            // cleared to an empty string.
            it.summary = if (viewModel.isCurrentWifi(data as ApInfo)) "($currentWifiText)" else ""
        }
    }

    override fun getPrimaryEndIcon(apInfo: ApInfo): Int = R.drawable.bt_remove

    override fun getSecondaryEndIcon(apInfo: ApInfo): Int = R.drawable.bt_add

    override suspend fun onPrimaryClicked(pref: WifiTextPreference) {
        pref.data?.let {
            viewModel.unPairWifi(it as ApInfo)
        }
    }

    override suspend fun onSecondaryClicked(pref: WifiTextPreference) {
        pref.data?.let {
            try {
                // The limit check comes before pairing, so at the limit pairWifi is never called;
                // an exception with no message shows nothing.
                validateBondedWifiAmount()
                viewModel.pairWifi(it as ApInfo)
            } catch (e: UnsupportedOperationException) {
                e.message?.let { message ->
                    requireView().svsSnackbar {
                        this.message = message
                    }.show()
                }
            }
        }
    }

    fun onWindowsFocusChanged(hasFocus: Boolean) {
        // Only gaining focus reloads data; losing focus does nothing.
        if (hasFocus) {
            viewModel.restoreData()
        }
    }

    @Throws(UnsupportedOperationException::class)
    private fun validateBondedWifiAmount() {
        if (viewModel.isBondedWifiReachLimit()) {
            // The message is carried by the exception so the catch in onSecondaryClicked can show
            // it.
            throw UnsupportedOperationException(getString(R.string.home_wifi_max_limit))
        }
    }

}
