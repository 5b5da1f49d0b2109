/*
 * A row holding a single checkbox that fills the row width; AccountListAdapter fills and reads it
 * through chk.
 */
package dc3p.vobj.andr.app;

import android.content.Context;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.LinearLayout;

public class AccountListRowView extends LinearLayout {
	
	protected CheckBox chk;
	
	public AccountListRowView(Context context) {
		
		super(context);
		
		chk = new CheckBox(context);
		ViewGroup.LayoutParams wLayoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		chk.setLayoutParams(wLayoutParams);
		
		addView(chk);
	}

}
