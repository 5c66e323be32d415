/*
 * Computes a percentage per project from two stored index_rpt_work values: the base of index type
 * 1256 and the actual of index type 1258. The first calc call runs init, which loads both values
 * for qualifying projects into hm. calc then writes one index_rpt_point row for each project that
 * has a 1256 value.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class PointProjectCalc extends AbstractCalc{
	

	
	private HashMap hm = null;
	
	private void init()
	{
		hm = new HashMap();
		try {
			String extsql="";
			if (realtime){
				// The filter is a prefix ending in " AND ". It is placed straight after "where",
				// so in realtime mode it joins the exists test. With realtime off, the where
				// clause begins at exists.
				extsql=" OBJECTTYPE="+String.valueOf(obj.objecttype)+" and OBJECTID="+String.valueOf(obj.objectid)+" AND ";
			}
			// Rows are kept only for undeleted projects whose type has an undeleted
			// workprocess_stat row with flag 2.
			Vector sl = dbm.executeQueryVector3(
					"select objecttype, objectid, sorttype, indextype, base" +
					" from index_rpt_work a " +
					"where " + extsql +
					" exists(select pb.projectid from pj_baseinfo pb, workprocess_stat ws where pb.delflag = 0 and pb.projectid = a.objectid" +
					" and ws.objectid = pb.type and ws.delflag = 0 and ws.flag = 2)" +
					" and sorttype = " + 1 + " and indextype = " + 1256);
			for (Iterator it = sl.iterator(); it.hasNext();) {
				Hashtable h = (Hashtable) it.next();
				// Keys are "<objectid>_1256" and "<objectid>_1258", without the object type.
				hm.put(h.get("OBJECTID").toString()+"_"+1256,h.get("BASE").toString());
			}
			Vector sl1 = dbm.executeQueryVector3(
					"select objecttype, objectid, sorttype, indextype, actual" +
					" from index_rpt_work a " +
					"where " + extsql +
					" exists(select pb.projectid from pj_baseinfo pb, workprocess_stat ws where pb.delflag = 0 and pb.projectid = a.objectid" +
					" and ws.objectid = pb.type and ws.delflag = 0 and ws.flag = 2)" +
					" and sorttype = " + 1 + " and indextype = " + 1258);
			for (Iterator it = sl1.iterator(); it.hasNext();) {
				Hashtable h = (Hashtable) it.next();
				hm.put(h.get("OBJECTID").toString()+"_"+1258,h.get("ACTUAL").toString());
			}
		} catch (Exception e) {
			hm = null;
			e.printStackTrace();
		}
	}
	
	/**
	 * Only a missing key gives 0. Any present value is parsed as it stands.
	 */
	private double getNumber(String md5)
	{
		double d = 0;
		Object v=hm.get(md5);
		if (v!=null) d=Double.parseDouble(v.toString());
		
		return d;		
	}
	
	public void calc()
	{
		if (hm==null) init();
		if (hm==null) return;

		// Projects without a 1256 value are skipped, so nothing is set on context for them.
		if (hm.get(obj.objectid+"_"+1256)==null) return;
		
		context.setClrClause("delete from  index_rpt_point where objecttype = " + obj.objecttype + " and objectid = " + obj.objectid + " and sorttype = " + sorttype+" and indextype="+indicatortype);
		context.setSrcName("index_rpt_point");
		context.setFldList("objecttype,objectid,sorttype,indextype,workp,projectp");
		double wholep = getNumber(obj.objectid+"_"+1256);
		double projectp = getNumber(obj.objectid+"_"+1258);
		StringBuffer values = new StringBuffer();
		values.append(obj.objecttype).append(",").append(obj.objectid).append(",").append(sorttype).append(",").append(indicatortype);
		values.append(",").append(0);
		// workp is always 0. projectp is the 1256 base times 100 over the 1258 actual, so base 30
		// and actual 120 give 25.0. An actual of 0 writes 0 instead of dividing.
		values.append(",").append(projectp==0?0:(wholep*100/projectp));
		context.setValList(values.toString());
	}
	
	public void calcStandard(int t)
	{
	}
}
