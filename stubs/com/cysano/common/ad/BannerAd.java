/*
 * Stand-in for the ad SDK's banner, which is not served and not rebuilt: it takes the screen's
 * banner container and shows no ad.
 */
package com.cysano.common.ad;

import android.app.Activity;
import android.view.ViewGroup;

public class BannerAd {

    public static void show(Activity activity, ViewGroup container) {
    }
}
