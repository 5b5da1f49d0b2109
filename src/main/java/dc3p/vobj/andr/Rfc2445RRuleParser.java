/*
 * Parses an RFC 2445 recurrence rule such as FREQ=WEEKLY;COUNT=4;BYDAY=MO,WE into an Rfc2445RRule,
 * and returns null when any part is rejected. The parse is a small state machine: a ParseContext
 * holds the tokenizer, the rule being filled, an error flag and a queue of next parsers, and
 * parse() keeps popping and running parsers until the queue is empty. Parser_Frequency must match
 * FREQ first. Then Parser_RecurrenceType reads each key and queues the matching value parser,
 * which stores the value and queues Parser_RecurrenceType again. Any failure sets isError and
 * clears the queue, which ends the loop.
 */
package dc3p.vobj.andr;

import android.util.Log;

import java.text.ParsePosition;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.LinkedList;
import java.util.StringTokenizer;
import java.util.TimeZone;

/**
 * Holds one enclosing instance so that the non-static inner parser classes can be created from
 * static fields; the public entry point is the static parse method.
 */
public class Rfc2445RRuleParser
{	
	/**
	 * ParseContext and the parser classes are non-static inner classes, so they need this
	 * enclosing instance. It must be declared before the PARSER_ fields, because static
	 * initializers run in textual order and those fields dereference it.
	 */
	private static final Rfc2445RRuleParser instance = new Rfc2445RRuleParser();
	
	/**
	 * Each parser is created once and shared across calls. The parser classes declare no fields,
	 * so all per-parse state lives in the ParseContext passed to parse.
	 */
	private static final Parser_Frequency PARSER_FREQUENCY = instance.new Parser_Frequency();
	private static final Parser_RecurrenceType PARSER_RECURRENCETYPE = instance.new Parser_RecurrenceType();
	private static final Parser_EndDate PARSER_ENDDATE = instance.new Parser_EndDate();
	private static final Parser_Count PARSER_COUNT = instance.new Parser_Count();
	private static final Parser_Interval PARSER_INTERVAL = instance.new Parser_Interval();
	private static final Parser_BySecond PARSER_BYSECOND = instance.new Parser_BySecond();
	private static final Parser_ByMinute PARSER_BYMINUTE = instance.new Parser_ByMinute();
	private static final Parser_ByHour PARSER_BYHOUR = instance.new Parser_ByHour();
	private static final Parser_Wkst PARSER_WKST = instance.new Parser_Wkst();
	private static final Parser_BySetPos PARSER_BYSETPOS = instance.new Parser_BySetPos();
	private static final Parser_ByMonth PARSER_BYMONTH = instance.new Parser_ByMonth();
	private static final Parser_ByWeekNo PARSER_BYWEEKNO = instance.new Parser_ByWeekNo();
	private static final Parser_ByYearDay PARSER_BYYEARDAY = instance.new Parser_ByYearDay();
	private static final Parser_ByMonthDay PARSER_BYMONTHDAY = instance.new Parser_ByMonthDay();
	private static final Parser_ByDay PARSER_BYDAY = instance.new Parser_ByDay();
	
	/**
	 * UNTIL values are read in UTC, so both a date-only value and a date-time value become epoch
	 * milliseconds independent of the device's default zone.
	 */
	private static final TimeZone UTC_TIMEZONE = TimeZone.getTimeZone("UTC");
	private static final String DELIMITER_EQUAL = "=";
	private static final String DELIMITER_SEMICOLON = ";";
	/**
	 * Kept as a char because the list parsers search with String.indexOf(char, int).
	 */
	private static final char DELIMITER_COMMA = ',';
	
	/**
	 * Per-call state, created fresh by parse, so no two parses share a tokenizer, queue or result.
	 */
	private class ParseContext
	{
		private StringTokenizer tokenizer;
		/**
		 * Acts as a one-slot queue. parse starts it with one parser and pops that parser before
		 * running it, and each parser adds at most one, so it never holds more than one entry; add
		 * and push are therefore interchangeable here.
		 */
		private LinkedList<INextParser> nextParsers;
		
		protected Rfc2445RRule rrule;
		/**
		 * Set by any step that rejects input; parse returns null whenever it is true at the end.
		 */
		protected boolean isError;		
		
		protected ParseContext(String rruleString)
		{
			// The delimiter set is empty and returnDelims is true. Each nextToken call supplies
			// the delimiter it wants, and the delimiter itself then comes back as a separate
			// token, which nextToken below consumes.
			this.tokenizer = new StringTokenizer(rruleString, "", true);
			
			this.nextParsers = new LinkedList<INextParser>();
			this.rrule = new Rfc2445RRule();
			this.isError = false;
		}
		
		protected boolean hasMoreTokens()
		{
			return this.tokenizer.hasMoreTokens();
		}
		
		/**
		 * Returns the text up to the next occurrence of nextDelimiter, then swallows the delimiter
		 * token if there is one, so the next read starts just after it. For FREQ=DAILY;COUNT=3,
		 * nextToken("=") yields FREQ and nextToken(";") yields DAILY. At the end of the input
		 * there is no delimiter to swallow, so the last value comes back alone.
		 */
		protected String nextToken(String nextDelimiter) throws Exception
		{
			try
			{
				String token = this.tokenizer.nextToken(nextDelimiter);
				if (this.tokenizer.hasMoreTokens())
				{
					// Consumes the delimiter that returnDelims hands back as its own token;
					// without this, the next read would start on the delimiter.
					this.tokenizer.nextToken();
				}
				return token;
			}
			catch (Exception e)
			{
				// A read past the end makes StringTokenizer throw NoSuchElementException; the
				// context is marked failed before the exception reaches the caller's catch block.
				this.isError = true;
				throw e;
			}
		}
	}
		
	/**
	 * Returns null for null or empty input or for any rejected part, and otherwise the rule filled
	 * by the parsers. Keys after FREQ may appear in any order. Repeating a scalar key such as
	 * COUNT overwrites the earlier value, while repeating a list key such as BYDAY appends to its
	 * list.
	 */
	public static Rfc2445RRule parse(String rruleString)
	{
		if (rruleString != null && rruleString.length() != 0)
		{
			ParseContext pc = instance.new ParseContext(rruleString);
			// FREQ must come first, so every run starts with the frequency parser.
			pc.nextParsers.add(PARSER_FREQUENCY);
			
			while (pc.nextParsers.isEmpty() == false)
			{
				// Stops before running a queued parser once a step has flagged an error.
				if (pc.isError)
				{
					return null;
				}
				final INextParser parser = pc.nextParsers.pop();
				parser.parse(pc);
			}
			
			// Error paths clear the queue, which also ends the loop, so the flag is checked again
			// here rather than relying on the early return above.
			return pc.isError ? null : pc.rrule;
		}
		return null;
	}
	
	/**
	 * True only for a non-empty string made entirely of digits. A sign, a space or an empty string
	 * gives false, so COUNT=-1 or COUNT=+3 is rejected before parseInt. Character.isDigit accepts
	 * any Unicode decimal digit, not only ASCII.
	 */
	private static boolean isNumber(String str)
	{
		boolean result = false;
		final int length = str.length();
		if (length != 0)
		{
			for (int i=0; i<length; i++)
			{
				if (Character.isDigit(str.charAt(i)))
				{
					continue;
				}
				else
				{
					return result;
				}				
			}
			result = true;
		}		
		return result;
	}
	
	/**
	 * Parses one BYDAY element of the form [sign][ordinal]weekday and returns null when any part
	 * is invalid. For -1SU, sign becomes '-', the digit run gives ordwk 1, and SU goes to
	 * EWeekdays.parse, giving a WeekdayNum with sign '-' and ordinal 1. For 2MO the missing sign
	 * defaults to '+'. For MO, or for +MO where no digits follow the sign, ordwk stays 0 and the
	 * one-argument constructor is used, so the sign is dropped.
	 */
	private static Rfc2445RRule.WeekdayNum parseWeekdayNum(String token)
	{
		if (token != null)
		{
			final int length = token.length();
			// Five characters allow a sign, two ordinal digits and two further characters; any
			// length outside 2 to 5 is rejected.
			if (length >= 2 && length <= 5)
			{
				int index = 0;
				char sign = 0;

				char subchar = token.charAt(index);
				if (subchar == '+' || subchar == '-')
				{
					sign = subchar;
					index += 1;
				}

				String ordwkString = "";
				
				for (; index<length; index++)
				{
					subchar = token.charAt(index);
					if (Character.isDigit(subchar))
					{
						ordwkString += subchar;
					}
					else
					{
						break;
					}
				}

				int ordwk = 0;
				if(ordwkString.length() > 0)		{
					ordwk = Integer.parseInt(ordwkString);
					// Ordinals of 0 or above 53 are rejected; a digit run such as 00 parses to 0
					// and fails here.
					if(ordwk < 1 || ordwk > 53)
						return null;
					if(sign==0)
						sign = '+';
				}

				// Everything after the sign and digits must be a weekday name that EWeekdays.parse
				// accepts; a null from it rejects the element.
				String weekdayString = token.substring(index);
				VEventRRule.EWeekdays weekday = VEventRRule.EWeekdays.parse(weekdayString);
				if (weekday != null)
				{
					if (ordwk > 0)
					{
						// WeekdayNum is an inner class, so it is created on the instance returned
						// by getSingleInstance, not on pc.rrule.
						return Rfc2445RRule.getSingleInstance().new WeekdayNum(sign, ordwk, weekday);
					}
					else
					{
						return Rfc2445RRule.getSingleInstance().new WeekdayNum(weekday);
					}
				}
				else
				{
					return null;
				}
			}
		}
		return null;
	}
			
	/**
	 * One state of the parse. An implementation reads from pc and updates pc.rrule, then either
	 * queues the next parser or sets isError and clears the queue.
	 */
	private interface INextParser
	{
		void parse(ParseContext pc);
	}
	
	/**
	 * Reads the mandatory leading FREQ=value pair. Input that does not start with exactly FREQ, or
	 * whose value EFrequency.parse rejects, fails the whole parse.
	 */
	private class Parser_Frequency implements INextParser
	{
		public void parse(ParseContext pc)
		{
			Log.d(getClass().getName(), "Parser_Frequency");
			
			if (pc.hasMoreTokens() == false)
			{
				pc.isError = true;
				pc.nextParsers.clear();
				return;
			}
			
			try
			{
				String token = pc.nextToken(DELIMITER_EQUAL);
				if (token == null)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}
				if (token.equals("FREQ") == false)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}
				
				token = pc.nextToken(DELIMITER_SEMICOLON);
				if (token == null)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}
				final Rfc2445RRule.EFrequency frequency = Rfc2445RRule.EFrequency.parse(token);
				if (frequency == null) 
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}
				
				pc.rrule.frequency = frequency;
				
				// FREQ alone is a complete rule. With nothing left to read, the queue stays empty
				// and parse returns a rule with only frequency set.
				if (pc.hasMoreTokens() == false)
				{
					return;
				}
				
				// nextToken has already consumed the ';' after the value, so the next read starts
				// at the next key.
				pc.nextParsers.add(PARSER_RECURRENCETYPE);
			}
			catch (Exception e)
			{
				Log.e(getClass().getName(), e.toString());
				pc.isError = true;
				pc.nextParsers.clear();
			}			
		}
	}
	
	/**
	 * Reads the next key up to '=' and queues the parser for its value. Running out of input here
	 * is the normal end of a rule: the queue is cleared without setting isError, so a trailing ';'
	 * after the last value is accepted. Keys are matched exactly and case-sensitively, so an
	 * unknown key such as byday fails the parse.
	 */
	private class Parser_RecurrenceType implements INextParser
	{
		public void parse(ParseContext pc)
		{
			Log.d(getClass().getName(), "Parser_RecurrenceType");
			
			if (pc.hasMoreTokens() == false)
			{
				pc.nextParsers.clear();
				return;
			}
			
			try
			{
				String token = pc.nextToken(DELIMITER_EQUAL);
				// Reading up to '=' leaves the tokenizer at the value, which the queued parser
				// then reads up to ';'.
				if (token.equals("UNTIL"))
				{
					pc.nextParsers.add(PARSER_ENDDATE);
				}
				else if (token.equals("COUNT"))
				{
					pc.nextParsers.add(PARSER_COUNT);
				}
				else if (token.equals("INTERVAL"))
				{
					pc.nextParsers.add(PARSER_INTERVAL);
				}
				else if (token.equals("BYSECOND"))
				{
					pc.nextParsers.add(PARSER_BYSECOND);
				}
				else if (token.equals("BYMINUTE"))
				{
					pc.nextParsers.add(PARSER_BYMINUTE);
				}
				else if (token.equals("BYHOUR"))
				{
					pc.nextParsers.add(PARSER_BYHOUR);
				}
				else if (token.equals("BYDAY"))
				{
					pc.nextParsers.add(PARSER_BYDAY);
				}
				else if (token.equals("BYMONTHDAY"))
				{
					pc.nextParsers.add(PARSER_BYMONTHDAY);
				}
				else if (token.equals("BYYEARDAY"))
				{
					pc.nextParsers.add(PARSER_BYYEARDAY);
				}
				else if (token.equals("BYWEEKNO"))
				{
					pc.nextParsers.add(PARSER_BYWEEKNO);
				}
				else if (token.equals("BYMONTH"))
				{
					pc.nextParsers.add(PARSER_BYMONTH);
				}
				else if (token.equals("BYSETPOS"))
				{
					pc.nextParsers.add(PARSER_BYSETPOS);
				}
				else if (token.equals("WKST"))
				{
					pc.nextParsers.add(PARSER_WKST);
				}
				else
				{
					pc.isError = true;
					pc.nextParsers.clear();
				}
			}
			catch (Exception e)
			{
				Log.e(getClass().getName(), e.toString());
				pc.isError = true;
				pc.nextParsers.clear();
			}
		}
	}
	
	/**
	 * Parses an UNTIL value into epoch milliseconds. Only two lengths are accepted: an 8-character
	 * date, taken as midnight UTC, or a 16-character date-time.
	 */
	private class Parser_EndDate implements INextParser
	{
		public void parse(ParseContext pc)
		{
			Log.d(getClass().getName(), "Parser_EndDate");
			
			if (pc.hasMoreTokens() == false)
			{
				pc.isError = true;
				pc.nextParsers.clear();
				return;
			}
			
			try
			{
				String token = pc.nextToken(DELIMITER_SEMICOLON);
				if (token == null)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}								
				/*   DATE-TIME= date "T" time
				*    date     =  date-value
				*    date-value         =  date-fullyear date-month date-mday
				*    date-fullyear      =  4DIGIT
				*    date-month         =  2DIGIT        ;01-12
				*    date-mday          =  2DIGIT        ;01-28, 01-29, 01-30, 01-31
				*	   time     =  time-hour time-minute time-second [time-utc]
				*
				*   "00010101", "19980118T230000Z" 둘 다 가능
				*/				
				String year, month, day, hour, minute, second;
				final int tokenlength = token.length();
				if (tokenlength == 8)
				{
					year = token.substring(0, 4); 
					month = token.substring(4, 6);
					day = token.substring(6, 8);
					hour = "00";
					minute = "00";
					second = "00";
				}
				else if (tokenlength == 16)
				{
					// For 19980118T230000Z, the T at index 8 and the trailing Z at index 15 are
					// skipped, giving hour 23, minute 00 and second 00. A 15-character local time
					// without Z falls to the error branch.
					year = token.substring(0, 4); 
					month = token.substring(4, 6);
					day = token.substring(6, 8);
					hour = token.substring(9, 11);
					minute = token.substring(11, 13);
					second = token.substring(13, 15);					
				}
				else
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}
				
				// Reassembles 19980118T230000Z as 1998/01/18 23:00:00 to match the pattern below.
				String valueFormatted = year + "/" + month + "/" + day + " " + hour + ":" + minute + ":" + second;
				
				SimpleDateFormat sdflocal = new SimpleDateFormat("yyyy/MM/dd HH:mm:ss");			
				sdflocal.setTimeZone(UTC_TIMEZONE);
				
				ParsePosition position = new ParsePosition(0);
				
				// On text the pattern cannot read, parse returns null and the getTime call below
				// throws, which the catch turns into a parse error.
				final Date date = sdflocal.parse(valueFormatted, position);
				
				final long endDate = date.getTime();
				
				// A value that resolves to the epoch itself gives 0 and leaves endDate unchanged.
				if (endDate != 0)
				{
					pc.rrule.endDate = endDate;
				}
				
				pc.nextParsers.push(PARSER_RECURRENCETYPE);
			}
			catch (Exception e)
			{
				Log.e(getClass().getName(), e.toString());
				pc.isError = true;
				pc.nextParsers.clear();
			}
		}
	}
	
	/**
	 * Reads a COUNT value, which must be all digits and at least 1, so 0 is rejected. A digit
	 * string too large for an int makes parseInt throw, which the catch turns into a parse error.
	 */
	private class Parser_Count implements INextParser
	{
		public void parse(ParseContext pc)
		{
			Log.d(getClass().getName(), "Parser_Count");
			
			if (pc.hasMoreTokens() == false)
			{
				pc.isError = true;
				pc.nextParsers.clear();
				return;
			}
			
			try
			{
				final String token = pc.nextToken(DELIMITER_SEMICOLON);
				if (token == null)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}								
				if (isNumber(token) == false)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}				
				int count = Integer.parseInt(token);
				if (count < 1)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}
				
				pc.rrule.count = count;
				
				pc.nextParsers.push(PARSER_RECURRENCETYPE);
			}
			catch (Exception e)
			{
				Log.e(getClass().getName(), e.toString());
				pc.isError = true;
				pc.nextParsers.clear();
			}
		}
	}
	
	/**
	 * Applies the same rule as COUNT: INTERVAL=0 or INTERVAL=-2 fails the parse, and an accepted
	 * value replaces any earlier interval.
	 */
	private class Parser_Interval implements INextParser
	{
		public void parse(ParseContext pc)
		{
			Log.d(getClass().getName(), "Parser_Interval");
			
			if (pc.hasMoreTokens() == false)
			{
				pc.isError = true;
				pc.nextParsers.clear();
				return;
			}
			
			try
			{
				final String token = pc.nextToken(DELIMITER_SEMICOLON);
				if (token == null)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}								
				if (isNumber(token) == false)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}				
				int interval = Integer.parseInt(token);
				if (interval < 1)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}
				
				pc.rrule.interval = interval;
				
				pc.nextParsers.push(PARSER_RECURRENCETYPE);
			}
			catch (Exception e)
			{
				Log.e(getClass().getName(), e.toString());
				pc.isError = true;
				pc.nextParsers.clear();
			}
		}
	}
	
	/**
	 * Reads a comma-separated list of seconds, each 0 to 59, and appends each to secondList in
	 * input order. One out-of-range or non-numeric element fails the whole parse; elements
	 * appended before it are lost with the rule, since parse then returns null.
	 */
	private class Parser_BySecond implements INextParser
	{
		public void parse(ParseContext pc)
		{
			Log.d(getClass().getName(), "Parser_BySecond");
			
			if (pc.hasMoreTokens() == false)
			{
				pc.isError = true;
				pc.nextParsers.clear();
				return;
			}
			
			try
			{
				final String token = pc.nextToken(DELIMITER_SEMICOLON);
				if (token == null)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}
				
				String secondString;										
				int second;
				final int tokenlength = token.length();
				// Walks the value one element at a time. regionEnd is the next comma and the
				// element is the text before it; setting regionStart to the comma lets the loop
				// increment step past it. For 0,15,30 the elements are read from index 0 to 1, 2
				// to 4, and 5 to the end. An empty element, as in 1,,2, makes parseInt throw, and
				// a trailing comma ends the loop with no further element.
				for (int regionStart=0; regionStart<tokenlength; regionStart++)
				{
					int regionEnd = token.indexOf(DELIMITER_COMMA, regionStart);
					if (regionEnd == -1)
					{
						secondString = token.substring(regionStart);
					}
					else
					{
						secondString = token.substring(regionStart, regionEnd);
					}
					
					second = Integer.parseInt(secondString);
					if (second < 0 || second > 59)
					{
						pc.isError = true;
						pc.nextParsers.clear();
						return;
					}
					pc.rrule.secondList.add(second);
					
					// No comma left means this was the last element.
					if (regionEnd == -1)
					{
						break;
					}
					
					regionStart = regionEnd;
				}
				
				pc.nextParsers.push(PARSER_RECURRENCETYPE);
			}
			catch (Exception e)
			{
				Log.e(getClass().getName(), e.toString());
				pc.isError = true;
				pc.nextParsers.clear();
			}
		}
	}

	/**
	 * Uses the same comma-list walk as Parser_BySecond, keeping each minute within 0..59 and
	 * appending it to minuteList.
	 */
	private class Parser_ByMinute implements INextParser
	{
		public void parse(ParseContext pc)
		{
			Log.d(getClass().getName(), "Parser_ByMinute");
			
			if (pc.hasMoreTokens() == false)
			{
				pc.isError = true;
				pc.nextParsers.clear();
				return;
			}
			
			try
			{
				final String token = pc.nextToken(DELIMITER_SEMICOLON);
				if (token == null)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}
				
				String minuteString;										
				int minute;
				final int tokenlength = token.length();
				for (int regionStart=0; regionStart<tokenlength; regionStart++)
				{
					int regionEnd = token.indexOf(DELIMITER_COMMA, regionStart);
					if (regionEnd == -1)
					{
						minuteString = token.substring(regionStart);
					}
					else
					{
						minuteString = token.substring(regionStart, regionEnd);
					}
					
					minute = Integer.parseInt(minuteString);
					if (minute < 0 || minute > 59)
					{
						pc.isError = true;
						pc.nextParsers.clear();
						return;
					}
					pc.rrule.minuteList.add(minute);
					
					if (regionEnd == -1)
					{
						break;
					}
					
					regionStart = regionEnd;
				}
				
				pc.nextParsers.push(PARSER_RECURRENCETYPE);
			}
			catch (Exception e)
			{
				Log.e(getClass().getName(), e.toString());
				pc.isError = true;
				pc.nextParsers.clear();
			}
		}
	}
	
	/**
	 * Uses the same comma-list walk, keeping each hour within 0..23 and appending it to hourList.
	 */
	private class Parser_ByHour implements INextParser
	{
		public void parse(ParseContext pc)
		{
			Log.d(getClass().getName(), "Parser_ByHour");
			
			if (pc.hasMoreTokens() == false)
			{
				pc.isError = true;
				pc.nextParsers.clear();
				return;
			}
			
			try
			{
				final String token = pc.nextToken(DELIMITER_SEMICOLON);
				if (token == null)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}
				
				String hourString;										
				int hour;
				final int tokenlength = token.length();
				for (int regionStart=0; regionStart<tokenlength; regionStart++)
				{
					int regionEnd = token.indexOf(DELIMITER_COMMA, regionStart);
					if (regionEnd == -1)
					{
						hourString = token.substring(regionStart);
					}
					else
					{
						hourString = token.substring(regionStart, regionEnd);
					}
					
					hour = Integer.parseInt(hourString);
					if (hour < 0 || hour > 23)
					{
						pc.isError = true;
						pc.nextParsers.clear();
						return;
					}
					pc.rrule.hourList.add(hour);
					
					if (regionEnd == -1)
					{
						break;
					}
					
					regionStart = regionEnd;
				}
				
				pc.nextParsers.push(PARSER_RECURRENCETYPE);
			}
			catch (Exception e)
			{
				Log.e(getClass().getName(), e.toString());
				pc.isError = true;
				pc.nextParsers.clear();
			}
		}
	}
	
	/**
	 * Uses the same comma-list walk, but passes each element through parseWeekdayNum, so
	 * MO,-1FR,2TU yields three WeekdayNum entries in weekdayList; a null from it fails the parse.
	 */
	private class Parser_ByDay implements INextParser
	{
		public void parse(ParseContext pc)
		{
			Log.d(getClass().getName(), "Parser_ByDay");
			
			if (pc.hasMoreTokens() == false)
			{
				pc.isError = true;
				pc.nextParsers.clear();
				return;
			}
			
			try
			{
				final String token = pc.nextToken(DELIMITER_SEMICOLON);
				if (token == null)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}
				
				String dayString;										
				Rfc2445RRule.WeekdayNum weekday;
				final int tokenlength = token.length();
				for (int regionStart=0; regionStart<tokenlength; regionStart++)
				{
					int regionEnd = token.indexOf(DELIMITER_COMMA, regionStart);
					if (regionEnd == -1)
					{
						dayString = token.substring(regionStart);
					}
					else
					{
						dayString = token.substring(regionStart, regionEnd);
					}
					
					weekday = parseWeekdayNum(dayString);
					if (weekday == null)
					{
						pc.isError = true;
						pc.nextParsers.clear();
						return;
					}
					
					pc.rrule.weekdayList.add(weekday);
					
					if (regionEnd == -1)
					{
						break;
					}
					
					regionStart = regionEnd;
				}
				
				pc.nextParsers.push(PARSER_RECURRENCETYPE);
			}
			catch (Exception e)
			{
				Log.e(getClass().getName(), e.toString());
				pc.isError = true;
				pc.nextParsers.clear();
			}
		}
	}
	
	/**
	 * Uses the same comma-list walk for BYMONTHDAY. Values may be signed, so -1 and +31 are kept
	 * and 0 is rejected.
	 */
	private class Parser_ByMonthDay implements INextParser
	{
		public void parse(ParseContext pc)
		{
			Log.d(getClass().getName(), "Parser_ByMonthDay");
			
			if (pc.hasMoreTokens() == false)
			{
				pc.isError = true;
				pc.nextParsers.clear();
				return;
			}
			
			try
			{
				final String token = pc.nextToken(DELIMITER_SEMICOLON);
				if (token == null)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}
				
				String monthdayString;										
				int monthday;
				final int tokenlength = token.length();
				for (int regionStart=0; regionStart<tokenlength; regionStart++)
				{
					int regionEnd = token.indexOf(DELIMITER_COMMA, regionStart);
					if (regionEnd == -1)
					{
						monthdayString = token.substring(regionStart);
					}
					else
					{
						monthdayString = token.substring(regionStart, regionEnd);
					}
					
					// A leading '+' is stripped before parseInt, so +15 is read as 15. charAt on
					// an empty element throws, which the catch turns into a parse error.
					if (monthdayString.charAt(0) == '+')
					{
						monthdayString = monthdayString.substring(1);
					}
					monthday = Integer.parseInt(monthdayString);
					// The accepted range is -31..-1 and 1..31.
					if (monthday < -31 || monthday == 0 || monthday > 31)
					{
						pc.isError = true;
						pc.nextParsers.clear();
						return;
					}
					pc.rrule.monthDayList.add(monthday);
					
					if (regionEnd == -1)
					{
						break;
					}

					regionStart = regionEnd;
				}
				
				pc.nextParsers.push(PARSER_RECURRENCETYPE);
			}
			catch (Exception e)
			{
				Log.e(getClass().getName(), e.toString());
				pc.isError = true;
				pc.nextParsers.clear();
			}
		}
	}
	
	/**
	 * Uses the same signed list walk, accepting -366..-1 and 1..366 into yearDayList.
	 */
	private class Parser_ByYearDay implements INextParser
	{
		public void parse(ParseContext pc)
		{
			Log.d(getClass().getName(), "Parser_ByYearDay");
			
			if (pc.hasMoreTokens() == false)
			{
				pc.isError = true;
				pc.nextParsers.clear();
				return;
			}
			
			try
			{
				final String token = pc.nextToken(DELIMITER_SEMICOLON);
				if (token == null)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}
				
				String yeardayString;										
				int yearday;
				final int tokenlength = token.length();
				for (int regionStart=0; regionStart<tokenlength; regionStart++)
				{
					int regionEnd = token.indexOf(DELIMITER_COMMA, regionStart);
					if (regionEnd == -1)
					{
						yeardayString = token.substring(regionStart);
					}
					else
					{
						yeardayString = token.substring(regionStart, regionEnd);
					}
					
					if (yeardayString.charAt(0) == '+')
					{
						yeardayString = yeardayString.substring(1);
					}
					yearday = Integer.parseInt(yeardayString);
					if (yearday < -366 || yearday == 0 || yearday > 366) 
					{
						pc.isError = true;
						pc.nextParsers.clear();
						return;
					}
					pc.rrule.yearDayList.add(yearday);
					
					if (regionEnd == -1)
					{
						break;
					}
					
					regionStart = regionEnd;
				}
				
				pc.nextParsers.push(PARSER_RECURRENCETYPE);
			}
			catch (Exception e)
			{
				Log.e(getClass().getName(), e.toString());
				pc.isError = true;
				pc.nextParsers.clear();
			}
		}
	}
	
	/**
	 * Uses the same signed list walk, accepting -53..-1 and 1..53 into weekNoList.
	 */
	private class Parser_ByWeekNo implements INextParser
	{
		public void parse(ParseContext pc)
		{
			Log.d(getClass().getName(), "Parser_ByWeekNo");
			
			if (pc.hasMoreTokens() == false)
			{
				pc.isError = true;
				pc.nextParsers.clear();
				return;
			}
			
			try
			{
				final String token = pc.nextToken(DELIMITER_SEMICOLON);
				if (token == null)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}
				
				String weeknoString;										
				int weekno;
				final int tokenlength = token.length();
				for (int regionStart=0; regionStart<tokenlength; regionStart++)
				{
					int regionEnd = token.indexOf(DELIMITER_COMMA, regionStart);
					if (regionEnd == -1)
					{
						weeknoString = token.substring(regionStart);
					}
					else
					{
						weeknoString = token.substring(regionStart, regionEnd);
					}
					
					if (weeknoString.charAt(0) == '+')
					{
						weeknoString = weeknoString.substring(1);
					}
					weekno = Integer.parseInt(weeknoString);
					if (weekno < -53 || weekno == 0 || weekno > 53)
					{
						pc.isError = true;
						pc.nextParsers.clear();
						return;
					}
					pc.rrule.weekNoList.add(weekno);
					
					if (regionEnd == -1)
					{
						break;
					}
					
					regionStart = regionEnd;
				}
				
				pc.nextParsers.push(PARSER_RECURRENCETYPE);
			}
			catch (Exception e)
			{
				Log.e(getClass().getName(), e.toString());
				pc.isError = true;
				pc.nextParsers.clear();
			}
		}
	}
	
	/**
	 * Uses the same list walk, accepting months 1..12 into monthList; unlike the signed lists, no
	 * '+' is stripped here.
	 */
	private class Parser_ByMonth implements INextParser
	{
		public void parse(ParseContext pc)
		{
			Log.d(getClass().getName(), "Parser_ByMonth");
			
			if (pc.hasMoreTokens() == false)
			{
				pc.isError = true;
				pc.nextParsers.clear();
				return;
			}
			
			try
			{
				final String token = pc.nextToken(DELIMITER_SEMICOLON);
				if (token == null)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}
				
				String monthString;										
				int month;
				final int tokenlength = token.length();
				for (int regionStart=0; regionStart<tokenlength; regionStart++)
				{
					int regionEnd = token.indexOf(DELIMITER_COMMA, regionStart);
					if (regionEnd == -1)
					{
						monthString = token.substring(regionStart);
					}
					else
					{
						monthString = token.substring(regionStart, regionEnd);
					}
					
					month = Integer.parseInt(monthString);
					if (month < 1 || month > 12)
					{
						pc.isError = true;
						pc.nextParsers.clear();
						return;
					}
					pc.rrule.monthList.add(month);
					
					if (regionEnd == -1)
					{
						break;
					}
					
					regionStart = regionEnd;
				}
				
				pc.nextParsers.push(PARSER_RECURRENCETYPE);
			}
			catch (Exception e)
			{
				Log.e(getClass().getName(), e.toString());
				pc.isError = true;
				pc.nextParsers.clear();
			}
		}
	}
	
	/**
	 * Uses the same signed list walk, accepting positions -366..-1 and 1..366 into setPosList.
	 */
	private class Parser_BySetPos implements INextParser
	{
		public void parse(ParseContext pc)
		{
			Log.d(getClass().getName(), "Parser_BySetPos");
			
			if (pc.hasMoreTokens() == false)
			{
				pc.isError = true;
				pc.nextParsers.clear();
				return;
			}
			
			try
			{
				final String token = pc.nextToken(DELIMITER_SEMICOLON);
				if (token == null)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}
				
				String setposString;										
				int setpos;
				final int tokenlength = token.length();
				for (int regionStart=0; regionStart<tokenlength; regionStart++)
				{
					int regionEnd = token.indexOf(DELIMITER_COMMA, regionStart);
					if (regionEnd == -1)
					{
						setposString = token.substring(regionStart);
					}
					else
					{
						setposString = token.substring(regionStart, regionEnd);
					}
					
					if (setposString.charAt(0) == '+')
					{
						setposString = setposString.substring(1);
					}
					setpos = Integer.parseInt(setposString);
					if (setpos < -366 || setpos == 0 || setpos > 366)
					{
						pc.isError = true;
						pc.nextParsers.clear();
						return;
					}
					pc.rrule.setPosList.add(setpos);
					
					if (regionEnd == -1)
					{
						break;
					}
					
					regionStart = regionEnd;
				}
				
				pc.nextParsers.push(PARSER_RECURRENCETYPE);
			}
			catch (Exception e)
			{
				Log.e(getClass().getName(), e.toString());
				pc.isError = true;
				pc.nextParsers.clear();
			}
		}
	}
	
	/**
	 * Reads a single WKST weekday through EWeekdays.parse, with no ordinal and no list allowed; a
	 * later WKST replaces an earlier one.
	 */
	private class Parser_Wkst implements INextParser
	{
		public void parse(ParseContext pc)
		{
			Log.d(getClass().getName(), "Parser_Wkst");
			
			if (pc.hasMoreTokens() == false)
			{
				pc.isError = true;
				pc.nextParsers.clear();
				return;
			}
			
			try
			{
				final String token = pc.nextToken(DELIMITER_SEMICOLON);
				if (token == null)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}
				
				final VEventRRule.EWeekdays wkst = VEventRRule.EWeekdays.parse(token);
				if (wkst == null)
				{
					pc.isError = true;
					pc.nextParsers.clear();
					return;
				}
				
				pc.rrule.wkst = wkst;
				
				pc.nextParsers.push(PARSER_RECURRENCETYPE);
			}
			catch (Exception e)
			{
				Log.e(getClass().getName(), e.toString());
				pc.isError = true;
				pc.nextParsers.clear();
			}
		}
	}
}
