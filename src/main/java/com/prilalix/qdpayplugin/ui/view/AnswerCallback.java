/*
 * Records or abandons the answer to one yes/no question from the server. Confirming adds the
 * answer number to spiritNo and advances the flow through flowHandler. Cancelling stops further
 * dialogs and asks QDDrveSo for the adx status again.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.qdpayplugin.ui.callback.CancelableCallback;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

class AnswerCallback
    implements CancelableCallback
{

    AnswerCallback(BusinessView businessview, String number)
    {
        businessView = businessview;
        this.number = number;
    }

    @Override
    public void onConfirm()
    {
        // padString merges this answer's number into the accumulated spiritNo before the next step
        // is chosen.
        businessView.spiritNo = PayPluginHelper.padString(businessView.spiritNo, number);
        // With 3 questions, answering at index 0 or 1 moves on with message 200. At index 2, the
        // last, message 201 runs startTransaction with the collected spiritNo.
        if(businessView.questionIndex < businessView.questions.length() - 1)
        {
            businessView.questionIndex++;
            businessView.flowHandler.sendEmptyMessage(200);
        } else
        {
            businessView.flowHandler.sendEmptyMessage(201);
        }
    }

    @Override
    public void onCancel()
    {
        // While cancelled is set, askQuestion shows no dialog; message 3 re-polls the adx status.
        businessView.cancelled = true;
        businessView.flowHandler.sendEmptyMessage(3);
    }

    final String number;
    final BusinessView businessView;
}
