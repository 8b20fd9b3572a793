/*
 * Draws a bar chart of step values over time on a canvas, with hourly time labels along the bottom
 * and a dashed step axis on the right, and maps touches back to the drawn bars. Each onDraw runs
 * draw1, which derives the time range and vertical scale from the data and the shared
 * ChartRenderer, then calls drawAxis, drawXLabels, drawYLabels and drawData in that order on one
 * shared Paint. drawData rebuilds clickAreas on every draw. getSelectedItem hit-tests against the
 * areas from the last draw, stores the chosen data index in selected and invalidates, so the next
 * draw highlights that bar. The static getMaxValue and getYLimits turn the largest value into an
 * axis maximum and grid step.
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
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import com.lenovo.bracelet.VBApp;
import com.lenovo.bracelet.history.TimeTools;
import com.lenovo.bracelet.history.model.ChartRenderer;
import com.lenovo.bracelet.history.model.ClickArea;
import com.lenovo.bracelet.history.model.TimeBlockData;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.TimeUtils;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.util.ArrayList;
import java.util.List;

public class SportTimeChartView extends View {
    private static final String TAG = "SportTimeChartView";
    private static final boolean DEBUG = true;
    /**
     * Used only to format the scale values written to the debug log in draw1.
     */
    NumberFormat df = new DecimalFormat("0.000000000");
    List<TimeBlockData> data;
    private ChartRenderer mRenderer;
    private Rect mRect = new Rect();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path path = new Path();

    /**
     * Dash pattern of 3dp drawn and 3dp gap, applied only while drawAxis strokes the vertical
     * axis.
     */
    private PathEffect effects;
    int xLabelsLength;
    int yLabelsLength;
    /**
     * Bar rectangles paired with data indices from the most recent drawData. It stays null until
     * the first draw, and getSelectedItem reads it.
     */
    List<ClickArea> clickAreas;
    /**
     * Index 0 holds the axis maximum and index 1 the grid step, recomputed at the start of every
     * draw by getYLimits.
     */
    private float[] yLimits;
    /**
     * Data index of the highlighted bar, or -1 for none. getSelectedItem sets it and drawData
     * reads it.
     */
    public int selected = -1;
    private TextView annotation_tv;

    int yGridUnit;

    public SportTimeChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SportTimeChartView(Context context, ChartRenderer mRenderer, List<TimeBlockData> data) {
        super(context);
        this.mRenderer = mRenderer;
        this.data = data;
        int dashLength = AppUtils.dip2px(getContext(), 3);
        effects = new DashPathEffect(new float[]{dashLength, dashLength}, 0);
    }

    public SportTimeChartView(Context context, ChartRenderer mRenderer, List<TimeBlockData> data, TextView annotation_tv) {
        super(context);
        this.mRenderer = mRenderer;
        this.data = data;
        this.annotation_tv = annotation_tv;
        // Stays hidden until drawYLabels fills it with the unit caption, which happens only
        // outside a Chinese locale.
        annotation_tv.setVisibility(View.GONE);
        int dashLength = AppUtils.dip2px(getContext(), 3);
        effects = new DashPathEffect(new float[]{dashLength, dashLength}, 0);
    }

    public List<ClickArea> getClickAreas() {
        return clickAreas;
    }

    public List<TimeBlockData> getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        draw1(canvas);
    }

    private void draw1(Canvas canvas) {
        // getMaxValue returns 0 for null or empty data, so such data gets the default limits {0,
        // 10}.
        yLimits = getYLimits(getMaxValue(data));

        if (data == null || data.size() < 1) {
            mRenderer.xMin = TimeTools.getOffsetTime(0, 5, 30);
            mRenderer.xMax = TimeTools.getOffsetTime(0, 20, 30);
        }

        // A range whose ends truncate to zero, or that runs backwards, is replaced by the data
        // span padded by one hour (3,600,000 ms) on each side. The first block's start and the
        // last block's end are taken as the span, so blocks from 8:10 to 9:40 give 7:10 to 10:40.
        if ((int) mRenderer.xMin == 0 || (int) mRenderer.xMax == 0 || mRenderer.xMin > mRenderer.xMax) {
            mRenderer.xMin = data.get(0).xStart - 3600000L;
            mRenderer.xMax = data.get(data.size() - 1).xEnd + 3600000L;
        }

        L.i(TAG, "mRenderer.xMin = " + TimeUtils.sdf_ymdhmsS.format(mRenderer.xMin) + ", xMax = " + TimeUtils.sdf_ymdhmsS.format(mRenderer.xMax));
        mRenderer.yMax = yLimits[0];
        // Whole hours in the range, truncated: the 3.5-hour example gives 3, and drawXLabels then
        // loops over hours 0 to 3 inclusive.
        xLabelsLength = (int) ((int) (mRenderer.xMax - mRenderer.xMin) / 3600000L);

        mPaint.setStyle(Paint.Style.STROKE);

        // A fully transparent fill leaves the view background visible.
        canvas.drawColor(Color.parseColor("#00000000"));

        canvas.getClipBounds(mRect);

        int top = mRect.top;
        int left = mRect.left;
        int width = mRect.width();
        int height = mRect.height();
        int yLabelMargin = AppUtils.dip2px(getContext(), mRenderer.yLabelMargin);
        L.i(TAG, "yMax = " + mRenderer.yMax + ", yLabelMargin = " + yLabelMargin);
        int xLabelMargin = AppUtils.dip2px(getContext(), mRenderer.xLabelMargin);

        L.i(TAG, "top = " + top + ", left = " + left + ", width = " + width + ", height = " + height);
        int axisWidth = AppUtils.dip2px(getContext(), mRenderer.axisWidth);

        //有用的四个边界值
        int t = top;
        // r is the x of the right-hand y axis and b the y of the x baseline; both leave room for
        // the label margins and half the axis stroke.
        int l = left;
        int  r = width - left - yLabelMargin + axisWidth / 2;
        int  b = height - top - xLabelMargin + axisWidth / 2;
        L.i(TAG, "t = " + t + ", l = " + l + ", r = " + r + ", b = " + b);

        // Horizontal scale in pixels per millisecond: the width left of the y-label margin divided
        // by the time span.
        double xPixelsPerUnit = (width - (left + yLabelMargin - axisWidth / 2)) / (mRenderer.xMax - mRenderer.xMin);
        double yPixelsPerUnit;
        // A yMax below 1 covers the empty-data limits {0, 10}. In that case b / 100 is used, so
        // the ten default grid steps of 10 units fill the height. Otherwise the baseline height is
        // divided by yMax; for example, b = 600 and yMax = 5500 give about 0.109 px per step.
        if (mRenderer.yMax < 1) {
            yPixelsPerUnit = (b) / 100;
        } else {
            yPixelsPerUnit = (height - top - xLabelMargin + axisWidth / 2) / mRenderer.yMax;
        }

        L.i(TAG, "xPixelsPerUnit = " + df.format(xPixelsPerUnit)
                + ", (xMax - mRenderer.xMin) = " + df.format(mRenderer.xMax - mRenderer.xMin)
                + ", xMax = " + df.format(mRenderer.xMax)
                + ", mRenderer.xMin = " + df.format(mRenderer.xMin)
                + ", yPixelsPerUnit = " + df.format(yPixelsPerUnit));

        // Order matters: drawAxis uses the STROKE style set above, drawXLabels and drawYLabels
        // reset the paint, and drawData switches it to FILL.
        drawAxis(canvas, top, left, width, height, yLabelMargin, xLabelMargin, axisWidth);

        drawXLabels(canvas, l, r, b, xPixelsPerUnit, xLabelMargin);
        drawYLabels(canvas, b, r, yLabelMargin, yPixelsPerUnit);
        drawData(canvas, b, yLabelMargin, xLabelMargin, xPixelsPerUnit, yPixelsPerUnit);
    }

    /**
     * @param bottom    x轴线y坐标
     * @param right     y轴线x坐标
     * @param margin    布局margin
     */
    private void drawXLabels(Canvas canvas, int left, int right, int bottom, double precision, int margin) {
        float dip2px = AppUtils.dip2px(getContext(), mRenderer.xLabelsSize);
        mPaint.reset();
        mPaint.setTextSize(dip2px);
        mPaint.setColor(mRenderer.labelsColor);
        double xStartLabelValue;
        double xStartLabelPixelOffset;
        // The first labelled mark is the first multiple of 3,600,000 ms at or after xMin, and the
        // offset is the milliseconds up to it. For example, xMin at 7:10 gives a first label at
        // 8:00 and an offset of 50 minutes.
        if ((long) mRenderer.xMin % 3600000L == 0) {
            xStartLabelValue = mRenderer.xMin;
            xStartLabelPixelOffset = 0;
        } else {
            xStartLabelValue = 3600000L * ((long) mRenderer.xMin / 3600000L + 1);
            xStartLabelPixelOffset = 3600000L - (long) mRenderer.xMin % 3600000L;
        }
        // The measured width of a sample time string drives the label spacing rules below.
        String examp = "00:00";
        Rect bounds = new Rect();
        mPaint.getTextBounds(examp, 0, examp.length(), bounds);
        int textLength = bounds.width();
        int textHeight = bounds.height();
        float pixelPerHour = (float) (3600000L * precision);
        Log.i("xxxxxxxx", "TextBounds width = " + textLength + ", xPixelsPerHour = " + pixelPerHour);

        for (int i = 0; i <= xLabelsLength; i++) {
            // Position of the i-th hour mark, shifted right by the offset to the first whole hour.
            float xPositionStart = (float) (left + i * pixelPerHour + xStartLabelPixelOffset * precision);


            //x轴主刻线
            canvas.drawLine(xPositionStart, margin / 4 + bottom, xPositionStart, bottom, mPaint);

            // Every hour gets a tick. When 1.5 label widths exceed an hour, only every k-th hour
            // is labelled, with k = (int)(1.5 × width / pixelsPerHour) + 1; for example, a width
            // of 60 at 50 px per hour gives k = 2.
            if (textLength * 3 / 2 >= pixelPerHour && i % ((int) (textLength * 3 / 2 / pixelPerHour) + 1) != 0) {
                continue;
            }

            //x轴主刻度值
            String labelPrimary = mRenderer.xLabelsFormat.format(i * 3600000L + xStartLabelValue);
            // A label that would cross the left or right bound is skipped, not clipped.
            if (textLength / 2 + xPositionStart < right && xPositionStart - textLength / 2 > left) {
                L.i(TAG, "xStart + w / 2 = " + (textLength / 2 + xPositionStart) + ", right = " + right + ", left = " + left
                        + ",  w / 2  = " + textLength / 2);
                canvas.drawText(labelPrimary, xPositionStart - textLength / 2, bottom + textHeight + (margin - textHeight) / 2, mPaint);
            }

            //附加
            if (textLength < pixelPerHour && textLength < 1f * pixelPerHour / 3) {
                // Half-hour marks are added only when a label fits three times into an hour;
                // 1.8E06 ms is 30 minutes.
                labelPrimary = mRenderer.xLabelsFormat.format(i * 3600000L + xStartLabelValue + 1.8E06);

                //右侧刻线+刻度值
                if (textLength / 2 + xPositionStart + pixelPerHour / 2 < right && xPositionStart - textLength / 2 + pixelPerHour / 2 > left) {
                    canvas.drawLine(xPositionStart + pixelPerHour / 2, margin / 4 + bottom, xPositionStart + pixelPerHour / 2, bottom, mPaint);
                    canvas.drawText(labelPrimary, xPositionStart + pixelPerHour / 2 - textLength / 2, bottom + textHeight + (margin - textHeight) / 2, mPaint);
                }

                //左侧刻度值
                if (xPositionStart - pixelPerHour / 2 - textLength / 2 > left && (textLength / 2 + xPositionStart - pixelPerHour / 2) < right) {
                    // The left half-hour gets a label but no tick. For i = 0 it marks the half
                    // hour before the first whole hour; for later hours it lands where the
                    // previous hour's right-side label was drawn.
                    labelPrimary = mRenderer.xLabelsFormat.format(i * 3600000L + xStartLabelValue - 1.8E06);
                    canvas.drawText(labelPrimary, xPositionStart - pixelPerHour / 2 - textLength / 2, bottom + textHeight + (margin - textHeight) / 2, mPaint);
                }
            }

        }
    }

    /**
     * @param top       x轴线y坐标
     * @param right     y轴线x坐标
     * @param margin    布局margin
     */
    private void drawYLabels(Canvas canvas, int top, int right, int margin, double precision) {
        // Grid step and number of grid lines come from yLimits: {5500, 500} gives 11 lines, and
        // the empty-data limits {0, 10} give 0, which is replaced by 10.
        int yUnitsPerGrid = (int) yLimits[1];
        int yLabelsLength = (int) (yLimits[0] / yLimits[1]);
        if (yLabelsLength < 1) {
            yLabelsLength = 10;
        }
        float dip2px = AppUtils.dip2px(getContext(), mRenderer.yLabelsSize);
        mPaint.reset();
        mPaint.setTextSize(dip2px);
        mPaint.setColor(mRenderer.labelsColor);
        int dip2px2 = AppUtils.dip2px(getContext(), 2.5f);
        String str = "100";
        String localStr = VBApp.appContext.getResources().getConfiguration().locale.getLanguage();
        boolean isZH = localStr.equalsIgnoreCase("zh");
        Rect bounds = new Rect();
        mPaint.getTextBounds(str, 0, str.length(), bounds);
        int textHeight = bounds.height();
        int textWidth = bounds.width();
        int unit = 1;
        L.i(TAG, "language = " + localStr);
        // The unit divisor follows the grid step, so a step of 500 (above 100) shows labels in
        // hundreds: 0, 5, 10 and so on. In Chinese the unit word is drawn at the top right;
        // otherwise the caption goes to annotation_tv when one was given, and nothing is drawn on
        // the canvas.
        if (isZH) {
            if (yLimits[1] > 10000) {
                str = "万步";
                unit = 10000;
            } else if (yLimits[1] > 1000) {
                str = "千步";
                unit = 1000;
            } else if (yLimits[1] > 100) {
                str = "百步";
                unit = 100;
            } else {
                str = "步";
                unit = 1;
            }
            canvas.drawText(str, right + 5, textHeight + 3, mPaint);
        } else {
            if (yLimits[1] > 10000) {
                str = "Per unit express 10000 steps.";
                unit = 10000;
            } else if (yLimits[1] > 1000) {
                str = "Per unit express 1000 steps.";
                unit = 1000;
            } else if (yLimits[1] > 100) {
                str = "Per unit express 100 steps.";
                unit = 100;
            } else {
                str = "Per unit express one steps.";
                unit = 1;
            }
            if (annotation_tv != null) {
                annotation_tv.setText(str);
                annotation_tv.setVisibility(View.VISIBLE);
            }
        }
        for (int i = 0; i <= yLabelsLength; i++) {
            // Here top is the x baseline, so each grid line rises by the step times the pixels per
            // unit.
            float bottom = (float) (top - i * precision * yUnitsPerGrid);
            // Labels within two text heights of the top are left out, which keeps that strip free
            // for the unit word; the tick is still drawn.
            if (bottom - textHeight * 2 > 0) {
                canvas.drawText(i * yUnitsPerGrid / unit + "", right + 5, textHeight / 2 + bottom, mPaint);
            }
            //主y轴刻线
            canvas.drawLine(right + dip2px2, bottom, right, bottom, mPaint);
        }
    }

    private void drawData(Canvas canvas, int bottom, int yLabelMargin, int xLabelMargin, double xPixelsPerUnit, double yPixelsPerUnit) {
        mPaint.setStyle(Paint.Style.FILL);

        // Areas are cleared and refilled on each draw so hit tests match the current layout.
        if (clickAreas != null) {
            clickAreas.clear();
        } else {
            clickAreas = new ArrayList<>();
        }

        for (int i = 0; i < data.size(); i++) {
            TimeBlockData b = data.get(i);
            // Blocks ending before the range start get neither a rectangle nor an area, so list
            // positions in clickAreas need not equal data indices; each ClickArea keeps the data
            // index i.
            if (b.xEnd < mRenderer.xMin) {
                continue;
            }
            L.i(TAG, mRenderer.xLabelsFormat.format((b.xStart)) + "-" + mRenderer.xLabelsFormat.format((b.xEnd)) + " " + b.yValue);

            // Left and right come from time offsets times pixels per millisecond, and the top from
            // the value times pixels per unit above the baseline.
            RectF rectF = new RectF((float) ((b.xStart - mRenderer.xMin) * xPixelsPerUnit),
                    (float) (bottom - (b.yValue) * yPixelsPerUnit),
                    (float) ((b.xEnd - mRenderer.xMin) * xPixelsPerUnit),
                    bottom);
            ClickArea clickArea = new ClickArea(rectF, i);
            clickAreas.add(clickArea);
            if (DEBUG)
                L.i(TAG, "区域" + i + ": " + rectF.toString());

            mPaint.setColor(mRenderer.itemColor);
            canvas.drawRect(rectF, mPaint);

        }
        // selected holds a data index, so the area carrying that index is highlighted.
        if (selected != -1) {
            // Drawn after all bars so the highlight colour paints over the normal one.
            mPaint.setColor(mRenderer.itemSelectedColor);
            for (ClickArea area : clickAreas) {
                if (area.index == selected) {
                    canvas.drawRect(area.rectF, mPaint);
                }
            }
        }
    }

    /**
     * Returns the block under (x, y) using the areas from the last draw, or null. Before the first
     * draw clickAreas is null, and the selection is left unchanged.
     */
    public TimeBlockData getSelectedItem(float x, float y) {

        if (clickAreas != null) {
            for (ClickArea clickArea : clickAreas) {
                if (clickArea.rectF.contains(x, y)) {
                    selected = clickArea.index;
                    invalidate();
                    return data.get(selected);
                }
            }

            //绘图精度误差，不能准确定位到区域时取以上次横坐标为依据的最大概率区域
            int buffer = AppUtils.dip2px(getContext(), mRenderer.selectableBuffer);//缓冲区域
            L.i(TAG + 1, "精确计算未找到，进行模糊化");
            L.i(TAG + 1, x + "," + y);
            // Fallback scan in list order: the first area whose rectangle, grown by the buffer on
            // every side, contains the point wins. The choice may then move on to the next one or
            // two areas.
            for (int i = 0; i < clickAreas.size(); i++) {
                ClickArea firstArea = clickAreas.get(i);

                RectF rectF = new RectF(firstArea.rectF.left - buffer,
                        firstArea.rectF.top - buffer,
                        firstArea.rectF.right + buffer,
                        firstArea.rectF.bottom + buffer);
                L.i(TAG + 1, rectF.toString());
                if (rectF.contains(x, y)) {
                    selected = firstArea.index;
                    L.i(TAG + 1, "selected = " + selected);
                    // If x is past the next area's left edge, the choice becomes firstArea's index
                    // plus one, and plus two when x is also past that area's right and the third's
                    // left. Otherwise a neighbour is taken only when it is nearer in x and its top
                    // is at least 0.8 times the current top, both measured in pixels from the view
                    // top.
                    if (i + 1 < clickAreas.size()) {
                        RectF areaSecond = clickAreas.get(i + 1).rectF;
                        if (x > areaSecond.left) {

                            selected = firstArea.index + 1;
                            if (x > areaSecond.right && i + 2 < clickAreas.size()) {
                                RectF areaThird = clickAreas.get(i + 2).rectF;
                                if (x > areaThird.left) {

                                    selected = firstArea.index + 2;
                                } else {

                                    //选则距离较近的
                                    if (areaThird.left - x < x - areaSecond.right && areaThird.top >= areaSecond.top * 0.8) {
                                        selected = firstArea.index + 2;
                                    }
                                }
                            }
                        } else {
                            //选则距离较近的
                            if (areaSecond.left - x < x - firstArea.rectF.right && areaSecond.top >= firstArea.rectF.top * 0.8) {
                                selected = firstArea.index + 1;
                            }
                        }
                    }
                    invalidate();
                    return data.get(selected);
                }
            }

            // No hit clears the selection and redraws without a highlight.
            selected = -1;
            invalidate();
        }
        return null;
    }

    /**
     * 绘制高亮区域
     */
    @Deprecated
    private void drawHighLightFrame(Canvas canvas, int i, RectF rectF) {
        // Grows the rectangle by half the stroke on the left, top and right so the outline sits
        // outside the bar, then resets the paint.
        if (selected != -1 && selected == i) {
            mPaint.setStyle(Paint.Style.STROKE);
            int dip2px = AppUtils.dip2px(getContext(), 2.5f);
            mPaint.setStrokeWidth(dip2px);
            mPaint.setColor(Color.YELLOW);

            RectF rectHighLight = new RectF(rectF.left - dip2px / 2,
                    rectF.top - dip2px / 2,
                    rectF.right + dip2px / 2,
                    rectF.bottom);
            canvas.drawRect(rectHighLight, mPaint);
            mPaint.reset();
        }
    }

    /**
     * 绘制坐标轴
     */
    private void drawAxis(Canvas canvas, int top, int left, int width, int height, int yLabelMargin, int xLabelMargin, int axisWidth) {
        // Relies on the STROKE style that draw1 sets before this call.
        mPaint.setColor(mRenderer.axisColor);
        mPaint.setStrokeWidth(axisWidth);

        //次y轴
        path.moveTo(width - yLabelMargin, top);
        // Only one vertical line is drawn, dashed, at the right label margin, from the top down to
        // just below the x baseline.
        path.lineTo(width - yLabelMargin, height - xLabelMargin + axisWidth / 2);

        // Restoring the previous effect keeps later drawing undashed, and resetting the shared
        // path stops the next draw from adding to it.
        PathEffect pa = mPaint.getPathEffect();
        mPaint.setPathEffect(effects);
        canvas.drawPath(path, mPaint);
        path.reset();
        mPaint.setPathEffect(pa);
    }

    public static float getMaxValue(List<TimeBlockData> data) {
        float max = 0;
        // Null or empty data gives 0, which getYLimits maps to {0, 10}.
        if (data != null && data.size() != 0) {
            max = data.get(0).yValue;
            for (int i = 0; i < data.size(); i++) {
                if (max < data.get(i).yValue) {
                    max = data.get(i).yValue;
                }
            }
        }
        return max;
    }

    public static float[] getYLimits(float maxValue) {
        float[] yLimits;
        if (maxValue == 0) {
            yLimits = new float[]{0, 10};
        } else {
            // The base step is chosen by magnitude, then scaled so about ten grid lines fit. For
            // example, 4500 gives base 100, round(4500 / 1000) = 5, step 500 and yMax = (9 + 2) ×
            // 500 = 5500; 50 gives step 5 and yMax 60.
            float yValuePerGrid = 0;
            float yMax = 0;
            if (maxValue > 10000) {
                yValuePerGrid = 1000;
            } else if (maxValue > 1000) {
                yValuePerGrid = 100;
            } else if (maxValue > 100) {
                yValuePerGrid = 10;
            } else {
                yValuePerGrid = 1;
            }
            L.i(TAG, "yMax : " + yMax + ", yValuePerGrid = " + yValuePerGrid);
            // The max with 1 keeps the step from becoming 0 when the rounding yields 0, as for a
            // value of 3.
            yValuePerGrid = yValuePerGrid * Math.max(1, Math.round(maxValue / (10 * yValuePerGrid)));
            // Adds two extra steps of headroom above the largest value.
            yMax = (maxValue / yValuePerGrid + 2) * yValuePerGrid;
            L.i(TAG, "yMax : " + yMax);
            yLimits = new float[]{yMax, yValuePerGrid};
        }

        return yLimits;
    }

}
