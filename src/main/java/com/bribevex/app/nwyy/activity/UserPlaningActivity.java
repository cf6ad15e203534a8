package com.bribevex.app.nwyy.activity;

import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.bribevex.app.nwyy.R;
import com.bribevex.app.nwyy.bean.PlanBean;
import com.bribevex.app.nwyy.bean.TodayPlanBean;
import com.bribevex.app.nwyy.data.PlanData;
import com.bribevex.app.nwyy.data.TodayPlanData;
import com.alrelor.android.tools.util.AppUtil;
import com.alrelor.android.tools.util.MLog;

import java.io.File;
import java.io.FileOutputStream;

/**
 * 执行用户自定义的学习计划: 拍照、录音,完成任务<br>
 * 文件保存在 STUDY_LOG_DATA/日期/今日计划ID_时间.jpg(.amr),由 {@link UserPlanFileActivity} 查看
 */
public class UserPlaningActivity extends MyActivity {
	private static final int REQUEST_PHOTO = 1;
	/** 计划名称 */
	private TextView textView1 = null;
	/** 计划说明 */
	private TextView textView2 = null;
	/** 已有的照片和录音 */
	private TextView textView3 = null;
	/** 拍照 */
	private Button button1 = null;
	/** 录音/停止录音 */
	private Button button2 = null;
	/** 完成任务 */
	private Button buttonSave = null;

	private TodayPlanBean tpb = null;
	private MediaRecorder mediaRecorder = null;
	/** 开始学习的时间 */
	private long startTime = 0;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_user_planing);
		textView1 = (TextView) findViewById(R.id.textView1);
		textView2 = (TextView) findViewById(R.id.textView2);
		textView3 = (TextView) findViewById(R.id.textView3);
		button1 = (Button) findViewById(R.id.button1);
		button2 = (Button) findViewById(R.id.button2);
		buttonSave = (Button) findViewById(R.id.buttonSave);

		button1.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_PHOTO);
			}
		});
		button2.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (mediaRecorder == null) {
					startRecord();
				} else {
					stopRecord();
				}
			}
		});
		buttonSave.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				stopRecord();
				savePlan(true);
				sendMessage("任务完成!");
				finish();
			}
		});
		requestIntent(getIntent());
	}

	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		requestIntent(intent);
	}

	@Override
	protected void onResume() {
		super.onResume();
		startTime = System.currentTimeMillis();
	}

	@Override
	protected void onPause() {
		super.onPause();
		stopRecord();
		savePlan(false);
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == REQUEST_PHOTO && resultCode == RESULT_OK && data != null && tpb != null) {
			Bitmap bitmap = (Bitmap) data.getExtras().get("data");
			File file = getPlanFile(".jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (Exception e) {
				MLog.e("保存照片出错:" + e);
			}
			refreshFiles();
		}
	}

	private void requestIntent(Intent intent) {
		tpb = new TodayPlanData(this).findById(intent.getLongExtra(UserPlanFileActivity.TODAY_PLAN_ID_KEY, 0));
		if (tpb == null) {
			sendMessage("参数错误！");
			finish();
			return;
		}
		PlanBean planBean = new PlanData(this).findById(tpb.getPlanId());
		textView1.setText(tpb.getPlanName());
		textView2.setText(tpb.getPlanExplain());
		button1.setVisibility(planBean != null && planBean.getPlanPhotograp() == 1 ? View.VISIBLE : View.GONE);
		button2.setVisibility(planBean != null && planBean.getPlanRecord() == 1 ? View.VISIBLE : View.GONE);
		refreshFiles();
	}

	/**
	 * 显示已拍的照片和录音个数
	 */
	private void refreshFiles() {
		textView3.setText("照片:" + UserPlanFileActivity.getPlanStudyJpgFiles(tpb).size() + "张  录音:"
				+ UserPlanFileActivity.getPlanStudyAmrFiles(tpb).size() + "段");
	}

	/**
	 * 新的计划文件: STUDY_LOG_DATA/计划日期/今日计划ID_时间+扩展名
	 */
	private File getPlanFile(String ext) {
		File dir = new File(AppUtil.getWorkDir() + File.separator + "STUDY_LOG_DATA" + File.separator + tpb.getPlanDate());
		dir.mkdirs();
		return new File(dir, tpb.getTodayPlanId() + "_" + System.currentTimeMillis() + ext);
	}

	private void startRecord() {
		try {
			mediaRecorder = new MediaRecorder();
			mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
			mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
			mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
			mediaRecorder.setOutputFile(getPlanFile(".amr").getPath());
			mediaRecorder.prepare();
			mediaRecorder.start();
			button2.setText("停止录音");
		} catch (Exception e) {
			MLog.e("录音出错:" + e);
			mediaRecorder.release();
			mediaRecorder = null;
			sendMessage("录音失败!");
		}
	}

	private void stopRecord() {
		if (mediaRecorder != null) {
			try {
				mediaRecorder.stop();
			} catch (Exception e) {
				MLog.e("停止录音出错:" + e);
			}
			mediaRecorder.release();
			mediaRecorder = null;
			button2.setText("录音");
			refreshFiles();
		}
	}

	/**
	 * 记录学习时长,完成时标记计划已完成
	 */
	private void savePlan(boolean done) {
		if (tpb != null && startTime > 0) {
			tpb.setPlanTimes(tpb.getPlanTimes() + (int) ((System.currentTimeMillis() - startTime) / 1000));
			if (done) {
				tpb.setPlanTotalProgress(100);
				tpb.setPlanStatus(1);
			}
			new TodayPlanData(this).update(tpb);
			startTime = 0;
		}
	}

}
