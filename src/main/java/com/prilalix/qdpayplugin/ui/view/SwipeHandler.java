/*
 * Dispatches SwipeView's message codes on the looper given at construction, which SwipeView sets
 * to the main looper, so dialogs and views are touched on the UI thread. Device status codes
 * arrive from the driver through onCode or onErrorCode. Network outcomes come from the response
 * handlers (32, 34, 35, 36) and card or device rejections from the check methods (-20). Code 3 is
 * the shared re-check request posted by several alert callbacks. Most cases only update the status
 * layout, show or dismiss progress, or open an alert whose callback posts the next message.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.prilalix.util.DialogUtil;
import com.prilalix.qdpayplugin.receiver.PhoneStatReceiver;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.xqd.R;

/**
 * 刷卡页面中转
 */
class SwipeHandler extends Handler {
    final SwipeView outerView;
    SwipeHandler(SwipeView outer, Looper looper){super(looper);outerView=outer;}

    @Override
    public void handleMessage(Message msg) {
        switch (msg.what) {
            case -21:
                outerView.dismissProgress();
                DialogUtil.showAlert(outerView.activity, "无法对应驱动",new StopAdxCallback(this));
                break;
            case -20:
                // obj must be non-null here; the check methods in SwipeView set it to a non-empty
                // string before sending -20.
                String tempMsg = msg.obj.toString();
                DialogUtil.showAlert(outerView.activity, tempMsg,new CardRejectedCallback(this));
                // 显示不可用提示
                break;

            case -1:
                outerView.dismissProgress();
                outerView.eifMsgView.showStatus(false, 0);
                break;
            case 1:
                PayPluginHelper.logKeyValue(SwipeView.TAG,"正在检测设备...");
                // 提示设备检测中
                outerView.eifMsgView.showStatus(false, 1);
                break;
            case 0:
                PayPluginHelper.logKeyValue(SwipeView.TAG, "请插入设备");
                outerView.eifMsgView.showStatus(false, 0);

                break;
            case 2:
                PayPluginHelper.logDebug("小精灵检测正常请匀速刷卡" + outerView.driver.isOnReceiveData());
                // The status is shown with true on the first swipe or when the driver is not
                // receiving data, and with false only for a repeat swipe that is already
                // receiving; the swipe thread is started in every branch.
                if (outerView.driver.isFirstBrush()) {
                    outerView.eifMsgView.showStatus(true, 2);
                } else if (!outerView.driver.isOnReceiveData()) {
                    outerView.eifMsgView.showStatus(true, 2);
                } else {
                    outerView.eifMsgView.showStatus(false, 2);
                }
                outerView.driver.startAdxThread();
                break;

            case 4:

                // Same rule as case 2, applied to status 4.
                if (outerView.driver.isFirstBrush()) {
                    outerView.eifMsgView.showStatus(true, 4);
                } else if (!outerView.driver.isOnReceiveData()) {
                    outerView.eifMsgView.showStatus(true, 4);
                } else {
                    outerView.eifMsgView.showStatus(false, 4);
                }
                outerView.driver.startAdxThread();
                break;

            case 3:
                outerView.dismissProgress();
                // 检查小精灵状态是否可用。
                outerView.driver.getAdxStatus();
                break;
            case 12:
                // 联网获取卡号
                outerView.submitConsume();
                break;
            case 13:
                outerView.dismissProgress();
                // The static inCall flag suppresses only the dialog; the status line is still
                // updated.
                if(!PhoneStatReceiver.inCall) {
                    String title = outerView.activity.getResources().getString(R.string.qd_elfmsg7);
                    String message = outerView.activity.getResources().getString(R.string.qd_elfmsg8);
                    DialogUtil.showDialog(outerView.activity, title, message, "确认",
                            null, null, null);
                }

                outerView.eifMsgView.showStatus(false, 13);
                break;
            case 14:
                outerView.postProgress(outerView.activity,"提示","正在处理，请稍候");
                break;
            case 32:
                // 联网获取卡号失败提示

                outerView.dismissProgress();

                // A null obj gives an alert with empty text rather than a failure.
                String tempMessage = msg.obj != null ? (String) msg.obj : "";
                DialogUtil.showAlert(outerView.activity, tempMessage,new RetryCheckCallback(this));

                break;

            case 33:
                outerView.onBack();
                break;
            case 36:
                String cardNumber = (String) msg.obj;
                outerView.eifMsgView.showStatus(true, 2);
                // Only the masked form of the number is put on screen.
                outerView.cardNumberView.setText(PayPluginHelper.maskCardNumber(cardNumber, 6, 4));
                break;

            case 34:
                outerView.dismissProgress();

                // applyElfin runs first so that, when a driver was found, the driver's adx type is
                // set before initADX; initADX is skipped if the driver is already initialised.
                outerView.applyElfin(outerView.currentSerial);
                if (!outerView.driver.isInitADX()){
                    outerView.driver.initADX();
                }

                break;
            case 35:
                // 驱动更新失败提示
                outerView.dismissProgress();

                // driverResult was stored by DriverListResponseHandler just before it posted 35.
                DialogUtil.showAlert(outerView.activity,outerView.driverResult.getMessage(), null);
                break;
            default:
                break;

        }
    }
   }
