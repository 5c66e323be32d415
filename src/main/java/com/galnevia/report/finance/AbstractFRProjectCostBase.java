/*
 * Base for project cost or income reports over a project and its subtree, with subclasses
 * supplying the cost queries. The constructor picks the account filter, setDBM supplies the
 * database, and computer then runs the steps in a fixed order: load the project tree into
 * pjinfoList, set the fiscal-year conditions, call initCost, then call getCost. Subclasses share
 * protected state: the query fragments financetypestr, condition and hiscondition, the project and
 * fiscal lists, and costtable. Database errors are logged and not rethrown, so lists may be partly
 * filled or empty.
 */
package com.galnevia.report.finance;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.report.finance.vo.FRProjectCostTableVO;

import java.sql.ResultSet;
import java.util.ArrayList;
import java.util.HashMap;

public abstract class AbstractFRProjectCostBase {
	/**
	 * Created with this base class's name, so every subclass instance logs under the same logger
	 * name.
	 */
	protected ILogger log = LoggerManager.getInstance().create(
			AbstractFRProjectCostBase.class.getName());
	
	/**
	 * No method in this class writes to it; getCostTable returns this same instance.
	 */
	protected FRProjectCostTableVO costtable = new FRProjectCostTableVO();
	
	protected long projectid = -1;
	
	protected String projectname = "";
	
	protected int projecttype = -1;
	
	/**
	 * Stays empty until getProjectInfo reads it and may become null if the column is null;
	 * computer tests both cases before calling getCost.
	 */
	protected String sequenceKey = "";
	
	/**
	 * Values other than 0 and 1 leave financetypestr empty.
	 */
	protected int costorincome = -1;
	
	protected DBManager dbm = null;
	
	/**
	 * Both fragments lack a leading "and", so callers must add their own connective when embedding
	 * financetypestr.
	 */
	private static final String costsqlstr = "financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)";
	private static final String incomesqlstr = "financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 1)";
	/**
	 * Each starts with " and " and uses the table aliases A and his_a, so it can only be appended
	 * to queries using those aliases; empty unless computer ran with flag 1.
	 */
	protected String condition = "";
	protected String hiscondition = "";
	protected String financetypestr = "";

	/**
	 * getFiscal appends FiscalInfo rows here and nothing clears the list, so repeated calls
	 * accumulate rows.
	 */
	protected ArrayList fiscalList = new ArrayList();
	
	/**
	 * ProjectInfo entries sorted by sequencekey, including the root project, whose key matches its
	 * own prefix.
	 */
	protected ArrayList pjinfoList = new ArrayList();
	
	protected HashMap pjcostList = new HashMap();

	public AbstractFRProjectCostBase(long projectid, int costorincome){
		this.projectid = projectid;
		this.costorincome = costorincome;
		// 0 selects cost accounts, 1 selects income accounts
		if (costorincome == 0) {
			financetypestr = costsqlstr;
		} else if (costorincome == 1) {
			financetypestr = incomesqlstr;
		}
	}

	/**
	 * Must be called before computer or getFiscal; otherwise dbm.read throws NullPointerException,
	 * which the catch blocks only log.
	 */
	public final void setDBM(DBManager dbm){
		this.dbm = dbm;
	}

	public final FRProjectCostTableVO getCostTable(){
		return costtable;
	}

	protected class FiscalInfo{
		int fiscalyear;
		int fiscalnumber;
		String fiscalname;
	}
	
	protected class ProjectInfo{
		protected long projectid = -1;
		protected String projectname = "";
		protected int type = -1;
		protected String sequencekey = "";
		protected long departmentid = -1;
		protected long parentprojectid = -1;
		protected ProjectCostInfo costInfo;
	}
	
	/**
	 * Each ProjectInfo built by getProjectInfo gets a fresh one with every figure at 0.
	 */
	protected class ProjectCostInfo{
		protected double prebasecost = 0;
		protected double firstbasecost = 0;
		protected double basecost = 0;
		protected double plancost = 0;
		protected double actualcost = 0;
		protected double sumprebasecost = 0;
		protected double sumfirstbasecost = 0;
		protected double sumbasecost = 0;
		protected double sumplancost = 0;
		protected double sumactualcost = 0;
	}

	/**
	 * Appends the non-deleted periods of one fiscal year in period order; rows read before a
	 * failure stay in the list.
	 */
	protected final void getFiscal(int fiscalyear){
		StringBuffer sql = new StringBuffer();
		sql.append("select fiscalyear, fiscalnumber, fiscalname").append(" from cfg_fiscalyearpara")
			.append(" where delflag <> 1").append(" and fiscalyear = " + fiscalyear)
			.append(" order by fiscalyear, fiscalnumber");
		log.debug(sql);

		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()){
				FiscalInfo fi = new FiscalInfo();
				fi.fiscalyear = rs.getInt(1);
				fi.fiscalnumber = rs.getInt(2);
				fi.fiscalname = rs.getString(3);
				fiscalList.add(fi);
			}
		} catch (Exception e){
			e.printStackTrace();
			log.fatal(sql);
			log.fatal(e.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (Exception e) {
				log.fatal(e.getMessage());
			}
		}
	}

	/**
	 * Called by computer only after pjinfoList is filled and the fiscal conditions are set.
	 */
	protected abstract void initCost();

	/**
	 * Order matters: initCost and getCost rely on pjinfoList, which getProjectInfo fills first.
	 * Only flag 1 sets the fiscal-year filter; any other flag keeps the current condition.
	 * Without a sequence key the costs are not read, as the key's prefix filter would match every
	 * project.
	 */
	protected void computer(int startyear, int flag)
	{
		getProjectInfo();
		if (flag == 1) {
			// The year is quoted as a string literal, so a startyear of 7 gives " and A.fiscalyear
			// = '7'".
			condition = " and A.fiscalyear = '" + startyear + "'";
			hiscondition = " and his_a.fiscalyear = '" + startyear + "'";
		}
		initCost();
		if (sequenceKey != null && sequenceKey.length() > 0) {
			getCost();
		}
	}

	/**
	 * Reads the root project first, then every project whose sequence key starts with the root's
	 * key.
	 */
	private final void getProjectInfo(){
		StringBuffer sql = new StringBuffer();

		sql.append("select SEQUENCEKEY, projectname, type from pj_baseinfo where projectid = ");
		sql.append(projectid);
		log.debug(sql);
		
		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()){
				// If several rows came back, the last one's values win; with no rows the fields
				// keep their defaults.
				sequenceKey = rs.getString(1);
				projectname = rs.getString(2);
				projecttype = rs.getInt(3);
			}
		} catch (Exception e){
			e.printStackTrace();
			log.fatal(sql);
			log.fatal(e.getMessage());
		} finally {
			try {
				if (rs != null) rs.close();
			} catch (Exception e) {
				log.fatal(e.getMessage());
			}
		}
		// With no key, pjinfoList stays empty, and computer also skips getCost.
		if (sequenceKey == null || sequenceKey.length() == 0) {
			return;
		}
		
		
		StringBuffer sqlPJTree = new StringBuffer();
		sqlPJTree.append("select projectid, projectname, type, sequencekey, departmentid, parentprojectid");
		sqlPJTree.append(" from pj_baseinfo");
		// Sorting by key puts a parent before its children, because a key that is a prefix of
		// another sorts first.
		sqlPJTree.append(" where sequencekey like '" + sequenceKey + "%'");
		sqlPJTree.append(" order by sequencekey");
		log.debug(sqlPJTree);
		
		ResultSet rsProjectTree = null;
		try {
			rsProjectTree = dbm.read(sqlPJTree.toString());
			while (rsProjectTree.next()){
				ProjectInfo pji = new ProjectInfo();
				pji.projectid = rsProjectTree.getLong(1);
				pji.projectname = rsProjectTree.getString(2);
				pji.type = rsProjectTree.getInt(3);
				pji.sequencekey = rsProjectTree.getString(4);
				pji.departmentid = rsProjectTree.getLong(5);
				pji.parentprojectid = rsProjectTree.getLong(6);
				pji.costInfo = new ProjectCostInfo();
				pjinfoList.add(pji);
			}
		} catch (Exception e){
			e.printStackTrace();
			log.fatal(sqlPJTree);
			log.fatal(e.getMessage());
		} finally {
			try {
				if (rsProjectTree != null) rsProjectTree.close();
			} catch (Exception e) {
				log.fatal(e.getMessage());
			}
		}
	}
	
	/**
	 * Called by computer only when sequenceKey is non-empty; getTaskCost is not called in this
	 * class.
	 */
	protected abstract void getCost();
	protected abstract void getTaskCost();
}
