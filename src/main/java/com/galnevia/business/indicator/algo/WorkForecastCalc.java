/*
 * Computes a workload forecast for the current object and hands it to the shared context as a
 * delete clause plus one row for index_rpt_work. On the first calc call it caches three figures
 * per object from earlier indicator results: the plan value of indicator 1257, the actual value of
 * 1258 and the CPI of 3256. Each is keyed as objecttype_objectid_indextype. calc derives the
 * forecast from them and writes first, base, plan and actual as zero.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class WorkForecastCalc extends AbstractCalc{
	/**
	 * Null until the first calc; after that it is reused by later calc calls on the same instance.
	 */
	private HashMap hm = null;
	
	private void init() {
		hm=new HashMap();
		try {
			String addSql="";
			// Restricts all three queries to the current object. Without this, rows for every
			// object are cached.
			if(realtime){
				addSql=" and OBJECTTYPE="+obj.objecttype+" and OBJECTID="+obj.objectid;
			}
			Vector vec1=dbm.executeQueryVector3("select objecttype, objectid, sorttype, indextype, plan base from index_rpt_work where sorttype = 1 and indextype = 1257"+addSql);
			Hashtable temp1=null;
			for(int i=0;i<vec1.size();i++){
				temp1=(Hashtable)vec1.elementAt(i);
				hm.put(temp1.get("OBJECTTYPE").toString()+"_"+temp1.get("OBJECTID").toString()+"_"+1257,temp1.get("BASE").toString());
			}
			Vector vec2=dbm.executeQueryVector3("select objecttype, objectid, sorttype, indextype, actual base from index_rpt_work where sorttype = 1 and indextype = 1258"+addSql);
			Hashtable temp2=null;
			for(int i=0;i<vec2.size();i++){
				temp2=(Hashtable)vec2.elementAt(i);
				hm.put(temp2.get("OBJECTTYPE").toString()+"_"+temp2.get("OBJECTID").toString()+"_"+1258,temp2.get("BASE").toString());
			}
			Vector vec3=dbm.executeQueryVector3("select objecttype, objectid, sorttype, indextype, actual CPI from index_rpt_cp where sorttype = 3 and indextype = 3256"+addSql);
			Hashtable temp3=null;
			for(int i=0;i<vec3.size();i++){
				temp3=(Hashtable)vec3.elementAt(i);
				hm.put(temp3.get("OBJECTTYPE").toString()+"_"+temp3.get("OBJECTID").toString()+"_"+3256,temp3.get("CPI").toString());
			}
						
		}catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private double getNumber(String key){
		double result=0;
		Object o=hm.get(key);
		if(o!=null&&!o.toString().equals("")&&!o.toString().equalsIgnoreCase("null")){
			result=Double.parseDouble(o.toString());
	    	}
		return result;
	}

	public void calc() {
		if(hm==null){
			init();
		}
		// Removes the existing row for this object, sorttype and indicator so that the value list
		// set below replaces it.
		context.setClrClause("delete from  index_rpt_work where objecttype = " + obj.objecttype + 
		" and objectid = " + obj.objectid + 
		" and sorttype = " + sorttype +
		" and indextype="+indicatortype);
		context.setSrcName("index_rpt_work");
		context.setFldList("objecttype,objectid,sorttype,indextype,first,base,plan,actual,forcast");
		
		double PA=getNumber(obj.objecttype+"_"+obj.objectid+"_"+1257);
		double PV=getNumber(obj.objecttype+"_"+obj.objectid+"_"+1258);
		double CPI=getNumber(obj.objecttype+"_"+obj.objectid+"_"+3256);
		
		double forecast=0;
		
		// A zero CPI, including a missing one, falls back to the 1257 figure instead of dividing
		// by zero. Otherwise, for example, PV 50 and CPI 80 give 50*100/80 = 62.5.
		if(CPI==0){
			forecast=PA;
		}else{
			forecast=PV*100/CPI;
		}
		
		StringBuffer valueBuff = new StringBuffer();
		// Values follow the field list order, so first, base, plan and actual are 0 and the
		// forecast comes last.
		valueBuff.append(obj.objecttype).append(",").append(obj.objectid).append(",").append(sorttype).append(",").append(indicatortype);
		valueBuff.append(",").append(0).append(",").append(0).append(",").append(0).append(",").append(0).append(",").append(forecast);
		context.setValList(valueBuff.toString());
	}

	public void calcStandard(int colactual) {

		
	}

}
