/*
 * Holds one mail row's id, decoded subject, short date and address, plus a selection flag that
 * starts false and the adapter toggles.
 */
package dc3p.vobj.andr.app;

/**
 * One row of the mail list.
 */
public class MailListAdapterItem  {
	protected int id;
	protected String subject;
	protected String date;
	protected String mailAddress;

	protected boolean isSelected  ;

	protected MailListAdapterItem( int id,String subject,String date,String mailAddress) {
		this.id = id;
		this.subject = subject;
		this.date = date;
		this.mailAddress = mailAddress;
		this.isSelected = false ;

	}
}
