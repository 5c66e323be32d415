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

// Data access for a user's work items, timesheets and project assignments.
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
        this.dbm = dbm;
    }
    
    /**
     * get defined worktime userdefines list
     */
    public List getWorktimeUserdefines() throws SQLException, Exception {
        return initWorktimeUserdefines(dbm
                        .executeQueryVector3("select cdc.PARATYPENAME,cdp.DESCRIPTION  from CFG_DICTIONARYPARA cdp  ,cfg_dictionaryconfig cdc where 1=1  and cdp.PARAVALUE='TRUE'  and cdc.displayname= cdp.PARANAME and cdp.description is not null and cdp.paratypename='WORKTIME_USERDEFINE'"));
    }

    /**
     * Rows with a null or blank DESCRIPTION are dropped. Each kept row gets the dictionary entries
     * of its PARATYPENAME joined with "|", in the same order for both keys. For example, entries
     * (A,1),(B,2) give tvalue "A|B" and tid "1|2". An empty entry list leaves both as "".
     */
    private List initWorktimeUserdefines(List l) {
        List returnList = new ArrayList();
        DictionaryPara dictionaryPara = (DictionaryPara) ParameterManager
                .getInstance().getPara("DictionaryPara");
        for (int i = 0; i < l.size(); i++) {
            Hashtable h = (Hashtable) l.get(i);
            String ptype1 = (String) h.get("PARATYPENAME");
            String description = (String) h.get("DESCRIPTION");

            if(description == null || description.trim().equals(""))
                continue;

            // Each kept row also carries a UserList element named by its description.
            h.put("Element", new Element("UserList").setAttribute("name",
                    description).setAttribute("before", "nd1"));

            String tid = "";
            String tvalue = "";
            List t = dictionaryPara.getValue(ptype1);
            for (int j = 0; j < t.size(); j++) {
                ParaInfo info = (ParaInfo)t.get(j);
                if (j == 0) {
                    tvalue += info.name;
                    tid += info.value;
                } else {
                    tvalue += ("|" + info.name);
                    tid += ("|" + info.value);
                }
            }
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
        SystemPara ps = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
        List l = ps.getAllValue();
        int mspmode = 0;
        for (int i=0; i<l.size(); i++) {
            SystemInfo one = (SystemInfo)l.get(i);
            // When several SystemInfo entries exist, the last one wins. An empty list leaves 0. A
            // non-numeric value throws NumberFormatException.
            mspmode = Integer.valueOf(one.mspmode);
        }
        return mspmode;
    }
    
    /**
     * 根据系统设置获取Timesheet Mode
     */
    public int getTimesheetMode() {
        SystemPara systemPara = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
        List l = systemPara.getAllValue();
        int mode = 0;
        for (int i= 0; i< l.size(); i++) {
            SystemInfo info = (SystemInfo)l.get(i);
            mode = Integer.valueOf(info.timesheetmode);
        }
        // Timesheet mode 3 is reported as mode 1 to callers.
        if (mode == 3) {
            mode = 1;
        }
        return mode;
    }
    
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
        SystemPara systemPara = (SystemPara)ParameterManager.getInstance().getPara("SystemPara");
        List l = systemPara.getAllValue();
        double hoursofday = 0.00d;
        for (int i= 0; i< l.size(); i++) {
            SystemInfo info = (SystemInfo)l.get(i);
            // The last SystemInfo entry wins, and an empty list gives 0.0. Parsing throws on a
            // non-numeric value.
            hoursofday = Double.valueOf(info.hoursofday);
        }
        return hoursofday;
    }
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
        
        TaskManageDAO dao = new TaskManageDAO();
        // In simple mode the project query ignores the date range. The task list is also set
        // without sdate/edate below.
        ArrayList projectList = getMyProjectList(userid, DateUtil2.toString(sdate, false), DateUtil2.toString(edate, false), isSimpleTimesheet, null);

        for(Iterator j = projectList.iterator(); j.hasNext();)
        {
            MyTaskVO mtvo = (MyTaskVO)j.next();
            // Only projects in normal status (1) get their tasks loaded. Statuses 0 and 2 are
            // listed without tasks.
            if(mtvo.status == 1)
            {
                ArrayList tasklist = dao.getTaskList(dbm, mtvo.projectid);
                if(isSimpleTimesheet)//简化模式
                    mtvo.setTasklist(tasklist);
                else
                    mtvo.setTasklist(tasklist, sdate, edate);
                TaskInfoVO task = null;
                for(Iterator tk = mtvo.getTasklist().iterator(); tk.hasNext();)
                {
                    task = (TaskInfoVO)tk.next();
                    // Only tasks with metatype 0 are checked for an assignment.
                    if(task.metatype != 0)
                    continue;
                    // getTaskAssignDate returns its dates through the ssstartdate/ssenddate
                    // fields, so they must be read straight after the call. When no row matches,
                    // the fields keep the previous task's values. They are used only when the
                    // status is not -1. Sharing one instance across threads would mix these
                    // values.
                    int assignstat = getTaskAssignDate(userid, mtvo.projectid, task.getTaskID(), null, null);
                    Date ivStartDate = ssstartdate;
                    Date ivEndDate = ssenddate;
                    if(assignstat != -1)
                    mtvo.addAssignedTask(task.getTaskID(), ivStartDate, ivEndDate, assignstat);
                }
            }
        }
        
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
        StringBuffer sql = new StringBuffer();
        // -1 is returned when the user has no submitted assignment on the task. Only the first
        // matching row is read.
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
            if(rst.next())
            {
                ssstartdate = rst.getDate(1);
                ssenddate = rst.getDate(2);
                assignstatus = rst.getInt(3);
            }
        } catch(SQLException ex) {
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
        ArrayList pjids = new ArrayList();
        MyTaskVO vo = null;
        DateUtil dateUtil = new DateUtil();
        StringBuffer sql = new StringBuffer();
        // The join also matches child projects whose parentprojectid is the assigned project, so
        // one assignment can return several projects. The same project can also appear more than
        // once.
        sql.append("select A.approvalstatus, A.ismatch, C.isselfmanage, B.projectid, B.projectname, B.planstartdate, B.planenddate, B.description, B.isopitem, A.planstartdate as pjassSta, A.planenddate as pjassEnd,B.timesheetmode,B.tracktype effortmode");
        sql.append(""+
        	",(select ou.username from PJ_PROJECTACCESS pp,org_userinfo ou where roleid in (select roleid from org_role where PRINCIPAL=1 and delflag=0) and ou.userid=pp.userid and projectid=B.projectid and rownum=1) priname"+
        	",(select projectname from pj_baseinfo where delflag=0 and projectid=b.parentprojectid) parentname"+
        	",B.projectcode");
        sql.append(" from pj_assignment  A, pj_baseinfo  B, org_userinfo  C");
        sql.append(" where A.userid = " + userid);
        sql.append(" and C.userid = A.userid ");
        sql.append(" and (B.projectid = A.projectid");
        sql.append(" or B.parentprojectid = A.projectid)");
        if(!isSimpleTimesheet)//按日期范围过滤
        {
            sql.append(" and (");
            // This is an overlap test: a project is kept when it starts on or before edate and
            // ends on or after sdate. Both strings must be yyyy-MM-dd.
            sql.append("B.planstartdate <= " + dateUtil.convertDate(edate) + "" +
                    " and B.planenddate >= " + dateUtil.convertDate(sdate) + "");
            sql.append(")");
        }
        if (ipjname != null && ipjname.length() >0) {
            // Single quotes are doubled so the name stays inside the SQL literal.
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
                // Approval status 2 or 3 maps to status 0 or 2 only when both ismatch and the
                // user's isselfmanage are 1. Otherwise statuses 2, 4 and 0 mean the row is ignored
                // (-1), and any other value means normal (1). The order of these tests matters,
                // because status 2 appears in two branches.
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

                vo.description = rst.getString(8) == null ? "" : rst.getString(8);
                vo.projecttype = rst.getInt(9);
                
                vo.principal = rst.getString("priname");
                vo.parentprojectname = rst.getString("parentname");
                vo.pjname = rst.getString("projectname");
                vo.projectcode = rst.getString("projectcode");

                int effortmode = rst.getInt("effortmode");
                int timesheetmode = rst.getInt("timesheetmode");
                // The display name gets a suffix from the project's timesheet mode (1, 2 or 4) and
                // tracking type (2 versus any other value). Other timesheet modes keep the plain
                // name.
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
                
                vo.setAssignPlanStartDate(rst.getDate("pjassSta"));
                vo.setAssignPlanEndDate(rst.getDate("pjassEnd"));
                vo.setTimesheetmode(timesheetmode);
                vo.setEffortmode(effortmode);
                // Ignored rows are dropped. For duplicate project ids only the first row is kept,
                // so the SQL row order decides which assignment dates and status survive.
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
        // 0 is returned when the user has no assignment on the project.
        int appstatus = 0;
        StringBuffer sql = new StringBuffer();
        sql.append("select approvalstatus from pj_assignment ");
        sql.append(" where projectid = " + projectid);
        sql.append(" and userid = " + userid);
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
        int appstatus = getResAssignStat(userid, projectid);
        int applyvalue = 0;
        // Approval is allowed from status 2 or 3 and sets status 1. Rollback is allowed only from
        // status 2 and sets status 3. Any other status returns false without updating anything.
        if(isverify){
            if(appstatus == 2 || appstatus == 3)
                applyvalue = 1;
            else return false;
        } else {
            if(appstatus == 2)
                applyvalue = 3;
            else return false;
        }
        Date modifydate = Calendar.getInstance().getTime();
        StringBuffer sql = new StringBuffer();
        sql.append("update pj_assignment set ");
        sql.append(" approvalstatus = " + applyvalue);
        sql.append(" , modifydate = " + DateUtil.convertDate(DateUtil2.toString(modifydate, true)) + "");
        sql.append(" , modifyperson = " + userid);
        // A blank comment leaves the existing remark unchanged. Quotes are doubled for the SQL
        // literal.
        if(comments != null && !comments.trim().equals("")){
            comments = comments.replace("'", "''");
            sql.append(" , remark = '" + comments + "'");
        }
        // Only approval copies the forecast dates into the plan dates.
        if(isverify){
            sql.append(" , planstartdate = forecaststartdate");
            sql.append(" , planenddate = forecastenddate");
        }
        // Every assignment row for this project and user is updated, not just one.
        sql.append(" where projectid = " + projectid);
        sql.append(" and userid = " + userid);
        log.debug(sql);
        try{
            dbm.update(sql.toString());
        } catch(SQLException ex) { 
            ex.printStackTrace();
            log.fatal(ex.getMessage());
            throw ex;
        }
        return true;
    }
    
    /**
     * 取得项目的人员列表.
     * @param projectid 项目ID
     */
    public ArrayList getProjectRes(long projectid) throws Exception{
        ArrayList result = new ArrayList();
        StringBuffer sql = new StringBuffer();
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
                // Status is 1 only for approval status 1. Every other value becomes 0.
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
        // isFinal chooses the approval record query, which also receives appmode. Both branches
        // pass -1 as the fourth argument.
        if (isFinal) {
            detail = getResApprovalTimeSheetRec(userid, spsDate, epsDate, -1, isFinal, appmode);
        }else
        detail = getTimeSheetRec(userid, spsDate, epsDate, -1, isFinal);
        
        return detail;
    }
    
    private void buildTimeInclude(String date1,String date2,StringBuffer sql,String startdate,String enddate) {
        // date1 is cut to its day so a time part cannot push it past enddate; date2 is compared as
        // stored. The three cases match a record that starts inside the range, ends inside it, or
        // spans it. For example, with a range of day 5 to day 11, a record from day 3 to day 14
        // matches only the third case.
        String t_date1 = " to_date(to_char("+date1+",'yyyy-MM-dd'),'yyyy-MM-dd') ";
        sql.append(" and ( " +
                "("+ t_date1 +" >= to_date('" + startdate + "','yyyy-MM-dd') and "+ t_date1 +" <= to_date('" + enddate + "','yyyy-MM-dd'))" +
                " or ("+date2+" >= to_date('" + startdate + "','yyyy-MM-dd') and "+ date2 +" <= to_date('" + enddate + "','yyyy-MM-dd'))" +
                "or ("+date2+" >= to_date('" + enddate + "','yyyy-MM-dd') and "+ t_date1 +" <= to_date('" + startdate + "','yyyy-MM-dd'))" + 
                " )");
    }
    
    /**
     * This builds the same overlap condition as buildTimeInclude. It returns the condition without
     * a leading " and ", so callers can combine it themselves.
     */
    private String buildTimeIncludeSql(String date1,String date2,String startdate,String enddate) {
        StringBuffer sql = new StringBuffer();
        String t_date1 = " to_date(to_char("+date1+",'yyyy-MM-dd'),'yyyy-MM-dd') ";
        sql.append(
                " ( ("+ t_date1 +" >= to_date('" + startdate + "','yyyy-MM-dd') and "+ t_date1 +" <= to_date('" + enddate + "','yyyy-MM-dd'))" +
                " or ("+date2+" >= to_date('" + startdate + "','yyyy-MM-dd') and "+ date2 +" <= to_date('" + enddate + "','yyyy-MM-dd'))" +
                "or ("+date2+" >= to_date('" + enddate + "','yyyy-MM-dd') and "+ t_date1 +" <= to_date('" + startdate + "','yyyy-MM-dd'))" +
                " )");
        return sql.toString();
    }
   
}
