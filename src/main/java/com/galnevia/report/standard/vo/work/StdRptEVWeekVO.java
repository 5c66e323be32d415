/*
 * Holds one dated point of the EV report chart: its PV, AC, EV and PC values.
 */
package com.galnevia.report.standard.vo.work;

import java.util.Date;

/**
 * StdRptEVWeekVO.java
 * EV报表中的周报vo
 * 
 */
public class StdRptEVWeekVO {
	public double pv = 0;
	public double ac = 0;
	public double ev = 0;
	public double pc = 0;
	public Date graphdate;
	
	public StdRptEVWeekVO(){
		
	}
}
