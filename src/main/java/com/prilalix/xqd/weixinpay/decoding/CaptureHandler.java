/*
 * Drives scanning as a loop between two threads. The main-looper handler asks the camera for one
 * preview frame addressed to a handler on a private decode thread; that thread decodes it and
 * posts DECODE_SUCCEEDED or DECODE_FAILED back, and a failure asks for the next frame. Auto-focus
 * repeats on its own message cycle. The state field gates both loops: they run only in PREVIEW,
 * the first hit moves it to SUCCESS so later messages are ignored, and quitSynchronously sets
 * DONE.
 */
package com.prilalix.xqd.weixinpay.decoding;

import android.graphics.Bitmap;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.google.zxing.BarcodeFormat;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.MultiFormatReader;
import com.google.zxing.PlanarYUVLuminanceSource;
import com.google.zxing.ReaderException;
import com.google.zxing.Result;
import com.google.zxing.common.HybridBinarizer;
import com.prilalix.xqd.weixinpay.activity.WeiXinPayCaptureActivity;
import com.prilalix.xqd.weixinpay.camera.CameraManager;

import java.util.EnumMap;
import java.util.Map;
import java.util.Vector;

/**
 * Runs the scan on the main looper: starts the preview, sends preview frames to a decode thread,
 * asks for the next frame after each miss, and gives the first hit to the activity's
 * handleDecode.
 */
public final class CaptureHandler extends Handler {

	/**
	 * These what codes are shared by this handler and the decode handler; CameraManager gets them
	 * as its what arguments.
	 */
	static final int AUTO_FOCUS = 1;
	static final int DECODE = 2;
	static final int DECODE_SUCCEEDED = 3;
	static final int DECODE_FAILED = 4;
	static final int QUIT = 5;

	private enum State {
		PREVIEW, SUCCESS, DONE
	}

	private final WeiXinPayCaptureActivity activity;
	private final HandlerThread decodeThread;
	private final Handler decodeHandler;
	private State state;

	/** Null formats try every format ZXing reads; a null character set leaves ZXing's guess. */
	public CaptureHandler(WeiXinPayCaptureActivity activity, Vector<BarcodeFormat> decodeFormats,
			String characterSet) {
		// Bound to the main looper, so handleMessage and the activity calls run on the UI thread
		// whatever thread constructs this.
		super(Looper.getMainLooper());
		this.activity = activity;
		// The reader is used only on the decode thread, one frame at a time, so it needs no
		// locking.
		final MultiFormatReader reader = new MultiFormatReader();
		Map<DecodeHintType, Object> hints = new EnumMap<DecodeHintType, Object>(DecodeHintType.class);
		// An empty vector is treated like null, leaving every format enabled.
		if (decodeFormats != null && !decodeFormats.isEmpty()) {
			hints.put(DecodeHintType.POSSIBLE_FORMATS, decodeFormats);
		}
		if (characterSet != null) {
			hints.put(DecodeHintType.CHARACTER_SET, characterSet);
		}
		reader.setHints(hints);
		decodeThread = new HandlerThread("decode");
		decodeThread.start();
		decodeHandler = new Handler(decodeThread.getLooper()) {
			@Override
			public void handleMessage(Message message) {
				if (message.what == DECODE) {
					decode(reader, (byte[]) message.obj, message.arg1, message.arg2);
				} else if (message.what == QUIT) {
					getLooper().quit();
				}
			}
		};
		// SUCCESS is set here only so restartPreviewAndDecode passes its guard and moves to
		// PREVIEW.
		state = State.SUCCESS;
		// The preview must be running first, since frame and focus requests do nothing unless
		// previewing.
		CameraManager.getInstance().startPreview();
		restartPreviewAndDecode();
	}

	/** Runs on the decode thread. */
	private void decode(MultiFormatReader reader, byte[] data, int width, int height) {
		PlanarYUVLuminanceSource source = CameraManager.getInstance().buildLuminanceSource(data,
				width, height);
		Result rawResult = null;
		try {
			rawResult = reader.decodeWithState(new BinaryBitmap(new HybridBinarizer(source)));
		} catch (ReaderException re) {
			// 本帧未识别
		} finally {
			// Cleared after every attempt, hit or miss, so no state carries from one frame to the
			// next.
			reader.reset();
		}
		if (rawResult != null) {
			// The thumbnail is built from the same source that was decoded and passed to the
			// activity with the result.
			Bitmap barcode = Bitmap.createBitmap(source.renderThumbnail(), source.getThumbnailWidth(),
					source.getThumbnailHeight(), Bitmap.Config.ARGB_8888);
			// Sent through this handler, so the result reaches the main thread rather than staying
			// on the decode thread.
			obtainMessage(DECODE_SUCCEEDED, new Object[] { rawResult, barcode }).sendToTarget();
		} else {
			obtainMessage(DECODE_FAILED).sendToTarget();
		}
	}

	@Override
	public void handleMessage(Message message) {
		switch (message.what) {
		case AUTO_FOCUS:
			// Focus again and again while scanning.
			if (state == State.PREVIEW) {
				CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
			}
			break;
		case DECODE_SUCCEEDED:
			// Only the first hit counts; a result arriving after a hit or after quitting is
			// dropped.
			if (state == State.PREVIEW) {
				state = State.SUCCESS;
				Object[] hit = (Object[]) message.obj;
				activity.handleDecode((Result) hit[0], (Bitmap) hit[1]);
			}
			break;
		case DECODE_FAILED:
			if (state == State.PREVIEW) {
				// A new frame is requested only after the previous one is decoded, so at most one
				// frame is in flight.
				CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
			}
			break;
		default:
			break;
		}
	}

	/** Stops the preview and the decode thread, and drops any result still queued. */
	public void quitSynchronously() {
		// Set first, so any message already being dispatched finds the state past PREVIEW and does
		// nothing.
		state = State.DONE;
		CameraManager.getInstance().stopPreview();
		// QUIT queues behind any pending DECODE, so the current frame finishes; the join then
		// waits at most half a second.
		decodeHandler.sendEmptyMessage(QUIT);
		try {
			decodeThread.join(500L);
		} catch (InterruptedException e) {
			// 继续退出
		}
		// Removes results the decode thread posted before it stopped, so none reach the activity.
		removeMessages(DECODE_SUCCEEDED);
		removeMessages(DECODE_FAILED);
		removeMessages(AUTO_FOCUS);
	}

	/**
	 * Runs only from SUCCESS, which the constructor sets just before calling it.
	 */
	private void restartPreviewAndDecode() {
		if (state == State.SUCCESS) {
			state = State.PREVIEW;
			CameraManager.getInstance().requestPreviewFrame(decodeHandler, DECODE);
			CameraManager.getInstance().requestAutoFocus(this, AUTO_FOCUS);
			activity.drawViewfinder();
		}
	}
}
