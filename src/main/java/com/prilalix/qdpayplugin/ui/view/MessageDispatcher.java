/*
 * Runs on the looper it is given and turns messages, keyed by msg.what, into calls on the owning
 * PasswordView. Code -100 carries a String that is shown in a dialog after progress is dismissed.
 * Codes 500 to 503 carry an optional balance, transfer, repayment or consume result. Code 505
 * starts submitPayment, and any other code only dismisses progress.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.util.DialogUtil;
import com.prilalix.qdpayplugin.balance.BalanceResult;
import com.prilalix.qdpayplugin.consume.ConsumeResponse;
import com.prilalix.qdpayplugin.repay.RepayResult;
import com.prilalix.qdpayplugin.transfer.TransferResult;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

/**
 * Holds only the owner; all of its state lives in PasswordView, so messages must be handled on a
 * looper where touching that view is allowed.
 */
class MessageDispatcher extends Handler {
	final PasswordView owner;
	 MessageDispatcher(PasswordView owner, Looper looper) {
		super(looper);
		this.owner = owner;
	}
	
	@Override
	public void handleMessage(Message msg) {
	     PayPluginHelper.logDebug("msg:"+msg.what);
	     switch(msg.what){
	     case -100:
	    	 owner.dismissProgress();
	    	 String text = (String)msg.obj;
	    	 PayPluginHelper.logDebug(text);
	    	 DialogUtil.showMessage(owner.activity, text, null);
	    	 break;
	     // 500 and 501 are posted by BalanceResultCallback and TransferResultCallback, which have already
	     // dismissed progress.
	     case 500:
	    	 BalanceResult balanceResult = null;
	    	 // When obj is null the result stays null and is still passed on, so each show method
	    	 // must handle a missing result.
	    	 if(msg.obj != null) {
	    		 balanceResult = (BalanceResult)msg.obj;
	    	 }
	    	 owner.showQueryResult(balanceResult);
	    	 break;
	    	 
	    	 
	     case 501:
	    	 TransferResult transferResult = null;
	    	 if(msg.obj != null) {
	    		 transferResult = (TransferResult)msg.obj;
	    	 }
	    	 owner.showTransferResult(transferResult);
	    	 break;
	     case 502:
	    	 RepayResult repayResult = null;
	    	 if(msg.obj != null) {
	    		 repayResult = (RepayResult)msg.obj;
	    	 }
	    	 owner.showRepaymentResult(repayResult);
	    	 break;
	     case 503:
	    	 ConsumeResponse consumeResponse = null;
	    	 if(msg.obj != null) {
	    		 consumeResponse = (ConsumeResponse)msg.obj;
	    	 }
	    	 owner.showConsumeResult(consumeResponse);
	    	 break;
	     // Unlike the other codes, 505 neither reads msg.obj nor dismisses progress before handing
	     // control back to the owner.
	     case 505:

	 		 owner.submitPayment();
	     
	    	 break;
	     // Any code that is not listed, 14 or 15 for example, ends progress and shows nothing
	     // else.
	     default:
	    	 owner.dismissProgress();
	     }
     }
}
