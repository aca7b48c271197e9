// Stand-in for the middleware's bill-pay (水电燃气_*) and WeChat scan-pay (微信_主动扫码支付*) types and
// for the photo upload page upload_face.php beside the entry URL. State is seeded by a run:
// companies per service type (water, electricity, gas), bills per company and bill number, and
// the state of each customer's WeChat payment code ("0" pending, "1" paid, "-1" declined). Every
// reply is computed from that state.
package stub;

import static stub.MiddlewareServer.in;
import static stub.MiddlewareServer.put;

import com.sun.net.httpserver.HttpExchange;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.math.BigDecimal;
import java.math.RoundingMode;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.json.JSONArray;
import org.json.JSONObject;

public class BillRoutes {

    private static final Map<MiddlewareServer, BillRoutes> ALL = new HashMap<>();

    private final Map<String, List<JSONObject>> companies = new HashMap<>();   // service type -> companies
    private final Map<String, JSONObject> companyByGid = new HashMap<>();
    private final Map<String, List<JSONObject>> bills = new HashMap<>();       // gid + "|" + bill no -> bills
    private final Map<String, List<JSONObject>> queries = new HashMap<>();     // 请求查询标识 -> bills found
    private final Map<String, Map<String, String>> billOrders = new LinkedHashMap<>();
    private final Map<String, String> wechatCodes = new HashMap<>();           // payment code -> status
    private final Map<String, Map<String, String>> wechatOrders = new LinkedHashMap<>(); // 客户端订单号 -> order
    private final List<Map<String, String>> uploads = new ArrayList<>();
    private boolean refuseUploads;
    private int attempts;
    private int seq;

    static void register(MiddlewareServer s) {
        BillRoutes b = new BillRoutes();
        synchronized (ALL) { ALL.put(s, b); }
        s.route("水电燃气_查询缴费单位", b::companies);
        s.route("水电燃气_验证缴费单编号", b::checkBill);
        s.route("水电燃气_生成订单", b::createOrder);
        s.route("微信_主动扫码支付", b::wechatPay);
        s.route("微信_主动扫码支付查看状态", b::wechatStatus);
        s.http.createContext("/upload_face.php", b::upload);
    }

    /** The bill-pay state of that server. */
    public static BillRoutes of(MiddlewareServer s) {
        synchronized (ALL) { return ALL.get(s); }
    }

    // ---------------------------------------------------------------- public API

    /**
     * Adds a company of a service type; gid is its id. filed1 is the extra field the form asks
     * for: "none", "select" (filed1desc = "k=label&k=label", the answer must be one key) or
     * "text" (any non-empty answer); tip is its prompt.
     */
    public synchronized void addCompany(String serviceType, String city, String name, String gid,
                                        String filed1, String filed1desc, String tip) {
        JSONObject c = new JSONObject();
        try {
            c.put("cityname", city).put("companyname", name).put("companyid", gid).put("companydesc", name)
                    .put("filed1", filed1).put("filed1desc", filed1desc).put("remark", tip.isEmpty() ? "" : "请填写" + tip)
                    .put("tip", tip).put("gid", gid).put("type", serviceType);
        } catch (Exception e) { throw new IllegalStateException(e); }
        companies.computeIfAbsent(serviceType, k -> new ArrayList<>()).add(c);
        companyByGid.put(gid, c);
    }

    /** Adds an unpaid bill (contract) under a company's bill number; a number may hold several. */
    public synchronized void addBill(String gid, String billNo, String contractNo, String amountYuan) {
        JSONObject b = new JSONObject();
        try {
            b.put("contractno", contractNo).put("payamount", new BigDecimal(amountYuan).setScale(2, RoundingMode.HALF_UP).toPlainString())
                    .put("支付标识", "PAY" + (++seq)).put("customername", "用户" + contractNo)
                    .put("begindate", "").put("enddate", "");
        } catch (Exception e) { throw new IllegalStateException(e); }
        bills.computeIfAbsent(gid + "|" + billNo, k -> new ArrayList<>()).add(b);
    }

    /** Sets what a customer's WeChat payment code does now: "0" pending, "1" paid, "-1" declined. */
    public synchronized void setWeChatCode(String code, String status) {
        wechatCodes.put(code, status);
    }

    /** When true the upload page answers error e001 (stop the batch). */
    public synchronized void refuseUploads(boolean refuse) {
        refuseUploads = refuse;
    }

    /** How many uploads came in, taken or not. */
    public synchronized int attempts() {
        return attempts;
    }

    /** Copies of the bill-pay orders made by 水电燃气_生成订单, oldest first. */
    public synchronized List<Map<String, String>> billOrders() {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> o : billOrders.values()) l.add(new LinkedHashMap<>(o));
        return l;
    }

    /** Copies of the WeChat scan-pay orders, oldest first. */
    public synchronized List<Map<String, String>> wechatOrders() {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> o : wechatOrders.values()) l.add(new LinkedHashMap<>(o));
        return l;
    }

    /** The form fields of each accepted upload, plus "picBytes" (size of the picture part). */
    public synchronized List<Map<String, String>> uploads() {
        List<Map<String, String>> l = new ArrayList<>();
        for (Map<String, String> u : uploads) l.add(new LinkedHashMap<>(u));
        return l;
    }

    // ---------------------------------------------------------------- handlers

    private synchronized JSONObject companies(JSONObject req) throws MiddlewareServer.Fail {
        String type = in(req, "@服务类型");
        if (!type.matches("water|electricity|gas")) throw new MiddlewareServer.Fail("未知的服务类型: " + type);
        JSONArray list = new JSONArray();
        for (JSONObject c : companies.getOrDefault(type, new ArrayList<>())) list.put(c);
        return put(new JSONObject(), "水电燃气列表", list);
    }

    /** "1" with the bills, "0" (a message) when the number or the extra field doesn't match. */
    private synchronized JSONObject checkBill(JSONObject req) throws MiddlewareServer.Fail {
        String gid = in(req, "@水电燃气标识");
        JSONObject c = companyByGid.get(gid);
        if (c == null) throw new MiddlewareServer.Fail("未知的缴费单位: " + gid);
        String filed1 = c.optString("filed1"), answer = in(req, "@filed1desc");
        boolean fieldOk = "none".equals(filed1)
                || "text".equals(filed1) && !answer.isEmpty()
                || "select".equals(filed1) && ("&" + c.optString("filed1desc")).contains("&" + answer + "=");
        List<JSONObject> found = bills.get(gid + "|" + in(req, "@缴费单编号"));
        if (!fieldOk) return put(new JSONObject(), "结果", "0", "结果描述", c.optString("tip") + "不正确");
        if (found == null || found.isEmpty()) return put(new JSONObject(), "结果", "0", "结果描述", "未查到该缴费单的欠费");
        String queryId = "Q" + (++seq);
        queries.put(queryId, found);
        JSONArray list = new JSONArray();
        for (JSONObject b : found) list.put(b);
        return put(new JSONObject(), "类型", c.optString("type"), "水电燃气标识返回", gid, "请求查询标识", queryId,
                "是否允许用户输入金额", "否", "xml_txn_date", "", "xml_txn_time", "", "xml_txn_seq", queryId,
                "xml_bill_key", in(req, "@缴费单编号"), "xml_company_id", gid,
                "xml_recordsnum", String.valueOf(found.size()), "缴费账单列表", list);
    }

    /** Makes an order for one bill of an earlier query; the amount must be the bill's. */
    private synchronized JSONObject createOrder(JSONObject req) throws MiddlewareServer.Fail {
        List<JSONObject> found = queries.get(in(req, "@请求查询标识"));
        if (found == null) throw new MiddlewareServer.Fail("查询已失效，请重新查询");
        JSONObject bill = null;
        for (JSONObject b : found) if (b.optString("支付标识").equals(in(req, "@支付标识"))) bill = b;
        if (bill == null) throw new MiddlewareServer.Fail("未知的支付标识");
        String amount = money(in(req, "@支付金额"));
        if (!amount.equals(bill.optString("payamount"))) return put(new JSONObject(), "结果", "0", "结果描述", "缴费金额与账单不符");
        String orderNo = "SD" + (++seq);
        Map<String, String> o = new LinkedHashMap<>();
        o.put("orderNo", orderNo);
        o.put("gid", in(req, "@水电燃气标识"));
        o.put("contractno", bill.optString("contractno"));
        o.put("amount", amount);
        o.put("merchantNo", in(req, "@商户编号"));
        billOrders.put(orderNo, o);
        return put(new JSONObject(), "订单号", orderNo, "实际支付金额", amount);
    }

    private synchronized JSONObject wechatPay(JSONObject req) throws MiddlewareServer.Fail {
        String code = in(req, "@授权码"), clientNo = in(req, "@客户端订单号");
        String status = wechatCodes.get(code);
        if (status == null) throw declined("付款码无效");
        Map<String, String> o = new LinkedHashMap<>();
        o.put("orderNo", "WX" + (++seq));
        o.put("clientOrderNo", clientNo);
        o.put("code", code);
        o.put("amount", money(in(req, "@金额")));
        o.put("merchantNo", in(req, "@商户编号"));
        o.put("merchantName", in(req, "@商户名称"));
        wechatOrders.put(clientNo, o);
        return wechatReply(o);
    }

    private synchronized JSONObject wechatStatus(JSONObject req) throws MiddlewareServer.Fail {
        Map<String, String> o = wechatOrders.get(in(req, "@客户端订单号"));
        if (o == null) throw declined("订单不存在");
        return wechatReply(o);
    }

    /** The order's status is its code's status now; a paid or declined order keeps it. */
    private JSONObject wechatReply(Map<String, String> o) {
        if (!"1".equals(o.get("status")) && !"-1".equals(o.get("status"))) o.put("status", wechatCodes.get(o.get("code")));
        String status = o.get("status");
        return put(new JSONObject(), "订单状态", status, "订单号_输出", o.get("orderNo"),
                "客户端订单号_输出", o.get("clientOrderNo"), "金额_输出", o.get("amount"),
                "商户编号_输出", o.get("merchantNo"), "商户名称_输出", o.get("merchantName"),
                "显示错误信息", "-1".equals(status) ? "顾客拒绝付款" : "", "备注", "", "修改时间", "");
    }

    private static MiddlewareServer.Fail declined(String msg) {
        return new MiddlewareServer.Fail(msg, put(new JSONObject(), "订单状态", "-1", "显示错误信息", msg, "订单号_输出", ""));
    }

    // ---------------------------------------------------------------- upload_face.php

    /** multipart/form-data: text fields plus part "pic"; answers {"result","errorcode"}. */
    private void upload(HttpExchange ex) throws IOException {
        byte[] body;
        try (InputStream in = ex.getRequestBody()) {
            ByteArrayOutputStream bo = new ByteArrayOutputStream();
            byte[] buf = new byte[4096];
            for (int n; (n = in.read(buf)) > 0; ) bo.write(buf, 0, n);
            body = bo.toByteArray();
        }
        Map<String, String> fields = new LinkedHashMap<>();
        String type = String.valueOf(ex.getRequestHeaders().getFirst("Content-Type"));
        Matcher m = Pattern.compile("boundary=(\\S+)").matcher(type);
        if (m.find()) {
            // ISO-8859-1 keeps one char per byte, so the picture's size is its text length.
            String text = new String(body, StandardCharsets.ISO_8859_1);
            for (String part : text.split("--" + Pattern.quote(m.group(1)))) {
                int head = part.indexOf("\r\n\r\n");
                Matcher name = Pattern.compile("name=\"([^\"]*)\"").matcher(part);
                if (head < 0 || !name.find()) continue;
                String value = part.substring(head + 4, Math.max(head + 4, part.length() - 2));
                fields.put(name.group(1), "pic".equals(name.group(1)) ? String.valueOf(value.length())
                        : new String(value.getBytes(StandardCharsets.ISO_8859_1), StandardCharsets.UTF_8));
            }
        }
        String result, errorcode;
        synchronized (this) {
            attempts++;
            if (refuseUploads) { result = "error"; errorcode = "e001"; }
            else if (fields.getOrDefault("picordernum", "").isEmpty() || "0".equals(fields.getOrDefault("pic", "0"))) {
                result = "error"; errorcode = "e002";
            } else {
                fields.put("picBytes", fields.remove("pic"));
                uploads.add(fields);
                result = "success"; errorcode = "";
            }
        }
        System.out.println("[middleware] upload_face.php -> " + result);
        byte[] out = put(new JSONObject(), "result", result, "errorcode", errorcode).toString().getBytes(StandardCharsets.UTF_8);
        ex.getResponseHeaders().set("Content-Type", "application/json; charset=utf-8");
        ex.sendResponseHeaders(200, out.length);
        try (OutputStream os = ex.getResponseBody()) { os.write(out); }
    }

    // ---------------------------------------------------------------- helpers

    private static String money(String s) throws MiddlewareServer.Fail {
        try {
            BigDecimal v = new BigDecimal(s.trim()).setScale(2, RoundingMode.HALF_UP);
            if (v.signum() > 0) return v.toPlainString();
        } catch (Exception ignored) { }
        throw new MiddlewareServer.Fail("金额无效: " + s);
    }
}
