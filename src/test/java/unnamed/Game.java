package unnamed;

import java.lang.reflect.Field;

import org.microemu.app.Headless;

/** Starts the game in MicroEmulator without a window and plays it through its keys. */
final class Game
{
    /**
     * Negative codes are the arrow, fire and soft keys. Digits, '#' and '*' are sent as their
     * characters.
     */
    static final int UP = -1, DOWN = -2, LEFT = -3, RIGHT = -4, FIRE = -5, LEFT_SOFT = -6, RIGHT_SOFT = -7;

    /** GameScreen states of the hint cards and the pause menu. */
    private static final int HINT = 2, PAUSED = 3;

    /** Starts the MIDlet once and answers the sound question with the given key. */
    static synchronized void start(int soundKey) throws Exception
    {
        // Synchronized with a null check, so all test classes share one emulator started once per
        // JVM.
        if (RunLoop.getInstance() == null)
        {
            // The system class loader lets the tests see the MIDlet's own static fields. Record
            // stores live in memory, so every JVM run starts with fresh preferences.
            Headless.main(new String[] {"--usesystemclassloader", "--rms", "memory", "jo.sudoku.Main"});
            waitFor(RunLoop.class, "instance", null);
            // Keys are sent only once the run loop reaches state 2.
            waitFor(RunLoop.getInstance(), "state", 2);
            press(soundKey);
        }
    }

    /** Starts the game and waits for the main menu. */
    static void toMainMenu() throws Exception
    {
        start(RIGHT_SOFT);
        waitFor(MainMenu.getInstance(), "currentMenu", null);
    }

    /** Presses the keys one by one, a frame apart. */
    static void press(int... keys) throws Exception
    {
        for (int key : keys)
        {
            RunLoop.getInstance().keyPressed(key);
            // 200 ms lets the game handle one key before the next arrives.
            Thread.sleep(200);
        }
    }

    /** Presses the keys in the menu, each once the menu animation has ended. */
    static void menu(int... keys) throws Exception
    {
        for (int key : keys)
        {
            // Each key waits for the menu animation to end, and the last wait lets the final key's
            // animation finish.
            waitFor(MainMenu.getInstance(), "animating", Boolean.FALSE);
            press(key);
        }
        waitFor(MainMenu.getInstance(), "animating", Boolean.FALSE);
    }

    /** Goes back to the main menu and selects its first entry. */
    static void toFirstEntry() throws Exception
    {
        while (!menuId().equals("main"))
        {
            menu(RIGHT_SOFT);
        }
        // Up is pressed until the first entry is selected.
        while (((Menu) get(MainMenu.getInstance(), "currentMenu")).getSelected() != 0)
        {
            menu(UP);
        }
    }

    /** Starts a new game at a difficulty from the main menu and waits for the board. */
    static void newGame(int difficulty) throws Exception
    {
        toFirstEntry();
        menu(FIRE);
        Menu menu = (Menu) get(MainMenu.getInstance(), "currentMenu");
        while (menu.getSelected() != difficulty)
        {
            // Steps toward the wanted difficulty from either side.
            menu(menu.getSelected() < difficulty ? DOWN : UP);
        }
        menu(FIRE);
        waitFor(RunLoop.getInstance(), "currentScreen", GameScreen.getInstance());
        waitFor(RunLoop.getInstance(), "state", 2);
        // skip the welcome scene and the help message
        press(RIGHT_SOFT, RIGHT_SOFT);
    }

    /** Moves the game's cursor to a cell. */
    static void moveTo(int row, int col) throws Exception
    {
        // Down and Right wrap from 8 to 0, so these loops always reach the target cell.
        while ((Integer) get(GameScreen.class, "cursorRow") != row)
        {
            press(DOWN);
        }
        while ((Integer) get(GameScreen.class, "cursorCol") != col)
        {
            press(RIGHT);
        }
    }

    /** Returns the value of a cell of one of the game's grids. */
    static int cell(String grid, int row, int col) throws Exception
    {
        // Grids are indexed [row][col], and 0 means empty.
        return ((byte[][]) get(GameScreen.class, grid))[row][col];
    }

    static SudokuBoard puzzle() throws Exception
    {
        return (SudokuBoard) get(GameScreen.class, "puzzle");
    }

    /** Returns the game's state. */
    static int gameState() throws Exception
    {
        return (Integer) get(GameScreen.class, "state");
    }

    /** Calls the friend at an index for a hint. */
    static void hint(int friend) throws Exception
    {
        press(LEFT_SOFT);
        if (gameState() != HINT)
        {
            throw new AssertionError("the hint cards are not shown");
        }
        for (int i = 0; i < friend; i++)
        {
            press(DOWN);
        }
        press(FIRE, FIRE);
    }

    /** Opens the pause menu and takes its entry at an index. */
    static void pauseEntry(int index) throws Exception
    {
        // Gives up after five Right soft presses.
        for (int i = 0; gameState() != PAUSED; i++)
        {
            if (i == 5)
            {
                throw new AssertionError("the pause menu does not open");
            }
            press(RIGHT_SOFT);
        }
        Menu menu = (Menu) get(GameScreen.getInstance(), "currentMenu");
        while (menu.getSelected() != index)
        {
            press(UP);
        }
        press(FIRE);
        // Entry 5 leaves the game, so this waits until the main menu is running again.
        if (index == 5)
        {
            waitFor(RunLoop.getInstance(), "currentScreen", MainMenu.getInstance());
            waitFor(RunLoop.getInstance(), "state", 2);
        }
    }

    /** Returns the id of the menu on the screen. */
    static String menuId() throws Exception
    {
        return ((Menu) get(MainMenu.getInstance(), "currentMenu")).getId();
    }

    /** Waits until a field holds the value (or, for null, any value). */
    static void waitFor(Object target, String name, Object value) throws Exception
    {
        // 300 tries of 50 ms allow about 15 s before failing.
        for (int i = 0; i < 300; i++)
        {
            Object current = get(target, name);
            // A null value means any non-null value will do.
            if (value == null ? current != null : value.equals(current))
            {
                // A short pause after the match lets the screen settle before the next key.
                Thread.sleep(150);
                return;
            }
            Thread.sleep(50);
        }
        throw new AssertionError(name + " never became " + (value == null ? "set" : value) + ", is " + get(target, name));
    }

    static Object get(Object target, String name) throws Exception
    {
        // A Class target reads a static field. getDeclaredField finds only fields declared by that
        // class itself.
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(target instanceof Class ? null : target);
    }

    static void set(Object target, String name, Object value) throws Exception
    {
        Class<?> type = target instanceof Class ? (Class<?>) target : target.getClass();
        Field field = type.getDeclaredField(name);
        field.setAccessible(true);
        field.set(target instanceof Class ? null : target, value);
    }
}
