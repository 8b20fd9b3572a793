/*
 * Draws a horizontally draggable bar chart of weekly sleep entries, stacking deep, light and awake
 * amounts in each bar and letting the user pick a bar by touch. On the first draw, onDraw sets the
 * renderer's xLimits window to the last xLabelsNum weeks. It then turns milliseconds and values
 * into pixels, finds the first visible entry through getXLimits, and draws labels and bars while
 * rebuilding clickAreas. getSelectedItem hit-tests those areas, so it only works after a draw.
 * onTouchEvent shifts the shared xLimits array by the drag distance, stops at minTagValue, and
 * asks the listener for more data past the oldest entry.
 */
package com.lenovo.bracelet.history.chart;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.lenovo.bracelet.R;
import com.lenovo.bracelet.history.ChartListener;
import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.history.model.ChartRenderer;
import com.lenovo.bracelet.history.model.ClickArea;
import com.lenovo.bracelet.history.model.SleepChartData;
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
import java.util.Iterator;
import java.util.List;
import java.util.Locale;

/**
 * Time values are milliseconds; 604800000 and 6.048E08 are one week, and 86400000 and 8.64E07 are
 * one day.
 */
public class SleepWeekChartView extends View {
	private static final String TAG = "SleepWeekChartView";
	private static final boolean DEBUG = true;
	private Rect mRect = new Rect();
	private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	Path path = new Path();
	/**
	 * Read as ordered oldest first: index 0 is treated as the earliest week and the last index as
	 * the latest.
	 */
	private List<SleepChartData> yValues;
	private Format xLabelsFormat;
	private ChartListener slideListener;

	Rect rect ;
	RectF rectF ;
	private RectF rect2;
	/**
	 * Rebuilt on every draw with one entry per drawn bar, pairing the bar's full rectangle with
	 * its index in yValues.
	 */
	List<ClickArea> clickAreas;
	/**
	 * The scale fields are computed only while xPixelsPerUnit is still 0, so the bar width stays
	 * fixed while the window is dragged.
	 */
	private int xPixelsPerWEEK;
	private double xPixelsPerUnit;
	private double yPixelsPerUnit;
	private int xPixelsPerBar;
	private int barSpacePixels;

	/**
	 * Index range found by the latest getXLimits call.
	 */
	int visiableStart;
	int visiableEnd;
	
	/**
	 * Index into yValues of the highlighted bar, or -1 for none.
	 */
	public int selected = -1;
	/**
	 * Cleared when data is shorter than one page or the window reaches minTagValue; while false,
	 * drags only show a notice.
	 */
	public boolean enable = true;
	/**
	 * Earliest time the window may scroll to; stays -1 if the renderer's minTag cannot be parsed,
	 * which turns off the clamp in onDraw.
	 */
	public long minTagValue = -1l;
	
	SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.getDefault());
	SimpleDateFormat sdfMS = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
	NumberFormat df = new DecimalFormat("0.000000000");
	/**
	 * Set during a drag and cleared on release; while set, getSelectedItem keeps the current
	 * selection.
	 */
	public boolean isMoving = false;
	Context mContext;

	public List<ClickArea> getClickAreas() {
		return clickAreas;
	}
	
	/**
	 * 
	 * @param context
	 * @param renderer
	 * @param yValues 代表当前的数据
	 * @param slideListener
	 */
	public SleepWeekChartView(Context context, ChartRenderer renderer, List<SleepChartData> yValues
			, ChartListener slideListener) {
		super(context);
		this.mContext = context;
		mRenderer = renderer;
		this.yValues = yValues;
		this.slideListener = slideListener;
		xLabelsFormat = renderer.xLabelsFormat;
		selected = mRenderer.defSelected;
		rect = new Rect();
		rectF = new RectF();
		this.rect2 = new RectF();
		clickAreas = new ArrayList<ClickArea>();
		try {
			this.minTagValue = TimeTools.tagFormat.parse(mRenderer.minTag).getTime();
			L.i(TAG, "minTagValue = "+TimeUtils.sdf_ymdhmsS.format(minTagValue));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}
	
	public SleepWeekChartView(Context context, ChartRenderer renderer, List<SleepChartData> yValues) {
		this(context, renderer, yValues, null);
	}
	
	/**
	 * Leaves the renderer, data and click-area list unset, so drawing depends on fields that only
	 * the other constructors fill.
	 */
	public SleepWeekChartView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
	
	/**
	 * Replaces the data and redraws; the renderer's window in xLimits is kept as it is.
	 */
	public void setData(long[] xVlaues, List<SleepChartData> yValues) {
	    this.yValues = yValues;
		invalidate();
	}
	/**
	 * 将新的数据放到前面来
	 * @param yData 新的数据
	 * @param flag 标记是否添加到前面
	 */
	public void addData(List<SleepChartData> yData, int flag) {
		List<SleepChartData> yList = new ArrayList<SleepChartData>();
		if (flag ==0) {
			yList.addAll(yData);
			yList.addAll(yValues);
			if (selected != -1) {
				selected += yData.size();
			}
		}
		this.yValues = yList;
		invalidate();
	}
	/**
	 * 将新的数据放到原有数据的前面
	 * @param yData 新的数据
	 */
	public void addData(List<SleepChartData> yData) {
		addData(yData, 0);
	}
	/**
	 * 画了一个以yValues.size()为基础的周柱图呀
	 */
	@Override
	protected void onDraw(Canvas canvas) {	
		super.onDraw(canvas);

		mPaint.setStyle(Paint.Style.STROKE);
		canvas.drawColor(Color.parseColor("#00000000"));
		// 按照坐标的区域来分，左下，左上，右上和右下是左闭右开的
		canvas.getClipBounds(mRect);
		// 区域的四个坐标
		int left = mRect.top;
		int top = mRect.left;
		int right = mRect.width();
		int bottom = mRect.height();
		
		int leftPadding = AppUtils.dip2px(getContext(), mRenderer.leftPadding);
		int bottomPadding = AppUtils.dip2px(getContext(), mRenderer.yLabelMargin);  
		int mXLabelMargin = AppUtils.dip2px(getContext(), mRenderer.xLabelMargin);
		int axisWidth = AppUtils.dip2px(getContext(), mRenderer.axisWidth);
		if(clickAreas != null) clickAreas.clear();
		float textSize = AppUtils.dip2px(getContext(), mRenderer.xLabelsSize);
		mPaint.reset();	
		mPaint.setTextSize(textSize);
		// Baseline y of every bar, above the x-label band.
		int yBottom = bottom - left - mXLabelMargin + axisWidth / 2;
		/*这里初始化想要的X轴的数据结构*/
		if (mRenderer.xLimits == null) {
			double minValue = 0;
			if (yValues.size() < mRenderer.xLabelsNum) {//数据不够画出一页完整数据来
				enable = false;
				minValue = yValues.get(yValues.size()-1).getTime()
						- (mRenderer.xLabelsNum-1)*604800000L;
				L.i(TAG, "min = "+sdfMS.format(minValue));
			} else {
				minValue = yValues.get(yValues.size() - mRenderer.xLabelsNum).getTime();
			}
			mRenderer.xLimits = new double[] { minValue,yValues.get(yValues.size()-1).getTime()
					};
			// Lowers minTagValue to the initial window start so the first page is not clamped.
			if (yValues.size() >= mRenderer.xLabelsNum
					&& yValues.get(yValues.size() - mRenderer.xLabelsNum).getTime() < minTagValue) {
				minTagValue = yValues.get(yValues.size() - mRenderer.xLabelsNum).getTime();
			}
		}
		double xMin=mRenderer.xLimits[0];
		double xMax=mRenderer.xLimits[1];
		//最小点用minTagValue直接代替掉
		if (minTagValue > xMin) {
			xMin = minTagValue;
		}
		L.i(TAG, "xMin = "+sdfMS.format(xMin)+", xMax = "+sdfMS.format(xMax));
		// The usable width is split across the window span plus one week so the last bar fits.
		// Example: 700 px over a 6-week span gives 100 px per week; with barSpace 0.25 that is an
		// 80 px bar and a 20 px gap.
		if (xPixelsPerUnit == 0) {
			//把1周的时间折算成像素点
			 xPixelsPerUnit = (right - leftPadding - bottomPadding) / (xMax - xMin + 6.048E08);
			 xPixelsPerWEEK = (int) (xPixelsPerUnit * 6.048E08);
			 xPixelsPerBar = (int) (xPixelsPerUnit * 6.048E08/(1.0F+mRenderer.barSpace));
			 barSpacePixels = (int) (mRenderer.barSpace * xPixelsPerBar);
			}
		// The tallest total maps to 80% of the plot height: 400 px with a maximum of 500 gives
		// 0.64 px per unit, so that bar is 320 px tall.
		yPixelsPerUnit = (bottom - left - mXLabelMargin)
				/ (getYMax(yValues) / 0.8);
		L.i(TAG, "yPixelsPerUnit = "+df.format(yPixelsPerUnit));
		L.i(TAG, "xPixelsPerUnit = "+df.format(xPixelsPerUnit)+", PerBar = "+df.format(xPixelsPerUnit*6.048E08)+", now PerBar = "+(xPixelsPerBar+barSpacePixels));
		int[] xBoundary = getXLimits((long)xMin, (long)xMax);
		int x1 = xBoundary[0];
		int x2 = xBoundary[1];
		long xStartTime = yValues.get(x1).getTime();
		
		// The first bar sits at its entry's time offset from xMin, and each following entry is
		// drawn one week further right.
		long xStartLine = xStartTime-(long)xMin;
		L.i(TAG, "xStartTime "+xLabelsFormat.format(xStartTime)+", xStartTime =  "+xStartTime+", xMin = "+(long)xMin+", xStartLine * xPixelsPerUnit = "+xStartLine*xPixelsPerUnit);
		int xStart = (int) (leftPadding + xStartLine*xPixelsPerUnit - xPixelsPerBar/2 + xPixelsPerBar/2);
		// Draws one bar more than a page so a partly scrolled-in bar at the edge still shows, and
		// stops at the end of the data.
		for (int i = 0; i < (mRenderer.xLabelsNum+1) && (x1+i) < yValues.size(); i++) {
			/*每部分开始画日期*/
			int mMeasureX = xStart+i*xPixelsPerWEEK;
			String label = getLabelForWeek(yValues.get(x1+i).getTime(), xLabelsFormat);
			mPaint.getTextBounds(label, 0, label.length(), rect);
			int labelWidth = rect.width();
			int labelHeight = rect.height();
			mPaint.setColor(mRenderer.labelsColor);
			// A label is drawn only if it ends before the right padding.
			if (mMeasureX + labelWidth <= right - bottomPadding) {
				canvas.drawText(label, mMeasureX + xPixelsPerBar/2 - labelWidth / 2, bottom - (mXLabelMargin - labelHeight) / 2, mPaint);
			}
			int rectRight;
			// Bars are cut at the right padding, and their left edges are clamped to 0.
			if (mMeasureX+xPixelsPerBar>right-bottomPadding) {
				rectRight = right - bottomPadding;
			} else {
				rectRight = mMeasureX+xPixelsPerBar;
			}
			// Full-height rectangle of the bar, used for hit testing and for the selection
			// overlay.
			rectF= new RectF(mMeasureX<0?0:mMeasureX, (float) (yBottom-yPixelsPerUnit*yValues.get(x1+i).getTotalValue()),
					rectRight, yBottom);
			ClickArea clickArea = new ClickArea(rectF,x1+i);
			clickAreas.add(clickArea);
			float deepPx = (float) (yPixelsPerUnit*yValues.get(x1+i).getDeepValue());
			float lightPx = (float) (yPixelsPerUnit*yValues.get(x1+i).getLightValue());
			float awakePx = (float) (yPixelsPerUnit*yValues.get(x1+i).getAwakeValue());
			L.i(TAG, "deepPx = "+deepPx+", lightPx = "+lightPx+", awakePx = "+awakePx);
			L.i(TAG, yValues.get(x1+i).toString());
			// left, top, right, bottom 左闭右开
			rect2.set(mMeasureX<0?0:mMeasureX, yBottom-deepPx, rectRight, yBottom);
			mPaint.setColor(mRenderer.itemDeepColor);
			canvas.drawRect(rect2, mPaint);

			rect2.set(mMeasureX<0?0:mMeasureX, yBottom-(lightPx+deepPx), rectRight, yBottom-deepPx);
			mPaint.setColor(mRenderer.itemLightColor);
			canvas.drawRect(rect2, mPaint);

			rect2.set(mMeasureX<0?0:mMeasureX, yBottom-(lightPx+deepPx+awakePx), rectRight, yBottom-(lightPx+deepPx));
			mPaint.setColor(mRenderer.itemAwakeColor);
			canvas.drawRect(rect2, mPaint);
			
			if ((x1 +i) == selected) {
				mPaint.setColor(Color.parseColor("#17ff00ff"));
				canvas.drawRect(rectF, mPaint);
			}
		}
	}
	
	/**
	 * Returns the bar index for a touch point. It tries exact bar rectangles first, then
	 * rectangles grown by selectableBuffer on every side. Only when neither matches is the
	 * selection cleared to -1. It redraws only when the selection changes.
	 */
	public int getSelectedItem(float x, float y) {
		if (isMoving) {
			return selected;
		}
		L.i(TAG, "getSelectedItem");
		int preSelected = selected;
		for (ClickArea clickArea : clickAreas) {
			if (clickArea.rectF.contains(x, y)) {
				selected = clickArea.index;
				if (preSelected != selected) {
					invalidate();
				}
				return selected;
			}
		}
		int selectableBufferPiexel = AppUtils.dip2px(getContext(), mRenderer.selectableBuffer);
		for (int i = 0; i < clickAreas.size(); i++) {
			ClickArea clickArea = clickAreas.get(i);
			RectF rectF = new RectF(clickArea.rectF.left-selectableBufferPiexel, 
					clickArea.rectF.top-selectableBufferPiexel, 
					clickArea.rectF.right+selectableBufferPiexel, 
					clickArea.rectF.bottom+selectableBufferPiexel);
			if (rectF.contains(x, y)) {
				selected = clickArea.index;
				L.i(TAG+"1", "selected = "+selected);
				// A buffered hit may pass to the next bar. That happens when x lies past that
				// bar's left edge, or when x is nearer to it than to the hit bar and its top y is
				// at least 0.8 of the hit bar's top y.
				if (i+1 < clickAreas.size()) {
					RectF second = clickAreas.get(i+1).rectF;
					if (x>second.left) {
						selected = clickArea.index+1;
						// The same test moves one bar further: with second.right at 200,
						// third.left at 220 and x at 212, the gap to the third bar is 8 against
						// 12, so the third bar wins if its top test passes.
						if (x>second.right && i+2<clickAreas.size()) {
							RectF third = clickAreas.get(i+2).rectF;
							if (x>third.left) {
								selected = clickArea.index+2;
							} else {
								if (third.left - x < x - second.right
									&& third.top >= second.top * 0.8 ) {
								selected = clickArea.index+2;
								}
							}
						}
					} else {
						if (second.left - x < x - clickArea.rectF.right
								 && second.top >= clickArea.rectF.top * 0.8 ) {
							selected = clickArea.index+1;
						}
					}
				}
				if (preSelected != selected) {
					invalidate();
				}
				return selected;
			}
		}
		selected = -1;
		if (preSelected != selected) {
			invalidate();
		}
		return selected;
	}
	
	/**
	 * Last processed touch position, used as the start of each drag step.
	 */
	float oldX;
	float oldY;
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		L.i(TAG, "MotionEvent: x,y = " + event.getX() + ","+event.getY());
		/*这个对手势事件进行了监听*/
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
				// Converts the finger's move into milliseconds. At 100 px per week, 50 px is half
				// a week. Dragging right gives a positive value, which moves the window earlier.
				float mValueDiff = (float)((newX-oldX)/xPixelsPerUnit);
				// When one more step (less one day) would pass minTagValue, the window is pinned
				// to it with its width kept. The chart redraws only on the first such step, and
				// dragging is then blocked.
				if (mRenderer.xLimits[0]-mValueDiff-8.64E07 < (minTagValue+mRenderer.barSpace)) {
					mRenderer.xLimits[1] -= mRenderer.xLimits[0] - minTagValue + mRenderer.barSpace;
					mRenderer.xLimits[0] = minTagValue -mRenderer.barSpace;
					if(!enable) {
						invalidate();
						 
					}
					enable = false;
				} else {
					enable = true;
				}
				if(!enable) {
					L.i(TAG, "!enable 不可划动！");
					T.show(mContext, mContext.getString(R.string.no_more_data));
					// Leaves the switch before oldX and oldY are updated, so the next move is
					// measured from the last accepted point.
					break;
				} else {
					// A step that would pass either end of the data leaves the window unmoved.
					// Past the oldest entry, the listener is asked for more data with argument 0.
					if (mRenderer.xLimits[1]-mValueDiff>yValues.get(yValues.size()-1).getTime()
							|| mRenderer.xLimits[0] - mValueDiff < yValues.get(0).getTime()) {
						if (slideListener!=null && mRenderer.xLimits[0] - mValueDiff < yValues.get(0).getTime()) {
							slideListener.needMoreData(0);
						} 
					} else {
						// Both limits move by the same amount, so the window width is unchanged.
						mRenderer.xLimits[0] -= (double) mValueDiff;
						mRenderer.xLimits[1] -= (double) mValueDiff;
						System.gc();
						invalidate();
					}
				}
				
				oldX = newX;
				oldY = newY;
			}
			L.i(TAG, "mRenderer.xLimits: "+mRenderer.xLimits[0]+"-"+mRenderer.xLimits[1]+", "+sdfMS.format(mRenderer.xLimits[0])+"-"+sdfMS.format(mRenderer.xLimits[1]));
			break;
			
		case MotionEvent.ACTION_UP:
			oldX = 0f;
			oldY = 0f;
			isMoving = false;
			break;
		}
		// Every event is consumed so that later moves and the release reach this view.
		return true;
	}
	
	public int[] getVisiableDataRange() {
		return new int[] { visiableStart, visiableEnd };
	}

	private ChartRenderer mRenderer;

	/**
	 * x1 is the entry just before the first one later than mValueStart, clamped to 0; it stays 0
	 * if no entry is later. With weekly entries at weeks 0 to 9 and a start of 3.5, x1 is 3. x2 is
	 * one past the first entry at or after mValueEnd, capped at the last index.
	 */
	private int[] getXLimits(long mValueStart, long mValueEnd) {
		L.i(TAG, "getXLimits " +
				"\nxValues.length="+yValues.size()+", xMin = "+sdfMS.format(mValueStart)
				+", xMax = "+sdfMS.format(mValueEnd)+" , @xValues "+sdfMS.format(yValues.get(0).getTime())
				+"-"+sdfMS.format(yValues.get(yValues.size()-1).getTime()));
		
		int x1 = 0;
		int x2 = yValues.size();
		// 判断正确性
		if (DEBUG) {
			for (int i = 0; i < yValues.size(); i++) {
				if (mValueStart < yValues.get(i).getTime()) {
					x1 = i - 1;
					break;
				}
			}
			if (x1 < 0) {
				x1 = 0;
			}
			
			for (int i = x1; i < yValues.size(); i++) {
				if (mValueEnd <= yValues.get(i).getTime()) {
					x2 = i + 1;
					break;
				}
			}
			if (x2 > yValues.size() - 1) {
				x2 = yValues.size() - 1;
			}
		}
		visiableStart = x1;
		visiableEnd = x2;
		L.i(TAG, "x1 = "+x1+", x2 = "+x2);
		return new int[] { x1, x2 };
	}

	// 所有日期中最大的数据
	private int getYMax(List<SleepChartData> yValues) {
		int max = yValues.get(0).getTotalValue();
		for (int i = 1; i < yValues.size(); i++) {
			if (max < yValues.get(i).getTotalValue()) {
				max = yValues.get(i).getTotalValue();
			}
		}
		return max;
	}
	/**
	 * Formats the week's first day and its last day, which is six days later.
	 */
	String getLabelForWeek(long mCurDate, Format format) {
		return format.format(mCurDate)+
				"-"+format.format(604800000L+mCurDate-86400000L);
	}

	
}
