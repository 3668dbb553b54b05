/*
 * Checks that Utility's extractors read 2, 4 and 8 bytes from an offset with the low byte first,
 * and that only the top byte carries the sign.
 */
package service;

import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class UtilityTest {

    private static byte[] bytes(int... values) {
        byte[] result = new byte[values.length];
        for (int i = 0; i < values.length; i++) {
            result[i] = (byte) values[i];
        }
        return result;
    }

    @Test
    public void littleEndianValuesKeepTheSignOfTheTopByteOnly() {
        // from offset 1: ff 7f ff ff ff ff ff ff
        byte[] data = bytes(7, 0xff, 0x7f, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff, 0xff);
        assertEquals(0x7fff, Utility.extractShort(data, 1));
        // From offset 1, the bytes ff 7f ff ff read as 0xffff7fff, which is -32769.
        assertEquals(-32769, Utility.extractInteger(data, 1));
        assertEquals(-32769L, Utility.extractLong(data, 1));

        byte[] high = bytes(0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x80, 0x00);
        // The bytes 80 80 read as 0x8080, which is negative as a short, hence the cast.
        assertEquals((short) 0x8080, Utility.extractShort(high, 0));
        assertEquals(0x80808080, Utility.extractInteger(high, 0));
        assertEquals(0x0080808080808080L, Utility.extractLong(high, 0));
    }
}
