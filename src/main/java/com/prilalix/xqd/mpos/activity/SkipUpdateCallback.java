/*
 * Dialog callback that starts the transaction service when the update is skipped.
 */
package com.prilalix.xqd.mpos.activity;

import com.prilalix.util.ActionListener;

/**
 * 对话框回调：启动交易服务
 */
class SkipUpdateCallback implements ActionListener {

	final MposConnectActivity activity;

	SkipUpdateCallback(MposConnectActivity activity) {
		this.activity = activity;
	}

	@Override
	public void onAction() {
		activity.startTransactionService();
	}
}
