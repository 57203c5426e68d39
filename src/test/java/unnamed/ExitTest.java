package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;

import jo.sudoku.Main;

public class ExitTest
{
    @Test
    public void exitEndsTheMidlet() throws Exception
    {
        // The main menu must be up, with the MIDlet running, before it is ended.
        Game.toMainMenu();
        assertTrue(Main.getInstance().isRunning());

        // Exit is the last entry: Up wraps to it
        Game.menu(Game.UP, Game.FIRE);
        assertFalse(Main.getInstance().isRunning());
    }
}
