/*
 * Plays games to their end and checks the high-score flow. A record time asks for a name typed by
 * multi-tap and stores it at its rank. A time that beats no entry leaves the tables alone. A cell
 * filled by a hint counts towards solving. A TextInput inserted at a rank shifts the rows below
 * it. The helpers write the score tables or the board arrays directly, so one key press can finish
 * a game, and all tests share the emulator session started in the class setup.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class SolveTest
{
    private static final int PLAY = 1, PAUSE = 3, SOLVED = 4;

    @BeforeClass
    public static void start() throws Exception
    {
        Game.toMainMenu();
    }

    /** Leaves the game on the screen, if any, and starts a new one at a difficulty. */
    private static void newGame(int difficulty) throws Exception
    {
        // Entry 5 of the pause menu leaves a running game for the main menu before the new game
        // starts.
        if (Game.get(RunLoop.getInstance(), "currentScreen") == GameScreen.getInstance())
        {
            Game.pauseEntry(5);
        }
        Game.newGame(difficulty);
    }

    /** Sets every time of a difficulty's table to zero, so that no game beats one. */
    private static void noRecords(int difficulty)
    {
        // Each table has eight ranks, with the names at index 0 and the times, as strings, at
        // index 1.
        Vector[][] scores = Sprite.loadScores();
        for (int rank = 0; rank < 8; rank++)
        {
            scores[difficulty][1].setElementAt("0", rank);
        }
        Sprite.saveScores(scores);
    }

    /** Starts a game and fills every empty cell but the last; returns that cell. */
    private static int[] solveAllButOne(int difficulty) throws Exception
    {
        newGame(difficulty);
        // This is the game's own array rather than a copy, so the writes below change the running
        // game.
        byte[][] user = (byte[][]) Game.get(GameScreen.class, "userDigits");
        int[] last = null;
        for (int row = 0; row < 9; row++)
        {
            for (int col = 0; col < 9; col++)
            {
                if (Game.cell("givenDigits", row, col) == 0)
                {
                    // Each empty cell is filled only once the next empty cell is found, so the
                    // last one stays blank. Both the user array and the puzzle's cells get the
                    // solution, which keeps the two in step.
                    if (last != null)
                    {
                        user[last[0]][last[1]] = Game.puzzle().getSolutionAt(last[0], last[1]);
                        Game.puzzle().getCells()[last[0]][last[1]] = user[last[0]][last[1]];
                    }
                    last = new int[] {row, col};
                }
            }
        }
        // The cursor is left on the blank cell, ready for one digit.
        Game.moveTo(last[0], last[1]);
        return last;
    }

    @Test
    public void aRecordTimeAsksForANameAndStoresItAtItsRank() throws Exception
    {
        int[] last = solveAllButOne(0);
        Game.press('0' + Game.puzzle().getSolutionAt(last[0], last[1]));
        assertEquals(SOLVED, Game.gameState());
        assertEquals(1, Game.get(GameScreen.getInstance(), "rank"));

        // the congratulation, then the name box
        Game.press(Game.FIRE);
        assertEquals(true, Game.get(GameScreen.getInstance(), "answerShown"));
        TextInput input = (TextInput) Game.get(GameScreen.getInstance(), "nameInput");

        // an empty name is refused
        Game.press(Game.FIRE);
        // Fire with no letters keeps the box open and the game solved.
        assertTrue(input.caretAtEnd);
        assertEquals(SOLVED, Game.gameState());

        // multi-tap: a repeated key replaces the last letter, a late one adds a letter
        Game.press('2', '2', '6', '6', '6');
        // The 800 ms pauses end a multi-tap, so the next key starts a new letter. 2,2 gives b,
        // then 6,6,6 gives o, 2 gives a, and 7,7,7,7 gives s, making "boas".
        Thread.sleep(800);
        Game.press('2');
        Thread.sleep(800);
        Game.press('7', '7', '7', '7');
        assertEquals("boas", TextInput.getTextOf(input));
        assertFalse(input.caretAtEnd);

        // no more letters than the name box holds
        for (int i = 0; i < 8; i++)
        {
            Game.press('3');
            Thread.sleep(800);
        }
        assertEquals(6, TextInput.getTextOf(input).length());

        Game.press(Game.FIRE);
        assertEquals(PAUSE, Game.gameState());

        // Dropping the cached preferences makes the tables below come from the record store.
        Game.set(Preferences.class, "instance", null);
        // the next start keeps the tables
        assertFalse(Preferences.getInstance().isFresh());
        Vector[][] scores = Sprite.loadScores();
        assertEquals("boasdd", scores[0][0].elementAt(0));
        assertEquals("ZIAD", scores[0][0].elementAt(1));
        assertEquals("DANA", scores[0][0].elementAt(2));
        assertEquals(8, scores[0][0].size());
        assertEquals(8, scores[0][1].size());
        // The time is stored as a string, so it is parsed before the comparison.
        assertTrue(Integer.parseInt((String) scores[0][1].elementAt(0)) < 600);
    }

    @Test
    public void aTimeThatBeatsNoEntryLeavesTheTablesAndFireGoesOnToThePauseMenu() throws Exception
    {
        // With every time of difficulty 1 set to 0, no finish can rank.
        noRecords(1);
        int[] last = solveAllButOne(1);
        Game.press('0' + Game.puzzle().getSolutionAt(last[0], last[1]));
        assertEquals(SOLVED, Game.gameState());
        // No rank was reached, so no name box opens.
        assertEquals(false, Game.get(GameScreen.getInstance(), "nameEntry"));

        // Fire leaves the congratulation and the right soft key reaches the pause menu; the last
        // time in the table is still 0.
        Game.press(Game.FIRE, Game.RIGHT_SOFT);
        assertEquals(PAUSE, Game.gameState());
        assertEquals("0", Sprite.loadScores()[1][1].elementAt(7));
    }

    @Test
    public void aCellThatZiadFillsCountsTowardsSolving() throws Exception
    {
        noRecords(1);
        // a row with two empty cells: the second's digit fits the first's rules but is not its solution
        int row = -1, wrongCol = 0, ziadCol = 0;
        // Deals new games until such a pair is found. i runs over 729 triples: row i / 81, first
        // column i / 9 % 9 and second column i % 9. For example, i = 100 gives row 1, first column
        // 2 and second column 1.
        while (row < 0)
        {
            newGame(1);
            for (int i = 0; i < 9 * 9 * 9 && row < 0; i++)
            {
                int r = i / 81, x = i / 9 % 9, y = i % 9;
                byte digit = Game.puzzle().getSolutionAt(r, y);
                if (Game.cell("givenDigits", r, x) == 0 && Game.cell("givenDigits", r, y) == 0
                    && digit != Game.puzzle().getSolutionAt(r, x) && Game.puzzle().canPlace(r, x, digit))
                {
                    row = r;
                    wrongCol = x;
                    ziadCol = y;
                }
            }
        }
        int digit = Game.puzzle().getSolutionAt(row, ziadCol);
        Game.moveTo(row, wrongCol);
        // The same digit goes into the first column, where the rules allow it, and then into its
        // correct column, so the row now holds it twice and the second entry is marked wrong.
        Game.press('0' + digit);
        Game.moveTo(row, ziadCol);
        Game.press('0' + digit);
        assertEquals(digit, Game.cell("wrongDigits", row, ziadCol));

        // Hint 0 makes the wrong cell a given digit and clears its wrong mark; the wait lets the
        // game return to play.
        Game.hint(0);
        assertEquals(digit, Game.cell("givenDigits", row, ziadCol));
        assertEquals(0, Game.cell("wrongDigits", row, ziadCol));
        Game.waitFor(GameScreen.class, "state", PLAY);

        // Correcting the first cell, then filling every non-given cell whose user digit differs
        // from the solution, ends the game. The hinted cell now counts as given and is skipped.
        Game.moveTo(row, wrongCol);
        Game.press('0' + Game.puzzle().getSolutionAt(row, wrongCol));
        for (int r = 0; r < 9; r++)
        {
            for (int c = 0; c < 9; c++)
            {
                if (Game.cell("givenDigits", r, c) == 0 && Game.cell("userDigits", r, c) != Game.puzzle().getSolutionAt(r, c))
                {
                    Game.moveTo(r, c);
                    Game.press('0' + Game.puzzle().getSolutionAt(r, c));
                }
            }
        }
        assertEquals(SOLVED, Game.gameState());
        // leave the congratulation for the next game
        Game.press(Game.FIRE);
    }

    @Test
    public void theNameEntryMakesRoomAtItsRankAndKeepsEightRows()
    {
        // Three tables of eight rows, with names N0 to N7 and times 100 to 800.
        Vector[][] scores = new Vector[3][2];
        for (int mode = 0; mode < 3; mode++)
        {
            scores[mode][0] = new Vector();
            scores[mode][1] = new Vector();
            for (int rank = 0; rank < 8; rank++)
            {
                scores[mode][0].addElement("N" + rank);
                scores[mode][1].addElement("" + (rank + 1) * 100);
            }
        }
        // The constructor alone inserts an empty name and the time 250 at index 3 of table 1. That
        // pushes N3 and the rows after it down one place and drops N7, so eight rows remain, and
        // table 0 is left untouched.
        new TextInput(null, scores, 1, 3, 250);
        assertEquals(8, scores[1][0].size());
        assertEquals("N2", scores[1][0].elementAt(2));
        assertEquals("", scores[1][0].elementAt(3));
        assertEquals("250", scores[1][1].elementAt(3));
        assertEquals("N3", scores[1][0].elementAt(4));
        assertEquals("N6", scores[1][0].elementAt(7));
        assertEquals(8, scores[0][0].size());
        assertEquals("N7", scores[0][0].elementAt(7));
    }
}
