/*
 * Converts between 4-bit values and ASCII hex digit bytes, returning -1 for input out of range.
 */
package drarorex;

public class ByteFunctions {
	
	private static final byte[] hexChars = { 48, 49, 50, 51, 52, 53, 54, 55,
			56, 57, 65, 66, 67, 68, 69, 70 };

	static public int byte2HexChar(byte c) {

		return (c >= 0) && (c < 0x10) ? hexChars[c] : -1;
	}

	static public int hexChar2Int(byte c) {
		
		int i;
		if (isNumber( c)) {
			i = c - 48;
		}
		else {
			// Clearing bit 0x20 turns 'b' (98) into 66, which yields 11.
			byte b = (byte) (0xffdf & c);
			i = 65 <= b && b <= 70 ? b - 65 + 10 : -1;
		}
		return i;
	}

	static public boolean isNumber(byte c) {

		return 48 <= c && c <= 57;
	}
}
