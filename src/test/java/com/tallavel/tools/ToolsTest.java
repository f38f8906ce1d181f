/*
 * Robolectric tests for the settings helper and the toast helper. The first test checks three
 * things: the settings helper lets go of an earlier, destroyed screen once it is fetched for
 * another one; feedback mail opens a chooser around a SENDTO intent; and the store link shows an
 * error toast when no app resolves it but starts when one does. The second test checks that the
 * toast helper keeps one Toast and changes its text and duration in place, and that
 * ListUtil.isEmpty treats null like an empty list.
 */
package com.tallavel.tools;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.cysano.common.ad.adapter.splashad.MydActivity;
import com.tallavel.imageannotation.activity.LaunchActivity;
import com.tallavel.imageannotation.utils.ListUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class ToolsTest {

    /**
     * JUnit makes a new ToolsTest for each test, so each test gets its own fully set-up screen.
     */
    private final Activity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();

    /** A screen that took the helper and was then destroyed. */
    private static WeakReference<Activity> screenThatIsGone() {
        ActivityController<MydActivity> gone = Robolectric.buildActivity(MydActivity.class).setup();
        // The helper is fetched with this screen first, so the later call with the other screen
        // must be what stops it from keeping this one alive.
        SettingUtils.getInstance(gone.get());
        gone.pause().stop().destroy();
        return new WeakReference<Activity>(gone.get());
    }

    @Test
    public void feedbackMailAndStoreRating() {
        WeakReference<Activity> gone = screenThatIsGone();
        SettingUtils.getInstance(activity).emailFeedback();
        // System.gc is only a request, so it is retried up to 20 times until the reference clears;
        // if it is still held after that, assertNull fails.
        for (int i = 0; i < 20 && gone.get() != null; i++) {
            System.gc();
        }
        assertNull(gone.get());
        // getNextStartedActivity removes the intent it returns, so the later calls see only what
        // goToMarket starts.
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(activity.getString(R.string.setting_email_choose), chooser.getStringExtra(Intent.EXTRA_TITLE));
        Intent mail = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SENDTO, mail.getAction());
        assertEquals(Uri.parse("mailto:feedback@support.example"), mail.getData());
        assertEquals("Feedback to: com.tallavel.photomark", mail.getStringExtra(Intent.EXTRA_SUBJECT));
        assertEquals(activity.getString(R.string.setting_email_text), mail.getStringExtra(Intent.EXTRA_TEXT));

        // With this set, startActivity throws when nothing resolves the intent, so goToMarket must
        // catch that, start nothing and show the error toast.
        shadowOf(activity.getApplication()).checkActivities(true);
        SettingUtils.getInstance(activity).goToMarket();
        assertNull(shadowOf(activity).getNextStartedActivity());
        assertEquals(activity.getString(R.string.setting_market_error), ShadowToast.getTextOfLatestToast());

        Intent market = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=com.tallavel.photomark"));
        ResolveInfo store = new ResolveInfo();
        store.activityInfo = new ActivityInfo();
        store.activityInfo.packageName = "store";
        store.activityInfo.name = "Store";
        // A resolver is registered for exactly the market action and URI, so the same goToMarket
        // call now gets a match and starts it.
        shadowOf(activity.getPackageManager()).addResolveInfoForIntent(market, store);
        SettingUtils.getInstance(activity).goToMarket();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(market.getAction(), started.getAction());
        assertEquals(market.getData(), started.getData());
    }

    @Test
    public void toastsReuseOneToastAndListUtilTellsEmpty() {
        ToastUtils toasts = ToastUtils.getInstance(activity);
        toasts.showShort("short");
        Toast first = ShadowToast.getLatestToast();
        assertEquals("short", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, first.getDuration());
        toasts.showLong(R.string.setting_market_error);
        assertEquals(activity.getString(R.string.setting_market_error), ShadowToast.getTextOfLatestToast());
        // The duration is read from the first Toast, which shows the helper changed that object
        // rather than making a new one.
        assertEquals(Toast.LENGTH_LONG, first.getDuration());
        toasts.show("given", 5000);
        assertEquals("given", ShadowToast.getTextOfLatestToast());
        // The raw value 5000 is passed through as the duration, not mapped to SHORT or LONG.
        assertEquals(5000, first.getDuration());
        assertSame(first, ShadowToast.getLatestToast());

        assertTrue(ListUtil.isEmpty(null));
        assertTrue(ListUtil.isEmpty(new ArrayList()));
        assertFalse(ListUtil.isEmpty(Arrays.asList("a")));
    }
}
