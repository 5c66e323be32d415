/*
 * Serves the scheduling screens over AJAX, listing, saving and deleting tasks and plans,
 * publishing or unpublishing plans, running a plan event, and building the tree of plan events.
 * Each handler reads request parameters into a map, calls the named operation of "scheduleService"
 * through ServiceUtils.processService with the session's userInfo, and prints the result straight
 * to the response writer. Plans arrive as flat form fields that parsePlan turns into a Plan with
 * its TriggerCfg and one trigger rule. listPlanEvent relies on listToJson to fill the shared jc
 * converter before objToJson uses it.
 */
package com.galnevia.web.action.schedule;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.process.schedule.vo.CronTrigger;
import com.galnevia.process.schedule.vo.MonthTrigger;
import com.galnevia.process.schedule.vo.OnceTrigger;
import com.galnevia.process.schedule.vo.Plan;
import com.galnevia.process.schedule.vo.PlanEvent;
import com.galnevia.process.schedule.vo.PlanInstance;
import com.galnevia.process.schedule.vo.Task;
import com.galnevia.process.schedule.vo.TaskInstance;
import com.galnevia.process.schedule.vo.TriggerCfg;
import com.galnevia.process.schedule.vo.WeekTrigger;
import com.galnevia.process.system.report.utils.ServiceUtils;
import com.galnevia.web.action.UTFDisPatchAction;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.share.vo.AjaxRespVO;
import com.galnevia.web.beans.schedule.JSONConverter;

import java.io.PrintWriter;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

/**
 * Handlers follow one shape: they take the Struts action arguments, write their answer themselves
 * and return null, so Struts forwards nowhere.
 */
public class UTFScheduleAction extends UTFDisPatchAction {
    private SimpleDateFormat timedf = new SimpleDateFormat("HH:mm:ss");
    /**
     * Set by listToJson on each call and read by objToJson, so objToJson only works after
     * listToJson has assigned it.
     */
    private JSONConverter jc = null;
    /**
     * Keeps only the calendar day, so events on the same day share one string and end up under one
     * day node in listToJson.
     */
    SimpleDateFormat sdf = new SimpleDateFormat("yyyy年MM月dd日");

    /**
     * Converts each Plan with JSONConverter.planToJSON and prints a success AjaxRespVO carrying
     * the array and its size; a null list yields an empty array with count 0.
     */
    public ActionForward getPlanList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        UserInfo ui = (UserInfo)request.getSession().getAttribute("userInfo");
        PrintWriter out = null;
        try {
            out = response.getWriter();
            String searchText = RequestUtils.getStringParameter(request, "searchText", "");
            String fromType = RequestUtils.getStringParameter(request, "fromType", "");
            Map para = new HashMap();
            para.put("searchText", searchText);
            para.put("fromType", fromType);
            // Both parameters default to empty strings, so the service always gets the two keys
            // even when the client sends neither.
            Map ret = ServiceUtils.processService(para, "getPlanList", "scheduleService", ui).getData();
            List<Plan> list = (List<Plan>)ret.get("list");
            JSONArray ja = new JSONArray();
            if (list != null) {
                JSONConverter jc = new JSONConverter();
                for (Plan p : list) {
                    ja.add(jc.planToJSON(p));
                }
            }
            out.print(new AjaxRespVO(true, ja.size(), ja, ""));
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null)
                out.print(new AjaxRespVO(false, 0, null, e.getMessage()));
        }
        return null;
    }

    /**
     * Same flow as getPlanList but only filters by searchText and converts with taskToJSON.
     */
    public ActionForward getTaskList(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        UserInfo ui = (UserInfo)request.getSession().getAttribute("userInfo");
        PrintWriter out = null;
        try {
            out = response.getWriter();
            String searchText = RequestUtils.getStringParameter(request, "searchText", "");
            Map para = new HashMap();
            para.put("searchText", searchText);
            Map ret = ServiceUtils.processService(para, "getTaskList", "scheduleService", ui).getData();
            List<Task> list = (List<Task>)ret.get("list");
            JSONArray ja = new JSONArray();
            if (list != null) {
                JSONConverter jc = new JSONConverter();
                for (Task t : list) {
                    ja.add(jc.taskToJSON(t));
                }
            }
            out.print(new AjaxRespVO(true, ja.size(), ja, ""));
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null)
                out.print(new AjaxRespVO(false, 0, null, e.getMessage()));
        }
        return null;
    }

    /**
     * Builds a Task from the request, checks the name and class name, hands it to the service
     * under key "task", and echoes the same Task object back as JSON.
     */
    public ActionForward saveTask(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        UserInfo ui = (UserInfo)request.getSession().getAttribute("userInfo");
        PrintWriter out = null;
        try {
            out = response.getWriter();
            Task t = new Task();
            t.setId(RequestUtils.getIntParameter(request, "id"));
            t.setName(RequestUtils.getStringParameter(request, "name"));
            t.setDescription(RequestUtils.getStringParameter(request, "description", ""));
            t.setClassName(RequestUtils.getStringParameter(request, "className"));
            // The name is trimmed before the emptiness check, so a name of only spaces is
            // rejected.
            if (t.getName() == null || "".equals(t.getName().trim())) {
                throw new com.sun.star.uno.RuntimeException("请输入任务名称");
            }
            // Unlike the name, the class name is not trimmed here, so only null or an exact empty
            // string fails this check.
            if (t.getClassName() == null || "".equals(t.getClassName())) {
                throw new com.sun.star.uno.RuntimeException("请输入类名");
            }
            Map para = new HashMap();
            para.put("task", t);
            // The returned result is not read; the reply is built from the local Task t.
            ServiceUtils.processService(para, "saveTask", "scheduleService", ui);
            JSONConverter jc = new JSONConverter();
            out.print(new AjaxRespVO(true, jc.taskToJSON(t), ""));
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null)
                out.print(new AjaxRespVO(false, null, e.getMessage()));
        }
        return null;
    }

    /**
     * Passes only the id; what removal means for plans that reference the task is left to the
     * service.
     */
    public ActionForward delTask(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        UserInfo ui = (UserInfo)request.getSession().getAttribute("userInfo");
        PrintWriter out = null;
        try {
            out = response.getWriter();
            int id = RequestUtils.getIntParameter(request, "id");
            Map para = new HashMap();
            para.put("id", id);
            ServiceUtils.processService(para, "delTask", "scheduleService", ui);
            out.print(new AjaxRespVO(true, null, ""));
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null)
                out.print(new AjaxRespVO(false, null, e.getMessage()));
        }
        return null;
    }

    /**
     * All parameter reading and validation happens in parsePlan, so any of its exceptions ends up
     * as a failure reply with that exception's message.
     */
    public ActionForward savePlan(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        UserInfo ui = (UserInfo)request.getSession().getAttribute("userInfo");
        PrintWriter out = null;
        try {
            out = response.getWriter();
            Plan p = parsePlan(request);
            Map para = new HashMap();
            para.put("plan", p);
            ServiceUtils.processService(para, "savePlan", "scheduleService", ui);
            out.print(new AjaxRespVO(true, null, ""));
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null)
                out.print(new AjaxRespVO(false, null, e.getMessage()));
        }
        return null;
    }

    /**
     * Builds the whole Plan graph from request fields: tasks by id, a TriggerCfg linked both ways
     * to the plan, and exactly one rule chosen by triggerType and linked back to the config.
     * Throws when the name is blank, the trigger type or month day type is unknown, or the start
     * time does not parse.
     */
    public Plan parsePlan(HttpServletRequest request) throws Exception{
        Plan plan = new Plan();
        plan.setId(RequestUtils.getIntParameter(request, "id"));
        plan.setName(RequestUtils.getStringParameter(request, "name"));
        if (plan.getName() == null || "".equals(plan.getName().trim())) {
            throw new com.sun.star.lang.IllegalArgumentException("请输入任务名称");
        }
        plan.setDescription(RequestUtils.getStringParameter(request, "description", ""));

        // Each listed id becomes a Task holding only its id; names and class names are not loaded
        // here.
        int[] tasks = RequestUtils.getIntParameters(request, "tasks[]");
        Task t = null;
        for (int i = 0; i < tasks.length; i++) {
            t = new Task();
            t.setId(tasks[i]);
            plan.getTasks().add(t);
        }

        // The config points at the plan and the plan at the config, and each rule below also
        // points back at the config.
        TriggerCfg tc = new TriggerCfg();
        plan.setTriggerCfg(tc);
        tc.setPlan(plan);
        tc.setTriggerType(RequestUtils.getIntParameter(request, "triggerType"));

        String startTime = RequestUtils.getStringParameter(request, "startTime");
        String endTime = RequestUtils.getStringParameter(request, "endTime", null);

        //执行一次
        if (tc.getTriggerType() == TriggerCfg.TRIGGERTYPE_ONCE) {
            // A single run needs no extra fields; its timing comes only from the start time set
            // after the branches.
            OnceTrigger t1 = new OnceTrigger();
            tc.setRule(t1);
            t1.setTriggerCfg(tc);
        }
        //按间隔重复执行
        else if (tc.getTriggerType() == TriggerCfg.TRIGGERTYPE_REPEAT) {
            // Repeat reuses OnceTrigger with the repeat flag on and an interval read from
            // "repeatTrigger[interval]".
            OnceTrigger t1 = new OnceTrigger();
            t1.setRepeat(true);
            t1.setInterval(RequestUtils.getIntParameter(request, "repeatTrigger[interval]"));
            tc.setRule(t1);
            t1.setTriggerCfg(tc);
        }
        //周
        else if (tc.getTriggerType() == TriggerCfg.TRIGGERTYPE_WEEK) {
            // The fire days are kept as the raw string values from "weekTrigger[fireDays][]".
            WeekTrigger t1 = new WeekTrigger();
            t1.setFireWeekDays(RequestUtils.getStringParameters(request, "weekTrigger[fireDays][]"));
            tc.setRule(t1);
            t1.setTriggerCfg(tc);
        }
        //月
        else if (tc.getTriggerType() == TriggerCfg.TRIGGERTYPE_MONTH) {
            // Months are always read; which day fields follow depends on dayType.
            MonthTrigger t1 = new MonthTrigger();
            t1.setMonth(RequestUtils.getStringParameters(request, "monthTrigger[month][]"));
            t1.setDayType(RequestUtils.getIntParameter(request, "monthTrigger[dayType]"));
            // For day-of-month, the chosen days come as a string array, for example values like 1
            // and 15 from two checked boxes.
            if (t1.getDayType() == MonthTrigger.DAYTYPE_DAY_OF_MONTH) {
                t1.setDaysOfMonth(RequestUtils.getStringParameters(request, "monthTrigger[daysOfMonth][]"));
            }
            else if (t1.getDayType() == MonthTrigger.DAYTYPE_DAY_OF_WEEK_IN_MONTH) {
                t1.setDayOfWeek(RequestUtils.getIntParameter(request, "monthTrigger[dayOfWeek]"));
                t1.setWeekIndexOfMonth(RequestUtils.getStringParameter(request, "monthTrigger[weekIndexOfMonth]"));
            }
            else if (t1.getDayType() != MonthTrigger.DAYTYPE_LAST_DAY_OF_MONTH) {
                throw new com.sun.star.lang.IllegalArgumentException("参数错误！请选择按月中的日配置还是按月中的星期配置");
            }
            tc.setRule(t1);
            t1.setTriggerCfg(tc);
        }
        //自定义cron表达式
        else if (tc.getTriggerType() == TriggerCfg.TRIGGERTYPE_CRON_EXPRESSION) {
            // The expression is stored as sent; nothing in this method parses or checks it.
            CronTrigger t1 = new CronTrigger();
            t1.setCronExpression(RequestUtils.getStringParameter(request, "cronTrigger[cronExpression]"));
            tc.setRule(t1);
            t1.setTriggerCfg(tc);
        }
        else {
            // Every accepted branch sets a rule, so reaching the lines after this chain guarantees
            // tc.getRule() is not null.
            throw new com.sun.star.lang.IllegalArgumentException("参数错误！请选择触发器类型");
        }
        // Times go on the rule rather than the config; endTime defaults to null when absent and is
        // not checked afterwards, while a missing or unparsable start time fails below.
        tc.getRule().setStartTime(DateUtil2.parseDateSecondFormat(startTime));
        tc.getRule().setEndTime(DateUtil2.parseDateSecondFormat(endTime));
        // Validation comes after the trigger branches, so a bad trigger type is reported before a
        // bad start time.
        if (tc.getRule().getStartTime() == null) {
            throw new com.sun.star.lang.IllegalArgumentException("参数错误！请输入正确的开始时间");
        }
        return plan;
    }

    /**
     * Sends only the plan id to the service's delPlan and replies with success and no data.
     */
    public ActionForward delPlan(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        UserInfo ui = (UserInfo)request.getSession().getAttribute("userInfo");
        PrintWriter out = null;
        try {
            out = response.getWriter();
            int id = RequestUtils.getIntParameter(request, "id");
            Map para = new HashMap();
            para.put("id", id);
            ServiceUtils.processService(para, "delPlan", "scheduleService", ui);
            out.print(new AjaxRespVO(true, null, ""));
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null)
                out.print(new AjaxRespVO(false, null, e.getMessage()));
        }
        return null;
    }

    /**
     * An id of 0 or less, including a missing id through the default, skips the service and
     * answers success with an empty array and count 0.
     */
    public ActionForward getTaskListForPlan(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        UserInfo ui = (UserInfo)request.getSession().getAttribute("userInfo");
        PrintWriter out = null;
        try {
            out = response.getWriter();
            int id = RequestUtils.getIntParameter(request, "id", 0);
            JSONArray ja = new JSONArray();
            if (id > 0) {
                Map para = new HashMap();
                para.put("id", id);
                Map ret = ServiceUtils.processService(para, "getTaskListForPlan", "scheduleService", ui).getData();
                List<Task> list = (List<Task>)ret.get("list");
                if (list != null) {
                    JSONConverter jc = new JSONConverter();
                    for (Task t : list) {
                        ja.add(jc.taskToJSON(t));
                    }
                }
            }
            out.print(new AjaxRespVO(true, ja.size(), ja, ""));
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null)
                out.print(new AjaxRespVO(false, 0, null, e.getMessage()));
        }
        return null;
    }


    /**
     * Runs by plan event id rather than plan id; the service does the actual execution.
     */
    public ActionForward executePlan(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        UserInfo ui = (UserInfo)request.getSession().getAttribute("userInfo");
        PrintWriter out = null;
        try {
            out = response.getWriter();
            int planEventId = RequestUtils.getIntParameter(request, "planEventId");
            Map para = new HashMap();
            para.put("planEventId", planEventId);
            ServiceUtils.processService(para, "executePlan", "scheduleService", ui);
            out.print(new AjaxRespVO(true, null, ""));
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null)
                out.print(new AjaxRespVO(false, null, e.getMessage()));
        }
        return null;
    }

    /**
     * Sends the plan id to the service's publishPlan; this handler adds no checks of its own.
     */
    public ActionForward publishPlan(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        UserInfo ui = (UserInfo)request.getSession().getAttribute("userInfo");
        PrintWriter out = null;
        try {
            out = response.getWriter();
            int id = RequestUtils.getIntParameter(request, "id");
            Map para = new HashMap();
            para.put("id", id);
            ServiceUtils.processService(para, "publishPlan", "scheduleService", ui);
            out.print(new AjaxRespVO(true, null, ""));
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null)
                out.print(new AjaxRespVO(false, null, e.getMessage()));
        }
        return null;
    }

    /**
     * Mirror of publishPlan, calling the service's unPublishPlan with the same single id
     * parameter.
     */
    public ActionForward unPublishPlan(ActionMapping mapping, ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        UserInfo ui = (UserInfo)request.getSession().getAttribute("userInfo");
        PrintWriter out = null;
        try {
            out = response.getWriter();
            int id = RequestUtils.getIntParameter(request, "id");
            Map para = new HashMap();
            para.put("id", id);
            ServiceUtils.processService(para, "unPublishPlan", "scheduleService", ui);
            out.print(new AjaxRespVO(true, null, ""));
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null)
                out.print(new AjaxRespVO(false, null, e.getMessage()));
        }
        return null;
    }

    /**
     * Feeds a tree view: depending on getCount it prints either just the count or a JSON array of
     * nodes, and on failure it prints the bare exception message instead of an AjaxRespVO.
     */
    public ActionForward listPlanEvent(ActionMapping mapping,
                                       ActionForm form, HttpServletRequest request, HttpServletResponse response) throws Exception {
        UserInfo ui = (UserInfo) request.getSession().getAttribute("userInfo");
        PrintWriter out = null;
        try {
            out = response.getWriter();
            String node = RequestUtils.getStringParameter(request, "node");
            int planId = RequestUtils.getIntParameter(request, "planId", 0);
            // Both bounds default to null when absent and are passed to the service as Date values
            // or whatever convertStringToDate returns for null.
            Date startTime = DateUtil
                    .convertStringToDate(RequestUtils.getStringParameter(
                            request, "startTime", null));
            Date endTime = DateUtil.convertStringToDate(RequestUtils
                    .getStringParameter(request, "endTime", null));
            boolean getCount = RequestUtils.getBooleanParameter(request,
                    "getCount", false);
            Map para = new HashMap();
            para.put("node", node);
            para.put("planId", planId);
            para.put("startTime", startTime);
            para.put("endTime", endTime);
            para.put("getCount", getCount);
            Map ret = ServiceUtils.processService(para, "listPlanEvent",
                    "scheduleService", ui).getData();
            // The service tells which kind of objects its list holds; listToJson uses this string
            // to choose the formatter.
            String listContent = (String) ret.get("listContent");
            // With getCount true the list is not converted at all, only the "count" entry is
            // printed.
            if (getCount) {
                out.print(ret.get("count"));
            }
            else {
                JSONArray ja = listToJson(listContent, (List) ret.get("list"));
                out.print(ja);
            }
        } catch (Exception e) {
            e.printStackTrace();
            if (out != null)
                out.print(e.getMessage());
        }
        return null;
    }

    /**
     * Picks the JSONConverter method by listContent ("root" for PlanInstance, "PlanEvent",
     * "TaskInstance"); any other value returns null, which is then added to the array as is.
     */
    private JSONObject objToJson(String listContent, Object o) {
        JSONObject obj = null;
        if ("root".equals(listContent)) {
            obj = jc.formatPlanInsForTree((PlanInstance) o);
        } else if ("PlanEvent".equals(listContent)) {
            obj = jc.formatPlanEventForTree((PlanEvent) o);
        } else if ("TaskInstance".equals(listContent)) {
            obj = jc.formatTaskInstanceForTree((TaskInstance) o);
        }
        return obj;
    }

    /**
     * For "PlanEvent" lists, groups consecutive events into day nodes; every other listContent
     * maps each element one to one through objToJson.
     */
    private JSONArray listToJson(String listContent, List list) {
        JSONArray ret = new JSONArray();
        // Assigns the shared converter before objToJson can be reached from the loop further down.
        jc = new JSONConverter();
        if ("PlanEvent".equals(listContent)) {
            String pd = null;
            JSONArray dayArr = null;
            JSONObject dayObj = null;
            // Works on a clone because SimpleDateFormat keeps mutable state and the field is
            // shared by every request this action serves.
            SimpleDateFormat sdf = (SimpleDateFormat) this.sdf.clone();
            for (PlanEvent o : (List<PlanEvent>) list) {
                // The day string is the grouping key; events only merge when they are adjacent in
                // the list, so the list must already be ordered by start time. For keys A, A, B
                // the result is two day nodes, the first with two children and the second with
                // one.
                String d = sdf.format(o.getStartTime());
                if (pd != null && pd.equals(d)) {
                    // Children get the day node's id so the tree can link them to their parent.
                    dayArr.add(jc.formatPlanEventForTree(o, dayObj.getString("id")));
                }
                else {
                    // A new day starts: the previous day node receives its children and is added
                    // before the new one is made, so ret keeps the list's day order.
                    if (pd != null) {
                        dayObj.element("children", dayArr);
                        ret.add(dayObj);
                    }
                    pd = d;
                    // The day node's id is derived from the day string and "planIns_" plus the
                    // plan id of this event's plan instance.
                    dayObj = jc.dateForTree(pd, "planIns_" + o.getPlanIns().getPlan().getId());
                    dayArr = new JSONArray();
                    dayArr.add(jc.formatPlanEventForTree(o, dayObj.getString("id")));
                }
            }
            // Closes the last open day, which the loop never flushes; an empty list leaves dayObj
            // null and returns an empty array.
            if (dayObj != null) {
                dayObj.element("children", dayArr);
                ret.add(dayObj);
            }
        } else {
            // Each element is cast inside objToJson, so the list must hold the type that matches
            // listContent.
            for (Object o : list) {
                ret.add(objToJson(listContent, o));
            }
        }
        return ret;
    }
}
