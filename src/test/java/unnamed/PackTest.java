/*
 * Writes a one-entry pack file by hand next to the test classes, starts the game, and checks that
 * strings come from the pack's entry. A second test checks that a parser reused after trailing
 * text reads the next document from its start.
 */
package unnamed;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;

import jo.sudoku.Main;

public class PackTest
{
    /**
     * Writes the value as four bytes, lowest first; 64 becomes 0x40, 0, 0, 0.
     */
    private static void writeIntLE(ByteArrayOutputStream out, int value)
    {
        for (int i = 0; i < 4; i++)
        {
            out.write(value >> (8 * i));
        }
    }

    @Test
    public void theGamesPackServesItsEntriesBeforeLooseFiles() throws Exception
    {
        byte[] strings = "<ID_YES>SI</ID_YES>".getBytes("UTF-8");
        ByteArrayOutputStream pack = new ByteArrayOutputStream();
        // The header holds the magic, then the directory offset (12 header bytes plus the data,
        // since the directory follows the data), then 64, the size of the one directory entry: 56
        // name bytes, an offset of 12 and the data length.
        pack.write("PACK".getBytes("UTF-8"));
        writeIntLE(pack, 12 + strings.length);
        writeIntLE(pack, 64);
        pack.write(strings);
        byte[] entry = new byte[56];
        System.arraycopy("strings.en".getBytes("UTF-8"), 0, entry, 0, 10);
        pack.write(entry);
        writeIntLE(pack, 12);
        writeIntLE(pack, strings.length);

        // The pack goes into the directory the test classes load from and is deleted in finally,
        // even when an assert fails.
        File file = new File(new File(PackTest.class.getProtectionDomain().getCodeSource().getLocation().toURI()), Main.PACK_NAME);
        try
        {
            FileOutputStream out = new FileOutputStream(file);
            out.write(pack.toByteArray());
            out.close();

            Game.start(Game.FIRE);
            assertEquals("SI", Localization.translate("ID_YES"));
            // A key missing from the pack's string table comes back as its own id.
            assertEquals("ID_NO", Localization.translate("ID_NO"));
        }
        finally
        {
            file.delete();
        }
    }

    @Test
    public void aParserReadsEachDocumentFromItsStart()
    {
        XmlParser parser = new XmlParser();
        parser.parse("<a/> text after the last tag");
        assertEquals("b", parser.parse("<b/>").childAt(0).getName());
    }
}
