package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Holds the database handle and the routines that build project cost
 * statistics: the budget statistics per project and the money figures, with
 * their helper summaries.
 */
public class ProjectCostDAO {
    /**
     * Every query runs through this handle, so it must be set before either statistics method is
     * called.
     */
    private DBManager dbm = null;

    /**
     * Returns one ProjectCostVO per project whose sequence key starts with the given project's
     * key, ordered by key. Slots: 0 basebudget, 1 planbudget, 2 actualbudget, 3 firstbudget, 4
     * previousbudget. yearControl 1 limits everything to the fiscal year. rollup 1 adds the
     * descendants' figures.
     */
    public List getProjectStatisticCost(long projectId, int year, int yearControl, int rollup) throws Exception {
        List plainlist = new ArrayList();
        StringBuffer buf = new StringBuffer();
        String prjSeq = "";
        buf.append("select SEQUENCEKEY from pj_baseinfo where projectid = " + projectId);
        try {
            Vector v = dbm.executeQueryVector3(buf.toString());
            // If several rows come back, the last one wins. With no row, prjSeq stays empty and
            // the prefix filters below match every key.
            for (int i = 0; i < v.size(); i++) {
                final Hashtable ht = (Hashtable) v.get(i);
                prjSeq = (String) ht.get("SEQUENCEKEY");
            }
        } catch (Exception e) {
            throw e;
        }
        String yearFilter = "";
        String hisYearFilter = "";
        if (yearControl == 1) {
            // The year is compared as a quoted string against fiscalyear.
            yearFilter = " and A.fiscalyear = '" + year + "'";
            hisYearFilter = " and his_a.fiscalyear = '" + year + "'";
        }
        buf = new StringBuffer();
        buf.append("select projectid, projectname, type, sequencekey, departmentid").append(" from pj_baseinfo")
                .append(" where sequencekey like '" + prjSeq + "%'").append(" order by sequencekey");
        StringBuffer bufp_showpone = new StringBuffer();
        // One row per project. basebudget sums the history at the project's highest projectVer and
        // firstbudget at its lowest. previousbudget uses the highest version below the highest, so
        // a project with a single version has no previousbudget sum.
        bufp_showpone.append("select A.projectid,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid")
                .append(hisYearFilter)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
                .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid")
                .append(hisYearFilter)
                .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid")
                .append(hisYearFilter)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
                .append("B.type, B.sequencekey").append(" from pj_financebudget  A, pj_baseinfo  B ")
                .append(" where A.projectid is not null").append(yearFilter)
                .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                .append(" and B.projectid = A.projectid").append(" and B.sequencekey like '" + prjSeq + "%'")
                .append(" group by A.projectid, B.type, B.sequencekey");
        // Same figures per task, joined to its project through tk_baseinfo. The history versions
        // are still chosen per project, not per task.
        StringBuffer bufp_showptwo = new StringBuffer();
        bufp_showptwo.append("select A.taskid,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid")
                .append(hisYearFilter)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
                .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid")
                .append(hisYearFilter)
                .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid")
                .append(hisYearFilter)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
                .append("C.projectid, B.type, B.sequencekey")
                .append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
                .append(" where A.taskid is not null").append(yearFilter)
                .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                .append(" and C.taskid = A.taskid").append(" and B.projectid = C.projectid")
                .append(" and B.sequencekey like '" + prjSeq + "%'")
                .append(" group by A.taskid, C.projectid, B.type, B.sequencekey");
        try {
            Vector v_p = dbm.executeQueryVector3(buf.toString());
            Vector v_sp = dbm.executeQueryVector3(bufp_showpone.toString());
            Vector v_st = dbm.executeQueryVector3(bufp_showptwo.toString());
            for (int i = 0; i < v_p.size(); i++) {
                ProjectCostVO pvo = new ProjectCostVO();
                final Hashtable ht = (Hashtable) v_p.get(i);
                // A missing or non-numeric id or type throws, and the whole list is lost.
                pvo.projectId = Long.parseLong((String) ht.get("PROJECTID"));
                pvo.sequenceKey = (String) ht.get("SEQUENCEKEY");
                pvo.projectName = (String) ht.get("PROJECTNAME");
                pvo.departmentId = (String) ht.get("DEPARTMENTID");
                pvo.type = Integer.parseInt((String) ht.get("TYPE"));
                pvo.financeNumberValue = new double[5];
                for (int j = 0; j < 5; j++) {
                    pvo.financeNumberValue[j] = 0.00;
                }
                // Only type "1" projects take their own figures. Other types start at zero and
                // gain values only through rollup.
                if (((String) ht.get("TYPE")).equals("1")) {
                    for (int j = 0; j < v_sp.size(); j++){
                        final Hashtable hashTable = (Hashtable) v_sp.get(j);
                        // The first row for the project is used. Rows are grouped per project, so
                        // at most one is expected.
                        if (Long.parseLong((String) hashTable.get("PROJECTID")) == pvo.projectId) {
                            // An empty string marks an absent sum, and that slot keeps 0.
                            if (!((String) hashTable.get("BASEBUDGET")).equals("")) {
                                pvo.financeNumberValue[0] = Double.parseDouble((String) hashTable.get("BASEBUDGET"));
                            }
                            if (!((String) hashTable.get("PLANBUDGET")).equals("")) {
                                pvo.financeNumberValue[1] = Double.parseDouble((String) hashTable.get("PLANBUDGET"));
                            }
                            if (!((String) hashTable.get("ACTUALBUDGET")).equals("")) {
                                pvo.financeNumberValue[2] = Double.parseDouble((String) hashTable.get("ACTUALBUDGET"));
                            }
                            if (!((String) hashTable.get("FIRSTBUDGET")).equals("")) {
                                pvo.financeNumberValue[3] = Double.parseDouble((String) hashTable.get("FIRSTBUDGET"));
                            }
                            if (!((String) hashTable.get("PREVIOUSBUDGET")).equals("")) {
                                pvo.financeNumberValue[4] = Double.parseDouble((String) hashTable.get("PREVIOUSBUDGET"));
                            }
                            break;
                        }
                    }
                }
                if (rollup == 1) {
                    sum(pvo, v_sp, v_st);
                }
                plainlist.add(pvo);
            }
            return plainlist;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Money view over the same project subtree and the same queries as the cost view. Every
     * project is always rolled up through sumMoney, with departments taken into account.
     */
    public List getProjectStatisticMoney(long projectId, int year, int yearControl) throws Exception {
        List plainlist = new ArrayList();
        StringBuffer raw = new StringBuffer();
        String prjSeq = "";
        String departmentId = "";
        raw.append("select SEQUENCEKEY, DEPARTMENTID from pj_baseinfo where projectid = " + projectId);
        try {
            Vector v = dbm.executeQueryVector3(raw.toString());
            for (int i = 0; i < v.size(); i++) {
                final Hashtable ht = (Hashtable) v.get(i);
                // The last row wins here as well. departmentId is read, but each project's own
                // department from pj_baseinfo is what sumMoney compares.
                prjSeq = (String) ht.get("SEQUENCEKEY");
                departmentId = (String) ht.get("DEPARTMENTID");
            }
        } catch (Exception e) {
            throw e;
        }
        String yearFilter = "";
        String hisYearFilter = "";
        if (yearControl == 1) {
            yearFilter = " and A.fiscalyear = '" + year + "'";
            hisYearFilter = " and his_a.fiscalyear = '" + year + "'";
        }
        raw = new StringBuffer();
        raw.append("select projectid, projectname, type, sequencekey, departmentid").append(" from pj_baseinfo")
                .append(" where sequencekey like '" + prjSeq + "%'").append(" order by sequencekey");
        StringBuffer bufp_showpone = new StringBuffer();
        bufp_showpone.append("select A.projectid,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid")
                .append(hisYearFilter)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as basebudget,")
                .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=A.projectid")
                .append(hisYearFilter)
                .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid)) as firstbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=A.projectid")
                .append(hisYearFilter)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=A.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=A.projectid))) as previousbudget,")
                .append("B.type, B.sequencekey, B.departmentID")
                .append(" from pj_financebudget  A, pj_baseinfo  B ")
                .append(" where A.projectid is not null")
                .append(yearFilter)
                .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                .append(" and B.projectid = A.projectid")
                .append(" and B.sequencekey like '" + prjSeq + "%'")
                .append(" group by A.projectid, B.type, B.sequencekey, B.departmentID");
        StringBuffer bufp_showptwo = new StringBuffer();
        bufp_showptwo.append("select A.taskid,").append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid")
                .append(hisYearFilter)
                .append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as basebudget,")
                .append("sum(A.planbudget) planbudget, sum(A.actualbudget) actualbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his  his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid")
                .append(hisYearFilter)
                .append(" and projectVer=(select min(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid)) as firstbudget,")
                .append("(select sum(planbudget) FROM pj_financebudget_his his_a where his_a.projectid=C.projectid and his_a.taskid=A.taskid")
                .append(hisYearFilter).append(" and projectVer=(select max(projectVer) from pj_financebudget_his his_b where his_b.projectid=C.projectid")
                .append(" and his_b.projectVer<(select max(projectVer) from pj_financebudget_his his_c where his_c.projectid=C.projectid))) as previousbudget,")
                .append("C.projectid, B.type, B.sequencekey, B.departmentID")
                .append(" from pj_financebudget  A, pj_baseinfo  B, tk_baseinfo  C ")
                .append(" where A.taskid is not null")
                .append(yearFilter)
                .append(" and A.financetypeid in (select financetypeid from cfg_financeaccountpara where paraid = 0)")
                .append(" and C.taskid = A.taskid")
                .append(" and B.projectid = C.projectid")
                .append(" and B.sequencekey like '" + prjSeq + "%'")
                .append(" group by A.taskid, C.projectid, B.type, B.sequencekey, B.departmentID");
        try {
            Vector v_p = dbm.executeQueryVector3(raw.toString());
            Vector v_sp = dbm.executeQueryVector3(bufp_showpone.toString());
            Vector v_st = dbm.executeQueryVector3(bufp_showptwo.toString());
            for (int i = 0; i < v_p.size(); i++) {
                ProjectCostVO pvo = new ProjectCostVO();
                final Hashtable ht = (Hashtable) v_p.get(i);
                pvo.projectId = Long.parseLong((String) ht.get("PROJECTID"));
                pvo.sequenceKey = (String) ht.get("SEQUENCEKEY");
                pvo.projectName = (String) ht.get("PROJECTNAME");
                pvo.departmentId = (String) ht.get("DEPARTMENTID");
                pvo.type = Integer.parseInt((String) ht.get("TYPE"));
                pvo.financeNumberValue = new double[5];
                for (int j = 0; j < 5; j++) {
                    pvo.financeNumberValue[j] = 0.00;
                }
                // Here a type-1 project's own base budget goes into slots 4 and 3, while any other
                // type puts it into slot 0. sumMoney then adds to slot 3, so slot 4 keeps the
                // project's own figure.
                if (((String) ht.get("TYPE")).equals("1")) {
                    for (int j = 0; j < v_sp.size(); j++) {
                        final Hashtable hashTable = (Hashtable) v_sp.get(j);
                        if (Long.parseLong((String) hashTable.get("PROJECTID")) == pvo.projectId) {
                            if (!((String) hashTable.get("BASEBUDGET")).equals("")) {
                                pvo.financeNumberValue[4] = Double.parseDouble((String) hashTable.get("BASEBUDGET"));
                                pvo.financeNumberValue[3] = pvo.financeNumberValue[4];
                            }
                            break;
                        }
                    }
                } else {
                    for (int j = 0; j < v_sp.size(); j++) {
                        final Hashtable hashTable = (Hashtable) v_sp.get(j);
                        if (Long.parseLong((String) hashTable.get("PROJECTID")) == pvo.projectId) {
                            if (!((String) hashTable.get("BASEBUDGET")).equals("")) {
                                pvo.financeNumberValue[0] = Double.parseDouble((String) hashTable.get("BASEBUDGET"));
                            }
                            break;
                        }
                    }
                }
                sumMoney(pvo, v_sp, v_st, prjSeq, v_p);
                // Slot 2 is overwritten after sumMoney, so nothing sumMoney might put there
                // survives. Example: slot 0 = 100 and slot 1 = 30 give slot 2 = 70.
                pvo.financeNumberValue[2] = pvo.financeNumberValue[0] - pvo.financeNumberValue[1];
                plainlist.add(pvo);
            }
            return plainlist;
        } catch (Exception e) {
            throw e;
        }
    }

    /**
     * Rollup for the cost view. It adds all five figures of every other type-1 project whose key
     * starts with this project's key, at any depth. It also adds every task row under such keys,
     * including this project's own tasks. Example: own plan 100, child "A1B" plan 40 and a task of
     * "A1" plan 10 give slot 1 = 150.
     */
    private void sum(ProjectCostVO pvo, Vector pvp, Vector p) {
        for (int j = 0; j < pvp.size(); j++) {
            final Hashtable htp = (Hashtable) pvp.get(j);
            // Type-0 descendants are skipped, but type-1 projects below them still match the
            // prefix and are added.
            if (Long.parseLong((String) htp.get("PROJECTID")) != pvo.projectId && !((String) htp.get("TYPE")).equals("0")
                    && ((String) htp.get("SEQUENCEKEY")).startsWith(pvo.sequenceKey)){
                if (!((String) htp.get("BASEBUDGET")).equals("")) {
                    pvo.financeNumberValue[0] = pvo.financeNumberValue[0] + Double.parseDouble((String) htp.get("BASEBUDGET"));
                }
                if (!((String) htp.get("PLANBUDGET")).equals("")) {
                    pvo.financeNumberValue[1] = pvo.financeNumberValue[1] + Double.parseDouble((String) htp.get("PLANBUDGET"));
                }
                if (!((String) htp.get("ACTUALBUDGET")).equals("")) {
                    pvo.financeNumberValue[2] = pvo.financeNumberValue[2] + Double.parseDouble((String) htp.get("ACTUALBUDGET"));
                }
                if (!((String) htp.get("FIRSTBUDGET")).equals("")) {
                    pvo.financeNumberValue[3] = pvo.financeNumberValue[3] + Double.parseDouble((String) htp.get("FIRSTBUDGET"));
                }
                if (!((String) htp.get("PREVIOUSBUDGET")).equals("")) {
                    pvo.financeNumberValue[4] = pvo.financeNumberValue[4] + Double.parseDouble((String) htp.get("PREVIOUSBUDGET"));
                }
            }
        }
        for (int j = 0; j < p.size(); j++){
            final Hashtable htp = (Hashtable) p.get(j);
            if (!((String) htp.get("TYPE")).equals("0") && ((String) htp.get("SEQUENCEKEY")).startsWith(pvo.sequenceKey)){
                if (!((String) htp.get("BASEBUDGET")).equals("")) {
                    pvo.financeNumberValue[0] = pvo.financeNumberValue[0] + Double.parseDouble((String) htp.get("BASEBUDGET"));
                }
                if (!((String) htp.get("PLANBUDGET")).equals("")) {
                    pvo.financeNumberValue[1] = pvo.financeNumberValue[1] + Double.parseDouble((String) htp.get("PLANBUDGET"));
                }
                if (!((String) htp.get("ACTUALBUDGET")).equals("")) {
                    pvo.financeNumberValue[2] = pvo.financeNumberValue[2] + Double.parseDouble((String) htp.get("ACTUALBUDGET"));
                }
                if (!((String) htp.get("FIRSTBUDGET")).equals("")) {
                    pvo.financeNumberValue[3] = pvo.financeNumberValue[3] + Double.parseDouble((String) htp.get("FIRSTBUDGET"));
                }
                if (!((String) htp.get("PREVIOUSBUDGET")).equals("")) {
                    pvo.financeNumberValue[4] = pvo.financeNumberValue[4] + Double.parseDouble((String) htp.get("PREVIOUSBUDGET"));
                }
            }
        }
    }

    private boolean relateP(String seq, Vector p, String psq, String prj) {
        boolean isR = false;
        for (int i = 0; i < p.size(); i++) {
            final Hashtable hth = (Hashtable) p.get(i);
            String str = (String) hth.get("SEQUENCEKEY");
            // True when another type-0 project, neither the current one (psq) nor the root (prj)
            // nor seq itself, has a key that is a prefix of seq. Example: root "R", current "R1",
            // row "R1A2" and type-0 project "R1A" give true.
            if (!str.equals(psq) && !str.equals(prj) && !str.equals(seq) && seq.startsWith(str) && ((String) hth.get("TYPE")).equals("0")) {
                isR = true;
                break;
            }
        }
        return isR;
    }

    /**
     * Uses only BASEBUDGET. Slot 3 gathers the base budget of every type-1 descendant, in any
     * department. Slot 1 gathers only same-department rows that relateP does not place under
     * another type-0 project. Rows with an empty BASEBUDGET are skipped entirely.
     */
    private void sumMoney(ProjectCostVO pvo, Vector pvp, Vector p, String prj, Vector v) {
        for (int j = 0; j < pvp.size(); j++) {
            final Hashtable htp = (Hashtable) pvp.get(j);
            if (Long.parseLong((String) htp.get("PROJECTID")) != pvo.projectId
                    && ((String) htp.get("SEQUENCEKEY")).startsWith(pvo.sequenceKey)
                    && !((String) htp.get("BASEBUDGET")).equals("")) {
                // A same-department type-1 descendant always adds to slot 3. It adds to slot 1
                // only when the current project is type 0.
                if (((String) htp.get("DEPARTMENTID")).equals(pvo.departmentId)) {
                    if (((String) htp.get("TYPE")).equals("1")) {
                        pvo.financeNumberValue[3] = pvo.financeNumberValue[3] + Double.parseDouble((String) htp.get("BASEBUDGET"));
                        if (pvo.type == 0 && !relateP((String) htp.get("SEQUENCEKEY"), v, pvo.sequenceKey, prj)) {
                            pvo.financeNumberValue[1] = pvo.financeNumberValue[1] + Double.parseDouble((String) htp.get("BASEBUDGET"));
                        }
                    } else {
                        // A same-department descendant of another type adds to slot 1 whatever the
                        // current project's type.
                        if (!relateP((String) htp.get("SEQUENCEKEY"), v, pvo.sequenceKey, prj)) {
                            pvo.financeNumberValue[1] = pvo.financeNumberValue[1] + Double.parseDouble((String) htp.get("BASEBUDGET"));
                        }
                    }
                } else {
                    // From another department, only type-1 descendants count, and only toward slot
                    // 3.
                    if (((String) htp.get("TYPE")).equals("1")) {
                        pvo.financeNumberValue[3] = pvo.financeNumberValue[3] + Double.parseDouble((String) htp.get("BASEBUDGET"));
                    }
                }
            }
        }
        // Task rows carry no id exclusion, so the current project's own tasks are counted too.
        // TYPE here is the owning project's type.
        for (int j = 0; j < p.size(); j++) {
            final Hashtable htp = (Hashtable) p.get(j);
            if (!((String) htp.get("TYPE")).equals("0") && ((String) htp.get("SEQUENCEKEY")).startsWith(pvo.sequenceKey) && !((String) htp.get("BASEBUDGET")).equals("")) {
                if (((String) htp.get("DEPARTMENTID")).equals(pvo.departmentId)) {
                    pvo.financeNumberValue[3] = pvo.financeNumberValue[3] + Double.parseDouble((String) htp.get("BASEBUDGET"));
                    // For a same-department task row, slot 1 grows only when the current project
                    // is type 0. Slot 3 grows either way.
                    if (pvo.type == 0) {
                        if (!relateP((String) htp.get("SEQUENCEKEY"), v, pvo.sequenceKey, prj)) {
                            pvo.financeNumberValue[1] = pvo.financeNumberValue[1] + Double.parseDouble((String) htp.get("BASEBUDGET"));
                        }
                    }
                } else {
                    pvo.financeNumberValue[3] = pvo.financeNumberValue[3] + Double.parseDouble((String) htp.get("BASEBUDGET"));
                }
            }
        }
    }
}
