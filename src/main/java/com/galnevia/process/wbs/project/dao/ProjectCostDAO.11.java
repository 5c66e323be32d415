package com.galnevia.process.wbs.project.dao;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * This class is data access object of 'ProjectCost'
 */

public class ProjectCostDAO
{

  //数据库连接DBManager对象
  private DBManager dbm = null;

  /**
   *
   * @param projectcost ProjectCostVO
   * @param fiscalYearList Vector
   * @param headList Vector
   * @param headDistributeList Vector
   * @param amountField String
   * @param size int
   * @param baseYear int
   */
  private void sumDeptHead(ProjectCostVO projectcost,
                          Vector fiscalYearList,
                          Vector headList,
                          Vector headDistributeList,
                          String amountField, int size, int baseYear)
  {
    for (int i = 0; i < headList.size(); i++)
    {
      Hashtable head = (Hashtable) headList.get(i);
      String sequencekey = (String) head.get("SEQUENCEKEY");
      // A string prefix match on the sequence key counts the department itself and every
      // department below it in the tree.
      if (sequencekey.startsWith(projectcost.sequenceKey))
      {
        String amount = (String) head.get(amountField);
        if (!amount.equals(""))
        {
          int n = getFiscalIndex(fiscalYearList, head);
          double value =0;
          value = Double.parseDouble(amount);
          // Only an index of zero or more or exactly -2 is counted. Any other negative result from
          // getFiscalIndex drops the row.
          if (n >= 0)
            projectcost.financeNumberValue[n] += value;
          else if (n == -2)
          {
            int year = Integer.parseInt( (String) head.get(
                "fiscalyear".toUpperCase())) - baseYear;
            // Years at or before baseYear, or more than size years after it, are silently left
            // out.
            if (year > 0 && year <= size)
            {
              // This method uses one slot per later year (year 1 goes to index 0), not the
              // five-slot blocks the other sums use.
              projectcost.postFinanceValue[year - 1] += value;
            }

          }

        }
      }
    }

    // Distributed rows are summed with the same prefix and year rules as the head rows, so one
    // amount can be counted from both lists.
    for (int i = 0; i < headDistributeList.size(); i++)
    {
      Hashtable head = (Hashtable) headDistributeList.get(i);
      String sequencekey = (String) head.get("SEQUENCEKEY");
      if (sequencekey.startsWith(projectcost.sequenceKey))
      {
        String amount = (String) head.get(amountField);
        if (!amount.equals(""))
        {
          int n = getFiscalIndex(fiscalYearList, head);
          double value =0;
          value = Double.parseDouble(amount);
          if (n >= 0)
            projectcost.financeNumberValue[n] += value;
          else if (n == -2)
          {
            int year = Integer.parseInt( (String) head.get(
                "fiscalyear".toUpperCase())) - baseYear;
            if (year > 0 && year <= size)
            {
              projectcost.postFinanceValue[year - 1] += value;
            }
          }
        }
      }
    }
  }

  /**
   *
   * @param projectcost ProjectCostVO
   * @param budgetList Vector
   * @param fiscalYearList Vector
   * @param size int
   * @param baseYear int
   */
  private void sumDeptResource(ProjectCostVO projectcost, Vector budgetList,
                              Vector fiscalYearList, int size, int baseYear)
  {
    for (int i = 0; i < budgetList.size(); i++)
    {
      Hashtable budget = (Hashtable) budgetList.get(i);
      String deptId = (String) budget.get("DEPARTMENTID");
      String parentId = (String) budget.get("PARENTID");
      // 本部门的直属下级部门的基础预算
      if (!deptId.equals(projectcost.departmentId)
          && parentId.equals(projectcost.departmentId))
      {
        String amount = (String) budget.get("BASEBUDGET");
        // An empty amount is skipped, but any other text must parse as a number or
        // Double.parseDouble throws.
        if (!amount.equals(""))
        {
          double value = 0;
          int n = getFiscalIndex(fiscalYearList, budget);
          value = Double.parseDouble(amount);
          if (n >= 0)
          {
            // Each fiscal column owns five consecutive slots and a base budget goes in slot 1, so
            // column n=2 writes index 11. postFinanceValue[1] keeps the running total of those
            // in-range base budgets.
            projectcost.financeNumberValue[n * 5 + 1] += value;
            projectcost.postFinanceValue[1] += value;
          }
          else if (n == -2)
          {
            int year = Integer.parseInt((String) budget.get(
                "fiscalyear".toUpperCase())) - baseYear;
            if (year > 0 && year <= size)
            {
              // Later years continue the same five-slot layout after block 0. For example,
              // baseYear 2020 and fiscal year 2023 give year 3 and index 16.
              projectcost.postFinanceValue[5 * year + 1] += value;
            }
          }
        }
      }
    }
  }

  /**
   *
   * @param projectcost ProjectCostVO
   * @param financeList Vector
   * @param outsideResourceList Vector
   * @param amountField String
   * @param fiscalYearList Vector
   * @param reserved int
   * @param size int
   * @param baseYear int
   * @param distributeList Vector
   */
  private void sumDeptResource(ProjectCostVO projectcost, Vector financeList,
                              Vector outsideResourceList, String amountField,
                              Vector fiscalYearList, int reserved,
                              int size, int baseYear, Vector distributeList)
  {
    for (int i = 0; i < financeList.size(); i++)
    {
      Hashtable budget = (Hashtable) financeList.get(i);
      String deptId = (String) budget.get("DEPARTMENTID");
      if (deptId.equals(projectcost.departmentId))
      {
        String amount = (String) budget.get(amountField);
        String sequencekey = (String) budget.get("SEQUENCEKEY");
        // Rows for which relateDP reports a link to this department through distributeList are
        // skipped, along with empty amounts.
        if (!amount.equals("") && !relateDP(sequencekey, distributeList, projectcost.departmentId))
        {
          double value = 0;
          int n = getFiscalIndex(fiscalYearList, budget);
          value = Double.parseDouble(amount);
          // A TYPE of "1" is added to slot 3 and to slot 1. Every other type goes to slot 1 only.
          if (((String) budget.get("TYPE")).equals("1"))
          {
            if (n >= 0)
            {
              projectcost.financeNumberValue[n * 5 + 3] += value;
              projectcost.financeNumberValue[n * 5 + 1] += value;
              projectcost.postFinanceValue[1] += value;
              projectcost.postFinanceValue[3] += value;
            }
            else if (n == -2)
            {
              int year = Integer.parseInt((String) budget.get(
                  "fiscalyear".toUpperCase())) - baseYear;
              if (year > 0 && year <= size)
              {
                projectcost.postFinanceValue[5 * year + 1] += value;
                projectcost.postFinanceValue[5 * year + 3] += value;
              }
            }
          }
          else
          {
            if (n >= 0)
            {
              projectcost.financeNumberValue[n * 5 + 1] += value;
              projectcost.postFinanceValue[1] += value;
            }
            else if (n == -2)
            {
              int year = Integer.parseInt((String) budget.get(
                  "fiscalyear".toUpperCase())) - baseYear;
              if (year > 0 && year <= size)
              {
                projectcost.postFinanceValue[5 * year + 1] += value;
              }
            }

          }

        }
      }
    }
    for (int i = 0; i < outsideResourceList.size(); i++)
    {
      Hashtable budget = (Hashtable) outsideResourceList.get(i);
      String type = (String) budget.get("TYPE");
      // Rows of TYPE "0" are ignored. Every other outside resource is added to both slot 1 and
      // slot 3.
      if (!type.equals("0"))
      {
        String deptId = (String) budget.get("DEPARTMENTID");
        if (deptId.equals(projectcost.departmentId))
        {
          String sequencekey = (String) budget.get("SEQUENCEKEY");
          if ( !relateDP(sequencekey, distributeList, projectcost.departmentId))
          {
            String amount = (String) budget.get(amountField);
            if (!amount.equals(""))
            {
              double value = 0;
              int n = getFiscalIndex(fiscalYearList, budget);
              value = Double.parseDouble(amount);
              if (n >= 0)
              {
                projectcost.financeNumberValue[n * 5 + 3] += value;
                projectcost.financeNumberValue[n * 5 + 1] += value;
                projectcost.postFinanceValue[1] += value;
                projectcost.postFinanceValue[3] += value;
              }
              else if (n == -2)
              {
                int year = Integer.parseInt((String) budget.get(
                    "fiscalyear".toUpperCase())) - baseYear;
                if (year > 0 && year <= size)
                {
                  projectcost.postFinanceValue[5 * year + 1] += value;
                  projectcost.postFinanceValue[5 * year + 3] += value;
                }
              }

            }
          }
        }
      }
    }

  }

  /**
   * <p>
   * Title: getDeptStatisticCost 求出本部门(departmentId)所有下阶部门的费用
   * </p>
   *
   * <p>
   * Description:
   * </p>
   *
   * @param departmentId
   *          long 部门ID
   * @param fiscalyear
   *          int 日财年
   * @param fiscalYearFlags
   *          int 是否限定对日财年
   * @param amountFlags
   *          int
   * @throws Exception
   * @return List
   */
  public List getDeptStatisticCost(long departmentId, int fiscalyear,
                                   int fiscalYearFlags, int amountFlags) throws
      Exception
  {
    List l = new ArrayList();
    ProjectCostVO projectcost = null;
    StringBuffer strsql = new StringBuffer();
    // 取出本部门的SEQUENCEKEY
    strsql.append("select SEQUENCEKEY from dpt_department")
        .append(" where departmentid = " + departmentId);
    String sequenceKey = "";
    try
    {
      Vector v1 = dbm.executeQueryVector3(strsql.toString());
      // If the query returns several rows, the sequence key of the last row is used.
      for (int i = 0; i < v1.size(); i++)
      {
        Hashtable ht = (Hashtable) v1.get(i);
        sequenceKey = (String) ht.get("SEQUENCEKEY");
      }
    }
    catch (Exception e)
    {
      throw e;
    }
    String fiscalyearStr = "";
    String baseFiscalYear = "";
    // With flag 1, the same fiscal year limits both the current budget rows and the history
    // subqueries. Otherwise neither is filtered by year.
    if (fiscalYearFlags == 1)
    {
      fiscalyearStr = " and A.fiscalyear = '" + fiscalyear + "'";
      baseFiscalYear = " and his_a.fiscalyear = '" + fiscalyear + "'";
    }
    // 本部门及其下属部门
    StringBuffer strsql1 = new StringBuffer();
    strsql1.append("select departmentid, departmentname, sequencekey").
        append(" from dpt_department").
        append(" where sequencekey like '" + sequenceKey + "%'").
        append(" order by sequencekey");

    // project
    StringBuffer strsql2 = new StringBuffer();
    // The base budget sums the history at the highest projectVer and the first budget at the
    // lowest. The previous budget takes the highest version below the maximum, so a project with
    // only one version gets NULL there under SQL aggregate rules.
    strsql2.append(
      "select ").
      append(
      "(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid").
      append(baseFiscalYear).
      append(
      " and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,").
      append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,").
      append(
      "(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid").
      append(baseFiscalYear).
      append(
      " and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,").
      append(
      "(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid").
      append(baseFiscalYear).
      append(
      " and projectVer=(select max(projectVer) from pj_financebudget_his his_b").
      append(
      " where his_b.projectid=A.projectid and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,").
      append("B.departmentid, C.sequencekey").
      append(" from pj_financebudget  A, pj_baseinfo  B, dpt_department  C ").
      append(" where A.projectid is not null").
      append(fiscalyearStr).
      append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)").
          append(" and B.projectid = A.projectid").
          append(" and B.type = 1").
          append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '" +
                 sequenceKey + "%')").
          append(" and C.departmentid = B.departmentid").
      append(" group by A.projectid,B.departmentid, C.sequencekey");
    // task
    StringBuffer strsql3 = new StringBuffer();

    // Task-level budget rows are rolled up to their owning project through tk_baseinfo. A project
    // with both project and task rows therefore appears in both result sets.
    strsql3.append(
      "select ").
      append(
      "(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid ").
      append(baseFiscalYear).
      append(
      " and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,").
      append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,").
      append(
      "(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid ").
      append(baseFiscalYear).
      append(
      " and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,").
      append(
      "(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=C.projectid ").
      append(baseFiscalYear).
      append(
      " and projectVer=(select max(projectVer) from pj_financebudget_his his_b").
      append(
      " where his_b.projectid=C.projectid and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,").
      append("B.departmentid, D.sequencekey").
          append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C, dpt_department  D ").
      append(" where A.taskid is not null").
      append(fiscalyearStr).
          append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)").
          append(" and C.taskid = A.taskid").
          append(" and B.projectid = C.projectid").
          append(" and B.type = 1").
          append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '" +
                 sequenceKey + "%')").
          append(" and D.departmentid = B.departmentid").
          append(" group by C.projectid,B.departmentid, D.sequencekey");

     try
     {
       Vector departmentVector = dbm.executeQueryVector3(strsql1.toString());
       Vector budgetVector = dbm.executeQueryVector3(strsql2.toString());
       Vector taskBudgetVector = dbm.executeQueryVector3(strsql3.toString());
       // One result object is built per department in the subtree, ordered by sequence key, so
       // parents come before their descendants.
       for (int i = 0; i < departmentVector.size(); i++)
       {
         projectcost = new ProjectCostVO();
         Hashtable ht = (Hashtable) departmentVector.get(i);
         projectcost.departmentId = (String) ht.get("DEPARTMENTID");//部门ID
         projectcost.sequenceKey = (String) ht.get("SEQUENCEKEY");//部门SEQUENCEKEY
         projectcost.deptname = (String) ht.get("DEPARTMENTNAME");//部门名称
         // The department id is stored as the project id and must parse as a long, or the whole
         // call fails.
         projectcost.projectId = Long.parseLong((String) ht.get("DEPARTMENTID"));
         projectcost.projectName = (String) ht.get("DEPARTMENTNAME");
         projectcost.type = 0;
         projectcost.isdept=true;
         // Only one five-slot block is allocated here.
         projectcost.financeNumberValue = new double[5];
         for (int m = 0; m < 5; m++)
         {
           projectcost.financeNumberValue[m] = 0;
         }
         // With any other amountFlags value, the department is returned with all amounts left at
         // zero.
         if (amountFlags == 1)
           sumDeptCost(projectcost, budgetVector, taskBudgetVector);
         l.add(projectcost);
       }
     }
    catch (Exception e)
    {
      throw e;
    }
    return l;
  }
}
