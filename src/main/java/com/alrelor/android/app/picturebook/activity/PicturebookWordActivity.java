/*
 * Shows a picture-book lesson as swipeable pages and plays each page's audio, with dictionary
 * lookup for tapped words, a word list, and a button that saves every item into a recite table.
 * onCreate wires the listeners, then requestIntent posts UnZipLesson 500 ms later. UnZipLesson
 * reads the lesson into pbb, builds one PictureWordView per item into viewList, starts page 0's
 * audio and posts HANDLER_REFRESH_PAGEVIEW, which is where the pager, dots and list are bound.
 * Page changes update the shared position and schedule playback through myHandler, and audio
 * completion in auto-play mode advances the page. onResume starts the study-time clock and onPause
 * releases the player and the wake lock and logs the session.
 */
package com.alrelor.android.app.picturebook.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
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
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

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
import com.alrelor.android.app.picturebook.view.PictureWordView;
import com.alrelor.android.app.recite.jni.ReciteJni;
import com.alrelor.android.tools.imageload.AsyncImageLoader;
import com.alrelor.android.tools.imageload.LoaderByRXJ;
import com.alrelor.android.tools.imageload.LoaderInterfaces;
import com.alrelor.android.tools.media.MyMediaPlayer;
import com.alrelor.android.tools.util.FileUtil;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.RXJ_FS;
import com.alrelor.android.tools.util.Util;
import com.alrelor.android.tools.view.JazzyViewPager.JazzyViewPager;
import com.alrelor.android.tools.view.JazzyViewPager.OutlineContainer;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 界面：图书指读
 * */
public class PicturebookWordActivity extends MyActivity {
	/**接收参数：小段ID*/
	public static final String PARAMS_MEDIA_ID="MediaId";
	/** 接收参数：课程包文件地址 */
	public static final String PARAMS_LESSON_FILE_PATH = "LessonFilePath";
	/** 接收参数：课程包的密码 */
	public static final String PARAMS_LESSON_PASSWORD = "LessonPassword";
	/** 接收参数：课程包的目录 */
	public static final String PARAMS_LESSON_DIR = "LessonDir";
	
	// handler 显示加载 
	private static final int HANDLER_SHOW_LOADING = 4097;
	// handler 隐藏加载 
	private static final int HANDLER_HIDE_LOADING = 4098;
	// handler 更新页面内容 
	private static final int HANDLER_REFRESH_PAGEVIEW = 4099;
	// handler 下一页
	private static final int HANDLER_PAGEVIEW_NEXT = 4100;
	// handler 页面停留在最后
	private static final int HANLDER_PAGEVIEW_END = 4101;
	// handler 隐藏搜索框 
	private static final int HANDLER_HIDE_SEARCH_VIEW = 4102;
	
	// JazzyViewPager
	private JazzyViewPager jazzyViewPager1 = null;
	// GridView
	private GridView gridView1 = null;
	// 加载
	private RelativeLayout relativeLayoutLoading = null;
	
	// 菜单按钮
	private ImageButton imageButtonMenu = null;
	// 菜单
	private LinearLayout linearLayoutMenu = null;

	/**字词列表*/
	private LinearLayout linearLayoutWordList = null;
	/**全部保存*/
	private Button buttonSaveAll = null;
	/**列表*/
	private ListView listView1=null;
	
	/**首页*/
	private ImageButton imageButtonHome = null;
	/**封面*/
	private ImageButton imageButtonIndex = null;
	/**自动播放*/
	private ImageButton imageButtonAutoplay = null;
	/**字词列表*/
	private ImageButton imageButtonList = null;
	
	///////////////////////////////////////////////////////进入词典 start /////////////////////////////////////////////////////////
	// 字典
	private DictJni dictJni = DictJni.getInstance();

	// 进入词典的搜索框布局
	private RelativeLayout dictBarView = null;
	// 词典 单词显示
	private TextView textViewWord;
	// 词典 音标显示
	private TextView textViewPho;
	// 词典 释义显示
	private TextView textViewDes;
	// ImageButton 词典收起
	private ImageButton imageButtonDictClose;
	// ImageButton 词典停留
	private ImageButton imageButtonDictFixed;
	// ImageButton 词典添加单词
	private ImageButton imageButtonDictAdd = null;
	///////////////////////////////////////////////////////进入词典 end /////////////////////////////////////////////////////////

	private MyHandler myHandler = new MyHandler();

	/**是否固定显示字典View*/
	private boolean showDictFixed = false;
	/**隐藏字典线程*/
	private HideSearchViewThread hideSearchViewThread = new HideSearchViewThread();
	
	/**关闭背光线程*/
	private CloseBackLightThread closeBackLightThread = new CloseBackLightThread();
	
	/**
	 * Created lazily by reWakeLock on its first call and kept for later calls.
	 */
	private PowerManager powerManager = null;//电源管理类
	/**
	 * Bright-screen lock held during auto-play; CloseBackLightThread releases it, either at once
	 * from onPause or 20 s after unWakeLock.
	 */
	private PowerManager.WakeLock wakeLock = null;//屏幕锁
	
	/**
	 * Built in onCreate but only set on the pager when HANDLER_REFRESH_PAGEVIEW is handled, after
	 * viewList is filled.
	 */
	private PicturebookPagerAdapter ppa = null;
	/**
	 * Null until UnZipLesson has read the lesson package successfully; onNewIntent replaces it
	 * with the next lesson.
	 */
	private PictureBookBean pbb=null;
	/**
	 * Index of the selected page, written in onPageSelected and read by the click handlers, the
	 * play runnable and DotAdapter's highlight.
	 */
	private int position = 0;
	//加载的页面
	private List<PictureWordView> viewList = new ArrayList<PictureWordView>();
	
	/**
	 * At most one player exists; loadMediaPlay and onPause release the old one before it is
	 * dropped.
	 */
	private MyMediaPlayer myMediaPlayer=null;
	/**
	 * Set only by the auto-play button and cleared by tapping a page or a list row; while set,
	 * finishing a page's audio moves to the next page.
	 */
	private boolean isAutoPlay=false;
	/**
	 * Top of the visible window frame, measured in onResume; UnZipLesson subtracts it from the
	 * display height when sizing the pages.
	 */
	private int statusBarHeight = 0;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The layout must be inflated before init, because init looks up every view by id.
		setContentView(R.layout.activity_picturebook_word);
		init();
		
		imageButtonMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the side menu; hiding goes through hideLinearLayoutMenu so the slide-out
				// animation plays.
				if (linearLayoutMenu.getVisibility() == View.GONE) {
					linearLayoutMenu.setVisibility(View.VISIBLE);
					linearLayoutMenu.setAnimation(AnimationUtils.loadAnimation(PicturebookWordActivity.this, R.anim.anim_right_in));
				} else {
					hideLinearLayoutMenu();
				}
			}
		});
		
		
		imageButtonHome.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		imageButtonIndex.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Selecting the page that is already current fires no onPageSelected, so on page 0
				// the audio is restarted directly from item 0's start value.
				if(position==0){
					//在第一页再调用加载方法
					loadMediaPlay(0, (int)pbb.getItems().get(0).getStart());
				}else{
					jazzyViewPager1.setCurrentItem(0);
				}
			}
		});
		imageButtonList.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the word list panel, sliding it in from the left or out to the left.
				if(linearLayoutWordList.getVisibility()==View.VISIBLE){
					linearLayoutWordList.setVisibility(View.GONE);
					linearLayoutWordList.setAnimation(AnimationUtils.loadAnimation(PicturebookWordActivity.this, R.anim.anim_left_out));
				}else{
					linearLayoutWordList.setVisibility(View.VISIBLE);
					linearLayoutWordList.setAnimation(AnimationUtils.loadAnimation(PicturebookWordActivity.this, R.anim.anim_left_in));
				}
			}
		});
		imageButtonAutoplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Auto-play starts from the current page; on the last page it jumps to page 0
				// instead and lets onPageSelected schedule the audio; reWakeLock keeps the screen
				// on meanwhile.
				sendMessage("自动播放");
				isAutoPlay=true;
				hideLinearLayoutMenu();
				//在最后一页的时候再调用自动播放，在第一页了
				if(position==pbb.getItems().size()-1){
					jazzyViewPager1.setCurrentItem(0);
				}else{
					loadMediaPlay(position, (int)pbb.getItems().get(position).getStart());
				}
				reWakeLock();
			}
		});
		imageButtonDictFixed.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Pinning cancels the pending auto-hide of the dictionary bar; unpinning restarts
				// the 6 s countdown from now.
				if (showDictFixed) {
					showDictFixed = false;
					imageButtonDictFixed.setImageResource(R.drawable.selector_dict_btn_hide);
					myHandler.removeCallbacks(hideSearchViewThread);
					myHandler.postDelayed(hideSearchViewThread, 6000);
				} else {
					showDictFixed = true;
					imageButtonDictFixed.setImageResource(R.drawable.selector_dict_btn_show);
					myHandler.removeCallbacks(hideSearchViewThread);
				}
			}
		});
		imageButtonDictClose.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dictBarView.setVisibility(View.GONE);
			}
		});
		
		//全部保存
		buttonSaveAll.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The loading view is shown first and the work is posted 100 ms later on the same
				// handler, so the view can be drawn before the loop blocks the main thread.
				myHandler.sendEmptyMessage(HANDLER_SHOW_LOADING);
				myHandler.postDelayed(new Runnable() {
					@Override
					public void run() {
						if(pbb!=null&&pbb.getItems()!=null&&pbb.getItems().size()>0){
							// The package is opened once for all items and closed in the finally
							// block.
							RXJ_FS rxjFs = RXJ_FS.openFile(pbb.getLessonFilePath(), pbb.getLessonPassword(), null);
							//插入
							ReciteJni reciteJni=ReciteJni.getInstance();
							try{
								// InitTable, Add_Begin, then one Add_Word per item; Add_End sits
								// outside the try, so it runs even if the loop threw partway.
								reciteJni.InitTable(1);
								reciteJni.Add_Begin();
								for(int i=0;i<pbb.getItems().size();i++){
									PictureItemBean pib=pbb.getItems().get(i);
									byte[] image = null;
									byte[] sound = null;
									if (rxjFs != null) {
										// A failed image read only leaves that item's image null;
										// the item is still added.
										try {
											RXJ_FS.RXJ_File_Info rfi = rxjFs.getFileInfo(pbb.getLessonDir() + "/" + pib.getSrc());
											if (rfi != null) {
												image = rfi.readFile();
											}
										} catch (Exception e2) {
										}
									}
									File audioFile=new File(pib.getAudio());
									//存在这个声音就读取
									if(audioFile.exists()&&audioFile.isFile()){
										sound=FileUtil.readByFile(audioFile);
									}
									reciteJni.Add_Word(pib.getEn(), pib.getCn(), pib.getPs(), image, sound);
								}
							}catch(Exception e){
								e.printStackTrace();
							}finally{
								if (rxjFs != null) {
									rxjFs.closeFile();
								}
							}
							reciteJni.Add_End();
							sendMessage("添加成功！");
						}
						// Sent on every path, so the loading view is hidden even when there were
						// no items to save.
						myHandler.sendEmptyMessage(HANDLER_HIDE_LOADING);
					}
				}, 100);
			}
		});
		
		ppa = new PicturebookPagerAdapter();
		jazzyViewPager1.setTransitionEffect(JazzyViewPager.TransitionEffect.Standard);
		jazzyViewPager1.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageScrollStateChanged(int state) {
			}
			@Override
			public void onPageScrolled(int arg0, float arg1, int arg2) {
			}
			@Override
			public void onPageSelected(int position) {
				// Each selection cancels the pending play and schedules a new one 500 ms later, so
				// a fast swipe from page 2 through 3 to 4 plays only page 4; the dot grid is
				// refreshed to move its highlight.
				PicturebookWordActivity.this.position = position;
				if(playRunnable!=null){
					myHandler.removeCallbacks(playRunnable);
				}
				
				playRunnable=new Runnable() {
					@Override
					public void run() {
						loadMediaPlay(PicturebookWordActivity.this.position, (int) pbb.getItems().get(PicturebookWordActivity.this.position).getStart());
					}
				};
				myHandler.postDelayed(playRunnable, 500);
				
				((BaseAdapter)gridView1.getAdapter()).notifyDataSetChanged();
			}
		});
		
		//列表
		listView1.setAdapter(new WordListAdapter());
		listView1.setCacheColorHint(0);
		listView1.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// Picking a row stops auto-play; picking the current page restarts its audio,
				// since setCurrentItem would not fire a selection for it.
				if(isAutoPlay){
					sendMessage("自动播放停止");
					isAutoPlay=false;
				}
				if(PicturebookWordActivity.this.position==position){
					//在当前页再调用加载方法
					loadMediaPlay(PicturebookWordActivity.this.position, (int) pbb.getItems().get(position).getStart());
				}else{
					jazzyViewPager1.setCurrentItem(position);
				}
			}
		});
		
		// Called last, so every listener exists before the lesson starts loading.
		requestIntent(getIntent());
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		Rect rect= new Rect();
		// The frame top gives the height taken by the status bar.
		getWindow().getDecorView().getWindowVisibleDisplayFrame(rect);
		statusBarHeight = rect.top;
		
		// Start of the reading session that saveStudyLog measures.
		startTime=System.currentTimeMillis();
		if(isAutoPlay){
			reWakeLock();
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// The player is released when the activity leaves the foreground; running
		// closeBackLightThread directly releases the wake lock now rather than after a delay.
		if(myMediaPlayer!=null){
			myMediaPlayer.release();
			myMediaPlayer=null;
		}
		myHandler.removeCallbacks(closeBackLightThread);
		closeBackLightThread.run();
		//保存播放时间
		saveStudyLog();
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent loads a different lesson into the same activity.
		requestIntent(intent);
	}
	
	private void init(){
		jazzyViewPager1 = (JazzyViewPager)findViewById(R.id.jazzyViewPager1);
		gridView1 = (GridView)findViewById(R.id.gridView1);
		relativeLayoutLoading = (RelativeLayout)findViewById(R.id.relativeLayoutLoading);
		
		imageButtonMenu = (ImageButton)findViewById(R.id.imageButtonMenu);
		linearLayoutMenu = (LinearLayout)findViewById(R.id.linearLayoutMenu);

		//菜单
		imageButtonHome = (ImageButton)findViewById(R.id.imageButtonHome);
		imageButtonIndex = (ImageButton)findViewById(R.id.imageButtonIndex);
		imageButtonAutoplay = (ImageButton)findViewById(R.id.imageButtonAutoplay);
		imageButtonList = (ImageButton)findViewById(R.id.imageButtonList);
		
		///////////////////////////////////////////////////////进入词典 start /////////////////////////////////////////////////////////
		dictBarView = (RelativeLayout) findViewById(R.id.dictBarView);
		textViewWord = (TextView) findViewById(R.id.textViewWord);
		textViewPho = (TextView) findViewById(R.id.textViewPho);
		textViewDes = (TextView) findViewById(R.id.textViewDes);
		imageButtonDictClose = (ImageButton) findViewById(R.id.imageButtonDictClose);
		imageButtonDictFixed = (ImageButton) findViewById(R.id.imageButtonDictFixed);
		imageButtonDictAdd = (ImageButton) findViewById(R.id.imageButtonDictAdd);
		///////////////////////////////////////////////////////进入词典 end /////////////////////////////////////////////////////////
		
		linearLayoutWordList=(LinearLayout)findViewById(R.id.linearLayoutWordList);
		buttonSaveAll=(Button)findViewById(R.id.buttonSaveAll);
		listView1=(ListView)findViewById(R.id.listView1);
	}
	
	private MediaBean mediaBean=null;
	/**
	 * The media id defaults to 0 when absent; if findById returns null, saveStudyLog records
	 * nothing. Loading is deferred 500 ms through the handler.
	 */
	private void requestIntent(Intent intent) {
		if (intent != null) {
			long mediaId=intent.getLongExtra(PARAMS_MEDIA_ID, 0);
			String lessonFilePath = intent.getStringExtra(PARAMS_LESSON_FILE_PATH);
			String lessonPassword = intent.getStringExtra(PARAMS_LESSON_PASSWORD);
			String lessonDir = intent.getStringExtra(PARAMS_LESSON_DIR);
			
			mediaBean=new MediaData(this).findById(mediaId);
			
			myHandler.postDelayed(new UnZipLesson(lessonFilePath,lessonPassword, lessonDir), 500);
		}
	}
	
	private long startTime=0;
	/**
	 * Elapsed seconds since onResume; only sessions longer than 10 s and shorter than 10800 s are
	 * logged, and the time is also added to today's plan for the book. Example with plan time 900
	 * and cost 1200: reading 300 s gives 1200, which is not over 1200, so progress becomes 100
	 * while the status stays unchanged.
	 */
	private void saveStudyLog(){
		int readTime=(int)((System.currentTimeMillis()-startTime)/1000);
		if(mediaBean!=null&&readTime>10&&readTime<10800){
			StudyLogBean studyLogBean=new StudyLogBean();
			studyLogBean.setBookId(mediaBean.getBookId());
			studyLogBean.setMediaId(mediaBean.getMediaId());
			studyLogBean.setMediaNo(mediaBean.getMediaNo());
			studyLogBean.setTitle(mediaBean.getTitle());
			studyLogBean.setStaTime(startTime/1000);
			studyLogBean.setEndTime(System.currentTimeMillis()/1000);
			studyLogBean.setStudyTimes(readTime);
			studyLogBean.setCreateTime(startTime);
			studyLogBean.setCreateDate(Util.getDateInt(startTime));
			studyLogBean.setStudyType(StudyLogBean.TYPE_READ);
			long id=new StudyLogData(this).insert(studyLogBean);
			MLog.i("插入播放记录:"+id);
			//把播放记录加入到今天学习的时间
			TodayPlanData todayPlanData=new TodayPlanData(this);
			TodayPlanBean todayPlanBean=todayPlanData.findTodayByBookIdAndType(mediaBean.getBookId(), 1, 0);
			if(todayPlanBean!=null){
				MLog.i("计划不等于空.信息:"+todayPlanBean);
				if(todayPlanBean.getPlanCostTimes()==0){
					// A plan with zero cost only accumulates time; this also avoids dividing by
					// zero in the progress formula.
					todayPlanBean.setPlanTimes(todayPlanBean.getPlanTimes()+readTime);
				}else{
					if(todayPlanBean.getPlanTimes()+readTime>todayPlanBean.getPlanCostTimes()){
						todayPlanBean.setPlanTimes(todayPlanBean.getPlanTimes()+readTime);
						todayPlanBean.setPlanTotalProgress(100);
						todayPlanBean.setPlanStatus(1);
					}else{
						todayPlanBean.setPlanTimes(todayPlanBean.getPlanTimes()+readTime);
						// Uses the time just updated: 300 plus 300 read against a cost of 1200
						// gives (600/1200)*100 = 50.
						todayPlanBean.setPlanTotalProgress((int)(((float)todayPlanBean.getPlanTimes()/todayPlanBean.getPlanCostTimes())*100));
					}
				}
				MLog.i(todayPlanBean);
				todayPlanData.update(todayPlanBean);
			}else{
				MLog.i("今天没有该书籍的任务!");
			}
		}
		// The session is reset on every call, whether or not anything was logged; the next
		// onResume starts the clock again.
		startTime=-1;
	}
	
	private void hideLinearLayoutMenu(){
		// The hide animation is attached after the view is set to gone.
		linearLayoutMenu.setVisibility(View.GONE);
		linearLayoutMenu.setAnimation(AnimationUtils.loadAnimation(PicturebookWordActivity.this, R.anim.anim_right_out));
	}
	/**
	 * Reads the lesson text from the package file and builds the page views, then starts page 0's
	 * audio and triggers the refresh. Any failure only shows a message, so pbb and viewList keep
	 * their earlier values.
	 */
	private class UnZipLesson implements Runnable {
		private String lessonFilePath = null;
		private String lessonPassword = null;
		private String lessonDir = null;

		public UnZipLesson(String lessonFilePath, String lessonPassword, String lessonDir) {
			this.lessonFilePath = lessonFilePath;
			this.lessonPassword = lessonPassword;
			this.lessonDir = lessonDir;
		}
		
		@Override
		public void run() {
			File rxjFile=new File(lessonFilePath);
			if(rxjFile.exists()){
				// The password and the lesson dir are both needed to read the package.
				if(Util.isNotNull(lessonPassword)&&Util.isNotNull(lessonDir)){
					//读取数据
					pbb = PictureBookUtil.readTextContent(rxjFile, lessonPassword, lessonDir);
					if(pbb != null && pbb.getItems() != null && pbb.getItems().size() > 0){
						// A new list replaces the old one; the pager adapter reads viewList, so it
						// sees the new pages after the refresh message rebinds it.
						viewList = new ArrayList<PictureWordView>(pbb.getItems().size());
						for(int i = 0 ; i < pbb.getItems().size(); i++){
							// Each page fills the display width and the display height minus the
							// status bar; tapping a word on the page reaches showInfoByWord.
							viewList.add(new PictureWordView(PicturebookWordActivity.this, pbb, i, androidUtil.getDisplayWidth(), androidUtil.getDisplayHeight()- statusBarHeight,
									new PictureWordView.OnPictureBookListener() {
										@Override
										public void onSaveWord(String word) {
											showInfoByWord(word);
										}
									}));
						}
						//加载听读
						loadMediaPlay(0, 0);
						//隐藏加载
						myHandler.sendEmptyMessage(HANDLER_HIDE_LOADING);
						//刷新页面
						myHandler.sendEmptyMessage(HANDLER_REFRESH_PAGEVIEW);
					}else{
						sendMessage("读取数据失败！");
					}
				}else{
					sendMessage("参数错误！");
				}
			}else{
				sendMessage("文件不存在！");
			}
		}
	}
	
	/**
	 * 点击查词
	 * @param word 搜索单词
	 * */
	private void showInfoByWord(String word) {
		// Null or blank words do nothing, so the bar is not shown empty.
		if(word == null || word.trim().length() <= 0){
			return;
		}
		//防止点击到其他任何东西
		dictBarView.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent arg1) {
				return true;
			}
		});

		if (dictBarView.getVisibility() == View.GONE) {
			dictBarView.setVisibility(View.VISIBLE);
		} 
		//如果是有点上的，就删除隐藏的线程
		if (showDictFixed) {
			myHandler.removeCallbacks(hideSearchViewThread);
		} else {
			myHandler.removeCallbacks(hideSearchViewThread);
			myHandler.postDelayed(hideSearchViewThread, 6000);
		}
		
		// 刷新搜索的button事件
		imageButtonDictAdd.setOnClickListener(null);

		MLog.i("取词翻译:" + word);
		if (dictJni.existYYDict()) {
			long itemNo = dictJni.FindWord(word);
			MLog.i("itemNo:" + itemNo);
			// An item number counts as found only from 0 up to, but not including, 4294967295.
			if (itemNo > -1 && itemNo < 4294967295L) {
				final WordBean wordBean = dictJni.GetWordByItemNo(itemNo);
				if (wordBean != null) {
					MLog.i("wordBean:"+wordBean);
					MLog.i("单词:" + wordBean.word);
					textViewWord.setText(wordBean.word);

					if (wordBean.des != null) {
						// Each pair of spaces becomes a line break, e.g. "a  b" becomes "a" and
						// "b" on two lines.
						MLog.i("解释:" + wordBean.des.replaceAll("[ ]{2}", "\n"));
						textViewDes.setText(wordBean.des.replaceAll("[ ]{2}", "\n"));
					}
					if (wordBean.pho != null && wordBean.pho.length() > 0) {
						MLog.i("音标:" + wordBean.pho);
						textViewPho.setText("[" + wordBean.pho + "]");
					} else {
						textViewPho.setText("");
					}

					final byte[] soundData = dictJni.GetSoundByWord(wordBean.word);

					if (soundData != null && soundData.length > 0) {
					}
					// Every found word is stored in the word history, whether or not it is added
					// to notes.
					long id=new WordHistoryData(PicturebookWordActivity.this).addWord(wordBean.word, wordBean.pho, wordBean.des);
					MLog.i("单词添加:"+id);
					imageButtonDictAdd.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// Opens the note-insert activity by its custom URI, passing the word
							// fields and whether the dictionary had sound for the word.
							Intent intent = new Intent(Intent.ACTION_PICK, Uri.parse("com.alrelor.android.app.recitenote.activity.InsertActivity.scheme://com.alrelor.android.app.recitenote.activity.InsertActivity.path/"));
							intent.putExtra("word", wordBean.word);
							intent.putExtra("pho", wordBean.pho);
							intent.putExtra("des", wordBean.des);
							intent.putExtra("isDictSound", soundData!=null);
							intent.putExtra("isForDict", true);
							startActivity(intent);
						}
					});
				}
			} else {
				// Not found: the tapped word is shown with a not-found message and no phonetic.
				textViewWord.setText(word);
				textViewDes.setText("该单词找不到相应的解释!");
				textViewPho.setText("");
				
			}
		} else {
			// Without the dictionary file the bar still shows the word, and a message is sent as
			// well.
			textViewWord.setText(word);
			textViewDes.setText("缺少字典文件!查词失败!");
			textViewPho.setText("");
			sendMessage("缺少字典文件!");
		}
	}
	
	/**
	 * 加载听读
	 * */
	private void loadMediaPlay(int position,int seek){
		// The old player is always released first, even when pbb is null and nothing new is
		// played.
		if(myMediaPlayer!=null){
			myMediaPlayer.release();
			myMediaPlayer=null;
		}
		if(pbb!=null){
			String mediaFilePath="";
			// The item's own audio file is preferred; an empty value falls back to the lesson-wide
			// audio, started at the given seek value.
			if(Util.isNotNull(pbb.getItems().get(position).getAudio())){
				mediaFilePath=pbb.getItems().get(position).getAudio();
			}else{
				mediaFilePath=pbb.getLessonAudioPath();
			}
			MLog.i("mediaFilePath:"+mediaFilePath);
			myMediaPlayer=new MyMediaPlayer(PicturebookWordActivity.this, new MediaFileByMP3(mediaFilePath));
			myMediaPlayer.setMediaPlayerListener(new MyMediaPlayer.MediaPlayerListener() {
				@Override
				public void onStart(MediaPlayer mp) {
				}
				@Override
				public void onRelease() {
				}
				@Override
				public void onPrepared(MediaPlayer mp, int duration, int videoSize) {
				}
				@Override
				public void onError(Exception e) {
				}
				@Override
				public boolean onChecking(MediaPlayer mp, long duration) {
					return true;
				}
				@Override
				public boolean onStartReady(MediaPlayer mp) {
					return true;
				}
				@Override
				public void onCompletion(MediaPlayer mp) {
					//循环播放   切换到下一张
					if(isAutoPlay){
						myHandler.sendEmptyMessage(HANDLER_PAGEVIEW_NEXT);
					}
					//声音循环播放
					myMediaPlayer.play(0);
				}
				@Override
				public void onStop(MediaPlayer mp) {
				}
				@Override
				public void onPause(MediaPlayer mp) {
				}
				@Override
				public void onSeekComplete(MediaPlayer mp, int seek) {
				}
				@Override
				public void onBufferingUpdate(MediaPlayer mp, int percent) {
				}
				@Override
				public void onPlaying(MediaPlayer mp, int seek) {
				}
				@Override
				public void onPlayChange(MediaPlayer mp, boolean isSuccess) {
				}
				@Override
				public void onVideoSizeChanged(MediaPlayer mp, int width, int height) {
				}
				@Override
				public void onInfo(MediaPlayer mp, int seek, int seek1) {
				}
			});
			myMediaPlayer.play(seek);
		}
	}
	
	/*************************************屏幕常亮代码 start**************************************/
	/**
	 * 重新点亮屏幕
	 */
	private void reWakeLock() {
		// Cancels any delayed release first, so a release queued by unWakeLock cannot turn the
		// screen off during a new auto-play.
		myHandler.removeCallbacks(closeBackLightThread);

		if (wakeLock != null) {
			if (!wakeLock.isHeld()) {
				wakeLock.acquire();
			}
		} else {
			powerManager = ((PowerManager)getSystemService(Context.POWER_SERVICE));
			if (powerManager != null) {
				// Created once with the "BackLight" tag and reused afterwards, acquired only when
				// not already held.
				wakeLock =  powerManager.newWakeLock(PowerManager.SCREEN_BRIGHT_WAKE_LOCK, "BackLight");

				if (wakeLock != null) {
					wakeLock.acquire();
				}
			}
		}
	}

	/**
	 * 解除屏幕
	 */
	private void unWakeLock() {
		// Releases the lock 20 s later instead of at once; a later reWakeLock call within that
		// time cancels the release.
		myHandler.removeCallbacks(closeBackLightThread);
		myHandler.postDelayed(closeBackLightThread, 20000);
	}

	/**
	 * 关闭背光线程
	 * */
	private class CloseBackLightThread implements Runnable {
		@Override
		public void run() {
			// Checking isHeld makes a second call, such as from onPause after a delayed release,
			// do nothing.
			if (wakeLock != null && wakeLock.isHeld()) {
				wakeLock.release();
			}
		}
	}
	/*************************************屏幕常亮代码  end**************************************/
	
	/**
	 * 延时播放当前页
	 * */
	private Runnable playRunnable=null;
	private class HideSearchViewThread implements Runnable {
		@Override
		public void run() {
			// Hiding goes through a message so every visibility change of the bar is made in
			// MyHandler.
			myHandler.sendEmptyMessage(HANDLER_HIDE_SEARCH_VIEW);
		}
	}
	
	/**
	 * ViewPager的适配器
	 * */
	private class PicturebookPagerAdapter extends PagerAdapter{
		@Override
		public void destroyItem(ViewGroup container, final int position, Object object) {
			// Looks the page up through the pager's position map, removes it and frees that page's
			// loaded resources.
			container.removeView(jazzyViewPager1.findViewFromObject(position));
			viewList.get(position).release();
			MLog.e("释放资源:" + position);
		}
		@Override
		public Object instantiateItem(final ViewGroup container, final int position) {
			// The page loads its content, then is registered with the pager under its position so
			// findViewFromObject can find it when the page is destroyed.
			viewList.get(position).loadView();
			jazzyViewPager1.setObjectForPosition(viewList.get(position), position);
			container.addView(viewList.get(position));
			
			viewList.get(position).setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					// Tapping a page stops auto-play and schedules the screen release; outside
					// auto-play it replays that page from its start.
					if(isAutoPlay){
						sendMessage("自动播放停止");
						isAutoPlay=false;
						unWakeLock();
					}else{
						loadMediaPlay(position, (int) pbb.getItems().get(position).getStart());
					}
				}
			});
			MLog.e("加载资源:" + position);
			return viewList.get(position);
		}
		@Override
		public boolean isViewFromObject(View view, Object obj) {
			// The pager may wrap each page in an OutlineContainer, so the wrapper's first child is
			// what gets compared with the page object.
			if (view instanceof OutlineContainer) {
				return ((OutlineContainer) view).getChildAt(0) == obj;
			} else {
				return view == obj;
			}
		}
		@Override
		public int getCount() {
			// Count follows viewList, which is empty until a lesson loads.
			return viewList.size();
		}
	}

	private class MyHandler extends Handler {
		public MyHandler() {}
		@Override
		public void handleMessage(Message msg) {
			// Runs on the main thread; every UI change requested by posted runnables and listeners
			// goes through here.
			switch (msg.what) {
			case HANDLER_PAGEVIEW_NEXT://播放到下一页
				// Moves forward one page, which fires onPageSelected and its delayed play.
				jazzyViewPager1.arrowScroll(View.FOCUS_FORWARD);
				break;
			case HANLDER_PAGEVIEW_END:
				jazzyViewPager1.setCurrentItem(viewList.size() - 1);
				break;
			case HANDLER_SHOW_LOADING:
				relativeLayoutLoading.setVisibility(View.VISIBLE);
				break;
			case HANDLER_HIDE_LOADING:
				relativeLayoutLoading.setVisibility(View.GONE);
				break;
			case HANDLER_REFRESH_PAGEVIEW:
				// The adapter is set again so the pager rebuilds with the new viewList; one grid
				// column per page puts every dot in a single row.
				ppa.notifyDataSetChanged();
				jazzyViewPager1.setAdapter(ppa);
				gridView1.setNumColumns(viewList != null ? viewList.size() : 0);
				gridView1.setAdapter(new DotAdapter());
				((BaseAdapter)listView1.getAdapter()).notifyDataSetChanged();
				break;
			case HANDLER_HIDE_SEARCH_VIEW:
				dictBarView.setVisibility(View.GONE);
				break;
			default:
				break;
			}
		}
	}

	/**
	 * One dot per page; only the dot at the current position uses the pressed image. A new
	 * ImageView is made on every call.
	 */
	public class DotAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			return viewList != null ? viewList.size() : 0;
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
			ImageView imageView = new ImageView(PicturebookWordActivity.this);
			if(position == PicturebookWordActivity.this.position){
				imageView.setImageResource(R.drawable.play_progress_thumb_pressed);
			}else{
				imageView.setImageResource(R.drawable.play_progress_thumb_normal);
			}
			return imageView;
		}
	}
	
	/**
	 * Caches the row's child views in the row tag so recycled rows skip findViewById.
	 */
	private static class HolderView{
		public ImageView imageView1=null;
		public TextView textView1=null;
		public TextView textView2=null;
		public TextView textView3=null;
	}
	
	public class WordListAdapter extends BaseAdapter{
		@Override
		public int getCount() {
			// Empty until a lesson loads; the refresh message then notifies it.
			return (pbb!=null&&pbb.getItems()!=null)?pbb.getItems().size():0;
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
			final HolderView holderView;
			// Reuses a recycled row only if it carries a holder tag; otherwise it inflates the row
			// and tags it.
			if(convertView!=null&&convertView.getTag()!=null){
				holderView=(HolderView)convertView.getTag();
			}else{
				convertView=LayoutInflater.from(PicturebookWordActivity.this).inflate(R.layout.item_list_picture_word, null);
				holderView=new HolderView();
				holderView.imageView1=(ImageView)convertView.findViewById(R.id.imageView1);
				holderView.textView1=(TextView)convertView.findViewById(R.id.textView1);
				holderView.textView2=(TextView)convertView.findViewById(R.id.textView2);
				holderView.textView3=(TextView)convertView.findViewById(R.id.textView3);
				convertView.setTag(holderView);
			}
			if(pbb!=null){
				if(position<pbb.getItems().size()){
					final PictureItemBean pib=pbb.getItems().get(position);
					holderView.textView1.setText(pib.getEn());
					holderView.textView2.setText(pib.getCn());
					holderView.textView3.setText(pib.getPs());
					final ImageView imageView=holderView.imageView1;
					
					// Each item's image is loaded asynchronously from the package path lessonDir
					// plus "/" plus the item's src; a null result shows the not-found image.
					AsyncImageLoader.getInstance().loadDrawable(PicturebookWordActivity.this, new LoaderByRXJ(pbb.getLessonFilePath(), pbb.getLessonPassword(), pbb.getLessonDir() + "/" + pib.getSrc(),new LoaderInterfaces.OnLoaderListener() {
						@Override
						public void imageLoaded(Bitmap imageDrawable) {
							if (imageDrawable != null) {
								imageView.setImageBitmap(imageDrawable);
							} else {
								imageView.setImageResource(R.drawable.notfindimg_s);
							}
						}
					}));
				}
			}
			return convertView;
		}
	}
}
