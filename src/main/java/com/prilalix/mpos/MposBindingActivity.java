/*
 * Drives a screen that scans for nearby M-POS Bluetooth devices, lists bound and unbound ones, and
 * submits a binding request for the device that agrees. onCreate reads the agent number, ticket
 * and already-bound serials from the intent, then initViews shows bound devices, creates the
 * shared BluetoothManager and starts a scan on a ScanThread guarded by a one-permit semaphore. In
 * handleMessage, 0xAA00 records the reported SN, and 0xAA09 with arg1 1 submits the binding on a
 * SubmitBindingThread. Results go back to uiHandler as numbered messages, and onBack returns
 * RESULT_OK only when bindingChanged is true.
 */
package com.prilalix.mpos;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalix.bluetooth.BluetoothManager;
import com.prilalix.xqd.R;
import com.prilalix.util.net.RequestManager;
import com.prilalix.util.DebugLog;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.concurrent.Semaphore;

import org.json.JSONObject;

public class MposBindingActivity extends Activity implements View.OnClickListener {
    /**
     * Because this is static, one manager is shared across instances: initBluetooth creates it
     * only when it is null, and closeBluetooth releases it and nulls it.
     */
    static BluetoothManager bluetooth = null;

    private Button backButton;
    private ImageView connectIcon;
    private ImageView connectFailIcon;
    private RelativeLayout scanLayout;
    private LinearLayout bindingLayout;
    private LinearLayout unbindingLayout;
    private LinearLayout bindingRoot;
    private LinearLayout unbindingRoot;

    TextView titleText;
    TextView unbindingStatus;
    TextView rightButton;

    private String userTicket = "";
    private String agentNo = "";
    /**
     * Each submitBinding call replaces this with the request's reply.
     */
    private JSONObject response = new JSONObject();

    AnimationDrawable scanAnimation;
    private String macAddress = "";
    /**
     * Raw list of ScannedDevice, rebuilt by each scanForDevices call and read by
     * renderUnboundList.
     */
    private List scannedDevices = new ArrayList();
    /**
     * Serial strings of bound devices; submitBinding appends on success, and renderUnboundList
     * hides any scanned device whose name contains one.
     */
    private List boundSns = new ArrayList();
    /**
     * Cleared at the start of each scan and set from 0xAA00; submitBinding sends it as the device
     * number.
     */
    String snNumber = "";
    /**
     * Holds one permit: startScan takes it without blocking, so a scan request made while another
     * scan holds it is dropped, and scanForDevices gives it back.
     */
    private Semaphore scanLock = new Semaphore(1);

    Dialog dialog;

    boolean bindingChanged = false;

    /**
     * Bound to the main looper, so messages sent from ScanThread or SubmitBindingThread are
     * handled on the UI thread.
     */
    private Handler uiHandler = new MposHandler(this, Looper.getMainLooper());

    void handleMessage(Message msg) {
        DebugLog.log("msg:" + msg.toString());
        if (msg != null) {
            switch (msg.what) {
                case 0xAA00:
                    if (msg.obj != null) {
                        // obj is cast to a Map and its "SN" value is kept for submitBinding.
                        snNumber = (String) ((Map) msg.obj).get("SN");
                        DebugLog.log("SN:" + snNumber);
                        bluetooth.startTransaction(1, 4, null, null, null);

                    } else {
                        DebugLog.log("没有获取到版本信息");
                    }
                    break;
                // These codes are accepted with no action.
                case 0xAA01:
                case 0xAA02:
                case 0xAA04:
                case 0xAA05:
                case 0xAA08:
                    break;
                case 0xAA03:
                    DebugLog.log("M-POS取消当前操作");
                    break;
                case 0xAA06:
                    DebugLog.log("蓝牙扫描状态的通知");
                    if (msg.arg1 == 1) {  //arg1 是扫描的状态
                        DebugLog.log("扫描开始");
                    } else {
                        DebugLog.log("扫描结束" + scannedDevices.size());
                    }
                    break;
                case 0xAA07:
                    //此处执行连接成功或失败的通知
                    DebugLog.log("蓝牙连接状态通知0xAA07");
                    if (msg.obj != null) {      //arg1  1 是连接上
                        handleConnectionState(msg);
                    }
                    break;
                case 0xAA09:
                    DebugLog.log("AA09");
                    // Scanning is turned off whether the device agrees or refuses.
                    stopBluetoothScan();
                    if (msg.arg1 == 1) {
                        DebugLog.log("M-POS同意");
                        // Message 4 is sent in both outcomes, before the request starts on its own
                        // thread.
                        uiHandler.sendEmptyMessage(4);
                        showStatus("处理中...");
                        // The network request runs off the UI thread, and submitBinding reports
                        // back through uiHandler.
                        new SubmitBindingThread(this).start();
                    } else {
                        DebugLog.log("M-POS拒绝绑定");
                        uiHandler.sendEmptyMessage(4);
                    }
                    break;
                case 0xAA0B:
                    DebugLog.log("0xAA0B");
                    break;
                default:
                    DebugLog.log("default");
                    break;
            }
        }
    }

    /**
     * The MAC is stored first so that submitBinding sends the address of the device being
     * connected.
     */
    void connectToMac(String mac) {
        this.macAddress = mac;
        new DeviceConnectThread(this,mac).start();
    }

    private void handleConnectionState(Message msg){
        // obj is a Map carrying "Name" and "Mac"; arg1 gives the state.
        Map devInfo = (Map)msg.obj;
        String name = (String)devInfo.get("Name");
        String mac = (String)devInfo.get("Mac");
        DebugLog.log("蓝牙连接状态通知"+":name:"+name+"||mac"+mac +"||msg.arg1:" +msg.arg1);
        // 1:连接成功;2:连接失败;其他:断开连接
        if(msg.arg1 == 1){
            DebugLog.log(name + "连接成功");
        }else if(msg.arg1 == 2){
            DebugLog.log(name + "连接失败");
            // Failure and disconnect are handled alike: message 4 is sent and scanning is turned
            // off.
            uiHandler.sendEmptyMessage(4);
            stopBluetoothScan();
        } else{
            DebugLog.log(name + "断开连接");
            uiHandler.sendEmptyMessage(4);
            stopBluetoothScan();
        }
    }

    private void showStatus(String msg){
        // Posting through a main-looper Handler shows the toast on the UI thread, whichever thread
        // calls this.
        Handler mainHandler = new Handler(Looper.getMainLooper());
        mainHandler.post(new ToastRunnable(this,msg));
    }

    final void showToast(String text) {
        Toast.makeText(this, text, Toast.LENGTH_LONG).show();
    }

    private void initViews(){
        backButton = (Button) findViewById(R.id.nav_btn_back);
        rightButton = (Button) findViewById(R.id.nav_btn_right);
        scanLayout = (RelativeLayout) findViewById(R.id.rl_scan);
        connectIcon = (ImageView) findViewById(R.id.iv_mpos_connect);
        connectFailIcon = (ImageView) findViewById(R.id.iv_mpos_connect_fail);
        unbindingStatus = (TextView) findViewById(R.id.tv_unbinding_status);
        titleText = (TextView) findViewById(R.id.nav_title);
        bindingLayout = (LinearLayout) findViewById(R.id.ll_binding);
        bindingRoot = (LinearLayout) findViewById(R.id.ll_binding_root);
        unbindingLayout = (LinearLayout) findViewById(R.id.ll_unbinding);
        unbindingRoot = (LinearLayout) findViewById(R.id.ll_unbinding_root);

        titleText.setText("扫描设备");
        rightButton.setText("刷新");
        rightButton.setVisibility(View.GONE);
        unbindingRoot.setVisibility(View.VISIBLE);
        connectFailIcon.setVisibility(View.GONE);
        connectIcon.setVisibility(View.VISIBLE);
        bindingRoot.setVisibility(View.GONE);
        unbindingStatus.setVisibility(View.GONE);
        // The icon's background must be an AnimationDrawable or this cast throws.
        scanAnimation = (AnimationDrawable) connectIcon.getBackground();
        // The start is posted to the view rather than called here, so it runs later on the UI
        // thread instead of during initViews.
        connectIcon.post(new AnimationStarter(this));
        backButton.setOnClickListener(this);
        rightButton.setOnClickListener(this);

        //刚进来，就显示已绑定设备
        showBoundDevices();
        //初始化蓝牙
        initBluetooth();
        // The flag is reset before startScan because the static manager may keep state from an
        // earlier instance.
        bluetooth.setScanning(false);
        //初始化完后就开始扫描
        startScan();
    }

    final void showNoDevice(){
        scanLayout.setVisibility(View.VISIBLE);
        connectFailIcon.setVisibility(View.VISIBLE);
        connectIcon.setVisibility(View.GONE);

        unbindingStatus.setVisibility(View.VISIBLE);
        unbindingStatus.setText("没有发现可绑定的设备");

    }

    final void hideScanViews(){
        scanLayout.setVisibility(View.GONE);
        connectFailIcon.setVisibility(View.GONE);
        connectIcon.setVisibility(View.GONE);
        unbindingStatus.setVisibility(View.GONE);
    }

    private void showScanning(){
        scanLayout.setVisibility(View.VISIBLE);
        connectFailIcon.setVisibility(View.GONE);
        connectIcon.setVisibility(View.VISIBLE);
        unbindingStatus.setVisibility(View.VISIBLE);
        unbindingStatus.setText("正在扫描设备...");
    }

    /**
     * boundSns is empty, not null, when the intent had no "listsn" extra: onCreate puts an empty
     * list in place of the null that getStringArrayListExtra returns then.
     */
    final void showBoundDevices() {
        if (boundSns != null && boundSns.size() > 0) {
            renderBoundList();
            bindingRoot.setVisibility(View.VISIBLE);
        }
    }

    private View inflateItem(){
        return getLayoutInflater().inflate(R.layout.binding_item, null);
    }

    final void showAlert(){
        // The Dialog is reused while it is set, but its content view is inflated again on each
        // call; dismissAlert nulls it so that the next call builds a new one.
        if (dialog == null) {
            dialog = new Dialog(this, R.style.framework_Dialog_Fullscreen);
        }
        View view = LayoutInflater.from(this).inflate(R.layout.alert_mpos, null);
        Button cancel = (Button) view.findViewById(R.id.btn_cancel);
        cancel.setOnClickListener(new CancelClickListener(this));
        dialog.setContentView(view);
        dialog.show();
    }

    final void dismissAlert(){
        if (dialog != null) {
            dialog.cancel();
            dialog = null;
        }
    }

    /**
     * Runs on SubmitBindingThread and sends the request synchronously through RequestManager. An
     * empty reply returns without messaging uiHandler. A "结果" of "1" appends the SN and sends
     * message 11. Any other reply, or any exception, sends what -1 with obj set to "结果描述" when
     * that key is present, and to the default text otherwise.
     */
    final void submitBinding(){
        JSONObject postJson = new JSONObject();
        String errMsg = "数据获取失败";
        try {
            postJson.put("schema", "personal");
            postJson.put("type", "设备绑定");
            postJson.put("@商户编号", agentNo);
            postJson.put("@商户访问凭证", userTicket);

            postJson.put("@设备类型", "mpos");
            postJson.put("@设备编号", snNumber);
            postJson.put("@mac地址", macAddress);

            postJson.put("@手机系统", "android");
            postJson.put("@内核版本号", DebugLog.getKernelVersion(this));
            postJson.put("@结果", "?");
            postJson.put("@结果描述", "?");
            response = RequestManager.getInstance().sendRequest(this, postJson);

            if (response.length() == 0) {
                return;
            } else {
                if (response.has("结果") && "1".equals(response.getString("结果"))) {
                    // Added so that the next renderUnboundList hides this device.
                    boundSns.add(snNumber);
                    uiHandler.sendEmptyMessage(11);
                    return;
                } else if (response.has("结果描述")) {
                    errMsg = response.getString("结果描述");
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        // Reached after a result other than "1" or after any exception; errMsg still holds the
        // default text unless "结果描述" was read.
        Message failMsg = new Message();
        failMsg.what = -1;
        failMsg.obj = errMsg;
        uiHandler.sendMessage(failMsg);
    }

    /**
     * Only the first instance creates and wires the manager; the listener and context set here
     * stay with it until closeBluetooth nulls it.
     */
    private void initBluetooth(){
        if (bluetooth == null) {
            bluetooth = new BluetoothManager();
            bluetooth.setCallback(new BluetoothMessageListener(this));
            bluetooth.setContext(this);
        }
    }

    private void startScan() {
        // tryAcquire does not block; when a scan already holds the permit, this request is only
        // logged.
        if (!scanLock.tryAcquire()) {
            DebugLog.log("$$$$$$");
            return;
        }
        // These calls touch views, so startScan must run on the UI thread.
        showScanning();
        unbindingLayout.removeAllViews();
        try {
            new ScanThread(this).start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs on ScanThread and blocks in scanDevices, which fills deviceList with Maps holding
     * "Name" and "Mac". It sends message 1 when at least one device was kept, 2 when none was, and
     * 3 when scanDevices returns false. The permit is released on every path.
     */
    final void scanForDevices() {
        snNumber = "";
        String name = "";
        String mac = "";
        String sn = "";

        // Each scan starts from a new empty list, so results from earlier scans are not carried
        // over.
        scannedDevices = new ArrayList();

        List deviceList = new ArrayList();
        DebugLog.log("扫描设备...");
        if (bluetooth.scanDevices(10, deviceList)) {
            if (deviceList.size() > 0) {
                DebugLog.log("附近有 " + deviceList.size() + " 个设备");

                Map devInfo;
                for (int i = 0; i < deviceList.size(); i++) {
                    devInfo = (Map) deviceList.get(i);
                    name = (String) devInfo.get("Name");
                    mac = (String) devInfo.get("Mac");
                    DebugLog.log("name:" + name + "mac" + mac);
                    if (name != null) {
                        // Names are upper-cased, then every F and ? is removed; for example
                        // "qdpos_f12?" becomes "QDPOS_F12?" and then "QDPOS_12".
                        name = name.toUpperCase();
                        name = name.replaceAll("F", "");
                        name = name.replaceAll("\\?", "");
                    }

                    // Only an empty MAC is skipped; a null one is kept.
                    if (!"".equals(mac)) {
                        ScannedDevice scannedDev = new ScannedDevice(name, mac, sn);
                        if (!scannedDevices.contains(scannedDev)) {
                            scannedDevices.add(scannedDev);
                        }
                    }
                }

                if (scanLock.availablePermits() == 0) scanLock.release();

                if (scannedDevices.size() > 0) {
                    uiHandler.sendEmptyMessage(1);
                } else {    //没有发现新设备
                    uiHandler.sendEmptyMessage(2);
                }

            } else {
                DebugLog.log("没发现设备");
                if (scanLock.availablePermits() == 0) scanLock.release();
                uiHandler.sendEmptyMessage(2);
            }
        } else {
            DebugLog.log("蓝牙打开失败");
            // On this path the permit is released only by releaseScanLock below.
            uiHandler.sendEmptyMessage(3);
        }
        DebugLog.log("退出扫描");
        releaseScanLock();
    }

    private void onBack(){
        closeBluetooth();
        // Without bindingChanged no result is set, so the caller gets RESULT_CANCELED.
        if (bindingChanged) {
            setResult(RESULT_OK, new Intent());
        }
        finish();
    }

    private void releaseScanLock(){
        // The availablePermits check stops a second release from raising the count above one.
        if (scanLock.availablePermits() == 0) scanLock.release();
    }

    private void closeBluetooth(){
        DebugLog.log("关闭 btDev");
        if (bluetooth != null) {
            bluetooth.setScanning(false);
            // The shared manager is released and nulled, so the next instance's initBluetooth
            // creates a new one.
            bluetooth.release();
            bluetooth = null;
        }
    }

    final void stopBluetoothScan(){
        DebugLog.log("关闭 btDev");
        if (bluetooth != null) {
            // Unlike closeBluetooth, this keeps the manager for later use.
            bluetooth.setScanning(false);
        }
    }

    public void renderBoundList() {
        bindingLayout.removeAllViews();
        // The raw list is cast, so every element must be a String.
        for (String sn : (List<String>)boundSns) {
            View item = inflateItem();
            TextView nameText = (TextView) item.findViewById(R.id.tv_name);
            TextView snText = (TextView) item.findViewById(R.id.tv_sn);
            TextView statusText = (TextView) item.findViewById(R.id.tv_status);
            statusText.setText("已绑定");
            // Each bound item is labelled "QDPOS_" plus the serial, and the serial line is left
            // blank.
            nameText.setText("QDPOS_" + sn);
            snText.setText("");
            bindingLayout.addView(item);
        }
    }

    /**
     * A scanned device is listed only if its normalised name contains none of the non-empty bound
     * serials; a bound "12" hides both "QDPOS_12" and "QDPOS_123".
     */
    public void renderUnboundList() {
        unbindingLayout.removeAllViews();
        for (ScannedDevice scannedDevice : (List<ScannedDevice>)scannedDevices) {
            boolean found = false;
            for (String str : (List<String>) boundSns) {
                DebugLog.log("str:" + str);
                // An empty serial would match every name, so it is skipped.
                if ("".equals(str)) continue;
                if (scannedDevice.getName() != null && scannedDevice.getName().indexOf(str) != -1) {
                    found = true;
                    break;
                }
            }
            if (!found) {
                View item = inflateItem();
                TextView nameText = (TextView) item.findViewById(R.id.tv_name);
                TextView snText = (TextView) item.findViewById(R.id.tv_sn);
                TextView statusText = (TextView) item.findViewById(R.id.tv_status);
                statusText.setText("未绑定");
                nameText.setText(scannedDevice.getName());
                snText.setText("");
                // The device object is attached as the item's tag, with a TagClickListener on the
                // item.
                item.setTag(scannedDevice);
                item.setOnClickListener(new TagClickListener(this));
                unbindingLayout.addView(item);
            }
        }
    }

    @Override
    public void onClick(View view) {
        if (view.getId() == R.id.nav_btn_back) {
            onBack();
        } else if (view.getId() == R.id.nav_btn_right) {
            rightButton.setVisibility(View.GONE);
            // Refresh resets the scanning flag first, but startScan still drops the request if a
            // scan holds the permit.
            bluetooth.setScanning(false);
            startScan();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        userTicket = getIntent().getStringExtra("userticket");
        agentNo = getIntent().getStringExtra("agentno");
        boundSns = getIntent().getStringArrayListExtra("listsn");
        if (boundSns == null) {
            boundSns = new ArrayList();
        }
        setContentView(R.layout.activity_mpos_binding);
        initViews();
    }

    @Override
    public void onDestroy() {
        // closeBluetooth checks for null, so this is harmless after onBack has already closed the
        // manager.
        closeBluetooth();
        super.onDestroy();
    }

    @Override
    public boolean onKeyUp(int keyCode, KeyEvent event) {
        // Back is handled on key up and consumed, so the result follows the same bindingChanged
        // rule as the back button.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            onBack();
            return true;
        }
        return super.onKeyUp(keyCode, event);
    }
}
