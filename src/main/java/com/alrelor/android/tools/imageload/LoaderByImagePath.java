/*
 * Decodes a bitmap directly from a local image file path when AsyncImageLoader runs it on a pool
 * thread; the key is Util.md5 of the path, and isCache returns false, so results never go to the
 * disk cache.
 */
package com.alrelor.android.tools.imageload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

/**
 * 根据图片文件下载图片
 */
public class LoaderByImagePath extends LoaderInterfaces {
    private String imagePath = null;
    private OnLoaderListener onLoaderListener = null;

    /**
     * @param imagePath
     * @param onLoaderListener
     */
    public LoaderByImagePath(String imagePath, OnLoaderListener onLoaderListener) {
        this.imagePath = imagePath;
        this.onLoaderListener = onLoaderListener;
        MLog.i("图片地址：" + imagePath);
    }

    @Override
    public String getKey() {
        return Util.md5(imagePath);
    }

    @Override
    public String getInfo() {
        return imagePath;
    }

    @Override
    public boolean isCache() {
        return false;
    }

    @Override
    public OnLoaderListener getOnLoaderListener() {
        return onLoaderListener;
    }

    @Override
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        try {
            // Returns null when the file cannot be decoded or decoding throws; the result is
            // logged either way.
            bitmap = android.graphics.BitmapFactory.decodeFile(this.imagePath);
        } catch (Exception e) {
        }
        MLog.i("得到图片:" + bitmap);
        return bitmap;
    }

}
