/*
 * Holds the column names of calendar event and to-do rows and caches, in static fields, where each
 * column sits in a query cursor. setVEventColumnIndices or setVTodoColumnIndices must run with a
 * cursor before the matching index fields are read, and each sets its flag so callers can check
 * that. The cached indices are shared by all callers, so the most recent call decides them.
 */
package dc3p.vobj.andr;

import android.database.Cursor;

public class VCalendarContentProviderConstants {
 /**
  * Looked up only for to-do rows; the event index set has no account column.
  */
 protected static final String COLNAME_ACCOUNTNAME = "account_name";
 protected static final String COLNAME_DESC = "description";
 protected static final String COLNAME_DTSTART = "dtstart";
 protected static final String COLNAME_DTEND = "dtend";
 protected static final String COLNAME_RRULE = "rrule";
 protected static final String COLNAME_TIMEZONE = "eventTimezone";
 protected static final String COLNAME_LOCATION = "eventLocation";
 protected static final String COLNAME_TITLE = "title";
 protected static final String COLNAME_VISIBILITY = "visibility";

 /**
  * Stay 0 until setVEventColumnIndices runs, and 0 is a valid cursor index, so check
  * isVEventColumnIndexSet rather than the values.
  */
 protected static int VEVENT_COLINDEX_DTSTART;
 protected static int VEVENT_COLINDEX_DTEND;
 protected static int VEVENT_COLINDEX_RRULE;
 protected static int VEVENT_COLINDEX_TIMEZONE;
 protected static int VEVENT_COLINDEX_VISIBILITY;
 protected static int VEVENT_COLINDEX_TITLE;
 protected static int VEVENT_COLINDEX_LOCATION;
 protected static int VEVENT_COLINDEX_DESCRIPTION;

 /**
  * Becomes true after the first setVEventColumnIndices call and is never reset in this class.
  */
 protected static boolean isVEventColumnIndexSet = false;

 protected static final String COLNAME_CATEGORIES = "categories";
 protected static final String COLNAME_DTDUE = "dtdue";
 protected static final String COLNAME_DTCOMPLETED = "dtcompleted";
 protected static final String COLNAME_PRIORITY = "priority";
 protected static final String COLNAME_STATUS = "status";
 protected static final String COLNAME_DTAALARM = "dtaalarm";
 protected static final String COLNAME_DTDALARM = "dtdalarm";
 protected static final String COLNAME_DALARMMESSAGE = "dalarmmessage";

 /**
  * Same rule as the event indices: read them only after setVTodoColumnIndices has run.
  */
 protected static int VTODO_COLINDEX_ACCOUNTNAME;
 protected static int VTODO_COLINDEX_CATEGORIES;
 protected static int VTODO_COLINDEX_DESCRIPTION;
 protected static int VTODO_COLINDEX_TITLE;
 protected static int VTODO_COLINDEX_DTDUE;
 protected static int VTODO_COLINDEX_DTCOMPLETED;
 protected static int VTODO_COLINDEX_PRIORITY;
 protected static int VTODO_COLINDEX_STATUS;
 protected static int VTODO_COLINDEX_DTAALARM;
 protected static int VTODO_COLINDEX_DTDALARM;
 protected static int VTODO_COLINDEX_DALARMMESSAGE;

 protected static boolean isVTodoColumnIndexSet = false;

 /**
  * Looks up eleven columns by name in the cursor's projection; a column the cursor lacks gives -1.
  * The flag is set even then, so a -1 index must be checked before use.
  */
 protected static void setVTodoColumnIndices(Cursor cursor) {
  VTODO_COLINDEX_ACCOUNTNAME = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_ACCOUNTNAME);
  VTODO_COLINDEX_DESCRIPTION = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_DESC);
  VTODO_COLINDEX_TITLE = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_TITLE);
  VTODO_COLINDEX_DTDUE = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_DTDUE);
  VTODO_COLINDEX_DTCOMPLETED = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_DTCOMPLETED);
  VTODO_COLINDEX_CATEGORIES = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_CATEGORIES);
  VTODO_COLINDEX_PRIORITY = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_PRIORITY);
  VTODO_COLINDEX_STATUS = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_STATUS);
  VTODO_COLINDEX_DTAALARM = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_DTAALARM);
  VTODO_COLINDEX_DTDALARM = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_DTDALARM);
  VTODO_COLINDEX_DALARMMESSAGE = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_DALARMMESSAGE);
  isVTodoColumnIndexSet = true;
 }

 /**
  * Looks up the eight event columns in this cursor's projection; a cursor with another column
  * order overwrites the indices found for the previous one.
  */
 protected static void setVEventColumnIndices(Cursor cursor) {
  VEVENT_COLINDEX_VISIBILITY = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_VISIBILITY);
  VEVENT_COLINDEX_RRULE = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_RRULE);
  VEVENT_COLINDEX_TIMEZONE = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_TIMEZONE);
  VEVENT_COLINDEX_DTSTART = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_DTSTART);
  VEVENT_COLINDEX_TITLE = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_TITLE);
  VEVENT_COLINDEX_DESCRIPTION = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_DESC);
  VEVENT_COLINDEX_LOCATION = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_LOCATION);
  VEVENT_COLINDEX_DTEND = cursor.getColumnIndex(VCalendarContentProviderConstants.COLNAME_DTEND);
  isVEventColumnIndexSet = true;
 }
}
