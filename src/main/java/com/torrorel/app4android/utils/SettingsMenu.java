package com.torrorel.app4android.utils;

import android.view.Gravity;

import com.alexvasilkov.gestures.Settings;
import com.alexvasilkov.gestures.views.GestureFrameLayout;

/**
 * Zoom and pan settings of the attachment viewer pages.
 */
public class SettingsMenu {
    private static final float MAX_ZOOM = 4f;

    /**
     * Pinch, double-tap zoom and pan on, rotation off; the content fits inside the page, centred.
     */
    public void apply(GestureFrameLayout layout) {
        layout.getController().getSettings()
                .setMaxZoom(MAX_ZOOM)
                .setPanEnabled(true)
                .setZoomEnabled(true)
                .setDoubleTapEnabled(true)
                .setRotationEnabled(false)
                .setFitMethod(Settings.Fit.INSIDE)
                .setGravity(Gravity.CENTER);
    }
}
