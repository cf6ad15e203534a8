/*
 * Keeps the video player's settings and playback-time counters in the private "PlayerSettings"
 * preferences file, committing every write at once. Flags and limits are plain get/set pairs with
 * fixed defaults. Two counters track use: time played today, reset when the stored day number
 * differs from today, and time played in an unbroken run, reset when the gap since the last
 * recorded play end exceeds the forced-pause limit. getNowPlayTime combines the limits and both
 * counters into the milliseconds still allowed, or a negative code once a limit is reached.
 */
package com.bribevex.app.nwyy.controller;

import android.content.Context;
import android.content.SharedPreferences;

import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

public class PlayerSettingsController {
	private static final String SETTING_FILE_NAME="PlayerSettings";
	private static final String OPEN_VIDEO_LOCK="openVideoLock";
	private static final String OPEN_VIDEO_TEST="openVideoTest";
	private static final String VIDEO_OPEN_CONFIG="videoOpenConfig";
	/**
	 * Labels for the video-open setting; getVideoOpenConfig returns an index into this array.
	 */
	public static final String[] VIDEO_OPEN_VALUE = {"每3天1个","每2天1个","每1天1个","每1天2个","每1天3个","无限制"};
	private static final String SHOW_EN_ZM = "show_en_zm";
	private static final String SHOW_CN_ZM = "show_cn_zm";
	
	private static final String PLAY_DAY_MAX_TIME = "playDayMaxTime";
	private static final String PLAY_CONTINUED_MAX_TIME = "playContinuedMaxTime";
	private static final String PLAY_ENFORCE_PAUSE_MAX_TIME = "playEnforcePauseMaxTime";
	
	
	private static final String DATE_NOW = "dateNow";
	
	private static final String PLAY_DAY_TIME = "playDayTime";
	private static final String LAST_END_PLAY_TIME = "lastEndPlayTime";
	private static final String PLAY_CONTINUED_TIME = "playContinuedTime";
	
	private static final String PLAY_ENFORCE_PAUSE_END_TIME = "playEnforcePauseEndTime";
	

	
	
	
	private SharedPreferences  settings = null;
	
	public PlayerSettingsController(Context context){
		settings=context.getSharedPreferences(SETTING_FILE_NAME,Context.MODE_PRIVATE);
	}
	
	public void setVideoLock(boolean b){
		SharedPreferences.Editor editor=settings.edit();
		editor.putBoolean(OPEN_VIDEO_LOCK, b);
		editor.commit();
	}

	public boolean isVideoLock() {
		// Defaults to true when never set, as does isOpenVideoTest.
		return settings.getBoolean(OPEN_VIDEO_LOCK, true);	
	}
	
	public void setOpenVideoTest(boolean b){
		SharedPreferences.Editor editor=settings.edit();
		editor.putBoolean(OPEN_VIDEO_TEST, b);
		editor.commit();
	}
	
	public boolean isOpenVideoTest(){
		return settings.getBoolean(OPEN_VIDEO_TEST, true);	
	}
	
	public void setVideoOpenConfig(int b){
		SharedPreferences.Editor editor=settings.edit();
		editor.putInt(VIDEO_OPEN_CONFIG, b);
		editor.commit();
	}
	
	public int getVideoOpenConfig(){
		// Index 2 is both the default and the fallback: a stored 6 or -1 returns 2, while 0 to 5
		// pass through.
		int videoOpenConfig = settings.getInt(VIDEO_OPEN_CONFIG, 2);
		if(videoOpenConfig<=-1 || videoOpenConfig>=VIDEO_OPEN_VALUE.length){
			videoOpenConfig=2;
		}
		return videoOpenConfig;
	}
	public void setShowEnZm(boolean b) {
		SharedPreferences.Editor editor=settings.edit();
		editor.putBoolean(SHOW_EN_ZM, b);
		editor.commit();
	}
	
	public boolean isShowEnZm(){
		return settings.getBoolean(SHOW_EN_ZM, false);
	}
	
	public void setShowCnZm(boolean b) {
		SharedPreferences.Editor editor=settings.edit();
		editor.putBoolean(SHOW_CN_ZM, b);
		editor.commit();
	}
	
	public boolean isShowCnZm(){
		return settings.getBoolean(SHOW_CN_ZM, false);
	}
	
	public void setPlayDayMaxTime(long playDayMaxTime) {
		SharedPreferences.Editor editor=settings.edit();
		editor.putLong(PLAY_DAY_MAX_TIME, playDayMaxTime);
		editor.commit();
	}
	
	public long getPlayDayMaxTime(){
		// Defaults are in milliseconds: 2 hours is 7,200,000, and the run and forced-pause
		// defaults below are 30 minutes (1,800,000) and 10 minutes (600,000).
		return settings.getLong(PLAY_DAY_MAX_TIME, 2*60*60*1000);
	}
	
	public void setPlayContinuedMaxTime(long playContinuedMaxTime) {
		SharedPreferences.Editor editor=settings.edit();
		editor.putLong(PLAY_CONTINUED_MAX_TIME, playContinuedMaxTime);
		editor.commit();
	}
	
	public long getPlayContinuedMaxTime(){
		return settings.getLong(PLAY_CONTINUED_MAX_TIME, 30*60*1000);
	}
	
	public void setPlayEnforcePauseMaxTime(long playEnforcePauseMaxTime) {
		SharedPreferences.Editor editor=settings.edit();
		editor.putLong(PLAY_ENFORCE_PAUSE_MAX_TIME, playEnforcePauseMaxTime);
		editor.commit();
	}
	
	public long getPlayEnforcePauseMaxTime(){
		return settings.getLong(PLAY_ENFORCE_PAUSE_MAX_TIME, 10*60*1000);
	}
	
	/**
	 * Clears both counters and the last play end but leaves the limits and the forced-pause end
	 * time. With LAST_END_PLAY_TIME at 0 the gap becomes the whole current epoch time, so the run
	 * reads as 0 unless the pause limit is larger; with DATE_NOW at 0 the next day read compares 0
	 * with today's number.
	 */
	public void refreshPlayData(){
		SharedPreferences.Editor editor=settings.edit();
		editor.putInt(DATE_NOW, 0);
		editor.putLong(PLAY_DAY_TIME, 0);
		editor.putLong(LAST_END_PLAY_TIME, 0);
		editor.putLong(PLAY_CONTINUED_TIME, 0);
		editor.commit();
	}
	
	public void setPlayParams(long playDayMaxTime,long playContinuedMaxTime,long playEnforcePauseMaxTime){
		SharedPreferences.Editor editor=settings.edit();
		editor.putLong(PLAY_DAY_MAX_TIME, playDayMaxTime);
		editor.putLong(PLAY_CONTINUED_MAX_TIME, playContinuedMaxTime);
		editor.putLong(PLAY_ENFORCE_PAUSE_MAX_TIME, playEnforcePauseMaxTime);
		editor.commit();
	}
	/**
	 * Rejects non-positive chunks and any chunk at or above the daily maximum, so under the
	 * default a single 7,200,000 ms chunk is refused. The first add on a new day replaces the
	 * stored total instead of adding and moves DATE_NOW to today.
	 */
	public void addPlayDayTime(long time ) {
		MLog.i("添加今天播放时间: "+time);
		if(time<=0 || time>=this.getPlayDayMaxTime()){
			MLog.i("播放时长数据有误.禁止添加:"+time);
			return;
		}
		SharedPreferences.Editor editor=settings.edit();

		int today=Util.getDateInt(System.currentTimeMillis());
		int lastDay=settings.getInt(DATE_NOW, 0);		
		if(lastDay==today){
			editor.putLong(PLAY_DAY_TIME, settings.getLong(PLAY_DAY_TIME, 0)+time);
		}else{
			editor.putInt(DATE_NOW, today);
			editor.putLong(PLAY_DAY_TIME, time);
		}
		editor.commit();		
	}
	
	/**
	 * A day change also writes a reset, total 0 stamped with today, so a read at the start of a
	 * day clears yesterday's time.
	 */
	public long getPlayDayTime(){
		long playDayTime=0;
		int today=Util.getDateInt(System.currentTimeMillis());
		int lastDay=settings.getInt(DATE_NOW, 0);		
		if(lastDay==today){
			playDayTime=settings.getLong(PLAY_DAY_TIME, 0);
		}else{
			SharedPreferences.Editor editor=settings.edit();
			editor.putInt(DATE_NOW, today);
			editor.putLong(PLAY_DAY_TIME, 0);
			editor.commit();
		}
		return playDayTime;
	}
	
	public void addPlayContinuedTime(long time ) {
		// The upper bound is the daily maximum, not the run maximum, as in addPlayDayTime.
		if(time<=0 || time>=this.getPlayDayMaxTime()){
			MLog.i("播放时长数据有误.禁止添加:"+time);
			return;
		}
		long lastEndPlayTime=settings.getLong(LAST_END_PLAY_TIME, 0);
		long playEnforcePauseMaxTime=this.getPlayEnforcePauseMaxTime();
		// With the 600,000 ms default, a gap of 700,000 starts a new run holding just this chunk,
		// while 500,000 adds the chunk to the stored run.
		long time2=System.currentTimeMillis()-lastEndPlayTime;
		MLog.i("添加持续播放时间: "+time+"  距离上次:"+time2+" 强制停止时间:"+playEnforcePauseMaxTime);
		
		SharedPreferences.Editor editor=settings.edit();
		if(time2>playEnforcePauseMaxTime){//超过强制停止时间
			editor.putLong(PLAY_CONTINUED_TIME, time);
		}else{
			editor.putLong(PLAY_CONTINUED_TIME, settings.getLong(PLAY_CONTINUED_TIME, 0)+time);
		}
		// Stamped in both branches so the next call measures its gap from this moment.
		editor.putLong(LAST_END_PLAY_TIME, System.currentTimeMillis());
		editor.commit();
	}
	
	public long getPlayContinuedTime(){
        //	(当前时间)-(上次播放结束时间)=(休息时间)
        //	if(休息时间>(强制停止时间)){
        //	(持续播放已播放时间)=0;
        //	}else{
        //	(持续播放已播放时间)=已保存的持续播放时间
		long lastEndPlayTime=settings.getLong(LAST_END_PLAY_TIME, 0);
		long playEnforcePauseMaxTime=this.getPlayEnforcePauseMaxTime();
		long time2=System.currentTimeMillis()-lastEndPlayTime;
		MLog.i("距离上次时间间隔:"+time2+" 强制停止时间:"+playEnforcePauseMaxTime);
		// A gap exactly equal to the limit still counts as the same run.
		if(time2>playEnforcePauseMaxTime){//超过强制停止时间
			return 0;
		}else{
			return settings.getLong(PLAY_CONTINUED_TIME, 0);
		}
	}
	
	/**
	 * Only stored and returned here; no other method in this class reads it.
	 */
	public void setPlayEnforcePauseEndTime(long time) {
		//禁止播放的结束时间
		SharedPreferences.Editor editor=settings.edit();
		editor.putLong(PLAY_ENFORCE_PAUSE_END_TIME, time);
		editor.commit();
	}
	
	public long getPlayEnforcePauseEndTime(){
		return settings.getLong(PLAY_ENFORCE_PAUSE_END_TIME,0);
	}
	
	public long getNowPlayTime(){
		
        //最终播放时间=min((最大播放时间)-(今日已播放时间),(最大持续播放时间)-(已持续播放时间))
        //判断 
        //if(今日已播放时间>=最大播放时间) return -1;
        //if(已持续播放时间>=最大持续播放时间) return -2;
        //最大播放时间不在0到一天之间时返回一天
		
		long playDayMaxTime=this.getPlayDayMaxTime();
		// A negative limit, or one of a day or more, means no daily cap: 86,400,000 (one day in
		// ms) is returned without reading any counter.
		if(playDayMaxTime<0 || playDayMaxTime>=86400*1000){
			return 86400*1000;
		}else{
			
			// getPlayDayTime may write a day reset as a side effect.
			long playDayTime=this.getPlayDayTime();
			MLog.i("今天已播放:"+playDayTime+" 最大播放时间:"+playDayMaxTime);
			if(playDayTime>=playDayMaxTime){
				return -1;
			}else{
				long nowPlay=playDayMaxTime-playDayTime;
				long playContinuedMaxTime=this.getPlayContinuedMaxTime();
				// A negative run limit disables the run check, leaving the daily remainder as the
				// answer.
				if(playContinuedMaxTime<0){
					return nowPlay;
				}else{
					long playContinuedTime=this.getPlayContinuedTime();
					MLog.i("已持续播放:"+playContinuedTime+" 最大持续播放时间:"+playContinuedMaxTime);
					if(playContinuedTime>=playContinuedMaxTime){
						return -2;
					}else{
						// Returns the smaller remainder. Daily 7,200,000 with 6,000,000 played
						// leaves 1,200,000; run 1,800,000 with 300,000 played leaves 1,500,000; so
						// 1,200,000 is returned.
						if((playDayMaxTime-playDayTime)>=(playContinuedMaxTime-playContinuedTime)){
							return (playContinuedMaxTime-playContinuedTime);
						}else{
							return (playDayMaxTime-playDayTime);
						}
					}
				}					
			}
		}
	}
}
