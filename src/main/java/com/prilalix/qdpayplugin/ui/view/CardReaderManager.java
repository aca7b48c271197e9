/*
 * Drives the audio-jack card reader as a lazily created singleton. start loads the two driver
 * classes by reflection into drivers and registers a headset receiver and a call-state listener.
 * Headset events arrive through HeadsetListener, which sets handsetPlugState and earphoneState
 * before calling onHandsetPlug. startCardReading launches a CardSwipeThread. That thread holds
 * startLock while readSingleDirectionCard opens the "O"/13 driver, waits for track data, derives
 * the serial and card number and reports them through dataCallback. Status codes go to
 * statusListener, and step or error codes go to dataCallback.onErrorCode.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.content.Context;
import android.content.IntentFilter;
import android.telephony.TelephonyManager;

import com.prilalix.adx.Device;
import com.prilalix.adx.OnRecvDataListener;
import com.prilalix.adx.QDLinkBase;
import com.prilalix.qdpayplugin.receiver.HeadsetReceiver;
import com.prilalix.qdpayplugin.ui.callback.CodeCallback;
import com.prilalix.qdpayplugin.ui.callback.MessageCallback;
import com.prilalix.qdpayplugin.util.PayPluginHelper;

import java.lang.reflect.Method;
import java.util.List;
import java.util.concurrent.Semaphore;

public class CardReaderManager implements OnRecvDataListener {	    
    /**
     * Log key shared with the helper threads in this package.
     */
    static String logTag = "System.out";
    
    /**
     * Set on each read from openLink, and null when the "O"/13 driver is not loaded.
     */
    public QDLinkBase currentLink;
    /**
     * Used as the serial whenever the driver's getSID returns null for a swipe.
     */
    private String fallbackSerialNumber;

    private CodeCallback statusListener;
    private MessageCallback dataCallback;
    /**
     * CardSwipeThread reads a card only while this is 0, and both constructors set 0.
     */
    int driverMode;
    /**
     * Holds a single permit. CardSwipeThread uses tryAcquire, so a swipe thread that starts while
     * another is reading skips its read instead of queueing.
     */
    Semaphore startLock;
    
    
    /**
     * Goes false after a short non-empty track or an empty card number, and back to true when the
     * headset reports a non-negative state.
     */
    private boolean cardReadable;
    
    /**
     * notifyStatus stores incoming codes directly, mapping only 4 to STATE_BUSY, so state can hold
     * values outside these constants.
     */
    private final int STATE_NONE = -1;
    private final int STATE_IDLE = 0;
    private final int STATE_READY = 1;
    private final int STATE_BUSY = 2;
    private int state = STATE_IDLE;


    
    private boolean started;
    /**
     * While true, startCardReading starts no swipe thread.
     */
    private boolean encryptMode;

    /**
     * CardSwipeThread sets this false when it begins, and a type 1 notification in
     * OnRecvDataNotify sets it back to true.
     */
    private boolean readerIdle;

    /**
     * Gives the same defaults as the Context constructor but leaves context null, so start would
     * skip receiver registration and loadDrivers would pass null to each driver's getInstance.
     */
    private CardReaderManager(){
    
            this.driverMode = 0;
            this.startLock = new Semaphore(1);
            earphoneState = 0;

            // -1 means no headset event has arrived yet. startCardReading needs 1, so no swipe can
            // start before the first plug event.
            this.handsetPlugState = -1;
            this.cardReadable = true;
            this.started = false;
            this.encryptMode = false;
            this.readerIdle = true;
            
    }
    
    public void setDataCallback(MessageCallback dataCallback) {
		this.dataCallback = dataCallback;
	}

	public void setStatusListener(CodeCallback statusListener) {
		this.statusListener = statusListener;
	}

    
    public static CardReaderManager instance;
    
    private CardReaderManager(Context context){
    	this.driverMode = 0;
        this.startLock = new Semaphore(1);
        earphoneState = 0;

        this.handsetPlugState = -1;
        this.cardReadable = true;
        this.started = false;
        this.encryptMode = false;
        this.readerIdle = true;
        this.context = context;
    }
    
    /**
     * The context from later calls is ignored until CardReaderReleaseThread clears instance. After that,
     * the next call builds a new manager.
     */
    public static CardReaderManager getInstance(Context context){
    	
    	if (instance==null) {
    		instance = new CardReaderManager(context);
    	}
		
    	return instance;
    }
    
    private Device device = null;

    Context context;
    HeadsetReceiver headsetReceiver;
    /*加载驱动并注册耳机、来电监听*/
    public void start(){
    	
        started = true;
        if (this.device == null) {
            device = new Device();
        }
        
        if (this.loadDrivers()) {
            
            PayPluginHelper.logKeyValue(logTag, "OK!");
        } else {
            
            PayPluginHelper.logKeyValue(logTag, "Error!");
            
        }
 
        if (this.context!=null) {
        	
            this.headsetReceiver = new HeadsetReceiver();
            this.headsetReceiver.setCallback(new HeadsetListener(this));
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction("android.intent.action.HEADSET_PLUG");
            intentFilter.addAction("android.intent.action.MEDIA_BUTTON");
            // 2147483647 is Integer.MAX_VALUE, the highest receiver priority, so this receiver
            // gets ordered broadcasts ahead of lower-priority receivers.
            intentFilter.setPriority(2147483647);
            PayPluginHelper.logDebug("注册广播");
            this.context.registerReceiver(this.headsetReceiver, intentFilter);

            ((TelephonyManager) this.context.getSystemService("phone")).listen(new PhoneCallListener(this), 32);
        }
        
    }

    /**
     * Forwards the code before recording it. For example, 4 is stored as STATE_BUSY (2) and -1 is
     * stored as -1.
     */
    final void notifyStatus(int state) {
    	
    	PayPluginHelper.logDebug("设置状态："+state);
        if (this.statusListener!=null) {
			this.statusListener.onCode(state);
		}else{
			PayPluginHelper.logDebug("elfinSatatusListener==null");
		}
        
        this.setState(state == 4 ? STATE_BUSY : state);
        
    }

    /**
     * Step and error codes travel through onErrorCode and are dropped once release has cleared
     * dataCallback.
     */
    final void notifyStep(int step) {
    	if (this.dataCallback!=null) {
    		this.dataCallback.onErrorCode(step);
    	}
    }
    
    
	/**
	 * HeadsetListener sets this to 2 when the headset reports state 2 and to 0 on unplug.
	 */
	int earphoneState = 0;

	int handsetPlugState;
	/**
	 * driverClassNames, driverTypeCodes, driverTypeIds and drivers are parallel arrays. Index 0 is
	 * "T"/26 and index 1 is "O"/13, and drivers has two slots, so a new entry needs a slot in
	 * every array.
	 */
	private String[] driverClassNames = {"com.prilalix.adx.t26.QDLink", "com.prilalix.adx.o13.QDLink"};
    private String[] driverTypeCodes = {"T", "O"};
    private int[] driverTypeIds = {26, 13};
    
    
    /**
     * Passes the raw state to every loaded driver. A non-negative state marks the card readable
     * and starts a device check. A negative one stops the active driver and resets activeIndex, so
     * the next openLink starts a driver without stopping the old one.
     */
    public void onHandsetPlug(int state){
		
		int i;
        for (i = 0; i<this.drivers.length; i++){
            if (this.drivers[i] != null){
            	this.drivers[i].setHandsetPlug(state);
            }
        } 
        
        if (state >= 0){
            cardReadable = true;
            checkDeviceState();
        }else{
        	
            if (this.activeIndex >= 0) {
                this.drivers[this.activeIndex].stop();
                this.activeIndex = -1;
            }
        }
    }
    
    public void setFallbackSerialNumber(String fallbackSerialNumber){
        this.fallbackSerialNumber = fallbackSerialNumber;
    }

    public void setCardReadable(boolean cardReadable){
        this.cardReadable = cardReadable;
    }
    
    /**
     * Slots left null by a failed load are skipped.
     */
    public void dispatchCallState(int state){
        for (int i=0; i<drivers.length; i++) {
        	if (drivers[i] != null) {
        		drivers[i].callHandler(state);
			}
		}
    }

	public void setReaderIdle(boolean readerIdle) {
		this.readerIdle = readerIdle;
	}

    /**
     * Each class must declare a static getInstance(Context). The receiver passed to invoke is
     * ignored for a static method. The first failure ends the loop and returns false, leaving
     * earlier slots loaded and later ones unchanged.
     */
    public boolean loadDrivers(){
        boolean result = false;
        try {
            for (int i = 0; i < this.driverClassNames.length; i++) {
                Class cls = Class.forName(this.driverClassNames[i]);
			    Method method = cls.getDeclaredMethod("getInstance",
                        new Class[]{Context.class});
                this.drivers[i] = (QDLinkBase) method.invoke(cls, context);
            }
            return true;
        } catch (Exception e) {
              PayPluginHelper.logKeyValue(logTag, "e:" + e.getMessage());
            return result;
        }
    }
    QDLinkBase[] drivers = {null,null};
    /**
     * Index into drivers of the driver openLink last started, or -1 when none is active.
     */
    int activeIndex = -1;
    /**
     * Starts at 0, so the first read calls release on the link once and then sets this to 8000.
     * Later reads skip that release.
     */
    int activeTimeout = 0;
    int defaultTimeout = 8000;
    
    /**
     * Returns the driver whose code and version match, e.g. ("O", 13) gives drivers[1], or null
     * when no pair matches or its driver did not load. When a different driver is active, it is
     * stopped and released first so only one runs.
     */
    public QDLinkBase openLink(String type, int version){
        
        for (int i = 0; i<driverClassNames.length; i++){
        	
            if (driverTypeCodes[i].equals(type) && this.driverTypeIds[i]==version && this.drivers[i] != null) {
            	
                if (this.activeIndex>= 0) {
                	
                    if (activeIndex!=i) {
                    	
                        this.drivers[this.activeIndex].stop();
                        this.drivers[this.activeIndex].release();
                        this.activeIndex = i;
                        this.drivers[i].setApduType(1);
                        this.drivers[i].start();
                        return this.drivers[i];
                    }
                    this.drivers[i].start();
                    this.drivers[i].setApduType(1);
                    return this.drivers[i];
                }
                this.activeIndex = i;
                this.drivers[i].setApduType(1);
                this.drivers[i].start();
                return this.drivers[i];
            }
        }
        return null;
    }
    
    /**
     * Needs the headset plugged (handsetPlugState 1) and encryptMode off, and otherwise only logs.
     * The read itself runs on the new thread.
     */
    public void startCardReading(){
		PayPluginHelper.logKeyValue(logTag, "开始线程");
		
		if (!encryptMode && handsetPlugState == 1) {
			new CardSwipeThread(this).start();
		}else{
			PayPluginHelper.logDebug("当前是在加密界面");
		}
	}
    
    /**
     * Checks only the first character, which must be an ASCII letter or digit. For example, "A12"
     * passes, while "-12", "" and null fail.
     */
    private boolean isValidSerial(String serial ){
        if ("".equals(serial)||serial==null) {
            return false;
        }
        
        char c= serial.charAt(0);
        
        if ((c>='0'&&c<='9')||(c>='a'&&c<='z')||(c>='A'&&c<='Z')){
            return true;
        }else{
            return false;
        }
        
    }
    
 
    public void setState(int state) {
		this.state = state;
	}
	/**
	 * Runs on CardSwipeThread while startLock is held. Step codes sent: 3 for a failed read, card
	 * number or serial; 12 for a missing or empty key pair; 13 for a device that is not ready; -21
	 * when no driver is loaded.
	 */
	public void readSingleDirectionCard(){
		
        PayPluginHelper.logDebug("获取单向刷卡驱动 ");
        this.currentLink = this.openLink("O", 13);
        if (this.currentLink != null){

            if (this.activeTimeout != this.defaultTimeout) {
                this.currentLink.release();
            }
            this.activeTimeout = this.defaultTimeout;
            // A status above 0 is treated as ready. Otherwise step 13 is sent, but only if the
            // headset is plugged and the driver is running.
            byte adxStatus = this.currentLink.getStatus();
            PayPluginHelper.logKeyValue(logTag, "单向设备状态 adx.getStatus():" + adxStatus);
            if (adxStatus > 0){
             
                PayPluginHelper.logKeyValue(logTag, "单向设备-等待刷卡！！");
             
                // OnRecvDataNotify receives driver progress only while getTrackData is in
                // progress, and the listener is cleared right after.
                this.currentLink.setOnRecvDataListener(this);
                PayPluginHelper.logKeyValue(logTag, "调用刷卡函数开始");  
                // This thread waits here until the driver returns track data or null.
                String trackData = this.currentLink.getTrackData(-1L);
                 
                PayPluginHelper.logKeyValue(logTag, "调用刷卡函数结束");
                
                this.currentLink.setOnRecvDataListener(null);
                PayPluginHelper.logKeyValue(logTag, "单向trackData:" + (trackData != null ? "******" : null));
                // No track data, or 4 characters or fewer, counts as a failed swipe. A short result
                // that is not empty also marks the card unreadable.
                if (trackData != null && trackData.length() > 4){
                	
                	if (dataCallback!=null) {
                		// The raw track data goes to the caller with the device status before any
                		// decoding.
                		dataCallback.onMessageWithCode(trackData, adxStatus);
					}
                	
                    String serialNumber = this.currentLink.getSID(trackData);
                    if (serialNumber == null) {
                        serialNumber = this.fallbackSerialNumber;
                    }
                    
                    PayPluginHelper.logKeyValue(logTag, "单向serialNumber:" + serialNumber);
                    if (this.isValidSerial(serialNumber)) {
                    	
                    	
            			if (this.dataCallback != null) {
            	           
            				this.dataCallback.onMessage(serialNumber);
            				
            			}

                    	// Expected as [public key, private key]. Any other size sends step 12.
                    	List<String> keyPair = PayPluginHelper.getKeyPair(serialNumber);
                    	
            			if (keyPair.size() == 2) {
            	        	
							 String publicKey = keyPair.get(0);
							 
							 PayPluginHelper.logKeyValue(logTag, "publicKey :" + publicKey);
							 String privateKey = keyPair.get(1);
							 
							 PayPluginHelper.logKeyValue(logTag, "privateKey :" + (privateKey != null ? "******" : null));
							 
							 
							 if ("".equals(publicKey)||"".equals(privateKey)) {
								 notifyStep(12);
							 }else{
								 // The card number is decoded from the same track data with both
								 // keys. A null or empty result sends step 3.
								 String cardNumber = this.currentLink.getCardNumber(trackData, publicKey, privateKey); 
								 PayPluginHelper.logKeyValue(logTag, "cardNumber"+(cardNumber != null ? "******" : null));
								 if (cardNumber ==null || "".equals(cardNumber)) {
									 notifyStep(3);
									 this.cardReadable = false;
	                             }else{	
	                            	 if (this.dataCallback != null) {
	                    	           
	                            		 // "O" tells the caller which driver type produced these
	                            		 // details.
	                            		 this.dataCallback.onPayDetails(
                            				cardNumber,
                            				serialNumber,
                             			    "O",
                             			    publicKey,
                             			    privateKey,
                             			    trackData
                            			);  
	                            	}
	                            }
                          }
                            
                    	} else{
                    		
                    		notifyStep(12);
                    		
                        }
                    }else{
                      this.notifyStep(3);
                    }
                } else {
                    // Reached when track data is null or has 4 characters or fewer.
                    if (trackData != null && trackData.length() > 0){
                        this.cardReadable = false;
                    }
                    if (this.handsetPlugState == 1){
                          if (this.currentLink.isRuning()){
                              this.notifyStep(3);
                          }
                    }
                }
           
            
            } else if (this.handsetPlugState == 1){
                    if (this.currentLink.isRuning()){
                        this.notifyStep(13);
                    }
            }
        } else {
        	
                PayPluginHelper.logKeyValue(logTag, "单向设备-无法获得对应的驱动！！");
                this.notifyStep(-21);
        }
    }
	
	/**
	 * The check runs on CardReaderCheckThread, so status callbacks arrive off the caller's thread.
	 */
	public void checkDeviceState(){
        PayPluginHelper.logDebug("设备状态检测方法--开始--handsetPlugState:" + this.handsetPlugState); 
        new CardReaderCheckThread(this).start();
    }
	
	/**
	 * The callbacks are cleared at once so no event reaches the caller afterwards. Driver and
	 * receiver teardown runs on CardReaderReleaseThread.
	 */
	public void release() {
		 PayPluginHelper.logDebug("QDDriveSo  onDestroy");
		 this.dataCallback = null;
		 this.statusListener = null;
		 new CardReaderReleaseThread(this).start();
	}
    
    public boolean isStarted(){
    	return started;
    }

	@Override
	public void OnRecvDataNotify(int dataLen, int type, String data) {
		 PayPluginHelper.logKeyValue(logTag, "dataLen:"+ dataLen +" state:" + type);
		 if(data!=null){
		 
		 /*****************获取刷卡数据*************************/
	
		 data= data.toUpperCase().replaceAll("F", "");
		 
		 if (dataCallback!=null) {
			dataCallback.onMessage(data);
			this.release();
	     }
		 }
		 PayPluginHelper.logDebug("dataLen:"+ dataLen +" state:" + type);
		 if (type==1) {
			this.setReaderIdle(true);
			notifyStep(14);
		}else if (type==3) {
			 PayPluginHelper.logKeyValue(logTag, "trackData :数据接收完成");
			 notifyStep(15);
			 
		}else if (type==-5) {
			 notifyStep(-5);
		}
		 
	}


}
