/*
 * Runs one card-reader payment session as a started service. onStartCommand reads the request type
 * and payee fields from the Intent and maps the type to a track type: 1 for query, 5 for
 * transferv2, repaymentv2 and pay, and 2 for anything else. connectDevice then connects to the
 * reader, scans for it, or asks it to switch track type. Reader notifications arrive in
 * handleMessage keyed by msg.what. Card, amount and PIN data flow from there into backend
 * requests, and the parse* methods read the JSON replies. Outcomes go back to the reader through
 * sendMessage and to the app as package-local broadcasts. All steps share the instance and static
 * fields, so requestType, currentTrackType and the parsed card fields must be set before later
 * requests read them.
 */
package com.prilalix.xqd.mpos.activity;

import android.annotation.SuppressLint;
import android.app.Service;
import android.content.Intent;
import android.os.IBinder;
import android.os.Message;
import android.util.Base64;

import com.prilalix.adx.tools.ConvertTools;
import com.prilalix.bluetooth.BluetoothManager;
import com.prilalix.download.DownloadServiceMposG2;
import com.prilalix.net.RequestManager;
import com.prilalix.qdpayplugin.model.ContractInfo;
import com.prilalix.qdpayplugin.model.ProfileInfo;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.util.DebugLog;
import com.prilalix.util.Md5Util;
import com.prilalix.xqd.R;
import com.prilalix.xqd.message.PaymentJsonBuilder;
import com.prilalix.xqd.publicpay.net.OrderRequest;
import com.prilalix.xqd.util.PayResultFormatter;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class TransactionService extends Service {	
	/**
	 * Connection state as -1 failed or stopped, 0 connecting, 1 connected. It is written only by
	 * sendStatusBroadcast and the two Bluetooth stop methods, and connectDevice reads it to answer
	 * a repeated start.
	 */
	private int connectState = -1;	
	/**
	 * Passed unchanged to onRepaymentResult when the reader reports the issuer result for a
	 * repayment.
	 */
	JSONObject repaymentResult;
	/**
	 * requestPayment, requestTransferPayment and requestBalanceQuery regenerate this as a new
	 * UUID. The PIN requests and the signature and phone uploads reuse whatever value was last
	 * set, which ties them to that order.
	 */
	private String clientOrderNo;
	
	JSONObject transferResult;
	/**
	 * trackType is the type the latest start command asked for, and currentTrackType is the type
	 * the reader is in now. Both are static, so they outlive a single service instance within the
	 * process.
	 */
	private static int trackType = 0;
	static int currentTrackType = 0;
	
	/**
	 * True while a type-switch request is outstanding, which stops a connection success from
	 * broadcasting connect_ok early. Case 0xAA0B and connectDevice clear it.
	 */
	private boolean switchingType = false;
	/**
	 * Set when the bound reader disconnects, so that a later connection failure is reported as
	 * connect_break_off rather than connect_fail. A successful connection clears it.
	 */
	private boolean breakOff = false;
	
	/**
	 * Dispatches reader notifications by msg.what. Each case reads arg1, arg2 or obj in its own
	 * way, and most cases return early when obj is null because they cast it.
	 */
	@SuppressLint("NewApi")
	public void handleMessage(Message msg) {
	    DebugLog.log("msg:"+msg.toString());
		if (msg != null) {
			DebugLog.log("msg.what:"+msg.what);
			switch (msg.what) {
			// obj is a map of version fields. versionInfo is joined as SV|HV|GV|DV|BT and later
			// sent with the PIN requests and the update check. This case then starts the trade for
			// currentTrackType, so receiving versions is what begins a transaction after
			// connecting.
			case 0xAA00:{
				if(msg.obj==null){
					DebugLog.log("没有获取到版本信息");
					return;
				}
				Map<String, Object> versionMap = (Map<String, Object>) msg.obj;
				String verDisplay = "\r\n硬件版本号：" + versionMap.get("HV")
						+ "\r\nS1软件版本：" + versionMap.get("SV")
						+ "\r\nG2软件版本：" + versionMap.get("GV")
						+ "\r\n序列号：" + versionMap.get("SN") + "蓝牙版本:"
						+ versionMap.get("BT");
				versionInfo = versionMap.get("SV") + "|" + versionMap.get("HV") + "|"
						+ versionMap.get("GV") + "|" + versionMap.get("DV") + "|"
						+ versionMap.get("BT");
				DebugLog.log("verDisplay:"+verDisplay);
				// Once versions arrive, a later connection failure no longer triggers the one-time
				// rescan in onBluetoothConnectionState.
				firstConnect = false;
				sendTradeCommand(currentTrackType);
			}
				break;		
			// There is no break, so a failed write of the issuer result is handled exactly like a
			// returned one.
			case 0xAA05:// 发卡方结果写入失败
				DebugLog.log("M-POS0xAA05 发卡方结果写入失败");
				// 继续按发卡方结果处理
			case 0xAA02:// 发卡方结果返回
				DebugLog.log("M-POS0xAA02");
				if(msg.obj==null){
					return;
				}
				DebugLog.log("第二次密文："+ConvertTools.bytesToHexStr(ConvertTools.strToHexByte((String)msg.obj)));
				// Calling with flag false makes each reply show the final result instead of
				// sending write-back data again. For example, after a query's write-back the
				// reader reports this code and replyBalanceResult shows the stored balance. Track
				// type 5 with an unknown requestType does nothing here.
				if(currentTrackType == 1){
					replyBalanceResult(false,null,null,balance);
				}else if(currentTrackType == 5 ){
					if("transferv2".equals(requestType)){
						onTransferResult(false, null, null,transferResult);
					} else if("repaymentv2".equals(requestType)){
						onRepaymentResult(false, null, null,repaymentResult);
					}else if("pay".equals(requestType)){
						replyConsumeResult(false, null, null);
					}
				}else{
					replyConsumeResult(false, null, null);
				}
				break;
			case 0xAA03:
				// Only transfer and repayment tell the app about the cancel; the other request
				// types just log it.
				DebugLog.log("M-POS取消当前操作");								
				if("transferv2".equals(requestType)){
					sendStatusBroadcast("transer_cancel", "");
				}else if("repaymentv2".equals(requestType)){
					sendStatusBroadcast("transer_cancel", "");
				}
				break;
			case 0xAA04:
				DebugLog.log("M-POS0xAA04");
				break;
			case 0xAA06:
				DebugLog.log("蓝牙扫描状态的通知0xAA06");
				if(msg.arg1==1){
					DebugLog.log("扫描开始");
				}else{
					DebugLog.log("扫描结束");
				}
				
				break;
			case 0xAA07:
				DebugLog.log("蓝牙连接状态通知0xAA07");
				if(msg.obj==null){
					return;
				}
				onBluetoothConnectionState(msg);
				
				break;
			case 0xAA08:
				DebugLog.log("签名和电话号码数据0xAA06");
				if(msg.obj==null){
					DebugLog.log("*******签名或者手机号==null");
					return;	
				}
				handleSignData(msg);
				
				break;
			case 0xAA09:	
				break;
			// The PIN block is stored in pinData before dispatch because the request builders read
			// the field. Routing mirrors 0xAA02: type 2 goes to consume, type 5 goes by
			// requestType, and any other type goes to the balance query.
			case 0xAA0A:
			DebugLog.log("0xAA0A");			
				if(msg.obj==null){
					return;
				}
				pinData=(String) msg.obj;
				DebugLog.log("PIN数据：******");				
				DebugLog.log("currentTrackType："+currentTrackType);			
				if (currentTrackType==2) {
					requestConsumeWithPin();
				}else {
					if(currentTrackType == 5 ){
						if("transferv2".equals(requestType)){
							requestTransferWithPin();
						}else if("repaymentv2".equals(requestType)){
							requestRepaymentWithPin();
						} else if("pay".equals(requestType)){
							requestConsumeWithPin();
						}
					} else {
						requestBalanceWithPin();
					}
				}
					break;
			// The reader confirms its new track type in arg1. Storing it makes the next start with
			// the same type skip switching. connect_type is broadcast before connect_ok so
			// listeners know the type by the time they see success.
			case 0xAA0B:		
				DebugLog.log("0xAA0B -currentTrackType:"+currentTrackType);							
				DebugLog.log("0xAA0B"+msg.arg1);
				currentTrackType = msg.arg1;
				sendStatusBroadcast("connect_type", ""+currentTrackType);
				sendStatusBroadcast("connect_ok", "");
				switchingType = false;
				
				break;
			case 0xAA0C:
				DebugLog.log("0xAA0C");
				break;
			case 0xAA0D:
				DebugLog.log("0xAA0D");
				// Only arg1 4 is forwarded to the app; every other value is just logged.
				int stype=msg.arg1;
				DebugLog.log("stype:"+stype);
				if(stype == 4){
					sendStatusBroadcast("connect_blue_boolth_close", "");
				}
				break;
			case 0xAA0E:
				DebugLog.log("0xAA0E");
				// mposStatus changes only when arg1 is 0, and a null obj stores an empty string.
				// The value is sent with every backend request.
				if(msg.arg1==0){
					mposStatus=(msg.obj!=null)?(String)msg.obj:"";	
				}
				break;
			case 0xAA01:// 磁道数据
				if (msg.obj != null) {
					parseCardData(msg);
				}
				break;
			default:
				DebugLog.log("default");
				break;
			}
		}
	}	
	
	/**
	 * currentSn is matched as a substring of reader names. currentMac is the address to connect
	 * to, and an empty value makes connectDevice scan instead.
	 */
	private String currentSn = "";
	private String currentMac = "";
	/**
	 * Allows one rescan-based recovery, on the first failed connection only. It is cleared when
	 * versions arrive or after that first failure.
	 */
	boolean firstConnect=true;
	
	@Override
	public IBinder onBind(Intent arg0) {
		DebugLog.log("停止服务");
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		DebugLog.log("onCreate");	
	}

	@Override
	public void onDestroy() {// 服务销毁
		DebugLog.log("停止服务");
		destroyBluetooth(false);
		super.onDestroy();
	}

	@Override
	public int onStartCommand(Intent intent, int flags, final int startId) {// 启动服务
		DebugLog.log("onStartCommand" + flags + "||" + startId);
		try {
			if(intent == null){
				onDestroy();
				return 0;
			}
			String requestStr = intent.getStringExtra("requestStr");
		    requestType = intent.getStringExtra("requestType");
			currentSn = intent.getStringExtra("currentSn");
			deviceInfo = intent.getStringExtra("deviceinfo");
			currentMac = intent.getStringExtra("currentMac");
			
			// For example, "repaymentv2" parses profileInfo and sets type 5, while "consume" or
			// any unknown value falls to type 2. A query also clears the previous balance.
			if ("query".equals(requestType)) {
				balance = "";
				trackType = 1;
			} else if("transferv2".equals(requestType)){
				contractInfo = PayPluginHelper.parseTransferRequest(requestStr);
				trackType = 5;
			} else if("repaymentv2".equals(requestType)){
				profileInfo = PayPluginHelper.parseRepaymentRequest(requestStr);
				trackType = 5;
			}
			else if("pay".equals(requestType)){				
				trackType = 5;
			}
			else {
				trackType = 2;
			}
			// requestStr is parsed a second time for the payee fields. Absent keys leave values
			// from an earlier start in place, and addInfo and payMoney also ignore an explicit
			// JSON null.
			JSONObject jsonObj = new JSONObject(requestStr);
			if (jsonObj.has("payeeNo")) {
				payeeNo = jsonObj.getString("payeeNo");
			}
			if (jsonObj.has("payeeName")) {
				payeeName = jsonObj.getString("payeeName");
			}		
			if (jsonObj.has("payeeSign")) {
				payeeSign = jsonObj.getString("payeeSign");
			}
			if (jsonObj.has("addInfo")&&!jsonObj.isNull("addInfo")) {
				addInfo = jsonObj.getString("addInfo");
			}
			if (jsonObj.has("payMoney")&&!jsonObj.isNull("payMoney")) {
				payMoney = jsonObj.getString("payMoney");
			}
			
			DebugLog.log("trackType:"+trackType);		  	    
			DebugLog.log("用户使用的sn" + currentSn);
		} catch (Exception e) {
			e.printStackTrace();
		}
			connectDevice(startId);			
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * The first start, when no manager exists, copies trackType into currentTrackType, creates the
	 * manager with its callback, and then connects by MAC or scans. A later start with a different
	 * type asks the reader to switch. For example, a running type 2 session receiving "query"
	 * calls switchTrackType(1). A later start with the same type reconnects if the reader was
	 * stopped, and otherwise only re-announces the state.
	 */
	private void connectDevice(int startId) {
		DebugLog.log("initBTdev:"+bluetoothManager+"onStopBtDev:"+btStopping);
		switchingType = false;

		if (bluetoothManager == null) {
			currentTrackType = trackType;
			bluetoothManager = new BluetoothManager();
			bluetoothManager.setCallback(new TransactionMessageForwarder(this));
			bluetoothManager.setContext(this);
			if (!"".equals(currentMac)) {
				sendStatusBroadcast("connect_doing", "");
				startConnect(currentMac);
			} else {
				startScan();
			}

		} else {
			if (currentTrackType != trackType) {// 切换交易类型
				DebugLog.log("切换交易类型");
				switchingType = true;
				sendStatusBroadcast("connect_doing", "");
				
				switchTrackType(trackType);
			} else {
				// btStopping was set by stopBluetooth. The manager still exists, so it is cleared
				// here and the saved MAC is reconnected.
				if (btStopping) {
					btStopping = false;
					sendStatusBroadcast("connect_doing", "");
					startConnect(currentMac);
				} else {
					// startId 1 is the first delivery of the service start. Later deliveries only
					// re-broadcast the current connectState.
					if (startId > 1) {					
					if (connectState == 0) {// 连接中
						sendStatusBroadcast("connect_doing", "");
					} else if (connectState == 1) {// 连接成功
						sendStatusBroadcast("connect_ok", "");
					} else {// 连接失败
						DebugLog.log("connect_fail");
						sendStatusBroadcast("connect_fail", "");
					}
				}
				}
			}
		}

	}

	
	
	
	/**
	 * Exceptions from starting the scan thread are only printed, and no status is broadcast for
	 * them.
	 */
	private void startScan() {
		try {
			new ScanThread(this).start();
		} catch (Exception e) {
			e.printStackTrace();
		}

	}

	public void startConnect(String mac) {
		new MacConnectThread(this,mac).start();
	}

	
	
	/**
	 * Sends 0xBB06 with the new type in arg1 and 3 in arg2. The parameter map carries a waiting
	 * title and the amount in cents. The amount source depends on requestType:
	 * contractInfo.getRate() for transfers, profileInfo.getValidDate() for repayments, payMoney
	 * for pay, and 0 otherwise.
	 */
	private void switchTrackType(int newTrackType) {// 切换交易类型
		Map<String, Object> initParams = new HashMap<String, Object>();
		initParams.put("Title", " 交易类型切换中     请稍等...");
		
		double transAmount = 0.00;
		if("transferv2".equals(requestType)){
			transAmount=Double.parseDouble(contractInfo.getRate());
		}else if("repaymentv2".equals(requestType)){
			transAmount=Double.parseDouble(profileInfo.getValidDate());
		}else if("pay".equals(requestType)){
			transAmount=Double.parseDouble(payMoney);
		}

		// %012.0f rounds to whole cents and zero-pads to 12 characters. For example, payMoney
		// "12.5" gives 1250.0 and then "000000001250".
		String transAmt = String.format("%012.0f", transAmount*100);
		initParams.put("TransAmount", transAmt);
		initParams.put("TransAmountBack", null);
		initParams.put("RunTimes", "0");
		Message message = Message.obtain();
		message.what = 0xBB06;
		message.arg1 = newTrackType;
		message.arg2 = 3;
		message.obj = initParams;
		// A null title keeps initParams as obj, because sendMessage replaces obj only when a title
		// string is given.
		sendMessage(message, null);
	}

	/**
	 * The amount command and the update check run on separate threads, with no ordering between
	 * them.
	 */
	private void sendTradeCommand(int type) {		
		DebugLog.log("向mpos发送交易指令" + type);
		new AmountMessageThread(this, type).start();
		new UpdateCheckThread(this).start();
	}
	
	/**
	 * Read from the "payMoney" key. switchTrackType and notifyPaySuccess parse it as a double, so
	 * a non-numeric value throws NumberFormatException there.
	 */
	String payMoney="";

	/**
	 * Updates connectState from the type before sending. While btStopping is set, connect_doing
	 * and connect_break_off are rewritten as connect_fail, so listeners never see "connecting"
	 * after a stop. Other types leave connectState unchanged, and setPackage keeps the broadcast
	 * inside this app.
	 */
	public void sendStatusBroadcast(String type, String str) {
		DebugLog.log("sendIntent--type:" + type);
		if ("connect_fail".equals(type)) {// 连接失败
			connectState = -1;
		} else if ("connect_ok".equals(type)) {// 连接成功
			connectState = 1;
		} else if ("connect_doing".equals(type)||"connect_break_off".equals(type)) {// 连接中
			if (btStopping) {
				type = "connect_fail";
				connectState = -1;
			} else {
				connectState = 0;
			}
		}
		Intent intent = new Intent();
		intent.setAction("com.qiadnai.xqd.intent.action.mpos.exit");
		intent.setPackage(getPackageName());
		intent.putExtra("type", type);
		intent.putExtra("str", str);
		sendBroadcast(intent);
	}

	/**
	 * Layout after hex decoding: bytes 2 and 3 are a big-endian track length L, and the track
	 * block is bytes 0 to L+3, header included. Byte L+4 is the amount length A, and the amount
	 * follows from L+5. Byte L+A+5 is the MAC length, read only when L+A+7 is less than the total
	 * length, and the MAC follows from L+A+6. For example, L=16 puts the amount length at index
	 * 20.
	 */
	private void parseCardData(Message msg) {
		String cardData = (String) msg.obj;
		byte[] msgData = ConvertTools.strToHexByte(cardData);
		int trackDataLen = 0;
		int amountDataLen = 0;
		int macDataLen = 0;
		trackDataLen = (msgData[2] & 0xff) << 8 | msgData[3] & 0xff;
		amountDataLen = msgData[(trackDataLen + 4)];
		if ((trackDataLen + amountDataLen + 7) < msgData.length) {
			macDataLen = msgData[(trackDataLen + amountDataLen + 5)];// 获取mac校验码
		}
		try {
			// 1.获取磁道数据
			byte[] trackData_byte = new byte[trackDataLen + 4];
			for (int i = 0; i < (trackDataLen + 4); i++) {
				trackData_byte[i] = msgData[i];
			}
			// The stored track string keeps the 4-byte header and is upper-case hex.
			trackData = ConvertTools.bytesToHexStr(trackData_byte);
			trackData = trackData.toUpperCase();
			DebugLog.log("磁道数据：******");
			// 2.获取金额byte
			byte[] amountData_byte = new byte[amountDataLen];
			for (int i = 0; i < amountDataLen; i++) {
				amountData_byte[i] = msgData[trackDataLen + 5 + i];
			}
			amountData = ConvertTools.bytesToHexStr(amountData_byte);			
			DebugLog.log("金额数据str：" + amountData);
			// 解析金额数据
			if (amountData != null) {
				byte[] amountBytes = ConvertTools.strToHexByte(amountData);
				byte[] valueBytes = null;
				// 查找TAG值为9F02的金额数据
				for (int i = 0; i < amountDataLen - 2; i++) {
					if (amountBytes[i] == -97 && amountBytes[i + 1] == 2 && amountBytes[i + 2] > 0) {
						int lenIndex = i + 2;
						i = lenIndex + 1;
						valueBytes = new byte[amountBytes[lenIndex]];
						int k = 0;
						while (k < valueBytes.length) {
							valueBytes[k] = amountBytes[i];
							k++;
							i++;
						}
					}
				}
				// The value bytes are read as decimal digits through their hex text. For example,
				// 00 00 00 00 12 34 gives "000000001234", then 1234 / 100.0, which is formatted as
				// "12.34".
				double double_val = Double.parseDouble(ConvertTools.bytesToHexStr(valueBytes)) / 100.0;
				amount = new DecimalFormat("######0.00").format(double_val);
				DebugLog.log("金额数据double：" + amount);
			}
		
			// 3.获取MAC byte
			DebugLog.log("MACLen:" + macDataLen);
			// Without a positive MAC length, macData keeps its previous value, initially "",
			// because it is never reset here.
			if (macDataLen > 0) {
				byte[] macData_byte = new byte[macDataLen];
				for (int i = 0; i < macDataLen; i++) {
					macData_byte[i] = msgData[trackDataLen + amountDataLen + 6
							+ i];
				}
				macData = ConvertTools.bytesToHexStr(macData_byte);				
				DebugLog.log("金额数据校验：" + "MACData：" + macData);
			}
			
			// The dispatch thread starts only after all three fields are set. Any exception during
			// parsing skips it, so no request follows that card read.
			new DispatchThread(this).start();
		} catch (Exception e) {
			e.getMessage();
		}
	}

	private void notifyCheckRecord() {
		notifyMessage("请到客户端查看交易记录确认交易");
	}

	/**
	 * Builds the app-facing result with rescode "1" and payMoney, shows the formatted amount on
	 * the reader, and then broadcasts recharge_complete. For example, payMoney "5" displays
	 * "5.00".
	 */
	private void notifyPaySuccess() {
		JSONObject rst = new JSONObject();
		try {
			rst.put("rescode", "1");
			rst.put("resmsg", "");
			rst.put("payMoney", payMoney);
			rst.put("apporderid", "");
		} catch (JSONException e) {
			e.printStackTrace();
		}
		Message msg = Message.obtain();
		msg.what = 0xBB01;
		msg.arg1 = 0;		
		double transAmount=Double.parseDouble(payMoney);
		sendMessage(msg,"消费成功，金额　"+ new DecimalFormat("######0.00").format(transAmount)+"元");
		sendStatusBroadcast("recharge_complete", rst.toString());
	}

	/**
	 * notifyNetworkError and notifyNetworkBusy send the same 0xBB03 code with arg1 0 and differ
	 * only in text. parseCheckResult uses arg1 1 on the same code for a passed check.
	 */
	public void notifyNetworkError() {
		Message msg = Message.obtain();
		msg.what = 0xBB03;
		msg.arg1 = 0;
		msg.arg2 = 0;
		sendMessage(msg, "网络连接不可用，请稍后重试");
	}

	public void notifyNetworkBusy() {
		Message msg = Message.obtain();
		msg.what = 0xBB03;
		msg.arg1 = 0;
		msg.arg2 = 0;
		sendMessage(msg, "　网络不给力　");
	}
	
	/*
	 * 解析支付结果
	 */
	public void parseTransferResult(String type,JSONObject jsonObject){
		// Every key is read with getString, so a missing key throws and skips all handling. A code
		// of "1" with status "0" means pending, and the type parameter decides whether to poll.
		// Status "-1" or any unmatched status fails. Status "1" succeeds only with a non-empty
		// order id. Any code other than "1" only shows errmsg.
		try {
			String code=jsonObject.getString("结果");
			String sucflag=jsonObject.getString("订单状态");
			String errmsg=jsonObject.getString("结果描述");
			String apporderid=jsonObject.getString("订单号_输出");
			String str55 = "";
			String str39 = "";
			boolean flag_str55 = false;
			// Field 55 counts only when it is present and non-empty, and field 39 is optional. The
			// flag makes onTransferResult send the concatenated write-back data to the reader
			// instead of the final message. The reader then answers with 0xAA02 or 0xAA05, which
			// calls onTransferResult again with flag false.
			if(jsonObject.has("域55")&&!"".equals(jsonObject.getString("域55"))){
				flag_str55 = true;
				str55 = jsonObject.getString("域55");
				if(jsonObject.has("域39")){
					str39 = jsonObject.getString("域39");
				}
				DebugLog.log("回写:str55"+str55+" str39:"+str39);
			}
			if("1".equals(code)){
				if("0".equals(sucflag)){
					handleTransferType(type);//等待重新查询
				}else if("-1".equals(sucflag)){
					//交易失败
					notifyTransferFailed(errmsg,jsonObject);
				}else if("1".equals(sucflag) && !"".equals(apporderid)){
					onTransferResult(flag_str55, str55, str39, jsonObject);//交易成功
				}else{
					//交易失败
					notifyTransferFailed(errmsg,jsonObject);
				}
			}else if("-1".equals(code)){
				notifyMessage(errmsg);
			}else{				
				notifyMessage(errmsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/*
	 * 刷卡检查结果
	 */
	public void parseCheckResult(JSONObject jsonObject){
		try {
			// Result "1" sends 0xBB03 with arg1 1 and no text. Result "2" reports only the first
			// problem, with arg1 0 for problem_type 1 and arg1 1 for problem_type 2. Any other
			// result or type sends nothing.
			String res = jsonObject.getString("结果");
			if("1".equals(res)){
				Message msg = Message.obtain();
				msg.what = 0xBB03;
				msg.arg1 = 1;
				msg.arg2 = 0;
				sendMessage(msg , null);
			}else if("2".equals(res)){
				JSONArray jsonArray=jsonObject.getJSONArray("problem_list");
				JSONObject problem_list_Object = jsonArray.getJSONObject(0);
						String problem_text=problem_list_Object.getString("problem_text");
						String problem_type=problem_list_Object.getString("problem_type");
						Message msg = Message.obtain();
						if("1".equals(problem_type)){
							msg.what = 0xBB03;
							msg.arg1 = 0;
							msg.arg2 = 0;
							sendMessage(msg , problem_text);
						}else if("2".equals(problem_type)){
							msg.what = 0xBB03;
							msg.arg1 = 1;
							msg.arg2 = 0;
							sendMessage(msg , problem_text);
						}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	/*
	 * 处理签名数据和手机号数据
	 */
	@SuppressLint("NewApi")
	public void handleSignData(Message msg){
		// arg1 1 carries signature image bytes, and any other arg1 carries a phone number. arg2 is
		// the success flag in both cases: 1 for the signature, non-zero for the phone.
		if(msg.arg1==1){
			if(msg.arg2==1){
				try {
					byte[] signImage =  (byte[]) msg.obj;
				// Base64.DEFAULT inserts line breaks into the encoded text. The reader is
				// acknowledged and the app told before the upload starts.
				String base64 = Base64.encodeToString(signImage, Base64.DEFAULT);
				DebugLog.log("base64:"+base64);
				DebugLog.log("hexstr:"+ConvertTools.bytesToHexStr(signImage));
				Message message = Message.obtain();
				message.what=0xBB04;
				message.arg1=1;//成功
				sendMessage(message, null);
				sendStatusBroadcast("repay_record", null);
				requestSignatureUpload(base64);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}else{
				//签名失败
				Message message = Message.obtain();
				message.what=0xBB04;
				message.arg1=0;//失败
				message.arg2 =5;
				// Failure replies use arg1 0 and arg2 5 on 0xBB04 for signatures and 0xBB05 for
				// phone numbers.
				sendMessage(message, "  签名数据异常  ");
			}
		}else{//手机号返回
DebugLog.log("手机号返回");
			if(msg.arg2==0){//失败
				Message message = Message.obtain();
				message.what=0xBB05;
				message.arg1=0;//失败
				message.arg2 =5;
				sendMessage(message, " 手机号验证错误      请重试");
			}else{//成功
				// This blocks the calling thread for two seconds before confirming completion to
				// the reader.
				waitTwoSeconds();
				String phone = (String) msg.obj;
				DebugLog.log("电话号码"+phone);
				Message message = Message.obtain();
				message.what=0xBB05;
				message.arg1=1;//成功
				message.arg2=10;
				sendMessage(message, "该笔交易已完成按确认后开启新交易");
				requestPhoneUpload(phone);
			}	
		}
	}	
	
	
	
	public void requestPhoneUpload(String phone) {
		// Uses the clientOrderNo of the latest order, so it must run after the order request that
		// set it.
		String jsonStr=PaymentJsonBuilder.uploadConsumePhone(PayResultFormatter.apiToken, payeeNo, clientOrderNo, phone);
		OrderRequest editRequest = new OrderRequest(this);
		DebugLog.log("jsonStr:" + jsonStr);
		
		editRequest.addParam("req", jsonStr);
		RequestManager.getInstance().sendRequest(editRequest, new PhoneCallback(this));
	}
	
	public void parseRepaymentResponse(String type,JSONObject jsonObject){
		// Same decision table as parseTransferResult. The differences are that a pending status
		// goes to handleRepaymentType and that failures are formatted with formatRefundResult.
		try {
			String code=jsonObject.getString("结果");
			String sucflag=jsonObject.getString("订单状态");
			String errmsg=jsonObject.getString("结果描述");
			String apporderid=jsonObject.getString("订单号_输出");
			String str55 = "";
			String str39 = "";
			boolean flag_str55 = false;
			if(jsonObject.has("域55")&&!"".equals(jsonObject.getString("域55"))){
				flag_str55 = true;
				str55 = jsonObject.getString("域55");
				if(jsonObject.has("域39")){
					str39 = jsonObject.getString("域39");
				}				
				DebugLog.log("回写:str55"+str55+" str39:"+str39);
			}
			if("1".equals(code)){
				if("0".equals(sucflag)){
					handleRepaymentType(type);//等待重新查询
				}else if("-1".equals(sucflag)){
					//交易失败
					notifyRepaymentFailed(errmsg,jsonObject);
				}else if("1".equals(sucflag) && !"".equals(apporderid)){
					onRepaymentResult(flag_str55, str55, str39, jsonObject);//交易成功
				}else{
					//交易失败
					notifyRepaymentFailed(errmsg,jsonObject);
				}
			}else if("-1".equals(code)){
				notifyMessage(errmsg);
			}else{				
				notifyMessage(errmsg);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	

	/**
	 * An interruption ends the wait early and is only printed.
	 */
	private void waitTwoSeconds() {
		try {
			Thread.sleep(2000L);
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
	}

	public void parseQueryResult( JSONObject jsonObject) {
		DebugLog.log("parseQuery");
		try {
			String code = jsonObject.getString("结果");
			String sucflag = jsonObject.getString("订单状态");
			String errmsg = jsonObject.getString("结果描述");
			// balance is overwritten before the status is checked, so even a failed reply replaces
			// the stored value. Only status "1" shows it. Every other path uses notifyError, whose
			// arg2 is 30.
			balance = jsonObject.getString("余额_输出");
				DebugLog.log("code"+code);
				DebugLog.log("sucflag"+sucflag);
				DebugLog.log("sucflag"+sucflag);
				String str55 = "";
				String str39 = "";
				boolean flag_str55 = false;
				if(jsonObject.has("域55")&&!"".equals(jsonObject.getString("域55"))){
					flag_str55 = true;
					str55 = jsonObject.getString("域55");
					if(jsonObject.has("域39")){
						str39 = jsonObject.getString("域39");
					}
					DebugLog.log("回写:str55"+str55);
				}
				if ("1".equals(code)) {
					if ("0".equals(sucflag)) {
						notifyError(errmsg);
					} else if ("-1".equals(sucflag)) {
						notifyError(errmsg);
					} else if ("1".equals(sucflag)) {
						replyBalanceResult(flag_str55, str55, str39,balance);
					} else {
						notifyError(errmsg);
					}
				} else if ("-1".equals(code)) {
					notifyError(errmsg);
				} else {
					notifyError(errmsg);
				}
		} catch (JSONException e) {
			DebugLog.log("p e");
			e.printStackTrace();
		}

	}

	public void parseConsumeResult( JSONObject jsonObject) {
		try {
			String code = jsonObject.getString("结果");
			String sucflag = jsonObject.getString("订单状态");
			String errmsg = jsonObject.getString("结果描述");
			String str55 = "";
			String str39 = "";
			String apporderid = jsonObject.getString("订单号_输出");
			boolean flag_str55 = false;
			if(jsonObject.has("域55")&&!"".equals(jsonObject.getString("域55"))){
				flag_str55 = true;
				str55 = jsonObject.getString("域55");
				if(jsonObject.has("域39")){
					str39 = jsonObject.getString("域39");
				}
				DebugLog.log("回写:str55"+str55+" str39:"+str39);
			}
			// Every path except success broadcasts repay_record before its message. A success
			// without write-back reaches replyConsumeResult, which for non-pay requests asks for a
			// signature.
			if ("1".equals(code)) {
				if ("0".equals(sucflag)) {
					sendStatusBroadcast("repay_record", null);
					notifyCheckRecord();
				} else if ("-1".equals(sucflag)) {
					sendStatusBroadcast("repay_record", null);
					notifyMessage(errmsg);
				} else if ("1".equals(sucflag) && !"".equals(apporderid)) {
					replyConsumeResult(flag_str55,str55,str39);
				} else {
					sendStatusBroadcast("repay_record", null);
					notifyMessage(errmsg);
				}
			} else if ("-1".equals(code)) {
				sendStatusBroadcast("repay_record", null);
				notifyMessage(errmsg);
			} else {
				sendStatusBroadcast("repay_record", null);
				notifyMessage(errmsg);
			}
			
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	
	/*
	 * 向后台请求PIN值的判断
	 */
	public void requestBalanceWithPin(){
		// With no network, the method waits two seconds, shows the error on the reader and sends
		// nothing. Otherwise it clears balance and reuses the clientOrderNo set by
		// requestBalanceQuery.
		if (!PayResultFormatter.hasNetworkConnection(TransactionService.this)) {		
			waitTwoSeconds();
			notifyError("网络连接不可用，请稍后重试");
			return;
		}	
		balance = "";
		String jsonStr=PaymentJsonBuilder.queryBalance(TransactionService.this,PayResultFormatter.apiToken,clientOrderNo,payeeNo,payeeSign,payeeName,currentSn,cardNo,trackData,pinData,deviceInfo,mposStatus);
		OrderRequest editRequest = new OrderRequest(this);
		DebugLog.log("jsonStr:******");
		
		editRequest.addParam("req", jsonStr);
		RequestManager.getInstance().sendRequest(editRequest, new QueryCallback(this));
	}
	
	
	/*
	 * 查询转账/还款状态
	 */
	public void requestTransferStatus() {// 查询支付状态		
		// The amount is sent as the text of a double. For example, a rate of "100" becomes
		// "100.0", and any other requestType sends "0.0".
		double transAmount = 0.00;
		if("transferv2".equals(requestType)){
			transAmount=Double.parseDouble(contractInfo.getRate());
		}else if("repaymentv2".equals(requestType)){
			transAmount=Double.parseDouble(profileInfo.getValidDate());
		}
		String jsonStr=PaymentJsonBuilder.queryTransferRepayStatus(TransactionService.this,PayResultFormatter.apiToken,clientOrderNo,currentSn,cardNo,""+transAmount);
		DebugLog.log("requestCheckTransferStatus:" + jsonStr);
		OrderRequest editRequest = new OrderRequest(this);
		editRequest.addParam("req", jsonStr);
		RequestManager.getInstance().sendRequest(editRequest, new CheckTransferStatusCallback(this));
	}
	
	
	public void requestUpdateMpos(){//查询升级后台
		DebugLog.log("****requestUpdateMpos");
		// The request runs synchronously and its reply is returned directly. An empty reply is
		// ignored.
		JSONObject jsonParam = PaymentJsonBuilder.mposCheckUpdate(this, payeeNo, PayResultFormatter.apiToken, currentSn, versionInfo, DebugLog.getDeviceInfo(this));
		JSONObject jsonObject = com.prilalix.util.net.RequestManager.getInstance().sendRequest(getApplicationContext(), jsonParam,
				DebugLog.updateUrl ,false);
		if(jsonObject.length()!=0){
			DebugLog.log("onResponse"+jsonObject.toString());
			try {
				if(jsonObject.has("升级列表")){
       		  JSONArray j = jsonObject.getJSONArray("升级列表");
       		  if(j.length()>0){
       				// The serial is stored inside the saved reply because checkG2File reads the
       				// serial back from it to name the file. The save happens only for a non-empty
       				// upgrade list.
       				jsonObject.put("currentSn", currentSn);
       		    	DebugLog.putString(this, this.getResources().getString(R.string.mpos_update)+currentSn,jsonObject.toString());       				
       				checkG2File();
       			}
				 }
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}
	
	private void checkG2File() {// 检查升级文件
		// The saved reply is stored under the mpos_update resource string plus currentSn, the same
		// key requestUpdateMpos wrote. The file path is storage/<sn>.txt, and the last list entry
		// of type G2 supplies the URL and MD5.
		String str = DebugLog.getString(this,  this.getResources().getString(R.string.mpos_update)+currentSn,"");
		DebugLog.log("----------checkMposUpdate--str："+str);
		if(!"".equals(str)){
			try {
			JSONObject jsonObject = new JSONObject(str);
			if(jsonObject.has("升级列表")){
				String url="";
				String md5="";
				
				String sn=jsonObject.getString("currentSn");		
				String filepath=DebugLog.getStoragePath(this)+"/"+sn+".txt";		
				
				JSONArray j = jsonObject.getJSONArray("升级列表");
				if(j.length()>0){
					for(int i=0;i<j.length();i++){
						JSONObject jb=j.getJSONObject(i);
						if("G2".equals(jb.getString("类型"))){
							url = jb.getString("值");
		    				md5 = jb.getString("MD5");
						}
					}
				}
				DebugLog.log("url:"+url);
				DebugLog.log("path:"+filepath);
				if(!"".equals(url)){
					// An existing file is kept only when its MD5 matches, compared ignoring case.
					// A mismatch deletes it and downloads again, and a missing file is downloaded.
					// An empty URL does nothing.
					if(new File(filepath).exists()){//存在文件，验证
						try {
							FileInputStream bis = new FileInputStream(filepath); 
							DebugLog.log("InputStream"+bis);
						    String md5txt = Md5Util.getMd5(bis);
						    DebugLog.log("md5txt"+md5txt);
						    DebugLog.log("md5"+md5);
						    if(!md5txt.equalsIgnoreCase(md5)){//不相等要删除文件
						    	DebugLog.deleteFile(this, filepath);
						    	startDownloadService(url,filepath);
						    }
						} catch (FileNotFoundException e) {
							e.printStackTrace();
						}
					}else{
						startDownloadService(url,filepath);
					}  		  
				}
			}
			} catch (JSONException e) {

				e.printStackTrace();
			}
		}
	}
	private void startDownloadService(String url, String filepath) {// 启动下载服务	
		DebugLog.log("startDownLoadService"+url+"|");
        Intent intent= new Intent(this, DownloadServiceMposG2.class);
        // The target file path travels under the "splashscreenPath" extra.
        intent.putExtra("splashscreenPath", filepath);
        intent.putExtra("download_url", url);
        startService(intent); 
	}
	/**
	 * 交易发送的类型
	 * @param str
	 */
	private void handleTransferType(String str){
		// Only the type "transfer" polls the status. Any other type asks the user to check the
		// transaction record in the client.
		if ("transfer".equals(str)) {// 查支付结果
			requestTransferStatus();
		} else {
			notifyMessage("请到客户端查看交易记录确认交易");
		}
	}
	/**
	 * 还款发送的类型
	 * @param str
	 */
	private void handleRepaymentType(String str){
		// Uses the same status poll as transfers, because requestTransferStatus chooses its amount
		// by requestType.
		if ("repayment".equals(str)) {// 查支付结果
			requestTransferStatus();
		} else {
			notifyMessage("请到客户端查看交易记录确认交易");
		}
	}
	
	
	/*
	 * 提交消费交易
	 */
	final void requestPayment() {
		// Each call generates a new order number and sends the amount and track data parsed from
		// the card, together with answerData.
		if (!PayResultFormatter.hasNetworkConnection(TransactionService.this)) {		
			waitTwoSeconds();
			notifyNetworkError();
		} else {
			clientOrderNo=PayPluginHelper.generateUuid();//重新生成
			String jsonStr=PaymentJsonBuilder.cardConsume(TransactionService.this,PayResultFormatter.apiToken,clientOrderNo,currentSn,""+amount,cardNo,trackData,payeeNo,payeeName,payeeSign,answerData,deviceInfo,addInfo,mposStatus);
			OrderRequest editRequest = new OrderRequest(this);
			DebugLog.log("jsonStr:******");
			
			editRequest.addParam("req", jsonStr);
			RequestManager.getInstance().sendRequest(editRequest, new CheckConsumeCallback(this));
		}		
	}
	
	/*
	 * 提交转账或还款交易
	 */
	final void requestTransferPayment(String orderType) {
		// orderType is passed through unchanged, and the builder arguments come from contractInfo
		// or profileInfo depending on requestType.
		if (!PayResultFormatter.hasNetworkConnection(TransactionService.this)) {
			waitTwoSeconds();
			notifyNetworkError();
		} else {
			clientOrderNo=PayPluginHelper.generateUuid();//重新生成
			String jsonStr="";
			if("transferv2".equals(requestType)){
				jsonStr=PaymentJsonBuilder.cardTransferRepay(TransactionService.this,PayResultFormatter.apiToken,clientOrderNo,currentSn,contractInfo.getRate(),cardNo,trackData,contractInfo.getContractNo(),contractInfo.getPartyA(),contractInfo.getSignDate(),answerData,deviceInfo,contractInfo.getAmount(),contractInfo.getPartyB(),contractInfo.getCurrency(),contractInfo.getTerm(),contractInfo.getSignerName(),contractInfo.getNotes(),contractInfo.getPayerName(),orderType,mposStatus);
			}else if("repaymentv2".equals(requestType)){
				jsonStr=PaymentJsonBuilder.cardTransferRepay(TransactionService.this,PayResultFormatter.apiToken,clientOrderNo,currentSn,profileInfo.getValidDate(),cardNo,trackData,profileInfo.getName(),profileInfo.getAccount(),profileInfo.getIdNumber(),answerData,deviceInfo,profileInfo.getBankCode(),profileInfo.getPhone(),profileInfo.getBankName(),profileInfo.getCardNo(),profileInfo.getCity(),profileInfo.getPostcode(),profileInfo.getProvince(),orderType,mposStatus);
			}
			OrderRequest editRequest = new OrderRequest(this);
			DebugLog.log("jsonStr:******");
			editRequest.addParam("req", jsonStr);
			RequestManager.getInstance().sendRequest(editRequest, new CheckTransferCallback(this));
		}
	}
	
	
	
	/*
	 * 向后台请求带有pin值的交易
	 */
	private void requestConsumeWithPin() {
		// The PIN requests do not regenerate clientOrderNo. They also send versionInfo and
		// macData, which the other order requests do not.
		if (!PayResultFormatter.hasNetworkConnection(TransactionService.this)) {	
			DebugLog.log("消费没有网");
			waitTwoSeconds();
			notifyMessage("网络连接不可用，请稍后重试");
			return;
			}
		String jsonStr=PaymentJsonBuilder.consumeParam(TransactionService.this,PayResultFormatter.apiToken,clientOrderNo,payeeNo,payeeSign,payeeName,currentSn,cardNo,trackData,pinData,""+amount,deviceInfo,addInfo,mposStatus,versionInfo,macData);
		OrderRequest editRequest = new OrderRequest(this);
		DebugLog.log("jsonStr requestConsume:******");
		
		editRequest.addParam("req", jsonStr);
		RequestManager.getInstance().sendRequest(editRequest, new ConsumeCallback(this));
	}
	
	private void requestTransferWithPin() {
		if (!PayResultFormatter.hasNetworkConnection(TransactionService.this)) {	
			DebugLog.log("消费没有网");
			waitTwoSeconds();
			notifyMessage("网络连接不可用，请稍后重试");
			return;
			}
		String jsonStr=PaymentJsonBuilder.transfer(TransactionService.this,PayResultFormatter.apiToken,clientOrderNo,currentSn,contractInfo.getRate(),cardNo,trackData,contractInfo.getContractNo(),contractInfo.getPartyA(),contractInfo.getSignDate(),deviceInfo,contractInfo.getAmount(),contractInfo.getPartyB(),contractInfo.getCurrency(),contractInfo.getTerm(),contractInfo.getSignerName(),contractInfo.getNotes(),contractInfo.getPayerName(),pinData,mposStatus,versionInfo,macData);
		OrderRequest editRequest = new OrderRequest(this);
		DebugLog.log("jsonStr:******");
		editRequest.addParam("req", jsonStr);
		RequestManager.getInstance().sendRequest(editRequest, new TransferCallback(this));
	}
	private void requestRepaymentWithPin() {
		if (!PayResultFormatter.hasNetworkConnection(TransactionService.this)) {	
			DebugLog.log("消费没有网");
			waitTwoSeconds();
			notifyMessage("网络连接不可用，请稍后重试");
			return;
			}
		String jsonStr=PaymentJsonBuilder.repayment(TransactionService.this,PayResultFormatter.apiToken,clientOrderNo,currentSn,profileInfo.getValidDate(),cardNo,trackData,profileInfo.getName(),profileInfo.getAccount(),profileInfo.getIdNumber(),deviceInfo,profileInfo.getBankCode(),profileInfo.getPhone(),profileInfo.getBankName(),profileInfo.getCardNo(),profileInfo.getCity(),profileInfo.getPostcode(),profileInfo.getProvince(),pinData,mposStatus,versionInfo,macData);
		OrderRequest editRequest = new OrderRequest(this);
		DebugLog.log("jsonStr:******");
		editRequest.addParam("req", jsonStr);
		RequestManager.getInstance().sendRequest(editRequest, new RepaymentCallback(this));
	}
	
	
	/**
	 * 余额查询
	 */
	public void requestBalanceQuery() {// 查询余额
		
		// With no network, the method waits and shows the network error without touching balance.
		// Otherwise it clears balance and starts a new order number that the later PIN query
		// reuses.
		if (!PayResultFormatter.hasNetworkConnection(TransactionService.this)) {	
			waitTwoSeconds();
			notifyNetworkError();
		} else {
		balance="";
		clientOrderNo=PayPluginHelper.generateUuid();
		String jsonStr=PaymentJsonBuilder.cardQueryBalance(TransactionService.this,PayResultFormatter.apiToken,clientOrderNo,currentSn,""+amount,cardNo,trackData,payeeNo,payeeName,payeeSign,answerData,deviceInfo,mposStatus);
		OrderRequest editRequest = new OrderRequest(this);
		DebugLog.log("jsonStr:******");
		
		editRequest.addParam("req", jsonStr);
		RequestManager.getInstance().sendRequest(editRequest, new CheckQueryCallback(this));
		}	
	}

	// 上传签名数据
	public void requestSignatureUpload(String signStr) {
		String jsonStr=PaymentJsonBuilder.uploadConsumeSignature(PayResultFormatter.apiToken, payeeNo, clientOrderNo, signStr);
		OrderRequest editRequest = new OrderRequest(this);
		DebugLog.log("jsonStr:" + jsonStr);
		
		editRequest.addParam("req", jsonStr);
		RequestManager.getInstance().sendRequest(editRequest, new UserSignCallback(this));
	}

	private void onBluetoothConnectionState(Message msg) {
		
		// obj is a map with Name and Mac keys, and arg1 is 1 for connected, 2 for failed, or
		// anything else for disconnected. Only a device matching currentSn by name or currentMac
		// by address is acted on. An empty currentSn matches every named device, because
		// indexOf("") is 0.
		Map<String, Object> params = (Map<String, Object>) msg.obj;
		String name = (String) params.get("Name");
		String mac = (String) params.get("Mac");
		DebugLog.log("蓝牙连接状态通知:name:"+name+"||mac"+mac+"||msg.arg1:"+msg.arg1);
		
		
		if (msg.arg1 == 1) {
			DebugLog.log(name+"连接成功");
		
			if ((name!=null && name.indexOf(currentSn) != -1)||(mac!=null && mac.equals(currentMac))) {
				
				if (!switchingType) {
					sendStatusBroadcast("connect_ok", "");
				}
				breakOff = false;
			}
		} else if (msg.arg1 == 2) {
			DebugLog.log(name+"连接失败");
			if ((name!=null && name.indexOf(currentSn) != -1)||(mac!=null && mac.equals(currentMac))) {
				DebugLog.log("onFirst:"+firstConnect);
				if (firstConnect) {
					firstConnect = false;
					// The first failure gets one blocking rescan. A result of 1 broadcasts
					// recovery and 0 stops the reader with connect_no. A result of 2 means a
					// reconnect was already started, so nothing is broadcast.
					int retVal = scanForBoundMpos();
					DebugLog.log("scanMpos():" + retVal);
					if (retVal == 1) {
						DebugLog.log("一键恢复中");
					sendStatusBroadcast("connect_recovery", "");
					} else if (retVal == 0) {
						DebugLog.log("没有设备");
						stopBluetooth(false);
						sendStatusBroadcast("connect_no", "");
					}
				} else {
					if(breakOff){
						sendStatusBroadcast("connect_break_off", "");
					}else{
						sendStatusBroadcast("connect_fail", "");
					}
				}
			}
		} else {// 断开连接
			DebugLog.log(name+"断开连接");
			if ((name!=null && name.indexOf(currentSn) != -1)||(mac!=null && mac.equals(currentMac))) {
				sendStatusBroadcast("connect_break_off", "");
				breakOff = true;
			}
		}
	}

	/**
	 * Scans with argument 10, and the first device whose name contains currentSn decides the
	 * result. It returns 2 after adopting a new MAC, reporting the binding and reconnecting, and 1
	 * when the MAC is unchanged. Every other outcome, including no manager, returns 0.
	 */
	final int scanForBoundMpos() {
		DebugLog.log("scanMpos");
		
		if (bluetoothManager != null) {
			List<Map<String, Object>> list = new ArrayList<Map<String, Object>>();

			DebugLog.log("扫描设备...");
			boolean isScanSuc = bluetoothManager.scanDevices(10, list);

			if (isScanSuc) {// 扫描
				if (list.size() > 0) {
					DebugLog.log("附近有 " + list.size() + " 个设备");
					for (int i = 0; i < list.size(); i++) {
						Map<String, Object> deviceMap = list.get(i);
						String name = (String) deviceMap.get("Name");
						String mac = (String) deviceMap.get("Mac");
						DebugLog.log("扫描出设备-name："+name+" mac："+mac);
						if (name != null && name.indexOf(currentSn) != -1) {// 绑定设备检查
							DebugLog.log("扫描到用户绑定的设备:" + name);

							if (!currentMac.equals(mac)) {// 未连接
								currentMac = mac;
								requestCompleteBinding(currentMac);
								startConnect(currentMac);
								return 2;
							} else {// 已连接
								return 1;
							}
						}
					}
				} else {
					DebugLog.log("没有发现可用设备");
				}

			} else {// 蓝牙状态异常或者不支持
				DebugLog.log("蓝牙打开失败");
			}
			DebugLog.log("退出连接");
		}
		return 0;
	}

	private void requestCompleteBinding(String newMac) {
		String jsonStr=PaymentJsonBuilder.completeDeviceBinding(payeeNo, payeeSign, "mpos", currentSn, newMac);
		OrderRequest editRequest = new OrderRequest(this);
		DebugLog.log("jsonStr:" + jsonStr);
		
		editRequest.addParam("req", jsonStr);
		RequestManager.getInstance().sendRequest(editRequest, new CompleteBindingCallback(TransactionService.this));
	}

	/**
	 * Shows the failure text on the reader first, then broadcasts transer_complete with the
	 * formatted reply.
	 */
	private void notifyTransferFailed(String str, JSONObject jsonObject) {
		Message msg = Message.obtain();
		msg.what = 0xBB01;
		msg.arg1 = 0;
		sendMessage(msg , str);
		sendStatusBroadcast("transer_complete", PayResultFormatter.formatPayResult(jsonObject));
	}
	
	private void notifyRepaymentFailed(String str, JSONObject jsonObject) {
		Message msg = Message.obtain();
		msg.what = 0xBB01;
		msg.arg1 = 0;
		sendMessage(msg, str);
		sendStatusBroadcast("transer_complete", PayResultFormatter.formatRefundResult(jsonObject));
	}

	/**
	 * With write-back data, this sends field 55 followed by field 39 to the reader as 0xBB02.
	 * Without it, the transfer is shown as finished, with contractInfo.getRate() used as the
	 * amount, and transer_complete is broadcast.
	 */
	private void onTransferResult(boolean flag,String str55,String str39, JSONObject jsonObject) {
		DebugLog.log("transfer_suc");
		if (flag) {				
			Message msg = Message.obtain();
			msg.what = 0xBB02;
			msg.arg1 = 1;
			msg.obj =str55+str39;
			DebugLog.log("发送回写");
			sendMessage(msg,null);
			
		} else {		
			Message msg = Message.obtain();
			msg.what = 0xBB01;
			msg.arg1 = 0;
			double transAmount=Double.parseDouble(contractInfo.getRate());
			sendMessage(msg, "转账成功，金额　"+ new DecimalFormat("######0.00").format(transAmount)+"元");
			sendStatusBroadcast("transer_complete", PayResultFormatter.formatPayResult(jsonObject));
		}
	}
	/**
	 * Mirrors onTransferResult, with profileInfo.getValidDate() as the displayed amount and
	 * formatRefundResult for the broadcast.
	 */
	private void onRepaymentResult(boolean flag,String str55,String str39, JSONObject jsonObject){
		DebugLog.log("rePayment_suc");
		if (flag) {
			DebugLog.log("发送回写");
			Message msg = Message.obtain();
			msg.what = 0xBB02;
			msg.arg1 = 1;
			msg.obj =str55+str39;
			sendMessage(msg,null);
		} else {		
			Message msg = Message.obtain();
			msg.what = 0xBB01;
			msg.arg1 = 0;
			double transAmount=Double.parseDouble(profileInfo.getValidDate());
			sendMessage(msg, "还款成功，金额　"+ new DecimalFormat("######0.00").format(transAmount)+"元");
			sendStatusBroadcast("transer_complete", PayResultFormatter.formatRefundResult(jsonObject));
		}
	}	
	private void replyConsumeResult(boolean flag,String str55,String str39  ) {
		if (flag) {			
			Message msg = Message.obtain();
			msg.what = 0xBB02;
			msg.arg1 = 1;
			DebugLog.log("发送回写");
			msg.obj =str55+str39;
			sendMessage(msg,null);
		} else {
			// For pay requests the flow ends with notifyPaySuccess. Otherwise 0xBB01 with arg1 1
			// prompts for the cardholder's signature, which the reader returns as 0xAA08.
			if("pay".equals(requestType)){
				notifyPaySuccess();				
			}else{			
			Message msg = Message.obtain();
			msg.what = 0xBB01;
			msg.arg1 = 1;
			sendMessage(msg, "   交易成功按  确认后持卡人签名");
			}
		}
	}

	/**
	 * The balance parameter shadows the field. The display uses arg2 30, like notifyError.
	 */
	private void replyBalanceResult(boolean flag,String str55,String str39,String balance) {
		if (flag) {			
			Message msg = Message.obtain();
			msg.what = 0xBB02;
			msg.arg1 = 1;
			DebugLog.log("发送回写");
			msg.obj =str55+str39;
			sendMessage(msg,null);
		} else {			 
			Message msg = Message.obtain();
			msg.what = 0xBB01;
			msg.arg1 = 1;
			msg.arg2 = 30;
			sendMessage(msg, "  卡内余额：  　  " + balance + "元");
		}
	}

	private void destroyBluetooth(boolean isDestroy) {
		DebugLog.log("mposDestroy####");
		// After release the manager is set to null, so the next start creates a new one through
		// the first branch of connectDevice.
		if (bluetoothManager != null) {// 执行关闭操作后bluetoothManager为null
			btStopping = true;
			connectState = -1;
			bluetoothManager.release();
			bluetoothManager = null;
		}

	}

	/**
	 * Unlike destroyBluetooth, this keeps the manager, so a later start with the same type clears
	 * btStopping and reconnects through startConnect.
	 */
	private void stopBluetooth(boolean flag) {
		DebugLog.log("stopBTdev####");
		if (bluetoothManager != null) {
			btStopping = true;
			connectState = -1;
			bluetoothManager.stop(flag);

		}
	}

	final void notifyMessage(String str) {
		Message msg = Message.obtain();
		msg.what = 0xBB01;
		msg.arg1 = 0;
		sendMessage(msg, str);
	}

	/**
	 * Differs from notifyMessage only in setting arg2 to 30.
	 */
	final void notifyError(String str) {
		Message msg = Message.obtain();
		msg.what = 0xBB01;
		msg.arg1 = 0;
		msg.arg2 = 30;
		sendMessage(msg, str);
	}

	/**
	 * A non-null text replaces obj with a one-entry map under Title. With a null text, the
	 * caller's obj is kept, such as write-back hex or switch parameters. Without a manager, the
	 * message is dropped and connect_fail is broadcast instead.
	 */
	private void sendMessage(Message msg, String str) {
		if (str != null) {
			Map<String, Object> params = new HashMap<String, Object>();
			params.put("Title", str);
			msg.obj = params;
		}
		if (bluetoothManager != null) {
			bluetoothManager.sendMessage(msg);
		} else {
			sendStatusBroadcast("connect_fail", "");
		}
	}
	
	/**
	 * Each is parsed only for its own request type in onStartCommand and read only where
	 * requestType matches that type.
	 */
	ContractInfo contractInfo;
	ProfileInfo profileInfo;
	private String trackData = null;
	private String amountData = null;
	private String macData = "";
	private String pinData = null;
	private String mposStatus = "";
	private boolean btStopping = false;
	BluetoothManager bluetoothManager = null;
	private String deviceInfo = "";
	private String amount = "0";

	String payeeNo;
	private String payeeName;
	private String payeeSign;
	private String balance = "";
	private String answerData = "";
	private String addInfo = "";
	/**
	 * The default matches no special case, so a service started without a type takes the consume
	 * path with track type 2.
	 */
	String requestType = "consume";

	private String versionInfo = "";
	private String cardNo = "DDDD";

}
