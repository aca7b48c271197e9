/*
 * Builds the card-swipe page around the shared QDDrveSo driver: device serial selection, a local
 * driver_type lookup for that serial, and device status display. Driver callbacks post codes to
 * SwipeHandler or store the serial and track data. Message 12 starts submitConsume, whose response
 * handler derives the card number and calls the SubmitCallback once checkEqNumber and
 * checkBankCard pass. A serial without a driver triggers updateDriver; DriverListResponseHandler
 * stores the list and message 34 calls applyElfin with currentSerial. The helper classes read and
 * write this view's package-private fields directly.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.util.DialogUtil;
import com.prilalix.net.BaseHttpRequest;
import com.prilalix.net.RequestManager;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.model.ContractInfo;
import com.prilalix.qdpayplugin.model.OrderInfo;
import com.prilalix.qdpayplugin.model.ProfileInfo;
import com.prilalix.qdpayplugin.db.DbManager;
import com.prilalix.qdpayplugin.driver.DriverListQueryTask;
import com.prilalix.qdpayplugin.driver.DriverListResult;
import com.prilalix.qdpayplugin.keydownload.KeyDownloadRequest;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.ui.CardBrushStatusLayout;
import com.prilalix.qdpayplugin.ui.EifSelectView;
import com.prilalix.qdpayplugin.ui.InfoListLayout;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.qdpayplugin.ui.callback.CodeCallback;
import com.prilalix.qdpayplugin.ui.callback.MessageCallback;
import com.prilalix.qdpayplugin.ui.callback.SubmitCallback;
import com.prilalix.util.DebugLog;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.xqd.R;

import java.util.List;

import org.json.JSONException;

/**
 * 刷卡视图。
 * 
 * 刷卡的UI界面。
 * 包括驱动刷卡设备和联网获取卡号等功能
 */
public class SwipeView extends BasePage implements View.OnClickListener , MessageCallback ,CodeCallback{
	/**
	 * Set by onMessageWithCode and read by submitConsume and CardNumberResponseHandler when the
	 * card number is requested.
	 */
	public String trackData;
	/**
	 * Starts empty and is overwritten only when the consume bean has a payee number, so an earlier
	 * value is kept otherwise.
	 */
	private String consumeId = "";
	int adxType =0;
	/**
	 * Built on the main looper, so messages posted from any thread are handled on the UI thread by
	 * SwipeHandler.
	 */
	public Handler handler = new SwipeHandler(this, Looper.getMainLooper());
	QDPayPluginActivity activity;
	private PageController container;
	DbManager dbHelper;
	/**
	 * Current device serial, set by onMessage, applyElfin and the selector's onSelect;
	 * checkEqNumber tests this field.
	 */
	String serialNumber;
	SubmitCallback listener;
	/**
	 * Latest driver-list response, written by DriverListResponseHandler and read by SwipeHandler
	 * case 35.
	 */
	DriverListResult driverResult;
	QDDrveSo driver;
	private LinearLayout eifContainer;
	CardBrushStatusLayout eifMsgView;
	EifSelectView elfinSelectView;
	private String selectedSerial ;	
	static String TAG = "System.out";
	public SwipeView(QDPayPluginActivity activity, PageController container) {
		super(activity, container);
		this.activity = activity;
		this.container = container;
		dbHelper = activity.getDbAdapter();
		driver = QDDrveSo.getInstance(activity);
		contentView = LayoutInflater.from(activity).inflate(R.layout.payplugin_swipe, null);

		
		Button bt_shuaka = (Button)contentView.findViewById(R.id.btn_swipe);
		Button bt_saoma = (Button) contentView.findViewById(R.id.btn_code);
		bt_shuaka.setOnClickListener(this);
		bt_saoma.setOnClickListener(this);
		
		cardNumberView = (TextView)contentView.findViewById(R.id.payment_textview_2);
		cardNumberView.setText("");

		LinearLayout detailsContainer = (LinearLayout)contentView.findViewById(R.id.payment_linearLayout_1);
		LinearLayout eifsContainer = (LinearLayout)contentView.findViewById(R.id.payment_linearLayout_2);
		LinearLayout msgContainer = (LinearLayout)contentView.findViewById(R.id.payment_linearLayout_3);
		eifContainer = (LinearLayout)contentView.findViewById(R.id.payment_linearLayout_0);
		List list=PayPluginHelper.buildRequestDisplayList();
	
		if(list.isEmpty()||list.size()<=0){
			detailsContainer.setVisibility(View.GONE);
		}else{
			InfoListLayout infoList = new InfoListLayout(activity, list, 0);
			detailsContainer.removeAllViews();
			detailsContainer.addView(infoList);
		}

		eifMsgView = new CardBrushStatusLayout(activity);
		// With the selector off, adxType is 0 and selectedSerial and elfinSelectView stay null, so
		// the driver is set up with type 0 and a null serial.
		if( PayPluginHelper.getMetaDataString("selectelf_status",activity).equalsIgnoreCase("off")){
			adxType = 0;
			eifsContainer.setVisibility(View.GONE);
		}else{
			elfinSelectView = new EifSelectView(activity, PayPluginHelper.getReqNoList(dbHelper));
			eifsContainer.removeAllViews();
			eifsContainer.addView(elfinSelectView);
			selectedSerial = elfinSelectView.getSelectedText().getText().toString();

			adxType = PayPluginHelper.selectDriverVersion(selectedSerial, dbHelper);
			PayPluginHelper.logDebug("刷卡界面选择的编号:" + selectedSerial);
			int eqstyle = PayPluginHelper.getDeviceStyle(selectedSerial,dbHelper);
			getApp().setEqstyle(eqstyle);
			bindElfinListener();
		}
		msgContainer.removeAllViews();
		msgContainer.addView(eifMsgView);

		PayPluginHelper.logDebug("刷卡界面:currentAdxType"+adxType);
		driver.setElfinNum(selectedSerial);
		driver.setDriveListener(this);
		// Every new page starts in first-swipe mode, which SwipeHandler cases 2 and 4 use to
		// choose how the status is shown.
		driver.setFirstBrush(true);
		driver.setElfinSatatusListener(this);


		// -1 表示该设备没有驱动，需要先更新驱动
		if(adxType == -1){
			updateDriver();
			// Records which serial the pending update is for; SwipeHandler case 34 passes it to
			// applyElfin.
			currentSerial = selectedSerial;
		}else{
			PayPluginHelper.logDebug("执行 QDDrveSo  初始化");
			driver.setCurrentAdxType(adxType);

			// The driver comes from getInstance and may already be initialised by an earlier page,
			// so initADX is called only when isInitADX is false.
			if(!driver.isInitADX()){
				driver.initADX();
			}
		}
		
		refreshEifMsg();
		setContentView(contentView);
	}
	
	// 驱动更新成功后应用所选设备编号

	final void applyElfin(String serilNum) {
		PayPluginHelper.logKeyValue(TAG,"serilNum="+serilNum);

		// The type is looked up again after the driver list was stored, so a serial that still has
		// no driver gets the alert instead of being applied.
		adxType = PayPluginHelper.selectDriverVersion(serilNum, activity.getDbAdapter());

		if (adxType == -1) {
			//提示没有驱动
			String noqudongMess = activity.getResources().getString(R.string.qd_elfmsg5);
			DialogUtil.showAlert(activity, noqudongMess,null);
		}else{

			// The selector list is reloaded from the database before serilNum is selected in it.
			List<String> eList = PayPluginHelper.getReqNoList(dbHelper);

			elfinSelectView.setList(eList);
			elfinSelectView.setEifList(serilNum);
			this.serialNumber = serilNum; // 设置当前选择编号
			getApp().setInputNumTemp(this.serialNumber );
			activity.setElfinCode(serialNumber); // 保存当前选择编号

			driver.setElfinNum(serialNumber);
			driver.setCurrentAdxType(adxType);

			// Plug state 1 is set by EarphoneStateListener on a plug-in event; only then is
			// re-check 3 posted.
			if (driver.getHandsetPlugState() == 1) {
				handler.sendEmptyMessage(3);

			}
		}
	}


	String currentSerial;
	// 更新驱动
	final void updateDriver() {

		// The progress dialog is dismissed by SwipeHandler case 34 or 35, or by onRequestFailure
		// or onNetworkError.
		postProgress(activity,"提示","正在更新驱动，请稍候");

		String mAppstr = getApp().getAppSign();

		DriverListQueryTask driverListQueryTask = new DriverListQueryTask(activity,this, mAppstr);
		
		RequestManager.getInstance().execute(driverListQueryTask, new DriverListResponseHandler(this));
	}



	/**
	 * 联网获取信息
	 */
	final void submitConsume() {
		String mAppstr = getApp().getAppSign();
		
		OrderInfo clientConsumeBean = getApp().getClientConsumeBean();
		if (clientConsumeBean != null && clientConsumeBean.getPayeeNo() != null) {
			consumeId = clientConsumeBean.getPayeeNo();
		}
		
		// "O" is the same device type that CardNumberResponseHandler passes to onSubmit.
		KeyDownloadRequest keyDownloadRequest = new KeyDownloadRequest(activity, this, mAppstr, serialNumber, trackData, "O", consumeId);
		
		RequestManager.getInstance().execute(keyDownloadRequest, new CardNumberResponseHandler(this));
	}
	
	/**
	 * 清除数据: 删除数据库的num_secret_key,driver_type表数据,小精灵驱动释放。
	 */
	final void clearData() {
		// Each table is emptied by deleting every row whose _id is greater than -1.
		dbHelper.deleteRows("num_secret_key","_id > ?",new String[]{"-1"});
		dbHelper.deleteRows("driver_type", "_id > ?", new String[]{"-1"});
		DebugLog.putString(activity, "usedElfin", "");
		activity.setElfinCode("");
		driver.onDestroy();
		// listener must have been set through setListener, since it is called here without a null
		// check.
		listener.onCancelSubmit();

	}

	
	/**
	 * 调用控件显示错误提示
	 * @param code
	 */
	@Override
	public void onErrorCode(int code) {
		PayPluginHelper.logDebug("中转handle值：" + code);
		// Unlike onCode, every code is posted unfiltered, so any SwipeHandler case, including 3 or
		// 12, can be triggered this way.
		handler.sendEmptyMessage(code);
	}
	

	@Override
	public void onRequestFailure(BaseHttpRequest request, String result) {
		dismissProgress();
		String failMsg =result;

		// Only a failed key download gets an action that resets the first-swipe flag and re-checks
		// the device; other requests, such as the driver list, just show the message.
		if (request instanceof KeyDownloadRequest) {
			
			DialogUtil.showAlert(activity, failMsg, new FirstBrushResetCallback(this));
		}else{
			DialogUtil.showAlert(activity, failMsg,null);
		}
	}

	
	
	public void setListener(SubmitCallback listener) {
		this.listener = listener;
	}
	

	@Override
	public void onMessage(String serialNumber) {
		PayPluginHelper.logKeyValue(TAG,"QDSwipeView+serialNumber:" + serialNumber);
		this.serialNumber = serialNumber;
	

		// A null or empty serial is still stored, but the device style, persisted serial, activity
		// code and empty key pair are written only for a non-empty one.
		if(serialNumber != null && !"".equals(serialNumber)){
			int eqstyle = PayPluginHelper.getDeviceStyle(serialNumber,dbHelper);
			getApp().setEqstyle(eqstyle);
			
			DebugLog.putString(activity, "usedElfin", this.serialNumber);
			activity.setElfinCode(this.serialNumber);
			PayPluginHelper.saveKeyPair(serialNumber, "", "");
		}
	}

	@Override
	public void onMessageWithCode(String trackData, int code) {
		this.trackData = trackData;
		// The status code is only logged; trackData is stored regardless of it.
		PayPluginHelper.logDebug("setTrackData status: "+ code);
	}


	@Override
	public void onPayDetails(String cardNum, String elfinNum, String deviceType,
			String publicKey, String privateKey, String trackData) {
		PayPluginHelper.logDebug("setCardNum:" + PayPluginHelper.maskCardNumber(cardNum, 6, 4));

		// Unlike CardNumberResponseHandler, which shows the number before checking, this path
		// sends message 0x24 (36) only after both checks pass.
		if(!checkEqNumber(elfinNum) && !checkBankCard(cardNum)){
			Message msg = new Message();
			msg.obj = cardNum;
			msg.what=0x24;
			handler.sendMessage(msg);
			if(listener != null){
				listener.onSubmit(cardNum, elfinNum, deviceType, publicKey, privateKey, trackData);
			}
		}
	}

	@Override
	public void onCode(int status) {
		PayPluginHelper.logDebug("swipe 监听");
		// Whitelist of driver status codes: for example, 2 is posted, while 3 or 12 are dropped.
		boolean isOk = status == -1
				|| status == 0
				|| status == 1
				|| status == 2
				|| status == 4
				|| status == 13
				|| status == -21;
		if(isOk){
			handler.sendEmptyMessage(status);
		}
	}
	
	
	@Override
	public void onNetworkError(BaseHttpRequest request, String result) {
		dismissProgress();
		// Same split as onRequestFailure, with FirstBrushOffCallback as the key-download action.
		if (request instanceof KeyDownloadRequest) {
			DialogUtil.showAlert(activity, result, new FirstBrushOffCallback(this));
		}else{
			DialogUtil.showAlert(activity, result,null);
		}
	}
	
	/**
	 * 检验银行卡信息，分别为是否在可用银行卡列表中，付款卡是否与收款卡一致
	 *
	 */
	public boolean checkBankCard(String bn) {
		 
		// Returns true when the card is rejected, after posting a -20 alert with the reason, and
		// false when it may be submitted; a null or empty available-card list skips the membership
		// check.
		boolean b = false;
		
		if(getApp().getAvailableBankCardList() != null && getApp().getAvailableBankCardList().length() > 0){
			// 银行卡须在可用的银行卡号列表中
			boolean found = false;
			int i;
			// A JSONException on one entry is printed and the loop moves on to the next entry.
			for(i=0; i<getApp().getAvailableBankCardList().length(); i++) {
				try {
					if(bn.equals(getApp().getAvailableBankCardList().get(i))){
						found = true;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			// Example: list ["a","b"] with bn "c" finds no match, so the configured or default
			// message is posted and the payee card checks below are not reached.
			if(!found) {
				String tempMsg = getApp().getBankCardUnavailableMsg();
				if("".equals(tempMsg) || tempMsg == null) {
					tempMsg = "该银行卡不可使用";
				}
				Message msg = new Message();
				msg.what=-20;
				msg.obj = tempMsg;
				handler.sendMessage(msg);
				b = true;
				return b;
			}
		}
		
		// The card is also rejected when it equals the payee card number (payeeCardno) of the
		// transfer bean (getTerm()) or of the repayment bean (getCardNo()): the paying card must
		// not be the receiving card.
		ContractInfo bean = getApp().getClientTransferBean();
		if(bean != null && bean.getTerm() != null){
			
			if(bn.equals(bean.getTerm())){
				Message msg = new Message();
				msg.what=-20;
				msg.obj="付款卡与收款卡一致\r\n　　请重新刷卡";
				handler.sendMessage(msg);
				b=true;
				return b;
			}
		}
		
		ProfileInfo clientRepaymentBean = getApp().getClientRepaymentBean();
		if(clientRepaymentBean != null && clientRepaymentBean.getCardNo() != null) {
			
			if(bn.equals(clientRepaymentBean.getCardNo())){
				Message msg = new Message();
				msg.what=-20;
				msg.obj="付款卡与收款卡一致\r\n　　请重新刷卡";
				handler.sendMessage(msg);
				b = true;
				return b;
			}
		}
		
		return b;
	}

	/**
	 * Returns true, after posting a -20 alert, when the configured device list is non-empty and
	 * the serialNumber field is not in it; a null or empty list accepts any serial.
	 */
	public boolean checkEqNumber(String en) {
		
		boolean b = false;
		
		if(getApp().getEqDeviceNumberList() != null && getApp().getEqDeviceNumberList().length() > 0) {
			// 当前设备编号须在可用的设备编号列表中
			boolean found = false;
			int i;
			for(i=0; i<getApp().getEqDeviceNumberList().length(); i++) {
				try {
					if(serialNumber.equals(getApp().getEqDeviceNumberList().get(i))){
						found = true;
						break;
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
			
			if(!found) {
				String tempMsg = getApp().getEqNumberUnavailableMsg();
				// Falls back to the qd_elfmsg2 string when no message is configured.
				if("".equals(tempMsg) || tempMsg == null) {
					tempMsg = activity.getResources().getString(R.string.qd_elfmsg2);
				}
				Message msg = new Message();
				msg.what=-20;
				msg.obj = tempMsg;
				handler.sendMessage(msg);
				b = true;
				return b;
			}
		}
		
		return b;
	}
	
	@Override
	public void onShown() {
		super.onShown();
		
	}
	
	TextView cardNumberView;
	private View contentView;
	
	public void setEifVisible(String visible) {
		// Any value other than "1" hides the container.
		if (visible.equalsIgnoreCase("1")) {
			eifContainer.setVisibility(View.VISIBLE);
		} else {
			eifContainer.setVisibility(View.GONE);
		}
	}

	/**
	 * 设置小精灵选择监听
	 */
	public void bindElfinListener() {
		// Requires elfinSelectView, which the constructor creates only when the selector is
		// enabled.
		elfinSelectView.setQdSelectEifTextViewListener(new SwipeViewElfinListener(this));
	}

	public void refreshEifMsg() {
		if(eifMsgView != null) {
			eifMsgView.setShow_eif_msg(getApp().getClientReqType());
		}
	}
	

	public void openCodeMode() {
	
		// The shared driver is shut down before this page is replaced by the code page.
		QDDrveSo.getInstance(activity).onDestroy();
		//跳转二维码
		WeixinPayView weixinPayView = new WeixinPayView(activity, container);
		container.replacePage(weixinPayView);
	}


	@Override
	public void onBack() {
		PayPluginHelper.logDebug("QDSwipeView--onBack");
		super.onBack();

	}

	@Override
	public void onClick(View v) {
		// Only btn_code has an action here; clicks on btn_swipe, which also uses this listener, do
		// nothing.
		if (v.getId() == R.id.btn_code) {
			openCodeMode();
		}
	}

}
