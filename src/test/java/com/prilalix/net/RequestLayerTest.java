/*
 * Tests the HTTP request layer against either the shared MiddlewareServer or a throwaway
 * HttpServer made by serve that gives one fixed status and body. It covers RequestManager.execute
 * on the calling thread, RequestManager.send with success and failure callbacks, and the JSON
 * helper in the util.net package. The listener records every result it is told about, in order, so
 * the tests can check which failures reached it and with which codes.
 */
package com.prilalix.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prilalix.TestServer;
import com.prilalix.qdpayplugin.QDPayPluginApp;
import com.prilalix.qdpayplugin.callback.ResultListener;
import com.prilalix.qdpayplugin.keydownload.KeyDownloadRequest;
import com.prilalix.qdpayplugin.keydownload.KeyDownloadResponse;
import com.sun.net.httpserver.HttpServer;

import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import stub.MiddlewareServer;

@RunWith(RobolectricTestRunner.class)
public class RequestLayerTest {

    private final List<String> results = new ArrayList<String>();
    private final ResultListener listener = new ResultListener() {
        @Override
        public void onResult(BaseHttpRequest req, int result, String code, String desc) {
            // Each entry is the result number and the code, for example "-100 维护中".
            results.add(result + " " + code);
        }
    };
    private HttpServer fixed;

    /** A server that answers every request with this status and body. */
    private String serve(final int status, final String body) throws Exception {
        // Port 0 lets the system pick a free port; the real one is read back when building the
        // URL.
        fixed = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // The handler is registered at "/", so the "/entry" path in the URL, or any other path,
        // gets the same reply.
        fixed.createContext("/", exchange -> {
            byte[] bytes = body.getBytes("UTF-8");
            // The length is the byte count of the UTF-8 body, not its character count, because the
            // bodies contain Chinese text.
            exchange.sendResponseHeaders(status, bytes.length);
            OutputStream out = exchange.getResponseBody();
            out.write(bytes);
            out.close();
        });
        fixed.start();
        return "http://127.0.0.1:" + fixed.getAddress().getPort() + "/entry";
    }

    @After
    public void stop() {
        // Only a server a test started and did not already stop and set to null is stopped here.
        if (fixed != null) {
            fixed.stop(0);
        }
    }

    private KeyDownloadRequest keyDownload(String device) {
        // Only the device number varies between tests; the other arguments are fixed.
        return new KeyDownloadRequest(QDPayPluginApp.app, listener, "sign", device, "", "t", "");
    }

    @Test
    public void keyDownloadRunsThroughTheStandIn() {
        MiddlewareServer server = TestServer.get();
        // Runs on the test thread, so the response can be checked right away.
        Response response = RequestManager.execute(keyDownload("T6A0000001"));
        KeyDownloadResponse keys = response.getResult();
        assertFalse(response.isError());
        assertEquals("1", keys.getResultCode());
        assertEquals("T6A0000001", keys.getDeviceNo());
        // keysOf gives the public key at index 0 and the private key at index 1.
        assertEquals(server.keysOf("T6A0000001")[0], keys.getPublicKey());
        assertEquals(server.keysOf("T6A0000001")[1], keys.getPrivateKey());
    }

    @Test
    public void serverErrorCodesReachThePageAndOthersTheParser() throws Exception {
        KeyDownloadRequest request = keyDownload("x");
        // A reply carrying 结果 -100 is turned into an error with no result, and its code and
        // description reach the listener.
        request.setUrl(serve(200, "{\"结果\":\"-100\",\"结果描述\":\"维护中\"}"));
        Response response = RequestManager.execute(request);
        assertTrue(response.isError());
        assertNull(response.getResult());
        assertEquals("[-100 维护中]", results.toString());

        // Each serve call starts a new server on a new port, so the old one is stopped and the
        // request's URL is set again.
        fixed.stop(0);
        // Text before the JSON object does not stop it from being parsed.
        request.setUrl(serve(200, "junk {\"rescode\":\"0\",\"resmsg\":\"no\",\"publickey\":\"k\"}"));
        KeyDownloadResponse parsed = RequestManager.execute(request).getResult();
        assertEquals("0", parsed.getResultCode());
        assertEquals("k", parsed.getPublicKey());
    }

    @Test
    public void unreadableRepliesAndLostConnectionsAreErrors() throws Exception {
        KeyDownloadRequest request = keyDownload("x");
        request.setUrl(serve(200, "<html>busy</html>"));
        // An HTML body cannot be parsed, so the call is an error and the listener records -200.
        assertTrue(RequestManager.execute(request).isError());
        fixed.stop(0);
        // Set to null so the @After method does not stop it again; the next call then fails to
        // connect and gets -102.
        fixed = null;
        Response lost = RequestManager.execute(request);
        assertEquals(-102, lost.getCode());
        assertEquals("[-200 服务器返回异常，请稍后再试, -102 连接失败,请检查网络]", results.toString());
    }

    @Test
    public void asyncCallbacksGetSuccessOrFailure() throws Exception {
        final List<String> seen = new ArrayList<String>();
        BaseHttpRequest request = new BaseHttpRequest(QDPayPluginApp.app);
        request.setUrl(serve(200, "{}"));
        ResponseCallback callback = new ResponseCallback() {
            @Override
            public void onSuccess(Response response) {
                synchronized (seen) { seen.add("ok"); seen.notify(); }
            }

            @Override
            public void onFailure(Response response) {
                synchronized (seen) { seen.add("fail " + response.getCode()); seen.notify(); }
            }
        };
        // The lock is held from send until wait releases it, so a callback that finishes early
        // cannot notify before the test is waiting.
        synchronized (seen) {
            RequestManager.getInstance().send(request, callback);
            // Waits at most 5 s; if no callback arrives, seen stays short and the assertion below
            // fails.
            seen.wait(5000);
            fixed.stop(0);
            fixed = null;
            RequestManager.getInstance().send(request, callback);
            seen.wait(5000);
        }
        assertEquals("[ok, fail -102]", seen.toString());
    }

    @Test
    public void jsonHelperAnswersEmptyUnlessTheReplyIsOk() throws Exception {
        // This RequestManager is the util.net one and returns a JSONObject instead of a Response.
        com.prilalix.util.net.RequestManager helper = com.prilalix.util.net.RequestManager.getInstance();
        JSONObject reply = helper.sendRequest(QDPayPluginApp.app, new JSONObject(), serve(200, "{\"a\":1}"), false);
        assertEquals(1, reply.getInt("a"));
        fixed.stop(0);
        // A 500 status gives an empty object even though the body is valid JSON.
        reply = helper.sendRequest(QDPayPluginApp.app, new JSONObject(), serve(500, "{\"a\":1}"), false);
        assertEquals(0, reply.length());
    }
}
