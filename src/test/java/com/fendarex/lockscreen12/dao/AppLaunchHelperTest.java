/*
 * Checks that the app-launched flag in AppLaunchHelper starts false on a fresh application, turns
 * true once set, and goes back to false when it is cleared.
 */
package com.fendarex.lockscreen12.dao;

import android.content.Context;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AppLaunchHelperTest {

    @Test
    public void aLaunchIsRememberedUntilCleared() {
        Context context = RuntimeEnvironment.getApplication();
        assertFalse(AppLaunchHelper.isAppLaunched(context));

        AppLaunchHelper.setAppLaunched(context, true);
        assertTrue(AppLaunchHelper.isAppLaunched(context));

        AppLaunchHelper.setAppLaunched(context, false);
        assertFalse(AppLaunchHelper.isAppLaunched(context));
    }
}
