/*
 * Stores and reads project resource plans: one main budget row per plan, plus month rows for
 * workload, subsidy (津贴) and address/travel. Each kind lives in a live table and in a history
 * table keyed by projectVer. Saves build SQL text into the shared sqlList and run it with one
 * executeBatch; existence counts and new ids are fetched from the database first. Reads choose a
 * version with versionType (0 earliest, 1 the one before the latest, 2 latest, 3 live) and place
 * rows into month slots, one per fiscal-period name. computeResourceCost writes per-account cost
 * totals into pj_financebudget and derives the project-team bonus from them, and computePersonCost
 * fills pj_resourceBudget with summed monthly workload.
 */
package com.galnevia.process.wbs.resourcePlan.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.FiscalYearPara;
import com.galnevia.parameter.FiscalYearParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.ResourceTypeParaInfo;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.project.dao.ProjectDAO;
import com.galnevia.process.wbs.resourcePlan.vo.ResourceBudgetVO;
import com.galnevia.process.wbs.resourcePlan.vo.ResourcePlanVO;
import com.galnevia.process.wbs.resourcePlan.vo.ResourceResadressVO;
import com.galnevia.process.wbs.resourcePlan.vo.ResourceRessubsidyVO;
import com.galnevia.web.action.UserInfo;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Carries mutable per-instance state in sqlList, so every method that appends to it shares one
 * queue. Only computePersonCost (before queueing) and computeResourceCost (after its last batch)
 * ever empty it. Query rows come back from executeQueryVector3 as one Hashtable per row keyed by
 * the upper-cased column name, which is why every lookup calls toUpperCase.
 */
public class ResourcePlanDAO {

	/**
	 * Static and shared by all instances; every catch block logs the method label and exception
	 * text here before rethrowing.
	 */
	private static ILogger log = LoggerManager.getInstance().create(ResourcePlanDAO.class.getName());

	/**
	 * Statements queued by the save, delete and cost methods and executed in insertion order by
	 * dbManager.executeBatch. Order matters: parent inserts, zeroing updates and cleanup deletes
	 * are queued relative to the rows that depend on them.
	 */
	private List sqlList = new ArrayList();

	private List accountList = new ArrayList(); //科目列表

	/**
	 * 添加资源计划
	 * @param dbManager
	 * @param budgetVO
	 * @param employFlag
	 * @param index
	 * @param user
	 * @return
	 * @throws Exception
	 */
	public int addResourceInfo(DBManager dbManager,
			ResourcePlanVO budgetVO, int employFlag, int index,
			UserInfo user) throws Exception {
		// Stays 0 unless a new id is drawn below, so saving an existing plan returns 0 rather than
		// its budgetID; callers needing the id on update must read it from the VO.
		int budgetID = 0;
		StringBuffer sql = new StringBuffer();
		UIDGenerator uidGen = new UIDGenerator();

		try {
			// A budgetID of 0 marks a plan not yet stored. A fresh id is drawn from the "budgetID"
			// sequence and written back into the VO, so the child helpers called afterwards build
			// their statements with the new id.
			if (budgetVO.getBudgetID() == 0) {
				budgetID = (int) uidGen.getNewID(dbManager, "budgetID");
				budgetVO.setBudgetID(budgetID);
				// The resource name is quote-escaped, and phaseSql turns the phase value into a
				// quoted literal or SQL null for the phaseid column. modifydate takes whatever
				// DateUtil.convertDate produces for the current time, appended without quotes, and
				// modifyperson is the user id.
				sql.append("INSERT INTO pj_resourcebudget_inspur  ")
						.append("(budgetid,resourceTypeID,resourceName, projectid, typeid,").append("departmentID,modifydate,modifyperson,phaseid)")
						.append(" values (").append(budgetVO.getBudgetID())
						.append(",").append(budgetVO.getResourceTypeID())
						.append(",").append("'" + escapeSql(budgetVO.getResourceName())+"',")
						.append(budgetVO.getProjectID()).append(",")
						.append(budgetVO.getType()).append(",")
						.append(budgetVO.getDepartmentID()).append(",")
						.append(DateUtil.convertDate(new Date())).append(",")
						.append(user.getUserID()).append(","+phaseSql(budgetVO.getPhaseName())).append(")");
			} else {
				// The update rewrites name, type, resource type, department, phase and audit
				// columns but never projectid, so a plan stays attached to the project it was
				// created under.
				sql.append("UPDATE pj_resourcebudget_inspur  ")
				.append("SET resourcename = '"+escapeSql(budgetVO.getResourceName())+"',").append("typeid = ")
				.append(budgetVO.getType()).append(",")
				.append("resourceTypeID = ")
				.append(budgetVO.getResourceTypeID()).append(",")
				.append("departmentID=").append(budgetVO.getDepartmentID()).append(",")
						.append("phaseid="+phaseSql(budgetVO.getPhaseName())+",")
				.append("modifydate=").append(DateUtil.convertDate(new Date())).append(",")
				.append("modifyperson=").append(user.getUserID()).append(" where budgetID=").append(budgetVO.getBudgetID());
			}
			// The main-row statement is queued before the helpers run. In the batch, the insert of
			// a new plan therefore precedes the month, address and subsidy rows that carry its id.
			sqlList.add(sql.toString());
			// index is the fiscal year treated as the edited year. Each helper limits its zeroing
			// and zero-workload cleanup to that year, while its id reconciliation spans all years.
			addResourceBudget(dbManager, budgetVO, employFlag, index);
			addResaddress(dbManager, budgetVO, index);
			addRessubsidy(dbManager, budgetVO, index);
			// Runs everything in sqlList, including statements earlier calls on this instance left
			// there. The helpers' count queries and id generation have already run against the
			// database as it stood before this batch.
			dbManager.executeBatch(sqlList);
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("addResourceInfo() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString());
			// The caught exception is rethrown as is after logging, whereas the read methods wrap
			// the message in a new Exception and lose the original type.
			throw ex;
		}
		return budgetID;
	}
	
	/**
	 * 添加资源计划月信息
	 * @param dbManager
	 * @param budgetVO
	 * @param employFlag
	 * @param index
	 * @throws Exception
	 */
	private void addResourceBudget(DBManager dbManager,
			ResourcePlanVO budgetVO, int employFlag, int index)
			throws Exception {
		int budgetID = 0;
		StringBuffer sql = new StringBuffer();
		UIDGenerator uidGen = new UIDGenerator();

		try {
			//清零
			sqlList.add("update pj_resworkload_inspur set workload=0 "+" where budgetID="+budgetVO.getBudgetID()+" and fiscalYear="+index);
			// An empty list returns after queueing only the zeroing, so that year's rows stay in
			// the table with workload 0 and no delete is queued for them.
			if(budgetVO.getWorkloadlist().isEmpty()){
				return;
			}
			for (int i=0;i<budgetVO.getWorkloadlist().size();i++) {
				ResourceBudgetVO vo=(ResourceBudgetVO)budgetVO.getWorkloadlist().get(i);
				// The count runs now, not in the batch, and picks update or insert for each month.
				// It matches on the VO's own fiscalYear and fiscalNumber, which need not equal
				// index, while the zeroing and cleanup use index.
				int count=dbManager.executeQueryInt("select count(budgetID) from pj_resworkload_inspur "
						+" where budgetID="+budgetVO.getBudgetID()+" and fiscalYear="+vo.getFiscalYear()+" and fiscalNumber="+vo.getFiscalNumber());
				if (count!=0) {					
					sql = new StringBuffer();
					sql.append("update pj_resworkload_inspur  ").append("set ").append("workload="+vo.getWorkload())
					.append(" where budgetID="+budgetVO.getBudgetID()+"and fiscalYear="+vo.getFiscalYear()+" and fiscalNumber="+vo.getFiscalNumber());
				} else {					
					sql = new StringBuffer();
					// New month rows always get workloadid 1; the key of a month row is
					// effectively budgetid, fiscalyear and fiscalnumber.
					sql.append("INSERT INTO pj_resworkload_inspur  ")
					.append("(budgetid, fiscalyear,fiscalnumber,workload,workloadid").append(")")
					.append(" values (").append(budgetVO.getBudgetID() + ",")
					.append(vo.getFiscalYear()+ ",")
					.append(vo.getFiscalNumber()+ ",").append(vo.getWorkload()+ ",1" ).append(")");

				}
				sqlList.add(sql.toString());
			}	
			sql = new StringBuffer();
			// Queued last so it runs after the updates and inserts. Rows submitted with workload 0
			// are removed along with months that were zeroed and not resubmitted.
			sql.append("delete from pj_resworkload_inspur where budgetID="+budgetVO.getBudgetID()+" and fiscalYear="+index).append(" and workload=0").append("");
			sqlList.add(sql.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("addResourceBudget() [message]:"+ ex.getMessage()+ " [String]:"+ ex.toString());
			throw ex;
		}
	}
	
	/**
	 * 添加津贴月信息
	 * @param dbManager
	 * @param budgetVO
	 * @param index
	 * @throws Exception
	 */
	private void addRessubsidy(DBManager dbManager,
			ResourcePlanVO budgetVO, int index)
			throws Exception {
	
		StringBuffer sql = new StringBuffer();

		try {
			List list1 = budgetVO.getRessubsidy();
//			清除删除的资源
			if(list1==null||list1.size()<1){
				sql = new StringBuffer();			
				sql.append("delete from pj_ressubsidy_inspur where budgetID="+budgetVO.getBudgetID());
			    sqlList.add(sql.toString());
			}
			// Replaced with an empty list so the loops below run zero times instead of failing on
			// null.
			if(list1==null){
				list1=new ArrayList();
			}
			// Stored subsidy ids are reconciled with the submitted ones: each distinct stored
			// subsidyid that no VO carries is deleted in every fiscal year. Example: stored 11 and
			// 12, submitted VOs with ids 11 and 0 give a delete of 12, updates or inserts for 11,
			// and an insert for the 0 entry under a new id.
			Vector vecTemp=dbManager.executeQueryVector3("select distinct subsidyid from pj_ressubsidy_inspur where budgetID="+budgetVO.getBudgetID());
			for(Iterator iter=vecTemp.iterator();iter.hasNext();){				
				Hashtable hash = (Hashtable)iter.next();				
				// The id column is read through toString and Integer.parseInt, so a value outside
				// int range throws and is logged and rethrown.
				int id=Integer.parseInt(hash.get("subsidyid".toUpperCase()).toString());
				boolean boolFlag=false;
				for(int i=0;i<list1.size();i++){
					if(id==((ResourceRessubsidyVO)list1.get(i)).getSubsidyid()){						
						boolFlag=true;
						break;
					}
				} if(boolFlag==false){
					sql = new StringBuffer();
					sql.append("delete from pj_ressubsidy_inspur where budgetID="+budgetVO.getBudgetID()+" and subsidyid="+id);
				    sqlList.add(sql.toString());
				}
			}
			for(int i=0;i<list1.size();i++){
				ResourceRessubsidyVO vo=(ResourceRessubsidyVO)list1.get(i);
				List list2=vo.getRessubsidy();
				long id=0;
				// subsidyid 0 marks a subsidy new in this save. One id is drawn per VO before its
				// month loop, so all its month rows share the new subsidyid.
				if(vo.getSubsidyid()==0){
					id = new UIDGenerator().getNewID(dbManager, "subsidyid");
				}
				for (int j=0;j<list2.size();j++) {
					 ResourceBudgetVO budVO=(ResourceBudgetVO)list2.get(j);
					 // For an existing subsidy, each month is checked separately. A month not yet
					 // stored is inserted under the VO's existing subsidyid, so extending a
					 // subsidy to new months keeps its identity.
					 if(vo.getSubsidyid()!=0){
						//判断修改的资源是否存在  
						int count=dbManager.executeQueryInt("select count(subsidyid) from pj_ressubsidy_inspur where budgetID="+budgetVO.getBudgetID()+" and subsidyid="+vo.getSubsidyid()+" and fiscalYear="+budVO.getFiscalYear()+" and fiscalNumber="+budVO.getFiscalNumber());						
						sql = new StringBuffer();
						if (count!=0) {					
							// dayfee and typeid come from the subsidy VO and are rewritten on
							// every matching month row; only workload comes from the month's
							// ResourceBudgetVO.
							sql.append("update pj_ressubsidy_inspur ").append("set ").append("workload="+budVO.getWorkload()+",dayfee="+vo.getDayfee()+",typeid="+vo.getTypeid())
							.append(" where budgetID="+budgetVO.getBudgetID()+" and subsidyid="+vo.getSubsidyid()+" and fiscalYear="+budVO.getFiscalYear()+" and fiscalNumber="+budVO.getFiscalNumber());
						} else {					
							 
							sql.append("INSERT INTO pj_ressubsidy_inspur ")
							.append("(budgetid, fiscalyear,fiscalnumber,workload,typeid,subsidyid,dayfee").append(")")
							.append(" values (").append(budgetVO.getBudgetID() + ",")
							.append(budVO.getFiscalYear()+ ",")
							.append(budVO.getFiscalNumber()+ ",").append(budVO.getWorkload()+ ",")
							.append(vo.getTypeid()+ ",")
							.append(vo.getSubsidyid()+ ",")
							.append(vo.getDayfee()).append(")");
			
						}
						sqlList.add(sql.toString());
					}else{
						sql = new StringBuffer();
						sql.append("INSERT INTO pj_ressubsidy_inspur ")
						.append("(budgetid, fiscalyear,fiscalnumber,workload,typeid,subsidyid,dayfee").append(")")
						.append(" values (").append(budgetVO.getBudgetID() + ",")
						.append(budVO.getFiscalYear()+ ",")
						.append(budVO.getFiscalNumber()+ ",").append(budVO.getWorkload()+ ",")
						.append(vo.getTypeid()+ ",")
						.append(id+ ",")
						.append(vo.getDayfee()).append(")");
						sqlList.add(sql.toString());
					}
				}	
			}
			sql = new StringBuffer();
			// Only zero-workload rows of fiscal year index are removed; zero rows in other years
			// remain.
			sql.append("delete from pj_ressubsidy_inspur where budgetID="+budgetVO.getBudgetID()+" and fiscalYear="+index).append(" and workload=0").append("");
			sqlList.add(sql.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("addResourceBudget() [message]:"+ ex.getMessage()+ " [String]:"+ ex.toString());
			throw ex;
		}
	}
	
	/**
	 * 添加地区到付所有信息
	 * @param dbManager
	 * @param budgetVO
	 * @param index
	 * @throws Exception
	 */
	private void addResaddress(DBManager dbManager,
			ResourcePlanVO budgetVO, int index)
			throws Exception {
	
		StringBuffer sql = new StringBuffer();

		try {
			List list1 = budgetVO.getResaddress();
//			清除删除的资源
			if(list1==null||list1.size()<1){
				sql = new StringBuffer();			
				sql.append("delete from pj_resaddress_inspur where budgetID="+budgetVO.getBudgetID());
			    sqlList.add(sql.toString());
			}
			if(list1==null){
				list1=new ArrayList();
			}
			// Each distinct stored addressid that no submitted ResourceResadressVO carries is
			// deleted across all fiscal years before the submitted ones are written.
			Vector vecTemp=dbManager.executeQueryVector3("select distinct addressid from pj_resaddress_inspur where budgetID="+budgetVO.getBudgetID());
			for(Iterator iter=vecTemp.iterator();iter.hasNext();){				
				Hashtable hash = (Hashtable)iter.next();				
				int id=Integer.parseInt(hash.get("addressid".toUpperCase()).toString());
				boolean boolFlag=false;
				for(int i=0;i<list1.size();i++){
					if(id==((ResourceResadressVO)list1.get(i)).getAddressid()){						
						boolFlag=true;
						break;
					}
				} if(boolFlag==false){
					sql = new StringBuffer();
					sql.append("delete from pj_resaddress_inspur where budgetID="+budgetVO.getBudgetID()+" and addressid="+id);
				    sqlList.add(sql.toString());
				}
			}
			for(int i=0;i<list1.size();i++){
				ResourceResadressVO vo=(ResourceResadressVO)list1.get(i);
				List list2=vo.getResaddress();
				long id=0;
				// A new address (addressid 0) gets one id from the "addressid" sequence, shared by
				// all of its month rows.
				if(vo.getAddressid()==0){
					id = new UIDGenerator().getNewID(dbManager, "addressid");
				}
				for (int j=0;j<list2.size();j++) {
					 ResourceBudgetVO budVO=(ResourceBudgetVO)list2.get(j);
					 if(vo.getAddressid()!=0){
						//判断修改的资源是否存在  
						int count=dbManager.executeQueryInt("select count(addressid) from pj_resaddress_inspur where budgetID="+budgetVO.getBudgetID()+" and addressid="+vo.getAddressid()+" and fiscalYear="+budVO.getFiscalYear()+" and fiscalNumber="+budVO.getFiscalNumber());						
						sql = new StringBuffer();
						if (count!=0) {					
							// addressname is the only text column and goes through escapeSql. Name
							// and dayfee come from the address VO and are rewritten on every month
							// row of that address.
							sql.append("update pj_resaddress_inspur ").append("set ").append("workload="+budVO.getWorkload()+",dayfee="+vo.getDayfee()+",addressname='"+escapeSql(vo.getAddressname())+"'")
							.append(" where budgetID="+budgetVO.getBudgetID()+" and addressid="+vo.getAddressid()+" and fiscalYear="+budVO.getFiscalYear()+" and fiscalNumber="+budVO.getFiscalNumber());
						} else {					
							 
							sql.append("INSERT INTO pj_resaddress_inspur ")
							.append("(budgetid, fiscalyear,fiscalnumber,workload,addressname,addressid,dayfee").append(")")
							.append(" values (").append(budgetVO.getBudgetID() + ",")
							.append(budVO.getFiscalYear()+ ",")
							.append(budVO.getFiscalNumber()+ ",").append(budVO.getWorkload()+ ",'")
							.append(escapeSql(vo.getAddressname())+ "',")
							.append(vo.getAddressid()+ ",")
							.append(vo.getDayfee()).append(")");
			
						}
						sqlList.add(sql.toString());
					}else{
						sql = new StringBuffer();
						sql.append("INSERT INTO pj_resaddress_inspur ")
						.append("(budgetid, fiscalyear,fiscalnumber,workload,addressname,addressid,dayfee").append(")")
						.append(" values (").append(budgetVO.getBudgetID() + ",")
						.append(budVO.getFiscalYear()+ ",")
						.append(budVO.getFiscalNumber()+ ",").append(budVO.getWorkload()+ ",'")
						.append(escapeSql(vo.getAddressname())+ "',")
						.append(id+ ",")
						.append(vo.getDayfee()).append(")");
						sqlList.add(sql.toString());
					}
				}	
			}
			sql = new StringBuffer();
			// Queued after the updates and inserts, so months written with workload 0 in year
			// index disappear in the same batch.
			sql.append("delete from pj_resaddress_inspur where budgetID="+budgetVO.getBudgetID()+" and fiscalYear="+index).append(" and workload=0").append("");
			sqlList.add(sql.toString());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("addResaddress() [message]:"+ ex.getMessage()+ " [String]:"+ ex.toString());
			throw ex;
		}
	}
	
	// 转义单引号，用于拼接到SQL字符串常量中
	private String escapeSql(String value) {
		// Doubles each single quote so the text can sit inside a '...' SQL literal, for example
		// O'Neil becomes O''Neil. A null input returns null, which the callers' string
		// concatenation renders as the letters null.
		return value == null ? null : value.replace("'", "''");
	}
	
	// 阶段值作为SQL字符串常量拼接，空值保持为null
	private String phaseSql(String value) {
		// Unlike escapeSql, a null value yields the bare keyword null, so the column is set to SQL
		// NULL rather than to quoted text.
		return value == null ? "null" : "'" + escapeSql(value) + "'";
	}
	
	/**
	 * 获得资源计划
	 * 
	 * @param dbManager
	 * @param planID
	 * @param versionType
	 * @param fiscalYear
	 * @param fiscalNameList
	 * @param projectVer
	 * @return
	 * @throws Exception
	 */
	public ResourcePlanVO getResourceInfo(DBManager dbManager,
			int planID, int versionType, int fiscalYear,
			List fiscalNameList, int projectVer) throws Exception {

		StringBuffer sql = new StringBuffer();
		ResourcePlanVO retVO = new ResourcePlanVO();

		try {
			// The resource-type name, department name and phase name are fetched by scalar
			// subqueries so one row carries both ids and display names.
			sql
					.append(
							"select budgetid, resourcename,(select name from cfg_resourcetype where cfg_resourcetype.resourcetypeid=rb.resourcetypeid) as resourcetypename,")
					.append("projectid, typeid,resourcetypeid,")
				    .append("departmentID,(select departmentName from dpt_department where dpt_department.departmentID =  rb.departmentID) as departmentName ")
				    .append(",nvl((select pp.phasename from pj_phase pp where pp.phaseid=rb.phaseid and pp.delflag=0),'') as phaseName ");

			// versionType selects the source. 0 is the lowest projectVer in history, 1 is the
			// highest below the maximum, 2 is the maximum, and 3 is the live table. Example:
			// stored versions 1, 2, 5 select 1, 2 and 5 for cases 0 to 2. Any other value leaves
			// the select without a FROM clause, so the query fails and is rethrown.
			switch (versionType) {
			case 0:
				sql.append(" FROM pj_resourcebudget_inspur_his rb where budgetid = ").append(planID);
				sql.append(" and projectVer=(select min(projectVer) from pj_resourcebudget_inspur_his where budgetid = ").append(planID).append(")");
				break;
			case 1:
				sql.append(" FROM pj_resourcebudget_inspur_his rb where budgetid = ").append(planID);
				sql.append(" and projectVer=(select max(projectVer) from pj_resourcebudget_inspur_his his where budgetid = ").append(planID);
				// The nested max excludes the newest version. With a single stored version, no
				// lower version exists, the subquery yields NULL and no row is returned.
				sql.append(" and his.projectVer<(select max(projectVer) from pj_resourcebudget_inspur_his where budgetid = ").append(planID).append("))");
				break;
			case 2:
				sql.append(" FROM pj_resourcebudget_inspur_his rb where budgetid = ").append(planID);
				sql.append(" and projectVer=(select max(projectVer) from pj_resourcebudget_inspur_his where budgetid = ").append(planID).append(")");
				break;
			case 3:
				sql.append(" FROM pj_resourcebudget_inspur rb where budgetid = ").append(planID);
				break;
			}

			Iterator it = dbManager.executeQueryVector3(sql.toString())
					.iterator();
			// Only the first row is read. If none matches, retVO keeps its constructor values and
			// the loaders below still run with that budgetID.
			if (it.hasNext()) {
				Hashtable hash = (Hashtable) it.next();
				retVO.setBudgetID(Integer.parseInt(hash.get("budgetID"
						.toUpperCase()).toString()));
				retVO.setResourceName(hash.get("resourcename".toUpperCase())
						.toString());
				retVO.setProjectID(Integer.parseInt(hash.get("projectid"
						.toUpperCase()).toString()));
				retVO.setType(Integer.parseInt(hash.get("typeid".toUpperCase())
						.toString()));
				retVO.setResourceTypeName(hash.get("resourcetypename".toUpperCase())
						.toString());
				retVO.setResourceTypeID(Integer.parseInt(hash.get("resourcetypeid".toUpperCase())
						.toString()));				
				// An empty departmentID leaves the department unset instead of letting
				// Integer.parseInt fail on an empty string.
				if(!hash.get("departmentID".toUpperCase()).toString().equals("")){
					retVO.setDepartmentID(Integer.parseInt(hash.get("departmentID".toUpperCase())
					.toString()));
				}
				retVO.setDepartmentName(hash.get("departmentName".toUpperCase())
						.toString());
				retVO.setPhaseName(hash.get("PHASENAME").toString());
				
			}
			
//			获得所有工作量和总工作量
			getworkload(dbManager, retVO, versionType,fiscalYear, fiscalNameList);
//			获得津贴和津贴工作量
			getRessubsidyList(dbManager, retVO, versionType, fiscalYear, fiscalNameList);
//			获得地点与外地差旅费
			getResaddressList(dbManager, retVO, versionType, fiscalYear, fiscalNameList);
			return retVO;
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.error("getResourceInfo() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			// Both catch blocks wrap only the message in a new Exception, so callers lose the
			// SQLException type and its stack.
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("getResourceInfo() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		}
	}


	
	/**
	 * 获得指定版本的资源计划
	 * 
	 * @param dbManager
	 * @param planID
	 * @param projectVer
	 * @param versionType
	 * @param fiscalYear
	 * @param fiscalNameList
	 * @param projectVer1
	 * @return
	 * @throws Exception
	 */
	public ResourcePlanVO getResourceInfo(DBManager dbManager,
			int planID, String projectVer, int versionType, int fiscalYear,
			List fiscalNameList, int projectVer1) throws Exception {

		StringBuffer sql = new StringBuffer();
		ResourcePlanVO retVO = new ResourcePlanVO();

		try {
			// In this overload the phase subquery has no nvl and no delflag filter, so a deleted
			// phase still yields its name.
			sql
					.append(
							"select budgetid, resourcename,(select name from cfg_resourcetype where cfg_resourcetype.resourcetypeid=rb.resourcetypeid) as resourcetypename,")
					.append("projectid, typeid,resourcetypeid,")
				    .append("departmentID,(select departmentName from dpt_department where dpt_department.departmentID =  rb.departmentID) as departmentName ")
				    .append(",(select pp.phasename from pj_phase pp where pp.phaseid=rb.phaseid) as phaseName ");

			// projectVer is appended as raw SQL text and must be a numeric string. Cases 0, 1 and
			// 2 all select that exact history version, while case 3 reads the live table and
			// ignores it.
			switch (versionType) {
			case 0:
				sql.append(" FROM pj_resourcebudget_inspur_his rb where budgetid = ").append(planID);
				sql.append(" and projectVer=").append(projectVer);
				break;
			case 1:
				sql.append(" FROM pj_resourcebudget_inspur_his rb where budgetid = ").append(planID);
				sql.append(" and projectVer=").append(projectVer);
				break;
			case 2:
				sql.append(" FROM pj_resourcebudget_inspur_his rb where budgetid = ").append(planID);
				sql.append(" and projectVer=").append(projectVer);
				break;
			case 3:
				sql.append(" FROM pj_resourcebudget_inspur rb where budgetid = ").append(planID);
				break;
			}

			Iterator it = dbManager.executeQueryVector3(sql.toString())
					.iterator();
			if (it.hasNext()) {
				Hashtable hash = (Hashtable) it.next();
				retVO.setBudgetID(Integer.parseInt(hash.get("budgetID"
						.toUpperCase()).toString()));
				retVO.setResourceName(hash.get("resourcename".toUpperCase())
						.toString());
				retVO.setProjectID(Integer.parseInt(hash.get("projectid"
						.toUpperCase()).toString()));
				retVO.setType(Integer.parseInt(hash.get("typeid".toUpperCase())
						.toString()));
				retVO.setResourceTypeName(hash.get("resourcetypename".toUpperCase())
						.toString());
				retVO.setResourceTypeID(Integer.parseInt(hash.get("resourcetypeid".toUpperCase())
						.toString()));				
				if(!hash.get("departmentID".toUpperCase()).toString().equals("")){
					retVO.setDepartmentID(Integer.parseInt(hash.get("departmentID".toUpperCase())
					.toString()));
				}
				retVO.setDepartmentName(hash.get("departmentName".toUpperCase())
						.toString());
				retVO.setPhaseName(hash.get("PHASENAME").toString());
				
			}
			
//			获得所有工作量和总工作量
			getworkload(dbManager, retVO, versionType,fiscalYear, fiscalNameList);
//			获得津贴和津贴工作量
			getRessubsidyList(dbManager, retVO, versionType, fiscalYear, fiscalNameList);
//			获得地点与外地差旅费
			getResaddressList(dbManager, retVO, versionType, fiscalYear, fiscalNameList);

			return retVO;
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.error("getResourceInfo() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("getResourceInfo() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		}
	}

	
	/**
	 * 获得所有月资源信息（人力资源）
	 * 
	 * @param dbManager
	 * @param budgetVO
	 * @param versionType
	 * @param fiscalYear
	 * @param fiscalNameList
	 * @return
	 * @throws Exception
	 */
	private ResourcePlanVO getworkload(DBManager dbManager, ResourcePlanVO budgetVO,
			int versionType, int fiscalYear,List fiscalNameList)
			throws Exception {
		StringBuffer sql = new StringBuffer();
		try {	
//			存放所有月信息
			List earlyList=new ArrayList();
			// One empty ResourceBudgetVO per fiscal-period name. A row with fiscalNumber n lands
			// in slot n-1, so the name list needs at least as many entries as the largest month
			// number, or get throws and the error is rethrown.
			for(int i=0;i<fiscalNameList.size();i++){
				earlyList.add(new ResourceBudgetVO());
			}
			sql.append("select workloadid,budgetid,fiscalYear,fiscalNumber,");
			sql.append("workload");
			switch (versionType) {
				case 0:
					sql.append(" FROM pj_resworkload_inspur_his where budgetid = ").append(budgetVO.getBudgetID());
					sql.append(" and projectVer=(select min(projectVer) from pj_resworkload_inspur_his where budgetid = ").append(budgetVO.getBudgetID()).append(")");
					break;
				case 1:
					sql.append(" FROM pj_resworkload_inspur_his where budgetid = ").append(budgetVO.getBudgetID());
					sql.append(" and projectVer=(select max(projectVer) from pj_resworkload_inspur_his his where budgetid = ").append(budgetVO.getBudgetID());
					sql.append(" and his.projectVer<(select max(projectVer) from pj_resworkload_inspur_his where budgetid = ").append(budgetVO.getBudgetID()).append("))");
					break;
				case 2:
					sql.append(" FROM pj_resworkload_inspur_his where budgetid = ").append(budgetVO.getBudgetID());
					sql.append(" and projectVer=(select max(projectVer) from pj_resworkload_inspur_his where budgetid = ").append(budgetVO.getBudgetID()).append(")");
					break;
				case 3:
					sql.append(" FROM pj_resworkload_inspur where budgetid = ").append(budgetVO.getBudgetID());
					break;
			}
			Iterator it = dbManager.executeQueryVector3(sql.toString()).iterator();
			// Both totals are replaced with fresh VOs. Only SumBudget is accumulated below;
			// TotalBudget stays as constructed.
			budgetVO.setSumBudget(new ResourceBudgetVO());
			budgetVO.setTotalBudget(new ResourceBudgetVO());
			while (it.hasNext()) {
				Hashtable hash = (Hashtable) it.next();
				int yearl=Integer.parseInt(hash.get("fiscalYear".toUpperCase()).toString());
				int number=Integer.parseInt(hash.get("fiscalNumber".toUpperCase()).toString());
				double budget=Double.parseDouble(hash.get("workload".toUpperCase()).toString());
				// Rows from other fiscal years are skipped. Example with 12 names: month 3 = 4.5
				// and month 5 = 2 set slots 2 and 4 and give a SumBudget workload of 6.5.
				if(yearl==fiscalYear){				
					((ResourceBudgetVO) earlyList.get(number-1)).setWorkload(budget);					
					budgetVO.getSumBudget().setWorkload((budgetVO.getSumBudget().getWorkload()+budget)); 
				}
			}
			budgetVO.setWorkloadlist(earlyList);
			return budgetVO;
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.error("getBudget() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("getBudget() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		}
	}

	
	/**
	 * 获得所有津贴信息（人力资源）
	 * 
	 * @param dbManager
	 * @param budgetVO
	 * @param versionType
	 * @param fiscalYear
	 * @param fiscalNameList
	 * @return
	 * @throws Exception
	 */
	private ResourcePlanVO getRessubsidyList(DBManager dbManager, ResourcePlanVO budgetVO,int versionType, 
			int fiscalYear,List fiscalNameList)throws Exception {
		StringBuffer sql = new StringBuffer();
		try {
//			存放resourceRessubsidy
			List earlyList=new ArrayList();
//			存放各月汇总信息
			List list2=new ArrayList();
			// list2 holds one running cost total per month across all subsidies. Each
			// getRessubsidy call adds workload*dayfee into it, and the result is stored as
			// allressubsidy.
			for(int i=0;i<fiscalNameList.size();i++){
				list2.add(new ResourceBudgetVO());
			}
			// Grouping by subsidyid, dayfee and typeid yields one header row per subsidy, provided
			// its month rows share one dayfee and typeid.
			sql.append("select subsidyid,dayfee,typeid");
			switch (versionType) {
				case 0:
					sql.append(" FROM pj_ressubsidy_inspur_his where budgetid = ").append(budgetVO.getBudgetID());
					sql.append(" and projectVer=(select min(projectVer) from pj_ressubsidy_inspur_his where budgetid = ").append(budgetVO.getBudgetID()).append(") group by subsidyid,dayfee,typeid");
					break;
				case 1:
					sql.append(" FROM pj_ressubsidy_inspur_his where budgetid = ").append(budgetVO.getBudgetID());
					sql.append(" and projectVer=(select max(projectVer) from pj_ressubsidy_inspur_his his where budgetid = ").append(budgetVO.getBudgetID());
					sql.append(" and his.projectVer<(select max(projectVer) from pj_ressubsidy_inspur_his where budgetid = ").append(budgetVO.getBudgetID()).append(")) group by subsidyid,dayfee,typeid");
					break;
				case 2:
					sql.append(" FROM pj_ressubsidy_inspur_his where budgetid = ").append(budgetVO.getBudgetID());
					sql.append(" and projectVer=(select max(projectVer) from pj_ressubsidy_inspur_his where budgetid = ").append(budgetVO.getBudgetID()).append(") group by subsidyid,dayfee,typeid");
					break;
				case 3:
					sql.append(" FROM pj_ressubsidy_inspur where budgetid = ").append(budgetVO.getBudgetID()).append(" group by subsidyid,dayfee,typeid");
					break;
			}
			Iterator it = dbManager.executeQueryVector3(sql.toString()).iterator();
			while (it.hasNext()) {		
				ResourceRessubsidyVO vo=new ResourceRessubsidyVO();
				Hashtable hash = (Hashtable) it.next();
				int subsidyid=Integer.parseInt(hash.get("subsidyid".toUpperCase()).toString());  
				double dayfee=Double.parseDouble(hash.get("dayfee".toUpperCase()).toString());  
				int typeid=Integer.parseInt(hash.get("typeid".toUpperCase()).toString()); 
				vo.setSubsidyid(subsidyid);
				vo.setDayfee(dayfee);
				vo.setTypeid(typeid);
//				存放resourceBudgetVO
				List listl=getRessubsidy(dbManager, budgetVO.getBudgetID(),list2, subsidyid,versionType, fiscalYear, fiscalNameList);				
				vo.setRessubsidy(listl);
				earlyList.add(vo);
			}
			budgetVO.setRessubsidy(earlyList);
			budgetVO.setAllressubsidy(list2); 
			return budgetVO;
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.error("getBudget() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("getBudget() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		}
	}
	
	
	/**
	 * 获得某津贴的月信息（人力资源）
	 * 
	 * @param dbManager
	 * @param budgetid
	 * @param list2
	 * @param subsidyid
	 * @param versionType
	 * @param fiscalYear
	 * @param fiscalNameList
	 * @return
	 * @throws Exception
	 */
	private List getRessubsidy(DBManager dbManager, int budgetid,List list2,int subsidyid,int versionType, 
			int fiscalYear,List fiscalNameList)throws Exception {
		StringBuffer sql = new StringBuffer();
		List list=new ArrayList();
		try {
			for(int i=0;i<fiscalNameList.size();i++){
				list.add(new ResourceBudgetVO());
			}
			sql.append("select subsidyid,fiscalYear,fiscalNumber,dayfee,workload");
			switch (versionType) {
				case 0:
					sql.append(" FROM pj_ressubsidy_inspur_his where budgetid = ").append(budgetid).append(" and subsidyid=").append(subsidyid);
					// The projectVer subqueries range over the whole budget, not just this
					// subsidy, so every subsidy reads from the same version.
					sql.append(" and projectVer=(select min(projectVer) from pj_ressubsidy_inspur_his where budgetid = ").append(budgetid).append(")");
					break;
				case 1:
					sql.append(" FROM pj_ressubsidy_inspur_his where budgetid = ").append(budgetid).append(" and subsidyid=").append(subsidyid);
					sql.append(" and projectVer=(select max(projectVer) from pj_ressubsidy_inspur_his his where budgetid = ").append(budgetid);
					sql.append(" and his.projectVer<(select max(projectVer) from pj_ressubsidy_inspur_his where budgetid = ").append(budgetid).append("))");
					break;
				case 2:
					sql.append(" FROM pj_ressubsidy_inspur_his where budgetid = ").append(budgetid).append(" and subsidyid=").append(subsidyid);
					sql.append(" and projectVer=(select max(projectVer) from pj_ressubsidy_inspur_his where budgetid = ").append(budgetid).append(")");
					break;
				case 3:
					sql.append(" FROM pj_ressubsidy_inspur where budgetid = ").append(budgetid).append(" and subsidyid=").append(subsidyid);
					break;
			}
			Iterator it = dbManager.executeQueryVector3(sql.toString()).iterator();
			while (it.hasNext()) {	
				Hashtable hash = (Hashtable) it.next();
				int yearl=Integer.parseInt(hash.get("fiscalYear".toUpperCase()).toString());
				int number=Integer.parseInt(hash.get("fiscalNumber".toUpperCase()).toString());
				double budget=Double.parseDouble(hash.get("workload".toUpperCase()).toString());
				double dayfee=Double.parseDouble(hash.get("dayfee".toUpperCase()).toString());
				// Example: subsidy A with dayfee 100 and 3 days in month 1, and subsidy B with
				// dayfee 50 and 2 days in month 1. A's slot 0 gets 3, B's gets 2, and list2 slot 0
				// ends at 3*100+2*50 = 400.
				if(yearl==fiscalYear){				
					((ResourceBudgetVO) list.get(number-1)).setWorkload(budget);					
					((ResourceBudgetVO) list2.get(number-1)).setWorkload((((ResourceBudgetVO) list2.get(number-1)).getWorkload())+budget*dayfee);
				}
			}			
			return list;
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.error("getBudget() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("getBudget() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		}
	}

	
	/**
	 * 获得所有住宿地点和外地差旅（人力资源）
	 * 
	 * @param dbManager
	 * @param budgetVO
	 * @param versionType
	 * @param fiscalYear
	 * @param fiscalNameList
	 * @return
	 * @throws Exception
	 */
	private ResourcePlanVO getResaddressList(DBManager dbManager, ResourcePlanVO budgetVO,int versionType, 
			int fiscalYear,List fiscalNameList)throws Exception {
		StringBuffer sql = new StringBuffer();
		try {
			// Built the same way as getRessubsidyList: one ResourceResadressVO per distinct
			// address, with month workloads inside it and per-month costs summed into list2.
			List earlyList=new ArrayList();
//			存放各月汇总信息
			List list2=new ArrayList();
			for(int i=0;i<fiscalNameList.size();i++){
				list2.add(new ResourceBudgetVO());
			}
			sql.append("select addressid,dayfee,addressname");
			switch (versionType) {
				case 0:
					sql.append(" FROM pj_resaddress_inspur_his  where budgetid = ").append(budgetVO.getBudgetID());
					sql.append(" and projectVer=(select min(projectVer) from pj_resaddress_inspur_his  where budgetid = ").append(budgetVO.getBudgetID()).append(") group by addressid,dayfee,addressname");
					break;
				case 1:
					sql.append(" FROM pj_resaddress_inspur_his where budgetid = ").append(budgetVO.getBudgetID());
					sql.append(" and projectVer=(select max(projectVer) from pj_resaddress_inspur_his  his where budgetid = ").append(budgetVO.getBudgetID());
					sql.append(" and his.projectVer<(select max(projectVer) from pj_resaddress_inspur_his  where budgetid = ").append(budgetVO.getBudgetID()).append(")) group by addressid,dayfee,addressname");
					break;
				case 2:
					sql.append(" FROM pj_resaddress_inspur_his where budgetid = ").append(budgetVO.getBudgetID());
					sql.append(" and projectVer=(select max(projectVer) from pj_resaddress_inspur_his  where budgetid = ").append(budgetVO.getBudgetID()).append(") group by addressid,dayfee,addressname");
					break;
				case 3:
					sql.append(" FROM pj_resaddress_inspur where budgetid = ").append(budgetVO.getBudgetID()).append(" group by addressid,dayfee,addressname");
					break;
			}
			Iterator it = dbManager.executeQueryVector3(sql.toString()).iterator();
			while (it.hasNext()) {	
				ResourceResadressVO vo=new ResourceResadressVO();
				Hashtable hash = (Hashtable) it.next();
				int addressid=Integer.parseInt(hash.get("addressid".toUpperCase()).toString());  
				double dayfee=Double.parseDouble(hash.get("dayfee".toUpperCase()).toString());  
				String addressname=hash.get("addressname".toUpperCase()).toString(); 
				vo.setAddressid(addressid);
				vo.setDayfee(dayfee);
				vo.setAddressname(addressname);
//				存放该地点的月信息
				List listl=getResaddress(dbManager, budgetVO.getBudgetID(),list2,addressid, versionType, fiscalYear, fiscalNameList);
				vo.setResaddress(listl);
				earlyList.add(vo);
			}
			budgetVO.setResaddress(earlyList);
			budgetVO.setAllresaddress(list2);
			return budgetVO;
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.error("getBudget() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("getBudget() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		}
	}	
	
	
	
	/**
	 * 获得月地点信息（人力资源）
	 * 
	 * @param dbManager
	 * @param budgetid
	 * @param list2
	 * @param addressid
	 * @param versionType
	 * @param fiscalYear
	 * @param fiscalNameList
	 * @return
	 * @throws Exception
	 */
	private List getResaddress(DBManager dbManager, int budgetid,List list2,int addressid,int versionType, 
			int fiscalYear,List fiscalNameList)throws Exception {
		StringBuffer sql = new StringBuffer();
		List list=new ArrayList();
		try {
//			存放resourceVO
			for(int i=0;i<fiscalNameList.size();i++){
				list.add(new ResourceBudgetVO());
			}
			sql.append("select addressid,budgetid,addressname,fiscalYear,fiscalNumber,dayfee,");
			sql.append("workload");
			switch (versionType) {
				case 0:
					sql.append(" FROM pj_resaddress_inspur_his  where budgetid = ").append(budgetid).append(" and addressid=").append(addressid);
					sql.append(" and projectVer=(select min(projectVer) from pj_resaddress_inspur_his  where budgetid = ").append(budgetid).append(")");
					break;
				case 1:
					sql.append(" FROM pj_resaddress_inspur_his where budgetid = ").append(budgetid).append(" and addressid=").append(addressid);
					sql.append(" and projectVer=(select max(projectVer) from pj_resaddress_inspur_his  his where budgetid = ").append(budgetid);
					// Cases 1 and 2 repeat the addressid condition after the version subquery; the
					// result equals a single filter.
					sql.append(" and his.projectVer<(select max(projectVer) from pj_resaddress_inspur_his  where budgetid = ").append(budgetid).append(")) and addressid=").append(addressid);
					break;
				case 2:
					sql.append(" FROM pj_resaddress_inspur_his where budgetid = ").append(budgetid).append(" and addressid=").append(addressid);
					sql.append(" and projectVer=(select max(projectVer) from pj_resaddress_inspur_his  where budgetid = ").append(budgetid).append(") and addressid=").append(addressid);
					break;
				case 3:
					sql.append(" FROM pj_resaddress_inspur where budgetid = ").append(budgetid).append(" and addressid=").append(addressid);
					break;
			}
			Iterator it = dbManager.executeQueryVector3(sql.toString()).iterator();
			while (it.hasNext()) {
				Hashtable hash = (Hashtable) it.next();
				int yearl=Integer.parseInt(hash.get("fiscalYear".toUpperCase()).toString());
				int number=Integer.parseInt(hash.get("fiscalNumber".toUpperCase()).toString());
				double budget=Double.parseDouble(hash.get("workload".toUpperCase()).toString());
				double dayfee=Double.parseDouble(hash.get("dayfee".toUpperCase()).toString());
				// Same placement as getRessubsidy: the month slot gets the days, and list2 gets
				// days times this address's dayfee added to its month total.
				if(yearl==fiscalYear){				
					((ResourceBudgetVO) list.get(number-1)).setWorkload(budget);					
					((ResourceBudgetVO) list2.get(number-1)).setWorkload((((ResourceBudgetVO) list2.get(number-1)).getWorkload())+budget*dayfee);
				}
			}			
			return list;
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.error("getBudget() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("getBudget() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		}
	}

	
	/**
	 * 获得所有财务信息
	 * 
	 * @param dbManager
	 * @param budgetID
	 * @param date
	 * @return
	 * @throws Exception
	 */
	private ResourceBudgetVO getSumBudget(DBManager dbManager, int budgetID,
			String date) throws Exception {
		StringBuffer sql = new StringBuffer();
		ResourceBudgetVO retVO = new ResourceBudgetVO();
		try {
			sql
					.append("select sum(workload) as workload,sum(cost) as cost from pj_resourceBudgetFiscal_dc ");
			sql.append(" where budgetID=").append(budgetID);
			// date is appended verbatim after the budgetID condition. It must be empty or a
			// complete SQL fragment that starts with a space and a conjunction such as and.
			sql.append(date);

			Iterator it = dbManager.executeQueryVector3(sql.toString())
					.iterator();
			if (it.hasNext()) {
				Hashtable hash = (Hashtable) it.next();
				// An empty sum leaves the VO's workload at its default instead of failing the
				// float parse.
				if (!hash.get("workload".toUpperCase()).toString().equals("")) {
					retVO.setWorkload(Float.parseFloat(hash.get("workload"
							.toUpperCase()).toString()));
				}
				if (!hash.get("cost".toUpperCase()).toString().equals("")) {
				}
			}
			return retVO;
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.error("getSumBudget() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("getSumBudget() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		}
	}


	/**
	 * 获得资源计划列表
	 * 
	 * @param dbManager
	 * @param projectID
	 * @param versionType
	 * @param year
	 * @return
	 * @throws Exception
	 */
	public List getResourcePlanList(DBManager dbManager, int projectID,
			int versionType, int year) throws Exception {
		StringBuffer sql = new StringBuffer();
		List resultList = new ArrayList();

		try {
			// Selects budget ids with their projectVer, using the same versionType meanings as
			// getResourceInfo. Here the min/max subqueries span the whole project, so every plan
			// comes from one project version. Case 3 returns a constant 0 as projectVer, which
			// getResourceInfo ignores for the live table.
			switch (versionType) {
			case 0:
				sql
						.append(
								"select budgetID,projectVer FROM pj_resourcebudget_inspur_his where projectID=")
						.append(projectID);
				sql
						.append(
								" and projectVer=(select min(projectVer) from pj_resourcebudget_inspur_his where projectID=")
						.append(projectID).append(")");
				break;
			case 1:
				sql
						.append(
								"select budgetID,projectVer FROM pj_resourcebudget_inspur_his where projectID=")
						.append(projectID);
				sql
						.append(
								" and projectVer=(select max(projectVer) from pj_resourcebudget_inspur_his his where projectID=")
						.append(projectID);
				sql
						.append(
								" and his.projectVer<(select max(projectVer) from pj_resourcebudget_inspur_his where projectID=")
						.append(projectID).append("))");
				break;
			case 2:
				sql
						.append(
								"select budgetID,projectVer FROM pj_resourcebudget_inspur_his where projectID=")
						.append(projectID);
				sql
						.append(
								" and projectVer=(select max(projectVer) from pj_resourcebudget_inspur_his where projectID=")
						.append(projectID).append(")");
				break;
			case 3:
				sql
						.append(
								"select budgetID,0 projectVer FROM pj_resourcebudget_inspur where projectID=")
						.append(projectID).append(" order by budgetID");
				break;
			}
			// Collects the period names of the requested fiscal year from FiscalYearPara; their
			// count sets the number of month slots in every returned plan.
			List list = ((FiscalYearPara) ParameterManager.getInstance()
					.getPara("FiscalYearPara")).getAllValue();
//			存放fiscal
			List list2=new ArrayList();
			for(int i=0;i<list.size();i++){
				FiscalYearParaInfo info=(FiscalYearParaInfo)list.get(i);
				if(year==info.fiscalyear){
					list2.add(info.fiscalname);
				}
			}
			for (Iterator it = dbManager.executeQueryVector3(sql.toString())
					.iterator(); it.hasNext();) {
				Hashtable hash = (Hashtable) it.next();
				// Each plan is loaded with its own chain of queries through getResourceInfo. The
				// trailing 0 fills the int projectVer parameter, which that overload does not
				// read.
				resultList.add(getResourceInfo(dbManager, Integer
						.parseInt(hash.get("budgetID".toUpperCase()).toString()),
							hash.get("projectVer".toUpperCase()).toString(),
							versionType, year,list2,0));
			}
			return resultList;
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.error("getResourcePlanList() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("getResourcePlanList() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 根据预算工作量获得成本
	 * 
	 * @param dbManager
	 * @param projectID
	 * @param workLoad
	 * @param resourceTypeID
	 * @param fiscalyear
	 * @param fiscalNumber
	 * @param departmentID
	 * @return
	 * @throws Exception
	 */
	public double getCostValue(DBManager dbManager, int projectID,
			double workLoad, int resourceTypeID, int fiscalyear,int fiscalNumber,int departmentID)
			throws Exception {
		ProjectDAO proDAO=new ProjectDAO();
		// 资源计划本身返回的是预算成本
		double cost = 0.0;		
		double averageCost =0.0 ;
		
		try {	
			// 每日工作小时数 需要配置
			List systemList = ((SystemPara)ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
			SystemInfo info=null;
			for(int i=0;i<systemList.size();i++){
				info=(SystemInfo)systemList.get(i) ;
			}			
			double perDay=Double.parseDouble(info.hoursofday);

            StringBuffer sql = new StringBuffer();
            // Returns the department and all of its ancestors: any row whose sequencekey is a
            // prefix of the given department's key. Descending order puts the nearest first.
            // Example: key 001002003 matches 001002003, 001002 and 001, in that order.
            sql.append(" select a.* from dpt_department a , ");
            sql.append(" (select sequencekey from dpt_department where departmentid='"+departmentID+"') b ");
            sql.append(" where b.sequencekey like concat(a.sequencekey,'%') order by a.sequencekey desc");

            //根据部门seqnkey及resourcetypefee表信息获取费率
            averageCost = proDAO.getResourceTypeRate(projectID, dbManager.executeQueryVector3(sql.toString()),
                    resourceTypeID, fiscalyear, fiscalNumber, proDAO.getAllResourceTypeFee(dbManager, projectID));

            // Example: a rate of 50, workload 2 and hoursofday 8 give 50*2*8 = 800.
            cost = averageCost * workLoad * perDay;

			return cost;
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.error("getResourceCost() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString());
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("getResourceCost() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 删除资源计划
	 * 
	 * @param dbManager
	 * @param wbsList
	 * @throws Exception
	 */
	public void deteleResourceInfo(DBManager dbManager, List wbsList)
			throws Exception {
		try {
			// For each id in wbsList, child rows are deleted before the main row. Ids are
			// concatenated through their string form, so the list must hold numeric values.
			for (int i = 0; i < wbsList.size(); i++) {
				sqlList.add("delete from pj_resworkload_inspur where budgetID=" + wbsList.get(i));
				sqlList.add("delete from pj_ressubsidy_inspur where budgetID=" + wbsList.get(i));
				sqlList.add("delete from pj_resaddress_inspur where budgetID=" + wbsList.get(i));
				sqlList.add("delete from pj_resourcebudget_inspur where budgetID=" + wbsList.get(i));
			}
			// The batch also runs anything this instance queued earlier in sqlList, and the list
			// is not emptied afterwards.
			dbManager.executeBatch(sqlList);
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.error("deteleResourceInfo() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString());
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("deteleResourceInfo() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 拷贝资源计划
	 * 
	 * @param dbManager
	 * @param planID
	 * @param user
	 * @throws Exception
	 */
	public void copyResourceInfo(DBManager dbManager, String planID, UserInfo user)
			throws Exception {
		try {
			// Parsing and reprinting planID reduces it to a plain number before it is concatenated
			// into SQL. A non-numeric value throws NumberFormatException, which is logged and
			// rethrown as Exception.
			planID = String.valueOf(Long.parseLong(planID.trim()));
			StringBuffer sql = new StringBuffer();
			List listsql=new ArrayList();
			//获得budgetid 的主资源
			int budget=(int) new UIDGenerator().getNewID(dbManager, "budgetID");
			sql.append("select budgetid,resourcename,projectid, typeid,resourcetypeid,departmentID").append(" FROM pj_resourcebudget_inspur where budgetid = ").append(planID);
			Iterator it = dbManager.executeQueryVector3(sql.toString()).iterator();
		
			if (it.hasNext()) {
				
				StringBuffer sql2 = new StringBuffer();
				Hashtable hash = (Hashtable) it.next();
				// The copy keeps resource type, project, type and department. It gets an empty
				// resource name, no phaseid, the current time, and the calling user as modifier.
				sql2.append("INSERT INTO pj_resourcebudget_inspur  ")
				.append("(budgetid,resourceTypeID,resourceName, projectid, typeid,").append("departmentID,modifydate,modifyperson)")
				.append(" values (").append(budget+",")
				.append(hash.get("resourcetypeid".toUpperCase()).toString()+",").append("'',")
				.append(hash.get("projectid".toUpperCase()).toString()+",")					
				.append(hash.get("typeid".toUpperCase()).toString()+",")
				.append(hash.get("departmentID".toUpperCase()).toString()+",").append(DateUtil.convertDate(new Date())+",")
				.append(user.getUserID()).append(")");
				listsql.add(sql2.toString());
			} 
			
			sql = new StringBuffer();
//			月份
			sql.append("select workloadid,budgetid,fiscalYear,fiscalNumber,workload");
			sql.append(" FROM pj_resworkload_inspur where budgetid = ").append(planID);	
			// Month rows of every fiscal year are copied unchanged apart from the budget id, with
			// workloadid 1.
			for (Iterator iter = dbManager.executeQueryVector3(sql.toString()).iterator(); iter.hasNext();) {
				StringBuffer sql2 = new StringBuffer();
				Hashtable hash = (Hashtable) iter.next();
				sql2.append("INSERT INTO pj_resworkload_inspur  ")
				.append("(budgetid, fiscalyear,fiscalnumber,workload,workloadid").append(")")
				.append(" values (").append(budget + ",")
				.append(hash.get("fiscalYear".toUpperCase()).toString()+ ",")
				.append(hash.get("fiscalNumber".toUpperCase()).toString()+ ",")
				.append(Double.parseDouble(hash.get("workload".toUpperCase()).toString())+ ",1" )
				.append(")");
				listsql.add(sql2.toString());
			}	
			
			
	        sql = new StringBuffer();
			sql.append("select subsidyid,dayfee,typeid");
			sql.append(" FROM pj_ressubsidy_inspur where budgetid = ").append(planID).append(" group by subsidyid,dayfee,typeid");
			Iterator it2=dbManager.executeQueryVector3(sql.toString()).iterator();
			// Each distinct subsidy header gets a fresh subsidyid, and every stored row of the old
			// subsidyid is reinserted under the new budget and the new id.
			while(it2.hasNext()){
				Hashtable ht=(Hashtable)it2.next();
				long id = new UIDGenerator().getNewID(dbManager, "subsidyid");
				StringBuffer sql3 = new StringBuffer();		
				sql3.append("select * ");
				sql3.append(" FROM pj_ressubsidy_inspur where budgetid = ").append(planID).append(" and subsidyid=").append(ht.get("subsidyid".toUpperCase()).toString());	
				for (Iterator iter2 = dbManager.executeQueryVector3(sql3.toString()).iterator(); iter2.hasNext();) {
					StringBuffer sql4 = new StringBuffer();
					Hashtable hash2 = (Hashtable) iter2.next();
					sql4.append("INSERT INTO pj_ressubsidy_inspur ")
					.append("(budgetid, fiscalyear,fiscalnumber,workload,typeid,subsidyid,dayfee").append(")")
					.append(" values (").append(budget + ",")
					.append(hash2.get("fiscalyear".toUpperCase()).toString()+ ",")
					.append(hash2.get("fiscalnumber".toUpperCase()).toString()+ ",")
					.append(hash2.get("workload".toUpperCase()).toString()+ ",")
					.append(hash2.get("typeid".toUpperCase()).toString()+ ",")
					.append(id+ ",")
					.append(hash2.get("dayfee".toUpperCase()).toString())
					.append(")");
					
					listsql.add(sql4.toString());
				}
			}	
			
			
			  sql = new StringBuffer();
				sql.append("select addressid,dayfee,addressname");
				sql.append(" FROM pj_resaddress_inspur where budgetid = ").append(planID).append(" group by addressid,dayfee,addressname");
				Iterator it3=dbManager.executeQueryVector3(sql.toString()).iterator();
				// Addresses are copied the same way with new addressids; addressname is escaped
				// again because it is rebuilt into a literal.
				while(it3.hasNext()){
					Hashtable ht=(Hashtable)it3.next();
					long id = new UIDGenerator().getNewID(dbManager, "addressid");
					StringBuffer sql5 = new StringBuffer();		
					sql5.append("select * ");
					sql5.append(" FROM pj_resaddress_inspur where budgetid = ").append(planID).append(" and addressid=").append(ht.get("addressid".toUpperCase()).toString());	
					for (Iterator iter2 = dbManager.executeQueryVector3(sql5.toString()).iterator(); iter2.hasNext();) {
						StringBuffer sql6 = new StringBuffer();
						Hashtable hash2 = (Hashtable) iter2.next();
						sql6.append("INSERT INTO pj_resaddress_inspur ")
						.append("(budgetid,fiscalyear,fiscalnumber,workload,addressname,addressid,dayfee").append(")")
						.append(" values (").append(budget + ",")
						.append(hash2.get("fiscalyear".toUpperCase()).toString()+ ",")
						.append(hash2.get("fiscalnumber".toUpperCase()).toString()+ ",")
						.append(hash2.get("workload".toUpperCase()).toString()+ ",'")
						.append(escapeSql(hash2.get("addressname".toUpperCase()).toString())+ "',")
						.append(id+ ",")
						.append(hash2.get("dayfee".toUpperCase()).toString())
						.append(")");
						
						listsql.add(sql6.toString());
					}
				}	
			
			// All copy statements run in one batch from the local listsql, so sqlList is not
			// touched.
			dbManager.executeBatch(listsql);
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.error("deteleResourceInfo() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString());
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("deteleResourceInfo() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString());
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 取得字段名
	 * 
	 * @param phase
	 * @param type
	 * @return
	 */
	private String getColumnName(int phase, String type) {
		String retField = "";
		String durationField = "";
		String costField = "";
		String workLoadField = "";

		// phase chooses the column family and type the measure. Example: phase 1 with type cost
		// gives previouscost. An unknown type or a phase outside 0 to 3 yields an empty string.
		switch (phase) {
		case 0:
			durationField = "firstduration";
			costField = "firstcost";
			workLoadField = "firstworkload";
			break;
		case 1:
			durationField = "previousduration";
			costField = "previouscost";
			workLoadField = "previousworkload";
			break;
		case 2:
			durationField = "baseduration";
			costField = "basecost";
			workLoadField = "baseworkload";
			break;
		case 3:
			durationField = "DURATION";
			costField = "cost";
			workLoadField = "workload";
			break;
		}

		if (type.equals("duration")) {
			retField = durationField;
		} else if (type.equals("workload")) {
			retField = workLoadField;
		} else if (type.equals("cost")) {
			retField = costField;
		}

		return retField;
	}

	/**
	 * 计算资源成本并写入项目财务预算
	 * 
	 * @param dbManager
	 * @param projectID
	 * @param personID
	 * @throws Exception
	 */
	public void computeResourceCost(DBManager dbManager, int projectID,
			String personID) throws Exception {

		StringBuffer sql = new StringBuffer();
		try {
			List  systemList=((SystemPara)ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
			SystemInfo syInfo=null;
			
			for(int i=0;i<systemList.size();i++){
				 syInfo=(SystemInfo)systemList.get(i) ;
			}
			// As in getCostValue, only the last SystemPara entry's resourceratemode counts.
			String resourceRateMode = syInfo.resourceratemode;
			String financetypeid="-1";
			String errandfinancetypeid="-1";
			String vehiclefinancetypeid="-1";
			Vector resourceTypeVec=null;
			boolean isSystemConf=false;
			// A mode other than empty or "0" takes the labor, errand and vehicle accounts per
			// resource type from cfg_resourcetype. Otherwise one system-wide set from cfg_system
			// applies to every type.
			if(resourceRateMode!=null&&!resourceRateMode.equals("")&&(!resourceRateMode.equals("0"))){
				resourceTypeVec = dbManager.executeQueryVector3("select  cr.resourcetypeid,cr.financetypeid,cr.errandfinancetypeid,cr.vehiclefinancetypeid from cfg_resourcetype cr ");
				if(resourceTypeVec==null||resourceTypeVec.size()==0){
					log.error("系统配置有误,没有相应资源类型配置科目");
					throw new Exception("系统配置有误,没有相应资源类型配置科目");
				}

			}else{
				//表明没有配置具体某个资源类型做什么事情的，此时是根据系统所配置的科目走的
				isSystemConf=true;
			    resourceTypeVec = dbManager.executeQueryVector3("select cs.laborfinancetypeid,cs.errandfinancetypeid,cs.vehiclefinancetypeid from cfg_system cs");
			    // System mode needs exactly one cfg_system row with all three default accounts
			    // filled in; anything else aborts before any budget row is touched.
			    if(resourceTypeVec==null||resourceTypeVec.size()!=1){
					log.error("系统配置有误,没有相应系统配置科目");
					throw new Exception("系统配置有误,没有相应系统配置科目");
				}
			    financetypeid=(String)((Hashtable)resourceTypeVec.get(0)).get("LABORFINANCETYPEID");
			    errandfinancetypeid=(String)((Hashtable)resourceTypeVec.get(0)).get("ERRANDFINANCETYPEID");
			    vehiclefinancetypeid=(String)((Hashtable)resourceTypeVec.get(0)).get("VEHICLEFINANCETYPEID");
			    if(vehiclefinancetypeid==null||vehiclefinancetypeid.equals("")){
			    	log.error("系统配置有误,没有配置缺省车船科目");
					throw new Exception("系统配置有误,没有配置缺省车船科目");
			    }
			    if(errandfinancetypeid==null||errandfinancetypeid.equals("")){
			    	log.error("系统配置有误,没有配置缺省差旅科目");
					throw new Exception("系统配置有误,没有配置缺省差旅科目");
			    }
			    if(financetypeid==null||financetypeid.equals("")){
			    	log.error("系统配置有误,没有配置缺省人力科目");
					throw new Exception("系统配置有误,没有配置缺省人力科目");
			    }

			}

			// Autocommit is turned off before the zeroing and the account writes, and commit is
			// called only after all three passes. An exception thrown between them leaves the
			// connection with autocommit off.
			dbManager.conn.setAutoCommit(false);
			
			// All accounts the configuration names for this project are zeroed before the passes
			// accumulate into them, so rerunning the computation does not add onto earlier totals.
			resetBudget(dbManager, projectID,resourceTypeVec,isSystemConf);
			sql = new StringBuffer();

			// 人力：按资源类型计算成本
			sql
					.append(
							"select rb.budgetid,typeid,resourcetypeid,departmentid,fiscalYear,fiscalNumber,sum(workload) as workload ")
					.append("from pj_resourcebudget_inspur rb,pj_resworkload_inspur rk ")
					.append("where projectid=")
					.append(projectID)
					.append(" and rb.budgetid=rk.budgetid");
			sql.append(" group by rb.budgetID,typeid,rb.resourceTypeID,departmentid,fiscalYear,fiscalNumber");

			for (Iterator iter=dbManager.executeQueryVector3(sql.toString()).iterator(); iter.hasNext();) {
				Hashtable hash=(Hashtable)iter.next();	
				int resourceTypeID = Integer.parseInt(hash.get(
						"resourcetypeid".toUpperCase()).toString());
				int departmentID = Integer.parseInt(hash.get(
						"departmentid".toUpperCase()).toString());
				int fiscalyear = Integer.parseInt(hash.get(
						"fiscalYear".toUpperCase()).toString());
				int fiscalnumber=Integer.parseInt(hash.get(
						"fiscalNumber".toUpperCase()).toString());
				double workload = Double.parseDouble(hash.get(
						"workload".toUpperCase()).toString());

				double cost = getCostValue(dbManager, projectID,
						workload, resourceTypeID,fiscalyear,fiscalnumber,departmentID);

				// In per-type mode, the labor account is the one whose RESOURCETYPEID text equals
				// this type id. A blank account goes to do4financetypeidNull, which always throws,
				// ending the computation.
				if(!isSystemConf){
				    for(int i=0;i<resourceTypeVec.size();i++){
				    	Hashtable hashTpye=(Hashtable)resourceTypeVec.get(i);
				    	String re=(String)hashTpye.get("RESOURCETYPEID");//资源id
				    	String fi=(String)hashTpye.get("FINANCETYPEID");//人力科目id
				    	String er=(String)hashTpye.get("ERRANDFINANCETYPEID");//差旅科目id
				    	String ve=(String)hashTpye.get("VEHICLEFINANCETYPEID");//车船科目id
				    	if(re.equals(Integer.toString(resourceTypeID))){
				    		financetypeid = fi;
				    		break;
				    	}
				    }
				    if(financetypeid==null||financetypeid.equals("")){
				    	do4financetypeidNull(dbManager, Integer.toString(resourceTypeID),"人力科目");
				    }
				}

				// setSQLList writes immediately rather than queueing, adding this group's workload
				// and cost onto the account's month row.
				if(financetypeid!=null){
					setSQLList(dbManager, (float) workload,cost, projectID,
							fiscalyear,fiscalnumber, financetypeid, personID);
				}								
			}					

			// 差旅 (科目设置-系统参数)
			sql = new StringBuffer();
			// Errand pass: the cost is computed in SQL as sum(dayfee*workload). Example: two
			// subsidy rows of 3 days at 100 and 2 days at 50 in one month give workload 5 and cost
			// 400.
			sql.append(
					"select rb.budgetid,resourcetypeid,departmentid,fiscalYear,fiscalNumber,sum(workload) as workload,sum(dayfee*workload) as cost ")
					.append("from pj_resourcebudget_inspur rb,pj_ressubsidy_inspur  rk ")
					.append("where projectid=")
					.append(projectID)
					.append(" and rb.budgetid=rk.budgetid");
			sql.append(" group by rb.budgetID,rb.resourceTypeID,departmentid,fiscalYear,fiscalNumber");
			for (Iterator iter=dbManager.executeQueryVector3(sql.toString()).iterator(); iter.hasNext();) {
				Hashtable hash=(Hashtable)iter.next();	
				String resourceTypeID = hash.get(
						"resourcetypeid".toUpperCase()).toString();
				int departmentID = Integer.parseInt(hash.get(
						"departmentid".toUpperCase()).toString());
				int fiscalyear = Integer.parseInt(hash.get(
						"fiscalYear".toUpperCase()).toString());
				int fiscalnumber = Integer.parseInt(hash.get(
						"fiscalNumber".toUpperCase()).toString());
				float workload = Float.parseFloat(hash.get(
						"workload".toUpperCase()).toString());
				double cost = Double.parseDouble(hash.get(
						"cost".toUpperCase()).toString());								

				if(!isSystemConf){
				    for(int i=0;i<resourceTypeVec.size();i++){
				    	Hashtable hashTpye=(Hashtable)resourceTypeVec.get(i);
				    	String re=(String)hashTpye.get("RESOURCETYPEID");//资源id
				    	String fi=(String)hashTpye.get("FINANCETYPEID");//人力科目id
				    	String er=(String)hashTpye.get("ERRANDFINANCETYPEID");//差旅科目id
				    	String ve=(String)hashTpye.get("VEHICLEFINANCETYPEID");//车船科目id
				    	if(re.equals(resourceTypeID)){
				    		errandfinancetypeid = er;
				    		break;
				    	}
				    }
				    if(errandfinancetypeid==null||errandfinancetypeid.equals("")){
				    	do4financetypeidNull(dbManager, resourceTypeID,"差旅科目");
				    }
				}

				if(errandfinancetypeid!=null){
					setSQLList(dbManager,workload, cost, projectID,
							fiscalyear,fiscalnumber, errandfinancetypeid, personID);
				}

			}

			// 车船 (科目设置-系统参数)
			sql = new StringBuffer();
			// Vehicle pass, priced the same way from the address rows' dayfee and workload.
			sql.append(
					"select rb.budgetid,resourcetypeid,departmentid,fiscalYear,fiscalNumber,sum(workload) as workload,sum(dayfee*workload) as cost ")
					.append("from pj_resourcebudget_inspur rb,pj_resaddress_inspur  rk ")
					.append("where projectid=")
					.append(projectID)
					.append(" and rb.budgetid=rk.budgetid");
			sql.append(" group by rb.budgetID,rb.resourceTypeID,departmentid,fiscalYear,fiscalNumber");
			for (Iterator iter=dbManager.executeQueryVector3(sql.toString()).iterator(); iter.hasNext();) {
				Hashtable hash=(Hashtable)iter.next();	
				String resourceTypeID = hash.get(
						"resourcetypeid".toUpperCase()).toString();
				int departmentID = Integer.parseInt(hash.get(
						"departmentid".toUpperCase()).toString());
				int fiscalyear = Integer.parseInt(hash.get(
						"fiscalYear".toUpperCase()).toString());
				int fiscalnumber = Integer.parseInt(hash.get(
						"fiscalNumber".toUpperCase()).toString());
				float workload = Float.parseFloat(hash.get(
						"workload".toUpperCase()).toString());
				double cost = Double.parseDouble(hash.get(
						"cost".toUpperCase()).toString());

				if(!isSystemConf){
				    for(int i=0;i<resourceTypeVec.size();i++){
				    	Hashtable hashTpye=(Hashtable)resourceTypeVec.get(i);
				    	String re=(String)hashTpye.get("RESOURCETYPEID");//资源id
				    	String fi=(String)hashTpye.get("FINANCETYPEID");//人力科目id
				    	String er=(String)hashTpye.get("ERRANDFINANCETYPEID");//差旅科目id
				    	String ve=(String)hashTpye.get("VEHICLEFINANCETYPEID");//车船科目id
				    	if(re.equals(resourceTypeID)){
				    		vehiclefinancetypeid = ve;
				    		break;
				    	}
				    }
				    if(vehiclefinancetypeid==null||vehiclefinancetypeid.equals("")){
				    	do4financetypeidNull(dbManager, resourceTypeID,"车船科目");
				    }
				}

				if(vehiclefinancetypeid!=null){
					setSQLList(dbManager,workload, cost, projectID,
							fiscalyear, fiscalnumber,vehiclefinancetypeid, personID);
				}
				
			}

			// updateProjectTeamFee runs after commit, so its sums read the account totals just
			// written. It only queues statements, which the following executeBatch runs before
			// sqlList is emptied.
			dbManager.commit();
			dbManager.conn.setAutoCommit(true);
			updateProjectTeamFee(dbManager, projectID, personID);
			dbManager.executeBatch(sqlList);
			sqlList.clear();
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.error("computeResourceCost() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
			
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("computeResourceCost() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		}
	}
	
	/**
	 * 资源类型未配置科目时记录错误并抛出异常
	 * @param dbManager
	 * @param resourceTypeId
	 * @param financetypeidName
	 * @throws SQLException 
	 * @throws Exception 
	 */
	private void do4financetypeidNull(DBManager dbManager, String resourceTypeId,String financetypeidName) throws SQLException, Exception {
		
  	   StringBuffer sql2 =	null;
  	   sql2=new StringBuffer();
  	   // resourceTypeId is concatenated unquoted, so it must be numeric text. The name is looked
  	   // up only for the message, and the method never returns normally.
  	   sql2.append("select name from cfg_resourcetype cr where cr.resourcetypeid="+resourceTypeId);
		String resourceName=dbManager.executeQueryString(sql2.toString());
		
    	log.error("系统配置有误,没有配置资源类型["+resourceName+"]的"+financetypeidName);
		throw new Exception("系统配置有误,没有配置["+resourceName+"]的"+financetypeidName);
		
	}

	//把项目相关科目的预算值归零
	private void resetBudget(DBManager dbManager, int projectID,
			Vector resourceTypeVec,boolean isSystemConf) throws Exception {
		List list11=new ArrayList();
		StringBuffer sql3=null;
		// One update per row of resourceTypeVec, covering that row's labor, errand and vehicle
		// accounts. In system mode the labor key is LABORFINANCETYPEID from the single cfg_system
		// row.
		for(int i=0;i<resourceTypeVec.size();i++){
	    	Hashtable hashTpye=(Hashtable)resourceTypeVec.get(i);
	    	String key="FINANCETYPEID";
	    	if(isSystemConf){
	    		key="LABORFINANCETYPEID";
	    	}
	    	// A missing or blank account becomes -1, so the IN list stays syntactically complete.
	    	String fi=hashTpye.get(key)!=null&&!hashTpye.get(key).toString().equals("")?(String)hashTpye.get(key):"-1";//人力科目id
	    	String er=hashTpye.get("ERRANDFINANCETYPEID")!=null&&!hashTpye.get("ERRANDFINANCETYPEID").toString().equals("")?(String)hashTpye.get("ERRANDFINANCETYPEID"):"-1";//差旅科目id
	    	String ve=hashTpye.get("VEHICLEFINANCETYPEID")!=null&&!hashTpye.get("VEHICLEFINANCETYPEID").toString().equals("")?(String)hashTpye.get("VEHICLEFINANCETYPEID"):"-1";//车船科目id
	    	sql3=new StringBuffer();
	    	sql3.append("update pj_financebudget set modifydate=sysdate,budgetUnit = 0,planbudget = 0 ");
 			sql3.append(" where projectID = ").append(projectID);
 			sql3.append(" and financeTypeID in( ").append(fi).append(",").append(ve).append(",").append(er).append(")");
 			list11.add(sql3.toString());	
	    }

		// Runs as its own batch immediately, not through sqlList.
		dbManager.executeBatch(list11);	
	}

	/**
	 * 按科目累加或新增项目财务预算
	 * 
	 * @param dbManager
	 * @param workLoad
	 * @param cost
	 * @param projectID
	 * @param fiscalyear
	 * @param fiscalNumber
	 * @param financeTypeID
	 * @param personID
	 * @throws Exception
	 */
	private void setSQLList(DBManager dbManager, float workLoad, double cost,
			int projectID, int fiscalyear, int fiscalNumber, String financeTypeID,
			String personID) throws Exception {
		
		StringBuffer sql1 = new StringBuffer();

		try{
			//	首先得到科目的费率
			Iterator iter = dbManager.executeQueryVector3("select financeTypeID,feeRate from cfg_financeAccountPara where financeTypeID='"
					+ financeTypeID
					+ "' and payback = 0 and delFlag = 0 and financeTypeID in (select financeTypeID from pj_financerefence where projectID = "
					+ projectID + " and (isused = 2 or isused = 5))").iterator();
		
		    int paraid = 0;	
		    float fee_rate = 0;
		    if (iter.hasNext()) {
				Hashtable hash = (Hashtable) iter.next();
				paraid = Integer.parseInt(hash.get("financeTypeID".toUpperCase())
						.toString());
				fee_rate = Float.parseFloat(hash.get("feeRate".toUpperCase())
						.toString());
			}
			// When no qualifying account matched, paraid stays 0 and nothing is written, so costs
			// for accounts the project does not use are dropped.
			if(paraid==0){		
				return;
			}

			sql1 = new StringBuffer();
			sql1.append("select * from pj_financebudget where projectID = " + projectID + " and fiscalYear = " + fiscalyear
					+ " and fiscalNumber = " + fiscalNumber + " ");
			sql1.append(" and financeTypeID = " + paraid);
			// If the month row exists, workload and cost are added to it. Example: budgetUnit 10
			// and planbudget 1000 plus workload 5 and cost 400 give 15 and 1400. Since resetBudget
			// zeroed these accounts first, the row ends as the sum over all groups of the run.
			if (dbManager.executeQueryVector3(sql1.toString()).iterator().hasNext()) {
				sql1 = new StringBuffer();
				sql1.append("update pj_financebudget set modifydate=sysdate,budgetUnit = (budgetUnit + " + workLoad + "),planbudget = (planbudget + "
						+ cost + ")");
				sql1.append(" where projectID = " + projectID + " and fiscalYear = " + fiscalyear + " and fiscalNumber = " + fiscalNumber + " ");
				sql1.append(" and financeTypeID = " + financeTypeID);
				dbManager.update(sql1.toString());
			} else {
				sql1 = new StringBuffer();
				// A new row takes a fresh benefitid, the account's feeRate, paraid 0 and flags 0;
				// every value except the date is written as a quoted literal.
				long benefitID = new UIDGenerator().getNewID(dbManager, "benefitid");
				sql1.append("insert into pj_financebudget (benefitid,financetypeid,");
				sql1.append("projectID,fiscalyear,fiscalnumber,");
				sql1.append("planbudget,");
				sql1.append("feerate,");
				sql1.append("budgetunit,");
				sql1.append("paraid,modifydate,modifyperson,");
				sql1.append("delflag,draftflag");
				sql1.append(") values(");
				sql1.append("'").append(benefitID).append("',");
				sql1.append("'").append(financeTypeID).append("',");
				sql1.append("'").append(projectID).append("',");
				sql1.append("'").append(fiscalyear).append("',");
				sql1.append("'").append(fiscalNumber).append("',");
				sql1.append("'").append(cost).append("',");
				sql1.append("'").append(fee_rate).append("',");
				sql1.append("'").append(workLoad).append("',");
				sql1.append("'").append(0).append("',");
				sql1.append(DateUtil.convertDate(new Date())).append(",");
				sql1.append("'").append(personID).append("',");
				sql1.append("'").append(0).append("',");
				sql1.append("'").append(0).append("'");
				sql1.append(")");
				dbManager.insert(sql1.toString());
			}
		}catch(Exception e){
			e.printStackTrace();
			log.error("setSQLList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + sql1);
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * 更新项目组奖金预算
	 * @param dbManager 数据库连接
	 * @param projectID 项目ID
	 * @param personID 用户ID
	 * @throws Exception
	 */
	private void updateProjectTeamFee(DBManager dbManager, int projectID,
			String personID) throws Exception {
		StringBuffer query = new StringBuffer();
		try {
			// Looks up the account named 项目组奖金 among the accounts enabled for the project. If it
			// is not enabled, the bonus is left untouched.
			Iterator iter = dbManager.executeQueryVector3("select financeTypeID,feeRate from cfg_financeAccountPara where name='项目组奖金' and payback = 0 and delFlag = 0 and financeTypeID in (select financeTypeID from pj_financerefence where projectID = "
					+ projectID + " and (isused = 2 or isused = 5))").iterator();
		    int financeTypeID = 0;	
		    float fee_rate = 0;
			if(iter.hasNext()){
				financeTypeID = Integer.parseInt(((Hashtable) iter.next()).get("financeTypeID".toUpperCase())
						.toString());
			}
			if(financeTypeID==0){		
				return;
			}
			StringBuffer sql1 = new StringBuffer();
			sql1.append("update pj_financebudget set modifydate=sysdate, planBudget = 0 ");
			sql1.append(" where projectID = " + projectID);
			sql1.append(" and financeTypeID = " + financeTypeID);
			// The zeroing of every bonus row is queued before the per-month statements, so in the
			// batch later updates override it and months with no cost stay at 0.
			sqlList.add(sql1.toString());
			// The two sequence keys are used as prefixes: an account belongs to a group when its
			// sequenceKey starts with that key, so key 01 covers 01, 0103 and so on.
			String laborKey = dbManager.executeQueryString("select sequenceKey from cfg_financeAccountPara where name='项目人工成本' and payback = 0 and delFlag = 0");
			String nolaborKey = dbManager.executeQueryString("select sequenceKey from cfg_financeAccountPara where name='项目非人工成本' and payback = 0 and delFlag = 0");
			query = new StringBuffer();
			// One row per fiscal year and month in which the project has any budget row, each
			// carrying that month's summed labor and non-labor planBudget.
			query.append("select fiscalYear,fiscalNumber,");
			query.append("(select NVL(sum(planBudget),0) from pj_financebudget pf where pf.projectID = budget.projectID ");
			query.append("and financeTypeID in (select financeTypeID from cfg_financeAccountPara where sequenceKey like '"
					+ laborKey + "%') ");
			query.append("and pf.fiscalYear = budget.fiscalYear and pf.fiscalNumber = budget.fiscalNumber) as labor,");
			query.append("(select NVL(sum(planBudget),0) from pj_financebudget pf where pf.projectID = budget.projectID ");
			query.append("and financeTypeID in (select financeTypeID from cfg_financeAccountPara where sequenceKey like '"
					+ nolaborKey + "%') ");
			query.append("and pf.fiscalYear = budget.fiscalYear and pf.fiscalNumber = budget.fiscalNumber) as nolabor");
			query.append(" from pj_financebudget budget where projectID = " + projectID);
			query.append(" group by fiscalYear,fiscalNumber,projectID");
			for (Iterator it = dbManager.executeQueryVector3(query.toString()).iterator(); it.hasNext();) {
				Hashtable hash = (Hashtable) it.next();
				String fiscal = hash.get("FISCALYEAR").toString();
				String fiscalNumber = hash.get("FISCALNUMBER").toString();
				// 项目组奖金按人工与非人工成本之和的2.5%计算
				double amount = (Double.parseDouble(hash.get("LABOR").toString())
						+ Double.parseDouble(hash.get("NOLABOR").toString())) * 0.025;
				// Months whose total is 0 are skipped and keep the 0 queued above. Example: labor
				// 30000 and non-labor 10000 give (30000+10000)*0.025 = 1000.
				if (amount == 0.0) {
					continue;
				}
				// The count runs now against current rows, before the queued batch, so a month
				// without a bonus row gets an insert and the others an update.
				int count = dbManager.executeQueryInt("select count(*) from pj_financeBudget where projectID = "
						+ projectID + " and financeTypeID = " + financeTypeID + " and fiscalYear = " + fiscal + " and fiscalNumber = " + fiscalNumber);
				query = new StringBuffer();
				if (count == 0) {
					long benefitID = new UIDGenerator().getNewID(dbManager, "benefitid");
					query.append("insert into pj_financebudget (benefitid,financetypeid,");
					query.append("projectID,fiscalyear,fiscalnumber,");
					query.append("planbudget,");
					query.append("feerate,");
					query.append("budgetunit,");
					query.append("paraid,modifydate,modifyperson,");
					query.append("delflag,draftflag");
					query.append(") values(");
					query.append("'").append(benefitID).append("',");
					query.append("'").append(financeTypeID).append("',");
					query.append("'").append(projectID).append("',");
					query.append("'").append(fiscal).append("',");
					query.append("'").append(fiscalNumber).append("',");
					query.append("'").append(amount).append("',");
					query.append("'").append(fee_rate).append("',");
					// A new bonus row stores budgetunit 0 and feerate 0; fee_rate is never read
					// from the account here.
					query.append("'").append("0").append("',");
					query.append("'").append(0).append("',");
					query.append(DateUtil.convertDate(new Date())).append(",");
					query.append("'").append(personID).append("',");
					query.append("'").append(0).append("',");
					query.append("'").append(0).append("'");
					query.append(")");
					sqlList.add(query.toString());
					continue;
				}
				query.append("update pj_financebudget set ").append(" modifydate=sysdate,planBudget = " + amount)
						.append(" where projectID = " + projectID).append(" and financeTypeID = " + financeTypeID)
						.append(" and fiscalYear = " + fiscal).append(" and fiscalNumber = " + fiscalNumber);
				sqlList.add(query.toString());
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("updateProjectTeamFee() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + query);
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 计算人工成本
	 * 
	 * @param dbManager
	 * @param projectID
	 * @param personID
	 * @throws Exception
	 */
	public void computePersonCost(DBManager dbManager, int projectID,
			String personID) throws Exception {
		StringBuffer sql = new StringBuffer();
		try {			
			double unit = dbManager.executeQueryDouble("select dayofmonth from cfg_system");
			System.out.print(unit);
			if (unit == 0) {
				unit = 22;
			}
				
			// Workload is summed per department, resource type, fiscal year and month. Only types
			// enabled for the project and the same department in pj_resourcerefence (isUsed 2,
			// flag 0) are counted.
			sql.append("select rb.resourceTypeID,name,fiscalYear,fiscalNumber,sum(workload) as workload,rb.departmentID")
			   .append(" from pj_resourcebudget_inspur rb,cfg_resourceType c,pj_resworkload_inspur bf,pj_resourcerefence rf")
			   .append(" where rb.projectID = ").append(projectID)
			   .append(" and c.resourceTypeID = rb.resourceTypeID")
			   .append(" and bf.budgetID = rb.budgetID ")
			   .append(" and rb.resourceTypeID = rf.resourceTypeID and isUsed = 2")
			   .append(" and rf.projectID = rb.projectID")
			   .append(" and rf.departmentID = rb.departmentID and rf.flag = 0")
			   .append(" group by rb.departmentID,rb.resourceTypeID,name,fiscalYear,fiscalNumber")
			   .append(" order by rb.departmentID,rb.resourceTypeID,fiscalYear,fiscalNumber");
			
			// sqlList is emptied first, dropping anything queued earlier on this instance. The
			// project's planCost is then zeroed so only groups returned below end with a value.
			sqlList.clear();
			sqlList.add("update pj_resourceBudget set planCost = 0 where projectID = "+projectID);
			for (Iterator it = dbManager.executeQueryVector3(sql.toString()).iterator(); it.hasNext();) {
				Hashtable hash = (Hashtable) it.next();
				int fiscal = Integer.parseInt(hash.get("fiscalYear".toUpperCase()).toString());
				int fiscalnumber = Integer.parseInt(hash.get("fiscalNumber".toUpperCase()).toString());
				int resourceType = Integer.parseInt(hash.get("resourceTypeID".toUpperCase()).toString());
				int departmentid = Integer.parseInt(hash.get("departmentID".toUpperCase()).toString());
				// planCost receives the summed workload as is; no rate is applied here.
				double planCost = Double.parseDouble(hash.get("workload".toUpperCase()).toString());

				//  添加进去的时候看看是否存在
				int countexitst = dbManager.executeQueryInt("select count(*) from pj_resourceBudget where projectID = " + projectID
						+ " and fiscalYear = " + fiscal + " and fiscalNumber = " + fiscalnumber
						+ " and resourceTypeID = " + resourceType + " and departmentID=" + departmentid);
				// Existence is checked per project, month, resource type and department before the
				// batch, choosing insert or update.
				if (countexitst == 0) {
					long resourceID = new UIDGenerator().getNewID(dbManager, "resourcebudgetid");
					StringBuffer query = new StringBuffer();
					query.append("insert into pj_resourceBudget (RESOURCEBUDGETID, PROJECTID, RESOURCETYPEID,");
					query.append("FISCALYEAR, FISCALNUMBER, PLANCOST,MODIFYDATE, MODIFYPERSON,TASKID, DELFLAG, DRAFTFLAG,departmentID)");
					query.append(" values (");
					query.append(resourceID + ",");
					query.append(projectID + ",");
					query.append(resourceType + ",");
					query.append(fiscal + ",");
					query.append(fiscalnumber + ",");
					query.append(planCost + ",");
					query.append(DateUtil.convertDate(new Date()) + ",");
					// personID is concatenated unquoted, so it must be numeric text for the insert
					// to parse.
					query.append(personID + ",");
					query.append("0,");
					query.append("0,");
					query.append("0,");
					query.append(departmentid);
					query.append(")");
					sqlList.add(query.toString());
					continue;
				}
				StringBuffer query = new StringBuffer();
				query.append("update pj_resourceBudget set planCost = " + planCost);
				query.append(" where projectID = " + projectID);
				query.append(" and fiscalYear = " + fiscal);
				query.append(" and fiscalNumber = " + fiscalnumber);
				query.append(" and resourceTypeID = " + resourceType);
				query.append(" and departmentID = " + departmentid);
				sqlList.add(query.toString());
			}
			dbManager.executeBatch(sqlList);
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.error("computePersonCost() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("computePersonCost() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 获得资源类型列表
	 * 
	 * @param dbManager
	 * @return
	 * @throws Exception
	 */
	public List getnewResourceTypeList(DBManager dbManager) throws Exception {
		StringBuffer sql = new StringBuffer();
		List resultList = new ArrayList(0);

		try {
			// Only non-deleted types, sorted by name, each turned into a ResourceTypeParaInfo with
			// id and name.
			sql.append("select name,resourceTypeID from cfg_resourcetype ");
			sql.append(" where delFlag = 0 order by name");

			for (Iterator it = dbManager.executeQueryVector3(sql.toString())
					.iterator(); it.hasNext();) {
				Hashtable hash = (Hashtable) it.next();
				ResourceTypeParaInfo typeVO = new ResourceTypeParaInfo();
				typeVO.resourcetypeid = Integer.parseInt(hash.get(
						"resourceTypeID".toUpperCase()).toString());
				typeVO.name = hash.get("name".toUpperCase()).toString();
				resultList.add(typeVO);
			}

			return resultList;
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.error("getResourceTypeList() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("getResourceTypeList() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		}
	}

	/**
	 * 获得系统设置的每月天数
	 * 
	 * @param dbManager
	 * @return
	 * @throws Exception
	 */
	public String getdayofmonth(DBManager dbManager) throws Exception {
		String ret = "0";
		StringBuffer sql = new StringBuffer();
		try {
			sql.append("select dayofmonth from cfg_system");
			// The initial "0" is replaced by whatever executeQueryString returns once the query
			// runs.
			ret=dbManager.executeQueryString(sql.toString());
			return ret;
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.error("getdayofmonth() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		} catch (Exception ex) {
			ex.printStackTrace();
			log.error("getdayofmonth() [message]:" + ex.getMessage()
					+ " [String]:" + ex.toString() + " [sql]:" + sql);
			throw new Exception(ex.getMessage());
		}
	}
	
	/**
	 * phaseList
	 * @param dbManager
	 * @param projectid
	 * @return list /hashtable
	 * @throws java.sql.SQLException
	 * @throws java.lang.Exception
	 */
	public List getPhaseList(DBManager dbManager,int projectid) throws SQLException, Exception{
		List list = null;
		// Returns the raw rows: undeleted phases of the project with phaseorstep 0, each with
		// phaseid and phasename.
		list = dbManager.executeQueryVector3("select pp.phaseid,pp.phasename from pj_phase pp where pp.projectid="+projectid+" and pp.phaseorstep=0 and pp.delflag=0 ");
		return list;
	}
}
