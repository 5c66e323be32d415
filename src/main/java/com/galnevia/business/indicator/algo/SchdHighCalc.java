/*
 * Supplies project schedules built from phase data to IndicatorSchdCalc through its initSchd,
 * hasSchd and getSchd hooks. One grouped query over pj_phase gives each project's plan and actual
 * spans. It also gives the spans from pj_phase_his at the lowest project version and at the
 * highest. init stores four SchdVO per project under projectid plus "PLAN", "FIRST", "BASE" or
 * "ACTUAL". hasSchd and the getters read hm with no null check, so initSchd must have built it
 * first.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.IndicatorSchdCalc;
import com.galnevia.business.indicator.vo.SchdVO;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SchdHighCalc extends IndicatorSchdCalc{

	/**
	 * Stays null until initSchd; the keys have no separator between the id and the suffix, e.g.
	 * "42PLAN".
	 */
	private HashMap hm = null;
	
	private void  init() {
		
		hm = new HashMap();
		
		try
		{
			String realflag = "";
		
			//实时
			if( realtime)
			{
				// Without realtime every project with phases is loaded; only the obj and flag at
				// the first initSchd decide this.
				realflag = " and projectid="+obj.objectid+" ";
			}
			
			SchdVO vo;
			StringBuffer sbuffer = new StringBuffer();
			
			// The plan and actual spans take the earliest start and the latest end across the
			// project's undeleted phases.
			sbuffer.append("select projectid,min(PLANSTARTDATE) planstart ,max(PLANENDDATE) planend,min(ACTUALSTARTDATE) actualstart,max(ACUTALENDDATE) actualend");
			// Correlated subqueries take the span of the undeleted history phases at one project
			// version: min(projectver) gives the first-version span, and the later pair uses
			// max(projectver) for the base span.
			sbuffer.append(",(select min(PLANSTARTDATE) from pj_phase_his where projectid=pj_phase.projectid and delflag=0 ");
			sbuffer.append("and projectver=(select min(projectver) from pj_phase_his where delflag=0 and projectid=pj_phase.projectid)) firststart");
			sbuffer.append(",(select max(PLANENDDATE) from pj_phase_his where projectid=pj_phase.projectid and delflag=0 ");
			sbuffer.append("and projectver=(select min(projectver) from pj_phase_his where delflag=0 and projectid=pj_phase.projectid)) firstend");			
			sbuffer.append(",(select min(PLANSTARTDATE) from pj_phase_his where projectid=pj_phase.projectid and delflag=0 ");
			sbuffer.append("and projectver=(select max(projectver) from pj_phase_his where delflag=0 and projectid=pj_phase.projectid)) basestart");
			sbuffer.append(",(select max(PLANENDDATE) from pj_phase_his where projectid=pj_phase.projectid and delflag=0 ");
			sbuffer.append("and projectver=(select max(projectver) from pj_phase_his where delflag=0 and projectid=pj_phase.projectid)) baseend");			
			
			sbuffer.append(" from pj_phase where delflag=0 and projectid is not null ").append(realflag).append(" group by projectid");			
		
			Vector vec = dbm.executeQueryVector3(sbuffer.toString());
			
			Iterator it=vec.iterator();
			Hashtable pref = null;
				
			while (it.hasNext()) 
			{
				pref = (Hashtable) it.next();
				
				vo = new SchdVO();
				vo.setStartDate(pref.get("PLANSTART").toString());
				vo.setFinishDate(pref.get("PLANEND").toString());
				hm.put(pref.get("PROJECTID").toString()+"PLAN", vo);
				
				vo = new SchdVO();
				vo.setStartDate(pref.get("FIRSTSTART").toString());
				vo.setFinishDate(pref.get("FIRSTEND").toString());
				hm.put(pref.get("PROJECTID").toString()+"FIRST", vo);

				vo = new SchdVO();
				vo.setStartDate(pref.get("BASESTART").toString());
				vo.setFinishDate(pref.get("BASEEND").toString());
				hm.put(pref.get("PROJECTID").toString()+"BASE", vo);

				vo = new SchdVO();
				vo.setStartDate(pref.get("ACTUALSTART").toString());
				vo.setFinishDate(pref.get("ACTUALEND").toString());
				hm.put(pref.get("PROJECTID").toString()+"ACTUAL", vo);
			}	
		}
		catch(Exception e)
		{
			// A failure leaves hm partly filled, and because hm is not null, initSchd will not
			// reload it.
			e.printStackTrace();
		}			
	}	

	@Override
	protected void initSchd() {
		// Loads only on the first call, so every later object looks up the same cached map.
		if( hm == null)
			init();
	}

	@Override
	protected boolean hasSchd() {

		boolean bret = true;
		
		// Only the PLAN entry is checked; init puts all four entries together, so a project that
		// has PLAN also has the other three.
		if( hm.get(obj.objectid+"PLAN") == null)
		{
			bret = false;
		}
		
		return bret;
	}
	
	@Override
	protected SchdVO getSchdFirst() {
		// The local obj hides the inherited field, so the key is built from this.obj. A missing
		// key gives a new empty SchdVO instead of null.
		Object obj = hm.get(this.obj.objectid+"FIRST");
		
		if( obj != null)
		{
			return (SchdVO) obj;
		}
		
		return new SchdVO();
	}

	@Override
	protected SchdVO getSchdBase() {
		Object obj = hm.get(this.obj.objectid+"BASE");
		
		if( obj != null)
		{
			return (SchdVO) obj;
		}
		
		return new SchdVO();
	}

	@Override
	protected SchdVO getSchdPlan() {
		Object obj = hm.get(this.obj.objectid+"PLAN");
		
		if( obj != null)
		{
			return (SchdVO) obj;
		}
		
		return new SchdVO();
	}

	@Override
	protected SchdVO getSchdActual() {
		Object obj = hm.get(this.obj.objectid+"ACTUAL");
		
		if( obj != null)
		{
			return (SchdVO) obj;
		}
		
		return new SchdVO();
	}
}
