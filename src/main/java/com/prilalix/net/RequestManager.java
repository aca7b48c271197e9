/*
 * Sends one BaseHttpRequest over HttpURLConnection. The params become a query string or a form
 * body, and the reply is wrapped in an Apache BasicHttpResponse and passed to the request's own
 * Response, whose handleResponse parses it. Timeouts and I/O failures become error codes -101 and
 * -102 on that Response. Each callback form starts a new thread, calls the blocking execute there,
 * and picks the callback method from the Response's error flag and code. The send, submit and
 * execute names all lead to these.
 */
package com.prilalix.net;

import com.prilalix.qdpayplugin.model.NameValue;
import com.prilalix.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.net.URLEncoder;
import java.util.List;

import org.apache.http.HttpVersion;
import org.apache.http.entity.ByteArrayEntity;
import org.apache.http.message.BasicHttpResponse;

/**
 * Sends BaseHttpRequests. execute(request) runs in the calling thread and returns the response;
 * the forms with a callback run on a worker thread and call the callback there.
 */
public class RequestManager {

    private static RequestManager instance;

    /**
     * Created lazily, once; synchronized so two threads cannot create two. It holds no state,
     * since sending is static.
     */
    public static synchronized RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /** Sends the request and waits for its response; null when the request makes no response. */
    public static Response execute(BaseHttpRequest request) {
        Response response = request.createResponse();
        HttpURLConnection connection = null;
        try {
            String body = encode(request.getParams());
            boolean post = "POST".equalsIgnoreCase(request.getMethod());
            String url = request.getUrl();
            // For GET the encoded params go on the URL: a URL ending "?a=1" with param b=2 becomes
            // "?a=1&b=2", and one without '?' gets "?b=2".
            if (!post && body.length() > 0) {
                url += (url.indexOf('?') < 0 ? "?" : "&") + body;
            }
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(request.getTimeout());
            connection.setReadTimeout(request.getTimeout());
            connection.setRequestMethod(post ? "POST" : "GET");
            // Headers are set first, so for POST the Content-Type below replaces any header of the
            // same name.
            for (NameValue header : request.getHeaders()) {
                connection.setRequestProperty(header.getName(), header.getValue());
            }
            if (post) {
                connection.setDoOutput(true);
                connection.setRequestProperty("Content-Type",
                        "application/x-www-form-urlencoded; charset=UTF-8");
                OutputStream out = connection.getOutputStream();
                out.write(body.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // A status of 400 or more is read from the error stream, which can be null; the body
            // is then empty. An error reply is still handed to handleResponse.
            InputStream in = status >= HttpURLConnection.HTTP_BAD_REQUEST ? connection.getErrorStream()
                    : connection.getInputStream();
            BasicHttpResponse httpResponse = new BasicHttpResponse(HttpVersion.HTTP_1_1, status,
                    connection.getResponseMessage());
            // The whole body is read into memory here, so handleResponse can read
            // getEntity().getContent() after the connection is closed.
            httpResponse.setEntity(new ByteArrayEntity(in == null ? new byte[0] : read(in)));
            // createResponse may return null, and the reply is then read and dropped.
            if (response != null) {
                response.setHttpResponse(httpResponse);
                response.handleResponse();
            }
        } catch (SocketTimeoutException e) {
            DebugLog.log("request timeout: " + request.getUrl());
            fail(response, -101, "联网超时,请稍候再试");
        } catch (IOException e) {
            DebugLog.log("request failed: " + request.getUrl() + " " + e);
            fail(response, -102, "连接失败,请检查网络");
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        return response;
    }

    private static void fail(Response response, int code, String message) {
        if (response != null) {
            // onError comes first so subclasses see the failure. setError then records the code
            // and message, which an onError override may not do.
            response.onError(code, message, "");
            response.setError(code, message);
        }
    }

    private static String encode(List<NameValue> params) throws IOException {
        StringBuilder sb = new StringBuilder();
        for (NameValue param : params) {
            if (sb.length() > 0) {
                sb.append('&');
            }
            sb.append(URLEncoder.encode(param.getName(), "UTF-8")).append('=')
                    .append(URLEncoder.encode(param.getValue() == null ? "" : param.getValue(), "UTF-8"));
        }
        return sb.toString();
    }

    private static byte[] read(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        int len;
        while ((len = in.read(buffer)) != -1) {
            out.write(buffer, 0, len);
        }
        in.close();
        return out.toByteArray();
    }

    public Response send(BaseHttpRequest request) {
        return execute(request);
    }

    /** Sends on a worker thread; the callback gets the response only when it has no error. */
    public void execute(final BaseHttpRequest request, final Callback callback) {
        new Thread() {
            @Override
            public void run() {
                Response response = RequestManager.execute(request);
                // Error responses and null callbacks are dropped without notice, and the callback
                // runs on this worker thread, not the UI thread.
                if (response != null && !response.isError() && callback != null) {
                    callback.onResponse(response);
                }
            }
        }.start();
    }

    /** Sends on a worker thread; the callback gets onResponse on success, onRequestError else. */
    public void execute(final BaseHttpRequest request, final ResponseCallback callback) {
        new Thread() {
            @Override
            public void run() {
                Response response = RequestManager.execute(request);
                if (response == null || callback == null) {
                    return;
                }
                // Success needs both a clear error flag and code 0; anything else goes to
                // onRequestError.
                if (!response.isError() && response.getCode() == 0) {
                    callback.onResponse(response);
                } else {
                    callback.onRequestError(response);
                }
            }
        }.start();
    }

    public void send(BaseHttpRequest request, Callback callback) {
        execute(request, callback);
    }

    public void send(BaseHttpRequest request, ResponseCallback callback) {
        execute(request, callback);
    }

    public void sendRequest(BaseHttpRequest request, Callback callback) {
        execute(request, callback);
    }

    public void sendRequest(BaseHttpRequest request, ResponseCallback callback) {
        execute(request, callback);
    }

    public void submit(BaseHttpRequest request, Callback callback) {
        execute(request, callback);
    }

    public void executeAsync(BaseHttpRequest request, Callback callback) {
        execute(request, callback);
    }
}
