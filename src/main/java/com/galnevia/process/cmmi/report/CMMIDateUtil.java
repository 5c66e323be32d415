/*
 * Compares and picks dates at whole-day precision, truncating each to midnight in the default time
 * zone before comparing. The before and after checks treat a null date as later than any real
 * date, so getMaxDate and getMinDate treat null as an open-ended future bound. The getDate
 * overloads return their first non-null argument. getNow returns today truncated the same way, or
 * null if that fails.
 */
package com.galnevia.process.cmmi.report;

import com.galnevia.business.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class CMMIDateUtil {

    public static Date now;

    /**
     * Clears hour, minute, second and millisecond in the default time zone.
     */
    private static Date format(Date date){
        Calendar cal = Calendar.getInstance();
        cal.setTime(date);
        cal.set(Calendar.HOUR_OF_DAY, 0);
        cal.set(Calendar.MINUTE, 0);
        cal.set(Calendar.SECOND, 0);
        cal.set(Calendar.MILLISECOND, 0);
        return cal.getTime();
    }
    
    public static Date getNow() {        
        try {
            return format(DateUtil.getToday().getTime());
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    /**
     * Both bounds are inclusive: if start and end are the same day, any time on that day returns
     * true.
     */
    public static boolean between(Date d, Date sd, Date ed) {
        Date now = format(d);
        Date startdate = format(sd);
        Date enddate = format(ed);
        if (now.after(enddate) || now.before(startdate)) {
            return false;
        } else {
            return true;
        }
    }

    public static boolean before(Date d1, Date d2){
        if(d1 == null){
            return false;
        } else if(d2 == null){
            return true;
        } else{
            return format(d1).before(format(d2));
        }
    }
    
    public static boolean after(Date d1, Date d2){
        if(d1 == null){
            return true;
        } else if(d2 == null){
            return false;
        } else{
            return format(d1).after(format(d2));
        }       
    }
    
    public static Date getDate(Date d1, Date d2, Date d3){
        if(d1 == null){
            if(d2 == null){
                return d3;
            } else{
                return d2;
            }
        } else{
            return d1;
        }
    }

    public static Date getDate(Date d1, Date d3){
        if(d1 == null){
            return d3;
        } else{
            return d1;
        }
    }
    
    /**
     * For two dates on the same day this returns d2, since after is false when the days are equal.
     */
    public static Date getMaxDate(Date d1, Date d2){
        if(after(d1, d2)){
            return d1;
        } else{
            return d2;
        }
    }

    /**
     * A null loses to any real date here, so a real date is returned whenever either argument has
     * one.
     */
    public static Date getMinDate(Date d1, Date d2){
        if(before(d1, d2)){
            return d1;
        } else{
            return d2;
        }
    }
}
