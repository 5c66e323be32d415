package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ProjectCostDAO {
    private DBManager dbm = null;

    /**
     * Fills each VO in vos with one budget total per fiscal period and returns them in a new list,
     * in the same order. pj selects the project whose SEQUENCEKEY limits the sums. Budget rows
     * come from cost finance types (paraid = 0). Task budgets are added to every VO, and
     * project-level budgets only to VOs with type 1.
     */
    public List getPjSmltCost(long pj, List vos, int catalog, int version, int mode, int year, int number) throws Exception {
        int i, j;
        StringBuffer strBuff = new StringBuffer();
        StringBuffer strSqlProject = new StringBuffer();
        StringBuffer strSqlTask = new StringBuffer();

        List listResult = new ArrayList();

        ProjectCostVO vo = null;

        Vector vtFiscal = getFiscalVector(mode, year, number);
        int size = vtFiscal.size();

        // The VOs are changed in place: any earlier fiscalname and financeNumberValue arrays are
        // replaced. Both arrays run parallel to vtFiscal, so index j always means the j-th fiscal
        // period.
        for (i = 0; i < vos.size(); i++) {
            vo = (ProjectCostVO) (vos.get(i));
            vo.fiscalname = new String[size];
            vo.financeNumberValue = new double[size];
            for (j = 0; j < size; j++) {
                Hashtable ht = (Hashtable) vtFiscal.get(j);
                vo.fiscalname[j] = (String) (ht.get("FISCALNAME"));
                vo.financeNumberValue[j] = 0;
            }
            listResult.add(vo);
        }

        // Map the version code to the budget column to sum
        String strVersion = "";
        // Version 2 and any code outside 0, 1, 3, 4 and 10..19 gets no column. Codes 10..19 map to
        // USERDEFINE1..USERDEFINE10, for example 10 gives USERDEFINE1 and 19 gives USERDEFINE10.
        if (version == 0)
            strVersion = "BASEBUDGET";
        else if (version == 1)
            strVersion = "PLANBUDGET";
        else if (version == 3)
            strVersion = "FIRSTBUDGET";
        else if (version == 4)
            strVersion = "PREVIOUSBUDGET";
        else if (version >= 10 && version <= 19)
            strVersion = "USERDEFINE" + (version - 9);

        // The early return still hands back every VO with its period names set and all values
        // zero, so callers always get sized arrays.
        if (strVersion.equals("")) {
            return listResult;
        }

        strBuff.append("select SEQUENCEKEY");
        strBuff.append(" from pj_baseinfo");
        strBuff.append(" where projectid = " + pj);
        Vector vtTemp = null;
        String sequenceKey = "";

        try {
            vtTemp = dbm.executeQueryVector3(strBuff.toString());
            // If several rows match, the last row's key is used. If none match, sequenceKey keeps
            // its initial value.
            for (j = 0; j < vtTemp.size(); j++) {
                Hashtable ht = (Hashtable) vtTemp.get(j);
                sequenceKey = (String) ht.get("SEQUENCEKEY");
            }
        }
        catch (Exception e) {
            throw e;
        }

        // Mode 0 joins cfg_fiscalyearpara and groups by period name, skipping periods with delflag
        // 1. Mode 1 groups by fiscal year, aliased to fiscalname so both modes return rows with
        // the same column names. Any other mode appends nothing here.
        if (mode == 0) {
            // These three versions read a single projectVer snapshot from the history table and
            // always sum its planbudget column. All other versions sum the named column from
            // pj_financebudget.
            if (strVersion.equals("BASEBUDGET") || strVersion.equals("FIRSTBUDGET") ||
                    strVersion.equals("PREVIOUSBUDGET")) {
                String perVersion = "";
                if (strVersion.equals("BASEBUDGET")) {
                    // Picks the highest projectVer recorded in history for the row's project. With
                    // versions 1, 2 and 5 on file, this is 5.
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                } else if (strVersion.equals("FIRSTBUDGET")) {
                    // Picks the lowest projectVer, so with versions 1, 2 and 5 this is 1.
                    perVersion = " and A.projectVer="
                            + "(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                } else if (strVersion.equals("PREVIOUSBUDGET")) {
                    // Picks the highest projectVer below the maximum, so with versions 1, 2 and 5
                    // this is 2. With only one version the inner max has no smaller value, the
                    // comparison matches no rows, and the period stays 0. This string leaves the
                    // subquery open on purpose.
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid";
                    // The trailing "))" closes both the inner subquery and the one opened above.
                    // Keep the parentheses balanced if either part is edited.
                    perVersion += " and his_b.projectVer<"
                            + "(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))";
                }
                strSqlProject.append("select A.projectid, C.sequencekey, B.fiscalname, sum(A.planbudget) budget");
                strSqlProject.append(" from pj_financebudget_his  A, cfg_fiscalyearpara  B, pj_baseinfo  C");
                strSqlProject.append(" where A.projectid is not null");
                // paraid 0 limits the sum to the finance types of the cost side. getPjSmltIncome
                // builds the same project query with paraid 1.
                strSqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                strSqlProject.append(" and C.projectid = A.projectid");
                // Only pj_baseinfo rows with type 1 are included.
                strSqlProject.append(" and C.type = 1");
                // A prefix match: the project's own key and every key that starts with it are
                // summed.
                strSqlProject.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlProject.append(" and B.fiscalyear = A.fiscalyear");
                strSqlProject.append(" and B.fiscalnumber = A.fiscalnumber");
                strSqlProject.append(" and B.delflag <> 1");
                strSqlProject.append(perVersion);
                strSqlProject.append(" group by A.projectid, C.sequencekey, B.fiscalname");
            } else {
                strSqlProject.append("select A.projectid, C.sequencekey, B.fiscalname, sum(A.").append(strVersion).append(") budget");
                strSqlProject.append(" from pj_financebudget  A, cfg_fiscalyearpara  B, pj_baseinfo  C");
                strSqlProject.append(" where A.projectid is not null");
                strSqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                strSqlProject.append(" and C.projectid = A.projectid");
                strSqlProject.append(" and C.type = 1");
                strSqlProject.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlProject.append(" and B.fiscalyear = A.fiscalyear");
                strSqlProject.append(" and B.fiscalnumber = A.fiscalnumber");
                strSqlProject.append(" and B.delflag <> 1");
                strSqlProject.append(" group by A.projectid, C.sequencekey, B.fiscalname");
            }
        } else if (mode == 1) {
            if (strVersion.equals("BASEBUDGET") || strVersion.equals("FIRSTBUDGET") ||
                    strVersion.equals("PREVIOUSBUDGET")) {
                String perVersion = "";
                if (strVersion.equals("BASEBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                } else if (strVersion.equals("FIRSTBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                } else if (strVersion.equals("PREVIOUSBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid";
                    perVersion += " and his_b.projectVer<"
                            + "(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))";
                }
                strSqlProject.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A.planbudget) budget");
                strSqlProject.append(" from pj_financebudget_his  A, pj_baseinfo  C");
                strSqlProject.append(" where A.projectid is not null");
                strSqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                strSqlProject.append(" and C.projectid = A.projectid");
                strSqlProject.append(" and C.type = 1");
                strSqlProject.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlProject.append(perVersion);
                strSqlProject.append(" group by A.projectid, C.sequencekey, A.fiscalyear");
            } else {
                strSqlProject.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A.").append(strVersion).append(") budget");
                strSqlProject.append(" from pj_financebudget  A, pj_baseinfo  C");
                strSqlProject.append(" where A.projectid is not null");
                strSqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                strSqlProject.append(" and C.projectid = A.projectid");
                strSqlProject.append(" and C.type = 1");
                strSqlProject.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlProject.append(" group by A.projectid, C.sequencekey, A.fiscalyear");
            }
        }

        // The task query joins through tk_baseinfo and reports the task's project (D.projectid),
        // so task budgets can be charged to projects. The perVersion filter compares against
        // A.projectid of the history row.
        if (mode == 0) {
            if (strVersion.equals("BASEBUDGET") || strVersion.equals("FIRSTBUDGET") ||
                    strVersion.equals("PREVIOUSBUDGET")) {
                String perVersion = "";
                if (strVersion.equals("BASEBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                } else if (strVersion.equals("FIRSTBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                } else if (strVersion.equals("PREVIOUSBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid";
                    perVersion += " and his_b.projectVer<"
                            + "(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))";
                }
                // The grouping adds A.taskid, so there is one row per task and period, not per
                // project.
                strSqlTask.append("select D.projectid, C.sequencekey, A.taskid, B.fiscalname, sum(A.planbudget) budget");
                strSqlTask.append(" from pj_financebudget_his  A, cfg_fiscalyearpara  B, pj_baseinfo  C, tk_baseinfo D");
                strSqlTask.append(" where A.taskid is not null");
                strSqlTask.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                strSqlTask.append(" and D.taskid = A.taskid");
                strSqlTask.append(" and C.projectid = D.projectid");
                strSqlTask.append(" and C.type = 1");
                strSqlTask.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlTask.append(" and B.fiscalyear = A.fiscalyear");
                strSqlTask.append(" and B.fiscalnumber = A.fiscalnumber");
                strSqlTask.append(" and B.delflag <> 1");
                strSqlTask.append(perVersion);
                strSqlTask.append(" group by D.projectid, C.sequencekey, A.taskid, B.fiscalname");
            } else {
                strSqlTask.append("select D.projectid, C.sequencekey, A.taskid, B.fiscalname, sum(A.").append(strVersion).append(") budget");
                strSqlTask.append(" from pj_financebudget  A, cfg_fiscalyearpara  B, pj_baseinfo  C, tk_baseinfo  D");
                strSqlTask.append(" where A.taskid is not null");
                strSqlTask.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                strSqlTask.append(" and D.taskid = A.taskid");
                strSqlTask.append(" and C.projectid = D.projectid");
                strSqlTask.append(" and C.type = 1");
                strSqlTask.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlTask.append(" and B.fiscalyear = A.fiscalyear");
                strSqlTask.append(" and B.fiscalnumber = A.fiscalnumber");
                strSqlTask.append(" and B.delflag <> 1");
                strSqlTask.append(" group by D.projectid, C.sequencekey, A.taskid, B.fiscalname");
            }
        } else if (mode == 1) {
            if (strVersion.equals("BASEBUDGET") || strVersion.equals("FIRSTBUDGET") ||
                    strVersion.equals("PREVIOUSBUDGET")) {
                String perVersion = "";
                if (strVersion.equals("BASEBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                } else if (strVersion.equals("FIRSTBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                } else if (strVersion.equals("PREVIOUSBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid";
                    perVersion += " and his_b.projectVer<"
                            + "(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))";
                }
                strSqlTask.append("select D.projectid, C.sequencekey, A.taskid, A.fiscalyear fiscalname, sum(A.planbudget) budget");
                strSqlTask.append(" from pj_financebudget_his  A, pj_baseinfo  C, tk_baseinfo  D");
                strSqlTask.append(" where A.taskid is not null");
                strSqlTask.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                strSqlTask.append(" and D.taskid = A.taskid");
                strSqlTask.append(" and C.projectid = D.projectid");
                strSqlTask.append(" and C.type = 1");
                strSqlTask.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlTask.append(perVersion);
                strSqlTask.append(" group by D.projectid, C.sequencekey, A.taskid, A.fiscalyear");
            } else {
                strSqlTask.append("select D.projectid, C.sequencekey, A.taskid, A.fiscalyear fiscalname, sum(A.").append(strVersion).append(") budget");
                strSqlTask.append(" from pj_financebudget  A, pj_baseinfo  C, tk_baseinfo  D");
                strSqlTask.append(" where A.taskid is not null");
                strSqlTask.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
                strSqlTask.append(" and D.taskid = A.taskid");
                strSqlTask.append(" and C.projectid = D.projectid");
                strSqlTask.append(" and C.type = 1");
                strSqlTask.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlTask.append(" group by D.projectid, C.sequencekey, A.taskid, A.fiscalyear");
            }
        }

        // Both result sets are loaded once, before the loop, so the number of queries does not
        // grow with the number of VOs.
        try {
            Vector vtTemp1 = dbm.executeQueryVector3(strSqlProject.toString());
            Vector vtTemp2 = dbm.executeQueryVector3(strSqlTask.toString());

            for (j = 0; j < listResult.size(); j++) {
                vo = (ProjectCostVO) (listResult.get(j));
                // Task sums go to every VO. Project-level sums are added on top only for type 1
                // VOs, so the order of the two calls does not change the totals.
                sumMyCost(vo, vtTemp2, vtFiscal);
                if (vo.type == 1) {
                    sumMyCost(vo, vtTemp1, vtFiscal);
                }
            }
        }
        catch (Exception e) {
            throw e;
        }

        return listResult;
    }

    /**
     * Same shape as getPjSmltCost, but only for income finance types (paraid = 1) and with no task
     * query. VOs whose type is not 1 keep all-zero values.
     */
    public List getPjSmltIncome(long pj, List vos, int catalog, int version, int mode, int year, int number) throws Exception {
        int i, j;
        StringBuffer strSqlProject = new StringBuffer();
        StringBuffer strBuff = new StringBuffer();

        List listResult = new ArrayList();

        ProjectCostVO vo = null;

        Vector vtFiscal = getFiscalVector(mode, year, number);
        int size = vtFiscal.size();

        for (i = 0; i < vos.size(); i++) {
            vo = (ProjectCostVO) (vos.get(i));

            vo.fiscalname = new String[size];
            vo.financeNumberValue = new double[size];
            for (j = 0; j < size; j++) {
                Hashtable ht = (Hashtable) vtFiscal.get(j);
                vo.fiscalname[j] = (String) (ht.get("FISCALNAME"));
                vo.financeNumberValue[j] = 0;
            }
            listResult.add(vo);
        }

        // Map the version code to the budget column to sum
        String strVersion = "";
        if (version == 0)
            strVersion = "BASEBUDGET";
        else if (version == 1)
            strVersion = "PLANBUDGET";
        else if (version == 3)
            strVersion = "FIRSTBUDGET";
        else if (version == 4)
            strVersion = "PREVIOUSBUDGET";
        else if (version >= 10 && version <= 19)
            strVersion = "USERDEFINE" + (version - 9);

        // An unmapped version returns the VOs with period names set and zero values, as in
        // getPjSmltCost.
        if (strVersion.equals("")) {
            return listResult;
        }

        strBuff.append("select SEQUENCEKEY");
        strBuff.append(" from pj_baseinfo");
        strBuff.append(" where projectid = " + pj);
        Vector vtTemp = null;
        String sequenceKey = "";

        try {
            vtTemp = dbm.executeQueryVector3(strBuff.toString());
            for (j = 0; j < vtTemp.size(); j++) {
                Hashtable ht = (Hashtable) vtTemp.get(j);
                sequenceKey = (String) ht.get("SEQUENCEKEY");
            }
        }
        catch (Exception e) {
            throw e;
        }

        // Mode and version handling matches getPjSmltCost. Only the paraid value differs.
        if (mode == 0) {
            if (strVersion.equals("BASEBUDGET") || strVersion.equals("FIRSTBUDGET") ||
                    strVersion.equals("PREVIOUSBUDGET")) {
                String perVersion = "";
                if (strVersion.equals("BASEBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                } else if (strVersion.equals("FIRSTBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                } else if (strVersion.equals("PREVIOUSBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid";
                    perVersion += " and his_b.projectVer<"
                            + "(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))";
                }
                strSqlProject.append("select A.projectid, C.sequencekey, B.fiscalname, sum(A.planbudget) budget");
                strSqlProject.append(" from pj_financebudget_his  A, cfg_fiscalyearpara  B, pj_baseinfo  C");
                strSqlProject.append(" where A.projectid is not null");
                strSqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 1)");
                strSqlProject.append(" and C.projectid = A.projectid");
                strSqlProject.append(" and C.type = 1");
                strSqlProject.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlProject.append(" and B.fiscalyear = A.fiscalyear");
                strSqlProject.append(" and B.fiscalnumber = A.fiscalnumber");
                strSqlProject.append(" and B.delflag <> 1");
                strSqlProject.append(perVersion);
                strSqlProject.append(" group by A.projectid, C.sequencekey, B.fiscalname");
            } else {
                strSqlProject.append("select A.projectid, C.sequencekey, B.fiscalname, sum(A.").append(strVersion).append(") budget");
                strSqlProject.append(" from pj_financebudget  A, cfg_fiscalyearpara  B, pj_baseinfo  C");
                strSqlProject.append(" where A.projectid is not null");
                strSqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 1)");
                strSqlProject.append(" and C.projectid = A.projectid");
                strSqlProject.append(" and C.type = 1");
                strSqlProject.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlProject.append(" and B.fiscalyear = A.fiscalyear");
                strSqlProject.append(" and B.fiscalnumber = A.fiscalnumber");
                strSqlProject.append(" and B.delflag <> 1");
                strSqlProject.append(" group by A.projectid, C.sequencekey, B.fiscalname");
            }
        } else if (mode == 1) {
            if (strVersion.equals("BASEBUDGET") || strVersion.equals("FIRSTBUDGET") ||
                    strVersion.equals("PREVIOUSBUDGET")) {
                String perVersion = "";
                if (strVersion.equals("BASEBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                } else if (strVersion.equals("FIRSTBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)";
                } else if (strVersion.equals("PREVIOUSBUDGET")) {
                    perVersion = " and A.projectVer="
                            + "(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid";
                    perVersion += " and his_b.projectVer<"
                            + "(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))";
                }
                strSqlProject.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A.planbudget) budget");
                strSqlProject.append(" from pj_financebudget_his  A, pj_baseinfo  C");
                strSqlProject.append(" where A.projectid is not null");
                strSqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 1)");
                strSqlProject.append(" and C.projectid = A.projectid");
                strSqlProject.append(" and C.type = 1");
                strSqlProject.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlProject.append(perVersion);
                strSqlProject.append(" group by A.projectid, C.sequencekey, A.fiscalyear");
            } else {
                strSqlProject.append("select A.projectid, C.sequencekey, A.fiscalyear fiscalname, sum(A.").append(strVersion).append(") budget");
                strSqlProject.append(" from pj_financebudget  A, pj_baseinfo  C");
                strSqlProject.append(" where A.projectid is not null");
                strSqlProject.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 1)");
                strSqlProject.append(" and C.projectid = A.projectid");
                strSqlProject.append(" and C.type = 1");
                strSqlProject.append(" and C.sequencekey like '" + sequenceKey + "%'");
                strSqlProject.append(" group by A.projectid, C.sequencekey, A.fiscalyear");
            }
        }

        // One query result is shared by all type 1 VOs.
        try {
            Vector vtTemp1 = dbm.executeQueryVector3(strSqlProject.toString());
            for (j = 0; j < listResult.size(); j++) {
                vo = (ProjectCostVO) (listResult.get(j));
                if (vo.type == 1) {
                    sumMyCost(vo, vtTemp1, vtFiscal);
                }
            }
        }
        catch (Exception e) {
            throw e;
        }

        return listResult;
    }

    /**
     * Builds a single VO for department dept, with one resource budget total per fiscal period.
     * The returned list always holds exactly this one VO, even when the version is not mapped.
     */
    public List getDeptUpltRes(long dept, int resource, int version, int mode, int year, int number) throws Exception {
        List listResult = new ArrayList();
        ProjectCostVO vo = new ProjectCostVO();
        // The department id is stored both as projectId and as a string in departmentId.
        vo.projectId = dept;
        vo.departmentId = String.valueOf(dept);
        int i, j;

        Vector vtFiscal = getFiscalVector(mode, year, number);
        int size = vtFiscal.size();
        vo.fiscalname = new String[size];
        vo.financeNumberValue = new double[size];
        for (j = 0; j < size; j++) {
            Hashtable ht = (Hashtable) vtFiscal.get(j);
            vo.fiscalname[j] = (String) (ht.get("FISCALNAME"));
            vo.financeNumberValue[j] = 0;
        }

        // Map the version code to the cost column to sum
        String strVersion = "";
        // Versions 0, 1, 3 and 4 all sum PLANCOST and only version 2 sums ACTUALCOST, unlike the
        // project methods, which leave version 2 unmapped. Codes 10..19 map to
        // USERDEFINE1..USERDEFINE10.
        if (version == 0)
            strVersion = "PLANCOST";
        else if (version == 1)
            strVersion = "PLANCOST";
        else if (version == 2)
            strVersion = "ACTUALCOST";
        else if (version == 3)
            strVersion = "PLANCOST";
        else if (version == 4)
            strVersion = "PLANCOST";
        else if (version >= 10 && version <= 19)
            strVersion = "USERDEFINE" + (version - 9);

        // For an unmapped version the VO is still added with zeroed values.
        if (strVersion.equals("")) {
            listResult.add(vo);
            return listResult;
        }

        String strUpltRe = "";
        // A resource of 0 or less applies no resource-type filter, so all resource types are
        // summed. A positive value is compared as a quoted string.
        if (resource > 0) {
            strUpltRe = " and A.resourcetypeid = '" + resource + "'";
        }

        StringBuffer strBuff = new StringBuffer();

        // Mode 0 groups by period name from cfg_fiscalyearpara, skipping delflag 1. Mode 1 groups
        // by fiscal year, aliased to fiscalname. Any other mode appends no SQL.
        if (mode == 0) {
            strBuff.append("select B.fiscalname, sum(A.").append(strVersion).append(") budget");
            strBuff.append(" from dpt_resourcebudget  A, cfg_fiscalyearpara  B");
            strBuff.append(" where A.departmentid is not null");
            strBuff.append(strUpltRe);
            strBuff.append(" and A.departmentid = " + dept);
            strBuff.append(" and B.fiscalyear = A.fiscalyear");
            strBuff.append(" and B.fiscalnumber = A.fiscalnumber");
            strBuff.append(" and B.delflag <> 1");
            strBuff.append(" group by B.fiscalname");
        } else if (mode == 1) {
            strBuff.append("select A.fiscalyear fiscalname, sum(A.").append(strVersion).append(") budget");
            strBuff.append(" from dpt_resourcebudget  A");
            strBuff.append(" where A.departmentid is not null");
            strBuff.append(strUpltRe);
            strBuff.append(" and A.departmentid = " + dept);
            strBuff.append(" group by A.fiscalyear");
        }

        try {
            Vector vtTemp = dbm.executeQueryVector3(strBuff.toString());
            for (j = 0; j < vtTemp.size(); j++) {
                Hashtable ht = (Hashtable) vtTemp.get(j);
                // Rows whose fiscal name is not in vtFiscal (index below 0) are skipped. Matching
                // rows are added with += onto the zero-initialised slot. BUDGET is read as a
                // String and parsed to a double.
                i = getFiscalIndex((String) (ht.get("FISCALNAME")), vtFiscal);
                if (i >= 0)
                    vo.financeNumberValue[i] += Double.parseDouble((String) (ht.get("BUDGET")));
            }
        }
        catch (Exception e) {
            throw e;
        }

        listResult.add(vo);
        return listResult;
    }

}
