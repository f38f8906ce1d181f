/*
 * Starts DetailActivity with generated grey JPEGs whose widths tell them apart, plus a start
 * index. It then checks the "n/total" title, which page sits aligned at the list's left edge,
 * sharing, deleting through the confirmation dialog, and the result given back. Native graphics
 * mode makes decoding produce real bitmap sizes. After each start, the main looper is drained so
 * that posted layout and scroll work has finished before anything is asserted.
 */
package com.tallavel.imageannotation.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v7.widget.RecyclerView;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.tallavel.imageannotation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class DetailActivityTest {

    private ActivityController<DetailActivity> controller;
    private DetailActivity activity;
    private String[] paths;

    /** Three images told apart by their widths, 100, 200 and 300 px. */
    private void start(int count, int index) throws Exception {
        paths = new String[count];
        for (int i = 0; i < count; i++) {
            // The image at index i is 100*(i+1) px wide and 100 px high, so index 1 is 200 wide.
            // TuyaActivityTest.photo writes the files into the app's image directory on external
            // storage.
            paths[i] = TuyaActivityTest.photo("p" + i + ".jpg", 100 * (i + 1), 100, ExifInterface.ORIENTATION_NORMAL).getPath();
        }
        Intent intent = new Intent().putExtra("data", paths).putExtra("index", index);
        controller = Robolectric.buildActivity(DetailActivity.class, intent).setup();
        activity = controller.get();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private String title() {
        return ((TextView) activity.findViewById(R.id.detaile_title)).getText().toString();
    }

    /**
     * The page whose left edge is at 0 is the one snapped into view. The width of its decoded
     * bitmap identifies its file. If no page is aligned, for example mid-scroll, the test fails.
     */
    private int shownWidth() {
        RecyclerView list = activity.findViewById(R.id.detail_recyclerView);
        for (int i = 0; i < list.getChildCount(); i++) {
            if (list.getChildAt(i).getLeft() == 0) {
                return ((BitmapDrawable) ((ImageView) list.getChildAt(i)).getDrawable()).getBitmap().getWidth();
            }
        }
        throw new AssertionError("no page is aligned");
    }

    /**
     * As the tests below show, tapping the dialog child at position 0 leaves everything in place
     * and tapping position 1 deletes.
     */
    private void delete(int position) {
        activity.findViewById(R.id.detaile_deleteBu).performClick();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((ViewGroup) shadowOf(dialog).getView()).getChildAt(position).performClick();
    }

    @Test
    public void showsTheGivenPageAndASwipeMovesOnePage() throws Exception {
        start(3, 1);
        // Start index 1 is the second image, so the title reads 2/3 and the aligned page is 200
        // wide.
        assertEquals("2/3", title());
        assertEquals(200, shownWidth());
        controller.pause().resume();

        RecyclerView list = activity.findViewById(R.id.detail_recyclerView);
        long time = SystemClock.uptimeMillis();
        // Drags left from x=280 to 180 in 20 px steps 10 ms apart, which is fast enough to count
        // as a fling toward the next page.
        list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 280, 100, 0));
        for (int x = 260; x >= 180; x -= 20) {
            time += 10;
            list.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_MOVE, x, 100, 0));
        }
        list.dispatchTouchEvent(MotionEvent.obtain(time, time + 10, MotionEvent.ACTION_UP, 180, 100, 0));
        // Two seconds is enough for the smooth scroll and the snap that follows it to finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        assertEquals("3/3", title());
        assertEquals(300, shownWidth());
    }

    @Test
    public void shareSendsTheShownImage() throws Exception {
        start(3, 1);
        activity.findViewById(R.id.detaile_shareBu).performClick();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("image/jpeg", send.getType());
        // The receiving app is granted read access to the shared content URI.
        assertTrue((send.getFlags() & Intent.FLAG_GRANT_READ_URI_PERMISSION) != 0);
        Uri stream = send.getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", stream.getScheme());
        // Decoding through the content resolver shows the URI serves the shown file, the 200 px
        // one.
        assertEquals(200, BitmapFactory.decodeStream(activity.getContentResolver().openInputStream(stream)).getWidth());
    }

    @Test
    public void deleteRemovesFileAndPageAndBackReturnsWhatIsLeft() throws Exception {
        start(3, 1);
        controller.pause().resume();
        // Cancelling changes neither the title nor the file.
        delete(0);
        assertEquals("2/3", title());
        assertTrue(new File(paths[1]).exists());

        delete(1);
        shadowOf(Looper.getMainLooper()).idle();
        // After the confirmed delete, the former third page moves into the deleted page's
        // position, so the title becomes 2/2 and the aligned page is 300 wide.
        assertEquals("2/2", title());
        assertFalse(new File(paths[1]).exists());
        assertEquals(2, activity.adapter.getItemCount());
        assertEquals(300, shownWidth());
        delete(1);
        // Deleting the page now shown leaves only the first image, titled 1/1.
        assertEquals("1/1", title());
        assertFalse(new File(paths[2]).exists());

        activity.findViewById(R.id.detail_backBu).performClick();
        assertTrue(activity.isFinishing());
        // Backing out after any deletion returns RESULT_OK with isChange 1 and the remaining paths
        // under detaileData.
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        Intent result = shadowOf(activity).getResultIntent();
        assertEquals(1, result.getIntExtra("isChange", 0));
        assertArrayEquals(new String[]{paths[0]}, result.getStringArrayExtra("detaileData"));
    }

    @Test
    public void deletingTheOnlyImageLeavesNothingAndBackWithoutDeleteReturnsNoResult() throws Exception {
        start(1, 0);
        delete(1);
        // With nothing left, the title reads 0/0 and back still returns an empty array.
        assertEquals("0/0", title());
        activity.onBackPressed();
        assertArrayEquals(new String[0], shadowOf(activity).getResultIntent().getStringArrayExtra("detaileData"));

        // This second start in the same test is a new activity with two images. Leaving it without
        // deleting gives RESULT_CANCELED and no result intent.
        start(2, 0);
        activity.onBackPressed();
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(activity).getResultCode());
        assertNull(shadowOf(activity).getResultIntent());
    }
}
