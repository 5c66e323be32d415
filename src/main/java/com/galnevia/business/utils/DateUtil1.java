/*
 * Reads parts of the current date and time from a Calendar built afresh on each call, formats
 * today's date and time as short strings, moves today by a day count, measures the gap between two
 * Dates in days, hours, minutes or seconds, and wraps a date string in an Oracle to_date
 * expression. Because each accessor reads the clock separately, getDate() combines three reads
 * that can straddle midnight. getDay builds on getDayOfWeek, and the string month on getMonthInt.
 */
package com.galnevia.business.utils;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

/**
 * 这是一个功能强大的熟悉日期的类
 * 你可能需要处理，公历日期的转和,也可以日期时间差值器这个类是为你准备的
 * 
 * 
 */
public class DateUtil1 {

    /**
     * 取得一个设置为当前时间的日历
     * @return Calendar 返回是 Calendar的引用
     */
    public static Calendar getCalendar(){
        Calendar rightNow = null;
        rightNow = Calendar.getInstance( );
        rightNow.setTime( new Date( ) );
        return rightNow;
    }
    /**
     * 返回的日期的年部分
     *
     */
    public static int getYear(){
        return getCalendar( ).get( Calendar.YEAR );
    }
    /**
     * 返回的日期的月部分 以字符串格式表示出来
     */
    public static String getMonth(){
        int i = getMonthInt( );
        String[] theMonth = new String[]{"1", "2", "3", "4", "5", "6", "7", "8", "9", "10", "11", "12"};
        if( i > 12 ){
            return "-1";
        }
        // getMonthInt yields 1 to 12, so month i sits at index i-1.
        return theMonth[i - 1];
    }
    /**
     * 返回的日期的月部分 以int格式表示出来
     */
    public static int getMonthInt(){
        int i = getCalendar( ).get( Calendar.MONTH );
        //因为一月是从零开始的 所以+1 显示以人为计算基准的一月
        i++;
        return i;
    }
    /**
     * 返回的当前日期在本周中的第几天，以字符串表示
     */
    public String getDay(){
        // With getDayOfWeek giving 0 for Sunday through 6 for Saturday, Monday (1) gives 7 % 7 + 1
        // = 1 and Sunday (0) gives 6 + 1 = 7.
        int today = ( getDayOfWeek( ) + 6 ) % 7 + 1;
        String[] theDay = new String[]{"1", "2", "3", "4", "5", "6", "7"};
        // getDayOfWeek returns 0 for Sunday, which counts as the seventh day: Monday to Sunday
        // give "1" to "7".
        if( today > 7 || today < 1 ){
            return "-1";
        }
        return theDay[today - 1];
    }

    /**
     * 返回的当前日期，以format格式显示
     * @param format java中允许的日期格式表达式
     * @return String
     */
    public static final String getDate( String format ){
        // A null format yields null; an invalid pattern makes the SimpleDateFormat constructor
        // throw IllegalArgumentException.
        if( format == null )return null;
        SimpleDateFormat df = null;
        String returnValue = "";
        Date now = new Date( );
        df = new SimpleDateFormat( format );
        returnValue = df.format( now );
        return ( returnValue );
    }

    /**
     * 返回当前日期，格式为 mm/dd/yyyy
     * @return String
     */
    public static String getDate( ){
        // Parts are unpadded, so month 3, day 5 renders as 3/5/ followed by the year.
        StringBuffer sb = new StringBuffer( );
        sb.append( getMonthInt( ) ).append( "/" ).append( getDayOfMonth( ) )
                .append( "/" ).append( getYear( ) );
        return sb.toString( );
    }
    /**
     * 返回当前时间，格式为 HH:mm:ss
     * @return String
     */
    public static String getTime( ){
        // Fields are unpadded, so hour 9, minute 5, second 3 renders as 9:5:3.
        StringBuffer sb = new StringBuffer( );
        Calendar now = getCalendar( );
        sb.append( now.get( Calendar.HOUR_OF_DAY ) ).append( ":" ).append( now.get( Calendar.MINUTE ) )
                .append( ":" ).append( now.get( Calendar.SECOND ) );
        return sb.toString( );
    }

    /**
     * 返回的当前时间日历中的日部分
     * @return int
     */
    public static int getDayOfMonth( ){
        return getCalendar( ).get( Calendar.DAY_OF_MONTH );
    }
    /**
     * 返回的当前日期在是本年中的一个天序号
     * @return int
     */
    public static int getDayOfYear( ){
        return getCalendar( ).get( Calendar.DAY_OF_YEAR );
    }
    /**
     * 返回的当前日期中是本年中的第几个星期
     * @return int
     */
    public static int getWeekOfYear( ){
        return getCalendar( ).get( Calendar.WEEK_OF_YEAR );
    }
    /**
     * 返回的当前日期中是本月中的第几个星期
     * @return int
     */
    public static int getWeekOfMonth( ){
        return getCalendar( ).get( Calendar.WEEK_OF_MONTH );
    }
    /**
     * 返回的当前日期在本周中的第几天
     * @return int
     */
    public static int getDayOfWeek( ){
        // Calendar numbers Sunday 1 to Saturday 7; the decrement shifts this to 0 through 6.
        int day_of_week = 0;
        day_of_week = getCalendar( ).get( Calendar.DAY_OF_WEEK );
        return --day_of_week;
    }
    /**
     * 返回的当前时间中的小时
     * @return int
     */
    public static int getHour( ){
        int hour_of_day = 0;
        hour_of_day = getCalendar( ).get( Calendar.HOUR_OF_DAY );
        return hour_of_day;
    }
    /**
     * 返回的当前时间中的分钟
     * @return int
     */
    public static int getMinute( ){
        int minute = 0;
        minute = getCalendar( ).get( Calendar.MINUTE );
        return minute;
    }
    /**
     * 返回的当前时间中的秒数
     * @return int
     */
    public static int getSecond( ){
        int second = 0;
        second = getCalendar( ).get( Calendar.SECOND );
        return second;
    }

    /**
     * 日期加根器
     *
     * @param day 想要加添的日期
     * @return String 返回的是在增加day天之后的日期,格式为 yyyy-m-d
     */
    public static String dateAdd( String day ){
        // A null or non-numeric day prints a stack trace and falls back to 0, returning today;
        // negative counts move backward, and the result is unpadded year-month-day.
        int days = 0;
        try{
            days = Integer.parseInt( day );
        }catch( Exception e ){
            days = 0;
            e.printStackTrace( );
        }
        String dateString = "";
        Calendar c = Calendar.getInstance( );
        c.add( Calendar.DAY_OF_MONTH, days );
        dateString = c.get( Calendar.YEAR ) + "-"
                + ( String.valueOf( c.get( Calendar.MONTH ) + 1 ) ) + "-"
                + c.get( Calendar.DAY_OF_MONTH );
        return dateString;
    }

    /**
     * 日期时间差例器
     *
     * @param c
     * @param a
     * @return int 返回两个日期之间的天数
     */
    public static int getDays( Date c, Date a ){
        // The result is a minus c, so it is positive when a is later, the reverse order of
        // DateUtil.getDays; partial days are truncated toward zero.
        int ds = 0;
        ds = ( int )( ( a.getTime( ) - c.getTime( ) ) / ( 24 * 60 * 60 * 1000 ) );
        return ds;
    }
    /**
     * 日期时间差例器
     *
     * @param c
     * @param a
     * @param spec
     * @return int 返回两个日期之间按spec单位计的差值
     */
    public static int getDays( Date c, Date a, String spec ){
        /*
            将时间差转换为天数
            D, 天日期比较
            H, 小时
            M, 分钟
            S 秒
        */
        int ds = 0;
        // Unit codes are case-sensitive and M means minutes; any other code yields 0, and a null
        // spec throws NullPointerException.
        if( spec.equals( "D" ) ){
            ds = ( int )( ( a.getTime( ) - c.getTime( ) ) / ( 24 * 60 * 60 * 1000 ) );
        }else if( spec.equals( "H" ) ){
            ds = ( int )( ( a.getTime( ) - c.getTime( ) ) / ( 60 * 60 * 1000 ) );
        }else if( spec.equals( "M" ) ){
            ds = ( int )( ( a.getTime( ) - c.getTime( ) ) / ( 60 * 1000 ) );
        }else if( spec.equals( "S" ) ){
            // The int cast wraps for gaps beyond about 68 years of seconds.
            ds = ( int )( ( a.getTime( ) - c.getTime( ) ) / 1000 );
        }
        return ds;
    }

    public static void main( String[] args ){
        // Computes three differences between two parsed timestamps and discards them; nothing is
        // printed.
        DateUtil1 d = new DateUtil1( );
        Date c = DateUtil2.parseDateSecondFormat( "2005-01-20 10:12:59" );
        Date a = DateUtil2.parseDateSecondFormat( "2005-02-03 14:06:18" );
        int ds = getDays( c, a, "D" );
        ds = getDays( c, a, "H" );
        ds = getDays( c, a, "S" );
    }
    
    
    /**
     * 将日期字符串转化为ORACLE DATE类型
     * @param value 日期字符串
     * @return String 返回ORACLE的DATE表达式
     */
    public static String oracleDate( String value ){
        // Null or empty input yields an empty string.
        if( ( value == null ) || ( value.equals( "" ) ) ) return "";
        //oracle, 日期格式
        String parttern = "yyyy-mm-dd hh24:mi:ss";
        StringBuffer sb = new StringBuffer( );
        sb.append( "to_date('" ).append( escapeLiteral( value ) ).append( "','" ).append( parttern ).append( "')" );
        return sb.toString( );
    }

    /**
     * Doubles each single quote so the value stays inside the SQL literal; oracleDate rejects null
     * first, so value is never null here.
     */
    private static String escapeLiteral( String value ){
        return value.replace( "'", "''" );
    }

}
