/*
 * Computes workload-based earned-value indicators for one project object per call and passes them
 * to the shared context as a delete clause, target table, column list and value list. On the first
 * call, init selects the fiscal period containing the date captured at construction. It also
 * caches the ids of projects whose planned dates overlap that period, and objects outside that set
 * are skipped. calc loads three budget views (first, base, plan) through initWorkload into one
 * index_base_ev row. calcStandard loads only the base view into one index_rpt_ev row under a
 * caller-supplied index type.
 */
package com.galnevia.business.indicator.algo;

import com.galnevia.business.indicator.inf.AbstractCalc;
import com.galnevia.business.indicator.vo.SchdVO;
import com.galnevia.process.finance.vo.ProjectFiscalInfo;

public class EVWorkCalc extends AbstractCalc{
	
	
	/**
	 * Ids of projects whose planned dates overlap the current fiscal period. It is null until init
	 * completes without error, then kept for the life of this instance.
	 */
	private java.util.HashMap hm = null; 
	/**
	 * Fixed at construction; init never refreshes it, so all period lookups use the day this
	 * instance was built.
	 */
	private java.util.Date now;
	/**
	 * -1 is the "no current period" marker tested at the start of calc and calcStandard.
	 */
	private int fiscalyear = -1;
	private int fiscalnumber = -1;

	public EVWorkCalc(){
		now = SchdVO.getToday();
	}
 
	private void init() {
		
		// Today's date converted into the literal form placed straight into the SQL text.
		String tday = com.galnevia.business.utils.DateUtil.convertDate(
				com.galnevia.business.utils.DateUtil.convertDateToString2(now));
		 
		// Assigned before the queries, so if no period contains today the map stays empty and
		// non-null, and init is not attempted again.
		hm = new java.util.HashMap();
		
		StringBuffer sbsql = new StringBuffer();
		sbsql.append("select fiscalyear, fiscalnumber, startdate, enddate from cfg_fiscalyearpara where delflag = 0 ");
		// When more than one period contains today, the loop keeps the last row in
		// year-then-number order, e.g. (5,3) over (5,2), and uses that row's dates for the project
		// query.
		sbsql.append(" and startdate <= " + tday + " and enddate >= " + tday + " order by fiscalyear, fiscalnumber");
		
		ProjectFiscalInfo pfi = null; 
		java.sql.ResultSet rs = null;
		
		try {
			pfi = new com.galnevia.process.finance.vo.ProjectFiscalInfo();
			rs = this.dbm.read(sbsql.toString());
			
			while (rs.next()) {
				pfi.fiscalyear = rs.getInt(1);
				pfi.fiscalnumber = rs.getInt(2);
				pfi.startdate = rs.getDate(3);
				pfi.enddate = rs.getDate(4);
				this.fiscalyear = pfi.fiscalyear;
				this.fiscalnumber = pfi.fiscalnumber;
			}
			
			rs.close();
			
			String sAdd = "";
			// The realtime filter limits hm to the current object's id; because hm is cached, any
			// other object handled later by this instance is found missing.
			if (this.realtime) {
				sAdd = " and projectid=" + String.valueOf(this.obj.objectid) + " ";
			}
			
			if (pfi.startdate != null && pfi.enddate != null) {
				sbsql = new StringBuffer();
				sbsql.append("select projectid from pj_baseinfo where delflag = 0" + sAdd);
				// Selects projects whose planned span overlaps the period: planned start not after
				// the period end and planned end not before the period start.
				sbsql.append(" and planstartdate<=" + 
						com.galnevia.business.utils.DateUtil.convertDate(pfi.enddate) + 
						" and planenddate >= " + 
						com.galnevia.business.utils.DateUtil.convertDate(pfi.startdate));
				
				java.util.Vector vt = this.dbm.executeQueryVector3(sbsql.toString());
				for (int i = 0; i < vt.size(); i++) {
					java.util.Hashtable h = (java.util.Hashtable)vt.elementAt(i);
					// Stored with the id as both key and value; only presence is ever checked.
					hm.put(h.get("PROJECTID").toString(), h.get("PROJECTID").toString());
				}
			}
		}
		catch (Exception e) {
			// hm and the period are reset here, so init is repeated on the next call on this
			// instance.
			if (rs != null) {
				try { rs.close(); } catch (Exception ex) { }
			}
			hm = null;
			this.fiscalyear = -1;
			this.fiscalnumber = -1;
			e.printStackTrace();
		}
	}
	
	public void calc() { 
		
		if(hm==null) init();
		
		if (this.fiscalyear < 0 || this.fiscalnumber < 0 ) {
			return;
		}
		
		// Objects not in the overlap set leave the context untouched.
		if (hm.get(String.valueOf(this.obj.objectid)) == null) return;

		com.galnevia.process.finance.ProjectPerformance pp = 
			new com.galnevia.process.finance.ProjectPerformance(this.dbm, this.obj.objectid);
		// initWorkload takes no extra flag; each view is loaded separately for the same fiscal
		// year and number.
		pp.initWorkload(this.fiscalyear, this.fiscalnumber, 
				com.galnevia.process.finance.ProjectPerformance.BUDGET_FIRST);
		
		com.galnevia.process.finance.ProjectPerformance pp2 = 
			new com.galnevia.process.finance.ProjectPerformance(this.dbm, this.obj.objectid);
		pp2.initWorkload(this.fiscalyear, this.fiscalnumber, 
				com.galnevia.process.finance.ProjectPerformance.BUDGET_BASE);
		
		com.galnevia.process.finance.ProjectPerformance pp3 = 
			new com.galnevia.process.finance.ProjectPerformance(this.dbm, this.obj.objectid);
		pp3.initWorkload(this.fiscalyear, this.fiscalnumber, 
				com.galnevia.process.finance.ProjectPerformance.BUDGET_PLAN);

		String sClause = "delete from  index_base_ev where objecttype = " + this.obj.objecttype + 
									" and objectid = " + this.obj.objectid + 
									" and sorttype = " + this.sorttype + 
									" and indextype=" +this.indicatortype; 
		this.context.setClrClause(sClause);
		this.context.setSrcName("index_base_ev");
		// Four key columns, then twelve per view in first, base, plan order, matching the value
		// list appended below.
		String sCol = "objecttype,objectid,sorttype,indextype,firstac,firstacwp,firstbac, firstpv ,firstev ,firstbcwp," +
				"firstcv ,firstsv ,firstcpi,firstspi,firsteac,firstetc,baseac,baseacwp,basebac, basepv ,baseev ,basebcwp," +
				"basecv ,basesv ,basecpi,basespi,baseeac,baseetc,planac,planacwp,planbac, planpv ,planev ,planbcwp," +
				"plancv ,plansv ,plancpi,planspi,planeac,planetc";
		this.context.setFldList(sCol);
		sClause = new StringBuffer().append(this.obj.objecttype).append(",").
		append(this.obj.objectid).append(",").
		append(this.sorttype).append(",").
		append(this.indicatortype).toString();
			// AC is repeated for acwp and EV for bcwp; an empty CPI or SPI is replaced by 0 so
			// every one of the 40 positions holds a value.
			sClause += ","+pp.getAC()+ "," +pp.getAC()+ "," +pp.getBAC()+ "," + 
			 					   pp.getPV()+ "," +pp.getEV()+ "," +pp.getEV()+ "," +pp.getCV()+ "," + 
			 					   pp.getSV()+ "," +((pp.getCPI().length()==0)?"0":pp.getCPI())+ "," + 
			 					   ((pp.getSPI().length()==0)?"0":pp.getSPI())+ "," +pp.getEAC(1)+ "," +pp.getETC(1);
	
			sClause += ","+pp2.getAC()+ "," +pp2.getAC()+ "," +pp2.getBAC()+ "," + 
			 					   pp2.getPV()+ "," +pp2.getEV()+ "," +pp2.getEV()+ "," +pp2.getCV()+ "," + 
			 					   pp2.getSV()+ "," +((pp2.getCPI().length()==0)?"0":pp2.getCPI())+ "," + 
			 					   ((pp2.getSPI().length()==0)?"0":pp2.getSPI())+ "," +pp2.getEAC(1)+ "," +pp2.getETC(1);
	
			sClause += ","+pp3.getAC()+ "," +pp3.getAC()+ "," +pp3.getBAC()+ "," + 
			 					   pp3.getPV()+ "," +pp3.getEV()+ "," +pp3.getEV()+ "," +pp3.getCV()+ "," + 
			 					   pp3.getSV()+ "," +((pp3.getCPI().length()==0)?"0":pp3.getCPI())+ "," + 
			 					   ((pp3.getSPI().length()==0)?"0":pp3.getSPI())+ "," +pp3.getEAC(1)+ "," +pp3.getETC(1);
		this.context.setValList(sClause);
	}
	
	
	/**
	 * Base view only, written to index_rpt_ev with stype in the indextype column.
	 */
	public void calcStandard(int stype) { 
	 
		if(hm==null) init();
		
		if (this.fiscalyear < 0 || this.fiscalnumber < 0 ) {
			return;
		}
 
		// Outside the overlap set only the delete clause is set, clearing any report row for this
		// key without supplying new values.
		if (hm.get(String.valueOf(this.obj.objectid)) == null) {
			this.context.setClrClause("delete from  index_rpt_ev where objecttype = " + 
					this.obj.objecttype + " and objectid = " + this.obj.objectid + 
					" and sorttype = " + this.sorttype + 
					" and indextype=" + stype);
			return;
		}
		
		com.galnevia.process.finance.ProjectPerformance pp2 = 
			new com.galnevia.process.finance.ProjectPerformance(this.dbm, this.obj.objectid);
		pp2.initWorkload(this.fiscalyear, this.fiscalnumber, 
				com.galnevia.process.finance.ProjectPerformance.BUDGET_BASE);
		
		String sClause = "delete from  index_rpt_ev where objecttype = " + this.obj.objecttype + 
			" and objectid = " + this.obj.objectid + 
			" and sorttype = " + this.sorttype + 
			" and indextype=" + stype;
		
		this.context.setClrClause(sClause);
		this.context.setSrcName("index_rpt_ev");
		// Sixteen columns: four keys followed by the twelve base-view figures in the order they
		// are appended.
		String sCol = "objecttype,objectid,sorttype,indextype,ac,acwp,bac, pv ,ev ,bcwp," +
				"cv ,sv ,cpi,spi,eac,etc";
		this.context.setFldList(sCol); 

		sClause = new StringBuffer().append(this.obj.objecttype).append(",").
		append(this.obj.objectid).append(",").
		append(this.sorttype).append(",").
		append(stype).toString();
	
			sClause += ","+pp2.getAC()+ "," +pp2.getAC()+ "," +pp2.getBAC()+ "," + 
			 					   pp2.getPV()+ "," +pp2.getEV()+ "," +pp2.getEV()+ "," +pp2.getCV()+ "," + 
			 					   pp2.getSV()+ "," +((pp2.getCPI().length()==0)?"0":pp2.getCPI())+ "," + 
			 					   ((pp2.getSPI().length()==0)?"0":pp2.getSPI())+ "," +pp2.getEAC(1)+ "," +pp2.getETC(1);
		this.context.setValList(sClause);
	}

}
