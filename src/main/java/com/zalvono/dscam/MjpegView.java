/*
 * Plays a Motion-JPEG stream on a SurfaceView by drawing it from a background thread. A setSource
 * call opens the stream and starts the render thread. Each pass decodes one frame, scales it into
 * a rectangle chosen by the display mode, and can stamp a frames-per-second overlay in a chosen
 * corner. The view and its inner thread share the stream, the surface size and the flags. The
 * thread draws while holding the SurfaceHolder lock, and size changes take the same lock. After a
 * failed read the thread drops the stream and reopens the stored URL on a later pass.
 */
package com.zalvono.dscam;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.util.AttributeSet;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.zalvono.dscam.misc.MjpegInputStream;
import com.zalvono.sylib.util.IOUtils;

public class MjpegView extends SurfaceView implements SurfaceHolder.Callback {

	/**
	 * Bit 1 puts the overlay on the top edge and bit 8 puts it on the left edge. The values 9 and
	 * 3 have bit 1, and 9 and 12 have bit 8, so 6 means bottom-right.
	 */
	static public final int POSITION_UPPER_LEFT = 9;
	static public final int POSITION_UPPER_RIGHT = 3;
	static public final int POSITION_LOWER_LEFT = 12;
	static public final int POSITION_LOWER_RIGHT = 6;
	
	/**
	 * Modes read by destRect; any other value gives a null rectangle.
	 */
	static public final int SIZE_STANDARD = 1;
	static public final int SIZE_BEST_FIT = 4;
	static public final int SIZE_FULLSCREEN = 8;
	
	private Context m_Context;
	private MjpegViewThread m_Thread;
	private MjpegInputStream m_InputStream = null;
	private SurfaceHolder m_Holder;
	
	private String m_strURL;
	private int m_DisplayMode;
	private int m_DispWidth;
	private int m_DispHeight;
	
	private boolean m_bShowFps = false;
	private boolean m_bCountFrame = false;
	private boolean m_bPause = false;
	/**
	 * Marked volatile because the render thread polls it each pass while stopPlayback clears it
	 * from another thread.
	 */
	private volatile boolean m_bRun = false;
	private boolean m_bShowDisconnect = false;
	/**
	 * Set in surfaceCreated and cleared in surfaceDestroyed; the render loop skips every pass
	 * while it is false.
	 */
	private boolean m_bSurfaceDone = false;

	private Paint m_OverlayPaint;
	private int m_OverlayTextColor;
	private int m_OverlayBgColor;
	private int m_OvlPos;
	
	/**
	 * Range playback: while m_bCountFrame is set, drawing stops once m_FrameCounter reaches
	 * m_TotalFrameCnt, and a reopened stream restarts the count at m_StartFrameIdx.
	 */
	private long m_TotalFrameCnt = 0;
	private long m_StartFrameIdx = 0;
	private long m_FrameCounter = 0;

	public class MjpegViewThread extends Thread {
		private SurfaceHolder m_SurfaceHolder;
		private int m_FpsCounter = 0;
		private long m_StartTime;
		private String m_strFPS = "";
		private Bitmap m_OvlBmp;
		
		public MjpegViewThread(SurfaceHolder surfaceHolder, Context context) {
			m_SurfaceHolder = surfaceHolder;
		}

		/**
		 * SIZE_STANDARD centres the frame at its own size. For a 800x480 display and a 640x360
		 * frame, x = 400-320 = 80 and y = 240-180 = 60, giving (80,60,720,420).
		 */
		private Rect destRect(int bitmapWidth, int bitmapHeight) {
			int tempx;
			int tempy;
			Rect rect = null;
			
			if (m_DisplayMode == MjpegView.SIZE_STANDARD) {
				tempx = (m_DispWidth / 2) - (bitmapWidth / 2);
				tempy = (m_DispHeight / 2) - (bitmapHeight / 2);
				rect = new Rect(tempx, tempy, bitmapWidth + tempx, bitmapHeight + tempy);
			} else if (m_DisplayMode == MjpegView.SIZE_BEST_FIT) {
				// Best fit first fills the width and falls back to filling the height if the frame
				// would be too tall. A 640x480 frame on 800x480 has aspect 1.333 and would be 600
				// high, so it becomes 640x480 at (80,0,720,480).
				float bmasp = (float) bitmapWidth / (float) bitmapHeight;
				int newwidth = m_DispWidth;
				int newheight = (int) (m_DispWidth / bmasp);

				if (newheight > m_DispHeight) {
					newheight = m_DispHeight;
					newwidth = (int) (m_DispHeight * bmasp);
				}

				tempx = (m_DispWidth / 2) - (newwidth / 2);
				tempy = (m_DispHeight / 2) - (newheight / 2);
				rect = new Rect(tempx, tempy, newwidth + tempx, newheight + tempy);
			} else if (m_DisplayMode == MjpegView.SIZE_FULLSCREEN) {
				rect = new Rect(0, 0, m_DispWidth, m_DispHeight);
			}

			return rect;
		}

		public void setSurfaceSize(int width, int height) {
			// Uses the same lock that run holds while drawing, so the size cannot change in the
			// middle of a frame.
			synchronized (m_SurfaceHolder) {
				m_DispWidth = width;
				m_DispHeight = height;
			}
		}

		/**
		 * Builds a bitmap sized to the text bounds of the current fps label, fills it with the
		 * background colour, then draws the text. It changes the passed paint's colour.
		 */
		private Bitmap makeFpsOverlay(Paint p) {
			Rect b = new Rect();
			p.getTextBounds(m_strFPS, 0, m_strFPS.length(), b);
			Bitmap bmp = Bitmap.createBitmap(b.width(), b.height(),	Bitmap.Config.ARGB_8888);
			Canvas c = new Canvas(bmp);
			p.setColor(m_OverlayBgColor);
			c.drawRect(0, 0, b.width(), b.height(), p);
			p.setColor(m_OverlayTextColor);
			// Shifting by -b.left and putting the baseline at the box height minus the descent
			// keeps the glyphs inside the tight bitmap.
			c.drawText(m_strFPS, -b.left, b.bottom-b.top-p.descent(), p);
			return bmp;
		}

		@Override
		public void run() {
			m_StartTime = System.currentTimeMillis();
			PorterDuffXfermode mode = new PorterDuffXfermode(PorterDuff.Mode.DST_OVER);
			Bitmap bm;
			Rect destRect;
			Canvas c = null;
			Paint p = new Paint();
			int width;
			int height;

			while (m_bRun) {
				// When paused, when the frame range is used up, or when there is no surface, the
				// pass ends without locking the canvas. The loop keeps spinning until one of these
				// changes or m_bRun is cleared.
				if (m_bPause || (m_bCountFrame && m_FrameCounter >= m_TotalFrameCnt) ||
					m_bSurfaceDone == false) {
					continue;
				} 
				
				try {
					c = m_SurfaceHolder.lockCanvas();
					synchronized (m_SurfaceHolder) {
						if (m_InputStream != null) {
							try {
								try {
									bm = m_InputStream.readMjpegFrame();

									// The frame is still read so the stream keeps moving, but the
									// disconnected image is drawn in its place.
									if (m_bShowDisconnect) {
										bm.recycle();
										bm = BitmapFactory.decodeResource(getResources(),R.drawable.liveview_disconnected);
									}
								} catch (OutOfMemoryError err) {
									System.gc();
									bm = null;
								}

								// The counter advances for every read that did not throw an
								// exception, including frames lost to running out of memory.
								if (m_bCountFrame) {
									m_FrameCounter ++;
								}

								if (bm == null) {
									// continue still runs the finally block, so the canvas locked
									// above is posted.
									continue;
								}

								width = bm.getWidth();
								height = bm.getHeight();
								destRect = destRect(width, height);
								c.drawColor(Color.BLACK);
								c.drawBitmap(bm, null, destRect, p);
								bm.recycle();

								// m_OvlBmp stays null until the first full second has passed, so
								// no overlay is drawn before then.
								if (m_bShowFps && !m_bShowDisconnect) {
									p.setXfermode(mode);
									if (m_OvlBmp != null) {
										int posv,posh;
										if ((m_OvlPos & 1) == 1) {
											posv = destRect.top;
										} else {
											posv = destRect.bottom - m_OvlBmp.getHeight();
										}

										if ((m_OvlPos & 8) == 8) {
											posh = destRect.left;
										} else {
											posh = destRect.right - m_OvlBmp.getWidth();
										}

										c.drawBitmap(m_OvlBmp, posh, posv, null);
									}
									p.setXfermode(null);
									m_FpsCounter++;
 
									// Once 1000 ms have passed, the count since the last reset
									// becomes the label. For example, 24 frames in that window
									// gives "24fps", and the overlay bitmap is rebuilt from it.
									if (System.currentTimeMillis() - m_StartTime >= 1000) {
										m_strFPS = String.valueOf(m_FpsCounter) + "fps";
										m_FpsCounter = 0;
										m_StartTime = System.currentTimeMillis();
										m_OvlBmp = makeFpsOverlay(m_OverlayPaint);
									} // end if(bound>1sec)
								} // end if(m_bShowFps)
							} catch (Exception ex) {
								// Any failure while reading or drawing closes the stream and
								// forgets it, so the next pass takes the else branch and
								// reconnects.
								try {
									m_InputStream.close();
								} catch (Exception closeEx) {
								}
								m_InputStream = null;
							}
						} else { // m_InputStream == null
							// With no stream, the loading image is shown and m_strURL is opened
							// again. When range counting is on, the counter restarts at the start
							// index.
							bm = BitmapFactory.decodeResource(getResources(),R.drawable.loading_image);
							width = bm.getWidth();
							height = bm.getHeight();
							destRect = destRect(width, height);
							c.drawColor(Color.BLACK);
							c.drawBitmap(bm, null, destRect, p);
							bm.recycle();
							m_InputStream = MjpegInputStream.read(m_strURL);

							if (m_bCountFrame) {
								m_FrameCounter = m_StartFrameIdx;
							}
						}
					}
				} finally {
					if (c != null) {
						m_SurfaceHolder.unlockCanvasAndPost(c);
					}
				}
			}
		}
	} // end of thread class

	private void init(Context context) {
		// m_DispWidth and m_DispHeight hold whatever the view reports at construction;
		// surfaceChanged supplies the real surface size later.
		m_Context = context;
		m_Holder = getHolder();
		m_Holder.addCallback(this);
		m_Thread = null;
		setFocusable(true);
		m_OverlayPaint = new Paint();
		m_OverlayPaint.setTextAlign(Paint.Align.LEFT);
		m_OverlayPaint.setTextSize(12);
		m_OverlayPaint.setTypeface(Typeface.DEFAULT);
		m_OverlayTextColor = Color.WHITE;
		m_OverlayBgColor = Color.BLACK;
		m_OvlPos = MjpegView.POSITION_LOWER_RIGHT;
		m_DisplayMode = MjpegView.SIZE_STANDARD;
		m_DispWidth = getWidth();
		m_DispHeight = getHeight();
	}

	public void startPlayback() {
		// Always unpauses. A new thread is made only when none is running, and it is given the
		// current size. m_bRun is set before start so the first loop check passes.
		m_bPause = false;

		if (!m_bRun) {
			m_Thread = new MjpegViewThread(m_Holder, m_Context);
			m_Thread.setSurfaceSize(m_DispWidth, m_DispHeight);
			m_bRun = true;
			m_Thread.start();
		}
	}

	public void stopPlayback() {
		Canvas c = null;
		// Clearing m_bRun ends the render loop. The join is retried if interrupted, so the stream
		// is closed only after the thread has exited. With no thread, the method returns without
		// closing the stream or painting.
		m_bRun = false;

		if (null != m_Thread) {
			boolean retry = true;
			while (retry) {
				try {
					m_Thread.join();
					retry = false;
				} catch (InterruptedException e) {
				}
			}
			// The render loop reopens m_strURL when playback starts again.
			IOUtils.closeSilently(m_InputStream);
			m_InputStream = null;
		} else {
			return;
		}

		// Paints the stopped surface black; a failure to lock the canvas is ignored.
		try {
			c = m_Holder.lockCanvas();
			synchronized (m_Holder) {
				c.drawColor(Color.BLACK);
			}
		} catch (Exception e) {
			return;
		} finally {
			if (c != null) {
				m_Holder.unlockCanvasAndPost(c);
			}
		}
	}

	public MjpegView(Context context) {
		super(context);
		init(context);
	}

	public MjpegView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public void surfaceChanged(SurfaceHolder holder, int format, int w, int h) {
		// Before a thread exists the size is kept for startPlayback; afterwards it goes through
		// the locked setter.
		if (null == m_Thread) {
			m_DispWidth = w;
			m_DispHeight = h;
		} else {
			m_Thread.setSurfaceSize(w, h);
		}
	}

	public void surfaceDestroyed(SurfaceHolder holder) {
		// The flag is cleared first, and stopPlayback waits for the thread, so the render loop has
		// exited before this returns.
		m_bSurfaceDone = false;
		stopPlayback();
	}

	public void surfaceCreated(SurfaceHolder holder) {
		m_bSurfaceDone = true;
	}

	public void showFps(boolean b) {
		m_bShowFps = b;
	}

	public void setPause(boolean b) {
		m_bPause = b;
	}
	
	public void setDisconnect(boolean bDisconnect) {
		m_bShowDisconnect = bDisconnect;
	}

	public void setOverlayPaint(Paint p) {
		m_OverlayPaint = p;
	}
	
	public void setOverlayTextColor(int c) {
		m_OverlayTextColor = c;
	}
	
	public void setOverlayBackgroundColor(int c) {
		m_OverlayBgColor = c;
	}
	
	public void setOverlayPosition(int p) {
		m_OvlPos = p;
	}
	
	public void setDisplayMode(int m) {
		m_DisplayMode = m;
	}
	
	/**
	 * Returns the running frame counter, which during range playback starts at the start index
	 * rather than zero.
	 */
	public long getTotalFrameCount() {
		return m_FrameCounter;
	}
	
	public void setSource(String strURL) {
		// Opens the new stream before closing the old one, starts playback if it is not running,
		// and turns range counting off.
		MjpegInputStream oldStream = m_InputStream;
		m_strURL = strURL;
		m_InputStream = MjpegInputStream.read(strURL);
		IOUtils.closeSilently(oldStream);
		startPlayback();
		m_bCountFrame = false;
	}
	
	public void setSource(String strURL, long start, long end) {
		setSource(strURL, MjpegInputStream.read(strURL), start, end);
	}

	public void setSource(String strURL, MjpegInputStream source, long start, long end) {
		// The old stream is closed only when it is a different object, so passing the current
		// stream again keeps it open. Because the limit is checked before each read, start 10 and
		// end 40 allow 30 reads before drawing stops.
		MjpegInputStream oldStream = m_InputStream;
		m_strURL = strURL;
		m_InputStream = source;
		if (oldStream != source) {
			IOUtils.closeSilently(oldStream);
		}
		startPlayback();
		m_FrameCounter = start;
		m_StartFrameIdx = start;
		m_bCountFrame = true;
		m_TotalFrameCnt = end;
	}
}
