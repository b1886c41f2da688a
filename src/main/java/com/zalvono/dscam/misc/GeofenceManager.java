/*
 * Decides when to tell the server that this device entered or left the home region, using a Play
 * Services geofence, a high-accuracy location service or the connected Wi-Fi network name.
 * restartGeofenceService checks device binding and location permission. startWatch then tears down
 * current monitoring, copies the region from HomeModeInfoManager's data, resends any pending enter
 * or exit request and starts one of the two monitors. The last reported side of the region is kept
 * in memory to skip repeated requests, while a pending unsent request is stored in the settings
 * preferences.
 */
package com.zalvono.dscam.misc;

import android.Manifest;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;
import androidx.core.content.ContextCompat;
import android.util.Log;

import com.google.android.gms.location.Geofence;
import com.google.android.gms.location.GeofencingClient;
import com.google.android.gms.location.GeofencingRequest;
import com.google.android.gms.location.LocationServices;
import com.zalvono.dscam.debug.DebugUtility;
import com.zalvono.dscam.models.AutoLoginManager;
import com.zalvono.dscam.models.LoginModel;
import com.zalvono.dscam.services.GeofenceService;
import com.zalvono.dscam.services.HighAccuracyService;
import com.zalvono.dscam.tasks.SrvHomeModeEnterHomeTask;
import com.zalvono.dscam.utils.HomeModeUtils;
import com.zalvono.dscam.utils.PackageVersionUtils;
import com.zalvono.dscam.utils.PrefUtils;
import com.zalvono.dscam.utils.PreferenceUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.svslib.core.util.SVSNetworkUtils;

public class GeofenceManager
{
	private static final String TAG = GeofenceManager.class.getName();
	private static GeofenceManager instance;

	/**
	 * Counts consecutive resend attempts. It is reset to zero when a request completes or when a
	 * resend check finds nothing pending.
	 */
	private static int mRetry = 0;

	private GeofencingClient mGeofencingClient;
	private PendingIntent mGeofencePendingIntent;
	private Intent mLocationIntent;

	/**
	 * Last side of the region reported. UNKNOWN makes both an enter and an exit count as needing a
	 * request.
	 */
	private LocationStatus mCurLocationStatus = LocationStatus.UNKNOWN;
	private float mLongitude;
	private float mLatitude;
	/**
	 * Region currently monitored. The -1 radius set by resetGeofenceParam marks "no region", so
	 * isMonitorRegionChanged reports a change against any server region whose radius is not -1.
	 */
	private int mRadius;

	private enum LocationStatus
	{
		UNKNOWN,
		INSIDE_REGION,
		OUTSIDE_REGION
	}

	/**
	 * The crossing request still owed to the server. It is stored by ordinal, so reordering these
	 * constants would misread values already saved.
	 */
	private enum UnsentStatus
	{
		NONE,
		ENTER,
		EXIT
	}

	public static GeofenceManager getInstance()
	{
		if(instance == null)
		{
			instance = new GeofenceManager();
		}
		return instance;
	}

	private GeofenceManager()
	{
		resetGeofenceParam();
	}

	private Context getContext()
	{
		return App.getContext();
	}

	public void resetLocationStatue()
	{
		mCurLocationStatus = LocationStatus.UNKNOWN;
	}

	public void clearUnsentRequest()
	{
		setUnsentRequest(UnsentStatus.NONE);
	}

	/**
	 * Example: after updateCurLocationStatus(true) the status is INSIDE_REGION, so another enter
	 * returns false while an exit returns true.
	 */
	public boolean isNeedSendCrossingRequest(boolean isEnter)
	{
		if (isEnter)
		{
			return mCurLocationStatus != LocationStatus.INSIDE_REGION;
		}
		else
		{
			return mCurLocationStatus != LocationStatus.OUTSIDE_REGION;
		}
	}

	public boolean isConnectToBindingWifi()
	{
		// True only when geofencing is enabled, the Wi-Fi enhancement is supported and the Wi-Fi
		// option is on, and then only if the current SSID equals the bound one.
		if (HomeModeUtils.isGeofenceServiceEnabled() && PackageVersionUtils.supportHomeModeWiFiEnhancement())
		{
			if (PreferenceUtils.isGeofenceWiFiEnabled())
			{
				String currentWifiSSID = SVSNetworkUtils.INSTANCE.getConnectedWifiSSID();
				return currentWifiSSID.equals(HomeModeInfoManager.getVo().wifi_ssid);
			}
		}
		return false;
	}

	public void updateCurLocationStatus(boolean isEnter)
	{
		mCurLocationStatus = isEnter ? LocationStatus.INSIDE_REGION : LocationStatus.OUTSIDE_REGION;
	}

	public void updateUnsentRequest(boolean enter)
	{
		DebugUtility.sendLocalNotification(4, TAG, "updateUnsentRequest : " + String.valueOf(enter));
		setUnsentRequest(enter ? UnsentStatus.ENTER : UnsentStatus.EXIT);
	}

	public void resendRequestIfNeeded()
	{
		if (isNeedResent())
		{
			// Each call while a request is pending raises the retry count and re-logs in if needed
			// before resending. A call with nothing pending resets the count.
			mRetry++;
			DebugUtility.sendLocalNotification(6, TAG, "Geofence Retry: " + mRetry);
			DebugUtility.sendLocalNotification(4, TAG, "Resend request : " + getUnsentRequest().name());
			AutoLoginManager.INSTANCE.reLoginIfNeeded();
			// The direction is read again from the stored unsent request: ENTER sends an enter,
			// EXIT sends an exit.
			SrvHomeModeEnterHomeTask task = new SrvHomeModeEnterHomeTask(App.getContext(), getUnsentRequest() == UnsentStatus.ENTER);
			task.setOnExceptionListener(errorCode ->
			{
				DebugUtility.sendLocalNotification(6, TAG, "Geofence EnterHome ERROR: " + errorCode.getMessage());
				SynoUtils.pingGoogleTest();
			});
			task.execute();
		}
		else
		{
			mRetry = 0;
		}
	}

	/**
	 * Treats the bound Wi-Fi network as the region. Being connected to the bound SSID means enter,
	 * and anything else, including no Wi-Fi, means exit, behind the same feature checks as
	 * isConnectToBindingWifi.
	 */
	public void updateWiFiStatus()
	{
		if(!HomeModeUtils.isGeofenceServiceEnabled() || !PackageVersionUtils.supportHomeModeWiFiEnhancement())
		{
			return;
		}

		if(!PreferenceUtils.isGeofenceWiFiEnabled())
		{
			return;
		}

		String currentWifiSSID = SVSNetworkUtils.INSTANCE.getConnectedWifiSSID();
		boolean isInRegion = false;
		if(SVSNetworkUtils.INSTANCE.isConnectToWifi())
		{
			isInRegion = currentWifiSSID.equals(HomeModeInfoManager.getVo().wifi_ssid);
		}

		DebugUtility.sendLocalNotification(4, TAG, "curBoundSSID = " + currentWifiSSID + ", target SSID = " + HomeModeInfoManager.getVo().wifi_ssid);
		DebugUtility.sendLocalNotification(4, TAG, "updateWiFiStatus: " + ((isInRegion)? "enter" : "exit"));

		sendEnterHomeRequest(isInRegion);
	}

	public void sendEnterHomeRequest(boolean isEnter)
	{
		// Skips the request when the last recorded status already matches this direction.
		if(!isNeedSendCrossingRequest(isEnter))
		{
			DebugUtility.sendLocalNotification(4, TAG, "No need to send crossing");
			return;
		}

		DebugUtility.sendLocalNotification(4, TAG, "Ready to send enter home request: " + ((isEnter)? "enter" : "exit") + "/ delay: " + String.valueOf(HomeModeInfoManager.getVo().geo_delay_time) + " seconds");
		SrvHomeModeEnterHomeTask task = new SrvHomeModeEnterHomeTask(getContext(), isEnter);
		// Only a completed request resets the retry counter. Errors just trigger a connectivity
		// ping and leave the counter as it is.
		task.setOnCompleteListener(result->
		{
			mRetry = 0;
		});

		task.setOnExceptionListener(errorCode ->
		{
			DebugUtility.sendLocalNotification(6, TAG, "Geofence EnterHome ERROR: " + errorCode.getMessage());
			SynoUtils.pingGoogleTest();
		});

		task.execute();
	}

	/**
	 * needStart forces a rebuild. With false, monitoring is rebuilt only when the server region
	 * differs from the one last copied. An unbound device or a missing location permission stops
	 * all monitoring instead.
	 */
	public void restartGeofenceService(boolean needStart)
	{
		if(!HomeModeUtils.isThisDeviceBinding())
		{
			DebugUtility.sendLocalNotification(5, TAG, "Fail to start geofence: device is not binding");
			stopWatch();
			return;
		}

		int permission = ContextCompat.checkSelfPermission(App.getContext(), PreferenceUtils.getLocationPermissionStr());
		if (permission != PackageManager.PERMISSION_GRANTED)
		{
			DebugUtility.sendLocalNotification(5, TAG, "Fail to start geofence: no runtime permission");
			stopWatch();
			return;
		}

		startWatch(needStart);
	}

	public void stopWatch()
	{
		stopHighAccuracyMonitoring();
		stopGeofenceMonitoring();
		resetGeofenceParam();
	}

	private boolean isNeedResent()
	{
		return getUnsentRequest() != UnsentStatus.NONE;
	}

	private UnsentStatus getUnsentRequest()
	{
		int idx = PrefUtils.getSettingPreference().getInt(PreferenceUtils.GEOFENCE_UNSENT_STATUS, UnsentStatus.NONE.ordinal());
		return UnsentStatus.values()[idx];
	}

	private void setUnsentRequest(UnsentStatus status)
	{
		PrefUtils.getSettingPreference().edit().putInt(PreferenceUtils.GEOFENCE_UNSENT_STATUS, status.ordinal()).apply();
	}

	private void startWatch(boolean needStart)
	{
		// Example: every HomeModeInfoManager poll passes false, so an unchanged latitude,
		// longitude and radius return here without touching the monitors.
		if (!needStart)
		{
			if (!isMonitorRegionChanged())
			{
				return;
			}
		}

		// stopWatch also resets the stored region, so updateMonitorRegion must come after it and
		// before the geofence request is built from those fields.
		stopWatch();
		updateMonitorRegion();
		resendRequestIfNeeded();

		// The high-accuracy preference picks one monitor: the location service when set, the Play
		// Services geofence otherwise.
		if(PreferenceUtils.isHighAccuracyEnabled())
		{
			if(PreferenceUtils.isHighAccuracyEnabled())
			{
				startHighAccuracyMonitoring();
			}
		}
		else
		{
			startGeofenceMonitoring();
		}
	}

	private void startHighAccuracyMonitoring()
	{
		DebugUtility.sendLocalNotification(4, TAG, "startHighAccuracyMonitoring");
		mLocationIntent = new Intent(getContext(), HighAccuracyService.class);
		SynoUtils.startService(mLocationIntent);
	}

	private void startGeofenceMonitoring()
	{
		DebugUtility.sendLocalNotification(4, TAG, "startGeofenceMonitoring");

		if (mGeofencingClient == null)
		{
			mGeofencingClient = LocationServices.getGeofencingClient(getContext());
		}

		// Without fine location permission no geofence is added, and the debug notice is sent only
		// on Android M and later. Geofences are also added only once the login model is
		// initialized.
		if (ContextCompat.checkSelfPermission(getContext(), Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED)
		{
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M)
			{
				DebugUtility.sendLocalNotification(6, TAG, "Cannot start Geofence Monitoring cause runtime permission");
			}
		}
		else if(LoginModel.getInstance().isInited())
		{
			mGeofencingClient.addGeofences(getGeofencingRequest(), getGeofencePendingIntent());
		}
	}

	private void stopHighAccuracyMonitoring()
	{
		if (mLocationIntent == null)
		{
			return;
		}

		DebugUtility.sendLocalNotification(3, TAG, "stopHighAccuracyMonitoring");
		App.getContext().stopService(mLocationIntent);
		mLocationIntent = null;
	}

	private void stopGeofenceMonitoring()
	{
		// The pending intent is only created when geofences are added, which also creates the
		// client first. A null intent therefore means there is nothing to remove.
		if (mGeofencePendingIntent == null)
		{
			return;
		}

		DebugUtility.sendLocalNotification(3, TAG, "stopGeofenceMonitoring");
		mGeofencingClient.removeGeofences(getGeofencePendingIntent())
				.addOnFailureListener(e -> Log.w(TAG, "Remove geofence failed."));

		// Cleared after removal is requested so the next add builds a new pending intent.
		mGeofencePendingIntent = null;
	}

	private boolean isMonitorRegionChanged()
	{
		// Exact float comparison: any difference in latitude, longitude or radius counts as a
		// changed region.
		return mLatitude != HomeModeInfoManager.getVo().geo_lat ||
				mLongitude != HomeModeInfoManager.getVo().geo_lng ||
				mRadius != HomeModeInfoManager.getVo().geo_radius;
	}

	private void updateMonitorRegion()
	{
		mLongitude = HomeModeInfoManager.getVo().geo_lng;
		mLatitude = HomeModeInfoManager.getVo().geo_lat;
		mRadius = HomeModeInfoManager.getVo().geo_radius;
	}

	private void resetGeofenceParam()
	{
		mLatitude = 0;
		mLongitude = 0;
		mRadius = -1;
	}

	private GeofencingRequest getGeofencingRequest()
	{
		// One circular fence, with TAG as its id, that never expires and fires on both enter and
		// exit. The initial triggers ask Play Services to report the current side as soon as the
		// fence is added.
		Geofence geofence = new Geofence.Builder()
				.setRequestId(TAG)
				.setCircularRegion(
						mLatitude,
						mLongitude,
						mRadius
				)
				.setExpirationDuration(Geofence.NEVER_EXPIRE)
				.setTransitionTypes(Geofence.GEOFENCE_TRANSITION_ENTER | Geofence.GEOFENCE_TRANSITION_EXIT)
				.build();

		GeofencingRequest.Builder builder = new GeofencingRequest.Builder();
		builder.setInitialTrigger(GeofencingRequest.INITIAL_TRIGGER_ENTER | GeofencingRequest.INITIAL_TRIGGER_EXIT);
		builder.addGeofence(geofence);

		return builder.build();
	}

	private PendingIntent getGeofencePendingIntent()
	{
		if (mGeofencePendingIntent != null)
		{
			return mGeofencePendingIntent;
		}

		Intent intent = new Intent(getContext(), GeofenceService.class);
		// Request code 0 with FLAG_UPDATE_CURRENT targets GeofenceService. The result is cached so
		// removeGeofences is given the same intent that addGeofences received.
		mGeofencePendingIntent = PendingIntent.getService(getContext(), 0, intent, PendingIntent.FLAG_UPDATE_CURRENT);

		return mGeofencePendingIntent;
	}
}
