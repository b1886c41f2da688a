/*
 * Streams MJPEG frames from a URL into an image view on a background task and shows each frame as
 * it arrives. setSource stores the URL and starts an ImageFetchTask, aborting any task still
 * running. The task loops until aborted: it waits while offline, reads frames, and reopens the
 * stream after read errors. When a display size is known, frames are decoded at the size computed
 * once in the pre-draw pass. Each frame is kept as the latest snapshot and reported to an optional
 * EventListener.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.util.Log;
import android.view.ViewTreeObserver;

import com.zalvono.dscam.misc.MjpegInputStream;
import com.zalvono.dscam.tasks.NetworkTask;
import com.zalvono.sylib.util.NetworkUtils;

import java.io.IOException;

public class MjpegImageView extends RecyclingImageView {
	private static final String TAG = MjpegImageView.class.getSimpleName();

	private Context mContext = null;

	private String mStrURL;
	private ImageFetchTask mFetchImageTask = null;
	
	/**
	 * Written by the fetch task on every read frame and returned by getSnapshot; null until the
	 * first frame has been read.
	 */
	private Bitmap mLatestSnapshot = null;

	private EventListener mEventListener;

	private ViewTreeObserver mViewTreeObserver;

	/**
	 * Target frame size; frames are decoded at this size only when both values are positive,
	 * otherwise at the stream's own size.
	 */
	private int mDispWidth = 0;
	private int mDispHeight = 0;

	public interface EventListener {
		void onImageUpdated();
	}

	public MjpegImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	public MjpegImageView(Context context) {
		super(context);
		init(context);
	}

	private void init(Context context) {
		mContext = context;

		mDispWidth = getWidth();
		mDispHeight = getHeight();

		mViewTreeObserver = getViewTreeObserver();
		// Adjusts the display size to the measured aspect ratio once, before the first draw
		mViewTreeObserver.addOnPreDrawListener(new ViewTreeObserver.OnPreDrawListener() {

			@Override
			public boolean onPreDraw() {
				int width = getMeasuredHeight();
				int height = getMeasuredWidth();

				float bmasp = (float) width / height;

				// Fits the ratio inside mDispWidth by mDispHeight: with bmasp 2 and 800 by 300,
				// the first pass gives height 400, which exceeds 300, so the result is 300 high
				// and 600 wide.
				width = mDispWidth;
				height = (int) (mDispWidth / bmasp);

				if (height > mDispHeight) {
					height = mDispHeight;
					width = (int) (mDispHeight * bmasp);
				}
				mDispWidth = width;
				mDispHeight = height;

				// Removing itself makes the size adjustment run on the first draw only.
				getViewTreeObserver().removeOnPreDrawListener(this);
				return true;
			}
		});
	}

	public void setSource(String strURL) {
		mStrURL = strURL;
		fetchImage();
	}

	/**
	 * Any task that is still running is aborted before it is replaced, so the old loop exits at
	 * its next isAborted() check. Each task reads its own mInputStream.
	 */
	private void fetchImage() {
		if(mFetchImageTask != null && !mFetchImageTask.isComplete()) {
			mFetchImageTask.abort();
		}

		mFetchImageTask = new ImageFetchTask();

		mFetchImageTask.setOnCompleteListener(new NetworkTask.OnCompleteListener<Void>() {
			@Override
			public void onComplete(Void result) {
			}
		});

		mFetchImageTask.setOnExceptionListener(new NetworkTask.OnExceptionListener() {
			@Override
			public void onException(Exception e) {
			}
		});

		mFetchImageTask.execute();

		Log.d(TAG, "Started fetch image task. URL=" + mStrURL);
	}
	
	public void abort(){
		if(mFetchImageTask != null && !mFetchImageTask.isComplete()) {
			mFetchImageTask.abort();
			Log.d(TAG, "Aborted fetch image task. URL=" + mStrURL);
		}
	}

	public Bitmap getSnapshot(){
		return mLatestSnapshot;
	}
	
	public void setEventListener(EventListener listener) {
		mEventListener = listener;
	}

	public class ImageFetchTask extends NetworkTask<String, Bitmap, Void> {
		private volatile MjpegInputStream mInputStream = null;

		@Override
		protected Void doNetworkAction() throws Exception {

			// Ends only after abort() has been called; each pass either waits, opens the stream,
			// or reads one frame.
			while( !isAborted() ) {
				// While offline the loop polls once a second instead of trying to open the stream.
				if( !NetworkUtils.isNetworkConnected(mContext) ) {
					try {
						Thread.sleep(1000);
					} catch (InterruptedException e) {
					}
					continue;
				}

				if( mInputStream == null ) {
					mInputStream = MjpegInputStream.read(mStrURL);
					// A failed open is retried on the next pass with no delay.
					if( mInputStream == null ) {
						continue;
					}
				}
	
				try {
				    
					if(mDispWidth > 0 && mDispHeight > 0) {
						mLatestSnapshot = mInputStream.readMjpegFrame(mDispWidth, mDispHeight);
					}
					else {
						mLatestSnapshot = mInputStream.readMjpegFrame();
					}
					publishProgress(mLatestSnapshot);
				}  catch(IOException ioe) {
				    ioe.printStackTrace();
					// On a read error the stream is closed and cleared, so the next pass opens a
					// new connection to mStrURL.
					try {
						mInputStream.close();
					} catch (IOException e) {
					}

					mInputStream = null;
				}
			}

			return null;
		}

		@Override
		protected void onProgressUpdate(Bitmap... progress) {
			Bitmap bitmap = progress[0];

			// The listener is notified even when the frame is null, though the view then keeps its
			// previous image.
			if(bitmap != null) {
				setImageBitmap(bitmap);
			}
			if (mEventListener != null) {
				mEventListener.onImageUpdated();
			}
		}

		@Override
		public void abort() {
			// The stream is closed on a separate thread so abort() returns without waiting for the
			// close. The loop's read then fails, and the loop itself clears mInputStream.
			final MjpegInputStream stream = mInputStream;
			if( stream != null ) {
				new Thread(new Runnable() {
					@Override
					public void run() {
						try {
							stream.close();
						} catch (Exception e) {
						}
					}
				}).start();
			}
			
			super.abort();
		}
	}
}
