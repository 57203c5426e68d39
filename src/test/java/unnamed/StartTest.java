/*
 * Starts the game answering Yes to the sound question, then follows the splash screen's states
 * until the main menu has a current menu. A second test checks the loading bar drawn at half
 * progress.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Test;

import jo.sudoku.Main;

public class StartTest
{
    @Test
    public void yesTurnsSoundOnThenTheLogoPlaysAndTheMainMenuOpens() throws Exception
    {
        Game.start(Game.FIRE);
        assertTrue(SoundPlayer.isSoundEnabled());

        Vector<Object> states = new Vector<>();
        // Fails if the splash has not handed over within 20 seconds; each distinct state seen is
        // collected, polling every 20 ms.
        long end = System.currentTimeMillis() + 20000;
        while (Game.get(MainMenu.getInstance(), "currentMenu") == null)
        {
            assertTrue("the splash never ends", System.currentTimeMillis() < end);
            Object state = Game.get(SplashScreen.getInstance(), "state");
            if (!states.contains(state))
            {
                states.addElement(state);
            }
            Thread.sleep(20);
        }
        assertTrue(states.contains(1));
        assertTrue(states.contains(3));
        // the logo's steps end on their target
        assertEquals(10, Sprite.stepToward(0, 10, 1));
        assertEquals("main", Game.menuId());
        assertTrue(SoundPlayer.isSoundEnabled());
    }

    @Test
    public void theLoadingBarGrowsWithTheProgress() throws Exception
    {
        Game.start(Game.FIRE);
        Image screen = Image.createImage(240, 320);
        // Paints the overlay at progress 50 into a 240 by 320 image. On row 160 the pixel at x 60
        // is white, inside the bar, and the pixel at x 180 is black, beyond it; the alpha byte is
        // masked off before comparing.
        Main.getInstance().paintOverlay(screen.getGraphics(), 50);

        int[] pixel = new int[1];
        screen.getRGB(pixel, 0, 1, 60, 160, 1, 1);
        assertEquals(0xFFFFFF, pixel[0] & 0xFFFFFF);
        screen.getRGB(pixel, 0, 1, 180, 160, 1, 1);
        assertEquals(0x000000, pixel[0] & 0xFFFFFF);
    }
}
