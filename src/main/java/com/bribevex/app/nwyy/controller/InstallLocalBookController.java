/*
 * Installs course files bundled in the app's assets under the lesson folder, running as a
 * Runnable. run reports onStart, calls copyLesson, reports onErr if an exception escapes, and then
 * reports onEnd in every case. copyLesson copies each .rxj asset into the work directory,
 * overwriting any existing copy, and passes each non-empty copy to installLesson. installLesson
 * reads an id from the copied file, which must match digits_digits, and opens the companion .rx
 * asset through RXJ_FS. It exports entry 1 as <bookId>.jpg and hands entry 0 to
 * MediaBookController.parseXMLToBook.
 */
package com.bribevex.app.nwyy.controller;

import android.content.Context;
import android.content.res.AssetManager;

import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.RXJ_FS;
import com.alrelor.android.tools.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * 安装本地课程<br>
 * 安装本地课程,首先将{@link #LESSON_DIR}目录下的所有课件全部拷贝到磁盘上,然后调用
 * <code>installLesson()</code>进行安装
 */
public class InstallLocalBookController implements Runnable {

    private Context context = null;
    private static final String LESSON_DIR = "lesson";
    /**
     * Optional; every callback is guarded by a null check.
     */
    private OnLoadListener onLoadListener = null;

    /** 构造函数 */
    public InstallLocalBookController(Context context, OnLoadListener onLoadListener) {
        this.context = context;
        this.onLoadListener = onLoadListener;
    }

    @Override
    public void run() {
        if (null != onLoadListener) {
            onLoadListener.onStart();
        }
        // copyLesson catches IOException and each per-file exception itself, so onErr fires only
        // for exceptions not caught inside it.
        try {
            copyLesson();
        } catch (Exception e) {
            e.printStackTrace();
            if (null != onLoadListener) {
                onLoadListener.onErr();
            }
        }
        // This sits outside the try block, so onEnd follows onErr as well as normal completion.
        if (null != onLoadListener) {
            onLoadListener.onEnd();
        }
    }

    /** 拷贝课件文件到指定的磁盘目录中 */
    public void copyLesson() {
        AssetManager assetManager = context.getAssets();
        String[] files = null;
        InputStream is = null;
        FileOutputStream fOut = null;
        try {
            // If listing the folder throws an IOException, the outer catch only prints it, and no
            // file is copied or installed.
            files = assetManager.list(LESSON_DIR);
            // Logs every asset name, including files that are later skipped because they are not
            // .rxj.
            for (String string : files) {
                MLog.i("文件名:" + string);
            }
            for (String filename : files) {
                // The name is lowercased before the check, so both "a.rxj" and "A.RXJ" are copied.
                if (filename.toLowerCase().endsWith(".rxj")) {
                    // 拷贝出去并覆盖
                    File outFile = new File(AppUtil.getWorkDir() + File.separator + filename);
                    // The try is per file, so a failed copy is printed and the loop moves on to
                    // the next asset.
                    try {
                        is = context.getAssets().open(LESSON_DIR + "/" + filename);
                        fOut = new FileOutputStream(outFile);
                        byte[] buffer = new byte[1024];
                        int byteCount = 0;
                        // Reads in 1024-byte chunks and writes only byteCount bytes, so a short
                        // final chunk adds no stale bytes.
                        while ((byteCount = is.read(buffer)) != -1) {// 循环从输入流读取
                                                                     // buffer字节
                            fOut.write(buffer, 0, byteCount);// 将读取的输入流写入到输出流
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    } finally {
                        // Both streams are closed in finally for every file, and close errors are
                        // ignored so they cannot stop the loop.
                        if (is != null) {
                            try {
                                is.close();
                            } catch (Exception e) {
                            }
                        }
                        if (fOut != null) {
                            try {
                                fOut.close();
                            } catch (Exception e) {
                            }
                        }
                    }
                    // Installation is skipped when the copy left no file or an empty one; any
                    // non-empty file is passed on.
                    if (null == outFile || outFile.exists() == false || outFile.length() <= 0) {
                        MLog.i("文件数据有误:" + filename);
                    } else {
                        installLesson(context, outFile);
                    }
                }
            }
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    private void installLesson(Context context, File file2) {
        // The id read from the copied file must match digits, underscore, digits (for example
        // "12_345"); otherwise the method returns without installing anything.
        String bookName = RXJ_FS.RXJ_FS_getKJ_ID(file2.getPath());
        MLog.i("file:" + file2.getPath());
        MLog.i("bookName:|" + bookName + "|");
        if (bookName == null || Util.isMatcher(bookName, "\\d+_\\d+") == false) {
            return;
        }
        // Both the numeric book id and the group id are derived from that same name through
        // AppUtil.
        long bookId = AppUtil.getParentIdByName(bookName);
        String groupId = AppUtil.getGroupIdByName(bookName);
        File file_ = new File(AppUtil.getWorkDir());
        MLog.i("bookId:" + bookId + " groupId:" + groupId);
        // The registration data comes from the asset <id>.rx in the lesson folder. If reading it
        // fails, readRegFile returns null and that null is passed to openFile.
        String regName = bookName + ".rx";
        RXJ_FS rxFS = RXJ_FS.openFile(regName, null, readRegFile(context, regName));
        try {
            if (null != rxFS) {
                // 解压图片
                int n = rxFS.exportFileData(1, file_.getPath() + File.separator + bookId + ".jpg");
                MLog.i("解压图片:" + n);
                // 安装课件
                byte[] xmlData = rxFS.readFileData(0);// 安装
                MediaBookController mbc = MediaBookController.getInstance(context);
                int code = mbc.parseXMLToBook(bookId, null, groupId, 0, xmlData, file2);
                // A code above 0 means success and -4 means not purchased; any other code is a
                // failure. Every outcome is only logged, and neither the caller nor the listener
                // is told.
                if (code > 0) {
                    MLog.i("安装成功!");
                } else if (code == -4) {
                    MLog.i("没购买!");
                } else {
                    MLog.i("安装失败,错误代码:" + code);
                }
            } else {
                MLog.i("安装失败,找不到文件或文件错误!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            MLog.i("安装课件的时候出错了...");
        } finally {
            // closeFile runs whenever openFile returned a handle, even when parsing threw; a close
            // failure is only logged.
            if (null != rxFS) {
                try {
                    rxFS.closeFile();
                } catch (Exception e) {
                    MLog.i("关闭文件的时候出错了!");
                }
            }
        }
    }

    /**
     * Returns the whole asset as bytes, or null if opening or reading fails. A missing <id>.rx
     * asset therefore yields null.
     */
    private byte[] readRegFile(Context context, String regName) {
        byte[] result = null;
        InputStream inStream = null;
        ByteArrayOutputStream bout = null;
        try {
            inStream = context.getAssets().open(LESSON_DIR + "/" + regName);
            bout = new ByteArrayOutputStream();
            byte[] buffer = new byte[1024];
            int byteCount = 0;
            while ((byteCount = inStream.read(buffer)) != -1) {
                bout.write(buffer, 0, byteCount);
            }
            // result is assigned only after the read loop finishes, so a read that fails partway
            // returns null rather than partial data.
            result = bout.toByteArray();
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            if (inStream != null) {
                try {
                    inStream.close();
                } catch (Exception e) {
                }
            }
            if (bout != null) {
                try {
                    bout.close();
                } catch (Exception e) {

                }
            }
        }
        return result;
    }

    /** 进度回调接口 */
    public interface OnLoadListener {

        /** 开始安装本地课件 */
        void onStart();

        /** 安装失败 */
        void onErr();

        /** 安装结束 */
        void onEnd();
    }
}
