package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Reads budget statistics for a department and every department whose sequencekey starts with its
 * key. Every query failure is passed on to the caller unchanged.
 */
public class ProjectCostDAO   {

    private DBManager dbm = null;
	
	/**
	 * Returns plan, actual and versioned budget amounts per fiscal period of fiscalYear for the
	 * department subtree.
	 */
	public List getDeptStatisticCostGraph(long departmentId,int fiscalYear,int year, int type) 
		throws Exception 
	{
		List statisticCostGraphList = new ArrayList();
		int graphCount = 5;
		
		StringBuffer sql = new StringBuffer();
		sql.append("select SEQUENCEKEY from dpt_department where departmentid = "+departmentId);
		String sequenceKey = "";
		try 
		{
			Vector rls = dbm.executeQueryVector3(sql.toString());
			// When the department id matches several rows, the key from the last row is kept.
			for(int k=0;k<rls.size();k++)
			{
				sequenceKey = (String)((Hashtable)rls.get(k)).get("SEQUENCEKEY");
				
			}
		}catch (Exception ex) 
		{
			throw ex;
		}
		
		
		sql = new StringBuffer();
		// The row order fixes the array positions. The j-th period of the year is slot j in
		// fiscalname and financeNumberValue of every series.
		sql.append("select fiscalyear, fiscalnumber, fiscalname")
			.append(" from cfg_fiscalyearpara")
			.append(" where delflag <> 1")
			.append(" and fiscalyear = "+fiscalYear)
			.append(" order by fiscalyear, fiscalnumber");
		
		
		
		StringBuffer sql2 = new StringBuffer();
		// One row per project and fiscal period. basebudget sums the plan budget at the highest
		// projectVer in the history, firstbudget at the lowest, and previousbudget at the highest
		// version below the latest. With versions 1, 2 and 3 these read versions 3, 1 and 2. The
		// fiscal year is not filtered here, so rows from every year reach getFiscalIndex. Only
		// projects of type 1 count. Their department's sequencekey must start with this
		// department's key. Their finance types must have paraid 0.
		sql2.append("select A.fiscalyear, A.fiscalnumber,")
			.append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
			.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
			.append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
			.append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
			.append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
			.append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
			.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
			.append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
			.append("B.departmentid, C.sequencekey")
			.append(" from pj_financebudget  A, pj_baseinfo  B, dpt_department  C ")
			.append(" where A.projectid is not null")
			.append(" and B.projectid = A.projectid")
			.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
			.append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '"+sequenceKey+"%')")
			.append(" and B.type = 1")
			.append(" and C.departmentid = B.departmentid")
			.append(" group by A.projectid,A.fiscalyear, A.fiscalnumber, B.departmentid, C.sequencekey");
		
		
		// Task budgets are grouped by their owning project and fiscal period, with the same
		// department, type and finance filters as sql2.
		StringBuffer sql3 = new StringBuffer();
		sql3.append("select A.fiscalyear, A.fiscalnumber,")
			.append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid")
			.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
			.append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
			.append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid ")
			.append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
			.append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=C.projectid ")
			.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid")
			.append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
			.append("B.departmentid, D.sequencekey")
			.append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C, dpt_department  D ")
			.append(" where A.taskid is not null")
			.append(" and C.taskid = A.taskid")
			.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
			.append(" and B.projectid = C.projectid")
			.append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '"+sequenceKey+"%')")
			.append(" and B.type = 1")
			.append(" and D.departmentid = B.departmentid")
			.append(" group by C.projectid,A.fiscalyear, A.fiscalnumber, B.departmentid, D.sequencekey");
		
		try 
		{
			
			Vector projectlist = dbm.executeQueryVector3(sql2.toString());
			Vector tasklist = dbm.executeQueryVector3(sql3.toString());
			Vector fiscalYearPara = dbm.executeQueryVector3(sql.toString());
			
			int financeNumber = fiscalYearPara.size();
			// one series each: base, plan, actual, first and previous budget
			ProjectCostVO[] projectCostVOAry = new ProjectCostVO[graphCount];
			for (int i = 0; i < projectCostVOAry.length; i++)
			{
				projectCostVOAry[i] = new ProjectCostVO();
				projectCostVOAry[i].departmentId = String.valueOf(departmentId);
				projectCostVOAry[i].sequenceKey = sequenceKey;
				// Both arrays have one slot per fiscal period, so 12 periods give every series
				// arrays of length 12.
				projectCostVOAry[i].fiscalname = new String [financeNumber];
				projectCostVOAry[i].financeNumberValue = new double[financeNumber];
				
				for(int j=0;j<financeNumber;j++)
				{
					// Rows are keyed by upper-case column names, as with SEQUENCEKEY above.
					projectCostVOAry[i].fiscalname[j] = (String)((Hashtable)fiscalYearPara.get(j))
					.get("fiscalname".toUpperCase());
					projectCostVOAry[i].financeNumberValue[j] = 0.0;
				}
			}
			// Only type 1 fills in amounts. Any other type returns the five series with period
			// names and every value at zero.
			if (type == 1) 
			{
				for (int i = 0; i < projectlist.size(); i++)
				{
					Hashtable upObj = (Hashtable)projectlist.get(i);
					int index = getFiscalIndex(fiscalYearPara, upObj);
					double financeNumber1;
					// An empty column counts as 0. Any other text must parse as a double, or
					// NumberFormatException leaves the method.
					if(!upObj.get("BASEBUDGET").equals(""))
					{
						financeNumber1 = Double.parseDouble((String)upObj.get("BASEBUDGET"));
					}
					else financeNumber1=0.0;
					// An index of 0 or more is a position among the fiscal periods. -1 adds to
					// previousTotalFinValue and -2 to postTotalFinValue. Any other negative index
					// leaves the amount out of every total.
					if (index >= 0)
					{
						projectCostVOAry[0].financeNumberValue[index]
								  = projectCostVOAry[0].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[0].previousTotalFinValue
									  = projectCostVOAry[0].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[0].postTotalFinValue
									  = projectCostVOAry[0].postTotalFinValue + financeNumber1;
						}
					}
					if (!upObj.get("PLANBUDGET").equals(""))
					{
						financeNumber1
								  = Double.parseDouble((String)upObj.get("PLANBUDGET"));
					} else {
						financeNumber1 = 0;
					}
					if (index >= 0)
					{
						projectCostVOAry[1].financeNumberValue[index]
								  = projectCostVOAry[1].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[1].previousTotalFinValue
									  = projectCostVOAry[1].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[1].postTotalFinValue
									  = projectCostVOAry[1].postTotalFinValue + financeNumber1;
						}
					}
					if (!upObj.get("ACTUALBUDGET").equals(""))
					{
						financeNumber1
								  = Double.parseDouble((String)upObj.get("ACTUALBUDGET"));
					} else {
						financeNumber1 = 0;
					}
					if (index >= 0)
					{
						projectCostVOAry[2].financeNumberValue[index]
								  = projectCostVOAry[2].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[2].previousTotalFinValue
									  = projectCostVOAry[2].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[2].postTotalFinValue
									  = projectCostVOAry[2].postTotalFinValue + financeNumber1;
						}
					}
					if (!upObj.get("FIRSTBUDGET").equals(""))
					{
						financeNumber1
								  = Double.parseDouble((String)upObj.get("FIRSTBUDGET"));
					} else {
						financeNumber1 = 0;
					}
					if (index >= 0)
					{
						projectCostVOAry[3].financeNumberValue[index]
								  = projectCostVOAry[3].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[3].previousTotalFinValue
									  = projectCostVOAry[3].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[3].postTotalFinValue
									  = projectCostVOAry[3].postTotalFinValue + financeNumber1;
						}
					}
					if (!upObj.get("PREVIOUSBUDGET").equals(""))
					{
						financeNumber1
								  = Double.parseDouble((String)upObj.get("PREVIOUSBUDGET"));
					} else {
						financeNumber1 = 0;
					}
					if (index >= 0)
					{
						projectCostVOAry[4].financeNumberValue[index]
								  = projectCostVOAry[4].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[4].previousTotalFinValue
									  = projectCostVOAry[4].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[4].postTotalFinValue
									  = projectCostVOAry[4].postTotalFinValue + financeNumber1;
						}
					}
				}
				// Task rows add into the same five accumulators as the project rows, so a period's
				// total is the project amount plus the task amount.
				for (int i = 0; i < tasklist.size(); i++)
				{
					Hashtable upObj = (Hashtable)tasklist.get(i);
					int index = getFiscalIndex(fiscalYearPara, upObj);
					double financeNumber1;
					if(!upObj.get("BASEBUDGET").equals(""))
					{
						financeNumber1 = Double.parseDouble((String)upObj.get("BASEBUDGET"));
					}
					else financeNumber1=0.0;
					if (index >= 0)
					{
						projectCostVOAry[0].financeNumberValue[index]
								  = projectCostVOAry[0].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[0].previousTotalFinValue
									  = projectCostVOAry[0].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[0].postTotalFinValue
									  = projectCostVOAry[0].postTotalFinValue + financeNumber1;
						}
					}
					if (!upObj.get("PLANBUDGET").equals(""))
					{
						financeNumber1
								  = Double.parseDouble((String)upObj.get("PLANBUDGET"));
					} else {
						financeNumber1 = 0;
					}
					if (index >= 0)
					{
						projectCostVOAry[1].financeNumberValue[index]
								  = projectCostVOAry[1].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[1].previousTotalFinValue
									  = projectCostVOAry[1].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[1].postTotalFinValue
									  = projectCostVOAry[1].postTotalFinValue + financeNumber1;
						}
					}
					if (!upObj.get("ACTUALBUDGET").equals(""))
					{
						financeNumber1
								  = Double.parseDouble((String)upObj.get("ACTUALBUDGET"));
					} else {
						financeNumber1 = 0;
					}
					if (index >= 0)
					{
						projectCostVOAry[2].financeNumberValue[index]
								  = projectCostVOAry[2].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[2].previousTotalFinValue
									  = projectCostVOAry[2].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[2].postTotalFinValue
									  = projectCostVOAry[2].postTotalFinValue + financeNumber1;
						}
					}
					if (!upObj.get("FIRSTBUDGET").equals(""))
					{
						financeNumber1
								  = Double.parseDouble((String)upObj.get("FIRSTBUDGET"));
					} else {
						financeNumber1 = 0;
					}
					if (index >= 0)
					{
						projectCostVOAry[3].financeNumberValue[index]
								  = projectCostVOAry[3].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[3].previousTotalFinValue
									  = projectCostVOAry[3].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[3].postTotalFinValue
									  = projectCostVOAry[3].postTotalFinValue + financeNumber1;
						}
					}
					if (!upObj.get("PREVIOUSBUDGET").equals(""))
					{
						financeNumber1
								  = Double.parseDouble((String)upObj.get("PREVIOUSBUDGET"));
					} else {
						financeNumber1 = 0;
					}
					if (index >= 0)
					{
						projectCostVOAry[4].financeNumberValue[index]
								  = projectCostVOAry[4].financeNumberValue[index] + financeNumber1;
					} else {
						if (index == -1) {
							projectCostVOAry[4].previousTotalFinValue
									  = projectCostVOAry[4].previousTotalFinValue + financeNumber1;
						} else if (index == -2) {
							projectCostVOAry[4].postTotalFinValue
									  = projectCostVOAry[4].postTotalFinValue + financeNumber1;
						}
					}
				}
			}
			// The returned list always holds exactly one element, the five-series array.
			statisticCostGraphList.add(projectCostVOAry);
		} catch (Exception ex) {
			throw ex;
		}
		return statisticCostGraphList;
	}
	
	/**
	 * Returns one entry per department in the subtree, each with five money slots.
	 */
	public List getDeptStatisticMoney(long departmentId, int fiscalYear ,int flag)
		throws Exception
	{
		List statisticList = new ArrayList();
		String sequenceKey = "";
		StringBuffer sql = new StringBuffer();
		sql.append("select SEQUENCEKEY from dpt_department where departmentid = "+departmentId);
		try 
		{
			Vector rls = dbm.executeQueryVector3(sql.toString());
			for(int p=0;p<rls.size();p++)
			{
				sequenceKey = (String)((Hashtable)rls.get(p)).get("SEQUENCEKEY");
			}
		}catch (Exception ex) 
		{
			throw ex;
		}

		String fiscalSql = "";
		String fiscalSql2 = "";
		// Only flag 1 limits the sums to fiscalYear. Any other flag includes every year. fiscalSql
		// refers to alias A and fiscalSql2 to alias his_a, so each may only be appended to a query
		// that defines that alias.
		if(flag==1)
		{
			fiscalSql = " and A.fiscalyear = '"+String.valueOf(fiscalYear)+"'";
			fiscalSql2 = " and his_a.fiscalyear = '"+String.valueOf(fiscalYear)+"'";
		}

		StringBuffer sql1 = new StringBuffer(); 
		// One result entry is built per department in the subtree, in sequencekey order.
		sql1.append("select departmentid, departmentname, sequencekey")
			.append(" from dpt_department")
			.append(" where sequencekey like '"+sequenceKey+"%'")
			.append(" order by sequencekey");	
		
		StringBuffer sql2 = new StringBuffer(); 
		// This query is not limited to the subtree. It lists every project together with its
		// department's sequence key.
		sql2.append("select A.projectid, A.sequencekey, A.departmentid, A.type, B.sequencekey dptseqkey")
   			.append(" from pj_baseinfo  A, dpt_department  B where A.departmentid=B.departmentid order by A.sequencekey");
		
		StringBuffer sql3= new StringBuffer();
		// Department budgets have no versions, so firstbudget, previousbudget, basebudget and
		// planbudget all hold the same sum of planbudget.
		sql3.append("select A.departmentid,")
			.append("sum(A.planbudget) firstbudget, sum(A.planbudget) previousbudget, sum(A.planbudget) basebudget,")
		    .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
			.append(" B.superiordepartmentid parentid")
		    .append(" from dpt_departmentbudget  A, dpt_department  B")
		    .append(" where A.departmentid is not null")
		    .append(fiscalSql)
		    .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
			.append(" and B.sequencekey like '"+sequenceKey+"%'")
		    .append(" and B.departmentid = A.departmentid")
		    .append(" group by A.departmentid, B.superiordepartmentid");
		
		StringBuffer sql4= new StringBuffer();
		// Project budgets follow the same version rules as in getDeptStatisticCostGraph: latest,
		// earliest and next-to-latest projectVer. This applies within the year only when flag is
		// 1.
		sql4.append("select A.projectid,")
		    .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid")
			.append(fiscalSql2)
			.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
			.append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
			.append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid")
			.append(fiscalSql2)
			.append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
			.append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid")
			.append(fiscalSql2)
			.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
			.append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
			.append("B.type, B.departmentid, B.sequencekey, D.sequencekey deptsequencekey")
			.append(" from pj_financebudget  A, pj_baseinfo  B, dpt_department  D ")
			.append(" where A.projectid is not null")
		    .append(fiscalSql)
			.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
			.append(" and B.projectid = A.projectid")
			.append(" and D.sequencekey like '"+sequenceKey+"%'")
			.append(" and B.departmentid = D.departmentid")
			.append(" group by A.projectid, B.type, B.departmentid, B.sequencekey, D.sequencekey");
		
		
		StringBuffer sql5= new StringBuffer();
		// Task budgets are grouped per task. Their history is read from the owning project's
		// versions, narrowed to the same task.
		sql5.append("select A.taskid,")
			.append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid ")
			.append(fiscalSql2)
			.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
			.append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
			.append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid")
			.append(fiscalSql2)
			.append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
			.append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid")
			.append(fiscalSql2)
			.append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid")
			.append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
			.append("C.projectid, B.type, B.departmentid, B.sequencekey, D.sequencekey deptsequencekey")
			.append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C, dpt_department  D ")
			.append(" where A.taskid is not null")
			.append(fiscalSql)
			.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
			.append(" and C.taskid = A.taskid")
			.append(" and B.projectid = C.projectid")
			.append(" and D.sequencekey like '"+sequenceKey+"%'")
			.append(" and B.departmentid = D.departmentid")
			.append(" group by A.taskid, C.projectid, B.type, B.departmentid, B.sequencekey, D.sequencekey");			
		
		try {
			
			// The variable names do not follow the query names: rls1 holds sql3, rls2 holds sql4,
			// rls3 holds sql5 and rls4 holds sql2. Keep this mapping in mind when changing the
			// sumDeptMoney arguments.
			Vector rls = dbm.executeQueryVector3(sql1.toString());
			Vector rls1 = dbm.executeQueryVector3(sql3.toString());
			Vector rls2 = dbm.executeQueryVector3(sql4.toString());
			Vector rls3 = dbm.executeQueryVector3(sql5.toString());
			Vector rls4 = dbm.executeQueryVector3(sql2.toString()); 

			ProjectCostVO tmpObj;
			Hashtable tmp1, tmp2;
			for (int i = 0; i < rls.size(); i++) 
			{
				tmpObj = new ProjectCostVO();
				tmp1 = (Hashtable) rls.get(i);
				tmpObj.departmentId = (String) tmp1.get("DEPARTMENTID");
				tmpObj.deptname = (String) tmp1.get("DEPARTMENTNAME");
				// projectId holds the department id here, so a non-numeric id throws
				// NumberFormatException.
				tmpObj.projectId = Long.parseLong((String) tmp1.get("DEPARTMENTID"));
				tmpObj.sequenceKey = (String) tmp1.get("SEQUENCEKEY");
				tmpObj.projectName = (String) tmp1.get("DEPARTMENTNAME");
				tmpObj.type = 0;
				tmpObj.isdept = true;
			 	tmpObj.financeNumberValue = new double[5];
				for (int j = 0; j < tmpObj.financeNumberValue.length; j++)
				{
					tmpObj.financeNumberValue[j] = 0.0;
				}
				// Only the first budget row for this department is used. An empty BASEBUDGET
				// leaves slot 0 at 0.
				for(int j = 0; j < rls1.size(); j++)
				{
					tmp2 = (Hashtable) rls1.get(j);
					if(((String) tmp2.get("DEPARTMENTID")).equals((String) tmpObj.departmentId))
					{	
						if(!((String) tmp2.get("BASEBUDGET")).equals(""))
							tmpObj.financeNumberValue[0] = Double.parseDouble((String) tmp2.get("BASEBUDGET"));
						break;
					}
				}
				sumDeptMoney(tmpObj, rls1);
				sumDeptMoney(tmpObj, rls2, rls3, rls4);
				// Slot 2 becomes slot 0 minus slot 1, for example 1000 - 750 = 250. This runs
				// after both sumDeptMoney calls, so it uses their totals and replaces any earlier
				// value in slot 2.
				tmpObj.financeNumberValue[2] = tmpObj.financeNumberValue[0] - tmpObj.financeNumberValue[1];
				statisticList.add(tmpObj);
			}
			
		} catch (Exception ex) {
			throw ex;
		}
		return statisticList;	
	}
	
	
}
