/*
 * Runs the work that BasePage posts against one page, on the looper it is given. Codes 3000 and
 * 3001 show and dismiss the shared progress dialog, and 3002 and 3003 show the vertical or alert
 * dialog built from a JSON object. Request states carry the request in obj and the text under
 * "errorDesc".
 */
package com.prilalix.qdpayplugin.ui;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.net.BaseHttpRequest;

class PageMessageHandler extends Handler
{
    final BasePage page;

    PageMessageHandler(BasePage page, Looper looper)
    {
        super(looper);
        this.page = page;
    }

    @Override
    public void handleMessage(Message msg)
    {
        String desc;
        BaseHttpRequest req;
        switch (msg.what)
        {
        case 3001:
            if (BasePage.progressDialog != null)
            {
                BasePage.progressDialog.dismiss();
                // Clearing the static field makes the next showProgress build a new dialog.
                BasePage.progressDialog = null;
            }
            break;
        case 3000:
            desc = (String) msg.obj;
            page.showProgress(page.activity, desc);
            break;
        case -102:
            req = (BaseHttpRequest) msg.obj;
            desc = msg.getData().getString("errorDesc");
            page.onNetworkError(req, desc);
            break;
        case -101:
            req = (BaseHttpRequest) msg.obj;
            desc = msg.getData().getString("errorDesc");
            page.onRequestFailure(req, desc);
            break;
        case -200:
            req = (BaseHttpRequest) msg.obj;
            desc = msg.getData().getString("errorDesc");
            page.onNetworkError(req, desc);
            break;
        case 3002:
            page.showVerticalDialog(page.activity, msg.obj);
            break;
        case 3003:
            page.showAlertDialog(page.activity, msg.obj);
            break;

        default:
            // An unknown code with a null obj is dropped; with any other obj the message is
            // treated as a request error, so obj must be a BaseHttpRequest.
            if (msg.obj != null)
            {
                req = (BaseHttpRequest) msg.obj;
                desc = msg.getData().getString("errorDesc");
                page.onNetworkError(req, desc);
            }
            break;
        }

    }
}
