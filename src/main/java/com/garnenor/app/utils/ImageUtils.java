/*
 * Resolves image URIs to file paths and decodes thumbnails scaled to a requested size.
 */
package com.garnenor.app.utils;

import android.app.Activity;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.provider.MediaStore;

public class ImageUtils {

    /** file:// 形式的uri直接取其路径，其他返回null */
    public static String getAbsolutePathFromNoStandardUri(Uri uri) {
        // Any other scheme, such as content, gives null.
        return "file".equals(uri.getScheme()) ? uri.getPath() : null;
    }

    /** 通过媒体库查询图片的绝对路径 */
    public static String getAbsoluteImagePath(Activity context, Uri uri) {
        String[] proj = {MediaStore.Images.Media.DATA};
        Cursor cursor = context.getContentResolver().query(uri, proj, null, null, null);
        if (cursor == null) {
            return null;
        }
        try {
            // Reads the DATA column of the first row. An empty result gives null, and the cursor
            // is closed either way.
            return cursor.moveToFirst() ? cursor.getString(cursor.getColumnIndexOrThrow(proj[0])) : null;
        } finally {
            cursor.close();
        }
    }

    /** 按给定宽高生成缩略图 */
    public static Bitmap loadImgThumbnail(String filePath, int w, int h) {
        BitmapFactory.Options opts = new BitmapFactory.Options();
        // This first decode reads only the size into outWidth and outHeight, without allocating
        // pixels.
        opts.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(filePath, opts);
        // Example: a 4000x3000 image for 400x300 gives min(10, 10) = 10, which the decoder rounds
        // down to the power of two 8. Results below 1 are raised to 1.
        opts.inSampleSize = Math.max(1, Math.min(opts.outWidth / w, opts.outHeight / h));
        opts.inJustDecodeBounds = false;
        Bitmap bitmap = BitmapFactory.decodeFile(filePath, opts);
        // extractThumbnail center-crops the scaled bitmap to exactly w by h.
        return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, w, h);
    }
}
