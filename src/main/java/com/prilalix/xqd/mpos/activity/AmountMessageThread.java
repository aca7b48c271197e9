/*
 * Starts a card transaction on the service's Bluetooth manager from its own thread. Type 5 takes
 * the amount and prompt from the service's request type, type 1 sends no texts, and every other
 * type sends only the amount-entry prompt.
 */
package com.prilalix.xqd.mpos.activity;

import android.os.Looper;

class AmountMessageThread extends Thread {
	final TransactionService service;
	final int type;

	AmountMessageThread(TransactionService ts, int type) {
		super();
		this.service = ts;
		this.type = type;
	}

	@Override
	public void run() {
		Looper.prepare();
		if (type == 5) {
			double money = 0.0;
			String txt = "";
			if ("transferv2".equals(service.requestType)) {
				txt = " 转账金额：";
				money = Double.parseDouble(service.contractInfo.getRate());
			} else if ("repaymentv2".equals(service.requestType)) {
				txt = " 还款金额：";
				money = Double.parseDouble(service.profileInfo.getValidDate());
			}
			else if("pay".equals(service.requestType)){
				txt = " 消费金额：";
				money = Double.parseDouble(service.payMoney);
			}
			// The amount is sent in hundredths, zero-padded to twelve digits, so 12.34 becomes
			// 1234 and then "000000001234". An unmatched request type sends all zeros with an
			// empty prompt.
			String amount12 = String.format("%012.0f", money * 100);
			service.bluetoothManager.startTransaction(0, type, amount12,
					null, txt);
		} else if (type == 1) {
			service.bluetoothManager.startTransaction(0, type, null, null, null);
		} else {
			service.bluetoothManager.startTransaction(0, type, null, null, " 请输入金额：");
		}
	}
}
