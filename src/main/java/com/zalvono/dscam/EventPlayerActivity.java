/*
 * Plays one recorded event video from the server, picking an MJPEG frame-stream player or a
 * MediaPlayer-based MPEG-4 player by the event's video type, both behind the MultiPlayer
 * interface. A Handler drives two loops: RETRYPLAY starts playback, and is re-sent after MPEG-4
 * errors; REFRESH updates the time labels and seek bar, then reschedules itself with the delay
 * RefreshNow returns. The lifecycle callbacks share m_bPause, m_bLeave and m_bManuResume to decide
 * whether onResume restarts playback or just resumes it. The previous and next buttons finish with
 * result codes 101 and 100 so the caller can open another event.
 */
package com.zalvono.dscam;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Configuration;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.zalvono.dscam.misc.MjpegInputStream;
import com.zalvono.ThreadWork;
import com.zalvono.svslib.core.define.CamDefine;

public class EventPlayerActivity extends Activity
{
	// handler
	private static final int RETRYPLAY = 1;
	private static final int REFRESH = 2;

	/**
	 * StartPlayVideo plays only while mRetryTime is at most this, so counting from 0 there are up
	 * to six MPEG-4 attempts before onError sees 6 and shows the format error.
	 */
	private static final int MAX_RETRY_TIME = 5;

	/**
	 * Delay before the first refresh after playback starts, and before the first MPEG-4 play in
	 * onResume.
	 */
	private static final int FRESH_MS_DELAY = 500;
	/**
	 * Wait between an MPEG-4 error and the next play attempt.
	 */
	private static final int PLAY_MS_DELAY = 2000;

	private ImageButton mPlayButton;
	private SeekBar m_SeekBar; 
	private TextView m_CurrentTimeText, m_DurationText;
	private EventItem m_Event;
	/**
	 * Event length in milliseconds; zero or less makes RefreshNow show "--:--" and keep the seek
	 * bar at 0.
	 */
	private long mDuration;
	private LinearLayout m_ControlPanel;
	private TextView m_TitleBar;
	private ProgressDialog m_LoadingDialog;

	private MultiPlayer m_MultiPlayer;
	/**
	 * Keeps the screen bright during playback; it is not reference counted, so the single release
	 * in onPause undoes any number of acquires.
	 */
	private PowerManager.WakeLock mWakeLock;
	
	/**
	 * Set in onStop and cleared in onResume; while set, StartPlayVideo does nothing and
	 * QueueNextRefresh stops rescheduling.
	 */
	private boolean m_bLeave = false;
	/**
	 * Tells paused apart from stopped, since isPlaying is false in both cases.
	 */
	private boolean m_bPause = false;
	/**
	 * True while the seek bar thumb is being dragged, so the seek is deferred to
	 * onStopTrackingTouch.
	 */
	private boolean m_bFromTouch = false;
	private boolean m_bShowControl = false;
	/**
	 * Set by onPause when playback was playing or paused, so the next onResume resumes in place
	 * instead of restarting.
	 */
	private boolean m_bManuResume = false;

	private long mLastSeekEventTime;
	/**
	 * Position in ms that the next refresh seeks to; 0 means start from the beginning.
	 */
	private long m_StartPlayTime = 0;
	/**
	 * Position in ms chosen on the seek bar, shown in place of the player's own position; -1 when
	 * there is none.
	 */
	private long mPosOverride = -1;
	/**
	 * Last buffering percent, 0 to 100, scaled by 10 onto the 0 to 1000 seek bar.
	 */
	private int  mBufferingPercent = 0;
	private int  mRetryTime = 0;
	/**
	 * Attempt count already handled by onError, so repeated error callbacks for one attempt
	 * schedule only one retry.
	 */
	private int  mPreRetryTime = 0;
	
	// multiPlayer
	private MediaPlayer.OnPreparedListener mMPPrepareListener = new MediaPlayer.OnPreparedListener() {
		public void onPrepared( MediaPlayer mp )
		{
			try
			{
				m_LoadingDialog.dismiss();
				// Drops any queued retry so it cannot restart a stream that has just become ready.
				mHandler.removeMessages( RETRYPLAY );
				mp.start();
				m_bPause = false;
				mPosOverride = -1;
				setPlayButtonImage();
				// Starts the refresh loop; each REFRESH then queues the next through
				// QueueNextRefresh.
				Message msg = mHandler.obtainMessage( REFRESH );
				mHandler.removeMessages( REFRESH );
				mHandler.sendMessageDelayed( msg, FRESH_MS_DELAY );
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}
		}
	};

	private MediaPlayer.OnCompletionListener mMPCompleteListener = new MediaPlayer.OnCompletionListener() {
		public void onCompletion( MediaPlayer player )
		{
		}
	};
	
	private MediaPlayer.OnBufferingUpdateListener mMPBufferingListener = new MediaPlayer.OnBufferingUpdateListener() {
		public void onBufferingUpdate( MediaPlayer mp, int percent ) 
		{
			if ( percent != mBufferingPercent )
			{
				mBufferingPercent = percent;
			}
		}
	}; 

	private MediaPlayer.OnErrorListener mMPErrorListener = new MediaPlayer.OnErrorListener() {
		// Returning false tells MediaPlayer the error was not handled, so it also calls the
		// completion listener.
		public boolean onError( MediaPlayer mp, int what, int extra )
		{
			// mRetryTime only changes in StartPlayVideo, so this is true once per play attempt.
			if ( mPreRetryTime != mRetryTime )
			{
				mHandler.removeMessages( RETRYPLAY );
				mPreRetryTime = mRetryTime;
				
				// After the sixth attempt mRetryTime is 6, which exceeds 5, so the retries end
				// with an error dialog.
				if ( MAX_RETRY_TIME < mRetryTime )
				{
					m_LoadingDialog.dismiss();
					new AlertDialog.Builder( EventPlayerActivity.this )
					.setIcon( android.R.drawable.ic_dialog_alert )
					.setTitle( R.string.common_error )
					.setMessage( R.string.dialog_event_not_support_format )
					.setPositiveButton( R.string.common_ok, null )
					.show();
				}
				else
				{
					Message msg = mHandler.obtainMessage( RETRYPLAY );
					mHandler.removeMessages( RETRYPLAY );
					mHandler.sendMessageDelayed( msg, PLAY_MS_DELAY );
				}
			}
			return false;
		}
	};
	
	// Event Listener
	private View.OnClickListener m_PlayListener = new View.OnClickListener() {
		// Three states: stopped starts a fresh play with reset retry counters, paused resumes, and
		// playing pauses.
		public void onClick( View view )
		{
			if ( !m_MultiPlayer.isPlaying() && !m_bPause )
			{
				mRetryTime = 0;
				mPreRetryTime = 0;
				StartPlayVideo();
			}
			else if ( m_bPause )
			{
				m_bPause = false;
				m_MultiPlayer.resume();
			}
			else
			{
				m_bPause = true;
				m_MultiPlayer.pause();
			}
			setPlayButtonImage();
		}
	};

	private View.OnClickListener m_PrevListener = new View.OnClickListener() {
		public void onClick( View view )
		{
			// Hands the launch intent back with code 101 for the previous event; the next button
			// uses 100.
			Intent i = getIntent();
			setResult( 101, i );
			finish();
		}
	};

	private View.OnClickListener m_NextListener = new View.OnClickListener() {
		public void onClick( View view )
		{
			Intent i = getIntent();
			setResult( 100, i );
			finish();
		}
	};

	private SeekBar.OnSeekBarChangeListener mSeekListener = new SeekBar.OnSeekBarChangeListener() {
		public void onStartTrackingTouch( SeekBar bar )
		{

			// Resetting the throttle time lets the first change of a drag through at once.
			mLastSeekEventTime = 0;
			m_bFromTouch = true;
		}

		public void onProgressChanged( SeekBar bar, int progress, boolean fromuser )
		{
			if ( fromuser )
			{
				// Protection: ignore events closer than 250 ms
				final long now = SystemClock.elapsedRealtime();
				// Changes closer than 250 ms to the last accepted one are dropped; with changes at
				// 0, 100 and 300 ms, only those at 0 and 300 update the position.
				if ( ( now - mLastSeekEventTime ) > 250 )
				{
					mLastSeekEventTime = now;
					// Progress is in thousandths of the duration: with mDuration 60000 and
					// progress 250 this gives 15000 ms.
					mPosOverride = mDuration * progress / 1000;
					// Both players leave their paused state when seeking, so the flag is cleared
					// to match.
					if ( m_bPause )
						m_bPause = false;
					// Without a drag in progress the labels are refreshed at once and the override
					// dropped, so later refreshes read the player again.
					if ( !m_bFromTouch )
					{
						RefreshNow();
						mPosOverride = -1;
					}

				}
			}
		}

		public void onStopTrackingTouch( SeekBar bar )
		{
			// Seeks to the last accepted dragged position, then clears the override so refreshes
			// read the player again.
			m_MultiPlayer.seek( mPosOverride );
			setPlayButtonImage();
			mPosOverride = -1;
			m_bFromTouch = false;
		}
		
	};
	
	private View.OnTouchListener m_DoNothingListener = new View.OnTouchListener() {
		// Consumes every touch, so touches on the title bar and control panel are used up on those
		// views.
		public boolean onTouch(View v, MotionEvent event) {
			return true;
		}
		
	};
	
	@Override
	public void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );

		m_Event = EventItem.fromBundle( getIntent().getExtras() );
		// Converts the event's duration in seconds to milliseconds.
		mDuration = m_Event.getDurationSec() * Common.TRANS_SEC_TO_MS;
		m_LoadingDialog = new ProgressDialog( this );
		m_LoadingDialog.setMessage( getResources().getString( R.string.processing ) );
		
		if ( Common.VideoType.VT_MJPEG != m_Event.getVideoType() )
		{
			// Only the MPEG-4 dialog finishes the activity on cancel here; for MJPEG the
			// ThreadWork cancel listener in StartPlayVideo does that.
			m_LoadingDialog.setCancelable( true );
			m_LoadingDialog.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel( DialogInterface dialog )
				{
					finish();
				}
			});
		}

		PowerManager pm = ( PowerManager ) getSystemService( Context.POWER_SERVICE );
		mWakeLock = pm.newWakeLock( PowerManager.SCREEN_BRIGHT_WAKE_LOCK, getClass().getName() );
		mWakeLock.setReferenceCounted( false );

		// The layout and the player must match, since each player takes its own view type from
		// that layout.
		if ( Common.VideoType.VT_MJPEG == m_Event.getVideoType() )
		{
			setContentView( R.layout.player_page_mjpeg );
			m_MultiPlayer = new MjpegPlayer( ( MjpegView ) findViewById( R.id.PlayerPage_MjpegView ), m_Event ); 
		}
		else
		{
			setContentView( R.layout.player_page_mpeg4 );
			m_MultiPlayer = new Mpeg4Player( ( SurfaceView ) findViewById( R.id.PlayerPage_SurfaceView ), m_Event ); 
		}
		m_TitleBar = findViewById( R.id.PlayerPage_TitleBar );
		m_TitleBar.setText( m_Event.getDateTimeString() );
		m_TitleBar.setOnTouchListener( m_DoNothingListener );
		m_CurrentTimeText = findViewById( R.id.PlayerPage_PlayingTime );
		m_DurationText = findViewById( R.id.PlayerPage_Duration );
		mPlayButton = findViewById( R.id.PlayerPage_ButtonPlay );
		mPlayButton.setOnClickListener( m_PlayListener );

		ImageButton btnPrev = findViewById( R.id.PlayerPage_ButtonPrev );
		btnPrev.setOnClickListener( m_PrevListener ); 
		ImageButton btnNext = findViewById( R.id.PlayerPage_ButtonNext );
		btnNext.setOnClickListener( m_NextListener );

		m_SeekBar = findViewById( R.id.PlayerPage_SeekBar );
		m_SeekBar.setOnSeekBarChangeListener( mSeekListener );
		// The bar runs from 0 to 1000, so its progress is thousandths of the duration.
		m_SeekBar.setMax( 1000 );

		m_ControlPanel = findViewById( R.id.PlayerPage_ControlPanel );
		m_ControlPanel.setOnTouchListener( m_DoNothingListener );
		LinearLayout viewLayout = findViewById( R.id.PlayerPage_ViewLayout );
		viewLayout.setOnTouchListener( new View.OnTouchListener() {
			public boolean onTouch( View v, MotionEvent event )
			{
				// Each touch on the video area flips the title bar and control panel between shown
				// and gone.
				m_bShowControl = !m_bShowControl;
				if ( m_bShowControl )
				{
					m_TitleBar.setVisibility( View.VISIBLE );
					m_ControlPanel.setVisibility( View.VISIBLE );
				}
				else
				{
					m_TitleBar.setVisibility( View.GONE );
					m_ControlPanel.setVisibility( View.GONE );
				}
				
				return false;
			}
		});
		
	}

	@Override
	public void onResume()
	{
		super.onResume();
		
		// Restarts playback on a first resume or after onStop: RETRYPLAY is queued after 500 ms
		// for MPEG-4 and at once for MJPEG.
		if ( m_bLeave || true != m_bManuResume )
		{
			m_bPause = false;
			m_bLeave = false;
			mRetryTime = 0;
			mPreRetryTime = 0;
			int delay = FRESH_MS_DELAY;
			if ( Common.VideoType.VT_MJPEG == m_Event.getVideoType() )
				delay = 0;
			Message msg = mHandler.obtainMessage( RETRYPLAY );
			mHandler.removeMessages( RETRYPLAY );
			mHandler.sendMessageDelayed( msg, delay );
			mWakeLock.acquire();
		}
		else
		{
			// Only onPause ran since the last resume, so the player continues from where it was
			// paused.
			m_bPause = false;
			m_MultiPlayer.resume();
			m_bManuResume = false;
			setPlayButtonImage();
		}
	}

	@Override
	public void onPause()
	{
		// A playing video is paused and marked for manual resume; a video the user had paused is
		// marked too, so onResume keeps it.
		if ( m_MultiPlayer.isPlaying() )
		{
			m_bPause = true;
			m_MultiPlayer.pause();
			m_bManuResume = true;
		}
		else if ( true == m_bPause )
		{
			m_bManuResume = true;
		}

		if ( mWakeLock != null )
			mWakeLock.release();

		super.onPause();
	}

	@Override
	public void onStop()
	{
		// Marks the activity as leaving and keeps the position when playing or paused, so the next
		// start can seek back to it.
		m_bLeave = true;

		if ( !m_MultiPlayer.isPlaying() && !m_bPause )
			m_StartPlayTime = 0;
		else
		{
			m_StartPlayTime = m_MultiPlayer.getCurrentPlayTime();
			m_MultiPlayer.stop();
		}

		// Cancels both loops so no refresh or retry runs while the activity is stopped.
		mHandler.removeMessages( REFRESH );
		mHandler.removeMessages( RETRYPLAY );

		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		// Only the MPEG-4 player holds a MediaPlayer whose native resources are freed here.
		if ( m_MultiPlayer instanceof Mpeg4Player )
			( ( Mpeg4Player ) m_MultiPlayer ).release();
		System.gc();
		super.onDestroy();
	}

	@Override
	public void onConfigurationChanged( Configuration newConfig )
	{
		super.onConfigurationChanged( newConfig );
	}

	@Override
	public void onSaveInstanceState( Bundle savedInstanceState )
	{
		// Saves 0 when stopped, otherwise the current position in ms.
		if ( !m_MultiPlayer.isPlaying() && !m_bPause )
			savedInstanceState.putLong( "StartPlayTime", 0 );
		else
			savedInstanceState.putLong( "StartPlayTime", m_MultiPlayer.getCurrentPlayTime() );
		
		super.onSaveInstanceState( savedInstanceState );
	}

	@Override
	public void onRestoreInstanceState( Bundle savedInstanceState )
	{
		super.onRestoreInstanceState( savedInstanceState );
		// Restored into m_StartPlayTime, which RefreshNow seeks to once playback is running.
		m_StartPlayTime = savedInstanceState.getLong( "StartPlayTime", 0 );
	}

	private void StartPlayVideo()
	{
		if ( m_bLeave )
			return;

		// MPEG-4 shows the loading dialog and starts an asynchronous prepare; the result arrives
		// in onPrepared or onError.
		if ( Common.VideoType.VT_MJPEG != m_Event.getVideoType() )
		{
			m_LoadingDialog.show();
			mHandler.removeMessages( RETRYPLAY );
			
			if ( MAX_RETRY_TIME >= mRetryTime )
			{
				m_MultiPlayer.play();
				mRetryTime++;
			}
		}
		else
		{
			// MJPEG opens its stream inside ThreadWork, with OnComplete checking whether the
			// stream opened.
			final ThreadWork work = new ThreadWork() 
			{
				public void OnWorking()
				{
					m_MultiPlayer.play();
				}
				public void OnComplete()
				{
					
					// On failure the player is stopped; pressing OK sets Common.m_bModeDoLogout
					// and finishes.
					if ( ! ( ( MjpegPlayer ) m_MultiPlayer ).isPlaySuccess() )
					{
						m_MultiPlayer.stop();
						// prompt error message
						new AlertDialog.Builder( EventPlayerActivity.this )
						.setIcon( android.R.drawable.ic_dialog_alert )
						.setTitle( R.string.common_error )
						.setMessage( R.string.connection_failed )
						.setPositiveButton( R.string.common_ok, new DialogInterface.OnClickListener() {
							public void onClick( DialogInterface dialog, int which )
							{
								Common.m_bModeDoLogout = true;
								EventPlayerActivity.this.finish();
							}
						}).show();
					}
					else
					{
						// On success the refresh loop starts, as onPrepared does for MPEG-4.
						m_bPause = false;
						mPosOverride = -1;
						setPlayButtonImage();
						Message msg = mHandler.obtainMessage( REFRESH );
						mHandler.removeMessages( REFRESH );
						mHandler.sendMessageDelayed( msg, FRESH_MS_DELAY );
					}
				}
			};
			// ThreadWork shows the loading dialog; cancelling it ends the worker thread and closes
			// the activity.
			work.setProgressDialog( m_LoadingDialog );
			work.setOnCancelListener(new DialogInterface.OnCancelListener() {
				public void onCancel( DialogInterface dialog )
				{
					work.EndThread();
					finish();
				}
			});
			work.StartWork();
		}
	}

	/**
	 * Updates the time labels and seek bar, and returns the delay in ms until the next refresh.
	 */
	private long RefreshNow()
	{
		long next = 1000, posNow;

		// Neither playing nor paused means stopped or finished: the display is reset and the loop
		// polls again after 5 s.
		if ( !m_MultiPlayer.isPlaying() && !m_bPause )
		{
			// protection
			m_MultiPlayer.stop();
			setPlayButtonImage();
			m_CurrentTimeText.setText( "--:--" );
			m_SeekBar.setProgress( 0 );
			return 5000;
		}

		// start from assigned time
		if ( 0 < m_StartPlayTime )
		{
			// Seeks to a saved position once, then clears it so later refreshes do not seek again.
			m_MultiPlayer.seek( m_StartPlayTime );
			m_StartPlayTime = 0;
		}

        // A pending seek-bar position wins over the player's reported position.
        if ( 0 > mPosOverride )
        	posNow = m_MultiPlayer.getCurrentPlayTime();
        else
        	posNow = mPosOverride;
        
		// Aims the next refresh at the next whole second: at 12340 ms, next is 660, landing on
		// 13000.
		next = 1000 - ( posNow % 1000 );
		if ( 0 < mDuration )
			m_DurationText.setText( Common.makeTimeString( mDuration / Common.TRANS_SEC_TO_MS ) );
		else
			m_DurationText.setText( "--:--" );
		
		if ( 0 <= posNow )
			m_CurrentTimeText.setText( Common.makeTimeString( posNow / Common.TRANS_SEC_TO_MS ) );
		else
			m_CurrentTimeText.setText( "--:--" );
		
		// The duration check keeps the division below from dividing by zero; otherwise progress is
		// 1000 * posNow / mDuration, e.g. 15000 of 60000 gives 250.
		if ( 0 > posNow || 0 >= mDuration )
			m_SeekBar.setProgress( 0 );
		else if ( m_MultiPlayer.isPlaying() && !m_bPause )
		{
			m_CurrentTimeText.setVisibility( View.VISIBLE );
			m_SeekBar.setSecondaryProgress( mBufferingPercent * 10 );
			m_SeekBar.setProgress( (int)( 1000 * posNow / mDuration ) );
		}
		else
		{
			// blink the current time while paused
			int v = m_CurrentTimeText.getVisibility();
			// Switching visibility every 500 ms makes the current time blink while paused.
			m_CurrentTimeText.setVisibility( View.INVISIBLE == v ? View.VISIBLE : View.INVISIBLE );
			next = 500;
			m_SeekBar.setSecondaryProgress( mBufferingPercent * 10 );
			m_SeekBar.setProgress( (int)( 1000 * posNow / mDuration ) );
		}
		
		return next;
	}

	/**
	 * Replaces any pending REFRESH so only one refresh loop runs, and stops rescheduling once the
	 * activity has left.
	 */
	private void QueueNextRefresh( final long delay )
	{
		if ( !m_bLeave )
		{
			Message msg = mHandler.obtainMessage( REFRESH );
			mHandler.removeMessages( REFRESH );
			mHandler.sendMessageDelayed( msg, delay );
		}
	}

	/**
	 * Created on the activity's thread, so both messages run there alongside the views they touch.
	 */
	private final Handler mHandler = new Handler() {
		public void handleMessage( final Message msg )
		{
			long next;
			switch ( msg.what )
			{
				case RETRYPLAY:
					StartPlayVideo();
					break;
				case REFRESH:
					next = RefreshNow();
					QueueNextRefresh( next );
					break;
			}
		}
	};

	private void setPlayButtonImage()
	{
		// Shows the pause image only while actively playing, and enables seeking only then.
		if ( m_MultiPlayer.isPlaying() && !m_bPause )
		{
			mPlayButton.setBackgroundResource( R.drawable.player_btn_pause );
			m_SeekBar.setEnabled( true );
		}
		else 
		{
			mPlayButton.setBackgroundResource( R.drawable.player_btn_play );
			m_SeekBar.setEnabled( false );
		}
	}

	/**
	 * Operations both players provide; all positions and times are in milliseconds.
	 */
	abstract private class MultiPlayer 
	{
		public abstract void play();
		public abstract void stop();
		public abstract void seek( long msec );
		public abstract void pause();
		public abstract void resume();
		public abstract boolean isPlaying();
		public abstract long getCurrentPlayTime();
	}

	/**
	 * Streams MJPEG frames from the server into MjpegView, starting at a frame index; the play
	 * position is derived from frame counts.
	 */
	private class MjpegPlayer extends MultiPlayer
	{
		private MjpegView mMjpegView;
		private EventItem mEvent;
		private boolean   mIsPausing;
		private long      mSeekMsTm;
		private boolean   mPlaySuccess;
		
		public MjpegPlayer( MjpegView mv, EventItem event )
		{
			super();
			mMjpegView = mv;
			mEvent = event;
			mIsPausing = false;
			mSeekMsTm = -1;
		}

		public void play()
		{
			// mPlaySuccess becomes true only if the input stream opens, which isPlaying and
			// StartPlayVideo rely on.
			mPlaySuccess = false;
			mIsPausing = false;
			mSeekMsTm = -1;
			mMjpegView.showFps( true );
			mMjpegView.setDisplayMode( 8 );
			String strURL = getStreamPath( mEvent.getID(), 0 );
			MjpegInputStream inputStream = MjpegInputStream.read( strURL );
			if ( null != inputStream )
			{
				// Starts at frame 0 and passes the event's total frame count to the view.
				mMjpegView.setSource( strURL, inputStream, 0, mEvent.getFrameCount() );
				mPlaySuccess = true;
			}
		}
		
		public boolean isPlaySuccess()
		{
			return mPlaySuccess;
		}

		public void stop()
		{
			mIsPausing = false;
			mMjpegView.stopPlayback();
		}

		public void pause()
		{
			mMjpegView.setPause( true );
			mIsPausing = true;
		}
		
		public void resume()
		{
			mIsPausing = false;
			// Resume reopens the stream at the number of frames already shown instead of unpausing
			// the view.
			long currentFrame = mMjpegView.getTotalFrameCount();
			mMjpegView.setSource( getStreamPath( mEvent.getID(), currentFrame ), currentFrame, mEvent.getFrameCount() );
		}
		
		public long getCurrentPlayTime()
		{
			long totalTime;
			// A pending seek reports its target. Otherwise, with 60 s, 600 frames and 150 shown,
			// the time is 60000 * 150 / 600 = 15000 ms.
			if ( -1 != mSeekMsTm )
				totalTime = mSeekMsTm;
			else
			{
				long currentFrame = mMjpegView.getTotalFrameCount();
				totalTime = mEvent.getDurationSec() * Common.TRANS_SEC_TO_MS;
				if ( 0 < mEvent.getFrameCount() )
				{
					Double d = totalTime * ( ( double ) currentFrame / mEvent.getFrameCount() );
					totalTime = d.longValue();
				}
			}
			return totalTime;
		}

		public boolean isPlaying()
		{
			// Playing means not paused, the stream opened, and fewer frames shown than the event
			// holds; reaching the total counts as finished.
			return ( !mIsPausing && mPlaySuccess ) ? mMjpegView.getTotalFrameCount() < mEvent.getFrameCount() : false;
		}

		public void seek( final long msec )
		{
			mIsPausing = false;
			// The target is mapped to a frame on a worker thread: 15000 ms of a 60000 ms event
			// with 600 frames gives frame 150.
			mSeekMsTm = msec; // reported as the current time until the seek completes
			
			new ThreadWork()
			{
				@Override
				public void OnWorking()
				{
					long totalMS = mEvent.getDurationSec() * Common.TRANS_SEC_TO_MS;
					Double frameIdx = mEvent.getFrameCount() * ( ( double ) msec / totalMS );
					mMjpegView.setSource( getStreamPath( mEvent.getID(), frameIdx.longValue() ), frameIdx.longValue(), mEvent.getFrameCount() );
				}
				
				@Override
				public void OnComplete()
				{
					mSeekMsTm = -1;
				}
			}.StartWork();

		}
		
		private String getStreamPath( int eventID, long startFrame )
		{
			// Fills the server IP into the CGI template and appends the event id and start frame
			// as query parameters.
			String strURL = Common.EVENT_MJPEG_SRC_CGI;
			strURL = strURL.replace( "[__IP__]", Common.m_strDSIP );
			strURL += "?timestamp=" + System.currentTimeMillis();
			strURL += "&eventid=" + eventID;
			strURL += "&framestart=" + startFrame;

			return strURL;
		}
		
	}
	
	/**
	 * Plays the event over HTTP through MediaPlayer on a SurfaceView; the activity's listeners
	 * handle prepare, error and buffering.
	 */
	private class Mpeg4Player extends MultiPlayer
	{
		private MediaPlayer mMediaPlayer;
		private SurfaceView mSurfaceView;
		// The playing mSurfaceHolder
		private SurfaceHolder mSurfaceHolder;
		private EventItem mEvent;

		public Mpeg4Player( SurfaceView sv, EventItem event )
		{
			super();

			mEvent = event;
	    	mSurfaceView = sv;
			mSurfaceHolder = mSurfaceView.getHolder();
			// Android's older releases need the push-buffers type for MediaPlayer output; newer
			// releases set it themselves and ignore this call.
			mSurfaceHolder.setType( SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS ); 
			mMediaPlayer = new MediaPlayer();
			mMediaPlayer.setDisplay( mSurfaceHolder );
			mMediaPlayer.setOnPreparedListener( mMPPrepareListener );
			mMediaPlayer.setOnErrorListener( mMPErrorListener );
			mMediaPlayer.setOnCompletionListener( mMPCompleteListener );
			mMediaPlayer.setOnBufferingUpdateListener( mMPBufferingListener );
		}

		public void play()
		{
			String strURL = Common.EVENT_MPEG4_SRC_CGI;
			strURL = strURL.replace( "[__IP__]", Common.m_strDSIP );
			strURL += "?eventId=" + mEvent.getID();
			// The first cookie in the connection's cookie store is passed as the session id in the
			// URL.
			strURL += "&cookie=id=" + ConnectionManager.getCookieStore().getCookies().get( 0 ).getValue();
			// Stop and reset return the player to idle, so setDataSource can be called again on
			// each retry.
			mMediaPlayer.stop();
			mMediaPlayer.reset();
			try
			{
				mMediaPlayer.setDataSource( strURL );
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
			}

			try
			{
				mMediaPlayer.prepareAsync();
			}
			catch ( Exception ex )
			{
				ex.printStackTrace();
				// If prepareAsync throws, a retry is queued at once, and StartPlayVideo counts it
				// against the retry limit.
				Message msg = mHandler.obtainMessage( RETRYPLAY );
				mHandler.removeMessages( RETRYPLAY );
				mHandler.sendMessageDelayed( msg, 0 );
			}
		}
		
		public void stop()
		{
			mMediaPlayer.stop();
		}
		
		public void pause()
		{
			mMediaPlayer.pause();
		}
		
		public void resume()
		{
			mMediaPlayer.start();
		}
		
		public long getCurrentPlayTime()
		{
			return mMediaPlayer.getCurrentPosition();
		}

		public boolean isPlaying()
		{
			return mMediaPlayer.isPlaying();
		}

		public void seek( long msec )
		{
			// Starting a stopped or paused player first makes a seek also resume playback; seekTo
			// takes milliseconds as an int.
			if ( !mMediaPlayer.isPlaying() )
				mMediaPlayer.start();
	        mMediaPlayer.seekTo( (int)msec );
		}

		public void release()
		{
			// After release this MediaPlayer cannot be used again.
			mMediaPlayer.release();
		}
	}
}
