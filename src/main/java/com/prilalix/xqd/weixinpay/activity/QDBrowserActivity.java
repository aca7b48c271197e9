/*
 * Shows the page whose address comes in the url intent extra, in a WebView with UTF-8 as the
 * default text encoding and zoom enabled. The nav back button just closes the activity.
 * WeiXinPayCaptureActivity opens it to show a local help page.
 */
package com.prilalix.xqd.weixinpay.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;

import com.prilalix.xqd.R;

public class QDBrowserActivity extends Activity implements View.OnClickListener  {
	
	 private String url = "";
	 private Button backButton;
	 
	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.nav_btn_back)
		{	
			finish();
		}
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		url=getIntent().getStringExtra("url");
		setContentView(R.layout.xqd_browser);
		backButton = (Button) findViewById(R.id.nav_btn_back);
		backButton.setOnClickListener(this);
		WebView browser = (WebView) findViewById(R.id.wv_browser);
		browser.getSettings().setDefaultTextEncodingName("UTF-8");
		browser.getSettings().setSupportZoom(true); 
		browser.getSettings().setBuiltInZoomControls(true);
        browser.loadUrl(url);				
	}

}
