/*
 * Classifies a touch sequence as a single touch or a two-finger pinch by recording the start and
 * stop points of two pointers across calls. The points are static, so every caller shares one
 * gesture state, and events must arrive in order starting with ACTION_DOWN.
 */
package com.zalvono.dscam;

import android.graphics.Point;
import android.view.MotionEvent;

public class MultiTouchWork {
		
	static public final int DO_NOTHING = 0;
	static public final int DO_SINGLE_TOUCH = 1;
	static public final int DO_ZOOM_IN = 2;
	static public final int DO_ZOOM_OUT = 3;
	
	/**
	 * The coordinate -1,-1 marks a point not yet recorded; ACTION_DOWN resets the other three
	 * points to it.
	 */
	static private Point m_StartPoint1 = new Point();
	static private Point m_StopPoint1 = new Point();
	static private Point m_StartPoint2 = new Point();
	static private Point m_StopPoint2 = new Point();
	
	/**
	 * Returns DO_SINGLE_TOUCH for every event while no second-pointer start is recorded. On
	 * ACTION_UP after a second finger, it returns zoom in or zoom out.
	 */
	static public int DoWorK(MotionEvent event) {
		boolean bFinish = false;

		// The action is compared unmasked, so the pointer-index bits choose between the
		// first-pointer and second-pointer cases.
		switch(event.getAction()) {
			case MotionEvent.ACTION_DOWN :
				m_StartPoint1.x = (int) event.getX(event.findPointerIndex(0));
				m_StartPoint1.y = (int) event.getY(event.findPointerIndex(0));
				m_StopPoint1.y = m_StopPoint1.x = -1;
				m_StartPoint2.y = m_StartPoint2.x = -1;
				m_StopPoint2.y = m_StopPoint2.x = -1;
				break;
				
			case MotionEvent.ACTION_POINTER_DOWN :
				m_StartPoint1.x = (int) event.getX(event.findPointerIndex(0));
				m_StartPoint1.y = (int) event.getY(event.findPointerIndex(0));
				break;
				
			case MotionEvent.ACTION_POINTER_2_DOWN :
				if (1 < event.getPointerCount()) {
					m_StartPoint2.x = (int) event.getX(event.findPointerIndex(1));
					m_StartPoint2.y = (int) event.getY(event.findPointerIndex(1));
				}
				break;
			
			case MotionEvent.ACTION_POINTER_UP :
				m_StopPoint1.x = (int) event.getX(event.findPointerIndex(0));
				m_StopPoint1.y = (int) event.getY(event.findPointerIndex(0));
				break;
				
			case MotionEvent.ACTION_POINTER_2_UP :
				if (1 < event.getPointerCount()) {
					m_StopPoint2.x = (int) event.getX(event.findPointerIndex(1));
					m_StopPoint2.y = (int) event.getY(event.findPointerIndex(1));
				}
				break;
				
			case MotionEvent.ACTION_UP :
				// The last finger up fills whichever stop point is still unset.
				if (m_StopPoint1.x == -1 && m_StopPoint1.y == -1) {
					m_StopPoint1.x = (int) event.getX();
					m_StopPoint1.y = (int) event.getY();
				} else {
					m_StopPoint2.x = (int) event.getX();
					m_StopPoint2.y = (int) event.getY();
				}
				bFinish = true;
				break;
				
			default :
		}
		
		if (-1 == m_StartPoint2.x && -1 == m_StartPoint2.y) {
			return DO_SINGLE_TOUCH;
		} else if (bFinish) {			
			// check is Zoom in or Zoom out
			double dStart = Math.pow(m_StartPoint1.x-m_StartPoint2.x, 2) + Math.pow(m_StartPoint1.y-m_StartPoint2.y, 2);
			double dStop = Math.pow(m_StopPoint1.x-m_StopPoint2.x, 2) + Math.pow(m_StopPoint1.y-m_StopPoint2.y, 2);
			
			if (dStart < dStop) {
				return DO_ZOOM_IN;
			} else {
				return DO_ZOOM_OUT;
			}
		}

		return DO_NOTHING;
	}		
}
