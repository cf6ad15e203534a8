/*
 * A settings panel for video playback that inflates its layout, drives two on/off switches (EnZm
 * and CnZm) whose values are stored in PlayerSettingsController, and binds a SeekBar to the music
 * stream volume through AudioManager. A tap on either switch flips the stored value, calls
 * OnParamsChangeListener.change(true), then redraws. refreshView re-reads both stored flags and
 * the current volume, and runs on each tap and whenever the panel becomes visible. setInitParams
 * chooses, for each switch, whether the button or its text label is shown.
 */
package com.alrelor.android.tools.view.video;

import android.content.Context;
import android.media.AudioManager;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.SeekBar;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.controller.PlayerSettingsController;

/**
 * 功能描述：视频播放设置 主要有 中英文字幕开关，音量控制
 *
 */
public class PlayerSettingsView extends RelativeLayout {

    private AudioManager audioManager = null;
    private View.OnClickListener onClickListener = null;
    private OnParamsChangeListener onParamsChangeListener = null;

    private ImageButton imageButtonClose = null;
    private ImageButton imageButtonEnZm = null;
    private ImageButton imageButtonCnZm = null;

    private TextView textViewEnZm = null;
    private TextView textViewCnZm = null;
    private SeekBar volumeSeekBar1 = null;

    private boolean enZm = false;
    private boolean cnZm = false;

    public PlayerSettingsView(Context context) {
        super(context);
        init();
    }

    public PlayerSettingsView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public PlayerSettingsView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * Always returns true so touches landing on the panel are consumed here and do not reach views
     * behind it.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        super.onTouchEvent(event);
        return true;
    }

    @Override
    protected void onVisibilityChanged(View changedView, int visibility) {
        super.onVisibilityChanged(changedView, visibility);
        // Redrawing on becoming visible picks up switch values and volume changes made while the
        // panel was hidden.
        if (visibility== View.VISIBLE) {
            refreshView();
        }
    }

    /**
     * 初始化界面的控件
     */
    private void init() {
        LayoutInflater inflater = (LayoutInflater) getContext().getSystemService(Context.LAYOUT_INFLATER_SERVICE); //获取系统层布局填充器
        inflater.inflate(R.layout.view_player_settings, this); //填充布局

        audioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);

        imageButtonClose = (ImageButton) findViewById(R.id.imageButtonClose);
        // init runs from the constructor, so onClickListener is still null here; the close button
        // gets its real listener only later through setOnClickListener.
        imageButtonClose.setOnClickListener(onClickListener);
        imageButtonEnZm = (ImageButton) findViewById(R.id.imageButtonEnZm);
        imageButtonCnZm = (ImageButton) findViewById(R.id.imageButtonCnZm);
        textViewEnZm = (TextView) findViewById(R.id.textViewEnZm);
        textViewCnZm = (TextView) findViewById(R.id.textViewCnZm);

        imageButtonEnZm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The stored value, not the button image, is what gets flipped: it is read and its
                // inverse written back, so the button cannot drift out of step with the stored
                // setting.
                PlayerSettingsController psc = new PlayerSettingsController(getContext());
                psc.setShowEnZm(!psc.isShowEnZm());
                if (onParamsChangeListener!=null) {
                    onParamsChangeListener.change(true);
                }
                PlayerSettingsView.this.refreshView();
            }
        });
        imageButtonCnZm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                PlayerSettingsController psc = new PlayerSettingsController(getContext());
                psc.setShowCnZm(!psc.isShowCnZm());
                if (onParamsChangeListener!=null) {
                    onParamsChangeListener.change(true);
                }
                PlayerSettingsView.this.refreshView();
            }
        });
        volumeSeekBar1 = (SeekBar) findViewById(R.id.volumeSeekBar1);
        // The bar ranges from 0 to the stream's maximum index, so a progress value is a volume
        // index with no scaling.
        volumeSeekBar1.setMax(audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        volumeSeekBar1.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));



        volumeSeekBar1.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
                // Flags 0 applies the volume without the system volume UI or sound.
                audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, progress, 0);//调节音量
                // Snaps the bar to the volume the system actually applied. SeekBar also fires this
                // callback for programmatic setProgress calls (fromUser false) when the value
                // changes, as in refreshView, which then just writes the current volume back.
                volumeSeekBar1.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {

            }
        });
    }

    /**
     * Must be called after construction, since it uses the widgets found in init. Example:
     * setInitParams(true, false) shows the EnZm button and hides its label, and hides the CnZm
     * button and shows its label instead.
     */
    public void setInitParams(boolean enZm, boolean cnZm) {
       this.enZm = enZm;
       this.cnZm =cnZm;
        if (enZm) {
            imageButtonEnZm.setVisibility(View.VISIBLE);
            textViewEnZm.setVisibility(View.GONE);
        } else {
            imageButtonEnZm.setVisibility(View.GONE);
            textViewEnZm.setVisibility(View.VISIBLE);
        }
        if (cnZm) {
            imageButtonCnZm.setVisibility(View.VISIBLE);
            textViewCnZm.setVisibility(View.GONE);
        } else {
            imageButtonCnZm.setVisibility(View.GONE);
            textViewCnZm.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Uses a fresh controller so it shows the currently stored values; the switch_on or switch_off
     * selector is picked per flag.
     */
    private void refreshView() {
        PlayerSettingsController psc = new PlayerSettingsController(getContext());
        if (psc.isShowCnZm()) {
            imageButtonCnZm.setImageResource(R.drawable.selector_btn_setting_switcher_on);
        }else {
            imageButtonCnZm.setImageResource(R.drawable.selector_btn_setting_switcher_off);
        }
        if (psc.isShowEnZm()) {
            imageButtonEnZm.setImageResource(R.drawable.selector_btn_setting_switcher_on);
        }else {
            imageButtonEnZm.setImageResource(R.drawable.selector_btn_setting_switcher_off);
        }
        volumeSeekBar1.setProgress(audioManager.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /**
     * Only the close button receives the listener; super.setOnClickListener is not called, so a
     * tap on the panel body triggers nothing.
     */
    @Override
    public void setOnClickListener(View.OnClickListener l) {
        this.onClickListener = l;
        imageButtonClose.setOnClickListener(this.onClickListener);
    }

    public void setOnParamsChangeListener(OnParamsChangeListener onParamsChangeListener) {
        this.onParamsChangeListener = onParamsChangeListener;
    }

    public interface OnParamsChangeListener {
        /**
         * Every call in this class passes true.
         */
        public void change(boolean isRefresh);
    }
}
