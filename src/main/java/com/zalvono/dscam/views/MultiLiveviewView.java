/*
 * A single camera tile in the multi live view, layering an MJPEG view, a status text and a status
 * image in a frame. For a NORMAL tile, play starts streaming and shows a loading text until the
 * first frame arrives. For any other tile type it shows a disconnected or disabled picture
 * instead, and stop aborts the stream. The scale type is read from the shared model's scale mode
 * each time play or updateScaleType runs.
 */
package com.zalvono.dscam.views;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.AttributeSet;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvono.dscam.R;
import com.zalvono.dscam.models.MultiLiveviewModel;

public class MultiLiveviewView extends FrameLayout implements
		MjpegImageView.EventListener {
	private static final String TAG = MultiLiveviewView.class.getSimpleName();

	private static final int MSG_HIDE_LOADING = 1;

	public enum ViewType {
		NORMAL, DISCONNECTED, DISABLED
	}
	
	public enum ScaleType {
		FIXED_ASPACT_RATIO, FULL_SCREEN
	}
	
	private ViewType mViewType;
	private ScaleType mScaleType;

	private TextView mStatusTextView;
	private RecyclingImageView mImageView;
	private MjpegImageView mjpegView;
	/**
	 * True only while a stream started by play has not been stopped; it guards play and stop
	 * against repeated calls.
	 */
	private boolean mPlaying;

	private String mStrImgUrl;

	public MultiLiveviewView(Context context) {
		super(context);
	}

	public MultiLiveviewView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mStatusTextView = findViewById(R.id.status_textview);
		mImageView = findViewById(R.id.image_view);
		mjpegView = findViewById(R.id.view_mjpeg);
	}

	@Override
	public void onImageUpdated() {
		// Hides the loading text through the main-thread handler, then drops the listener so only
		// the first frame does this.
		mHandler.sendEmptyMessage(MSG_HIDE_LOADING);
		mjpegView.setEventListener(null);
	}

	public void setViewType(ViewType type) {
		this.mViewType = type;
	}

	public ViewType getViewType() {
		return this.mViewType;
	}

	public void setStreamURL(String strStreamURL) {
		this.mStrImgUrl = strStreamURL;
	}

	public void play() {
		if (!mPlaying) {
			if (ViewType.NORMAL == mViewType) {
				updateScaleType();
				mjpegView.bringToFront();
				showLoading();
				mjpegView.setEventListener(this);
				mjpegView.setSource(mStrImgUrl);				
				mPlaying = true;
			} else {
				showStatusImage();
				mPlaying = false;
			}
		}
	}

	public void stop() {
		if (mPlaying) {
			mjpegView.abort();
			mPlaying = false;
		}
	}
	
	public void updateScaleType() {
		doUpdateScaleType();
		if (ViewType.NORMAL == mViewType) {
			// FULL_SCREEN stretches frames to fill the tile; otherwise frames keep their aspect
			// ratio and are centred.
			if (ScaleType.FULL_SCREEN == mScaleType) {
				mjpegView.setScaleType(ImageView.ScaleType.FIT_XY);
			} else {
				mjpegView.setScaleType(ImageView.ScaleType.FIT_CENTER);
			}
		}		
	}

	private void doUpdateScaleType() {
		MultiLiveviewModel multiliveviewModel = MultiLiveviewModel.getInstance();		
		switch (multiliveviewModel.getScaleMode()) {
		case FULLSCREEN:
			this.mScaleType = ScaleType.FULL_SCREEN;
			break;
		case NORMAL:
		default:
			this.mScaleType = ScaleType.FIXED_ASPACT_RATIO;
			break;
		}
		
	}	
	
	private void showStatusImage() {
		if (ViewType.DISCONNECTED == mViewType) {
			mImageView.setImageResource(R.drawable.thumbnail_discon);
		} else if (ViewType.DISABLED == mViewType) {
			mImageView.setImageResource(R.drawable.thumbnail_disable);
		} else {
			// A NORMAL type has no status picture, so nothing is changed.
			return;
		}

		mImageView.setScaleType(ImageView.ScaleType.CENTER);
		mStatusTextView.setVisibility(INVISIBLE);
		mImageView.setVisibility(VISIBLE);
		mImageView.bringToFront();
	}

	private void showLoading() {
		mStatusTextView.setText(R.string.loading);
		mStatusTextView.setVisibility(VISIBLE);
		mStatusTextView.bringToFront();
	}

	private void clearStatusText() {
		mStatusTextView.setVisibility(INVISIBLE);
	}

	/**
	 * Bound to the main looper, so the text is hidden on the UI thread whichever thread sends the
	 * message.
	 */
	private Handler mHandler = new Handler(Looper.getMainLooper(),
			new Handler.Callback() {
				@Override
				public boolean handleMessage(Message msg) {
					switch (msg.what) {
					case MSG_HIDE_LOADING:
						clearStatusText();
						break;
					}
					return true;
				}
			});
}
