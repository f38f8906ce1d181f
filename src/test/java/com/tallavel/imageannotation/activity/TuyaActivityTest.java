/*
 * Drives TuyaActivity on a generated grey photo, using native graphics. Drawing is done by
 * dispatching touch sequences to the board container, then rendering the board into a bitmap and
 * checking colours at chosen pixels. Covered: photo scaling and EXIF rotation, each drawing tool,
 * the eraser, undo/redo/clear, the leave confirmation, saving with and without storage, and text
 * stickers. Since JPEG and antialiasing shift colours, pixels are compared with a per-channel
 * tolerance. A sticker is located by searching for its text colour rather than by fixed
 * coordinates.
 */
package com.tallavel.imageannotation.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.SeekBar;

import com.tallavel.imageannotation.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class TuyaActivityTest {

    /**
     * These are entries 6 and 5 of TuyaView's PAINT_COLORS.
     */
    private static final int PURPLE = 0xffff00fc;
    private static final int BLUE = 0xff0000ff;

    private ActivityController<TuyaActivity> controller;
    private TuyaActivity activity;
    private RelativeLayout board;

    /**
     * Writes a solid grey JPEG of the given size into the directory the activity reads from and
     * saves to. An orientation other than normal is stored as an EXIF tag so rotation handling can
     * be tested. DetailActivityTest reuses this helper.
     */
    static File photo(String name, int width, int height, int orientation) throws Exception {
        File dir = new File(Environment.getExternalStorageDirectory(), "tallavel/ImageMoment");
        dir.mkdirs();
        File file = new File(dir, name);
        Bitmap bitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.GRAY);
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        if (orientation != ExifInterface.ORIENTATION_NORMAL) {
            ExifInterface exif = new ExifInterface(file.getPath());
            exif.setAttribute(ExifInterface.TAG_ORIENTATION, String.valueOf(orientation));
            exif.saveAttributes();
        }
        return file;
    }

    private void start(String name) {
        // Only the file name is passed, and photo() places the file in the ImageMoment directory.
        controller = Robolectric.buildActivity(TuyaActivity.class, new Intent().putExtra("imageurl", name)).setup();
        activity = controller.get();
        board = activity.findViewById(R.id.fl_boardcontainer);
    }

    private void startWithPhoto() throws Exception {
        // The 1000x600 photo is shown 320 wide on the test screen, so the board is 600*320/1000 =
        // 192 high.
        photo("wide.jpg", 1000, 600, ExifInterface.ORIENTATION_NORMAL);
        start("wide.jpg");
    }

    private void click(int id) {
        activity.findViewById(id).performClick();
    }

    /** Taps the confirmation dialog's button: 0 cancel, 1 sure. */
    private static void tapAlert(int position) {
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((ViewGroup) shadowOf(dialog).getView()).getChildAt(position).performClick();
        assertFalse(dialog.isShowing());
    }

    /** A touch that goes down at the first point, moves through the others and lifts at the last. */
    private void drag(float... points) {
        // Every event shares one down time, and each event time grows by the array index. For
        // example, drag(20,20,60,20,60,60) sends DOWN at (20,20), MOVE at (60,20) and UP at
        // (60,60). Four numbers give a DOWN and an UP with no move.
        long time = SystemClock.uptimeMillis();
        board.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, points[0], points[1], 0));
        for (int i = 2; i < points.length; i += 2) {
            int action = i == points.length - 2 ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            board.dispatchTouchEvent(MotionEvent.obtain(time, time + i, action, points[i], points[i + 1], 0));
        }
    }

    private Bitmap capture() {
        // Draining the looper first lets pending layouts and invalidations run.
        shadowOf(Looper.getMainLooper()).idle();
        Bitmap bitmap = Bitmap.createBitmap(board.getWidth(), board.getHeight(), Bitmap.Config.ARGB_8888);
        // Draws the board with its background photo and all its children, so the result shows what
        // the user sees.
        board.draw(new Canvas(bitmap));
        return bitmap;
    }

    private static boolean near(int actual, int expected) {
        // A tolerance below 48 on each of red, green and blue absorbs JPEG artefacts and
        // antialiased edges. Alpha is not compared.
        return Math.abs(Color.red(actual) - Color.red(expected)) < 48
                && Math.abs(Color.green(actual) - Color.green(expected)) < 48
                && Math.abs(Color.blue(actual) - Color.blue(expected)) < 48;
    }

    private static void assertColor(int expected, Bitmap bitmap, int x, int y) {
        int actual = bitmap.getPixel(x, y);
        assertTrue("(" + x + "," + y + ") is " + Integer.toHexString(actual), near(actual, expected));
    }

    /** The bounds of the pixels of a colour inside an area, or null when there are none. */
    private static Rect find(Bitmap bitmap, int color, Rect area) {
        Rect found = null;
        // Clamping to the bitmap lets callers pass areas that extend past its edges, such as a
        // negative left.
        for (int y = Math.max(area.top, 0); y < Math.min(area.bottom, bitmap.getHeight()); y++) {
            for (int x = Math.max(area.left, 0); x < Math.min(area.right, bitmap.getWidth()); x++) {
                if (near(bitmap.getPixel(x, y), color)) {
                    if (found == null) {
                        found = new Rect(x, y, x + 1, y + 1);
                    } else {
                        // Grows the bounds to take in each further matching pixel.
                        found.union(x, y);
                    }
                }
            }
        }
        return found;
    }

    /**
     * Confirms the save, then drains the main looper up to 500 times with 10 ms real sleeps in
     * between, about 5 s in total. This gives work done outside the main looper time to finish the
     * activity.
     */
    private Intent saveAndWait() throws InterruptedException {
        click(R.id.btn_saveImage);
        tapAlert(1);
        for (int i = 0; i < 500 && !activity.isFinishing(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
        assertTrue(activity.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(activity).getResultCode());
        return shadowOf(activity).getResultIntent();
    }

    @Test
    public void showsPhotoScaledToScreenWidthAndTurnedByExif() throws Exception {
        startWithPhoto();
        assertEquals(320, board.getWidth());
        assertEquals(192, board.getHeight());
        Bitmap shown = ((BitmapDrawable) board.getBackground()).getBitmap();
        // The background bitmap is 500 wide, half the file's 1000, while the board itself is 320
        // wide.
        assertEquals(500, shown.getWidth());
        assertColor(Color.GRAY, capture(), 160, 96);

        // A 100x200 file tagged as rotated by 90 degrees is shown as 200x100, making the board
        // 320*100/200 = 160 high.
        photo("turned.jpg", 100, 200, ExifInterface.ORIENTATION_ROTATE_90);
        start("turned.jpg");
        shown = ((BitmapDrawable) board.getBackground()).getBitmap();
        assertEquals(200, shown.getWidth());
        assertEquals(100, shown.getHeight());
        assertEquals(160, board.getHeight());

        photo("square.jpg", 1000, 1000, ExifInterface.ORIENTATION_NORMAL);
        start("square.jpg");
        // A square 1000x1000 file also gives a 500-wide background.
        assertEquals(500, ((BitmapDrawable) board.getBackground()).getBitmap().getWidth());
    }

    @Test
    public void strokesOfEachShapeLandInTheChosenColourAndSize() throws Exception {
        startWithPhoto();
        click(R.id.ll_paint_color);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.color_drawgraphics).getVisibility());
        click(R.id.btn_purple);
        ((SeekBar) activity.findViewById(R.id.sb_size)).setProgress(10);

        // With no tool picked, the pen draws freehand through all three points. The checks at
        // (40,20), (40,24) and (60,40) lie on its two segments.
        drag(20, 20, 60, 20, 60, 60);
        click(R.id.btn_picselect);
        // The tool picked here joins only the first and last points. The midpoint (70,100) turns
        // purple while the passed-through point (70,150) stays grey.
        drag(20, 100, 70, 150, 120, 100);
        click(R.id.btn_drawrec);
        // The rectangle is an outline: its left edge (150,70) and a corner (152,22) are purple,
        // while its centre (200,70) stays grey.
        drag(150, 20, 250, 120);
        click(R.id.btn_drawcycle);
        // The oval inside 150..250 by 130..180 touches (150,155), while its box corner (153,133)
        // and its centre stay grey.
        drag(150, 130, 250, 180);
        click(R.id.btn_drawarrow);
        // The arrow's shaft is checked at (70,170), and one barb behind the tip at (100,158).
        drag(20, 170, 120, 170);
        ((SeekBar) activity.findViewById(R.id.sb_size)).setProgress(2);
        // btn_null returns to the plain freehand pen. With progress 2, the line at y=40 is thin
        // enough that (285,44) stays grey.
        click(R.id.btn_null);
        drag(260, 40, 310, 40);

        Bitmap canvas = capture();
        assertColor(PURPLE, canvas, 40, 20);
        assertColor(PURPLE, canvas, 40, 24);
        assertColor(PURPLE, canvas, 60, 40);
        assertColor(PURPLE, canvas, 70, 100);
        assertColor(Color.GRAY, canvas, 70, 150);
        assertColor(PURPLE, canvas, 150, 70);
        assertColor(PURPLE, canvas, 152, 22);
        assertColor(Color.GRAY, canvas, 200, 70);
        assertColor(PURPLE, canvas, 150, 155);
        assertColor(Color.GRAY, canvas, 153, 133);
        assertColor(Color.GRAY, canvas, 200, 155);
        assertColor(PURPLE, canvas, 70, 170);
        assertColor(PURPLE, canvas, 100, 158);
        assertColor(PURPLE, canvas, 285, 40);
        assertColor(Color.GRAY, canvas, 285, 44);
    }

    @Test
    public void eraserWipesStrokesAndLeavesThePhoto() throws Exception {
        startWithPhoto();
        click(R.id.btn_black);
        drag(20, 50, 200, 50);
        // btn_revoke selects the eraser. Crossing the black line at x=100 uncovers the grey photo
        // there, while (50,50) stays black.
        click(R.id.btn_revoke);
        drag(100, 20, 100, 80);
        // Switching back to the pen paints again, and the line at y=120 is black.
        click(R.id.btn_null);
        drag(20, 120, 200, 120);

        Bitmap canvas = capture();
        assertColor(Color.GRAY, canvas, 100, 50);
        assertColor(Color.BLACK, canvas, 50, 50);
        assertColor(Color.BLACK, canvas, 100, 120);
    }

    @Test
    public void undoRedoAndClear() throws Exception {
        startWithPhoto();
        click(R.id.btn_black);
        // Clearing an empty canvas shows no confirmation.
        click(R.id.btn_savesd);
        assertNull(ShadowDialog.getLatestDialog());

        drag(20, 40, 200, 40);
        drag(20, 100, 200, 100);
        // btn_back undoes the line at y=100 but keeps the one at y=40, and btn_next restores it.
        click(R.id.btn_back);
        assertColor(Color.GRAY, capture(), 100, 100);
        assertColor(Color.BLACK, capture(), 100, 40);
        click(R.id.btn_next);
        assertColor(Color.BLACK, capture(), 100, 100);

        click(R.id.btn_savesd);
        // Cancelling keeps both lines, while confirming clears them and shows the grey photo at
        // both heights.
        tapAlert(0);
        assertColor(Color.BLACK, capture(), 100, 100);
        click(R.id.btn_savesd);
        tapAlert(1);
        Bitmap canvas = capture();
        assertColor(Color.GRAY, canvas, 100, 40);
        assertColor(Color.GRAY, canvas, 100, 100);
        Dialog last = ShadowDialog.getLatestDialog();
        click(R.id.btn_savesd);
        // With nothing left to clear, no new dialog appears, so the latest one is still the old
        // dialog.
        assertSame(last, ShadowDialog.getLatestDialog());
    }

    @Test
    public void leaveAsksFirstOnlyWhenSomethingIsDrawn() throws Exception {
        startWithPhoto();
        // With nothing drawn, the activity leaves at once. After a stroke it asks first: cancel
        // keeps it open and confirm finishes it.
        click(R.id.btn_finsh);
        assertTrue(activity.isFinishing());

        start("wide.jpg");
        drag(20, 40, 200, 40);
        click(R.id.btn_finsh);
        tapAlert(0);
        assertFalse(activity.isFinishing());
        click(R.id.btn_finsh);
        tapAlert(1);
        assertTrue(activity.isFinishing());
    }

    @Test
    public void saveWritesPhotoAndStrokesAndReturnsItsName() throws Exception {
        startWithPhoto();
        controller.pause().resume();
        // Storage is reported as mounted so the save goes ahead.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(R.id.btn_black);
        drag(20, 40, 200, 40);

        String name = saveAndWait().getStringExtra("imageSavePath");
        // Only a bare file name comes back: 14 digits followed by paint.jpg. It is then opened
        // from the ImageMoment directory.
        assertTrue(name, name.matches("\\d{14}paint\\.jpg"));
        Bitmap saved = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/tallavel/ImageMoment/" + name);
        // The file is saved at the board's size, 320 wide rather than 1000, with the stroke at
        // y=40 and the photo's grey elsewhere.
        assertEquals(320, saved.getWidth());
        assertColor(Color.BLACK, saved, 100, 40);
        assertColor(Color.GRAY, saved, 100, 100);
    }

    @Test
    public void saveWithoutStorageWritesNothing() throws Exception {
        File dir = photo("wide.jpg", 1000, 600, ExifInterface.ORIENTATION_NORMAL).getParentFile();
        start("wide.jpg");
        // With storage removed, saving shows the R.string.not toast, writes no file next to the
        // photo, and the activity stays open.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_REMOVED);
        drag(20, 40, 200, 40);
        click(R.id.btn_saveImage);
        tapAlert(1);
        assertEquals(activity.getString(R.string.not), ShadowToast.getTextOfLatestToast());
        assertEquals(1, dir.list().length);
        assertFalse(activity.isFinishing());
    }

    private void addSticker(String text) {
        // btn_clean opens the sticker text dialog. Its confirm button adds a sticker with the
        // entered text.
        click(R.id.btn_clean);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        ((EditText) dialog.findViewById(R.id.dialog_sticker_text)).setText(text);
        dialog.findViewById(R.id.dialog_sticker_text_confirm_btn).performClick();
    }

    @Test
    public void textStickersAreAddedMovedDeletedAndSavedWithoutFrame() throws Exception {
        startWithPhoto();
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        click(R.id.btn_blue);
        // Empty text shows the R.string.Please toast and leaves the dialog open.
        addSticker("");
        assertEquals(activity.getString(R.string.Please), ShadowToast.getTextOfLatestToast());
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // While the sticker dialog is open, a drag across the board leaves the photo unpainted at
        // (100,20).
        drag(20, 20, 300, 20);
        assertColor(Color.GRAY, capture(), 100, 20);
        // A second confirm with empty text keeps the dialog open. Entering HH and confirming
        // closes it.
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sticker_text_confirm_btn).performClick();
        ((EditText) ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sticker_text)).setText("HH");
        ShadowDialog.getLatestDialog().findViewById(R.id.dialog_sticker_text_confirm_btn).performClick();
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        Rect whole = new Rect(0, 0, 320, 192);
        // Blue pixels give the bounds of the sticker's text, because its frame is white and its
        // handle red.
        Rect first = find(capture(), BLUE, whole);
        // Presses at the text's centre, moves by (40,20) and lifts there. The text bounds must
        // shift by the same amount, within 1 px.
        drag(first.centerX(), first.centerY(), first.centerX() + 40, first.centerY() + 20, first.centerX() + 40, first.centerY() + 20);
        Rect moved = find(capture(), BLUE, whole);
        assertEquals(first.left + 40, moved.left, 1);
        assertEquals(first.top + 20, moved.top, 1);

        addSticker("HH");
        // A second sticker with the same text appears centred, where the first one started. The
        // board now has its one earlier child plus the two stickers.
        assertEquals(3, board.getChildCount());
        Bitmap canvas = capture();
        // The new sticker's red handle sits up and to the left of the text's top-left corner,
        // which is where the first sticker's text began. The search covers 30 px up-left and 10 px
        // down-right of that corner.
        Rect corner = find(canvas, Color.RED, new Rect(first.left - 30, first.top - 30, first.left + 10, first.top + 10));
        drag(corner.centerX(), corner.centerY(), corner.centerX(), corner.centerY());
        // A tap on the handle removes the new sticker: no blue remains at the start position, and
        // the moved sticker is unchanged.
        assertEquals(2, board.getChildCount());
        assertNull(find(capture(), BLUE, first));
        assertEquals(moved, find(capture(), BLUE, whole));

        // Once the dialog has closed, the blue pen draws again.
        drag(20, 20, 300, 20);
        assertColor(BLUE, capture(), 100, 20);

        String name = saveAndWait().getStringExtra("imageSavePath");
        Bitmap saved = BitmapFactory.decodeFile(Environment.getExternalStorageDirectory() + "/tallavel/ImageMoment/" + name);
        // The saved image keeps the moved text but shows neither the red handle nor the white
        // frame.
        assertNotSame(null, find(saved, BLUE, moved));
        assertNull(find(saved, Color.RED, whole));
        assertNull(find(saved, Color.WHITE, whole));
    }
}
