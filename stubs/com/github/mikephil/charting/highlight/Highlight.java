/* Stand-in for MPAndroidChart's Highlight: names a selected slice by its entry index. */
package com.github.mikephil.charting.highlight;

public class Highlight {
    private final float x;

    public Highlight(float x) {
        this.x = x;
    }

    /**
     * Index of the highlighted entry in the data set.
     */
    public float getX() {
        return x;
    }
}
