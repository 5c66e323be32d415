/*
 * Queues requests to recompute a project's indicators as rows in pj_indicator_msg, then drains
 * that queue and refreshes one pj_indicator_view row per project. publish works out the project a
 * request belongs to and setMsg writes the row. monitor, guarded by a static running flag shared
 * by all instances, calls dealRequests, which reads every queued row, runs deal on each and
 * deletes the rows that succeeded. deal runs a chain of IndicatorService recalculations chosen by
 * the request type, then combinIndicator reads the stored results back and writes them to the view
 * in one batch.
 */
package com.galnevia.process.wbs.project;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.indicator.IndicatorService;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.SQLUtils;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ProjectIndicator {

	/**
	 * Static, so every instance writes to the same "ProjectIndicator" logger.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			"ProjectIndicator");
	private DBManager dbm;
	/**
	 * Static, so one run in progress blocks monitor calls made through any other instance, not
	 * just this one.
	 */
	private static boolean running = false;
	/**
	 * Set only at the start of dealRequests, so the calc helpers below depend on that call having
	 * happened first.
	 */
	private IndicatorService isrv;
	
	/**
	 * Request types stored in the type column of pj_indicator_msg; deal switches on these values.
	 */
	public static final int TYPE_ESTIMATE = 0;
	public static final int TYPE_APPLYRES = 1;
	public static final int TYPE_CAPITATION = 2;
	public static final int TYPE_WBS = 3;
	public static final int TYPE_HIGHPLAN = 4;
	public static final int TYPE_TIMESHEET = 5;
	public static final int TYPE_COST = 6;
	public static final int TYPE_INCOME = 7;
	public static final int TYPE_RISK = 8;
	public static final int TYPE_CONTRACT = 9;
	public static final int TYPE_PHASE = 10;
	public static final int TYPE_MILESTONE = 11;
	public static final int TYPE_BASE = 12;
	public static final int TYPE_NONE = -1;
	
	
	public ProjectIndicator(DBManager dbm){
		this.dbm = dbm;
	}
	
	/**
	 * Lets callers see whether some monitor pass is currently draining the queue.
	 */
	public static boolean isRunning(){
		return running;
	}
	
	/**
	 * Writes one queue row for the given id and type, choosing the insert form from the
	 * jdbc.dbtype configuration value.
	 */
	private void setMsg(int id,int type) throws Exception{
		log.info("发布指标计算请求["+id+","+type+"]");
		String dbtype = Environment.getInstance()
		.getParameter("jdbc.dbtype").getValue();
		// For sqlserver the id column is left out of the insert; every other dbtype first takes
		// the next value of seq_pj_indicator_msg and writes it as the id.
		if (dbtype.equalsIgnoreCase("sqlserver")) {
			dbm.insert("insert into pj_indicator_msg(projectid,type) values(" + id
					+ "," + type + ")");
		} else if (dbtype.equalsIgnoreCase("oracle")) {
			long pkid = dbm.executeQueryLong("select seq_pj_indicator_msg.nextval from dual");
			dbm.insert("insert into pj_indicator_msg(id, projectid,type) values(" + pkid + "," + id + "," + type + ")");
		} else {
			long pkid = dbm.executeQueryLong("select seq_pj_indicator_msg.nextval from dual");
			dbm.insert("insert into pj_indicator_msg(id, projectid,type) values(" + pkid + "," + id + "," + type + ")");
		}
	}
	
	/**
	 * Maps the caller's id to the project id(s) to queue; for most types the id is queued
	 * unchanged, so a phase or milestone request still carries its phase id and deal resolves it
	 * later.
	 */
	public void publish(int id,int type)throws Exception{
		int projectid = id;
		// For a risk request the id is a workitem_92 row; its projectid is queued instead, and
		// nothing is queued when that lookup gives zero or less.
		if(type == ProjectIndicator.TYPE_RISK){
			projectid = dbm.executeQueryInt("select projectid from workitem_92 where id=" + projectid);
			if(projectid <= 0)return;
		}else if(type == ProjectIndicator.TYPE_CONTRACT){
			Vector vec =  dbm.executeQueryVector3("select projectid from fin_cbs_wbs_relation where contractid=" + projectid);
			for(Iterator it = vec.iterator(); it.hasNext(); ){
				Hashtable ht = (Hashtable)it.next();
				setMsg(Integer.parseInt(ht.get("PROJECTID").toString()),type);
			}
			return;
		}
		setMsg(projectid,type);
	}
	
	/**
	 * Does nothing if a pass is already running.
	 */
	public void monitor()throws Exception{
		if(running)return;
		running = true;
		// The flag is cleared however the run ends, so a run that fails does not stop the later ones.
		try{
			dealRequests();
		}finally{
			running = false;
		}
	}
	
	/**
	 * Handles one snapshot of the queue; only ids read by the select below are collected, so rows
	 * queued while the pass runs stay for the next pass.
	 */
	private void dealRequests()throws Exception{
		// A new IndicatorService is made for each pass, and every calc helper reached through deal
		// uses it.
		this.isrv = new IndicatorService(dbm);
		Vector vec = dbm.executeQueryVector3("select id, projectid, type from pj_indicator_msg");
		int size = vec.size();
		if(size == 0){
			return;
		}
		
		log.info("开始处理指标计算请求，共["+size+"]条");
		// Collects the ids of handled rows as a comma list, e.g. rows 5, 6 and 7 with 6 failing
		// give "5,7".
		StringBuffer idbuf = new StringBuffer();
		for(Iterator it = vec.iterator(); it.hasNext(); ){
			Hashtable ht = (Hashtable)it.next();
			try{
				// The TYPE column decides which branch of deal runs, and PROJECTID is whatever id
				// publish queued for that type.
				deal(Integer.parseInt(ht.get("PROJECTID").toString()), Integer.parseInt(ht.get("TYPE").toString()));
			}catch(Exception e){
				log.info("处理指标计算请求失败["+ht.get("ID")+"]: "+e);
				continue;
			}
			if(idbuf.length()>0)idbuf.append(",");
			idbuf.append(ht.get("ID").toString());
		}
		// The delete runs only after every request was dealt with. A request whose deal() throws
		// is logged and left in the table, so it is tried again next time; the others are removed.
		if(idbuf.length()>0){
			dbm.delete("delete from pj_indicator_msg where "+(new SQLUtils()).convertInStatement("id", idbuf.toString()));
		}
		
		log.info("结束处理指标计算请求，共["+size+"]条");
	}
	
	/**
	 * Each case recalculates the indicators its request type touches, in the listed order, and
	 * then the view is rebuilt for the request's project.
	 */
	private void deal(int id,int type)throws Exception{
		log.info("开始处理项目["+id+"]指标["+type+"]");
		switch(type){
		case TYPE_ESTIMATE:
			calcEstimateWork(id);
			calcIncEstimateWork(id);
			calcDeriveInc(id);
			calcWorkLight(id);
			break;
		case TYPE_APPLYRES:
			calcApplyResourceWork(id);
			calcIncPlanWork(id);
			calcDeriveInc(id);
			calcWorkLight(id);
			break;
		case TYPE_CAPITATION:
			calcCapitationWork(id);
			calcIncEstimateWork(id);
			calcIncPlanWork(id);
			calcIncActualWork(id);
			calcDeriveInc(id);
			calcWorkLight(id);
			break;
		case TYPE_TIMESHEET:
			calcTimesheetWork(id);
			calcIncActualWork(id);
			calcDeriveInc(id);
			calcWorkLight(id);
			break;
		case TYPE_WBS:
			calcWBSWork(id);
			calcWBSDur(id);
			calcWBSCP(id);
			calcIncEstimateWork(id);
			calcIncPlanWork(id);
			calcIncActualWork(id);
			calcIncPlanDur(id);
			calcIncCP(id);
			calcDeriveInc(id);
			calcLight(id);
			break;
		case TYPE_PHASE:
			// Phase requests carry a phase id, so the owning project is looked up first;
			// reassigning id makes combinIndicator below rebuild the project's row, not one keyed
			// by the phase id.
			int projectid = dbm.executeQueryInt("select projectid from pj_phase where phaseid=" + id);
			calcCurPhase(projectid);
			id = projectid;
			break;
		case TYPE_HIGHPLAN:
			calcHighDur(id);
			calcIncPlanDur(id);
			calcSchdLight(id);
			break;
		case TYPE_BASE:
			calcEV(id);
			calcDurCP(id);
			calcCostCP(id);
			calcWorkCP(id);
			calcIncCP(id);
			calcIncForecastWork(id);
			calcIncForcastDur(id);
			calcDeriveInc(id);
			calcLight(id);
			break;
		case TYPE_COST:
			calcPlanCost(id);
			calcActualCost(id);
			calcCostLight(id);
			break;
		case TYPE_INCOME:
			calcIncomeLight(id);
			break;
		case TYPE_RISK:
			calcRiskLight(id);
			break;
		case TYPE_CONTRACT:
			calcMoneyLight(id);
			break;
		case TYPE_MILESTONE:
			// Same phase-to-project lookup as TYPE_PHASE, and the later calls all use the project
			// id.
			projectid = dbm.executeQueryInt("select projectid from pj_phase where phaseid=" + id);
			calcMilestoneCP(projectid);
			calcIncCP(projectid);
			calcWorkLight(projectid);
			id = projectid;
			break;
		}
		combinIndicator(id);
		log.info("结束处理项目["+id+"]指标["+type+"]");
	}
	
	/**
	 * Reads the stored indicator values for a project and writes them into its pj_indicator_view
	 * row, updating when a row exists and inserting otherwise.
	 */
	private void combinIndicator(int projectid)throws Exception{
		// Decides between the update and insert forms below; zero means the project has no view
		// row yet.
		int indicatorcount = dbm.executeQueryInt("select count(projectid) from pj_indicator_view where projectid="+projectid);
		
		StringBuffer viewsql = new StringBuffer();
		// Every value starts at zero, so a figure the later queries do not set is written to the
		// view as 0 or an empty phase name.
		double reswork = 0.0;
		double estimatework = 0.0;
		double planwork = 0.0;
		double actualwork = 0.0;
		double forcastwork = 0.0;
		double plantotalcost = 0.0;
		double planmancost = 0.0;
		double plannotmancost = 0.0;
		double actualtotalcost = 0.0;
		double actualmancost = 0.0;
		double actualnotmancost = 0.0;
		double plandur = 0.0;
		double completepercent = 0.0;
		String curphase = "";
		int schdinc = 0;
		int costinc = 0;
		int incomeinc = 0;
		int riskinc = 0;
		int workinc = 0;
		int qualityinc = 0;
		int returninc = 0;
		int clientinc = 0;
		double schdvari = 0.0;
		double costvari = 0.0;
		double incomevari = 0.0;
		double riskvari = 0.0;
		double workvari = 0.0;
		double qualityvari = 0.0;
		double returnvari = 0.0;
		double clientvari = 0.0;
		// Each figure is read from its report table filtered by project object type 1, a sort type
		// and an index type; the filter values are fixed here.
		reswork = dbm.executeQueryDouble("select plan from index_base_work where objecttype=1 and objectid="+projectid + " and sorttype=" + 1 + " and indextype=" + 1064);
		estimatework = dbm.executeQueryDouble("select plan from index_rpt_work where objecttype=1 and objectid="+projectid + " and sorttype=" + 1 + " and indextype=" + 1256);
		planwork = dbm.executeQueryDouble("select plan from index_rpt_work where objecttype=1 and objectid="+projectid + " and sorttype=" + 1 + " and indextype=" + 1257);
		actualwork = dbm.executeQueryDouble("select actual from index_rpt_work where objecttype=1 and objectid="+projectid + " and sorttype=" + 1 + " and indextype=" + 1258);
		forcastwork = dbm.executeQueryDouble("select forcast from index_rpt_work where objecttype=1 and objectid="+projectid + " and sorttype=" + 1 + " and indextype=" + 1259);
		plantotalcost = dbm.executeQueryDouble("select plan from index_rpt_cost where objecttype=1 and objectid="+projectid + " and sorttype=" + 4 + " and indextype=" + 4006);
		planmancost = dbm.executeQueryDouble("select plan from index_rpt_cost where objecttype=1 and objectid="+projectid + " and sorttype=" + 4 + " and indextype=" + 4004);
		plannotmancost = dbm.executeQueryDouble("select plan from index_rpt_cost where objecttype=1 and objectid="+projectid + " and sorttype=" + 4 + " and indextype=" + 4002);
		actualtotalcost = dbm.executeQueryDouble("select actual from index_rpt_cost where objecttype=1 and objectid="+projectid + " and sorttype=" + 4 + " and indextype=" + 4024);
		actualmancost = dbm.executeQueryDouble("select actual from index_rpt_cost where objecttype=1 and objectid="+projectid + " and sorttype=" + 4 + " and indextype=" + 4016);
		actualnotmancost = dbm.executeQueryDouble("select actual from index_rpt_cost where objecttype=1 and objectid="+projectid + " and sorttype=" + 4 + " and indextype=" + 4008);
		plandur = dbm.executeQueryDouble("select dplan from index_rpt_schd where objecttype=1 and objectid="+projectid + " and sorttype=" + 2 + " and indextype=" + 2256);
		completepercent = dbm.executeQueryDouble("select actual from index_rpt_cp where objecttype=1 and objectid="+projectid + " and sorttype=" + 3 + " and indextype=" + 3256);
		// Takes the name of the phase flagged current, active and not deleted; a null result
		// becomes an empty string on the next line.
		curphase = dbm.executeQueryString("select phasename from pj_phase where delflag=0 and projectid=" + projectid + " and currentphase=1 and PHASESTATUS=1");
		// escape quotes so the phase name can be embedded in the SQL literal below
		if(curphase != null)curphase = curphase.replace("'", "''"); else curphase = "";
		
		Vector vec = dbm.executeQueryVector3("select indicator1, variance1," +
				"indicator2, variance2," +
				"indicator3, variance3," +
				"indicator4, variance4," +
				"indicator5, variance5," +
				"indicator6, variance6," +
				"indicator7, variance7," +
				"indicator8, variance8 " +
				"from indicator_rpt where objecttype=1 and objectid="+projectid);
		// If indicator_rpt has several rows for the project the last one read wins; with none, the
		// light and variance fields stay zero.
		for(Iterator it = vec.iterator(); it.hasNext(); ){
			Hashtable ht = (Hashtable)it.next();
			schdinc = Integer.parseInt(ht.get("INDICATOR1").toString());
			costinc = Integer.parseInt(ht.get("INDICATOR2").toString());
			incomeinc = Integer.parseInt(ht.get("INDICATOR3").toString());
			riskinc = Integer.parseInt(ht.get("INDICATOR4").toString());
			workinc = Integer.parseInt(ht.get("INDICATOR5").toString());
			qualityinc = Integer.parseInt(ht.get("INDICATOR6").toString());
			returninc = Integer.parseInt(ht.get("INDICATOR7").toString());
			clientinc = Integer.parseInt(ht.get("INDICATOR8").toString());
			schdvari = Double.parseDouble(ht.get("VARIANCE1").toString());
			costvari = Double.parseDouble(ht.get("VARIANCE2").toString());
			incomevari = Double.parseDouble(ht.get("VARIANCE3").toString());
			riskvari = Double.parseDouble(ht.get("VARIANCE4").toString());
			workvari = Double.parseDouble(ht.get("VARIANCE5").toString());
			qualityvari = Double.parseDouble(ht.get("VARIANCE6").toString());
			returnvari = Double.parseDouble(ht.get("VARIANCE7").toString());
			clientvari = Double.parseDouble(ht.get("VARIANCE8").toString());
		}
		
		if(indicatorcount > 0){
			viewsql.append("update pj_indicator_view set ");
			viewsql.append("reswork=").append(reswork);
			viewsql.append(",estimatework=").append(estimatework);
			viewsql.append(",planwork=").append(planwork);
			viewsql.append(",actualwork=").append(actualwork);
			viewsql.append(",forcastwork=").append(forcastwork);
			viewsql.append(",plantotalcost=").append(plantotalcost);
			viewsql.append(",planmancost=").append(planmancost);
			viewsql.append(",plannotmancost=").append(plannotmancost);
			viewsql.append(",actualtotalcost=").append(actualtotalcost);
			viewsql.append(",actualmancost=").append(actualmancost);
			viewsql.append(",actualnotmancost=").append(actualnotmancost);
			viewsql.append(",plandur=").append(plandur);
			viewsql.append(",completepercent=").append(completepercent);
			viewsql.append(",curphase='").append(curphase).append("'");
			viewsql.append(",schdinc=").append(schdinc);
			viewsql.append(",costinc=").append(costinc);
			viewsql.append(",incomeinc=").append(incomeinc);
			viewsql.append(",riskinc=").append(riskinc);
			viewsql.append(",workinc=").append(workinc);
			viewsql.append(",qualityinc=").append(qualityinc);
			viewsql.append(",returninc=").append(returninc);
			viewsql.append(",clientinc=").append(clientinc);
			viewsql.append(",schdvari=").append(schdvari);
			viewsql.append(",costvari=").append(costvari);
			viewsql.append(",incomevari=").append(incomevari);
			viewsql.append(",riskvari=").append(riskvari);
			viewsql.append(",workvari=").append(workvari);
			viewsql.append(",qualityvari=").append(qualityvari);
			viewsql.append(",returnvari=").append(returnvari);
			viewsql.append(",clientvari=").append(clientvari);
			// Differences are computed here, not stored; e.g. estimatework 120 and planwork 100
			// give estimateplan 20, and planwork 100 with actualwork 80 gives planactual 20.
			viewsql.append(",estimateplan=").append(estimatework - planwork);
			viewsql.append(",estimateforcast=").append(estimatework - forcastwork);
			viewsql.append(",planactual=").append(planwork - actualwork);
			viewsql.append(",planforcast=").append(planwork - forcastwork);
			viewsql.append(",planres=").append(planwork - reswork);
			viewsql.append(" where projectid=").append(projectid);
		}else{
			// Column list and values must stay in the same order; a field added to one list has to
			// be added to the other at the same position.
			viewsql.append("insert into pj_indicator_view(");
			viewsql.append("projectid");
			viewsql.append(",reswork,estimatework,planwork,actualwork,forcastwork");
			viewsql.append(",plantotalcost,planmancost,plannotmancost,actualtotalcost,actualmancost,actualnotmancost");
			viewsql.append(",plandur,completepercent,curphase");
			viewsql.append(",schdinc,costinc,incomeinc,riskinc,workinc,qualityinc,returninc,clientinc");
			viewsql.append(",schdvari,costvari,incomevari,riskvari,workvari,qualityvari,returnvari,clientvari");
			viewsql.append(",estimateplan,estimateforcast,planactual,planforcast,planres");
			viewsql.append(")");
			viewsql.append(" values(").append(projectid);
			viewsql.append(",").append(reswork);
			viewsql.append(",").append(estimatework);
			viewsql.append(",").append(planwork);
			viewsql.append(",").append(actualwork);
			viewsql.append(",").append(forcastwork);
	
			viewsql.append(",").append(plantotalcost);
			viewsql.append(",").append(planmancost);
			viewsql.append(",").append(plannotmancost);
			viewsql.append(",").append(actualtotalcost);
			viewsql.append(",").append(actualmancost);
			viewsql.append(",").append(actualnotmancost);
	
			viewsql.append(",").append(plandur);
			viewsql.append(",").append(completepercent);
			viewsql.append(",'").append(curphase).append("'");
			viewsql.append(",").append(schdinc);
			viewsql.append(",").append(costinc);
			viewsql.append(",").append(incomeinc);
			viewsql.append(",").append(riskinc);
			viewsql.append(",").append(workinc);
			viewsql.append(",").append(qualityinc);
			viewsql.append(",").append(returninc);
			viewsql.append(",").append(clientinc);
	
			viewsql.append(",").append(schdvari);
			viewsql.append(",").append(costvari);
			viewsql.append(",").append(incomevari);
			viewsql.append(",").append(riskvari);
			viewsql.append(",").append(workvari);
			viewsql.append(",").append(qualityvari);
			viewsql.append(",").append(returnvari);
			viewsql.append(",").append(clientvari);

			viewsql.append(",").append(estimatework - planwork);
			viewsql.append(",").append(estimatework - forcastwork);
			viewsql.append(",").append(planwork - actualwork);
			viewsql.append(",").append(planwork - forcastwork);
			viewsql.append(",").append(planwork - reswork);
			viewsql.append(")");
		}
		
		List batch = new ArrayList();
		// On the insert path the batch first deletes any row for the project, and both statements
		// go to executeBatch together.
		if(indicatorcount == 0){
			batch.add("delete from pj_indicator_view where projectid=" + projectid);
		}
		batch.add(viewsql.toString());
		dbm.executeBatch(batch);
	}
	
	/**
	 * Each of these helpers forwards to isrv with fixed arguments, the project id in second place.
	 */
	private void calcApplyResourceWork(int projectid)throws Exception{
		isrv.calcManual(1, projectid, 1, 1064);
	}
	private void calcCapitationWork(int projectid)throws Exception{
		isrv.calcManual(1, projectid, 1, 1002);
	}
	private void calcEstimateWork(int projectid)throws Exception{
		isrv.calcManual(1, projectid, 1, 1001);
	}
	private void calcWBSWork(int projectid)throws Exception{
		isrv.calcManual(1, projectid, 1, 1004);
	}
	private void calcTimesheetWork(int projectid)throws Exception{
		isrv.calcManual(1, projectid, 1, 1128);
	}
	private void calcIncEstimateWork(int projectid)throws Exception{
		
	}
	private void calcIncPlanWork(int projectid)throws Exception{
		
	}
	private void calcIncActualWork(int projectid)throws Exception{
		
	}
	private void calcIncForecastWork(int projectid)throws Exception{
		
	}
	private void calcPlanCost(int projectid)throws Exception{
		// Uses the two-argument form of calcManual, unlike the work, duration and completion
		// helpers.
		isrv.calcManual(4, projectid);
	}
	private void calcActualCost(int projectid)throws Exception{
		
	}
	private void calcHighDur(int projectid)throws Exception{
		isrv.calcManual(2, projectid, 1, 2002);
	}
	private void calcWBSDur(int projectid)throws Exception{
		isrv.calcManual(2, projectid, 1, 2004);
	}
	private void calcIncPlanDur(int projectid)throws Exception{
		
	}
	private void calcIncForcastDur(int projectid)throws Exception{
		
	}
	private void calcMilestoneCP(int projectid)throws Exception{
		isrv.calcManual(3, projectid, 1, 3002);
	}
	private void calcWBSCP(int projectid)throws Exception{
		isrv.calcManual(3, projectid, 1, 3004);
	}
	private void calcDurCP(int projectid)throws Exception{
		isrv.calcManual(3, projectid, 1, 3008);
	}
	private void calcCostCP(int projectid)throws Exception{
		isrv.calcManual(3, projectid, 1, 3016);
	}
	private void calcWorkCP(int projectid)throws Exception{
		isrv.calcManual(3, projectid, 1, 3032);
	}
	private void calcIncCP(int projectid)throws Exception{
		
	}
	private void calcCurPhase(int projectid)throws Exception{
		
	}
	private void calcDeriveInc(int projectid)throws Exception{
		
	}
	private void calcEV(int projectid)throws Exception{
		isrv.calcManual(15, projectid);
	}
	/**
	 * The light helpers differ only in the third argument given to calcLightManual.
	 */
	private void calcSchdLight(int projectid)throws Exception{
		isrv.calcLightManual(1, projectid, 1);
	}
	private void calcCostLight(int projectid)throws Exception{
		isrv.calcLightManual(1, projectid, 2);
	}
	private void calcIncomeLight(int projectid)throws Exception{
		isrv.calcLightManual(1, projectid, 4);
	}
	private void calcRiskLight(int projectid)throws Exception{
		isrv.calcLightManual(1, projectid, 8);
	}
	private void calcWorkLight(int projectid)throws Exception{
		isrv.calcLightManual(1, projectid, 16);
	}
	private void calcQualityLight(int projectid)throws Exception{
		isrv.calcLightManual(1, projectid, 32);
	}
	private void calcMoneyLight(int projectid)throws Exception{
		isrv.calcLightManual(1, projectid, 64);
	}
	private void calcClientLight(int projectid)throws Exception{
		isrv.calcLightManual(1, projectid, 128);
	}
	
	/**
	 * Passes no third argument, unlike the single-light helpers above.
	 */
	private void calcLight(int projectid)throws Exception{
		isrv.calcLightManual(1, projectid);
	}
}
