/*
 * Cuts one source image into rectangles and builds drawable frames from them. frameRects holds the
 * rectangles, each frameDefs entry lists the parts drawn for one frame (a rectangle index and an
 * offset), and order maps a requested frame number to a definition. The tables come from a
 * NIBE-headed binary table, a headerless table of 12-byte records, or an even grid of equal cells.
 * drawFrame and drawCell paint through ScreenCanvas.drawImageClipped. Unrelated static helpers
 * also live here: score storage in Preferences, string splitting and word wrapping, byte-row
 * copying, and stepping a value toward a target.
 */
package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

public class Sprite
{
    // attributes ----------------------------------------------------------------------
    /** total number of frames in this sprite */
    private int frameCount, order[], columns, rows;
    /**
     * Indexed by SpriteCell.index, not by frame number.
     */
    private SourceRect frameRects[];
    /** frame definitions: frameDefs[i] defines the arrangement of the 
      * Cells comprising frame i */
    private FrameDef frameDefs[];
    /** source image: contains all the graphics for the cells used by
      * this sprite. */
    private Image image;

    // public methods ------------------------------------------------------------------
    // constructors --------------------------------------------------------------------
    public Sprite(Image image, byte[] data)    {
        // Every bad argument is reported as a NullPointerException, including data shorter than
        // the 4-byte header.
        if (data == null)
            throw new NullPointerException("Sprite: wrong arguments null");
        if (data.length < 4)
            throw new NullPointerException("Sprite: wrong arguments < 4");
        if (image == null) 
            throw new NullPointerException("Image: wrong arguments null");
        if (image == null || data == null || data.length < 4)
            throw new NullPointerException("Sprite: wrong arguments");
        // The first four bytes, decoded with the platform charset, pick the format; headerless
        // data is parsed from offset 0, so its first bytes are already frame data.
        String header = new String(data, 0, 4);    // read header as chars
        if (header.equals("NIBE")) 
            parseNibFormat(data, 4);
        else 
            parseRawFormat(data, 0);
        this.image = image;
        // order starts as the identity mapping, so frame i draws frameDefs[i].
        order = new int[ frameDefs.length ];
        for (int i = 0; i < frameDefs.length ; i++ ) {
            order[i] = i;
        }
    }
    
    public Sprite(final int columns, final int rows, final Image image) {
        // Cell size is the image size divided by the grid: a 120x40 image with 6 columns and 2
        // rows gives 20x20 cells.
        this(image, image.getWidth() / columns, image.getHeight() / rows);
    }
    
    private Sprite(final Image image, final int cellWidth, final int cellHeight) {
        int i, j;
        final int width = image.getWidth(), height = image.getHeight();
        if (image == null) 
            throw new NullPointerException();
        if (cellWidth <= 0 || cellHeight <= 0) 
            throw new IllegalArgumentException();
        // The width must be an exact multiple of cellWidth: with width 100 and cellWidth 30,
        // 100/30*30 is 90, so this throws.
        if (width / cellWidth * cellWidth != width)     {
            throw new IllegalArgumentException();
        }
        if (height / cellHeight * cellHeight != height)  {
            throw new IllegalArgumentException();
        }
        this.image = image;
        //Create cells and frames
        frameCount = (height / cellHeight)*(width / cellWidth);
        frameRects = new SourceRect[frameCount];
        frameDefs = new FrameDef[frameCount];
        order = new int[frameCount];
        // rows and columns are set only by this constructor; in parsed sprites they stay 0.
        rows = height / cellHeight;
        columns = width / cellWidth;
        for (i = 0; i < rows; i ++) {
            for (j = 0; j < columns; j ++) {
                // Row-major numbering: with 6 columns, row 1 column 2 is cell 8, whose rectangle
                // starts at 2*cellWidth, cellHeight.
                final int index = i * columns + j;
                SourceRect cellRect = new SourceRect(this);
                cellRect.originX = j * cellWidth;
                cellRect.originY = i * cellHeight;
                cellRect.cellWidth = cellWidth;
                cellRect.cellHeight = cellHeight;
                SpriteCell cell = new SpriteCell(this);
                cell.index = index;
                cell.offsetX = 0;
                cell.offsetY = 0;
                FrameDef frameDef = new FrameDef(this);
                // Each grid frame has exactly one part, which uses the rectangle of the same index
                // at offset zero.
                frameDef.parts = new SpriteCell[1];
                frameDef.parts[0] = cell;
                frameRects[index] = cellRect;
                frameDefs[index] = frameDef;
                order[index] = index;
            }
        }
    }
    
    /**
     * Leaves every table null, so the drawing and size methods need one of the other constructors
     * first.
     */
    public Sprite() { }
    
    // public static methods -----------------------------------------------------------
    
    public final void drawCell(final Graphics g, final int x, final int y, final int row, final int column) {
        // Rows or columns at or past the grid size draw nothing; for parsed sprites rows and
        // columns are 0, so every non-negative cell is skipped.
        if (row >= rows || column >= columns) 
            return;
        final int index = row * columns + column;
        // The grid index is passed on as a frame number, so it still goes through order.
        drawFrame(g, x, y, index);
    }
    
     private static int readShort(final byte[] data, final int index) {
		// Big-endian 16-bit read, sign-extended by the short cast: bytes 0xFF 0xFE give -2, and
		// 0x01 0x00 gives 256.
		return (short)(((data[index] & 0xff) << 8) | (data[index + 1] & 0xff));
	}

    
	/**
	 * Layout after the header: a rectangle count, then x, y, w, h per rectangle (8 bytes each),
	 * then a frame count, then for each frame a part count followed by a rectangle index, offsetX
	 * and offsetY per part (6 bytes each). A negative count throws NegativeArraySizeException, and
	 * truncated data throws ArrayIndexOutOfBoundsException.
	 */
	private boolean parseNibFormat(final byte[] data, int index) {
		int i, j, count, x, y, w, h;
        if (index >= data.length) 
            return false;
		count = readShort(data, index);
		index += 2;
		frameRects = new SourceRect[ count ];
		for (i = 0; i < count; i++)  {
			x = readShort(data, index);
			y = readShort(data, index + 2);
			w = readShort(data, index + 4);
			h = readShort(data, index + 6);
			index += 8;
			SourceRect sr = new SourceRect(this);
			sr.originX  = x;
			sr.originY  = y;
			sr.cellWidth  = w;
			sr.cellHeight = h;
            frameRects[i] = sr;
		}
		// The frame table begins right after the rectangles: with 3 rectangles it starts at byte 4
		// + 2 + 24 = 30.
		frameCount = readShort(data, index);
		index += 2;
		frameDefs = new FrameDef[ frameCount ];
		for (i = 0; i < frameCount; i++) {
			int partCount = readShort(data, index);
			index += 2;
			SpriteCell[] parts = new SpriteCell[partCount];
			for (j = 0; j < partCount; j++) {
				int partCode  = readShort(data, index);
				int partOffX  = readShort(data, index + 2);
				int partOffY  = readShort(data, index + 4);
				index += 6;
				SpriteCell part = new SpriteCell(this);
				// The part index refers to a rectangle in frameRects, so frames can share or reuse
				// rectangles.
				part.index      = partCode;
				part.offsetX    = partOffX;
				part.offsetY    = partOffY;
				parts[j] = part;
			}
			frameDefs[i] = new FrameDef(this);
			frameDefs[i].parts = parts;
		}
		return true;
	}
    
	/**
	 * Each 12-byte record holds x, y, w, h, offsetX and offsetY, and frame i uses rectangle i as
	 * its single part; 36 bytes give 3 frames, the second at bytes 12 to 23.
	 */
	private boolean parseRawFormat(final byte[] data, int index) {
		if (data.length%12 != 0) {
			return false;
		}
		// The offset argument is replaced with 0, so parsing always starts at the first byte.
		index = 0;
		frameCount = data.length / 12;
		frameRects = new SourceRect[ frameCount ];
		frameDefs = new FrameDef[ frameCount ];
		for (int i = 0; i < frameCount; i++)  {
			int x  = readShort(data, index);
			int y  = readShort(data, index + 2);
			int w  = readShort(data, index + 4);
			int h  = readShort(data, index + 6);
			SourceRect sr = new SourceRect(this);
			sr.originX  = x;
			sr.originY  = y;
			sr.cellWidth  = w;
			sr.cellHeight = h;
			int partCode  = i;
			int partOffX  = readShort(data, index + 8);
			int partOffY  = readShort(data, index + 10);
			SpriteCell part = new SpriteCell(this);
			part.index      = partCode;
			part.offsetX    = partOffX;
			part.offsetY    = partOffY;
			FrameDef frame = new FrameDef(this);
            frame.parts = new SpriteCell[1];
            frame.parts[0] = part;
            frameRects[i] = sr;
            frameDefs[i] = frame;
			index += 12;
		}
		return true;
	}
    
	public final int getFrameWidth(int frame) {
		int i, min, max;
		// measured on the first frame
		FrameDef f = frameDefs[order[0]];
		// determine right edge
		min = Integer.MIN_VALUE;
		// The width runs from the leftmost part offset to the furthest right edge: parts at
		// offsetX 0 with width 10 and offsetX 8 with width 16 give 24 - 0 = 24.
		for (i = 0; i < f.parts.length; i++) {
			SpriteCell part = f.parts[i];
			SourceRect cell = frameRects[part.index];
			max = part.offsetX + cell.cellWidth;
			min = Math.max(min, max);
		}
        // determine left edge
		f = frameDefs[order[0]];
		max = Integer.MAX_VALUE;
		for (i = 0; i < f.parts.length; i++)  {
			max = Math.min(max, f.parts[i].offsetX);
		}
		return (min - max);
	}
    
   	public final int getFrameHeight(int frame) {
		int i, min, max;
		// measured on the first frame
		FrameDef f = frameDefs[order[0]];
		// determine bottom edge
		min = Integer.MIN_VALUE;
		// Same measure on the vertical axis: the largest offsetY + cellHeight minus the smallest
		// offsetY.
		for (i = 0; i < f.parts.length; i++) {
			SpriteCell part = f.parts[i];
			SourceRect cell = frameRects[part.index];
			max = part.offsetY + cell.cellHeight;
			min = Math.max(min, max);
		}
        // determine top edge
		f = frameDefs[order[0]];
		max = Integer.MAX_VALUE;
		for (i = 0; i < f.parts.length; i++)  {
			max = Math.min(max, f.parts[i].offsetY);
		}
		return (min - max);
	}
    
    public final void drawFrame(final Graphics g, final int x, final int y, final int frame) {
        SpriteCell part;
        SourceRect rect;
        // The frame number goes through order and is not range-checked, so an out-of-range number
        // throws ArrayIndexOutOfBoundsException.
        FrameDef def = frameDefs[order[frame]];
        // Parts are painted in array order, each at the given position plus its own offset.
        for (int i = 0; i < def.parts.length; i++) {
            part = def.parts[i];
            rect = frameRects[part.index];
            ScreenCanvas.drawImageClipped(g, image, rect.originX, rect.originY, rect.cellWidth, rect.cellHeight, x + part.offsetX, y + part.offsetY);
        }
    }
    
    // Static accessors methods --------------------------------------------------------
    public static int stepToward(final int value, final int target, final int step) {
        // step acts as a divisor, so a larger step gives a shorter move: value 0, target 100, step
        // 10 moves by min(110/10, 100) = 11; value 0, target 5, step 10 moves by 1. The move never
        // passes the target, the fallback below forces at least one unit, and step 0 throws
        // ArithmeticException.
        int path;
        if (target == value) 
            return value;
        if (target > value) {
            path = Math.min((target - value + step) / step, target - value);
        } else {
            path = -1 * Math.min((value - target + step) / step, value - target);
        }
        if (path == 0 && target != value) {
            path = value > target ? -1 : 1;
        }
        return value + path;
    }
    
    public static Vector[][] loadScores() {
        // Row i holds the Vector stored under NAME_i and the one stored under SCORE_i.
        Vector[][] scoresVectors = new Vector[3][2];
        for (int i = 0; i < scoresVectors.length; i++)        {
            scoresVectors[i][0] = Preferences.getInstance().getVector("NAME_" + i);
            scoresVectors[i][1] = Preferences.getInstance().getVector("SCORE_" + i);
        }
        return scoresVectors;
    }
    
    /**
     * The mirror of loadScores: each row needs at least two entries, and the preferences are saved
     * once after all rows are written.
     */
    public static void saveScores(final Vector[][] scoreVectors) {
        for (int i=0; i<scoreVectors.length; i++)  {
            Preferences.getInstance().putVector(scoreVectors[i][0], "NAME_" + i);
            Preferences.getInstance().putVector(scoreVectors[i][1], "SCORE_" + i);
        }
        Preferences.getInstance().save();
    }
    
    /**
     * Consecutive or leading separators yield empty strings, a trailing separator adds no empty
     * element, and an empty string gives an empty Vector: "a,b" with ',' gives "a", then "b",
     * found through the last-character branch.
     */
    public static Vector splitString(final String str, final char pattern) {
        Vector<String> toSplit = new Vector<>();
        char[] string = str.toCharArray();
        int last = 0, pos = 0;
        for (int i = 0; i < string.length; i++) {
            if (string[i] == pattern) {
                toSplit.addElement( String.valueOf(string, last, pos - last) );
                last = ++pos;
            } else  if (i == string.length - 1) {
                toSplit.addElement( String.valueOf(string, last, pos - last + 1) );
            } else pos++;
        }
        return toSplit;
    }
    
    public static Vector wrapText(final String text, final TextRenderer font, final int width) {
		Vector vec = new Vector<>();
		int i;
		// Text that fits comes back as a single line; otherwise words are added greedily while the
		// word plus the current line and a joining space still fit within width.
		if (width < ScreenCanvas.stringWidth(font, text))    {
			Vector spaces = splitString(text, ' ');
			String line = new String(), word;
			for (i = 0; i < spaces.size(); i++)     {
				word = (String)spaces.elementAt(i);
				if ((ScreenCanvas.stringWidth(font, word) + 
                        ScreenCanvas.stringWidth(font, line.length() == 0 ? line : line + " ")) <= width) {
                    line += (line.length() == 0 ? "" : " ") + word;
					if (i == spaces.size() - 1) 
                        vec.addElement( line );
				} else {
					// The current line is flushed when the next word does not fit; if the very
					// first word is already too wide, this adds an empty line before it.
					vec.addElement( line );
					line = word;
					if (i == spaces.size() - 1) 
                        vec.addElement( line );
				}
			}
		} else {
			vec.addElement( text );
		}
		return vec;
	}
    
    // Static mutators methods ---------------------------------------------------------
    public static byte[] copyRow(final byte[][] matrix, final int row) {
        // Returns a separate copy, so later writes to the matrix do not change it.
        byte temp[] = new byte[matrix[row].length];
        for (int j=0; j<matrix[row].length;j++)  {
            temp[j] = matrix[row][j];            
        }
        return temp;
    }
    
    public static void writeRow(final byte[][] matrix, final byte[] temp, final int x) {
        // Copies temp.length bytes into row x, so that row must be at least as long as temp.
        for (int j = 0; j < temp.length; j++) {
            matrix[x][j] = temp[j];            
        }
    }
}
