/*
 * Card-number page for request type 606. After the shared swipe flow delivers a card number,
 * onSubmit either returns it to the activity at once or starts CardDecryptThread. That thread
 * calls queryBankCard, which asks the server to decrypt the number from the track data.
 * queryBankCard blocks on the request and reports through activity.sendBankCardResult. The title
 * button goes through BankCardBackListener to onBack, which reports a cancellation.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

import com.prilalix.net.RequestManager;
import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.model.NameValue;
import com.prilalix.qdpayplugin.net.http.JsonResponse;
import com.prilalix.qdpayplugin.net.http.PostRequest;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

public class BankCardView extends BusinessView
{

    public BankCardView(QDPayPluginActivity activity, PageController container)
    {
        super(activity, container);
        PayPluginHelper.logDebug("中间件获取银行卡号界面");
    }



    /**
     * Runs on CardDecryptThread, so the blocking execute call stays off the thread that got the
     * swipe. Success needs 结果 equal to "1" and a non-empty 卡号. For example, {结果:"1", 卡号:""} is
     * reported as -1 卡号获取失败. A non-zero status, or a parse error that leaves error at "-1", gets
     * the same failure result.
     */
    public void queryBankCard(String trackData,String deviceType){
        postProgress(activity, "提示", "卡号获取中，请稍候");

        PostRequest request = new PostRequest(activity);
        JSONObject reqJson = new JSONObject();
        try {
            reqJson.put("schema", "personal");
            reqJson.put("type", "解密卡号");
            // The merchant number, access credential and query source come from the value, type
            // and name of the client bank-card bean.
            reqJson.put("@商户编号", bankCardBean.getValue());
            reqJson.put("@商户访问凭证", bankCardBean.getType());
            reqJson.put("@磁道信息", trackData);
            reqJson.put("@驱动类型", deviceType);
            reqJson.put("@查询来源", bankCardBean.getName());
            reqJson.put("@卡号", "?");
            reqJson.put("@结果", "?");
            reqJson.put("@结果描述", "?");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        request.setUrl(DebugLog.SERVER_URL);
        request.addParam("req", reqJson.toString());
        Response response = RequestManager.getInstance().execute(request);
        dismissProgress();
        if (response.getStatus() == 0) {
            JSONObject resultJson;
            String error="-1";
            String cardNo="";
            try {
                resultJson = ((JsonResponse) response).getJson();
                System.out.println(resultJson.toString());
                if(!resultJson.isNull("结果")){
                    error=resultJson.getString("结果");
                }
                if(!resultJson.isNull("卡号")){
                    cardNo=resultJson.getString("卡号");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
            if(("1").equals(error)&&!("").equals(cardNo)){
                activity.sendBankCardResult(error, "成功", cardNo, elfinNum);
            }else{
                activity.sendBankCardResult("-1", "卡号获取失败", "", elfinNum);
            }
        }else{
            activity.sendBankCardResult("-1", "卡号获取失败", "", elfinNum);
        }
    }

    @Override
    public void onSubmit(String cardNum, String elfinNum, String deviceType, String publicKey, String privateKey, String trackData) {
        PayPluginHelper.logDebug("中间件获取银行卡号界面：cardNum"+PayPluginHelper.maskCardNumber(cardNum, 6, 4));
        PayPluginHelper.logDebug("中间件获取银行卡号界面：elfinNum"+elfinNum);
        this.elfinNum = elfinNum; // queryBankCard reports it from the field
        // An empty card number is handled by onBack instead of a query.
        if (cardNum == null || "".equals(cardNum)) {
            onBack();
        } else if(mode == 1){
            dismissProgress();
            onBack();
        } else {
            // Upper-casing sends a lower-case 'd' down the decryption path too. For example, a
            // number with no D is returned at once as result 1, while any number containing D
            // starts CardDecryptThread. QDDrveSo onDestroy runs first in both cases.
            String strCardNo = cardNum.toUpperCase();
            QDDrveSo.getInstance(activity).onDestroy();
            if(strCardNo.indexOf("D") == -1){
                activity.sendBankCardResult("1", "成功", strCardNo, elfinNum);
            }else{
                (new CardDecryptThread(this, trackData,deviceType)).start();
            }
        }
    }

    @Override
    public void onShown() {
        container.getTitleButton().setVisibility(View.VISIBLE);
        container.getTitleButton().setOnClickListener(new BankCardBackListener(this));

        super.onShown();

    }

    @Override
    public void onBack() {
        PayPluginHelper.logDebug("QDPluginGetCardView:onBack");
        dismissProgress();
        QDDrveSo.getInstance(activity).onDestroy();
        // Outside mode 1, the activity is told the user cancelled, with empty card and elfinNum
        // values. Mode 1 falls back to the base page's back handling.
        if(mode != 1){
            activity.sendBankCardResult("0", "取消获取银行卡号", "", "");
        } else  {
            super.onBack();
        }
    }

    private int mode = 0;
    /**
     * Initialized only after the BusinessView constructor returns, so it is read later in
     * queryBankCard, not during construction.
     */
    private NameValue bankCardBean = getPluginData().getClientBankCardNumberBean();// 获取银行卡号数据对象
}
