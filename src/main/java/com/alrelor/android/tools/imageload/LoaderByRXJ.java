/*
 * Reads one named entry from a password-protected RXJ_FS archive and decodes its bytes as a
 * bitmap. Because isCache is true, AsyncImageLoader saves the image under getKey() and serves
 * later identical requests from disk without reopening the archive.
 */
package com.alrelor.android.tools.imageload;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.RXJ_FS;
import com.alrelor.android.tools.util.Util;

/**
 * 根据rxj文件加载图片
 */
public class LoaderByRXJ extends LoaderInterfaces {
    private String rxjFilePath = null;// 文件路径
    private String password = null;// 文件密码
    private String imageName = null;// 图片名称
    private OnLoaderListener onLoaderListener = null;

    /**
     * 创建图片加载器
     *
     * @param rxjFilePath      rxj文件路径
     * @param password         rxj密码
     * @param imageName        图片名称
     * @param onLoaderListener 图片加载完成后的回调
     */
    public LoaderByRXJ(String rxjFilePath, String password, String imageName,
                       OnLoaderListener onLoaderListener) {
        this.rxjFilePath = rxjFilePath;
        this.password = password;
        // Names differing only in case, such as Icon.PNG and icon.png, share one key, cache file
        // and archive lookup; null stays null.
        this.imageName = imageName != null ? imageName.toLowerCase() : imageName;
        this.onLoaderListener = onLoaderListener;
    }

    @Override
    public String getKey() {
        // The password is part of the key, so one image opened with two passwords gives two tasks
        // and two cache files.
        return Util.md5(rxjFilePath + "|" + password + "|" + imageName);
    }

    @Override
    public String getInfo() {
        return rxjFilePath + "|" + password + "|" + imageName;
    }

    @Override
    public boolean isCache() {
        return true;
    }

    @Override
    public Bitmap getBitmap() {
        Bitmap bitmap = null;
        // Failing to open, a missing entry, empty data or an exception all return null; finally
        // closes the archive whenever it was opened.
        RXJ_FS rxj_fs = RXJ_FS.openFile(rxjFilePath, password, null);
        try {
            if (rxj_fs != null) {
                RXJ_FS.RXJ_File_Info rfi = rxj_fs.getFileInfo(imageName);
                if (rfi != null) {
                    byte[] data = rfi.readFile();
                    if (data != null && data.length > 0) {
                        bitmap = BitmapFactory.decodeByteArray(data, 0,
                                data.length);
                    }
                } else
                    MLog.i("没找到指定的图标:" + imageName + " file:" + rxjFilePath);
            } else {
                MLog.i("打开失败:" + rxjFilePath);
            }
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (rxj_fs != null)
                rxj_fs.closeFile();
        }
        return bitmap;
    }

    @Override
    public OnLoaderListener getOnLoaderListener() {
        return onLoaderListener;
    }
}
