/*
 * Models one camera as a list item that adds a video type and a status to the base item's type, id
 * and title. A camera is built from a server JSON record with fromJson, passed between components
 * as a Bundle through getBundle and fromBundle, and drawn with the icon that getIconId picks from
 * its status and item type.
 */
package com.zalvono.dscam;

import android.os.Bundle;

import org.json.JSONException;
import org.json.JSONObject;
import com.zalvono.svslib.core.define.CamDefine;

/**
 * List item describing a camera
 */
public class CameraItem extends Item
{	
	/**
	 * Each status has a fixed integer code. fromValue maps a code back with a linear search over
	 * values() and returns null for a code with no match, such as 9.
	 */
	public enum CamStatus
	{
		CS_UNKNOWN(0),
		CS_NORMAL(1),
		CS_CONN_FAILED(2),
		CS_DISABLE(3),
		CS_NOTSUPPORT(4);
		
		private final int value;
		
		CamStatus(int value)
		{
			this.value = value;
		}
		
		public int getValue()
		{
			return this.value;
		}
		
		public static CamStatus fromValue(int value)
		{
			for( CamStatus caStatus : CamStatus.values() )
			{
				if( caStatus.value == value )
					return caStatus;
			}
			return null;
		}
	};

	public static final String	ATT_NAME		= "name";
	public static final String	ATT_VIDEO_TYPE	= "videotype";
	public static final String	ATT_STATUS		= "status";
	
	private Common.VideoType mVideoType = Common.VideoType.VT_UNKNOWN;
	private CamStatus mStatus = CamStatus.CS_UNKNOWN;

	public CameraItem(ItemType type, int id, String title)
	{
		this(type, id, title, Common.VideoType.VT_UNKNOWN, CamStatus.CS_UNKNOWN);
	}

	public CameraItem(ItemType type, int id, String title, Common.VideoType videoType)
	{
		this(type, id, title, videoType, CamStatus.CS_UNKNOWN);
	}

	public CameraItem(ItemType type, int id, String title, Common.VideoType videoType, CamStatus status)
	{
		super(type, id, title);
		mVideoType = videoType;
		mStatus = status;
	}

	public String getName()
	{
		return getTitle();
	}
	
	public Common.VideoType getVideoType()
	{
		return mVideoType;
	}
	
	public CamStatus getStatus()
	{
		return mStatus;
	}

	/**
	 * Only live view mode changes the icon. A normal status keeps the plain camera icon,
	 * not-supported and connection-failed each have their own icon, and both CS_UNKNOWN and
	 * CS_DISABLE use the disabled icon. Every other item type gets the plain icon whatever the
	 * status.
	 */
	@Override
	public int getIconId()
	{
		// live view mode shows an icon per camera status
		if (ItemType.LIVEVIEW_MODE == getType())
		{
			if (CamStatus.CS_NORMAL != mStatus)
			{
				if(CamStatus.CS_NOTSUPPORT == mStatus)
					return R.drawable.ic_camera_not_support;
				else if (CamStatus.CS_CONN_FAILED == mStatus)
					return R.drawable.ic_camera_disconnected;
				else
					return R.drawable.ic_camera_disable;
			}
		}
		return R.drawable.ic_camera;
	}

	/**
	 * Stores each enum as its integer code so fromBundle can rebuild the same item; mVideoType and
	 * mStatus must be non-null here.
	 */
	public Bundle getBundle()
	{
		Bundle b = new Bundle();
		b.putInt(ATT_TYPE, getType().getValue());
		b.putInt(ATT_ID, getID());
		b.putString(ATT_NAME, getName());
		b.putInt(ATT_VIDEO_TYPE, mVideoType.getValue());
		b.putInt(ATT_STATUS, mStatus.getValue());
		return b;
	}

	/**
	 * A stored code that fromValue cannot match comes back as a null type, video type or status in
	 * the new item.
	 */
	public static CameraItem fromBundle(Bundle bundle)
	{
		return new CameraItem(
				ItemType.fromValue(bundle.getInt(ATT_TYPE)), 
				bundle.getInt(ATT_ID),
				bundle.getString(ATT_NAME),
				Common.VideoType.fromValue(bundle.getInt(ATT_VIDEO_TYPE)), 
				CamStatus.fromValue(bundle.getInt(ATT_STATUS)));
	}

	/**
	 * Reads id, name, enable and video_type, and throws JSONException when any of them is missing;
	 * connection is read only for an enabled MJPEG camera.
	 */
	public static CameraItem fromJson(JSONObject jsonCam) throws JSONException
	{
		int id = jsonCam.getInt("id");
		String name = jsonCam.getString("name");
		boolean bEnable = jsonCam.getBoolean("enable");
		Common.VideoType vdoType = Common.VideoType.fromValue(jsonCam.getInt("video_type"));;
		
		// Disabled cameras stay CS_DISABLE. Enabled non-MJPEG cameras, for example video_type 2,
		// become CS_NOTSUPPORT. For MJPEG, connection 1 gives CS_NORMAL, and any other code,
		// including an unknown one, gives CS_CONN_FAILED.
		CamStatus camStatus = CamStatus.CS_DISABLE;
		if (true == bEnable)
		{
			if(Common.VideoType.VT_MJPEG == vdoType)
			{
				if(CamStatus.CS_NORMAL == CamStatus.fromValue(jsonCam.getInt("connection")))
					camStatus = CamStatus.CS_NORMAL;
				else 
					camStatus = CamStatus.CS_CONN_FAILED;
			}
			else
				camStatus = CamStatus.CS_NOTSUPPORT;
		}
		
		// The item type is always NOTSURED_MODE, so getIconId returns the plain camera icon for
		// this item whatever its status.
		return new CameraItem(ItemType.NOTSURED_MODE, id, name, vdoType, camStatus);
	}
}
