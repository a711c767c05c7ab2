package util.common;

/**
 * Small text helpers.
 */
public class StringUtil {

    /**
     * Counts the non-overlapping occurrences of sub in text, matched literally (not as a regular
     * expression). For example, "aaaa" holds "aa" twice. A null text, or a null or empty sub,
     * gives 0.
     */
    public static int countMatches(String text, String sub) {
        if (text == null || sub == null || sub.isEmpty()) {
            return 0;
        }
        int count = 0;
        int index = text.indexOf(sub);
        while (index >= 0) {
            count++;
            index = text.indexOf(sub, index + sub.length());
        }
        return count;
    }
}
