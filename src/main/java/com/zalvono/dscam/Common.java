/*
 * Gathers app-wide constants and shared process state: the default account and admin port, the
 * minimum firmware version, menu ids, snapshot folder and login file names, and URL templates for
 * the surveillance requests. Three enums map integer codes to constants, and each has a fromValue
 * lookup that returns null for an unknown code. ConnectionInfo also links each result to a message
 * string resource. Two helpers format a count of seconds as a clock string and read a package's
 * version name.
 */
package com.zalvono.dscam;

import android.content.ComponentName;
import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;

public class Common
{	
	public static final String	DEFAULT_ACCOUNT				= "admin";
	public static final long	ADMIN_HTTP_PORT				= 5000L;

	//* DSM firmware
	public static final long	MINIMUM_MAJOR				= 3L;		//!< Ex: (3).1.2098
	public static final long	MINIMUM_MINOR				= 0L;		//!< Ex: 3.(1).2098
	public static final long	MINIMUM_BUILD				= 1309L;	//!< Ex: 3.1.(2098)

	//* Base
	public static final int		MENU_REFRESH				= 2;
	public static final int		MENU_SETTING				= 3;
	public static final int		MENU_LOGOUT					= 4;
	public static final int		MENU_REMOVE					= 5;
	public static final int		MENU_DELALL					= 6;
	/**
	 * Multiplier for converting seconds to milliseconds, so 5 seconds times 1000 gives 5000 ms.
	 */
	public static final int		TRANS_SEC_TO_MS				= 1000;

	//* Snapshot
	public static final String	SNAPSHOT_FOLDER_NAME		= "SynoDScam";

	//* Client
	public static final String	CLIENT_NAME					= "ANDROID";
	public static final String	CLIENT_AGENT				= "AGENT";
	public static final String	LATEST_LOGIN_FILENAME		= "latest_login";

	//* Surveillance APIs
	public static final String	LOGIN_CGI					= "http://[__IP__]/surveillance/iPhone/login.cgi";
	/**
	 * The [__IP__] token in each template marks where the server address goes, and the string is
	 * not a usable URL until that token is replaced.
	 */
	public static final String	ENUM_CGI					= "http://[__IP__]/surveillance/iPhone/enumerate.cgi";
	public static final String	LIVEVIEW_SRC_CGI			= "http://[__IP__]/surveillance/iPhone/liveview_src_iphone.cgi";
	public static final String	CAM_ACT_CGI					= "http://[__IP__]/surveillance/iPhone/camera_act.cgi";
	public static final String	EVENT_MJPEG_SRC_CGI			= "http://[__IP__]/surveillance/iPhone/player_src_iphone.cgi";
	public static final String	EVENT_MPEG4_SRC_CGI			= "http://[__IP__]/surveillance/cgi/eventStream.cgi";

	//* Data
	public static ArrayList<CameraItem> m_CamList			= new ArrayList<CameraItem>();
	/**
	 * These fields are static, so the camera list, server address, account and logout flag are a
	 * single copy shared by every class in the process.
	 */
	public static String		m_strDSIP					= "";
	public static String		m_strAccount				= "";
	public static boolean       m_bModeDoLogout				= false;

	/* consts */
	public enum ConnectionInfo
	{
		/**
		 * Each result pairs a numeric code, matched by fromValue, with the string resource that
		 * getStringId returns for display.
		 */
		SUCCESS ( 0, R.string.common_ok),
		FAILED_CONNECTION ( 1, R.string.connection_failed),
		ERROR_NETWORK (2, R.string.error_network_not_available),
		ERROR_ACCOUNT (3, R.string.error_login_account),
		NO_PRIVILEGE(4, R.string.error_noprivilege),
		NORUNNING_SURVSTATION(5, R.string.error_service_disable),
		DS_IS_UNAVAILABLE(6, R.string.error_ds_is_unavailable),
		ERROR_FIRMWARE(7, R.string.error_firmware_version);		

		private final int value;
		private final int resStrId;

		ConnectionInfo(int value, int resStrId)
		{
			this.value= value;
			this.resStrId = resStrId;
		}
		
		public int getValue()
		{
			return this.value;
		}
		
		public int getStringId()
		{
			return this.resStrId;
		}
		
		
		/**
		 * Linear search over values() that returns null when no constant has the code, for example
		 * 8.
		 */
		public static ConnectionInfo fromValue(int value)
		{
			for( ConnectionInfo connInfo : ConnectionInfo.values() )
			{
				if( connInfo.value == value )
					return connInfo;
			}
			return null;
		}
	};

	public enum VideoType
	{
		VT_UNKNOWN(0),
		VT_MJPEG(1),
		VT_MPEG4(2),
		VT_H264(3);
		
		private final int value;
		
		VideoType(int value)
		{
			this.value = value;
		}
		
		public int getValue()
		{
			return this.value;
		}
		
		public static VideoType fromValue(int value)
		{
			for( VideoType vdoType : VideoType.values() )
			{
				if( vdoType.value == value )
					return vdoType;
			}
			return null;
		}
	};

	public enum CamConnSts
	{
		CCS_UNKNOWN(0),
		CCS_NORMAL(1),
		CCS_CONN_FAILED(2),
		CCS_UNAUTHORIZED(3),
		CCS_CONTENT_ERROR(4),
		CCS_RESOLUTION_ERROR(5),
		CCS_SETTING(6);
		
		private final int value;
		
		CamConnSts(int value)
		{
			this.value = value;
		}
		
		public int getValue()
		{
			return this.value;
		}
		
		public static CamConnSts fromValue(int value)
		{
			for( CamConnSts camConnSts : CamConnSts.values() )
			{
				if( camConnSts.value == value )
					return camConnSts;
			}
			return null;
		}
	};

	/**
	 * Use to Convert seconds to the formatted string which formats is "[h:]m:ss"
	 * @param longSeconds second
	 * @return the formatted string which formats is "[h:]m:ss"
	 */
	public static String makeTimeString(long longSeconds)
	{
		String strTime = "";
		long nHour = 0;
		long nMin = 0;
		long nSec = 0;

		// Worked example: 3725 seconds gives 3725/3600 = 1 hour, (3725/60)%60 = 2 minutes and
		// 3725%60 = 5 seconds, so the result is 1:2:05.
		nHour = longSeconds / (60 * 60);
		nMin = (longSeconds / 60) % 60;
		nSec = longSeconds % 60;

		// The hour part is left out when it is zero, so 59 seconds gives 0:59. Minutes are never
		// zero-padded, but seconds below 10 get a leading 0.
		if(0 < nHour)
		{
			strTime += String.valueOf(nHour);
			strTime += ":";
		}

		strTime += String.valueOf(nMin);
		strTime += ":";

		if(10 > nSec)
		{
			strTime += "0";
		}

		strTime += String.valueOf(nSec);

		return strTime;
	}

	/**
	 * Use to get the version name of the package that contains a class
	 * @param context A activity context
	 * @param cls the class whose package version name is returned
	 * @return version name, or null if the package is not found
	 */
	public static String getVersionName(Context context, Class<?> cls)
	{
		// Stays null when the lookup throws NameNotFoundException, which is caught and ignored.
		String ret = null;
		try 
		{
			// The package name comes from a ComponentName built for the class, so the version
			// returned is that of the package that holds cls.
			ComponentName comp = new ComponentName(context, cls);
			PackageInfo pinfo = null;
			pinfo = context.getPackageManager().getPackageInfo(comp.getPackageName(), 0);
			ret = String.format("%s", pinfo.versionName);
		} 
		catch (PackageManager.NameNotFoundException e) 
		{ 
		}
		return ret;
	}
}
