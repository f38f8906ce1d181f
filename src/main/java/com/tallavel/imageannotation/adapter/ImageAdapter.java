/*
 * Shows one image file per item as a page that is exactly `width` wide and as tall as the list.
 * The image is decoded when its item is bound, in two passes: the first reads only the size, and
 * the second decodes with a sample size chosen from the page's width and height.
 */
package com.tallavel.imageannotation.adapter;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 每个路径一页全屏图片
 */
public class ImageAdapter extends RecyclerView.Adapter<ImageAdapter.ViewHolder> {

    /**
     * The list is kept as passed, so its current size is always the item count.
     */
    private final List<String> paths;
    private final Context context;
    private final int width, height;

    public ImageAdapter(List<String> paths, Context context, int width, int height) {
        this.paths = paths;
        this.context = context;
        this.width = width;
        this.height = height;
    }

    static class ViewHolder extends RecyclerView.ViewHolder {
        final ImageView imageView;

        ViewHolder(ImageView imageView) {
            super(imageView);
            this.imageView = imageView;
        }
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        ImageView imageView = new ImageView(context);
        // Fixing the page width keeps each item exactly one page wide. FIT_CENTER keeps the
        // image's proportions inside it.
        imageView.setLayoutParams(new RecyclerView.LayoutParams(width, ViewGroup.LayoutParams.MATCH_PARENT));
        imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
        return new ViewHolder(imageView);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        String path = paths.get(position);
        // Decoded at the smallest power-of-two step that still covers the page.
        BitmapFactory.Options options = new BitmapFactory.Options();
        // This pass fills only outWidth and outHeight, without allocating pixels. For a file that
        // cannot be decoded, BitmapFactory sets outWidth to -1, so the loop below never runs.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sampleSize = 1;
        // Example: a 4000x3000 file on a 1000x800 page. With sample size 1, the halved size
        // 2000x1500 covers the page, so the size becomes 2. Halving again gives 1000x750, whose
        // height is below 800, so the loop stops at 2 and decodes about 2000x1500.
        while (options.outWidth / (sampleSize * 2) >= width && options.outHeight / (sampleSize * 2) >= height) {
            sampleSize *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sampleSize;
        // A file that fails to decode gives a null bitmap, and the page is left empty.
        holder.imageView.setImageBitmap(BitmapFactory.decodeFile(path, options));
    }

    @Override
    public int getItemCount() {
        return paths.size();
    }
}
