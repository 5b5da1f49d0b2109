/*
 * Holds a recurrence rule as a set of singly linked lists made of inner-class nodes, writes the
 * rule back as space-separated text, and converts the supported kinds into an Rfc2445RRule.
 * Callers fill the fields directly or through the protected add methods, each of which appends at
 * the tail so that input order is kept. The leader's recurrence type then decides, in both
 * toString and toRfc2445RRule, which list is read. Each node's toString writes its own value with
 * no leading separator and hands the rest of its chain to a static helper that puts a space before
 * every later element. The static formatters used for times and the end date are shared by every
 * instance.
 */
package dc3p.vobj.andr;

import android.util.Log;

import java.text.DateFormat;
import java.text.NumberFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/**
 * <p>class that holds the parsed form of the textual <code>rruletype</code>
 * recurrence rule and can write it back as text or convert it into an
 * <code>Rfc2445RRule</code>.</p>
 *
 */
public class VEventRRule {
    /**
     * Appended straight after any element whose end flag is set, with no separator before it; for
     * example, day 15 flagged this way is written as "15$".
     */
    private static final char END_MARKER = '$';
    /**
     * Reads back the local-time text produced by SDF_TEMP when the end date is written, using the
     * medium date and time styles of the Japanese locale; any parse failure is caught and logged
     * in toString.
     */
    private static final DateFormat DATEFORMAT_JA = DateFormat.getDateTimeInstance(DateFormat.MEDIUM,
            DateFormat.MEDIUM,
            Locale.JAPAN);
    /**
     * Pattern for the intermediate local text; no time zone is given here because toString sets it
     * to the default zone immediately before each use.
     */
    private static final SimpleDateFormat SDF_TEMP = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
    /**
     * SDF_DAY and SDF_TIME write the date half and the time half of the end date; the static block
     * puts both in UTC so that the 'Z' written after them matches.
     */
    private static final SimpleDateFormat SDF_DAY = new SimpleDateFormat("yyyyMMdd");
    private static final SimpleDateFormat SDF_TIME = new SimpleDateFormat("HHmmss");
    private static final TimeZone TZ_UTC = TimeZone.getTimeZone("UTC");
    /**
     * Read once, when the class loads.
     */
    private static final TimeZone TZ_LOCAL = TimeZone.getDefault();
    /**
     * Only configured in the static block; two minimum integer digits make hour 7 print as "07",
     * so a time of 7:05 is written as "0705".
     */
    private static NumberFormat TIME_FORMAT = NumberFormat.getNumberInstance();
    /**
     * The node types are inner classes, so code outside this class needs an enclosing VEventRRule
     * to create them; this shared object, returned by getSingleInstance, can serve that purpose.
     */
    private static final VEventRRule INSTANCE = new VEventRRule();
    /**
     * A single space between tokens; each list's own toString writes its first element without it,
     * so the caller adds one before the list.
     */
    private static final char SEPARATOR = ' ';

    /**
     * Must be set before toString or toRfc2445RRule is called, since both read its recurrence type
     * first to decide which of the lists below is used.
     */
    protected Leader leader;
    /**
     * Each list head is read only for one recurrence type: dayList for YEARLYBYDAY, monthList for
     * YEARLYBYMONTH, dayNumberList for MONTHLYBYDAY, timeList for DAILY, dayTime for WEEKLY and
     * weekdayTime for MONTHLYBYPOS.
     */
    protected Day dayList;
    protected Month monthList;
    protected DayNumber dayNumberList;
    protected RRuleTime timeList;
    protected DayTime dayTime;
    protected WeekdayTime weekdayTime;
    /**
     * Written after the duration for the daily, weekly and both monthly types; the yearly types
     * never write it, and toRfc2445RRule does not read it.
     */
    protected MinuteOp minuteOp;
    /**
     * -1 means unset; any value from 0 upward is written as " #n" (so 0 gives " #0") and becomes
     * the count in the conversion.
     */
    protected int duration;
    /**
     * Milliseconds since the epoch, as taken by Date; -1 means there is no end date, and any
     * non-negative value, including 0, is written out.
     */
    protected long endDate;
    /**
     * A further rule whose complete text, including its own end date if it has one, is written
     * after this rule's body and before this rule's end date; toRfc2445RRule does not read it.
     */
    protected VEventRRule subRule;

    static {
        // Two digits keep an hour or minute such as 5 as "05", so every time is written with four
        // digits.
        TIME_FORMAT.setMinimumIntegerDigits(2);
        SDF_DAY.setTimeZone(TZ_UTC);
        SDF_TIME.setTimeZone(TZ_UTC);
    }

    /**
     * <p>transform a <code>Weekday</code> component of the instance into a
     * presentation-ready form, preceded by the separator.</p>
     *
     * @param weekDay the fully populated <code>Weekday</code> instance
     * @param builder the initialized, ready-to-receive stream to write to
     */
    private static void weekday_ToStringSub(Weekday weekDay,
            StringBuilder builder) {
        // Each recursive call puts the separator before its element, so the chain MO, WE, FR$
        // continues the head's "MO" as " WE FR$"; the recursion depth equals the length of the
        // list.
        builder.append(SEPARATOR);
        builder.append(weekDay.weekday.toString());
        if (weekDay.endMark) {
            builder.append(END_MARKER);
        }
        if (weekDay.next != null) {
            weekday_ToStringSub(weekDay.next, builder);
        }
    }

    /**
     * Each later occurrence is written as digit then sign, with no check on the sign character;
     * for example, 2 with '-' gives " 2-", followed by '$' when its end flag is set.
     */
    private static void occurrence_ToStringSub(Occurrence occurrence,
            StringBuilder builder) {
        builder.append(SEPARATOR);
        builder.append(Integer.toString(occurrence.digit));
        builder.append(occurrence.sign);
        if (occurrence.endMarker) {
            builder.append(END_MARKER);
        }
        if (occurrence.next != null) {
            occurrence_ToStringSub(occurrence.next, builder);
        }
    }

    /**
     * <p>writes the separator followed by the given element and all elements
     * that follow it in the list.</p>
     *
     * @param dayNumber DayNumber to convert to text
     * @param builder where to store the textual representation
     */
    private static void dayNumber_ToStringSub(DayNumber dayNumber,
            StringBuilder builder) {
        builder.append(SEPARATOR);
        // A last-day node writes "LD" and ignores its number and sign; otherwise only '+' or '-'
        // follows the number, so 10 with '+' gives " 10+" and 10 with any other sign character
        // gives " 10".
        if (dayNumber.isLastDay) {
            builder.append(VEventRRule.DayNumber.LD);
        } else {
            builder.append(Integer.toString(dayNumber.dayNumber));
            switch (dayNumber.sign) {
                case DayNumber.SIGN_PLUS:
                case DayNumber.SIGN_MINUS:
                    builder.append(dayNumber.sign);
                    break;
                default: ;
            }
        }
        if (dayNumber.next != null) {
            dayNumber_ToStringSub(dayNumber.next, builder);
        }
    }

    /**
     * Each later time is written as a padded hour followed by a padded minute, so 18:00 continues
     * the chain as " 1800".
     */
    private void rruleTime_toStringSub(RRuleTime time,
            StringBuilder builder) {
        builder.append(SEPARATOR);
        builder.append(TIME_FORMAT.format(time.hour));
        builder.append(TIME_FORMAT.format(time.minute));
        if (time.endMarker) {
            builder.append(END_MARKER);
        }
        if (time.next != null) {
            rruleTime_toStringSub(time.next, builder);
        }
    }

    /**
     * Each later entry writes its whole weekday chain and then its whole time chain with no
     * separator between them, so TU with a time of 0900 gives " TU0900".
     */
    private static void dayTime_ToStringSub(DayTime dayTime,
            StringBuilder builder) {
        builder.append(SEPARATOR);
        builder.append(dayTime.weekday.toString());
        if (dayTime.timeList != null) {
            builder.append(dayTime.timeList.toString());
        }
        if (dayTime.next != null) {
            dayTime_ToStringSub(dayTime.next, builder);
        }
    }

    /**
     * The occurrence text follows the leading separator directly, while the weekday and time parts
     * each get one more separator, so a later group 2- FR 1700 is written as " 2- FR 1700"; parts
     * that are null are left out, but the leading separator is still written.
     */
    private static void weekdayTime_ToStringSub(WeekdayTime weekdayTime,
            StringBuilder builder) {
        builder.append(SEPARATOR);
        if (weekdayTime.occurrenceList != null) {
            builder.append(weekdayTime.occurrenceList.toString());
        }
        if (weekdayTime.weekdayList != null) {
            builder.append(SEPARATOR);
            builder.append(weekdayTime.weekdayList.toString());
        }
        if (weekdayTime.timeList != null) {
            builder.append(SEPARATOR);
            builder.append(weekdayTime.timeList.toString());
        }
        if (weekdayTime.next != null) {
            weekdayTime_ToStringSub(weekdayTime.next, builder);
        }
    }

    /**
     * Same scheme as the other helpers; day 200 flagged as the end is written as " 200$".
     */
    private static void day_toStringSub(Day day,
            StringBuilder builder) {
        builder.append(SEPARATOR);
        builder.append(Integer.toString(day.day));
        if (day.endMarker) {
            builder.append(END_MARKER);
        }
        if (day.next != null) {
            day_toStringSub(day.next, builder);
        }
    }

    private static void month_ToStringSub(Month month,
            StringBuilder builder) {
        builder.append(SEPARATOR);
        builder.append(Integer.toString(month.month));
        if (month.endMarker) {
            builder.append(END_MARKER);
        }
        if (month.next != null) {
            month_ToStringSub(month.next, builder);
        }
    }

    /**
     * Appends at the tail so order is kept, walking the list recursively. The node must not
     * already be in the list, because linking it again creates a cycle and every later walk over
     * the list never ends.
     */
    protected void addTime(RRuleTime time) {
        if (this.timeList == null) {
            this.timeList = time;
        } else {
            addTimeSub(this.timeList, time);
        }
    }

    /**
     * Static so that the inner DayTime and WeekdayTime classes can reuse it for their own time
     * chains; a node that already has a next chain brings that whole chain along when it is
     * attached.
     */
    private static void addTimeSub(RRuleTime timeList, RRuleTime timeToAdd) {
        if (timeList.next == null) {
            timeList.next = timeToAdd;
        } else {
            addTimeSub(timeList.next, timeToAdd);
        }
    }

    /**
     * Each DayTime becomes one entry of the weekly list; toString writes this list without a null
     * check, so a WEEKLY rule needs at least one entry.
     */
    protected void addDayTime(DayTime dayTimeToAdd) {
        if (this.dayTime == null) {
            this.dayTime = dayTimeToAdd;
        } else {
            addDayTimeSub(this.dayTime, dayTimeToAdd);
        }
    }

    private static void addDayTimeSub(DayTime dayTime, DayTime dayTimeToAdd) {
        if (dayTime.next == null) {
            dayTime.next = dayTimeToAdd;
        } else {
            addDayTimeSub(dayTime.next, dayTimeToAdd);
        }
    }

    /**
     * Used only by WeekdayTime.addOccurrence; it is a recursive tail append like the others.
     */
    private static void addOccurrenceSub(Occurrence occurrence, Occurrence occurrenceToAdd) {
        if (occurrence.next == null) {
            occurrence.next = occurrenceToAdd;
        } else {
            addOccurrenceSub(occurrence.next, occurrenceToAdd);
        }
    }

    private static void addWeekdaySub(Weekday weekday, Weekday weekdayToAdd) {
        if (weekday.next == null) {
            weekday.next = weekdayToAdd;
        } else {
            addWeekdaySub(weekday.next, weekdayToAdd);
        }
    }

    /**
     * Each WeekdayTime is one group of occurrences, weekdays and times in the monthly-by-position
     * form.
     */
    protected void addWeekdayTime(WeekdayTime weekdayTime) {
        if (this.weekdayTime == null) {
            this.weekdayTime = weekdayTime;
        } else {
            addWeekdayTimeSub(this.weekdayTime, weekdayTime);
        }
    }

    private static void addWeekdayTimeSub(WeekdayTime weekdayTime, WeekdayTime weekdayTimeToAdd) {
        if (weekdayTime.next == null) {
            weekdayTime.next = weekdayTimeToAdd;
        } else {
            addWeekdayTimeSub(weekdayTime.next, weekdayTimeToAdd);
        }
    }

    /**
     * Order is kept, so day numbers reach monthDayList in the order in which they were added.
     */
    protected void addDayNumber(DayNumber dayNumber) {
        if (this.dayNumberList == null) {
            this.dayNumberList = dayNumber;
        } else {
            addDayNumberSub(this.dayNumberList, dayNumber);
        }
    }

    private static void addDayNumberSub(DayNumber dayNumber, DayNumber dayNumberToAdd) {
        if (dayNumber.next == null) {
            dayNumber.next = dayNumberToAdd;
        } else {
            addDayNumberSub(dayNumber.next, dayNumberToAdd);
        }
    }

    protected void addMonth(Month month) {
        if (this.monthList == null) {
            this.monthList = month;
        } else {
            addMonthSub(this.monthList, month);
        }
    }

    private static void addMonthSub(Month monthList, Month monthToAdd) {
        if (monthList.next == null) {
            monthList.next = monthToAdd;
        } else {
            addMonthSub(monthList.next, monthToAdd);
        }
    }

    /**
     * Unlike the other add methods, this one delegates to Day.add, which walks to the tail in the
     * same way.
     */
    protected void addDay(Day day) {
        if (this.dayList == null) {
            this.dayList = day;
        } else {
            this.dayList.add(day);
        }
    }

    /**
     * Sets the -1 sentinel that every later check tests with ">= 0"; all list heads and the leader
     * start as null and must be set by the caller.
     */
    protected VEventRRule() {
        this.duration = -1;
        this.endDate = -1L;
        this.subRule = null;
    }

    /**
     * Returns the same object on every call, so any fields set on it are seen by every caller.
     */
    protected static VEventRRule getSingleInstance() {
        return INSTANCE;
    }

    /**
     * <p>create a presentation-ready form of the RRuleType</p>
     *
     */
    @Override
    public String toString() {
        // Trace: a MONTHLYBYDAY leader with interval 1, day numbers 1 with '+' and last day, and
        // duration 6 gives "MD1 1+ LD #6".
        StringBuilder builder = new StringBuilder();
        builder.append(this.leader.toString());
        // MINUTEOP and any unmatched type write only the leader; for the other types the duration
        // always follows that type's list.
        switch (leader.recurrenceType) {
            case DAILY:
                if (this.timeList != null) {
                    builder.append(SEPARATOR);
                    builder.append(timeList.toString());
                }
                if (this.duration >= 0) {
                    builder.append(" #").append(Integer.toString(this.duration));
                }
                if (this.minuteOp != null) {
                    builder.append(SEPARATOR);
                    builder.append(this.minuteOp.toString());
                }
                break;
            case WEEKLY:
                builder.append(SEPARATOR);
                // No null check here, so dayTime must be set for WEEKLY rules.
                builder.append(this.dayTime.toString());
                if (duration >= 0) {
                    builder.append(" #").append(Integer.toString(this.duration));
                }
                if (this.minuteOp != null) {
                    builder.append(SEPARATOR);
                    builder.append(this.minuteOp.toString());
                }
                break;
            case MONTHLYBYPOS:
                if (this.weekdayTime != null) {
                    builder.append(SEPARATOR);
                    builder.append(this.weekdayTime.toString());
                }
                if (this.duration >= 0) {
                    builder.append(" #").append(Integer.toString(this.duration));
                }
                if (this.minuteOp != null) {
                    builder.append(SEPARATOR);
                    builder.append(this.minuteOp.toString());
                }
                break;
            case MONTHLYBYDAY:
                if (this.dayNumberList != null) {
                    builder.append(SEPARATOR);
                    builder.append(this.dayNumberList.toString());
                }
                if (this.duration >= 0) {
                    builder.append(" #").append(Integer.toString(this.duration));
                }
                if (this.minuteOp != null) {
                    builder.append(SEPARATOR);
                    builder.append(this.minuteOp.toString());
                }
                break;
            case YEARLYBYMONTH:
                if (this.monthList != null) {
                    builder.append(SEPARATOR);
                    builder.append(this.monthList.toString());
                }
                if (this.duration >= 0) {
                    builder.append(" #").append(Integer.toString(this.duration));
                }
                break;
            case YEARLYBYDAY:
                if (this.dayList != null) {
                    builder.append(SEPARATOR);
                    builder.append(this.dayList.toString());
                }
                if (this.duration >= 0) {
                    builder.append(" #").append(Integer.toString(this.duration));
                }
                break;
            default: ;
        }
        if (this.subRule != null) {
            builder.append(SEPARATOR);
            builder.append(this.subRule.toString());
        }
        if (this.endDate >= 0L) {
            try {
                // format the end date in the local time zone, read that text back
                // and write the result as a UTC date-time
                SDF_TEMP.setTimeZone(TZ_LOCAL);
                String localText = SDF_TEMP.format(new Date(this.endDate));
                // If parsing throws, the exception is logged and the end date is left out, while
                // the rest of the text is still returned.
                Date date = DATEFORMAT_JA.parse(localText);
                builder.append(SEPARATOR);
                // The parsed Date is printed in UTC as yyyyMMdd, then 'T', then HHmmss, then 'Z'.
                builder.append(SDF_DAY.format(date));
                builder.append('T');
                builder.append(SDF_TIME.format(date));
                builder.append('Z');
            } catch (Exception ex) {
                Log.e(this.getClass().getName(), ex.toString());
            }
        }
        return builder.toString();
    }

    /**
     * <p>converts this instance into an <code>Rfc2445RRule</code>
     * instance</p>
     *
     * <p>only the daily, weekly, monthly-by-day and yearly-by-month
     * representations are converted; for all others <code>null</code> is
     * returned</p>
     *
     */
    public Rfc2445RRule toRfc2445RRule() {
        // The first switch picks the frequency, or returns null before anything is copied; the
        // second fills only the list that matches the type, so a DAILY rule carries just the
        // frequency, interval, end date and count, and its times are not carried over.
        Rfc2445RRule result = new Rfc2445RRule();
        switch (this.leader.recurrenceType) {
            case DAILY:
                result.frequency = Rfc2445RRule.EFrequency.DAILY;
                break;
            case WEEKLY:
                result.frequency = Rfc2445RRule.EFrequency.WEEKLY;
                break;
            case MONTHLYBYDAY:
                result.frequency = Rfc2445RRule.EFrequency.MONTHLY;
                break;
            case MONTHLYBYPOS:
                return null;
            case YEARLYBYDAY:
                return null;
            case YEARLYBYMONTH:
                result.frequency = Rfc2445RRule.EFrequency.YEARLY;
                break;
            default:
                return null;
        }
        result.interval = this.leader.interval;
        // Unset -1 values are skipped, which leaves whatever values the new Rfc2445RRule already
        // holds.
        if (this.endDate >= 0L) {
            result.endDate = this.endDate;
        }
        if (this.duration >= 0) {
            result.count = this.duration;
        }
        switch (this.leader.recurrenceType) {
            case WEEKLY:
                // Only the head Weekday of each DayTime is read, and its times are ignored; two
                // entries for MO and TH give two WeekdayNum values in that order.
                DayTime dayTime = this.dayTime;
                while (dayTime != null) {
                    // WeekdayNum is an inner class of Rfc2445RRule, so it is created through that
                    // class's shared instance.
                    Rfc2445RRule.WeekdayNum weekdayNum = Rfc2445RRule.getSingleInstance().new WeekdayNum(dayTime.weekday.weekday);
                    result.weekdayList.add(weekdayNum);
                    dayTime = dayTime.next;
                }
                break;
            case MONTHLYBYDAY:
                // List order is kept, so the list 1+, LD, 15 becomes 1, -1, 15; a number with '+'
                // or with no sign is copied unchanged.
                DayNumber dayNumber = this.dayNumberList;
                while (dayNumber != null) {
                    // "LD" is the last day, -1, and a day counted from the month end, "3-", is -3.
                    result.monthDayList.add(dayNumber.isLastDay ? -1
                            : dayNumber.sign == DayNumber.SIGN_MINUS ? -dayNumber.dayNumber : dayNumber.dayNumber);
                    dayNumber = dayNumber.next;
                }
                break;
            case YEARLYBYMONTH:
                Month month = this.monthList;
                while (month != null) {
                    // Month numbers are copied in list order with no range check.
                    result.monthList.add(month.month);
                    month = month.next;
                }
                break;
        }
        return result;
    }

    /* inner classes */
    protected enum ERecurrenceTypes {
        /**
         * Each constant carries the code written before the interval in the leader text; for
         * example, WEEKLY with interval 2 is written as "W2".
         */
        DAILY("D"),
        WEEKLY("W"),
        MONTHLYBYPOS("MP"),
        MONTHLYBYDAY("MD"),
        YEARLYBYMONTH("YM"),
        YEARLYBYDAY("YD"),
        /**
         * No case in toString or toRfc2445RRule handles this type, so a leader of this type writes
         * only "M" plus the interval and converts to null.
         */
        MINUTEOP("M"),
        ;
        private String stringValue;

        ERecurrenceTypes(String strVal) {
            this.stringValue = strVal;
        }

        public String toString() {
            return this.stringValue;
        }

        /**
         * Exact, case-sensitive match against each code: "MP" gives MONTHLYBYPOS, while "mp",
         * "MPX" or any unknown code gives null, and a null argument throws NullPointerException
         * because equals is called on it.
         */
        public static ERecurrenceTypes parse(String val) {
            return val.equals(DAILY.toString()) ? DAILY :
                    val.equals(WEEKLY.toString()) ? WEEKLY :
                            val.equals(MONTHLYBYPOS.toString()) ? MONTHLYBYPOS :
                                    val.equals(MONTHLYBYDAY.toString()) ? MONTHLYBYDAY :
                                            val.equals(YEARLYBYMONTH.toString()) ? YEARLYBYMONTH :
                                                    val.equals(YEARLYBYDAY.toString()) ? YEARLYBYDAY :
                                                            val.equals(MINUTEOP.toString()) ? MINUTEOP :
                                                                    null;
        }
    }

    /**
     * <p>contain all the weekday string listing</p>
     *
     * <p>the textual form has only 2 characters, in uppercase.</p>
     *
     */
    protected enum EWeekdays {
        /**
         * Two-letter uppercase codes are written by toString and matched by parse.
         */
        SUNDAY("SU"),
        MONDAY("MO"),
        TUESDAY("TU"),
        WEDNESDAY("WE"),
        THURSDAY("TH"),
        FRIDAY("FR"),
        SATURDAY("SA"),
        ;
        private String stringValue;

        @Override
        public String toString() {
            return this.stringValue;
        }

        EWeekdays(String strVal) {
            this.stringValue = strVal;
        }

        /**
         * Same exact matching as ERecurrenceTypes.parse: "SU" gives SUNDAY, "Su" gives null, and a
         * null argument throws.
         */
        public static EWeekdays parse(String val) {
            return val.equals(SUNDAY.toString()) ? SUNDAY :
                    val.equals(MONDAY.toString()) ? MONDAY :
                            val.equals(TUESDAY.toString()) ? TUESDAY :
                                    val.equals(WEDNESDAY.toString()) ? WEDNESDAY :
                                            val.equals(THURSDAY.toString()) ? THURSDAY :
                                                    val.equals(FRIDAY.toString()) ? FRIDAY :
                                                            val.equals(SATURDAY.toString()) ? SATURDAY :
                                                                    null;
        }
    }

    /**
     * <p>single "day" instance</p>
     *
     * <p>used for the YEARLYBYDAY representation.</p>
     *
     */
    protected class Day {
        /**
         * Values are stored without range checks; the head's toString writes the first value and
         * day_toStringSub writes the rest.
         */
        protected int day;
        protected boolean endMarker;
        protected Day next;

        protected Day(int day, boolean endMarker) {
            this.day = day;
            this.endMarker = endMarker;
            this.next = null;
        }

        /**
         * Recursive tail append; the same rule against adding a node that is already in the list
         * applies here.
         */
        protected void add(Day value) {
            if (this.next == null) {
                this.next = value;
            } else {
                this.next.add(value);
            }
        }

        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(Integer.toString(this.day));
            if (this.endMarker) {
                builder.append(END_MARKER);
            }
            if (this.next != null) {
                day_toStringSub(this.next,
                        builder);
            }
            return builder.toString();
        }
    }

    /**
     * <p>class to provide the value of a day in any 1 month, or the last
     * day of the month</p>
     *
     */
    protected class DayNumber {
        protected int dayNumber;
        /**
         * A sign of '-' makes toRfc2445RRule negate the number, and any sign other than '+' or '-'
         * is not written. endMarker is set by the constructor but not written.
         */
        protected char sign;
        protected boolean endMarker;
        protected boolean isLastDay;
        protected DayNumber next;

        /**
         * Private, yet still read by the enclosing class's helpers and switch, which Java allows
         * between a nested class and its outer class.
         */
        private static final char SIGN_PLUS = '+';
        private static final char SIGN_MINUS = '-';
        private static final String LD = "LD";

        protected DayNumber(int dayNumber, char sign, boolean endMarker) {
            this.dayNumber = dayNumber;
            this.sign = sign;
            this.endMarker = endMarker;
            this.isLastDay = false;
            this.next = null;
        }

        /**
         * Given true, this creates a last-day node; given false, the number, sign and end flag
         * keep their defaults of 0, '\0' and false, so the node is written as "0".
         */
        protected DayNumber(boolean lastDay) {
            this.isLastDay = lastDay;
            this.next = null;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            if (isLastDay) {
                builder.append(LD);
            } else {
                builder.append(Integer.toString(this.dayNumber));
                switch (this.sign) {
                    case SIGN_PLUS:
                    case SIGN_MINUS:
                        builder.append(this.sign);
                        break;
                    default: ;
                }
            }
            if (this.next != null) {
                dayNumber_ToStringSub(this.next,
                        builder);
            }
            return builder.toString();
        }
    }

    /**
     * <p>class to represent the leading information of the rruletype</p>
     *
     * <p>it is written first in the textual form of the rule.</p>
     *
     */
    protected class Leader {
        /**
         * <p>the {@link ERecurrenceTypes} the event has</p>
         *
         */
        protected ERecurrenceTypes recurrenceType;
        /**
         * <p>integer value to indicate the interval the occurence has</p>
         *
         */
        int interval;

        /**
         * The type must not be null, because toString and both conversions dereference it.
         */
        protected Leader(ERecurrenceTypes type, int interval) {
            this.recurrenceType = type;
            this.interval = interval;
        }

        @Override
        public String toString() {
            // For example, DAILY with interval 1 gives "D1", and YEARLYBYMONTH with interval 10
            // gives "YM10".
            return this.recurrenceType.toString() + Integer.toString(this.interval);
        }
    }

    /**
     * <p>class to provide a minute interval with an optional duration</p>
     *
     */
    protected class MinuteOp {
        protected int interval;
        protected int duration;

        /**
         * Duration starts at -1 because the constructor takes none; only values from 0 upward are
         * written, so interval 15 with duration 4 gives "M15 #4".
         */
        protected MinuteOp(int interval) {
            this.interval = interval;
            this.duration = -1;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append('M').append(Integer.toString(this.interval));
            if (this.duration >= 0) {
                builder.append(" #").append(Integer.toString(this.duration));
            }
            return builder.toString();
        }
    }

    /**
     * <p>class to sequence of month numbers</p>
     *
     */
    protected class Month {
        protected int month;
        protected boolean endMarker;
        protected Month next;

        /**
         * Month values are kept as given; toRfc2445RRule copies them unchanged into monthList.
         */
        protected Month(int month, boolean endMarker) {
            this.month = month;
            this.endMarker = endMarker;
            this.next = null;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(Integer.toString(this.month));
            if (this.endMarker) {
                builder.append(END_MARKER);
            }
            if (this.next != null) {
                month_ToStringSub(this.next,
                        builder);
            }
            return builder.toString();
        }
    }

    /**
     * One weekly entry: a weekday chain followed by its optional times, written run together, so
     * weekday MO with times 0900 and 1700 gives "MO0900 1700". The weekday must be assigned after
     * construction, because toString reads it without a check.
     */
    protected class DayTime {
        protected Weekday weekday;
        protected RRuleTime timeList;
        protected DayTime next;

        protected DayTime() {
            this.timeList = null;
            this.next = null;
        }

        /**
         * Reuses the outer class's static tail append for this entry's own time chain.
         */
        protected void addTime(RRuleTime time) {
            if (this.timeList == null) {
                this.timeList = time;
            } else {
                addTimeSub(this.timeList, time);
            }
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(this.weekday.toString());
            if (this.timeList != null) {
                builder.append(this.timeList.toString());
            }
            if (this.next != null) {
                dayTime_ToStringSub(this.next, builder);
            }
            return builder.toString();
        }
    }

    /**
     * <p>class to sequence of week days</p>
     *
     */
    protected class Weekday {
        protected EWeekdays weekday;
        protected boolean endMark;
        protected Weekday next;

        /**
         * Holds the enum value and an end flag; toString writes "FR$" for Friday when the flag is
         * set.
         */
        protected Weekday(EWeekdays weekday, boolean endMark) {
            this.weekday = weekday;
            this.endMark = endMark;
            this.next = null;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(this.weekday.toString());
            if (this.endMark) {
                builder.append(END_MARKER);
            }
            if (this.next != null) {
                weekday_ToStringSub(this.next, builder);
            }
            return builder.toString();
        }
    }

    /**
     * One monthly-by-position group; it has no constructor, so all three lists start as null and
     * are filled through the add methods below.
     */
    protected class WeekdayTime {
        /**
         * <p>list of signed occurrence numbers</p>
         *
         */
        protected Occurrence occurrenceList;
        protected Weekday weekdayList;
        protected RRuleTime timeList;
        protected WeekdayTime next;

        protected void addOccurrence(Occurrence occurrence) {
            if (this.occurrenceList == null) {
                this.occurrenceList = occurrence;
            } else {
                addOccurrenceSub(this.occurrenceList, occurrence);
            }
        }

        protected void addTime(RRuleTime time) {
            if (this.timeList == null) {
                this.timeList = time;
            } else {
                addTimeSub(this.timeList, time);
            }
        }

        protected void addWeekday(Weekday weekday) {
            if (this.weekdayList == null) {
                this.weekdayList = weekday;
            } else {
                addWeekdaySub(this.weekdayList, weekday);
            }
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // Without occurrences the text starts with the separator before the weekday, so a
            // group holding only SA gives " SA".
            if (occurrenceList != null) {
                builder.append(occurrenceList.toString());
            }
            if (weekdayList != null) {
                builder.append(SEPARATOR);
                builder.append(weekdayList.toString());
            }
            if (timeList != null) {
                builder.append(SEPARATOR);
                builder.append(timeList.toString());
            }
            if (next != null) {
                weekdayTime_ToStringSub(next, builder);
            }
            return builder.toString();
        }
    }

    /**
     * <p>class to provide a single occurrence digit</p>
     *
     */
    protected class Occurrence {
        protected int digit;
        protected char sign;
        protected boolean endMarker;
        Occurrence next;

        protected Occurrence(int digit, char sign, boolean endMarker) {
            this.digit = digit;
            this.sign = sign;
            this.endMarker = endMarker;
            this.next = null;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            // The sign is always written after the digit, whatever character it holds, unlike
            // DayNumber, which writes only '+' or '-'.
            builder.append(Integer.toString(this.digit)).append(this.sign);
            if (this.endMarker) {
                builder.append(END_MARKER);
            }
            if (this.next != null) {
                occurrence_ToStringSub(this.next, builder);
            }
            return builder.toString();
        }
    }

    /**
     * <p>class to provide a single time HHMM during a day</p>
     *
     */
    protected class RRuleTime {
        protected int hour;
        protected int minute;
        protected boolean endMarker;
        protected RRuleTime next;

        /**
         * Hour and minute are stored unchecked; for example, hour 9 and minute 5 give "0905".
         */
        protected RRuleTime(int hour, int minute, boolean endMarker) {
            this.hour = hour;
            this.minute = minute;
            this.endMarker = endMarker;
            this.next = null;
        }

        @Override
        public String toString() {
            StringBuilder builder = new StringBuilder();
            builder.append(TIME_FORMAT.format(this.hour));
            builder.append(TIME_FORMAT.format(this.minute));
            if (this.endMarker) {
                builder.append(END_MARKER);
            }
            if (this.next != null) {
                rruleTime_toStringSub(this.next, builder);
            }
            return builder.toString();
        }
    }

}
