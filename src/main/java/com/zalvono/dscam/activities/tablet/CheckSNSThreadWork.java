/*
 * Checks in the background whether this device's push pairing still covers the app's event
 * category, and brings local state in line with the answer. The constructors read the registration
 * token from the preferences returned by Utils.get. OnWorking queries the pairing with that token
 * and keeps the reply in response, which OnComplete reads, so OnWorking must run first. OnComplete
 * then broadcasts NOTIFICATION_CHANGED whatever the outcome, and clears the push switch summary
 * when a switch was given.
 */
package com.zalvono.dscam.activities.tablet;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.SwitchPreference;

import com.zalvono.dscam.misc.ThreadWork;
import com.zalvono.dscam.sns.Definition;
import com.zalvono.dscam.sns.SNSManager;
import com.zalvono.dscam.sns.SNSResponse;
import com.zalvono.dscam.sns.SynoSnsUtils;
import com.zalvono.dscam.sns.Utils;

public class CheckSNSThreadWork extends ThreadWork {
    Context mContext;
    String token;
    SharedPreferences sPref;
    SNSResponse response;
    SwitchPreference mPushPref;
    @Override
    public void OnWorking() {
        response = SNSManager.getPairInfo(mContext, token);
    }

    @Override
    public void OnComplete() {
        if (response.isSuccess()) {
            // Only a successful reply that lacks the category wipes the preferences and turns push
            // off; a failed query leaves both as they are.
            if (!response.hasEventCategory(Definition.EVENT_CATEGORY)) {
                // clear preference
                sPref.edit().clear().commit();
                SynoSnsUtils.setPush(mContext, false);
            }
        }
        Intent intent = new Intent(SynoSnsUtils.NOTIFICATION_CHANGED);
        mContext.sendBroadcast(intent);
        // The push switch showed "processing" while the check ran.
        if (mPushPref != null) {
            mPushPref.setSummary(null);
        }
    }

    public CheckSNSThreadWork(Context mContext, SwitchPreference pushPref) {
        this(mContext);
        this.mPushPref = pushPref;
    }

    public CheckSNSThreadWork(Context mContext) {
        this.mContext = mContext;
        this.sPref = Utils.get(this.mContext);
        // With no stored token, the lookup is made with an empty string.
        this.token = sPref.getString(Definition.REGISTER_TOKEN, "");
    }
}
