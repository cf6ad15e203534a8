package com.fenrolia.comm;

import android.app.Dialog;

import com.example.hotimgdemo.R;

/**
 * 加载中的圆形进度对话框
 */
public class ProgressBarDialog {
	public static void showRoundProcessDialog(Dialog mDialog) {
		mDialog.setCanceledOnTouchOutside(false);
		mDialog.show();
		// 须在show()之后设置布局
		mDialog.setContentView(R.layout.imgdict_loading_process_dialog_anim);
	}
}
