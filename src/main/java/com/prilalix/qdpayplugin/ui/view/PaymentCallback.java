/*
 * Turns the payment server's result into the next flow step.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.net.Callback;
import com.prilalix.net.Response;

/**
 * Handles the payment response. Every branch posts to flowHandler so the next step runs on the main
 * looper.
 */
class PaymentCallback
    implements Callback
{

    PaymentCallback(PaymentView paymentview)
    {
        paymentView = paymentview;
    }

    @Override
    public void onResponse(Response response)
    {
        paymentView.dismissProgress();
        // The result is stored on the view before posting, because the posted steps read response,
        // spiritNo and questions from it.
        paymentView.response = response.getResult();
        // Code 1 opens the password page (11). Code 2 loads the answer data and questions, then
        // shows the question at questionIndex (200), which is not reset here. Other codes request
        // the adx status again (3).
        switch(Integer.parseInt(paymentView.response.getCode()))
        {
        case 1:
            paymentView.flowHandler.sendEmptyMessage(11);
            break;

        case 2:
            paymentView.spiritNo = paymentView.response.getAnswerData();
            paymentView.questions = paymentView.response.getProblemList();
            paymentView.flowHandler.sendEmptyMessage(200);
            break;

        default:
            paymentView.flowHandler.sendEmptyMessage(3);
            break;
        }
    }

    final PaymentView paymentView;
}
