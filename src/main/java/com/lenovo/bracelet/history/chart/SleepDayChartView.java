/*
 * Draws a horizontally scrollable bar chart of per-day sleep records, each bar stacked from deep,
 * light and awake values. The visible time window lives in the renderer's xLimits. onDraw derives
 * it from the data on first use, and onTouchEvent shifts it while dragging. onDraw locates the
 * first visible record with getXLimits, draws labels and bars, and rebuilds clickAreas.
 * getSelectedItem hit-tests against those areas, so it only sees what the last draw laid out.
 * addData merges newly loaded records at either end of the list, for example after the listener
 * has been asked for head data.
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

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SleepDayChartView extends View {

    private Rect mRect = new Rect();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path path = new Path();
    private ChartRenderer mRenderer;
    private List<SleepChartData> yValues;
    /**
     * Pixels per millisecond of the time axis. Set on the first draw only (while still 0), so
     * later size changes keep the old scale.
     */
    private double xPixelsPerUnit;
    private double yPixelsPerUnit;
    /**
     * Bar width and day slot width in pixels, both derived from xPixelsPerUnit on the first draw.
     */
    private int xPixelsPerBar;
    private int xPixelsPerDay;
    private int barSpacePixels;  //bars的间隔
    private Format xLabelsFormat;
    /**
     * Earliest time the window may scroll to, parsed from renderer.minTag. It stays 0 if parsing
     * fails, and onDraw may lower it.
     */
    private long minTagValue;
    Rect rect;
    RectF rectF;
    /**
     * Hit rectangles of the bars drawn in the last onDraw, each paired with its record's list
     * index.
     */
    List<ClickArea> clickAreas;
    private ChartListener slideListener;

    public SleepDayChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SleepDayChartView(Context context, ChartRenderer renderer, List<SleepChartData> yValues) {
    	this(context, renderer, yValues, null);
    }
    
    public SleepDayChartView(
            Context context, 
            ChartRenderer renderer, 
            List<SleepChartData> yValues, 
            ChartListener slideListener) {
        super(context);
        mContext = context;
        mRenderer = renderer;
        this.yValues = yValues;
        this.slideListener = slideListener;
        this.xLabelsFormat = renderer.xLabelsFormat;
        this.selected = renderer.defSelected;
        this.rect = new Rect();
        this.rectF = new RectF();
        this.rect2 = new RectF();
        this.clickAreas = new ArrayList<ClickArea>();
        try {
        	minTagValue = TimeTools.tagFormat.parse(renderer.minTag).getTime();
		} catch (ParseException e) {
			e.printStackTrace();
		}
    }

    public List<ClickArea> getClickAreas() {
        return clickAreas;
    }

    /**
     * Replaces the record list and redraws. selected and the renderer's xLimits are left as they
     * are.
     */
    public void setData(long[] xVlaues, List<SleepChartData> yValues) {
        this.yValues = yValues;
        invalidate();
    }
    
    /**
     * Builds a new list instead of mutating yValues. Any head_tail other than HEAD appends at the
     * tail, where existing indices stay valid.
     */
    public void addData(List<SleepChartData> yData, int head_tail) {
        List<SleepChartData> yList = new ArrayList<SleepChartData>();
        if(head_tail == ChartListener.HEAD) {
            yList.addAll(yData);
            yList.addAll(yValues);
            // Example: selected 4 with 7 records prepended becomes 11, still the same day.
            if(selected != -1) {
                // 头部插入数据后，选中项下标后移
                this.selected += yData.size();
            }
        } else {
            yList.addAll(yValues);
            yList.addAll(yData);
        }
        yValues = yList;
        for(SleepChartData y : yList) {
            L.i(TAG, y.toString());
        }
        invalidate();
    }

    /**
     * Defaults to prepending, matching the head requests made while dragging back in time.
     */
    public void addData(List<SleepChartData> yData) {
        addData(yData, ChartListener.HEAD);
    }
    
    private static final String TAG = "SleepDayChartView";
    private static final boolean DEBUG = true;

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);

        canvas.drawColor(Color.parseColor("#00000000"));

        // The clip bounds serve as the drawing area for all layout below.
        canvas.getClipBounds(mRect);

        int top = mRect.top;
        int left = mRect.left;

        int width = mRect.width();
        int height = mRect.height();
        int leftPadding = AppUtils.dip2px(getContext(), mRenderer.leftPadding);
        int yLabelMargin = AppUtils.dip2px(getContext(), mRenderer.yLabelMargin);
        int xLabelMargin = AppUtils.dip2px(getContext(), mRenderer.xLabelMargin);
        int axisWidth = AppUtils.dip2px(getContext(), mRenderer.axisWidth);
        if(clickAreas != null) {
        	clickAreas.clear();
        }

        float childTextSize = AppUtils.dip2px(getContext(), mRenderer.xLabelsSize);

        mPaint.reset();
        mPaint.setTextSize(childTextSize);
        // Baseline of the bars, leaving xLabelMargin below for the date labels.
        int bottom = height - top - xLabelMargin + axisWidth/2;

        // First draw only: the window covers the last xLabelsNum records. With fewer records it
        // reaches back xLabelsNum-1 days from the last record and dragging is disabled. Example:
        // xLabelsNum 7, three records, last at T gives xMin = T - 6 days.
        if(mRenderer.xLimits == null) {
            double minDataTime;
            if(yValues.size() < mRenderer.xLabelsNum) {
        		enable = false;
        		minDataTime = yValues.get(yValues.size()-1).getTime() - (mRenderer.xLabelsNum-1)*TimeTools.DAY;
        	}
        	else 
        		minDataTime = yValues.get(yValues.size()-mRenderer.xLabelsNum).getTime();
            mRenderer.xLimits = new double[]{minDataTime, yValues.get(yValues.size()-1).getTime()};
            // If the initial window starts before minTag, minTagValue is lowered so that window is
            // not clamped.
            if(yValues.size() >= mRenderer.xLabelsNum
                    && yValues.get(yValues.size()-mRenderer.xLabelsNum).getTime() < minTagValue) {
            	minTagValue = yValues.get(yValues.size()-mRenderer.xLabelsNum).getTime();
            }
        }
        double xMin = mRenderer.xLimits[0];
        double xMax = mRenderer.xLimits[1];
        // The window's left edge is never drawn earlier than minTagValue.
        if(minTagValue > xMin) {
        	xMin = minTagValue;
        }
        if(DEBUG) {
        	L.i(TAG, "xMin = "+sdfMS.format(xMin)+", xMax = "+sdfMS.format(xMax));
        }
        if(xPixelsPerUnit == 0) {
       	 	// The span gets one extra DAY because each bar occupies the day slot after its
       	 	// timestamp. Example: a 6-day span plus a day in 700 px gives 100 px per day. With
       	 	// barSpace 0.25 the bar is 80 px and the gap 20 px.
       	 	xPixelsPerUnit = (width - leftPadding - yLabelMargin)/(xMax- xMin + TimeTools.DAY);
       	 	xPixelsPerDay = (int) (xPixelsPerUnit*TimeTools.DAY);
       	 	xPixelsPerBar = (int) (xPixelsPerUnit*TimeTools.DAY / (1 + mRenderer.barSpace));
       	 	barSpacePixels = (int) (mRenderer.barSpace*xPixelsPerBar);
        }
        if(yPixelsPerUnit == 0){
       	 	// Full usable height corresponds to (sleepPeriod + 2) * 20 value units.
       	 	yPixelsPerUnit = (double) (height - top - xLabelMargin) / ((mRenderer.sleepPeriod + 2) * 20);
        }
        
        if(DEBUG) {
	   	 	L.i(TAG, "xPixelsPerUnit = "+df.format(xPixelsPerUnit)
	   	 			+", PerBar = "+df.format(xPixelsPerUnit*TimeTools.DAY)
	   	 			+", now PerBar = "+(xPixelsPerBar+barSpacePixels));
        }
        
        int minIndex = getXLimits((long)xMin, (long)xMax)[0];
        
        long xStartTime = yValues.get(minIndex).getTime();
        // Offset of the first visible record from the window start; it is negative when that
        // record precedes xMin, placing its bar left of leftPadding.
        long xStartLine = xStartTime - (long)xMin;
        if(DEBUG){
        	L.i(TAG, "xStartTime "+xLabelsFormat.format(xStartTime)
					+ ", xStartTime =  "+xStartTime
					+ ", xMin = "+xLabelsFormat.format(xMin)
					+ ", xStartLine * xPixelsPerUnit = "+xStartLine * xPixelsPerUnit);
        }
        int bsp = xPixelsPerBar/2;
        // -xPixelsPerBar/2 and +bsp cancel exactly, so startLine is leftPadding plus the scaled
        // offset.
        int startLine = (int) (leftPadding + xStartLine * xPixelsPerUnit - xPixelsPerBar/2 + bsp);
        
        // One bar beyond xLabelsNum is drawn so a partly scrolled-in bar at the right edge still
        // appears. The loop stops at the end of the list.
        for(int i=0; i < mRenderer.xLabelsNum + 1 && minIndex + i < yValues.size(); i++) {

        	
        	// Bars are spaced one day apart from the first one, not placed by their own
        	// timestamps, so this assumes consecutive daily records.
        	int x1 = startLine + xPixelsPerDay*i;
        	String xLabel = xLabelsFormat.format(yValues.get(minIndex + i).getTime());
        	if(DEBUG){
        		L.i(TAG, xLabel);
        	}
            mPaint.getTextBounds(xLabel, 0, xLabel.length(), rect);
            int w = rect.width();
            int h = rect.height();
            mPaint.setColor(mRenderer.labelsColor);
            // Labels that would cross the right margin are skipped rather than clipped.
            if(w+x1 <= width - yLabelMargin ){
                canvas.drawText(xLabel, 
                		xPixelsPerBar/2 + x1 - w/2, 
                        height - (xLabelMargin-h)/2, mPaint);
            }

            int x2 = 0;
        	// Bar right edges are cut at the right margin, and left edges below at 0.
        	if(x1 + xPixelsPerBar > width - yLabelMargin  ){
        		x2 = width - yLabelMargin;
        	} else {
        		x2 = x1 + xPixelsPerBar;
        	}
        	
        	int x0 = x1;
        	if (x0 < 0)  x0 = 0;
        	
        	
        	// The click area spans the bar's full total height. Its index is the list position,
        	// which getSelectedItem and selected rely on.
        	rectF = new RectF(x0, (float)(bottom - yPixelsPerUnit * yValues.get(minIndex + i).getTotalValue()), x2, bottom);
            clickAreas.add(new ClickArea(rectF, minIndex + i));
        	
        	float deepPx = (float) (yPixelsPerUnit * yValues.get(minIndex + i).getDeepValue());
        	float lightPx = (float) (yPixelsPerUnit * yValues.get(minIndex + i).getLightValue());
        	float awakePx = (float) (yPixelsPerUnit * yValues.get(minIndex + i).getAwakeValue());
            if(DEBUG) {
            	L.i(TAG, "deepPx = "+deepPx
            			+", lightPx = "+lightPx
            			+", awakePx = "+awakePx);
            }
            if(DEBUG) {
            	L.i(TAG, yValues.get(minIndex + i).toString());
            }
            // Segments stack upward using cumulative heights: deep at the bottom, light above it,
            // awake on top.
            rect2.set(x1 < 0 ? 0 : x1, bottom - deepPx, x2, bottom);
            mPaint.setColor(mRenderer.itemDeepColor);
            canvas.drawRect(rect2, mPaint);//深睡
            rect2.set(x1 < 0 ? 0 : x1, bottom - (lightPx + deepPx), x2, bottom - deepPx);
            mPaint.setColor(mRenderer.itemLightColor);
            canvas.drawRect(rect2, mPaint);//浅睡
            rect2.set(x1 < 0 ? 0 : x1, bottom - (lightPx + deepPx + awakePx), x2, bottom - (lightPx + deepPx));
            mPaint.setColor(mRenderer.itemAwakeColor);
            canvas.drawRect(rect2, mPaint);//清醒
            
            // The selected bar gets a translucent overlay over its click rectangle.
            if(minIndex + i == selected){
            	if(DEBUG) {
            		L.i(TAG, ""+yValues.get(minIndex + i).toString());
            	}
            	mPaint.setColor(Color.parseColor("#17ff00ff"));
            	canvas.drawRect(rectF, mPaint);
            }
        }
    }
    
    public int selected = -1;
    /**
     * While a drag is in progress the current selection is returned unchanged. An exact hit wins
     * first. Otherwise each area is enlarged by selectableBuffer dp. Because enlarged areas
     * overlap their neighbours, the first match is refined toward the next or the one after, based
     * on where x lies. Index+1 and +2 work because clickAreas holds consecutive indices in drawing
     * order. A miss clears the selection to -1, and a redraw happens only when the selection
     * changed.
     */
    public int getSelectedItem(float x, float y) {
    	if(!isMoving) {
	    	int old = selected;
	        for(ClickArea area : clickAreas) {
	            if(area.rectF.contains(x, y)) {
	                selected = area.index;
	        		if(old != selected) invalidate();
	                return selected;
	            }
	        }	//选中某一天
	        int selectedBuffer = AppUtils.dip2px(getContext(), mRenderer.selectableBuffer);
	        for(int i=0; i<clickAreas.size(); i++) {
	        	ClickArea fullArea = clickAreas.get(i);
	        	RectF rectFWithB = new RectF(fullArea.rectF.left - selectedBuffer, fullArea.rectF.top - selectedBuffer,
	        			fullArea.rectF.right + selectedBuffer, fullArea.rectF.bottom + selectedBuffer);
	        	if(rectFWithB.contains(x, y)) {
	        		selected = fullArea.index;
	        		if(DEBUG) {
	        			L.i("SleepDayChartView1", "selected = "+selected);
	        		}
	        		if(i+1 < clickAreas.size()) {
	        			RectF rectF2 = clickAreas.get(i+1).rectF;
	        			if(x > rectF2.left) {
	        				selected = fullArea.index + 1;
	        				if(x > rectF2.right) {
	        					if(i+2 < clickAreas.size()) {
	        						RectF rectF3 = clickAreas.get(i+2).rectF;
	        						if(x > rectF3.left) {
	        							selected = fullArea.index + 2;
	        						} else {
	        							// In the gap between two bars the right one wins if x is
	        							// nearer to it and its top coordinate is at least 0.8
	        							// times the left one's. Example: left bar right edge 100,
	        							// next left edge 120, x 115 gives 5 < 15.
	        							if((rectF3.left - x < x - rectF2.right) && (rectF3.top >= 0.8*rectF2.top)) {
	        								selected = fullArea.index + 2;
	        							}
	        						}
	        					}
	        				}
	        			} else {
	        				if((rectF2.left - x < x - fullArea.rectF.right) && (rectF2.top >= 0.8*fullArea.rectF.top)) {
		        				selected = fullArea.index + 1;
		        			}
	        			}
	        		}
	        		if(old != selected) invalidate();
					return selected;
	        	}
	        }
	        selected = -1;
			if(old != selected)
				invalidate();
	        return -1;
    	} else {
    		return selected;
    	}
    }
    
    private RectF rect2;
    Context mContext;
    public boolean enable = true;
    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.getDefault());
    SimpleDateFormat sdfMS = new SimpleDateFormat("MM-dd HH:mm:ss.SSS", Locale.getDefault());
    float oldX;
    float oldY;
    NumberFormat df = new DecimalFormat("0.000000000");

	public boolean isMoving = false;
    /**
     * ACTION_DOWN stores the touch point. ACTION_MOVE shifts the window by the drag converted into
     * milliseconds. ACTION_UP ends the drag so taps can select again. Every event is consumed.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int eventaction = event.getAction();

        switch (eventaction) {
            case MotionEvent.ACTION_DOWN:
                oldX = event.getX();
                oldY = event.getY();
                break;
            case MotionEvent.ACTION_MOVE:
            	isMoving = true;
                if(oldX >= 0 || oldY >= 0) {
                    float newX = event.getX();
                    float newY = event.getY();
                    // Dragging right gives a positive moveX, which moves the window toward earlier
                    // days.
                    float moveX = (float)((newX - oldX)/xPixelsPerUnit);
                    // When the left edge would pass minTagValue, the window is pinned with its
                    // left edge at minTagValue minus barSpace, and a "no more data" toast is
                    // shown. A redraw happens only if dragging was already disabled. The early
                    // break leaves oldX unchanged.
                    if(mRenderer.xLimits[0] - moveX < minTagValue) {
                    	double moving = - (mRenderer.xLimits[0] - minTagValue + mRenderer.barSpace);
                    	mRenderer.xLimits[1] += moving;
                    	mRenderer.xLimits[0] += moving;
                    	if(!enable) {
                    		invalidate();
                    	}
                    	enable = false;
                    } else 
                    	enable = true;
                    if(!enable) {
                    	L.i(TAG, "!enable "+"不可划动！");
                    	T.show(mContext, mContext.getString(R.string.no_more_data));
                    	break;
                    }

                    // Dragging past either end of the loaded records leaves the window where it
                    // is. Only passing the oldest record asks the listener for head data.
                    if(mRenderer.xLimits[1] - moveX > yValues.get(yValues.size()-1).getTime()
                            || mRenderer.xLimits[0] - moveX < yValues.get(0).getTime()) {
                        if(slideListener != null 
                        		&& mRenderer.xLimits[0] - moveX < yValues.get(0).getTime()) {
                            slideListener.needMoreData(ChartListener.HEAD);
                            L.i(TAG, "在头部添加数据");
                        }
                    }else {
                        // Both limits shift equally, so the window width and the scale set in
                        // onDraw stay valid.
                        mRenderer.xLimits[0]-= moveX;
                        mRenderer.xLimits[1]-= moveX;
                        if(DEBUG) {
                        	L.i(TAG, "mRenderer.xLimits: "+mRenderer.xLimits[0]
                        			+"-"+mRenderer.xLimits[1]+", "+sdfMS.format(mRenderer.xLimits[0])
                        			+"-"+sdfMS.format(mRenderer.xLimits[1]));
                        }
                        System.gc();
                        invalidate();
                    }
                    // The reference point moves every event, so moveX is the delta since the
                    // previous move.
                    oldX = newX;
                    oldY = newY;
                }
                break;
            case MotionEvent.ACTION_UP:
                oldX = 0;
                oldY = 0;
                isMoving = false;
                break;
        }
        return true;
    }
    
    /**
     * Index range found by getXLimits during the most recent draw.
     */
    public int [] getVisiableDataRange() {
        return new int [] {visiableStart, visiableEnd};
    }
    
    int visiableStart;
    int visiableEnd;
    /**
     * x1 is the index just before the first record later than xMin, so a record starting before
     * the window is still drawn. It is 0 when no record is later. x2 is one past the first record
     * at or after xMax, capped at the last index. Example: days 1 to 10 at indices 0 to 9, with
     * xMin 3.5 and xMax 6, give x1 = 2 and x2 = 6.
     */
    private int[] getXLimits(long xMin, long xMax) {
    	if(DEBUG) {
    		L.i(TAG, "xMin = "+sdfMS.format(xMin)+", xMax = "+sdfMS.format(xMax)
    				+" , @xValues "+sdfMS.format(yValues.get(0).getTime())
    				+"-"+sdfMS.format(yValues.get(yValues.size()-1).getTime()));
    	}
        int x1=0;
        int x2=yValues.size();
        for(int i=0; i<yValues.size(); i++) {
            if(xMin < yValues.get(i).getTime()) {
                x1 = i - 1;
                break;
            }
        }//找到值域比所求坐标轴区间小的那个左边的第一个点
        if(x1 < 0) 
                x1 = 0;
        for(int i=x1; i<yValues.size(); i++) {
            if(xMax <= yValues.get(i).getTime()) {
                x2 = i + 1;
                break;
            }
        }//找到值域比所求坐标轴区间大的那个右边的第一个点
        if(x2 > yValues.size()-1)
                x2 = yValues.size()-1;
        this.visiableStart = x1;
        this.visiableEnd = x2;
        if(DEBUG){
        	L.i(TAG, "x1 = "+x1+", x2 = "+x2);
        }
        
        return new int[]{x1, x2};
    }
}
