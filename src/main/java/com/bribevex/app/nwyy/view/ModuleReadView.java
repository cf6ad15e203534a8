/*
 * Shows the reading module as a two-level expandable list: each group is a book folder found under
 * a given parent, and each child is a text-type media item of that book. open(parentId, bookId)
 * queries BookData and MediaData into allBookList, refreshes MediaExpandableListAdapter, and then
 * after a short delay expands the group for bookId or group 0. The adapter reads allBookList
 * directly, so the view and the adapter share that list. MyHandler messages switch the progress
 * bar and the empty-state panel on and off. Tapping a child starts an activity chosen by the media
 * item's open-app value.
 */
package com.bribevex.app.nwyy.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.activity.ManagerActivity;
import com.bribevex.app.nwyy.activity.TextActivity;
import com.bribevex.app.nwyy.bean.BookBean;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.data.BookData;
import com.bribevex.app.nwyy.data.MediaData;
import com.alrelor.android.app.picturebook.activity.PicturebookIndexActivity;
import com.alrelor.android.app.picturebook.activity.PicturebookWordActivity;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.MLog;

import java.util.ArrayList;
import java.util.List;

/**
 * 模块-阅读(MODULE_ID_READ)的视图类
 * 
 */
public class ModuleReadView extends FrameView {
	public static final int ID = 0x0088E00D;
	
	/**
	 * Message codes handled by MyHandler's switch; any other code is ignored there.
	 */
	private static final int		HANDLER_REFRESH_VIEW		= 0x1001;
	private static final int		HANDLER_SHOW_PROGRESSBAR	= 0x1002;
	private static final int		HANDLER_HIDE_PROGRESSBAR	= 0x1003;
	private static final int		HANDLER_SHOW_NULL_TOAST	= 0x1009;
	private static final int		HANDLER_HIDE_NULL_TOAST	= 0x100a;
	
	/**
	 * 参数-章节ID
	 */
	public static final String PARAMS_KEY_BOOK_ID = "BookId";
	/**
	 * 参数-媒体文件ID
	 */
	public static final String PARAMS_KEY_MEDIA_ID = "MediaId";
	
	
	private Button buttonToast = null;
	private RelativeLayout relativeLayoutToast = null;
	private ExpandableListView expandableListView1 = null;
	private ProgressBar progressBar1 = null;
	/**
	 * Created with the no-argument Handler constructor during field initialization, so it posts to
	 * the looper of the thread that constructs the view. The delayed expand runnables in open also
	 * run on it.
	 */
	private MyHandler				myHandler		= new MyHandler();
	
	/**
	 * Groups shown by the adapter, one entry per book in query order. The list is null until open
	 * finds at least one book, and it is cleared rather than nulled at the start of each open.
	 */
	private List<BookMediaBean> allBookList = null;
	private MediaExpandableListAdapter mediaAdapter = null;
	
	private long openMediaId = 0;
	
	/**
	 * Field initializers run after the super constructor, so getContext() already returns the host
	 * context when this is built.
	 */
	private AndroidUtil androidUtil = new AndroidUtil(getContext());
	
	
	/**
	 * 构造函数
	 * 
	 * @param activity
	 *            视图所在的Activity,一般为主界面Activity
	 */
	public ModuleReadView(Activity activity) {
		super(activity);
		init();
	}
	
	
	/**
	 * 初始化
	 */
	private void init() {
		// Inflating with this view as root attaches the layout's views directly under it, which is
		// what lets the findViewById calls below find them.
		LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.module_read, this);
		
		buttonToast = (Button) findViewById(R.id.buttonToast);
		relativeLayoutToast = (RelativeLayout) findViewById(R.id.relativeLayoutToast);
		expandableListView1 = (ExpandableListView) findViewById(R.id.listView1);
		progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
		
		// The button on the empty-state panel opens ManagerActivity on its courseware view and
		// finishes the host activity, so going back does not return here.
		buttonToast.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent managerIntent = new Intent(getContext(), ManagerActivity.class);
				managerIntent.putExtra(ManagerActivity.PARAMS_VIEW_TYPE, ManagerActivity.VIEW_TYPE_COURSEWARE);
				getContext().startActivity(managerIntent);
				activity.finish();
			}
		});
		
		mediaAdapter = new MediaExpandableListAdapter();
		
		expandableListView1.setCacheColorHint(0);
		expandableListView1.setAdapter(mediaAdapter);
		// Puts the group expand indicator in the rightmost 80 pixels of the display; on a
		// 1080-pixel-wide screen the bounds are 1000 to 1080.
		expandableListView1.setIndicatorBounds(androidUtil.getDisplayWidth()-80, androidUtil.getDisplayWidth());
		expandableListView1.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				// The group and child positions index straight into allBookList and that group's
				// mediaList, the same lists the adapter counts.
				MediaBean mediaBean = allBookList.get(groupPosition).mediaList.get(childPosition);
				if (mediaBean != null) {
					MLog.i(mediaBean);
					// Comparing from the string literal means a null open-app value falls through
					// to the plain text player instead of throwing. Both picture-book branches
					// pass the same four extras.
					if ("com.example.word".equals(mediaBean.getOpenApp())) { // 单词路径数据
						Intent picturebookWordIntent = new Intent(getContext(), PicturebookWordActivity.class);
						picturebookWordIntent.putExtra("MediaId", mediaBean.getMediaId());
						picturebookWordIntent.putExtra("LessonFilePath", mediaBean.getLessonPath());
						picturebookWordIntent.putExtra("LessonPassword", mediaBean.getPassword());
						picturebookWordIntent.putExtra("LessonDir", mediaBean.getMediaNo());
						getContext().startActivity(picturebookWordIntent);
					} else {
						if ("com.example.orgstate".equals(mediaBean.getOpenApp())) { // 绘本路径数据
							Intent picturebookIndexIntent = new Intent(getContext(), PicturebookIndexActivity.class);
							picturebookIndexIntent.putExtra("MediaId", mediaBean.getMediaId());
							picturebookIndexIntent.putExtra("LessonFilePath", mediaBean.getLessonPath());
							picturebookIndexIntent.putExtra("LessonPassword", mediaBean.getPassword());
							picturebookIndexIntent.putExtra("LessonDir", mediaBean.getMediaNo());
							getContext().startActivity(picturebookIndexIntent);
						} else { // 普通文字播放器
							Intent textIntent = new Intent(getContext(), TextActivity.class);
							textIntent.putExtra("OpenFilePath", mediaBean.getLessonPath());
							textIntent.putExtra("OpenMediaId", mediaBean.getMediaId());
							getContext().startActivity(textIntent);
						}
					}
				}
				// Returning false reports the click as not consumed to the list.
				return false;
			}
		});
	}
	
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}
	
	@Override
	public void showType(int type) {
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
	 * 打开指定ID的章节下的文件夹
	 * 
	 * @param parentId 文件夹ID
	 */
	public void open(final long parentId, final long bookId) {
		// The progress bar is shown and hidden through messages, so the visibility changes are
		// applied when the handler processes them.
		myHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESSBAR);
		
		// If the query below returns no books, allBookList stays empty, or null on the first call,
		// and the empty-state panel is shown at the end.
		if (allBookList != null) {
			allBookList.clear();
		}
		
		BookData bookData = new BookData(getContext());
		MediaData mediaData = new MediaData(getContext());
		
		// 首先检索子文件夹，并放在Book集合中
		List<BookBean> allRxjBookList = bookData.findAllByTextAndParentId(parentId);
		if (allRxjBookList != null && allRxjBookList.size() > 0) {
			allBookList = new ArrayList<BookMediaBean>(allRxjBookList.size());
			for (BookBean bb : allRxjBookList) {
				BookMediaBean bookMediaBean = new BookMediaBean();
				bookMediaBean.bookBean = bb;
				// Only media of type MEDIA_TYPE_TXT are attached to each book.
				bookMediaBean.mediaList = mediaData.findAllByBookIdAndType(bb.getBookId(), MediaBean.MEDIA_TYPE_TXT);
				allBookList.add(bookMediaBean);
			}
		}
		
		myHandler.sendEmptyMessage(HANDLER_HIDE_PROGRESSBAR);
		
		// Posts a message whose handler calls notifyDataSetChanged and expands group 0.
		mediaAdapter.refresh();
		
		// The 200 ms delay lets the adapter's refresh message, which expands group 0, be handled
		// first on the same looper, so this loop decides the final state. Example: with book ids
		// 7, 42 and 9 and a bookId of 42, group 1 is expanded and groups 0 and 2 are collapsed.
		if (bookId > 0) {
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					for (int i=0; allBookList != null && i<allBookList.size(); i++) {
						if (allBookList.get(i).bookBean.getBookId() == bookId) {
							expandableListView1.expandGroup(i);
						} else {
							expandableListView1.collapseGroup(i);
						}
					}
				}
			}, 200);
		} else {
			myHandler.postDelayed(new Runnable() {
				@Override
				public void run() {
					expandableListView1.expandGroup(0);
				}
			}, 200);
		}
		
		// An empty or null list shows the empty-state panel; otherwise the panel is hidden and the
		// list is shown.
		if (allBookList != null && allBookList.size() > 0) {
			myHandler.sendEmptyMessage(HANDLER_HIDE_NULL_TOAST);
		} else {
			myHandler.sendEmptyMessage(HANDLER_SHOW_NULL_TOAST);
		}
	}
	

	/**
	 * Pairs one book with its media items; each adapter group is one instance.
	 */
	private class BookMediaBean {
		public BookBean bookBean;
		public List<MediaBean> mediaList;
	}
	
	
	/**
	 * 阅读模块章节的列表适配器
	 *
	 */
	private class MediaExpandableListAdapter extends BaseExpandableListAdapter {
		private Handler handler = null;
		
		public MediaExpandableListAdapter() {
			// Bound to the constructing thread's looper. refresh only enqueues a message, and the
			// data change plus the expansion of group 0 happen when it is handled.
			handler = new Handler() {
				@Override
				public void handleMessage(Message msg) {
					notifyDataSetChanged();
					expandableListView1.expandGroup(0);
					super.handleMessage(msg);
				}
			};
		}
		
		
		public void refresh() {
			handler.sendMessage(new Message());
		}
		
		
		@Override
		public Object getChild(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public long getChildId(int groupPosition, int childPosition) {
			return childPosition;
		}

		@Override
		public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
			View view = LayoutInflater.from(getContext()).inflate(R.layout.item_list_speaker_media_file, null);
			TextView textViewBoookTitle = (TextView) view.findViewById(R.id.textViewBoookTitle);
			
			MediaBean mediaBean = allBookList.get(groupPosition).mediaList.get(childPosition);
			textViewBoookTitle.setText(mediaBean.getTitle());
			// The title turns green when the item's id equals openMediaId, otherwise dark grey.
			if (mediaBean.getMediaId() == openMediaId) {
				textViewBoookTitle.setTextColor(0xFFA6E029);
			} else {
				textViewBoookTitle.setTextColor(0xEE333333);
			}
			
			return view;
		}

		@Override
		public int getChildrenCount(int groupPosition) {
			// Returns 0 for a null list, an out-of-range group, a null entry or a null media list,
			// so such groups show no children.
			return (allBookList != null && groupPosition < allBookList.size() && allBookList.get(groupPosition) != null && allBookList.get(groupPosition).mediaList != null) ? allBookList.get(groupPosition).mediaList.size() : 0;
		}

		@Override
		public Object getGroup(int groupPosition) {
			return groupPosition;
		}

		@Override
		public int getGroupCount() {
			return (allBookList != null) ? allBookList.size() : 0;
		}

		@Override
		public long getGroupId(int groupPosition) {
			return groupPosition;
		}

		@Override
		public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
			HolderView holderView;
			// A row is reused only when it carries a HolderView tag; otherwise a fresh row is
			// inflated and tagged.
			if (convertView == null || convertView.getTag() == null) {
				convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_list_speaker_book, null);
				holderView = new HolderView();
				holderView.textView1 = (TextView) convertView.findViewById(R.id.textView1);
				holderView.textView2 = (TextView) convertView.findViewById(R.id.textView2);
				holderView.textView3 = (TextView) convertView.findViewById(R.id.textView3);
				holderView.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
				convertView.setTag(holderView);
			} else {
				holderView = (HolderView) convertView.getTag();
			}
			
			BookMediaBean bookMediaBean = allBookList.get(groupPosition);
			
			// Numbering is 1-based, so group 0 shows "1"; the row image is always hidden.
			holderView.textView1.setText(Integer.toString(groupPosition + 1));
			holderView.textView2.setText(bookMediaBean.bookBean.getTitle());
			holderView.textView3.setText(bookMediaBean.bookBean.getComment());
			holderView.imageView1.setVisibility(View.GONE);
			
			return convertView;
		}

		@Override
		public boolean hasStableIds() {
			return false;
		}

		@Override
		public boolean isChildSelectable(int groupPosition, int childPosition) {
			return true;
		}
		
	}
	
	

	/**
	 * 视图的Handler
	 */
	private class MyHandler extends android.os.Handler {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
				case HANDLER_SHOW_PROGRESSBAR:
					progressBar1.setVisibility(View.VISIBLE);
					break;
				case HANDLER_HIDE_PROGRESSBAR:
					progressBar1.setVisibility(View.GONE);
					break;
				case HANDLER_REFRESH_VIEW:
					if (mediaAdapter != null) {
						mediaAdapter.refresh();
					}
					break;
				case HANDLER_SHOW_NULL_TOAST:
					hideLeftListView();
					relativeLayoutToast.setVisibility(View.VISIBLE);
					break;
				case HANDLER_HIDE_NULL_TOAST:
					showLeftListView();
					relativeLayoutToast.setVisibility(View.GONE);
					break;
				default:
					break;
			}
		}
		
	} 
	
	
	/**
	 * Caches the four views of a group row so getGroupView can skip findViewById when a row is
	 * reused.
	 */
	private static class HolderView {
		public TextView textView1 = null;
		public TextView textView2 = null;
		public TextView textView3 = null;
		public ImageView imageView1 = null;
	}
}
