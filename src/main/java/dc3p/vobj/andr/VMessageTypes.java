/*
 * Pairs each message box with a text label and an integer code; parse maps a code back to its
 * constant.
 */
package dc3p.vobj.andr;

public enum VMessageTypes {

	INBOX	("inbox", 1),
	OUTBOX	("outbox", 2),
	SENTBOX	("sentbox", 3),
	OTHER	("other", -1);
	
	private String val;
	private int intValue;
	
	VMessageTypes(String _val, int intValue) { this.val = _val; this.intValue = intValue; }
	public int intValue() { return intValue; }
	@Override public String toString() { return val; }
	
	public static VMessageTypes parse(int value) {
		VMessageTypes type;
		switch (value) {
		case 1:
			type = INBOX;
			break;
		case 2:
			type = OUTBOX;
			break;			
		case 3:
			type = SENTBOX;
			break;			
		// Any other code, -1 included, becomes OTHER, for example parse(7).
		default:
			type = OTHER;
			break;
		}
		return type;
	}

}
