/*
 * A paged picker for videos. When it becomes visible it loads, on a background thread, every video
 * book that shares a parent with the current media's book, along with each book's media list. It
 * then fills a JazzyViewPager with one grid page per book and jumps to the page holding the
 * current media's book. Data flows from LoadDataThread into bookList and mediaListHashMap, then
 * through MyHandler on the handler's thread into BookSelectPageAdapter.instantiateItem,
 * getBookSelectGrid and VideoGridAdapter. The loader only queries when setMediaFileAbstractService
 * has set mfas, and loadData does nothing once bookList is non-null. Tapping a cell reports the
 * media through OnSelectMediaListener, or reports an error when unlock checking is on and the
 * media has no effective time.
 */
package com.alrelor.android.tools.view.video;

import android.content.Context;
import android.graphics.Bitmap;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.bean.BookBean;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.controller.MediaFileByRXJ;
import com.bribevex.app.nwyy.controller.PlayerSettingsController;
import com.bribevex.app.nwyy.data.BookData;
import com.alrelor.android.tools.imageload.AsyncImageLoader;
import com.alrelor.android.tools.imageload.LoaderByRXJ;
import com.alrelor.android.tools.imageload.LoaderInterfaces;
import com.alrelor.android.tools.media.BookAbstractService;
import com.alrelor.android.tools.media.MediaFileAbstractService;
import com.alrelor.android.tools.util.AndroidUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;
import com.alrelor.android.tools.view.JazzyViewPager.JazzyViewPager;
import com.alrelor.android.tools.view.JazzyViewPager.OutlineContainer;
import com.alrelor.android.tools.view.listener.ImageOnTouchListener;

import java.util.HashMap;
import java.util.List;

/**
 * 功能描述：视频选择界面
 *
 */
public class PlayerVideoSelectView extends RelativeLayout {

    /**
     * Message codes for MyHandler; LoadDataThread sends them in the order show progress, refresh
     * view, hide progress.
     */
    private static final int HANDLER_REFRESH_VIEW = 0x1001;
    private static final int HANDLER_SHOW_PROGRESSBAR = 0x1002;
    private static final int HANDLER_HIDE_PROGRESSBAR = 0x1003;

    private JazzyViewPager jazzyViewPager1 = null;
    private ProgressBar progressBar1 = null;
    public ImageButton imageButtonClose = null;
    public ImageButton imageButtonLock = null;
    private ImageView imageViewLeft = null;
    private ImageView imageViewRight = null;

    private View.OnClickListener onClickListener = null;
    private OnSelectMediaListener onSelectMediaListener = null;

    private BookAbstractService bas = null; //书对象
    /**
     * The current media; its book id selects the sibling books to list and the page the pager
     * opens on.
     */
    private MediaFileAbstractService mfas = null; //多媒体文件对象
    /**
     * null means nothing is loaded yet, which is the test loadData uses; written by the loader
     * thread and read on the handler's thread after HANDLER_REFRESH_VIEW arrives.
     */
    private List<BookBean> bookList = null; //所有书本列表 也就是课列表
    /**
     * The loader rebuilds it on the worker thread; cells read it through getBookSelectGrid, and a
     * book with no entry gives a null list that VideoGridAdapter shows as empty.
     */
    private HashMap<Long, List<MediaFileAbstractService>> mediaListHashMap = new HashMap<Long, List<MediaFileAbstractService>>();//多媒体列表 KEY为书id 每个课都有好多个多媒体文件的列表 一对多

    /**
     * Both sizes are computed in getBookSelectGrid and read later by every grid cell, so a page's
     * cells use the sizes from the most recent grid built.
     */
    private int imgWidth; //grid列表元素宽度
    private int imgHeight = 0;

    /**
     * Built with the no-argument Handler constructor, so it posts to the Looper of the thread that
     * constructs the view, normally the UI thread; this is how results from the loader thread
     * reach the widgets.
     */
    private MyHandler myHandler = new MyHandler();
    /**
     * Reset each time the view becomes visible; it switches the lock badge logic and the unlock
     * check in cell clicks.
     */
    private boolean isEffective = false; //是否检查视频解锁
    private boolean isTest = true; //是否开启视频测试
    private BookSelectPageAdapter pageAdapter = new BookSelectPageAdapter(); //View页面对象

    public PlayerVideoSelectView(Context context) {
        super(context);
        init();
    }

    public PlayerVideoSelectView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerVideoSelectView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * 初始化界面的控件
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); //获取系统层布局填充器
        inflater.inflate(R.layout.view_player_video_select, this); //填充布局

        imageButtonClose = (ImageButton) findViewById(R.id.imageButtonClose);
        imageButtonLock = (ImageButton) findViewById(R.id.imageButtonLock);
        jazzyViewPager1 = (JazzyViewPager) findViewById(R.id.jazzyViewPager1);
        imageViewLeft = (ImageView) findViewById(R.id.imageViewLeft);
        imageViewRight = (ImageView) findViewById(R.id.imageViewRight);
        progressBar1 = (ProgressBar) findViewById(R.id.progressBar1);

        imageButtonClose.setOnClickListener(onClickListener);

        jazzyViewPager1.setTransitionEffect(JazzyViewPager.TransitionEffect.ZoomIn); //动画效果
        jazzyViewPager1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {

            }

            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // This fires repeatedly during a swipe with the index of the leftmost visible
                // page, so the arrow images update while dragging rather than only when a page
                // settles.
                changePageScroll(position);
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });
    }

    /**
     * Returns true so touches on the picker never pass through to views behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        MLog.i("显示了 PlayerVideoSelectView " + visibility);
        if (visibility == View.VISIBLE) { //显示出来
            MLog.i("加载数据：" + visibility);
            PlayerSettingsController psc = new PlayerSettingsController(getContext());
            // True for any config value other than 5.
            isEffective = (psc.getVideoOpenConfig() != 5);
            isTest = psc.isOpenVideoTest();
            // Only grids built after this point see the new flags; cells already built keep their
            // badges, and loadData starts no new load once bookList is set.
            loadData();
        }
    }

    /**
     * 改变页面滑动监听
     *
     * @param position
     */
    private void changePageScroll(int position) {
        // Example with 3 books: position 0 gives the left arrow normal and the right arrow
        // pressed, position 1 gives both pressed, and position 2 gives the left arrow pressed and
        // the right arrow normal. With no books both arrows are normal.
        if (bookList != null && bookList.size() > 0) {
            if (position == 0) {
                imageViewLeft.setImageResource(R.drawable.video_select_left_normal);
            } else {
                imageViewLeft.setImageResource(R.drawable.video_select_left_pressed);
            }
            if (position == (bookList.size() - 1)) {
                imageViewRight.setImageResource(R.drawable.video_select_right_normal);
            } else {
                imageViewRight.setImageResource(R.drawable.video_select_right_pressed);
            }
        } else {
            imageViewLeft.setImageResource(R.drawable.video_select_left_normal);
            imageViewRight.setImageResource(R.drawable.video_select_right_normal);
        }
    }

    /**
     * 刷新数据
     */
    private void loadData() {
        if (bookList == null) {
            // LoadDataThread is itself a Thread, but here it serves only as the Runnable of a new
            // Thread, whose run executes the load.
            new Thread(new LoadDataThread()).start();
        }
    }

    /**
     * 设置 View的单击事件
     *
     * @param l
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        // Close and lock share one listener, which must tell them apart by the view it receives.
        this.onClickListener = l;
        imageButtonClose.setOnClickListener(this.onClickListener);
        imageButtonLock.setOnClickListener(this.onClickListener);
    }

    /**
     * 设置选择多媒体文件的监听
     *
     * @param onSelectMediaListener
     */
    public void setOnSelectMediaListener(OnSelectMediaListener onSelectMediaListener) {
        this.onSelectMediaListener = onSelectMediaListener;
    }

    /**
     * 设置锁状态
     *
     * @param isLock
     */
    public void setLock(boolean isLock) {
        // Only the lock image changes; no other state is kept.
        if (isLock) {
            imageButtonLock.setImageResource(R.drawable.selector_player_btn_locked);
        } else {
            imageButtonLock.setImageResource(R.drawable.selector_player_btn_ulock);
        }
    }

    public void setMediaFileAbstractService(MediaFileAbstractService mfas) {
        this.mfas = mfas;
    }

    /**
     * 根据屏幕宽度来 动态 追加 修改 物理像素
     *
     * @param bookBean
     * @return
     */
    public View getBookSelectGrid(BookBean bookBean) {
        // Example with a 1920×1080 display: imgWidth 480, imgHeight 270, padding 48, topPadding
        // (1080 − (810 + 96)) / 2 = 87 and leftPadding (1920 − (1440 + 96)) / 2 = 192. These
        // paddings centre a block of three cells by three cells on the screen.
        AndroidUtil androidUtil = new AndroidUtil(getContext());
        int w = androidUtil.getDisplayWidth(); //屏幕宽度像素值
        int h = androidUtil.getDisplayHeight();

        imgWidth = w / 4; //每个格子的宽度
        // 16:9 thumbnail proportions.
        imgHeight = imgWidth * 9 / 16;
        int padding = imgWidth / 10;

        int topPadding = (h - (imgHeight * 3 + padding * 2)) / 2;
        int leftPadding = (w - (imgWidth * 3 + padding * 2)) / 2;

        View convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_page_video_select, null); //填充布局
        GridView gridView = (GridView) convertView.findViewById(R.id.gridView1);
        TextView textViewTitle = (TextView) convertView.findViewById(R.id.textViewTitle);

        // The grid is stretched to the full display size so the padding computed above centres the
        // cells.
        RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) gridView.getLayoutParams();
        layoutParams.width = w;
        layoutParams.height = h;

        gridView.setHorizontalSpacing(padding); //间隔距离
        gridView.setVerticalSpacing(padding);
        gridView.setPadding(leftPadding, topPadding, leftPadding, topPadding);

        textViewTitle.setText(bookBean.getComment());
        // Each page gets its own adapter and cell cache, so a page that is destroyed and rebuilt
        // recreates its cells from scratch.
        VideoGridAdapter videoGridAdapter = new VideoGridAdapter(mediaListHashMap.get(bookBean.getBookId()));
        gridView.setAdapter(videoGridAdapter);
        return convertView;
    }

    /**
     * 功能描述：填充View页面Grid的数据源类
     *
     */
    private class VideoGridAdapter extends BaseAdapter {
        /**
         * Caches each built cell by position, so getView returns the same view on later passes
         * instead of rebinding it and reloading its thumbnail.
         */
        private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();
        private List<MediaFileAbstractService> mediaList = null;

        public VideoGridAdapter(List<MediaFileAbstractService> mediaList) {
            this.viewMap.clear();
            this.mediaList = mediaList;
        }

        @Override
        public int getCount() {
            return (mediaList != null ? mediaList.size() : 0);
        }

        @Override
        public Object getItem(int position) {
            return position;
        }

        @Override
        public long getItemId(int position) {
            return position;
        }

        /**
         * Grid填充数据
         *
         * @param position
         * @param convertView
         * @param parent
         * @return
         */
        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            // A cached cell is returned as it stands, ignoring the recycled convertView offered by
            // the GridView.
            if (viewMap.get(position) != null) {
                convertView = viewMap.get(position);
            } else {
                MediaViewBean mediaViewBean = null;
                // A recycled view is reused only if it carries a holder tag and is not already
                // cached for another position; reusing a cached view here would place one view in
                // two cells.
                if (convertView == null || convertView.getTag() == null || viewMap.containsValue(convertView)) {
                    convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_grid_cartoon_video, null); //填充布局
                    mediaViewBean = new MediaViewBean();
                    mediaViewBean.imageView1 = (ImageView) convertView.findViewById(R.id.imageView1);
                    mediaViewBean.textView1 = (TextView) convertView.findViewById(R.id.textView1);
                    mediaViewBean.imageView2 = (ImageView) convertView.findViewById(R.id.imageView2);
                    mediaViewBean.imageView3 = (ImageView) convertView.findViewById(R.id.imageView3);
                    mediaViewBean.imageView4 = (ImageView) convertView.findViewById(R.id.imageView4);
                    convertView.setTag(mediaViewBean);
                } else {
                    mediaViewBean = (MediaViewBean) convertView.getTag();
                }

                // This final local shadows the mfas field, so the click handler below acts on this
                // cell's media rather than on the current media.
                final MediaFileAbstractService mfas = mediaList.get(position);
                if (mfas != null) {
                    // Every item is cast to MediaFileByRXJ to reach its MediaBean; any other
                    // implementation would throw ClassCastException here.
                    MediaFileByRXJ mfbRXJ = (MediaFileByRXJ) mfas;
                    final MediaBean mediaBean = mfbRXJ.getMediaBean();
                    mediaViewBean.textView1.setText(mfas.getTitle());
                    final ImageView imageView = mediaViewBean.imageView1;
                    RelativeLayout.LayoutParams layoutParams = (RelativeLayout.LayoutParams) imageView.getLayoutParams();
                    layoutParams.width = imgWidth;
                    layoutParams.height = imgHeight;
                    // The loading image is set before the async request; the callback then sets
                    // the bitmap, or the default image when the load yields null.
                    imageView.setImageResource(R.drawable.video_loading);
                    AsyncImageLoader.getInstance().loadDrawable(getContext(),
                            new LoaderByRXJ(mediaBean.getLessonPath(), mediaBean.getPassword(),
                                    new StringBuilder().append(mediaBean.getMediaNo()).append(".jpg").toString(),
                                    new LoaderInterfaces.OnLoaderListener() {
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

                    // imageView2 is shown only for media whose last open time is 0 or less.
                    if (mediaBean.getLastOpenTime() > 0) {
                        mediaViewBean.imageView2.setVisibility(View.GONE);
                    } else {
                        mediaViewBean.imageView2.setVisibility(View.VISIBLE);
                    }
                    // Example: with unlock checking on and effective time 0, imageView3 shows and
                    // imageView4 hides. With a non-zero effective time, imageView3 hides and
                    // imageView4 shows only if the test is on, testComplete is 0 and a test path
                    // exists. With checking off, imageView3 always hides and the same imageView4
                    // rule applies.
                    if (isEffective) {
                        if (mediaBean.getEffectiveTime() == 0) {
                            mediaViewBean.imageView3.setVisibility(View.VISIBLE);
                            mediaViewBean.imageView4.setVisibility(View.GONE);
                        } else {
                            mediaViewBean.imageView3.setVisibility(View.GONE);
                            if (isTest) {
                                if (mediaBean.getTestComplete() == 0 && Util.isNotNull(mediaBean.getTestPath())) {
                                    mediaViewBean.imageView4.setVisibility(View.VISIBLE);
                                } else {
                                    mediaViewBean.imageView4.setVisibility(View.GONE);
                                }
                            } else {
                                mediaViewBean.imageView4.setVisibility(View.GONE);
                            }
                        }

                    } else {
                        mediaViewBean.imageView3.setVisibility(View.GONE);
                        if (isTest) {
                            if (mediaBean.getTestComplete() == 0 && Util.isNotNull(mediaBean.getTestPath())) {
                                mediaViewBean.imageView4.setVisibility(View.VISIBLE);
                            } else {
                                mediaViewBean.imageView4.setVisibility(View.GONE);
                            }
                        } else {
                            mediaViewBean.imageView4.setVisibility(View.GONE);
                        }
                    }
                }
                // The touch listener is attached even when the item is null; ImageOnTouchListener
                // obtains its click handler, long-click handler and image from these callbacks.
                convertView.setOnTouchListener(new ImageOnTouchListener() {
                    @Override
                    public OnLongClickListener getOnLongClickListener(View v) {
                        return new OnLongClickListener() {
                            @Override
                            public boolean onLongClick(View v) {
                                // Returning false means long presses are not consumed here.
                                return false;
                            }
                        };
                    }

                    @Override
                    public OnClickListener getOnClickListener(View v) {
                        return new OnClickListener() {
                            @Override
                            public void onClick(View v) {
                                if (onSelectMediaListener != null) {
                                    // With unlock checking on, only media with a positive
                                    // effective time is passed to select; anything else goes to
                                    // err. Nothing is reported when no listener is set.
                                    if (isEffective) { //检查了 是否解锁了
                                        MediaFileByRXJ mfbRXJ = (MediaFileByRXJ) mfas;
                                        MediaBean mediaBean = mfbRXJ.getMediaBean();
                                        if (mediaBean.getEffectiveTime() > 0) { //判断课时是否已经解锁
                                            onSelectMediaListener.select(mfas.getBookId(), mfas.getMediaId(), mfas.getFileUri(), mfas.getMediaType());
                                        } else {
                                            onSelectMediaListener.err("视频未解锁,无法观看!");
                                        }
                                    } else {
                                        onSelectMediaListener.select(mfas.getBookId(), mfas.getMediaId(), mfas.getFileUri(), mfas.getMediaType());
                                    }
                                }
                            }
                        };
                    }

                    @Override
                    public ImageView getImageView(View v) {
                        return (ImageView) v.findViewById(R.id.imageView1);
                    }
                });
                // Caching happens only on this build path, so each position is built once per
                // adapter.
                viewMap.put(position, convertView); //缓存 下来了
            }
            return convertView;
        }

    }

    /**
     * 功能描述：封装的 View对象
     *
     */
    private static class MediaViewBean {
        ImageView imageView1 = null;
        TextView textView1 = null;
        ImageView imageView2 = null;
        ImageView imageView3 = null;
        ImageView imageView4 = null;

    }

    /**
     * 功能描述：数据源为 View 资源 页面 对象
     *
     */
    private class BookSelectPageAdapter extends PagerAdapter {

        /**
         * Live pages by position; entries are added in instantiateItem and removed in destroyItem,
         * so only pages the pager currently holds can be found by getViewByPosition.
         */
        private HashMap<Integer, View> viewMap = new HashMap<Integer, View>();

        @Override
        public int getCount() {
            return (bookList != null ? bookList.size() : 0);
        }

        @Override
        public void destroyItem(ViewGroup container, int position,
                                Object object) {
            container.removeView((View) object);
            viewMap.remove(position);
            MLog.i("注销..." + position);
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {

            // Each page is built fresh from bookList, reading the media list for that book's id.
            View view = getBookSelectGrid(bookList.get(position));
            container.addView(view);
            viewMap.put(position, view);
            return view;
        }

        @Override
        public boolean isViewFromObject(View view, Object obj) {
            // When the page is wrapped in an OutlineContainer, the page object is compared with
            // the container's first child instead of the container itself.
            if (view instanceof OutlineContainer) { //判断当前载入的View是否为OutlineContainer
                return ((OutlineContainer) view).getChildAt(0) == obj;
            } else {
                return view == obj;
            }
        }

        public View getViewByPosition(int position) {
            return viewMap.get(position);
        }
    }

    /**
     * 功能描述：Handler 消息
     *
     */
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
                case HANDLER_REFRESH_VIEW:
                    MLog.i("刷新界面 了。。。。。。。");
                    // Stays 0 when the current media's book is not in the list.
                    int position = 0; //跳转的是对应的索引
                    for (int i = 0; bookList != null && i < bookList.size(); i++) {
                        if (mfas.getBookId() == bookList.get(i).getBookId()) {
                            position = i;
                            break;
                        }
                    }
                    // The adapter is set again on every refresh, so the pager rebuilds its pages
                    // from the current bookList.
                    jazzyViewPager1.setAdapter(pageAdapter);
                    pageAdapter.notifyDataSetChanged(); //这里 会自动 去 instantiateItem里面 获取页面进行初始化

                    jazzyViewPager1.setCurrentItem(position); //移动到 项
                    // Called directly because setCurrentItem on a fresh adapter may not scroll,
                    // and the arrows must still match the starting page.
                    changePageScroll(position);
                    break;
            }
        }
    }

    /**
     * 功能描述：选择多媒体文件回调
     *
     */
    public interface OnSelectMediaListener {
        void select(long bookId, long mediaId, String fileUrl, int mediaType);
        void err(String msg);
    }

    /**
     * 功能描述：刷新数据的时候用的类,开启多线程
     *
     */
    private class LoadDataThread extends Thread {
        @Override
        public void run() {
            MLog.i(">>>>>>>>>>>>> 刷新书籍列表");
            // Handler messages run in the order they are sent, so the bar shows first and hides
            // only after the refresh has run.
            myHandler.sendEmptyMessage(HANDLER_SHOW_PROGRESSBAR);
            if (mfas != null) {
                if (bookList != null) {
                    bookList.clear();
                }
                mediaListHashMap.clear();
                // 自身某个具体的BookBean对象
                BookData bookData = new BookData(getContext());
                // Finds the current media's book, takes its parent id, and loads every video book
                // under that parent, the current book included.
                bookList = bookData.findAllByVideoAndParentId(bookData.find(mfas.getBookId()).getParentId()); //查所有的课


                // Books whose service is null get no map entry, so their pages show an empty grid.
                for (int i = 0; bookList != null && i < bookList.size(); i++) { //所有的视频
                    BookAbstractService bas = bookList.get(i).getBookAbstractService(getContext());
                    if (bas != null) {
                        mediaListHashMap.put(bas.getBookId(), bas.getMediaFileList());
                    }
                }
            }
            // Sent even when mfas is null, in which case the handler lays out whatever bookList
            // already holds.
            myHandler.sendEmptyMessage(HANDLER_REFRESH_VIEW); //重新刷新 界面
            myHandler.sendEmptyMessage(HANDLER_HIDE_PROGRESSBAR);
        }
    }
}
