/*
 * Runs one web API call on AsyncTask's thread pool and reports the outcome through up to three
 * listeners. onPreExecute checks connectivity first. With no network, it reports a
 * NetworkErrorException and finish, then cancels. doInBackground runs doNetworkAction, logs the
 * response on success and stores any exception instead of throwing it. onPostExecute then calls
 * onPostFault or onPostSuccess, then the exception or complete listener, and last the finish
 * listener, unless the task was cancelled or aborted. An SSLException while logged in instead
 * shows an error and logs out, skipping the listeners.
 */
package com.zalvono.dscam.tasks;

import android.accounts.NetworkErrorException;
import android.content.Intent;
import android.os.AsyncTask;

import com.google.gson.Gson;
import com.zalvono.dscam.R;
import com.zalvono.dscam.misc.App;
import com.zalvono.dscam.net.ApiRequest;
import com.zalvono.dscam.net.WebAPI;
import com.zalvono.dscam.net.WebApiErrorInfo;
import com.zalvono.dscam.net.WebApiException;
import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.dscam.vos.ErrorCodeVo;
import com.zalvono.lib.net.NetworkUtil;
import com.zalvono.svslib.core.define.TagName;
import com.zalvono.svslib.core.util.LogUtility;
import com.zalvono.svslib.core.vos.BasicVo;

import java.io.IOException;
import java.net.SocketTimeoutException;

import javax.net.ssl.SSLException;

/**
 * A network task.
 * Subclasses must override { doNetworkAction() }
 *
 * @param <Params> the type of the parameters sent to the task upon execution.
 * @param <Progress> the type of the progress units published during the background computation.
 * @param <Result> the type of the result of the background computation.
 */
public abstract class NetworkTask<Params, Progress, Result> extends AsyncTask<Params, Progress, Result>
                                                                   implements TagName {

    /**
     * Set to true when onPostExecute runs, whether the task succeeded or failed.
     */
    private boolean isComplete = false;
    private boolean isAborted = false;
    /**
     * Written by doInBackground or setException and read in onPostExecute; a non-null value sends
     * the result down the fault path.
     */
    protected Exception exception;

    private OnCompleteListener<Result> completeListener;
    protected OnExceptionListener exceptionListener;
    private OnFinishListener finishListener;

    public void setException(Exception exception) {
        this.exception = exception;
    }

    public boolean isComplete() {
        return isComplete;
    }

    public boolean isAborted() {
        return isAborted;
    }

    /**
     * The setters return the task for chaining, typed as raw NetworkTask.
     */
    public NetworkTask setOnCompleteListener(OnCompleteListener<Result> completeListener) {
        this.completeListener = completeListener;
        return this;
    }

    public NetworkTask setOnExceptionListener(OnExceptionListener exceptionListener) {
        this.exceptionListener = exceptionListener;
        return this;
    }

    public NetworkTask setOnFinishListener(OnFinishListener finishListener) {
        this.finishListener = finishListener;
        return this;
    }

    /**
     * Runs on the shared thread pool so tasks can overlap. It passes no params, so doInBackground
     * gets an empty array.
     */
    public void execute() {
        executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Marks the task aborted and cancels it with interruption, so no success or fault callbacks
     * fire afterwards.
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
        // With no connection, the listeners hear about it here, because the abort below stops the
        // task before onPostExecute can report anything.
        if (!NetworkUtil.isNetworkConnected(App.getContext())) {
            if (exceptionListener != null) {
                exceptionListener.onException(new NetworkErrorException("Internet connection unavailable"));
            }

            if (finishListener != null) {
                finishListener.onFinish();
            }

            abort();
        }
    }

    /**
     * doNetworkAction would be invoke in {@link #doInBackground(Object[])}
     *
     * @return the result of the action
     * @throws Exception Exception would be assigned to {#exception} in {#doInBackground(Object[])}
     */
    protected abstract Result doNetworkAction() throws Exception;

    @Override
    protected Result doInBackground(Params... params) {
        // A task cancelled before its background work starts returns null without calling
        // doNetworkAction.
        if (isCancelled()) {
            return null;
        }

        // Every exception is caught and kept in exception, and null is returned. The response is
        // logged only when the action returns normally.
        try {
            Result result = doNetworkAction();
            dumpResponseLog(result);

            return result;
        } catch (IOException e) {
            // assign to exception which would be recognized in onPostExecute(Result);
            exception = e;
        } catch (Exception e) {
            exception = e;
        }

        return null;
    }

    /**
     * A subclass that names a log class gets that class's toString in the log; otherwise the raw
     * Gson JSON is logged.
     */
    private void dumpResponseLog(Result result) {
        Class<? extends BasicVo> logFormClassType = getLogFormClassType();
        if (logFormClassType != null) {
            printLogInCustomizedForm(result, logFormClassType);
        } else {
            printLogInDefaultForm(result);
        }
    }

    private void printLogInDefaultForm(Result result) {
        String json = new Gson().toJson(result);
        LogUtility.d(getTagName(), "Web api response: " + json);
    }

    private void printLogInCustomizedForm(Result result, Class<?> logFormClassType) {
        String json = new Gson().toJson(result);

        try {
            // Round-trips the result through JSON into the log class. If that fails, the raw JSON
            // is logged together with the error.
            String logForm = new Gson().fromJson(json, logFormClassType).toString();
            LogUtility.d(getTagName(), logForm);
        } catch (Exception e) {
            LogUtility.e(getTagName(), "Dump response log: " + json + " Exception", e);
        }
    }

    /**
     * The default of null selects the plain JSON log.
     */
    protected Class<? extends BasicVo> getLogFormClassType() {
        return null;
    }

    @Override
    protected void onPostExecute(Result result) {
        super.onPostExecute(result);

        isComplete = true;

        // Results reach callers only when the task was neither cancelled nor aborted.
        if (!isCancelled() && !isAborted()) {
            if (exception != null) {
                onPostFault(exception);

                LogUtility.e(getTagName(), "Exception", exception);

                // An SSL error during a logged-in session logs the user out and returns early, so
                // neither the exception listener nor the finish listener runs.
                if (exception instanceof SSLException && WebAPI.getInstance().isLoggedIn()) {
                    SynoUtils.showMessageAndLogout(R.string.error_ssl);
                    return;
                }

                if (exceptionListener != null) {
                    exceptionListener.onException(exception);
                }
            } else {
                onPostSuccess(result);
                // Two BasicVo types are checked, one from this app and one from svslib, each with
                // its own success accessor. Whatever is logged, the complete listener still
                // receives the result, even if it is null or a failed response.
                if (result instanceof com.zalvono.dscam.vos.BasicVo) {
                    com.zalvono.dscam.vos.BasicVo resultVo = (com.zalvono.dscam.vos.BasicVo) result;
                    if (resultVo.isSuccess()) {
                        LogUtility.d(getTagName(), "Succeeded");
                    } else {
                        ErrorCodeVo errorCodeVo = resultVo.getError();
                        LogUtility.e(getTagName(), "Failed with error code=" + (errorCodeVo != null ? errorCodeVo.getCode() : "null"));
                    }
                } else if (result instanceof BasicVo) {
                    BasicVo resultVo = (BasicVo) result;
                    if (resultVo.getSuccess()) {
                        LogUtility.d(getTagName(), "Succeeded");
                    } else {
                        com.zalvono.svslib.core.vos.ErrorCodeVo errorCodeVo = resultVo.getError();
                        LogUtility.e(getTagName(), "Failed with error code=" + (errorCodeVo != null ? errorCodeVo.getCode(): "null"));
                    }
                } else if (result == null) {
                    LogUtility.e(getTagName(), "Result is null");
                } else {
                    LogUtility.e(getTagName(), "Result is not BasicVo, result=" + new Gson().toJson(result));
                }

                if (completeListener != null) {
                    completeListener.onComplete(result);
                }
            }

            // Runs after a success or an ordinary failure, once the matching listener has been
            // called.
            if (finishListener != null) {
                finishListener.onFinish();
            }
        } else {
            LogUtility.d(getTagName(), "Task is " + (isCancelled() ? "cancelled" : "aborted"));
        }
    }

    protected void onPostSuccess(Result result) {
    }

    protected void onPostFault(Exception exception) {
        // By default, a socket timeout broadcasts UPDATE_RELAY; other exceptions only reach the
        // listeners.
        if (exception instanceof SocketTimeoutException) {
            LogUtility.e(getTagName(), "Update relay action due to timeout");
            updateRelayAction();
        }
    }

    /**
     * The broadcast carries only the action and no extras.
     */
    protected void updateRelayAction() {
        Intent intent = new Intent();
        intent.setAction("com.zalvono.sylib.syhttp3.UPDATE_RELAY");
        App.getContext().sendBroadcast(intent);
    }

    protected void checkApiResultIsValid(ApiRequest<?> apiRequest,
                                         Result result) throws Exception {
        // A null result becomes an error naming the api and the method.
        if (result == null) {
            throw new Exception("Fail to get result from api: " + apiRequest.getApiName() + ", method: " + apiRequest.getApiMethod());
        }

        // Only results of this app's BasicVo type are inspected; any other type passes.
        if (!(result instanceof com.zalvono.dscam.vos.BasicVo)) {
            return;
        }

        ErrorCodeVo error = ((com.zalvono.dscam.vos.BasicVo) result).getError();
        // Any error object, whatever the success flag says, becomes a WebApiException built from
        // the request's error mapping for that code.
        if (error != null) {
            WebApiErrorInfo errorInfo = apiRequest.getErrorInfo(error.getCode());
            throw WebApiException.get(apiRequest.getClass(), errorInfo);
        }
    }

    public interface OnCompleteListener<Result> {
        void onComplete(Result result);
    }

    public interface OnExceptionListener {
        void onException(Exception exception);
    }

    public interface OnFinishListener {
        void onFinish();
    }
}
