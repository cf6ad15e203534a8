/*
 * Helpers shared by the question views: they fill an image from encoded bytes, fill a text view
 * from a note's answer or question, and play sound data while tying a frame animation to the
 * player's start and stop callbacks.
 */
package com.alrelor.android.app.recite.view;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.drawable.AnimationDrawable;
import android.widget.ImageView;
import android.widget.TextView;

import com.alrelor.android.app.recite.bean.NoteInfoBean;
import com.alrelor.android.tools.media.SoundController;

/**
 * 视图生成控制器
 *
 */
public class ViewController {

	/**
	 * 设置页面控件的数据
	 * @param imageView
	 * @param imgData
	 */
	public static void setImageViewByBitmap(ImageView imageView,byte[] imgData) {
		// Null or empty data clears the image. The tag records whether data was supplied, not
		// whether decoding worked: BitmapFactory returns null for bytes it cannot decode, which
		// also clears the image while the tag stays true.
		if(imgData!=null&&imgData.length>0) {
			Bitmap bitmap = BitmapFactory.decodeByteArray(imgData, 0, imgData.length);
			imageView.setTag(true);
			imageView.setImageBitmap(bitmap);
		} else {
			imageView.setTag(false);
			imageView.setImageBitmap(null);
		}
	}
	
	/**
	 * 设置页面控件的数据
	 * @param textView
	 * @param noteInfoBean
	 */
	public static void setTextViewByItem(TextView textView,NoteInfoBean noteInfoBean) {
		// A null view or note leaves the text unchanged.
		if(textView!=null&&noteInfoBean!=null) {
			textView.setText(noteInfoBean.strAnswer);
		}
	}
	
	/**
	 * 设置页面控件的数据
	 * @param textView
	 * @param noteInfoBean
	 */
	public static void setTextViewByItemQuestion(TextView textView,NoteInfoBean noteInfoBean) {
		// Same null handling as setTextViewByItem, but shows the question instead of the answer.
		if(textView!=null&&noteInfoBean!=null) {
			textView.setText(noteInfoBean.strQuestion);
		}
	}
	
	/**
	 * 播放声音
	 * @param animationDrawable 声音对应的动画对象
	 * @param soundData 声音文件数据
	 */
	public static void playSound(final AnimationDrawable animationDrawable,byte[] soundData) {
		SoundController media = SoundController.getInstance();
		// The animation runs between the listener's start and stop callbacks; a null drawable
		// plays the sound without animation.
		media.play(soundData, new SoundController.OnPlayListener() {
			@Override
			public void stop() {
				if(animationDrawable!=null) {
					animationDrawable.stop();
				}
			}
			@Override
			public void start() {
				if(animationDrawable!=null) {
					animationDrawable.start();
				}
			}
		});
	}
	
}
