package unnamed;

import java.util.Vector;

import javax.microedition.lcdui.Graphics;

/** Draw unicode text using bitmap symbols. */
public final class TextRenderer
{
	/** List of glyph ranges in this text drawer. */
	private GlyphRange[] glyphs;
	/** Style id. */
	private int style = 0;
	/** Extra spacing between letters. */
	private int letterSpacing = 0;	

	/**
	 * Constructs TextRenderer from external data using the given style.
	 *
	 * @param fileName Font description file name.
	 * @param style Style id.
	 *
	 * @return Constructed TextRenderer.
	 */
	public static TextRenderer create(String fileName, int style)
	{
		String data = SpriteModel.readText(fileName);
		Vector ranges = TagExtractor.extractAll("RANGE", data);
                TextRenderer font = new TextRenderer();
                font.style = style;
		font.glyphs = new GlyphRange[ranges.size()];
		int i = 0;
		while (i < ranges.size()) {
			font.glyphs[i] =
				new GlyphRange((String) ranges.elementAt(i), true);
			i++;
		}
		if (font.style != 0) {
			font.letterSpacing = 1;
		}
		return font;
	}

	/** Constructs an empty renderer. */
	private TextRenderer() {

	}

	/** Helper method - finds glyph range that contains a character according to glyph's unicode index. */
	private GlyphRange findGlyph(char c) {
		for (int i = 0; i < glyphs.length; i++) {
			if (glyphs[i].contains((int) c)) {
				return glyphs[i];
			}
		}
		return null;
	}

	/**
	 * Measures the width of the specified string.
	 *
	 * @param text Text to be measured.
	 *
	 * @return Width of the text.
	 */
	public final int measureWidth(String text) {
		int width = 0;
		for (int i = 0; i < text.length(); i++) {
			char c = text.charAt(i);
			GlyphRange glyphRange =  findGlyph(c);
			width += (glyphRange == null ? 0 : glyphRange.widthOf(c) +
						 glyphRange.advance);
		}
		if (letterSpacing != 0)
		{
			width = width + (text.length() * letterSpacing);
		}
		return width;
	}

	/**
	 * Returns height of the text (the image height of the first glyph range).
	 *
	 * @return Height.
	 */
	public final int getHeight() {
		if (glyphs[0] != null)
			return glyphs[0].image.getHeight();
		return 0;
	}

	/**
	 * Draws specified string at specified poition with specified alignment.
	 *
	 * @param g Graphics context.
	 * @param text Text to be drawn.
	 * @param x Anchor x.
	 * @param y Anchor y.
	 * @param anchor Anchor flags.
	 */
	public final void drawText(Graphics g, String text, int x, int y, int anchor)
	{
		if (text == null) {
			return;
		}
		if (ArabicText.containsArabicForms(text))
		{
			text = ArabicText.reverseArabicRuns(text);
		}
		int textWidth = measureWidth(text);
		// check horizontal alignment
		if ((anchor & Graphics.HCENTER) != 0) {
			x -= (textWidth / 2);
		} else if ((anchor & Graphics.RIGHT) != 0) {
			x -= textWidth;
		}
		// check vertical alignment
		if ((anchor & Graphics.VCENTER) != 0) {
			y -= (getHeight() / 2);
		} else if ((anchor & Graphics.BOTTOM) != 0) {
			y -= getHeight();
		}
		int tx = x;
		for (int i = 0; i < text.length(); i++)
		{
			char c = text.charAt(i);
			GlyphRange glyphRange = findGlyph(c);
			if (glyphRange != null) {
				tx = glyphRange.drawGlyph(g, c, style, tx, y) + letterSpacing;
			}
			else{
				tx += letterSpacing;
			}
		}
	}
}
