/*
 * Alert action after an information-only question. It moves to the next question with message 200,
 * or after the last one sends message 3 instead of starting a transaction.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.util.HelpActionListener;

class NextPageCallback
    implements HelpActionListener
{

    NextPageCallback(BusinessView businessview)
    {
        businessView = businessview;
    }

    @Override
    public void onAction()
    {
        // For example, with 2 questions, index 0 advances to 1; at index 1, message 3 is sent.
        if(businessView.questionIndex < businessView.questions.length() - 1)
        {
            businessView.questionIndex++;
            businessView.flowHandler.sendEmptyMessage(200);
        } else
        {
            businessView.flowHandler.sendEmptyMessage(3);
        }
    }

    final BusinessView businessView;
}
