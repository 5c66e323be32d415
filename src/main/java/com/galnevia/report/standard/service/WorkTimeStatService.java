/*
 * Serves work-time statistic reports built from timesheet data. service reads the action name and
 * passes the request's data map to one of four private builders. Each builder turns form fields
 * into condition objects, runs one paged report through the inherited dbm, and returns a map
 * holding the JSON rows and the page record count. The builders share no state apart from dbm, and
 * each call creates its own formats, conditions and report. A builder catches its own errors and
 * flags them on the same response that service then fills with the builder's map.
 */
package com.galnevia.report.standard.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DatePair;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.report.condition.CommonActivityCondition;
import com.galnevia.report.condition.DeptCondition;
import com.galnevia.report.condition.ProjectCondition;
import com.galnevia.report.condition.ResCondition;
import com.galnevia.report.condition.TimesheetDateDayCondition;
import com.galnevia.report.condition.TimesheetStatCondition;
import com.galnevia.report.org.TimesheetCommonReport;
import com.galnevia.report.org.TimesheetPJResourceReport;
import com.galnevia.report.org.TimesheetProjectReport;
import com.galnevia.report.org.TimesheetResourceReport;
import com.galnevia.report.result.inf.IResult;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * The four builders follow one pattern. They differ in which report class they use, which
 * condition carries the department filter, and which columns they export.
 */
public class WorkTimeStatService extends GenReportService{
	private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());
	
	/**
	 * Action names are matched exactly and case-sensitively. An unknown name matches no branch, so
	 * the response is returned with no data set and no exception flag. A null name throws at the
	 * first equals and lands in the catch below.
	 */
	@Override
	public CommandResponse service(Command cmd) throws CommandException{
        CommandRequest req = (CommandRequest)cmd;
        CommandResponse rsp = new CommandResponse();
        
        req.getUserInfo();
        
        /*********************开始业务逻辑处理**************************/        
        String actionName = req.getActionName();

        // The raw request map goes to the builder unchanged, and each builder casts its values to
        // String. A non-String value therefore throws ClassCastException inside that builder's
        // try.
        HashMap mapData = req.getData();
        // retData is filled only in the catch below. A successful call sends the builder's own map
        // instead.
        HashMap retData = new HashMap();
        try {
            if (actionName.equals("getWorkTimeStatProjectData")) {
                // The builder gets rsp so it can set the error fields itself. Its map is then set
                // as the data even when it holds only "errorMsg".
                HashMap data = getWorkTimeStatProjectData(mapData, rsp);
                rsp.setData(data);
            }
            else if (actionName.equals("getWorkTimeStatResourceData")){
                HashMap data = getWorkTimeStatResourceData(mapData, rsp);
                rsp.setData(data);
            }
            else if (actionName.equals("getWorkTimeStatCommonData")){
                HashMap data = getWorkTimeStatCommonData(mapData, rsp);
                rsp.setData(data);
            }
            else if (actionName.equals("getProjectWorkTimeStatResourceData")){
                HashMap data = getProjectWorkTimeStatResourceData(mapData, rsp);
                rsp.setData(data);
            }
            
        } catch (Exception e) {
            // Only exceptions that escape the builders reach this block. Each builder catches its
            // own errors and sets the exception flag and message on the response itself.
            retData.put("errorMsg", e);
            rsp.setData(retData);
            rsp.setIsException(true);
            rsp.setErrorCode(e.getMessage());
            rsp.setRetMsg(e.getMessage());
        }
        return rsp;
    }
    
    /**
     * 根据项目查询工时信息统计信息
     * @param data
     * @return
     */
    private HashMap getWorkTimeStatProjectData(HashMap data, CommandResponse rsp) {
        // Builds the per-project report. It expects "starttime" and "endtime" as yyyy-MM-dd and
        // "start" and "limit" as integer strings. A missing or malformed value throws inside the
        // try, and the error is set on the response.
        HashMap retData = new HashMap();
        // Every step, from reading fields to exporting JSON, sits in one try. The first failure
        // skips the rest, so the returned map lacks "pagerecnum" and usually "jsonStr" as well.
        try{
            String starttimestr = (String)data.get("starttime");
            String endtimestr = (String)data.get("endtime");
            // projectname and projectcode are passed on as read, null or empty. How they filter is
            // left to ProjectCondition.
            String projectname = (String)data.get("projectname");
            String projectcode = (String)data.get("projectcode");
            String deptid = (String)data.get("departmentid");
            String isincsun = (String)data.get("containsub");
            String status = (String)data.get("timesheetexamine");
            int startRec = Integer.parseInt((String)data.get("start"));
            int limit = Integer.parseInt((String)data.get("limit"));
            
            //解析日期 不带时分秒 进行比较
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Both formats use the same day-only pattern. SimpleDateFormat is lenient by default,
            // so a month of 13 rolls into the following year instead of failing.
            SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd");
            // parse(String) reads from the start of the text and ignores anything after the day,
            // such as a time part. A null or non-date string throws ParseException.
            Date starttime = dateFormat.parse(starttimestr);
            Date endtime = datetimeFormat.parse(endtimestr);
            
            // The pair is built as parsed, with no check that the start comes before the end.
            DatePair datePair = new DatePair(starttime, endtime);
            TimesheetDateDayCondition timesheetDateDayCondition = new TimesheetDateDayCondition();
            timesheetDateDayCondition.addCondition("DATEPAIR", datePair);
            
            TimesheetStatCondition timesheetStatCondition = null;
            // The status filter is attached only when "timesheetexamine" is non-empty.
            // "".equals(null) is false, so a null value reaches the null check instead of
            // throwing.
            if(!"".equals(status) && status != null){
                if(timesheetStatCondition ==null)timesheetStatCondition = new TimesheetStatCondition();
                timesheetStatCondition.addCondition("STAT", status);
            }
            
            // deptcond stays null when "departmentid" is null or empty. The inner null check below
            // always passes on entry.
            DeptCondition deptcond = null;
            if(!"".equals(deptid) && deptid != null){
                if (deptcond == null)
    			{
    				deptcond = new DeptCondition();
    			}
                deptcond.addCondition("DEPTID", deptid);
                // Only the exact string "1" sets INCSON to true. Any other value, including null,
                // sets it to false.
                if ("1".equals(isincsun)) {
                    deptcond.addCondition("INCSON", true);

                } else {
                    deptcond.addCondition("INCSON", false);
                }
            }
            
            ProjectCondition projectCondition = new ProjectCondition();
            // deptcond may be null here, and it is still added under "DEPT". In this report the
            // department filter applies to the project, not to the resource.
            projectCondition.addCondition("DEPT", deptcond);
            projectCondition.addCondition("NAME", projectname);
            projectCondition.addCondition("CODE", projectcode);
            
            TimesheetProjectReport trpt = new TimesheetProjectReport();
            
            // Conditions are added in this order: date range, optional status, then project. The
            // same order is used in every builder of this class.
            trpt.addCondition(timesheetDateDayCondition);
            if(timesheetStatCondition!=null){
                trpt.addCondition(timesheetStatCondition);
            }
            trpt.addCondition(projectCondition);
            
            // 设置分页信息
            trpt.setPage(startRec, limit);
            // dbm is the database handle inherited from GenReportService. The paging set above
            // limits which rows genReport returns.
            IResult rst = trpt.genReport(dbm);
            
            // This list sets which result columns go into the JSON and in what order, starting
            // with the project fields. It lists ten names.
            List colList = new ArrayList();
            colList.add("pjname");
            colList.add("pjcode");
            colList.add("pjdept");
            colList.add("resname");
            colList.add("rescode");
            colList.add("deptname");
            colList.add("stat");
            colList.add("valwork");
            colList.add("overwork");
            colList.add("totalwork");
            
            // 使用JSon转化器返回
            retData.put("jsonStr", rst.getJSonResult(colList));
            
            // 记录分页大小
            retData.put("pagerecnum", trpt.getPageRecNum()+"");
            
        }catch(Exception e){
            // The stack trace is printed and the exception is also stored in the map. The same
            // message is used as both the error code and the return message.
            e.printStackTrace();
            retData.put("errorMsg", e);
            rsp.setIsException(true);
            rsp.setErrorCode(e.getMessage());
            rsp.setRetMsg(e.getMessage());
        }
        return retData;
    }

    /**
     * 根据资源查询工时信息统计信息
     * @param data
     * @return
     */
    private HashMap getWorkTimeStatResourceData(HashMap data, CommandResponse rsp) {
        // Works like the project builder but filters on resource. The department condition is
        // attached to ResCondition under "RESDEPT" instead of to a project condition.
        HashMap retData = new HashMap();
        try{
            String starttimestr = (String)data.get("starttime");
            String endtimestr = (String)data.get("endtime");
            String resourcename = (String)data.get("resourcename");
            String resourcecode = (String)data.get("resourcecode");
            String deptid = (String)data.get("departmentid");
            String isincsun = (String)data.get("containsub");
            String status = (String)data.get("timesheetexamine");
            int startRec = Integer.parseInt((String)data.get("start"));
            int limit = Integer.parseInt((String)data.get("limit"));
            
            //解析日期 不带时分秒 进行比较
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Same lenient day-only parsing as in the project builder. Both dates are required,
            // and a null string throws.
            Date starttime = dateFormat.parse(starttimestr);
            Date endtime = datetimeFormat.parse(endtimestr);
            
            DatePair datePair = new DatePair(starttime, endtime);
            TimesheetDateDayCondition timesheetDateDayCondition = new TimesheetDateDayCondition();
            timesheetDateDayCondition.addCondition("DATEPAIR", datePair);
            
            TimesheetStatCondition timesheetStatCondition = null;
            if(!"".equals(status) && status != null){
                if(timesheetStatCondition ==null)timesheetStatCondition = new TimesheetStatCondition();
                timesheetStatCondition.addCondition("STAT", status);
            }
            
            DeptCondition deptcond = null;
            // Same department rule: no DeptCondition unless "departmentid" is non-empty, with
            // INCSON true only for "1".
            if(!"".equals(deptid) && deptid != null){
                if (deptcond == null)
    			{
    				deptcond = new DeptCondition();
    			}
                deptcond.addCondition("DEPTID", deptid);
                if ("1".equals(isincsun)) {
                    deptcond.addCondition("INCSON", true);

                } else {
                    deptcond.addCondition("INCSON", false);
                }
            }
            
            // RESDEPT receives a null deptcond when no department was given. RESNAME and RESCODE
            // are passed as read.
            ResCondition resCond = new ResCondition();
            resCond.addCondition("RESDEPT", deptcond);
            resCond.addCondition("RESNAME", resourcename);
            resCond.addCondition("RESCODE", resourcecode);
            
            TimesheetResourceReport trpt = new TimesheetResourceReport();
            
            trpt.addCondition(timesheetDateDayCondition);
            if(timesheetStatCondition!=null){
                trpt.addCondition(timesheetStatCondition);
            }
            // The resource condition replaces the project condition used by the project builder.
            // The date and status conditions come first as before.
            trpt.addCondition(resCond);
            
            // 设置分页信息
            trpt.setPage(startRec, limit);
            IResult rst = trpt.genReport(dbm);
            
            // Same ten columns as the project report, but with the resource fields first.
            List colList = new ArrayList();
            colList.add("resname");
            colList.add("rescode");
            colList.add("deptname");
            colList.add("pjname");
            colList.add("pjcode");
            colList.add("pjdept");
            colList.add("stat");
            colList.add("valwork");
            colList.add("overwork");
            colList.add("totalwork");
            
            // 使用JSon转化器返回
            retData.put("jsonStr", rst.getJSonResult(colList));
            
            // 记录分页大小
            retData.put("pagerecnum", trpt.getPageRecNum()+"");
            
        }catch(Exception e){
            e.printStackTrace();
            retData.put("errorMsg", e);
            rsp.setIsException(true);
            rsp.setErrorCode(e.getMessage());
            rsp.setRetMsg(e.getMessage());
        }
        return retData;
    }
    
    /**
     * 统计公共活动
     * @param data
     * @return
     */
    private HashMap getWorkTimeStatCommonData(HashMap data, CommandResponse rsp) {
        // Counts time on common activities. There is no department or resource filter, only a name
        // match, the date range and an optional status.
        HashMap retData = new HashMap();
        try{
            String starttimestr = (String)data.get("starttime");
            String endtimestr = (String)data.get("endtime");
            String commonname = (String)data.get("commonname");
            String status = (String)data.get("timesheetexamine");
            int startRec = Integer.parseInt((String)data.get("start"));
            int limit = Integer.parseInt((String)data.get("limit"));
            
            //解析日期 不带时分秒 进行比较
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd");
            Date starttime = dateFormat.parse(starttimestr);
            Date endtime = datetimeFormat.parse(endtimestr);
            
            DatePair datePair = new DatePair(starttime, endtime);
            TimesheetDateDayCondition timesheetDateDayCondition = new TimesheetDateDayCondition();
            timesheetDateDayCondition.addCondition("DATEPAIR", datePair);
            
            CommonActivityCondition commonCondition = new CommonActivityCondition();
            // "commonname" is stored under "TKNAME" as read, null or empty.
            commonCondition.addCondition("TKNAME", commonname);
            
            TimesheetStatCondition timesheetStatCondition = null;
            if(!"".equals(status) && status != null){
                if(timesheetStatCondition ==null)timesheetStatCondition = new TimesheetStatCondition();
                timesheetStatCondition.addCondition("STAT", status);
            }
            
            TimesheetCommonReport trpt = new TimesheetCommonReport();
            
            trpt.addCondition(timesheetDateDayCondition);
            if(timesheetStatCondition!=null){
                trpt.addCondition(timesheetStatCondition);
            }
            // The activity condition is added last, after the date range and the optional status.
            trpt.addCondition(commonCondition);
            
            // 设置分页信息
            trpt.setPage(startRec, limit);
            IResult rst = trpt.genReport(dbm);
            
            // Exports only six columns. valwork and overwork are not among them, so the JSON for
            // this report holds totalwork only.
            List colList = new ArrayList();
            colList.add("pjname");
            colList.add("resname");
            colList.add("rescode");
            colList.add("deptname");
            colList.add("stat");
            colList.add("totalwork");
            
            // 使用JSon转化器返回
            retData.put("jsonStr", rst.getJSonResult(colList));
            
            // 记录分页大小
            retData.put("pagerecnum", trpt.getPageRecNum()+"");
            
        }catch(Exception e){
            e.printStackTrace();
            retData.put("errorMsg", e);
            rsp.setIsException(true);
            rsp.setErrorCode(e.getMessage());
            rsp.setRetMsg(e.getMessage());
        }
        return retData;
    }
    
    /**
     * 根据项目查询工时信息统计信息
     * @param data
     * @return
     */
    private HashMap getProjectWorkTimeStatResourceData(HashMap data, CommandResponse rsp) {
        // Lists resources for one project selected by numeric id. The resource name, code and
        // department filters narrow that project's rows.
        HashMap retData = new HashMap();
        try{
            String starttimestr = (String)data.get("starttime");
            String endtimestr = (String)data.get("endtime");
            String resourcename = (String)data.get("resourcename");
            String resourcecode = (String)data.get("resourcecode");
            String projectid = (String)data.get("projectid");
            String deptid = (String)data.get("departmentid");
            String isincsun = (String)data.get("containsub");
            String status = (String)data.get("timesheetexamine");
            int startRec = Integer.parseInt((String)data.get("start"));
            int limit = Integer.parseInt((String)data.get("limit"));
            
            //解析日期 不带时分秒 进行比较
            SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd");
            SimpleDateFormat datetimeFormat = new SimpleDateFormat("yyyy-MM-dd");
            // Same lenient day-only parsing and required dates as in the other builders.
            Date starttime = dateFormat.parse(starttimestr);
            Date endtime = datetimeFormat.parse(endtimestr);
            
            DatePair datePair = new DatePair(starttime, endtime);
            TimesheetDateDayCondition timesheetDateDayCondition = new TimesheetDateDayCondition();
            timesheetDateDayCondition.addCondition("DATEPAIR", datePair);
            
            TimesheetStatCondition timesheetStatCondition = null;
            if(!"".equals(status) && status != null){
                if(timesheetStatCondition ==null)timesheetStatCondition = new TimesheetStatCondition();
                timesheetStatCondition.addCondition("STAT", status);
            }
            
            DeptCondition deptcond = null;
            // The department filter is built as before but is attached to the resource condition
            // below, not to the project.
            if(!"".equals(deptid) && deptid != null){
                if (deptcond == null)
    			{
    				deptcond = new DeptCondition();
    			}
                deptcond.addCondition("DEPTID", deptid);
                if ("1".equals(isincsun)) {
                    deptcond.addCondition("INCSON", true);

                } else {
                    deptcond.addCondition("INCSON", false);
                }
            }
            
            ProjectCondition projectCondition = new ProjectCondition();
            // parseInt throws on a null, empty or non-numeric id such as "12a", and the catch
            // below reports it on the response.
            projectCondition.addCondition("ID", Integer.parseInt(projectid));
            
            // The department condition sits under RESDEPT, so it restricts resources, while the
            // project is fixed by id alone.
            ResCondition resCond = new ResCondition();
            resCond.addCondition("RESDEPT", deptcond);
            resCond.addCondition("RESNAME", resourcename);
            resCond.addCondition("RESCODE", resourcecode);
            
            TimesheetPJResourceReport trpt = new TimesheetPJResourceReport();
            
            trpt.addCondition(timesheetDateDayCondition);
            if(timesheetStatCondition!=null){
                trpt.addCondition(timesheetStatCondition);
            }
            // Both the project and resource conditions are added, after the date range and the
            // optional status.
            trpt.addCondition(projectCondition);
            trpt.addCondition(resCond);
            
            // 设置分页信息
            trpt.setPage(startRec, limit);
            IResult rst = trpt.genReport(dbm);
            
            // Same ten columns and order as the resource report.
            List colList = new ArrayList();
            colList.add("resname");
            colList.add("rescode");
            colList.add("deptname");
            colList.add("pjname");
            colList.add("pjcode");
            colList.add("pjdept");
            colList.add("stat");
            colList.add("valwork");
            colList.add("overwork");
            colList.add("totalwork");
            
            // 使用JSon转化器返回
            retData.put("jsonStr", rst.getJSonResult(colList));
            
            // 记录分页大小
            retData.put("pagerecnum", trpt.getPageRecNum()+"");
            
        }catch(Exception e){
            e.printStackTrace();
            retData.put("errorMsg", e);
            rsp.setIsException(true);
            rsp.setErrorCode(e.getMessage());
            rsp.setRetMsg(e.getMessage());
        }
        return retData;
    }
}
