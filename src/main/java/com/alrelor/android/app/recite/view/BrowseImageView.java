package com.alrelor.android.app.recite.view;

import android.view.View;
import android.widget.ImageView;

import com.bribevex.app.nwyy.R;
import com.alrelor.android.app.recite.activity.StudyActivity;
import com.alrelor.android.app.recite.bean.NoteViewBean;

/**
 * 浏览图片(学习新词): 浏览文字之外再显示词条的图片
 *
 */
public class BrowseImageView {

	private static ImageView imageView5 = null;

	public static void refresh(View pView, NoteViewBean pNoteViewBean, StudyActivity.OnAnswerListener pOnAnswerListener) {
		BrowseTextView.refresh(pView, pNoteViewBean, pOnAnswerListener);
		if (pView != null && pNoteViewBean != null) {
			imageView5 = (ImageView) pView.findViewById(R.id.imageView5);
			ViewController.setImageViewByBitmap(imageView5, pNoteViewBean.LoadImgData());
		}
	}

}
