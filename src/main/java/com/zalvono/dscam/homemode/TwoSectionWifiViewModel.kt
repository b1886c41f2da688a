package com.zalvono.dscam.homemode

import androidx.lifecycle.ViewModel
import com.zalvono.dscam.camera.add.wireless.ApInfo
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.emptyFlow

/**
 * The data of a WifiSelectionPreferenceFragment: the access points of its primary section (the
 * networks in use) and of its secondary section (the other networks). Both are empty until a
 * subclass supplies them.
 */
open class TwoSectionWifiViewModel : ViewModel() {
    open val primaryWifiListFlow: Flow<List<ApInfo>> = emptyFlow()
    open val secondaryWifiListFlow: Flow<List<ApInfo>> = emptyFlow()
}
