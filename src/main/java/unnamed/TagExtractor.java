package unnamed;

import java.util.Vector;

/**
 * Extracts the text between XML-like tags of a string.
 */
public final class TagExtractor
{

    private static int pos = 0;

    public static String extract(String tag, String text) {
        // extract single tag text
        String ret = findTag(tag, text, true);

        // return text
        return ret;
    }

    private static String findTag(String tag, String text, boolean init) {
        // find tag
        String ret = null;
        String startTag = "<" + tag + ">";
        String endTag = "</" + tag + ">";

        // init position
        if (init) pos = 0;

        int startIdx = text.indexOf(startTag, pos);
        int endIdx = text.indexOf(endTag, pos);

        if (startIdx != -1 && endIdx != -1) {
            // extract text between tokens
            ret = text.substring(startIdx + startTag.length(), endIdx);

            // update position
            pos = endIdx + endTag.length();
        }

        // return text
        if (ArabicText.containsArabic(ret))
            ret = ArabicText.shapeArabic(ret);

        return ret;
    }

    public static Vector extractAll(String tag, String text) {
        // find all match of tag between tokens
        Vector all = new Vector(0, 2);

        String data = findTag(tag, text, true);

        while (data != null) {
            // add to list
            all.addElement(data);

            // extract again
            data = findTag(tag, text, false);
        }

        // return list
        return all;
    }
}
