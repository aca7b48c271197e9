/*
 * Lists the bills from the payList extra, one row per entry showing its contract number and
 * amount, and opens PublicPayOrderPreviewActivity for the tapped row. The preview intent copies
 * this activity's own intent and replaces orderIndex with the row position, so it keeps every
 * extra the caller supplied. Results other than cancel are passed up to the caller, while the back
 * button or a bad list ends with RESULT_CANCELED.
 */
package com.prilalix.xqd.publicpay;

import android.app.ListActivity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import com.prilalix.xqd.R;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;

public class PublicPayListActivity extends ListActivity implements
		View.OnClickListener, AdapterView.OnItemClickListener {

	private JSONArray payList;

	/**
	 * Each bill object must have contractno and payamount; these keys fill text1 and text2 of the
	 * two-line list item.
	 */
	private void showPayList() throws JSONException {
		List<Map<String, String>> list = new ArrayList<Map<String, String>>();
		String[] keys = new String[] { "contractno", "payamount" };
		for (int i = 0; i < payList.length(); i++) {
			Map<String, String> map = new Hashtable<String, String>();
			map.put(keys[0], payList.getJSONObject(i).getString(keys[0]));
			map.put(keys[1], payList.getJSONObject(i).getString(keys[1]));
			list.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, list,
				android.R.layout.simple_list_item_activated_2, keys, new int[] {
						android.R.id.text1, android.R.id.text2 });

		setListAdapter(adapter);
	}

	private void finishCancelled() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
        // Forwards any non-cancel preview result upward and closes; a cancel returns to the list.
        switch (resultCode)
        {
            case RESULT_CANCELED:
                break;
            default:
            	// 向上传递结果
            	setResult(resultCode, data);
            	finish();
        }
	}

	@Override
	public void onClick(View view) {
		finishCancelled();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		Intent i = this.getIntent();
		// A missing or unparsable list cancels at once and returns before any layout is set.
		if (i.hasExtra("payList")) {
			String list = i.getStringExtra("payList");
			try {
				payList = new JSONArray(list);
				showPayList();
			} catch (JSONException e) {
				e.printStackTrace();
				finishCancelled();
				return;
			}
		} else {
			finishCancelled();
			return;
		}
		this.setContentView(R.layout.xqd_activity_public_pay_list);

		// 处理事件
		Button btnBack = (Button) this.findViewById(R.id.nav_btn_back);
		getListView().setOnItemClickListener(this);
		btnBack.setOnClickListener(this);

		// 设置界面标题
		TextView titleView = (TextView) this.findViewById(R.id.nav_title);
		titleView.setText("缴费账单");
	}

	@Override
	public void onItemClick(AdapterView parent, View view, int position, long id) {
		// Copies this intent, keeping the full response, names and user data, and swaps orderIndex
		// for the tapped position: the third row sends orderIndex 2.
		Intent intent = new Intent(this.getIntent());
		intent.setComponent(new ComponentName(getPackageName(), PublicPayOrderPreviewActivity.class.getName()));
		intent.removeExtra("orderIndex");
		intent.putExtra("orderIndex", position);
		this.startActivityForResult(intent, 13);
	}
}
