/*
 * Redraws itself about every 20 ms while shown. Each onDraw reads the framing rectangle from
 * CameraManager, paints the mask around it, the eight corner bars and the scan line, then
 * schedules the next draw of the frame area alone. lineOffset is the only state kept between
 * draws.
 */
package com.zalbera.webaischool.ui.scan.view;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.View;

import com.zalbera.webaischool.R;
import com.zalbera.webaischool.logic.tools.scan.camera.CameraManager;

/**
 * Drawn over the camera preview: darkens the screen outside the scan frame, marks the frame's
 * corners and moves a scan line down through it.
 */
public final class ViewfinderView extends View {

	private static final long ANIMATION_DELAY = 20L;

	/**
	 * Pixels the scan line moves per frame.
	 */
	private static final int LINE_STEP = 5;

	private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final int maskColor;
	private final int frameColor;
	private final int lineColor;
	private final int cornerLength;
	private final int cornerWidth;
	private final int lineHeight;

	/**
	 * Offset of the scan line below the frame's top.
	 */
	private int lineOffset;

	public ViewfinderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		Resources resources = getResources();
		maskColor = resources.getColor(R.color.viewfinder_mask);
		frameColor = resources.getColor(R.color.viewfinder_frame);
		lineColor = resources.getColor(R.color.scan_line_color);
		float density = resources.getDisplayMetrics().density;
		// Sizes are given in dp and turned into pixels. At a density of 3, corners are 60 px long
		// and 12 px thick and the line is 6 px high.
		cornerLength = (int) (20 * density);
		cornerWidth = (int) (4 * density);
		lineHeight = (int) (2 * density);
	}

	@Override
	public void onDraw(Canvas canvas) {
		// Read on every draw, so a changed frame is picked up at the next step.
		Rect frame = CameraManager.get().getFramingRect();
		int width = canvas.getWidth();
		int height = canvas.getHeight();

		paint.setColor(maskColor);
		// The four mask strips cover the areas above, left of, right of and below the frame
		// without overlapping, so a translucent mask color is never doubled.
		canvas.drawRect(0, 0, width, frame.top, paint);
		canvas.drawRect(0, frame.top, frame.left, frame.bottom, paint);
		canvas.drawRect(frame.right, frame.top, width, frame.bottom, paint);
		canvas.drawRect(0, frame.bottom, width, height, paint);

		paint.setColor(frameColor);
		// Each corner is two bars, one horizontal and one vertical, which overlap in a cornerWidth
		// square at the corner point.
		canvas.drawRect(frame.left, frame.top, frame.left + cornerLength, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.left, frame.top, frame.left + cornerWidth, frame.top + cornerLength, paint);
		canvas.drawRect(frame.right - cornerLength, frame.top, frame.right, frame.top + cornerWidth, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.top, frame.right, frame.top + cornerLength, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerWidth, frame.left + cornerLength, frame.bottom, paint);
		canvas.drawRect(frame.left, frame.bottom - cornerLength, frame.left + cornerWidth, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerLength, frame.bottom - cornerWidth, frame.right, frame.bottom, paint);
		canvas.drawRect(frame.right - cornerWidth, frame.bottom - cornerLength, frame.right, frame.bottom, paint);

		// With a 600 px tall frame and a 6 px line, the offset climbs by 5 until 595 passes 594,
		// then wraps to 0. One sweep takes 119 draws, at least 2.4 s at the 20 ms delay.
		lineOffset += LINE_STEP;
		if (lineOffset > frame.height() - lineHeight) {
			lineOffset = 0;
		}
		paint.setColor(lineColor);
		// Inset by cornerWidth on both sides so the line stays between the vertical corner bars.
		canvas.drawRect(frame.left + cornerWidth, frame.top + lineOffset, frame.right - cornerWidth,
				frame.top + lineOffset + lineHeight, paint);

		// Only the frame changes between animation steps.
		postInvalidateDelayed(ANIMATION_DELAY, frame.left, frame.top, frame.right, frame.bottom);
	}

	/**
	 * Redraws the viewfinder, as when scanning starts again.
	 */
	public void drawViewfinder() {
		// invalidate must be called on the UI thread; after that, onDraw keeps the animation going
		// by itself.
		invalidate();
	}
}
