/*
 * Shows a word passed in the launching intent's extras, lets the user edit its phonetic and
 * definition, and saves it through the shared ReciteJni instance. onCreate binds the views through
 * init and reads the "word", "pho" and "des" extras. When the definition splits into more than two
 * parts, textView2 opens a multi-choice dialog, and the checked parts are joined into editText2.
 * button1 reads back textView1, editText1 and editText2, passes them to ReciteJni's add sequence
 * and closes the screen; button2 only closes it.
 */
package com.alrelor.android.app.recite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.activity.MyActivity;
import com.alrelor.android.app.recite.jni.ReciteJni;

/**
 * 将单词添加到生词本
 * 
 */
public class InsertActivity extends MyActivity {
	// 界面对象
	private LinearLayout linearLayoutRoot = null;
	private TextView textView1 = null;
	private TextView textView2 = null;
	private EditText editText1 = null;
	private EditText editText2 = null;
	private Button button1 = null;
	private Button button2 = null;
	// 本类中定义的变量
	private boolean isDictSound = false;
	private boolean isForDict = false;
	private ReciteJni reciteJni = ReciteJni.getInstance();

	/**
	 * 生命周期：onCreate
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_insert);
		// init must run before the sizing below, since every view field is null until findViewById
		// assigns it.
		init();
		// The minimum size is a fraction of androidUtil's display size; for example, a display
		// 1920 pixels tall gives a minimum height of 1536.
		linearLayoutRoot.setMinimumHeight((int) (androidUtil.getDisplayHeight() * 0.8));
		linearLayoutRoot.setMinimumWidth((int) (androidUtil.getDisplayWidth() * 0.6));
		// 接收参数
		Bundle bundle = this.getIntent().getExtras();
		String word = null;
		if (bundle != null) {
			word = bundle.getString("word");
		}
		// Without a word extra the add button stays disabled, so nothing can be saved from this
		// screen.
		if (word != null) {
			button1.setEnabled(true);
			String pho = bundle.getString("pho");
			String des = bundle.getString("des");
			isDictSound = bundle.getBoolean("isDictSound");
			isForDict = bundle.getBoolean("isForDict");

			String[] desArrays = null;
			if (des != null) {
				// Splits on runs of exactly two spaces, so "a  b  c" gives three parts, and three
				// parts take the dialog branch below.
				desArrays = des.split("[ ]{2}");
			} else {
				desArrays = new String[1];
				desArrays[0] = des;
			}

			if (desArrays != null && desArrays.length > 2) { // 当解释多于2条时处理[将解释通过复选框的形式选择]
				editText2.setText(desArrays[0] + " " + desArrays[1]); // 默认选择第1条和第2条并合并显示
				final String[] items = desArrays;
				// selectArrays is shared by every opening of the dialog, so checks persist between
				// openings; its first two entries start true to match the default text set above.
				final boolean[] selectArrays = new boolean[desArrays.length];
				selectArrays[0] = true;
				selectArrays[1] = true;
				textView2.setVisibility(View.VISIBLE);
				textView2.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						new AlertDialog.Builder(InsertActivity.this).setTitle("选择解释")
								.setMultiChoiceItems(items, selectArrays, new DialogInterface.OnMultiChoiceClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which, boolean isChecked) {
										selectArrays[which] = isChecked;
									}
								}).setPositiveButton("确定", new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										StringBuilder sb = new StringBuilder();
										// Checked parts are appended in their original order, each
										// followed by a space that trim removes at the end; with
										// nothing checked the definition becomes empty.
										for (int i = 0; i < items.length; i++) {
											if (selectArrays[i]) {
												sb.append(items[i]).append(" ");
											}
										}
										editText2.setText(sb.toString().trim());
									}
								}).setNegativeButton("取消", null).show();
					}
				});
			} else { // 否则解释不超过2条，不做特殊处理
				editText2.setText(des);
				textView2.setVisibility(View.GONE); // 从布局中不占用空间
				textView2.setOnClickListener(null);
			}
			textView1.setText(word);
			editText1.setText(pho == null ? "" : pho);

		} else {
			button1.setEnabled(false);
		}
		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String word = textView1.getText().toString();
				if (word == null || word.length() <= 0) { // 单词为空
					return;
				}
				String pho = editText1.getText().toString();
				String des = editText2.getText().toString();

				// The word is written between Add_Begin and Add_End with the edited phonetic and
				// definition, and null for the last two arguments.
				reciteJni.InitTable(1);
				reciteJni.Add_Begin();
				reciteJni.Add_Word(word, des != null ? des : "", pho, null, null);
				reciteJni.Add_End();
				Toast.makeText(InsertActivity.this, "添加生词本成功！", Toast.LENGTH_SHORT).show();
				finish();
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		linearLayoutRoot = (LinearLayout) findViewById(R.id.linearLayoutRoot);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		editText1 = (EditText) findViewById(R.id.editText1);
		editText2 = (EditText) findViewById(R.id.editText2);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);

	}

}
