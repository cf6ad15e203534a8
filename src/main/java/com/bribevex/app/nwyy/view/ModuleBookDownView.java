package com.bribevex.app.nwyy.view;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.controller.InstallLocalBookController;
import com.bribevex.app.nwyy.controller.MediaBookController;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.FileUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.RXJ_FS;
import com.alrelor.android.tools.util.Util;

import java.io.File;
import java.util.List;

/**
 * 课件下载: 列出设备上(工作目录、下载目录)找到的课件文件并安装,也可以安装程序自带的课件
 */
public class ModuleBookDownView extends FrameView {

	private ListView listView1 = null;
	private ProgressBar progressBar1 = null;
	private RelativeLayout relativeLayoutToast = null;
	/** 安装程序自带的课件 */
	private Button button1 = null;

	private List<File> fileList = null;
	private MyHandler myHandler = new MyHandler();

	private static final int HANDLER_REFRESH_VIEW = 0x1001;
	private static final int HANDLER_SHOW_MESSAGE = 0x1002;

	public ModuleBookDownView(Activity activity) {
		super(activity);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.module_book_down, this);
		listView1 = (ListView) findViewById(R.id.listView1);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		relativeLayoutToast = (RelativeLayout) findViewById(R.id.relativeLayoutToast);
		button1 = (Button) findViewById(R.id.button1);

		listView1.setCacheColorHint(0);
		listView1.setAdapter(new FileAdapter());

		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				progressBar1.setVisibility(View.VISIBLE);
				new Thread(new InstallLocalBookController(getContext(), new InstallLocalBookController.OnLoadListener() {
					@Override
					public void onStart() {
						MLog.i("开始安装自带课件");
					}

					@Override
					public void onErr() {
						myHandler.obtainMessage(HANDLER_SHOW_MESSAGE, "自带课件安装出错!").sendToTarget();
					}

					@Override
					public void onEnd() {
						myHandler.obtainMessage(HANDLER_SHOW_MESSAGE, "自带课件安装完毕").sendToTarget();
						loadFiles();
					}
				})).start();
			}
		});
	}

	@Override
	public void showType(int type) {
		progressBar1.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				loadFiles();
			}
		}).start();
	}

	@Override
	public boolean onBackKey() {
		return false;
	}

	@Override
	public boolean onDestroy() {
		return true;
	}

	/**
	 * 查找设备上的课件文件(在线程中执行)
	 */
	private void loadFiles() {
		myHandler.obtainMessage(HANDLER_REFRESH_VIEW, AppUtil.getRxjFileByDevice()).sendToTarget();
	}

	/**
	 * 安装一个文件: 词典文件拷贝到公共目录,课件交给 MediaBookController
	 */
	private void install(final File file) {
		progressBar1.setVisibility(View.VISIBLE);
		new Thread(new Runnable() {
			@Override
			public void run() {
				String msg;
				String resName = AppUtil.getRxjResFileName(file);
				if (resName != null) {
					boolean ok = FileUtil.writeToFile(FileUtil.readByFile(file),
							new File(AppUtil.getPublicDir() + File.separator + resName));
					msg = ok ? "词典安装成功" : "词典安装失败";
				} else {
					msg = MediaBookController.getInstallMsg(installBook(file));
				}
				MLog.i(file.getPath() + ":" + msg);
				myHandler.obtainMessage(HANDLER_SHOW_MESSAGE, file.getName() + " " + msg).sendToTarget();
			}
		}).start();
	}

	/**
	 * 读取课件里的安装XML(第0个文件)并安装
	 */
	private int installBook(File file) {
		String kjId = RXJ_FS.RXJ_FS_getKJ_ID(file.getPath());
		RXJ_FS rxjFs = kjId != null ? RXJ_FS.openFile(file.getPath(), null, null) : null;
		if (rxjFs == null) {
			return -2;
		}
		byte[] xmlData = rxjFs.readFileData(0);
		rxjFs.closeFile();
		return MediaBookController.getInstance(getContext()).parseXMLToBook(AppUtil.getParentIdByName(kjId), null,
				AppUtil.getGroupIdByName(kjId), 0, xmlData, file);
	}

	private static class HolderView {
		public TextView textView1 = null;
		public TextView textView2 = null;
		public Button button1 = null;
	}

	private class FileAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return fileList != null ? fileList.size() : 0;
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			HolderView holderView;
			if (convertView != null && convertView.getTag() != null) {
				holderView = (HolderView) convertView.getTag();
			} else {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_download_book, null);
				holderView = new HolderView();
				holderView.textView1 = (TextView) convertView.findViewById(R.id.textView1);
				holderView.textView2 = (TextView) convertView.findViewById(R.id.textView2);
				holderView.button1 = (Button) convertView.findViewById(R.id.button1);
				convertView.setTag(holderView);
			}
			final File file = fileList.get(position);
			holderView.textView1.setText(file.getName());
			holderView.textView2.setText(Util.getSizeString(file.length()) + "  " + file.getParent());
			holderView.button1.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					install(file);
				}
			});
			return convertView;
		}
	}

	private class MyHandler extends Handler {
		@SuppressWarnings("unchecked")
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_REFRESH_VIEW:
				progressBar1.setVisibility(View.GONE);
				fileList = (List<File>) msg.obj;
				relativeLayoutToast.setVisibility(fileList.size() > 0 ? View.GONE : View.VISIBLE);
				((BaseAdapter) listView1.getAdapter()).notifyDataSetChanged();
				break;
			case HANDLER_SHOW_MESSAGE:
				progressBar1.setVisibility(View.GONE);
				Toast.makeText(getContext(), (String) msg.obj, Toast.LENGTH_LONG).show();
				break;
			}
		}
	}

}
