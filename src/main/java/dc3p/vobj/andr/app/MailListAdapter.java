/*
 * Shows mail rows from a cursor as a list of check boxes and tracks which rows are ticked. The
 * constructor reads every cursor row once into an item array. It decodes each subject with
 * MimeRfc2047Decoder and shortens each date to month/day. getView then binds rows from that array,
 * not from the cursor. Ticking a box writes into the same array that setCheckState overwrites and
 * getSelectedItems reads, and the array is only built when a non-null cursor is passed.
 */
package dc3p.vobj.andr.app;

import android.content.Context;
import android.database.Cursor;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.SimpleCursorAdapter;

import com.belsatec.android.utility.ResourceUtility;

import dc3p.vobj.andr.VMessageContentProviderConstants;

import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.StringTokenizer;

public class MailListAdapter extends SimpleCursorAdapter {
	private static final Charset CHARSET_SJIS = Charset.forName("Shift_JIS");
	Context context;
	/**
	 * One entry per cursor row, in cursor order; getView and the check listener index it by list
	 * position.
	 */
	MailListAdapterItem[] items;

	//Constructor
	protected MailListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to) {
		super(context, layout, c, from, to);
		this.context=context;
	}
	
	//Constructor(mailtype)
	public MailListAdapter(Context context, int layout, Cursor c,
			String[] from, int[] to,int vmessageType) {
		super(context, layout, c, from, to);
		this.context=context;
		// Without a cursor, items stays null.
		if(c!=null){
		items = new MailListAdapterItem[c.getCount()];
		int index = 0;
		// Inbox rows take the address from column 2 and other boxes from column 3; columns 0, 1
		// and 4 give id, subject and date in both branches.
		if(vmessageType == VMessageContentProviderConstants.MAIL_BOX_IN){
			c.moveToFirst();
			// The subject string is turned back into Shift_JIS bytes so the decoder can scan it
			// byte by byte for encoded words.
			while (!c.isAfterLast()) {
				// decode subject
				String subject = MimeRfc2047Decoder.decode(c.getString(1).getBytes(CHARSET_SJIS));
				
				// Drops one trailing newline and then one trailing carriage return, so a subject
				// ending in CR LF loses both; only the inbox branch trims.
				if(subject.length() >0 && subject.charAt(subject.length() - 1) == '\n'){
					subject = subject.substring(0,subject.length() - 1);
				}
				if(subject.length() >0 && subject.charAt(subject.length() - 1) == '\r'){
					subject = subject.substring(0,subject.length() - 1);
				}
				// change date format
				String date = decodeDate(c.getString(4));
				items[index++] = new MailListAdapterItem(c.getInt(0),subject,date,c.getString(2));
				c.moveToNext();
			}
		}else{
		c.moveToFirst();
		while (!c.isAfterLast()) {
			// decode subject
			String subject = MimeRfc2047Decoder.decode(c.getString(1).getBytes(CHARSET_SJIS));
			// change date format
			String date = decodeDate(c.getString(4));
			items[index++] = new MailListAdapterItem(c.getInt(0),subject,date,c.getString(3));
			c.moveToNext();
		}
		}
		}
	}
	
	//set chk state
	protected void setCheckState(boolean check){
		// Sets every row to the same state, then notifyDataSetChanged makes the list rebind so the
		// boxes show it.
		int len = items.length;
		for(int i=0; i<len; i++){
			items[i].isSelected = check;
		}
		this.notifyDataSetChanged();
	}
	
	// builds a list row
	public View getView(final int position, View convertView,ViewGroup parent) {
		final boolean recycled = convertView != null;
		if (!recycled) {
			// If new, inflate child list item layout.
			convertView = View.inflate(context,
					ResourceUtility.getLayoutId(context,"content_list_item"), null);
		}
		// listItem click
		convertView.setOnClickListener(new View.OnClickListener() {
			// A click anywhere on the row flips its box, which fires the change listener below and
			// so updates the item.
			public void onClick(View v) {
				CheckBox ck = (CheckBox) v
						.findViewById(ResourceUtility.getId(context,
								"chkContentListItem"));
				ck.setChecked(!ck.isChecked());
			}
		});

		CheckBox check = (CheckBox) convertView
				.findViewById(ResourceUtility.getId(context,
				"chkContentListItem"));
		// Only freshly inflated views get two lines, matching the subject line and the
		// date/address line of the text.
		if (!recycled) {
			check.setLines(2);
		}

		// ck onCheckedChanged
		check.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			// The listener is replaced on every bind so a recycled view writes to its current
			// position, not the one it showed before.
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				items[position].isSelected= isChecked;
			}
		});
		
		//Bind
		MailListAdapterItem rowItem = items[position];
		check.setText(rowItem.subject + '\n' + rowItem.date 
				         + ' ' + rowItem.mailAddress);
		// The new listener is attached before this call, so any change it fires stores the row's
		// own value back; attached afterwards, a recycled view's old listener would write this
		// value into another row.
		check.setChecked(rowItem.isSelected);
		check.setFocusable(false);

		return convertView;
	}

	// returns the selected items
	protected ArrayList<MailListAdapterItem> getSelectedItems(){
		// Returns the ticked items in cursor order, or an empty list when none are ticked.
		ArrayList<MailListAdapterItem> list = new ArrayList<MailListAdapterItem>();
		int len = items.length;
		for (int i = 0; i < len; i++) {
			if (items[i].isSelected) {
				list.add(items[i]);
			}
		}
		return list;
	}

	// decode date
	private static String decodeDate(String dateStr) {
		// Splits on whitespace and keeps the second token as day and the third as month, reading
		// at most four tokens; with leading tokens "Tue,", "7" and "Jun", the day is padded to
		// "07" and the result is "06/07".
		String month = "", day = "";
		StringTokenizer st = new StringTokenizer(dateStr);
		int parts = 0;
		while (st.hasMoreTokens() && parts < 4) {
			String part = st.nextToken();
			switch (parts) {
			case 1:
				day = part;
				break;
			case 2:
				month = part;
				break;
			}
			parts++;
		}

		month = parseMonth(month);

		// Pads one-digit days; a day token that is not a number makes parseInt throw.
		if (Integer.parseInt(day) < 10) {
			day = "0" + day;
		}
		return month + "/" + day;
	}
	// month abbreviation to two digits
	private static String parseMonth(String monthName) {
		// Matches exact three-letter English abbreviations; any other text, including the empty
		// string, falls through to "12".
		if (monthName == null) {
			return "";
		} else if (monthName.equals("Jan")) {
			return "01";
		} else if (monthName.equals("Feb")) {
			return "02";
		} else if (monthName.equals("Mar")) {
			return "03";
		} else if (monthName.equals("Apr")) {
			return "04";
		} else if (monthName.equals("May")) {
			return "05";
		} else if (monthName.equals("Jun")) {
			return "06";
		} else if (monthName.equals("Jul")) {
			return "07";
		} else if (monthName.equals("Aug")) {
			return "08";
		} else if (monthName.equals("Sep")) {
			return "09";
		} else if (monthName.equals("Oct")) {
			return "10";
		} else if (monthName.equals("Nov")) {
			return "11";
		} else {
			return "12";
		}
	}
}
