package com.zalvono;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Message;

/**
 * Runs OnWorking() on a background thread.
 *
 *   StartWork():
 *      1. Show the progress dialog, if one has been set.
 *      2. PreWork() on the calling thread.
 *      3. OnWorking() on a new thread.
 *      4. On the handler's thread: PostWork(), then OnComplete() unless
 *         EndThread() was called, then dismiss the progress dialog.
 */
public abstract class ThreadWork
{
	private final static int WORK_COMPLETED = 1;

	private boolean mbForceEnd = false;
	private Handler mMsgHandler = null;

	private ProgressDialog mDialog = null;
	private Thread mWork = null;

	private DialogInterface.OnCancelListener  mCancelListener = null;

	/**
	 * [OPTION] You may need to do something for pre-work
	 */
	public void PreWork()
	{
	}

	/**
	 * [OPTION] You may need to do something for post-work
	 */
	public void PostWork()
	{
	}

	/**
	 * [OPTION] Action after working
	 */
	public void OnComplete()
	{
	}

	/**
	 * [MUST] Implement to do your working
	 */
	public abstract void OnWorking();

	/** 
	 * Default Constructor
	 */
	public ThreadWork()
	{
		mMsgHandler =
		new Handler()
		{
			@Override
			public void handleMessage(Message msg) 
			{
				switch (msg.what) 
				{
					case ThreadWork.WORK_COMPLETED :
						PostWork();

						if(mbForceEnd == false)
						{
							OnComplete();
						}

						if(mDialog != null)
							mDialog.dismiss();
						break;
				}
			}
		};
	}

	/**
	 * Start threading to do your working
	 */
	public final void StartWork()
	{
		if(mDialog != null)
		{
			if(mCancelListener == null)
			{
				mDialog.setCancelable(false);
			}
			else
			{
				mDialog.setOnCancelListener(mCancelListener);
			}
			mDialog.show();
		}

		PreWork();

		mWork = new Thread()
		{
			@Override
			public void run() 
			{
				OnWorking();

				mMsgHandler.sendMessage(Message.obtain(mMsgHandler, ThreadWork.WORK_COMPLETED));
			}
		};
		mWork.start();
	}

	/**
	 * Stop working
	 */
	public void EndThread()
	{
		mbForceEnd = true;
		mWork.interrupt();
	}

	/**
	 * Set Progress Dialog
	 * @param dlg Progress Dialog
	 */
	public void setProgressDialog(ProgressDialog dlg)
	{
		mDialog = dlg;
	}

	/**
	 * Set dialog cancel listener
	 * @param cancelListener Listener
	 */
	public void setOnCancelListener(DialogInterface.OnCancelListener cancelListener)
	{
		mCancelListener = cancelListener;
	}

	/**
	 * Sleep a thread
	 * @param millis milliseconds to sleep
	 */
	public void sleep(long millis)
	{
		try 
		{
			Thread.sleep(millis);
		} 
		catch (InterruptedException e) 
		{
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}
}
