/*
 * Shows a Wi-Fi selection preference list inside a pull-to-refresh container, where the user picks
 * a scanned network or enters one by hand, then opens WifiNetworkConfigActivity and passes its
 * result to the subclass. onCreatePreferences collects the view model's searching flag and its two
 * network lists. While a search runs, section titles are cleared and list updates are skipped. A
 * click stores the network as viewModel.wifiToConfig, checks isWifiToConfigSupported, and either
 * shows an alert or launches the activity. The result is parsed against wifiToConfig and reaches
 * onReceiveWifiDetailResult only when both the access point and the configuration are non-null.
 */
package com.zalvono.dscam.camera.add.wireless

import android.content.Intent
import android.os.Build
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout
import androidx.activity.result.contract.ActivityResultContracts
import androidx.appcompat.app.AlertDialog
import androidx.lifecycle.flowWithLifecycle
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import com.zalvono.dscam.R
import com.zalvono.dscam.databinding.FragmentRefreshContainerBinding
import com.zalvono.dscam.homemode.WifiSelectionPreferenceFragment
import com.zalvono.dscam.views.DecorateTextPreference
import com.zalvono.dscam.views.WifiTextPreference
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import kotlinx.coroutines.launch
import kotlinx.coroutines.flow.combine

abstract class SynoCamWifiSelectBaseFragment : WifiSelectionPreferenceFragment(), TagName {

    companion object {
        private const val ADD_ANOTHER_NETWORK_KEY = "add_other_network"
    }

    abstract override val viewModel: SynoCamWifiConfigBaseViewModel

    override val primarySectionTitleResId = R.string.current_network

    override fun getPrimarySectionEmptyString(): String = getString(R.string.no_available_network)

    override fun getSecondarySectionEmptyString(): String = getString(R.string.no_available_network)

    /**
     * Registered as a field initializer, which runs before the fragment is created, as AndroidX
     * requires. A result with no extras is ignored.
     */
    private val launcher =
        registerForActivityResult(ActivityResultContracts.StartActivityForResult()) { result ->
            result.data?.extras?.let {
                // For a picked network this reads viewModel.wifiToConfig, which
                // tryNavigateToNetworkConfig set before launching. For manual entry the access
                // point is rebuilt from the extras instead.
                val (ap, conf) = parseNetworkConfigResult(viewModel.wifiToConfig, it)
                if (ap == null || conf == null) return@registerForActivityResult

                LogUtility.i(tagName, "Receive wifi detail result: $ap, $conf")
                onReceiveWifiDetailResult(ap, conf)
            }
        }

    /**
     * Although networkConf is nullable here, the launcher only calls this with a non-null
     * configuration.
     */
    abstract fun onReceiveWifiDetailResult(apInfo: ApInfo, networkConf: NetworkConfiguration?)

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FrameLayout {
        // The binding is inflated without a parent. The preference list built by super is then
        // nested in fragmentContainer, so it scrolls inside swipeRefreshLayout.
        val binding = FragmentRefreshContainerBinding.inflate(inflater)
        binding.apply {
            swipeRefreshLayout.apply {
                setColorSchemeResources(R.color.app_color)
            }
            fragmentContainer.apply {
                addView(super.onCreateView(inflater, container, savedInstanceState))
            }
        }
        return binding.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        FragmentRefreshContainerBinding.bind(view).swipeRefreshLayout.apply {
            // Returning true tells SwipeRefreshLayout the child can still scroll up. This blocks
            // the pull gesture while a search is running.
            setOnChildScrollUpCallback { _, _ -> viewModel.isSearchingFlow.value }
            setOnRefreshListener {
                // The spinner is dismissed at once. Any further refresh work is left to refresh(),
                // which does nothing unless a subclass overrides it.
                isRefreshing = false
                refresh()
            }
        }
    }

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        super.onCreatePreferences(savedInstanceState, rootKey)

        // This collector is not wrapped in flowWithLifecycle, so it keeps running for as long as
        // lifecycleScope is active.
        lifecycleScope.launch {
            viewModel.isSearchingFlow.collect { isSearchingFlow ->
                if (isSearchingFlow) {
                    primarySection.title = null
                    secondarySection.title = null
                } else {
                    primarySection.title = getString(R.string.current_network)
                    secondarySection.title = getString(R.string.other_available_networks)
                    // The searching placeholder is removed from the primary section once the
                    // search has finished.
                    primarySection.findPreference<Preference?>(SEARCHING_PREF_KEY)?.apply {
                        removeSelf()
                    }
                }
            }
        }
        lifecycleScope.launch {
            // combine emits only after all three flows have produced a value, and again on each
            // later change. flowWithLifecycle pauses collection below STARTED.
            combine(
                viewModel.isSearchingFlow,
                viewModel.primaryWifiListFlow,
                viewModel.secondaryWifiListFlow
            ) { isSearching, current, others ->
                Triple(isSearching, current, others)
            }
                .flowWithLifecycle(lifecycle)
                .collect { (isSearchingFlow, current, others) ->
                    if (isSearchingFlow) return@collect

                    preferenceScreen.apply {
                        // A null primary list leaves the primary section as it is, while the
                        // secondary section is updated on every emission.
                        current?.let {
                            updatePrimarySection(it, ::onPrimaryClicked)
                        }
                        updateSecondarySection(others, ::onSecondaryClicked)
                    }
                }
        }

        preferenceScreen.apply {
            addPreference(
                DecorateTextPreference(requireContext())
                    .apply {
                        key = ADD_ANOTHER_NETWORK_KEY
                        title = getString(R.string.add_another_network)
                        // DEFAULT_ORDER is Int.MAX_VALUE, which places this entry after any
                        // preference given an explicit order.
                        order = Preference.DEFAULT_ORDER
                        startIconId = R.drawable.icon_add
                        setOnPreferenceClickListener {
                            // The result arrives through the same launcher.
                            // parseNetworkConfigResult checks ManualInput in the returned extras,
                            // not in this request.
                            launcher.launch(
                                Intent(requireActivity(), WifiNetworkConfigActivity::class.java).apply {
                                    putExtra(WifiNetworkConfigActivity.ManualInput, true)
                                }
                            )
                            true
                        }
                    }
            )
        }
    }

    protected open fun refresh() {
        // No-op by default
    }

    override suspend fun onPrimaryClicked(pref: WifiTextPreference) {
        // If pref.data is not an ApInfo, this cast throws ClassCastException.
        tryNavigateToNetworkConfig(pref.data as ApInfo)
    }

    override suspend fun onSecondaryClicked(pref: WifiTextPreference) {
        tryNavigateToNetworkConfig(pref.data as ApInfo)
    }

    private fun tryNavigateToNetworkConfig(apInfo: ApInfo): Unit = with(viewModel) {
        // Assigned before validation, so wifiToConfig stays set even when the alert is shown
        // instead of the activity.
        wifiToConfig = apInfo
        try {
            validateCompatibility()
            launcher.launch(createNetworkConfigIntent(apInfo))
        } catch (e: UnsupportedOperationException) {
            AlertDialog.Builder(requireActivity())
                .setTitle(R.string.wifi_not_supported_title)
                .setMessage(R.string.wifi_not_supported_desc)
                .setPositiveButton(R.string.str_ok, null)
                .show()
        }
    }

    @Throws(UnsupportedOperationException::class)
    private fun validateCompatibility() = with(viewModel) {
        if (!isWifiToConfigSupported) {
            throw UnsupportedOperationException()
        }
    }

    @Suppress("DEPRECATION")
    private fun getSecurityType(bundle: Bundle): SecurityMode {
        // On API 33 and above the typed overload is used. If the Security extra is missing, the
        // cast to the non-null SecurityMode throws.
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getSerializable(WifiNetworkConfigActivity.Security, SecurityMode::class.java)
        } else {
            bundle.getSerializable(WifiNetworkConfigActivity.Security)
        } as SecurityMode
    }

    private fun parseNetworkConfigResult(
        apToConfig: ApInfo?,
        bundle: Bundle
    ): Pair<ApInfo?, NetworkConfiguration?> {
        var ap = apToConfig

        // Manual entry builds a new ApInfo, using "" for a missing SSID or password. Otherwise the
        // password is written into the existing object, which wifiToConfig also references. If
        // that object is null, ap stays null and the launcher drops the result.
        if (bundle.getBoolean(WifiNetworkConfigActivity.ManualInput, false)) {
            val ssid = bundle.getString(WifiNetworkConfigActivity.Ssid, "")
            val security = this.getSecurityType(bundle)
            val pw = bundle.getString(WifiNetworkConfigActivity.Password, "")
            ap = ApInfo(ssid, security, pw)
        } else {
            ap = ap?.apply {
                password = bundle.getString(WifiNetworkConfigActivity.Password, "")
            }
        }

        @Suppress("DEPRECATION")
        val conf: NetworkConfiguration? = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            bundle.getParcelable(WifiNetworkConfigActivity.NetworkConf, NetworkConfiguration::class.java)
        } else {
            bundle.getParcelable(WifiNetworkConfigActivity.NetworkConf)
        }
        return Pair(ap, conf)
    }

    /**
     * Subclasses can override this to add extras. A null apInfo produces an intent with no Ap
     * extra.
     */
    protected open fun createNetworkConfigIntent(apInfo: ApInfo?): Intent {
        val intent = Intent(requireActivity(), WifiNetworkConfigActivity::class.java)
        apInfo?.let { ap -> intent.putExtra(WifiNetworkConfigActivity.Ap, ap) }
        return intent
    }
}
