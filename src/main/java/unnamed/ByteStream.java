/*
 * Wraps a byte array with a write cursor plus public column and row values; writeByte stores at
 * the cursor and moves it forward circularly, and getPos and setPos let other code read or
 * reposition the cursor.
 */
package unnamed;

final class ByteStream 
{
    public int column = 0;
    public int row = 0;
    
    public byte[] data;

    private int pos = 0;
    

    public ByteStream(int column, int row)
    {                
        this.column = column;
        this.row = row;
        pos = 0;
        
        data = new byte[4];
    }
    
    public ByteStream(int column, int row, byte[] d)
    {
        this.column = column;
        this.row = row;
        pos = 0;
        
        data = d;
    }
    
    /**
     * A zero is stored but leaves the cursor in place, so the next write overwrites it. A nonzero
     * value advances the cursor: with four bytes and pos 3 it wraps to 0. A cursor at or past the
     * end, set through setPos, makes the write do nothing.
     */
    public final void writeByte(int value)
    {
        if (pos < data.length)
        {
            data[pos] = (byte)value;
            
            if(value != 0)
            {
                if (pos == (data.length-1))
                    pos = 0;
                else
                    pos++;
            }
        }   
    }

    public static int getPos(ByteStream stream)
    {
        return stream.pos;
    }

    public static void setPos(ByteStream stream, int position)
    {
        stream.pos = position;
    }
}
