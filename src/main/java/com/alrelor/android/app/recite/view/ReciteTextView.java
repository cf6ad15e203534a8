/*
 * Runs a self-rated recall card: the question is shown first, and the answer is revealed on
 * request. refresh stores the view, bean and listener in static fields, then init looks up the
 * widgets, gives five buttons one shared click handler, sets up the WebView and resets the card to
 * its question state. Button 1 reveals the answer and offers buttons 3 and 4, which report true or
 * false. Button 2 reveals it and offers only button 5, which reports false. The answer comes
 * either as HTML from wordInfoFromHzDict shown in the WebView, or as phonetic text, answer text
 * and image.
 */
package com.alrelor.android.app.recite.view;

import android.os.Handler;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.alrelor.android.app.recite.activity.StudyActivity;
import com.alrelor.android.app.recite.bean.NoteInfoBean;
import com.alrelor.android.app.recite.bean.NoteViewBean;
import com.alrelor.android.app.recite.jni.ReciteJni;
import com.alrelor.android.tools.util.MLog;

public class ReciteTextView {

	public static TextView textView4 = null;
	public static TextView textView5 = null;
	public static ImageView imageView5 = null;
	public static LinearLayout linearLayout1 = null;
	/**
	 * Shown only for cards whose bean carries wordInfoFromHzDict; otherwise linearLayout1 holds
	 * the answer.
	 */
	public static WebView webView1 = null;

	public static Button button1 = null;
	public static Button button2 = null;
	public static Button button3 = null;
	public static Button button4 = null;
	public static Button button5 = null;

	/**
	 * All state is static and is replaced on each refresh, so only the last bound card responds
	 * correctly.
	 */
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
		// A null view makes this a no-op beyond the fields already replaced in refresh.
		if (view != null) {
			textView4 = (TextView) view.findViewById(R.id.textView4);
			textView5 = (TextView) view.findViewById(R.id.textView5);
			imageView5 = (ImageView) view.findViewById(R.id.imageView5);
			linearLayout1 = (LinearLayout) view.findViewById(R.id.linearLayout1);
			webView1 = (WebView) view.findViewById(R.id.webView1);

			button1 = (Button) view.findViewById(R.id.button1);
			button2 = (Button) view.findViewById(R.id.button2);
			button3 = (Button) view.findViewById(R.id.button3);
			button4 = (Button) view.findViewById(R.id.button4);
			button5 = (Button) view.findViewById(R.id.button5);

			button1.setOnClickListener(onClickListener);
			button2.setOnClickListener(onClickListener);
			button3.setOnClickListener(onClickListener);
			button4.setOnClickListener(onClickListener);
			button5.setOnClickListener(onClickListener);

			WebSettings webSettings = webView1.getSettings();
			// JavaScript must be on, because onPageFinished jumps to an anchor through a
			// javascript: URL.
			webSettings.setJavaScriptEnabled(true);
			webSettings.setTextSize(WebSettings.TextSize.LARGER);

			refreshView();
			view.setVisibility(View.VISIBLE);
		}
	}

	private static void refreshView() {
		// Visibility is reset on every refresh, so a reused view starts in the question state
		// whatever the previous card left.
		if (noteViewBean != null) {
			button1.setVisibility(View.VISIBLE);
			button2.setVisibility(View.VISIBLE);
			button3.setVisibility(View.GONE);
			button4.setVisibility(View.GONE);
			button5.setVisibility(View.GONE);

			// INVISIBLE keeps the answer's space in the layout while hiding it until a reveal.
			textView5.setVisibility(View.INVISIBLE);
			imageView5.setVisibility(View.INVISIBLE);
			linearLayout1.setVisibility(View.VISIBLE);
			webView1.setVisibility(View.GONE);

			NoteInfoBean noteInfoBean = noteViewBean.noteInfoBean;
			if (noteInfoBean != null) {
				ReciteJni.getInstance();
				textView4.setText(noteInfoBean.strQuestion);

				MLog.i("noteViewBean.wordInfoFromHzDict:" + noteViewBean.wordInfoFromHzDict);
				MLog.i("noteViewBean:" + noteViewBean);

				if(noteViewBean.wordInfoFromHzDict != null){
					MLog.i("noteViewBean.wordInfoFromHzDict.info:"+noteViewBean.wordInfoFromHzDict.info);
					// The HTML string is loaded directly with an empty base URL and UTF-8
					// encoding.
					webView1.loadDataWithBaseURL("", noteViewBean.wordInfoFromHzDict.info, "text/html", "utf-8", "");

					webView1.setWebViewClient(new WebViewClient() {
						@Override
						public void onPageFinished(WebView view, String url) {
							// For example, nGotoLableNo 3 sets the hash to #3 and scrolls to that
							// anchor. A value of 0 or less leaves the page at the top.
							if(noteViewBean.wordInfoFromHzDict.nGotoLableNo>0){
								view.loadUrl("javascript:window.location.hash='#"+noteViewBean.wordInfoFromHzDict.nGotoLableNo+"';");
							}
							super.onPageFinished(view, url);
						}
					});
				}else {
					// A non-empty strPS x yields "[x]" followed directly by the answer. With a
					// null or empty strPS, only the answer is shown.
					StringBuilder sb = new StringBuilder();
					String pho = noteInfoBean.strPS;
					if (pho != null && pho.length() > 0) {
						sb.append("[").append(pho).append("]");
					}
					sb.append(noteInfoBean.strAnswer);
					textView5.setText(sb.toString());
					// The click handler later reads imageView5's tag as a Boolean to decide
					// whether to show the image, so the image view must carry that tag by the time
					// the answer is revealed.
					ViewController.setImageViewByBitmap(imageView5, noteViewBean.LoadImgData());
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

					// Reveal, then leave the choice between button 3 (remembered) and button 4
					// (not remembered).
					if (view == button1) {
						if(noteViewBean.wordInfoFromHzDict!=null){
							linearLayout1.setVisibility(View.GONE);
							webView1.setVisibility(View.VISIBLE);
						}else{
							textView5.setVisibility(View.VISIBLE);
							if (((Boolean) imageView5.getTag()).booleanValue()) {
								imageView5.setVisibility(View.VISIBLE);
							}
							linearLayout1.setVisibility(View.VISIBLE);
							webView1.setVisibility(View.GONE);
						}

						button1.setVisibility(View.GONE);
						button2.setVisibility(View.GONE);
						button3.setVisibility(View.VISIBLE);
						button4.setVisibility(View.VISIBLE);
						button5.setVisibility(View.GONE);
					} else if (view == button2) {
						if(noteViewBean.wordInfoFromHzDict!=null){
							linearLayout1.setVisibility(View.GONE);
							webView1.setVisibility(View.VISIBLE);
						}else {
							textView5.setVisibility(View.VISIBLE);
							if (((Boolean) imageView5.getTag()).booleanValue()) {
								imageView5.setVisibility(View.VISIBLE);
							}
							linearLayout1.setVisibility(View.VISIBLE);
							webView1.setVisibility(View.GONE);
						}

						button1.setVisibility(View.GONE);
						button2.setVisibility(View.GONE);
						button3.setVisibility(View.GONE);
						button4.setVisibility(View.GONE);
						button5.setVisibility(View.VISIBLE);
					} else if (view == button3) {
						onAnswerListener.answer(noteViewBean.byViewType, true);
					} else if (view == button4) {
						onAnswerListener.answer(noteViewBean.byViewType, false);
					} else if (view == button5) {
						onAnswerListener.answer(noteViewBean.byViewType, false);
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
