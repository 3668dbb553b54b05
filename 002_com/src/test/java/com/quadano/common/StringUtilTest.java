/*
 * Checks the C-string conversions and the conversions between gigabyte counts, sector counts and
 * whole-gigabyte text. The C-string conversions end a string at the first NUL and pass null
 * through.
 */
package com.quadano.common;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import org.junit.Test;

public class StringUtilTest {

    @Test
    public void cStringsEndAtTheFirstNul() {
        assertArrayEquals(new byte[] {'a', 'b', 0}, StringUtil.javaToCString("ab"));
        // Only the bytes before the first zero count, and an array with no zero is taken whole.
        assertEquals("ab", StringUtil.cStringToJava(new byte[] {'a', 'b', 0, 'c', 0}));
        assertEquals("abc", StringUtil.cStringToJava(new byte[] {'a', 'b', 'c'}));
        assertEquals("", StringUtil.cStringToJava(new byte[4]));
        assertNull(StringUtil.javaToCString(null));
        assertNull(StringUtil.cStringToJava(null));

        byte[] padded = {'a', 0, 'b', 0};
        // NULs become spaces, and the array passed in is changed in place, as the next assertion
        // checks.
        assertEquals("a b ", StringUtil.cleanStringWithNoNulls(padded));
        assertArrayEquals(new byte[] {'a', ' ', 'b', ' '}, padded);
    }

    @Test
    public void capacityConversions() {
        // 1 GiB in 512-byte sectors is 1073741824 / 512 = 2097152.
        assertEquals(2097152L, StringUtil.calculateCapacityInSectors(1, 512));
        assertEquals(262144L, StringUtil.calculateCapacityInSectors(1, 4096));
        // past the int range
        assertEquals(8388608000L, StringUtil.calculateCapacityInSectors(4000, 512));

        assertEquals("1", StringUtil.driveSizeInGB(2097152L, 512));
        // a 1 TB drive is 931.5 GiB: the fraction is cut off
        assertEquals("931", StringUtil.driveSizeInGB(1953525168L, 512));
        // 976754646 sectors of 4096 bytes come to about 3726.02 GiB, shown as 3726.
        assertEquals("3726", StringUtil.driveSizeInGB(976754646L, 4096));
        // Converting 4000 to sectors and back gives 4000 again.
        assertEquals("4000", StringUtil.driveSizeInGB(StringUtil.calculateCapacityInSectors(4000, 512), 512));
    }
}
