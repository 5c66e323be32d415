/*
 * Provides each project's required start and end dates from pj_baseinfo as the plan schedule for
 * IndicatorSchdCalc. The first, base and actual schedules are always new empty SchdVO objects.
 * initSchd loads the map once; hasSchd and getSchdPlan look it up by the project id alone.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.IndicatorSchdCalc;
import com.galnevia.business.indicator.vo.SchdVO;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SchdReqCalc extends IndicatorSchdCalc {

	private HashMap hm = null;
	
	private void  init() {
		
		hm = new HashMap();
		
		try
		{
			String realflag = "";
		
			//实时
			if( realtime)
			{
				// Uses "where" rather than " and" because the query has no other condition;
				// without realtime every project row is loaded.
				realflag = " where projectid="+obj.objectid+" ";
			}
			
			SchdVO vo;
			StringBuffer sbuffer = new StringBuffer();
			
			sbuffer.append("select projectid, requirestartdate STARTDATE, requireenddate ENDDATE from pj_baseinfo").append(realflag);
		
			Vector vec = dbm.executeQueryVector3(sbuffer.toString());
			
			Iterator it=vec.iterator();
			Hashtable pref = null;
				
			while (it.hasNext()) 
			{
				pref = (Hashtable) it.next();
				
				vo = new SchdVO();
				vo.setStartDate(pref.get("STARTDATE").toString());
				vo.setFinishDate(pref.get("ENDDATE").toString());
				// The key is the bare project id, matched in hasSchd by objectid+"".
				hm.put(pref.get("PROJECTID").toString(), vo);				
			}				
		}
		catch(Exception e)
		{
			e.printStackTrace();
		}			
	}	

	@Override
	protected void initSchd() {
		if( hm == null)
			init();
	}

	@Override
	protected boolean hasSchd() {

		boolean bret = true;
		
		// The concatenation turns objectid into the same string form init used as the key.
		if( hm.get(obj.objectid+"") == null)
		{
			bret = false;
		}
		
		return bret;
	}
	
	@Override
	protected SchdVO getSchdFirst() {
		// A new empty object on each call, so callers can change it without touching any shared
		// state.
		return new SchdVO();
	}

	@Override
	protected SchdVO getSchdBase() {
		return new SchdVO();
	}

	@Override
	protected SchdVO getSchdPlan() {
		Object obj = hm.get(this.obj.objectid+"");
		
		if( obj != null)
		{
			return (SchdVO) obj;
		}
		
		return new SchdVO();
	}

	@Override
	protected SchdVO getSchdActual() {
		return new SchdVO();
	}
}
