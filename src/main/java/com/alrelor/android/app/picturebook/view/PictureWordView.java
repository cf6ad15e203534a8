/*
 * Shows one picture-book item as an English word, its Chinese text and a picture read from the
 * lesson. The constructor inflates the layout and fills the texts from pbb's item at itemNo.
 * loadView frees any earlier bitmap, shows a progress bar and asks AsyncImageLoader for the item's
 * image; the loader's callback keeps the bitmap and shows it, or shows a fallback picture. release
 * recycles that bitmap, and tapping the English word hands it to the listener.
 */
package com.alrelor.android.app.picturebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.alrelor.android.app.picturebook.bean.PictureBookBean;
import com.alrelor.android.app.picturebook.bean.PictureItemBean;
import com.alrelor.android.tools.imageload.AsyncImageLoader;
import com.alrelor.android.tools.imageload.LoaderByRXJ;
import com.alrelor.android.tools.imageload.LoaderInterfaces;
import com.alrelor.android.tools.util.MLog;

public class PictureWordView extends RelativeLayout {
	private TextView textView1 = null;
	private TextView textView2 = null;
	private PictureImageView pictureImageView = null;
	private ProgressBar progressBar1 = null;
	/**
	 * Every text and image lookup reads pbb.getItems().get(itemNo), so itemNo must be a valid
	 * index into that list.
	 */
	private PictureBookBean pbb = null;
	private int itemNo = 0;
	private int width = 0; // 图片的视图宽度
	private int height = 0; // 图片的视图高度
	/**
	 * Last image delivered by the loader, kept so release can recycle it; null when nothing is
	 * loaded.
	 */
	private Bitmap bitmap = null;
	private float zoomValue = 0; // 缩放比例
	private int marginTop = 0; // 图片顶部外边距
	private int marginLeft = 0; // 图片左边外边距

	private OnPictureBookListener onPictureBookListener = null;

	public static interface OnPictureBookListener {
		public void onSaveWord(String str);
	}

	public PictureWordView(Context context, PictureBookBean pbb, int itemNo,
			int width, int height,
			OnPictureBookListener onPictureBookListener) {
		super(context);
		this.pbb = pbb;
		this.itemNo = itemNo;
		this.width = width;
		this.height = height;
		this.onPictureBookListener = onPictureBookListener;
		init();
	}
	
	private void init(){
		// 加载视图
		LayoutInflater layoutInflater = (LayoutInflater) getContext()
				.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// Passing this as the root attaches the inflated children to this view, so the
		// findViewById calls below can find them.
		layoutInflater.inflate(R.layout.module_picture_word, this);
		
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		pictureImageView = (PictureImageView) findViewById(R.id.pictureImageView);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		
		pictureImageView.setId(0xEF0402);
		
		// Prefixes the index, so item 3 with the word "apple" shows "3 : apple"; loadView later
		// replaces this with the bare word.
		textView1.setText(itemNo+" : "+pbb.getItems().get(itemNo).getEn());
		textView2.setText(pbb.getItems().get(itemNo).getCn());
		
		// 点击单词查词
		textView1.setOnClickListener(new OnClickListener(){

			@Override
			public void onClick(View v) {
				// The listener may be null, in which case a tap does nothing.
				if(null != onPictureBookListener)
					onPictureBookListener.onSaveWord(pbb.getItems().get(itemNo).getEn());
			}});
	}
	
	public void loadView(){
		release(); //释放内存
		
		// The bar stays up until the loader's callback hides it, which happens for both a loaded
		// and a missing image.
		progressBar1.setVisibility(View.VISIBLE);
		textView1.setText(pbb.getItems().get(itemNo).getEn());
		textView2.setText(pbb.getItems().get(itemNo).getCn());
		MLog.e("绘制图片："+itemNo);
		// The image path handed to LoaderByRXJ is the lesson directory, a slash and the item's
		// src, passed together with the lesson file path and password.
		AsyncImageLoader.getInstance().loadDrawable(getContext(),
				new LoaderByRXJ(pbb.getLessonFilePath(),pbb.getLessonPassword(),pbb.getLessonDir()+"/"
						+ pbb.getItems().get(itemNo).getSrc(), new LoaderInterfaces.OnLoaderListener() {
					
							@Override
							public void imageLoaded(Bitmap imageDrawable) {
								progressBar1.setVisibility(View.GONE);
								if (imageDrawable != null) {
									bitmap = imageDrawable;
									MLog.e("绘制图片完毕："+itemNo);
									pictureImageView.setImageBitmap(bitmap);
								} else {
									// On a null result the bitmap field stays null, so release has
									// nothing to recycle for this item.
									pictureImageView
											.setImageResource(R.drawable.notfindimg_s);
								}
							}
						}));
	}
	
	/**
	 * 缩放到视图大小
	 */
	private void zoomImage(Bitmap bitmap) {
		if (bitmap == null) return;
		
		MLog.i("图片宽:" + bitmap.getWidth() + " 图片高:" + bitmap.getHeight()
				+ " 视图宽:" + width+" 视图高:" + height);

		float f1 = (float) width / (float) bitmap.getWidth(); // 宽度比例
		float f2 = (float) height / (float) bitmap.getHeight(); // 高度比例
		zoomValue = f1 > f2 ? f2 : f1; // 缩放比例取小的比例

		MLog.i("zoomValue:" + zoomValue);

		int ww = (int) (bitmap.getWidth() * zoomValue);
		int wh = (int) (bitmap.getHeight() * zoomValue);

		marginLeft = (width - ww) / 2; // 图片左边外边距设定
		marginTop = (height - wh) / 2; // 图片顶部外边距设定

		MLog.i("zoomValue:" + zoomValue + " marginTop:" + marginTop
				+ " marginLeft:" + marginLeft + " iw:" + ww + " ih:" + wh);
		
		LayoutParams layoutParams = (LayoutParams) pictureImageView.getLayoutParams();
		layoutParams.topMargin = marginTop;
		layoutParams.leftMargin = marginLeft;
		layoutParams.width = ww;
		layoutParams.height = wh;
	}

	
	/**
	 * 释放资源
	 */
	public void release() {
		// Detaching the bitmap from the image view first keeps the view from drawing it after it
		// is recycled.
		pictureImageView.setImageBitmap(null);
		try {
			if (bitmap != null) {
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception e) {
			MLog.e(e.toString());
		}
	}
	
}
