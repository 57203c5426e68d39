package unnamed;

import java.util.Vector;

/**
 * Name entry for a new high score, typed by multi-tap.
 */
public final class TextInput implements InputHandler
{
    /** Width of the name box on the game screen. */
    private static final int BOX_WIDTH = 58;

    /** High-score tables: names and times for each difficulty. */
    public Vector[][] scores;

    /** Set when an empty name was refused. */
    public boolean caretAtEnd = false;

    private String text = "";

    private int difficulty;

    private int rank;

    private boolean caretVisible = false;

    private T9Input helper;

    /**
     * Makes room for the new entry at its rank, keeping the length of the table.
     *
     * @param screen Screen the name is typed on.
     * @param theScores High-score tables.
     * @param theDifficulty Table of the entry.
     * @param theRank Index of the entry in its table.
     * @param time Time of the entry in seconds.
     */
    public TextInput(GameScreen screen, Vector[][] theScores, int theDifficulty, int theRank, long time)
    {
        scores = theScores;
        difficulty = theDifficulty;
        rank = theRank;

        Vector names = scores[difficulty][0];
        Vector times = scores[difficulty][1];
        names.insertElementAt("", rank);
        times.insertElementAt("" + time, rank);
        names.removeElementAt(names.size() - 1);
        times.removeElementAt(times.size() - 1);

        helper = new T9Input(this);
    }

    public static String getTextOf(TextInput input)
    {
        return input.text;
    }

    public static void setTextOf(TextInput input, String theText)
    {
        input.text = theText;
    }

    /** Returns the table the entry is stored in. */
    public static int getMaxRowsOf(TextInput input)
    {
        return input.difficulty;
    }

    /** Returns the index of the entry in its table. */
    public static int getMaxLengthOf(TextInput input)
    {
        return input.rank;
    }

    public static T9Input getHelperOf(TextInput input)
    {
        return input.helper;
    }

    /** Returns whether the caret is shown. */
    public static boolean getFlagOf(TextInput input)
    {
        return input.caretVisible;
    }

    public static void setFlagOf(TextInput input, boolean flag)
    {
        input.caretVisible = flag;
    }

    // T9 ------------------------------------------------------------------------------

    public final void keyPressed(char key)
    {
        text = text + key;
    }

    /** Replaces the last letter with the given one. */
    public final void keyReleased(char key)
    {
        text = text.substring(0, text.length() - 1) + key;
    }

    public final String getTitle()
    {
        return text;
    }

    /** Letters only. */
    public final int getSelectedIndex()
    {
        return 1;
    }

    /** Returns how many letters fit the name box. */
    public final int getCount()
    {
        return (BOX_WIDTH - 4) / Assets.scoreMapAlt.measureWidth("W");
    }

    public final boolean isVisible()
    {
        return true;
    }

    public final void setSelectedIndex(int index)
    {
    }

    public final boolean isEnabled()
    {
        return false;
    }
}
