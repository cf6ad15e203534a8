/*
 * Shows one picture-book page: the item's picture scaled to fit a given width and height, its
 * index, an info text whose tapped words go to the listener, and optional brush marks over regions
 * of the picture. loadView releases the earlier bitmap and loads the item's image asynchronously.
 * Its callback shows the image, runs zoomImage to size and centre the image view, then applies the
 * showText and showBrush flags. zoomImage stores zoomValue, marginLeft and marginTop, which
 * addBrush reuses to map each item rect from image pixels to view positions.
 */
package com.alrelor.android.app.picturebook.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;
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
import com.alrelor.android.tools.view.video.ZmTextView;

public class PicturebookView extends RelativeLayout {

	private PictureImageView pictureImageView = null;
	private TextView textView1 = null;
	private RelativeLayout relativeLayoutBrush = null;
	private ZmTextView zmTextViewInfo = null;
	private ProgressBar progressBar1 = null;
	
	/**
	 * init and loadView index pbb.getItems() with itemNo without a range check, so itemNo must be
	 * a valid index.
	 */
	private PictureBookBean pbb = null;
	private int itemNo = 0;
	private int width = 0; // 图片的视图宽度
	private int height = 0; // 图片的视图高度
	private Bitmap bitmap = null;
	/**
	 * The flags are read again by loadView's callback, so a choice made before the image arrives
	 * still applies once it does.
	 */
	private boolean showBrush = false;
	private boolean showText = false;
	private float zoomValue = 0; // 缩放比例
	private int marginTop = 0; // 图片顶部外边距
	private int marginLeft = 0; // 图片左边外边距

	private OnPictureBookListener onPictureBookListener = null;

	public static interface OnPictureBookListener {
		public void onWordClick(String word);
	}

	public PicturebookView(Context context, PictureBookBean pbb, int itemNo,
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
		layoutInflater.inflate(R.layout.module_picture_book, this);
		
		pictureImageView = (PictureImageView) findViewById(R.id.pictureImageView);
		textView1 = (TextView) findViewById(R.id.textView1);
		relativeLayoutBrush = (RelativeLayout) findViewById(R.id.relativeLayoutBrush);
		zmTextViewInfo = (ZmTextView) findViewById(R.id.zmTextViewInfo);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		
		// The fixed id gives the brush views' ALIGN_LEFT and ALIGN_TOP rules a view to refer to.
		pictureImageView.setId(0xEF0402);

		textView1.setText(Integer.toString(itemNo));
		
		zmTextViewInfo.setOnClickWordListener(new ZmTextView.OnClickWordListener(){

			@Override
			public void onClickWord(String word, int begin, int end) {
				if(null != onPictureBookListener)
					onPictureBookListener.onWordClick(word);
			}});
	}
	
	public void loadView(){
		release(); //释放内存
		
		MLog.w("绘制图片："+itemNo);
		progressBar1.setVisibility(View.VISIBLE);
		//绘制背景图片
		AsyncImageLoader.getInstance().loadDrawable(getContext(),
				new LoaderByRXJ(pbb.getLessonFilePath(),pbb.getLessonPassword(),pbb.getLessonDir()+"/"
						+ pbb.getItems().get(itemNo).getSrc(), new LoaderInterfaces.OnLoaderListener() {
					@Override
							public void imageLoaded(Bitmap imageDrawable) {
								progressBar1.setVisibility(View.GONE);
								if (imageDrawable != null) {
									bitmap = imageDrawable;
									pictureImageView.setImageBitmap(bitmap);
									// Must run before addBrush below, which positions each mark
									// from the zoomValue and margins computed here.
									zoomImage(bitmap);
									// The info text is set only when an image arrives; a missing
									// image leaves the text, its visibility and the brushes as
									// they were.
									zmTextViewInfo.setContent(pbb.getItems().get(itemNo).getInfo());
									if (showText) { // 显示文字
										zmTextViewInfo.setVisibility(View.VISIBLE);
									}else {
										zmTextViewInfo.setVisibility(View.GONE);
									}
									if(showBrush){ //显示笔记
										addBrush();
									}else {
										relativeLayoutBrush.removeAllViews();
									}

								} else {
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
		// The smaller ratio makes the whole image fit: a 1600x900 bitmap in an 800x600 view gives
		// f1 0.5 and f2 about 0.667, so zoomValue is 0.5.
		zoomValue = f1 > f2 ? f2 : f1; // 缩放比例取小的比例

		MLog.i("zoomValue:" + zoomValue);

		int ww = (int) (bitmap.getWidth() * zoomValue);
		int wh = (int) (bitmap.getHeight() * zoomValue);

		// Centres the scaled image: with ww 800 and wh 450 in an 800x600 view, marginLeft is 0 and
		// marginTop is 75.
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
	 * 重新加载笔记资源
	 */
	private void addBrush() {
		// Old marks are cleared first so repeated calls never stack duplicates; an out-of-range
		// index or an item with no rects leaves the layer empty.
		relativeLayoutBrush.removeAllViews();
		if (pbb == null || null == pbb.getItems() || itemNo >= pbb.getItems().size())
			return;
		PictureItemBean pib = pbb.getItems().get(itemNo);
		if (null == pib.getRects() || pib.getRects().length <= 0)
			return;
		for (int i = 0; i < pib.getRects().length; i++) {
			Rect rect = pib.getRects()[i];
			final ImageView imageView = new ImageView(getContext());
			imageView.setAdjustViewBounds(true);
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			imageView.setImageResource(R.drawable.brush);
			relativeLayoutBrush.addView(imageView);
			LayoutParams layoutParams = (LayoutParams) imageView
					.getLayoutParams();
			layoutParams.addRule(ALIGN_LEFT, pictureImageView.getId());
			layoutParams.addRule(ALIGN_TOP, pictureImageView.getId());
			// Maps a rect from image pixels: with zoomValue 0.5, marginLeft 0 and marginTop 75,
			// rect (200,100,400,300) gives leftMargin 100, topMargin 125 and a 100x100 size.
			layoutParams.leftMargin = (int) (marginLeft + rect.left
					* zoomValue);
			layoutParams.topMargin = (int) (marginTop + rect.top
					* zoomValue);
			layoutParams.width = (int) ((rect.right - rect.left)
					* zoomValue);
			layoutParams.height = (int) ((rect.bottom - rect.top)
					* zoomValue);

			// 按下时半透明，抬起时恢复
			imageView.setOnTouchListener(new OnTouchListener() {

				@Override
				public boolean onTouch(View arg0, MotionEvent arg1) {
					switch (arg1.getAction()) {
					// Returning true on the down event keeps the rest of this gesture coming to
					// the listener, so the up event can restore full opacity.
					case MotionEvent.ACTION_DOWN:
						imageView.setAlpha(0.3f);
						return true;
					case MotionEvent.ACTION_UP:
						imageView.setAlpha(1f);
					}
					return false;
				}

			});

		}
	}
	
	/**
	 * Marks built here use the scale left by the last load, 0 before any; loadView's callback
	 * rebuilds them once the new scale is known.
	 */
	public void setShowBrush(boolean showBrush){
		this.showBrush = showBrush;
		if(showBrush){
			addBrush();
		}else{
			relativeLayoutBrush.removeAllViews();
		}
	}
	
	/**
	 * Only visibility changes here; the text itself is filled by loadView's callback.
	 */
	public void setShowText(boolean showText){
		this.showText = showText;
		if(showText){
			zmTextViewInfo.setVisibility(View.VISIBLE);
		}else{
			zmTextViewInfo.setVisibility(View.GONE);
		}
	}
	
	/**
	 * 释放资源
	 */
	public void release() {
		try {
			if (bitmap != null) {
				MLog.w("释放图片:"+itemNo);
				// Clearing the drawable before recycle keeps the view from drawing a recycled
				// bitmap; when bitmap is null the view's image is left untouched.
				pictureImageView.setImageDrawable(null);
				bitmap.recycle();
				bitmap = null;
			}
		} catch (Exception e) {
			MLog.e(e.toString());
		}
	}
	
}
