/*
 * Acts as an invisible routing step that decides, on every resume, whether to close the app or
 * send the user on to a login screen. With no intent or an "exit" extra, it finishes every
 * activity in the task's affinity after 200 ms. Otherwise it copies the extras, minus "redirect",
 * onto the login portal or onto the action named by "redirect". Clearing the intent afterwards
 * means a later resume without a new intent takes the exit path.
 */
package com.zalvono.dscam.activities;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;

import androidx.core.app.ActivityCompat;
import androidx.fragment.app.FragmentActivity;

import com.zalvono.dscam.utils.SynoUtils;

public class EmptyGuardActivity extends FragmentActivity {

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Stores the new intent so the following onResume acts on it rather than on the stale one.
        setIntent(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        Intent intent = getIntent();
        if (intent == null || intent.getStringExtra("exit") != null) { //exit -> close the app
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    ActivityCompat.finishAffinity(EmptyGuardActivity.this);
                }
            }, 200);
        } else {
            if (intent.getStringExtra("logout") != null) {
                doLogout();
            }
            Bundle extras = intent.getExtras();
            String redirect = intent.getStringExtra("redirect");
            // The "redirect" value is used as an intent action string, not as a class name.
            Intent loginIntent = redirect != null ? new Intent(redirect) : new Intent(this, DScamLoginPortalActivity.class);
            if(extras != null) { //remove redirect flag before forwarding the extras
                extras.remove("redirect");
                loginIntent.putExtras(extras);
            }
            SynoUtils.startActivityWithFlag("EmptyGuardActivity", this, loginIntent);
            // Marks this intent as handled, so returning here later exits instead of forwarding
            // again.
            setIntent(null);
        }
    }

    private void doLogout() {
    }
}
