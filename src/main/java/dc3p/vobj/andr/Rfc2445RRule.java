/*
 * Holds the parts of an RFC 2445 recurrence rule: frequency, end date, count, interval, the BY
 * lists and the week start. toString writes them as rule text, and toVEventRRule turns them into a
 * VEventRRule. Other code in the package fills the fields, since most of them are package-visible.
 * A negative number or an empty list means the part is absent, and both conversions then leave it
 * out. toVEventRRule handles only daily, weekly, monthly and yearly rules and returns null for the
 * rest.
 */
package dc3p.vobj.andr;

import android.util.Log;

import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.Locale;
import java.util.TimeZone;

public class Rfc2445RRule {
 private static final char COMMA = ',';

 /**
  * Captured once when the class loads, so a later change of the default zone is not seen here.
  */
 private static final TimeZone TZ_LOCAL = TimeZone.getDefault();
 /**
  * Re-reads the local-time text built in toString; the formats are static and shared by every
  * call.
  */
 private static final DateFormat DATEFORMAT_JA = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
  DateFormat.MEDIUM, Locale.JAPAN);
 private static final SimpleDateFormat SDF_DAY = new SimpleDateFormat("yyyyMMdd");
 private static final SimpleDateFormat SDF_TEMP = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
 private static final SimpleDateFormat SDF_TIME = new SimpleDateFormat("HHmmss");
 private static final TimeZone TZ_UTC = TimeZone.getTimeZone("UTC");

 static {
  // Output dates and times are written in UTC, matching the 'Z' suffix added in toString.
  SDF_DAY.setTimeZone(TZ_UTC);
  SDF_TIME.setTimeZone(TZ_UTC);
 }

 private static final char SEMICOLON = ';';
 /**
  * WeekdayNum is an inner class, so creating one needs an enclosing Rfc2445RRule, which this
  * shared instance can supply.
  */
 private static Rfc2445RRule instance = new Rfc2445RRule();

 protected static Rfc2445RRule getSingleInstance() {
  return instance;
 }

 protected enum EFrequency {
  SECONDLY("SECONDLY"), MINUTELY("MINUTELY"), HOURLY("HOURLY"), DAILY("DAILY"), WEEKLY("WEEKLY"), MONTHLY("MONTHLY"), YEARLY(
    "YEARLY");

  String stringValue;

  EFrequency(String value) {
   stringValue = value;
  }

  @Override
  public String toString() {
   return stringValue;
  }

  /**
   * Matching is exact and case-sensitive; any string outside the seven names gives null.
   */
  static protected EFrequency parse(String value) {
   return value.equals(SECONDLY.toString()) ? SECONDLY : value.equals(MINUTELY.toString()) ? MINUTELY
     : value.equals(HOURLY.toString()) ? HOURLY : value.equals(DAILY.toString()) ? DAILY
       : value.equals(WEEKLY.toString()) ? WEEKLY : value.equals(MONTHLY.toString()) ? MONTHLY : value
         .equals(YEARLY.toString()) ? YEARLY : null;
  }
 }

 /**
  * Must be set before toString or toVEventRRule, since both read it directly.
  */
 protected EFrequency frequency;
 // a negative value means the part is not set.
 protected long endDate = -1;
 /**
  * -1 means unset; 0 and above are written out.
  */
 int count = -1;
 int interval = -1;
 /**
  * Each BY list is written in stored order, comma-separated, and only when non-empty.
  */
 ArrayList<Integer> secondList = new ArrayList<Integer>();
 ArrayList<Integer> minuteList = new ArrayList<Integer>();
 ArrayList<Integer> hourList = new ArrayList<Integer>();
 ArrayList<WeekdayNum> weekdayList = new ArrayList<WeekdayNum>();
 ArrayList<Integer> monthDayList = new ArrayList<Integer>();
 ArrayList<Integer> yearDayList = new ArrayList<Integer>();
 ArrayList<Integer> weekNoList = new ArrayList<Integer>();
 ArrayList<Integer> monthList = new ArrayList<Integer>();
 ArrayList<Integer> setPosList = new ArrayList<Integer>();
 /**
  * Null leaves out the WKST part.
  */
 VEventRRule.EWeekdays wkst = null;

 protected Rfc2445RRule() {
 }

 @Override
 public String toString() {
  // Parts are always written in the same order, each after a semicolon: FREQ, UNTIL, COUNT,
  // INTERVAL, the BY lists, then WKST.
  StringBuilder sBuffer = new StringBuilder();
  sBuffer.append("FREQ=");
  sBuffer.append(frequency.toString());
  // endDate in milliseconds becomes local-time text, is parsed back to a Date and is written as
  // UTC. For example, 09:00 local time at UTC+9 is written with T000000Z.
  if (endDate >= 0) {
   sBuffer.append(SEMICOLON);
   sBuffer.append("UNTIL=");
   try {
    SDF_TEMP.setTimeZone(TZ_LOCAL);
    String workStr = SDF_TEMP.format(new Date(endDate));
    Date dt = DATEFORMAT_JA.parse(workStr);
    sBuffer.append(SDF_DAY.format(dt));
    sBuffer.append('T');
    sBuffer.append(SDF_TIME.format(dt));
    sBuffer.append('Z');
   } catch (Exception ex) {
    Log.e(getClass().getName(), ex.toString());
   }
  }

  if (count >= 0) {
   sBuffer.append(SEMICOLON);
   sBuffer.append("COUNT=");
   sBuffer.append(Integer.toString(count));
  }

  if (interval >= 0) {
   sBuffer.append(SEMICOLON);
   sBuffer.append("INTERVAL=");
   sBuffer.append(Integer.toString(interval));
  }

  // For example, an hourList of [9, 17] gives ";BYHOUR=9,17".
  if (secondList.size() > 0) {
   sBuffer.append(SEMICOLON);
   sBuffer.append("BYSECOND=");
   for (Iterator<Integer> itr = secondList.iterator(); itr.hasNext();) {
    sBuffer.append(Integer.toString(itr.next()));
    if (itr.hasNext())
     sBuffer.append(COMMA);
   }
  }
  if (minuteList.size() > 0) {
   sBuffer.append(SEMICOLON);
   sBuffer.append("BYMINUTE=");
   for (Iterator<Integer> itr = minuteList.iterator(); itr.hasNext();) {
    sBuffer.append(Integer.toString(itr.next()));
    if (itr.hasNext())
     sBuffer.append(COMMA);
   }
  }
  if (hourList.size() > 0) {
   sBuffer.append(SEMICOLON);
   sBuffer.append("BYHOUR=");
   for (Iterator<Integer> itr = hourList.iterator(); itr.hasNext();) {
    sBuffer.append(Integer.toString(itr.next()));
    if (itr.hasNext())
     sBuffer.append(COMMA);
   }
  }
  if (weekdayList.size() > 0) {
   sBuffer.append(SEMICOLON);
   sBuffer.append("BYDAY=");
   // Each entry is written through WeekdayNum.toString.
   for (Iterator<WeekdayNum> itr = weekdayList.iterator(); itr.hasNext();) {
    sBuffer.append(itr.next().toString());
    if (itr.hasNext())
     sBuffer.append(COMMA);
   }
  }
  if (monthDayList.size() > 0) {
   sBuffer.append(SEMICOLON);
   sBuffer.append("BYMONTHDAY=");
   for (Iterator<Integer> itr = monthDayList.iterator(); itr.hasNext();) {
    sBuffer.append(Integer.toString(itr.next()));
    if (itr.hasNext())
     sBuffer.append(COMMA);
   }
  }
  if (yearDayList.size() > 0) {
   sBuffer.append(SEMICOLON);
   sBuffer.append("BYYEARDAY=");
   for (Iterator<Integer> itr = yearDayList.iterator(); itr.hasNext();) {
    sBuffer.append(Integer.toString(itr.next()));
    if (itr.hasNext())
     sBuffer.append(COMMA);
   }
  }
  if (weekNoList.size() > 0) {
   sBuffer.append(SEMICOLON);
   sBuffer.append("BYWEEKNO=");
   for (Iterator<Integer> itr = weekNoList.iterator(); itr.hasNext();) {
    sBuffer.append(Integer.toString(itr.next()));
    if (itr.hasNext())
     sBuffer.append(COMMA);
   }
  }
  if (monthList.size() > 0) {
   sBuffer.append(SEMICOLON);
   sBuffer.append("BYMONTH=");
   for (Iterator<Integer> itr = monthList.iterator(); itr.hasNext();) {
    sBuffer.append(Integer.toString(itr.next()));
    if (itr.hasNext())
     sBuffer.append(COMMA);
   }
  }
  if (setPosList.size() > 0) {
   sBuffer.append(SEMICOLON);
   sBuffer.append("BYSETPOS=");
   for (Iterator<Integer> itr = setPosList.iterator(); itr.hasNext();) {
    sBuffer.append(Integer.toString(itr.next()));
    if (itr.hasNext())
     sBuffer.append(COMMA);
   }
  }
  if (wkst != null) {
   sBuffer.append(SEMICOLON);
   sBuffer.append("WKST=");
   sBuffer.append(wkst.toString());
  }
  return sBuffer.toString();
 }

 /**
  * One BYDAY entry: a weekday with an optional signed ordinal, such as the second or the last of
  * that day.
  */
 protected class WeekdayNum {
  protected WeekdayNum(char sign, int ordwk, VEventRRule.EWeekdays weekday) {
   this.sign = sign;
   this.ordwk = ordwk;
   this.weekday = weekday;
  }

  /**
   * The ordinal is 0, so toString never writes this entry's sign.
   */
  protected WeekdayNum(VEventRRule.EWeekdays weekday) {
   this.ordwk = 0;
   this.weekday = weekday;
  }

  @Override
  public String toString() {
   StringBuilder sBuffer = new StringBuilder();
   // The sign and ordinal are written only for a positive ordinal; sign '-' with ordinal 1 gives
   // "-1" followed by the weekday's text.
   if (ordwk > 0) {
    sBuffer.append(this.sign);
    sBuffer.append(Integer.toString(ordwk));
   }
   sBuffer.append(weekday.toString());
   return sBuffer.toString();
  }

  char sign;
  int ordwk;
  VEventRRule.EWeekdays weekday;
 }

 /**
  * Maps the frequency to a VEventRRule recurrence type, copies the interval, count and end date,
  * then adds day entries by frequency. Returns null for secondly, minutely and hourly rules, and
  * for a monthly rule with no month days and no weekdays.
  */
 public VEventRRule toVEventRRule() {
  VEventRRule.ERecurrenceTypes recurType;
  VEventRRule vRule = new VEventRRule();
  switch (this.frequency) {
  case DAILY:
   recurType = VEventRRule.ERecurrenceTypes.DAILY;
   break;
  case WEEKLY:
   recurType = VEventRRule.ERecurrenceTypes.WEEKLY;
   break;
  case MONTHLY:
   // When both lists are set, the month days win and the weekday list is not used.
   if (monthDayList.size() > 0)
    recurType = VEventRRule.ERecurrenceTypes.MONTHLYBYDAY;
   else if (weekdayList.size() > 0)
    recurType = VEventRRule.ERecurrenceTypes.MONTHLYBYPOS;
   else
    return null; // sorry, can't find day list for the monthly rule.
   break;
  case YEARLY:
   recurType = VEventRRule.ERecurrenceTypes.YEARLYBYMONTH;
   break;
  default:
   // not supported in VEventRRule.
   // will be SECONDLY, MINUTELY, and HOURLY
   return null;
  }
  // The leader starts with an interval of 1, which is replaced only when an interval is set.
  VEventRRule.Leader leader = VEventRRule.getSingleInstance().new Leader(recurType, 1);
  if (this.interval >= 0)
   leader.interval = this.interval;
  vRule.leader = leader;
  // The count and the end date go over when set, as toRfc2445RRule brings them back.
  if (this.count >= 0)
   vRule.duration = this.count;
  if (this.endDate >= 0)
   vRule.endDate = this.endDate;
  switch (this.frequency) {
  // Daily and yearly rules carry only the leader, count and end date; no BY list is copied for
  // them.
  case DAILY:
   break;
  case WEEKLY:
   // Only the weekday of each entry is copied; its sign and ordinal are dropped.
   for (Iterator<WeekdayNum> itr = weekdayList.iterator(); itr.hasNext();) {
    VEventRRule.DayTime dayTime = VEventRRule.getSingleInstance().new DayTime();
    dayTime.weekday = VEventRRule.getSingleInstance().new Weekday(itr.next().weekday, false);
    vRule.addDayTime(dayTime);
   }
   break;
  case MONTHLY:
   if (recurType == VEventRRule.ERecurrenceTypes.MONTHLYBYDAY) {
    for (Iterator<Integer> itr = monthDayList.iterator(); itr.hasNext();) {
     int dayno = itr.next();
     // Positive days get '+' and all others get '-' with the day counted from the month end, so
     // -1 gives DayNumber(1, '-', false), written "1-".
     if (dayno > 0) {
      VEventRRule.DayNumber vDayno = VEventRRule.getSingleInstance().new DayNumber(dayno, '+', false);
      vRule.addDayNumber(vDayno);
     } else {
      VEventRRule.DayNumber vDayno = VEventRRule.getSingleInstance().new DayNumber(-dayno, '-', false);
      vRule.addDayNumber(vDayno);
     }
    }
   } else {
    for (Iterator<WeekdayNum> itr = weekdayList.iterator(); itr.hasNext();) {
     // A monthly-by-position rule is written from its weekday entries: the ordinal, then the day.
     VEventRRule.WeekdayTime weekdayTime = VEventRRule.getSingleInstance().new WeekdayTime();
     WeekdayNum w = itr.next();
     // Only a positive ordinal adds an occurrence; an entry without one gives the weekday alone.
     if (w.ordwk > 0)
      weekdayTime.addOccurrence(VEventRRule.getSingleInstance().new Occurrence(w.ordwk, w.sign, false));
     weekdayTime.addWeekday(VEventRRule.getSingleInstance().new Weekday(w.weekday, false));
     vRule.addWeekdayTime(weekdayTime);
    }
   }
   break;
  case YEARLY:
   break;
  }
  return vRule;
 }
}
