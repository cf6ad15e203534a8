/*
 * Builds one question card inside a RelativeLayout: the title goes at the top left, and below it
 * either the info text alone or an image with the info text to its right. Image bytes come from
 * the FileServer, and a bundled drawable is used when there are no bytes or they fail to decode.
 * Each decoded bitmap is kept in bitmapSet so that release() can recycle it. Becoming visible
 * rebuilds the children and any other visibility change releases the bitmaps.
 */
package com.alrelor.android.tools.view.test;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.util.HashSet;

public class TestResourcesView extends TestViewServer {
	//题目文字的控件id
	private static final int TEXT_TITLE_ID = 20481;
	//备注文字的控件id
	private static final int TEXT_INFO_ID = 20482;

	/**
	 * When null, loadView adds no children at all.
	 */
	private TopicBean topicBean;
	//资源文件服务
	private FileServer fs = null;
	//加载过的图片引用，需要再释放当前view的时候进行资源的释放
	private HashSet<Bitmap> bitmapSet = new HashSet<Bitmap>();
	
	/**
	 * fs and topicBean must be assigned before loadView runs, because loadView reads both of them.
	 */
	public TestResourcesView(Context context, FileServer fs, TopicBean topicBean) {
		super(context);
		init();
		this.fs = fs;
		this.topicBean = topicBean;
		loadView();
	}
	
	/**
	 * VISIBLE rebuilds the children, and loadView clears the old ones first so they do not stack;
	 * INVISIBLE and GONE both recycle the tracked bitmaps.
	 */
	protected void onVisibilityChanged(View changedView, int visibility) {
		super.onVisibilityChanged(changedView, visibility);
		if (visibility == View.VISIBLE) {
			loadView();
		} else {
			release();
		}
	}
	
	private void init() {
		setPadding(0, 0, 0, 0);
	}
	
	private void loadView() {
		if (topicBean != null) {
			// The usable width w is the display width minus the padding on both sides. For
			// example, if dip2px returns 60 and the display is 1080 px wide, w is 960.
			int padding = Util.dip2px(getContext(), 20);
			int w = new AndroidUtil(getContext()).getDisplayWidth() - padding * 2;
			MLog.i("控件的宽:" + w);
			// Clearing first lets repeated calls replace the card instead of adding a second copy.
			removeAllViews();
			TextView textTitle = new TextView(getContext());
			textTitle.setText(topicBean.getTitle());
			textTitle.setId(TEXT_TITLE_ID);
			textTitle.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 20);
			addView(textTitle);
			// The cast holds only after addView, because a RelativeLayout gives its children
			// RelativeLayout.LayoutParams at that point. The rules are therefore set after adding
			// the view.
			RelativeLayout.LayoutParams titleLayoutParams = (RelativeLayout.LayoutParams) textTitle.getLayoutParams();
			titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			titleLayoutParams.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			titleLayoutParams.leftMargin = 0;
			titleLayoutParams.topMargin = 0;
			// When there is no image path, the info text sits directly under the title at full
			// width.
			if (!Util.isNotNull(topicBean.getImageFile())) {
				TextView textView = new TextView(getContext());
				textView.setPadding(20, 20, 20, 20);
				textView.setText(topicBean.getInfo());
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				addView(textView);
				RelativeLayout.LayoutParams tlayoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
				tlayoutParams.addRule(RelativeLayout.BELOW, textTitle.getId());
				tlayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			} else {
				ImageView imageView = new ImageView(getContext());
				// A fixed id is needed because the info text is placed with RIGHT_OF this id.
				imageView.setId(25410);
				imageView.setAdjustViewBounds(true);
				imageView.setScaleType(ScaleType.FIT_XY);
				
				byte data[] = fs.getDataByFilePath(topicBean.getImageFile());
				//没有图片数据时使用默认图片
				Bitmap bitmap = null;
				// Empty or missing data falls back to the bundled image. Undecodable bytes make
				// decodeByteArray return null, and the check below catches that case.
				if (data != null && data.length > 0) {
					bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
				} else {
					Resources r = getContext().getResources();
					bitmap =BitmapFactory.decodeResource(r, R.drawable.notfindimg_b);
				}
				if (bitmap == null) {
					bitmap = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.notfindimg_b);
				}
				// The bitmap is recorded so that release() can recycle it when the view is hidden.
				bitmapSet.add(bitmap);
				
				imageView.setImageBitmap(bitmap);
				imageView.setBackgroundResource(R.drawable.shape_image_def_bg);
				addView(imageView);
				
				RelativeLayout.LayoutParams ilayoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
				// The image takes half of w and keeps the bitmap's aspect ratio. With w = 960 the
				// width is 480, and a 300x200 bitmap then gets a height of 200/300*480 = 320.
				ilayoutParams.width = (int) (w * 0.5f);
				ilayoutParams.height = (int) (bitmap.getHeight() *1f / bitmap.getWidth() * ilayoutParams.width);
				ilayoutParams.addRule(RelativeLayout.BELOW, textTitle.getId());
				ilayoutParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				ilayoutParams.topMargin = 20;
				ilayoutParams.leftMargin = 20;
				
				TextView textView = new TextView(getContext());
				textView.setPadding(20, 20, 20, 20);
				textView.setText(topicBean.getInfo());
				textView.setTextColor(Color.BLACK);
				textView.setTextSize(TypedValue.COMPLEX_UNIT_DIP, 16);
				addView(textView);
				RelativeLayout.LayoutParams tlayoutParams = (RelativeLayout.LayoutParams) textView.getLayoutParams();
				tlayoutParams.addRule(RelativeLayout.BELOW, textTitle.getId());
				tlayoutParams.addRule(RelativeLayout.RIGHT_OF, imageView.getId());
				
			}
		}
	}
	
	/**
	 * Recycles every bitmap in the set. Each recycle has its own try block, so a failure on one
	 * bitmap does not stop the rest.
	 */
	public void release() {
		for (Bitmap bitmap : bitmapSet) {
			try {
				//此处不能再进行对图片对象的引用
				bitmap.recycle();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
