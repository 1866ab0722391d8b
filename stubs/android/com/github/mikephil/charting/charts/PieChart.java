// Stand-in for the MPAndroidChart class PieChart (only the members this app calls; draws nothing).
package com.github.mikephil.charting.charts;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

import com.github.mikephil.charting.components.Description;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.PieData;

public class PieChart extends View {

    private PieData data;
    private Description description;
    private Entry[] highlighted;

    public PieChart(Context context) {
        super(context);
    }

    public PieChart(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setData(PieData data) {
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
