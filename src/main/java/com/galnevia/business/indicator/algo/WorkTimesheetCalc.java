/*
 * Loads approved timesheet hours per project and reports them as each object's actual work, with
 * the first, base, plan and forecast values fixed at zero. initWork calls init until one load
 * succeeds. init reads the TIMESHEET dictionary to decide whether overtime counts, then runs one
 * grouped query that fills hm keyed by project id. calcStandard proceeds only after a successful
 * load, and hasWork and getWorkActual look up the current object's id in hm.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.IndicatorWorkCalc;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * WorkClass for Timesheet
 */
public class WorkTimesheetCalc extends IndicatorWorkCalc{
	/**
	 * Maps a project id string to its summed hours, stored as a string.
	 */
	private HashMap hm = null;

	private boolean loaded = false;

	private void init(){
		hm = new HashMap();
		  try{
		    	String costFlag = "";
	    	    DictionaryPara paramanager = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
	    	    List simpleList = paramanager.getValue("TIMESHEET");
		      for(int i=0; i<simpleList.size(); i++){
		        ParaInfo paraInfo = (ParaInfo)simpleList.get(i);
		        String pkid = paraInfo.name;
		    	// Only an entry with exactly this name sets costFlag, and the last match wins.
		    	// With no match, costFlag stays empty and overtime is left out.
		    	if(pkid.equals("加班工时计入工时成本"))
		    		costFlag = paraInfo.value;
		      }
        String str="";
        // In realtime mode the query is limited to the current object's project, so hm then holds
        // at most one entry.
        if(realtime)
            str=" and wk.projectid="+String.valueOf(obj.objectid)+" ";
		    StringBuffer sBuff = new StringBuffer();
        sBuff.append("select wk.projectid,sum(wkd.MANHOUR) MANHOUR, sum(wkd.MANOVERTIME) MANOVERTIME")
             .append(" from  wk_timesheet wk, wk_timesheetdetail wkd where wkd.timesheetid=wk.timesheetid and wkd.APPROVALSTATE=1 "+str+" group by wk.projectid");
            Vector v = dbm.executeQueryVector3(sBuff.toString());
            for (int i = 0; i < v.size(); i++) {
              Hashtable h = (Hashtable) v.get(i);
              // Example: MANHOUR 7.5 and MANOVERTIME 2 store "9.5" when the flag is exactly
              // "true", otherwise "7.5".
              if(costFlag.equals("true")){
            	  hm.put(h.get("PROJECTID").toString(), String.valueOf(Double.parseDouble(h.get("MANHOUR")
	                    .toString())+Double.parseDouble(h.get("MANOVERTIME").toString())));
              }else{
            	  hm.put(h.get("PROJECTID").toString(), h.get("MANHOUR")
	                    .toString());
	               }
            }
            loaded = true;
		}catch(Exception e){
			// After a failure any rows already put are dropped, and initWork will run init again.
			hm = new HashMap();
			e.printStackTrace();
		}
	}

	private double getNumber(String key) {
		double fRet = 0.0;
		Object obj = hm.get(key);
		// A missing, empty or "null" value gives 0.0 instead of a parse error.
		if (obj != null && (!obj.toString().equals("")) && (!obj.toString().equalsIgnoreCase("null"))){
			fRet = Double.parseDouble(obj.toString());
		}
		return fRet;
	}

	protected void initWork() {
		if (hm == null || !loaded)
			init();
	}

	/**
	 * After a failed load no report row is written, so the stored rows are not replaced by zeros.
	 */
	public void calcStandard(int rptnum) {
		initWork();
		if (!loaded)
			return;
		super.calcStandard(rptnum);
	}

	protected boolean hasWork() {
	    // Only the key's presence decides, so a project whose stored hours are "0" still has work.
	    Object obj = hm.get(String.valueOf(super.obj.objectid));
	    if (obj == null) {
	      return false;
	    }
	    else {
	      return true;
	    }
	}

	protected double getWorkFirst() {
		return 0;
	}

	protected double getWorkBase() {
		return 0;
	}

	protected double getWorkPlan() {
		return 0;
	}

	protected double getWorkActual() {
		return getNumber(String.valueOf(super.obj.objectid));
	}

	protected double getWorkForecast() {
		return 0;
	}
	
}
