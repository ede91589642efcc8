/*
 * Turns a millisecond count into an "HHh MMm SS.mmms" string. For example, 3723004 gives 3723
 * seconds, 62 minutes and 1 hour, which prints as "01h 02m 03.004s".
 */
package de.dorrivel.rubikscube3x3x3ollplltrainer.helpers;

public class TimeFormatter
{
    // Milliseconds to string
    public static String formatDuration(long duration)
    {
        long seconds = duration / 1000;
        long minutes = duration / 1000 / 60;
        long hours = duration / 1000 / 60 / 60;

        // Seconds and minutes are reduced modulo 60 and zero-padded to two digits; values from 10
        // to 59 pass through as they are.
        String sSeconds = String.valueOf(seconds % 60); if (seconds % 60 == 0) { sSeconds = "00"; }; if (seconds % 60 > 0 && seconds % 60 < 10) { sSeconds = "0" + String.valueOf(seconds % 60); }
        String sMinutes = String.valueOf(minutes % 60); if (minutes % 60 == 0) { sMinutes = "00"; }; if (minutes % 60 > 0 && minutes % 60 < 10) { sMinutes = "0" + String.valueOf(minutes % 60); }
        // Hours are not wrapped, so they are padded to two digits but can grow to three or more.
        String sHours = String.valueOf(hours); if (hours == 0) { sHours = "00"; }; if (hours > 0 && hours < 10) { sHours = "0" + String.valueOf(hours); }
        String sMilliSeconds = String.valueOf((duration % 1000));
        // Milliseconds are left-padded to three digits, so 7 becomes "007" and 45 becomes "045".
        if (sMilliSeconds.length() == 1) sMilliSeconds = "00" + sMilliSeconds;
        if (sMilliSeconds.length() == 2) sMilliSeconds = "0" + sMilliSeconds;

        // Build output
        String output =
                  sHours         + "h "
                + sMinutes       + "m "
                + sSeconds       + "."
                + sMilliSeconds  + "s";

        return output;
    }
}
