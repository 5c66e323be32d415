package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Project cost data access. Builds the project tree and the cost-by-fiscal-period
 * queries, reading rows through the database manager and mapping them onto cost
 * value objects.
 */
public class ProjectCostDAO {
    private DBManager dbm = null;

    /**
     * Loads every project in the same department whose sequence key starts with the given
     * project's key. Rows are ordered by sequence key, so a key sorts before all keys it prefixes.
     */
    public List getPjProjectTree(long projectId, int unused) throws Exception {
        List list = new ArrayList();
        StringBuffer buffer = new StringBuffer();
        buffer.append("select DEPARTMENTID, SEQUENCEKEY from pj_baseinfo where projectid = " + projectId);
        String departmentId = "";
        String sequenceKey = "";
        try {
            Vector vector = dbm.executeQueryVector3(buffer.toString());
            // When several rows match, the last row's department and key win.
            for (int index = 0; index < vector.size(); index++) {
                Hashtable hashtable = (Hashtable) vector.get(index);
                departmentId = (String) hashtable.get("DEPARTMENTID");
                sequenceKey = (String) hashtable.get("SEQUENCEKEY");
            }
        } catch (Exception e) {
            throw e;
        }
        StringBuffer buffer2 = new StringBuffer();
        buffer2.append("select A.projectid, A.projectname, A.sequencekey, ").append(" A.type")
                .append(" from pj_baseinfo  A").append(" where A.departmentid is not null")
                .append(" and A.sequencekey like '" + sequenceKey + "%'").append(" and A.departmentid = " + departmentId)
                .append(" order by A.sequencekey");
        try {
            Vector vector = dbm.executeQueryVector3(buffer2.toString());
            for (int index = 0; index < vector.size(); index++) {
                Hashtable hashtable = (Hashtable) vector.get(index);
                ProjectCostVO vo = new ProjectCostVO();
                // A null or non-numeric PROJECTID or TYPE makes the parse throw, and that ends the
                // whole call.
                vo.projectId = Long.parseLong((String) hashtable.get("PROJECTID"));
                vo.projectName = (String) hashtable.get("PROJECTNAME");
                vo.sequenceKey = (String) hashtable.get("SEQUENCEKEY");
                vo.type = Integer.parseInt((String) hashtable.get("TYPE"));
                // Type 1 gets payback 0 and every other type gets payback 1.
                if (vo.type == 1) {
                    vo.payback = 0;
                } else {
                    vo.payback = 1;
                }
                list.add(vo);
            }
            return list;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Returns a one-element list holding a value object with one slot per fiscal period from
     * getFiscalVector. The project id is used as the department id, both in the object and in the
     * query filter.
     */
    public List getDeptUpltCost(long projectId, int costType, int groupType, int startYear, int endYear) throws Exception {
        List list = new ArrayList();
        ProjectCostVO vo = new ProjectCostVO();
        vo.projectId = projectId;
        vo.departmentId = String.valueOf(projectId);
        // The period list fixes the array length and slot order. Query results are only added into
        // slots it already holds, so every period starts at 0.
        Vector fiscalVector = getFiscalVector(groupType, startYear, endYear);
        int size = fiscalVector.size();
        vo.fiscalname = new String[size];
        vo.financeNumberValue = new double[size];
        for (int index = 0; index < size; index++) {
            Hashtable hashtable = (Hashtable) fiscalVector.get(index);
            vo.fiscalname[index] = (String) hashtable.get("FISCALNAME");
            vo.financeNumberValue[index] = 0.0;
        }
        String column = "";
        if (costType == 0) {
            column = "PLANBUDGET";
        } else if (costType == 1) {
            column = "PLANBUDGET";
        } else if (costType == 2) {
            column = "ACTUALBUDGET";
        } else if (costType == 3) {
            column = "PALNBUDGET";
        } else if (costType == 4) {
            column = "PALNBUDGET";
        } else if (costType >= 10 && costType <= 19) {
            // Types 10 to 19 map to USERDEFINE1 to USERDEFINE10. For example, 12 gives
            // USERDEFINE3.
            column = "USERDEFINE" + (costType - 9);
        }
        // An unrecognised cost type returns the zero-filled value object without querying.
        if (column.equals("")) {
            list.add(vo);
            return list;
        }
        StringBuffer buffer = new StringBuffer();
        // With groupType 0 rows are grouped by period name through cfg_fiscalyearpara, skipping
        // periods with delflag 1. With groupType 1 they are grouped by fiscal year, aliased as
        // fiscalname so the names match the year entries in fiscalVector.
        if (groupType == 0) {
            buffer.append("select B.fiscalname, sum(A." + column + ") budget")
                    .append(" from dpt_departmentbudget  A, cfg_fiscalyearpara  B")
                    .append(" where A.departmentid is not null")
                    .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                    .append(" and A.departmentid = " + projectId).append(" and B.fiscalyear = A.fiscalyear")
                    .append(" and B.fiscalnumber = A.fiscalnumber").append(" and B.delflag <> 1")
                    .append(" group by B.fiscalname");
        } else if (groupType == 1) {
            buffer.append("select A.fiscalyear fiscalname, sum(A." + column + ") budget")
                    .append(" from dpt_departmentbudget  A").append(" where A.departmentid is not null")
                    .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                    .append(" and A.departmentid = " + projectId).append(" group by A.fiscalyear");
        }
        try {
            Vector vector = dbm.executeQueryVector3(buffer.toString());
            for (int index = 0; index < vector.size(); index++) {
                Hashtable hashtable = (Hashtable) vector.get(index);
                // Result rows whose fiscal name getFiscalIndex does not place (negative index) are
                // dropped, so totals outside the requested periods never appear. Rows that map to
                // the same slot add up.
                int fiscalIndex = getFiscalIndex((String) hashtable.get("FISCALNAME"), fiscalVector);
                if (fiscalIndex >= 0) {
                    vo.financeNumberValue[fiscalIndex] += Double.parseDouble((String) hashtable.get("BUDGET"));
                }
            }
        } catch (Exception e) {
            throw e;
        }
        list.add(vo);
        return list;
    }

    /**
     * Same result shape as getDeptUpltCost, read from project budgets. Cost types 0, 3 and 4 come
     * from budget history instead of the current budget.
     */
    public List getPjUpltCost(long projectId, int costType, int groupType, int startYear, int endYear) throws Exception {
        List list = new ArrayList();
        ProjectCostVO vo = new ProjectCostVO();
        vo.projectId = projectId;
        Vector fiscalVector = getFiscalVector(groupType, startYear, endYear);
        int size = fiscalVector.size();
        vo.fiscalname = new String[size];
        vo.financeNumberValue = new double[size];
        for (int index = 0; index < size; index++) {
            Hashtable hashtable = (Hashtable) fiscalVector.get(index);
            vo.fiscalname[index] = (String) hashtable.get("FISCALNAME");
            vo.financeNumberValue[index] = 0.0;
        }
        String column = "";
        if (costType == 0) {
            column = "BASEBUDGET";
        } else if (costType == 1) {
            column = "PLANBUDGET";
        } else if (costType == 2) {
            column = "ACTUALBUDGET";
        } else if (costType == 3) {
            column = "FIRSTBUDGET";
        } else if (costType == 4) {
            column = "PREVIOUSBUDGET";
        } else if (costType >= 10 && costType <= 19) {
            column = "USERDEFINE" + (costType - 9);
        }
        if (column.equals("")) {
            list.add(vo);
            return list;
        }
        StringBuffer buffer = new StringBuffer();
        if (groupType == 0) {
            // These three cost types are not columns of pj_financebudget. They read planbudget
            // from the history table at one chosen project version instead.
            if (!column.equals("BASEBUDGET") && !column.equals("FIRSTBUDGET") && !column.equals("PREVIOUSBUDGET")) {
                buffer.append("select B.fiscalname, sum(A." + column + ") budget")
                        .append(" from pj_financebudget  A, cfg_fiscalyearpara  B")
                        .append(" where A.projectid is not null")
                        .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                        .append(" and A.projectid = " + projectId).append(" and B.fiscalyear = A.fiscalyear")
                        .append(" and B.fiscalnumber = A.fiscalnumber").append(" and B.delflag <> 1")
                        .append(" group by B.fiscalname");
            } else {
                // Historical budgets: pick the project version that matches the requested baseline
                String versionFilter = "";
                // The base baseline is the latest history version and the first baseline is the
                // earliest one, both taken per project from pj_financebudget_his.
                if (column.equals("BASEBUDGET")) {
                    versionFilter = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                } else if (column.equals("FIRSTBUDGET")) {
                    versionFilter = " and A.projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                } else if (column.equals("PREVIOUSBUDGET")) {
                    // The previous baseline is the highest version below the latest. For example,
                    // with versions 1, 2 and 3 it picks 2. With a single version the inner max
                    // finds nothing below it, no row matches and every slot stays 0.
                    versionFilter = new StringBuilder()
                            .append(" and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
                            .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))")
                            .toString();
                }
                buffer.append("select B.fiscalname, sum(A.planbudget) budget")
                        .append(" from pj_financebudget_his  A, cfg_fiscalyearpara  B")
                        .append(" where A.projectid is not null")
                        .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                        .append(" and A.projectid = " + projectId).append(" and B.fiscalyear = A.fiscalyear")
                        .append(" and B.fiscalnumber = A.fiscalnumber").append(" and B.delflag <> 1").append(versionFilter)
                        .append(" group by B.fiscalname");
            }
        } else if (groupType == 1) {
            if (!column.equals("BASEBUDGET") && !column.equals("FIRSTBUDGET") && !column.equals("PREVIOUSBUDGET")) {
                buffer.append("select A.fiscalyear fiscalname, sum(A." + column + ") budget")
                        .append(" from pj_financebudget  A").append(" where A.projectid is not null")
                        .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                        .append(" and A.projectid = " + projectId).append(" group by A.fiscalyear");
            } else {
                String versionFilter = "";
                if (column.equals("BASEBUDGET")) {
                    versionFilter = " and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                } else if (column.equals("FIRSTBUDGET")) {
                    versionFilter = " and A.projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                } else if (column.equals("PREVIOUSBUDGET")) {
                    versionFilter = new StringBuilder()
                            .append(" and A.projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
                            .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))")
                            .toString();
                }
                buffer.append("select A.fiscalyear fiscalname, sum(A.planbudget) budget")
                        .append(" from pj_financebudget_his  A").append(" where A.projectid is not null")
                        .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                        .append(" and A.projectid = " + projectId).append(versionFilter).append(" group by A.fiscalyear");
            }
        }
        try {
            Vector vector = dbm.executeQueryVector3(buffer.toString());
            for (int index = 0; index < vector.size(); index++) {
                Hashtable hashtable = (Hashtable) vector.get(index);
                int fiscalIndex = getFiscalIndex((String) hashtable.get("FISCALNAME"), fiscalVector);
                if (fiscalIndex >= 0) {
                    vo.financeNumberValue[fiscalIndex] += Double.parseDouble((String) hashtable.get("BUDGET"));
                }
            }
        } catch (Exception e) {
            throw e;
        }
        list.add(vo);
        return list;
    }

}
