/*
 * Base activity that removes the title bar, prepares shared helpers for subclasses, and routes
 * toast, progress dialog and alert requests through one Handler. The public helper methods only
 * build Messages and send them to myHandler. They may therefore be called from worker threads,
 * while the toast and dialog work runs on the thread that created the activity. CheckUpdateThread
 * fetches update information over HTTP and reports back the same way, through
 * HANDLER_SHOW_UPDATE_ALERT or HANDLER_SHOW_MESSAGE_DIALOG.
 */
package com.bribevex.app.nwyy.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Window;
import android.widget.Toast;

import com.bribevex.app.nwyy.view.ProgressBarDialog;
import com.alrelor.android.tools.network.HttpDataBean;
import com.alrelor.android.tools.network.NetworkData;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.RunThread;
import com.alrelor.android.tools.util.Size;
import com.alrelor.android.tools.util.UiUtil;
import com.alrelor.android.tools.util.Util;

public class MyActivity extends Activity {
	public AndroidUtil androidUtil = null;
	public Size size = null;
	protected ProgressBarDialog progressBarDialog = null;
	/**
	 * Created during field initialization, so it binds to the looper of the thread constructing
	 * the activity, which is the main thread.
	 */
	private MyHandler myHandler = new MyHandler();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// requestWindowFeature must come before any setContentView, so subclasses must call
		// super.onCreate before setting their layout.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		androidUtil = new AndroidUtil(this);
		size = new Size(this);
	}

	@Override
	public void setContentView(int layoutResID) {
		super.setContentView(layoutResID);
		addStutusBar();
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			finish();
			// Back finishes the activity directly and returns false instead of passing the key to
			// the superclass.
			return false;
		default:
			return super.onKeyDown(keyCode, event);
		}
	}

	private void addStutusBar() {
	}

	public void sendMessage(String message) {
		// Null or empty text is dropped here, so no toast message is queued for it.
		if ((message != null) && (message.length() > 0)) {
			Message msg = new Message();
			msg.what = HANDLER_SHOW_TOAST;
			Bundle bundle = new Bundle();
			bundle.putString(BUNDLE_MSG_TEXT_KEY, message);
			msg.setData(bundle);
			myHandler.sendMessage(msg);
		}
	}

	public void showProgressBarDialog(String message, RunThread runThread) {
		Message msg = new Message();
		// The RunThread travels in msg.obj, and the handler passes it to the new
		// ProgressBarDialog.
		msg.obj = runThread;
		msg.what = HANDLER_SHOW_PROGRESS_BAR_DIALOG;
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_MSG_TEXT_KEY, message);
		msg.setData(bundle);
		myHandler.sendMessage(msg);
	}

	public void updateProgressBarDialogText(String message) {
		Message msg = new Message();
		msg.what = HANDLER_UPDATE_PROGRESS_BAR_DIALOG;
		Bundle bundle = new Bundle();
		bundle.putString(BUNDLE_MSG_TEXT_KEY, message);
		msg.setData(bundle);
		myHandler.sendMessage(msg);
	}

	public void closeProgressBarDialog() {
		// This only dismisses the dialog and leaves the field's reference in place. A later show
		// dismisses that dialog again before creating a new one.
		myHandler.sendEmptyMessage(HANDLER_CLOSE_PROGRESS_BAR_DIALOG);
	}

	private static final int HANDLER_SHOW_TOAST = 0x1001;
	private static final int HANDLER_SHOW_PROGRESS_BAR_DIALOG = 0x1004;
	private static final int HANDLER_UPDATE_PROGRESS_BAR_DIALOG = 0x1005;
	private static final int HANDLER_CLOSE_PROGRESS_BAR_DIALOG = 0x1006;

	private static final int HANDLER_SHOW_UPDATE_ALERT = 0x1007;
	private static final int HANDLER_SHOW_MESSAGE_DIALOG = 0x1008;

	/**
	 * Single bundle key shared by the toast and progress dialog messages.
	 */
	private static final String BUNDLE_MSG_TEXT_KEY = "BUNDLE_MSG_TEXT_KEY";

	private class MyHandler extends Handler {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHOW_TOAST:// show_toast
				Bundle bundle = msg.getData();
				if (bundle.getString(BUNDLE_MSG_TEXT_KEY) != null) {
					Toast.makeText(MyActivity.this, bundle.getString(BUNDLE_MSG_TEXT_KEY), Toast.LENGTH_LONG).show();
				}
				break;
			case HANDLER_SHOW_PROGRESS_BAR_DIALOG:// show_progress_bar_dialog
				// Any existing dialog is dismissed first, so at most one progress dialog from this
				// handler is on screen.
				if (progressBarDialog != null) {
					progressBarDialog.dismiss();
					progressBarDialog = null;
				}
				Bundle showbundle = msg.getData();
				progressBarDialog = new ProgressBarDialog(MyActivity.this,
						showbundle.getString(BUNDLE_MSG_TEXT_KEY), (RunThread) msg.obj);
				if (progressBarDialog != null) {
					progressBarDialog.show();
				}
				break;
			case HANDLER_UPDATE_PROGRESS_BAR_DIALOG:// update_progress_bar_dialog
				Bundle updatebundle = msg.getData();
				// Text updates that arrive when no dialog exists are ignored.
				if (progressBarDialog != null) {
					progressBarDialog.setText(updatebundle.getString(BUNDLE_MSG_TEXT_KEY));
				}
				break;
			case HANDLER_CLOSE_PROGRESS_BAR_DIALOG:// close_progress_bar_dialog
				if (progressBarDialog != null) {
					progressBarDialog.dismiss();
				}
				break;
			case HANDLER_SHOW_UPDATE_ALERT: {
				Bundle updateBundle = msg.getData();
				String title = updateBundle.getString("title");
				String content = updateBundle.getString("content");
				String determineText = updateBundle.getString("determineText");
				String cancelText = updateBundle.getString("cancelText");
				// The URLs are final because the anonymous callbacks below capture them.
				final String determineUrl = updateBundle.getString("determineUrl");
				final String cancelUrl = updateBundle.getString("cancelUrl");
				updateBundle.getLong("size");
				UiUtil.alert(MyActivity.this, title, android.R.drawable.ic_dialog_alert, content, determineText,
						new UiUtil.UiCallBak() {
							@Override
							public void call() {
								// The positive button hands determineUrl to whichever app handles
								// ACTION_VIEW for it.
								Intent updateIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(determineUrl));
								startActivity(updateIntent);
							}
						}, cancelText, new UiUtil.UiCallBak() {
							@Override
							public void call() {
								// The negative button sends a request only when a non-empty
								// cancelUrl was placed in the bundle.
								if (cancelUrl != null && cancelUrl.length() > 0) {
									NetworkData.getUrlData(MyActivity.this, cancelUrl, null,
											androidUtil.getPostParams(), "application/x-www-form-urlencoded", 0, null);
								}
							}
						});
				break;
			}
			case HANDLER_SHOW_MESSAGE_DIALOG: {
				Bundle messageBundle = msg.getData();
				String content = messageBundle.getString("content");
				UiUtil.alert(MyActivity.this, "提示", android.R.drawable.ic_dialog_alert, content, "确定", null);
				break;
			}
			}
		}
	}

	/**
	 * 检查更新线程
	 */
	public class CheckUpdateThread implements Runnable {
		private boolean isHide = true;

		/**
		 * With isHide true, every outcome is suppressed except an install or update offer. With
		 * false, cancel, unknown and failed responses are reported as well.
		 */
		public CheckUpdateThread(boolean isHide) {
			this.isHide = isHide;
		}

		@Override
		public void run() {
			// The HTTP call blocks the thread that calls run; results reach the UI only through
			// myHandler messages.
			HttpDataBean httpDataBean = NetworkData.getUrlData(MyActivity.this,
					"http://updates.example:8184/AndroidDL/nwyyUpdate.jsp", null, androidUtil.getPostParams(),
					"application/x-www-form-urlencoded", 0, null);
			if (httpDataBean != null) {
				String json = httpDataBean.getBody("UTF-8");
				MLog.i(json);
				// The response's msg field picks the branch: install and update both raise
				// HANDLER_SHOW_UPDATE_ALERT with different titles and button texts. cancel shows
				// the server's content, and anything else shows the content, or a fixed failure
				// text when the content is empty. For example, with isHide true and msg cancel,
				// nothing is shown.
				String msg = Util.getMsg(json);
				if ("install".equals(msg)) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("title", "下载安装程序");
					bundle.putString("content", getUpdateContent(Util.getStringByJson(json, "version"),
							Util.getStringByJson(json, "size"), Util.getStringByJson(json, "content")));
					bundle.putString("determineText", "立即下载安装");
					bundle.putString("cancelText", "不安装");
					bundle.putString("determineUrl", Util.getStringByJson(json, "determineUrl"));
					bundle.putLong("size", Util.getLongByJson(json, "size"));
					message.setData(bundle);
					message.what = HANDLER_SHOW_UPDATE_ALERT;
					myHandler.sendMessage(message);
				} else if ("update".equals(msg)) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("title", "有新版本了!");
					bundle.putString("content", getUpdateContent(Util.getStringByJson(json, "version"),
							Util.getStringByJson(json, "size"), Util.getStringByJson(json, "content")));
					bundle.putString("determineText", "立即更新");
					bundle.putString("cancelText", "取消更新");
					bundle.putString("determineUrl", Util.getStringByJson(json, "determineUrl"));
					bundle.putLong("size", Util.getLongByJson(json, "size"));
					message.setData(bundle);
					message.what = HANDLER_SHOW_UPDATE_ALERT;
					myHandler.sendMessage(message);
				} else if (!isHide && "cancel".equals(msg)) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("content", Util.getStringByJson(json, "content"));
					message.setData(bundle);
					message.what = HANDLER_SHOW_MESSAGE_DIALOG;
					myHandler.sendMessage(message);
				} else if (!isHide) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					String content = Util.getStringByJson(json, "content");
					if (content != null && content.length() > 0) {
						bundle.putString("content", content);
					} else {
						bundle.putString("content", "读取数据失败!");
					}
					message.setData(bundle);
					message.what = HANDLER_SHOW_MESSAGE_DIALOG;
					myHandler.sendMessage(message);
				}
			} else {
				// A null response is reported only when isHide is false.
				if (!isHide) {
					Message message = new Message();
					Bundle bundle = new Bundle();
					bundle.putString("content", "读取更新信息失败!");
					message.setData(bundle);
					message.what = HANDLER_SHOW_MESSAGE_DIALOG;
					myHandler.sendMessage(message);
				}
			}
		}

		/**
		 * The text has three parts: a version line, a size line, then the content. For version
		 * 2.1, size 3MB and content Fixes, the result is those two labelled lines followed by
		 * Fixes. A null argument is appended as the word null.
		 */
		public String getUpdateContent(String version, String size, String content) {
			StringBuilder sb = new StringBuilder();
			sb.append("版本编号:").append(version).append("\n");
			sb.append("文件大小:").append(size).append("\n");
			sb.append(content);
			return sb.toString();
		}
	}
}
