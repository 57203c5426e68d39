package unnamed;

final class SpriteCell
{
    // package level access attributes -------------------------------------------------
    public int index, offsetX = 0, offsetY = 0;

    SpriteCell(Sprite sprite) {}
}
