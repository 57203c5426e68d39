package unnamed;

import javax.microedition.lcdui.Canvas;

public final class KeyFilter
{

   private static boolean pending = false;
   private static boolean active = false;
   public static boolean enabled = false;

    /**
     * Returns digit, star and pound key codes, and negative codes from -1 to -10, unchanged; any
     * other code becomes Integer.MIN_VALUE.
     */
    public static int filterKey(int key) {
        // The range test works because MIDP defines KEY_NUM0 through KEY_NUM9 as consecutive codes
        // 48 to 57.
        if (key == Canvas.KEY_POUND || key == Canvas.KEY_STAR || (key >= Canvas.KEY_NUM0 && key <= Canvas.KEY_NUM9))
            return key;
        else if (key < 0 && key >= -10)
            return key;
        else
            return Integer.MIN_VALUE;
    }

}
