/*
 * Forecasts an object's schedule by stretching its planned duration by its schedule performance
 * index, then stages the result as a row of index_rpt_schd. init loads planned rows (2256) and
 * actual rows (2257) from index_rpt_schd, plus SPI values (15256) from index_rpt_ev. It caches
 * them in hm under the key "objecttype_objectid_indextype". calc looks up the current object's
 * entries through getVO and getNumber and fills the shared context. Only the forecast columns
 * receive computed values.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;
import com.galnevia.business.indicator.vo.SchdVO;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SchdForecastCalc extends AbstractCalc {

	private HashMap hm = null;	
	private void  init() {
		hm = new HashMap();
		
		try
		{
			String realflag = "";		
	
			//实时
			if( realtime)
			{
				// Real-time mode limits all three queries to the current object.
				realflag = " and OBJECTTYPE="+obj.objecttype+" and OBJECTID="+obj.objectid; 
			}

			//计划工期
			Vector vec = dbm.executeQueryVector3("select objecttype, objectid, sorttype, indextype, sPLAN, ePLAN, DBASE "
													+ " from index_rpt_schd where sorttype = 2 and indextype = 2256"
													+realflag);

			Iterator it=vec.iterator();
			Hashtable pref = null;
						
			while (it.hasNext()) 
			{
				pref = (Hashtable) it.next();
				
				SchdVO vo = new SchdVO();
				
				vo.setStartDate(pref.get("SPLAN").toString());
				vo.setFinishDate(pref.get("EPLAN").toString());
				
				// Planned rows parse DBASE without a check, so a null or non-numeric value ends
				// the load in the catch block.
				vo.setDuration(Double.parseDouble(pref.get("DBASE").toString()));

				hm.put(pref.get("OBJECTTYPE").toString()+"_"+pref.get("OBJECTID").toString()+"_"+2256, vo);					
			}	
			
			//实际工期
			vec = dbm.executeQueryVector3("select objecttype, objectid, sorttype, indextype, sactual, eactual, Dactual "
					+ " from index_rpt_schd where sorttype = 2 and indextype = 2257"
					+realflag);

			it=vec.iterator();
						
			while (it.hasNext()) 
			{
				pref = (Hashtable) it.next();
				
				SchdVO vo = new SchdVO();
				
				Object sActual = pref.get("SACTUAL");
				Object eActual = pref.get("EACTUAL");
				Object dActual = pref.get("DACTUAL");
				
				// Blank or null actual fields are not set, so those fields keep the SchdVO
				// default.
				if( sActual != null && sActual.toString().trim().length() > 0)
					vo.setStartDate(sActual.toString());
				if( eActual != null && eActual.toString().trim().length() > 0)
					vo.setFinishDate(eActual.toString());
				
				if( dActual != null && dActual.toString().trim().length() > 0)
					vo.setDuration(Double.parseDouble(dActual.toString().trim()));

				hm.put(pref.get("OBJECTTYPE").toString()+"_"+pref.get("OBJECTID").toString()+"_"+2257, vo);					
			}	
			
			vec = dbm.executeQueryVector3("select objecttype, objectid, sorttype, indextype, spi from index_rpt_ev where sorttype = 15 and indextype = 15256"
					+ realflag);

			it=vec.iterator();
			pref = null;
						
			while (it.hasNext()) 
			{
				pref = (Hashtable) it.next();
				
				// The SPI is stored as its string form and parsed later by getNumber.
				hm.put(pref.get("OBJECTTYPE").toString()+"_"+pref.get("OBJECTID").toString()+"_"+15256, pref.get("SPI").toString());					
			}			
		}
		catch(Exception e)
		{
			// hm is not reset here, so a failed load keeps the rows put so far, and calc never
			// reloads them because hm is non-null.
			e.printStackTrace();
		}			
	}
	
	private double getNumber(String strKey)
	{
		double dret = 0;
		
		Object obj = hm.get(strKey);
		
		if( obj != null)
		{
			dret = Double.parseDouble(obj.toString());
		}
		
		return dret;
	}

	private SchdVO getVO(String strKey)
	{
		SchdVO vo = null;
		
		Object obj = hm.get(strKey);
		
		if( obj != null)
		{
			vo = (SchdVO)obj;
		}
		
		// An object with no row gets an empty SchdVO, so calc can always call its getters.
		if(vo == null)
			vo = new SchdVO();
		
		return vo;
	}

	@Override
	public void calc() {

		if( hm == null)
			init();

//记录原始指标进入数据库表
		context.setClrClause("delete from  index_rpt_schd where objecttype = "+obj.objecttype 
									+" and objectid = "+obj.objectid+" and sorttype = "+sorttype + " and indextype="+ indicatortype);

		context.setSrcName("index_rpt_schd");
		
		context.setFldList("objecttype,objectid,sorttype,indextype,sfirst,sbase,splan,sactual,sforcast"
				+ ",efirst,ebase,eplan,eactual,eforcast"
				+ ",dfirst,dbase,dplan,dactual,dforcast");
				
		double duration;
		
		SchdVO voPlan = getVO(obj.objecttype+"_"+obj.objectid+"_"+2256);
		SchdVO voActual = getVO(obj.objecttype+"_"+obj.objectid+"_"+2257);
		
		double dSPI = getNumber(obj.objecttype+"_"+obj.objectid+"_"+15256);
		
		// An SPI of 0, which is also what a missing SPI gives, keeps the planned duration.
		// Otherwise a planned 30 with SPI 0.75 forecasts 30/0.75 = 40.
		if( dSPI == 0)
		{
			duration = voPlan.getDuration();
		}
		else
		{
			duration = voPlan.getDuration()/dSPI;
		}
		
		StringBuffer sb = new StringBuffer();
		 
		sb.append(obj.objecttype).append(",").append(obj.objectid).append(",").append(sorttype).append(",").append(indicatortype);		
		
		sb.append(",").append("null").append(",").append("null").append(",").append("null").append(",").append("null")
		   .append(",").append(voActual.getStartDate() == null ? voPlan.getSQLStartDate() : voActual.getSQLStartDate());
		
		sb.append(",").append("null").append(",").append("null").append(",").append("null").append(",").append("null")
			.append(",").append(voActual.getFinishDate() == null ? voPlan.getSQLStartAddDays(duration) : voActual.getSQLStartAddDays(duration));
		
		// dfirst, dbase, dplan and dactual are written as 0, and only dforcast holds the computed
		// duration.
		sb.append(",").append("0").append(",").append("0").append(",").append("0").append(",").append("0").append(",").append(duration);
		
		context.setValList(sb.toString());
	}

	@Override
	public void calcStandard(int nShowStandard) {
	}
}
