/*
 * Plain holder of chart drawing settings: axis ranges, label text and format, grid, axis, bar and
 * selection colours and sizes, all as public fields that the drawing code reads directly. The only
 * logic is in the two setters, which keep the general label colour or size in step with the
 * separate x and y values.
 */
package com.lenovo.bracelet.history.model;

import android.graphics.Color;

import java.text.Format;
import java.util.Map;

public class ChartRenderer {
    public double xMax, xMin, yMax, yMin;
    public String minTag;
    public Map<Integer, String> labelsMap;
    public Format xLabelsFormat;
    public double[] xLimits, yLimits;
    public int sleepPeriod;
    // XY轴坐标网格尺寸
    public int gridLineColor = Color.DKGRAY, itemLightColor, itemAwakeColor, itemDeepColor;
    public float gridLineWidth = 0.382f;
    public boolean dashGridLine = true, drawGrid = false;
    // XY轴标签内容
    public float xLabelMargin = 15f, yLabelMargin = 25f;
    public int labelsColor = Color.BLACK, xLabelsColor = Color.BLACK, yLabelsColor = Color.BLACK;
    public float labelsSize = 10f, xLabelsSize = 10f, yLabelsSize = 10f;
    // XY轴标签数量及位置
    public int xLabelsNum = 10, yLabelsNum = 10;
    // 图形条间隔
    public float barSpace = 0.466f;
    // XY轴坐标线尺寸
    public boolean drawAxis = false;
    public float axisWidth = 1f;
    public int axisColor = Color.LTGRAY;
    // 设定所选点与最近的图形条距离之间小于此值，则认为点选的是图形条
    public float selectableBuffer = 10f;
    public int itemColor = Color.CYAN, itemSelectedColor = Color.MAGENTA;
    // 设定编号为-1时不选中任何图像
    public int defSelected = -1;
    public float leftPadding = 5;

    /**
     * Writes the one colour to the general, x and y label fields together, so a later read of any
     * of the three sees the same value.
     */
    public void setLabelsColor(int labelsColor) {
        this.labelsColor = labelsColor;
        this.xLabelsColor = labelsColor;
        this.yLabelsColor = labelsColor;
    }

    /**
     * Same pattern as setLabelsColor: one size goes to the general, x and y label sizes at once.
     */
    public void setLabelsSize(float labelsSize) {
        this.labelsSize = labelsSize;
        this.xLabelsSize = labelsSize;
        this.yLabelsSize = labelsSize;
    }


}
