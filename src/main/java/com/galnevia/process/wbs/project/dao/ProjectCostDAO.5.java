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
 * Reads budget rows from the pj_* and cfg_* tables through dbm and shapes them into ProjectCostVO
 * values for the statistics graphs. Every row comes back as a Hashtable whose keys are looked up
 * in upper case.
 */
public class ProjectCostDAO {
    private DBManager dbm = null;

    /**
     * 任务控制的图形统计数据
     *
     * @param iProjectID               父项目ID
     * @param iFiscalYear              指定会计年度
     * @param iBudgetType              指定预算类型
     * @param unitID                   取其部门的项目ID
     * @return List
     * @throws Exception
     */
    public List getProjectStatisticMoneyGraph(long iProjectID, int iFiscalYear, int iBudgetType, long unitID) throws Exception {
        List result = new ArrayList();
        //查询
        StringBuffer sql = new StringBuffer();
        // If several rows match, the last one wins. If none match, sequenceKey stays empty and the
        // later "like sequenceKey%" filters match every sequence key.
        sql.append("select SEQUENCEKEY from pj_baseinfo")
                .append(" where projectid = " + iProjectID);
        String sequenceKey = "";
        try {
            Vector vResult = dbm.executeQueryVector3(sql.toString());
            for (int i = 0; i < vResult.size(); i++) {
                Hashtable htResult = (Hashtable) vResult.get(i);
                sequenceKey = (String) htResult.get("SEQUENCEKEY");
            }
        } catch (Exception e) {
            throw e;
        }
        sql = new StringBuffer();
        // The department is taken from unitID, not from iProjectID. All three budget queries below
        // keep only projects of that department.
        sql.append("select DEPARTMENTID from pj_baseinfo")
                .append(" where projectid = " + unitID);
        String departmentID = "";
        try {
            Vector vResult = dbm.executeQueryVector3(sql.toString());
            for (int i = 0; i < vResult.size(); i++) {
                Hashtable htResult = (Hashtable) vResult.get(i);
                departmentID = (String) htResult.get("DEPARTMENTID");
            }
        } catch (Exception e) {
            throw e;
        }

        //自身
        sql = new StringBuffer();
        // One row per period of the project itself. basebudget is the period's sum in the latest
        // history version, firstbudget in the earliest, and previousbudget in the version just
        // below the latest. Only basebudget is read below.
        sql.append("select A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
                .append("sum(A.planbudget) planbudget,")
                .append(" sum(A.actualbudget) actualbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
                .append("B.type")
                .append(" from pj_financebudget  A, pj_baseinfo  B")
                .append(" where A.projectid is not null")
                .append(" and A.projectid = " + iProjectID)
                .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)");
        sql.append(" and B.projectid = A.projectid")
                .append(" and B.departmentID = '" + departmentID + "'")
                .append(" group by A.projectid,A.fiscalyear, A.fiscalnumber, B.type");
        StringBuffer sqlHead = new StringBuffer();
        // The period list must stay ordered by fiscalyear and fiscalnumber, because getFiscalIndex
        // treats its first and last rows as the bounds of the current year.
        sqlHead.append("select fiscalyear, fiscalnumber, fiscalname")
                .append(" from cfg_fiscalyearpara")
                .append(" where delflag <> 1")
                .append(" and fiscalyear = " + iFiscalYear)
                .append(" order by fiscalyear, fiscalnumber");
        //下级项目
        StringBuffer sql1 = new StringBuffer();
        sql1.append("select A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
                .append("sum(A.planbudget) planbudget,")
                .append(" sum(A.actualbudget) actualbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
                .append("B.type")
                .append(" from pj_financebudget  A, pj_baseinfo  B ")
                .append(" where A.projectid is not null");
        // The sequencekey prefix match selects every project below the parent, and the projectid
        // test drops the parent itself, so its rows are not counted twice.
        sql1.append(" and B.projectid = A.projectid")
                .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                .append(" and B.sequencekey like '" + sequenceKey + "%'")
                .append(" and B.projectid <> " + iProjectID)
                .append(" and B.departmentID = '" + departmentID + "'")
                .append(" group by A.projectid,A.fiscalyear, A.fiscalnumber, B.type");
        //任务
        StringBuffer sql2 = new StringBuffer();
        sql2.append("select A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
                .append("sum(A.planbudget) planbudget,")
                .append(" sum(A.actualbudget) actualbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber")
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
                .append("B.type")
                .append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
                .append(" where A.taskid is not null")
                .append(" and C.taskid = A.taskid");
        // Task rows are matched through tk_baseinfo to their project. This covers tasks of the
        // parent and of every project below it, grouped per task and period.
        sql2.append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                .append(" and B.projectid = C.projectid")
                .append(" and B.departmentID = '" + departmentID + "'")
                .append(" and B.sequencekey like '" + sequenceKey + "%'")
                .append(" group by C.projectid,A.taskid,A.fiscalyear, A.fiscalnumber, B.type");
        try {
            Vector vMonery = dbm.executeQueryVector3(sql.toString());
            Vector vMonerySub = dbm.executeQueryVector3(sql1.toString());
            Vector vMoneyTask = dbm.executeQueryVector3(sql2.toString());
            Vector vHead = dbm.executeQueryVector3(sqlHead.toString());
            // With no period rows, getFiscalIndex fails on vv.get(0) as soon as any budget row has
            // to be placed.
            int yearCount = vHead.size();

            // vos[0] collects the project's own budget. vos[1] collects the projects below it plus
            // the tasks. Both share the same period names.
            ProjectCostVO[] vos = new ProjectCostVO[2];
            for (int i = 0; i < vos.length; i++) {
                vos[i] = new ProjectCostVO();
                vos[i].projectId = iProjectID;
                vos[i].sequenceKey = sequenceKey;
                vos[i].fiscalname = new String[yearCount];
                vos[i].financeNumberValue = new double[yearCount];
                for (int k = 0; k < yearCount; k++) {
                    Hashtable h = (Hashtable) vHead.get(k);
                    vos[i].fiscalname[k] = (String) h.get("fiscalname".toUpperCase());
                    vos[i].financeNumberValue[k] = 0;
                }
            }

            for (int i = 0; i < vMonery.size(); i++) {
                Hashtable ht = (Hashtable) vMonery.get(i);
                String type = (String) ht.get("TYPE");
                // Only rows whose project type is "0" go into the project's own total.
                if (type.equals("0")) {
                    int m = getFiscalIndex(vHead, ht);
                    double value = 0;
                    // An empty BASEBUDGET means no history row existed for that period. It is
                    // skipped so that parseDouble never sees an empty string.
                    if (!((String) ht.get("BASEBUDGET")).equals("")) {
                        value = Double.parseDouble((String) ht.get("BASEBUDGET"));
                        // Index -3 marks a period inside the year range that is missing from the
                        // period list. Such a row matches none of these branches and is dropped.
                        if (m >= 0) {//当前年
                            vos[0].financeNumberValue[m] += value;
                        } else if (m == -1) {//以前年
                            vos[0].previousTotalFinValue += value;
                        } else if (m == -2) {//以后年
                            vos[0].postTotalFinValue += value;
                        }
                    }
                }
            }
            // No type filter here: every project below the parent in the department adds to
            // vos[1].
            for (int i = 0; i < vMonerySub.size(); i++) {
                Hashtable ht = (Hashtable) vMonerySub.get(i);
                {
                    int m = getFiscalIndex(vHead, ht);
                    double value = 0;
                    if (!((String) ht.get("BASEBUDGET")).equals("")) {
                        value = Double.parseDouble((String) ht.get("BASEBUDGET"));
                        if (m >= 0) {//当前年
                            vos[1].financeNumberValue[m] += value;
                        } else if (m == -1) {//以前年
                            vos[1].previousTotalFinValue += value;
                        } else if (m == -2) {//以后年
                            vos[1].postTotalFinValue += value;
                        }
                    }
                }
            }
            for (int i = 0; i < vMoneyTask.size(); i++) {
                Hashtable ht = (Hashtable) vMoneyTask.get(i);
                String type = (String) ht.get("TYPE");
                // Only tasks belonging to projects of type "1" are added, and they go into the
                // same slots as the projects below.
                if (type.equals("1")) {
                    int m = getFiscalIndex(vHead, ht);
                    double value = 0;
                    if (!((String) ht.get("BASEBUDGET")).equals("")) {
                        value = Double.parseDouble((String) ht.get("BASEBUDGET"));
                        if (m >= 0) {//当前年
                            vos[1].financeNumberValue[m] += value;
                        } else if (m == -1) {//以前年
                            vos[1].previousTotalFinValue += value;
                        } else if (m == -2) {//以后年
                            vos[1].postTotalFinValue += value;
                        }
                    }
                }
            }
            // The list always holds exactly one element, the two-entry array.
            result.add(vos);
        } catch (Exception e) {
            throw e;
        }
        return result;
    }

    /**
     * Places a (fiscalyear, fiscalnumber) row against the period list vv, comparing year first and
     * then number. It returns -1 when the row lies before the first period, -2 when it lies after
     * the last, the matching index otherwise, and -3 for an in-range pair absent from vv. Example:
     * with periods 2023/1 to 2023/12, a row 2022/5 gives -1, 2024/1 gives -2, and 2023/3 gives 2.
     */
    private int getFiscalIndex(Vector vv, Hashtable ht) {
        int vv_size = vv.size();
        Hashtable h1 = (Hashtable) vv.get(0);
        int v1y = Integer.parseInt((String) h1.get("fiscalyear".toUpperCase()));
        int v1m = Integer.parseInt((String) h1.get("fiscalnumber".toUpperCase()));
        h1 = (Hashtable) vv.get(vv_size - 1);
        int v2y = Integer.parseInt((String) h1.get("fiscalyear".toUpperCase()));
        int v2m = Integer.parseInt((String) h1.get("fiscalnumber".toUpperCase()));
        int y = Integer.parseInt((String) ht.get("fiscalyear".toUpperCase()));
        int m = Integer.parseInt((String) ht.get("fiscalnumber".toUpperCase()));
        if (y < v1y || (y == v1y && m < v1m)) {
            return -1;
        }
        if (y > v2y || (y == v2y && m > v2m)) {
            return -2;
        }
        for (int i = 0; i < vv.size(); i++) {
            h1 = (Hashtable) vv.get(i);
            int v1 = Integer.parseInt((String) h1.get("fiscalyear".toUpperCase()));
            int v2 = Integer.parseInt((String) h1.get("fiscalnumber".toUpperCase()));
            if (v1 == y && v2 == m) {
                return i;
            }
        }
        return -3;
    }

    /**
     * Returns the position of the first row in vv with the same resourcetypeid as ht, or -1 when
     * there is none.
     */
    private int getResIndex(Vector vv, Hashtable ht) {
        int r1 = Integer.parseInt((String) ht.get("resourcetypeid".toUpperCase()));
        for (int i = 0; i < vv.size(); i++) {
            Hashtable h1 = (Hashtable) vv.get(i);
            int r2 = Integer.parseInt((String) h1.get("resourcetypeid".toUpperCase()));
            if (r1 == r2) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 项目资源预算的图形统计数据
     *
     * @param iProjectID  父项目ID
     * @param iFiscalYear 指定会计年度
     * @param iBudgetType 指定预算类型
     * @param resIds      指定的资源类型ID
     * @return List
     */
    public List getProjectStatisticHead(long iProjectID, int iFiscalYear, int iBudgetType, String resIds) throws Exception {
        List result = new ArrayList();
        // Only the last SystemInfo entry in the list is used.
        List c = ((SystemPara) ParameterManager.getInstance().getPara("SystemPara")).getAllValue();
        SystemInfo si = null;
        for (int i = 0; i < c.size(); i++) {
            si = (SystemInfo) c.get(i);
        }
        // budgetlookaheadyears sets how many years after iFiscalYear get their own slot in
        // postFinanceValue.
        int postyear = Integer.parseInt(si.budgetlookaheadyears);
        //查询
        StringBuffer sql = new StringBuffer();
        sql.append("select SEQUENCEKEY from pj_baseinfo")
                .append(" where projectid = " + iProjectID);
        String sequenceKey = "";
        try {
            Vector vResult = dbm.executeQueryVector3(sql.toString());
            for (int i = 0; i < vResult.size(); i++) {
                Hashtable htResult = (Hashtable) vResult.get(i);
                sequenceKey = (String) htResult.get("SEQUENCEKEY");
            }
        } catch (Exception e) {
            throw e;
        }
        String isub="";
        String isub_his="";
        if(resIds.length()>0 ) {
            // 资源类型ID直接拼入SQL，只允许数字列表
            if (!resIds.matches("[0-9,\\s-]*")) {
                throw new IllegalArgumentException("resIds");
            }
            // The same list filters both the budget rows and the history subqueries, so base,
            // first and previous figures cover the same resource types as plan and actual. An
            // empty resIds applies no resource filter.
            isub = " and A.resourcetypeid in (" + resIds + ")";
            isub_his = " and his_a.resourcetypeid in (" + resIds + ")";
        }
        //父项目及其所有结点的树结构
        StringBuffer sqlProjectTree = new StringBuffer();
        // Ordering by sequencekey puts each prefix before its extensions, so a parent always
        // precedes the projects below it, and the result list keeps that order.
        sqlProjectTree.append("select projectid, projectname, type, sequencekey, departmentid")
                .append(" from pj_baseinfo")
                .append(" where sequencekey like '" + sequenceKey + "%'")
                .append(" order by sequencekey");
        //本年度会计期间
        StringBuffer sqlHead = new StringBuffer();
        sqlHead.append("select fiscalyear, fiscalnumber, fiscalname")
                .append(" from cfg_fiscalyearpara")
                .append(" where delflag <> 1")
                .append(" and fiscalyear = " + iFiscalYear)
                .append(" order by fiscalyear, fiscalnumber");
        //自身
        StringBuffer sqlMonery = new StringBuffer();
        // One row per project and period for the parent and every project below it. PROJECTID is
        // used to match each row to its tree node.
        sqlMonery.append("select A.projectid, A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+isub_his)
                .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
                .append("sum(A.plancost) planbudget,")
                .append(" sum(A.actualcost) actualbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+isub_his)
                .append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=A.projectid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+isub_his)
                .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=A.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
                .append("B.type, B.sequencekey")
                .append(" from pj_resourcebudget  A, pj_baseinfo  B ")
                .append(" where A.projectid is not null"+isub);
        sqlMonery.append(" and B.projectid = A.projectid")
                .append(" and B.sequencekey like '" + sequenceKey + "%'")
                .append(" group by A.projectid, A.fiscalyear, A.fiscalnumber, B.type, B.sequencekey");
        //任务
        StringBuffer sqlMoneryTask = new StringBuffer();
        // One row per task and period. C.projectid links each task back to its project.
        sqlMoneryTask.append("select A.taskid, A.fiscalyear, A.fiscalnumber,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+isub_his)
                .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
                .append("sum(A.plancost) planbudget,")
                .append(" sum(A.actualcost) actualbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+isub_his)
                .append(" and projectVer=(select min(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
                .append("(select sum(plancost) FROM pj_resourcebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid and his_a.fiscalYear=A.fiscalyear and his_a.fiscalNumber=A.fiscalNumber"+isub_his)
                .append(" and projectVer=(select max(projectVer) from pj_resourcebudget_his his_b where his_b.projectid=C.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_resourcebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
                .append("C.projectid, B.type, B.sequencekey")
                .append(" from pj_resourcebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
                .append(" where A.taskid is not null"+isub)
                .append(" and C.taskid = A.taskid");
        sqlMoneryTask.append(" and B.projectid = C.projectid")
                .append(" and B.sequencekey like '" + sequenceKey + "%'")
                .append(" group by A.taskid, A.fiscalyear, A.fiscalnumber, C.projectid, B.type, B.sequencekey");

        try {
            Vector vProjectTree = dbm.executeQueryVector3(sqlProjectTree.toString());
            Vector vResult = dbm.executeQueryVector3(sqlMonery.toString());
            Vector vResultTask = dbm.executeQueryVector3(sqlMoneryTask.toString());
            Vector vHead = dbm.executeQueryVector3(sqlHead.toString());
            int yearCount = vHead.size();

            // iBudgetType selects the column: 0 base, 1 plan, 2 actual, 3 first, 4 previous. Any
            // other value throws ArrayIndexOutOfBoundsException.
            String sameBudgetField[] = {"BASEBUDGET", "PLANBUDGET", "ACTUALBUDGET", "FIRSTBUDGET", "PREVIOUSBUDGET"};
            String budget = sameBudgetField[iBudgetType];

            //每个子项目组合成一条记录：自身
            for (int i = 0; i < vProjectTree.size(); i++) {
                ProjectCostVO cost = new ProjectCostVO();
                Hashtable ht = (Hashtable) vProjectTree.get(i);
                cost.projectId = Long.parseLong((String) ht.get("PROJECTID"));
                cost.sequenceKey = (String) ht.get("SEQUENCEKEY");
                cost.projectName = (String) ht.get("PROJECTNAME");
                cost.departmentId = (String) ht.get("DEPARTMENTID");
                cost.type = Integer.parseInt((String) ht.get("TYPE"));
                cost.fiscalname = new String[yearCount];
                cost.financeNumberValue = new double[yearCount];
                // Slot k holds the year iFiscalYear + k + 1. Example: with iFiscalYear 2023 and
                // postyear 3, 2024 goes to slot 0 and 2026 to slot 2, while 2027 is dropped.
                cost.postFinanceValue = new double[postyear];
                for (int k = 0; k < yearCount; k++) {
                    Hashtable h = (Hashtable) vHead.get(k);
                    cost.fiscalname[k] = (String) h.get("fiscalname".toUpperCase());
                    cost.financeNumberValue[k] = 0;
                }
                for (int k = 0; k < postyear; k++) {
                    cost.postFinanceValue[k] = 0;
                }
                //设置金额
                if (((String) ht.get("TYPE")).equals("1")) {//只在子项目中过滤预算
                    for (int m = 0; m < vResult.size(); m++) {
                        Hashtable htMonery = (Hashtable) vResult.get(m);
                        if (Long.parseLong((String) htMonery.get("PROJECTID")) == cost.projectId) {
                            int indexCurrent = getFiscalIndex(vHead, htMonery);
                            double valueCurrent = 0;
                            if (!((String) htMonery.get(budget)).equals("")) {
                                valueCurrent = Double.parseDouble((String) htMonery.get(budget));
                                if (indexCurrent >= 0) {//当前年
                                    cost.financeNumberValue[indexCurrent] += valueCurrent;
                                } else {//以后年
                                    // Rows before the current year (-1) and in-range gaps (-3) are
                                    // not counted anywhere.
                                    if (indexCurrent == -2) {
                                        String s = (String) htMonery.get("fiscalyear".toUpperCase());
                                        int iyear = Integer.parseInt(s);
                                        int idx = iyear - iFiscalYear;
                                        if (idx > 0 && idx <= postyear) {
                                            cost.postFinanceValue[idx - 1] += valueCurrent;
                                        }
                                    }
                                }
                            }
                        }
                    }
                }
                //子项目下任务金额
                sumHead(cost, vHead, vResult, vResultTask, budget, postyear, iFiscalYear);
                // totalCurrentFinValue ends up as the average per period, not the year's sum.
                // Example: 12 periods summing to 1200 give 100. With no periods the division
                // yields NaN.
                for (int m = 0; m < yearCount; m++) {
                    cost.totalCurrentFinValue += cost.financeNumberValue[m];
                }
                cost.totalCurrentFinValue /= yearCount;
                // Later years are divided by the current year's period count too, so each slot
                // reads as a per-period amount. Example: 2400 in the next year with 12 periods
                // gives 200.
                for (int m = 0; m < postyear; m++) {
                    cost.postFinanceValue[m] = cost.postFinanceValue[m] / yearCount;
                }
                result.add(cost);
            }
        } catch (Exception e) {
            throw e;
        }
        return result;
    }
}
