package com.evtevia.shopassistant.utils;

import android.text.TextUtils;

import com.evtevia.shopassistant.Config;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.util.List;

/** String checks and lenient number parsing (unparsable text counts as 0). */
public class MyStringUtils {

    public static boolean isEmpty(CharSequence text) {
        return text == null || text.length() == 0;
    }

    /** A plain decimal such as "12", "-3" or "12.50". */
    public static boolean isNumber(String text) {
        // Trimmed first; "+1", ".5", "1." and exponents do not match.
        return text != null && text.trim().matches("-?\\d+(\\.\\d+)?");
    }

    public static String join(List<String> items, String separator) {
        return items == null ? "" : TextUtils.join(separator, items);
    }

    public static float parseFloat(String text) {
        try {
            // Null or unparsable text gives 0, since NullPointerException and
            // NumberFormatException are both RuntimeExceptions.
            return Float.parseFloat(text.trim());
        } catch (RuntimeException e) {
            return 0f;
        }
    }

    public static int parseInt(String text) {
        try {
            // "12.7" fails here, goes through float parsing and truncates to 12; "-3.9" gives -3.
            return Integer.parseInt(text.trim());
        } catch (RuntimeException e) {
            return (int) parseFloat(text);
        }
    }

    public static float toFloat(String text) {
        return parseFloat(text);
    }

    public static int toInt(String text) {
        return parseInt(text);
    }

    /** A numeric id as a number (0 when it is not one), as the chat server expects. */
    public static long parseId(String id) {
        try {
            // Null, non-digits or values beyond long's range give 0.
            return Long.parseLong(id.trim());
        } catch (RuntimeException e) {
            return 0L;
        }
    }

    /** At most two decimals, trailing zeros dropped: 35.5 → "35.5", 0 → "0". */
    public static String formatNumber(float value) {
        // Float.toString keeps 0.1f as 0.1 instead of its long binary expansion. 2.005f rounds
        // half up to "2.01". NaN and infinities throw from BigDecimal.
        return new BigDecimal(Float.toString(value)).setScale(2, RoundingMode.HALF_UP)
                .stripTrailingZeros().toPlainString();
    }

    public static String formatNumber(int value) {
        return String.valueOf(value);
    }

    /** A full attachment url back to the stored relative path (the attachment root cut off). */
    public static String toRelativePath(String path) {
        String root = Config.ApiConfig.attachmentRoot;
        // Null, and paths that do not start with the root, come back unchanged.
        if (path != null && !isEmpty(root) && path.startsWith(root)) {
            return path.substring(root.length());
        }
        return path;
    }
}
