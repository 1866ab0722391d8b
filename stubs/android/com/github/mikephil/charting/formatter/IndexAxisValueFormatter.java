// Stand-in for the MPAndroidChart class IndexAxisValueFormatter (only the members this app calls; draws nothing).
package com.github.mikephil.charting.formatter;

public class IndexAxisValueFormatter {

    private final String[] values;

    public IndexAxisValueFormatter(String[] values) {
        this.values = values;
    }
}
