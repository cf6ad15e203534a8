/*
 * Lists the words loaded by ReciteJni's view functions, filtered by a three-item top grid, and
 * lets a long press delete one. LoadViewData maps the grid position to a view data type, releases
 * and reloads the native view, and notifies both adapters. NoteListAdapter then reads the count
 * and each row from ReciteJni, so the list shows whatever the native view currently holds.
 * showType records the selected grid position so that TopMenuAdapter can highlight it. Deletion
 * goes through deleteAlertDialog, which fetches the row again by position and removes it once the
 * user picks the delete item.
 */
package com.alrelor.android.app.recite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.activity.MyActivity;
import com.alrelor.android.app.recite.bean.NoteInfoBean;
import com.alrelor.android.app.recite.jni.ReciteJni;

public class ListWordActivity extends MyActivity {
	/**
	 * Grid labels; the index of each label is the position passed to LoadViewData.
	 */
	private final static String GRID_MENU_NAME_LIST[] = { "全部生词", "已记住", "没记住" };
	// 界面对象
	private GridView gridView1 = null;
	private ListView listView1 = null;
	// 类内数据定义
	private int showType = -1;
	private ReciteJni reciteJni = ReciteJni.getInstance();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_list_word);

		init();
		// 快速预览顶部的菜单
		gridView1.setAdapter(new TopMenuAdapter());
		gridView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				LoadViewData(position);
			}
		});
		// 生词列表
		listView1.setAdapter(new NoteListAdapter());
		// A zero cache color hint keeps the list from drawing a solid background while it scrolls.
		listView1.setCacheColorHint(0);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 单击条目不做处理
			}
		});
		listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
				deleteAlertDialog(position, showType);
				// Returning true consumes the long press, so it is not also handled as a click.
				return true;
			}
		});
		// 显示所有的单词
		LoadViewData(0);
	}

	/**
	 * 初始化控件
	 */
	private void init() {
		listView1 = (ListView) findViewById(R.id.listView1);
		gridView1 = (GridView) findViewById(R.id.gridView1);
	}

	/**
	 * 重新载入数据
	 * 
	 * @param nShowType
	 *            变量(所有的,已记住,没记住)
	 */
	private void LoadViewData(int nShowType) {
		int nViewDataType = 0;
		// Grid position 0 loads view type 1, position 1 loads type 3 and position 2 loads type 4;
		// any other position returns without changing showType or the loaded data.
		switch (nShowType) {
		case 0:
			nViewDataType = 1;
			break;
		case 1:
			nViewDataType = 3;
			break;
		case 2:
			nViewDataType = 4;
			break;
		default:
			return;
		}
		showType = nShowType;
		// The previous view data is released before the new type is loaded. Both adapters are then
		// notified, so the list re-reads its count and the grid redraws its highlight.
		reciteJni.View_Release();
		reciteJni.View_LoadData(nViewDataType);

		((BaseAdapter) listView1.getAdapter()).notifyDataSetChanged();
		((BaseAdapter) gridView1.getAdapter()).notifyDataSetChanged();
	}

	/**
	 * 该类继承自BaseAdapter，它主要管理View视图对象添加到GridView列表项中显示
	 */
	private class TopMenuAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return GRID_MENU_NAME_LIST.length;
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
			// A fresh view is inflated on each call instead of reusing convertView, so unselected
			// items keep the layout's default color and only the showType item turns white.
			View view = LayoutInflater.from(ListWordActivity.this).inflate(R.layout.item_grid_top_menu, null);
			view.setId(position);
			TextView textView1 = (TextView) view.findViewById(R.id.textView1);
			textView1.setText(GRID_MENU_NAME_LIST[position]);
			if(position == showType){
				textView1.setTextColor(Color.rgb(255, 255, 255));
			}
			
			return view;
		}
	}

	/**
	 * 该类继承自BaseAdapter，它主要管理View视图对象添加到ListView列表项中显示
	 */
	public class NoteListAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			// The count comes straight from the loaded native view, so the list changes only after
			// a reload or delete followed by notifyDataSetChanged.
			return reciteJni.View_Count();
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(ListWordActivity.this).inflate(R.layout.item_list_word, null);
			NoteInfoBean noteInfoBean = null;
			if (reciteJni != null) {
				noteInfoBean = reciteJni.View_ItemData(position);
			}
			// If ReciteJni returns no data for the row, the inflated layout is returned without
			// text filled in.
			if (noteInfoBean != null) {
				TextView textView1 = (TextView) view.findViewById(R.id.textView1);
				textView1.setText(noteInfoBean.strQuestion);
				TextView textView2 = (TextView) view.findViewById(R.id.textView2);
				textView2.setText(noteInfoBean.strAnswer);
				TextView textView3 = (TextView) view.findViewById(R.id.textView3);
				// The phonetic is bracketed only when it is non-empty, so "ə" shows as "[ə]" and a
				// missing phonetic leaves the field blank.
				if (noteInfoBean.strPS != null && noteInfoBean.strPS.length() > 0) {
					textView3.setText("[" + noteInfoBean.strPS + "]");
				} else {
					textView3.setText("");
				}
				// 上次学习出错的单词显示为红色
				if(noteInfoBean.PreStudyError()){
					textView1.setTextColor(Color.RED);
				}else{
					textView1.setTextColor(Color.BLACK);
				}
			}
			return view;
		}
	}

	/**
	 * 删除生词对话框
	 * 
	 * @param position
	 *            条目位置
	 * @param tempShowType
	 *            当前显示类型
	 */
	private void deleteAlertDialog(final int position, final int tempShowType) {
		NoteInfoBean noteInfoBean = null;
		if (reciteJni != null) {
			// The row is fetched again by position, so the dialog title matches the entry that the
			// delete action will remove from the currently loaded view.
			noteInfoBean = reciteJni.View_ItemData(position);
		}
		if (noteInfoBean != null) {
			new AlertDialog.Builder(this).setTitle(noteInfoBean.strQuestion)
					.setItems(new String[] { "删除词条" }, new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog, int which) {
							switch (which) {
							// 删除单词
							case 0:
								// Deletion is by position in the current view; the adapters are
								// notified afterwards so the list shrinks and re-reads its
								// remaining rows.
								reciteJni.View_Item_Delete(position);
								((BaseAdapter) listView1.getAdapter()).notifyDataSetChanged();
								((BaseAdapter) gridView1.getAdapter()).notifyDataSetChanged();
								break;
							default:
								break;
							}
						}
					}).setNegativeButton("取消", null).show();
		} else {
			Toast.makeText(this, "获取词条信息失败!", Toast.LENGTH_SHORT).show();
		}
	}

}
