/*
 * Encodes bytes to Base64, writing characters straight to an OutputStream as each input byte
 * arrives. callEncoder runs the step of the current EncodeContext. Each step writes the characters
 * its byte completes, keeps the leftover bits in unencoded, and moves state on through first,
 * second and third in a cycle. endEncode flushes a partial group and resets. state is null until
 * init or reset runs, so one of them must come before callEncoder.
 */
package drarorex;

import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.Charset;

public class Base64Encoder {

	private static final byte[] encodeTable = new String(
			"ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz0123456789+/")
			.getBytes(Charset.forName("US-ASCII"));

	// staticな変数群
	private static EncodeContext startContext;
	private static EncodeContext oneByteContext;
	private static EncodeContext twoByteContext;
	private static EncodeFirst encodeFirst;
	private static EncodeSecond encodeSecond;
	private static EncodeThird encodeThird;
	private static boolean isStaticInitialized = false; // staticなメンバ変数の初期化フラグ

	int unencoded;

	EncodeContext state;

	
	private interface EncodeStep {
		byte encode(Base64Encoder context, OutputStream strm, byte c) throws IOException;
	}

	private class EncodeContext {
		/**
		 * Number of characters endEncode writes from this state: the leftover character plus
		 * padding-1 '=' signs; 0 means nothing is pending.
		 */
		byte padding;
		EncodeStep step;

		EncodeContext(byte padding, EncodeStep step) {
			this.padding = padding;
			this.step = step;
		}

	}

	private class EncodeFirst implements EncodeStep {

		@Override
		public byte encode(Base64Encoder context, OutputStream strm, byte _c) throws IOException {

			int c = _c & 0xff;

			// For example, 'M' (77) writes table[19] 'T' and keeps (77&3)<<4 = 16.
			context.unencoded = (c & 3) << 4;
			strm.write(encodeTable[c >> 2]);

			context.state = oneByteContext;

			return 1;
		}

	}

	private class EncodeSecond implements EncodeStep {

		@Override
		public byte encode(Base64Encoder context, OutputStream strm, byte _c) throws IOException {

			int c = _c & 0xff;

			// Next, 'a' (97) gives index 16|6 = 22, 'W', and keeps (97&0xf)<<2 = 4.
			int index = context.unencoded | (c >> 4);
			strm.write(encodeTable[index]);

			context.unencoded = (c & 0xf) << 2;

			context.state = twoByteContext;

			return 1;
		}

	}
	
	private class EncodeThird implements EncodeStep {

		@Override
		public byte encode(Base64Encoder context, OutputStream strm, byte _c) throws IOException {

			int c = _c & 0xff;

			int index = context.unencoded | (c >> 6);
			strm.write(encodeTable[index]);

			index = c & 0x3f;
			strm.write(encodeTable[index]);

			context.state = startContext;

			// Returns how many characters were written: two here, one in the other steps.
			return 2;
		}

	}
	
	Base64Encoder() {
		
		if(!isStaticInitialized) {
			
			encodeFirst = new EncodeFirst();
			encodeSecond = new EncodeSecond();
			encodeThird = new EncodeThird();
			startContext = new EncodeContext((byte) 0, encodeFirst);
			oneByteContext = new EncodeContext((byte) 3, encodeSecond);
			twoByteContext = new EncodeContext((byte) 2, encodeThird);

			isStaticInitialized = true;
		}
		
	}
	
	void init() {

		reset();

	}

	byte endEncode(OutputStream strm) throws IOException {

		byte paddCount = state.padding;

		// Ending after 'M','a' (padding 2) writes table[4] 'E' and one '=', giving "TWE=".
		if (paddCount != 0) {
			
			strm.write(encodeTable[unencoded]);

			for (byte i = 1; i < paddCount; i++) {
				strm.write(0x3d);
			}
		}

		reset();

		return paddCount;
	}

	void reset() {
		
		state = startContext; 
	}

	byte callEncoder(OutputStream strm, byte c) throws IOException {
		
		return state.step.encode(this, strm, c);
	}
	
	
}
