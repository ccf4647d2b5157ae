/*
 * Checks startup and resource reading: the logo and cover screens lead to the main menu, an
 * archive entry is read whole even when its stream gives bytes in small pieces, and a long text
 * line is returned whole.
 */
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;

import org.junit.Test;

public class StartTest {

    @Test
    public void logoAndCoverLeadToTheMainMenu() throws Exception {
        Phone phone = Phone.toMainMenu(false);
        assertEquals(2, GameController.scene);
        assertFalse(phone.game.soundOn);
    }

    /** An archive's entry comes whole from a stream that, as a jar's may, skips and reads fewer bytes than asked. */
    @Test
    public void anImageIsReadWholeFromAStreamThatGivesFewerBytesThanAsked() {
        ResourceReader reader = new ResourceReader();
        final DataInputStream archive = reader.open("res_else.bmi");
        // The wrapper lets each read or skip pass at most 7 bytes, so readEntry must keep looping
        // until it has all it asked for.
        DataInputStream trickle = new DataInputStream(new InputStream() {
            public int read() throws IOException {
                return archive.read();
            }

            public int read(byte[] b, int off, int len) throws IOException {
                return archive.read(b, off, Math.min(len, 7));
            }

            public long skip(long n) throws IOException {
                return archive.skip(Math.min(n, 7));
            }
        });
        // For the expected bytes, the same entry is read through a fresh reader straight from the
        // path.
        byte[] whole = new ResourceReader().readEntryFromPath("res_else.bmi", "else_table.png");
        assertNotNull(whole);
        assertArrayEquals(whole, reader.readEntry(trickle, "else_table.png"));
    }

    @Test
    public void aTextLineOfMoreThan255BytesIsReadWhole() {
        // The expected line is 100 copies of one CJK character, which is 300 bytes in UTF-8. That
        // is more than a single length byte can count.
        assertEquals(new String(new char[100]).replace('\0', '长'), new ResourceReader().readLine("long_line.bmt", 1));
    }
}
