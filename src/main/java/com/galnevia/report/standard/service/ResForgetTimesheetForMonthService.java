/*
 * Serves four monthly timesheet reports, per resource or per department, on either missing
 * timesheets or the share of working time, plus the resource-type list for the filter. Each report
 * handler reads paging values, a yyyy-MM-dd date range and monthlength from the request map. It
 * builds date, resource and department conditions, attaches them to a report object and runs it on
 * dbm. It then serialises the rows with fixed keys plus TIMESHEET0 up to monthlength-1. A handler
 * that fails records an exception on the response and still returns its partial map. The servlet
 * helpers at the end write text, set the request encoding and turn a response's failure state into
 * a request attribute.
 */
package com.galnevia.report.standard.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DatePair;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.report.condition.DeptCondition;
import com.galnevia.report.condition.ResCondition;
import com.galnevia.report.condition.ResLoadDateCondition;
import com.galnevia.report.condition.TimesheetMissCondition;
import com.galnevia.report.org.DeptMonthResGSZBReport;
import com.galnevia.report.org.DeptMonthResMissReport;
import com.galnevia.report.org.MonthResGSZBReport;
import com.galnevia.report.org.MonthResMissReport;
import com.galnevia.report.result.inf.IResult;

import java.io.IOException;
import java.io.PrintWriter;
import java.io.UnsupportedEncodingException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;

public class ResForgetTimesheetForMonthService extends AbstractService
{

    private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());

    public CommandResponse service(Command request) throws CommandException
    {
        CommandRequest req = (CommandRequest) request;
        CommandResponse res = new CommandResponse();
        req.getUserInfo();
        String actionName = req.getActionName();
        HashMap paraMap = req.getData();
        // Only the outer catch uses this map, and there it replaces any handler data with the
        // exception.
        HashMap hashMap = new HashMap();
        try
        {
            //获取资源类型数据
            if (actionName.equals("getResourceTypeData"))
            {
                res.setData(getResourceTypeData(paraMap, res));
            }
            //获取每个人漏填工时明细表
            else if (actionName.equals("getResForgetTimesheetForMonthData"))
            {
                res.setData(getResForgetTimesheetForMonthData(paraMap, res));
            }
            //获取员工工作所占比例表
            else if (actionName.equals("getResWorkTimeProportionForMonthData"))
            {
                res.setData(getResWorkTimeProportionForMonthData(paraMap, res));
            }
            //获取组织每个人漏填工时明细表
            else if (actionName.equals("getDeptForgetTimesheetForMonthData"))
            {
                res.setData(getDeptForgetTimesheetForMonthData(paraMap, res));
            }
            //获取组织工作所占比例表
            else if (actionName.equals("getDeptWorkTimeProportionForMonthData"))
            {
                res.setData(getDeptWorkTimeProportionForMonthData(paraMap, res));
            }
        }
        catch (Exception e)
        {
            // An exception caught here discards handler output: the data becomes a map holding the
            // exception under errorMsg, and both the error code and the message are set to its
            // text.
            hashMap.put("errorMsg", e);
            res.setData(hashMap);
            res.setIsException(true);
            res.setErrorCode(e.getMessage());
            res.setRetMsg(e.getMessage());
        }
        return res;
    }

    /**
     * 获取所有的资源类型
     * @param paraMap
     * @param cr
     * @return
     */
    private HashMap getResourceTypeData(HashMap paraMap, CommandResponse cr)
    {
        HashMap retMap = new HashMap();
        try
        {
            // A null query result becomes an empty Vector, so resTypeVector is always present in
            // the returned map.
            String sql = "select a.resourcetypeid,a.name from cfg_resourcetype a";
            Vector resTypeVector = dbm.executeQueryVector3(sql);
            if (resTypeVector == null)
            {
                resTypeVector = new Vector();
            }
            retMap.put("resTypeVector", resTypeVector);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            // Failures are recorded on the caller's response as exceptions rather than through the
            // fail flag. The exception object itself goes back to the caller under errorMsg.
            retMap.put("errorMsg", e);
            cr.setIsException(true);
            cr.setErrorCode(e.getMessage());
            cr.setRetMsg(e.getMessage());
        }
        return retMap;
    }

    /**
     * 获取综合查询下的每个人漏填工时明细汇总表
     * 
     * @param paraMap
     * @param cr
     * @return map
     */
    private HashMap getResForgetTimesheetForMonthData(HashMap paraMap, CommandResponse cr)
    {
        HashMap retMap = new HashMap();
        try
        {
            String starttime = (String) paraMap.get("starttime");
            String endtime = (String) paraMap.get("endtime");
            String name = (String) paraMap.get("ressourcename");
            String departmentid = (String) paraMap.get("departmentid");
            String containSub = (String) paraMap.get("containsub");
            String resourcetypeid = (String) paraMap.get("resourcetypeid");
            String timesheettype = (String) paraMap.get("timesheettype");
            String ressourcesub = (String) paraMap.get("ressourcesub");
            int start = Integer.parseInt((String) paraMap.get("start"));
            int limit = Integer.parseInt((String) paraMap.get("limit"));
            // monthlength comes from the client and alone decides how many month columns are
            // serialised; nothing checks it against the date range.
            int monthlength = Integer.parseInt((String) paraMap.get("monthlength"));
            //日期转换
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            // Both bounds must be full yyyy-MM-dd dates; a string that cannot be parsed throws
            // ParseException into the catch.
            Date date1 = format1.parse(starttime);
            Date date2 = format2.parse(endtime);
            //填充条件对象
            DatePair datePair = new DatePair(date1, date2);
            ResLoadDateCondition dateCondition = new ResLoadDateCondition();
            dateCondition.addCondition("DATEPAIR", datePair);
            ResCondition resCondition = new ResCondition();
            // RESNAME is added unconditionally, even when the request carries no name.
            resCondition.addCondition("RESNAME", name);
            // The type filter applies only when ressourcesub is "0" and a non-empty type id is
            // given.
            if ("0".equals(ressourcesub) && resourcetypeid != null && !"".equals(resourcetypeid))
            {
                resCondition.addCondition("RESTYPE", resourcetypeid);
            }
            DeptCondition dept = null;
            // A null departmentid passes the first test, because "".equals(null) is false, but
            // fails the second. Only a non-empty id builds a department condition, and INCSON is
            // true only for containsub "1".
            if (!"".equals(departmentid) && departmentid != null)
            {
                if (dept == null)
                {
                    dept = new DeptCondition();
                }
                dept.addCondition("DEPTID", departmentid);
                if ("1".equals(containSub))
                {
                    dept.addCondition("INCSON", true);
                }
                else
                {
                    dept.addCondition("INCSON", false);
                }
            }
            // RESDEPT is set here even when dept is still null, so in this report the resource
            // condition always carries the key.
            resCondition.addCondition("RESDEPT", dept);
            TimesheetMissCondition miss = new TimesheetMissCondition();
            // timesheettype is passed unchanged as the STAT value of the missing-timesheet
            // condition.
            miss.addCondition("STAT", timesheettype);
            
            MonthResMissReport qr = new MonthResMissReport();
            qr.addCondition(dateCondition);
            qr.addCondition(miss);
            qr.addCondition(resCondition);
            qr.setPage(start, limit);
            IResult cmdparaMap = qr.genReport(dbm);

            List jsonKey = new ArrayList();
            jsonKey.add("resname");
            jsonKey.add("deptname");
            jsonKey.add("restype");
            // Keys run from TIMESHEET0 to TIMESHEET(monthlength-1). For example, monthlength 3
            // adds three month keys after resname, deptname and restype, and 0 or a negative value
            // adds none.
            for (int i = 0; i < monthlength; i++)
            {
                jsonKey.add("TIMESHEET" + i);
            }

            retMap.put("jsonStr", cmdparaMap.getJSonResult(jsonKey));
            // The page record count is returned as a string under pagerecnum.
            retMap.put("pagerecnum", qr.getPageRecNum() + "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            retMap.put("errorMsg", e);
            cr.setIsException(true);
            cr.setErrorCode(e.getMessage());
            cr.setRetMsg(e.getMessage());

        }
        return retMap;
    }

    /**
     * 获取员工工作所占比例表综合查询数据
     * @param paraMap
     * @param cr
     * @return
     */
    private HashMap getResWorkTimeProportionForMonthData(HashMap paraMap, CommandResponse cr)
    {
        HashMap retMap = new HashMap();
        try
        {
            String starttime = (String) paraMap.get("starttime");
            String endtime = (String) paraMap.get("endtime");
            String name = (String) paraMap.get("ressourcename");
            String departmentid = (String) paraMap.get("departmentid");
            String containSub = (String) paraMap.get("containsub");
            String resourcetypeid = (String) paraMap.get("resourcetypeid");
            String ressourcesub = (String) paraMap.get("ressourcesub");
            int start = Integer.parseInt((String) paraMap.get("start"));
            int limit = Integer.parseInt((String) paraMap.get("limit"));
            int monthlength = Integer.parseInt((String) paraMap.get("monthlength"));
            //日期转换
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = format1.parse(starttime);
            Date date2 = format2.parse(endtime);
            //填充条件对象
            DatePair datePair = new DatePair(date1, date2);
            ResLoadDateCondition dateCondition = new ResLoadDateCondition();
            dateCondition.addCondition("DATEPAIR", datePair);
            ResCondition resCondition = new ResCondition();
            resCondition.addCondition("RESNAME", name);
            if ("0".equals(ressourcesub) && resourcetypeid != null && !"".equals(resourcetypeid))
            {
                resCondition.addCondition("RESTYPE", resourcetypeid);
            }
            DeptCondition dept = null;
            if (!"".equals(departmentid) && departmentid != null)
            {
                if (dept == null)
                {
                    dept = new DeptCondition();
                }
                dept.addCondition("DEPTID", departmentid);
                if ("1".equals(containSub))
                {
                    dept.addCondition("INCSON", true);
                }
                else
                {
                    dept.addCondition("INCSON", false);
                }
            }

            MonthResGSZBReport qr = new MonthResGSZBReport();
            qr.addCondition(dateCondition);
            // Unlike the missing-timesheet handler, RESDEPT is added only when a department was
            // given, so without one the key is absent from the resource condition.
            if(dept!=null){
                resCondition.addCondition("RESDEPT", dept);
            }
            // Only date and resource conditions are attached; this report has no missing-status
            // filter.
            qr.addCondition(resCondition);
            qr.setPage(start, limit);
            IResult cmdparaMap = qr.genReport(dbm);

            List jsonKey = new ArrayList();
            jsonKey.add("resname");
            jsonKey.add("deptname");
            jsonKey.add("restype");
            for (int i = 0; i < monthlength; i++)
            {
                jsonKey.add("TIMESHEET" + i);
            }
            retMap.put("jsonStr", cmdparaMap.getJSonResult(jsonKey));
            retMap.put("pagerecnum", qr.getPageRecNum() + "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            retMap.put("errorMsg", e);
            cr.setIsException(true);
            cr.setErrorCode(e.getMessage());
            cr.setRetMsg(e.getMessage());
        }
        return retMap;
    }

    /**
     * 获取综合查询下的组织漏填工时明细汇总表
     * 
     * @param paraMap
     * @param cr
     * @return map
     */
    private HashMap getDeptForgetTimesheetForMonthData(HashMap paraMap, CommandResponse cr)
    {
        HashMap retMap = new HashMap();
        try
        {
            String starttime = (String) paraMap.get("starttime");
            String endtime = (String) paraMap.get("endtime");
            String departmentid = (String) paraMap.get("departmentid");
            String containSub = (String) paraMap.get("containsub");
            int start = Integer.parseInt((String) paraMap.get("start"));
            int limit = Integer.parseInt((String) paraMap.get("limit"));
            int monthlength = Integer.parseInt((String) paraMap.get("monthlength"));
            //日期转换
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = format1.parse(starttime);
            Date date2 = format2.parse(endtime);
            //填充条件对象
            DatePair datePair = new DatePair(date1, date2);
            ResLoadDateCondition dateCondition = new ResLoadDateCondition();
            dateCondition.addCondition("DATEPAIR", datePair);
            DeptCondition dept = null;
            if (!"".equals(departmentid) && departmentid != null)
            {
                if (dept == null)
                {
                    dept = new DeptCondition();
                }
                dept.addCondition("DEPTID", departmentid);
                if ("1".equals(containSub))
                {
                    dept.addCondition("INCSON", true);
                }
                else
                {
                    dept.addCondition("INCSON", false);
                }
            }

            DeptMonthResMissReport qr = new DeptMonthResMissReport();
            qr.addCondition(dateCondition);
            if(dept!=null){
                // Department reports take the DeptCondition directly, with no resource name or
                // type filter, so without a department id only the date range applies.
                qr.addCondition(dept);
            }
            qr.setPage(start, limit);
            IResult cmdparaMap = qr.genReport(dbm);

            List jsonKey = new ArrayList();
            // Rows are keyed by department name and owner instead of resource fields, followed by
            // the monthly TIMESHEET columns.
            jsonKey.add("deptname");
            jsonKey.add("owner");
            for (int i = 0; i < monthlength; i++)
            {
                jsonKey.add("TIMESHEET" + i);
            }

            retMap.put("jsonStr", cmdparaMap.getJSonResult(jsonKey));
            retMap.put("pagerecnum", qr.getPageRecNum() + "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            retMap.put("errorMsg", e);
            cr.setIsException(true);
            cr.setErrorCode(e.getMessage());
            cr.setRetMsg(e.getMessage());

        }
        return retMap;
    }
    
    /**
     * 获取组织工作所占比例表综合查询数据
     * @param paraMap
     * @param cr
     * @return
     */
    private HashMap getDeptWorkTimeProportionForMonthData(HashMap paraMap, CommandResponse cr)
    {
        HashMap retMap = new HashMap();
        try
        {
            String starttime = (String) paraMap.get("starttime");
            String endtime = (String) paraMap.get("endtime");
            String departmentid = (String) paraMap.get("departmentid");
            String containSub = (String) paraMap.get("containsub");
            int start = Integer.parseInt((String) paraMap.get("start"));
            int limit = Integer.parseInt((String) paraMap.get("limit"));
            int monthlength = Integer.parseInt((String) paraMap.get("monthlength"));
            //日期转换
            SimpleDateFormat format1 = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat format2 = new SimpleDateFormat("yyyy-MM-dd");
            Date date1 = format1.parse(starttime);
            Date date2 = format2.parse(endtime);
            //填充条件对象
            DatePair datePair = new DatePair(date1, date2);
            ResLoadDateCondition dateCondition = new ResLoadDateCondition();
            dateCondition.addCondition("DATEPAIR", datePair);
            DeptCondition dept = null;
            if (!"".equals(departmentid) && departmentid != null)
            {
                if (dept == null)
                {
                    dept = new DeptCondition();
                }
                dept.addCondition("DEPTID", departmentid);
                if ("1".equals(containSub))
                {
                    dept.addCondition("INCSON", true);
                }
                else
                {
                    dept.addCondition("INCSON", false);
                }
            }

            // This follows the same steps as the department missing-timesheet handler, but runs
            // the working-time share report.
            DeptMonthResGSZBReport qr = new DeptMonthResGSZBReport();
            qr.addCondition(dateCondition);
            if(dept!=null){
                qr.addCondition(dept);
            }
            qr.setPage(start, limit);
            IResult cmdparaMap = qr.genReport(dbm);

            List jsonKey = new ArrayList();
            jsonKey.add("deptname");
            jsonKey.add("owner");
            // As above, monthlength 2 yields TIMESHEET0 and TIMESHEET1 after deptname and owner.
            for (int i = 0; i < monthlength; i++)
            {
                jsonKey.add("TIMESHEET" + i);
            }
            retMap.put("jsonStr", cmdparaMap.getJSonResult(jsonKey));
            retMap.put("pagerecnum", qr.getPageRecNum() + "");
        }
        catch (Exception e)
        {
            e.printStackTrace();
            retMap.put("errorMsg", e);
            cr.setIsException(true);
            cr.setErrorCode(e.getMessage());
            cr.setRetMsg(e.getMessage());

        }
        return retMap;
    }

    /**
     * Writes the whole string and then closes the writer, so nothing more can be written to this
     * response; IO errors propagate to the caller.
     */
    private void Write2Page(String str, HttpServletResponse response) throws IOException
    {
        PrintWriter pw = response.getWriter();
        pw.write(str);
        pw.close();
    }

    /**
     * Must run before any request parameter is read, because the servlet container decodes
     * parameters with the encoding set at that time. UTF-8 is always supported, so the catch only
     * prints the trace.
     */
    private void setCharSet(HttpServletRequest request)
    {
        try
        {
            request.setCharacterEncoding("utf-8");
        }
        catch (UnsupportedEncodingException e)
        {
            e.printStackTrace();
        }
    }

    /**
     * Checks run in order: missing response, fail flag, exception flag. The first one that holds
     * sets errorMessage and makes the method return true.
     */
    private boolean isError(CommandResponse res, HttpServletRequest request)
    {
        boolean isError = false;
        // The !isError guards stop later checks from dereferencing a null res and from overwriting
        // an earlier message.
        if (!isError && res == null)
        {
            request.setAttribute("errorMessage", "没有完成调用");
            isError = true;
        }
        if (!isError && res.getFailFlag())
        {
            request.setAttribute("errorMessage", "调用错误信息!" + res.getRetMsg());
            isError = true;
        }
        if (!isError && res.getIsException())
        {
            request.setAttribute("errorMessage", "调用异常信息!" + res.getRetMsg());
            isError = true;
        }
        return isError;
    }
}
