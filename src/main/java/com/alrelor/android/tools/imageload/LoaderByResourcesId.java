/*
 * Decodes an app resource by ID through the context's Resources. The key is Util.md5 of the
 * decimal ID, so ID 42 is digested as the string "42". isCache returns false, so nothing is
 * written to the disk cache.
 */
package com.alrelor.android.tools.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alrelor.android.tools.util.Util;

/**
 * 根据资源ID进行加载
 */
public class LoaderByResourcesId extends LoaderInterfaces {
    private Context context = null;
    private int resourcesId = 0;
    private OnLoaderListener onLoaderListener = null;

    /**
     * 根据资源ID加载图片
     *
     * @param context          上下文
     * @param resourcesId      资源id
     * @param onLoaderListener 图片加载完成后的回调
     */
    public LoaderByResourcesId(Context context, int resourcesId,
                               OnLoaderListener onLoaderListener) {
        this.context = context;
        this.resourcesId = resourcesId;
        this.onLoaderListener = onLoaderListener;
    }

    @Override
    public String getKey() {
        return Util.md5(Integer.toString(resourcesId));
    }

    @Override
    public String getInfo() {
        return Integer.toString(resourcesId);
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
            // Returns null when decoding fails or throws, including resources that are not bitmap
            // images.
            bitmap = BitmapFactory.decodeResource(context.getResources(),
                    resourcesId);
        } catch (Exception e) {
        }
        return bitmap;
    }

}
