/*
 * Builds each day's task rows from the stored plans and schedules wake-up broadcasts to
 * AlarmReceiver for them. refreshTodayPlan calls closeTodayUserPlan, then copies each plan from
 * findTodayPlan whose user-plan flag is 1 into a today row, updating the row with the same plan id
 * or inserting one, and adds a word-reciting row if the day has none. addTodayPlanToAlarm runs
 * that refresh first, then sets an alarm for each today plan that starts later today, plus a
 * "NewDay" alarm. The constructor's Context is the only state and feeds every data helper and the
 * alarm service.
 */
package com.bribevex.app.nwyy.controller;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;

import com.bribevex.app.nwyy.activity.AlarmReceiver;
import com.bribevex.app.nwyy.bean.BookBean;
import com.bribevex.app.nwyy.bean.PlanBean;
import com.bribevex.app.nwyy.bean.TodayPlanBean;
import com.bribevex.app.nwyy.data.BookData;
import com.bribevex.app.nwyy.data.PlanData;
import com.bribevex.app.nwyy.data.TodayPlanData;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

import java.util.Calendar;
import java.util.List;

public class PlanController {
	private Context context =null;
	
	/**
	 * addTodayPlanToAlarm calls getSystemService on this context directly, so it must not be null.
	 */
	public PlanController(Context context){
		this.context=context;
	}

	public void addTodayPlanToAlarm() {
		//刷新今日任务
		refreshTodayPlan();
		
		TodayPlanData tpd=new TodayPlanData(context);
		
		List<TodayPlanBean> todayPlanBeanList=tpd.findUserPlanOrToday();

		
		AlarmManager alarm = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		//遍历添加alarm
		for(int i=0;todayPlanBeanList!=null && i<todayPlanBeanList.size();i++){
			TodayPlanBean tpb=todayPlanBeanList.get(i);
			// Start time is stored as an HHMM number and turned into a timestamp on today's date,
			// so 1830 gives 18:30:00 today.
			long time=this.getStartTimeInMillis((int)tpb.getStartTime());
			// Plans whose start has already passed, or is exactly now, get no alarm.
			if(time>System.currentTimeMillis()){
				Intent planIntent = new Intent(context, AlarmReceiver.class);
				// The action holds the today-plan id, so each plan's Intent is distinct. With that
				// id as request code and FLAG_UPDATE_CURRENT, a repeat run replaces the plan's
				// pending alarm rather than adding a second one.
				planIntent.setAction("PLAN_ID:"+tpb.getTodayPlanId());
				PendingIntent pendingIntent = PendingIntent.getBroadcast(context, (int)tpb.getTodayPlanId(), planIntent, PendingIntent.FLAG_UPDATE_CURRENT);
				
				alarm.set(AlarmManager.RTC_WAKEUP, time, pendingIntent);
			}
		}
		
		//加上0点更新的时间添加alarm
		Intent intent = new Intent(context, AlarmReceiver.class);
		intent.setAction("NewDay");
		PendingIntent sender=PendingIntent.getBroadcast(context, 0, intent, 0); 
		// Has its own action and request code 0, so calling this method again moves this single
		// alarm to the new time.
		alarm.set(AlarmManager.RTC_WAKEUP, Util.getTomorrowTime(), sender);
	}

	public void refreshTodayPlan() {
		//首先关闭今日用户计划
		TodayPlanData tpd=new TodayPlanData(context);
		tpd.closeTodayUserPlan();	
		
		List<TodayPlanBean> todayPlanList=tpd. findAllUserPlanOrToday();
		for(int i=0;i<todayPlanList.size();i++){
			MLog.i("<"+todayPlanList.get(i).getPlanExplain()+" status:"+todayPlanList.get(i).getStatus());
		}		
		PlanData spd=new PlanData(context);

		//查询今日所有计划
		List<PlanBean> planList=	spd.findTodayPlan();
		if(planList!=null && planList.size()>0){
			for(int i=0;i<planList.size();i++){
				PlanBean planBean=planList.get(i);
				MLog.i(">>"+planBean.toString());
				BookData bd=new BookData(context);
				
				BookBean  bookBean=bd.find(planBean.getBookId());
				
				// Matches on plan id only, first hit wins; null means no row exists yet for this
				// plan, so the else branch inserts one.
				TodayPlanBean todayPlanBean=this.findPlanByList(todayPlanList, planBean.getPlanId());		
				
				if(planBean.getUserPlan()==1 ){
					//只保存用户自定义计划
					if(todayPlanBean!=null){
						//修改
						todayPlanBean.setPlanName(planBean.getPlanName());
						todayPlanBean.setPlanDate(Util.objToInt(Util.getNowDate("yyyyMMdd"),0));
						todayPlanBean.setPlanId(planBean.getPlanId());
						// Uses the book's own id when the lookup finds the book, else keeps the
						// plan's book id; the icon falls back to null.
						todayPlanBean.setBookId((bookBean!=null)?bookBean.getBookId():planBean.getBookId());
						todayPlanBean.setPlanType(planBean.getPlanType());
						todayPlanBean.setPlanWarn(planBean.getPlanWarn());
						todayPlanBean.setPlanAuto(planBean.getPlanAuto());
						todayPlanBean.setPlanIconFile((bookBean!=null)?bookBean.getIcon():null);
						todayPlanBean.setPlanExplain(planBean.toString());
						todayPlanBean.setPlanCostTimes(planBean.getTimes());
						todayPlanBean.setStartTime(planBean.getStartTime());
						todayPlanBean.setEndTime(planBean.getEndTime());
						todayPlanBean.setStatus(planBean.getStatus());
						
						// Total progress is left untouched, so an updated row keeps its progress;
						// only the insert branch sets it to 0.
						int n=tpd.update(todayPlanBean);	
						MLog.i("今日任务修改 :"+n+" todayPlanBean:"+todayPlanBean);
						
					}else{
						//添加
						todayPlanBean=new TodayPlanBean();
						
						todayPlanBean.setPlanName(planBean.getPlanName());
						todayPlanBean.setPlanDate(Util.objToInt(Util.getNowDate("yyyyMMdd"),0));
						todayPlanBean.setPlanId(planBean.getPlanId());
						todayPlanBean.setBookId((bookBean!=null)?bookBean.getBookId():planBean.getBookId());
						todayPlanBean.setPlanType(planBean.getPlanType());
						todayPlanBean.setPlanWarn(planBean.getPlanWarn());
						todayPlanBean.setPlanAuto(planBean.getPlanAuto());
						todayPlanBean.setPlanIconFile((bookBean!=null)?bookBean.getIcon():null);
						todayPlanBean.setPlanExplain(planBean.toString());
						todayPlanBean.setPlanTotalProgress(0);
						todayPlanBean.setPlanCostTimes(planBean.getTimes());
						todayPlanBean.setStartTime(planBean.getStartTime());
						todayPlanBean.setEndTime(planBean.getEndTime());
						todayPlanBean.setStatus(planBean.getStatus());
						
						long id=tpd.insert(todayPlanBean);
						MLog.i("今日任务添加 :"+id+" todayPlanBean:"+todayPlanBean);
					}
				}				
			}
		}
		
		//添加今日单词记忆任务
		TodayPlanBean todayRecitePlanBean=tpd.findTodayRecitePlan();
		// At most one reciting task is created per day, because it is inserted only when
		// findTodayRecitePlan returns null.
		if(todayRecitePlanBean==null){//添加今日记忆任务,同一天内只对应一个任务
			todayRecitePlanBean=new TodayPlanBean();
			
			todayRecitePlanBean.setPlanDate(Util.objToInt(Util.getNowDate("yyyyMMdd"),0));
			todayRecitePlanBean.setPlanId(0);
			todayRecitePlanBean.setBookId(0);
			todayRecitePlanBean.setPlanType(10001);
			todayRecitePlanBean.setPlanWarn(0);
			todayRecitePlanBean.setPlanAuto(0);
			todayRecitePlanBean.setPlanIconFile(null);
			todayRecitePlanBean.setPlanExplain(null);
			todayRecitePlanBean.setPlanTotalProgress(0);
			todayRecitePlanBean.setPlanCostTimes(0);
			
			todayRecitePlanBean.setStartTime(0);
			todayRecitePlanBean.setEndTime(2400);//2400表示到当天结束
			
			todayRecitePlanBean.setPlanName("单词记忆");
			todayRecitePlanBean.setPlanExplain("每天任意时间背单词!");
			
			long id=tpd.insert(todayRecitePlanBean);
			MLog.i("今日视频任务添加 :"+id+" todayPlanBean:"+todayRecitePlanBean);
		}		
	}
	
	/**
	 * Linear scan returning the first row whose plan id equals planId; a null list or no match
	 * gives null.
	 */
	private TodayPlanBean findPlanByList(List<TodayPlanBean> todayPlanList,long planId){
		TodayPlanBean todayPlanBean=null;
		for(int i=0;todayPlanList!=null && i<todayPlanList.size();i++){
			todayPlanBean=todayPlanList.get(i);
			if(todayPlanBean.getPlanId()==planId){
				return todayPlanBean;
			}
		}
		return null;
	}

	/**
	 * Reads startTime as HHMM: below 100 it is minutes past midnight (45 gives 00:45), otherwise
	 * 930 gives hours 9 and minutes 30. Under Calendar's lenient default a minute part over 59
	 * rolls into the next hour.
	 */
	private long getStartTimeInMillis(int startTime) {
		int hours =0;//时
		int min = 0;//分
		if(startTime<100 ){
			min=startTime;
		}else{
			hours=startTime/100;
			min=startTime-(startTime/100)*100;
		}
		// Keeps today's date in the default time zone and sets seconds to 0; milliseconds keep
		// their current value because this set overload does not touch them.
		Calendar c = Calendar.getInstance();
		c.set(c.get(Calendar.YEAR), c.get(Calendar.MONTH),
				c.get(Calendar.DAY_OF_MONTH), hours, min, 0);
		MLog.i("时间:"+c.getTime());
		return c.getTimeInMillis();
	}


}
