/*
 * Shows one topic's hot-spot scene from a zipped course package. onCreate takes the zip and its
 * header lists from the zipLoader first-level cache, or opens the zip when the XML header list is
 * not cached. It parses the topic's scene XML and spellings XML and shows the first scene
 * full-screen. It also wires the menu buttons that start the dialog, test and word-list
 * activities, passing them the paths. Scene views report taps through mHandler, which updates the
 * title and plays the matching audio from the zip. The listen button sends messages to MyHandler,
 * which swaps the content between the tap view and the listen-and-repeat view.
 */
package com.example.hotimgdemo;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TableRow;
import android.widget.TextView;
import android.widget.Toast;

import com.fenrolia.bean.ImagesObj;
import com.fenrolia.comm.AudioPlayer;
import com.fenrolia.comm.ReadZipUtil;
import com.fenrolia.comm.XmlPullParseXml;
import com.fenrolia.comm.XmlPullParseXmlSpellings;
import com.fenrolia.util.ImageLoader;
import com.fenrolia.util.zipLoader;
import com.fenrolia.view.ImgAreaView;
import com.fenrolia.view.ImgAreaViewListen;
import com.fenrolia.view.TitleImageView;

import java.util.List;
import java.util.Map;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

/**
 * 通用热点图版本主Activity
 */
public class HotImgActivity extends Activity {

	private String path; // 图片文件所在的路径
	private String topicName; // 话题名称

	private Button ctrolBtn; // 操作菜单
	private Button trBtn; // 翻译按钮
	private Button testBtn; // 测试按钮
	private Button test2Btn;
	private Button wordsListBtn; // 显示词表按钮
	private Button listenBtn; // 开始与暂停点读
	private TextView tv; // 默认显示标题名称
	private ImageButton voiceBtn; // 场景对话的喇叭按钮
	private Context context;
	private ImageLoader imageLoader; // 图片加载器
	/**
	 * Searched in onCreate for the topic's scene and spellings XML entries; when it is not cached,
	 * it is filled by ReadZipUtil.getFileHeaderXmlList.
	 */
	private List<FileHeader> fileHeaderList; // xml文件头列表

	private ZipFile zipFile;
	/**
	 * Headers searched by substring to find audio entries, and handed to every scene view so they
	 * can read from the zip.
	 */
	private List<FileHeader> allFileHeaderList;
	/**
	 * Each of the two streams stays null when no header in fileHeaderList matches its name.
	 */
	private ZipInputStream zipInputStream; // 读取的解析文件流
	private ZipInputStream spellingsInputStream;
	/**
	 * Spellings map parsed once in onCreate and shared by every scene view built later.
	 */
	private Map<String, String> hashMap = null;
	/**
	 * Starts false, so the first listen tap sends HANDLER_SHOW_REPEAT_BUTTON; each tap flips it
	 * after sending.
	 */
	private boolean isListen = false;
	private Handler myHandler = null;
	/**
	 * zipPath and oldPath are only forwarded to the child activities.
	 */
	private String zipPath;
	private String oldPath;

	/**
	 * Message codes handled by MyHandler; each rebuilds the content view with a different scene
	 * view.
	 */
	private final static int HANDLER_SHOW_LISTEN_BUTTON = 0x1001;
	private final static int HANDLER_SHOW_REPEAT_BUTTON = 0x1002; // 显示重听按钮

	/** 屏幕高度 */
	private int mainHight;
	/** 屏幕的宽度 */
	private int mainWidth;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		/* 使用自定义标题 */
		requestWindowFeature(Window.FEATURE_CUSTOM_TITLE);
		// 隐藏手机电源条
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);
		// The custom title is requested before this first setContentView and installed after it.
		setContentView(R.layout.imgdict_activity_hot_img);

		getWindow().setFeatureInt(Window.FEATURE_CUSTOM_TITLE,
				R.layout.imgdict_custom_title);

		findViewById(R.id.custom_title).setBackgroundColor(Color.RED);

		// 初始化
		imageLoader = new ImageLoader();
		context = HotImgActivity.this;
		myHandler = new MyHandler(context);
		ctrolBtn = (Button) findViewById(R.id.ctrolBtn);
		trBtn = (Button) findViewById(R.id.trBtn);
		testBtn = (Button) findViewById(R.id.testBtn);
		test2Btn = (Button) findViewById(R.id.test2Btn);
		wordsListBtn = (Button) findViewById(R.id.wordsListBtn);
		listenBtn = (Button) findViewById(R.id.listenBtn);
		tv = (TextView) findViewById(R.id.title_text);
		voiceBtn = (ImageButton) findViewById(R.id.voiceBtn);
		voiceBtn.setVisibility(View.INVISIBLE);

		Intent intent = getIntent();
		path = intent.getStringExtra("path");
		topicName = intent.getStringExtra("topicName");
		oldPath = intent.getStringExtra("oldpath");
		zipPath = intent.getStringExtra("zipPath"); // 读取zip的路径

		// Three cache keys are read; only the XML header list decides whether the zip is reopened,
		// so a cached list also means the zip and full header list come from the cache.
		zipFile = zipLoader.getZipFileFromFirstLevelCache("zipfile");
		fileHeaderList = zipLoader.getFromFirstLevelCache("zipinput"); // 获取缓存的文件头列表
		allFileHeaderList = zipLoader.getFromFirstLevelCache("zipinput2");

		if (fileHeaderList == null) {
			zipFile = ReadZipUtil.getZipFile(zipPath); // 获取的zip文件
			fileHeaderList = ReadZipUtil.getFileHeaderXmlList(zipFile);
			allFileHeaderList = ReadZipUtil.getFileHeaderList(zipFile);
		}

		// Matching uses contains, and a later match overwrites an earlier one; for topic "Food"
		// the entries are those ending in "Course/Food/Food.xml" and
		// "Course/Food/Food_spellings.xml".
		for (FileHeader fileHeader : fileHeaderList) {
			if (fileHeader.getFileName().contains(
					"Course/" + topicName + "/" + topicName + ".xml")) { // 读取对应的文件名解析文件
				zipInputStream = ReadZipUtil.getInputStream(zipFile, fileHeader);
			}
			if (fileHeader.getFileName().contains(
					"Course/" + topicName + "/" + topicName + "_spellings.xml")) {
				spellingsInputStream = ReadZipUtil.getInputStream(zipFile,
						fileHeader);
			}
		}

		 List<ImagesObj> listImgObj = XmlPullParseXml.xmlPullParseXML(zipInputStream); // 遍历所有场景目的数据
		 hashMap = XmlPullParseXmlSpellings.xmlPullParseXMLSpellings(spellingsInputStream); // 遍历spelling

		// The title view is content only until the loop below replaces it, which happens when at
		// least one scene was parsed.
		TitleImageView titleImageView = new TitleImageView(this, path, zipFile,allFileHeaderList);
		titleImageView.setLayoutParams(new TableRow.LayoutParams(
				TableRow.LayoutParams.WRAP_CONTENT,
				TableRow.LayoutParams.WRAP_CONTENT));
		this.setContentView(titleImageView);

		/* 获取实际屏幕信息 */
		mainWidth = getWindowManager().getDefaultDisplay().getWidth();
		mainHight = getWindowManager().getDefaultDisplay().getHeight();

		// The break at the end means only the first parsed scene is used; with an empty list no
		// button gets a listener.
		for (final ImagesObj image : listImgObj) {
			tv.setText(image.getMain_img_name());
			final String main_img_name = image.getMain_img_name(); // 场景名称
			final String main_img_text = image.getMain_img_text();
			final String main_img_text_audio = image.getMain_img_text_audio();
			Map<String, String> areasHashMap = image.getHashMap();
			StringBuffer sb = new StringBuffer();
			for (String areasKey : areasHashMap.keySet()) {
				sb.append(areasKey + ",");
			}
			// Joins the area keys with commas in map iteration order, dropping the trailing comma;
			// keys a and b give "a,b", and no keys give "".
			final String areas = sb.length() > 0 ? sb.substring(0, sb.length() - 1) : "";
			// With path "/p/" and topic "Food", xmlPath is "/p/Course/Food/Food_reading.xml" and
			// xmlPath2 is "/p/Course/Food/Food_word.xml".
			final String basePath = path + "Course/" + topicName + "/"; // 解析xml基本路径
			final String xmlPath = basePath + topicName + "_reading.xml"; // 读式的xml文件路径
			final String xmlPath2 = basePath + topicName + "_word.xml";
			// 操作按钮事件
			ctrolBtn.setOnClickListener(new OnClickListener() {
				public void onClick(View v) {
					showCtrol();
				}
			});

			// 翻译按钮事件
			trBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(HotImgActivity.this,
							DialogActivity.class);
					intent.putExtra("mainImgName", main_img_name);
					intent.putExtra("mainImgText", main_img_text);
					intent.putExtra("oldPath",oldPath);
					intent.putExtra("zipPath",zipPath);
					// The scene audio path is oldPath with the audio name appended directly, with
					// no separator added.
					intent.putExtra("mainImgTextAudio", oldPath + main_img_text_audio); // 场景声音音频
					intent.putExtra("areas", areas);
					startActivity(intent);
				}
			});

			// 测试按钮事件
			testBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(HotImgActivity.this,
							Test2Activity.class);
					intent.putExtra("mainImgName", main_img_name);
					intent.putExtra("mainImgText", main_img_text); // 场景文本
					intent.putExtra("basePath", xmlPath);

					intent.putExtra("oldPath",oldPath);
					intent.putExtra("zipPath",zipPath);
					startActivity(intent);
				}
			});

			// 测试按钮事件
			test2Btn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(HotImgActivity.this,
							TestActivity.class);
					intent.putExtra("mainImgName", main_img_name);
					intent.putExtra("mainImgText", main_img_text); // 场景文本
					intent.putExtra("basePath", xmlPath);
					intent.putExtra("oldPath",oldPath);
					intent.putExtra("zipPath",zipPath);
					startActivity(intent);
				}
			});

			// 显示词汇表按钮事件
			wordsListBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					Intent intent = new Intent(HotImgActivity.this,
							WordListActivity.class);
					intent.putExtra("oldPath",oldPath);
					intent.putExtra("zipPath",zipPath);
					intent.putExtra("basePath", xmlPath2); // 获取对应的基本路勁
					startActivity(intent);

				}
			});

			// 点读图片
			listenBtn.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {

					// Both branches send the same scene; only the message code differs, so
					// MyHandler picks the view type from isListen's value before the flip.
					if (!isListen) {
						Message msg = new Message();
						msg.what = HANDLER_SHOW_REPEAT_BUTTON;
						Bundle bundle = new Bundle();
						bundle.putSerializable("image", image);
						msg.setData(bundle);
						myHandler.sendMessage(msg); // 发送消息
					} else {
						Message msg = new Message();
						msg.what = HANDLER_SHOW_LISTEN_BUTTON;
						Bundle bundle = new Bundle();
						bundle.putSerializable("image", image);
						msg.setData(bundle);
						myHandler.sendMessage(msg); // 发送消息
					}
					// The menu is collapsed before the mode flips, so it is closed whichever view
					// comes next.
					hiddenCtrol();
					isListen = !isListen;

				}
			});

			RelativeLayout rLayout = new RelativeLayout(HotImgActivity.this);
			// Keeps only the part of path after the marker segment and one more character; for
			// "root/<marker>/sub/" it yields "sub/", which becomes the zip-relative base for the
			// scene.
			String newPath = path.substring(path.indexOf("bribevex/nwyy")
					+ "bribevex/nwyy".length() + 1, path.length());
			ImgAreaView imageView = new ImgAreaView<FileHeader>(
					HotImgActivity.this, image, hashMap, newPath
							+ "Course/" + topicName + "/", zipFile,
					allFileHeaderList, mainWidth, mainHight);
			// Taps in the scene view come back through mHandler, which updates the title and plays
			// audio.
			imageView.setHandler(mHandler);
			rLayout.addView(imageView);
			// addView gives the view layout params generated by the RelativeLayout, so this cast
			// holds only because it comes after the add.
			LayoutParams lpRl_chose = (RelativeLayout.LayoutParams) imageView
					.getLayoutParams();
			// 设置位置显示信息
			lpRl_chose.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
			lpRl_chose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
			lpRl_chose.width = mainWidth;
			lpRl_chose.height = mainHight;
			setContentView(rLayout);

			// The back button is added after the image, so the RelativeLayout draws it on top, at
			// the bottom left.
			addStutusBar(rLayout);
			imageView.setOnClickListener(new OnClickListener() {

				@Override
				public void onClick(View v) {
					hiddenCtrol();
				}
			});
			break;
		}
	}

	/**
	 * Expects msg.obj to be a String array where index 0 is the caption and index 2 is an audio
	 * entry name; index 1 is not read here. It is skipped once the activity is finishing.
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!isFinishing()) {
				if (msg.obj != null) {

					String[] obj = (String[]) msg.obj;
					String mainMsg = obj[0];
					// A 30-character caption gets size 25, and a 10-character one gets size 30.
					if (mainMsg.length() >= 25) {
						tv.setTextSize(25);
					} else {
						tv.setTextSize(30);
					}
					tv.setText(mainMsg);
					voiceBtn.setVisibility(View.VISIBLE);
					final String img_audio = obj[2];
					voiceBtn.setOnClickListener(new OnClickListener() {

						@Override
						public void onClick(View v) {
							// Each click rescans every header and plays each entry whose name
							// contains the audio name, so several matches play several clips.
							for (FileHeader fileHeader : allFileHeaderList) {
								if (fileHeader.getFileName().contains(img_audio)) {
									AudioPlayer.play(
											ReadZipUtil
													.toByteArray(ReadZipUtil
															.getInputStream(
																	zipFile,
																	fileHeader)),
											null);
								}
							}
						}
					});
					
					//默认播放
					for (FileHeader fileHeader : allFileHeaderList) {
						if (fileHeader.getFileName().contains(img_audio)) {
							AudioPlayer.play(
									ReadZipUtil
											.toByteArray(ReadZipUtil
													.getInputStream(
															zipFile,
															fileHeader)),
									null);
						}
					}

				}

			}
		}
	};

	/**
	 * 在左下角添加后退按钮
	 * 
	 * @param view
	 */
	public void addStutusBar(View view) {
		// The view must be a ViewGroup, and in practice a RelativeLayout, because the button's
		// params are cast to RelativeLayout.LayoutParams below.
		ViewGroup vg = (ViewGroup) view;
		Button button = new Button(this);
		button.setText("后退");
		vg.addView(button);
		button.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				// Routing through onKeyDown gives the on-screen button the same clean-up as the
				// hardware back key.
				onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(
						KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
			}
		});

		LayoutParams lpRl_chose = (LayoutParams) button.getLayoutParams();
		// 设置位置显示信息
		lpRl_chose.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
		lpRl_chose.addRule(RelativeLayout.ALIGN_PARENT_LEFT);

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Clean-up and finish run only for the back key; every key, back included, returns false.
		if (keyCode == KeyEvent.KEYCODE_BACK) { // 处理后退按钮
			AudioPlayer.playAudio(null);
			imageLoader.clear(); // 清理缓存图片
			HotImgActivity.this.finish();
		}
		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.hot_img, menu);
		return true;
	}

	@Override
	protected void onRestart() {
		super.onRestart();
		// Coming back from a child activity leaves only the menu button visible; the title and
		// speaker are hidden as well.
		hidAllCtrol();
	}

	/**
	 * Opens the menu: the menu button, title and speaker give way to the five action buttons.
	 */
	public void showCtrol() {
		ctrolBtn.setVisibility(View.GONE); // 隐藏操作菜单
		trBtn.setVisibility(View.VISIBLE); // 显示翻译按钮
		testBtn.setVisibility(View.VISIBLE); // 显示测试按钮
		test2Btn.setVisibility(View.VISIBLE);
		wordsListBtn.setVisibility(View.VISIBLE); // 显示词汇表按钮
		listenBtn.setVisibility(View.VISIBLE); // 显示点读按钮
		tv.setVisibility(View.GONE); // 隐藏标题
		voiceBtn.setVisibility(View.GONE); // 隐藏喇叭
	}

	/**
	 * The reverse of showCtrol; the speaker is made visible even before any scene tap has given it
	 * a listener.
	 */
	public void hiddenCtrol() {
		ctrolBtn.setVisibility(View.VISIBLE); // 显示操作菜单
		trBtn.setVisibility(View.GONE); // 隐藏翻译按钮
		testBtn.setVisibility(View.GONE); // 隐藏测试按钮
		test2Btn.setVisibility(View.GONE);
		wordsListBtn.setVisibility(View.GONE); // 隐藏词汇表按钮
		listenBtn.setVisibility(View.GONE); // 隐藏点读按钮
		tv.setVisibility(View.VISIBLE); // 显示标题
		voiceBtn.setVisibility(View.VISIBLE); // 显示喇叭
	}

	/**
	 * Same as hiddenCtrol except that the title and speaker are GONE too.
	 */
	public void hidAllCtrol() {
		ctrolBtn.setVisibility(View.VISIBLE); // 显示操作菜单
		trBtn.setVisibility(View.GONE); // 隐藏翻译按钮
		testBtn.setVisibility(View.GONE); // 隐藏测试按钮
		test2Btn.setVisibility(View.GONE);
		wordsListBtn.setVisibility(View.GONE); // 隐藏词汇表按钮
		listenBtn.setVisibility(View.GONE); // 隐藏点读按钮
		tv.setVisibility(View.GONE); // 隐藏标题
		voiceBtn.setVisibility(View.GONE); // 隐藏喇叭
	}

	/**
	 * Each mode message builds a fresh scene view inside a new RelativeLayout and makes it the
	 * content, with the back button added again.
	 */
	private class MyHandler extends Handler {

		Context context1;

		public MyHandler(Context context) {
			this.context1 = context;
		}

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHOW_LISTEN_BUTTON:
				Toast.makeText(HotImgActivity.this, "进入点读模式", Toast.LENGTH_SHORT)
						.show();
				listenBtn.setBackgroundResource(R.drawable.imgdict_listen); // 设置点读按钮背景
				Bundle bundle = msg.getData();
				// Without a scene in the bundle, only the toast and the button background change.
				if ((bundle != null) && (bundle.getSerializable("image") != null)) {

					ImagesObj image = (ImagesObj) bundle
							.getSerializable("image");
					String newPath = path.substring(path
							.indexOf("bribevex/nwyy") + "bribevex/nwyy".length()
							+ 1, path.length());
					// Built the same way as in onCreate, with mHandler attached after
					// construction.
					ImgAreaView imageView = new ImgAreaView<FileHeader>(
							context1, image, hashMap, newPath
									+ "Course/" + topicName + "/", zipFile,
							allFileHeaderList, mainWidth, mainHight);
					imageView.setHandler(mHandler);
					RelativeLayout rLayout = new RelativeLayout(context1);
					rLayout.addView(imageView);
					LayoutParams lpRl_chose = (RelativeLayout.LayoutParams) imageView
							.getLayoutParams();
					// 设置位置显示信息
					lpRl_chose.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lpRl_chose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					lpRl_chose.width = mainWidth;
					lpRl_chose.height = mainHight;
					HotImgActivity.this.setContentView(rLayout);

					addStutusBar(rLayout);

				}
				break;
			// 显示listen and repeat按钮
			case HANDLER_SHOW_REPEAT_BUTTON:
				Toast.makeText(HotImgActivity.this, "进入听词选图模式",
						Toast.LENGTH_SHORT).show();
				listenBtn.setBackgroundResource(R.drawable.imgdict_repeat); // 设置点读按钮背景
				Bundle bundleRecord = msg.getData();
				if ((bundleRecord != null)
						&& (bundleRecord.getSerializable("image") != null)) {

					ImagesObj image = (ImagesObj) bundleRecord
							.getSerializable("image");
					String newPath = path.substring(path
							.indexOf("bribevex/nwyy") + "bribevex/nwyy".length()
							+ 1, path.length());
					// The listen view receives mHandler through its constructor instead of
					// setHandler.
					ImgAreaViewListen imageView = new ImgAreaViewListen(
							context1, image, hashMap, newPath
									+ "Course/" + topicName + "/", zipFile,allFileHeaderList,
							mainWidth, mainHight,mHandler);
					RelativeLayout rLayout = new RelativeLayout(context1);
					rLayout.addView(imageView);
					LayoutParams lpRl_chose = (RelativeLayout.LayoutParams) imageView
							.getLayoutParams();
					// 设置位置显示信息
					lpRl_chose.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
					lpRl_chose.addRule(RelativeLayout.ALIGN_PARENT_TOP);
					lpRl_chose.width = mainWidth;
					lpRl_chose.height = mainHight;
					HotImgActivity.this.setContentView(rLayout);

					addStutusBar(rLayout);

				}
				break;
			}
			super.handleMessage(msg);

		}

	}
}
