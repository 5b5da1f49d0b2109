/*
 * Shows the client settings screen from an XML preference resource found by name, and keeps each
 * preference's summary in step with the value the user picks. onCreate looks up nine preferences
 * by key and gives each one a change listener. A list value is translated to its display label,
 * check boxes show Selected or Unselected, and text fields show the text as entered. Every
 * listener returns true, so each change is also saved. onCreate sets no summaries itself, so a
 * summary changes only after the user edits that preference.
 */
package com.belsatec.android.setting;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.belsatec.android.utility.ResourceUtility;

public class IrDASamplePreferenceSettingClient extends PreferenceActivity {
	
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    // The layout is resolved by resource name at run time, and every key looked up below must
	    // exist in it, because each result is cast and used directly.
	    this.addPreferencesFromResource(ResourceUtility.getXmlId(this.getBaseContext(),"preferences_setting_client") );
	    
	    ListPreference lp0 = (ListPreference) findPreference("client_setting_connect_mode");
	    lp0.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				String lsSummary = "";
				
				// Entries and values are parallel arrays, read again on every change; index i of
				// values maps to the label at index i of entries.
				String[] lsEntries = getResources().getStringArray(ResourceUtility.getStringArrayId(getBaseContext(),"list_preference_entries_client_connec_mode"));
				String[] lsValues = getResources().getStringArray(ResourceUtility.getStringArrayId(getBaseContext(),"list_preference_values_client_connect_mode"));
				
				// Linear search for the new value: with values {0, 1} and entries {A, B}, choosing
				// 1 stops at i = 1 and sets the summary to B; a value that is not found leaves the
				// summary empty.
				for (int i = 0; i < lsValues.length; i++) {
					if (lsValues[i].equals(newValue)) {
						// entries = data, values = data code
	    				lsSummary = lsEntries[i];
	    				break;
	    			}
				}
				
				ListPreference lList = (ListPreference) preference;
				lList.setSummary(lsSummary);
	            return true;
	        }
	    });
	    
	    EditTextPreference etp0 = (EditTextPreference) findPreference("client_setting_connect_timeout");
	    etp0.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {

			// A text preference delivers its new value as a String, which becomes the summary
			// unchanged.
			public boolean onPreferenceChange(Preference preference, Object newValue) {
                ((EditTextPreference) preference).setSummary((String) newValue);
                return true;
            }
	    });
	    
	    CheckBoxPreference cbp0 = (CheckBoxPreference) findPreference("client_setting_connect_ackless");
	    cbp0.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    	
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    		String lsChecked;
	    		
	    		// newValue is unboxed as a Boolean, which is what a check box preference passes;
	    		// true gives Selected and false gives Unselected.
	    		if( (Boolean) newValue ) 
	    			lsChecked = "Selected";
	    		else 
	    			lsChecked = "Unselected";
	    		
	    		((CheckBoxPreference) preference).setSummary(lsChecked);
	            return true;
	        }
	    });
	    
	    CheckBoxPreference cbp1 = (CheckBoxPreference) findPreference("client_setting_connect_auth");
	    cbp1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    	
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    		String lsChecked;
	    		
	    		if( (Boolean) newValue ) 
	    			lsChecked = "Selected";
	    		else 
	    			lsChecked = "Unselected";
	    		
	    		((CheckBoxPreference) preference).setSummary(lsChecked);
	            return true;
	        }
	    });
	    
	    EditTextPreference etp1 = (EditTextPreference) findPreference("client_setting_connect_pass");
	    etp1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    	
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    		((EditTextPreference) preference).setSummary((String) newValue);
	    		return true;
	    	}
	    });	    
	    
	    // The send and receive preferences below repeat the check box and text patterns above,
	    // each bound to its own key.
	    CheckBoxPreference cbp2 = (CheckBoxPreference) findPreference("client_setting_send_file");
	    cbp2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    	
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    		String lsChecked;
	    		
	    		if( (Boolean) newValue ) 
	    			lsChecked = "Selected";
	    		else 
	    			lsChecked = "Unselected";
	    		
	    		((CheckBoxPreference) preference).setSummary(lsChecked);
	            return true;
	        }
	    });
	    
	    EditTextPreference etp2 = (EditTextPreference) findPreference("client_setting_send_buffersize");
	    etp2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    	
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    		((EditTextPreference) preference).setSummary((String) newValue);
	    		return true;
	    	}
	    });	
	    
	    CheckBoxPreference cbp3 = (CheckBoxPreference) findPreference("client_setting_recv_file");
	    cbp3.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    	
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    		String lsChecked;
	    		
	    		if( (Boolean) newValue ) 
	    			lsChecked = "Selected";
	    		else 
	    			lsChecked = "Unselected";
	    		
	    		((CheckBoxPreference) preference).setSummary(lsChecked);
	            return true;
	        }
	    });
	    
	    EditTextPreference etp3 = (EditTextPreference) findPreference("client_setting_recv_buffersize");
	    etp3.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    	
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    		((EditTextPreference) preference).setSummary((String) newValue);
	    		return true;
	    	}
	    });	    
	  }
	  
}
