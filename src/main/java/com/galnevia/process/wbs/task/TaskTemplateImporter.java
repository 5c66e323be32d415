/*
 * Copies a task template's task tree, its finish-to-start dependencies and its resource
 * assignments into a target project or template, in four placements: after the existing top-level
 * tasks, as the first children of a chosen task, or just after or just before a chosen sibling.
 * Each public entry point reads the template as JSON and flattens it with getChildren into rows
 * that carry fresh task ids and dates moved by the getDays offset. It maps the template's virtual
 * resources through addResource, then inserts tasks, relations and assignments, adding the
 * target's current maximum mspwbsid to each template outline id. The placement methods also
 * renumber the WBS codes and sequence keys of existing tasks that must move. Each import then
 * commits or rolls back, releases the project lock taken for type 0, and reschedules the target; a
 * scheduling error is only logged.
 */
package com.galnevia.process.wbs.task;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.wbs.TaskLocker;
import com.galnevia.process.wbs.TaskScheduler;
import com.galnevia.process.wbs.task.vo.TaskInfoVO;
import com.galnevia.process.wbs.task.vo.TkAssignmentVO;
import com.galnevia.process.wbs.task.vo.TkRelationVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.jschd.date.CalendarUtil;
import org.jschd.date.Duration;
import org.jschd.date.StandardCalendar;
import org.jschd.date.TimeUnit;

/**
 * Holds only static import routines, and the logger is its only field. The database work goes
 * through the DBManager that the caller passes in; the public methods switch its auto-commit off
 * and turn it back on when they finish.
 */
public class TaskTemplateImporter
{
    private static ILogger log = LoggerManager.getInstance().create(
            TaskTemplateImporter.class.getSimpleName());

    // Builds the sequence key by padding every outline level to four digits
    private static String getSequenceKey(String outline_number)
    {
        // Example: "1.12.3" gives the pieces "0001", "0012" and "0003", and so the key
        // "000100120003". A level of four or more digits is kept as it is, so a level of "12345"
        // adds five characters instead of four.
        String sequence_key = "";
        String number = "";
        int pos = 0;
        boolean flag = false;
        // The loop stops at the last dot, or at a dot in first position because indexOf must be
        // positive, and leaves the final level in outline_number for the code after the loop. A
        // string with no dot skips the loop.
        while ((pos = outline_number.indexOf(".")) > 0)
        {
            number = outline_number.substring(0, pos);
            // Both branches on flag pad the same way, so the first level and the later levels are
            // treated alike.
            if (!flag)
            {
                if (number.length() == 1)
                    number = "000" + number;
                else if (number.length() == 2)
                    number = "00" + number;
                else if (number.length() == 3)
                    number = "0" + number;
                flag = true;
            } else
            {
                if (number.length() == 1)
                    number = "000" + number;
                else if (number.length() == 2)
                    number = "00" + number;
                else if (number.length() == 3)
                    number = "0" + number;
            }
            sequence_key += number;

            outline_number = outline_number.substring(pos + 1);
        }
        if (!flag)
        {
            if (outline_number.length() == 1)
                outline_number = "000" + outline_number;
            else if (outline_number.length() == 2)
                outline_number = "00" + outline_number;
            else if (outline_number.length() == 3)
                outline_number = "0" + outline_number;
        } else
        {
            if (outline_number.length() == 1)
                outline_number = "000" + outline_number;
            else if (outline_number.length() == 2)
                outline_number = "00" + outline_number;
            else if (outline_number.length() == 3)
                outline_number = "0" + outline_number;
        }
        sequence_key += outline_number;
        return sequence_key;
    }

    // Shifts the top-level number of the outline by startOutline
    private static String getNewOutline(int startOutline, String outline)
    {
        // A non-positive offset returns the outline unchanged. import4ProjectTaskUp relies on this
        // when the selected sibling is number 1 and the offset becomes 0.
        if (startOutline <= 0)
            return outline;

        StringBuffer buf = new StringBuffer();
        String number = "";
        int pos = 0;
        // Only the top level changes. With startOutline 5, "2.3.1" becomes "7.3.1" and "4" becomes
        // "9". The first level must be a plain integer, or Integer.parseInt throws
        // NumberFormatException, which the importers turn into a failed import.
        if ((pos = outline.indexOf(".")) > 0)
            number = outline.substring(0, pos);
        else
            number = outline;
        buf.append(String.valueOf(startOutline + Integer.parseInt(number)));
        if (pos > 0)
            buf.append(outline.substring(pos));
        return buf.toString();
    }

    /**
     * Returns the top-level number of a dotted outline, such as 3 for "3.2.1". The importers take
     * the largest of these over the template's codes. That equals the number of root tasks,
     * because getChildren numbers the roots 1, 2, 3 and so on.
     */
    private static int getOutlineNumber(String outline)
    {
        String number = "";
        int pos = 0;
        if ((pos = outline.indexOf(".")) > 0)
            number = outline.substring(0, pos);
        else
            number = outline;
        return Integer.parseInt(number);
    }

    /**
     * Left-pads a sibling position to four digits: 7 gives "0007" and 123 gives "0123". Values of
     * four or more digits pass through unchanged. getChildren joins these pieces into a sequence
     * key that sorts as text in the same order as the WBS codes.
     */
    private static String createSEQ(int number)
    {
        String number_str = String.valueOf(number);
        switch (number_str.length())
        {
            case 1:
                number_str = "000" + number_str;
                break;
            case 2:
                number_str = "00" + number_str;
                break;
            case 3:
                number_str = "0" + number_str;
                break;
        }
        return number_str;
    }

    /**
     * Flattens a JSON task tree depth-first into TaskInfoVO rows, each parent before its children.
     * Every node gets a new task id, a one-based WBS code and sequence key under parentWBS and
     * parentSeq, and dates moved by days. For roots A and B, where A has children A1 and A2, the
     * order is A "1", A1 "1.1", A2 "1.2", B "2", with keys "0001", "00010001", "00010002" and
     * "0002". Children store their parent's new taskID as parentTaskID, while roots store
     * parentId.
     */
    private static List<TaskInfoVO> getChildren(DBManager dbManager,
            long parentId, String parentWBS, String parentSeq,
            JSONArray tree_array, int projectid, int userid, int days)
            throws Exception
    {
        List<TaskInfoVO> voList = new ArrayList<TaskInfoVO>();
        // Position among the siblings of this array, starting at 1. Each recursive call keeps its
        // own count, so nested levels restart at 1.
        int wbsCount = 1;
        CalendarUtil calendar = new CalendarUtil(new StandardCalendar());
        log.debug("getchildren,days=" + days);
        for (int i = 0; i < tree_array.size(); i++)
        {
            JSONObject node = tree_array.getJSONObject(i);
            TaskInfoVO vo = new TaskInfoVO();

            // Id is the template's own outline id. The importers later add the target's maximum
            // mspwbsid to it and use it to tie dependencies and assignments to the new rows.
            vo.mspWbsID = Integer.parseInt(node.getString("Id"));
            vo.taskName = node.getString("Name");
            vo.completePercent = 0.0D;

            // A node not marked as a leaf counts as a parent (sonflag 1), and its children array
            // is walked further below.
            vo.sonflag = (node.getBoolean("leaf") ? 0 : 1);
            vo.planStartDate = TaskDateUtil.convertStartDate(node
                    .getString("StartDate"));
            vo.planEndDate = TaskDateUtil.convertFinishDateFromJson(node
                    .getString("EndDate"));
            vo.planDuration = TaskDateUtil.convertFromJsonDuration(node
                    .getString("Duration"));

            log.debug("before:planstartdate=" + vo.planStartDate
                    + ",planendate=" + vo.planEndDate + ",planduration="
                    + vo.planDuration);

            // With a non-zero offset the start moves by that many days on a standard calendar. An
            // offset of 0, which template targets always get, keeps the template start.
            if (days != 0)
                vo.planStartDate = DateUtil.convertDateToString(calendar
                        .computeDate(DateUtil.convertStringToDate(vo.planStartDate),
                                new Duration(days, TimeUnit.DAY), false, true,
                                0.0D));
            // A zero duration makes the end equal to the new start. Otherwise, when the start has
            // moved, the end is recomputed as the start plus the duration converted back through
            // TaskDateUtil. So the template end date is kept only when days is 0.
            if (vo.planDuration == 0.0D)
            {
                vo.planEndDate = vo.planStartDate;
            } else if (days != 0)
            {
                vo.planEndDate = DateUtil.convertDateToString(calendar
                        .add(DateUtil.convertStringToDate(vo.planStartDate),
                                new Duration(TaskDateUtil
                                        .convertToJsonDuration(vo.planDuration),
                                        TimeUnit.DAY)));
            }
            log.debug("after:planstartdate=" + vo.planStartDate + ",planendate="
                    + vo.planEndDate + ",planduration=" + vo.planDuration);
            vo.planWorkload = TaskDateUtil.convertFromJsonWorkload(node
                    .getString("WorkLoad"));

            // Forecast values start equal to the plan. The importers store them only when the jhsg
            // setting is 1.
            vo.forecastStartDate = vo.planStartDate;
            vo.forecastEndDate = vo.planEndDate;

            vo.forecastDuration = vo.planDuration;
            vo.forecastWorkload = vo.planWorkload;

            vo.parentTaskID = parentId;
            // With parentWBS "2" and wbsCount 3 the code is "2.3". An empty parentWBS gives just
            // "3".
            vo.wbsCode = (parentWBS.length() > 0 ? parentWBS + "." + wbsCount
                    : String.valueOf(wbsCount));

            // The importers rebuild the stored key from the final WBS code with getSequenceKey.
            // This value therefore matters mainly as the parentSeq handed down to the children.
            vo.sequenceKey = (parentSeq.length() > 0 ? parentSeq
                    + createSEQ(wbsCount) : createSEQ(wbsCount));

            // A new id is drawn from the taskid counter for every node before any insert, and
            // children store it as their parent id.
            vo.taskID = new UIDGenerator().getNewID(dbManager, "taskid");

            // Option2 is copied only when it is present and non-empty, and it must then parse as
            // an integer. Otherwise option2 keeps whatever value a new TaskInfoVO holds.
            if ((node.getString("Option2") != null)
                    && (node.getString("Option2").length() > 0))
                vo.option2 = Integer.parseInt(node.getString("Option2"));
            voList.add(vo);
            // The recursive result is appended right after its parent, so each subtree sits
            // directly behind its root. The first element of the whole list is therefore the first
            // template root, which the placement methods use as first_mspwbsid.
            if (vo.sonflag == 1)
            {
                voList.addAll(getChildren(dbManager, vo.taskID, vo.wbsCode,
                        vo.sequenceKey, node.getJSONArray("children"),
                        projectid, userid, days));
            }
            wbsCount++;
        }
        return voList;
    }

    /**
     * Turns each dependency element into a finish-to-start relation with zero buffer days, with
     * both ends in the target project. From and To stay template outline ids here. The importers
     * add max_mspwbsid to them on insert, the same offset they add to each task's mspwbsid, so the
     * relation ends match the new tasks.
     */
    private static List<TkRelationVO> getLinkList(DBManager dbManager,
            long parentId, String parentWBS, String parentSeq,
            JSONArray tree_array, int projectid, int userid) throws Exception
    {
        List<TkRelationVO> voList = new ArrayList<TkRelationVO>();
        int wbsCount = 1;

        for (int i = 0; i < tree_array.size(); i++)
        {
            JSONObject node = tree_array.getJSONObject(i);

            TkRelationVO vo = new TkRelationVO();
            vo.pretaskid = Integer.parseInt(node.getString("From"));
            vo.projectid = projectid;
            vo.preprojectid = projectid;
            vo.postprojectid = projectid;
            vo.posttaskid = Integer.parseInt(node.getString("To"));
            vo.taskrelation = "FS";
            vo.bufferdays = 0.0D;
            // Each relation draws its own id from the taskrelationid counter while the list is
            // built, before any insert.
            vo.taskrelationid = new UIDGenerator().getNewID(dbManager,
                    "taskrelationid");

            voList.add(vo);

            wbsCount++;
        }
        return voList;
    }

    /**
     * Looks up the stored template assignment under the key "outline id,template user id". When
     * the map is null or has no such key, it returns a default with zero budget and empty dates,
     * so getAssList never has to handle a missing row.
     */
    private static Hashtable getAss(Map<String, Hashtable> assMap, String key)
    {
        if ((assMap != null) && (assMap.containsKey(key)))
            return assMap.get(key);
        Hashtable ass = new Hashtable();
        ass.put("WORKINBUDGET", "0");
        ass.put("PLANSTARTDATE", "");
        ass.put("PLANENDDATE", "");
        return ass;
    }

    /**
     * Builds assignments for the target from the template's assignment elements. It keeps only
     * those whose ResourceId has an entry in resourceMap, which maps a template user id to a
     * target user id as built by addResource. Budget and dates come from the matching stored row
     * via getAss. The task id stays 0 and mspid holds the template outline id; the importers
     * translate both through rmap_taskid and rmap_mspid.
     */
    private static List<TkAssignmentVO> getAssList(DBManager dbManager,
            long taskid, String parentWBS, String parentSeq,
            JSONArray tree_array, int projectid, int userid,
            Map<String, String> resourceMap, Map<String, Hashtable> assMap)
            throws Exception
    {
        List<TkAssignmentVO> voList = new ArrayList<TkAssignmentVO>();
        int wbsCount = 1;

        for (int i = 0; i < tree_array.size(); i++)
        {
            JSONObject node = tree_array.getJSONObject(i);

            int oldResId = Integer.parseInt(node.getString("ResourceId"));
            // An assignment whose resource was not mapped is dropped here. ResourceId must parse
            // as an integer.
            if (resourceMap.containsKey(String.valueOf(oldResId)))
            {
                TkAssignmentVO vo = new TkAssignmentVO();
                vo.userid = Integer.parseInt(resourceMap.get(String
                        .valueOf(oldResId)));
                vo.mspid = Integer.parseInt(node.getString("TaskId"));
                vo.taskid = 0L;
                // The key joins the template outline id and the template user id, the same form
                // getAssMap builds from MSPID and USERID.
                Hashtable ass = getAss(assMap, vo.mspid + "," + oldResId);
                vo.workinbudget = Double.parseDouble(ass.get("WORKINBUDGET")
                        .toString());
                // Units is a percentage, so "50" gives a load rate of 0.5 and "100" gives 1.0.
                vo.loadrate = (Double.parseDouble(node.getString("Units")) / 100.0D);
                vo.submitstatus = 1;
                vo.approvalstatus = 1;
                vo.projectid = projectid;
                vo.planstartdate = ass.get("PLANSTARTDATE").toString();
                vo.planenddate = ass.get("PLANENDDATE").toString();
                voList.add(vo);
            }

            wbsCount++;
        }
        return voList;
    }

    /**
     * Reads the template's submitted and approved assignments together with each task's mspwbsid,
     * and indexes the rows by "MSPID,USERID". The row values are read with upper-case column
     * names, as everywhere in this class. When two rows share a key, the later one replaces the
     * earlier one.
     */
    private static Map<String, Hashtable> getAssMap(DBManager dbManager,
            String templateProjectId) throws Exception
    {
        Map<String, Hashtable> assMap = new HashMap<String, Hashtable>();
        StringBuffer sql = new StringBuffer();
        sql
                .append(
                        "select a.taskid, a.workinbudget, a.planstartdate, a.planenddate,c.mspwbsid mspid,a.userid from task_template_assignment a, task_template_info c ")
                .append(" where c.taskid=a.taskid and c.projectid=a.projectid and a.submitstatus=1 and a.approvalstatus=1 and a.projectid=")
                .append(templateProjectId);
        List assList = dbManager.executeQueryVector3(sql.toString());
        Hashtable h = null;
        Iterator iterator = assList.iterator();
        while (iterator.hasNext())
        {
            h = (Hashtable) iterator.next();
            assMap.put(h.get("MSPID").toString() + ","
                    + h.get("USERID").toString(), h);
        }
        return assMap;
    }

    // Working days between the template start and the project (or parent task) start
    public static int getDays(DBManager dbManager, int templateId,
            int projectId, int parentId) throws Exception
    {
        // Each query loop keeps the start date of the last row read, so with several rows the last
        // one wins and with none the value stays null.
        String tstart = null;
        String pstart = null;

        StringBuffer sql = new StringBuffer();
        sql
                .append(
                        "select a.planstartdate planstartdate, a.planenddate planenddate from task_template a where a.projectid=")
                .append(templateId);
        for (Iterator i = dbManager.executeQueryVector3(sql.toString())
                .iterator(); i.hasNext();)
        {
            Hashtable h = (Hashtable) i.next();
            tstart = h.get("PLANSTARTDATE").toString();
        }
        StringBuffer sql2 = new StringBuffer();
        sql2
                .append(
                        "select a.planstartdate planstartdate, a.planenddate planenddate from pj_baseinfo a where a.projectid=")
                .append(projectId);
        for (Iterator i = dbManager.executeQueryVector3(sql2.toString())
                .iterator(); i.hasNext();)
        {
            Hashtable h = (Hashtable) i.next();
            pstart = h.get("PLANSTARTDATE").toString();
        }

        // For an import under or beside a task, the start of that parent task replaces the project
        // start as the target date.
        if (parentId > 0)
        {
            StringBuffer sql4 = new StringBuffer();
            sql4
                    .append(
                            "select a.planstartdate planstartdate, a.planenddate planenddate from tk_baseinfo a where a.projectid=")
                    .append(projectId).append(" and a.taskid=").append(parentId);
            for (Iterator i = dbManager.executeQueryVector3(sql4.toString())
                    .iterator(); i.hasNext();)
            {
                Hashtable h = (Hashtable) i.next();
                pstart = h.get("PLANSTARTDATE").toString();
            }
        }
        log.debug("tstart=" + tstart + ",pstart=" + pstart);
        CalendarUtil calendar = new CalendarUtil(new StandardCalendar());
        Date tstart_date = DateUtil.convertStringToDate(tstart);
        Date pstart_date = DateUtil.convertStringToDate(pstart);
        int days = 0;
        // The offset is signed. When the template starts after the target, the calendar duration
        // is taken from the target start to the template start and negated, so the tasks move
        // earlier. Otherwise it is taken from the template start to the target start and kept
        // positive. Equal dates fall into the second branch.
        if (tstart_date.after(pstart_date))
            days = -calendar
                    .getDuration(calendar.formatStart(pstart_date),
                            calendar.formatFinish(tstart_date)).getDays();
        else
            days = calendar
                    .getDuration(calendar.formatStart(tstart_date),
                            calendar.formatFinish(pstart_date)).getDays();
        return days;
    }

    /**
     * Lists the virtual resources (virtualres 1) attached to a project with submitted and approved
     * status. Type 0 reads project assignments and any other type reads template project
     * assignments. Each row carries USERID, USERNAME and RESOURCETYPEID.
     */
    private static Vector getResource(DBManager dbManager, String projectId,
            int type) throws Exception
    {
        StringBuffer sql = new StringBuffer();
        sql.append("select a.userid, a.username, a.resourcetypeid from "
                + (type == 0 ? "pj_assignment" : "task_template_pj_assignment")
                + " b,org_userinfo a ");
        sql
                .append(
                        " where b.submitstatus=1 and b.approvalstatus=1 and b.projectid=")
                .append(projectId).append(
                        " and a.userid=b.userid and a.virtualres=1");
        return dbManager.executeQueryVector3(sql.toString());
    }

    // Maps template virtual resources to project resources, creating the missing ones
    private static Map<String, String> addResource(DBManager dbManager,
            Vector oldlist, Vector newlist, String projectid, int type)
            throws Exception
    {
        // With no template resources there is nothing to map, so getAssList will later drop every
        // template assignment.
        if (oldlist.size() == 0)
            return new HashMap<String, String>();
        // Target resources are indexed by "name,resource type", the key that identifies the same
        // virtual resource on both sides. A later row with the same key overwrites an earlier one.
        Map resourceMap = new HashMap();
        Iterator iterator = newlist.iterator();
        while (iterator.hasNext())
        {
            Hashtable h = (Hashtable) iterator.next();
            resourceMap.put(h.get("USERNAME").toString() + ","
                    + h.get("RESOURCETYPEID").toString(), h.get("USERID")
                    .toString());
        }

        Map<String, String> userMapping = new HashMap<String, String>();
        Vector resourceList = new Vector();
        iterator = oldlist.iterator();
        while (iterator.hasNext())
        {
            Hashtable h = (Hashtable) iterator.next();
            String key = h.get("USERNAME").toString() + ","
                    + h.get("RESOURCETYPEID").toString();
            // A template resource that matches by name and type maps to the existing target user.
            // Every other template resource is queued for creation.
            if (resourceMap.containsKey(key))
                userMapping.put(h.get("USERID").toString(), (String) resourceMap
                        .get(key));
            else
                resourceList.add(h);
        }
        if (resourceList.size() == 0)
            return userMapping;
        UIDGenerator keyGen = new UIDGenerator();
        // One call reserves as many ids as there are resources to create. The loop below hands
        // them out counting down from the returned value, one per new resource.
        int userid = (int) keyGen.getNewID(dbManager, "userid", resourceList
                .size());
        String startDate = "";
        String finishDate = "";
        StringBuffer sql2 = new StringBuffer();
        // The new resource assignments span the target's planned start and end. These come from
        // pj_baseinfo for type 0 or from task_template otherwise, and the last row read wins.
        sql2.append("select planstartdate, planenddate from "
                + (type == 0 ? "pj_baseinfo" : "task_template")
                + " where projectid=").append(projectid);
        for (Iterator i = dbManager.executeQueryVector3(sql2.toString())
                .iterator(); i.hasNext();)
        {
            Hashtable h = (Hashtable) i.next();
            startDate = h.get("PLANSTARTDATE").toString();
            finishDate = h.get("PLANENDDATE").toString();
        }

        for (iterator = resourceList.iterator(); iterator.hasNext();)
        {
            Hashtable h = (Hashtable) iterator.next();
            String username = h.get("USERNAME").toString();
            // Each new resource becomes a virtual user row. Quotes in its name are doubled for the
            // SQL literal, and delflag and virtualres are both set to 1 with department -2. Its
            // employee code joins the current time in milliseconds with the new id, and its login
            // name is a fixed text.
            dbManager
                    .insert("insert into org_userinfo(userid,username,resourcetypeid,delflag,virtualres,attachdepartmentid,employeecode,loginname)"
                            + " values("
                            + userid
                            + ",'"
                            + username.replace("'", "''")
                            + "'"
                            + ","
                            + h.get("RESOURCETYPEID").toString()
                            + ","
                            + 1
                            + ","
                            + 1
                            + ","
                            + -2
                            + ",'"
                            + (new Date()).getTime()
                            + ","
                            + userid
                            + "'"
                            + ","
                            + "'cannotlogin'" + ")");
            // The new user is attached to the target at 100 percent, already submitted and
            // approved. getResource will therefore list it on a later import, and the
            // name-and-type match will reuse it instead of creating another user.
            dbManager.insert("insert into "
                    + (type == 0 ? "pj_assignment" : "task_template_pj_assignment")
                    + "(assignmentid,projectid,planstartdate,planenddate,forecaststartdate,forecastenddate,assignmentpercent,submitstatus,approvalstatus,ismatch,userid)"
                    + " values("
                    + keyGen.getNewID(dbManager, "pj_assignmentid")
                    + ","
                    + projectid
                    + ","
                    + DateUtil.convertDate(startDate)
                    + ","
                    + DateUtil.convertDate(finishDate)
                    + ","
                    + DateUtil.convertDate(startDate)
                    + ","
                    + DateUtil.convertDate(finishDate)
                    + ","
                    + 100
                    + ","
                    + 1
                    + ","
                    + 1
                    + ","
                    + 0
                    + ","
                    + userid
                    + ")");
            // Maps the template user id to the newly created id; the countdown then moves to the
            // next reserved id.
            userMapping.put(h.get("USERID").toString(), String.valueOf(userid));
            userid--;
        }
        return userMapping;
    }

    /**
     * Appends the template to a project using the standard project tables and type 0, so dates are
     * shifted and the project is locked.
     */
    public static List import4Project(DBManager dbManager, String templateId,
            String projectID, int userID)
    {
        return import4Project(dbManager, templateId, projectID, userID, 0,
                "pj_baseinfo", "tk_baseinfo", "tk_taskrelation",
                "tk_assignment");
    }

    /**
     * Appends the template's tasks after the target's existing top-level tasks. It returns a
     * message list whose first element is the success or failure text; on failure, a String array
     * follows with the type label, the target id and the error text. Type 0 means a project: dates
     * are shifted, the project is locked, and tk_assignment, the default scheduler and TaskManager
     * are used. Other types write task_template_assignment and schedule over table_taskinfo and
     * table_taskrelation. All inserts share one transaction, which the finally block commits or
     * rolls back.
     */
    public static List import4Project(DBManager dbManager, String templateId,
            String projectID, int userID, int type, String table_baseinfo,
            String table_taskinfo, String table_taskrelation,
            String table_assignment)
    {
        boolean isOK = true;
        boolean locked = false;
        List message = new ArrayList();
        // This label goes into the task-limit error and the failure entry; type 0 selects the
        // project label.
        String typeName = type == 0 ? "项目" : "模板";
        try
        {
            // jhsg decides below whether the forecast dates and amounts are written (value 1) or
            // left as null and 0.
            int jhsg = dbManager.executeQueryInt("select distinct jhsg from cfg_system");

            TaskTemplateManager manager = new TaskTemplateManager(dbManager);
            // The template arrives as one JSON object with three arrays: tasks, dependencies and
            // assignments.
            String tree_string = manager.getTaskInfos(userID, Integer
                    .parseInt(templateId));
            JSONObject tree = JSONObject.fromObject(tree_string);

            JSONArray tree_array = tree.getJSONArray("tasks");
            JSONArray link_array = tree.getJSONArray("dependencies");
            JSONArray ass_array = tree.getJSONArray("assignments");

            // Only project targets get a date offset, so template targets keep the template dates.
            int basedays = 0;
            if (type == 0)
                basedays = getDays(dbManager, Integer.parseInt(templateId),
                        Integer.parseInt(projectID), 0);
            // Task and relation ids are drawn while these lists are built, before auto-commit is
            // switched off.
            List<TaskInfoVO> tree_list = getChildren(dbManager, 0L, "", "",
                    tree_array, Integer.parseInt(projectID), userID, basedays);

            List<TkRelationVO> link_list = getLinkList(dbManager, 0L, "", "",
                    link_array, Integer.parseInt(projectID), userID);

            Map assMap = getAssMap(dbManager, templateId);
            Vector oldList = getResource(dbManager, templateId, 1);
            Vector newList = getResource(dbManager, projectID, type);

            // From here on every statement runs with auto-commit off, so the finally block can
            // commit or roll back the whole import at once.
            dbManager.setAutoCommit(false);

            // The limit counts the live non-timesheet tasks plus the rows about to be added. With
            // global_max_task 500, 480 existing tasks and 30 new ones, the total of 510 exceeds
            // it, and the import fails before anything is written or locked. A limit of 0 or less
            // disables the check.
            if ((GlobalVariable.global_max_task > 0)
                    && (dbManager
                            .executeQueryInt("select count(taskid) from "
                                    + table_taskinfo
                                    + " where delflag=0 and timesheetflag=0 and projectid="
                                    + projectID) + tree_list.size() > GlobalVariable.global_max_task))
            {
                throw new Exception("任务数超出本" + typeName + "的最大允许任务条数("
                        + GlobalVariable.global_max_task + ")，请裁剪任务");
            }

            // Only projects are locked. locked records this so that the inner finally block
            // unlocks only after a successful lock.
            if (type == 0)
            {
                TaskLocker.lock(Integer.parseInt(projectID));
                locked = true;
            }

            // Each new mspwbsid is the template outline id plus this maximum: 40 plus template id
            // 3 gives 43. With positive template ids, every new value lands above the existing
            // ones.
            int max_mspwbsid = dbManager
                    .executeQueryInt("select max(mspwbsid) from "
                            + table_taskinfo + " where projectid='" + projectID
                            + "'");
            // This is the largest top-level WBS number among the root tasks. The imported codes
            // are shifted by it so they follow the existing roots: with roots 1 to 5, template
            // code "1.2" becomes "6.2".
            int startOutline = dbManager
                    .executeQueryInt("select max(trunc(nvl(wbscode,'0'))) from "
                            + table_taskinfo
                            + " where parenttaskid=0 and projectid='"
                            + projectID + "'");

            // One timestamp serves as both the modify date and the create date of every inserted
            // task.
            String modifyDate = DateUtil.convertDate(Calendar.getInstance()
                    .getTime());
            dbManager.setAutoCommit(false);

            // Resources are mapped, and missing ones inserted, after auto-commit is off, so a
            // rollback of the import also covers these inserts.
            Map<String, String> userMapping = addResource(dbManager, oldList,
                    newList, projectID, type);

            List assList = getAssList(dbManager, 0L, "", "", ass_array,
                    Integer.parseInt(projectID), userID, userMapping, assMap);

            // rmap_taskid maps a template outline id to the new task id, and rmap_mspid maps it to
            // the offset mspwbsid. The assignment inserts read both maps; an outline id missing
            // from them is written as null.
            Map<String, String> rmap_taskid = new HashMap<String, String>();
            Map<String, String> rmap_mspid = new HashMap<String, String>();
            for (int i = 0; i < tree_list.size(); i++)
            {
                TaskInfoVO vo = tree_list.get(i);
                // metatype 4 marks a parent, 1 a zero-duration task and 0 any other task.
                // milestoneortask separately gets 1 for a zero duration.
                int metaType = 0;
                if (vo.sonflag == 1)
                    metaType = 4;
                else if (vo.planDuration == 0.0D)
                    metaType = 1;
                // The WBS code is shifted first and the sequence key is rebuilt from it, so the
                // key computed in getChildren is not what gets stored.
                vo.wbsCode = getNewOutline(startOutline, vo.wbsCode);
                String sequenceKey = getSequenceKey(vo.wbsCode);

                double duration = vo.planDuration;
                double workload = vo.planWorkload;
                double forecastDuration = vo.forecastDuration;
                double forecastWorkload = vo.forecastWorkload;

                double actualDuration = 0.0D;
                double actualWorkload = 0.0D;
                int tasktypeid = 0;
                String description = "";

                // Values are joined into the statement as text. Task names have their quotes
                // doubled, and parenttaskid, sequencekey, mspwbsid, milestoneortask and metatype
                // are written as quoted literals.
                String sql6 = "insert into "
                        + table_taskinfo
                        + "(workstat,modifydate,taskid,option2,taskname,wbscode,parenttaskid ,sequencekey,mspwbsid,milestoneortask,metatype,planstartdate,planenddate,planduration,planworkload,forecaststartdate,forecastenddate,forecastduration,forecastworkload,actualstartdate,actualenddate,actualduration,actualworkload,completepercent,projectid,tasktypeid,modifyPerson,delflag,opdoc,description,createdate,creator)";
                sql6 = sql6 + " values (" + 0 + "," + modifyDate + ","
                        + vo.taskID + "," + vo.option2 + ",'" + vo.taskName.replace("'", "''")
                        + "'" + ",'" + vo.wbsCode + "','" + vo.parentTaskID
                        + "','" + sequenceKey + "','" + (max_mspwbsid + vo.mspWbsID)
                        + "','" + (vo.planDuration == 0.0D ? 1 : 0) + "','"
                        + metaType + "'" + "," + DateUtil.convertDate(vo.planStartDate)
                        + "," + DateUtil.convertDate(vo.planEndDate) + "," + duration
                        + "," + workload + ",";

                // With jhsg 1 the forecast copies of the plan are stored; otherwise the forecast
                // dates are null and the forecast amounts 0. In both cases the actual dates are
                // null, the actual amounts 0 and completepercent '0'.
                if (jhsg == 1)
                    sql6 = sql6 + DateUtil.convertDate(vo.forecastStartDate)
                            + "," + DateUtil.convertDate(vo.forecastEndDate)
                            + "," + forecastDuration + "," + forecastWorkload
                            + "," + "null" + "," + "null" + ","
                            + actualDuration + "," + actualWorkload + ","
                            + "'0'";
                else
                    sql6 = sql6 + "null" + "," + "null" + "," + "0" + "," + "0"
                            + "," + "null" + "," + "null" + "," + actualDuration
                            + "," + actualWorkload + "," + "'0'";

                // The last columns get the target id, task type 0, the user as modifier and
                // creator, delflag 0, an empty opdoc and description, and the shared timestamp as
                // create date.
                sql6 = sql6 + "," + projectID + "," + tasktypeid + ","
                        + userID + "," + "0" + "," + "'','" + description
                        + "'," + modifyDate + "," + userID + ")";

                dbManager.setAutoCommit(false);
                dbManager.update(sql6);
                // Both maps are keyed by the original template outline id, which is what the
                // assignment elements refer to.
                rmap_taskid.put(String.valueOf(vo.mspWbsID), String
                        .valueOf(vo.taskID));
                rmap_mspid.put(String.valueOf(vo.mspWbsID), String
                        .valueOf(max_mspwbsid + vo.mspWbsID));
            }

            dbManager.setAutoCommit(false);
            // Both relation ends get the same max_mspwbsid offset as the task inserts. With
            // maximum 40, a template link from 2 to 5 joins the tasks stored as 42 and 45.
            // relatetype is 0 and the base start date is a fixed date.
            for (int j = 0; j < link_list.size(); j++)
            {
                TkRelationVO vo = link_list.get(j);

                dbManager.setAutoCommit(false);
                dbManager
                        .insert(
                                "insert into "
                                        + table_taskrelation
                                        + "(taskrelationid,projectid,pretaskid,preprojectid,posttaskid,postprojectid,taskrelation,bufferdays,relatetype,BASESTARTDATE)"
                                        + " values("
                                        + vo.taskrelationid
                                        + ","
                                        + vo.projectid
                                        + ","
                                        + (max_mspwbsid + vo.pretaskid)
                                        + ","
                                        + vo.preprojectid
                                        + ","
                                        + (max_mspwbsid + vo.posttaskid)
                                        + ","
                                        + vo.postprojectid
                                        + ",'"
                                        + vo.taskrelation
                                        + "',"
                                        + vo.bufferdays
                                        + ","
                                        + 0
                                        + ","
                                        + "to_date('1900-01-01','yyyy-MM-dd')"
                                        + ")");
            }
            // Each assignment gets a fresh id and goes to tk_assignment for projects or to
            // task_template_assignment otherwise. Its task id and mspid come from the two maps
            // filled by the task loop, which therefore has to run first.
            for (int k = 0; k < assList.size(); k++)
            {
                TkAssignmentVO vo = (TkAssignmentVO) assList.get(k);
                UIDGenerator generator = new UIDGenerator();
                long id = generator.getNewID(dbManager, "tk_assignmentid");

                StringBuffer sb = new StringBuffer();
                sb
                        .append("insert into "
                                + (type == 0 ? "tk_assignment"
                                        : "task_template_assignment")
                                + " (assignmentid,userid,taskid,")
                        .append("workinbudget,loadrate,submitstatus,approvalstatus,")
                        .append(
                                "remark,projectid,planstartdate,planenddate,mspid) values(")
                        .append(id).append(",").append(vo.userid).append(",")
                        .append(rmap_taskid.get(String.valueOf(vo.mspid)))
                        .append(",").append(vo.workinbudget).append(",").append(
                                vo.loadrate + ",").append(1).append(",").append(
                                1).append(",").append("''").append(",").append(
                                projectID).append(",").append(
                                DateUtil.convertDate(vo.planstartdate)).append(
                                ",").append(
                                DateUtil.convertDate(vo.planenddate)).append(
                                ",");
                sb.append(rmap_mspid.get(String.valueOf(vo.mspid)));
                sb.append(")");
                dbManager.setAutoCommit(false);
                dbManager.insert(sb.toString());
            }
        } catch (Exception e)
        {
            // Any failure is logged and reported as a String array entry, including the task
            // limit, a bad number or a failed statement. Setting isOK to false makes the finally
            // block roll back.
            log.error("TaskTemplateImporter", e);
            message.add(new String[]
            { typeName, projectID, "系统错误:" + e.getMessage() });
            isOK = false;
        } finally
        {
            // On commit or rollback, the status text is placed at index 0, ahead of any error
            // entry. If commit or rollback itself throws, a failure text is appended instead and
            // isOK becomes false, which also skips scheduling.
            try
            {
                if (isOK)
                {
                    dbManager.commit();
                    message.add(0, "导入成功");
                } else
                {
                    message.add(0, "导入失败");
                    dbManager.rollback();
                }
                dbManager.setAutoCommit(true);
            } catch (SQLException ex)
            {
                log.error(ex.fillInStackTrace());
                message.add("导入失败");
                isOK = false;
            } finally
            {
                // The lock is released whether the commit or rollback succeeded or threw.
                if (locked)
                    TaskLocker.unlock(Integer.parseInt(projectID));
            }
        }
        // Scheduling runs only after a successful commit, outside the transaction. Its errors are
        // only logged, so the returned messages still report success.
        if (isOK)
            try
            {
                // Projects use the default scheduler and TaskManager. Other targets use a
                // scheduler over the given task and relation tables and TaskTemplateManager.
                if (type == 0)
                {
                    new TaskScheduler(dbManager).schedule(Integer
                            .parseInt(projectID));
                    new TaskManager(dbManager).uptProjectTasks(Integer
                            .parseInt(projectID));
                } else
                {
                    new TaskScheduler(dbManager, table_taskinfo,
                            table_taskrelation).schedule(Integer
                            .parseInt(projectID));
                    new TaskTemplateManager(dbManager)
                            .uptProjectTasks(Integer.parseInt(projectID));
                }
            } catch (Exception e)
            {
                log.error(e.fillInStackTrace());
            }
        return message;
    }

    /**
     * Imports under an existing project task using the standard tables and type 0.
     */
    public static List import4ProjectTask(DBManager dbManager,
            String templateId, String projectID, int userID, int parentTaskID)
    {
        return import4ProjectTask(dbManager, templateId, projectID, userID,
                parentTaskID, 0, "projectid", "tk_baseinfo",
                "tk_taskrelation", "tk_assignment");
    }

    /**
     * Inserts the template's root tasks as the first children of parentTaskID and moves the
     * parent's existing descendants down by N, the template's root count. Example: parent "2" has
     * rows "2.1", "2.2" and "2.2.1", and the template has two roots. The imports become "2.1" and
     * "2.2" with their children, and the old rows become "2.3", "2.4" and "2.4.1". The parent is
     * marked as a summary when anything is imported, and scheduling restarts from the first
     * imported task.
     */
    public static List import4ProjectTask(DBManager dbManager,
            String templateId, String projectID, int userID, int parentTaskID,
            int type, String projectID_field_taskinfo, String table_taskinfo,
            String table_taskrelation, String table_assignment)
    {
        // Offset mspwbsid of the first imported row, which is the first template root. It stays -1
        // when the template has no tasks, and it is handed to schedule4MPP.
        int first_mspwbsid = -1;

        boolean isOK = true;
        boolean locked = false;
        List message = new ArrayList();
        String typeName = type == 0 ? "项目" : "模板";
        try
        {
            int jhsg = dbManager.executeQueryInt("select distinct jhsg from cfg_system");

            TaskTemplateManager manager = new TaskTemplateManager(dbManager);

            String tree_string = manager.getTaskInfos(userID, Integer
                    .parseInt(templateId));
            JSONObject tree = JSONObject.fromObject(tree_string);

            JSONArray tree_array = tree.getJSONArray("tasks");
            JSONArray link_array = tree.getJSONArray("dependencies");
            JSONArray ass_array = tree.getJSONArray("assignments");

            int basedays = 0;
            if (type == 0)
                basedays = getDays(dbManager, Integer.parseInt(templateId),
                        Integer.parseInt(projectID), parentTaskID);
            List<TaskInfoVO> tree_list = getChildren(dbManager, parentTaskID,
                    "", "", tree_array, Integer.parseInt(projectID), userID,
                    basedays);

            List<TkRelationVO> link_list = getLinkList(dbManager, parentTaskID,
                    "", "", link_array, Integer.parseInt(projectID), userID);

            Map assMap = getAssMap(dbManager, templateId);
            Vector oldList = getResource(dbManager, templateId, 1);
            Vector newList = getResource(dbManager, projectID, type);

            dbManager.setAutoCommit(false);

            // Same limit as in import4Project. The count covers the whole target, not just the
            // parent's subtree.
            if ((GlobalVariable.global_max_task > 0)
                    && (dbManager
                            .executeQueryInt("select count(taskid) from "
                                    + table_taskinfo
                                    + " where delflag=0 and timesheetflag=0 and projectid="
                                    + projectID) + tree_list.size() > GlobalVariable.global_max_task))
            {
                throw new Exception("任务数超出本" + typeName + "的最大允许任务条数("
                        + GlobalVariable.global_max_task + ")，请裁剪任务");
            }
            if (type == 0)
            {
                TaskLocker.lock(Integer.parseInt(projectID));
                locked = true;
            }
            String parentWBSCode = dbManager
                    .executeQueryString("select wbscode from " + table_taskinfo
                            + " where projectid=" + projectID + " and taskid="
                            + parentTaskID);
            // The parent must still exist in the target with a WBS code. Otherwise the import
            // fails, rolls back and releases the lock already taken.
            if ((parentWBSCode == null) || (parentWBSCode.length() == 0))
            {
                throw new Exception("该任务已经不存在，请重新选择任务");
            }

            // The offset added to each template outline id, as in import4Project. The first offset
            // value also becomes first_mspwbsid.
            int max_mspwbsid = dbManager.executeQueryInt("select max(mspwbsid) from " + table_taskinfo + " where projectid=" + projectID);
            
            String parentSeq = dbManager
                    .executeQueryString("select sequencekey from "
                            + table_taskinfo + " where projectid=" + projectID
                            + " and taskid=" + parentTaskID);
            // A parent without a sequence key is treated as empty, which widens the renumbering
            // query below to the whole target.
            if (parentSeq == null)
            {
                parentSeq = "";
            }

            String modifyDate = DateUtil.convertDate(Calendar.getInstance()
                    .getTime());

            // Read before any insert so that the new rows are not renumbered. It returns the live
            // tasks whose key starts with the parent's key and sorts above that key plus "0000":
            // all the parent's descendants but not the parent itself. With parent key "0002" it
            // matches "00020001", "000200010003" and so on.
            Vector lastTasks = dbManager
                    .executeQueryVector3("select sequencekey, taskid, wbscode from "
                            + table_taskinfo
                            + " where delflag=0 and timesheetflag=0 and projectid="
                            + projectID
                            + (parentSeq.length() > 0 ? " and sequencekey like '"
                                    + parentSeq + "%'" : "")
                            + " and sequencekey > '"
                            + parentSeq + "0000" + "' order by sequencekey");

            dbManager.setAutoCommit(false);

            Map<String, String> userMapping = addResource(dbManager, oldList,
                    newList, projectID, type);

            List assList = getAssList(dbManager, 0L, "", "", ass_array,
                    Integer.parseInt(projectID), userID, userMapping, assMap);

            Map<String, String> rmap_taskid = new HashMap<String, String>();
            Map<String, String> rmap_mspid = new HashMap<String, String>();
            
            // Becomes the largest top-level number in the template, that is its root count, which
            // then shifts the existing descendants.
            int startOutline = 0;

            // The parent gains children, so it gets metatype 4 like the other parent rows written
            // here.
            if (tree_list.size() > 0)
            {
                String update_sql = "update " + table_taskinfo
                        + " set metatype=4 where projectid=" + projectID
                        + " and taskid=" + parentTaskID;
                dbManager.update(update_sql);
            }
            for (int i = 0; i < tree_list.size(); i++)
            {
                TaskInfoVO vo = tree_list.get(i);
                int metaType = 0;
                if (vo.sonflag == 1)
                    metaType = 4;
                else if (vo.planDuration == 0.0D)
                    metaType = 1;
                startOutline = Math.max(startOutline, getOutlineNumber(vo.wbsCode));
                String wbsCode = parentWBSCode + "." + vo.wbsCode;
                if (first_mspwbsid < 0)
                    first_mspwbsid = max_mspwbsid + vo.mspWbsID;

                String sequenceKey = getSequenceKey(wbsCode);

                double duration = vo.planDuration;
                double workload = vo.planWorkload;
                double forecastDuration = vo.forecastDuration;
                double forecastWorkload = vo.forecastWorkload;
                double actualDuration = 0.0D;
                double actualWorkload = 0.0D;
                String description = "";

                String sql6 = "insert into "
                        + table_taskinfo
                        + "(workstat,modifydate,taskid,option2,taskname,wbscode,parenttaskid ,sequencekey,mspwbsid,milestoneortask,metatype,planstartdate,planenddate,planduration,planworkload,forecaststartdate,forecastenddate,forecastduration,forecastworkload,actualstartdate,actualenddate,actualduration,actualworkload,completepercent,projectid,tasktypeid,modifyPerson,delflag,opdoc,description,createdate,creator)";
                sql6 = sql6 + " values (" + 0 + "," + modifyDate + ","
                        + vo.taskID + "," + vo.option2 + ",'" + vo.taskName.replace("'", "''")
                        + "'" + ",'" + wbsCode + "','" + vo.parentTaskID
                        + "','" + sequenceKey + "','" + (max_mspwbsid + vo.mspWbsID)
                        + "','" + (vo.planDuration == 0.0D ? 1 : 0) + "','"
                        + metaType + "'" + "," + DateUtil.convertDate(vo.planStartDate)
                        + "," + DateUtil.convertDate(vo.planEndDate) + "," + duration
                        + "," + workload + ",";

                if (jhsg == 1)
                    sql6 = sql6 + DateUtil.convertDate(vo.forecastStartDate)
                            + "," + DateUtil.convertDate(vo.forecastEndDate)
                            + "," + forecastDuration + "," + forecastWorkload
                            + "," + "null" + "," + "null" + ","
                            + actualDuration + "," + actualWorkload + ","
                            + "'0'";
                else
                    sql6 = sql6 + "null" + "," + "null" + "," + "0" + "," + "0"
                            + "," + "null" + "," + "null" + "," + actualDuration
                            + "," + actualWorkload + "," + "'0'";

                sql6 = sql6 + "," + projectID + "," + "0" + "," + userID
                        + "," + "0" + "," + "'','" + description
                        + "'," + modifyDate + "," + userID + ")";

                dbManager.setAutoCommit(false);
                dbManager.update(sql6);
                rmap_taskid.put(String.valueOf(vo.mspWbsID), String
                        .valueOf(vo.taskID));
                rmap_mspid.put(String.valueOf(vo.mspWbsID), String
                        .valueOf(max_mspwbsid + vo.mspWbsID));
            }

            dbManager.setAutoCommit(false);
            for (int j = 0; j < link_list.size(); j++)
            {
                TkRelationVO vo = link_list.get(j);

                dbManager.setAutoCommit(false);
                dbManager
                        .insert(
                                "insert into "
                                        + table_taskrelation
                                        + "(taskrelationid,projectid,pretaskid,preprojectid,posttaskid,postprojectid,taskrelation,bufferdays,relatetype,BASESTARTDATE)"
                                        + " values("
                                        + vo.taskrelationid
                                        + ","
                                        + vo.projectid
                                        + ","
                                        + (max_mspwbsid + vo.pretaskid)
                                        + ","
                                        + vo.preprojectid
                                        + ","
                                        + (max_mspwbsid + vo.posttaskid)
                                        + ","
                                        + vo.postprojectid
                                        + ",'"
                                        + vo.taskrelation
                                        + "',"
                                        + vo.bufferdays
                                        + ","
                                        + 0
                                        + ","
                                        + "to_date('1900-01-01','yyyy-MM-dd')"
                                        + ")");
            }

            for (int k = 0; k < assList.size(); k++)
            {
                TkAssignmentVO vo = (TkAssignmentVO) assList.get(k);
                UIDGenerator generator = new UIDGenerator();
                long id = generator.getNewID(dbManager, "tk_assignmentid");

                StringBuffer sb = new StringBuffer();
                sb
                        .append("insert into "
                                + (type == 0 ? "tk_assignment"
                                        : "task_template_assignment")
                                + " (assignmentid,userid,taskid,")
                        .append("workinbudget,loadrate,submitstatus,approvalstatus,")
                        .append(
                                "remark,projectid,planstartdate,planenddate,mspid) values(")
                        .append(id).append(",").append(vo.userid).append(",")
                        .append(rmap_taskid.get(String.valueOf(vo.mspid)))
                        .append(",").append(vo.workinbudget).append(",").append(
                                vo.loadrate + ",").append(1).append(",").append(
                                1).append(",").append("''").append(",").append(
                                projectID).append(",").append(
                                DateUtil.convertDate(vo.planstartdate)).append(
                                ",").append(
                                DateUtil.convertDate(vo.planenddate)).append(
                                ",");
                sb.append(rmap_mspid.get(String.valueOf(vo.mspid)));
                sb.append(")");
                dbManager.setAutoCommit(false);
                dbManager.insert(sb.toString());
            }
            // Renumber the tasks that follow the imported ones
            for (Iterator i = lastTasks.iterator(); i.hasNext();)
            {
                Hashtable h = (Hashtable) i.next();

                // The part after the parent's code and dot is shifted at its first level. With
                // parent "2" and startOutline 3, "2.1.4" becomes "2.4.4". The sequence key is
                // rebuilt to match, and the row is updated by task id alone.
                String wbsCode = parentWBSCode.length() > 0 ? parentWBSCode
                        + "."
                        + getNewOutline(startOutline, h.get("WBSCODE")
                                .toString().substring(
                                        parentWBSCode.length() + 1)) : getNewOutline(startOutline, h
                        .get("WBSCODE").toString());
                String sequenceKey = getSequenceKey(wbsCode);

                String update_hierarchical_sql = "update "
                        + table_taskinfo
                        + " set wbscode='" + wbsCode + "', sequencekey='"
                        + sequenceKey + "' where taskid="
                        + h.get("TASKID").toString();
                dbManager.update(update_hierarchical_sql);
            }
        } catch (Exception e)
        {
            log.error("TaskTemplateImporter", e);
            message.add(new String[]
            { typeName, projectID, "系统错误:" + e.getMessage() });
            isOK = false;
        } finally
        {
            try
            {
                if (isOK)
                {
                    dbManager.commit();
                    message.add(0, "导入成功");
                } else
                {
                    message.add(0, "导入失败");
                    dbManager.rollback();
                }
                dbManager.setAutoCommit(true);
            } catch (SQLException ex)
            {
                // A failed commit or rollback is printed and logged and a failure text is
                // appended. isOK is cleared, so no scheduling follows.
                ex.printStackTrace();
                log.error(ex.fillInStackTrace());
                message.add("导入失败");
                isOK = false;
            } finally
            {
                if (locked)
                    TaskLocker.unlock(Integer.parseInt(projectID));
            }
        }
        if (isOK)
            try
            {
                if (type == 0)
                {
                    // schedule4MPP receives the offset mspwbsid of the first imported task, or -1
                    // when nothing was imported.
                    new TaskScheduler(dbManager).schedule4MPP(Integer
                            .parseInt(projectID), first_mspwbsid);
                    new TaskManager(dbManager).uptProjectTasks(Integer
                            .parseInt(projectID));
                } else
                {
                    new TaskScheduler(dbManager, table_taskinfo,
                            table_taskrelation).schedule4MPP(Integer
                            .parseInt(projectID), first_mspwbsid);
                    new TaskTemplateManager(dbManager)
                            .uptProjectTasks(Integer.parseInt(projectID));
                }
            } catch (Exception e)
            {
                log.error(e.fillInStackTrace());
            }
        return message;
    }

    /**
     * Imports directly after a chosen sibling, identified by its mspwbsid, using the standard
     * tables and type 0.
     */
    public static List import4ProjectTaskDown(DBManager dbManager,
            String templateId, String projectID, int userID, int parentTaskID,
            String mspwbsid)
    {
        return import4ProjectTaskDown(dbManager, templateId, projectID, userID,
                parentTaskID, mspwbsid, 0, "pj_baseinfo", "tk_baseinfo",
                "tk_taskrelation", "tk_assignment");
    }

    /**
     * Inserts the template's roots directly after the sibling whose mspwbsid is given, under
     * parentTaskID, and moves the parent's later children down by the template's root count; the
     * sibling's own subtree keeps its codes. Example: parent "2", sibling "2.3", a later task
     * "2.4" and two template roots. The imports become "2.4" and "2.5" with their children, and
     * the old "2.4" becomes "2.6". A missing sibling, or one that is not a direct child of the
     * parent by sequence key, fails the import.
     */
    public static List import4ProjectTaskDown(DBManager dbManager,
            String templateId, String projectID, int userID, int parentTaskID,
            String mspwbsid, int type, String table_baseinfo,
            String table_taskinfo, String table_taskrelation,
            String table_assignment)
    {
        boolean isOK = true;
        boolean locked = false;
        List message = new ArrayList();
        String typeName = type == 0 ? "项目" : "模板";
        int first_mspwbsid = -1;
        try
        {
            int jhsg = dbManager.executeQueryInt("select distinct jhsg from cfg_system");

            TaskTemplateManager manager = new TaskTemplateManager(dbManager);
            String tree_string = manager.getTaskInfos(userID, Integer
                    .parseInt(templateId));
            JSONObject tree = JSONObject.fromObject(tree_string);

            JSONArray tree_array = tree.getJSONArray("tasks");
            JSONArray link_array = tree.getJSONArray("dependencies");

            JSONArray ass_array = tree.getJSONArray("assignments");

            int basedays = 0;
            if (type == 0)
                basedays = getDays(dbManager, Integer.parseInt(templateId),
                        Integer.parseInt(projectID), parentTaskID);
            List<TaskInfoVO> tree_list = getChildren(dbManager, parentTaskID,
                    "", "", tree_array, Integer.parseInt(projectID), userID,
                    basedays);

            List<TkRelationVO> link_list = getLinkList(dbManager, parentTaskID,
                    "", "", link_array, Integer.parseInt(projectID), userID);

            Map assMap = getAssMap(dbManager, templateId);
            Vector oldList = getResource(dbManager, templateId, 1);
            Vector newList = getResource(dbManager, projectID, type);

            dbManager.setAutoCommit(false);

            if ((GlobalVariable.global_max_task > 0)
                    && (dbManager
                            .executeQueryInt("select count(taskid) from "
                                    + table_taskinfo
                                    + " where delflag=0 and timesheetflag=0 and projectid="
                                    + projectID) + tree_list.size() > GlobalVariable.global_max_task))
            {
                throw new Exception("任务数超出本" + typeName + "的最大允许任务条数("
                        + GlobalVariable.global_max_task + ")，请裁剪任务");
            }

            if (type == 0)
            {
                TaskLocker.lock(Integer.parseInt(projectID));
                locked = true;
            }

            String parentWBSCode = dbManager
                    .executeQueryString("select wbscode from " + table_taskinfo
                            + " where projectid=" + projectID + " and taskid="
                            + parentTaskID);
            // With no parent row, as for a top-level placement, the code is empty, and the new
            // codes then carry no parent prefix.
            if (parentWBSCode == null)
            {
                parentWBSCode = "";
            }

            int max_mspwbsid = dbManager.executeQueryInt("select max(mspwbsid) from " + table_taskinfo + " where projectid=" + projectID);
            
            String parentSeq = dbManager
                    .executeQueryString("select sequencekey from "
                            + table_taskinfo + " where projectid=" + projectID
                            + " and taskid=" + parentTaskID);
            if (parentSeq == null)
            {
                parentSeq = "";
            }

            // The sibling is looked up by its mspwbsid among live non-timesheet tasks, and
            // mspwbsid must parse as an integer.
            String siblingSeq = dbManager
                    .executeQueryString("select sequencekey from "
                            + table_taskinfo
                            + " where delflag=0 and timesheetflag=0 and projectid="
                            + projectID + " and mspwbsid=" + Integer.parseInt(mspwbsid));
            if ((siblingSeq == null) || (siblingSeq.length() == 0))
            {
                throw new Exception("该任务已经不存在，请重新选择任务");
            }
            // This check requires the sibling to be a direct child of the parent. Its key must
            // start with the parent's key and be exactly one four-character level longer, as with
            // parent "0002" and sibling "00020003". The check is skipped when the parent has no
            // key.
            if ((parentSeq.length() > 0)
                    && ((!siblingSeq.startsWith(parentSeq)) || (siblingSeq
                            .length() != parentSeq.length() + 4)))
            {
                throw new Exception("该任务已经调整过位置，请刷新后重新选择任务");
            }

            String sibling_wbscode = dbManager
                    .executeQueryString("select wbscode from "
                            + table_taskinfo
                            + " where delflag=0 and timesheetflag=0 and projectid="
                            + projectID + " and mspwbsid=" + Integer.parseInt(mspwbsid));

            // startOutline is the sibling's own number under the parent: with parent "2" and
            // sibling "2.3", the text after "2." is "3". That text must be a single integer, or
            // parseInt throws and the import is rolled back.
            int startOutline = Integer.parseInt(sibling_wbscode.substring(
                    parentWBSCode.length() == 0 ? 0 : parentWBSCode.length() + 1)
                    .toString());

            // Read before the inserts. It returns the keys under the parent that sort above the
            // sibling's key, minus the sibling's own subtree, whose keys also sort above it. With
            // sibling "00020003" it keeps "00020004" and "000200040001" but drops "000200030001".
            Vector lastTasks = dbManager
                    .executeQueryVector3("select sequencekey, taskid, wbscode from "
                            + table_taskinfo
                            + " where delflag=0 and timesheetflag=0 and projectid="
                            + projectID
                            + (parentSeq.length() > 0 ? " and sequencekey like '"
                                    + parentSeq + "%'" : "")
                            + " and sequencekey > '"
                            + siblingSeq
                            + "' and sequencekey not like '"
                            + siblingSeq
                            + "%' order by sequencekey");
            // Becomes the template's largest root number, which shifts the later children.
            int maxOutline = 0;
            String modifyDate = DateUtil.convertDate(Calendar.getInstance()
                    .getTime());

            dbManager.setAutoCommit(false);

            Map<String, String> userMapping = addResource(dbManager, oldList,
                    newList, projectID, type);

            List assList = getAssList(dbManager, 0L, "", "", ass_array,
                    Integer.parseInt(projectID), userID, userMapping, assMap);

            Map<String, String> rmap_taskid = new HashMap<String, String>();
            Map<String, String> rmap_mspid = new HashMap<String, String>();
            for (int i = 0; i < tree_list.size(); i++)
            {
                TaskInfoVO vo = tree_list.get(i);
                int metaType = 0;
                if (vo.sonflag == 1)
                    metaType = 4;
                else if (vo.planDuration == 0.0D)
                    metaType = 1;
                // The root count is taken before vo.wbsCode is replaced by its shifted form, which
                // getOutlineNumber would otherwise see.
                maxOutline = Math.max(maxOutline, getOutlineNumber(vo.wbsCode));
                // Adding the sibling's number places the roots right after it: with sibling 3,
                // template "1" becomes "4" and "2.1" becomes "5.1".
                vo.wbsCode = getNewOutline(startOutline, vo.wbsCode);
                String wbsCode = parentWBSCode.length() > 0 ? parentWBSCode
                        + "." + vo.wbsCode : vo.wbsCode;
                if (first_mspwbsid < 0)
                    first_mspwbsid = max_mspwbsid + vo.mspWbsID;
                String sequenceKey = getSequenceKey(wbsCode);

                double duration = vo.planDuration;
                double workload = vo.planWorkload;
                double forecastDuration = vo.forecastDuration;
                double forecastWorkload = vo.forecastWorkload;
                double actualDuration = 0.0D;
                double actualWorkload = 0.0D;
                String description = "";

                String sql6 = "insert into "
                        + table_taskinfo
                        + "(workstat,modifydate,taskid,option2,taskname,wbscode,parenttaskid ,sequencekey,milestoneortask,mspwbsid,metatype,planstartdate,planenddate,planduration,planworkload,forecaststartdate,forecastenddate,forecastduration,forecastworkload,actualstartdate,actualenddate,actualduration,actualworkload,completepercent,projectid,tasktypeid,modifyPerson,delflag,opdoc,description,createdate,creator)";
                // This column list names milestoneortask before mspwbsid, and the values follow
                // the same order.
                sql6 = sql6 + " values (" + 0 + "," + modifyDate + ","
                        + vo.taskID + "," + vo.option2 + ",'" + vo.taskName.replace("'", "''")
                        + "'" + ",'" + wbsCode + "','" + vo.parentTaskID
                        + "','" + sequenceKey + "','" + (vo.planDuration == 0.0D ? 1 : 0) + "','" + (max_mspwbsid + vo.mspWbsID)
                        + "'" + ",'" + metaType + "'" + "," + DateUtil.convertDate(vo.planStartDate)
                        + "," + DateUtil.convertDate(vo.planEndDate) + "," + duration
                        + "," + workload + ",";

                if (jhsg == 1)
                    sql6 = sql6 + DateUtil.convertDate(vo.forecastStartDate)
                            + "," + DateUtil.convertDate(vo.forecastEndDate)
                            + "," + forecastDuration + "," + forecastWorkload
                            + "," + "null" + "," + "null" + ","
                            + actualDuration + "," + actualWorkload + ","
                            + "'0'";
                else
                    sql6 = sql6 + "null" + "," + "null" + "," + "0" + "," + "0"
                            + "," + "null" + "," + "null" + "," + actualDuration
                            + "," + actualWorkload + "," + "'0'";

                sql6 = sql6 + "," + projectID + "," + "0" + "," + userID
                        + "," + "0" + "," + "'','" + description
                        + "'," + modifyDate + "," + userID + ")";

                dbManager.setAutoCommit(false);
                dbManager.update(sql6);
                rmap_taskid.put(String.valueOf(vo.mspWbsID), String
                        .valueOf(vo.taskID));
                rmap_mspid.put(String.valueOf(vo.mspWbsID), String
                        .valueOf(max_mspwbsid + vo.mspWbsID));
            }

            dbManager.setAutoCommit(false);
            for (int j = 0; j < link_list.size(); j++)
            {
                TkRelationVO vo = link_list.get(j);

                dbManager.setAutoCommit(false);
                dbManager
                        .insert(
                                "insert into "
                                        + table_taskrelation
                                        + "(taskrelationid,projectid,pretaskid,preprojectid,posttaskid,postprojectid,taskrelation,bufferdays,relatetype,BASESTARTDATE)"
                                        + " values("
                                        + vo.taskrelationid
                                        + ","
                                        + vo.projectid
                                        + ","
                                        + (max_mspwbsid + vo.pretaskid)
                                        + ","
                                        + vo.preprojectid
                                        + ","
                                        + (max_mspwbsid + vo.posttaskid)
                                        + ","
                                        + vo.postprojectid
                                        + ",'"
                                        + vo.taskrelation
                                        + "',"
                                        + vo.bufferdays
                                        + ","
                                        + 0
                                        + ","
                                        + "to_date('1900-01-01','yyyy-MM-dd')"
                                        + ")");
            }

            for (int k = 0; k < assList.size(); k++)
            {
                TkAssignmentVO vo = (TkAssignmentVO) assList.get(k);
                UIDGenerator generator = new UIDGenerator();
                long id = generator.getNewID(dbManager, "tk_assignmentid");

                StringBuffer sb = new StringBuffer();
                sb
                        .append("insert into "
                                + (type == 0 ? "tk_assignment"
                                        : "task_template_assignment")
                                + " (assignmentid,userid,taskid,")
                        .append("workinbudget,loadrate,submitstatus,approvalstatus,")
                        .append(
                                "remark,projectid,planstartdate,planenddate,mspid) values(")
                        .append(id).append(",").append(vo.userid).append(",")
                        .append(rmap_taskid.get(String.valueOf(vo.mspid)))
                        .append(",").append(vo.workinbudget).append(",").append(
                                vo.loadrate + ",").append(1).append(",").append(
                                1).append(",").append("''").append(",").append(
                                projectID).append(",").append(
                                DateUtil.convertDate(vo.planstartdate)).append(
                                ",").append(
                                DateUtil.convertDate(vo.planenddate)).append(
                                ",");
                sb.append(rmap_mspid.get(String.valueOf(vo.mspid)));
                sb.append(")");

                dbManager.setAutoCommit(false);
                dbManager.insert(sb.toString());
            }

            // Renumber the tasks that follow the imported ones
            for (Iterator i = lastTasks.iterator(); i.hasNext();)
            {
                Hashtable h = (Hashtable) i.next();

                // Each later child and its subtree move down by maxOutline: with parent "2" and
                // two template roots, "2.4.1" becomes "2.6.1". With an empty parent code, the
                // first level of the whole code is shifted.
                String wbsCode = parentWBSCode.length() > 0 ? parentWBSCode
                        + "."
                        + getNewOutline(maxOutline, h.get("WBSCODE")
                                .toString().substring(
                                        parentWBSCode.length() + 1)) : getNewOutline(maxOutline, h
                        .get("WBSCODE").toString());
                String sequenceKey = getSequenceKey(wbsCode);

                String update_hierarchical_sql = "update "
                        + table_taskinfo
                        + " set wbscode='" + wbsCode + "', sequencekey='"
                        + sequenceKey + "' where taskid="
                        + h.get("TASKID").toString();
                dbManager.update(update_hierarchical_sql);
            }
        } catch (Exception e)
        {
            log.error("TaskTemplateImporter", e);
            message.add(new String[]
            { typeName, projectID, "系统错误:" + e.getMessage() });
            isOK = false;
        } finally
        {
            try
            {
                if (isOK)
                {
                    dbManager.commit();
                    message.add(0, "导入成功");
                } else
                {
                    message.add(0, "导入失败");
                    dbManager.rollback();
                }
                dbManager.setAutoCommit(true);
            } catch (SQLException ex)
            {
                ex.printStackTrace();
                log.error(ex.fillInStackTrace());
                message.add("导入失败");
                isOK = false;
            } finally
            {
                if (locked)
                    TaskLocker.unlock(Integer.parseInt(projectID));
            }
        }
        if (isOK)
            try
            {
                if (type == 0)
                {
                    // Scheduling restarts from the first imported row, or from -1 when the
                    // template had no tasks.
                    new TaskScheduler(dbManager).schedule4MPP(Integer
                            .parseInt(projectID), first_mspwbsid);
                    new TaskManager(dbManager).uptProjectTasks(Integer
                            .parseInt(projectID));
                } else
                {
                    new TaskScheduler(dbManager, table_taskinfo,
                            table_taskrelation).schedule4MPP(Integer
                            .parseInt(projectID), first_mspwbsid);
                    new TaskTemplateManager(dbManager)
                            .uptProjectTasks(Integer.parseInt(projectID));
                }
            } catch (Exception e)
            {
                log.error(e.fillInStackTrace());
            }
        return message;
    }

    /**
     * Imports directly before a chosen sibling using the standard tables and type 0.
     */
    public static List import4ProjectTaskUp(DBManager dbManager,
            String templateId, String projectID, int userID, int parentTaskID,
            String mspwbsid)
    {
        return import4ProjectTaskUp(dbManager, templateId, projectID, userID,
                parentTaskID, mspwbsid, 0, "pj_baseinfo", "tk_baseinfo",
                "tk_taskrelation", "tk_assignment");
    }

    /**
     * Inserts the template's roots directly before the sibling whose mspwbsid is given, under
     * parentTaskID. That sibling, its subtree and every later child of the parent move down by the
     * template's root count. Example: parent "2", sibling "2.3" and two template roots. The
     * imports become "2.3" and "2.4", the old "2.3" becomes "2.5" and "2.3.1" becomes "2.5.1". The
     * sibling checks, transaction, lock and scheduling work as in import4ProjectTaskDown.
     */
    public static List import4ProjectTaskUp(DBManager dbManager,
            String templateId, String projectID, int userID, int parentTaskID,
            String mspwbsid, int type, String table_baseinfo,
            String table_taskinfo, String table_taskrelation,
            String table_assignment)
    {
        boolean isOK = true;
        boolean locked = false;
        List message = new ArrayList();
        String typeName = type == 0 ? "项目" : "模板";
        int first_mspwbsid = -1;
        try
        {
            int jhsg = dbManager.executeQueryInt("select distinct jhsg from cfg_system");

            TaskTemplateManager manager = new TaskTemplateManager(dbManager);
            String tree_string = manager.getTaskInfos(userID, Integer
                    .parseInt(templateId));
            JSONObject tree = JSONObject.fromObject(tree_string);

            JSONArray tree_array = tree.getJSONArray("tasks");
            JSONArray link_array = tree.getJSONArray("dependencies");

            JSONArray ass_array = tree.getJSONArray("assignments");

            int basedays = 0;
            if (type == 0)
                basedays = getDays(dbManager, Integer.parseInt(templateId),
                        Integer.parseInt(projectID), parentTaskID);
            List<TaskInfoVO> tree_list = getChildren(dbManager, parentTaskID,
                    "", "", tree_array, Integer.parseInt(projectID), userID,
                    basedays);

            List<TkRelationVO> link_list = getLinkList(dbManager, parentTaskID,
                    "", "", link_array, Integer.parseInt(projectID), userID);

            Map assMap = getAssMap(dbManager, templateId);
            Vector oldList = getResource(dbManager, templateId, 1);
            Vector newList = getResource(dbManager, projectID, type);

            dbManager.setAutoCommit(false);

            if ((GlobalVariable.global_max_task > 0)
                    && (dbManager
                            .executeQueryInt("select count(taskid) from "
                                    + table_taskinfo
                                    + " where delflag=0 and timesheetflag=0 and projectid="
                                    + projectID) + tree_list.size() > GlobalVariable.global_max_task))
            {
                throw new Exception("任务数超出本" + typeName + "的最大允许任务条数("
                        + GlobalVariable.global_max_task + ")，请裁剪任务");
            }

            if (type == 0)
            {
                TaskLocker.lock(Integer.parseInt(projectID));
                locked = true;
            }
            String parentWBSCode = dbManager
                    .executeQueryString("select wbscode from " + table_taskinfo
                            + " where projectid=" + projectID + " and taskid="
                            + parentTaskID);
            if (parentWBSCode == null)
            {
                parentWBSCode = "";
            }

            int max_mspwbsid = dbManager.executeQueryInt("select max(mspwbsid) from " + table_taskinfo + " where projectid=" + projectID);
            
            String parentSeq = dbManager
                    .executeQueryString("select sequencekey from "
                            + table_taskinfo + " where projectid=" + projectID
                            + " and taskid=" + parentTaskID);
            if (parentSeq == null)
            {
                parentSeq = "";
            }

            String siblingSeq = dbManager
                    .executeQueryString("select sequencekey from "
                            + table_taskinfo
                            + " where delflag=0 and timesheetflag=0 and projectid="
                            + projectID + " and mspwbsid=" + Integer.parseInt(mspwbsid));
            if ((siblingSeq == null) || (siblingSeq.length() == 0))
            {
                throw new Exception("该任务已经不存在，请重新选择任务");
            }
            // As in import4ProjectTaskDown, the sibling's key must sit exactly one level below the
            // parent's key whenever the parent has one.
            if ((parentSeq.length() > 0)
                    && ((!siblingSeq.startsWith(parentSeq)) || (siblingSeq
                            .length() != parentSeq.length() + 4)))
            {
                throw new Exception("该任务已经调整过位置，请刷新后重新选择任务");
            }

            // Read before the inserts. Using >= includes the sibling itself and its whole subtree,
            // since all of them move down.
            Vector lastTasks = dbManager
                    .executeQueryVector3("select sequencekey, taskid, wbscode from "
                            + table_taskinfo
                            + " where delflag=0 and timesheetflag=0 and projectid="
                            + projectID
                            + (parentSeq.length() > 0 ? " and sequencekey like '"
                                    + parentSeq + "%'" : "")
                            + " and sequencekey >= '"
                            + siblingSeq
                            + "' order by sequencekey");

            String sibling_wbscode = dbManager
                    .executeQueryString("select wbscode from "
                            + table_taskinfo
                            + " where delflag=0 and timesheetflag=0 and projectid="
                            + projectID + " and mspwbsid=" + Integer.parseInt(mspwbsid));

            int startOutline = Integer.parseInt(sibling_wbscode.substring(
                    parentWBSCode.length() == 0 ? 0 : parentWBSCode.length() + 1)
                    .toString());
            // One less than the sibling's number, so template root 1 takes the sibling's place:
            // with sibling 3, template "1" becomes "3". For sibling 1 this gives 0, and
            // getNewOutline then leaves the template codes unchanged, since they already start at
            // 1.
            startOutline--;

            String modifyDate = DateUtil.convertDate(Calendar.getInstance()
                    .getTime());
            int maxOutline = 0;
            dbManager.setAutoCommit(false);

            Map<String, String> userMapping = addResource(dbManager, oldList,
                    newList, projectID, type);

            List assList = getAssList(dbManager, 0L, "", "", ass_array,
                    Integer.parseInt(projectID), userID, userMapping, assMap);

            Map<String, String> rmap_taskid = new HashMap<String, String>();
            Map<String, String> rmap_mspid = new HashMap<String, String>();
            for (int i = 0; i < tree_list.size(); i++)
            {
                TaskInfoVO vo = tree_list.get(i);
                int metaType = 0;
                if (vo.sonflag == 1)
                    metaType = 4;
                else if (vo.planDuration == 0.0D)
                    metaType = 1;
                // Taken before the shift below, so maxOutline stays the template's root count.
                maxOutline = Math.max(maxOutline, getOutlineNumber(vo.wbsCode));
                vo.wbsCode = getNewOutline(startOutline, vo.wbsCode);
                String wbsCode = parentWBSCode.length() > 0 ? parentWBSCode
                        + "." + vo.wbsCode : vo.wbsCode;
                if (first_mspwbsid < 0)
                    first_mspwbsid = max_mspwbsid + vo.mspWbsID;
                String sequenceKey = getSequenceKey(wbsCode);

                double duration = vo.planDuration;
                double workload = vo.planWorkload;
                double forecastDuration = vo.forecastDuration;
                double forecastWorkload = vo.forecastWorkload;
                double actualDuration = 0.0D;
                double actualWorkload = 0.0D;
                String description = "";

                String sql6 = "insert into "
                        + table_taskinfo
                        + "(workstat,modifydate,taskid,option2,taskname,wbscode,parenttaskid ,sequencekey,milestoneortask,mspwbsid,metatype,planstartdate,planenddate,planduration,planworkload,forecaststartdate,forecastenddate,forecastduration,forecastworkload,actualstartdate,actualenddate,actualduration,actualworkload,completepercent,projectid,tasktypeid,modifyPerson,delflag,opdoc,description,createdate,creator)";
                sql6 = sql6 + " values (" + 0 + "," + modifyDate + ","
                        + vo.taskID + "," + vo.option2 + ",'" + vo.taskName.replace("'", "''")
                        + "'" + ",'" + wbsCode + "','" + vo.parentTaskID
                        + "','" + sequenceKey + "','" + (vo.planDuration == 0.0D ? 1 : 0) + "','" + (max_mspwbsid + vo.mspWbsID)
                        + "'" + ",'" + metaType + "'" + "," + DateUtil.convertDate(vo.planStartDate)
                        + "," + DateUtil.convertDate(vo.planEndDate) + "," + duration
                        + "," + workload + ",";

                if (jhsg == 1)
                    sql6 = sql6 + DateUtil.convertDate(vo.forecastStartDate)
                            + "," + DateUtil.convertDate(vo.forecastEndDate)
                            + "," + forecastDuration + "," + forecastWorkload
                            + "," + "null" + "," + "null" + ","
                            + actualDuration + "," + actualWorkload + ","
                            + "'0'";
                else
                    sql6 = sql6 + "null" + "," + "null" + "," + "0" + "," + "0"
                            + "," + "null" + "," + "null" + "," + actualDuration
                            + "," + actualWorkload + "," + "'0'";

                sql6 = sql6 + "," + projectID + "," + "0" + "," + userID
                        + "," + "0" + "," + "'','" + description
                        + "'," + modifyDate + "," + userID + ")";

                dbManager.setAutoCommit(false);
                dbManager.update(sql6);
                rmap_taskid.put(String.valueOf(vo.mspWbsID), String
                        .valueOf(vo.taskID));
                rmap_mspid.put(String.valueOf(vo.mspWbsID), String
                        .valueOf(max_mspwbsid + vo.mspWbsID));
            }

            dbManager.setAutoCommit(false);
            for (int j = 0; j < link_list.size(); j++)
            {
                TkRelationVO vo = link_list.get(j);

                dbManager.setAutoCommit(false);
                dbManager
                        .insert(
                                "insert into "
                                        + table_taskrelation
                                        + "(taskrelationid,projectid,pretaskid,preprojectid,posttaskid,postprojectid,taskrelation,bufferdays,relatetype,BASESTARTDATE)"
                                        + " values("
                                        + vo.taskrelationid
                                        + ","
                                        + vo.projectid
                                        + ","
                                        + (max_mspwbsid + vo.pretaskid)
                                        + ","
                                        + vo.preprojectid
                                        + ","
                                        + (max_mspwbsid + vo.posttaskid)
                                        + ","
                                        + vo.postprojectid
                                        + ",'"
                                        + vo.taskrelation
                                        + "',"
                                        + vo.bufferdays
                                        + ","
                                        + 0
                                        + ","
                                        + "to_date('1900-01-01','yyyy-MM-dd')"
                                        + ")");
            }

            for (int k = 0; k < assList.size(); k++)
            {
                TkAssignmentVO vo = (TkAssignmentVO) assList.get(k);

                UIDGenerator generator = new UIDGenerator();
                long id = generator.getNewID(dbManager, "tk_assignmentid");

                StringBuffer sb = new StringBuffer();
                sb
                        .append("insert into "
                                + (type == 0 ? "tk_assignment"
                                        : "task_template_assignment")
                                + " (assignmentid,userid,taskid,")
                        .append("workinbudget,loadrate,submitstatus,approvalstatus,")
                        .append(
                                "remark,projectid,planstartdate,planenddate,mspid) values(")
                        .append(id).append(",").append(vo.userid).append(",")
                        .append(rmap_taskid.get(String.valueOf(vo.mspid)))
                        .append(",").append(vo.workinbudget).append(",").append(
                                vo.loadrate + ",").append(1).append(",").append(
                                1).append(",").append("''").append(",").append(
                                projectID).append(",").append(
                                DateUtil.convertDate(vo.planstartdate)).append(
                                ",").append(
                                DateUtil.convertDate(vo.planenddate)).append(
                                ",");
                sb.append(rmap_mspid.get(String.valueOf(vo.mspid)));
                sb.append(")");

                dbManager.setAutoCommit(false);
                dbManager.insert(sb.toString());
            }

            // Renumber the selected task and the tasks after it
            for (Iterator i = lastTasks.iterator(); i.hasNext();)
            {
                Hashtable h = (Hashtable) i.next();

                // The sibling and everything after it move by maxOutline: with parent "2" and a
                // two-root template, "2.3" becomes "2.5" and "2.4.2" becomes "2.6.2".
                String wbsCode = parentWBSCode.length() > 0 ? parentWBSCode
                        + "."
                        + getNewOutline(maxOutline, h.get("WBSCODE")
                                .toString().substring(
                                        parentWBSCode.length() + 1)) : getNewOutline(maxOutline, h
                        .get("WBSCODE").toString());
                String sequenceKey = getSequenceKey(wbsCode);

                String update_hierarchical_sql = "update "
                        + table_taskinfo
                        + " set wbscode='" + wbsCode + "', sequencekey='"
                        + sequenceKey + "' where taskid="
                        + h.get("TASKID").toString();
                dbManager.update(update_hierarchical_sql);
            }
        } catch (Exception e)
        {
            log.error("TaskTemplateImporter", e);
            message.add(new String[]
            { typeName, projectID, "系统错误:" + e.getMessage() });
            isOK = false;
        } finally
        {
            try
            {
                if (isOK)
                {
                    dbManager.commit();
                    message.add(0, "导入成功");
                } else
                {
                    message.add(0, "导入失败");
                    dbManager.rollback();
                }
                dbManager.setAutoCommit(true);
            } catch (SQLException ex)
            {
                ex.printStackTrace();
                log.error(ex.fillInStackTrace());
                message.add("导入失败");
                isOK = false;
            } finally
            {
                if (locked)
                    TaskLocker.unlock(Integer.parseInt(projectID));
            }
        }
        if (isOK)
            try
            {
                if (type == 0)
                {
                    // A scheduling error here is only logged; the committed rows and the success
                    // message stay as they are.
                    new TaskScheduler(dbManager).schedule4MPP(Integer
                            .parseInt(projectID), first_mspwbsid);
                    new TaskManager(dbManager).uptProjectTasks(Integer
                            .parseInt(projectID));
                } else
                {
                    new TaskScheduler(dbManager, table_taskinfo,
                            table_taskrelation).schedule4MPP(Integer
                            .parseInt(projectID), first_mspwbsid);
                    new TaskTemplateManager(dbManager)
                            .uptProjectTasks(Integer.parseInt(projectID));
                }
            } catch (Exception e)
            {
                log.error(e.fillInStackTrace());
            }
        return message;
    }
}
