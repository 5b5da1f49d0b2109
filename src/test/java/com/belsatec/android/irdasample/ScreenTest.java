package com.belsatec.android.irdasample;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belsatec.android.irdasample.client.IrDASampleClientSendActivity;
import com.belsatec.android.irdasample.frmtest.IrDASampleFrmtestActivity;
import com.belsatec.android.irdasample.server.IrDASampleServerRecvActivity;
import com.belsatec.android.irdasampleintentvobjectusbhostdemoapplication3.R;
import com.belsatec.android.setting.IrDASampleSettingActivity;

import stubs.Start;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

/** The screens started without an action, and those opened by explicit intent. */
@RunWith(RobolectricTestRunner.class)
public class ScreenTest
{
	@Before
	public void setUp()
	{
		Start.setUp(RuntimeEnvironment.getApplication());
	}

	private static <T extends Activity> T open(Class<T> cls)
	{
		T activity = Robolectric.buildActivity(cls).setup().get();
		assertFalse(cls.getSimpleName(), activity.isFinishing());
		return activity;
	}

	private static List<String> rows(ListAdapter adapter)
	{
		List<String> rows = new ArrayList<String>();
		for(int i = 0; i < adapter.getCount(); i++)
			rows.add(String.valueOf(adapter.getItem(i)));
		return rows;
	}

	@Test
	public void clientScreenListsTheSampleFiles()
	{
		Activity client = open(IrDASampleClientSendActivity.class);
		client.findViewById(R.id.client_put_operation).performClick();
		AlertDialog dialog = (AlertDialog)ShadowDialog.getLatestDialog();
		assertTrue(rows(dialog.getListView().getAdapter()).containsAll(
			Arrays.asList("small.bin", "middle.bin", "large.bin", "huge.bin")));
	}

	@Test
	public void serverScreen()
	{
		assertNotNull(open(IrDASampleServerRecvActivity.class).findViewById(R.id.server_start));
	}

	@Test
	public void frmtestAndSettingsOpenByIntent()
	{
		assertNotNull(open(IrDASampleFrmtestActivity.class).findViewById(R.id.Button01));
		ListView list = (ListView)open(IrDASampleSettingActivity.class).findViewById(R.id.irda_list);
		assertEquals(4, list.getAdapter().getCount());
		for(int i = 0; i < 4; i++)
		{
			list.performItemClick(null, i, i);
			Intent intent = shadowOf((Activity)list.getContext()).getNextStartedActivity();
			PreferenceActivity screen = (PreferenceActivity)Robolectric.buildActivity(classOf(intent), intent)
				.setup().get();
			assertTrue(screen.getListView().getAdapter().getCount() > 0);
		}
	}

	@SuppressWarnings("unchecked")
	private static Class<? extends Activity> classOf(Intent intent)
	{
		try
		{
			return (Class<? extends Activity>)Class.forName(intent.getComponent().getClassName());
		}
		catch(ClassNotFoundException e)
		{
			throw new AssertionError(e);
		}
	}
}
