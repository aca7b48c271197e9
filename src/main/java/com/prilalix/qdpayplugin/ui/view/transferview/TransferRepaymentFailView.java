/*
 * Shows a failed transfer or repayment and reports it back when the user confirms. The constructor
 * builds the page from its layout and locks back. The caller then fills the fields through the
 * setters and calls refreshView to put them on screen. The confirm button hands retryCode and
 * errorMsg to the activity's sendBankResult with a null result. onShown hides the page
 * controller's title and item buttons while this page is up.
 */
package com.prilalix.qdpayplugin.ui.view.transferview;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.repay.RepayResult;
import com.prilalix.qdpayplugin.transfer.TransferResult;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.xqd.R;

/**
 * Failure page for transfer (request type 607) and repayment (608) results. Its button reports the
 * outcome back through the activity.
 */
public class TransferRepaymentFailView extends BasePage implements View.OnClickListener {

    /**
     * Shown in the remark row; refreshView hides the row when this is null or empty.
     */
    private String failMessage = "";
    /**
     * Stays "-1" unless setRetryCode sees "-6".
     */
    private String retryCode = "-1";
    /**
     * Sent with retryCode when the button is taken, and shown as the main message by refreshView.
     */
    private String errorMsg = "";
    private String reserved = "";

    private View contentView;
    private Button confirmButton;
    private TextView remarkText;
    private TextView msgText;
    private LinearLayout remarkLayout;

    public TransferRepaymentFailView(QDPayPluginActivity act, PageController con) {
        super(act, con);
        act.applyPortraitOrientation();

        LayoutInflater inflater = LayoutInflater.from(act);
        // Inflated without a parent; setContentView at the end of the constructor attaches it to
        // the page.
        contentView = inflater.inflate(R.layout.payplugin_transfer_repayment_fail, null);

        confirmButton = (Button) contentView.findViewById(R.id.transaction_button1);
        confirmButton.setOnClickListener(this);

        remarkText = (TextView) contentView.findViewById(R.id.textView_remark);
        msgText = (TextView) contentView.findViewById(R.id.textView_msg);
        remarkLayout = (LinearLayout) contentView.findViewById(R.id.linearLayout_remark);

        con.getContentLayout().setBackgroundColor(Color.WHITE);
        act.setBackLocked(true);
        this.setContentView(contentView);

    }

    /**
     * For request types other than 607 and 608 the button does nothing.
     */
    private void retryRequest() {
        // The request type comes from the app state, not from this page, so one page serves both
        // flows. The null cast only picks which sendBankResult overload is called.
        if (getApp().getClientReqType() == 607) { // 通知代付 重试
            activity.sendBankResult(retryCode, errorMsg, (TransferResult) null);
        } else if (getApp().getClientReqType() == 608) {// 通知还款接口 重试

            activity.sendBankResult(retryCode, errorMsg, (RepayResult) null);
        }
    }

    /**
     * Left empty so back does nothing. With back locked, the button is the only way out.
     */
    @Override
    public void onBack() {
    }

    public void setFailMessage(String failMessage) {
        this.failMessage = failMessage;
    }

    /**
     * Example: bizCode "-6" makes the button later send "-3" through sendBankResult.
     */
    public void setRetryCode(String bizCode) {
        // "-6" becomes "-3". Anything else, null included, becomes "-1".
        this.retryCode = "-6".equals(bizCode) ? "-3" : "-1";
    }

    public void setErrorMsg(String errorMsg) {
        this.errorMsg = errorMsg;
    }

    @Override
    public void onShown() {
        super.onShown();

        // INVISIBLE rather than GONE, so the buttons keep their space and the title bar keeps its
        // layout.
        pageController.getTitleButton().setVisibility(View.INVISIBLE);
        pageController.getItemButton().setVisibility(View.INVISIBLE);
    }

    /**
     * Call after the setters. A null or empty fail message hides the remark row.
     */
    public void refreshView() {
        if (failMessage == null || "".equals(failMessage)) {
            remarkLayout.setVisibility(View.GONE);
        } else {
            remarkText.setText(failMessage);
            remarkLayout.setVisibility(View.VISIBLE);
        }
        // Set even when empty; a null errorMsg shows as an empty text.
        msgText.setText(errorMsg);
    }

    @Override
    public void onClick(View v) {
        // The id check keeps other views from starting a report if this listener is ever attached
        // to them.
        if (v.getId() == R.id.transaction_button1) {
            retryRequest();
        }
    }
}
