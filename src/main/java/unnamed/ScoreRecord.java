package unnamed;

/**
 * Mutable holder with public fields; nothing here checks offset or length.
 */
final class ScoreRecord
{
    // package level access attributes -------------------------------------------------
    public String packName, fileName;
    public int offset, length;
}
