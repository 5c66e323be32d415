/*
 * Holds a schedule's start and finish dates and a day count, and turns them into SQL text or
 * display strings through DateUtil. String dates are parsed by getDate, which the setters and the
 * static day-count helpers all share. getDuration derives the count from the two dates only while
 * no duration has been stored.
 */
package com.galnevia.business.indicator.vo;

import com.galnevia.business.utils.DateUtil;

import java.util.Calendar;
import java.util.Date;

public class SchdVO {
	
	
	private Date start=null;
	private Date finish=null;
	/**
	 * A value of -1 means not yet known, so getDuration computes it.
	 */
	private double duration=-1;
	
	
	
	public SchdVO(){
		
	}

	public static Date getDate(String sdate){
		Date d=null;
		if(sdate!=null&&sdate.length()>0){
			// Input of 10 characters or fewer gets a midnight time appended before parsing; a
			// parse failure prints the trace and yields null.
			if(sdate.length()<11) sdate+=" 00:00:00";
			try{d=DateUtil.convertStringToDate(sdate);}catch(Exception e){e.printStackTrace();}
		}
		return d;
	}
	
	public void setStartDate(String sdate){
		start=getDate(sdate);	
	}
	
	
	public void setFinishDate(String sdate){
		finish=getDate(sdate);
	}
	
	public void setDuration(double d){
		this.duration=d;
	}

	public double getDuration(){
		// Any result is stored, so later date changes are ignored; with either date null the
		// stored value is 0.
		if(duration>=0) return duration;
		if(start!=null&&finish!=null){
			duration=DateUtil.getDays(finish,start)+1;
		}
		if(duration<0) duration=0;
		return duration;
	}
	
	public String getSQLStartDate(){
		// Returns the literal text null, for use inside SQL.
		if(start==null) return "null";
		return DateUtil.convertDate(start);
	}
	public String getSQLFinishDate(){
		if(finish==null) return "null";
		return DateUtil.convertDate(finish);
	}
	
	public String getStrStartDate(){
		return DateUtil.convertDateToString(start);
	}
	public String getStrFinishDate(){
		return DateUtil.convertDateToString(finish);
	}
	
	public Date getStartDate(){
		return start;
	}
	public Date getFinishDate(){
		return finish;
	}
	
	public String getSQLStartAddDays(double d){
		// For example, d=3 gives 2 added days, and d=0.4 rounds to 0 and is clamped to 0.
		int dd=Integer.parseInt(String.valueOf(Math.round(d)))-1;
		if(dd<0) dd=0;
		if(start==null) return "null";
		return DateUtil.convertDate(DateUtil.addDays(start,dd));
	}
	

	public static Date getToday(){
		Date d=null;
		try{d=DateUtil.getToday().getTime();}catch(Exception e){}
		return d;
	}
	
	public static String getSQLDate(Date d){
		return DateUtil.convertDate(d);
	}
	
	
	public static int getDays(Date a,Date b){
		int r=0;
		if(a!=null&&b!=null)
			r=DateUtil.getDays(b,a)+1;
		if(r<0) r=0;
		return r;
	}
	
	public static int getDays(String a,String b){
		int r=0;
		if(a!=null&&b!=null)
			r=DateUtil.getDays(getDate(b),getDate(a))+1;
		if(r<0) r=0;
		return r;
	}
	

	public static int getDays(String a,Date b){
		int r=0;
		Date da=getDate(a);
		if(da!=null&&b!=null)
			r=DateUtil.getDays(getDate(DateUtil.convertDateToString2(b)),da)+1;
		if(r<0) r=0;
		return r;
	}

	public static int getRealDays(String a,Date b){
		int r=0;
		Date da=getDate(a);
		if(da!=null&&b!=null){
			Calendar ca=Calendar.getInstance();
			ca.setTime(da);
			ca.set(Calendar.HOUR_OF_DAY,0);
			ca.set(Calendar.MINUTE,0);
			ca.set(Calendar.SECOND,0);
			ca.set(Calendar.MILLISECOND,0);
			Calendar cb=Calendar.getInstance();
			cb.setTime(b);
			cb.set(Calendar.HOUR_OF_DAY,0);
			cb.set(Calendar.MINUTE,0);
			cb.set(Calendar.SECOND,0);
			cb.set(Calendar.MILLISECOND,0);
			
			// Both times are zeroed, and unlike getDays the result is not clamped, so it can be
			// negative.
			r=DateUtil.getDays(cb.getTime(),ca.getTime())+1;
		}
		return r;
	}


	public static int getNap(String a,Date b){
		int r=0;
		Date da=getDate(a);
		if(da!=null&&b!=null)
			r=DateUtil.getDays(b,da);
		return r;
	}
}
