/*
 * Page where the user enters the card reader's serial number on an in-page keypad. submitInput
 * checks the length and device.checkSerialNum, then checkElfNumber looks up a driver version in
 * the local database. On a miss, the first attempt queries the server. InputHandler then repeats
 * the check with the stored number, and a second miss shows a message. A match passes the number
 * to listener.onText.
 */
package com.prilalix.qdpayplugin.ui.view;

import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.prilalix.adx.Device;
import com.prilalix.util.DialogUtil;
import com.prilalix.net.RequestManager;
import com.prilalix.qdpayplugin.QDPayPluginActivity;
import com.prilalix.qdpayplugin.db.DbManager;
import com.prilalix.qdpayplugin.driver.DriverListQueryTask;
import com.prilalix.qdpayplugin.driver.DriverListResult;
import com.prilalix.qdpayplugin.ui.BasePage;
import com.prilalix.qdpayplugin.ui.KeyboardView;
import com.prilalix.qdpayplugin.ui.PageController;
import com.prilalix.qdpayplugin.ui.callback.TextCallback;
import com.prilalix.qdpayplugin.util.PayPluginHelper;
import com.prilalix.xqd.R;

public class ElfNumInputView extends BasePage implements View.OnClickListener{
	
	/**
	 * Package-private so the keypad, click and handler helpers can read and set the field.
	 */
	EditText et_ElfName;
	private LinearLayout ll;
	
	private TextCallback listener;
	private TextView tv_ApplyBuy;
	private TextView tv_Elf;
	private Button button_ok;
	
	
	public ElfNumInputView(QDPayPluginActivity activity,PageController sys){
		super(activity,sys);
		
		View contentView = LayoutInflater.from(activity).inflate(R.layout.paypluginput_elfnum_v2, null);
		
		et_ElfName = (EditText)contentView.findViewById(R.id.textView_elfno);
        ll = (LinearLayout)contentView.findViewById(R.id.linearLayout3);
        
        tv_Elf = (TextView)contentView.findViewById(R.id.textView_msg2);
        tv_ApplyBuy = (TextView)contentView.findViewById(R.id.tv_buy_terminal);
        tv_ApplyBuy.setOnClickListener(this);
        tv_ApplyBuy.setTextColor(0xff0000ff);
        
        tv_Elf.setOnClickListener(this);
        tv_Elf.setTextColor(0xff0000ff);
        
        button_ok = (Button)contentView.findViewById(R.id.button_ok);
		button_ok.setOnClickListener(this);
        
        // LongClickBlocker consumes long presses, so no selection or paste menu opens on the
        // field.
        et_ElfName.setOnLongClickListener(new LongClickBlocker(this));
        et_ElfName.setOnClickListener(new CursorToEndListener(this));
        // TYPE_NULL keeps the system keyboard hidden, so text arrives only from
        // KeyboardView through InputCallback.
        et_ElfName.setInputType(InputType.TYPE_NULL);
        
        keyboard = new KeyboardView(activity, new InputCallback(this));
        
        ll.addView(keyboard);
        
        setContentView(contentView);
        
        dbAdapter = getApp().getDbAdapter();
        
        if (device == null) {
            device = new Device();
        }
       
        sys.getTitleButton().setText(activity.getResources().getString(R.string.qd_return));
        sys.getTitleButton().setVisibility(View.VISIBLE);
	}
	
	/**
	 * Kept so InputHandler can repeat the lookup with the same number after the server replies.
	 */
	String inputNumber;
	/**
	 * 检验刷卡器信息 
	 */
	void checkElfNumber(String num){
		
		inputNumber = num;
		
		int versionID= PayPluginHelper.selectDriverVersion(inputNumber, dbAdapter);   
		
		// -1 means the local database has no driver version for this number.
		if ( versionID == -1 ){                    
			
			// submitInput resets the flag, so each submit gets one server query. For example, a
			// miss sends the request, the reply with code 3 reruns this method, and a second miss
			// shows the dialog.
			if (!queryRequest) {
				
				requestServer();
				
				   queryRequest = true;
			}else{
				
				String string = activity.getResources().getString(R.string.qdinputelfnumview_text2);
				DialogUtil.showMessage(activity, string, null);
			}
			
		} else {
			notifyListener();
		} 
	}

	private void notifyListener() {
		if (this.listener != null) {
			this.listener.onText(inputNumber);
		}
	}

	
	/**
	 * On a failed query (code 4), InputHandler shows this object's message.
	 */
	DriverListResult responseData;
	private boolean queryRequest = false;
	public Device device = null;
	
	
	/**
	 * Receives 3 or 4 from DriverListUpdateCallback and handles it on the thread that created this page.
	 */
	Handler driverListHandler = new InputHandler(this);
	
	/**
	 * The progress dialog shown here is dismissed by InputHandler whatever the result code.
	 */
	private void requestServer() {
		
		//网络请求流程
		this.postProgress(this.activity, "提示", "正在处理，请稍候");
		String appSign = this.getApp().getAppSign();
		DriverListQueryTask task = new DriverListQueryTask(this.activity, this, appSign);

		RequestManager.getInstance().execute(task, new DriverListUpdateCallback(this));
	}
	
	public void setListener(TextCallback listener) {
		this.listener = listener;
	}

	private KeyboardView keyboard;

	DbManager dbAdapter;
	
	public void submitInput(){
		
		String text = et_ElfName.getText().toString();
		
		// Only 10 to 12 characters are accepted, so 9 or 13 characters show the length message.
		if (text.length()<10||text.length()>12) {
			
			String string = activity.getResources().getString(R.string.qdinputelfnumview_text1);
			DialogUtil.showMessage(this.activity, string, null);
			
			return;
		}
		
		// A result of 0 or below rejects the number before any database or server lookup.
		int checkSerialNumStatus = device.checkSerialNum(text);
		
		if (checkSerialNumStatus <= 0){
			
			String string = activity.getResources().getString(R.string.qdinputelfnumview_text5);
			DialogUtil.showMessage(this.activity, string, null);
			return ;
		} 
		// The number is stored on the app before the lookup, so it is kept even when no driver
		// matches.
		getApp().setInputNumTemp(text);
		queryRequest = false;
		this.checkElfNumber(text);
	}

	@Override
	public void onBack() {
		
		PayPluginHelper.logDebug("QDInputElflnNumViewV2 onBack");
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.button_ok) {
			this.submitInput();
		}else if(v.getId() == R.id.textView_msg2){
			
			showElfAlert(activity);
		} else if (v.getId() == R.id.tv_buy_terminal) {
			Uri uri = Uri.parse("https://m.shop.example/d/buy?userfrom=appmain");
			Intent it1 = new Intent(Intent.ACTION_VIEW, uri);
			activity.startActivity(it1);
		}
	}

}
