/*
 * Draws a sleep bar chart with one stacked bar per item of yValues, placed in 30-day slots by list
 * index, with deep, light and awake segments stacked upward from the axis and a yy/MM label under
 * each bar. The constructor takes colours, margins, the label format and the default selection
 * from a ChartRenderer. setData and addData replace or grow the list and redraw. Each onDraw
 * rebuilds clickAreas with one rectangle per drawn bar, sized by its total value. getSelectedItem
 * hit-tests touches against those rectangles, so it only sees what the last draw produced, and the
 * chosen index is tinted on the next draw.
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
import android.view.View;

import com.lenovo.bracelet.history.ChartListener;
import com.lenovo.bracelet.history.model.ChartRenderer;
import com.lenovo.bracelet.history.model.ClickArea;
import com.lenovo.bracelet.history.model.SleepChartData;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.L;

import java.text.DecimalFormat;
import java.text.Format;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class SleepMonthChartView extends View {
    private static final String TAG = "SleepMonthChartView";
    private static final boolean DEBUG = true;

    private ChartRenderer mRenderer;
    private List<SleepChartData> yValues;
    private Rect mRect = new Rect();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path path = new Path();
    /**
     * Pixels per millisecond of time span. It is computed on the first draw only, while still 0,
     * and then kept along with the bar sizes derived from it.
     */
    private double xPixelsPerUnit; // pixels in x axis
    private double yPixelsPerUnit; // pixels in y axis
    private Format xLabelsFormat; // format for printing the x labels
    /**
     * Width of one bar. xPixelsPerMONTH is the 30-day slot and barSpacePixels the gap, so bar plus
     * gap is about one slot, give or take a pixel lost to integer truncation.
     */
    private int xPixelsPerBar;
    private int barSpacePixels;
    private int xPixelsPerMONTH;

    /**
     * Index into yValues of the highlighted bar, or -1 for none; addData shifts it when items are
     * prepended.
     */
    public int selected = -1;
    /**
     * Rebuilt on every onDraw, one per drawn bar in index order; getSelectedItem relies on that
     * order when it steps to the next one or two areas.
     */
    List<ClickArea> clickAreas;

    SimpleDateFormat sdf = new SimpleDateFormat("MM/dd", Locale.getDefault());
    SimpleDateFormat sdfMS = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());
    NumberFormat df = new DecimalFormat( "0.00000000000" );
    /**
     * While true, getSelectedItem returns the current selection without hit-testing.
     */
    boolean isMoving = false;
    RectF rectF; // 每个bar的矩形区域
    Rect rect;
    SimpleDateFormat ym = new SimpleDateFormat("yy/MM", Locale.getDefault());



    public SleepMonthChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public List<ClickArea> getClickAreas() {
        return clickAreas;
    }

    /**
     * Sets up the state that onDraw and getSelectedItem use: renderer, label format, default
     * selection, the scratch rectangles and the click-area list.
     */
    public SleepMonthChartView(Context context, ChartRenderer chartRenderer,
            List<SleepChartData> yValues, ChartListener slideListener) {
        super(context);
        mRenderer = chartRenderer;
        this.yValues = yValues;
        xLabelsFormat = chartRenderer.xLabelsFormat;
        selected = mRenderer.defSelected;
        rect = new Rect();
        rectF = new RectF();
        clickAreas = new ArrayList<ClickArea>();
    }

    public SleepMonthChartView(Context context, ChartRenderer chartRenderer, List<SleepChartData> yValues ) {
        this(context, chartRenderer, yValues, null);
    }

    /**
     * Replaces the list without touching xLimits or the cached scale, so new data is laid out with
     * the spacing from the first draw.
     */
    public void setData(List<SleepChartData> yValues) {
        this.yValues = yValues;
        invalidate();
    }

    /**
     *
     * @param yValues
     * @param from 0 puts the new data before the current data
     */
    public void addData(List<SleepChartData> yValues, int from) {
        // Builds a new list instead of changing either input; from == 0 puts the new items first,
        // any other value appends them. Example: prepending 3 items moves selection 2 to 5.
        List<SleepChartData> yList = new ArrayList<SleepChartData>();
        if (from == 0) {
            yList.addAll(yValues);
            yList.addAll(this.yValues);
            if (selected != -1) {
                // shift the selection by the number of prepended items
                selected += yValues.size();
            }
        } else {
            yList.addAll(this.yValues);
            yList.addAll(yValues);
        }
        this.yValues = yList;
        invalidate();
    }

    public void addData(List<SleepChartData> yValues ) {
        // Defaults to prepending.
        addData(yValues, 0);
    }



    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        mPaint.setStyle(Paint.Style.STROKE);

        canvas.drawColor(Color.parseColor("#00000000"));
        // draw back
        canvas.getClipBounds(mRect);
        int top = mRect.top;
        int left = mRect.left;
        int width = mRect.width();
        int height = mRect.height();
        //padding
        int leftPadding = AppUtils.dip2px(getContext(),  mRenderer.leftPadding);
        int yLabelMargin = AppUtils.dip2px(getContext(),  mRenderer.yLabelMargin);
        int xLabelMargin = AppUtils.dip2px(getContext(),  mRenderer.xLabelMargin);
        //coordinate param
        int axisWidth = AppUtils.dip2px(getContext(),  mRenderer.axisWidth);

        if (clickAreas != null) {
            clickAreas.clear();
        }

        float xLabelsSize = AppUtils.dip2px(getContext(), mRenderer.xLabelsSize);
        // reset drops the STROKE style set above, so the bars below are drawn with the default
        // fill style; only the text size is set again.
        mPaint.reset();
        mPaint.setTextSize(xLabelsSize);

        //计算X轴原点坐标 ，先确定原点Y轴坐标
        int axisOriginY = height - top - xLabelMargin + axisWidth / 2;

        //x limits
        if (mRenderer.xLimits == null) {
            // With no limits set, the span runs from the first item's time to the last's, which
            // reads both ends of yValues; the result is stored on the shared renderer and kept.
            mRenderer.xLimits = new double[]{yValues.get(0).getTime(), yValues.get(yValues.size() - 1).getTime()};
        }

        double minimumX = mRenderer.xLimits[0];
        double maximumX = mRenderer.xLimits[1];

        L.i(TAG, "xMin = " + sdfMS.format(minimumX) + ", xMax = " + sdfMS.format(maximumX));
        // The span gets one extra 30-day slot so the last bar fits. Example: two items 30 days
        // apart on a 300 px plot give 5 px per day, a 150 px slot, and with barSpace 0.5 a 100 px
        // bar and a 50 px gap.
        if (xPixelsPerUnit == 0) {
            xPixelsPerUnit = (width - leftPadding - yLabelMargin) / (maximumX - minimumX + 30 * 24 * 3600 * 1000d);
            xPixelsPerMONTH = (int) (xPixelsPerUnit * (30 * 24 * 3600 * 1000d));
            xPixelsPerBar = (int) (xPixelsPerUnit * (30 * 24 * 3600 * 1000d) / (1 + mRenderer.barSpace));
            barSpacePixels = (int) (mRenderer.barSpace * xPixelsPerBar);
        }

        // Vertical scale, recomputed on every draw: plot height above the label margin divided by
        // (sleepPeriod + 2) * 600 units. Example: 600 px with sleepPeriod 8 gives 600 / 6000 = 0.1
        // px per unit.
        yPixelsPerUnit = (height - top - xLabelMargin) / (1.0d * (mRenderer.sleepPeriod + 2) * 30 * 20);
        L.i(TAG, "yPixelsPerUnit = " + df.format(yPixelsPerUnit));
        L.i(TAG, "xPixelsPerUnit = " + df.format(xPixelsPerUnit)
                + ", PerBar = " + df.format(xPixelsPerUnit * (30 * 24 * 3600 * 1000d)) + ", now PerBar = " + (xPixelsPerBar+barSpacePixels));

        long xStartLine = 0;
        int disX = xPixelsPerBar / 2;
        // The half-bar terms cancel, so bar i starts at leftPadding plus i slots; positions follow
        // the index, not each item's time.
        int x0 = (int) (leftPadding + xStartLine * xPixelsPerUnit - xPixelsPerBar / 2 + disX);
        // At most xLabelsNum + 1 bars, fewer when the list is shorter.
        for (int i = 0; i < mRenderer.xLabelsNum + 1; i++) {
            if (i >= yValues.size()) {
                break;
            }

            // rect graph
            int right = 0;
            int start = x0 + xPixelsPerMONTH * i;
            String label = getLabelForMonth(yValues.get(i).getTime(), xLabelsFormat);

            mPaint.getTextBounds(label, 0, label.length(), rect);
            int txtWidth = rect.width();
            int txtHeight = rect.height();

            mPaint.setColor(mRenderer.labelsColor);

            // The label, centred under its bar, is only drawn if it ends before the right plot
            // edge; the bar's right side is clamped to that edge instead.
            if ( txtWidth + start <= width - yLabelMargin) {
                canvas.drawText(label, xPixelsPerBar / 2 + start - txtWidth / 2,
                        height - (xLabelMargin - txtHeight) / 2 , mPaint);
            }

            if (xPixelsPerBar + start > width - yLabelMargin) {
                right = width - yLabelMargin;
            } else {
                right = start + xPixelsPerBar;
            }


            start = start < 0 ? 0 : start;

            // The click area spans the full total value, so a tap anywhere on the stack hits it.
            float top1 = (float) (axisOriginY - yPixelsPerUnit * yValues.get(i).getTotalValue());
            int bottom2 = axisOriginY;
            int left3 = start;
            int right4 = right;
            rectF = new RectF(left3, top1, right4, bottom2); // 总统计值

            ClickArea ca = new ClickArea(rectF, i);
            clickAreas.add(ca);

            float sec6 = (float) (yPixelsPerUnit * yValues.get(i).getDeepValue());
            float sec7 = (float) (yPixelsPerUnit * yValues.get(i).getLightValue());
            float sec8 = (float) (yPixelsPerUnit * yValues.get(i).getAwakeValue());

            // Each segment's height is its value times yPixelsPerUnit, stacked deep, then light,
            // then awake.
            rectF = new RectF(start<0?0:start, axisOriginY - sec6, right4, axisOriginY); // 深睡

            mPaint.setColor(mRenderer.itemDeepColor);
            canvas.drawRect(rectF, mPaint);
            rectF.set(start<0?0:start, axisOriginY - (sec7+sec6), right4, axisOriginY - sec6); // 浅睡
            mPaint.setColor(mRenderer.itemLightColor);
            canvas.drawRect(rectF, mPaint);
            rectF.set(start<0?0:start, axisOriginY - (sec8+sec7+sec6), right4, axisOriginY - (sec7+sec6)); // 清醒
            mPaint.setColor(mRenderer.itemAwakeColor);
            canvas.drawRect(rectF, mPaint);

            // HighLight
            if (i == selected) {
                // rectF still holds the awake segment, so the translucent tint covers only the top
                // segment of the selected bar.
                mPaint.setColor(Color.parseColor("#17ff00ff"));
                canvas.drawRect(rectF, mPaint);
            }
        }

    }

    /**
     * An exact hit on a bar wins. Otherwise each rectangle is grown by selectableBuffer dp on all
     * sides, and the first that contains the point is taken; the choice may then move to one of
     * the next two bars. The view redraws only when the selection changes and returns -1 when
     * nothing is near.
     */
    public int getSelectedItem(float x, float y) {
        L.i(TAG, clickAreas.size()+"");
        for (int i = 0; i < clickAreas.size(); i ++) {
            L.i(TAG, clickAreas.get(i).rectF.toString());
        }

        if (isMoving) {
            return selected;
        }

        int tmp = selected;
        ClickArea touchArea = null;
        for (ClickArea ca : clickAreas) {
            if (ca.rectF.contains(x, y)) {
                touchArea = ca;
                break;
            }
        }

        if (touchArea != null) {
            selected = touchArea.index;
            if (tmp != selected) {
                invalidate();
            }

            return selected;
        }

        int b = AppUtils.dip2px(getContext(), mRenderer.selectableBuffer);
        for (int i = 0; i < clickAreas.size(); i++) {
            ClickArea ca = clickAreas.get(i);

            RectF rct = new RectF(
                    ca.rectF.left - b
                    , ca.rectF.top - b
                    , ca.rectF.right + b
                    , ca.rectF.bottom + b );

            if (rct.contains(x, y)) {
                selected = ca.index;
                L.i("SleepMonthChartView1", "selected = " + selected);
                if (i + 1 < clickAreas.size()) {
                    RectF next = clickAreas.get(i + 1).rectF;
                    // Past the next bar's left edge, that bar is taken. Beyond its right edge the
                    // one after it can win if the point is past it, or nearer to it with a top at
                    // least 0.8 times the next bar's top.
                    if (x > next.left) {
                        selected = ca.index + 1;
                        if (x > next.right && i + 2 < clickAreas.size()) {
                            RectF next2 = clickAreas.get(i + 2).rectF;
                            if (x > next2.left) {
                                selected = ca.index + 2;
                            } else {
                                double dx = next2.left - x;
                                double sx = x - next.right;
                                if (dx < sx && next2.top >= next.top * 0.8) {
                                    selected = ca.index + 2;
                                }
                            }
                        }
                    }
                    else {
                        // In the gap, the next bar wins only when nearer. Example: right edge 100,
                        // next left 108 and x 105 give dx 3 < sx 5, so the next bar is taken if
                        // its top is at least 0.8 times this bar's top.
                        double dx = next.left - x;
                        double sx = x - ca.rectF.right;
                        if (dx < sx && next.top >= ca.rectF.top * 0.8) {
                            selected = ca.index + 1;
                        }
                    }
                }

                if (tmp != selected) {
                    invalidate();
                }
                return selected;
            }
        }

        // Nothing lies within the buffer, so the selection is cleared.
        selected = -1;
        if (tmp != selected) {
            invalidate();
        }
        return -1;
    }

    /**
     * Formats time with the yy/MM pattern held in ym.
     */
    String getLabelForMonth(long time, Format formater) {
        String label;
        label = ym.format(time);
        return label;
    }
}
