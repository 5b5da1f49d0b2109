/*
 * Holds one contact's lookup key and display name and whether it is checked in the list.
 */
package dc3p.vobj.andr.app;

public class ContactListAdapterItem {

	protected String	lookup;
	protected String	display_name;
	protected boolean	isChecked;
	
	protected ContactListAdapterItem(String lookup, String display_name, boolean isChecked) {
		
		this.lookup = lookup;
		this.display_name = display_name;
		this.isChecked = isChecked;
	}
}
