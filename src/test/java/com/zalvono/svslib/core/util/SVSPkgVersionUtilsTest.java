/*
 * Checks the SVSPkgVersionUtils gates under Robolectric. Each test saves a build number or a
 * major, minor and small version through SVSPrefUtils, then asserts the gate on both sides of its
 * threshold, so every write must come before the check that reads it.
 */
package com.zalvono.svslib.core.util;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.zalvono.svslib.core.model.SVSManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The version gates login and the pages rest on: the server's build and version saved at login decide what the app offers. */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class SVSPkgVersionUtilsTest {

    @Before
    public void prepare() {
        // Runs before each test, so SVSManager holds the test application before any util is
        // called.
        SVSManager.INSTANCE.prepare(RuntimeEnvironment.getApplication());
    }

    @Test
    public void loginRefusesBuildsBelowTheMinimum() {
        // 2982 and 2983 bracket the lowest accepted build: one below is refused, and the minimum
        // itself passes.
        assertFalse(SVSPkgVersionUtils.INSTANCE.isSupportDScam(2982));
        assertTrue(SVSPkgVersionUtils.INSTANCE.isSupportDScam(2983));
    }

    @Test
    public void featureGatesFollowTheSavedBuild() {
        // 5330 and 5331 bracket the home-mode threshold, so the gate turns on at exactly 5331.
        SVSPrefUtils.INSTANCE.setSVSPackageBuildVersion(5330);
        assertFalse(SVSPkgVersionUtils.INSTANCE.isSupportHomeMode());
        SVSPrefUtils.INSTANCE.setSVSPackageBuildVersion(5331);
        assertTrue(SVSPkgVersionUtils.INSTANCE.isSupportHomeMode());
    }

    @Test
    public void versionComparesMajorThenMinorThenSmall() {
        SVSPrefUtils.INSTANCE.setSVSPkgBuildMajor(8);
        SVSPrefUtils.INSTANCE.setSVSPkgBuildMinor(2);
        SVSPrefUtils.INSTANCE.setSVSPkgBuildSmall(7);
        assertTrue(SVSPkgVersionUtils.INSTANCE.isSVSVersionAtLeast(8, 2, 7));
        assertFalse(SVSPkgVersionUtils.INSTANCE.isSVSVersionAtLeast(8, 3, 0));
        assertFalse(SVSPkgVersionUtils.INSTANCE.isSVSVersionAtLeast(9, 0, 0));
        // The saved 8.2.7 is at most 8.3.0 because minor 2 < 3 decides before small is compared,
        // while 8.2.6 lies below it, so the next check fails.
        assertTrue(SVSPkgVersionUtils.INSTANCE.isSVSVersionAtMost(8, 3, 0));
        assertFalse(SVSPkgVersionUtils.INSTANCE.isSVSVersionAtMost(8, 2, 6));
    }
}
