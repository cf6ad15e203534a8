/*
 * Grabs one frame of a video given by a URI string, using MediaMetadataRetriever with the context.
 * Unlike the file-path loader it has no MediaStore fallback, and isCache is true, so a successful
 * frame is stored in the disk cache under Util.md5 of the URL.
 */
package com.alrelor.android.tools.imageload;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.media.MediaMetadataRetriever;
import android.net.Uri;

import com.alrelor.android.tools.util.Util;

/**
 * 视频路径
 */
public class LoaderByVideoUrl extends LoaderInterfaces {
	private Context context = null;
    private String url = null;
    private OnLoaderListener onLoaderListener = null;

    public LoaderByVideoUrl(Context context,String url, OnLoaderListener onLoaderListener) {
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

    @SuppressLint("NewApi")
	@Override
    public Bitmap getBitmap() {
    	Bitmap bitmap = null;
    	try {
    		MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            try {
            	mmr.setDataSource(context, Uri.parse(url));
            	String duration = mmr
            			.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); // 播放时长
            	// Milliseconds become microseconds and the frame at 31/160 is taken: 60000 ms
            	// gives 60,000,000 × 31 / 160 = 11,625,000 µs. Any failure, including a missing
            	// duration, leaves bitmap null.
            	final long time = Long.parseLong(duration) * 1000;
            	bitmap = mmr.getFrameAtTime(time*31/160);
            } catch (Exception ex) {
            	ex.printStackTrace();
            } finally {
            	try {
					mmr.release();
				} catch (RuntimeException ex) {
				}
            }
		} catch (Exception e) {
		}
    	return bitmap;
    }
}
