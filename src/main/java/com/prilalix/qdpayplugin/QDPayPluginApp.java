/*
 * Holds the state of the current plugin session in the Application object, reachable through the
 * static app field. onCreate opens the plugin database and builds the request header with the
 * client version; the activity and helpers then fill in the request type, request beans and
 * display flags through the setters. cleanApp closes the database, puts every instance field back
 * to its starting value and calls onCreate again, so the next session starts with a new database
 * connection and header.
 */
package com.prilalix.qdpayplugin;

import android.app.Application;
import android.content.Context;

import com.prilalix.util.DebugLog;
import com.prilalix.qdpayplugin.model.ContractInfo;
import com.prilalix.qdpayplugin.model.DeviceNumberBean;
import com.prilalix.qdpayplugin.model.NameValue;
import com.prilalix.qdpayplugin.model.OrderInfo;
import com.prilalix.qdpayplugin.model.ProfileInfo;
import com.prilalix.qdpayplugin.model.QueryBean;
import com.prilalix.qdpayplugin.db.DbManager;
import com.prilalix.qdpayplugin.model.TextPair;
import com.prilalix.xqd.R;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;

public class QDPayPluginApp extends Application {

	/**
	 * Assigned in the constructor, so it refers to the latest created instance; cleanApp does not
	 * clear it.
	 */
	public static QDPayPluginApp app;
	/**
	 * Passed to DbManager.open each time onCreate runs.
	 */
	private static final int DB_VERSION = 4;
	private List header;
	private String appSign;
	public String appVersion="";
	/**
	 * Request type code; the activity's switches use 601, 602, 606, 607, 608 and 609, and it is 0
	 * after cleanApp.
	 */
	private int clientReqType;//请求的
	private NameValue clientBankCardNumberBean;
	private String inputNumTemp;
	private String guid;
	private String cardNum;//卡号
	private OrderInfo clientConsumeBean;
	private QueryBean clientQueryBean;
	private ContractInfo clientTransferBean;

	private ProfileInfo clientRepaymentBean;
	private DbManager dbAdapter;
	public String appOrderid;
	private JSONArray availableBankCardList;
	private String bankCardUnavailableMsg;
	private JSONArray eqDeviceNumberList;
	private String eqNumberUnavailableMsg;
	/**
	 * The four show flags start true and cleanApp sets them back to true.
	 */
	private boolean showInputPhoneNo=true;
	private boolean showUserSign=true;
	private boolean showPayeeName=true;
	private boolean showPayAmount=true;
	private String deviceinfo="";
	/**
	 * Default network timeout, restored by cleanApp; the activity replaces it only with a positive
	 * meta-data value.
	 */
	private  int network_timeout=60 * 1000;
	private TextPair cacheDataBean;
	private  DeviceNumberBean clientDeviceNumberBean;
	/**
	 * Reader type, 1 by default and again after cleanApp.
	 */
	private int eqstyle=1;//读卡器类型

	public QDPayPluginApp() {
		app = this;
	}

		//获取插件版本号
    public static String getPayMentVersion(Context context) {
		// Fallback returned when the version resource can't be read; otherwise the resource text
		// is returned with surrounding spaces trimmed.
		String versionCode = "1.0.0";
		try {
			versionCode=   context.getString(R.string.paymentPluginVersion).trim();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return versionCode;
	}

	public void cleanApp() {
		if(dbAdapter!=null){
			// The database is closed before dbAdapter is cleared; onCreate below opens a new one.
			dbAdapter.close();
		}
		
		header=null;
		appSign=null;
		clientReqType=0;//请求的
		inputNumTemp=null;
		guid=null;
		cardNum=null;
		clientConsumeBean=null;
		clientQueryBean=null;
		clientTransferBean=null;
		clientRepaymentBean=null;
		dbAdapter=null;
		appOrderid=null;
		// appVersion is set to null here but reassigned from the resource when onCreate runs
		// again.
		appVersion=null;
		clientBankCardNumberBean=null;
		availableBankCardList=null;
		bankCardUnavailableMsg=null;
		eqDeviceNumberList=null;
		eqNumberUnavailableMsg=null;
		showInputPhoneNo=true;
		showUserSign=true;
		showPayeeName=true;
		showPayAmount=true;
		network_timeout=60 * 1000;
		deviceinfo="";
		clientDeviceNumberBean=null;
		eqstyle=1;
		cacheDataBean=null;
		// Calling onCreate rebuilds the database adapter and header, and also runs
		// Application.onCreate again.
		onCreate();
	}

	public String getAppSign() {
		return appSign;
	}

	public String getAppVersion() {
		return appVersion;
	}

	public JSONArray getAvailableBankCardList() {
		return availableBankCardList;
	}

	public String getBankCardUnavailableMsg() {
		return bankCardUnavailableMsg;
	}

	public TextPair getCacheDataBean() {
		// Created lazily, so this getter never returns null, even right after cleanApp.
		if(cacheDataBean==null){
			cacheDataBean=new TextPair();
		}
		return cacheDataBean;
	}

	public String getCardNum() {
		return cardNum;
	}

	public NameValue getClientBankCardNumberBean() {
		return clientBankCardNumberBean;
	}

	public OrderInfo getClientConsumeBean() {
		return clientConsumeBean;
	}

	public DeviceNumberBean getClientDeviceNumberBean() {
		return clientDeviceNumberBean;
	}

	public QueryBean getClientQueryBean() {
		return clientQueryBean;
	}

	public ProfileInfo getClientRepaymentBean() {
		return clientRepaymentBean;
	}

	public int getClientReqType() {
		return clientReqType;
	}

	public ContractInfo getClientTransferBean() {
		return clientTransferBean;
	}

	public DbManager getDbAdapter() {
		return dbAdapter;
	}

	public String getDeviceinfo() {
		return deviceinfo;
	}

	public JSONArray getEqDeviceNumberList() {
		return eqDeviceNumberList;
	}

	public String getEqNumberUnavailableMsg() {
		return eqNumberUnavailableMsg;
	}

	public int getEqstyle() {
		return eqstyle;
	}

	public String getGuid() {
		return guid;
	}

	public List getHeader() {
		return header;
	}

	public String getInputNumTemp() {
		return inputNumTemp;
	}

	public int getNetwork_timeout() {
		return network_timeout;
	}

	/**
	 * Read through DebugLog on each call, not kept in a field.
	 */
	public String getQdLocation() {
		return DebugLog.getLocation(this);
	}

	public boolean isShowInputPhoneNo() {
		return showInputPhoneNo;
	}

	public boolean isShowPayAmount() {
		return showPayAmount;
	}

	public boolean isShowPayeeName() {
		return showPayeeName;
	}

	public boolean isShowUserSign() {
		return showUserSign;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		// dbAdapter must be set before getDbAdapter().open, which reads it back; the header's
		// CLIENT_VERSION value is "android_" plus the version, e.g. "android_1.0.0" when only the
		// fallback is available.
		setDbAdapter(new DbManager());
		getDbAdapter().open(this, "qd_plugin_info", DB_VERSION);
		List headers = new ArrayList();
		NameValue headerItem = new NameValue();
		headerItem.setName("CLIENT_VERSION");
		appVersion = getPayMentVersion(this);
		headerItem.setValue("android_"+appVersion);
		headers.add(headerItem);
		setHeader(headers);
	}

	public void setAppSign(String appSign) {
		this.appSign = appSign;
	}

	public void setAppVersion(String appVersion) {
		this.appVersion = appVersion;
	}

	public void setAvailableBankCardList(JSONArray availableBankCardList) {
		this.availableBankCardList = availableBankCardList;
	}

	public void setBankCardUnavailableMsg(String bankCardUnavailableMsg) {
		this.bankCardUnavailableMsg = bankCardUnavailableMsg;
	}

	public void setCacheDataBean(TextPair cacheDataBean) {
		this.cacheDataBean = cacheDataBean;
	}

	public void setCardNum(String cardNum) {
		this.cardNum = cardNum;
	}

	public void setClientBankCardNumberBean(NameValue clientBankCardNumberBean) {
		this.clientBankCardNumberBean = clientBankCardNumberBean;
	}

	public void setClientConsumeBean(OrderInfo clientConsumeBean) {
		this.clientConsumeBean = clientConsumeBean;
	}

	public void setClientDeviceNumberBean(
			DeviceNumberBean clientDeviceNumberBean) {
		this.clientDeviceNumberBean = clientDeviceNumberBean;
	}

	public void setClientQueryBean(QueryBean clientQueryBean) {
		this.clientQueryBean = clientQueryBean;
	}

	public void setClientRepaymentBean(ProfileInfo clientRepaymentBean) {
		this.clientRepaymentBean = clientRepaymentBean;
	}

	/**
	 * sendResponse reads this to choose the reply's action, so it has to stay set until the reply
	 * is built.
	 */
	public void setClientReqType(int clientReqType) {
		this.clientReqType = clientReqType;
	}

	public void setClientTransferBean(ContractInfo clientTransferBean) {
		this.clientTransferBean = clientTransferBean;
	}

	public void setDbAdapter(DbManager dbAdapter) {
		this.dbAdapter = dbAdapter;
	}

	public void setDeviceinfo(String deviceinfo) {
		this.deviceinfo = deviceinfo;
	}

	public void setEqDeviceNumberList(JSONArray eqDeviceNumberList) {
		this.eqDeviceNumberList = eqDeviceNumberList;
	}

	public void setEqNumberUnavailableMsg(String eqNumberUnavailableMsg) {
		this.eqNumberUnavailableMsg = eqNumberUnavailableMsg;
	}

	public void setEqstyle(int eqstyle) {
		this.eqstyle = eqstyle;
	}

	public void setGuid(String guid) {
		this.guid = guid;
	}

	/**
	 * onCreate replaces it with a one-item list holding the CLIENT_VERSION entry.
	 */
	public void setHeader(List header) {
		this.header = header;
	}

	public void setInputNumTemp(String inputNumTemp) {
		this.inputNumTemp = inputNumTemp;
	}

	/**
	 * No range check here; the activity only calls it with a positive value.
	 */
	public void setNetwork_timeout(int network_timeout) {
		this.network_timeout = network_timeout;
	}

	public void setShowInputPhoneNo(boolean showInputPhoneNo) {
		this.showInputPhoneNo = showInputPhoneNo;
	}

	public void setShowPayAmount(boolean showPayAmount) {
		this.showPayAmount = showPayAmount;
	}

	public void setShowPayeeName(boolean showPayeeName) {
		this.showPayeeName = showPayeeName;
	}

	public void setShowUserSign(boolean showUserSign) {
		this.showUserSign = showUserSign;
	}
}
