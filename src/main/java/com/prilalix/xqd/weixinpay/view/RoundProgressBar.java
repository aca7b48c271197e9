/*
 * Custom view that draws a background ring, a progress arc or pie, and an optional percentage,
 * with colours, sizes, max and style taken from XML attributes. Progress and max are guarded by
 * the instance lock, and setProgress redraws through postInvalidate, so updates can come from a
 * worker thread while onDraw reads a consistent snapshot of the pair.
 */
package com.prilalix.xqd.weixinpay.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.prilalix.xqd.R;

/**
 * A ring that fills clockwise from the top with the progress, optionally with the percentage in
 * the middle. The setters may be called from any thread.
 */
public class RoundProgressBar extends View {

	/**
	 * These values match the style attribute; STROKE draws an arc with text, FILL a pie without
	 * text.
	 */
	public static final int STROKE = 0;
	public static final int FILL = 1;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private int roundColor;
	private int roundProgressColor;
	private float roundWidth;
	private int textColor;
	private float textSize;
	private int max;
	private int progress;
	private boolean textIsDisplayable;
	private int style;

	public RoundProgressBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.RoundProgressBar);
		roundColor = a.getColor(R.styleable.RoundProgressBar_roundColor, Color.LTGRAY);
		roundProgressColor = a.getColor(R.styleable.RoundProgressBar_roundProgressColor, Color.GREEN);
		// Defaults are in pixels, as getDimension returns; an XML value in dp is converted to
		// pixels.
		roundWidth = a.getDimension(R.styleable.RoundProgressBar_roundWidth, 5);
		textColor = a.getColor(R.styleable.RoundProgressBar_textColor, Color.GREEN);
		textSize = a.getDimension(R.styleable.RoundProgressBar_textSize, 15);
		max = a.getInteger(R.styleable.RoundProgressBar_max, 100);
		textIsDisplayable = a.getBoolean(R.styleable.RoundProgressBar_textIsDisplayable, true);
		style = a.getInt(R.styleable.RoundProgressBar_style, STROKE);
		a.recycle();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// Only the width is read, so the ring is laid out for a square view; with width 100 and
		// roundWidth 10, centre is 50 and radius 45, keeping the stroke inside the view.
		float centre = getWidth() / 2f;
		float radius = centre - roundWidth / 2;

		paint.setColor(roundColor);
		paint.setStyle(Paint.Style.STROKE);
		paint.setStrokeWidth(roundWidth);
		canvas.drawCircle(centre, centre, radius, paint);

		int max;
		int progress;
		// Copied under the lock so one draw uses a matching progress and max even while a setter
		// runs on another thread.
		synchronized (this) {
			max = this.max;
			progress = this.progress;
		}
		// progress 30 of max 120 gives a 90° sweep; a max of 0 or less gives no arc instead of
		// dividing by zero.
		float sweep = max > 0 ? 360f * progress / max : 0;
		RectF oval = new RectF(centre - radius, centre - radius, centre + radius, centre + radius);
		paint.setColor(roundProgressColor);
		if (style == STROKE) {
			// A start of -90 is twelve o'clock, and positive sweeps run clockwise.
			canvas.drawArc(oval, -90, sweep, false, paint);
		} else if (progress != 0) {
			paint.setStyle(Paint.Style.FILL_AND_STROKE);
			canvas.drawArc(oval, -90, sweep, true, paint);
		}

		// Truncated, not rounded: 99.9% shows as 99%, and the text is hidden at 0% and in FILL
		// style.
		int percent = max > 0 ? (int) (100f * progress / max) : 0;
		if (textIsDisplayable && style == STROKE && percent != 0) {
			paint.setStrokeWidth(0);
			paint.setStyle(Paint.Style.FILL);
			paint.setColor(textColor);
			paint.setTextSize(textSize);
			String text = percent + "%";
			// Centred horizontally by the measured width; adding half the text size to the
			// baseline centres it roughly on the vertical.
			canvas.drawText(text, centre - paint.measureText(text) / 2, centre + textSize / 2, paint);
		}
	}

	public synchronized int getMax() {
		return max;
	}

	public synchronized void setMax(int max) {
		this.max = max;
	}

	/** Values above max are drawn as max. */
	public synchronized void setProgress(int progress) {
		// Clamped against the current max, so calling setMax after setProgress does not re-clamp
		// the value.
		this.progress = Math.min(progress, max);
		postInvalidate();
	}
}
