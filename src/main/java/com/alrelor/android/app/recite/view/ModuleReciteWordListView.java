/*
 * Shows a word list backed by the ReciteJni singleton inside a FrameView. Three top buttons switch
 * the list among three data sets. Each switch releases the singleton's view data, loads a new data
 * type and notifies the adapter. The adapter reads its count and rows straight from the singleton,
 * so the list always reflects the set loaded last. In the third mode each row gets a delete icon
 * that, after the user confirms, deletes that row by position and refreshes the list.
 */
package com.alrelor.android.app.recite.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.view.FrameView;
import com.alrelor.android.app.recite.bean.NoteInfoBean;
import com.alrelor.android.app.recite.jni.ReciteJni;
import com.alrelor.android.tools.util.MLog;

public class ModuleReciteWordListView extends FrameView {
	private Button rwl_imageButton1 = null;
	private Button rwl_imageButton2 = null;
	private Button rwl_imageButton3 = null;
	private ListView rwl_listView1 = null;
	public ReciteJni reciteJni = null;

	/**
	 * Current mode, 0 to 2. It changes only on valid input to showType, and getView reads it to
	 * decide whether rows show the delete icon.
	 */
	private int showType = 0;

	public ModuleReciteWordListView(Activity context) {
		super(context);
		// Must be set before init, because init ends by calling showType, which uses the
		// singleton.
		reciteJni = ReciteJni.getInstance();
		init();
	}

	private void init() {
		removeAllViews();

		// Inflated without a parent and then added. The earlier removeAllViews keeps a repeated
		// init from stacking layouts.
		final View view = LayoutInflater.from(getContext()).inflate(R.layout.module_recite_word_list, null);
		addView(view);

		rwl_imageButton1 = (Button) findViewById(R.id.rwl_imageButton1);
		rwl_imageButton2 = (Button) findViewById(R.id.rwl_imageButton2);
		rwl_imageButton3 = (Button) findViewById(R.id.rwl_imageButton3);
		rwl_imageButton1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showType(0);
			}
		});
		rwl_imageButton2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showType(1);
			}
		});
		rwl_imageButton3.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				showType(2);
			}
		});

		rwl_listView1 = (ListView) findViewById(R.id.rwl_listView1);
		// The adapter is attached before showType(0) runs, so the first notify has a target.
		rwl_listView1.setAdapter(new NoteListAdapter());
		// A fully transparent cache color hint keeps the list from drawing an opaque background
		// while it scrolls.
		rwl_listView1.setCacheColorHint(0x00000000);
		rwl_listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View v, int position, long id) {
			}
		});
		// Returning true consumes long presses so no further handling follows.
		rwl_listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
			@Override
			public boolean onItemLongClick(AdapterView<?> parent, View v, int position, long id) {
				return true;
			}
		});

		showType(0);
	}

	@Override
	public boolean onDestroy() {
		// No cleanup is done here.
		return false;
	}

	@Override
	public void showType(int nShowType) {

		// Modes map to data types as follows: 0 to 1, 1 to 4 and 2 to 3. Any other value returns
		// before touching the data, leaving the list and buttons as they were.
		int nViewDataType = 0;
		switch (nShowType) {
			case 0:
				showType = 0;
				nViewDataType = 1;
				break;
			case 1://错词
				showType = 1;
				nViewDataType = 4;
				break;
			case 2:
				showType = 2;
				nViewDataType = 3;
				break;
			default:
				return;
		}
		// The previous data is released before the new type is loaded; only then does the adapter
		// re-read the count and rows.
		reciteJni.View_Release();
		reciteJni.View_LoadData(nViewDataType);
		((BaseAdapter) rwl_listView1.getAdapter()).notifyDataSetChanged();

		SelectButton(nShowType);
	}

	/**
	 * Index 1 or 2 highlights the second or third button. Any other index highlights the first,
	 * and the other two get the default background.
	 */
	private void SelectButton(int index) {
		//设置选中的状态
		if (index == 1) {
			rwl_imageButton2.setBackgroundResource(R.drawable.button_press);
			rwl_imageButton1.setBackgroundResource(R.drawable.selector_default_frame_top_button_bg);
			rwl_imageButton3.setBackgroundResource(R.drawable.selector_default_frame_top_button_bg);
		} else if (index == 2) {
			rwl_imageButton3.setBackgroundResource(R.drawable.button_press);
			rwl_imageButton1.setBackgroundResource(R.drawable.selector_default_frame_top_button_bg);
			rwl_imageButton2.setBackgroundResource(R.drawable.selector_default_frame_top_button_bg);
		} else {
			rwl_imageButton1.setBackgroundResource(R.drawable.button_press);
			rwl_imageButton2.setBackgroundResource(R.drawable.selector_default_frame_top_button_bg);
			rwl_imageButton3.setBackgroundResource(R.drawable.selector_default_frame_top_button_bg);
		}
	}

	@Override
	public boolean onBackKey() {
		// Back is not consumed here.
		return false;
	}

	/**
	 * Row holder cached in the row view's tag so recycled rows skip the view lookups.
	 */
	private static class AdapterItem extends Object {
		ImageView imageView1 = null;
		TextView textView1 = null;
		TextView textView2 = null;
		TextView textView3 = null;
	}

	public class NoteListAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// The row count comes from whatever data the singleton currently holds.
			return reciteJni.View_Count();
		}

		@Override
		public Object getItem(int position) {
			// No item or id is provided; row contents come from View_ItemData by position instead.
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {

			AdapterItem adapterItem = null;

			// A recycled view without a holder tag is treated like a new one and re-inflated.
			if (convertView == null || convertView.getTag() == null) {
				adapterItem = new AdapterItem();
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_word, null);
				adapterItem.textView1 = (TextView) convertView.findViewById(R.id.textView1);
				adapterItem.textView2 = (TextView) convertView.findViewById(R.id.textView2);
				adapterItem.textView3 = (TextView) convertView.findViewById(R.id.textView3);
				adapterItem.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(adapterItem);
			} else {
				adapterItem = (AdapterItem) convertView.getTag();
			}

			NoteInfoBean noteInfoBean = null;
			if (reciteJni != null) {
				// If no item is returned, the row is shown with whatever text the recycled view
				// already had.
				noteInfoBean = reciteJni.View_ItemData(position);
			}
			if (noteInfoBean != null) {
				adapterItem.textView1.setText(noteInfoBean.strQuestion);
				adapterItem.textView2.setText(noteInfoBean.strAnswer);

				// Type 4 is loaded only by mode 1 and shows error and test counts; for example 2
				// errors in 5 tests gives "[2/5]". Other types clear the field so recycled rows
				// don't keep stale counts.
				if (reciteJni.View_DataType() == 4) {
					adapterItem.textView3.setText("[" + noteInfoBean.byCount_Err + "/" + noteInfoBean.byCount_Test + "]");
				} else {
					adapterItem.textView3.setText("");
				}

				// The color is set on every bind because recycled rows may still carry the other
				// color.
				if (noteInfoBean.PreStudyError()) {
					adapterItem.textView1.setTextColor(0xffff0000);
				} else {
					adapterItem.textView1.setTextColor(0xff000000);
				}

				if (showType == 2) {
					adapterItem.imageView1.setVisibility(View.VISIBLE);
					// A final copy is needed for the dialog's inner class to read the word.
					final NoteInfoBean bean = noteInfoBean;
					adapterItem.imageView1.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {

							new AlertDialog.Builder(getContext())
									.setTitle("删除单词")
									.setIcon(android.R.drawable.ic_dialog_alert)
									.setMessage("\n需要删除单词 [" + bean.strQuestion + "] 吗?\n")
									.setPositiveButton("确定", new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dialog, int which) {
											MLog.i("删除单词?" + position);
											// Deletes by the position captured when this row was
											// bound, then re-reads the count and rows.
											reciteJni.View_Item_Delete(position);
											((BaseAdapter)rwl_listView1.getAdapter()).notifyDataSetChanged();
										}
									})
									.setNegativeButton("取消", null).show();
						}
					});
				} else {
					// In the other modes the icon is hidden, but any listener attached earlier
					// stays on the recycled view.
					adapterItem.imageView1.setVisibility(View.GONE);
				}
			}
			return convertView;
		}
	}

}
