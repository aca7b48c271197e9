/*
 * Handles the key-download response for a swiped card. On code 1 it saves the returned key pair
 * and gets a card number from the SwipeView's stored track data through the driver. It then shows
 * that number via message 36 and, if the device and card checks pass, hands everything to the
 * submit listener. Any other code shows the server message through message 32 after clearing the
 * first-swipe flag. All state is read from and written to the owning SwipeView.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Message;

import com.prilalix.net.Callback;
import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.keydownload.KeyDownloadResponse;
import com.prilalix.qdpayplugin.keydownload.KeyDownloadTask;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

/**卡号通知应答处理
 *
 */
class CardNumberResponseHandler implements Callback {
    final SwipeView outerView;
    CardNumberResponseHandler(SwipeView outer){outerView=outer;}
    @Override
    public void onResponse(Response o) {
        // Relies on the response being a KeyDownloadTask; any other Response type throws
        // ClassCastException here.
        KeyDownloadTask result=(KeyDownloadTask)o;
        KeyDownloadResponse response=result.getData();
        String code = response.getCode();
        String msg = response.getMessage();
        String deviceNo = response.getDeviceNo();
        String publicKey = response.getPublicKey();
        String privateKey = response.getPrivateKey();
        // Example: code "1" selects the success branch and "0" the default one; a code that is not
        // an integer makes parseInt throw NumberFormatException before any message is sent.
        int status = Integer.parseInt(code);
        switch (status) {
            case 1:
            {
                PayPluginHelper.logKeyValue(SwipeView.TAG,"publicKey ttt:"+publicKey);
                PayPluginHelper.saveKeyPair(deviceNo, publicKey, privateKey);
                String bankNum = outerView.driver.qdadx.getCardNumber(outerView.trackData,publicKey,privateKey);
                PayPluginHelper.logKeyValue(SwipeView.TAG,PayPluginHelper.maskCardNumber(bankNum, 6, 4));
                // An empty or null number posts 3 instead, so SwipeHandler dismisses progress and
                // checks the device status again.
                if (bankNum != null && !"".equals(bankNum)) {
                    PayPluginHelper.logDebug("联网获取银行卡号："+PayPluginHelper.maskCardNumber(bankNum, 6, 4));
                    Message message = new Message();
                    message.obj = bankNum;
                    message.what=36;
                    outerView.handler.sendMessage(message);

                    // checkEqNumber runs first and && stops there, so at most one rejection alert
                    // (-20) is posted; checkBankCard posts its own alert whenever it returns true.
                    if(!outerView.checkEqNumber(outerView.serialNumber) && !outerView.checkBankCard(bankNum) && outerView.listener != null){
                        outerView.listener.onSubmit(bankNum,outerView. serialNumber,"O",publicKey,privateKey,outerView.trackData);
                    }
                } else {
                    outerView.handler.sendEmptyMessage(3);
                    // 获取银行卡号失败，重新检测
                }

            }
            break;

            default:
            {
                Message message = new Message();
                message.obj = msg;
                message.what=32;
                PayPluginHelper.logDebug("resmsg:"+msg);
                outerView.driver.setFirstBrush(false);
                outerView.handler.sendMessage(message);
            }
        }
    }

}
