/*
 * Supplies schedules built from project tasks to IndicatorSchdCalc. init runs three grouped
 * queries over tk_baseinfo rows that have delflag 0 and timesheetflag 0. The first gives the
 * current plan and actual spans. The other two give spans from tk_baseinfo_his at the project's
 * lowest task version (FIRST) and highest (BASE). The first query seeds empty FIRST and BASE
 * entries for each project, and the later queries replace them only where history rows exist.
 * hasSchd and the getters look up projectid plus a suffix and depend on initSchd having run.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.IndicatorSchdCalc;
import com.galnevia.business.indicator.vo.SchdVO;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

public class SchdTaskCalc extends IndicatorSchdCalc {

	/**
	 * Stays null until initSchd; the keys are the project id followed directly by PLAN, ACTUAL,
	 * FIRST or BASE.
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
				realflag = " and projectid="+obj.objectid+" ";
			}
			
			SchdVO vo;
			
			StringBuffer sbuffer = new StringBuffer();
			
			// The spans are the earliest start and the latest end across the project's undeleted
			// tasks that have timesheetflag 0.
			sbuffer.append("select projectid,min(PLANSTARTDATE) planstart ,max(PLANENDDATE) planend,min(ACTUALSTARTDATE) actualstart,max(ACTUALENDDATE) actualend");			
			sbuffer.append(" from tk_baseinfo where delflag=0 and timesheetflag=0 ").append(realflag).append(" and projectid is not null ");
			sbuffer.append("group by projectid");
		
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
				vo.setStartDate(pref.get("ACTUALSTART").toString());
				vo.setFinishDate(pref.get("ACTUALEND").toString());
				hm.put(pref.get("PROJECTID").toString()+"ACTUAL", vo);
				
				// Seeding here means a project with no history still gets empty FIRST and BASE
				// entries, and this step must run before the history queries, which overwrite
				// them.
				hm.put(pref.get("PROJECTID").toString()+"FIRST", new SchdVO());
				hm.put(pref.get("PROJECTID").toString()+"BASE", new SchdVO());
			}	
			
			if( realtime)
			{
				// Rebuilt with the alias a because the next queries join two tables that both have
				// projectid, so a bare column name would be ambiguous.
				realflag = " and a.projectid="+obj.objectid+" ";
			}

			//首版计划
			sbuffer = new StringBuffer();			
			// a is matched to b only by project, so each history row pairs with every current
			// task; this repeats rows but leaves min and max unchanged.
			sbuffer.append("select a.projectid")
			.append(", min(b.PLANSTARTDATE) FIRSTSTART,  max(b.PLANENDDATE) FIRSTEND")
			.append(" from tk_baseinfo a, tk_baseinfo_his b where a.delflag=0 and a.timesheetflag=0 ").append(realflag).append(" and a.projectid is not null ");
			
			sbuffer.append("and b.projectid=a.projectid and b.delflag=0 and b.timesheetflag=0 ");
			// Takes the lowest TASKVER among the project's undeleted history rows with
			// timesheetflag 0, so FIRST covers the earliest saved version.
			sbuffer.append("and b.TASKVER=(select min(c.TASKVER) from tk_baseinfo_his c where c.delflag=0 and c.timesheetflag=0 and c.projectid=a.projectid)");
			
			sbuffer.append(" group by a.projectid");
		
			vec = dbm.executeQueryVector3(sbuffer.toString());
							
			it=vec.iterator();
			pref = null;
				
			while (it.hasNext()) 
			{
				pref = (Hashtable) it.next();
				
				vo = new SchdVO();
				vo.setStartDate(pref.get("FIRSTSTART").toString());
				vo.setFinishDate(pref.get("FIRSTEND").toString());
				hm.put(pref.get("PROJECTID").toString()+"FIRST", vo);
			}				

			//基准
			sbuffer = new StringBuffer();			
			sbuffer.append("select a.projectid")
			.append(", min(b.PLANSTARTDATE) BASESTART,  max(b.PLANENDDATE) BASEEND")
			.append(" from tk_baseinfo a, tk_baseinfo_his b where a.delflag=0 and a.timesheetflag=0 ").append(realflag).append(" and a.projectid is not null ");
			
			sbuffer.append("and b.projectid=a.projectid and b.delflag=0 and b.timesheetflag=0 ");
			// Same as the first-version query but with max(TASKVER), so BASE covers the newest
			// saved version.
			sbuffer.append("and b.TASKVER=(select max(c.TASKVER) from tk_baseinfo_his c where c.delflag=0 and c.timesheetflag=0 and c.projectid=a.projectid)");
			
			sbuffer.append(" group by a.projectid");
		
			vec = dbm.executeQueryVector3(sbuffer.toString());
							
			it=vec.iterator();
			pref = null;
				
			while (it.hasNext()) 
			{
				pref = (Hashtable) it.next();
				
				vo = new SchdVO();
				vo.setStartDate(pref.get("BASESTART").toString());
				vo.setFinishDate(pref.get("BASEEND").toString());
				hm.put(pref.get("PROJECTID").toString()+"BASE", vo);
			}							
		}
		catch(Exception e)
		{
			// A failure part way through can leave some projects with only the seeded empty FIRST
			// or BASE, and initSchd will not reload them.
			e.printStackTrace();
		}			
	}	

	@Override
	protected void initSchd() {
		// Loads only once; the realtime flag and obj at this first call decide which projects are
		// cached.
		if( hm == null)
			init();
	}

	@Override
	protected boolean hasSchd() {

		boolean bret = true;
		
		// Only PLAN is checked; the first query writes all four keys for each project it returns.
		if( hm.get(obj.objectid+"PLAN") == null)
		{
			bret = false;
		}
		
		return bret;
	}
	
	@Override
	protected SchdVO getSchdFirst() {
		// The local obj hides the inherited field, so this.obj supplies the id. A missing key
		// returns a new empty SchdVO.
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
