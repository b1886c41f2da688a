package com.zalvono.dscam.activities

import android.os.Bundle
import android.view.View
import com.zalvono.dscam.R
import com.zalvono.dscam.fragments.PreferenceFragmentWithLifecycleLog
import com.zalvono.dscam.pip.PIPManager
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.svslib.ui.preference.base.SVSSwitchPreference

/**
 * PIPManager 에서 AutoPIP 관련한 정보를 선반영하기 위해 만들어진 Fragment.
 */
class AutoPIPFragment : PreferenceFragmentWithLifecycleLog() {

    /**
     * Loads the preference screen from pref_auto_pip_mode; the listener is attached later in
     * initPreference.
     */
    override fun onCreatePreferences(savedInstanceState: Bundle?, rootKey: String?) {
        addPreferencesFromResource(R.xml.pref_auto_pip_mode)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        initPreference()
    }

    override fun onResume() {
        super.onResume()
        // Runs before initPreference so the switch shows the forced-off value when system PIP
        // permission is missing, including after the user comes back from the system settings
        // page.
        disableAutoPIPModeIfNeeded()
        initPreference()
    }

    private fun initPreference() {
        findPreference<SVSSwitchPreference>("enable_auto_pip_mode")?.run {
            setChecked(PrefUtils.isEnableAutoPIPMode())
            // Returning false leaves the switch unchanged; onResume refreshes it later.
            setOnPreferenceChangeListener { _, newValue ->
                val activity = requireActivity()
                when {
                    PIPManager.navigateUserToSystemSettingPageIfNeeded(activity) ->
                        /**
                         * 비활성화 상태인데 시스템 설정 페이지로 이동시킨 경우임.
                         * 설정 페이지로 넘어가고 사용자가 허용(혹은 비허용)했을 때 현재 fragment 는 paused 상태였다가
                         * fragment 의 onResume 에서 disableAutoPIPModeIfNeeded 함수 호출함.
                         * 그리고 사용자가 설정 후 앱으로 다시 진입할 때 다시 AutoPIPFragment 가 onResume 해서
                         * preference value 를 최신 상태로 유지할 수 있음.
                         */
                        false
                    else -> {
                        val enableAutoPIPMode = newValue as Boolean
                        PIPManager.isEnableAutoPIPMode = enableAutoPIPMode
                        true
                    }
                }
            }
        }
    }

    private fun disableAutoPIPModeIfNeeded() {
        // Auto PIP is only allowed to stay enabled while the system PIP option is on.
        if (!PIPManager.isSystemOptionEnabled) {
            /**
             * AutoPIP option을 시스템 PIP 허용 없이는 사용 불가한 상태로 강제
             */
            PIPManager.isEnableAutoPIPMode = false
        }
    }
}
