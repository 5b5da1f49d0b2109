/*
 * Shows the hardware settings screen from an XML preference resource found by name, and updates
 * each preference's summary when the user changes it. onCreate binds eight preferences by key.
 * Four check boxes show Selected or Unselected, three text fields show the text as entered, and
 * one list shows the label that matches the chosen value. Each listener returns true, so the new
 * value is also saved, and no summary changes until its preference is first edited.
 */
package com.belsatec.android.setting;

import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.EditTextPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import com.belsatec.android.utility.ResourceUtility;

public class IrDASamplePreferenceSettingHw extends PreferenceActivity {
	
	  @Override
	  public void onCreate(Bundle savedInstanceState) {
	    super.onCreate(savedInstanceState);
	    // Every key used below must be present in this resource, because each findPreference
	    // result is cast and used directly.
	    this.addPreferencesFromResource(ResourceUtility.getXmlId(this.getBaseContext(),"preferences_setting_hw") );
	    
	    CheckBoxPreference cbp0 = (CheckBoxPreference) findPreference("hw_setting_emulatormode");
	    cbp0.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    	
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
	    		String lsChecked;
	    		
	    		// The Boolean cast matches what a check box preference hands over; true shows
	    		// Selected and false shows Unselected.
	    		if( (Boolean) newValue ) 
	    			lsChecked = "Selected";
	    		else 
	    			lsChecked = "Unselected";
	    		
	    		((CheckBoxPreference) preference).setSummary(lsChecked);
	            return true;
	        }
	    });
	    
	    EditTextPreference etp0 = (EditTextPreference) findPreference("hw_setting_ipaddress");
	    etp0.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
	    	// The new String is shown unchanged as the summary, with no conversion.
	    	public boolean onPreferenceChange(Preference preference, Object newValue) {
                ((EditTextPreference) preference).setSummary((String) newValue);
                return true;
	        }
	    });
	    
	    EditTextPreference etp1 = (EditTextPreference) findPreference("hw_setting_ipportno");
	    etp1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
            public boolean onPreferenceChange(Preference preference, Object newValue) {
                ((EditTextPreference) preference).setSummary((String) newValue);
                return true;
            }
        });
	    
	    ListPreference lp1 = (ListPreference) findPreference("hw_setting_devicekind");
	    lp1.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
			public boolean onPreferenceChange(Preference preference, Object newValue) {
				
				String lsSummary = "";
				
				// Labels and values come from two parallel arrays, fetched by name on each change.
				String[] lsEntries = getResources().getStringArray(ResourceUtility.getStringArrayId(getBaseContext(),"list_preference_entries_devicekind"));
				String[] lsValues = getResources().getStringArray(ResourceUtility.getStringArrayId(getBaseContext(),"list_preference_values_devicekind"));
			
				// Finds the index of the chosen value and uses the label at the same index: values
				// {a, b} with entries {X, Y} and the choice b gives Y, while no match leaves the
				// summary empty. entries must be at least as long as values for the lookup to
				// land.
				for (int i = 0; i < lsValues.length; i++) {
	    			if (lsValues[i].equals(newValue)) {
	    				lsSummary = lsEntries[i];
	    				break;
	    			}
	    		}
				
				ListPreference lList = (ListPreference) preference;
				lList.setSummary(lsSummary);

	            return true;
	        }
	    });
	    
	    EditTextPreference etp2 = (EditTextPreference) findPreference("hw_setting_devicefile");
        etp2.setOnPreferenceChangeListener(new Preference.OnPreferenceChangeListener() {
        	public boolean onPreferenceChange(Preference preference, Object newValue) {
        		((EditTextPreference) preference).setSummary((String) newValue);
                return true;
            }
        });	    
	   
	    // The remaining three check boxes use the same Selected or Unselected summary.
	    CheckBoxPreference cbp1 = (CheckBoxPreference) findPreference("hw_setting_debugout");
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
	    
	    CheckBoxPreference cbp2 = (CheckBoxPreference) findPreference("hw_setting_forcetpdisc");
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
	    
	    CheckBoxPreference cbp3 = (CheckBoxPreference) findPreference("hw_setting_abortbuffer");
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
	  }
	  
}
