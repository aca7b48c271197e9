/*
 * Handles the reply to an order status query for MposConnectActivity. Every outcome first
 * dismisses the progress dialog. A status-0 reply whose "结果" field is "1" is saved through
 * DebugLog.putString under payeeNo and becomes empty message 6 on mainHandler. A nonzero status or
 * a request error shows a network toast.
 */
package com.prilalix.xqd.mpos.activity;

import com.prilalix.util.DebugLog;
import com.prilalix.util.DialogUtil;
import com.prilalix.net.Response;
import com.prilalix.net.ResponseCallback;
import com.prilalix.xqd.publicpay.net.PublicPayResponse;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单状态查询回调处理器
 */
class OrderStatusCallback implements ResponseCallback {

    final MposConnectActivity activity;

    OrderStatusCallback(MposConnectActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onResponse(Response result) {
        DebugLog.log("onResponse");
        DialogUtil.dismissProgress();
        if (result.getStatus() == 0) {
            JSONObject orderStatusResJson = ((PublicPayResponse) result)
                    .getJson();
            DebugLog.log("orderStatusResJson" + orderStatusResJson.toString());
            try {
                // A missing field or any value other than "1" does nothing further, so the screen
                // stays as it is.
                if (orderStatusResJson.has("结果") && "1".equals(orderStatusResJson.getString("结果"))) {
                    DebugLog.putString(activity, activity.payeeNo, orderStatusResJson.toString());
                    activity.mainHandler.sendEmptyMessage(6);
                }
            } catch (JSONException e) {
                // A JSONException is caught and only printed, and no message is sent in that case.
                e.printStackTrace();
            }
        } else {
            activity.showToast("网络不给力");
        }
    }

    @Override
    public void onRequestError(Response result) {
        DebugLog.log("onRequestError");
        DialogUtil.dismissProgress();
        activity.showToast("网络不给力");
    }
}
