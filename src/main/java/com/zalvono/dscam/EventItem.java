/*
 * A recorded event list entry holding a name, video type, frame count, and start and stop times in
 * seconds, built on Item's type and id. Its Item title is set to the start time as HH:mm:ss.
 * Instances are made from server JSON by fromJson and passed between screens with getBundle and
 * fromBundle, which use the same keys.
 */
package com.zalvono.dscam;

import android.os.Bundle;

import com.zalvono.dscam.Common.VideoType;

import java.text.SimpleDateFormat;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import com.zalvono.svslib.core.define.CamDefine;

public class EventItem extends Item
{
	// - public constants for bundle. -------------------------------------------------------
	public static final String ATT_NAME = "name";
	public static final String ATT_VIDEO_TYPE = "videotype";
	public static final String ATT_FRAME_COUNT = "framecount";
	public static final String ATT_START_TIME = "starttime";
	public static final String ATT_STOP_TIME = "stoptime";
	
	// - private variables. ---------------------------------------------------------------
	private String m_strName;
	private VideoType m_VideoType;
	private long m_FrameCount;
	private long m_StartTime;
	private long m_StopTime;
	
	public EventItem(ItemType type, int id, String strName)
	{	this(type, id, strName, VideoType.VT_UNKNOWN, 0, 0, 0);	}
	
	public EventItem(ItemType type, int id, String strName, VideoType videoType)
	{	this(type, id, strName, videoType, 0, 0, 0);	}
	
	public EventItem(ItemType type, int id, String strName, VideoType videoType,
			long frameCount, long startTime, long stopTime)
	{
		// An empty title goes to Item here and is replaced by the formatted start time below.
		super(type, id, "");
		
		m_strName = strName;
		m_VideoType = videoType;
		m_FrameCount = frameCount;
		m_StartTime = startTime;
		m_StopTime = stopTime;
		
		SimpleDateFormat sdfDate = new SimpleDateFormat("HH:mm:ss");
		// The start time is in seconds and is scaled by TRANS_SEC_TO_MS for Date. It is formatted
		// in the device's default time zone.
		this.setTitle(sdfDate.format(new Date(m_StartTime * Common.TRANS_SEC_TO_MS)));
	}
	
	public String getName()
	{	return m_strName;		}
	public VideoType getVideoType()
	{	return m_VideoType;		}
	public long getFrameCount()
	{	return m_FrameCount;	}
	public long getStartTime()
	{	return m_StartTime;		}
	public long getStopTime()
	{	return m_StopTime;		}
	
	@Override
	public int getIconId()
	{
		return R.drawable.ic_event;
	}
	
	/**
	 * Subtracts the two stored times, so start 1000 and stop 1060 give 60. There is no ordering
	 * check.
	 */
	public long getDurationSec()
	{
		return (m_StopTime - m_StartTime);
	}
	
	public String getDateTimeString()
	{
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd  HH:mm:ss");
		return sdfDate.format(new Date(m_StartTime * Common.TRANS_SEC_TO_MS));
	}
	
	public String getDateString()
	{
		SimpleDateFormat sdfDate = new SimpleDateFormat("yyyy-MM-dd");
		return sdfDate.format(new Date(m_StartTime * Common.TRANS_SEC_TO_MS));
	}
	
	/**
	 * ATT_TYPE and ATT_ID are Item's keys. Enums are stored as their int values so fromBundle can
	 * rebuild them with fromValue.
	 */
	public Bundle getBundle()
	{
		Bundle bundle = new Bundle();
		bundle.putInt(ATT_TYPE, this.getType().getValue());
		bundle.putInt(ATT_ID, this.getID());
		bundle.putString(ATT_NAME, this.getName());
		bundle.putInt(ATT_VIDEO_TYPE, m_VideoType.getValue());
		bundle.putLong(ATT_FRAME_COUNT, m_FrameCount);
		bundle.putLong(ATT_START_TIME, m_StartTime);
		bundle.putLong(ATT_STOP_TIME, m_StopTime);
		
		return bundle;
	}
	
	/**
	 * A missing key reads back as 0 for numbers and null for the name, following Bundle's
	 * defaults.
	 */
	public static EventItem fromBundle(Bundle bundle)
	{
		return new EventItem(
				ItemType.fromValue(bundle.getInt(ATT_TYPE)),
				bundle.getInt(ATT_ID),
				bundle.getString(ATT_NAME),
				VideoType.fromValue(bundle.getInt(ATT_VIDEO_TYPE)),
				bundle.getLong(ATT_FRAME_COUNT),
				bundle.getLong(ATT_START_TIME),
				bundle.getLong(ATT_STOP_TIME));
	}
	
	/**
	 * Reads one event object from the server reply and always gives it ItemType.NOTSURED_MODE. Any
	 * missing key throws JSONException to the caller.
	 */
	public static EventItem fromJson(JSONObject jsonCam) throws JSONException
	{
		int id = jsonCam.getInt("id");
		VideoType videoType = VideoType.fromValue(jsonCam.getInt("video_type"));
		long frameCount = jsonCam.getLong("frame_count");
		// Start and stop are read as ints and widened to long.
		long startTime = jsonCam.getInt("start");
		long stopTime = jsonCam.getInt("stop");
		String strDesc = jsonCam.getString("name");
		
		return new EventItem(
				ItemType.NOTSURED_MODE, id, strDesc, videoType, frameCount, startTime, stopTime);
	}
}
