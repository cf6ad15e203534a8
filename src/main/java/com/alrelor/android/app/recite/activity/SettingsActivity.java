/*
 * Shows the review preference screen backed by the ReciteNoteConfigParams file. On each pause it
 * packs three review switches into a bit mask and writes it to m_ViewEnable on the ReciteJni
 * singleton.
 */
package com.alrelor.android.app.recite.activity;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceActivity;

import com.bribevex.app.nwyy.R;
import com.alrelor.android.app.recite.jni.ReciteJni;
import com.alrelor.android.tools.util.MLog;

/**
 * 设置首选项界面activity
 */
public class SettingsActivity extends PreferenceActivity
{
    public static final String SETTING_CONFIG_PARAMS_FILE_NAME = "ReciteNoteConfigParams";

    @Override  
    public void onCreate(Bundle savedInstanceState)
    {  
        super.onCreate(savedInstanceState);
        getPreferenceManager().setSharedPreferencesName(SETTING_CONFIG_PARAMS_FILE_NAME);
        addPreferencesFromResource(R.xml.preference_system_settings);
    } 

    @Override
    protected void onPause()
    {
        super.onPause();
        
        // Mode 0 is MODE_PRIVATE; it is the same file named in onCreate, so it reads what the
        // screen just edited, and missing keys read as false.
        SharedPreferences settings = getSharedPreferences(SETTING_CONFIG_PARAMS_FILE_NAME, 0);
        boolean input = settings.getBoolean("settings_review_enable_input", false);
        boolean uec = settings.getBoolean("settings_review_enable_uec", false);
        boolean sound = settings.getBoolean("settings_review_enable_sound", false);
        // uec sets bit 0 (1), input bit 1 (2), sound bit 2 (4); with input and sound on and uec
        // off, nPriv = 2|4 = 6.
        int nPriv = 0;
        if (true == input)
        {
            nPriv |= 1<<1;
        }
        if (true == uec)
        {
            nPriv |= 1<<0;
        }
        if (true == sound)
        {
            nPriv |= 1<<2;
        }        
    
        ReciteJni.getInstance().m_ViewEnable = nPriv;
        MLog.i("设置视图类型:"+nPriv);
    }
}
