/*
 * Supplies only the plan workload for projects, taken straight from the workhour column of the
 * estimate table with no unit conversion. initWork caches projectid to workhour once, for one
 * project in realtime mode or for all of them otherwise. hasWork and getWorkPlan look up the
 * current obj; every other figure is zero.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.IndicatorWorkCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class WorkManualCalc extends IndicatorWorkCalc
{
	private HashMap hm=null;
	
	private void init(){
		hm=new HashMap();
		try{
			String whereSql="";
			if(realtime){
		    	whereSql=" where projectid="+obj.objectid+" ";
		    }
			StringBuffer sb=new StringBuffer();
			sb.append("select projectid, workhour from pj_estimate")
			.append(whereSql);
			
			Vector vec=dbm.executeQueryVector3(sb.toString());
			Hashtable temp=null;

			for(int i=0;i<vec.size();i++){
				temp=(Hashtable)vec.elementAt(i);
				// Keys are the bare project id with no suffix, so lookups use
				// String.valueOf(obj.objectid).
				hm.put(temp.get("PROJECTID").toString(), temp.get("WORKHOUR").toString());
			}
	    }catch(Exception e){
	    	e.printStackTrace();
	    }
	}
	
	private double getNumber(String key){
		double result=0;
		Object o=hm.get(key);
		// Missing, empty or null-text values count as 0.
		if(o!=null&&!o.toString().equals("")&&!o.toString().equalsIgnoreCase("null")){
			result=Double.parseDouble(o.toString());
	    	}
		return result;
	}

	protected void initWork() {
		if(hm==null){
		      init();
		    }
	}

	protected boolean hasWork() {
		boolean result=true;
	    	
	    	if(hm.get(String.valueOf(obj.objectid))==null){
	    		result=false;
	    	}
		return result;
	}

	protected double getWorkFirst() {
		return 0;
	}

	protected double getWorkBase() {
		return 0;
	}

	protected double getWorkPlan() {
		return getNumber(String.valueOf(obj.objectid));
	}

	protected double getWorkActual() {
		return 0;
	}

	protected double getWorkForecast() {
		return 0;
	}

}
