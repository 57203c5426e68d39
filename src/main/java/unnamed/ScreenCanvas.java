package unnamed;

import javax.microedition.lcdui.Canvas;
import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

import jo.sudoku.Main;

/**
 * Canvas with the game's screen size and the drawing helpers shared by all screens.
 */
public abstract class ScreenCanvas extends Canvas
{
    /** Screen size the game draws for. */
    protected int width;
    protected int height;

    /**
     * Holds the last canvas constructed. The static size getters throw until one exists.
     */
    private static ScreenCanvas screen = null;

    /** Bitmap font used by drawString. */
    private static TextRenderer font = null;

    protected ScreenCanvas()
    {
        this(0, 0);
    }

    protected ScreenCanvas(int w, int h)
    {
        width = w;
        height = h;

        screen = this;
    }

    public final void setSize(int w, int h)
    {
        width = w;
        height = h;
    }

    public final void setBacklight(boolean on)
    {
        // The light is held for 15000 ms, and 0 ends it.
        Main.getInstance().display.flashBacklight(on ? 15000 : 0);
    }

    public static int getScreenWidth()
    {
        return screen.width;
    }

    public static int getScreenHeight()
    {
        return screen.height;
    }

    public static int getCenterX()
    {
        return screen.width / 2;
    }

    public static int getCenterY()
    {
        return screen.height / 2;
    }

    /**
     * A single font is shared by every screen, so the last call wins for all of them.
     */
    public static void setFont(Graphics g, TextRenderer theFont)
    {
        font = theFont;
    }

    public static void drawString(Graphics g, String text, int x, int y, int anchor)
    {
        font.drawText(g, text, x, y, anchor);
    }

    /** Draws numbers and typed names, which keep their order in every language. */
    public static void drawArabicString(Graphics g, String text, int x, int y, int anchor)
    {
        font.drawText(g, text, x, y, anchor);
    }

    public static void drawImage(Graphics g, Image image, int x, int y, int anchor)
    {
        if (image != null)
        {
            g.drawImage(image, x, y, anchor);
        }
    }

    /** Draws the part (sx, sy, w, h) of an image with its top left corner at (x, y). */
    public static void drawImageClipped(Graphics g, Image image, int sx, int sy, int w, int h, int x, int y)
    {
        // The clip is saved because clipRect only narrows it. Restoring it keeps the rest of the
        // frame from being cut to this rectangle.
        int clipX = g.getClipX();
        int clipY = g.getClipY();
        int clipWidth = g.getClipWidth();
        int clipHeight = g.getClipHeight();

        g.clipRect(x, y, w, h);
        // Shifting the image by (-sx, -sy) puts its point (sx, sy) at (x, y).
        g.drawImage(image, x - sx, y - sy, Graphics.LEFT | Graphics.TOP);
        g.setClip(clipX, clipY, clipWidth, clipHeight);
    }

    /** Fills a rectangle with a colour of the given alpha (0-255). */
    public static void fillArgbRect(Graphics g, int x, int y, int w, int h, int alpha, int rgb)
    {
        // This needs one int per pixel: a full 240 x 320 screen takes 76800 ints per call.
        int[] pixels = new int[w * h];
        // Masking rgb keeps its top byte from changing the alpha.
        int argb = (alpha << 24) | (rgb & 0xFFFFFF);

        for (int i = 0; i < pixels.length; i++)
        {
            pixels[i] = argb;
        }
        // processAlpha is true, because otherwise the alpha byte would be ignored.
        g.drawRGB(pixels, 0, w, x, y, w, h, true);
    }

    public static int stringWidth(TextRenderer theFont, String text)
    {
        return theFont.measureWidth(text);
    }
}
