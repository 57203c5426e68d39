package unnamed;

import java.util.Random;
import java.util.Vector;

/**
 * String helpers, random numbers and Arabic shaping for the bitmap fonts.
 */
public final class ArabicText
{
    private static final Random random = new Random(System.currentTimeMillis());

    /** First letter that has presentation forms. */
    private static final char FIRST_LETTER = '\u0621';

    /** Number of presentation forms of each letter from U+0621 to U+064A:
     *  1 joins no neighbour, 2 joins the letter before it, 4 joins both. */
    private static final String FORM_COUNTS = "122224242444442222444444440000004444444224";

    /** Alef variants that join a preceding lam into one form, in the order of their forms. */
    private static final String LAM_ALEF = "\u0622\u0623\u0625\u0627";

    private static final char LAM = '\u0644';
    private static final char TATWEEL = '\u0640';

    public static String[] split(char separator, String text)
    {
        if (text == null)
        {
            return null;
        }

        Vector parts = new Vector();
        int start = 0;
        int end;
        while ((end = text.indexOf(separator, start)) != -1)
        {
            parts.addElement(text.substring(start, end));
            start = end + 1;
        }
        parts.addElement(text.substring(start));

        String[] result = new String[parts.size()];
        parts.copyInto(result);
        return result;
    }

    public static String trim(String text)
    {
        String result = text.trim();
        return result.length() == 0 ? "" : result;
    }

    public static String replace(String from, String to, String text)
    {
        StringBuffer result = new StringBuffer();
        int start = 0;
        int end;
        while ((end = text.indexOf(from, start)) != -1)
        {
            result.append(text.substring(start, end)).append(to);
            start = end + from.length();
        }
        return result.append(text.substring(start)).toString();
    }

    public static String decodeUtf8(byte[] data, int offset, int length)
    {
        try
        {
            return new String(data, offset, length, "UTF-8");
        }
        catch (Exception e)
        {
            return null;
        }
    }

    /** Returns a random number from 0 to bound - 1. */
    public static int nextInt(int bound)
    {
        return random.nextInt(bound);
    }

    /** Tells if the text holds Arabic letters that are not shaped yet. */
    public static boolean containsArabic(String text)
    {
        if (text == null)
        {
            return false;
        }
        for (int i = 0; i < text.length(); i++)
        {
            if (formCount(text.charAt(i)) > 0)
            {
                return true;
            }
        }
        return false;
    }

    /** Tells if the text holds Arabic presentation forms. */
    public static boolean containsArabicForms(String text)
    {
        for (int i = 0; i < text.length(); i++)
        {
            if (isArabicForm(text.charAt(i)))
            {
                return true;
            }
        }
        return false;
    }

    /** Replaces each Arabic letter by its isolated, final, initial or medial form. */
    public static String shapeArabic(String text)
    {
        StringBuffer result = new StringBuffer(text.length());
        for (int i = 0; i < text.length(); i++)
        {
            char c = text.charAt(i);
            int count = formCount(c);
            if (count == 0)
            {
                result.append(c);
                continue;
            }

            boolean joinsBefore = count > 1 && joinsNext(letterBefore(text, i));
            int next = letterAfter(text, i);
            int ligature = c == LAM && next != -1 ? LAM_ALEF.indexOf(text.charAt(next)) : -1;

            if (ligature != -1)
            {
                result.append((char) (0xFEF5 + ligature * 2 + (joinsBefore ? 1 : 0)));
                i = next;
                continue;
            }

            boolean joinsAfter = count == 4 && next != -1 && joinsPrevious(text.charAt(next));
            int form = joinsBefore ? (joinsAfter ? 3 : 1) : (joinsAfter ? 2 : 0);
            result.append((char) (formBase(c) + form));
        }
        return result.toString();
    }

    /**
     * Puts text in visual order for drawing from left to right: the characters are
     * reversed, while numbers and Latin words keep their own order.
     */
    public static String reverseArabicRuns(String text)
    {
        StringBuffer result = new StringBuffer(text).reverse();
        int start = 0;
        while (start < result.length())
        {
            if (!isLeftToRight(result.charAt(start)))
            {
                start++;
                continue;
            }

            int end = start;
            for (int i = start; i < result.length() && !isArabicForm(result.charAt(i)) && formCount(result.charAt(i)) == 0; i++)
            {
                if (isLeftToRight(result.charAt(i)))
                {
                    end = i;
                }
            }

            for (int a = start, b = end; a < b; a++, b--)
            {
                char c = result.charAt(a);
                result.setCharAt(a, result.charAt(b));
                result.setCharAt(b, c);
            }
            start = end + 1;
        }
        return result.toString();
    }

    private static boolean isLeftToRight(char c)
    {
        return (c >= '0' && c <= '9') || (c >= 'A' && c <= 'Z') || (c >= 'a' && c <= 'z');
    }

    private static boolean isArabicForm(char c)
    {
        return (c >= '\uFB50' && c <= '\uFDFF') || (c >= '\uFE70' && c <= '\uFEFF');
    }

    private static int formCount(char c)
    {
        if (c < FIRST_LETTER || c >= FIRST_LETTER + FORM_COUNTS.length())
        {
            return 0;
        }
        return FORM_COUNTS.charAt(c - FIRST_LETTER) - '0';
    }

    /** Returns the isolated form of a letter; the other forms follow it. */
    private static int formBase(char c)
    {
        int base = 0xFE80;
        for (int i = 0; i < c - FIRST_LETTER; i++)
        {
            base += FORM_COUNTS.charAt(i) - '0';
        }
        return base;
    }

    /** Tells if the character joins the letter after it. */
    private static boolean joinsNext(int c)
    {
        return c == TATWEEL || (c != -1 && formCount((char) c) == 4);
    }

    /** Tells if the character joins the letter before it. */
    private static boolean joinsPrevious(char c)
    {
        return c == TATWEEL || formCount(c) > 1;
    }

    /** Returns the letter before the index, skipping vowel marks, or -1. */
    private static int letterBefore(String text, int index)
    {
        for (int i = index - 1; i >= 0; i--)
        {
            if (!isMark(text.charAt(i)))
            {
                return text.charAt(i);
            }
        }
        return -1;
    }

    /** Returns the index of the letter after the index, skipping vowel marks, or -1. */
    private static int letterAfter(String text, int index)
    {
        for (int i = index + 1; i < text.length(); i++)
        {
            if (!isMark(text.charAt(i)))
            {
                return i;
            }
        }
        return -1;
    }

    private static boolean isMark(char c)
    {
        return c >= '\u064B' && c <= '\u065F';
    }
}
