package dc3p.vobj.andr;

import android.util.Log;

import dc3p.vobj.andr.VEventRRule.Day;
import dc3p.vobj.andr.VEventRRule.DayNumber;
import dc3p.vobj.andr.VEventRRule.DayTime;
import dc3p.vobj.andr.VEventRRule.ERecurrenceTypes;
import dc3p.vobj.andr.VEventRRule.EWeekdays;
import dc3p.vobj.andr.VEventRRule.Leader;
import dc3p.vobj.andr.VEventRRule.MinuteOp;
import dc3p.vobj.andr.VEventRRule.Month;
import dc3p.vobj.andr.VEventRRule.Occurrence;
import dc3p.vobj.andr.VEventRRule.RRuleTime;
import dc3p.vobj.andr.VEventRRule.Weekday;
import dc3p.vobj.andr.VEventRRule.WeekdayTime;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Vevent RRule field parser
 * @see VEventRRule
 */
public class VEventRRuleParser {

	/** Outer instance used to create the non-static inner classes that implement
	 * the various parsers.
	 */
	private static VEventRRuleParser instance = new VEventRRuleParser();

	/* The parser class instances.
	 * Used by the various parser classes. Note that they must be specified after
	 * the instance variable to avoid NPEs.
	 */
	private static Parser_DayList       PARSER_DAYLIST       = instance.new Parser_DayList();
	private static Parser_DayNumberList PARSER_DAYNUMBERLIST = instance.new Parser_DayNumberList();
	private static Parser_DayTime       PARSER_DAYTIME       = instance.new Parser_DayTime();
	private static Parser_Duration      PARSER_DURATION      = instance.new Parser_Duration();
	private static Parser_EndDate       PARSER_ENDDATE       = instance.new Parser_EndDate();
	private static Parser_Init          PARSER_INIT          = instance.new Parser_Init();
	private static Parser_MinuteOp      PARSER_MINUTEOP      = instance.new Parser_MinuteOp();
	private static Parser_MonthList     PARSER_MONTHLIST     = instance.new Parser_MonthList();
	private static Parser_TimeList      PARSER_TIMELIST      = instance.new Parser_TimeList();
	private static Parser_WeekdayTime   PARSER_WEEKDAYTIME   = instance.new Parser_WeekdayTime();

	/* Timezone for use by parsers that need to make a date in UTC time.
	 */
	private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");

	/** Parse routine
	 * Parses a String expecting it to be a valid rrule field value
	 * @param sourceValue the source string containing the rrule field value
	 * @return a VEventRRule object describing the parsed result. Will return null if parse failed
	 */
	public static VEventRRule parse(final String sourceValue) {
		if (sourceValue == null || sourceValue.length() == 0)
			return null;

		/* Strip a trailing line break (LF or CRLF)
		 */
		String sv;
		// Only one trailing line break is removed. A lone trailing '\r' is kept.
		if (sourceValue.charAt(sourceValue.length() - 1) == '\n') {
			sv = sourceValue.substring(0, sourceValue.length() - 1);
			// The length check covers a value that was only "\n".
			if (sv.length() > 0 && sv.charAt(sv.length() - 1) == '\r') {
				sv = sv.substring(0, sv.length() - 1);
			}
		} else {
			sv = sourceValue;
		}
		ParseContext context = instance.new ParseContext(sv);

		/*
		 * Parse the value until no parsers left in the queue or error
		 */
		context.nextParsers.push(PARSER_INIT);
		// A failing parser clears the queue, so any error ends this loop at once.
		while (context.nextParsers.isEmpty() == false) {
			INextParser parser = context.nextParsers.pop();
			parser.parse(context);
		}

		// Also null when the value does not start with a leader, since rrule is then never
		// created.
		return (context.isError == false ? context.rrule : null);
	}

	/**
	 * Checks if the supplied string represents a number (i.e. is composed of digits only)
	 * @param str The string to check
	 * @return true if it's a number, else false
	 */
	private static boolean isNumber(final String str) {
		// An empty string is not a number. parseLeader relies on this to reject a leader with no
		// digits.
		boolean result = false;
		int len = str.length();
		if (len != 0) {
			for (int i = 0; i < len; i++) {
				if (Character.isDigit(str.charAt(i)) == false)
					return result;
			}
			return true;
		}
		return result;
	}

	/*
	 * Field parsers.
	 */

	/**
	 * Parse for Duration string. If a non-null, non-empty, well formed duration is
	 * found in the supplied string returns its value.
	 * @param durationString a string that may contain a duration value
	 * @return -1 if no duration was found, else the non-negative duration value.
	 * @throws Exception
	 */
	private static int parseDuration(final String durationString) throws Exception {
		int duration = -1;
		/* Skip processing if value is too short */
		if (durationString != null && durationString.length() >= 2) {
			try {
				if (durationString.charAt(0) == '#') {
					String durationStr = durationString.substring(1);
					int n = Integer.parseInt(durationStr);
					if (n >= 0) {
						duration = n;
					}
				}
			} catch (Exception e) {
				throw e;
			}
		}
		return duration;
	}

	/**
	 * Parse for a Leader string. If a non-null, non-empty, well formed leader is
	 * found in the supplied string, returns an object describing it.
	 * @param leaderString a string that may contain a leader value
	 * @return A leader object describing the type of recurrence and period. null if not found.
	 * @throws Exception
	 */
	private static Leader parseLeader(final String leaderString) throws Exception {
		Leader leader = null;
		/* Skip processing if value is too short */
		if (leaderString != null && leaderString.length() >= 2) {
			ERecurrenceTypes recur = null;
			try {
				String vstring = "";
				switch(leaderString.charAt(0)) {
					case 'D':
						recur = ERecurrenceTypes.DAILY;
						vstring = leaderString.substring(1);
						break;
					case 'W':
						recur = ERecurrenceTypes.WEEKLY;
						vstring = leaderString.substring(1);
						break;
					// After 'M', only 'D' and 'P' select the monthly types. Any other character
					// makes a minute operation whose number starts at index 1, so "M15" has
					// interval 15, while "MD2" is monthly by day with interval 2.
					case 'M':
						switch (leaderString.charAt(1)) {
						case 'D':
							recur = ERecurrenceTypes.MONTHLYBYDAY;
							vstring = leaderString.substring(2);
							break;
						case 'P':
							recur = ERecurrenceTypes.MONTHLYBYPOS;
							vstring = leaderString.substring(2);
							break;
						default:
							recur = ERecurrenceTypes.MINUTEOP;
							vstring = leaderString.substring(1);
							break;
						}
						break;
					case 'Y':
						switch (leaderString.charAt(1)) {
						case 'M':
							recur = ERecurrenceTypes.YEARLYBYMONTH;
							vstring = leaderString.substring(2);
							break;
						case 'D':
							recur = ERecurrenceTypes.YEARLYBYDAY;
							vstring = leaderString.substring(2);
							break;
						default:
							return leader;
						}
						break;
					// An unknown first character leaves vstring empty, so no leader is returned.
					default:
						break;
				}
				// isNumber rejects an empty remainder, so "MD" or "YM" with no digits gives no
				// leader. A digit string too large for an int makes parseInt throw, which reaches
				// the caller as a parse error.
				if (isNumber(vstring)) {
					int n = Integer.parseInt(vstring);
					if (n >= 0) {
						leader = VEventRRule.getSingleInstance().new Leader(recur, n);
					}
				}
			} catch (Exception e) {
				throw e;
			}
		}
		return leader;
	}

	/**
	 * Parse for an Occurrence string. If a non-null, non-empty, well formed occurrence is
	 * found in the supplied string, returns an object describing it.
	 * @param occurrenceString a string that may contain an occurrence value
	 * @return null or an object describing occurrence found
	 * @throws Exception
	 */
	private static Occurrence parseOccurrence(final String occurrenceString) throws Exception {
		Occurrence occurrence = null;
		if (occurrenceString != null) {
			int len = occurrenceString.length();
			/* Skip processing if value is too short or too long */
			if (len >= 2 && len <= 3) {
				try {
					String occurStr = occurrenceString.substring(0, 1);
					if (isNumber(occurStr)) {
						int n = Integer.parseInt(occurStr);
						if (n >= 1 && n <= 5) {
							char sign = occurrenceString.charAt(1);
							if (sign == '+' || sign == '-') {
								if (len == 2) { // no ending marker
									occurrence = VEventRRule.getSingleInstance().new Occurrence(n,
										sign, false);
								} else {
									if (occurrenceString.charAt(2) == '$') {
										occurrence = VEventRRule.getSingleInstance().new Occurrence(n,
												sign, true);
									}
								}
							}
						}
					}
				} catch (Exception e) {
					throw e;
				}
			}
		}
		return occurrence;
	}

	/**
	 * Parse for a Time string. If a non-null, non-empty, well formed time value is found
	 * in the supplied string, returns an object describing it.
	 * @param timeString a string that may contain a Time value
	 * @return null or an object describing the time and ending marker found
	 * @throws Exception
	 */
	private static RRuleTime parseTime(final String timeString) throws Exception {
		RRuleTime time = null;
		if (timeString != null) {
			int len = timeString.length();
			// Skip processing if value is too short or too long
			if (len >= 4 && len <= 5) {
				try {
					String timeStr = timeString.substring(0, 4);
					if (isNumber(timeStr)) {
						int hh = Integer.parseInt(timeString.substring(0, 2));
						if (hh >= 0 && hh <= 23) {
							int mm = Integer.parseInt(timeString.substring(2, 4));
							if (mm >= 0 && mm <= 59) {
								if (len == 5) {
									if (timeString.charAt(4) == '$') {
										time = VEventRRule.getSingleInstance().new RRuleTime(hh, mm, true);
									}
								} else {
									time = VEventRRule.getSingleInstance().new RRuleTime(hh, mm, false);
								}
							}
						}
					}
				} catch (Exception e) {
					throw e;
				}
			}
		}
		return time;
	}

	/**
	 * Parse for a Weekday string. If a non-null, non-empty weekday is found in the supplied string
	 * returns an object describing it.
	 * @param weekdayString a string that may contain a weekday
	 * @return null or an object describing weekday and ending marker found
	 * @throws Exception
	 */
	private static Weekday parseWeekday(final String weekdayString) throws Exception {
		Weekday weekday = null;
		if (weekdayString != null) {
			int len = weekdayString.length();
			/* Skip processing if value is too short or too long */
			if (len >= 2 && len <= 3) {
				try {
					String day = weekdayString.substring(0, 2);
					EWeekdays w = EWeekdays.parse(day);
					if (w != null) {
						if (len == 3) {
							if (weekdayString.charAt(2) == '$') {
								weekday = VEventRRule.getSingleInstance().new Weekday(w, true);
							}
						} else {
							weekday = VEventRRule.getSingleInstance().new Weekday(w, false);
						}
					}
				} catch (Exception e) {
					throw e;
				}
			}
		}
		return weekday;
	}

	/**
	 * Describes the component sections of a field value.
	 * Used by the parsers when calling ParseContext.addComponent() to identify the
	 * type of data they are passing to it.
	 */
	private enum ERRuleComponents {
		DAILY_LEADER, // Leader object with type set to daily.
		WEEKLY_LEADER, // Leader object with type set to weekly.
		MONTHLYBYPOS_LEADER, // Leader object with type set to monthly positional.
		MONTHLYBYDAY_LEADER, // Leader object with type set to monthly by day.
		YEARLYBYMONTH_LEADER, // Leader object with type set to yearly by month.
		YEARLYBYDAY_LEADER, // Leader object with type set to yearly by day.
		DURATION, // A non-negative integer duration value.
		ENDDATE, // End date.
		DAYNUMBER,  // DayNumber object instance containing the values from the parsed value string.
		MONTH,  // Month object instance containing the values from the parsed value string
		DAY,  // Day object instance containing the values from the parsed value string.
		OCCURRENCE, // Occurrence object
		WEEKDAY,  // Weekday object.
		TIME,  // RRuleTime object
		MINUTEOP,  // MinuteOp object
		DAYTIME, // DayTime object instance set with parsed results
		WEEKDAYTIME // WeekdayTime object instance set with parsed results.
	}

	/**
	 * Interface for all implementations of an individual field parser
	 */
	private interface INextParser {
		/**
		 * Called to process the grammar specific to the field parser.
		 * Parsed fields are passed to the ParseContext through addComponent().
		 * The implementation should save any state in the ParseContext and not its own state
		 * since a single parser instance is shared by all parses
		 * @param ctx
		 */
		public void parse(ParseContext ctx);
	}

	/**
	 * Input/Ouput representation of the string to be parsed
	 * Provides convenience functions to NextParsers so they don't need to maintain state.
	 */
	private class ParseContext {
		/**
		 * Used by the addComponent() method. The first component of type
		 * DAILY_LEADER, WEEKLY_LEADER, MONTHLYBYPOS_LEADER or
		 * MONTHLYBYDAY_LEADER is taken as the main leader of the rrule.
		 * A further leader of these types sets this flag, and any
		 * additional values are then supplied to the subRule.
		 */
		protected boolean isSubrule = false;
		protected Tokenizer tokenizer;
		protected LinkedList<INextParser> nextParsers; // The parsers to call
		protected boolean isError;
		protected VEventRRule rrule; // The rrule structure for this field

		protected ParseContext(final String sourceValue) {
			tokenizer = new Tokenizer(new StringTokenizer(sourceValue, " "));
			nextParsers = new LinkedList<INextParser>();
			isError = false;
			rrule = null;
		}

		/**
		 * Processes the component value
		 * @param component A component object
		 */
		protected void addComponent(final ERRuleComponents componentId, final Object component) {
			switch (componentId) {
			case DAILY_LEADER:
			case WEEKLY_LEADER:
			case MONTHLYBYPOS_LEADER:
			case MONTHLYBYDAY_LEADER:
				// The first daily, weekly or monthly leader creates the rule. Any later one
				// replaces the sub-rule, and from then on duration, day numbers, times, minute op
				// and day or weekday times are routed to it.
				if (rrule == null) {
					rrule = new VEventRRule();
					rrule.leader = (Leader)component;
				} else {
					isSubrule = true;
					rrule.subRule = new VEventRRule();
					rrule.subRule.leader = (Leader)component;
				}
				break;

			// Yearly leaders always start a fresh rule, never a sub-rule, and replace any rule
			// built so far.
			case YEARLYBYMONTH_LEADER:
			case YEARLYBYDAY_LEADER:
				rrule = new VEventRRule();
				rrule.leader = (Leader)component;
				break;

			case DURATION: {
				int d = (Integer)component;
				if (isSubrule) {
					rrule.subRule.duration = d;
				} else {
					rrule.duration = d;
				}
				break;
			}

			case DAYNUMBER:
				if (isSubrule) {
					rrule.subRule.addDayNumber((DayNumber)component);
				} else {
					rrule.addDayNumber((DayNumber)component);
				}
				break;

			// Months and days follow only yearly leaders and always go to the main rule, whatever
			// isSubrule holds.
			case MONTH:
				rrule.addMonth((Month)component);
				break;

			case DAY:
				rrule.addDay((Day)component);
				break;

			case TIME:
				if (isSubrule) {
					rrule.subRule.addTime((RRuleTime)component);
				} else {
					rrule.addTime((RRuleTime)component);
				}
				break;

			case MINUTEOP:
				if (isSubrule) {
					rrule.subRule.minuteOp = (MinuteOp)component;
				} else {
					rrule.minuteOp = (MinuteOp)component;
				}
				break;

			case DAYTIME:
				if (isSubrule) {
					rrule.subRule.addDayTime((DayTime)component);
				} else {
					rrule.addDayTime((DayTime)component);
				}
				break;

			case WEEKDAYTIME:
				if (isSubrule) {
					rrule.subRule.addWeekdayTime((WeekdayTime)component);
				} else {
					rrule.addWeekdayTime((WeekdayTime)component);
				}
				break;

			default:
				break;
			}
		}

		/**
		 * Helper function that adds the recurrence type specific
		 * parsers to the nextParser stack.
		 * @param recur A leader recurrence type value
		 */
		protected void buildNextParsers(ERecurrenceTypes recur) {
			// The parsers are appended at the tail, behind anything already queued. A rule such as
			// "D1 0800 #5" therefore runs the time list (takes "0800"), then the duration ("#5"),
			// then Parser_Init again to look for a second leader, and last the end date parser
			// that Parser_Init appends after this call.
			switch (recur) {
			case DAILY:
				nextParsers.add(PARSER_TIMELIST);
				nextParsers.add(PARSER_DURATION);
				nextParsers.add(PARSER_INIT);
				break;
			case WEEKLY:
				nextParsers.add(PARSER_DAYTIME);
				nextParsers.add(PARSER_DURATION);
				nextParsers.add(PARSER_INIT);
				break;
			case MONTHLYBYPOS:
				nextParsers.add(PARSER_WEEKDAYTIME);
				nextParsers.add(PARSER_DURATION);
				nextParsers.add(PARSER_INIT);
				break;
			case MONTHLYBYDAY:
				nextParsers.add(PARSER_DAYNUMBERLIST);
				nextParsers.add(PARSER_DURATION);
				nextParsers.add(PARSER_INIT);
				break;
			case YEARLYBYMONTH:
				nextParsers.add(PARSER_MONTHLIST);
				nextParsers.add(PARSER_DURATION);
				nextParsers.add(PARSER_INIT);
				break;
			case YEARLYBYDAY:
				nextParsers.add(PARSER_DAYLIST);
				nextParsers.add(PARSER_DURATION);
				nextParsers.add(PARSER_INIT);
				break;
			default:
				break;
			}
		}

		protected boolean hasMoreTokens() {
			return tokenizer.hasMoreTokens();
		}

		protected String nextToken() {
			String token = tokenizer.nextToken();
			// Every token read is logged at debug level.
			Log.d(getClass().getName(), token);
			return token;
		}

		protected void pushbackToken(String token) {
			tokenizer.pushback(token);
		}
	}

	private class Parser_DayList implements INextParser {
		@Override
		public void parse(final ParseContext ctx) {
			Log.d(getClass().getName(), "Parser_DayList");
			int len;
			String s;
			while (ctx.hasMoreTokens()) {
				s = ctx.nextToken();
				if (s == null || (len = s.length()) == 0) {
					ctx.isError = true;
					ctx.nextParsers.clear();
					return;
				}
				// Four characters at most keeps parseInt from overflowing. Values 1 to 366 with an
				// optional '$' are taken, e.g. "366$". Any other token is pushed back for the next
				// queued parser.
				if (len <= 4 && Character.isDigit(s.charAt(0))) {
					try {
						String nstr = "";
						int i;
						for (i = 0; i < len; i++) {
							char c = s.charAt(i);
							if (Character.isDigit(c)) {
								nstr += c;
							}
							else {
								break;
							}
						}
						int n = Integer.parseInt(nstr);
						if (n < 1 || n > 366) {
							ctx.pushbackToken(s);
							return;
						}
						boolean hasEndMarker = false;
						if (i < len) {
							if (s.charAt(i) == '$') {
								hasEndMarker = true;
							}
							else {
								ctx.pushbackToken(s);
								return;
							}
						}
						// Rejects characters after the '$', e.g. "12$x".
						if (i < len - 1) {
							ctx.pushbackToken(s);
							return;
						}
						ctx.addComponent(ERRuleComponents.DAY, VEventRRule.getSingleInstance().new Day(n, hasEndMarker));
					} catch (Exception e) {
						Log.e(getClass().getName(), e.toString());
						ctx.isError = true;
						ctx.nextParsers.clear();
						return;
					}
				}
				else {
					ctx.pushbackToken(s);
					return;
				}
			}
			if (ctx.hasMoreTokens())
				ctx.nextParsers.push(PARSER_DAYLIST);
		}
	}

	private class Parser_DayNumberList implements INextParser {
		@Override
		public void parse(final ParseContext ctx) {
			Log.d(getClass().getName(), "Parser_DayNumberList");
			int len;
			String s;
			while (ctx.hasMoreTokens()) {
				s = ctx.nextToken();
				if (s == null || (len = s.length()) == 0) {
					ctx.isError = true;
					ctx.nextParsers.clear();
					return;
				}
				if (len > 4) {
					ctx.pushbackToken(s);
					return;
				}
				try {
					// "LD" is matched before the digit check because it has no digits.
					if (s.equals("LD")) {
						ctx.addComponent(ERRuleComponents.DAYNUMBER, VEventRRule.getSingleInstance().new DayNumber(true));
						continue;
					}
					else if (Character.isDigit(s.charAt(0)) == false) {
						ctx.pushbackToken(s);
						return;
					}
					String nstr = "";
					int i;
					for (i = 0; i < len; i++) {
						char c = s.charAt(i);
						if (Character.isDigit(c)) {
							nstr += c;
						}
						else {
							break;
						}
					}
					int n = Integer.parseInt(nstr);
					if (n < 1 || n > 31) {
						ctx.pushbackToken(s);
						return;
					}
					// The sign defaults to '+' when absent. "5-$" gives day 5, sign '-', marker
					// set; "31" gives day 31, sign '+'.
					char sign = '+';
					boolean hasEndMarker = false;
					if (i < len) {
						char c = s.charAt(i);
						if (c == '+' || c == '-') {
							sign = c;
							i++;
						}
					}
					if (i < len) {
						if (s.charAt(i) == '$') {
							hasEndMarker = true;
						}
						else {
							ctx.pushbackToken(s);
							return;
						}
					}
					if (i < len - 1) {
						ctx.pushbackToken(s);
						return;
					}
					ctx.addComponent(ERRuleComponents.DAYNUMBER, VEventRRule.getSingleInstance().new DayNumber(n, sign, hasEndMarker));
				} catch (Exception e) {
					Log.e(getClass().getName(), e.toString());
					ctx.isError = true;
					ctx.nextParsers.clear();
					return;
				}
			}
			if (ctx.hasMoreTokens())
				ctx.nextParsers.push(PARSER_DAYNUMBERLIST);
		}
	}

	private class Parser_DayTime implements INextParser {
		@Override
		public void parse(final ParseContext ctx) {
			Log.d(getClass().getName(), "Parser_DayTime");
			String s;
			while (ctx.hasMoreTokens()) {
				s = ctx.nextToken();
				if (s == null) {
					ctx.isError = true;
					ctx.nextParsers.clear();
					return;
				}
				try {
					Weekday weekday = VEventRRuleParser.parseWeekday(s);
					if (weekday != null) {
						DayTime dayTime = VEventRRule.getSingleInstance().new DayTime();
						dayTime.weekday = weekday;
						// Collects the times after a weekday. "MO 0900 1700 TU" gives a MO entry
						// with two times, then a TU entry. A weekday with no times is still added.
						while (ctx.hasMoreTokens()) {
							s = ctx.nextToken();
							RRuleTime time = VEventRRuleParser.parseTime(s);
							if (time != null) {
								dayTime.addTime(time);
							}
							else {
								ctx.pushbackToken(s);
								break;
							}
						}
						ctx.addComponent(ERRuleComponents.DAYTIME, dayTime);
						continue;
					}
					else {
						ctx.pushbackToken(s);
						return;
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), e.toString());
					ctx.isError = true;
					ctx.nextParsers.clear();
					return;
				}
			}
			if (ctx.hasMoreTokens())
				ctx.nextParsers.push(PARSER_DAYTIME);
		}
	}

	private class Parser_Duration implements INextParser {
		@Override
		public void parse(final ParseContext ctx) {
			Log.d(getClass().getName(), "Parser_Duration");
			String s;
			while (ctx.hasMoreTokens()) {
				s = ctx.nextToken();
				if (s == null) {
					ctx.isError = true;
					ctx.nextParsers.clear();
					return;
				}
				// Tokens shorter than two characters cannot hold "#n" and are left for the next
				// parser.
				if (s.length() < 2) {
					ctx.pushbackToken(s);
					break;
				}
				try {
					if (s.charAt(0) == '#') {
						String durationStr = s.substring(1);
						// A non-numeric value after '#' fails the whole parse, while a negative
						// one is only pushed back.
						int n = Integer.parseInt(durationStr);
						if (n >= 0) {
							ctx.addComponent(ERRuleComponents.DURATION, n);
							// At most one duration is taken per call.
							return;
						}
						else {
							ctx.pushbackToken(s);
							break;
						}
					}
					else {
						ctx.pushbackToken(s);
						break;
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), e.toString());
					ctx.isError = true;
					ctx.nextParsers.clear();
					return;
				}
			}
		}
	}

	private class Parser_EndDate implements INextParser {
		@Override
		public void parse(final ParseContext ctx) {
			Log.d(getClass().getName(), "Parser_EndDate");
			String s;
			while (ctx.hasMoreTokens()) {
				s = ctx.nextToken();
				if (s == null) {
					ctx.isError = true;
					ctx.nextParsers.clear();
					return;
				}
				// Expects a 16 character value: year, month and day digits in positions 0 to 7 and
				// time digits in positions 9 to 14. Positions 8 and 15 are skipped unchecked.
				if (s.length() != 16) {
					ctx.pushbackToken(s);
					break;
				}
				try {
					String yyyy = s.substring(0, 4);
					String mm = s.substring(4, 6);
					String dd = s.substring(6, 8);
					String hh = s.substring(9, 11);
					String mi = s.substring(11, 13);
					String ss = s.substring(13, 15);
					String valuestr = yyyy + "/" + mm + "/" + dd + " " + hh + ":" + mi + ":" + ss;
					// A new formatter is built per call because SimpleDateFormat keeps mutable
					// state and is not thread safe. The value is read as UTC.
					SimpleDateFormat sdflocal = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");
					sdflocal.setTimeZone(UTC_TIMEZONE);
					ParsePosition pp = new ParsePosition(0);
					// With a ParsePosition, parse returns null on failure, so getTime throws and
					// the catch reports a parse error. An end date of exactly the epoch is not
					// stored.
					Date d = sdflocal.parse(valuestr, pp);
					long endDate = d.getTime();
					if (endDate != 0L) {
						// Always the main rule, even after a sub-rule leader.
						ctx.rrule.endDate = endDate;
					}
					// Only one end date token is consumed.
					return;
				} catch (Exception e) {
					Log.e(getClass().getName(), e.toString());
					ctx.isError = true;
					ctx.nextParsers.clear();
					return;
				}
			}
		}
	}

	private class Parser_Init implements INextParser {
		@Override
		public void parse(final ParseContext ctx) {
			Log.d(getClass().getName(), "Parser_Init");
			String s;
			Leader leader;
			ERRuleComponents compId = null;
			while (ctx.hasMoreTokens()) {
				s = ctx.nextToken();
				try {
					leader = VEventRRuleParser.parseLeader(s);
					if (leader == null) {
						ctx.pushbackToken(s);
						break;
					}
				} catch (Exception e) {
					Log.e(getClass().getName(), e.toString());
					ctx.isError = true;
					ctx.nextParsers.clear();
					return;
				}
				switch (leader.recurrenceType) {
				case DAILY:
					compId = ERRuleComponents.DAILY_LEADER;
					break;
				case WEEKLY:
					compId = ERRuleComponents.WEEKLY_LEADER;
					break;
				case MONTHLYBYPOS:
					compId = ERRuleComponents.MONTHLYBYPOS_LEADER;
					break;
				case MONTHLYBYDAY:
					compId = ERRuleComponents.MONTHLYBYDAY_LEADER;
					break;
				case YEARLYBYMONTH:
					compId = ERRuleComponents.YEARLYBYMONTH_LEADER;
					break;
				case YEARLYBYDAY:
					compId = ERRuleComponents.YEARLYBYDAY_LEADER;
					break;
				// A minute operation leader is not consumed here. The token goes back and
				// Parser_MinuteOp re-parses it, and no list, duration or end date parser is queued
				// for it.
				case MINUTEOP:
					ctx.pushbackToken(s);
					ctx.nextParsers.push(PARSER_MINUTEOP);
					return;
				default:
					break;
				}
				ctx.addComponent(compId, leader);
				ctx.buildNextParsers(leader.recurrenceType);
				ctx.nextParsers.add(PARSER_ENDDATE);
				return;
			}
		}
	}

	private class Parser_MinuteOp implements INextParser {
		@Override
		public void parse(final ParseContext ctx) {
			Log.d(getClass().getName(), "Parser_MinuteOp");
			String s;
			Leader leader;
			while (ctx.hasMoreTokens()) {
				s = ctx.nextToken();
				if (s == null) {
					ctx.isError = true;
					ctx.nextParsers.clear();
					return;
				}
				// With "D1 M30 #4" the daily rule gets a MinuteOp of interval 30 and duration 4.
				// If no leader has created the rule yet, addComponent throws on the null rule and
				// the catch turns that into a parse error.
				try {
					leader = VEventRRuleParser.parseLeader(s);
					if (leader == null) {
						ctx.pushbackToken(s);
						break;
					}
					if (leader.recurrenceType != VEventRRule.ERecurrenceTypes.MINUTEOP) {
						ctx.pushbackToken(s);
						break;
					}
					if (ctx.hasMoreTokens() == false) {
						ctx.addComponent(ERRuleComponents.MINUTEOP,
							VEventRRule.getSingleInstance().new MinuteOp(leader.interval));
						return;
					}
					s = ctx.nextToken();
					int n = VEventRRuleParser.parseDuration(s);
					if (n == -1) {
						// no duration specified. add the minuteop using the interval and push the token back
						ctx.pushbackToken(s);
						ctx.addComponent(ERRuleComponents.MINUTEOP,
							VEventRRule.getSingleInstance().new MinuteOp(leader.interval));
						return;
					}
					MinuteOp minuteOp = VEventRRule.getSingleInstance().new MinuteOp(leader.interval);
					minuteOp.duration = n;
					ctx.addComponent(ERRuleComponents.MINUTEOP, minuteOp);
					return;
				} catch (Exception e) {
					Log.e(getClass().getName(), e.toString());
					ctx.isError = true;
					ctx.nextParsers.clear();
					return;
				}
			}
		}
	}

	private class Parser_MonthList implements INextParser {
		@Override
		public void parse(final ParseContext ctx) {
			Log.d(getClass().getName(), "Parser_MonthList");
			int len;
			String s;
			while (ctx.hasMoreTokens()) {
				s = ctx.nextToken();
				if (s == null || (len = s.length()) == 0) {
					ctx.isError = true;
					ctx.nextParsers.clear();
					return;
				}
				// Months 1 to 12 with an optional '$', three characters at most, e.g. "12$".
				if (len <= 3 && Character.isDigit(s.charAt(0))) {
					try {
						String nstr = "";
						int i;
						for (i = 0; i < len; i++) {
							char c = s.charAt(i);
							if (Character.isDigit(c)) {
								nstr += c;
							}
							else {
								break;
							}
						}
						int n = Integer.parseInt(nstr);
						if (n < 1 || n > 12) {
							ctx.pushbackToken(s);
							return;
						}
						boolean hasEndMarker = false;
						if (i < len) {
							if (s.charAt(i) == '$') {
								hasEndMarker = true;
							}
							else {
								ctx.pushbackToken(s);
								return;
							}
						}
						if (i < len - 1) {
							ctx.pushbackToken(s);
							return;
						}
						ctx.addComponent(ERRuleComponents.MONTH, VEventRRule.getSingleInstance().new Month(n, hasEndMarker));
					} catch (Exception e) {
						Log.e(getClass().getName(), e.toString());
						ctx.isError = true;
						ctx.nextParsers.clear();
						return;
					}
				}
				else {
					ctx.pushbackToken(s);
					return;
				}
			}
			if (ctx.hasMoreTokens())
				ctx.nextParsers.push(PARSER_MONTHLIST);
		}
	}

	private class Parser_TimeList implements INextParser {
		@Override
		public void parse(final ParseContext ctx) {
			Log.d(getClass().getName(), "Parser_TimeList");
			String s;
			RRuleTime time;
			// One pass takes every consecutive time token. The first non-time token is pushed back
			// for the duration parser.
			while (ctx.hasMoreTokens()) {
				s = ctx.nextToken();
				try {
					time = VEventRRuleParser.parseTime(s);
					if (time == null) {
						ctx.pushbackToken(s);
						break;
					}
					ctx.addComponent(ERRuleComponents.TIME, time);
				} catch (Exception e) {
					Log.e(getClass().getName(), e.toString());
					ctx.isError = true;
					ctx.nextParsers.clear();
					return;
				}
			}
		}
	}

	// Repeatedly parses occurrences, then weekdays, then times into WeekdayTime components
	private class Parser_WeekdayTime implements INextParser {
		@Override
		public void parse(final ParseContext ctx) {
			Log.d(getClass().getName(), "Parser_WeekdayTime");
			String s;
			Occurrence occurrence;
			Weekday weekday;
			RRuleTime time;
			// For example "1+ 2- MO TU 0800" becomes one component. The loop ends once a pass adds
			// nothing, tested as all three lists still null.
			while (ctx.hasMoreTokens()) {
				try {
					WeekdayTime weekdayTime = VEventRRule.getSingleInstance().new WeekdayTime();
					while (ctx.hasMoreTokens()) {
						s = ctx.nextToken();
						occurrence = VEventRRuleParser.parseOccurrence(s);
						if (occurrence == null) {
							ctx.pushbackToken(s);
							break;
						}
						weekdayTime.addOccurrence(occurrence);
					}

					while (ctx.hasMoreTokens()) {
						s = ctx.nextToken();
						weekday = VEventRRuleParser.parseWeekday(s);
						if (weekday == null) {
							ctx.pushbackToken(s);
							break;
						}
						weekdayTime.addWeekday(weekday);
					}

					while (ctx.hasMoreTokens()) {
						s = ctx.nextToken();
						time = VEventRRuleParser.parseTime(s);
						if (time == null) {
							ctx.pushbackToken(s);
							break;
						}
						weekdayTime.addTime(time);
					}

					if (weekdayTime.occurrenceList == null
							&& weekdayTime.weekdayList == null && weekdayTime.timeList == null)
						break;

					ctx.addComponent(ERRuleComponents.WEEKDAYTIME, weekdayTime);
				} catch (Exception e) {
					Log.e(getClass().getName(), e.toString());
					ctx.isError = true;
					ctx.nextParsers.clear();
					return;
				}

			}
		}
	}

	/*
	 * Token list that supports pushing back a token.
	 */
	private class Tokenizer {

		protected LinkedList<String> tokens;

		/**
		 * Splits on spaces only, so tabs or other whitespace stay inside tokens.
		 */
		protected Tokenizer(StringTokenizer source) {
			tokens = new LinkedList<String>();
			if (source != null) {
				while (source.hasMoreTokens()) {
					tokens.add(source.nextToken());
				}
			}
		}

		protected boolean hasMoreTokens() {
			return (tokens.size() > 0);
		}

		protected String nextToken() {
			// Throws NoSuchElementException when empty, so callers check hasMoreTokens first.
			return tokens.pop();
		}

		/**
		 * Pushes onto the front, so the next nextToken returns this token again.
		 */
		protected void pushback(String token) {
			tokens.push(token);
		}
	}
}
