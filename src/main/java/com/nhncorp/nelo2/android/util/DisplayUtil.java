/*
 * Builds a text report with one line for each display the DisplayManager knows.
 */
package com.nhncorp.nelo2.android.util;

import android.content.Context;
import android.hardware.display.DisplayManager;
import android.util.DisplayMetrics;
import android.view.Display;

public class DisplayUtil {

    /**
     * One line per display with its size, density and rotation.
     */
    public static String collectDisplays(Context context) {
        StringBuilder result = new StringBuilder();
        DisplayManager displayManager = (DisplayManager) context.getSystemService(Context.DISPLAY_SERVICE);
        for (Display display : displayManager.getDisplays()) {
            DisplayMetrics metrics = new DisplayMetrics();
            // getRealMetrics gives the full size of the display, including areas that system
            // decorations cover.
            display.getRealMetrics(metrics);
            // getRotation returns 0 to 3 quarter turns, so multiplying by 90 gives degrees; value
            // 3 prints 270. A line reads like 0: 1080x1920, density: 420, rotation: 90.
            result.append(display.getDisplayId()).append(": ")
                    .append(metrics.widthPixels).append("x").append(metrics.heightPixels)
                    .append(", density: ").append(metrics.densityDpi)
                    .append(", rotation: ").append(display.getRotation() * 90).append('\n');
        }
        return result.toString();
    }
}
