package com.zalvono.dscam.misc;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

/**
 * <li>ThreadWork abstract class.</li>
 * <li>進行將不同的工作,封裝到OnWorking 裡並進行一列的執行.</li>
 * <li> ex: </li>
 * 
 * <pre>
 * ThreadWork tw = new ThreadWork() {
 * 	public void OnWorking() {
 * 		// Do the workThread
 * 		// use Thread.sleep(int millis) to sleep, if need to process any update to UI
 * 	}
 * };
 * tw.setProgressDialog(changePassDialog);
 * tw.setOnCancelListener(new DialogInterface.OnCancelListener() {
 * 	public void onCancel(DialogInterface dialog) {
 * 	}
 * });
 * tw.StartWork();
 * </pre>
 */
public abstract class ThreadWork {
	private static final int WORK_COMPLETED = 1;
	private boolean m_bForceEnd = false;

	private Handler m_MsgHandler = null;
	private ProgressDialog m_Dialog = null;
	private Thread m_Work = null;
	private DialogInterface.OnCancelListener m_CancelListener = null;

	public ThreadWork() {
		// use main thread to start UI operations
		m_MsgHandler = new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				if (msg.what == WORK_COMPLETED) {
					// PostWork always runs, even after EndThread. OnComplete runs only when the
					// work was not ended.
					PostWork();

					if (m_bForceEnd) {
						// !!!! NOTE,
						// 1. if m_bForceEnd set to true, there will be no
						// OnComplete()
						// 2. if user call EndThread() within onWorking, must
						// handle the UI update
					} else {
						OnComplete();
					}

					// Any exception from dismissing the dialog is ignored.
					try {
						if (m_Dialog != null && m_Dialog.isShowing()) {
							m_Dialog.dismiss();
						}
					} catch (Exception e) {
					}

				}
			}
		};
	}

	public final void StartWork() {
		if (m_Dialog != null) {
			// Without a cancel listener, the dialog cannot be cancelled by the user.
			if (m_CancelListener == null) {
				m_Dialog.setCancelable(false);
			} else {
				m_Dialog.setOnCancelListener(m_CancelListener);
			}

			m_Dialog.show();
		}

		// Runs on the calling thread after the dialog is shown and before the worker starts.
		PreWork();

		m_Work = new Thread() {
			public void run() {
				OnWorking();
				m_MsgHandler.sendMessage(Message.obtain(m_MsgHandler,
						WORK_COMPLETED));
			}
		};

		m_Work.start();
	}
	
	/**
	 * Must be called after StartWork, since the worker thread is created there.
	 */
	public void EndThread() {
		m_bForceEnd = true;
		m_Work.interrupt();
	}

	public void setProgressDialog(ProgressDialog _Dialog) {
		m_Dialog = _Dialog;
	}

	public void setOnCancelListener(
			DialogInterface.OnCancelListener _CancelListener) {
		m_CancelListener = _CancelListener;
	}

	public void PreWork() {
	}

	public abstract void OnWorking();

	public void OnComplete() {
	}

	public void PostWork() {
	}

	/**
	 * An interrupt from EndThread ends the sleep early. The exception is caught here and the
	 * thread's interrupt flag set again, so OnWorking continues after this call and can see it.
	 */
	public void sleep(long millis){
		 try {
			Thread.sleep(millis);
		} catch (InterruptedException e) {
			e.printStackTrace();
			Thread.currentThread().interrupt();
		}
	}
}
