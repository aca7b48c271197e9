/*
 * Shows the receipt of a Weixin payment and returns the result when the complete button is
 * pressed. values needs at least four entries. values[0] through values[3] go into
 * list_item_value5, 6, 7 and 9. The status row is shown only when values[3] is non-empty.
 * CompleteClickListener reads resultCode from this page and reports it through the activity. Back
 * navigation is locked while the page is open.
 */
package com.prilalix.qdpayplugin.ui.view.transferview;

import android.graphics.Bitmap;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.xqd.R;

public class WeixinSuccessView extends BasePage {
	
	/**
	 * Package-visible so CompleteClickListener can read it. This class never changes it from 1.
	 */
	int resultCode = 1;

	private static String label = "System.out";

	private View rootView;

	private String note = "";

	private Button completeButton;
	public WeixinSuccessView(
			QDPayPluginActivity activity,
			PageController pageController, String[] values,
			Bitmap bitmap) {
		super(activity, pageController);
		activity.applyPortraitOrientation();

		rootView = LayoutInflater.from(activity).inflate(
				R.layout.payplugin_transaction_success_weixin, null);
		TextView moneyText = (TextView) rootView.findViewById(R.id.list_item_value5);
		TextView orderText = (TextView) rootView.findViewById(R.id.list_item_value6);
		TextView transcationTypeText = (TextView) rootView
				.findViewById(R.id.list_item_value7);
		TextView statusText = (TextView) rootView.findViewById(R.id.list_item_value9);
		completeButton = (Button) rootView
				.findViewById(R.id.payplugin_transaction_btn_complete);
		completeButton.setText("完成");
		moneyText.setText(values[0]);
		orderText.setText(values[1]);
		transcationTypeText.setText(values[2]);
		statusText.setText(values[3]);

		RelativeLayout statusRow = (RelativeLayout) rootView
				.findViewById(R.id.payplugin_transation_success_relativeLayout20);
		// An empty status hides its row; any other value keeps it visible.
		if (!"".equals(values[3])) {
			statusRow.setVisibility(View.VISIBLE);
		}else{
			statusRow.setVisibility(View.GONE);
		}

		completeButton = (Button) rootView
				.findViewById(R.id.payplugin_transaction_btn_complete);
		completeButton.setText("完成");
		completeButton.setOnClickListener(new CompleteClickListener(this,activity));
		
		setContentView(rootView);
		// Back is locked here, and this class has no onBack override to unlock it.
		activity.setBackLocked(true);

	}

	@Override
	public void onShown(){
		super.onShown();
		pageController.getItemButton().setVisibility(View.INVISIBLE);
		pageController.getTitleButton().setVisibility(View.INVISIBLE);
		// Unlike TransactionSuccessView, this page keeps the controller's top layout visible.
		pageController.setTopLayoutVisibility(View.VISIBLE);
	}
}
