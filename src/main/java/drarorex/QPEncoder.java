package drarorex;

import java.io.IOException;
import java.io.OutputStream;

public class QPEncoder
{
	/**
	 * One bit per byte value (32 × 8 = 256); a set bit means the byte is written as '=' plus two
	 * hex digits.
	 */
	byte[]	 encBuff;
	
	QPEncoder() {
		encBuff = new byte[32];
	}
	
	void init()
	{
		reset();
	}

	void reset()
	{
		// Bytes 0x00-0x1F, '=' and 0x80-0xFF are escaped; the rest of 0x20-0x7F is written as it
		// is.
		setRange((byte)0x00, (byte)0x1F, true);
		setRange((byte)0x20, (byte)0x7F, false);
		setRange((byte)0x80, (byte)0xFF, true);
		setChar((byte)'=', true);
	}
	
	void setChar(byte ch, boolean escape)
	{
		// Example: 0x41 maps to bit 1 of encBuff[8].
		int b = ch & 0xFF;
		byte index = (byte)(b >> 3);
		byte map = (byte)(1 << (b & 7));
		
		if (escape) {
			encBuff[index] |= map;
		}
		else {
			encBuff[index] &= (byte)~map;
		}
	}

	void setRange(byte startByte, byte endByte, boolean escape)
	{
		int start = startByte & 0xFF;
		int end = endByte & 0xFF;
		byte index;
		byte index2;
		byte map;
		
		// Both ends are inclusive; start > end changes nothing.
		if (start > end) {
			return;
		}
		
		index = (byte)(start >> 3);
		index2 = (byte)(end >> 3);
		
		// set boundary bits through 1 bit "or"/"and"
		if (index < index2) {
			// the range overs more than 1 cells
			// set the first partial byte
			map = (byte)((byte)0xFF << (start & 7));
			if (escape) {
				encBuff[index] |= map;
			}
			else {
				encBuff[index] &= (byte)~map;
			}
			index++;
			// Only the low three bits of start matter from here, so a sign from the byte cast has
			// no effect.
			start = (byte)((start + 8) & 0xF8);
		}

		// set all whole bits in middle
		while (index < index2) {
			if (escape) {
				encBuff[index] = (byte)0xFF;
			}
			else {
				encBuff[index] = 0;
			}
			index++;
			start += 8;
		}

		// set the last partial bit (end inclusive)
		byte startMap = (byte)((byte)0xFF << (start & 7));
		// For end & 7 == 7 the shift leaves 0, so map reaches the top bit; setRange(0x20, 0x7F)
		// fills cells 4 to 15 with 0xFF.
		byte stopMap = (byte)((byte)0xFF << ((end & 7) + 1));
		map = (byte)(~stopMap & startMap);
		if (map != 0) {
			if (escape) {
				encBuff[index] |= map;
			}
			else {
				encBuff[index] &= (byte)~map;
			}
		}
	}

	byte encodeSeq(OutputStream strm, byte ch) throws IOException
	{
		// write encoded byte
		
		if (strm == null) {
			return -1;
		}
		
		// Returns the bytes written: 1 for a literal, 3 for an escape, -1 without a stream.
		byte result = 1;
		int c = ch & 0xFF;
		byte index = (byte)(c >>3);
		byte map = (byte)(1<<(c & 0x07));
		
			if ((encBuff[index] & map) == 0) {
				strm.write(ch);
			}
			else {
				encodeChar(strm, ch);
				result = 3;
			}
			
			return result;
	}
	
	private void encodeChar(OutputStream strm, byte ch) throws IOException
	{
		if (strm == null) {
			return;
		}
		
		int c = ch & 0xFF;
		strm.write('=');
		// High nibble first: 0xE9 is written as '=', the digit for 0xE, then the digit for 0x9.
		strm.write((byte)ByteFunctions.byte2HexChar((byte)(c >> 4)));
		strm.write((byte)ByteFunctions.byte2HexChar((byte)(c & 0x0F)));
	}
}
