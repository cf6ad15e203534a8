/*
 * Wraps one private SharedPreferences file with typed getters and setters for three display flags,
 * a test app id and the video storage directory. Each setter commits synchronously before
 * returning, so a getter called afterwards sees the new value.
 */
package com.bribevex.app.nwyy.controller;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;

import com.alrelor.android.tools.util.AppUtil;

/**
 * 系统设置封装
 * 
 */
public class SystemSettingsController {
    private static final String SETTING_FILE_NAME = "SystemSettings";
    
    /**
     * 是否显示引导界面
     */
    private static final String SHOW_GUIDE = "show_guide";
    
    /**
     * 是否显示分页提示信息
     */
    private static final String SHOW_PAGE_PROMPT = "show_page_prompt";
    
    /**
     * 是否显示帮助文件
     */
    private static final String SHOW_HELP_BOOK = "show_help_book";
    
    /**
     * 测试的appId
     */
    private static final String TEST_APP_ID = "test_app_id";
    
    /**
     * 视频存储目录
     */
    private static final String VIDEO_DIR_STORAGE = "video_dir_storage";


    /**
     * Bound once in the constructor; mode 0 is Context.MODE_PRIVATE, so the file is private to
     * this app.
     */
    private SharedPreferences settings = null;

    public SystemSettingsController(Context context) {
        settings = context.getSharedPreferences(SETTING_FILE_NAME, 0);
    }
    

    public void setShowGuide(boolean isShowGuide) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SHOW_GUIDE, isShowGuide);
        editor.commit();
    }
    
    /**
     * Defaults to true, so the guide shows until false has been stored; the page prompt and help
     * book flags follow the same rule.
     */
    public boolean isShowGuide() {
        return settings.getBoolean(SHOW_GUIDE, true);
    }
    
    
    public void setShowPagePrompt(boolean isShowPagePrompt) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SHOW_PAGE_PROMPT, isShowPagePrompt);
        editor.commit();
    }
    
    
    public boolean isShowPagePrompt() {
        return settings.getBoolean(SHOW_PAGE_PROMPT, true);
    }
    

    public void setShowHelpBook(boolean isShowHelpBook) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putBoolean(SHOW_HELP_BOOK, isShowHelpBook);
        editor.commit();
    }

    public boolean isShowHelpBook() {
        return settings.getBoolean(SHOW_HELP_BOOK, true);
    }
    

    public void setTestAppId(long testAppId) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putLong(TEST_APP_ID, testAppId);
        editor.commit();
    }

    /**
     * Returns 0 when no test app id has been stored.
     */
    public long getTestAppId() {
        return settings.getLong(TEST_APP_ID, 0L);
    }

    /**
     * The new path is committed before the cache removal runs, and the removal happens even when
     * the path is unchanged.
     */
    public void setVideoDirStorage(String videoDirStorage) {
        SharedPreferences.Editor editor = settings.edit();
        editor.putString(VIDEO_DIR_STORAGE, videoDirStorage);
        editor.commit();
        
        //设置完成后删除视频缓存目录
        AppUtil.removeVideoCacheDir();
    }
    
    public String getVideoDirStorage() {
        // With nothing stored, this falls back to the external storage root path, which is read on
        // each call and never saved.
        return settings.getString(VIDEO_DIR_STORAGE, Environment.getExternalStorageDirectory().getPath());
    }
}
