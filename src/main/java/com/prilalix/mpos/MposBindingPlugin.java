/*
 * Cordova plugin that opens MposBindingActivity for the "binding" action and reports its outcome
 * to the JavaScript caller. execute reads agentno and userticket from the first argument and
 * collects bound mpos serials from a listSn JSON string, then starts the activity with request
 * code 1. onActivityResult answers the saved callback with {"onBinding": true} on RESULT_OK for
 * code 1, and with an error carrying the result code otherwise.
 */
package com.prilalix.mpos;

import android.app.Activity;
import android.content.Intent;

import java.util.ArrayList;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import com.prilalix.util.DebugLog;

public class MposBindingPlugin extends CordovaPlugin {
    private String userTicket = "";
    private String agentNo = "";
    private ArrayList boundSns = null;
    /**
     * Saved on every execute call, unknown actions included, and answered in onActivityResult.
     */
    private CallbackContext callback;

    public void startBindingActivity(){
        DebugLog.log("toBinding");
        Intent intent = new Intent(cordova.getActivity(), MposBindingActivity.class);
        intent.putExtra("agentno",agentNo);
        intent.putExtra("userticket",userTicket);
        intent.putStringArrayListExtra("listsn", boundSns);
        // Request code 1 is the only code that onActivityResult treats as success.
        cordova.startActivityForResult(this, intent, 1);
    }

    @Override
    public boolean execute(String action, JSONArray args,
                           CallbackContext callbackContext) throws JSONException {
        callback = callbackContext;
        DebugLog.log("binding");
        if ("binding".equalsIgnoreCase(action)) {
            // Reset on each binding call so that serials from an earlier call are not reused.
            boundSns = new ArrayList();
            // args[0] must be a JSONObject; getString throws JSONException when agentno or
            // userticket is missing.
            JSONObject jobj = (JSONObject) args.get(0);
            // 日志中不输出访问凭证
            JSONObject logObj = new JSONObject(jobj.toString());
            logObj.remove("userticket");
            DebugLog.log("jobj" + logObj.toString());
            agentNo = jobj.getString("agentno");
            userTicket = jobj.getString("userticket");
            if (jobj.has("listSn") && !jobj.isNull("listSn")) {
                String listStr = jobj.getString("listSn");
                // An empty string or the text "null" is treated as no list.
                if ("".equals(listStr) || "null".equals(listStr)) {
                } else {
                    // listSn holds a JSON array encoded as a string, so it is parsed again, and
                    // each entry must have "设备类型".
                    JSONArray listSn = new JSONArray(listStr);
                    for (int i = 0;i<listSn.length();i++) {
                        JSONObject obj = listSn.getJSONObject(i);
                        String deviceType = obj.getString("设备类型");
                        if ("mpos".equals(deviceType)) {
                            // Only mpos entries with a non-empty "小精灵编号" count; for example
                            // [{"设备类型":"mpos","小精灵编号":"12"},{"设备类型":"pos"}] yields ["12"].
                            if (obj.has("小精灵编号") && !"".equals(obj.getString("小精灵编号"))) {
                                DebugLog.log("已经绑定的设备" + obj.getString("小精灵编号"));
                                boundSns.add(obj.getString("小精灵编号"));
                            }
                        }
                    }
                }
            }
            startBindingActivity();
            return true;
        } else {
            return super.execute(action, args, callbackContext);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Any other result, such as the user backing out without binding, answers an error with
        // the result code.
        if ((resultCode == Activity.RESULT_OK) && (requestCode == 1)) {
            JSONObject obj = new JSONObject();
            try {
                obj.put("onBinding", true);
            } catch (JSONException e) {
                e.printStackTrace();
            }
            callback.success(obj);
        } else {
            callback.error(resultCode);
        }
    }
}
