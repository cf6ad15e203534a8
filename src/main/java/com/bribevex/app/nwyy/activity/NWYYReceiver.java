/*
 * Receives broadcasts that record either a study session or a new recitation word, and answers
 * each one with a result broadcast. onReceive reads the RECEIVER_TYPE extra and routes 1 to
 * saveStudyLog and 2 to addRecite. Any other value, including the default 0 when the extra is
 * missing, is ignored. Both handlers run synchronously inside onReceive.
 */
package com.bribevex.app.nwyy.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import com.bribevex.app.nwyy.bean.StudyLogBean;
import com.bribevex.app.nwyy.data.StudyLogData;
import com.alrelor.android.app.recite.jni.ReciteJni;
import com.alrelor.android.tools.util.MLog;
import com.alrelor.android.tools.util.Util;

public class NWYYReceiver extends BroadcastReceiver {
	public static final String RECEIVER_TYPE = "RECEIVER_TYPE";
	/**
	 * The paired result constants are the actions of the reply broadcasts. The study reply carries
	 * a long result and the recite reply an int, so listeners must read each with the matching
	 * getter.
	 */
	public static final int RECEIVER_TYPE_SAVE_STUDY_TIME = 1;
	public static final String RECEIVER_TYPE_SAVE_STUDY_TIME_RESULT = "ACTION_TYPE_SAVE_STUDY_TIME_RESULT";
	public static final int RECIVER_TYPE_SAVE_RECITE = 2;
	public static final String RECIVER_TYPE_SAVE_RECITE_RESULT = "RECIVER_TYPE_SAVE_RECITE_RESULT";

	@Override
	public void onReceive(Context context, Intent intent) {
		if (intent != null) {
			int type = intent.getIntExtra(RECEIVER_TYPE, 0);
			switch (type) {
			// The case labels are literal copies of RECEIVER_TYPE_SAVE_STUDY_TIME and
			// RECIVER_TYPE_SAVE_RECITE and must change together with them.
			case 1:
				saveStudyLog(context, intent);
				break;
			case 2:
				addRecite(context, intent);
				break;
			}
		}
	}

	/**
	 * 保存学习日志
	 */
	private void saveStudyLog(Context context, Intent intent) {
		long bookId = intent.getLongExtra("bookId", 0);
		long mediaId = intent.getLongExtra("mediaId", 0);
		String mediaNo = intent.getStringExtra("mediaNo");
		String mediaTitle = intent.getStringExtra("mediaTitle");
		long startTime = intent.getLongExtra("startTime", 0);
		int studyType = intent.getIntExtra("studyType", 0);
		MLog.i("记录学习时间: bookId:" + bookId + " mediaId:" + mediaId + " mediaNo:" + mediaNo + " mediaTitle:"
				+ mediaTitle + " startTime:" + startTime + " studyType:" + studyType);
		StudyLogBean studyLogBean = new StudyLogBean();
		studyLogBean.setBookId(bookId);
		studyLogBean.setMediaId(mediaId);
		studyLogBean.setMediaNo(mediaNo);
		studyLogBean.setTitle(mediaTitle);
		// startTime arrives in milliseconds. Start and end are stored in seconds, and the duration
		// is the elapsed seconds until now, truncated, while createTime keeps the raw
		// milliseconds. For startTime 1,000,000 and a current time of 1,095,500, staTime is 1000,
		// endTime 1095 and studyTimes 95. A missing startTime gives 0, so the duration becomes the
		// seconds since the epoch.
		studyLogBean.setStaTime(startTime / 1000);
		studyLogBean.setEndTime(System.currentTimeMillis() / 1000);
		studyLogBean.setStudyTimes((int) ((System.currentTimeMillis() - startTime) / 1000));
		studyLogBean.setCreateTime(startTime);
		studyLogBean.setCreateDate(Util.getDateInt(startTime));
		studyLogBean.setStudyType(studyType);
		StudyLogData sld = new StudyLogData(context);
		long n = sld.insert(studyLogBean);
		Intent returnIntent = new Intent(RECEIVER_TYPE_SAVE_STUDY_TIME_RESULT);
		returnIntent.putExtra("result", n);
		// Success is judged only by insert returning a positive value.
		returnIntent.putExtra("msg", (n > 0) ? "记录成功" : "记录失败");
		context.sendBroadcast(returnIntent);
	}

	/**
	 * 添加单词记忆
	 */
	private void addRecite(Context context, Intent intent) {
		String word = intent.getStringExtra("word");
		String des = intent.getStringExtra("des");
		String pho = intent.getStringExtra("pho");
		byte[] imgData = intent.getByteArrayExtra("imgData");
		byte[] soundData = intent.getByteArrayExtra("soundData");
		MLog.i("添加单词记忆: word:" + word + " des:" + des + " pho:" + pho + " imgData:"
				+ ((imgData != null) ? imgData.length : "null") + " soundData:"
				+ ((soundData != null) ? soundData.length : "null"));
		ReciteJni reciteJni = ReciteJni.getInstance();
		try {
			// The calls run in a fixed order: InitTable(1), Add_Begin, Add_Word, then Add_End. An
			// exception at any step skips the success reply and sends result 0 instead.
			reciteJni.InitTable(1);
			reciteJni.Add_Begin();
			reciteJni.Add_Word(word, des, pho, imgData, soundData);
			reciteJni.Add_End();
			Intent returnIntent = new Intent(RECIVER_TYPE_SAVE_RECITE_RESULT);
			returnIntent.putExtra("result", 1);
			returnIntent.putExtra("msg", "记录成功");
			context.sendBroadcast(returnIntent);
		} catch (Exception e) {
			Intent returnIntent = new Intent(RECIVER_TYPE_SAVE_RECITE_RESULT);
			returnIntent.putExtra("result", 0);
			returnIntent.putExtra("msg", "记录失败");
			context.sendBroadcast(returnIntent);
		}
	}
}
