package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

public class ArabicTextTest
{
    @Test
    public void lettersTakeTheirFormFromTheNeighboursTheyJoin()
    {
        // beh, yeh, teh: initial, medial, final
        assertEquals("\uFE91\uFEF4\uFE96", ArabicText.shapeArabic("\u0628\u064A\u062A"));
        // a lone letter keeps its isolated form
        assertEquals("\uFEE1", ArabicText.shapeArabic("\u0645"));
    }

    @Test
    public void lettersThatJoinOnlyTheLetterBeforeBreakTheWord()
    {
        // dal, alef, reh: none joins the letter after it
        assertEquals("\uFEA9\uFE8D\uFEAD", ArabicText.shapeArabic("\u062F\u0627\u0631"));
        // beh, waw, beh: waw takes its final form, the beh after it starts again
        assertEquals("\uFE91\uFEEE\uFE8F", ArabicText.shapeArabic("\u0628\u0648\u0628"));
    }

    @Test
    public void lamAndAlefBecomeOneForm()
    {
        // Two letters become one code point, so the shaped text is shorter than the input.
        assertEquals("\uFEFB", ArabicText.shapeArabic("\u0644\u0627"));
        // seen, lam-alef, meem: the ligature joins the seen, the meem stands alone
        assertEquals("\uFEB3\uFEFC\uFEE1", ArabicText.shapeArabic("\u0633\u0644\u0627\u0645"));
        // lam with alef hamza below
        assertEquals("\uFEF9", ArabicText.shapeArabic("\u0644\u0625"));
    }

    @Test
    public void shapedTextIsReversedWhileNumbersAndLatinKeepTheirOrder()
    {
        // Shaping replaces every Arabic letter with its presentation form. So the result holds
        // forms but no plain Arabic letters.
        String shaped = ArabicText.shapeArabic("\u0633\u0639\u0631 10:25 \u0645\u0646 ABC");
        assertTrue(ArabicText.containsArabicForms(shaped));
        assertFalse(ArabicText.containsArabic(shaped));
        // Word order and the letters of each Arabic run are reversed. Digits, the colon and Latin
        // letters keep their left-to-right order.
        String visual = ArabicText.reverseArabicRuns(shaped);
        assertEquals("ABC " + new StringBuffer(ArabicText.shapeArabic("\u0645\u0646")).reverse() + " 10:25 "
            + new StringBuffer(ArabicText.shapeArabic("\u0633\u0639\u0631")).reverse(), visual);
        // Text without Arabic comes back unchanged.
        assertEquals("12 AB", ArabicText.reverseArabicRuns("12 AB"));
    }
}
