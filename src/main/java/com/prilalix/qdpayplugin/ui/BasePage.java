/*
 * Base for the plugin's pages: it holds the page's content view, its activity and the
 * PageController that stacks pages, and moves dialogs and request results onto the main thread.
 * Callers on any thread post a message to handler with a code (3000 shows progress, 3001 dismisses
 * it, 3002 a vertical dialog, 3003 an alert dialog, or a request state). PageMessageHandler then
 * calls back into the show methods or the error hooks here. The progress dialog is static, so all
 * pages share one, while each page keeps its own alert, vertical and help dialogs.
 */
package com.prilalix.qdpayplugin.ui;

import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.prilalix.net.BaseHttpRequest;
import com.prilalix.util.DialogUtil;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.QDPayPluginApp;
import com.prilalix.qdpayplugin.callback.ResultListener;
import com.prilalix.qdpayplugin.ui.callback.CancelableCallback;
import com.prilalix.xqd.R;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 
 * 支付插件业务页面的基类
 */

public abstract class BasePage implements ResultListener
{
    /**
     * Bound to the main looper, so messages sent from a network thread are handled on the UI
     * thread.
     */
    public Handler                   handler = new PageMessageHandler(this, Looper.getMainLooper());
    private View                     contentView;
    public Dialog                    alertDialog;
    public Dialog                    verticalDialog;
    public Dialog                    elfDialog;
    /**
     * Set by showConfirm before the dialog is posted, so the button listeners built with this page
     * can reach it.
     */
    CancelableCallback               confirmListener;
    /**
     * Static, so one progress dialog serves every page; null means none is showing, and the 3001
     * message sets it back to null.
     */
    public static ProgressDialog     progressDialog;
    public PageController            pageController;
    public QDPayPluginActivity       activity;

    /**
     * 页面构造方法
     * 
     * @param activity QDPayPluginActivity
     * @param pageController 页面管理对象
     */
    public BasePage(QDPayPluginActivity activity, PageController pageController)
    {
        this.activity = activity;
        this.pageController = pageController;
    }

    /**
     * 页面显示回调
     */
    public void onShown()
    {

    }

    // 关闭加载等待框
    public void dismissProgress()
    {
        // Dismissal goes through the handler, so it runs on the main thread even when called from
        // another thread.
        handler.sendEmptyMessage(3001);
    }

    public QDPayPluginApp getApp()
    {
        return QDPayPluginApp.app;
    }

    /**
     * Returns the same shared application object as getApp.
     */
    public QDPayPluginApp getPluginData()
    {
        return getApp();
    }

    public View getContentView()
    {
        return contentView;
    }

    /**
     * 返回回调接口
     */
    public void onBack()
    {
        // Pops this page off the controller's stack; the controller leaves the bottom page in
        // place.
        pageController.popPage();
    }

    /**
     * ELF码提示框
     */
    public void showElfAlert(Context context)
    {
        // A new dialog is created on every call and replaces the previous reference.
        elfDialog = new Dialog(context, R.style.framework_Dialog_Fullscreen);
        View view = LayoutInflater.from(context).inflate(R.layout.alert_elf, null);
        ImageView imageView = (ImageView) view.findViewById(R.id.imageView_lin);
        imageView.setOnClickListener(new ElfDialogDismissClickListener(this));
        elfDialog.setContentView(view);
        elfDialog.show();
    }

    /**
     * 纵向布局的提示对话框
     */
    public void showVerticalDialog(Context context, Object objects)
    {
        // Fields missing from the JSON keep these defaults: a null button title hides that button,
        // and the confirm button stays enabled.
        String title = null;
        String message = null;
        String okTitle = null;
        String cancelTitle = null;
        boolean isEnable = true;

        // 获取参数信息
        if (objects != null)
        {
            // getString throws on a missing key, so the catch leaves that field and every later
            // one at its default; for example, a missing okTitle also leaves cancelTitle, message
            // and enable unread.
            try
            {
                JSONObject obj = (JSONObject) objects;
                title = obj.getString("title");
                okTitle = obj.getString("okTitle");
                cancelTitle = obj.getString("cancelTitle");
                message = obj.getString("message");
                isEnable = obj.getBoolean("enable");

            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        // The dialog object is reused across calls, but a fresh view is inflated and set on it
        // each time.
        if (this.verticalDialog == null)
            this.verticalDialog = new Dialog(context, R.style.framework_Dialog_Fullscreen);

        View view = LayoutInflater.from(context).inflate(R.layout.alert_dialog_vertical_v2, null);
        Button confirmBtn = (Button) view.findViewById(R.id.btn_confirm);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        TextView titleTextView = (TextView) view.findViewById(R.id.dialog_title_textView);
        TextView messageTextView = (TextView) view.findViewById(R.id.dialog_message_textView);
        if (okTitle != null)
        {
            confirmBtn.setVisibility(View.VISIBLE);
            confirmBtn.setText(okTitle);
        }
        else
        {
            confirmBtn.setVisibility(View.GONE);
        }
        if (cancelTitle != null)
        {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(cancelTitle);
        }
        else
        {
            cancelBtn.setVisibility(View.GONE);
        }
        if (!isEnable)
        {
            confirmBtn.setTextColor(Color.WHITE);
        }
        else
        {
            confirmBtn.setTextColor(Color.WHITE);
        }
        confirmBtn.setEnabled(isEnable);
        confirmBtn.setOnClickListener(new DialogConfirmClickListener(this));
        cancelBtn.setOnClickListener(new DialogCancelClickListener(this));
        // A null or empty title falls back to a fixed default title.
        if (title == null || "".equals(title))
        {
            title = "提示";
        }
        titleTextView.setText(title);
        messageTextView.setText(message);
        this.verticalDialog.setContentView(view);
        verticalDialog.show();
    }

    public void showProgress(Context context, String message)
    {
        // The first call creates and shows the dialog and then sets its content; later calls while
        // it is still open only swap in a new view carrying the new message.
        if (progressDialog == null)
        {
            progressDialog = new BackBlockingProgressDialog(this, context, R.style.framework_Dialog_Fullscreen);
            // Exceptions from show are swallowed, so the content view is still set even if showing
            // failed.
            try
            {
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.show();
            }
            catch (Exception ignored)
            {
                // 显示失败时忽略异常
            }

            View view = LayoutInflater.from(context).inflate(R.layout.framework_progress_dialog, null);
            ((TextView) view.findViewById(R.id.dialog_message_textView)).setText(message);
            progressDialog.getWindow().setContentView(view);
        }
        else
        {
            View view = LayoutInflater.from(context).inflate(R.layout.framework_progress_dialog, null);
            ((TextView) view.findViewById(R.id.dialog_message_textView)).setText(message);
            progressDialog.getWindow().setContentView(view);
        }
    }

    public void postProgress(Context context, String title, String message)
    {
        // The context and title are not used; a null or empty message is replaced by a fixed wait
        // text before the 3000 message is posted.
        if (message == null || "".equals(message))
        {
            message = "正在处理，请稍候";
        }
        Message msg = new Message();
        msg.what = 3000;
        msg.obj = message;
        handler.sendMessage(msg);
    }

    /**
     * Same as postProgress with the fixed wait text.
     */
    public void showProcessing()
    {
        Message msg = new Message();
        msg.what = 3000;
        msg.obj = "正在处理，请稍候";
        handler.sendMessage(msg);
    }

    /**
     * Reads its parameters the same way as showVerticalDialog, but uses the side-by-side alert
     * layout and the alert button listeners, reusing alertDialog across calls.
     */
    public void showAlertDialog(Context context, Object obj)
    {
        String title = null;
        String message = null;
        String okTitle = null;
        String cancelTitle = null;
        boolean isEnable = true;

        // 获取参数信息
        if (obj != null)
        {
            try
            {
                JSONObject objectParam = (JSONObject) obj;
                title = objectParam.getString("title");
                okTitle = objectParam.getString("okTitle");
                cancelTitle = objectParam.getString("cancelTitle");
                message = objectParam.getString("message");
                isEnable = objectParam.getBoolean("enable");
            }
            catch (JSONException e)
            {
                e.printStackTrace();
            }
        }

        if (this.alertDialog == null)
            this.alertDialog = new Dialog(context, R.style.framework_Dialog_Fullscreen);

        View view = LayoutInflater.from(context).inflate(R.layout.framework_alert_dialog, null);
        Button confirmBtn = (Button) view.findViewById(R.id.btn_confirm);
        Button cancelBtn = (Button) view.findViewById(R.id.btn_cancel);
        TextView titleTextView = (TextView) view.findViewById(R.id.dialog_title_textView);
        TextView messageTextView = (TextView) view.findViewById(R.id.dialog_message_textView);
        if (okTitle != null)
        {
            confirmBtn.setVisibility(View.VISIBLE);
            confirmBtn.setText(okTitle);
        }
        else
        {
            confirmBtn.setVisibility(View.GONE);
        }
        if (cancelTitle != null)
        {
            cancelBtn.setVisibility(View.VISIBLE);
            cancelBtn.setText(cancelTitle);
        }
        else
        {
            cancelBtn.setVisibility(View.GONE);
        }
        if (!isEnable)
        {
            confirmBtn.setTextColor(Color.WHITE);
        }
        else
        {
            confirmBtn.setTextColor(Color.WHITE);
        }
        confirmBtn.setEnabled(isEnable);
        confirmBtn.setOnClickListener(new AlertDialogConfirmClickListener(this));
        cancelBtn.setOnClickListener(new AlertDialogCancelClickListener(this));
        if (title == null || "".equals(title))
        {
            title = "提示";
        }
        titleTextView.setText(title);
        messageTextView.setText(message);
        this.alertDialog.setContentView(view);
        this.alertDialog.show();
    }

    /**
     * 显示确认取消框，带有回调接口信息
     */
    public void showConfirm(Context context, String title, String okTitle, String cancelTitle, String message,
            boolean isEnable, CancelableCallback callback)
    {
        // Stored before the message is posted, so the callback is in place by the time the dialog
        // shows.
        this.confirmListener = callback;
        Message msg = new Message();
        JSONObject params = new JSONObject();
        try
        {
            params.put("title", title);
            params.put("okTitle", okTitle);
            params.put("cancelTitle", cancelTitle);
            params.put("message", message);
            params.put("enable", isEnable);
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        msg.obj = params;
        // Short labels use the side-by-side alert layout and longer ones the vertical layout:
        // labels of 2 and 2 characters give 3003, while a 5-character okTitle gives 3002. Both
        // labels must be non-null because length() is called on them.
        if (okTitle.length() <= 4 && cancelTitle.length() <= 4)
        {
            msg.what = 3003;
        }
        else
        {
            msg.what = 3002;
        }

        handler.sendMessage(msg);
    }

    /**
     * 业务处理结果回调，把请求状态和描述转交主线程处理
     * 
     * @param request 请求
     * @param state 请求状态
     * @param stateDesc 状态描述
     * @param data 返回数据
     */
    @Override
    public void onResult(BaseHttpRequest request, int state, String stateDesc, String data)
    {
        Message msg = new Message();
        // The three known states get their own text: a fixed text for -102 and -101, and stateDesc
        // for -200. Any other state keeps stateDesc and uses the state itself as the message code.
        switch (state)
        {
        case -200:
            msg.obj = stateDesc;
            msg.what = -200;
            break;
        case -102:
            msg.obj = "连接失败,请检查网络";
            msg.what = -102;
            break;
        case -101:
            msg.obj = "联网超时,请稍候再试";
            msg.what = -101;
            break;
        default:
            msg.obj = stateDesc;
            msg.what = state;
            break;
        }
        // The text moves into the Bundle under "errorDesc" so that obj can carry the request; the
        // handler reads both back.
        Bundle bundle = new Bundle();
        bundle.putString("errorDesc", (String) msg.obj);
        msg.setData(bundle);
        msg.obj = request;
        handler.sendMessage(msg);
    }

    public void onNetworkError(BaseHttpRequest request, String msg)
    {
        // Posts the dismissal and shows the message at once; the progress dialog closes only when
        // the main looper reaches the 3001 message.
        dismissProgress();
        DialogUtil.showMessage(this.activity, msg, null);
    }

    public void onRequestFailure(BaseHttpRequest request, String msg)
    {
        dismissProgress();
        DialogUtil.showMessage(this.activity, msg, null);
    }

    /**
     * Overridden by BusinessView. No message state routes here; PageMessageHandler sends -101 to
     * onRequestFailure and the other errors to onNetworkError.
     */
    public void onRequestError(BaseHttpRequest request, String msg)
    {
        dismissProgress();
        DialogUtil.showMessage(this.activity, msg, null);
    }

    public void setContentView(View contentView)
    {
        this.contentView = contentView;
    }
}
