/*
 * Routes the repayment reply: code 1 sends message 11, code 2 stores the answer data and question
 * list then sends 200, any other integer sends 3.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.net.Callback;
import com.prilalix.net.Response;

class RepaymentResponseHandler implements Callback {
    final CardRepaymentView repaymentView ;

	RepaymentResponseHandler(CardRepaymentView repaymentView) {
		this.repaymentView = repaymentView;
	}

	@Override
	public void onResponse(Response response) {
		repaymentView.dismissProgress();
		// 获取返回值
		repaymentView.result = response.getData();

		// A non-integer code throws NumberFormatException from parseInt instead of reaching the
		// default branch.
		switch (Integer.parseInt(repaymentView.result.getCode())) {
			case 1:// 成功
				repaymentView.flowHandler.sendEmptyMessage(11);
				break;
			case 2:// 问题
				repaymentView.spiritNo = repaymentView.result.getAnswerData();
				repaymentView.questions = repaymentView.result.getProblemList();
				repaymentView.flowHandler.sendEmptyMessage(200);
				break;
			default:// 失败
				repaymentView.flowHandler.sendEmptyMessage(3);
				break;
		}
	}
}
