/*
 * Collects a phone number on a custom keypad, uploads it and then waits for the transaction
 * outcome. Starting the timer sets timerRunning and timerStartTime, and advanceIfReady shows
 * progress until timerExpired becomes true. Status replies reach onResult, where a pending flag
 * triggers another requestStatusCheck and anything else ends the wait, as do network errors and
 * the timeout. Once the wait ends, StepHandler runs handleQueryResult to push a query, failure or
 * signature flow, and the signature result returns through onSignCompleted and SignHandler to
 * showSignDialog.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.content.Intent;
import android.os.Handler;
import android.os.Looper;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.util.DialogUtil;
import com.prilalix.net.BaseHttpRequest;
import com.prilalix.net.RequestManager;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.QDPayPluginApp;
import com.prilalix.qdpayplugin.QDSignActivity;
import com.prilalix.qdpayplugin.SignCallback;
import com.prilalix.qdpayplugin.consume.ConsumeRequest;
import com.prilalix.qdpayplugin.consume.ConsumeResponse;
import com.prilalix.qdpayplugin.model.OrderInfo;
import com.prilalix.qdpayplugin.phoneupload.PhoneUploadRequest;
import com.prilalix.qdpayplugin.net.query.StatusQueryRequest;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.ui.KeyboardView;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.qdpayplugin.ui.callback.ResultCallback;
import com.prilalix.qdpayplugin.ui.view.transferview.PaymentFailView;
import com.prilalix.qdpayplugin.ui.view.transferview.TransactionSuccessView;
import com.prilalix.qdpayplugin.ui.view.transferview.PaymentQueryView;
import com.prilalix.util.DebugLog;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.sign.SignData;
import com.prilalix.xqd.R;

public class PhoneNumberView extends BasePage implements View.OnClickListener,
        SignCallback, ResultCallback {

    private LinearLayout inputContainer;
    TextView phoneText;
    private ImageView cursorImage;
    /**
     * Set by submitPhoneNo and ReceiveNoClickListener; advanceIfReady does nothing while it is
     * false.
     */
    boolean timerRunning = false;
    /**
     * Eight receipt lines built in handleQueryResult for a successful order and read later by
     * showSignDialog.
     */
    private String[] receiptItems;
    private String signToken;

    private Handler nextHandler;
    private Handler signHandler;

    private KeyboardView phoneInputWidget;

    /**
     * What code is posted to StepHandler, which maps 2 to handleQueryResult.
     */
    private final int initialStep = 2;
    public QDPayPluginApp app;
    private boolean active = true;
    private OrderInfo consumeBean;
    /**
     * Static, so one value applies to every page; requestStatusCheck stops polling once this many
     * milliseconds have passed since timerStartTime.
     */
    public static long timeoutMillis = 30 * 1000L;
    private int[] signIndexes;

    private long currentTime;
    /**
     * Set once the outcome is settled or the wait has timed out, after which advanceIfReady leaves
     * the progress state.
     */
    private boolean timerExpired = false;
    private Button confirmButton;
    private SignData signSession;
    private String phoneNo = "";
    /**
     * Counts failed phone uploads; it is only ever incremented, so at most three resends happen
     * for the page's lifetime.
     */
    private int retryCount = 0;
    /**
     * Latest status reply; while it is null, handleQueryResult opens the query page.
     */
    ConsumeResponse queryResult;

    /**
     * Zero means the timer has not started, which disables the timeout check in
     * requestStatusCheck.
     */
    long timerStartTime = 0;
    LinearLayout emptyHintLayout;

    public PhoneNumberView(QDPayPluginActivity qdPayPluginActivity,
                           PageController pageController) {
        super(qdPayPluginActivity, pageController);

        this.nextHandler = new StepHandler(this, Looper.getMainLooper());
        // Created without a looper argument, so it delivers to the looper of the thread that
        // constructs the page.
        this.signHandler = new SignHandler(this);

        activity.applyLandscapeOrientation();
        this.app = (QDPayPluginApp) activity.getApplication();
        this.consumeBean = app.getClientConsumeBean();

        View contentView = LayoutInflater.from(activity).inflate(
                R.layout.receive_phone_no, null);

        this.phoneText = (TextView) contentView
                .findViewById(R.id.textView_elfno);
        this.inputContainer = (LinearLayout) contentView
                .findViewById(R.id.linearLayout3);
        this.emptyHintLayout = (LinearLayout) contentView
                .findViewById(R.id.elfno_msg_Layout);
        this.cursorImage = (ImageView) contentView
                .findViewById(R.id.guangbiao_img);
        startCursorBlink(cursorImage);

        Button receiveNoBtn = (Button) contentView
                .findViewById(R.id.btn_recive_no);
        receiveNoBtn.setOnClickListener(new ReceiveNoClickListener(this));
        this.confirmButton = (Button) contentView.findViewById(R.id.button_ok);
        confirmButton.setOnClickListener(this);

        // Prefills a non-empty cached number, such as one stored by submitPhoneNo.
        if (!"".equals(getApp().getCacheDataBean().getPhoneNo())) {
            phoneText.setText(getApp().getCacheDataBean().getPhoneNo());
        }

        this.phoneInputWidget = new KeyboardView(activity,
                new PhoneTextListener(this));
        inputContainer.addView(phoneInputWidget);

        setContentView(contentView);
    }

    /**
     * Sends the order's app sign, the app guid and the payee number as flag (empty when absent);
     * NoOpCallback discards the reply.
     */
    private void sendPhoneRequest(QDPayPluginActivity activity,
                                  String caller) {
        String flag = "";
        if (consumeBean != null && consumeBean.getPayeeNo() != null) {
            flag = consumeBean.getPayeeNo();
        }
        String orderNo = consumeBean.getAppSign();
        String guid = app.getGuid();
        PhoneUploadRequest phoneUploadRequest = new PhoneUploadRequest(activity,
                this, orderNo, guid, caller, flag);

        RequestManager.getInstance().execute(phoneUploadRequest, new NoOpCallback(this));
    }

    /**
     * Fades the image from transparent to opaque over 400 ms and back, endlessly, so one blink
     * cycle lasts 800 ms; a null image is skipped.
     */
    public void startCursorBlink(ImageView cursorImg) {
        if (cursorImg != null) {
            AlphaAnimation alphaAnim = new AlphaAnimation(0f, 1f);
            alphaAnim.setDuration(400);
            alphaAnim.setRepeatCount(-1);// 循环闪烁
            alphaAnim.setRepeatMode(AlphaAnimation.REVERSE);
            cursorImg.setAnimation(alphaAnim);
            alphaAnim.start();
        }
    }

    /**
     * Phone uploads are resent while retryCount stays under 4: failures 1 to 3 resend and the
     * fourth stops. Status and consume failures fall back to a new status check, and any other
     * request ends progress and shows the error.
     */
    @Override
    public void onRequestFailure(BaseHttpRequest request, String error) {
        if (request instanceof PhoneUploadRequest) {
            retryCount++;
            if (retryCount < 4) {
                sendPhoneRequest(activity, phoneNo);
            }
        } else if (request instanceof StatusQueryRequest) {
            // Repeats the query; requestStatusCheck itself ends the loop once timeoutMillis has
            // elapsed.
            requestStatusCheck();
            return;
        } else if (request instanceof ConsumeRequest) {
            requestStatusCheck();
        } else {
            dismissProgress();
            DialogUtil.showMessage(activity, error, null);
        }
    }

    @Override
    public void onResult(ConsumeResponse response) {
        this.queryResult = response;
        handleStatusResult();
    }

    @Override
    public void onSignCompleted(SignData signData, int[] ints, String token) {
        // Stored before posting 100 so showSignDialog, run later by SignHandler, finds all three
        // values.
        this.signToken = token;
        this.signSession = signData;
        this.signIndexes = ints;
        signHandler.sendEmptyMessage(100);
    }

    @Override
    public void onNetworkError(BaseHttpRequest req, String errorMsg) {
        // A network error ends the wait; if no reply was stored, handleQueryResult falls back to
        // the query page.
        timerExpired = true;
        advanceIfReady();
    }

    @Override
    public void onShown() {
        super.onShown();
        pageController.getTitleButton().setVisibility(View.INVISIBLE);
        pageController.getItemButton().setText("\u8df3\u8fc7");
        pageController.getItemButton().setVisibility(View.INVISIBLE);
        pageController.setTopLayoutVisibility(View.GONE);
    }

    @Override
    public void onBack() {
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.button_ok:
                submitPhoneNo();
                break;
        }
    }

    /**
     * Reads the number from the display. Only a number accepted by DebugLog.isPhoneNumber is
     * uploaded and cached and starts the timer; otherwise a message dialog is shown.
     */
    public void submitPhoneNo() {
        phoneNo = phoneText.getText().toString();
        if (DebugLog.isPhoneNumber(phoneNo)) {
            sendPhoneRequest(activity, phoneNo);

            timerRunning = true;
            timerStartTime = System.currentTimeMillis();
            PayPluginHelper.logDebug("stateTimerBegin:" + timerStartTime);
            getApp().getCacheDataBean().setPhoneNo(phoneNo);
            advanceIfReady();
        } else {
            DialogUtil.showMessage(activity, "\u8bf7\u8f93\u5165\u6b63\u786e\u683c\u5f0f\u7684\u624b\u673a\u53f7", null);
        }
    }

    /**
     * While the outcome is open it shows a progress indicator. Once expired it dismisses progress
     * and posts step 2, so handleQueryResult runs later on the main looper rather than inside this
     * call.
     */
    protected void advanceIfReady() {
        if (timerRunning) {
            if (!timerExpired) {
                showProcessing();
            } else {
                dismissProgress();
                nextHandler.sendEmptyMessage(initialStep);
            }
        }
    }

    /**
     * A null reply or success flag 0 opens the query page with the card number. Flag 1 with an
     * order id goes to signature, and any other code, flag or missing order id opens the failure
     * page. Code and flag must be numeric strings for parseInt.
     */
    protected void handleQueryResult() {
        if (queryResult == null) {
            PaymentQueryView queryPage = new PaymentQueryView(activity,
                    pageController);
            queryPage.setCardNo(app.getCardNum());
            pageController.pushPage(queryPage);
        } else {
            int ordercode = Integer.parseInt(queryResult.getCode());
            if (ordercode != 1) {
                showResultDialog(queryResult, ordercode);
            } else {
                switch (Integer.parseInt(queryResult.getSuccessFlag())) {
                    case -1:
                        showResultDialog(queryResult, ordercode);
                        break;
                    case 0:
                        PaymentQueryView queryPage = new PaymentQueryView(
                                activity, pageController);
                        queryPage.setCardNo(app.getCardNum());
                        pageController.pushPage(queryPage);
                        break;
                    case 1:
                        if (queryResult.getOrderId() != null
                                && queryResult.getOrderId().length() > 0) {
                            // Card type 1 is labelled as debit and 2 as credit; any other value
                            // leaves the label empty.
                            String cardType = "";
                            if (queryResult.getCardType().equalsIgnoreCase("1")) {
                                cardType = activity.getResources().getString(R.string.qd_debitcard);
                            } else if (queryResult.getCardType().equalsIgnoreCase("2")) {
                                cardType = activity.getResources().getString(R.string.qd_creditcard);
                            } else {
                                cardType = "";
                            }

                            // Order is payee name, payee number, masked card number, bank name
                            // with card type, order id, modify time, amount with unit and remark.
                            // Missing values become "-99", and so does an empty remark.
                            receiptItems = new String[]{
                                    (queryResult.getPayeeName() != null) ? queryResult.getPayeeName()
                                            : "-99",
                                    (queryResult.getPayeeNo() != null) ? queryResult.getPayeeNo()
                                            : "-99",
                                    PayPluginHelper.maskCardNumber(queryResult.getCardNo(), 6, 4),
                                    queryResult.getBankCardName() + "  " + cardType,
                                    queryResult.getOrderId(),
                                    (queryResult.getModifyTime() != null) ? queryResult.getModifyTime()
                                            : "-99",
                                    queryResult.getAmount() + " \u5143",
                                    (queryResult.getRemark() == null || "".equals(queryResult
                                            .getRemark())) ? "-99" : queryResult.getRemark()};

                            QDPayPluginApp app = getApp();
                            app.appOrderid = queryResult.getOrderId();

                            // Registers this page as the activity's static callback before the
                            // activity starts, so the signature result can reach onSignCompleted.
                            QDSignActivity.callback = this;

                            Intent intent = new Intent(activity,
                                    QDSignActivity.class);
                            intent.putExtra("jin_e", queryResult.getAmount());
                            intent.putExtra("mingcheng", queryResult.getPayeeName());
                            activity.startActivity(intent);

                        } else {
                            showResultDialog(queryResult, ordercode);
                        }


                        break;
                    default:
                        showResultDialog(queryResult, ordercode);
                        break;
                }
            }
        }
    }

    /**
     * A code other than 1 ends the wait. Success flag 0 means pending and triggers another
     * requestStatusCheck, while every other flag, including 1 and -1, ends the wait so
     * handleQueryResult picks the page.
     */
    protected void handleStatusResult() {
        if (Integer.parseInt(queryResult.getCode()) != 1) {
            timerExpired = true;
            advanceIfReady();
        } else {
            switch (Integer.parseInt(queryResult.getSuccessFlag())) {
                case 0:
                    requestStatusCheck();
                    break;
                case 1:
                    timerExpired = true;
                    advanceIfReady();
                    break;

                case -1:
                    timerExpired = true;
                    advanceIfReady();
                    break;

                default:
                    timerExpired = true;
                    advanceIfReady();
                    break;
            }
        }
    }

    /**
     * Fills the failure page with the given code and the reply's remark and message, and renders
     * it with showContent before pushing it.
     */
    public void showResultDialog(ConsumeResponse response, int reportCode) {
        PaymentFailView failPage = new PaymentFailView(activity,
                this.pageController);
        failPage.setResultCode(reportCode);
        failPage.setRemark(response.getRemark());
        failPage.setMsg(response.getMsg());
        failPage.showContent();
        this.pageController.pushPage(failPage);
    }

    public void showSignDialog() {
        TransactionSuccessView successPage = new TransactionSuccessView(
                activity, this.pageController, receiptItems, signSession,
                signIndexes, signToken);
        pageController.pushPage(successPage);
    }

    /**
     * Starts one status query unless the wait has timed out. For example, with timerStartTime 1000
     * and timeoutMillis 30000, a call at 31001 sets timerExpired and advances instead.
     */
    public void requestStatusCheck() {
        currentTime = System.currentTimeMillis();
        if (timerStartTime != 0 && currentTime > timerStartTime + timeoutMillis) {
            timerExpired = true;
            advanceIfReady();
            return;
        }

        String orderNo = consumeBean.getAppSign();
        String elfinCode = activity.getElfinCode();
        String guid = app.getGuid();
        String caller = app.getCardNum();
        String amount = activity.getAmount();
        String flag = "";
        // Any exception while reading the payee number leaves the flag empty.
        try {
            flag = consumeBean.getPayeeNo();
        } catch (Exception e) {
        }

        StatusQueryRequest statusQueryRequest = new StatusQueryRequest(
                activity, this, orderNo, elfinCode, guid, caller, amount, flag);

        RequestManager.getInstance().execute(statusQueryRequest,
                new StatusQueryCallback(this));
    }
}
