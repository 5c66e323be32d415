/*
 * Derives a light for a project from its recent milestones in both the current plan (pj_phase) and
 * the latest history version (pj_phase_his). For each qualifying project, getMiles stores up to
 * six milestone rows in hm under "projectid_a1" … "projectid_c2". getNear and getFar then choose
 * between plan and history per group, and getBad combines the chosen lights by taking the maximum.
 * The result is stored as a LightVO under the bare project id. calc rebuilds everything on each
 * call, writes the value list and, for project types, sets a source name obtained from
 * PJIndictorContext.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.imp.PJIndictorContext;
import com.galnevia.business.indicator.inf.AbstractCalc;
import com.galnevia.business.indicator.vo.LightVO;
import com.galnevia.business.indicator.vo.LimitVO;
import com.galnevia.business.indicator.vo.SchdVO;

import java.text.DecimalFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 中视图指标-近期节点灯色算法类
 */
public class ALGOLRecentMile extends AbstractCalc {
	/**
	 * Holds MilestoneLight values under suffixed keys and LightVO values under the bare project
	 * id. Only initProject assigns it, creating a fresh map each time.
	 */
	private HashMap hm = null;
	/**
	 * Captured once at construction, so every comparison made by this instance measures against
	 * the same day, even across later calc calls.
	 */
	private Date now = SchdVO.getToday();
	
	/**
	 * Both fields keep the raw column text; light is parsed to int only in getLight.
	 */
	private class MilestoneLight {
		private String plandate;
		private String light;
	}
	
	/**
	 * 比较A和B两个节点的日期与当前日期的距离，取较近者
	 * @param a 节点键
	 * @param b 节点键
	 * @return 0=A、B与当前日期一样远；1=A较近或B不存在；2=B较近或A不存在
	 */
	private int getNear(String a, String b) {
		// An entry that is missing, or has an empty date, counts as absent. Because A is checked
		// first, a call where both are absent returns 2. Example: A is 3 days from now and B is 5
		// days away, so the result is 1.
		String a1date = "";
		Object alight = hm.get(a);
		if(alight != null) {
			a1date = ((MilestoneLight)alight).plandate;
		}
		
		String b1date = "";
		Object blight = hm.get(b);
		if(blight != null) {
			b1date = ((MilestoneLight)blight).plandate;
		}
		
		int rtn = 0;
		if(a1date.length() == 0) {
			rtn = 2;
			
		} else if(b1date.length() == 0) {
			rtn = 1;
			
		} else {
			int aans = Math.abs(SchdVO.getNap(a1date, now));
			int bans = Math.abs(SchdVO.getNap(b1date, now));
			
			if(aans > bans) {
				rtn = 2;
				
			} else if(aans < bans) {
				rtn = 1;
			}
		}
		
		return rtn;
	}
	
	/**
	 * 比较A和B两个节点的日期与当前日期的距离，取较远者
	 * @param a 节点键
	 * @param b 节点键
	 * @return 0=A、B与当前日期一样远；1=A较远或B不存在；2=B较远或A不存在
	 */
	private int getFar(String a, String b) {
		// Same absence rules as getNear with the comparison reversed. Example: A is 3 days away
		// and B is 5, so the result is 2. Both absent gives 2.
		String a1date = "";
		Object alight = hm.get(a);
		if(alight != null) {
			a1date = ((MilestoneLight)alight).plandate;
		}
		
		String b1date = "";
		Object blight = hm.get(b);
		if(blight != null) {
			b1date = ((MilestoneLight)blight).plandate;
		}
		
		int rtn = 0;
		if(a1date.length() == 0) {
			rtn = 2;
			
		} else if(b1date.length() == 0) {
			rtn = 1;
			
		} else {
			int aans = Math.abs(SchdVO.getNap(a1date, now));
			int bans = Math.abs(SchdVO.getNap(b1date, now));
			
			if(aans > bans) {
				rtn = 1;
				
			} else if(aans < bans) {
				rtn = 2;
			}
		}
		
		return rtn;
	}
	
	/**
	 * 获得节点灯色
	 * @param indicator 节点键
	 * @return 节点灯色，节点不存在时为0
	 */
	private int getLight(String indicator) {
		// A light that is not an integer throws NumberFormatException, which ends the whole
		// project loop in initProject.
		int rtn = 0;
		
		Object obj = hm.get(indicator);
		if(obj != null) {
			rtn = Integer.parseInt(((MilestoneLight)obj).light);
		}
		
		return rtn;
	}
	
	/**
	 * 获得最差灯色
	 * @param a 灯色A
	 * @param b 灯色B
	 * @return 最差灯色
	 */
	private int getBad(int a, int b) {
		// The larger number is treated as the worse light; for example, 1 and 3 give 3.
		return Math.max(a, b);
	}
	
	/**
	 * 根据当前日期获得项目当前计划及最新历史版本中的近期节点
	 * @param objid 项目ID
	 */
	private void getMiles(String objid) {
		// Each query keeps only its first ordered row (rownum = 1), so each key gets at most one
		// entry. Ties on date are broken by indicator1 descending, so the higher light wins.
		// Failure of any query skips the rest, but entries already put stay in hm.
		try {
			String sql = "";
			
			// a1
			sql = "select objectid, light, planstartdate "
				+ "from ("
				+ "select a.projectid objectid, b.indicator1 light, a.actualstartdate planstartdate "
				+ "from pj_phase a, indicator_rpt b "
				+ "where a.delflag = 0 and a.phaseorstep=3 and b.objecttype=23 and b.objectid=a.phaseid "
				+ "and a.projectid=" + objid + " and a.actualstartdate is not null "
				+ "and a.planstartdate<" + SchdVO.getSQLDate(now) + " order by a.planstartdate desc, b.indicator1 desc) "
				+ "where rownum = 1";
			
			// a1 is the started milestone (phaseorstep=3) with the latest plan start before today.
			// The date it stores is the actual start date.
			Vector list = dbm.executeQueryVector3(sql);
			
			for(int i=0;i<list.size();i++) {
				Hashtable temp = (Hashtable)list.get(i);
				
				MilestoneLight ml = new MilestoneLight();
				ml.plandate = temp.get("PLANSTARTDATE").toString();
				ml.light = temp.get("LIGHT").toString();
				
				hm.put(temp.get("OBJECTID").toString() + "_" + "a1", ml);
			}
			
			// b1
			sql = "select objectid, light, planstartdate "
				+ "from ("
				+ "select a.projectid objectid, b.indicator1 light, a.planstartdate "
				+ "from pj_phase a, indicator_rpt b "
				+ "where a.delflag = 0 and a.phaseorstep=3 and b.objecttype=23 and b.objectid=a.phaseid "
				+ "and a.projectid=" + objid + " and a.actualstartdate is null "
				+ "and a.planstartdate<" + SchdVO.getSQLDate(now) + " order by a.planstartdate asc, b.indicator1 desc) "
				+ "where rownum = 1";
			
			// b1 is the unstarted milestone with the earliest plan start before today.
			list = dbm.executeQueryVector3(sql);
			
			for(int i=0;i<list.size();i++) {
				Hashtable temp = (Hashtable)list.get(i);
				
				MilestoneLight ml = new MilestoneLight();
				ml.plandate = temp.get("PLANSTARTDATE").toString();
				ml.light = temp.get("LIGHT").toString();
				
				hm.put(temp.get("OBJECTID").toString() + "_" + "b1", ml);
			}
			
			// c1
			sql = "select objectid, light, planstartdate "
				+ "from ("
				+ "select pa.projectid objectid, pb.indicator1 light, pa.planstartdate "
				+ "from pj_phase pa, indicator_rpt pb "
				+ "where pa.delflag = 0 and pa.phaseorstep=3 and pb.objecttype=23 and pb.objectid=pa.phaseid "
				+ "and pa.projectid=" + objid + " and pa.actualstartdate is not null "
				+ "and pa.planstartdate < (select planstartdate from "
				+ "(select a.projectid objectid, b.indicator1 light, a.planstartdate from pj_phase a, indicator_rpt b where a.delflag = 0 and a.phaseorstep=3 "
				+ "and b.objecttype=23 and b.objectid=a.phaseid "
				+ "and a.projectid=" + objid + " and a.actualstartdate is null "
				+ "and a.projectid = " + objid + " and a.planstartdate<" + SchdVO.getSQLDate(now) + " order by a.planstartdate asc) "
				+ "where rownum = 1)"
				+ " order by pa.planstartdate desc, pb.indicator1 desc) "
				+ "where rownum = 1";
			
			// c1 is the latest started milestone whose plan start precedes that of the b1
			// milestone. No row comes back when no b1 exists.
			list = dbm.executeQueryVector3(sql);
			
			for(int i=0;i<list.size();i++) {
				Hashtable temp = (Hashtable)list.get(i);
				
				MilestoneLight ml = new MilestoneLight();
				ml.plandate = temp.get("PLANSTARTDATE").toString();
				ml.light = temp.get("LIGHT").toString();
				
				hm.put(temp.get("OBJECTID").toString() + "_" + "c1", ml);
			}
			
			// a2
			sql = "select objectid, light, planstartdate "
				+ "from ("
				+ "select a.projectid objectid, b.indicator1 light, a.actualstartdate planstartdate "
				+ "from pj_phase_his a, indicator_rpt b "
				+ "where a.delflag = 0 and a.phaseorstep=3 and b.objecttype=23 and b.objectid=a.phaseid "
				+ "and a.projectid=" + objid + " and a.projectver=(select max(c.projectver) from pj_phase_his c where c.projectid = a.projectid) "
				+ "and exists(select d.phaseid from pj_phase d where d.projectid = a.projectid and d.phaseid=a.phaseid and d.delflag = 0) "
				+ "and a.actualstartdate is not null and a.planstartdate<" + SchdVO.getSQLDate(now) + " order by a.planstartdate desc, b.indicator1 desc) "
				+ "where rownum = 1";
			
			// a2, b2 and c2 repeat a1, b1 and c1 against the highest projectver in pj_phase_his.
			// They are limited to phases still present and not deleted in pj_phase.
			list = dbm.executeQueryVector3(sql);
			
			for(int i=0;i<list.size();i++) {
				Hashtable temp = (Hashtable)list.get(i);
				
				MilestoneLight ml = new MilestoneLight();
				ml.plandate = temp.get("PLANSTARTDATE").toString();
				ml.light = temp.get("LIGHT").toString();
				
				hm.put(temp.get("OBJECTID").toString() + "_" + "a2", ml);
			}
			
			// b2
			sql = "select objectid, light, planstartdate "
				+ "from ("
				+ "select a.projectid objectid, b.indicator1 light, a.planstartdate "
				+ "from pj_phase_his a, indicator_rpt b "
				+ "where a.delflag = 0 and a.phaseorstep=3 and b.objecttype=23 and b.objectid=a.phaseid "
				+ "and a.projectid=" + objid + " and a.projectver=(select max(c.projectver) from pj_phase_his c where c.projectid = a.projectid) "
				+ "and exists(select d.phaseid from pj_phase d where d.projectid = a.projectid and d.phaseid=a.phaseid and d.delflag = 0) "
				+ "and a.actualstartdate is null "
				+ "and a.planstartdate<" + SchdVO.getSQLDate(now) + " order by a.planstartdate asc, b.indicator1 desc) "
				+ "where rownum = 1";
			
			list = dbm.executeQueryVector3(sql);
			
			for(int i=0;i<list.size();i++) {
				Hashtable temp = (Hashtable)list.get(i);
				
				MilestoneLight ml = new MilestoneLight();
				ml.plandate = temp.get("PLANSTARTDATE").toString();
				ml.light = temp.get("LIGHT").toString();
				
				hm.put(temp.get("OBJECTID").toString() + "_" + "b2", ml);
			}
			
			// c2
			sql = "select objectid, light, planstartdate "
				+ "from ("
				+ "select pa.projectid objectid, pb.indicator1 light, pa.planstartdate "
				+ "from pj_phase_his pa, indicator_rpt pb "
				+ "where pa.delflag = 0 and pa.phaseorstep=3 and pb.objecttype=23 and pb.objectid=pa.phaseid "
				+ "and pa.projectid=" + objid + " and pa.actualstartdate is not null "
				+ "and pa.projectver=(select max(pc.projectver) from pj_phase_his pc where pc.projectid = pa.projectid) "
				+ "and exists(select pd.phaseid from pj_phase pd where pd.projectid = pa.projectid and pd.phaseid=pa.phaseid and pd.delflag = 0) "
				+ "and pa.planstartdate < (select planstartdate from "
				+ "(select a.projectid objectid, b.indicator1 light, a.planstartdate from pj_phase_his a, indicator_rpt b where a.delflag = 0 and a.phaseorstep=3 "
				+ "and b.objecttype=23 and b.objectid=a.phaseid "
				+ "and a.projectid=" + objid + " and a.projectver=(select max(c.projectver) from pj_phase_his c where c.projectid = a.projectid) "
				+ "and exists(select d.phaseid from pj_phase d where d.projectid = a.projectid and d.phaseid=a.phaseid and d.delflag = 0) "
				+ "and a.actualstartdate is null "
				+ "and a.projectid = " + objid + " and a.planstartdate<" + SchdVO.getSQLDate(now) + " order by a.planstartdate asc) "
				+ "where rownum = 1)"
				+ " order by pa.planstartdate desc, pb.indicator1 desc) "
				+ "where rownum = 1";
			
			list = dbm.executeQueryVector3(sql);
			
			for(int i=0;i<list.size();i++) {
				Hashtable temp = (Hashtable)list.get(i);
				
				MilestoneLight ml = new MilestoneLight();
				ml.plandate = temp.get("PLANSTARTDATE").toString();
				ml.light = temp.get("LIGHT").toString();
				
				hm.put(temp.get("OBJECTID").toString() + "_" + "c2", ml);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	private void initProject() {
		// 取当前计划与历史版本中近期节点灯色的最差值
		hm = new HashMap();
		
		try {
			String sql = "";
			if(realtime) {
				sql = " and projectid=" + String.valueOf(obj.objectid) + " ";
			}
			
			// The query selects undeleted projects of type 0 or 1 whose status is enabled for
			// sorttype 1 and indextype 5. It also selects projects whose status has no config
			// entry at all, provided the category -1 entry is enabled.
			sql = "select type, PROJECTID objectid "
				+ "from pj_baseinfo where delflag = 0 and type in (0,1)" + sql
				+ " and (projectstatusid in (select category from obj_indicator_cfg where objecttype in (0,1) and sorttype=1 and indextype=5 and flag = 1) "
				+ "or (projectstatusid not in (select category from obj_indicator_cfg where objecttype in (0,1) ) "
				+ "and exists(select category from obj_indicator_cfg where objecttype in (0,1) and category=-1 and sorttype=1 and indextype=5 and flag = 1)))";
			
			Vector plist = dbm.executeQueryVector3(sql);
			for(int i=0;i<plist.size();i++) {
				Hashtable temp = (Hashtable)plist.get(i);
				
				// This must run first, since getNear, getFar and getLight read only the keys it
				// fills.
				getMiles(temp.get("OBJECTID").toString());

				// The a group keeps the closer of plan and history, while the b group keeps the
				// farther one.
				int near = getNear(temp.get("OBJECTID").toString() + "_" + "a1", temp.get("OBJECTID").toString() + "_" + "a2");
				int far = getFar(temp.get("OBJECTID").toString() + "_" + "b1", temp.get("OBJECTID").toString() + "_" + "b2");
				
				// For example, a result of 1 builds key "id_a1". A tie (0) takes the worse of
				// both: a1 light 1 and a2 light 3 give 3.
				int nearlight = (near == 0) ? getBad(getLight(temp.get("OBJECTID").toString() + "_" + "a1"), getLight(temp.get("OBJECTID").toString() + "_" + "a2")) :
					getLight(temp.get("OBJECTID").toString() + "_" + "a" + near);
				int farlight = (far == 0) ? getBad(getLight(temp.get("OBJECTID").toString() + "_" + "b1"), getLight(temp.get("OBJECTID").toString() + "_" + "b2")) :
					getLight(temp.get("OBJECTID").toString() + "_" + "b" + far);
				
				// The c group reuses the b group's choice, so c is taken from the same source,
				// plan or history, as b.
				int farlightc = (far == 0) ? getBad(getLight(temp.get("OBJECTID").toString() + "_" + "c1"), getLight(temp.get("OBJECTID").toString() + "_" + "c2")) :
					getLight(temp.get("OBJECTID").toString() + "_" + "c" + far);
				
				LightVO vo = new LightVO();
				vo.variance = 0;
				// For example, nearlight 1, farlight 2 and farlightc 0 give indicator 2.
				vo.indicator = getBad(nearlight, getBad(farlight, farlightc));
				vo.description = "";
				hm.put(temp.get("OBJECTID").toString(), vo);
			}
			
		} catch(Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * For other object types, hm keeps whatever an earlier call left in it.
	 */
	protected void init() {
		if(obj.objecttype == 0 || 
				obj.objecttype == 1) {
			initProject();
		}
	}
	
	/**
	 * 计算指标值
	 * @param limit 阈值
	 */
	public void calc(Object limit) {
		if(limit instanceof LimitVO)
			calc((LimitVO)limit);
	}
	
	public void calc() {
	}
	
	public void calc(LimitVO limit) {
		// The queries rerun on every calc.
		init();
		
		if(hm.get(String.valueOf(obj.objectid)) == null)
			return;
		
		LightVO vo = (LightVO)hm.get(String.valueOf(obj.objectid));
		
		// Variance is always 0 here, so varistr is "0" plus any unit, for example "0天".
		DecimalFormat df = new DecimalFormat("#.##");
		
		StringBuffer sbVari = new StringBuffer();
		sbVari.append(df.format(vo.variance));
		
		switch(limit.valtype) {
		case 0:
			sbVari.append("%");
			break;
			
		case 1:
			sbVari.append("天");
			break;
			
		case 2:
			sbVari.append("个");
			break;
		}
		
		StringBuffer valList = new StringBuffer();
		// The description is taken from limit.description, not from the empty description on the
		// LightVO.
		valList.append("variance=").append(vo.variance)
		.append(",indicator=").append(vo.indicator)
		.append(",description='").append(limit.description).append("'")
		.append(",varistr='").append(sbVari).append("'")
		.append(",indiname='").append(limit.indicatorname).append("'");
		
		context.setValList(valList.toString());
		
		// The source name is looked up only for object types 0 and 1, passing objectid, sorttype
		// and the computed indicator and variance.
		if(obj.objecttype == 0 || 
				obj.objecttype == 1) {
			
			PJIndictorContext pcc = PJIndictorContext.getInstance();
			String source = pcc.getProjectIndicator(obj.objectid, 
					sorttype, vo.indicator, vo.variance);
			context.setSrcName(source);
		}
	}
	
	public void calcStandard(int indicator) {
	}
}
