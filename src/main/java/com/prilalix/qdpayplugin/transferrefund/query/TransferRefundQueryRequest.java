/*
 * Sends a transfer-repayment status query. The constructor serialises the order details into one
 * JSON string and adds it as the single request parameter req. createResponse then hands the reply
 * to a TransferRefundResponseFactory, whose parser turns it into a TransferRefundInfo. Input
 * values go under keys prefixed with @, and each output field the server should return is listed
 * with a ? placeholder.
 */
package com.prilalix.qdpayplugin.transferrefund.query;

import android.content.Context;

import com.prilalix.net.Response;
import com.prilalix.net.request.BaseRequest;
import com.prilalix.qdpayplugin.callback.ResultListener;
import com.prilalix.util.DebugLog;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description 转账还款交易状态查询
 */
public class TransferRefundQueryRequest extends BaseRequest {
    private TransferRefundResponseFactory responseFactory;

    public TransferRefundQueryRequest(Context mContext, ResultListener resultListener, String appSign,
                                      String deviceNo, String clientOrderNo, String cardNo, String payMoney, String remark) {
        super(mContext, resultListener);
        // The JSON is built once here, so the req parameter is fixed for the life of this request.
        String info = buildQueryJson(mContext, appSign, deviceNo, clientOrderNo, cardNo, payMoney, remark);
        PayPluginHelper.logDebug("查询转账还款交易状态：" + info);
        addParam("req", info);
    }

    @Override
    public Response createResponse() {
        // The factory is also kept in a field, which is replaced on each call.
        responseFactory = new TransferRefundResponseFactory(this);
        return responseFactory;
    }

    public String buildQueryJson(Context mContext, String appSign, String deviceNo, String clientOrderNo, String cardNo, String payMoney, String remark) {
        JSONObject object = new JSONObject();
        try {
            object.put("schema", "中间件");
            object.put("type", "转账还款_查看状态");
            // If an argument is null, org.json drops that key rather than sending a null value.
            object.put("@appsign", appSign);
            object.put("@客户端订单号", clientOrderNo);
            object.put("@设备编号", deviceNo);
            object.put("@卡号", cardNo);
            object.put("@支付金额", payMoney);
            object.put("@内核版本号", DebugLog.getKernelVersion(mContext));
            object.put("@应用版本号", "");
            object.put("@构建版本号", "");
            object.put("@ip", "");
            // The ? entries name the values to return. The parser's Chinese-key branch reads the
            // same names without the leading @, so @订单号_输出 comes back as 订单号_输出.
            object.put("@订单状态", "?");
            object.put("@设备编号_输出", "?");
            object.put("@客户端订单号_输出", "?");
            object.put("@订单号_输出", "?");
            object.put("@支付金额_输出", "?");
            object.put("@卡号_输出", "?");
            object.put("@卡别_输出", "?");
            object.put("@卡名称_输出", "?");
            object.put("@交易时间_输出", "?");
            object.put("@商户编号_输出", "?");
            object.put("@商户名称_输出", "?");
            object.put("@收款人手机号_输出", "?");
            object.put("@付款人手机号_输出", "?");
            object.put("@收款人卡号_输出", "?");
            object.put("@收款人卡名称_输出", "?");
            object.put("@收款人卡别_输出", "?");
            object.put("@转账还款金额_输出", "?");
            object.put("@修改时间_输出", "?");
            object.put("@手续费_输出", "?");
            object.put("@备注_输出", "?");
            object.put("@收款人姓名_输出", "?");
            object.put("@接口名称", "?");
            object.put("@结果", "?");
            object.put("@结果描述", "?");

        } catch (JSONException e) {
            // On a JSONException the error is only printed, and the keys put so far are still
            // returned as the request body.
            e.printStackTrace();
        }

        return object.toString();
    }

}
