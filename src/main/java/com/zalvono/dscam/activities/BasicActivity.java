/*
 * Base activity giving subclasses a shared blocking loading dialog, action bar toggles that do
 * nothing when there is no support action bar, and a one-button error alert. The dialog is built
 * in onCreate, so show and dismiss calls must come after it.
 */
package com.zalvono.dscam.activities;

import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.os.Bundle;

import androidx.appcompat.app.AlertDialog;

import com.zalvono.dscam.R;

public abstract class BasicActivity extends ActivityWithLifecycleLog {
    private ProgressDialog mProgressDialog;

    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Neither back nor an outside touch cancels it, so only dismissProgressDialogIfNeed closes
        // it.
        mProgressDialog = new ProgressDialog(this);
        mProgressDialog.setCancelable(false);
        mProgressDialog.setCanceledOnTouchOutside(false);
        mProgressDialog.setIndeterminate(true);
        mProgressDialog.setMessage(getString(R.string.loading));
    }

    public void setDisplayShowTitleEnabled(boolean showTitle) {
        if ( getSupportActionBar() != null ) {
            getSupportActionBar().setDisplayShowTitleEnabled(showTitle);
        }
    }

    public void setDisplayHomeAsUpEnabled(boolean enable) {
        if ( getSupportActionBar() != null ) {
            getSupportActionBar().setDisplayHomeAsUpEnabled(enable);
        }
    }


    public ProgressDialog getProgressDialog() {
        return mProgressDialog;
    }

    public void showProgressDialog() {
        // Skipped while finishing so no dialog is shown over a window that is going away.
        if ( !isFinishing() ) {
            mProgressDialog.show();
        }
    }

    public void dismissProgressDialogIfNeed() {
        if (mProgressDialog.isShowing() && !isFinishing()) {
            mProgressDialog.dismiss();
        }
    }

    public void showError(String errorMsg) {
        showError(errorMsg, null);
    }

    public void showError(String message, DialogInterface.OnClickListener listener) {
        // For a finishing activity no alert is built and the message is dropped.
        if (isFinishing()) {
            return;
        }

        // Non-cancelable, so the user must press OK, which runs listener when it is not null.
        new AlertDialog.Builder(this)
            .setMessage(message)
            .setPositiveButton(android.R.string.ok, listener)
            .setCancelable(false)
            .show();
    }

}
