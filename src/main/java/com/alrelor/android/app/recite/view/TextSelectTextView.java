/*
 * Shows a text prompt with four text options. refresh stores the view, note and listener in static
 * fields and calls init, which finds the prompt and option texts, attaches one shared tap
 * listener, fills them from the note and makes the view visible. The note's view type chooses what
 * the prompt shows: the question, the question in upper case, or the answer. A tap reports whether
 * the chosen option's index matches the note's correct index.
 */
package com.alrelor.android.app.recite.view;

import android.os.Handler;
import android.view.View;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.alrelor.android.app.recite.activity.StudyActivity;
import com.alrelor.android.app.recite.bean.NoteInfoBean;
import com.alrelor.android.app.recite.bean.NoteViewBean;

/**
 * 文字判断文字
 *
 */
public class TextSelectTextView {
	
	/**
	 * Prompt text whose content depends on the note's view type.
	 */
	private static TextView textView6 = null;

	/**
	 * Option texts for indexes 0 to 3, compared by identity in the click listener.
	 */
	static TextView textView7 = null;
	static TextView textView8 = null;
	static TextView textView9 = null;
	static TextView textView10 = null;
	
	public static View view = null;
	public static NoteViewBean noteViewBean = null;
	
	public static StudyActivity.OnAnswerListener onAnswerListener = null;
	
	/**
	 * Sets the shared static state first, because init and every later tap read it.
	 */
	public static void refresh(View pView,NoteViewBean pNoteViewBean,StudyActivity.OnAnswerListener pOnAnswerListener) {
		view = pView;
		noteViewBean = pNoteViewBean;
		onAnswerListener= pOnAnswerListener;
		init();
	}
	
	private static void init() {
		if(view!=null) {
			textView6 = (TextView) view.findViewById(R.id.textView6);
			textView7 = (TextView) view.findViewById(R.id.textView7);
			textView8 = (TextView) view.findViewById(R.id.textView8);
			textView9 = (TextView) view.findViewById(R.id.textView9);
			textView10 = (TextView) view.findViewById(R.id.textView10);
			
			textView7.setOnClickListener(onClickListener);
			textView8.setOnClickListener(onClickListener);
			textView9.setOnClickListener(onClickListener);
			textView10.setOnClickListener(onClickListener);

			refreshView();
			view.setVisibility(View.VISIBLE);
		}
	}
	
	private static void refreshView() {

		if(noteViewBean!= null && noteViewBean.noteInfoBean!= null) {
			
			NoteInfoBean noteInfoBean = noteViewBean.noteInfoBean;
			
			// TEST_EC shows the question as stored, TEST_UEC shows it upper-cased in the default
			// locale, TEST_CE shows the answer; any other type leaves the prompt text unchanged.
			if(noteViewBean.byViewType==NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_EC){
				textView6.setText(noteInfoBean.strQuestion);
			} else if(noteViewBean.byViewType==NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_UEC) {
				textView6.setText(noteInfoBean.strQuestion.toUpperCase());
			} else if(noteViewBean.byViewType==NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_CE) {
				textView6.setText(noteInfoBean.strAnswer);
			}
			// The options are filled for every view type, independent of the prompt branch above.
			textView7.setText(noteViewBean.LoadStringForSelect(0));
			textView8.setText(noteViewBean.LoadStringForSelect(1));
			textView9.setText(noteViewBean.LoadStringForSelect(2));
			textView10.setText(noteViewBean.LoadStringForSelect(3));
			
		}
	}

	private static View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			if(view!=null) {
				// Disables the tapped option 50 ms after the tap and enables it again 500 ms
				// after, so it ignores taps for roughly 450 ms.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setEnabled(false);
					}
				}, 50);
				if(onAnswerListener!=null&&noteViewBean!=null){
					// Example: byResultNo 1 gives true only for textView8 and false for the other
					// three options.
					if(view==textView7){
						onAnswerListener.answer(noteViewBean.byViewType, noteViewBean.byResultNo == 0);
					}else if(view==textView8){
						onAnswerListener.answer(noteViewBean.byViewType, noteViewBean.byResultNo == 1);
					}else if(view==textView9){
						onAnswerListener.answer(noteViewBean.byViewType, noteViewBean.byResultNo == 2);
					}else if(view==textView10){
						onAnswerListener.answer(noteViewBean.byViewType, noteViewBean.byResultNo == 3);
					}
				}
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setEnabled(true);
					}
				}, 500);
			}
		}
	};
}
