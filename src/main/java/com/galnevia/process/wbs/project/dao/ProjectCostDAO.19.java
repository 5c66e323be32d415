package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ProjectCostDAO
{
	private DBManager dbm = null;

	/**
	 * Fills each VO of the department's project list with one total per fiscal period for the
	 * chosen cost column, and returns those same VO objects in the same order.
	 */
	public List getDeptSmltRes(long departmentId, List project, int resourceType_num, int groupInf, int costType, int groupType, int fiscalYearPlan_num, int fiscalYearOver_num) throws Exception
	{
		List result = new ArrayList();
		Vector vecFiscalYear = getFiscalVector(groupType, fiscalYearPlan_num, fiscalYearOver_num);
		int iSize = vecFiscalYear.size();
		for (int i = 0; i < project.size(); i++)
		{
			ProjectCostVO pcv = (ProjectCostVO) project.get(i);
			// Both arrays are replaced, not added to, so values from an earlier call on the same
			// VOs are lost; each slot starts at zero and lines up by index with vecFiscalYear.
			pcv.fiscalname = new String[iSize];
			pcv.financeNumberValue = new double[iSize];
			for (int j = 0; j < iSize; j++)
			{
				Hashtable tHash = (Hashtable) vecFiscalYear.get(j);
				pcv.fiscalname[j] = (String) tHash.get("FISCALNAME");
				pcv.financeNumberValue[j] = 0;
			}
			result.add(pcv);
		}
		

		String strColumn = "";
		if (costType == 0)
		
		{
			strColumn = "BASECOST";
		} else if (costType == 1)
		
		{
			strColumn = "PLANCOST";
		}
		else if (costType == 3)
		{
			strColumn = "FIRSTCOST";
		} else if (costType == 4)
		{
			strColumn = "PREVIOUSCOST";
		} else if ((costType >= 10) && (costType <= 19)) {
			// Codes 10 to 19 map to USERDEFINE1 to USERDEFINE10; for example, 12 gives
			// USERDEFINE3.
			strColumn = "USERDEFINE" + (costType - 9);
		}
 
		// ACTUALCOST (code 2) has no branch here, so it ends up in this path along with any
		// unmapped code, and the zero-filled list is returned without touching the database.
		if (strColumn.equals(""))
		{
			return result;
		}

		StringBuffer sqlDept = new StringBuffer();
		sqlDept.append("select SEQUENCEKEY from dpt_department where departmentid = " + departmentId);
		String sequencekey = "";
		try {
			Vector vecDept = dbm.executeQueryVector3(sqlDept.toString());
			// If several rows come back, the last one wins. If none come back, sequencekey stays
			// empty and the prefix match below accepts every department with a non-null key.
			for (int i = 0; i < vecDept.size(); i++) {
				Hashtable htDept = (Hashtable) vecDept.get(i);
				sequencekey = (String) htDept.get("SEQUENCEKEY");
			}
		} catch (Exception e) {
			throw e;
		}

		String resourceTypeID = "";
		// Zero or a negative number means no resource-type filter.
		if (resourceType_num > 0) {
			resourceTypeID = " and A.resourcetypeid = '" + resourceType_num + "'";
		}

		StringBuffer sqlProj = new StringBuffer();
		
		// groupType 0 totals by the period name in cfg_fiscalyearpara, matched on year and number,
		// skipping rows with delflag 1. groupType 1 totals by the bare fiscalyear, returned under
		// the FISCALNAME alias so both shapes read the same way.
		if (groupType == 0)
		
		{
			// For these three codes, the history table always sums plancost. The code only decides
			// which projectVer is read.
			if (strColumn.equals("BASECOST") || strColumn.equals("FIRSTCOST") || strColumn.equals("PREVIOUSCOST")) {
				// baseline, first and previous costs are read from the version history
				String strPreSuffix = "";
				if (strColumn.equals("BASECOST")) {
					// BASECOST reads the highest recorded version.
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("FIRSTCOST")) {
					strPreSuffix = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("PREVIOUSCOST")) {
					// PREVIOUSCOST reads the highest version below the latest one. A project with
					// only one version gets a null from the inner max, so none of its rows match
					// and it contributes zero.
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid" + " and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";
				}
				// The department filter keeps projects whose department sequencekey starts with
				// this department's key, so sub-departments are included.
				sqlProj.append("select A.projectid, C.sequencekey, B.fiscalname, sum(A.plancost) budget").append(" from pj_resourcebudget_his  A, cfg_fiscalyearpara  B, pj_baseinfo  C").append(" where A.projectid is not null").append(resourceTypeID).append(" and C.projectid = A.projectid").append(" and C.type = 1").append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '" + sequencekey + "%')").append(" and B.fiscalyear = A.fiscalyear").append(" and B.fiscalnumber = A.fiscalnumber").append(" and B.delflag <> 1").append(strPreSuffix).append(" group by A.projectid, C.sequencekey, B.fiscalname");
			} else {
				sqlProj.append("select A.projectid, C.sequencekey, B.fiscalname, sum(A." + strColumn + ") budget").append(" from pj_resourcebudget  A, cfg_fiscalyearpara  B, pj_baseinfo  C").append(" where A.projectid is not null").append(resourceTypeID).append(" and C.projectid = A.projectid").append(" and C.type = 1").append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '" + sequencekey + "%')").append(" and B.fiscalyear = A.fiscalyear").append(" and B.fiscalnumber = A.fiscalnumber").append(" and B.delflag <> 1").append(" group by A.projectid, C.sequencekey, B.fiscalname");
			}
		} else if (groupType == 1)
		
		{
			if (strColumn.equals("BASECOST") || strColumn.equals("FIRSTCOST") || strColumn.equals("PREVIOUSCOST")) {
				String strPreSuffix = "";
				if (strColumn.equals("BASECOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("FIRSTCOST")) {
					strPreSuffix = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("PREVIOUSCOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid" + " and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";
				}
				sqlProj.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A.plancost) budget").append(" from pj_resourcebudget_his  A, pj_baseinfo  C").append(" where A.projectid is not null").append(resourceTypeID).append(" and C.projectid = A.projectid").append(" and C.type = 1").append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '" + sequencekey + "%')").append(strPreSuffix).append(" group by A.projectid, C.sequencekey, A.fiscalyear");
			} else {
				sqlProj.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A." + strColumn + ") budget").append(" from pj_resourcebudget  A, pj_baseinfo  C").append(" where A.projectid is not null").append(resourceTypeID).append(" and C.projectid = A.projectid").append(" and C.type = 1").append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '" + sequencekey + "%')").append(" group by A.projectid, C.sequencekey, A.fiscalyear");
			}
		}
		StringBuffer sqlTask = new StringBuffer();
		
		if (groupType == 0)
		
		{
			if (strColumn.equals("BASECOST") || strColumn.equals("FIRSTCOST") || strColumn.equals("PREVIOUSCOST")) {
				String strPreSuffix = "";
				if (strColumn.equals("BASECOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("FIRSTCOST")) {
					strPreSuffix = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("PREVIOUSCOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid" + " and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";
				}
				// Task rows reach their project through tk_baseinfo. The type and department
				// filters apply to that project.
				sqlTask.append("select D.projectid, C.sequencekey, A.taskid, B.fiscalname, sum(A.plancost) budget").append(" from pj_resourcebudget_his  A, cfg_fiscalyearpara  B, pj_baseinfo  C, tk_baseinfo  D").append(" where A.taskid is not null").append(resourceTypeID).append(" and D.taskid = A.taskid").append(" and C.projectid = D.projectid").append(" and C.type = 1").append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '" + sequencekey + "%')").append(" and B.fiscalyear = A.fiscalyear").append(" and B.fiscalnumber = A.fiscalnumber").append(" and B.delflag <> 1").append(strPreSuffix).append(" group by D.projectid, C.sequencekey, A.taskid, B.fiscalname");
			} else {
				sqlTask.append("select D.projectid, C.sequencekey, A.taskid, B.fiscalname, sum(A." + strColumn + ") budget").append(" from pj_resourcebudget  A, cfg_fiscalyearpara  B, pj_baseinfo  C, tk_baseinfo  D").append(" where A.taskid is not null").append(resourceTypeID).append(" and D.taskid = A.taskid").append(" and C.projectid = D.projectid").append(" and C.type = 1").append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '" + sequencekey + "%')").append(" and B.fiscalyear = A.fiscalyear").append(" and B.fiscalnumber = A.fiscalnumber").append(" and B.delflag <> 1").append(" group by D.projectid, C.sequencekey, A.taskid, B.fiscalname");
			}
		} else if (groupType == 1) {
			if (strColumn.equals("BASECOST") || strColumn.equals("FIRSTCOST") || strColumn.equals("PREVIOUSCOST")) {
				String strPreSuffix = "";
				if (strColumn.equals("BASECOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("FIRSTCOST")) {
					strPreSuffix = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("PREVIOUSCOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid" + " and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";
				}
				sqlTask.append("select D.projectid, C.sequencekey, A.taskid, A.fiscalyear fiscalname, sum(A.plancost) budget").append(" from pj_resourcebudget_his  A, pj_baseinfo  C, tk_baseinfo  D").append(" where A.taskid is not null").append(resourceTypeID).append(" and D.taskid = A.taskid").append(" and C.projectid = D.projectid").append(" and C.type = 1").append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '" + sequencekey + "%')").append(strPreSuffix).append(" group by D.projectid, C.sequencekey, A.taskid, A.fiscalyear");
			} else {
				sqlTask.append("select D.projectid, C.sequencekey, A.taskid, A.fiscalyear fiscalname, sum(A." + strColumn + ") budget").append(" from pj_resourcebudget  A, pj_baseinfo  C, tk_baseinfo  D").append(" where A.taskid is not null").append(resourceTypeID).append(" and D.taskid = A.taskid").append(" and C.projectid = D.projectid").append(" and C.type = 1").append(" and C.departmentid in (select departmentid from dpt_department where sequencekey like '" + sequencekey + "%')").append(" group by D.projectid, C.sequencekey, A.taskid, A.fiscalyear");
			}
		}
		// Both queries run once. Every VO is matched against the same two result vectors.
		try {
			Vector vecProject = dbm.executeQueryVector3(sqlProj.toString());
			Vector vecTask = dbm.executeQueryVector3(sqlTask.toString());
			for (int i = 0; i < result.size(); i++) {
				ProjectCostVO pcv = (ProjectCostVO) result.get(i);
				// Task totals are always added. Project-level totals are added only for VOs with
				// type 1.
				sumMyCost(pcv, vecTask, vecFiscalYear);
				if (pcv.type==1) {
					sumMyCost(pcv, vecProject, vecFiscalYear);
				}

				// Child totals are rolled in only when groupInf is 0 and the VO's payback is 0.
				if (groupInf == 0) {
					if (pcv.payback == 0) {
						sumMySonCost(pcv, vecProject, vecFiscalYear);
						sumMySonCost(pcv, vecTask, vecFiscalYear);
					}
				}
			}
		} catch (Exception e) {
			throw e;
		}
		return result;
	}

	/**
	 * Returns a one-element list holding a new VO for projectId. On every non-throwing path, the
	 * list is never empty.
	 */
	public List getPjUpltRes(long projectId, int resourceType_num, int costType, int groupType, int fiscalYearPlan_num, int fiscalYearOver_num) throws Exception
	{
		List result = new ArrayList();
		ProjectCostVO pcv = new ProjectCostVO();
		pcv.projectId = projectId;
		Vector vecFiscalYear = getFiscalVector(groupType, fiscalYearPlan_num, fiscalYearOver_num);
		int iSize = vecFiscalYear.size();
		pcv.fiscalname = new String[iSize];
		pcv.financeNumberValue = new double[iSize];
		for (int j = 0; j < iSize; j++)
		{
			Hashtable tHash = (Hashtable) vecFiscalYear.get(j);
			pcv.fiscalname[j] = (String) tHash.get("FISCALNAME");
			pcv.financeNumberValue[j] = 0;
		}

		String strColumn = "";
		// Unlike the department method, this one supports ACTUALCOST (code 2).
		if (costType == 0)
		
		{
			strColumn = "BASECOST";
		} else if (costType == 1)
		
		{
			strColumn = "PLANCOST";
		} else if (costType == 2)
		
		{
			strColumn = "ACTUALCOST";
		} else if (costType == 3)
		
		{
			strColumn = "FIRSTCOST";
		}
		else if (costType == 4)
		{
			strColumn = "PREVIOUSCOST";
		}
		else if ((costType >= 10) && (costType <= 19)) {
			strColumn = "USERDEFINE" + (costType - 9);
		}

		// An unmapped cost code still yields the VO, with every period set to zero.
		if (strColumn.equals("")) {
			result.add(pcv);
			return result;
		}

		String resourceTypeID = "";
		if (resourceType_num > 0) {
			resourceTypeID = " and A.resourcetypeid = '" + resourceType_num + "'";
		}

		StringBuffer sql = new StringBuffer();
		
		if (groupType == 0)
		
		{
			if (strColumn.equals("BASECOST") || strColumn.equals("FIRSTCOST") || strColumn.equals("PREVIOUSCOST")) {
				String strPreSuffix = "";
				if (strColumn.equals("BASECOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("FIRSTCOST")) {
					strPreSuffix = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("PREVIOUSCOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid" + " and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";
				}
				// The query is scoped to a single project id, so pj_baseinfo is not joined and no
				// type filter applies.
				sql.append("select B.fiscalname, sum(A.plancost) budget").append(" from pj_resourcebudget_his  A, cfg_fiscalyearpara  B").append(" where A.projectid is not null").append(resourceTypeID).append(" and A.projectid = " + projectId).append(" and B.fiscalyear = A.fiscalyear").append(" and B.fiscalnumber = A.fiscalnumber").append(" and B.delflag <> 1").append(strPreSuffix).append(" group by B.fiscalname");
			} else {
				sql.append("select B.fiscalname, sum(A." + strColumn + ") budget").append(" from pj_resourcebudget  A, cfg_fiscalyearpara  B").append(" where A.projectid is not null").append(resourceTypeID).append(" and A.projectid = " + projectId).append(" and B.fiscalyear = A.fiscalyear").append(" and B.fiscalnumber = A.fiscalnumber").append(" and B.delflag <> 1").append(" group by B.fiscalname");
			}
		} else if (groupType == 1)
		
		{
			if (strColumn.equals("BASECOST") || strColumn.equals("FIRSTCOST") || strColumn.equals("PREVIOUSCOST")) {
				String strPreSuffix = "";
				if (strColumn.equals("BASECOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("FIRSTCOST")) {
					strPreSuffix = " and A.projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)";
				} else if (strColumn.equals("PREVIOUSCOST")) {
					strPreSuffix = " and A.projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid" + " and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))";
				}
				sql.append("select A.fiscalyear fiscalname, sum(A.plancost) budget").append(" from pj_resourcebudget_his  A").append(" where A.projectid is not null").append(resourceTypeID).append(" and A.projectid = " + projectId).append(strPreSuffix).append(" group by A.fiscalyear");
			} else {
				sql.append("select A.fiscalyear fiscalname, sum(A." + strColumn + ") budget").append(" from pj_resourcebudget  A").append(" where A.projectid is not null").append(resourceTypeID).append(" and A.projectid = " + projectId).append(" group by A.fiscalyear");
			}
		}

		try {
			Vector vecRes = dbm.executeQueryVector3(sql.toString());
			for (int i = 0; i < vecRes.size(); i++) {
				Hashtable tHash = (Hashtable) vecRes.get(i);
				// Rows whose fiscal name is not among the periods in vecFiscalYear get a negative
				// index and are dropped.
				int target_index = getFiscalIndex((String) tHash.get("FISCALNAME"), vecFiscalYear);
				if (target_index >= 0) {
					// The += lets several rows with the same period name add up. BUDGET must be a
					// numeric string, otherwise parseDouble throws and the whole call fails.
					pcv.financeNumberValue[target_index] += Double.parseDouble((String) tHash.get("BUDGET"));
				}
			}
		} catch (Exception e) {
			throw e;
		}
		result.add(pcv);
		return result;
	}

}
