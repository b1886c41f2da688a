/*
 * Registers Koin singletons for the work manager, the GATT callback interceptor, the GATT service
 * and the BLE connector.
 */
package com.zalvono.svslib.bleconnector

import androidx.work.WorkManager
import org.koin.android.ext.koin.androidContext
import org.koin.dsl.module

val bluetoothModule = module {
	single { WorkManager.getInstance(androidContext()) }
	single { GattCallbackInterceptor() }
	single { GattService() }
	single { BLEConnector() }
}
