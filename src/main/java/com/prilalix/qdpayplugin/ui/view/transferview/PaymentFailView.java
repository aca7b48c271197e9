/*
 * Failure page pushed when a payment status query ends badly. The caller sets the result code,
 * remark and message, then calls showContent to fill the views and wire the title button. The page
 * locks back, and only the retry button unlocks it before pushing a fresh PaymentView.
 */
package com.prilalix.qdpayplugin.ui.view.transferview;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.qdpayplugin.ui.view.PaymentView;
import com.prilalix.xqd.R;

/**
 * Payment (601) failure page. The title button reports the stored result through retry(), and the
 * retry button opens a new PaymentView.
 */
public class PaymentFailView extends BasePage implements View.OnClickListener {

	private View rootView;

	/**
	 * Empty by default, which hides the remark row if showContent runs before setRemark.
	 */
	private String remark = "";

	private String msg = "";

	private int resultCode = -1;

	/**
	 * No setter changes detail or extra, so retry() always sends "0" and "".
	 */
	private String detail = "0";

	private String extra = "";

	private TextView remarkView;

	private TextView msgView;

	private LinearLayout remarkLayout;

	private Button retryButton;

	public PaymentFailView(QDPayPluginActivity activity,
			PageController pageController) {
		super(activity, pageController);
		activity.applyPortraitOrientation();
		// Inflated with no parent; setContentView attaches it below.
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.payplugin_transfer_repayment_fail, null);
		retryButton = (Button) rootView.findViewById(R.id.transaction_button1);
		retryButton.setText("重新刷卡");
		retryButton.setOnClickListener(this);
		remarkView = (TextView) rootView.findViewById(R.id.textView_remark);
		msgView = (TextView) rootView.findViewById(R.id.textView_msg);
		remarkLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_remark);
		// Colours the controller's shared content layout, not only this page's view.
		pageController.getContentLayout().setBackgroundColor(Color.WHITE);
		// Back stays locked until the retry button is pressed.
		activity.setBackLocked(true);
		this.setContentView(rootView);
	}

	/**
	 * Sends -1 until setResultCode is called.
	 */
	final void retry() {
		activity.sendPayResult(resultCode, msg, detail, extra);
	}

	public void setResultCode(int resultCode) {
		// Only an incoming -6 maps to -3. Every other code, including -3 itself, becomes -1.
		this.resultCode = resultCode == -6 ? -3
				: -1;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	@Override
	public void onShown() {
		super.onShown();
		pageController.getTitleButton().setText("返回");
		pageController.getTitleButton().setVisibility(View.VISIBLE);
		// INVISIBLE hides the item button but keeps its space in the title bar.
		pageController.getItemButton().setVisibility(View.INVISIBLE);
	}

	public void showContent() {
		// Null and empty remarks both hide the whole remark row.
		if (remark == null || "".equals(remark)) {
			remarkLayout.setVisibility(View.GONE);
		} else {
			remarkView.setText(remark);
			remarkLayout.setVisibility(View.VISIBLE);
		}
		msgView.setText(msg);
		// The title button gets its listener here rather than in onShown(), so it only acts as
		// retry after showContent() has run.
		pageController.getTitleButton().setOnClickListener(
				new RetryClickListener(this));
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only the retry button is handled; any other view using this listener does nothing.
		if (id == R.id.transaction_button1) {
			// Unlocks back before pushing the payment page.
			activity.setBackLocked(false);
			// A new PaymentView is built on every press, so each retry starts from a fresh page.
			PaymentView payment = new PaymentView(activity, pageController);
			pageController.pushPage(payment);
		}

	}
}
