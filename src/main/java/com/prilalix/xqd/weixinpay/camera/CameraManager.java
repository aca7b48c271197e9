/*
 * Keeps a single back camera behind the scan screen, opening it on a surface, starting and
 * stopping the preview, and delivering single frames and focus results as Handler messages. Calls
 * must come in order: init, openDriver, startPreview, then frame and focus requests, which do
 * nothing unless previewing. closeDriver stops the preview and releases the camera.
 */
package com.prilalix.xqd.weixinpay.camera;

import android.content.Context;
import android.content.res.Configuration;
import android.hardware.Camera;
import android.os.Handler;
import android.view.SurfaceHolder;

import com.google.zxing.PlanarYUVLuminanceSource;

import java.io.IOException;

/**
 * The back camera behind the scan screen: opens it on a surface, runs the preview, hands single
 * preview frames and auto-focus events to handlers as messages.
 */
public final class CameraManager {

	/**
	 * Set once by init; later init calls keep the first context, and getInstance returns null
	 * until init runs.
	 */
	private static CameraManager cameraManager;

	private final Context context;
	private Camera camera;
	private boolean previewing;
	private int previewWidth;
	private int previewHeight;

	public static void init(Context context) {
		if (cameraManager == null) {
			cameraManager = new CameraManager(context);
		}
	}

	public static CameraManager getInstance() {
		return cameraManager;
	}

	private CameraManager(Context context) {
		this.context = context;
	}

	/** Opens the camera and shows its preview on the holder's surface. */
	public void openDriver(SurfaceHolder holder) throws IOException {
		if (camera == null) {
			// Opens the first back-facing camera; Android returns null when the device has none,
			// hence the check below.
			camera = Camera.open();
			if (camera == null) {
				throw new IOException("no camera");
			}
			camera.setPreviewDisplay(holder);
			if (context.getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
				// Rotates only the on-screen preview; frames handed to the callback keep the
				// sensor's orientation.
				camera.setDisplayOrientation(90);
			}
			// Cached so frame messages can report the size without querying the parameters for
			// each frame.
			Camera.Size size = camera.getParameters().getPreviewSize();
			previewWidth = size.width;
			previewHeight = size.height;
		}
	}

	public void closeDriver() {
		if (camera != null) {
			// The preview is stopped before release, so the one-shot callback is cleared first.
			stopPreview();
			camera.release();
			camera = null;
		}
	}

	public void startPreview() {
		if (camera != null && !previewing) {
			camera.startPreview();
			previewing = true;
		}
	}

	public void stopPreview() {
		if (camera != null && previewing) {
			// Clearing the callback keeps a pending frame request from firing after the preview
			// stops.
			camera.setOneShotPreviewCallback(null);
			camera.stopPreview();
			previewing = false;
		}
	}

	/**
	 * The next preview frame goes to the handler as message what, arg1 width, arg2 height, obj the
	 * NV21 bytes.
	 */
	public void requestPreviewFrame(final Handler handler, final int what) {
		if (camera != null && previewing) {
			// A one-shot callback delivers at most one frame, so the caller must ask again for
			// each next frame.
			camera.setOneShotPreviewCallback(new Camera.PreviewCallback() {
				@Override
				public void onPreviewFrame(byte[] data, Camera c) {
					if (handler != null) {
						handler.obtainMessage(what, previewWidth, previewHeight, data).sendToTarget();
					}
				}
			});
		}
	}

	/** Focuses once; when done the handler gets message what 1.5 s later, to focus again. */
	public void requestAutoFocus(final Handler handler, final int what) {
		// Auto-focus is valid only during preview; the catch covers cameras that reject it.
		if (camera != null && previewing) {
			try {
				camera.autoFocus(new Camera.AutoFocusCallback() {
					@Override
					public void onAutoFocus(boolean success, Camera c) {
						if (handler != null) {
							// obj is the Boolean success flag; the 1.5 s delay spaces out the
							// refocus cycle run by the handler.
							handler.sendMessageDelayed(handler.obtainMessage(what, success), 1500L);
						}
					}
				});
			} catch (RuntimeException e) {
				// 不支持自动对焦
			}
		}
	}

	/** The whole frame, so a code anywhere in the picture is read. */
	public PlanarYUVLuminanceSource buildLuminanceSource(byte[] data, int width, int height) {
		// The crop spans the full frame from 0,0, and false means the image is not mirrored
		// horizontally.
		return new PlanarYUVLuminanceSource(data, width, height, 0, 0, width, height, false);
	}
}
