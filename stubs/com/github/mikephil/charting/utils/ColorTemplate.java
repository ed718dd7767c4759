/* Stand-in for MPAndroidChart's ColorTemplate: named colour palettes (opaque ARGB ints) and holo blue,
 * as the app's colour pickers and random-colour helpers read them. */
package com.github.mikephil.charting.utils;

public class ColorTemplate {

    public static final int[] VORDIPLOM_COLORS = {
            0xFFB5E48C, 0xFFFFE66D, 0xFFFFB870, 0xFF8ED1FC
    };
    public static final int[] JOYFUL_COLORS = {
            0xFFE8505B, 0xFFF9D56E, 0xFF14B1AB, 0xFFF3A953
    };
    public static final int[] COLORFUL_COLORS = {
            0xFFC0392B, 0xFF2980B9, 0xFF27AE60, 0xFF8E44AD
    };
    public static final int[] LIBERTY_COLORS = {
            0xFFCFE8EF, 0xFFA7C7D6, 0xFF7FA7BF, 0xFF5A87A8
    };
    public static final int[] PASTEL_COLORS = {
            0xFFB39DDB, 0xFFF8BBD0, 0xFFC5E1A5, 0xFFFFE0B2
    };
    public static final int[] MATERIAL_COLORS = {
            0xFF1ABC9C, 0xFFF1C40F, 0xFFE74C3C, 0xFF3498DB
    };

    /**
     * The framework's holo blue (#33B5E5), fully opaque.
     */
    public static int getHoloBlue() {
        return 0xFF33B5E5;
    }
}
