// Stand-in for the MPAndroidChart class MPPointF (only the members this app calls; draws nothing).
package com.github.mikephil.charting.utils;

public class MPPointF {

    private final float x;
    private final float y;

    public MPPointF(float x, float y) {
        this.x = x;
        this.y = y;
    }
}
