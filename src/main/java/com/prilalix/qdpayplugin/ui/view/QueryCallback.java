/*
 * Turns the balance server's result into the next flow step.
 */
package com.prilalix.qdpayplugin.ui.view;

import com.prilalix.net.Callback;
import com.prilalix.net.Response;

/**
 * Handles the balance response. Every branch posts to flowHandler, so the follow-up step runs on the
 * main looper.
 */
class QueryCallback
    implements Callback
{

    QueryCallback(QueryView queryview)
    {
        queryView = queryview;
    }

    @Override
    public void onResponse(Response response)
    {
        queryView.dismissProgress();
        // The result is stored on the view first, because the posted steps read queryResult,
        // spiritNo and questions.
        queryView.queryResult = response.getResult();
        // Code 1 opens the password page (11). Code 2 loads the answer data and questions, then
        // shows the question at questionIndex (200). Other codes request the adx status again (3).
        switch(Integer.parseInt(queryView.queryResult.getCode()))
        {
        case 1:
            queryView.flowHandler.sendEmptyMessage(11);
            break;

        case 2:
            queryView.spiritNo = queryView.queryResult.getAnswerData();
            queryView.questions = queryView.queryResult.getProblemList();
            queryView.flowHandler.sendEmptyMessage(200);
            break;

        default:
            queryView.flowHandler.sendEmptyMessage(3);
            break;
        }
    }

    final QueryView queryView;
}
