/*
 * A date interval with a status, compared against another interval to decide how a free period
 * must be cut.
 */
package com.galnevia.process.equipment;

import com.galnevia.business.utils.DateUtil1;

import java.util.Date;

public class EquipPeriod {
	public Date startdate;
	public Date finishdate;
	public int stat;
	
	public static final int CROSS_BEFORE = 1;	//有交集，当前区间在前
	public static final int CROSS_AFTER  = 2;	//有交集，另一个区间在前
	public static final int CROSS_INNER  = 0;	//有交集，当前区间在内部
	public static final int CROSS_OUTTER = 3;	//有交集，当前区间在外部
	
	
	/**
	 * Returns one more than DateUtil1's day difference from start to finish. getFreeDays sums this
	 * value.
	 */
	public int getDays(){
		return DateUtil1.getDays(startdate, finishdate) + 1;
	}
	
	/**
	 * The two Date tests both reduce to startdate not being before finishdate. So true needs a
	 * zero day difference and a start that is not an earlier instant than the finish.
	 */
	public boolean isSameTime(){
		boolean bool = false;
		if(DateUtil1.getDays(startdate, finishdate) == 0 &&
				!startdate.before(finishdate) && !finishdate.after(startdate)){
			bool = true;
		}
		return bool;
	}
	
	/**
	 * Returns -1 when either day-difference test is positive. Otherwise it picks a constant from
	 * before/after tests on the full instants. cutFreePeriod calls this on a free period with a
	 * use period as the argument; for example, free days 1–10 against use 4–6 gives CROSS_INNER.
	 */
	public int getCrossType(EquipPeriod ep){
		
		int tag = -1;
		
		//无交集
		if(DateUtil1.getDays(ep.finishdate, startdate) > 0 ||
				DateUtil1.getDays(finishdate, ep.startdate) > 0 )
		return tag;
		
		//有交集
		if(startdate.before(ep.startdate))
			if(finishdate.after(ep.finishdate))
				tag = CROSS_INNER;
			else
				tag = CROSS_AFTER;
		else
			if(finishdate.after(ep.finishdate))
				tag = CROSS_BEFORE;
			else
				tag = CROSS_OUTTER;
		return tag;
	}
}
