/*
 * Shows a card-payment receipt and collects the customer's signature before the result is
 * reported. The constructor fills eight rows from values and shows any signature already saved at
 * signPath. The sign buttons open QDSignActivity with this page as its static callback.
 * onSignCompleted stores the new signature and swaps in the complete and re-sign buttons. The
 * complete button, or the return button when signing is off, sets pendingResult to 1 and calls
 * submitSign. submitSign either posts 10001 directly or uploads the signature through
 * RequestManager. UploadCallback and SuccessHandler turn the reply into the final sendPayResult
 * call on the main looper.
 */
package com.prilalix.qdpayplugin.ui.view.transferview;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.prilalix.net.BaseHttpRequest;
import com.prilalix.net.RequestManager;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.QDSignActivity;
import com.prilalix.qdpayplugin.SignCallback;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.qdpayplugin.signupload.SignUploadRequest;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.sign.SignData;
import com.prilalix.xqd.R;

import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionSuccessView extends BasePage implements
		View.OnClickListener, SignCallback {

	/**
	 * Stays -99 until a completion click sets it to 1. SuccessHandler sends this value as the
	 * result code.
	 */
	int pendingResult = -99;

	private int[] signIndexes;

	private String payeeName = "";

	private TextView bankView;

	private TextView payeeNameView;

	private TextView payeeNoView;

	private TextView orderNoView;

	private TextView cardNoView;

	private TextView timeView;

	private TextView amountView;

	private TextView remarkView;

	Button signButton;

	private Button returnButton;

	private Button completeButton;

	private RelativeLayout payeeNameRow;

	private RelativeLayout payeeNoRow;

	private RelativeLayout cardNoRow;

	private RelativeLayout bankRow;

	private RelativeLayout orderNoRow;

	private View rootView;

	Bitmap signBitmap;

	private SignData signData;

	ImageView signImage;

	/**
	 * Bound to the main looper, so messages posted by UploadCallback are handled on the UI thread
	 * whatever thread the callback runs on.
	 */
	Handler uploadHandler = new SuccessHandler(this, Looper.getMainLooper());


	/**
	 * values needs at least eight non-null entries. Entry j feeds row j in the arrays below, and
	 * "-99" in any case hides that row.
	 */
	public TransactionSuccessView(QDPayPluginActivity activity,
			PageController pageController, String[] values, SignData signData,
			int[] signIndexes, String signPath) {
		super(activity, pageController);
		activity.applyPortraitOrientation();
		if (signPath != null && !"".equals(signPath)) {
			signBitmap = loadBitmap(signPath);
		}
		this.signData = signData;// 清洗后的签名
		this.signIndexes = signIndexes;// 回传的签名

		rootView = LayoutInflater.from(activity).inflate(
				R.layout.payplugin_transaction_success, null);

		payeeNameView = (TextView) rootView.findViewById(R.id.list_item_value1);
		payeeNoView = (TextView) rootView.findViewById(R.id.list_item_value2);
		cardNoView = (TextView) rootView.findViewById(R.id.list_item_value3);
		bankView = (TextView) rootView.findViewById(R.id.list_item_value4);
		orderNoView = (TextView) rootView.findViewById(R.id.list_item_value5);
		timeView = (TextView) rootView.findViewById(R.id.list_item_value6);
		amountView = (TextView) rootView.findViewById(R.id.list_item_value7);
		remarkView = (TextView) rootView.findViewById(R.id.list_item_value9);

		payeeNameRow = (RelativeLayout) rootView
				.findViewById(R.id.payplugin_transation_success_relativeLayout00);

		payeeNoRow = (RelativeLayout) rootView
				.findViewById(R.id.payplugin_transation_success_relativeLayout10);
		cardNoRow = (RelativeLayout) rootView
				.findViewById(R.id.payplugin_transation_success_relativeLayout11);
		bankRow = (RelativeLayout) rootView
				.findViewById(R.id.payplugin_transation_success_relativeLayout12);
		orderNoRow = (RelativeLayout) rootView
				.findViewById(R.id.payplugin_transation_success_relativeLayout13);
		RelativeLayout timeRow = (RelativeLayout) rootView
				.findViewById(R.id.payplugin_transation_success_relativeLayout14);
		RelativeLayout amountRow = (RelativeLayout) rootView
				.findViewById(R.id.payplugin_transation_success_relativeLayout15);
		RelativeLayout remarkRow = (RelativeLayout) rootView
				.findViewById(R.id.payplugin_transation_success_relativeLayout20);
		RelativeLayout signRow = (RelativeLayout) rootView
				.findViewById(R.id.payplugin_transation_success_relativeLayout17);

		// Must keep the same order as textValues, because index j picks the row for values[j].
		// signRow is handled separately by isShowUserSign.
		RelativeLayout[] relativeLayouts = new RelativeLayout[] {
				payeeNameRow, payeeNoRow, cardNoRow,
				bankRow, orderNoRow, timeRow,
				amountRow, remarkRow };

		TextView[] textValues = new TextView[] { payeeNameView, payeeNoView,
				cardNoView, bankView, orderNoView,
				timeView, amountView, remarkView };
		for (int j = 0; j < textValues.length; j++) {
			// Example: values[2] = "-99" hides cardNoRow and leaves cardNoView empty. A null entry
			// would throw here.
			if (values[j].equalsIgnoreCase("-99")) {
				relativeLayouts[j].setVisibility(View.GONE);
			} else {
				textValues[j].setText(values[j]);
				// payeeName comes only from values[0]. It is later passed to the signing screen as
				// "mingcheng".
				if (j == 0) {
					payeeName = values[j];
				}
			}
		}
		completeButton = (Button) rootView
				.findViewById(R.id.payplugin_transaction_btn_complete);
		signImage = (ImageView) rootView
				.findViewById(R.id.payplugin_transaction_imagetext_imageView1);
		returnButton = (Button) rootView
				.findViewById(R.id.payplugin_transaction_success_button2);
		signButton = (Button) rootView
				.findViewById(R.id.payplugin_transaction_success_button3);
		// Hidden until a signature exists; refreshSign and onSignCompleted reveal it.
		completeButton.setVisibility(View.GONE);
		if (getApp().isShowInputPhoneNo()) {
			completeButton.setText("签名确认无误");
		}
		// With user signing off, the return button reads "完成" and submits straight away (see
		// onClick).
		if (!getApp().isShowUserSign()) {
			signRow.setVisibility(View.INVISIBLE);
			returnButton.setText("完成");
		}
		completeButton.setOnClickListener(this);
		signImage.setVisibility(View.GONE);
		signButton.setVisibility(View.GONE);
		returnButton.setOnClickListener(this);
		signButton.setOnClickListener(this);
		// The receipt is wrapped in the payplugin_transaction_details2 layout, and the wrapper
		// becomes the page content.
		RelativeLayout relativeLayout = (RelativeLayout) LayoutInflater.from(
				activity).inflate(R.layout.payplugin_transaction_details2,
				null);
		rootView.setAnimation(AnimationUtils.loadAnimation(activity,
				R.anim.push_up_in));
		pageController.setTopLayoutVisibility(View.GONE);
		pageController.getContentLayout().setBackgroundColor(Color.WHITE);
		relativeLayout.addView(rootView);
		this.setContentView(relativeLayout);
		activity.setBackLocked(true);
		// Runs last, after every view is found, to show a signature loaded from signPath in the
		// constructor.
		refreshSign();
	}

	/**
	 * Returns null when the file cannot be opened or the stream does not decode to an image.
	 * Errors are only printed.
	 */
	public static Bitmap loadBitmap(String signPath) {
		Bitmap bt = null;
		try {
			FileInputStream in = new FileInputStream(signPath);
			bt = BitmapFactory.decodeStream(in);
			in.close();
		} catch (FileNotFoundException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return bt;
	}

	/**
	 * A null or empty path is ignored, and the earlier signature, data and indexes stay in place.
	 */
	@Override
	public void onSignCompleted(SignData signData, int[] signIndexes,
			String signPath) {
		if (signPath != null && !"".equals(signPath)) {
			signBitmap = loadBitmap(signPath);
			this.signData = signData;
			this.signIndexes = signIndexes;
			signImage.setImageBitmap(signBitmap);
			signImage.setVisibility(View.VISIBLE);
			returnButton.setVisibility(View.GONE);
			signButton.setVisibility(View.VISIBLE);
			completeButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onShown() {
		super.onShown();
		pageController.getItemButton().setVisibility(View.INVISIBLE);
		pageController.getTitleButton().setVisibility(View.INVISIBLE);
		pageController.setTopLayoutVisibility(View.GONE);
	}

	/**
	 * Without user signing, no upload is made: 10001 goes straight to uploadHandler, which reports
	 * pendingResult. Otherwise finalSignData comes from signIndexes and cleanedSignData holds the
	 * strokes as a nested array string; strokes {[1,2],[3]} give "[[1,2],[3]]". A null signData
	 * gives "". On a JSONException the trace is printed and the upload still goes ahead with
	 * whatever fields were already put.
	 */
	protected void submitSign() {
		if (!getApp().isShowUserSign()) {
			Message msg = new Message();
			msg.what = 10001;
			uploadHandler.sendMessage(msg);
		} else {
			JSONObject jsonObject = new JSONObject();
			try {
				jsonObject.put("finalSignData",
						PayPluginHelper.intArrayToJson(signIndexes));
				JSONArray json2 = new JSONArray();
				if (signData != null) {
					Object[] objs = signData.getStrokes();
					for (int i = 0; i < objs.length; i++) {
						int[] x = (int[]) objs[i];
						JSONArray json = new JSONArray();
						for (int j = 0; j < x.length; j++) {
							json.put(x[j]);
						}
						json2.put(json);
					}
					jsonObject.put("cleanedSignData", json2.toString());
				} else {
					jsonObject.put("cleanedSignData", "");
				}

			} catch (JSONException e) {
				e.printStackTrace();
			}
			JSONArray json = new JSONArray();
			json.put(new JSONArray());
			String sign = jsonObject.toString();
			// The app guid is sent as the master id and the app sign as the session id.
			String masterId = getApp().getGuid();
			String signSessionId = getApp().getAppSign();
			SignUploadRequest request = new SignUploadRequest(activity, this,
					signSessionId, masterId, sign);
			RequestManager manager = RequestManager.getInstance();
			// SuccessHandler calls dismissProgress on every reply it receives.
			showProcessing();
			manager.execute(request, new UploadCallback(this));
		}
	}

	/**
	 * An upload that fails on the way enables the re-sign button again, as a refused one does in
	 * SuccessHandler.
	 */
	@Override
	public void onNetworkError(BaseHttpRequest request, String msg) {
		signButton.setEnabled(true);
		super.onNetworkError(request, msg);
	}

	/**
	 * A request failure re-enables signing the same way before the base page handles the message.
	 */
	@Override
	public void onRequestFailure(BaseHttpRequest request, String msg) {
		signButton.setEnabled(true);
		super.onRequestFailure(request, msg);
	}

	/**
	 * Does nothing when the bitmap is null or already recycled, for example after SuccessHandler
	 * recycles it on success.
	 */
	public void refreshSign() {
		if (signBitmap != null && !signBitmap.isRecycled()) {
			signImage.setImageBitmap(signBitmap);
			signImage.setVisibility(View.VISIBLE);
			returnButton.setVisibility(View.GONE);
			signButton.setVisibility(View.VISIBLE);
			completeButton.setVisibility(View.VISIBLE);
		}
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.payplugin_transaction_btn_complete) {
			pendingResult = 1;
			// Keeps the signing screen from being opened again while the upload runs. A failed
			// upload enables it again.
			signButton.setEnabled(false);
			submitSign();
		} else if (id == R.id.payplugin_transaction_success_button2) {
			// With signing off, the return button acts as the complete button.
			if (!getApp().isShowUserSign()) {
				pendingResult = 1;
				signButton.setEnabled(false);
				submitSign();
			} else {
				// QDSignActivity.callback is a static field, so the page assigned most recently
				// receives the signature.
				QDSignActivity.callback = this;
				Intent intent = new Intent(activity, QDSignActivity.class);
				intent.putExtra("jin_e", activity.getAmount());
				intent.putExtra("mingcheng", payeeName);
				activity.startActivity(intent);
			}
		} else if (id == R.id.payplugin_transaction_success_button3) {
			// Re-sign opens the same signing screen with the same amount and payee extras.
			QDSignActivity.callback = this;
			Intent intent = new Intent(activity, QDSignActivity.class);
			intent.putExtra("jin_e", activity.getAmount());
			intent.putExtra("mingcheng", payeeName);
			activity.startActivity(intent);
		}
	}
}
