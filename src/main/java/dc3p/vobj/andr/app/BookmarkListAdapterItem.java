/*
 * Holds one bookmark's row id and title and whether it is selected, which starts as false.
 */
package dc3p.vobj.andr.app;

public class BookmarkListAdapterItem {

	int		id;
	String	title;
	boolean	isSelected;
	
	protected BookmarkListAdapterItem(int id, String title) {
		
		this.id = id;
		this.title = title;
		this.isSelected = false;
	}
}
