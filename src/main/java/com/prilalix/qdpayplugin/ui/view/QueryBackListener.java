/*
 * Routes taps on QueryView's title button to its onBack, which reports a cancelled balance query.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.view.View;

class QueryBackListener implements View.OnClickListener {
    final QueryView queryView;

    QueryBackListener(QueryView queryview) {
        queryView = queryview;
    }

    @Override
    public void onClick(View view) {
        queryView.onBack();
    }
}
