/*
 * Collects the details for a utility bill lookup. The caller passes a city and company list as
 * JSON, plus user credentials. The cities are sorted and offered in a dialog. Picking a city or
 * company rebuilds the company dialog and an optional extra-input panel, driven by the company's
 * filed1 setting. Pressing next validates the inputs and submits a JSON request through
 * RequestManager with this activity as the callback. onSuccess then opens a preview for a single
 * bill or a list for several, and the state shared across these steps lives in cityIndex,
 * companyIndex, fieldType, options and selectIndex.
 */
package com.prilalix.xqd.publicpay;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningTaskInfo;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.RelativeLayout.LayoutParams;
import android.widget.TextView;

import com.prilalix.qdpayplugin.ui.callback.CancelableCallback;
import com.prilalix.net.RequestManager;
import com.prilalix.net.Response;
import com.prilalix.net.ResponseCallback;
import com.prilalix.util.DialogUtil;
import com.prilalix.util.DebugLog;
import com.prilalix.xqd.R;
import com.prilalix.xqd.plugin.PublicPayPlugin;
import com.prilalix.xqd.publicpay.net.OrderRequest;
import com.prilalix.xqd.publicpay.net.PublicPayResponse;
import com.prilalix.xqd.publicpay.tools.LoadingDialog;
import com.prilalix.xqd.publicpay.tools.PublicPayIntent;

import java.io.UnsupportedEncodingException;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PublicPayActivity extends Activity implements DialogInterface.OnClickListener, View.OnClickListener, CancelableCallback, ResponseCallback{

	/**
	 * Request field names. submitOrder sends each one as a placeholder, and the last one, the bill
	 * list, is marked differently and is read back as an array in onSuccess.
	 */
	private static final String[] keyNames = new String[] { "结果", "结果描述", "类型",
			"水电燃气标识返回", "请求查询标识", "是否允许用户输入金额", "xml_txn_date", "xml_txn_time",
			"xml_txn_seq", "xml_bill_key", "xml_company_id", "xml_recordsnum",
			"缴费账单列表"};

	private int payType;
	private String userId, userTicket;
	private String userName;
	private String btnText;
	/**
	 * -1 means no city has been chosen yet, and validateInput rejects a submission in that state.
	 * companyIndex is reset to 0 whenever a city is picked.
	 */
	private int cityIndex = -1;
	private int companyIndex;
	private Button cityButton;
	private Button companyButton;
	private JSONArray cities;
	private Dialog companyDialog;
	private Dialog cityDialog;
	
	private Button selectButton;
	private Dialog selectDialog;
	private EditText textInput;
	
	private String payTypes, listSn;
	
	private LoadingDialog loadingDialog;
	
	String message;
	
	private RelativeLayout.LayoutParams selectParams;
	private RelativeLayout.LayoutParams textParams;
	
	private String fieldType = "none";
	
	/**
	 * Parallel arrays filled by buildOptionDialog: row 0 holds the codes sent to the server and
	 * row 1 the labels shown in the dialog, with the same index for each pair.
	 */
	String[][] options = new String[2][];
	
	/**
	 * Position chosen in selectDialog, or -1 when none. It is reset to -1 each time a select-type
	 * company is shown.
	 */
	private int selectIndex = -1;
	
	private Handler handler = new PublicPayActivityHandler(this);

	/**
	 * Turns each byte of s in the given charset into lowercase hex text. Masking with 0xFF maps
	 * negative bytes into 0..255, so byte -60 becomes 196 and then "c4".
	 */
	public static String encodeHex(String s, String charsetName) {
		byte[] bytes = null;
		StringBuffer ret = new StringBuffer();
		try {
			bytes = s.getBytes(charsetName);
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}

		for (int i = 0; i < bytes.length; i++) {
			int num = bytes[i] & 0x00FF;
			ret.append(Integer.toHexString(num));
		}
		return ret.toString();
	}
	
	/**
	 * Returns the bill array re-serialized as text so it can travel as an Intent extra.
	 */
	private String getPayListJson(JSONObject result) throws JSONException {
		JSONArray jsonArray = result.getJSONArray("缴费账单列表");

		return jsonArray.toString();
	}
	
	/**
	 * Sorts the array in place by comparing, as strings, the hex of each city name's first
	 * character encoded in GB2312. For every i, each earlier j with a greater key is swapped with
	 * i, which keeps the prefix ascending: keys [B, A] become [A, B] at i=1, j=0.
	 */
	private JSONArray sortByCityName(JSONArray cities) throws JSONException {
		for (int i = 1; i < cities.length(); i++) {
			for (int j = 0; j < i; j++) {
				// Entries are re-read on each pass because earlier swaps may have moved them.
				JSONObject cityi = cities.getJSONObject(i);
				JSONObject cityj = cities.getJSONObject(j);

				String initalI = encodeHex(
						new String(new char[] { cityi
								.getString("cityname").charAt(0) }), "gb2312");
				String initalJ = encodeHex(
						new String(new char[] { cityj
								.getString("cityname").charAt(0) }), "gb2312");
				if (initalI.compareTo(initalJ) < 0) {
					JSONObject temp = cities.getJSONObject(i);
					cities.put(i, cities.getJSONObject(j));
					cities.put(j, temp);
				}
			}
		}
		return cities;
	}

	/**
	 * Rebuilds companyDialog from the company names of the city at index. Clicks come back to
	 * onClick(DialogInterface, int), which tells this dialog apart by identity.
	 */
	private void loadCompanies(int index) {
		JSONArray companies;
		try {
			companies = cities.getJSONObject(index).getJSONArray("companys");

			String[] companyNames = new String[companies.length()];
			for (int i = 0; i < companies.length(); i++) {
				companyNames[i] = companies.getJSONObject(i).getString(
						"companyname");
			}

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(getResources().getString(
					R.string.public_pay_txt_select_company));
			builder.setItems(companyNames, this);
			companyDialog = builder.create();

		} catch (JSONException e) {
			e.printStackTrace();
		}
		
	}
	
	/**
	 * Launches PayDetailActivity in the package of the activity on top of the current task,
	 * passing the title shown on the detail button.
	 */
	private void openDetail(String title) {
		Intent intent = new Intent();
		
		// 取当前任务栈顶Activity的包名
		ActivityManager activityManager = (android.app.ActivityManager)getSystemService(android.content.Context.ACTIVITY_SERVICE);
		RunningTaskInfo info = activityManager.getRunningTasks(1).get(0);
		
		String packageName = info.topActivity.getPackageName();
		
		intent.setComponent(new ComponentName(packageName, PayDetailActivity.class.getName()));
		intent.putExtra("title", title);
		startActivity(intent);
	}
	
	/**
	 * Starts from a PublicPayIntent holding the user and payment context, then adds the chosen
	 * city and company names, the whole response JSON as allOrther, the entered number and
	 * orderIndex 0. PublicPayListActivity later copies this intent and replaces orderIndex with
	 * the tapped row.
	 */
	private Intent buildPreviewIntent(String allOrther) {
		Intent intent = new PublicPayIntent(
				userId, userTicket,
				payType, userName, payTypes, listSn);
		try {
			String number = ((EditText) findViewById(R.id.input_number)).getText().toString();
			intent.setComponent(new ComponentName(getPackageName(), PublicPayOrderPreviewActivity.class.getName()));
			intent.putExtra("cityName", cities.getJSONObject(cityIndex).getString("cityname"));
			intent.putExtra("companyName", cities.getJSONObject(cityIndex).getJSONArray("companys").getJSONObject(companyIndex).getString("companyname"));
			intent.putExtra("allOrther", allOrther);
			intent.putExtra("orderIndex", 0);
			intent.putExtra("inputNumber", number);
		} catch (JSONException e1) {
			e1.printStackTrace();
		}
		return intent;
	}
	
	/**
	 * Creates the select button and text input that refreshOptionalPanel adds, each with params
	 * placing it below the number field. The fixed ids let onClick recognise the select button and
	 * let the remark text sit below the text input.
	 */
	private void initViews() {
		selectButton = new Button(this);

		selectButton
				.setBackgroundResource(R.drawable.xqd_button_select_style);

		selectButton.setOnClickListener(this);
		selectButton.setId(111111);

		selectButton.setGravity(Gravity.CENTER_VERTICAL | Gravity.LEFT);
		
		selectParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		selectParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
		selectParams.addRule(RelativeLayout.BELOW, R.id.input_number);
		
		textInput = new EditText(this);

		textInput.setId(222222);
		
		textParams = new LayoutParams(
				LayoutParams.MATCH_PARENT,
				LayoutParams.WRAP_CONTENT);
		textParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
		textParams.addRule(RelativeLayout.BELOW, R.id.input_number);
		
	}
	
	/**
	 * Parses data as code=label pairs separated by &. For "1=A&2=B", options[0] becomes {"1","2"}
	 * and options[1] becomes {"A","B"}; the dialog lists the labels, and submitOrder sends the
	 * code at the chosen index.
	 */
	private void buildOptionDialog(String data, String title) {
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(title);
		
		String[] pairs = data.split("&");
		options[0] = new String[pairs.length];
		options[1] = new String[pairs.length];
		for(int i=0; i<pairs.length; i++) {
			String[] pair = pairs[i].split("=");
			options[0][i] = pair[0];
			options[1][i] = pair[1];
		}
		
		builder.setItems(options[1], this);
		selectDialog = builder.create();
	}
	
	private void onDataError() {
	}

	private void onInitError() {
	}
	
	private void cancelAndFinish() {
		setResult(RESULT_CANCELED);
		finish();
	}
	
	/**
	 * Submits only when validateInput passes; otherwise validateInput has already shown an alert.
	 */
	private void onNext() {
		if(validateInput()) {
			submitOrder();
		}
	}
	
	/**
	 * 票据信息获取
	 */
	private void submitOrder() {
		// 第一步:组织数据
		try {
			String number = ((EditText) findViewById(R.id.input_number)).getText().toString();
			String value = "none";
			// For a select field the code is sent, not the label; a text field sends the typed
			// text, and any other type sends "none".
			if(fieldType.equals("select")) value = options[0][selectIndex];
			else if(fieldType.equals("text")) value = this.textInput.getText().toString();
			
			String gid = cities.getJSONObject(cityIndex).getJSONArray("companys").getJSONObject(companyIndex).getString("gid");
			
			JSONObject reqJo = new JSONObject();
			reqJo.put("schema", "personal");
			reqJo.put("type", "水电燃气_验证缴费单编号");
			reqJo.put("@商户编号", userId);
			reqJo.put("@商户访问凭证", userTicket);
			reqJo.put("@水电燃气标识", gid);
			reqJo.put("@缴费单编号", number);
			reqJo.put("@filed1", fieldType);
			reqJo.put("@filed1desc", value);
			// Every name except the last becomes "@name" = "?", and the last becomes "@@name" =
			// "@@1".
			for(int i=0;i<keyNames.length;i++) {
				if(i == (keyNames.length-1)) {
					reqJo.put("@@"+keyNames[i], "@@1");
				} else {
					reqJo.put("@"+keyNames[i], "?");
				}
			}
			
			String strJson = reqJo.toString();
			OrderRequest request = new OrderRequest(this);
			// 日志中不输出访问凭证
			JSONObject logJo = new JSONObject(strJson);
			logJo.put("@商户访问凭证", "***");
			DebugLog.log("req:"+logJo.toString());
			request.addParam("req", strJson);
			// One loading dialog is created and then reused on resubmits; onSuccess and onFailure
			// dismiss it.
			if(loadingDialog == null) {
				loadingDialog = new LoadingDialog(this);
				loadingDialog.setMessage("加载中,请稍候...");
				loadingDialog.show();
			} else {
				loadingDialog.show();
			}
			// Sent once the dialog exists: the reply comes on a worker thread and dismisses it.
			RequestManager.getInstance().execute(request, this);
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Checks in order that a city was chosen, the bill number is not blank and the company's extra
	 * field is filled. No company check is needed because picking a city sets companyIndex to 0.
	 * Each failure shows an alert with the missing field's prompt text and returns false.
	 */
	private boolean validateInput() {
		if(cityIndex == -1) {
			DialogUtil.showAlert(PublicPayActivity.this, getResources().getString(R.string.public_pay_txt_select_city), null);
			return false;
		}
		String number = ((EditText) findViewById(R.id.input_number))
				.getText().toString();
		if(number.trim().length() == 0) {
			DialogUtil.showAlert(PublicPayActivity.this, "请输入缴费单号", null);
			return false;
		}
		if(!fieldType.equals("none")) {
			if(fieldType.equals("select")) {
				if(selectIndex == -1) {
					// Until a choice is made, the button still shows the company's tip, so the tip
					// becomes the alert text.
					DialogUtil.showAlert(PublicPayActivity.this, selectButton.getText().toString(), null);
					return false;
				}
			} else {
				String value = textInput.getText().toString();
				if(value.trim().length() == 0) {
					DialogUtil.showAlert(PublicPayActivity.this, textInput.getHint().toString(), null);
					return false;
				}
			}
		}
		return true;
	}

	/**
	 * 城市选择弹出框
	 */
	private void buildCityDialog(){
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setTitle(getResources().getString(R.string.public_pay_txt_select_city));
		// A city whose name can't be read leaves a null entry, which keeps dialog positions
		// aligned with cities.
		String[] cityNames = new String[cities.length()];
		for(int i=0; i<cities.length(); i++) {
			try {
				cityNames[i] = cities.getJSONObject(i).getString("cityname");
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}
		builder.setItems(cityNames, this);
		cityDialog = builder.create();
	}
	
	/**
	 * 动态加载非必输信息
	 */
	private void refreshOptionalPanel() {
		RelativeLayout layout = ((RelativeLayout)PublicPayActivity.this.findViewById(R.id.optional_panel));
		// Keeps the first child and removes at most two after it, as many as text mode adds (input
		// plus remark), so the views of the previous company go before new ones are added.
		int childCount = layout.getChildCount();
		if(childCount >= 2) {
			layout.removeViewAt(1);
			if(childCount>2)
				layout.removeViewAt(1);
		}
		
		try {
			String filed1 = cities.getJSONObject(cityIndex).getJSONArray("companys").getJSONObject(companyIndex).getString("filed1");
			// Stored before branching so that validateInput and submitOrder follow the new
			// company's setting.
			fieldType = filed1;
			if("select".equals(filed1)) {
				layout.addView(selectButton, selectParams);
				
				String tip = cities.getJSONObject(cityIndex).getJSONArray("companys").getJSONObject(companyIndex).getString("tip");
				selectButton.setText(tip);
				buildOptionDialog(cities.getJSONObject(cityIndex).getJSONArray("companys").getJSONObject(companyIndex).getString("filed1desc"), tip);
				selectIndex = -1;
			} else if("text".equals(filed1)) {
				layout.addView(textInput, textParams);
				
				String tip = cities.getJSONObject(cityIndex).getJSONArray("companys").getJSONObject(companyIndex).getString("tip");
				textInput.setHint(tip);
				RelativeLayout.LayoutParams params = new LayoutParams(
						LayoutParams.MATCH_PARENT,
						LayoutParams.WRAP_CONTENT);
				params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
				// Places the red remark below the text input, whose id is set in initViews.
				params.addRule(RelativeLayout.BELOW, 222222);
				TextView tv = new TextView(this);
				tv.setTextColor(getResources().getColor(R.color.red));
				tv.setText(cities.getJSONObject(cityIndex).getJSONArray("companys").getJSONObject(companyIndex).getString("remark"));
				layout.addView(tv, params);
			} else if("none".equals(filed1)) {
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		
		layout.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Reports result code 100 to the caller; onSuccess uses this when the server's result is -1.
	 */
	private void finishWithFailure() {
		setResult(100);
		finish();
	}
	
	@Override
	public void onConfirm() {
		submitOrder();
	}

	@Override
	public void onSuccess(Response resp) {
		PublicPayResponse response = (PublicPayResponse) resp;
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
		JSONObject data = response.getResultJson();
		String code;
		try {
			code = data.getString("结果").trim();
			if("1".equals(code)) {
				if(data.getJSONArray("缴费账单列表").length() == 1) {
					Intent intent = buildPreviewIntent(data.toString());
					startActivityForResult(intent, 12);
				} else {
					String payList = getPayListJson(response.getResultJson());
					Intent intent = buildPreviewIntent(data.toString());
					// Reuses the preview intent so the list screen can copy every extra into the
					// preview it opens.
					intent.setComponent(new ComponentName(PublicPayActivity.this.getPackageName(), PublicPayListActivity.class.getName()));
					intent.putExtra("payList", payList);
					startActivityForResult(intent, 10);
				}
			} else if("-1".equals(code)) {
				finishWithFailure();
			} else {
				message = data.getString("结果描述");
				handler.sendEmptyMessage(23);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			// 服务器端错误
			message = "服务器错误";
			handler.sendEmptyMessage(23);
		}

	}

	@Override
	public void onFailure(Response resp) {
		if(loadingDialog != null) {
			loadingDialog.dismiss();
		}
		// Stores a retry prompt for the handler; onConfirm resends the request.
		message = "网络错误,是否重试";
		handler.sendEmptyMessage(22);
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
        // Any result other than cancel from the preview or list screen is forwarded to this
        // activity's caller and closes it. A cancel leaves the form open for changes.
        switch (resultCode)
        {
            case RESULT_CANCELED:
                break;
            default:
            	// 向上层传递结果
            	setResult(resultCode, data);
            	finish();
        }
	}

	@Override
	public void onCancel() {
	}
	
	@Override
	public void onClick(DialogInterface dialog, int which) {
		// 城市选择
		if (dialog.equals(cityDialog)) {
			try {
				cityButton.setText(cities.getJSONObject(which).getString(
						"cityname"));
				// Picking a city preselects its first company, so companyIndex is valid before
				// refreshOptionalPanel runs.
				companyButton.setText(cities.getJSONObject(which)
						.getJSONArray("companys").getJSONObject(0)
						.getString("companyname"));
				companyIndex = 0;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			loadCompanies(which);
			// cityIndex must be set before refreshOptionalPanel, which reads the company through
			// it.
			cityIndex = which;
			
			refreshOptionalPanel();
			
		} else if (dialog.equals(companyDialog)) {// 公司选择
			try {
				companyButton.setText(cities.getJSONObject(cityIndex)
						.getJSONArray("companys").getJSONObject(which)
						.getString("companyname"));
				companyIndex = which;
			} catch (JSONException e) {
				e.printStackTrace();
			}
			
			refreshOptionalPanel();
			
		}else if(dialog.equals(selectDialog)) {
			selectButton.setText(options[1][which]);
			selectIndex = which;
		}
	}

	@Override
	public void onClick(View view) {
		// cityDialog is built in onCreate. companyDialog exists only after a city is picked, and
		// selectDialog only after a select-type company is shown, hence the null checks.
		if (view.getId() == R.id.btn_select_city) {// 城市选择
			cityDialog.show();
		} else if (view.getId() == R.id.btn_select_company) {// 公司选择
			if (companyDialog != null)
				companyDialog.show();
		} else if(view.getId() == 111111) {
			if(selectDialog != null) 
				selectDialog.show();
		} else if(view.getId() == R.id.btn_function_detail) {
			openDetail(btnText);
		} else if(view.getId() == R.id.btn_next) {
			onNext();
		} else if(view.getId() == R.id.nav_btn_back) {
			cancelAndFinish();
		}
	}
	
    @Override
    protected void onCreate(Bundle savedInstanceState) {
    	super.onCreate(savedInstanceState);
    	// The window feature must be requested before setContentView.
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
    	setContentView(R.layout.xqd_activity_public_pay);
    	
		Intent intent = this.getIntent();
		// Both extras are required; without them no listeners are attached.
		if (intent.hasExtra("citys") && intent.hasExtra("btnText")) {
			//获取城市数据
			String citys = intent.getStringExtra("citys");
			try {
				// Sorting runs before buildCityDialog, so dialog positions match indexes into
				// cities.
				cities = sortByCityName(new JSONArray(citys));
			} catch (JSONException e) {
				e.printStackTrace();
				onDataError();
			}
			
			// 功能按钮文字
			btnText = intent.getStringExtra("btnText");
			Button btnDetail = ((Button) this.findViewById(R.id.btn_function_detail));
			btnDetail.setText(btnText);
			btnDetail.setOnClickListener(this);
			
			Button btnNext = ((Button) this.findViewById(R.id.btn_next));
			btnNext.setOnClickListener(this);
			
			// 构造城市选择框
			buildCityDialog();

			cityButton = (Button) this.findViewById(R.id.btn_select_city);
			cityButton.setOnClickListener(this);

			companyButton = (Button) this.findViewById(R.id.btn_select_company);
			companyButton.setOnClickListener(this);
			
			// 设置界面标题
			TextView titleView = (TextView) this.findViewById(R.id.nav_title);
			// Pay type defaults to 1 when the extra is missing.
			payType = intent.getIntExtra("pay_type", 1);
			titleView.setText(PublicPayPlugin.getPayTypeName(payType));
			
			// Creates the optional-panel views, which must exist before any city pick calls
			// refreshOptionalPanel.
			initViews();
			
			//获取用户信息
			userId = intent.getStringExtra("user_id");
			userTicket = intent.getStringExtra("user_ticket");
			userName = intent.getStringExtra("user_name");
			payTypes = intent.getStringExtra("payTypes");
			listSn = intent.getStringExtra("listSn");
			
			Button btnBack = (Button) this.findViewById(R.id.nav_btn_back);
			btnBack.setOnClickListener(this);
			
		} else {
			onInitError();
		}
    }
}
