/*
 * Shows a listening question with four picture options. refresh stores the view, note and answer
 * listener in static fields, then init finds the option and speaker images, wires taps, fills the
 * images from the note and makes the view visible. The clip plays on a speaker tap and once by
 * itself shortly after filling. Because all state is static, each refresh replaces the previous
 * screen's state.
 */
package com.alrelor.android.app.recite.view;

import android.graphics.drawable.AnimationDrawable;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;

import com.bribevex.app.nwyy.R;
import com.alrelor.android.app.recite.activity.StudyActivity;
import com.alrelor.android.app.recite.bean.NoteViewBean;

/**
 * 多张图判断对象
 *
 */
public class SoundSelectImageView {

	/**
	 * Option images for indexes 0 to 3; the click listener compares the tapped view against them
	 * by identity.
	 */
	static ImageView imageView1 = null;
	static ImageView imageView2 = null;
	static ImageView imageView3 = null;
	static ImageView imageView4 = null;
	private static ImageView imageView5 = null;
	
	/**
	 * Frame animation held by the speaker image, started and stopped around sound playback.
	 */
	private static AnimationDrawable animationDrawable = null;
	
	public static View view = null;
	public static NoteViewBean noteViewBean = null;
	
	public static StudyActivity.OnAnswerListener onAnswerListener = null;
	
	/**
	 * The fields must be set before init, because init and the click listener read them; a null
	 * view makes the call do nothing.
	 */
	public static void refresh(View pView,NoteViewBean pNoteViewBean,StudyActivity.OnAnswerListener pOnAnswerListener) {
		view = pView;
		noteViewBean = pNoteViewBean;
		onAnswerListener= pOnAnswerListener;
		init();
	}
	
	private static void init() {
		if(view!=null) {
			imageView1 = (ImageView) view.findViewById(R.id.imageView1);
			imageView2 = (ImageView) view.findViewById(R.id.imageView2);
			imageView3 = (ImageView) view.findViewById(R.id.imageView3);
			imageView4 = (ImageView) view.findViewById(R.id.imageView4);
			imageView5 = (ImageView) view.findViewById(R.id.imageView5);
			
			// The speaker image's drawable must be an AnimationDrawable in the layout, or this
			// cast throws ClassCastException.
			animationDrawable = (AnimationDrawable) imageView5.getDrawable();
			
			imageView1.setOnClickListener(onClickListener);
			imageView2.setOnClickListener(onClickListener);
			imageView3.setOnClickListener(onClickListener);
			imageView4.setOnClickListener(onClickListener);

			
			refreshView();
			view.setVisibility(View.VISIBLE);
		}
	}
	
	private static void refreshView() {

		if(noteViewBean != null && noteViewBean.noteInfoBean!= null) {
			
			ViewController.setImageViewByBitmap(imageView1, noteViewBean.LoadImgDataForSelect(0));
			ViewController.setImageViewByBitmap(imageView2, noteViewBean.LoadImgDataForSelect(1));
			ViewController.setImageViewByBitmap(imageView3, noteViewBean.LoadImgDataForSelect(2));
			ViewController.setImageViewByBitmap(imageView4, noteViewBean.LoadImgDataForSelect(3));
			
			// Final so the anonymous listeners can capture it; the speaker only gets a tap handler
			// when the data is non-empty.
			final byte[] soundData = noteViewBean.LoadSoundData();
			if(soundData!=null&&soundData.length>0) {
				imageView5.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						ViewController.playSound(animationDrawable,soundData);
					}
				});
			}
			
			// Plays the clip once automatically 500 ms after the options are filled.
			new Handler().postDelayed(new Runnable() {
				@Override
				public void run() {
					// 播放声音
					ViewController.playSound(animationDrawable,soundData);
				}
			}, 500);
		}
	}

	private static View.OnClickListener onClickListener = new View.OnClickListener() {
		@Override
		public void onClick(final View view) {
			if(view!=null) {
				// The tapped view is disabled 50 ms after the tap and re-enabled 500 ms after it,
				// so repeat taps on that same view in between are ignored while the other options
				// stay tappable.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						view.setEnabled(false);
					}
				}, 50);
				if(onAnswerListener!=null&&noteViewBean!=null){
					// Example: with byResultNo 2, a tap on imageView3 reports true and a tap on
					// any other option reports false.
					if(view==imageView1){
						onAnswerListener.answer(noteViewBean.byViewType, noteViewBean.byResultNo == 0);
					}else if(view==imageView2){
						onAnswerListener.answer(noteViewBean.byViewType, noteViewBean.byResultNo == 1);
					}else if(view==imageView3){
						onAnswerListener.answer(noteViewBean.byViewType, noteViewBean.byResultNo == 2);
					}else if(view==imageView4){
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
