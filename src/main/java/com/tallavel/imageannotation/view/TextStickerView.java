/*
 * Draws one line of text at a position held in textX and textY, which is the text's baseline. The
 * frame and the square handle on the frame's top-left corner are recomputed from that position and
 * the font metrics before every draw and every touch-down, so hit tests always match what is
 * drawn. A press inside the frame drags the text by the finger's movement. A press and release
 * both on the handle report the sticker's flag to the delegate, which is left to remove the view.
 */
package com.tallavel.imageannotation.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.view.MotionEvent;
import android.view.View;

/**
 * 文字贴纸：在画布上画一行文字，拖动可移动；显示边框时点左上角的删除块会通知代理删除。
 */
public class TextStickerView extends View {

    public interface ChangeStickerDelegate {
        void delectSticker(int value);
    }

    /**
     * The mode is chosen on touch-down, used by move and up, and reset to TOUCH_NONE on up.
     */
    private static final int TOUCH_NONE = 0;
    private static final int TOUCH_MOVE = 1;
    private static final int TOUCH_DELETE = 2;

    /**
     * Fixed at construction. onMeasure always reports this size, and setText centres the text in
     * it.
     */
    private final int width, height;
    /**
     * Derived from dp by the display density. At density 2, the padding is 12 px and the handle is
     * 40 px square.
     */
    private final float padding, deleteSize;
    private final Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint boxPaint = new Paint();
    private final Paint deletePaint = new Paint();
    private final RectF box = new RectF();
    private final RectF deleteBox = new RectF();
    private String text = "";
    private float textX, textY, lastX, lastY;
    /**
     * An id set by the owner. It is returned unchanged through delectSticker.
     */
    private int flag;
    private boolean showHelpBox = true;
    private int touchMode = TOUCH_NONE;
    private ChangeStickerDelegate delegate;

    public TextStickerView(Context context, int width, int height) {
        super(context);
        this.width = width;
        this.height = height;
        float density = context.getResources().getDisplayMetrics().density;
        padding = 6 * density;
        deleteSize = 20 * density;
        textPaint.setTextSize(24 * density);
        boxPaint.setStyle(Paint.Style.STROKE);
        boxPaint.setStrokeWidth(density);
        boxPaint.setColor(Color.WHITE);
        deletePaint.setColor(Color.RED);
    }

    public void setText(String text) {
        this.text = text;
        // Centres the text by its measured width and puts the baseline at half the height.
        // Example: width 320 and text 100 px wide give textX 110. Setting new text discards any
        // position the text was dragged to.
        textX = (width - textPaint.measureText(text)) / 2;
        textY = height / 2f;
        invalidate();
    }

    public void setTextColor(int color) {
        textPaint.setColor(color);
        invalidate();
    }

    public void setFlag(int flag) {
        this.flag = flag;
    }

    public int getFlag() {
        return flag;
    }

    public void setShowHelpBox(boolean showHelpBox) {
        this.showHelpBox = showHelpBox;
        invalidate();
    }

    public boolean getShowHelpBox() {
        return showHelpBox;
    }

    public void setDelegate(ChangeStickerDelegate delegate) {
        this.delegate = delegate;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // The parent's measure specs are ignored.
        setMeasuredDimension(width, height);
    }

    private void updateBoxes() {
        Paint.FontMetrics metrics = textPaint.getFontMetrics();
        // Because ascent is negative and descent positive, the box spans from the top of the
        // glyphs to below the baseline, plus padding on every side.
        box.set(textX - padding, textY + metrics.ascent - padding,
                textX + textPaint.measureText(text) + padding, textY + metrics.descent + padding);
        // The handle is centred on the frame's top-left corner, so half of it lies outside the
        // frame.
        deleteBox.set(box.left - deleteSize / 2, box.top - deleteSize / 2,
                box.left + deleteSize / 2, box.top + deleteSize / 2);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // Recomputed on every draw because the text, its position and its paint may have changed
        // since the last frame.
        updateBoxes();
        canvas.drawText(text, textX, textY, textPaint);
        if (showHelpBox) {
            canvas.drawRect(box, boxPaint);
            canvas.drawRect(deleteBox, deletePaint);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        float x = event.getX();
        float y = event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // Recomputed here as well, since a drag or setText may not have been drawn yet.
                updateBoxes();
                // The handle is tested first because it overlaps the frame's corner. When the help
                // box is hidden, the handle does not react and only the frame area counts.
                if (showHelpBox && deleteBox.contains(x, y)) {
                    touchMode = TOUCH_DELETE;
                } else if (box.contains(x, y)) {
                    touchMode = TOUCH_MOVE;
                } else {
                    // Not on this sticker: the canvas or a sticker beneath takes the touch.
                    return false;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (touchMode == TOUCH_MOVE) {
                    // Moves by the distance since the previous event, whose coordinates are stored
                    // at the end of every handled event, including the down.
                    textX += x - lastX;
                    textY += y - lastY;
                    invalidate();
                }
                break;
            case MotionEvent.ACTION_UP:
                // Deletes only when the finger went down on the handle and also lifts inside it.
                // Lifting elsewhere deletes nothing.
                if (touchMode == TOUCH_DELETE && deleteBox.contains(x, y) && delegate != null) {
                    delegate.delectSticker(flag);
                }
                touchMode = TOUCH_NONE;
                break;
        }
        lastX = x;
        lastY = y;
        // Claiming the down event is what makes the following move and up events arrive at this
        // view.
        return true;
    }
}
