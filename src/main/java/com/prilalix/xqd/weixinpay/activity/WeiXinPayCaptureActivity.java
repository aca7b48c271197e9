package com.prilalix.xqd.weixinpay.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.MediaPlayer;
import android.os.Bundle;
import android.os.Handler;
import android.os.Vibrator;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.zxing.Result;
import com.prilalix.qdpayplugin.util.BeepManager;
import com.prilalix.xqd.R;
import com.prilalix.xqd.weixinpay.camera.CameraManager;
import com.prilalix.xqd.weixinpay.decoding.CaptureHandler;
import com.prilalix.xqd.weixinpay.decoding.InactivityTimer;
import com.prilalix.xqd.weixinpay.view.ViewfinderView;

import java.io.IOException;
import java.util.Vector;

/**
 * Scan screen. On a non-empty scan it returns RESULT_OK with extras "weiXinCode" and "amount".
 * Back finishes without setting a result.
 */
public class WeiXinPayCaptureActivity extends Activity implements SurfaceHolder.Callback,View.OnClickListener{
	/** 扫描结果回调 */
	private CaptureHandler handler;
	private ViewfinderView viewfinderView;
	private boolean hasSurface;
	private Vector decodeFormats;
	private String characterSet;
	private InactivityTimer inactivityTimer;
	private BeepManager beepManager;
	
	private TextView amountView;
	private TextView payeeNameView;
	private String amount="";
	private String payeeName="";
	private ImageView askImageView;
	private Button btnBack;
	
	
	private boolean vibrate;

	/** 播放完成监听类 */
	private final MediaPlayer.OnCompletionListener beepListener = new RewindOnCompletionListener(this);

	/**
	 * Open camera
	 * 
	 * @param surfaceHolder
	 */
	private void initCamera(SurfaceHolder surfaceHolder) {
		// If the camera cannot be opened, no CaptureHandler is built, so nothing is decoded until
		// the next resume.
		try {
			CameraManager.getInstance().openDriver(surfaceHolder);
		} catch (IOException ioe) {
			return;
		} catch (RuntimeException e) {
			return;
		}
		// onPause quits and nulls the handler, so a fresh one is built each time the driver is
		// reopened.
		if (handler == null) {
			handler = new CaptureHandler(this, decodeFormats, characterSet);
		}
	}

	/** 播放扫完后声音设置 */
	private void playBeepAndVibrate() {
		/** 播放Beep */
		playBeep(1, 0);

		/** 震动 */
		if (vibrate) {
			Vibrator vibrator = (Vibrator) getSystemService(VIBRATOR_SERVICE);
			vibrator.vibrate(200L);
		}
	}
	
	/**
	 * initViews of the scanpayActivity
	 */
	public void initViews() {
		btnBack = (Button) findViewById(R.id.nav_btn_back);
		btnBack.setOnClickListener(this);
		viewfinderView = (ViewfinderView) findViewById(R.id.viewfinder_view);
		hasSurface = false;
		askImageView = (ImageView) findViewById(R.id.iv_ask);
		amountView=(TextView)findViewById(R.id.tv_amount);
		payeeNameView=(TextView)findViewById(R.id.tv_name);
		// Extras are read before this, so a missing extra shows as "null" in the text.
		amountView.setText("交易金额："+this.amount+" 元");
		payeeNameView.setText("商　　户："+this.payeeName);
		askImageView.setOnClickListener(this);
	}

	/**
	 * Plays the beep, creating the BeepManager first if needed
	 */
	public void playBeep(int soundId, int loop) {
		if (beepManager == null)
			initBeepManager();
		beepManager.playBeep(soundId, loop);
	}

	/**
	 * A valid barcode has been found, so give an indication of success and show
	 * the results.
	 * 
	 * @param rawResult
	 *            The contents of the barcode.
	 * @param barcode
	 *            A greyscale bitmap of the camera data which was decoded.
	 * 
	 */
	public void handleDecode(Result rawResult, Bitmap barcode) {
			  inactivityTimer.onActivity();
			  playBeepAndVibrate();
			  String resultString = rawResult.getText();
			  Log.i("WeiXinPayCaptureActivity", "  =  "+resultString);
			  // An empty decode shows a toast and stays on this screen instead of returning a
			  // result.
			  if (resultString.equals(""))
			  {
				   Toast.makeText(WeiXinPayCaptureActivity.this, "Scan failed!", Toast.LENGTH_SHORT).show();
			  }
			  else
			  {		
				    Intent data = new Intent();
				    // The amount sent back is the one this screen was started with.
				    data.putExtra("weiXinCode", resultString);
				    data.putExtra("amount", amount);
				    setResult(RESULT_OK, data);
				    finish();
			  }		
	}
	
	public void readIntentExtras()
	{
		amount = getIntent().getStringExtra("amount");
		payeeName= getIntent().getStringExtra("name");
	}

	/**
	 * 创建Viewfinder View
	 * 
	 * @return Viewfinder View in this activity
	 */
	public ViewfinderView getViewfinderView() {
		return viewfinderView;
	}

	/**
	 * Gets the current CaptureHandler
	 * 
	 * @return CaptureHandler in this activity
	 */
	public Handler getHandler() {
		return handler;
	}

	/**
	 * Draw the Viewfinder
	 */
	public void drawViewfinder() {
		viewfinderView.drawViewfinder();
	}

	/** Init the MediaPlayer */
	public void initBeepManager() {
		beepManager = new BeepManager(this);
		beepManager.prepare(R.raw.beep, 1);
	}

	@Override
	public void onClick(View v) {
		if(v.getId()==R.id.iv_ask)	
		{
			 Intent intent=new Intent(WeiXinPayCaptureActivity.this,QDBrowserActivity.class);
			 intent.putExtra("url", "file:///android_asset/www/view/account/weixinExplain.html");
			 startActivity(intent);			
		}
		else if(v.getId()==R.id.nav_btn_back)	
		        	 finish();		
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Keeps the display on while the preview runs.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

		setContentView(R.layout.xqd_weixin_camera);

		// Must run before onResume or surfaceCreated reach
		// CameraManager.getInstance().openDriver().
		CameraManager.init(getApplication());
		hasSurface = false;
		inactivityTimer = new InactivityTimer(this);
		readIntentExtras();
		initViews();
		// Prepares the beep up front; otherwise playBeep creates it on the first scan.
		initBeepManager();
	}

	@Override
	protected void onDestroy() {
		inactivityTimer.shutdown();
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		super.onPause();
		// Stop decoding before releasing the camera. initCamera rebuilds both on resume.
		if (handler != null) {
			handler.quitSynchronously();
			handler = null;
		}
		CameraManager.getInstance().closeDriver();
	}

	@Override
	protected void onResume() {
		super.onResume();
		SurfaceHolder surfaceHolder = ((SurfaceView) findViewById(R.id.preview_view)).getHolder();
		if (hasSurface) {
			// The activity was paused but not stopped, so the surface still
			// exists. Therefore
			// surfaceCreated() won't be called, so init the camera here.
			initCamera(surfaceHolder);
		} else {
			// Install the callback and wait for surfaceCreated() to init the
			// camera.
			surfaceHolder.addCallback(this);
			surfaceHolder.setType(SurfaceHolder.SURFACE_TYPE_PUSH_BUFFERS);
		}

		// Only ever set to null, so CaptureHandler always receives null formats and character set.
		decodeFormats = null;
		characterSet = null;

		// Re-enabled on every resume; playBeepAndVibrate reads it.
		vibrate = true;
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {

	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		// Guards against opening the camera twice if surfaceCreated repeats.
		if (!hasSurface) {
			hasSurface = true;
			initCamera(holder);
		}
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared so the next onResume waits for surfaceCreated instead of using a destroyed
		// surface.
		hasSurface = false;
	}

}
