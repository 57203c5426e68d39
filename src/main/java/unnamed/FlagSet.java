/*
 * Keeps nine boolean flags that all start true. Callers clear individual flags by zero-based
 * index, then ask findSingleSetIndex whether exactly one remains set. Arrays passed in or returned
 * are copied element by element, so no outside array aliases the internal one.
 */
package unnamed;

public final class FlagSet
{
  private boolean[] flags;

  private byte size = 9;

  public FlagSet()
  {
    flags = new boolean[size];

    for (byte flagIndex = 0; flagIndex < size; flagIndex++)
    {
      flags[flagIndex] = true;
    }
  }

  public FlagSet(byte rowCount, byte columnCount, boolean[] initialFlags)
  {
    flags = new boolean[size];
    System.arraycopy(initialFlags, 0, flags, 0, size);
  }

  public final boolean[] getFlags()
  {
    boolean[] result = new boolean[size];

    System.arraycopy(flags, 0, result, 0, size);
    
    return result;
  } 

  public final void setFlags(boolean[] newFlags)
  {
    System.arraycopy(newFlags, 0, flags, 0, size);
  }

  public final boolean isSet(byte index)
  {
    return flags[index];
  }

  public final void clearFlag(byte index)
  {
    flags[index] = false;
  }

  public final byte findSingleSetIndex()
  {
    byte setCount = 0;
    byte resultIndex = -1;

    for (byte scanIndex = 0; scanIndex < size; scanIndex++)
    {
      if (flags[scanIndex])
      {
        setCount++;

        // The result is one-based: a lone set flag at index 4 yields 5, and if no flag is set the
        // result stays -1.
        resultIndex = (byte)(scanIndex + 1);

        if (setCount > 1)
        {
          return -1;
        }
      }
    }

    return resultIndex;
  }
}
