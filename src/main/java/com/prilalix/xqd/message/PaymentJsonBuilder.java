/*
 * Builds the JSON request bodies for the client's payment, card, transfer, repayment and MPOS
 * update calls. Each builder method creates its own org.json JSONObject with a "schema" and "type"
 * pair naming the request, "@"-prefixed fields taken from its arguments or from DebugLog device
 * queries, and fixed "?" or "@@1" marker fields. No state is kept between calls. The card methods
 * share one sequence: they read the prefix of track2_3 to choose IC or magnetic-stripe values,
 * drop its first eight characters into chan_msg, and call extractCardSequenceNo only for IC cards.
 * On a caught exception the stack trace is printed and the object built up to that point is still
 * returned.
 */
package com.prilalix.xqd.message;

import android.content.Context;

import com.prilalix.adx.tools.ConvertTools;
import com.prilalix.util.DebugLog;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 收款相关报文。
 */
public class PaymentJsonBuilder {

    /**
     * Builds the "微信_主动扫码支付查看状态" query for one WeChat scan payment. The order is identified by
     * merchant number, access token and customer order number, and device model, system version
     * and kernel version are added from DebugLog. On Android's org.json, put with a null value
     * removes the key, so a null argument leaves its field out of the message.
     */
    public static String queryWechatScanStatus(Context context,
                                               String customerOrderNo,
                                               String merchantNo,
                                               String merchantAccessToken,
                                               String transactionSign) {
        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("schema", "中间件");
            jsonData.put("type", "微信_主动扫码支付查看状态");

            jsonData.put("@商户编号", merchantNo);
            jsonData.put("@商户访问凭证", merchantAccessToken);
            jsonData.put("@客户端订单号", customerOrderNo);
            // getPhoneModelAndVersion is called once per field: index 0 fills the model and index
            // 1 fills the system version, so both fields come from separate calls.
            jsonData.put("@手机型号", DebugLog.getPhoneModelAndVersion()[0]);
            jsonData.put("@手机系统", "android");
            jsonData.put("@手机系统版本", DebugLog.getPhoneModelAndVersion()[1]);
            jsonData.put("@内核版本号", DebugLog
                    .getKernelVersion(context));
            jsonData.put("@应用版本号", "");
            jsonData.put("@构建版本号", "");

            // From here on every field gets the literal "?", the same on every call and unrelated
            // to any argument.
            jsonData.put("@客户端订单号_输出", "?");
            jsonData.put("@订单号_输出", "?");
            jsonData.put("@订单状态", "?");
            jsonData.put("@商户编号_输出", "?");
            jsonData.put("@商户名称_输出", "?");
            jsonData.put("@商户访问凭证_输出", "?");
            jsonData.put("@修改时间", "?");
            jsonData.put("@金额_输出", "?");
            jsonData.put("@备注", "?");
            jsonData.put("@显示错误信息", "?");
            jsonData.put("@结果", "?");
            jsonData.put("@结果描述", "?");
            jsonData.put("@显示错误信息", "?");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonData.toString();
    }

    /**
     * Builds the "消费_查看状态" query for a card consume order from the appsign, order number, amount,
     * card number and device number exactly as passed. It makes no DebugLog calls, so unlike the
     * other builders it carries no phone model or kernel fields.
     */
    public static String queryConsumeStatus(Context context,
                                            String transactionSign,
                                            String customerOrderNo,
                                            String deviceNo,
                                            String cardMediumNo,
                                            String amount) {
        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("schema", "中间件");
            jsonData.put("type", "消费_查看状态");

            jsonData.put("@appsign", transactionSign);
            jsonData.put("@客户端订单号", customerOrderNo);
            jsonData.put("@金额", amount);
            jsonData.put("@卡号", cardMediumNo);
            jsonData.put("@设备编号", deviceNo);

            // These "_输出" keys and the result keys below are all set to the fixed "?" marker.
            jsonData.put("@客户端订单号_输出", "?");
            jsonData.put("@订单号_输出", "?");
            jsonData.put("@订单状态", "?");

            jsonData.put("@卡号_输出", "?");
            jsonData.put("@卡别", "?");
            jsonData.put("@卡名称_输出", "?");

            jsonData.put("@商户编号_输出", "?");
            jsonData.put("@商户名称_输出", "?");
            jsonData.put("@商户访问凭证_输出", "?");

            jsonData.put("@修改时间", "?");
            jsonData.put("@金额_输出", "?");
            jsonData.put("@备注_输出", "?");

            jsonData.put("@接口名称", "?");
            jsonData.put("@结果", "?");
            jsonData.put("@结果描述", "?");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonData.toString();
    }

    public static String wechatScanPay(Context context,
                                       String transactionSign,
                                       String customerOrderNo,
                                       String amount,
                                       String merchantNo,
                                       String merchantName,
                                       String merchantAccessToken,
                                       String buyerPaymentCode) {
        JSONObject jsonData = new JSONObject();

        try {
            jsonData.put("schema", "中间件");
            jsonData.put("type", "微信_主动扫码支付");

            jsonData.put("@appsign", transactionSign);
            jsonData.put("@设备编号", "");
            jsonData.put("@移动设备编号", DebugLog
                    .getMobileDeviceId(context));
            jsonData.put("@客户端订单号", customerOrderNo);
            jsonData.put("@金额", amount);
            // The additional-info value is a fixed literal. It is the same for every call and does
            // not change with the order number or amount.
            jsonData.put("@附加信息",
                    "{data phoneorder=(111111111) ordertype=(server_order_pay)/}");
            jsonData.put("@位置信息", DebugLog
                    .getLocation(context));
            jsonData.put("@商户编号", merchantNo);
            jsonData.put("@商户名称", merchantName);
            jsonData.put("@商户访问凭证", merchantAccessToken);
            jsonData.put("@手机型号", DebugLog.getPhoneModelAndVersion()[0]);
            jsonData.put("@手机系统", "android");// 固定传android
            jsonData.put("@手机系统版本", DebugLog.getPhoneModelAndVersion()[1]);
            // "@设备信息" gets the same DebugLog.getMobileDeviceId value as "@移动设备编号" above, not a
            // caller-supplied device-info string as in the card methods.
            jsonData.put("@设备信息", DebugLog
                    .getMobileDeviceId(context));
            jsonData.put("@内核版本号", DebugLog
                    .getKernelVersion(context));
            jsonData.put("@应用版本号", "");
            jsonData.put("@构建版本号", "");
            jsonData.put("@ip", "");
            // buyerPaymentCode is the only argument that identifies the payer. It is sent under
            // "@授权码".
            jsonData.put("@授权码", buyerPaymentCode);
            jsonData.put("@附加数据", "");
            jsonData.put("@商品标记", "");

            jsonData.put("@客户端订单号_输出", "?");
            jsonData.put("@订单号_输出", "?");
            jsonData.put("@订单状态", "?");
            jsonData.put("@商户编号_输出", "?");
            jsonData.put("@商户名称_输出", "?");
            jsonData.put("@商户访问凭证_输出", "?");
            jsonData.put("@修改时间", "?");
            jsonData.put("@金额_输出", "?");
            jsonData.put("@备注", "?");
            jsonData.put("@结果", "?");
            jsonData.put("@结果描述", "?");

            jsonData.put("@显示错误信息", "?");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return jsonData.toString();
    }


    /**
     * Builds the "查余额" (balance query) message for a card read by the MPOS reader. Card kind and
     * input mode come from the track2_3 prefix, and the PIN and card data are sent together with
     * merchant and device details. Every step is inside a catch of Exception, so a runtime failure
     * also ends in the partly built JSON rather than an exception to the caller.
     */
    public static String queryBalance(Context context // 上下文
            , String transactionSign // 交易签名
            , String customerOrderNo // 客户端订单号

            , String merchantNo // 商户编号
            , String merchantAccessToken // 商户访问凭证
            , String merchantName // 商户名称

            , String deviceNo // 设备编号
            , String cardNo // 卡号
            , String track2_3 // 二三磁道信息，IC数据字段：磁道开头FFFF
            , String pin // 密码
            , String deviceInfo // 设备信息
            , String mpos_status // MPOS状态
    ) {
        DebugLog.log("getQueryParam");
        JSONObject json = new JSONObject();
        try {
            String 域55 = "";
            // Starting values are used when track2_3 has none of the three known prefixes: stripe
            // mode "021", not IC, and an empty "@IC降级标识".
            String 输入方式 = "021";// 021磁条，051插卡

            boolean isIC = false;
            // Uppercasing first means a lowercase prefix matches too, so "ffff0000..." is treated
            // like "FFFF0000...".
            track2_3 = track2_3.toUpperCase();
            if (track2_3 != null) {
                // The three prefixes exclude one another, so at most one branch runs and their
                // order does not matter. Only "FFFF" sets isIC and the "051" insert mode. "F0F0"
                // and "F1F1" stay on the stripe path and differ only in the "@IC降级标识" value.
                if (track2_3.startsWith("FFFF")) {// 磁道开头FFFF
                    isIC = true;
                    // The balance messages use these "01"-prefixed constants. The consume,
                    // transfer and repayment builders use the matching "22"-prefixed set. The
                    // values are copied unchanged into "@IC降级标识".
                    域55 = "01000000000500";
                    输入方式 = "051";
                }
                if (track2_3.startsWith("F0F0")) {// 磁道开头F0F0
                    isIC = false;
                    域55 = "01000000000000";
                }
                if (track2_3.startsWith("F1F1")) {// 磁道开头F1F1
                    isIC = false;
                    域55 = "01000000000520";
                }
            }
            // substring(8) drops the first eight characters, the four-character prefix and the
            // four after it. For example, "FFFF0000ABCD" gives chan_msg "ABCD". If track2_3 is
            // null or shorter than eight characters, the exception is thrown before any put, so
            // the catch below returns "{}".
            String chan_msg = track2_3.substring(8);
            if (isIC) {
                json.put("@驱动类型", "mpos_ic");
                // Only the IC branch computes a card sequence number from chan_msg. Stripe reads
                // always send "", never the "0000" that extractCardSequenceNo returns when it
                // finds no tag.
                json.put("@卡片序列号", extractCardSequenceNo(chan_msg));
                json.put("@银行卡交易方式", "IC");
            } else {
                json.put("@驱动类型", "mpos_td");
                json.put("@卡片序列号", "");
                json.put("@银行卡交易方式", "磁条");
            }
            // The same chan_msg is sent under both "@IC卡数据" and "@磁道信息", whether the card is IC or
            // stripe.
            json.put("@IC降级标识", 域55);
            json.put("@IC卡数据", chan_msg);
            json.put("schema", "中间件");
            json.put("type", "查余额");
            json.put("@appsign", transactionSign);
            json.put("@订单号", "");
            json.put("@设备编号", deviceNo);
            json.put("@移动设备编号", DebugLog
                    .getMobileDeviceId(context));
            json.put("@客户端订单号", customerOrderNo);
            json.put("@附加信息", "");
            json.put("@卡号", cardNo);
            json.put("@磁道信息", chan_msg);
            json.put("@位置信息", DebugLog
                    .getLocation(context));
            json.put("@卡密码", pin);
            json.put("@商户编号", merchantNo);
            json.put("@商户名称", merchantName);
            json.put("@卡号", cardNo);
            json.put("@磁道信息", chan_msg);
            json.put("@位置信息", DebugLog
                    .getLocation(context));
            json.put("@卡密码", pin);
            json.put("@商户手机号", "");
            json.put("@商户邮箱", "");
            json.put("@商户访问凭证", merchantAccessToken);
            json.put("@手机型号", DebugLog.getPhoneModelAndVersion()[0]);
            json.put("@手机系统", "android");// 固定传android
            json.put("@手机系统版本", DebugLog.getPhoneModelAndVersion()[1]);
            json.put("@密码签名", "");
            json.put("@设备信息", deviceInfo);
            json.put("@内核版本号", DebugLog
                    .getKernelVersion(context));
            json.put("@应用版本号", "");
            json.put("@构建版本号", "");
            // deviceNo fills both "@设备编号" and "@客户端终端编号", so the server sees one identifier in
            // both fields.
            json.put("@客户端终端编号", deviceNo);// 终端编号

            // Like the other card messages, this one reads the "channels" meta-data.
            String 渠道 = PayPluginHelper.getMetaDataString("channels",
                    context);
            json.put("@客户端渠道", 渠道);

            json.put("@ip", "");
            // mpos_status is passed through unchanged. "@输入方式" carries the mode chosen from the
            // track prefix.
            json.put("@MPOS状态", mpos_status);
            json.put("@输入方式", 输入方式);// 021磁条，051插卡

            // Output and result fields all get the fixed "?" marker. Only the keys differ between
            // message types.
            json.put("@订单状态", "?");
            json.put("@接口名称", "?");
            json.put("@客户端订单号_输出", "?");
            json.put("@订单号_输出", "?");
            json.put("@余额_输出", "?");
            json.put("@修改时间_输出", "?");
            json.put("@卡号_输出", "?");
            json.put("@备注_输出", "?");
            json.put("@域55", "?");
            json.put("@域39", "?");
            json.put("@结果", "?");
            json.put("@结果描述", "?");

        } catch (Exception e) {
            // This catch of Exception also covers the track parsing and DebugLog calls above. The
            // error text is logged, and the JSON built so far is returned.
            e.printStackTrace();
            DebugLog.log("****" + e.toString());
        }
        // 报文含卡号、磁道与密码，日志只记录类型
        DebugLog.log("****" + json.optString("type"));
        return json.toString();
    }

    public static String cardQueryBalance(Context context // 上下文
            , String transactionSign // 交易签名
            , String customerOrderNo // 客户端订单号

            , String terminalNo // 终端编号
            , String payChannelTerNo // 收款终端编号
            , String cardNo // 卡号

            , String track2_3 // 二三磁道信息，IC数据字段：磁道开头FFFF
            , String merchantNo // 商户编号
            , String merchantName // 商户名称
            , String merchantAccessToken // 商户访问凭证
            , String answer_data
            , String deviceInfo // 设备信息
            , String mpos_status // MPOS状态
    ) {
        DebugLog.log("getCardQueryBalance");
        JSONObject json = new JSONObject();
        try {
            String 域55 = "";
            String 输入方式 = "021";// 021磁条，051插卡

            boolean isIC = false;
            track2_3 = track2_3.toUpperCase();
            if (track2_3 != null) {
                if (track2_3.startsWith("FFFF")) {// 磁道开头FFFF
                    isIC = true;
                    域55 = "01000000000500";
                    输入方式 = "051";
                }
                if (track2_3.startsWith("F0F0")) {// 磁道开头F0F0
                    isIC = false;
                    域55 = "01000000000000";
                }
                if (track2_3.startsWith("F1F1")) {// 磁道开头F1F1
                    isIC = false;
                    域55 = "01000000000520";
                }
            }
            // As in the other card builders, a track2_3 that is null or shorter than eight
            // characters fails here. The catch of Exception then yields "{}" and the log line
            // records an empty type.
            String chan_msg = track2_3.substring(8);
            if (isIC) {
                json.put("@驱动类型", "mpos_ic");
                json.put("@卡片序列号", extractCardSequenceNo(chan_msg));
            } else {
                json.put("@驱动类型", "mpos_td");
                json.put("@卡片序列号", "");
            }
            json.put("@IC降级标识", 域55);
            json.put("@IC卡数据", chan_msg);
            json.put("schema", "中间件");
            json.put("type", "刷卡联网_查余额");
            json.put("@appsign", transactionSign);
            json.put("@设备编号", terminalNo);
            json.put("@移动设备编号", DebugLog
                    .getMobileDeviceId(context));
            json.put("@客户端订单号", customerOrderNo);
            json.put("@附加信息", "");
            json.put("@卡号", cardNo);

            json.put("@磁道信息", chan_msg);
            json.put("@位置信息", DebugLog
                    .getLocation(context));

            json.put("@商户编号", merchantNo);
            json.put("@商户名称", merchantName);
            json.put("@商户访问凭证", merchantAccessToken);
            json.put("@手机型号", DebugLog.getPhoneModelAndVersion()[0]);
            json.put("@手机系统", "android");// 固定传android
            json.put("@手机系统版本", DebugLog.getPhoneModelAndVersion()[1]);
            json.put("@密码签名", "");
            json.put("@设备信息", deviceInfo);

            // answer_data is sent as received. This is the only input field the card-network
            // messages have that the plain balance query lacks.
            json.put("@answer_data", answer_data);

            json.put("@内核版本号", DebugLog
                    .getKernelVersion(context));
            json.put("@应用版本号", "");
            json.put("@构建版本号", "");
            json.put("@客户端终端编号", terminalNo);// 终端编号

            String 渠道 = PayPluginHelper.getMetaDataString("channels",
                    context);
            json.put("@客户端渠道", 渠道);
            json.put("@ip", "");
            json.put("@MPOS状态", mpos_status);
            json.put("@输入方式", 输入方式);// 021磁条，051插卡

            json.put("@接口名称", "?");
            json.put("@answer_data_输出", "?");
            // "@problem_list" gets the fixed "@@1" marker, the same value used in the other
            // card-network builders.
            json.put("@problem_list", "@@1");
            json.put("@结果", "?");
            json.put("@结果描述", "?");

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("****" + e.toString());
        }
        // 报文含卡号与磁道信息，日志只记录类型
        DebugLog.log("****" + json.optString("type"));
        return json.toString();
    }

    /**
     * Builds the "刷卡联网_消费" (online card consume) message with amount, additional info and
     * answer_data. This method catches only JSONException, so a null or too-short track2_3 throws
     * from toUpperCase or substring straight to the caller instead of returning partial JSON.
     */
    public static String cardConsume(Context context // 上下文
            , String transactionSign // 交易签名
            , String customerOrderNo // 客户端订单号
            , String terminalNo // 终端编号
            , String amount // 金额
            , String cardNo // 卡号
            , String track2_3 // 二三磁道信息，IC数据字段：磁道开头FFFF
            , String merchantNo // 商户编号
            , String merchantName // 商户名称
            , String merchantAccessToken // 商户访问凭证
            , String answer_data
            , String deviceInfo // 设备信息
            , String additionalInfo // 附加信息
            , String mpos_status // MPOS状态
    ) {
        JSONObject json = new JSONObject();
        try {
            String 域55 = "";

            String 输入方式 = "021";// 021磁条，051插卡

            boolean isIC = false;
            track2_3 = track2_3.toUpperCase();
            if (track2_3 != null) {
                if (track2_3.startsWith("FFFF")) {// 磁道开头FFFF
                    isIC = true;
                    // Consume uses the "22"-prefixed values. For the same track prefix it sends a
                    // different "@IC降级标识" than the balance messages.
                    域55 = "22000000000500";
                    输入方式 = "051";
                }
                if (track2_3.startsWith("F0F0")) {// 磁道开头F0F0
                    isIC = false;
                    域55 = "22000000000000";
                }
                if (track2_3.startsWith("F1F1")) {// 磁道开头F1F1
                    isIC = false;
                    域55 = "22000000000520";
                }
            }
            String chan_msg = track2_3.substring(8);
            if (isIC) {
                json.put("@驱动类型", "mpos_ic");
                json.put("@卡片序列号", extractCardSequenceNo(chan_msg));
            } else {
                json.put("@驱动类型", "mpos_td");
                json.put("@卡片序列号", "");
            }
            json.put("@IC卡数据", chan_msg);
            json.put("@IC降级标识", 域55);
            json.put("schema", "中间件");
            json.put("type", "刷卡联网_消费");
            json.put("@appsign", transactionSign);
            json.put("@设备编号", terminalNo);
            json.put("@移动设备编号", DebugLog
                    .getMobileDeviceId(context));
            json.put("@客户端订单号", customerOrderNo);
            json.put("@金额", amount);
            // Unlike the balance builders, which always send "", additional info here comes from
            // the caller.
            json.put("@附加信息", additionalInfo);
            json.put("@卡号", cardNo);
            json.put("@磁道信息", chan_msg);
            json.put("@位置信息", DebugLog
                    .getLocation(context));
            json.put("@商户编号", merchantNo);
            json.put("@商户名称", merchantName);
            json.put("@商户访问凭证", merchantAccessToken);
            json.put("@手机型号", DebugLog.getPhoneModelAndVersion()[0]);
            json.put("@手机系统", "android");// 固定传android
            json.put("@手机系统版本", DebugLog.getPhoneModelAndVersion()[1]);
            json.put("@密码签名", "");
            json.put("@设备信息", deviceInfo);
            json.put("@answer_data", answer_data);
            json.put("@内核版本号", DebugLog
                    .getKernelVersion(context));
            json.put("@应用版本号", "");
            json.put("@构建版本号", "");
            json.put("@客户端终端编号", terminalNo);// 终端编号

            String 渠道 = PayPluginHelper.getMetaDataString("channels",
                    context);
            json.put("@客户端渠道", 渠道);
            json.put("@ip", "");
            json.put("@MPOS状态", mpos_status);
            json.put("@输入方式", 输入方式);// 021磁条，051插卡

            json.put("@接口名称", "?");
            json.put("@answer_data_输出", "?");
            json.put("@problem_list", "@@1");
            json.put("@结果", "?");
            json.put("@结果描述", "?");

        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    public static String consumeParam(Context context
            , String transactionSign
            , String customerOrderNo
            , String merchantNo
            , String merchantAccessToken
            , String merchantName
            , String deviceNo
            , String cardNo
            , String track2_3 // 二三磁道信息，IC数据字段：磁道开头FFFF
            , String cardPwd
            , String amount
            , String deviceInfo
            , String additionalInfo
            , String mpos_status
            , String mpos_mposVersion
            , String mpos_originalMAC
    ) {
        DebugLog.log("getConsumeParam");

        JSONObject jsonData = new JSONObject();
        try {
            String 域55 = ""; // IC降级标识
            String 输入方式 = "021";// 021磁条，051插卡

            boolean isIC = false;
            track2_3 = track2_3.toUpperCase();
            if (track2_3 != null) {
                if (track2_3.startsWith("FFFF")) {// 磁道开头FFFF
                    isIC = true;
                    域55 = "22000000000500";
                    输入方式 = "051";
                }
                if (track2_3.startsWith("F0F0")) {// 磁道开头F0F0
                    isIC = false;
                    域55 = "22000000000000";
                }
                if (track2_3.startsWith("F1F1")) {// 磁道开头F1F1
                    isIC = false;
                    域55 = "22000000000520";
                }
            }
            String chan_msg = track2_3.substring(8);
            if (isIC) {
                jsonData.put("@驱动类型", "mpos_ic");
                jsonData.put("@卡片序列号", extractCardSequenceNo(chan_msg));
                jsonData.put("@银行卡交易方式", "IC");
            } else {
                jsonData.put("@驱动类型", "mpos_td");
                jsonData.put("@卡片序列号", "");
                jsonData.put("@银行卡交易方式", "磁条");
            }

            jsonData.put("@IC卡数据", chan_msg);
            jsonData.put("@IC降级标识", 域55);
            jsonData.put("schema", "中间件");
            jsonData.put("type", "消费");
            jsonData.put("@appsign", transactionSign);
            jsonData.put("@订单号", "");
            jsonData.put("@设备编号", deviceNo);
            jsonData.put("@移动设备编号", DebugLog
                    .getMobileDeviceId(context));
            jsonData.put("@客户端订单号", customerOrderNo);
            jsonData.put("@金额", amount);
            jsonData.put("@附加信息", additionalInfo);
            jsonData.put("@卡号", cardNo);
            jsonData.put("@磁道信息", chan_msg);
            jsonData.put("@位置信息", DebugLog
                    .getLocation(context));
            // The PIN is copied as received. The final log line records only the type, so the PIN
            // does not appear in it.
            jsonData.put("@卡密码", cardPwd);
            jsonData.put("@接收凭证手机号", "");

            jsonData.put("@商户编号", merchantNo);
            jsonData.put("@商户名称", merchantName);
            jsonData.put("@商户访问凭证", merchantAccessToken);
            jsonData.put("@手机型号", DebugLog.getPhoneModelAndVersion()[0]);
            jsonData.put("@手机系统", "android");// 固定传android
            jsonData.put("@手机系统版本", DebugLog.getPhoneModelAndVersion()[1]);
            jsonData.put("@密码签名", "");
            jsonData.put("@设备信息", deviceInfo);
            // "@大精灵产品验证绑定标识" is always "0" and does not depend on any argument.
            jsonData.put("@大精灵产品验证绑定标识", "0");
            // Network type is read from DebugLog at build time, so it describes the connection
            // when the message is built, not when it is sent.
            jsonData.put("@联网类型", DebugLog.getNetworkType(context));

            jsonData.put("@内核版本号", DebugLog
                    .getKernelVersion(context));
            jsonData.put("@应用版本号", "");
            jsonData.put("@构建版本号", "");
            jsonData.put("@客户端终端编号", deviceNo);// 终端编号

            String 渠道 = PayPluginHelper.getMetaDataString("channels",
                    context);
            jsonData.put("@客户端渠道", 渠道);
            jsonData.put("@MPOS状态", mpos_status);
            // The MPOS version and original MAC are passed through from the caller. Only
            // consumeParam, transfer and repayment send these two fields.
            jsonData.put("@MPOS_mposVersion", mpos_mposVersion);
            jsonData.put("@MPOS_originalMAC", mpos_originalMAC);
            jsonData.put("@输入方式", 输入方式);// 021磁条，051插卡
            jsonData.put("@ip", "");
            jsonData.put("@客户端订单号_输出", "?");
            jsonData.put("@订单号_输出", "?");
            jsonData.put("@订单状态", "?");
            jsonData.put("@卡号_输出", "?");
            jsonData.put("@卡别", "?");
            jsonData.put("@卡名称_输出", "?");
            jsonData.put("@商户编号_输出", "?");
            jsonData.put("@商户名称_输出", "?");
            jsonData.put("@商户访问凭证_输出", "?");
            jsonData.put("@修改时间", "?");
            jsonData.put("@金额_输出", "?");
            jsonData.put("@备注", "?");
            jsonData.put("@接口名称", "?");
            jsonData.put("@域55", "?");
            jsonData.put("@域39", "?");
            jsonData.put("@结果", "?");
            jsonData.put("@结果描述", "?");

        } catch (Exception e) {
            e.printStackTrace();
            DebugLog.log("****" + e.toString());
        }
        // 报文含卡号、磁道与密码，日志只记录类型
        DebugLog.log("****" + jsonData.optString("type"));
        return jsonData.toString();
    }

    public static String cardTransferRepay(Context context // 上下文
            , String transactionSign // 交易签名
            , String customerOrderNo // 客户端订单号

            , String terminalNo // 终端编号
            , String amount // 支付金额
            , String cardNo // 卡号

            , String track2_3 // 二三磁道信息，IC数据字段：磁道开头FFFF
            , String merchantNo // 商户编号
            , String merchantName // 商户名称
            , String merchantAccessToken // 商户签名
            , String answer_data
            , String deviceInfo // 设备信息
            , String transactionMoney// 交易金额
            , String payOrderPhone // 付款人手机号
            , String payeeAccountName // 收款人名称
            , String payeeBankCardNo // 收款人卡号
            , String payeeBankCardName // 收款卡名称
            , String arrivalSpeed // 到账速度标识
            , String payerName
            , String orderType // 订单类型
            , String mpos_status // MPOS状态
    ) {

        JSONObject json = new JSONObject();
        try {
            String 域55 = "";
            String 输入方式 = "021";// 021磁条，051插卡

            boolean isIC = false;
            track2_3 = track2_3.toUpperCase();
            if (track2_3 != null) {
                if (track2_3.startsWith("FFFF")) {// 磁道开头FFFF
                    isIC = true;
                    域55 = "22000000000500";
                    输入方式 = "051";
                }
                if (track2_3.startsWith("F0F0")) {// 磁道开头F0F0
                    isIC = false;
                    域55 = "22000000000000";
                }
                if (track2_3.startsWith("F1F1")) {// 磁道开头F1F1
                    isIC = false;
                    域55 = "22000000000520";
                }
            }
            String chan_msg = track2_3.substring(8);
            if (isIC) {
                json.put("@驱动类型", "mpos_ic");
                json.put("@卡片序列号", extractCardSequenceNo(chan_msg));
            } else {
                json.put("@驱动类型", "mpos_td");
                json.put("@卡片序列号", "");
            }
            json.put("@IC卡数据", chan_msg);
            json.put("@IC降级标识", 域55);
            json.put("schema", "中间件");
            json.put("type", "刷卡联网_转账还款");
            json.put("@appsign", transactionSign);

            json.put("@订单号", "");
            json.put("@设备编号", terminalNo);
            json.put("@移动设备编号", DebugLog
                    .getMobileDeviceId(context));
            json.put("@客户端订单号", customerOrderNo);
            // Two amounts are sent side by side. The code does not check one against the other.
            json.put("@交易金额", transactionMoney);
            json.put("@支付金额", amount);
            json.put("@附加信息", "");
            json.put("@卡号", cardNo);

            json.put("@磁道信息", chan_msg);
            json.put("@位置信息", DebugLog
                    .getLocation(context));

            json.put("@收款人手机号", "");
            json.put("@付款人手机号", payOrderPhone);

            json.put("@收款人名称", payeeAccountName);
            json.put("@收款人卡号", payeeBankCardNo);
            json.put("@收款卡名称", payeeBankCardName);

            json.put("@商户编号", merchantNo);
            // Here the access token goes under "@商户签名", where the other card builders use
            // "@商户访问凭证".
            json.put("@商户签名", merchantAccessToken);
            json.put("@手机型号", DebugLog.getPhoneModelAndVersion()[0]);
            json.put("@手机系统", "android");// 固定传android
            json.put("@手机系统版本", DebugLog.getPhoneModelAndVersion()[1]);
            json.put("@设备信息", deviceInfo);

            json.put("@内核版本号", DebugLog
                    .getKernelVersion(context));
            json.put("@应用版本号", "");
            json.put("@构建版本号", "");

            json.put("@商户名称", merchantName);
            json.put("@到账速度标识", arrivalSpeed);
            json.put("@付款人名称", payerName);

            json.put("@订单类型", orderType);
            json.put("@answer_data", answer_data);

            String 渠道 = PayPluginHelper.getMetaDataString("channels",
                    context);
            // terminalNo is sent as the client channel number, while the manifest "channels"
            // meta-data fills "@客户端渠道".
            json.put("@客户端渠道编号", terminalNo);// 渠道编号
            json.put("@客户端渠道", 渠道);

            // "@是否可以拍照" is always "1", the same fixed value as in transfer and repayment.
            json.put("@是否可以拍照", "1");

            json.put("@ip", "");
            json.put("@MPOS状态", mpos_status);
            json.put("@输入方式", 输入方式);// 021磁条，051插卡
            json.put("@结果", "?");
            json.put("@结果描述", "?");

            json.put("@接口名称", "?");
            json.put("@answer_data_输出", "?");
            json.put("@problem_list", "@@1");

            json.put("@接口名称", "?");
            json.put("@answer_data_输出", "?");
            json.put("@problem_list", "@@1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Builds the "转账" (transfer) message: card data and PIN from the reader, transfer and payment
     * amounts, payee details, and MPOS version and MAC. Its output keys cover transfer amount,
     * payee, fee and payer fields, all set to "?". Only JSONException is caught.
     */
    public static String transfer(Context context
            , String transactionSign
            , String customerOrderNo
            , String terminalNo // 终端编号
            , String amount // 支付金额
            , String cardNo
            , String track2_3 // 二三磁道信息，IC数据字段：磁道开头FFFF
            , String merchantNo
            , String merchantName
            , String merchantAccessToken
            , String deviceInfo
            , String transactionMoney // 转账金额
            , String payOrderPhone // 付款人手机号
            , String payeeAccountName // 收款人名称
            , String payeeBankCardNo // 收款人卡号
            , String payeeBankCardName // 收款卡名称
            , String arrivalSpeed
            , String payerName
            , String pos_pwd
            , String mpos_status // MPOS状态
            , String mpos_mposVersion
            , String mpos_originalMAC
    ) {

        JSONObject json = new JSONObject();
        try {
            String 域55 = "";
            String 输入方式 = "021";// 021磁条，051插卡

            boolean isIC = false;
            track2_3 = track2_3.toUpperCase();
            if (track2_3 != null) {
                if (track2_3.startsWith("FFFF")) {// 磁道开头FFFF
                    isIC = true;
                    域55 = "22000000000500";
                    输入方式 = "051";
                }
                if (track2_3.startsWith("F0F0")) {// 磁道开头F0F0
                    isIC = false;
                    域55 = "22000000000000";
                }
                if (track2_3.startsWith("F1F1")) {// 磁道开头F1F1
                    isIC = false;
                    域55 = "22000000000520";
                }
            }
            String chan_msg = track2_3.substring(8);
            if (isIC) {
                json.put("@驱动类型", "mpos_ic");
                json.put("@卡片序列号", extractCardSequenceNo(chan_msg));
                json.put("@银行卡交易方式", "IC");
            } else {
                json.put("@驱动类型", "mpos_td");
                json.put("@卡片序列号", "");
                json.put("@银行卡交易方式", "磁条");
            }
            json.put("@IC卡数据", chan_msg);
            json.put("@IC降级标识", 域55);
            json.put("schema", "中间件");
            json.put("type", "转账");
            json.put("@appsign", transactionSign);

            json.put("@订单号", "");
            json.put("@设备编号", terminalNo);
            json.put("@移动设备编号", DebugLog
                    .getMobileDeviceId(context));
            json.put("@客户端订单号", customerOrderNo);
            // transactionMoney is sent as the transfer amount and amount as the payment amount.
            // Both strings are passed through without formatting.
            json.put("@转账金额", transactionMoney);
            json.put("@支付金额", amount);
            json.put("@附加信息", "");
            json.put("@卡号", cardNo);

            json.put("@磁道信息", chan_msg);
            json.put("@位置信息", DebugLog
                    .getLocation(context));
            // pos_pwd fills "@卡密码". The method writes no log, so the PIN is only in the returned
            // JSON.
            json.put("@卡密码", pos_pwd);
            json.put("@收款人手机号", "");
            json.put("@付款人手机号", payOrderPhone);

            json.put("@收款人名称", payeeAccountName);
            json.put("@收款人卡号", payeeBankCardNo);
            json.put("@收款卡名称", payeeBankCardName);

            json.put("@商户编号", merchantNo);
            json.put("@商户访问凭证", merchantAccessToken);
            json.put("@手机型号", DebugLog.getPhoneModelAndVersion()[0]);
            json.put("@手机系统", "android");// 固定传android
            json.put("@手机系统版本", DebugLog.getPhoneModelAndVersion()[1]);

            json.put("@商户名称", merchantName);
            json.put("@密码签名", "");
            json.put("@设备信息", deviceInfo);
            json.put("@到账速度标识", arrivalSpeed);
            json.put("@付款人名称", payerName);
            json.put("@客户端终端编号", terminalNo);// 终端编号
            String 渠道 = PayPluginHelper.getMetaDataString("channels",
                    context);
            json.put("@客户端渠道", 渠道);

            json.put("@内核版本号", DebugLog
                    .getKernelVersion(context));
            json.put("@应用版本号", "");
            json.put("@构建版本号", "");

            json.put("@是否可以拍照", "1");

            json.put("@ip", "");
            json.put("@MPOS状态", mpos_status);
            json.put("@MPOS_mposVersion", mpos_mposVersion);
            json.put("@MPOS_originalMAC", mpos_originalMAC);
            json.put("@输入方式", 输入方式);// 021磁条，051插卡

            json.put("@转账金额_输出", "?");
            json.put("@收款人名称_输出", "?");
            json.put("@收款人卡号_输出", "?");
            json.put("@收款卡名称_输出", "?");
            json.put("@订单号_输出", "?");
            json.put("@订单状态", "?");
            json.put("@支付金额_输出", "?");
            json.put("@收款人卡类型_输出", "?");
            json.put("@付款人卡类型_输出", "?");
            json.put("@付款人卡名称_输出", "?");
            json.put("@付款人卡号_输出", "?");
            json.put("@手续费_输出", "?");
            json.put("@交易时间_输出", "?");
            json.put("@文字描述_输出", "?");
            json.put("@商户名称_输出", "?");
            json.put("@商户编号_输出", "?");
            json.put("@备注_输出", "?");
            json.put("@付款人名称_输出", "?");
            json.put("@付款人手机号_输出", "?");
            json.put("@结果", "?");
            json.put("@结果描述", "?");
            json.put("@接口名称", "?");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    // 从IC卡数据中提取卡片序列号
    public static String extractCardSequenceNo(String descData) {
        // Reads the card sequence number from IC data: it finds tag 5F34, copies the value bytes
        // that follow its length byte, and returns them as hex padded on the left to at least four
        // characters. The card builders call it only for IC reads.
        String serialNum = "";
        // Null or empty input returns "" at once. Data that has no usable 5F34 tag returns "0000"
        // instead, so callers can get either.
        if (descData == null || "".equals(descData)) {
            return serialNum;
        }
        serialNum = descData;
        // The search below runs over the bytes ConvertTools makes from the hex text, not over
        // characters.
        byte[] descStrToHexByte = ConvertTools.strToHexByte(serialNum);
        byte serialLength = 0;
        int tagEnd = 0;
        // 查找标签 5F34，其后一字节为长度
        for (int i = 0; i < descStrToHexByte.length - 2; i++) {
            // 95 and 52 are the bytes 0x5F and 0x34 (tag 5F34). The loop does not stop at a match,
            // so the last 5F34 in the data whose value fits in the data sets the offset and length.
            if (descStrToHexByte[i] == 95 && descStrToHexByte[i + 1] == 52 && descStrToHexByte[i + 2] >= 0
                    && i + 3 + descStrToHexByte[i + 2] <= descStrToHexByte.length) {
                // Worked case: bytes ..., 5F, 34, 02, 00, 01 with 5F at index i give tagEnd i+1
                // and length 2, and the copy loop takes indexes i+3 and i+4. A length byte of 0x80
                // or above reads as negative in Java and is skipped by the range test.
                tagEnd = i + 1;
                serialLength = descStrToHexByte[i + 1 + 1];
            }
        }
        // When no such 5F34 is found, serialLength stays 0. The array is then empty, bytesToHexStr
        // yields "", and the padding below turns that into "0000".
        byte[] serialBytes = new byte[serialLength];
        for (int i = 0; i < serialLength; i++) {
            // tagEnd is i + 1, the second tag byte, so tagEnd + 2 is the first value byte.
            serialBytes[i] = descStrToHexByte[tagEnd + i + 2];
        }
        // Continuing the example, bytes 00 01 become "0001", which needs no padding.
        serialNum = ConvertTools.bytesToHexStr(serialBytes);
        int length = serialNum.length();
        // Only results shorter than four characters are padded with leading zeros, for example
        // "01" becomes "0001". Longer results are returned unchanged.
        if (length < 4) {
            for (int i = 0; i < 4 - length; i++) {
                serialNum = "0" + serialNum;
            }
        }
        return serialNum;
    }

    /**
     * Builds the "消费_上传签名" message that sends a signature trace for an existing consume order. The
     * order is found by merchant number and customer order number. It takes no Context, so it
     * carries no device, location or version fields.
     */
    public static String uploadConsumeSignature(String transactionSign,
                                                String merchantNo, String customerOrderNo,
                                                String recordTrace // 签名轨迹
    ) {
        JSONObject jsonData = new JSONObject();
        try {
            // This log line includes the merchant number, but not the signature trace.
            DebugLog.log("消费_上传签名 商户编号:" + merchantNo);
            jsonData.put("@商户编号", merchantNo);
            jsonData.put("schema", "中间件");
            jsonData.put("type", "消费_上传签名");
            jsonData.put("@appsign", transactionSign);

            jsonData.put("@客户端订单号", customerOrderNo);
            jsonData.put("@签名轨迹", recordTrace);

            jsonData.put("@客户端订单号_输出", "?");

            jsonData.put("@结果", "?");
            jsonData.put("@结果描述", "?");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData.toString();
    }

    // 补全绑定设备信息
    public static String completeDeviceBinding(String merchantNo,
                                               String merchantAccessToken, String type, String deviceNo,
                                               String macAddress) {
        // Builds the "补全绑定设备信息" request with type, device number and MAC address for a merchant's
        // bound device. Its schema is "interface", not the "中间件" used by the payment messages, and
        // it needs no Context.
        JSONObject json = new JSONObject();

        try {
            json.put("schema", "interface");
            json.put("type", "补全绑定设备信息");
            json.put("@商户编号", merchantNo);
            json.put("@商户访问凭证", merchantAccessToken);

            json.put("@类型", type);
            json.put("@设备编号", deviceNo);
            json.put("@mac地址", macAddress);

            json.put("@结果", "?");
            json.put("@结果描述", "?");
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return json.toString();
    }

    /**
     * Builds the "MPOS检查更新提交结果" report under the "universal" schema. Each of the PIK, AID and G2
     * parts is sent as an identifier followed by its upgrade result. The JSONObject itself is
     * returned, so the caller can add fields before serializing it.
     */
    public static JSONObject mposUpdateResult(Context context
            , String pikId // PIK标识
            , String pikUpgradeResult // PIK升级结果
            , String aidId // AID标识
            , String aidUpgradeResult // AID升级结果
            , String g2Id // G2标识
            , String g2UpgradeResult // G2升级结果
    ) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("schema", "universal");
            jsonData.put("type", "MPOS检查更新提交结果");

            jsonData.put("@PIK标识", pikId);
            jsonData.put("@PIK升级结果", pikUpgradeResult);

            jsonData.put("@AID标识", aidId);
            jsonData.put("@AID升级结果", aidUpgradeResult);

            jsonData.put("@G2标识", g2Id);
            jsonData.put("@G2升级结果", g2UpgradeResult);

            jsonData.put("@结果", "?");
            jsonData.put("@结果描述", "?");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        // The object is returned, not its text, so changes the caller makes later appear in
        // whatever it finally sends.
        return jsonData;
    }

    /**
     * Builds the "转账还款_查看状态" query for a transfer repayment. Order number, terminal, card number
     * and payment amount identify it, and it asks for the order, payee, fee and amount output
     * fields. Among device details only the kernel version is read, through DebugLog.
     */
    public static String queryTransferRepayStatus(Context context

            , String transactionSign // 交易签名
            , String customerOrderNo // 客户端订单号

            , String terminalNo // 终端编号
            , String cardNo // 卡号

            , String amount // 支付金额
    ) {
        JSONObject json = new JSONObject();
        try {

            json.put("schema", "中间件");
            json.put("type", "转账还款_查看状态");

            json.put("@appsign", transactionSign);

            json.put("@客户端订单号", customerOrderNo);

            json.put("@设备编号", terminalNo);

            json.put("@卡号", cardNo);
            json.put("@支付金额", amount);
            json.put("@内核版本号", DebugLog
                    .getKernelVersion(context));
            json.put("@应用版本号", "");
            json.put("@构建版本号", "");
            json.put("@ip", "");
            json.put("@订单状态", "?");
            json.put("@设备编号_输出", "?");
            json.put("@客户端订单号_输出", "?");
            json.put("@订单号_输出", "?");
            json.put("@支付金额_输出", "?");
            json.put("@卡号_输出", "?");
            json.put("@卡别_输出", "?");
            json.put("@卡名称_输出", "?");
            json.put("@交易时间_输出", "?");
            json.put("@商户编号_输出", "?");
            json.put("@商户名称_输出", "?");
            json.put("@收款人手机号_输出", "?");
            json.put("@付款人手机号_输出", "?");
            json.put("@收款人卡号_输出", "?");
            json.put("@收款人卡名称_输出", "?");
            json.put("@收款人卡别_输出", "?");
            json.put("@转账还款金额_输出", "?");
            json.put("@修改时间_输出", "?");
            json.put("@手续费_输出", "?");
            json.put("@备注_输出", "?");
            json.put("@收款人姓名_输出", "?");
            json.put("@接口名称", "?");
            json.put("@结果", "?");
            json.put("@结果描述", "?");

        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    public static String repayment(Context context // 上下文
            , String transactionSign // 交易签名
            , String customerOrderNo // 客户端订单号
            , String terminalNo // 终端编号
            , String amount // 支付金额
            , String cardNo // 卡号
            , String track2_3 // 二三磁道信息，IC数据字段：磁道开头FFFF
            , String merchantNo // 商户编号
            , String merchantName // 商户名称
            , String merchantAccessToken // 商户访问凭证
            , String deviceInfo // 设备信息
            , String transactionMoney// 还款金额
            , String payOrderPhone // 付款人手机号
            , String payeeAccountName // 收款人名称
            , String payeeBankCardNo // 收款人卡号
            , String payeeBankCardName // 收款卡名称
            , String arrivalSpeed
            , String payerName
            , String pwd
            , String mpos_status // MPOS状态
            , String mpos_mposVersion
            , String mpos_originalMAC
    ) {

        JSONObject json = new JSONObject();
        try {
            String 域55 = "";
            String 输入方式 = "021";// 021磁条，051插卡

            boolean isIC = false;
            track2_3 = track2_3.toUpperCase();
            if (track2_3 != null) {
                if (track2_3.startsWith("FFFF")) {// 磁道开头FFFF
                    isIC = true;
                    // Repayment uses the same "22"-prefixed constants as consume and transfer. Any
                    // other prefix keeps the empty value and stripe mode "021".
                    域55 = "22000000000500";
                    输入方式 = "051";
                }
                if (track2_3.startsWith("F0F0")) {// 磁道开头F0F0
                    isIC = false;
                    域55 = "22000000000000";
                }
                if (track2_3.startsWith("F1F1")) {// 磁道开头F1F1
                    isIC = false;
                    域55 = "22000000000520";
                }
            }
            String chan_msg = track2_3.substring(8);
            if (isIC) {
                json.put("@驱动类型", "mpos_ic");
                json.put("@卡片序列号", extractCardSequenceNo(chan_msg));
                json.put("@银行卡交易方式", "IC");
            } else {
                json.put("@驱动类型", "mpos_td");
                json.put("@卡片序列号", "");
                json.put("@银行卡交易方式", "磁条");
            }
            json.put("@IC卡数据", chan_msg);
            json.put("@IC降级标识", 域55);

            json.put("schema", "中间件");
            json.put("type", "还款");
            json.put("@appsign", transactionSign);

            json.put("@订单号", "");
            json.put("@设备编号", terminalNo);
            json.put("@移动设备编号", DebugLog
                    .getMobileDeviceId(context));
            json.put("@客户端订单号", customerOrderNo);
            // The repayment amount and the payment amount are separate arguments and are sent
            // under separate keys.
            json.put("@还款金额", transactionMoney);
            json.put("@支付金额", amount);
            json.put("@附加信息", "");
            json.put("@卡号", cardNo);

            json.put("@磁道信息", chan_msg);
            json.put("@位置信息", DebugLog
                    .getLocation(context));
            json.put("@卡密码", pwd);

            json.put("@收款人手机号", "");
            json.put("@付款人手机号", payOrderPhone);

            json.put("@收款人名称", payeeAccountName);
            json.put("@收款人卡号", payeeBankCardNo);
            json.put("@收款卡名称", payeeBankCardName);

            json.put("@商户编号", merchantNo);
            json.put("@商户访问凭证", merchantAccessToken);
            json.put("@手机型号", DebugLog.getPhoneModelAndVersion()[0]);
            json.put("@手机系统", "android");
            json.put("@手机系统版本", DebugLog.getPhoneModelAndVersion()[1]);

            json.put("@商户名称", merchantName);
            json.put("@密码签名", "");
            json.put("@设备信息", deviceInfo);

            json.put("@付款人名称", payerName);
            json.put("@客户端终端编号", terminalNo);// 终端编号
            String 渠道 = PayPluginHelper.getMetaDataString("channels",
                    context);
            json.put("@客户端渠道", 渠道);

            json.put("@内核版本号", DebugLog
                    .getKernelVersion(context));
            json.put("@应用版本号", "");
            json.put("@构建版本号", "");

            json.put("@是否可以拍照", "1");

            json.put("@ip", "");

            json.put("@MPOS状态", mpos_status);

            json.put("@MPOS_mposVersion", mpos_mposVersion);
            json.put("@MPOS_originalMAC", mpos_originalMAC);

            json.put("@输入方式", 输入方式);// 021磁条，051插卡

            // The output markers mirror those of transfer, with "@还款金额_输出" in place of the
            // transfer amount.
            json.put("@还款金额_输出", "?");
            json.put("@收款人名称_输出", "?");
            json.put("@收款人卡号_输出", "?");
            json.put("@收款卡名称_输出", "?");
            json.put("@订单号_输出", "?");
            json.put("@订单状态", "?");
            json.put("@支付金额_输出", "?");
            json.put("@收款人卡类型_输出", "?");
            json.put("@付款人卡类型_输出", "?");
            json.put("@付款人卡名称_输出", "?");
            json.put("@付款人卡号_输出", "?");
            json.put("@手续费_输出", "?");
            json.put("@交易时间_输出", "?");
            json.put("@文字描述_输出", "?");
            json.put("@付款人名称_输出", "?");
            json.put("@付款人手机号_输出", "?");

            json.put("@结果", "?");
            json.put("@结果描述", "?");
            json.put("@接口名称", "?");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return json.toString();
    }

    /**
     * Builds the "消费_上传手机号" message that attaches the phone number for the receipt to a consume
     * order. The order is identified by appsign, merchant number and customer order number. Like
     * the signature upload, it reads no device data.
     */
    public static String uploadConsumePhone(String transactionSign,
                                            String merchantNo, String customerOrderNo, String cardMobile) {
        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("schema", "中间件");
            jsonData.put("type", "消费_上传手机号");
            jsonData.put("@appsign", transactionSign);
            jsonData.put("@商户编号", merchantNo);

            jsonData.put("@客户端订单号", customerOrderNo);
            jsonData.put("@接收凭证手机号", cardMobile);

            jsonData.put("@结果", "?");
            jsonData.put("@结果描述", "?");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData.toString();
    }

    /**
     * Builds the "MPOS检查更新" request under the "universal" schema from merchant, appsign, device
     * number and current firmware version. The position is taken from the caller, not read through
     * DebugLog.getLocation, while the phone and kernel fields come from DebugLog. Like
     * mposUpdateResult, it returns the JSONObject itself.
     */
    public static JSONObject mposCheckUpdate(Context context
            , String merchantCode // 商户编号
            , final String appSign
            , String terminalNo // 设备编号
            , String deviceCurVersion // 设备当前版本号
            , String position // 位置信息
    ) {

        JSONObject jsonData = new JSONObject();
        try {
            jsonData.put("schema", "universal");
            jsonData.put("type", "MPOS检查更新");

            jsonData.put("@商户编号", merchantCode);
            jsonData.put("@appsign", appSign);
            jsonData.put("@设备编号", terminalNo);
            jsonData.put("@设备当前版本号", deviceCurVersion);
            jsonData.put("@位置信息", position);
            jsonData.put("@手机型号", DebugLog.getPhoneModelAndVersion()[0]);
            jsonData.put("@手机系统", "android");
            jsonData.put("@手机系统版本", DebugLog.getPhoneModelAndVersion()[1]);
            jsonData.put("@内核版本号", DebugLog
                    .getKernelVersion(context));

            jsonData.put("@结果", "?");
            jsonData.put("@结果描述", "?");
            // "@升级列表" gets the same "@@1" marker that the card-network messages use for
            // "@problem_list".
            jsonData.put("@升级列表", "@@1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonData;
    }


}
