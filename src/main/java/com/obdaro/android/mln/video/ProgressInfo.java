package com.obdaro.android.mln.video;

/**
 * A playback's position and duration, and how the control bar shows them: the time played
 * ("1:05") and the time left ("-2:15").
 */
public class ProgressInfo {

    /** Nothing is playing: no position, no duration. */
    public static final ProgressInfo NULL_INSTANCE = new ProgressInfo(0, 0);

    private final int positionMs;
    private final int durationMs;

    /**
     * A duration below zero (a player that is not prepared says -1) counts as none.
     */
    public ProgressInfo(int positionMs, int durationMs) {
        // The position is clamped the same way, so no time shown is ever below zero.
        this.positionMs = Math.max(0, positionMs);
        this.durationMs = Math.max(0, durationMs);
    }

    public int getPositionMs() {
        return positionMs;
    }

    public int getDurationMs() {
        return durationMs;
    }

    public String getPositionDisplayable() {
        return format(positionMs);
    }

    /** The time left, never below zero, with a minus sign. */
    public String getRemainingTimeDisplayable() {
        // A position past the end, or no duration, shows "-0:00".
        return "-" + format(Math.max(0, durationMs - positionMs));
    }

    private static String format(int ms) {
        // Truncates to whole seconds: 1999 ms shows as "0:01".
        int seconds = ms / 1000;
        // Minutes are not capped at 59: 3725000 ms gives "62:05".
        return String.format("%d:%02d", seconds / 60, seconds % 60);
    }
}
