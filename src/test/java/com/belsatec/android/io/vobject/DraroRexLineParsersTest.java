/*
 * Feeds what each line-based vObject builder writes back through its parser as Shift_JIS bytes,
 * and checks the values the parsers hand back, including quoted-printable, Base64, wrapped lines
 * and repeated entries. sjis turns test text into those bytes, and breaksAfter wraps them in a
 * stream that throws once the text runs out, so each parser is checked to pass the IOException on
 * instead of treating it as the end of input. The vNote test goes through real files: the builder
 * writes a picture into a note file, and the parser saves the picture into the folder given by
 * setSavePath.
 */
package com.belsatec.android.io.vobject;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import static org.junit.Assert.assertTrue;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.nio.file.Files;
import java.util.ArrayList;

import javax.imageio.ImageIO;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The line-based builders write what their parsers read back into the values callers get.
 */
@RunWith(RobolectricTestRunner.class)
public class DraroRexLineParsersTest {
	@Rule
	public TemporaryFolder tmp = new TemporaryFolder();

	private static ByteArrayInputStream sjis(String text) throws Exception {
		// Parsers read raw bytes, so the text is turned into Shift_JIS bytes first, the way a peer
		// would send it.
		return new ByteArrayInputStream(text.getBytes("Shift_JIS"));
	}

	/** Gives the text, then fails three reads as a broken connection does, then ends. */
	private static InputStream breaksAfter(String text) throws Exception {
		// While the text lasts, reads pass through; then three reads throw IOException, and after
		// that each read returns in.read(), which is -1 at the end.
		final InputStream in = sjis(text);
		return new InputStream() {
			int fails;
			@Override
			public int read() throws IOException {
				if (in.available() > 0 || fails >= 3)
					return in.read();
				fails++;
				throw new IOException("link lost");
			}
		};
	}

	@Test
	public void vBookmarkBuilderToParserAll() throws Exception {
		String url = "http://example.com/?a=b";
		// The builder gets the URL first and the title second, while the listener receives title
		// first and link second.
		String vbm = new DraroRexVBookmarkBuilder().appendUrl(url, "ブックマーク").toString();
		final ArrayList<String> got = new ArrayList<String>();
		DraroRexVBookmarkParserAll parser = new DraroRexVBookmarkParserAll(RuntimeEnvironment.getApplication(),
				new IDraroRexVBookmarkEventListener() {
					@Override
					public void onVBookmarkCompleted(String title, String link) {
						got.add(title);
						got.add(link);
					}
				});
		// Two copies back to back: the listener must fire once for each bookmark, giving four
		// values, with the second pair at indexes 2 and 3.
		parser.setInputStream(sjis(vbm + vbm));

		parser.parseVbookmarkFile();

		assertEquals(4, got.size());
		assertEquals("ブックマーク", got.get(2));
		assertEquals(url, got.get(3));
		// get returns the URL field in the block form the builder writes, with CR LF line ends.
		assertEquals("[InternetShortcut]=\r\nURL=" + url + "\r\n", parser.get("X-IRMC-URL"));
	}

	@Test
	public void vCalendarBuildersToParser() throws Exception {
		// The builder flag selects the entry type: true builds a VEVENT and false a VTODO.
		String vevent = new DraroRexVCalendarBuilder(true).appendDtstart("20260101T010000Z")
				.appendDescription("新年会=乾杯\r\n二行目").appendClass("PUBLIC").appendAalarm("20260101T000000Z")
				.appendDalarm("20260101T000000Z", "msg").toString();
		// appendStatus(null) makes the parser report "NEEDS ACTION", the status checked below.
		String vtodo = new DraroRexVCalendarBuilder(false).appendSummary("買い物").appendDue("20260102T000000Z")
				.appendStatus(null).appendPriority("1").toString();
		DraroRexVCalendarParser parser = new DraroRexVCalendarParser();
		parser.setInputStream(sjis(vevent + vtodo));

		// parse reads the first entry only, so the VTODO stays in the stream for
		// parseOneVCalendar.
		parser.parse();
		assertTrue(parser.getVevent());
		assertEquals("新年会=乾杯\r\n二行目", parser.get("DESCRIPTION"));
		assertEquals("20260101T010000Z", parser.get("DTSTART"));
		// Alarms come back as four ';'-separated parts: AALARM has empty parts after the time, and
		// DALARM has "msg" as its fourth part.
		assertEquals("20260101T000000Z;;;", parser.get("AALARM"));
		assertEquals("20260101T000000Z;;;msg", parser.get("DALARM"));

		assertEquals(false, parser.parseOneVCalendar()); // reads the END:VCALENDAR left over
		assertTrue(parser.parseOneVCalendar());
		assertTrue(parser.getVtodo());
		assertEquals("買い物", parser.get("SUMMARY"));
		assertEquals("NEEDS ACTION", parser.get("STATUS"));
		assertEquals("1", parser.get("PRIORITY"));

		// a quoted-printable text wrapped with soft line breaks
		parser.setInputStream(sjis("BEGIN:VCALENDAR\r\nBEGIN:VEVENT\r\n"
				+ "DESCRIPTION;CHARSET=SHIFT_JIS;ENCODING=QUOTED-PRINTABLE:=89=EF=\r\n=8Bc=\r\n:=8E=BA\r\n"
				+ "CLASS:PUBLIC\r\nEND:VEVENT\r\nEND:VCALENDAR\r\n"));
		// parse starts over on the new stream; the soft line breaks are joined before decoding, so
		// the bytes split across lines decode as one text.
		parser.parse();
		assertEquals("会議:室", parser.get("DESCRIPTION"));
		assertEquals("PUBLIC", parser.get("CLASS"));
	}

	@Test
	public void vCalendarParserReadsOtherWritersText() throws Exception {
		DraroRexVCalendarParserAll parser = new DraroRexVCalendarParserAll(RuntimeEnvironment.getApplication());
		// This text is written by hand, with parameters in another order, a UTF-8 charset and an
		// unknown parameter, to check that the parser reads each one.
		parser.setInputStream(sjis("BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VTODO\r\n"
				+ "SUMMARY;ENCODING=QUOTED-PRINTABLE;CHARSET=SHIFT_JIS:=89=EF=8Bc\r\n"
				+ "DESCRIPTION;CHARSET=SHIFT_JIS:生のテキスト\r\n"
				+ "LOCATION;CHARSET=UTF-8;ENCODING=QUOTED-PRINTABLE:=E4=BC=9A=E8=AD=B0=E5=AE=A4\r\n"
				+ "CLASS;X-PARAM=1:PRIVATE\r\n"
				+ "END:VTODO\r\nEND:VCALENDAR\r\n"));

		parser.parseVcalendarFile();

		assertTrue(parser.getVtodo());
		assertEquals("会議", parser.get("SUMMARY"));
		assertEquals("生のテキスト", parser.get("DESCRIPTION"));
		assertEquals("会議室", parser.get("LOCATION"));
		assertNull(parser.get("CLASS")); // only DESCRIPTION, SUMMARY and LOCATION take parameters
	}

	@Test
	public void vMessageBuilderAndVBodyBuilderToParserAll() throws Exception {
		// The body text's leading CR LF becomes the blank line that separates the header lines
		// from the body in the VBODY value.
		String vbody = new DraroRexVBodyBuilder().appendFrom("a@example.com").appendSubject("件名")
				.appendOptional("\r\n本文一行目\r\n\r\n三行目\r\n").toString();
		// The VENV holds a VCARD before the VBODY, and the parser must still find the body inside
		// it.
		String vmsg = new DraroRexVMessageBuilder().appendXirmcStatus("READ").appendXirmcType("MSG")
				.appendOptionalString("X-IRMC-BOX:INBOX\r\n")
				.appendVenv("BEGIN:VCARD\r\nVERSION:2.1\r\nN:\r\nEND:VCARD\r\n"
						+ "BEGIN:VENV\r\n" + vbody + "END:VENV\r\n")
				.toString();
		DraroRexVMessageParserAll parser = new DraroRexVMessageParserAll(RuntimeEnvironment.getApplication());
		parser.setInputStream(sjis(vmsg));

		parser.parseVmessageFile();

		assertEquals("READ", parser.get("X-IRMC-STATUS"));
		assertEquals("MSG", parser.get("X-IRMC-TYPE"));
		assertEquals("INBOX", parser.get("X-IRMC-BOX"));
		// VBODY comes back as mail text: From and Subject lines, a blank line, then the body lines
		// as given.
		assertEquals("From: a@example.com\r\nSubject: 件名\r\n\r\n本文一行目\r\n\r\n三行目\r\n", parser.get("VBODY"));
	}

	@Test
	public void vNoteBuilderToParser() throws Exception {
		File src = new File(tmp.newFolder("src"), "photo.jpg");
		// An 8x8 JPEG written by ImageIO gives the builder a real picture file to read.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "jpg", src);
		File vnt = new File(tmp.getRoot(), "pic.vnt");
		File save = tmp.newFolder("save");

		DraroRexVNoteBuilder builder = new DraroRexVNoteBuilder();
		assertEquals(0, builder.encode(src.getPath(), vnt.getPath()));

		DraroRexVNoteParser parser = new DraroRexVNoteParser();
		// The save folder must be set before parse, since parse writes the picture there under its
		// filename field.
		parser.setSavePath(save.getPath());
		FileInputStream in = new FileInputStream(vnt);
		parser.setInputStream(in);
		parser.parse();
		in.close();

		// SUMMARY is the filename without its extension, and the file size field is the byte count
		// followed by "byte".
		assertEquals("photo", parser.get("SUMMARY"));
		assertEquals("photo.jpg", parser.get("X-DOCOMO-FILENAME"));
		assertEquals("JPEG", parser.get("X-DOCOMO-TYPE"));
		assertEquals(src.length() + "byte", parser.get("X-DOCOMO-FILESIZE"));
		assertArrayEquals(Files.readAllBytes(src.toPath()), Files.readAllBytes(new File(save, "photo.jpg").toPath()));

		// the same builder then labels a GIF as GIF; a picture that is gone is a failure
		File gif = new File(src.getParentFile(), "anim.gif");
		// Reusing the same builder checks that the type is chosen again for each file rather than
		// carried over.
		ImageIO.write(new BufferedImage(8, 8, BufferedImage.TYPE_INT_RGB), "gif", gif);
		assertEquals(0, builder.encode(gif.getPath(), vnt.getPath()));
		assertTrue(new String(Files.readAllBytes(vnt.toPath()), "Shift_JIS").contains("X-DOCOMO-TYPE:GIF\r\n"));
		// A source file that does not exist makes encode return -65 instead of 0.
		assertEquals(-65, new DraroRexVNoteBuilder().encode(new File(src.getParentFile(), "gone.jpg").getPath(), vnt.getPath()));
	}

	@Test
	public void truncatedNoteEndsAndBrokenStreamFailsEachParser() throws Exception {
		// A note cut off before its END line still yields the fields read so far, with no
		// exception.
		DraroRexVNoteParser note = new DraroRexVNoteParser();
		note.setInputStream(sjis("BEGIN:VNOTE\r\nX-DOCOMO-TYPE:JPEG\r\n"));
		note.parse();
		assertEquals("JPEG", note.get("X-DOCOMO-TYPE"));

		note.setInputStream(breaksAfter("BEGIN:VNOTE\r\n"));
		// Each of the four parsers must pass on the stream's IOException rather than stop quietly.
		assertThrows(IOException.class, note::parse);
		DraroRexVBookmarkParser bookmark = new DraroRexVBookmarkParser();
		bookmark.setInputStream(breaksAfter("BEGIN:VBKM\r\n"));
		assertThrows(IOException.class, bookmark::parse);
		DraroRexVCalendarParser calendar = new DraroRexVCalendarParser();
		calendar.setInputStream(breaksAfter("BEGIN:VCALENDAR\r\n"));
		assertThrows(IOException.class, calendar::parse);
		DraroRexVMessageParser message = new DraroRexVMessageParser();
		message.setInputStream(breaksAfter("BEGIN:VMSG\r\n"));
		assertThrows(IOException.class, message::parse);
	}

	@Test
	public void quotedPrintableAndDateRules() throws Exception {
		// The encoder escapes '=' and the CR LF, but keeps digits, letters and the space as they
		// are.
		assertEquals("=82=A0=3D1 x=0D=0A", DraroRexCommon.encodeQuotedPrintable("あ=1 x\r\n"));
		DraroRexCommon common = new DraroRexCommon();
		// soft line break, lower-case hex, a bare '=' kept, raw text in the value
		assertEquals("あい=x漢", common.getDecodeData("=82=a0=\r\n=82=A2=x漢", "SHIFT_JIS", "QUOTED-PRINTABLE"));
		assertEquals("é", common.getDecodeData("=C3=A9", "UTF-8", "QUOTED-PRINTABLE"));
		// An unrecognised charset name still gives decoded text for Base64.
		assertEquals("あ", common.getDecodeData("gqA=", "X-UNKNOWN", "BASE64"));
		// Without an ENCODING parameter the encoding type is the empty string.
		assertEquals("", common.getEncodeType("SUMMARY;CHARSET=SHIFT_JIS", "SHIFT_JIS", ""));

		assertEquals("Thu, 01 Jan 1970 00:00:00 +0000", DraroRexCommon.timeMiliToMimeString(0, "UTC"));
		// The same instant shifted by the zone: 1000 ms shows as one second past, nine hours
		// ahead, with a +0900 offset.
		assertEquals("Thu, 01 Jan 1970 09:00:01 +0900", DraroRexCommon.timeMiliToMimeString(1000, "Asia/Tokyo"));
	}
}
