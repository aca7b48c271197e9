/*
 * Turns mpos status broadcasts, told apart by their type extra, into numeric what codes on the
 * activity's mainHandler. For the types that carry a payload, it first stores the str extra, in
 * responseStr or in the static trackType. What each code shows is left to the handler; this class
 * only maps strings to numbers.
 */
package com.prilalix.xqd.mpos.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

/**
 * mpos 状态广播接收器，把通知转为处理器消息
 */
class StatusBroadcastReceiver extends BroadcastReceiver {

	final MposConnectActivity activity;

	StatusBroadcastReceiver(MposConnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Only this action is handled; any other action this receiver gets is ignored, and so is
		// an unknown type.
		if (intent.getAction().equals("com.qiadnai.xqd.intent.action.mpos.exit")) {
			String type = intent.getStringExtra("type");
			String str = intent.getStringExtra("str");
			// The literal is compared first, so a missing type extra falls through every branch
			// without error; connect_break_off reuses code 2 of connect_doing, so the handler
			// cannot tell the two apart.
			if ("connect_ok".equals(type)) {
				// 蓝牙连接成功
				activity.mainHandler.sendEmptyMessage(1);
			} else if ("connect_doing".equals(type)) {
				// 蓝牙连接中
				activity.mainHandler.sendEmptyMessage(2);
			} else if ("connect_fail".equals(type)) {
				// 蓝牙连接失败
				activity.mainHandler.sendEmptyMessage(-1);
			} else if ("connect_no".equals(type)) {
				// 未连接设备
				activity.mainHandler.sendEmptyMessage(-4);
			} else if ("connect_error".equals(type)) {
				// 蓝牙打开失败
				activity.mainHandler.sendEmptyMessage(-3);
			} else if ("connect_break_off".equals(type)) {
				// 连接中断
				activity.mainHandler.sendEmptyMessage(2);
			} else if ("transer_complete".equals(type)) {
				// 交易完成
				activity.responseStr = str;
				// responseStr is stored before message 4 is queued, so the result string is in
				// place when the handler takes it.
				activity.mainHandler.sendEmptyMessage(4);
			} else if ("transer_cancel".equals(type)) {
				// 交易取消
				activity.mainHandler.sendEmptyMessage(5);
			} else if ("repay_record".equals(type)) {
				// 消费记录
				activity.mainHandler.sendEmptyMessage(6);
			} else if ("connect_recovery".equals(type)) {
				// 蓝牙恢复
				activity.mainHandler.sendEmptyMessage(7);
			} else if ("connect_type".equals(type)) {
				// 获取类型
				MposConnectActivity.trackType = str;
				// trackType is static, so every MposConnectActivity instance shares it; it is set
				// before message 10 is queued.
				activity.mainHandler.sendEmptyMessage(10);
			} else if ("connect_blue_boolth_close".equals(type)) {
				// 蓝牙已关闭
				activity.mainHandler.sendEmptyMessage(9);
			} else if ("recharge_complete".equals(type)) {
				// 充值完成
				activity.mainHandler.sendEmptyMessage(8);
				activity.responseStr = str;
			}
		}
	}
}
