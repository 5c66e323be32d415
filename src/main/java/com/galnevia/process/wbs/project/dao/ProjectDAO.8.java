package com.galnevia.process.wbs.project.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.project.vo.ProjectCostVO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.process.wbs.project.vo.TaskCountVO;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * Builds the queries and update statements that roll task workloads, dates and costs up to tasks,
 * projects and budget rows.
 */
public class ProjectDAO
{
    private static ILogger log = LoggerManager.getInstance().create(ProjectDAO.class.getName());

    /**
     * 将子项目的成本归集到总项目上。
     * 
     * @param conn
     *            数据库连接
     * @param AProjectId
     *            总项目ID
     * @param AsubProjectIds
     *            子项目的ID集合
     * @param AProjectCostList
     *            所有成本信息，包含总项目和子项目
     * @return 归集后的所有成本
     */
    private List<ProjectCostVO> combineList(DBManager conn, long AProjectId, List<String> AsubProjectIds,
            List<ProjectCostVO> AProjectCostList)
    {
        // Any failure while loading sub-project costs is only logged. The merge below still runs
        // on whatever rows were appended before the failure.
        try
        {
            // Each sub-project is linked to the task in the parent project whose
            // relatesubprojectid names it. The sub-project's actual costs are booked against that
            // task.
            for (int i = 0; i < AsubProjectIds.size(); i++)
            {
                String subProjectId = AsubProjectIds.get(i);
                // 找任务
                long taskId = conn.executeQueryLong(
                        "select taskid from tk_baseinfo where projectid='" + AProjectId + "' and relatesubprojectid='"
                                + subProjectId + "'");
                // 循环子项目的成本，设置到任务中
                // 此处为获取实际成本数据
                Vector<Hashtable> v = conn.executeQueryVector3(
                        "select projectid,financetypeid,fiscalyear,fiscalnumber,sum(actualbudget) actualbudget from pj_financebudget where paraid=0 and projectid='"
                                + subProjectId
                                + "' group by projectid,financetypeid,fiscalyear,fiscalnumber");
                for (Hashtable<String, String> h : v)
                { // 转成ProjectCostVO
                    ProjectCostVO vo = new ProjectCostVO();
                    vo.taskId = taskId;
                    vo.projectId = AProjectId;
                    vo.financeTypeId = Long.parseLong(h.get("FINANCETYPEID"));
                    vo.fiscalyear = Integer.parseInt(h.get("FISCALYEAR"));
                    vo.fiscalnumber = Integer.parseInt(h.get("FISCALNUMBER"));
                    vo.totalFinanceValue = Double.parseDouble(h.get("ACTUALBUDGET"));
                    // Appends to the caller's list, so AProjectCostList grows as a side effect.
                    AProjectCostList.add(vo);
                }
            }
        }
        catch (Exception e)
        {
            log.error("对项目子项目成本进行计算汇总信息时，出现错误" + e.getMessage());
        }

        // Merges rows that share financeTypeId, fiscalyear, fiscalnumber and taskId. The first row
        // is kept and its total grows in place, so objects in AProjectCostList are changed.
        // Example: 100 and 50 for the same key become one row with 150.
        List<ProjectCostVO> outLists = new ArrayList<ProjectCostVO>();
        for (int i = 0; i < AProjectCostList.size(); i++)
        {
            ProjectCostVO vo = AProjectCostList.get(i);
            boolean addToList = true;
            for (int hc = 0; hc < outLists.size(); hc++)
            {
                ProjectCostVO vo2 = outLists.get(hc);
                if (vo2.financeTypeId == vo.financeTypeId && vo2.fiscalyear == vo.fiscalyear
                        && vo2.fiscalnumber == vo.fiscalnumber && vo2.taskId == vo.taskId)
                {
                    vo2.totalFinanceValue = vo2.totalFinanceValue + vo.totalFinanceValue;
                    addToList = false;
                    break;
                }
            }
            if (addToList)
                outLists.add(vo);
        }
        return outLists;
    }

    /**
     * 将工时信息归集到任务中
     * 
     * @param dbManager
     *            数据库管理器
     * @param ATaskCountList
     *            任务集合（要填充数据的）
     * @param AProjectId
     *            任务所在项目ID
     * @return 归集任务信息的集合
     */
    private List<TaskCountVO> getTaskSummary(DBManager dbManager, List<TaskCountVO> ATaskCountList, long AProjectId)
            throws Exception
    {
        // Two passes over the same leaf tasks (non-deleted, timesheetflag=0, not a parent of any
        // non-deleted task). The first fills ATaskCountList; the second rolls entries up per task.
        List<TaskCountVO> taskCountLists = new ArrayList<TaskCountVO>();
        StringBuffer sqlB = new StringBuffer();
        sqlB.append(
                "select taskid,taskname,sequencekey,planworkload,actualworkload,actualstartdate,actualenddate,completepercent")
                .append(" from tk_baseinfo where delflag=0 and timesheetflag=0 and projectid='").append(AProjectId)
                .append("' and taskid not in ")
                .append("(select parenttaskid from tk_baseinfo where parenttaskid is not null and delflag = 0 and projectid='" + AProjectId
                        + "')");
        Vector<Hashtable> taskList = dbManager.executeQueryVector3(sqlB.toString());
        for (int i = 0; i < taskList.size(); i++)
        {
            Hashtable hTData = taskList.get(i);
            TaskCountVO taskCount = new TaskCountVO();
            taskCount.taskId = Long.parseLong((String) hTData.get("TASKID"));
            taskCount.projectId = AProjectId;
            taskCount.sequenceKey = (String) hTData.get("SEQUENCEKEY");
            // An empty string marks a missing column value; the field then keeps its default.
            if (!hTData.get("PLANWORKLOAD").equals(""))
            {
                taskCount.planWorkload = Float.parseFloat((String) hTData.get("PLANWORKLOAD"));
            }
            if (!hTData.get("ACTUALWORKLOAD").equals(""))
            {
                taskCount.actualWorkLoad = Float.parseFloat((String) hTData.get("ACTUALWORKLOAD"));
            }
            if (!hTData.get("ACTUALSTARTDATE").equals(""))
            {
                taskCount.actualStartDate = DateUtil.convertStringToDate((String) hTData.get("ACTUALSTARTDATE"));
            }
            if (!hTData.get("ACTUALENDDATE").equals(""))
            {
                taskCount.actualEndDate = DateUtil.convertStringToDate((String) hTData.get("ACTUALENDDATE"));
            }
            if (!hTData.get("COMPLETEPERCENT").equals(""))
            {
                taskCount.completePercent = Float.parseFloat((String) hTData.get("COMPLETEPERCENT"));
            }
            // A task already in ATaskCountList keeps the caller's entry; the freshly read row is
            // dropped.
            boolean flg = false;
            for (int ii = 0; ii < ATaskCountList.size(); ii++)
            {
                TaskCountVO hTC = (TaskCountVO) ATaskCountList.get(ii);
                if (taskCount.taskId == hTC.taskId)
                {
                    flg = true;
                }
            }
            if (flg == false)
            {
                ATaskCountList.add(taskCount);
            }

        }
        StringBuffer sql = new StringBuffer();
        sql.append(
                "select taskid,taskname,sequencekey,NVL(planworkload,0) planworkload, milestoneortask mt, completepercent cp from tk_baseinfo")
                .append(" where timesheetflag=0 and delflag=0 and projectid='").append(AProjectId).append("'")
                .append(" and taskid not in ")
                .append("(select parenttaskid from tk_baseinfo where parenttaskid is not null and delflag = 0 and projectid='" + AProjectId
                        + "')");
        try
        {
            Vector<Hashtable> vPT = dbManager.executeQueryVector3(sql.toString());
            for (int i = 0; i < vPT.size(); i++)
            { // 终分解任务
                Hashtable hT = vPT.get(i);
                TaskCountVO taskCount = new TaskCountVO();
                taskCount.taskId = Long.parseLong((String) hT.get("TASKID"));
                taskCount.projectId = AProjectId;
                taskCount.sequenceKey = (String) hT.get("SEQUENCEKEY");
                // NVL in the query gives 0 for a missing plan workload, so this parse does not
                // meet an empty string. The value is replaced at the end of the loop anyway.
                taskCount.planWorkload = Float.parseFloat((String) hT.get("PLANWORKLOAD"));
                boolean isDir = false; // 是否内含任务
                double eWorkInBudget = 0;
                double pw = 0;
                for (int hc = 0; hc < ATaskCountList.size(); hc++)
                {
                    TaskCountVO h = ATaskCountList.get(hc);
                    // Prefix match on sequenceKey: a task matches its own entry and every entry
                    // whose key begins with its key, so "1.2" collects "1.2" and "1.2.1". Sums and
                    // date ranges below cover all of them.
                    if (h.sequenceKey.startsWith(taskCount.sequenceKey))
                    {
                        isDir = true; // 内含
                        taskCount.actualWorkLoad = taskCount.actualWorkLoad + h.actualWorkLoad; // sum用实际工时累加
                        if (h.actualStartDate != null)
                        {
                            // Keeps the earliest start date. Ties replace it with an equal date.
                            if (taskCount.actualStartDate == null
                                    || taskCount.actualStartDate.getTime() >= h.actualStartDate.getTime())
                            {
                                taskCount.actualStartDate = h.actualStartDate;
                            }
                        }
                        pw = pw + h.planWorkload;
                        // 最晚的实际完成日期
                        if (h.actualEndDate != null)
                        {
                            // Keeps the latest end date among matched entries.
                            if (taskCount.actualEndDate == null
                                    || taskCount.actualEndDate.getTime() <= h.actualEndDate.getTime())
                            {
                                taskCount.actualEndDate = h.actualEndDate;
                            }
                        }
                        eWorkInBudget = eWorkInBudget + h.workInBudget * (1 - h.completePercent) + h.actualWorkLoad;
                    }
                }
                // Plan workload becomes the sum over matched entries, overriding the stored value.
                taskCount.planWorkload = pw; // 更新计划工时值
                if (taskCount.planWorkload != 0)
                {
                    // Ratio of actual to plan workload, e.g. 30 / 40 gives 0.75. It is not capped,
                    // so overrun work gives values above 1.
                    taskCount.completePercent = taskCount.actualWorkLoad / taskCount.planWorkload;
                }
                else
                {
                    // With zero plan workload, only a milestone (MT=1) with a stored percent above
                    // 0 counts as complete (1). Every other task gets 0.
                    double cp = Float.parseFloat((String) hT.get("CP"));
                    if (Integer.parseInt((String) hT.get("MT")) == 1)
                    { // 是里程碑任务
                        if (cp > 0)
                        {
                            taskCount.completePercent = 1;
                        }
                        else
                        {
                            taskCount.completePercent = 0;
                        }
                    }
                    else
                    {
                        taskCount.completePercent = 0;
                    }
                }

                // An unfinished task carries no actual end date.
                if (taskCount.completePercent < 1)
                {
                    taskCount.actualEndDate = null;
                }
                // Only tasks that matched at least one entry are returned.
                if (isDir)
                {
                    taskCountLists.add(taskCount);
                }
            }
            return taskCountLists;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * 为更新任务工时、日期创造sql
     * 
     * @param ATaskCountList
     *            任务信息，包含工时信息
     * @return 更新语句集合
     */
    private List<String> getTaskSql(List<TaskCountVO> ATaskCountList)
    {
        List<String> sqlLists = new ArrayList<String>();
        for (int i = 0; i < ATaskCountList.size(); i++)
        {
            TaskCountVO taskCountVO = ATaskCountList.get(i);
            StringBuffer sqlB = new StringBuffer();
            // Repeats the rule that a task below 100% has no actual end date. This also clears the
            // field on the caller's object.
            if (taskCountVO.completePercent < 1)
            {
                taskCountVO.actualEndDate = null;
            }
            String dateArg1 = "";
            String dateArg2 = "";
            String dateArg3 = "";
            // dateArg3 starts with a comma and copies the actual dates into
            // planstartdate/planenddate, but only for dates that are present. A missing date
            // leaves the plan date unchanged.
            if (taskCountVO.actualStartDate != null)
            {
                dateArg1 = "planstartdate=" + DateUtil.convertDate(taskCountVO.actualStartDate);
                dateArg3 = "," + dateArg1;
            }
            if (taskCountVO.actualEndDate != null)
            {
                dateArg2 = "planenddate=" + DateUtil.convertDate(taskCountVO.actualEndDate);
                dateArg3 = dateArg3 + "," + dateArg2;
            }
            // A null date is appended as the text null, so the statement reads
            // "actualstartdate=null" and clears the column. A negative completePercent is written
            // as 0. Rows with milestoneortask='1' are never updated.
            sqlB.append("update tk_baseinfo set")
                    .append(" planworkload=")
                    .append(taskCountVO.planWorkload)
                    .append(",completepercent='")
                    .append(taskCountVO.completePercent > 0 ? taskCountVO.completePercent : 0)
                    .append("'")
                    .append(", actualworkload='")
                    .append(taskCountVO.actualWorkLoad)
                    .append("'")
                    .append(", actualstartdate=")
                    .append(taskCountVO.actualStartDate != null ? DateUtil.convertDate(taskCountVO.actualStartDate)
                            : null)
                    .append("")
                    .append(", actualenddate=")
                    .append(taskCountVO.actualEndDate != null ? DateUtil.convertDate(taskCountVO.actualEndDate) : null)
                    .append("")
                    .append(dateArg3).append(" where milestoneortask!='1' and taskid='")
                    .append(taskCountVO.taskId).append("'");
            sqlLists.add(sqlB.toString());
        }
        return sqlLists;
    }

    /**
     * 根据任务日期生成项目实际日期的更新语句
     * 
     * @param ATaskCountList
     *            任务信息
     * @param AProjectId
     *            项目ID
     * @return 更新语句
     */
    private String getProjectSql(List<TaskCountVO> ATaskCountList, long AProjectId)
    {
        // Project dates span the tasks: earliest actual start and latest actual end.
        ProjectVO pVO = new ProjectVO();
        boolean isContinue = false; // 判断实际完成日期是否为null
        for (int i = 0; i < ATaskCountList.size(); i++)
        {
            TaskCountVO h = ATaskCountList.get(i);
            if (h.actualEndDate == null)
            {
                isContinue = true;
            }
            // Seeds from the first task that has a value, so the comparisons below never run
            // against null.
            if (pVO.actualstartdate == null)
            {
                pVO.actualstartdate = h.actualStartDate;
            }
            if (pVO.actualenddate == null)
            {
                pVO.actualenddate = h.actualEndDate;
            }

            // 与项目最早的开始日期进行比较,并取最早的开始日期
            if (h.actualStartDate != null && pVO.actualstartdate.getTime() >= h.actualStartDate.getTime())
            {
                pVO.actualstartdate = h.actualStartDate;
            }
            // 与项目最晚的完成日期进行比较,并取最晚的完成日期
            if (h.actualEndDate != null && pVO.actualenddate.getTime() <= h.actualEndDate.getTime())
            {
                pVO.actualenddate = h.actualEndDate;
            }
        }
        // If any task still lacks an actual end date, the project gets no actual end date, even
        // though a latest date was found.
        if (isContinue == true)
        {
            pVO.actualenddate = null;
        }
        StringBuffer sb = new StringBuffer();
        // A null date becomes the SQL literal null. With an empty task list both project dates are
        // cleared.
        sb.append("update pj_baseinfo set")
                .append(" actualstartdate=")
                .append(
                        pVO.actualstartdate == null ? null : ""
                                + DateUtil.convertDate(DateUtil2.toString(pVO.actualstartdate, false)) + "")
                .append(",actualenddate=")
                .append(
                        pVO.actualenddate == null ? null : ""
                                + DateUtil.convertDate(DateUtil2.toString(pVO.actualenddate, false)) + "")
                .append(" where projectid='").append(AProjectId).append("'");
        return sb.toString();
    }

    /**
     * 获得实际成本（pj_financebudget）更新语句。只修改工時成本的实际成本，其他的不要改变。 设定pj_financebudget的paraid=0
     * 
     * @param conn
     *            数据库连接
     * @param AProjectCostList
     *            成本信息
     * @param AprojectId
     *            项目ID
     */
    private List<String> getProjectCostSql(DBManager conn, List<ProjectCostVO> AProjectCostList, long AprojectId)
            throws Exception
    {
        // Same merge as in combineList but without taskId, so task-level rows fold into one row
        // per finance type and fiscal period. The first VO of each key is changed in place.
        List<ProjectCostVO> outLists = new ArrayList<ProjectCostVO>();
        for (int i = 0; i < AProjectCostList.size(); i++)
        {
            ProjectCostVO vo = AProjectCostList.get(i);
            boolean addToList = true;
            for (int hc = 0; hc < outLists.size(); hc++)
            {
                ProjectCostVO vo2 = outLists.get(hc);
                if (vo2.financeTypeId == vo.financeTypeId && vo2.fiscalyear == vo.fiscalyear
                        && vo2.fiscalnumber == vo.fiscalnumber)
                {
                    vo2.totalFinanceValue = vo2.totalFinanceValue + vo.totalFinanceValue;
                    addToList = false;
                    break;
                }
            }
            if (addToList)
                outLists.add(vo);
        }

        Date currDate = Calendar.getInstance().getTime();
        // Reserves one id per merged row. Inserts use benefitId - outLists.size() + i, so with
        // benefitId 1000 and 3 rows the ids are 997, 998 and 999. Rows that become updates leave
        // their id unused.
        long benefitId = new UIDGenerator().getNewID(conn, "benefitid", outLists.size());
        List<String> sqlLists = new ArrayList<String>();
        // 更新其它归集工时成本
        String sql = "update pj_financebudget set actualbudget='0' where "
                + " financetypeid in (select financetypeid from cfg_financeaccountpara where labor=1 and fixfee=0 ) and paraid=0 and projectid='"
                + AprojectId + "'";
        sqlLists.add(sql);

        for (int i = 0; i < outLists.size(); i++)
        {
            ProjectCostVO vo = outLists.get(i);
            StringBuffer sb = new StringBuffer();
            sb.append("select benefitid from pj_financebudget where projectid='").append(AprojectId).append("'")
                    .append(" and fiscalyear='").append(vo.fiscalyear).append("'").append(" and fiscalnumber='")
                    .append(vo.fiscalnumber).append("'").append(" and financetypeid='").append(vo.financeTypeId)
                    .append("'");

            // Looks up an existing row by project, fiscal year, fiscal number and finance type. A
            // match is updated; otherwise a row is inserted.
            String oldBenefitId = conn.executeQueryString(sb.toString());

            if (oldBenefitId != null && !oldBenefitId.equals(""))
            {
                sb = new StringBuffer();
                sb.append("update pj_financebudget ").append(" set modifydate=sysdate,fiscalyear='")
                        .append(vo.fiscalyear).append("'")
                        .append(" ,fiscalnumber='").append(vo.fiscalnumber).append("'")
                        .append(" ,actualbudget='").append(vo.totalFinanceValue).append("'")
                        .append(" where benefitid='").append(oldBenefitId).append("'");
            }
            else
            {
                sb = new StringBuffer();
                // New rows are written with delflag, draftflag and paraid all '0'.
                sb
                        .append("insert into pj_financebudget(benefitid,financetypeid,projectid,")
                        .append("fiscalyear,fiscalnumber,actualbudget,modifydate,modifyperson,delflag,")
                        .append("draftflag,paraid) values(").append("'")
                        .append(benefitId - outLists.size() + i).append("'")
                        .append(",'").append(vo.financeTypeId).append("'")
                        .append(",'").append(vo.projectId).append("'")
                        .append(",'").append(vo.fiscalyear).append("'")
                        .append(",'").append(vo.fiscalnumber).append("'")
                        .append(",'").append(vo.totalFinanceValue).append("'")
                        .append(",").append(DateUtil.convertDate(currDate)).append("").append(",'")
                        .append(vo.modifyPerson).append("'").append(",'0','0','0')");
            }
            sqlLists.add(sb.toString());
        }

        return sqlLists;
    }

    /**
     * 按任务获得实际成本（pj_financebudget）更新语句
     * 
     * @param conn
     *            数据库连接
     * @param AProjectCostList
     *            成本信息
     * @param AprojectId
     *            项目ID
     */
    private List<String> getTaskCostSql(DBManager conn, List<ProjectCostVO> AProjectCostList, long AprojectId)
            throws Exception
    {
        List<String> sqlLists = new ArrayList<String>();
        Date currDate = Calendar.getInstance().getTime();
        // Reserves one id per input row, skipped rows included. Insert ids are benefitId - size +
        // i, e.g. 500 with 4 rows gives 496 to 499.
        long benefitId = new UIDGenerator().getNewID(conn, "benefitid", AProjectCostList.size());

        // 更新其它归集工时成本
        String sql = "update pj_financebudget set actualbudget='0' where financetypeid in (select financetypeid "
                + "from cfg_financeaccountpara where labor=1 and fixfee=0 ) and paraid=0 and projectId='" + AprojectId
                + "'";
        sqlLists.add(sql);

        for (int i = 0; i < AProjectCostList.size(); i++)
        {
            ProjectCostVO vo = AProjectCostList.get(i);
            // Rows with no finance type, project or fiscal year produce no statement.
            if (vo.financeTypeId == 0 || vo.projectId == 0 || vo.fiscalyear == 0)
            {
                continue;
            }
            StringBuffer sb = new StringBuffer();
            // Task-level rows are matched and inserted by taskid instead of projectid.
            sb.append("select benefitid from pj_financebudget where taskid='").append(vo.taskId).append("'")
                    .append(" and fiscalyear='").append(vo.fiscalyear).append("'").append(" and fiscalnumber='")
                    .append(vo.fiscalnumber).append("'").append(" and financetypeid='").append(vo.financeTypeId)
                    .append("'");

            String oldBenefitId = conn.executeQueryString(sb.toString());

            if (oldBenefitId != null && !oldBenefitId.equals(""))
            {
                sb = new StringBuffer();
                sb.append("update pj_financebudget ").append(" set modifydate=sysdate,fiscalyear='")
                        .append(vo.fiscalyear).append("'")
                        .append(" ,fiscalnumber='").append(vo.fiscalnumber).append("'")
                        .append(" ,actualbudget='").append(vo.totalFinanceValue).append("'")
                        .append(" where benefitid='").append(oldBenefitId).append("'");
            }
            else
            {
                sb = new StringBuffer();
                sb
                        .append("insert into pj_financebudget(benefitid,financetypeid,taskid,")
                        .append("fiscalyear,fiscalnumber,actualbudget,modifydate,modifyperson,delflag,")
                        .append("draftflag,paraid) values(").append("'").append(benefitId - AProjectCostList.size() + i)
                        .append("'")
                        .append(",'").append(vo.financeTypeId).append("'")
                        .append(",'").append(vo.taskId).append("'")
                        .append(",'").append(vo.fiscalyear).append("'")
                        .append(",'").append(vo.fiscalnumber).append("'")
                        .append(",'").append(vo.totalFinanceValue).append("'")
                        .append(",").append(DateUtil.convertDate(currDate)).append("").append(",'")
                        .append(vo.modifyPerson).append("'").append(",'0','0','0')");
            }
            sqlLists.add(sb.toString());
        }
        return sqlLists;
    }

    /**
     * 获得我主持的项目
     * 
     * @param conn
     *            数据库连接
     * @param userId
     *            用户ID
     * 
     * @return 返回项目ID
     * 
     * @throws Exception
     */
    private List<Long> getMyInChargeProject(DBManager conn, int userId) throws Exception
    {

        StringBuffer sqlB = new StringBuffer();
        // Only roles with principal=1 and delflag=0 count as being in charge.
        sqlB.append(
                "select distinct pa.projectid from pj_projectaccess pa join org_role r on pa.roleid = r.roleid ")
                .append("where r.principal = 1 and r.delflag=0 and pa.userid=").append(userId).append("");

        List<Long> outList = new ArrayList<Long>();
        try
        {
            Vector<Hashtable> exeProjInfo = conn.executeQueryVector3(sqlB.toString());
            for (int i = 0; i < exeProjInfo.size(); i++)
            {
                Hashtable hT = exeProjInfo.get(i);
                outList.add(new Long((String) hT.get("PROJECTID")));
            }
            return outList;
        }
        catch (Exception e)
        {
            throw e;
        }
    }

    /**
     * 获得我参与的项目
     * 
     * @param conn
     *            数据库连接
     * @param userId
     *            用户ID
     * 
     * @return 返回项目ID
     * 
     * @throws Exception
     */
    private List<Long> getMyProject(DBManager conn, int userId) throws Exception
    {
        StringBuffer sqlB = new StringBuffer();
        // Any access row for the user counts as taking part.
        sqlB.append("select distinct projectid from pj_projectaccess where userid='").append(userId).append("'");

        List<Long> outList = new ArrayList<Long>();
        try
        {
            Vector<Hashtable> exeProjInfo = conn.executeQueryVector3(sqlB.toString());
            for (int i = 0; i < exeProjInfo.size(); i++)
            {
                Hashtable hT = exeProjInfo.get(i);
                outList.add(new Long((String) hT.get("PROJECTID")));
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        return outList;
    }

    /**
     * 获得有问题的项目（任一指标为2）
     * 
     * @param conn
     *            数据库连接
     * @param userId
     *            用户ID
     * 
     * @return 返回的项目ID
     * 
     * @throws Exception
     */
    private List<Long> getProblemProject(DBManager conn, int userId) throws Exception
    {
        StringBuffer sqlB = new StringBuffer();
        // A project counts when any one of the four indicators equals 2.
        sqlB.append("select projectid from pj_indicatorinfo where benefitindicator=2")
                .append(" or scheduleindicator=2 or riskindicator=2 or costindicator=2");

        List<Long> outList = new ArrayList<Long>();
        try
        {
            Vector<Hashtable> exeProjInfo = conn.executeQueryVector3(sqlB.toString());
            for (int i = 0; i < exeProjInfo.size(); i++)
            {
                Hashtable hT = exeProjInfo.get(i);
                outList.add(new Long((String) hT.get("PROJECTID")));
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        return outList;
    }

    /**
     * 获得我建立的项目
     * 
     * @param conn
     *            数据库连接
     * @param userId
     *            用户ID
     * 
     * @return 返回的项目ID
     * 
     * @throws Exception
     */
    private List<Long> getMyCreateProject(DBManager conn, int userId) throws Exception
    {
        StringBuffer sqlB = new StringBuffer();
        // Creator is taken from modifyperson.
        sqlB.append("select projectid from pj_baseinfo where modifyperson='").append(userId).append("'");

        List<Long> outList = new ArrayList<Long>();
        try
        {
            Vector<Hashtable> exeProjInfo = conn.executeQueryVector3(sqlB.toString());
            for (int i = 0; i < exeProjInfo.size(); i++)
            {
                Hashtable hT = exeProjInfo.get(i);
                outList.add(new Long((String) hT.get("PROJECTID")));
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        return outList;
    }

    /**
     * 获得我关注的项目
     * 
     * @param conn
     *            数据库连接
     * @param userId
     *            用户ID
     * @return 返回的项目ID
     * @throws Exception
     */
    private List<Long> getFocusProject(DBManager conn, int userId) throws Exception
    {
        StringBuffer sqlB = new StringBuffer();
        sqlB
                .append(
                        "select distinct a.objectid from wk_monitorscope a, wk_mainpage b where a.tagid=b.tagid and typeid=1 and userid='")
                .append(userId).append("' ");
        List<Long> outList = new ArrayList<Long>();
        try
        {
            Vector<Hashtable> exeProjInfo = conn.executeQueryVector3(sqlB.toString());
            for (int i = 0; i < exeProjInfo.size(); i++)
            {
                Hashtable hT = exeProjInfo.get(i);
                outList.add(new Long((String) hT.get("OBJECTID")));
            }
        }
        catch (Exception e)
        {
            throw e;
        }
        return outList;
    }

}
