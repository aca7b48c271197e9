/*
 * Shows a WeChat payment page with the payee, the amount, a QR code fetched from the server, and a
 * poll for the payment result. The constructor starts FetchCodeThread, whose requestQrCode posts
 * the order and stores orderNo and codeUrl. PayHandler then draws the code with showQrCode and
 * starts PollThread, which calls queryPayStatus every six seconds. A confirmed payment sends
 * message 1, and showPayInfoDialog pushes the success page; errors travel as message -1 with
 * errorMessage. The worker threads and the handler share orderNo, codeUrl, errorMessage and the
 * volatile polling flag, which onBack clears to end the loop.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.graphics.Bitmap;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.WriterException;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;
import com.prilalix.util.DebugLog;
import com.prilalix.net.RequestManager;
import com.prilalix.net.Response;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.model.OrderInfo;
import com.prilalix.qdpayplugin.net.http.JsonResponse;
import com.prilalix.qdpayplugin.net.http.PostRequest;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.qdpayplugin.ui.view.transferview.WeixinSuccessView;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.xqd.R;

import org.json.JSONObject;

public class WeixinPayView extends BasePage implements OnClickListener {
	private ImageView qrImageView;

	private TextView payeeNameTextView;
	private int qrWidth = 400;
	private int qrHeight = 400;

	/**
	 * Defaults to "0" and is replaced from the activity in the constructor before the labels are
	 * filled.
	 */
	private String amount = "0";

	View progressBar; 

	private QDPayPluginActivity activity;
	private OrderInfo clientConsumeBean;
	private TextView amountTextView;

	/**
	 * Set by the worker threads before they send message -1; an empty value means the handler
	 * shows no toast.
	 */
	String errorMessage="";

	/**
	 * Set by requestQrCode and sent with every queryPayStatus call, so polling depends on a
	 * successful QR request.
	 */
	private String orderNo = "";

	/**
	 * Marked volatile because the poll loop reads it while the handler's thread, onBack and the
	 * poll thread itself write it.
	 */
	volatile boolean polling = true;

	private String payTime = "", remark = "", codeUrl = "";

	/**
	 * Built with the no-argument Handler constructor, so it delivers messages on the looper of the
	 * thread that constructs this view.
	 */
	private Handler handler = new PayHandler(this);

	public WeixinPayView(QDPayPluginActivity activity,
			PageController pageController) {
		super(activity, pageController);
		this.activity = activity;
		clientConsumeBean = this.getApp()
				.getClientConsumeBean();
		// Must run before the amount label is set below, or the label would show the default "0".
		loadAmount();

		LayoutInflater inflater = LayoutInflater.from(activity);
		View content = inflater.inflate(R.layout.payplugin_weixin, null);

		qrImageView = (ImageView) content.findViewById(R.id.code_ImageView);
		amountTextView = (TextView) content.findViewById(R.id.money_TextView);
		payeeNameTextView = (TextView) content.findViewById(R.id.payeeNameTextView);

		payeeNameTextView.setText(clientConsumeBean.getPayeeName());
		amountTextView.setText(amount + " 元");
		
		progressBar = content.findViewById(R.id.progress_bar);
		progressBar.setVisibility(View.VISIBLE);

		Button btnSwipe = (Button) content.findViewById(R.id.btn_swipe);
		Button btnCode = (Button) content.findViewById(R.id.btn_code);

		btnSwipe.setOnClickListener(this);
		btnCode.setOnClickListener(this);

		// The QR request runs in the background while the page is built; its result arrives later
		// as message 5 or -1.
		new FetchCodeThread(this).start();

		pageController.getTitleButton().setText("返回");
		pageController.getTitleButton().setOnClickListener(
				new BackClickListener(WeixinPayView.this));
		pageController.getTitleButton().setVisibility(View.VISIBLE);
		setContentView(content);
	}

	void showToast(String msg){
		Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
	}
	
	private void loadAmount() {
		amount = activity.getAmount();
	}

	final void showQrCode() {
		try {

			QRCodeWriter matrixWriter = new QRCodeWriter(); // 调用二维码编码类
		
			// A null or empty URL leaves the image view as it was.
			if (codeUrl == null || "".equals(codeUrl)){
				return;
			}
			if(codeUrl.length() >= 1){
				BitMatrix bitMatrix = matrixWriter.encode(codeUrl.toString(),
						BarcodeFormat.QR_CODE, qrWidth, qrHeight);

				int width = bitMatrix.getWidth();
				int height = bitMatrix.getHeight();
				// New int arrays start at 0, so only dark modules are set; light modules stay
				// fully transparent pixels rather than white.
				int[] matrix = new int[width * height];

				for (int y = 0; y < height; y++) {
					for (int x = 0; x < width; x++) {
						if (bitMatrix.get(x, y))
						{
							matrix[y * width + x] = 0xff000000; // 黑色像素
						}
					}
				}
				Bitmap bitmap = Bitmap.createBitmap(qrWidth, qrHeight,
						Bitmap.Config.ARGB_8888);
				bitmap.setPixels(matrix, 0, qrWidth, 0, 0, qrWidth, qrHeight);
				qrImageView.setImageBitmap(bitmap);
			}
		} catch (WriterException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 轮询查询支付是否成功
	 * */
	final void pollPayStatus(){
		// The flag is checked only before each query. After it turns false, the loop can still
		// finish the current query and its six-second sleep before it ends.
		while (polling) {
			queryPayStatus();
			try {
				Thread.sleep(6000); // 六秒后查询支付状态
			} catch (InterruptedException e) {
				// An interrupt is only logged, and the loop keeps going until polling is false.
				e.printStackTrace();
			}
		}
	}

	private void queryPayStatus() {
		
		JSONObject rspJSONObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			json.put("schema", "中间件");
			json.put("type", "微信_查询支付状态");
			json.put("@商户编号", clientConsumeBean.getPayeeNo());	
			json.put("@商户访问凭证", clientConsumeBean.getPayeeSign());
			json.put("@订单号", orderNo);	
			
			json.put("@交易时间", "?");		
			json.put("@交易金额", "?");
			json.put("@备注", "?");
			json.put("@结果", "?");
			json.put("@结果描述", "?");
			json.put("@状态", "?");

			PostRequest request = new PostRequest(activity);
			request.setUrl(DebugLog.serverUrl);
			request.addParam("req", json.toString());

			Response response = RequestManager.getInstance().send(request);
			
			// A non-zero response code leaves polling on and reports "数据异常" through message -1 on
			// every failed round.
			if (response.getCode() == 0) {
				rspJSONObject = ((JsonResponse) response).getJson();
				
				if(rspJSONObject.has("结果")){
					// Result "1" means the query itself worked, and the method returns without
					// sending -1. Polling therefore goes on unless the payment is confirmed.
					if("1".equals(rspJSONObject.getString("结果"))){
						
						String status = rspJSONObject.getString("状态");
						double clientAmount = PayPluginHelper.parseDoubleOrZero(rspJSONObject.getString("交易金额"));
						double realAmount = PayPluginHelper.parseDoubleOrZero(activity.getAmount());						
								
						// Success needs both the paid status and an exact match between the
						// returned amount and the activity's amount, each compared as the double
						// that parseDoubleOrZero returns.
						if("支付成功".equals(status) && clientAmount == realAmount){							
							// Cleared before message 1 is sent, so the loop exits after its
							// current sleep.
							polling = false;
							
							remark = rspJSONObject.getString("备注");
							payTime = rspJSONObject.getString("交易时间");
							
							handler.sendEmptyMessage(1);
							return;
						}else if("验证成功".equals(status)){
							handler.sendEmptyMessage(2); 							
						}
						return;
						
					}else if("-1".equals(rspJSONObject.getString("结果"))){
						
						// Any result other than "1" stops polling and passes the server's
						// description to the toast through message -1.
						polling = false;
						errorMessage = rspJSONObject.getString("结果描述");

					}else{
						polling = false;
						errorMessage = rspJSONObject.getString("结果描述");
					}
				}
				
			} else {
				
				errorMessage = "数据异常";
				
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Reached on error results, bad response codes and any exception. A response without the
		// result key also ends here and repeats the last errorMessage.
		handler.sendEmptyMessage(-1);
	}

	/**
	 * 获取微信支付二维码参数
	 */
	final void requestQrCode() {

		JSONObject rspJSONObject = new JSONObject();
		JSONObject json = new JSONObject();
		try {
			json.put("schema", "中间件");
			json.put("type", "微信_二维码参数");
			json.put("@商户编号", clientConsumeBean.getPayeeNo());	
			json.put("@支付金额", amount);
			json.put("@商户访问凭证", clientConsumeBean.getPayeeSign());
			json.put("@位置信息", getApp().getQdLocation());

			// 获取手机设备参数
			json.put("@手机型号", DebugLog.getPhoneModelAndVersion()[0]);
			json.put("@手机系统", "android");				
			json.put("@手机系统版本", DebugLog.getPhoneModelAndVersion()[1]);	
			json.put("@设备信息", getApp().getDeviceinfo());			
			json.put("@内核版本号", DebugLog.getKernelVersion(activity));	
			
			json.put("@结果", "?");
			json.put("@结果描述", "?");
			json.put("@订单号", "?");
			json.put("@appid", "?");
			json.put("@noncestr", "?");
			json.put("@productid", "?");		
			json.put("@timestamp", "?");	
			json.put("@url", "?");			

			PostRequest request = new PostRequest(activity);
			request.setUrl(DebugLog.serverUrl);
			request.addParam("req", json.toString());

			Response response = RequestManager.getInstance().send(request);
			
			if (response.getCode() == 0) {
				rspJSONObject = ((JsonResponse) response).getJson();
				
				if(rspJSONObject.has("结果")){
					// On result "1", the order number and URL are stored before message 5 is sent,
					// so showQrCode and queryPayStatus read the new values.
					if("1".equals(rspJSONObject.getString("结果"))){

						orderNo = rspJSONObject.getString("订单号");							
						codeUrl = rspJSONObject.getString("url");							
						handler.sendEmptyMessage(5);						
						return;
						
					}else if("-1".equals(rspJSONObject.getString("结果"))){
						
						errorMessage = rspJSONObject.getString("结果描述");

					}else{
						errorMessage = rspJSONObject.getString("结果描述");
					}
				}
				
			} else {
				
				errorMessage = "数据异常";
				
			}
			
		} catch (Exception e) {
			e.printStackTrace();
		}
		// Every path except success ends here, so a failed request leaves the progress bar showing
		// and no polling starts.
		handler.sendEmptyMessage(-1);
	}

	

	final void showPayInfoDialog() {
		try {

			// The array holds seven entries, with the last three null; the amount is read again
			// from the activity and given the 元 suffix.
			String[] info = new String[] { orderNo, payTime, this.activity
					.getAmount() + " 元", remark, null, null, null };			
			// WeixinSuccessView reports the app order id, so the WeChat order number is stored there.
			getApp().appOrderid = orderNo;
			WeixinSuccessView pageViewSuccess = new WeixinSuccessView(activity,
					pageController, info, null);
			pageController.pushPage(pageViewSuccess);	
			
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onBack() {
		// Cleared first so the poll thread ends its loop instead of querying for a page that is
		// gone.
		polling = false;
		QDDrveSo.getInstance(activity).setOnPasswordView(false);
		PaymentView paymentView = new PaymentView(activity, pageController);
		if (paymentView != null) {
			pageController.replacePage(paymentView);
			QDDrveSo.getInstance(activity).getAdxStatus();
		}		
		super.onBack();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {	
		// The swipe button leaves the page the same way as the title back button.
		case R.id.btn_swipe:		
			onBack();	
			break;	
		}		
	}
}
