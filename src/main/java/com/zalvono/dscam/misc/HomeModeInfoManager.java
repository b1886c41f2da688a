/*
 * Polls the server's home mode information every ten seconds on the main looper and turns
 * differences from the previous poll into bus events and listener callbacks. Each successful fetch
 * compares the new data with the stored previous values and posts STATUS_CHANGED and
 * LOCATION_DATA_CHANGED as needed. It lets GeofenceManager recheck Wi-Fi when the bound SSID
 * changed, then records the new values and rebinds this device if its registration is outdated.
 * Finally it posts DATA_UPDATED and asks GeofenceManager to restart monitoring if the region
 * moved.
 */
package com.zalvono.dscam.misc;

import android.app.AlertDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import androidx.fragment.app.FragmentActivity;

import com.zalvono.dscam.R;
import com.zalvono.dscam.exceptions.ErrorCodeException;
import com.zalvono.dscam.models.BasicModel;
import com.zalvono.dscam.models.HomeModeModel;
import com.zalvono.dscam.recording.BusProvider;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.sns.Utils;
import com.zalvono.dscam.tasks.SrvHomeModeBindGeofenceTask;
import com.zalvono.dscam.tasks.SrvHomeModeGetInfoTask;
import com.zalvono.dscam.tasks.SrvHomeModeSaveGeofenceTask;
import com.zalvono.dscam.utils.HomeModeUtils;
import com.zalvono.dscam.utils.PreferenceUtils;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.vos.svswebapi.homemode.HomeModeVo;

import java.util.ArrayList;
import java.util.List;

public class HomeModeInfoManager extends BasicModel
{
	private static final String TAG = HomeModeInfoManager.class.getSimpleName();
	private static HomeModeInfoManager instance;

	public enum EventType {
		DATA_UPDATED,
		LOCATION_TEXT_UPDATED,
		LOCATION_DATA_CHANGED,

		STATUS_CHANGED,
		LOAD_FAILED,
		SAVE_GEOFENCE_FAILED,
	}

	public interface HomeModeInfoInterface
	{
		void onRefreshComplete();
	}

	private Handler handler;
	private final int mPollingIntervalMs = 10000;
	private List<HomeModeInfoInterface> mListenerList;
	private boolean mPreIsOn;

	/**
	 * -1000 lies outside any valid coordinate, and radius and delay start at -1, so the first
	 * successful fetch reports a location change for valid data.
	 */
	private float mPreLatitude = -1000;
	private float mPreLongitude = -1000;

	private int mPreDetectionRadius = -1;
	private int mPreTriggerDelay = -1;

	/**
	 * Null until the first fetch, so that fetch always triggers a Wi-Fi status update.
	 */
	private String mPreBindingWiFiSSID;

	public HomeModeInfoManager()
	{
		mListenerList = new ArrayList<>();
	}

	public static HomeModeVo getVo()
	{
		return HomeModeModel.getInstance().mVo;
	}

	public static HomeModeInfoManager getInstance()
	{
		if(instance == null)
		{
			instance = new HomeModeInfoManager();
		}
		return instance;
	}

	public void updateOnce()
	{
		updateOnce(false);
	}

	public void updateOnce(boolean needNotifyError)
	{
		SrvHomeModeGetInfoTask srvHomeModeGetInfoTask = new SrvHomeModeGetInfoTask();
		srvHomeModeGetInfoTask.setOnCompleteListener(result ->
		{
			// Listeners are called only when the on/off state flips, not on every poll. Since
			// mPreIsOn starts false, a first fetch with home mode on counts as a flip.
			if (mPreIsOn != getVo().on)
			{
				Log.i(TAG, "post event: STATUS_CHANGED");
				BusProvider.getInstance().post(EventType.STATUS_CHANGED);
				for(HomeModeInfoInterface listener : mListenerList)
				{
					listener.onRefreshComplete();
				}
			}

			if (isLocationDataChanged())
			{
				Log.i(TAG, "post event: LOCATION_DATA_CHANGED");
				BusProvider.getInstance().post(EventType.LOCATION_DATA_CHANGED);
			}

			if ((mPreBindingWiFiSSID == null) || !mPreBindingWiFiSSID.equals(getVo().wifi_ssid))
			{
				GeofenceManager.getInstance().updateWiFiStatus();
			}

			// Previous values are replaced only after all the comparisons above; otherwise the
			// next poll would report the same change again or miss it.
			updatePreData();
			rebindIfNeeded();

			Log.d(TAG, "post event: DATA_UPDATED");
			BusProvider.getInstance().post(EventType.DATA_UPDATED);
			// Passing false lets GeofenceManager skip the restart unless the monitored region
			// differs.
			GeofenceManager.getInstance().restartGeofenceService(false);
		});

		srvHomeModeGetInfoTask.setOnExceptionListener(e->
		{
			e.printStackTrace();
			// A no-permission error shows a blocking dialog whose OK logs the user out.
			// LOAD_FAILED is posted only when the caller asked for errors to be reported.
			if(e instanceof ErrorCodeException)
			{
				Common.ErrInfo errInfo = ((ErrorCodeException) e).getErrInfo();
				if(Common.ErrInfo.WEBAPI_ERR_NO_PERMISSION == errInfo)
				{
					showNoPermissionAlert(errInfo.getStringResId());
				}
			}

			if (needNotifyError)
			{
				Log.d(TAG, "post event: LOAD_FAILED");
				BusProvider.getInstance().post(EventType.LOAD_FAILED);
			}
		});

		srvHomeModeGetInfoTask.execute();
	}

	private void showNoPermissionAlert(int error_code)
	{
		getNoPermissionDialog(error_code).show();
	}

	private AlertDialog mNoPermissionDialog;

	private AlertDialog getNoPermissionDialog(int msgId)
	{
		// The dialog is built once and reused across repeated poll failures. It is cleared after
		// OK so a later error builds a fresh one.
		if (mNoPermissionDialog == null)
		{
			final Context context = SynoUtils.getMainActivity();
			mNoPermissionDialog = new AlertDialog.Builder(context).setCancelable(false)
					.setTitle(R.string.error).setMessage(msgId)
					.setPositiveButton(R.string.str_ok, (dialog, which) ->
					{
						dialog.dismiss();
						SynoUtils.logout((FragmentActivity) context, null);
						mNoPermissionDialog = null;
					})
					.create();
		}
		return mNoPermissionDialog;
	}

	public void startPolling()
	{
		// Stops any earlier loop first so only one polling chain runs. The runnable fetches
		// immediately and then re-posts itself every ten seconds.
		stopPolling();
		handler = new Handler(Looper.getMainLooper());
		handler.postDelayed(new Runnable()
		{
			@Override
			public void run()
			{
				updateOnce();
				handler.postDelayed(this, mPollingIntervalMs);
			}
		}, 0);
	}

	public void stopPolling()
	{
		if (handler != null)
		{
			// A null token removes every pending callback and message on this handler, which
			// breaks the re-posting chain.
			handler.removeCallbacksAndMessages(null);
		}
	}

	public void saveGeofenceParam()
	{
		SrvHomeModeSaveGeofenceTask task = new SrvHomeModeSaveGeofenceTask();
		task.execute();
	}

	public void addDataListener(HomeModeInfoInterface listener)
	{
		mListenerList.add(listener);
	}

	public void removeDataListener(HomeModeInfoInterface listener)
	{
		mListenerList.remove(listener);
	}

	private void updatePreData()
	{
		mPreIsOn = getVo().on;
		mPreLatitude = getVo().geo_lat;
		mPreLongitude = getVo().geo_lng;
		mPreDetectionRadius = getVo().geo_radius;
		mPreTriggerDelay = getVo().geo_delay_time;
		mPreBindingWiFiSSID = getVo().wifi_ssid;
	}

	private boolean isLocationDataChanged()
	{
		return mPreLatitude != getVo().geo_lat ||
				mPreLongitude != getVo().geo_lng ||
				mPreDetectionRadius != getVo().geo_radius ||
				mPreTriggerDelay != getVo().geo_delay_time;
	}

	private void rebindIfNeeded()
	{
		if (!HomeModeUtils.isGeofenceServiceEnabled())
		{
			return;
		}

		String account = App.getContext().getSharedPreferences(PreferenceUtils.SETTINGS, Context.MODE_PRIVATE).getString(PreferenceUtils.SZK_SETTINGS_ACCOUNT, "");
		String uuid = SNSManager.getUUID(App.getContext());
		String dsCamVersion = Utils.getVersionName(App.getContext());
		boolean needReBind = false;
		// Looks up this device by UUID among the bound mobiles. A rebind is needed when the stored
		// user name differs, ignoring case, from the saved account, or the stored app version
		// differs from the running one. A device not in the list is never rebound here.
		for(HomeModeVo.BindingDeviceVo deviceVo : getVo().geo_mobiles)
		{
			if(deviceVo.device_id.equals(uuid))
			{
				needReBind = !deviceVo.user_name.toLowerCase().equals(account.toLowerCase()) || !deviceVo.ds_cam_version.equals(dsCamVersion);
				break;
			}
		}

		if(needReBind)
		{
			new SrvHomeModeBindGeofenceTask().execute();
		}
	}

}
