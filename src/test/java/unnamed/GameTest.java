/*
 * Plays the sudoku through its keys in a headless MicroEmulator and checks the board, clock, notes
 * and hints by reading GameScreen's private fields through Game's reflection helpers. The MIDlet
 * starts once for the whole class and reaches the main menu. Before each test any running game is
 * left through the pause menu and a new easy game is started, so the tests share one MIDlet but
 * each begins in play on its own board. Coins and paused time are set directly to reach the cases
 * under test.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class GameTest
{
    /**
     * Values of GameScreen's state field as read by reflection.
     */
    private static final int PLAY = 1, HINT = 2, PAUSE = 3;

    @BeforeClass
    public static void start() throws Exception
    {
        Game.toMainMenu();
    }

    @Before
    public void newEasyGame() throws Exception
    {
        // A test may end mid-game or with the hint cards open. The cards are closed, play is
        // waited for, and pause entry 5 returns to the main menu.
        if (Game.get(RunLoop.getInstance(), "currentScreen") == GameScreen.getInstance())
        {
            if (Game.gameState() == HINT)
            {
                Game.press(Game.RIGHT_SOFT);
            }
            Game.waitFor(GameScreen.class, "state", PLAY);
            Game.pauseEntry(5);
        }
        Game.newGame(0);
        assertEquals(PLAY, Game.gameState());
    }

    /** Returns an empty cell, or null. */
    private static int[] emptyCell() throws Exception
    {
        // Scans row by row and returns the first cell with neither a given nor a user digit;
        // callers assume such a cell exists.
        for (int row = 0; row < 9; row++)
        {
            for (int col = 0; col < 9; col++)
            {
                if (Game.cell("givenDigits", row, col) == 0 && Game.cell("userDigits", row, col) == 0)
                {
                    return new int[] {row, col};
                }
            }
        }
        return null;
    }

    private static int countGiven() throws Exception
    {
        int count = 0;
        for (int row = 0; row < 9; row++)
        {
            for (int col = 0; col < 9; col++)
            {
                if (Game.cell("givenDigits", row, col) != 0)
                {
                    // Every given digit, including those revealed by hints, must equal the
                    // solution.
                    assertEquals(Game.puzzle().getSolutionAt(row, col), Game.cell("givenDigits", row, col));
                    count++;
                }
            }
        }
        return count;
    }

    private static void digit(int value) throws Exception
    {
        // Keys are sent as character codes, so digit 5 presses '5', and digit 0 presses '0', which
        // clears the cell.
        Game.press('0' + value);
    }

    @Test
    public void newGamesDealAFreshPuzzleAtEachDifficulty() throws Exception
    {
        byte[][] first = Game.puzzle().copyCells();
        // Minimum clue counts indexed by difficulty: easy 38, medium 30, hard 24. The loop runs
        // hard first, so it ends on an easy game that is compared with the first board.
        int[] clues = {38, 30, 24};
        for (int difficulty = 2; difficulty >= 0; difficulty--)
        {
            Game.pauseEntry(5);
            // the main menu highlights the entry that fire takes
            Menu main = (Menu) Game.get(MainMenu.getInstance(), "currentMenu");
            assertEquals(main.getSelected(), Game.get(MainMenu.getInstance(), "selectedIndex"));
            // time paused in the game before does not count
            Game.set(GameScreen.class, "pausedTotal", 600000L);
            Game.newGame(difficulty);
            assertEquals(difficulty, Preferences.getInstance().getInt("DIFFICULTY", -1));
            Thread.sleep(1100);
            assertTrue(((String) Game.get(GameScreen.class, "timeText")).startsWith("00:0"));
            assertTrue(countGiven() >= clues[difficulty]);
        }
        assertFalse(java.util.Arrays.deepEquals(first, Game.puzzle().copyCells()));
    }

    @Test
    public void playMovesWithWrapTakesDigitsAndRunsTheClock() throws Exception
    {
        Game.moveTo(0, 0);
        // The cursor wraps both ways: up and left from (0, 0) reach (8, 8), and down and right
        // come back.
        Game.press(Game.UP, Game.LEFT);
        assertEquals(8, Game.get(GameScreen.class, "cursorRow"));
        assertEquals(8, Game.get(GameScreen.class, "cursorCol"));
        Game.press(Game.DOWN, Game.RIGHT);
        assertEquals(0, Game.get(GameScreen.class, "cursorRow"));

        int[] cell = emptyCell();
        Game.moveTo(cell[0], cell[1]);
        int solution = Game.puzzle().getSolutionAt(cell[0], cell[1]);
        digit(solution);
        assertEquals(solution, Game.cell("userDigits", cell[0], cell[1]));

        // a digit given in the same row or column is wrong
        int wrong = 0;
        // k from 0 to 8 scans the cell's row, and k from 9 scans its column with k - 9 as the row.
        // The first given digit found clashes with the cell.
        for (int k = 0; wrong == 0; k++)
        {
            wrong = k < 9 ? Game.cell("givenDigits", cell[0], k) : Game.cell("givenDigits", k - 9, cell[1]);
        }
        digit(wrong);
        // A clashing digit is held in wrongDigits and leaves userDigits empty.
        assertEquals(wrong, Game.cell("wrongDigits", cell[0], cell[1]));
        assertEquals(0, Game.cell("userDigits", cell[0], cell[1]));

        digit(0);
        assertEquals(0, Game.cell("wrongDigits", cell[0], cell[1]));
        assertEquals(0, Game.cell("userDigits", cell[0], cell[1]));

        // A second later the clock must have moved off 00:00.
        Thread.sleep(1100);
        assertNotEquals("00:00", Game.get(GameScreen.class, "timeText"));
    }

    @Test
    public void poundTakesUpToFourNotesAndStarShowsTheGuide() throws Exception
    {
        int[] cell = emptyCell();
        Game.moveTo(cell[0], cell[1]);
        Game.press('#');
        // Pound toggles pencil mode on, and the second press below toggles it off.
        assertEquals(1, Game.get(GameScreen.class, "pencilMode"));
        for (int value = 1; value <= 5; value++)
        {
            digit(value);
        }
        ByteStream notes = (ByteStream) ((Vector) Game.get(GameScreen.class, "notes")).lastElement();
        assertEquals(cell[1], notes.column);
        assertEquals(cell[0], notes.row);
        // A note holds four digits: 1 to 4 fill the slots, then 5 overwrites the first, giving 5,
        // 2, 3, 4.
        assertArrayEquals(new byte[] {5, 2, 3, 4}, notes.data);
        Game.press('#');
        assertEquals(0, Game.get(GameScreen.class, "pencilMode"));
        assertEquals(0, Game.cell("userDigits", cell[0], cell[1]));

        Game.press('*');
        assertEquals(true, Game.get(GameScreen.getInstance(), "showGrid"));
    }

    @Test
    public void eachFriendGivesHisHintForItsPrice() throws Exception
    {
        // Forty coins pay for all four hints: Ziad 10, Dana 5, Luna 5 and Mia 10, leaving 30, 25,
        // 20 and then 10.
        Game.set(GameScreen.class, "coins", 40);

        // Ziad reveals the cell
        int[] cell = emptyCell();
        Game.moveTo(cell[0], cell[1]);
        Game.hint(0);
        assertEquals(Game.puzzle().getSolutionAt(cell[0], cell[1]), Game.cell("givenDigits", cell[0], cell[1]));
        assertEquals(30, Game.get(GameScreen.class, "coins"));
        Game.waitFor(GameScreen.class, "state", PLAY);

        // Dana notes the candidates, the solution among them
        cell = emptyCell();
        Game.moveTo(cell[0], cell[1]);
        Game.hint(1);
        ByteStream notes = (ByteStream) ((Vector) Game.get(GameScreen.class, "notes")).lastElement();
        byte solution = Game.puzzle().getSolutionAt(cell[0], cell[1]);
        assertTrue(notes.data[0] == solution || notes.data[1] == solution || notes.data[2] == solution || notes.data[3] == solution);
        assertEquals(25, Game.get(GameScreen.class, "coins"));
        Game.waitFor(GameScreen.class, "state", PLAY);

        // Luna confirms the notes: the cell is revealed
        Game.hint(3);
        // Luna works on the cell Dana just noted, with no cursor move, and reveals it.
        assertEquals(solution, Game.cell("givenDigits", cell[0], cell[1]));
        assertEquals(20, Game.get(GameScreen.class, "coins"));
        Game.waitFor(GameScreen.class, "state", PLAY);

        // Mia takes off a digit that fits the rules but not the solution
        int wrong = 0;
        for (int i = 0; wrong == 0; i++)
        {
            // i walks the cells row by row, trying digits 1 to 9 in each: i = 10 gives row 0,
            // column 1, digit 2. The loop stops at the first empty cell and digit that the rules
            // allow but the solution does not hold.
            cell = new int[] {i / 9 / 9, i / 9 % 9};
            wrong = i % 9 + 1;
            if (Game.cell("givenDigits", cell[0], cell[1]) != 0 || Game.cell("userDigits", cell[0], cell[1]) != 0
                || wrong == Game.puzzle().getSolutionAt(cell[0], cell[1]) || !Game.puzzle().canPlace(cell[0], cell[1], wrong))
            {
                wrong = 0;
            }
        }
        Game.moveTo(cell[0], cell[1]);
        digit(wrong);
        assertEquals(wrong, Game.cell("userDigits", cell[0], cell[1]));
        Game.hint(2);
        // Mia moves the wrong user digit into wrongDigits.
        assertEquals(wrong, Game.cell("wrongDigits", cell[0], cell[1]));
        assertEquals(0, Game.cell("userDigits", cell[0], cell[1]));
        assertEquals(10, Game.get(GameScreen.class, "coins"));
        Game.waitFor(GameScreen.class, "state", PLAY);
    }

    @Test
    public void tooFewCoinsAndAGivenCellEachGetTheirOwnAnswer() throws Exception
    {
        // Mia costs 10: 5 coins are too few
        Game.set(GameScreen.class, "coins", 5);
        Game.hint(2);
        // messageState 3 answers too few coins, and nothing is charged.
        assertEquals(3, Game.get(GameScreen.class, "messageState"));
        assertEquals(5, Game.get(GameScreen.class, "coins"));
        Game.waitFor(GameScreen.class, "state", PLAY);

        Game.set(GameScreen.class, "coins", 40);
        int given = 0;
        // Finds the first given cell in row-major order, where the index is 9 * row + column.
        while (Game.cell("givenDigits", given / 9, given % 9) == 0)
        {
            given++;
        }
        Game.moveTo(given / 9, given % 9);
        Game.hint(0);
        // A hint on a given cell answers with messageState 4 and costs nothing.
        assertEquals(4, Game.get(GameScreen.class, "messageState"));
        assertEquals(40, Game.get(GameScreen.class, "coins"));
    }
}
