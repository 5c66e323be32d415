/*
 * Computes project plan and actual costs and writes them into the budget tables by running SQL
 * through DBManager. computePlanCost and computeActualCost read cost modes from the last
 * SystemInfo entry and collect the finance type ids each enabled mode touches. They zero those
 * budget figures, then hand labor cost to ProjectDAO or computePersonWbsCost, and travel and
 * vehicle cost to computePlanCommonCost. The workload methods spread hours over fiscal periods,
 * sum them per period, resource type and department, and write pj_resourceBudget. Several methods
 * clear and refill the shared sqlList, so calls on one instance must not interleave.
 */
package com.galnevia.process.wbs.resourcePlan.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.ResourceTypeParaInfo;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.project.dao.ProjectDAO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 人员成本计算Dao
 */
public class ComputeCostDAO {
	/**
	 * log接口
	 */
	private static ILogger log = LoggerManager
			.getInstance().create(ResourcePlanDAO.class.getName());

	/**
	 * Statements queued for a later batch run. computePersonWbs, computeActualPersonTimeSheet and
	 * computePersonCost clear it, fill it and execute it themselves. computePersonWbsCost only
	 * appends to it, and computeActualCost runs the queue after its commit and then clears it.
	 */
	private List sqlList = new ArrayList();
	
	private List accountList = new ArrayList();
	
	/**
	 * 计算项目计划成本
	 * @param dbManager DBManager
	 * @param projectId int
	 * @param userId String
	 * @param mode String
	 * @throws java.lang.Exception
	 */
	public void computePlanCost(DBManager dbManager,int projectId,String userId,String mode)throws Exception {
		// Never appended to in this method, so the [sql] part of the log lines in the handlers
		// below prints an empty buffer.
		StringBuffer querySQL = new StringBuffer();
		try
		{
		  // 读取系统配置信息
		  ParameterManager pm = ParameterManager.getInstance();
		  SystemPara pa = (SystemPara) pm.getPara("SystemPara");
		  List os = pa.getAllValue();
		  // The loop leaves systemInfo holding the last entry of the list. The mode fields read
		  // below need the list to hold at least one SystemInfo.
		  SystemInfo systemInfo = null;
		  for(int i=0;i<os.size();i++){
		  	systemInfo = (SystemInfo) os.get(i);
		  }
		  // 计划人力成本计算模式
		  String planlaborCostMode = systemInfo.laborCostMode;
		  // 计划人力计工方式
		  String planlaborCountMode = systemInfo.laborCountMode;
		  // 计划人力成本计费模式
		  String planlaborFeetMode = systemInfo.laborFeetMode;
		  // 计划材料成本计算模式
		  String planmaterialCostMode = systemInfo.materialCostMode;
		  // 计划差旅成本计算模式
		  String plancommonCostMode = systemInfo.commonCostMode;
		  // 计划设备折旧成本计算模式
		  String planequipmentCostMode = systemInfo.equipmentCostMode;
		  // Placeholders only; the real ids are overwritten from the single cfg_system row once
		  // the row count check passes.
		  String laborFinanceTypeId = "-1";
		  String errandFinanceTypeId = "-1";
		  String vehicleFinanceTypeId = "-1";
		  String materialFinanceTypeId="-1";
		  int planProjectType = 0;
		  ArrayList financeTypeIds = new ArrayList();
		  // Tells resetBudgetid which ids to collect: 1 labor, 2 vehicle and errand, 3 material.
		  int type = 1;
		  // 配置对应的科目
		  
		  Vector rs = dbManager.executeQueryVector3("select cs.laborfinancetypeid,cs.errandfinancetypeid,cs.vehiclefinancetypeid,cs.materialFinancetypeId from cfg_system cs");
		  
		  // Per-resource-type accounts are loaded up front because both the per-type labor branch
		  // and the travel/vehicle branch use them, and computePlanCommonCost receives the same
		  // Vector to look up errand and vehicle accounts.
		  Vector rs2 = dbManager.executeQueryVector3("select  cr.resourcetypeid,cr.financetypeid,cr.errandfinancetypeid,cr.vehiclefinancetypeid from cfg_resourcetype cr ");

		  // Exactly one cfg_system row is required. Zero rows, or several rows, abort before
		  // anything is zeroed or written.
		  if (rs == null || rs.size() != 1) {
			  log.error("系统配置有误,没有相应系统配置科目");
			  throw new Exception("系统配置有误,没有相应系统配置科目");
		  } else {
			  // Column keys are read in upper case, as every row lookup in this class reads
			  // executeQueryVector3 results.
			  Hashtable ht = (Hashtable) rs.get(0);
			
			  laborFinanceTypeId = (String) ht.get("LABORFINANCETYPEID");
			  errandFinanceTypeId = (String) ht.get("ERRANDFINANCETYPEID");
			  vehicleFinanceTypeId = (String) ht.get("VEHICLEFINANCETYPEID");
			  materialFinanceTypeId = (String) ht.get("MATERIALFINANCETYPEID");
			  
			  // Plan labor cost is on only for mode "1". With fee mode empty or "0" the single
			  // default labor account of cfg_system is collected. Any other fee mode collects
			  // every resource type's FINANCETYPEID, for example types with ids 101, 101 and an
			  // empty id give ["101", "-1"].
			  if(planlaborCostMode != null && !planlaborCostMode.equals("") && planlaborCostMode.equals("1"))
			  { 
				  if (planlaborFeetMode == null || planlaborFeetMode.equals("")|| planlaborFeetMode.equals("0")) {
				   
				   
				   if(laborFinanceTypeId == null || laborFinanceTypeId.equals("")){	
					  log.error("系统配置有误,没有配置缺省人力科目");
					  throw new Exception("系统配置有误,没有配置缺省人力科目");}
				   type = 1;
				   // resetBudgetid is given rs, the cfg_system rows, with bl true, so it reads the
				   // LABORFINANCETYPEID column.
				   financeTypeIds.addAll(resetBudgetid(dbManager, rs, true,type));				  			   
				  }else{
				   // The per-type branch needs at least one cfg_resourcetype row, otherwise there
				   // would be no account to zero or book to.
				   if (rs2 == null || rs2.size() == 0) {
					   log.error("系统配置有误,没有相应资源类型配置科目");
						  throw new Exception("系统配置有误,没有相应资源类型配置科目");
				  
				   }
				   type = 1;
				   financeTypeIds.addAll(resetBudgetid(dbManager, rs2, false,type));
				  
				  }
			  }
			  		  
			  // Material mode "1" adds the MATERIALFINANCETYPEID of the cfg_system row to the
			  // accounts to be zeroed.
			  if(planmaterialCostMode != null && !planmaterialCostMode.equals("") && planmaterialCostMode.equals("1"))
			  {
				  if (materialFinanceTypeId == null || materialFinanceTypeId.equals("")) {
					  log.error("系统配置有误,没有配置缺省材料科目");
						  throw new Exception("系统配置有误,没有配置缺省材料科目");
				  } 
				  type = 3;
				  financeTypeIds.addAll(resetBudgetid(dbManager, rs, true,type));
				  
			  }
			  // Travel/vehicle mode "1" adds both the vehicle and the errand account of every
			  // resource type. An empty rs2 simply adds nothing here.
			  if(plancommonCostMode != null && !plancommonCostMode.equals("") && plancommonCostMode.equals("1"))
			  { 
				   type = 2;
				   financeTypeIds.addAll(resetBudgetid(dbManager, rs2, false,type));
			  }  
		   }
		  	
		   // Auto-commit is switched off on the shared connection until the commit below, after
		   // the zeroing, the labor computation and the common cost rows have all been issued.
		   dbManager.conn.setAutoCommit(false);
			  // 计算前先将财务规划表中相关科目的计划预算清零
		   // 部门计算时projectId为部门ID,项目的财务规划不清零
		   if(!mode.equals("dept"))
		   resetBudget(dbManager,projectId,financeTypeIds,0);
		   // Stays false when mode is neither "true" nor "dept", so with plan labor mode "1" any
		   // other mode value ends in the labor failure exception below.
		   boolean flag = false;
		   
		  if(planlaborCostMode != null && !planlaborCostMode.equals("") && planlaborCostMode.equals("1"))
		  {
		   //按工时计算成本 
			ProjectDAO dao = new ProjectDAO();
		   
		   if(mode.equals("true"))
		   {//计划计算开关打开   	
		   	  // The plan path passes 14 to ProjectDAO, where computeActualCost passes 15 for the
		   	  // same calls.
		   	  flag = dao.countLaborFee(dbManager,14,projectId);
		   }
		   else if(mode.equals("dept"))
		   {
		   	 // In "dept" mode projectId carries a department id, which is why the project budget
		   	 // zeroing above is skipped.
		   	 flag = dao.countDeptLaborFee(dbManager,14,projectId);
		   }
		
		   // A false result from ProjectDAO aborts the whole computation; the commit below is not
		   // reached.
		   if(!flag){
			   
			  log.error("计算人力成本失败");
			  throw new Exception("计算人力成本失败");} 
		  
		  }
		  
		   //计算差旅、出车
		    if(plancommonCostMode != null && !plancommonCostMode.equals("") && plancommonCostMode.equals("1"))
			{
		    	// Travel and vehicle cost is computed only in "true" mode; "dept" mode skips it
		    	// even when the common mode is on.
		    	if(mode.equals("true"))
		    	{//只有计算开关打开之后,才计算差旅和出车
		    		computePlanCommonCost(dbManager,projectId,userId,planlaborFeetMode,rs2);
		    	}
			}
		    
	          // Commit first, then restore auto-commit, so any statements still queued in sqlList
	          // run afterwards as their own batch. Clearing the list lets the next call start with
	          // an empty queue.
	          dbManager.commit();
	          dbManager.conn.setAutoCommit(true);
	          dbManager.executeBatch(sqlList);
	          sqlList.clear();
				
		}
		catch (SQLException ec) {
			// Both handlers log and rethrow a plain Exception that carries only the message.
			// Callers therefore cannot tell an SQLException from a configuration error by its
			// type.
			ec.printStackTrace();
			log.error("computeResourceCost() [message]:" + ec.getMessage()
					+ " [String]:" + ec.toString() + " [sql]:" + querySQL);
			throw new Exception(ec.getMessage());
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("computeResourceCost() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + querySQL);
			throw new Exception(e.getMessage());
		}
		
		
	}
	
	/**
	 * Actual-cost counterpart of computePlanCost. It reads the actual* modes, collects labor and
	 * material accounts, and zeroes ACTUALBUDGETUNIT/ACTUALBUDGET for them except in "dept" mode.
	 * Labor cost is then computed per person from timesheets when the mode is "3", or through
	 * ProjectDAO with code 15 when it is "2". No travel or vehicle cost is computed on this path.
	 */
	public void computeActualCost(DBManager dbManager,int projectId,String userId,String mode)throws Exception 
	{
		StringBuffer querySQL = new StringBuffer();
		String sql = null;
		String sql2 = null;
		try
		{
		  // 读取系统配置信息
		  ParameterManager pm = ParameterManager.getInstance();
		  SystemPara pa = (SystemPara) pm.getPara("SystemPara");
		  List os = pa.getAllValue();
		  SystemInfo systemInfo = null;
		  for(int i=0;i<os.size();i++){
		  	systemInfo = (SystemInfo) os.get(i);
		  }
		  // 实际人力成本计算模式
		  String actuallaborCostMode = systemInfo.actuallaborCostMode;
		  // 实际人力计工方式
		  String actuallaborCountMode = systemInfo.actuallaborCountMode;
		  // 实际人力成本计费模式
		  String actuallaborFeetMode = systemInfo.actuallaborFeetMode;
		  // 实际材料成本计算模式
		  String actualmaterialCostMode = systemInfo.actualmaterialCostMode;
		  // 实际差旅成本计算模式
		  String actualcommonCostMode = systemInfo.actualcommonCostMode;
		  // 实际设备折旧成本计算模式
		  String actualequipmentCostMode = systemInfo.actualequipmentCostMode;
		  String laborFinanceTypeId = "-1";
		  String materialFinanceTypeId= "-1";
		  int planProjectType = 0;
		  ArrayList financeTypeIds = new ArrayList();
		  int type = 1;
		  // 配置对应的科目
		  
		  Vector rs = dbManager.executeQueryVector3("select cs.laborfinancetypeid,cs.errandfinancetypeid,cs.vehiclefinancetypeid,cs.materialFinancetypeId from cfg_system cs");
			  
		  // Actual labor cost is on for modes "2" and "3"; mode "1" and any other value skip both
		  // account collection and labor computation.
		  if(actuallaborCostMode != null && !actuallaborCostMode.equals("") && (actuallaborCostMode.equals("2")||actuallaborCostMode.equals("3")))
		  { 
			  // The default cfg_system labor account is used when mode is "2" with count mode "1"
			  // and fee mode empty or "0", or when mode is "3" with fee mode empty or "0". Every
			  // other combination falls to the per-resource-type accounts, for example mode "2"
			  // with count mode "0" even if fee mode is "0".
			  if ((actuallaborCostMode.equals("2")&&actuallaborCountMode != null && actuallaborCountMode.equals("1")
					  &&(actuallaborFeetMode == null || actuallaborFeetMode.equals("") || actuallaborFeetMode.equals("0")))
					  ||(actuallaborCostMode.equals("3")&&(actuallaborFeetMode == null || actuallaborFeetMode.equals("") ||actuallaborFeetMode.equals("0")))){
			  	// 使用系统缺省人力科目
			   
			   if(laborFinanceTypeId == null || laborFinanceTypeId.equals("")){	
				  log.error("系统配置有误,没有配置缺省人力科目");
				  throw new Exception("系统配置有误,没有配置缺省人力科目");}
			   type = 1;
			   financeTypeIds.addAll(resetBudgetid(dbManager, rs, true,type));
			  }else{
			   // Loaded only in the per-type branch, so a missing cfg_resourcetype configuration
			   // matters only when that branch is taken.
			   Vector rs2 = dbManager.executeQueryVector3("select  cr.resourcetypeid,cr.financetypeid,cr.errandfinancetypeid,cr.vehiclefinancetypeid from cfg_resourcetype cr ");
			   if (rs2 == null || rs2.size() == 0) {
				   log.error("系统配置有误,没有相应资源类型配置科目");
					  throw new Exception("系统配置有误,没有相应资源类型配置科目");
			  
			   }
			   type = 1;
			   financeTypeIds.addAll(resetBudgetid(dbManager, rs2, false,type));
			  }
		  }
		  
		  // Material mode "1" adds the cfg_system material account, exactly as in the plan
		  // computation.
		  if(actualmaterialCostMode != null && !actualmaterialCostMode.equals("") && actualmaterialCostMode.equals("1"))
		  {
			  if (materialFinanceTypeId == null || materialFinanceTypeId.equals("")) {
				  log.error("系统配置有误,没有配置缺省材料科目");
					  throw new Exception("系统配置有误,没有配置缺省材料科目");
			  } 

			  type = 3;
			  financeTypeIds.addAll(resetBudgetid(dbManager, rs, true,type));
			  
		  }
		  	
		   // Auto-commit stays off until the commit below, covering the zeroing and the labor
		   // computation.
		   dbManager.conn.setAutoCommit(false);
			  // 计算前先将财务规划表中相关科目的实际预算清零
		   if(!mode.equals("dept"))
		   resetBudget(dbManager,projectId,financeTypeIds,1);
		   
		  if(actuallaborCostMode != null && !actuallaborCostMode.equals("") && (actuallaborCostMode.equals("2")||actuallaborCostMode.equals("3")))
		  { 
		   //按工时计算成本 
			ProjectDAO dao = new ProjectDAO();
			// Mode "3" goes to computePersonWbsCost, which only queues its pj_financebudget
			// statements in sqlList. They are executed by the executeBatch after the commit below.
			if(actuallaborCostMode.equals("3"))
			{
				//根据项目工时按人员计算成本
				computePersonWbsCost(dbManager,projectId,userId);
			}
			else
			{
				// Stays false unless mode is "true" or "dept", so for mode "2" any other mode
				// value throws the labor failure exception.
				boolean flag = false;
				if(mode.equals("true"))
			    {//实际计算开关打开   	
			   	  flag = dao.countLaborFee(dbManager,15,projectId);
			    }
			    else if(mode.equals("dept"))
			    {
			   	 flag = dao.countDeptLaborFee(dbManager,15,projectId);
			    }
			
			    if(!flag){
			   	  log.error("计算人力成本失败");
				  throw new Exception("计算人力成本失败");
				} 
			}
		  }
		   
	          // The commit covers the work done so far. The batch that follows runs the statements
	          // queued by computePersonWbsCost with auto-commit back on, and the clear leaves the
	          // shared list empty.
	          dbManager.commit();
	          dbManager.conn.setAutoCommit(true);
	          dbManager.executeBatch(sqlList);
	          sqlList.clear();
				
		}
		catch (SQLException ec) {
			ec.printStackTrace();
			log.error("computeResourceCost() [message]:" + ec.getMessage()
					+ " [String]:" + ec.toString() + " [sql]:" + querySQL);
			throw new Exception(ec.getMessage());
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("computeResourceCost() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + querySQL);
			throw new Exception(e.getMessage());
		}
		
	}
	
	public void computePlanResourceCost(DBManager dbManager, int projectId,String userId,String mode)throws Exception {
		StringBuffer querySQL = new StringBuffer();
	}
	
	/**
	 * 计算项目计划差旅、出车成本<br> 
	 * 取系统费率
	 * @param dbManager DBManager
	 * @param projectId int
	 * @param userId String
	 * @param feetrackmode String
	 * @param rs2 Vector 资源类型对应科目
	 * @throws java.lang.Exception
	 */
	public void computePlanCommonCost(DBManager dbManager, int projectId,String userId,String feetrackmode, Vector rs2) throws Exception {
		StringBuffer querySQL = new StringBuffer();
		String cost = "";
		String workload = "";
		// For each budget row of the project, the query sums workload and dayfee*workload over its
		// subsidy rows, grouped by budget, resource type, department and fiscal period. For
		// example, rows of 3 days at 200 and 2 days at 150 give workload 5 and cost 900.
		StringBuffer sql = new StringBuffer();
		//差旅
		sql.append("select rb.budgetid,resourcetypeid,departmentid,fiscalYear,fiscalNumber,sum(workload) as workload,sum(dayfee*workload) as cost ");
		sql.append("from pj_resourcebudget_inspur rb,pj_ressubsidy_inspur  rk where projectid=" + projectId + " and rb.budgetid=rk.budgetid");
		sql.append(" group by rb.budgetID,rb.resourceTypeID,departmentid,fiscalYear,fiscalNumber");
		Vector rs2result = null;
	    rs2result = dbManager.executeQueryVector3(sql.toString());
		// rs2result comes from the query above; every grouped row needs non-null resource type,
		// period, workload and cost values, because each is read with toString and parsed.
		for (Iterator iter = rs2result.iterator(); iter.hasNext();) {
			Hashtable ht = (Hashtable) iter.next();
			String resourceTypeId = ht.get("resourcetypeid".toUpperCase()).toString();
			int fiscalYear = Integer.parseInt(ht.get("fiscalYear".toUpperCase()).toString());
			int fiscalNumber = Integer.parseInt(ht.get("fiscalNumber".toUpperCase()).toString());
			float wl = Float.parseFloat(ht.get("workload".toUpperCase()).toString());
			double c = Double.parseDouble(ht.get("cost".toUpperCase()).toString());
			String errandFinanceTypeId = "";
			// Linear search of the cfg_resourcetype rows for this resource type. The first match
			// wins, and no match leaves the empty string, which is handled by the check below.
			for(int i=0;i<rs2.size();i++)
			{
				Hashtable rs2ht = (Hashtable)rs2.get(i);
				String resourcetypeid = (String)rs2ht.get("RESOURCETYPEID");
				String erranfinancetypeid = (String)rs2ht.get("ERRANDFINANCETYPEID");
				if(resourcetypeid.equals(resourceTypeId))
				{
					errandFinanceTypeId = erranfinancetypeid;
					break;
				}
			}
			// do4financetypeidNull always throws, so the first resource type without an errand
			// account ends the whole computation, after earlier rows have already been written.
			if(errandFinanceTypeId == null || errandFinanceTypeId.equals(""))
			{
                do4financetypeidNull(dbManager,resourceTypeId,"差旅科目");
			}
		    String financeTypeIds1 = errandFinanceTypeId;		   
		    if (financeTypeIds1 != null) {

					// One call per grouped row. Several budget rows in the same period and account
					// add up, because setSQLList increments an existing pj_financebudget row.
					setSQLList(dbManager, wl, c,projectId,fiscalYear,fiscalNumber,financeTypeIds1,userId);	
				
			}
			
		}
		StringBuffer sql1 = new StringBuffer();
	
	    //出车
		sql1.append("select rb.budgetid,resourcetypeid,departmentid,fiscalYear,fiscalNumber,sum(workload) as workload,sum(dayfee*workload) as cost ");
		// Same aggregation as the travel query, but over the vehicle rows of pj_resaddress_inspur,
		// and booked to the resource type's VEHICLEFINANCETYPEID.
		sql1.append("from pj_resourcebudget_inspur rb,pj_resaddress_inspur  rk where projectid=" + projectId + " and rb.budgetid=rk.budgetid");
		sql1.append(" group by rb.budgetID,rb.resourceTypeID,departmentid,fiscalYear,fiscalNumber");
		Vector rs2resulta = dbManager.executeQueryVector3(sql1.toString());
		for (Iterator iter = rs2resulta.iterator(); iter.hasNext();) {
			Hashtable ht = (Hashtable) iter.next();
			String resourceTypeId = ht.get("resourcetypeid".toUpperCase()).toString();
			int departmentId = Integer.parseInt(ht.get("departmentid".toUpperCase()).toString());
			int fiscalYear = Integer.parseInt(ht.get("fiscalYear".toUpperCase()).toString());
			int fiscalNumber = Integer.parseInt(ht.get("fiscalNumber".toUpperCase()).toString());
			float wl = Float.parseFloat(ht.get("workload".toUpperCase()).toString());
			double c = Double.parseDouble(ht.get("cost".toUpperCase()).toString());
			String vehicleFinanceTypeId = "";

			// Same first-match lookup as for travel, reading the vehicle account column instead.
			for(int i=0;i<rs2.size();i++)
			{
				Hashtable rs2ht = (Hashtable)rs2.get(i);
				String resourcetypeid = (String)rs2ht.get("RESOURCETYPEID");
				String vehiclefinancetypeid = (String)rs2ht.get("VEHICLEFINANCETYPEID");
				if(resourcetypeid.equals(resourceTypeId))
				{
					vehicleFinanceTypeId = vehiclefinancetypeid;
					break;
				}
			}
			// A missing vehicle account throws through do4financetypeidNull, exactly as a missing
			// errand account does.
			if(vehicleFinanceTypeId == null || vehicleFinanceTypeId.equals(""))
			{
				do4financetypeidNull(dbManager,resourceTypeId,"车船科目");
			}
		    String financeTypeIds2 = vehicleFinanceTypeId;		    
		    if (financeTypeIds2 != null) {
		    	setSQLList(dbManager, wl, c,projectId,fiscalYear,fiscalNumber,financeTypeIds2,userId);		    
		    }
		}
		// setSQLList writes straight through dbManager.update and insert. Clearing here empties
		// the shared list before computePlanCost runs its own executeBatch on it.
		sqlList.clear();
		
	}
	
	/**
	 * Looks up the resource type's name only to build the message, logs it and always throws.
	 * suffix names which kind of account is missing, so callers never continue past this call.
	 */
	private void do4financetypeidNull(DBManager dbManager,String resourceTypeId,String suffix) throws SQLException,Exception
	{
		StringBuffer sql =new StringBuffer();
		sql.append("select name from cfg_resourcetype cr where cr.resourcetypeid=").append(resourceTypeId);
		String name = dbManager.executeQueryString(sql.toString());
		log.error("系统配置有误,没有配置资源类型["+name+"]的"+suffix);
		throw new Exception("系统配置有误,没有配置["+name+"]的"+suffix);
	}
	
	/**
	 * Collects the distinct finance type ids of the rows in rs. bl true means the rows come from
	 * cfg_system and the labor column is LABORFINANCETYPEID; false means cfg_resourcetype and
	 * FINANCETYPEID. type selects the ids taken. A missing or empty value becomes "-1" and is
	 * collected like any id. Duplicates are dropped within one call, but the caller's addAll can
	 * still repeat an id across calls.
	 */
	private ArrayList resetBudgetid(DBManager dbManager,Vector rs, boolean bl, int type) throws Exception 
	{
		ArrayList financeTypeIds = new ArrayList();
		for (int i = 0; i < rs.size(); i++) {
			Hashtable ht = (Hashtable) rs.get(i);

			// Holds the column name first and is then reused for the value read from that column.
			String laborFinanceTypeId = "FINANCETYPEID";
			if (bl)
				laborFinanceTypeId = "LABORFINANCETYPEID";
			if(ht.get(laborFinanceTypeId) == null || ht.get(laborFinanceTypeId).toString().equals(""))
			{
				// 判断为空时,给一个值"-1"
				laborFinanceTypeId = "-1";
			}
			else
			{
				laborFinanceTypeId = (String)ht.get(laborFinanceTypeId);
			}
			// The values read here are replaced by the if/else that follows, which also maps null
			// or empty to "-1".
			String errandFinanceTypeId = (String) ht
					.get("ERRANDFINANCETYPEID");
			//可能为空的值
			if(ht.get("ERRANDFINANCETYPEID") == null || ht.get("ERRANDFINANCETYPEID").toString().equals(""))
			{
				errandFinanceTypeId = "-1";
			}
			else
			{
				errandFinanceTypeId = (String)ht.get("ERRANDFINANCETYPEID");
			}

			String vehicleFinanceTypeId = (String) ht
					.get("VEHICLEFINANCETYPEID");
			//可能为空的值
			if(ht.get("VEHICLEFINANCETYPEID") == null || ht.get("VEHICLEFINANCETYPEID").toString().equals(""))
			{
				vehicleFinanceTypeId = "-1";
			}
			else
			{
				vehicleFinanceTypeId = (String)ht.get("VEHICLEFINANCETYPEID");
			}
			// 1:人力 2:差旅、出车 3:材料
			if(type == 1)
			{
			  if(!financeTypeIds.contains(laborFinanceTypeId))
				financeTypeIds.add(laborFinanceTypeId);
			}
			else if(type == 2)
			{
				if(!financeTypeIds.contains(vehicleFinanceTypeId))
				   financeTypeIds.add(vehicleFinanceTypeId);
				if(!financeTypeIds.contains(errandFinanceTypeId))
				   financeTypeIds.add(errandFinanceTypeId);
				
			}
			else if(type == 3)
			{
				// Only cfg_system rows carry this column. A cfg_resourcetype row would have no
				// such key and would yield "-1".
				String materialFinanceTypeId = (String)ht.get("MATERIALFINANCETYPEID");
				//可能为空的值
				if(ht.get("MATERIALFINANCETYPEID") == null || ht.get("MATERIALFINANCETYPEID").toString().equals(""))
				{
					materialFinanceTypeId = "-1";
				}
				else
				{
					materialFinanceTypeId = (String)ht.get("MATERIALFINANCETYPEID");
				}
				if(!financeTypeIds.contains(materialFinanceTypeId))
					financeTypeIds.add(materialFinanceTypeId);
				
			}
		}
		return financeTypeIds;
	}
  
	/**
	 * budgetUnit 0 zeroes the plan columns budgetUnit and planbudget; 1 zeroes ACTUALBUDGETUNIT
	 * and ACTUALBUDGET. Every period row of the project for each listed account is reset, and
	 * modifydate is stamped.
	 */
	private void resetBudget(DBManager dbManager, int projectId, ArrayList financeTypeIds, int budgetUnit) throws Exception {
		ArrayList sql = new ArrayList();
		String BudgetUnit = "budgetUnit";
		String BudgetValue ="planbudget";
		if(budgetUnit==1){ // 只在计算实际时设置
			BudgetUnit = "ACTUALBUDGETUNIT";
			BudgetValue = "ACTUALBUDGET";
		}
		for (int i = 0; i < financeTypeIds.size(); i++) {
			StringBuffer sql1 = new StringBuffer();
			sql1.append("update pj_financebudget set modifydate=sysdate,"+BudgetUnit+" = 0,"+BudgetValue+" = 0 ");
			sql1.append(" where projectID = " + projectId);
			sql1.append(" and financeTypeID =" + financeTypeIds.get(i).toString());
			sql.add(sql1.toString());
		}
		// All updates run as one batch through dbManager, one statement per collected id.
		dbManager.executeBatch(sql);
	}
	
	/**
	 * Adds one workload and cost amount to the project's plan budget for an account and fiscal
	 * period. It first makes sure the project references the account, then increments or creates
	 * the pj_financebudget row. It writes through dbManager directly rather than through sqlList.
	 */
	private void setSQLList(DBManager dbManager,float workload,double cost1,int projectId,int fiscalYear,int fiscalNumber,String financeTypeId,String userId)throws Exception
	{
		StringBuffer querySQL = new StringBuffer();
		try
		{
			// Finds the account only if it is active in cfg_financeAccountPara (payback 0, delFlag
			// 0) and already referenced by this project with isused 2 or 5. The fee rate is taken
			// from that row.
			String sql2 = "select financeTypeID,feeRate from cfg_financeAccountPara where financeTypeID='"+financeTypeId+"' and payback = " 
			+ 0 + " and delFlag = " + 0+ " and financeTypeID in (select financeTypeID from pj_financerefence where projectID = " 
			+ projectId + " and (isused = 2 or isused = 5)" + ")";
		    int financeTypeId2 = 0;
		    float feeRate = 0;
		    Iterator iter = dbManager.executeQueryVector3(sql2).iterator();
		    if (iter.hasNext()) {
				Hashtable ht = (Hashtable) iter.next();
				financeTypeId2 = Integer.parseInt(ht.get("financeTypeID".toUpperCase()).toString());
				feeRate = Float.parseFloat(ht.get("feeRate".toUpperCase()).toString());
				
			}
		    // Zero means the account is not yet referenced by the project. If the account is not
		    // configured at all, the method returns without booking anything. Otherwise a
		    // reference with isused 2 is inserted, and feeRate stays 0 for a row inserted below.
		    if(financeTypeId2==0){
		    	String sql2s = "select financeTypeID,feeRate from cfg_financeAccountPara where financeTypeID='"+financeTypeId+"' and payback = " 
				+ 0 + " and delFlag = " + 0;	
		    	if(dbManager.executeQueryInt(sql2s)==0){
		    		return;
		    	}else{
		    	   String addsql = "";
		           UIDGenerator generator = new UIDGenerator();
		           long newId = generator.getNewID(dbManager,"financerefid");
		          addsql = "insert into pj_financerefence (financerefid,financetypeid,projectid,"
			               + "paraid,modifydate,modifyperson,isused) values('"
			               + newId + "','"
			               + financeTypeId + "','"
			               + projectId + "','"
			               + 0 + "',"
			               + DateUtil.convertDate(new java.util.Date()) + ",'"
			              + userId + "','"
			              + 2+"')";
		          dbManager.insert(addsql);
		    	}
		    	
		    }
			// Existence check for the exact project, period and account row decides between
			// increment and insert.
			querySQL = new StringBuffer();
			querySQL
					.append("select * from pj_financebudget where projectID = "
							+ projectId);
			querySQL.append(" and fiscalYear = " + fiscalYear);
			querySQL.append(" and fiscalNumber = " + fiscalNumber + " ");
			querySQL.append(" and financeTypeID = "+financeTypeId);
		
			if (dbManager.executeQueryVector3(querySQL.toString()).iterator().hasNext()) {
				
				querySQL = new StringBuffer();
				// Adds to the existing totals rather than overwriting them. For example,
				// budgetUnit 4 and planbudget 800 plus workload 5 and cost 900 become 9 and 1700.
				// resetBudget zeroes these columns before a computation, so repeated runs do not
				// pile up.
				querySQL.append("update pj_financebudget set modifydate=sysdate,budgetUnit = (budgetUnit + "+workload+"),planbudget = (planbudget + "+cost1+")");
				querySQL.append(" where projectID = " + projectId);
				querySQL.append(" and fiscalYear = " + fiscalYear);
				querySQL.append(" and fiscalNumber = " + fiscalNumber + " ");
				querySQL.append(" and financeTypeID = " +financeTypeId);
				dbManager.update(querySQL.toString());
			} else {
				querySQL = new StringBuffer();
				UIDGenerator generator = new UIDGenerator();
				long newId = generator.getNewID(dbManager,"benefitid");
				// The new row starts with the given cost and workload, the fee rate found above,
				// and paraid, delflag and draftflag set to 0.
				querySQL.append("insert into pj_financebudget (benefitid,financetypeid,")
						.append("projectID,fiscalyear,fiscalnumber,")
						.append("planbudget,")
						.append("feerate,")
						.append("budgetunit,")
						.append("paraid,modifydate,modifyperson,")
						.append("delflag,draftflag")
						.append(") values(").append("'")
						.append(newId)
						.append("',")
						.append("'").append(financeTypeId).append("',")
						.append("'").append(projectId).append("',")
						.append("'").append(fiscalYear).append("',")
						.append("'").append(fiscalNumber).append("',");
				querySQL.append("'").append(cost1).append("',");
				
				
				querySQL.append("'").append(feeRate).append("',")
						.append("'").append(workload).append(
								"',").append("'").append(0).append("',").append("")
						.append(DateUtil.convertDate(new java.util.Date()))
						.append(",").append("'")
						.append(userId).append("',").append("'")
						.append(0).append("',")
						.append("'").append(0).append("'").append(")");
				dbManager.insert(querySQL.toString());
				
			}
			
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("setSQLList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + querySQL);
			throw new Exception(e.getMessage());
		}		
	}
	
	/**
	 * 获取有效资源类型
	 * @param dbManager DBManager
	 * @return List
	 * @throws java.lang.Exception
	 */
	public List getnewResourceTypeList(DBManager dbManager)throws Exception
	{
		// Returns the non-deleted resource types ordered by name as ResourceTypeParaInfo objects
		// carrying id and name. An empty table gives an empty list.
		StringBuffer querySQL = new StringBuffer();
		List resultList = new ArrayList(0);
		try {
		
			querySQL.append("select name,resourceTypeID from cfg_resourcetype ");
			querySQL.append(" where delFlag = " + 0+" order by name");
			for (Iterator iter = dbManager.executeQueryVector3(querySQL.toString()).iterator(); iter
					.hasNext();) {
				Hashtable ht = (Hashtable) iter.next();
				ResourceTypeParaInfo info = new ResourceTypeParaInfo();
				// resourceTypeID must be numeric and non-null; a bad row throws, and the handler
				// below wraps the error.
				info.resourcetypeid = Integer.parseInt(ht.get(
						"resourceTypeID".toUpperCase()).toString());
				info.name = ht.get("name".toUpperCase()).toString();
				resultList.add(info);
			}
			return resultList;
		} catch (SQLException ec) {
			ec.printStackTrace();
			log.error("getResourceTypeList() [message]:" + ec.getMessage()
					+ " [String]:" + ec.toString() + " [sql]:" + querySQL);
			throw new Exception(ec.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getResourceTypeList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + querySQL);
			throw new Exception(e.getMessage());
		}
		
	}
	
	/**
	 * 获取系统配置中每月工作天数
	 * @param dbManager DBManager
	 * @return String
	 * @throws java.lang.Exception
	 */
	public String getdayofmonth(DBManager dbManager)throws Exception
	{
		// Whatever executeQueryString returns replaces this initial value, since every failure is
		// rethrown instead of returned.
		String dayofmonth = "0";
		StringBuffer querySQL = new StringBuffer();
		try {
		
			querySQL.append("select dayofmonth from cfg_system");
			dayofmonth = dbManager.executeQueryString(querySQL.toString());
		
		} catch (SQLException ec) {
			ec.printStackTrace();
			log.error("getdayofmonth() [message]:" + ec.getMessage()
					+ " [String]:" + ec.toString() + " [sql]:" + querySQL);
			throw new Exception(ec.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getdayofmonth() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + querySQL);
			throw new Exception(e.getMessage());
		}
		return dayofmonth;
		
	}
	
	/**
	 * 获得项目的阶段
	 * @param dbManager DBManager
	 * @param projectId int
	 * @return List
	 * @throws SQLException
	 * @throws Exception
	 */
	public List getPhaseList(DBManager dbManager,int projectId) throws SQLException,Exception
	{
		// Returns the raw result rows, Hashtables keyed by column, for the project's phases, that
		// is rows with phaseorstep 0. The caller receives the Vector itself typed as List.
		Vector rs = dbManager.executeQueryVector3("select pp.phaseid,pp.phasename from pj_phase pp where pp.projectid="
				+ projectId + " and pp.phaseorstep=0 ");
		
		
		return rs;
	}
	/**
	 * 按任务分配的预算工时,将工作量分摊到各财务期间的资源预算中
	 * @param dbManager
	 * @param projectId
	 * @param userId
	 * @param costField
	 * @throws Exception
	 */
	public void computePersonWbs(DBManager dbManager,int projectId,String userId,String costField)throws Exception
	{
		
		// Spreads each approved and submitted assignment's budgeted work across the fiscal periods
		// that overlap its plan dates, in proportion to overlapping days. It converts the work to
		// person-days, sums it per period, resource type and department, and writes the sums into
		// costField of pj_resourceBudget. costField "ACTUALCOST" marks the resource references as
		// actual (flag 1), any other value as plan (flag 0).
		StringBuffer querySQL = new StringBuffer();
		try
		{
			int resourcetypeid = 0;
			int departmentID = 0;
			Date date;
			Date date1;
			  // 读取系统配置信息
			  ParameterManager pm = ParameterManager.getInstance();
			  SystemPara pa = (SystemPara) pm.getPara("SystemPara");
			  List os = pa.getAllValue();
			  SystemInfo systemInfo = null;
			  for(int i=0;i<os.size();i++){
			  	systemInfo = (SystemInfo) os.get(i);
			  }
			  // 计划计工方式 
			  String feetrackmode = systemInfo.feetrackmode;
			 // 每月工作日天数
			 double conf_dayofmonth = systemInfo.dayofmonth.equals("")?22:Double.parseDouble(systemInfo.dayofmonth);
			 // 每天工作小时
			 double conf_hoursofday = systemInfo.hoursofday.equals("")?8:Double.parseDouble(systemInfo.hoursofday);

			  querySQL.append("select userid,WORKINBUDGET,PLANSTARTDATE,PLANENDDATE");
			  querySQL.append(",(select RESOURCETYPEID from org_userinfo where userid=tk_assignment.userid) RESOURCETYPEID");
			  querySQL.append(",(select ATTACHDEPARTMENTID from org_userinfo where userid=tk_assignment.userid) departmentid");
			  // Only approved, submitted assignments with non-zero budgeted work on tasks that are
			  // not deleted are included. The two subselects take the user's resource type and
			  // attached department from org_userinfo.
			  querySQL.append(" from tk_assignment where projectid=" + projectId+" and APPROVALSTATUS=1 and SUBMITSTATUS=1 and WORKINBUDGET!=0 and taskid in (select taskid from tk_baseinfo where delflag=0)");
			  // The first queued statement zeroes costField for the whole project. The batch runs
			  // in order, so periods no longer covered by any assignment end at 0 instead of
			  // keeping old values.
			  sqlList.clear();
			  // 先清零
			  sqlList.add("update pj_resourceBudget set "+costField+" = 0 where projectID = "+projectId);
			  // Keyed year_period_resourcetype_department. A value is first stored as a String and
			  // later as a Double; both are read back through toString, so either form works.
			  HashMap map = new HashMap();
			  ArrayList financeTypeIds = new ArrayList();
			  
			 for (Iterator it1 = dbManager.executeQueryVector3(querySQL.toString()).iterator(); it1.hasNext();) {			 	
					Hashtable ht1 = (Hashtable) it1.next();
					departmentID = Integer.parseInt(ht1.get("departmentID".toUpperCase()).toString());
					// Dates are cut to their day part at midnight. Longer strings are assumed to
					// hold a space before the time part.
					String data1 = ht1.get("PLANSTARTDATE".toUpperCase()).toString();
				    String data2 = ht1.get("PLANENDDATE".toUpperCase()).toString();
				    if(data1.length() <= 10)
				    	data1 = data1 + " 00:00:00";
				    else
				    	data1 = data1.substring(0,data1.indexOf(" ")) + " 00:00:00";
				    if(data2.length() <= 10)
				    	data2 = data2 + " 00:00:00";				    
				    else
				    	data2 = data2.substring(0,data2.indexOf(" ")) + " 00:00:00";

				    date = DateUtil.convertStringToDate(data1);
				    date1 = DateUtil.convertStringToDate(data2);
				    //assignment总工作量(小时)
				    double assign_workload = Double.parseDouble(ht1.get("WORKINBUDGET".toUpperCase()).toString())/60;
				    int assign_resourcetypeid = Integer.parseInt(ht1.get("RESOURCETYPEID".toUpperCase()).toString());
				    // Re-reads the resource type from cfg_resourcetype among types that are not
				    // deleted, and uses that result in place of the user's type id.
				    resourcetypeid = dbManager.executeQueryInt("select resourcetypeid from cfg_resourcetype where delflag=0 and resourceTypeID="+assign_resourcetypeid);
				    int planProjectFlag = 0;
				    if(costField.equals("ACTUALCOST"))
				    	planProjectFlag = 1;
				    // With feetrackmode null or "0", all work is booked to the single department
				    // whose SEQUENCEKEY has length 4, replacing the user's own department.
				    if(feetrackmode == null || feetrackmode.equals("0"))
						departmentID =  dbManager.executeQueryInt("select departmentID from dpt_department where delFlag = 0 and length(SEQUENCEKEY)=4");
				    // A reference row is queued only if none exists in the database and none has
				    // been queued yet in this run for the same department and type.
				    if(insertResourceTypeFlag(dbManager,projectId,userId,resourcetypeid,departmentID,planProjectFlag))
				    {
				    	String key = departmentID + "_" + resourcetypeid;
				    	// 同一部门+资源类型只生成一次引用记录
				    	if(!financeTypeIds.contains(key))
				    	{
					    	String insertSQL = insertResourceType(dbManager,projectId,userId,resourcetypeid,departmentID,planProjectFlag);
					    	if(insertSQL != null && !insertSQL.equals(""))		    		
					    	    sqlList.add(insertSQL);
					    	financeTypeIds.add(key);
				    	}
				    }
				    
				    double workload = 0;
				    // Inclusive day count of the assignment, the +1 counting both the start and
				    // the end day. It is the denominator of the proportional split below.
				    int totalDays = DateUtil.getDays(data2,data1) + 1;
				    querySQL = new StringBuffer();
				    // Selects every active fiscal period that overlaps the assignment: the one
				    // containing the start date, those lying wholly inside the range, and the one
				    // containing the end date.
				    querySQL.append("select * from CFG_FISCALYEARPARA where delflag=0 ");
				    // 包含起始日期的期间
				    querySQL.append(" and ((to_date(to_char(STARTDATE,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+DateUtil.convertDate(data1)+",'yyyy-MM-dd'),'yyyy-MM-dd')");
				    querySQL.append(" and to_date(to_char(ENDDATE,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+DateUtil.convertDate(data1)+",'yyyy-MM-dd'),'yyyy-MM-dd') )");
				    // 位于起止日期之间的期间
				    querySQL.append(" or (to_date(to_char(STARTDATE,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+DateUtil.convertDate(data1)+",'yyyy-MM-dd'),'yyyy-MM-dd')");
				    querySQL.append(" and to_date(to_char(ENDDATE,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+DateUtil.convertDate(data2)+",'yyyy-MM-dd'),'yyyy-MM-dd') )");
				    // 包含结束日期的期间
				    querySQL.append(" or (to_date(to_char(STARTDATE,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+DateUtil.convertDate(data2)+",'yyyy-MM-dd'),'yyyy-MM-dd')");
				    querySQL.append(" and to_date(to_char(ENDDATE,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+DateUtil.convertDate(data2)+",'yyyy-MM-dd'),'yyyy-MM-dd')))");
				   
				    for (Iterator it  = dbManager.executeQueryVector3(querySQL.toString()).iterator(); it.hasNext();) {
						Hashtable ht = (Hashtable)it.next();
						String periodStart = ht.get("STARTDATE".toUpperCase()).toString();
						String periodEnd = ht.get("ENDDATE".toUpperCase()).toString();
						String fiscalNumber = ht.get("FISCALNUMBER".toUpperCase()).toString();
				        String fiscalYear = ht.get("FISCALYEAR".toUpperCase()).toString();
				        int datedays = 0;
				        
				        if(periodStart.length() <= 10)
				        	periodStart = periodStart + " 00:00:00";
					    if(periodEnd.length() <= 10)
					    	periodEnd = periodEnd + " 00:00:00";
					    
					    Date periodStartDate = DateUtil.convertStringToDate(periodStart);
					    Date periodEndDate = DateUtil.convertStringToDate(periodEnd);
					    
					    // 取任务时间与期间的重叠部分
					    String fromDate = periodStartDate.after(date) ? periodStart : data1;
					    String toDate = periodEndDate.after(date1) ? data2 : periodEnd;
					    int days = DateUtil.getDays(toDate,fromDate) + 1;
					    
					    // 按天数比例分摊,单位为人天
					    double periodWorkload = assign_workload * days / totalDays / conf_hoursofday;
					    // The underscore-joined key is split again below, in the order year,
					    // period, resource type, department.
					    String key = fiscalYear + "_" + fiscalNumber + "_" + resourcetypeid + "_" + departmentID;
					    if(map.containsKey(key))
					    	map.put(key,Double.parseDouble(map.get(key).toString()) + periodWorkload);
					    else
					    	map.put(key,String.valueOf(periodWorkload));
				    }
			  }
			
			// One statement per key. countWorkLoadSql chooses insert or update from the table as
			// it stands before this batch runs, and the update sets the value instead of adding to
			// it.
			for(Iterator it = map.entrySet().iterator();it.hasNext();)
			{
				Map.Entry entry = (Map.Entry)it.next();
				String value[] = entry.getKey().toString().split("_");
				//year_number_resourcetype_department
				sqlList.add(countWorkLoadSql(dbManager,projectId,Integer.parseInt(value[2]),value[0],value[1],Double.parseDouble(entry.getValue().toString()),Integer.parseInt(value[3]),userId,costField));
			}
			// Runs the zeroing, the reference inserts and the budget statements in queue order.
			dbManager.executeBatch(sqlList);
		
		}
		catch (SQLException ec) {
			ec.printStackTrace();
			log.error("computePersonCost() [message]:" + ec.getMessage()
					+ " [String]:" + ec.toString() + " [sql]:" + querySQL);
			throw new Exception(ec.getMessage());
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("computePersonCost() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + querySQL);
			throw new Exception(e.getMessage());
		}
		
	}

	/**
	 * Builds, without running, either an insert of a new pj_resourceBudget row or an update that
	 * sets costField to workload. Which one is decided by counting existing rows for the project,
	 * period, type and department at build time. The insert fills only costField among the cost
	 * columns, sets TASKID, DELFLAG and DRAFTFLAG to 0, and draws its id from UIDGenerator at
	 * once.
	 */
	public String countWorkLoadSql(DBManager dbManager,int projectId,int resourceTypeId,String fiscalYear,String fiscalNumber,double workload,int departmentID,String userId,String costField)throws Exception
	{
		StringBuffer sql = new StringBuffer();
		if(dbManager.executeQueryInt("select count(*) from pj_resourceBudget where projectID = " + projectId
				+ " and fiscalYear = " + fiscalYear + " and fiscalNumber = " + fiscalNumber
				+ " and resourceTypeID = " + resourceTypeId+" and departmentID="+departmentID) == 0)
		{
			UIDGenerator generator = new UIDGenerator();
			long newId = generator.getNewID(dbManager,"resourcebudgetid");
			sql.append("insert into pj_resourceBudget (RESOURCEBUDGETID, PROJECTID, RESOURCETYPEID,");
			sql.append("FISCALYEAR, FISCALNUMBER, "+costField+",MODIFYDATE, MODIFYPERSON,TASKID, DELFLAG, DRAFTFLAG,departmentID)");
			sql.append(" values (");
			sql.append(newId + ",");
			sql.append(projectId + ",");
			sql.append(resourceTypeId + ",");
			sql.append(fiscalYear + ",");
			sql.append(fiscalNumber + ",");
			sql.append(workload + ",");
			sql.append(DateUtil.convertDate(new java.util.Date()) + ",");
			sql.append(userId + ",");
			sql.append("0,");
			sql.append("0,");
			sql.append("0,");
			sql.append(departmentID);
			sql.append(")");
		}
		else
		{
			sql.append("update pj_resourceBudget set "+costField+" = " + workload);
			sql.append(" where projectID = " + projectId);
			sql.append(" and fiscalYear = " + fiscalYear);
			sql.append(" and fiscalNumber = " + fiscalNumber);
			sql.append(" and resourceTypeID = " + resourceTypeId);
			sql.append(" and departmentID = " + departmentID);
		}
		
		return sql.toString();
	}
	
	/**
	 * Same as countWorkLoadSql with the cost column fixed to ACTUALCOST. Insert when no row exists
	 * for project, period, type and department, otherwise update that sets the value.
	 */
	public String countActualWorkLoadSql(DBManager dbManager,int projectId,int resourceTypeId,String fiscalYear,String fiscalNumber,double workload,int departmentID,String userId)throws Exception
	{
		StringBuffer sql = new StringBuffer();
		if(dbManager.executeQueryInt("select count(*) from pj_resourceBudget where projectID = " + projectId
				+ " and fiscalYear = " + fiscalYear + " and fiscalNumber = " + fiscalNumber
				+ " and resourceTypeID = " + resourceTypeId+" and departmentID="+departmentID) == 0)
		{
			UIDGenerator generator = new UIDGenerator();
			long newId = generator.getNewID(dbManager,"resourcebudgetid");
			StringBuffer sqltmp = new StringBuffer();
			sqltmp.append("insert into pj_resourceBudget (RESOURCEBUDGETID, PROJECTID, RESOURCETYPEID,");
			sqltmp.append("FISCALYEAR, FISCALNUMBER, ACTUALCOST,MODIFYDATE, MODIFYPERSON,TASKID, DELFLAG, DRAFTFLAG,departmentID)");
			sqltmp.append(" values (");
			sqltmp.append(newId + ",");
			sqltmp.append(projectId + ",");
			sqltmp.append(resourceTypeId + ",");
			sqltmp.append(fiscalYear + ",");
			sqltmp.append(fiscalNumber + ",");
			sqltmp.append(workload + ",");
			sqltmp.append(DateUtil.convertDate(new java.util.Date()) + ",");
			sqltmp.append(userId + ",");
			sqltmp.append("0,");
			sqltmp.append("0,");
			sqltmp.append("0,");
			sqltmp.append(departmentID);
			sqltmp.append(")");
			sql.append(sqltmp.toString());
		}
		else
		{
			StringBuffer sqltmp = new StringBuffer();
			sqltmp.append("update pj_resourceBudget set ACTUALCOST = " + workload);
			sqltmp.append(" where projectID = " + projectId);
			sqltmp.append(" and fiscalYear = " + fiscalYear);
			sqltmp.append(" and fiscalNumber = " + fiscalNumber);
			sqltmp.append(" and resourceTypeID = " + resourceTypeId);
			sqltmp.append(" and departmentID = " + departmentID);
			sql.append(sqltmp.toString());
		}
		
		return sql.toString();
	}
	
	/**
	 * Computes actual person-days per fiscal period from approved timesheets and writes them into
	 * ACTUALCOST of pj_resourceBudget. For each user it takes the span of their approved
	 * timesheets, then sums the approved detail hours recorded inside each overlapping period. The
	 * sum is the recorded hours per period, not a proportional split. Sums are kept per period,
	 * resource type and department.
	 */
	public void computeActualPersonTimeSheet(DBManager dbManager,int projectId,String userId)throws Exception
	{
		
		StringBuffer querySQL = new StringBuffer();
		try
		{
			int resourcetypeid = 0;
			int departmentID = 0;
			Date date;
			Date date1;
			  // 读取系统配置信息
			  ParameterManager pm = ParameterManager.getInstance();
			  SystemPara pa = (SystemPara) pm.getPara("SystemPara");
			  List os = pa.getAllValue();
			  SystemInfo systemInfo = null;
			  for(int i=0;i<os.size();i++){
			  	systemInfo = (SystemInfo) os.get(i);
			  }
			 
			 DictionaryPara dictionaryPara = (DictionaryPara) pm.getPara("DictionaryPara");
			 List list_timesheet = dictionaryPara.getValue("TIMESHEET");
			 ParaInfo info = null;
			 //工时系统是否启用加班时间
			 boolean isOverTime = false;
			 // isOverTime becomes true if any TIMESHEET entry with id 801111 has the value "true".
			 // A later non-matching value does not reset it.
			 for (int j = 0; j < list_timesheet.size(); j++) {
			 	info = (ParaInfo) list_timesheet.get(j);
			 	//加班时间是否有效. 801111-true=有效
			 	if(info.id.equals("801111"))
			 	{
			 		if(info.value.equals("true"))
			 	        isOverTime = true;
			 	   
			 	}
			 }
			  
			  // 计划计工方式 
			  String feetrackmode = systemInfo.feetrackmode;
			 // 每月工作日天数
			 double conf_dayofmonth = systemInfo.dayofmonth.equals("")?22:Double.parseDouble(systemInfo.dayofmonth);
			 // 每天工作小时
			 double conf_hoursofday = systemInfo.hoursofday.equals("")?8:Double.parseDouble(systemInfo.hoursofday);
			 
			 // The department with a 4-character SEQUENCEKEY is looked up once here and
			 // substituted below when feetrackmode is null or "0".
			 int rdept = dbManager.executeQueryInt("select departmentID from dpt_department where delFlag = 0 and length(SEQUENCEKEY)=4");
			  querySQL.append("select userid,max(TIMEENDDATE) PLANENDDATE,min(TIMESTARTDATE) PLANSTARTDATE ");
			  querySQL.append(",(select RESOURCETYPEID from org_userinfo where userid=wk_timesheet.userid) RESOURCETYPEID");
			  querySQL.append(",(select ATTACHDEPARTMENTID from org_userinfo where userid=wk_timesheet.userid) departmentid");
			  // One row per user: the earliest TIMESTARTDATE and latest TIMEENDDATE over that
			  // user's approved, submitted timesheets on the project.
			  querySQL.append(" from wk_timesheet where SUBMITSTATE=1 and APPROVALSTATE=1 and projectid=" + projectId+" group by userid");
			  sqlList.clear();
			  // 实际成本先清零
			  sqlList.add("update pj_resourceBudget set ACTUALCOST = 0 where projectID = "+projectId);
			  HashMap map = new HashMap();
			  ArrayList financeTypeIds = new ArrayList();
			 for (Iterator it1 = dbManager.executeQueryVector3(querySQL.toString()).iterator(); it1.hasNext();) {			 	
					Hashtable ht1 = (Hashtable) it1.next();
					
					departmentID = Integer.parseInt(ht1.get("departmentID".toUpperCase()).toString());				
					String data1 = ht1.get("PLANSTARTDATE".toUpperCase()).toString();
				    String data2 = ht1.get("PLANENDDATE".toUpperCase()).toString();
				    String userId2 = ht1.get("userid".toUpperCase()).toString();
				    if(data1.length() <= 10)
				    	data1 = data1 + " 00:00:00";
				    else
				    	data1 = data1.substring(0,data1.indexOf(" ")) + " 00:00:00";
				    if(data2.length() <= 10)
				    	data2 = data2 + " 00:00:00";				    
				    else
				    	data2 = data2.substring(0,data2.indexOf(" ")) + " 00:00:00";

				    date = DateUtil.convertStringToDate(data1);
				    date1 = DateUtil.convertStringToDate(data2);
				  
				    int assign_resourcetypeid = Integer.parseInt(ht1.get("RESOURCETYPEID".toUpperCase()).toString());
				    resourcetypeid = dbManager.executeQueryInt("select resourcetypeid from cfg_resourcetype where delflag=0 and resourceTypeID="+assign_resourcetypeid);
				    double tmp_sumWorkload = 0;

				    // Reference rows created here are marked as actual, flag 1.
				    int planProjectFlag = 1;//实际时间表
				    if(feetrackmode == null || feetrackmode.equals("0"))
						departmentID = rdept;
				    if(insertResourceTypeFlag(dbManager,projectId,userId,resourcetypeid,departmentID,planProjectFlag))
				    {
				    	String key = departmentID + "_" + resourcetypeid;
				    	// 同一部门+资源类型只生成一次引用记录
				    	if(!financeTypeIds.contains(key))
				    	{
					    	String insertSQL = insertResourceType(dbManager,projectId,userId,resourcetypeid,departmentID,planProjectFlag);
					    	if(insertSQL != null && !insertSQL.equals(""))		    		
					    	    sqlList.add(insertSQL);
					    	financeTypeIds.add(key);
				    	}
				    }
				    
				    int totalDays = DateUtil.getDays(data2,data1) + 1;
				    querySQL = new StringBuffer();
				    querySQL.append("select * from CFG_FISCALYEARPARA where delflag=0 ");
				    // 包含起始日期的期间
				    querySQL.append(" and ((to_date(to_char(STARTDATE,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+DateUtil.convertDate(data1)+",'yyyy-MM-dd'),'yyyy-MM-dd')");
				    querySQL.append(" and to_date(to_char(ENDDATE,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+DateUtil.convertDate(data1)+",'yyyy-MM-dd'),'yyyy-MM-dd') )");
				    // 位于起止日期之间的期间
				    querySQL.append(" or (to_date(to_char(STARTDATE,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+DateUtil.convertDate(data1)+",'yyyy-MM-dd'),'yyyy-MM-dd')");
				    querySQL.append(" and to_date(to_char(ENDDATE,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+DateUtil.convertDate(data2)+",'yyyy-MM-dd'),'yyyy-MM-dd') )");
				    // 包含结束日期的期间
				    querySQL.append(" or (to_date(to_char(STARTDATE,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+DateUtil.convertDate(data2)+",'yyyy-MM-dd'),'yyyy-MM-dd')");
				    querySQL.append(" and to_date(to_char(ENDDATE,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+DateUtil.convertDate(data2)+",'yyyy-MM-dd'),'yyyy-MM-dd')))");
				   
				    for (Iterator it  = dbManager.executeQueryVector3(querySQL.toString()).iterator(); it.hasNext();) {
						Hashtable ht = (Hashtable)it.next();
					
						String periodStart = ht.get("STARTDATE".toUpperCase()).toString();
						String periodEnd = ht.get("ENDDATE".toUpperCase()).toString();
						String fiscalNumber = ht.get("FISCALNUMBER".toUpperCase()).toString();
				        String fiscalYear = ht.get("FISCALYEAR".toUpperCase()).toString();
				        
				        if(periodStart.length() <= 10)
				        	periodStart = periodStart + " 00:00:00";
					    if(periodEnd.length() <= 10)
					    	periodEnd = periodEnd + " 00:00:00";
					    
					    //当前周期的起始时间
					    Date periodStartDate = DateUtil.convertStringToDate(periodStart);
					    //当前周期的结束时间
					    Date periodEndDate = DateUtil.convertStringToDate(periodEnd);
					    
					    // 取工时时间与期间的重叠部分
					    String fromDate = periodStartDate.after(date) ? periodStart : data1;
					    String toDate = periodEndDate.after(date1) ? data2 : periodEnd;
					    StringBuffer dateSQL = new StringBuffer();
					    dateSQL.append(" and to_date(to_char(TIMESHEETDATE,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
					    		+ DateUtil.convertDate(fromDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')");
					    dateSQL.append(" and to_date(to_char(TIMESHEETDATE,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
					    		+ DateUtil.convertDate(toDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd') ");
					    
					    StringBuffer sqlTmp = new StringBuffer();
					    // Includes MANOVERTIME only when the TIMESHEET dictionary enables it.
					    if(isOverTime)
					    {
					    	//包含加班工时
					    	sqlTmp.append("select sum(MANHOUR+MANOVERTIME) from WK_TIMESHEETDETAIL where SUBMITSTATE=1 and APPROVALSTATE=1 ");
					    }
					    else
					    {
					    	//只计正常工时
					    	sqlTmp.append("select sum(MANHOUR) from WK_TIMESHEETDETAIL where SUBMITSTATE=1 and APPROVALSTATE=1 ");
					    }
					    sqlTmp.append(dateSQL.toString());
					    // Restricts the detail rows to the approved, submitted timesheets of this
					    // user on this project.
					    sqlTmp.append(" and timesheetid in (select TIMESHEETID from wk_timesheet where SUBMITSTATE=1 and APPROVALSTATE=1 and projectid="
					    		+ projectId + " and userid=" + userId2 + ")");
					    
					    // 工时折算为人天
					    double sumworkload = dbManager.executeQueryDouble(sqlTmp.toString()) / conf_hoursofday;
					    String key = fiscalYear + "_" + fiscalNumber + "_" + resourcetypeid + "_" + departmentID;
					    if(map.containsKey(key))
					    	map.put(key,Double.parseDouble(map.get(key).toString()) + sumworkload);
					    else
					    	map.put(key,String.valueOf(sumworkload));
				    }
			}
			
			// Each summed key becomes one insert or update, chosen from the table as it stands
			// before the batch runs.
			for(Iterator it = map.entrySet().iterator();it.hasNext();)
			{
				Map.Entry entry = (Map.Entry)it.next();
				String value[] = entry.getKey().toString().split("_");
				//year_number_resourcetype_department
				sqlList.add(countActualWorkLoadSql(dbManager,projectId,Integer.parseInt(value[2]),value[0],value[1],Double.parseDouble(entry.getValue().toString()),Integer.parseInt(value[3]),userId));
			}
			dbManager.executeBatch(sqlList);
		
		}
		catch (SQLException ec) {
			ec.printStackTrace();
			log.error("computePersonCost() [message]:" + ec.getMessage()
					+ " [String]:" + ec.toString() + " [sql]:" + querySQL);
			throw new Exception(ec.getMessage());
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("computePersonCost() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + querySQL);
			throw new Exception(e.getMessage());
		}
		
	}
	
	
	/**
	 * 根据pj_resourcebudget_inspur,pj_resworkload_inspur中的工作量计算项目人力计划成本 <br>
	 *     输入参数:<br> dbManager     数据库连接池类 <br>
	 *     projectId     项目ID <br>
	 *     userId          当前登录用户ID <br>        
	 */
	public void computePersonCost(DBManager dbManager, int projectId,String userId)
		throws Exception {
		// Plan labor workload from pj_resourcebudget_inspur joined with pj_resworkload_inspur.
		// Sums are grouped by department, resource type and fiscal period and written into
		// planCost of pj_resourceBudget. The stored value is workload; no rate is applied.
		StringBuffer querySQL = new StringBuffer();
		try {
			// 读取系统配置信息
			ParameterManager pm = ParameterManager.getInstance();
			SystemPara pa = (SystemPara) pm.getPara("SystemPara");
			List os = pa.getAllValue();
			SystemInfo systemInfo = null;
			for (int i = 0; i < os.size(); i++) {
				systemInfo = (SystemInfo) os.get(i);
			}
			// 计划计工方式
			String feetrackmode = systemInfo.feetrackmode;
			
			// 每月工作日天数
			double dayofmonth = dbManager.executeQueryDouble("select dayofmonth from cfg_system");
			System.out.print(dayofmonth);
			// A stored dayofmonth of 0 falls back to 22.
			if(dayofmonth == 0)
				dayofmonth = 22;
						
			querySQL.append("select rb.resourceTypeID,name,fiscalYear,fiscalNumber,sum(workload) as workload,rb.departmentID");
			querySQL.append(" from pj_resourcebudget_inspur rb,cfg_resourceType c,pj_resworkload_inspur bf");
			querySQL.append(" where rb.projectID = ").append(projectId);
			querySQL.append(" and c.resourceTypeID = rb.resourceTypeID");
			querySQL.append(" and bf.budgetID = rb.budgetID ");
			querySQL.append(" group by rb.departmentID,rb.resourceTypeID,name,fiscalYear,fiscalNumber");
			querySQL.append(" order by rb.departmentID,rb.resourceTypeID,fiscalYear,fiscalNumber");
			sqlList.clear();
			// planCost is zeroed for the whole project first; every later statement in the batch
			// adds to or inserts over that zero.
			sqlList.add("update pj_resourceBudget set planCost = 0 where projectID = "
					+ projectId);
			ArrayList financeTypeIds = new ArrayList();			
			ArrayList budgetKeys = new ArrayList();
			for(Iterator it1 = dbManager.executeQueryVector3(querySQL.toString()).iterator();it1.hasNext();)
			{
				 Hashtable ht = (Hashtable) it1.next();
				 int fiscalYear = Integer.parseInt(ht.get(
							"fiscalYear".toUpperCase()).toString());
					int fiscalNumber = Integer
							.parseInt(ht.get("fiscalNumber".toUpperCase())
									.toString());
					int resourceTypeId = Integer.parseInt(ht.get(
							"resourceTypeID".toUpperCase()).toString());
					int departmentID = Integer.parseInt(ht.get(
							"departmentID".toUpperCase()).toString());
					
					double workload = Double.parseDouble(ht.get(
							"workload".toUpperCase()).toString());
					// Department substitution can map several source departments onto the same
					// key, which is why budgetKeys is tracked below.
					if(feetrackmode == null || feetrackmode.equals("0"))
					{
						departmentID = dbManager.executeQueryInt("select departmentID from dpt_department where delFlag = 0 and length(SEQUENCEKEY)=4");
					}
					// Replaces the resource type with the id read back from cfg_resourcetype among
					// types that are not deleted.
					resourceTypeId = dbManager.executeQueryInt("select resourcetypeid from cfg_resourcetype where delflag=0 and resourceTypeID="+resourceTypeId);
					      	int planProjectFlag = 0;
					      	//经理提交 -- 计划表,非实际
							
							if(insertResourceTypeFlag(dbManager,projectId,userId,resourceTypeId,departmentID,planProjectFlag))
					        {
								String key = departmentID + "_" + resourceTypeId;
								// 同一部门+资源类型只生成一次引用记录
								if(!financeTypeIds.contains(key))
								{
									String insertSQL = insertResourceType(dbManager,projectId,userId,resourceTypeId,departmentID,planProjectFlag);
							    	if(insertSQL != null && !insertSQL.equals(""))		    		
							    	    sqlList.add(insertSQL);
							    	financeTypeIds.add(key);
								}
					        }	  
					       
							double planCost = workload;
							// 同一期间+资源类型+部门(公司统一计工时各部门归到总部)只插入一行,其余累加
							String budgetKey = fiscalYear + "_" + fiscalNumber + "_" + resourceTypeId + "_" + departmentID;
				          
							// The count query cannot see inserts still waiting in sqlList.
							// budgetKeys therefore turns later rows with the same key into
							// increments. Example: two departments mapped to one head office with
							// workloads 4 and 6 give an insert of 4 and an update adding 6, so 10
							// after the batch. An existing row is zeroed and then incremented.
							if (!budgetKeys.contains(budgetKey) && dbManager.executeQueryInt("select count(*) from pj_resourceBudget where projectID = "
									+ projectId
									+ " and fiscalYear = "
									+ fiscalYear
									+ " and fiscalNumber = "
									+ fiscalNumber
									+ " and resourceTypeID = "
									+ resourceTypeId+" and departmentID="+departmentID) == 0) {
								UIDGenerator generator = new UIDGenerator();
								long newId = generator.getNewID(dbManager,"resourcebudgetid");
								StringBuffer sql = new StringBuffer();
								sql.append("insert into pj_resourceBudget (RESOURCEBUDGETID, PROJECTID, RESOURCETYPEID,");
								sql.append("FISCALYEAR, FISCALNUMBER, PLANCOST,MODIFYDATE, MODIFYPERSON,TASKID, DELFLAG, DRAFTFLAG,departmentID)");
								sql.append(" values (");
								sql.append(newId + ",");
								sql.append(projectId + ",");
								sql.append(resourceTypeId + ",");
								sql.append(fiscalYear + ",");
								sql.append(fiscalNumber + ",");								
								sql.append(planCost + ",");								
								sql.append(DateUtil.convertDate(new java.util.Date())
										+ ",");
								sql.append(userId + ",");
								sql.append("0,");
								sql.append("0,");
								sql.append("0,");
								sql.append(departmentID);
								sql.append(")");
								sqlList.add(sql.toString());
								budgetKeys.add(budgetKey);
							} else {
								StringBuffer sql = new StringBuffer();
								sql.append("update pj_resourceBudget set planCost = planCost + "
										+ planCost);
								sql.append(" where projectID = " + projectId);
								sql.append(" and fiscalYear = " + fiscalYear);
								sql.append(" and fiscalNumber = " + fiscalNumber);
								sql.append(" and resourceTypeID = " + resourceTypeId);
								sql.append(" and departmentID = " + departmentID);
								sqlList.add(sql.toString());
							}
			}					
			// Runs the zeroing, reference inserts, inserts and increments in the order they were
			// queued.
			dbManager.executeBatch(sqlList);
			
		} catch (SQLException ec) {
			ec.printStackTrace();
			log.error("computePersonCost() [message]:" + ec.getMessage()
					+ " [String]:" + ec.toString() + " [sql]:" + querySQL);
			throw new Exception(ec.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			log.error("computePersonCost() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + querySQL);
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * 函数功能  生成项目资源类型引用的插入语句
	 * 输入参数 dbmanager 数据库连接类
	 *         projectId   projectid
	 *         userId,resourcetypeid,departmentid,flag
	 * 输出参数 String
	 */
	public String insertResourceType(DBManager dbmanager,int projectId,String userId,int planProjectType,int departmentId,int status)throws Exception
	{
	   // Builds, without running, a pj_resourcerefence insert with isused 2. planProjectType is
	   // written into the resourcetypeid column and status into flag. The reference id is drawn at
	   // once, before the statement is executed.
	   StringBuffer queryTS  = new StringBuffer();
	   
		UIDGenerator generator = new UIDGenerator();
		long resourceRefId = generator.getNewID(dbmanager,"resourcerefid");

	   queryTS.append("insert into pj_resourcerefence (resourcerefid,resourcetypeid,projectid,").append("isused,modifydate,modifyperson,departmentID,flag) values('")
	   .append(resourceRefId).append("','").append(planProjectType).append("','").
		append(projectId).append("','").append(2).append("',").append(DateUtil.convertDate(new java.util.Date())).append(",'")
		.append(userId).append("',").append("'"+departmentId+"',"+status+")");
	   return queryTS.toString();
	   
	}
	
	/**
	 * 函数功能  判断项目中该资源类型引用是否尚不存在
	 * 输入参数 dbmanager 数据库连接类
	 *         projectId   projectid
	 *         userId,resourcetypeid,departmentid,flag
	 * 输出参数 boolean 不存在时返回true
	 */
	public boolean insertResourceTypeFlag(DBManager dbmanager,int projectId,String userId,int resourcetypeid,int departmentId,int flag)throws Exception
	{
		// Counts existing references for project, resource type, department and flag. Queued but
		// not yet executed inserts are not seen, which is why callers also track keys themselves.
		StringBuffer queryTS  = new StringBuffer();
		 if(dbmanager.executeQueryInt("select count(*) from pj_resourcerefence  where projectid="+projectId+" and resourceTypeID="
					+ resourcetypeid+" and departmentID="+departmentId+" and flag="+flag) == 0)
				return true;
		
	   return false;
	   
	}
	
	/**
	 * 按已审批的工时和人员费率计算项目实际人力成本,生成财务科目实际预算语句
	 * 参数: dbManager 
	 *       projectId   
	 *       userId  
	 */
	public void computePersonWbsCost(DBManager dbManager, int projectId,String userId) throws Exception
	{
		
		// Computes actual labor cost in money from approved timesheets: per user and per fiscal
		// period, approved hours times a rate. Costs are summed per period and per finance account
		// of the user's resource type. For each sum it queues an account reference when needed and
		// an ACTUALBUDGET insert or update. It only fills sqlList; computeActualCost executes the
		// queue after its commit.
		StringBuffer querySQL = new StringBuffer();
		try {
			
			int resourcetypeid = 0;
			int departmentID = 0;
		
			Date date;
			Date date1;
			
			// 读取系统配置信息
			ParameterManager pm = ParameterManager.getInstance();
			SystemPara pa = (SystemPara) pm.getPara("SystemPara");
			List os = pa.getAllValue();
			SystemInfo systemInfo = null;
			for (int i = 0; i < os.size(); i++) {
				systemInfo = (SystemInfo) os.get(i);
			}
			
			DictionaryPara dictionaryPara = (DictionaryPara) pm.getPara("DictionaryPara");
		    List list_timesheet = dictionaryPara.getValue("TIMESHEET");
		    ParaInfo info = null;
		    //工时系统是否启用加班时间
		    boolean isOverTime = false;
		    // isOverTime ends true if any TIMESHEET entry with id 801111 has the value "true".
		    for (int j = 0; j < list_timesheet.size(); j++) {
			 	info = (ParaInfo) list_timesheet.get(j);
			 	//加班时间是否有效. 801111-true=有效
			 	if(info.id.equals("801111"))
			 	{
			 		if(info.value.equals("true"))
			 	        isOverTime = true;
			 	   
			 	}
			 }
			 
			// 计划计工方式
			String feetrackmode = systemInfo.feetrackmode;
			// 实际人力计费模式
			String actuallaborFeetMode = systemInfo.actuallaborFeetMode;
			//标准费率
			double resfeetrate = Double.parseDouble(systemInfo.resfeetrate);
						
			querySQL.append("select userid,max(TIMEENDDATE) PLANENDDATE,min(TIMESTARTDATE) PLANSTARTDATE ");
			querySQL.append(",(select RESOURCETYPEID from org_userinfo where userid=wk_timesheet.userid) RESOURCETYPEID");
			querySQL.append(",(select ATTACHDEPARTMENTID from org_userinfo where userid=wk_timesheet.userid) departmentid");
			querySQL.append(" from wk_timesheet where SUBMITSTATE=1 and APPROVALSTATE=1 and projectid="
									+ projectId+" group by userid");
			
			// The list is cleared here and only appended to afterwards. Nothing in this method
			// executes it.
			sqlList.clear();
		    ArrayList financeTypeIds = new ArrayList();
		    HashMap cost = new HashMap();
		
		    ProjectDAO projectDAO = new ProjectDAO();
		    // Resource-type fee data is loaded once per call and shared by all users in the loop.
		    Vector allResourceTypeFee = projectDAO.getAllResourceTypeFee(dbManager,projectId);
		    for (Iterator it1 = dbManager.executeQueryVector3(
					querySQL.toString()).iterator(); it1.hasNext();) {
				Hashtable ht1 = (Hashtable) it1.next();

				departmentID = Integer.parseInt(ht1.get("departmentID"
						.toUpperCase()).toString());
				int userid = Integer.parseInt(ht1.get("userID"
						.toUpperCase()).toString());
				int rs_resourcetypeid = Integer.parseInt(ht1.get(
						"RESOURCETYPEID".toUpperCase()).toString());
				
				Vector alldepartment = null;
				
			    //按部门计费时取本部门及其上级部门
			   	if ("1".equals(actuallaborFeetMode)) {
			   		StringBuffer queryDepartifyBuffer = new StringBuffer();
			   		queryDepartifyBuffer.append(" select a.* from dpt_department a , ")
			   		.append(" (select sequencekey from dpt_department where departmentid='"+departmentID+"') b ")
			   		.append(" where b.sequencekey like concat(a.sequencekey,'%') order by a.sequencekey desc");
			   		alldepartment = dbManager.executeQueryVector3(queryDepartifyBuffer.toString());
				}
				   
				String data1 = ht1.get("PLANSTARTDATE".toUpperCase()).toString();
				String data2 = ht1.get("PLANENDDATE".toUpperCase()).toString();
				if (data1.length() <= 10)
					data1 = data1 + " 00:00:00";
				else
					data1 = data1.substring(0, data1.indexOf(" "))
							+ " 00:00:00";
				if (data2.length() <= 10)
					data2 = data2 + " 00:00:00";
				else
					data2 = data2.substring(0, data2.indexOf(" "))
							+ " 00:00:00";

				date = DateUtil.convertStringToDate(data1);
				date1 = DateUtil.convertStringToDate(data2);
			
				// Uses the resource type only if it is not deleted. Its FINANCETYPEID, read on the
				// next statement, is the account this user's cost is booked to.
				resourcetypeid = dbManager
						.executeQueryInt("select resourcetypeid from cfg_resourcetype where delflag=0 and resourceTypeID="
								+ rs_resourcetypeid);
                //资源类型对应科目
				int financeTypeId = dbManager.executeQueryInt("select FINANCETYPEID from cfg_resourcetype  where delflag=0 and RESOURCETYPEID="+resourcetypeid);

				int totalDays = DateUtil.getDays(data2, data1) + 1;

				querySQL = new StringBuffer();
				querySQL
						.append("select * from CFG_FISCALYEARPARA where delflag=0 ");
				// 包含起始日期的期间
				querySQL
						.append(" and ((to_date(to_char(STARTDATE,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
										+ DateUtil.convertDate(data1)
										+ ",'yyyy-MM-dd'),'yyyy-MM-dd')");
				querySQL
						.append(" and to_date(to_char(ENDDATE,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
										+ DateUtil.convertDate(data1)
										+ ",'yyyy-MM-dd'),'yyyy-MM-dd') )");
				// 位于起止日期之间的期间
				querySQL
						.append(" or (to_date(to_char(STARTDATE,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
								+ DateUtil.convertDate(data1)
								+ ",'yyyy-MM-dd'),'yyyy-MM-dd')");
				querySQL
						.append(" and to_date(to_char(ENDDATE,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
										+ DateUtil.convertDate(data2)
										+ ",'yyyy-MM-dd'),'yyyy-MM-dd') )");
				// 包含结束日期的期间
				querySQL
						.append(" or (to_date(to_char(STARTDATE,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
								+ DateUtil.convertDate(data2)
								+ ",'yyyy-MM-dd'),'yyyy-MM-dd')");
				querySQL
						.append(" and to_date(to_char(ENDDATE,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
										+ DateUtil.convertDate(data2)
										+ ",'yyyy-MM-dd'),'yyyy-MM-dd')))");
			
				for (Iterator it = dbManager.executeQueryVector3(
						querySQL.toString()).iterator(); it.hasNext();) {
					Hashtable ht = (Hashtable) it.next();
					
					// 周期的起始时间
					String periodStart = ht.get("STARTDATE".toUpperCase()).toString();
					// 周期的结束时间
					String periodEnd = ht.get("ENDDATE".toUpperCase()).toString();
					
					String fiscalNumber = ht.get("FISCALNUMBER"
							.toUpperCase()).toString();
					String fiscalYear = ht.get("FISCALYEAR"
							.toUpperCase()).toString();

					if (periodStart.length() <= 10)
						periodStart = periodStart + " 00:00:00";
					if (periodEnd.length() <= 10)
						periodEnd = periodEnd + " 00:00:00";

					// 周期起至时间
					Date periodStartDate = DateUtil.convertStringToDate(periodStart);
					Date periodEndDate = DateUtil.convertStringToDate(periodEnd);

					// 取工时时间与期间的重叠部分
					String fromDate = periodStartDate.after(date) ? periodStart : data1;
					String toDate = periodEndDate.after(date1) ? data2 : periodEnd;
					StringBuffer dateSQL = new StringBuffer();
					dateSQL.append(" and to_date(to_char(TIMESHEETDATE,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("
							+ DateUtil.convertDate(fromDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd')");
					dateSQL.append(" and to_date(to_char(TIMESHEETDATE,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("
							+ DateUtil.convertDate(toDate) + ",'yyyy-MM-dd'),'yyyy-MM-dd') ");
					
					//用户工时查询
					StringBuffer sqlTmp = new StringBuffer();
					if(isOverTime)
					{
						//包含加班工时
						sqlTmp.append("select sum(MANHOUR+MANOVERTIME) from WK_TIMESHEETDETAIL where SUBMITSTATE=1 and APPROVALSTATE=1 ");
					}
					else
					{
						//只计正常工时
						sqlTmp.append("select sum(MANHOUR) from WK_TIMESHEETDETAIL where SUBMITSTATE=1 and APPROVALSTATE=1 ");
					}
					sqlTmp.append(dateSQL.toString());
					sqlTmp.append(" and timesheetid in (select TIMESHEETID from wk_timesheet where SUBMITSTATE=1 and APPROVALSTATE=1 and projectid="
							+ projectId + " and userid=" + userid + ")");
							
					// Approved detail hours of this user in the clipped period, with overtime
					// added when the dictionary enables it.
					double manHour = dbManager.executeQueryDouble(sqlTmp.toString());
					// 费率: 2按人员,1按资源类型,其他取标准费率
					double userRate;
					// Fee mode "2" takes the user's own rate for the period, and "1" the resource
					// type rate resolved through the department chain. Any other value uses the
					// standard rate.
					if ("2".equals(actuallaborFeetMode)) {
						Vector allUserFee = projectDAO.getAllUserFee(dbManager, userid);
						userRate = projectDAO.getUserRate(userid, Integer.parseInt(fiscalYear),
								Integer.parseInt(fiscalNumber), allUserFee);
					} else if ("1".equals(actuallaborFeetMode)) {
						userRate = projectDAO.getResourceTypeRate(projectId, alldepartment, resourcetypeid,
								Integer.parseInt(fiscalYear), Integer.parseInt(fiscalNumber), allResourceTypeFee,
								feetrackmode);
					} else {
						userRate = resfeetrate;
					}
					//实际成本
					double planCost = manHour * userRate;
						
					// Costs are summed per year, period and account. An account id of 0 is not
					// added, so users whose resource type has no account contribute nothing.
					String key = fiscalYear + "_" + fiscalNumber + "_" + financeTypeId;							
					if(financeTypeId != 0) 
					{
						if (cost.containsKey(key)) 
						{
							cost.put(key,Double.parseDouble(cost.get(key).toString()) + planCost);
						}
						else 
						{
							cost.put(key, String.valueOf(planCost));
						}
					}								

				}

			}
	
			
			// Each summed year_period_account key yields at most one reference statement and one
			// budget statement.
			for (Iterator it = cost.entrySet().iterator(); it.hasNext();) {
				Map.Entry entry = (Map.Entry) it.next();
				String value[] = entry.getKey().toString().split("_");
				// 校验是否存在项目计划科目设置
				if (!financeTypeIds.contains(String.valueOf(value[2]))) {
					if(projectDAO.addRefAccountFlag(dbManager,Long.parseLong(value[2].toString()),String.valueOf(projectId),
							"pj_financerefence","PROJECTID")){
						financeTypeIds.add(value[2].toString());
						sqlList.add(projectDAO.addRefAccountSql(dbManager,Long.parseLong(value[2].toString()),String.valueOf(projectId),
							"pj_financerefence","PROJECTID","1"));
					}
						
				}
				
				
				//检测是否存在科目
				StringBuffer sqltmp = new StringBuffer();
				sqltmp.append("select benefitid from pj_financebudget where projectid='")
				.append(projectId).append("' and fiscalyear='")
				.append(value[0]).append("' and fiscalnumber='")
				.append(value[1]).append("'")
				.append(" and financetypeid='").append(value[2]).append("'");
				
				// The id of an existing budget row for this project, period and account.
				// addFinanceSql treats 0 as meaning no row exists.
				long benefitid = dbManager.executeQueryLong(sqltmp.toString());
				// ACTUALBUDGET is set to the summed cost, replacing the earlier value instead of
				// adding to it.
				sqlList.add(addFinanceSql(dbManager,projectId,value[0],value[1],Double.parseDouble(entry
						.getValue().toString()),value[2],benefitid,userId)) ;
				
			}

		} catch (SQLException ec) {
			ec.printStackTrace();
			log.error("computePersonCost() [message]:" + ec.getMessage()
					+ " [String]:" + ec.toString() + " [sql]:" + querySQL);
			throw new Exception(ec.getMessage());
		} catch (Exception e) {
			e.printStackTrace();
			log.error("computePersonCost() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + querySQL);
			throw new Exception(e.getMessage());
		}

	}
	
	/**
	 * 函数功能  生成pj_financebudget实际预算的更新或插入语句
	 * 输入参数 dbmanager 数据库连接类
	 *         projectId   projectid
	 *         fiscalyear,fiscalnumber,planCost,financeTypeId,benefitid,userId
	 * 输出参数 String
	 */
	public String addFinanceSql(DBManager dbManager,int projectId,String fiscalyear,String fiscalnumber,double planCost,String financeTypeId,long benefitid,String userId)throws Exception
	{
		// Both branches stamp modifydate with the current time of this call.
		java.util.Date orderdate = Calendar.getInstance().getTime();
		StringBuffer sql = new StringBuffer();
		
		if(benefitid != 0)//判断是否重复插入
		{
			// Overwrites ACTUALBUDGET of the row found by benefitid; the plan columns are left as
			// they are.
			sql.append("update pj_financebudget set ACTUALBUDGET='"+planCost).append("',modifydate=").append(DateUtil.convertDate(orderdate)).append(" where benefitid='").append(benefitid).append("'");
		}
		else
		{
			UIDGenerator generator = new UIDGenerator();
		   // A new benefit id is drawn at build time; the insert sets ACTUALBUDGET only and writes
		   // delflag, draftflag and paraid as '0'.
		   long newId = generator.getNewID(dbManager,"benefitid");

	        sql.append("insert into pj_financebudget(benefitid,fiscalyear,fiscalnumber,projectid").append(",financetypeid,").append("ACTUALBUDGET").append(
			",modifydate,modifyperson,delflag,draftflag,paraid")
			.append(") values(")
			.append("'").append(newId).append("'")
			.append(",'").append(fiscalyear).append("'")
			.append(",'").append(fiscalnumber).append("'")
			.append(",'").append(projectId).append("'")
			.append(",'").append(financeTypeId).append("'")
			.append(",'").append(planCost).append("'")
			.append(",").append(DateUtil.convertDate(orderdate)).append("")
			.append(",'").append(userId).append("'")
			.append(",'0','0','0')");
			
		}
		
		
		return sql.toString();
	}

}
