/*
 * For each of three splash activities, runs a full Robolectric start, checks the activity is not
 * finishing, presses back, and checks that back finishes it.
 */
package com.cysano.common.ad.adapter.splashad;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class AdSplashTest {

    @Test
    public void eachAdScreenOpensAndBackLeavesIt() {
        // The simple class name labels the assertion, so a failure shows which activity stayed
        // open.
        for (Class<? extends Activity> screen : new Class[]{MydActivity.class, TicActivity.class, YrActivity.class}) {
            Activity activity = Robolectric.buildActivity(screen).setup().get();
            assertFalse(activity.isFinishing());
            activity.onBackPressed();
            // Back is called directly on the activity, so this checks its onBackPressed rather
            // than key handling.
            assertTrue(screen.getSimpleName(), activity.isFinishing());
        }
    }
}
