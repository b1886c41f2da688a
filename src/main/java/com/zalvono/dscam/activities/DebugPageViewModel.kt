package com.zalvono.dscam.activities

import androidx.lifecycle.ViewModel
import com.zalvono.svslib.core.util.SVSPkgVersionUtils
import kotlinx.coroutines.flow.MutableStateFlow
import kotlinx.coroutines.flow.StateFlow

/**
 * State of the debug page shared by [DebugActivity] and its [DebugSettingFragment].
 */
class DebugPageViewModel : ViewModel() {

    /** How live video is streamed: over a WebSocket, or by plain WebAPI requests. */
    enum class StreamType { WebSocket, WebApi }

    val streamType: StateFlow<StreamType> = MutableStateFlow(
        if (SVSPkgVersionUtils.isAllowWebSocketStreaming()) StreamType.WebSocket else StreamType.WebApi
    )
}
