/*
 * Downloads image bytes with NetworkController.getWapDataAutoForward, passing
 * NetworkController.getForwardRegexList(), and decodes them. isCache is true, so after one
 * successful load AsyncImageLoader serves the same URL from disk under Util.md5 of the URL.
 */
package com.alrelor.android.tools.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alrelor.android.tools.network.HttpDataBean;
import com.alrelor.android.tools.network.NetworkController;
import com.alrelor.android.tools.util.Util;

/**
 * 根据网络地址进行加载
 */
public class LoaderByURL extends LoaderInterfaces {
    private Context context = null;
    private String url = null;
    private OnLoaderListener onLoaderListener = null;

    public LoaderByURL(Context context, String url,
                       OnLoaderListener onLoaderListener) {
        this.context = context;
        this.url = url;
        this.onLoaderListener = onLoaderListener;
    }

    @Override
    public String getKey() {
        return Util.md5(url);
    }

    @Override
    public String getInfo() {
        return url;
    }

    @Override
    public boolean isCache() {
        return true;
    }

    @Override
    public OnLoaderListener getOnLoaderListener() {
        return onLoaderListener;
    }

    @Override
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        try {
            HttpDataBean hdb = NetworkController.getWapDataAutoForward(
                    context, url, null, null, null, 0L,
                    NetworkController.getForwardRegexList(), 500L, 5);
            // A null response, undecodable bytes or any exception during fetch or decode all yield
            // null, which the listener receives as the result.
            if (hdb != null) {
                bitmap = BitmapFactory.decodeByteArray(hdb.getData(), 0,
                        hdb.getData().length);
                if (bitmap != null) {
                    return bitmap;
                }
            }
        } catch (Exception e) {
        }
        return null;
    }
}
