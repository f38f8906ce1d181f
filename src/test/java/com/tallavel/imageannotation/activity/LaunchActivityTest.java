/*
 * Tests LaunchActivity: the splash image it shows, the READ_PHONE_STATE request it makes after a
 * delay, and the boolean it posts on NotificationCenter's default center for each permission
 * result carrying its own request code. A separate test checks that back does not finish the
 * activity. The default center is static and never drops observers, so every test adds a fresh
 * observer in @Before. Because each test instance owns its own results list, observers left from
 * earlier tests write into their own lists and not this one.
 */
package com.tallavel.imageannotation.activity;

import android.Manifest;
import android.content.pm.PackageManager;
import android.graphics.drawable.BitmapDrawable;
import android.view.KeyEvent;
import android.widget.ImageView;

import com.cysano.common.NotificationCenter;
import com.tallavel.imageannotation.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity.PermissionsRequest;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
public class LaunchActivityTest {

    /**
     * Collects, in order, every value posted under the activity's notification name during this
     * test.
     */
    private final List<Object> results = new ArrayList<>();

    @Before
    public void observe() {
        NotificationCenter.defaultCenter().addObserver(
                LaunchActivity.ON_REQUEST_READ_PHONE_STATE_PERMISSION_RESULT_NOTIFICATION,
                new NotificationCenter.Observer() {
                    @Override
                    public void onNotification(Object value) {
                        results.add(value);
                    }
                });
    }

    @Test
    public void showsImageThenAsksAndPostsTheAnswer() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        ImageView image = activity.findViewById(R.id.splash_launch_view);
        assertEquals(160, ((BitmapDrawable) image.getDrawable()).getBitmap().getWidth());

        // Nothing has been asked at 1400 ms, but at 1500 ms the request exists, so the delay falls
        // between the two.
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1400));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(100));
        PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(LaunchActivity.RC_READ_PHONE_STATE, request.requestCode);
        assertEquals(Arrays.asList(Manifest.permission.READ_PHONE_STATE), Arrays.asList(request.requestedPermissions));

        String[] permissions = {Manifest.permission.READ_PHONE_STATE};
        // A grant posts true, a denial posts false, and empty arrays post false. Request code 7
        // posts nothing, which is why exactly three values are expected.
        activity.onRequestPermissionsResult(LaunchActivity.RC_READ_PHONE_STATE, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        activity.onRequestPermissionsResult(LaunchActivity.RC_READ_PHONE_STATE, permissions, new int[]{PackageManager.PERMISSION_DENIED});
        activity.onRequestPermissionsResult(LaunchActivity.RC_READ_PHONE_STATE, new String[0], new int[0]);
        activity.onRequestPermissionsResult(7, permissions, new int[]{PackageManager.PERMISSION_GRANTED});
        assertEquals(Arrays.<Object>asList(true, false, false), results);
    }

    @Test
    public void grantedBeforePostsTrueWithoutAsking() {
        // With the permission already granted, the same 1500 ms produces no request and a single
        // true.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_PHONE_STATE);
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        shadowOf(activity.getMainLooper()).idleFor(Duration.ofMillis(1500));
        assertNull(shadowOf(activity).getLastRequestedPermission());
        assertEquals(Arrays.<Object>asList(true), results);
    }

    @Test
    public void backDoesNotLeave() {
        LaunchActivity activity = Robolectric.buildActivity(LaunchActivity.class).setup().get();
        // Both the down and up of the back key report as handled, and the activity stays open.
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)));
        assertTrue(activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK)));
        assertFalse(activity.isFinishing());
    }
}
