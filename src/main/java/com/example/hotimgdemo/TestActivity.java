/*
 * Runs a word-choice quiz over a courseware text. init() parses the question list from the course
 * zip, and onCreate() replaces each bold word with an "<id>" tag and renders the text through the
 * linked view. Tapping a tag whose text contains "Choice" opens a single-choice dialog listing
 * every question's word. The pick replaces the tag with the word in 【】 brackets, is scored, and
 * the text is re-rendered. When the answered count reaches the question count, a dialog shows the
 * score and the logged errors.
 */
package com.example.hotimgdemo;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.bean.ReadObj;
import com.fenrolia.comm.ReadZipUtil;
import com.fenrolia.comm.XmlPullParserXmlRead;
import com.fenrolia.util.zipLoader;
import com.fenrolia.view.MyLinkTextView;

import java.io.InputStream;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

/*
 * 展示文字
 */
public class TestActivity extends MyActivity {
	private List<FileHeader> fileHeaderList;
	private List<ReadObj> list = null;
	/**
	 * Correct picks so far; lastId counts picks made, and list.size() - lastId is the "remaining"
	 * figure shown.
	 */
	private int ok = 0;
	private int lastId = 0;
	private ZipFile zipFile;
	private ZipInputStream zipInputStream;
	private TextView testTitleText;
	private Button testTitleClose;
	private TextView resultsText;
	private String main_img_name;
	private String main_img_text;
	private String basePath;
	private MyLinkTextView myLinkTextView = null;
	private String oldPath;
	private String zipPath;
	private InputStream  inputStream;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.imgdict_activity_test);
		init();
		// init() already reported the broken courseware and finished
		if (list == null) {
			return;
		}

		testTitleText.setText(main_img_name);

		testTitleClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		resultsText.setText("共" + list.size() + "道题");
		// The dialog's choices are the untrimmed names of all questions, in list order, so one
		// dialog serves every question and `which` indexes this array.
		final String[] items = new String[list.size()];

		final Map<String, String> wordByNew = new HashMap<String, String>();
		// Maps the bracketed answer form "【word】" back to its "<id>" tag, so the view can still
		// link a word after the tag has been replaced by the user's pick.
		final Map<String, String> newByMarkedWord = new HashMap<String, String>();
		for (int k = 0; k < list.size(); k++) {
			ReadObj obj = list.get(k);
			items[k] = obj.getTextName();
			String oldWord=obj.getTextName().trim();
			// The tag is the id alone, for example id "Choice2" gives "<Choice2>"; only tags
			// containing "Choice" react to taps.
			String newWord = "<" + obj.getId().trim() + ">";
			wordByNew.put(newWord, oldWord);
			newByMarkedWord.put("【" + oldWord + "】", newWord);
			main_img_text = main_img_text.replace("<b>" + oldWord + "</b>",
					" " + newWord + " ");

		}
		// Question words were already swapped for tags, so the remaining bold and italic markup is
		// blanked and <br> becomes a line break.
		main_img_text = main_img_text.replace("<br>", "\n").replace("<b>", " ")
				.replace("<b >", " ").replace("</b>", " ").replace("<i>", " ")
				.replace("</i>", " ");
		myLinkTextView.setContentLinkingWords(main_img_text, wordByNew, newByMarkedWord);

		// The builder is reused across taps. Each tap sets a new item listener bound to that tap's
		// tag and answer, and -1 starts the dialog with nothing selected.
		final AlertDialog.Builder builder = new AlertDialog.Builder(
				TestActivity.this);
		final AlertDialog.Builder resultbuilder = new AlertDialog.Builder(
				TestActivity.this);
		final Map<String, String> logMap = new HashMap<String, String>();
		final StringBuffer errorLog = new StringBuffer();
		myLinkTextView.setOnClickWordListener(new MyLinkTextView.OnClickWordListener() {
			@Override
			public void onClickWord(String text, int start, int end) {
				final String oldText = text;
				if (text.contains("Choice")) {

					final String Value = wordByNew.get(text);
					if (Value != null) {
						builder.setTitle("选择").setSingleChoiceItems(items, -1,
								new DialogInterface.OnClickListener() {

									@Override
									public void onClick(DialogInterface dialog,
											int which) {
										// Replaces every occurrence of the tapped tag with the
										// pick, for example "<Choice2>" becomes "【pear】", and the
										// rendered text then shows the user's answer.
										main_img_text = main_img_text.replace(
												oldText, "【"
														+ items[which].trim()
														+ "】");
										if (items[which].trim().equals(Value)) {
											ok = ok + 1;
										} else {
											// Each wrong pick adds a line such as
											// "<Choice2>:pear--正确答案apple" that appears in the
											// final dialog.
											errorLog.append(oldText+":"+items[which]+"--正确答案"+Value+"\n");
										}

										// Every pick counts, even a wrong one, so the quiz ends
										// after as many picks as there are questions.
										lastId = lastId + 1;
										logMap.put(oldText,
												"【" + items[which].trim() + "】");

										resultsText
												.setText("共"
														+ list.size()
														+ "道题,剩余"
														+ (list.size() - lastId)
														+ "道题");
										myLinkTextView
												.setContentLinkingWords(main_img_text,
														wordByNew, newByMarkedWord);
										// The dialog is closed before the completion check, so the
										// result dialog does not open on top of the choice list.
										dialog.cancel();

										if (list.size() == lastId) {
											// 将结果提示写入到监听事件里面，不然放在外面会一直弹出来
											resultbuilder
													.setTitle("结论")
													.setMessage(
															"共做对"
																	+ ok
																	+ "道题目 \n"
																	+ errorLog.toString())
													.setPositiveButton("确定",
															null);
											AlertDialog result = resultbuilder
													.create();
											result.show();

										}
									}
								});
						AlertDialog ad = builder.create();
						ad.show();
					}

				}
			}
		});

	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {

		getMenuInflater().inflate(R.menu.test, menu);
		return true;
	}

	private void init() {
		Intent intent = getIntent();
		main_img_name = intent.getStringExtra("mainImgName");
		main_img_text = intent.getStringExtra("mainImgText").replace("<b >",
				"<b>");
		basePath = intent.getStringExtra("basePath");
		oldPath = intent.getStringExtra("oldPath");
		zipPath = intent.getStringExtra("zipPath");
		testTitleClose = (Button) findViewById(R.id.testTitleClose);
		testTitleText = (TextView) findViewById(R.id.testTitleText);
		resultsText = (TextView) findViewById(R.id.resultsText);
		myLinkTextView = (MyLinkTextView) findViewById(R.id.myLinkTextView1);
		zipFile = zipLoader.getZipFileFromFirstLevelCache("zipfile");
		// The "zipinput" cache holds the XML headers only; on a miss both the zip and that list
		// are rebuilt from zipPath.
		fileHeaderList = zipLoader.getFromFirstLevelCache("zipinput");
		if (fileHeaderList == null) {
			zipFile = ReadZipUtil.getZipFile(zipPath);
			// 文件头文件
			fileHeaderList = ReadZipUtil.getFileHeaderXmlList(zipFile);
		}

		// Drops everything up to and including the marker segment and the separator after it,
		// leaving the entry name inside the zip. As with the header scan below, the last match
		// wins, and a parse failure leaves list null for onCreate to see.
		String newbasePath = basePath
				.substring(
						basePath.indexOf("bribevex/nwyy")
								+ "bribevex/nwyy".length() + 1, basePath.length());
		for (FileHeader fileHeader : fileHeaderList) {
			if (fileHeader.getFileName().equals(newbasePath)) {
				zipInputStream = ReadZipUtil.getInputStream(zipFile, fileHeader);
			}
		}

		try {
			list = XmlPullParserXmlRead.xmlPullParseXML(zipInputStream);
		} catch (Exception e) {
			Toast.makeText(this, "课件存在问题，删除课件，重新下载", Toast.LENGTH_LONG).show();
			finish();
		}
	}

}
