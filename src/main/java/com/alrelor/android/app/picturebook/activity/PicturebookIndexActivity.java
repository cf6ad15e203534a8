/*
 * Shows a picture book as swipeable pages with audio, word lookup, and per-page voice recording.
 * On launch the intent's media id is looked up, and 500 ms later UnZipLesson unpacks the lesson
 * file into pbb and builds one PicturebookView per item for the pager. Page audio plays through
 * myMediaPlayer from the page's start offset. Once playback passes the next page's start, or the
 * clip completes, the pager either advances (auto play) or the player stops. Most UI changes run
 * as MyHandler messages, and the listeners share position, isAutoPlay, isAutoRecordPlay and
 * myMediaPlayer. onPause records the reading time as a study log and adds it to today's plan.
 */
package com.alrelor.android.app.picturebook.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.PowerManager;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.activity.MyActivity;
import com.bribevex.app.nwyy.bean.MediaBean;
import com.bribevex.app.nwyy.bean.StudyLogBean;
import com.bribevex.app.nwyy.bean.TodayPlanBean;
import com.bribevex.app.nwyy.controller.MediaFileByMP3;
import com.bribevex.app.nwyy.data.MediaData;
import com.bribevex.app.nwyy.data.StudyLogData;
import com.bribevex.app.nwyy.data.TodayPlanData;
import com.bribevex.app.nwyy.data.WordHistoryData;
import com.alrelor.android.app.dict.bean.WordBean;
import com.alrelor.android.app.dict.jni.DictJni;
import com.alrelor.android.app.picturebook.bean.PictureBookBean;
import com.alrelor.android.app.picturebook.bean.PictureBookUtil;
import com.alrelor.android.app.picturebook.bean.PictureItemBean;
import com.alrelor.android.app.picturebook.view.PicturebookView;
import com.alrelor.android.tools.media.AudioTrackController;
import com.alrelor.android.tools.media.MyMediaPlayer;
import com.alrelor.android.tools.media.MyRecordFile;
import com.alrelor.android.tools.media.MyWaveformView;
import com.alrelor.android.tools.media.Recording;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;
import com.alrelor.android.tools.view.JazzyViewPager.JazzyViewPager;
import com.alrelor.android.tools.view.JazzyViewPager.OutlineContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 绘本阅读
 */
public class PicturebookIndexActivity extends MyActivity
{
    /**
     * 音频ID
     */
    public static final String PARAMS_MEDIA_ID = "MediaId";
    /**
     * rxj绘本课文文件路径
     */
    public static final String PARAMS_LESSON_FILE_PATH = "LessonFilePath";
    /**
     * rxj绘本文件密码
     */
    public static final String PARAMS_LESSON_PASSWORD = "LessonPassword";
    /**
     * rxj绘本文件解包目录
     */
    public static final String PARAMS_LESSON_DIR = "LessonDir";
    /**
     * 显示加载
     */
    private static final int HANDLER_SHOW_LOADING = 0x1001;
    /**
     * 隐藏加载
     */
    private static final int HANDLER_HIDE_LOADING = 0x1002;
    /**
     * 刷新绘本
     */
    private static final int HANDLER_REFRESH_PAGEVIEW = 0x1003;
    /**
     * 绘本滑动到下一页
     */
    private static final int HANDLER_PAGEVIEW_NEXT = 0x1004;
    /**
     * 绘本滑动到最后一页
     */
    private static final int HANLDER_PAGEVIEW_END = 0x1005;
    /**
     * 隐藏搜索栏
     */
    private static final int HANDLER_HIDE_SEARCH_VIEW = 0x1006;
    /**
     * 开始录音
     */
    private static final int HANDLER_RECORD_START = 0x1007;
    /**
     * 停止录音
     */
    private static final int HANDLER_RECORD_STOP = 0x1008;
    /**
     * 录音修改波形文字
     */
    private static final int HANDLER_RECORD_CANGE_TEXT = 0x1009;
    /**
     * 刷新录音波形
     */
    private static final int HANDLER_RECORD_INVALIDATE = 0x100A;

    /**
     * The view fields below stay null until init() looks them up; onCreate calls init() before
     * attaching any listener, so the listeners can use them directly.
     */
    private JazzyViewPager jazzyViewPager1 = null;
    private GridView gridView1 = null;
    private RelativeLayout relativeLayoutLoading = null;
    private ImageButton imageButtonMenu = null;
    private LinearLayout linearLayoutMenu = null;
    private ImageButton imageButtonHome = null;
    private ImageButton imageButtonIndex = null;
    private ImageButton imageButtonAutoplay = null;
    private ImageButton imageButtonRecord = null;
    private ImageButton imageButtonBrush = null;
    private ImageButton imageButtonInfo = null;

    private LinearLayout linearLayoutRecord = null;
    private ImageButton imageButtonRecordClose = null;
    private ImageButton imageButtonRecordIndex = null;
    private ImageButton imageButtonRecordAutoplay = null;
    private ImageButton imageButtonRecordStart = null;
    private ImageButton imageButtonRecordPlay = null;
    private ImageButton imageButtonRecordList = null;

    private RelativeLayout relativeLayoutRecording = null;
    private MyWaveformView myWaveformView1 = null;
    private ListView listViewRecord = null;

    /**
     * Dictionary access used only by showInfoByWord to find a word, its entry and its sound data.
     */
    private DictJni dictJni = DictJni.getInstance();
    //查词栏布局  
    private RelativeLayout dictBarView = null;
    private TextView textViewWord = null;
    private TextView textViewPho = null;
    private TextView textViewDes = null;
    private ImageButton imageButtonDictClose = null;
    private ImageButton imageButtonDictFixed = null;
    private ImageButton imageButtonDictAdd = null;
    /**
     * Created during field initialisation with the default Handler constructor, so it uses the
     * creating thread's looper. Every delayed runnable and message in this class (page playback,
     * record loading, record start and stop, hiding the dictionary bar) therefore runs in order on
     * that thread.
     */
    private PicturebookIndexActivity.MyHandler myHandler = new MyHandler();

    /**
     * When true, the dictionary bar stays open. When false, it is hidden 6000 ms after the last
     * lookup or after the fixed toggle is turned off.
     */
    private boolean showDictFixed = false;

    /**
     * A single shared instance, so removeCallbacks can cancel a pending hide before a new 6000 ms
     * delay is scheduled; two lookups in a row therefore restart the timer rather than stacking
     * it.
     */
    private HideSearchViewThread hideSearchViewThread = new HideSearchViewThread();

    /**
     * Releases the wake lock. unWakeLock schedules it 20000 ms ahead, and reWakeLock cancels it
     * again when auto play restarts.
     */
    private CloseBackLightThread closeBackLightThread = new CloseBackLightThread();
    private PowerManager powerManager = null;
    private PowerManager.WakeLock wakeLock = null;

    /**
     * pbb stays null until UnZipLesson reads the lesson successfully, which is why
     * playPageByPosition, loadMediaPlay and startRecord check it before use.
     */
    private PicturebookPagerAdapter ppa = null;
    private PictureBookBean pbb = null;
    /**
     * 当前页码
     */
    private int position = 0;
    /**
     * 下一页开始时间
     */
    private int nextPagePos = Integer.MAX_VALUE;
    /**
     * Holds one view per book item, with the list index equal to the page index. UnZipLesson
     * replaces the list, and the pager adapter, the dot grid and the brush and text toggles all
     * read it.
     */
    private List<PicturebookView> viewList = new ArrayList<PicturebookView>();
    /**
     * At most one player exists at a time. Every path that starts other audio releases it and sets
     * it to null first, so a stale onPlaying callback cannot turn the page.
     */
    private MyMediaPlayer myMediaPlayer = null;
    /**
     * True while pages should turn by themselves. Tapping a page, or starting a recording, clears
     * it.
     */
    private boolean isAutoPlay = false;
    private boolean isShowBrush = false;
    private boolean isShowText = false;
    /**
     * When true (together with isAutoPlay), playPageByPosition plays the page's saved recording
     * instead of the book audio and advances when that recording stops.
     */
    private boolean isAutoRecordPlay = false;
    /**
     * 状态栏高度
     */
    private int statusBarHeight = 0;

    /**
     * 音频信息
     */
    private MediaBean mediaBean = null;
    /**
     * 开始播放时间
     */
    private long startTime = 0L;

    /**
     * 延迟播放
     */
    private Runnable playRunnable = null;

    /**
     * Shared recorder obtained in onResume, together with its listeners.
     */
    private Recording recording = null;

    /**
     * Time of the last press on the record button, compared on release to tell a tap under 400 ms
     * from a hold.
     */
    private long recordButtonDwnTime = 0L;
    /**
     * Posted 400 ms after the record button is pressed. Releasing earlier removes it, so a short
     * tap never starts recording.
     */
    private ShowRecordThread showRecordThread = new ShowRecordThread();
    private RecordListAdapter recordListAdapter = new RecordListAdapter();

    /**
     * Binds the views, wires all controls and the page-change listener, then hands the launch
     * intent to requestIntent, which loads the book asynchronously.
     */
    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_picturebook_index);
        MLog.w("PicturebookIndexActivity is onCreate");
        init();

        // 获得状态栏高度  
        imageButtonMenu.post(new Runnable()
        {
            @Override
            public void run()
            {
                // Posted to run after the first layout, when the decor view has a visible frame.
                // Its top edge is the status bar height, which UnZipLesson subtracts from the
                // display height when sizing pages.
                Rect frame = new Rect();
                getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
                statusBarHeight = frame.top;
                MLog.w("on resume statusBarHeight:" + statusBarHeight);
            }
        });

        imageButtonMenu.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Toggles the side menu; showing it slides it in, and hiding it slides it out.
                if(linearLayoutMenu.getVisibility() == View.GONE)
                {
                    linearLayoutMenu.setVisibility(View.VISIBLE);
                    linearLayoutMenu.setAnimation(AnimationUtils.loadAnimation(PicturebookIndexActivity.this, R.anim.anim_right_in));
                }
                else
                {
                    hideLinearLayoutMenu();
                }
            }
        });

        imageButtonHome.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                finish();
            }
        });

        // Goes back to the first page.
        imageButtonIndex.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                MLog.i("position:" + position);
                // setCurrentItem(0) on a pager already at page 0 fires no onPageSelected, so page
                // 0 is restarted directly after releasing the current player. On any other page,
                // the page change itself triggers playback.
                if(position == 0)
                {
                    if(myMediaPlayer != null)
                    {
                        myMediaPlayer.release();
                        myMediaPlayer = null;
                    }
                    playPageByPosition(0);
                }
                else
                {
                    jazzyViewPager1.setCurrentItem(0);
                }
            }
        });

        imageButtonBrush.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // The brush flag is kept in the activity and pushed to every page view, not only
                // the visible one, so pages built later by the pager show the same state.
                isShowBrush = !isShowBrush;

                for(int i = 0;viewList != null && i < viewList.size();i++)
                {
                    viewList.get(i).setShowBrush(isShowBrush);
                }
            }
        });

        imageButtonInfo.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Same pattern as the brush toggle, for showing page text.
                isShowText = !isShowText;

                for(int i = 0;viewList != null && i < viewList.size();i++)
                {
                    viewList.get(i).setShowText(isShowText);
                }
            }
        });

        imageButtonAutoplay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                sendMessage("自动播放");
                // Turns on auto play and closes the menu before starting.
                isAutoPlay = true;
                // 自动翻页事件  
                hideLinearLayoutMenu();
                // On the last page, auto play restarts from page 0 through onPageSelected.
                // Otherwise the current page is replayed from its start. For example, with 8 pages
                // and position 7 the pager jumps to 0, while with position 3 page 3 plays again.
                if(position == pbb.getItems().size() - 1)
                {
                    jazzyViewPager1.setCurrentItem(0);
                }
                else
                {
                    playPageByPosition(position);
                }
                // Keeps the screen bright for the whole auto play; the lock is released 20 s after
                // auto play is stopped by a page tap.
                reWakeLock();
            }
        });

        imageButtonRecord.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Switches from the main menu to the record panel by hiding the menu button and
                // sliding the menu out while the record bar slides in.
                imageButtonMenu.setVisibility(View.INVISIBLE);
                linearLayoutMenu.setVisibility(View.GONE);
                linearLayoutMenu.setAnimation(AnimationUtils.loadAnimation(PicturebookIndexActivity.this, R.anim.anim_right_out));
                linearLayoutRecord.setVisibility(View.VISIBLE);
                linearLayoutRecord.setAnimation(AnimationUtils.loadAnimation(PicturebookIndexActivity.this, R.anim.anim_right_in));

                // Loads the current page's recordings after 100 ms. The key is book id and media
                // number joined by "-", and LoadRecordThread appends the page's line string.
                myHandler.postDelayed(new LoadRecordThread(mediaBean.getBookId() + "-" + mediaBean.getMediaNo(), position), 100);
            }
        });

        imageButtonDictFixed.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Turning the fixed mode off restarts the 6000 ms auto hide; turning it on cancels
                // any pending hide so the bar stays open.
                if(showDictFixed)
                {
                    showDictFixed = false;
                    imageButtonDictFixed.setImageResource(R.drawable.selector_dict_btn_hide);
                    myHandler.removeCallbacks(hideSearchViewThread);
                    myHandler.postDelayed(hideSearchViewThread, 6000);
                }
                else
                {
                    showDictFixed = true;
                    imageButtonDictFixed.setImageResource(R.drawable.selector_dict_btn_show);
                    myHandler.removeCallbacks(hideSearchViewThread);
                }
            }
        });

        imageButtonDictClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // 关闭查词栏  
                dictBarView.setVisibility(View.GONE);
            }
        });

        myWaveformView1.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Replays the latest recording from the waveform view, stopping the book audio
                // first so the two do not overlap.
                if(myMediaPlayer != null)
                {
                    myMediaPlayer.release();
                    myMediaPlayer = null;
                }
                recording.play();
            }
        });

        imageButtonRecordClose.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // Reverses the record button's transition and also hides the recording list so it
                // is closed the next time the panel opens.
                imageButtonMenu.setVisibility(View.VISIBLE);
                linearLayoutMenu.setVisibility(View.VISIBLE);
                linearLayoutMenu.setAnimation(AnimationUtils.loadAnimation(PicturebookIndexActivity.this, R.anim.anim_right_in));
                linearLayoutRecord.setVisibility(View.GONE);
                linearLayoutRecord.setAnimation(AnimationUtils.loadAnimation(PicturebookIndexActivity.this, R.anim.anim_right_out));

                listViewRecord.setVisibility(View.GONE);
            }
        });

        imageButtonRecordIndex.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                MLog.i("position:" + position);
                // Same logic as the main index button: restart page 0 in place, or jump to it and
                // let onPageSelected play it.
                if(position == 0)
                {
                    if(myMediaPlayer != null)
                    {
                        myMediaPlayer.release();
                        myMediaPlayer = null;
                    }
                    playPageByPosition(0);
                }
                else
                {
                    jazzyViewPager1.setCurrentItem(0);
                }
            }
        });

        imageButtonRecordAutoplay.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                sendMessage("自动播放录音");
                // 自动翻页事件  
                isAutoPlay = true;
                isAutoRecordPlay = true;
                hideLinearLayoutMenu();
                // Stops the book audio, then stops the recording player and clears its listener.
                // Clearing the listener first keeps the stop of any earlier clip from advancing
                // the page.
                if(myMediaPlayer != null)
                {
                    myMediaPlayer.release();
                    myMediaPlayer = null;
                }

                AudioTrackController audioTrackController = AudioTrackController.getInstance();
                audioTrackController.setOnPlayListener(null);
                audioTrackController.stop();

                // Same last-page rule as the main auto play button.
                if(position == pbb.getItems().size() - 1)
                {
                    jazzyViewPager1.setCurrentItem(0);
                }
                else
                {
                    playPageByPosition(position);
                }
                reWakeLock();
            }
        });

        imageButtonRecordList.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View view)
            {
                // 隐藏或显示列表  
                if(listViewRecord.getVisibility() == View.GONE)
                {
                    listViewRecord.setVisibility(View.VISIBLE);
                }
                else
                {
                    listViewRecord.setVisibility(View.GONE);
                }
            }
        });

        // Press-and-hold recording. For example, a press at t=0 posts showRecordThread for t=400.
        // Releasing at t=250 removes it, shows the hint toast and sends a stop. Holding until
        // t=600 lets HANDLER_RECORD_START run startRecord, and the release then sends the stop.
        // Returning true consumes the press so the up event reaches this listener.
        imageButtonRecordStart.setOnTouchListener(new View.OnTouchListener()
        {
            @Override
            public boolean onTouch(View v,MotionEvent event)
            {
                switch(event.getAction())
                {
                case MotionEvent.ACTION_DOWN://按下事件
                    // A press while a recording is still running stops it instead of scheduling a
                    // new one.
                    if(recording.isRecord())
                    {
                        v.setBackgroundResource(R.drawable.selector_record_button_bg);
                        myHandler.sendEmptyMessage(HANDLER_RECORD_STOP);
                    }
                    else
                    {
                        v.setBackgroundColor(Color.RED);

                        recordButtonDwnTime = System.currentTimeMillis();
                        myHandler.postDelayed(showRecordThread, 400);
                    }
                    break;
                case MotionEvent.ACTION_UP://麦克峰控件 停止录音  
                    v.setBackgroundResource(R.drawable.selector_record_button_bg);
                    // A release within 400 ms of the press means the delayed start never fired, so
                    // the user is told to hold the button.
                    if(System.currentTimeMillis() - recordButtonDwnTime < 400)
                    {
                        Toast.makeText(PicturebookIndexActivity.this, "长按录音,放手结束录音!", Toast.LENGTH_SHORT).show();
                    }
                    // The stop message is sent on every release, whether or not recording started.
                    myHandler.removeCallbacks(showRecordThread);
                    myHandler.sendEmptyMessage(HANDLER_RECORD_STOP);
                    break;
                }
                return true;
            }
        });

        listViewRecord.setAdapter(recordListAdapter);
        // A cache color hint of 0 is fully transparent, so the list background shows through while
        // scrolling.
        listViewRecord.setCacheColorHint(0);
        // The adapter reads viewList, which is empty until UnZipLesson fills it and
        // HANDLER_REFRESH_PAGEVIEW attaches the adapter.
        ppa = new PicturebookPagerAdapter();
        jazzyViewPager1.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
        jazzyViewPager1.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
            }

            @Override
            public void onPageScrolled(int arg0,float arg1,int arg2)
            {
            }

            // Runs each time a page is settled on. The pending playRunnable from the previous page
            // is removed first, so quick swipes through several pages play only the last one.
            // Recordings for the new page are loaded at 400 ms, playback starts at 500 ms, and the
            // dots are redrawn at once to highlight the new position.
            @Override
            public void onPageSelected(int arg0)
            {
                MLog.i("翻页结束了了了");
                position = arg0;
                if(playRunnable != null)
                {
                    myHandler.removeCallbacks(playRunnable);
                }
                playRunnable = new Runnable()
                {
                    @Override
                    public void run()
                    {
                        // Reads the field, not the selected index, so if another page is selected
                        // before the 500 ms pass, the latest page is the one played.
                        playPageByPosition(position);
                    }
                };
                myHandler.postDelayed(new LoadRecordThread(mediaBean.getBookId() + "-" + mediaBean.getMediaNo(), position), 400);
                myHandler.postDelayed(playRunnable, 500);
                ((BaseAdapter)gridView1.getAdapter()).notifyDataSetChanged();
            }
        });
        // Loading starts only after all listeners are attached, because UnZipLesson's page views
        // and first playback rely on them.
        requestIntent(getIntent());
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Start of the reading span that saveStudyLog measures in onPause.
        startTime = System.currentTimeMillis();

        // The recorder is fetched and its listeners are reattached on every resume, so callbacks
        // reach this activity's handler and views.
        recording = Recording.getInstance(AppUtil.getWorkDir());
        recording.setOnRecordListener(new Recording.OnRecordListener()
        {
            @Override
            public void stop(File soundFile)
            {
                // When a recording finishes it is played back at once. A blank four-element buffer
                // is then sent so the waveform clears.
                recording.play();
                Message message = new Message();
                message.what = HANDLER_RECORD_INVALIDATE;
                Bundle bundle = new Bundle();
                bundle.putIntArray("RecordData",new int[4]);
                message.setData(bundle);
                myHandler.sendMessage(message);
            }

            @Override
            public void start(File soundFile)
            {
                MLog.i("开始录音..");
            }

            @Override
            public void record(int[] buf)
            {
                Message message = new Message();
                message.what = HANDLER_RECORD_INVALIDATE;
                Bundle bundle = new Bundle();
                bundle.putIntArray("RecordData",buf);
                // DataType 1 marks microphone data and 2 marks playback data for the waveform
                // view. Messages without it read back as 0 from Bundle.getInt.
                bundle.putInt("DataType",1);
                message.setData(bundle);
                myHandler.sendMessage(message);
            }
        });
        // The playback listener updates the waveform caption through the handler and feeds it the
        // playback buffer, so the same view shows both recording and replay.
        recording.setOnPlayListener(new Recording.OnPlayListener()
        {
            @Override
            public void stop(File soundFile)
            {
                setMyWaveFormViewText("点击重放");
                Message message = new Message();
                message.what = HANDLER_RECORD_INVALIDATE;
                Bundle bundle = new Bundle();
                bundle.putIntArray("RecordData",new int[4]);
                message.setData(bundle);
                myHandler.sendMessage(message);
            }

            @Override
            public void start(File soundFile)
            {
                setMyWaveFormViewText("播放录音中...");
            }

            @Override
            public void play(int[] buf)
            {
                Message message = new Message();
                message.what = HANDLER_RECORD_INVALIDATE;
                Bundle bundle = new Bundle();
                bundle.putIntArray("RecordData",buf);
                bundle.putInt("DataType",2);
                message.setData(bundle);
                myHandler.sendMessage(message);
            }

            @Override
            public void startSrc()
            {
                setMyWaveFormViewText("播放原音...");
            }
        });
        // Only text messages from the recorder are used, and they are shown through sendMessage;
        // save results are ignored here.
        recording.setOnOtherListener(new Recording.OnOtherListener()
        {
            @Override
            public void save(boolean success,String url)
            {
            }

            @Override
            public void message(String text)
            {
                sendMessage(text);
            }
        });
    }

    /**
     * Stops both audio players so nothing plays while the activity is hidden, then saves the
     * reading time.
     */
    @Override
    protected void onPause()
    {
        super.onPause();
        if(myMediaPlayer != null)
        {
            myMediaPlayer.release();
            myMediaPlayer = null;
        }

        // Clears the recording player's listener before stopping it, so its stop callback cannot
        // send a page-advance message.
        AudioTrackController audioTrackController = AudioTrackController.getInstance();
        audioTrackController.setOnPlayListener(null);
        audioTrackController.stop();

        saveStudyLog();
    }

    /**
     * A new intent reloads the book with the new extras through the same path as onCreate.
     */
    @Override
    protected void onNewIntent(Intent intent)
    {
        super.onNewIntent(intent);
        requestIntent(intent);
    }

    /**
     * Any pending delayed release is removed and the release runs at once, so the wake lock is not
     * left held after the activity is gone.
     */
    @Override
    protected void onDestroy()
    {
        super.onDestroy();
        MLog.w("PicturebookIndexActivity is onDestroy");

        myHandler.removeCallbacks(closeBackLightThread);
        closeBackLightThread.run();

        if(myMediaPlayer != null)
        {
            myMediaPlayer.release();
            myMediaPlayer = null;
        }
    }

    /**
     * Looks up all views from the inflated layout. It must run after setContentView and before any
     * listener is set.
     */
    private void init()
    {
        jazzyViewPager1 = (JazzyViewPager)findViewById(R.id.jazzyViewPager1);
        gridView1 = (GridView)findViewById(R.id.gridView1);
        relativeLayoutLoading = (RelativeLayout)findViewById(R.id.relativeLayoutLoading);
        imageButtonMenu = (ImageButton)findViewById(R.id.imageButtonMenu);
        linearLayoutMenu = (LinearLayout)findViewById(R.id.linearLayoutMenu);
        imageButtonHome = (ImageButton)findViewById(R.id.imageButtonHome);
        imageButtonIndex = (ImageButton)findViewById(R.id.imageButtonIndex);
        imageButtonAutoplay = (ImageButton)findViewById(R.id.imageButtonAutoplay);
        imageButtonRecord = (ImageButton)findViewById(R.id.imageButtonRecord);
        imageButtonBrush = (ImageButton)findViewById(R.id.imageButtonBrush);
        imageButtonInfo = (ImageButton)findViewById(R.id.imageButtonInfo);
        linearLayoutRecord = (LinearLayout)findViewById(R.id.linearLayoutRecord);
        imageButtonRecordClose = (ImageButton)findViewById(R.id.imageButtonRecordClose);
        imageButtonRecordIndex = (ImageButton)findViewById(R.id.imageButtonRecordIndex);
        imageButtonRecordAutoplay = (ImageButton)findViewById(R.id.imageButtonRecordAutoplay);
        imageButtonRecordStart = (ImageButton)findViewById(R.id.imageButtonRecordStart);
        imageButtonRecordPlay = (ImageButton)findViewById(R.id.imageButtonRecordPlay);
        imageButtonRecordList = (ImageButton)findViewById(R.id.imageButtonRecordList);

        relativeLayoutRecording = (RelativeLayout)findViewById(R.id.relativeLayoutRecording);
        myWaveformView1 = (MyWaveformView)findViewById(R.id.myWaveformView1);
        listViewRecord = (ListView)findViewById(R.id.listViewRecord);

        //查词栏布局  
        dictBarView = (RelativeLayout)findViewById(R.id.dictBarView);
        textViewWord = (TextView)findViewById(R.id.textViewWord);
        textViewPho = (TextView)findViewById(R.id.textViewPho);
        textViewDes = (TextView)findViewById(R.id.textViewDes);
        imageButtonDictClose = (ImageButton)findViewById(R.id.imageButtonDictClose);
        imageButtonDictFixed = (ImageButton)findViewById(R.id.imageButtonDictFixed);
        imageButtonDictAdd = (ImageButton)findViewById(R.id.imageButtonDictAdd);
    }

    /**
     * A missing media id defaults to 0 for the lookup. The lesson is unpacked 500 ms later on the
     * handler thread rather than inside this call.
     */
    private void requestIntent(Intent intent)
    {
        if(intent != null)
        {
            final long mediaId = intent.getLongExtra(PARAMS_MEDIA_ID,0L);
            final String lessonFilePath = intent.getStringExtra(PARAMS_LESSON_FILE_PATH);
            final String lessonPassword = intent.getStringExtra(PARAMS_LESSON_PASSWORD);
            final String lessonDir = intent.getStringExtra(PARAMS_LESSON_DIR);

            mediaBean = new MediaData(this).findById(mediaId);

            myHandler.postDelayed(new UnZipLesson(lessonFilePath,lessonPassword,lessonDir),500);
        }
    }

    /**
     * 保存学习记录
     */
    private void saveStudyLog()
    {
        // Whole seconds since startTime. For example, startTime 100000 ms and now 160500 ms give
        // 60 s, which is logged. Only spans above 10 s and below 10800 s (three hours) are stored.
        final int readTime = (int)((System.currentTimeMillis() - startTime) / 1000L);
        if(mediaBean != null && readTime > 10 && readTime < 3 * 60 * 60)
        {
            StudyLogBean studyLogBean = new StudyLogBean();
            studyLogBean.setBookId(mediaBean.getBookId());
            studyLogBean.setMediaId(mediaBean.getMediaId());
            studyLogBean.setMediaNo(mediaBean.getMediaNo());
            studyLogBean.setTitle(mediaBean.getTitle());
            // Start and end are stored in seconds, while createTime keeps the start in
            // milliseconds.
            studyLogBean.setStaTime(startTime / 1000L);
            studyLogBean.setEndTime(System.currentTimeMillis() / 1000L);
            studyLogBean.setStudyTimes(readTime);
            studyLogBean.setCreateTime(startTime);
            studyLogBean.setCreateDate(Util.getDateInt(startTime));
            studyLogBean.setStudyType(StudyLogBean.TYPE_READ);
            long n = new StudyLogData(this).insert(studyLogBean);
            MLog.i("插入播放记录:" + n);

            // Today's plan entry for this book is updated only if one exists.
            TodayPlanData tpd = new TodayPlanData(this);
            TodayPlanBean tpb = tpd.findTodayByBookIdAndType(mediaBean.getBookId(),1,0);
            if(tpb != null)
            {
                MLog.i("计划不等于空.信息:" + tpb);
                // A cost time of 0 means no target, so the time is only added up and progress and
                // status stay as they are.
                if(tpb.getPlanCostTimes() == 0)
                {
                    tpb.setPlanTimes(tpb.getPlanTimes() + readTime);
                }
                else
                {
                    // Going past the target sets progress to 100 and status to 1. Otherwise
                    // progress is the share of the target reached, for example 300 s so far plus
                    // 120 s read against 600 s gives 420/600, which is 70. An exact match, such as
                    // 480 plus 120 against 600, takes the else branch and gives 100 without
                    // changing the status.
                    if(tpb.getPlanTimes() + readTime > tpb.getPlanCostTimes())
                    {
                        tpb.setPlanTimes(tpb.getPlanTimes() + readTime);
                        tpb.setPlanTotalProgress(100);
                        tpb.setPlanStatus(1);
                    }
                    else
                    {
                        tpb.setPlanTimes(tpb.getPlanTimes() + readTime);
                        tpb.setPlanTotalProgress((int)((float)tpb.getPlanTimes() / tpb.getPlanCostTimes() * 100));
                    }
                }
                MLog.i(tpb);
                tpd.update(tpb);
            }
            else
            {
                MLog.i("今天没有该书籍的任务!");
            }
        }
        // Resets the start to -1. A second save without an onResume in between then measures a
        // span far above three hours and is skipped, so a session is not logged twice.
        startTime = -1L;
    }

    /**
     * Starts audio for one page: the saved recording first when in auto record mode, otherwise the
     * book audio from the page's start offset. Positions past the last item, or calls before pbb
     * is loaded, do nothing.
     */
    private void playPageByPosition(int position)
    {
        if(pbb != null && position < pbb.getItems().size())
        {
            // 优先播放录音
            if(isAutoRecordPlay)
            {
                // Recordings are looked up in the work directory's Record folder by the prefix
                // book id, media number and the page's line string.
                List<MyRecordFile> recordFileList = MyRecordFile.getRecordFileList(new File(AppUtil.getWorkDir() + File.separator + "Record"),mediaBean.getBookId() + "-" + mediaBean.getMediaNo() + "-" + MyRecordFile.getLineString(position));
                final MyRecordFile defMyRecordFile = MyRecordFile.getDefaultFile(recordFileList);
                if(defMyRecordFile != null)
                {
                    AudioTrackController audioTrackController = AudioTrackController.getInstance();
                    // When the recording ends during auto record play, the pager moves to the next
                    // page, whose selection plays that page's recording in turn.
                    audioTrackController.setOnPlayListener(new AudioTrackController.OnPlayListener()
                    {
                        @Override
                        public void stop(File soundFile)
                        {
                            if(isAutoRecordPlay)
                            {
                                myHandler.sendEmptyMessage(HANDLER_PAGEVIEW_NEXT);
                            }
                        }

                        @Override
                        public void start(File soundFile)
                        {

                        }

                        @Override
                        public void play()
                        {

                        }
                    });
                    audioTrackController.play(defMyRecordFile);
                    // Returns so the book audio is not started on top of the recording.
                    return;
                }
                else
                {
                    // No recording for this page, so the code falls through to the original audio
                    // and auto play continues with it.
                    sendMessage("暂无录音，播放原音");
                }
            }

            // Any recording playback is stopped, with its listener cleared, before the book audio
            // is used.
            AudioTrackController audioTrackController = AudioTrackController.getInstance();
            audioTrackController.setOnPlayListener(null);
            audioTrackController.stop();

            // 计录下一页的开始播放时间  
            if(position + 1 < pbb.getItems().size())
            {
                nextPagePos = (int)pbb.getItems().get(position + 1).getStart();
            }
            else
            {
                nextPagePos = Integer.MAX_VALUE;
            }
            PictureItemBean pib = pbb.getItems().get(position);
            // The player is reloaded unless auto play is running on page 1 or later with a shared
            // lesson track. In that case the running player just continues past the page boundary,
            // and the audio flows on without a seek.
            if(myMediaPlayer == null || position == 0 || !isAutoPlay || Util.isNotNull(pib.getAudio()))
            {
                MLog.i("播放第" + position + "页");
                loadMediaPlay(position,(int)pib.getStart());
            }
        }
    }

    /**
     * Slides the menu out. It is used by the menu toggle and both auto play buttons.
     */
    private void hideLinearLayoutMenu()
    {
        linearLayoutMenu.setVisibility(View.GONE);
        linearLayoutMenu.setAnimation(AnimationUtils.loadAnimation(PicturebookIndexActivity.this, R.anim.anim_right_out));
    }

    /**
     * Shows the dictionary bar for a tapped word. Null or blank words are ignored.
     */
    private void showInfoByWord(final String word)
    {
        if(word != null && word.trim().length() > 0)
        {
            // 不透明用于点击查词栏不执行其他事件  
            dictBarView.setOnTouchListener(new View.OnTouchListener()
            {
                @Override
                public boolean onTouch(View v,MotionEvent me)
                {
                    return true;
                }
            });
            // Only becomes visible here. Hiding comes from the close button or from the delayed
            // hideSearchViewThread.
            if(dictBarView.getVisibility() == View.GONE)
            {
                dictBarView.setVisibility(View.VISIBLE);
            }
            // In fixed mode the pending hide is cancelled. Otherwise it is restarted, so the bar
            // closes 6000 ms after the latest lookup.
            if(showDictFixed)
            {
                myHandler.removeCallbacks(hideSearchViewThread);
            }
            else
            {
                myHandler.removeCallbacks(hideSearchViewThread);
                myHandler.postDelayed(hideSearchViewThread, 6000);
            }
            // Clears the add button first, so a failed lookup cannot add the previous word.
            imageButtonDictAdd.setOnClickListener(null);
            MLog.i("取词翻译:" + word);
            if(dictJni.existYYDict())
            {
                // Accepts only item numbers from 0 through 4294967294; anything else is shown as
                // not found.
                long itemNo = dictJni.FindWord(word);
                MLog.i("itemNo:" + itemNo);

                if(itemNo > -1 && itemNo < 4294967295L)
                {
                    final WordBean wordBean = dictJni.GetWordByItemNo(itemNo);
                    if(wordBean != null)
                    {
                        MLog.i("wordBean:" + wordBean);
                        MLog.i("单词:" + wordBean.word);
                        textViewWord.setText(wordBean.word);

                        if(wordBean.des != null)
                        {
                            // Runs of two spaces in the definition are turned into line breaks for
                            // display.
                            MLog.i("解释:" + wordBean.des.replaceAll("[ ]{2}", "\n"));
                            textViewDes.setText(wordBean.des.replaceAll("[ ]{2}", "\n"));
                        }

                        if(wordBean.pho != null && wordBean.pho.length() > 0)
                        {
                            MLog.i("音标:" + wordBean.pho);
                            // Phonetics are shown in brackets, or the field is cleared so no text
                            // from the last word remains.
                            textViewPho.setText("[" + wordBean.pho + "]");
                        }
                        else
                        {
                            textViewPho.setText("");
                        }

                        final byte[] soundData = dictJni.GetSoundByWord(wordBean.word);
                        if(soundData != null)
                        {
                            int length = soundData.length;
                        }

                        // Every successful lookup is added to the word history.
                        long n = new WordHistoryData(this).addWord(wordBean.word,wordBean.pho,wordBean.des);
                        MLog.i("单词添加:" + n);

                        // The add button opens a pick intent with the word, its phonetics and
                        // definition, and whether the dictionary had sound for it.
                        imageButtonDictAdd.setOnClickListener(new View.OnClickListener()
                        {

                            @Override
                            public void onClick(View v)
                            {
                                Intent intent = new Intent(Intent.ACTION_PICK,Uri.parse("com.alrelor.android.app.recitenote.activity.InsertActivity.scheme://com.alrelor.android.app.recitenote.activity.InsertActivity.path/"));
                                intent.putExtra("word", wordBean.word);
                                intent.putExtra("pho", wordBean.pho);
                                intent.putExtra("des", wordBean.des);
                                intent.putExtra("isDictSound", soundData != null);
                                intent.putExtra("isForDict", true);
                                startActivity(intent);
                            }
                        });
                    }
                }
                else
                {
                    // Not found, so the tapped word is shown with a message and empty phonetics.
                    textViewWord.setText(word);
                    textViewDes.setText("该单词找不到相应的解释!");
                    textViewPho.setText("");
                }
            }
            else
            {
                // Without the dictionary file, the bar shows the word, the error text and a toast.
                textViewWord.setText(word);
                textViewDes.setText("缺少字典文件!查词失败!");
                textViewPho.setText("");
                sendMessage("缺少字典文件!");
            }
        }
    }

    /**
     * Replaces any current player with a new one for the page's own audio, or the lesson-wide
     * audio when the page has none, and starts it at the given offset. Only onPlaying and
     * onCompletion act; the other callbacks are empty.
     */
    private void loadMediaPlay(int position,int seek)
    {
        if(myMediaPlayer != null)
        {
            myMediaPlayer.release();
            myMediaPlayer = null;
        }
        if(pbb != null)
        {
            String s = pbb.getItems().get(position).getAudio();
            if(!Util.isNotNull(s))
            {
                s = pbb.getLessonAudioPath();
            }
            myMediaPlayer = new MyMediaPlayer(PicturebookIndexActivity.this,new MediaFileByMP3(s));
            myMediaPlayer.setMediaPlayerListener(new MyMediaPlayer.MediaPlayerListener()
            {
                @Override
                public void onVideoSizeChanged(MediaPlayer MediaPlayer,int width,int height)
                {
                }

                @Override
                public void onStop(MediaPlayer MediaPlayer)
                {
                }

                @Override
                public boolean onStartReady(MediaPlayer MediaPlayer)
                {
                    return true;
                }

                @Override
                public void onStart(MediaPlayer MediaPlayer)
                {
                }

                @Override
                public void onSeekComplete(MediaPlayer MediaPlayer,int seek)
                {
                }

                @Override
                public void onRelease()
                {
                }

                @Override
                public void onPrepared(MediaPlayer mp,int duration,int typeDataSource)
                {
                }

                @Override
                public void onPlaying(MediaPlayer mp,int seek)
                {
                    // Fires once per page. nextPagePos is set to Integer.MAX_VALUE before acting,
                    // so later progress callbacks for this page do nothing until
                    // playPageByPosition sets a new boundary.
                    if(nextPagePos > 0 && seek > nextPagePos)
                    {
                        nextPagePos = Integer.MAX_VALUE;
                        if(isAutoPlay)
                        {
                            MLog.i("自动翻页");
                            // In auto record mode the book audio is released before turning, so it
                            // does not run under the next page's recording.
                            if(isAutoRecordPlay)
                            {
                                myMediaPlayer.release();
                                myMediaPlayer = null;
                            }
                            myHandler.sendEmptyMessage(HANDLER_PAGEVIEW_NEXT);
                        }
                        else
                        {
                            // In manual mode playback stops at the page boundary instead of
                            // running into the next page's audio.
                            MLog.i("停止播放");
                            myMediaPlayer.release();
                        }
                    }
                }

                @Override
                public void onPlayChange(MediaPlayer MediaPlayer,boolean isPlay)
                {
                }

                @Override
                public void onPause(MediaPlayer MediaPlayer)
                {
                }

                @Override
                public boolean onChecking(MediaPlayer mp,long allTime)
                {
                    return true;
                }

                @Override
                public void onError(Exception e)
                {
                }

                // When the audio ends, auto play moves to the next page; in manual mode the player
                // is released.
                @Override
                public void onCompletion(MediaPlayer MediaPlayer)
                {
                    if(isAutoPlay)
                    {
                        myHandler.sendEmptyMessage(HANDLER_PAGEVIEW_NEXT);
                    }
                    else
                    {
                        myMediaPlayer.release();
                    }
                }

                @Override
                public void onBufferingUpdate(MediaPlayer mp,int percent)
                {
                }

                @Override
                public void onInfo(MediaPlayer mp,int what,int extra)
                {
                }
            });
            // The offset is the page's start value from the book data, or 0 for the first page at
            // load time.
            myMediaPlayer.play(seek);
        }
    }

    /**
     * Cancels any scheduled release and holds a screen-bright wake lock. The lock is created on
     * first use and reused after that, and acquire is skipped if it is already held.
     */
    private void reWakeLock()
    {
        myHandler.removeCallbacks(closeBackLightThread);
        if(wakeLock != null)
        {
            if(!wakeLock.isHeld())
            {
                wakeLock.acquire();
            }
        }
        else
        {
            powerManager = (PowerManager)getSystemService(Context.POWER_SERVICE);
            if(powerManager != null)
            {
                wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK,"BackLight");
                if(wakeLock != null)
                {
                    wakeLock.acquire();
                }
            }
        }
    }

    /**
     * Releases the wake lock 20000 ms later rather than at once; a new reWakeLock within that time
     * cancels the release.
     */
    private void unWakeLock()
    {
        myHandler.removeCallbacks(closeBackLightThread);
        myHandler.postDelayed(closeBackLightThread, 20000);
    }

    /**
     * Shows the recording panel, stops auto play and the book audio, and starts recording the
     * current page. The page's English and Chinese text, its audio source (the same fallback as
     * loadMediaPlay) and its start offset are passed along.
     */
    private void startRecord()
    {
        if(relativeLayoutRecording.getVisibility() == View.GONE)
        {
            relativeLayoutRecording.setVisibility(View.VISIBLE);
        }
        setMyWaveFormViewText("请对着话筒大声朗读");
        isAutoPlay = false;
        if(myMediaPlayer != null)
        {
            myMediaPlayer.release();
            myMediaPlayer = null;
        }

        try
        {
            // Without a loaded book, media record or a valid page, a toast is shown instead of
            // recording.
            if(pbb != null && mediaBean != null && position < pbb.getItems().size())
            {
                PictureItemBean pib = pbb.getItems().get(position);
                String s = pbb.getItems().get(position).getAudio();
                if(!Util.isNotNull(s))
                {
                    s = pbb.getLessonAudioPath();
                }
                recording.startRecord(pbb.getName(),mediaBean.getBookId() + "-" + mediaBean.getMediaNo(),position,pib.getEn(),pib.getCn(),s,(int)pib.getStart(),0);
            }
            else
            {
                Toast.makeText(PicturebookIndexActivity.this, "读取句子信息的时候出错了!", Toast.LENGTH_SHORT).show();
            }
        }
        catch(Exception e)
        {
            Toast.makeText(PicturebookIndexActivity.this, "启动录音设备的时候出错了!", Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Stops recording if it is running, hides the panel and saves. The current page's recordings
     * are reloaded 100 ms later, so the new file shows in the list and on the play button.
     */
    private void stopRecord()
    {
        setMyWaveFormViewText("");
        if(recording.isRecord())
        {
            recording.stopRecord();
        }
        if(relativeLayoutRecording.getVisibility() == View.VISIBLE)
        {
            relativeLayoutRecording.setVisibility(View.GONE);
        }
        recording.save();
        // 保存后重新获取一次录音信息  
        myHandler.postDelayed(new LoadRecordThread(mediaBean.getBookId() + "-" + mediaBean.getMediaNo(), position), 100);
    }

    /**
     * Like stopRecord but without saving or reloading the list; it also sets the waveform text
     * directly instead of going through the handler.
     */
    private void closeRecord()
    {
        if(relativeLayoutRecording.getVisibility() == View.VISIBLE)
        {
            relativeLayoutRecording.setVisibility(View.GONE);
        }
        myWaveformView1.setText("");
        if(recording.isRecord())
        {
            recording.stopRecord();
        }
    }

    /**
     * Shows the recording panel only, without starting the recorder.
     */
    private void showRecord()
    {
        if(relativeLayoutRecording.getVisibility() == View.GONE)
        {
            relativeLayoutRecording.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Stops the recording player, with its listener cleared so no page turn follows, and stops the
     * recorder's own playback.
     */
    private void stopRecordPlay()
    {
        AudioTrackController audioTrackController = AudioTrackController.getInstance();
        audioTrackController.setOnPlayListener(null);
        audioTrackController.stop();
        recording.stopPlay();
    }

    /**
     * Sends the caption through MyHandler, so recorder callbacks can change the waveform caption
     * without touching the view themselves.
     */
    private void setMyWaveFormViewText(String text)
    {
        Message message = new Message();
        message.what = HANDLER_RECORD_CANGE_TEXT;
        Bundle bundle = new Bundle();
        bundle.putString("WAVE_FORM_TEXT",text);
        message.setData(bundle);
        myHandler.sendMessage(message);
    }

    /**
     * Posted with a 400 ms delay by the record button; it is a named instance so the button
     * release can remove it.
     */
    private class ShowRecordThread implements Runnable
    {
        @Override
        public void run()
        {
            myHandler.sendEmptyMessage(HANDLER_RECORD_START);
        }
    }

    /**
     * Hides the dictionary bar through the handler when the 6000 ms timer expires.
     */
    private class HideSearchViewThread implements Runnable
    {
        @Override
        public void run()
        {
            myHandler.sendEmptyMessage(HANDLER_HIDE_SEARCH_VIEW);
        }
    }

    /**
     * Loads the book on the handler thread. The file must exist and both password and directory
     * must be non-empty. If pbb has at least one item, a page view is built for each item, sized
     * to the display width and the display height minus the status bar. Page 0 then starts
     * playing, the loading overlay is hidden and the pager is refreshed. Each failure shows its
     * own message.
     */
    private class UnZipLesson implements Runnable
    {
        private String lessonFilePath = null;
        private String lessonPassword = null;
        private String lessonDir = null;

        public UnZipLesson(String lessonFilePath,String lessonPassword,String lessonDir)
        {
            this.lessonFilePath = lessonFilePath;
            this.lessonPassword = lessonPassword;
            this.lessonDir = lessonDir;
        }

        @Override
        public void run()
        {
            MLog.w("statusBarHeight:" + statusBarHeight);

            final File rxjFile = new File(lessonFilePath);
            if(rxjFile.exists())
            {
                if(Util.isNotNull(lessonPassword) && Util.isNotNull(lessonDir))
                {
                    // The result goes straight into the shared pbb field, so the other methods see
                    // the new book right away.
                    pbb = PictureBookUtil.readTextContent(rxjFile,lessonPassword,lessonDir);

                    if(pbb != null && pbb.getItems() != null && pbb.getItems().size() > 0)
                    {
                        viewList = new ArrayList<PicturebookView>(pbb.getItems().size());
                        for(int i = 0;i < pbb.getItems().size();i++)
                        {
                            viewList.add(new PicturebookView(PicturebookIndexActivity.this,pbb,i,
                                    androidUtil.getDisplayWidth(),androidUtil.getDisplayHeight() - statusBarHeight,new PicturebookView.OnPictureBookListener()
                                    {
                                        @Override
                                        public void onWordClick(String text)
                                        {
                                            // A word tapped on any page opens the dictionary bar
                                            // through showInfoByWord.
                                            showInfoByWord(text);
                                        }
                                    }));
                        }

                        // 只有一页时没有下一页的开始时间
                        if(viewList.size() > 1)
                        {
                            // The boundary for page 0's audio is where page 1 starts, because page
                            // 0 is played directly below without going through playPageByPosition.
                            nextPagePos = (int)pbb.getItems().get(1).getStart();
                        }
                        loadMediaPlay(0,0);
                        myHandler.sendEmptyMessage(HANDLER_HIDE_LOADING);
                        // Hiding the loading overlay comes before the refresh message, and both
                        // follow the start of playback.
                        myHandler.sendEmptyMessage(HANDLER_REFRESH_PAGEVIEW);
                    }
                    else
                    {
                        sendMessage("读取数据失败！");
                    }
                }
                else
                {
                    sendMessage("参数错误！");
                }
            }
            else
            {
                sendMessage("文件不存在！");
            }
        }
    }

    private class CloseBackLightThread implements Runnable
    {
        @Override
        public void run()
        {
            // Releases only a lock that exists and is held, so running it twice, as onDestroy can
            // after a scheduled run, does nothing the second time.
            if(wakeLock != null && wakeLock.isHeld())
            {
                wakeLock.release();
            }
        }
    }

    /**
     * View holder kept in each list row's tag, so reused rows skip the findViewById calls.
     */
    public static class AdapterItem
    {
        TextView textView1;
        ImageButton imageButton1;
        ImageView imageView1;
    }

    /**
     * Lists the current page's recordings. The one with the latest file modification time is
     * marked as the default, and a single placeholder row is shown when there are none.
     */
    public class RecordListAdapter extends BaseAdapter
    {
        // 默认选中  
        private long lastModified = 0L;
        private Handler handler = null;
        private List<MyRecordFile> recordFileList = null;

        public RecordListAdapter()
        {
            // Refreshes go through this handler so notifyDataSetChanged runs on the thread that
            // created the adapter.
            handler = new Handler()
            {
                @Override
                public void handleMessage(Message msg)
                {
                    notifyDataSetChanged();
                    super.handleMessage(msg);
                }
            };
        }

        /**
         * Replaces the list and recomputes the default; it is called by LoadRecordThread after
         * each reload.
         */
        public void refresh(List<MyRecordFile> recordFileList)
        {
            this.recordFileList = recordFileList;
            setDefault();
        }

        /**
         * Takes the largest modification time in the list. For example, files changed at 1000,
         * 3000 and 2000 give 3000, and only that row shows the marker. An empty or null list
         * leaves 0.
         */
        public void setDefault()
        {
            this.lastModified = 0;
            for(int i = 0;this.recordFileList != null && i < this.recordFileList.size();i++)
            {
                this.lastModified = Math.max(lastModified, this.recordFileList.get(i).getMySoundFile().lastModified());
            }
            handler.sendMessage(new Message());
        }

        @Override
        public int getCount()
        {
            // At least 1, so the "no recording" row can be shown when the list is null or empty.
            return recordFileList != null && recordFileList.size() > 0 ? recordFileList.size() : 1;
        }

        @Override
        public Object getItem(int position)
        {
            return null;
        }

        @Override
        public long getItemId(int position)
        {
            return 0;
        }

        @Override
        public View getView(int position,View convertView,ViewGroup parent)
        {
            AdapterItem adapterItem = null;
            // A fresh row is inflated when there is nothing to reuse or the reused view has no
            // holder.
            if(convertView == null || convertView.getTag() == null)
            {
                convertView = LayoutInflater.from(PicturebookIndexActivity.this).inflate(R.layout.item_list_record_file, null);
                adapterItem = new AdapterItem();
                adapterItem.textView1 = (TextView)convertView.findViewById(R.id.textView1);
                adapterItem.imageButton1 = (ImageButton)convertView.findViewById(R.id.imageButton1);
                adapterItem.imageView1 = (ImageView)convertView.findViewById(R.id.imageView1);
                convertView.setTag(adapterItem);
            }
            else
            {
                adapterItem = (AdapterItem)convertView.getTag();
            }

            if(recordFileList != null && recordFileList.size() != 0)
            {
                final MyRecordFile myRecordFile = recordFileList.get(position);
                adapterItem.textView1.setText("" + Util.getDate(myRecordFile.getCreateTime(), "yyyy-MM-dd HH:mm"));
                adapterItem.imageButton1.setVisibility(View.VISIBLE);
                // The marker shows on each file whose modification time equals the maximum, so two
                // files with the same time would both be marked.
                if(myRecordFile.getMySoundFile().lastModified() == lastModified)
                {
                    adapterItem.imageView1.setVisibility(View.VISIBLE);
                }
                else
                {
                    adapterItem.imageView1.setVisibility(View.INVISIBLE);
                }
                adapterItem.imageButton1.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        // Deletes the file, then reloads the list for the page shown now, not the
                        // page the row was loaded for.
                        myRecordFile.delete();
                        myHandler.postDelayed(new LoadRecordThread(mediaBean.getBookId() + "-" + mediaBean.getMediaNo(), PicturebookIndexActivity.this.position), 100);
                    }
                });

                // Tapping a row stops the book audio and plays that recording with no listener, so
                // no page turn follows.
                convertView.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(myMediaPlayer != null)
                        {
                            myMediaPlayer.release();
                            myMediaPlayer = null;
                        }

                        AudioTrackController audioTrackController = AudioTrackController.getInstance();
                        audioTrackController.setOnPlayListener(null);
                        audioTrackController.play(myRecordFile);
                    }
                });
                convertView.setOnLongClickListener(new View.OnLongClickListener()
                {
                    @Override
                    public boolean onLongClick(View view)
                    {
                        // Setting the file's modification time to now makes it the newest, and
                        // setDefault then moves the marker to it. Returning false leaves the long
                        // press unconsumed.
                        myRecordFile.getMySoundFile().setLastModified(System.currentTimeMillis());
                        setDefault();
                        return false;
                    }
                });

            }
            else
            {
                adapterItem.textView1.setText("暂无录音");
                adapterItem.imageButton1.setVisibility(View.GONE);
                // The placeholder row has its click cleared but keeps any long-click listener from
                // an earlier real row.
                convertView.setOnClickListener(null);
            }
            return convertView;
        }
    }

    /**
     * Runs on the handler thread with the page captured when it was posted. It reloads that page's
     * recordings, binds the play button to the default one (or to a "no recording" message) and
     * refreshes the list.
     */
    private class LoadRecordThread implements Runnable
    {
        private String start = "";
        private int current = 0;

        public LoadRecordThread(String start,int current)
        {
            this.start = start;
            this.current = current;
        }

        @Override
        public void run()
        {
            List<MyRecordFile> recordFileList = MyRecordFile.getRecordFileList(new File(AppUtil.getWorkDir() + File.separator + "Record"),start + "-" + MyRecordFile.getLineString(current));
            final MyRecordFile defMyRecordFile = MyRecordFile.getDefaultFile(recordFileList);
            if(defMyRecordFile != null)
            {
                imageButtonRecordPlay.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        if(myMediaPlayer != null)
                        {
                            myMediaPlayer.release();
                            myMediaPlayer = null;
                        }

                        AudioTrackController audioTrackController = AudioTrackController.getInstance();
                        audioTrackController.setOnPlayListener(null);
                        audioTrackController.play(defMyRecordFile);
                    }
                });
            }
            else
            {
                imageButtonRecordPlay.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View view)
                    {
                        sendMessage("暂无录音");
                    }
                });
            }
            recordListAdapter.refresh(recordFileList);
        }
    }

    /**
     * Runs every UI step posted by the activity and its callbacks; unknown codes are ignored.
     */
    private class MyHandler extends Handler
    {
        public MyHandler()
        {
        }

        @Override
        public void handleMessage(Message msg)
        {
            switch(msg.what)
            {
            //加载等待  
            case HANDLER_SHOW_LOADING:
                relativeLayoutLoading.setVisibility(View.VISIBLE);
                break;
            case HANDLER_HIDE_LOADING:
                relativeLayoutLoading.setVisibility(View.GONE);
                break;
            // The adapter is reattached so the pager rebuilds its pages from the new viewList. The
            // grid gets one column per page, so all dots sit in a single row.
            case HANDLER_REFRESH_PAGEVIEW:
                // 刷新绘本页
                ppa.notifyDataSetChanged();
                jazzyViewPager1.setAdapter(ppa);

                // 设置进度点
                gridView1.setNumColumns(viewList != null ? viewList.size() : 0);
                gridView1.setAdapter(new DotAdapter());
                break;
            case HANDLER_PAGEVIEW_NEXT:
                // Moves one page forward, and the page change then plays it through
                // onPageSelected.
                jazzyViewPager1.arrowScroll(View.FOCUS_FORWARD);
                break;
            case HANLDER_PAGEVIEW_END:
                jazzyViewPager1.setCurrentItem(viewList.size() - 1);
                break;
            case HANDLER_HIDE_SEARCH_VIEW:
                dictBarView.setVisibility(View.GONE);
                break;

            case HANDLER_RECORD_START:
                startRecord();
                break;
            case HANDLER_RECORD_STOP:
                stopRecord();
                break;

            case HANDLER_RECORD_INVALIDATE:
                Bundle bundleRecord = msg.getData();
                // Messages without a buffer are skipped. The type is 0 when the sender did not set
                // DataType.
                if(bundleRecord != null && bundleRecord.getIntArray("RecordData") != null)
                {
                    int type = bundleRecord.getInt("DataType");
                    myWaveformView1.setData(bundleRecord.getIntArray("RecordData"), type);
                }
                break;
            case HANDLER_RECORD_CANGE_TEXT:
                Bundle bundleText = msg.getData();
                // A null caption leaves the waveform text unchanged, while an empty string clears
                // it.
                if(bundleText != null && bundleText.getString("WAVE_FORM_TEXT") != null)
                {
                    myWaveformView1.setText(bundleText.getString("WAVE_FORM_TEXT"));
                }
                break;
            default:
                break;
            }
        }
    }

    /** 
     * ViewPager适配器  
     */
    private class PicturebookPagerAdapter extends PagerAdapter
    {
        /**
         * Serves the page views built in UnZipLesson. instantiateItem loads a page's content when
         * the pager needs it, and destroyItem frees it, so only pages near the current one hold
         * their content.
         */
        @Override
        public int getCount()
        {
            return viewList.size();
        }

        @Override
        public void destroyItem(ViewGroup container,int position,Object object)
        {
            // The pager may wrap each page in an OutlineContainer, so the view to remove is found
            // through the pager's own position map, not by the object passed in.
            container.removeView(jazzyViewPager1.findViewFromObject(position));
            viewList.get(position).release();
            MLog.i("destroyItem:" + position);
        }

        @Override
        public Object instantiateItem(ViewGroup container,final int position)
        {
            viewList.get(position).loadView();
            container.addView(viewList.get(position));
            // Registers the page with the pager for this position, which destroyItem's lookup
            // depends on.
            jazzyViewPager1.setObjectForPosition(viewList.get(position),position);
            viewList.get(position).setOnClickListener(new View.OnClickListener()
            {
                @Override
                public void onClick(View view)
                {
                    // A tap replays the page when nothing automatic is running. During auto play
                    // or auto record play it stops both modes and schedules the wake lock release
                    // instead.
                    if(!isAutoPlay && !isAutoRecordPlay)
                    {
                        playPageByPosition(position);
                    }
                    else
                    {
                        sendMessage("自动播放停止");
                        isAutoPlay = false;
                        isAutoRecordPlay = false;
                        unWakeLock();
                    }
                }
            });
            MLog.i("instantiateItem:" + position);
            return viewList.get(position);
        }

        @Override
        public boolean isViewFromObject(View view,Object obj)
        {
            // Compares the wrapped child when the pager has put the page inside an
            // OutlineContainer, and the view itself otherwise.
            if(view instanceof OutlineContainer)
            {
                return ((OutlineContainer)view).getChildAt(0) == obj;
            }
            else
            {
                return view == obj;
            }
        }
    }

    /**
     * One dot per page, rebuilt on every notify. The dot at the current position uses the pressed
     * image and all others the normal one.
     */
    public class DotAdapter extends BaseAdapter
    {
        @Override
        public int getCount()
        {
            return viewList != null ? viewList.size() : 0;
        }

        @Override
        public Object getItem(int position)
        {
            return position;
        }

        @Override
        public long getItemId(int position)
        {
            return position;
        }

        @Override
        public View getView(int position,View convertView,ViewGroup parent)
        {
            ImageView i = new ImageView(PicturebookIndexActivity.this);
            if(position == PicturebookIndexActivity.this.position)
            {
                i.setImageResource(R.drawable.play_progress_thumb_pressed);
            }
            else
            {
                i.setImageResource(R.drawable.play_progress_thumb_normal);
            }
            return i;
        }
    }
}
