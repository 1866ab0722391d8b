// Stand-in for the MPAndroidChart class BarEntry (only the members this app calls; draws nothing).
package com.github.mikephil.charting.data;

public class BarEntry extends Entry {

    private final float x;
    private final float y;

    public BarEntry(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
