/*
 * Paints the overlay for a camera preview: the area outside a centred square is dimmed, each
 * corner of the square gets a green bracket, and a 2-pixel line steps down through the square on
 * every draw. The square is recomputed from the current view size on each onDraw, so a resize
 * needs no extra handling. scanLineTop is the only state kept between draws. After drawing, onDraw
 * schedules the next redraw of just the square after 30 ms, which is what makes the line move.
 */
package com.prilalix.xqd.weixinpay.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

/**
 * Drawn over the camera preview: the picture outside a centred square is dimmed, the square gets
 * green corners and a scan line that moves down through it.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 30L;
	private static final int MASK_COLOR = 0x60000000;
	private static final int FRAME_COLOR = 0xff00c853;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	/**
	 * Starts at -1, which is above any frame top, so the first onDraw puts the line at frame.top.
	 */
	private int scanLineTop = -1;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/** The square, 3/5 of the shorter side, centred. */
	private Rect getFrame() {
		int width = getWidth();
		int height = getHeight();
		// For example, a 1080x1920 view gives side = 1080*3/5 = 648, left = (1080-648)/2 = 216 and
		// top = (1920-648)/2 = 636.
		int side = Math.min(width, height) * 3 / 5;
		int left = (width - side) / 2;
		int top = (height - side) / 2;
		return new Rect(left, top, left + side, top + side);
	}

	@Override
	public void onDraw(Canvas canvas) {
		Rect frame = getFrame();
		// Before layout the size is 0, so the side is 0; the method then returns without
		// scheduling another redraw, and the animation only starts once a later draw sees a real
		// size.
		if (frame.width() <= 0) {
			return;
		}
		int width = getWidth();
		int height = getHeight();
		paint.setColor(MASK_COLOR);
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(FRAME_COLOR);
		// With side 648 this gives corner = 64 and thick = max(4, 64/6 = 10) = 10; the floor of 4
		// keeps brackets visible on small views.
		int corner = frame.width() / 10;
		int thick = Math.max(4, corner / 6);
		canvas.drawRect(frame.left, frame.top, frame.left + corner, frame.top + thick, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + thick, frame.top + corner, paint);
		canvas.drawRect(frame.right - corner, frame.top, frame.right, frame.top + thick, paint);
		canvas.drawRect(frame.right - thick, frame.top, frame.right, frame.top + corner, paint);
		canvas.drawRect(frame.left, frame.bottom - thick, frame.left + corner, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - corner, frame.left + thick, frame.bottom, paint);
		canvas.drawRect(frame.right - corner, frame.bottom - thick, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - thick, frame.bottom - corner, frame.right, frame.bottom, paint);

		// Restarts at the top once the line is within 2 px of the bottom, or when a resize has
		// left it outside the new square; otherwise it moves down 5 px per 30 ms frame.
		if (scanLineTop < frame.top || scanLineTop >= frame.bottom - 2) {
			scanLineTop = frame.top;
		} else {
			scanLineTop += 5;
		}
		paint.setColor(Color.GREEN);
		canvas.drawRect(frame.left + thick, scanLineTop, frame.right - thick, scanLineTop + 2, paint);

		// Only the square is invalidated, so the dimmed mask is repainted only by a full
		// invalidate such as drawViewfinder.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/**
	 * Asks for a full redraw, mask included; the scan line keeps animating by itself once any
	 * onDraw has run with a non-empty square.
	 */
	public void drawViewfinder() {
		invalidate();
	}
}
