/*
 * Checks that each row of the setting list starts its own preference screen and that building each
 * screen stores its XML defaults, which IrDASampleSetting's getters must read back unchanged. A
 * second test types an IP address through the hardware screen's dialog and checks the getter, the
 * summary and two untouched defaults.
 */
package com.belsatec.android.setting;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.preference.EditTextPreference;
import android.preference.PreferenceActivity;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.belsatec.android.utility.ResourceUtility;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLooper;

/**
 * Settings (job 13): the setting list opens its four preference screens, and what a screen stores
 * is what IrDASampleSetting reads.
 */
@RunWith(RobolectricTestRunner.class)
public class IrDASampleSettingActivityTest {

	/**
	 * Each getter takes the context per call, so one instance serves both tests.
	 */
	private final IrDASampleSetting mSetting = new IrDASampleSetting();

	@Test
	public void listOpensEachPreferenceScreen() {
		Activity activity = Robolectric.setupActivity(IrDASampleSettingActivity.class);
		ListView list = (ListView) activity.findViewById(ResourceUtility.getId(activity, "irda_list"));
		ListAdapter adapter = list.getAdapter();
		String[] rows = {"Hw", "IrDA", "Client", "Server"};
		Class<?>[] screens = {IrDASamplePreferenceSettingHw.class, IrDASamplePreferenceSettingIrDA.class,
				IrDASamplePreferenceSettingClient.class, IrDASamplePreferenceSettingServer.class};
		// The count check makes an extra or missing row fail before the loop.
		assertEquals(rows.length, adapter.getCount());
		for (int i = 0; i < rows.length; i++) {
			assertEquals(rows[i], adapter.getItem(i));
			// Clicks with a null view, passing the position as the id; the resulting intent is
			// taken right away so the next row's intent is the one read next.
			list.performItemClick(null, i, i);
			Intent started = shadowOf(activity).getNextStartedActivity();
			assertEquals(screens[i].getName(), started.getComponent().getClassName());
			// onCreate looks up every key it listens to; a key missing from the XML throws here.
			Robolectric.buildActivity(screens[i].asSubclass(Activity.class), started).setup();
		}
		// Opening the screens stores the XML defaults; they must be the getters' own defaults.
		assertEquals(49152, mSetting.get_hw_ipportno(activity));
		assertEquals(6, mSetting.get_hw_devicekind(activity));
		assertTrue(mSetting.get_hw_forcetpdisc(activity));
		assertEquals("Sample Devices Inc.", mSetting.get_irda_longdevicename(activity));
		assertEquals(3, mSetting.get_client_connect_mode(activity));
		assertEquals(16000, mSetting.get_client_send_buffersize(activity));
		assertEquals(180000, mSetting.get_server_service_timeout(activity));
		// Client and server connect passwords share the same default.
		assertEquals("0000", mSetting.get_client_connect_pass(activity));
		assertEquals("0000", mSetting.get_server_connect_pass(activity));
	}

	@Test
	public void typedAddressIsWhatSettingReturns() {
		PreferenceActivity hw = Robolectric.setupActivity(IrDASamplePreferenceSettingHw.class);
		EditTextPreference address = (EditTextPreference) hw.findPreference("hw_setting_ipaddress");
		// Tap the row, type into the dialog and press OK, as a user would.
		ListView list = hw.getListView();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			// Adapter items are the Preference objects, so the address row is found by identity;
			// clicking it opens its EditText dialog.
			if (list.getAdapter().getItem(i) == address) {
				list.performItemClick(null, i, i);
			}
		}
		address.getEditText().setText("127.0.0.1");
		((AlertDialog) address.getDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		// Idling lets the change listener that updates the summary run before the checks.
		ShadowLooper.idleMainLooper();

		assertEquals("127.0.0.1", mSetting.get_hw_ipaddress(hw));
		assertEquals("127.0.0.1", address.getSummary());
		// The port and password must keep their defaults after only the address changed.
		assertEquals(49152, mSetting.get_hw_ipportno(hw));
		assertEquals("0000", mSetting.get_server_connect_pass(hw));
	}
}
