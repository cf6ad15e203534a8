/*
 * Lists the video books under one parent id and starts playback of a tapped book's last opened
 * video. open queries BookData, swaps the list that BookAdapter reads, and posts messages to
 * MyHandler to toggle the progress bar and the empty-state panel. A row tap calls
 * playMediaByBookId, which looks up the book's last opened media after a 100 ms delay. If that
 * media's lesson file exists it starts VideoBgActivity; otherwise a dialog offers to download the
 * file first, and both choices go on to start the video. The empty-state button opens
 * ManagerActivity instead and finishes the host activity.
 */
package com.bribevex.app.nwyy.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.activity.ManagerActivity;
import com.bribevex.app.nwyy.activity.VideoBgActivity;
import com.bribevex.app.nwyy.bean.BookBean;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.controller.MediaFileByRXJ;
import com.bribevex.app.nwyy.data.BookData;
import com.bribevex.app.nwyy.data.MediaData;
import com.alrelor.android.tools.imageload.AsyncImageLoader;
import com.alrelor.android.tools.imageload.LoaderByImagePath;
import com.alrelor.android.tools.imageload.LoaderInterfaces;
import com.alrelor.android.tools.media.MediaFileAbstractService;
import com.alrelor.android.tools.network.NetworkThread;
import com.alrelor.android.tools.network.OnDownListener;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.RunThread;
import com.alrelor.android.tools.util.Size;
import com.alrelor.android.tools.util.UiUtil;

import java.io.File;
import java.util.List;

public class ModuleCartoonView extends FrameView {

	public static final String PARAMS_KEY_MEDIA_ID="MediaId";
	public static final String PARAMS_KEY_BOOK_ID="BookId";
	
	/**
	 * Message codes handled by MyHandler; the two toast codes also switch the list view off or on
	 * alongside the empty-state panel.
	 */
	private static final int HANDLER_REFRESH_VIEW=0x1001;
	private static final int HANDLER_SHOW_PROGRESSBAR=0x1002;
	private static final int HANDLER_HIDE_PROGRESSBAR=0x1003;
	private static final int HANDLER_SHOW_NULL_TOAST=0x1009;
	private static final int HANDLER_HIDE_NULL_TOAST=0x100A;
	
	private ListView listView1=null;
	private ProgressBar progressBar1=null;
	private RelativeLayout relativeLayoutToast=null;
	private Button buttonToast=null;
	
	/**
	 * Rows read this list live; it stays null until open runs, and getCount then reports zero
	 * rows.
	 */
	private List<BookBean> allBookList=null;
	
	/**
	 * Created during field initialisation with the no-argument Handler constructor, so its
	 * messages are handled on the thread that builds this view.
	 */
	private MyHandler myHandler=new MyHandler();
	
	/**
	 * Supplies the thumbnail width and height that getView applies to each row's image.
	 */
	private Size size=new Size(getContext());
	
	public ModuleCartoonView(Activity activity) {
		super(activity);
		init();
	}
	
	

	@Override
	public void showType(int showType) {
		
	}

	@Override
	public boolean onBackKey() {
		return false;
	}

	@Override
	public boolean onDestroy() {
		return true;
	}

	private void init(){
		LayoutInflater inflater=(LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		inflater.inflate(R.layout.module_cartoon, this);
		listView1=(ListView) findViewById(R.id.listView1);
		progressBar1=(ProgressBar) findViewById(R.id.progressBar1);
		relativeLayoutToast=(RelativeLayout) findViewById(R.id.relativeLayoutToast);
		buttonToast=(Button) findViewById(R.id.buttonToast);
		buttonToast.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				Intent managerIntent=new Intent(getContext(), ManagerActivity.class);
				managerIntent.putExtra(ManagerActivity.PARAMS_VIEW_TYPE, ManagerActivity.VIEW_TYPE_COURSEWARE);
				getContext().startActivity(managerIntent);
				// The host activity is closed once the manager screen is launched, so this screen
				// is left behind.
				activity.finish();
			}
		});
		
		// A zero cache color hint stops the list drawing an opaque cache background while
		// scrolling.
		listView1.setCacheColorHint(0x00);
		listView1.setAdapter(new BookAdapter());
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// The position indexes allBookList directly, matching the row count that getCount
				// reports.
				playMediaByBookId(allBookList.get(position));
			}
		});
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
	}
	
	
	
	/**
	 * 按父ID加载视频书籍列表并显示
	 * @param parentId 父ID
	 * @param bookId 书籍ID（未使用）
	 */
	public void open(long parentId,long bookId){
		myHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESSBAR);
		if(allBookList!=null)allBookList.clear();
		
		// The query may return null; the check below and getCount both treat null as an empty
		// list.
		allBookList=new BookData(getContext()).findAllByVideoAndParentId(parentId);
		
		((BaseAdapter)listView1.getAdapter()).notifyDataSetChanged();
		
		// The query runs synchronously, so when open is called on the handler's thread the show
		// and hide messages are both handled after it returns, in order, and the bar ends up
		// hidden.
		myHandler.sendEmptyMessage(HANDLER_HIDE_PROGRESSBAR);
		
		// A null or empty result brings up the empty-state panel and hides the list; any rows hide
		// the panel again.
		if(allBookList!=null&&allBookList.size()>0){
			myHandler.sendEmptyMessage(HANDLER_HIDE_NULL_TOAST);
		}else{
			myHandler.sendEmptyMessage(HANDLER_SHOW_NULL_TOAST);
		}
	}
	
	/**
	 * 播放书籍最近打开的视频，资源文件缺失时提示重新下载
	 * @param bookBeen 书籍
	 */
	private void playMediaByBookId(final BookBean bookBeen){
		// Set directly because item clicks arrive on the UI thread; the 100 ms delay below gives
		// the bar a chance to appear before the lookup runs.
		progressBar1.setVisibility(View.VISIBLE);
		
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				if(bookBeen!=null){
					// Only the book's last opened video is played; a null result falls through to
					// the failure toast.
					final MediaBean mediaBean=new MediaData(getContext()).findLastOpenVideo(bookBeen.getBookId());
					if(mediaBean!=null){
						final File rxjFile=new File(mediaBean.getLessonPath());
						// Whether the lesson file exists decides between playing at once and
						// asking about a download.
						if(rxjFile.exists()){
							startVideoActivity(mediaBean);
							myHandler.sendEmptyMessage(HANDLER_HIDE_PROGRESSBAR);
						}else{
							UiUtil.alert(getContext(), "提示", android.R.drawable.ic_dialog_alert, "资源文件已被删除？\n您需要重新下载该资源文件吗？\n\n提示：缺少资源文件将无法显示字幕及对应的资料！",
									"下载", new UiUtil.UiCallBak() {
										@Override
										public void call() {
											// The download URL is built from the book's parent id
											// and the missing file's name. The result is written
											// back to the same path, so a success puts the file
											// where playback expects it. Post parameters from
											// AndroidUtil are sent form-urlencoded.
											NetworkThread.downFile(getContext(), 
													String.format("http://www.courseware-host.example:8184/AndroidDL/courseware/%d/%s", bookBeen.getParentId(), rxjFile.getName()), 
													rxjFile.getPath(), null, new AndroidUtil(getContext()).getPostParams(), 
													"application/x-www-form-urlencoded", new OnDownListener() {
														@Override
														public void downStart(RunThread arg0,String urlString, String downFilePath) {
															// Both start and progress callbacks keep the bar
															// visible for the whole transfer.
															myHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESSBAR);
														}
														@Override
														public void downIng(String urlString,long downSize, long fileSize) {
															myHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESSBAR);
														}
														@Override
														public void downErr(String urlString,String downFilePath, Exception e,int exType) {
															// A failed download still opens the player, without
															// the lesson file.
															startVideoActivity(mediaBean);
															myHandler.sendEmptyMessage(HANDLER_HIDE_PROGRESSBAR);
														}
														@Override
														public void downDone(String urlString,Object result) {
															startVideoActivity(mediaBean);
															myHandler.sendEmptyMessage(HANDLER_HIDE_PROGRESSBAR);
														}
													}).start();
										}
									}, "以后再说", new UiUtil.UiCallBak() {
										@Override
										public void call() {
											// Declining the download plays the video as it is,
											// without the lesson file.
											startVideoActivity(mediaBean);
											myHandler.sendEmptyMessage(HANDLER_HIDE_PROGRESSBAR);
										}
									});
						}
					}else{
						Toast.makeText(getContext(), "读取媒体文件信息失败！", 
								Toast.LENGTH_SHORT).show();
						myHandler.sendEmptyMessage(HANDLER_HIDE_PROGRESSBAR);
					}
				}else{
					Toast.makeText(getContext(), "读取媒体文件信息失败！", 
							Toast.LENGTH_SHORT).show();
					myHandler.sendEmptyMessage(HANDLER_HIDE_PROGRESSBAR);
				}
			}

			// Wraps the media in MediaFileByRXJ and passes its type, URI, book id and media id,
			// with autoPlay false. It does not hide the progress bar; each caller sends that
			// message itself.
			public void startVideoActivity(final MediaBean mediaBean) {
				MediaFileAbstractService mfas=new MediaFileByRXJ(getContext(), mediaBean,false);
				
				Intent videoBgIntent=new Intent(getContext(), VideoBgActivity.class);
				videoBgIntent.putExtra("media_file_type", mfas.getMediaType());
				videoBgIntent.putExtra("media_file_path", mfas.getFileUri());
				videoBgIntent.putExtra("book_id", mfas.getBookId());
				videoBgIntent.putExtra("media_id", mfas.getMediaId());
				videoBgIntent.putExtra("autoPlay", false);
				
				getContext().startActivity(videoBgIntent);
			}
		}, 100);
	}
	
	/**
	 * Rows come from allBookList on every call, so notifyDataSetChanged after the list is replaced
	 * is enough to refresh them.
	 */
	public class BookAdapter extends BaseAdapter{

		@Override
		public int getCount() {
			return allBookList!=null? allBookList.size(): 0;
		}

		@Override
		public Object getItem(int index) {
			return index;
		}

		@Override
		public long getItemId(int index) {
			return index;
		}

		@Override
		public View getView(int index, View convertView, ViewGroup parent) {
			HolderView holderView=null;
			
			// A recycled row reuses the holder stored in its tag; a view without a tag is inflated
			// fresh and given a new holder.
			if(convertView!=null&&convertView.getTag()!=null){
				holderView=(HolderView) convertView.getTag();
			}else{
				convertView=LayoutInflater.from(getContext()).inflate(R.layout.item_list_cartoon_book, null);
				holderView=new HolderView();
				
				holderView.textView1=(TextView) convertView.findViewById(R.id.textView1);
				holderView.textView2=(TextView) convertView.findViewById(R.id.textView2);
				holderView.imageView1=(ImageView) convertView.findViewById(R.id.imageView1);

				convertView.setTag(holderView);
			}
			
			final ImageView imageView=holderView.imageView1;
			imageView.setImageResource(R.drawable.video_loading);

			// The existing params are changed in place, which requires the image's parent to be a
			// RelativeLayout.
			RelativeLayout.LayoutParams rlLayoutParam=(RelativeLayout.LayoutParams) imageView.getLayoutParams();
			rlLayoutParam.width=size.landscapeVideoWidth;
			rlLayoutParam.height=size.landscapeVideoHeight;
			
			final BookBean bookBean=allBookList.get(index);
			// The tag records which book this image currently shows, so the async callback can
			// detect a recycled row.
			imageView.setTag(bookBean);
			
			imageView.setImageResource(R.drawable.video_loading);
			AsyncImageLoader.getInstance().loadDrawable(getContext(), 
					new LoaderByImagePath(bookBean.getIcon(), new LoaderInterfaces.OnLoaderListener() {
						@Override
						public void imageLoaded(Bitmap imageDrawable) {
							// Reference comparison: if the row was recycled from book A to book B
							// before A's bitmap arrived, A's result is dropped here.
							if(imageView.getTag()!=bookBean){
								return;
							}
							// A null bitmap means loading failed, so a default picture replaces
							// the loading placeholder.
							if(imageDrawable!=null){
								imageView.setImageBitmap(imageDrawable);
							}else{
								imageView.setImageResource(R.drawable.video_default);
							}
						}
					}));
			
			holderView.textView1.setText(bookBean.getTitle());
			holderView.textView2.setText(bookBean.getComment());
			
			return convertView;
		}

	}
	
	private static class HolderView{
		public TextView textView1=null;
		public TextView textView2=null;
		public TextView textView3=null;
		public ImageView imageView1=null;
	}
	
	/**
	 * All view toggling from open and from the download callbacks goes through these messages.
	 */
	private class MyHandler extends Handler{
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case HANDLER_SHOW_PROGRESSBAR:
				progressBar1.setVisibility(View.VISIBLE);
				break;
			case HANDLER_HIDE_PROGRESSBAR:
				progressBar1.setVisibility(View.GONE);
				break;
			case HANDLER_SHOW_NULL_TOAST:
				// The empty-state panel and the list are shown alternately, never together.
				hideLeftListView();
				
				relativeLayoutToast.setVisibility(View.VISIBLE);
				break;
			case HANDLER_HIDE_NULL_TOAST:
				showLeftListView();
				
				relativeLayoutToast.setVisibility(View.GONE);
				break;
			}
		}
	}
}
