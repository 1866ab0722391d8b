// Stand-in for the MPAndroidChart class ViewPortHandler (only the members this app calls; draws nothing).
package com.github.mikephil.charting.utils;

public class ViewPortHandler {
}
