/*
 * Draws a scrollable daily bar chart of step counts, where xValues holds one millisecond timestamp
 * per bar and yValues the counts at the same indexes. onDraw turns the renderer's visible time
 * window (mRenderer.xLimits) into bar rectangles, x labels, y labels, a dashed axis and a goal
 * line, and records each bar's rectangle in clickAreas. Horizontal drags in onTouchEvent shift
 * that shared xLimits window and redraw. When a drag passes the oldest loaded point, the listener
 * is asked for more data, which addData prepends. getSelectedItem hit-tests against the clickAreas
 * of the last draw, so it only gives useful results after at least one onDraw.
 */
package com.lenovo.bracelet.history.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.DashPathEffect;
import android.graphics.Paint;
import android.graphics.Paint.Style;
import android.graphics.Path;
import android.graphics.PathEffect;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.SparseIntArray;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.history.ChartListener;
import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.history.model.ChartRenderer;
import com.lenovo.bracelet.history.model.ClickArea;
import com.lenovo.bracelet.users.UserData;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.T;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Set;

public class SportDayChartView extends View {
	private static final String TAG = "SportDayChartView";
	private static final boolean DEBUG = true;
	// milliseconds in one day
	private static final double MS_ONE_DAY = 8.64E07;
	/**
	 * Goal drawn when no per-day goals exist, or for a day tag earlier than the first stored goal.
	 */
	private static final int DEFAULT_GOAL_VALUE = 8000;

	private Rect mRect = new Rect();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Path path = new Path();

	private ChartRenderer mRenderer;
	private Format xLabelsFormat;

	private long[] xValues;
	private int[] yValues;
	/**
	 * Index into xValues of the highlighted bar, or -1 for none; addData shifts it when it
	 * prepends data so the same day stays highlighted.
	 */
	public int selected = -1;

	private int mLastMotionX, mLastMotionY;

	private boolean isMoved;

	/**
	 * Last touch position; ACTION_UP resets it to (0,0), and getLongClickIndex hit-tests at it.
	 */
	float oldX, oldY;

	/**
	 * Horizontal scale in pixels per millisecond; it is computed only while still 0, on the first
	 * draw, so later drags and redraws keep the same bar width.
	 */
	private double xPixelsPerUnit;
	/**
	 * Earliest timestamp the window may start at, parsed from the renderer's minTag; it stays 0 if
	 * parsing fails, and onDraw may move it later.
	 */
	private long minTagValue;

	/**
	 * Set to false once a drag pins the window at minTagValue, which blocks further scrolling
	 * back; addData sets it to true again.
	 */
	public boolean enable = true;
	private ChartListener slideListener;

	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.getDefault());
	SimpleDateFormat sdfMS = new SimpleDateFormat("MM-dd HH:mm:ss.SSS",
			Locale.getDefault());

	Context mContext;
	Runnable mLongPressRunnable;
	NumberFormat df = new DecimalFormat("0.000000000");
	Rect rect;
	RectF rectF;
	private PathEffect effects;
	/**
	 * One entry per bar drawn in the last onDraw, each holding the bar's rectangle and its data
	 * index.
	 */
	List<ClickArea> clickAreas;

	public SportDayChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public List<ClickArea> getClickAreas() {
		return clickAreas;
	}

	/**
	 * Passes a null listener, so drags past the first loaded point request no data.
	 */
	public SportDayChartView(Context context, ChartRenderer renderer,
			long[] xVlaues, int[] yValues) {
		this(context, renderer, xVlaues, yValues, null);

		mLongPressRunnable = new Runnable() {

			@Override
			public void run() {
				performLongClick();
			}
		};
	}

	private TextView annotation_tv;

	/**
	 * annotation_tv must be non-null here because it is hidden right away; onDraw shows it again
	 * with the unit text for non-Chinese locales.
	 */
	public SportDayChartView(Context context, ChartRenderer renderer,
			long[] xVlaues, int[] yValues, ChartListener listener,
			TextView annotation_tv) {
		super(context);
		mContext = context;
		mRenderer = renderer;
		this.xValues = xVlaues;
		this.yValues = yValues;
		slideListener = listener;
		this.annotation_tv = annotation_tv;
		this.annotation_tv.setVisibility(View.GONE);
		xLabelsFormat = mRenderer.xLabelsFormat;
		selected = mRenderer.defSelected;

		// Dash pattern of 3dp on and 3dp off, shared by the y axis and the goal line.
		int dots = AppUtils.dip2px(getContext(), 3);
		effects = new DashPathEffect(new float[] { dots, dots }, 0);
		rect = new Rect();
		rectF = new RectF();
		clickAreas = new ArrayList<ClickArea>();

		try {
			minTagValue = TimeTools.tagFormat.parse(mRenderer.minTag)
					.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	public SportDayChartView(Context context, ChartRenderer renderer,
			long[] xVlaues, int[] yValues, ChartListener listener) {
		super(context);
		mContext = context;
		mRenderer = renderer;
		this.xValues = xVlaues;
		this.yValues = yValues;
		slideListener = listener;
		xLabelsFormat = mRenderer.xLabelsFormat;
		selected = mRenderer.defSelected;

		int dots = AppUtils.dip2px(getContext(), 3);
		effects = new DashPathEffect(new float[] { dots, dots }, 0);
		rect = new Rect();
		rectF = new RectF();
		clickAreas = new ArrayList<ClickArea>();

		try {
			minTagValue = TimeTools.tagFormat.parse(mRenderer.minTag)
					.getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Replaces both arrays without resetting xLimits or selected, so the visible window stays the
	 * same.
	 */
	public void setData(long[] xVlaues, int[] yValues) {
		this.xValues = xVlaues;
		this.yValues = yValues;
		this.invalidate();
	}

	/**
	 * With flag 0 the new (older) points are placed before the existing ones; for example, 7
	 * existing days plus 30 new ones give 37 entries, and a selected index of 6 becomes 36.
	 */
	public void addData(long[] xData, int[] yData, int flag) {
		this.enable = true;

		long[] xArr = new long[xValues.length + xData.length];
		int[] yArr = new int[yValues.length + yData.length];
		L.i(TAG, "------------------------ addData ------------------------");
		L.i(TAG, "xArr " + xArr.length);
		if (flag == 0) {
			System.arraycopy(xData, 0, xArr, 0, xData.length);
			System.arraycopy(xValues, 0, xArr, xData.length, xValues.length);
			System.arraycopy(yData, 0, yArr, 0, yData.length);
			System.arraycopy(yValues, 0, yArr, yData.length, yValues.length);

			if (selected != -1) {
				selected += xData.length;
			}

		}
		this.xValues = xArr;
		this.yValues = yArr;

		for (int i = 0; i < xValues.length; i++) {
			L.i(TAG, sdfMS.format(xValues[i]));
		}

		this.invalidate();
	}

	/**
	 * Prepends, which matches the needMoreData(0) request from onTouchEvent.
	 */
	public void addData(long[] xVlaues, int[] yValues) {
		addData(xVlaues, yValues, 0);
	}

	/**
	 * Each draw rebuilds clickAreas and reads the goal array that getMaxValue refreshes, so the
	 * order of steps below matters.
	 */
	@Override
	protected void onDraw(Canvas canvas) {

		super.onDraw(canvas);

		mPaint.setStyle(Style.STROKE);
		int bgColor = Color.parseColor("#00000000");

		canvas.drawColor(bgColor);
		canvas.getClipBounds(mRect);
		int top = mRect.top;
		int left = mRect.left;
		int width = mRect.width();
		int height = mRect.height();

	
			L.i(
					TAG,
					"SportDayChartView Range : " 
							+ "top = " + top 
							+ ", left = " + left 
							+ ", width = " + width
							+ ", height = " + height 
					+ "");
	

		int yLabelMargin = AppUtils.dip2px(getContext(), mRenderer.yLabelMargin);
		int xLabelMargin = AppUtils.dip2px(getContext(), mRenderer.xLabelMargin);
		L.i(TAG, "yLabelMargin = " + yLabelMargin );
		int axisWidth = AppUtils.dip2px(getContext(), mRenderer.axisWidth);

		// getMaxValue also includes every stored goal, so the goal line fits inside the y range.
		float[] ylimits = getYLimits(getMaxValue(yValues));

		double yPixelsPerUnit;
		// A zero maximum gives ylimits {0, 10}; dividing by 100 here avoids a division by zero. It
		// is integer division because every operand is an int.
		if (ylimits[0] < 1) {
			yPixelsPerUnit = (height - top - xLabelMargin + axisWidth / 2) / 100;
		} else {
			yPixelsPerUnit = (double) (height - top - xLabelMargin + axisWidth / 2)
					/ ylimits[0];
		}

		if (clickAreas != null) {
			clickAreas.clear();
		}

		float xLabelsSize = AppUtils.dip2px(getContext(),
				mRenderer.xLabelsSize);
		mPaint.reset();
		mPaint.setTextSize(xLabelsSize);
		int xlableHeight = 0;

		// Pixel y of the zero value, from the same expression as the numerator of yPixelsPerUnit;
		// for example, height 400, top 0, xLabelMargin 30 and axisWidth 2 give 371.
		int bottom = height - top - xLabelMargin + axisWidth / 2;

		int xlimits[];

		// The default window covers the last xLabelsNum points, so xValues must hold at least that
		// many. minTagValue is also pushed back so it lies at least xLabelsNum-1 days before the
		// newest point; for example, with 7 labels it is six days earlier.
		if (mRenderer.xLimits == null) {
			mRenderer.xLimits = new double[] {
					xValues[xValues.length - mRenderer.xLabelsNum],
					xValues[xValues.length - 1] };
			// 设置默认可见的xMin和xMax
			if ((xValues[xValues.length - 1] - minTagValue) < ((mRenderer.xLabelsNum - 1) * 24 * 3600 * 1000L)) {
				minTagValue = xValues[xValues.length - 1]
						- (mRenderer.xLabelsNum - 1) * 24 * 3600 * 1000L;
			}
		}
		L.i(TAG, "onDraw mRenderer.xLimits: " + mRenderer.xLimits[0] + "-"
				+ mRenderer.xLimits[1]);
		// xMin 不能小于第一个时间
		double xMIn = mRenderer.xLimits[0];
		double xMax = mRenderer.xLimits[1];

		// The window may not start before the earliest allowed time, even if xLimits holds an
		// earlier value.
		if (minTagValue > xMIn) {
			xMIn = minTagValue;
		}
		xlimits = getXLimits((long) xMIn, (long) xMax);

		// 保证右边可以留出一个bar的空白
		if (xPixelsPerUnit == 0) {
			// One extra day is added to the span so that a bar's width stays free at the right
			// edge; for example, 660 px over a 6-day window gives 660/7 days, about 94.28 px per
			// day.
			xPixelsPerUnit = (width - left - yLabelMargin)
					/ (xMax - xMIn + MS_ONE_DAY);
		}

		L.i(TAG, "xMin = " + sdf.format(xMIn) + ", xMax = "
				+ sdf.format(xMax));

		// For 94.28 px per day and barSpace 0.5, xPixelsPerDay is 94, barWidth is (int)(94.28/1.5)
		// = 62 and the gap is 31.
		int xPixelsPerDay = (int) (xPixelsPerUnit * MS_ONE_DAY);
		float barWidth = (int) (xPixelsPerUnit * MS_ONE_DAY / (1 + mRenderer.barSpace));
		float barSpace = (int) (mRenderer.barSpace * barWidth);

		L.i(TAG,
				"xPixelsPerUnit = " + df.format(xPixelsPerUnit) + ", "
						+ "PerBar = " + df.format(xPixelsPerUnit * MS_ONE_DAY)
						+ ", now PerBar = " + (barWidth + barSpace));

		int x1 = xlimits[0];
		long xStartLine = xValues[x1] - (long) xMIn;
		L.i(TAG + "2", "xValues[x1] " + xLabelsFormat.format(xValues[x1])
				+ ", xValues[x1] =  " + xValues[x1] + ", xMin = "
				+ (long) (xMIn) + ", xStartLine * xPixelsPerUnit = "
				+ (xStartLine * xPixelsPerUnit));
		// x1 is the last point at or before xMin, so xStartLine is usually zero or negative and
		// the first bar may begin left of the view. The two barWidth/2 terms cancel apart from
		// rounding.
		int x = (int) (left + xStartLine
				* xPixelsPerUnit - barWidth / 2 + (int) (barWidth / 2));

		Path mGoalPath = new Path();
		float mTop = 0f;
		// Draws one bar more than xLabelsNum so a partly visible bar at the edge is still drawn.
		// Positions step by xPixelsPerDay from the index, not from each bar's own timestamp.
		for (int i = 0; i < (mRenderer.xLabelsNum + 1)
				&& (x1 + i) < xValues.length; i++) {
			int tempX = x + i * xPixelsPerDay;
			// 获得label 的 width
			String label = xLabelsFormat.format(xValues[x1 + i]);
			L.i(TAG, label);
			mPaint.getTextBounds(label, 0, label.length(), rect);
			int xlableWidth = rect.width();
			xlableHeight = rect.height();

			mPaint.setColor(mRenderer.labelsColor);
			 
			// A label is drawn only if it ends before the y axis; it is centred under its bar and
			// vertically within the x label band.
			if ((tempX + xlableWidth) <= (width - yLabelMargin)) {
				canvas.drawText(label, tempX + barWidth / 2
						- xlableWidth / 2, height
						- (xLabelMargin - xlableHeight) / 2, mPaint);
			}

			// The bar is clipped to the left edge of the view and to the axis line on the right.
			float leftf = tempX < 0 ? 0 : tempX;
			float topf = (float) (bottom - (yPixelsPerUnit * yValues[x1 + i]));
			float rightf = tempX + (int) barWidth > (width - yLabelMargin) ? (width - yLabelMargin)
					: tempX + (int) barWidth;

            rectF = new RectF(leftf, topf, rightf, bottom);
            
            // 是否有目标值数组
            
            if ( goalArray == null || goalArray.size() < 1 ) { 
                mTop = (float) (bottom - (yPixelsPerUnit
                    * DEFAULT_GOAL_VALUE));
                // Each goal segment extends half a gap on both sides, so the segments of
                // neighbouring days join into one line.
                mGoalPath.moveTo(leftf-barSpace/2f, mTop);
                mGoalPath.lineTo(rightf + barSpace/2, mTop);
            } else { //目标值为用户值
                // The day tag is parsed as an integer and looked up in goalArray; tags of 1 or
                // less reuse the height of the previous segment.
                int dayTag = Integer.parseInt(TimeTools
                        .getDayTag(xValues[x1 + i]));
                if (dayTag > 1) {
                    int lineGoal = getGoalValueByDayTag(dayTag);
                    mTop = (float) (bottom - (yPixelsPerUnit * lineGoal));
                    mGoalPath.moveTo(leftf - barSpace / 2f, mTop);
                    mGoalPath.lineTo(rightf + barSpace / 2, mTop);
                } else {
                    mGoalPath.moveTo(leftf - barSpace / 2f, mTop);
                    mGoalPath.lineTo(rightf + barSpace / 2, mTop);
                }
            }
			

			L.i(TAG, "rLeft = " + leftf + ", mTop = " + mTop
					+ ",rRight = " + rightf);
			// Recorded before drawing so getSelectedItem can map a touch to this data index.
			ClickArea clickArea = new ClickArea(rectF, x1 + i);
			clickAreas.add(clickArea);

			mPaint.setColor(mRenderer.itemColor);
			if ((x1 + i) == selected) {
				mPaint.setColor(mRenderer.itemSelectedColor);
			}
			// The bar is filled because the paint was reset after the STROKE style was set at the
			// start.
			canvas.drawRect(rectF, mPaint);
		}

		float yLabelsSize = AppUtils.dip2px(getContext(),
				mRenderer.yLabelsSize);
		mPaint.reset();
		mPaint.setTextSize(yLabelsSize);
		mPaint.setColor(mRenderer.labelsColor);
		int tickLen = AppUtils.dip2px(getContext(), 2.5f);
		Rect ylabelRect;

		String unit = "100";
		String unitDesc;
		int unitInt = 100;
		if (mRenderer.labelsMap == null) {
			// Number of y intervals in the range; for the empty-data limits {0, 10} it is 0, so 10
			// labels are used, and with the /100 scale they span the full height.
			int ylableNum = (int) (ylimits[0] / ylimits[1]);
			ylableNum = ylableNum < 1 ? 10 : ylableNum; // 防止默认为0，不画Y轴

			String language = VBApp.appContext.getResources().getConfiguration().locale
					.getLanguage();
			final boolean isZH = language.equalsIgnoreCase("zh");
			ylabelRect = new Rect();
			mPaint.getTextBounds(unit, 0, unit.length(), ylabelRect);
			int ylabelHeight = ylabelRect.height();
			int ylabelWidth = ylabelRect.width();
			L.i(TAG, "language = " + language);

			// The unit follows the interval size. For example, a maximum of 9500 gives limits
			// {11500, 1000}; 1000 is not above 1000, so unitInt is 100 and the labels read 0, 10,
			// 20 … 110.
			if (isZH) {
				if (ylimits[1] > 10000) {
					unit = "万步";
					unitInt = 10000;
				} else if (ylimits[1] > 1000) {
					unit = "千步";
					unitInt = 1000;
				} else if (ylimits[1] > 100) {
					unit = "百步";
					unitInt = 100;
				} else {
					unit = "步";
					unitInt = 1;
				}
				canvas.drawText(unit, width - left - yLabelMargin + 5
						+ axisWidth, ylabelHeight + 3, mPaint);

				L.i(TAG, "width = " + width + ", left = " + left
						+ ", yLabelMargin = " + yLabelMargin + ", axisWidth = "
						+ axisWidth);
			} else {
				if (ylimits[1] > 10000) {
					unitDesc = "Per unit express 10000 steps.";
					unitInt = 10000;
				} else if (ylimits[1] > 1000) {
					unitDesc = "Per unit express 1000 steps.";
					unitInt = 1000;
				} else if (ylimits[1] > 100) {
					unitDesc = "Per unit express 100 steps.";
					unitInt = 100;
				} else {
					unitDesc = "Per unit express one steps.";
					unitInt = 1;
				}
				if (annotation_tv != null) {
					annotation_tv.setText(unitDesc);
					annotation_tv.setVisibility(View.VISIBLE);
				}
			}

			for (int i = 0; i <= ylableNum; i++) {
				// Labels closer than 1.75 label heights to the top are skipped, which keeps them
				// clear of the top edge and of the unit text drawn there.
				float topStart = (float) (bottom - (i * yPixelsPerUnit * ylimits[1]));
				L.i(TAG, "yStart = " + topStart + ", h2 = "
						+ ylabelHeight + ", w2 = " + ylabelWidth + ", top = "
						+ top);

				// 不能重叠
				if (topStart - ylabelHeight * 7 / 4 < top) {
					continue;
				}

				// Label text is drawn to the right of the axis, with a tick of tickLen pointing
				// right from it.
				canvas.drawText((int) (i * ylimits[1] / unitInt) + "",
						width - yLabelMargin + 5, topStart + ylabelHeight / 2,
						mPaint);

				canvas.drawLine(width - yLabelMargin + tickLen, topStart,
						width - yLabelMargin, topStart, mPaint);
			}

		} else {
			Set<Integer> keySet = mRenderer.labelsMap.keySet();

			for (Integer k : keySet) {

				// labelsMap keys are step values placed on the y scale, and its values are the
				// texts shown; the overlap check uses the height of the last x label.
				float topStart = (float) (bottom - (k * yPixelsPerUnit));

				// 不能重叠

				if (topStart - xlableHeight < top) {

					continue;

				}

				canvas.drawText(mRenderer.labelsMap.get(k) + "", width
						- yLabelMargin + 5, topStart, mPaint);
				canvas.drawLine(width - yLabelMargin + tickLen, topStart, width
						- yLabelMargin, topStart, mPaint);
			}
		}

		mPaint.reset();
		path.reset();
		mPaint.setStyle(Style.STROKE);
		mPaint.setColor(mRenderer.axisColor);
		mPaint.setStrokeWidth(AppUtils.dip2px(getContext(), mRenderer.axisWidth));

		// Dashed vertical axis at the right edge of the plot, from the top down to the baseline
		// band.
		path.moveTo(width - yLabelMargin, top);
		path.lineTo(width - yLabelMargin, height - xLabelMargin + axisWidth / 2);
		mPaint.setPathEffect(effects);
		canvas.drawPath(path, mPaint);
		
		// 绘制目标完成线
		mPaint.setColor(Color.parseColor("#FE5722"));
		
		// The goal path keeps the axis stroke width and dash effect because the paint is not reset
		// in between.
		canvas.drawPath(mGoalPath, mPaint);

		mPaint.reset();
		path.reset();

	}

	/**
	 * While a drag is in progress the current selection is returned unchanged. Otherwise an exact
	 * hit on a bar wins; failing that, the first bar whose rectangle, grown by selectableBuffer on
	 * each side, contains the point is chosen, and it may move on to one of the next two bars. The
	 * view is redrawn only when the selection changes.
	 */
	public int getSelectedItem(float x, float y) {
		if (isMoving) {
			return selected;
		}
		int curselected = selected;

		// 首先判断点击的区域；
		for (ClickArea clickArea : clickAreas) {
			if (clickArea.rectF.contains(x, y)) {
				selected = clickArea.index;
				if (curselected != selected) {
					invalidate();
				}
				return selected;
			}
		}

		int adjust = AppUtils.dip2px(getContext(), mRenderer.selectableBuffer);
		for (int i = 0; i < clickAreas.size(); i++) {
			ClickArea clickArea = clickAreas.get(i);
			RectF rectF = clickArea.rectF;
			RectF tadapostRect = new RectF(rectF.left - adjust, rectF.top
					- adjust, rectF.right + adjust, rectF.bottom + adjust);
			if (tadapostRect.contains(x, y)) {
				selected = clickArea.index;
				L.i(TAG + "1", "selected = " + selected);
				// Because the grown rectangles overlap, a point past the next bar's left edge
				// belongs to that bar. In a gap, the nearer neighbour is taken only when its top
				// edge is at least 0.8 times the current bar's top edge.
				if (i + 1 < clickAreas.size()) {
					RectF nextRectF = clickAreas.get(i + 1).rectF;
					if (x > nextRectF.left) {
						selected = clickArea.index + 1;
						
						// 第二个坐标之后还有item
						if (x > nextRectF.right && (i + 2) < clickAreas.size()) {
							RectF nextNextRectF = clickAreas.get(i + 2).rectF;
							if (x > nextNextRectF.left) {
								selected = clickArea.index + 2;
							} else {
								if (nextNextRectF.left - x < x - nextRectF.right) {
									if (nextNextRectF.top >= 0.8 * nextRectF.top) {
										selected = clickArea.index + 2;
									}
								}
							}
						}
					} else {
						if (nextRectF.left - x < x - rectF.right) {
							if (nextRectF.top >= 0.8 * rectF.top) {
								selected = clickArea.index + 1;
							}
						}
					}

				}

				if (curselected != selected) {
					invalidate();
				}
				return selected;
			}
		}

		// A touch near no bar clears the selection.
		selected = -1;
		if (curselected != selected) {
			invalidate();
		}

		return -1;

	}

	/**
	 * Returns true for every event so the view receives the whole gesture.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		
			L.i(TAG, "MotionEvent: " + "x,y = "
					+ event.getX() + "," + event.getY() + "");
		
		final int eventaction = event.getAction();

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

				// 移动到两端 。就不能移动了
				L.i(TAG, "oldXY = " + oldX + "," + oldY
						+ ", newXY = " + newX + "," + newY);

				// Pixel movement converted to milliseconds; for example, dragging 47 px right at
				// 94.28 px per day gives half a day, and subtracting it moves the window earlier.
				float offSetX = (float) ((newX - oldX) / xPixelsPerUnit);

				// 当前最小时间值 超过 历史数据可取得最小值 enable不可取
				if (mRenderer.xLimits[0] - offSetX < minTagValue) {
					// 将限制矫正在更小的ago 上
					mRenderer.xLimits[1] += (minTagValue
							- mRenderer.xLimits[0] - mRenderer.barSpace);
					mRenderer.xLimits[0] = minTagValue - mRenderer.barSpace;
					if (!enable) {
						invalidate();
					}
					enable = false;
				} else {
					enable = true;
				}

				// When the window is pinned at minTagValue, a toast is shown and the window does
				// not move.
				if (!enable) {
					L.i(TAG, "!enable 不可划动！");
					T.show(mContext, R.string.no_more_data);
					break;
				} else if ((mRenderer.xLimits[1] - offSetX) > xValues[xValues.length - 1]
						|| ((mRenderer.xLimits[0] - offSetX) < xValues[0])) {
					// 超出范围
					L.i(TAG, "超出区域，需要更新数据");

					if (slideListener != null) {
						// Only reaching before the first loaded point asks for data; going past
						// the newest point just stops the window.
						if ((mRenderer.xLimits[0] - offSetX) < xValues[0]) {
							// 到头部添加数据
							slideListener.needMoreData(0);
							L.i(TAG, "在头部添加数据");
						}
					}

				} else {


					// Both ends shift by the same amount, so the window width is kept; oldX is
					// then updated so each move applies only its own step.
					mRenderer.xLimits[0] = mRenderer.xLimits[0] - offSetX;
					mRenderer.xLimits[1] = mRenderer.xLimits[1] - offSetX;
					this.invalidate();
				}

				oldX = newX;
				oldY = newY;

			}
			L.i(TAG, "mRenderer.xLimits: " + mRenderer.xLimits[0] + "-"
					+ mRenderer.xLimits[1] + ", "
					+ sdfMS.format((mRenderer.xLimits[0])) + "-"
					+ sdfMS.format((mRenderer.xLimits[1])));

			break;
		case MotionEvent.ACTION_UP:
			// Clearing isMoving lets later taps in getSelectedItem change the selection again.
			oldX = 0;
			oldY = 0;
			isMoving = false;
			break;

		default:
			break;
		}

		return true;
	}

	private int visiableStart, visiableEnd;

	/**
	 * Index range recorded by the last getXLimits call, that is, by the last onDraw.
	 */
	public int[] getVisiableDataRange() {
		return new int[] { visiableStart, visiableEnd };
	}

	/**
	 * Maps a day tag to a goal value; it is static, so all instances share it, and getMaxValue
	 * reloads it from UserData.
	 */
	static SparseIntArray goalArray ;
	
	/**
	 * x1 is the index just before the first timestamp after xMin (0 if there is none), and x2 is
	 * one past the first timestamp at or after xMax, capped at the last index. For example, with
	 * days d0–d9 and xMin = d3 + 12h, x1 is 3; with xMax = d9, x2 is 10, capped to 9.
	 */
	private int[] getXLimits(long xMin, long xMax) {

		L.i(TAG, "xMin = " + sdfMS.format(xMin) + ", xMax = "
				+ sdfMS.format(xMax) + " , @xValues "
				+ sdfMS.format(xValues[0]) + "-"
				+ sdfMS.format(xValues[xValues.length - 1]));

		int x1 = 0;
		int x2 = xValues.length;

		for (int i = 0; i < xValues.length; i++) {
			if (xMin < xValues[i]) {
				x1 = i - 1;
				break;
			}
		}

		if (x1 < 0) {
			x1 = 0;
		}

		for (int i = x1; i < xValues.length; i++) {
			if (xMax <= xValues[i]) {
				x2 = i + 1;
				break;
			}
		}
		if (x2 > xValues.length - 1) {
			x2 = xValues.length - 1;
		}

		L.i(TAG, " x1 = " + x1 + ", x2 = " + x2);

		visiableStart = x1;
		visiableEnd = x2;

		return new int[] { x1, x2 };
	}

	/**
	 * Returns {top of range, interval}. The interval is about a tenth of the maximum, rounded to a
	 * step size chosen by magnitude, and the top is the maximum plus two intervals. For example,
	 * 9500 gives step 100, interval 1000 and top 11500; 0 gives {0, 10}.
	 */
	public static float[] getYLimits(float MaxValue) {
		float[] limits = null;

		if (MaxValue == 0) {
			limits = new float[] { 0, 10 };
		} else {
			float unitY;
			if (MaxValue > 100000) {
				unitY = 10000;
			} else if (MaxValue > 10000) {
				unitY = 1000;
			} else if (MaxValue > 1000) {
				unitY = 100;
			} else if (MaxValue > 100) {
				unitY = 10;
			} else {
				unitY = 1;
			}

			float unit = Math.max(1, Math.round(MaxValue / (10 * unitY))) * unitY;
			float peaVal = (MaxValue / unit + 2) * unit;

			limits = new float[] { peaVal, unit };
		}

		return limits;
	}

	/**
	 * SparseIntArray keeps keys in ascending order, so keyAt(0) is the earliest tag with a goal.
	 */
	public static int getGoalValueByDayTag(int dayTag) {
		if (null == goalArray|| goalArray.keyAt(0) > dayTag) {
			return DEFAULT_GOAL_VALUE;
		}

		// A missing key reads as 0. In that case the keys are walked in order and the value of the
		// last key below dayTag is used; for example, with 100→6000 and 105→10000, tag 103 gets
		// 6000, and any tag past 105 gets 10000.
		int goal = goalArray.get(dayTag) ;
		if (goal < 1) {
			int lastGoal = goal;
			for (int i = 0; i < goalArray.size(); i++) {
				int key = goalArray.keyAt(i);
				if (key >= dayTag) {
					goal = lastGoal;
					break;
				} else {
					lastGoal = goalArray.valueAt(i);
					goal = lastGoal;
				}
			}
		}
		return goal;
	}
	
	/**
	 * yValues must be non-empty. Besides returning the maximum, this reloads the static goalArray,
	 * which onDraw relies on to have been called before its goal lookups.
	 */
	public static float getMaxValue(int[] yValues){
		int Max = yValues[0];
		for (int j = 0; j < yValues.length; j++) {
			if (yValues[j] > Max) {
				Max = yValues[j];
			}
		}
		
		 // Every stored goal can raise the maximum, even goals for days outside the data.
		 goalArray = UserData.getGoalArray();
			if (goalArray != null) {
				for (int i = 0; i < goalArray.size(); i++) {
					if (Max < goalArray.valueAt(i)) {
						Max = goalArray.valueAt(i) ;
					}
				}
			}
		return Max ;
	}

	/**
	 * True between the first ACTION_MOVE and ACTION_UP.
	 */
	public boolean isMoving = false;

	/**
	 * Hit-tests at the last recorded touch point; after ACTION_UP that point is (0,0).
	 */
	public int getLongClickIndex() {
		
		return getSelectedItem(oldX, oldY); 
	}
}
