/*
 * Draws one night's sleep as a timeline: each TimeBlockData becomes a block from xStart to xEnd
 * over an hour-tick axis, coloured deep, light or awake by its yValue. The constructor pads the
 * time range by an hour on each side and writes it into the shared ChartRenderer's xMin and xMax,
 * which every draw method reads. On each draw, drawChart counts the hour labels into xLabelsLength
 * and works out the layout and the pixels-per-millisecond scale. It then calls drawXLabels and
 * drawData in that order with one shared paint.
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

import com.lenovo.bracelet.history.model.ChartRenderer;
import com.lenovo.bracelet.history.model.TimeBlockData;
import com.lenovo.bracelet.utils.AppUtils;
import com.lenovo.bracelet.utils.L;
import com.lenovo.bracelet.utils.TimeUtils;

import java.util.List;

public class SleepTimeChartView extends View {
    private static final String TAG = "SleepTimeChartView";
    private static final boolean DEBUG = true;
    private ChartRenderer mRenderer;
    private Rect mRect = new Rect();
    private Paint mPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Path path = new Path();
    public int selected = -1;
    private RectF rectF;

    List<TimeBlockData> data;
    int xLabelsLength;
    int yGridUnit;
    int yLabelsLength;

    public SleepTimeChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
    public SleepTimeChartView(Context context, ChartRenderer chartRenderer, List<TimeBlockData> data) {
        super(context);
        mRenderer = chartRenderer;
        // Times are in milliseconds. The hour of padding puts the first block's start and the last
        // block's end one hour in from the edges, which is where drawXLabels puts its bold first
        // and last labels.
        int margin = 1000 * 60 * 60;
        this.data = data;
        // With null or empty data the renderer's range is left as it was, and drawChart draws
        // nothing.
        if (data != null && data.size() > 0) {
            mRenderer.xMin = data.get(0).xStart - margin;
            mRenderer.xMax = data.get(data.size()-1).xEnd + margin;
            L.i(TAG, "xMin = " + TimeUtils.sdf_ymdhmsS.format(mRenderer.xMin) + ", xMax = " + TimeUtils.sdf_ymdhmsS.format(mRenderer.xMax));
        }

        rectF = new RectF();
    }

    public List<TimeBlockData> getData() {
        return data;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        drawChart(canvas);
    }

    private void drawChart(Canvas canvas) {
        if (data == null || data.size() < 1) {
            return;
        }

        //查找分割线根据xMin、xMax
        int hourMillis = 1000 * 60 * 60;
        // The count starts from the whole-hour boundaries between xMin and xMax, less two for the
        // padded hours. One more is added if xMax is at least 2/3 past an hour, and one if xMin is
        // at most 1/3 past one. Example: xMin at :10 and xMax at :50, nine boundaries later, give
        // 9 - 2 + 1 + 1 = 9.
        xLabelsLength = (int) (mRenderer.xMax / hourMillis) - (int) (mRenderer.xMin / hourMillis) - 2;
        L.i(TAG, "xLabelsLength = " + xLabelsLength);
        if (mRenderer.xMax % hourMillis >= (double)hourMillis * 2/3) {
            xLabelsLength++;
            L.i(TAG, "xMax > 2/3  , +1 ");
        }
        if (mRenderer.xMin % hourMillis <= (double)hourMillis * 1 / 3) {
            xLabelsLength++;
            L.i(TAG, "xMin < 1/3  , +1 ");
        }
        // A count of 0 or 1 is raised to 2 so the bold first and last labels both show; a negative
        // count draws no labels.
        if (xLabelsLength >= 0 && xLabelsLength < 2  ) {
            xLabelsLength = 2;
        }


        mPaint.setStyle(Paint.Style.STROKE);
        // draw background
        canvas.drawColor(Color.parseColor("#00000000"));

        // draw back
        canvas.getClipBounds(mRect);
        int top = mRect.top;
        int left = mRect.left;
        int width = mRect.width();
        int height = mRect.height();

        //padding
        int xLabelMargin = AppUtils.dip2px(getContext(),  mRenderer.xLabelMargin);
        int yLabelMargin = AppUtils.dip2px(getContext(),  mRenderer.yLabelMargin);
        //coordinate param
        int axisWidth = AppUtils.dip2px(getContext(),  mRenderer.axisWidth);
        //计算X轴原点坐标 ，先确定原点Y轴坐标
        int xOrigin = left;
        // xEnd is the axis end, passed to drawXLabels as its right bound; yOrigin is the axis line
        // above the x-label margin.
        int xEnd = width - left - yLabelMargin + axisWidth / 2;
        int yOrigin = height - top - xLabelMargin + axisWidth / 2;
        // Pixels per millisecond across the whole padded range.
        double xPixelsPerUnit = (width -(left + yLabelMargin - axisWidth / 2) )  / (mRenderer.xMax-mRenderer.xMin);

        drawXLabels(canvas, xOrigin, xEnd, yOrigin, xPixelsPerUnit, xLabelMargin);

        // drawXLabels can leave fake bold on the shared paint.
        mPaint.setFakeBoldText(false);

        // 画数据
        drawData(canvas, yOrigin, yLabelMargin, xLabelMargin, xPixelsPerUnit);

    }

    /**
     * Draws bold labels one hour in from each end, showing xMin + 1 h and xMax - 1 h, with tick
     * marks and whole-hour labels between them.
     */
    private void drawXLabels(Canvas canvas, int left, int right, int bottom, double xPixelsPerUnit, int xLabelMargin) {
        int hourMillis = 1000 * 60 * 60;
        float xLabelsSize = AppUtils.dip2px(getContext(), mRenderer.xLabelsSize);
        mPaint.reset();
        mPaint.setTextSize(xLabelsSize);

        mPaint.setColor(mRenderer.labelsColor);
        double xStartLabelValue;
        double startOffset; // xMin到xStartLabelValue的偏移量
        // xStartLabelValue is the first whole hour at or after xMin, and startOffset is the
        // milliseconds up to it. Example: xMin 22:10 gives 23:00 and an offset of 50 minutes.
        if (( (long)mRenderer.xMin) % hourMillis == 0) { // xStartLabelValue = xMin
            xStartLabelValue = mRenderer.xMin;
            startOffset  = 0;
        } else {
            xStartLabelValue = (((long) mRenderer.xMin) / hourMillis + 1) * hourMillis;
            startOffset  = hourMillis - (long)mRenderer.xMin % hourMillis;
        }
        L.i("SleepTimeChartView", "xOffset = " + mRenderer.xLabelsFormat.format(-startOffset));
        float hourLength =(float) (hourMillis * xPixelsPerUnit);// 分割等分的长度x
        L.i("SleepTimeChartView", "xMin = " + mRenderer.xLabelsFormat.format(mRenderer.xMin)
                + ", xMax = " + mRenderer.xLabelsFormat.format(mRenderer.xMax)
                + ", xStartLabelValue = " + mRenderer.xLabelsFormat.format(xStartLabelValue));
        float xStart = left; // 起始值所对应的点位置x
        // The width of a sample 00:00 label is used to space and clamp every label.
        String label = "00:00";
        Rect trect = new Rect();
        mPaint.getTextBounds(label, 0, label.length(), trect);
        int ww = trect.width();
        int hh = trect.height();
        for (int i = 0; i < xLabelsLength; i++) {
            L.i("SleepTimeChartView", "xLabelsLength = " + xLabelsLength + " , i = " + i + " , " + mRenderer.xLabelsFormat.format(xStartLabelValue + i * hourMillis));
            if (i == 0) {
                mPaint.setFakeBoldText(true);
                xStart = left + hourLength;
                label = mRenderer.xLabelsFormat.format(mRenderer.xMin + hourMillis);
            } else if (i == xLabelsLength - 1) {
                mPaint.setFakeBoldText(true);
                xStart = right - hourLength;
                label = mRenderer.xLabelsFormat.format(mRenderer.xMax - hourMillis);
            } else {
                mPaint.setFakeBoldText(false);
                // 如果 xStartLabelValue = mRenderer.xMin % hourMillis == 0  说明 xStart刚好是xMin
                if (mRenderer.xMin % hourMillis == 0 || mRenderer.xMin % hourMillis > (double)hourMillis * 1 / 3) {//xMin比xStart更接近第2个Label
                    // Middle ticks start at the first whole hour at least 40 minutes after the
                    // bold first label. When xMin is on the hour or more than 1/3 past one, the
                    // next whole hour is too close, so i + 1 skips it.
                    xStart = (float) (left + (i + 1) * hourLength + startOffset * xPixelsPerUnit);//前后都有i + 1
                    canvas.drawLine(xStart, bottom + xLabelMargin/4, xStart, bottom , mPaint);
                    label = mRenderer.xLabelsFormat.format((i + 1) * hourMillis + xStartLabelValue);
                } else {
                    // Example: xMin 22:10 puts the bold label at 23:10 and i = 1 at 00:00, 50
                    // minutes later.
                    xStart = (float) (left + i * hourLength + startOffset * xPixelsPerUnit);
                    canvas.drawLine(xStart, bottom + xLabelMargin/4, xStart, bottom , mPaint);
                    label = mRenderer.xLabelsFormat.format(i * hourMillis + xStartLabelValue);
                }
                //label  跳过机制
                if (ww*3/2 < hourLength || i % ((int)(ww*3/2/hourLength) + 1) == 0) {
                } else { // xLabels 间隔小于label宽度
                    // When 1.5 label widths exceed an hour's length, only every (floor(1.5 * width
                    // / hourLength) + 1)th tick gets a label, though every tick line is drawn.
                    // Example: a 40 px label over 25 px hours gives 2.4, so every third.
                    continue;
                }

            }
            L.i("SleepTimeChartView", label);
            // 画label
            float labelXStart = xStart - ww/2; // 该label的x轴起点
            // Keeps the label inside left and right.
            if (labelXStart < left) {
                labelXStart = left;
            }
            if (labelXStart + ww > right) {
                labelXStart = right - ww;
            }
            // The last middle label is dropped when it would crowd the bold last label, which sits
            // one hourLength in from right.
            if (xLabelsLength > 2 && i == xLabelsLength -2 ) {
                L.i("SleepTimeChartView", " (xStart + w *2  ) = " + (ww * 2 + xStart)+ " , right = " + right);
                if (xStart + ww*1.5 + hourLength > right) {
                    continue;
                }
            }
            // The baseline centres the text in the margin below the axis.
            canvas.drawText(label, labelXStart , bottom + hh + (xLabelMargin - hh) / 2, mPaint);

        }
    }

    /**
     * Blocks ending before xMin are skipped. x is measured from 0, not from the axis left, and
     * each block spans from 0.318 of yOrigin down to the axis.
     */
    private void drawData(Canvas canvas, int yOrigin, int yLabelMargin, int xLabelMargin, double xPixelsPerUnit) {
        if (data != null) {

            mPaint.setStyle(Paint.Style.FILL);
            for (int i = 0; i < data.size(); i++) {
                TimeBlockData b = data.get(i);

                if (b.xEnd < mRenderer.xMin) {
                    continue;
                }

                rectF.set((float) ((b.xStart - mRenderer.xMin) * xPixelsPerUnit)
                        , (float) (yOrigin * 0.318)
                        , (float) ((b.xEnd - mRenderer.xMin) * xPixelsPerUnit)
                        , yOrigin);

                if (b.yValue <= 9 ) { // 深睡<=9
                    mPaint.setColor(mRenderer.itemDeepColor);
                } else if(b.yValue <= 49 && b.yValue > 9 ) { // 浅睡 9 < yValue <= 49
                    mPaint.setColor(mRenderer.itemLightColor);
                } else {
                    // Any yValue above 49 is drawn in the awake colour.
                    mPaint.setColor(mRenderer.itemAwakeColor);
                }

                canvas.drawRect(rectF, mPaint);

            }
        }

    }

    /**
     * When i is the selected index, outlines the rectangle in yellow. It is grown by half the 2.5
     * dp stroke on the left, top and right so the line sits outside the block, and the paint is
     * reset afterwards.
     */
    @Deprecated
    private void drawHighLightFrame(Canvas canvas, int i, RectF rectF) {
        if (selected != -1 && selected == i ) {
            mPaint.setStyle(Paint.Style.STROKE);
            int stroke = AppUtils.dip2px(getContext(), 2.5f);
            mPaint.setStrokeWidth(stroke);
            mPaint.setColor(Color.YELLOW);
            RectF rectHighLight = new RectF(
                    rectF.left - stroke / 2,
                    rectF.top - stroke / 2, rectF.right + stroke / 2, rectF.bottom);
            canvas.drawRect(rectHighLight, mPaint);
            mPaint.reset();
        }
    }
}
