package com.belsatec.android.irdasample;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.os.Environment;
import android.text.method.PasswordTransformationMethod;
import android.widget.EditText;

import com.belsatec.android.irdasample.client.IrDASampleClientActivity;
import com.belsatec.android.irdasample.client.IrDASampleClientSendActivity;
import com.belsatec.android.irdasample.server.IrDASampleServerActivity;
import com.belsatec.android.irdasample.server.IrDASampleServerAnalysisActivity;
import com.belsatec.android.irdasample.server.IrDASampleServerRecvActivity;
import com.belsatec.android.irdasampleintentvobjectusbhostdemoapplication3.R;

import stubs.Start;

import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.file.Files;
import java.util.Arrays;

import javax.imageio.ImageIO;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * Pictures over the beam, through the client and server screens: client rows 1 and 2 (the
 * picker answered with a JPEG), server rows 1-3, the password dialogs on both ends, and the
 * result handed on to the analysis screen.
 */
@RunWith(RobolectricTestRunner.class)
public class PictureBeamTest
{
	private static final String OK = "communication_success", FAIL = "communication_fail";
	private File picture;
	private byte[] jpeg;

	@Before
	public void setUp() throws Exception
	{
		Harness.setUp();
		picture = new File(Environment.getExternalStorageDirectory(), "DCIM/pic.jpg");
		picture.getParentFile().mkdirs();
		BufferedImage image = new BufferedImage(8, 6, BufferedImage.TYPE_INT_RGB);
		image.setRGB(3, 2, 0xFF8000);
		ImageIO.write(image, "jpg", picture);
		jpeg = Files.readAllBytes(picture.toPath());
		new File(IrDASampleConfig.FOLDER_NAME_SAVE, "pic.jpg").delete();
	}

	/** Job 2: client row 1 picks a picture and PUTs it; server row 1 saves it as it came. */
	@Test
	public void clientRowOneSendsThePickedPicture() throws Exception
	{
		Server server = new Server(1);
		Activity client = client(1);
		assertEquals(OK, result(client));
		assertEquals(Activity.RESULT_OK, shadowOf(client).getResultCode());
		Intent analysis = server.done(OK);
		File saved = new File(IrDASampleConfig.FOLDER_NAME_SAVE, "pic.jpg");
		assertArrayEquals(jpeg, Files.readAllBytes(saved.toPath()));
		assertEquals(Uri.fromFile(saved), analysis.getData());
	}

	/** Job 3: client row 2 asks for the code; server rows 2 and 3 take the right one, refuse a wrong one. */
	@Test
	public void passwordRowsTakeTheRightCodeOnly() throws Exception
	{
		// row 2: the server asks before it accepts
		Server server = new Server(2);
		password(server.recv, "1234");
		Activity client = client(2);
		password(client, "1234");
		assertEquals(OK, result(client));
		server.done(OK);
		assertTrue(landed());
		// row 3: the server asks when the client's connect asks for a password
		server = new Server(3);
		client = client(2);
		password(client, "5678");
		password(server.recv, "5678");
		assertEquals(OK, result(client));
		assertEquals(Uri.fromFile(new File(IrDASampleConfig.FOLDER_NAME_SAVE, "pic.jpg")), server.done(OK).getData());
		assertTrue(landed());
		// a wrong code
		server = new Server(3);
		client = client(2);
		password(client, "0000");
		password(server.recv, "5678");
		assertEquals(FAIL, result(client));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(client).getResultCode());
		server.done(FAIL);
		assertFalse(new File(IrDASampleConfig.FOLDER_NAME_SAVE, "pic.jpg").exists());
	}

	/** The picture is in the save folder as sent; it is taken away for the next round. */
	private boolean landed() throws Exception
	{
		File saved = new File(IrDASampleConfig.FOLDER_NAME_SAVE, "pic.jpg");
		boolean same = Arrays.equals(jpeg, Files.readAllBytes(saved.toPath()));
		return saved.delete() && same;
	}

	/** Job 6: a vNote sent through the intent API arrives on server row 1 decoded back to the picture. */
	@Test
	public void serverRowOneDecodesAReceivedVNote() throws Exception
	{
		// the vNote carries the name cut to 18 characters: the saved name tells it was decoded
		File named = new File(picture.getParent(), "holiday_at_the_seaside.jpg");
		assertTrue(picture.renameTo(named));
		picture = named;
		Server server = new Server(1);
		Intent send = new Intent("android.intent.action.dc3pirsimple.DC3PIRSIMPLESEND")
			.setClass(RuntimeEnvironment.getApplication(), IrDASampleClientSendActivity.class)
			.setType("image/jpeg").putExtra(Intent.EXTRA_STREAM, Uri.fromFile(picture))
			.putExtra("android.intent.param.dc3pirsimple.VNOTEENCODE", 1);
		Activity client = Robolectric.buildActivity(IrDASampleClientSendActivity.class, send).setup().get();
		assertEquals(OK, result(client));
		Intent analysis = server.done(OK);
		File saved = new File(IrDASampleConfig.FOLDER_NAME_SAVE, "holiday_at_the_sea.jpg");
		assertArrayEquals(jpeg, Files.readAllBytes(saved.toPath()));
		assertEquals(Uri.fromFile(saved), analysis.getData());
	}

	/** A send with no server listening ends in the failure message. */
	@Test
	public void sendWithNoServerFails() throws Exception
	{
		Harness.settings("client_setting_connect_timeout", "500");
		Activity client = client(1);
		assertEquals(FAIL, result(client));
		assertEquals(Activity.RESULT_CANCELED, shadowOf(client).getResultCode());
	}

	/** A server list row opened and its receive screen started with the intent the row sends. */
	private static class Server
	{
		final Activity list = Robolectric.buildActivity(IrDASampleServerActivity.class).setup().get();
		final Intent intent;
		final Activity recv;

		Server(int row)
		{
			intent = tap(list, row);
			recv = Robolectric.buildActivity(IrDASampleServerRecvActivity.class, intent).setup().get();
		}

		/** Waits for the result message, confirms it and hands the result back: the analysis intent started. */
		Intent done(String message) throws InterruptedException
		{
			assertEquals(message, result(recv));
			assertTrue(recv.isFinishing());
			shadowOf(list).receiveResult(intent, shadowOf(recv).getResultCode(), shadowOf(recv).getResultIntent());
			Intent next = shadowOf(list).getNextStartedActivity();
			assertEquals(message == OK ? IrDASampleServerAnalysisActivity.class.getName() : null,
				next == null ? null : next.getComponent().getClassName());
			return next;
		}
	}

	/** Client list row tapped, the picker answered with the picture, the send screen started. */
	private Activity client(int row) throws InterruptedException
	{
		Activity list = Robolectric.buildActivity(IrDASampleClientActivity.class).setup().get();
		Intent pick = tap(list, row);
		assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
		shadowOf(list).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(picture)));
		Intent send = shadowOf(list).getNextStartedActivity();
		return Robolectric.buildActivity(IrDASampleClientSendActivity.class, send).setup().get();
	}

	private static Intent tap(Activity list, int row)
	{
		Harness.tap(list, row);
		Intent next = shadowOf(list).getNextStartedActivity();
		assertNotNull(next);
		return next;
	}

	/** Types the code into the owner's password dialog, which hides it, and presses OK. */
	private static void password(Activity owner, String code) throws InterruptedException
	{
		AlertDialog dialog = await(owner, true);
		EditText field = Start.views(dialog.getWindow().getDecorView(), EditText.class).get(0);
		assertTrue(field.getTransformationMethod() instanceof PasswordTransformationMethod);
		Harness.answer(dialog, code);
	}

	/** The owner's result message (as its string name), confirmed with its button. */
	private static String result(Activity owner) throws InterruptedException
	{
		AlertDialog dialog = await(owner, false);
		String text = Harness.message(dialog);
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		Harness.idle();
		return text.equals(owner.getString(R.string.communication_success)) ? OK
			: text.equals(owner.getString(R.string.communication_fail)) ? FAIL : text;
	}

	/** Waits (bounded) for the last showing dialog of the owner with (or without) a text field. */
	private static AlertDialog await(Activity owner, boolean edit) throws InterruptedException
	{
		AlertDialog[] found = new AlertDialog[1];
		Harness.until(20000, "a dialog on " + owner.getClass().getSimpleName(), () -> {
			for(AlertDialog d : Harness.dialogs(owner))
				if(Start.views(d.getWindow().getDecorView(), EditText.class).isEmpty() != edit)
					found[0] = d;
			return found[0] != null;
		});
		return found[0];
	}
}
