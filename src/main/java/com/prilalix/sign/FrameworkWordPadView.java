/*
 * onSizeChanged makes the buffer as soon as the view is laid out. onTouchEvent draws each pen move
 * into the buffer as a segment from the last point, and onDraw copies the buffer to the screen
 * after every event. Points go to a FocusCallback set with setOnTouchEventListener. clear wipes
 * the buffer in place, and saveImage writes a scaled copy to a private file.
 */
package com.prilalix.sign;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.prilalix.qdpayplugin.ui.FocusCallback;

import java.io.FileOutputStream;

/**
 * The signing pad of both sign screens. Strokes are drawn into a white buffer bitmap the size of
 * the view. Every pen position goes to the listener's onPointSelected, and each pen lift to
 * onFocusCleared.
 */
public class FrameworkWordPadView extends View {
	private Bitmap buffer;
	private Canvas bufferCanvas;
	private Paint paint;
	/**
	 * End of the previous segment; point updates it, so the next lineTo starts there.
	 */
	private float lastX;
	private float lastY;
	private FocusCallback listener;

	public FrameworkWordPadView(Context context, AttributeSet attrs) {
		super(context, attrs);
		paint = new Paint();
		paint.setColor(Color.BLACK);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeCap(Paint.Cap.ROUND);
		paint.setStrokeJoin(Paint.Join.ROUND);
		// 4 dp: at density 2.0 the stroke is 8 pixels wide.
		paint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
	}

	public void setOnTouchEventListener(FocusCallback listener) {
		this.listener = listener;
	}

	/**
	 * The live buffer, not a copy. A caller that recycles it must call resetBuffer before drawing
	 * again.
	 */
	public Bitmap getBufferBitmap() {
		return buffer;
	}

	/**
	 * Starts a new blank buffer of the view's size; the old one is dropped without being recycled.
	 */
	public void resetBuffer() {
		// Before layout the size is 0, so no buffer is made and onDraw draws nothing.
		if (getWidth() > 0 && getHeight() > 0) {
			buffer = Bitmap.createBitmap(getWidth(), getHeight(), Bitmap.Config.ARGB_8888);
			// White rather than transparent, so the saved PNG has a white background.
			buffer.eraseColor(Color.WHITE);
			bufferCanvas = new Canvas(buffer);
		}
		invalidate();
	}

	/**
	 * Wipes the drawing; the buffer is kept.
	 */
	public void clear() {
		// A recycled buffer is left alone; resetBuffer has to replace it first.
		if (buffer != null && !buffer.isRecycled()) {
			buffer.eraseColor(Color.WHITE);
		}
		invalidate();
	}

	/**
	 * Writes the drawing, stretched to width by height, as the PNG app file "image.png". A failure
	 * is only logged.
	 */
	public void saveImage(int width, int height) {
		if (buffer == null || buffer.isRecycled()) {
			return;
		}
		// Filtering smooths the strokes when they are stretched or shrunk.
		Bitmap scaled = Bitmap.createScaledBitmap(buffer, width, height, true);
		try {
			FileOutputStream out = getContext().openFileOutput("image.png", Context.MODE_PRIVATE);
			scaled.compress(Bitmap.CompressFormat.PNG, 100, out);
			out.close();
		} catch (Exception e) {
			e.printStackTrace();
		}
		// createScaledBitmap can hand back the source itself when the size already matches. Only a
		// separate copy is recycled, since recycling the buffer would blank the pad.
		if (scaled != buffer) {
			scaled.recycle();
		}
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		resetBuffer();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (buffer != null && !buffer.isRecycled()) {
			canvas.drawBitmap(buffer, 0, 0, null);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		float x = event.getX();
		float y = event.getY();
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			// A tap with no move still leaves a dot, because the round cap draws a point as a
			// disc.
			bufferCanvas.drawPoint(x, y, paint);
			point(x, y);
			break;
		case MotionEvent.ACTION_MOVE:
			// Historical samples are the positions batched since the last move event. Drawing
			// through each one keeps a fast stroke from turning into straight chords.
			for (int i = 0; i < event.getHistorySize(); i++) {
				lineTo(event.getHistoricalX(i), event.getHistoricalY(i));
			}
			lineTo(x, y);
			break;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			// Ends the stroke at the lift position, then reports the lift after that last point.
			lineTo(x, y);
			if (listener != null) {
				listener.onFocusCleared();
			}
			break;
		default:
			break;
		}
		invalidate();
		// Returning true keeps the view receiving the rest of the gesture after ACTION_DOWN.
		return true;
	}

	private void lineTo(float x, float y) {
		bufferCanvas.drawLine(lastX, lastY, x, y, paint);
		point(x, y);
	}

	private void point(float x, float y) {
		lastX = x;
		lastY = y;
		if (listener != null) {
			listener.onPointSelected(x, y);
		}
	}
}
