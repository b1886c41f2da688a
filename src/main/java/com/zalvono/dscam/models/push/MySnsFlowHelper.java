/*
 * Binds the library's SNS flow to this app by passing the surveillance package name to the base
 * class and supplying a MySnsClient.
 */
package com.zalvono.dscam.models.push;

import com.zalvono.sylib.syapi.sns.SnsClient;
import com.zalvono.sylib.syapi.sns.SnsFlowHelper;

public class MySnsFlowHelper extends SnsFlowHelper {

    private static final String PUSH_NOTIFICATION_PACKAGE = "surveillance";

    public MySnsFlowHelper() {
        super(PUSH_NOTIFICATION_PACKAGE);
    }

    @Override
    protected SnsClient generateSnsClient() {
        return new MySnsClient();
    }
}
