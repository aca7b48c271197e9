// Stand-in for the payment middleware's WeChat QR payments (part of MiddlewareServer, which can't be
// had either). 微信_二维码参数 opens a QR order for a merchant and amount and gives its order number
// and the URL the QR code carries; the customer's side (scanning that URL and paying) is a call a
// run makes: payQrOrder. 微信_查询支付状态 reports the order: 状态 "未支付" until it is paid, then
// "支付成功" with 交易金额, 交易时间 and 备注. Unknown orders, another merchant's order, a missing
// merchant number or token, or a bad amount get 结果 "-1".
package stub;

import static stub.MiddlewareServer.in;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.WeakHashMap;

import org.json.JSONObject;

public final class QrRoutes {

    static final String URL_PREFIX = "weixin://wxpay/bizpayurl?pr=";

    private static final Map<MiddlewareServer, QrRoutes> byServer = new WeakHashMap<>();

    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private int seq;

    private QrRoutes() {
    }

    static void register(MiddlewareServer s) {
        QrRoutes q = new QrRoutes();
        synchronized (byServer) {
            byServer.put(s, q);
        }
        s.route("微信_二维码参数", q::open);
        s.route("微信_查询支付状态", q::status);
    }

    private static QrRoutes of(MiddlewareServer s) {
        synchronized (byServer) {
            return byServer.get(s);
        }
    }

    /**
     * The customer scans url (what the QR code shows) and pays its order with this remark. False
     * for a URL of no open order, or an order already paid.
     */
    public static boolean payQrOrder(MiddlewareServer s, String url, String remark) {
        synchronized (s) {
            Map<String, String> o = of(s).byUrl(url);
            if (o == null || "支付成功".equals(o.get("status"))) {
                return false;
            }
            o.put("status", "支付成功");
            o.put("time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
            o.put("remark", remark);
            return true;
        }
    }

    /**
     * Copy of the QR order behind url (orderNo, merchantNo, token, amount, status, time, remark, and
     * queries: how many status queries it got), or null.
     */
    public static Map<String, String> qrOrder(MiddlewareServer s, String url) {
        synchronized (s) {
            Map<String, String> o = of(s).byUrl(url);
            return o == null ? null : new LinkedHashMap<>(o);
        }
    }

    private Map<String, String> byUrl(String url) {
        return url.startsWith(URL_PREFIX) ? orders.get(url.substring(URL_PREFIX.length())) : null;
    }

    private JSONObject open(JSONObject req) throws Exception {
        String merchant = in(req, "@商户编号"), token = in(req, "@商户访问凭证");
        if (merchant.isEmpty() || token.isEmpty()) throw new MiddlewareServer.Fail("缺少商户编号或访问凭证");
        BigDecimal amount;
        try {
            amount = new BigDecimal(in(req, "@支付金额")).setScale(2, RoundingMode.HALF_UP);
        } catch (NumberFormatException e) {
            amount = BigDecimal.ZERO;
        }
        if (amount.signum() <= 0) throw new MiddlewareServer.Fail("金额无效: " + in(req, "@支付金额"));
        String no = "WX" + new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++seq % 10000);
        Map<String, String> o = new LinkedHashMap<>();
        o.put("orderNo", no);
        o.put("merchantNo", merchant);
        o.put("token", token);
        o.put("amount", amount.toPlainString());
        o.put("status", "未支付");
        o.put("time", "");
        o.put("remark", "");
        o.put("queries", "0");
        orders.put(no, o);
        return new JSONObject().put("订单号", no).put("url", URL_PREFIX + no);
    }

    private JSONObject status(JSONObject req) throws Exception {
        Map<String, String> o = orders.get(in(req, "@订单号"));
        if (o == null) throw new MiddlewareServer.Fail("订单不存在: " + in(req, "@订单号"));
        if (!o.get("merchantNo").equals(in(req, "@商户编号")) || !o.get("token").equals(in(req, "@商户访问凭证"))) {
            throw new MiddlewareServer.Fail("商户信息不符");
        }
        o.put("queries", String.valueOf(Integer.parseInt(o.get("queries")) + 1));
        return new JSONObject().put("状态", o.get("status")).put("交易金额", o.get("amount"))
                .put("交易时间", o.get("time")).put("备注", o.get("remark"));
    }
}
