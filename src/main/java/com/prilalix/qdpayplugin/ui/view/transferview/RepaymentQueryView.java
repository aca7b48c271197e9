/*
 * Lets the user query a repayment (request type 608) or transfer (request type 607) order again
 * from a page with one button. The button sends a TransferRefundQueryRequest built from the values
 * given to the setters. RepaymentQueryCallback then dismisses progress and posts the result to
 * queryHandler, where RepaymentQueryHandler picks the bean builder and result handler by request
 * type on the main thread. A result code of 1 with order status 1 or 2 and a non-empty order id
 * goes back to the activity through sendBankResult. Status 0 leaves this page up for another
 * query, and other outcomes push a TransferRepaymentFailView.
 */
package com.prilalix.qdpayplugin.ui.view.transferview;

import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;

import com.prilalix.net.RequestManager;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.model.ContractInfo;
import com.prilalix.qdpayplugin.model.ProfileInfo;
import com.prilalix.qdpayplugin.repay.RepayResult;
import com.prilalix.qdpayplugin.transfer.TransferResult;
import com.prilalix.qdpayplugin.transferrefund.query.TransferRefundInfo;
import com.prilalix.qdpayplugin.transferrefund.query.TransferRefundQueryRequest;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.xqd.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 还款查询页面
 */
public class RepaymentQueryView extends BasePage implements View.OnClickListener {


    private View contentView;
    private Button confirmButton;
    /**
     * Both beans are read once from getApp() in the constructor. They supply only the payername
     * and payerphone entries of the raw JSON and may be null, in which case those entries are left
     * out.
     */
    private ContractInfo transferBean; // 转账订单bean
    private ProfileInfo repaymentBean; //还款订单bean

    public RepaymentQueryView(QDPayPluginActivity act, PageController con) {
        super(act, con);
        act.applyPortraitOrientation();

        LayoutInflater inflater = LayoutInflater.from(act);
        contentView = inflater.inflate(
                R.layout.payplugin_transfer_repayment_unknow, null);

        confirmButton = (Button) contentView
                .findViewById(R.id.transaction_button1);
        con.getContentLayout().setBackgroundColor(Color.WHITE);
        confirmButton.setOnClickListener(this);

        act.setBackLocked(true);
        this.setContentView(contentView);
        // The snapshot is taken here, so later changes to the app's client beans are not seen by
        // this page.
        transferBean = getApp().getClientTransferBean();
        repaymentBean = getApp().getClientRepaymentBean();
    }


    /**
     * These are the request parameters for submitQuery. They start empty, so any setter not called
     * before a query sends an empty string.
     */
    private String cardNo = "";
    private String deviceNo = "";
    private String appSign = "";
    private String payMoney = "";
    private String remark = "";

    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    public void setDeviceNo(String deviceNo) {
        this.deviceNo = deviceNo;
    }

    public void setAppSign(String appSign) {
        this.appSign = appSign;
    }

    @Override
    public void onShown() {
        super.onShown();

        // Hides both header buttons each time the page is shown, after the base class has run its
        // own onShown.
        pageController.getTitleButton().setVisibility(View.INVISIBLE);
        pageController.getItemButton().setVisibility(View.INVISIBLE);
    }


    public void setPayMoney(String payMoney) {
        this.payMoney = payMoney;
    }

    public void setRemark(String remark) {
        this.remark = remark;
    }

    public void refreshView() {

    }

    /**
     * Copies the query result's fields into a TransferResult, then attaches a JSON copy keyed by
     * the response field names as the raw object. RepaymentQueryHandler calls this for request
     * type 607 with a non-null result.
     */
    TransferResult buildTransferBean(
            TransferRefundInfo task) {
        TransferResult detail = new TransferResult();
        detail.setResultCode(task.getResultCode());
        detail.setResultMessage(task.getResMsg());
        detail.setTransferAmount(task.getTransferMoney());
        detail.setPayeeName(task.getPayeeName());
        detail.setPayeeCardNo(task.getPayeeCardNo());
        detail.setPayeeBankName(task.getPayeeBankName());
        detail.setOrderId(task.getOrderNo());
        detail.setOrderStatus(task.getSuccessFlag());
        detail.setPayAmount(task.getPayMoney());
        detail.setPayeeCardType(task.getPayeeCardType());
        detail.setPayerCardType(task.getCardType());
        detail.setPayerCardNo(task.getCardNo());
        detail.setPayerBankName(task.getBankName());
        detail.setFee(task.getHandlingFee());
        detail.setInsertTime(task.getModifyTime());
        detail.setMessage(task.getMessage());
        detail.setMerchantName(task.getTransAgent());
        detail.setMerchantNo(task.getTransAgentNo());

        // JSONObject.put removes a key when the value is null, so a getter returning null leaves
        // that entry out of the raw object.
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rescode", task.getResultCode());
            jsonObject.put("resmsg", task.getResMsg());
            jsonObject.put("transfermoney", task.getTransferMoney());
            jsonObject.put("payeename", task.getPayeeName());
            jsonObject.put("payeecardno", task.getPayeeCardNo());
            jsonObject.put("payeebankname", task.getPayeeBankName());
            jsonObject.put("apporderid", task.getOrderNo());
            jsonObject.put("sucflag", task.getSuccessFlag());
            jsonObject.put("paymoney", task.getPayMoney());
            jsonObject.put("payeecardtype", task.getPayeeCardType());
            jsonObject.put("cardtype", task.getCardType());
            jsonObject.put("cardno", task.getCardNo());
            jsonObject.put("msg", task.getMessage());
            jsonObject.put("transagent", task.getTransAgent());
            jsonObject.put("transagentno", task.getTransAgentNo());
            jsonObject.put("remark", "");
            jsonObject.put("inserttime", task.getInsertTime());
            jsonObject.put("bankname", task.getBankName());
            if (transferBean != null) {
                jsonObject
                        .put("payername", transferBean.getEffectiveDate());
                jsonObject.put("payerphone", transferBean.getPartyB());
            }
            PayPluginHelper.logDebug("转账" + jsonObject.toString());
            // If any put throws JSONException, the raw object is never set and the bean is
            // returned with only its typed fields.
            detail.setRawObject(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return detail;
    }

    /**
     * Mirrors buildTransferBean for request type 608. It does the same field copy with the same
     * JSON keys, but the payer entries come from the repayment bean and the raw object is stored
     * with setRaw.
     */
    RepayResult buildRepaymentBean(
            TransferRefundInfo task) {
        RepayResult detail = new RepayResult();
        detail.setResultCode(task.getResultCode());
        detail.setResultMessage(task.getResMsg());
        detail.setTransferMoney(task.getTransferMoney());
        detail.setPayeeName(task.getPayeeName());
        detail.setPayeeCardNo(task.getPayeeCardNo());
        detail.setPayeeBankName(task.getPayeeBankName());
        detail.setOrderId(task.getOrderNo());
        detail.setOrderStatus(task.getSuccessFlag());
        detail.setPayMoney(task.getPayMoney());
        detail.setPayeeCardType(task.getPayeeCardType());
        detail.setCardType(task.getCardType());
        detail.setCardNo(task.getCardNo());
        detail.setBankName(task.getBankName());
        detail.setHandlingMoney(task.getHandlingFee());
        detail.setInsertTime(task.getModifyTime());
        detail.setMessage(task.getMessage());
        detail.setTransAgent(task.getTransAgent());
        detail.setTransAgentNo(task.getTransAgentNo());

        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("rescode", task.getResultCode());
            jsonObject.put("resmsg", task.getResMsg());
            jsonObject.put("transfermoney", task.getTransferMoney());
            jsonObject.put("payeename", task.getPayeeName());
            jsonObject.put("payeecardno", task.getPayeeCardNo());
            jsonObject.put("payeebankname", task.getPayeeBankName());
            jsonObject.put("apporderid", task.getOrderNo());
            jsonObject.put("sucflag", task.getSuccessFlag());
            jsonObject.put("paymoney", task.getPayMoney());
            jsonObject.put("payeecardtype", task.getPayeeCardType());
            jsonObject.put("cardtype", task.getCardType());
            jsonObject.put("cardno", task.getCardNo());
            jsonObject.put("msg", task.getMessage());
            jsonObject.put("transagent", task.getTransAgent());
            jsonObject.put("transagentno", task.getTransAgentNo());
            jsonObject.put("remark", "");
            jsonObject.put("inserttime", task.getInsertTime());
            jsonObject.put("bankname", task.getBankName());
            if (repaymentBean != null) {
                jsonObject.put("payername",
                        repaymentBean.getProvince());
                jsonObject.put("payerphone",
                        repaymentBean.getPhone());
            }
            PayPluginHelper.logDebug("还款网页" + jsonObject.toString());
            detail.setRaw(jsonObject);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return detail;
    }

    /**
     * Bound to the main looper, so results that RepaymentQueryCallback posts here are handled, and
     * their pages pushed, on the UI thread. As a field initializer it exists before the
     * constructor body runs.
     */
    public Handler queryHandler = new RepaymentQueryHandler(this, Looper.getMainLooper());


    /**
     * Routes a repayment result by result code and order status. Code 1 with status 1 or 2 and a
     * non-empty order id is reported to the activity. Code 1 with status 0 does nothing, leaving
     * this page for another query. Other code 1 cases and every other code push a failure page
     * carrying the message, remark and result code.
     */
    void handleRepaymentResult(RepayResult bean) {
        if (bean != null) {
            // The result code must be a decimal integer string; anything else makes parseInt throw
            // NumberFormatException before any page is shown.
            int resultCode = Integer.parseInt(bean.getResultCode());
            PayPluginHelper.logDebug("rescode :" + resultCode);
            switch (resultCode) {
                // Example: status "2" with order id "R1" reports success. Status "2" with an empty
                // id, or status "3", shows the failure page. Status "0" enters this branch but
                // skips the inner check, so the method returns with nothing pushed.
                case 1: {
                    if (!("1".equals(bean.getOrderStatus()) || "2"
                            .equals(bean.getOrderStatus()))
                            || bean.getOrderId().length() == 0) {

                        if (!"0".equals(bean.getOrderStatus())) {
                            TransferRepaymentFailView repaymentFailureView = new TransferRepaymentFailView(
                                    activity, pageController);
                            repaymentFailureView.setErrorMsg(bean.getResMsg());
                            repaymentFailureView.setFailMessage(bean.getRemark());
                            repaymentFailureView
                                    .setRetryCode(bean.getResultCode());
                            repaymentFailureView.refreshView();
                            pageController.pushPage(repaymentFailureView);
                        }

                    } else {
                        // Success is reported only when the app request type is 608; otherwise
                        // nothing happens and this page stays.
                        if (getApp().getClientReqType() == 608) { // 还款
                            activity.sendBankResult("1", "", bean);
                        }
                    }
                    break;
                }
                // Any result code other than 1, for example 0 or 2, goes straight to the failure
                // page whatever the order status.
                default: {
                    TransferRepaymentFailView repaymentFailureView = new TransferRepaymentFailView(
                            activity, pageController);
                    repaymentFailureView.setErrorMsg(bean.getResMsg());
                    repaymentFailureView.setFailMessage(bean.getRemark());
                    repaymentFailureView.setRetryCode(bean.getResultCode());
                    repaymentFailureView.refreshView();
                    pageController.pushPage(repaymentFailureView);
                    break;
                }

            }
        }
    }


    /**
     * Makes the same decision as handleRepaymentResult for a TransferResult, reporting success
     * only for request type 607. Here the parsed result code is not logged.
     */
    void handleTransferResult(TransferResult bean) {
        if (bean != null) {
            int resultCode = Integer.parseInt(bean.getResultCode());
            switch (resultCode) {
                case 1: {
                    if (!("1".equals(bean.getOrderStatus()) || "2"
                            .equals(bean.getOrderStatus()))
                            || bean.getOrderId().length() == 0) {
                        if (!"0".equals(bean.getOrderStatus())) {
                            TransferRepaymentFailView repaymentFailureView = new TransferRepaymentFailView(
                                    activity, pageController);
                            repaymentFailureView.setFailMessage(bean
                                    .getRemark());
                            repaymentFailureView.setErrorMsg(bean.getResMsg());
                            repaymentFailureView
                                    .setRetryCode(bean.getResultCode());
                            repaymentFailureView.refreshView();
                            pageController.pushPage(repaymentFailureView);
                        }
                    } else {
                        if (getApp().getClientReqType() == 607) { // 代付
                            activity.sendBankResult("1", "", bean);
                        }
                    }
                    break;
                }

                default: {
                    TransferRepaymentFailView repaymentFailureView = new TransferRepaymentFailView(
                            activity, pageController);
                    repaymentFailureView.setErrorMsg(bean.getResMsg());
                    repaymentFailureView.setFailMessage(bean.getRemark());
                    repaymentFailureView.setRetryCode(bean.getResultCode());
                    repaymentFailureView.refreshView();
                    pageController.pushPage(repaymentFailureView);
                    break;
                }

            }

        }
    }

    /**
     * Shows progress, then sends a query built from the values given to the setters plus the app
     * guid. The callback dismisses the progress and posts the result to queryHandler.
     */
    public void submitQuery() {
        showProcessing();


        TransferRefundQueryRequest request = new TransferRefundQueryRequest(
                activity, this, appSign, deviceNo,
                getApp().getGuid(), cardNo, payMoney, remark);
        RequestManager instance = RequestManager.getInstance();

        instance.sendRequest(request, new RepaymentQueryCallback(this));

    }

    @Override
    public void onClick(View v) {

        // Only the query button is handled, and only for request types 608 and 607. Both types
        // send the same query, and any other type makes the press do nothing.
        if (v.getId() == R.id.transaction_button1) {
            if (getApp().getClientReqType() == 608) {
                submitQuery();
            } else if (getApp().getClientReqType() == 607) {
                submitQuery();
            }

        }
    }

}
