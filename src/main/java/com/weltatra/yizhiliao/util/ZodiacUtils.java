/*
 * Maps a month and day to one of twelve sign names, using one cut-off day per month.
 */
package com.weltatra.yizhiliao.util;

/**
 * Star sign of a birthday.
 */
public class ZodiacUtils {

    /**
     * First day of each month (January first) on which the next sign begins.
     */
    private static final int[] SIGN_START_DAYS = {20, 19, 21, 20, 21, 22, 23, 23, 23, 24, 23, 22};

    /**
     * month is 1 to 12. names holds the twelve signs from Capricorn on: Capricorn, Aquarius,
     * Pisces, Aries, Taurus, Gemini, Cancer, Leo, Virgo, Libra, Scorpio, Sagittarius.
     */
    public static String getZodiacSign(int month, int dayOfMonth, String[] names) {
        // Before the cut-off, the day keeps the month's own slot: March 20 is below 21, so it
        // gives names[2], Pisces.
        if (dayOfMonth < SIGN_START_DAYS[month - 1]) {
            return names[month - 1];
        }
        // From the cut-off on, the day takes the next slot; month 12 wraps to 0, so December 22
        // gives Capricorn.
        return names[month % 12];
    }
}
