/*
 * Screen that shows a pay type's introduction under a caption from the intent, with a back button.
 */
package com.prilalix.xqd.publicpay;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.TextView;

import com.prilalix.xqd.R;

/**
 * 业务介绍: the pay type's intro text under the title given in the "title" extra. Back finishes.
 */
public class PayDetailActivity extends Activity implements View.OnClickListener {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Must come before setContentView, because Android rejects window features requested after
		// the content is set.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.xqd_activity_pay_detail);
		((TextView) findViewById(R.id.nav_title)).setText(getIntent().getStringExtra("title"));
		((Button) findViewById(R.id.nav_btn_back)).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the back button has this listener, so any click closes the screen.
		finish();
	}
}
