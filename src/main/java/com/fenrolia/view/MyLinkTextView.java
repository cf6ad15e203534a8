/*
 * Splits text into words at spaces and newlines and attaches click spans that report each word and
 * its offsets to a listener. Variants differ in which words get spans: every word, words found in
 * the given maps (also colored blue), only the first occurrence of each mapped word, or tokens
 * embedding images read from a zip, with extra red marking of checked words. Spans store offsets,
 * and a click reads the word back from the current text.
 */
package com.fenrolia.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.fenrolia.comm.ReadZipUtil;

import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

public class MyLinkTextView extends TextView {

	public MyLinkTextView(Context context, AttributeSet attrs, int defStyle) {

		super(context, attrs, defStyle);
		init();
	}

	public MyLinkTextView(Context context, AttributeSet attrs) {

		super(context, attrs);
		init();

	}

	public MyLinkTextView(Context context) {

		super(context);
		init();

	}

	private OnClickWordListener onClickWordListener = null;

	/** 因为程序在自动换行时，是有空格的，则影响我点击的是否是一个单词，故而在单击事件中返回的即是单词所在的开始位置和结束位置和单词本身 **/
	public interface OnClickWordListener {
		public void onClickWord(String str, int sta, int end);
	}

	private void init() {
		// Without this movement method, the click spans would never receive touches.
		this.setMovementMethod(LinkMovementMethod.getInstance());
	}

	public void setTextColor(int color) {
		super.setTextColor(color);
	}

	/**
	 * Holds the stream of the last zip entry opened for an image.
	 */
	private ZipInputStream zipInputStream;

	public void setContent(String content) {

		SpannableString spannableString = new SpannableString(content);

		int index = 0;
		int sta = 0, end = 0;
		// Each pass cuts the text at whichever of space or newline comes first. Example: "a b\nc"
		// gives "a" [0,1) and "b" [2,3), and the trailing "c" [4,5) is handled after the loop.
		do {
			index = content.indexOf(' ', sta);
			int b = content.indexOf('\n', sta);
			if (b > -1 && (index == -1 || b < index)) {
				index = b;
			}
			if (index == -1)
				break;
			end = index;
			spannableString.setSpan(new NoLineClickSpan(sta, end), sta, end,
					Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			sta = end + 1;
		} while (true);

		if (sta < content.length())
			spannableString.setSpan(new NoLineClickSpan(sta, content.length()),
					sta, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
		this.setText(spannableString);

	}

	public void setContentLinkingWords(String content, Map<String, String> wordMap,
			Map<String, String> otherWordMap) {

		SpannableString spannableString = new SpannableString(content);

		int index = 0;
		int sta = 0, end = 0;
		do {
			index = content.indexOf(' ', sta);
			int b = content.indexOf('\n', sta);
			if (b > -1 && (index == -1 || b < index)) {
				index = b;
			}
			if (index == -1)
				break;
			end = index;
			String s = content.substring(sta, end);
			// A word is linked only when either map holds a non-null value for it.
			if (wordMap.get(s) != null || otherWordMap.get(s) != null) {

				spannableString.setSpan(new NoLineClickSpan(sta, end), sta,
						end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

				spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),
						sta, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			sta = end + 1;
		} while (true);

		if (sta < content.length()) {

			String s = content.substring(sta, content.length());
			if (wordMap.get(s) != null || otherWordMap.get(s) != null) {

				spannableString.setSpan(
						new NoLineClickSpan(sta, content.length()), sta,
						content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),
						sta, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		this.setText(spannableString);

	}

	public void setContentLinkingOnce(String content, Map<String, String> wordMap) {
		SpannableString spannableString = new SpannableString(content);

		int index = 0;
		int sta = 0, end = 0;
		do {
			index = content.indexOf(' ', sta);
			int b = content.indexOf('\n', sta);
			if (b > -1 && (index == -1 || b < index)) {
				index = b;
			}
			if (index == -1)
				break;
			end = index;
			String s = content.substring(sta, end);
			if (wordMap.get(s) != null) {
				spannableString.setSpan(new NoLineClickSpan(sta, end), sta,
						end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),
						sta, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);	
				// Removes the word from the caller's map, so later occurrences are not linked and
				// the map is left changed after the call; the trailing word gets a click span but
				// no blue color.
				wordMap.remove(s);
			}
			sta = end + 1;
		} while (true);

		if (sta < content.length()) {

			String s = content.substring(sta, content.length());
			if (wordMap.get(s) != null) {

				spannableString.setSpan(
						new NoLineClickSpan(sta, content.length()), sta,
						content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		this.setText(spannableString);
	}

	public void setContentWithImages(String content, Map<String, String> wordMap,
			ZipFile zipFile, List<FileHeader> fileHeaderList) {

		SpannableString spannableString = new SpannableString(content);

		int index = 0;
		int sta = 0, end = 0;
		do {
			index = content.indexOf(' ', sta);
			int b = content.indexOf('\n', sta);
			if (b > -1 && (index == -1 || b < index)) {
				index = b;
			}
			if (index == -1)
				break;
			end = index;
			String s = content.substring(sta, end);
			String v = wordMap.get(s);
			// Any token containing "src" is treated as an image reference, whether or not it is in
			// the map.
			boolean isHasImg  =  s.contains("src");
			if (v != null || isHasImg) {
				spannableString.setSpan(new NoLineClickSpan(sta, end), sta,
						end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),
						sta, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if(isHasImg){
					int pos1 = "bribevex/nwyy".length();
					int pos2 = sta + 5 ;
					String ss = content.substring(sta, end).split(":")[0];
					// The path runs from five characters past the token start up to eight
					// characters before the first colon in the token; it is then cut after the
					// marker text plus one character.
					String pathUrl = content.substring(pos2, ss.length() + sta - 8);
					pathUrl = pathUrl.substring(pathUrl.indexOf("bribevex/nwyy") + pos1 +1, pathUrl.length());
					// Tokens cannot contain spaces, so "#$" is mapped back to a space to match zip
					// entry names.
					pathUrl = pathUrl.replace("#$", " ");
					Bitmap sourceBitmap = null;
					for (FileHeader fileHeader:fileHeaderList) {
						// Entries are compared by full name here, unlike the file-name-only match
						// used elsewhere.
						if(fileHeader.getFileName().equals(pathUrl)){
							zipInputStream = ReadZipUtil.getInputStream(zipFile, fileHeader);
							sourceBitmap = new BitmapDrawable(
									zipInputStream).getBitmap();
						}
					}
					ImageSpan span = new ImageSpan(sourceBitmap);
					// The image span starts five characters before the token, so it also covers
					// those characters in front of it.
					spannableString.setSpan(span, sta - 5, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			sta = end + 1;
		} while (true);

		if (sta < content.length()) {
			String s = content.substring(sta, content.length());
			if (wordMap.get(s) != null) {

				spannableString.setSpan(
						new NoLineClickSpan(sta, content.length()), sta,
						content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),
						sta, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		this.setText(spannableString);
	}

	public void setContentWithImagesChecked(String content, Map<String, String> wordMap,
			String checkedWord, ZipFile zipFile,
			List<FileHeader> fileHeaderList) {
		SpannableString spannableString = new SpannableString(content);

		int index = 0;
		int sta = 0, end = 0;
		do {
			index = content.indexOf(' ', sta);
			int b = content.indexOf('\n', sta);
			if (b > -1 && (index == -1 || b < index)) {
				index = b;
			}
			if (index == -1)
				break;
			end = index;
			String s = content.substring(sta, end);
			String v = wordMap.get(s);
			boolean isHasImg  =  s.contains("src");
			if (v != null || isHasImg) {
				spannableString.setSpan(new NoLineClickSpan(sta, end), sta,
						end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),
						sta, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				if(isHasImg){
					int pos1 = "bribevex/nwyy".length();
					int pos2 = sta + 5 ;
					String ss = content.substring(sta, end).split(":")[0];
					// For image tokens, s is replaced by the extracted path, so the checked-word
					// test below compares the path.
					s = content.substring(pos2, ss.length() + sta - 8);
					String pathUrl = s.substring(s.indexOf("bribevex/nwyy") + pos1 +1, s.length());
					Bitmap sourceBitmap = null;
					for (FileHeader fileHeader:fileHeaderList) {
						if(fileHeader.getFileName().equals(pathUrl)){
							zipInputStream = ReadZipUtil.getInputStream(zipFile, fileHeader);
							sourceBitmap = new BitmapDrawable(
									zipInputStream).getBitmap();
						}
					}
					ImageSpan span = new ImageSpan(sourceBitmap);
					spannableString.setSpan(span, sta - 5, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				}
			}
			// checkedWord is a comma list whose last item must also end with a comma. Example:
			// with "cat,dog," and s "dog", ",cat,dog," contains ",dog,", so the word turns red.
			if(("," + checkedWord).contains("," + s + ",")){
				spannableString.setSpan(
						new ForegroundColorSpan(Color.RED),
						sta, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
			sta = end + 1;
		} while (true);

		if (sta < content.length()) {
			String s = content.substring(sta, content.length());
			if (wordMap.get(s) != null) {
				spannableString.setSpan(
						new NoLineClickSpan(sta, content.length()), sta,
						content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
				spannableString.setSpan(new ForegroundColorSpan(Color.BLUE),
						sta, content.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
			}
		}
		this.setText(spannableString);
	}
	
	public Drawable getDrawable(final String source) {
		Drawable d = Drawable.createFromPath(source);
		// Bounds set to the intrinsic size let the drawable be drawn at its natural dimensions.
		d.setBounds(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
		return d;
	}

	public void setOnClickWordListener(OnClickWordListener onClickWordListener) {
		this.onClickWordListener = onClickWordListener;
	}

	/**
	 * Holds offsets into the text set along with it; if the text changes, a click reads whatever
	 * sits at those offsets.
	 */
	public class NoLineClickSpan extends ClickableSpan {
		private int sta = 0;
		private int end = 0;
		public NoLineClickSpan(int _sta, int _end) {
			sta = _sta;
			end = _end;

		}

		@Override
		public void onClick(View widget) {
			if (onClickWordListener != null) {
				onClickWordListener.onClickWord(MyLinkTextView.this.getText()
						.subSequence(sta, end).toString(), sta, end);
			}
		}

		/**
		 * Draws the linked text in the view's current text color with no underline.
		 */
		public void updateDrawState(TextPaint ds) {
			ds.setColor(MyLinkTextView.this.getCurrentTextColor());
			ds.setUnderlineText(false);
		}

	};
}
