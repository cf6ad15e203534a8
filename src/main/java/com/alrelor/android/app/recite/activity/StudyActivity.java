/*
 * Runs one study session: a native engine supplies one entry at a time and this screen shows,
 * scores and advances it. requestIntent resets the counters and asks ReciteJni for the first
 * NoteViewBean, and onStart renders it through refreshView. refreshView fills the header and
 * chooses which question container to pass to its view class, together with onAnswerListener. Each
 * answer comes back through that listener. SaveTestInfo then reports the result to the engine,
 * swaps in the next bean and updates success/failure, and refreshView runs again. onPause adds
 * newly counted correct answers to today's plan, and StudyEnd closes the session, asking for a
 * decision first in check mode.
 */
package com.alrelor.android.app.recite.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.activity.MyActivity;
import com.bribevex.app.nwyy.data.TodayPlanData;
import com.alrelor.android.app.recite.bean.NoteInfoBean;
import com.alrelor.android.app.recite.bean.NoteViewBean;
import com.alrelor.android.app.recite.jni.ReciteJni;
import com.alrelor.android.app.recite.view.BrowseImageView;
import com.alrelor.android.app.recite.view.BrowseTextView;
import com.alrelor.android.app.recite.view.CheckQAView;
import com.alrelor.android.app.recite.view.ImageSelectTextView;
import com.alrelor.android.app.recite.view.InputTextView;
import com.alrelor.android.app.recite.view.ReciteTextView;
import com.alrelor.android.app.recite.view.SoundSelectImageView;
import com.alrelor.android.app.recite.view.SoundSelectTextView;
import com.alrelor.android.app.recite.view.TextSelectImageView;
import com.alrelor.android.app.recite.view.TextSelectTextView;
import com.alrelor.android.app.recite.view.ViewController;
import com.alrelor.android.tools.util.MLog;

/**
 * 单词学习界面
 * 
 */
public class StudyActivity extends MyActivity {
	/**
	 * Intent extra that selects the mode; requestIntent reads it with a default of 0 when it is
	 * absent.
	 */
	public static final String STUDY_TYPE_KEY="study_type";
	public static final int STUDY_TYPE_ENG=1;
	public static final int STUDY_TYPE_CHS=2;
	public static final int STUDY_TYPE_CHS_CHECK=3;
	public static final int STUDY_TYPE_CHS_RAND_CHECK=4;
	
	
	private LinearLayout linearLayout1 = null;
	private TextView textView1 = null;
	private TextView textView2 = null;
	private TextView textView3 = null;
	private TextView textView4 = null;
	private TextView textView5 = null;
	private ImageView imageView1 = null;
	private ImageView imageViewPlay = null;
	private ImageView animImageView= null;
	private View view_browse_text = null;
	private View view_browse_image = null;

	private View view_image_select_text = null;
	private View view_recite_text = null;
	private View view_sound_select_image = null;
	private View view_sound_select_text = null;
	private View view_text_select_image = null;
	private View view_text_select_text = null;
	private View view_input_text = null;
	
	private AnimationDrawable playAnimationDrawable = null;
	
	private AnimationDrawable answerAnimationDrawable = null;

	private NoteViewBean m_noteViewBean=null;
	

	/**
	 * Per-session tallies, reset by requestIntent and increased only in SaveTestInfo.
	 */
	private int success=0;
	private int failure=0;
	private long startTime=0;//本次开始学习的时间(秒)
	/**
	 * Lets onPause report only the correct answers added since its last call, so a pause/resume
	 * cycle never counts an answer twice.
	 */
	private int successSaved=0;//已计入今日计划的正确数
	/**
	 * Check modes (CHS_CHECK, CHS_RAND_CHECK) skip the group-ended prompt, use CheckQAView for JY
	 * entries, and only CHS_CHECK gets the result dialog in StudyEnd.
	 */
	private int studyType=STUDY_TYPE_ENG;

	public ReciteJni reciteJni = ReciteJni.getInstance();
	
	
	/**
	 * Callbacks the question views invoke; every path through them ends in refreshView so the
	 * screen always reflects the current bean.
	 */
	public interface OnAnswerListener{
		
		public void addHard(NoteInfoBean noteInfoBean, int viewItemNo);//添加到高级list
		
		public void delete(NoteInfoBean noteInfoBean, int viewItemNo);//从生词本删除
		
		public void answer(int viewType,boolean bAnswerIsOk);
		
	}
	
	
	/**
	 * Holds the shared listener passed to every view refresh call in refreshView.
	 */
	private OnAnswerListener onAnswerListener=new OnAnswerListener() {

		@Override
		public void answer(final int viewType, final boolean bAnswerIsOk) {
			
			// Browse and recitation entries have no right or wrong feedback: the result is saved
			// and the next entry shown after a short 100 ms delay.
			if( viewType==NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_STUDY  || viewType==NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_JY){
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						SaveTestInfo(bAnswerIsOk);
						refreshView();
					}
				}, 100);
				return;
			}

			if( bAnswerIsOk ){
				animImageView.setBackgroundResource(R.anim.anim_ok_frame);
			}else{
				animImageView.setBackgroundResource(R.anim.anim_err_frame);
			}
			
			// The background must be read back after setBackgroundResource because the animation
			// drawable is created from the resource.
			answerAnimationDrawable=(AnimationDrawable)animImageView.getBackground();
			// Posted so the animation starts once the view has applied its new background; a
			// running animation is stopped first so it restarts from its first frame.
			animImageView.post(new Runnable() {//开始
				
				@Override
				public void run() {
					if( answerAnimationDrawable.isRunning() ){
						answerAnimationDrawable.stop();
						answerAnimationDrawable.start();
					}else{
						answerAnimationDrawable.start();
					}
				}
			});
			

			if( bAnswerIsOk ){
				// A correct answer is saved at once, and the 700 ms delay only leaves the ok
				// animation visible before the next entry is drawn.
				SaveTestInfo(bAnswerIsOk);
				
				new Handler().postDelayed(new Runnable() {
					
					@Override
					public void run() {
						refreshView();
					}
				}, 700);
				
			}else{//答错显示正确答案
			
				MLog.i("准备显示正确答案."+ m_noteViewBean.byResultNo);
				// Only input and selection question types produce an answer view; any other type
				// falls through with null and simply moves on after 700 ms.
				View viewAnswer = null;
				switch(viewType){
				case NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_INPUT://输入
					viewAnswer=new TextView(StudyActivity.this);
					((TextView)viewAnswer).setText(m_noteViewBean.noteInfoBean.strQuestion);
					((TextView)viewAnswer).setGravity(Gravity.CENTER);
					((TextView)viewAnswer).setTextColor(Color.WHITE);
					((TextView)viewAnswer).setTextSize(40);
					break;
				case NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_EC:
				case NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_UEC:
				case NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_SC:
				case NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_CE:
				case NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_SEL_TXT:
					viewAnswer=new TextView(StudyActivity.this);
					((TextView)viewAnswer).setText(m_noteViewBean.LoadStringForSelect(m_noteViewBean.byResultNo));
					((TextView)viewAnswer).setGravity(Gravity.CENTER);
					((TextView)viewAnswer).setTextColor(Color.WHITE);
					((TextView)viewAnswer).setTextSize(40);					
					break;
				case NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_SEL_IMG:
				case NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_SND_IMG:
					
					viewAnswer=new ImageView(StudyActivity.this);
					ViewController.setImageViewByBitmap((ImageView)viewAnswer, m_noteViewBean.LoadImgDataForSelect(m_noteViewBean.byResultNo));
					((ImageView)viewAnswer).setBackgroundResource(R.drawable.selector_button_image);

					break;
				}

				if( viewAnswer!=null ){
					int padding=40;
					viewAnswer.setPadding(padding, padding, padding, padding);

					
					AlertDialog  alertDialog =new AlertDialog.Builder(StudyActivity.this).setTitle("正确答案").setView(viewAnswer)
							.setPositiveButton("确定",new DialogInterface.OnClickListener(){
								public void onClick(DialogInterface dialoginterface, int i) {
									refreshView();
								}
							}).create();
					alertDialog
							.setCanceledOnTouchOutside(false);
					// Runs before the SaveTestInfo call below, because saving replaces
					// m_noteViewBean with the next entry, and the popup must show the entry that
					// was just missed.
					showAnswer(m_noteViewBean, viewType);
				}else{
					new Handler().postDelayed(new Runnable() {
						
						@Override
						public void run() {
							refreshView();
						}
					}, 700);
				}
				
				// The result is recorded here while the popup is still open; its dismissal then
				// calls refreshView, which draws the bean this call returned.
				SaveTestInfo(bAnswerIsOk);
			}
			
		}

		@Override
		public void delete(NoteInfoBean noteInfoBean, int viewItemNo) {
			// A null entry or a negative item number is ignored, so no prompt appears.
			if( noteInfoBean==null || viewItemNo<=-1){
				return;
			}
			
			AlertDialog.Builder builder = new AlertDialog.Builder(StudyActivity.this);
			 
		        builder.setMessage("您确定需要把词条 ["+noteInfoBean.strQuestion+"] 从生词本里移除掉吗?");
		        builder.setTitle("提示");
		        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                 public void onClick(DialogInterface arg0, int arg1) {
                		 // Confirming only redraws the current bean; cancelling leaves the screen
                		 // unchanged.
                		 refreshView();
                 }
		        });
		        builder.setNegativeButton("取消", null);
		        builder.create().show();
		}

		@Override
		public void addHard(NoteInfoBean noteInfoBean, int viewItemNo) {

			// Same guard as delete: a negative item number means there is nothing to redraw.
			if( viewItemNo>-1){
				refreshView();
			}

		}
	};


	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_study);

		// Views must be bound before the first entry is requested, and drawing waits for onStart.
		init();
		requestIntent(getIntent());
	}
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		// A new intent restarts the session with fresh counters and a new first entry.
		requestIntent(intent);
	}

	@Override
	public void onStart() {
		super.onStart();
		// Redraws on every return to the foreground, which also auto-plays the entry's sound
		// again.
		refreshView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();

		// Releases the engine's test session opened by ViewTest_Begin_Call.
		reciteJni.ViewTest_Release();
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Stored in seconds; onPause reports it to the plan with the delta of correct answers.
		startTime=System.currentTimeMillis()/1000;
	}

	@Override
	protected void onPause() {
		super.onPause();
		
		TodayPlanData  tpd=new TodayPlanData(this);
		// Example: success 7 with successSaved 3 reports 4, and successSaved then becomes 7, so
		// the next pause starts from zero new answers.
		tpd.updateRecitePlan(startTime, 0, success-successSaved);
		successSaved=success;
	}
	
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		boolean returnVar = false;
		switch (keyCode) {
		case KeyEvent.KEYCODE_BACK:
			// The back key is routed to StudyEnd so check mode can show its result dialog before
			// finishing.
			StudyEnd();
			break;
		default:
			returnVar = super.onKeyDown(keyCode, event);
			break;
		}
		return returnVar;
	}
	
	private void requestIntent(Intent intent) {
		
		failure=0;
		success=0;
		successSaved=0;
		
		if( intent!=null ){
			studyType=intent.getIntExtra(STUDY_TYPE_KEY,0);
			if( STUDY_TYPE_ENG!=studyType && STUDY_TYPE_CHS!=studyType && STUDY_TYPE_CHS_CHECK!=studyType){
			}
		}

		// The returned bean is the current entry; a null result makes the next refreshView
		// announce completion and end the session.
		m_noteViewBean = reciteJni.ViewTest_Begin_Call();

	}

	private void init() {
		linearLayout1 = (LinearLayout) findViewById(R.id.linearLayout1);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		textView4 = (TextView) findViewById(R.id.textView4);
		textView5 = (TextView) findViewById(R.id.textView5);
		imageView1 = (ImageView) findViewById(R.id.imageView1);
		imageViewPlay = (ImageView) findViewById(R.id.imageViewPlay);
		
		animImageView=(ImageView)findViewById(R.id.animImageView);

		view_browse_text = findViewById(R.id.view_browse_text);
		view_browse_image = findViewById(R.id.view_browse_image);

		view_image_select_text = findViewById(R.id.view_image_select_text);
		view_recite_text = findViewById(R.id.view_recite_text);
		view_sound_select_image = findViewById(R.id.view_sound_select_image);
		view_sound_select_text = findViewById(R.id.view_sound_select_text);
		view_text_select_image = findViewById(R.id.view_text_select_image);
		view_text_select_text = findViewById(R.id.view_text_select_text);
		view_input_text = findViewById(R.id.view_input_text);
		
		// The play button's drawable is reused as the playback animation for every sound played on
		// this screen.
		playAnimationDrawable = (AnimationDrawable) imageViewPlay.getDrawable();

	}

	private void refreshView() {
		// No bean or no entry means the engine has nothing left, so the session ends.
		if (m_noteViewBean == null || m_noteViewBean.noteInfoBean == null) {
			Toast.makeText(StudyActivity.this, "已经学习完毕!", Toast.LENGTH_SHORT).show();
			StudyEnd();
			return;
		}
		if( studyType!=STUDY_TYPE_CHS_CHECK && studyType!=STUDY_TYPE_CHS_RAND_CHECK){
			if( m_noteViewBean.byGroupEnded!=0){
					// The "continue" button has no listener: it just closes the dialog, and the
					// entry drawn below stays on screen.
					AlertDialog.Builder builder = new AlertDialog.Builder(this);
					builder.setMessage("该组已经学习完毕,您需要继续下一组吗?");
					builder.setTitle("提示");
					builder.setPositiveButton("继续学习", null);
					builder.setNegativeButton("休息一下", new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface arg0, int arg1) {
							StudyEnd();
						}
					});
					builder.create().show();
			}
		}

		MLog.i(m_noteViewBean);
		
		// Every question container is hidden; the dispatch at the end then hands one of them to
		// its view class.
		for( int i=0;i<linearLayout1.getChildCount();i++){
			linearLayout1.getChildAt(i).setVisibility(View.GONE);
		}
		int viewType= m_noteViewBean.byViewType;
		textView1.setText("分组:" + m_noteViewBean.byGroupNo + "/" + m_noteViewBean.byGroupCount);
		// wViewItemNo is zero-based, so index 0 of 10 items reads "1/10".
		textView2.setText("词条:" + (m_noteViewBean.wViewItemNo + 1) + "/" + m_noteViewBean.wViewItemNum);

		// The correct count is derived as tests minus errors, for example 5 tests with 2 errors
		// shows 3.
		textView3.setText("正确次数:" + (m_noteViewBean.noteInfoBean.byCount_Test - m_noteViewBean.noteInfoBean.byCount_Err));
		textView4.setText("记忆次数:" + (m_noteViewBean.noteInfoBean.byCount_Test));
		
		if( m_noteViewBean.noteInfoBean.byCount_Test>0){
			// Error rate is computed in float and then truncated: 1 error in 4 tests gives
			// 0.25*100 = 25, so 75%, which selects face_smile.
			int percentage=100-(int) (((float)m_noteViewBean.noteInfoBean.byCount_Err/m_noteViewBean.noteInfoBean.byCount_Test)*100);
			textView5.setText("正确率:" + percentage + "%");
			if( percentage<=20){
				imageView1.setImageResource(R.drawable.face_crying);
			}
			if( percentage>20 && percentage<=40){
				imageView1.setImageResource(R.drawable.face_sad);
			}
			if( percentage>40&& percentage<=60){
				imageView1.setImageResource(R.drawable.face_plain);
			}			
			if( percentage>60 && percentage<=80){
				imageView1.setImageResource(R.drawable.face_smile);
			}
			if( percentage>80){
				imageView1.setImageResource(R.drawable.face_laugh);
			}
		}else{
			textView5.setText("从未学习!");
			imageView1.setImageResource(R.drawable.face_plain);
		}
		
		
		// Sound-to-text, sound-to-image and EC questions get no play button from this screen.
		if( m_noteViewBean.bHaveSoundData && //如果是这三种，就不显示放音按钮了
				viewType!=NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_SC && 
				viewType!=NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_SND_IMG && 
				viewType!=NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_EC){
			imageViewPlay.setVisibility(View.VISIBLE);
			// The data is loaded once per refresh and captured by the click listener, so replays
			// do not reload it.
			final byte[] soundData = m_noteViewBean.LoadSoundData();
			if( soundData!=null && soundData.length>0){
				imageViewPlay.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View arg0) {
						ViewController.playSound(playAnimationDrawable, soundData);
					}
				});
				// The sound plays automatically except for SEL_TXT, where the animation is stopped
				// so no stale playback indicator remains.
				if( viewType!=NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_SEL_TXT){
					ViewController.playSound(playAnimationDrawable, soundData);
				}else{
					playAnimationDrawable.stop();
				}
			}
			
		} else {
			imageViewPlay.setVisibility(View.GONE);
		}


		// 0 为浏览类型
		if( viewType==NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_STUDY){//BROWSE_TXT
			// Browse entries use the image layout only when the bean has image data.
			if (m_noteViewBean.bHaveImgData) {//BROWSE_IMG
				BrowseImageView.refresh(view_browse_image, m_noteViewBean,onAnswerListener);
			} else {
				BrowseTextView.refresh(view_browse_text, m_noteViewBean,onAnswerListener);
			}
		} else if( viewType==NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_EC || viewType==NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_UEC || viewType==NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_CE){//文本
			TextSelectTextView.refresh(view_text_select_text, m_noteViewBean,onAnswerListener);
		} else if( viewType==NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_SEL_IMG){//文本->图片
			TextSelectImageView.refresh(view_text_select_image, m_noteViewBean,onAnswerListener);
		} else if( viewType==NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_SC){//声音->文本
			SoundSelectTextView.refresh(view_sound_select_text, m_noteViewBean,onAnswerListener);
		} else if( viewType==NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_SND_IMG){//声音->图片
			SoundSelectImageView.refresh(view_sound_select_image, m_noteViewBean,onAnswerListener);
		} else if( viewType==NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_SEL_TXT){//图片->文本
			ImageSelectTextView.refresh(view_image_select_text, m_noteViewBean,onAnswerListener);
		} else if (viewType==NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_INPUT) {//输入
			InputTextView.refresh(view_input_text, m_noteViewBean,onAnswerListener);
		}else if(viewType==NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_JY){
			
			// JY entries in check modes use the check view, and in other modes the recitation
			// view.
			if( studyType==STUDY_TYPE_CHS_CHECK || studyType==STUDY_TYPE_CHS_RAND_CHECK){
				CheckQAView.refresh(view_recite_text, m_noteViewBean, onAnswerListener);
			}else{
				ReciteTextView.refresh(view_recite_text, m_noteViewBean, onAnswerListener);
			}
		}		
	}
	
	private void StudyEnd(){
		// Only CHS_CHECK with at least one answer gets a summary; for example 3 correct and 1
		// wrong reads "测试4个,正确3个".
		if( studyType==STUDY_TYPE_CHS_CHECK && success+failure>0){
		    new AlertDialog.Builder(this)
					.setTitle("检查结果")
					.setIcon(android.R.drawable.ic_dialog_alert)
					.setMessage("对孩子记忆中成功了的词条进行了测试,结果如下:\n测试"+(success+failure)+"个,正确"+success+"个.\n您对测试结果满意吗?")
					.setPositiveButton("不满意,重新记忆",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialoginterface,
										int i) {
									// "Not satisfied" asks the engine to restore the checked
									// entries so they can be memorised again, while "satisfied"
									// clears them and "later" just leaves.
									reciteJni.NoEnglish_QA_Check_Restore();
									StudyActivity.this.finish();
								}
							})
							.setNegativeButton("满意,清除记录",new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialoginterface,
										int i) {
									reciteJni.NoEnglish_QA_Check_ClearAll();
									StudyActivity.this.finish();
								}
							})
							.setNeutralButton("下次再说", new DialogInterface.OnClickListener() {
								@Override
								public void onClick(DialogInterface dialog, int which) {
									StudyActivity.this.finish();
								}
					}).show();
		
		}else{
			StudyActivity.this.finish();
		}
	}

	
	private void SaveTestInfo(boolean bAnswerIsOk) {
		// The engine records the result and returns the next entry, which replaces the current
		// bean; a null return ends the session on the next refreshView.
		m_noteViewBean=reciteJni.ViewTest_Save(bAnswerIsOk);
		
		if( bAnswerIsOk ){
			success++;
		}else{
			failure++;
		}
	}

	/**
	 * The parameter shadows the field, so the popup shows exactly the bean passed in even after
	 * the field is replaced.
	 */
	private void showAnswer(NoteViewBean m_noteViewBean,int viewType) {
		if( m_noteViewBean==null ||m_noteViewBean.noteInfoBean==null){
			return;
		}
		
		View contentView = getLayoutInflater().inflate(R.layout.view_answer, null);
		// A focusable square popup half the display width on each side, so it receives key events
		// such as back.
		final PopupWindow popupWindow =
		            new PopupWindow(contentView, androidUtil.getDisplayWidth()/2, androidUtil.getDisplayWidth()/2, true);
		
		LinearLayout linearLayout1=(LinearLayout)contentView.findViewById(R.id.linearLayout1);
		TextView textView1=(TextView)contentView.findViewById(R.id.textView1);
		TextView textView2=(TextView)contentView.findViewById(R.id.textView2);
		ImageView imageView1=(ImageView)contentView.findViewById(R.id.imageView1);
		Button button1=(Button)contentView.findViewById(R.id.button1);
		
		
		textView1.setText(m_noteViewBean.noteInfoBean.strQuestion);
		textView2.setText(m_noteViewBean.noteInfoBean.strAnswer);
		
		if (m_noteViewBean.bHaveImgData) {
			ViewController.setImageViewByBitmap(imageView1, m_noteViewBean.LoadImgData());
			imageView1.setVisibility(View.VISIBLE);

		} else {
			// Without the entry's own image, image-answer questions show the correct option's
			// image taken from byResultNo.
			if( viewType==NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_SEL_IMG||viewType==NoteViewBean.DZD_MEMO_MOB_VIEW_TYPE_TEST_SND_IMG ){
				ViewController.setImageViewByBitmap(imageView1, m_noteViewBean.LoadImgDataForSelect(m_noteViewBean.byResultNo));
				imageView1.setVisibility(View.VISIBLE);
			}else{
				//显示无图片.
				imageView1.setVisibility(View.INVISIBLE);
			}
		}
		
		popupWindow.setTouchInterceptor(new android.view.View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				MLog.i("====l:"+v.getLeft()+" r:"+v.getRight()+" t:"+v.getTop()+" b:"+v.getBottom()+" x:"+event.getX()+" y:"+event.getY());
				// A touch outside the view's bounds dismisses the popup and moves on; returning
				// false lets the popup carry on handling the event.
				if (event.getX() < v.getLeft() || event.getX() > v.getRight()
						|| event.getY() < v.getTop()
						|| event.getY() > v.getBottom())
				{
					if (popupWindow.isShowing())
					{
						popupWindow.dismiss(); // 隐藏窗口
					}
					refreshView();
				}
				return false;
			}
		});
		// The button, outside touches and the back key all close the popup the same way and then
		// draw the next entry.
		button1.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if (popupWindow.isShowing())
				{
					popupWindow.dismiss(); // 隐藏窗口
				}
				refreshView();
			}
		});


		linearLayout1.setOnKeyListener(new View.OnKeyListener() {
			
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				if ((event.getAction() == KeyEvent.ACTION_DOWN)
						&& (keyCode == KeyEvent.KEYCODE_BACK))
				{
					if (popupWindow.isShowing())
					{
						popupWindow.dismiss(); // 隐藏窗口
					}
					refreshView();
				}
				return false;
			}
		});
		
		
		// Centered on the activity's decor view so it appears over the whole study screen.
		popupWindow.showAtLocation(getWindow().getDecorView(), Gravity.CENTER, 0, 0);
	}

}
