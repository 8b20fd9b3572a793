/*
 * Draws a scrollable bar chart of weekly step counts: xValues hold week-start timestamps in
 * milliseconds, and yValues hold the step totals at the same indices. onDraw scales the y range
 * from the largest count via getYLimits and takes the visible time window from the renderer's
 * xLimits. It then draws one labelled bar per week, stores each bar's rectangle in clickAreas, and
 * finishes with y tick labels and a dashed axis on the right. onTouchEvent pans by shifting
 * xLimits and asks the ChartListener for older data at the left end, and getSelectedItem hit-tests
 * the rectangles from the last draw.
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
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.history.ChartListener;
import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.history.model.ChartRenderer;
import com.lenovo.bracelet.history.model.ClickArea;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.T;
import com.lenovo.bracelet.utils.TimeUtils;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SportWeekChartView extends View {

	private static final String TAG = "SportWeekChartView";
	private static final boolean DEBUG = true;
	/**
	 * Pixels per millisecond on the x axis. It is set only while still zero, so the scale stays
	 * fixed after the first draw with data and panning moves bars without resizing them.
	 */
	private double xPixelsPerUnit;
	private Rect mRect = new Rect();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

	private ChartRenderer mRenderer;
	Path path = new Path();

	/**
	 * Index into xValues/yValues of the highlighted bar; -1 means none.
	 */
	public int selected = -1;
	/**
	 * Last touch position; each move event measures its drag distance from here.
	 */
	float oldX, oldY;
	private long[] xValues;
	private int[] yValues;

	public boolean enable = true;
	/**
	 * Index range found by the most recent getXLimits call; both stay 0 until a draw with data.
	 */
	int visiableStart,visiableEnd;
	/**
	 * Earliest time in milliseconds the window may show; it stays -1 if renderer.minTag fails to
	 * parse.
	 */
	public long minTagValue = -1;
	Rect rect = new Rect();

	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd",
			Locale.getDefault());
	
	SimpleDateFormat sdfMS = new SimpleDateFormat("MM-dd HH:mm:ss.SSS",
			Locale.getDefault());

	NumberFormat df = new DecimalFormat("0.000000000");
	
	public boolean isMoving = false;

	private ChartListener slideListener;

	private Format xLabelsFormat;

	Context mContext;

	private PathEffect effects;

	public SportWeekChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public SportWeekChartView(Context context, ChartRenderer renderer,
			long[] xVlaues, int[] yValues, ChartListener slideListener) {
		super(context);
		this.mContext = context;
		mRenderer = renderer;
		this.xValues = xVlaues;
		this.yValues = yValues;
		this.slideListener = slideListener;
		xLabelsFormat = renderer.xLabelsFormat;
		selected = renderer.defSelected;
		int px = AppUtils.dip2px(getContext(),3);
		// Dash pattern of 3dp on and 3dp off, used only for the vertical axis line.
		effects = new DashPathEffect(new float[] { px,px }, 0);
		clickAreas = new ArrayList<ClickArea>();
		try {
			// Parsing renderer.minTag sets the left panning limit; a ParseException is only
			// printed, leaving minTagValue at -1.
			minTagValue = TimeTools.tagFormat.parse(renderer.minTag).getTime();
			L.i(TAG, "minTagValue = "+TimeUtils.sdf_ymdhmsS.format(minTagValue));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	private TextView annotation_tv;
	
	public SportWeekChartView(Context context, ChartRenderer renderer,
			long[] xVlaues, int[] yValues, ChartListener slideListener,TextView annotation_tv) {
		super(context);
		this.mContext = context;
		mRenderer = renderer;
		this.xValues = xVlaues;
		this.yValues = yValues;
		this.slideListener = slideListener;
		this.annotation_tv = annotation_tv;
		// The annotation starts hidden; onDraw shows it only for non-Chinese locales, where it
		// carries the y unit sentence.
		this.annotation_tv.setVisibility(View.GONE);
		xLabelsFormat = renderer.xLabelsFormat;
		selected = renderer.defSelected;
		int px = AppUtils.dip2px(getContext(),3);
		effects = new DashPathEffect(new float[] { px,px }, 0);
		clickAreas = new ArrayList<ClickArea>();
		try {
			minTagValue = TimeTools.tagFormat.parse(renderer.minTag).getTime();
			L.i(TAG, "minTagValue = "+TimeUtils.sdf_ymdhmsS.format(minTagValue));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Rebuilt on every draw with one entry per drawn bar, in left-to-right order; getSelectedItem
	 * relies on that order to look at neighbours.
	 */
	List<ClickArea> clickAreas;

	public List<ClickArea> getClickAreas() {
		return this.clickAreas;
	}

	/**
	 * 格式说明：xVlaues为时间戳，yValues为步数，时间戳和步数必须一一对应
	 * @param context
	 * @param renderer
	 * @param xVlaues
	 * @param yValues
	 */
	public SportWeekChartView(Context context, ChartRenderer renderer,
			long[] xVlaues, int[] yValues) {
		this(context, renderer, xVlaues, yValues, null);
	}

	/**
	 * Replaces both arrays as given, without copying them; the current xLimits window and
	 * selection are kept.
	 */
	public void setData(long[] xVlaues, int[] yValues) {
		this.xValues = xVlaues;
		this.yValues = yValues;
		invalidate();
	}

	/**
	 * 
	 * @param xVlaues
	 * @param yValues
	 * @param tag 0 前加
	 */
	public void addData(long[] xVlaues, int[] yValues, int tag) {
		long[] tempXValue = new long[xValues.length + xVlaues.length];
		int[] tempYValue = new int[this.yValues.length + yValues.length];
		L.i(TAG, "------------------------ addData ------------------------");
		L.i(TAG, "xArr "+tempXValue.length);
		if (tag == 0) {
			System.arraycopy(xVlaues, 0, tempXValue, 0, xVlaues.length);
			System.arraycopy(xValues, 0, tempXValue, xVlaues.length,
					xValues.length);
			System.arraycopy(yValues, 0, tempYValue, 0, yValues.length);
			System.arraycopy(this.yValues, 0, tempYValue, yValues.length,
					this.yValues.length);
			if (this.selected != -1) {
				this.selected += xVlaues.length;
			}
		} else {
			System.arraycopy(xValues, 0, tempXValue, 0, xValues.length);
			System.arraycopy(xVlaues, 0, tempXValue, xValues.length,
					xVlaues.length);
			System.arraycopy(this.yValues, 0, tempYValue, 0, this.yValues.length);
			System.arraycopy(yValues, 0, tempYValue, this.yValues.length,
					yValues.length);
		}
		xValues = tempXValue;
		this.yValues = tempYValue;
		for (int i=0;i<xValues.length;i++) {
			L.i(TAG, sdfMS.format(xValues[i]));
		}
		invalidate();
	}

	/**
	 * Defaults to prepending, the case onTouchEvent triggers through needMoreData(0).
	 */
	public void addData(long[] xVlaues, int[] yValues) {
		addData(xVlaues, yValues, 0);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		mPaint.setStyle(Paint.Style.STROKE);
		// 填充背景透明，表示父布局的背景
		canvas.drawColor(Color.parseColor("#00000000"));//透明背景

		canvas.getClipBounds(mRect);
		int top = mRect.top;
		int left = mRect.left;

		int width = mRect.width();
		int height = mRect.height();
		L
				.i(TAG, TAG+" Range : top = " + top + ", left = " + left
				+ ", width = " + width + ", height = " + height);

		int yLabelMargin = AppUtils.dip2px(getContext(),
				mRenderer.yLabelMargin);// Y轴Label的边距
		int xLabelMargin = AppUtils.dip2px(getContext(),
				mRenderer.xLabelMargin);// 底部Label的MarginTop
		L.i(TAG,"yLabelMargin = "+yLabelMargin);

		int axisWidth = AppUtils
				.dip2px(getContext(), mRenderer.axisWidth);

		// With no step data, 0 is passed and getYLimits returns {0, 10}, which sends the scale
		// into the fixed branch below.
		float[] yLimits = getYLimits(yValues == null || yValues.length < 1 ? 0
				: getMaxValue(yValues), mRenderer.yLabelsNum);

		double yPixelsPerUnit;
		if (yLimits[0] < 1) {
			// The pixel height from top to the axis baseline is spread over the y maximum, so a
			// bar's top is axisY minus steps times this value.
			yPixelsPerUnit = (height - top - xLabelMargin + (axisWidth/2))/ 100;
		} else {
			yPixelsPerUnit = (double) (height - top - xLabelMargin + (axisWidth/2))/ yLimits[0];
		}
		
		if (clickAreas != null) {
			clickAreas.clear();
		}

		float labelsTextSize = AppUtils.dip2px(getContext(),
				mRenderer.xLabelsSize);
		mPaint.reset();
		mPaint.setTextSize(labelsTextSize);
		int h = 0;

		// Baseline of the bars, raised above the bottom by the x label margin.
		int axisY = height - top - xLabelMargin + (axisWidth/2);

		// 没有数据时以当前周为X轴范围
		if (xValues == null || xValues.length < 1) {
			// Without data the window covers xLabelsNum weeks ending at the start of the current
			// week, so the axis still has a range.
			long lastWeek = TimeTools.getTimeMillisByWeekTag(
					TimeTools.getWeekByTime(System.currentTimeMillis()));
			L.i(TAG, ""+TimeUtils.sdf_ymdhmsS.format(lastWeek));
			mRenderer.xLimits = new double[] {
					lastWeek - 604800000l * mRenderer.xLabelsNum, lastWeek };
		}
		
		if (mRenderer.xLimits == null) {
			// The default window runs from the xLabelsNum-th entry from the end to the last entry,
			// which needs at least xLabelsNum entries. minTagValue is lowered to that start so the
			// window is not clamped away.
			mRenderer.xLimits = new double[] {
					xValues[xValues.length - mRenderer.xLabelsNum],
					xValues[xValues.length - 1] };
			if (xValues[xValues.length - mRenderer.xLabelsNum] < minTagValue) {
				minTagValue = xValues[xValues.length - mRenderer.xLabelsNum];
			}
		}
		L.i(TAG, "onDraw mRenderer.xLimits: "+mRenderer.xLimits[0]+"-"+mRenderer.xLimits[1]);
		
		double xMin = mRenderer.xLimits[0];
		double xMax = mRenderer.xLimits[1];
		
		// The window start never goes before minTagValue; the clamped xMin is used only for this
		// draw, and xLimits is left unchanged.
		if (minTagValue > xMin) {
			xMin = minTagValue;
		}
		
		if (xValues != null && xValues.length > 0) {
		int[] xLimits = getXLimits((long)xMin, (long)xMax);
		
		if(xPixelsPerUnit == 0)//仅在第一次绘制时初始化
			xPixelsPerUnit = ((double) (width - left - yLabelMargin))/ (xMax - xMin+604800000);
		
		L.i(TAG, "xMin = "+sdf.format(xMin)+", xMax = "+sdf.format(xMax));
		
		int xPixelsPerWEEK = (int) (xPixelsPerUnit*604800000);
		// Bar width is a week's pixels divided by barSpace + 1. With 188 px and barSpace 1 that
		// gives 94 px, leaving 94 px of gap.
		float wdith = (int) (xPixelsPerUnit*(604800000)/(mRenderer.barSpace+1));
		float testSpan = (int)(mRenderer.barSpace * wdith);
		L.i(TAG, "xPixelsPerUnit = "+df.format(xPixelsPerUnit)+", PerBar = "+df.format(xPixelsPerUnit*(604800000))+", now PerBar = "+(wdith+testSpan));
		
		
		int x1 = xLimits[0];
		// Offset of the first visible entry from the window start; it is negative when that week
		// begins before xMin, so the first bar starts partly off-screen.
		long xStartLine =  (long) (xValues[x1] - xMin);
		L.i("SportWeekChartView2", "xValues[x1] " + xLabelsFormat.format(xValues[x1]) + ", xValues[x1] =  " + xValues[x1] + ", xMin = " + (long)xMin + ", xStartLine * xPixelsPerUnit = " + xStartLine * xPixelsPerUnit);
		int l = (int) (left + xStartLine * xPixelsPerUnit);
		
		// 绘制X轴的Lables和柱状图
		for (int i = 0; i < mRenderer.xLabelsNum+1; i++) {
			
			if (x1+i >= xValues.length) {
				break;
			}
			
			// Bars are spaced by index times one week rather than by each timestamp, so entries
			// must be consecutive weeks to line up with their labels.
			int xStart = l + (i*xPixelsPerWEEK);
			String lebel = getLabelForWeek(xValues[x1+i], xLabelsFormat);
			mPaint.getTextBounds(lebel, 0, lebel.length(), rect);
			int w = rect.width();
			h = rect.height();
			mPaint.setColor(mRenderer.labelsColor);
			// 右侧的Label有可能被截断
			if (w/2 + xStart <= width - yLabelMargin) {
				canvas.drawText(lebel, xStart + wdith/2 - w / 2,
						height - (xLabelMargin - h ) / 2, mPaint);
			}
			float yStart = (float) (axisY - (yValues[x1+i] * yPixelsPerUnit));
			// The rectangle is clipped to zero on the left and to the y label area on the right;
			// the clipped rectangle is also what gets hit-tested.
			RectF f = new RectF(xStart < 0 ? 0 : xStart, yStart, xStart
					+ wdith > width - yLabelMargin ? width - yLabelMargin
					: xStart + wdith, axisY);
			ClickArea clickArea = new ClickArea(f,x1 + i);
			clickAreas.add(clickArea);
			mPaint.setColor(mRenderer.itemColor);
			if (x1+i == selected) {
				mPaint.setColor(mRenderer.itemSelectedColor);
			}
			canvas.drawRect(f, mPaint);
		}
		}

		labelsTextSize = AppUtils.dip2px(getContext(),
				mRenderer.yLabelsSize);
		mPaint.reset();
		mPaint.setTextSize(labelsTextSize);
		mPaint.setColor(mRenderer.labelsColor);

		int strockWidth = AppUtils.dip2px(getContext(), 2.5f);

		String tip = "100";
		if (mRenderer.labelsMap == null) {
			// Number of tick lines: the y maximum divided by the grid step. Example: {27456, 2000}
			// gives 13. The no-data case {0, 10} gives 0, which becomes 10.
			int yLines = (int) (yLimits[0] / yLimits[1]);
			if (yLines < 1) {
				yLines = 10;
			}
			String language = VBApp.appContext.getResources().getConfiguration().locale.getLanguage();
			boolean isZH = language.equalsIgnoreCase("zh");
			// Y轴刻度数值的单位
			int tempXLimit = 1;

			Rect rect = new Rect();
			mPaint.getTextBounds(tip, 0, tip.length(), rect);
			int h2 = rect.height();
			int w2 = rect.width();

			L.i(TAG, "language = " + language);
			
			// Tick values are divided by tempXLimit and the unit is named once. A 2000 grid step
			// picks the thousands unit and labels 0, 2, 4, and so on. Chinese text is drawn at the
			// top right; other languages go to annotation_tv when one was given.
			if (isZH) {
				if (yLimits[1] > 10000) {
					tip = "万步";
					tempXLimit = 10000;
				} else if (yLimits[1] > 1000) {
					tip = "千步";
					tempXLimit = 1000;
				} else if (yLimits[1] > 100) {
					tip = "百步";
					tempXLimit = 100;
				} else {
					tip = "步";
					tempXLimit = 1;
				}
				canvas.drawText(tip, width - left - yLabelMargin + 5,
						h2 + 3, mPaint);
			} else {
				if (yLimits[1] > 10000) {
					tip = "Per unit express 10000 steps.";
					tempXLimit = 10000;
				} else if (yLimits[1] > 1000) {
					tip = "Per unit express 1000 steps.";
					tempXLimit = 1000;
				} else if (yLimits[1] > 100) {
					tip = "Per unit express 100 steps.";
					tempXLimit = 100;
				} else {
					tip = "Per unit express one steps.";
					tempXLimit = 1;
				}
				if (annotation_tv != null) {
					annotation_tv.setText(tip);
					annotation_tv.setVisibility(View.VISIBLE);
				}
			}
			
			for (int i = 0; i <= yLines; i++) {
				float yStart = (float) (axisY - (i * yPixelsPerUnit * yLimits[1]));
				L.i(TAG, "yStart = " + yStart
						+ ", yPixelsPerUnit = " + yPixelsPerUnit + ", w = "
						+ w2);
				// Ticks whose text would come within 7/4 of the text height of the top are
				// skipped, so they do not overlap the unit text.
				if (!(yStart - ((7 * h2) / 4) < top)) {
					canvas.drawText(
							(int) (i * yLimits[1] / tempXLimit) + "",
							width - yLabelMargin + 5, h2 / 2 + yStart, mPaint);
					canvas.drawLine(width - yLabelMargin + strockWidth,
							yStart, width - yLabelMargin, yStart, mPaint);
				}
			}
		} else {
			// Custom labels: each key is a step value giving the tick's height, and its mapped
			// value is the text drawn there.
			for (Integer k : mRenderer.labelsMap.keySet()) {
				float yStart = (float) (axisY - (k * yPixelsPerUnit));
				if (!(yStart - h < top)) {
					canvas.drawText(mRenderer.labelsMap.get(k) + "", width
							- yLabelMargin + 5, yStart, mPaint);
					canvas.drawLine(width - yLabelMargin + strockWidth, yStart,
							width - yLabelMargin, yStart, mPaint);
				}
			}

		}

		// -----------绘制Y轴坐标系------------
		mPaint.reset();
		path.reset();
		mPaint.setStyle(Paint.Style.STROKE);
		mPaint.setColor(mRenderer.axisColor);
		mPaint.setStrokeWidth(AppUtils.dip2px(getContext(),
				mRenderer.axisWidth));
		// A dashed vertical axis at the left edge of the y label area, from the top to just below
		// the bar baseline.
		path.moveTo(width - yLabelMargin, top);
		path.lineTo(width - yLabelMargin, height - xLabelMargin + (axisWidth/2));
		mPaint.setPathEffect(effects);

		canvas.drawPath(path, mPaint);

		// 重置画笔和路径
		mPaint.reset();
		path.reset();

	}

	// 获取当前选中的位置
	public int getSelectedItem(float x, float y) {
		if (isMoving) {
			return selected;
		}
		int oldSelected = selected;
		for (ClickArea clickArea : clickAreas) {
			if (clickArea.rectF.contains(x, y)) {
				selected = clickArea.index;
				if (oldSelected != selected) {
					invalidate();
				}
				return selected;
			}
		}
		
		int append = AppUtils.dip2px(getContext(), mRenderer.selectableBuffer);
		
		for (int i = 0; i < clickAreas.size();i++) {
			ClickArea area = clickAreas.get(i);
			
			RectF rectF = new RectF(area.rectF.left - append,area.rectF.top - append, area.rectF.right + append,area.rectF.bottom + append);
			if (rectF.contains(x, y)) {
				selected = area.index;
				L.i(TAG+"1", "selected = "+selected);
				if (i + 1 < clickAreas.size()) {
					RectF nextF = clickAreas.get(i + 1).rectF;
					if (x > nextF.left) {
						selected = area.index + 1;
						if (x > nextF.right) {
							if (i + 2 < clickAreas.size()) {
								RectF nextF2 = clickAreas.get(i + 2).rectF;
								if (x > nextF2.left) {
									selected = area.index + 2;
								} else {
									//找到离x最近 且 高度至少80%的柱子
									if ((nextF2.left - x < x - nextF.right) && nextF2.top >= nextF.top * 0.8) {
										selected = area.index + 2;
									}
								}
							}
						}
					} else {
						//找到离x最近 且 高度至少80%的柱子
						if ((nextF.left - x < x - area.rectF.right) && nextF.top >= area.rectF.top * 0.8) {
							selected = area.index + 1;
						}
					}
				} 
				if (oldSelected != selected) {
					invalidate();
				}
				return selected;
			}
		}
		
		selected = -1;
		if (oldSelected != selected) {
			invalidate();
		}
		return -1;
	}
	
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		AppLoggerless: {
		}
		L.i(TAG, "MotionEvent: x,y = "+event.getX()+","+event.getY());
		
		// 获得动作的类型
		int eventaction = event.getAction();
		switch (eventaction) {
		case MotionEvent.ACTION_DOWN:
			oldX = event.getX();
			oldY = event.getY();
			break;
		case MotionEvent.ACTION_MOVE:
			isMoving = true;
			if (oldX >= 0 || oldY >= 0) {
				float newX = event.getX();
				float newY = event.getY();
				L.i(TAG, "oldXY = "+oldX+","+oldY+", newXY = "+newX+","+newY);
				// Drag distance converted from pixels to milliseconds. Dragging right gives a
				// positive span, which is subtracted so the window moves to earlier weeks.
				float spanX = (float) ((newX - oldX) / xPixelsPerUnit);
				
				//最小位置不能小于minTag
				if ((mRenderer.xLimits[0] - spanX) - 86400000 < (minTagValue+mRenderer.barSpace)) {
					mRenderer.xLimits[1] = mRenderer.xLimits[1] - (mRenderer.xLimits[0] - (minTagValue - mRenderer.barSpace));
					mRenderer.xLimits[0] = minTagValue - mRenderer.barSpace;
					if (!enable) {
						invalidate();
					}
					enable = false;
				} else {
					enable = true;
				}
				
				if (!enable) {
					L.i(TAG, "!enable 不可划动！");
					T.show(mContext, mContext.getString(R.string.no_more_data));
					break;
				}
				
	            // A move is applied only if the window stays within the first and last timestamps.
	            // Running past the first one asks the listener for earlier data with 0, matching
	            // addData's prepend tag.
	            if (mRenderer.xLimits[1] - spanX > xValues[xValues.length - 1]
						|| mRenderer.xLimits[0] - spanX < xValues[0]) {
	            	if (slideListener != null
	            			&& mRenderer.xLimits[0] - spanX < xValues[0]) {
	            		slideListener.needMoreData(0);
					}
				} else {
					mRenderer.xLimits[0] = mRenderer.xLimits[0] - spanX;
					mRenderer.xLimits[1] = mRenderer.xLimits[1] - spanX;
					System.gc();
					invalidate();
				}

				oldX = newX;
				oldY = newY;
			}
			if (DEBUG) L.i(TAG, "mRenderer.xLimits: "+mRenderer.xLimits[0]+"-"+mRenderer.xLimits[1]
					+", "+sdfMS.format(mRenderer.xLimits[0])+"-"+sdfMS.format(mRenderer.xLimits[1]));
			break;
		case MotionEvent.ACTION_UP:
			// Ending the touch clears the drag flag so getSelectedItem resolves taps again.
			oldX = 0;
			oldY = 0;
			isMoving = false;
			break;
		default:
			break;
		}
		
		return true;
	}

	/**
	 * Returns the indices stored by the last getXLimits call, which runs only while drawing data.
	 */
	public int[] getVisiableDataRange() {
		return new int[]{visiableStart,visiableEnd};
	}
	
	/**
	 * x1 is the index just before the first timestamp greater than xMin, which is the entry
	 * covering xMin, floored at 0; if no timestamp exceeds xMin it stays 0. x2 is one past the
	 * first timestamp at or after xMax, capped at the last index. Example: xMin between entries 3
	 * and 4 gives x1 = 3.
	 */
	private int[] getXLimits(long xMin, long xMax) {
		L.i(TAG, "xMin = "+sdfMS.format(xMin)+", xMax = "+sdfMS.format(xMax) + " , @xValues " + sdfMS.format(xValues[0]) + "-" + sdfMS.format(xValues[xValues.length - 1]));
		int x1 = 0;// 左偏移量
		int x2 = xValues.length;// 右偏移量
		for (int i = 0; i < xValues.length; i++) {
			if (xMin < xValues[i]) {
				x1 = i - 1;
				break;
			}
		}
		if (x1 < 0) {
			x1 = 0;
		}
		
		for (int i=x1; i < xValues.length; i++) {
			if (xMax <= xValues[i]) {
				x2 = i + 1;
				break;
			}
		}
		if (x2 > xValues.length - 1) {
			x2 = xValues.length - 1;
		}
		visiableStart = x1;
		visiableEnd = x2;
		return new int[] { x1, x2 };
	}
	
	/**
	 * yValuePerGrid means value per line
	 * @param maxValue
	 * @param labelsNum 
	 * @return
	 */
	public static float[] getYLimits(float maxValue, int labelsNum) {
		if (maxValue == 0) {
			return new float[] { 0, 10 };
		} else {
			// 计算每一条格子代表的值
			float yValuePerGrid = 1;
			
			if (maxValue > 100000) {
				yValuePerGrid = 10000;
			} else if (maxValue > 10000) {
				yValuePerGrid = 1000;
			} else if (maxValue > 1000) {
				yValuePerGrid = 100;
			} else if (maxValue > 100) {
				yValuePerGrid = 10;
			} else {
				yValuePerGrid = 1;
			}

			yValuePerGrid = yValuePerGrid * Math.max(1, Math.round(maxValue / (10 * yValuePerGrid )));

			float yMaxValue = (maxValue / yValuePerGrid + 2) * yValuePerGrid;
			
			return new float[] { yMaxValue, yValuePerGrid };
		}
	}
	
	/**
	 * Reads yValues[0] first, so the array must not be empty; onDraw checks this before calling.
	 */
	public static float getMaxValue(int[] yValues) {
		int max = yValues[0];
		for (int i=0;i<yValues.length;i++) {
			int item = yValues[i];
			if (item > max) {
				max = item;
			}
		}
		return (float) max;
	}
	
	String getLabelForWeek(long time,Format xLabelsFormat) {
		L.i(TAG, "getLabelForWeek : "+TimeUtils.sdf_ymdhmsS.format(time));
		String weekStart = xLabelsFormat.format(time);
		// The week's end label is six days after its start, giving text such as "start-end" in the
		// renderer's format.
		String weekEnd = xLabelsFormat.format(time + 604800000 - 24*3600*1000);
		StringBuilder sb = new StringBuilder(weekStart);
		sb.append("-").append(weekEnd);
		return sb.toString();
	}

}
