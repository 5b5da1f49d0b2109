/*
 * Shows the IrDA settings screen from an XML preference resource found by name and binds its two
 * text preferences. Each time the user edits one of them, its summary is replaced by the new text,
 * and returning true lets the edit be saved.
 */
package com.belsatec.android.setting;

import android.os.Bundle;
import android.preference.EditTextPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.belsatec.android.utility.ResourceUtility;

public class IrDASamplePreferenceSettingIrDA extends PreferenceActivity {
	
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);

	    this.addPreferencesFromResource( ResourceUtility.getXmlId(this.getBaseContext(),"preferences_setting_irda") );
	    
	    // Both keys must exist in the loaded resource, since each lookup is cast and used
	    // directly.
	    EditTextPreference etp0 = (EditTextPreference) findPreference("irda_setting_shortdevicename");
	    etp0.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ((EditTextPreference) preference)
                        .setSummary((String) newValue);
                
                return true;
            }
        });
	    
	    EditTextPreference etp1 = (EditTextPreference) findPreference("irda_setting_longdevicename");
	    etp1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
                ((EditTextPreference) preference)
                        .setSummary((String) newValue);
            	
                return true;
            }
        });
	    
	  }
	  
}
