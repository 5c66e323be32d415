/*
 * Holds one equipment's occupied periods and derives its free periods inside a requested range.
 * computeFreePeriod seeds a free list with the whole range. For each occupied period, in insertion
 * order, it replaces that list with the pieces left after cutFreePeriod removes the overlap. The
 * surviving list becomes this object's free list, which is read through getFreePeriod and
 * getFreePeriodCount, and format adjusts the finish times afterwards.
 */
package com.galnevia.process.equipment;

import com.galnevia.business.utils.DateUtil;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;

public class EquipUseInfo {

	private ArrayList eqUseList = new ArrayList();	//占用区间
	private ArrayList eqFreeList = new ArrayList();	//空闲区间
	
	public EquipPeriod getFreePeriod(int index){
		return (EquipPeriod)eqFreeList.get(index);
	}
	
	public int getFreePeriodCount(){
		return eqFreeList.size();
	}
	
	
	public void addUsePeriod(EquipPeriod ep){
		eqUseList.add(ep);
	}
	
	public void computeFreePeriod(Date startdate, Date finishdate){
		EquipPeriod ep = newEP(startdate, finishdate);
		EquipUseInfo equip = new EquipUseInfo();
		equip.eqFreeList.add(ep);
		
		for(int i=0; i<eqUseList.size(); i++){
			equip = cutFreePeriod(equip, (EquipPeriod)eqUseList.get(i));	
			// Stops once nothing is free, since later cuts can only remove periods.
			if(equip.eqFreeList.size() == 0) break;
		}	
		
		this.eqFreeList = equip.eqFreeList;
		
	}

	/*
	 *  返回新的天数(否)
	 *  返回新的空闲天(是)
	 */
	private EquipUseInfo cutFreePeriod(EquipUseInfo info, EquipPeriod ep){	

		// Builds a new free list rather than editing info's. Each free period is kept, trimmed,
		// split in two or dropped, depending on its cross type with ep. Free 1–10 against use 4–6
		// is CROSS_INNER and yields 1–3 and 7–10. Free 5–10 against use 3–7 is CROSS_BEFORE and
		// yields 8–10. Free 1–5 against use 3–8 is CROSS_AFTER and yields 1–2. Free 4–6 inside use
		// 1–10 is dropped.
		EquipUseInfo equip = new EquipUseInfo();

		//取出当前所有的空闲时间,对其空闲区间进行截断
		for(Iterator it = info.eqFreeList.iterator(); it.hasNext();){

			EquipPeriod eq = (EquipPeriod)it.next();	//空闲区间
			EquipPeriod onep = null;
			EquipPeriod twop = null;

			switch(eq.getCrossType(ep)){
				case EquipPeriod.CROSS_BEFORE:	//当前区间在前
					onep = newEP(DateUtil.addDays(ep.finishdate, 1), eq.finishdate);
					break;
				case EquipPeriod.CROSS_AFTER:	//另一区间在前
					onep = newEP(eq.startdate, DateUtil.addDays(ep.startdate, -1));
					break;
				case EquipPeriod.CROSS_INNER:	//当前区间在内部
					onep = newEP(eq.startdate, DateUtil.addDays(ep.startdate, -1));
					twop = newEP(DateUtil.addDays(ep.finishdate, 1), eq.finishdate);
					break;
				case EquipPeriod.CROSS_OUTTER:	//当前区间在外部
					break;
				default:						//无交集
					// With no overlap, the same free period object passes through unchanged.
					onep = eq;
					break;
			}

			// newEP can return null for a piece, and null pieces are left out.
			if(onep != null) equip.eqFreeList.add(onep);
			if(twop != null) equip.eqFreeList.add(twop);
		}

		return equip;
	}

	/**
	 * Returns null when DateUtil.getDays(finishdate, startdate) is negative. New periods keep the
	 * given Date references without copying them.
	 */
	private EquipPeriod newEP(Date startdate, Date finishdate)
	{
		if(DateUtil.getDays(finishdate, startdate) < 0)
			return null;
		EquipPeriod ep = new EquipPeriod();
		ep.stat = -1;
		ep.startdate = startdate;
		ep.finishdate = finishdate;
		return ep;
	}

	/**
	 * Moves each free period's finish to 23:59:59 on its own day by changing the Date in place.
	 * Because newEP keeps references, this can also change the finish date object the caller
	 * passed to computeFreePeriod.
	 */
	public void format(){
		for(Iterator it = eqFreeList.iterator(); it.hasNext();){
			EquipPeriod ep = (EquipPeriod)it.next();
			ep.finishdate.setHours(23);
			ep.finishdate.setMinutes(59);
			ep.finishdate.setSeconds(59);
		}
	}

}
