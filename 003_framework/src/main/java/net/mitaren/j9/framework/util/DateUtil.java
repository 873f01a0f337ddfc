/*
 * Static helpers that format, parse, shift, measure and split java.util.Date values through
 * Calendar and SimpleDateFormat in the default time zone and locale. They also convert dates to
 * and from an integer day number, offset by 25569 days, plus seconds since midnight. Calendars and
 * formatters are created per call, so only the logger is shared. The difference methods step a
 * Calendar one unit at a time until it matches the target, and the rounded variants correct that
 * count by comparing months and days. A date split by dateToIntegers into a day number and a time
 * number can be rejoined by integerToDateTime.
 */
package net.mitaren.j9.framework.util;

import java.math.BigDecimal;
import java.math.RoundingMode;
import java.sql.SQLException;
import java.sql.Timestamp;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;

import net.mitaren.j9.framework.core.log.LogFactory;

import org.slf4j.Logger;

/**
 * 常用于计算日期而开发的工具包
 * 年  yyyy   ,  月  M ， MM  , 日  d ,  dd  ,  时  HH ,  分  mm ,  秒  ss
 */
public abstract class DateUtil {

    /**
     * Used only by parse(String), to log a failed parse before it returns null.
     */
    private static final Logger LOGGER = LogFactory.getLogger(DateUtil.class);
  
    public final static String YEAR_PATTERN = "yyyy";
    public final static String SMONTH_PATTERN = "M";
    public final static String MONTH_PATTERN = "MM";
    public final static String DAY_PATTERN = "dd";
    public final static String SDAY_PATTERN = "d";
    public final static String HOUR_PATTERN = "HH";
    public final static String MINUTE_PATTERN = "mm";
    public final static String SECOND_PATTERN = "ss";

    /**
     * Default pattern for format(Date), currentDateDefaultString and the parse fallbacks; its
     * length of 10 is how parse(String) recognises a date-only string.
     */
    public final static String YEAR_MONTH_DAY_PATTERN = "yyyy-MM-dd";
  
    public final static String HOUR_MINUTE_SECOND_PATTERN = "HH:mm:ss";

    /**
     * Its length of 19 marks a date-time string for parse(String) and parseTimestamp(String), and
     * integerToDateTime parses with it.
     */
    public final static String YMDHMS_PATTERN = "yyyy-MM-dd HH:mm:ss";

    /**
     *@return Date of 1900 + years , months , dateOfMonth.
     */
    public static Date getDate(int years, int months, int dateOfMonth) {
        // Months are zero-based as in Calendar, and the time of day stays that of the current
        // moment, so getDate(100, 0, 1) gives day 1 of the first month of year 2000 at the present
        // clock time.
        Calendar c = Calendar.getInstance();
        c.set(1900 + years, months, dateOfMonth);
        return c.getTime();
    }

    /**
     * 当前时间
     */
    public static Date currentDate() {
        return new Date();
    }

    public static String currentDateString(String pattern) throws SQLException {
        return format(currentDate(), pattern);
    }

    public static String currentDateDefaultString() throws SQLException {
        return format(currentDate(), YEAR_MONTH_DAY_PATTERN);
    }
  
    /**
     * 返回formatString格式的formatDate日期字符串
     */
    public static String format(Date formatDate, String formatString) {
        // A new SimpleDateFormat is built on each call, so no formatter state is shared between
        // threads; an invalid pattern throws IllegalArgumentException.
        SimpleDateFormat df = new SimpleDateFormat(formatString);
        return df.format(formatDate);
    }


    public static Date parse(String strDate) {
        try {
            // The pattern is picked by length: 10 characters means yyyy-MM-dd and 19 means
            // yyyy-MM-dd HH:mm:ss; a null string throws NullPointerException here, which is not
            // caught.
            if (strDate.length() == YEAR_MONTH_DAY_PATTERN.length())
                return parse(strDate, YEAR_MONTH_DAY_PATTERN);
            if (strDate.length() == YMDHMS_PATTERN.length())
                return parse(strDate, YMDHMS_PATTERN);
            
            
            // Any other length still tries yyyy-MM-dd; DateFormat.parse reads from the start and
            // can ignore trailing text, so a longer string may still yield its date part.
            return parse(strDate, YEAR_MONTH_DAY_PATTERN);
        } catch (ParseException e) {
            // A parse failure is logged as a warning with the source text and becomes a null
            // result, so callers must check for null.
            LOGGER.warn("error Parse Date ,source is:"+strDate, e);
            return null;
        }
    }
    public static String format(Date formatDate) {
      return format(formatDate, YEAR_MONTH_DAY_PATTERN);
    }



    /**
     * 解析strDate字符串日期
     */
    public static Date parse(String strDate, String datePattern) throws ParseException {
        // The formatter is lenient by default, so out-of-range fields roll over instead of
        // failing, e.g. month 13 becomes month 1 of the next year.
        SimpleDateFormat sdf = new SimpleDateFormat(datePattern);
        return sdf.parse(strDate);
    }

  

    /**
     * currentTimestamp
     *
     */
    public static Timestamp currentTimestamp() {
        // Wraps the current millisecond time, so the Timestamp has no precision below one
        // millisecond.
        return new Timestamp(currentDate().getTime());
    }

  
    /**
     * parseTimestamp
     */
    public static Timestamp parseTimestamp(String strDate, String datePattern) throws ParseException {
        // Parse errors reach the caller as ParseException rather than null.
        return new Timestamp(parse(strDate, datePattern).getTime());
    }
    
    public static Timestamp parseTimestamp(String strDate) throws ParseException {
        // The pattern is chosen by length as in parse(String), but a failure throws ParseException
        // instead of giving null.
        return parseTimestamp(strDate, strDate.length() == YMDHMS_PATTERN.length() ? YMDHMS_PATTERN : YEAR_MONTH_DAY_PATTERN);
    }
    
    public static int timeStringToInt(String s) {
        // Exactly three colon-separated parts are required, otherwise 0 is returned; a non-numeric
        // part makes Integer.parseInt throw NumberFormatException.
        String[] szs = s.split(":");
        if(szs.length!=3)
            return 0;
        Integer h = Integer.parseInt(szs[0]);
        Integer m = Integer.parseInt(szs[1]);
        Integer ss = Integer.parseInt(szs[2]);
        if(h==null || m==null || ss==null)
            return 0;
        // Seconds since midnight, e.g. "01:02:03" gives 3600 + 120 + 3 = 3723; the parts are not
        // range-checked, so "25:00:00" gives 90000.
        return h*3600+m*60+ss;        
    }
    /**
     * parseDate
     */
    public static <T extends Date> T parseDate(String value, String formatString, Class<T> convertTo) {
        try {
            // Dispatch is on the exact class, so subclasses of these three types are refused; each
            // unchecked cast matches the class the branch has just tested.
            if (convertTo.equals(Date.class)) {
                return (T) parse(value, formatString);
            }
            else if (convertTo.equals(java.sql.Date.class)) {
                return (T) new java.sql.Date(parse(value, formatString).getTime());
            }                       
            else if (convertTo.equals(java.sql.Timestamp.class)) {
                return (T) parseTimestamp(value, formatString);
            }            
            else {
                throw new IllegalArgumentException("Cannot convert String [" + value + "] to target class ["
                        + convertTo.getName() + "]");
            }
        } catch (Exception e) {
            // Every failure, including the IllegalArgumentException above and any ParseException,
            // is rethrown as a RuntimeException with only the message, so the original type and
            // stack trace are lost.
            throw new RuntimeException(e.getMessage());
        }
    }

    /**
     * 返回Date对象的获得格式为yyyyMM的整数表示形式
     */
    public static Integer getYearMonth(Date date) {
        // Formats as yyyyMM and reads that back as a number, so month 3 of year 2010 gives 201003.
        return new Integer(DateUtil.format(date,"yyyyMM"));
    }

    /**
     * 返回yearMonth被解析后的日期
     */
    public static Date parseYearMonth(Integer yearMonth) throws ParseException {
        // Inverse of getYearMonth: 201003 parses to day 1 of month 3 of 2010 at local midnight.
        return DateUtil.parse(String.valueOf(yearMonth),"yyyyMM");
    }

    /**
     * 返回date的年份
     */
    public static int getYear(Date date) {
        return getCalendarAttribute(date, Calendar.YEAR);
    }

    /**
     * 返回date的月份
     */
    public static int getMonth(Date date) {
        // Calendar months are zero-based, so 1 is added to give 1 to 12.
        return getCalendarAttribute(date, Calendar.MONTH) + 1;
    }

    /**
     * 返回date为一年中第多少周
     */
    public static int getWeek(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        // WEEK_OF_YEAR depends on the default locale's first day of the week and minimal days in
        // the first week.
        int  week= c.get(Calendar.WEEK_OF_YEAR);
        // Days in November or December that Calendar places in week 1 of the next year are
        // reported as 53, while week 1 in January stays 1.
        if ((week == 1) && (getMonth(date) >= 11)) {
            return 53;
        } else {
            return week;
        }
    }

    /**
     * 返回date为第几季
     */
    public static int getQuarter(Date date) {
        Calendar c = Calendar.getInstance();
        c.setTime(date);
        int quarter = -1;
        // Zero-based month index: 0-2 give quarter 1, 3-5 quarter 2, 6-8 quarter 3, 9-11 quarter
        // 4; index 7 gives 3.
        int month = c.get(Calendar.MONTH);
        switch (month) {
          case 0:
            quarter = 1;
            break;
          case 1:
            quarter = 1;
            break;
          case 2:
            quarter = 1;
            break;
          case 3:
            quarter = 2;
            break;
          case 4:
            quarter = 2;
            break;
          case 5:
            quarter = 2;
            break;
          case 6:
            quarter = 3;
            break;
          case 7:
            quarter = 3;
            break;
          case 8:
            quarter = 3;
            break;
          case 9:
            quarter = 4;
            break;
          case 10:
            quarter = 4;
            break;
          case 11:
            quarter = 4;
            break;
        }
        return quarter;
    }

    /**
     * Same value as getDayOfMonth; both read Calendar.DATE.
     */
    public static int getDay(Date date) {
        return getCalendarAttribute(date, Calendar.DATE);
    }

    public static int getDayOfMonth(Date date) {
        return getCalendarAttribute(date, Calendar.DATE);
    }

    public static int get12Hour(Date date) {
        // Calendar.HOUR is the 12-hour field, 0 to 11, so both midnight and noon give 0.
        return getCalendarAttribute(date, Calendar.HOUR);
    }
    public static int get24Hour(Date date) {
        return getCalendarAttribute(date, Calendar.HOUR_OF_DAY);
    }

    public static int getMinute(Date date) {
        return getCalendarAttribute(date, Calendar.MINUTE);
    }

    public static int getSecond(Date date) {
        return getCalendarAttribute(date, Calendar.SECOND);
    }

    /**
     * date加或减去amount数量的年
     */
    public static Date addYear(Date date, int amount) {
        Calendar c = convertToCalendar(date);
        // Calendar.add keeps the day valid, so one year after 29 February lands on 28 February.
        c.add(Calendar.YEAR, amount);
        return c.getTime();
    }

    /**
     * date按amount正数或负数增加或减去amount数量的月
     */
    public static Date addMonth(Date date, int amount) {
        Calendar c = convertToCalendar(date);
        // A day missing from the target month is clamped to that month's last day, so the 31st
        // plus one month into a 30-day month gives the 30th.
        c.add(Calendar.MONTH, amount);
        return c.getTime();
    }

    /**
     * date按amount正数或负数增加或减去amount数量的天
     */
    public static Date addDay(Date date, int amount) {
        Calendar c = convertToCalendar(date);
        // Month and year boundaries are crossed as needed; negative amounts move back.
        c.add(Calendar.DATE, amount);
        return c.getTime();
    }

    /**
     * date按amount正数或负数增加或减去amount数量的小时
     */
    public static Date addHour(Date date, int amount) {
        Calendar c = convertToCalendar(date);
        c.add(Calendar.HOUR, amount);
        return c.getTime();
    }

    /**
     * date按amount正数或负数增加或减去amount数量的分钟数
     */
    public static Date addMinute(Date date, int amount) {
        Calendar c = convertToCalendar(date);
        c.add(Calendar.MINUTE, amount);
        return c.getTime();
    }

    /**
     * 根据yearMonth及amount正负确定增加或是减少多少个月
     */
    public static Integer addMonth(Integer yearMonth, int amount) throws ParseException {
        // Works through day 1 of the month, so no day clamping occurs; 201012 plus 1 gives 201101,
        // and a value that does not parse as yyyyMM throws ParseException.
        return getYearMonth(addMonth(parseYearMonth(yearMonth), amount));
    }

    /**
     * 返回日期差值之多少年代表之间
     */
    public static int beforeYears(Date before, Date after) {
        Calendar beforeCalendar = convertToCalendar(before);
        // Both calendars are moved to day 1 of Calendar.MONTH 1, February, at midnight, so only
        // the year field decides when the loop stops.
        beforeCalendar.set(Calendar.MONTH, 1);
        beforeCalendar.set(Calendar.DATE, 1);
        Calendar moveCalendar = trunc(beforeCalendar);
        Calendar afterCalendar = convertToCalendar(after);
        afterCalendar.set(Calendar.MONTH, 1);
        afterCalendar.set(Calendar.DATE, 1);
        Calendar afterCalendarCopy = trunc(afterCalendar);
        boolean forward = true;
        // Direction comes from the full instants; when before is later than after the counter
        // walks back and the result is negative.
        if (before.after(after)) {
           forward = false;
        }
        int count = 0;
        boolean iseq = (moveCalendar.get(Calendar.YEAR) == afterCalendarCopy.get(Calendar.YEAR));
        // One step per year, so the result is the year of after minus the year of before: the last
        // day of one year to the first day two years later gives 2.
        while (!iseq) {
            if (forward) {
                count++;
                moveCalendar.add(Calendar.YEAR,1);
            } else {
                count--;
                moveCalendar.add(Calendar.YEAR,-1);
            }
            iseq = (moveCalendar.get(Calendar.YEAR) == afterCalendarCopy.get(Calendar.YEAR));
        }
        return count;
    }

    /**
     * 返回日期差值之多少月代表之间
     */
    public static int beforeMonths(Date before, Date after) {
        Calendar beforeCalendar = convertToCalendar(before);
        // Only the day is reset, so the result counts calendar months whatever the days: the last
        // day of one month to the first of the next gives 1.
        beforeCalendar.set(Calendar.DATE, 1);
        Calendar moveCalendar = trunc(beforeCalendar);
        Calendar afterCalendar = convertToCalendar(after);
        afterCalendar.set(Calendar.DATE, 1);
        Calendar afterCalendarCopy = trunc(afterCalendar);
        boolean forward = true;
        if (before.after(after)) {
           forward = false;
        }
        int count = 0;
        boolean iseq = ((moveCalendar.get(Calendar.YEAR) == afterCalendarCopy.get(Calendar.YEAR)) && (moveCalendar.get(Calendar.
            MONTH) == afterCalendarCopy.get(Calendar.MONTH)));
        while (!iseq) {
            if (forward) {
                count++;
                moveCalendar.add(Calendar.MONTH, 1);
            } else {
                count--;
                moveCalendar.add(Calendar.MONTH, -1);
            }
            iseq = ( (moveCalendar.get(Calendar.YEAR) == afterCalendarCopy.get(Calendar.YEAR)) && (moveCalendar.get(Calendar.
                MONTH) == afterCalendarCopy.get(Calendar.MONTH)));
        }
        return count;
    }

    /**
     * 返回日期差值之多少天代表之间
     */
    public static int beforeDays(Date before, Date after) {
        // The loop compares only year, month and day, so times are ignored: 23:59 to 00:01 of the
        // next day counts as 1.
        Calendar beforeCalendar = trunc(convertToCalendar(before));
        Calendar afterCalendar = trunc(convertToCalendar(after));
        boolean forward = true;
        if (before.after(after)) {
            forward = false;
        }
        int count = 0;
        boolean iseq = ( (beforeCalendar.get(Calendar.YEAR) == afterCalendar.get(Calendar.YEAR)) &&
            (beforeCalendar.get(Calendar.MONTH) == afterCalendar.get(Calendar.MONTH)) && (beforeCalendar.get(Calendar.
            DATE) == afterCalendar.get(Calendar.DATE)));
        // Steps one day at a time, so the work grows with the number of days between the dates.
        while (!iseq) {
            if (forward) {
                count++;
                beforeCalendar.add(Calendar.DATE, 1);
            } else {
                count--;
                beforeCalendar.add(Calendar.DATE, -1);
            }
            iseq = ( (beforeCalendar.get(Calendar.YEAR) == afterCalendar.get(Calendar.YEAR)) &&
                    (beforeCalendar.get(Calendar.MONTH) == afterCalendar.get(Calendar.MONTH)) &&
                    (beforeCalendar.get(Calendar.DATE) == afterCalendar.get(Calendar.DATE)));
        }
        return count;
    }

    /**
     * 返回两个日期之间相差的整年数
     */
    public static int beforeRoundYears(Date before, Date after) {
        boolean positive = true;
        Date b = before;
        Date a = after;
        // The arguments are ordered so beforeYears counts forward, and the sign is applied at the
        // end.
        if (before.after(after)) {
            positive = false;
            b = after;
            a = before;
        }
        int rs = beforeYears(b, a);
        int b_m = getMonth(b);
        int a_m = getMonth(a);
        // An unfinished year is taken off: from the 15th of month 3 to the 14th of month 3 ten
        // years later gives 10 - 1 = 9, while the 15th gives 10.
        if (a_m < b_m) {
            rs--;
        } else if (a_m == b_m) {
            int b_d = getDay(b);
            if (getDay(a) < b_d) {
                rs--;
            }
        }
        return positive ? rs : new BigDecimal(rs).negate().intValue();
    }

    /**
     * 返回两个日期之间按月份计算的整年数
     */
    public static int beforeRoundAges(Date before, Date after) {
        boolean positive = true;
        Date b = before;
        Date a = after;
        if (before.after(after)) {
            positive = false;
            b = after;
            a = before;
        }
        int rs = beforeYears(b, a);
        int b_m = getMonth(b);
        int a_m = getMonth(a);
        // Unlike beforeRoundYears only months are compared, so the 15th of month 3 to the 14th of
        // month 3 ten years later still gives 10.
        if (a_m < b_m) {
            rs--;
        }
        return positive ? rs : new BigDecimal(rs).negate().intValue();
    }


    public static int beforeRoundMonths(Date before, Date after) {
        boolean positive = true;
        Date b = before;
        Date a = after;
        if (before.after(after)) {
            positive = false;
            b = after;
            a = before;
        }
        int rs = beforeMonths(b, a);
        int b_d = getDay(b);
        // An unfinished month is taken off by day of month: the 31st of month 1 to the 28th of
        // month 2 gives 1 - 1 = 0.
        if (getDay(a) < b_d) {
            rs--;
        }
        return positive?rs:new BigDecimal(rs).negate().intValue();
    }

    /**
     * 由数字型转日期

     */
    public static final Date longToDate(Long source) {
        if(source!=null) {
            return integerToDate(source.intValue());
        }
        return null;
    }

    /**
     * 由数字型转日期

     */
    public static final Date integerToDate(Integer source) {
        if(source!=null) {
            int s = source.intValue();
            // Day number to epoch milliseconds: 25569 maps to millisecond 0 and each further unit
            // adds 86,400,000 ms; the subtraction is done in int, the product in long.
            long mill = (s-25569)*86400000L;

            Calendar c = Calendar.getInstance();
            c.setTimeInMillis(mill);
            // The instant is midnight UTC; trunc zeroes hour, minute and second in the default
            // zone, so the result is the start of the local day that holds that instant.
            return trunc(c).getTime();
        }
        return null;
    }

    /**
     * 由日期转数字型
     */
    public static final Long dateToLong(Date s) {
        Integer s1 = dateToInteger(s);
        return s1!=null?Long.valueOf(s1):null;
    }
    /**
     * 由日期转数字型
     */
    public static final Integer dateToInteger(Date s) {
        if(s!=null) {
            Calendar c = convertToCalendar(s);
            // Zeroing ZONE_OFFSET and DST_OFFSET makes getTimeInMillis reread the local fields
            // with no zone offset, so the day count follows the local date rather than the UTC one.
            c.set(Calendar.ZONE_OFFSET, 0);
            c.set(Calendar.DST_OFFSET, 0);
            // Example: the local start of the day after the epoch day reads as 86,400,000 ms,
            // divides to 1 and gives 25570, matching integerToDate.
            Long mill1 = c.getTimeInMillis();
            // RoundingMode.FLOOR rounds down also before millisecond 0, so a time in the day
            // before the epoch day divides to -1.
            return new BigDecimal(mill1).divide(new BigDecimal(86400000L), 0, RoundingMode.FLOOR).intValue()+25569;
        }
        return null;
    }

    /**
     * 由日期转数字型
     */
    public static final Long dateToLongDonly(Date s) {
        Integer s1 = dateToIntegerDayOnly(s);
        return s1!=null?Long.valueOf(s1):null;
    }
    /**
     * 由日期转数字型
     */
    public static final Integer dateToIntegerDayOnly(Date s) {
        if(s!=null) {
            Calendar c = convertToCalendar(s);
            // As in dateToInteger the zone offsets are zeroed, so the local fields are read as UTC
            // before the time of day is cleared.
            c.set(Calendar.ZONE_OFFSET, 0);
            c.set(Calendar.DST_OFFSET, 0);
            Calendar c2 = trunc(c);
            Long mill1 = c2.getTimeInMillis();
            return new BigDecimal(mill1).divide(new BigDecimal(86400000), 0, RoundingMode.FLOOR).intValue()+25569;
        }
        return null;
    }


    /**
     * 由日期的时间点转数字型
     */
    public static final Long dateToLongTonly(Date s) {
        Integer s1 = dateToIntegerTimeOnly(s);
        return s1!=null?Long.valueOf(s1):null;
    }
  
    /**
     * 由日期的时间点转数字型
     */
    public static final Integer dateToIntegerTimeOnly(Date s) {
        if(s==null)
            return null;
        // Seconds since local midnight via HH:mm:ss, e.g. 13:05:09 gives 46800 + 300 + 9 = 47109.
        return timeStringToInt(format(s, HOUR_MINUTE_SECOND_PATTERN));
    }

    public static String intToDateString(Integer d) {
        // Null and 0 both give the empty string.
        if(d==null || d==0)
            return "";
        // The day number becomes UTC-midnight milliseconds, as in integerToDate, printed as
        // yyyy-MM-dd in the default time zone.
        long mill = (d-25569L)*86400000L;
        return format(new Date(mill));
    }
    
    public static String intToTimeString(Integer d) {        
        // Inverse of timeStringToInt: 47109 gives 13, 5 and 9, padded to "13:05:09"; d must not be
        // null, and hours are not wrapped, so 90000 gives "25:00:00".
        Integer h = d/3600;
        Integer m = (d%3600)/60;
        Integer s = d%60;
        String sh = StringUtil.leftPad(h.toString(), 2, "0");
        String sm = StringUtil.leftPad(m.toString(), 2, "0");
        String ss = StringUtil.leftPad(s.toString(), 2, "0");
        return sh+":"+sm+":"+ss;
    }

    public static final Date longToDateTime(Long d , Long t) {
        // Both arguments must be non-null; they are narrowed to int.
        return integerToDateTime( d.intValue(),  t.intValue());        
    }
    
    
    public static final Date integerToDateTime(Integer d , Integer t) {
        String sd = intToDateString(d);
        String st = intToTimeString(t);
        Date rs = null;
        try {
            // Joined with a space to match yyyy-MM-dd HH:mm:ss; when d is null or 0 the date part
            // is empty, the parse fails and a RuntimeException with its message is thrown.
            rs = parse(sd+" "+st, DateUtil.YMDHMS_PATTERN);
        } catch (ParseException e) {
            throw new RuntimeException(e.getMessage());
        }        
        return rs;
    }
    

    public static final Long[] dateToLongs(Date s ) {
        // Element 0 is the day number, element 1 the seconds since midnight; a null date gives two
        // nulls.
        Long[] rs = new Long[2];
        rs[0] = dateToLongDonly(s);
        rs[1] = dateToLongTonly(s);
        return rs;
    }
    
    public static final Integer[] dateToIntegers(Date s ) {
        Integer[] rs = new Integer[2];
        rs[0] = dateToIntegerDayOnly(s);
        rs[1] = dateToIntegerTimeOnly(s);
        return rs;
    }    
  
    /**
     * 在date指定的日期上向后移或向前移workDays个工作日
     */
    public static Date addWorkDay(int workDays, Date date) {
        Calendar calendar = new GregorianCalendar();
        if (date != null) {
            calendar.setTime(date);
        }
        // A null date means the current time.
        System.out.println(format(calendar.getTime()));

        //求出多少个星期
        int iWeek = workDays / 5;

        //求出剩下的天数
        int iRemainder = workDays % 5;

        //计算星期偏移值，加上iRemainder后星期不能超出正常的日期范围
        calendar.add(Calendar.WEEK_OF_YEAR, iWeek);
        // DAY_OF_WEEK minus SUNDAY runs from 0 for Sunday to 6 for Saturday, and the remaining
        // work days are added to it.
        int offSet = iRemainder +
            (calendar.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY);
        // Below 1 the move would reach a weekend going back, so a week is taken off and iRemainder
        // + 5 days added: one work day back from Monday gives 0, so -7 + 4 lands on the previous
        // Friday.
        if (offSet < 1) {
            calendar.add(Calendar.WEEK_OF_YEAR, -1);
            calendar.add(Calendar.DATE, iRemainder + 5);

        } else if (offSet > Calendar.THURSDAY) {
            // Above THURSDAY's value 5 the move would pass Friday, so a week is added and 5 days
            // taken off: three work days from Friday give 8, so +7 - 2 lands on the next
            // Wednesday.
            calendar.add(Calendar.WEEK_OF_YEAR, 1);
            calendar.add(Calendar.DATE, iRemainder - 5);
        } else {
            calendar.add(Calendar.DATE, iRemainder);
        }

        return calendar.getTime();
    }

    /**
     * 返回year年的第一天
     */
    public static Date firstDateForYear(Integer year) {
        Calendar c = Calendar.getInstance();
        // Only year, month and day are set, so the time of day stays that of the current moment.
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, c.getMinimum(Calendar.MONTH));
        c.set(Calendar.DATE, c.getMinimum(Calendar.DATE));
        return c.getTime();
    }

    public static Date firstDateForYear(Date year) {
       Calendar c = Calendar.getInstance();
       c.setTime(year);
       c.set(Calendar.MONTH, c.getMinimum(Calendar.MONTH));
       c.set(Calendar.DATE, c.getMinimum(Calendar.DATE));
       return c.getTime();
    }


    /**
     * 返回year年的最后一天
     */
    public static Date lastDateForYear(Integer year) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        // getMaximum gives month 11 and day 31, so the result is 31 December of that year at the
        // current time of day.
        c.set(Calendar.MONTH, c.getMaximum(Calendar.MONTH));
        c.set(Calendar.DATE, c.getMaximum(Calendar.DATE));
        return c.getTime();
    }


    /**
     * 返回该月份的第一天
     */
    public static Date firstDateForMonth(Integer year, Integer month) {
        Calendar c = Calendar.getInstance();
        c.set(Calendar.YEAR, year);
        // month is 1-based here and turned into Calendar's zero-based index.
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DATE, c.getMinimum(Calendar.DATE));
        return c.getTime();
    }
    
    public static Date firstDateForMonth(Date cur) {
        Calendar c = Calendar.getInstance();
        c.setTime(cur);
        // Year, month and time of cur are kept; only the day moves to 1.
        c.set(Calendar.DATE, c.getMinimum(Calendar.DATE));
        return c.getTime();
    }
    
    /**
     * 返回当前季的第一天
     */
    public static Date firstDateForQuarter(Date date) {


        Calendar c = Calendar.getInstance();        
        c.setTime(date);
        // Maps the month index to the first month of its quarter, e.g. index 4 to APRIL.
        int iMonth = c.get(Calendar.MONTH);
        int mode = -1;
        switch (iMonth) {
        case 0:
        case 1:
        case 2:
            mode = Calendar.JANUARY;
            break;
        case 3:
        case 4:
        case 5:
            mode = Calendar.APRIL;
            break;
        case 6:
        case 7:
        case 8:
            mode = Calendar.JULY;
            break;
        case 9:
        case 10:
        case 11:
            mode = Calendar.OCTOBER;
            break;
        }

        c.set(Calendar.MONTH, mode);

        c.set(Calendar.DATE,c.getMinimum(Calendar.DATE) );
        return c.getTime();
    }


     /**
      * 返回当前季的最后一天
      */
     public static Date lastDateForQuarter(Date date) {

         Calendar c = Calendar.getInstance();
         c.setTime(date);
         int iMonth = c.get(Calendar.MONTH);
         int mode = -1;
         switch (iMonth) {
         case 0:
         case 1:
         case 2:
             mode = Calendar.MARCH;
             break;
         case 3:
         case 4:
         case 5:
             mode = Calendar.JUNE;
             break;
         case 6:
         case 7:
         case 8:
             mode = Calendar.SEPTEMBER;
             break;
         case 9:
         case 10:
         case 11:
             mode = Calendar.DECEMBER;
             break;
         }
         // move to day 1 first so the month change cannot overflow into the next month
         c.set(Calendar.DATE, 1);
         c.set(Calendar.MONTH, mode);
         // getActualMaximum gives the real length of the target month, e.g. 30 for June.
         c.set(Calendar.DATE,c.getActualMaximum(Calendar.DATE) );
         return c.getTime();
     }

    public static Date lastDateForMonth(Integer year, Integer month) {
        Calendar c = Calendar.getInstance();
        // move to day 1 first so the month change cannot overflow into the next month
        c.set(Calendar.DATE, 1);
        // month is 1-based; getActualMaximum then reads that month's length in that year, so
        // February gives 29 in leap years.
        c.set(Calendar.YEAR, year);
        c.set(Calendar.MONTH, month - 1);
        c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
        return c.getTime();
    }
    
    public static Date lastDateForMonth(Date year) {
        Calendar c = Calendar.getInstance();
        c.setTime(year);
        // The result is the last day of the date's month at the same time of day.
        c.set(Calendar.DATE, c.getActualMaximum(Calendar.DATE));
        return c.getTime();
    }

    private static Calendar convertToCalendar(Date source) {
        // A fresh Calendar per call lets callers change its fields without affecting the Date
        // passed in.
        Calendar c = Calendar.getInstance();
        c.setTime(source);
        return c;
    }
    private static Calendar trunc(Calendar source) {
        // Changes and returns the same calendar: hour, minute and second become 0, milliseconds
        // are left as they were.
        source.set(Calendar.HOUR_OF_DAY,0);
        source.set(Calendar.SECOND,0);
        source.set(Calendar.MINUTE,0);
        return source;      
    }
    
    private static int getCalendarAttribute(Date date, int calendarAttribute) {
        Calendar calendar = convertToCalendar(date);
        return calendar.get(calendarAttribute);
    }

    //********************************************************************************************
    /**
     * @param date
     * @return boolean
     */
    public final static boolean isLastDayOfMonth(final Date date) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        return isLastDayOfMonth(cal);
    }

    //********************************************************************************************
    /**
     * @param cal
     * @return boolean 月末true
     */
    public final static boolean isLastDayOfMonth(final Calendar cal) {
        // getActualMaximum follows month length and leap years, so the 28th of February is the
        // last day only outside leap years.
        if (cal.get(Calendar.DATE) == cal.getActualMaximum(Calendar.DATE)) {
            return true;
        }
        return false;
    }

    //********************************************************************************************
    /**
     * @param date
     * @return boolean 季度末true 3. 6. 9.12
     */
    public final static boolean isLastDayOfQuarter(final Date date) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Only months 3, 6, 9 and 12 can end a quarter, and then the day must be the month's last.
        final int month = cal.get(Calendar.MONTH) + 1;
        if ( (month != 3) && (month != 6) && (month != 9) && (month != 12)) {
            return false;
        }
        return isLastDayOfMonth(cal);
    }

    //********************************************************************************************
    /**
     * @param date
     * @return boolean 年末true
     */
    public final static boolean isLastDayOfYear(final Date date) {
        final Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        // Only December can hold the year's last day, which isLastDayOfMonth then checks as day
        // 31.
        if (cal.get(Calendar.MONTH) + 1 == 12) {
            return isLastDayOfMonth(cal);
        }
        return false;
    }

    //********************************************************************************************
    /**
     * 根据生日得年龄
     *
     * @param birthDay
     *            要校验的时间
     * @return 年龄
     */
    public static int getAgeByBirthday(Date birthDay) {
        int age = 0;
        Calendar now = Calendar.getInstance();
        // A birthday later than the current moment is refused with IllegalArgumentException.
        if (now.getTime().before(birthDay)) {
            throw new IllegalArgumentException(
                    "The birthDay is before Now.It's unbelievable!");
        }
        
        int yearNow = now.get(Calendar.YEAR);
        int monthNow = now.get(Calendar.MONTH) + 1;
        int dayOfMonthNow = now.get(Calendar.DAY_OF_MONTH);
        
        // The same calendar is reused for the birthday only after the current fields were read, so
        // this order must stay.
        now.setTime(birthDay);
        
        int yearBirth = now.get(Calendar.YEAR);
        int monthBirth = now.get(Calendar.MONTH) + 1;
        int dayOfMonthBirth = now.get(Calendar.DAY_OF_MONTH);

        age = yearNow - yearBirth;
        
        // A year is taken off if this year's birthday has not come yet: born on the 20th of month
        // 5, on the 19th of month 5 ten years later the age is 9.
        if (monthNow <= monthBirth) {
          if (monthNow == monthBirth) {
            if (dayOfMonthNow < dayOfMonthBirth)
              age--;
          }
          else {
            age--;
          }
        }


        return age;
    }

}
