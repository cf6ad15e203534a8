package com.alrelor.android.tools.guardian.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.telephony.TelephonyManager;

import com.alrelor.android.tools.util.MLog;

/**
 * 监听系统广播
 */

public class PhoneReceiver extends BroadcastReceiver {

	private static final String SMS_BROADCAST_ACTION = "android.provider.Telephony.SMS_RECEIVED";
	/** 广播类型 */
	private static final String SMS_SEND_ACTIOIN = "SMS_SEND_ACTIOIN";

	private static final String SMS_DELIVERED_ACTION = "SMS_DELIVERED_ACTION";

	private static final String PHONE_STATE_ACTION = "android.intent.action.PHONE_STATE";

	private static final String NEW_OUTGOING_CALL_ACTION = "android.intent.action.NEW_OUTGOING_CALL";

	/*
	 * 记录电话状态与拨出号码，短信广播不做处理
	 */
	@Override
	public void onReceive(Context context, Intent intent) {
		// The two SMS actions are matched only so that they are skipped.
		if (SMS_DELIVERED_ACTION.equals(intent.getAction())) {
			// SMS_DELIVERED 短信发送成功 action 的广播对象，不做处理
		} else if (SMS_BROADCAST_ACTION.equals(intent.getAction())) {
			// SMS_RECEIVED 短信接收成功 action 的广播对象，不做处理
		} else if (PHONE_STATE_ACTION.equals(intent.getAction())) {
			// PHONE_STATE 电话alert事件的广播对象
			/* 获取来电号码 */
			String phoneNumber = intent
					.getStringExtra(TelephonyManager.EXTRA_INCOMING_NUMBER);
			/* 获取电话管理器 */
			TelephonyManager tm = (TelephonyManager) context
					.getSystemService(Context.TELEPHONY_SERVICE);
			// The call state comes from TelephonyManager when the broadcast arrives, not from an
			// extra in the intent.
			switch (tm.getCallState()) {
			/* CALL_STATE_RINGING 呼入中 */
			case TelephonyManager.CALL_STATE_RINGING:
				MLog.i("来电话了，来电话了。" + phoneNumber);
				break;
			/* CALL_STATE_OFFHOOK 接听模式 */
			case TelephonyManager.CALL_STATE_OFFHOOK:
				MLog.i("开始通话了:" + phoneNumber);
				break;
			/* CALL_STATE_IDLE 待机模式 */
			case TelephonyManager.CALL_STATE_IDLE:
				MLog.i("电话挂断了。" + phoneNumber);
				break;
			}
		} else if (NEW_OUTGOING_CALL_ACTION.equals(intent.getAction())) {
			// For an outgoing call, the number is read from the ordered broadcast's result data,
			// not from an extra.
			MLog.i("我开始拨打电话了，号码是：" + getResultData());
		}
	}
}
