package service;

/** Helpers for reading little-endian values from byte arrays */
public abstract class Utility {

	/**
	 * Extracts a long from the input <code>Byte</code> array at the given
	 * <code>pos</code>
	 */
	public static long extractLong(byte[] input, int pos) {
		// Reads bytes pos to pos + 7, lowest first, so the array must hold at least pos + 8 bytes.
		// Example: 01 02 then six zero bytes give 513.
		long result = 0;

		result += input[pos] & 0xFF;
		result += (long) (input[++pos] & 0xFF) << 8;
		result += (long) (input[++pos] & 0xFF) << 16;
		result += (long) (input[++pos] & 0xFF) << 24;
		result += (long) (input[++pos] & 0xFF) << 32;
		result += (long) (input[++pos] & 0xFF) << 40;
		result += (long) (input[++pos] & 0xFF) << 48;
		result += (long) (input[++pos] & 0xFF) << 56;

		return result;
	}

	/**
	 * Extracts an integer from the input <code>Byte</code> array at the given
	 * <code>pos</code>
	 */
	public static int extractInteger(byte[] input, int pos) {
		// Reads four bytes from pos, lowest first; a set top bit in the last byte gives a negative
		// result.
		int result = 0;

		result += input[pos] & 0xFF;
		result += (input[++pos] & 0xFF) << 8;
		result += (input[++pos] & 0xFF) << 16;
		result += (input[++pos] & 0xFF) << 24;

		return result;
	}

	/**
	 * Extracts an short from the input <code>Byte</code> array at the given
	 * <code>pos</code>
	 */
	public static short extractShort(byte[] input, int pos) {
		short result = 0;

		result = (short) (input[pos] & 0xFF);
		result += (input[++pos]) << 8;

		return result;
	}
}
