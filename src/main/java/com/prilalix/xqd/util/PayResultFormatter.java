/*
 * Maps middleware transfer and repayment replies onto a fixed set of result keys, trying each
 * field's candidate reply keys in order and filling absent or JSON-null ones with "". Transfer and
 * repayment differ only in which amount key feeds transfermoney.
 */
package com.prilalix.xqd.util;

import android.content.Context;

import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Turns the middleware's 转账/还款 reply into the result the calling page gets (the same keys as
 * RepaymentQueryView's transfer and repay results), and holds the request's appSign.
 */
public class PayResultFormatter {

    /** The request's appSign, sent as @appsign; set where MposConnectActivity reads the request. */
    public static String apiToken = "";

    // result key <- reply key(s); the first reply key present is used. The 转账还款_查看状态 reply
    // names some fields differently, so its names follow.
    private static final String[][] FIELDS = {
            { "rescode", "结果" },
            { "resmsg", "结果描述" },
            { "payeename", "收款人名称_输出", "收款人姓名_输出" },
            { "payeecardno", "收款人卡号_输出" },
            { "payeebankname", "收款卡名称_输出", "收款人卡名称_输出" },
            { "apporderid", "订单号_输出" },
            { "sucflag", "订单状态" },
            { "paymoney", "支付金额_输出" },
            { "payeecardtype", "收款人卡类型_输出", "收款人卡别_输出" },
            { "cardtype", "付款人卡类型_输出", "卡别_输出" },
            { "cardno", "付款人卡号_输出", "卡号_输出" },
            { "bankname", "付款人卡名称_输出", "卡名称_输出" },
            { "handlingmoney", "手续费_输出" },
            { "inserttime", "交易时间_输出", "修改时间_输出" },
            { "msg", "文字描述_输出", "备注_输出" },
            { "transagent", "商户名称_输出" },
            { "transagentno", "商户编号_输出" },
            { "payername", "付款人名称_输出" },
            { "payerphone", "付款人手机号_输出" } };

    /**
     * Thin pass-through to PayPluginHelper's connectivity check.
     */
    public static boolean hasNetworkConnection(Context context) {
        return PayPluginHelper.isNetworkConnected(context);
    }

    /** A 转账 reply. */
    public static String formatPayResult(JSONObject reply) {
        return format(reply, "转账金额_输出");
    }

    /** A 还款 reply. */
    public static String formatRefundResult(JSONObject reply) {
        return format(reply, "还款金额_输出");
    }

    /**
     * Example: the reply {"结果":"0","收款人姓名_输出":"A"} gives rescode "0" and payeename "A", because
     * 收款人名称_输出 is absent, and "" for every other key.
     */
    private static String format(JSONObject reply, String amountKey) {
        JSONObject result = new JSONObject();
        try {
            for (String[] field : FIELDS) {
                result.put(field[0], pick(reply, field));
            }
            // pick starts at index 1, so "transfermoney" at index 0 is never looked up; only
            // amountKey and then 转账还款金额_输出 are tried.
            result.put("transfermoney", pick(reply, new String[] { "transfermoney", amountKey, "转账还款金额_输出" }));
            // remark is always empty; no reply key feeds it.
            result.put("remark", "");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return result.toString();
    }

    /**
     * Index 0 holds the result key, so the search begins at 1; a key that is present but JSON null
     * is skipped in favour of the next one.
     */
    private static String pick(JSONObject reply, String[] field) {
        for (int i = 1; i < field.length; i++) {
            // A null reply makes every field "", so format still returns a complete object.
            if (reply != null && reply.has(field[i]) && !reply.isNull(field[i])) {
                return reply.optString(field[i]);
            }
        }
        return "";
    }
}
