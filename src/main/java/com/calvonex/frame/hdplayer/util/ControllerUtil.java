package com.calvonex.frame.hdplayer.util;

import java.util.Locale;

public class ControllerUtil {

    /**
     * Position as a share of duration on a 0..1000 scale; 0 when the duration is unknown.
     */
    public static int progressBarValue(long duration, long position) {
        if (duration <= 0) {
            return 0;
        }
        long value = position * 1000 / duration;
        return (int) Math.max(0, Math.min(1000, value));
    }

    /**
     * "mm:ss", or "h:mm:ss" from one hour on; negative times count as 0.
     */
    public static String stringForTime(long ms) {
        long totalSeconds = Math.max(0, ms) / 1000;
        long seconds = totalSeconds % 60;
        long minutes = totalSeconds / 60 % 60;
        long hours = totalSeconds / 3600;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds);
    }
}
