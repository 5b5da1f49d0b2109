/*
 * Drives the sample app's client and server screens end to end under Robolectric. For a send, a
 * select screen ticks contacts or bookmarks and hands its answer to the vObject list. The list
 * starts a send screen that beams the built file to a receive screen opened from the server list,
 * and the saved file is read back as Shift_JIS. For a receive, files written to the save folder go
 * to the analysis screen as a receive result, which registers or views each one. The helpers share
 * the fields set by serve and pick, so those must run before beam, chosen or handOn.
 */
package com.belsatec.android.irdasample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.provider.Browser;
import android.provider.CalendarContract.Events;
import android.webkit.MimeTypeMap;
import android.widget.EditText;
import android.widget.RadioButton;

import com.belsatec.android.irdasample.client.IrDASampleClientActivity;
import com.belsatec.android.irdasample.server.IrDASampleServerActivity;
import com.belsatec.android.irdasample.server.IrDASampleServerAnalysisActivity;
import com.belsatec.android.utility.ResourceUtility;

import dc3p.vobj.andr.Seed;
import dc3p.vobj.andr.VMessageContentProvider;
import dc3p.vobj.andr.VTodoContentProvider;

import stubs.Start;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** Contacts and bookmarks picked on the client screens, beamed to a server screen, and what a server registers. */
@RunWith(RobolectricTestRunner.class)
public class VObjectBeamTest
{
	private Application app;
	/**
	 * vobj is the vObject list most recently opened by pick. recv is the last intent the server
	 * list started, and handOn replays it as the request whose result comes back.
	 */
	private Activity servers, vobj;
	private Intent recv;

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		Harness.setUp();
		Seed.install(app);
		// One server list per test; serve and handOn both drive this instance.
		servers = Robolectric.buildActivity(IrDASampleServerActivity.class).setup().get();
	}

	@Test
	public void twoContactsGoAsOneVCardWithPassword() throws Exception
	{
		// beam types 1234 into any shown dialog with a text field, so a password prompt on either
		// side is answered.
		Activity server = serve(3);
		String text = beam(contacts(0, 1), server, "telecom/pb.vcf");
		// under the IrMC name, after the empty entry the client writes before the multi builder
		assertEquals(text, 3, text.split("BEGIN:VCARD", -1).length - 1);
		assertTrue(text, text.contains("Yamada") && text.contains("Suzuki") && text.contains("090-1111-2222"));
	}

	@Test
	public void oneContactGoesThroughTheSingleBuilderWithoutPassword() throws Exception
	{
		Activity server = serve(1);
		String text = beam(contacts(0), server, "pb.vcf");
		// With one contact there is no extra empty entry, so the count is 1, against 3 for two
		// contacts.
		assertEquals(text, 1, text.split("BEGIN:VCARD", -1).length - 1);
		assertTrue(text, text.contains("Yamada") && text.contains("taro@example.com"));
	}

	/** Two contacts built, then one picked and its build cancelled: the cancel stops that build, nothing more is sent. */
	@Test
	public void cancelledOneContactBuildAfterTwoSendsNothing() throws Exception
	{
		// each build waits until the test runs it
		List<Runnable> builds = new ArrayList<Runnable>();
		// AsyncTask bodies are queued in builds instead of running, so the test chooses when each
		// build runs relative to the cancel.
		ShadowPausedAsyncTask.overrideExecutor(builds::add);
		chosen(contacts(0, 1));
		// Runs the two-contact build; idling delivers its completion, which starts the send screen
		// checked next.
		builds.remove(0).run();
		Harness.idle();
		// getNextStartedActivity consumes this intent, so the final null check sees only intents
		// started after it.
		assertNotNull(shadowOf(vobj).getNextStartedActivity());
		// Row 1 opens a fresh vCard select screen for the single-contact build.
		Harness.tap(vobj, 1);
		Activity one = Harness.open(shadowOf(vobj).getNextStartedActivity());
		Harness.accounts(one, 0);
		chosen(one);
		((ProgressDialog)ShadowAlertDialog.getLatestAlertDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Harness.idle();
		// Runs the cancelled build anyway; the null below shows it starts no send screen after its
		// cancel.
		builds.remove(0).run();
		Harness.idle();
		assertNull(shadowOf(vobj).getNextStartedActivity());
	}

	/** The vCard select screen with the accounts ticked in its account selector (0 = A, 1 = B). */
	private Activity contacts(int... rows)
	{
		Activity select = pick(1);
		Harness.accounts(select, rows);
		return select;
	}

	@Test
	public void twoBookmarksGoAsVBookmarkAndIntoTheBrowser() throws Exception
	{
		Activity server = serve(1);
		// Row 2 of the vObject list is the bookmark select screen.
		String text = beam(pick(2), server, "tmp.vbm");
		// Entries are counted by splitting on BEGIN:VBKM, as the vCard tests do.
		assertEquals(text, 2, text.split("BEGIN:VBKM", -1).length - 1);
		// The negative button on the server's closing dialog finishes the receive screen, leaving
		// its result for handOn.
		Harness.lastDialog(server).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		Harness.idle();
		assertTrue(server.isFinishing());
		// The server list turns that result into the analysis screen, which in turn starts the
		// parse screen opened below.
		Intent analysis = handOn(shadowOf(server).getResultIntent());
		Intent parse = shadowOf(Harness.open(analysis)).getNextStartedActivity();
		Activity p = Harness.open(parse);
		until(p::isFinishing);
		// After parsing, each title is expected twice among the browser rows flagged as bookmarks.
		assertEquals(Arrays.asList("Example", "Example", "Robolectric", "Robolectric"),
			Harness.rows(Browser.BOOKMARKS_URI, "title", "bookmark = 1"));
	}

	@Test
	public void receivedObjectsAreRegisteredOrViewed() throws Exception
	{
		File dir = new File(IrDASampleConfig.FOLDER_NAME_SAVE);
		// Files.write does not create parent folders, so the save folder must exist first.
		dir.mkdirs();
		String[][] files = {
			{ "p.vcs", "BEGIN:VCALENDAR\r\nVERSION:1.0\r\nBEGIN:VEVENT\r\nSUMMARY:Party\r\nDTSTART:20270101T100000Z\r\n"
				+ "DTEND:20270101T120000Z\r\nEND:VEVENT\r\nBEGIN:VTODO\r\nSUMMARY:Bake\r\nDUE:20270101T090000Z\r\n"
				+ "END:VTODO\r\nEND:VCALENDAR\r\n" },
			{ "m.vmg", "BEGIN:VMSG\r\nVERSION:1.1\r\nX-IRMC-STATUS:UNREAD\r\nX-IRMC-BOX:INBOX\r\nBEGIN:VENV\r\n"
				+ "BEGIN:VBODY\r\nSubject: Tea\r\n\r\nAt three.\r\nEND:VBODY\r\nEND:VENV\r\nEND:VMSG\r\n" },
			{ "c.vcf", "BEGIN:VCARD\r\nVERSION:2.1\r\nN:Sato;Jiro\r\nEND:VCARD\r\n" },
			{ "n.txt", "hello" } };
		ArrayList<Uri> uris = new ArrayList<Uri>();
		for(String[] f : files)
		{
			File file = new File(dir, f[0]);
			Files.write(file.toPath(), f[1].getBytes(StandardCharsets.US_ASCII));
			uris.add(Uri.fromFile(file));
		}
		// The shadow MimeTypeMap starts with no mappings, so without this the text file would get
		// no type and the last check would fail.
		shadowOf(MimeTypeMap.getSingleton()).addExtensionMimeTypeMapping("txt", "text/plain");
		// Builds the result a receive screen would return: the multiple-analysis action, the file
		// list and the receive folder.
		Intent result = new Intent(app, IrDASampleServerAnalysisActivity.class)
			.setAction("android.intent.action.dc3pirsimple.DC3PIRSIMPLERECVMULTIPLEANALYSIS")
			.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris)
			.putExtra("android.intent.param.dc3pirsimple.RECVPATH", Uri.fromFile(dir));
		// Row 1 is tapped only so recv holds a request that handOn can replay.
		Harness.tap(servers, 1);
		recv = shadowOf(servers).getNextStartedActivity();
		Activity analysis = Harness.open(handOn(result));
		List<Intent> started = new ArrayList<Intent>();
		for(Intent i; (i = shadowOf(analysis).getNextStartedActivity()) != null; )
			started.add(0, i);
		assertEquals(4, started.size());
		// The first two started screens register the calendar and message data; each is set to
		// account B, confirmed through view id 2, and awaited until it finishes.
		for(int n = 0; n < 2; n++)
		{
			Activity p = Harness.open(started.get(n));
			for(RadioButton r : Start.views(p.getWindow().getDecorView(), RadioButton.class))
				if(r.getText().toString().equals(Seed.B.name))
					r.performClick();
			p.findViewById(2).performClick();
			until(p::isFinishing);
		}
		assertEquals(Arrays.asList("Party"), Harness.rows(Events.CONTENT_URI, "title", "ownerAccount=?", Seed.B.name));
		assertEquals(Arrays.asList("Bake"), Harness.rows(VTodoContentProvider.CONTENT_URI, "title", "account_name=?", Seed.B.name));
		// The subject is checked only as a prefix.
		assertTrue(Harness.rows(VMessageContentProvider.CONTENT_URI, "subject", "account_name=?", Seed.B.name).get(0).startsWith("Tea"));
		// The vCard and the text file are not registered but handed on as VIEW intents with their
		// file URI and type.
		assertEquals(Intent.ACTION_VIEW + " file://" + dir + "/c.vcf text/x-vcard", view(started.get(2)));
		assertEquals(Intent.ACTION_VIEW + " file://" + dir + "/n.txt text/plain", view(started.get(3)));
	}

	/** Taps the server list row (from 1) and starts the receive screen it asks for. */
	private Activity serve(int row)
	{
		Harness.tap(servers, row);
		// Kept so handOn can answer this request.
		recv = shadowOf(servers).getNextStartedActivity();
		return Harness.open(recv);
	}

	/** Client row 3, then the vObject row (from 1); returns the select screen it starts. */
	private Activity pick(int row)
	{
		// A new client list on each call; its row 3 opens the vObject list kept in vobj.
		Activity client = Robolectric.buildActivity(IrDASampleClientActivity.class).setup().get();
		Harness.tap(client, 3);
		vobj = Harness.open(shadowOf(client).getNextStartedActivity());
		Harness.tap(vobj, row);
		return Harness.open(shadowOf(vobj).getNextStartedActivity());
	}

	/** Ticks every row of the select screen, hands its answer back, sends the file built and returns what arrived. */
	private String beam(Activity select, Activity server, String name) throws Exception
	{
		chosen(select);
		// Waits for the build to finish and the vObject list to start the send screen; peek leaves
		// the intent for the next line.
		until(() -> shadowOf(vobj).peekNextStartedActivity() != null);
		File got = new File(IrDASampleConfig.FOLDER_NAME_SAVE, name);
		// Deleting first ensures that the bytes read at the end come from this transfer.
		got.delete();
		Activity client = Harness.open(shadowOf(vobj).getNextStartedActivity());
		// Each poll answers any password prompt, then stops once both the server and the client
		// show a dialog.
		until(() -> {
			for(Dialog d : ShadowDialog.getShownDialogs())
				answerPassword(d);
			return Harness.lastDialog(server) != null && Harness.lastDialog(client) != null;
		});
		assertEquals(Activity.RESULT_OK, shadowOf(client).getResultCode());
		assertEquals(app.getString(ResourceUtility.getStringId(app, "communication_success")),
			Harness.message(Harness.lastDialog(server)));
		// The received file is decoded as Shift_JIS.
		return new String(Files.readAllBytes(got.toPath()), "Shift_JIS");
	}

	/** Ticks every row of the select screen and hands its answer back to the vObject list. */
	private void chosen(Activity select)
	{
		select.findViewById(ResourceUtility.getId(app, "btnContentSelectAll")).performClick();
		select.findViewById(ResourceUtility.getId(app, "btnContentSelectOk")).performClick();
		// Robolectric does not return results by itself, so the select screen's code and intent
		// are replayed on the request vobj made.
		shadowOf(vobj).receiveResult(shadowOf(vobj).getNextStartedActivityForResult().intent,
			shadowOf(select).getResultCode(), shadowOf(select).getResultIntent());
	}

	private static void answerPassword(Dialog d)
	{
		// Shown dialogs can include dismissed ones, hence the isShowing check; only alerts holding
		// an EditText are treated as prompts.
		if(d.isShowing() && d instanceof AlertDialog && !Start.views(d.getWindow().getDecorView(), EditText.class).isEmpty())
			Harness.answer((AlertDialog)d, "1234");
	}

	/** The server list hands the receive screen's result on, as it does on return. */
	private Intent handOn(Intent result)
	{
		// Replays recv with RESULT_OK, as though the receive screen had returned; the server list
		// must then start its next screen.
		shadowOf(servers).receiveResult(recv, Activity.RESULT_OK, result);
		Intent next = shadowOf(servers).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	private static void until(BooleanSupplier done) throws InterruptedException
	{
		// Polls for up to 20 seconds, using the label in any failure message.
		Harness.until(20000, "the screens", done);
	}

	private static String view(Intent i)
	{
		// A null type or data prints as the word null, so a missing type fails the comparison.
		return i.getAction() + " " + i.getData() + " " + i.getType();
	}
}
