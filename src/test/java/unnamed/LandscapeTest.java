/*
 * Boots the game in the headless emulator on a 320 by 240 resizable device, checks that the
 * landscape message appears, and checks that a key press leaves the splash screen's state
 * unchanged.
 */
package unnamed;

import static org.junit.Assert.*;

import org.junit.Test;
import org.microemu.app.Headless;

import jo.sudoku.Main;

public class LandscapeTest
{
    @Test
    public void aTurnedScreenShowsTheLandscapeMessage() throws Exception
    {
        Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "--resizableDevice", "320", "240", "jo.sudoku.Main"});
        // Polls at most 100 times, 50 ms apart, which is about five seconds, for the game to fill
        // its landscape lines.
        for (int i = 0; i < 100 && Main.landscapeLines == null; i++)
        {
            Thread.sleep(50);
        }
        assertTrue(RunLoop.getInstance().isFullSize());
        assertEquals("PLEASE TURN", Main.landscapeLines.elementAt(0));

        // keys are ignored until the phone is turned
        Game.press(Game.FIRE);
        assertEquals(0, Game.get(SplashScreen.getInstance(), "state"));
    }
}
