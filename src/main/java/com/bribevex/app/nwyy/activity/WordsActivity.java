/*
 * Shows the user's saved word-lookup history as a list and lets them delete entries from it.
 * onResume posts LoadDataThread to myHandler. It fills wordList from WordHistoryData and then
 * queues messages that toggle the progress bar, the empty hint and the list refresh.
 * WordHistoryAdapter binds rows from the shared wordList and showDeleteButton fields. The edit
 * button flips edit mode: turning it on only redraws the rows, while turning it off reloads the
 * list from storage. Deleting a row marks its bean with status -1, which fades the row until the
 * next reload.
 */
package com.bribevex.app.nwyy.activity;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.bean.WordHistoryBean;
import com.bribevex.app.nwyy.data.WordHistoryData;
import com.alrelor.android.tools.util.MLog;

import java.util.List;

public class WordsActivity extends MyActivity {

	/**
	 * Message codes that MyHandler switches on; each one changes a single view on the handler's
	 * thread.
	 */
	private static final int HANDLER_REFRESH_VIEW =				0x1001;//刷新页面
	private static final int HANDLER_SHOW_PROGRESSBAR =			0x1002;//显示进度条
	private static final int HANDLER_HIDE_PROGRESSBAR =			0x1003;//隐藏进度条
	private static final int HANDLER_SHOW_NULL_TOAST =			0x1004;//显示空的提示
	private static final int HANDLER_HIDE_NULL_TOAST =			0x1005;//隐藏空的提示
	
	private Button buttonBack;
	private Button buttonEdit										= null;//编辑按钮
	private Button buttonToast										= null;//查询单词
	private RelativeLayout relativeLayoutToast 						= null;
	private ListView listView1 										= null;
	private ProgressBar progressBar1 								= null;

	/**
	 * The no-argument Handler binds to the looper of the thread that builds the activity, so
	 * posted LoadDataThread runs and every message here run on that thread.
	 */
	private MyHandler myHandler										= new MyHandler();
	/**
	 * Stays null until the first load; onResume uses the null to decide whether to load, and
	 * getCount treats null as zero rows.
	 */
	private List<WordHistoryBean> wordList							= null;
	/**
	 * Edit-mode flag that getView reads on every bind to show or hide each row's delete button.
	 */
	private boolean showDeleteButton								= false;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_words);
		init();
		// The back button and the hint button do the same thing: open IndexActivity and finish
		// this screen.
		buttonBack.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(WordsActivity.this, IndexActivity.class);
				WordsActivity.this.startActivity(mIntent);
				WordsActivity.this.finish();
			}
		});

		buttonToast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent mIntent = new Intent(WordsActivity.this, IndexActivity.class);
				WordsActivity.this.startActivity(mIntent);
				WordsActivity.this.finish();
			}
		});
		
		buttonEdit.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) { 
				// Leaving edit mode reloads from storage after 200 ms, so rows deleted while
				// editing (status -1) drop out of the list; entering edit mode only redraws the
				// existing rows.
				if(showDeleteButton) {
					showDeleteButton = false; 
					buttonEdit.setText("编辑");
					myHandler.postDelayed(new LoadDataThread(), 200);
				} else {
					showDeleteButton = true;
					buttonEdit.setText("完成");
					myHandler.sendEmptyMessage(HANDLER_REFRESH_VIEW);
				}
			}
		});
		
		// A cache color hint of 0 is transparent, so the list draws no solid background while
		// scrolling.
		listView1.setCacheColorHint(0); 
		listView1.setAdapter(new WordHistoryAdapter());

	}


	@Override
	protected void onResume() {
		super.onResume();
		// Loads only while no list has been loaded yet; later resumes keep the current list.
		if(wordList == null) {
			myHandler.postDelayed(new LoadDataThread() , 200);
		}
	}

	/**
	 * 初始化
	 */
	private void init() {
		// Must run after setContentView and before any listener is attached in onCreate, or these
		// fields are still null when used.
		buttonBack = (Button) findViewById(R.id.buttonBack);
		buttonEdit	= (Button) findViewById(R.id.buttonEdit);
		buttonToast = (Button) findViewById(R.id.buttonToast);
		relativeLayoutToast = (RelativeLayout) findViewById(R.id.relativeLayoutToast);
		listView1 = (ListView) findViewById(R.id.listView1);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
	}

	/**
	 * Runs on the handler's thread, because it is only ever posted to myHandler and never started
	 * as a thread.
	 */
	private class LoadDataThread implements Runnable {

		@Override
		public void run() {
			//显示进度条
			myHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESSBAR);

			//处理数据
			if(wordList != null) {
				// Empties the previous list object before the field is pointed at the newly loaded
				// list.
				wordList.clear();
			}
			WordHistoryData mWordHistoryData = new WordHistoryData(WordsActivity.this);
			wordList = mWordHistoryData.findNewHistory();
			
			for(int i =0; i < wordList.size(); i++) {
				MLog.i("查词历史:" + wordList.get(i).getWord());
			}
			
			//隐藏进度条
			myHandler.sendEmptyMessage(HANDLER_HIDE_PROGRESSBAR);
			//更新View
			myHandler.sendEmptyMessage(HANDLER_REFRESH_VIEW);
			
			// A null or empty result shows the empty-history hint; any rows hide it.
			if(wordList != null && wordList.size() > 0) {
				myHandler.sendEmptyMessage(HANDLER_HIDE_NULL_TOAST);//隐藏空提示
			} else {
				myHandler.sendEmptyMessage(HANDLER_SHOW_NULL_TOAST);//显示空提示
			}
			
		}
	};

	private class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case HANDLER_REFRESH_VIEW://刷新列表
				// The cast holds because onCreate installs a WordHistoryAdapter; notifying it
				// makes the list call getView again with the current wordList.
				BaseAdapter  mBaseAdapter =  (BaseAdapter) listView1.getAdapter();
				mBaseAdapter.notifyDataSetChanged();
				break;
			case HANDLER_SHOW_PROGRESSBAR://显示进度条
				progressBar1.setVisibility(View.VISIBLE);
				break;
			case HANDLER_HIDE_PROGRESSBAR://隐藏进度条
				progressBar1.setVisibility(View.GONE);
				break;
			case HANDLER_SHOW_NULL_TOAST://显示空提示
				relativeLayoutToast.setVisibility(View.VISIBLE);
				break;
			case HANDLER_HIDE_NULL_TOAST://隐藏空提示
				relativeLayoutToast.setVisibility(View.GONE);
				break;
			}
		}

	}

	/**
	 * Keeps a row's child views in the row's tag, so a recycled row skips the findViewById
	 * lookups.
	 */
	private static class HolderView {
		public TextView textView1 = null;
		public TextView textView2 = null;
		public ImageButton imageButtonDelete = null;
	}
	
	private class WordHistoryAdapter extends BaseAdapter {
		@Override
		public int getCount() { //总数目
			return wordList != null ? wordList.size():0;
		}
		@Override
		public Object getItem(int position) { //获取对象
			// Returns the position itself, not the WordHistoryBean.
			return position;
		}
		@Override
		public long getItemId(int position) {
			return position;
		}
		@SuppressLint("NewApi")
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {//获取view
			final View view;
			final HolderView holderView;
			final WordHistoryBean wordHistoryBean;
			// A new row is inflated when there is nothing to recycle or the recycled view has no
			// holder in its tag.
			if(convertView == null || convertView.getTag() == null) {
				view = LayoutInflater.from(WordsActivity.this).inflate(R.layout.item_list_words_word, null);
				holderView = new HolderView();
				holderView.textView1 = (TextView) view.findViewById(R.id.textView1);
				holderView.textView2 = (TextView) view.findViewById(R.id.textView2);
				holderView.imageButtonDelete = (ImageButton) view.findViewById(R.id.imageButtonDelete);
				view.setTag(holderView);
			} else {
				view = convertView;
				holderView = (HolderView) convertView.getTag();
			}
			wordHistoryBean = wordList.get(position);
		    // Status -1 marks a row deleted in this session. Alpha is set in both branches because
		    // a recycled view may still carry the 0.2 fade from another row.
		    if(wordHistoryBean.getStatus() == -1) {
		    	view.setAlpha((float) 0.2);
		    } else {
		    	view.setAlpha((float) 1);
		    }
			holderView.textView1.setText(wordHistoryBean.getWord());
			holderView.textView2.setText(wordHistoryBean.getDes());
			if(showDeleteButton) {
				holderView.imageButtonDelete.setVisibility(View.VISIBLE);
			} else {
				// INVISIBLE still reserves the button's space, so the row layout does not shift
				// when edit mode toggles.
				holderView.imageButtonDelete.setVisibility(View.INVISIBLE);
			}
			
			// The listener is set again on every bind, so it captures the current row view and
			// bean rather than those of a recycled row.
			holderView.imageButtonDelete.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
			    	view.setAlpha((float) 0.2);
			    	Animation aniation = AnimationUtils.loadAnimation(WordsActivity.this, R.anim.anim_right_out);
			    	view.setAnimation(aniation);
					WordHistoryData mWordHistoryData = new WordHistoryData(WordsActivity.this);
					// Deletes the record by id in storage and sets status -1 on the in-memory
					// bean, so later binds keep the row faded until the next reload removes it.
					mWordHistoryData.delete(wordHistoryBean.getId());
					wordHistoryBean.setStatus(-1);
					myHandler.sendEmptyMessage(HANDLER_REFRESH_VIEW);
				}
			});
			
			return view;
		}
	}

}
