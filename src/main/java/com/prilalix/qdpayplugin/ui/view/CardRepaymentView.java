/*
 * Drives a credit card repayment page. The constructor snapshots the app's repayment bean and
 * registers a fresh transaction id. startTransaction packs that bean, the swiped card data and
 * device details into a CardRepayRequest, and RepaymentResponseHandler routes the reply into the
 * inherited flowHandler. The title button, wired in onShown, ends the page through onBack, which
 * always releases the QDDrveSo driver first.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

import com.prilalix.net.RequestManager;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.model.ProfileInfo;
import com.prilalix.qdpayplugin.cardrepay.CardRepayRequest;
import com.prilalix.qdpayplugin.problem.ProblemResult;
import com.prilalix.qdpayplugin.repay.RepayResult;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

/**
 * 信用卡还款页
 */
public class CardRepaymentView extends BusinessView {
	
	private ProfileInfo repaymentBean;

	ProblemResult result;

	/**
	 * Set once per page; the same value goes to the app and into each request this page sends.
	 */
	private String guid = "";
	
	public CardRepaymentView(QDPayPluginActivity activity, PageController pageController) {
		super(activity, pageController);
		
		repaymentBean = this.getApp().getClientRepaymentBean();
		
		// 0. 初始化全局配置
		guid = PayPluginHelper.generateUuid();
		this.getApp().setGuid(guid);

	}
	
	@Override
	public void onSubmit(String cardNum, String elfinNum, String deviceType,
			String publicKey, String privateKey, String trackData) {
		super.onSubmit(cardNum, elfinNum, deviceType, publicKey, privateKey, trackData);
	}

	@Override
	public void onShown() {
		container.getTitleButton().setVisibility(View.VISIBLE);
		container
				.getTitleButton().setOnClickListener(new RepaymentBackListener(this));

		super.onShown();
	}

	@Override
	public void startTransaction() {
		// 发送请求
		this.postProgress(activity, "提示", "交易验证中，请稍候");

		// Read fresh from the app here, while repaymentBean is the copy taken in the constructor;
		// card type, order number and remark come from that copy.
		ProfileInfo bean = getApp().getClientRepaymentBean();

		String cardType = "";
		String orderNo = "";
		String remark = "";
		if(repaymentBean != null && repaymentBean.getCardType() != null){
			cardType = repaymentBean.getCardType().toString();
		}

		if(repaymentBean != null && repaymentBean.getOrderNo() != null){
			orderNo = repaymentBean.getOrderNo();
		}

		if(repaymentBean != null && repaymentBean.getRemark() != null){
			remark = repaymentBean.getRemark();
		}
		
		String qd_location = getApp().getQdLocation();
		
		String cardNo = "";
		String expDate = "";
		String pan = "";
		// Defaults such as "0" reach the request only when bean is null; otherwise the getters'
		// values replace them, null ones included.
		String storableCardNo = "0";
		String blindingCardNo = "0";
		String bankName = "";
		String bankCode = "";
		String bankBranch = "";
		String telephone = "";
		
		if (bean != null) {
			// Receiver phone, name and card number, as parseRepaymentRequest stores them.
			cardNo = bean.getCvn();
			expDate = bean.getExpDate();
			pan = bean.getPan();
			storableCardNo = bean.getStorableCardNo();
			blindingCardNo = bean.getBlindingCardNo();
			bankName = bean.getCardNo();
			bankCode = bean.getBankName();
			bankBranch = bean.getBankBranch();
			telephone = bean.getTelephone();
		}

		// Arguments are matched by position only and nearly all are Strings, so a reordering still
		// compiles; "payforcreditcard" sets the request type, and spiritNo, which the response
		// handler fills with answer data on code 2, is sent as text.
		CardRepayRequest request = new CardRepayRequest(activity, this,
				repaymentBean.getMerchantId(),guid, repaymentBean.getAmount(), elfinNum, PayPluginHelper.getDeviceId(),
				storableCardNo, blindingCardNo, cardType, orderNo,
				cardNum, trackData, qd_location, cardNo, expDate, repaymentBean.getPayeeName(),repaymentBean.getPayeeBank(), repaymentBean.getAttachInfo() , 
				bankCode, bankName, bankBranch, deviceType,remark,getApp().getDeviceinfo(),
				telephone, pan,"payforcreditcard","android",""+spiritNo,elfinNum,PayPluginHelper.getMetaDataString("channels", activity));
		RequestManager.getInstance().sendRequest(request, new RepaymentResponseHandler(this));
        
	}

	@Override
    public void onBack() {
    	dismissProgress();
    	// Opened directly as the repayment entry (type 608), the page ends the flow with result
    	// "0" and no RepayResult; the cast selects the RepayResult overload of sendBankResult.
    	if(this.getApp().getClientReqType() == 608) {// 信用卡还款入口
			QDDrveSo.getInstance(activity).onDestroy();
    		activity.sendBankResult("0", "", (RepayResult) null);
    	} else {
			QDDrveSo.getInstance(activity).onDestroy();
    		super.onBack();
    	}
    }

}
