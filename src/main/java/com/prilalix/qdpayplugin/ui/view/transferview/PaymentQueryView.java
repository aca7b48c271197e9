/*
 * Page for a card payment whose outcome is unknown. Its one button calls queryPaymentStatus, which
 * shows progress and sends a StatusQueryRequest built from the client consume bean, the amount and
 * cardNo. showResult turns the query's OrderInfo into a ConsumeResponse, then does one of three
 * things: stays on this page, pushes a TransactionSuccessView, or builds a PaymentFailView through
 * showFailView.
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
import com.prilalix.qdpayplugin.model.OrderInfo;
import com.prilalix.qdpayplugin.consume.ConsumeResponse;
import com.prilalix.qdpayplugin.net.query.StatusQueryRequest;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.xqd.R;

/**
 * Status query page of a card payment (601) whose result is unknown.
 */
public class PaymentQueryView extends BasePage implements View.OnClickListener {


    private View contentView;
    private Button confirmButton;
    /**
     * Set once in the constructor and read again on every query.
     */
    private OrderInfo consumeBean; //消费响应Bean

    /**
     * Shown when a transfer's outcome is unknown. Its one button re-queries the order status. Back
     * is locked and the title and item buttons are hidden, so the user leaves only through a
     * result page.
     */
    public PaymentQueryView(QDPayPluginActivity act, PageController con) {
        super(act, con);
        // Forces portrait before the layout is inflated.
        act.applyPortraitOrientation();

        LayoutInflater inflater = LayoutInflater.from(act);
        // Inflated with a null parent; setContentView attaches it below.
        contentView = inflater.inflate(R.layout.payplugin_transfer_repayment_unknow,
                null);

        confirmButton = (Button) contentView
                .findViewById(R.id.transaction_button1);
        // The page listens to its own button, and onClick filters by id.
        confirmButton.setOnClickListener(this);
        // Read once here. queryPaymentStatus takes the order id and remark from it, so the client
        // consume bean must be set before this page is built.
        consumeBean = getApp().getClientConsumeBean();

        // Colours the controller's shared content layout white.
        con.getContentLayout().setBackgroundColor(Color.WHITE);
        act.setBackLocked(true);
        this.setContentView(contentView);
    }


    /**
     * Copies the query result into a ConsumeResponse.
     */
    private ConsumeResponse toDetailBean(
            com.prilalix.qdpayplugin.net.query.OrderInfo task) {
        // A fresh bean per call. Fields are copied unparsed, so a null code or flag reaches
        // showResult unchanged. payMoney, appOrderId and clientGid land in amount, orderId and
        // clientOrderId.
        ConsumeResponse detail = new ConsumeResponse();
        detail.setResultCode(task.getResultCode());
        detail.setResultMessage(task.getResMsg());
        detail.setSuccessFlag(task.getSuccessFlag());
        detail.setPayeeName(task.getPayeeName());
        detail.setAmount(task.getPayMoney());
        detail.setOrderId(task.getAppOrderId());
        detail.setCardNo(task.getCardNo());
        detail.setModifyTime(task.getModifyTime());
        detail.setClientOrderId(task.getClientGid());
        detail.setBankCardName(task.getBankCardName());
        detail.setCardType(task.getCardType());
        detail.setPayeeNo(task.getPayeeNo());
        detail.setRemark(task.getRemark());
        return detail;
    }


    /**
     * 订单查询回来后展示交易结果页面
     */
    public void showResult(com.prilalix.qdpayplugin.net.query.OrderInfo task) {
        // A null result does nothing and leaves this page up for another query. The handler passes
        // null when the response carried no result.
        if (task != null) {
            ConsumeResponse bean = toDetailBean(task);

            // The result code and success flag are parsed as integers. A null or non-numeric value
            // throws NumberFormatException on the UI thread.
            int resultCode = Integer.parseInt(bean.getResultCode());
            // For example, result code 1 with success flag 1 and a non-empty order id is the only
            // path to the success page.
            switch (resultCode) {
                case 1:
                    // Parsed only when the result code is 1; with any other code, the flag may be
                    // missing without error.
                    int successFlag = Integer.parseInt(bean.getSuccessFlag());
                    switch (successFlag) {
                        // Still processing: stay on this page so the user can query again.
                        case 0:
                            //交易处理中
                            break;
                        case -1:
                            //交易失败
                            showFailView(bean, resultCode);
                            break;
                        case 1:
                            //交易成功
                            if (bean.getOrderId() == null
                                    || bean.getOrderId().length() <= 0) {
                                // A success flag with no order id is shown as a failure with
                                // resultCode still 1, which PaymentFailView stores as -1.
                                showFailView(bean, resultCode);
                            } else {
                                // getCardType must be non-null on this path, or the comparisons
                                // below throw.
                                String type = "";
                                // Card type "1" gives the debit label and "2" the credit label.
                                // Any other value leaves the label empty.
                                if (bean.getCardType().equalsIgnoreCase("1")) {
                                    type = activity.getResources().getString(
                                            R.string.qd_debitcard);
                                } else if (bean.getCardType().equalsIgnoreCase(
                                        "2")) {
                                    type = activity.getResources().getString(
                                            R.string.qd_creditcard);
                                }
                                // Slot order is payee name, payee number, masked card, bank name
                                // with card type, order id, time, amount, remark. Missing values
                                // are filled with "-99".
                                String[] consumerInfos = new String[8];
                                if (bean.getPayeeName() != null) {
                                    consumerInfos[0] = bean.getPayeeName();
                                } else {
                                    consumerInfos[0] = "-99";
                                }

                                if (bean.getPayeeNo() != null) {
                                    consumerInfos[1] = bean.getPayeeNo();
                                } else {
                                    consumerInfos[1] = "-99";
                                }
                                // cardNo goes to maskCardNumber with 6 and 4.
                                consumerInfos[2] = PayPluginHelper
                                        .maskCardNumber(bean.getCardNo(), 6, 4);
                                // Bank name and amount have no -99 fallback; a null one is joined
                                // into the text as the word null.
                                consumerInfos[3] = bean.getBankCardName()
                                        + "  " + type;
                                // Known to be non-empty here because of the check above.
                                consumerInfos[4] = bean.getOrderId();
                                if (bean.getModifyTime() != null) {
                                    consumerInfos[5] = bean.getModifyTime();
                                } else {
                                    consumerInfos[5] = "-99";
                                }
                                // The amount gets the yuan unit appended, e.g. "100.00" becomes
                                // "100.00 元".
                                consumerInfos[6] = bean.getAmount() + " 元";
                                // An empty remark also counts as missing, unlike the earlier
                                // slots, which check only for null.
                                if (bean.getRemark() == null
                                        || "".equals(bean.getRemark())) {
                                    consumerInfos[7] = "-99";
                                } else {
                                    consumerInfos[7] = bean.getRemark();
                                }

                                // Stored on the app before the success page is pushed.
                                getApp().appOrderid = bean.getOrderId();

                                // Only the info array is passed; the three other arguments are
                                // null.
                                TransactionSuccessView transactionView = new TransactionSuccessView(activity,
                                        pageController, consumerInfos, null,
                                        null, null);
                                pageController.pushPage(transactionView);
                            }
                            // Returns rather than breaks. Nothing follows the outer switch, so the
                            // effect is the same.
                            return;

                        // Any flag other than 0, -1 or 1 goes to the failure page with resultCode
                        // 1.
                        default:
                            //未知异常
                            showFailView(bean, resultCode);
                    }
                    break;
                // Any result code other than 1 goes to the failure page.
                default:
                    // For example, result code -6 reaches here and PaymentFailView stores -3; any
                    // other code is stored as -1.
                    showFailView(bean, resultCode);
                    break;
            }

        }
    }

    /**
     * Builds and pushes the failure page. showContent runs after the setters so their values are
     * shown.
     */
    public void showFailView(ConsumeResponse bean, int resultCode) {
        // A new failure page per call; its constructor locks back and sets the white background.
        PaymentFailView failView = new PaymentFailView(activity, pageController);
        failView.setResultCode(resultCode);
        failView.setRemark(bean.getRemark());
        failView.setMsg(bean.getResMsg());
        failView.showContent();
        // Pushed after showContent, so the page appears already filled and with its title button
        // wired.
        pageController.pushPage(failView);
    }


    /**
     * Empty until setCardNo is called, and sent as-is in the status query.
     */
    private String cardNo = "";


    public void setCardNo(String cardNo) {
        this.cardNo = cardNo;
    }

    @Override
    public void onShown() {
        super.onShown();

        // Runs on every showing, so returning to this page re-hides buttons that a later page made
        // visible.
        pageController.getTitleButton().setVisibility(View.INVISIBLE);
        pageController.getItemButton().setVisibility(View.INVISIBLE);
    }


    /**
     * Bound to the main looper so that showResult and the page pushes run on the UI thread.
     */
    public Handler queryHandler = new QueryHandler(this, Looper.getMainLooper());


    /**
     * Needs consumeBean to be non-null, since it reads appSign and payeeNo. The amount and elfin
     * code come from the activity, and the guid from the app, at the time of the press.
     */
    public void queryPaymentStatus() {
        // QueryCallback dismisses the progress when the response arrives.
        showProcessing();
        // Argument order: app sign, elfin code, guid, card number, amount, payee number.
        StatusQueryRequest request = new StatusQueryRequest(activity, this,
                consumeBean.getAppSign(), activity.getElfinCode(),
                getApp().getGuid(), cardNo, activity.getAmount(),
                consumeBean.getPayeeNo());

        RequestManager instance = RequestManager.getInstance();
        // Each press builds and sends a new request with its own QueryCallback.
        instance.sendRequest(request, new QueryCallback(this));
    }


    @Override
    public void onClick(View v) {

        // Only the query button is handled.
        if (v.getId() == R.id.transaction_button1) {
            queryPaymentStatus();
        }

    }


}
