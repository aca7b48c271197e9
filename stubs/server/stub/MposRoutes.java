// The middleware stand-in's part for the Bluetooth MPOS terminals: device binding (设备绑定,
// 补全绑定设备信息), the update server (MPOS检查更新, MPOS检查更新提交结果, and the G2 files it
// hands out over HTTP under /mpos/), and the issuer data of chip-card replies.
//
// State a run sets through MposRoutes.of(server): the updates waiting for a terminal (setUpdate),
// and how many 转账/还款 replies come back before the bank has answered (answerLate). The server
// keeps which merchant each terminal is bound to, and the update results reported.
//
// Chip cards: a 查余额/消费/转账/还款 request read by chip (@驱动类型 mpos_ic) that succeeds is
// answered with 域55 = 91 0A <8-byte ARPC: MD5 of the order number> 3030 and 域39 = "00", which
// the app writes back to the card; 转账还款_查看状态 does the same for such an order.
package stub;

import static stub.MiddlewareServer.in;

import com.sun.net.httpserver.HttpExchange;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

public class MposRoutes {

    private static final Map<MiddlewareServer, MposRoutes> ALL = new HashMap<>();

    private final MiddlewareServer server;
    private final Map<String, String[]> bound = new HashMap<>();           // SN -> {merchant, mac}
    private final Map<String, List<JSONObject>> updates = new HashMap<>(); // SN -> pending items
    private final Map<String, byte[]> files = new HashMap<>();             // /mpos/<name> -> bytes
    private final Set<String> chipOrders = new HashSet<>();                // client order numbers
    private int lateReplies;
    private int seq;

    private MposRoutes(MiddlewareServer server) {
        this.server = server;
    }

    static void register(MiddlewareServer s) {
        MposRoutes m = new MposRoutes(s);
        synchronized (ALL) {
            ALL.put(s, m);
        }
        s.route("设备绑定", m::bind);
        s.route("补全绑定设备信息", m::completeBinding);
        s.route("MPOS检查更新", m::checkUpdate);
        s.route("MPOS检查更新提交结果", m::updateResult);
        for (String type : new String[] { "查余额", "消费", "转账", "还款", "转账还款_查看状态" }) {
            MiddlewareServer.Handler h = s.handler(type);
            s.route(type, req -> m.issuer(req, h.handle(req)));
        }
        s.http.createContext("/mpos/", m::serveFile);
    }

    // ---------------------------------------------------------------- public API

    public static MposRoutes of(MiddlewareServer s) {
        synchronized (ALL) {
            return ALL.get(s);
        }
    }

    /**
     * The updates the terminal with this SN gets until it reports them done: a G2 file (served
     * here, listed with its MD5), an AID and a PIK value; null = none of that kind.
     */
    public synchronized void setUpdate(String sn, byte[] g2, String aid, String pik) {
        List<JSONObject> list = new ArrayList<>();
        int n = ++seq;
        if (g2 != null) {
            String name = sn + "-" + n + ".bin";
            files.put(name, g2.clone());
            list.add(item("G2", "http://127.0.0.1:" + server.port() + "/mpos/" + name, md5(g2), "G2-" + n));
        }
        if (aid != null) list.add(item("AID", aid, "", "AID-" + n));
        if (pik != null) list.add(item("PIK", pik, "", "PIK-" + n));
        updates.put(sn, list);
    }

    /** The kinds (G2, AID, PIK) still waiting for this terminal. */
    public synchronized List<String> pendingUpdates(String sn) {
        List<String> kinds = new ArrayList<>();
        for (JSONObject o : updates.getOrDefault(sn, new ArrayList<>())) kinds.add(o.optString("类型"));
        return kinds;
    }

    /** Records the terminal as bound to this merchant, as an earlier binding did. */
    public synchronized void bindDevice(String sn, String merchant, String mac) {
        bound.put(sn, new String[] { merchant, mac });
    }

    /** {merchant, mac} the terminal is bound to, or null. */
    public synchronized String[] binding(String sn) {
        String[] b = bound.get(sn);
        return b == null ? null : b.clone();
    }

    /** The next n successful 转账/还款 replies say 订单状态 "0": the bank's answer comes later. */
    public synchronized void answerLate(int n) {
        lateReplies = n;
    }

    // ---------------------------------------------------------------- handlers

    private synchronized JSONObject bind(JSONObject req) throws MiddlewareServer.Fail {
        String sn = in(req, "@设备编号"), merchant = in(req, "@商户编号");
        if (sn.isEmpty() || merchant.isEmpty() || in(req, "@商户访问凭证").isEmpty()) {
            throw new MiddlewareServer.Fail("缺少商户或设备信息");
        }
        String[] b = bound.get(sn);
        if (b != null && !b[0].equals(merchant)) throw new MiddlewareServer.Fail("设备已被其他商户绑定");
        bound.put(sn, new String[] { merchant, in(req, "@mac地址") });
        return new JSONObject();
    }

    private synchronized JSONObject completeBinding(JSONObject req) throws MiddlewareServer.Fail {
        String[] b = bound.get(in(req, "@设备编号"));
        if (b == null || !b[0].equals(in(req, "@商户编号"))) throw new MiddlewareServer.Fail("设备未绑定");
        b[1] = in(req, "@mac地址");
        return new JSONObject();
    }

    private synchronized JSONObject checkUpdate(JSONObject req) throws Exception {
        String sn = in(req, "@设备编号");
        if (sn.isEmpty()) throw new MiddlewareServer.Fail("缺少设备编号");
        JSONArray list = new JSONArray();
        for (JSONObject o : updates.getOrDefault(sn, new ArrayList<>())) list.put(new JSONObject(o.toString()));
        return new JSONObject().put("升级列表", list);
    }

    /** An item reported 成功 is done; one reported otherwise stays listed. */
    private synchronized JSONObject updateResult(JSONObject req) {
        for (String kind : new String[] { "G2", "AID", "PIK" }) {
            String id = in(req, "@" + kind + "标识");
            if (id.isEmpty() || !"成功".equals(in(req, "@" + kind + "升级结果"))) continue;
            for (List<JSONObject> list : updates.values()) {
                for (Iterator<JSONObject> it = list.iterator(); it.hasNext(); ) {
                    if (id.equals(it.next().optString("标识"))) it.remove();
                }
            }
        }
        return new JSONObject();
    }

    private synchronized JSONObject issuer(JSONObject req, JSONObject reply) throws Exception {
        String type = req.optString("type"), clientNo = in(req, "@客户端订单号");
        if ("mpos_ic".equals(in(req, "@驱动类型"))) chipOrders.add(clientNo);
        if (!"1".equals(reply.optString("订单状态"))) return reply;
        if (("转账".equals(type) || "还款".equals(type)) && lateReplies > 0) {
            lateReplies--;
            return reply.put("订单状态", "0");
        }
        if (chipOrders.contains(clientNo)) {
            String orderNo = reply.optString("订单号_输出");
            // An EMV issuer derives the ARPC from the card's ARQC using its own keys. This stub
            // instead takes the first 8 bytes of the MD5 of 订单号_输出, so the value depends only on
            // the order number and never on anything the card sent.
            reply.put("域55", "910A" + md5(orderNo.getBytes(StandardCharsets.UTF_8)).substring(0, 16).toUpperCase() + "3030");
            reply.put("域39", "00");
        }
        return reply;
    }

    private void serveFile(HttpExchange ex) throws IOException {
        byte[] body;
        synchronized (this) {
            body = files.get(ex.getRequestURI().getPath().substring("/mpos/".length()));
        }
        ex.sendResponseHeaders(body == null ? 404 : 200, body == null ? -1 : body.length);
        try (OutputStream os = ex.getResponseBody()) {
            if (body != null) os.write(body);
        }
    }

    // ---------------------------------------------------------------- helpers

    private static JSONObject item(String kind, String value, String md5, String id) {
        try {
            return new JSONObject().put("类型", kind).put("值", value).put("MD5", md5).put("标识", id)
                    .put("提示语", kind + "有新版本，需要更新");
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }

    private static String md5(byte[] data) {
        try {
            StringBuilder sb = new StringBuilder();
            for (byte b : MessageDigest.getInstance("MD5").digest(data)) sb.append(String.format("%02x", b));
            return sb.toString();
        } catch (Exception e) {
            throw new IllegalStateException(e);
        }
    }
}
