/*
 * Captures a handwritten signature: the launching intent's jin_e and mingcheng extras fill the
 * header, and the pad feeds each touch through onPointSelected and each stroke end through
 * onFocusCleared into one flat list of ints. onCancel wipes the pad and passes that list, closed
 * with -1,-1, to clearedStrokes. onSubmit picks a cache directory with more than 10 MB free, turns
 * the list into signData, writes a 440×200 PNG of the pad, then hands clearedStrokes, signData and
 * the file path to the static callback and closes. Every handler shares the points list, which is
 * emptied after each submit or cancel.
 */
package com.prilalix.qdpayplugin;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.os.Bundle;
import android.os.Environment;
import android.os.StatFs;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.prilalix.util.DialogUtil;
import com.prilalix.qdpayplugin.ui.FocusCallback;
import com.prilalix.sign.FrameworkWordPadView;
import com.prilalix.sign.SignData;
import com.prilalix.xqd.R;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("NewApi")
public class QDSignActivity extends Activity implements FocusCallback {

	private static QDSignActivity activity;
	private FrameworkWordPadView pad;
	private int[] signData;
	/**
	 * Boxed Integer x,y pairs with -1,0 after each stroke; buildSignData and submitSignData both
	 * empty it.
	 */
	private List points;
	private String savePath = "";
	private SignData clearedStrokes;
	public static SignCallback callback;
	private TextView msgView;
	private ImageView logoView;
	
	
	/**
	 * Free bytes are available blocks × block size, both cast to long first so large volumes do
	 * not overflow int, e.g. 1,000,000 blocks × 4096 = 4,096,000,000.
	 */
	private static long availableBytes(String path) {
	    StatFs stat = new StatFs(path);
	    stat.restat(path);
	    return (long) stat.getAvailableBlocks() * (long) stat.getBlockSize();
	}

	public static long getDataFreeSpace() {
	    return availableBytes("/data");
	}

	public static long getExternalFreeSpace() {
	    if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
	        return availableBytes(Environment.getExternalStorageDirectory().toString());
	    } else {
	        // Unmounted external storage counts as no space, so chooseSavePath falls back to
	        // /data.
	        return 0;
	    }
	}
	
	/**
	 * Example: points [5,8,6,9,-1,0] becomes signData [5,8,6,9,-1,0,-1,-1] and the list is left
	 * empty.
	 */
	private void buildSignData() {
		// terminate the point sequence with -1, -1
		points.add(-1);
		points.add(-1);

		signData = new int[points.size()];
		for (int i = 0; i < signData.length; i++) {
			signData[i] = (Integer) points.get(i);
		}

		points.clear();
	}

	private void chooseSavePath() {

		// Integer division floors to whole MiB, so 10.9 MiB gives 10 and fails the test; at least
		// 11 MiB is needed.
		if (getExternalFreeSpace() / 1024 / 1024 > 10) {
			savePath = getExternalCachePath();
		} else if (getDataFreeSpace() / 1024 / 1024 > 10) {
			savePath = getInternalCachePath();
		}else{
			showToast("没有足够的存储空间，请清理手机存储");
			finish();
		}

	}

	/**
	 * Scales bp to width×height (an 880×400 pad to 440×200 gives factors 0.5, 0.5), overwrites
	 * savePath/sign.qdimg and returns its path, an empty string if writing fails, or null for a
	 * null bitmap; PNG is lossless, so quality 50 has no effect.
	 */
	public String saveSignImage(int width, int height, Bitmap bp, String savePath) {

		if (bp == null) {
			return null;
		}

		int srcW = bp.getWidth();
		int srcH = bp.getHeight();

		Matrix matrix = new Matrix();
		matrix.postScale((float) width / srcW, (float) height / srcH);

		Bitmap newBmp = Bitmap.createBitmap(bp, 0, 0, srcW, srcH, matrix, true);

		String saveName = "";
		try {
			FileOutputStream fos = new FileOutputStream(savePath + "/sign.qdimg");
			newBmp.compress(Bitmap.CompressFormat.PNG, 50, fos);
			fos.close();
			saveName = (savePath + "/sign.qdimg");
		} catch (Exception e) {
			saveName = "";
			e.printStackTrace();
		}

		// Both bitmaps are recycled here, so the caller must not draw with bp after this returns.
		if (bp != null && !bp.isRecycled()) {
			bp.recycle();
		}
		if (newBmp != null && !newBmp.isRecycled()) {
			newBmp.recycle();
		}
		return saveName;
	}

	/**
	 * Hands the strokes drawn so far to clearedStrokes as a finished sequence and empties the list.
	 * onCancel calls this so a cleared drawing still reaches clearedStrokes.
	 */
	public void submitSignData() {
		points.add(-1);
		points.add(-1);

		int[] result = new int[points.size()];

		for (int i = 0; i < result.length; i++) {
			result[i] = (Integer) points.get(i);
		}
		clearedStrokes.addStroke(result);
		points.clear();
	}
	@Override
	public void onPointSelected(float x, float y) {
		
		msgView.setVisibility(View.GONE);
		logoView.setVisibility(View.GONE);
		
		points.add((int) x);
		points.add((int) y);
	}

	
	public void showToast(String msg) {
		Toast.makeText(this, msg, Toast.LENGTH_LONG).show();
	}

	public void initSignPad() {
		clearedStrokes = new SignData(3);
	}

	@Override
	public void onFocusCleared() {
		// -1,0 closes one stroke; the -1,-1 added on submit or cancel closes the whole sequence.
		points.add(-1);
		points.add(0);
	}

	public String getInternalCachePath() {

		File cache;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cache = getCacheDir();
		} else {
			cache = getCacheDir();
		}
		cache = new File(cache, "img");

		if (!cache.exists()) {
			cache.mkdirs();
		}
		return cache.getAbsolutePath();

	}

	@Override
	public void finish() {
		super.finish();
		overridePendingTransition(R.anim.keep, R.anim.push_down_out2);

	}

	public String getExternalCachePath() {
		File cache;
		if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
			cache = new File(Environment.getExternalStorageDirectory().getAbsolutePath() + "/Android/data/"
					+ getPackageName() + "/cache/img");
		} else {
			cache = getCacheDir();
		}

		if (!cache.exists()) {
			cache.mkdirs();
		}
		return cache.getAbsolutePath();
	}

	public void onBack(View view) {
		finish();
	}

	/**
	 * The drawing leaves the pad but its points still go to clearedStrokes; the list ends empty,
	 * so an immediate submit shows the empty-signature dialog.
	 */
	public void onCancel(View view) {
		
		msgView.setVisibility(View.VISIBLE);
		logoView.setVisibility(View.VISIBLE);
		
		pad.clear();
		submitSignData();
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		String mPrice = getIntent().getStringExtra("jin_e");
		String mName = getIntent().getStringExtra("mingcheng");

		activity = this;

		this.setContentView(R.layout.payplugin_sign);

		
		pad = (FrameworkWordPadView) findViewById(R.id.pad);
		
		
		
		ImageView yuan = (ImageView) findViewById(R.id.yuan);
		TextView jin_e_textView = (TextView) findViewById(R.id.jin_e_textView);
		TextView mingcheng_textView = (TextView) findViewById(R.id.mingcheng_textView);
		msgView = (TextView) findViewById(R.id.sign_textView_msg);
		logoView = (ImageView) findViewById(R.id.sign_bg_logo);

		if (mPrice != null) {
			jin_e_textView.setText(mPrice);
		} else {
			yuan.setVisibility(View.GONE);
		}

		if (mName != null) {
			mingcheng_textView.setText(mName);
		}

		initSignPad();

		// points is created before the listener is attached so onPointSelected never finds it
		// null.
		this.points = new ArrayList();
		this.pad.setOnTouchEventListener(this);

		overridePendingTransition(R.anim.push_down_in, R.anim.keep);
	}

	public void onSubmit(View view) {

		if (points.size() == 0) {
			DialogUtil.showDialog(this, getResources().getString(R.string.qdsignview_msg1), null);
			return;
		}
		
		chooseSavePath();
		// No room: the screen is already closing.
		if (isFinishing()) {
			return;
		}
		// signData is built only once storage is confirmed, because building empties points.
		buildSignData();

		Bitmap img = this.pad.getBufferBitmap();
		String path = saveSignImage(440, 200, img, savePath);
		
		// Runs after saving because saveSignImage recycles the buffer bitmap it was given.
		pad.resetBuffer();

		
		if (callback != null) {
			try {
				// path may be empty when writing failed; if the callback throws, the screen stays
				// open.
				callback.onSignCompleted(clearedStrokes, signData, path);
				activity.finish();
			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

}
