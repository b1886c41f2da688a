package com.zalvono.dscam.homemode

import android.os.Bundle
import androidx.lifecycle.lifecycleScope
import androidx.preference.Preference
import com.zalvono.dscam.R
import com.zalvono.dscam.camera.add.wireless.ApInfo
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.dscam.views.WifiTextPreference
import com.zalvono.svslib.core.util.pref
import com.zalvono.svslib.ui.preference.SVSPreferenceCategory
import kotlinx.coroutines.launch

/**
 * Wi-Fi networks in two sections of rows: the primary section (the networks in use) and the
 * secondary one (the other networks). A click on a row runs the section's suspend handler in
 * lifecycleScope. The primary section shows a searching row until its first list arrives.
 */
abstract class WifiSelectionPreferenceFragment : PreferenceFragmentWithLifecycleLog() {

    companion object {
        const val SEARCHING_PREF_KEY = "searching"
        private const val PRIMARY_SECTION_KEY = "primary_section"
        private const val SECONDARY_SECTION_KEY = "secondary_section"
    }

    protected abstract val viewModel: TwoSectionWifiViewModel

    protected abstract val primarySectionTitleResId: Int

    protected val primarySection: SVSPreferenceCategory by pref(PRIMARY_SECTION_KEY)
    protected val secondarySection: SVSPreferenceCategory by pref(SECONDARY_SECTION_KEY)

    private val primaryPrefList = ArrayList<WifiTextPreference>()
    private val secondaryPrefList = ArrayList<WifiTextPreference>()

    abstract fun getPrimarySectionEmptyString(): String

    abstract fun getSecondarySectionEmptyString(): String

    /** 0 leaves the row's end icon to WifiTextPreference (a lock for a secured network). */
    open fun getPrimaryEndIcon(apInfo: ApInfo): Int = 0

    open fun getSecondaryEndIcon(apInfo: ApInfo): Int = 0

    abstract suspend fun onPrimaryClicked(pref: WifiTextPreference)

    abstract suspend fun onSecondaryClicked(pref: WifiTextPreference)

    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        setPreferencesFromResource(R.xml.pref_wifi_selection, rootKey)
        primarySection.setTitle(primarySectionTitleResId)
        primarySection.addPreference(Preference(requireContext()).apply {
            key = SEARCHING_PREF_KEY
            setTitle(R.string.str_searching)
            isSelectable = false
        })
    }

    fun updatePrimarySection(
        list: List<ApInfo>,
        onClick: suspend (WifiTextPreference) -> Unit = { onPrimaryClicked(it) }
    ) = updateSection(primarySection, primaryPrefList, list, onClick)

    fun updateSecondarySection(
        list: List<ApInfo>,
        onClick: suspend (WifiTextPreference) -> Unit = { onSecondaryClicked(it) }
    ) = updateSection(secondarySection, secondaryPrefList, list, onClick)

    private fun updateSection(
        prefCategory: SVSPreferenceCategory,
        currentPrefList: ArrayList<WifiTextPreference>,
        list: List<ApInfo>,
        onClick: suspend (WifiTextPreference) -> Unit
    ) {
        updateSectionContent(prefCategory, currentPrefList, list)
        currentPrefList.forEach { pref ->
            pref.setOnPreferenceClickListener {
                lifecycleScope.launch { onClick(pref) }
                true
            }
        }
    }

    /** Takes this preference out of the group that holds it. */
    protected fun Preference.removeSelf() {
        parent?.removePreference(this)
    }

    /**
     * Replaces the rows of prefCategory (the searching row included) with one row for each access
     * point of newList, or with the section's empty text; currentPrefList then holds the new rows.
     */
    protected open fun updateSectionContent(
        prefCategory: SVSPreferenceCategory,
        currentPrefList: ArrayList<WifiTextPreference>,
        newList: List<ApInfo>
    ) {
        val isPrimary = prefCategory == primarySection
        prefCategory.removeAll()
        currentPrefList.clear()
        if (newList.isEmpty()) {
            prefCategory.addPreference(Preference(requireContext()).apply {
                title = if (isPrimary) getPrimarySectionEmptyString() else getSecondarySectionEmptyString()
                isSelectable = false
            })
            return
        }
        newList.forEach { apInfo ->
            val endIcon = if (isPrimary) getPrimaryEndIcon(apInfo) else getSecondaryEndIcon(apInfo)
            val pref = WifiTextPreference(requireContext()).apply {
                customEndIcon = endIcon != 0
                data = apInfo
                if (customEndIcon) endIconId = endIcon
            }
            prefCategory.addPreference(pref)
            currentPrefList.add(pref)
        }
    }
}
