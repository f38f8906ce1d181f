/*
 * Stand-in for the ad SDK's splash entry point, which is not served and not rebuilt. Event 1 (the
 * screen opened) shows no ad; event 2 (back) means the ad is done, so the screen closes.
 */
package com.cysano.common.ad.adapter.splashad;

import android.app.Activity;

public class Fw {

    public static void b(Activity activity, int event, String name) {
        if (event == 2) {
            activity.finish();
        }
    }
}
