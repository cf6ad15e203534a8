/*
 * Hosts three tabs — today's tasks, the plan list and the study log. Each tab is a separate
 * FrameView built once in init and swapped into linearLayout3. LoadViewData records the tab index,
 * highlights that tab's button, resets the tab through its showType and puts it on screen.
 * onBackKey forwards back to whichever tab the recorded index names.
 */
package com.bribevex.app.nwyy.view;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;

import com.bribevex.app.nwyy.R;
import com.alrelor.android.app.recite.jni.ReciteJni;

/**
 * 学习计划管理视图类：今日任务、计划列表、学习日志
 * 
 */
public class PlanManagerListView extends FrameView  {
	
	
	private Button imageButton1;
	private Button imageButton2;
	private Button imageButton3 = null;
	private LinearLayout linearLayout3 = null;

	/**
	 * Tab index 0, 1 or 2 as read by onBackKey; any other value makes onBackKey return false.
	 */
	private int showType = 0;// 当前页面索引
	
	public ReciteJni reciteJni = ReciteJni.getInstance();
	
	ModuleStudyLogListView msll = null;
	
	UserPlanListView uplv = null;
	TodayUserPlanListView tuplv = null;      //今日任务
	
	public PlanManagerListView(Activity act) {
		super(act);
		init();
	}
	
	
	private void init() {
		removeAllViews();
		
		View view = LayoutInflater.from(getContext()).inflate(R.layout.view_plan_manager_list, null);
		addView(view);
		
		imageButton1 = (Button) findViewById(R.id.imageButton1);
		imageButton2 = (Button) findViewById(R.id.imageButton2);
		imageButton3 = (Button) findViewById(R.id.imageButton3);
		linearLayout3 = (LinearLayout)findViewById(R.id.linearLayout3);
		
		imageButton1.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LoadViewData(0);
			}
		});
		imageButton2.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LoadViewData(1);
			}
		});

		imageButton3.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View arg0) {
				LoadViewData(2);
			}
		});
		
		// The three tab views are reused, so each keeps its own fields across tab switches.
		tuplv = new TodayUserPlanListView(activity);
		uplv = new UserPlanListView(activity);
		msll = new ModuleStudyLogListView(activity);
		 
	}
	
	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		
		// Whenever the window becomes visible, the plan list reloads through showType(0), even
		// when another tab is on screen.
		if (visibility == VISIBLE) {
			uplv.showType(0);
		}
	}
	
	@Override
    public void showType(int type) {
		// The argument is ignored: this always switches to the today tab.
		showType = 0;
		tuplv.showType(0);
		linearLayout3.removeAllViews();
		linearLayout3.addView(tuplv);
	}
	
	/**
	 * 加载视图数据
	 */
	public void LoadViewData(int show){
		showType = show;
		SelectButton(show);
		switch(show){
		case 0:
			tuplv.showType(0);
			linearLayout3.removeAllViews();
			linearLayout3.addView(tuplv);
			break;
		case 1:
			uplv.showType(0);
			linearLayout3.removeAllViews();
			linearLayout3.addView(uplv);
			break;
		case 2:
			// showType(1) starts the study log at its day list rather than at today's raw entries.
			msll.showType(1);
			linearLayout3.removeAllViews();
			linearLayout3.addView(msll);
			break;
		}
	}

	private void SelectButton(int index) {
		// An index of 1 or 2 highlights that tab's button; any other value highlights the first
		// button.
		if(index == 1 ){
			imageButton2.setBackgroundResource(R.drawable.button_press);
			imageButton1.setBackgroundResource(R.drawable.selector_default_frame_top_button_bg);
			imageButton3.setBackgroundResource(R.drawable.selector_default_frame_top_button_bg);
		}else if(index == 2 ){
			imageButton3.setBackgroundResource(R.drawable.button_press);
			imageButton1.setBackgroundResource(R.drawable.selector_default_frame_top_button_bg);
			imageButton2.setBackgroundResource(R.drawable.selector_default_frame_top_button_bg);
		}else{
			imageButton1.setBackgroundResource(R.drawable.button_press);
			imageButton2.setBackgroundResource(R.drawable.selector_default_frame_top_button_bg);
			imageButton3.setBackgroundResource(R.drawable.selector_default_frame_top_button_bg);
		}
	}

	@Override
	public boolean onBackKey() {
		boolean onBackKey = false;
		switch(showType){
			case 0:
				onBackKey = tuplv.onBackKey();
				break;
			case 1:
				onBackKey = uplv.onBackKey();
				break;
			case 2:
				onBackKey = msll.onBackKey();
				break;
		}
		return onBackKey;
	}
	
	@Override
	public boolean onDestroy() {
		return false;
	}
	
}
