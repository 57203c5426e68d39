/*
 * Plays through each pause-menu entry and checks what it does. It then saves a game, leaves to the
 * main menu and continues, once with memory intact and once with the preferences and board fields
 * cleared as after a restart. enterOneDigit finds the first cell with neither a given nor a user
 * digit and types its solution. Both tests rely on the game started in the class setup.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import org.junit.BeforeClass;
import org.junit.Test;

public class PauseTest
{
    /**
     * Values of the game screen's state as returned by Game.gameState.
     */
    private static final int PLAY = 1, PAUSE = 3;

    @BeforeClass
    public static void start() throws Exception
    {
        Game.toMainMenu();
        Game.newGame(0);
    }

    /** Enters the solution in the first empty cell and returns the cell. */
    private static int[] enterOneDigit() throws Exception
    {
        // Scans row by row, with i / 9 giving the row and i % 9 the column; returns null when no
        // cell is empty.
        for (int i = 0; i < 81; i++)
        {
            if (Game.cell("givenDigits", i / 9, i % 9) == 0 && Game.cell("userDigits", i / 9, i % 9) == 0)
            {
                Game.moveTo(i / 9, i % 9);
                // The key code is the digit's character, so a solution of 7 presses '7'.
                Game.press('0' + Game.puzzle().getSolutionAt(i / 9, i % 9));
                return new int[] {i / 9, i % 9};
            }
        }
        return null;
    }

    @Test
    public void everyPauseEntryDoesItsJob() throws Exception
    {
        // Entry 0 resumes play.
        Game.pauseEntry(0);
        assertEquals(PLAY, Game.gameState());

        int[] cell = enterOneDigit();
        assertNotEquals(0, Game.cell("userDigits", cell[0], cell[1]));
        // Entry 1 clears the entered digit and leaves the game paused.
        Game.pauseEntry(1);
        assertEquals(0, Game.cell("userDigits", cell[0], cell[1]));
        assertEquals(PAUSE, Game.gameState());

        SoundPlayer.setSoundEnabled(true);
        // Entry 3 is the sound choice: up then fire switches sound off, and fire alone switches it
        // back on.
        Game.pauseEntry(3);
        Game.press(Game.UP, Game.FIRE);
        assertFalse(SoundPlayer.isSoundEnabled());
        Game.pauseEntry(3);
        Game.press(Game.FIRE);
        assertTrue(SoundPlayer.isSoundEnabled());

        // Entry 2 with up, up and fire starts a new game at difficulty 2; the board copy proves
        // that the cells changed.
        byte[][] board = Game.puzzle().copyCells();
        Game.pauseEntry(2);
        Game.press(Game.UP, Game.UP, Game.FIRE);
        assertEquals(PLAY, Game.gameState());
        assertEquals(2, Preferences.getInstance().getInt("DIFFICULTY", -1));
        assertFalse(java.util.Arrays.deepEquals(board, Game.puzzle().copyCells()));

        // Entry 5 returns to the main menu.
        Game.pauseEntry(5);
        assertEquals("main", Game.menuId());
    }

    @Test
    public void saveAndContinueBringBackTheBoardAlsoAfterARestart() throws Exception
    {
        // Starts its own game only when the game screen is not showing, because the other test may
        // have left the main menu on screen.
        if (Game.get(RunLoop.getInstance(), "currentScreen") != GameScreen.getInstance())
        {
            Game.newGame(1);
        }
        int[] cell = enterOneDigit();
        int[] noted = enterOneDigit();
        // Moving away and back around '#', 1 and 2 is expected to leave notes 1 and 2 on the
        // second cell's row, as the last check reads.
        Game.press(Game.DOWN, Game.UP, '#', '1', '2', Game.DOWN, Game.UP);
        // The coins are written straight into the field, so the value 17 can only come back
        // through the save.
        Game.set(GameScreen.class, "coins", 17);
        byte[][] given = Game.puzzle().copyCells();

        for (int run = 0; run < 2; run++)
        {
            // Entry 4 saves the game: the SAVE flag is set, and Continue becomes the first
            // main-menu item.
            Game.pauseEntry(4);
            assertTrue(Preferences.getInstance().getBoolean("SAVE", false));
            Game.waitFor(RunLoop.getInstance(), "currentScreen", MainMenu.getInstance());
            Game.waitFor(RunLoop.getInstance(), "state", 2);
            Game.toFirstEntry();
            Menu main = (Menu) Game.get(MainMenu.getInstance(), "currentMenu");
            assertEquals("ID_CONTINUE", ((MenuItem) main.items.elementAt(0)).getLabel());

            // The second run wipes the board, notes, coins and cached preferences, so only the
            // saved record can restore them.
            if (run == 1)
            {
                // as after a restart: nothing in memory but the record store
                Game.set(Preferences.class, "instance", null);
                Game.set(GameScreen.class, "givenDigits", new byte[9][9]);
                Game.set(GameScreen.class, "userDigits", new byte[9][9]);
                Game.set(GameScreen.class, "wrongDigits", new byte[9][9]);
                Game.set(GameScreen.class, "notes", null);
                Game.set(GameScreen.class, "coins", 0);
                GameScreen.firstFrame = true;
            }
            // Fire on Continue reopens the game screen; both waits let the run loop finish
            // switching before the checks.
            Game.menu(Game.FIRE);
            Game.waitFor(RunLoop.getInstance(), "currentScreen", GameScreen.getInstance());
            Game.waitFor(RunLoop.getInstance(), "state", 2);

            assertEquals(PLAY, Game.gameState());
            assertTrue(java.util.Arrays.deepEquals(given, Game.puzzle().copyCells()));
            // The board copy made before saving holds the entered digit at that cell, so the user
            // digits must bring it back.
            assertEquals(given[cell[0]][cell[1]], Game.cell("userDigits", cell[0], cell[1]));
            assertEquals(17, Game.get(GameScreen.class, "coins"));
            ByteStream notes = (ByteStream) ((Vector) Game.get(GameScreen.class, "notes")).lastElement();
            assertEquals(noted[0], notes.row);
            assertArrayEquals(new byte[] {1, 2, 0, 0}, notes.data);
        }
    }
}
