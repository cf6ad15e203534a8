/*
 * Loads bitmaps in the background through LoaderInterfaces tasks, merging concurrent requests that
 * share a key into one task and, for caching loaders, keeping a PNG copy on disk. loadDrawable
 * first checks the disk cache. On a miss it passes a new Handler to startDownRunnable, which
 * either attaches that Handler to a same-key task that has not finished or submits the task to a
 * pool of five threads. When the task ends, each attached Handler saves the bitmap if needed,
 * calls its own listener and removes the key from the in-flight map.
 */
package com.alrelor.android.tools.imageload;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;

import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.Util;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 图片异步加载器(不重复加载同一文件)
 */
public class AsyncImageLoader {

    /**
     * Read once when the class loads; containsCacheBitmap and saveCacheBitmap both place a cached
     * image at this directory with the loader's key as file name.
     */
    private static final String CACHE_FILE_DIR = AppUtil.getCacheDir();
    private static AsyncImageLoader instance = null;
    private ExecutorService executorService = Executors.newFixedThreadPool(5);
    /**
     * Holds the task for each key from submission until its completion handler removes it, so
     * requests arriving in between join that task.
     */
    private HashMap<String, LoaderInterfaces> loaderInterfacesMap = new HashMap<String, LoaderInterfaces>();

    public static synchronized AsyncImageLoader getInstance() {
        if (instance == null) {
            instance = new AsyncImageLoader();
        }
        return instance;
    }

    private AsyncImageLoader() {
    }

    public void loadDrawable(final Context context, final LoaderInterfaces loader) {
        if (loader.isCache()) {
            Bitmap bitmap = containsCacheBitmap(context, loader.getKey());
            if (bitmap != null) {
                // The no-argument Handler binds to the calling thread's Looper, so even a cache
                // hit reaches the listener through the message queue, after loadDrawable returns.
                Handler handler = new Handler() {
                    @Override
                    public void handleMessage(Message message) {
                        loader.getOnLoaderListener().imageLoaded((Bitmap) message.obj);
                    }
                };
                Message message = handler.obtainMessage(0, bitmap);
                handler.sendMessage(message);
                return;
            }
        }

        // Each call gets its own Handler capturing its own loader, so when several callers share
        // one task each caller's listener is still notified.
        startDownRunnable(context, loader, new Handler() {
            @Override
            public void handleMessage(Message message) {
                if (loader.isCache()) {
                    // 如果缓存,再创建一个缓存图片
                    if (message != null && message.obj != null) {
                        // Only a non-null object whose runtime class is exactly Bitmap is written,
                        // and it is saved before the listener runs.
                        if (Bitmap.class.getName()
                                .equals(message.obj.getClass().getName())) {
                            saveCacheBitmap(context, (Bitmap) message.obj,
                                    loader.getKey());
                        }
                    }
                }
                // Receives null when the task produced no bitmap.
                loader.getOnLoaderListener().imageLoaded((Bitmap) message.obj);
                try {
                    loaderInterfacesMap.remove(loader.getKey());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    private void startDownRunnable(Context context, LoaderInterfaces loader,
                                   Handler handler) {
        // An unfinished same-key task absorbs this handler and nothing new is submitted; a
        // finished one is replaced by this loader. In both submitting branches the handler is
        // added before submit, so run() cannot finish before the handler is in its list.
        if (loaderInterfacesMap.containsKey(loader.getKey())) {
            LoaderInterfaces loaderInterfaces = loaderInterfacesMap.get(loader
                    .getKey());
            if (loaderInterfaces.isRun()) {
                loaderInterfaces.addHandler(handler);
                return;
            } else {
                try {
                    loaderInterfacesMap.remove(loader.getKey());
                } catch (Exception e) {
                    e.printStackTrace();
                }
                loaderInterfacesMap.put(loader.getKey(), loader);
                loader.addHandler(handler);
                executorService.submit(loader);
            }
        } else {
            loaderInterfacesMap.put(loader.getKey(), loader);
            loader.addHandler(handler);
            executorService.submit(loader);
        }
    }

    private Bitmap containsCacheBitmap(Context context, String key) {
        try {
            File file = new File(CACHE_FILE_DIR + File.separator + key);
            if (file.exists()) {
                // Files under 32 bytes and files BitmapFactory cannot decode are deleted; those
                // cases and any exception return null, so the caller goes on to a real load.
                if (file.length() < 32) {
                    file.delete();
                } else {
                    Bitmap bitmap = BitmapFactory.decodeFile(file.getPath());
                    if (bitmap != null)
                        return bitmap;
                    else
                        file.delete();
                }
            }
        } catch (Exception e) {
        }
        return null;
    }

    private void saveCacheBitmap(Context context, Bitmap bitmap, String key) {
        try {
            File file = new File(CACHE_FILE_DIR + File.separator + key);
            // An existing file is never overwritten, so the first saved copy for a key stays.
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }

                ByteArrayOutputStream baos = new ByteArrayOutputStream();
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, baos);
                Util.write(file, baos.toByteArray());
            }
        } catch (Exception e) {
        }
    }

}
