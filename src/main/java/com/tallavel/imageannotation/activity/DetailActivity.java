/*
 * Full-screen horizontal pager over image file paths passed in the "data" extra, opening at the
 * "index" extra and showing "position/count" in the title. PagingScrollHelper reports page changes
 * through scrollItem, which keeps index in step with the visible page. Share and Delete both act
 * on the image at index. A confirmed delete removes the file and its list entry. On leaving, the
 * remaining paths are returned as the result only if something was deleted.
 */
package com.tallavel.imageannotation.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.content.FileProvider;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.bigkoo.alertview.AlertView;
import com.bigkoo.alertview.OnItemClickListener;
import com.cysano.common.base.BaseActivity;
import com.tallavel.imageannotation.R;
import com.tallavel.imageannotation.adapter.ImageAdapter;
import com.tallavel.imageannotation.helper.PagingScrollHelper;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class DetailActivity extends BaseActivity implements PagingScrollHelper.scrollDelegate {

    private RecyclerView recyclerView;
    private TextView titleTextView;
    private PagingScrollHelper scrollHelper;
    public ImageAdapter adapter;
    /**
     * 1-based position of the shown image, used for the title and, minus one, as the list
     * position; it is 0 once the list is empty.
     */
    private int index;
    private List<String> imageCellList;
    /**
     * Image count shown in the title; deleteImage lowers it along with the list.
     */
    private int imageNum;
    private Button shareBu, deleteBu,backBu;
    /**
     * Set by the first confirmed delete; it decides whether a result is returned on exit.
     */
    private boolean haveChange = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.detail_layout);
        // Status bar colour can only be set from Lollipop on.
        if(android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP){
            Window window = getWindow();
            window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            window.setStatusBarColor(getResources().getColor(R.color.main_color));
        }
        titleTextView = findViewById(R.id.detaile_title);
        shareBu = findViewById(R.id.detaile_shareBu);
        shareBu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                shareWithImage();
            }
        });
        deleteBu = findViewById(R.id.detaile_deleteBu);
        deleteBu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                deleteImage();
            }
        });

        // Does the same as onBackPressed: marks the helper as finishing, then returns the changed
        // list if there was a delete.
        findViewById(R.id.detail_backBu).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                scrollHelper.setIsfinish(true);
                if (haveChange) {
                    Intent intent = new Intent();
                    intent.putExtra("isChange", 1);
                    intent.putExtra("detaileData", imageCellList.toArray(new String[imageCellList.size()]));
                    setResult(RESULT_OK, intent);
                }

                finish();
            }
        });
        // Data must come first, since the adapter and scroll helper built in initWithView read
        // imageCellList and index.
        initWithData();
        initWithView();
    }

    @Override
    protected ViewGroup getBannerViewContainer() {
        return findViewById(R.id.detail_banner);
    }

    public void initWithData() {
        Intent intent = getIntent();
        // The caller must supply the "data" extra; with a null array, Arrays.asList would throw.
        String[] data = intent.getStringArrayExtra("data");
        // Copied into an ArrayList because the list from Arrays.asList has a fixed size, and
        // deleteImage removes entries.
        imageCellList = new ArrayList<>(Arrays.asList(data));
        imageNum = imageCellList.size();
        // The extra is 0-based; for example, 0 becomes index 1, and with five images the title
        // reads "1/5".
        index = intent.getIntExtra("index", 0) + 1;
        Log.e("log", index + "");
        titleTextView.setText(String.format("%d/%d", index, imageNum));
    }

    public void initWithView() {
        WindowManager windowManager = this.getWindowManager();
        DisplayMetrics outMetrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(outMetrics);
        int screenWidth = outMetrics.widthPixels;
        int screenheight = outMetrics.heightPixels;
        recyclerView = findViewById(R.id.detail_recyclerView);
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new ImageAdapter(imageCellList, this, screenWidth, screenheight);

        recyclerView.setAdapter(adapter);

        scrollHelper = new PagingScrollHelper();
        scrollHelper.setUpRecycleView(recyclerView, screenWidth, recyclerView.getHeight());
        scrollHelper.scroNum(index);
        scrollHelper.setDelegate(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // What onPause let go is taken back, so swipes update the title and deletes reach the list.
        scrollHelper.setDelegate(this);
        // The field is read back from the RecyclerView because onPause cleared it.
        adapter = (ImageAdapter) recyclerView.getAdapter();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Detached here until onResume, so page changes while paused do not update the title.
        scrollHelper.setDelegate(null);
        // While paused the field is null, so deleteImage relies on the activity being resumed.
        if (adapter != null) {
            adapter = null;
        }
    }

    @Override
    public void scrollItem() {
        Log.e("log", "代理走过了");
        // The helper's page index is 0-based; page 2 shows as "3/N".
        index = scrollHelper.getPageIndex() + 1;
        if (imageCellList.size() == 0) {
            index = 0;
        }
        Log.e("index", "" + index);
        titleTextView.setText(String.format("%d/%d", index, imageNum));
    }

    public void deleteImage() {
        // Buttons are listed cancel then sure, so position 1 is the confirm choice.
        new AlertView(getString(R.string.Reminder), getString(R.string.remove), null, null, new String[]{getString(R.string.cancel), getString(R.string.sure)}, this, AlertView.Style.Alert, new OnItemClickListener() {
            @Override
            public void onItemClick(Object o, int position) {

                // index is 0 once every image has been deleted
                if (position == 1 && index > 0) {
                    haveChange = true;
                    // 0-based list position of the shown image.
                    int temIndex = index - 1;
                    String path = imageCellList.get(temIndex);
                    Log.e("path", path);
                    File file = new File(path);
                    // If the file is already gone, neither the list nor the title changes,
                    // although haveChange is already set.
                    if (file.exists()) {
                        // Deleting the last image moves index back onto the new last one. For
                        // example, at 3 of 3 it becomes 2 and the title reads "2/2", while a lone
                        // image leaves "0/0". Otherwise index stays put and now points at the next
                        // image, which shifts into that slot.
                        if (index == imageCellList.size()) {
                            index--;
                        }
                        imageNum--;
                        // The title is set from the already adjusted index and count, before the
                        // entry is removed.
                        titleTextView.setText(String.format("%d/%d", index, imageNum));
                        imageCellList.remove(temIndex);
                        adapter.notifyDataSetChanged();
                        // Runs when the shown position equals the new size, meaning the last page
                        // is showing. The helper is then told the new page count; deleting image 2
                        // of 3, for example, leaves index 2 and size 2.
                        if (index == imageCellList.size()) {
                            scrollHelper.setPageNum(imageCellList.size());
                        }
                        // The file is removed from disk only after the list and the view are
                        // updated.
                        file.delete();
                    }
                }
            }
        }).show();
    }

    public void shareWithImage() {
        // nothing to share once every image has been deleted
        if (index < 1) {
            return;
        }
        // index is 1-based, so the list entry is at index - 1.
        String path = imageCellList.get(index - 1);
        Log.e("path", path);
        Intent shareIntent = new Intent();
        shareIntent.setAction(Intent.ACTION_SEND);
        shareIntent.setType("image/jpeg");
        // A bare path has no scheme, so the image is handed on as a content URI that the
        // receiving app may read.
        shareIntent.putExtra(Intent.EXTRA_STREAM, FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", new File(path)));
        // Lets the receiving app read the content URI without holding storage permission itself.
        shareIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
        startActivity(Intent.createChooser(shareIntent, "Share"));
    }

    @Override
    public void onBackPressed() {
        // The result carries isChange = 1 and the remaining paths under "detaileData"; with no
        // deletes no result is set, so the caller sees the default RESULT_CANCELED.
        scrollHelper.setIsfinish(true);
        if (haveChange) {
            Intent intent = new Intent();
            intent.putExtra("isChange", 1);
            intent.putExtra("detaileData", imageCellList.toArray(new String[imageCellList.size()]));
            setResult(RESULT_OK, intent);
        }
        finish();
    }
}
