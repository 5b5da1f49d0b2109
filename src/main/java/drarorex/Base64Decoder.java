/*
 * Decodes Base64 one character at a time with a small state machine. decode hands each byte to the
 * current ByteDecoder. DecodeInit turns the byte into a 6-bit value with decodeByte and passes it
 * to the current PairDecoder, which joins it to the bits left in undecoded and moves on to the
 * next pair state. Each call returns an output byte, NO_CHAR when no byte is complete yet, or
 * ERROR. init must run before decode, because only reset sets both state fields.
 */
package drarorex;

public class Base64Decoder {
	
	public static final int NO_CHAR = -1;
	public static final int ERROR = -2;

	/**
	 * This is the only flag tested. When it is set, an invalid character returns ERROR and
	 * switches the decoder to pass-through.
	 */
	public static final int ERROR_STOP = 0x01;
	

	private static DecodeStart decodeStart;
	private static DecodeFirstByte decodeFirstByte;
	private static DecodeSecondByte decodeSecondByte;
	private static DecodeThirdByte decodeThirdByte;
	private static DecodeInit decodeInit;
	private static DecodePassThrough decodePassThrough;
	
	private static boolean isStaticInitialized = false;
	
	public interface PairDecoder {
		
		int decode(Base64Decoder context, byte rawC, byte rawD );
	}
	
	public interface ByteDecoder {
		

		int decode(Base64Decoder context, byte c);
	}
	
	byte flags;	
	
	ByteDecoder byteDecoder;
	
	PairDecoder pairDecoder;

	/**
	 * Bits left over from the previous character: 6 after the first, then 4, then 2.
	 */
	int undecoded;


	public Base64Decoder() {

		if(!isStaticInitialized) {
			
			decodeInit = new DecodeInit();
			decodePassThrough = new DecodePassThrough();
			decodeStart = new DecodeStart();
			decodeFirstByte = new DecodeFirstByte();
			decodeSecondByte = new DecodeSecondByte();
			decodeThirdByte = new DecodeThirdByte();
			
			isStaticInitialized = true;
		}
		
		
	}
	
	
	public void init() {
		
		reset();
		
		flags = 0;
	}
	

	protected void reset() {
		
		byteDecoder = decodeInit;
		pairDecoder = decodeStart;
	}
	
	public int decode(byte c) {

		return byteDecoder.decode(this, c);
	}
	

	/**
	 * The mapping is A-Z to 0-25, a-z to 26-51, 0-9 to 52-61, '+' to 62, '/' to 63 and '=' to 0;
	 * anything else gives -1.
	 */
	static int decodeByte(byte _c) {
		
		int c = _c & 0xff;

		return ((65 <= c) && (c <= 90)) ? (c - 65) : ((97 <= c) && (c <= 122) ? (c - 97 + 26)
				: ((48 <= c) && (c <= 57) ? (c - 48 + 52) : (c == 0x2b ? 62 : (c == 0x2f ? 63
						: (c == 0x3d ? 0 : -1)))));
	}  
	
	private class DecodeInit	implements ByteDecoder	{

		@Override
		public int decode(Base64Decoder context, byte _c) {
			
			int result;
			
			int c = _c & 0xff;

			int d = decodeByte((byte) c);
			
			if (d < 0) {
				if ((context.flags & Base64Decoder.ERROR_STOP) == 0) {
					result = NO_CHAR;
				}
				else {
					context.byteDecoder = decodePassThrough;
					result = ERROR;
				}
			}
			else {
				// The raw character is passed too, so DecodeThirdByte can tell '=' from 'A', since
				// both decode to 0.
				result = context.pairDecoder.decode(context, (byte) c, (byte) d);
			}
			
			return result;
			
		}
	}
	
	private class DecodePassThrough implements ByteDecoder {

		@Override
		public int decode(Base64Decoder context, byte _c) {
			
			int c = _c & 0xff;

			return c;
		}
	}
	
	private class DecodeStart implements PairDecoder {

		@Override
		public int decode(Base64Decoder context, byte rawC, byte rawD) {
			
			int d = rawD & 0xff;

			context.undecoded = d;
			
			context.pairDecoder = decodeFirstByte;

			return NO_CHAR;
		}
	}
	
	private class DecodeFirstByte implements PairDecoder {

		@Override
		public int decode(Base64Decoder context, byte rawC, byte rawD) {
			
			int d = rawD & 0xff;

			// For "TWFu", DecodeStart stored T=19, so W=22 gives (19<<2)|(22>>4) = 77 and 22&0xf =
			// 6 is kept.
			int decoded = ((context.undecoded) << 2) | (d >> 4);
			
			context.undecoded = (byte) (d & 0xf);
			
			context.pairDecoder = decodeSecondByte;

			return decoded;
		}
	}
	
	private class DecodeSecondByte implements PairDecoder {

		@Override
		public int decode(Base64Decoder context, byte rawC, byte rawD) {

			int d = rawD & 0xff;

			// Next, F=5 gives (6<<4)|(5>>2) = 97 and keeps 5&3 = 1.
			int decoded = (context.undecoded << 4) | (d >> 2);
			
			context.undecoded = (byte) (d & 3);
			
			context.pairDecoder = decodeThirdByte;

			return decoded;
		}
	}
	
	private class DecodeThirdByte implements PairDecoder {

		@Override
		public int decode(Base64Decoder context, byte rawC, byte rawD) {
			
			int c= rawC & 0xff;
			int d = rawD & 0xff;

			int i;
			// On '=' nothing is output and the state stays here. Otherwise u=46 gives (1<<6)|46 =
			// 110 and the cycle returns to DecodeStart.
			if (c == 0x3d) {
				i = NO_CHAR;
			}
			else {
				i = ((context.undecoded) << 6) | d;
				context.pairDecoder = decodeStart;
			}
			
			return i;
		}
	}

	

	
}
