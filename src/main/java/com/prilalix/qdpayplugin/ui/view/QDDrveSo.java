/*
 * Lazily created shared object that loads three card-reader drivers by reflection, follows headset
 * and call events, and runs swipe flows. initADX must run first: it fills adxDriverList, and with
 * an activity present it registers the headset/media-button receiver and the call-state listener.
 * getCurrentDriver starts one driver by type and version and records its index. tSwipeCard and
 * oSwipeCard read track data through it, work out the serial number and card number, and report
 * each step to driveListener. Failures go out as numeric codes through setHandleListener. Device
 * status goes to elfinSatatusListener and is stored in elflnStatus.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

import com.prilalix.adx.Device;
import com.prilalix.adx.OnRecvDataListener;
import com.prilalix.adx.QDLinkBase;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.receiver.HeadsetReceiver;
import com.prilalix.qdpayplugin.ui.callback.CodeCallback;
import com.prilalix.qdpayplugin.ui.callback.MessageCallback;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Semaphore;

public class QDDrveSo implements OnRecvDataListener {

	/**
	 * The first call to getInstance decides the activity; while instance is non-null, later
	 * arguments are ignored.
	 */
	public static QDDrveSo instance = null;

	public static QDDrveSo getInstance(QDPayPluginActivity mainActivity) {
		if (instance == null) {
			instance = new QDDrveSo(mainActivity);
		}
		return instance;
	}

	QDPayPluginActivity mainActivity;
	
	HeadsetReceiver currentBroadcastReceiver;

	private CodeCallback elfinSatatusListener;
	private MessageCallback driveListener;

	private String elfinNum;
	public QDLinkBase qdadx;
	private int elflnStatus = 0;

	static String TAG = "System.out";

	/**
	 * The three arrays share one index: entry ii gives the class name, the type ("T" or "O") and
	 * the version that getCurrentDriver matches against.
	 */
	private String[] adxDriverCalssNameList = { //adx驱动类名称列表
	"com.prilalix.adx.t26.QDLink",//双向驱动
			"com.prilalix.adx.o13.QDLink",//单向驱动
			"com.prilalix.adx.o14.QDLink" //单向驱动
	};
	private String[] adxDriverTypeList = { "T", "O", "O" }; //adx驱动类型列表
	private int[] adxDriverVersionList = { 26, 13, 14 }; //adx驱动版本列表
	
	/**
	 * Filled by initAdxDriver in order; the loop stops at the first exception, so an entry can
	 * stay null, and every user checks for null.
	 */
	QDLinkBase[] adxDriverList = new QDLinkBase[] {null,null,null}; //adx驱动列表对象

	/**
	 * Index of the driver last started by getCurrentDriver, or -1 when none is running;
	 * stopAdxThread and a negative handsetPlug reset it after stop().
	 */
	int currentDriverIndex = -1;
	
	int currentAdxType = 0;
	
	Semaphore adxStartSemaphore = new Semaphore(1); // adx驱动启动信号量
	
	private Device adxDevice = null;  //adx设备类

	private final int HEADSET_UNKNOW = -1;
	private final int HEADSET_OUT = 0;
	private final int HEADSET_IN = 1;
	private final int HEADSET_EARPHONE = 2;

	int handsetEarphoneState = HEADSET_OUT;
	/**
	 * startAdxThread starts a swipe only when this equals HEADSET_IN; the swipe methods compare it
	 * with 1 directly.
	 */
	int handsetPlugState = HEADSET_UNKNOW; //初始值为HEADSET_UNKNOW(-1)

	private boolean isFirstBrush = true;
	
	private boolean isInitADX = false;
	private boolean onPasswordView = false;
	private boolean onReceiveData = true;

	/**
	 * oSwipeCard compares this with sampleRateInHz: on the first one-way swipe 0 != 8000, so the
	 * driver is released once, tmp becomes 8000, and later swipes skip the release unless
	 * sampleRateInHz changes.
	 */
	int tmpSampleRateInHz = 0;

	int sampleRateInHz = 8000;

	private QDDrveSo(QDPayPluginActivity mainActivity) {
		this.mainActivity = mainActivity;
	}
	
	private QDDrveSo() {
		
	}

	/**
	 * Only the first character is tested: "A12" and "9x!" pass, while null, "" and "-12" fail;
	 * null is safe because the empty test is false and str != null then short-circuits before
	 * charAt.
	 */
	private boolean isUsefulNum(String str) {

		boolean isUseful = false;

		if (!"".equals(str) && str != null) {

			char firstChar = str.charAt(0);

			if ((firstChar >= '0' && firstChar <= '9')
					|| (firstChar >= 'a' && firstChar <= 'z')
					|| (firstChar >= 'A' && firstChar <= 'Z')) {
				isUseful = true;
			}

		}

		return isUseful;
	}

	/**
	 * Only presence shows in logs: null or empty becomes "", and any other value becomes "***".
	 */
	private String maskLogValue(String value) {
		return value == null || "".equals(value) ? "" : "***";
	}

	/**
	 * 设置当前设备状态
	 * 
	 */
	final void setCurrentDeviceStatus(int currentStatus) { //设置设备当前状态

		PayPluginHelper.logDebug("设置状态：" + currentStatus);

		if (elfinSatatusListener != null) {
			elfinSatatusListener.onCode(currentStatus);
		} else {
			PayPluginHelper.logDebug("elfinSatatusListener==null");
		}

		// The listener gets the raw status, but the stored status maps 4 to 2; every other value
		// is stored unchanged.
		setElflnStatus(currentStatus == 4 ? 2
				: currentStatus);
	}

	/**
	 * 处理设备监听错误码
	 * 
	 * @param currentStatus
	 */
	final void setHandleListener(int currentStatus) {

		// Codes are dropped silently when no listener is set, as after onDestroy clears it.
		if (driveListener != null) {
			driveListener.onErrorCode(currentStatus);
		}
	}

	@Override
	public void OnRecvDataNotify(int dataLen, int state, String data) {

		PayPluginHelper.logKeyValue(TAG, "dataLen:" + dataLen + " state:"
				+ state);

		if (data != null) {
			// Upper-cases the data and removes every F anywhere in it, so "12fF34" becomes "1234".
			String dataStr = data.toUpperCase().replaceAll("F", "");
			
			if (driveListener != null) {
				driveListener.onMessage(dataStr);
			}
		}
		PayPluginHelper.logDebug("dataLen:" + dataLen + " state:" + state);
		// Maps driver states to listener codes: 1 marks data as receiving and sends 14, 3
		// (complete) sends 15, and -5 passes through; any other state sends nothing.
		if (state == 1) {
			setOnReceiveData(true);
			setHandleListener(14);
		} else if (state == 3) {
			PayPluginHelper.logKeyValue(TAG, "trackData :数据接收完成");
			setHandleListener(15);
		} else if (state == -5) {
			setHandleListener(-5);
		}
	}
	
	public void callHandle(int state) {
		
		for (int ii = 0; ii < adxDriverList.length; ii++) {
			
			if (adxDriverList[ii] != null) {
				// Every loaded driver gets the state, and slots left null by initAdxDriver are
				// skipped.
				adxDriverList[ii].callHandler(state);
			}
		}
	}
	
	public void getAdxStatus() {
		
		PayPluginHelper.logDebug("设备状态检测方法--开始--handsetPlugState:"+handsetPlugState);
		
		// Each call starts a new DeviceCheckThread and returns at once.
		DeviceCheckThread deviceCheckThread = new DeviceCheckThread(this);
		deviceCheckThread.start();			
	}

	public int getCurrentAdxType() {
		return currentAdxType;
	}
	
	/**
	 * Returns null when no entry matches, leaving the current driver running. On a switch the old
	 * driver is stopped and released before the new one starts. An entry that initAdxDriver left
	 * null matches nothing.
	 */
	public QDLinkBase getCurrentDriver(String driverType, int driverVersion) {
		
		QDLinkBase instance = null;
		
		for (int ii = 0; ii < adxDriverCalssNameList.length; ii++) {
			
			// Both type and version must match: with versions 26, 13 and 14, asking for ("T", 13)
			// finds nothing and returns null.
			if (adxDriverTypeList[ii].equals(driverType) && adxDriverVersionList[ii] == driverVersion && adxDriverList[ii] != null) {
				
				if (currentDriverIndex >= 0) {
					
					if (currentDriverIndex != ii) {
						
						adxDriverList[currentDriverIndex].stop();
						adxDriverList[currentDriverIndex].release();
						
						currentDriverIndex = ii;
						
						adxDriverList[ii].setApduType(1);
						
						adxDriverList[ii].start();
						
						instance = adxDriverList[ii];
					} else {
						// The driver already current is started again without a stop or release.
						adxDriverList[ii].start();
						adxDriverList[ii].setApduType(1);
						instance = adxDriverList[ii];
					}
				} else {
					currentDriverIndex = ii;
					adxDriverList[ii].setApduType(1);
					adxDriverList[ii].start();
					instance = adxDriverList[ii];
				}
				
				break;
			}
		}
		
		return instance;
	}

	public void getDeviceNumber() {

		// Takes the two-way driver at the version PayPluginHelper matched; the SID is cleaned like
		// received data, and a null SID is reported as an empty message.
		qdadx = getCurrentDriver("T", PayPluginHelper.matchedDriverVersion);

		String SID = qdadx.getSID(null);

		if (SID != null) {

			SID = SID.toUpperCase().replaceAll("F", "");

			if (driveListener != null) {
				driveListener.onMessage(SID);
			}
		}else{
			if (driveListener != null) {
				driveListener.onMessage("");
			}
			
		}
	}

	public MessageCallback getDriveListener() {
		return driveListener;
	}

	public String getElfinNum() {
		return elfinNum;
	}

	public CodeCallback getElfinSatatusListener() {
		return elfinSatatusListener;
	}

	public int getElflnStatus() {
		return elflnStatus;
	}

	public String getEncrypt(String dataSrc, String privateKey, String modulus,
			String publicKey) {
		PayPluginHelper.logDebug("getEncrypt:");
		// Returns "" instead of encrypting while no driver has been chosen by a swipe or
		// getDeviceNumber.
		return qdadx != null ? qdadx.getEncData(dataSrc, privateKey,
				modulus, publicKey)
				: "";
	}

	/**
	 * 获取 Handset插拔 的 状态
	 * 
	 */
	public int getHandsetPlugState() { // 获取 Handset插拔 的 状态
		return handsetPlugState;
	}

	public String getTerminalno(String randomnum) {
		
		return "";
	}

	/**
	 * 处理耳机插入 / 拨出
	 * 
	 */
	public void handsetPlug(int handsetPlugState) { // 处理耳机插入 / 拨出

		// All loaded drivers learn the new plug state before any status check or stop happens.
		for (int ii = 0; ii < adxDriverList.length; ii++) {
			
			if (adxDriverList[ii] != null) {
				adxDriverList[ii].setHandsetPlug(handsetPlugState);
			}
		}
		
		// Any non-negative state re-arms isFirstBrush and starts a status check; a negative state
		// stops the running driver without releasing it and clears currentDriverIndex.
		if (handsetPlugState >= 0) {
			isFirstBrush = true;
			getAdxStatus();
		} else {
			
			if (currentDriverIndex >= 0) {
				adxDriverList[currentDriverIndex].stop();
				currentDriverIndex = -1;
			}
		}
	}
	
	public void initADX() {

		// Set before loading, so it reads true even when initAdxDriver returns false.
		isInitADX = true;

		if (adxDevice == null) {
			
			adxDevice = new Device();
		}
		
		boolean isInit = initAdxDriver();
		
		if (isInit) {
			PayPluginHelper.logKeyValue(TAG, "OK!");
		} else {
			PayPluginHelper.logKeyValue(TAG, "Error!");
		}
		
		// With no activity, neither the headset receiver nor the call-state listener is
		// registered.
		if(mainActivity != null){
			currentBroadcastReceiver = new HeadsetReceiver(); //实例化广播接受者
			currentBroadcastReceiver.setCallback(new EarphoneStateListener(this)); //设置广播接受者监听
			IntentFilter iFilter = new IntentFilter();  
			iFilter.addAction(Intent.ACTION_HEADSET_PLUG); //添加action  耳机插入广播监听
			iFilter.addAction(Intent.ACTION_MEDIA_BUTTON); //添加action  耳机按钮按下广播监听
			iFilter.setPriority(Integer.MAX_VALUE); //设置最高优先级
			PayPluginHelper.logDebug("注册广播");
			mainActivity.registerReceiver(currentBroadcastReceiver, iFilter);
			
			TelephonyManager tm = (TelephonyManager) mainActivity.getSystemService(mainActivity.TELEPHONY_SERVICE);
			tm.listen(new CallStateListener(this), PhoneStateListener.LISTEN_CALL_STATE);
		}
	}
	
	public boolean initAdxDriver() {
		boolean isAppInitOK = false;
		
		try {
			
			for (int ii = 0; ii < adxDriverCalssNameList.length; ii++) {
				
				// Each class is loaded by name and its getInstance(Context) is invoked
				// reflectively; a missing class or method throws, stops the loop and makes the
				// result false.
				Class<?> clazz = Class.forName(adxDriverCalssNameList[ii]);
				
				Method macMethod = clazz.getDeclaredMethod("getInstance", Context.class);
				
				adxDriverList[ii] = (QDLinkBase)macMethod.invoke(clazz, mainActivity);
			}
			
			isAppInitOK = true;
		} catch (Exception e) {
			PayPluginHelper.logKeyValue(TAG, "e:" + e.getMessage());
		}
		
		return isAppInitOK;
	}

	public boolean isFirstBrush() {
		return isFirstBrush;
	}
	
	public boolean isInitADX() {
		return isInitADX;
	}

	public boolean isOnPasswordView() {
		return onPasswordView;
	}

	public boolean isOnReceiveData() {
		return onReceiveData;
	}
	
	/**
	 * One-way swipe flow on the calling thread: choose the "O" driver, read track data, resolve
	 * the serial number, look up its key pair, decode the card number and report to driveListener.
	 * Codes: -21 no driver, 13 not ready, 12 missing keys, 3 bad swipe.
	 */
	public void oSwipeCard() {
		
		PayPluginHelper.logDebug("获取单向刷卡驱动 ");
		
		qdadx = getCurrentDriver("O", PayPluginHelper.matchedDriverVersion);
		
		if (qdadx != null) {
			if (tmpSampleRateInHz != sampleRateInHz) {
				qdadx.release();
			}

			tmpSampleRateInHz = sampleRateInHz;

			byte state = qdadx.getStatus();// 获取当前状态

			PayPluginHelper.logKeyValue(TAG, "单向设备状态 adx.getStatus():" + state);

			// A status of 0 or less skips the swipe, and 13 is raised only while the headset is in
			// and the driver runs.
			if (state > 0) {
				PayPluginHelper.logKeyValue(TAG, "单向设备-等待刷卡！！");
				// The listener is attached only around getTrackData, so OnRecvDataNotify progress
				// reaches driveListener during this swipe and not after.
				qdadx.setOnRecvDataListener(this); // 设置刷卡数据监听

				PayPluginHelper.logKeyValue(TAG, "调用刷卡函数开始");

				if (Build.MODEL.equalsIgnoreCase("GT-I9505")) {
					qdadx.setBstd(0.005);
				}
				String trackData = qdadx.getTrackData(-1); // 执行刷卡方法;

				PayPluginHelper.logKeyValue(TAG, "调用刷卡函数结束");

				qdadx.setOnRecvDataListener(null); // 设置刷卡数据监听无效

				PayPluginHelper.logKeyValue(TAG, "单向trackData:" + maskLogValue(trackData));

				// More than 4 characters counts as a swipe; shorter non-empty data only clears
				// isFirstBrush, and short or null data raises 3 only while plugged in and running.
				if (trackData != null && trackData.length() > 4) {

					if(driveListener != null){
						driveListener.onMessageWithCode(trackData, state);
					}

					// The serial number comes from the track data when the driver yields one,
					// otherwise from elfinNum set earlier.
					String serialNumber = qdadx.getSID(trackData);

					if (serialNumber == null) {
						serialNumber = getElfinNum();
					}

					PayPluginHelper.logKeyValue(TAG, "单向serialNumber:"
							+ serialNumber);

					if (isUsefulNum(serialNumber)) {
						
						if(driveListener != null){
							driveListener.onMessage(serialNumber);
						}

						List<String> keyList = PayPluginHelper
								.getKeyPair(serialNumber);

						// Index 0 is the public key and 1 the private key; any other size, or
						// either key empty, reports 12 without decoding.
						if (keyList.size() == 2) {

							String publicKey = keyList.get(0);
							PayPluginHelper
									.logKeyValue(TAG, "publicKey :" + maskLogValue(publicKey));

							String privateKey = keyList.get(1);
							PayPluginHelper.logKeyValue(TAG, "privateKey :"
									+ (privateKey == null || "".equals(privateKey) ? "" : "***"));

							if ("".equals(publicKey) || "".equals(privateKey)) {
								setHandleListener(12);
							} else {

								// 单向
								String cardNumber = qdadx.getCardNumber(
										trackData, publicKey, privateKey);

								PayPluginHelper.logKeyValue(TAG, "cardNumber"
										+ maskLogValue(cardNumber));

								// A null or empty card number is a failed swipe: code 3, and
								// isFirstBrush turns false.
								if (cardNumber == null
										|| "".equals(cardNumber)) {// 刷卡失败

									setHandleListener(3);

									isFirstBrush = false;

								} else {
									if(driveListener != null){
										driveListener.onPayDetails(cardNumber, serialNumber, "O", publicKey, privateKey, trackData);
									}
								}
							}
						} else {
							setHandleListener(12);
						}

					} else {
						setHandleListener(3);
					}
				} else {

					if (trackData != null && trackData.length() > 0) {
						isFirstBrush = false;
					}

					if (handsetPlugState == 1 && qdadx.isRuning()) {
						setHandleListener(3);
					}
				}
			} else {

				if (handsetPlugState == 1 && qdadx.isRuning()) {
					setHandleListener(13);
				}
			}
		} else {
			PayPluginHelper.logKeyValue(TAG, "单向设备-无法获得对应的驱动！！");
			setHandleListener(-21);
		}
	}

	public void onDestroy() {
		PayPluginHelper.logDebug("QDDriveSo  onDestroy");
		// Listeners are cleared before ReleaseThread starts, so codes raised during release are
		// dropped.
		driveListener = null;
		elfinSatatusListener = null;
		
		ReleaseThread releaseThread = new ReleaseThread(this);
		releaseThread.start();
	}

	public void setCurrentAdxType(int currentAdxType) {
		this.currentAdxType = currentAdxType;
	}

	public void setDriveListener(MessageCallback driveListener) {
		this.driveListener = driveListener;
	}

	public void setElfinNum(String elfinNum) {
		this.elfinNum = elfinNum;
	}

	/**
	 * 设置设备状态监听
	 * 
	 */
	public void setElfinSatatusListener(CodeCallback elfinSatatusListener) { // 设置监听

		this.elfinSatatusListener = elfinSatatusListener;

	}

	public void setElflnStatus(int elflnStatus) {
		this.elflnStatus = elflnStatus;
	}

	public void setFirstBrush(boolean isFirstBrush) {
		this.isFirstBrush = isFirstBrush;
	}

	public void setHandsetPlugState(int handsetPlugState) {
		this.handsetPlugState = handsetPlugState;
	}

	public void setInitADX(boolean isInitADX) {
		this.isInitADX = isInitADX;
	}

	public void setOnPasswordView(boolean onPasswordView) {
		this.onPasswordView = onPasswordView;
	}

	public void setOnReceiveData(boolean onReceiveData) {
		this.onReceiveData = onReceiveData;
	}
	
	public void startAdxThread() {
		
		PayPluginHelper.logKeyValue(TAG, "开始线程");

		// A swipe thread starts only off the password view with the headset state HEADSET_IN; both
		// other cases log the same message.
		if (!onPasswordView) {
			if (handsetPlugState == HEADSET_IN) {
				
				SwipeCardThread swipeCardThread = new SwipeCardThread(this);
				swipeCardThread.start();
			} else {
				PayPluginHelper.logDebug("当前是在加密界面");
			}
		} else {
			PayPluginHelper.logDebug("当前是在加密界面");
		}

	}
	
	public void stopAdxThread() {
		
		PayPluginHelper.logKeyValue(TAG, "停止线程");

		PayPluginHelper.logKeyValue(TAG, "currentDriverIndex:"+currentDriverIndex);
		
		
		
		if (currentDriverIndex >= 0) {
			// Stops the current driver without releasing it, so handsetPlug and getCurrentDriver
			// see no driver as current.
			adxDriverList[currentDriverIndex].stop();
			currentDriverIndex = -1;
		}
	}
	
	/**
	 * 使用双向驱动 从硬件获取 卡号数据
	 * 
	 */
	public void tSwipeCard() {

		PayPluginHelper.logDebug("刷卡线程--双向设备 --开始");
		
		// The two-way driver is looked up only when qdadx is null, so a driver already chosen by
		// an earlier call is reused.
		if (qdadx == null) {
			
			qdadx = getCurrentDriver("T", PayPluginHelper.matchedDriverVersion);
			
			if (qdadx != null) {
				qdadx.setRateType(1);
			}
		}
		

		if (qdadx != null) {// 不为空

			PayPluginHelper.logDebug("刷卡线程--双向设备--状态 " + 16);

			PayPluginHelper.logKeyValue(TAG, "刷卡线程--双向设备-等待刷卡！！");

			qdadx.setOnRecvDataListener(this);

			PayPluginHelper.logKeyValue(TAG, "调用刷卡函数开始");

			String trackData = qdadx.getTrackData(-1);

			PayPluginHelper.logKeyValue(TAG, "调用刷卡函数开始");

			qdadx.setOnRecvDataListener(null);

			PayPluginHelper.logKeyValue(TAG, "双向trackData:" + maskLogValue(trackData));

			if (trackData != null  && trackData.length() > 4) {
				
				if(driveListener != null){
					// Two-way swipes report the fixed status 16 with the track data, where
					// oSwipeCard reports the device status.
					driveListener.onMessageWithCode(trackData, 16);
				}
				
				String serialNumber = getElfinNum();// 获取小精灵序列号

				// The serial number comes only from elfinNum; if it is null or empty, 3 is
				// reported even though track data arrived.
				if (serialNumber != null && !"".equals(serialNumber)) {

					PayPluginHelper.logKeyValue(TAG, "双向小精灵serialNumber:" + serialNumber);
					
					if(driveListener != null){
						driveListener.onMessage(serialNumber);
					}
					
					// Empty keys are passed because the two-way path decodes without a key pair.
					String cardNumber = qdadx.getCardNumber(trackData, "", "");// 双向

					PayPluginHelper.logKeyValue(TAG,
							"cardNumber:"+maskLogValue(cardNumber));

					if (cardNumber == null || "".equals(cardNumber)) {// 刷卡失败

						setHandleListener(3);

						isFirstBrush = false;

					} else {
						
						if(driveListener != null){
							driveListener.onPayDetails(cardNumber, serialNumber, "T", "", "", trackData);
						}
					}


				} else{
					
					setHandleListener(3);
				}
			} else {

				if (trackData != null && trackData.length() > 0) {
					isFirstBrush = false;
				}

				if (handsetPlugState == 1 && qdadx.isRuning()) {
					setHandleListener(3);
				}
			}

		} else {//为空，提示
			PayPluginHelper.logKeyValue(TAG, "双向设备-无法获得对应的驱动！！");
			
			setHandleListener(-21);
			
		}

	}
}
