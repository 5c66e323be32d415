/*
 * Converts between Date values and text in a few fixed layouts, counts whole days between dates,
 * shifts dates by days or months, and builds SQL fragments that embed dates as literals or as date
 * arithmetic. String parsing funnels through convertStringToDate(mask, text), whose one-argument
 * overload applies datePattern, while formatting funnels through getDateTime. The week-boundary
 * methods read the configured first weekday from the cfg_system table through a fresh DBManager
 * connection on every call, then adjust a Calendar. Each call builds its own SimpleDateFormat, so
 * the static fields hold only pattern strings.
 */
package com.galnevia.business.utils;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.web.utils.StringConvert;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Locale;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;

public class DateUtil {
	
	 /**
	  * Receives the error messages from the one-argument convertStringToDate, convertDateSQL and
	  * the week-boundary methods before they rethrow or fall back.
	  */
	 private static Log log = LogFactory.getLog(DateUtil.class);
	
	/**
	 * Both patterns are the same full date-time layout; datePattern drives the one-argument parse,
	 * getDate and convertDateToString, while timePattern drives only getTimeNow.
	 */
	private static String datePattern = "yyyy-MM-dd HH:mm:ss";
	private static String timePattern = "yyyy-MM-dd HH:mm:ss";
	public final static String calendarPattern = "yyyy-MM-dd";
	public final static String dateFunc = "sysdate";
	
	/**
	 * 得到指定日期与系统当前时间相比所处的情况。
	 * @param date
	 * @return True 指定日期为昨天或者比昨天早 False 指定日期为今天或者今天以后
	 */
	public static boolean isOlderToday(String date) throws ParseException {
		// A null or empty string yields false, so a missing date never counts as older than today.
		if (date == null || date == null || date.equals("")
				|| date.equals(""))
			return false;
		SimpleDateFormat datef = new SimpleDateFormat();
		datef.applyPattern(DateUtil.calendarPattern);
		// Formatting now with the day-only pattern and parsing it back gives today's midnight, so
		// only calendar days are compared: yesterday at any hour parses to yesterday's midnight,
		// which is before today's, giving true.
		Date today = datef.parse(datef.format(new Date()));
		// DateFormat.parse(String) need not consume the whole text, so a value with a trailing
		// time part is read as its day's midnight.
		Date thatday = datef.parse(date);
		return thatday.before(today);
	}
	
	
	 /** 
	  * 得到指定日期与系统当前时间相比所处的情况。
	  * @param date
	  * @return 0 为当天
	  *     1  大于当天
	  *     -1  小于当天
	  *     -100 日期为空
	  * @throws ParseException
	  */
	public static int compareToToday(String date) throws ParseException {
		// The -100 sentinel lies outside the results Date.compareTo yields, so callers can tell
		// empty input apart from a real comparison.
		if (date == null || date == null || date.equals("")
				|| date.equals(""))
			return -100;
		SimpleDateFormat datef = new SimpleDateFormat();
		datef.applyPattern(DateUtil.calendarPattern);
		Date today = datef.parse(datef.format(new Date()));
		Date thatday = datef.parse(date);
		// Both operands are midnights, so the result depends on the day alone: zero for today,
		// negative before it, positive after it.
		return thatday.compareTo(today);
	}
	
	
    /**
     * Returns how many days firstdate lies after secondate, both read as yyyy-MM-dd; a null or
     * empty argument yields 0, the same as two equal days.
     */
    public static int getDays(String firstdate , String secondate) throws ParseException{
        if (firstdate == null || secondate == null || firstdate.equals("")
                || secondate.equals(""))
            return 0;

        Date a = DateUtil.convertStringToDate("yyyy-MM-dd",firstdate);
        Date b = DateUtil.convertStringToDate("yyyy-MM-dd",secondate);

        // The millisecond gap is divided by 86,400,000 and truncated toward zero: a first date
        // three days after the second gives 3, and the reverse order gives -3.
        int days = ( int ) ( ( a.getTime() - b.getTime() ) / ( 24 * 60 * 60 * 1000 ) );

        return days;
    }
    
    /**
     * 与 getDays 相同，但结果多算一天（首尾两天都计入）
     * @param firstdate
     * @param secondate
     * @return
     * @throws ParseException
     */
    public static int getDays1(String firstdate , String secondate) throws ParseException{
        if (firstdate == null || secondate == null || firstdate.equals("")
                || secondate.equals(""))
            return 0;

        Date a = DateUtil.convertStringToDate("yyyy-MM-dd",firstdate);
        Date b = DateUtil.convertStringToDate("yyyy-MM-dd",secondate);

        // Adding one counts both end days: equal dates give 1, a first date two days after the
        // second gives 3, and two days before it gives -1.
        int days = ( int ) ( ( a.getTime() - b.getTime() ) / ( 24 * 60 * 60 * 1000 ) )+1;

        return days;
    }
    
    /**
     * Uses the raw timestamps, so the time of day counts: a 36-hour gap gives 1; neither argument
     * may be null.
     */
    public static int getDays(Date firstdate ,Date secondate ){
        return ( int ) (( firstdate.getTime() - secondate.getTime() ) / ( 24 * 60 * 60 * 1000 ) );
    }
    /**
     * 
     * @param date	表示月分开始时间
     * @param month 表示开始时间所在月份的后几个月的起始时间
     * @return	返回Hashmap包含开始和结束时间
     */
    
    public HashMap getNextMonthDay(Date date,int month){
    	// Maps each 1-based month number, as text, to its day count as text; February's extra leap
    	// day is added in the loop instead.
    	HashMap lastDay=new HashMap(12);
    	lastDay.put("1", "31");
    	lastDay.put("2", "28");//闰年输出29天
    	lastDay.put("3", "31");
    	lastDay.put("4", "30");
    	lastDay.put("5", "31");
    	lastDay.put("6", "30");
    	lastDay.put("7", "31");
    	lastDay.put("8", "31");
    	lastDay.put("9", "30");
    	lastDay.put("10", "31");
    	lastDay.put("11", "30");
    	lastDay.put("12", "31");
    	
    	StringConvert sc=new StringConvert();
    	int startmonth=date.getMonth();//月份从0开始
    	int startm=date.getMonth()+1;//月份从0开始
    	String newyear="";
    	String newmonth="";
    	// Setting day 1 before the month keeps setMonth from rolling over from a day such as the
    	// 31st, and clearing the clock fields makes the start midnight.
    	Date lastStartDate=new Date();
    	lastStartDate.setDate(1);
    	lastStartDate.setMonth(startm);
    	lastStartDate.setDate(1);
    	lastStartDate.setHours(0);//小时
    	lastStartDate.setMinutes(0);
    	lastStartDate.setSeconds(0);
    	String startDate=StringConvert.formatDate(lastStartDate);    	
    	int addleap=0;//添加闰年的标志
    	// One day in milliseconds; the product fits in an int.
    	long d=1000*60*60*24;
    	for(int l=0;l<month;l++){
    		// The year is read from the calendar year of lastStartDate.
    		String na=String.valueOf(lastStartDate.getYear()+1900);
    		int years=Integer.parseInt(na);
    		// startm is the 0-based month of lastStartDate, so startm+1 is its 1-based month;
    		// February in a year divisible by four gets 29 days.
    		if(startm+1==2&&years%4==0)
    			addleap++;
    		// Index 12 stands for January of the next year after setMonth rolled the date forward,
    		// so it wraps to 0 before the lookup.
    		if(startm==12)
    			startm=0;
    		int days=addleap+Integer.parseInt((String)lastDay.get(startm+1+""));
    		// Each pass moves lastStartDate to the first day of the next month: with month 2,
    		// starting in a 30-day month followed by a 31-day one, it advances 30 then 31 days.
    		lastStartDate.setTime(lastStartDate.getTime()+d*days);//加一个月的毫秒数
    		addleap=0;
    		startm++;
    	}
    	// Stepping back one day turns the first day after the range into the range's last day, so
    	// month 1 yields the last day of the start month.
    	lastStartDate.setTime(lastStartDate.getTime()-d);    	
    	String endDate=StringConvert.formatDate(lastStartDate);
    	HashMap ma=new HashMap();
    	ma.put("startDate", startDate);
    	ma.put("endDate", endDate);
    	return ma;
    }
    
    public static String getDatePattern()
    {
        return datePattern;
    }
    
    public static String getTimePattern()
    {
        return timePattern;
    }
    
    /**
     * A null date yields an empty string, whereas convertDateToString yields null.
     */
    public static final String getDate(Date aDate)
    {
        SimpleDateFormat df = null;
        String returnValue = "";
        
        if (aDate != null)
        {
            df = new SimpleDateFormat(datePattern);
            returnValue = df.format(aDate);
        }
        
        return (returnValue);
    }
    
    /**
     * This method converts a string representation of a date in the format
     * you specify on input into a Date
     *
     * @param aMask
     *            the date pattern the string is in
     * @param strDate
     *            a string representation of a date
     * @return a converted Date object
     * @see java.text.SimpleDateFormat
     * @throws ParseException
     */
    public static final Date convertStringToDate(String aMask, String strDate)
            throws ParseException
    {
        SimpleDateFormat df = null;
        Date date = null;
        df = new SimpleDateFormat(aMask);
        
        try
        {
            date = df.parse(strDate);
        }
        catch (ParseException pe)
        {
            throw new ParseException(pe.getMessage(), pe.getErrorOffset());
        }
        
        return (date);
    }
    
    public static String getTimeNow(Date theTime)
    {
        return getDateTime(timePattern, theTime);
    }
    
    /**
     * Round-tripping the current time through datePattern, which has no millisecond field, leaves
     * the Calendar at now with milliseconds zeroed.
     */
    public static Calendar getToday() throws ParseException
    {
        Date today = new Date();
        SimpleDateFormat df = new SimpleDateFormat(datePattern);
        
        String todayAsString = df.format(today);
        Calendar cal = new GregorianCalendar();
        cal.setTime(convertStringToDate(todayAsString));
        
        return cal;
    }
    
    /**
     * The shared formatter behind getTimeNow and the convertDateToString variants; a null date
     * gives an empty string.
     */
    public static final String getDateTime(String aMask, Date aDate)
    {
        SimpleDateFormat df = null;
        String returnValue = "";
        
        if (aDate != null)
        {
            df = new SimpleDateFormat(aMask);
            returnValue = df.format(aDate);
        }
        
        return (returnValue);
    }
    
    /**
     * Null in gives null out; otherwise the full date-time layout is used.
     */
    public static final String convertDateToString(Date aDate)
    {
        if (aDate == null)
        {
            return null;
        }
        else
        {
            return getDateTime(datePattern, aDate);
        }
    }
    
    public static final String convertDateToString2(Date aDate)
    {
        if (aDate == null)
        {
            return null;
        }
        else
        {
            return getDateTime("yyyy-MM-dd", aDate);
        }
    }
    /**
     * Formats with a two-digit year and slashes between the parts.
     */
    public static final String convertDateToString3(Date aDate)
    {
        if (aDate == null)
        {
            return null;
        }
        else
        {
            return getDateTime("yy/MM/dd", aDate);
        }
    }
    
    public static final String convertStringToString(String aDate) throws ParseException
    {
    	// Null or empty input makes the parse return null, which convertDateToString passes
    	// through as null, unlike the 2 and 3 variants that return an empty string.
    	return convertDateToString(convertStringToDate(aDate));
    }
    
    public static final String convertStringToString2(String aDate) throws ParseException
    {
    	Date date = convertStringToDate(aDate);
    	// Null or empty input reaches here as a null Date and becomes an empty string.
    	if(date==null) return "";
    	return convertDateToString2(date);
    }
    
    public static final String convertStringToString3(String aDate) throws ParseException
    {
    	Date date = convertStringToDate(aDate);
    	if(date==null) return "";
    	return convertDateToString3(date);
    }
    /**
     * Null and empty strings return null without parsing; any other text must match datePattern,
     * and a failure is logged before being rethrown.
     */
    public static Date convertStringToDate(String aDate) throws ParseException
    {
        Date date = null;
        if (null == aDate)
        {
            return null;
        }
        if ("".equals(aDate))
        {
            return null;
        }
        try
        {
            date = convertStringToDate(datePattern, aDate);
        }
        catch (ParseException pe)
        {
            log.error("Could not convert '" + aDate + "' to a date, throwing exception");
            pe.printStackTrace();
            throw new ParseException(pe.getMessage(), pe.getErrorOffset());
        }
        return (date);
    }
    
    public static Date addDays(Date theDate, int numOfDays)
    {
        // Calendar.add carries over into months and years; a negative count moves backward.
        return add(theDate, numOfDays, Calendar.DAY_OF_MONTH);
    }
    
    public static Date addMonths(Date theDate, int numOfMonths)
    {
        // Calendar.add clamps the day to the target month's length, so one month after a 31st
        // lands on the 30th when the next month has 30 days.
        return add(theDate, numOfMonths, Calendar.MONTH);
    }
    
    private static Date add(Date theDate, int numOfGivenTimeSpans, int givenTimeSpan)
    {
        // Works in the default time zone and returns a new Date; theDate itself is only read.
        Calendar calendar = Calendar.getInstance();
        calendar.setTime(theDate);
        calendar.add(givenTimeSpan, numOfGivenTimeSpans);
        return calendar.getTime();
    }
    
    /**
     * 如果输入的日期格式有误或空，返回一个系统默认日期
     * @param date
     * @return
     */
    public String interceptDate(String date) {
	    String totime = "1999-1-1";
	    if(date.equals("")) date = "1900-1-1";
	    try {	    	
		    java.util.Date from = new java.text.SimpleDateFormat("yyyy-MM-dd").parse(date);
		    java.text.SimpleDateFormat formatter2 = new java.text.SimpleDateFormat("yyyy-MM-dd");
		    // Reformatting pads single-digit months and days, so a month written as 1 comes back
		    // as 01.
		    totime = formatter2.format(from);
		    
	    } catch (Exception pe) {
	    	pe.printStackTrace();
	    }
	    return totime;
    }
    /**
     * 将日期型时间转换为数据库可识别型时间
     * @param date
     * @return
     */
    public static String convertDate(java.util.Date date) {
	    // A null date yields the text null, so the fragment reads as SQL NULL when concatenated
	    // into a statement.
	    String totime="null";
        if (date != null){
	    	java.text.SimpleDateFormat formatter2 = new java.text.SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			String time = formatter2.format(date);
			// The SQL mask HH24:mi:ss describes the same layout the Java pattern just produced, so
			// the database reads back the exact second.
			String format = "yyyy-MM-dd HH24:mi:ss";
			totime = "to_date('" + time + "','" + format + "')";
        }
        return totime;
    }
    /**
     * 将日期型时间转换为数据库可识别型日期
     * @param date
     * @return
     */
    public static String convertDateShort(java.util.Date date) {
	    String totime="null";
        if (date != null){
	    	// Same as convertDate(Date) but keeps only the day, with a matching yyyy-MM-dd mask.
	    	java.text.SimpleDateFormat formatter2 = new java.text.SimpleDateFormat("yyyy-MM-dd");
			String time = formatter2.format(date);
			String format = "yyyy-MM-dd";
			totime = "to_date('" + time + "','" + format + "')";
        }
        return totime;
    }
    /**
     * 两个时间的天数计算
     * @param date1
     * @param date2
     * @return
     * @throws Exception
     */
	public static String DateDiff4DataBase( String date1 , String date2 ) throws Exception{
		// Both arguments are inserted unchanged, so they must already be SQL expressions such as
		// column names or to_date fragments; the default form subtracts them, and a jdbc.dbtype of
		// mysql, read from Environment on every call, switches to DATEDIFF.
		String diffcollet = " " + date1 + " - "+ date2+" ";
		Environment env = Environment.getInstance();
		String curdb = env.getParameter( "jdbc.dbtype" ).getValue();
		if( "mysql".equals( curdb ) ){		//如果是mysql				
			diffcollet = " DATEDIFF(" + date1 + "," + date2+") ";
		}
		return diffcollet;
	}
     /**
     * 将字符串型时间转换为数据库可识别型时间
     * @param date
     * @return
     */
    public static String convertDate(String date) {
	    String totime="";
	    String format = "yyyy-MM-dd HH24:mi:ss";	    
	    // Unlike convertDate(Date), a null or empty string gives null rather than the text null.
	    if(null==date)return null;
	    if(null!=date&&date.equals(""))return null;
	    // Text with both a colon and a dot loses everything from the first dot, such as a trailing
	    // fraction of a second; text with neither gets midnight appended; any other mix passes
	    // unchanged.
	    if(date.indexOf(":")>0&&date.indexOf(".")>0)
	    	date = date.substring(0,date.indexOf("."));
	    else if(date.indexOf(":")==-1&&date.indexOf(".")==-1)
	    	date = date+" 00:00:00";
	    // Quotes in the value are doubled so it cannot end the SQL string literal early.
	    totime = "to_date('" + escapeLiteral(date) + "','" + format + "')";
	    return totime;
    }

    /**
     * Doubling each single quote keeps the value inside a SQL string literal; null passes through
     * as null.
     */
    private static String escapeLiteral(String value) {
        return value == null ? null : value.replace("'", "''");
    }
    
    /**
     * 生成按日期部分比较字段与日期字符串的条件
     * @param fieldname
     * @param datestr
     * @return
     * @throws Exception 
     */
    public static String convertDateSQL(String fieldname,String datestr) throws Exception {
	    String totime="";
	    try {
	    	totime = "to_char(" + fieldname + ",'yyyy-mm-dd')='" + escapeLiteral(datestr) + "' ";	
	    } catch (Exception pe) {
	    	log.error("Could not convert '" + datestr + "' to a DateSQL, throwing exception");
	    	pe.printStackTrace();
	    	throw new Exception("Could not convert '" + datestr + "' to a DateSQL, throwing exception");
	    }
	    return totime;
    }
    
	/**
	 * 将字符串型日期时间格式化成日期格式
	 * @param strDate
	 * @return
	 * @throws ParseException
	 */
	public static String converDateTimeStr2DateStr(String strDate)throws ParseException{
		SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd");
		String dateStr = "";
		if (strDate == null || strDate.trim().length() == 0 || strDate.contains("1900")) {
			return dateStr;
		}
		else if (strDate.length()>10) {
			Date strDate_Date = convertStringToDate(datePattern,strDate);
			dateStr = formatter.format(strDate_Date);
		}
		else {
			Date strDate_Date = convertStringToDate("yyyy-MM-dd",strDate);
			dateStr = formatter.format(strDate_Date);
		}
		return dateStr;
	}
	/**
	 * 取得某年某月的最后一天
	 * @param date
	 * @return
	 */
	public Date getLastDayOfMonth(Date date) {
		Calendar cal = Calendar.getInstance();
		cal.setTime(date);
		int month = cal.get(Calendar.MONTH);// 取得月份 范围从0-11
		int year = cal.get(Calendar.YEAR);
		// 每个月最小为3月1日 即为2月的最后一天 3月的第一天为2月的最后一天的下一天
		month++; // 每一个月+1 为下一个月
		// December (11) reaches 12 on the first increment and wraps to January of the next year;
		// any other month is incremented again, so January (0) becomes 2 and February's first day
		// minus one day gives January's last day.
		if (month == 12) {// 如果month为12 即为下一年
			month = 1;
			year += 1;
		} else {
			month++;
		}

		Date lastday = null;// 下一个月份的第一天 为当前月份最后一天的下一天

		try {
			String dateStr = year + "-" + month + "-1 23:59:59.999";// 每个月的第一天
			SimpleDateFormat sdf = new SimpleDateFormat(
					"yyyy-MM-dd HH:mm:ss.SSS", Locale.CHINA);
			lastday = sdf.parse(dateStr);
		} catch (Exception ex) {
			ex.printStackTrace();
		}

		// Twenty-four hours are subtracted from the millisecond value.
		return new Date(lastday.getTime() - 24 * 60 * 60 * 1000);// 当前月份的最后一天等于下一个月第一天-1天
	}
	
	 /**
	  * Opens a connection, reads startdayofweek from cfg_system, and closes the connection in
	  * finally even when the query fails; a failed read leaves week at 0.
	  */
	 public static Date getFirstDayOfWeek(Date date){
		 Calendar cal = new GregorianCalendar();
		 DBManager dm = new DBManager();
		 int week = 0;
			try{
				//数据库连接
				dm.newConnection();
				//取得每周的起始日
				week=dm.executeQueryInt("select startdayofweek from cfg_system");
			}catch (Exception e) {
				e.printStackTrace();
		        log.error(e.getMessage());
			}finally{
				//关闭数据库连接
				dm.closeConnection();	
			}
			// Adding one maps the stored value onto Calendar's constants, so 0 becomes SUNDAY and
			// 1 becomes MONDAY; it is set before the weekday is assigned so week boundaries follow
			// the configured start.
			cal.setFirstDayOfWeek(week+1);//按系统配置的起始日
			cal.setTime(date);
			// Moves date to that weekday within its week as counted from the configured start,
			// keeping its time of day.
			cal.set(Calendar.DAY_OF_WEEK,cal.getFirstDayOfWeek()); 
			return cal.getTime();
	 }
	 
	 /**
	  * Six days after the configured first day of the same week.
	  */
	 public static Date getLastDayOfWeek(Date date){
		 //按系统配置的起始日，与getFirstDayOfWeek同一周
		 return addDays(getFirstDayOfWeek(date), 6);
	 }
	 
	 /**
	  * Repeats getFirstDayOfWeek step for step, including its own database read.
	  */
	 public static Date getFirstDayOfWeekcs(Date date){
		 Calendar cal = new GregorianCalendar();
		 DBManager dm = new DBManager();
		 int week = 0;
			try{
				//数据库连接
				dm.newConnection();
				//取得每周的起始日
				week=dm.executeQueryInt("select startdayofweek from cfg_system");
			}catch (Exception e) {
				  log.error(e.getMessage());
				e.printStackTrace();
			}finally{
				//关闭数据库连接
				dm.closeConnection();	
			}
			cal.setFirstDayOfWeek(week+1);//按系统配置的起始日
			cal.setTime(date);
			cal.set(Calendar.DAY_OF_WEEK,cal.getFirstDayOfWeek()); 
			return cal.getTime();
	 }

	 public static Date getLastDayOfWeekcs(Date date){
		 Calendar cal = new GregorianCalendar();
		 DBManager dm = new DBManager();
		 int week = 0;
			try{
				//数据库连接
				dm.newConnection();
				//取得每周的起始日
				week=dm.executeQueryInt("select startdayofweek from cfg_system");
			}catch (Exception e) {
				  log.error(e.getMessage());
				e.printStackTrace();
			}finally{
				//关闭数据库连接
				dm.closeConnection();	
			}
			cal.setFirstDayOfWeek(week+1);//按系统配置的起始日
			cal.setTime(date);
			// Sets the weekday six past the configured start; totals above Calendar.SATURDAY
			// depend on GregorianCalendar being lenient by default.
			cal.set(Calendar.DAY_OF_WEEK,cal.getFirstDayOfWeek()+6); 
			return cal.getTime();
	 }
	 
	public static void main(String[] args) {
		try {
			// The null argument follows the null path of the one-argument parse, so an empty line
			// is printed.
			System.out.println(convertStringToString3(null));
		} catch (ParseException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Returns Calendar's weekday constant for date, in the default time zone.
	 */
	public static int getDayOfWeek(Date date) {

		Calendar cal = Calendar.getInstance();
		cal.setTime(date);

		return cal.get(Calendar.DAY_OF_WEEK);// 周日为1，周六为7
	}

}
