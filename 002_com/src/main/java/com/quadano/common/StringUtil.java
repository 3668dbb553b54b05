/*
 * Converts between Java strings and NUL-terminated byte buffers, copies array prefixes, and
 * converts between gigabytes and sector counts. javaToCString appends one zero byte and
 * cStringToJava cuts at the first zero byte, both using the platform default charset.
 */
package com.quadano.common;

import java.math.BigDecimal;

public class StringUtil
{
    public static byte[] javaToCString(String jstring)
    {
        if (jstring == null)
        {
            return null;
        }
        byte[] sByteArray = jstring.getBytes();
        // The extra slot is never written, so it stays zero from array creation and acts as the
        // terminator: "ab" becomes {'a','b',0}.
        byte[] cstring = new byte[sByteArray.length + 1];
        System.arraycopy(sByteArray, 0, cstring, 0, sByteArray.length);
        return cstring;
    }

    public static byte[] createByteArrayByCount(byte[] srcArray, int count)
    {
        // A count above srcArray.length makes arraycopy throw, and a count of zero gives an empty
        // array.
        byte[] trimmedArray = new byte[count];
        System.arraycopy(srcArray, 0, trimmedArray, 0, count);
        return trimmedArray;
    }

    public static int[] createIntArrayByCount(int[] srcArray, int count)
    {
        int[] trimmedArray = new int[count];
        System.arraycopy(srcArray, 0, trimmedArray, 0, count);
        return trimmedArray;
    }

    public static long[] createLongArrayByCount(long[] srcArray, int count)
    {
        long[] trimmedArray = new long[count];
        System.arraycopy(srcArray, 0, trimmedArray, 0, count);
        return trimmedArray;
    }

    public static String cleanStringWithNoNulls(byte[] cstring)
    {
        for (int i = 0; i < cstring.length; i++)
        {
            // Changes the caller's array in place, so {'a',0,'b'} gives "a b" at the buffer's full
            // length.
            if (cstring[i] == 0x00)
            {
                cstring[i] = 0x20;
            }
        }
        return new String(cstring);
    }

    public static String cStringToJava(byte[] cstring)
    {
        if (cstring == null)
        {
            return null;
        }
        // {'h','i',0,'x'} yields "hi".
        int nulIndex = findNul(cstring);
        if (nulIndex < 0)
        {
            // no terminator: the whole buffer is the string
            nulIndex = cstring.length;
        }
        byte[] jByteArray = new byte[nulIndex];
        System.arraycopy(cstring, 0, jByteArray, 0, nulIndex);
        return new String(jByteArray);
    }

    private static int findNul(byte[] cstring)
    {
        for (int i = 0; i < cstring.length; i++)
        {
            if (cstring[i] == 0x00) return i;
        }
        return -1;
    }

    public static long calculateCapacityInSectors(int capacityInGb, int bytesPerSector) {
				// For example, 1 GB at 512 bytes per sector gives 2^30 / 512 = 2097152. divide
				// throws ArithmeticException when the quotient has no exact decimal form.
				return new BigDecimal(capacityInGb).multiply(new BigDecimal(2).pow(30)).divide(new BigDecimal(bytesPerSector)).longValue();
	}

    public static String driveSizeInGB(long sectors, int bytesPerSector) {
    			// Dividing by a power of two always terminates. For example, 2097152 sectors at
    			// 512 bytes give 0.001953125 * 512, so the result is "1".
    			BigDecimal unadjustedValue = new BigDecimal(sectors).divide(new BigDecimal(2).pow(30));

		return "" + unadjustedValue.multiply(new BigDecimal(bytesPerSector)).toBigInteger();
	}

}
