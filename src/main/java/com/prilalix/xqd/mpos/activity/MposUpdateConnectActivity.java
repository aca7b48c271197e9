/*
 * Connects to one mPOS device over Bluetooth, pushes its pending G2 file, AID and PIK updates, and
 * uploads the result of each item. onCreate takes the device serial and MAC from the intent's
 * requestStr, loads the saved update list for that serial, builds the views and starts a connect
 * thread. Device events reach handleMessage, which mostly forwards small codes to handler on the
 * main looper. runUpdates fills aidResult, pikResult and g2Result and then posts 1000;
 * reportResult turns those fields into the upload. Button texts double as state, because onConnect
 * chooses its action from the current text.
 */
package com.prilalix.xqd.mpos.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalix.bluetooth.BluetoothManager;
import com.prilalix.util.net.RequestManager;
import com.prilalix.util.DebugLog;
import com.prilalix.util.DialogUtil;
import com.prilalix.util.Md5Util;
import com.prilalix.xqd.R;
import com.prilalix.xqd.message.PaymentJsonBuilder;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MposUpdateConnectActivity extends Activity implements View.OnClickListener{
    private ImageView connectIcon;
    private ImageView connectFailIcon;
    private RelativeLayout connectLayout;
    private TextView titleView;
    private LinearLayout updateMsgLayout;
    private RelativeLayout connectOkLayout;
    private RelativeLayout connectMsgLayout;
    private TextView connectMsgView;
    private TextView g2MsgView ;
    private TextView aidMsgView;
    private TextView pikMsgView;
    private Button connectButton;
    private Button backButton;
    private Button rightButton;

    private String payeeNo;
    /**
     * Serial of the first mpos entry in listSn. It is also the key suffix of the saved update list
     * and appears in every button text.
     */
    String currentSn = "";
    /**
     * MAC of that same entry. initBluetooth connects only when it is non-empty, and the reset
     * button does nothing without it.
     */
    private String currentMac = "";
    private String requestStr = "";
    private String requestType = "consume";
    private String pendingData = "";
    /**
     * retryBluetooth checks this flag to choose between unbonding and giving up.
     */
    private boolean recoveryTried = false;

    /**
     * Created in initBluetooth and set back to null by closeBluetooth. The update methods use it
     * without a null check, so they need an open manager.
     */
    BluetoothManager bluetoothManager = null;

    /**
     * Values are sent to the device, and the ids go into the result report. All are filled by
     * loadUpdateList; an item that is not listed stays "".
     */
    private String aidValue = "";
    private String pikValue = "";
    private String aidId = "";
    private String pikId = "";
    private String g2Id = "";
    /**
     * Set from the saved list's own currentSn value, before any G2 entry is checked.
     */
    private String updateFilePath = "";

    /**
     * True only after verifyG2File finds the file with a matching MD5. runUpdates sends G2 only
     * when it is set.
     */
    private boolean g2Updated = false;

    /**
     * initViews shows each non-empty prompt.
     */
    private String g2Prompt = "";
    private String aidPrompt = "";
    private String pikPrompt = "";

    /**
     * Stay at -1 until runUpdates sets them. reportResult marks an item 成功 only for 0.
     */
    int aidResult = -1;
    int pikResult = -1;
    int g2Result = -1;

    /**
     * Bound to the main looper, so messages sent from worker threads are handled on the UI thread.
     */
    Handler handler = new UpdateHandler(this, Looper.getMainLooper());
    AnimationDrawable animation;

    /**
     * Sends the AID value as update kind 1 and returns the device error code, with 0 meaning
     * success.
     */
    private int updateAid(String aid, String sn) {
		DebugLog.log("开始更新AID");
		int errNo = bluetoothManager.updateMpos((byte) 1, aid, sn);
		DebugLog.log("更新完成AID" + errNo);
		// -6 from the device is treated as success
		if(errNo==-6){
			errNo = 0;
		}
		return errNo;
	}

    /**
     * removeBond is not public in the SDK, so it is called through reflection. Lookup or
     * invocation failures surface as the declared exceptions.
     */
    private boolean removeBond(BluetoothDevice device)
	        throws NoSuchMethodException, IllegalAccessException,
	        InvocationTargetException {
	    Method m = BluetoothDevice.class.getMethod("removeBond");
	    return (Boolean) m.invoke(device);
	}

    /**
     * Same pattern as updateAid, using kind 2 for the PIK value; -6 also becomes 0.
     */
    private int updatePubKey(String key, String sn) {
		DebugLog.log("开始更新PUBKEY");
		int errNo = bluetoothManager.updateMpos((byte) 2, key, sn);
		if(errNo==-6){
			errNo = 0;
		}
		DebugLog.log("更新完成PUBKEY" + errNo);
		return errNo;
	}

    /**
     * Relies on readIntentData having run, because the texts use currentSn and the prompt fields.
     */
    private void initViews() {
        connectIcon = (ImageView) findViewById(R.id.iv_mpos_connect);
        connectFailIcon = (ImageView) findViewById(R.id.iv_mpos_connect_fail);
        connectLayout = (RelativeLayout) findViewById(R.id.rl_mpos_connect);
        connectOkLayout = (RelativeLayout) findViewById(R.id.rl_mpos_connect_ok);
        connectMsgLayout = (RelativeLayout) findViewById(R.id.rl_mpos_connect_msg);
        connectMsgView = (TextView) findViewById(R.id.tv_connect_msg);
        updateMsgLayout = (LinearLayout) findViewById(R.id.ll_update_msg);
        g2MsgView = (TextView) findViewById(R.id.tv_msg_g2);
        aidMsgView = (TextView) findViewById(R.id.tv_msg_aid);
        pikMsgView = (TextView) findViewById(R.id.tv_msg_pik);
        titleView = (TextView) findViewById(R.id.nav_title);
        connectButton = (Button) findViewById(R.id.btn_connect);
        backButton = (Button) findViewById(R.id.nav_btn_back);
        rightButton = (Button) findViewById(R.id.nav_btn_right);
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);
        connectMsgView.setText(currentSn+ " 连接中...");
        rightButton.setText("重置");
        rightButton.setVisibility(View.GONE);
        connectButton.setVisibility(View.GONE);
        connectButton.setText("连接MPOS " + currentSn);
        connectFailIcon.setVisibility(View.GONE);
        connectIcon.setVisibility(View.VISIBLE);
        connectLayout.setVisibility(View.VISIBLE);
        connectOkLayout.setVisibility(View.GONE);
        // The icon's background must be an AnimationDrawable for this cast. The runnable is posted
        // to the icon's queue instead of running inline.
        animation = (AnimationDrawable) connectIcon.getBackground();
        connectIcon.setVisibility(View.VISIBLE);
        connectIcon.post(new UpdateAnimationRunnable(this));
        titleView.setText("mPOS升级");
        // The update message area becomes visible once any prompt is non-empty.
        if(!"".equals(g2Prompt)){
        	updateMsgLayout.setVisibility(View.VISIBLE);
        	g2MsgView.setVisibility(View.VISIBLE);
	        g2MsgView.setText(g2Prompt);
        }
        if(!"".equals(aidPrompt)){
        	updateMsgLayout.setVisibility(View.VISIBLE);
        	aidMsgView.setVisibility(View.VISIBLE);
	        aidMsgView.setText(aidPrompt);
        }
        if(!"".equals(pikPrompt)){
        	updateMsgLayout.setVisibility(View.VISIBLE);
        	pikMsgView.setVisibility(View.VISIBLE);
            pikMsgView.setText(pikPrompt);
        }
    }

    /**
     * Reads Name and Mac from the event map. Only a failure (arg1 2) for this device acts, by
     * sending -1 to handler; success and disconnect events only log.
     */
    private void handleBluetoothState(Message msg) {
		Map deviceinfo = (Map) msg.obj;

		String name = (String) deviceinfo.get("Name");
		String addr = (String) deviceinfo.get("Mac");

		DebugLog.log("蓝牙连接状态通知:name:" + name + "||mac" + addr
				+ "||msg.arg1:" + msg.arg1);

		if (msg.arg1 == 1) {
			DebugLog.log(name + "连接成功");
			if (name != null && name.indexOf(currentSn) != -1 || addr == null
					|| addr.equals(currentMac)) {
			}
		} else if (msg.arg1 == 2) {
			DebugLog.log(name + "连接失败");
			// && binds before ||, so a match is either a name containing currentSn or a MAC equal
			// to currentMac. With currentSn "A1", the name "MPOS-A1" matches.
			if (name != null && name.indexOf(currentSn) != -1 || addr != null
					&& addr.equals(currentMac)) {
				 handler.sendEmptyMessage(-1);
			}
		} else {
			DebugLog.log(name + "断开连接");
			if (name != null && name.indexOf(currentSn) != -1 || addr == null
					|| !addr.equals(currentMac)) {

			}
		}
	}

    /**
     * Sets g2Updated when the file at updateFilePath exists and its MD5 equals the listed one,
     * ignoring case. A missing file or a mismatch leaves the flag unchanged.
     */
    private void verifyG2File(String md5){
    	File g2File = new File(updateFilePath);
		if(g2File.exists()){
			try {
				FileInputStream inputStream = new FileInputStream(updateFilePath);
				DebugLog.log("InputStream"+inputStream);
				String md5txt = Md5Util.getMd5(inputStream);
				DebugLog.log("md5txt"+md5txt);
				if(md5txt.equalsIgnoreCase(md5)){
					DebugLog.log("G2update:"+g2Updated);
					g2Updated = true;
				}
			} catch (FileNotFoundException e) {
				e.printStackTrace();
			}
		}
    }
    /**
     * Kind 3 passes a file path rather than a value; -6 becomes 0 as for the other kinds.
     */
    private int updateG2(String filepath, String sn) {
		DebugLog.log("开始更新G2"+filepath);
		int errNo = bluetoothManager.updateMpos((byte) 3, filepath, sn);
		if(errNo==-6){
			errNo = 0;
		}
		DebugLog.log("更新完成G2" + errNo);
		return errNo;
	}

	/**
	 * Builds a fresh manager and routes its callbacks through an UpdateMessageForwarder for this
	 * activity. It connects at once only when a MAC is known.
	 */
	final void initBluetooth() {
		bluetoothManager = new BluetoothManager();
		bluetoothManager.setCallback(new UpdateMessageForwarder(this));
		bluetoothManager.setContext(this);
		if(!"".equals(currentMac)){
			connectDevice(currentMac);
		}
	}


	private void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

    /**
     * getRemoteDevice needs a well-formed MAC string. The bond is removed only if it already
     * exists, and reflection failures are only printed.
     */
    private void removeBondIfBonded() {
	    BluetoothDevice remoteDevice = BluetoothAdapter
	            .getDefaultAdapter().getRemoteDevice(currentMac);
	    if (remoteDevice.getBondState() == BluetoothDevice.BOND_BONDED) {
	        try {
	            removeBond(remoteDevice);
	        } catch (Exception e) {
	            e.printStackTrace();
	        }
	    }

	}


	/**
	 * Takes the first listSn entry whose 设备类型 is mpos, and only if its 小精灵编号 is non-empty. For
	 * entries [pos, mpos with "A1"], the pos entry is skipped and the loop breaks after taking
	 * "A1".
	 */
	private void readIntentData() {
		requestStr = getIntent().getStringExtra("requestStr");
		requestType = getIntent().getStringExtra("requestType");

		DebugLog.log("requestStr:" + requestStr);
		DebugLog.log("requestType:" + requestType);
		try {
			ArrayList<String> sns = new ArrayList<String>();
			ArrayList<String> macs = new ArrayList<String>();
			JSONObject requestJson = new JSONObject(requestStr);
			if (requestJson.has("listSn") && !requestJson.isNull("listSn")) {
				String list = requestJson.getString("listSn");
				JSONArray deviceArray = new JSONArray(list);
				for (int i = 0; i < deviceArray.length(); i++) {
					JSONObject device = deviceArray.getJSONObject(i);
					if (!"mpos".equals(device.getString("设备类型")))
						continue;
					if (device.has("小精灵编号") && !"".equals(device.getString("小精灵编号"))) {
						DebugLog.log("已经绑定的设备" + device.getString("小精灵编号"));
						sns.add(device.getString("小精灵编号"));
						// getString throws when mac地址 is absent. Parsing then stops in the catch
						// before currentSn is set, even though the serial was already added.
						if (device.getString("mac地址") != null)
							macs.add(device.getString("mac地址"));
					}
					break;
				}
				if(requestJson.has("payeeNo")){
					payeeNo =requestJson.getString("payeeNo");
				}
				if (!sns.isEmpty()) {
					currentSn = sns.get(0);
				}
				if (!macs.isEmpty()) {
					currentMac = macs.get(0);
				}
				DebugLog.log("currentSn" + currentSn + "currentMac"+currentMac);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		// finish() does not end this method, so loadUpdateList still runs, and onCreate continues
		// after this returns.
		if("".equals(currentSn)){
			this.finish();
		}
		loadUpdateList();
	}
    /**
     * The order is G2, then AID, then PIK. A skipped item is set to 0, so reportResult reports it
     * as 成功; a listed G2 whose file is missing or fails its MD5 is not sent and counts as failed.
     * Message 1000 is sent only after all three calls return.
     */
    final void runUpdates() {
    	if(g2Updated){
    		g2Result = updateG2(updateFilePath, currentSn);
    	}else{
    		g2Result = "".equals(g2Id) ? 0 : -1;
    	}


		if(!"".equals(aidValue)){
    		aidResult = updateAid(aidValue, currentSn);
		}else{
			aidResult = 0;
		}
		if(!"".equals(pikValue)){
			pikResult = updatePubKey(pikValue,currentSn);
		}else{
			pikResult = 0;
		}
		handler.sendEmptyMessage(1000);
	}

    /**
     * The first pass unbonds the device and closes the manager with the reset button hidden. A
     * pass with the flag already set closes it, shows the failure toast and returns to the connect
     * state.
     */
    private void retryBluetooth() {
		if (!recoveryTried) {
			showToast(getResources().getString(R.string.mpos_blue_tooth_recovery));
			rightButton.setVisibility(View.GONE);
			removeBondIfBonded();
			closeBluetooth();
			recoveryTried = true;
		} else {
			showToast(getResources().getString(R.string.mpos_blue_tooth_open_fail));
			closeBluetooth();
			showConnectState();
		}
	}

    /**
     * Reads the string saved under the mpos_update text plus currentSn. The default "" is not
     * valid JSON, so the exception is printed and every update field keeps its initial value.
     */
    private void loadUpdateList() {
		String str = DebugLog.getString(this, getResources().getString(R.string.mpos_update) + currentSn, "");
		DebugLog.log("str:" + str);
		JSONObject updateInfo;
		try {
			updateInfo = new JSONObject(str);
			if (updateInfo.has("升级列表")) {
				String cSn = updateInfo.getString("currentSn");
				// The path must be set before the loop, because verifyG2File inside it hashes this
				// file. A stored currentSn of "A1" gives storage + "/A1.txt".
				updateFilePath = DebugLog.getStoragePath(this)
						+ "/"+cSn+".txt";
				JSONArray updateList = updateInfo
						.getJSONArray("升级列表");
				if (updateList.length() > 0) {
					for (int i = 0; i < updateList.length(); i++) {
						JSONObject update = updateList
								.getJSONObject(i);

						// A later entry of the same 类型 overwrites an earlier one. A missing key
						// throws and ends the whole loop.
						if ("G2".equals(update.getString("类型"))) {
							g2Id = update.getString("标识");
							g2Prompt = update.getString("提示语");
							verifyG2File(update.getString("MD5"));
						}
						if ("AID".equals(update.getString("类型"))) {
							aidValue = update.getString("值");
							aidId = update.getString("标识");
							aidPrompt = update.getString("提示语");
						}
						if ("PIK".equals(update.getString("类型"))) {
							pikValue = update.getString("值");
							pikId = update.getString("标识");
							pikPrompt = update.getString("提示语");
						}
					}
				}
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

	}


	/**
	 * Stops scanning and releases the manager, then nulls the field, so repeated calls do nothing.
	 */
	final void closeBluetooth() {
		DebugLog.log("关闭 btDev");
		if(bluetoothManager != null){
			bluetoothManager.setScanning(false);
			bluetoothManager.release();
			bluetoothManager = null;
		}
	}


	/**
	 * The 点击更新 prefix is what onConnect reads as the update action.
	 */
	final void showUpdateReady() {
		connectMsgLayout.setVisibility(View.GONE);
		connectOkLayout.setVisibility(View.VISIBLE);
		connectLayout.setVisibility(View.GONE);
		connectButton.setVisibility(View.VISIBLE);
		connectButton.setText("点击更新mPOS：" + currentSn);
		connectButton.setBackgroundResource(R.drawable.button_red_selector);
	}



	/**
	 * 更新中 matches no prefix in onConnect, so tapping it falls to the disconnect branch.
	 */
	private void showUpdating(){
        connectMsgLayout.setVisibility(View.GONE);
        connectOkLayout.setVisibility(View.VISIBLE);
        connectLayout.setVisibility(View.GONE);
        connectButton.setVisibility(View.VISIBLE);
        connectButton.setText("更新中..." + currentSn );
        connectButton.setBackgroundResource(R.drawable.button_red_selector);
    }

	/**
	 * The 更新成功 prefix makes the next tap leave the screen through onBack.
	 */
	final void showUpdateSuccess() {
		connectMsgLayout.setVisibility(View.GONE);
		connectOkLayout.setVisibility(View.VISIBLE);
		connectLayout.setVisibility(View.GONE);
		connectButton.setVisibility(View.VISIBLE);
		connectButton.setText("更新成功mPOS：" + currentSn);
		connectButton.setBackgroundResource(R.drawable.button_red_selector);
	}

	/**
	 * 更新失败 also falls to onConnect's disconnect branch.
	 */
	final void showUpdateFailure() {
		connectMsgLayout.setVisibility(View.GONE);
		connectOkLayout.setVisibility(View.VISIBLE);
		connectLayout.setVisibility(View.GONE);
		connectButton.setVisibility(View.VISIBLE);
		connectButton.setText("更新失败mPOS：" + currentSn);
		connectButton.setBackgroundResource(R.drawable.button_red_selector);
	}

	/**
	 * Shows the failure icon and a green button whose 连接 prefix starts a new connect attempt.
	 */
	final void showConnectState() {
		connectMsgLayout.setVisibility(View.GONE);
		connectOkLayout.setVisibility(View.GONE);
		connectLayout.setVisibility(View.VISIBLE);
		connectButton.setVisibility(View.VISIBLE);
		connectFailIcon.setVisibility(View.VISIBLE);
		connectIcon.setVisibility(View.GONE);
		connectButton.setText("连接mPOS " + currentSn);
		connectButton.setBackgroundResource(R.drawable.button_green_selector);
	}

	/**
	 * The button is hidden here, but its text is reset to 连接 for when it reappears.
	 */
	final void showConnecting() {
		connectMsgView.setText(currentSn + " 连接中...");
		connectMsgLayout.setVisibility(View.VISIBLE);
		connectButton.setVisibility(View.GONE);
		connectButton.setText("连接mPOS " + currentSn );
		connectFailIcon.setVisibility(View.GONE);
		connectIcon.setVisibility(View.VISIBLE);
		connectLayout.setVisibility(View.VISIBLE);
		connectOkLayout.setVisibility(View.GONE);
		connectButton.setBackgroundResource(R.drawable.button_green_selector);
	}

	/**
	 * Releases Bluetooth before finishing. The back button, the back key, event 0xAA09 and the
	 * 更新成功 tap all come here.
	 */
	private void onBack() {
		closeBluetooth();
		finish();
	}

	/**
	 * 是 goes to UpdateRetryCallback, and 否 goes to FinishCallback.
	 */
	final void showRetryDialog() {
		DialogUtil.showConfirmDialog(this, null, "升级失败是否重试", "是", "否", new UpdateRetryCallback(this), new FinishCallback(this));
	}

    /**
     * Used by the retry dialog; the 点击更新 tap in onConnect runs the same steps.
     */
    final void startUpdateWithDialog() {
		DialogUtil.showProgressDialog(this, "mPOS升级中");
		showUpdating();
		new UpdateActionThread(this).start();
	}

    /**
     * Sends each item's id with 成功 or an empty text. For example, aidResult 0, pikResult -1 and
     * g2Result 0 give aid 成功, pik "" and g2 成功. A non-empty reply is only logged.
     */
    public void reportResult(){
        String aidTxt = "";
		String pikTxt = "";
		String g2Txt = "";
		if(aidResult ==0){
			aidTxt = "成功";
		}
		if(pikResult==0){
			pikTxt = "成功";
		}
		if(g2Result==0){
			g2Txt = "成功";
		}
		JSONObject requestJson = PaymentJsonBuilder.mposUpdateResult(this,pikId,pikTxt,aidId,aidTxt,g2Id,g2Txt);
		JSONObject responseJson = RequestManager.getInstance().sendRequest(getApplicationContext(),
				requestJson, DebugLog.updateReportUrl,false);
		if(responseJson.length()!=0){
			DebugLog.log("onResponse" + responseJson.toString());
		}
    }



	@SuppressLint("NewApi")
	public void handleMessage(Message msg) {
		DebugLog.log("msg:"+msg.toString());
		if (msg != null) {
			DebugLog.log("msg.what:"+msg.what);
			switch (msg.what) {
			case 0xAA00:
				if (msg.obj != null) {
					Map result = (Map) msg.obj;
					handler.sendEmptyMessage(1);

				} else {
					DebugLog.log("没有获取到版本信息");

				}

				break;
			case 0xAA01:
			case 0xAA03:
			case 0xAA04:
			case 0xAA08:
			case 0xAA0A:
			case 0xAA0B:
			case 0xAA0D:
				break;
			case 0xAA02:
				DebugLog.log("0xAA02");
				break;
			case 0xAA05:
				DebugLog.log("M-POS0xAA05 发卡方结果写入失败");
				DebugLog.log("0xAA02");
				break;
			case 0xAA06:
				DebugLog.log("0xAA06");
				break;
			case 0xAA07:
				DebugLog.log("0xAA07");
				DebugLog.log("蓝牙连接状态通知0xAA07");
				if (msg.obj != null) {
					handleBluetoothState(msg);
				}
				break;
			case 0xAA09:
				onBack();
				break;
			case 0xAA0C:
				DebugLog.log("0xAA0C");
				handler.sendEmptyMessage(2);
				break;
			case 0xAA0E:
				DebugLog.log("0xAA0E");

				break;
			default:
				DebugLog.log("default");
				break;
			}
		}
	}

    /**
     * Each call starts a new UpdateConnectThread, so repeated calls run in parallel.
     */
    public void connectDevice(String macaddr) {
		new UpdateConnectThread(this, macaddr).start();
	}

	/**
	 * The right button acts only when a MAC is known. Clearing recoveryTried first sends
	 * retryBluetooth down its unbond-and-close branch.
	 */
	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.nav_btn_back) {
			onBack();
		} else if (v.getId() == R.id.nav_btn_right) {
			if (currentMac != null &&!"".equals(currentMac)) {
				recoveryTried = false;
				retryBluetooth();
			}
		}
	}

	/**
	 * Chooses the action from the prefix of the button's current text, which the show methods set.
	 * 连接 connects after the view switches, 停止 closes, and 更新成功 leaves. Any other text, such as 更新中
	 * or 更新失败, closes Bluetooth and shows a disconnecting message.
	 */
	public void onConnect(View v) {
		String buttonText = ((Button) v).getText().toString();
		if (buttonText.startsWith("连接"))
		{
			showConnecting();
			new DelayThread(this).start();
		} else if (buttonText.startsWith("停止")) {
			closeBluetooth();
			showConnectState();
		} else if (buttonText.startsWith("点击更新")) {
			DialogUtil.showProgressDialog(this, "mPOS升级中");
			showUpdating();
			new UpdateActionThread(this).start();
		} else if (buttonText.startsWith("更新成功")) {
			onBack();
		} else {
            closeBluetooth();
            connectMsgView.setText(currentSn + " 正在断开连接...");
            connectMsgLayout.setVisibility(View.VISIBLE);
            connectButton.setVisibility(View.GONE);
        }

	}

    @Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.xqd_mpos_update);
		// extract the data package from the Intent
		readIntentData();
		// initBluetooth may start a connect thread at once, so it runs only after the views exist.
		initViews();
		initBluetooth();


	}

	/**
	 * Bluetooth is released in onBack, not here.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public boolean onKeyUp(int keyCode, KeyEvent event) {
		// The back key is consumed on key-up and sent to onBack, so the manager is released before
		// finishing.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			onBack();
			return true;
		}
		return super.onKeyUp(keyCode, event);
	}

}
