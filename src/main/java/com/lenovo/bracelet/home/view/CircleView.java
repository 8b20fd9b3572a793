/*
 * Draws a square gauge: a light yellow 270-degree ring open at the bottom, a yellow arc over it
 * swept by the public angle field, and "0" and percentage labels below the two ends. onMeasure
 * makes the view square, so all geometry uses getWidth() alone. onDraw clamps angle, then paints
 * the ring, the arc and the labels in that order, so later layers lie on top.
 */
package com.lenovo.bracelet.home.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.PathEffect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.L;

public class CircleView extends View {

	private static final String TAG = "CircleView";

	/**
	 * Sweep in degrees; 270 is full and 100%. Larger values are clamped in onDraw, negative ones
	 * are not.
	 */
	public float angle = 0;

	public CircleView(Context context, int width, int height) {
		super(context);
	}

	public CircleView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The height takes the width spec, so the ring's square geometry holds.
		super.onMeasure(widthMeasureSpec, widthMeasureSpec);// 使宽和高保持相同
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int width = getWidth();
		L.d("circle", "onDraw() angle:" + angle);
		// The clamp writes back to the field, and it lets the exact 270 test in drawActiveCircle
		// catch larger inputs.
		if (angle >= 270) {
			angle = 270;
		}
		drawDeadCircle(width, canvas);// 浅黄色圆环
		drawActiveCircle(width, canvas, angle);// 黄色圆环
		drawTexts(width, canvas);
	}

	private void drawDeadCircle(int width, Canvas canvas) {
		L.d("circle", "angle:" + angle);
		L.i("circle", "width:" + width);
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.sport_bg_yellow_light));
		float rediusWidth = AppUtils.dip2px(getContext(), 10);
		mPaint.setStrokeWidth(rediusWidth);
		// The radius is 0.4 of the width; width / 2 is integer division, so width 201 gives a box
		// from 19.6 to 180.4.
		float lt = width / 2 - width / 2.5f;
		float rb = width / 2 + width / 2.5f;
		RectF rec = new RectF(lt, lt, rb, rb);
		// Angles run clockwise from 3 o'clock, so start -225 equals 135° (lower left); a 270 sweep
		// ends at 45°, leaving a 90° gap at the bottom.
		canvas.drawArc(rec, -225, 270, false, mPaint);
		// 画小圆点
		mPaint.setStyle(Paint.Style.FILL);
		// Dots of half the stroke width round the arc's ends; width 500 gives radius 200 and dots
		// at (108.6, 391.4) and (391.4, 391.4).
		float x = (float) (width / 2f - Math.sqrt(2) * width / 2.5 / 2);
		float y = (float) (width / 2f + Math.sqrt(2) * width / 2.5 / 2);
		canvas.drawCircle(x, y, rediusWidth / 2, mPaint);
		x = (float) (width / 2f + Math.sqrt(2) * width / 2.5 / 2);
		y = (float) (width / 2f + Math.sqrt(2) * width / 2.5 / 2);
		canvas.drawCircle(x, y, rediusWidth / 2, mPaint);
	}

	private void drawDottedLine(int width, Canvas canvas) {
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.sport_bg_yellow));
		float rediusWidth = AppUtils.dip2px(getContext(), 30);
		mPaint.setStrokeWidth(rediusWidth);
		PathEffect effects = new DashPathEffect(new float[] { 3, 3, 3, 3 }, 3);
		mPaint.setPathEffect(effects);
		canvas.drawCircle(width / 2, width / 2, width / 3 + 5, mPaint);
	}

	private void drawActiveCircle(int width, Canvas canvas, float angle) {
		L.d("circle", "angle:" + angle);
		L.i("circle", "width:" + width);
		Paint mPaint = new Paint();
		mPaint.setAntiAlias(true);
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(getResources().getColor(R.color.sport_bg_yellow));
		float rediusWidth = AppUtils.dip2px(getContext(), 10);
		mPaint.setStrokeWidth(rediusWidth);
		float lt = width / 2 - width / 2.5f;
		float rb = width / 2 + width / 2.5f;
		RectF rec = new RectF(lt, lt, rb, rb);
		canvas.drawArc(rec, -225, angle, false, mPaint);
		// 画小圆点
		mPaint.setStyle(Paint.Style.FILL);
		// The start dot shows once any progress exists; the end dot shows only when angle is
		// exactly 270.
		if (angle != 0) {
			float x = (float) (width / 2f - Math.sqrt(2) * width / 2.5 / 2);
			float y = (float) (width / 2f + Math.sqrt(2) * width / 2.5 / 2);
			canvas.drawCircle(x, y, rediusWidth / 2, mPaint);
		}
		if (angle == 270) {
			float x = (float) (width / 2f + Math.sqrt(2) * width / 2.5 / 2);
			float y = (float) (width / 2f + Math.sqrt(2) * width / 2.5 / 2);
			canvas.drawCircle(x, y, rediusWidth / 2, mPaint);
		}
	}

	private void drawTexts(int width, Canvas canvas) {
		Paint paint = new Paint();
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		paint.setColor(getResources().getColor(R.color.sport_bg_yellow));
		paint.setTextSize(18 * AppUtils.density);

		float x = 2 * (width / 2f - width / 2.5f);
		float y = width - width / 7f;
		canvas.drawText("0", x, y, paint);

		x = width - 3 * (width / 2f - width / 2.5f) + 10;
		y = width - width / 7f;
		// The percentage truncates, so angle 200 gives 74.
		int font = (int) (100 * angle / 270f);
		L.i(TAG, "angle = " + angle + ", font = " + font);
		canvas.drawText(font + "%", x, y, paint);
	}

}
