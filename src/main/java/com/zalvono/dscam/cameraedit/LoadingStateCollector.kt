package com.zalvono.dscam.cameraedit

import com.zalvono.svslib.ui.component.activity.SVSBaseActivity
import kotlinx.coroutines.flow.FlowCollector

/** Shows or hides the activity's loading indicator for each loading state collected. */
class LoadingStateCollector(private val activity: SVSBaseActivity) : FlowCollector<Boolean> {
    override suspend fun emit(value: Boolean) {
        activity.setLoading(value)
    }
}
