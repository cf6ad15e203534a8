/*
 * Shows the fixed title image "U1_T1_Title.jpg" aligned to the start. It is decoded either from
 * the images folder under a path or from a zip entry whose name after the last slash matches.
 */
package com.fenrolia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.fenrolia.comm.ReadZipUtil;

import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

public class TitleImageView extends ImageView {

	public TitleImageView(Context context) {
		super(context);
	}
	
	public TitleImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public TitleImageView(Context context, String path) {
		super(context);
		setScaleType(ScaleType.FIT_START);
		Bitmap bm = BitmapFactory.decodeFile(path + "images/U1_T1_Title.jpg");
		setImageBitmap(bm);
	}

	private ZipInputStream zipInputStream;

	public TitleImageView(Context context, String path, ZipFile zipFile,
			List<FileHeader> fileHeaderList) {
		super(context);
		setScaleType(ScaleType.FIT_START);
		Bitmap bm = null;
		// If several entries match, the last one wins; if none match, bm stays null and the view
		// shows no image.
		for (FileHeader fileHeader : fileHeaderList) {
			String imgName = fileHeader
					.getFileName()
					.substring(
							fileHeader.getFileName().lastIndexOf("/") + 1,
							fileHeader.getFileName().length());
			if (imgName.equals("U1_T1_Title.jpg")) {
				zipInputStream = ReadZipUtil.getInputStream(zipFile, fileHeader);
				bm = new BitmapDrawable(zipInputStream).getBitmap();
			}
		}
		setImageBitmap(bm);
	}
}
