/*
 * Discovers cameras on the network as a flow and keeps one record per serial number to return to
 * the caller. attach must run before synoCamFindFlow is collected, because the flow builds its
 * finder from the attached lifecycle owner. A found camera is kept only if it has a serial, an
 * IPv4 address and a port and is not yet recorded; it is then converted, stored in existSynocam
 * and emitted. getConnectedResult serializes every stored camera into a result Intent.
 */
package com.zalvono.dscam.camera.add.wireless

import android.app.Application
import android.content.Intent
import androidx.lifecycle.AndroidViewModel
import androidx.lifecycle.LifecycleOwner
import androidx.lifecycle.ViewModel
import androidx.lifecycle.ViewModelProvider
import com.squareup.moshi.adapter
import com.zalvono.dscam.camera.add.SynoCamInfo
import com.zalvono.dscam.cameraadd.CameraAddViewModel
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.serializeMoshi
import com.zalvono.svslib.synocamfinder.SynoCamFinder
import kotlinx.coroutines.flow.Flow
import kotlinx.coroutines.flow.channelFlow
import kotlinx.coroutines.flow.filter
import kotlinx.coroutines.flow.map
import kotlinx.coroutines.flow.onEach

@OptIn(ExperimentalStdlibApi::class)
class SynoCamWifiQRCodeDisplayViewModel(
    application: Application,
) :
    AndroidViewModel(application), TagName {

    class Factory(
        private val application: Application
    ) : ViewModelProvider.NewInstanceFactory() {

        override fun <T : ViewModel> create(modelClass: Class<T>): T {
            @Suppress("UNCHECKED_CAST")
            return SynoCamWifiQRCodeDisplayViewModel(application) as T
        }
    }

    /**
     * Keyed by serial number and filled only by the flow's onEach, so a camera reported twice is
     * emitted once.
     */
    internal val existSynocam = HashMap<String, SynoCamInfo>()

    /**
     * Set by [attach] while each activity is being created, as this ViewModel outlives an activity
     * recreated on rotation; the finder runs while that activity is started.
     */
    private lateinit var lifecycleOwner: LifecycleOwner

    fun attach(owner: LifecycleOwner) {
        lifecycleOwner = owner
    }

    /**
     * Cold flow: each collection starts a new finder, but existSynocam persists across
     * collections, so a camera recorded earlier is not emitted again.
     */
    val synoCamFindFlow: Flow<SynoCamInfo> = channelFlow {
        SynoCamFinder(lifecycleOwner).find()
            .filter { it.serialNumber != null }
            .filter {
                (it.ipv4 != null && it.port != null)
            }
            // Skip cameras that were already found
            .filter {
                if (existSynocam[it.serialNumber] == null) {
                    return@filter true
                } else {
                    return@filter false
                }
            }
            .map {
                SynoCamInfo(it, getApplication<Application>())
            }
            .onEach { info ->
                info.serialNumber?.let { existSynocam[it] = info }
            }
            .collect {
                send(it)
            }
    }

    fun getConnectedResult(): Intent {
        val intent = Intent()
        // Serializes all recorded cameras as a JSON array; if no camera was found, the extra holds
        // an empty array.
        val json = serializeMoshi.adapter<MutableCollection<SynoCamInfo>>().toJson(existSynocam.values)
        intent.putExtra(CameraAddViewModel.CAM_INFO, json)
        return intent
    }
}
