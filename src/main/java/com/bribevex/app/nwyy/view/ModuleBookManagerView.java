/*
 * Shows the stored books in a list with two modes, download management and delete management, and
 * drives downloads through a bound DownloadService. Each time the window becomes visible, the view
 * reloads every book from BookData on its handler, sets each book's cacheDone flag from the video
 * cache files, and binds the service; when hidden, it stops polling and unbinds. In download mode
 * each unfinished row registers with RefreshDownstatus, whose per-book CheckThread polls the
 * service about once a second over AIDL and posts each status back to the thread that bound the
 * row. Start and stop requests reach the service as startService intents carrying BookIds and
 * ActionType, and delete mode also removes the book's database rows and cache files before
 * reloading the list.
 */
package com.bribevex.app.nwyy.view;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.os.RemoteException;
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

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.activity.AidlDownloadService;
import com.bribevex.app.nwyy.activity.DownloadService;
import com.bribevex.app.nwyy.bean.BookBean;
import com.bribevex.app.nwyy.data.BookData;
import com.bribevex.app.nwyy.data.MediaData;
import com.alrelor.android.tools.imageload.AsyncImageLoader;
import com.alrelor.android.tools.imageload.LoaderByImagePath;
import com.alrelor.android.tools.imageload.LoaderInterfaces;
import com.alrelor.android.tools.media.BookAbstractService;
import com.alrelor.android.tools.media.MediaFileAbstractService;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Size;
import com.alrelor.android.tools.util.UiUtil;
import com.alrelor.android.tools.util.Util;
import com.alrelor.android.tools.view.MyProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Everything here runs on the thread that constructs the view except CheckThread.run; UI work
 * reaches that thread through myHandler or the Handler created in loadStatus.
 */
public class ModuleBookManagerView extends FrameView {


    private Button buttonToast = null;
    private RelativeLayout relativeLayoutToast = null;
    private ListView listView1 = null;
    private ProgressBar progressBar1 = null;
    private Button buttonDownManager = null;
    private Button buttonDelManager = null;

    /**
     * Message codes handled by MyHandler; LoadDataThread sends them in a fixed order so the
     * progress bar and the empty-list notice match the reloaded data.
     */
    private static final int HANDLER_REFRESH_VIEW = 4097;
    private static final int HANDLER_SHOW_PROGRESSBAR = 4098;
    private static final int HANDLER_HIDE_PROGRESSBAR = 4099;
    private static final int HANDLER_SHOW_NULL_TOAST = 4100;
    private static final int HANDLER_HIDE_NULL_TOAST = 4101;

    /**
     * Created during construction, so it uses the constructing thread's Looper; LoadDataThread and
     * the delayed delete and refresh runnables are posted to it and run on that thread.
     */
    private MyHandler myHandler = new MyHandler();


    /**
     * Set when the bind completes and read by CheckThread and the download-complete branch; it is
     * null until then, which CheckThread counts as a failed poll.
     */
    private AidlDownloadService aidlDownloadService = null;


    /**
     * Rows of the list in the order BookData.findAll returns them; null until the first load finds
     * at least one book, and each entry carries a cacheDone flag set by LoadDataThread.
     */
    private List<BookAbstractService> allBookList = null;
    private BookAdapter bookAdapter = null;
    /**
     * getView reads this on every bind, so changing it and calling notifyDataSetChanged switches
     * every row between the two layouts.
     */
    private int showType = 0;                            // 0 表示显示下载管理 ， 1 表示 显示删除管理

    /**
     * One poller per book id, shared by all rows; stop() is called before each mode switch and
     * whenever the window is hidden.
     */
    private RefreshDownstatus refreshDownstatus = new RefreshDownstatus();
    /**
     * Supplies the thumbnail width and height applied to every row image.
     */
    private Size size = new Size(getContext());

    /**
     * Stores the AIDL proxy once the service connects, which is what lets CheckThread start
     * getting real statuses.
     */
    private ServiceConnection myServiceConnection = new ServiceConnection() {
        @Override
        public void onServiceConnected(ComponentName className,
                                       IBinder service) {
            try {
                aidlDownloadService = AidlDownloadService.Stub.asInterface(service);
                MLog.i(" 绑定结果 aidlDownloadService:" + aidlDownloadService);
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        }

        @Override
        public void onServiceDisconnected(ComponentName arg0) {

        }
    };


    public ModuleBookManagerView(Activity activity) {
        super(activity);
        // Inflates and wires the layout right away, so every view field is set before the window
        // can become visible.
        init();
    }


    private void init() {
        LayoutInflater inflater = (LayoutInflater) super.getContext()
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        inflater.inflate(R.layout.module_book_manager, this);

        buttonToast = (Button) findViewById(R.id.buttonToast);
        relativeLayoutToast = (RelativeLayout) findViewById(R.id.relativeLayoutToast);
        listView1 = (ListView) findViewById(R.id.listView1);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);
        buttonDownManager = (Button) findViewById(R.id.buttonDownManager);
        buttonDelManager = (Button) findViewById(R.id.buttonDelManager);

        // The toast button starts hidden; tapping it finishes the hosting activity held in the
        // inherited activity field.
        buttonToast.setVisibility(View.INVISIBLE);

        buttonToast.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                activity.finish();
            }
        });

        buttonDownManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Polling stops before the mode changes; rebinding an unfinished row in download
                // mode starts a new poller, while delete mode starts none.
                refreshDownstatus.stop();
                showType = 0;
                // Disabling the current mode's button is how the active mode is marked.
                buttonDownManager.setEnabled(false);
                buttonDelManager.setEnabled(true);
                ((BaseAdapter) listView1.getAdapter()).notifyDataSetChanged();
            }
        });

        buttonDelManager.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                refreshDownstatus.stop();
                showType = 1;
                buttonDownManager.setEnabled(true);
                buttonDelManager.setEnabled(false);
                ((BaseAdapter) listView1.getAdapter()).notifyDataSetChanged();
            }
        });


        bookAdapter = new BookAdapter();
        // A cache colour hint of 0 is transparent, so the list background is not painted over
        // while scrolling.
        listView1.setCacheColorHint(0);
        listView1.setAdapter(bookAdapter);


        listView1.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> parent, View view, final int position, long id) {
                // Only download mode reacts; confirming sends ActionType 2 for the pressed book,
                // the same request the delete flow uses to stop a download. Returning false leaves
                // the long press unconsumed.
                if (showType == 0) {
                    UiUtil.alert(getContext(), "停止下载", android.R.drawable.ic_dialog_alert, "停止下载该书籍视频？", "停止下载",
                            new UiUtil.UiCallBak() {
                                @Override
                                public void call() {
                                    // The book is looked up by position inside the confirm
                                    // callback, against whatever allBookList holds when the user
                                    // confirms.
                                    BookAbstractService bas = allBookList.get(position);
                                    Intent serviceIntent = new Intent(getContext(), DownloadService.class);
                                    serviceIntent.putExtra("BookIds", Long.toString(bas.getBookId()));
                                    serviceIntent.putExtra("ActionType", 2);
                                    getContext().startService(serviceIntent);
                                }
                            }, "取消", null);
                }
                return false;
            }
        });


    }


    /**
     * The superclass hook does nothing here; the mode changes only through the two manager
     * buttons, which set the field of the same name.
     */
    @Override
    public void showType(int showType) {

    }

    @Override
    protected void onWindowVisibilityChanged(int visibility) {
        super.onWindowVisibilityChanged(visibility);
        // Each time the window becomes visible, the list reloads 200 ms later on myHandler and the
        // service is bound again.
        if (visibility == View.VISIBLE) {
            myHandler.postDelayed(new LoadDataThread(), 200);

            regBindService();

        } else {
            // When hidden, every poller is stopped and the service unbound; unbindService throws
            // if the connection is not bound, which is caught and only logged.
            refreshDownstatus.stop();
            try {
                getContext().unbindService(myServiceConnection);
            } catch (Exception ex) {
                MLog.i("释放绑定  AidlListenService 时出错！");
            }
        }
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
     * BIND_AUTO_CREATE starts DownloadService if it is not running; the proxy arrives later in
     * onServiceConnected, so aidlDownloadService can still be null when the first pollers run.
     */
    private void regBindService() {
        try {
            Intent intent = new Intent();
            intent.setClass(getContext(), DownloadService.class);
            getContext().bindService(intent, myServiceConnection, Context.BIND_AUTO_CREATE);
        } catch (Exception ex) {
            MLog.i("绑定 aidlListenService 时出错！");
        }
    }


    /**
     * Each media file's cache lives in the video cache directory under the MD5 of its file URI,
     * with companion files of the same name plus .ccf, .ccg and .ccd; each of the four is deleted
     * if present. A null media list deletes nothing.
     */
    private void deleteVideoCacheFile(BookAbstractService bas) {
        List<MediaFileAbstractService> list = bas.getMediaFileList();
        for (int i = 0; list != null && i < list.size(); i++) {
            MediaFileAbstractService mfas = list.get(i);
            File cacheDoneFile = new File(AppUtil.getVideoCacheDir(getContext()) + File.separator + Util.md5(mfas.getFileUri()));
            File cacheExtFile = new File(AppUtil.getVideoCacheDir(getContext()) + File.separator + Util.md5(mfas.getFileUri()) + ".ccf");
            File cacheConfigFile = new File(AppUtil.getVideoCacheDir(getContext()) + File.separator + Util.md5(mfas.getFileUri()) + ".ccg");
            File cacheDownFile = new File(AppUtil.getVideoCacheDir(getContext()) + File.separator + Util.md5(mfas.getFileUri()) + ".ccd");
            if (cacheDoneFile.exists()) {
                cacheDoneFile.delete();
            }
            if (cacheExtFile.exists()) {
                cacheExtFile.delete();
            }
            if (cacheConfigFile.exists()) {
                cacheConfigFile.delete();
            }
            if (cacheDownFile.exists()) {
                cacheDownFile.delete();
            }
        }
    }


    /**
     * True only when every media file has its finished cache file; a null or empty media list
     * counts as complete. Example: with three files where the second lacks its file, it returns
     * false without checking the third.
     */
    private boolean isCacheDone(BookAbstractService bas) {
        List<MediaFileAbstractService> list = bas.getMediaFileList();
        for (int i = 0; list != null && i < list.size(); i++) {
            MediaFileAbstractService mfas = list.get(i);
            if (!isCacheDone(mfas)) {
                return false;
            }
        }
        return true;
    }


    /**
     * Only the suffix-free MD5-named file marks a finished download; the .ccf, .ccg and .ccd
     * companions are not consulted.
     */
    private boolean isCacheDone(MediaFileAbstractService mfas) {
        File cacheDoneFile = new File(AppUtil.getVideoCacheDir(getContext()) + File.separator + Util.md5(mfas.getFileUri()));
        if (cacheDoneFile.exists()) {
            return true;
        } else {
            return false;
        }
    }


    /**
     * Row view references cached in each row's tag, so recycled rows skip findViewById.
     */
    private static class HolderView {
        public ImageView imageView1 = null;
        public TextView textView1 = null;
        public TextView textView2 = null;
        public Button buttonDown = null;
        public Button buttonDelete = null;
        public TextView textViewMessage = null;
        public MyProgress myProgress1 = null;
    }


    private class BookAdapter extends BaseAdapter {

        @Override
        public int getCount() {
            // An empty or never-loaded list yields zero rows, so getView only runs for positions
            // inside allBookList.
            return allBookList != null ? allBookList.size() : 0;
        }

        @Override
        public Object getItem(int position) {
            // Returns the position itself rather than the book; rows read allBookList directly.
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        @Override
        public View getView( int position, View convertView, ViewGroup parent) {
            HolderView holderView = null;
            // A recycled row is reused only if it carries a HolderView tag; otherwise a fresh row
            // is inflated and tagged.
            if (convertView != null && convertView.getTag() != null) {
                holderView = (HolderView) convertView.getTag();
            } else {
                convertView = LayoutInflater.from(getContext())
                        .inflate(R.layout.item_list_manager_book, null);
                holderView = new HolderView();
                holderView.textView1 = (TextView) convertView
                        .findViewById(R.id.textView1);
                holderView.textView2 = (TextView) convertView.findViewById(R.id.textView2);
                holderView.imageView1 = (ImageView) convertView
                        .findViewById(R.id.imageView1);
                holderView.buttonDown = (Button) convertView.findViewById(R.id.buttonDown);
                holderView.buttonDelete = (Button) convertView.findViewById(R.id.buttonDelete);
                holderView.textViewMessage = (TextView) convertView.findViewById(R.id.textViewMessage);
                holderView.myProgress1 = (MyProgress) convertView.findViewById(R.id.myProgress1);

                convertView.setTag(holderView);
            }
            final BookAbstractService bas = allBookList.get(position);

            final ImageView imageView = holderView.imageView1;
            final RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
            // The image size is overwritten from Size on every bind, changing the existing layout
            // params in place.
            layoutParams.width = size.landscapeVideoWidth;
            layoutParams.height = size.landscapeVideoHeight;

            // The loading placeholder is set first so a recycled row does not keep the previous
            // book's cover while the new icon loads; a null bitmap falls back to the default
            // image.
            imageView.setImageResource(R.drawable.video_loading);
            AsyncImageLoader.getInstance().loadDrawable(
                    getContext(),
                    new LoaderByImagePath(bas.getIcon(), new LoaderInterfaces.OnLoaderListener() {
                        @Override
                        public void imageLoaded(Bitmap imageDrawable) {
                            if (imageDrawable != null) {
                                imageView.setImageBitmap(imageDrawable);
                            } else {
                                imageView.setImageResource(R.drawable.video_default);
                            }
                        }
                    })
            );

            holderView.textView1.setText(bas.getTitle());
            holderView.textView2.setText(bas.getComment());
            if (showType == 1) {
                // 删除管理
                holderView.buttonDelete.setVisibility(View.VISIBLE);
                // Delete mode hides the download button, progress and status text, leaving only
                // the delete button.
                holderView.buttonDown.setVisibility(View.GONE);
                holderView.myProgress1.setVisibility(View.GONE);
                holderView.textViewMessage.setVisibility(View.GONE);

                final Button button = holderView.buttonDelete;
                final MyProgress myProgress = holderView.myProgress1;
                // Both views carry the book id so later callbacks can tell which book the recycled
                // row currently shows.
                button.setTag(Long.valueOf(bas.getBookId()));
                myProgress.setTag(Long.valueOf(bas.getBookId()));

                holderView.buttonDelete.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        UiUtil.alert(getContext(), "删除书籍", android.R.drawable.ic_dialog_alert, "您需要删除该书籍吗？", "删除",
                                new UiUtil.UiCallBak() {
                                    @Override
                                    public void call() {
                                        // After confirmation the row shows a progress label, then
                                        // the book's media rows and book row are deleted from the
                                        // database before the service is sent ActionType 2 to stop
                                        // its download.
                                        button.setVisibility(View.GONE);
                                        myProgress.setVisibility(View.VISIBLE);
                                        myProgress.setText("删除中..");


                                        ( new MediaData( getContext() ) ).deleteByBookid( bas.getBookId() );
                                        ( new BookData( getContext() ) ).delete( bas.getBookId() );



                                        Intent serviceIntent = new Intent(getContext(), DownloadService.class);
                                        serviceIntent.putExtra("BookIds", Long.toString(bas.getBookId()));
                                        serviceIntent.putExtra("ActionType", 2);
                                        getContext().startService(serviceIntent);


                                        // 延时删除缓存文件
                                        myHandler.postDelayed(new Runnable() {
                                            @Override
                                            public void run() {

                                                // Cache files are deleted one second after the stop
                                                // request, and then the list reloads through
                                                // LoadDataThread, which no longer finds the deleted
                                                // book.
                                                deleteVideoCacheFile(bas);

                                                // 重新加载图书列表的数据
                                                myHandler.post( new LoadDataThread() );


                                            }
                                        }, 1000);
                                    }
                                }, "取消", null);

                    }
                });
            } else {
                // 下载管理
                holderView.buttonDelete.setVisibility(View.GONE);
                // Download mode hides the delete button and status text; the branches below decide
                // between the finished text, the download button and the progress view.
                holderView.textViewMessage.setVisibility(View.GONE);
                final Button button = holderView.buttonDown;
                final MyProgress myProgress = holderView.myProgress1;
                button.setTag(Long.valueOf(bas.getBookId()));
                myProgress.setTag(Long.valueOf(bas.getBookId()));

                // A missing cacheDone flag defaults to true, so such a book shows as finished;
                // finished rows show only the status text, and the delete listener is cleared
                // because that button is hidden in this mode.
                if (bas.getBoolean("cacheDone", true)) {
                    holderView.buttonDown.setVisibility(View.GONE);
                    holderView.myProgress1.setVisibility(View.GONE);
                    holderView.textViewMessage.setVisibility(View.VISIBLE);
                    holderView.textViewMessage.setText("完成");

                    holderView.buttonDelete.setOnClickListener(null);
                } else {
                    // Unfinished rows start with the download button hidden; it appears only once
                    // the poller reports -404, meaning the service is not downloading this book.
                    button.setVisibility(View.GONE);
                    // 未缓存完，可以进行下载
                    button.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // ActionType 1 asks the service to start this book's download; the row
                            // switches to an empty progress view until the next poll fills in its
                            // text.
                            Intent serviceIntent = new Intent(getContext(), DownloadService.class);
                            serviceIntent.putExtra("BookIds", Long.toString(bas.getBookId()));
                            serviceIntent.putExtra("ActionType", 1);
                            getContext().startService(serviceIntent);

                            button.setVisibility(View.GONE);
                            myProgress.setVisibility(View.VISIBLE);
                            myProgress.setText("");
                        }
                    });


                    // Registers this row with the book's poller; each rebind adds another handler
                    // to the same running CheckThread.
                    refreshDownstatus.loadStatus(bas.getBookId(), new OnDownListener() {
                        @Override
                        public void refreshStatus(long bookId, String message, int downStatus) {
                            // The row may have been recycled for another book since it registered,
                            // so an update whose book id differs from the button's current tag is
                            // only logged and ignored.
                            if (((Long) button.getTag()).longValue() != bookId) {
                                MLog.i("不一致哦。 bookId:" + bookId + " button bookId:" + ((Long) button.getTag()));
                            } else {

                                MLog.i( "bas.getBookId():" + bas.getBookId() + " status:" + downStatus );


                                if (downStatus == -404) {
                                    // 未在下载，显示下载按钮
                                    button.setVisibility(View.VISIBLE);
                                    myProgress.setVisibility(View.GONE);
                                } else if (downStatus == 100) {
                                    // Status 100 stops every poller, not only this book's; the
                                    // notifyDataSetChanged one second later rebinds all rows,
                                    // which restarts polling for books that are still unfinished.
                                    refreshDownstatus.stop();

                                    // 重新尝试刷新该书籍的缓存标记 cacheDone
                                    bas.setBoolean("cacheDone", isCacheDone(bas));

                                    // 缓存完成，移除服务中的下载任务
                                    if (bas.getBoolean("cacheDone", false)) {
                                        // The task is removed from the service only when every
                                        // media file's cache file exists; otherwise the flag stays
                                        // false and the rebind starts polling this book again.
                                        try {
                                            aidlDownloadService.removeDown(bas.getBookId());
                                        } catch (RemoteException rex) {
                                            rex.printStackTrace();
                                        }
                                    }


                                    // 延时一秒刷新
                                    myHandler.postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            ((BaseAdapter) listView1.getAdapter()).notifyDataSetChanged();
                                        }
                                    }, 1000);


                                } else {
                                    // 显示进度
                                    button.setVisibility(View.GONE);
                                    // Any other status shows the poller's text: a percentage, the
                                    // waiting text for -400, or the error text for other negative
                                    // codes.
                                    myProgress.setVisibility(View.VISIBLE);
                                    myProgress.setText(message);
                                }

                            }
                        }
                    });
                }
            }

            return convertView;
        }
    }


    /**
     * 加载数据的线程
     */
    private class LoadDataThread implements Runnable {
        @Override
        public void run() {
            // This Runnable is posted to myHandler and runs on that handler's thread, so these
            // messages are handled only after run returns, in the order sent: show, hide, refresh,
            // then one toast message.
            myHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESSBAR);//先显示 进度条，再隐藏


            // The old list is cleared in place; if findAll then returns nothing, allBookList stays
            // this empty list or null, and the adapter shows no rows.
            if (allBookList != null) {
                allBookList.clear();
            }

            BookData bookData = new BookData(getContext());
            List<BookBean> list = bookData.findAll();
            if (list != null && list.size() > 0) {
                allBookList = new ArrayList<BookAbstractService>(list.size());
                for (BookBean bb : list) {
                    BookAbstractService bas = bb.getBookAbstractService(getContext());
                    // Only books flagged as video or sound are checked against the cache files;
                    // the rest count as complete and so display as finished in download mode.
                    if( bb.getIsvideo() > 0 || bb.getIssound() > 0 ){
                        bas.setBoolean("cacheDone", isCacheDone(bas));
                    }else{
                        bas.setBoolean("cacheDone",true );
                    }

                    allBookList.add(bas);
                }
            }


            myHandler.sendEmptyMessage(HANDLER_HIDE_PROGRESSBAR);//只有在数据处理完成之后才能 隐藏 进度条
            myHandler.sendEmptyMessage(HANDLER_REFRESH_VIEW);
            // The empty-list notice is shown when no books were loaded and hidden otherwise.
            if (allBookList != null && allBookList.size() > 0) {
                myHandler.sendEmptyMessage(HANDLER_HIDE_NULL_TOAST);
            } else {
                myHandler.sendEmptyMessage(HANDLER_SHOW_NULL_TOAST);
            }
        }
    }


    private class MyHandler extends Handler {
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
                    relativeLayoutToast.setVisibility(View.VISIBLE);
                    break;
                case HANDLER_HIDE_NULL_TOAST:
                    relativeLayoutToast.setVisibility(View.GONE);
                    break;
                case HANDLER_REFRESH_VIEW:
                    // Setting the adapter again after notifying makes the ListView rebuild every
                    // row from the new list.
                    bookAdapter.notifyDataSetChanged();
                    listView1.setAdapter(bookAdapter);
                    break;
            }
        }
    }


    /**
     * 刷新进展界面
     */
    public class RefreshDownstatus {
        /**
         * Maps each book id to its latest CheckThread; stopped threads remain here until their
         * loop exits and removes them.
         */
        private HashMap<Long, CheckThread> threadMap = new HashMap<Long, CheckThread>();

        /**
         * Creates a Handler on the calling thread, which needs a Looper; getView calls this on the
         * list's thread, so the listener runs there and not on the polling thread.
         */
        public void loadStatus(long bookId, final OnDownListener onDownListener) {
            Handler handler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    onDownListener.refreshStatus(bookId, (String) msg.obj, msg.arg1);
                }
            };

            // 已经存在，就直接获取线程
            if (threadMap.containsKey(bookId) && !threadMap.get(bookId).stop) {
                threadMap.get(bookId).addHandler(handler);
            } else {
                // 不存在就新建线程，并添加进入列表
                CheckThread checkThread = new CheckThread(bookId);
                checkThread.addHandler(handler);
                threadMap.put(bookId, checkThread);
                checkThread.start();
            }
        }

        /**
         * Flags every tracked thread to stop and drops its handlers so no more updates reach rows;
         * the map entries are not removed here.
         */
        public void stop() {
            Set<Map.Entry<Long, CheckThread>> set = threadMap.entrySet();
            if (set.size() > 0) {
                for (Map.Entry<Long, CheckThread> entry : set) {
                    entry.getValue().stopRun();
                }
            }
        }


        /**
         * 刷新下载进度的线程
         */
        public class CheckThread extends Thread {
            /**
             * Handlers of every row bound to this book; stopRun clears them.
             */
            private List<Handler> handlerList = new ArrayList<Handler>();
            private long bookId = 0;
            /**
             * Read by loadStatus to decide whether this thread can still take new handlers.
             */
            private boolean stop = false;

            public CheckThread(long bookId) {
                this.bookId = bookId;
            }

            public void addHandler(Handler handler) {
                handlerList.add(handler);
            }

            public void stopRun() {
                stop = true;
                handlerList.clear();
            }

            @Override
            public void run() {
                stop = false;
                // The counter advances only on a failed poll, when the service is not bound yet or
                // the call throws, so successful polls can go on until stopped; if the service
                // never binds, the thread quits after 100 rounds of about one second each.
                for (int i = 0; !stop && i < 100; ) {
                    try {
                        // The 100 ms and 900 ms sleeps around each poll give roughly one poll per
                        // second.
                        Thread.sleep(100);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                    if (aidlDownloadService != null) {
                        try {
                            int status = aidlDownloadService.getBookDownStatus(bookId);
                            // A status of 0 or more is a percentage sent as text such as "45%"
                            // with arg1 45; -400 means waiting, -404 means not downloading, and
                            // any other value is sent as an error. arg1 always carries the raw
                            // status that the row branches on.
                            if (status > -1) {
                                // 下载进度
                                for (Handler handle : handlerList) {
                                    Message msg = handle.obtainMessage(0, String.valueOf(status) + "%");
                                    msg.arg1 = status;
                                    handle.sendMessage(msg);
                                }
                            } else if (status == -400) {
                                // 等待下载
                                for (Handler handle : handlerList) {
                                    Message msg = handle.obtainMessage(0, "等待中..");
                                    msg.arg1 = status;
                                    handle.sendMessage(msg);
                                }
                            } else if (status == -404) {
                                for (Handler handle : handlerList) {
                                    Message msg = handle.obtainMessage(0, "");
                                    msg.arg1 = status;
                                    handle.sendMessage(msg);
                                }
                            } else {
                                for (Handler handle : handlerList) {
                                    Message msg = handle.obtainMessage(0, "下载出错");
                                    msg.arg1 = status;
                                    handle.sendMessage(msg);
                                }
                            }
                        } catch (Exception ex) {
                            i++;
                        }
                    } else {
                        i++;
                    }
                    try {
                        Thread.sleep(900);
                    } catch (Exception ex) {
                        ex.printStackTrace();
                    }
                }
                MLog.i("移除：" + bookId);
                // The thread removes its own entry only if the map still points to it, so a
                // replacement that loadStatus created after stop() is kept.
                if (threadMap.get(bookId) == this) {
                    threadMap.remove(bookId);
                }
            }
        }
    }


    /**
     * Callback for one poll result: the book id, the text for the progress label, and the raw
     * status code.
     */
    private interface OnDownListener {
        public void refreshStatus(long bookId, String message, int downStatus);
    }


}
