package com.alrelor.android.tools.util;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

public class UiUtil {

	/**
	 * 按钮点击后的回调
	 */
	public interface UiCallBak {
		void call();
	}

	/**
	 * 一个按钮的提示框
	 */
	public static void alert(Context context, String title, int icon, String message, String positiveText,
			UiCallBak positive) {
		alert(context, title, icon, message, positiveText, positive, null, null);
	}

	/**
	 * 两个按钮的提示框, negativeText 为空时只有一个按钮; 回调为空时只关闭
	 */
	public static void alert(Context context, String title, int icon, String message, String positiveText,
			UiCallBak positive, String negativeText, UiCallBak negative) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context).setTitle(title).setIcon(icon)
				.setMessage(message).setPositiveButton(positiveText, getListener(positive));
		if (negativeText != null) {
			builder.setNegativeButton(negativeText, getListener(negative));
		}
		builder.show();
	}

	private static DialogInterface.OnClickListener getListener(final UiCallBak callBak) {
		return new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				if (callBak != null) {
					callBak.call();
				}
			}
		};
	}
}
