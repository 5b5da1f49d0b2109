package drarorex;

//
//Quoted-printable decoder
//
public class QPDecoder
{
	public static final int NO_CHAR = -1;
	public static final int ERROR = -2;

	private static PlainDecoder plainDecoder = null;
	private static EscapeStartDecoder escapeStartDecoder = null;
	private static EscapeEndDecoder escapeEndDecoder = null;
	private static boolean isStaticInitialized = false;
	
	// sequential decoders
	public Decoder decoder;
	
	// value of the first hex digit of an escape
	public byte undecoded;

	/**
	 * The state objects are shared; per-instance state is only decoder and undecoded.
	 */
	public QPDecoder() {
		if (!isStaticInitialized) {
			plainDecoder = new PlainDecoder();
			escapeStartDecoder = new EscapeStartDecoder();
			escapeEndDecoder = new EscapeEndDecoder();
			isStaticInitialized = true;
		}
	}

	//
	// Initialize decoder
	//
	public void init() {
		reset();
	}

	void reset() {
		decoder = plainDecoder;
	}
	
	//
	//Decode one byte
	//
	public int decode(byte c) {
		// '\r' gives NO_CHAR in every state without changing state, so "=\r\n" acts as "=\n".
		return (c == '\r') ? NO_CHAR : decoder.decode(this, c);
	}

	//
	//Interface that each decoding sequence shall have
	//
	public interface Decoder
	{
		int decode(QPDecoder context, byte c);
	}

	//
	//Plain decoder
	//
	private class PlainDecoder implements Decoder
	{
		public PlainDecoder() {
		}

		@Override
		public int decode(QPDecoder context, byte c) {
			if (c == '=') {
				context.decoder = escapeStartDecoder;
				return NO_CHAR;
			}
			return c & 0xFF;
		}
	}

	//
	//Escape sequence -- 1st letter decoder
	//
	private class EscapeStartDecoder implements Decoder
	{
		public EscapeStartDecoder() {
		}

		@Override
		public int decode(QPDecoder context, byte c) {
			// '=' followed by LF is a soft line break; both are dropped.
			if (c == '\n') {
				// the hex string is continued to next line
				context.decoder = plainDecoder;
				return NO_CHAR;
			}
			else {
				// decode 1st letter of escape
				int decoded = ByteFunctions.hexChar2Int(c);
			
				// After a non-hex byte the '=' is dropped and the byte itself returned as data.
				if (decoded < 0) {
					// error detected -- go back to normal data decoding
					context.decoder = plainDecoder;
				}
				else {
					// store and go to next phase
					context.undecoded = (byte)decoded;
					context.decoder = escapeEndDecoder;
					return NO_CHAR;
				}
			}
			
			return c & 0xFF;
		}
	}

	//
	//Escape sequence -- 2nd letter decoder
	//
	private class EscapeEndDecoder implements Decoder
	{
		public EscapeEndDecoder() {
		}

		/**
		 * "=4A" gives (4 << 4) | 0xA = 0x4A.
		 */
		@Override
		public int decode(QPDecoder context, byte c) {
			// decode 2nd letter and concatenate
			int decoded = ByteFunctions.hexChar2Int(c);
			
			// If the second digit is not hex, the '=' and first digit are dropped and only this
			// byte is returned.
			if (decoded < 0) {
				// pass through the byte
				decoded = c & 0xFF;
			}
			else {
				// concatenate
				decoded =  decoded | (context.undecoded << 4);
			}
			
			// go back to normal data decoding
			context.decoder = plainDecoder;
			return decoded;
		}
	}
}
