package com.galnevia.process.wbs.project.dao;
import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Builds department cost statistics from budget tables. Each query row is a Hashtable of uppercase
 * column names to String values.
 */
public class ProjectCostDAO
{
    private DBManager dbm = null;
    /**
     * 部门费用统计表
     * @param departmentId long
     * @param fiscalYear int
     * @param filterByYear int
     * @throws Exception
     * @return List
     */
    public List getDeptStatisticMoneyGraph(long departmentId,int fiscalYear, int filterByYear) throws Exception
    {
        // The result of each query is built up in its own list or array before being returned.
        List rtnList = new ArrayList();

        StringBuffer deptSql = new StringBuffer();

        deptSql.append("select SEQUENCEKEY from dpt_department where departmentid = "+departmentId);

        String sequencekey = "";
        try{
            Vector rs = dbm.executeQueryVector3(deptSql.toString());

            // If several rows match, the last key wins. If none match, the key stays empty and
            // every LIKE on it below matches all departments.
            for(int i = 0;i<rs.size();i++)
            {
                Hashtable data = (Hashtable)rs.get(i);
                sequencekey = (String)data.get("SEQUENCEKEY");
            }
        }catch(Exception e)
        {
            throw e;
        }


        String fiscalyearStr = "";
        String his_fiscalyearStr = "";
        // Only a value of exactly 1 limits the budget and history queries to fiscalYear. The
        // period list is always limited to it.
        if(filterByYear == 1){
            fiscalyearStr = " and A.fiscalyear = '"+fiscalYear+"'";
            his_fiscalyearStr = " and his_a.fiscalyear = '"+fiscalYear+"'";
        }
        /**部门预算*/
        StringBuffer deptBudgetCostSql = new StringBuffer();
        // All five budget columns are the same sum(planbudget). This keeps department rows shaped
        // like the project and task rows, whose columns differ by plan version.
        deptBudgetCostSql.append("select A.departmentid, A.fiscalyear, A.fiscalnumber,")
                .append("sum(A.planbudget) firstbudget, sum(A.planbudget) previousbudget, sum(A.planbudget) basebudget,")
                .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
                .append(" B.superiordepartmentid parentid")
                .append(" from dpt_departmentbudget  A, dpt_department  B")
                .append(" where A.departmentid is not null")
                .append(fiscalyearStr)
                .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                .append(" and B.sequencekey like '"+sequencekey+"%'")
                .append(" and B.departmentid = A.departmentid")
                .append(" group by A.departmentid, A.fiscalyear, A.fiscalnumber, B.superiordepartmentid");

        StringBuffer projectSql = new StringBuffer();
        projectSql.append("select A.projectid, A.sequencekey, A.departmentid, A.type, B.sequencekey dptseqkey")
                .append(" from pj_baseinfo  A, dpt_department  B")
                .append("  where A.departmentid=B.departmentid")
                .append(" order by A.sequencekey");
        //项目预算
        StringBuffer projectBudgetCostSql = new StringBuffer();
        projectBudgetCostSql
                .append("select A.projectid, A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
                .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
                .append("B.type, B.departmentid, B.sequencekey")
                .append(" from pj_financebudget  A, pj_baseinfo  B ")
                .append(" where A.projectid is not null")
                .append(fiscalyearStr)
                .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                .append(" and B.projectid = A.projectid")
                .append(" and B.departmentid = "+departmentId)
                .append(" group by A.projectid, A.fiscalyear, A.fiscalnumber, B.type, B.departmentid, B.sequencekey");

        //任务预算
        StringBuffer taskBudgetCostSql = new StringBuffer();
        taskBudgetCostSql.append("select A.taskid, A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
                .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
                .append("C.projectid, B.type, B.departmentid, B.sequencekey")
                .append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
                .append(" where A.taskid is not null")
                .append(fiscalyearStr)
                .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                .append(" and C.taskid = A.taskid")
                .append(" and B.projectid = C.projectid")
                .append(" and B.departmentid = "+departmentId)
                .append(" group by A.taskid, A.fiscalyear, A.fiscalnumber, C.projectid, B.type, B.departmentid, B.sequencekey");

        //cfg_fiscalyearpara
        StringBuffer fiscalYearSql = new StringBuffer();
        fiscalYearSql.append("select fiscalyear, fiscalnumber, fiscalname")
                .append(" from cfg_fiscalyearpara")
                .append(" where delflag <> 1")
                .append(" and fiscalyear = "+fiscalYear)
                .append(" order by fiscalyear, fiscalnumber");

        try {
            Vector deptBudgetCostfin = dbm.executeQueryVector3(deptBudgetCostSql.toString());//部门
            Vector ProjectBudgetCostfin = dbm.executeQueryVector3(projectBudgetCostSql.toString());
            Vector taskBudgetCostfin = dbm.executeQueryVector3(taskBudgetCostSql.toString());
            /*取得财年数*/
            Vector fiscalfin = dbm.executeQueryVector3(fiscalYearSql.toString());
            Vector projectList = dbm.executeQueryVector3(projectSql.toString());
            // k is the number of periods in the year, and every per-period array is sized to it.
            int i, k = fiscalfin.size();
            // fp[0] collects the department's own budget rows. fp[1] collects its project and task
            // rows. The returned list holds this single two-element array.
            ProjectCostVO fp[] = new ProjectCostVO[2];
            Hashtable data;
            //给费用表VO的各项目值
            for (int m = 0; m < fp.length; m++) {
                fp[m] = new ProjectCostVO();

                // projectId holds the department ID here.
                fp[m].projectId = departmentId;
                fp[m].sequenceKey = sequencekey;
                fp[m].fiscalname = new String[k];
                fp[m].financeNumberValue = new double[k];
                for (int n = 0; n < k; n++) {
                    data = (Hashtable) fiscalfin.get(n);
                    // The result rows are keyed by uppercase column names.
                    fp[m].fiscalname[n] = (String) data.get("fiscalname".toUpperCase());
                    fp[m].financeNumberValue[n] = 0;
                }
            }

            //取部门预算费用
            for (int m = 0; m < deptBudgetCostfin.size(); m++) {
                data = (Hashtable) deptBudgetCostfin.get(m);
                // Only rows of this department itself go to fp[0]. The comparison is on the string
                // form, so the ID column must read exactly like String.valueOf(departmentId).
                if(((String)data.get("DEPARTMENTID")).equals(String.valueOf(departmentId))){
                    i = getFiscalIndex(fiscalfin, data);
                    double num = 0;
                    // An empty BASEBUDGET adds nothing. A null one throws NullPointerException on
                    // equals.
                    if (!((String) data.get("BASEBUDGET")).equals("")) {
                        num = Double.parseDouble((String) data.get("BASEBUDGET"));
                        // A non-negative index selects a period in the array. -1 adds to
                        // previousTotalFinValue and -2 to postTotalFinValue. Any other negative
                        // result drops the value.
                        if (i >= 0) {
                            fp[0].financeNumberValue[i] += num;
                        }else if (i == -1) {
                            fp[0].previousTotalFinValue += num;
                        }else if (i == -2) {
                            fp[0].postTotalFinValue += num;
                        }
                    }
                }
                if(((String)data.get("PARENTID")).equals(String.valueOf(departmentId)))
                    if(!((String) data.get("BASEBUDGET")).equals("")){
                        fp[1].financeNumberValue[1] +=Double.parseDouble((String)data.get("BASEBUDGET"));
                }
            }

             //取项目预算费用
            for (int m = 0; m < ProjectBudgetCostfin.size(); m++) {
                data = (Hashtable) ProjectBudgetCostfin.get(m);
                // Only rows for which relateDP returns false are counted.
                if(!relateDP((String)data.get("SEQUENCEKEY"),projectList,String.valueOf(departmentId))){
                    i = getFiscalIndex(fiscalfin, data);
                    double num = 0;
                    if (!((String) data.get("BASEBUDGET")).equals("")) {
                        num = Double.parseDouble((String) data.get("BASEBUDGET"));
                        if (i >= 0) {
                            fp[1].financeNumberValue[i] += num;
                        }else if (i == -1) {
                            fp[1].previousTotalFinValue += num;
                        }else if (i == -2) {
                            fp[1].postTotalFinValue += num;
                        }
                    }
                }
            }

            //任务预算
            for (int m = 0; m < taskBudgetCostfin.size(); m++) {
                data = (Hashtable) taskBudgetCostfin.get(m);
                if(!relateDP((String)data.get("SEQUENCEKEY"),projectList,String.valueOf(departmentId))){
                    // only tasks of type 1 projects are counted
                    String schedulecausetype = (String)data.get("TYPE");
                    // A null TYPE throws NullPointerException here.
                    if(!schedulecausetype.equals("1"))
                        continue;
                    i = getFiscalIndex(fiscalfin, data);
                    double num = 0;
                    if (!((String) data.get("BASEBUDGET")).equals("")) {
                        num = Double.parseDouble((String) data.get("BASEBUDGET"));
                        if (i >= 0) {
                            fp[1].financeNumberValue[i] += num;
                        }else if (i == -1) {
                            fp[1].previousTotalFinValue += num;
                        }else if (i == -2) {
                            fp[1].postTotalFinValue += num;
                        }
                    }
                }
            }
            rtnList.add(fp);
        } catch (Exception e) {
            throw e;
        }
        return rtnList;
    }

    /**
     * 部门人员费用统计表
     * @param departmentId long
     * @param fiscalYear int
     * @param groupBy int
     * @param groupCond int
     * @throws Exception
     * @return List
     */
    public List getDeptStatisticHead(long departmentId, int fiscalYear, int groupBy,
                        int groupCond) throws
            Exception {
        List rtnList = new ArrayList();

        List sysParaList = (List)((SystemPara)(ParameterManager.getInstance().getPara("SystemPara"))).getAllValue();
        SystemInfo info = null;
        // Only the last SystemInfo in the list is kept. An empty list leaves info null, and the
        // next line then throws NullPointerException.
        for (int i = 0; i < sysParaList.size(); i++) {
            info = (SystemInfo) sysParaList.get(i);
        }
        // A non-numeric value throws NumberFormatException. A negative one fails later when
        // postFinanceValue is allocated.
        int lookaheadYears = Integer.parseInt(info.budgetlookaheadyears);

        StringBuffer deptSql = new StringBuffer();

        deptSql.append("select SEQUENCEKEY from dpt_department where departmentid = "+departmentId);

        String sequencekey = "";
        try{
            Vector rs = dbm.executeQueryVector3(deptSql.toString());

            for(int i = 0;i<rs.size();i++)
            {
                Hashtable data = (Hashtable)rs.get(i);
                sequencekey = (String)data.get("SEQUENCEKEY");
            }
        }catch(Exception e)
        {
        	throw e;
        }


        String fiscalyearStr = "";
        String his_fiscalyearStr = "";

        // Here fiscalyearStr carries a resource type filter, not a fiscal year. A groupCond of 0
        // or less leaves both resource queries unfiltered by type, and neither query filters by
        // fiscalYear.
        if (groupCond > 0) {
            fiscalyearStr = " and A.resourcetypeid = '" + groupCond + "'";
            his_fiscalyearStr = " and his_a.resourcetypeid = '" + groupCond + "'";
        }
        StringBuffer departmentSql = new StringBuffer();
        // Ordering by key puts each department ahead of those whose key extends it.
        departmentSql.append("select departmentid, departmentname, sequencekey")
                .append(" from dpt_department")
                .append(" where sequencekey like '"+sequencekey+"%'")
                .append(" order by sequencekey");
        StringBuffer fiscalSql = new StringBuffer();
        fiscalSql.append("select fiscalyear, fiscalnumber, fiscalname")
                .append(" from cfg_fiscalyearpara")
                .append(" where delflag <> 1")
                .append(" and fiscalyear = "+fiscalYear)
                .append(" order by fiscalyear, fiscalnumber");

        //项目预算
        StringBuffer resourceBudgetCostSql = new StringBuffer();
        resourceBudgetCostSql.append("select A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
                .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
                .append("B.departmentid, C.sequencekey")
                .append(" from pj_resourcebudget  A, pj_baseinfo  B, dpt_department  C ")
                .append(" where A.projectid is not null")
                .append(fiscalyearStr)
                .append(" and B.projectid = A.projectid")
                .append(" and B.type = 1")
                .append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '"+sequencekey+"%')")
                .append(" and C.departmentid = B.departmentid")
                .append(" group by A.projectid,A.fiscalyear, A.fiscalnumber, B.departmentid, C.sequencekey");


        //任务预算
        StringBuffer taskResourceBudgetCostSql = new StringBuffer();
        taskResourceBudgetCostSql.append("select A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
                .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=C.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(his_fiscalyearStr)
                .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
                .append("B.departmentid, D.sequencekey")
                .append(" from pj_resourcebudget  A, pj_baseinfo  B, tk_baseinfo  C, dpt_department  D ")
                .append(" where A.taskid is not null")
                .append(fiscalyearStr)
                .append(" and C.taskid = A.taskid")
                .append(" and B.projectid = C.projectid")
                .append(" and B.type = 1")
                .append(" and B.departmentid in (select departmentid from dpt_department where sequencekey like '"+sequencekey+"%')")
                .append(" and D.departmentid = B.departmentid")
                .append(" group by C.projectid,A.fiscalyear, A.fiscalnumber, B.departmentid, D.sequencekey");


        try {
            /**部门名称*/
            Vector _department = dbm.executeQueryVector3(departmentSql.toString());
            /**项目费用*/
            Vector projResourceBudgetVector = dbm.executeQueryVector3(
                    resourceBudgetCostSql.toString());
            /**任务费用*/
            Vector taskResourceBudgetVector = dbm.executeQueryVector3(
                    taskResourceBudgetCostSql.toString());
            /*取财年*/
            Vector fiscalv = dbm.executeQueryVector3(fiscalSql.toString());
            int fiscalfin = fiscalv.size();
            /*取费用的名称*/
            String para[] = {"BASEBUDGET", "PLANBUDGET", "ACTUALBUDGET", "FIRSTBUDGET", "PREVIOUSBUDGET"};
            // groupBy picks the column that is summed, e.g. 2 selects ACTUALBUDGET. Any value
            // outside 0..4 throws ArrayIndexOutOfBoundsException.
            String name = para[groupBy];
            Hashtable data;
            for (int kk = 0; kk < _department.size(); kk++) {
                ProjectCostVO pd = new ProjectCostVO();
                data = (Hashtable) _department.get(kk);
                // For department rows, projectId and departmentId hold the same ID, and isdept
                // marks the row as a department. A non-numeric ID throws NumberFormatException.
                pd.projectId =  Long.parseLong((String) data.get("DEPARTMENTID"));
                pd.sequenceKey = (String) data.get("SEQUENCEKEY");
                pd.projectName = (String) data.get("DEPARTMENTNAME");

                pd.departmentId = (String) data.get("DEPARTMENTID");
                pd.deptname = (String) data.get("DEPARTMENTNAME");

                pd.type = 0;
                pd.isdept = true;
                pd.fiscalname = new String[fiscalfin];
                pd.financeNumberValue = new double[fiscalfin];
                pd.postFinanceValue = new double[lookaheadYears];
                for (int k = 0; k < fiscalfin; k++) {
                    data = (Hashtable) fiscalv.get(k);
                    pd.fiscalname[k] = (String) data.get("fiscalname".toUpperCase());
                    pd.financeNumberValue[k] = 0;
                }

                for (int k = 0; k < lookaheadYears; k++) {
                    pd.postFinanceValue[k] = 0;
                }
                // This runs after the period and look-ahead arrays are allocated and zeroed, and
                // before the averages below.
                sumDeptHead(pd,fiscalv,projResourceBudgetVector,taskResourceBudgetVector,name,lookaheadYears,fiscalYear);
                for (int m = 0; m < pd.fiscalname.length; m++) {
                    pd.totalCurrentFinValue += pd.financeNumberValue[m];
                }
                // This turns the sum into a per-period average, e.g. twelve periods totalling 1200
                // give 100. With no periods for the year, 0.0/0 makes the total NaN.
                pd.totalCurrentFinValue = pd.totalCurrentFinValue / pd.fiscalname.length;
                for (int m = 0; m < lookaheadYears; m++) {
                    // Each look-ahead year is divided by the current year's period count, so it is
                    // a per-period figure on the same scale as totalCurrentFinValue. With no
                    // periods, a non-zero value becomes Infinity and zero becomes NaN.
                    pd.postFinanceValue[m] = pd.postFinanceValue[m] / pd.fiscalname.length;
                }
                rtnList.add(pd);
            }
        } catch (Exception ex) {
            throw ex;
        }
        return rtnList;
    }

}
