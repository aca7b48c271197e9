/*
 * Intent that carries the payer's session and pay-type details between the payment screens.
 */
package com.prilalix.xqd.publicpay.tools;

import android.content.Intent;

/**
 * 缴费界面间传递用户信息的Intent: extras user_id, user_ticket, pay_type(int), user_name, payTypes,
 * listSn.
 */
public class PublicPayIntent extends Intent {

	public PublicPayIntent(String userId, String userTicket, int payType,
			String userName, String payTypes, String listSn) {
		putExtra("user_id", userId);
		putExtra("user_ticket", userTicket);
		// Stored as an int, so readers must use getIntExtra; getStringExtra would return null.
		putExtra("pay_type", payType);
		putExtra("user_name", userName);
		putExtra("payTypes", payTypes);
		putExtra("listSn", listSn);
	}
}
