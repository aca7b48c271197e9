/*
 * Picks a server address by probing candidates in order with an HTTP GET and taking the first that
 * answers 200. Each probe blocks on the network, so calls belong off the Android main thread.
 */
package com.prilalix.util.net;

import android.util.Log;

import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 主机地址
 */
public class HostChecker {

    /**
     * 选择畅通得网络
     * @param preHost 优先网络
     * @param lastHost 次选网络
     */
    public static String pickReachableHost(String preHost, String lastHost) {
        // The second host is probed only when the first fails; with both down the result is the
        // empty string, after two probes.
        return isReachable(preHost) ? preHost : (isReachable(lastHost) ? lastHost : "");
    }

    /**
     * 判断网络是否通畅
     */
    private static boolean isReachable(String UrlAdd) {
        HttpURLConnection urlGet = null;
        boolean reachable = false;
        try {
            Log.d("wqs","checkHostValid:");
            URL url = new URL(UrlAdd);
            // 打开URL连接
            urlGet = (HttpURLConnection) url.openConnection();
            // Only the connect phase is bounded at 4 seconds; no read timeout is set for the
            // status line.
            urlGet.setConnectTimeout(4000);
            // 设置请求方式
            urlGet.setRequestMethod("GET");
            urlGet.connect();
            Log.d("wqs","conn.getResponseCode() :" + urlGet.getResponseCode());
            // Any other status, redirects included, counts as unreachable.
            if (urlGet.getResponseCode() == HttpURLConnection.HTTP_OK) {
                reachable = true;
            }else{
                System.out.println("网络错误异常！！！");
            }

            return reachable;
        } catch (Exception e) {
            e.printStackTrace();
            Log.d("wqs","conn.getResponseCode() :" + e.toString());
            return false;
        } finally {
            // Runs after every return path, so the connection is released on success, non-200 and
            // exceptions alike.
            if(urlGet != null) {
                urlGet.disconnect();
            }
        }
    }
}
