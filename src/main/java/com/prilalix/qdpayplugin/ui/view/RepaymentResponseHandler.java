package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.net.Callback;
import com.prilalix.net.Response;

class RepaymentResponseHandler implements Callback {
    final CardRepaymentView qDPayPluginCardRepaymentView ;

	RepaymentResponseHandler(CardRepaymentView qDPayPluginCardRepaymentView) {
		this.qDPayPluginCardRepaymentView = qDPayPluginCardRepaymentView;
	}

	@Override
	public void onResponse(Response response) {
		// Progress is closed before parsing, so it is gone even if the status cannot be parsed.
		qDPayPluginCardRepaymentView.dismissProgress();
		// 获取返回值
		qDPayPluginCardRepaymentView.result = response.getData();

		// Status must be a numeric string, or parseInt throws. Only 1 and 2 are told apart; every
		// other number counts as failure.
		switch (Integer.parseInt(qDPayPluginCardRepaymentView.result.getCode())) {
			case 1:// 成功
				qDPayPluginCardRepaymentView.flowHandler.sendEmptyMessage(11);
				break;
			case 2:// 问题
				// The answer data and question list are stored before message 200 is posted, so
				// they are in place when it is handled.
				qDPayPluginCardRepaymentView.spiritNo = qDPayPluginCardRepaymentView.result.getAnswerData();
				qDPayPluginCardRepaymentView.questions = qDPayPluginCardRepaymentView.result.getProblemList();
				qDPayPluginCardRepaymentView.flowHandler.sendEmptyMessage(200);
				break;
			default:// 失败
				qDPayPluginCardRepaymentView.flowHandler.sendEmptyMessage(3);
				break;
		}
	}
}
