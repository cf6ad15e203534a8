package com.alrelor.android.app.recite.view;

import android.os.Handler;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.alrelor.android.app.recite.activity.StudyActivity;
import com.alrelor.android.app.recite.bean.NoteInfoBean;
import com.alrelor.android.app.recite.bean.NoteViewBean;

/**
 * 浏览文字(学习新词)
 *
 */
public class BrowseTextView {

	private static TextView textView4 = null;
	private static TextView textView5 = null;
	private static WebView webView1 = null;

	private static Button button1 = null;
	private static Button button2 = null;
	private static Button button3 = null;

	public static View view = null;
	public static NoteViewBean noteViewBean = null;
	public static StudyActivity.OnAnswerListener onAnswerListener = null;

	public static void refresh(View pView, NoteViewBean pNoteViewBean, StudyActivity.OnAnswerListener pOnAnswerListener) {
		view = pView;
		noteViewBean = pNoteViewBean;
		onAnswerListener = pOnAnswerListener;
		init();
	}

	private static void init() {
		if (view != null) {
			textView4 = (TextView) view.findViewById(R.id.textView4);
			textView5 = (TextView) view.findViewById(R.id.textView5);
			webView1 = (WebView) view.findViewById(R.id.webView1);

			button1 = (Button) view.findViewById(R.id.button1);
			button2 = (Button) view.findViewById(R.id.button2);
			button3 = (Button) view.findViewById(R.id.button3);

			button1.setOnClickListener(onClickListener);
			button2.setOnClickListener(onClickListener);
			button3.setOnClickListener(onClickListener);

			refreshView();
			view.setVisibility(View.VISIBLE);
		}
	}

	private static void refreshView() {
		if (noteViewBean != null && noteViewBean.noteInfoBean != null) {
			NoteInfoBean noteInfoBean = noteViewBean.noteInfoBean;
			textView4.setText(noteInfoBean.strQuestion);

			if (noteViewBean.wordInfoFromHzDict != null) {
				// 没有答案时显示汉语词典的解释
				textView5.setVisibility(View.GONE);
				webView1.setVisibility(View.VISIBLE);
				webView1.loadDataWithBaseURL("", noteViewBean.wordInfoFromHzDict.info, "text/html", "utf-8", "");
			} else {
				StringBuilder sb = new StringBuilder();
				String pho = noteInfoBean.strPS;
				if (pho != null && pho.length() > 0) {
					sb.append("[").append(pho).append("]");
				}
				sb.append(noteInfoBean.strAnswer);
				textView5.setText(sb.toString());
				textView5.setVisibility(View.VISIBLE);
				webView1.setVisibility(View.GONE);
			}
		}
	}

	private static View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			if (view != null) {
				// 让视图先画完,然后disable掉 //////////////////////////
				new Handler().postDelayed(new Runnable() {
					public void run() {
						view.setEnabled(false);
					}
				}, 50);
				////////////////////////////////////

				if (onAnswerListener != null && noteViewBean != null) {
					if (view == button1) {// 下一个
						onAnswerListener.answer(noteViewBean.byViewType, true);
					} else if (view == button2) {// 加入难词
						onAnswerListener.addHard(noteViewBean.noteInfoBean, noteViewBean.wViewItemNo);
					} else if (view == button3) {// 从生词本删除
						onAnswerListener.delete(noteViewBean.noteInfoBean, noteViewBean.wViewItemNo);
					}
				}

				// 让视图先画完,然后再enabled回来 //////////////////////////
				new Handler().postDelayed(new Runnable() {
					public void run() {
						view.setEnabled(true);
					}
				}, 500);
				////////////////////////////////////
			}
		}
	};

}
