/*
 * Draws a monthly bar chart of integer totals keyed by millisecond timestamps, with one bar per
 * array index and the value labels, ticks and a dashed axis along the right edge. onDraw scales
 * heights to the rounded-up maximum from getYLimits and rebuilds clickAreas on every pass.
 * getSelectedItem hit-tests taps against those rectangles, so it reflects the most recent draw and
 * sets the selected index that onDraw highlights. setData replaces both arrays, and addData grows
 * them by prepending or appending.
 */
package com.lenovo.bracelet.history.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.widget.TextView;

import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.history.ChartListener;
import com.lenovo.bracelet.history.model.ChartRenderer;
import com.lenovo.bracelet.history.model.ClickArea;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.TimeUtils;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

public class SportMonthChartView extends View {
	
	private static final String TAG = "SportMonthChartView";
	private static final boolean DEBUG = true;
	private TextView annotation_tv ;

	public SportMonthChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
	}

	public SportMonthChartView(Context context, ChartRenderer renderer,long[] xWeekVlaues, int[] yWeekValues, ChartListener slideListener) {
		super(context);
		
		this.mRenderer = renderer;
		
		xValues = xWeekVlaues;
		yValues = yWeekValues;
		
		this.slideListener = slideListener;
		
		xLabelsFormat = renderer.xLabelsFormat;
		
		selected = renderer.defSelected;
		
		// The dash is 3dp drawn and 3dp skipped, converted to pixels once here and reused by the
		// axis line in onDraw.
		int dpEffectPix = AppUtils.dip2px(getContext(), 3);
		effects = new DashPathEffect(new float[] { dpEffectPix, dpEffectPix }, 0);
		clickAreas = new ArrayList<ClickArea>();
		
	}
	
	/**
	 * Same setup as the listener constructor, but it also keeps a caption view that stays hidden
	 * until a non-Chinese locale draw writes the step unit into it.
	 */
	public SportMonthChartView(Context context, ChartRenderer renderer,long[] xWeekVlaues, int[] yWeekValues, ChartListener slideListener,TextView annotation_tv) {
		super(context);
		
		this.mRenderer = renderer;
		
		xValues = xWeekVlaues;
		yValues = yWeekValues;
		
		this.slideListener = slideListener;
		this.annotation_tv = annotation_tv ;
		this.annotation_tv.setVisibility(View.GONE);
		
		xLabelsFormat = renderer.xLabelsFormat;
		
		selected = renderer.defSelected;
		
		int dpEffectPix = AppUtils.dip2px(getContext(), 3);
		effects = new DashPathEffect(new float[] { dpEffectPix, dpEffectPix }, 0);
		clickAreas = new ArrayList<ClickArea>();
		
	}
	
	private PathEffect effects;
	
	/**
	 * Refilled by every onDraw with one rectangle per drawn bar, in index order; getSelectedItem
	 * relies on that order when it looks at neighbours i+1 and i+2.
	 */
	List<ClickArea> clickAreas;
	
	public List<ClickArea> getClickAreas() {
		return clickAreas;
	}

	private ChartRenderer mRenderer;

	public SportMonthChartView(Context context, ChartRenderer renderer,long[] xWeekVlaues, int[] yWeekValues) {
		// Delegates with a null listener, so the view has no caption TextView and no slide
		// listener.
		this(context, renderer,xWeekVlaues, yWeekValues, null);
	}
	
	private long[] xValues;
	private int[] yValues;
	
	public void setData(long[] xWeekVlaues, int[] yWeekValues) {
		
		xValues = xWeekVlaues;
		yValues = yWeekValues;
		
		invalidate();
	}

	/**
	 * 向上滑动时往左取数据
	 * @param xAddValues
	 * @param yAddValues
	 * @param direction:0-新数据加在现有数据的左侧，其他值只扩充数组长度
	 */
	public void addData(long[] xAddValues, int[] yAddValues, int direction) {
		
		// New arrays are zero-filled, so in the append branch the extra slots read as value 0 at
		// timestamp 0 until they are overwritten.
		long[] newXValues = new long[xValues.length + xAddValues.length];
		int[] newYValues = new int[yValues.length + yAddValues.length];
		
		L.i(TAG, "------------------------ addData ------------------------");
		L.i(TAG, "xArr " + newXValues.length);
		
		if(direction == 0) {
			System.arraycopy(xAddValues, 0, newXValues, 0, xAddValues.length);
			System.arraycopy(xValues, 0, newXValues, xAddValues.length, xValues.length);
			
			System.arraycopy(yAddValues, 0, newYValues, 0, yAddValues.length);
			System.arraycopy(yValues, 0, newYValues, yAddValues.length, yValues.length);
			// Prepending shifts every old index right, so the highlight moves with its bar: adding
			// 3 items turns selected 2 into 5. A value of -1 means no selection and stays
			// unchanged.
			if(selected != -1) {
				selected += xAddValues.length;
			}
		} else {
			System.arraycopy(xValues, 0, newXValues, 0, xValues.length);
			System.arraycopy(yValues, 0, newYValues, 0, yValues.length);
		}
		
		xValues = newXValues;
		yValues = newYValues;
		
		for(int i = 0; i < xValues.length; i ++) {
			L.i(TAG, sdfMS.format(xValues[i]));
		}
		
		invalidate();
	}
	
	public void addData(long[] xAddValues, int[] yAddValues) {
		addData(xAddValues, yAddValues, 0);
	}

	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Rect mRect = new Rect();
	
	@SuppressWarnings("unused")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		
		mPaint.setStyle(Paint.Style.STROKE);
		
		canvas.drawColor(Color.parseColor("#00000000"));
		canvas.getClipBounds(mRect);
		final int top = mRect.top;
		final int left = mRect.left;
		final int width = mRect.width();
		final int height = mRect.height();
		if(DEBUG)
		L.i(TAG, "SportMONTHChartView Range : top = " + top + ", left = " + left + ", width = " + width + ", height = " + height);
		
		// Y轴标签的宽度， 横轴达到右侧时超过此值时不再画数值
		final int yLabelMargin = AppUtils.dip2px(getContext(), mRenderer.yLabelMargin);
		final int xLabelMargin = AppUtils.dip2px(getContext(), mRenderer.xLabelMargin);
		if(DEBUG)
		L.i(TAG, "yLabelMargin = "+yLabelMargin);
		final int axisWidth = AppUtils.dip2px(getContext(), mRenderer.axisWidth);
		
		// yLimits[0] is the axis maximum and yLimits[1] is the tick step; yPixelsPerUnit spreads
		// the pixels between the top and the x-axis over that maximum.
		float[] yLimits = getYLimits(getMaxValue(yValues), mRenderer.yLabelsNum);
		
		double yPixelsPerUnit = 0;
		// Only an all-zero data set yields a maximum below 1 (getYLimits returns 0 then), so the
		// scale falls back to a 100-unit span and every bar stays at zero height.
		if (yLimits[0] < 1) {
			yPixelsPerUnit = (height - top - xLabelMargin + axisWidth/2) / 100;
		} else {
			yPixelsPerUnit = (double) (height - top - xLabelMargin + axisWidth/2) / (yLimits[0]);
		}
		
		
		if (clickAreas != null) {
			clickAreas.clear();
		}
		
		float size = AppUtils.dip2px(getContext(), mRenderer.xLabelsSize);
		
		mPaint.reset();
		mPaint.setTextSize(size);
		
		int txtWidth = 0;
		int txtHeight = 0;
		int yAxis = height - top - xLabelMargin + axisWidth / 2;
		
		
		// Filled once from the first and last timestamps; later setData or addData calls leave
		// these limits as they are.
		if(mRenderer.xLimits == null) {
			mRenderer.xLimits = new double[]{xValues[0], xValues[xValues.length-1]};
		}
		
		if(DEBUG)
		L.i(TAG, "onDraw mRenderer.xLimits: " + TimeUtils.sdf_ymdhmsS.format(mRenderer.xLimits[0]) + "-" + TimeUtils.sdf_ymdhmsS.format(mRenderer.xLimits[1]));
		
		
		final double xMin = mRenderer.xLimits[0];
		final double xMax = mRenderer.xLimits[1];
		
		// X轴上每毫秒占的像素个数
		if (xPixelsPerUnit == 0) {
			xPixelsPerUnit = (double)(width - left - yLabelMargin - 0) / (xMax - xMin + 30L*24*60*60*1000);
		}
		if(DEBUG)
		L.i(TAG, "xMin = " + sdf.format(xMin) + ", xMax = " + sdf.format(xMax) );

		int xPixels = (int) (30L*24*60*60*1000 * xPixelsPerUnit);
		
		// Each 30-day slot is split into a bar and a gap in the ratio 1 to barSpace; a 100px slot
		// with barSpace 0.25 gives an 80px bar and a 20px gap.
		float barPixcel = (int) (30L*24*60*60*1000 * xPixelsPerUnit / (1 + mRenderer.barSpace));
		float barSpacePixcel = (int) (barPixcel * mRenderer.barSpace);
		
		if(DEBUG)
		L.i(TAG, "xPixelsPerUnit = " + df.format(xPixelsPerUnit) + ", PerBar = " + df.format(30L*24*60*60*1000 * xPixelsPerUnit) + ", now PerBar = "
				+ (barPixcel + barSpacePixcel));
		
		final int COUNT = mRenderer.xLabelsNum;
		final int startX = (int) (left + 0 * xPixelsPerUnit);
		
		// 第一个竖条的起点
		final int barStart = (int) (startX - barPixcel / 2 + (int) (barPixcel / 2));
		
		// Bars are placed by index at j slot widths from the left and not by their timestamps. The
		// loop draws at most xLabelsNum + 1 bars and stops early when the data is shorter.
		for (int j = 0; j < COUNT + 1; j++) {
			/**
			 * x轴标签
			 */
			if (j >= xValues.length) {
				break;
			}
			int xStart = barStart + j * xPixels;
			
			String label = getLabelForMonth(xValues[j], xLabelsFormat);
			Rect rect = new Rect();
			mPaint.getTextBounds(label, 0, label.length(), rect);
			txtWidth = rect.width();
			
			txtHeight = rect.height();
			
			mPaint.setColor(mRenderer.labelsColor);
			// A label is drawn only when it fits left of the y-label column. The bar itself is
			// still clamped to that column edge and drawn.
			if (xStart + txtWidth <= width - yLabelMargin) {
				canvas.drawText(label, xStart + barPixcel / 2 - txtWidth / 2, height - (xLabelMargin - txtHeight) / 2,
						mPaint);
			}
			
			int startX1 = xStart < 0 ? 0 : xStart;
			float endX1 = xStart + barPixcel;
			endX1 = endX1 > width - yLabelMargin ? width - yLabelMargin : endX1;

			/**
			 * 竖条
			 */
			float startY1 = (float) (yAxis - yValues[j] * yPixelsPerUnit); // 矩形y轴的起点
			int endY1 = yAxis;
			
			// The same rectangle is painted and stored as the tap target, so hit-testing matches
			// what is on screen.
			RectF rect1 = new RectF(startX1, startY1, endX1, endY1);
			ClickArea ca = new ClickArea(rect1, j);
			clickAreas.add(ca);
			
			mPaint.setColor(mRenderer.itemColor);
			
			if (j == selected) {
				mPaint.setColor(mRenderer.itemSelectedColor);
			}
			
			canvas.drawRect(rect1, mPaint);
		}
		
		
		/**
		 * y轴标签
		 */
		
		size = AppUtils.dip2px(getContext(), mRenderer.yLabelsSize);
		
		mPaint.reset();
		mPaint.setTextSize(size);
		mPaint.setColor(mRenderer.labelsColor);
		
		int tickLength = AppUtils.dip2px(getContext(), 2.5f);
		
		if (mRenderer.labelsMap == null) {
			
			// The tick count is the axis maximum divided by the step: 14345 / 1000 gives 14, so
			// labels are drawn for i = 0 to 14. A zero-data chart ({0, 10}) gives 0 and falls back
			// to 10.
			int yLabelsNumFactor = (int) (yLimits[0] / yLimits[1]);
			if (yLabelsNumFactor < 1) {
				yLabelsNumFactor = 10;
			}
			
			
			// "100" is only measured, to get a text height for placing labels. Both locale
			// branches below replace the unit text before it is used.
			String unit = "100";
			int yUnitFactor = 100;
			
			String language = VBApp.appContext.getResources().getConfiguration().locale.getLanguage();
			boolean isZH = language.equalsIgnoreCase("zh");
			
			Rect rect = new Rect();
			mPaint.getTextBounds(unit, 0, unit.length(), rect);
			int unitHeight = rect.height();
			
			if (DEBUG)
			L.i(TAG, "language = " + language);
			
			if (isZH) {
				
				// The divisor follows the tick step. A step of 1000 is not over 1000, so the
				// factor is 100 and the tick labels read 0, 10, 20 in hundreds of steps.
				if (yLimits[1] > 10000) {
					yUnitFactor = 10000;
					unit = "万步";
				} else if (yLimits[1] > 1000) {
					yUnitFactor = 1000;
					unit = "千步";
				} else if (yLimits[1] > 100) {
					yUnitFactor = 100;
					unit = "百步";
				} else {
					yUnitFactor = 1;
					unit = "步";
				}
				
				canvas.drawText(unit, width - left - yLabelMargin + 5, unitHeight + 3, mPaint);
			} else {
				
				if (yLimits[1] > 10000) {
					yUnitFactor = 10000;
					unit = "Per unit express 10000 steps.";
				} else if (yLimits[1] > 1000) {
					yUnitFactor = 1000;
					unit = "Per unit express 1000 steps.";
				} else if (yLimits[1] > 100) {
					yUnitFactor = 100;
					unit = "Per unit express 100 steps.";
				} else {
					yUnitFactor = 1;
					unit = "Per unit express one steps.";
				}
				
				// Only the constructor taking a TextView sets annotation_tv.
				if (annotation_tv != null) {
					annotation_tv.setText(unit);
					annotation_tv.setVisibility(View.VISIBLE);
				}
			}
			
			// 画标签
			for (int i = 0; i <= yLabelsNumFactor; i++) {
				float startY = (float) (yAxis - i * yPixelsPerUnit * yLimits[1]);
				// Skips any tick whose label would come within 1.75 text heights of the top, so
				// the values do not collide with the unit text drawn there.
				if(startY - unitHeight * 7/4 < top) {
					continue;
				}
				
				canvas.drawText((int) (i * yLimits[1] / yUnitFactor) + "", width - yLabelMargin + 5, startY + unitHeight / 2, mPaint);
				canvas.drawLine(width - yLabelMargin + tickLength, startY, width - yLabelMargin, startY, mPaint);
			}
		} else {
			// Keys are data values that set the y position; the mapped value is drawn as the text.
			// The clearance check reuses txtHeight from the last x label.
			Iterator<Integer> it = mRenderer.labelsMap.keySet().iterator();
			
			while (it.hasNext()) {
				Integer key = it.next();
				float startY = (float) (yAxis - key * yPixelsPerUnit);
				if(startY - txtHeight < top) {
					continue;
				}
				canvas.drawText(mRenderer.labelsMap.get(key) + "", width - yLabelMargin + 5, startY, mPaint);
				canvas.drawLine(width - yLabelMargin + tickLength, startY, width - yLabelMargin, startY, mPaint);
			}
		}
		
		mPaint.reset();
		path.reset();
		mPaint.setStyle(Paint.Style.STROKE);
		
		/**
		 * Y轴线
		 */
		mPaint.setColor(mRenderer.axisColor);
		mPaint.setStrokeWidth(AppUtils.dip2px(getContext(), mRenderer.axisWidth));
		path.moveTo(width - yLabelMargin, top);
		path.lineTo(width - yLabelMargin, height - xLabelMargin + axisWidth / 2);
		mPaint.setPathEffect(effects);
		canvas.drawPath(path, mPaint);
		
		
		mPaint.reset();
		path.reset();
	}
	
	
	public int selected = -1;

	/**
	 * Tries exact bar hits first and then rectangles grown by selectableBuffer on each side. A
	 * change in selection triggers a redraw, and the new index or -1 is returned.
	 */
	public int getSelectedItem(float clickX, float clickY) {
		
		int oldSelected = selected;
		
		for (ClickArea ca: clickAreas) {
			if (ca.rectF.contains(clickX, clickY)) {
				selected = ca.index;
				if (oldSelected != selected) {
					invalidate();
				}
				return selected;
			}
		}
		
		int selectableBuffer = AppUtils.dip2px(getContext(), mRenderer.selectableBuffer);
		
		// In the buffered pass the first grown rectangle that contains the tap wins, then the
		// choice may move right to a neighbour, because grown rectangles overlap across the gaps
		// between bars.
		for (int i = 0; i < clickAreas.size(); i++) { 	// clickX,clickY是否在buffer范围内 
			ClickArea ca = clickAreas.get(i);
			RectF rectF = new RectF(ca.rectF.left - selectableBuffer, ca.rectF.top - selectableBuffer,
					ca.rectF.right + selectableBuffer , ca.rectF.bottom + selectableBuffer );
			
			if (rectF.contains(clickX, clickY)) {
				
				selected = ca.index;
				
				L.i(TAG+"1", "selected = " + selected);
				
				if (i + 1 < clickAreas.size()) {
					
					RectF caRectF = clickAreas.get(i+1).rectF;
					
					// A tap past the next bar's left edge belongs to that bar. A tap beyond its
					// right edge may move on to bar i+2 by the same rule.
					if (clickX > caRectF.left) {
						selected = ca.index + 1;
						if (clickX > caRectF.right) {
							if (i + 2 < clickAreas.size()) {
								RectF caRectF2 = clickAreas.get(i+2).rectF;
								if (clickX > caRectF2.left) {
									selected = ca.index + 2;
								} else {
									
									double v1 = caRectF2.left - clickX;
									double v2 = clickX - caRectF.right;
									
									if (v1 < v2 && caRectF2.top >= caRectF.top * 0.8) {
										selected = ca.index + 2;
									}
									
								}
							}
						}
					} else {
						double v1 = caRectF.left - clickX;
						double v2 = clickX - ca.rectF.right;
						
						// In the gap the next bar wins when the tap is nearer to it and its top
						// coordinate is at least 0.8 of the current bar's top. With the current
						// top at 100px, a next top of 90px qualifies and 70px does not.
						if (v1 < v2 && caRectF.top >= ca.rectF.top * 0.8) {
							selected = ca.index + 1;
							
						}
						
					}
					
				}
				
				if (oldSelected != selected) {
					invalidate();
				}
				return selected;
			}
			
		}
		
		// A tap outside every grown rectangle clears the selection.
		selected = -1;
		if (oldSelected != selected) {
			invalidate();
		}
		return selected;
		
	}
	
	private double xPixelsPerUnit;
	
	
	private ChartListener slideListener;
	private Format xLabelsFormat;
	
	// 生成y轴的刻度值，设置y轴的长度
	public static float[] getYLimits(float maxValue, int yLabelsNum) {
		
		float[] values = null;
		
		if (maxValue == 0) {
			values = new float[] {0F, 10f};
		} else {
			float unit = 0;
			if (maxValue > 100000) {
				unit = 10000F;
			} else if (maxValue > 10000) {
				unit = 1000F;
			} else if (maxValue > 1000) {
				unit = 100F;
			} else if (maxValue > 100) {
				unit = 10F;
			} else {
				unit = 1F;		// 100以下最小1小格表示1步
			}
			
			unit *= Math.max(1, Math.round(maxValue / (10 * unit)));
			
			float yMaxValue = (maxValue / unit + 2) * unit; 
			
			values = new float[] {yMaxValue, unit};
		}
		
		return values;
	}

	/**
	 * Scanning starts from data[0], so the array needs at least one element; negative-only data
	 * returns its largest negative value.
	 */
	public static float getMaxValue(int[] data) {
		
		int maxValue = data[0];
		for (int i = 0; i < data.length; i++) {
			if (data[i] > maxValue) {
				maxValue = data[i];
			}
		}
		return maxValue;
	}
	
	Path path = new Path();
	
	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.getDefault());
	
	
	SimpleDateFormat sdfMS = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
	NumberFormat df = new DecimalFormat("0.000000000");
	
	
	SimpleDateFormat ym = new SimpleDateFormat("yy/MM", Locale.getDefault());
	
	/**
	 * The label comes from the ym pattern, two-digit year and month, applied to the timestamp.
	 */
	String getLabelForMonth(long weed, Format xLabel) {
		return ym.format(weed);
	}



}
