// Stand-in for the MPAndroidChart class BarDataSet (only the members this app calls; draws nothing).
package com.github.mikephil.charting.data;

import com.github.mikephil.charting.utils.MPPointF;

import java.util.List;

public class BarDataSet {

    private final List<BarEntry> values;
    private final String label;
    private boolean drawIcons;
    private MPPointF iconsOffset;
    private int[] colors;

    /**
     * Only keeps the list; MPAndroidChart's data set also computes the entries' value range.
     */
    public BarDataSet(List<BarEntry> values, String label) {
        this.values = values;
        this.label = label;
    }

    public void setDrawIcons(boolean drawIcons) {
        this.drawIcons = drawIcons;
    }

    public void setIconsOffset(MPPointF iconsOffset) {
        this.iconsOffset = iconsOffset;
    }

    public void setColors(int... colors) {
        this.colors = colors;
    }
}
