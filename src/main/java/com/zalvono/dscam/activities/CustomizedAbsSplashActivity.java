/*
 * Shows a background layout briefly, then routes to the activity named by
 * getEmptyGuardActivityName. An AsyncThreadWork waits out the splash delay on a background thread;
 * its completion listener builds the target intent, copies the redirect extra and any login
 * details from the launch URI, and decides whether a what's-new screen goes first. The activity
 * finishes after starting the next screen, and onDestroy cancels the work so a destroyed splash
 * does not navigate. Subclasses supply the target name, the layout, the https rule and optionally
 * the wizard and what's-new hooks.
 */
package com.zalvono.dscam.activities;

import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zalvono.dscam.utils.SynoUtils;
import com.zalvono.sylib.ui3.help.HelpActivity;
import com.zalvono.sylib.ui3.help.HelpPreferences;

/**
 * CustomizedAbsSplashActivity Activity, used to do some tasks
 * and check whether to display the what's-new screen,
 * and then go to target Activity.
 *
 */
public abstract class CustomizedAbsSplashActivity extends FragmentActivity {

    /**
     * Splash delay in milliseconds, passed to Thread.sleep.
     */
    private static final int SPLASH_DISPLAY_LENGHT = 100;
    private AsyncThreadWork<Void, Void, Object> mWork = null;

    /**
     * Called when the activity is first created.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(getBackgroundLayoutId());

        // do something by a Thread, go into the next activity after doing work
        mWork = new AsyncThreadWork<Void, Void, Object>() {

            @Override
            protected Object doThreadWork() throws Exception {
                // hold on for loading the ui
                Thread.sleep(SPLASH_DISPLAY_LENGHT);
                return null;
            }
        };

        // set complete listener
        mWork.setOnCompleteListener(new AsyncThreadWork.OnCompleteListener<Object>() {

            public void onComplete(Object result) {
                Intent intent = new Intent(getEmptyGuardActivityName());
                // CLEAR_TOP brings an existing instance of the target forward and removes
                // activities above it.
                intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);

                String linkModel = getIntent().getStringExtra("redirect");
                if (linkModel != null) {
                    intent.putExtra("redirect", linkModel);
                }

                checkLoginFromIntent(intent);

                Context context = CustomizedAbsSplashActivity.this;

                boolean showWhatsNew = false;

                // if need show wizard,
                // record release version in PREF before it start
                if (needShowWizard()) {
                    // Writing the build version first makes the comparison below equal, so a
                    // wizard launch never also shows what's new.
                    HelpPreferences.setReleaseVersion(context, HelpPreferences.getReleaseVersionInBuild(context));
                }

                // Stored version A and build version B differ here, so what's new is shown when
                // supported.
                if (isSupportWhatsNew() &&
                        !HelpPreferences.getReleaseVersion(context).equals(
                                HelpPreferences.getReleaseVersionInBuild(context))) {
                    showWhatsNew = true;
                }

                if (!needShowWizard() && showWhatsNew) {
                    Intent releaseIntent = getWhatsNewIntent();
                    // The target intent travels along as an extra under nextActivityIntent.
                    releaseIntent.putExtra("nextActivityIntent", intent);

                    String releaseVersion = HelpPreferences.getReleaseVersionInBuild(context);
                    SynoUtils.startActivityWithFlag("CustomizedAbsSplashActivity", CustomizedAbsSplashActivity.this, releaseIntent);
                    // Storing the build version after launching means later starts find the two
                    // equal and skip the screen.
                    HelpPreferences.setReleaseVersion(context, releaseVersion);
                }
                else {
                    SynoUtils.startActivityWithFlag("CustomizedAbsSplashActivity", CustomizedAbsSplashActivity.this, intent);
                }

                // Finishing removes the splash from the back stack.
                finish();
            }
        });
        mWork.execute();
    }

    /**
     * add login info to intent object
     * @param intent target intent
     * @return whether login info was added
     */
    protected boolean checkLoginFromIntent(Intent intent) {
        Uri uri = getIntent().getData();
        if(uri == null) {
            return false;
        }

        String hostName = uri.getHost();
        // Returns false, leaving the intent untouched, when there is no data URI or no host.
        if(hostName == null || hostName.isEmpty())
            return false;

        // whether https scheme?
        boolean useHttps = checkLoginForHttps(uri.getScheme());
        // getPort gives -1 when the URI has no port, so nothing is appended.
        int port = uri.getPort();
        if (port > 0) {
            hostName = hostName + ":" + port;
        }

        String user = null;
        String password = null;
        String userInfo = uri.getUserInfo();
        if(userInfo != null && !userInfo.isEmpty()) {
            // Limit 2 keeps later colons in the password: user info "u:p:q" gives user "u" and
            // pass "p:q", while "u" alone leaves pass null.
            String[] tmp = userInfo.split(":", 2);
            user = tmp[0];
            if(tmp.length > 1) {
                password = tmp[1];
            }
        }

        // user and pass are put even when they are null.
        intent.putExtra( "address", hostName);
        intent.putExtra( "user", user);
        intent.putExtra( "pass", password);
        intent.putExtra( "useHTTPS", useHttps);
        return true;
    }

    public abstract String getEmptyGuardActivityName();
    public abstract boolean checkLoginForHttps(String loginType);

    @Override
    public void onConfigurationChanged(Configuration newConfig)
    {
        super.onConfigurationChanged(newConfig);
        // Reloads the background layout so resources for the new configuration apply.
        setContentView(getBackgroundLayoutId());
    }

    @Override
    public void onDestroy() {
        if (mWork != null) {
            // Cancelling keeps the completion listener from running, so no screen is started after
            // destroy.
            if (!mWork.isCancelled()) {
                mWork.cancel(true);
            }
        }
        super.onDestroy();
    }

    protected boolean needShowWizard() {
        return false;
    }
    protected Intent getWhatsNewIntent() {
        return new Intent(this, HelpActivity.class);
    }
    protected boolean isSupportWhatsNew() {
        return false;
    }

    public abstract int getBackgroundLayoutId();


    public static abstract class AsyncThreadWork<Params, Progress, Result> extends
            AsyncTask<Params, Progress, Result> {

        private OnCompleteListener<Result> completeListener = null;
        /**
         * Set false before the work starts and true once onPostExecute runs, including when
         * cancelled.
         */
        private boolean isComplete = false;

        public AsyncThreadWork() {
            super();
        }

        public void setOnCompleteListener(AsyncThreadWork.OnCompleteListener<Result> onCompleteListener) {
            completeListener = onCompleteListener;
        }

        public boolean isComplete() {
            return isComplete;
        }

        @SuppressWarnings("unchecked")
        @Override
        protected Result doInBackground(Params... params) {
            try {
                return doThreadWork();
            }catch(Exception e) {
                return null;
            }
        }

        public void execute() {
            // Passes two null params to the AsyncTask varargs execute; an AsyncTask instance can
            // run only once.
            execute(null, null);
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            isComplete = false;
        }

        @Override
        protected void onPostExecute(Result result) {
            super.onPostExecute(result);
            isComplete = true;
            // A cancelled task still marks itself complete but skips the listener.
            if (this.isCancelled()) {
                return;
            }
            if (completeListener != null) {
                completeListener.onComplete(result);
            }
        }

        /**
         * The method does background jobs, include computation and IO.
         *
         * @throws Exception
         *             caught by doInBackground, which then returns null
         * @return the result of the thread work
         */
        protected abstract Result doThreadWork() throws Exception;

        /**
         * The callback for thread work complete.
         *
         */
        public interface OnCompleteListener<Result> {
            void onComplete(Result result);
        }
    }
}
