/*
 * Drives the main menu by key presses through the sound, vibrate, high-score, help and about
 * screens. It checks the menu id reached and what is kept in the preferences. Every test starts at
 * the first entry of the main menu, reached once for the class and again before each test, so each
 * key sequence is counted from there. The last test builds a small Menu tree directly, then
 * reselects the main menu's entry so the shared command slots go back to it.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;

public class MainMenuTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Game.toMainMenu();
    }

    @Before
    public void toTheFirstEntry() throws Exception
    {
        Game.toFirstEntry();
    }

    @Test
    public void noAtTheSoundQuestionLeavesSoundOff() throws Exception
    {
        // Sound is expected off right after the class setup reached the main menu.
        assertFalse(SoundPlayer.isSoundEnabled());
        assertEquals("main", Game.menuId());
    }

    @Test
    public void subMenusOpenAndGoBack() throws Exception
    {
        // The second main entry opens Options, whose first entry opens Sound; each right soft key
        // press goes back one level.
        Game.menu(Game.DOWN, Game.FIRE);
        assertEquals("options", Game.menuId());
        Game.menu(Game.FIRE);
        assertEquals("sound", Game.menuId());
        Game.menu(Game.RIGHT_SOFT);
        assertEquals("options", Game.menuId());
        Game.menu(Game.RIGHT_SOFT);
        assertEquals("main", Game.menuId());
    }

    @Test
    public void soundOnAndOffFollowTheOption() throws Exception
    {
        // the sound menu preselects Off while sound is off
        Game.menu(Game.DOWN, Game.FIRE, Game.FIRE, Game.UP, Game.FIRE);
        assertTrue(SoundPlayer.isSoundEnabled());
        assertEquals("options", Game.menuId());
        // Fire reopens Sound, down selects Off, and fire picks it; the right soft key then leaves
        // Options for the main menu.
        Game.menu(Game.FIRE, Game.DOWN, Game.FIRE, Game.RIGHT_SOFT);
        assertFalse(SoundPlayer.isSoundEnabled());
        assertEquals("main", Game.menuId());
    }

    @Test
    public void vibrateOffIsKeptInTheRecordStore() throws Exception
    {
        // The third Options entry opens Vibrate. One down and fire pick its second choice, which
        // the stored value below shows to be Off.
        Game.menu(Game.DOWN, Game.FIRE, Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals("vibrate", Game.menuId());
        Game.menu(Game.DOWN, Game.FIRE, Game.RIGHT_SOFT);
        assertEquals("main", Game.menuId());

        // The default of true passed to getBoolean proves that a stored false was read back after
        // the cache was dropped.
        Game.set(Preferences.class, "instance", null);
        assertFalse(Preferences.getInstance().getBoolean("VIBRATE", true));
    }

    @Test
    public void highScoresShowEightRowsAndLeftRightWalkAllTables() throws Exception
    {
        // Difficulty 2 is set only for this test and put back to 0 at the end.
        Preferences.getInstance().putInt(2, "DIFFICULTY");
        Game.menu(Game.DOWN, Game.DOWN, Game.FIRE);
        assertEquals("hiscore", Game.menuId());

        Vector[][] scores = Sprite.loadScores();
        // Four right presses walk the three tables and come round once more, since the page index
        // is taken modulo 3. Each page is rendered off-screen and must hold eight names and eight
        // times.
        for (int page = 0; page < 4; page++)
        {
            assertEquals(8, scores[page % 3][0].size());
            assertEquals(8, scores[page % 3][1].size());
            MainMenu.getInstance().render(Image.createImage(240, 320).getGraphics());
            Game.menu(Game.RIGHT);
        }
        // After four rights and three lefts, the page offset is expected to be 1.
        Game.menu(Game.LEFT, Game.LEFT, Game.LEFT);
        MainMenu.getInstance().render(Image.createImage(240, 320).getGraphics());
        assertEquals(1, Game.get(MainMenu.getInstance(), "pageOffset"));

        Game.menu(Game.RIGHT_SOFT);
        assertEquals("main", Game.menuId());
        Preferences.getInstance().putInt(0, "DIFFICULTY");
    }

    @Test
    public void helpAndAboutTurnTheirPagesAndReturn() throws Exception
    {
        // down 3 opens Help and down 4 opens About. Fire turns pages until the main menu is back,
        // and more than nine pages fails the test. Help must have more than one page.
        for (int down = 3; down <= 4; down++)
        {
            Game.toFirstEntry();
            for (int i = 0; i < down; i++)
            {
                Game.menu(Game.DOWN);
            }
            Game.menu(Game.FIRE);
            assertEquals(down == 3 ? "help" : "about", Game.menuId());
            int pages = 0;
            while (!Game.menuId().equals("main"))
            {
                assertTrue("too many pages", ++pages < 10);
                Game.menu(Game.FIRE);
            }
            assertTrue(pages > 1 || down == 4);
        }

        // help left before its last page opens again at its first
        Game.toFirstEntry();
        // Three downs and fire open Help, and the second fire turns to page 1. The soft key then
        // leaves, and fire opens Help again at page 0.
        Game.menu(Game.DOWN, Game.DOWN, Game.DOWN, Game.FIRE, Game.FIRE);
        assertEquals(1, Game.get(MainMenu.getInstance(), "pageNo"));
        Game.menu(Game.RIGHT_SOFT, Game.FIRE);
        assertEquals("help", Game.menuId());
        assertEquals(0, Game.get(MainMenu.getInstance(), "pageNo"));
    }

    @Test
    public void anItemGoesInAtItsAnchorAndBackFromAnOuterMenuShowsTheMenuReached() throws Exception
    {
        // Each Menu reports the menu it shows through the callback, collected in shown.
        Vector<Menu> shown = new Vector<>();
        Menu menu = new Menu(shown::addElement);
        MenuItem first = new MenuItem(null, 1, "FIRST");
        // Inserting at index 0 puts the item first. Nothing has been selected yet, so
        // getSelectedItem is null.
        menu.insertItem(first, 0);
        assertSame(first, menu.items.elementAt(0));
        assertNull(menu.getSelectedItem());

        BoundItem open = new BoundItem(null, 2, "OPEN");
        open.setChild(new Menu(shown::addElement));
        menu.insertItem(open, 1);
        assertSame(open, menu.items.elementAt(1));

        // Activating a bound item makes its child the active menu; goBack returns to the parent
        // and reports it through the callback.
        open.activate();
        assertSame(open.getChild(), menu.getActiveMenu());
        menu.goBack();
        assertSame(menu, menu.getActiveMenu());
        assertSame(menu, shown.lastElement());

        // the command slots are shared: hand them back to the main menu
        Menu main = (Menu) Game.get(MainMenu.getInstance(), "currentMenu");
        // Reselecting the current entry is enough to hand the command slots back.
        main.setSelected(main.getSelected());
    }
}
