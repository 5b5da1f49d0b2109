/*
 * Shows a list of setting menus taken from a string array resource and opens the preference screen
 * for the tapped row. The row position is used directly as an index into TRANSITION_CLASS, so the
 * order of that array must match the order of the resource list.
 */
package com.belsatec.android.setting;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.belsatec.android.utility.ResourceUtility;

/**
 * This class is IrDASample Setting Main Activity. Select  setting menu.
 */
public class IrDASampleSettingActivity extends Activity implements AdapterView.OnItemClickListener {

    /**
     * Position 0 opens the hardware screen and position 3 opens the server screen.
     */
    private final static Class<?> TRANSITION_CLASS[] = {IrDASamplePreferenceSettingHw.class,
		IrDASamplePreferenceSettingIrDA.class,
		IrDASamplePreferenceSettingClient.class,
		IrDASamplePreferenceSettingServer.class
	};

	@Override
    public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
        setContentView(ResourceUtility.getLayoutId(getBaseContext(), "irda_main"));

        // Set up "Setting List".
        ListView listView = (ListView)findViewById(ResourceUtility.getId(getBaseContext(), "irda_list"));
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(
        		this, android.R.layout.simple_list_item_1,
    	        getResources().getStringArray(ResourceUtility.getStringArrayId(getBaseContext(), "irda_list_setting")));
        listView.setAdapter(adapter);
        // Set OnItemClick Event!
        listView.setOnItemClickListener(this);
	}

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
    	try{

    		// If the list has more than four rows, a tap on a later row throws here. The catch
    		// below only prints the stack trace, so no screen opens.
    		Intent intent = new Intent(this, TRANSITION_CLASS[position]); // Select a setting menu.
    		startActivity(intent);

    	}catch(ArrayIndexOutOfBoundsException aioobe){
    		aioobe.printStackTrace();
    	}
    }
}
