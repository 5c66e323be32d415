/*
 * Dispatches named report-page actions to data lookups and returns each result as a map in one
 * CommandResponse. service reads the action name, the input map and the user id from the request,
 * then tests the known actions in a fixed order. The first match fills an output map from
 * StdReportDAO, PjMonthReport, ProjectDAO, WorkFlowDAO, MilestoneGraph or direct queries on the
 * inherited dbm. The private helpers build comma-separated id strings, starting with 0, from
 * AccessChecker rights and queries; the actions return these as output or use them to pick report
 * subjects. An exception inside an action branch becomes a failed response carrying its message
 * instead of being thrown.
 */
package com.galnevia.process.cmmi.stdReport;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.cmmi.stdReport.dao.StdReportDAO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.wbs.project.dao.ProjectDAO;
import com.galnevia.process.wbs.project.vo.ProjectVO;
import com.galnevia.report.project.MilestoneGraph;
import com.galnevia.report.standard.dao.PjMonthReport;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

/**
 * Inherits the dbm field used by every query here; the helpers that take a DBManager parameter use
 * that parameter, and service always passes them the field itself.
 */
public class StdReportService extends AbstractService
{
    /**
     * Used only by getClostProjectList and getReqObjectID, which log the failing SQL text before
     * rethrowing.
     */
    private static ILogger log = LoggerManager.getInstance().create(
            StdReportService.class.getName());

    public StdReportService()
    {
        super();
    }

    /**
     * Actions are matched by exact string equality. An unknown action returns a response with no
     * data and no failure flag. Every branch except getMilestoneAction returns from inside the
     * try; that branch falls through to the final return.
     */
    public CommandResponse service(Command request) throws CommandException
    {
        CommandRequest req = (CommandRequest) request;
        CommandResponse response = new CommandResponse();
        String pageAction = req.getActionName();
        HashMap inputData = req.getData();
        // Parsed before the try, so a non-numeric user id throws NumberFormatException out of
        // service instead of producing a failed response.
        int iUserID = Integer.parseInt(req.getUserInfo().getUserID());
        try
        {
            if (pageAction.equals("mainMenu"))
            {
                StdReportDAO s_Dao = new StdReportDAO();
                HashMap outputData = new HashMap();
                outputData.put("menus", s_Dao.getReportsByUseridOrderbyXML(
                        super.dbm, iUserID));
                response.setData(outputData);
                return response;
            }
            // Returns the menus under the same key as mainMenu, but through the DAO variant that
            // also takes the caller's fromType.
            if (pageAction.equals("mainMenu1"))
            {
                String fromType = (String) inputData.get("fromType");
                StdReportDAO s_Dao = new StdReportDAO();
                HashMap outputData = new HashMap();
                outputData.put("menus", s_Dao.getReportsByUserid1(super.dbm,
                        iUserID, fromType));
                response.setData(outputData);
                return response;
            }
            if (pageAction.equals("getDptManMoonTrendReport"))
            {
                StdReportDAO s_Dao = new StdReportDAO();
                String t = (String) inputData.get("t");
                HashMap outputData = new HashMap();
                // Department ids are fetched with isKeyP false and handed to the DAO together with
                // the type t.
                String dptManMoonIds = getPjOrDptObjIds(iUserID, "department",
                        false);
                outputData.put("dptNames", s_Dao.getDptNamesByType(super.dbm,
                        t, dptManMoonIds));
                response.setData(outputData);
                return response;
            }
            if (pageAction.equals("getTtReportList"))
            {
                StdReportDAO s_Dao = new StdReportDAO();
                String table = (String) inputData.get("table");
                Vector ttReportList = s_Dao.getReportListByTheTime(super.dbm,
                        table);
                HashMap output = new HashMap();
                output.put("ttReportList", ttReportList);
                // Project ids come with isKeyP true, and the isopitem=2 projects are appended;
                // department ids come with isKeyP false and get no such rows.
                output.put("pjids", getPjOrDptObjIds(iUserID, "project", true));
                output.put("dptids", getPjOrDptObjIds(iUserID, "department",
                        false));
                output.put("cbsids", s_Dao.getCbsObjIds(super.dbm, Integer
                        .toString(iUserID)));
                response.setData(output);
                return response;
            }
            if (pageAction.equals("getReportByName"))
            {
                StdReportDAO s_Dao = new StdReportDAO();
                HashMap output = new HashMap();
                // rpname must be present, because a null value makes the equals check below throw,
                // and the outer catch then reports a failure.
                String rpname = (String) inputData.get("rpname");
                // 项目(包含重点过程)、部门、配置树
                output.put("pjids", getPjOrDptObjIds(iUserID, "project", true));
                output.put("dptids", getPjOrDptObjIds(iUserID, "department",
                        false));
                output.put("cbsids", s_Dao.getCbsObjIds(super.dbm, String
                        .valueOf(iUserID)));
                // Counts the objects in the monitor scope of the tags on the user's main page,
                // once for typeid 1 and once for typeid 2. Both counts are returned as strings
                // under monitorscope and monitorscopeC.
                String monitorscope = dbm
                        .executeQueryString("select count(objectid ) from wk_monitorscope where tagid in (select tagid from WK_MAINPAGE where userid="
                                + iUserID + ") and typeid=1");
                String monitorscopec = dbm
                        .executeQueryString("select count(objectid ) from wk_monitorscope where tagid in (select tagid from WK_MAINPAGE where userid="
                                + iUserID + ") and typeid=2");
                output.put("monitorscope", monitorscope);
                output.put("monitorscopeC", monitorscopec);
                // Only these three report templates receive resource names, built from the user's
                // accessible resteam ids.
                if (rpname.equals("/std/resAssumeTasks.raq")
                        || rpname.equals("/std/resForgetTimesheet.raq")
                        || rpname.equals("/std/workTimeStatByObject.raq"))
                {
                    String resids = getPjOrDptObjIds(iUserID, "resteam", false);
                    output.put("resNames", s_Dao.getResNames(super.dbm, resids));
                }
                String objtype = (String) inputData.get("objtype");
                // An absent or empty objtype skips both workflow lists and the object id lookup
                // below.
                if (objtype != null && !objtype.equals(""))
                {
                    WorkFlowDAO wfDao = new WorkFlowDAO();
                    ArrayList statlist = wfDao.getStatuslist(dbm, objtype);
                    ArrayList typelist = wfDao.getTypelist(dbm, objtype);
                    output.put("statlist", statlist);
                    output.put("typelist", typelist);
                }
                // getReqObjectID builds a query only for types 11, 91 and 90, so it is called for
                // no other type.
                if (objtype != null && !objtype.equals("")
                        && (objtype.equals("11") || objtype.equals("91") || objtype
                        .equals("90")))
                {
                    String objids = getReqObjectID(dbm, objtype, iUserID);
                    output.put("objids", objids);
                }
                response.setData(output);
                return response;
            }

            if (pageAction.equals("getReportList"))
            {
                StdReportDAO s_Dao = new StdReportDAO();
                String reportType = (String) inputData.get("reportType");
                String projectId = (String) inputData.get("projectID");
                // Both the report list and pjtype are looked up for the same projectID input.
                List list = s_Dao.getReportList(super.dbm, reportType,
                        projectId);
                String pjtype = s_Dao.getPjtype(super.dbm, projectId);

                HashMap output = new HashMap();
                output.put("reportList", list);
                output.put("pjtype", pjtype);
                response.setData(output);
                return response;
            }

            if (pageAction.equals("getScheduleReport"))
            {
                StdReportDAO s_Dao = new StdReportDAO();
                String rptID = (String) inputData.get("rptID");
                // Uses the one-argument DAO overload, keyed by rptID instead of by report type and
                // project.
                List list = s_Dao.getReportList(super.dbm, rptID);
                HashMap output = new HashMap();
                output.put("scheduleList", list);
                response.setData(output);
                return response;
            }
            if (pageAction.equals("getRealScheduleReport"))
            {
                StdReportDAO s_Dao = new StdReportDAO();
                // Milestones are taken for every project the user can access, including the
                // appended key-process projects.
                String projectIds = getPjOrDptObjIds(iUserID, "project", true);
                List list = s_Dao.getMilestone4Report(super.dbm,
                        projectIds);
                HashMap output = new HashMap();
                output.put("scheduleList", list);
                response.setData(output);
                return response;
            }
            if (pageAction.equals("getMonthReportList"))
            {
                PjMonthReport o_Report = new PjMonthReport();
                String fiscalName = (String) inputData.get("fiscalName");
                // fiscalName selects the reports, and the full fiscal list is returned alongside
                // them on every call.
                List list = o_Report.getReportList(dbm, fiscalName);
                List fiscalList = o_Report.getFiscalList(dbm);
                HashMap output = new HashMap();
                output.put("reportList", list);
                output.put("fiscalList", fiscalList);
                response.setData(output);
                return response;
            }

            if (pageAction.equals("getAccessProject"))
            {
                ProjectDAO o_Dao = new ProjectDAO();
                String mytag = "allproject";
                String projectType = "0";
                // Re-parses the user id from the request instead of using iUserID, which gives the
                // same value; allproject and 0 are passed as fixed filters.
                List projectList = o_Dao.getProjectList(super.dbm, Integer
                        .parseInt(req.getUserInfo().getUserID()), mytag,
                        projectType);

                //得到关闭状态的项目编号集合
                List clostList = getClostProjectList(dbm);

                //排除关闭状态下的项目
                List temp = new ArrayList();
                // Drops projects whose id appears in the closed list, comparing as strings because
                // getClostProjectList stores toString values. Example: projects 4, 9 and 15 with 9
                // closed give ["4", "15"]. The output holds id strings, not ProjectVO objects.
                for (int i = 0; i < projectList.size(); i++)
                {
                    ProjectVO vo = (ProjectVO) projectList.get(i);
                    if (!clostList.contains(String.valueOf(vo.projectid)))
                    {
                        temp.add(String.valueOf(vo.projectid));
                    }
                }
                HashMap output = new HashMap();
                output.put("projectList", temp);
                response.setData(output);
                return response;
            }
            if (pageAction.equals("getworkload"))
            {
                StdReportDAO s_Dao = new StdReportDAO();
                String projectID = (String) inputData.get("projectID");
                // getworkload and getschedule both return the DAO's double as a string under the
                // key woerkload, so callers read either result by that same key.
                double workload = s_Dao.getworkload(super.dbm, projectID);
                HashMap output = new HashMap();
                output.put("woerkload", String.valueOf(workload));
                response.setData(output);
                return response;
            }
            if (pageAction.equals("getschedule"))
            {
                StdReportDAO s_Dao = new StdReportDAO();
                String projectID = (String) inputData.get("projectID");
                String percent = (String) inputData.get("jiaodu");
                // The jiaodu input is passed to the DAO as the percent argument of the
                // three-argument overload.
                double workload = s_Dao.getworkload(super.dbm, projectID,
                        percent);
                HashMap output = new HashMap();
                output.put("woerkload", String.valueOf(workload));
                response.setData(output);
                return response;
            }
            if (pageAction.equals("getProjectRptid"))
            {
                StdReportDAO s_Dao = new StdReportDAO();
                String projectID = (String) inputData.get("projectID");
                // Returns the DAO's maximum report id for the project, converted to a string.
                int rpid = s_Dao.getProjectMaxRptID(super.dbm, projectID);
                HashMap output = new HashMap();
                output.put("rptid", String.valueOf(rpid));
                response.setData(output);
                return response;

            }

            if (pageAction.equals("getMilestoneAction"))
            {
                StdReportDAO s_Dao = new StdReportDAO();

                // These inputs are read with no null check. departmentName, projectType,
                // monitorscope and year must be present, though the first two may be empty. A
                // missing one makes a later call throw, and the action fails.
                String projectName = (String) inputData.get("projectName");
                String projectCode = (String) inputData.get("projectCode");
                String departmentName = (String) inputData.get("departmentName");
                String type = (String) inputData.get("projectType");
                String year = (String) inputData.get("year");
                String projectids = (String) inputData.get("projectids");
                //接收monitorscope,如果为monitorscope=1,则只关注项目，为0则查询全部
                String monitorscope = (String) inputData.get("monitorscope");
                //接收userID
                String userID = (String) inputData.get("userID");

                String subWhere = "";

                SQLUtils util = new SQLUtils();

                // Name and code are substring-matched with LIKE after escapeSql doubles their
                // quotes, so O'Neil becomes like '%O''Neil%'. projectids becomes a condition on
                // projectid built by SQLUtils.convertInStatement.
                subWhere = " and projectName like '%" + escapeSql(projectName)
                        + "%' and projectCode like '%" + escapeSql(projectCode)
                        + "%' and " + util.convertInStatement("projectid", projectids);

                if (!departmentName.equals(""))
                    subWhere += " and departmentid in (select departmentid from dpt_department where DEPARTMENTNAME='"
                            + escapeSql(departmentName) + "')";

                // toNumberList rewrites the type list as parsed longs, so " 1, 3" becomes "1,3". A
                // non-numeric entry throws, and the action fails.
                if (!type.equals(""))
                    subWhere += " and type in (" + toNumberList(type) + ")";

                // Only a monitorscope of "1" limits the projects to the user's typeid 1 monitor
                // scope; any other value queries all projects. userID is parsed to an int, so only
                // a number enters the SQL, and it is parsed only in this case.
                if (monitorscope.equals("1"))
                    subWhere += " and projectid in (select objectid from wk_monitorscope where tagid in (select tagid from WK_MAINPAGE where userid="
                            + Integer.parseInt(userID.trim()) + ") and typeid=1 group by objectid)";

                // The DAO turns the accumulated where-fragment into a project id string. That
                // string drives both the graph for the parsed year and the count below.
                String projectID = s_Dao.getMsProjectID(super.dbm, subWhere);

                MilestoneGraph milestoneGraph = new MilestoneGraph();
                String xmlStr = milestoneGraph.getDistributeGraph(dbm,
                        Integer.parseInt(year), projectID);

                // Counts ids by splitting on commas. "3,8,12" gives 3, but an empty string still
                // gives 1, because split returns one empty element.
                int idlength = projectID.split(",").length;

                // Both bounds come from the same undeleted cfg_indicator row, selected by a fixed
                // name with type 1 and indicatortype 0. They are returned unchanged as strings.
                String minvalue = dbm.executeQueryString("select minvalue from cfg_indicator where type = 1 and indicatortype = 0 and name = '结束日期偏差阈值法' and delflag = 0");
                String maxvalue = dbm.executeQueryString("select maxvalue from cfg_indicator where type = 1 and indicatortype = 0 and name = '结束日期偏差阈值法' and delflag = 0");

                HashMap output = new HashMap();
                output.put("xmlStr", xmlStr);
                output.put("minvalue", minvalue);
                output.put("maxvalue", maxvalue);
                output.put("idlength", String.valueOf(idlength));

                response.setData(output);
            }

        }
        catch (Exception e)
        {
            // Only the message reaches the caller; this catch does not log the exception or its
            // stack trace.
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
        }
        return response;
    }

    /**
     * 转义SQL字符串字面量中的单引号
     */
    private static String escapeSql(String value)
    {
        // Doubles every single quote, so it's becomes it''s, and a null input is returned as null.
        return value == null ? null : value.replace("'", "''");
    }

    /**
     * 将逗号分隔的数字串规范为SQL数字列表
     */
    private static String toNumberList(String value)
    {
        // Each comma-separated part is trimmed, parsed as a long and rejoined with commas, so "2,
        // 05,7" gives "2,5,7". An inner empty part, as in "1,,2", makes Long.parseLong throw,
        // while a trailing comma, as in "1,2,", is dropped by split.
        String[] parts = value.split(",");
        StringBuffer result = new StringBuffer();
        for (int i = 0; i < parts.length; i++)
        {
            if (i > 0)
            {
                result.append(",");
            }
            result.append(Long.parseLong(parts[i].trim()));
        }
        return result.toString();
    }

    /**
     * 重点过程、项目、部门、配置项ＩＤ串
     *
     * @param iUserID
     * @return
     * @throws SQLException
     * @throws Exception
     */
    private String getPjOrDptObjIds(int iUserID, String objectType,
                                    boolean isKeyP) throws SQLException, Exception
    {
        //取出用户权限集合
        ArrayList pjRangCol = AccessChecker.getInstance().getAllCol(super.dbm,
                iUserID, objectType, isKeyP);
        // Starts with 0 so the result is never empty. Rights 5 and 7 plus key-process project 9
        // give "0,5,7,9", and no rights with no key processes give "0". Duplicates are not
        // removed.
        StringBuffer pjIds = new StringBuffer("0");
        for (int i = 0; i < pjRangCol.size(); i++)
        {
            pjIds.append(",").append(pjRangCol.get(i));
        }

        // Only for projects are the undeleted isopitem=2 rows appended, and they are added
        // whatever the user's rights list holds; isKeyP is used only in the getAllCol call.
        if (objectType.equals("project"))
        {
            //处理重点过程集合
            Vector vt = dbm
                    .executeQueryVector3("select pb.projectid from pj_baseinfo pb where pb.isopitem=2 and pb.delflag=0");
            for (int i = 0; i < vt.size(); i++)
            {
                Hashtable ht = (Hashtable) vt.get(i);
                // Rows are keyed by upper-case column name, hence PROJECTID. A missing value is
                // appended by StringBuffer as the text null.
                String projectid = (String) ht.get("PROJECTID");
                pjIds.append(",").append(projectid);
            }
        }
        return pjIds.toString();
    }


    /**
     * 得到关闭状态的项目编号集合
     *
     * @param dbm
     * @return
     * @throws Exception
     */
    private List getClostProjectList(DBManager dbm) throws Exception
    {
        StringBuffer sql = new StringBuffer();
        List clostList = new ArrayList();
        try
        {
            // Collects the ids of projects whose currentStatus equals any closeStatusID in
            // cfg_projectTypeStatus. The subquery is not tied to the project's own type.
            sql.append("select projectID from pj_baseInfo ");
            sql.append(" where currentStatus in (select closeStatusID from cfg_projectTypeStatus)");

            Vector result = dbm.executeQueryVector3(sql.toString());
            for (Iterator ite = result.iterator(); ite.hasNext(); )
            {
                Hashtable rowData = (Hashtable) ite.next();
                // The key is upper case to match the result rows. If the value is missing,
                // toString throws, and the second catch handles it.
                String projectID = rowData.get("projectID".toUpperCase()).toString();
                clostList.add(projectID);
            }
        }
        catch (java.sql.SQLException e)
        {
            // Both catch blocks print the trace, log the message with the SQL, and rethrow a plain
            // Exception with only the message; service's outer catch then puts that text in the
            // response.
            e.printStackTrace();
            log.error("getClostProjectList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.error("getClostProjectList() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        return clostList;
    }

    /**
     * 获得变更需求，缺陷与问题的待处理项的ID,
     * 待办变更，待办缺陷，待办问题
     *
     * @return
     */
    private String getReqObjectID(DBManager dbm, String type, int userID) throws Exception
    {
        StringBuffer sql = new StringBuffer();
        StringBuffer objectIDs = new StringBuffer();
        // The output starts with 0, so when no rows match the method returns "0".
        objectIDs.append("0");
        try
        {
            //获取所有的项id,包括自己的项、授权项和权限范围内的项
            ArrayList list = new ArrayList();
            AccessChecker checker = AccessChecker.getInstance();
            // Points the instance returned by getInstance at this dbm before asking it for object
            // collections.
            checker.setDBM(dbm);
            //获取自己及授权项,并查询所有自己的项和授权项的对象范围
            ArrayList actionIDs = new ArrayList(); //动作id
            // Each type maps to a fixed object kind and its own action ids: 11 to change with two
            // actions, 91 to question with five, and 90 to bug with one. Any other type leaves the
            // list empty.
            if (type.equals("11"))
            {
                actionIDs.add("31204");
                actionIDs.add("40701");
                list = checker.getAccessObjectCollection(userID, "change", actionIDs);
            }
            else if (type.equals("91"))
            {
                actionIDs.add("120503");
                actionIDs.add("30502");
                actionIDs.add("40419");
                actionIDs.add("90419");
                actionIDs.add("100419");
                list = checker.getAccessObjectCollection(userID, "question", actionIDs);
            }
            else if (type.equals("90"))
            {
                actionIDs.add("120203");
                list = checker.getAccessObjectCollection(userID, "bug", actionIDs);
            }

            String ids = "";
            // Joins the accessible ids with commas, so [14, 22] gives "14,22". An empty list falls
            // back to "0" so that the IN clause below always has a value.
            for (int i = 0; i < list.size(); i++)
            {
                if (ids.equals(""))
                {
                    ids = list.get(i).toString();
                }
                else
                {
                    ids += "," + list.get(i).toString();
                }
            }
            if (ids.equals(""))
            {
                ids = "0";
            }
            // Each type selects ids from its own table, aliased as objid. A row matches when the
            // user is owner, is principal or assignee, or has access to that id. For type 11 and
            // user 7 this gives where owner=7 or principalid=7 or changeid in (14,22).
            if (type.equals("11"))
            {
                sql.append("select changeid objid from pj_change ");
                sql.append(" where owner=" + userID + " or principalid=" + userID + " or changeid in (" + ids + ")");
            }
            else if (type.equals("91"))
            {
                sql.append("select problemid objid from PJ_PROBLEM ");
                sql.append(" where owner=" + userID + " or PrincipalID=" + userID + " or problemid in (" + ids + ")");
            }
            else if (type.equals("90"))
            {
                sql.append("select bugid objid from dmd_bug ");
                sql.append(" where owner=" + userID + " or ASSIGNUSERID=" + userID + " or bugid in (" + ids + ")");
            }

            Vector result = dbm.executeQueryVector3(sql.toString());
            for (Iterator ite = result.iterator(); ite.hasNext(); )
            {
                Hashtable rowData = (Hashtable) ite.next();
                // Each id is appended after the leading 0, so rows 14 and 30 give "0,14,30".
                String objid = rowData.get("objid".toUpperCase()).toString();
                objectIDs.append(",").append(objid);
            }

        }
        catch (java.sql.SQLException e)
        {
            e.printStackTrace();
            log.error("getReqObjectID() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        catch (Exception e)
        {
            e.printStackTrace();
            log.error("getReqObjectID() [message]:" + e.getMessage() +
                    " [String]:" + e.toString() + " [sql]:" + sql);
            throw new Exception(e.getMessage());
        }
        return objectIDs.toString();
    }
}
