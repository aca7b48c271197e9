/*
 * Each start command reads a download URL and a save path from its intent and starts a new thread.
 * That thread fetches the file into the path plus ".tmp", moves it onto the path, and then stops
 * the service for that start id. Several starts can run side by side, each on its own thread and
 * temporary file.
 */
package com.prilalix.download;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.prilalix.util.DebugLog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * 下载mPOS的G2升级文件: extras download_url (地址) 和 splashscreenPath (保存路径)。
 * 每次启动在子线程下载一个文件, 全部完成后停止服务。
 */
public class DownloadServiceMposG2 extends Service {

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, final int startId) {
        // A start with no intent has no extras to read, so it is ended at once.
        if (intent == null) {
            stopSelf(startId);
            return START_NOT_STICKY;
        }
        final String url = intent.getStringExtra("download_url");
        final String path = intent.getStringExtra("splashscreenPath");
        new Thread() {
            @Override
            public void run() {
                download(url, path);
                // stopSelf with this start id stops the service only if no newer start has come
                // in, so an earlier download finishing does not end a later one.
                stopSelf(startId);
            }
        }.start();
        return START_NOT_STICKY;
    }

    /** Writes to path.tmp first, so a broken download never stands at path. */
    private void download(String url, String path) {
        File target = new File(path);
        File tmp = new File(path + ".tmp");
        HttpURLConnection conn = null;
        try {
            target.getParentFile().mkdirs();
            conn = (HttpURLConnection) new URL(url).openConnection();
            conn.setConnectTimeout(30000);
            conn.setReadTimeout(30000);
            // Any status other than 200 ends the download with nothing saved, and the finally
            // block still runs.
            if (conn.getResponseCode() != HttpURLConnection.HTTP_OK) {
                DebugLog.log("G2下载失败: HTTP " + conn.getResponseCode());
                return;
            }
            InputStream in = conn.getInputStream();
            OutputStream out = new FileOutputStream(tmp);
            byte[] buffer = new byte[8192];
            int len;
            while ((len = in.read(buffer)) != -1) {
                out.write(buffer, 0, len);
            }
            out.close();
            in.close();
            // The old file is removed before the rename, because File.renameTo may fail when the
            // destination exists.
            target.delete();
            if (!tmp.renameTo(target)) {
                DebugLog.log("G2下载失败: 无法保存 " + path);
            } else {
                DebugLog.log("G2下载完成: " + path);
            }
        } catch (Exception e) {
            DebugLog.log("G2下载失败: " + e);
        } finally {
            // After a successful rename the temporary file is gone and this does nothing;
            // otherwise it removes a partial download.
            tmp.delete();
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
}
