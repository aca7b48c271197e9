/*
 * Lets the user key in an order number and an amount on an on-screen number pad, checks them, and
 * hands off either to a payment plugin or to the WeiXin capture and result screens. onCreate must
 * keep its order: the two builders are created first, readIntentExtras fills orderBuilder and
 * paymentJson, bindViews reads orderBuilder and creates the button arrays, and bindNumberButtons
 * then fills those arrays and attaches the per-key listeners. Key presses change orderBuilder or
 * amountBuilder according to orderSelected, and the refresh methods mirror the builders into the
 * views. A background HandlerThread uploads pending picture records when the payment JSON asks for
 * it. Launched screens report back through request codes 101, 103 and 104.
 */
package com.prilalix.xqd.orderpayment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Paint;
import android.media.AudioFormat;
import android.media.MediaRecorder;
import android.os.Bundle;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Vibrator;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalix.util.DebugLog;
import com.prilalix.util.DialogUtil;
import com.prilalix.xqd.R;
import com.prilalix.xqd.util.NetworkMonitor;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.xqd.util.PicUploader;
import com.prilalix.xqd.picstore.PicRecord;
import com.prilalix.xqd.picstore.PicRecordStore;
import com.prilalix.xqd.weixinpay.activity.WeiXinPayCaptureActivity;
import com.prilalix.xqd.weixinpay.activity.WeiXinPayResultActivity;

import java.io.BufferedOutputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.text.DecimalFormat;
import java.util.ArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 订单支付，输入订单号或金额的界面.
 */
public class OrderPaymentActivity extends Activity implements OnClickListener,OnLongClickListener
{
    /**
     * Parsed from the "json" extra in readIntentExtras and stays null if that extra cannot be
     * parsed; startQdPay rewrites its displayInfo, addInfo and payMoney before sending it.
     */
    private JSONObject paymentJson;
    /**
     * Expected order number, cut from between the first "(" and the first ")" of addInfo; for
     * example "x(AB12)y" gives "AB12". In weixinpay mode it is overwritten with hint text.
     */
    private String orderId="";
    //是否在订单选中
    boolean orderSelected = false;
    //*********************自定义键盘*********************************************
    private TextView navTitle;
    private LinearLayout orderArea;
    TextView orderNumber;
    private LinearLayout amountArea;
    TextView amountText;
    TextView yuanLabel;
    private RelativeLayout ledUp;
    private RelativeLayout ledDown;
    private TextView orderMsg;
    private Button backButton;
    /**
     * Starts with orderId or the hint text; onLongClick replaces the object rather than clearing
     * it, so the listeners read this field anew on every key press.
     */
    StringBuilder orderBuilder;
    /**
     * Typed amount as a decimal string such as "12.5"; canAppendAmountChar limits it to 7 integer
     * digits and 2 fraction digits.
     */
    StringBuilder amountBuilder;
    private ImageButton backspaceButton;
    private TextView titleNumber;
    private TextView titleAmount;
    private Button okButton;
    private Button button0,button1,button2,button3,button4,button5,button6,button7,button8,button9,buttonDot;
    //数字按钮及其id
    Button[] numberButtons;
    /**
     * Slot i matches numberButtons[i]: the digits 0 to 9 in order, then the dot key at index 10.
     */
    private int [] numberButtonIds;
    //************************************************************************

    private String source ="";
    public static final String wxpay="weixinpay";//微信支付
    //缓存输入金额时的key为：takephoto_money
    public static final String takephoto_money = "takephoto_money";
    //点击键盘的时候震动提示
    private Vibrator vibrator;
    //微信支付显示demo，此界面只显示一次
    PopupWindow popupWindow;
    private View contentView;
    private View weixinDemoView;
    
    // 上传图片时使用的接口
    PicRecordStore pendingStore;
    /**
     * UploadHandler casts each element to PicRecord and skips the upload entirely while this field
     * is null.
     */
    ArrayList pendingOrders;
    NetworkMonitor networkMonitor;
    /**
     * The thread is started in initUploadThread and quit in onDestroy; uploadHandler runs on its
     * looper.
     */
    private HandlerThread uploadThread;
    Handler uploadHandler;
    
    //支付请求数据
    private String requestStr ="";

    /**
     * Uploads one record's picture and tells the upload loop whether to go on. It returns false
     * only for result "error" with errorcode "e001" and true otherwise, ordinary failures
     * included. It runs on the upload thread, called from UploadHandler.
     */
    boolean processPendingOrder(PicRecord order)
    {
        String result = "";
        String picUploadResult = PicUploader.uploadFace(order);
        // 判断是否成功
        DebugLog.log("haha", "是否成功=" + picUploadResult);
        try
        {
            JSONObject resultJson = new JSONObject(picUploadResult);
            result = resultJson.getString("result");
            // A response such as {"result":"success"} with no errorcode sets result before this
            // call throws, so after the catch it still takes the success path.
            String errorcode = resultJson.getString("errorcode");
            if ("error".equals(result) && "e001".equals(errorcode))
            {
                // 停止继续上传
                return false;
            }
        }
        catch (JSONException e)
        {
            e.printStackTrace();
        }
        if ("success".equals(result))
        {// 如果上传成功则删除
            // 删除上传成功的文件
            if (new File(order.getPicUrl()).exists())
            {
                // On success every file in the picture's parent folder is deleted, then the folder
                // itself, and the record is then removed by its numeric id.
                File fSrc = new File(order.getPicUrl());
                File parFile = fSrc.getParentFile();
                File[] files = parFile.listFiles();
                if (files.length > 0)
                {
                    for (File f : files)
                    {
                        if (f.isFile())
                        {
                            f.delete();
                        }
                    }
                }
                // The folder is deleted only after its files, because File.delete does not remove
                // a non-empty directory.
                parFile.delete();
            }
            // 删除记录
            pendingStore.deleteRecord(Integer.parseInt(order.getRecordId()));
        }
        else
        {// 失败提示
            Toast.makeText(this, "上传失败", Toast.LENGTH_SHORT).show();
        }

        return true;
    }

    /*
     * 保存是否需要上传图片的设置
     */
    private void savePicUploadSetting(JSONObject paymentJson)
    {
        try
        {
            // Any value other than "是" is stored as "否"; when the key is absent the setting stored
            // earlier is left as it is, and onCreate reads that instead.
            if (paymentJson.has("picAndUpload"))
            {// 是否需要上传图片
                String tempFlag = paymentJson.getString("picAndUpload");
                if (!"是".equals(tempFlag))
                {
                    tempFlag = "否";
                }
                DebugLog.putString(OrderPaymentActivity.this, getString(R.string.upload_is_need), tempFlag);
            }

        }
        catch (JSONException e1)
        {
            e1.printStackTrace();
        }

    }

    /*
     * 验证订单号是否与传入的订单号一致
     */
    public String validateOrderNumber(String s)
    {
        // Returns "" when valid and otherwise the message to show; the comparison with orderId
        // ignores case, so "ab12" passes for "AB12".
        String msg = "";
        if (("").equals(s))
        {
            msg = "请输入订单号";
        }else if(!s.equalsIgnoreCase(orderId))
        {
            msg = "订单号与付款金额不匹配";
        }
        return msg;
    }

    /*
     * 验证输入的金额是否符合要求
     */
    public String validateAmount(String s)
    {
        String msg = "";
        // An empty string or a lone "." is rejected before Double.valueOf, which would throw on
        // either. Other values must lie from 0.02 to 10000000, so "0.01" fails and "0.02" passes.
        if (("").equals(s) || (".").equals(s))
        {
            msg = "请输入金额";
        }
        else if (Double.valueOf(s) < 0.02)
        {
            msg = "金额应大于或等于0.02元";
        }
        else if (Double.valueOf(s) > 10000000)
        {
            msg = "金额太大";
        }
        return msg;
    }

    /*
     * 验证订单号是否可以输入，不能输入小数点，最多20位
     */
    public static boolean canAppendOrderChar(String source, StringBuilder target)
    {
        return !source.equals(".") && target.length() < 20;
    }

    /*
     * 验证订单金额是否可以输入，防止输入溢出
     */
    public static boolean canAppendAmountChar(String source, StringBuilder target)
    {
        // Checks a copy of target, so the test never changes the builder. It rejects a second dot,
        // a second leading zero ("0" then "0"), a third fraction digit and an eighth integer
        // digit; for example "12.3" plus "4" passes as "12.34".
        boolean canAppend = true;
        StringBuilder mySource = new StringBuilder(target.toString());
        // 根据以下情况来判断是否可以输入数字(金额)
        if (source.equals(".") && mySource.indexOf(".") != -1)
            canAppend = false;
        if (source.equals("0") && mySource.length() == 1 && mySource.charAt(0) == '0')
            canAppend = false;

        // sum is the value the key would produce, so the limits below are checked on the result
        // rather than on the current text.
        String sum = mySource.append(source).toString();
        // 是否输入小数点
        if (sum.indexOf(".") != -1)
        {
            // 小数点后最多两位，整数部分最多7位
            if (sum.substring(sum.indexOf(".") + 1).length() >= 3 || sum.substring(0, sum.indexOf(".")).length() >= 8)
            {
                // For example, "12.34" plus "5" leaves the fraction "345" at three digits and is
                // rejected.
                canAppend = false;
            }
        }
        else if (sum.length() >= 8)
        {
            // Without a dot the whole string is the integer part, so "1234567" is the longest
            // accepted and "1234567" plus "8" is refused.
            canAppend = false;
        }
        return canAppend;
    }

    /*
     * 跳转微信支付结果界面
     */
    public void openWeiXinResult(final String weiXinCode, final String amount)
    {
        // Clearing the amount here means a RESULT_OK return on request 104 comes back to an empty
        // amount. The result screen receives the amount, requestStr and the code from the capture
        // screen.
        amountBuilder = new  StringBuilder();
        Intent intent = new Intent(OrderPaymentActivity.this, WeiXinPayResultActivity.class);
        intent.putExtra("amount", amount);
        intent.putExtra("requestStr", requestStr);
        intent.putExtra("weiXinCode", weiXinCode);
        startActivityForResult(intent, 104);
    }

    /*
     * 显示订单提示还是显示订单号
     */
    public void setOrderMsgVisible(boolean showMsg)
    {
        // Exactly one of the hint and the order number is visible at any time.
        if (showMsg)
        {
            orderMsg.setVisibility(View.VISIBLE);
            orderNumber.setVisibility(View.GONE);
        }
        else
        {
            orderMsg.setVisibility(View.GONE);
            orderNumber.setVisibility(View.VISIBLE);
        }
    }

    // 启动微信支付扫码
    /**
     * name 店铺名称
     */
    public void startWeiXinCapture()
    {
        // Without a network only a toast appears and no screen is launched.
        if (!PayPluginHelper.isNetworkConnected(this))
        {
            Toast.makeText(this, "网络连接不可用，请稍后重试", Toast.LENGTH_SHORT).show();
        }
        else
        {
            Intent intent = new Intent(OrderPaymentActivity.this, WeiXinPayCaptureActivity.class);
            String payeeName ="";
            // The amount is sent formatted, so "12.5" goes out as "12.50".
            String amount = formatAmount(amountBuilder.toString());
            //支付的时候显示店名
            if (requestStr != null) {
            	// A requestStr that does not parse, or lacks payeeName, leaves the name empty and
            	// the scan still starts.
            	try 
            	{
            		JSONObject  json = new JSONObject(requestStr);
					payeeName = json.getString("payeeName");
				} catch (JSONException e) {
					e.printStackTrace();
				}
			}
            intent.putExtra("amount", amount);
            intent.putExtra("name", payeeName);
            // Request code 103; onActivityResult passes the returned weiXinCode and amount on to
            // openWeiXinResult.
            startActivityForResult(intent, 103);
        }

    }

    public void handleUploadChoice(String isNeedPicAndUpload)
    {
        // "是" posts the pending-upload work to the upload thread, "否" deletes the local "/qd0"
        // folder under the storage path, and any other value does nothing.
        if ("是".equals(isNeedPicAndUpload))
        {
            this.uploadHandler.post(new PendingUploadTask(this));
        }
        else if ("否".equals(isNeedPicAndUpload))
        {// 删除当前文件夹下所有文件
            String savePath = DebugLog.getStoragePath(this);
            File fileDir = new File(savePath + "/qd" + "0");
            DebugLog.deleteFolder(fileDir);
        }
    }

    /*
     * 初始化控件，必须在readIntentExtras()之后调用
     */
    public void bindViews()
    {
    	navTitle = (TextView) findViewById(R.id.nav_title);
        amountText = (TextView) findViewById(R.id.xqd_activity_order_payment_tv_amount);
      	backspaceButton = (ImageButton) findViewById(R.id.xqd_activity_order_payment_btn_backspace);
        yuanLabel = (TextView) findViewById(R.id.xqd_activity_order_payment_tv_yuan);
        okButton = (Button) findViewById(R.id.xqd_activity_order_payment_btn_ok);
        ledUp = (RelativeLayout) findViewById(R.id.xqd_activity_order_payment_led_up);
        ledDown = (RelativeLayout) findViewById(R.id.xqd_activity_order_payment_led_down);

        amountArea = (LinearLayout) findViewById(R.id.xqd_activity_order_payment_area_amount);
        orderArea = (LinearLayout) findViewById(R.id.xqd_activity_order_payment_area_amount_msg);

        orderMsg = (TextView) findViewById(R.id.xqd_activity_order_payment_tv_order_msg);
        orderNumber = (TextView) findViewById(R.id.xqd_activity_order_payment_tv_order_number);
        // orderBuilder already holds orderId or the hint text here, which is why readIntentExtras
        // must run first.
        orderNumber.setText(orderBuilder.toString());
        // 如果当前订单号为空，显示订单提示，否则显示订单号
        if ("".equals(orderBuilder.toString()))
        {
            setOrderMsgVisible(true);
        }
        titleNumber = (TextView) findViewById(R.id.xqd_activity_order_payment_tv_title_number);
        titleAmount = (TextView) findViewById(R.id.xqd_activity_order_payment_tv_title_amount);
        backButton = (Button) findViewById(R.id.nav_btn_back);

        // The yuan label stays hidden until an amount key is pressed.
        yuanLabel.setVisibility(View.INVISIBLE);
        backspaceButton.setOnClickListener(this);
        backspaceButton.setOnLongClickListener(this);
        okButton.setOnClickListener(this);
        orderNumber.setOnClickListener(this);
        orderMsg.setOnClickListener(this);
        amountArea.setOnClickListener(this);
        orderArea.setOnClickListener(this);
        titleNumber.setOnClickListener(this);
        titleAmount.setOnClickListener(this);
        backButton.setOnClickListener(this);

        // The screen starts in amount mode (orderSelected is false) with the empty-amount area
        // shown instead of amountArea.
        setOrderAreaVisible(true);

        // This starting style matches what the amount branch of onClick sets: order side grey,
        // amount title underlined.
        titleNumber.setTextColor(Color.GRAY);
        orderNumber.setTextColor(Color.GRAY);
        titleAmount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
        titleAmount.getPaint().setAntiAlias(true);
        titleNumber.getPaint().setFlags(0);
        ledUp.setBackgroundResource(R.drawable.xqd_keyboard_shang);
        ledDown.setBackgroundResource(R.drawable.xqd_keyboard_xia_b);
        //将变量放入数组中
        numberButtons = new Button[] { button0, button1, button2, button3, button4, button5, button6, button7, button8,
                button9, buttonDot };

        // The Button fields are still null when numberButtons is built above; bindNumberButtons
        // fills each slot from numberButtonIds[i]. Both arrays must therefore keep the same length
        // and order.
        numberButtonIds = new int[] { R.id.xqd_activity_order_payment_btn_0, R.id.xqd_activity_order_payment_btn_1,
                R.id.xqd_activity_order_payment_btn_2, R.id.xqd_activity_order_payment_btn_3,
                R.id.xqd_activity_order_payment_btn_4, R.id.xqd_activity_order_payment_btn_5,
                R.id.xqd_activity_order_payment_btn_6, R.id.xqd_activity_order_payment_btn_7,
                R.id.xqd_activity_order_payment_btn_8, R.id.xqd_activity_order_payment_btn_9,
                R.id.xqd_activity_order_payment_btn_dot };

    }

    @SuppressLint("NewApi")
    @Override
    public void onClick(View v)
    {
        // Every click vibrates first. View ids are distinct, so at most one of the separate if
        // blocks below acts.
        vibrateFeedback();
        if (v.getId() == R.id.xqd_activity_order_payment_btn_backspace)
        {
            // 退格键
            // 显示隐藏订单相关说明, 根据订单是否选中来判断
            if (orderSelected)
            {
                // Backspace removes the last character of whichever field is active and leaves an
                // empty builder alone.
                if (orderBuilder.length() > 0)
                {
                    orderBuilder.deleteCharAt(orderBuilder.length() - 1);
                    refreshOrderNumber();
                }
            }
            else
            {
                if (amountBuilder.length() > 0)
                {
                    amountBuilder.deleteCharAt(amountBuilder.length() - 1);
                    // Once the amount is empty the yuan label hides, and refreshAmount switches
                    // back to the hint area.
                    if (amountBuilder.length() == 0)
                    {
                        yuanLabel.setVisibility(View.INVISIBLE);
                    }
                    refreshAmount();
                }
            }
        }

        if (v.getId() == R.id.xqd_activity_order_payment_btn_ok)
        {
            onConfirmClick();
        }

        if (v.getId() == R.id.xqd_activity_order_payment_tv_order_number
                || v.getId() == R.id.xqd_activity_order_payment_tv_order_msg
                || v.getId() == R.id.xqd_activity_order_payment_tv_title_number)
        {
            // Order mode: later key presses go to orderBuilder, the order title and number turn
            // black and the order title is underlined, and the amount side turns grey.
            orderSelected = true;
            titleNumber.setTextColor(Color.BLACK);
            orderNumber.setTextColor(Color.BLACK);
            titleAmount.setTextColor(Color.GRAY);
            amountText.setTextColor(Color.GRAY);
            ledUp.setBackgroundResource(R.drawable.xqd_keyboard_shang_b);
            ledDown.setBackgroundResource(R.drawable.xqd_keyboard_xia);
            titleNumber.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            titleNumber.getPaint().setAntiAlias(true);
            titleAmount.getPaint().setFlags(0);
        }

        if (v.getId() == R.id.xqd_activity_order_payment_area_amount
                || v.getId() == R.id.xqd_activity_order_payment_area_amount_msg
                || v.getId() == R.id.xqd_activity_order_payment_tv_title_amount)
        {
            // Amount mode mirrors the order branch, sending keys to amountBuilder.
            orderSelected = false;
            titleNumber.setTextColor(Color.GRAY);
            orderNumber.setTextColor(Color.GRAY);
            titleAmount.setTextColor(Color.BLACK);
            amountText.setTextColor(Color.BLACK);
            ledDown.setBackgroundResource(R.drawable.xqd_keyboard_xia_b);
            ledUp.setBackgroundResource(R.drawable.xqd_keyboard_shang);
            titleAmount.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
            titleAmount.getPaint().setAntiAlias(true);
            titleNumber.getPaint().setFlags(0);
        }

        if (v.getId() == R.id.nav_btn_back)
        {
            cancelAndFinish();
        }
    }
    
    /**
     * Probes the microphone by briefly starting an AudioRecord at 11025 Hz, mono, 16-bit PCM and
     * checking that it reaches the recording state. The probe file is created and a stream opened
     * on it, but no samples are written.
     */
    private boolean isRecordingAvailable() {
    	  String TAG="AudioRecord";
    	  
    	  String fileName = DebugLog.getStoragePath(this)+"/reverseme.pcm";
		  File file = null;
		  try {
		   file = new File(fileName);
		   if(file.exists())
		   {
		    file.delete();
		   }
		   file.createNewFile();
		  } catch (IOException e) {
		   Log.e(TAG, "IOException");
		   return true;// IOException时返回true，可能出现误判。
		  }

		  boolean recording;
		  DataOutputStream dos = null;
		  android.media.AudioRecord record = null;
		  try {
		   FileOutputStream fos = new FileOutputStream(file);
		   BufferedOutputStream bos = new BufferedOutputStream(fos);
		   dos = new DataOutputStream(bos);

		   // The buffer size is the platform minimum for the same rate and format used to build
		   // the recorder below.
		   int bufferSize = android.media.AudioRecord.getMinBufferSize(
		     11025,
		     AudioFormat.CHANNEL_CONFIGURATION_MONO,
		     AudioFormat.ENCODING_PCM_16BIT);

		   record = new android.media.AudioRecord(
		     MediaRecorder.AudioSource.MIC,
		     11025,
		     AudioFormat.CHANNEL_CONFIGURATION_MONO,
		     AudioFormat.ENCODING_PCM_16BIT, bufferSize);

		   record.startRecording();

		   int state = record.getRecordingState();
		   // Only RECORDSTATE_RECORDING counts as available; any other state, or any Throwable
		   // from building or starting the recorder, gives false.
		   recording = state == android.media.AudioRecord.RECORDSTATE_RECORDING;
		   Log.e(TAG, "state:" + state);

		   record.stop();
		  } catch (Throwable t) {
		   Log.e(TAG, "Throwable");
		   Log.e(TAG, "Recording Failed");
		   recording = false;
		  } finally {
		   // The recorder and the probe file are released whether the probe worked or not.
		   if (record != null) {
		    record.release();
		   }
		   if (dos != null) {
		    try {
		     dos.close();
		    } catch (IOException e) {
		     Log.e(TAG, "IOException");
		    }
		   }
		  }

		  return recording;
    }
    
    private void showRecordPermissionDialog()
    {
    	// The help button opens the help page through HelpLinkListener; cancel has no listener.
    	DialogUtil.showDialog(this,"请开启权限",
    			"检测到当前录音失败，会导致刷卡器不能正常使用，可能由于手机的录音权限被其他软件禁止所致",
    			"需要帮助","取消",new HelpLinkListener(this),null);
    }
    /*
     * 初始化上传相关的handler,thread,store
     */
    private void initUploadThread()
    {
        // The handler is bound to this thread's looper, so UploadHandler.handleMessage and
        // processPendingOrder run off the main thread.
        this.pendingStore = new PicRecordStore(OrderPaymentActivity.this);
        this.uploadThread = new HandlerThread("POST_PIC_BACKGROUND");
        uploadThread.start();
        this.uploadHandler = new UploadHandler(this, uploadThread.getLooper());
    }

    /*
     * 直接读取当前Intent,并拿到Extra
     */
    public void readIntentExtras()
    {
        Intent intent = getIntent();
        String orderInfo = intent.getStringExtra("json");
        source = intent.getStringExtra("source");
        requestStr = intent.getStringExtra("requestStr");

        try
        {
            // A null extra, a missing addInfo, or an addInfo without ")" throws and is caught, and
            // nothing is appended to orderBuilder.
            paymentJson = new JSONObject(orderInfo);

            String addInfo = paymentJson.getString("addInfo");
            orderId = addInfo.substring(0, addInfo.indexOf(")"));
            orderId = orderId.substring(orderId.indexOf("(") + 1);
            orderBuilder.append(orderId);
        }
        catch (Throwable ex)
        {
            ex.printStackTrace();
        }
        // 微信支付时显示提示文字
        if (source != null && wxpay.equals(source))
        {
            // The hint is appended after any parsed order id and replaces orderId; this mode never
            // reaches validateOrderNumber.
            orderId = "  输入金额后扫描顾客微信钱包";
            orderBuilder.append(orderId);
        }
    }

    // 循环设置按钮事件
    public void bindNumberButtons()
    {
        // Needs bindViews to have created both arrays. Each key's listeners carry its index and
        // use it to look the button up in numberButtons.
        for (int i = 0; i < numberButtonIds.length; i++)
        {
            numberButtons[i] = (Button) findViewById(numberButtonIds[i]);
            numberButtons[i].setOnClickListener(new ButtonClickListener(this, i));
            // 添加字体变色事件
            numberButtons[i].setOnTouchListener(new ButtonTouchListener(this, i));
        }
    }

    /*
     * 生成微信支付的popupWindow,默认不显示
     */
    public void initPopup()
    {
        // contentView is a second, separate inflation of the screen layout, used only as the
        // anchor passed to showAtLocation.
        contentView = LayoutInflater.from(this).inflate(R.layout.xqd_activity_order_payment, null);
        weixinDemoView = LayoutInflater.from(this).inflate(R.layout.weixinpay_demo, null);
        this.popupWindow = new PopupWindow(weixinDemoView, LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        popupWindow.setAnimationStyle(R.style.popwin_anim_style);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setFocusable(true);
        // Touching the demo view dismisses the popup through PopupTouchListener.
        weixinDemoView.setOnTouchListener(new PopupTouchListener(this));
    }

    /*
     * 点击时震动提示
     */
    public void vibrateFeedback()
    {
        // The pattern waits 100 ms and then vibrates for 50 ms; -1 plays it once without
        // repeating.
        long[] pattern = { 100, 50 };
        vibrator.vibrate(pattern, -1);
    }

    private void cancelAndFinish()
    {
        // The back button returns RESULT_CANCELED to the caller.
        setResult(RESULT_CANCELED);
        finish();
    }

    /*
     * 点击确定时检测订单是否符合条件，并决定跳转微信支付还是会密码支付Activity
     */
    public void onConfirmClick()
    {
        // 检测金额是否符合条件
        String errorMsg = validateAmount(amountBuilder.toString());
        // The amount is checked first, so weixinpay mode also needs a valid amount even though it
        // returns before the order check.
        if (!("").equals(errorMsg))
        {
            DialogUtil.showMessage(this, errorMsg, null);
            return;
        }
        // 来自微信支付,直接启动微信相关操作
        if (source != null && wxpay.equals(source))
        {
            startWeiXinCapture();
            return;
        }
        // 检测订单号是否符合要求
        errorMsg = validateOrderNumber(orderBuilder.toString());
        if (!("").equals(errorMsg))
        {
            DialogUtil.showMessage(this, errorMsg, null);
            return;
        }
        // 启动密码支付
        startQdPay(orderBuilder.toString(), amountBuilder.toString());

    }

    /*
     * 直接把参数传入请求。 调用密码支付插件
     */
    public void startQdPay(String order, String amount)
    {
        try
        {
            // addInfo is rebuilt around the current orderBuilder text in the same parenthesised
            // form that readIntentExtras parses.
            String addInfo = "{data phoneorder=(" + orderBuilder.toString() + ") ordertype=(server_order_pay) /}";
            String displayInfo = paymentJson.getString("displayInfo");
            JSONArray jsonArray = new JSONArray(displayInfo);
            // Index 1 of displayInfo receives the formatted amount, so "12.5" becomes "12.50元"; an
            // array with fewer than two entries throws and nothing is launched.
            JSONObject jsonObj = jsonArray.getJSONObject(1);
            jsonObj.put("content", formatAmount(amount) + "元");
            paymentJson.put("displayInfo", jsonArray);
            paymentJson.put("addInfo", addInfo);
            // payMoney is sent as a number, not as the typed string.
            paymentJson.put("payMoney", Double.valueOf(amount));

            // The intent action comes from the "plugin_intentfilter" config entry. The request is
            // wrapped as action "qd_pay" with paymentJson as reqParam, and the answer arrives on
            // request code 101.
            Intent  intent = new Intent(DebugLog.getConfig("plugin_intentfilter",this));
            JSONObject requestParamObj = new JSONObject();
            requestParamObj.put("action", "qd_pay");
            requestParamObj.put("reqParam", paymentJson);
            intent.putExtra("request", requestParamObj.toString());
            startActivityForResult(intent, 101);
        }
        catch (Exception e)
        {
            // A failure here is only printed, so the screen stays as it was and nothing is
            // launched.
            e.printStackTrace();
        }
    }

    /*
     * 将金额小数点转码成xx.xx格式
     */
    public String formatAmount(String oriAmount)
    {
        // null or "" gives "0.00". Otherwise the value gets exactly two decimals and at least one
        // integer digit, so "5." gives "5.00" and ".5" gives "0.50".
        String amount = "0.00";
        if (oriAmount != null && !"".equals(oriAmount))
        {
            DecimalFormat decimalFormat = new DecimalFormat("######0.00");
            amount = decimalFormat.format(Double.valueOf(oriAmount));
        }
        return amount;
    }

    /*
     * 更新订单号为当前缓存订单
     */
    public void refreshOrderNumber()
    {
        // When the order number is empty only the hint shows, and the hidden number view keeps its
        // old text.
        if ("".equals(orderBuilder.toString()))
        {
            setOrderMsgVisible(true);
        }
        else
        {
            setOrderMsgVisible(false);
            orderNumber.setText(orderBuilder.toString());
        }
    }

    /*
     * 更新金额为当前缓存金额
     */
    public void refreshAmount()
    {
        // When the amount is empty the hint area replaces amountArea, and amountText keeps its old
        // text while hidden.
        if ("".equals(amountBuilder.toString()))
        {
            setOrderAreaVisible(true);
        }
        else
        {
            setOrderAreaVisible(false);
            amountText.setText(amountBuilder.toString());
        }
    }

    /*
     * 是否显示订单号
     */
    public void setOrderAreaVisible(boolean showOrderArea)
    {
        // orderArea is the view with the amount-hint id; exactly one of it and amountArea is
        // visible.
        if (showOrderArea)
        {
            orderArea.setVisibility(View.VISIBLE);
            amountArea.setVisibility(View.GONE);
        }
        else
        {
            orderArea.setVisibility(View.GONE);
            amountArea.setVisibility(View.VISIBLE);
        }
    }
    public void showDemoPopup(){
        // Centres the full-screen demo popup over the anchor.
        popupWindow.showAtLocation(contentView,
                Gravity.CENTER, 0, 0);
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        vibrator = (Vibrator) getSystemService(Service.VIBRATOR_SERVICE);
        // Both builders must exist before readIntentExtras appends to orderBuilder and the views
        // read them.
        amountBuilder = new StringBuilder();
        orderBuilder = new StringBuilder();
        setContentView(R.layout.xqd_activity_order_payment);
        initPopup();
        // 读取上个界面传入的订单信息
        readIntentExtras();
        // 初始化变量
        bindViews();
        // 绑定数字按钮
        bindNumberButtons();
        // The upload thread must exist before handleUploadChoice posts work to it.
        initUploadThread();
        //保存是否需要上传图片
        savePicUploadSetting(paymentJson);
        // Reads back the flag just saved. The default "否" applies when nothing was ever stored,
        // and it also deletes the local picture folder.
        String isNeedPicAndUpload = DebugLog.getString(OrderPaymentActivity.this,
                getString(R.string.upload_is_need), "否");
        // 上传图片和数据
        handleUploadChoice(isNeedPicAndUpload);
        // 特殊处理
        if (source != null && wxpay.equals(source))
        {
            // weixinpay mode hides the order-number title and stops taps on the order number from
            // switching to order mode.
            navTitle.setText("微信支付");
            titleNumber.setVisibility(View.GONE);
            orderNumber.setOnClickListener(null);
        }
        else if (!isRecordingAvailable())
        {
        	// The microphone probe and its dialog run only outside weixinpay mode.
        	showRecordPermissionDialog();
        }


    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {

        super.onActivityResult(requestCode, resultCode, data);
        // rescode "0" keeps this screen open. Any other code finishes with result 102 and passes
        // the plugin's data through. A parse failure, or a result that carries no data, leaves
        // the screen open.
        if (requestCode == 101 && data != null)
        {
            // 支付完成
            String respStr = data.getStringExtra("response");
            try
            {
                JSONObject responseObj = new JSONObject(respStr);
                String resCode = responseObj.getString("rescode");
                // 取消支付
                if ("0".equalsIgnoreCase(resCode))
                {

                }
                else
                {
                    setResult(102, data);
                    finish();
                }
            }
            catch (Throwable e)
            {
                e.printStackTrace();
            }
        }
        else if (requestCode == 103)
        {
            // 微信支付
            if (resultCode == RESULT_OK)
            {
                // Only RESULT_OK from the capture screen goes on; openWeiXinResult then launches
                // the result screen on request 104.
                String weiXinCode = data.getStringExtra("weiXinCode");
                String amount = data.getStringExtra("amount");
                openWeiXinResult(weiXinCode, amount);
            }
        }
        else if (requestCode == 104)
        {
            // RESULT_OK returns to empty input, since openWeiXinResult already cleared the amount.
            // Otherwise the response is forwarded and the screen finishes with result 103.
            if (resultCode == RESULT_OK)
            {
                orderArea.setVisibility(View.VISIBLE);
                amountArea.setVisibility(View.GONE);
            }
            else
            {
                Intent result = new Intent();
                result.putExtra("response", data.getStringExtra("response"));
                setResult(103, result);
                finish();
            }
        }
    }


    @Override
    public boolean onLongClick(View v)
    {
        // A long press on backspace replaces the active builder with a new, empty one.
        if (v.getId() == R.id.xqd_activity_order_payment_btn_backspace)
        {
            // 长按退格键清空暂存的订单号或金额
            // 显示隐藏订单相关说明, 根据订单是否选中来判断
            if (orderSelected)
            {
                if (orderBuilder.length() > 0)
                {
                    orderBuilder = new StringBuilder();
                    refreshOrderNumber();
                }
            }
            else
            {
                if (amountBuilder.length() > 0)
                {
                    amountBuilder = new StringBuilder();
                    refreshAmount();
                }
            }
        }
        // Returning false leaves the long press unconsumed, so a click may follow. That click runs
        // the backspace branch of onClick on the emptied builder, where the length check makes it
        // do nothing.
        return false;
    }


    /*
     * @see android.app.Activity#onDestroy()
     */
    @Override
    public void onDestroy()
    {
        super.onDestroy();
        // networkMonitor is set only by PendingUploadTask, so it stays null when uploads were not
        // requested.
        if (networkMonitor != null)
        {
            networkMonitor.unregisterReceiver();
        }
        // The upload thread started in onCreate ends with the screen.
        uploadThread.quit();
    }
    
    /*
     * @see android.app.Activity#onWindowFocusChanged(boolean)
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus)
    {
        super.onWindowFocusChanged(hasFocus);
        // 微信支付开关
        if (hasFocus && source != null && wxpay.equals(source))
        {
            // The "weixindemo" flag is set before showing, so the demo appears at most once even
            // when focus returns. Waiting for focus means the activity window exists when the
            // popup is placed.
            if (!DebugLog.getBoolean(this, "weixindemo", false))
            {
                DebugLog.putBoolean(this, "weixindemo", true);
                showDemoPopup();
            }
        }
    }
}
