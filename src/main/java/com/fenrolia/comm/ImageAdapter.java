package com.fenrolia.comm;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.example.hotimgdemo.R;

import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.model.FileHeader;

/**
 * 看图选词：备选图片的GridView适配器
 */
public class ImageAdapter extends BaseAdapter {
	private LayoutInflater mInflater;
	private String zipRoot; // 图片在zip包中的根路径
	private String[] imgItems; // 备选图片
	private ZipFile zipFile;
	private List<FileHeader> fileHeaderList;

	/**
	 * @param oldPath 解压根路径(…/bribevex/nwyy/hotImg1/)
	 * @param items 逗号分隔的图片地址
	 */
	public ImageAdapter(Context context, String oldPath, String items, ZipFile zipFile,
			List<FileHeader> fileHeaderList) {
		mInflater = LayoutInflater.from(context);
		zipRoot = oldPath.substring(oldPath.indexOf("bribevex/nwyy") + "bribevex/nwyy".length() + 1);
		imgItems = items.split(",");
		this.zipFile = zipFile;
		this.fileHeaderList = fileHeaderList;
	}

	@Override
	public int getCount() {
		return imgItems.length;
	}

	@Override
	public Object getItem(int position) {
		return imgItems[position];
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.imgdict_list_items, null);
		}
		ImageView imageView = (ImageView) convertView.findViewById(R.id.ItemImage);
		imageView.setImageBitmap(null);
		for (FileHeader fileHeader : fileHeaderList) {
			if (fileHeader.getFileName().equals(zipRoot + imgItems[position])) {
				byte[] data = ReadZipUtil.toByteArray(ReadZipUtil.getInputStream(zipFile, fileHeader));
				imageView.setImageBitmap(BitmapFactory.decodeByteArray(data, 0, data.length));
			}
		}
		return convertView;
	}
}
