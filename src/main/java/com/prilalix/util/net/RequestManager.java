/*
 * Synchronously posts a JSON request and hands back the reply JSON, routing failures to a
 * main-thread dialog. Each sendRequest wraps the JSON text as the "req" parameter of a
 * PostRequest, runs it through com.prilalix.net.RequestManager.execute and checks the result code.
 * On failure it posts the code to ManagerHandler, which reads context and showErrors from this
 * shared singleton.
 */
package com.prilalix.util.net;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.qdpayplugin.net.http.PostRequest;
import com.prilalix.qdpayplugin.net.http.JsonResponse;
import com.prilalix.net.Response;
import com.prilalix.util.DebugLog;

import org.json.JSONObject;

public class RequestManager {

    boolean showErrors = true;
    private Handler handler = new ManagerHandler(this, Looper.getMainLooper());
    Context context;

    /**
     * Created lazily on the first getInstance call; all callers share its context and showErrors.
     */
    private static RequestManager instance;

    private RequestManager() {
    }

    public static RequestManager getInstance() {
        if (instance == null) {
            instance = new RequestManager();
        }
        return instance;
    }

    /**
     * Leaves showErrors untouched, so it keeps whatever the last four-argument call set, or true
     * before any such call.
     */
    public JSONObject sendRequest(Activity activity, JSONObject json) {
        context = activity;
        JSONObject jo_resp = new JSONObject();
        PostRequest apiReq = new PostRequest(activity);
        apiReq.setUrl(DebugLog.baseUrl);
        DebugLog.log("请求数据" + json.toString());
        apiReq.addParam("req", json.toString());
        Response response = com.prilalix.net.RequestManager.execute(apiReq);
        int nResCode = response.getResultCode();
        // 0 表示请求成功
        if (nResCode == 0) {
            JsonResponse apiResp = (JsonResponse) response;
            jo_resp = apiResp.getJson();
            DebugLog.log("返回数据" + jo_resp.toString());
        } else {
            Message msg = new Message();
            msg.what = nResCode;
            handler.sendMessage(msg);
        }
        return jo_resp;
    }

    public JSONObject sendRequest(Context context, JSONObject json, String url, boolean showErr) {
        showErrors = showErr;
        this.context = context;
        JSONObject jo_resp = new JSONObject();
        PostRequest apiReq = new PostRequest(context);
        // A null url falls back to DebugLog.baseUrl.
        if(url == null) {
            apiReq.setUrl(DebugLog.baseUrl);
        } else {
            apiReq.setUrl(url);
        }
        DebugLog.log("请求数据" + json.toString());
        apiReq.addParam("req", json.toString());
        Response response = com.prilalix.net.RequestManager.execute(apiReq);
        int nResCode = response.getResultCode();
        if (nResCode == 0) {
            JsonResponse apiResp = (JsonResponse) response;
            jo_resp = apiResp.getJson();
            DebugLog.log("返回数据" + jo_resp.toString());
        } else {
            Message msg = new Message();
            msg.what = nResCode;
            handler.sendMessage(msg);
        }
        return jo_resp;
    }

}
