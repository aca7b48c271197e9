/*
 * Base page for the swipe-driven business flows. It picks the first screen (ElfNumInputView or
 * SwipeView) and receives the card data in onSubmit. It then calls startTransaction, which
 * subclasses override to send their request. Server questions are stepped through with questions,
 * questionIndex and the dialog callbacks. flowHandler moves every next step onto the main looper
 * through MessageHandler. Subclasses, callbacks and the handler read and write the public fields
 * directly, so these fields hold the state of one flow.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.text.util.Linkify;
import android.util.Log;
import android.view.Gravity;
import android.widget.TextView;

import com.baidu.location.BDLocation;
import com.prilalix.net.BaseHttpRequest;
import com.prilalix.loc.QDlocation;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.qdpayplugin.ui.callback.SubmitCallback;
import com.prilalix.qdpayplugin.ui.callback.TextCallback;
import com.prilalix.qdpayplugin.util.AlertHelper;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.util.DialogUtil;
import com.prilalix.xqd.R;
import com.prilalix.util.DebugLog;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 *
 * 该类为业务类view,作为其他view的基类使用、复用
 *
 */
public class BusinessView extends BasePage implements TextCallback, SubmitCallback{


    public PageController      container;
    public QDPayPluginActivity activity;

    /**
     * Question list from the server's response, indexed by questionIndex and advanced by
     * AnswerCallback and NextPageCallback.
     */
    public JSONArray questions;
    /**
     * Accumulated answer numbers: seeded from the server's answer data, extended by
     * AnswerCallback, and sent with the next request.
     */
    public String            spiritNo         = "";

    public String            cardNum          = "";
    public String            elfinNum         = "";
    public String            deviceType       = "";
    public String            publicKey        = "";
    public String            privateKey       = "";
    public String            trackData;

    public int               questionIndex    = 0;

    public String            problemText      = "";
    public String            answerYes        = "";
    public String            answerNo         = "";
    public String            problemType      = "";
    public String            ifCancel         = "";
    public String            problemNumber    = "";
    public String            title            = "";

    public boolean           cancelled        = false;

    /**
     * Bound to the main looper, so messages sent from network callbacks or worker threads run
     * their step on the UI thread.
     */
    public Handler           flowHandler= new MessageHandler(this, Looper.getMainLooper());

    public BusinessView(QDPayPluginActivity activity, PageController container) {
        super(activity,container);
        this.activity = activity;
        this.container = container;
        // 侦测地址权限
        BasePage page = createInitialView();
        checkLocation();
        setContentView(page.getContentView());
    }

    /**
     * 验证LBS地址信息
     */
    private void checkLocation() {

        // The prompt flag is cleared before the location is checked, so each time the flag is set
        // the dialog can appear at most once.
        Boolean isLocationPromt = DebugLog.getBoolean(activity,
                activity.getResources()
                        .getString(R.string.location_is_promt), false);
        Log.i("haha", "isLocationPromt=" + isLocationPromt);
        if (isLocationPromt) {
            DebugLog.putBoolean(activity,
                    activity.getString(R.string.location_is_promt), false);
            BDLocation bdloc = QDlocation.getInstance().getBDLocation();
            if (bdloc != null) {
                int type = bdloc.getLocType();
                Log.i("haha", "type=" + type);
                // The dialog appears only for these four location types; any other type, or no
                // location at all, shows nothing.
                if (type == 62 || type == 63 || type == 68 || type == 167) {
                    String tip;
                    // Request type 601 words the reason as normal settlement; all other types word
                    // it as safety.
                    if (getPluginData().getClientReqType() == 601) {
                        tip = "交易正常结算";
                    } else {
                        tip = "安全";
                    }
                    TextView textView = new TextView(activity);
                    textView.setText("https://m.paywallet.example/help/view/gps.html");
                    textView.setGravity(Gravity.CENTER_HORIZONTAL);
                    Linkify.addLinks(textView, Linkify.WEB_URLS | Linkify.EMAIL_ADDRESSES);
                    AlertHelper.showDialog(
                            activity,
                            "位置获取失败",
                            "为了确保" + tip + "，我们需要获取您的位置信息，请您尝试：\n1）检查网络是否通畅。\n2）检查【支付助手】位置信息权限是否被系统或者安全软件禁用。\n如需更多帮助，详见：", null, "知道了", null, false, textView);
                }
            }
        }
    }

    /**
     * 根据请求类型，重新创建对应的业务页面
     */
    @Override
    public void onCancelSubmit() {

        // Rebuilds a fresh page with new flow state for the same request type; for example, 606
        // gives a new BankCardView. For a type outside the five cases no page is built, and the
        // activity gets result 0 with 取消.
        BusinessView page = null;
        int reqType = getPluginData().getClientReqType();
        switch (reqType) {
            case 601:
                page = new PaymentView(activity, container);
                break;
            case 602:
                page = new QueryView(activity, container);
                break;
            case 606:
                page = new BankCardView(activity, container);
                break;
            case 607:
                page = new TransferView(activity, container);
                break;
            case 608:
                page = new CardRepaymentView(activity, container);
                break;
            default:
                break;
        }
        if (page != null) {
            container.replacePage(page);
        } else if (601 == getPluginData().getClientReqType()) {
            activity.sendResult(-2, "清空数据");
        } else {
            activity.sendResult(0, "取消");
        }
    }

    @Override
    public void onRequestFailure(BaseHttpRequest baseHttpRequest, final String msg) {

        dismissProgress();
        // Confirming the alert sends message 3, which asks QDDrveSo for the adx status again.
        DialogUtil.showAlert(activity, msg, new ErrorCallback(this));

    }

    @Override
    public void onNetworkError(BaseHttpRequest baseHttpRequest, String msg) {
        dismissProgress();
        DialogUtil.showAlert(activity, msg, new FailureCallback(this));
    }

    @Override
    public void onText(String elfinNum) {

        // 初始化该界面时，需要判断一下流程，决定传递下一步的回调
        PayPluginHelper.logDebug("输入的小精灵编号：" + elfinNum);
        // Called by ElfNumInputView once a number is entered. The swipe view replaces the content
        // layout's children directly rather than through replacePage, and keeps this page as its
        // listener.
        SwipeView sv = new SwipeView(activity, container);
        if(getPluginData().getClientReqType()==601){
            sv.setEifVisible(getPluginData().getClientConsumeBean().getEifVisible());
        }
        sv.setListener(this);// 设置回调

        container.getContentLayout().removeAllViews();
        container.getContentLayout().addView(sv.getContentView());

    }

    @Override
    public void onSubmit(String cardNum, String elfinNum, String deviceType,
                         String publicKey, String privateKey, String trackData) {


        activity.hideKeyboard();

        // An empty card number means no card was read, so the adx status is requested again
        // instead of starting a transaction.
        if (cardNum == null || "".equals(cardNum)) {
            // 获取adx状态
            QDDrveSo.getInstance(activity).getAdxStatus();
        } else {
            PayPluginHelper.logDebug("cardNum:" + PayPluginHelper.maskCardNumber(cardNum, 6, 4));
            PayPluginHelper.logDebug("elfinNum:" + elfinNum);
            PayPluginHelper.logDebug("deviceType:" + deviceType);
            PayPluginHelper.logDebug("publicKey:" + publicKey);
            PayPluginHelper.logDebug("privateKey:***");
            PayPluginHelper.logDebug("trackData:***");
            // Values go both into plugin data and into fields, because startTransaction and
            // openRefundView read them from the fields.
            getPluginData().setCardNum(cardNum);
            this.cardNum = cardNum;
            this.elfinNum = elfinNum;
            this.deviceType = deviceType;
            this.trackData = trackData;
            this.publicKey = publicKey;
            this.privateKey = privateKey;

            startTransaction();
        }
    }

    public void askQuestion(String title, String msg, String OKtitle,
                               String NOtitle, final String number, String type, boolean istype) {
        // showQuestion clears cancelled before calling here, so only other callers can find it
        // still set.
        if (cancelled == false) {
            showConfirm(activity, title, OKtitle, NOtitle, msg, istype,
                    new AnswerCallback(this, number));
        }
    }

    public void showProblem(String msg) {

        DialogUtil.showAlert(activity, msg, new NextPageCallback(this));

    }

    @Override
    public void onShown() {
        PayPluginHelper.logDebug("QDPluginBusinessView--onShow");
        super.onShown();
    }

    /**
     * Does nothing here. PaymentView and QueryView override it, and message 201 reaches it after
     * the last answered question.
     */
    public void startTransaction() {

    }

    public BasePage createInitialView() {
        BasePage firstPage;

        // Meta-data selectelf_status "off" skips ElfNumInputView entirely. Otherwise that view
        // appears only when the activity has no elfin code, and its onText later swaps in the
        // swipe view.
        if (PayPluginHelper.getMetaDataString(
                "selectelf_status", activity).equalsIgnoreCase("off")) {
            // 直接使用adx刷卡
            SwipeView sv = new SwipeView(activity, container);
            sv.setListener(this);
            firstPage = sv;
        } else {
            if ("".equals(activity.getElfinCode())) {
                PayPluginHelper
                        .logDebug("小精灵为空--进入输入小精灵编号view");
                ElfNumInputView elfNumInputView = new ElfNumInputView(
                        activity, container);
                elfNumInputView.setListener(this);// 设置回调
                firstPage = elfNumInputView;
            } else {
                PayPluginHelper
                        .logDebug("小精灵不为空--进入刷卡view");
                // 调用adx刷卡
                SwipeView sv = new SwipeView(activity, container);
                // Only request type 601 passes the consume bean's eif visibility to the swipe
                // view.
                if(getPluginData().getClientReqType()==601){
                    sv.setEifVisible(getPluginData().getClientConsumeBean().getEifVisible());
                }
                sv.setListener(this);
                firstPage = sv;

            }
        }
        return firstPage;
    }

    public void showQuestion() {

        cancelled = false;
        try{
            // Keys are read in order, and a missing key stops the remaining reads. The later
            // fields then keep the previous question's values.
            JSONObject problem = questions.getJSONObject(questionIndex);
            problemText = (String) problem.get("problem_text");
            // A backslash followed by n in the server text becomes a real line break, so "a\nb"
            // written literally shows as two lines.
            problemText = problemText.replaceAll("\\\\n", "\n");
            answerYes = (String) problem.get("answer_yes_text");
            answerNo = (String) problem.get("answer_no_text");
            problemType = (String) problem.get("problem_type");
            ifCancel = (String) problem.get("if_cancel");
            problemNumber=(String) problem.get("problem_number");
            title = (String) problem.get("title");
        }catch(Exception e){
            e.printStackTrace();
        }
        // Type "1" is an alert whose OK moves on through NextPageCallback. Type "2" is a yes/no
        // question answered through AnswerCallback. Any other type ends the questions with message
        // 3.
        if ("1".equals(problemType)) {
            showProblem(problemText);
        } else if ("2".equals(problemType)) {
            askQuestion(title, problemText, answerYes,
                    answerNo, problemNumber, ifCancel,
                    true);
        } else {
            flowHandler.sendEmptyMessage(3);
        }
    }

    /**
     * Values go over as onSubmit stored them: privateKey to setPrivateKey, publicKey to setPublicKey,
     * trackData to setTrackData, deviceType to setDeviceType.
     */
    public void openRefundView() {
        // Reached through message 11 when the server returns code 1. The password page takes over
        // with the card data that onSubmit stored.
        dismissProgress();
        PasswordView passwordview = new PasswordView(activity, container);
        passwordview.setCardNumber(cardNum);
        passwordview.setElfinNum(elfinNum);
        passwordview.setPrivateKey(privateKey);
        passwordview.setPublicKey(publicKey);
        passwordview.setTrackData(trackData);
        passwordview.setDeviceType(deviceType);
        passwordview.bindPasswordView();
        container.replacePage(passwordview);
    }

    @Override
    public void onBack() {
        activity.hideKeyboard();
        super.onBack();
    }

}
