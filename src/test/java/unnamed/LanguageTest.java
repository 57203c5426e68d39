/*
 * Drives the options menu to switch the language to Arabic and back, and checks that menu and game
 * texts change with it. It also checks that the choice survives a reset of the preferences and of
 * the locale lists, and that five bitmap fonts have a glyph for every character of the Arabic
 * string table. chooseLanguage walks from the first main-menu entry to the language list. The
 * tests share the emulator state reached in the class setup.
 */
package unnamed;

import static org.junit.Assert.*;

import java.util.Vector;

import javax.microedition.lcdui.Image;

import org.junit.BeforeClass;
import org.junit.Test;

import jo.sudoku.Main;

public class LanguageTest
{
    @BeforeClass
    public static void start() throws Exception
    {
        Game.toMainMenu();
    }

    /**
     * Down, fire, down, fire opens the language list from the first entry. If the wanted index is
     * already selected, fire alone picks it. Otherwise one down step must reach it, which holds
     * for the indices 0 and 1 used here.
     */
    private static void chooseLanguage(int index) throws Exception
    {
        Game.toFirstEntry();
        Game.menu(Game.DOWN, Game.FIRE, Game.DOWN, Game.FIRE);
        assertEquals("language", Game.menuId());
        Menu menu = (Menu) Game.get(MainMenu.getInstance(), "currentMenu");
        Game.menu(menu.getSelected() == index ? Game.FIRE : Game.DOWN, Game.FIRE);
        assertEquals("options", Game.menuId());
    }

    @Test
    public void arabicSwitchesEveryTextAndIsKeptForTheNextStart() throws Exception
    {
        // a game in English first, so that its texts are loaded once
        Game.newGame(0);
        // Kept so the Arabic error hint can later be shown to differ from the English one.
        String englishError = Assets.errorHints[0];
        Game.pauseEntry(5);

        chooseLanguage(1);
        assertEquals(1, Localization.getLocale());
        assertEquals(ArabicText.shapeArabic("\u0644\u0639\u0628\u0629 \u062C\u062F\u064A\u062F\u0629"), Localization.translate("ID_NEW_GAME"));
        // Drawing the menu, and later the game screen, into an off-screen 240 by 320 image runs
        // the Arabic rendering path; any exception fails the test.
        Image screen = Image.createImage(240, 320);
        MainMenu.getInstance().render(screen.getGraphics());

        Game.newGame(0);
        assertTrue(ArabicText.containsArabicForms(Assets.wsHints[0]));
        assertTrue(ArabicText.containsArabicForms(Assets.infoLines[0]));
        assertTrue(ArabicText.containsArabicForms(Assets.errorHints[0]));
        assertNotEquals(englishError, Assets.errorHints[0]);
        GameScreen.getInstance().render(screen.getGraphics());
        Game.pauseEntry(5);

        // the next start reads the language from the preferences
        Game.set(Preferences.class, "instance", null);
        assertEquals("ar", Preferences.getInstance().getString("LANG", null));
        // Emptying both locale lists and the index makes loadLocales rebuild them as on a fresh
        // start.
        Game.set(Localization.class, "localeIds", new Vector());
        Game.set(Localization.class, "localeNames", new Vector());
        Game.set(Localization.class, "currentIndex", 0);
        // also on a device that names no locale
        String device = System.clearProperty("microedition.locale");
        Localization.loadLocales(Main.getConfig().findChildById("locales"));
        System.setProperty("microedition.locale", device);
        assertEquals(1, Localization.getLocale());

        chooseLanguage(0);
        assertEquals(0, Localization.getLocale());
        assertEquals("NEW GAME", Localization.translate("ID_NEW_GAME"));
    }

    @Test
    public void theFontsDrawEveryLetterOfTheArabicTexts() throws Exception
    {
        // Each child of the parsed Arabic table holds one string.
        XmlNode strings = new XmlParser().parse(PakInputStream.open("/strings.ar"), true);
        String[] fonts = {"/mainmenu.map", "/mainmenu_s.map", "/score.map", "/say.map", "/pausemenu.map"};
        for (String name : fonts)
        {
            TextRenderer font = TextRenderer.create(name, 0);
            for (int i = 0; i < strings.childCount(); i++)
            {
                String text = strings.childAt(i).getContent();
                for (int c = 0; c < text.length(); c++)
                {
                    // A zero width for a one-character string means the font has no glyph for it;
                    // the message gives the font and the character in hex.
                    assertTrue(name + " lacks " + Integer.toHexString(text.charAt(c)), font.measureWidth(text.substring(c, c + 1)) > 0);
                }
            }
        }
    }
}
