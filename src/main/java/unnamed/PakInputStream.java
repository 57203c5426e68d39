/*
 * Opens resources by base name from a catalog that readIndex fills from pack files, returning a
 * DataInputStream already advanced to the entry's offset inside its pack. When the name is not
 * listed or the pack cannot be opened, open falls back to a plain classpath resource and returns
 * null if that fails too. Streams opened from a pack report the entry's length as available.
 * readIndex must run before open for pack lookups to succeed, and entries from every readIndex
 * call accumulate in one shared list.
 */
package unnamed;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Vector;

/**
 * DataInputStream that can also read files stored inside a pack.
 */
public final class PakInputStream extends DataInputStream
{
    /**
     * Catalog shared by all streams; open uses the first entry whose name matches.
     */
    private static Vector entries = new Vector(0, 1);

    /**
     * Catalog entry this stream came from, or null for a file read outside any pack.
     */
    private ScoreRecord entry;

    private PakInputStream(InputStream inputStream) {
        super(inputStream);
        entry = null;
    }

    /**
     * Only the part of path after the last '/' is compared with catalog names.
     */
    public static PakInputStream open(String path) {
        PakInputStream pakInputStream = null;
        InputStream inputStream = null;
        ScoreRecord match = null;

        String ref = path;

        // check if path is full
        String[] fields = ArabicText.split('/', path);
        if (fields != null && fields.length > 0)
            ref = fields[fields.length - 1];

        // locate file in catalog
        for (int i = 0; i < entries.size(); i++) {
            ScoreRecord entry = (ScoreRecord) entries.elementAt(i);
            if (entry.fileName.compareTo(ref) == 0) {
                match = entry;
                break;
            }
        }

        if (match != null) {
            try {
                // now load file from pack catalog
                inputStream = PakInputStream.class.getResourceAsStream(match.packName);
                // Skipping through a wrapper advances the shared underlying stream, so the
                // returned stream starts at the entry's data.
                new DataInputStream(inputStream).skipBytes(match.offset);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (inputStream == null) {
            // try to load file outside pack
            try {
                // A leading '/' is added when missing so the class-relative lookup becomes
                // absolute.
                if (path.charAt(0) == '/')
                    inputStream = PakInputStream.class.getResourceAsStream(path);
                else
                    inputStream = PakInputStream.class.getResourceAsStream("/" + path);
            }
            catch (Exception e) {
                e.printStackTrace();
            }
        }

        // if we got it, now we can use it as normal DataInputStream
        if (inputStream != null) {
            pakInputStream = new PakInputStream(inputStream);

            // update size limit if from pack
            if (match != null)
                pakInputStream.entry = match;
        }

        return pakInputStream;
    }

    /**
     * For pack entries this is always the full entry length, however much has already been read.
     */
    public final int available()
            throws IOException {
        // if entry set, return entry size
        if (entry != null)
            return entry.length;
        return super.available();
    }

    /**
     * Reads a 12-byte little-endian header (identifier, index offset, index size), checks for one
     * of two accepted identifiers, then reads 64-byte records: a zero-terminated name, the data
     * offset at byte 56 and the length at byte 60, so a 640-byte index gives 10 records.
     */
    public static void readIndex(String name) {
        try {
            InputStream inputStream = PakInputStream.class.getResourceAsStream(name);
            DataInputStream dataInputStream = new DataInputStream(inputStream);
            byte[] header = new byte[12];
            dataInputStream.readFully(header);
            inputStream.close();
            int magic = readIntLE(header, 0);
            int offset = readIntLE(header, 4);
            int size = readIntLE(header, 8);
            if (magic != 0x53525769 &&
                    magic != 0x4B434150)
                throw new NullPointerException("no ident");
            int count = size / 64;
            byte[] index = new byte[size];
            inputStream = PakInputStream.class.getResourceAsStream(name);
            dataInputStream = new DataInputStream(inputStream);
            dataInputStream.skipBytes(offset);
            dataInputStream.readFully(index);
            inputStream.close();
            int i;
            for (i = 0; i < count; i++) {
                int q = 0;
                for (; index[(i << 6) + q] != 0; q++) ;
                if (q > 0) {
                    String id = new String(index, i << 6, q);
                    int off = readIntLE(index, (i << 6) + 56);
                    int len = readIntLE(index, (i << 6) + 60);

                    // A non-positive offset or length stops the read through the catch below,
                    // while entries already added stay in the catalog.
                    if (len <= 0 || off <= 0)
                        throw new NullPointerException("bad pak info");
                    ScoreRecord entry = new ScoreRecord();
                    entry.packName = name;
                    entry.fileName = id;
                    entry.offset = off;
                    entry.length = len;
                    entries.addElement(entry);
                }
            }
        }
        catch (Exception e) {
            // a missing or broken pack is ignored
        }
    }

    /**
     * Assembles four bytes with the lowest first, so bytes 01 00 00 00 give 1.
     */
    private static int readIntLE(byte[] b, int i) {
        int val = ((b[i + 3] & 0xFF) << 0x18) | ((b[i + 2] & 0xFF) << 0x10) | ((b[i + 1] & 0xFF) << 0x8) | (b[i] & 0xFF);
        return val;
    }
}
