/*
 * Balance query page for request type 602. After a swipe it sends a balance request from the
 * client query bean plus the card data, and QueryCallback moves the flow on through flowHandler.
 * Each instance stores a new guid in plugin data. Back calls QDDrveSo onDestroy and reports a
 * cancelled query.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

import com.prilalix.net.RequestManager;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.model.QueryBean;
import com.prilalix.qdpayplugin.balance.BalanceRequest;
import com.prilalix.qdpayplugin.problem.ProblemResult;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

public class QueryView extends BusinessView {
    private String           guid = "";
    private QueryBean        queryBean = getPluginData().getClientQueryBean();
    ProblemResult            queryResult;

    public QueryView(QDPayPluginActivity activity,
                     PageController container) {
        super(activity, container);
        guid = PayPluginHelper.generateUuid();
        getPluginData().setGuid(guid);
    }

    @Override
    public void onSubmit(String cardNum, String elfinNum, String deviceType, String publicKey, String privateKey, String trackData) {
        super.onSubmit(cardNum, elfinNum, deviceType, publicKey, privateKey, trackData);
    }

    @Override
    public void onShown() {
        container.getTitleButton().setVisibility(View.VISIBLE);
        container.getTitleButton().setOnClickListener(
                new QueryBackListener(this));

        super.onShown();
    }

    @Override
    public void startTransaction() {
        postProgress(activity, "提示", "交易验证中，请稍候");
        // Each optional bean value becomes "" when the bean or the value is null, so a missing
        // store name is sent as "". The query id and merchant number are read from the bean
        // directly.
        String exchangeCode = queryBean != null && queryBean.getExchangeCode() != null ? queryBean
                .getExchangeCode().toString() : "";
        String storeNo = queryBean != null && queryBean.getStoreNo() != null ? queryBean
                .getStoreNo() : "";
        String storeName = queryBean != null && queryBean.getStoreName() != null ? queryBean
                .getStoreName() : "";
        String devId = queryBean != null && queryBean.getDevId() != null ? queryBean
                .getDevId() : "";
        // The request's orderId argument is filled from the bean's getAppSign.
        String orderId = queryBean != null && queryBean.getAppSign() != null ? queryBean
                .getAppSign() : "";
        String merchantName = queryBean != null && queryBean.getMerchantName() != null ? queryBean
                .getMerchantName() : "";
        String merchantPass = queryBean != null && queryBean.getMerchantPass() != null ? queryBean
                .getMerchantPass() : "";
        String qdl = getPluginData().getQdLocation();
        // Besides the card data, the request carries spiritNo with any answers from the question
        // dialogs, the device info from plugin data and the fixed string "android".
        BalanceRequest balanceRequest = new BalanceRequest(activity, this,
                queryBean.getQueryId(), guid, queryBean.getMerchantNo(), elfinNum,
                PayPluginHelper.getDeviceId(), exchangeCode, storeNo,
                cardNum, trackData, qdl, deviceType, storeName, devId, orderId,
                merchantName, merchantPass, getPluginData().getDeviceinfo(), "android",
                spiritNo + "", elfinNum,
                PayPluginHelper.getMetaDataString("channels", activity));
        // Asynchronous. QueryCallback handles the result and posts the next step to flowHandler.
        RequestManager.getInstance().executeAsync(balanceRequest, new QueryCallback(this));
    }

    @Override
    public void onBack() {
        PayPluginHelper.logDebug("QDBalanceView:onBack");
        dismissProgress();
        QDDrveSo.getInstance(this.activity).onDestroy();
        // Unlike PaymentView, the cancel result is sent without any check once QDDrveSo onDestroy
        // has run.
        activity.sendBalanceResult(0, "取消", "", "");
    }
}
