/*
 * Opens a zip archive named by the launching intent's "url" extra, or Values.Url when that extra
 * is absent, and reads its main_index.xml entry into a MainIndex. It then shows an
 * IndexImgAreaView built from that index, the archive and its entry headers. The ZipFile and both
 * header lists go into zipLoader's first-level cache under "zipfile", "zipinput" and "zipinput2",
 * so a later open reuses them until the back key clears the cache. Hotspot taps reach mHandler,
 * which opens UnitActivity. The back key sends a study-record broadcast and then calls
 * exitActivity.
 */
package com.example.hotimgdemo;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.Menu;
import android.widget.RelativeLayout;

import com.fenrolia.bean.MainIndex;
import com.fenrolia.comm.ProgressBarDialog;
import com.fenrolia.comm.ReadZipUtil;
import com.fenrolia.comm.ZipXmlPullParseXmlMainIndex;
import com.alrelor.android.tools.util.MLog;
import com.fenrolia.util.Values;
import com.fenrolia.util.zipLoader;
import com.fenrolia.view.IndexImgAreaView;

import java.io.File;
import java.io.InputStream;
import java.util.List;

import net.lingala.zip4j.core.ZipFile;
import net.lingala.zip4j.io.ZipInputStream;
import net.lingala.zip4j.model.FileHeader;

public class MainActivity extends MyActivity {

	private ZipFile zipFile;
	private ZipInputStream zipInputStream;
	private InputStream inputStream;
	private List<FileHeader> fileHeaderList;
	private List<FileHeader> allFileHeaderList;
	private Long startTime;
	private String path;
	private long planId;
	private int result = 0;
	private String mainParams;
	private zipLoader ziploader;
	private String zipPath;
	private Dialog mDialog;
	private String zipLastName;


	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setContentView(R.layout.imgdict_activity_main);

		// 显示加载对话框
		mDialog = new AlertDialog.Builder(this).create();
		ProgressBarDialog.showRoundProcessDialog(mDialog);
		/*
		 * 获得传递过来的参数 url 压缩包地址
		 */
		Intent intent = getIntent();
		zipPath = intent.getStringExtra("url");// 压缩包地址;
		if(zipPath==null){
			zipPath = Values.Url;
		}

		// The suffix is the text after the last dot, e.g. "/sd/book.zip" gives "zip".
		zipLastName = zipPath.substring(zipPath.lastIndexOf(".")+1, zipPath.length());//后缀名
		if (zipPath == null) {
			exitActivity();
			return;
		}

		if(zipPath.endsWith("."+zipLastName)){
			// path is zipPath cut at the first ".zip" (for that suffix), e.g. "/sd/book.zip"
			// becomes "/sd/book"; a separator is appended later to form the base directory handed
			// to the view.
			path = zipPath.substring(0, zipPath.indexOf("."+zipLastName));
		}

		planId = intent.getLongExtra("planId", 0);

		// 获取学习记录的参数
		mainParams = intent.getStringExtra("params");

		// 需要保存的学习记录
		startTime = System.currentTimeMillis();

		if (path == null || "" == path) {
			finish();
			return;
		}

		// 合并学习记录的参数
		String type = "{\"type\":\"hotImg\"}";
		if (mainParams == null) {
			mainParams = type;
		} else {
			// The two JSON objects are spliced textually: the type object loses its closing brace
			// and mainParams loses its first character, e.g. {"a":1} becomes
			// {"type":"hotImg","a":1}; this relies on mainParams starting with '{'.
			mainParams = type.substring(0, type.length() - 1)
					+ ","
					+ mainParams.substring(1, mainParams.length());
		}

		// 需要用到的宽高
		int mainWidth = this.getWindowManager().getDefaultDisplay().getWidth();
		int mainHight = this.getWindowManager().getDefaultDisplay().getHeight();

		boolean isDialogDismiss = false;

		if(ziploader==null) {

			ziploader = new zipLoader();

			// 缓存信息

			zipFile = zipLoader.getZipFileFromFirstLevelCache("zipfile");
			fileHeaderList = zipLoader.getFromFirstLevelCache("zipinput");
			allFileHeaderList = zipLoader.getFromFirstLevelCache("zipinput2");

			// A missing "zipinput" entry counts as a cache miss; the archive is then opened and
			// all three cache entries are filled before the index stream is located.
			if (fileHeaderList == null) {

				zipFile = ReadZipUtil.getZipFile(zipPath);
				fileHeaderList = ReadZipUtil.getFileHeaderXmlList(zipFile);
				allFileHeaderList = ReadZipUtil.getFileHeaderList(zipFile);

				zipLoader.addZipFileCache("zipfile", zipFile);
				zipLoader.addCache("zipinput", fileHeaderList);
				zipLoader.addCache("zipinput2", allFileHeaderList);

				// Each header whose name contains main_index.xml reassigns the stream, so the last
				// match wins; with no match zipInputStream stays null and is passed to the parser
				// as is.
				for (FileHeader fh : fileHeaderList) {
					if (fh.getFileName().contains("main_index.xml")) {
						zipInputStream = ReadZipUtil.getInputStream(zipFile, fh);
					}
				}

			} else {

				// On a cache hit zipFile comes from the cache; only the stream for main_index.xml
				// is opened anew.
				if (zipInputStream == null) {
					for (FileHeader fh : fileHeaderList) {
						if (fh.getFileName().contains("main_index.xml")) {
							zipInputStream = ReadZipUtil.getInputStream(zipFile, fh);
						}
					}
				}

			}

			// The loading dialog is dismissed at the end only when this load block ran.
			isDialogDismiss = true ;
		}

		// 主题xml
		MainIndex mainIndex = null;

		mainIndex = ZipXmlPullParseXmlMainIndex
				.xmlPullParseXMLMainIndex(zipInputStream);

		// 给解压路径加路径符
		path += File.separator;

		// 创建图片
		RelativeLayout rLayout = new RelativeLayout(this);

		IndexImgAreaView indexImgAreaView = new IndexImgAreaView(
				this,
				path,
				mainIndex,
				zipFile,
				allFileHeaderList,
				mainWidth,
				mainHight);
		//传入handler做跳转
		indexImgAreaView.setHandler(mHandler);
		rLayout.addView(indexImgAreaView);
		// The layout params exist only after addView, and their type is
		// RelativeLayout.LayoutParams because the parent is a RelativeLayout; the rules pin the
		// view to the top-left corner.
		RelativeLayout.LayoutParams lp = (RelativeLayout.LayoutParams) indexImgAreaView.getLayoutParams();
		lp.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		lp.addRule(RelativeLayout.ALIGN_PARENT_TOP);

		setContentView(rLayout);
		// setContentView(View) is not overridden in MyActivity, so the back button must be added
		// to rLayout explicitly here.
		addStutusBar(rLayout);

		if(isDialogDismiss){
			mDialog.dismiss();
		}

	}

	/**
	 * 点击热点传过来的参数解析  跳转
	 */
	protected Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			if (!MainActivity.this.isFinishing()) {
				if (msg.obj != null) {
					// msg.obj must be a String[] with at least three elements; index 1 becomes
					// "path" and index 2 becomes "oldpath".
					String[] str = (String[]) msg.obj;
					Intent intent = new Intent(MainActivity.this,UnitActivity.class);
					intent.putExtra("zipPath", zipPath);
					intent.putExtra("path", str[1]);
					intent.putExtra("oldpath", str[2]);
					startActivity(intent);
				}
			}
		}
	};

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.main, menu);
		return true;
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		switch (keyCode) {
		// Returning true consumes the event, replacing MyActivity's back handling; clearing the
		// cache forces the next open to reread the archive.
		case KeyEvent.KEYCODE_BACK:
			//清除缓存
			zipLoader.clear();

			MLog.i("发送学习记录广播。");
			Intent intent = new Intent("nwyy_public_config_receiver");
			intent.putExtra("RECEIVER_TYPE", 1);
			intent.putExtra("bookId", planId);
			intent.putExtra("mediaId", 0);
			intent.putExtra("mediaNo", 0);
			intent.putExtra("mediaTitle", "图片词典");
			intent.putExtra("startTime", startTime);
			intent.putExtra("studyType", 3);
			sendBroadcast(intent);
			// exitActivity broadcasts the finish action, so every registered MyActivity instance
			// finishes along with this one.
			exitActivity();
			break;
		default:
			return false;
		}
		return true;
	}


}
