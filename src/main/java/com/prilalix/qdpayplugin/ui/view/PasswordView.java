/*
 * Drives the card-password page for the four client request types 601, 602, 607 and 608, read from
 * getApp().getClientReqType(). The constructor registers a status listener and a keyboard listener
 * and starts an init request. The keyboard hands the entered password to verifyPassword.
 * dispatchRequest then sends a balance, transfer or repayment request, or for 601 posts message
 * 505, using the page's card number, track data, PIN block and device fields. Callbacks such as
 * RepaymentCallback and onResult(ConsumeResponse) release the shared one-permit semaphore and post
 * results to the main-looper messageHandler. The show*Result methods then pick the result page to
 * push.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.net.BaseHttpRequest;
import com.prilalix.net.RequestManager;
import com.prilalix.net.request.SimpleRequest;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.model.OrderInfo;
import com.prilalix.qdpayplugin.model.ContractInfo;
import com.prilalix.qdpayplugin.model.ProfileInfo;
import com.prilalix.qdpayplugin.model.QueryBean;
import com.prilalix.qdpayplugin.balance.BalanceQueryTask;
import com.prilalix.qdpayplugin.balance.BalanceResult;
import com.prilalix.qdpayplugin.consume.ConsumeRequest;
import com.prilalix.qdpayplugin.consume.ConsumeResponse;
import com.prilalix.qdpayplugin.repay.RepayRequest;
import com.prilalix.qdpayplugin.repay.RepayResult;
import com.prilalix.qdpayplugin.transfer.TransferRequest;
import com.prilalix.qdpayplugin.transfer.TransferResult;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.qdpayplugin.ui.PasswordKeyboardView;
import com.prilalix.qdpayplugin.ui.callback.ResultCallback;
import com.prilalix.qdpayplugin.ui.view.transferview.QueryResultView;
import com.prilalix.qdpayplugin.ui.view.transferview.PaymentFailView;
import com.prilalix.qdpayplugin.ui.view.transferview.TransferRepaymentFailView;
import com.prilalix.qdpayplugin.ui.view.transferview.RepaymentQueryView;
import com.prilalix.qdpayplugin.ui.view.transferview.TransactionSuccessView;
import com.prilalix.qdpayplugin.ui.view.transferview.PaymentQueryView;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.xqd.R;

import java.util.concurrent.Semaphore;

public class PasswordView extends BasePage implements ResultCallback {

    /**
     * Created in sendInitRequest just before PasswordInitTask starts, so the background thread
     * always reads the request made for that call.
     */
    SimpleRequest initRequest;
    /**
     * Bound to the main looper, so the codes that ElfinStatusListener posts are handled on the
     * main thread whichever thread calls onCode.
     */
    Handler statusHandler = new StatusHandler(this, Looper.getMainLooper());
    /**
     * Raw, unmapped status: seeded from QDDrveSo in the constructor and overwritten by
     * ElfinStatusListener before its 13/-21/4 remapping.
     */
    int elfinStatus = 0;
    /**
     * The mapped status (4 shown as 2) that PasswordValidator checks; set here and by StatusHandler.
     */
    int elfStatus = 0;
    /**
     * Main-looper handler for result delivery; this class posts 503 with a ConsumeResponse and an
     * empty 505 for type 601, and RepaymentCallback posts 502 with a RepayResult.
     */
    public Handler messageHandler = new MessageDispatcher(this, Looper.getMainLooper());
    /**
     * Starts with one permit; this class only releases it: on request failure, network error, a
     * consume result, and the phone-number branch of submitPayment.
     */
    public Semaphore semaphore = new Semaphore(1);
    private final int defaultCode = -100;
    private OrderInfo mConsumeBean;
    private ProfileInfo mRepaymentBean;
    private ContractInfo mTransferBean;
    private QueryBean query;
    PasswordKeyboardView passwordKeyboard;
    /**
     * Stays "" until setCardNumber; it is passed into every request and shown masked or plain on
     * the result pages.
     */
    private String cardNumber = "";
    String publicKey = "";
    String privateKey = "";
    private String merchantName = "";
    private String elfinNum = "";
    /**
     * Package-private like pinBlock and guid; all three are sent unchanged as arguments of every
     * request built here.
     */
    String trackData = "";
    String pinBlock = "";
    /**
     * Defaults to "T" until setDeviceType replaces it; every request reads it through
     * getDeviceType.
     */
    private String deviceType = "T";
    String guid = "";

    /**
     * Calling this again replaces initRequest and starts another thread, so two init requests can
     * be in flight at once.
     */
    public void sendInitRequest() {
        this.initRequest = new SimpleRequest(this.activity, this);
        new Thread(new PasswordInitTask(this)).start();
    }

    public PasswordView(QDPayPluginActivity activity, PageController controller) {
        super(activity, controller);
        this.activity = activity;
        // Landscape is applied only for consume (601) with phone-number input; onBack switches
        // back to portrait.
        if (601 == getApp().getClientReqType() && getApp().isShowInputPhoneNo()) {
            activity.applyLandscapeOrientation();
        }
        // Marks the driver as being on the password page; onBack clears the flag.
        QDDrveSo.getInstance(activity).setOnPasswordView(true);
        this.passwordKeyboard = new PasswordKeyboardView(activity, getApp().getClientReqType());
        // Both status fields and the keyboard start from the driver's current status, before the
        // listener registered below can change them.
        this.elfinStatus = QDDrveSo.getInstance(activity).getElflnStatus();
        this.elfStatus = this.elfinStatus;
        this.passwordKeyboard.setElfStatus(this.elfinStatus);
        this.passwordKeyboard.updatePasswordDisplay();
        // 4 is View.INVISIBLE; showBackButton later sets 0 (VISIBLE) once the page is shown.
        controller.getTitleButton().setVisibility(4);
        sendInitRequest();
        QDDrveSo.getInstance(activity).setElfinSatatusListener(new ElfinStatusListener(this));
        this.passwordKeyboard.setInputPswLitener(new InputPasswordListener(this));
        // The four beans must be loaded before initKeyboardInfo, which dereferences the one
        // matching the request type.
        this.query = getApp().getClientQueryBean();
        this.mConsumeBean = getApp().getClientConsumeBean();
        this.mTransferBean = getApp().getClientTransferBean();
        this.mRepaymentBean = getApp().getClientRepaymentBean();
        initKeyboardInfo();
    }

    /**
     * Copies user number and ticket from the bean of the current request type into the keyboard;
     * any other type leaves both as "". The selected bean must be non-null, or this throws
     * NullPointerException.
     */
    private void initKeyboardInfo() {
        String ticket = "";
        String userNo = "";
        switch (getApp().getClientReqType()) {
            case 601:
                userNo = this.mConsumeBean.getPayeeNo();
                ticket = this.mConsumeBean.getPayeeSign();
                break;
            case 602:
                userNo = this.query.getUserNo();
                ticket = this.query.getTicket();
                break;
            case 607:
                userNo = this.mTransferBean.getContractNo();
                ticket = this.mTransferBean.getTicket();
                break;
            case 608:
                userNo = this.mRepaymentBean.getName();
                ticket = this.mRepaymentBean.getTicket();
                break;
            default:
                break;
        }
        this.passwordKeyboard.setUserNo(userNo);
        this.passwordKeyboard.setTicket(ticket);
        this.passwordKeyboard.setLoc(getApp().getQdLocation());
    }

    /**
     * Each optional field falls back to "" when query or that field is null. query must still be
     * non-null, because getAppSign is called on it directly.
     */
    protected void sendBalanceRequest(QDPayPluginActivity activity, RequestManager REQ_MANAGER) {
        String items = "";
        if (!(this.query == null || this.query.getItems() == null)) {
            items = this.query.getItems().toString();
        }
        String payMethod = "";
        if (!(this.query == null || this.query.getPayMethod() == null)) {
            payMethod = this.query.getPayMethod();
        }
        String userNo = "";
        if (!(this.query == null || this.query.getUserNo() == null)) {
            userNo = this.query.getUserNo();
        }
        String status = "";
        if (!(this.query == null || this.query.getStatus() == null)) {
            status = this.query.getStatus();
        }
        String bankName = "";
        if (!(this.query == null || this.query.getBankName() == null)) {
            bankName = this.query.getBankName();
        }
        String cardNo = "";
        if (!(this.query == null || this.query.getCardNo() == null)) {
            cardNo = this.query.getCardNo();
        }
        String ticket = "";
        if (!(this.query == null || this.query.getTicket() == null)) {
            ticket = this.query.getTicket();
        }
        // query itself must be non-null from here on, since getAppSign and getMerchantNo are
        // called on it without a check.
        String qdLocation = getApp().getQdLocation();
        BalanceQueryTask balanceQueryTask = new BalanceQueryTask(activity, this, this.query.getAppSign(), this.guid, this.query.getMerchantNo(), this.elfinNum, PayPluginHelper.getDeviceId(), items, payMethod, this.cardNumber, this.pinBlock, this.trackData, qdLocation, getDeviceType(), userNo, status, bankName, cardNo, ticket, getApp().getDeviceinfo(), this.elfinNum, PayPluginHelper.getMetaDataString("channels", activity));
        // The outcome is delivered to BalanceResultCallback.
        REQ_MANAGER.submit(balanceQueryTask, new BalanceResultCallback(this));
    }

    /**
     * The optional fields of mRepaymentBean fall back to "", but getTitle, getProfileName,
     * getName, getTicket and getPeriod are called on it directly, so mRepaymentBean must be
     * non-null. The second group is read from a fresh getClientRepaymentBean() and keeps its
     * defaults only when that bean is null ("0" for fee and city, "" otherwise). When the bean
     * exists, its getters' values are passed even if they are null.
     */
    private void sendRepaymentRequest(QDPayPluginActivity activity, RequestManager REQ_MANAGER) {
        ProfileInfo clientRepaymentBean = getApp().getClientRepaymentBean();
        String attachments = "";
        String expirationDate = "";
        String mode = "";
        if (!(this.mRepaymentBean == null || this.mRepaymentBean.getAttachments() == null)) {
            attachments = this.mRepaymentBean.getAttachments().toString();
        }
        if (!(this.mRepaymentBean == null || this.mRepaymentBean.getExpirationDate() == null)) {
            expirationDate = this.mRepaymentBean.getExpirationDate();
        }
        if (!(this.mRepaymentBean == null || this.mRepaymentBean.getMode() == null)) {
            mode = this.mRepaymentBean.getMode();
        }
        String qdLocation = getApp().getQdLocation();
        String payeeBank = "";
        String state = "";
        String effectiveDate = "";
        String fee = "0";
        String city = "0";
        String payerPhone = "";
        String orderRemark = "";
        String secureInfo = "";
        String district = "";
        // Each local takes the getter assigned here, whatever its name says; keep the argument
        // positions below aligned with RepayRequest's constructor when editing.
        if (clientRepaymentBean != null) {
            payeeBank = clientRepaymentBean.getCvn();
            state = clientRepaymentBean.getState();
            effectiveDate = clientRepaymentBean.getEffectiveDate();
            fee = clientRepaymentBean.getFee();
            city = clientRepaymentBean.getValidDate();
            payerPhone = clientRepaymentBean.getCardNo();
            orderRemark = clientRepaymentBean.getOrderRemark();
            secureInfo = clientRepaymentBean.getSecureInfo();
            district = clientRepaymentBean.getDistrict();
        }
        REQ_MANAGER.submit(new RepayRequest(activity, this, this.mRepaymentBean.getTitle(), this.guid, this.mRepaymentBean.getProfileName(), this.elfinNum, PayPluginHelper.getDeviceId(), fee, city, attachments, expirationDate, this.cardNumber, this.trackData, qdLocation, this.pinBlock, payeeBank, state, this.mRepaymentBean.getName(), this.mRepaymentBean.getTicket(), this.mRepaymentBean.getPeriod(), orderRemark, payerPhone, secureInfo, getDeviceType(), mode, getApp().getDeviceinfo(), district, effectiveDate, this.elfinNum, PayPluginHelper.getMetaDataString("channels", activity)), new RepaymentCallback(this));
    }

    /**
     * Mirrors sendRepaymentRequest for transfers: mTransferBean must be non-null, the optional
     * values fall back to "" or "0" only when the fresh client transfer bean is null, and "" is
     * passed where repayment passes mode.
     */
    private void sendTransferRequest(QDPayPluginActivity activity, RequestManager REQ_MANAGER) {
        ContractInfo clientTransferBean = getApp().getClientTransferBean();
        String attachments = "";
        String expirationDate = "";
        if (!(this.mTransferBean == null || this.mTransferBean.getAttachments() == null)) {
            attachments = this.mTransferBean.getAttachments().toString();
        }
        if (!(this.mTransferBean == null || this.mTransferBean.getExpirationDate() == null)) {
            expirationDate = this.mTransferBean.getExpirationDate();
        }
        String payeeBank = "";
        String state = "";
        String effectiveDate = "";
        String fee = "0";
        String signerName = "0";
        String payerPhone = "";
        String orderRemark = "";
        String secureInfo = "";
        String district = "";
        String qdLocation = getApp().getQdLocation();
        if (clientTransferBean != null) {
            payeeBank = clientTransferBean.getGuarantor();
            state = clientTransferBean.getState();
            effectiveDate = clientTransferBean.getEffectiveDate();
            fee = clientTransferBean.getFee();
            signerName = clientTransferBean.getRate();
            payerPhone = clientTransferBean.getPhone();
            orderRemark = clientTransferBean.getOrderRemark();
            secureInfo = clientTransferBean.getSecureInfo();
            district = clientTransferBean.getDistrict();
        }
        REQ_MANAGER.submit(new TransferRequest(activity, this, this.mTransferBean.getMerchantId(), this.guid, this.mTransferBean.getContractName(), this.elfinNum, PayPluginHelper.getDeviceId(), fee, signerName, attachments, expirationDate, this.cardNumber, this.trackData, qdLocation, this.pinBlock, payeeBank, state, this.mTransferBean.getContractNo(), this.mTransferBean.getTicket(), this.mTransferBean.getPeriod(), orderRemark, payerPhone, secureInfo, getDeviceType(), "", getApp().getDeviceinfo(), district, effectiveDate, this.elfinNum, PayPluginHelper.getMetaDataString("channels", activity)), new TransferResultCallback(this));
    }

    /**
     * Each call starts a new thread that runs PasswordValidator with this page and the entered
     * text, so repeated confirms start parallel validators.
     */
    public void verifyPassword(String password) {
        new Thread(new PasswordValidator(this, password)).start();
    }

    /**
     * Clears the cached card info only when the number differs from the cached one; for example, a
     * cached "A" followed by setCardNumber("B") wipes the info, while "B" again keeps it. A null
     * argument throws NullPointerException at equals.
     */
    public void setCardNumber(String cardNumber) {
        if (!cardNumber.equals(getApp().getCacheDataBean().getCardNo())) {
            getApp().getCacheDataBean().setCardInfo("");
        }
        getApp().getCacheDataBean().setCardNo(cardNumber);
        this.cardNumber = cardNumber;
    }

    public void setElfinNum(String elfinNum) {
        this.elfinNum = elfinNum;
    }

    @Override
    public void onShown() {
        super.onShown();
        showBackButton();
    }

    /**
     * Visibility values are Android View constants: 4 INVISIBLE, 8 GONE, 0 VISIBLE. The title
     * button is relabelled "返回" ("Back"), and the top layout is hidden only for 601 with phone
     * input.
     */
    public void showBackButton() {
        this.pageController.getItemButton().setVisibility(4);
        this.pageController.getTitleButton().setText("返回");
        if (601 == getApp().getClientReqType() && getApp().isShowInputPhoneNo()) {
            this.pageController.setTopLayoutVisibility(8);
        }
        this.pageController.getTitleButton().setVisibility(0);
        this.pageController.getTitleButton().setOnClickListener(new PasswordBackListener(this));
    }

    public void setTrackData(String trackData) {
        this.trackData = trackData;
    }

    public void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    /**
     * Pushes the current request type, card number and amount into the keyboard before its view
     * becomes this page's content, so bind after setCardNumber.
     */
    public void bindPasswordView() {
        this.passwordKeyboard.updatePayInfo(getApp().getClientReqType(), this.cardNumber, this.activity.getAmount());
        setContentView(this.passwordKeyboard.getPasswordView());
    }

    /**
     * Undoes the constructor's driver flag and orientation, then replaces this page with the entry
     * page of the current request type. Unknown types instead reset the first-brush flag and fall
     * back to BasePage.onBack. getAdxStatus runs only after the replacement page is installed.
     */
    @Override
    public void onBack() {
        BusinessView backView = null;
        PayPluginHelper.logDebug("QDPasswordView onback");
        QDDrveSo.getInstance(this.activity).setOnPasswordView(false);
        this.activity.applyPortraitOrientation();
        switch (getApp().getClientReqType()) {
            case 601:
                backView = new PaymentView(this.activity, this.pageController);
                break;
            case 602:
                backView = new QueryView(this.activity, this.pageController);
                break;
            case 607:
                backView = new TransferView(this.activity, this.pageController);
                break;
            case 608:
                backView = new CardRepaymentView(this.activity, this.pageController);
                break;
            default:
                QDDrveSo.getInstance(this.activity).setFirstBrush(true);
                QDDrveSo.getInstance(this.activity).getAdxStatus();
                super.onBack();
                break;
        }
        if (backView != null) {
            this.pageController.replacePage(backView);
            QDDrveSo.getInstance(this.activity).getAdxStatus();
        }
    }

    /**
     * Stops the driver first, then chooses a page. A null result shows RepaymentQueryView, with
     * the amount read from getValidDate and defaulting to "0". resCode must parse as an int, or
     * Integer.parseInt throws. With resCode 1, success needs orderStatus "1" or "2" plus a
     * non-empty orderId. Traced cases: status "0" gives the query view; status "3" gives the fail
     * view; status "1" with orderId "" gives the fail view.
     */
    void showRepaymentResult(RepayResult result) {
        QDDrveSo.getInstance(this.activity).onDestroy();
        ProfileInfo clientRepaymentBean = getApp().getClientRepaymentBean();
        String payMoney = "0";
        if (clientRepaymentBean != null) {
            payMoney = clientRepaymentBean.getValidDate();
        }
        if (result == null) {
            RepaymentQueryView repaymentQueryView = new RepaymentQueryView(this.activity, this.pageController);
            repaymentQueryView.setAppSign(this.mRepaymentBean.getTitle());
            repaymentQueryView.setRemark(this.mRepaymentBean.getName());
            repaymentQueryView.setCardNo(this.cardNumber);
            repaymentQueryView.setDeviceNo(this.elfinNum);
            repaymentQueryView.setPayMoney(payMoney);
            repaymentQueryView.refreshView();
            this.pageController.pushPage(repaymentQueryView);
            return;
        }
        int resInt = Integer.parseInt(result.getResCode());
        PayPluginHelper.logDebug("rescode :" + resInt);
        switch (resInt) {
            case 1:
                // With orderStatus "1" or "2", getOrderId() is always evaluated, so a null orderId
                // throws here; other statuses short-circuit past it.
                if ((!"1".equals(result.getOrderStatus()) && !"2".equals(result.getOrderStatus())) || result.getOrderId().length() == 0) {
                    if ("0".equals(result.getOrderStatus())) {
                        RepaymentQueryView repaymentQueryView = new RepaymentQueryView(this.activity, this.pageController);
                        repaymentQueryView.setAppSign(this.mRepaymentBean.getTitle());
                        repaymentQueryView.setRemark(this.mRepaymentBean.getName());
                        repaymentQueryView.setCardNo(this.cardNumber);
                        repaymentQueryView.setDeviceNo(this.elfinNum);
                        repaymentQueryView.setPayMoney(payMoney);
                        repaymentQueryView.refreshView();
                        this.pageController.pushPage(repaymentQueryView);
                        break;
                    }
                    TransferRepaymentFailView failView = new TransferRepaymentFailView(this.activity, this.pageController);
                    failView.setErrorMsg(result.getResMsg());
                    failView.setFailMessage(result.getRemark());
                    failView.setRetryCode(result.getResCode());
                    failView.refreshView();
                    this.pageController.pushPage(failView);
                    break;
                }
                // A success is reported through sendBankResult only when the type is 608; for any
                // other type no page is pushed and the method just returns.
                if (getApp().getClientReqType() == 608) {
                    this.activity.sendBankResult("1", "", result);
                }
                break;
            default:
                TransferRepaymentFailView failView = new TransferRepaymentFailView(this.activity, this.pageController);
                failView.setErrorMsg(result.getResMsg());
                failView.setFailMessage(result.getRemark());
                failView.setRetryCode(result.getResCode());
                failView.refreshView();
                this.pageController.pushPage(failView);
                break;
        }
    }

    /**
     * Same decision tree as showRepaymentResult, but for transfers: the amount comes from getRate,
     * the query page is filled from mTransferBean's merchant ID and contract number, and
     * sendBankResult fires only for type 607.
     */
    void showTransferResult(TransferResult result) {
        QDDrveSo.getInstance(this.activity).onDestroy();
        ContractInfo clientTransferBean = getApp().getClientTransferBean();
        String payMoney = "0";
        if (clientTransferBean != null) {
            payMoney = clientTransferBean.getRate();
        }
        if (result == null) {
            RepaymentQueryView repaymentQueryView = new RepaymentQueryView(this.activity, this.pageController);
            repaymentQueryView.setAppSign(this.mTransferBean.getMerchantId());
            repaymentQueryView.setRemark(this.mTransferBean.getContractNo());
            repaymentQueryView.setCardNo(this.cardNumber);
            repaymentQueryView.setDeviceNo(this.elfinNum);
            repaymentQueryView.setPayMoney(payMoney);
            repaymentQueryView.refreshView();
            this.pageController.pushPage(repaymentQueryView);
            return;
        }
        int resInt = Integer.parseInt(result.getResCode());
        PayPluginHelper.logDebug("rescode :" + resInt);
        switch (resInt) {
            case 1:
                if ((!"1".equals(result.getOrderStatus()) && !"2".equals(result.getOrderStatus())) || result.getOrderId().length() == 0) {
                    if ("0".equals(result.getOrderStatus())) {
                        RepaymentQueryView repaymentQueryView = new RepaymentQueryView(this.activity, this.pageController);
                        repaymentQueryView.setAppSign(this.mTransferBean.getMerchantId());
                        repaymentQueryView.setRemark(this.mTransferBean.getContractNo());
                        repaymentQueryView.setCardNo(this.cardNumber);
                        repaymentQueryView.setDeviceNo(this.elfinNum);
                        repaymentQueryView.setPayMoney(payMoney);
                        repaymentQueryView.refreshView();
                        this.pageController.pushPage(repaymentQueryView);
                        break;
                    }
                    TransferRepaymentFailView failView = new TransferRepaymentFailView(this.activity, this.pageController);
                    failView.setErrorMsg(result.getResMsg());
                    failView.setFailMessage(result.getRemark());
                    failView.setRetryCode(result.getResCode());
                    failView.refreshView();
                    this.pageController.pushPage(failView);
                    break;
                }
                if (getApp().getClientReqType() == 607) {
                    this.activity.sendBankResult("1", "", result);
                }
                break;
            default:
                TransferRepaymentFailView failView = new TransferRepaymentFailView(this.activity, this.pageController);
                failView.setErrorMsg(result.getResMsg());
                failView.setFailMessage(result.getRemark());
                failView.setRetryCode(result.getResCode());
                failView.refreshView();
                this.pageController.pushPage(failView);
                break;
        }
    }

    /**
     * Always pushes a QueryResultView, with the card number masked through maskCardNumber(card, 6,
     * 4). A null result gives state 0 with empty texts; resCode 1 gives state 1 with balance and
     * remark; any other code gives state 0 and also sets resMsg.
     */
    void showQueryResult(BalanceResult result) {
        QDDrveSo.getInstance(this.activity).onDestroy();
        QueryResultView queryResultView = new QueryResultView(this.activity, this.pageController);
        if (result == null) {
            queryResultView.setBalance("");
            queryResultView.setRemark("");
            queryResultView.setCardNo(PayPluginHelper.maskCardNumber(this.cardNumber, 6, 4));
            queryResultView.setResultState(0);
            queryResultView.setMsg("");
            queryResultView.showResult();
            this.pageController.pushPage(queryResultView);
            return;
        }
        int resInt = Integer.parseInt(result.getResCode());
        PayPluginHelper.logDebug("rescode :" + resInt);
        switch (resInt) {
            case 1:
                queryResultView.setBalance(result.getBalance());
                queryResultView.setRemark(result.getRemark());
                queryResultView.setCardNo(PayPluginHelper.maskCardNumber(this.cardNumber, 6, 4));
                queryResultView.setResultState(1);
                queryResultView.showResult();
                this.pageController.pushPage(queryResultView);
                return;
            default:
                queryResultView.setBalance(result.getBalance());
                queryResultView.setRemark(result.getRemark());
                queryResultView.setCardNo(PayPluginHelper.maskCardNumber(this.cardNumber, 6, 4));
                queryResultView.setResultState(0);
                queryResultView.setMsg(result.getResMsg());
                queryResultView.showResult();
                this.pageController.pushPage(queryResultView);
                return;
        }
    }

    /**
     * Stops the driver, then: a null result pushes the pending PaymentQueryView, and resCode other
     * than 1 goes to showConsumeFailure. With resCode 1, successFlag decides: -1 fails, 0 is
     * pending, and 1 succeeds only with a non-empty orderId. Any other flag fails. Both fields
     * must parse as ints. For example, resCode "1", flag "1" and orderId "" leads to
     * showConsumeFailure(result, 1).
     */
    void showConsumeResult(ConsumeResponse result) {
        QDDrveSo.getInstance(this.activity).onDestroy();
        if (result == null) {
            PaymentQueryView pendingView = new PaymentQueryView(this.activity, this.pageController);
            pendingView.setCardNo(this.cardNumber);
            this.pageController.pushPage(pendingView);
            return;
        }
        int resInt = Integer.parseInt(result.getResCode());
        if (resInt != 1) {
            showConsumeFailure(result, resInt);
            return;
        }
        switch (Integer.parseInt(result.getSuccessFlag())) {
            case -1:
                showConsumeFailure(result, resInt);
                break;
            case 0: {
                PaymentQueryView pendingView = new PaymentQueryView(this.activity, this.pageController);
                pendingView.setCardNo(this.cardNumber);
                this.pageController.pushPage(pendingView);
                break;
            }
            case 1:
                if (result.getOrderId() != null && result.getOrderId().length() > 0) {
                    String cardType = "";
                    // cardType "1" maps to the debit-card string and "2" to the credit-card
                    // string; anything else leaves it empty, and a null getCardType throws here.
                    if (result.getCardType().equalsIgnoreCase("1")) {
                        cardType = this.activity.getResources().getString(R.string.qd_debitcard);
                    } else if (result.getCardType().equalsIgnoreCase("2")) {
                        cardType = this.activity.getResources().getString(R.string.qd_creditcard);
                    }
                    // Missing values are shown as "-99"
                    String[] details = new String[8];
                    if (result.getPayeeName() != null) {
                        details[0] = result.getPayeeName();
                    } else {
                        details[0] = "-99";
                    }
                    if (result.getPayeeNo() != null) {
                        details[1] = result.getPayeeNo();
                    } else {
                        details[1] = "-99";
                    }
                    // Slots 2, 3, 4 and 6 have no "-99" fallback: a null bank name or amount is
                    // concatenated as "null", and cardNo goes straight to maskCardNumber.
                    details[2] = PayPluginHelper.maskCardNumber(result.getCardNo(), 6, 4);
                    details[3] = result.getBankCardName() + "  " + cardType;
                    details[4] = result.getOrderId();
                    if (result.getModifyTime() != null) {
                        details[5] = result.getModifyTime();
                    } else {
                        details[5] = "-99";
                    }
                    details[6] = result.getAmount() + " 元";
                    if (result.getRemark() != null && !"".equals(result.getRemark())) {
                        details[7] = result.getRemark();
                    } else {
                        details[7] = "-99";
                    }
                    // The order ID is stored on the app before the success page is pushed.
                    getApp().appOrderid = result.getOrderId();
                    TransactionSuccessView successView = new TransactionSuccessView(this.activity, this.pageController,
                            details, null, null, null);
                    this.pageController.pushPage(successView);
                    break;
                }
                showConsumeFailure(result, resInt);
                break;
            default:
                showConsumeFailure(result, resInt);
                break;
        }
    }

    public void setPublicKey(String publicKey) {
        this.publicKey = publicKey;
    }

    public void setPrivateKey(String privateKey) {
        this.privateKey = privateKey;
    }

    /**
     * DisplayInfo and AddInfo fall back to "", but the remaining getters are called on
     * mConsumeBean directly, so it must be non-null. The card type is turned into a String by
     * concatenating it with "". "" is passed in the slot after pinBlock.
     */
    private ConsumeRequest buildConsumeRequest(QDPayPluginActivity activity) {
        String items = "";
        if (this.mConsumeBean != null && this.mConsumeBean.getDisplayInfo() != null) {
            items = this.mConsumeBean.getDisplayInfo().toString();
        }
        String payMethod = "";
        if (this.mConsumeBean != null && this.mConsumeBean.getAddInfo() != null) {
            payMethod = this.mConsumeBean.getAddInfo();
        }
        String qdLocation = getApp().getQdLocation();
        RequestManager.getInstance();
        return new ConsumeRequest(activity, this, this.mConsumeBean.getAppSign(), this.guid, this.mConsumeBean.getAppOrderid(), this.elfinNum, PayPluginHelper.getDeviceId(), activity.getAmount(), items, payMethod, this.cardNumber, this.trackData, qdLocation, this.pinBlock, "", this.mConsumeBean.getPayeeNo(), this.mConsumeBean.getPayeeName(), this.mConsumeBean.getBankName(), this.mConsumeBean.getCardNo(), this.mConsumeBean.getPayeeSign(), this.mConsumeBean.getPayeePhone(), this.mConsumeBean.getPayeeEmail(), this.mConsumeBean.getDate(), this.mConsumeBean.getPayerEmail(), this.mConsumeBean.getBackUrl(), getDeviceType(), this.mConsumeBean.getPayerSign(), getApp().getDeviceinfo(), "" + this.mConsumeBean.getCardType(), this.elfinNum, PayPluginHelper.getMetaDataString("channels", activity));
    }

    /**
     * Without phone input, this page is both the view listener and the target, so the response
     * arrives at onResult(ConsumeResponse), which releases the semaphore. With phone input, the
     * driver is stopped and progress dismissed first. The requester is bound to a new
     * PhoneNumberView, the permit is released here, and that page is pushed with animation.
     */
    public void submitPayment() {
        if (!getApp().isShowInputPhoneNo()) {
            PaymentRequester paymentRequester = new PaymentRequester(buildConsumeRequest(this.activity));
            paymentRequester.setViewListener(this);
            paymentRequester.startPayment(this);
            return;
        }
        QDDrveSo.getInstance(this.activity).onDestroy();
        dismissProgress();
        PhoneNumberView phoneNumberView = new PhoneNumberView(this.activity, this.pageController);
        PaymentRequester paymentRequester = new PaymentRequester(buildConsumeRequest(this.activity));
        paymentRequester.setViewListener(phoneNumberView);
        paymentRequester.startPayment(phoneNumberView);
        this.semaphore.release();
        this.pageController.pushPageAnimated(phoneNumberView);
    }

    public String getDeviceType() {
        return this.deviceType;
    }

    /**
     * An error result is posted to the page handler, which calls onNetworkError or
     * onRequestFailure; those release the permit, so it is released once per error.
     */
    @Override
    public void onResult(BaseHttpRequest request, int resultCode, String subCode, String body) {
        super.onResult(request, resultCode, subCode, body);
    }

    /**
     * The permit is released before BasePage handles the failure, as it is on network errors
     * below.
     */
    @Override
    public void onRequestFailure(BaseHttpRequest request, String message) {
        this.semaphore.release();
        super.onRequestFailure(request, message);
    }

    @Override
    public void onNetworkError(BaseHttpRequest request, String message) {
        this.semaphore.release();
        super.onNetworkError(request, message);
    }

    /**
     * Dismisses progress and frees the permit on the calling thread, then hands the response to
     * the main-looper handler as message 503, so page changes happen on the main thread.
     */
    @Override
    public void onResult(ConsumeResponse consumeResponse) {
        dismissProgress();
        this.semaphore.release();
        Message message = new Message();
        message.obj = consumeResponse;
        message.what = 503;
        this.messageHandler.sendMessage(message);
    }

    /**
     * result must be non-null, since remark and message are read from it; resultCode is shown as
     * given, which for consumes is either resCode or 1.
     */
    public void showConsumeFailure(ConsumeResponse result, int resultCode) {
        PaymentFailView failView = new PaymentFailView(this.activity, this.pageController);
        failView.setResultCode(resultCode);
        failView.setRemark(result.getRemark());
        failView.setMsg(result.getResMsg());
        failView.showContent();
        this.pageController.pushPage(failView);
    }

    /**
     * Consume (601) is not sent directly: it posts 505 to messageHandler. 602, 607 and 608 submit
     * their requests through the RequestManager singleton, and any other type does nothing.
     */
    public void dispatchRequest() {
        RequestManager REQ_MANAGER = RequestManager.getInstance();
        switch (getApp().getClientReqType()) {
            case 601:
                PayPluginHelper.logDebug("联网消费");
                this.messageHandler.sendEmptyMessage(505);
                return;
            case 602:
                PayPluginHelper.logDebug("联网查余额");
                sendBalanceRequest(this.activity, REQ_MANAGER);
                return;
            case 607:
                sendTransferRequest(this.activity, REQ_MANAGER);
                return;
            case 608:
                sendRepaymentRequest(this.activity, REQ_MANAGER);
                return;
            default:
                return;
        }
    }
}
