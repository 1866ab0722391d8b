// Stand-in for the MPAndroidChart class YAxis (only the members this app calls; draws nothing).
package com.github.mikephil.charting.components;

public class YAxis {

    private float axisMinimum;
    private float axisMaximum;
    private boolean enabled = true;

    public void setAxisMinimum(float axisMinimum) {
        this.axisMinimum = axisMinimum;
    }

    public void setAxisMaximum(float axisMaximum) {
        this.axisMaximum = axisMaximum;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
