// Stand-in for the MPAndroidChart class Entry (only the members this app calls; draws nothing).
package com.github.mikephil.charting.data;

public class Entry {
}
