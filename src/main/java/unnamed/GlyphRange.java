package unnamed;

import javax.microedition.lcdui.Graphics;
import javax.microedition.lcdui.Image;

final class GlyphRange
{
	private int firstCode;
	private int lastCode;
	private int[] codes;
	private int[] offsets;
	private int[] widths;
	public Image image;
	private String imagePath;
	private int imageHeight;
	public int advance;

	public GlyphRange(String rangeChunk, boolean containsImage)
	{
		firstCode = 0;
		lastCode = 0;
		codes = null;

		// check if we have several codes or a range
		String codeStr = TagExtractor.extract("U_CODE", rangeChunk);
		if (codeStr.indexOf('-') == -1) {
			String[] codeList = ArabicText.split(',', codeStr);
			codes = new int[codeList.length];
			for (int i = 0; i < codeList.length; i++) {
				codes[i] = Integer.parseInt(codeList[i], 0x10);
			}
		} else {
			String[] codeRange = ArabicText.split('-', codeStr);
			if (codeRange.length == 2) {
				firstCode = Integer.parseInt(codeRange[0], 0x10);
				lastCode = Integer.parseInt(codeRange[1], 0x10);
			}
		}

		// read advance value
		String advanceStr = TagExtractor.extract("GAP", rangeChunk);
		try {
			advance = Integer.parseInt(advanceStr);
		} catch (Exception ex) {
			advance = 0;
		}

		// read code width mapping
		String[] widthChunks = ArabicText.split(',', TagExtractor.extract("WMAP", rangeChunk));
		if (widthChunks == null) {
			return;
		}
		offsets = new int[widthChunks.length];
		widths = new int[widthChunks.length];
		int offset = 0;
		for (int i = 0; i < widthChunks.length; i++) {
			offsets[i] = offset;
			widths[i] = Integer.parseInt(widthChunks[i]);
			offset += widths[i];
		}

		// load image
		imagePath = TagExtractor.extract("IMG", rangeChunk);
		try {
			image = SpriteModel.loadImage(imagePath);
		} catch (Exception ex) {
		}
		imageHeight = image.getHeight();
	}

	/**
	 * Determines whether this object contains the code
	 *
	 * @param code The code to check for.
	 *
	 * @return True if contained, false otherwise.
	 */
	public final boolean contains(int code) {
		if (codes != null) {
			if (indexOfCode(code) != -1) {
				return true;
			}
			return false;
		}
		if ((code >= firstCode) && (code <= lastCode)) {
			return true;
		}
		return false;
	}

	private int indexOfCode(int code) {
		int index = -1;
		for (int i = 0; i < codes.length; i++) {
			if (codes[i] == code) {
				index = i;
				break;
			}
		}
		return index;
	}

	/**
	 * Returns width of a glyph.
	 *
	 * @param c Glyph unicode index.
	 *
	 * @return Width of glyph accordingly.
	 */
	public final int widthOf(char c) {
		int codeIndex;
		if (codes != null) {
			codeIndex = indexOfCode(c);
		} else {
			codeIndex = c - firstCode;
		}
		return widths[codeIndex];
	}

	/**
	 * Draws a glyph.
	 *
	 * @param g Graphics context.
	 * @param code Glyph unicode index.
	 * @param style Glyph style.
	 * @param x corner x.
	 * @param y corner y.
	 *
	 * @return x coordinate for the next glyph.
	 */
	public final int drawGlyph(Graphics g, char code, int style, int x, int y)
	{
		int codeIndex;
		if (codes != null) {
			codeIndex = indexOfCode(code);
		} else {
			codeIndex = code - firstCode;
		}
		if (style == 0) {
			ScreenCanvas.drawImageClipped(g, image, offsets[codeIndex], 0, widths[codeIndex],
					imageHeight, x, y);
		}
		// whole glyph drawn twice, one pixel apart
		else if (style == 1) {
			// first one
			ScreenCanvas.drawImageClipped(g, image, offsets[codeIndex], 0, widths[codeIndex],
					imageHeight, x, y);
			// second one
			ScreenCanvas.drawImageClipped(g, image, offsets[codeIndex], 0, widths[codeIndex],
					imageHeight, x + 1, y);
		}
		// top half shifted right by one pixel, bottom half in place
		else if (style == 2) {
			// top half
			ScreenCanvas.drawImageClipped(g, image, offsets[codeIndex], 0, widths[codeIndex],
					imageHeight / 2, x + 1, y);
			// bottom half
			ScreenCanvas.drawImageClipped(g, image, offsets[codeIndex], imageHeight / 2,
					widths[codeIndex], imageHeight / 2, x, y + (imageHeight / 2));
		}
		// whole glyph shifted right by one pixel, bottom half redrawn in place
		else if (style == 3) {
			// whole glyph
			ScreenCanvas.drawImageClipped(g, image, offsets[codeIndex], 0, widths[codeIndex],
					imageHeight, x + 1, y);
			// bottom half
			ScreenCanvas.drawImageClipped(g, image, offsets[codeIndex], imageHeight / 2,
					widths[codeIndex], imageHeight / 2, x, y + (imageHeight / 2));
		}
		// whole glyph in place, bottom half redrawn shifted right by one pixel
		else if (style == 4) {
			// whole glyph
			ScreenCanvas.drawImageClipped(g, image, offsets[codeIndex], 0, widths[codeIndex],
					imageHeight, x, y);
			// bottom half
			ScreenCanvas.drawImageClipped(g, image, offsets[codeIndex], imageHeight / 2,
					widths[codeIndex], imageHeight / 2, x + 1, y + (imageHeight / 2));
		}
		return x + widths[codeIndex] + advance;
	}
}
