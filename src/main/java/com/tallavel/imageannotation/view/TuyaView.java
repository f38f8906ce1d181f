/*
 * Strokes are drawn as Paths into an offscreen ARGB bitmap the size of the view. onDraw shows that
 * bitmap and, on top of it, the painted stroke still in progress. Each finished stroke is stored
 * with its own Paint in savePath. Undo and recover move strokes between savePath and deletePath,
 * and both then rebuild the bitmap by clearing it and replaying savePath in order. Eraser strokes
 * use CLEAR and are written into the bitmap on every move. They are saved and replayed like other
 * strokes, so an undone eraser stroke brings back what it wiped.
 */
package com.tallavel.imageannotation.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Environment;
import android.view.MotionEvent;
import android.view.View;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * 涂鸦画布：笔画画在一张透明的位图上，照片是容器的背景，所以橡皮只擦掉笔画。
 */
public class TuyaView extends View {

    // The same eight colours, in the same order, as TuyaActivity's paintColor.
    private static final int[] PAINT_COLORS = {0xffffffff, 0xffff0000, 0xffff6c00, 0xfffff100,
            0xff00ff00, 0xff0000ff, 0xffff00fc, 0xff000000};
    /**
     * Shape codes set through drawGraphics. Any other value resets the path on each move and adds
     * nothing to it, so the stroke stays empty.
     */
    private static final int DRAW_PATH = 0;
    private static final int DRAW_CIRCLE = 1;
    private static final int DRAW_RECTANGLE = 2;
    private static final int DRAW_ARROW = 3;
    private static final int DRAW_LINE = 4;
    /**
     * Only this value selects the eraser; every other style paints.
     */
    private static final int STYLE_ERASER = 1;

    /**
     * Keeping the Paint with its Path means a replay reproduces each stroke's own colour, width
     * and eraser mode.
     */
    public static class DrawPath {
        final Path path;
        final Paint paint;

        DrawPath(Path path, Paint paint) {
            this.path = path;
            this.paint = paint;
        }
    }

    private final Bitmap mBitmap;
    private final Canvas mCanvas;
    /**
     * savePath holds the strokes in drawing order and works as the undo stack. deletePath is the
     * redo stack, and it is emptied whenever a new stroke finishes.
     */
    private final List<DrawPath> savePath = new ArrayList<>();
    private final List<DrawPath> deletePath = new ArrayList<>();
    /**
     * Non-null only between a touch-down and its up.
     */
    private Path mPath;
    private Paint mPaint;
    private float startX, startY;
    private boolean canPaint = true;
    private int graphics = DRAW_PATH;
    private boolean eraser;
    private int color = PAINT_COLORS[0];
    /**
     * Sets the stroke width in pixels and the arrowhead length. It stays 0 until selectPaintSize
     * is called, and a width of 0 draws Android's one-pixel hairline.
     */
    private float size;

    public TuyaView(Context context, int width, int height) {
        super(context);
        // The bitmap keeps the size given here. Anything drawn beyond it is clipped.
        mBitmap = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        mCanvas = new Canvas(mBitmap);
    }

    public void setCanPaint(boolean canPaint) {
        this.canPaint = canPaint;
    }

    public void drawGraphics(int graphics) {
        this.graphics = graphics;
    }

    public void selectPaintStyle(int style) {
        eraser = style == STYLE_ERASER;
    }

    public void selectPaintColor(int which) {
        // `which` must be 0..7. Any other index throws ArrayIndexOutOfBoundsException.
        color = PAINT_COLORS[which];
    }

    public void selectPaintSize(int size) {
        this.size = size;
    }

    public List<DrawPath> getSavePath() {
        // Returns the live list itself, so its size is the current number of kept strokes.
        return savePath;
    }

    /**
     * 撤销最后一笔
     */
    public void undo() {
        if (!savePath.isEmpty()) {
            // Example: with strokes A, B, C, one undo leaves A, B with C to redo. A second undo
            // leaves A with C, B to redo, and a recover brings back B.
            deletePath.add(savePath.remove(savePath.size() - 1));
            redraw();
        }
    }

    /**
     * 恢复最后撤销的一笔
     */
    public void recover() {
        if (!deletePath.isEmpty()) {
            savePath.add(deletePath.remove(deletePath.size() - 1));
            redraw();
        }
    }

    /**
     * 清空画布
     */
    public void clear() {
        savePath.clear();
        deletePath.clear();
        redraw();
    }

    private void redraw() {
        // Eraser strokes cannot be taken out of the bitmap one by one, so the bitmap is cleared to
        // transparent and every kept stroke is drawn again.
        mBitmap.eraseColor(Color.TRANSPARENT);
        for (DrawPath drawPath : savePath) {
            mCanvas.drawPath(drawPath.path, drawPath.paint);
        }
        invalidate();
    }

    public String saveToSDCard(Bitmap bitmap, String fileName) {
        // The file goes into a fixed directory under external storage, which is not created here.
        // If opening or writing fails, the error is printed and the path is still returned.
        File file = new File(Environment.getExternalStorageDirectory() + "/tallavel/ImageMoment/", fileName);
        try (FileOutputStream fos = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return file.getAbsolutePath();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        canvas.drawBitmap(mBitmap, 0, 0, null);
        // An eraser stroke goes straight into the bitmap; a stroke of paint shows here until it ends.
        if (mPath != null && !eraser) {
            canvas.drawPath(mPath, mPaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!canPaint) {
            // Returning false lets the touch go to other handlers instead of this view.
            return false;
        }
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A new Paint for every stroke means later colour or size choices never change
                // strokes that are already saved.
                mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
                mPaint.setStyle(Paint.Style.STROKE);
                mPaint.setStrokeJoin(Paint.Join.ROUND);
                mPaint.setStrokeCap(Paint.Cap.ROUND);
                mPaint.setStrokeWidth(size);
                mPaint.setColor(color);
                if (eraser) {
                    // CLEAR makes the pixels under the stroke transparent whatever the paint
                    // colour. That uncovers whatever lies behind the view.
                    mPaint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.CLEAR));
                }
                mPath = new Path();
                mPath.moveTo(x, y);
                startX = x;
                startY = y;
                break;
            case MotionEvent.ACTION_MOVE:
            case MotionEvent.ACTION_UP:
                // A move or up without a down on this view is refused, for example when painting
                // was switched on in the middle of a touch.
                if (mPath == null) {
                    return false;
                }
                shapeTo(x, y);
                boolean up = event.getAction() == MotionEvent.ACTION_UP;
                // Painted strokes reach the bitmap only on up, so a rectangle or oval rebuilt on
                // every move leaves no intermediate outlines. Eraser strokes are written on every
                // move, so the erasing shows immediately.
                if (eraser || up) {
                    mCanvas.drawPath(mPath, mPaint);
                }
                if (up) {
                    savePath.add(new DrawPath(mPath, mPaint));
                    deletePath.clear();
                    mPath = null;
                }
                break;
        }
        invalidate();
        return true;
    }

    private void shapeTo(float x, float y) {
        // The eraser always draws freehand, whatever shape is selected.
        if (eraser || graphics == DRAW_PATH) {
            mPath.lineTo(x, y);
            return;
        }
        // Shapes are rebuilt from the down point to the current point on every move.
        mPath.reset();
        switch (graphics) {
            case DRAW_CIRCLE:
                // min and max normalise the bounds, so dragging in any direction works. A drag
                // from (150,130) to (250,180) gives the oval inside 150..250 by 130..180.
                mPath.addOval(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y), Path.Direction.CW);
                break;
            case DRAW_RECTANGLE:
                mPath.addRect(Math.min(startX, x), Math.min(startY, y), Math.max(startX, x), Math.max(startY, y), Path.Direction.CW);
                break;
            case DRAW_ARROW:
                // The two barbs run back from the tip at 30 degrees on either side of the shaft,
                // each 10 + 2*size long. Example: size 10 and a rightward arrow give angle 0 and
                // barbs of 30 px, ending about 26 px left of the tip and 15 px above and below it.
                double angle = Math.atan2(y - startY, x - startX);
                float head = 10 + 2 * size;
                mPath.moveTo(startX, startY);
                mPath.lineTo(x, y);
                mPath.moveTo(x - (float) (head * Math.cos(angle - Math.PI / 6)), y - (float) (head * Math.sin(angle - Math.PI / 6)));
                mPath.lineTo(x, y);
                mPath.lineTo(x - (float) (head * Math.cos(angle + Math.PI / 6)), y - (float) (head * Math.sin(angle + Math.PI / 6)));
                break;
            case DRAW_LINE:
                mPath.moveTo(startX, startY);
                mPath.lineTo(x, y);
                break;
        }
    }
}
