package com.zalvono.dscam.camera.add.wireless

import android.bluetooth.le.ScanResult
import com.zalvono.svslib.bleconnector.SynoWifiCamServicesDefine.AdvertisementServiceType

/** The serial number a camera advertises in its service data; empty when it advertises none. */
fun ScanResult.getSerialNumber(): String =
    scanRecord?.getServiceData(AdvertisementServiceType.ADV_SERVICE_SERIAL_NUM.uuid)
        ?.toString(Charsets.US_ASCII)?.trim { it <= ' ' } ?: ""
