/*
 * Payment page for request type 601. Once a card is swiped, it sends a payment request built from
 * the client's consume bean, and PaymentCallback moves the flow on through flowHandler. Each
 * instance makes a new guid and stores it in plugin data. A page rebuilt by onCancelSubmit
 * therefore sends with a new guid.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

import com.prilalix.net.RequestManager;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.model.OrderInfo;
import com.prilalix.qdpayplugin.problem.ProblemRequest;
import com.prilalix.qdpayplugin.problem.ProblemResult;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

public class PaymentView extends BusinessView
{

    private String guid = "";
    private OrderInfo consumeBean = getPluginData().getClientConsumeBean();
    /**
     * Last payment result, written by PaymentCallback and read by later steps.
     */
    ProblemResult response;

    public PaymentView(QDPayPluginActivity activity, PageController container)
    {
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
        PayPluginHelper.logDebug("QDPluginPaymentView:onShow");
        container.getTitleButton().setVisibility(View.VISIBLE);
        container.getTitleButton().setText("返回");
        container.getItemButton().setVisibility(View.INVISIBLE);
        container.getTitleButton().setOnClickListener(new PaymentBackListener(this));
        super.onShown();
    }

    @Override
    public void startTransaction() {
        postProgress(activity, "提示", "交易验证中，请稍候");
        // Only the display info and additional info fall back to "" when missing; the other
        // consume bean fields are read directly.
        String items=consumeBean==null||consumeBean.getDisplayInfo()==null?"":consumeBean.getDisplayInfo().toString();
        String payMethod=consumeBean==null||consumeBean.getAddInfo()==null?"":consumeBean.getAddInfo();
        String qdl = getPluginData().getQdLocation();
        // spiritNo carries the answer numbers gathered by AnswerCallback, so a request re-sent
        // after the questions includes them. elfinNum is passed in two positions.
        ProblemRequest eRequest=new ProblemRequest(activity,this,consumeBean.getAppSign(),guid,consumeBean.getAppOrderid(),elfinNum,
                PayPluginHelper.getDeviceId(),activity.getAmount(),items,payMethod,
                cardNum,trackData,qdl,consumeBean.getPayeeNo(),consumeBean.getPayeeName(),consumeBean.getBankName(),
                consumeBean.getCardNo(),consumeBean.getPayeeSign(),consumeBean.getPayeePhone(),consumeBean.getPayeeEmail(),
                consumeBean.getDate(), consumeBean.getPayerEmail(), consumeBean.getBackUrl(), deviceType, consumeBean.getPayerSign(),
                "", "", spiritNo+"", elfinNum, PayPluginHelper.getMetaDataString(
                "channels", activity), getPluginData().getDeviceinfo());

        // Asynchronous. PaymentCallback handles the result through flowHandler.
        RequestManager.getInstance().executeAsync(eRequest, new PaymentCallback(this));
    }

    @Override
    public void onBack() {
        PayPluginHelper.logDebug("QDPluginPaymentView:onBack");
        dismissProgress();
        QDDrveSo.getInstance(this.activity).onDestroy();
        // A cancel result is sent only when plugin data and its consume bean exist; otherwise back
        // only calls QDDrveSo onDestroy.
        if (getPluginData() != null && getPluginData().getClientConsumeBean() != null)
            activity.sendPayResult(0, "取消", "0", "");
    }
}
