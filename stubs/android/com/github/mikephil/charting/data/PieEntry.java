// Stand-in for the MPAndroidChart class PieEntry (only the members this app calls; draws nothing).
package com.github.mikephil.charting.data;

public class PieEntry extends Entry {

    private final float value;
    private final String label;

    public PieEntry(float value, String label) {
        this.value = value;
        this.label = label;
    }
}
