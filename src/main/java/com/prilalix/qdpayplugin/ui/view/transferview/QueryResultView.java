/*
 * Displays the outcome of a card balance query and reports it back to the hosting activity. The
 * caller fills status, card number, balance, remark and msg through the setters and then calls
 * showResult to push them into the inflated layout. Values set after showResult reach the screen
 * only when it is called again. Pressing query_button1 sends the result through
 * activity.sendBalanceResult. Back navigation is locked while the page is built and unlocked in
 * onBack.
 */
package com.prilalix.qdpayplugin.ui.view.transferview;

import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.xqd.R;

public class QueryResultView extends BasePage implements View.OnClickListener {

	private View rootView;

	/**
	 * Text fields default to "", so showResult writes empty text for any setter that was never
	 * called.
	 */
	private String cardNo = "";

	private String balance = "";

	private String remark = "";

	private String msg = "";

	private TextView cardNoView;

	private TextView balanceView;

	private TextView remarkView;

	private TextView msgView;

	private LinearLayout remarkLayout;

	/**
	 * Only 1 counts as success. The default 0, like any other value, is shown and reported as a
	 * failure.
	 */
	private int status;

	private TextView titleView;

	private TextView explainView;

	private ImageView imageView_status;

	private Button queryButton;

	private LinearLayout buttonLayout;

	private LinearLayout infoLayout;

	public QueryResultView(QDPayPluginActivity activity,
			PageController pageController) {
		super(activity, pageController);
		// Forces portrait before the layout is inflated.
		activity.applyPortraitOrientation();
		rootView = LayoutInflater.from(activity).inflate(
				R.layout.payplugin_query_result, null);
		cardNoView = (TextView) rootView.findViewById(R.id.query_cardno);
		balanceView = (TextView) rootView.findViewById(R.id.query_blance);
		remarkView = (TextView) rootView.findViewById(R.id.query_remark);
		msgView = (TextView) rootView.findViewById(R.id.query_msg);
		titleView = (TextView) rootView.findViewById(R.id.textView_title);
		explainView = (TextView) rootView.findViewById(R.id.textView_explain);
		imageView_status = (ImageView) rootView.findViewById(R.id.imageView_status);
		queryButton = (Button) rootView.findViewById(R.id.query_button1);
		queryButton.setOnClickListener(this);
		remarkLayout = (LinearLayout) rootView.findViewById(R.id.linearLayout_remark);
		buttonLayout = (LinearLayout) rootView.findViewById(R.id.query_linearLayout8);
		infoLayout = (LinearLayout) rootView.findViewById(R.id.query_linearLayout0);
		explainView
				.setText("信用卡余额查询结果由发卡银行设定，可能为可用额度、取现额度或授权金额。最终解释权归各发卡银行。");
		// Back stays locked until onBack runs, which unlocks it before delegating.
		activity.setBackLocked(true);
		pageController.getContentLayout().setBackgroundColor(Color.WHITE);
		this.setContentView(rootView);
	}

	/**
	 * A failed query reports code -1 with empty balance and card number, even if the setters
	 * supplied values.
	 */
	private void reportResult() {
		if (status == 1) {
			activity.sendBalanceResult(1,
					"查询成功", balance, cardNo);
		} else {
			activity.sendBalanceResult(-1,
					"查询失败", "", "");
		}
	}

	public void setResultState(int status) {
		this.status = status;
	}

	public void setCardNo(String cardNo) {
		this.cardNo = cardNo;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	public void setBalance(String balance) {
		this.balance = balance;
	}

	@Override
	public void onShown() {
		super.onShown();
		// Hides the shared page controller's title and item buttons each time this page is shown.
		pageController.getTitleButton().setVisibility(View.INVISIBLE);
		pageController.getItemButton().setVisibility(View.INVISIBLE);
	}

	public void setMsg(String msg) {
		this.msg = msg;
	}

	/**
	 * Status 1 shows the disclaimer and hides the message row (query_linearLayout8). Any other
	 * status hides the info block and shows the message row. query_button1 stays in both cases. The card number, balance and msg are set either way.
	 */
	public void showResult() {
		if (status == 1) {
			imageView_status.setBackgroundResource(R.drawable.transaction_1);
			titleView.setText("查询余额成功");
			titleView.setTextColor(Color.GREEN);
			explainView.setVisibility(View.VISIBLE);
			buttonLayout.setVisibility(View.GONE);
		} else {
			imageView_status.setBackgroundResource(R.drawable.transaction_3);
			titleView.setText("查询余额失败");
			titleView.setTextColor(Color.RED);
			explainView.setVisibility(View.GONE);
			buttonLayout.setVisibility(View.VISIBLE);
			infoLayout.setVisibility(View.GONE);
		}
		cardNoView.setText(cardNo);
		balanceView.setText(balance);
		// A null or empty remark hides its row. A non-empty one only sets the text and leaves the
		// row's visibility as it was.
		if (remark == null || "".equals(remark)) {
			remarkLayout.setVisibility(View.GONE);
		} else {
			remarkView.setText(remark);
		}
		msgView.setText(msg);
	}

	@Override
	public void onBack() {
		// Unlocks back before the base page handles it, so the navigation it performs is not
		// blocked.
		activity.setBackLocked(false);
		super.onBack();
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		// Only query_button1 is handled; clicks from any other view are ignored.
		if (id == R.id.query_button1) {
			reportResult();
		}
	}
}
