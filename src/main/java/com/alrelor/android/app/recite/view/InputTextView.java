package com.alrelor.android.app.recite.view;

import android.os.Handler;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.alrelor.android.app.recite.activity.StudyActivity;
import com.alrelor.android.app.recite.bean.NoteViewBean;

/**
 * 拼写输入: 看解释,用候选字母键拼出单词
 *
 */
public class InputTextView {

	/** 字母键个数(button1~button14),button15 退格,button16 确定 */
	private static final int KEY_NUM = 14;
	private static final int[] BUTTON_IDS = { R.id.button1, R.id.button2, R.id.button3, R.id.button4, R.id.button5,
			R.id.button6, R.id.button7, R.id.button8, R.id.button9, R.id.button10, R.id.button11, R.id.button12,
			R.id.button13, R.id.button14, R.id.button15, R.id.button16 };

	private static TextView textView4 = null;
	private static TextView textView5 = null;
	private static Button[] buttons = new Button[BUTTON_IDS.length];

	/** 已输入的字母 */
	private static StringBuilder input = new StringBuilder();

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
			for (int i = 0; i < BUTTON_IDS.length; i++) {
				buttons[i] = (Button) view.findViewById(BUTTON_IDS[i]);
				buttons[i].setOnClickListener(onClickListener);
			}
			input.setLength(0);

			refreshView();
			view.setVisibility(View.VISIBLE);
		}
	}

	private static void refreshView() {
		if (noteViewBean != null && noteViewBean.noteInfoBean != null) {
			textView4.setText(noteViewBean.noteInfoBean.strAnswer);
			textView5.setText(input.toString());

			// 当前输入位置的候选字母
			byte[] chars = noteViewBean.GetInputAsciiChars(input.length());
			for (int i = 0; i < KEY_NUM; i++) {
				if (chars != null && i < chars.length) {
					buttons[i].setText(String.valueOf((char) chars[i]));
					buttons[i].setVisibility(View.VISIBLE);
				} else {
					buttons[i].setVisibility(View.INVISIBLE);
				}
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
					if (view == buttons[KEY_NUM]) {// 退格
						if (input.length() > 0) {
							input.deleteCharAt(input.length() - 1);
						}
						refreshView();
					} else if (view == buttons[KEY_NUM + 1]) {// 确定
						onAnswerListener.answer(noteViewBean.byViewType,
								input.toString().equalsIgnoreCase(noteViewBean.noteInfoBean.strQuestion));
					} else if (input.length() < NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_INPUT_MAX_CHAR_LEN) {
						input.append(((Button) view).getText());
						refreshView();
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
