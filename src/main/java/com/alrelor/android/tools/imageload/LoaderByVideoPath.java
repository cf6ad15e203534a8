/*
 * Makes a thumbnail for a video stored in a byte range of a file: MediaMetadataRetriever reads
 * that range through the file descriptor and grabs one frame. If that fails, getBitmapByVideoFile
 * asks MediaStore for the micro thumbnail of the external video whose path matches. The key covers
 * path, offset and length, so two videos in one file are separate tasks; isCache is false.
 */
package com.alrelor.android.tools.imageload;

import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.MediaMetadataRetriever;
import android.provider.MediaStore;

import com.alrelor.android.tools.util.Util;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

/**
 * 视频文件路径
 */
public class LoaderByVideoPath extends LoaderInterfaces {
	private Context context = null;
    private File videoFile = null;
    private long offset = 0;
    private long length = 0;
    private OnLoaderListener onLoaderListener = null;

    public LoaderByVideoPath(Context context,File videoFile, long offset,long length,
    		OnLoaderListener onLoaderListener) {
    	this.context = context;
    	this.videoFile = videoFile;
    	this.offset = offset;
    	this.length = length;
    	this.onLoaderListener = onLoaderListener;
    }

    @Override
    public String getKey() {
        return Util.md5(videoFile.getPath() + "|" + offset + "|" + length);
    }

    @Override
    public String getInfo() {
        return videoFile.getPath() + "|" + offset + "|" + length;
    }

    @Override
    public boolean isCache() {
        return false;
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
			FileInputStream fis = null;
			try {
				fis = new FileInputStream(videoFile);
				mmr.setDataSource(fis.getFD(), offset, length);
				String duration = mmr
						.extractMetadata(MediaMetadataRetriever.METADATA_KEY_DURATION); // 播放时长
				// Duration metadata is in milliseconds and getFrameAtTime takes microseconds; a
				// missing duration makes parseLong throw and triggers the fallback.
				final long time = Long.parseLong(duration) * 1000;
				// Frame at 31/160 of the running time: 10000 ms gives 10,000,000 × 31 / 160 =
				// 1,937,500 µs, about 1.9 s in.
				bitmap = mmr.getFrameAtTime(time * 31 / 160);
			} catch (Exception ex) {
				ex.printStackTrace();
				bitmap = getBitmapByVideoFile(context,videoFile,offset,length);
			} finally {
				// Runs after success and after the fallback alike, ignoring errors from release
				// and close.
				try {
					mmr.release();
				} catch (RuntimeException ex) {
				}
				if (fis != null) {
					try {
						fis.close();
					} catch (IOException ex) {
					}
				}
			}
		} catch (Exception e) {
			bitmap = getBitmapByVideoFile(context,videoFile,offset,length);
		}
    	return bitmap;
    }
    
    /**
     * 根据文件路径得到视频图片
     */
    private Bitmap getBitmapByVideoFile(Context context,File videoFile, long offset,long length){
    	ContentResolver cr = context.getContentResolver();

		String[] thumbColumns = { MediaStore.Video.Media.DATA, // 完整路径，包括文件名
				MediaStore.Video.Media._ID, // ID
		};

		int id = 0;

		Cursor thumbCursor = cr.query(
				MediaStore.Video.Media.EXTERNAL_CONTENT_URI, thumbColumns,
				MediaStore.Video.Media.DATA + " = ?", new String[] { videoFile.getPath() }, null);
		
		// No matching MediaStore row means no thumbnail, so null is returned after closing the
		// cursor.
		if (thumbCursor == null || thumbCursor.getCount() == 0) {
			if (thumbCursor != null) {
				thumbCursor.close();
			}
			return null;
		} else {
			if (thumbCursor.moveToFirst()) {
				int idColumn = thumbCursor
						.getColumnIndex(MediaStore.Video.Media._ID);
				int dataColumm = thumbCursor
						.getColumnIndex(MediaStore.Video.Media.DATA);
				// Prints every matching row; id ends as the last row's ID, which selects the
				// thumbnail below.
				do {
					id = thumbCursor.getInt(idColumn);
					String path = thumbCursor.getString(dataColumm);
					System.out.println(id + " " + path);
				} while (thumbCursor.moveToNext());
			}
			thumbCursor.close();
			BitmapFactory.Options opt = new BitmapFactory.Options();
			opt.inDither = false;
			opt.inPreferredConfig = Bitmap.Config.ARGB_8888;
			Bitmap bitMap = MediaStore.Video.Thumbnails.getThumbnail(cr, id,
					MediaStore.Video.Thumbnails.MICRO_KIND, opt);
			return bitMap;
		}

    }
}
