/*
 * Opens a raw resource, decodes it into a Bitmap, and closes the stream whether decoding returns
 * or throws. The result is null when the data is not an image.
 */
package com.tallavel.imageannotation.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.IOException;
import java.io.InputStream;

public class SizeUtils {

    /**
     * 读取图片资源为Bitmap
     */
    public static Bitmap readBitMap(Context context, int resId) {
        InputStream is = context.getResources().openRawResource(resId);
        try {
            return BitmapFactory.decodeStream(is);
        } finally {
            try {
                is.close();
            } catch (IOException e) {
            }
        }
    }
}
