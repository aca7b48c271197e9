// Stand-in for the payment middleware server that the app talks to. The real server can't be had
// here, so this small in-process server keeps its own state (readers and their keys, cards, orders,
// the driver catalog) and computes every reply from the request and that state.
//
// Transport: POST application/x-www-form-urlencoded UTF-8, one field "req" = a JSON object
// {"schema":..., "type":..., "@<input>": value, ..., "@<output>":"?" (lists: "@@1")}. The reply is
// always HTTP 200 with a JSON object: "结果" (code as a string: "1" ok, "-1" failure, "2" questions
// for the 刷卡联网_* pre-checks), "结果描述" (message), and each output under its name without "@"
// (every "?" output the request names, empty when it has no value, also on a failure).
//
// Card-data encryption (the card-reader stand-in must follow it):
//   密钥下载 with @设备编号 = D gives the reader D two AES-128 keys, 公钥 and 私钥, each 32 hex chars.
//   @磁道信息 = uppercase hex of AES/ECB/PKCS5Padding(key = hex-decoded 公钥 of D,
//               UTF-8 bytes of the track-2 text "<cardNo>=<yymm>...").
//   @卡密码   = uppercase hex of AES/ECB/PKCS5Padding(key = hex-decoded 私钥 of D,
//               UTF-8 bytes of the PIN digits).
//   D is the request's @设备编号. The card number is the decrypted track text before '='. A device
//   without keys, or data that doesn't decrypt, gets 结果 "-1".
//
// main(): port from args[0] (default 18089), binds 127.0.0.1, prints the URL, and seeds one demo
// card: 6225880000001234, PIN 123456, balance 1000.00 yuan (debit card "1", bank 模拟银行).
// Driver catalog (seeded on start, all os=android): type T6 -> t26 (drivertype t, version 26),
// O3 -> o13 (o, 13), O4 -> o14 (o, 14). A reader serial starting with that type uses that driver.
package stub;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.net.InetSocketAddress;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import javax.crypto.Cipher;
import javax.crypto.spec.SecretKeySpec;

import org.json.JSONArray;
import org.json.JSONObject;

public class MiddlewareServer {

    /** Computes the reply for one request; throw Fail for a "-1" answer. */
    interface Handler {
        JSONObject handle(JSONObject req) throws Exception;
    }

    /** A declined or malformed request: answered with 结果 "-1" and the message. */
    static class Fail extends Exception {
        private static final long serialVersionUID = 1L;
        final JSONObject extra;
        Fail(String msg) { this(msg, null); }
        Fail(String msg, JSONObject extra) { super(msg); this.extra = extra; }
    }

    private static class Route {
        final String label, codeKey, msgKey;
        final Handler handler;
        Route(String label, String codeKey, String msgKey, Handler handler) {
            this.label = label; this.codeKey = codeKey; this.msgKey = msgKey; this.handler = handler;
        }
    }

    private static class Card {
        final String pin, cardType, bankName;
        BigDecimal balance;
        final List<JSONObject> questions = new ArrayList<>();
        Card(String pin, BigDecimal balance, String cardType, String bankName) {
            this.pin = pin; this.balance = balance; this.cardType = cardType; this.bankName = bankName;
        }
    }

    // Literals the app writes in escaped form, copied exactly as written there (javac decodes them).
    private static final String E_TYPE_BALANCE = "\u67e5\u4f59\u989d";
    private static final String E_TYPE_DRIVERS = "\u9a71\u52a8\u5217\u8868";
    private static final String E_CODE = "\u7ed3\u679c";
    private static final String E_MSG = "\u7ed3\u679c\u63cf\u8ff0";

    final HttpServer http;
    private final Map<String, Route> routes = new HashMap<>();
    final Map<String, String[]> deviceKeys = new HashMap<>();              // device -> {公钥, 私钥}
    private final Map<String, Card> cards = new HashMap<>();
    private final Map<String, Map<String, String>> orders = new LinkedHashMap<>();
    private final Map<String, String> orderByClientNo = new HashMap<>();
    private final List<JSONObject> drivers = new ArrayList<>();
    private final SecureRandom random = new SecureRandom();
    private int orderSeq;
    private boolean holdPayments;
    private final Map<String, JSONObject> lastRequests = new HashMap<>();
    private final Map<String, String> heldPins = new HashMap<>();          // order in progress -> @卡密码
    private boolean holdTransfers;

    private MiddlewareServer(int port) throws IOException {
        http = HttpServer.create(new InetSocketAddress("127.0.0.1", port), 0);
        http.createContext("/", this::serve);
        addDriver("T6", "t26", "android", "t", "26", "t26", "1");
        addDriver("O3", "o13", "android", "o", "13", "o13", "1");
        addDriver("O4", "o14", "android", "o", "14", "o14", "1");
        route("消费", this::consume);
        route("消费_上传手机号", this::phoneUpload);
        route("消费_上传签名", this::signUpload);
        route("刷卡联网_查余额", this::preCheck);
        route("刷卡联网_消费", this::preCheck);
        route("刷卡联网_转账还款", this::preCheck);
        route("还款", r -> transfer(r, "还款"));
        route("转账", r -> transfer(r, "转账"));
        route("转账还款_查看状态", this::transferStatus);
        route("密钥下载", this::keyDownload);
        routes.put("消费_查看状态", new Route("消费_查看状态", E_CODE, E_MSG, this::consumeStatus));
        routes.put(E_TYPE_BALANCE, new Route("balance-query", E_CODE, E_MSG, this::balance));
        routes.put(E_TYPE_DRIVERS, new Route("driver-list", E_CODE, E_MSG, this::driverList));
        QrRoutes.register(this);
        BillRoutes.register(this);
        CardRoutes.register(this);
        MposRoutes.register(this);
    }

    void route(String type, Handler h) {
        routes.put(type, new Route(type, "结果", "结果描述", h));
    }

    Handler handler(String type) { return routes.get(type).handler; }

    // ---------------------------------------------------------------- public API

    /** Starts a server on 127.0.0.1:port (0 = ephemeral port). */
    public static MiddlewareServer start(int port) throws IOException {
        MiddlewareServer s = new MiddlewareServer(port);
        s.http.start();
        return s;
    }

    public int port() { return http.getAddress().getPort(); }

    public String url() { return "http://127.0.0.1:" + port() + "/entry"; }

    public void stop() { http.stop(0); }

    /** Adds (or replaces) a debit card of 模拟银行. */
    public void addCard(String cardNo, String pin, String balanceYuan) {
        addCard(cardNo, pin, balanceYuan, "1", "模拟银行");
    }

    /** cardType "1" debit, "2" credit. */
    public synchronized void addCard(String cardNo, String pin, String balanceYuan, String cardType, String bankName) {
        cards.put(cardNo, new Card(pin, new BigDecimal(balanceYuan).setScale(2, RoundingMode.HALF_UP), cardType, bankName));
    }

    /** Adds a question the 刷卡联网_* pre-check asks for this card; problemType "1" notice, "2" yes/no. */
    public synchronized void addQuestion(String cardNo, String problemText, String problemType) {
        Card c = cards.get(cardNo);
        if (c == null) throw new IllegalArgumentException("unknown card " + cardNo);
        JSONObject q = new JSONObject();
        try {
            q.put("problem_text", problemText).put("problem_type", problemType)
                    .put("problem_number", String.valueOf(c.questions.size() + 1))
                    .put("title", "提示").put("answer_yes_text", "是").put("answer_no_text", "否").put("if_cancel", "1");
        } catch (Exception e) { throw new IllegalStateException(e); }
        c.questions.add(q);
    }

    public synchronized void addDriver(String type, String name, String os, String driverType,
                                       String driverVersion, String driver, String eqStyle) {
        JSONObject d = new JSONObject();
        try {
            d.put("type", type).put("name", name).put("os", os).put("drivertype", driverType)
                    .put("driverversion", driverVersion).put("driver", driver).put("eqstyle", eqStyle);
        } catch (Exception e) { throw new IllegalStateException(e); }
        drivers.add(d);
    }

    /** Balance in yuan with two decimals, or null for an unknown card. */
    public synchronized String balanceOf(String cardNo) {
        Card c = cards.get(cardNo);
        return c == null ? null : c.balance.toPlainString();
    }

    /**
     * While on, the bank doesn't answer: 消费 orders stay pending (订单状态 "0") and nothing is
     * debited. Turning it off settles the pending ones, as 消费_查看状态 then reports.
     */
    public synchronized void holdPayments(boolean hold) {
        holdPayments = hold;
        for (Map<String, String> o : orders.values()) {
            if (!hold && o.containsKey("pin")) settle(o, o.get("device"), o.remove("pin"), new BigDecimal(o.get("amount")), null, null);
        }
    }

    /** The last request of this type the server got (the "req" JSON), or null. */
    public synchronized JSONObject lastRequest(String type) {
        return lastRequests.get(type);
    }

    /**
     * While on, 转账 and 还款 leave their order in progress (订单状态 0) without moving money; the
     * first 转账还款_查看状态 of that order after it is turned off settles it.
     */
    public synchronized void holdTransfers(boolean hold) {
        holdTransfers = hold;
    }

    /** Registers a reader whose keys the server knows, as a reader bought from the issuer is. */
    public synchronized void setKeys(String deviceNo, String publicKey, String privateKey) {
        deviceKeys.put(deviceNo, new String[] { publicKey, privateKey });
    }

    /** {公钥, 私钥} of a reader, or null before 密钥下载. */
    public synchronized String[] keysOf(String deviceNo) {
        String[] k = deviceKeys.get(deviceNo);
        return k == null ? null : k.clone();
    }

    /** Copy of a stored order by server order number, or null. */
    public synchronized Map<String, String> order(String orderNo) {
        Map<String, String> o = orders.get(orderNo);
        return o == null ? null : new LinkedHashMap<>(o);
    }

    /** Copy of the latest order with this client order number, or null. */
    public synchronized Map<String, String> orderByClientNo(String clientOrderNo) {
        String no = orderByClientNo.get(clientOrderNo);
        return no == null ? null : order(no);
    }

    /** Copies of all orders, oldest first. */
    public synchronized List<Map<String, String>> orders() {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> o : orders.values()) l.add(new LinkedHashMap<>(o));
        return l;
    }

    /** AES/ECB/PKCS5Padding decryption of uppercase-hex data with a hex key; UTF-8 text. */
    public static String decrypt(String keyHex, String dataHex) throws Exception {
        Cipher c = Cipher.getInstance("AES/ECB/PKCS5Padding");
        c.init(Cipher.DECRYPT_MODE, new SecretKeySpec(hex(keyHex), "AES"));
        return new String(c.doFinal(hex(dataHex)), StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws Exception {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : 18089;
        MiddlewareServer s = start(port);
        s.addCard("6225880000001234", "123456", "1000.00");
        System.out.println("middleware stand-in at " + s.url() + " (demo card 6225880000001234, PIN 123456, 1000.00)");
    }

    // ---------------------------------------------------------------- transport

    private void serve(HttpExchange ex) throws IOException {
        String reqText = null;
        try (InputStream in = ex.getRequestBody()) {
            String body = new String(readAll(in), StandardCharsets.UTF_8);
            reqText = formField(body, "req");
            if (reqText == null && ex.getRequestURI().getRawQuery() != null) reqText = formField(ex.getRequestURI().getRawQuery(), "req");
            if (reqText == null && body.trim().startsWith("{")) reqText = body.trim();
        }
        JSONObject reply = dispatch(reqText);
        byte[] out = reply.toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    /** Handles one "req" JSON text and returns the reply (also usable without HTTP). */
    public synchronized JSONObject dispatch(String reqText) {
        String label = "?";
        JSONObject reply, req = null;
        Route r = null;
        try {
            if (reqText == null) throw new Fail("缺少请求参数 req");
            try { req = new JSONObject(reqText); } catch (Exception e) { throw new Fail("请求不是合法的 JSON"); }
            String type = req.optString("type", "");
            r = routes.get(type);
            lastRequests.put(type, req);
            label = r != null ? r.label : type;
            if (r == null) throw new Fail("未知的请求类型: " + type);
            reply = r.handler.handle(req);
            if (!reply.has("结果")) put(reply, "结果", "1");
            if (!reply.has("结果描述")) put(reply, "结果描述", "成功");
        } catch (Fail f) {
            reply = f.extra != null ? f.extra : new JSONObject();
            put(reply, "结果", "-1", "结果描述", f.getMessage());
        } catch (Exception e) {
            reply = new JSONObject();
            put(reply, "结果", "-1", "结果描述", "服务器内部错误: " + e);
        }
        if (r != null && !r.codeKey.equals("结果")) {
            put(reply, r.codeKey, reply.optString("结果"), r.msgKey, reply.optString("结果描述"));
        }
        // Every output that the request names ("@X":"?") is answered, empty when it has no value.
        if (req != null) {
            for (Iterator<String> it = req.keys(); it.hasNext(); ) {
                String k = it.next();
                if (k.startsWith("@") && "?".equals(req.opt(k)) && !reply.has(k.substring(1))) put(reply, k.substring(1), "");
            }
        }
        System.out.println("[middleware] " + label + " -> " + reply.optString("结果"));
        return reply;
    }

    // ---------------------------------------------------------------- handlers

    private JSONObject keyDownload(JSONObject req) throws Fail {
        String dev = in(req, "@设备编号");
        if (dev.isEmpty()) throw new Fail("缺少设备编号");
        String[] k = deviceKeys.get(dev);
        if (k == null) deviceKeys.put(dev, k = new String[] {randomHex(16), randomHex(16)});
        return put(new JSONObject(), "公钥", k[0], "私钥", k[1], "设备编号_真实", dev);
    }

    private JSONObject driverList(JSONObject req) {
        JSONArray list = new JSONArray();
        for (JSONObject d : drivers) list.put(d);
        JSONObject out = new JSONObject();
        put(out, E_TYPE_DRIVERS, list);
        return out;
    }

    /** 刷卡联网_*: "1" = go to the PIN page, "2" = questions first, "-1" = declined. */
    private JSONObject preCheck(JSONObject req) throws Fail {
        String cardNo = cardFromTrack(in(req, "@设备编号"), in(req, "@磁道信息"));
        Card c = knownCard(cardNo);
        JSONObject out = put(new JSONObject(), "answer_data_输出", "");
        if (c.questions.isEmpty()) return out;
        // The app appends each confirmed yes/no question's number to answer_data (padString).
        String expected = "0";
        for (JSONObject q : c.questions) {
            if ("2".equals(q.optString("problem_type"))) expected = padString(expected, q.optString("problem_number"));
        }
        String answer = in(req, "@answer_data");
        if (answer.equals(expected)) return out;
        if (!answer.isEmpty()) throw new Fail("问题回答不正确");
        JSONArray list = new JSONArray();
        for (JSONObject q : c.questions) list.put(q);
        return put(out, "结果", "2", "结果描述", "请回答问题", "answer_data_输出", "0", "problem_list", list);
    }

    private JSONObject consume(JSONObject req) throws Fail {
        String dev = in(req, "@设备编号");
        String cardNo = cardFromTrack(dev, in(req, "@磁道信息"));
        BigDecimal amount = money(in(req, "@金额"));
        Map<String, String> done = paidTwice("消费", in(req, "@客户端订单号"));
        if (done != null) return consumeFields(done);
        Map<String, String> o = newOrder("消费", req, dev, cardNo, amount, amount);
        put(o, "merchantToken", in(req, "@商户访问凭证"), "receiptPhone", in(req, "@接收凭证手机号"),
                "remark", in(req, "@附加信息"));
        if (holdPayments) put(o, "pin", in(req, "@卡密码"), "message", "等待银行处理");
        else settle(o, dev, in(req, "@卡密码"), amount, null, null);
        return consumeFields(o);
    }

    private JSONObject transfer(JSONObject req, String kind) throws Fail {
        String dev = in(req, "@设备编号");
        String cardNo = cardFromTrack(dev, in(req, "@磁道信息"));
        BigDecimal amount = money(in(req, "还款".equals(kind) ? "@还款金额" : "@转账金额"));
        String payText = in(req, "@支付金额");
        BigDecimal pay = payText.isEmpty() ? amount : money(payText);
        Map<String, String> done = paidTwice(kind, in(req, "@客户端订单号"));
        if (done != null) return transferFields(done);
        Map<String, String> o = newOrder(kind, req, dev, cardNo, amount, pay);
        put(o, "fee", pay.subtract(amount).max(BigDecimal.ZERO).setScale(2, RoundingMode.HALF_UP).toPlainString(),
                "payeeName", in(req, "@收款人名称"), "payeeCardNo", in(req, "@收款人卡号"),
                "payeeBankName", in(req, "@收款卡名称"), "payeePhone", in(req, "@收款人手机号"),
                "payerName", in(req, "@付款人名称"), "payerPhone", in(req, "@付款人手机号"),
                "remark", in(req, "@附加信息"));
        Card payee = cards.get(o.get("payeeCardNo"));
        o.put("payeeCardType", payee == null ? "" : payee.cardType);
        if (holdTransfers) {
            heldPins.put(o.get("orderNo"), in(req, "@卡密码"));
            o.put("message", "处理中");
        } else {
            settle(o, dev, in(req, "@卡密码"), pay, payee, amount);
        }
        return transferFields(o);
    }

    private JSONObject consumeStatus(JSONObject req) throws Fail {
        Map<String, String> o = findOrder(in(req, "@\u5ba2\u6237\u7aef\u8ba2\u5355\u53f7"));
        JSONObject out = new JSONObject();
        put(out, "\u5ba2\u6237\u7aef\u8ba2\u5355\u53f7_\u8f93\u51fa", o.get("clientOrderNo"),
                "\u8ba2\u5355\u53f7_\u8f93\u51fa", o.get("orderNo"),
                "\u8ba2\u5355\u72b6\u6001", o.get("status"),
                "\u5361\u53f7_\u8f93\u51fa", mask(o.get("cardNo")),
                "\u5361\u522b", o.get("cardType"),
                "\u5361\u540d\u79f0_\u8f93\u51fa", o.get("bankName"),
                "\u5546\u6237\u7f16\u53f7_\u8f93\u51fa", o.get("merchantNo"),
                "\u5546\u6237\u540d\u79f0_\u8f93\u51fa", o.get("merchantName"),
                "\u5546\u6237\u8bbf\u95ee\u51ed\u8bc1_\u8f93\u51fa", o.get("merchantToken"),
                "\u4fee\u6539\u65f6\u95f4", o.get("time"),
                "\u91d1\u989d_\u8f93\u51fa", o.get("amount"),
                "\u5907\u6ce8_\u8f93\u51fa", o.get("remark"));
        return out;
    }

    private JSONObject transferStatus(JSONObject req) throws Fail {
        Map<String, String> o = findOrder(in(req, "@客户端订单号"));
        String pin = holdTransfers ? null : heldPins.remove(o.get("orderNo"));
        if (pin != null) {
            settle(o, o.get("device"), pin, new BigDecimal(o.get("payAmount")), cards.get(o.get("payeeCardNo")),
                    new BigDecimal(o.get("amount")));
        }
        JSONObject out = new JSONObject();
        put(out, "订单状态", o.get("status"), "设备编号_输出", o.get("device"),
                "客户端订单号_输出", o.get("clientOrderNo"), "订单号_输出", o.get("orderNo"),
                "支付金额_输出", o.get("payAmount"), "卡号_输出", mask(o.get("cardNo")),
                "卡别_输出", o.get("cardType"), "卡名称_输出", o.get("bankName"),
                "交易时间_输出", o.get("time"), "商户编号_输出", o.get("merchantNo"),
                "商户名称_输出", o.get("merchantName"), "收款人手机号_输出", o.get("payeePhone"),
                "付款人手机号_输出", o.get("payerPhone"), "收款人卡号_输出", o.get("payeeCardNo"),
                "收款人卡名称_输出", o.get("payeeBankName"), "收款人卡别_输出", o.get("payeeCardType"),
                "转账还款金额_输出", o.get("amount"), "修改时间_输出", o.get("time"),
                "手续费_输出", o.get("fee"), "备注_输出", o.get("message"), "收款人姓名_输出", o.get("payeeName"));
        return out;
    }

    private JSONObject phoneUpload(JSONObject req) throws Fail {
        Map<String, String> o = findOrder(in(req, "@客户端订单号"));
        String phone = in(req, "@接收凭证手机号");
        if (phone.isEmpty()) throw new Fail("缺少手机号");
        o.put("receiptPhone", phone);
        return new JSONObject();
    }

    private JSONObject signUpload(JSONObject req) throws Fail {
        Map<String, String> o = findOrder(in(req, "@客户端订单号"));
        String sign = in(req, "@签名轨迹");
        if (sign.isEmpty()) throw new Fail("缺少签名");
        o.put("signature", sign);
        return put(new JSONObject(), "客户端订单号_输出", o.get("clientOrderNo"));
    }

    private JSONObject balance(JSONObject req) throws Fail {
        String dev = in(req, "@\u8bbe\u5907\u7f16\u53f7");
        String cardNo = cardFromTrack(dev, in(req, "@\u78c1\u9053\u4fe1\u606f"));
        Card c = knownCard(cardNo);
        if (!c.pin.equals(pinOf(dev, in(req, "@\u5361\u5bc6\u7801")))) throw new Fail("密码错误");
        Map<String, String> o = newOrder("balance", req, dev, cardNo, BigDecimal.ZERO, BigDecimal.ZERO);
        put(o, "clientOrderNo", in(req, "@\u5ba2\u6237\u7aef\u8ba2\u5355\u53f7"),
                "merchantNo", in(req, "@\u5546\u6237\u7f16\u53f7"), "status", "1",
                "message", "余额 " + c.balance.toPlainString());
        if (!o.get("clientOrderNo").isEmpty()) orderByClientNo.put(o.get("clientOrderNo"), o.get("orderNo"));
        JSONObject out = new JSONObject();
        put(out, "\u8ba2\u5355\u72b6\u6001", "1",
                "\u5ba2\u6237\u7aef\u8ba2\u5355\u53f7_\u8f93\u51fa", o.get("clientOrderNo"),
                "\u8ba2\u5355\u53f7_\u8f93\u51fa", o.get("orderNo"),
                "\u4f59\u989d_\u8f93\u51fa", c.balance.toPlainString(),
                "\u4fee\u6539\u65f6\u95f4_\u8f93\u51fa", o.get("time"),
                "\u5361\u53f7_\u8f93\u51fa", mask(cardNo),
                "\u5907\u6ce8_\u8f93\u51fa", "");
        return out;
    }

    // ---------------------------------------------------------------- orders and cards

    private Map<String, String> newOrder(String kind, JSONObject req, String dev, String cardNo,
                                         BigDecimal amount, BigDecimal pay) {
        String no = new SimpleDateFormat("yyyyMMddHHmmss").format(new Date()) + String.format("%04d", ++orderSeq % 10000);
        Card c = cards.get(cardNo);
        Map<String, String> o = new LinkedHashMap<>();
        put(o, "orderNo", no, "kind", kind, "clientOrderNo", in(req, "@客户端订单号"), "device", dev,
                "cardNo", cardNo, "cardType", c == null ? "" : c.cardType, "bankName", c == null ? "" : c.bankName,
                "amount", amount.setScale(2, RoundingMode.HALF_UP).toPlainString(),
                "payAmount", pay.setScale(2, RoundingMode.HALF_UP).toPlainString(), "fee", "0.00",
                "merchantNo", in(req, "@商户编号"), "merchantName", in(req, "@商户名称"),
                "status", "0", "message", "", "time", new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date()));
        orders.put(no, o);
        if (!o.get("clientOrderNo").isEmpty()) orderByClientNo.put(o.get("clientOrderNo"), no);
        return o;
    }

    /** Checks card and PIN and moves the money; marks the order "1" paid or "-1" failed. */
    private void settle(Map<String, String> o, String dev, String pinHex, BigDecimal debit,
                        Card payee, BigDecimal credit) {
        Card c = cards.get(o.get("cardNo"));
        String why = null;
        if (c == null) why = "卡片未登记，交易被拒绝";
        else if (!c.pin.equals(pinOrNull(dev, pinHex))) why = "密码错误";
        else if (c.balance.compareTo(debit) < 0) why = "余额不足";
        if (why == null) {
            c.balance = c.balance.subtract(debit);
            if (payee != null) payee.balance = payee.balance.add(credit);
        }
        put(o, "status", why == null ? "1" : "-1", "message", why == null ? "交易成功" : why);
    }

    private Map<String, String> paidTwice(String kind, String clientNo) {
        Map<String, String> o = clientNo.isEmpty() ? null : orders.get(orderByClientNo.get(clientNo));
        return o != null && kind.equals(o.get("kind")) && "1".equals(o.get("status")) ? o : null;
    }

    private JSONObject consumeFields(Map<String, String> o) throws Fail {
        JSONObject out = new JSONObject();
        put(out, "客户端订单号_输出", o.get("clientOrderNo"), "订单号_输出", o.get("orderNo"),
                "订单状态", o.get("status"), "卡号_输出", mask(o.get("cardNo")), "卡别", o.get("cardType"),
                "卡名称_输出", o.get("bankName"), "商户编号_输出", o.get("merchantNo"),
                "商户名称_输出", o.get("merchantName"), "商户访问凭证_输出", o.get("merchantToken"),
                "修改时间", o.get("time"), "金额_输出", o.get("amount"), "备注", o.get("remark"));
        if ("-1".equals(o.get("status"))) throw new Fail(o.get("message"), out);
        return put(out, "结果描述", o.get("message"));
    }

    private JSONObject transferFields(Map<String, String> o) throws Fail {
        boolean repay = "还款".equals(o.get("kind"));
        JSONObject out = new JSONObject();
        put(out, repay ? "还款金额_输出" : "转账金额_输出", o.get("amount"),
                "收款人名称_输出", o.get("payeeName"), "收款人卡号_输出", o.get("payeeCardNo"),
                "收款卡名称_输出", o.get("payeeBankName"), "订单号_输出", o.get("orderNo"),
                "订单状态", o.get("status"), "支付金额_输出", o.get("payAmount"),
                "收款人卡类型_输出", o.get("payeeCardType"), "付款人卡类型_输出", o.get("cardType"),
                "付款人卡名称_输出", o.get("bankName"), "付款人卡号_输出", mask(o.get("cardNo")),
                "手续费_输出", o.get("fee"), "交易时间_输出", o.get("time"), "文字描述_输出", o.get("message"),
                "付款人名称_输出", o.get("payerName"), "付款人手机号_输出", o.get("payerPhone"));
        if (!repay) put(out, "商户名称_输出", o.get("merchantName"), "商户编号_输出", o.get("merchantNo"),
                "备注_输出", o.get("remark"));
        if ("-1".equals(o.get("status"))) throw new Fail(o.get("message"), out);
        return put(out, "结果描述", o.get("message"));
    }

    /** By client order number first, then by server order number. */
    private Map<String, String> findOrder(String no) throws Fail {
        String key = orderByClientNo.containsKey(no) ? orderByClientNo.get(no) : no;
        Map<String, String> o = orders.get(key);
        if (o == null) throw new Fail("订单不存在: " + no);
        return o;
    }

    private Card knownCard(String cardNo) throws Fail {
        Card c = cards.get(cardNo);
        if (c == null) throw new Fail("卡片未登记，交易被拒绝");
        return c;
    }

    private String[] keysFor(String dev) throws Fail {
        String[] k = deviceKeys.get(dev);
        if (k == null) throw new Fail("设备未下载密钥: " + dev);
        return k;
    }

    private String cardFromTrack(String dev, String trackHex) throws Fail {
        String[] k = keysFor(dev);
        String text;
        try { text = decrypt(k[0], trackHex); } catch (Exception e) { throw new Fail("磁道信息无法解密"); }
        int eq = text.indexOf('=');
        String card = (eq >= 0 ? text.substring(0, eq) : text).trim();
        if (card.isEmpty()) throw new Fail("磁道信息无卡号");
        return card;
    }

    private String pinOf(String dev, String pinHex) throws Fail {
        String[] k = keysFor(dev);
        try { return decrypt(k[1], pinHex); } catch (Exception e) { throw new Fail("密码无法解密"); }
    }

    private String pinOrNull(String dev, String pinHex) {
        try { return pinOf(dev, pinHex); } catch (Fail f) { return null; }
    }

    // ---------------------------------------------------------------- small helpers

    /** Same as the app's PayPluginHelper.padString: puts a '1' at position n from the right. */
    private static String padString(String input, String n) {
        int type = Integer.parseInt(n), len = input.length();
        StringBuilder sb = new StringBuilder();
        for (int i = Math.max(len, type); i > 0; i--) {
            sb.append(i == type ? '1' : i > len ? '0' : input.charAt(len - i));
        }
        return sb.toString();
    }

    private static BigDecimal money(String s) throws Fail {
        try {
            BigDecimal v = new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
            if (v.signum() > 0) return v;
        } catch (Exception ignored) { }
        throw new Fail("金额无效: " + s);
    }

    private static String mask(String card) {
        return card == null || card.length() <= 10 ? card : card.substring(0, 6) + "******" + card.substring(card.length() - 4);
    }

    static String in(JSONObject req, String key) {
        return req.isNull(key) ? "" : req.optString(key, "").trim();
    }

    static JSONObject put(JSONObject o, Object... kv) {
        try {
            for (int i = 0; i < kv.length; i += 2) o.put((String) kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        } catch (Exception e) { throw new IllegalStateException(e); }
        return o;
    }

    private static Map<String, String> put(Map<String, String> o, String... kv) {
        for (int i = 0; i < kv.length; i += 2) o.put(kv[i], kv[i + 1] == null ? "" : kv[i + 1]);
        return o;
    }

    private String randomHex(int bytes) {
        byte[] b = new byte[bytes];
        random.nextBytes(b);
        StringBuilder sb = new StringBuilder();
        for (byte x : b) sb.append(String.format("%02X", x));
        return sb.toString();
    }

    private static byte[] hex(String s) {
        if (s.length() % 2 != 0) throw new IllegalArgumentException("odd hex length");
        byte[] b = new byte[s.length() / 2];
        for (int i = 0; i < b.length; i++) b[i] = (byte) Integer.parseInt(s.substring(2 * i, 2 * i + 2), 16);
        return b;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream bo = new ByteArrayOutputStream();
        byte[] buf = new byte[4096];
        for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
        return bo.toByteArray();
    }

    private static String formField(String body, String name) {
        for (String pair : body.split("&")) {
            int eq = pair.indexOf('=');
            if (eq > 0 && URLDecoder.decode(pair.substring(0, eq), StandardCharsets.UTF_8).equals(name)) {
                return URLDecoder.decode(pair.substring(eq + 1), StandardCharsets.UTF_8);
            }
        }
        return null;
    }
}
