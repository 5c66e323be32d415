/*
 * Serves a monthly per-resource report screen through three actions. The first fills the
 * start-month, end-month and resource-type choices, the second returns the header months, and the
 * third runs the paged report. Month choices arrive as integer offsets back from the current
 * month, and getColumn and getft both read an offset n as the month n+1 before now. So the headers
 * and the queried date range cover the same months. Each handler catches its own errors, marks the
 * shared response failed and still returns whatever map it had built.
 */
package com.galnevia.report.standard.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DatePair;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.report.condition.DeptCondition;
import com.galnevia.report.condition.ResCondition;
import com.galnevia.report.condition.ResLoadDateCondition;
import com.galnevia.report.org.MonthResBHDReport;
import com.galnevia.report.result.inf.IResult;
import com.galnevia.report.standard.dao.WorkItemReportDAO;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

public class MonthResBHDReportService extends AbstractService
{
    private static ILogger log = LoggerManager.getInstance().create(MonthResBHDReportService.class.getName());
    /**
     * 业务动作的总入口函数
     * 
     * @param request
     *            请求报文
     * @return 响应报文，是service后的结果
     */
    public CommandResponse service(Command request) throws CommandException
    {
        CommandRequest req = (CommandRequest) request;

        CommandResponse res = new CommandResponse();

        String actionName = req.getActionName();

        HashMap paraMap = req.getData();

        // Parsed before the try block, so a non-numeric user id leaves service as a
        // NumberFormatException instead of being reported through the response.
        int userId = Integer.parseInt(req.getUserInfo().getUserID());

        WorkItemReportDAO dao = new WorkItemReportDAO();
        try
        {
            // Dispatch is by exact action name; an unrecognized name falls through with no data
            // set and no failure flag.
            if (actionName.equals("initMonthResBHDReportCon"))
            {
                // 获取初始时的所有三个下拉框的数据
                res.setData(getMonthResBHDReportConDate(paraMap, res));
            }
            else if (actionName.equals("initMonthResBHDReport"))
            {
                // 获取综合查询日期差列明细报表
                res.setData(getMonthResBHDReportDate(paraMap, res));
            }
            else if (actionName.equals("getColumn"))
            {
                // 获取综合查询日期差列明细报表的列数据
                res.setData(getColumn(paraMap, res));
            }
        }
        // 各中异常集中在此统一处理
        catch (Exception e)
        {
            // The handlers catch their own exceptions and set these same fields on res, so the
            // response ends up marked failed either way.
            res.setRetMsg(e.getMessage());
            res.setFailFlag(true);
        }
        return res;
    }

    /**
     * 获取综合查询日期差列明细的column数据
     * 
     * @param paraMap
     * @param res
     * @return
     */
    public HashMap getColumn(HashMap paraMap, CommandResponse res)
    {
        HashMap<String, String> map = new HashMap<String, String>();
        StringBuffer mstr = new StringBuffer("");
        try
        {
            // A missing key makes toString() throw, which lands in the catch below; an empty map
            // is returned and res is marked failed.
            String starttime = paraMap.get("starttime").toString();
            String endtime = paraMap.get("endtime").toString();

            // Offsets are shifted by one so that offset 0 means the previous month, not the
            // current one. Example: starttime "2" and endtime "0" give start 3 and end 1, so the
            // loop emits the months three, two and one before now, oldest first, as "a,b,c," with
            // a trailing comma. If starttime is below endtime the loop never runs and column is
            // empty.
            int start = Integer.parseInt(starttime) + 1;
            int end = Integer.parseInt(endtime) + 1;

            SimpleDateFormat dateY = new SimpleDateFormat("yyyy-MM");
            for (int j = start ; j >= end; j--)
            {
                // A fresh Calendar on each pass keeps every step relative to now; Calendar.add
                // rolls the year back when the month passes January.
                Calendar cal = Calendar.getInstance();
                cal.add(Calendar.MONTH, -j);
                mstr.append(dateY.format(DateUtil2.getFirstDayOfMonth(cal.getTime()))).append(",");
            }
            map.put("column", mstr.toString());
        }
        catch (Exception e1)
        {
            e1.printStackTrace();
            res.setRetMsg(e1.getMessage());
            res.setFailFlag(true);
        }
        return map;
    }

    /**
     * 获取综合查询日期差列明细报表
     * 
     * @param paraMap
     * @param res
     * @return map
     */
    public HashMap getMonthResBHDReportDate(HashMap paraMap, CommandResponse res)
    {
        HashMap hashMap = new HashMap();
        try
        {
            String starttime = (String) paraMap.get("starttime");
            String containOlsTr = (String) paraMap.get("isShowResType");
            String endtime = (String) paraMap.get("endtime");
            String name = (String) paraMap.get("ressourcename");
            String departmentid = (String) paraMap.get("departmentid");
            String containSub = (String) paraMap.get("containsub");
            String resourcetypeid = (String) paraMap.get("resourcetypeid");
            int start = Integer.parseInt((String) paraMap.get("start"));
            int limit = Integer.parseInt((String) paraMap.get("limit"));

            MonthResBHDReport qr = new MonthResBHDReport();

            //设置部门
            DeptCondition dp = new DeptCondition();
            // Blank or "0" means no department filter; otherwise the id must be numeric, or
            // Integer.valueOf throws into the catch.
            if (departmentid != null && departmentid.trim().length() != 0 && !"0".equals(departmentid))
            {
                dp.addCondition("DEPTID", Integer.valueOf(departmentid));
                // The department's sequence key is looked up and stored under SEQKEY, next to the
                // id and the include-subdepartments flag, which is true only for containsub "1".
                String seqkey = dbm.executeQueryString(
                        "select dd.sequencekey from dpt_department dd where dd.departmentid = " + departmentid);
                dp.addCondition("INCSON", containSub.equals("1") ? true : false);
                dp.addCondition("SEQKEY", seqkey);
            }
            
            //设置人员
            ResCondition rc = new ResCondition();
            if (departmentid != null && departmentid.trim().length() != 0 && !"0".equals(departmentid))
            {
                // The department filter reaches the report only through the resource condition; dp
                // itself is never added to qr.
                rc.addCondition("RESDEPT", dp);
            }
          
            if (name != null && name.trim().length() != 0)
            {
                rc.addCondition("RESNAME", name);
            }
            
            // The resource type filter applies only when isShowResType is "2"; for any other value
            // resourcetypeid is ignored.
            if (resourcetypeid != null && resourcetypeid.trim().length() != 0 && "2".equals(containOlsTr))
            {
                rc.addCondition("RESTYPE", resourcetypeid);
            }
            
            //设置日期
            ResLoadDateCondition rldc = new ResLoadDateCondition();

            Date dateFrom = null;
            Date dateTo = null;
            DatePair datev = null;
            HashMap map2 = new HashMap();
            
            //设置日期查询
            map2 = getft(starttime, endtime);
            dateFrom = (Date) map2.get("df");
            dateTo = (Date) map2.get("dt");
            datev = new DatePair(dateFrom, dateTo);
            rldc.addCondition("DATEPAIR", datev);

            qr.addCondition(rc);
            qr.addCondition(rldc);
            qr.setPage(start, limit);
            IResult cmdparaMap = qr.genReport(dbm);

            List jsonKey = new ArrayList();
            jsonKey.add("resname");
            jsonKey.add("deptname");
            jsonKey.add("restype");
            // The loop below is inclusive, so it yields monthNum+1 keys. Example: starttime "2"
            // and endtime "0" give monthNum 2 and keys TIMESHEET0 to TIMESHEET2. That matches the
            // three columns getColumn returns for the same inputs.
            int monthNum = Integer.parseInt(starttime) - Integer.parseInt(endtime);
            for (int i = 0; i <= monthNum; i++)
            {
                jsonKey.add("TIMESHEET" + i);
            }

            hashMap.put("jsonStr", cmdparaMap.getJSonResult(jsonKey));
            // count holds monthNum, which is one less than the number of month columns.
            hashMap.put("total", qr.getPageRecNum());
            hashMap.put("count", monthNum);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            res.setRetMsg(e.getMessage());
            res.setFailFlag(true);
        }
        return hashMap;

    }

    /**
     * 初始化综合查询日期差列明细报表
     * 
     * @param paraMap
     * @param res
     * @return map
     */
    public HashMap getMonthResBHDReportConDate(HashMap paraMap, CommandResponse res)
    {
        HashMap cmdMap = new HashMap();
        try
        {
            // Null results are replaced with empty collections, so the response always carries all
            // three keys.
            List monthListfrom = getMonthListFrom();
            if (monthListfrom == null)
            {
                monthListfrom = new ArrayList();
            }
            cmdMap.put("monthListfrom", monthListfrom);

            List monthListto = getMonthListTo();
            if (monthListto == null)
            {
                monthListto = new ArrayList();
            }
            cmdMap.put("monthListto", monthListto);

            String sql = "select a.resourcetypeid,a.name from cfg_resourcetype a";
            Vector resTypeVector = dbm.executeQueryVector3(sql);
            if (resTypeVector == null)
            {
                resTypeVector = new Vector();
            }
            cmdMap.put("resTypeVector", resTypeVector);
        }
        catch (Exception e)
        {
            e.printStackTrace();
            res.setRetMsg(e.getMessage());
            res.setFailFlag(true);
        }

        return cmdMap;
    }

    /**
     * 获取起始日期的月份列表（当前月之前的13个月，由远到近）
     * 
     * @return List
     */
    public List getMonthListFrom()
    {
        List list = new ArrayList();
        SimpleDateFormat dateY = new SimpleDateFormat("yyyy-MM");

        //生成页面的时间跨度控制
        for (int j = 13; j > 0; j--)
        {
            // j runs from 13 down to 1, so the first entry is thirteen months back and the last is
            // the previous month; the current month is never offered.
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -j);
            list.add(dateY.format(DateUtil2.getFirstDayOfMonth(cal.getTime())));
        }
        return list;
    }

    /**
     * 获取截止日期的月份列表（当前月之前的13个月，由近到远）
     * 
     * @return List
     */
    public List getMonthListTo()
    {
        List list = new ArrayList();
        SimpleDateFormat dateY = new SimpleDateFormat("yyyy-MM");

        //生成页面的时间跨度控制
        for (int j = 1; j <= 13; j++)
        {
            Calendar cal = Calendar.getInstance();
            cal.add(Calendar.MONTH, -j);
            list.add(dateY.format(DateUtil2.getFirstDayOfMonth(cal.getTime())));
        }
        return list;
    }

    /**
     * 获取查询条件中的日期跨度
     * 
     * @return HashMap
     */
    public HashMap getft(String starttime, String endtime) throws ParseException
    {
        Date dateFrom = null;
        Date dateTo = null;
        HashMap resultMap = new HashMap();
        // 第starttime+1个月的1号
        Calendar calFrom = Calendar.getInstance();
        // Offset n moves back n+1 months, so starttime "0" starts the range on the first day of
        // the previous month.
        calFrom.add(Calendar.MONTH, -(Integer.valueOf(starttime) + 1));
        dateFrom = DateUtil2.getFirstDayOfMonth(calFrom.getTime());
        // 第endtime+1个月的最后一天
        Calendar calTo = Calendar.getInstance();
        calTo.add(Calendar.MONTH, -(Integer.valueOf(endtime) + 1));
        // The end bound is the last day of its month, so equal offsets cover exactly one whole
        // month.
        dateTo = DateUtil2.getLastDayOfMonth(calTo.getTime());

        resultMap.put("df", dateFrom);
        resultMap.put("dt", dateTo);
        return resultMap;
    }
}
