/*
 * Holds the origin and size of one cell's area within a sprite's source image.
 */
package unnamed;

final class SourceRect
{
    // package level access attributes -------------------------------------------------
    public int originX = 0,   originY = 0, cellWidth = 0, cellHeight = 0;

    SourceRect(Sprite sprite) {}
}
