/*
 * Reports whether location, background location and Wi-Fi can be used by checking the runtime
 * permissions first and then whether the feature is switched on, and exposes the result as a flow
 * of setting/state pairs. requestWhenResume must run while the activity is still INITIALIZED,
 * because checkPermission registers an activity-result launcher at that point. Each time the
 * activity resumes, the permission flow is collected again: missing permissions are requested
 * once, the feature is checked, and a state is emitted into a replaying shared flow. Each
 * SystemSetting entry supplies its permissions, an enable checker and a hook that adds a broadcast
 * receiver to that flow; the receiver is registered only while the flow is collected.
 */
package com.zalvono.svslib.core.util

import android.Manifest
import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.location.LocationManager
import android.net.ConnectivityManager
import android.net.Uri
import android.net.wifi.WifiManager
import android.os.Build
import android.provider.Settings
import androidx.activity.result.contract.ActivityResultContracts
import androidx.fragment.app.FragmentActivity
import androidx.lifecycle.Lifecycle
import androidx.lifecycle.lifecycleScope
import androidx.lifecycle.repeatOnLifecycle
import kotlin.coroutines.resume
import kotlin.coroutines.suspendCoroutine
import kotlinx.coroutines.channels.BufferOverflow
import kotlinx.coroutines.channels.awaitClose
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.MutableSharedFlow
import kotlinx.coroutines.flow.callbackFlow
import kotlinx.coroutines.flow.combine
import kotlinx.coroutines.flow.first
import kotlinx.coroutines.flow.flow
import kotlinx.coroutines.flow.onCompletion
import kotlinx.coroutines.flow.onStart
import kotlinx.coroutines.launch

object SVSSystemSettingsUtils {

    private val locationPermission = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_COARSE_LOCATION
    )

    /**
     * ACCESS_BACKGROUND_LOCATION exists only from Q, so older devices fall back to the foreground
     * pair.
     */
    private val locationPermissionBackground: Array<String> =
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            locationPermission + Manifest.permission.ACCESS_BACKGROUND_LOCATION
        } else {
            locationPermission
        }

    private val wifiPermission = arrayOf(
        Manifest.permission.ACCESS_FINE_LOCATION,
        Manifest.permission.ACCESS_WIFI_STATE
    )

    /**
     * From P this asks LocationManager directly. Before P it reads LOCATION_MODE, which defaults
     * to OFF when unset, so any other mode counts as enabled.
     */
    fun isLocationEnabled(context: Context): Boolean {
        return if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
            val locationManager = context.getSystemService(Context.LOCATION_SERVICE) as LocationManager
            locationManager.isLocationEnabled
        } else {
            Settings.Secure.getInt(
                context.contentResolver, Settings.Secure.LOCATION_MODE,
                Settings.Secure.LOCATION_MODE_OFF
            ) != Settings.Secure.LOCATION_MODE_OFF
        }
    }

    fun requestPermission(context: FragmentActivity, setting: SystemSetting, requestCode: Int = 0) {
        when (setting) {
            SystemSetting.Location, SystemSetting.LocationBackground -> requestLocationPermission(context, requestCode)
            else -> TODO("Not implemented")
        }
    }

    /**
     * Request System Settings permission && enable.
     * @param settings list of System Settings
     * @param context must be an instance of [ComponentCallbacks]
     * @return a flow combining the states of all settings.
     */
    suspend fun requestWhenResume(
        settings: List<SystemSetting>,
        context: FragmentActivity
    ): Flow<List<Pair<SystemSetting, SystemSettingState>>> {
        // combine emits nothing until every per-setting flow has emitted once. After that, each
        // change produces a fresh list in the same order as settings.
        return combine(settings.map {
            requestWhenResume(it, context)
        }) { it.toList() }
    }

    /**
     * Request System Settings permission && enable.
     * @param setting System setting to request
     * @param context must be an instance of [ComponentCallbacks]
     * @return the flow regarding current permission/enable state.
     */
    suspend fun requestWhenResume(
        setting: SystemSetting,
        context: FragmentActivity
    ): Flow<Pair<SystemSetting, SystemSettingState>> {
        // replay = 1 gives a late collector the latest state. With DROP_OLDEST, emit never
        // suspends and tryEmit in the receivers always succeeds; an unread older state is simply
        // replaced.
        val targetStateFlow = MutableSharedFlow<Pair<SystemSetting, SystemSettingState>>(
            replay = 1,
            extraBufferCapacity = 1,
            onBufferOverflow = BufferOverflow.DROP_OLDEST
        )
        // registerForActivityResult inside checkPermission throws if the activity is already
        // STARTED. This guard fails earlier, with its own message, whenever the state is not
        // INITIALIZED.
        check(context.lifecycle.currentState == Lifecycle.State.INITIALIZED) {
            "Should only call at Activity onCreate"
        }

        // Check permission
        val checkPermissionFlow = checkPermission(setting, context)

        // repeatOnLifecycle cancels the collection when the activity drops below RESUMED and
        // starts it again on resume. The check therefore reruns, for example, after the user
        // returns from a settings screen.
        context.lifecycleScope.launch {
            context.lifecycle.repeatOnLifecycle(Lifecycle.State.RESUMED) {
                checkPermissionFlow.collect { isGranted ->
                    val systemSettingState = when {
                        !isGranted -> SystemSettingState.NoPermission
                        // The enable checker only runs once the permission is granted. first()
                        // takes the single value that checkEnable emits.
                        !checkEnable(setting, context).first() -> SystemSettingState.NotEnabled
                        else -> SystemSettingState.Normal
                    }
                    targetStateFlow.emit(setting to systemSettingState)
                }
            }
        }

        // Location and Wifi wrap the flow with a broadcast receiver; a setting using the default
        // hook gets the shared flow back unchanged.
        return setting.handleExtraBehavior(context, setting, targetStateFlow)
    }

    // ********** Privates **********

    private suspend fun checkPermission(settings: SystemSetting, context: FragmentActivity): Flow<Boolean> {
        // These variables live as long as the returned flow, so they carry over between
        // collections. After one denial, later resumes report false without asking again.
        var isPermissionDenied = false
        var callback: ((Boolean) -> Unit)? = null

        val launcher = context.registerForActivityResult(
            ActivityResultContracts.RequestMultiplePermissions()
        ) { isGranted ->
            val isAllGranted = isGranted.isNotEmpty() && isGranted.all { it.value }
            if (isGranted.isNotEmpty() && !isAllGranted) {
                isPermissionDenied = true
            }

            // This resumes the coroutine waiting in callbackFlow. If no collection is waiting,
            // callback is null and the result is dropped.
            callback?.invoke(isAllGranted)
        }

        // Each collection sends exactly one value. awaitClose then keeps the flow open without
        // further values until collection stops, and clears the callback at that point.
        return callbackFlow {
            // Only ask the user while no request has been denied yet
            val permissionResult = if (SVSUtils.hasPermissions(*settings.permissions)) {
                true
            } else if (isPermissionDenied) {
                false
            } else {
                suspendCoroutine { continuation ->
                    callback = { continuation.resume(it) }
                    launcher.launch(settings.permissions)
                }
            }
            send(permissionResult)
            awaitClose { callback = null }
        }
    }

    /**
     * The flow is cold, so the checker runs once per collection. Wifi's checker always returns
     * true; the enum default returns false.
     */
    private fun checkEnable(settings: SystemSetting, context: FragmentActivity): Flow<Boolean> {
        return flow {
            emit(settings.settingsEnableChecker(context))
        }
    }

    internal fun handleLocationExtraBehavior(
        context: Context,
        settings: SystemSetting,
        flow: MutableSharedFlow<Pair<SystemSetting, SystemSettingState>>
    ): Flow<Pair<SystemSetting, SystemSettingState>> {
        // A providers-changed broadcast works out the state again and pushes it into the same
        // shared flow that the resume loop feeds.
        return flow.addReceiver(
            context,
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // From R the broadcast carries the provider's new state (false if the extra is
                    // missing). Before R, the current setting is read again.
                    val isGPSEnabled = if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                        intent.getBooleanExtra(LocationManager.EXTRA_PROVIDER_ENABLED, false)
                    } else {
                        isLocationEnabled(context)
                    }
                    val systemSettingState =
                        when {
                            // Permission is checked first, so a revoked permission reports
                            // NoPermission even while location is on.
                            !SVSUtils.hasPermissions(*settings.permissions) -> SystemSettingState.NoPermission
                            !isGPSEnabled -> SystemSettingState.NotEnabled
                            else -> SystemSettingState.Normal
                        }
                    flow.tryEmit(settings to systemSettingState)
                }
            },
            IntentFilter(LocationManager.PROVIDERS_CHANGED_ACTION)
        )
    }

    internal fun handleWifiExtraBehavior(
        context: Context,
        settings: SystemSetting,
        flow: MutableSharedFlow<Pair<SystemSetting, SystemSettingState>>
    ): Flow<Pair<SystemSetting, SystemSettingState>> {
        // Listens for connectivity changes and feeds the same shared flow as the resume loop.
        return flow.addReceiver(
            context,
            object : BroadcastReceiver() {
                override fun onReceive(context: Context, intent: Intent) {
                    // When the extra is missing it defaults to false, so only the Wi-Fi enabled
                    // state decides.
                    val isWifiConnected =
                        !intent.getBooleanExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, false) &&
                            SVSUtils.hasPermissions(*settings.permissions) &&
                            (context.applicationContext.getSystemService(Context.WIFI_SERVICE) as WifiManager).isWifiEnabled
                    // isWifiConnected already requires the permission. Because NoPermission is
                    // tested first, a missing permission still reports NoPermission rather than
                    // NotEnabled.
                    val systemSettingState =
                        when {
                            !SVSUtils.hasPermissions(*settings.permissions) -> SystemSettingState.NoPermission
                            !isWifiConnected -> SystemSettingState.NotEnabled
                            else -> SystemSettingState.Normal
                        }
                    flow.tryEmit(settings to systemSettingState)
                }
            },
            IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION)
        )
    }

    /**
     * The receiver is registered when a collector starts. It is unregistered when that collection
     * completes or is cancelled, so it lives only as long as someone collects.
     */
    private fun MutableSharedFlow<Pair<SystemSetting, SystemSettingState>>.addReceiver(
        context: Context,
        receiver: BroadcastReceiver,
        intentFilter: IntentFilter
    ): Flow<Pair<SystemSetting, SystemSettingState>> {
        return onStart {
            context.registerReceiver(receiver, intentFilter)
        }.onCompletion {
            context.unregisterReceiver(receiver)
        }
    }

    /**
     * From R this opens the app's details settings page instead of the permission dialog, and
     * requestCode is not used. Before R it asks for the foreground pair with requestCode, and the
     * result goes to the activity's permission callback.
     */
    private fun requestLocationPermission(context: FragmentActivity, requestCode: Int = 0) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
            val intent = Intent(
                Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.parse("package:${context.packageName}")
            )
            intent.flags = Intent.FLAG_ACTIVITY_NEW_TASK
            context.startActivity(
                intent.addFlags(Intent.FLAG_ACTIVITY_NO_USER_ACTION)
            )
        } else {
            context.requestPermissions(locationPermission, requestCode)
        }
    }

    /**
     * Each entry bundles its permissions, a suspending enable checker (default false) and a hook
     * that wraps the shared state flow (default: return it unchanged).
     */
    enum class SystemSetting(
        val permissions: Array<String>,
        val settingsEnableChecker: suspend (Context) -> Boolean = { false },
        val handleExtraBehavior: (Context, SystemSetting, MutableSharedFlow<Pair<SystemSetting, SystemSettingState>>) -> Flow<Pair<SystemSetting, SystemSettingState>> = { _, _, flow -> flow }
    ) {

        // LocationBackground and Location share the checker and receiver and differ only in the
        // permissions requested.
        LocationBackground(
            locationPermissionBackground, SVSSystemSettingsUtils::isLocationEnabled,
            SVSSystemSettingsUtils::handleLocationExtraBehavior
        ),
        Location(
            locationPermission, SVSSystemSettingsUtils::isLocationEnabled,
            SVSSystemSettingsUtils::handleLocationExtraBehavior
        ),
        Wifi(
            wifiPermission,
            { true },
            SVSSystemSettingsUtils::handleWifiExtraBehavior
        );

        companion object {
            /**
             * Returns Wifi then Location. Passed to the list overload of requestWhenResume, this
             * yields their states in that order.
             */
            fun getWifiSSID(): List<SystemSetting> {
                return listOf(Wifi, Location)
            }
        }
    }

    /**
     * The checks test permission before enablement, so NoPermission takes priority over
     * NotEnabled, and Normal means both checks pass.
     */
    enum class SystemSettingState {
        Normal,
        NotEnabled,
        NoPermission
    }
}
