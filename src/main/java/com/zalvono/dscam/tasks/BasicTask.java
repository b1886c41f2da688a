package com.zalvono.dscam.tasks;

import android.os.AsyncTask;

import java.io.IOException;

/**
 * Basic {@link AsyncTask} that add new features and simpler lifecycle.
 * Subclasses must override { doAction(Params...) }. {@link com.zalvono.dscam.tasks.BasicTask.OnCompleteListener}
 * would be callbacked in AsyncTask{ onPostExecute(Result) }.
 * Subclasses have the access to { exception }, which might be passed in { doInBackground(Params...) }
 *
 * @param <Params> the type of the parameters sent to the task upon execution.
 * @param <Progress> the type of the progress units published during the background computation.
 * @param <Result> the type of the result of the background computation.
 */
@Deprecated
public abstract class BasicTask<Params, Progress, Result> extends AsyncTask<Params, Progress,
                                                                                   Result> {
    /**
     * Holds only IOExceptions thrown by doAction. Any other exception escapes doInBackground
     * instead of reaching onPostFault.
     */
    protected Exception exception;

    private boolean isComplete = false;
    private boolean isAborted = false;
    protected OnCompleteListener<Result> completeListener;
    protected OnExceptionListener exceptionListener;

    public boolean isComplete() {
        return isComplete;
    }

    public boolean isAborted() {
        return isAborted;
    }

    public void setOnCompleteListener(OnCompleteListener<Result> completeListener) {
        this.completeListener = completeListener;
    }

    public void setOnExceptionListener(OnExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
    }

    /**
     * cancel(true) may interrupt the thread running doAction. isAborted also keeps onPostExecute
     * from delivering a result.
     */
    public void abort() {
        isAborted = true;
        cancel(true);
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        isComplete = false;
        isAborted = false;
    }

    @Override
    protected Result doInBackground(Params... params) {
        // A task cancelled before it starts returns null without running doAction.
        if (isCancelled()) {
            return null;
        }

        try {
            return doAction(params);
        } catch (IOException e) {
            // assign to exception which would be recognized in onPostExecute(Result);
            this.exception = e;
            return null;
        }
    }

    /**
     * doAction would be invoke in {@link #doInBackground(Object[])}
     *
     * @param params parameters from {#doInBackground(Object[])}
     * @return the result of the action
     * @throws IOException IOException might be assign to {#exception} in {#doInBackground(Object[])}
     */
    protected abstract Result doAction(Params... params) throws IOException;

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        // Marked complete even when the result is dropped below because the task was cancelled or
        // aborted.
        isComplete = true;

        // Exactly one path runs. The subclass hook fires before the listener on both the fault and
        // the success path.
        if (!isCancelled() && !isAborted()) {
            if (exception != null) {
                onPostFault(exception);

                if (exceptionListener != null) {
                    exceptionListener.onException(exception);
                }
            } else {
                onPostSuccess(result);

                if (completeListener != null) {
                    completeListener.onComplete(result);
                }
            }
        }
    }

    protected void onPostFault(Exception exception) {
    }

    protected void onPostSuccess(Result result) {
    }

    public interface OnCompleteListener<Result> {
        void onComplete(Result result);
    }

    public interface OnExceptionListener {
        void onException(Exception exception);
    }
}
