package com.alrelor.android.tools.guardian.module;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Toast;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.controller.SharedSettingsController;

/**
 * 密码重置
 */
public class PasswordResetView {
	private View view = null;
	private Context context = null;
	private EditText m8_editText1 = null;// 原密码
	private EditText m8_editText2 = null;// 新密码
	private EditText m8_editText3 = null;// 确认新密码
	private Button m8_button1 = null;

	public PasswordResetView(Context ctx) {
		context = ctx;
		init();
	}

	private void init() {
		view = LayoutInflater.from(context).inflate(
				R.layout.module_password_reset, null);

		m8_editText1 = (EditText) view.findViewById(R.id.m8_editText1);
		m8_editText2 = (EditText) view.findViewById(R.id.m8_editText2);
		m8_editText3 = (EditText) view.findViewById(R.id.m8_editText3);
		m8_button1 = (Button) view.findViewById(R.id.m8_button1);

		m8_button1.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				resetPassword();
			}
		});
	}

	public View getView() {
		return view;
	}

	/**
	 * 修改密码: 原密码正确且两次输入的新密码一致
	 */
	private void resetPassword() {
		SharedSettingsController ssc = SharedSettingsController.getInstance();
		String newPassword = m8_editText2.getText().toString();
		String message = null;
		if (!ssc.isPasswordMatch(m8_editText1.getText().toString())) {
			message = "原密码有误!";
		} else if (!newPassword.equals(m8_editText3.getText().toString())) {
			message = "两次输入的新密码不一致!";
		} else {
			ssc.setLockPassword(newPassword);
			message = "密码修改成功!";
			m8_editText1.setText("");
			m8_editText2.setText("");
			m8_editText3.setText("");
		}
		Toast.makeText(context, message, Toast.LENGTH_LONG).show();
	}
}
