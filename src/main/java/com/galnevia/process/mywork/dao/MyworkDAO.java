/*
 * Reads and writes a user's project assignments, weekly timesheets, approval queues and workflow
 * items through the DBManager given to the constructor, building each SQL statement as text. Read
 * paths such as getMyTaskList, getMyTimeSheetList and getApprovalTimesheetList run one main query,
 * combine it with helper maps from getprojectinfo, getTaskinfo and getTaskForecastfinish, and then
 * fill MyTimesheetVO trees day by day from wk_timesheetdetail rows. Write paths such as
 * saveTimeSheet, submitTimeSheet, approvalTimesheet, addTimesheet and delTimeSheet collect their
 * statements in a list and pass it to dbm.executeBatch. Settings come from the shared SystemPara
 * and DictionaryPara parameter objects and from cfg_system and CFG_DICTIONARYPARA rows.
 * getTaskAssignDate writes the public fields ssstartdate and ssenddate, and getMyTaskList reads
 * them right after each call, so interleaved calls on one instance would overwrite each other's
 * dates.
 */
package com.galnevia.process.mywork.dao;
import com.galnevia.business.configmanager.SystemConfig;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.mywork.vo.MyTaskVO;
import com.galnevia.process.mywork.vo.MyTimesheetVO;
import com.galnevia.process.mywork.vo.ProjectResVO;
import com.galnevia.process.wbs.task.dao.TaskManageDAO;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;

import java.sql.ResultSet;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import org.jdom.Element;
import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.StringUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.linkalm.LifeCycleLinkFactory;
import com.galnevia.linkalm.defect.IBug;
import com.galnevia.process.mywork.vo.MyApprovalTimesheetVO;
import com.galnevia.process.mywork.vo.MyProjectTimesheetVO;
import com.galnevia.process.mywork.vo.MyTaskTimesheetVO;
import com.galnevia.process.mywork.vo.MyWorkflowVO;
import com.galnevia.process.mywork.vo.ProjectTaskVO;
import com.galnevia.process.resource.dao.ResteamMgrDAO;
import com.galnevia.process.resource.vo.TeamMemberVO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.timesheet.dao.TimeSheetApprover;
import com.galnevia.process.wbs.phase.vo.PhaseVO;
import com.galnevia.process.wbs.project.dao.ProjectDAO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.process.wbs.task.ExactWBS;
import com.galnevia.process.wbs.task.TaskManager;
import com.galnevia.process.wbs.task.VPWBSTimesheet;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.vo.FlowListVO;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

/**
 * 我的工作相关的一组数据处理的方法
 */
/**
 * my work dao
 *
 */

// Data access for a user's work items, timesheets and project assignments.
@SuppressWarnings({"rawtypes", "unchecked"})
public class MyworkDAO {
    /** Logger */
    private ILogger log = LoggerManager.getInstance().create(
        MyworkDAO.class.getName());
    
    /**
     * Plan start/end date of the task assignment last read by getTaskAssignDate.
     */
    public Date ssstartdate, ssenddate;
    
    /** 数据库管理对象 */
    private DBManager dbm;
    
    /**
     * 构造方法
     */
    public MyworkDAO(DBManager dbm) {
        // Every read, update and batch in this class goes through this one DBManager. Nothing here
        // closes it, so its lifetime and any transaction it holds stay with whoever created it.
        this.dbm = dbm;
    }
    
    /**
     * get defined worktime userdefines list
     */
    public List getWorktimeUserdefines() throws SQLException, Exception {
        // Selects the dictionary entries of type WORKTIME_USERDEFINE that are switched on
        // (PARAVALUE 'TRUE') and have a description, joined to the dictionary config by display
        // name. executeQueryVector3 yields one Hashtable per row keyed by upper-case column names,
        // which initWorktimeUserdefines then enriches.
        return initWorktimeUserdefines(dbm
                        .executeQueryVector3("select cdc.PARATYPENAME,cdp.DESCRIPTION  from CFG_DICTIONARYPARA cdp  ,cfg_dictionaryconfig cdc where 1=1  and cdp.PARAVALUE='TRUE'  and cdc.displayname= cdp.PARANAME and cdp.description is not null and cdp.paratypename='WORKTIME_USERDEFINE'"));
    }

    // Enriches the row Hashtables in place and returns a new list holding those same objects. Rows
    // with a blank description are dropped, so the result can be shorter than the input.
    private List initWorktimeUserdefines(List l) {
        List returnList = new ArrayList();
        DictionaryPara dictionaryPara = (DictionaryPara) ParameterManager
                .getInstance().getPara("DictionaryPara");
        for (int i = 0; i < l.size(); i++) {
            Hashtable h = (Hashtable) l.get(i);
            String ptype1 = (String) h.get("PARATYPENAME");
            String description = (String) h.get("DESCRIPTION");

            // Besides what the SQL non-null test already removes, this also drops descriptions
            // made only of spaces.
            if(description == null || description.trim().equals(""))
                continue;

            // Puts under key "Element" a JDOM element named UserList, with the description as its
            // name attribute and the fixed text "nd1" as its before attribute.
            h.put("Element", new Element("UserList").setAttribute("name",
                    description).setAttribute("before", "nd1"));

            String tid = "";
            String tvalue = "";
            // The row's PARATYPENAME names another dictionary type whose entries are the allowed
            // choices. Their display names go into tvalue and their stored values into tid, in one
            // pass, so position k of one string matches position k of the other.
            List t = dictionaryPara.getValue(ptype1);
            for (int j = 0; j < t.size(); j++) {
                ParaInfo info = (ParaInfo)t.get(j);
                // Only the first entry is added without a "|" prefix. Entries (Alpha,1), (Beta,2),
                // (Gamma,3) give tvalue "Alpha|Beta|Gamma" and tid "1|2|3"; a type with no entries
                // leaves both as "".
                if (j == 0) {
                    tvalue += info.name;
                    tid += info.value;
                } else {
                    tvalue += ("|" + info.name);
                    tid += ("|" + info.value);
                }
            }
            // Both keys are put even when their strings are empty, so every returned row carries
            // tid and tvalue.
            h.put("tid", tid);
            h.put("tvalue", tvalue);
            returnList.add(h);
        } 
        return returnList;
    }
    
    /**
     * 根据系统参数取MSPMode label
     */
    public int getMSPMode() {
        // The whole SystemInfo list is walked, but each pass overwrites mspmode, so only the last
        // entry counts. An empty list returns 0.
        SystemPara ps = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
        List l = ps.getAllValue();
        int mspmode = 0;
        for (int i=0; i<l.size(); i++) {
            SystemInfo one = (SystemInfo)l.get(i);
            // Integer.valueOf throws NumberFormatException when the stored text is not a whole
            // number, and that exception reaches the caller.
            mspmode = Integer.valueOf(one.mspmode);
        }
        return mspmode;
    }
    
    /**
     * 根据系统设置获取Timesheet Mode
     */
    public int getTimesheetMode() {
        // Same last-entry-wins scan as getMSPMode, reading the timesheetmode setting instead.
        SystemPara systemPara = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
        List l = systemPara.getAllValue();
        int mode = 0;
        for (int i= 0; i< l.size(); i++) {
            SystemInfo info = (SystemInfo)l.get(i);
            mode = Integer.valueOf(info.timesheetmode);
        }
        // A stored mode 3 is reported as 1, so callers of this method never see 3. Values 0, 1, 2
        // and 4 pass through unchanged.
        if (mode == 3) {
            mode = 1;
        }
        return mode;
    }
    
    // Returns the effortmode of the last SystemInfo entry, or 0 when there is none. Unlike
    // getTimesheetMode, no value is remapped.
    public int getEffortMode() {
        SystemPara systemPara = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
        List l = systemPara.getAllValue();
        int mode = 0;
        for (int i= 0; i< l.size(); i++) {
            SystemInfo info = (SystemInfo)l.get(i);
            mode = Integer.valueOf(info.effortmode);
        }
        return mode;
    }
    
    /**
     * 根据系统设置获取timesheet approval Mode
     */
    public int getTimesheetapprovalMode() {
        // Returns the timesheet approval mode of the last SystemInfo entry, or 0 when the
        // parameter list is empty.
        SystemPara systemPara = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
        List l = systemPara.getAllValue();
        int mode = 0;
        for (int i= 0; i< l.size(); i++) {
            SystemInfo info = (SystemInfo)l.get(i);
            mode = Integer.valueOf(info.timesheetapprovalmode);
        }
        return mode;
    }
    
    /**
     * 根据系统设置获取hoursofday
     */
    public double getHoursofday() {
        // Parses the hours-of-day setting with Double.valueOf: "7.5" returns 7.5, and an empty
        // list returns 0.0. Text that does not parse throws NumberFormatException.
        SystemPara systemPara = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
        List l = systemPara.getAllValue();
        double hoursofday = 0.00d;
        for (int i= 0; i< l.size(); i++) {
            SystemInfo info = (SystemInfo)l.get(i);
            hoursofday = Double.valueOf(info.hoursofday);
        }
        return hoursofday;
    }
    // Same last-entry-wins pattern for the hours-per-week setting.
    public double getHourofweek() {
        SystemPara systemPara = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
        List l = systemPara.getAllValue();
        double hourofweek = 0.00d;
        for (int i= 0; i< l.size(); i++) {
            SystemInfo info = (SystemInfo)l.get(i);
            hourofweek = Double.valueOf(info.hourofweek);
        }
        return hourofweek;
    }
    
    /**
     * 取得用户的项目列表及其已分配任务
     * @param userid 用户ID
     * @param sdate 开始日期
     * @param edate 结束日期
     * @param isSimpleTimesheet 是否简化模式
     */
    public ArrayList getMyTaskList(int userid, Date sdate, Date edate, boolean isSimpleTimesheet) throws Exception {
        
        // Builds the user's projects for the period in three steps. getMyProjectList gives the
        // projects, TaskManageDAO loads each usable project's tasks, and getTaskAssignDate marks
        // the tasks that carry a submitted assignment for this user.
        TaskManageDAO dao = new TaskManageDAO();
        // The dates are turned into date-only strings because getMyProjectList splices them into
        // SQL through DateUtil.convertDate. The list it returns already omits status -1 projects
        // and repeated project ids.
        ArrayList projectList = getMyProjectList(userid, DateUtil2.toString(sdate, false), DateUtil2.toString(edate, false), isSimpleTimesheet, null);

        for(Iterator j = projectList.iterator(); j.hasNext();)
        {
            MyTaskVO mtvo = (MyTaskVO)j.next();
            // Only status 1 projects get task lists. Status 0 and 2 projects stay in the returned
            // list with no tasks, so the caller can still show the pending or refused request.
            if(mtvo.status == 1)
            {
                ArrayList tasklist = dao.getTaskList(dbm, mtvo.projectid);
                // Simple mode sets the whole task list; otherwise the overload that also receives
                // sdate and edate is used.
                if(isSimpleTimesheet)//简化模式
                    mtvo.setTasklist(tasklist);
                else
                    mtvo.setTasklist(tasklist, sdate, edate);
                TaskInfoVO task = null;
                for(Iterator tk = mtvo.getTasklist().iterator(); tk.hasNext();)
                {
                    task = (TaskInfoVO)tk.next();
                    // Only tasks with metatype 0 are checked for an assignment. Other tasks stay
                    // in the list but are never marked as assigned.
                    if(task.metatype != 0)
                    continue;
                    // getTaskAssignDate returns the approval status and leaves the plan dates in
                    // the shared fields. Those fields are copied right after the call, before the
                    // next task's call can overwrite them.
                    int assignstat = getTaskAssignDate(userid, mtvo.projectid, task.getTaskID(), null, null);
                    Date ivStartDate = ssstartdate;
                    Date ivEndDate = ssenddate;
                    // -1 means no submitted assignment row was found. In that case the dates just
                    // copied may be left over from an earlier task, and they are not used.
                    if(assignstat != -1)
                    mtvo.addAssignedTask(task.getTaskID(), ivStartDate, ivEndDate, assignstat);
                }
            }
        }
        
        // Returns the same list getMyProjectList produced, now carrying task lists and assignment
        // marks.
        return projectList;
    } 
    
    /**
     * 取得任务分配的计划起止日期(存入ssstartdate/ssenddate)及审批状态
     * @param userid 用户ID
     * @param projectid 项目ID
     * @param taskid 任务ID
     * @return 审批状态, 无分配时为-1
     */
    public int getTaskAssignDate(int userid, long projectid, long taskid, Date startDate, Date endDate) throws Exception{
        // Looks up the user's assignment on one task of one project. Only rows with submitstatus 1
        // count, so a saved but unsubmitted assignment reads as absent and yields -1.
        StringBuffer sql = new StringBuffer();
        int assignstatus = -1;
        sql.append("select planstartdate, planenddate, approvalstatus");
        sql.append(" from tk_assignment");
        sql.append(" where userid = " + userid);
        sql.append(" and taskid = " + taskid);
        sql.append(" and projectid = " + projectid);
        sql.append(" and submitstatus = 1");
        log.debug(sql);
        ResultSet rst = null;
        try {
            rst = dbm.read(sql.toString());
            // If several assignment rows match, only the first one the database returns is used.
            if(rst.next())
            {
                // getDate returns java.sql.Date values, so the time of day is dropped. When no row
                // matches, both fields keep what the previous call left.
                ssstartdate = rst.getDate(1);
                ssenddate = rst.getDate(2);
                assignstatus = rst.getInt(3);
            }
        } catch(SQLException ex) {
            // The SQL error is printed, logged at fatal level and rethrown unchanged, the same
            // handling the other query methods in this class use.
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
        rst.close();
        return assignstatus;
    }
    
    /**
     * 取得用户的Project List
     * @param userid 用户ID
     * @param sdate 开始日期, 格式yyyy-MM-dd
     * @param edate 结束日期, 格式yyyy-MM-dd
     * @param isSimpleTimesheet 是否简化模式
     * @param ipjname 项目名称过滤条件
     */
    private ArrayList getMyProjectList(int userid, String sdate, String edate, boolean isSimpleTimesheet, String ipjname) throws SQLException{
        //定义LIST和一些公用变量
        ArrayList result = new ArrayList();
        // Holds project ids as strings so that a project reached through several assignment rows,
        // or both directly and as a child project, is returned only once.
        ArrayList pjids = new ArrayList();
        MyTaskVO vo = null;
        DateUtil dateUtil = new DateUtil();
        StringBuffer sql = new StringBuffer();
        sql.append("select A.approvalstatus, A.ismatch, C.isselfmanage, B.projectid, B.projectname, B.planstartdate, B.planenddate, B.description, B.isopitem, A.planstartdate as pjassSta, A.planenddate as pjassEnd,B.timesheetmode,B.tracktype effortmode");
        // priname takes one user holding a principal role on the project; rownum=1 keeps a single
        // match when there are several. parentname is the name of the live parent project and is
        // null when there is none.
        sql.append(""+
        	",(select ou.username from PJ_PROJECTACCESS pp,org_userinfo ou where roleid in (select roleid from org_role where PRINCIPAL=1 and delflag=0) and ou.userid=pp.userid and projectid=B.projectid and rownum=1) priname"+
        	",(select projectname from pj_baseinfo where delflag=0 and projectid=b.parentprojectid) parentname"+
        	",B.projectcode");
        sql.append(" from pj_assignment  A, pj_baseinfo  B, org_userinfo  C");
        sql.append(" where A.userid = " + userid);
        sql.append(" and C.userid = A.userid ");
        // A project row matches either the assigned project itself or any project whose parent is
        // the assigned project. An assignment to a parent therefore also lists its child projects.
        sql.append(" and (B.projectid = A.projectid");
        sql.append(" or B.parentprojectid = A.projectid)");
        // Keeps projects whose plan overlaps the period: they start on or before edate and end on
        // or after sdate. For a period of days 1..7, a project running days 5..20 is kept and one
        // ending on day 0 is dropped. Simple mode skips this filter.
        if(!isSimpleTimesheet)//按日期范围过滤
        {
            sql.append(" and (");
            sql.append("B.planstartdate <= " + dateUtil.convertDate(edate) + "" +
                    " and B.planenddate >= " + dateUtil.convertDate(sdate) + "");
            sql.append(")");
        }
        // The project name filter is a contains match. Single quotes are doubled so a name such as
        // O'Neil stays inside the SQL literal.
        if (ipjname != null && ipjname.length() >0) {
            sql.append(" and B.projectname like '%" + ipjname.replace("'", "''") + "%'");
        }
        log.debug(sql);
        ResultSet rst = null;
        try {
            rst = dbm.read(sql.toString());
            //将结果集添加到LIST
            while(rst.next())
            {
                vo = new MyTaskVO();          
                // Status comes from approvalstatus, ismatch and isselfmanage. 2/1/1 gives 0, 3/1/1
                // gives 2, any other row with approvalstatus 2, 4 or 0 gives -1, and everything
                // else gives 1. For example, approvalstatus 3 with ismatch 0 gives 1, and
                // approvalstatus 2 with ismatch 0 gives -1.
                if(rst.getInt(1) == 2 && rst.getInt(2) == 1 && rst.getInt(3) == 1){
                    vo.status = 0;
                }
                else if(rst.getInt(1) == 3 && rst.getInt(2) == 1 && rst.getInt(3) == 1)
                    vo.status = 2;
                else if(rst.getInt(1) == 2 || rst.getInt(1) == 4 || rst.getInt(1) == 0)
                    vo.status = -1; //ignored
                else
                    vo.status = 1; //normal
                vo.projectid = rst.getLong(4);

                vo.planstartdate = rst.getDate(6);
                vo.planenddate = rst.getDate(7);

                // A null description becomes "" so views can print it without a check.
                vo.description = rst.getString(8) == null ? "" : rst.getString(8);
                vo.projecttype = rst.getInt(9);
                
                // These columns are read by label because they follow the positional ones in the
                // select list.
                vo.principal = rst.getString("priname");
                vo.parentprojectname = rst.getString("parentname");
                vo.pjname = rst.getString("projectname");
                vo.projectcode = rst.getString("projectcode");

                int effortmode = rst.getInt("effortmode");
                int timesheetmode = rst.getInt("timesheetmode");
                // Appends a message-file suffix that tells how the project takes reports. Modes 2
                // and 4 also tell whether effortmode is 2, mode 1 has a single suffix, and any
                // other mode keeps the bare name; pjname always keeps the unsuffixed name.
                if(timesheetmode==2 && effortmode ==2)
                    vo.projectname =rst.getString(5)+"(" +SystemConfig.getMsg("baogongdaorenwu")+","+SystemConfig.getMsg("自动跟踪")+")";
                else if(timesheetmode==2 && effortmode !=2)
                    vo.projectname =rst.getString(5)+"(" +SystemConfig.getMsg("baogongdaorenwu")+","+SystemConfig.getMsg("手动跟踪")+")";
                else  if(timesheetmode ==1)
                    vo.projectname =rst.getString(5)+"(" +SystemConfig.getMsg("报工到项目")+")";
                else  if (timesheetmode ==4&& effortmode ==2)
                    vo.projectname =rst.getString(5)+"(" +SystemConfig.getMsg("报工到项目和任务")+","+SystemConfig.getMsg("自动跟踪")+")";
                else  if (timesheetmode ==4&& effortmode !=2)
                    vo.projectname =rst.getString(5)+"(" +SystemConfig.getMsg("报工到项目和任务")+","+SystemConfig.getMsg("手动跟踪")+")";
                else
                    vo.projectname =rst.getString(5);
                
                // These are the plan dates of the user's own project assignment, as opposed to the
                // project plan dates read above.
                vo.setAssignPlanStartDate(rst.getDate("pjassSta"));
                vo.setAssignPlanEndDate(rst.getDate("pjassEnd"));
                vo.setTimesheetmode(timesheetmode);
                vo.setEffortmode(effortmode);
                // The first row of each project id that is not status -1 wins. A -1 row is neither
                // kept nor recorded, so a later row for the same project with another status can
                // still be returned.
                if(vo.status != -1 && !pjids.contains(String.valueOf(vo.projectid))){
                    result.add(vo);
                    pjids.add(String.valueOf(vo.projectid));
                }
            }
        } catch(SQLException ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
        
        rst.close();
        return result;
    }
    
    /**
     * 取得项目与用户的提交及确认状态
     * @param userid 用户ID
     * @param projectid 项目ID
     */
    private int getResAssignStat(int userid, long projectid) throws Exception{
        // 2 when a named request (ismatch 1) awaits the user, else 3 when one was refused; 0 when neither.
        int appstatus = 0;
        StringBuffer sql = new StringBuffer();
        sql.append("select approvalstatus from pj_assignment ");
        sql.append(" where projectid = " + projectid);
        sql.append(" and userid = " + userid);
        sql.append(" and ismatch = 1");
        sql.append(" and approvalstatus in (2,3) order by approvalstatus");
        log.debug(sql);
        ResultSet rst = null; 
        try {
            rst = dbm.read(sql.toString());
            if(rst.next()){
                appstatus = rst.getInt(1);
            }
        } catch(SQLException ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
        rst.close();
        return appstatus;
    }
    
    /**
     * 核准资源请求, 或回退资源请求
     * @param userid 用户ID
     * @param projectid 项目ID
     * @param isverify true为核准, false为回退
     * @param comments 备注
     */
    public boolean verifyResReq(int userid, long projectid, boolean isverify, String comments) throws Exception{
        // Approval is allowed from status 2 or 3; refusal only from 2. In every other case the
        // method returns false before any SQL runs. For example, a request already refused (3) can
        // still be approved, but refusing it again returns false.
        int appstatus = getResAssignStat(userid, projectid);
        int applyvalue = 0;
        if(isverify){
            if(appstatus == 2 || appstatus == 3)
                applyvalue = 1;
            else return false;
        } else {
            if(appstatus == 2)
                applyvalue = 3;
            else return false;
        }
        // The modify time keeps hours and minutes because DateUtil2.toString is called with true
        // here, unlike the date-only calls elsewhere.
        Date modifydate = Calendar.getInstance().getTime();
        StringBuffer sql = new StringBuffer();
        sql.append("update pj_assignment set ");
        sql.append(" approvalstatus = " + applyvalue);
        sql.append(" , modifydate = " + DateUtil.convertDate(DateUtil2.toString(modifydate, true)) + "");
        sql.append(" , modifyperson = " + userid);
        // The remark column is written only for a non-blank comment, so refusing without a comment
        // leaves any earlier remark in place.
        if(comments != null && !comments.trim().equals("")){
            comments = comments.replace("'", "''");
            sql.append(" , remark = '" + comments + "'");
        }
        // Approving copies the request's forecast dates into the plan dates; refusing leaves the
        // plan dates as they were.
        if(isverify){
            sql.append(" , planstartdate = forecaststartdate");
            sql.append(" , planenddate = forecastenddate");
        }
        // Only the named requests (ismatch 1) of this project and user in the status the check allowed
        // are updated; a team's assignment to a virtual requirement awaits the project's answer.
        sql.append(" where projectid = " + projectid);
        sql.append(" and userid = " + userid);
        sql.append(" and ismatch = 1");
        // The status filter repeats the check above, so rows whose status changed between the
        // check and this update are not touched.
        sql.append(" and approvalstatus " + (isverify ? "in (2,3)" : "= 2"));
        log.debug(sql);
        try{
            dbm.update(sql.toString());
        } catch(SQLException ex) { 
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
        // Returns true whenever no exception occurs; the number of updated rows is not checked.
        return true;
    }
    
    /**
     * 取得项目的人员列表.
     * @param projectid 项目ID
     */
    public ArrayList getProjectRes(long projectid) throws Exception{
        ArrayList result = new ArrayList();
        StringBuffer sql = new StringBuffer();
        // Lists only assignments with submitstatus 1, one entry per assignment row, joined to the
        // user for name and description.
        sql.append("select A.approvalstatus, B.username, B.description,B.userid from pj_assignment  A, org_userinfo  B ");
        sql.append(" where A.projectid = " + projectid);
        sql.append(" and A.submitstatus = 1");
        sql.append(" and B.userid = A.userid");
        log.debug(sql);
        ResultSet rst = null; 
        ProjectResVO vo = null;
        try {
            rst = dbm.read(sql.toString());
            while(rst.next()){
                vo = new ProjectResVO();
                // Any approvalstatus other than 1 is shown as 0, so pending, refused and withdrawn
                // rows look the same to the caller.
                vo.status = (rst.getInt(1) == 1) ? 1 : 0;
                vo.username = rst.getString(2);
                vo.description = rst.getString(3) == null ? "" : rst.getString(3);
                vo.userid=rst.getInt(4);
                result.add(vo);
            }
        } catch(SQLException ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
        rst.close();
        return result;
    }
    
    /**
     * 取得mytimedata
     * @param spsDate 开始日期
     * @param epsDate 结束日期
     * @param isFinal 为true时取审核用的记录
     * @param appmode 传给审核记录查询的模式
     */
    private MyTimesheetVO getTimeSheetRec(int userid, Date spsDate, Date epsDate, boolean isFinal, int appmode) throws Exception{
        MyTimesheetVO detail;
        // With isFinal set, the approval view is built from the submitted b* values, and appmode
        // can narrow it further. Otherwise the user's own editable view is built. Both calls pass
        // -1 as the flag filter, which those methods apply only for values above 0.
        if (isFinal) {
            detail = getResApprovalTimeSheetRec(userid, spsDate, epsDate, -1, isFinal, appmode);
        }else
        detail = getTimeSheetRec(userid, spsDate, epsDate, -1, isFinal);
        
        return detail;
    }
    
    private void buildTimeInclude(String date1,String date2,StringBuffer sql,String startdate,String enddate) {
        // Appends " and (...)" that holds when the span date1..date2 touches startdate..enddate:
        // date1 falls inside the period, date2 falls inside it, or date1 is before the start while
        // date2 is after the end. Only date1 is cut to the day. For days 1..7, a task on days
        // 3..10 meets the first test, -2..4 the second, and 0..9 the third.
        String t_date1 = " to_date(to_char("+date1+",'yyyy-MM-dd'),'yyyy-MM-dd') ";
        sql.append(" and ( " +
                "("+ t_date1 +" >= to_date('" + startdate + "','yyyy-MM-dd') and "+ t_date1 +" <= to_date('" + enddate + "','yyyy-MM-dd'))" +
                " or ("+date2+" >= to_date('" + startdate + "','yyyy-MM-dd') and "+ date2 +" <= to_date('" + enddate + "','yyyy-MM-dd'))" +
                "or ("+date2+" >= to_date('" + enddate + "','yyyy-MM-dd') and "+ t_date1 +" <= to_date('" + startdate + "','yyyy-MM-dd'))" + 
                " )");
    }
    
    private String buildTimeIncludeSql(String date1,String date2,String startdate,String enddate) {
        StringBuffer sql = new StringBuffer();
        String t_date1 = " to_date(to_char("+date1+",'yyyy-MM-dd'),'yyyy-MM-dd') ";
        // Same overlap condition as buildTimeInclude, returned as a bare parenthesized expression
        // without the leading " and ", so callers can place it anywhere in a where clause.
        // startdate and enddate must be yyyy-MM-dd strings.
        sql.append(
                " ( ("+ t_date1 +" >= to_date('" + startdate + "','yyyy-MM-dd') and "+ t_date1 +" <= to_date('" + enddate + "','yyyy-MM-dd'))" +
                " or ("+date2+" >= to_date('" + startdate + "','yyyy-MM-dd') and "+ date2 +" <= to_date('" + enddate + "','yyyy-MM-dd'))" +
                "or ("+date2+" >= to_date('" + enddate + "','yyyy-MM-dd') and "+ t_date1 +" <= to_date('" + startdate + "','yyyy-MM-dd'))" +
                " )");
        return sql.toString();
    }

    /**
     * 根据传入的用户id、起始日期、结束日期、任务报工标志和是否仅包含已提交报工，
     * 获取该人在这段日期报工所需的结构数据
     *
     * @param p_userid 用户id
     * @param p_startdate 起始日期
     * @param p_enddate 结束日期
     * @param p_timesheetmode 大于0时，仅包含内部项目或任务报工标志等于该值的报工记录
     * @param p_onlyshowassign 是否仅包含已提交明细的报工记录
     * @return 该人在这段日期的报工结构
     * @throws Exception
     */
    private MyTimesheetVO getTimeSheetRec(int p_userid, Date p_startdate, Date p_enddate, int p_timesheetmode, boolean p_onlyshowassign) throws Exception {
        // Start time for the elapsed-time log lines below; _2, _3 and _4 are all measured from
        // this same point.
        long _1 = System.currentTimeMillis();
        log.info("userid="+p_userid + "  getTimeSheetRec start   "+ System.currentTimeMillis());
  	MyTimesheetVO theTimeSheet = new MyTimesheetVO();
        theTimeSheet.userid = p_userid;
        StringBuffer p_SQL = new StringBuffer();
        // The four union-all branches are wrapped in one outer select so a single order by sorts
        // them together. Every branch must keep the same number and order of columns, and the
        // r1..r27 aliases line them up.
        p_SQL.append("select ttttt.* from (");
        //查询该人的报工数据
        p_SQL.append("select B.taskid r1, B.taskname r2, A.completepercent r3, A.forecastremainwork r4, A.forecastfinish r5, A.remark r6, A.submitstate r7, A.approvalstate r8, A.timesheetid r9, C.projectid r10, C.projectname r11, D.username r12, C.isopitem r13,a.taskPhase r14,a.taskType r15,C.effortmode r16,C.timesheetmode r17,B.planstartdate r18,B.planenddate r19,C.isopitem r20");
        p_SQL.append(",D.userid r24,C.sequencekey r25,B.wbscode r26,C.projectcode r27,WORKTIME_USERDEFINE01,WORKTIME_USERDEFINE02,WORKTIME_USERDEFINE03,WORKTIME_USERDEFINE04,WORKTIME_USERDEFINE05,WORKTIME_USERDEFINE06,WORKTIME_USERDEFINE07,WORKTIME_USERDEFINE08,WORKTIME_USERDEFINE09,WORKTIME_USERDEFINE10,ta.userid tauserid, decode(C.effortmode,2,2,C.tracktype) tracktype from wk_timesheet A, tk_baseinfo B, pj_baseinfo C, org_userinfo D,tk_assignment ta");
        p_SQL.append(" where C.projectid = A.projectid");
        // The (+) marker makes these outer joins, so a timesheet still appears when its task row
        // is gone or the user has no assignment on the task.
        p_SQL.append(" and ta.taskid(+)= A.taskid ");
        p_SQL.append(" and ta.userid(+)=A.userid "); 
        p_SQL.append(" and A.userid = "+p_userid);
        p_SQL.append(" and B.taskid(+) = A.taskid");
        // With p_onlyshowassign, only timesheets with at least one submitted detail day are kept,
        // and projects with isopitem 2 are left out.
        if (p_onlyshowassign ==true) {
            p_SQL.append(" and exists (select wwwd.timesheetid from wk_timesheetdetail wwwd where wwwd.timesheetid = A.timesheetid and wwwd.submitstate = 1)");
            p_SQL.append(" and C.isopitem <> 2");
        }
        // The period must match exactly on both ends, not just overlap, so a timesheet stored with
        // other week boundaries is not found.
        p_SQL.append(" and A.timestartdate = " + DateUtil.convertDate(DateUtil2.toString(p_startdate, false)));
        p_SQL.append(" and A.timeenddate = " +DateUtil.convertDate(DateUtil2.toString(p_enddate, false)));
        // The callers in this class pass -1, so this timesheetflag filter is not applied on their
        // paths.
        if (p_timesheetmode >0) {
    		p_SQL.append(" and (C.isopitem = 2 or B.timesheetflag = " + p_timesheetmode + ")");
        }
        p_SQL.append(" and D.userid(+)= A.userid");
          p_SQL.append(" ");
        p_SQL.append("union all");
        p_SQL.append(" ");
        //查询所有被指派的任务
        p_SQL.append("select B.taskid r1,B.taskname r2,0 r3,0 r4,null r5,'' r6,0 r7,0 r8,0 r9,C.projectid r10,C.projectname r11,D.username r12,C.isopitem r13,0 r14,0 r15,C.effortmode r16,");
        p_SQL.append("C.timesheetmode r17,B.planstartdate r18,B.planenddate r19,C.isopitem r20");
        p_SQL.append(",D.userid r24,C.sequencekey r25,B.wbscode r26,C.projectcode r27,null,null,null,null,null,null,null,null,null,null,A.userid tauserid,decode(C.effortmode,2,2,C.tracktype) tracktype");
        p_SQL.append(" from tk_assignment A, tk_baseinfo B, pj_baseinfo C, org_userinfo D ");
        p_SQL.append("where B.ctlstat=0 and (C.TIMESHEETMODE = 2 or C.TIMESHEETMODE = 4) and D.userid = A.userid "); 
        // Restricts to ordinary tasks. timesheetflag 0 leaves out the ad-hoc tasks that
        // insTimesheetTask creates with flag 1, and tasktypeid, metatype and ctlstat must all be
        // 0.
        p_SQL.append(" and B.timesheetflag = 0 and B.tasktypeid=0 and B.metatype=0 ");
        p_SQL.append(" and A.projectid(+) = B.projectid ");
        p_SQL.append(" and A.taskid(+) = B.taskid ");
        // Tasks that already have a timesheet for this exact period are excluded, so they are not
        // listed both here and in branch one.
        p_SQL.append(" and B.taskid not in(select taskid from wk_timesheet ");
        p_SQL.append(" where timestartdate = " + DateUtil.convertDate(DateUtil2.toString(p_startdate, false)));
            p_SQL.append(" and timeenddate = " + DateUtil.convertDate(DateUtil2.toString(p_enddate, false)));
        p_SQL.append(" and userid = " + p_userid + ") ");
        p_SQL.append(" and A.userid = " +p_userid +" ");
        p_SQL.append(" and A.approvalstatus = 1 and B.DELFLAG=0 ");
        // The task plan must overlap the period. The not-in clause that follows then drops any
        // task that is the parent of a live task, so only leaf tasks are offered.
        buildTimeInclude("B.planstartdate", "B.planenddate", p_SQL, DateUtil2.toString(p_startdate, false), DateUtil2.toString(p_enddate, false));
        p_SQL.append(" and C.projectid(+)= B.projectid ");
        //仅处理非摘要任务
        p_SQL.append(
         " and B.taskid not in ("
       + "select distinct tb.parenttaskid from tk_baseinfo tb where tb.delflag=0 and tb.parenttaskid is not null "
       + ") ");
        p_SQL.append("  ");
        //第三个union all
        p_SQL.append("union all"); 
        p_SQL.append(" ");
        //查询用户参与项目中没有指派的任务
        p_SQL.append("select B.taskid r1,B.taskname r2,0 r3,0 r4,null r5,'' r6,0 r7,0 r8,0 r9,C.projectid r10,C.projectname r11,'' r12,C.isopitem r13,0 r14,0 r15,C.effortmode r16,C.timesheetmode r17,B.planstartdate r18,B.planenddate r19,C.isopitem r20 ,null r24,C.sequencekey r25,B.wbscode r26,C.projectcode r27,null,null,null,null,null,null,null,null,null,null");
        p_SQL.append(",0 tauserid,decode(C.effortmode,2,2,C.tracktype) tracktype from  tk_baseinfo B, pj_baseinfo C  "); 
        p_SQL.append(" where  B.ctlstat=0 and (C.TIMESHEETMODE = 2 or C.TIMESHEETMODE = 4) and C.effortmode!=2");//没有指派的任务
        p_SQL.append(" and B.timesheetflag = 0  and B.tasktypeid=0  and B.metatype=0 ");
        // A task assigned to anyone is excluded here; such a task reaches the user only through
        // branch two, and only when it is assigned to him.
        p_SQL.append("and not exists (select distinct ta.taskid from tk_assignment ta where ta.taskid=B.TASKID) ");
         // Unlike branch two, this exclusion considers any timesheet of the user whose end date
         // falls inside the period, not only an exact period match.
         p_SQL.append(" and not exists (select distinct wtmp.taskid from WK_TIMESHEET  wtmp where wtmp.taskid=B.taskid and wtmp.userid="+p_userid); 
         p_SQL.append(" and wtmp.timeenddate <= " + DateUtil.convertDate(DateUtil2.toString(p_enddate, false)));
         p_SQL.append(" and wtmp.timeenddate >= " + DateUtil.convertDate(DateUtil2.toString(p_startdate, false)) + ")");
        p_SQL.append(" and B.DELFLAG=0 AND B.taskid in (");
        //计算用户所有的参与的项目中的任务
        p_SQL.append(" select taskid from tk_baseinfo where projectid in (select distinct pj1.projectid from pj_assignment pj1 where pj1.userid="+p_userid+")");
        p_SQL.append(") ");
        // Any task that is the parent of some other task is excluded, counting deleted children
        // too, whereas branch two counts only children with delflag 0.
        p_SQL.append(" and not exists (");
        //排除摘要任务
        p_SQL.append(
         "select distinct tb.parenttaskid from tk_baseinfo tb where tb.parenttaskid=B.taskid and tb.parenttaskid is not null "
       + ") ");
        // Project is inner-joined here, unlike the outer joins of branch two.
        p_SQL.append(" and C.projectid = B.projectid");
        buildTimeInclude("B.planstartdate", "B.planenddate", p_SQL, DateUtil2.toString(p_startdate, false), DateUtil2.toString(p_enddate, false));
          p_SQL.append("  ");
        
        p_SQL.append(" union all "); 
        p_SQL.append("  ");
        //第四个union all  获取用户参与的报工到项目的项目
        p_SQL.append("select 0 r1,'' r2,0 r3,0 r4,null r5,'' r6,0 r7,0 r8,0 r9,pb.projectid r10,pb.projectname r11,ou.username r12,pb.isopitem r13,0 r14,0 r15,pb.effortmode r16,");
        p_SQL.append(" pb.timesheetmode r17,pb.planstartdate r18,pb.planenddate r19,pb.isopitem r20");
        p_SQL.append(",ou.userid r24,pb.sequencekey r25,'' r26,'' r27,null,null,null,null,null,null,null,null,null,null,0 tauserid,decode(pb.effortmode,2,2,pb.tracktype) tracktype");
        p_SQL.append(" from pj_assignment pa, pj_baseinfo pb, org_userinfo ou");
        p_SQL.append(" where 1=1 and pa.userid = ou.userid AND pb.DELFLAG=0 and ( pb.projectid=pa.projectid or (pb.type=3 and pb.parentprojectid=pa.projectid))and pb.isopitem=0 and (pb.timesheetmode=1 or pb.timesheetmode=4)");
        // The user id is written as a quoted literal here, while the other branches use a bare
        // number.
        p_SQL.append(" and pa.userid= '" + p_userid + "'");
        buildTimeInclude(" pb.planstartdate", "pb.planenddate", p_SQL, DateUtil2.toString(p_startdate, false), DateUtil2.toString(p_enddate, false));

        // Sorts by project name, then sequence key, WBS code and task name, so each project's rows
        // come together in outline order.
        p_SQL.append(") ttttt order by ttttt.r11,ttttt.r25,ttttt.r26,ttttt.r2");

        log.debug(p_SQL);
        ResultSet rs_timesheetInfo = null;
        ArrayList timesheetids=new ArrayList();
        try {
            // Where clause for getTimeSheetprojectinfo: the user's assigned projects plus their
            // type 3 children, the same reach as branch four.
            String p_sql1 = " pa.userid=" + p_userid + " and (pj.projectid=pa.projectid or (pj.type=3 and pj.parentprojectid=pa.projectid))";
            log.info("userid="+p_userid + "  start   "+ System.currentTimeMillis());
            // Map from project id string to a header VO carrying name, code, parent name and
            // principal. The helper swallows its own errors and may return an empty map, in which
            // case headers fall back to empty VOs below.
            HashMap projectInfomap = getTimeSheetprojectinfo(p_sql1);
            // The list starts with -100 so the IN list is never empty. Projects 5 and 9 give
            // "-100,5,9", in the HashMap's iteration order.
            String projectids="-100";
            for(Map.Entry entry:(Set<Map.Entry>)projectInfomap.entrySet()){
               projectids=projectids+","+entry.getKey().toString();
               }
            log.info("userid="+p_userid + "  pj start   "+ System.currentTimeMillis());
            String p_sql2 = " projectid in ("+projectids+")";
            // Loads the same projects' timesheets for the previous week, with both period ends
            // moved back seven days, keyed "taskid_userid". They supply forecast and percent to
            // carry forward into rows that have none yet.
            p_sql2 += " and  timestartdate = "+DateUtil.convertDate(DateUtil2.toString(DateUtil.addDays(p_startdate, -7), false));
        p_sql2 += " and  timeenddate = "+DateUtil.convertDate(DateUtil2.toString(DateUtil.addDays(p_enddate, -7), false));
            log.info("userid="+p_userid + "  pj end   "+ System.currentTimeMillis());
            HashMap projectForecast = getTaskForecastfinish(p_sql2);
            log.info("userid="+p_userid + "  tk start   "+ System.currentTimeMillis());
            log.info("sql="+p_SQL.toString());
            log.info("userid="+p_userid + "  tk end   "+ System.currentTimeMillis());
            // The main union query runs only after both helper maps are built.
            rs_timesheetInfo = dbm.read(p_SQL.toString());
            log.info("userid="+p_userid + "  end    "+ System.currentTimeMillis());
            long _2 = System.currentTimeMillis();
            log.info("[报工记录SQL执行]["+p_userid+"]["+p_startdate+"]["+p_enddate+"]["+(_2-_1)+"]");
            while (rs_timesheetInfo.next()) {
                //每条报工记录，只会对应一个任务的信息
                MyTaskTimesheetVO theTaskTimeSheet = new MyTaskTimesheetVO();
                theTaskTimeSheet.taskid = rs_timesheetInfo.getLong(1);
                // Project-level rows from branch four have an empty task name; a null from
                // getString is turned into "".
                theTaskTimeSheet.taskname = rs_timesheetInfo.getString(2) == null ? "" : rs_timesheetInfo.getString(2);
                theTaskTimeSheet.percent = rs_timesheetInfo.getDouble(3);
                theTaskTimeSheet.remainwork = rs_timesheetInfo.getDouble(4);
                theTaskTimeSheet.forecastfinish = rs_timesheetInfo.getDate(5);
                theTaskTimeSheet.remark = rs_timesheetInfo.getString(6);
                theTaskTimeSheet.submitstat = rs_timesheetInfo.getInt(7);
                theTaskTimeSheet.approvalstat = rs_timesheetInfo.getInt(8);
                theTaskTimeSheet.timesheetid = rs_timesheetInfo.getLong(9);
                theTaskTimeSheet.projectid = rs_timesheetInfo.getLong(10);
                theTimeSheet.username = rs_timesheetInfo.getString(12);
                theTaskTimeSheet.taskPhase=rs_timesheetInfo.getInt(14);
                theTaskTimeSheet.taskType=rs_timesheetInfo.getInt(15);
                theTaskTimeSheet.effortmode=rs_timesheetInfo.getInt(16);
                theTaskTimeSheet.timesheetmode=rs_timesheetInfo.getInt(17);
                theTaskTimeSheet.planstartdate=rs_timesheetInfo.getString(18);
                theTaskTimeSheet.planenddate=rs_timesheetInfo.getString(19);
                theTaskTimeSheet.isopitem=rs_timesheetInfo.getInt(20);
                theTaskTimeSheet.userid=rs_timesheetInfo.getInt(21);
                theTaskTimeSheet.tauserid=rs_timesheetInfo.getInt("tauserid");
                theTaskTimeSheet.tracktype=rs_timesheetInfo.getInt("tracktype");
                theTaskTimeSheet.taskcode=rs_timesheetInfo.getString(23);
                theTaskTimeSheet.projectcode=rs_timesheetInfo.getString(24);
                // Distinct timesheet ids feed the single detail query below. Every row from
                // branches two to four carries 0, so 0 is collected once.
                if(!timesheetids.contains(String.valueOf(theTaskTimeSheet.timesheetid))){
                timesheetids.add(String.valueOf(theTaskTimeSheet.timesheetid));
                }
                // For auto-tracked task reporting, a row with no forecast, 0 percent and a WBS
                // code takes last week's forecast and percent for the same task and user. If last
                // week showed 40 percent, this week starts at 40. With no row last week, the
                // task's plan end becomes the forecast and percent stays 0.
                if((theTaskTimeSheet.timesheetmode==2) && (theTaskTimeSheet.effortmode == 2)){
                   theTaskTimeSheet.projectname=rs_timesheetInfo.getString(11)+"("+SystemConfig.getMsg("baogongdaorenwu")+","+SystemConfig.getMsg("自动跟踪")+")";
                   if((theTaskTimeSheet.forecastfinish==null) && (theTaskTimeSheet.percent==0) && (theTaskTimeSheet.taskcode!=null)){
            		if(projectForecast.get(theTaskTimeSheet.taskid+"_"+theTaskTimeSheet.userid)!= null){
            			Hashtable prjForecast = (Hashtable) projectForecast.get(theTaskTimeSheet.taskid+"_"+theTaskTimeSheet.userid);
            			theTaskTimeSheet.forecastfinish = DateUtil.convertStringToDate(prjForecast.get("FORECASTFINISH".toUpperCase()).toString());
                		theTaskTimeSheet.percent = Double.parseDouble(prjForecast.get("COMPLETEPERCENT".toUpperCase()).toString());
            		}else{
            			theTaskTimeSheet.forecastfinish = DateUtil.convertStringToDate(theTaskTimeSheet.planenddate);
            		}
                   }
                }else if((theTaskTimeSheet.timesheetmode==2) && (theTaskTimeSheet.effortmode!=2)){
                   theTaskTimeSheet.projectname=rs_timesheetInfo.getString(11)+"("+SystemConfig.getMsg("baogongdaorenwu")+","+SystemConfig.getMsg("手动跟踪")+")";
                   // Manually tracked projects carry values forward the same way, but only when
                   // tracktype is 4.
                   if((theTaskTimeSheet.tracktype==4)&&(theTaskTimeSheet.forecastfinish==null) && (theTaskTimeSheet.percent==0) && (theTaskTimeSheet.taskcode!=null)){
            		if(projectForecast.get(theTaskTimeSheet.taskid+"_"+theTaskTimeSheet.userid)!= null){
            			Hashtable prjForecast = (Hashtable) projectForecast.get(theTaskTimeSheet.taskid+"_"+theTaskTimeSheet.userid);
         			theTaskTimeSheet.forecastfinish = DateUtil.convertStringToDate(prjForecast.get("FORECASTFINISH".toUpperCase()).toString());
                		theTaskTimeSheet.percent = Double.parseDouble(prjForecast.get("COMPLETEPERCENT".toUpperCase()).toString());
            		}else{
            			theTaskTimeSheet.forecastfinish = DateUtil.convertStringToDate(theTaskTimeSheet.planenddate);
            		}
                   }
                }else if(theTaskTimeSheet.timesheetmode==1){
                   // Project-level reporting only gets its suffix; nothing is carried forward.
                   theTaskTimeSheet.projectname=rs_timesheetInfo.getString(11)+"("+SystemConfig.getMsg("报工到项目")+")";
                }else if(theTaskTimeSheet.timesheetmode==4 && (theTaskTimeSheet.effortmode == 2)){
                   // Same carry-forward as the mode 2 auto-tracked case, for projects that report
                   // to both project and task.
                   theTaskTimeSheet.projectname=rs_timesheetInfo.getString(11)+"("+SystemConfig.getMsg("报工到项目和任务")+","+SystemConfig.getMsg("自动跟踪")+")";
                   if((theTaskTimeSheet.forecastfinish==null) && (theTaskTimeSheet.percent==0) && (theTaskTimeSheet.taskcode!=null)){
            		if(projectForecast.get(theTaskTimeSheet.taskid+"_"+theTaskTimeSheet.userid)!= null){
            			Hashtable prjForecast = (Hashtable) projectForecast.get(theTaskTimeSheet.taskid+"_"+theTaskTimeSheet.userid);
         			theTaskTimeSheet.forecastfinish = DateUtil.convertStringToDate(prjForecast.get("FORECASTFINISH".toUpperCase()).toString());
                		theTaskTimeSheet.percent = Double.parseDouble(prjForecast.get("COMPLETEPERCENT".toUpperCase()).toString());
            		}else{
            			theTaskTimeSheet.forecastfinish = DateUtil.convertStringToDate(theTaskTimeSheet.planenddate);
            		}
                   }
                }else if(theTaskTimeSheet.timesheetmode==4 && (theTaskTimeSheet.effortmode!=2)){
                   // Same tracktype 4 condition as the mode 2 manual case.
                   theTaskTimeSheet.projectname=rs_timesheetInfo.getString(11)+"("+SystemConfig.getMsg("报工到项目和任务")+","+SystemConfig.getMsg("手动跟踪")+")";
                   if((theTaskTimeSheet.tracktype==4)&&(theTaskTimeSheet.forecastfinish==null) && (theTaskTimeSheet.percent==0) && (theTaskTimeSheet.taskcode!=null)){
            		if(projectForecast.get(theTaskTimeSheet.taskid+"_"+theTaskTimeSheet.userid)!= null){
            			Hashtable prjForecast = (Hashtable) projectForecast.get(theTaskTimeSheet.taskid+"_"+theTaskTimeSheet.userid);
         			theTaskTimeSheet.forecastfinish = DateUtil.convertStringToDate(prjForecast.get("FORECASTFINISH".toUpperCase()).toString());
                		theTaskTimeSheet.percent = Double.parseDouble(prjForecast.get("COMPLETEPERCENT".toUpperCase()).toString());
            		}else{
            			theTaskTimeSheet.forecastfinish = DateUtil.convertStringToDate(theTaskTimeSheet.planenddate);
            		}
                   }
                }else{
                   // Any other timesheet mode shows the bare project name.
                   theTaskTimeSheet.projectname=rs_timesheetInfo.getString(11);
                }
                // Header details come from the helper map. A project missing from the map gets a
                // fresh MyProjectTimesheetVO so the call below still has an object to read.
                MyProjectTimesheetVO theProjetTimeSheet =projectInfomap.get(String.valueOf(rs_timesheetInfo.getLong(10))) == null ? 
                                            new MyProjectTimesheetVO() : (MyProjectTimesheetVO) projectInfomap.get(String.valueOf(rs_timesheetInfo.getLong(10)));
                // addProjectTimesheet files the task under its project id. tracktype is passed in
                // the effort-mode argument position.
                theTimeSheet.addProjectTimesheet(rs_timesheetInfo.getLong(10), 
                                                  theTaskTimeSheet.projectname, 
                                                  rs_timesheetInfo.getInt(13), 
                                                  theTaskTimeSheet.tracktype, theProjetTimeSheet.pjname,
                                                  theProjetTimeSheet.projectcode,theProjetTimeSheet.parentprojectname,theProjetTimeSheet.principal,theTaskTimeSheet);
                //报工自定义字段
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE01",rs_timesheetInfo.getString("WORKTIME_USERDEFINE01"));
                // The ten user-defined columns are copied by name, the first one just above. Rows
                // from branches two to four select null for all ten.
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE02",rs_timesheetInfo.getString("WORKTIME_USERDEFINE02"));
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE03",rs_timesheetInfo.getString("WORKTIME_USERDEFINE03"));
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE04",rs_timesheetInfo.getString("WORKTIME_USERDEFINE04"));
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE05",rs_timesheetInfo.getString("WORKTIME_USERDEFINE05"));
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE06",rs_timesheetInfo.getString("WORKTIME_USERDEFINE06"));
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE07",rs_timesheetInfo.getString("WORKTIME_USERDEFINE07"));
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE08",rs_timesheetInfo.getString("WORKTIME_USERDEFINE08"));
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE09",rs_timesheetInfo.getString("WORKTIME_USERDEFINE09"));
                theTaskTimeSheet.worktimeUserdefine.put("WORKTIME_USERDEFINE10",rs_timesheetInfo.getString("WORKTIME_USERDEFINE10"));
            }
            long _3 = System.currentTimeMillis();
            // Logs elapsed time since the method start, covering both the query and the building
            // of the tree.
            log.info("[报工记录SQL执行加组织数据]["+p_userid+"]["+p_startdate+"]["+p_enddate+"]["+(_3-_1)+"]");
        } catch (SQLException ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;            
        } finally {
            // Closed in finally, so the result set is released even when mapping a row fails.
            if (rs_timesheetInfo != null) rs_timesheetInfo.close();
        }
                // The list starts as "-100" and is never empty, so each id is appended after a
                // comma. Ids 0 and 12 give "-100,0,12".
                String timesheetidSql1="-100";
                  for(int i1=0;i1<timesheetids.size();i1++){
                   if(timesheetidSql1.equals("")){
                     timesheetidSql1=timesheetids.get(i1).toString();
                   }else{
                     timesheetidSql1=timesheetidSql1+","+timesheetids.get(i1).toString();
                   }
                }
                log.info("userid="+p_userid + "  timesheet start   "+ System.currentTimeMillis());
                StringBuffer q_SQL = new StringBuffer();
            q_SQL.append("select timesheetid,manhour, manovertime,approvalstate,remark,submitstate ");
            q_SQL.append(" from wk_timesheetdetail");
            q_SQL.append(" where timesheetid in ("+timesheetidSql1+")");
            q_SQL.append(" order by timesheetdate");
            // One query fetches every detail day of every collected timesheet, ordered by date.
            // Each row is a Hashtable with upper-case keys.
            Vector timesheet = dbm.executeQueryVector3(q_SQL.toString());
            //将检索到的报工详细信息，回填到所对应的总任务报工记录的详细中
            Iterator itr = theTimeSheet.iterator();
            // Each task of each project scans the whole detail list, so the cost grows with tasks
            // times detail rows.
            while (itr.hasNext()) {
                MyProjectTimesheetVO theProjectTimesheet = (MyProjectTimesheetVO) itr.next();
                Iterator itr1 = theProjectTimesheet.iterator();
                //一个项目下对应的总任务列表
                while (itr1.hasNext()) {
                    MyTaskTimesheetVO theTaskTimesheet = (MyTaskTimesheetVO) itr1.next();
                    log.debug(q_SQL);
                    // loop numbers the matching detail rows 1, 2, 3 in date order, and that number
                    // becomes the day slot; seven stored days of one timesheet fill slots 1..7.
                    int loop = 1;
                    for (int i=0; i<timesheet.size(); i++) { 
                        Hashtable hash = (Hashtable) timesheet.get(i);
                        String timesheetid = hash.get("TIMESHEETID").toString();
                        // Rows with timesheetid 0 get detail days only if some detail row carries
                        // id 0.
                        if (theTaskTimesheet.timesheetid == Long.parseLong(timesheetid)) {
                            theTaskTimesheet.addTimeSheet(loop, Double.parseDouble(hash.get("MANHOUR").toString()), 
                                    Double.parseDouble(hash.get("MANOVERTIME").toString()), Integer.parseInt(hash.get("APPROVALSTATE").toString()), 
                                    Integer.parseInt(hash.get("SUBMITSTATE").toString()), hash.get("REMARK").toString());
                            loop++;
                        }
                    }
                }
            }
        log.info("userid="+p_userid + "  timesheet end   "+ System.currentTimeMillis());
        // Attaches the user-defined field definitions, with one more query, so the view can render
        // those columns.
        theTimeSheet.worktimeUserdefines=getWorktimeUserdefines();
        log.info("userid="+p_userid + "  getTimeSheetRec end   "+ System.currentTimeMillis());
        long _4 = System.currentTimeMillis();
        log.info("[构造个人报工结构]["+p_userid+"]["+p_startdate+"]["+p_enddate+"]["+(_4-_1)+"]");

        return theTimeSheet;
    }
	
	/**
	 * 资源审批用的时间单
	 * @param userid
	 * @param startTempDate
	 * @param endTempDate
	 * @param usersystemrole
	 * @param isonlysubmit
	 * @param wklicensearr
	 * @return
	 * @throws Exception
	 */
	private MyTimesheetVO getResApprovalTimeSheetRec(int userid , Date startTempDate ,
			Date endTempDate , int usersystemrole , boolean isonlysubmit , int wklicensearr
			) throws Exception {
		MyTimesheetVO msvo = new MyTimesheetVO();
		msvo.userid = userid;
		String manhourstr = "wtd.MANHOUR";
		
		// When dictionary parameter 801111 is "true" in any case, the st2 sum counts overtime too,
		// by adding MANOVERTIME to MANHOUR.
		String usemanhourstr = dbm.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111");
		if ("true".equalsIgnoreCase(usemanhourstr))
			manhourstr = "wtd.MANHOUR+wtd.MANOVERTIME";
		
		StringBuffer stb = new StringBuffer();
		// Reads the b* columns, the values copied at submission, so the approver sees what was
		// submitted rather than any later edits.
		stb.append("select B.taskid, B.taskname," +
				" A.bcompletepercent, A.bforecastremainwork, A.bforecastfinish, A.remark," +
				" A.submitstate, A.approvalstate, A.timesheetid," +
				" C.projectid, C.projectname, D.username, C.isopitem," +
				"a.taskPhase,a.taskType,C.tracktype effortmode,C.timesheetmode,B.planstartdate,B.planenddate,C.isopitem");
		// assignwork, weekwork and actualwork come from the three subqueries joined in below.
		stb.append(",st.sumpw as assignwork ,st1.sumpw as weekwork,st2.sumwt as actualwork");
		stb.append(",D.userid ,WORKTIME_USERDEFINE01,WORKTIME_USERDEFINE02,WORKTIME_USERDEFINE03,WORKTIME_USERDEFINE04,WORKTIME_USERDEFINE05");
		stb.append(",WORKTIME_USERDEFINE06,WORKTIME_USERDEFINE07,WORKTIME_USERDEFINE08,WORKTIME_USERDEFINE09,WORKTIME_USERDEFINE10");
		stb.append(",B.WBSCODE");
		stb.append(" from wk_timesheet A, tk_baseinfo B, pj_baseinfo C, org_userinfo D,tk_assignment ta");
		// st sums all of this user's planned workload per task and divides it by 60. st1 does the
		// same for dates before the period end. st2 sums the user's reported hours on days before
		// the period start.
		stb.append(",(select sum(tt.planworkload)/60 as sumpw,tt.taskid  from tk_timephaseddata tt where  tt.userid="+userid+" group by tt.taskid ) st");
		stb.append(",(select sum(tt.planworkload)/60 as sumpw,tt.taskid  from tk_timephaseddata tt where  tt.userid="+userid+" and tt.taskdate<" +DateUtil.convertDate(DateUtil2.toString(endTempDate, false))+" group by tt.taskid ) st1");
		stb.append(",(select sum("+manhourstr+") as sumwt,wt.taskid ");
		stb.append(" from wk_timesheetdetail wtd,wk_timesheet wt where wtd.timesheetid = wt.timesheetid  and  wt.userid="+userid+" and wtd.timesheetdate < ");
		stb.append(DateUtil.convertDate(DateUtil2.toString(startTempDate, false))+" group by wt.taskid )");
		stb.append(" st2");
		stb.append(" where C.projectid = A.projectid");
		// All three sums and the assignment are outer-joined, so a timesheet still appears when
		// its task has no plan or no earlier reports.
		stb.append(" and st.taskid(+)= A.taskid and st1.taskid(+)= A.taskid and st2.taskid(+)= A.taskid and ta.taskid(+)= A.taskid "); 
		stb.append(" and ta.userid(+)=A.userid");
		//仅显示自己的
		stb.append(" and A.userid = " + userid);
		stb.append(" and B.taskid(+) = A.taskid");
		// With isonlysubmit, only timesheets with a detail in submitstate 1 or 2 are kept.
		// wklicensearr 1 also requires that detail to be unapproved (approvalstate 0).
		if (isonlysubmit) {
			stb.append(" and exists (select wwwd.timesheetid from wk_timesheetdetail wwwd where wwwd.timesheetid = A.timesheetid and (wwwd.submitstate = 1 or wwwd.submitstate = 2)");
			if (wklicensearr==1) {
				stb.append(" and wwwd.approvalstate=0 ");
			}
			stb.append(")");
		}
		//指定时间范围
		stb.append(" and A.timestartdate = " + DateUtil.convertDate(DateUtil2.toString(startTempDate, false)));
		stb.append(" and A.timeenddate = " + DateUtil.convertDate(DateUtil2.toString(endTempDate, false)));
		// The one caller shown passes -1, so this filter is not applied there.
		if (usersystemrole > 0)  {
			stb.append(" and (C.isopitem = 2 or B.timesheetflag = " + usersystemrole + ")");
		}
		stb.append(" and D.userid(+)= A.userid");
		// Rows come sorted by WBS code and task name; grouping by project happens inside
		// addProjectTimesheet.
		stb.append(" order by wbscode,taskname");
		log.debug(stb);
		//抽取查询
		HashMap ta = new HashMap();
		// ta and pa collect distinct task and project ids, each keyed by itself, as input for
		// ExactWBS.getTaskWorks after the loop.
		HashMap pa = new HashMap();
		
		ResultSet res = null;
		try {
			// Selects projects that have any timesheet, from any user, for this exact period. The
			// same fragment feeds both the project header map and the task map.
			String prjStr = " projectid in (select distinct projectid from wk_timesheet where timestartdate = "+DateUtil.convertDate(DateUtil2.toString(startTempDate, false));
			prjStr += " and timeenddate = "+DateUtil.convertDate(DateUtil2.toString(endTempDate, false))+")";
			// Both helper maps swallow their own errors, so a failure there leaves headers empty
			// and parent names unset instead of stopping the method.
			HashMap prjmap = getprojectinfo(prjStr);
			HashMap taskhm = getTaskinfo(prjStr);
			res = dbm.read(stb.toString()) ;
			while (res.next()) {
				MyTaskTimesheetVO mtvo = new MyTaskTimesheetVO();
				mtvo.taskid = res.getLong(1);
				mtvo.taskname = (res.getString(2) == null ? "" : res.getString(2)); 
				mtvo.percent = res.getDouble(3);
				mtvo.remainwork = res.getDouble(4);
				mtvo.forecastfinish = res.getDate(5);
				mtvo.remark = res.getString(6);
                        
				mtvo.submitstat = res.getInt(7);
				mtvo.approvalstat = res.getInt(8);
				mtvo.timesheetid = res.getLong(9);
				mtvo.projectid = res.getLong(10);
                        
				ta.put(new Long(mtvo.taskid), new Long(mtvo.taskid));
				pa.put(new Long(mtvo.projectid), new Long(mtvo.projectid));
                 
				msvo.username = res.getString(12);
			    mtvo.taskPhase = res.getInt(14);  
			    mtvo.taskType=res.getInt(15);
			    mtvo.effortmode = res.getInt(16);
			    mtvo.timesheetmode = res.getInt(17);
			    mtvo.planstartdate  = res.getString(18);
			    mtvo.planenddate =  res.getString(19);
			    mtvo.isopitem  =  res.getInt(20); 
			    // getInt truncates the hour sums to whole numbers. assignwork and weekwork are
			    // replaced later whenever ExactWBS has data for the task.
			    mtvo.assignwork  =  res.getInt(21);
			    mtvo.weekwork  =  res.getInt(22);
			    mtvo.actualwork  =  res.getInt(23);
			    
			    mtvo.userid  =  res.getInt(24);
			  
			    // The task code is read by label because the user-defined columns come between
			    // column 24 and WBSCODE.
			    mtvo.taskcode  =  res.getString("WBSCODE");
		        // Same naming rule as the other views, except that the manual-tracking branches
		        // here append that word as literal text rather than through SystemConfig.getMsg.
		        if(mtvo.timesheetmode==2&&mtvo.effortmode==2){
			    	mtvo.projectname = res.getString(11)+"("+SystemConfig.getMsg("baogongdaorenwu")+","+SystemConfig.getMsg("自动跟踪")+")";
			    }else  if(mtvo.timesheetmode==2&&mtvo.effortmode!=2){
			    	mtvo.projectname = res.getString(11)+"("+SystemConfig.getMsg("baogongdaorenwu")+",手动跟踪)";
			    }else  if(mtvo.timesheetmode==1){
			    	mtvo.projectname = res.getString(11)+"("+SystemConfig.getMsg("报工到项目")+")";
			    }else  if(mtvo.timesheetmode==4&&mtvo.effortmode!=2){
			    	mtvo.projectname = res.getString(11)+"("+SystemConfig.getMsg("报工到项目和任务")+",手动跟踪)";
			    }else  if(mtvo.timesheetmode==4&&mtvo.effortmode==2){
			    	mtvo.projectname = res.getString(11)+"("+SystemConfig.getMsg("报工到项目和任务")+","+SystemConfig.getMsg("自动跟踪")+")";
			    }else{
			    	mtvo.projectname = res.getString(11);
			    }
                        
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE01",res.getString("WORKTIME_USERDEFINE01"));
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE02",res.getString("WORKTIME_USERDEFINE02"));
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE03",res.getString("WORKTIME_USERDEFINE03"));
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE04",res.getString("WORKTIME_USERDEFINE04"));
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE05",res.getString("WORKTIME_USERDEFINE05"));
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE06",res.getString("WORKTIME_USERDEFINE06"));
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE07",res.getString("WORKTIME_USERDEFINE07"));
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE08",res.getString("WORKTIME_USERDEFINE08"));
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE09",res.getString("WORKTIME_USERDEFINE09"));
			    mtvo.worktimeUserdefine.put("WORKTIME_USERDEFINE10",res.getString("WORKTIME_USERDEFINE10"));
			    
			    // A project missing from prjmap gets an empty header VO, so the call below still
			    // has an object to read.
			    MyProjectTimesheetVO mspvo =  null;
			    if(prjmap.get(String.valueOf(res.getLong(10)))==null){
			    	mspvo=new MyProjectTimesheetVO();
			    }else{
			    	mspvo =  (MyProjectTimesheetVO)prjmap.get(String.valueOf(res.getLong(10)));
			    }
			    msvo.addProjectTimesheet(res.getLong(10), mtvo.projectname, 
			    		res.getInt(13), 
			    		mtvo.effortmode , mspvo.pjname,mspvo.projectcode,mspvo.parentprojectname,mspvo.principal, mtvo);
			    // taskhm holds only tasks with a non-null parent, keyed by id string, so top-level
			    // tasks skip this block. A parent id of "0" also means there is no parent.
			    if( taskhm.get(String.valueOf(res.getLong(1)))!=null){
			    	Hashtable tvo= ((Hashtable)taskhm.get(String.valueOf(res.getLong(1))));
			    	String parentTaskId = tvo.get("parenttaskid".toUpperCase()).toString();
			    	// Walks up to two levels, each name formatted as "(wbscode)name". For task 30
			    	// under 20 under 10, parentname comes from 20 and parentparentname from 10. A
			    	// parent missing from taskhm stops the walk.
			    	if(!parentTaskId.equals("0")){
			    		String taskid1 = tvo.get("parenttaskid".toUpperCase()).toString();
			    		if(taskhm.get(taskid1)!=null&&((Hashtable)taskhm.get(taskid1))!=null){
			    			Hashtable tvo1= ((Hashtable)taskhm.get(taskid1));
			    			String pn = tvo1.get("taskname".toUpperCase()).toString();
			    			String pc = tvo1.get("wbscode".toUpperCase()).toString();
			    			if(pn!=null&&!pn.equals("")){
			    				mtvo.parentname ="("+pc+")"+pn;
			    			}
						    String parentTaskId1 = tvo1.get("parenttaskid".toUpperCase()).toString();	
						    if(!parentTaskId1.equals("0")){
						    	String taskid2 = tvo1.get("parenttaskid".toUpperCase()).toString();
						    	if (taskhm.get(taskid2)!=null&&((Hashtable)taskhm.get(taskid2))!=null){
						    		Hashtable tvo2= ((Hashtable)taskhm.get(taskid2));
							    	String pn2 = tvo2.get("taskname".toUpperCase()).toString();
							    	String pc2 = tvo2.get("wbscode".toUpperCase()).toString();
							    	if(pn2!=null&&!pn2.equals("")){
							    		mtvo.parentparentname ="("+pc2+")"+pn2;
							    	}
						    	}
							    
						    }
			    		}
			    	}
			    }
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
        // Closed only after the loop finishes normally.
        res.close() ;
        
        //加载任务和项目的分配工时
        ExactWBS ew = new ExactWBS(this.dbm);
        // getTaskWorks loads planned work for the collected tasks and projects; getUserTaskWork
        // then returns per-user figures up to endTempDate.
        ew.getTaskWorks(ta, pa);
        //获取并设置每个任务的每一天时间
        Iterator mitlt = msvo.iterator();
        while (mitlt.hasNext()) {
        	MyProjectTimesheetVO mpvo = (MyProjectTimesheetVO) mitlt.next();
        	Iterator thsitlt = mpvo.iterator();
        	while (thsitlt.hasNext()) {
        		MyTaskTimesheetVO mtvo = (MyTaskTimesheetVO) thsitlt.next();
        		// When ExactWBS has a figure, the rounded planned workload replaces assignwork and
        		// the rounded actual workload replaces weekwork. Otherwise the SQL sums stay.
        		TaskInfoVO _tivo = ew.getUserTaskWork(userid, mtvo.taskid,endTempDate);
        		if (_tivo != null) {
        			mtvo.assignwork = Math.round(_tivo.planWorkload);
        			mtvo.weekwork = Math.round(_tivo.actualWorkload);
        		}
    			// Runs one detail query per task timesheet, ordered by date.
    			StringBuffer stb1 = new StringBuffer();
    			stb1.append("select manhour, manovertime,approvalstate,remark,submitstate,timesheetdetailid");
    			stb1.append(" from wk_timesheetdetail");
    			stb1.append(" where timesheetid = " + mtvo.timesheetid);
    			stb1.append(" order by timesheetdate");
    			log.debug(stb1);
    			int j = 1;
                ResultSet res1 = null;
      			try {
      				res1 = dbm.read(stb1.toString()) ;
                    while (res1.next()) {
                    	// The day slot is the stored timesheetdetailid rather than a running
                    	// counter, unlike the personal view in getTimeSheetRec.
                    	mtvo.addTimeSheet(res1.getInt(6), res1.getDouble(1), res1.getDouble(2), res1.getInt(3),res1.getInt(5),res1.getString(4));
                    }
      			}
      			catch (SQLException e) {
      				e.printStackTrace();
      				log.fatal(e.getMessage());
      				throw e;
      			}
                res1.close() ;
        	}
        }		
    	
		return msvo;	
	}
	
	/**
	 * 填充资源用户对应的项目分配
	 * @param userid
	 * @param projectId
	 * @param curStartDate
	 * @param curEndDate
	 * @param msvo
	 * @throws Exception
	 */
	private void getTaskAssignedRec(int userid , long projectId , Date curStartDate ,
			Date curEndDate , MyTimesheetVO msvo) throws Exception {
		// Lists the user's approved assigned tasks in one project whose assignment overlaps the
		// period and that have no timesheet yet. Each is added to msvo as a placeholder entry.
		StringBuffer stb = new StringBuffer();
		stb.append("select B.taskid, B.taskname, C.projectid, C.projectname, C.isopitem, C.tracktype");
		stb.append(" from tk_assignment  A, tk_baseinfo  B, pj_baseinfo  C");
		stb.append(" where B.projectid = " + projectId);
		// timesheetflag 0 leaves out the ad-hoc tasks that insTimesheetTask creates.
		stb.append(" and B.timesheetflag = " + "0");
		stb.append(" and A.projectid = B.projectid");
		stb.append(" and A.taskid = B.taskid");
		//已经存在时间单的任务不再显示
		stb.append(" and A.taskid not in(select taskid from wk_timesheet where timestartdate = " + DateUtil.convertDate(DateUtil2.toString(curStartDate, false)));
		// A task that already has a timesheet of this user for the exact period is not offered
		// again.
		stb.append(" and timeenddate = " + DateUtil.convertDate(DateUtil2.toString(curEndDate, false)) +" and userid = " + userid + ")");
		stb.append(" and A.userid = " + userid);
		stb.append(" and A.approvalstatus = 1");
		// The overlap test uses the assignment's plan dates, not the task's.
		stb.append(" and A.planstartdate <= " + DateUtil.convertDate(DateUtil2.toString(curEndDate, false))+"");
		stb.append(" and A.planenddate >= " + DateUtil.convertDate(DateUtil2.toString(curStartDate, false))+"");
		stb.append(" and C.projectid = A.projectid");
		log.debug(stb) ;
		ResultSet rs = null;
		try {
			// Fetches header info for this one project only.
			HashMap prjmap = getprojectinfo(" projectid="+projectId);
			rs = dbm.read(stb.toString()) ;
			while (rs.next()) {
				MyTaskTimesheetVO mtvo = new MyTaskTimesheetVO();
				mtvo.taskid = rs.getLong(1);
				mtvo.taskname = (rs.getString(2) == null ? "" : rs.getString(2)); 
				
				mtvo.percent = 0;
				mtvo.remainwork = 0;
				mtvo.forecastfinish = null;
				mtvo.remark = "";
				//已提交标志
				mtvo.submitstat = 2;
				//已审批标志
				mtvo.approvalstat = 0;
				// timesheetid 0 marks an entry with no stored timesheet. A later save looks it up
				// by project, task, user and period instead, finds none, and inserts.
				mtvo.timesheetid = 0;
				mtvo.projectid = rs.getLong(3);
				mtvo.projectname = rs.getString(4);
				// tracktype is passed in the effort-mode argument position of addProjectTimesheet.
				mtvo.tracktype = rs.getInt(6);
				MyProjectTimesheetVO mspvo =  null;
			    if(prjmap.get(String.valueOf(rs.getLong(3)))==null){
			    	mspvo=new MyProjectTimesheetVO();
			    }else{
			    	mspvo =  (MyProjectTimesheetVO)prjmap.get(String.valueOf(rs.getLong(3)));
			    }
				msvo.addProjectTimesheet(rs.getLong(3), rs.getString(4), 
	                     rs.getInt(5), mtvo.tracktype ,
	                     mspvo.pjname,
	                     mspvo.projectcode,
	                     mspvo.parentprojectname, mspvo.principal,
	                     mtvo);
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
        rs.close() ;
	}
	
	/**
	 * 得到用户的日程时间单
	 * @param userid
	 * @return MyTimesheetVO
	 */
	public MyTimesheetVO getMyTimeSheetList(int userid , Date curStartDate ,
			Date curEndDate , int canapprovalflag) throws Exception {
		
		// Builds the personal view, not the approval view, of stored and offered tasks;
		// canapprovalflag is passed in as appmode.
		MyTimesheetVO msvo = getTimeSheetRec(userid , curStartDate , curEndDate , false , canapprovalflag);
		ArrayList plist = msvo.getProjectArray();
		// Collects the project ids already in the timesheet, starting from -100 so the list is
		// never empty, as the exclusion list for getMyProjectTimeSheetList. Projects 5 and 9 give
		// "-100,5,9".
		String prjids = "-100";
		for(int i = 0; i < plist.size(); i ++){
			MyProjectTimesheetVO prjtimesheet = (MyProjectTimesheetVO)plist.get(i);
			prjids += "," + prjtimesheet.projectid;
		}
		// isForAll false keeps the plan-date overlap filter for the other projects.
		ArrayList prjlist = getMyProjectTimeSheetList(userid , DateUtil2.toString(curStartDate , false) ,
				DateUtil2.toString(curEndDate , false) , false , prjids);
		Iterator it = prjlist.iterator();
		while(it.hasNext()){
			MyTaskVO mtvo = (MyTaskVO)it.next();
			// Each further project the user may report on (status 1, timesheet mode 1, 2 or 4) is
			// added as an empty project entry with a null task, so it shows even when there is
			// nothing to fill yet.
			if(mtvo.status==1){
				if(mtvo.getTimesheetmode()==1||mtvo.getTimesheetmode()==2||mtvo.getTimesheetmode()==4){
				 msvo.addProjectTimesheet(mtvo.projectid, mtvo.projectname, mtvo.projecttype, 
						 mtvo.getEffortmode() ,
						mtvo.pjname,mtvo.projectcode,mtvo.parentprojectname,mtvo.principal,  null);
				}
			}
		}
		
		return msvo;
	}

    /**
     * get remark
     *
     * @param iUserid int
     * @param dtStartDate java.util.Date
     * @param dtEndDate java.util.Date
     * @return remark String
     * @throws SQLException
     */
    public String getWorkRemark(int iUserid, Date dtStartDate, Date dtEndDate) throws
            SQLException {
        // Returns null when no notebook row exists. With several rows for the same user and
        // period, the last one read wins.
        String remark = null;
        StringBuffer sbSQL = new StringBuffer();
        sbSQL.append("select remark");
        sbSQL.append(" from comm_notebook");
        sbSQL.append(" where startdate = " +
                     DateUtil.convertDate(DateUtil2.toString(dtStartDate, false)) + "");
        sbSQL.append(" and enddate = " +
                     DateUtil.convertDate(DateUtil2.toString(dtEndDate, false)) + "");
        sbSQL.append(" and userid = " + iUserid);
        log.debug(sbSQL);

        ResultSet rs = null;
        try {
            rs = dbm.read(sbSQL.toString());
            while (rs.next()) {
                remark = rs.getString(1);
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;

        }
        rs.close();

        return remark;
    }

    /**
     * ins remark
     *
     * @param iUserid int
     * @param dtStartDate java.util.Date
     * @param dtEndDate java.util.Date
     * @param remark String
     * @return boolean
     * @throws SQLException
     */
    public boolean insWorkRemark(int iUserid, Date dtStartDate, Date dtEndDate,
                                 String remark) throws SQLException {
        // Inserts one notebook row without checking for an existing one; the caller chooses
        // between insWorkRemark and uptWorkRemark.
        StringBuffer sbSQL = new StringBuffer();
        sbSQL.append(
                "insert into comm_notebook(userid, remark, startdate, enddate)");
        sbSQL.append(" values(");
        sbSQL.append(iUserid);
        // A null remark is stored as the text null, since escapeLiteral returns null and Java
        // string concatenation turns it into "null".
        sbSQL.append(" , '" + escapeLiteral(remark) + "'");
        sbSQL.append(" , " +
                     DateUtil.convertDate(DateUtil2.toString(dtStartDate, false)) + "");
        sbSQL.append(" , " +
                     DateUtil.convertDate(DateUtil2.toString(dtEndDate, false)) + "");
        sbSQL.append(")");
        log.debug(sbSQL);

        try {
            dbm.insert(sbSQL.toString());
        } catch (SQLException e2) {
            e2.printStackTrace();
            log.fatal(e2.getMessage());
            throw e2;
        }

        // Returns true whenever the insert raises no SQLException.
        return true;
    }

    /**
     * upt remark
     *
     * @param iUserid int
     * @param dtStartDate java.util.Date
     * @param dtEndDate java.util.Date
     * @param remark String
     * @return boolean
     * @throws SQLException
     */
    public boolean uptWorkRemark(int iUserid, Date dtStartDate, Date dtEndDate,
                                 String remark) throws SQLException {
        StringBuffer sbSQL = new StringBuffer();
        // Updates every notebook row of the user for exactly this period. If there is none,
        // nothing is written and true is still returned.
        sbSQL.append("update comm_notebook set");
        sbSQL.append(" remark = '" + escapeLiteral(remark) + "'");
        sbSQL.append(" where startdate = " +
                     DateUtil.convertDate(DateUtil2.toString(dtStartDate, false)) + "");
        sbSQL.append(" and enddate = " +
                     DateUtil.convertDate(DateUtil2.toString(dtEndDate, false)) + "");
        sbSQL.append(" and userid = " + iUserid);
        log.debug(sbSQL);

        try {
            dbm.update(sbSQL.toString());
        } catch (SQLException e1) {
            e1.printStackTrace();
            log.fatal(e1.getMessage());
            throw e1;
        }

        return true;

    }

    /**
     * insert timesheet
     *
     * @param iUserid int
     * @param dtStartDate java.util.Date
     * @param dtEndDate java.util.Date
     * @param vo MyTaskTimesheetVO
     * @param lstExecSql List
     * @param bSubmit boolean
     * @param bApprove boolean
     * @throws Exception
     */
    private void insTimeSheetSql(int iUserid, Date dtStartDate, Date dtEndDate,
                                 MyTaskTimesheetVO vo, List lstExecSql,
                                 boolean bSubmit, boolean bApprove, int mode,
                                 int iFromDay, int iToday) throws Exception {
        // Builds the statements for a brand-new timesheet: one header insert, the optional b* and
        // a* copies, then seven detail inserts. All are appended to lstExecSql for the caller's
        // batch; nothing runs here.
        UIDGenerator uid;

        /* Initialize */
        uid = new UIDGenerator();

        // A null task remark is stored as "".
        if (vo.remark == null) {
            vo.remark = "";
        }

        /** Obtain a number of the next timesheetid from sequence */
        long iLastTimesheetid = uid.getNewID(dbm, "timesheetid");
        /** Construct SQL to register the status information of timesheet */
        StringBuffer sbTimesheetSQL = new StringBuffer();
        // Each user-defined entry adds a column name to sField and a quoted value to sValue in the
        // same pass, so both lists stay in step. The keys are used as column names unchanged.
        Map mapUserDefine = vo.worktimeUserdefine;
        Iterator itrField = mapUserDefine.entrySet().iterator();
        String sField = "";
        String sValue = "";
        while (itrField.hasNext()) {
            Map.Entry entryField = (Map.Entry) itrField.next();
            String key = (String) entryField.getKey();
            String value = (String) entryField.getValue();
            sField = sField + "," + key;
            // A null value becomes the quoted text 'null', for the same reason as in
            // insWorkRemark.
            sValue = sValue + ",'" + escapeLiteral(value) + "'";
        }

        // This column list must line up with the values appended below, in the same order, with
        // the user-defined columns last.
        sbTimesheetSQL.append(
                "insert into wk_Timesheet(timesheetid, projectid, taskid, userid, completepercent, forecastremainwork, forecastfinish, timestartdate, timeenddate, submitstate, approvalstate, approvaldate, approvaluserid,taskType,taskPhase,remark,submitdate" +
                sField +
                ")");
        sbTimesheetSQL.append(" values(");
        sbTimesheetSQL.append(iLastTimesheetid);
        sbTimesheetSQL.append(" ," + vo.projectid);
        sbTimesheetSQL.append(" ," + vo.taskid);
        sbTimesheetSQL.append(" ," + iUserid);
        sbTimesheetSQL.append(" ," + vo.percent);
        // Remaining work goes in as a quoted literal, which the database converts to the column's
        // type.
        sbTimesheetSQL.append(" ,'" + vo.remainwork).append("'");
        if (vo.forecastfinish == null) {
            sbTimesheetSQL.append(" , null");
        } else {
            sbTimesheetSQL.append(" ," +
                                  DateUtil.convertDate(DateUtil2.toString(vo.forecastfinish,
                    false)) +
                                  "");
        }
        sbTimesheetSQL.append(" ," +
                              DateUtil.convertDate(DateUtil2.toString(dtStartDate,
                false)) +
                              "");
        sbTimesheetSQL.append(" ," +
                              DateUtil.convertDate(DateUtil2.toString(dtEndDate,
                false)) +
                              "");
        // submitstate is 1 when submitting and 0 when saving.
        if (bSubmit) {
            sbTimesheetSQL.append(" , 1");
        } else {
            sbTimesheetSQL.append(" , 0");
        }
        // Approving at insert records the saving user as approver and the database time as
        // approval date. Otherwise approvalstate is 0, there is no date, and the approver is -1.
        if (bApprove) {
            sbTimesheetSQL.append(" , 1");
            sbTimesheetSQL.append(" , sysdate");
            sbTimesheetSQL.append(" , " + iUserid);
        } else {
            sbTimesheetSQL.append(" , 0");
            sbTimesheetSQL.append(" , null");
            sbTimesheetSQL.append(" , -1");
        }
        sbTimesheetSQL.append(" , " + vo.taskType);
        sbTimesheetSQL.append(" , " + vo.taskPhase);
        // Remark, then submitdate as the database time, then the user-defined values, matching the
        // column order above.
        sbTimesheetSQL.append(" , '" + escapeLiteral(vo.remark)).append("',sysdate");
        sbTimesheetSQL.append(sValue).append(")");

        log.debug(sbTimesheetSQL);
        lstExecSql.add(sbTimesheetSQL.toString());

        // The copy runs after the insert in the same list, so the update finds the new row. b*
        // keeps what was submitted, which the approval views read.
        if (bSubmit) {
            /** Copy the submitted values into the b* columns */
            sbTimesheetSQL = new StringBuffer();
            sbTimesheetSQL.append(
                    "update wk_Timesheet set bcompletepercent=completepercent, bforecastremainwork=forecastremainwork, bforecastfinish=forecastfinish where timesheetid=" +
                    iLastTimesheetid);
            lstExecSql.add(sbTimesheetSQL.toString());
        }
        if (bApprove) {
            /** Copy the approved values into the a* columns */
            sbTimesheetSQL = new StringBuffer();
            // a* keeps the approved values, which sumTimesheet later reads.
            sbTimesheetSQL.append(
                    "update wk_Timesheet set acompletepercent=completepercent, aforecastremainwork=forecastremainwork, aforecastfinish=forecastfinish where timesheetid=" +
                    iLastTimesheetid);
            lstExecSql.add(sbTimesheetSQL.toString());
        }

        /** Register detailed information of timesheet */
        for (int i = 1; i <= 7; i++) {

            // Day i gets detail id i and the date dtStartDate plus i-1 days, so a week fills ids
            // 1..7 in date order.
            StringBuffer sbTimesheetdetailSQL = new StringBuffer();
            /* Newly regist man-hour information for one week */
            sbTimesheetdetailSQL.append(
                    "insert into wk_timesheetdetail(timesheetid, timesheetdate, manhour, manovertime, timesheetdetailid,remark,submitstate,approvalstate, approvaldate, approvaluserid,submitdate)");
            sbTimesheetdetailSQL.append(" values(");
            sbTimesheetdetailSQL.append(iLastTimesheetid);
            sbTimesheetdetailSQL.append(" ," +
                                        DateUtil.convertDate(DateUtil2.toString(DateUtil.
                    addDays(dtStartDate,
                            i - 1), false)) + "");
            sbTimesheetdetailSQL.append(" ," + vo.getNormalTime(i));
            sbTimesheetdetailSQL.append(" ," + vo.getOverTime(i));
            sbTimesheetdetailSQL.append(" , " + i);
            // The day remark passes through StringUtils.substring with 502 before its quotes are
            // doubled.
            sbTimesheetdetailSQL.append(" ,'" +
                                        escapeLiteral(StringUtils.substring(vo.getRemark(i),
                    502))).append("'");

            // Days inside iFromDay..iToday that have hours take the submit and approve flags. Days
            // without hours, and all days outside the window, get submitstate -1, approvalstate -1
            // and approver -1. With window 3..7 and 8 hours on day 2, the hours are stored on day
            // 2 but the day is marked -1.
            if (i >= iFromDay && i <= iToday) {
                /** Day inside the reported range */
                if (mode == 1 && vo.getNormalTime(i) == 0 &&
                    vo.getOverTime(i) == 0) {
                    sbTimesheetdetailSQL.append(" , -1"); // submitstate
                    sbTimesheetdetailSQL.append(" , -1"); // approvalstate
                    sbTimesheetdetailSQL.append(" , null"); // approvaldate
                    sbTimesheetdetailSQL.append(" , -1"); // approvaluserid
                } else { // Other than the above cases

                    /* If both man-hours is 0 */
                    if (vo.getNormalTime(i) == 0 && vo.getOverTime(i) == 0) {
                        /* TimeSheetdetail */

                        sbTimesheetdetailSQL.append(" , -1"); // submitstate
                        sbTimesheetdetailSQL.append(" , -1"); // approvalstate
                        sbTimesheetdetailSQL.append(" , null"); // approvaldate
                        sbTimesheetdetailSQL.append(" , -1"); // approvaluserid
                    }
                    /* Man-hours are not 0 */
                    else {
                        /* Initialize the value to TimeSheetDetail table */
                        if (bSubmit) {
                            sbTimesheetdetailSQL.append(" , 1");
                        } else {
                            sbTimesheetdetailSQL.append(" , 0");
                        }

                        /* Initialize the value to TimeSheetDetail table */
                        if (bApprove) {
                            sbTimesheetdetailSQL.append(" , 1");
                            sbTimesheetdetailSQL.append(" , sysdate");
                            sbTimesheetdetailSQL.append(" , " + iUserid);
                        } else {
                            sbTimesheetdetailSQL.append(" , 0");
                            sbTimesheetdetailSQL.append(" , null");
                            sbTimesheetdetailSQL.append(" , -1");
                        }
                    }
                }
            } else {
                sbTimesheetdetailSQL.append(" , -1"); // submitstate
                sbTimesheetdetailSQL.append(" , -1"); // approvalstate
                sbTimesheetdetailSQL.append(" , null"); // approvaldate
                sbTimesheetdetailSQL.append(" , -1"); // approvaluserid
            }


            // Each detail's submitdate is the database time.
            sbTimesheetdetailSQL.append(",sysdate)");
            log.debug(sbTimesheetdetailSQL);
            lstExecSql.add(sbTimesheetdetailSQL.toString());
        }
    }

    /**
     * upt timesheet
     *
     * @param lTimesheetid long
     * @param vo MyTaskTimesheetVO
     * @param lstExecSql List
     * @throws Exception
     */
    private void uptTimeSheetSql(long lTimesheetid, MyTaskTimesheetVO vo,
                                 List lstExecSql, boolean bSubmit,
                                 boolean bApprove, int mode, int userid,
                                 int iFromDay, int iToday,
                                 HashMap hashMyTimeSheet) throws Exception {
        StringBuffer sbTimesheetSQL;
        StringBuffer sbTimesheetDetailSQL;

        // These hold the stored overall states, read before the loop below changes the day states
        // in memory.
        int iApprovalstate = 0;
        int iSubmitstate = 0;

        // 多重计算检查
        boolean bCheckValue = false;

        MyTaskTimesheetVO originVO;

        // originVO must be present in hashMyTimeSheet under this timesheet id. getTimesheetStat
        // only includes timesheets that have detail rows; a header without details gives null
        // here, and the getter below then throws NullPointerException.
        originVO = (MyTaskTimesheetVO) hashMyTimeSheet.get(String.valueOf(
                lTimesheetid));
        iApprovalstate = originVO.getApprovalstate();
        iSubmitstate = originVO.getSubmitstate();
        // Only days in the editable window are examined. bCheckValue becomes true if any day had
        // no stored hours and now gets some; changing a nonzero value does not set it.
        for (int i = iFromDay; i <= iToday; i++) {
            /** Obtain man hour which has already been registered */
            double dOriginalNormalTime = originVO.getNormalTime(i);
            double dOriginalOverTime = originVO.getOverTime(i);

            /** Obtain the man-hour which is input this time */
            double dRequestingNormalTime = vo.getNormalTime(i);
            double dRequestingOverTime = vo.getOverTime(i);

            /** When the original value was 0 and a man-hour value is now entered */
            if ((dOriginalNormalTime == 0 && dOriginalOverTime == 0 &&
                 (dRequestingNormalTime != 0 || dRequestingOverTime != 0))) {
                bCheckValue = true;
            }
            // The stored copy's day states change in memory only. Approve sets approval 1 and
            // submit 1, submit sets submit 1 and keeps the approval, and save sets submit 0. The
            // header's submitstate below is read back from this copy.
            if (bApprove) {
                originVO.addTimeSheet(i, originVO.getNormalTime(i),
                                      originVO.getOverTime(i), 1, 1, "");
            } else if (bSubmit) {
                originVO.addTimeSheet(i, originVO.getNormalTime(i),
                                      originVO.getOverTime(i),
                                      originVO.getApprovalstate(i), 1, "");
            } else {
                originVO.addTimeSheet(i, originVO.getNormalTime(i),
                                      originVO.getOverTime(i),
                                      originVO.getApprovalstate(i), 0, "");
            }
        }
        // multiple computation check
        if (!bCheckValue && iApprovalstate == 1) {
            // Stops without adding statements when no previously empty day was filled and the
            // stored timesheet is approved. For example, resubmitting an approved week that only
            // changes nonzero hours writes nothing.
            return;
        }
        // A repeated submit with no newly filled day onto a timesheet already submitted is also
        // dropped, leaving the stored values.
        if (bSubmit && !bCheckValue && (iSubmitstate == 1)) {
            return;
        }

        // Reads singleTimeSheetApprovalMode from the first SystemInfo only. Any value other than
        // "0" lets a submit clear earlier approval information through TimeSheetApprover, whose
        // statements go into the same list ahead of the updates.
        String approval = ((SystemInfo) ((SystemPara) ParameterManager.getInstance().getPara("SystemPara"))
                .getAllValue().get(0)).singleTimeSheetApprovalMode;
        // the approver who sets up by the timesheet is reset
        if (!"0".equals(approval)) {
            TimeSheetApprover mssTimeSheetApprover = new TimeSheetApprover(dbm,
                    null);
            if (bSubmit) {
                mssTimeSheetApprover.clearApprovalInfo( (new Long(lTimesheetid)).intValue(), lstExecSql);
            }

        }
        sbTimesheetSQL = new StringBuffer();
        // Each user-defined entry becomes a ",column='value'" pair, appended after the remark.
        Map mapUserDefine = vo.worktimeUserdefine;
        Iterator itrField = mapUserDefine.entrySet().iterator();
        String sUserDefine = "";
        while (itrField.hasNext()) {
            Map.Entry entryField = (Map.Entry) itrField.next();
            String key = (String) entryField.getKey();
            String value = (String) entryField.getValue();
            sUserDefine = sUserDefine + "," + key + "='" + escapeLiteral(value) + "'";
        }

        if (vo.remark == null) {
            vo.remark = "";
        }
        //update message of timesheet from this
        sbTimesheetSQL.append("update wk_Timesheet set");
        // The editable values are overwritten and submitdate is stamped on every call, a plain
        // save included.
        sbTimesheetSQL.append(" completepercent = " + vo.percent);
        sbTimesheetSQL.append(" ,forecastremainwork = " + vo.remainwork);
        sbTimesheetSQL.append(" ,submitdate = sysdate ");
        if (vo.forecastfinish == null) {
            sbTimesheetSQL.append(" ,forecastfinish = null");
        } else {
            sbTimesheetSQL.append(" ,forecastfinish = " +
                                  DateUtil.convertDate(DateUtil2.toString(vo.
                    forecastfinish, false)) +
                                  "");
        }

        /* Record the submitted values */
        if (bSubmit) {
            // The b* copies are refreshed only on submit, so a save leaves the last submitted
            // values in place for approvers.
            sbTimesheetSQL.append(" ,bcompletepercent = " + vo.percent);
            sbTimesheetSQL.append(" ,bforecastremainwork = " + vo.remainwork);
            if (vo.forecastfinish == null) {
                sbTimesheetSQL.append(" ,bforecastfinish = null");
            } else {
                sbTimesheetSQL.append(" ,bforecastfinish = " +
                                      DateUtil.convertDate(DateUtil2.toString(vo.
                        forecastfinish, false)) + "");
            }
        }

        /* Submit state */
        if (bApprove) {
            // Header submitstate is 1 on approve and 0 on save. On submit it is whatever originVO
            // reports after the in-memory day update above.
            sbTimesheetSQL.append(" , submitstatE = 1");
        } else if (!bSubmit) {
            sbTimesheetSQL.append(" , submitstate = 0");
        } else {
            sbTimesheetSQL.append(" , submitstate = " +
                                  originVO.getSubmitstate());
        }

        if (bApprove) {
            // Approving stamps approver, date and the a* copies. Otherwise, a header whose stored
            // copy reports submitstate 1 is reset to approvalstate 0 so it is approved afresh.
            sbTimesheetSQL.append(" ,approvaldate=sysdate, approvalstate = 1, approvaluserid= " +
                                  userid);
            sbTimesheetSQL.append(", acompletepercent = " + vo.percent);
            sbTimesheetSQL.append(" ,aforecastremainwork = " + vo.remainwork);
            if (vo.forecastfinish == null) {
                sbTimesheetSQL.append(" ,aforecastfinish = null");
            } else {
                sbTimesheetSQL.append(" ,aforecastfinish = " +
                                      DateUtil.convertDate(DateUtil2.toString(vo.
                        forecastfinish, false)) + "");
            }

        }
        else if (originVO.getSubmitstate() == 1) {
            sbTimesheetSQL.append(" , approvalstate = 0");
        }
        sbTimesheetSQL.append(" , taskType = " + vo.taskType);
        sbTimesheetSQL.append(" , taskPhase = " + vo.taskPhase);
        sbTimesheetSQL.append(" , remark = '" + escapeLiteral(vo.remark)).append("'").
                append(sUserDefine);

        sbTimesheetSQL.append(" where timesheetid = " + lTimesheetid);
        log.debug(sbTimesheetSQL);
        lstExecSql.add(sbTimesheetSQL.toString());

        for (int i = 1; i <= 7; i++) {
            /** Update man-hour information for one week */
            sbTimesheetDetailSQL = new StringBuffer();
            // Every day's hours and remark are written; the state columns below depend on whether
            // the day has hours.
            sbTimesheetDetailSQL.append("update wk_timesheetdetail set");
            sbTimesheetDetailSQL.append(" manhour = " + vo.getNormalTime(i));
            sbTimesheetDetailSQL.append(" ,manovertime = " + vo.getOverTime(i));
            sbTimesheetDetailSQL.append(" ,remark = '" +
                                        escapeLiteral(StringUtils.substring(vo.getRemark(i),
                    502))).append("' ");
            // Normal plus overtime hours decide the day state: 0 hours gives -1; otherwise 1 on
            // submit or approve and 0 on save. Saving 4 hours gives submitstate 0; saving 0 hours
            // gives -1.
            double dManHour = vo.getNormalTime(i) + vo.getOverTime(i);
            int iDetailSubmitstate = 0;

            if (dManHour == 0) {
                iDetailSubmitstate = -1;
            } else {
                iDetailSubmitstate = 1;
            }

            /** Initialize status of data which can be edited by the submitted time sheet */
            if (bApprove) {
                sbTimesheetDetailSQL.append(" ,submitdate=sysdate, submitstate = " +
                                            iDetailSubmitstate);
            } else {
                sbTimesheetDetailSQL.append(" ,submitdate=sysdate, submitstate = " +
                        (iDetailSubmitstate == -1 ? -1 : (bSubmit ? 1 : 0)));

            }

            /* When approving, set the approval information */
            if (bApprove) {
                if (iDetailSubmitstate == -1) {
                    // Days without hours get approvalstate -1 even when approving; days with hours
                    // get approval 1 with approver and date.
                    sbTimesheetDetailSQL.append(" ,approvalstate = -1");
                } else {
                    sbTimesheetDetailSQL.append(" ,approvaldate=sysdate, approvalstate = 1, approvaluserid= " +
                                                userid);
                }

            }
            /* Otherwise reset the approval state */
            else {
                if (iDetailSubmitstate == -1) {
                    sbTimesheetDetailSQL.append(" , approvalstate = -1");
                } else {
                    // When not approving, days with hours go back to approvalstate 0, so a changed
                    // day needs approval again.
                    sbTimesheetDetailSQL.append(" , approvalstate = 0");
                }
            }

            // A plain save never touches days already submitted, and no call changes a day already
            // approved; those days keep their stored hours.
            sbTimesheetDetailSQL.append(" where timesheetid = " + lTimesheetid);
            sbTimesheetDetailSQL.append(" and timesheetdetailid = " + i);
            if (!bSubmit) {
                sbTimesheetDetailSQL.append(" and submitstate <> 1");
            }
            sbTimesheetDetailSQL.append(" and approvalstate != 1");

            log.debug(sbTimesheetDetailSQL);

            // The statement is built for all seven days, but only days inside iFromDay..iToday are
            // added to the list.
            if (i < iFromDay || i > iToday) {
                continue;
            }
            lstExecSql.add(sbTimesheetDetailSQL.toString());
        }
    }

    /**
     * get timesheet SQL
     *
     * @param iUserid int
     * @param dtStartDate java.util.Date
     * @param dtEndDate java.util.Date
     * @param vo MyTaskTimesheetVO
     * @param lstExecSql List
     * @param bSubmit boolean
     * @param bApprove boolean
     * @throws Exception
     */
    private void getTimeSheetSql(int iUserid, Date dtStartDate, Date dtEndDate,
                                 MyTaskTimesheetVO vo, List lstExecSql,
                                 boolean bSubmit, boolean bApprove, int mode,
                                 HashMap hashMyTimeSheet, int iToDay,
                                 int iFromDay) throws Exception {
        // Decides insert or update for one task by looking up the stored timesheet by project,
        // task, user and exact period. lTimesheetid stays -1 when none is found, which leads to
        // insTimeSheetSql.
        ResultSet rs = null;
        long lTimesheetid = -1;
        int iApprovalstate = 0;
        int iSubmitstate = 0;
        /** SQL to determine existence of a week timesheet */
        StringBuffer sbSQL = new StringBuffer();
        // The inner join to pj_baseinfo means a timesheet whose project row is missing is treated
        // as absent.
        sbSQL.append(
                "select A.timesheetid, A.approvalstate, B.isopitem, A.submitstate from wk_Timesheet  A, pj_baseinfo  B");
        sbSQL.append(" where ");
        sbSQL.append(" A.projectid = " + vo.projectid);
        sbSQL.append(" and A.taskid = " + vo.taskid);
        sbSQL.append(" and A.userid = " + iUserid);
        sbSQL.append(" and A.timestartdate = " +
                     DateUtil.convertDate(DateUtil2.toString(dtStartDate, false)) +
                     "");
        sbSQL.append(" and A.timeenddate = " +
                     DateUtil.convertDate(DateUtil2.toString(dtEndDate, false)) +
                     "");
        sbSQL.append(" and B.projectid = A.projectid");

        log.debug(sbSQL);
        /** Execution of search SQL for timesheetid */
        try {
            rs = dbm.read(sbSQL.toString());
            // Only the first row is used if several timesheets match.
            if (rs.next()) {
                lTimesheetid = rs.getLong(1);
                iApprovalstate = rs.getInt(2);
                iSubmitstate = rs.getInt(4);
            }
        } catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        rs.close();
        /** If timesheet of the relevant week is not registered */
        if (lTimesheetid == -1) {
            // Callers pass the window as lastDay then firstDay, matching iToDay then iFromDay in
            // this signature; both helpers receive the bounds in from, to order.
            insTimeSheetSql(iUserid, dtStartDate, dtEndDate, vo, lstExecSql,
                            bSubmit, bApprove, mode, iFromDay, iToDay);
        } else {
            uptTimeSheetSql(lTimesheetid, vo, lstExecSql, bSubmit, bApprove,
                            mode, iUserid, iFromDay, iToDay, hashMyTimeSheet);
        }
    }

    /**
     * delete timesheet
     *
     * @param iUserid int
     * @param dtStartDate java.util.Date
     * @param dtEndDate java.util.Date
     * @param vo MyTaskTimesheetVO
     * @param lstExecSql List
     * @throws Exception
     */
    private void delTimeSheetSql(int iUserid, Date dtStartDate, Date dtEndDate,
                                 MyTaskTimesheetVO vo, List lstExecSql) throws
            Exception {
        // Adds a header delete and a detail delete, both keyed only by vo.timesheetid; they run in
        // the caller's batch.
        StringBuffer sbTimesheetSQL = new StringBuffer();
        StringBuffer sbTimesheetSQL2;

        /** Delete SQL of TimeSheet table */
        sbTimesheetSQL2 = new StringBuffer();
        sbTimesheetSQL2.append("delete wk_Timesheet");
        sbTimesheetSQL2.append(" where ");
        sbTimesheetSQL2.append(" timesheetid = " + vo.timesheetid);
        log.debug(sbTimesheetSQL2);
        lstExecSql.add(sbTimesheetSQL2.toString());
        /** Delete SQL of TimeSheet Detail table */
        sbTimesheetSQL2 = new StringBuffer();
        sbTimesheetSQL2.append("delete wk_timesheetdetail");
        sbTimesheetSQL2.append(" where ");
        sbTimesheetSQL2.append(" timesheetid = " + vo.timesheetid);
        log.debug(sbTimesheetSQL2);
        lstExecSql.add(sbTimesheetSQL2.toString());
    }

    /**
     * get taskid
     *
     * @param lstVO ArrayList
     * @return taskid String
     */
    private String getTaskid(ArrayList lstVO) {
        // Comma-joins task ids: [4, 9] builds ",4,9", and replaceFirst strips the leading comma to
        // give "4,9". An empty list gives "".
        StringBuffer sbTaskid = new StringBuffer();
        MyTaskTimesheetVO vo;
        /** Join the task ids with commas */
        for (Iterator ite = lstVO.iterator(); ite.hasNext(); ) {
            vo = (MyTaskTimesheetVO) ite.next();

            sbTaskid.append("," + vo.taskid);
        }
        return sbTaskid.toString().replaceFirst(",", "");
    }

    /**
     * double the single quotes of a value placed in a SQL string literal
     *
     * @param value String
     * @return String
     */
    private static String escapeLiteral(String value) {
        // null passes through as null, which the callers then concatenate as the text null.
        if (value == null) {
            return null;
        }
        // replaceAll takes a regex, but a single quote has no special meaning in one, so each
        // quote is simply doubled: O'Neil becomes O''Neil.
        return value.replaceAll("'", "''");
    }

    private HashMap getTimesheetStat(String taskid, int userId, Date startDate, Date endDate) throws Exception {
        // Maps each timesheet id string to a MyTaskTimesheetVO whose day slots hold the stored
        // hours and states of each detail, with slot = timesheetdetailid. uptTimeSheetSql reads it
        // as the stored copy.
        HashMap timesheetStat = new HashMap();
        StringBuffer sql = new StringBuffer();

        //stat by timesheet
        sql.append("select A.timesheetid, b.approvalstate, b.submitstate, b.timesheetdate, b.timesheetdetailid");
        sql.append(" , b.manhour, b.manovertime");
        sql.append(" from wk_Timesheet  A, wk_timesheetdetail B");

        sql.append(" where ");
        // An empty id string is replaced by 0 so the IN list is never empty; otherwise toIdList
        // rewrites the list as parsed numbers.
        sql.append(" A.taskid in ( " + (taskid.equals("")?"0":toIdList(taskid)) + ")");

        sql.append(" and A.userid = " + userId);
        sql.append(" and A.timestartdate = " + DateUtil.convertDate(DateUtil2.toString(startDate, false))+ "");
        sql.append(" and A.timeenddate = " + DateUtil.convertDate(DateUtil2.toString(endDate, false))+ "");
        sql.append(" and B.timesheetid = A.timesheetid");

        sql.append(" order by a.timesheetid, b.timesheetdetailid");
        log.debug(sql);

        ResultSet rs = null;
        try {
            rs = dbm.read(sql.toString());
            while (rs.next()) {
                long timesheetid = rs.getLong(1);
                int stat_approvalstate = rs.getInt(2);
                int stat_submitstate = rs.getInt(3);
                int stat_timesheetdetailid = rs.getInt(5);
                double mh = rs.getDouble(6);
                double mot = rs.getDouble(7);
                // The VO is created at the first detail of each timesheet and filled in by the
                // later ones.
                if (timesheetStat.get(String.valueOf(timesheetid)) == null) {
                    timesheetStat.put(String.valueOf(timesheetid), new MyTaskTimesheetVO());
                }
                ( (MyTaskTimesheetVO) timesheetStat.get(String.valueOf(timesheetid))).
                addTimeSheet(stat_timesheetdetailid, mh, mot, stat_approvalstate, stat_submitstate, "");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
        rs.close();

        return timesheetStat;
    }

    // Rebuilds a comma list from parsed longs: " 4, ,9" becomes "4,9". Blank parts are skipped,
    // and a non-numeric part throws NumberFormatException.
    private static String toIdList(String ids) {
        StringBuffer list = new StringBuffer();
        String[] parts = ids.split(",");
        for (int i = 0; i < parts.length; i++) {
            String part = parts[i].trim();
            if (part.length() == 0) {
                continue;
            }
            if (list.length() > 0) {
                list.append(",");
            }
            list.append(Long.parseLong(part));
        }
        return list.toString();
    }

    private HashMap getTimesheetStat2(String taskid, int userId, Date startDate, Date endDate) throws Exception {
        // Like getTimesheetStat, but keyed by "taskid_userid" (task 15 for user 3 is "15_3") and
        // carrying only states, with hours set to 0.
        HashMap timesheetStat = new HashMap();
        StringBuffer sql = new StringBuffer();

        //stat by task
        sql.append("select A.taskid, b.approvalstate, b.submitstate, b.timesheetdate, b.timesheetdetailid from wk_Timesheet  A, wk_timesheetdetail B");

        sql.append(" where 1=1 ");
        sql.append(" and A.taskid in ( " + toIdList(taskid) + ")");
        sql.append(" and A.userid = " + userId);
        sql.append(" and A.timestartdate = " + DateUtil.convertDate(DateUtil2.toString(startDate, false))+ "");
        sql.append(" and A.timeenddate = " + DateUtil.convertDate(DateUtil2.toString(endDate, false))+ "");
        sql.append(" and B.timesheetid = A.timesheetid");

        sql.append(" order by a.timesheetid, b.timesheetdetailid");
        log.debug(sql);

        ResultSet rs = null;
        try {
            rs = dbm.read(sql.toString());
            while (rs.next()) {
                long taskid2 = rs.getLong(1);
                int stat_approvalstate = rs.getInt(2);
                int stat_submitstate = rs.getInt(3);
                int stat_timesheetdetailid = rs.getInt(5);
                // Several timesheets of the same task for this user and period fold into one VO,
                // with later ones overwriting the same day slots.
                if (timesheetStat.get(String.valueOf(taskid2) + "_" + String.valueOf(userId)) == null) {
                    timesheetStat.put(String.valueOf(taskid2) + "_" + String.valueOf(userId), new MyTaskTimesheetVO());
                }
                ( (MyTaskTimesheetVO) timesheetStat.get(String.valueOf(taskid2) + "_" + String.valueOf(
                        userId))).
                addTimeSheet(stat_timesheetdetailid, 0.0, 0.0, stat_approvalstate, stat_submitstate, "");
            }
        }
        catch (Exception ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
        rs.close();

        return timesheetStat;
    }

    public boolean saveTimeSheet(int userid, Date startDate, Date endDate, ArrayList timesheetList) throws Exception {
        // Saves without submitting: works out the editable day window, then builds an insert or
        // update for every task and runs them all in one batch.
        ArrayList sqlList = new ArrayList();
        int timesheetCycle;

        // timesheetcycle 1 is the only value that narrows the editable days below.
        timesheetCycle = dbm.executeQueryInt("select timesheetcycle  from cfg_system");
        //check 
        int timeallowed = dbm.executeQueryInt(
            "select paravalue from CFG_DICTIONARYPARA where paraid=801101");
        // Parameter 801103 sets how many days back from today stay editable and 801101 how many
        // days ahead. A negative value turns that bound off, falling back to the period's own
        // start or end.
        int timePassed = dbm.executeQueryInt(
            "select paravalue from CFG_DICTIONARYPARA where paraid=801103");
        // These are day slots 1..7 of the week; the window can only shrink.
        int lastDay = 7;
        int firstDay = 1;
        if (timesheetCycle == 1) {
            Date today = DateUtil.convertStringToDate("yyyy-MM-dd",
                DateUtil.convertDateToString2(DateUtil.getToday().getTime()));
            Date currentDate;
            if (timePassed >= 0) {
                currentDate = DateUtil.addDays(today, -timePassed);
            }
            else {
                currentDate = startDate;
            }

            Date allowedDate;
            if (timeallowed >= 0) {
                allowedDate = DateUtil.addDays(today, timeallowed);
            }
            else {
                allowedDate = endDate;
            }
            // A getDays result from 1 to 6 trims the window. compareResult 2 makes firstDay 3,
            // leaving days 1 and 2 untouched, and compareResult2 3 makes lastDay 4. Results of 0
            // or less, or 7 and more, leave that bound unchanged.
            int compareResult = DateUtil.getDays(currentDate, startDate);
            int compareResult2 = DateUtil.getDays(endDate, allowedDate);

            if (compareResult > 0 && compareResult < 7) {
                firstDay = firstDay + compareResult;
            }
            if (compareResult2 > 0 && compareResult2 < 7) {
                lastDay = lastDay - compareResult2;
            }
        }
        // Stored day states for all listed tasks are read once and shared by every update.
        HashMap timesheetStat = getTimesheetStat(getTaskid(timesheetList), userid, startDate, endDate);
        //每个时间表保存
        for (Iterator it = timesheetList.iterator(); it.hasNext(); ) {
            MyTaskTimesheetVO timesheet = (MyTaskTimesheetVO) it.next();
            // Save mode passes no submit and no approve; the cycle goes in as mode.
            getTimeSheetSql(userid, startDate, endDate, timesheet, sqlList, false, false,
                            timesheetCycle, timesheetStat, lastDay, firstDay);
        } //for each timesheet

        try {
            // One batch for all tasks; any exception is logged and rethrown.
            dbm.executeBatch(sqlList);
        }
        catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }

        return true;
    }

    public boolean submitTimeSheet(int userid, Date startDate, Date endDate, ArrayList timesheetList,
                                   boolean isAdmin) throws Exception {
        // Works like saveTimeSheet but submits, and also approves when the caller is an admin or
        // the system approval mode is 3.
        ArrayList sqlList = new ArrayList();
        int timesheetCycle;

        timesheetCycle = dbm.executeQueryInt("select timesheetcycle  from cfg_system");
        // Approval mode 3 turns every submission into an approval.
        if (dbm.executeQueryInt("select timeSheetApprovalMode  from cfg_system") == 3) {
            isAdmin = true;
        }

        //check
        int timeallowed = dbm.executeQueryInt(
            "select paravalue from CFG_DICTIONARYPARA where paraid=801101");
        int timePassed = dbm.executeQueryInt(
            "select paravalue from CFG_DICTIONARYPARA where paraid=801103");
        int lastDay = 7;
        int firstDay = 1;
        // Same window computation as saveTimeSheet.
        if (timesheetCycle == 1) {
            Date today = DateUtil.convertStringToDate("yyyy-MM-dd",
                DateUtil.convertDateToString2(DateUtil.getToday().getTime()));
            Date currentDate;
            if (timePassed >= 0) {
                currentDate = DateUtil.addDays(today, -timePassed);
            }
            else {
                currentDate = startDate;
            }
            Date allowedDate;
            if (timeallowed >= 0) {
                allowedDate = DateUtil.addDays(today, timeallowed);
            }
            else {
                allowedDate = endDate;
            }
            int compareResult = DateUtil.getDays(currentDate, startDate);
            int compareResult2 = DateUtil.getDays(endDate, allowedDate);

            if (compareResult > 0 && compareResult < 7) {
                firstDay = firstDay + compareResult;
            }
            if (compareResult2 > 0 && compareResult2 < 7) {
                lastDay = lastDay - compareResult2;
            }
        }

        HashMap timesheetStat = getTimesheetStat(getTaskid(timesheetList), userid, startDate, endDate);
        //每个时间表提交
        for (Iterator it = timesheetList.iterator(); it.hasNext(); ) {
            MyTaskTimesheetVO timesheet = (MyTaskTimesheetVO) it.next();
            // isAdmin is passed as bApprove.
            getTimeSheetSql(userid, startDate, endDate, timesheet, sqlList, true, isAdmin,
                            timesheetCycle, timesheetStat, lastDay, firstDay);
        }

        try {
            dbm.executeBatch(sqlList);
        }
        catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        // 提交即审核：与审核一样，按工时表重算项目
        if (isAdmin && dbm.executeQueryInt("select jhsjly from cfg_system") == 1) {
            // A set, so each project is rescheduled once however many of its tasks were listed.
            // Rescheduling runs after the batch so it reads the new rows.
            Set projectids = new HashSet();
            for (Iterator it = timesheetList.iterator(); it.hasNext(); ) {
                projectids.add(new Long(((MyTaskTimesheetVO) it.next()).projectid));
            }
            TaskManager taskmanager = new TaskManager(dbm);
            for (Iterator it = projectids.iterator(); it.hasNext(); ) {
                taskmanager.ScheduleProject(((Long) it.next()).intValue());
            }
        }

        return true;
    }

    public boolean delTimeSheet(int userid, Date startDate, Date endDate, ArrayList timesheetList) throws Exception {
        // Deletes the listed timesheets with their details, then removes ad-hoc tasks left without
        // any timesheet.
        List sqlList = new ArrayList();

        for (Iterator it = timesheetList.iterator(); it.hasNext(); ) {
            MyTaskTimesheetVO timesheet = (MyTaskTimesheetVO) it.next();
            delTimeSheetSql(userid, startDate, endDate, timesheet, sqlList);
        }

        // The ad-hoc task cleanup comes last, after the deletes it depends on. It removes every
        // timesheetflag 1 task, of any user or project, that no timesheet references.
        try {
            //delete task
            sqlList.add(
                "delete tk_baseinfo tb where tb.timesheetflag=1 and not exists(select wk.taskid from wk_timesheet wk where wk.taskid = tb.taskid)");
            dbm.executeBatch(sqlList);
        }
        catch (Exception e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        return true;
    }

    /*
           insertToTaskBaseInfo
       */
    private String insTimesheetTask(int userid, long projectid, long taskid, String name) throws Exception {
        // Builds the insert for an ad-hoc task with timesheetflag 1, using the given text as both
        // name and description. The statement is returned, not run.
        StringBuffer sql = new StringBuffer();
        // String.valueOf turns a null name into "null"; quotes are then doubled.
        String escapedName = String.valueOf(name).replace("'", "''");

        sql.append(
            "insert into tk_baseinfo(taskid, projectid, modifydate, modifyperson, timesheetflag, taskname, description)");
        sql.append(" values(");
        sql.append(taskid);
        sql.append(" , " + projectid);
        // modifydate keeps the time of day because toString is called with true.
        sql.append(" , " + DateUtil.convertDate(DateUtil2.toString(DateUtil.getToday().getTime(), true)) + "");
        sql.append(" , " + userid);
        sql.append(" , 1");
        sql.append(" , '" + escapedName + "'");
        sql.append(" , '" + escapedName + "'");
        sql.append(")");
        log.debug(sql);

        return sql.toString();
    }

    private String newWKTimesheet(long projectid, long taskid, int userid, Date startdate, Date enddate, long
                                  timesheetId) throws
        Exception {
        // Inserts an empty timesheet header: states -1 mark it as neither saved nor submitted, and
        // no progress values are set.
        StringBuffer sql = new StringBuffer();

        sql.append("insert into wk_timesheet(timesheetid, projectid, taskid, userid, timestartdate, timeenddate, submitstate, approvalstate, submitdate)");
        sql.append(" values(");
        sql.append(timesheetId);
        sql.append(" , " + projectid);
        sql.append(" , " + taskid);
        sql.append(" , " + userid);
        sql.append(" , " + DateUtil.convertDate(DateUtil2.toString(startdate, false)) + "");
        sql.append(" , " + DateUtil.convertDate(DateUtil2.toString(enddate, false)) + "");
        sql.append(" , -1");
        sql.append(" , -1");

        sql.append(" , sysdate");
        sql.append(")");
        log.debug(sql);

        return sql.toString();
    }

    /**
     * add a 0 timesheet
     * @param day int
     * @param recordDate Date
     * @param timesheetId long
     * @throws Exception
     * @return String
     */
    private String newWKTimesheetDetail(int day, Date recordDate, long timesheetId) throws
        Exception {
        // Inserts an empty detail day with 0 hours and both states -1.
        StringBuffer sql = new StringBuffer();
        sql.append("insert into wk_timesheetdetail(timesheetid, timesheetdetailid, timesheetdate, manhour, manovertime, submitstate, approvalstate, submitdate)");
        sql.append(" values(");
        sql.append(timesheetId);
        sql.append(" , " + day);
        sql.append(" , " + DateUtil.convertDate(DateUtil2.toString(recordDate, false)));
        sql.append(" , 0");
        sql.append(" , 0");
        sql.append(" , -1");
        sql.append(" , -1");

        sql.append(" , sysdate");
        sql.append(")");
        log.debug(sql);

        return sql.toString();
    }

    //when not selected period matched task
    public long[] addTimesheetTask(int userid, long projectid, Date startDate, Date endDate, String timesheetName) throws Exception {
        // Creates an ad-hoc task, an empty timesheet for the period and seven empty days in one
        // batch, and returns {taskid, timesheetid}.
        List sqlList = new ArrayList();
        UIDGenerator uid = new UIDGenerator();
        // Both ids are drawn before any SQL is built so the statements can reference them.
        long taskid = uid.getNewID(dbm, "taskid");
        long timesheetid = uid.getNewID(dbm, "timesheetid");

        //create timesheet task
        sqlList.add(insTimesheetTask(userid, projectid, taskid, timesheetName));

        sqlList.add(newWKTimesheet(projectid, taskid, userid, startDate, endDate, timesheetid));

        //detail
        for (int i = 1; i <= 7; i++) {
            // Day i is dated startDate plus i-1 days.
            sqlList.add(newWKTimesheetDetail(i, DateUtil.addDays(startDate, i - 1), timesheetid));
        }

        try {
            dbm.executeBatch(sqlList);
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }

        return new long[] {taskid, timesheetid};
    }

    private ArrayList getMyRemainTask(int userid, long projectid, Date startDate, Date endDate,
                                      String taskName) throws Exception {
        // Returns tasks of the project assigned to the user with approval 1 whose assignment lies
        // wholly outside the period and that have no timesheet of the user for any period.
        ArrayList taskList = new ArrayList();
        StringBuffer sql = new StringBuffer();

        //tasks in this project
        sql.append(
            "select A.taskid, A.taskname, A.description, A.planstartdate, A.planenddate");
        sql.append(" from tk_baseinfo  A, tk_assignment  B");

        sql.append(" where A.delflag = 0");
        sql.append(" and A.timesheetflag = 0");
        sql.append(" and A.projectid = " + projectid);

        // Outside means the assignment starts after endDate or ends before startDate. For days
        // 1..7, an assignment on days 9..12 qualifies and one on days 5..12 does not.
        sql.append(" and (");
        sql.append(" B.planstartdate > " + DateUtil.convertDate(DateUtil2.toString(endDate, false)) + "");
        sql.append(" or B.planenddate < " + DateUtil.convertDate(DateUtil2.toString(startDate, false)) + "");
        sql.append(")");

        // Any timesheet of the user on the task, from any period, excludes it.
        sql.append(" and A.taskid not in(");
        sql.append("select taskid from wk_timesheet where userid = " + userid);
        sql.append(")");

        // The task name filter is a contains match with quotes doubled.
        if (taskName != null && taskName.length() > 0) {
            sql.append(" and A.taskname like '%" + taskName.replace("'", "''") + "%'");
        }
        sql.append(" and B.taskid = A.taskid");
        sql.append(" and B.userid = " + userid);
        sql.append(" and B.projectid = A.projectid");
        sql.append(" and B.approvalstatus = 1");

        log.debug(sql);

        ResultSet rs = null;
        try {
            rs = dbm.read(sql.toString());
            while (rs.next()) {
                TaskInfoVO taskInfo = new TaskInfoVO();

                taskInfo.taskID = rs.getLong(1);
                taskInfo.taskName = (rs.getString(2) == null ? "" : rs.getString(2));
                taskInfo.description = (rs.getString(3) == null ? "" : rs.getString(3));
                taskInfo.setPlanStartDate(rs.getString(4));
                taskInfo.setPlanEndDate(rs.getString(5));

                taskList.add(taskInfo);
            } //for each remain task
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
        rs.close();

        return taskList;
    }

    public ArrayList searchMyWork(int userid, Date startDate, Date endDate, String projectName,
                                  String taskName) throws Exception {
        // Simple mode (true) leaves projects unfiltered by date; the project name filter is
        // applied in SQL.
        ArrayList rawList = getMyProjectList(userid, DateUtil2.toString(startDate, false),
                                             DateUtil2.toString(endDate, false), true, projectName);
        ArrayList reList = new ArrayList();

        //find remain list
        for (Iterator it = rawList.iterator(); it.hasNext(); ) {
            MyTaskVO project = (MyTaskVO) it.next();
            // Only status 1 projects are kept, each given its remaining tasks.
            if (project.status == 1) {
                project.setTasklist(getMyRemainTask(userid, project.projectid, startDate, endDate,
                                                    taskName));
                reList.add(project);
            }
        }

        return reList;
    }

    public boolean addTimesheet(int userid, ArrayList timesheetList, Date startDate, Date endDate) throws Exception {
        // Adds empty timesheets for the chosen tasks; items without a task id first get a new
        // ad-hoc task.
        List sqlList = new ArrayList();

        for (Iterator it = timesheetList.iterator(); it.hasNext(); ) {
            ProjectTaskVO task = (ProjectTaskVO) it.next();
            UIDGenerator uid = new UIDGenerator();
            long timesheetid = uid.getNewID(dbm, "timesheetid");

            //taskid not exist
            if (task.taskid <= 0) {
                // A task id of 0 or less creates an ad-hoc task with an empty name and writes the
                // new id back into the item, so the caller's object carries it.
                long taskid = uid.getNewID(dbm, "taskid");
                sqlList.add(insTimesheetTask(userid, task.projectid, taskid, ""));
                task.taskid = taskid;
            }
            //timesheetinfo
            sqlList.add(newWKTimesheet(task.projectid, task.taskid, userid, startDate, endDate,
                                       timesheetid));

            //detail
            for (int i = 1; i <= 7; i++) {
                // Adds seven empty days per timesheet, day i dated startDate plus i-1 days.
                sqlList.add(newWKTimesheetDetail(i, DateUtil.addDays(startDate, i - 1), timesheetid));
            }
        }

        try {
            dbm.executeBatch(sqlList);
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }

        return true;
    }

    //other project
    private ArrayList getOtherProjectList(int userid, String startDate, String endDate, boolean isMatchedProject,
                                          String projectname, boolean searchProjectType)
        throws SQLException {
        // Lists projects by isopitem: searchProjectType true keeps only isopitem 2, false keeps
        // all other values.
        ArrayList projectList = new ArrayList();
        StringBuffer sql = new StringBuffer();

        sql.append("select B.projectid, B.projectname, B.planstartdate, B.planenddate, B.description");
        sql.append(" from pj_baseinfo  B");
        sql.append(" where ");
        if (searchProjectType) {
            sql.append("  B.isopitem = 2");
        }
        else {
            sql.append("  B.isopitem <> 2");
        }

        //period control
        if (!isMatchedProject) {
            // isMatchedProject true skips the plan-date overlap; both callers shown pass true.
            sql.append(" and (");
            sql.append("B.planstartdate <= " + DateUtil.convertDate(endDate) + " and B.planenddate >= " +
                       DateUtil.convertDate(startDate) + "");
            sql.append(")");
        }

        if (projectname != null && projectname.length() > 0) {
            sql.append(" and B.projectname like '%" + projectname.replace("'", "''") + "%'");
        }
        log.debug(sql);

        ResultSet rs = null;
        try {
            rs = dbm.read(sql.toString());
            while (rs.next()) {
                //create a fake project
                MyTaskVO fakeProject = new MyTaskVO();
                fakeProject.projectid = rs.getLong(1);
                fakeProject.projectname = rs.getString(2);
                fakeProject.planstartdate = rs.getDate(3);
                fakeProject.planenddate = rs.getDate(4);

                fakeProject.description = (rs.getString(5) == null ? "" : rs.getString(5));

                projectList.add(fakeProject);
            } //for each project
        }
        catch (SQLException ex) {
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
        rs.close();

        return projectList;
    }

	private ArrayList getOtherRemainTask(int userid, long projectid,
			Date startay, Date endday, String taskname, int type) throws Exception {
		// Lists a project's tasks not yet assigned to the user. Type 1 keeps tasks whose plan
		// overlaps the period, type 2 those wholly outside it, and any other type applies no date
		// test; the same type then decides which timesheets and approved assignments exclude a
		// task.
		ArrayList tasklist = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql
				.append("select A.taskid, A.taskname, A.description, A.planstartdate, A.planenddate");
		sql.append(" from tk_baseinfo  A");
		sql.append(" where A.delflag = 0");
		sql.append(" and A.timesheetflag = 0");
		sql.append(" and A.projectid = " + projectid);
		switch (type) {
		case 1:
			sql.append(" and (");
			sql.append(" A.planstartdate <= "
					+ DateUtil.convertDate(DateUtil2.toString(endday, false))
					+ "");
			sql.append(" and A.planenddate >= "
					+ DateUtil.convertDate(DateUtil2.toString(startay, false))
					+ "");
			sql.append(")");
			break;
		case 2:
			sql.append(" and (");
			sql.append(" A.planstartdate > "
					+ DateUtil.convertDate(DateUtil2.toString(endday, false))
					+ "");
			sql.append(" or A.planenddate < "
					+ DateUtil.convertDate(DateUtil2.toString(startay, false))
					+ "");
			sql.append(")");
			break;
		}
		// Summary tasks, those that are the parent of another live task in the project, are
		// excluded.
		sql.append(" and A.taskid not in(");
		sql
				.append("select parenttaskid from tk_baseinfo where parenttaskid is not null and delflag = 0 and projectid = "
						+ projectid);
		sql.append(")");
		// Excludes tasks with a timesheet of the user. Type 1 counts only timesheets overlapping
		// the period, type 2 only those wholly outside it, and other types count any timesheet.
		sql.append(" and A.taskid not in(");
		sql.append("select taskid from wk_timesheet where userid = " + userid);
		switch (type) {
		case 1:
			sql.append(" and (");
			sql.append(" timestartdate <= "
					+ DateUtil.convertDate(DateUtil2.toString(endday, false))
					+ "");
			sql.append(" and timeenddate >= "
					+ DateUtil.convertDate(DateUtil2.toString(startay, false))
					+ "");
			sql.append(")");
			break;
		case 2:
			sql.append(" and (");
			sql.append(" timestartdate > "
					+ DateUtil.convertDate(DateUtil2.toString(endday, false))
					+ "");
			sql.append(" or timeenddate < "
					+ DateUtil.convertDate(DateUtil2.toString(startay, false))
					+ "");
			sql.append(")");
			break;
		}
		sql.append(")");
		if (taskname != null && taskname.length() > 0) {
			sql.append(" and A.taskname like '%" + taskname.replace("'", "''") + "%'");
		}
		// Excludes tasks assigned to the user with approval 1, applying the same date rule to the
		// assignment.
		sql.append(" and A.taskid not in(");
		sql.append(" select taskid from tk_assignment where userid = " + userid);
		sql.append(" and projectid = " + projectid);
		sql.append(" and approvalstatus = 1");
		switch (type) {
		case 1:
			sql.append(" and (");
			sql.append(" planstartdate <= "
					+ DateUtil.convertDate(DateUtil2.toString(endday, false))
					+ "");
			sql.append(" and planenddate >= "
					+ DateUtil.convertDate(DateUtil2.toString(startay, false))
					+ "");
			sql.append(")");
			break;
		case 2:
			sql.append(" and (");
			sql.append(" planstartdate > "
					+ DateUtil.convertDate(DateUtil2.toString(endday, false))
					+ "");
			sql.append(" or planenddate < "
					+ DateUtil.convertDate(DateUtil2.toString(startay, false))
					+ "");
			sql.append(")");
			break;
		}
		sql.append(")");
		log.debug(sql);
		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				TaskInfoVO vo = new TaskInfoVO();
				vo.taskID = rs.getLong(1);
				vo.taskName = rs.getString(2) == null ? "" : rs.getString(2);
				vo.description = rs.getString(3) == null ? "" : rs.getString(3);
				vo.setPlanStartDate(rs.getString(4));
				vo.setPlanEndDate(rs.getString(5));
				tasklist.add(vo);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw (ex);
		}
		rs.close();
		return tasklist;
	}
	private ArrayList getPubTask(int userid, long projectid, Date startay,
			Date endday, String taskname) throws Exception {
		// Returns a project's tasks that have no timesheet of the user for this exact period, with
		// no assignment or date filter.
		ArrayList tasklist = new ArrayList();
		StringBuffer sql = new StringBuffer();
		sql
				.append("select A.taskid, A.taskname, A.description, NVL(A.planstartdate, ''), NVL(A.planenddate, '')");
		sql.append(" from tk_baseinfo  A");
		sql.append(" where A.delflag = 0");
		sql.append(" and A.timesheetflag = 0");
		sql.append(" and A.projectid = " + projectid);
		sql.append(" and A.taskid not in(");
		sql.append("select taskid from wk_timesheet where userid = " + userid);
		sql.append(" and (");
		sql.append(" timeenddate = "
				+ DateUtil.convertDate(DateUtil2.toString(endday, false)) + "");
		sql.append(" and timestartdate = "
				+ DateUtil.convertDate(DateUtil2.toString(startay, false)) + "");
		sql.append(")");
		sql.append(")");
		if (taskname != null && taskname.length() > 0) {
			sql.append(" and A.taskname like '%" + taskname.replace("'", "''") + "%'");
		}
		log.debug(sql);
		ResultSet rs = null;
		try {
			rs = dbm.read(sql.toString());
			while (rs.next()) {
				TaskInfoVO vo = new TaskInfoVO();
				vo.taskID = rs.getLong(1);
				vo.taskName = rs.getString(2) == null ? "" : rs.getString(2);
				vo.description = rs.getString(3) == null ? "" : rs.getString(3);
				vo.setPlanStartDate(rs.getString(4));
				vo.setPlanEndDate(rs.getString(5));
				tasklist.add(vo);
			}
		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw (ex);
		}
		rs.close();
		return tasklist;
	}

	public ArrayList searchOtherWork(int userid, Date startdate, Date enddate,
			String strParam, String taskname, int type) throws Exception {
		// Other-work search: projects with isopitem other than 2, no date filter, names filtered
		// by strParam, each with its unassigned tasks for the given type.
		ArrayList list = new ArrayList();
		ArrayList projectlist = getOtherProjectList(userid, DateUtil2.toString(
				startdate, false), DateUtil2.toString(enddate, false),
				true, strParam, false);
		Iterator it = projectlist.iterator();
		while (it.hasNext()) {
			MyTaskVO vo = (MyTaskVO) it.next();
			vo.setTasklist(getOtherRemainTask(userid, vo.projectid,
					startdate, enddate, taskname, type));
			list.add(vo);
		}
		return list;
	}

	public ArrayList searchPubWork(int userid, Date startdate, Date enddate,
			String strParam, String taskname) throws Exception {
		// Same shape as searchOtherWork, for isopitem 2 projects, using getPubTask for the tasks.
		ArrayList list = new ArrayList();
		ArrayList projectlist = getOtherProjectList(userid, DateUtil2.toString(
				startdate, false), DateUtil2.toString(enddate, false),
				true, strParam, true);
		Iterator it = projectlist.iterator();
		while (it.hasNext()) {
			MyTaskVO vo = (MyTaskVO) it.next();
			vo.setTasklist(getPubTask(userid, vo.projectid, startdate,
					enddate, taskname));
			list.add(vo);
		}
		return list;
	}

	private String approvalTaskTimesheet(int approvalUserid,int userid, Date startdate,
			Date enddate, long taskid, int approvalstate,String remark, int new_astatus,int new_sstatus) {
		// Builds the header update for one task's timesheets of a user and period.
		StringBuffer sql = new StringBuffer();
		if(remark==null)remark="";
		sql.append("update wk_timesheet set");
		sql.append(" approvalstate = " + new_astatus);
		// A refusal (approvalstate 2) always sets submitstate 2; any other decision uses
		// new_sstatus.
		if(approvalstate==2){
			sql.append(" , submitstate = 2");
		}else{
			sql.append(" , submitstate = " + new_sstatus);
		}
		// The remark is replaced only when non-blank.
		if(remark!=null && !remark.trim().equals("")){
			sql.append(" , remark = '"	+ remark.replace("'", "''") + "'");
		}
     	sql.append(" , approvaluserid = "+approvalUserid);
		sql.append(" , approvaldate = sysdate");
		// Copies the submitted b* values into the approved a* columns, on a refusal too.
		sql.append(",acompletepercent=bcompletepercent,aforecastremainwork=bforecastremainwork,aforecastfinish=bforecastfinish where taskid = " + taskid);
		sql.append("  and userid = " + userid);
		sql
				.append(" and timestartdate = "
						+ DateUtil.convertDate(DateUtil2.toString(startdate,
								false)) + "");
		sql.append(" and timeenddate = "
				+ DateUtil.convertDate(DateUtil2.toString(enddate, false)) + "");
		log.debug(sql);
		return sql.toString();
	}

	private String toDetailIdList(String days) {
		// Rebuilds a day list from parsed integers: "1, 3,5" gives "1,3,5". Blank parts are
		// skipped, and a non-number throws NumberFormatException.
		StringBuffer ids = new StringBuffer();
		String[] parts = days.split(",");
		for (int i = 0; i < parts.length; i++) {
			String p = parts[i].trim();
			if (p.length() == 0) continue;
			if (ids.length() > 0) ids.append(",");
			ids.append(Integer.parseInt(p));
		}
		return ids.toString();
	}

	private String getTaskid2(ArrayList taskidlist) {
		// Joins the Long task ids with commas and strips the first comma: [7, 8] gives "7,8".
		StringBuffer ids = new StringBuffer();
		Iterator it = taskidlist.iterator();
		while (it.hasNext()) {
			ids.append("," + ((Long) it.next()).longValue());
		}
		return ids.toString().replaceFirst(",", "");
	}

	public boolean approvalTimesheet(int approvalUserid,Set uset,Date startdate,
			Date enddate, ArrayList taskidlist,ArrayList projectid,int approvalstate,String remark,
			List timesheetdetailList) throws Exception{
		// Runs the per-user approval once for each Integer user id in uset. Each call runs its own
		// batches, so a failure for one user stops the loop after earlier users' changes have
		// already been sent.
		boolean bool = true;
		Iterator approvalUserids=uset.iterator();
		while(approvalUserids.hasNext()){
			int userid=((Integer)approvalUserids.next()).intValue();
			boolean flag=approvalTimesheet(approvalUserid,userid,startdate,
					 enddate,  taskidlist,  projectid,  approvalstate,remark,
					 timesheetdetailList);
			bool=bool||flag;
		}
		return bool;
	}

	/**
	 * taskidlist, projectid and timesheetdetailList are read in step. A task id already handled is skipped
	 * after the other two lists advance, so each row keeps its own project and days entry.
	 */
	public boolean approvalTimesheet(int approvalUserid,int userid, Date startdate,
			Date enddate, ArrayList taskidlist,ArrayList projectid,int approvalstate,String remark,
			List timesheetdetailList) throws Exception {
		List sql = new ArrayList();
		Iterator tasks=taskidlist.iterator();
		Iterator projects=projectid.iterator();
		Iterator tksheet=timesheetdetailList.iterator();
		// Same editable-window settings as saveTimeSheet, read here as defaultPday (801101) and
		// defaultNday (801103).
		int timesheetcycle = dbm.executeQueryInt("select timesheetcycle from cfg_system");
		int defaultPday=dbm.executeQueryInt("select paravalue from CFG_DICTIONARYPARA where paraid=801101");
		int defaultNday=dbm.executeQueryInt("select paravalue from CFG_DICTIONARYPARA where paraid=801103");
		
		// td is the week length and is used again below to compute the last approved date.
		int td = 7;
		int sD=1;
		int start = sD;
		int end = td;
		// for weekly timesheets, narrow the day range of the week to the allowed window around today
		if(timesheetcycle == 1){

			String currentDate = DateUtil.convertDateToString2(DateUtil.getToday().getTime());
			Date toDay = DateUtil.convertStringToDate("yyyy-MM-dd",currentDate);

            Date sD_ = defaultNday >= 0 ? DateUtil.addDays(toDay,-defaultNday) : startdate;
            Date eD_ = defaultPday >= 0 ? DateUtil.addDays(toDay,defaultPday) : enddate;

			// sSce from 1 to 6 moves start forward by that many days; eSce from 1 to 6 moves end
			// back by that many.
			int sSce =DateUtil.getDays(sD_, startdate);
			int eSce =DateUtil.getDays(enddate, eD_);
			if(sSce > 0 && sSce < 7){
				start = start +sSce;
			}
			if(eSce > 0 && eSce < 7){
				end = end - eSce;
			}
		}
		ArrayList taskidStrList=new ArrayList();
		// Stored day states for all listed tasks, keyed "taskid_userid".
		HashMap hm=getTimesheetStat2(getTaskid2(taskidlist),userid,startdate,enddate);
		// tus records tasks already handled so that a repeated id is skipped; ppOKday gathers
		// project ids for use after the batch.
		Set tus=new HashSet();
		Set ppOKday=new HashSet();
		while (tasks.hasNext()) {
			Long taskid = (Long) tasks.next();
			long longTaskID=taskid.longValue();
			// Every task id, including those skipped below, goes to bug archiving after the batch.
			if (!taskidStrList.contains(String.valueOf(longTaskID)))  taskidStrList.add(String.valueOf(longTaskID));
			long pid=((Long)projects.next()).longValue();
			String days=(String)tksheet.next();
			if(tus.contains(taskid)) continue;
			MyTaskTimesheetVO vo_;
			int sstatus=approvalstate;
			int astatus=approvalstate;
			// A task with no stored detail rows for this user and period is skipped without any
			// SQL.
			if(hm.get(String.valueOf(longTaskID)+"_"+String.valueOf(userid))==null) continue;
			// For any decision other than a refusal, the chosen window days of the stored copy get
			// the new approval state and submit 1 in memory, and the header states are then taken
			// from that copy. A refusal uses approvalstate 2 directly.
			if(approvalstate!=2){
				vo_=(MyTaskTimesheetVO)hm.get(String.valueOf(longTaskID)+"_"+String.valueOf(userid));
					for(int i=start;i<=end;i++){
                        // Empty or null days means every day in the window. The test is a
                        // substring check, which works because day numbers are the single digits
                        // 1..7; "2,5" selects days 2 and 5.
                        if(days==null||days.equals("")||days.indexOf(String.valueOf(i))>=0){
				        	vo_.addTimeSheet(i, 0., 0., approvalstate,1,"");
                        }
                    }
                astatus=vo_.getApprovalstate();
                sstatus=vo_.getSubmitstate();
			}
			String tmp=approvalTaskTimesheet(approvalUserid,userid,startdate,enddate,longTaskID,approvalstate,remark,astatus,sstatus);
			sql.add(tmp);

			StringBuffer s=new StringBuffer();
			// Detail rows get the new state, the approver and the database time.
			s.append("update wk_timesheetdetail set approvalstate="+approvalstate+",approvaluserid="+approvalUserid+",approvaldate=sysdate");
			if (remark!=null && !remark.equals("")){
				// The new remark plus a newline is put in front of the existing day remark, and
				// the result is cut to its first 256 characters by SUBSTR.
				s.append(" , remark = SUBSTR(CONCAT('" + remark.replace("'", "''") + "\n',remark),1,256)");
			}
			// Refused days go to submitstate 2; any other decision sets them to 1.
			if(approvalstate==2){
				s.append(" , submitstate = 2");
			}else{
				s.append(" , submitstate = 1");
			}
			s.append(" where timesheetid in (select timesheetid from wk_timesheet where taskid = " + longTaskID);
			s.append("  and userid = " + userid);
			s.append(" and timestartdate = "+ DateUtil.convertDate(DateUtil2.toString(startdate,false)));
			s.append(" and timeenddate = " + DateUtil.convertDate(DateUtil2.toString(enddate,false))+")");
			// Limited to the window and, for weekly cycles with chosen days, to those days; only
			// details in submitstate 1 or 2 change.
			s.append(" and timesheetdetailid <= "+end+" and timesheetdetailid >= "+start+"");
			if(timesheetcycle==1){
			    if(days!=null&&!days.equals("")){
       			    s.append("  and timesheetdetailid in ( " + toDetailIdList(days)+")");
		    	}								
			}
			s.append(" and ( submitstate = 1 or submitstate = 2)");

			sql.add(s.toString());

			tus.add(taskid);
			// Projects are rescheduled after the batch when jhsjly is 1, after an approval or a refusal.
			ppOKday.add(pid);
			if(approvalstate==2) {
				Hashtable htValues = new Hashtable();
				// The period text runs from startdate plus start-1 days to enddate plus end-td
				// days. With start 3, end 5 and td 7, it runs from the third day to two days
				// before enddate.
				htValues.put("\u62A5\u5DE5\u65F6\u6BB5",DateUtil2.getDateDayFormat(DateUtil.addDays(startdate,start-1))+"\u81F3"+DateUtil2.getDateDayFormat(DateUtil.addDays(enddate,end-td)));
				htValues.put("\u62A5\u5DE5\u5F52\u96C6\u5BF9\u8C61",dbm.executeQueryString("select projectname from pj_baseinfo where projectid="+pid));
				htValues.put("\u62A5\u5DE5\u4EFB\u52A1",dbm.executeQueryString("select taskname from tk_baseinfo where taskid="+taskid.longValue()));
				htValues.put("\u62A5\u5DE5\u5BA1\u6279\u8005", dbm.executeQueryString("select username from org_userinfo where userid="+approvalUserid));
				htValues.put("\u62A5\u5DE5\u5BA1\u6279\u610F\u89C1",remark);
				SystemMsgManager mgr=new SystemMsgManager();
				List MsgSql = mgr.addSystemMsg(dbm,approvalUserid,"\u62A5\u5DE5",102,taskid.longValue(),pid,0L, 0L,String.valueOf(userid),htValues);
				// The message is written at once by its own executeBatch, so it is stored before,
				// and apart from, the main batch below.
				dbm.executeBatch(MsgSql);
			}
		}
		try {
			// All header and detail updates run in one batch. Bug archiving and rescheduling
			// follow only when it succeeds.
			dbm.executeBatch(sql);
			// The bug link is looked up by name; when none is configured it is null and archiving
			// is skipped.
			IBug bug = LifeCycleLinkFactory.getBugImp("BugImp");
			if(bug!=null)bug.achiveBug(dbm,taskidStrList);

			int jhsj=dbm.executeQueryInt("select jhsjly from cfg_system");
			if(jhsj==1){
			TaskManager taskmanager = new TaskManager(dbm);
			Iterator iter = ppOKday.iterator();
				while(iter.hasNext()){
					Long ppdownid=(Long)iter.next();
				taskmanager.ScheduleProject(ppdownid.intValue());	
				}
			}

			return true;

		} catch (SQLException ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw (ex);
		}
	}



	private Set getMyApprovalProject(int approvalUserid, int isopItem, ArrayList projectlist) throws Exception{
		Set projectset = new HashSet();
		AccessChecker checker=AccessChecker.getInstance();
		checker.setDBM(dbm);
	    // Collects the items AccessChecker.getAllPJWKCol returns for the user within projectlist
	    // into a set.
	    ArrayList plist=checker.getAllPJWKCol(dbm,approvalUserid,"project",true,projectlist);
	    for(int i=0;i<plist.size();i++){
					projectset.add(plist.get(i));
	    }
	    return projectset;
	}
	// Adds to result each project of allProject that also appears, as a string, in
	// currentProjectID and for which the user has read access (level 1) to the component.
	public static void addProjectByComponentID(DBManager dbm,int userid,Set result,AccessChecker checker,int componentID,ArrayList allProject, ArrayList currentProjectID)throws SQLException,Exception{
	FunctionListItem fli=new FunctionListItem();
	fli.setComponentID(componentID);
	fli.setAccessLevel(1);
	ArrayList functionList=new ArrayList();
		functionList.add(fli);
			Iterator allproject=allProject.iterator();
			while(allproject.hasNext()){
				HashMap paramMap=new HashMap();
				Long aProject=(Long)allproject.next();
				// currentProjectID holds strings, so the Long is converted before the lookup.
				if(currentProjectID.contains(String.valueOf(aProject))){
					paramMap.put("project",aProject);
					if ( checker.isPermit(userid,functionList,paramMap) ) result.add(aProject);
				}
			}
	}

	/**
	 * 得到我审批的资源小组
	 */
	private ArrayList getMyApprovalResteam(int module_id) throws Exception {
		// Returns the resource teams for which the user passes the read check on component 60401;
		// callers pass the user id as module_id.
		ArrayList myApprovalResteam = new ArrayList();
		com.galnevia.business.accessctl.AccessChecker checker = com.galnevia.business.accessctl.AccessChecker.getInstance();
		checker.setDBM(dbm);
		FunctionListItem item = new FunctionListItem();
		item.setComponentID(60401);//我审批的资源 功能组件id
		item.setAccessLevel(1);//读权限
		ArrayList items = new ArrayList();
		items.add(item);
		ArrayList list = checker.getAllCol(dbm,module_id,"resteam",false);
		for(Iterator i=list.iterator();i.hasNext();) {
			HashMap resource = new HashMap();
			Integer resteamid = (Integer)i.next();
			resource.put("resteam",resteamid);
			if(checker.isPermit(module_id,items,resource)){
				myApprovalResteam.add(resteamid);
			}
		}
		return myApprovalResteam;
	}

	/**
	 * 得到我审批的部门，以逗号分隔
	 */
	private String getMyApprovalDeptStr(int module_id) throws Exception {
		// Joins every department id returned by AccessChecker.getAllCol with commas; an empty list
		// gives "".
		StringBuffer myApprovalDeptStr = new StringBuffer();
		com.galnevia.business.accessctl.AccessChecker checker = com.galnevia.business.accessctl.AccessChecker.getInstance();
		checker.setDBM(dbm);
		ArrayList list = checker.getAllCol(dbm,module_id,"department",false);
		int i = 0;
		for(Iterator ite=list.iterator();ite.hasNext();) {
			HashMap resource = new HashMap();
			Integer departmentid = (Integer)ite.next();
			resource.put("department",departmentid);
			if(i == 0) {
				myApprovalDeptStr.append(departmentid);
			} else {
				myApprovalDeptStr.append(",").append(departmentid);
			}
			i++;
		}
		return myApprovalDeptStr.toString();
	}

	/**
	 * 将以逗号分隔的 id 列表规范为数字列表
	 */
	private static String toIdListOrNull(String ids) {
		// Same parsing as toIdList, except that null stays null.
		if (ids == null) {
			return null;
		}
		StringBuffer buf = new StringBuffer();
		String[] parts = ids.split(",");
		for (int i = 0; i < parts.length; i++) {
			String part = parts[i].trim();
			if (part.length() == 0) {
				continue;
			}
			if (buf.length() > 0) {
				buf.append(",");
			}
			buf.append(Long.parseLong(part));
		}
		return buf.toString();
	}

	
	/**
	 * 获得工时审批记录，结果填入 myApprovalTV
	 */
	private void getProjectTimeSheetRec(
		String pjId,
		Date startDate,
		Date endDate,
		int taskphase,
		int isoptask,
		MyApprovalTimesheetVO myApprovalTV,
		String omaid,
		int us_filter,
		long filterprj,
		Set projectSet,
		Set taskSet,
		Set userSet,
		int pi
	) throws Exception {
		// Fills myApprovalTV with submitted timesheets of the given projects and period. It then
		// loads day details for every project, for the focused project only, or for one page of
		// that project's users when there are many tasks.
		long t1=System.currentTimeMillis();
		// Ids are rewritten as parsed numbers before convertInStatement uses them; a non-numeric
		// part throws NumberFormatException.
		pjId = toIdListOrNull(pjId);

		ArrayList myTimesheetList = new ArrayList();
		SQLUtils util = new SQLUtils();
		//配置项为 true 时按 正常工时+加班工时 来统计
		String dict800508=dbm.executeQueryString("select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111");
		String manhournew=null;
		if("true".equalsIgnoreCase(dict800508)){
			manhournew="wtd.MANHOUR+wtd.MANOVERTIME";
		}
		else{
			manhournew="wtd.MANHOUR";
		}
		StringBuffer strtemp=new StringBuffer();
		StringBuffer strsql = new StringBuffer();
		
		// distinct is needed because joining detail rows repeats each header once per day.
		strsql.append("select distinct B.taskid, B.taskname, A.bcompletepercent, A.bforecastremainwork, A.bforecastfinish, ");
		strsql.append("A.remark, A.submitstate, A.approvalstate, A.timesheetid, C.projectid, C.projectname, D.username, D.userid, C.isopitem,a.taskType,a.taskPhase,c.tracktype EFFORTMODE,c.timesheetmode,B.planstartdate,B.planenddate");
		strsql.append(",WORKTIME_USERDEFINE01,WORKTIME_USERDEFINE02,WORKTIME_USERDEFINE03,WORKTIME_USERDEFINE04,WORKTIME_USERDEFINE05,WORKTIME_USERDEFINE06,WORKTIME_USERDEFINE07,WORKTIME_USERDEFINE08,WORKTIME_USERDEFINE09,WORKTIME_USERDEFINE10");
		strsql.append(" ,C.sequencekey,A.userid,B.WBSCODE from wk_timesheet A,wk_timesheetdetail wtd, ");
		// B merges ordinary tasks with the work items of five phase tables under the same column
		// names, so timesheets on either kind match. A work item without a project is given a
		// fixed project id.
		strsql.append("( select taskid, taskname, projectid,delflag,planstartdate,planenddate,WBSCODE from tk_baseinfo");
		strsql.append(" union all  select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag,planstartdate,planfinishdate as planenddate,'' as WBSCODE from phaseworkitem_151 ");
		strsql.append(" union all select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag,planstartdate,planfinishdate as planenddate,'' as WBSCODE from phaseworkitem_152 ");
		strsql.append(" union all select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag,planstartdate,planfinishdate as planenddate,'' as WBSCODE from phaseworkitem_153 ");
		strsql.append(" union all select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag,planstartdate,planfinishdate as planenddate,'' as WBSCODE from phaseworkitem_154 ");
		strsql.append(" union all select id as taskid,name as taskname,decode(projectid,null,400,projectid),delflag,planstartdate,planfinishdate as planenddate,'' as WBSCODE from phaseworkitem_155 ) B");
		strsql.append(", pj_baseinfo C, org_userinfo D");
		strsql.append(" where C.projectid = A.projectid ");

		// isoptask -1 applies no isopitem filter.
		if(isoptask >= 0){
			strsql.append(" and C.isopitem = "+isoptask);
		}
		
		// For isopitem 2, omaid is a SQL subquery selecting department members, which limits the
		// rows to those users.
		if(isoptask == 2){//按用户过滤
			if (omaid != null && !omaid.trim().equals(""))
			strsql.append(" and A.USERID in ("+omaid+")");
		}
		strsql.append(" and " + util.convertInStatement("A.projectid",pjId));
		// Only timesheets with a submitted detail (submitstate 1 or 2) are included.
		strsql.append(" and (wtd.submitstate=1 or wtd.submitstate=2) and A.TIMESHEETID=wtd.timesheetid ");
		strsql.append(" and A.timestartdate = "+DateUtil.convertDate(DateUtil2.toString(startDate,false))+"");
		strsql.append(" and A.timeenddate = "+DateUtil.convertDate(DateUtil2.toString(endDate,false))+"");

		strsql.append(" and B.taskid = A.taskid and A.USERID=D.USERID ");
		strsql.append(" and B.projectid = A.projectid");
		
		if(taskphase>0) {
			strsql.append(" and B.timesheetflag = "+taskphase);
		}
		// us_filter 1 keeps only timesheets with an unapproved detail that holds hours.
		if(us_filter>0&&us_filter==1) {
			strsql.append(" and ( wtd.approvalstate=0 and (wtd.manhour>0 or wtd.manovertime>0)) ");
		}
		strsql.append(" order by projectname,username,wbscode,taskname");
		StringBuffer sql = strsql;
		
		
		log.debug(sql);
 
		DictionaryPara dictionaryPara = (DictionaryPara) ParameterManager
		.getInstance().getPara("DictionaryPara");
		// The page size comes from 801113 when it is a one- or two-digit number, else 5. The
		// paging threshold comes from 801114 when it has one to three digits, else 100.
		ParaInfo dto = dictionaryPara.getValueByID("801113");
		ParaInfo dto1 = dictionaryPara.getValueByID("801114");
		int size = 5;//默认每页5个
		int pjcount = 100;//默认超过100个任务启用分页
		if(dto.id!=null && !dto.id.equals("") && dto.value.matches("\\d{1,2}")){
			size = Integer.parseInt(dto.value);
		}
		if(dto1.id!=null && !dto1.id.equals("") && dto1.value.matches("\\d{1,3}")){
			pjcount = Integer.parseInt(dto1.value);
		}
		HashMap taskhm = new HashMap();//记录taskid
		HashMap prjhm = new HashMap();//记录projectid
		ResultSet rs = null;
		int taskcount = 0;
		int theprojecttaskcount=0;//过滤项目下的任务个数
		String theprojectname=null;

		try {
			HashMap prophm = getprojectinfo(util.convertInStatement("projectid",pjId));
			HashMap taskhm2 = getTaskinfo(util.convertInStatement("projectid",pjId));
			
			rs = dbm.read(sql.toString());
			
			long t2=System.currentTimeMillis();
			log.info("[报工审批]"+"[SQL执行]"+"[" + (t2 - t1) + " ms ]");
			while(rs.next()) {
				// Each of the three sets, when given, must contain the row's project, task or user
				// id as a string.
				if((projectSet==null || projectSet.contains(rs.getString(10))) &&
				(taskSet==null || taskSet.contains(rs.getString(1))) &&
				(userSet==null || userSet.contains(rs.getString(13)))) {
					
					taskcount++;
					MyTimesheetVO myTimesheetVO = new MyTimesheetVO();
					MyTaskTimesheetVO vo = new MyTaskTimesheetVO();
					vo.taskid = rs.getLong(1);
					vo.taskname = (rs.getString(2)==null?"":rs.getString(2));
					vo.taskcode=rs.getString("WBSCODE");
					vo.percent = rs.getDouble(3);
					vo.remainwork = rs.getDouble(4);
					vo.forecastfinish = rs.getDate(5);
					vo.remark = rs.getString(6);
					vo.submitstat = rs.getInt(7);
					vo.approvalstat = rs.getInt(8);
					vo.timesheetid = rs.getLong(9);
					long projectid = rs.getLong(10);
					
					vo.projectid = projectid;

					Long key = new Long(projectid); 
					String projectName = rs.getString(11);
	                // With no focused project, the first matching row's project becomes the focus,
	                // and its task count is tracked.
	                if(filterprj==0 && taskcount==1)
	                {
	                	filterprj=projectid;
	                }
					// 项目下任务总数
					if(filterprj==projectid)
					{
						theprojectname=projectName;
						theprojecttaskcount++;
					}
					
					Long taskkey = new Long(vo.taskid);
					taskhm.put(taskkey, taskkey);
					prjhm.put(key, key);

					myTimesheetVO.username = rs.getString(12);
					myTimesheetVO.userid = rs.getInt(13);
					
					vo.taskType = rs.getInt(15);
					vo.taskPhase = rs.getInt(16);
					
					// A new MyTimesheetVO is made per row, so a user with three tasks gives three
					// entries in myTimesheetList.
					myTimesheetList.add(myTimesheetVO);
					vo.effortmode = rs.getInt(17);
					vo.timesheetmode = rs.getInt(18);
					vo.planstartdate = rs.getString(19);
					vo.planenddate = rs.getString(20);
					if(vo.timesheetmode == 2 && vo.effortmode == 2){
						vo.projectname = projectName+"("+SystemConfig.getMsg("baogongdaorenwu")+","+SystemConfig.getMsg("自动跟踪")+")";	
					}else if(vo.timesheetmode == 2 && vo.effortmode != 2){
						vo.projectname = projectName+"("+SystemConfig.getMsg("baogongdaorenwu")+","+SystemConfig.getMsg("手动跟踪")+")";	
					}else if(vo.timesheetmode == 1){
						vo.projectname = projectName+"("+SystemConfig.getMsg("报工到项目")+")";
					}else if(vo.timesheetmode == 4 && vo.effortmode == 2){
						vo.projectname = projectName+"("+SystemConfig.getMsg("报工到项目和任务")+","+SystemConfig.getMsg("自动跟踪")+")";
					}else if(vo.timesheetmode == 4 && vo.effortmode != 2){
						vo.projectname = projectName+"("+SystemConfig.getMsg("报工到项目和任务")+","+SystemConfig.getMsg("手动跟踪")+")";
					}else{
						vo.projectname = projectName;
					}
					// Rows whose project is missing from prophm are counted but not added to the
					// approval tree.
					if(prophm.get(String.valueOf(projectid))!=null){
						MyProjectTimesheetVO pjvo = (MyProjectTimesheetVO)prophm.get(String.valueOf(projectid));
						myTimesheetVO.addProjectTimesheet(rs.getLong(10), vo.projectname, rs.getInt(14), vo.effortmode,pjvo.pjname, pjvo.projectcode, pjvo.parentprojectname, pjvo.principal, vo);
						myApprovalTV.addProjectTimesheet(new Long(projectid),vo.projectname, pjvo.pjname,pjvo.projectcode, pjvo.parentprojectname, pjvo.principal, myTimesheetVO);
					}
					//获取该任务的上级任务
					if(taskhm2.get(String.valueOf(rs.getLong(1)))!=null){
						// Parent and grandparent names come from taskhm2 the same way as in
						// getResApprovalTimeSheetRec, each formatted as "(wbscode)name".
						String parenttaskid=((Hashtable)(taskhm2.get(String.valueOf(rs.getLong(1))))).get("parenttaskid".toUpperCase()).toString();
						if(!parenttaskid.equals("0")&&taskhm2.get(parenttaskid)!=null){
							Hashtable taskht=(Hashtable)taskhm2.get(parenttaskid);
							String tempname=taskht.get("taskname".toUpperCase()).toString();
							String tempwbscode=taskht.get("wbscode".toUpperCase()).toString();
							if(tempname!=null&&!tempname.equals("")){
								vo.parentname="("+tempwbscode+")"+tempname;
							}
							//获取上上级任务
							
							String pparenttaskid=taskht.get("parenttaskid".toUpperCase()).toString();
							if(!pparenttaskid.equals("0")&&taskhm2.get(pparenttaskid)!=null){
								Hashtable pptaskht=(Hashtable)taskhm2.get(pparenttaskid);
							    String ptempname=pptaskht.get("taskname".toUpperCase()).toString();
								String ptempwbscode=pptaskht.get("wbscode".toUpperCase()).toString();
								if(ptempname!=null&&!ptempname.equals("")){
									vo.parentparentname="("+ptempwbscode+")"+ptempname;
								}
							}
						}
					
					}
					//将用户自定义的值添加到vo对象中
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE01", rs.getString("WORKTIME_USERDEFINE01"));
					// The user-defined values are copied by name, the first one just above.
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE02", rs.getString("WORKTIME_USERDEFINE02"));
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE03", rs.getString("WORKTIME_USERDEFINE03"));
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE04", rs.getString("WORKTIME_USERDEFINE04"));
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE05", rs.getString("WORKTIME_USERDEFINE05"));
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE06", rs.getString("WORKTIME_USERDEFINE06"));
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE07", rs.getString("WORKTIME_USERDEFINE07"));
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE08", rs.getString("WORKTIME_USERDEFINE08"));
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE09", rs.getString("WORKTIME_USERDEFINE09"));
					vo.worktimeUserdefine.put("WORKTIME_USERDEFINE10", rs.getString("WORKTIME_USERDEFINE10"));
					
				}
				
			}
		}catch(SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		
		long t3=System.currentTimeMillis();
		log.info("[报工审批]"+"[构造项目用户任务数据结构]"+"[" + (t3 - t1) + " ms ]");
		
		
		// Both totals cover only rows that passed the set filters.
		myApprovalTV.taskCount = taskcount;
		myApprovalTV.theprojecttaskCount=theprojecttaskcount;
		
		rs.close();
		
		// Paging applies only when the total task count exceeds pjcount.
		if(taskcount>pjcount){
			//任务过多时分页显示，每页显示size个用户
		int countprjtask =0;
		int lflag=0;
		// Users are paged only when the focused project alone exceeds pjcount; otherwise details
		// are loaded for the focused project only.
		if(theprojecttaskcount>pjcount)
		{
			lflag=1;//这个项目下任务总数>pjcount 则按用户分页
		}			
		
		if (lflag >0){
			//取当前页显示的用户
			Set thisSetOMAID = new HashSet();
			ArrayList omaids = myApprovalTV.getUserList(new Long(filterprj));
			int ipagestart, ipageend;
			// Page pi covers user positions (pi-1)*size+1 to pi*size. With size 5, page 2 is users
			// 6..10 and page 1 is users 1..5; page 0 selects nobody because its end is 0.
			ipageend = pi * size;
			ipagestart = (pi > 1 ? pi - 1 : 0) * size + 1;
			int tmpprj = 0;
			for (int i=0;i<omaids.size();i++)
			{
				MyTimesheetVO vot = (MyTimesheetVO)omaids.get(i);
                // Positions count only the users that pass userSet.
                if(userSet==null || userSet.contains(Integer.toString(vot.userid))){//过滤用户，如果用户列表中不存在，则跳过 
			    	tmpprj++;
					if (lflag>0)
					{
						if ((tmpprj <= ipageend) && (tmpprj >= ipagestart))
							thisSetOMAID.add(new Integer(vot.userid));
					}
                }
			}
				// The returned count is of timesheet entries of the selected users, not of tasks.
				// Above 500, the project name is recorded.
				countprjtask = setTimesheetdetailByProjectid(myTimesheetList, filterprj, null, endDate, thisSetOMAID);
				if (countprjtask >500) {
					myApprovalTV.taskcountOverLimitProject = theprojectname;  
           }
		}
	   else {
			// Details are loaded for all users of the focused project and for no other project.
			setTimesheetdetailByProjectid(myTimesheetList, filterprj, null, endDate);
	   }  
	}
	else
	{
		// Under the threshold, every listed project gets details. pjId is split again here, so it
		// must not be null at this point.
		String[] pjarr = pjId.split(",");
		for(int i=0; i<pjarr.length; i++) {
			setTimesheetdetailByProjectid(myTimesheetList, Long.parseLong(pjarr[i].trim()), null, endDate);
		}
	}
		long t4=System.currentTimeMillis();
		log.info("[报工审批]"+"[获取任务报工明细]"+"[" + (t4 - t1) + " ms ]");
	}

	/**
	 * 在项目名称后面加上报工方式的标志
	 */
	public static String suffixProjectname(int project_checktype,
			int trackMode, String NameString) {
        // Appends a fixed full-width-bracket suffix by reporting mode; modes other than 1, 2 and 4
        // leave the name unchanged.
        if (project_checktype == 2 && trackMode == 2) {
            NameString += "（报工到任务，自动跟踪）";
        } else if (project_checktype == 2 && trackMode != 2) {
            NameString += "（报工到任务，手动跟踪）";
        } else if (project_checktype == 1) {
            NameString += "（报工到项目）";
        } else if (project_checktype == 4 && trackMode == 2) {
            NameString += "（报工到项目和任务，自动跟踪）";
        }else if (project_checktype == 4 && trackMode != 2) {
            NameString += "（报工到项目和任务，手动跟踪）";
        }
		return NameString;
	}

	private void setTimesheetdetailByProjectid(ArrayList timesheetlist,
			long projectid, ExactWBS wbs, Date flowday) throws Exception {
		// A null user set means every timesheet entry is processed.
		setTimesheetdetailByProjectid(timesheetlist, projectid, wbs, flowday,
				null);
	}

	// Loads the detail days for each task entry of each user's project and returns how many user
	// entries passed the filter.
	private int setTimesheetdetailByProjectid(ArrayList timesheetlist,
			long projectid, ExactWBS wbs, Date flowday, Set userIdSet)
			throws Exception {
		int sz = 0;
		for (MyTimesheetVO timesheet : (ArrayList<MyTimesheetVO>) timesheetlist) {
			if (userIdSet != null
					&& !userIdSet.contains(new Integer(timesheet.userid))) {
				continue;
			}
			sz++;
			// iterator(projectid) returns null when the user has nothing in that project.
			Iterator it = timesheet.iterator(projectid);
			if (it != null) {
				while (it.hasNext()) {
					MyTaskTimesheetVO perTimesheetdetail = (MyTaskTimesheetVO) it
							.next();
					StringBuffer sb = new StringBuffer();
					sb
							.append("select manhour, manovertime,approvalstate,remark,submitstate, timesheetdetailid");
					sb.append(" from wk_timesheetdetail");
					sb.append(" where timesheetid = "
							+ perTimesheetdetail.timesheetid);
					sb.append(" order by timesheetdate");
					this.log.debug(sb);
					ResultSet rs = null;
					int i = 1;
					try {
						rs = dbm.read(sb.toString());

						while (rs.next()) {
							// The day slot is the stored timesheetdetailid.
							perTimesheetdetail.addTimeSheet(rs.getInt(6), rs
									.getDouble(1), rs.getDouble(2), rs.getInt(
									3/*
									 * approvalState
									 */), rs.getInt(5/* submitState */), rs
									.getString(4/* remark */));
						}
					} catch (SQLException ex) {
						ex.printStackTrace();
						this.log.fatal(ex.getMessage());
						throw ex;
					}
					rs.close();
				}
			}
		}
		return sz;
	}

	
	
	/**
	 * 获取我的审批界面项目类型工时列表 (根据不同申请人分组)
	 */
	private MyApprovalTimesheetVO getApprovalProjectTimesheetList(int userid,
			Date fromday, Date flowday, int categoryid, int isopItem,
			int approvalState, long approvestarttime, Set langTypeSet,
			Set managerUserSet, Set filterProjectUserIdSet, int flag)
			throws Exception {
		// Works out which projects the approver may see, then fills rst through
		// getProjectTimeSheetRec.
		MyApprovalTimesheetVO rst = new MyApprovalTimesheetVO();

		Set idlist = new HashSet();// 自己可审批项目的集合
		long b1 = System.currentTimeMillis();
		// 获取自己可以审批的项目部门范围
		String deptidstr = this.getMyApprovalDeptStr(userid);
		// An empty department list becomes "0" so the IN lists built from it remain valid SQL.
		if (deptidstr == null || deptidstr.trim().equals("")) {
			deptidstr = "0";
		}

		// For isopItem other than 1 or 2, the projects are those with any timesheet for this exact
		// period, filtered by project access. For 2, every live isopitem 2 project. For 1, the
		// live isopitem 1 projects of the approver's departments.
		if ((isopItem != 1) && (isopItem != 2)) {
			ArrayList projectidlist = new ArrayList();
			Vector accountingprojArrayV = null;
			
			// 查询该时间段内有工时记录的项目
				accountingprojArrayV = dbm
						.executeQueryVector3("select distinct projectid from wk_timesheet "
								+ "where timestartdate="
								+ DateUtil.convertDate(DateUtil2.toString(
										fromday, false))
								+ " and timeenddate = "
								+ DateUtil.convertDate(DateUtil2.toString(
										flowday, false)));

			for (int i = 0; i < accountingprojArrayV.size(); i++) {
				projectidlist.add((String) ((Hashtable) accountingprojArrayV.get(i))
						.get("PROJECTID"));
			}

			idlist = this.getMyApprovalProject(userid, isopItem, projectidlist);
		} else {
			// isopitem=2 的项目
			if (isopItem == 2) {
				Vector a = dbm
						.executeQueryVector3("select pb.projectid from pj_baseinfo pb where pb.isopitem=2 and pb.delflag=0");
				for (int i = 0; i < a.size(); i++) {
					String projectid = (String) ((Hashtable) a.get(i))
							.get("PROJECTID");
					idlist.add(new Long(projectid));
				}
			}
			// 获取部门项目
			if (deptidstr != null && !deptidstr.equals("") && isopItem == 1) {
				SQLUtils sqlUtils = new SQLUtils();
				String query = sqlUtils.convertInStatement(
						"pb.departmentid ", deptidstr);
				Vector a = dbm
						.executeQueryVector3("select pb.projectid from pj_baseinfo pb where pb.isopitem=1 and pb.delflag=0 and "
								+ query);
				for (int i = 0; i < a.size(); i++) {
					String projectid = (String) ((Hashtable) a.get(i))
							.get("PROJECTID");
					idlist.add(new Long(projectid));
				}
			}
		}

		// 如果指定了项目集合，则只保留其中的项目
		if (langTypeSet != null) {
			// Keeps only the requested ids that the approver may also see; the ids arrive as
			// strings and are compared as Long.
			Set idlist2 = new HashSet();

			Iterator it = langTypeSet.iterator();
			while (it.hasNext()) {
				String lang_type = (String) it.next();
				if (idlist.contains(Long.parseLong(lang_type))) {
					idlist2.add(Long.parseLong(lang_type));
				}
			}
			idlist = idlist2;
		}
		if (idlist.size() > 0) {
			// Set.toString gives "[7, 12]"; removing the brackets leaves "7, 12", whose spaces
			// toIdListOrNull later trims.
			String idliststr = idlist.toString().substring(1,
					idlist.toString().length() - 1);
			StringBuffer userSql = new StringBuffer();
			userSql
					.append("select ou.userid from dpt_department dd ,org_userinfo ou where ou.delflag = 0 ");
			// Builds subquery text selecting the users attached to the approver's departments,
			// used to filter isopitem 2 rows.
			userSql
					.append("and ou.attachdepartmentid=dd.departmentid and dd.departmentid in ("
							+ deptidstr + ")");

			long b5 = System.currentTimeMillis();
			// Arguments map as follows: categoryid to taskphase, isopItem to isoptask,
			// approvalState to us_filter, approvestarttime to filterprj, langTypeSet to
			// projectSet, managerUserSet to taskSet, filterProjectUserIdSet to userSet, and flag
			// to pi.
			getProjectTimeSheetRec(idliststr, fromday, flowday, categoryid,
					isopItem, rst, userSql.toString(), approvalState,
					approvestarttime, langTypeSet, managerUserSet,
					filterProjectUserIdSet, flag);
		}

		return rst;
	}

	/**
	 * 我的审批资源管理工时列表 (根据不同申请人分组)
	 */
	private MyApprovalTimesheetVO getApprovalResTimesheetList(int userid,
			Date fromday, Date flowday, int flag) throws Exception {

		// For each resource team the approver may read, adds each member's approval view under the
		// member's id and name.
		MyApprovalTimesheetVO rst = new MyApprovalTimesheetVO();

		// 自己可审批的资源小组集合
		ArrayList resteamlist = this.getMyApprovalResteam(userid);

		ResteamMgrDAO restmdao = new ResteamMgrDAO(dbm);

		// 根据id来循环获取工时
		for (Integer resteamid : (ArrayList<Integer>) resteamlist) {
			// 根据资源小组ID获取小组成员名单
			ArrayList resmemberlist = restmdao.getResMemberList(resteamid
					.intValue(), true);

			for (int j = 0; j < resmemberlist.size(); j++) {
				TeamMemberVO teammembervo = (TeamMemberVO) resmemberlist.get(j);
				// flag goes through as appmode, so a value of 1 limits the view to unapproved
				// submitted days.
				MyTimesheetVO timesheetlist = getTimeSheetRec(teammembervo
						.getUserid(), fromday, flowday, true, flag);
				rst.addUserTimesheet(new Integer(teammembervo.getUserid()),
						teammembervo.getName(), timesheetlist);
			}
		}

		return rst;
	}

	public MyApprovalTimesheetVO getApprovalTimesheetList(int userid,
			Date fromday, Date flowday, int usergroupid, int categoryid,
			int approvestarttime, Set langTypeSet, Set managerUserSet,
			Set filterProjectUserIdSet, int flag) throws Exception {

		MyApprovalTimesheetVO rst = null;
		long start_time = System.currentTimeMillis();

		// usergroupid 1 builds the resource-team view; 0, 2 and 3 build project views with
		// isopitem 0, 1 and 2; any other value gives an empty result. categoryid is passed as the
		// approval filter on project views and as flag on the team view.
		if (usergroupid == 1) { // 资源管理
			rst = getApprovalResTimesheetList(userid, fromday, flowday,
					categoryid);
		} else if (usergroupid == 0) {
			rst = getApprovalProjectTimesheetList(userid, fromday, flowday, -1,
					0, categoryid, approvestarttime, langTypeSet,
					managerUserSet, filterProjectUserIdSet, flag);
		} else if (usergroupid == 2) {
			rst = getApprovalProjectTimesheetList(userid, fromday, flowday, -1,
					1, categoryid, approvestarttime, langTypeSet,
					managerUserSet, filterProjectUserIdSet, flag);
		} else if (usergroupid == 3) {
			rst = getApprovalProjectTimesheetList(userid, fromday, flowday, -1,
					2, categoryid, approvestarttime, langTypeSet,
					managerUserSet, filterProjectUserIdSet, flag);
		} else {
			rst = new MyApprovalTimesheetVO();
		}

		long end_time = System.currentTimeMillis();

		// Phase lists are attached per project for project views and per project of each member
		// for the team view.
		if (usergroupid != 1) {
			// 获得项目的 Phase 列表
			ArrayList projectlist = rst.getProjectList();
			Iterator it = projectlist.iterator();
			for (int i = 0; i < projectlist.size(); i++) {
				long projectid = (Long) rst.getID(projectlist, i);
				List philist = getPhaseList(projectid);
				rst.addPhaseList(String.valueOf(projectid), philist);
			}
		} else if (usergroupid == 1) {
			// 对于资源小组，获得项目的 Phase 列表
			List psList = new ArrayList(0);
			ArrayList userlist = rst.getUserList();
			for (int i = 0; i < userlist.size(); i++) {
				MyTimesheetVO mtvo = (MyTimesheetVO) userlist.get(i);
				ArrayList<MyProjectTimesheetVO> projectArray = mtvo
						.getProjectArray();
				for (int j = 0; j < projectArray.size(); j++) {
					MyProjectTimesheetVO mptv = projectArray
							.get(j);
					long projectid = mptv.projectid;
					if (!psList.contains(String.valueOf(projectid))) {
						List philist = getPhaseList(projectid);
						rst.addPhaseList(String.valueOf(projectid), philist);
					}
				}

			}
		}

		// The user-defined field definitions are attached to the approval view as well.
		rst.worktimeUserdefines = this.getWorktimeUserdefines();
		return rst;
	}

	/**
	 * Builds the workflow items of a user. With queryType "1" the items waiting on the user are
	 * gathered from the project, contract, phase, change, maintain, task and publish tables plus
	 * the workflow engine; otherwise the unfinished flows come from the workflow engine only.
	 */
	@SuppressWarnings("unchecked")
	public ArrayList getMyWorkflow(int userid, String queryType) throws Exception {
		MyWorkflowVO vo = null;
		ArrayList list = new ArrayList();

		// queryType must not be null. "1" gives the items waiting on the user; any other value
		// gives the unfinished engine flows.
		if (queryType.equals("1")) {
			// project flows
			StringBuffer sb = new StringBuffer();
			// Selects project approvals at the process's current step for this approver, with
			// status 1 and process status not 4, 5 or 6. A null projectphaseid keeps phase
			// processes out of this query.
			sb.append("select distinct A.processid, B.processname, B.approvaltype, A.sequencenumber, A.stepname, C.username, D.stepnum, D.projectid, D.processstatus, E.projectname,E.type,D.workflowdate");
			sb.append(" from pj_approvalinfo  A, cfg_process  B, org_userinfo  C, pj_process  D, pj_baseinfo  E");
			sb.append(" where A.approvaluserid = " + userid);
			sb.append(" and A.status = 1");
			sb.append(" and A.sequencenumber = D.currentstep");
			sb.append(" and D.processid = A.processid");
			sb.append(" and (D.processstatus != 4 and D.processstatus != 5 and D.processstatus != 6)");
			sb.append(" and B.processtemplateid = D.processtemplateid");
			sb.append(" and C.userid = A.approvaluserid");
			sb.append(" and D.projectphaseid is null");
			sb.append(" and E.projectid = D.projectid");
			log.debug(sb);

			ResultSet rs = null;
					try {
						rs = dbm.read(sb.toString());
						
						while (rs.next()) {
							vo = new MyWorkflowVO();
							
							vo.pjprocessid = rs.getLong(1);
							vo.processname = rs.getString(2);
							// approvaltype 1 and 5 get fixed labels; any other value leaves
							// processtype unset.
							switch (rs.getInt(3)) {
							case 1:
								vo.processtype = "评审流程";
								break;
							case 5:
								vo.processtype = "审批流程";
								break;
							}
							vo.stepnum = rs.getInt(4);
							vo.stepname = rs.getString(5);
							// Shows "name(step/total)"; step 2 of 5 shows "name(2/5)".
							vo.username = rs.getString(6) + "(" + vo.stepnum + "/" + rs.getInt(7) + ")";
							vo.projectid = rs.getLong(8);
							vo.status = rs.getInt(9);
							vo.projectname = rs.getString(10);
							vo.projectType=rs.getInt(11);
							vo.startdate=rs.getString(12);
							vo.type = 1;		
							
							list.add(vo);
						}
					} catch (SQLException e) {
						e.printStackTrace();
						log.fatal(e.getMessage());
						throw e;
					}
					rs.close();

					// 查找关于合同立项申请流程
					sb = new StringBuffer();
					// Contract processes carry projectid 0; the contract id is stored in phaseid
					// and the contract name in projectname.
					sb.append("select distinct  A.processid, B.processname,B.approvaltype,A.sequencenumber, A.stepname, C.username, D.stepnum, D.projectid, D.processstatus, D.contractid, E.contractname projectname,D.workflowdate");
					sb.append(" from pj_approvalinfo  A, cfg_process  B, org_userinfo  C, pj_process  D, fin_cbs_baseinfo  E, pj_baseinfo  F");
					sb.append(" where A.approvaluserid = " + userid);
					sb.append(" and A.status = 1");
					sb.append(" and A.sequencenumber = D.currentstep");
					sb.append(" and D.processid = A.processid");
					sb.append(" and (D.processstatus != 4 and D.processstatus != 5 and D.processstatus != 6)");
					sb.append(" and E.contractid = D.contractid");
					sb.append(" and B.processtemplateid = D.processtemplateid");
					sb.append(" and C.userid = A.approvaluserid");
					sb.append(" and D.projectid=0");
					
					
					log.debug(sb);
					rs = null;
					
							try {
								rs = dbm.read(sb.toString());
								while (rs.next()) {
									vo = new MyWorkflowVO();
									vo.pjprocessid = rs.getLong(1);

									vo.processname = rs.getString(2);
									switch (rs.getInt(3)) {
									case 1:
										vo.processtype = "评审流程";
										break;
									case 5:
										vo.processtype = "审批流程";
										break;
									}
									vo.stepnum = rs.getInt(4);
									vo.stepname = rs.getString(5);
									vo.username = rs.getString(6) + "(" + vo.stepnum + "/" + rs.getInt(7) + ")";
									vo.projectid = 0;
									vo.status = rs.getInt(9);
									vo.phaseid =rs.getLong(10);
									vo.projectname = rs.getString(11);
									vo.startdate= rs.getString(12);
									vo.type = 3;
									
									list.add(vo);
								}
							} catch (SQLException e) {
								e.printStackTrace();
								log.fatal(e.getMessage());
								throw e;
							}

					rs.close();
					
					//----------- phase flows -----------
					sb = new StringBuffer();
					// Phase processes; phaseOrStep is parsed from text, so a null value throws.
					sb
							.append("select distinct A.processid, B.processname,B.approvaltype,A.sequencenumber, A.stepname, C.username, D.stepnum, D.projectid, D.processstatus, D.projectphaseid, F.projectname,D.workflowdate,E.phaseOrStep");
					sb.append(" from pj_approvalinfo  A, cfg_process  B, org_userinfo  C, pj_process  D, pj_phase  E, pj_baseinfo  F");
					sb.append(" where A.approvaluserid = " + userid);
					sb.append(" and A.status = 1");
					sb.append(" and A.sequencenumber = D.currentstep");
					sb.append(" and D.processid = A.processid");
					sb.append(" and (D.processstatus != 4 and D.processstatus != 5 and D.processstatus != 6)");
					sb.append(" and E.phaseid = D.projectphaseid");
					sb.append(" and B.processtemplateid = D.processtemplateid");
					sb.append(" and C.userid = A.approvaluserid");
					sb.append(" and D.projectphaseid is not null");
					sb.append(" and F.projectid = D.projectid");
					
					
					log.debug(sb);
					rs = null;
					
							try {
								rs = dbm.read(sb.toString());
								while (rs.next()) {
									vo = new MyWorkflowVO();
									vo.pjprocessid = rs.getLong(1);
									

									vo.processname = rs.getString(2);
									switch (rs.getInt(3)) {
									case 1:
										vo.processtype = "评审流程";
										break;
									case 5:
										vo.processtype = "审批流程";
										break;
									}
									vo.stepnum = rs.getInt(4);
									vo.stepname = rs.getString(5);
									vo.username = rs.getString(6) + "(" + vo.stepnum + "/" + rs.getInt(7) + ")";
									vo.projectid = rs.getLong(8);
									vo.status = rs.getInt(9);
									vo.phaseid = rs.getLong(10);
									vo.projectname = rs.getString(11);									
									vo.startdate=rs.getString(12);
									vo.phaseOrStep=Integer.parseInt(rs.getString(13));
									vo.type = 2;
									
									list.add(vo);
								}
							} catch (SQLException e) {
								e.printStackTrace();
								log.fatal(e.getMessage());
								throw e;
							} finally {
								// Closed in finally here, while the other blocks close after their
								// loop.
								if (rs != null) rs.close();
							}

					

					//----------- change flows -----------
					sb = new StringBuffer();
					// Change requests (typeid 1); the constant 11 fills projectType.
					sb.append("select distinct A.processid, B.processname, B.approvaltype, A.sequencenumber, A.stepname, C.username, D.stepnum, D.objectid, D.processstatus, E.changename,11 type,D.workflowdate");
					sb.append(" from object_approvalinfo  A, cfg_process  B, org_userinfo  C, object_process  D, pj_change  E");
					sb.append(" where A.approvaluserid = " + userid);
					sb.append(" and A.status = 1 and A.typeid = 1");
					sb.append(" and A.sequencenumber = D.currentstep");
					sb.append(" and D.processid = A.processid");
					sb.append(" and (D.processstatus != 4 and D.processstatus != 5 and D.processstatus != 6)");
					sb.append(" and B.processtemplateid = D.processtemplateid");
					sb.append(" and C.userid = A.approvaluserid");
					sb.append(" and E.changeid = D.objectid and D.typeid=1");
					log.debug(sb);
					rs = null;
					
							try {
								rs = dbm.read(sb.toString());
								while (rs.next()) {
									vo = new MyWorkflowVO();
									vo.pjprocessid = rs.getLong(1);
									
									vo.processname = rs.getString(2);
									switch (rs.getInt(3)) {
									case 1:
										vo.processtype = "评审流程";
										break;
									case 5:
										vo.processtype = "审批流程";
										break;
									}
									vo.stepnum = rs.getInt(4);
									vo.stepname = rs.getString(5);
									vo.username = rs.getString(6) + "(" + vo.stepnum + "/" + rs.getInt(7) + ")";
									vo.projectid = rs.getLong(8);
									vo.status = rs.getInt(9);
									vo.projectname = rs.getString(10);
									vo.projectType=rs.getInt(11);
									vo.startdate=rs.getString(12);
									vo.type = 11;	
									
									list.add(vo);
								}
							} catch (SQLException e) {
								e.printStackTrace();
								log.fatal(e.getMessage());
								throw e;
							}

					rs.close();
					

					//----------- maintain flows -----------
					sb = new StringBuffer();
					// Maintenance items, typeid 2.
					sb.append("select distinct A.processid, B.processname, B.approvaltype, A.sequencenumber, A.stepname, C.username, D.stepnum, D.objectid, D.processstatus, E.name,12 type,D.workflowdate");
					sb.append(" from object_approvalinfo  A, cfg_process  B, org_userinfo  C, object_process  D, pj_maintain  E");
					sb.append(" where A.approvaluserid = " + userid);
					sb.append(" and A.status = 1 and A.typeid = 2");
					sb.append(" and A.sequencenumber = D.currentstep");
					sb.append(" and D.processid = A.processid");
					sb.append(" and (D.processstatus != 4 and D.processstatus != 5 and D.processstatus != 6)");
					sb.append(" and B.processtemplateid = D.processtemplateid");
					sb.append(" and C.userid = A.approvaluserid");
					sb.append(" and E.maintainid = D.objectid and D.typeid=2");
					log.debug(sb);
					rs = null;
					
							try {
								rs = dbm.read(sb.toString());
								while (rs.next()) {
									vo = new MyWorkflowVO();
									vo.pjprocessid = rs.getLong(1);
									
									vo.processname = rs.getString(2);
									switch (rs.getInt(3)) {
									case 1:
										vo.processtype = "评审流程";
										break;
									case 5:
										vo.processtype = "审批流程";
										break;
									}
									vo.stepnum = rs.getInt(4);
									vo.stepname = rs.getString(5);
									vo.username = rs.getString(6) + "(" + vo.stepnum + "/" + rs.getInt(7) + ")";
									vo.projectid = rs.getLong(8);
									vo.status = rs.getInt(9);
									vo.projectname = rs.getString(10);
									vo.projectType=rs.getInt(11);
									vo.startdate=rs.getString(12);
									vo.type = 12;	
									
									list.add(vo);
								}
							} catch (SQLException e) {
								e.printStackTrace();
								log.fatal(e.getMessage());
								throw e;
							}

					rs.close();
					
					
					//----------- task flows (type 21) -----------
					sb = new StringBuffer();
					// Task processes (typeid 21): the task id goes in phaseid and the project
					// comes from column 13.
					sb.append("select distinct A.processid, B.processname, B.approvaltype, A.sequencenumber, A.stepname, C.username, D.stepnum, D.objectid, D.processstatus, E.taskname,21 type,D.workflowdate,E.projectid");
					sb.append(" from object_approvalinfo  A, cfg_process  B, org_userinfo  C, object_process  D, tk_baseinfo  E");
					sb.append(" where A.approvaluserid = " + userid);
					sb.append(" and A.status = 1 and A.typeid = 21");
					sb.append(" and A.sequencenumber = D.currentstep");
					sb.append(" and D.processid = A.processid");
					sb.append(" and (D.processstatus != 4 and D.processstatus != 5 and D.processstatus != 6)");
					sb.append(" and B.processtemplateid = D.processtemplateid");
					sb.append(" and C.userid = A.approvaluserid");
					sb.append(" and E.taskid = D.objectid and D.typeid=21");
					log.debug(sb);
					rs = null;
					
							try {
								rs = dbm.read(sb.toString());
								while (rs.next()) {
									vo = new MyWorkflowVO();
									vo.pjprocessid = rs.getLong(1);
									
									vo.processname = rs.getString(2);
									switch (rs.getInt(3)) {
									case 1:
										vo.processtype = "评审流程";
										break;
									case 5:
										vo.processtype = "审批流程";
										break;
									}
									vo.stepnum = rs.getInt(4);
									vo.stepname = rs.getString(5);
									vo.username = rs.getString(6) + "(" + vo.stepnum + "/" + rs.getInt(7) + ")";
									vo.phaseid = rs.getLong(8);
									vo.status = rs.getInt(9);
									vo.projectname = rs.getString(10);
									vo.projectType=rs.getInt(11);
									vo.startdate=rs.getString(12);
									vo.projectid=rs.getLong(13);
									vo.type = 21;	
									list.add(vo);
								}
							} catch (SQLException e) {
								e.printStackTrace();
								log.fatal(e.getMessage());
								throw e;
							}

					rs.close();

					//----------- publish flows -----------
					sb = new StringBuffer();
					// Publish processes, typeid 119.
					sb.append("select distinct A.processid, B.processname, B.approvaltype, A.sequencenumber, A.stepname, C.username, D.stepnum, D.objectid, D.processstatus, E.publishname,119 type,D.workflowdate");
					sb.append(" from object_approvalinfo  A, cfg_process  B, org_userinfo  C, object_process  D, publish_baseinfo  E");
					sb.append(" where A.approvaluserid = " + userid);
					sb.append(" and A.status = 1 and A.typeid = 119");
					sb.append(" and A.sequencenumber = D.currentstep");
					sb.append(" and D.processid = A.processid");
					sb.append(" and (D.processstatus != 4 and D.processstatus != 5 and D.processstatus != 6)");
					sb.append(" and B.processtemplateid = D.processtemplateid");
					sb.append(" and C.userid = A.approvaluserid");
					sb.append(" and E.publishid = D.objectid and D.typeid=119");
					log.debug(sb);
					rs = null;
					
							try {
								rs = dbm.read(sb.toString());
								while (rs.next()) {
									vo = new MyWorkflowVO();
									vo.pjprocessid = rs.getLong(1);
									
									vo.processname = rs.getString(2);
									switch (rs.getInt(3)) {
									case 1:
										vo.processtype = "评审流程";
										break;
									case 5:
										vo.processtype = "审批流程";
										break;
									}
									vo.stepnum = rs.getInt(4);
									vo.stepname = rs.getString(5);
									vo.username = rs.getString(6) + "(" + vo.stepnum + "/" + rs.getInt(7) + ")";
									vo.projectid = rs.getLong(8);
									vo.status = rs.getInt(9);
									vo.projectname = rs.getString(10);
									vo.projectType=rs.getInt(11);
									vo.startdate=rs.getString(12);
									vo.type = 119;	
									list.add(vo);
								}
							} catch (SQLException e) {
								e.printStackTrace();
								log.fatal(e.getMessage());
								throw e;
							}

					rs.close();

					//--------------- flows of the workflow engine waiting on this user ---------------
					List list2=new VPWFExcutor(String.valueOf(userid),dbm).getMyFlowNeedProcess();
					
					// Workflow engine flows waiting on this user are mapped into the same VO type.
					FlowListVO dto=null;
					for(int i=0;i<list2.size();i++){
						dto=(FlowListVO)list2.get(i);
						
						
						MyWorkflowVO ww=new MyWorkflowVO();
						ww.pjprocessid = dto.wfid;
						ww.processname = dto.wfname;
						ww.processtype = dto.strObjType ;
						ww.stepnum = dto.stepid;						
						ww.stepname = dto.wfstepname;
						ww.username = dto.username; 
						ww.projectid = dto.objectid;
						ww.status = 1;
						ww.projectname = dto.strObjID;
						ww.projectType=1;
						ww.startdate=dto.wfstartdate;
						ww.type = dto.objecttype;				
						ww.stepInsID = dto.wfstepid;
						
						
						// Object types 21, 22 and 23 are phase rows with phaseOrStep 0, 2 and 3;
						// WBS objects are tasks; type 9 has no project; types 0, 1, 3 and 4 are
						// projects whose type is read. The 21 test comes before the WBS test, so
						// it wins if both could match.
						if(dto.objecttype==21){
							ww.projectid =dbm.executeQueryLong("select projectid from pj_phase where phaseOrStep = 0 and phaseid="+dto.objectid);
							ww.phaseid = dto.objectid;
							ww.phaseOrStep=0;
						}else if(dto.objecttype==22){
							ww.projectid =dbm.executeQueryLong("select projectid from pj_phase where phaseOrStep = 2 and phaseid="+dto.objectid);
							ww.phaseid = dto.objectid;		
							ww.phaseOrStep=2;
						}else if(dto.objecttype==23){
							ww.projectid =dbm.executeQueryLong("select projectid from pj_phase where phaseOrStep = 3 and phaseid="+dto.objectid);
							ww.phaseid = dto.objectid;		
							ww.phaseOrStep=3;
						}else if(EntityUtils.isWBSObject(dto.objecttype)){
							ww.projectid =dbm.executeQueryLong("select projectid from tk_baseinfo where taskid="+dto.objectid);
							ww.phaseid = dto.objectid;	
						}else if(dto.objecttype==9){
							ww.projectid=0;
							ww.phaseid=dto.objectid;
						}else if(dto.objecttype==0||dto.objecttype==1||dto.objecttype==3||dto.objecttype==4){
							ww.projectType=dbm.executeQueryInt("select type from pj_baseinfo where projectid = "+dto.objectid);
							
						}
						list.add(ww);												
					}
		} else  {//检查我未审批的列表 
			// Same mapping as above, applied to the user's unfinished flows.
			List list2=new VPWFExcutor(String.valueOf(userid),dbm).getMyFlowNotFinish();
			FlowListVO dto=null;
			for(int i=0;i<list2.size();i++){
				dto=(FlowListVO)list2.get(i);
				
				MyWorkflowVO ww=new MyWorkflowVO();
				ww.pjprocessid = dto.wfid;
				ww.processname = dto.wfname;
				ww.processtype = dto.strObjType ;
				ww.stepnum = dto.stepid;						
				ww.stepname = dto.wfstepname;
				ww.username = dto.username; 
				ww.projectid = dto.objectid;
				ww.status = 1;
				ww.projectname = dto.strObjID;
				ww.projectType=1;
				ww.startdate=dto.wfstartdate;
				ww.type = dto.objecttype;				
				ww.stepInsID = dto.wfstepid;
				
				if(dto.objecttype==21){
					ww.projectid =dbm.executeQueryLong("select projectid from pj_phase where phaseOrStep = 0 and phaseid="+dto.objectid);
					ww.phaseid = dto.objectid;
					ww.phaseOrStep=0;
				}else if(dto.objecttype==22){
					ww.projectid =dbm.executeQueryLong("select projectid from pj_phase where phaseOrStep = 2 and phaseid="+dto.objectid);
					ww.phaseid = dto.objectid;		
					ww.phaseOrStep=2;
				}else if(dto.objecttype==23){
					ww.projectid =dbm.executeQueryLong("select projectid from pj_phase where phaseOrStep = 3 and phaseid="+dto.objectid);
					ww.phaseid = dto.objectid;		
					ww.phaseOrStep=3;
				}else if(EntityUtils.isWBSObject(dto.objecttype)){
					ww.projectid =dbm.executeQueryLong("select projectid from tk_baseinfo where taskid="+dto.objectid);
					ww.phaseid = dto.objectid;	
				}else if(dto.objecttype==9){
					ww.projectid=0;
					ww.phaseid=dto.objectid;
				}else if(dto.objecttype==0||dto.objecttype==1||dto.objecttype==3||dto.objecttype==4){
					ww.projectType=dbm.executeQueryInt("select type from pj_baseinfo where projectid = "+dto.objectid);
					
				}
				list.add(ww);												
			}
		}
		return list;
	}
	
	public void getPhaseList(MyTimesheetVO vo)throws Exception {
		try {
			// Attaches phase lists to every project of the timesheet.
			ArrayList list = vo.getProjectArray();
			for(int i = 0; i < list.size(); i++) {
				MyProjectTimesheetVO pjvo = (MyProjectTimesheetVO)list.get(i);
				long projectid = pjvo.projectid;
				List phases = getPhaseList(projectid);
				vo.addPhaseList(String.valueOf(projectid), phases);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.toString());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.toString());
			throw e;
		}
	}
	
	public List getPhaseList(long projectid)throws Exception  {
		List<PhaseVO> phaseList = new ArrayList<PhaseVO>();
		// Returns the live top-level phases (phaseOrStep 0) of one project.
		String sql = "select phaseID,phaseName from pj_phase where projectID = " +projectid + " and phaseOrStep = 0 and delFlag = 0";
		try {
			Vector v = dbm.executeQueryVector3(sql);
			Enumeration e = v.elements();
			while (e.hasMoreElements()) {
				Hashtable ht = (Hashtable)e.nextElement();
				PhaseVO phase = new PhaseVO();
				phase.phasename = ht.get("phaseName".toUpperCase()).toString();
				phase.phaseid = Long.parseLong(ht.get("PHASEID").toString());
				phaseList.add(phase);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.toString());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.toString());
			throw e;
		}
		if (phaseList.isEmpty()){
			// a project of type 3 without its own phases uses the phases of its parent project
			Hashtable parenthash = dbm.executeQueryHashtable("select type,sequencekey,parentprojectid from pj_baseinfo where projectid="+"'"+projectid+"'");
		    // Values come back as text, hence the string compare and the Long.parseLong of the
		    // parent id. A parent that is also type 3 without phases makes the call climb another
		    // level.
		    String type = (String)parenthash.get("TYPE");
		    String s = (String)parenthash.get("SEQUENCEKEY");
		    if (type != null && type.equals("3"))
		    {
		    	phaseList.addAll(getPhaseList(Long.parseLong((String)parenthash.get("PARENTPROJECTID"))));
		    }
		}
		return phaseList;
		
	}
	
	public ArrayList getProjectList(int operationType,String userid)throws Exception {
		ArrayList<MyTaskVO> ret = new ArrayList<MyTaskVO>(0);
		String sql = "";
		String originalProjectid="";
		// Type 1 lists project types 1 and 3 with isopitem 0; type 2 lists project types 1 and 4
		// with isopitem 1; any other value lists type 0 with isopitem 2 and shows the description
		// as the code.
		if (operationType == 1) {
			sql = "select projectid,projectname,planstartdate,planenddate,projectcode,isopitem from pj_baseinfo where (type=1 or type=3) and delflag=0 and isopitem=0";

		} else if (operationType == 2) {
			sql = "select projectid,projectname,planstartdate,planenddate,projectcode,isopitem from pj_baseinfo where (type=1 or type=4)and delflag=0 and isopitem=1";
		} else {
			sql = "select projectid,projectname,planstartdate,planenddate,description as projectcode,isopitem from pj_baseinfo where type=0 and delflag=0 and isopitem=2";
		}
		try {
			// The list from ProjectDAO limits which projects operation types 1 and 2 may return.
			List productAndMarketList = new ProjectDAO().getProjectList(dbm, Integer.parseInt(userid), "allproject", "3");
			Vector v = dbm.executeQueryVector3(sql);
			Enumeration e = v.elements();
			while (e.hasMoreElements()) {
				Hashtable ht = (Hashtable)e.nextElement();
				MyTaskVO vo = new MyTaskVO();
				
				 vo.projectid = Long.parseLong(ht.get("projectid".toUpperCase()).toString());
				 vo.projectname = ht.get("projectname".toUpperCase()).toString();
				 if (ht.get("projectcode".toUpperCase()) == null) 
				 	vo.description = "";				 
				 else
					 vo.description = ht.get("projectcode".toUpperCase()).toString();
				 if (ht.get("planstartdate".toUpperCase()).toString() == null || ht.get("planstartdate".toUpperCase()).toString().equals(""))
					 vo.planstartdate = null;
				 else
					 vo.planstartdate = DateUtil.convertStringToDate(ht.get("planstartdate".toUpperCase()).toString());
				if (ht.get("planenddate".toUpperCase()).toString() == null || ht.get("planenddate".toUpperCase()).toString().equals(""))
					 vo.planenddate = null;
				 else
					 vo.planenddate = DateUtil.convertStringToDate(ht.get("planenddate".toUpperCase()).toString());
				// For types 1 and 2, a project is kept only if its id appears in
				// productAndMarketList; a null or empty list keeps none.
				if(operationType==1||operationType==2){
					if(productAndMarketList!=null&&productAndMarketList.size()>0){
						for(int i=0;i<productAndMarketList.size();i++){
							if(((ProjectVO)productAndMarketList.get(i)).projectid==vo.projectid){
								ret.add(vo);
								break;
							}
						}
					}
				}else{
					ret.add(vo);
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.toString());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.toString());
			throw e;
		}
		return ret;
	}
	public String getProjectList(String projectID) throws Exception {
		// Returns a comma list of projects that report at project level, optionally just one; "-1"
		// when there are none, so IN lists stay valid.
		String projectList="";
		String proCondition="";
		String sql="";
		if(!projectID.equals("")){
			proCondition=" and projectid="+Long.parseLong(projectID.trim());
		}
		sql = "select projectid from pj_baseinfo where timesheetmode=1"+proCondition;
	
		try {
			Vector v = dbm.executeQueryVector3(sql);
			Enumeration e = v.elements();
			while (e.hasMoreElements()) {
				Hashtable ht = (Hashtable)e.nextElement();
				if (projectList.equals(""))
					projectList = ht.get("projectid".toUpperCase()).toString();
				else 
					projectList = projectList + "," +ht.get("projectid".toUpperCase()).toString();
			}
			if (projectList.equals(""))
				projectList = "-1";
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.toString());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.toString());
			throw e;
		}
		return projectList;
	}
	public void deleteTimesheet(DBManager dmb, String reserved, String startDate, String endDate, String projectid, String userid, int roleintaskflow) throws Exception {
		// Deletes a period's timesheets in project-level reporting projects, optionally narrowed
		// to one project, one user or both, together with their details and the tasks they
		// reference.
		ArrayList sqlList = new ArrayList();
		try {
			String DELETE_TIME_SHEET_SQL_TODEL = "";
			String SELECT_TIME_SHEET_SQL_TODEL = "";
			String DELETE_TIME_SHEET_DETAIL_SQL_TODEL = "";
			// The ids are parsed so that only numbers reach the SQL; bad input throws
			// NumberFormatException.
			if (!projectid.equals(""))
				projectid = String.valueOf(Long.parseLong(projectid.trim()));
			if (!userid.equals(""))
				userid = String.valueOf(Long.parseLong(userid.trim()));
			String allproject =getProjectList(projectid);
			
			SQLUtils sqlu = new SQLUtils();
			allproject = sqlu.convertInStatement("projectid", allproject);
			
			String projectScSQL = "";
			String timeSheetScSQL = "";
			String deleteTimeSheetScSQL = "";
			// There are four cases: no filter, project only, user only, or both. With both,
			// timesheets match by user and project directly, while the task delete still applies
			// the allowed-project list.
			if (projectid.equals("") && userid.equals("")) {
				projectScSQL = allproject + " and ";
				timeSheetScSQL = "";
				deleteTimeSheetScSQL = allproject + " and ";
			} else if (!projectid.equals("") && userid.equals("")) {
				projectScSQL = allproject + " and ";
				timeSheetScSQL = allproject + " and ";
				deleteTimeSheetScSQL = allproject + " and ";
			} else  if (projectid.equals("") && !userid.equals("")) {
				projectScSQL = allproject + " and ";
				timeSheetScSQL = "userid=" + userid + " and ";
				deleteTimeSheetScSQL = allproject + " and  userid=" + userid + " and ";
			} else {
				projectScSQL = allproject + " and ";
				timeSheetScSQL = "userid=" + userid + " and projectid=" + projectid + " and ";
				deleteTimeSheetScSQL = "userid=" + userid + " and projectid=" + projectid + " and ";
			}			
			
			// Order matters: tasks first and details second, while the headers their subqueries
			// select through still exist; headers last.
			StringBuffer alldeleteTask = new StringBuffer();//删除任务
			alldeleteTask.append("delete from tk_baseinfo where ");
			alldeleteTask.append(projectScSQL);
			alldeleteTask.append(" taskid in(");
			alldeleteTask.append("select taskid from wk_timesheet where ");
			alldeleteTask.append(deleteTimeSheetScSQL);
			alldeleteTask.append(" timestartdate=");
			// Dates arrive as yyyy-MM-dd text and get midnight appended before conversion.
			alldeleteTask.append(DateUtil.convertDate(DateUtil.convertStringToDate(startDate+" 00:00:00")));
			alldeleteTask.append(" and timeenddate=");
			alldeleteTask.append(DateUtil.convertDate(DateUtil.convertStringToDate(endDate+" 00:00:00")));
			alldeleteTask.append(")");
			sqlList.add(alldeleteTask.toString());
			
			StringBuffer deleteTimesheetDetail = new StringBuffer();//删除明细
			deleteTimesheetDetail.append("delete from wk_timesheetdetail ");
			deleteTimesheetDetail.append("where timesheetid in (");
			deleteTimesheetDetail.append("select timesheetid from wk_timesheet where ");
			deleteTimesheetDetail.append(timeSheetScSQL);
			deleteTimesheetDetail.append(" timestartdate=");
			deleteTimesheetDetail.append(DateUtil.convertDate(DateUtil.convertStringToDate(startDate+" 00:00:00")));
			deleteTimesheetDetail.append(" and timeenddate=");
			deleteTimesheetDetail.append(DateUtil.convertDate(DateUtil.convertStringToDate(endDate+" 00:00:00")));
			deleteTimesheetDetail.append(")");
			sqlList.add(deleteTimesheetDetail.toString());
			
			StringBuffer deleteTimesheet = new StringBuffer();//删除汇总表
			deleteTimesheet.append("delete from wk_timesheet where ");
			deleteTimesheet.append(timeSheetScSQL);
			deleteTimesheet.append(" timestartdate=");
			deleteTimesheet.append(DateUtil.convertDate(DateUtil.convertStringToDate(startDate+" 00:00:00")));
			deleteTimesheet.append(" and timeenddate=");
			deleteTimesheet.append(DateUtil.convertDate(DateUtil.convertStringToDate(endDate+" 00:00:00")));
			deleteTimesheet.append("");
			sqlList.add(deleteTimesheet.toString());
			
			StringBuffer selectAlldeleteTask = new StringBuffer();
			selectAlldeleteTask.append("select count(taskid) from tk_baseinfo where ");
			selectAlldeleteTask.append(projectScSQL);
			selectAlldeleteTask.append(" taskid in(");
			selectAlldeleteTask.append("select taskid from wk_timesheet where ");
			selectAlldeleteTask.append(deleteTimeSheetScSQL);
			selectAlldeleteTask.append(" timestartdate=");
			selectAlldeleteTask.append(DateUtil.convertDate(DateUtil.convertStringToDate(startDate+" 00:00:00")));
			selectAlldeleteTask.append(" and timeenddate=");
			selectAlldeleteTask.append(DateUtil.convertDate(DateUtil.convertStringToDate(endDate+" 00:00:00")));
			selectAlldeleteTask.append(")");
			
			StringBuffer selectTimesheetDetail = new StringBuffer();
			selectTimesheetDetail.append("select count(timesheetid) from wk_timesheetdetail ");
			selectTimesheetDetail.append("where timesheetid in (");
			selectTimesheetDetail.append("select timesheetid from wk_timesheet where ");
			selectTimesheetDetail.append(timeSheetScSQL);
			selectTimesheetDetail.append(" timestartdate=");
			selectTimesheetDetail.append(DateUtil.convertDate(DateUtil.convertStringToDate(startDate+" 00:00:00")));
			selectTimesheetDetail.append(" and timeenddate=");
			selectTimesheetDetail.append(DateUtil.convertDate(DateUtil.convertStringToDate(endDate+" 00:00:00")));
			selectTimesheetDetail.append(")");
			
			StringBuffer selectTimesheet = new StringBuffer();
			selectTimesheet.append("select count(*) from wk_timesheet where ");
			selectTimesheet.append(timeSheetScSQL);
			selectTimesheet.append(" timestartdate=");
			selectTimesheet.append(DateUtil.convertDate(DateUtil.convertStringToDate(startDate+" 00:00:00")));
			selectTimesheet.append(" and timeenddate=");
			selectTimesheet.append(DateUtil.convertDate(DateUtil.convertStringToDate(endDate+" 00:00:00")));
			selectTimesheet.append("");
			// When nothing matches, an Exception with a message is thrown instead of running the
			// batch.
			if (dmb.executeQueryInt(selectAlldeleteTask.toString()) + dmb.executeQueryInt(selectTimesheetDetail.toString()) +dmb.executeQueryInt(selectTimesheet.toString()) == 0)
				throw new Exception("没有需要删除的数据");
			dmb.executeBatch(sqlList);
		} catch (SQLException e) {
			e.printStackTrace();
			log.error(e.toString());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.toString());
			// Non-SQL failures are rewrapped as a plain Exception that carries only the message.
			throw new Exception(e.getMessage());
		}
	}
	private HashMap getprojectinfo(String condition){
			// Maps each project id string to a header VO. Any exception, including one from a
			// missing column value, is printed, and the map built so far is returned.
			HashMap ret = new HashMap();
			try {
			StringBuffer sql = new StringBuffer();
			sql.append("select projectname,projectid,projectcode,");
			sql.append("(select projectname from pj_baseinfo where delflag=0 and projectid=pj.parentprojectid) parentname");
			sql.append(",(select ou.username from PJ_PROJECTACCESS pp,org_userinfo ou where roleid in (select roleid from org_role where PRINCIPAL=1 and delflag=0) and ou.userid=pp.userid and projectid=pj.projectid and rownum=1) priname");
			sql.append(" from pj_baseinfo pj where ");
			sql.append("delflag=0 and "+condition+"");
			Vector v = dbm.executeQueryVector3(sql.toString());
			Enumeration e = v.elements();
			while (e.hasMoreElements()) {
				Hashtable ht = (Hashtable)e.nextElement();
				MyProjectTimesheetVO vo = new MyProjectTimesheetVO();
				vo.principal=ht.get("priname".toUpperCase()).toString();
				vo.pjname=ht.get("projectname".toUpperCase()).toString();
				vo.parentprojectname=ht.get("parentname".toUpperCase()).toString();
				vo.projectcode=ht.get("projectcode".toUpperCase()).toString();
				ret.put(ht.get("projectid".toUpperCase()).toString(),vo);
			}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
	}
	private HashMap getTimeSheetprojectinfo(String condition){
			// Joined with pj_assignment, so one project can come back several times, each row
			// overwriting the same key.
			HashMap ret = new HashMap();
			try {
			StringBuffer sql = new StringBuffer();
			sql.append("select projectname,pj.projectid,projectcode,");
			sql.append("(select projectname from pj_baseinfo where delflag=0 and projectid=pj.parentprojectid) parentname");
			sql.append(",(select ou.username from PJ_PROJECTACCESS pp,org_userinfo ou where roleid in (select roleid from org_role where PRINCIPAL=1 and delflag=0) and ou.userid=pp.userid and projectid=pj.projectid and rownum=1) priname");
			sql.append(" from pj_baseinfo pj,pj_assignment pa where ");
			sql.append("delflag=0 and "+condition+"");
			Vector v = dbm.executeQueryVector3(sql.toString());
			Enumeration e = v.elements();
			while (e.hasMoreElements()) {
				Hashtable ht = (Hashtable)e.nextElement();
				MyProjectTimesheetVO vo = new MyProjectTimesheetVO();
				vo.principal=ht.get("priname".toUpperCase()).toString();
				vo.pjname=ht.get("projectname".toUpperCase()).toString();
				vo.parentprojectname=ht.get("parentname".toUpperCase()).toString();
				vo.projectcode=ht.get("projectcode".toUpperCase()).toString();
				ret.put(ht.get("projectid".toUpperCase()).toString(),vo);
			}
			} catch (SQLException e) {
				e.printStackTrace();
			} catch (Exception e) {
				e.printStackTrace();
			}
			return ret;
	}
	
	private HashMap getTaskinfo(String condition){
		// Holds only tasks with a parent id; the key is the task id string and the value is the
		// whole row.
		HashMap ret = new HashMap();
		try {
		StringBuffer sql = new StringBuffer();
		sql.append("select taskid,taskname,wbscode,parenttaskid");
		sql.append(" from tk_baseinfo tk where delflag=0 and PARENTTASKID is not null and "+condition);
		Vector v = dbm.executeQueryVector3(sql.toString());
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			Hashtable ht = (Hashtable)e.nextElement();
			ret.put(ht.get("taskid".toUpperCase()).toString(),ht);
		}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
}
	private HashMap getTaskForecastfinish(String condition){
		// Keyed "taskid_userid"; when several rows share a key, the last one read wins.
		HashMap ret = new HashMap();
		try {
		StringBuffer sql = new StringBuffer();
		sql.append("select taskid,userid,projectid,FORECASTFINISH,COMPLETEPERCENT from wk_timesheet pj where "+condition);
		Vector v = dbm.executeQueryVector3(sql.toString());
		Enumeration e = v.elements();
		while (e.hasMoreElements()) {
			Hashtable ht = (Hashtable)e.nextElement();
			ret.put(ht.get("taskid".toUpperCase()).toString()+"_"+ht.get("userid".toUpperCase()).toString(),ht);
		}
		} catch (SQLException e) {
			e.printStackTrace();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return ret;
	}

    // Rebuilds tk_forcast for one project from its approved assignments and approved timesheet
    // days.
    public void sumTimesheet(long projectid) throws Exception {
        VPWBSTimesheet timesheet;
        StringBuffer sb;
        List assignlist;
        Hashtable item;
        String props;
        StringBuffer querysb;
        List list = new ArrayList();
        // 获取已提交并已审批的任务分配
        timesheet = new VPWBSTimesheet();
        sb = new StringBuffer();
        // Reads submitted, approved assignments; WORKINBUDGET is divided by 60 when passed on.
        sb.append("select ta.* from tk_assignment ta where ta.projectid=").append(projectid);
        sb.append(" and ta.submitstatus=1 and ta.approvalstatus=1 ");
        sb.append(" order by ta.taskid, ta.userid");

        assignlist = dbm.executeQueryVector3(sb.toString());
        for (int i = 0; i < assignlist.size(); i++) {
            item = (Hashtable) assignlist.get(i);
            timesheet.addAssignInfo((String) item.get("TASKID"), (String) item.get("USERID"),
                    DateUtil.convertStringToDate((String) item.get("PLANSTARTDATE")),
                    DateUtil.convertStringToDate((String) item.get("PLANENDDATE")),
                    Double.parseDouble((String) item.get("WORKINBUDGET")) / 60.0);
        }

        props = "b.MANHOUR"; // 可选(b.MANHOUR+b.MANOVERTIME)
        String paravalue = dbm.executeQueryString(
                "select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111");
        // Boolean.valueOf accepts "true" in any case; any other value keeps MANHOUR alone.
        if (Boolean.valueOf(paravalue).booleanValue()) {// 系统参数：加班时间参加工时累加值
            props = "b.MANHOUR+b.MANOVERTIME";
        }

        querysb = new StringBuffer();
        // Per timesheet, reads the approved percent, forecast and remaining work, the first and
        // last approved day with hours, and the sum of approved hours.
        querysb.append(
                "select a.taskid, a.userid, a.acompletepercent, a.aforecastfinish FINISH, a.aforecastremainwork REMAINWORK");
        querysb.append(
                ", (select min(b.timesheetdate)  from wk_timesheetdetail b where b.timesheetid = a.timesheetid and (b.manhour <> 0 or b.manovertime <> 0) and b.approvalstate=1) STARTDATE");
        querysb.append(
                ", (select max(b.timesheetdate)  from wk_timesheetdetail b where b.timesheetid = a.timesheetid and (b.manhour <> 0 or b.manovertime <> 0) and b.approvalstate=1) ENDDATE");
        querysb.append(", (select sum(" + props + ")  from wk_timesheetdetail b where b.timesheetid = a.timesheetid "
                + "and b.approvalstate=1 ) WORK1");
        querysb.append(" from wk_timesheet a where projectid=").append(projectid);
        querysb.append(
                " and exists (select timesheetid from wk_timesheetdetail wtd where wtd.timesheetid = a.timesheetid and wtd.submitstate=1 and wtd.approvalstate=1) ");

        querysb.append(" order by taskid, userid, timestartdate");

        List timesheetlist = dbm.executeQueryVector3(querysb.toString());
        for (int i = 0; i < timesheetlist.size(); i++) {
            item = (Hashtable) timesheetlist.get(i);
            // At 100 percent or more, the last approved working day is used as the finish;
            // otherwise the approved forecast is.
            if (Double.parseDouble((String) item.get("ACOMPLETEPERCENT")) >= 100) {
                timesheet.addTimesheetInfo((String) item.get("TASKID"), (String) item.get("USERID"),
                        DateUtil.convertStringToDate((String) item.get("STARTDATE")),
                        DateUtil.convertStringToDate((String) item.get("ENDDATE")),
                        Double.parseDouble((String) item.get("WORK1")),
                        Double.parseDouble((String) item.get("ACOMPLETEPERCENT")),
                        Double.parseDouble((String) item.get("REMAINWORK")));
            } else {
                timesheet.addTimesheetInfo((String) item.get("TASKID"), (String) item.get("USERID"),
                        DateUtil.convertStringToDate((String) item.get("STARTDATE")),
                        DateUtil.convertStringToDate((String) item.get("FINISH")),
                        Double.parseDouble((String) item.get("WORK1")),
                        Double.parseDouble((String) item.get("ACOMPLETEPERCENT")),
                        Double.parseDouble((String) item.get("REMAINWORK")));
            }
        }

        // The delete goes first, then one insert per task, all in one batch.
        list.add("delete from tk_forcast where projectid=" + projectid);

        // 汇总项目下有已审批工时的任务
        sb = new StringBuffer();
        sb.append(
                "select tb.taskid from tk_baseinfo tb where tb.delflag = 0 and tb.timesheetflag = 0 and tb.projectid=")
                .append(projectid);
        // Only tasks with at least one submitted and approved day are included.
        sb.append(
                " and exists (select a.timesheetid from wk_timesheetdetail wtd, wk_timesheet a where a.projectid=tb.projectid and a.taskid = tb.taskid and wtd.timesheetid = a.timesheetid and wtd.submitstate=1 and wtd.approvalstate=1) ");
        List v1 = dbm.executeQueryVector3(sb.toString());
        for (int i = 0; i < v1.size(); i++) {
            String taskid = ((Hashtable) v1.get(i)).get("TASKID").toString();
            timesheet.getTimesheet(taskid);
            Date startdate = timesheet.getActualStartdate(taskid, null);
            Date finishdate = timesheet.getPlanEnddate(taskid, null);
            double worktime = timesheet.getActualWork(taskid, "0");
            double remainwork = timesheet.getRemainwork(taskid, "0");
            double compPer = timesheet.getCompletePercent(taskid, "0");
            sb = new StringBuffer();
            sb.append(
                    "insert into tk_forcast(projectid, taskid, startdate, finishdate, worktime, remainwork, completepercent)");
            sb.append(" values(");
            // The dates are written as quoted strings.
            sb.append(projectid).append(",").append(taskid).append(",'")
                    .append(DateUtil.convertDateToString2(startdate)).append("'").append(",'")
                    .append(DateUtil.convertDateToString2(finishdate)).append("'").append(",").append(worktime)
                    .append(",").append(remainwork).append(",").append(compPer);
            sb.append(")");
            list.add(sb.toString());
        }
        dbm.executeBatch(list);
    }

    /**
     * 我的工作 获取任务的上级任务、计划日期、分配的工时、本周工时、累计报工工时
     *
     * @param assginuserid
     * @param week_start
     * @param week_end
     * @param projectid
     * @param taskid
     * @param timesheetid
     * @return
     * @throws Exception
     */
    public String getTaskTimeSheetInfo(int assginuserid, String week_start, String week_end, String projectid,
            String taskid, String timesheetid) throws Exception {
        // Builds an HTML fragment for one task: parent and grandparent, the task with its plan
        // dates, assigned work, this week's assigned work, and hours reported on the timesheet.
        String result = "";
        StringBuffer sb = new StringBuffer();
        /* 要预览的任务分配工时总和 */
        double assign_work = 0;
        /* 要预览的任务 本周 具体个人分配工时和 */
        double currweek_work = 0;
        /* 要预览的任务 该时段内 具体个人已报工时 */
        double worltime = 0;
        // 本工单
        String thistask = "";
        String timeinfor = "";
        String planstartdate = "";
        String planenddate = "";

        String props = "wtd.MANHOUR";// 可选(wtd.MANHOUR+wtd.MANOVERTIME)
        String paravalue = dbm.executeQueryString(
                "select PARAVALUE from CFG_DICTIONARYPARA where PARAID=801111");
        if (Boolean.valueOf(paravalue).booleanValue()) {// 系统参数：加班时间参加工时累加值
            props = "wtd.MANHOUR+wtd.MANOVERTIME";
        }

        // A non-numeric task id throws NumberFormatException.
        long taskidValue = Long.parseLong(taskid);
        String sql = "select sum(tt.planworkload)/60 from tk_timephaseddata tt where userid=" + assginuserid
                + " and taskid=" + taskidValue;
        /* 要预览的任务分配工时总和 */
        assign_work = dbm.executeQueryDouble(sql);

        // Planned work within the week, with both ends inclusive.
        sql = "select sum(tt.planworkload)/60 from tk_timephaseddata tt where userid=" + assginuserid
                + " and taskid=" + taskidValue + " and tt.taskdate<=" + DateUtil.convertDate(week_end)
                + " and tt.taskdate>=" + DateUtil.convertDate(week_start);
        /* 要预览的任务 本周 具体个人分配工时和 */
        currweek_work = dbm.executeQueryDouble(sql);

        // 要预览的任务 该时段内 具体个人已报工时
        sb.append("select sum(").append(props).append(") as sumwt from wk_timesheetdetail wtd where ")
                .append(" timesheetid=").append(timesheetid == null ? null : Long.valueOf(timesheetid.trim()));
        // Hours reported on the given timesheet within the week.
        sb.append(" and wtd.timesheetdate<=").append(DateUtil.convertDate(week_end)).append(" and wtd.timesheetdate>=")
                .append(DateUtil.convertDate(week_start));
        worltime = dbm.executeQueryDouble(sb.toString());
        // 按具体天统计个人分配的工时
        ExactWBS wbs = new ExactWBS(dbm);
        HashMap taskids = new HashMap();
        HashMap projectids = new HashMap();
        taskids.put(new Long(taskid), new Long(taskid));
        projectids.put(new Long(projectid), new Long(projectid));
        // ExactWBS figures, when present, replace the two SQL sums above.
        wbs.getTaskWorks(taskids, projectids);
        TaskInfoVO tivo = wbs.getUserTaskWork(assginuserid, Long.parseLong(taskid),
                DateUtil.convertStringToDate((week_end) + " 00:00:00"));
        if (tivo != null) {
            assign_work = Math.round(tivo.planWorkload);
            currweek_work = Math.round(tivo.actualWorkload);
        }
        // Looks up the parent id, then the grandparent id; 0 means there is none.
        sql = "select parenttaskid from tk_baseinfo where delflag=0" + " and taskID=" + taskidValue;
        int t = dbm.executeQueryInt(sql);
        sql = "select '('||wbscode||')'||taskname from tk_baseinfo where delflag=0" + " and taskID=" + t;
        String s = dbm.executeQueryString(sql);
        sql = "select parenttaskid from tk_baseinfo where delflag=0" + " and taskID=" + t;
        int t1 = dbm.executeQueryInt(sql);
        String s1 = "";
        if (t1 != 0) {
            sql = "select '('||wbscode||')'||taskname from tk_baseinfo where delflag=0" + " and taskid=" + t1;
            s1 = dbm.executeQueryString(sql);
        }
        // The grandparent is output first, then the parent, each HTML-escaped.
        if (s1 != null && !s1.equals("")) {
            result = result + "<div>" + "上上级任务:" + escapeHtml(s1) + "</div>";
        }
        if (s != null && !s.equals("")) {
            result = result + "<div>" + "上级任务:" + escapeHtml(s) + "</div>";
        }

        sql = "select wbscode,taskname,planstartdate,planenddate from tk_baseinfo where taskid=" + taskidValue;
        Vector vtask = dbm.executeQueryVector3(sql);
        // Adds the task's own code, name and plan dates; result is rebuilt inside the loop for
        // each row.
        for (int i = 0; i < vtask.size(); i++) {
            Hashtable item = (Hashtable) vtask.get(i);
            planstartdate = DateUtil.getDateTime("yyyy-MM-dd",
                    DateUtil.convertStringToDate((String) item.get("PLANSTARTDATE")));
            planenddate = DateUtil.getDateTime("yyyy-MM-dd",
                    DateUtil.convertStringToDate((String) item.get("PLANENDDATE")));
            String wbscode = (String) item.get("WBSCODE");
            String taskname = (String) item.get("TASKNAME");
            thistask = result + "<div>" + "本任务:" + "(" + escapeHtml(wbscode) + ")" + escapeHtml(taskname) + "</div>";
            timeinfor = thistask + "<div>" + "计划开始:" + planstartdate + "</div>";
            result = timeinfor + "<div>" + "计划结束:" + planenddate + "</div>";
        }
        timeinfor = result + "<div>" + "分配工时:" + assign_work + "</div>"; // 按天记录个人分配

        timeinfor = timeinfor + "<div>" + "本周工时:" + currweek_work + "</div>";
        timeinfor = timeinfor + "<div>" + "累计报工工时:" + worltime + "</div>";
        return timeinfor;
    }

    // & is replaced first so that the entities added afterwards are not escaped a second time;
    // "<b>" gives "&lt;b&gt;".
    private static String escapeHtml(String value) {
        if (value == null) {
            return null;
        }
        return value.replace("&", "&amp;").replace("<", "&lt;").replace(">", "&gt;")
                .replace("\"", "&quot;").replace("'", "&#39;");
    }

    private ArrayList getMyProjectTimeSheetList(int assginuserid, String beginDate, String endDate,
            boolean isForAll, String managerprojectids) throws SQLException {
        // Lists the projects the user reports on, leaving out the ids in managerprojectids.
        ArrayList listTemp = new ArrayList();
        ArrayList listInner = new ArrayList();

        new DateUtil();
        StringBuffer sbUserhistory = new StringBuffer();
        sbUserhistory.append(
                "select A.approvalstatus, A.ismatch, C.isselfmanage, B.projectid, B.projectname, B.planstartdate, B.planenddate, B.description, B.isopitem, A.planstartdate as pjassSta, A.planenddate as pjassEnd,B.timesheetmode,B.tracktype effortmode");
        sbUserhistory
                // 项目经理
                .append(",(select ou.username from PJ_PROJECTACCESS pp,org_userinfo ou where roleid in (select roleid from org_role where PRINCIPAL=1 and delflag=0) and ou.userid=pp.userid and projectid=B.projectid and rownum=1) priname");
        sbUserhistory // 父项目.
                .append(",(select projectname from pj_baseinfo where delflag=0 and projectid=b.parentprojectid) parentname");
        // 项目编码
        sbUserhistory.append(",B.projectcode");
        sbUserhistory.append(" from pj_assignment  A, pj_baseinfo  B, org_userinfo  C");
        // Statuses 0, 2 and 4 are excluded in SQL, so the status below can only come out as 2 or
        // 1.
        sbUserhistory.append(" where A.userid = " + assginuserid + " and A.approvalstatus not in (0,2,4)");
        sbUserhistory.append(" and C.userid = A.userid ");
        sbUserhistory.append(" and (B.projectid = A.projectid");
        sbUserhistory.append(" or B.parentprojectid = A.projectid)");
        // Only projects with resourcesubstatus 1 are listed.
        sbUserhistory.append(" and B.resourcesubstatus = 1");

        if (!isForAll) {
            sbUserhistory.append(" and (");
            sbUserhistory.append("B.planstartdate <= " + DateUtil.convertDate(endDate) + " and B.planenddate >= "
                    + DateUtil.convertDate(beginDate) + "");
            sbUserhistory.append(")");
        }
        // managerprojectids is spliced in as-is and must be a non-empty list, which
        // getMyTimeSheetList provides through its -100 seed.
        sbUserhistory.append(" and B.projectid not in  (" + managerprojectids + ")");// 排除管理的项目
        sbUserhistory.append(" and B.timesheetmode in  (1,2,4)");
        log.debug(sbUserhistory);

        ResultSet rsHistoryTask = null;
        try {
            rsHistoryTask = dbm.read(sbUserhistory.toString());
            while (rsHistoryTask.next()) {
                MyTaskVO obj = new MyTaskVO();

                // 按 approvalstatus、ismatch、isselfmanage 确定状态
                if (rsHistoryTask.getInt(1) == 2 && rsHistoryTask.getInt(2) == 1 && rsHistoryTask.getInt(3) == 1) {
                    obj.status = 0;
                } else if (rsHistoryTask.getInt(1) == 3 && rsHistoryTask.getInt(2) == 1 && rsHistoryTask.getInt(3) == 1) {
                    obj.status = 2;
                } else if (rsHistoryTask.getInt(1) == 2 || rsHistoryTask.getInt(1) == 4
                        || rsHistoryTask.getInt(1) == 0) {
                    obj.status = -1; // 隐藏
                } else {
                    obj.status = 1;
                }
                obj.projectid = rsHistoryTask.getLong(4);
                obj.planstartdate = rsHistoryTask.getDate(6);
                obj.planenddate = rsHistoryTask.getDate(7);
                obj.description = rsHistoryTask.getString(8) == null ? "" : rsHistoryTask.getString(8);
                obj.projecttype = rsHistoryTask.getInt(9);
                obj.principal = rsHistoryTask.getString("priname");
                obj.parentprojectname = rsHistoryTask.getString("parentname");
                obj.pjname = rsHistoryTask.getString("projectname");
                obj.projectcode = rsHistoryTask.getString("projectcode");

                int effortmode = rsHistoryTask.getInt("effortmode"); // 项目上的消包基准
                // 项目的填报方式
                int timesheetmode = rsHistoryTask.getInt("timesheetmode");
                if (timesheetmode == 2 && effortmode == 2) {
                    obj.projectname = rsHistoryTask.getString(5)
                            + "(" + SystemConfig.getMsg("baogongdaorenwu") + "," + SystemConfig.getMsg("自动跟踪") + ")";
                } else if (timesheetmode == 2 && effortmode != 2) {
                    obj.projectname = rsHistoryTask.getString(5)
                            + "(" + SystemConfig.getMsg("baogongdaorenwu") + "," + SystemConfig.getMsg("手动跟踪") + ")";
                } else if (timesheetmode == 1) {
                    obj.projectname = rsHistoryTask.getString(5) + "(" + SystemConfig.getMsg("报工到项目") + ")";
                } else if (timesheetmode == 4 && effortmode == 2) {
                    obj.projectname = rsHistoryTask.getString(5)
                            + "(" + SystemConfig.getMsg("报工到项目和任务") + "," + SystemConfig.getMsg("自动跟踪") + ")";
                } else if (timesheetmode == 4 && effortmode != 2) {
                    obj.projectname = rsHistoryTask.getString(5)
                            + "(" + SystemConfig.getMsg("报工到项目和任务") + "," + SystemConfig.getMsg("手动跟踪") + ")";
                } else {
                    obj.projectname = rsHistoryTask.getString(5);
                }
                obj.setAssignPlanStartDate(rsHistoryTask.getDate("pjassSta"));
                obj.setAssignPlanEndDate(rsHistoryTask.getDate("pjassEnd"));
                obj.setTimesheetmode(timesheetmode);
                obj.setEffortmode(effortmode);
                // The first row of each project wins, as in getMyProjectList.
                if (obj.status != -1) {
                    if (!listInner.contains(String.valueOf(obj.projectid))) {
                        listTemp.add(obj);
                        listInner.add(String.valueOf(obj.projectid));
                    }
                }
            }
        } catch (SQLException e) {
            e.printStackTrace();
            log.fatal(e.getMessage());
            throw e;
        }
        rsHistoryTask.close();
        return listTemp;
    }
}
