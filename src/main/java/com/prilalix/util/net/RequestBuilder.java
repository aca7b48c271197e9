/*
 * Builds the JSON request bodies, returned as compact strings, for the splash, version-check and
 * delay-update calls. Each object names a "schema" and a "type", then carries parameters under
 * keys prefixed with "@"; several keys are sent with the literal "?" rather than client data. A
 * JSONException stops filling, and the partly built object is still returned.
 */
package com.prilalix.util.net;

import android.content.Context;

import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.util.DebugLog;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 接口请求参数
 */
public class RequestBuilder {

    /**
     * 启动页数据
     */
    public static String buildSplashRequest(Context context, int nScrWidth, int nScrHeight, String eqNo, String agentNo) {
        // With Android's org.json, putting a null value removes the key, so a null eqNo or agentNo
        // simply leaves that key out.
        JSONObject jo_request = new JSONObject();
        try {
            jo_request.put("schema", "personal");
            jo_request.put("type", "闪屏");
            jo_request.put("@appid", PayPluginHelper.getMetaDataString("channels", context));
            // Width and height go in as JSON numbers, for example 1080 and 1920, not as strings.
            jo_request.put("@width", nScrWidth);
            jo_request.put("@height", nScrHeight);
            jo_request.put("@phoneeqno", eqNo);
            jo_request.put("@agentno", agentNo);
            jo_request.put("@rescode", "?");
            jo_request.put("@resmsg", "?");
            jo_request.put("@splashList", "@@1");
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jo_request.toString();
    }

    /**
     * 检查版本信息
     */
    public static String buildCheckVersionRequest(Context context, String strAppName, String strAppVerCode, String strAppVerName, String eqNo, String systemVersion) {
        JSONObject jo_request = new JSONObject();
        try {
            jo_request.put("schema", "universal");
            jo_request.put("type", "check_shell_version");
            jo_request.put("@api_name", "check_shell_version");
            jo_request.put("@app_name", strAppName);
            // The version code string feeds "@shell_version" and the version name feeds
            // "@app_version", for example "12" and "1.2.0".
            jo_request.put("@shell_version", strAppVerCode);
            jo_request.put("@app_version", strAppVerName);
            jo_request.put("@device_number", eqNo);
            jo_request.put("@platform", "Android");
            jo_request.put("@system_version", systemVersion);
            // Nested lookup: the value stored under "client_id" is itself used as the key of the
            // outer DebugLog.getString call, with "" as the default at both steps.
            String clientID = DebugLog.getString(context, DebugLog.getString(context, "client_id", ""), "");
            jo_request.put("@推送ID", clientID);
            // Sent as an empty string, so the key is present, unlike a null value.
            jo_request.put("@商户编号", "");

            jo_request.put("@api_name_out", "?");
            jo_request.put("@has_update", "?");
            jo_request.put("@download_url", "?");
            jo_request.put("@md5", "?");
            jo_request.put("@new_shell_version", "?");
            jo_request.put("@update_type", "?");
            jo_request.put("@update_tip", "?");

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jo_request.toString();
    }

    /**
     * 请求延迟更新
     */
    public static String buildDelayUpdateRequest(Context context, String strAppName, String strAppVerCode, String strAppVerName, String eqNo, String systemVersion) {
        JSONObject jo_request = new JSONObject();
        try {
            jo_request.put("schema", "universal");
            jo_request.put("type", "delay_update");
            jo_request.put("@api_name", "delay_update");
            jo_request.put("@app_name", strAppName);
            jo_request.put("@shell_version", strAppVerCode);
            jo_request.put("@app_version", strAppVerName);
            // The delay version repeats the version code, so with strAppVerCode "12" both
            // "@shell_version" and "@delay_version" are "12".
            jo_request.put("@delay_version", strAppVerCode);
            jo_request.put("@device_number", eqNo);
            jo_request.put("@platform", "Android");
            jo_request.put("@system_version", systemVersion);

            jo_request.put("@api_name_out", "?");

        } catch (JSONException ex) {
            ex.printStackTrace();
        }
        return jo_request.toString();
    }
}
