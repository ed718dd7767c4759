/* Stand-in for MPAndroidChart's Legend: whether the chart lists its slices (colour box and label)
 * under the pie. */
package com.github.mikephil.charting.components;

public class Legend {
    private boolean enabled = true;

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isEnabled() {
        return enabled;
    }
}
