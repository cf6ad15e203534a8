package com.alrelor.android.app.recite.view;

import android.view.View;

import com.alrelor.android.app.recite.activity.StudyActivity;
import com.alrelor.android.app.recite.bean.NoteViewBean;

/**
 * 家长检查问答: 孩子回答后查看答案,再由家长判断对错
 *
 */
public class CheckQAView {

	public static void refresh(View pView, NoteViewBean pNoteViewBean, StudyActivity.OnAnswerListener pOnAnswerListener) {
		ReciteTextView.refresh(pView, pNoteViewBean, pOnAnswerListener);
		if (pView != null && pNoteViewBean != null) {
			// 只保留"查看答案",之后显示对/错
			ReciteTextView.button2.setVisibility(View.GONE);
		}
	}

}
