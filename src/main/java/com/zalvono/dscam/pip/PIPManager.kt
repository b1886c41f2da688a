/*
 * Controls picture-in-picture for the floating camera player. It checks whether PiP can be used,
 * enters PiP with an aspect ratio and source hint, and supplies RemoteAction buttons that
 * broadcast back to the receiver from getActionReceiver. enterPIPMode stores a weak activity
 * reference, picks the camera iterator, records the current camera and fills the one shared params
 * builder with actions before entering PiP. Each handled button broadcast acts on the floating
 * player and then rebuilds the actions, so the icons follow player state. cameraIterator is
 * assigned only through setOpenedFromMultiView, so enterPIPMode or resetPIPData must run before
 * the receiver handles a camera switch.
 */
package com.zalvono.dscam.pip

import android.app.Activity
import android.app.AlertDialog
import android.app.AppOpsManager
import android.app.PendingIntent
import android.app.PictureInPictureParams
import android.app.RemoteAction
import android.content.Context
import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Rect
import android.graphics.drawable.Icon
import android.net.Uri
import android.provider.Settings
import android.util.Rational
import com.zalvono.dscam.R
import com.zalvono.dscam.misc.App
import com.zalvono.dscam.models.CamModel
import com.zalvono.dscam.models.CameraDataManager
import com.zalvono.dscam.models.FloatingPlayerManager
import com.zalvono.dscam.preferences.CameraSharedPreference
import com.zalvono.dscam.preferences.MultiViewSharedPreference
import com.zalvono.dscam.receivers.BroadcastReceiverWithLog
import com.zalvono.dscam.utils.PrefUtils
import com.zalvono.dscam.utils.SynoUtils
import com.zalvono.dscam.views.NewFloatingPlayer
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.model.SVSManager
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.svslib.core.util.SVSPrefUtils
import java.lang.ref.WeakReference

object PIPManager : TagName {

    /**
     * Used as the action on every button intent and as the receiver's filter check, so both sides
     * must use this exact string.
     */
    const val ACTION_MEDIA_CONTROL = "media_control"
    /**
     * Carries a PIPAction ordinal. The same ordinal is also the PendingIntent request code, so
     * each action gets its own PendingIntent.
     */
    private const val EXTRA_CONTROL_TYPE = "control_type"

    @JvmStatic
    var isEnableAutoPIPMode: Boolean
        get() = PrefUtils.isEnableAutoPIPMode()
        set(value) {
            PrefUtils.setEnableAutoPIPMode(value)
        }

    @JvmStatic
    var wasInPIPMode = false

    /**
     * Set on entry from the floating player's camModel, replaced after each successful
     * previous/next switch, and cleared by resetPIPData.
     */
    @JvmStatic
    var currentCamera: CamModel? = null
        private set

    /**
     * Determine if the current mode of Pip is entered from MV
     */
    @JvmStatic
    val isOpenedFromMultiView get() = openedFromMultiView
    /**
     * Changed only through setOpenedFromMultiView, so this flag and the iterator type always
     * agree.
     */
    private var openedFromMultiView = false

    /**
     * Use to switch to next/previous camera, different behaviors for the global camera list and MultiView
     */
    private lateinit var cameraIterator: CameraIterateHelper

    /**
     * Keep current activity reference, to called API(SetPipParams..etc) to enter pip mode or
     * Build PiP Action by activity
     */
    private var currentActivityReference: WeakReference<Activity>? = null

    /**
     * One builder is reused for every call, so the aspect ratio and source hint set on entry stay
     * when updatePIPActionAndBuild later replaces only the actions.
     */
    private var paramBuilder: PictureInPictureParams.Builder? = null

    @JvmStatic
    val isDeviceAvailable
        get() = SVSManager.context.packageManager.hasSystemFeature(PackageManager.FEATURE_PICTURE_IN_PICTURE)

    /**
     * Asks the PiP app-op for this app's uid. Only MODE_ALLOWED counts, so a user who turns PiP
     * off in system settings makes this false even on a capable device.
     */
    @JvmStatic
    val isSystemOptionEnabled
        get() = SVSManager.context.run {
            val appOps = getSystemService(Context.APP_OPS_SERVICE) as AppOpsManager
            appOps.unsafeCheckOpNoThrow(
                AppOpsManager.OPSTR_PICTURE_IN_PICTURE,
                applicationInfo.uid,
                packageName
            ) == AppOpsManager.MODE_ALLOWED
        }

    @JvmStatic
    val isPIPModeEnabled get() = PrefUtils.isEnablePIPMode()

    /**
     * The && short-circuits, so the app-op query is skipped when the device feature is missing.
     */
    @JvmStatic
    val isPIPModeAvailable get() = isDeviceAvailable && isPIPModeEnabled && isSystemOptionEnabled

    /**
     * False when there is no floating player.
     */
    @JvmStatic
    val isPlayerModeSupportPiPMode: Boolean get() = FloatingPlayerManager.floatingPlayer?.isCamMode ?: false

    @JvmStatic
    fun updatePIPActionAndBuild() {
        if (!isPIPModeAvailable) return
        updatePIPAction()
        // setPictureInPictureParams updates the shown window's buttons without re-entering PiP;
        // nothing happens once the activity has been collected.
        getParamBuilder()?.let { builder ->
            getCurrentActivity()?.setPictureInPictureParams(builder.build())
        }
    }

    @JvmStatic
    fun enterPIPMode(
        activity: Activity,
        rational: Rational,
        bounds: Rect,
        isOpenedFromMultiView: Boolean
    ) {
        // A weak reference keeps this singleton from holding the activity alive. After collection
        // getCurrentActivity returns null, and action building and entry quietly do nothing.
        currentActivityReference = WeakReference(activity)
        // Must run before updatePIPAction, because the live-view actions ask cameraIterator
        // whether previous and next cameras exist.
        setOpenedFromMultiView(isOpenedFromMultiView)

        // Get current camera we are now use to switch to next/previous camera
        currentCamera = FloatingPlayerManager.floatingPlayer?.camModel

        // Needs the activity reference set above, since each RemoteAction is built from that
        // activity.
        updatePIPAction()

        getParamBuilder()?.let { builder ->
            builder.setAspectRatio(rational)
                .setSourceRectHint(bounds)

            getCurrentActivity()?.enterPictureInPictureMode(builder.build())
        }
    }

    /**
     * Always makes a new iterator, so its lazily built camera list is a fresh snapshot for each
     * entry or reset.
     */
    private fun setOpenedFromMultiView(value: Boolean) {
        openedFromMultiView = value
        cameraIterator = if (value) MultiViewCameraIterateHelper() else GlobalCameraIterateHelper()
    }

    /**
     * Return true only when PiP mode is available && the current activity is in pip mode
     */
    @JvmStatic
    fun isInPIPMode(): Boolean {
        return isPIPModeAvailable && getCurrentActivity()?.isInPictureInPictureMode == true
    }

    private fun getCurrentActivity() = currentActivityReference?.get()

    /**
     * @return true if system option is blocked and the permission dialog is shown
     */
    @JvmStatic
    fun navigateUserToSystemSettingPageIfNeeded(activity: Activity): Boolean {
        // Blocked only when the device supports PiP but the app-op denies it. Unsupported devices
        // return false and get no dialog.
        val isBlocked = isDeviceAvailable && !isSystemOptionEnabled
        if (isBlocked) {
            showPIPModePermissionRequestDialog(activity)
        }
        return isBlocked
    }

    @JvmStatic
    fun resetPIPData() {
        clearActivityReference()
        currentCamera = null
        setOpenedFromMultiView(false)
    }

    @JvmStatic
    fun getActionReceiver() = object : BroadcastReceiverWithLog() {
        override fun onReceive(context: Context?, intent: Intent?) {
            super.onReceive(context, intent)
            if (intent == null || ACTION_MEDIA_CONTROL != intent.action) return
            FloatingPlayerManager.floatingPlayer?.let { floatingPlayer ->

                LogUtility.d(tagName, "${intent.getIntExtra(EXTRA_CONTROL_TYPE, PIPAction.UNKNOWN.ordinal)}")
                // A missing extra falls back to UNKNOWN's ordinal. UNKNOWN and the disabled
                // actions reach the empty else branch.
                val type = intent.getIntExtra(EXTRA_CONTROL_TYPE, PIPAction.UNKNOWN.ordinal)
                when (PIPAction[type]) {
                    PIPAction.PLAY,
                    PIPAction.PAUSE -> floatingPlayer.playPause()
                    PIPAction.MUTE,
                    PIPAction.UNMUTE -> floatingPlayer.osd.performMuteClick()
                    PIPAction.LIVE -> {
                        floatingPlayer.timelinePlayerManager.playLiveView()
                        updatePIPActionAndBuild()
                    }
                    PIPAction.PREV_CAM -> {
                        // Example: cameras [A, B, C] with B playing gives index 0, so A plays.
                        // With A playing the index is -1, so onError logs -1, null comes back and
                        // nothing changes.
                        cameraIterator
                            .getPrevCam(
                                floatingPlayer.camModel,
                                { index -> LogUtility.e(tagName, "Get previous camera(index = $index) failed Exception") })
                            ?.let { cameraToPlay ->
                                FloatingPlayerManager.play(
                                    camModel = cameraToPlay,
                                    synoPlayer = floatingPlayer.timelinePlayerManager.synoPlayer,
                                    fromMultiView = isOpenedFromMultiView
                                )

                                // Updated only after a neighbour was found and handed to
                                // FloatingPlayerManager.play.
                                currentCamera = cameraToPlay
                            }
                    }
                    PIPAction.NEXT_CAM -> {
                        cameraIterator
                            .getNextCam(
                                floatingPlayer.camModel,
                                { index -> LogUtility.e(tagName, "Get next camera(index = $index) failed Exception") })
                            ?.let { cameraToPlay ->
                                FloatingPlayerManager.play(
                                    camModel = cameraToPlay,
                                    synoPlayer = floatingPlayer.timelinePlayerManager.synoPlayer,
                                    fromMultiView = isOpenedFromMultiView
                                )

                                currentCamera = cameraToPlay
                            }
                    }
                    else -> {
                    }
                }
                // Runs after every handled intent so mute/unmute, play/pause and the enabled or
                // disabled arrows reflect the new state.
                updatePIPActionAndBuild()
            }
        }
    }

    private fun clearActivityReference() {
        currentActivityReference?.clear()
        currentActivityReference = null
    }

    @JvmStatic
    private fun updatePIPAction() {
        FloatingPlayerManager.floatingPlayer?.let { floatingPlayer ->
            getParamBuilder()?.let { paramBuilder ->
                paramBuilder.setActions(
                    if (floatingPlayer.isLiveView)
                        getLiveViewActions()
                    else
                        getRecordingActions(floatingPlayer)
                )
            }
        }

    }

    private fun getParamBuilder(): PictureInPictureParams.Builder? {
        // Created once and never reset, not even by resetPIPData.
        if (paramBuilder == null) {
            paramBuilder = PictureInPictureParams.Builder()
        }
        return paramBuilder
    }

    @JvmStatic
    private fun getPIPRemoteAction(action: PIPAction): RemoteAction? {
        // Returns null without an activity, so the action lists can end up shorter or empty.
        getCurrentActivity()?.let { activity ->
            val icon = Icon.createWithResource(activity, action.drawableId)
            val title = action.title
            val description = action.description
            val intent = Intent(ACTION_MEDIA_CONTROL)
                .putExtra(EXTRA_CONTROL_TYPE, action.ordinal)

            // The explicit package limits the broadcast to this app.
            intent.`package` = activity.packageName

            // FLAG_UPDATE_CURRENT with the ordinal request code means rebuilding reuses one
            // PendingIntent per action. A mutability flag must be given for newer Android targets.
            val flag = PendingIntent.FLAG_UPDATE_CURRENT or PendingIntent.FLAG_IMMUTABLE
            val pendingIntent = PendingIntent
                .getBroadcast(activity, action.ordinal, intent, flag)
            return RemoteAction(icon, title, description, pendingIntent)
        }
        return null
    }

    private fun showPIPModePermissionRequestDialog(activity: Activity) {
        AlertDialog.Builder(activity).apply {
            setTitle(R.string.str_pip_mode)
            setMessage(R.string.tip_go_check_pip_mode_permission)
            setPositiveButton(R.string.str_go_to_setting_page) { _, _ ->
                openPermissionSettings()
            }
            setNegativeButton(R.string.str_close, null)
        }.show()
    }

    private fun openPermissionSettings() {
        val intent = Intent(
            Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
            Uri.parse("package:" + App.getContext().packageName)
        )
        // Needed because the activity is started from a non-activity context.
        intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
        SynoUtils.startActivityWithFlag(tagName, SVSManager.context, intent)
    }

    private fun getLiveViewActions(): List<RemoteAction> {
        val actions: MutableList<RemoteAction> = ArrayList()
        // If the iterator is not set yet, the arrow shows disabled. No onError is passed here, so
        // probing past either end logs nothing. Example: on the last camera getNextCam goes out of
        // range and NEXT_CAM_DISABLED is chosen.
        if (::cameraIterator.isInitialized &&
            cameraIterator.getPrevCam(FloatingPlayerManager.floatingPlayer?.camModel) != null) {
            PIPAction.PREV_CAM
        } else {
            PIPAction.PREV_CAM_DISABLED
        }.also { action ->
            getPIPRemoteAction(action)?.let { actions.add(it) }
        }

        (if (SVSPrefUtils.getPlayerMute()) PIPAction.MUTE else PIPAction.UNMUTE)
            .also { action -> getPIPRemoteAction(action)?.let { actions.add(it) } }

        if (::cameraIterator.isInitialized &&
            cameraIterator.getNextCam(FloatingPlayerManager.floatingPlayer?.camModel) != null) {
            PIPAction.NEXT_CAM
        } else {
            PIPAction.NEXT_CAM_DISABLED
        }.also { action ->
            getPIPRemoteAction(action)?.let { actions.add(it) }
        }
        return actions
    }

    private fun getRecordingActions(player: NewFloatingPlayer): List<RemoteAction> {
        val actions: MutableList<RemoteAction> = ArrayList()

        getPIPRemoteAction(PIPAction.LIVE)?.let { actions.add(it) }

        val muteAction = if (SVSPrefUtils.getPlayerMute()) PIPAction.MUTE else PIPAction.UNMUTE
        getPIPRemoteAction(muteAction)?.let { actions.add(it) }

        // Playing shows a pause button and paused shows play. Any other state shows the disabled
        // pause icon.
        val pauseAction = when {
            player.isPlaying -> PIPAction.PAUSE
            player.isPausing -> PIPAction.PLAY
            else -> PIPAction.PAUSE_DISABLED
        }
        getPIPRemoteAction(pauseAction)?.let { actions.add(it) }
        return actions
    }

    /**
     * Both methods look up the neighbour of the given camera in the helper's list and return null
     * when there is none.
     */
    private interface CameraIterateHelper {
        fun getPrevCam(
            model: CamModel?,
            onError: ((Int) -> Unit)? = null,
        ): CamModel?

        fun getNextCam(
            model: CamModel?,
            onError: ((Int) -> Unit)? = null
        ): CamModel?
    }

    private abstract class CameraIterateHelperImplementation : CameraIterateHelper {
        protected abstract val cameras: List<CamModel>

        /**
         * @param model this is camera we are now use to switch to next/previous camera
         */
        protected fun getCamIndex(model: CamModel?): Int {
            // indexOf uses equals. A camera not in the list gives -1, so next returns index 0 (the
            // first camera) and previous tries -2 and fails.
            return if (model != null) cameras.indexOf(model) else -1
        }

        override fun getPrevCam(model: CamModel?, onError: ((Int) -> Unit)?): CamModel? {
            return getCameraByIndex(getCamIndex(model) - 1, onError)
        }

        override fun getNextCam(model: CamModel?, onError: ((Int) -> Unit)?): CamModel? {
            return getCameraByIndex(getCamIndex(model) + 1, onError)
        }

        private fun getCameraByIndex(index: Int, onError: ((Int) -> Unit)? = null): CamModel? {
            // There is no wraparound. Any out-of-range index throws, is reported to onError with
            // the index, and yields null.
            try {
                return cameras[index]
            } catch (_: Exception) {
                onError?.invoke(index)
            }
            return null
        }
    }

    private class GlobalCameraIterateHelper : CameraIterateHelperImplementation() {

        /**
         * Computed on first access and kept for this iterator's life, so later filter or order
         * changes show up only with a new iterator.
         */
        override val cameras by lazy {
            val result = mutableListOf<CamModel>()

            val cameraSharedPreference = CameraSharedPreference.getInstance()
            val cameraOrderedIdsMapByDsId = cameraSharedPreference.cameraOrderedIdsByDs

            val cameraDataManager = CameraDataManager.getInstance()
            val sortedDsIdList = cameraDataManager.cameraSortedAllDsIdList

            // For each DS in sorted order, cameras in the saved order come first, but only if they
            // pass the filter. remove keeps a repeated saved id from adding a camera twice.
            // Example: filtered {A, B, C} with saved order [C, X, A] gives C, A, then B.
            for (dsId in sortedDsIdList) {
                // Filtered cameras of this DS
                val filteredByDs = cameraDataManager.getFilteredCamList(dsId).toMutableSet()

                val camOrder = cameraOrderedIdsMapByDsId[dsId] ?: emptyList()
                for (camId in camOrder) {
                    // The camera search for orderedId exists by ds
                    cameraDataManager.getCameraById(camId)?.let { cam ->
                        if (filteredByDs.remove(cam)) {
                            result.add(cam)
                        }
                    }
                }
                // Cameras without a saved order are appended at the end
                result.addAll(filteredByDs)
            }
            result
        }
    }

    private class MultiViewCameraIterateHelper : CameraIterateHelperImplementation() {

        override val cameras by lazy {
            // The list follows the selected-id order. Ids with no matching camera in cameraList
            // are skipped, and a repeated id would add its camera again.
            val multiViewSelectedIds = MultiViewSharedPreference.getInstance().multiViewSelectedIds

            //Store the result in a list to keep camera order as the same as multiViewSelectedIds
            val result = mutableListOf<CamModel>()
            for (selectedId in multiViewSelectedIds) {
                CameraDataManager.getInstance().cameraList.firstOrNull { model -> model.id == selectedId }
                    ?.let { result.add(it) }
            }

            result
        }
    }
}
