/*
 * Decodes RFC 2047 encoded words in a header byte string into text and copies all other bytes as
 * Shift_JIS. decode builds a DecodeContext, and decodeMain keeps calling whichever stage the
 * context names next until one sets it to null. Decoder_Init copies plain text up to "=?",
 * Decoder_ParseCharset reads the charset name and Decoder_ParseEncodeType reads the B or Q letter.
 * Decoder_GetEncodedString then decodes the payload up to "?=" and hands back to Decoder_Init. The
 * shared stage objects hold no fields; all progress lives in the per-call context, and most
 * malformed input ends decoding after the remaining bytes are appended as plain text.
 */
package dc3p.vobj.andr.app;

import android.util.Log;

import drarorex.Base64Decoder;
import drarorex.QPDecoder;

import java.nio.charset.Charset;
import java.util.ArrayList;

/**
 * MIME(RFC 2047)文字列復号クラス
 *  
 * このクラスはMIME(RFC 2047)文字列を復号する機能を提供します。<br>
 * 
 */
public class MimeRfc2047Decoder {

	
	private static final byte ENCODING_Q = 'Q'; //Quoted-Printable
	private static final byte ENCODING_B = 'B'; //Base64
	private static final byte EQUAL = '=';
	private static final byte QUESTION = '?';
	/**
	 * This instance exists only to create the inner-class stages and contexts, which need an
	 * enclosing instance.
	 */
	private static final MimeRfc2047Decoder instance = new MimeRfc2047Decoder();
	private static final Decoder_Init DECODER_INIT = instance.new Decoder_Init();
	private static final Decoder_ParseCharset DECODER_PARSECHARSET = instance.new Decoder_ParseCharset();
	private static final Decoder_ParseEncodeType DECODER_PARSEENCODETYPE = instance.new Decoder_ParseEncodeType();
	private static final Decoder_GetEncodedString DECODER_GETENCODEDSTRING = instance.new Decoder_GetEncodedString();
	private static final Charset CHARSET_SJIS = Charset.forName("Shift_JIS");

	/**
	 * 文字列を復号します。<br>
	 * nullが渡された時、空文字は返されます。
	 * @param mimeBytes MIME(RFC 2047)文字列
	 * @return 復号済みの文字列
	 */
	public static String decode(byte[] mimeBytes) {
		String strRet = "";

		if (mimeBytes == null || mimeBytes.length == 0) {
			return strRet;
		}
		DecodeContext ctx = instance.new DecodeContext();
		ctx.pos = 0;
		ctx.value = mimeBytes;
		ctx.converted = "";
		ctx.nextDecoder = DECODER_INIT;
		decodeMain(ctx);
		
		// Text appended before a stage stopped is kept, so malformed input yields a partial result
		// rather than an error.
		strRet = ctx.converted;
		return strRet;
	}
	
	private static void decodeMain(DecodeContext ctx) {
		// Every stage sets nextDecoder on each path before returning; a stage that did not would
		// make this loop repeat forever.
		while(ctx.nextDecoder != null) {
			ctx.nextDecoder.decode(ctx);
		}
	}

	/**
	 * 配列から指定したバイトを検索します。<br>
	 * @param bsrc 検索対象となるバイト配列
	 * @param start 検索を開始する場所(0オリジン)
	 * @param end 検索を終了する場所(0オリジン)
	 * @param c 検索するバイト
	 * @return 見つかった場合のバイトの場所(0オリジン)。見つからなかった場合は-1
	 */
	private static int findByte(byte[] bsrc, int start, int end, byte c) {
		// Searches bsrc[start..end] inclusive and returns the first match; a bound outside the
		// array, or start after end, gives -1 just like a miss.
		int pos = -1;

		if (bsrc == null || bsrc.length == 0) {
			return pos;
		}
		if (start < 0 || start >= bsrc.length) {
			return pos;
		}
		if (end < 0 || end >= bsrc.length) {
			return pos;
		}
		if (start > end) {
			return pos;
		}

		for (int i = start; i <= end; i++) {
			if (bsrc[i] == c) {
				pos = i;
				break;
			}
		}

		return pos;
	}

	private interface Decoder {
		/**
		 * 復号処理を一段階進めます
		 * @param ctx 復号コンテキスト
		 */
		public void decode(DecodeContext ctx);
	}

	private class DecodeContext {
		/*
		 * decodeの途中で使用するコンテキスト.
		 * pos 現在参照している位置；0オリジン. 
		 * value 復号対象;
		 * converted 復号後文字列;
		 * charset 現在の文字コード;
		 * nextDecoder 次に処理を継続して行うデコーダ;
		 * encodingMethod 現在のエンコード方式;
		 */
		int pos; 
		byte[] value;
		String converted;
		Charset charset;
		Decoder nextDecoder;
		byte encodingMethod;
	}

	private class Decoder_Init implements Decoder {
		public void decode(DecodeContext ctx) {
			int startIndex;
			
			startIndex = ctx.pos;
			// Text between two encoded words, such as a space, is copied unchanged by this loop.
			while(startIndex < ctx.value.length) {
				int n;
				try {
					n = findByte(ctx.value, startIndex, ctx.value.length - 1, EQUAL);
				} catch (Exception e) {
					Log.e(this.getClass().getName(), e.toString());
					ctx.nextDecoder = null;
					return;
				}

				// With no '=' left, the rest is plain text and decoding ends.
				if (n < 0) {
					try {
						ctx.converted += new String(ctx.value, startIndex, ctx.value.length - startIndex, CHARSET_SJIS);
					} catch (Exception e) {
						Log.e(this.getClass().getName(), e.toString());
					}
					ctx.nextDecoder = null;
					return;
				} else if (n + 1 < ctx.value.length && ctx.value[n + 1] == '?') {
					try {
						// Copies the plain text before "=?"; when n equals startIndex the copy is
						// empty.
						if (n > 0) {
							ctx.converted += new String(ctx.value, startIndex, n - startIndex, CHARSET_SJIS);
						}
					} catch (Exception e) {
						Log.e(this.getClass().getName(), e.toString());
						ctx.nextDecoder = null;
						return;
					}
					// Skips both "=?" so the next stage starts at the charset name; for
					// "ab=?UTF-8?B?..." this copies "ab" and sets pos to 4.
					ctx.pos = n + 2;
					ctx.nextDecoder = DECODER_PARSECHARSET;
					return;
				} else {
					try {
						// A lone '=' is plain text and is kept.
						ctx.converted += new String(ctx.value, startIndex, n + 1 - startIndex, CHARSET_SJIS);
					} catch (Exception e) {
						Log.e(this.getClass().getName(), e.toString());
						ctx.nextDecoder = null;
						return;
					}
					startIndex = n + 1;
				}
			}

			// Reached when the input ends with a lone '='.
			ctx.nextDecoder = null;
			return;
		}
	}

	private class Decoder_ParseCharset implements Decoder {
		public void decode(DecodeContext ctx) {
			int idx, idx2;
			
			// The charset name runs from pos to the next '?'; for "=?UTF-8?B?" pos starts at 2 and
			// idx2 is 7, giving "UTF-8".
			idx = ctx.pos;
			try {
				idx2 = findByte(ctx.value, idx, ctx.value.length - 1, QUESTION);
			} catch (Exception e) {
				Log.e(this.getClass().getName(), e.toString());
				ctx.nextDecoder = null;
				return;
			}

			// Without a closing '?', the bytes from the charset name onward are kept as plain
			// text; the "=?" already passed is not re-added.
			if (idx2 < 0) {
				try {
					ctx.converted += new String(ctx.value, idx, ctx.value.length - idx, CHARSET_SJIS);
				} catch (Exception e) {
					Log.e(this.getClass().getName(), e.toString());
				}
				ctx.nextDecoder = null;
				return;
			} else if (idx2 > 0) {
				try {
					// An empty or unknown name makes Charset.forName throw, and the catch stops
					// decoding without appending the rest of the input.
					ctx.charset = Charset.forName(new String(ctx.value, idx, idx2 - idx, CHARSET_SJIS));
					ctx.nextDecoder = DECODER_PARSEENCODETYPE;
					ctx.pos = idx2 + 1;
				} catch (Exception e) {
					Log.e(this.getClass().getName(), e.toString());
					ctx.nextDecoder = null;
					return;
				}
			} else {
				ctx.nextDecoder = null;
				return;
			}
			
		}
	}

	private class Decoder_ParseEncodeType implements Decoder {
		public void decode(DecodeContext ctx) {
			int idx, idx2;

			idx = ctx.pos;
			try {
				idx2 = findByte(ctx.value, idx, ctx.value.length - 1, QUESTION);
			} catch (Exception e) {
				Log.e(this.getClass().getName(), e.toString());
				ctx.nextDecoder = null;
				return;
			}
			
			if (idx2 < 0) {
				try {
					ctx.converted += new String(ctx.value, idx, ctx.value.length - idx, CHARSET_SJIS);
				} catch (Exception e) {
					Log.e(this.getClass().getName(), e.toString());
				}
				ctx.nextDecoder = null;
				return;
			} else if (idx2 - idx  == 1){
				switch(ctx.value[idx]) {
				case ENCODING_B:
				case ENCODING_Q:
					ctx.encodingMethod = ctx.value[idx];
					// pos moves past the closing '?' to the first payload byte.
					ctx.pos = idx2 + 1;
					ctx.nextDecoder = DECODER_GETENCODEDSTRING;
					break;
				default:
					try {
						ctx.converted += new String(ctx.value, idx, ctx.value.length - idx, CHARSET_SJIS);
					} catch (Exception e) {
						Log.e(this.getClass().getName(), e.toString());
					}
					ctx.nextDecoder = null;
					return;
				}
			} else {
				try {
					ctx.converted += new String(ctx.value, idx, ctx.value.length - idx, CHARSET_SJIS);
				} catch (Exception e) {
					Log.e(this.getClass().getName(), e.toString());
				}
				ctx.nextDecoder = null;
				return;
			}
		}
	}

	private class Decoder_GetEncodedString implements Decoder {
		public void decode(DecodeContext ctx) {
			int idx, idx2;
			Base64Decoder b64dec;

			idx = ctx.pos;
			try {
				// The payload ends at the first '?' after pos, which must be followed by '=' to
				// count as the closing "?=".
				idx2 = findByte(ctx.value, ctx.pos, ctx.value.length - 1, QUESTION);
			} catch (Exception e) {
				Log.e(this.getClass().getName(), e.toString());
				ctx.nextDecoder = null;
				return;
			}
			
			if (idx2 < 0) {
				try {
					ctx.converted += new String(ctx.value, idx, ctx.value.length - idx, CHARSET_SJIS);
				} catch (Exception e) {
					Log.e(this.getClass().getName(), e.toString());
				}
				ctx.nextDecoder = null;
				return;
			} else if (idx2 + 1 < ctx.value.length && ctx.value[idx2 + 1] == '=') {
				switch (ctx.encodingMethod) {
				case ENCODING_B:
					b64dec = new Base64Decoder();
					b64dec.init();
					ArrayList<Byte> list = new ArrayList<Byte>();
					// Feeds each payload byte to the Base64Decoder and keeps only non-negative
					// results; the text is then built with the charset named in the word.
					for (int i = ctx.pos; i < idx2; i++) {
						int ib = b64dec.decode(ctx.value[i]);
						if (ib >= 0) {
							list.add((byte)ib);
						}
					}
					byte[] decoded = new byte[list.size()];
					for (int i = 0; i < decoded.length; i++) {
						decoded[i] =  list.get(i);
					}
					// ctx.charset is set whenever this stage runs, since Decoder_ParseCharset only
					// moves on after forName succeeds.
					ctx.converted += new String(decoded, ctx.charset);
					// Skips "?=" and returns to Decoder_Init, so several encoded words in one
					// header are decoded in turn.
					ctx.pos = idx2 + 2;
					ctx.nextDecoder = DECODER_INIT;
					break;
				case ENCODING_Q:
					QPDecoder qpdec = new QPDecoder();
					qpdec.init();
					ArrayList<Byte> list2 = new ArrayList<Byte>();
					// Collects bytes as in the Base64 case but through the Quoted-Printable
					// decoder, with '_' bypassing it.
					for (int i = ctx.pos; i < idx2; i++) {
						// In a Q word '_' stands for a space.
						int ib = (ctx.value[i] == '_') ? ' ' : qpdec.decode(ctx.value[i]);
						if (ib >= 0) {
							list2.add((byte)ib);
						}
					}
					byte[] qpdecoded = new byte[list2.size()];
					for (int i = 0; i < qpdecoded.length; i++) {
						qpdecoded[i] =  list2.get(i);
					}
					ctx.converted += new String(qpdecoded, ctx.charset);
					ctx.pos = idx2 + 2;
					ctx.nextDecoder = DECODER_INIT;
					break;
				default:
					ctx.nextDecoder = null;
					break;
				}
			} else {
				// A '?' not followed by '=' leaves the payload and everything after it as plain
				// Shift_JIS text.
				try {
					ctx.converted += new String(ctx.value, idx, ctx.value.length - idx, CHARSET_SJIS);
				} catch (Exception e) {
					Log.e(this.getClass().getName(), e.toString());
				}
				ctx.nextDecoder = null;
				return;
			}
		}
	}

}
