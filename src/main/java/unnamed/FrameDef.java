package unnamed;

final class FrameDef
{
    // package level access attributes -------------------------------------------------
    public SpriteCell[] parts;

    FrameDef(Sprite sprite) {}
}
