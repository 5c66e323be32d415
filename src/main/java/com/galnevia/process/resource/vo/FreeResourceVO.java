/*
 * Holds one resource's free time as a list of date periods. setDatePeriod appends a period, and
 * addFreePeriod removes a busy interval by splitting or dropping the periods it overlaps. Free
 * days are counted inclusively for each period, and the getters with a part index read single
 * periods by position.
 */
package com.galnevia.process.resource.vo;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil1;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

/**
 * 某个资源的空闲期
 */
public class FreeResourceVO {
	private String name="";
	private String description = "";
	private int freedays = 0;
	
	/**
	 * A single free interval; both ends are inclusive.
	 */
	private class FreeResourcePeriodVO{
	private Date startdate;
	private Date enddate;
		private int getFreeDay(){
			int days = DateUtil1.getDays(startdate,enddate);
			// The day difference is made inclusive by adding one. For example, if getDays returns
			// 9 the period counts 10 days; a negative difference counts as 0.
			if(days>=0)return days+1; else return 0;
		}
	}
	private ArrayList periods = new ArrayList();
	
	private void newPeriod(Date bg, Date end){
		FreeResourcePeriodVO o = new FreeResourcePeriodVO();
		o.startdate = bg;
		o.enddate = end;
		this.periods.add(o);
	}
	
	public void setDatePeriod(Date bg, Date end){
		this.newPeriod(bg,end);
	}
	
	public int getTotalFreeDay(){
		// The total is recomputed from scratch on each call and cached in freedays.
		this.freedays = 0;
		FreeResourcePeriodVO o;
		for(Iterator iter = this.periods.iterator();iter.hasNext();){
			o = (FreeResourcePeriodVO)iter.next();
			this.freedays += o.getFreeDay();
		}
		return this.freedays;
	}
	
	/**
	 * 在已有的资源空闲期中减去start-end的时间间隔
	 */
	public void addFreePeriod(Date bg, Date end){
		// With no periods there is nothing to cut, so the call does nothing. A busy interval added
		// before any setDatePeriod call is therefore ignored.
		if(this.periods.size()<=0)return;
		FreeResourcePeriodVO o;
		ArrayList oldper = new ArrayList();
		// Periods are copied out and the live list is cleared, so rebuilding it with newPeriod
		// does not disturb the loop over the old ones.
		oldper.addAll(this.periods);
		this.periods.clear();
		for(Iterator iter = oldper.iterator();iter.hasNext();){
			o = (FreeResourcePeriodVO)iter.next();
			// A period is kept whole only when the busy interval lies completely after it or
			// completely before it. Touching an end date counts as an overlap.
			if(bg.after(o.enddate) || end.before(o.startdate)){
				this.newPeriod(o.startdate,o.enddate);
			}else{
				// A period from day 1 to day 10 minus a busy interval from day 4 to day 6 becomes
				// day 1 to day 3 and day 7 to day 10. A fully covered period produces neither
				// piece and disappears.
				if(bg.after(o.startdate))
					this.newPeriod(o.startdate, DateUtil.addDays(bg,-1));
				if(end.before(o.enddate))
					this.newPeriod(DateUtil.addDays(end,1),o.enddate);
			}
		}
		o = null;
	}
	
	public int getPeriodNum(){
		return this.periods.size();
	}
	
	public int getFreeDay(int part){
		// An index outside 0 to size-1 yields 0 rather than an exception; the two date getters
		// return null in the same case.
		if(part>=0 && part<this.periods.size())
			return ((FreeResourcePeriodVO)this.periods.get(part)).getFreeDay();
		return 0;
	}
	
	public Date getFreeStartdate(int part){
		if(part>=0 && part<this.periods.size())
			return ((FreeResourcePeriodVO)this.periods.get(part)).startdate;
		return null;
	}
	
	public Date getFreeEnddate(int part){
		if(part>=0 && part<this.periods.size())
			return ((FreeResourcePeriodVO)this.periods.get(part)).enddate;
		return null;
	}
	
	public String getName() {
		return name;
	}
	public void setName(String name) {
		this.name = name;
	}
	public String getDescription() {
		return description;
	}
	public void setDescription(String description) {
		this.description = description;
	}	
}
