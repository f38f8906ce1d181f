/*
 * Loads a photo named by the "imageurl" intent extra from the app folder on external storage and
 * makes it the background of a container that is sized to the screen width. The photo is decoded
 * at a reduced sample size, recompressed and turned to match its EXIF orientation, and a TuyaView
 * drawing surface is laid over it. Toolbar buttons and two radio groups turn taps into TuyaView
 * calls for shape, colour, pen or eraser, stroke size, undo, redo and clear. Text stickers are
 * added as TextStickerView children and tracked in textList. Saving captures the whole container
 * on the UI thread from a worker thread, writes it through TuyaView.saveToSDCard and returns the
 * file name as the result. onCreate must call initView, initData and initListener in that order,
 * because each step uses the views or the TuyaView made by the one before.
 */
package com.tallavel.imageannotation.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.media.ExifInterface;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.Toast;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.cysano.common.base.BaseActivity;
import com.tallavel.imageannotation.R;
import com.tallavel.imageannotation.utils.SizeUtils;
import com.tallavel.imageannotation.view.CustomProgressDialog;
import com.tallavel.imageannotation.view.TextStickerView;
import com.tallavel.imageannotation.view.TuyaView;
import com.yalantis.ucrop.UCrop;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.FutureTask;

/**
 * One onClick and one onCheckedChanged serve every button and both radio groups, and each branches
 * on the view id. The ChangeStickerDelegate callback lets a sticker ask this screen to remove it.
 */
public class TuyaActivity extends BaseActivity implements View.OnClickListener, RadioGroup.OnCheckedChangeListener, TextStickerView.ChangeStickerDelegate {

    /**
     * Fixed file names inside the app folder, used only by pushToCut and saveToLocal, so each use
     * overwrites the file written last time.
     */
    private static final String SAMPLE_RECEVICE_IMAGE_NAME = "SampleSaveImage.jpg";
    private static final String SAMPLE_CROPPED_IMAGE_NAME = "SampleCropImage.jpg";

    /**
     * Shape codes handed to TuyaView.drawGraphics. DRAW_PATH is the freehand mode that clearing
     * and adding a sticker fall back to.
     */
    private static final int DRAW_PATH = 0;
    private static final int DRAW_CIRCLE = 1;
    private static final int DRAW_RECTANGLE = 2;
    private static final int DRAW_ARROW = 3;
    private static final int DRAW_Line = 4;
    private static final int DRAW_Masco = 5;

    /**
     * Each flag flips on every tap of its toolbar item, and true means the last tap made that
     * panel visible.
     */
    private boolean iscolorShow = false;
    private boolean issizeShow = false;
    private boolean isstyleShow = false;
    /**
     * Position in paintColor of the colour picked last. The same number goes to
     * TuyaView.selectPaintColor, and a new text sticker reads it when it is confirmed.
     */
    private int colorIndex = 0;
    private CustomProgressDialog customProgressDialog;
    private AlertDialog mTextStickerDialog;

    /**
     * Stickers currently in the container. Saving walks this list to hide their help boxes, and
     * delectSticker takes entries out.
     */
    private List<TextStickerView> textList = new ArrayList<TextStickerView>();

    /**
     * Next sticker id, handed out by showTextStickerDialog and then incremented. Ids are not
     * reused after a deletion, so delectSticker matches at most one sticker.
     */
    private int stickerNum = 0;
    /**
     * Starts as the screen height minus DIMEN_100PX. initData lowers it to the fitted image height
     * when the image is shorter, and stickers use that final value as their height.
     */
    private int realHeight;

    /**
     * Set by bitmapRotate when EXIF asks for a 90 or 270 degree turn, telling initData to use the
     * file's width and height the other way round.
     */
    private boolean isSidesSwapped = false;

    private TuyaView tuyaView;
    private RelativeLayout frameLayout;
    private RadioGroup rg_drawgraphics;
    private LinearLayout ll_paintcolor, ll_paintsize, ll_paintstyle, ll_paintcolor_state;
    private LinearLayout ll_paintstyle_state;
    private SeekBar sb_size;

    private RadioGroup color_drawgraphics;
    private RadioButton btn_white, btn_black, btn_red, btn_pruple, btn_blue,
            btn_orangle, btn_yellow, btn_green;

    private ImageView iv_paintstyle;

    private RadioButton btn_eraser, btn_text, btn_clear, btn_drawline, btn_drawcycle, btn_drawarrow, btn_drawrec, btn_null;

    private Button btn_next, btn_last, btn_back, btn_saveImage;
    /**
     * Overwritten by each undo or redo tap just before it is tested.
     */
    private boolean isRight = false;

    private View common_view;
    /**
     * True while TuyaView is in pen style and false after the eraser is chosen. Only
     * paintStyleSettingDesc and tellPaintStyleAndSetDrawGraphics write it.
     */
    private boolean isPaint = true;

    private ProgressDialog waitingDialog;
    private String imageSavePath;

    /**
     * Style codes passed to TuyaView.selectPaintStyle for pen and eraser.
     */
    private int select_paint_style_paint = 0;
    private int select_paint_style_eraser = 1;
    /**
     * Text colours for stickers, indexed by colorIndex. The positions must match the numbers the
     * colour buttons assign in onCheckedChanged.
     */
    private int[] paintColor;
    private int screenWidth, screenHeight;
    String photopath;
    Uri uri;
    /**
     * Pixel size of the file as stored, before sampling and rotation, filled by the bounds pass of
     * getBitmapFormUri.
     */
    private int originalWidth;
    private int originalHeight;

    /**
     * Decoded photo used as the container background, released in onDestroy.
     */
    Bitmap photoBmp;

    protected LayoutInflater mInflater;
    private Button mBtnDialogConfirm;
    private EditText mEtStickerText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tuya);
        paintColor = new int[]{
                Color.parseColor("#ffffff"),
                Color.parseColor("#ff0000"),
                Color.parseColor("#ff6c00"),
                Color.parseColor("#fff100"),
                Color.parseColor("#00ff00"),
                Color.parseColor("#0000ff"),
                Color.parseColor("#ff00fc"),
                Color.parseColor("#000000")};
        colorIndex = 0;
        mInflater = LayoutInflater.from(this);
        initView();
        initData();
        initListener();
        // initData has already read the photo from this folder by now, so creating the folder here
        // serves the later writes into it.
        File file = new File(Environment.getExternalStorageDirectory()+"/tallavel/ImageMoment/");
        if(!file.exists()){file.mkdirs();}
    }
    /**
     * Supplies BaseActivity with the view group that has the tuya_banner id.
     */
    @Override
    protected ViewGroup getBannerViewContainer() {
        return findViewById(R.id.tuya_banner);
    }

    /**
     * Field names and view ids differ: btn_eraser is btn_revoke, btn_text is btn_clean, btn_clear
     * is btn_savesd, btn_drawline is btn_picselect, btn_last is btn_back and btn_back is
     * btn_finsh. The listeners switch on the ids, so match a branch to a button by its id, not by
     * the field name.
     */
    private void initView() {
        frameLayout = findViewById(R.id.fl_boardcontainer);
        rg_drawgraphics = findViewById(R.id.rg_drawgraphics);
        btn_eraser = findViewById(R.id.btn_revoke);//橡皮
        btn_text = findViewById(R.id.btn_clean);//文字
        btn_clear = findViewById(R.id.btn_savesd);//清空画布
        btn_drawline = findViewById(R.id.btn_picselect);
        btn_drawcycle = findViewById(R.id.btn_drawcycle);//画圆
        btn_drawrec = findViewById(R.id.btn_drawrec);//画矩形
        btn_drawarrow = findViewById(R.id.btn_drawarrow);
        btn_null = findViewById(R.id.btn_null);

        ll_paintcolor = findViewById(R.id.ll_paint_color);
        ll_paintsize = findViewById(R.id.ll_paint_size);
        ll_paintstyle = findViewById(R.id.ll_paint_style);

        sb_size = findViewById(R.id.sb_size);
        iv_paintstyle = findViewById(R.id.iv_paintstyle);
        color_drawgraphics = findViewById(R.id.color_drawgraphics);
        btn_white = findViewById(R.id.btn_white);
        btn_black = findViewById(R.id.btn_black);
        btn_orangle = findViewById(R.id.btn_orangered);
        btn_pruple = findViewById(R.id.btn_purple);
        btn_green = findViewById(R.id.btn_green);
        btn_yellow = findViewById(R.id.btn_yellow);
        btn_blue = findViewById(R.id.btn_blue);
        btn_red = findViewById(R.id.btn_red);

        btn_next = findViewById(R.id.btn_next);//前进
        btn_last = findViewById(R.id.btn_back);//后退
        btn_back = findViewById(R.id.btn_finsh);//退出
        btn_saveImage = findViewById(R.id.btn_saveImage);//保存图片
        // Must come after every lookup above, since it sets backgrounds on those fields.
        setBgImage();
    }

    /**
     * Every image is decoded through SizeUtils.readBitMap and wrapped in a new BitmapDrawable.
     * Undo and redo start with their not-pressed images, and onClick swaps them.
     */
    private void setBgImage() {
        //设置选择颜色按钮的背景图片
        btn_white.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.bai)));
        btn_red.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.hong)));
        btn_yellow.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.haung)));
        btn_green.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.lv)));
        btn_blue.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.lan)));
        btn_pruple.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.zi)));
        btn_black.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.hei)));
        btn_orangle.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.cheng)));

        //设置完成按钮的背景图片
        btn_back.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.finish)));

        //设置保存按钮的背景图片
        btn_saveImage.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.save)));

        //修改撤销和反撤销按钮的背景图片
        btn_last.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.zuo_weidianji)));
        btn_next.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.you_weidianji)));

        //设置图形功能区按钮背景图片
        btn_eraser.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.xiangpi)));
        btn_text.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.word)));
        btn_clear.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.clear)));
        btn_drawline.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.line)));
        btn_drawcycle.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.yuan)));
        btn_drawrec.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.fang)));
        btn_drawarrow.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.jian)));
        btn_null.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.bi)));

    }

    /**
     * Fits the photo to the screen width and sizes the drawing surface and the container to match.
     * Example: a 1080-wide screen and a 3000x4000 file that is not swapped give newHeight = 1080 /
     * 3000 * 4000 = 1440. If realHeight is 1700, realHeight becomes 1440 and TuyaView is
     * 1080x1440. A 4000x3000 file with a 90 degree EXIF turn takes the swapped branch and also
     * gives 1440.
     */
    private void initData() {
        WindowManager wm = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        screenWidth = outMetrics.widthPixels;
        screenHeight = outMetrics.heightPixels;
        realHeight = (int) (screenHeight - getResources().getDimension(R.dimen.DIMEN_100PX));
        Intent intent = getIntent();
       // The extra is appended to the folder path, so a missing extra yields a path ending in
       // "null".
       photopath = Environment.getExternalStorageDirectory()+"/tallavel/ImageMoment/" +
                intent.getStringExtra("imageurl");
        uri = Uri.fromFile(new File(photopath));
        try {
            // This must run after realHeight is set, because getBitmapFormUri uses it for the
            // height cap. The call also fills originalWidth, originalHeight and isSidesSwapped,
            // which the size calculation below reads.
            photoBmp = getBitmapFormUri(this, uri);
        } catch (Exception e) {
            e.printStackTrace();
        }
        //原始图片高度（按照屏宽比例获得的图片高度）
        int newHeight = (int) ((float) screenWidth / (float) originalWidth * (float) originalHeight);
        //如果旋转了对应了原始宽高交换
        if (isSidesSwapped) {
            newHeight = (int) ((float) screenWidth / (float) originalHeight * (float) originalWidth);
        }
        //如果原始高度大于剩余高度
        if (newHeight >= realHeight) {
            newHeight = realHeight;
            //传递屏幕宽度和图片实际高度
            tuyaView = new TuyaView(this, screenWidth, realHeight);
        } else {
            realHeight = newHeight;
            //传递屏幕宽度和图片实际高度
            tuyaView = new TuyaView(this, screenWidth, newHeight);
        }
        // TuyaView is added first, so stickers added later sit above it in the container.
        frameLayout.addView(tuyaView);
        // The container's size is set to exactly the fitted image area, centered in its parent, so
        // a drawing-cache capture covers the photo and nothing beside it.
        RelativeLayout.LayoutParams linearParams = new RelativeLayout.LayoutParams(screenWidth, newHeight);
        linearParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        frameLayout.setLayoutParams(linearParams);
        tuyaView.requestFocus();
        // Seeds the stroke size from the bar's current position, because the seek listener only
        // reacts to later changes.
        tuyaView.selectPaintSize(sb_size.getProgress()); //设置画笔大小
        // The photo is the container's background rather than TuyaView's content, so the drawing
        // cache of frameLayout captures photo, strokes and stickers together.
        frameLayout.setBackground(new BitmapDrawable(photoBmp));
        tuyaView.clear();
    }

    /**
     * The shape buttons act through rg_drawgraphics and the colour buttons through
     * color_drawgraphics. btn_drawline also gets a click listener, but its id, btn_picselect, has
     * no onClick branch, so only the radio listener acts on it.
     */
    private void initListener() {
        ll_paintcolor.setOnClickListener(this);
        ll_paintsize.setOnClickListener(this);
        ll_paintstyle.setOnClickListener(this);
        btn_drawline.setOnClickListener(this);
        btn_clear.setOnClickListener(this);
        btn_text.setOnClickListener(this);
        btn_eraser.setOnClickListener(this);
        sb_size.setOnSeekBarChangeListener(new MySeekChangeListener());
        rg_drawgraphics.setOnCheckedChangeListener(this);
        color_drawgraphics.setOnCheckedChangeListener(this);
        btn_next.setOnClickListener(this);
        btn_last.setOnClickListener(this);
        btn_back.setOnClickListener(this);
        btn_saveImage.setOnClickListener(this);
    }


    /**
     * Dispatches toolbar taps by id. Shape and colour picks arrive through onCheckedChanged
     * instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_savesd:
                againAlertShow();
                break;

            // Switches TuyaView to the eraser style and marks isPaint false, so the next shape
            // pick switches back to the pen.
            case R.id.btn_revoke://橡皮功能
                paintStyleSettingDesc(R.drawable.add, select_paint_style_eraser, false);
                break;
            // Painting is turned off while the text dialog is open. Confirming a sticker turns it
            // back on, while cancelling leaves it off until a shape radio button is picked.
            case R.id.btn_clean://文字功能
                tuyaView.setCanPaint(false);
                showTextStickerDialog();
                break;
            case R.id.ll_paint_color:
                if (iscolorShow == true) {
                    color_drawgraphics.setVisibility(View.GONE);
                } else {
                    color_drawgraphics.setVisibility(View.VISIBLE);//颜色
                }
                iscolorShow = !iscolorShow;
                break;

            case R.id.ll_paint_style:
                Log.e("Tool", "点击了改变当前的橡皮还是画笔");
                if (isstyleShow == true) {
                    rg_drawgraphics.setVisibility(View.GONE);
                } else {
                    rg_drawgraphics.setVisibility(View.VISIBLE);//图形
                }
                isstyleShow = !isstyleShow;
                break;

            case R.id.ll_paint_size:
                Log.e("Tool", "点击了改变当前的大小");
                if (issizeShow == true) {
                    // INVISIBLE, unlike GONE for the other panels, keeps the bar's space in the
                    // layout.
                    sb_size.setVisibility(View.INVISIBLE);
                } else {
                    sb_size.setVisibility(View.VISIBLE);
                }
                issizeShow = !issizeShow;
                break;

            // This id belongs to the undo button (btn_last). isRight is assigned just before the
            // test, so the second branch runs, showing undo as pressed and redo as not pressed.
            case R.id.btn_back:
                isRight = false;
                if (isRight == true) {
                    btn_next.setBackgroundResource(R.drawable.you_dianji);//前进
                    btn_last.setBackgroundResource(R.drawable.zuo_weidianji);//后退
                } else {
                    btn_next.setBackgroundResource(R.drawable.you_weidianji);//前进
                    btn_last.setBackgroundResource(R.drawable.zuo_dianji);//后退
                }
                tuyaView.undo();
                break;
            // Redo mirrors undo: isRight is set true right before the test, so redo shows as
            // pressed, and TuyaView.recover restores a stroke.
            case R.id.btn_next:
                isRight = true;
                if (isRight == true) {
                    btn_last.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.zuo_weidianji)));//后退
                    btn_next.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.you_dianji)));//前进
                } else {
                    btn_last.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.zuo_dianji)));//后退
                    btn_next.setBackground(new BitmapDrawable(SizeUtils.readBitMap(this, R.drawable.you_weidianji)));//前进
                }
                tuyaView.recover();
                break;
            // The exit button (field btn_back) asks before leaving if anything has been drawn.
            case R.id.btn_finsh:
                backAlertShow();
                break;
            case R.id.btn_saveImage:
                saveAlertShow();
                break;
        }
    }

    /**
     * 保存到本地SD卡动作
     */
    private void aboutSaveToSd() {
        Log.e("log：", "当前选择了保存到SD卡");
        // Leaves with a toast before any dialog is shown when external storage is not mounted.
        String sdStatus = Environment.getExternalStorageState();
        if (!sdStatus.equals(Environment.MEDIA_MOUNTED)) {
            Toast.makeText(TuyaActivity.this, getString(R.string.not), Toast.LENGTH_SHORT).show();
            return;
        }
        showWaitingDialog();
        //重新设置不显示Stickerview边框
        for (TextStickerView stickerView :
                textList) {
            if (stickerView.getShowHelpBox()) {
                stickerView.setShowHelpBox(false);
            }
        }
        new Thread() {
            @Override
            public void run() {
                // This background thread waits one second after the help boxes are hidden and the
                // dialog is shown, and only then has the UI thread, which owns the views, capture
                // the container.
                SystemClock.sleep(1000);
                // The drawing cache may only be touched on the UI thread, so the capture is
                // wrapped in a FutureTask, posted there, and get() blocks this worker until it has
                // run.
                FutureTask<Bitmap> capture = new FutureTask<Bitmap>(new Callable<Bitmap>() {
                    @Override
                    public Bitmap call() {
                        frameLayout.setDrawingCacheEnabled(true);
                        // The bitmap is taken while the cache is still enabled, because disabling
                        // it at the next step releases the cache.
                        Bitmap newBitmap = Bitmap.createBitmap(frameLayout.getDrawingCache());
                        frameLayout.setDrawingCacheEnabled(false);
                        return newBitmap;
                    }
                });
                runOnUiThread(capture);
                Bitmap newBitmap;
                try {
                    newBitmap = capture.get();
                } catch (Exception e) {
                    // A failure during capture is rethrown unchecked here, which ends this thread
                    // before the waiting dialog is dismissed.
                    throw new RuntimeException(e);
                }
                SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMddHHmmss");
                Date curDate = new Date(System.currentTimeMillis());
                //获取到保存在SD卡的路径
                imageSavePath = formatter.format(curDate) + "paint.jpg";
                // The write runs on the worker thread. Only the UI part of the save is posted back
                // through runOnUiThread.
                final String path = tuyaView.saveToSDCard(newBitmap, imageSavePath);
                runOnUiThread(new Runnable() {
                    //刷新主线程操作
                    @Override
                    public void run() {
                        Log.e("现在图片的路径", path);
                        Intent intent = new Intent();
                        // The result carries the bare file name, not the full path that
                        // saveToSDCard returned.
                        intent.putExtra("imageSavePath", imageSavePath);
                        setResult(Activity.RESULT_OK, intent);
                        waitingDialog.dismiss();
                        Toast.makeText(TuyaActivity.this, getString(R.string.Saved), Toast.LENGTH_SHORT).show();
                        finish();
                    }
                });
            }
        }.start();
    }

    /**
     * 更改橡皮和画笔状态
     */
    private void aboutPaintStyleSetting() {
        // Toggles between pen and eraser. Going back to the pen also resets the shape to freehand.
        if (isPaint) {
            paintStyleSettingDesc(R.drawable.xiangpi, select_paint_style_eraser, false);
        } else {
            paintStyleSettingDesc(R.drawable.xiangpi, select_paint_style_paint, true);
            tuyaView.drawGraphics(DRAW_PATH);
        }
    }

    /**
     * 通知改变画笔状态业务
     *
     * @param paintStyleResouce//画笔样式图片资源
     * @param paintStyle//选择画笔样式标号
     */
    private void paintStyleSettingDesc(int paintStyleResouce, int paintStyle, boolean styleTarget) {
        // Keeps isPaint in step with the style just sent to TuyaView. The drawable argument plays
        // no part here.
        tuyaView.selectPaintStyle(paintStyle);
        isPaint = styleTarget;
    }

    /**
     * 改变画笔大小的布局显示状态
     */
    private void changeColorAndSizeState(int colorState, int sizeState) {
        // Only the size bar's visibility is set, from sizeState.
        sb_size.setVisibility(sizeState);
    }

    /**
     * Shared by both radio groups, so shape ids and colour ids are handled in one switch.
     * RadioGroup calls this only when the checked button changes, so tapping the button that is
     * already checked does nothing.
     */
    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        Log.e("log", "当前选择了颜色");
        switch (checkedId) {
            case R.id.btn_drawcycle://画圆
                Log.e("点击了", "");
                // Every shape pick turns painting back on, which also ends the text mode begun in
                // onClick.
                tuyaView.setCanPaint(true);
                tellPaintStyleAndSetDrawGraphics(DRAW_CIRCLE, select_paint_style_paint);
                break;
            case R.id.btn_drawrec://画矩形
                Log.e("点击了", "");
                tuyaView.setCanPaint(true);
                tellPaintStyleAndSetDrawGraphics(DRAW_RECTANGLE, select_paint_style_paint);
                break;
            case R.id.btn_picselect://画线
                Log.e("点击了", "");
                tuyaView.setCanPaint(true);
                tellPaintStyleAndSetDrawGraphics(DRAW_Line, select_paint_style_paint);
                break;
            case R.id.btn_drawarrow://画箭头
                Log.e("点击了", "");
                tuyaView.setCanPaint(true);
                tellPaintStyleAndSetDrawGraphics(DRAW_ARROW, select_paint_style_paint);
                break;
            case R.id.btn_null://画图
                Log.e("点击了", "");
                tuyaView.setCanPaint(true);
                tellPaintStyleAndSetDrawGraphics(DRAW_PATH, select_paint_style_paint);
                break;
            case R.id.btn_white:
                /***********画板颜色动作*************/
                //首先在画板中设置画笔颜色（这样方便以后图形变化的颜色操作）
                colorIndex = 0;
                selectPaintColorAndSetting(colorIndex);
                break;
            case R.id.btn_red:
                colorIndex = 1;
                selectPaintColorAndSetting(colorIndex);
                break;
            case R.id.btn_orangered:
                colorIndex = 2;
                selectPaintColorAndSetting(colorIndex);
                break;
            case R.id.btn_purple:
                colorIndex = 6;
                selectPaintColorAndSetting(colorIndex);
                break;
            case R.id.btn_green:
                colorIndex = 4;
                selectPaintColorAndSetting(colorIndex);
                break;
            case R.id.btn_yellow:
                colorIndex = 3;
                selectPaintColorAndSetting(colorIndex);
                break;
            case R.id.btn_blue:
                colorIndex = 5;
                selectPaintColorAndSetting(colorIndex);
                break;
            case R.id.btn_black:
                colorIndex = 7;
                selectPaintColorAndSetting(colorIndex);
                break;
        }
    }

    /**
     * 传达需要绘制的图形
     *
     * @param pathDrawGraphics
     */
    private void tellPaintStyleAndSetDrawGraphics(int pathDrawGraphics, int styleTarget) {
        if (isPaint) {
            tuyaView.drawGraphics(pathDrawGraphics);
        } else {
            tuyaView.selectPaintStyle(styleTarget);
            tuyaView.drawGraphics(pathDrawGraphics);
            isPaint = true;
        }
    }

    /**
     * 选择画板颜色
     *
     * @param which
     */
    private void selectPaintColorAndSetting(int which) {
        // Only the index is passed on; the matching colour is looked up inside TuyaView.
        tuyaView.selectPaintColor(which);
    }

    public Bitmap getBitmapFormUri(Activity ac, Uri uri) throws FileNotFoundException,
            IOException {
        // The first pass only reads the image size. decodeStream uses up the stream, so it is
        // closed here and the uri is opened again for the real decode.
        InputStream input = ac.getContentResolver().openInputStream(uri);
        BitmapFactory.Options onlyBoundsOptions = new BitmapFactory.Options();
        onlyBoundsOptions.inJustDecodeBounds = true;
        onlyBoundsOptions.inDither = true;// optional
        onlyBoundsOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        BitmapFactory.decodeStream(input, null, onlyBoundsOptions);
        input.close();
        // BitmapFactory reports -1 for both sizes when it cannot read the header, and the method
        // then returns null without decoding.
        originalWidth = onlyBoundsOptions.outWidth;
        originalHeight = onlyBoundsOptions.outHeight;
        if ((originalWidth == -1) || (originalHeight == -1))
            return null;

        //高度上限：按宽度480等比换算可用区域的高度
        float hh = 480 * realHeight / screenWidth;
        //宽度上限
        float ww = 480f;
        //缩放比。由于是固定比例缩放，只用高或者宽其中一个data进行计算即可
        int be = 1;//be=1表示不缩放
        // Only the longer side is checked against its cap, and a square image is checked by its
        // width. For example, 4000x3000 gives be = (int)(4000 / 480) = 8, and a power of
        // two like 8 decodes at 500x375.
        if (originalWidth >= originalHeight && originalWidth > ww) {//如果宽度大的话根据宽度固定大小缩放
            be = (int) (originalWidth / ww);
        } else if (originalWidth < originalHeight && originalHeight > hh) {//如果高度高的话根据高度固定大小缩放
            be = (int) (originalHeight / hh);
        }
        if (be <= 0)
            be = 1;

        BitmapFactory.Options bitmapOptions = new BitmapFactory.Options();
        bitmapOptions.inSampleSize = be;// 设置缩放比例
        bitmapOptions.inDither = true;// optional
        bitmapOptions.inPreferredConfig = Bitmap.Config.ARGB_8888;// optional
        input = ac.getContentResolver().openInputStream(uri);
        Bitmap bitmap2 = BitmapFactory.decodeStream(input, null, bitmapOptions);
        input.close();
        // Rotation comes last, so the recompressed pixels are what gets turned.
        return bitmapRotate(compressImage(bitmap2));
    }

    /**
     * Re-encodes as JPEG until the byte size is at most 100 KB, then decodes the result back into
     * a bitmap with the same pixel size.
     */
    public Bitmap compressImage(Bitmap image) throws IOException {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        image.compress(Bitmap.CompressFormat.JPEG, 100, baos);
        int options = 100;
        // The first pass of the loop repeats quality 100, and later passes use 90, 80 and so on.
        // The test uses whole kilobytes, so 103423 bytes counts as 100 and stops the loop.
        while (baos.toByteArray().length / 1024 > 100) {
            baos.reset();
            image.compress(Bitmap.CompressFormat.JPEG, options, baos);
            options -= 10;
        }

        Log.e("imageLength", "" + baos.toByteArray().length / 1024);
        ByteArrayInputStream isBm = new ByteArrayInputStream(baos.toByteArray());
        Bitmap bitmap = BitmapFactory.decodeStream(isBm, null, null);
        isBm.close();
        baos.close();

        return bitmap;
    }

    //按EXIF方向旋转图片
    private Bitmap bitmapRotate(Bitmap bitmap) {
        Matrix matrix = new Matrix();
        try {
            // EXIF is read from the file path, not from the uri. If reading fails, the matrix
            // stays identity and the bitmap is returned unturned.
            ExifInterface exifInterface = new ExifInterface(photopath);
            int degree = exifInterface.getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL);

            matrix.reset();
            // Only plain 90, 180 and 270 degree turns are handled. Mirrored orientations leave the
            // matrix as identity.
            if (degree == ExifInterface.ORIENTATION_ROTATE_90) {//旋转90度时高宽互换
                matrix.postRotate(90);
                // isSidesSwapped is read by initData once this returns. Only 90 and 270 degrees
                // swap width and height, and 180 keeps them.
                isSidesSwapped = true;
            }
            if (degree == ExifInterface.ORIENTATION_ROTATE_180) {
                matrix.postRotate(180);
            }
            if (degree == ExifInterface.ORIENTATION_ROTATE_270) {
                matrix.postRotate(270);
                isSidesSwapped = true;
            }

        } catch (IOException e) {
            e.printStackTrace();
        }
        // Always builds a new bitmap through the matrix with filtering on, even when no turn is
        // needed.
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }

    /**
     * 返回时提示是否退出
     */
    private void backAlertShow() {
        // Only TuyaView's stroke list is checked, so a screen with text stickers but no strokes
        // closes without asking.
        if (tuyaView.getSavePath().size() <= 0 || tuyaView.getSavePath() == null) {  //没有在画布上绘制东西
            finish();
        } else {
            if (tuyaView.getSavePath().size() > 0) {
                // The buttons are cancel then sure, so position 1 is the confirm.
                new AlertView(getString(R.string.Reminder), getString(R.string.Whether), null, null, new String[]{getString(R.string.cancel), getString(R.string.sure)}, this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 1) {//点击了确定
                            finish();
                        }
                    }
                }).show();
            }
        }
    }

    private void saveAlertShow() {
            // Position 1 is the sure button, which starts the save.
            new AlertView(getString(R.string.Reminder), getString(R.string.save), null, null, new String[]{getString(R.string.cancel), getString(R.string.sure)}, this, AlertView.Style.Alert, new OnItemClickListener() {
                @Override
                public void onItemClick(Object o, int position) {
                    if (position == 1) {//点击了确定
                        aboutSaveToSd();
                    }
                }
            }).show();
    }

    /**
     * 清空画布时提示是否第二次确认清空画布
     */
    private void againAlertShow() {
        // With no strokes, the clear tap does nothing and no dialog appears.
        if (tuyaView.getSavePath().size() <= 0 || tuyaView.getSavePath() == null) {  //没有绘制任何东西不用清屏
        } else {  //绘制了一些东西
            if (tuyaView.getSavePath().size() > 0) {
                new AlertView(getString(R.string.Reminder), getString(R.string.clear), null, null, new String[]{getString(R.string.cancel), getString(R.string.sure)}, this, AlertView.Style.Alert, new OnItemClickListener() {
                    @Override
                    public void onItemClick(Object o, int position) {
                        if (position == 1) {//点击了清屏
                            // On confirm, the canvas is reset, paint style is restored and
                            // freehand drawing (DRAW_PATH) is selected. This way an
                            // earlier eraser or shape choice does not carry over.
                            tuyaView.clear();
                            paintStyleSettingDesc(R.drawable.xiangpi, select_paint_style_paint, true);
                            tuyaView.drawGraphics(DRAW_PATH);
                        }
                    }
                }).show();
            }
        }
    }

    /**
     * 展示添加文字输入框
     *
     */
    private void showTextStickerDialog() {
        // The dialog and its views are built once and reused. Only the text field is reset on each
        // show.
        if (mTextStickerDialog == null) {
            mTextStickerDialog = new AlertDialog.Builder(this).create();
            View view = mInflater.inflate(R.layout.text_sticker, null);
            mTextStickerDialog.setView(view);
            mEtStickerText = getViewById(R.id.dialog_sticker_text, view);
            mBtnDialogConfirm = getViewById(R.id.dialog_sticker_text_confirm_btn, view);
            mTextStickerDialog.setCanceledOnTouchOutside(true);
            mBtnDialogConfirm.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Empty text shows a toast and keeps the dialog open.
                    if (mEtStickerText.getText().toString().equals("")) {
                        Toast.makeText(TuyaActivity.this, getString(R.string.Please), Toast.LENGTH_SHORT).show();
                    }else {
                        mTextStickerDialog.dismiss();
                        // The sticker spans the screen width and the fitted height, takes the
                        // colour picked at confirm time, and is added after TuyaView so it draws
                        // above the strokes.
                        TextStickerView tStickView = new TextStickerView(TuyaActivity.this, screenWidth, realHeight);
                        tStickView.setTextColor(paintColor[colorIndex]);
                        tStickView.setText(mEtStickerText.getText().toString());
                        // The flag is the id that delectSticker later looks for.
                        tStickView.setFlag(stickerNum);
                        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                                ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                        layoutParams.addRule(RelativeLayout.CENTER_VERTICAL, RelativeLayout.TRUE);
                        frameLayout.addView(tStickView, layoutParams);
                        textList.add(tStickView);
                        tStickView.setDelegate(TuyaActivity.this);
                        stickerNum++;
                        tuyaView.setCanPaint(true);
                        // After a sticker is placed, drawing resumes in freehand pen mode.
                        tellPaintStyleAndSetDrawGraphics(DRAW_PATH, select_paint_style_paint);
                    }

                }
            });
            view.findViewById(R.id.dialog_sticker_text_cacle_btn).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    mTextStickerDialog.dismiss();
                }
            });
        }

        if (!mTextStickerDialog.isShowing()) {
            mEtStickerText.setText("");
            mTextStickerDialog.show();
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

    }

    //退出时释放照片
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The decoded photo stays the container's background while the screen lives, so it is
        // released only when the screen is destroyed.
        if (photoBmp != null) {
            photoBmp.recycle();
            photoBmp = null;
        }

    }

    @Override
    //删除文字view，即List里面的Array，同时也在Activity里面删除控件本身
    public void delectSticker(int value) {
        for (TextStickerView stickV :
                textList) {
            if (stickV.getFlag() == value) {
                stickV.setDelegate(null);
                textList.remove(stickV);
                frameLayout.removeView(stickV);
                // Leaving the loop right after remove keeps the for-each iterator from stepping
                // over the changed list.
                break;
            }
        }
    }

    /**
     * Applies the bar position as the stroke size on each change and when a drag starts. Stopping
     * a drag changes nothing.
     */
    class MySeekChangeListener implements SeekBar.OnSeekBarChangeListener {

        public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
            //设置画笔大小
            tuyaView.selectPaintSize(seekBar.getProgress());
        }

        @Override
        public void onStartTrackingTouch(SeekBar seekBar) {
            //设置画笔大小
            tuyaView.selectPaintSize(seekBar.getProgress());
        }

        @Override
        public void onStopTrackingTouch(SeekBar seekBar) {

        }
    }

    /**
     * 简便获取控件
     *
     * @param id
     * @param <VT>
     * @return
     */
    protected <VT extends View> VT getViewById(@IdRes int id, View view) {
        // The type at the call site decides the result, and a mismatch only fails with
        // ClassCastException at the assignment.
        return view.findViewById(id);
    }

    /**
     * 展示提交对话框
     */
    private void showWaitingDialog() {
        // A new non-cancelable dialog is made for each save, so back cannot close it. The save
        // thread's UI step dismisses it.
        waitingDialog = new ProgressDialog(this);
        waitingDialog.setMessage(getString(R.string.saving));
        waitingDialog.setIndeterminate(true);
        waitingDialog.setCancelable(false);
        waitingDialog.show();
    }

    /**
     * Captures the container, writes it to the cropped-image file as the crop source, and starts
     * UCrop with the receive-image file as its output. Any old output file is deleted first.
     */
    private void pushToCut() {
        //裁剪结果的保存路径
        final String path = Environment.getExternalStorageDirectory() + "/tallavel/ImageMoment/" + SAMPLE_RECEVICE_IMAGE_NAME;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        frameLayout.setDrawingCacheEnabled(true);

        Bitmap newBitmap = Bitmap.createBitmap(frameLayout.getDrawingCache());

        frameLayout.setDrawingCacheEnabled(false);
        UCrop uCrop = UCrop.of(saveToLocal(newBitmap), Uri.fromFile(new File(path)));
        uCrop = uCrop.useSourceImageAspectRatio();
        uCrop = advancedConfig(uCrop);
        uCrop.start(TuyaActivity.this);
    }

    /**
     * JPEG output at quality 100 with free-style cropping, so the frame can be resized away from
     * the source aspect ratio set earlier, plus black toolbar and status bar.
     */
    private UCrop advancedConfig(@NonNull UCrop uCrop) {
        UCrop.Options options = new UCrop.Options();
        options.setCompressionFormat(Bitmap.CompressFormat.JPEG);
        options.setCompressionQuality(100);
        options.setFreeStyleCropEnabled(true);
        options.setToolbarColor(Color.BLACK);
        options.setStatusBarColor(Color.BLACK);
        return uCrop.withOptions(options);
    }

    /**
     * Results from started screens, the crop screen included, are not handled here, and super is
     * not called.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }

    /**
     * 本地缓存
     *
     * @param bitmap
     * @return
     */
    private Uri saveToLocal(Bitmap bitmap) {
        // Deletes any previous file, writes the bitmap as JPEG at quality 100 and closes the
        // stream in finally. The file uri is returned even when writing failed.
        String path = Environment.getExternalStorageDirectory() + "/tallavel/ImageMoment/" + SAMPLE_CROPPED_IMAGE_NAME;
        File file = new File(path);
        if (file.exists()) {
            file.delete();
        }
        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(file);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 100, fos);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (fos != null) {
                try {
                    fos.close();
                } catch (IOException e) {
                }
            }

        }
        return Uri.fromFile(new File(path));
    }
}
