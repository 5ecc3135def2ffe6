/*
 * Static helpers for null/empty tests, stack trace capture, parsing string arrays to ints, US
 * short date-time formatting and size formatting. They also split text on line feeds to build HTML
 * breaks or prefixed lines, and dump a map for debugging. The tokenizing methods share the LF
 * constants as their delimiter.
 */
package net.mimenix.ironmailer.framework;

import java.io.ByteArrayOutputStream;
import java.io.PrintWriter;
import java.text.DateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.Map;
import java.util.StringTokenizer;

import org.apache.log4j.Logger;

/**
 * Some String formatters and tests.
 */

public class StringTools {

    public static final Logger log = Logger.getLogger(StringTools.class);
    /**
     * A single line-feed byte; LF_TOKEN is the same character as a String, used as the tokenizer
     * delimiter.
     */
    public static final byte[] LF = {(byte) 10};
    public static final String LF_TOKEN = new String(LF);
    /**
     * The Java escapes leave a backslash before each angle bracket, so these exact characters are
     * appended after every line.
     */
    public static final String HTML_LF_TOKEN = "\\<br/\\>";

    /**
     * Whitespace-only text such as " " returns true here, whereas isEmptyLine treats it as empty.
     */
    public static boolean hasInfo(String in) {
        return (in != null && !in.equals(""));
    }

    public static String getStackTraceAsString(Throwable t) {
        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        // Auto-flush is on, so the trace is already in the buffer when toString converts it with
        // the platform default charset.
        PrintWriter printWriter = new PrintWriter(baos, true);
        t.printStackTrace(printWriter);
        String stackTrace = baos.toString();
        return stackTrace;
    }

    /**
     * Converts a string array to an int array.
     *
     * @param in String[] input.
     * @return int[] output.
     * @throws NumberFormatException, if unable to parse.
     */
    public static int[] toIntArray(String[] in) throws NumberFormatException {
        // A null array gives null rather than an empty array.
        if (in == null) {
            return null;
        }

        int[] out = new int[in.length];

        for (int i = 0; i < in.length; i++) {
            String number = in[i];
            // A null element is not trimmed and reaches parseInt, which throws
            // NumberFormatException; " 42 " parses to 42.
            if (number != null) {
                number = number.trim();
            }
            out[i] = Integer.parseInt(number);
        }
        return out;
    }

    public static String toStandardString(java.util.Date aDate) {
        // Locale.US is fixed, so the pattern stays the same whatever the default locale is.
        return DateFormat.getDateTimeInstance(DateFormat.SHORT, DateFormat.SHORT, Locale.US).format(aDate);
    }

    public static String toDisplayableString(String x) {
        String tmp = null;
        if (x != null) {
            // Only carriage returns are replaced, each by a space, so "a\r\nb" becomes "a \nb" and
            // the line feed stays.
            tmp = x.replace('\r', ' ');
        }
        return tmp;
    }

    public static String toHtmlDisplayableString(String x) {
        String tmp = null;
        if (x != null) {
            // StringTokenizer returns no empty tokens, so runs of line feeds collapse: "a\n\nb"
            // gives a, marker, b, marker. Every token, including the last, gets a marker, and ""
            // gives "".
            StringTokenizer str = new StringTokenizer(x, LF_TOKEN);
            StringBuffer sb = new StringBuffer();
            while (str.hasMoreTokens()) {
                sb.append(str.nextToken()).append(HTML_LF_TOKEN);
            }
            tmp = sb.toString();
        }
        return tmp;
    }

    public static void writeToDisplayableReferencedString(StringBuffer out, String x, String prefix) {
        // x must not be null. Blank lines are dropped, and each remaining line gets the prefix and
        // a trailing line feed, appended after whatever out already holds.
        StringTokenizer str = new StringTokenizer(x, LF_TOKEN);
        while (str.hasMoreTokens()) {
            out.append(prefix).append(str.nextToken()).append(LF_TOKEN);
        }

        if (log.isDebugEnabled()) {
            log.debug("writeToDisplayableReferencedString() called with prefix " + prefix);
            log.debug("writeToDisplayableReferencedString() before replacement: " + x);
            // This logs the whole buffer, so any content that was in out before the call appears
            // too.
            log.debug("writeToDisplayableReferencedString() after replacement: " + out.toString());
            log.debug("writeToDisplayableReferencedString() done");
        }
    }

    public static String sizeToString(long size) {
        // Negative sizes also take this branch. Larger sizes use integer division, so 2047 gives
        // "1 Kb".
        if (size < 1024) {
            return Long.toString(size) + " b";
        }
        return Long.toString(size / 1024) + " Kb";
    }

    public static String getCurrentDateAsString() {
        java.util.Date aDate = new java.util.Date();
        return toStandardString(aDate);
    }

    public static boolean isEmptyLine(String x) {
        if (x == null) {
            return true;
        }
        // trim removes all characters up to and including space, so tabs and other control
        // characters also count as empty.
        String trimmedString = x.trim();
        return trimmedString.length() == 0;
    }

    /** Convenience method for debugging, mirrors Object.toString(). When encoding
     * map must be derived from java.util.Map, for example java.util.HashMap, then this
     * method will write out a string representation of the map.
     *
     * @param map
     * @return String representation of map
     */
    public static String toString(Map map) {
        StringBuffer sb = new StringBuffer();
        // Map.class is the interface itself, so the header always names java.util.Map, never the
        // runtime class.
        sb.append(new StringBuffer().append("<").append(Map.class).append(" ").toString());
        for (Object key : map.keySet()) {
            // Each key is looked up again with get; output looks like "<interface java.util.Map
            // a=1 />".
            sb.append(new StringBuffer().append(key).append("=").append(map.get(key)).append(" ").toString());
        }
        sb.append("/>");
        return sb.toString();
    }
}
