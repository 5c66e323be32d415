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

public class ProjectCostDAO {
    private DBManager dbm = null;

    /**
     * Doubles single quotes so the value cannot end the SQL literal it is placed in. A null passes
     * through and is concatenated as the text "null".
     */
    private static String quoteLiteral(String value) {
        return value == null ? null : value.replaceAll("'", "''");
    }

    /**
     * Returns one ProjectCostVO per project under the given project's sequence key, with
     * per-period and per-later-year budget totals of the chosen budget kind.
     */
    public List getProjectStatisticResource(long projectId, int fiscalYear, int budgetIndex, int resourceTypeId) throws Exception {
        List list = new ArrayList();
        SystemPara pa = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
        List rv = pa.getAllValue();
        SystemInfo sys = null;
        // Only the last SystemInfo in the list is kept. An empty list leaves sys null, so the
        // parse below throws NullPointerException.
        for(int i = 0; i < rv.size(); i++) {
            sys = (SystemInfo)rv.get(i);
        }
        // Number of years after fiscalYear that get their own slot group in postFinanceValue. A
        // non-integer value throws NumberFormatException.
        int fiscalNumber = Integer.parseInt(sys.budgetlookaheadyears);
        StringBuffer sql = new StringBuffer();
        sql.append("select SEQUENCEKEY, DEPARTMENTID from pj_baseinfo where projectid = "+projectId);
        Vector projectinfo = null;
        String sequenceKey = "";
        String departmentID = "";
        try {
            projectinfo = dbm.executeQueryVector3(sql.toString());
            // If several rows match, the last one wins. If none match, both values stay empty
            // strings.
            for(int i = 0; i < projectinfo.size(); i++) {
                Hashtable ht = (Hashtable)projectinfo.get(i);
                sequenceKey = (String)ht.get("SEQUENCEKEY");
                departmentID = (String)ht.get("DEPARTMENTID");
            }
        } catch(Exception _ex) {
            throw _ex;
        }
        String resourcetypeSQLPart1= "";
        String resourcetypeSQLPart2= "";
        // A resourceTypeId of zero or less applies no resource type filter.
        if(resourceTypeId > 0){
            resourcetypeSQLPart1= " and A.resourcetypeid = '" + resourceTypeId + "'";
            resourcetypeSQLPart2= " and his_a.resourcetypeid = '" + resourceTypeId + "'";
        }
        StringBuffer sqlproject = new StringBuffer();
        // Selects the root project and every project whose sequencekey starts with its key, in key
        // order.
        sqlproject.append("select projectid, projectname, type, sequencekey, departmentid").append(" from pj_baseinfo").append(" where sequencekey like '" + quoteLiteral(sequenceKey) + "%'").append(" order by sequencekey");
        StringBuffer sqlfiscalyear = new StringBuffer();
        sqlfiscalyear.append("select fiscalyear, fiscalnumber, fiscalname").append(" from cfg_fiscalyearpara").append(" where delflag <> 1").append(" and fiscalyear = " + fiscalYear).append(" order by fiscalyear, fiscalnumber");
        StringBuffer sqlprojectfinance = new StringBuffer();
        // Per project, year and period. Plan and actual come from the live table. Base, first and
        // previous come from the history at the highest, lowest and second-highest projectVer of
        // the project. Rows are limited to the root project's department.
        sqlprojectfinance.append("select A.projectid,A.fiscalyear, A.fiscalnumber,")
        .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
        .append(resourcetypeSQLPart2)
        .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
        .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
        .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
        .append(resourcetypeSQLPart2)
        .append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
        .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
        .append(resourcetypeSQLPart2)
        .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid")
        .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
        .append("B.type, B.sequencekey").append(" from pj_resourcebudget  A, pj_baseinfo  B ").append(" where A.projectid is not null").append(resourcetypeSQLPart1)
        .append(" and B.projectid = A.projectid").append(" and B.sequencekey like '" + quoteLiteral(sequenceKey) + "%'").append(" and B.departmentID = '" + quoteLiteral(departmentID) + "'")
        .append(" group by A.projectid, A.fiscalyear, A.fiscalnumber, B.type, B.sequencekey");
        StringBuffer sqltaskfinance = new StringBuffer();
        // Same aggregation per task, reaching the project through tk_baseinfo.
        sqltaskfinance.append("select A.taskid, A.fiscalyear, A.fiscalnumber,")
        .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
        .append(resourcetypeSQLPart2)
        .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
        .append("sum(A.plancost) planbudget, sum(A.actualcost) actualbudget,")
        .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
        .append(resourcetypeSQLPart2)
        .append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
        .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
        .append(resourcetypeSQLPart2)
        .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid")
        .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
        .append("C.projectid, B.type, B.sequencekey")
        .append(" from pj_resourcebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
        .append(" where A.taskid is not null").append(resourcetypeSQLPart1)
        .append(" and C.taskid = A.taskid").append(" and B.projectid = C.projectid").append(" and B.sequencekey like '" + quoteLiteral(sequenceKey) + "%'").append(" and B.departmentID = '" + quoteLiteral(departmentID) + "'")
        .append(" group by A.taskid, A.fiscalyear, A.fiscalnumber, C.projectid, B.type, B.sequencekey");
        try {
            Vector projects = dbm.executeQueryVector3(sqlproject.toString());
            Vector projectfinance = dbm.executeQueryVector3(sqlprojectfinance.toString());
            Vector taskfinance = dbm.executeQueryVector3(sqltaskfinance.toString());
            Vector fiscalyear = dbm.executeQueryVector3(sqlfiscalyear.toString());
            int fiscal = fiscalyear.size();
            // Picks which aggregated column feeds the totals. budgetIndex must be 0 to 4, or this
            // throws ArrayIndexOutOfBoundsException. The names are upper case to match the row
            // keys.
            String default_budget_value = new String[] {
                    "BASEBUDGET", "PLANBUDGET", "ACTUALBUDGET", "FIRSTBUDGET", "PREVIOUSBUDGET"
                }
                [budgetIndex];
            for(int i = 0; i < projects.size(); i++) {
                ProjectCostVO fvo = new ProjectCostVO();
                Hashtable tab = (Hashtable)projects.get(i);
                fvo.projectId = Long.parseLong((String)tab.get("PROJECTID"));
                fvo.sequenceKey = (String)tab.get("SEQUENCEKEY");
                fvo.projectName = (String)tab.get("PROJECTNAME");
                fvo.departmentId = (String)tab.get("DEPARTMENTID");
                fvo.type = Integer.parseInt((String)tab.get("TYPE"));
                fvo.fiscalname = new String[fiscal];
                // Five slots per period of the requested year, stored at j * 5 + slot.
                // postFinanceValue has group 0 for the requested year and groups 1..fiscalNumber
                // for the following years. With fiscalNumber 3, that is 20 doubles.
                fvo.financeNumberValue = new double[fiscal * 5];
                fvo.postFinanceValue = new double[(fiscalNumber + 1) * 5];
                for(int j = 0; j < fiscal; j++) {
                    fvo.fiscalname[j] = (String)((Hashtable)fiscalyear.get(j)).get("fiscalname".toUpperCase());
                    fvo.financeNumberValue[j * 5 + 0] = 0.0D;
                    fvo.financeNumberValue[j * 5 + 1] = 0.0D;
                    fvo.financeNumberValue[j * 5 + 2] = 0.0D;
                    fvo.financeNumberValue[j * 5 + 3] = 0.0D;
                    fvo.financeNumberValue[j * 5 + 4] = 0.0D;
                }
                for(int j = 0; j <= fiscalNumber; j++) {
                    fvo.postFinanceValue[j * 5 + 0] = 0.0D;
                    fvo.postFinanceValue[j * 5 + 1] = 0.0D;
                    fvo.postFinanceValue[j * 5 + 2] = 0.0D;
                    fvo.postFinanceValue[j * 5 + 3] = 0.0D;
                    fvo.postFinanceValue[j * 5 + 4] = 0.0D;
                }
                // Type "1" projects accumulate into slots 3 and 4, while all other types use slot
                // 0.
                if(((String)tab.get("TYPE")).equals("1")) {
                    for(int j = 0; j < projectfinance.size(); j++) {
                        Hashtable t = (Hashtable)projectfinance.get(j);
                        if(Long.parseLong((String)t.get("PROJECTID")) == fvo.projectId) {
                            int k = getFiscalIndex(fiscalyear, t);
                            double finance_value = 0.0D;
                            // Empty values are skipped and leave the slot at zero. Any other
                            // non-numeric value makes parseDouble throw.
                            if(!((String)t.get(default_budget_value)).equals("")) {
                                finance_value = Double.parseDouble((String)t.get(default_budget_value));
                                int post_index = 0;
                                // A non-negative k indexes a period of the requested year, and
                                // that value is also added to the current-year group of
                                // postFinanceValue. Only k == -2 is treated as another year. Any
                                // other negative k is ignored.
                                if(k >= 0) {
                                    fvo.financeNumberValue[k * 5 + 4] += finance_value;
                                    fvo.financeNumberValue[k * 5 + 3] += finance_value;
                                    fvo.postFinanceValue[4] += finance_value;
                                    fvo.postFinanceValue[3] += finance_value;
                                } else
                                if(k == -2) {
                                    // A row year two years after fiscalYear gives post_index 2,
                                    // which lands in slots 10 to 14. Earlier years, and years
                                    // beyond fiscalNumber, are dropped.
                                    post_index = Integer.parseInt((String)t.get("fiscalyear".toUpperCase())) - fiscalYear;
                                    if(post_index > 0 && post_index <= fiscalNumber) {
                                        fvo.postFinanceValue[post_index * 5 + 4] += finance_value;
                                        fvo.postFinanceValue[post_index * 5 + 3] += finance_value;
                                    }
                                }
                            }
                        }
                    }

                } else {
                    for(int j = 0; j < projectfinance.size(); j++) {
                        Hashtable t = (Hashtable)projectfinance.get(j);
                        if(Long.parseLong((String)t.get("PROJECTID")) == fvo.projectId) {
                            int k = getFiscalIndex(fiscalyear, t);
                            double finance_value = 0.0D;
                            if(!((String)t.get(default_budget_value)).equals("")) {
                                finance_value = Double.parseDouble((String)t.get(default_budget_value));
                                int post_index = 0;
                                if(k >= 0) {
                                    fvo.financeNumberValue[k * 5] += finance_value;
                                    fvo.postFinanceValue[0] += finance_value;
                                } else
                                if(k == -2) {
                                    post_index = Integer.parseInt((String)t.get("fiscalyear".toUpperCase())) - fiscalYear;
                                    if(post_index > 0 && post_index <= fiscalNumber) {
                                        fvo.postFinanceValue[post_index * 5] += finance_value;
                                    }
                                }
                            }
                        }
                    }

                }
                // Differences and averages are computed after this call, so they include whatever
                // sumResource adds to the arrays.
                sumResource(fvo, projectfinance, taskfinance, default_budget_value, fiscalyear, fiscal, fiscalNumber, fiscalYear, sequenceKey, projects);
                // Slot 2 of each period is slot 0 minus slot 1.
                for(int j = 0; j < fiscal; j++)
                    fvo.financeNumberValue[j * 5 + 2] = fvo.financeNumberValue[j * 5] - fvo.financeNumberValue[j * 5 + 1];
                for(int j = 0; j <= fiscalNumber; j++) {
                    // Post-year totals become per-period averages over the requested year's
                    // periods. For example, 1200 over 12 periods gives 100. Slots 0 and 1 are
                    // divided before slot 2 is recomputed, so the difference uses the averaged
                    // values. With no periods, the double division yields NaN or Infinity rather
                    // than throwing.
                    fvo.postFinanceValue[j * 5] = fvo.postFinanceValue[j * 5] / (double)fiscal;
                    fvo.postFinanceValue[j * 5 + 1] = fvo.postFinanceValue[j * 5 + 1] / (double)fiscal;
                    fvo.postFinanceValue[j * 5 + 2] = fvo.postFinanceValue[j * 5] - fvo.postFinanceValue[j * 5 + 1];
                    fvo.postFinanceValue[j * 5 + 3] = fvo.postFinanceValue[j * 5 + 3] / (double)fiscal;
                    fvo.postFinanceValue[j * 5 + 4] = fvo.postFinanceValue[j * 5 + 4] / (double)fiscal;
                }

                list.add(fvo);
            }

            return list;
        } catch(Exception ex) {
            throw ex;
        }
    }
}
