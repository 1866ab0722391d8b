// Stand-in for the MPAndroidChart class Description (only the members this app calls; draws nothing).
package com.github.mikephil.charting.components;

public class Description {

    private String text;

    public void setText(String text) {
        this.text = text;
    }
}
