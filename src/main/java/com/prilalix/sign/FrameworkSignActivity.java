/*
 * Collects a handwritten signature on a landscape screen with no title bar and returns it to the
 * caller as an activity result. The pad view gets a SignTouchListener, and signPoints is the
 * shared list of pending integer points. submitSignature closes the pending points as a stroke in
 * signatureStore. buildFinalPoints closes them into finalPoints instead. On confirm,
 * finishWithSignature packs finalPoints and every stored stroke into the "usersignature" JSON
 * extra, adds the image string as "baseimg", sets RESULT_OK and finishes.
 */
package com.prilalix.sign;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Window;
import android.widget.Button;

import com.prilalix.xqd.R;
import com.prilalix.util.DebugLog;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * an activity for signature
 * 
 * 
 */
public class FrameworkSignActivity extends Activity
{
	private FrameworkWordPadView wordPadView;
	private SignData signatureStore;
	/**
	 * Raw list of Integer values; it is emptied each time its points are copied out, so it only
	 * holds the stroke in progress.
	 */
	List signPoints;
	private int[] finalPoints;
	public String packageName;


	/**
	 * Bound to the main looper when the activity object is built; the confirm listener sends it
	 * message 1 when no points are pending.
	 */
	public Handler handler = new SignHandler(this, Looper.getMainLooper());


	/**
	 * 设置盛放用户签名的容器
	 * 
	 * @param wordPadView
	 */
	private void setWordPadView(FrameworkWordPadView wordPadView) {
		this.wordPadView = wordPadView;
	}

 
 /**
  * 拼出提交数据结构
  * @param image
  */
	void finishWithSignature(String image) {
		Intent result = new Intent();

		JSONObject resultJson = new JSONObject();

		try {
			// Pending points must have been closed by buildFinalPoints before this runs.
			resultJson.put("finalSignData", DebugLog.arrayToString(finalPoints));

			JSONArray cleanedSignJA = new JSONArray();

			// Each stroke is an int[] from submitSignature, so it keeps its -1,-1 terminator;
			// strokes [1,2,-1,-1] and [3,4,-1,-1] become the string "[[1,2,-1,-1],[3,4,-1,-1]]".
			Object[] strokes = signatureStore.getStrokes();

			for (int i = 0; i < strokes.length; i++) {
				int[] ia = (int[]) strokes[i];

				JSONArray ja = new JSONArray();

				for (int j = 0; j < ia.length; j++) {
					ja.put(ia[j]);
				}

				cleanedSignJA.put(ja);

			}

			resultJson.put("cleanedSignData", cleanedSignJA.toString());

		} catch (JSONException e) {
			// On a JSON error the result is still sent, holding only the keys put before the
			// failure.
			e.printStackTrace();
		}

		result.putExtra("usersignature", resultJson.toString());
		result.putExtra("baseimg", image);

		setResult(RESULT_OK, result);

		finish();
	}


	/**
	 * 提交用户签名
	 */
	final void buildFinalPoints() {
		// A -1,-1 pair marks the end of a stroke: pending [5,6,7,8] becomes finalPoints
		// [5,6,7,8,-1,-1].
		signPoints.add(-1);
		signPoints.add(-1);   //存放在集合中

		finalPoints = new int[signPoints.size()];

		for (int i = 0; i < finalPoints.length; i++) {
			// Every element must be an Integer, or this cast throws ClassCastException.
			finalPoints[i] = (Integer) signPoints.get(i);
		}

		// Cleared so the next stroke starts empty.
		signPoints.clear();
	}


	/**
	 * Works like buildFinalPoints, but appends the closed stroke to signatureStore rather than
	 * replacing finalPoints.
	 */
	public void submitSignature() {
		signPoints.add(-1);
		signPoints.add(-1);

		int[] signPoint = new int[signPoints.size()];

		for (int i = 0; i < signPoint.length; i++) {
			signPoint[i] = (Integer) signPoints.get(i);
		}

		signatureStore.addStroke(signPoint);

		signPoints.clear();
	}

	public FrameworkWordPadView getWordPadView() {
		return wordPadView;
	}

	
	
	/**
	 * Replaces the store, so any strokes saved earlier are dropped.
	 */
	public void initSignatureStore() {
		signatureStore = new SignData(3);
	}
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
		// Must be requested before setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		packageName = getApplication().getPackageName();

		LayoutInflater inflater = LayoutInflater.from(FrameworkSignActivity.this);

		setContentView(inflater.inflate(R.layout.framework_sign, null));

		setWordPadView((FrameworkWordPadView) findViewById(R.id.pad));

		Button deleteSign = (Button) findViewById(R.id.paylugin_sign_del_button);

		Button submitSign = (Button) findViewById(R.id.paylugin_sign_ok_button);



		// The store and the point list are created before the listeners are attached, so the first
		// click or touch finds them.
		initSignatureStore();

		signPoints = new ArrayList();



		deleteSign.setOnClickListener(new SignDeleteListener(this));


		submitSign.setOnClickListener(new SignConfirmListener(this));

		//让签名点设置在Activity上，当activity的视图加载的时候，视图便收到这个监听，触摸签名的时候就会被捕捉
		getWordPadView().setOnTouchEventListener(new SignTouchListener(this));

	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {

			// The back key is consumed, so it never closes the signature screen; all other keys go
			// to the base class.
			return true;
			
		}
		return super.onKeyDown(keyCode, event);
	}
}
