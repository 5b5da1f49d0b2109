/*
 * Checks that VObjectBuilder and VObjectParser are inverses for vCard, vCalendar, vMessage and
 * vBookmark objects, and pins parts of the written text: folding, separators, quoted-printable
 * escapes and body escaping. roundTrip builds an object to bytes, keeps the text in a field for
 * text checks, and parses the same bytes back; assertSameObj then walks both trees. Other cases
 * feed the parser hand-written input, including LF-only lines, raw high bytes and faulty parts, or
 * exercise the quoted-printable coder and the vCalendar multi builder on their own.
 */
package drarorex;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.StringReader;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Iterator;

import org.junit.Test;

/**
 * VObjectBuilder writes, VObjectParser reads back the same properties, parameters and values.
 */
public class VObjectBuildParseTest {
	/**
	 * Builder output is shown as Shift_JIS, so the Japanese text can be searched as strings.
	 */
	private static final Charset SJIS = Charset.forName("Shift_JIS");
	/**
	 * Latin-1 maps each char from 0 to 255 to exactly one byte, so hand-written input strings
	 * become exactly the bytes intended.
	 */
	private static final Charset LATIN1 = Charset.forName("ISO-8859-1");

	/**
	 * The last roundTrip's output, kept for assertions on the written form.
	 */
	private String text;

	private VObject roundTrip(VObject obj) throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		new VObjectBuilder().build(out, obj);
		text = new String(out.toByteArray(), SJIS);
		return new VObjectParser().parse(new ByteArrayInputStream(out.toByteArray()));
	}

	/**
	 * Each int pair becomes one parameter, and each string is added with 128. With no strings the
	 * property has no values, and the bookmark case fills one in later.
	 */
	private static Property prp(int id, int[][] params, String... sjisVals) {
		Property p = new Property(id);
		for (int[] prm : params) {
			p.addParam(new PropertyParameter(prm[0], prm[1]));
		}
		for (String v : sjisVals) {
			p.addValue(v, 128);
		}
		return p;
	}

	private static final int[][] NONE = {};
	private static final int[][] SJIS_QP = { { 65, 128 }, { 64, 1 } };

	/** Same ids, properties (params, values) and nested elements, in order. */
	private static void assertSameObj(VObject exp, VObject act) {
		assertEquals(exp.getId(), act.getId());
		ArrayList<IVObjectElement> expSubs = new ArrayList<IVObjectElement>();
		ArrayList<IVObjectElement> actSubs = new ArrayList<IVObjectElement>();
		int expPrps = 0, actPrps = 0;
		// Properties are matched by id, not by overall position: the expected property's index
		// among expected properties with the same id picks its counterpart among the actual ones.
		// Different ids may therefore come back reordered, but properties sharing an id must keep
		// their order.
		for (IVObjectElement e : exp) {
			if (e instanceof Property) {
				expPrps++;
				Property p = (Property) e;
				ArrayList<Property> got = act.findPrpByCode(p.getId());
				assertEquals("count of " + p.getId(), exp.findPrpByCode(p.getId()).size(), got.size());
				Property q = got.get(exp.findPrpByCode(p.getId()).indexOf(p));
				Iterator<PropertyParameter> ip = p.getParamIterator(), iq = q.getParamIterator();
				while (ip.hasNext()) {
					PropertyParameter a = ip.next(), b = iq.next();
					assertEquals(a.getParamId(), b.getParamId());
					assertEquals(a.getAttribId(), b.getAttribId());
				}
				// Once the expected parameters are used up, none may remain on the actual side, so
				// an extra parameter fails.
				assertEquals(false, iq.hasNext());
				assertEquals("values of " + p.getId(), p.getValueCount(), q.getValueCount());
				for (int i = 0; i < p.getValueCount(); i++) {
					assertArrayEquals(p.getByteValueAt(i), q.getByteValueAt(i));
				}
			} else {
				expSubs.add(e);
			}
		}
		for (IVObjectElement e : act) {
			if (e instanceof Property) {
				actPrps++;
			} else {
				actSubs.add(e);
			}
		}
		// Properties are compared by total count; nested objects are compared recursively and
		// bodies by their bytes, pairwise in order.
		assertEquals(expPrps, actPrps);
		assertEquals(expSubs.size(), actSubs.size());
		for (int i = 0; i < expSubs.size(); i++) {
			if (expSubs.get(i) instanceof VObject) {
				assertSameObj((VObject) expSubs.get(i), (VObject) actSubs.get(i));
			} else {
				assertArrayEquals(((VBodyContent) expSubs.get(i)).toByteArray(),
						((VBodyContent) actSubs.get(i)).toByteArray());
			}
		}
	}

	@Test
	public void vCardWithJapaneseNameTelsAndQuotedPrintableNote() throws Exception {
		VObject vcard = VObjectDefinitionTable.createEmptyObj(VObjectDefinitionTable.VOBJDEFSETID_VCD);
		vcard.addElem(new Property(10, "2.1"));
		vcard.addElem(prp(33, SJIS_QP, "山田", "太郎"));
		vcard.addElem(prp(32, new int[][] { { 65, 128 } }, "山田 太郎"));
		vcard.addElem(prp(48, new int[][] { { 67, 67 } }, "03-1234-5678"));
		vcard.addElem(prp(48, new int[][] { { 67, 7 } }, "090-1111-2222"));
		// The note holds a CRLF, a ';', a '=' and a long run of multibyte text, so it must be
		// escaped and folded; the loop below checks that no written line exceeds 76 chars.
		vcard.addElem(prp(72, SJIS_QP, "一行目\r\n二行目 a=b;c 長いメモ長いメモ長いメモ長いメモ長いメモ長いメモ長いメモ"));

		VObject back = roundTrip(vcard);

		assertSameObj(vcard, back);
		assertEquals("山田", back.findPrpByCode(33).get(0).getValueAt(0));
		// The two phone properties differ only in their parameter, and each must write its own
		// line, in insertion order.
		assertTrue(text, text.contains("\r\nTEL;HOME:03-1234-5678\r\nTEL;CELL:090-1111-2222\r\n"));
		// Pins the exact written line of the two-value name: encoded values joined by a plain ';'.
		assertTrue(text, text.contains("N;CHARSET=SHIFT_JIS;ENCODING=QUOTED-PRINTABLE:=8ER=93c;=91=BE=98Y\r\n"));
		for (String line : text.split("\r\n")) {
			assertTrue(line, line.length() <= 76);
		}
	}

	@Test
	public void vCalendarWithEventAndTodo() throws Exception {
		VObject vcal = VObjectDefinitionTable.createVEvent(true);
		vcal.addElem(new Property(10, "1.0"));
		VObject event = VCalendarDefinitionConstants.getVEvent(vcal);
		event.addElem(new Property(56, "20260101T010000Z"));
		event.addElem(new Property(42, "20260101T020000Z"));
		event.addElem(prp(58, SJIS_QP, "新年会"));
		event.addElem(new Property(36, "PUBLIC"));
		event.addElem(new Property(35));
		// A nested object added after the event; the checks below reach it through getVTodo on the
		// parsed result.
		VObject todo = new VObject(3);
		todo.addElem(prp(58, SJIS_QP, "買い物"));
		todo.addElem(new Property(41, "20260102T000000Z"));
		todo.addElem(new Property(49, "1"));
		todo.addElem(new Property(57, "NEEDS ACTION"));
		vcal.addElem(todo);

		VObject back = roundTrip(vcal);

		assertSameObj(vcal, back);
		assertEquals("新年会", VCalendarDefinitionConstants.getVEvent(back).findPrpByCode(58).get(0).getValueAt(0));
		assertEquals("NEEDS ACTION", VCalendarDefinitionConstants.getVTodo(back).findPrpByCode(57).get(0).getValueAt(0));
	}

	@Test
	public void vMessageWithBody() throws Exception {
		VObject vmsg = VMessageDefinitionConstants.buildEmptyVObj();
		vmsg.addElem(new Property(10, "1.1"));
		vmsg.addElem(new Property(32, "UNREAD"));
		vmsg.addElem(new Property(33, "SMS"));
		vmsg.addElem(new Property(34, "INBOX"));
		byte[] body = "From: a@example.com\r\nSubject: hello\r\n\r\n本文です\r\n".getBytes(SJIS);
		// The body is added as raw bytes with an explicit length.
		VMessageDefinitionConstants.getVBody(vmsg).addCont(body, body.length);

		VObject back = roundTrip(vmsg);

		assertSameObj(vmsg, back);
		VBodyContent vbody = VMessageDefinitionConstants.getVBody(back);
		// The parser splits the mail headers out of the body. startsWith allows the stored header
		// value to keep its line end.
		assertTrue(vbody.mailFrom.startsWith("a@example.com"));
		assertTrue(vbody.subject.startsWith("hello"));
	}

	@Test
	public void vBookmarkKeepsUrlAndTitle() throws Exception {
		VObject vbkm = VObjectDefinitionTable.createEmptyObj(VObjectDefinitionTable.VOBJDEFSETID_VBM);
		vbkm.addElem(new Property(10, "1.0"));
		vbkm.addElem(prp(33, new int[][] { { 65, 128 } }, "ブックマーク"));
		vbkm.addElem(new Property(32, "http://example.com/a?b=1&c=2"));
		// This property has one parameter and no values; "x" is then added with 0, and the
		// property goes into the env object, not the top object.
		Property xurl = prp(32, new int[][] { { 64, 1 } });
		xurl.addValue("x", 0);
		VBookmarkDefinitionConstants.getEnv(vbkm).addElem(xurl);

		VObject back = roundTrip(vbkm);

		assertEquals(8, back.getId());
		assertEquals("http://example.com/a?b=1&c=2", back.findPrpByCode(32).get(0).getValueAt(0));
		assertEquals("ブックマーク", back.findPrpByCode(33).get(0).getValueAt(0));
		assertTrue(text, text.contains("\r\nTITLE;CHARSET=SHIFT_JIS:ブックマーク\r\n"));
		// TITLE is written exactly once, because its first and last index agree.
		assertEquals(text, text.indexOf("TITLE"), text.lastIndexOf("TITLE"));
		VObject env = VBookmarkDefinitionConstants.getEnv(back);
		// The env value reads back as the URL with this prefix rather than the "x" that was put
		// there.
		assertEquals("[InternetShortcut]URL=http://example.com/a?b=1&c=2", env.findPrpByCode(32).get(0).getValueAt(0));
	}

	@Test
	public void base64ValuesAreFoldedAndEndWithABlankLine() throws Exception {
		byte[] photo = new byte[200];
		for (int i = 0; i < photo.length; i++) {
			// Multiples of 37 cut to a byte give varied values; for example, i = 7 gives 259,
			// which wraps to 3.
			photo[i] = (byte) (i * 37);
		}
		VObject vcard = new VObject(0);
		Property p = prp(34, new int[][] { { 64, 2 }, { 67, 11 } });
		p.addValue(photo);
		vcard.addElem(p);
		vcard.addElem(new Property(10, "2.1"));

		VObject back = roundTrip(vcard);

		assertSameObj(vcard, back);
		// The base64 value starts on its own folded line after the colon.
		assertTrue(text, text.contains("PHOTO;ENCODING=BASE64;JPEG:\r\n "));
		// 200 bytes are 66 full groups plus 2 bytes, so the encoding ends with a single '=' pad,
		// and a blank line must follow the value before END.
		assertTrue(text, text.contains("==\r\n\r\nEND:VCARD") || text.contains("=\r\n\r\nEND:VCARD"));
		for (String line : text.split("\r\n")) {
			// Base64 lines here are allowed 77 chars, against 76 in the name case.
			assertTrue(line, line.length() <= 77);
		}
	}

	@Test
	public void separatorsGoBetweenValuesOnlyAndQuotedPrintableKeepsThemInside() throws Exception {
		VObject event = new VObject(2);
		Property dalarm = new Property(40, "20260101T000000Z");
		// Each null value is an empty slot, so the written line has three ';' between the date and
		// "msg".
		dalarm.addValue(null);
		dalarm.addValue(null);
		dalarm.addValue("msg", 0);
		event.addElem(dalarm);
		VObject vcard = new VObject(0);
		// In quoted-printable, a ';' or '=' inside a value becomes =3B or =3D, while the ';'
		// between values stays plain, and the empty middle value leaves ";;".
		vcard.addElem(prp(40, SJIS_QP, "a;b", "", "c=d"));

		roundTrip(event);
		assertTrue(text, text.contains("\r\nDALARM:20260101T000000Z;;;msg\r\n"));

		VObject back = roundTrip(vcard);
		assertSameObj(vcard, back);
		assertTrue(text, text.contains(":a=3Bb;;c=3Dd\r\n"));
	}

	@Test
	public void bodyLineReadingEndVBodyDoesNotEndTheBody() throws Exception {
		VObject vmsg = VMessageDefinitionConstants.buildEmptyVObj();
		// The body holds a line that reads exactly like the body end marker. The builder must
		// write it as "/END:VBODY" and the parser must restore it, so the body is not cut short
		// and the property after it still reads.
		byte[] body = "first\r\nEND:VBODY\r\nlast\r\n".getBytes(SJIS);
		VMessageDefinitionConstants.getVBody(vmsg).addCont(body, body.length);
		vmsg.addElem(new Property(34, "INBOX"));

		VObject back = roundTrip(vmsg);

		assertTrue(text, text.contains("\r\n/END:VBODY\r\n"));
		String got = new String(VMessageDefinitionConstants.getVBody(back).toByteArray(), SJIS);
		assertEquals("first\r\nEND:VBODY\r\nlast\r\n", got);
		assertEquals("INBOX", back.findPrpByCode(34).get(0).getValueAt(0));
	}

	@Test
	public void vCalendarMultiBuildWrapsEveryObjectInOneVCalendar() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		DraroRexVCalendarBuilder builder = new DraroRexVCalendarBuilder();
		// Initialize, one multiBuild per object, then terminate, in that order; the output must
		// parse as one calendar holding a version property and both events in order.
		builder.multiBuildInitialize(out);
		for (String s : new String[] { "一", "二" }) {
			VObject ev = VObjectDefinitionTable.createVEvent(false);
			ev.addElem(prp(58, SJIS_QP, s));
			builder.multiBuild(ev);
		}
		builder.multiBuildTerminate();

		VObject back = new VObjectParser().parse(new ByteArrayInputStream(out.toByteArray()));

		assertEquals(1, back.getId());
		assertNotNull(back.findPrpByCode(10).get(0));
		int n = 0;
		for (IVObjectElement e : back) {
			if (e instanceof VObject) {
				// n counts nested objects; the first must carry the first value given, and the
				// second the second.
				assertEquals(n == 0 ? "一" : "二", ((VObject) e).findPrpByCode(58).get(0).getValueAt(0));
				n++;
			}
		}
		assertEquals(2, n);
	}

	@Test
	public void quotedPrintableEscapesEqualsAndKeepsHighBytes() throws Exception {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		QPEncoder enc = new QPEncoder();
		enc.init();
		// A literal '=' must itself be escaped, since on decoding it would start an escape.
		enc.encodeSeq(out, (byte) '=');
		assertEquals("=3D", out.toString("US-ASCII"));
		QPDecoder dec = new QPDecoder();
		dec.init();
		// Bytes above 0x7F come back as their unsigned values, not as negative numbers.
		assertEquals(0xE9, dec.decode((byte) 0xE9));
		assertEquals(0xFF, dec.decode((byte) 0xFF));
	}

	@Test
	public void rawHighBytesAndLfOnlyBase64ValuesAreReadWhole() throws Exception {
		// The input has LF-only line ends, raw bytes above 0x7F in a plain value and inside a
		// quoted-printable value, and a base64 value on a folded line ended by a blank line.
		String in = "BEGIN:VCARD\nN:M\u00fcller\u00ff\nFN;ENCODING=QUOTED-PRINTABLE:\u00ff=E9\n"
				+ "PHOTO;ENCODING=BASE64:\n QUJD\n\nTEL:1\nEND:VCARD\n";
		VObject back = new VObjectParser().parse(new ByteArrayInputStream(in.getBytes(LATIN1)));

		assertArrayEquals("M\u00fcller\u00ff".getBytes(LATIN1), back.findPrpByCode(33).get(0).getByteValueAt(0));
		assertArrayEquals(new byte[] { (byte) 0xFF, (byte) 0xE9 }, back.findPrpByCode(32).get(0).getByteValueAt(0));
		assertEquals("ABC", back.findPrpByCode(34).get(0).getValueAt(0));
		assertEquals("1", back.findPrpByCode(48).get(0).getValueAt(0));
		PropertyParser tok = new PropertyParser();
		tok.init(new VObjectParser(), new byte[64], 64, 16);
		// Even with a 64-byte buffer, the tokenizer must report all 102 input chars consumed.
		assertEquals(in.length(), tok.decode(new StringReader(in)));
	}

	@Test
	public void anEndLeavesTheEnclosingObjectCurrent() throws Exception {
		String in = "BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\nSUMMARY:a\r\nEND:VEVENT\r\nTZ:+09:00\r\nEND:VCALENDAR\r\n";
		VObject back = new VObjectParser().parse(new ByteArrayInputStream(in.getBytes(LATIN1)));
		// This property comes after END:VEVENT, so it must be found on the calendar, not on the
		// event.
		assertEquals("+09:00", back.findPrpByCode(0x23).get(0).getValueAt(0));

		// An END with no open object yields null rather than an object.
		assertNull(new VObjectParser().parse(new ByteArrayInputStream("END:VCARD\r\n".getBytes(LATIN1))));
	}

	@Test
	public void aParserGoingOnAfterErrorsSkipsOnlyTheFaultyPart() throws Exception {
		final StringBuilder errs = new StringBuilder();
		// onErr only records each code, so parsing goes on past errors instead of stopping.
		VObjectParser lenient = new VObjectParser() {
			@Override
			public void onErr(PropertyParser.PropertyParseContext tok, int depth, int errCode, byte[] unparsed, int len) {
				errs.append(errCode).append(' ');
			}
		};
		char[] longPrm = new char[5000];
		Arrays.fill(longPrm, 'X');
		// Two faulty parts: an unknown nested object, and a TEL whose parameter is 5000 chars
		// long. Both are skipped, the N after them still reads, and codes 2 and 6 are reported in
		// that order.
		String in = "BEGIN:VCARD\r\nBEGIN:X-OTHER\r\nEND:X-OTHER\r\nTEL;" + new String(longPrm)
				+ ":1\r\nN:a\r\nEND:VCARD\r\n";
		VObject back = lenient.parse(new ByteArrayInputStream(in.getBytes(LATIN1)));

		assertEquals("a", back.findPrpByCode(33).get(0).getValueAt(0));
		assertEquals("2 6 ", errs.toString());
	}
}
