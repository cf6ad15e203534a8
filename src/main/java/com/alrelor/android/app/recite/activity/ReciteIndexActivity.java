/*
 * Presents the recite menu and routes each tapped position to native word-table calls on the
 * ReciteJni singleton. A tap either shows the word list view in place or launches StudyActivity
 * with a study type extra. Study and review cases follow one order: select a table (InitTable(1)
 * or a NoEnglish_Init_* call), clear old data with View_Release, then load with View_LoadData.
 * StudyActivity starts only when that load returns a positive count; otherwise a toast is shown.
 * The list view mrwl is built at the end of onCreate and refreshed in onResume.
 */
package com.alrelor.android.app.recite.activity;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Toast;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.activity.FrameActivity;
import com.alrelor.android.app.recite.jni.ReciteJni;
import com.alrelor.android.app.recite.view.ModuleReciteWordListView;

public class ReciteIndexActivity extends FrameActivity
{
	/**
	 * Each row pairs a menu label with a drawable id; the frame gets the array through
	 * getMenuData.
	 */
	private final Object[][] MODULE_CONFIG = { 
		{ "英语词条列表", R.drawable.sc_icon_tabbar_qzone_press },
		{ "英语词条学习", R.drawable.sc_icon_tabbar_my_nor },
		{ "英语词条复习", R.drawable.sc_icon_tabbar_qzone_press } };

	/**
	 * Taken from ReciteJni.getInstance() in onCreate, so it is the shared native instance rather
	 * than one owned by this activity; it is null until then.
	 */
	public ReciteJni reciteJni = null;
		
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		
		// Must be set before the listener can fire and before the InitTable call at the end of
		// onCreate, since both dereference it.
		reciteJni = ReciteJni.getInstance();

		setFrameTitle("记忆");
		setOnItemClickListener(new AdapterView.OnItemClickListener()
		{
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id)
			{
				// Positions 0 to 2 work on table 1 via InitTable(1); positions 3 to 5 repeat them
				// through the NoEnglish_* initialisers with the STUDY_TYPE_CHS extra; unlisted
				// positions reach default and do nothing.
				switch (position) {
				case 0://0 index --词条列表
					reciteJni.InitTable(1);
					mrwl.showType(0);
					showView(mrwl);
					break;
				case 1: // 1 study -- 学习新词条
					reciteJni.InitTable(1);
					// Clears any previously loaded view data before View_LoadData fills it again.
					reciteJni.View_Release();
					// A result of zero or below shows the toast instead of opening StudyActivity;
					// the hint text after the if/else is shown in both branches.
					if (reciteJni.View_LoadData(0xff) > 0)
					{
						Intent intent = new Intent(ReciteIndexActivity.this, StudyActivity.class);
						intent.putExtra(StudyActivity.STUDY_TYPE_KEY, StudyActivity.STUDY_TYPE_ENG);
						startActivity(intent);//学习或者复习
					} else {
						Toast.makeText(ReciteIndexActivity.this, "没有需要学习的单词!", Toast.LENGTH_SHORT).show();
					}
					showView("学习新的词条,学习后词条进入复习循环.");
					break;
				case 2: // 2review -- 复习单词
					reciteJni.InitTable(1);
					reciteJni.View_Release();
					if ( reciteJni.View_LoadData(2) > 0 )
					{
						Intent intent = new Intent(ReciteIndexActivity.this, StudyActivity.class);
						intent.putExtra(StudyActivity.STUDY_TYPE_KEY, StudyActivity.STUDY_TYPE_ENG);
						startActivity(intent);
					}  else {
						Toast.makeText(ReciteIndexActivity.this, "没有需要复习的单词!", Toast.LENGTH_SHORT).show();
					}	
					showView("根据艾宾浩斯曲线复习词条.");
					break;
				case 3://词条列表
					reciteJni.NoEnglish_Init_for_List();
					mrwl.showType(0);
					showView(mrwl);
					break;
				case 4: // 学习新词条
					reciteJni.NoEnglish_Init_for_Study_Nomal();
					reciteJni.View_Release();
					
					if (reciteJni.View_LoadData(0xff) > 0)
					{
						Intent intent = new Intent(ReciteIndexActivity.this, StudyActivity.class);
						intent.putExtra(StudyActivity.STUDY_TYPE_KEY, StudyActivity.STUDY_TYPE_CHS);
						startActivity(intent);//学习或者复习
					} else {
						Toast.makeText(ReciteIndexActivity.this, "没有需要学习的单词!", Toast.LENGTH_SHORT).show();
					}

					showView("学习新的词条,学习后词条进入复习循环.");
					break;
				case 5: // 复习单词
										
					reciteJni.NoEnglish_Init_for_Study_Nomal();
					reciteJni.View_Release();
					
					if ( reciteJni.View_LoadData(2) > 0 )
					{
						Intent intent = new Intent(ReciteIndexActivity.this, StudyActivity.class);
						intent.putExtra(StudyActivity.STUDY_TYPE_KEY, StudyActivity.STUDY_TYPE_CHS);
						startActivity(intent);
					}  else {
						Toast.makeText(ReciteIndexActivity.this, "没有需要复习的单词!", Toast.LENGTH_SHORT).show();
					}	
					showView("根据艾宾浩斯曲线复习词条.");
					break;
				// Moves the native state forward one day, then reloads through
				// CheckStudyEndAndReLoadAll; no activity is started.
				case 7:
					//跳过一天
					reciteJni.NoEnglish_Init_for_Study_Nomal();
					reciteJni.Debug_Test_PassADay();
					reciteJni.CheckStudyEndAndReLoadAll();
					showView("往后跳一天");
					break;
				// Unlike cases 2 and 5, no table is selected first, so the load uses whichever
				// table the last init call chose, and StudyActivity starts without a study type
				// extra.
				case 99:
					reciteJni.View_Release();
					if ( reciteJni.View_LoadData(2) > 0 )
					{
						Intent intent = new Intent(ReciteIndexActivity.this, StudyActivity.class);
						startActivity(intent);
					}  else {
						Toast.makeText(ReciteIndexActivity.this, "没有需要复习的单词!", Toast.LENGTH_SHORT).show();
					}	
					showView("根据艾宾浩斯曲线复习词条.");
					break;
				case 98:
					//词库检查方式一
					reciteJni.NoEnglish_QA_Check_InitTable();
					reciteJni.View_Release();
					// The QA check load is tried first; only when it returns zero or less does the
					// code fall back to the normal study table loaded with View_LoadData(7).
					if ( reciteJni.NoEnglish_QA_Check_View_Load() > 0 )
					{
						Intent intent = new Intent(ReciteIndexActivity.this, StudyActivity.class);
						intent.putExtra(StudyActivity.STUDY_TYPE_KEY, StudyActivity.STUDY_TYPE_CHS_CHECK);
						startActivity(intent);
					} else {
						//方式二
						reciteJni.NoEnglish_Init_for_Study_Nomal();
						reciteJni.View_Release();
						if (reciteJni.View_LoadData(7) > 0) {//1,2,4的组合
							Intent intent = new Intent(ReciteIndexActivity.this, StudyActivity.class);
							intent.putExtra(StudyActivity.STUDY_TYPE_KEY, StudyActivity.STUDY_TYPE_CHS_RAND_CHECK);
							startActivity(intent);
						} else {
							Toast.makeText(ReciteIndexActivity.this, "没有需要检查的内容!", Toast.LENGTH_SHORT).show();
						}
					}
					showView("学习新的词条,学习后词条进入复习循环.");
					break;
				// Inserts a fixed batch of twelve entries between Add_Begin and Add_End, which
				// bracket the additions; the shown view is not changed.
				case 999:
            				//插入一次测试数据
						reciteJni.NoEnglish_Init_for_Add();
						
            				reciteJni.Add_Begin();
            				reciteJni.NoEnglish_AddQA_Word("吹毛求疵", "求，寻找；疵，小毛病。比喻故意挑剔别人的缺点错误。");
            				reciteJni.NoEnglish_AddQA_Word("蓬筚生辉", "用以称谢别人来到自己家里或题赠的的字画送到自己家里。");
            				reciteJni.NoEnglish_AddQA_Word("面目全非", "事物的样子变得很厉害,贬义，指变得很糟。");
            				reciteJni.NoEnglish_AddQA_Word("大快人心", "坏人坏事受到惩罚或打击，使大家非常痛快。");
            				reciteJni.NoEnglish_AddQA_Word("死灰复燃", "比喻已经停息的事物又重新活动起来（多指坏事）。可见这是一个贬义词。");
            				reciteJni.NoEnglish_AddQA_Word("蚕食鲸吞", "用各种方式侵占吞并。（蚕、鲸，名词作状语）");
            				reciteJni.NoEnglish_AddQA_Word("豆蔻年华", "指女子十三四岁的年纪。语出唐代杜牧诗。");
            				reciteJni.NoEnglish_AddQA_Word("阳春白雪","原为战国时楚国的深奥高雅的歌曲。后泛指高雅、不通俗的文学艺术");
            				reciteJni.NoEnglish_AddQA_Word("白驹过隙", "比喻时间过得很快，就骏马在细小的缝隙前飞快地越过一样。白驹，骏马。");
            				reciteJni.NoEnglish_AddQA_Word("哀鸿遍野", "比喻呻吟呼号、流离失所的灾民到处都是。哀鸿，哀鸣的大雁，比喻悲哀呼号的灾民。");
            				reciteJni.NoEnglish_AddQA_Word("怨声载道", "载：充满。道：道路。怨恨的声音充满道路。形容百姓普遍怨恨不满");
            				reciteJni.NoEnglish_AddQA_Word("鹤发童颜", "形容老年人气色好。");
            				reciteJni.Add_End();
            				break;
				default:
					break;
				}
			}
		});
		
		//显示默认第一页
		reciteJni.InitTable(1);
		  // Assigned here so onResume, which runs after onCreate and calls mrwl.showType without a
		  // null check, finds it built.
		  mrwl = new ModuleReciteWordListView(this);
		  mrwl.showType(0);
		    showView(mrwl);
	}

	@Override
	public Object[][] getMenuData()
	{
		return MODULE_CONFIG;
	}

	/**
	 * Created in onCreate and reused by cases 0 and 3 and by onResume.
	 */
	ModuleReciteWordListView mrwl = null;
	
	  @Override
	    protected void onResume()
	    {
	        // The list is redrawn each time the activity returns to the front, so changes made
	        // while StudyActivity was open show up.
	        super.onResume();
	        
	        //刷新词条列表
	        mrwl.showType(0);
	    }
}
