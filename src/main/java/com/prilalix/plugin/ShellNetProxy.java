/*
 * Exposes one Cordova action, "request", that sends an HTTP request through RequestManager and
 * answers the page with the parsed JSON body. execute reads the arguments and sendRequest builds a
 * ProxyRequest that carries the CallbackContext. The plugin is its own response callback, so
 * onSuccess and onFailure reply through the context stored on the request.
 */
package com.prilalix.plugin;

import com.prilalix.net.RequestManager;
import com.prilalix.net.Response;
import com.prilalix.net.ResponseCallback;
import com.prilalix.util.DebugLog;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;

import org.apache.cordova.api.CallbackContext;
import org.apache.cordova.api.CordovaPlugin;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Cordova 插件，代理网络请求并把返回的 JSON 回调给页面。
 *
 */
public class ShellNetProxy extends CordovaPlugin implements ResponseCallback {
    /**
     * 发送网络请求
     *
     * @param type    请求的方式，比如：Get，Post
     * @param params  请求参数，数据格式为：a=qqq&a=www……
     * @param url 请求地址
     * @param timeout 请求超时时间
     * @param callbackContext 回调函数
     */
    private void sendRequest(String type,String params,String url, int timeout,final CallbackContext callbackContext) {
    	
    	// A url containing the fixed entry address is swapped for the configured
    	// DebugLog.serverUrl; null or empty urls pass through unchanged.
    	if(url!=null&&!"".equals(url)&&url.indexOf("https://payment-center.example/api/entry.php")!=-1){
    	 //替换为配置的接口地址
    		url=DebugLog.serverUrl;
    	}

        RequestManager requestManager = RequestManager.getInstance();
        ProxyRequest proxyRequest = new ProxyRequest(this, cordova.getActivity(), callbackContext);
        proxyRequest.setTimeout(timeout);
        proxyRequest.setUrl(url);
        proxyRequest.setMethod(type);
        if(null!=params){
        // Pairs split on '&' and each at its first '=', so "a=1&b=x=y" gives a="1" and b="x=y"; a
        // pair with no '=', including an empty data string, makes substring throw, and execute's
        // catch reports it as an error.
        String[] pairs= params.split("&");
        for(int i=0;i<pairs.length;i++){
        	String param=pairs[i];
        	int subIndex=param.indexOf('=');
        	proxyRequest.addParam(param.substring(0,subIndex),param.substring(subIndex+1));
      
        }
        }
        requestManager.send(proxyRequest, this);
    }


    @Override
    public boolean execute(String action, JSONArray args, CallbackContext callbackContext) throws JSONException {
        boolean retVal = true;
        // Actions other than "request" (matched ignoring case), or a null first argument, go to
        // CordovaPlugin's default handling.
        if (!"request".equalsIgnoreCase(action) || args.isNull(0)) {
            retVal = super.execute(action, args, callbackContext);
        } else {
            //读取请求参数【请求方式、请求数据、地址、超时时间】
            try {
                JSONObject jsonObject = args.getJSONObject(0);
                String requestType = jsonObject.getString("type");
                String data=null;
                try{
                	// data is optional: if absent the exception is swallowed and data stays null,
                	// so no parameters are added; a missing type, url or timeout lands in the
                	// outer catch.
                	data=jsonObject.getString("data");
                }catch(Exception e){
                	
                }
                String url = jsonObject.getString("url");
                int timeOut = jsonObject.getInt("timeout");
                sendRequest(requestType,data,url,timeOut, callbackContext);
            } catch (Exception e) {
                // Bad arguments are logged and answered to the page as an error; execute still
                // returns true.
                e.printStackTrace();
                callbackContext.error(e.toString());
            }
            retVal = true;
        }
        return retVal;
    }

    @Override
    public void onSuccess(Response response) {
        InputStream is = null;
        try {
            is = response.getHttpResponse().getEntity().getContent();
        } catch (IllegalStateException e) {
            e.printStackTrace();
        } catch (IOException e) {
            e.printStackTrace();
        }
        ByteArrayOutputStream responses = new ByteArrayOutputStream();
        byte[] buffer = new byte[1024];
        try {
            int len = -1;
            // The body is copied in 1024-byte chunks and decoded as UTF-8; if getContent failed
            // above, is is null and the resulting exception is handled by the catch below.
            while ((len = is.read(buffer)) != -1) {
                responses.write(buffer, 0, len);
            }
            byte[] array = responses.toByteArray();
            String parsed = new String(array, "UTF-8");
            JSONObject json = new JSONObject(parsed);
            ProxyRequest proxyRequest = (ProxyRequest) response.getRequest();
            CallbackContext callbackContext = proxyRequest.getCallbackContext();
            callbackContext.success(json);
        } catch (Exception e) {
            e.printStackTrace();
            // Read, decode and JSON parse errors all reply through onFailure, so the page receives
            // the response's error message instead of the body.
            onFailure(response);
        }
    }

    @Override
    public void onFailure(Response response) {
        ProxyRequest proxyRequest = (ProxyRequest) response.getRequest();
        CallbackContext callbackContext = proxyRequest.getCallbackContext();
        String responseError = response.getErrorMessage();
        callbackContext.error(responseError);
    }
}
