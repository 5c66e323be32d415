/*
 * Holds a connection, a user id and a project id; fire recomputes that project's phase plan
 * through PhaseManageDAO.updatePhasePlan. The jhsjld flag set through setJHSJLD decides whether
 * uptPlanenddate compares actual end dates instead of planned ones.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.phase.dao.PhaseManageDAO;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;

import java.util.Map;

public class TaskUpdater {

    private DBManager dbm;
    private int userid;
    private int projectid;

    public TaskUpdater(DBManager dbm, int userid, int projectid) {
        this.dbm = dbm;
        this.userid = userid;
        this.projectid = projectid;
    }

    public void setOldValue(Map<Integer, TaskInfoVO> tasksInfBeforeUpdate) {
        ;
    }

    public void setNewValue(Map<Integer, TaskInfoVO> tasksInfAfterUpdate) {
        ;
    }


    private boolean jhsjld = false;//是否实际顺延

    public void setJHSJLD(boolean jhsjld) {
        this.jhsjld = jhsjld;
    }

    public void fire() throws Exception {

        PhaseManageDAO phaseManageDAO = new PhaseManageDAO();
        phaseManageDAO.updatePhasePlan(dbm, String.valueOf(this.projectid), this.userid);


    }

    /**
     * 计划完成时间改变了吗？
     * 实际完成时间是否影响，由jhsjld来控制
     * @param taskBeforeUptd
     * @param taskAfterUpdt
     * @return
     */
    private boolean uptPlanenddate(TaskInfoVO taskBeforeUptd, TaskInfoVO taskAfterUpdt) {
        // If either side is null, the end date counts as unchanged.
        if (taskBeforeUptd == null || taskAfterUpdt == null) {
            return false;
        }
        String planenddate1 = taskBeforeUptd.planEndDate;
        String planenddate2 = taskAfterUpdt.planEndDate;

        // With jhsjld on, a non-empty actual end date replaces the planned one on its own side
        // only. Example: equal plan dates but different actual dates count as changed. The
        // comparison ignores case.
        if (this.jhsjld) {
            if (!isnull(taskBeforeUptd.actualEndDate)) {
                planenddate1 = taskBeforeUptd.actualEndDate;
            }
            if (!isnull(taskAfterUpdt.actualEndDate)) {
                planenddate2 = taskAfterUpdt.actualEndDate;
            }
        }

        return !planenddate1.equalsIgnoreCase(planenddate2);
    }

    private boolean isnull(String str) {
        // Null and empty strings are treated alike.
        return str == null || str.length() <= 0;
    }
}
