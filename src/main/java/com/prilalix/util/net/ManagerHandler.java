/*
 * Shows a user-facing error dialog on the main looper when RequestManager posts a failed result
 * code in msg.what.
 */
package com.prilalix.util.net;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.util.DialogUtil;

/**
 * 接口请求操作返回处理
 */
class ManagerHandler extends Handler {

    final RequestManager manager;

    ManagerHandler(RequestManager manager, Looper looper) {
        super(looper);
        this.manager = manager;
    }

    @Override
    public void handleMessage(Message msg) {
        // Any open dialog is dismissed first, whatever the code.
        DialogUtil.dismiss();
        switch (msg.what) {
            // -102 maps to the connection-failure text, -101 to the timeout text, and every other
            // code to the generic text.
            case -102:
                // showErrors is read when the message is handled, so it reflects the most recent
                // sendRequest call at that moment.
                if(manager.showErrors) {
                    DialogUtil.showMessage((Activity) manager.context, "连接失败,请检查网络", null);
                }
                break;
            case -101:
                if(manager.showErrors) {
                    DialogUtil.showMessage((Activity) manager.context, "联网超时,请稍候再试", null);
                }
                break;
            default:
                if(manager.showErrors) {
                    DialogUtil.showMessage((Activity) manager.context, "数据获取失败", null);
                }
                break;
        }
    }
}
