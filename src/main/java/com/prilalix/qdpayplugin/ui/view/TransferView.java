/*
 * Drives a transfer page. The constructor snapshots the app's transfer bean and registers a new
 * transaction id. startTransaction sends the contract and swiped card details as a
 * CardRepayRequest of type "transfer", and TransferResponseHandler routes the reply into the
 * inherited flowHandler. onBack, wired to the title button, always destroys the driver before
 * leaving.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

import com.prilalix.net.RequestManager;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.model.ContractInfo;
import com.prilalix.qdpayplugin.cardrepay.CardRepayRequest;
import com.prilalix.qdpayplugin.problem.ProblemResult;
import com.prilalix.qdpayplugin.transfer.TransferResult;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

/**
 * 转账
 */
public class TransferView extends BusinessView {

	private ContractInfo transferBean;


	ProblemResult result;

	/**
	 * One id per page, shared with the app and sent with each request this page makes.
	 */
	private String guid = "";

	public TransferView(QDPayPluginActivity activity, PageController pageController) {
		super(activity, pageController);
		
		transferBean = this.getApp().getClientTransferBean();
		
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
				.getTitleButton().setOnClickListener(new TransferBackListener(this));
		super.onShown();
	}

	@Override
	public void startTransaction() {
		
		this.postProgress(activity, "提示", "交易验证中，请稍候");

		// The contract fields come from this fresh read; card type and order number come from the
		// constructor's copy.
		ContractInfo bean = getApp().getClientTransferBean();

		PayPluginHelper.logDebug("inputTransferPassword:");
		
		
		String cardType = "";
		String orderNo = "";
		String contractNo = "";
		String contractCycle = "";
		String serviceCharge = "";
		// Defaults like "0" for contract type and amount reach the request only when bean is null.
		String contractType = "0";
		String qdTransAmount = "0";
		String cardNo = "";
		String pan = "";
		String contractInfo = "";
		String cardHolderId = "";
		
		String location = getApp().getQdLocation();

		if(transferBean != null && transferBean.getCardType() != null){
			cardType = transferBean.getCardType().toString();
		}

		if(transferBean != null && transferBean.getOrderNo() != null){
			orderNo = transferBean.getOrderNo();
		}
		if(bean != null){
			 contractNo = bean.getGuarantor();
			 contractCycle = bean.getContractCycle();
			 serviceCharge = bean.getServiceCharge();
			 contractType = bean.getContractType();
			 qdTransAmount = bean.getTransAmount();
			 cardNo = bean.getCardNo();
			 pan = bean.getPan();
			 contractInfo = bean.getContractInfo();
			 cardHolderId = bean.getCardHolderId();
		}
		
		// Same request class as repayment, with arguments matched by position only; the "transfer"
		// type string and an empty remark set it apart, and spiritNo carries any answer data saved
		// by TransferResponseHandler.
		CardRepayRequest request = new CardRepayRequest(activity,
				this, transferBean.getMerchantId(), guid,transferBean.getContractName(), elfinNum,
				PayPluginHelper.getDeviceId(), contractType, qdTransAmount, cardType, orderNo, cardNum,
				trackData, location, contractNo, contractCycle, transferBean.getPayeeName(), transferBean.getPayeeBank(), transferBean.getAttachInfo(),
				pan ,cardNo, contractInfo, 
				deviceType, "",getApp().getDeviceinfo(), cardHolderId,  serviceCharge 
				,"transfer","android", ""+spiritNo,elfinNum,PayPluginHelper.getMetaDataString("channels", activity));
		RequestManager.getInstance().sendRequest(request, new TransferResponseHandler(this));
        
	}

	@Override
    public void onBack() {
		PayPluginHelper.logDebug("QDPluginTransferView:onBack");
		dismissProgress();
    	// Opened directly as the transfer entry (607), the page returns result "0" with a null
    	// TransferResult, the cast picking that overload, instead of popping.
    	if(this.getApp().getClientReqType() == 607) {// 转账入口
			QDDrveSo.getInstance(activity).onDestroy();
    		activity.sendBankResult("0", "", (TransferResult) null);
    	} else {
			QDDrveSo.getInstance(activity).onDestroy();
    		super.onBack();
    	}
    }
}
