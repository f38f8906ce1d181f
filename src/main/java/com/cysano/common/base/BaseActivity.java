/*
 * Each time the activity's content view changes, the subclass's banner container is passed to
 * BannerAd.show, after the framework's own handling has run.
 */
package com.cysano.common.base;

import android.app.Activity;
import android.view.ViewGroup;

import com.cysano.common.ad.BannerAd;

/**
 * Base of the screens that carry a banner: once a screen has set its content, its banner container
 * goes to the banner ad.
 */
public abstract class BaseActivity extends Activity {

    /**
     * This is read inside onContentChanged, so it must already return the container once the
     * content view has been set.
     */
    protected abstract ViewGroup getBannerViewContainer();

    @Override
    public void onContentChanged() {
        super.onContentChanged();
        BannerAd.show(this, getBannerViewContainer());
    }
}
