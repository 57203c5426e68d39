package unnamed;

final class ScoreRecord
{
    // package level access attributes -------------------------------------------------
    public String name, label;
    public int value, rank;
}
