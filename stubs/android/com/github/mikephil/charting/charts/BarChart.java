// Stand-in for the MPAndroidChart class BarChart (only the members this app calls; draws nothing).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.components.YAxis;
import com.github.mikephil.charting.data.BarData;
import com.github.mikephil.charting.data.Entry;

/**
 * Extends View directly, unlike MPAndroidChart's BarChart, which extends BarLineChartBase.
 */
public class BarChart extends View {

    private BarData data;
    private Description description;
    private Entry[] highlighted;
    private final XAxis xAxis = new XAxis();
    private final YAxis axisLeft = new YAxis();
    private final YAxis axisRight = new YAxis();

    public BarChart(Context context) {
        super(context);
    }

    public BarChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public XAxis getXAxis() {
        return xAxis;
    }

    public YAxis getAxisLeft() {
        return axisLeft;
    }

    public YAxis getAxisRight() {
        return axisRight;
    }

    public void setData(BarData data) {
        this.data = data;
    }

    public void setDescription(Description description) {
        this.description = description;
    }

    /**
     * Stores the entries only; MPAndroidChart's highlightValues takes Highlight objects and
     * redraws the chart.
     */
    public void highlightValues(Entry[] highlighted) {
        this.highlighted = highlighted;
    }
}
