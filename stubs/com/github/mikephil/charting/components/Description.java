/* Stand-in for MPAndroidChart's Description: the chart's corner caption, kept only as an on/off
 * switch (its text is empty here, so nothing is drawn for it). */
package com.github.mikephil.charting.components;

public class Description {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
