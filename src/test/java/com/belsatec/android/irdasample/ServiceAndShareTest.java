package com.belsatec.android.irdasample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Environment;
import android.provider.ContactsContract.Contacts;
import android.provider.MediaStore;
import android.view.View;
import android.widget.TextView;

import com.belsatec.android.irdasample.client.IrDASampleClientSendActivity;
import com.belsatec.android.irdasample.client.IrDASampleClientSendAnalysisActivity;
import com.belsatec.android.irdasample.server.IrDASampleServerActivity;
import com.belsatec.android.irdasample.server.IrDASampleServerAnalysisActivity;
import com.belsatec.android.irdasample.server.IrDASampleServerRecvActivity;
import com.belsatec.android.irdasample.server.IrDASampleServerService;
import com.belsatec.android.irdasampleintentvobjectusbhostdemoapplication3.R;

import dc3p.vobj.andr.Seed;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.SequenceInputStream;
import java.net.ConnectException;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.function.BooleanSupplier;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowNotificationManager;

/**
 * The receiving service (server rows 4 and 5), sharing from another app, and the intent API,
 * each run between the app's own screens over the beam.
 */
@RunWith(RobolectricTestRunner.class)
public class ServiceAndShareTest
{
	private Application app;
	private int port;
	private final File save = new File(IrDASampleConfig.FOLDER_NAME_SAVE);

	@Before
	public void setUp() throws Exception
	{
		app = RuntimeEnvironment.getApplication();
		port = Harness.setUp();
		// the save folder outlives a test; each starts with it empty
		deleteTree(save);
		// the peer names itself as a DoCoMo phone, so shared pictures go out as vNote
		Harness.settings("irda_setting_longdevicename", "DoCoMo/SH01");
	}

	@Test
	public void serviceReceivesInTheBackgroundUntilStopped() throws Exception
	{
		ServiceController<IrDASampleServerService> service = Robolectric.buildService(
			IrDASampleServerService.class, serverRow(4)).create().startCommand(0, 1);
		ShadowNotificationManager notes = notes();
		assertNotNull(notes.getNotification(0));
		// a second tap leaves the running service as it was
		service.withIntent(serverRow(4)).startCommand(0, 2);

		// a picture shared by another app goes out as vNote and is decoded back
		File jpg = file("DCIM/cat.jpg", 6000);
		run(share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(jpg))));
		arrives(jpg, new File(save, "cat.jpg"));
		assertFalse(new File(save, "mypic.vnt").exists());
		assertTrue(progress().startsWith("IrDA mypic.vnt"));

		// then a plain file from the client screen's own list, on the same service
		Activity client = Robolectric.buildActivity(IrDASampleClientSendActivity.class).setup().get();
		Harness.put(client, "middle.bin");
		File middle = new File(save, "middle.bin");
		arrives(client.getFileStreamPath("middle.bin"), middle);

		// the intent API's multiple send with vNote on: each file goes as itself, the text after the picture too
		File dog = file("DCIM/dog.jpg", 4000), captions = file("Documents/captions.txt", 3000);
		run(new Intent(IrDASampleIntent.ACTION_SENDMULTIPLE).setType("*/*")
			.putParcelableArrayListExtra(Intent.EXTRA_STREAM, new ArrayList<Uri>(Arrays.asList(Uri.fromFile(dog), Uri.fromFile(captions))))
			.putExtra("android.intent.param.dc3pirsimple.VNOTEENCODE", 1));
		arrives(dog, new File(save, "dog.jpg"));
		File last = new File(save, "captions.txt");
		arrives(captions, last);

		service.withIntent(serverRow(5)).startCommand(0, 3);
		Harness.idle();
		assertNull(notes.getNotification(0));
		assertNull(notes.getNotification(3));
		assertEquals(last.getPath(), notes.getNotification(100).extras.getCharSequence(Notification.EXTRA_TEXT).toString());
		try(Socket s = new Socket("127.0.0.1", port))
		{
			fail("the beam is still taken");
		}
		catch(ConnectException e)
		{
		}
	}

	@Test
	public void sharedContactTextAndPicturesAreSent() throws Exception
	{
		Seed.install(app);
		ServiceController<IrDASampleServerService> service = Robolectric.buildService(
			IrDASampleServerService.class, serverRow(4)).create().startCommand(0, 1);

		// a contact as vCard (pb.vcf copied out of the contacts app)
		String key;
		try(Cursor c = app.getContentResolver().query(Contacts.CONTENT_URI, new String[] { Contacts.LOOKUP_KEY },
			"display_name=?", new String[] { "Taro Yamada" }, null))
		{
			assertTrue(c.moveToFirst());
			key = c.getString(0);
		}
		run(share(new Intent(Intent.ACTION_SEND).setType("text/x-vcard")
			.putExtra(Intent.EXTRA_STREAM, Uri.withAppendedPath(Contacts.CONTENT_LOOKUP_URI, key))));
		byte[] card;
		try(InputStream in = app.getContentResolver().openInputStream(Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, key)))
		{
			card = in.readAllBytes();
		}
		arrives(card, new File(save, "telecom/pb.vcf"));

		// text as an HTML page
		run(share(new Intent(Intent.ACTION_SEND).setType("text/plain")
			.putExtra(Intent.EXTRA_TITLE, "Memo").putExtra(Intent.EXTRA_TEXT, "Lunch\nat noon")));
		File html = new File(save, "irda_content_share.html");
		await("html", () -> html.exists() && read(html).contains("<title>Memo</title>") && read(html).contains("Lunch<br>"));

		// two pictures from the gallery, sent from their MediaStore paths
		ArrayList<Uri> picked = new ArrayList<Uri>(Arrays.asList(picture("a.jpg", 5000), picture("b.jpg", 9000)));
		run(share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
			.putParcelableArrayListExtra(Intent.EXTRA_STREAM, picked)));
		arrives(Harness.bytes(5000), new File(save, new File(path(picked.get(0))).getName()));
		arrives(Harness.bytes(9000), new File(save, new File(path(picked.get(1))).getName()));
		assertTrue(progress().startsWith("IrDA mypic.vnt"));

		// one gallery picture, shared by its content URI, goes out as vNote from its path too
		Uri one = picture("c.jpg", 7000);
		run(share(new Intent(Intent.ACTION_SEND).setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, one)));
		arrives(Harness.bytes(7000), new File(save, new File(path(one)).getName()));

		// a stream of a scheme that the send screen does not read ends in its fail dialog
		Activity odd = start(new Intent(IrDASampleIntent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM,
			Uri.parse("android.resource://" + app.getPackageName() + "/raw/notes")), IrDASampleClientSendActivity.class);
		await("the fail dialog", () -> Harness.lastDialog(odd) != null);

		service.withIntent(serverRow(5)).startCommand(0, 2);
	}

	/** A contact stream that comes in parts is copied whole; pictures shared as files go as they are; a multiple send without its list ends. */
	@Test
	public void shareTakesStreamsInPartsAndFileUris() throws Exception
	{
		Uri card = Uri.withAppendedPath(Contacts.CONTENT_VCARD_URI, "parts");
		String head = "BEGIN:VCARD\r\nVERSION:2.1\r\n", tail = "N:Sato;Jiro\r\nEND:VCARD\r\n";
		shadowOf(app.getContentResolver()).registerInputStream(card, new SequenceInputStream(
			new ByteArrayInputStream(head.getBytes()), new ByteArrayInputStream(tail.getBytes())));
		Uri copy = share(new Intent(Intent.ACTION_SEND).setType("text/x-vcard").putExtra(Intent.EXTRA_STREAM, card))
			.getParcelableExtra(Intent.EXTRA_STREAM);
		assertEquals(head + tail, read(new File(copy.getPath())));

		ArrayList<Uri> files = new ArrayList<Uri>(Arrays.asList(Uri.fromFile(file("DCIM/e.jpg", 100)), Uri.fromFile(file("DCIM/f.jpg", 200))));
		assertEquals(files, share(new Intent(Intent.ACTION_SEND_MULTIPLE).setType("image/jpeg")
			.putParcelableArrayListExtra(Intent.EXTRA_STREAM, files)).getParcelableArrayListExtra(Intent.EXTRA_STREAM));

		assertTrue(Harness.open(new Intent(IrDASampleIntent.ACTION_SENDMULTIPLE).setType("image/jpeg")).isFinishing());
	}

	/** Another app's folder has no telecom/: the phone book PUT there fails, and the service shows no file received. */
	@Test
	public void serviceCountsAFailedPutAsFailed() throws Exception
	{
		File cards = new File(Environment.getExternalStorageDirectory(), "Cards");
		cards.mkdirs();
		ServiceController<IrDASampleServerService> service = Robolectric.buildService(IrDASampleServerService.class,
			new Intent(IrDASampleIntent.ACTION_RECV, Uri.fromFile(cards))).create().startCommand(0, 1);
		Activity client = start(new Intent(IrDASampleIntent.ACTION_SEND).setType("text/x-vcard")
			.putExtra(Intent.EXTRA_STREAM, Uri.fromFile(file("Documents/card.vcf", 300)))
			.putExtra("android.intent.param.dc3pirsimple.AUTH_CONNECT", 1), IrDASampleClientSendActivity.class);
		await("the send", () -> Harness.lastDialog(client) != null);
		service.withIntent(new Intent(IrDASampleIntent.ACTION_RECV_STOP)).startCommand(0, 2);
		Harness.idle();
		assertFalse(new File(cards, "telecom/pb.vcf").exists());
		assertNull(notes().getNotification(100));
	}

	@Test
	public void intentApiReachesItsComponents() throws Exception
	{
		PackageManager pm = app.getPackageManager();
		File inbox = new File(Environment.getExternalStorageDirectory(), "Inbox");
		assertTrue(inbox.mkdirs());
		assertEquals(IrDASampleClientSendActivity.class.getName(), pm.resolveActivity(
			new Intent(IrDASampleIntent.ACTION_SENDMULTIPLE).setType("image/jpeg"), 0).activityInfo.name);
		assertEquals(IrDASampleServerAnalysisActivity.class.getName(), pm.resolveActivity(
			new Intent(IrDASampleIntent.ACTION_RECVMULTIPLE_ANALYSIS), 0).activityInfo.name);
		assertEquals(IrDASampleServerService.class.getName(),
			pm.resolveService(new Intent(IrDASampleIntent.ACTION_RECV, Uri.fromFile(inbox)), 0).serviceInfo.name);
		assertEquals(IrDASampleServerService.class.getName(),
			pm.resolveService(new Intent(IrDASampleIntent.ACTION_RECV_STOP), 0).serviceInfo.name);

		// another app receives into its own folder through RECV, and sends a note through SEND
		Activity server = start(new Intent(IrDASampleIntent.ACTION_RECV, Uri.fromFile(inbox)), IrDASampleServerRecvActivity.class);
		File note = file("Documents/note.txt", 20000);
		run(new Intent(IrDASampleIntent.ACTION_SEND).setType("text/plain").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(note)));
		File got = new File(inbox, "note.txt");
		arrives(note, got);

		// its OK hands back RECVANALYSIS, which the manifest takes to the analysis screen
		await("dialog", () -> Harness.lastDialog(server) != null);
		Harness.lastDialog(server).getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Harness.idle();
		Intent result = shadowOf(server).getResultIntent();
		assertEquals(Activity.RESULT_OK, shadowOf(server).getResultCode());
		assertEquals(IrDASampleIntent.ACTION_RECV_ANALYSIS, result.getAction());
		assertEquals(Uri.fromFile(got), result.getData());
		Activity analysis = start(new Intent(result).setComponent(null), IrDASampleServerAnalysisActivity.class);
		Intent view = shadowOf(analysis).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals("text/plain", view.getType());
		assertEquals(Uri.fromFile(got), view.getData());
	}

	private ShadowNotificationManager notes()
	{
		return shadowOf((NotificationManager)app.getSystemService(Context.NOTIFICATION_SERVICE));
	}

	/** The service's receive progress line: "IrDA " and the object's name as it came over the beam. */
	private String progress()
	{
		View bar = notes().getNotification(3).contentView.apply(app, null);
		return ((TextView)bar.findViewById(R.id.description)).getText().toString();
	}

	/** Taps the row of the server list and returns the intent it starts the service with. */
	private static Intent serverRow(int row)
	{
		Activity list = Robolectric.buildActivity(IrDASampleServerActivity.class).setup().get();
		Harness.tap(list, row);
		Intent intent = shadowOf(list).getNextStartedService();
		assertEquals(IrDASampleServerService.class.getName(), intent.getComponent().getClassName());
		return intent;
	}

	/** The share screen on another app's intent; returns the send screen's intent that it starts. */
	private static Intent share(Intent intent)
	{
		Activity analysis = Robolectric.buildActivity(IrDASampleClientSendAnalysisActivity.class, intent).create().get();
		assertTrue(analysis.isFinishing());
		return shadowOf(analysis).getNextStartedActivity();
	}

	/** Starts the activity the intent names, or the one the manifest resolves an implicit intent to. */
	private static Activity start(Intent intent, Class<? extends Activity> expected)
	{
		Activity a = Harness.open(intent);
		assertEquals(expected, a.getClass());
		return a;
	}

	/** Runs the send screen on the intent until it reports success to its caller. */
	private void run(Intent send) throws InterruptedException
	{
		final Activity client = start(send, IrDASampleClientSendActivity.class);
		await("send", () -> shadowOf(client).getResultCode() == Activity.RESULT_OK);
	}

	/** Waits until the received file holds the sent bytes. */
	private static void arrives(File sent, File got) throws Exception
	{
		arrives(Files.readAllBytes(sent.toPath()), got);
	}

	private static void arrives(byte[] sent, File got) throws Exception
	{
		await(got.getName(), () -> got.length() == sent.length);
		assertArrayEquals(sent, Files.readAllBytes(got.toPath()));
	}

	private static void await(String what, BooleanSupplier done) throws InterruptedException
	{
		Harness.until(30000, what, done);
	}

	/** A picture saved through MediaStore, as a camera app does; returns its content URI. */
	private Uri picture(String name, int size) throws IOException
	{
		ContentValues v = new ContentValues();
		v.put(MediaStore.Images.Media.DISPLAY_NAME, name);
		Uri uri = app.getContentResolver().insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, v);
		try(OutputStream out = app.getContentResolver().openOutputStream(uri))
		{
			out.write(Harness.bytes(size));
		}
		return uri;
	}

	private String path(Uri picture)
	{
		try(Cursor c = app.getContentResolver().query(picture, new String[] { MediaStore.Images.Media.DATA }, null, null, null))
		{
			assertTrue(c.moveToFirst());
			return c.getString(0);
		}
	}

	private static File file(String name, int size) throws IOException
	{
		File f = new File(Environment.getExternalStorageDirectory(), name);
		f.getParentFile().mkdirs();
		Files.write(f.toPath(), Harness.bytes(size));
		return f;
	}

	private static void deleteTree(File f)
	{
		File[] in = f.listFiles();
		for(int i = 0; in != null && i < in.length; i++)
			deleteTree(in[i]);
		f.delete();
	}

	private static String read(File f)
	{
		try
		{
			return new String(Files.readAllBytes(f.toPath()), StandardCharsets.UTF_8);
		}
		catch(IOException e)
		{
			return "";
		}
	}
}
