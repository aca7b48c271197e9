/*
 * Routes the transfer reply into the page's flowHandler: code 1 sends 11, code 2 saves answer data
 * and questions and sends 200, other integers send 3.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.net.Callback;
import com.prilalix.net.Response;

class TransferResponseHandler implements Callback {
    final TransferView transferView ;

	TransferResponseHandler(TransferView transferView) {
		this.transferView = transferView;
	}

	@Override
	public void onResponse(Response response) {
		// The progress opened by startTransaction closes before the code is read, whatever the
		// outcome.
		transferView.dismissProgress();
		// 获取返回值
		transferView.result = response.getData();

		switch (Integer.parseInt(transferView.result.getCode())) {
			case 1:// 成功
				transferView.flowHandler.sendEmptyMessage(11);
				break;
			case 2:// 问题
				transferView.spiritNo = transferView.result.getAnswerData();
				transferView.questions = transferView.result.getProblemList();
				transferView.flowHandler.sendEmptyMessage(200);
				break;
			default:// 失败
				transferView.flowHandler.sendEmptyMessage(3);
				break;
		}
	}
}
