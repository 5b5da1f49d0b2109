/*
 * Builds the server settings screen from an XML resource that is looked up by name, then gives
 * each preference a change listener that copies the new value into that preference's summary. List
 * choices are turned into their display labels, checkboxes show "Selected" or "Unselected", and
 * text fields show the typed text as it is. Every listener returns true, so each change is
 * accepted and stored. Nothing here sets a summary when the screen opens, because each listener
 * runs only when a value changes.
 */
package com.belsatec.android.setting;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.belsatec.android.utility.ResourceUtility;

public class IrDASamplePreferenceSettingServer extends PreferenceActivity {

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// This must run before any findPreference call. Until the hierarchy is loaded, those
		// lookups return null and the casts and listener setup below would throw.
		addPreferencesFromResource(ResourceUtility.getXmlId(getBaseContext(), "preferences_setting_server"));

        // The key must match a ListPreference in the XML, or the cast throws ClassCastException.
        ListPreference lp = (ListPreference) findPreference("server_setting_connect_mode");
        lp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object objValue) {
				String summary = "";
				// entries and values are parallel arrays. The stored value at index i is shown as
				// the label at the same index.
				String[] entries = getResources().getStringArray(ResourceUtility.getStringArrayId(getBaseContext(), "list_preference_entries_server_connec_mode"));
				String[] values = getResources().getStringArray(ResourceUtility.getStringArrayId(getBaseContext(), "list_preference_values_server_connect_mode"));
				// Example: if objValue equals values[1], the summary becomes entries[1]. If no
				// value matches, the summary stays the empty string.
				for(int i = 0 ; i < values.length ; i++){
					if(values[i].equals(objValue)) {
						summary = entries[i];
						break;
					}
				}
				((ListPreference) pref).setSummary(summary);
				// Returning true lets the preference save the new value; returning false would
				// reject the change.
				return true;
			}
		});
		EditTextPreference etp = (EditTextPreference) findPreference("server_setting_connect_timeout");
		etp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			// An EditTextPreference delivers its new value as a String, so the cast holds and the
			// raw text becomes the summary.
			public boolean onPreferenceChange(Preference pref, Object objValue) {
				((EditTextPreference) pref).setSummary((String) objValue);
				return true;
			}
		});
		CheckBoxPreference cbp = (CheckBoxPreference)findPreference("server_setting_continuance_connection");
		cbp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object objValue) {
				String summary = "";
				// A CheckBoxPreference delivers a Boolean, which is unboxed here to pick the
				// label.
				if((Boolean) objValue) {
					summary = "Selected";
				} else {
					summary = "Unselected";
				}
				((CheckBoxPreference) pref).setSummary(summary);
				return true;
			}			
		});
		// Reusing cbp is fine because each listener is already bound to the preference it was set
		// on.
		cbp = (CheckBoxPreference)findPreference("server_setting_connect_auth");
		cbp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object objValue) {
				String summary = "";
				if((Boolean) objValue) {
					summary = "Selected";
				} else {
					summary = "Unselected";
				}
				((CheckBoxPreference) pref).setSummary(summary);
				return true;
			}			
		});
		etp = (EditTextPreference) findPreference("server_setting_connect_pass");
		etp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object objValue) {
				((EditTextPreference) pref).setSummary((String) objValue);
				return true;
			}			
		});
		cbp = (CheckBoxPreference)findPreference("server_setting_send_file");
		cbp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object objValue) {
				String summary = "";
				if((Boolean) objValue) {
					summary = "Selected";
				} else {
					summary = "Unselected";
				}
				((CheckBoxPreference) pref).setSummary(summary);
				return true;
			}			
		});
		etp = (EditTextPreference) findPreference("server_setting_send_buffersize");
		etp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object objValue) {
				((EditTextPreference) pref).setSummary((String) objValue);
				return true;
			}
		});
		cbp = (CheckBoxPreference)findPreference("server_setting_recv_file");
		cbp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object objValue) {
				String summary = "";
				if((Boolean) objValue) {
					summary = "Selected";
				} else {
					summary = "Unselected";
				}
				((CheckBoxPreference) pref).setSummary(summary);
				return true;
			}			
		});
		etp = (EditTextPreference) findPreference("server_setting_recv_buffersize");
		etp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object objValue) {
				((EditTextPreference) pref).setSummary((String) objValue);
				return true;
			}
		});
		// This is the last listener; any preference in the XML without one keeps its summary
		// unchanged on edits.
		etp = (EditTextPreference) findPreference("server_setting_service_timeout");
		etp.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference pref, Object objValue) {
				((EditTextPreference) pref).setSummary((String) objValue);
				return true;
			}
		});		
	}
}
