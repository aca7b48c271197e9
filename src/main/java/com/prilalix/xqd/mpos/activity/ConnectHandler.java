/*
 * Runs on the given Looper and turns integer message codes from the Bluetooth and transaction flow
 * into MposConnectActivity UI and lifecycle calls. Connection codes 1, 2, -1, -4, -3 and 9 change
 * the displayed connection state, and -3 and 9 also stop the transaction service. Codes 3, 4, 5
 * and 8 start or stop the service and close the screen with a result, and 6 and 10 show trade
 * details. Codes not listed are ignored.
 */
package com.prilalix.xqd.mpos.activity;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;

/**
 * 蓝牙连接与交易结果处理器
 */
class ConnectHandler extends Handler {

	final MposConnectActivity activity;

	ConnectHandler(MposConnectActivity activity, Looper looper) {
		super(looper);
		this.activity = activity;
	}

	@Override
	public void handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// 蓝牙已连接
			activity.showConnectedState();
			break;
		case 2:
			// 蓝牙正在连接
			activity.showConnectingState();
			break;
		case -1:
			// 蓝牙连接失败
			activity.showDisconnectedState();
			break;
		case -4:
			// 未连接
			activity.showToast("请确认mpos已开机并在可连接范围内");
			activity.showDisconnectedState();
			break;
		case -3:
			// 蓝牙打开失败
			activity.showToast("蓝牙打开失败，请重启蓝牙或者手机");
			activity.stopTransactionService();
			activity.showDisconnectedState();
			break;
		case 3:
			// 开始交易
			activity.startTransactionService();
			break;
		case 4:
			// 交易完成
			activity.stopTransactionService();
			activity.finishWithResult();
			break;
		case 5:
			// 交易取消
			activity.stopTransactionService();
			activity.cancelWithResult();
			break;
		case 6:
			// 扣款
			if ("consume".equals(activity.requestType)) {
				activity.showTradeResult();
			}
			break;
		case 7:
			// 蓝牙恢复
			activity.handleBluetoothRecovery();
			break;
		case 8:
			// 充值完成
			activity.stopTransactionService();
			activity.returnResponse();
			break;
		case 9:
			// 蓝牙关闭
			activity.showToast("蓝牙已经关闭");
			activity.stopTransactionService();
			activity.showDisconnectedState();
			break;
		case 10:
			// 如果是查余额，给出提示
			if ("1".equals(MposConnectActivity.trackType)) {
				activity.titleText.setText("查余额");
				activity.consumeDetailLayout.setVisibility(View.GONE);
			} else if ("2".equals(MposConnectActivity.trackType)) {
				activity.titleText.setText("收款");
				activity.showTradeResult();
			}
			break;
		}
	}
}
