/*
 * Reads and changes a camera's Wi-Fi through the camera edit web API. getAvailableWifi turns the
 * networks the camera reports into ApInfo entries and merges them with putBetterSignalAp, while
 * setAvailableWifi sends the chosen access point and network configuration and reports whether the
 * camera accepted them. Both treat a missing response as a failure.
 */
package com.zalvono.dscam.camera.edit.wireless

import android.accounts.NetworkErrorException
import com.zalvono.dscam.camera.add.wireless.ApInfo
import com.zalvono.dscam.camera.add.wireless.NetworkConfiguration
import com.zalvono.dscam.camera.add.wireless.SecurityMode
import com.zalvono.dscam.camera.add.wireless.putBetterSignalAp
import com.zalvono.dscam.vos.svswebapi.camera.synocam.SynoCamWifiListVo
import com.zalvono.dscam.webapi.SynoCamEditApiBehavior
import com.zalvono.dscam.webapi.manager.SynoCamEditApiManager
import com.zalvono.dscam.webapi.param.camera.synocam.SynoCamChangeWifiParam
import com.zalvono.dscam.webapi.param.camera.synocam.SynoCamGetCamInfoParam
import com.zalvono.svslib.core.define.TagName
import com.zalvono.svslib.core.util.LogUtility
import com.zalvono.dscam.webapi.manager.query

class SynoCamWifiInfoRepository: TagName {

    suspend fun getAvailableWifi(camId: Int): Map<String, ApInfo> {
        try {
            val result = SynoCamEditApiManager.query<SynoCamWifiListVo>(
                SynoCamEditApiBehavior.GET_INFO_FROM_CAM, SynoCamGetCamInfoParam(camId)
            )

            val response: SynoCamWifiListVo? = result.response
            // A null or unsuccessful response throws NetworkErrorException, which the catch below
            // turns into an empty map; any other exception still reaches the caller.
            if(null == response){
                throw NetworkErrorException()
            }

            if(response.isSuccess){
                LogUtility.i(tagName, "Successfully got wifi list from camera.")

                val wifiList = mutableMapOf<String, ApInfo>()
                response.data.wifiList.forEach { putBetterSignalAp(wifiList, it.toApInfo()) }

                return wifiList
            } else {
                throw NetworkErrorException()
            }
        } catch (e: NetworkErrorException) {
            LogUtility.e(tagName, "Failed to get wifi list from camera.")
            return mutableMapOf()
        }
    }

    suspend fun setAvailableWifi(
        camId: Int, apInfo: ApInfo?, networkConfiguration: NetworkConfiguration?
    ): Boolean {
        // The result is the response's isSuccess, logged either way; a null response is logged as
        // a failure and yields false.
        return SynoCamEditApiManager.query(
            SynoCamEditApiBehavior.CHANGE_WIFI, SynoCamChangeWifiParam(camId, apInfo, networkConfiguration)
        ).response?.isSuccess?.also {
            if (it) {
                LogUtility.i(tagName, "Successfully changed camera wifi setting.")
            } else {
                LogUtility.e(tagName, "Failed to change camera wifi setting.")
            }
        } ?: run {
            LogUtility.e(tagName, "Failed to change camera wifi setting.")
            false
        }
    }

    /**
     * The camera's security type is looked up through SecurityMode's get operator.
     */
    private fun SynoCamWifiListVo.WifiInfoVo.toApInfo() = ApInfo(
        essid,
        SecurityMode[securityType],
        rssi,
        "")
}
