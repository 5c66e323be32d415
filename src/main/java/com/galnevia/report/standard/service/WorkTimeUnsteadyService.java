/*
 * Serves a project-name lookup and two reports that count timesheet entries by status, each
 * selected by the request's action name. The count reports use TimesheetActionReport with no date
 * range and no paging. Their result map carries only "jsonStr", with the stat, num and scale
 * columns. As in the statistic service, each handler catches its own errors and flags them on the
 * shared response.
 */
package com.galnevia.report.standard.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.report.condition.DeptCondition;
import com.galnevia.report.condition.ProjectCondition;
import com.galnevia.report.condition.ResCondition;
import com.galnevia.report.condition.TimesheetStatCondition;
import com.galnevia.report.org.TimesheetActionReport;
import com.galnevia.report.result.inf.IResult;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class WorkTimeUnsteadyService extends GenReportService{
	private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());
	
	/**
	 * Dispatch works as in the statistic service. An unmatched action name returns a response with
	 * no data and no error flag.
	 */
	@Override
	public CommandResponse service(Command cmd) throws CommandException{
        CommandRequest req = (CommandRequest)cmd;
        CommandResponse rsp = new CommandResponse();
        
        req.getUserInfo();
        
        /*********************开始业务逻辑处理**************************/        
        String actionName = req.getActionName();

        HashMap mapData = req.getData();
        HashMap retData = new HashMap();
        try {
            if (actionName.equals("getProjectName")) {
                HashMap data = getProjectName(mapData, rsp);
                rsp.setData(data);
            }
            else if (actionName.equals("getWorkTimeUnsteadyData")){
                HashMap data = getWorkTimeUnsteadyData(mapData, rsp);
                rsp.setData(data);
            }
            else if (actionName.equals("getWorkTimeUnsteadyProjectData")){
                HashMap data = getWorkTimeUnsteadyProjectData(mapData, rsp);
                rsp.setData(data);
            }
            
        } catch (Exception e) {
            // Only exceptions that escape the handlers reach here. Handler failures set
            // isException on the response themselves.
            retData.put("errorMsg", e);
            rsp.setData(retData);
            rsp.setIsException(true);
            rsp.setErrorCode(e.getMessage());
            rsp.setRetMsg(e.getMessage());
        }
        return rsp;
    }
    
    /**
     * Returns a map whose "projectname" is the stored name, or "" when the id is missing, not all
     * digits, or finds no name. For example, "12a" fails the pattern, so no query runs and the
     * result is "".
     */
    private HashMap getProjectName(HashMap data, CommandResponse rsp) {
        HashMap retData = new HashMap();
        String projectid = (String)data.get("projectid");
        try{
            // 项目编号只由数字组成，其他取值不对应任何项目
            String projectName = null;
            // matches tests the whole string, and "\\d+" needs at least one digit, so "" is
            // rejected as well as null.
            if(projectid != null && projectid.matches("\\d+")){
                // The id is placed in the SQL text as a quoted string literal. Only digit-only
                // values reach this line.
                projectName = dbm.executeQueryString("select projectname from pj_baseinfo where projectid='" + projectid + "'");
            }
            // A null result from the query and a skipped query both become "". The caller
            // therefore always gets a String for "projectname" unless an exception occurs.
            if(projectName == null){
                projectName = "";
            }
            retData.put("projectname", projectName);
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
     * 按项目不稳定项统计
     * @param data
     * @return
     */
    private HashMap getWorkTimeUnsteadyData(HashMap data, CommandResponse rsp) {
        // Counts entries per status with project filters by name, code and department, plus a
        // resource-name filter. There is no date range.
        HashMap retData = new HashMap();
        try{
            String projectname = (String)data.get("projectname");
            String projectcode = (String)data.get("projectcode");
            String resourcename = (String)data.get("resourcename");
            String deptid = (String)data.get("departmentid");
            String isincsun = (String)data.get("containsub");
            String status = (String)data.get("timesheetexamine");
            
            ResCondition resCondition = new ResCondition();
            // resourcename is stored under "RESNAME" as read, null or empty.
            resCondition.addCondition("RESNAME", resourcename);
            
            TimesheetStatCondition timesheetStatCondition = null;
            if(!"".equals(status) && status != null){
                if(timesheetStatCondition ==null)timesheetStatCondition = new TimesheetStatCondition();
                timesheetStatCondition.addCondition("STAT", status);
            }
            
            DeptCondition deptcond = null;
            // deptcond stays null unless "departmentid" is non-empty. It is then attached to the
            // project condition, and INCSON is true only for "1".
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
            projectCondition.addCondition("DEPT", deptcond);
            projectCondition.addCondition("NAME", projectname);
            projectCondition.addCondition("CODE", projectcode);
            
            // No setPage is called, so genReport is not given a page, and no "pagerecnum" is put
            // in the map.
            TimesheetActionReport trpt = new TimesheetActionReport();
            
            // The resource condition is added first here, then the optional status, then the
            // project condition.
            trpt.addCondition(resCondition);
            if(timesheetStatCondition!=null){
                trpt.addCondition(timesheetStatCondition);
            }
            trpt.addCondition(projectCondition);
            
            IResult rst = trpt.genReport(dbm);
            
            // Only three columns are exported: the status, its count num, and scale.
            List colList = new ArrayList();
            colList.add("stat");
            colList.add("num");
            colList.add("scale");
            
            // 使用JSon转化器返回
            retData.put("jsonStr", rst.getJSonResult(colList));
            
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
     * 按项目不稳定项统计
     * @param data
     * @return
     */
    private HashMap getWorkTimeUnsteadyProjectData(HashMap data, CommandResponse rsp) {
        // Gives the same per-status counts for one project chosen by id, with no department
        // filter. A null or non-numeric "projectid" makes parseInt throw and leaves no "jsonStr".
        HashMap retData = new HashMap();
        try{
            String projectid = (String)data.get("projectid");
            String resourcename = (String)data.get("resourcename");
            String status = (String)data.get("timesheetexamine");
            
            ResCondition resCondition = new ResCondition();
            resCondition.addCondition("RESNAME", resourcename);
            
            TimesheetStatCondition timesheetStatCondition = null;
            if(!"".equals(status) && status != null){
                if(timesheetStatCondition ==null)timesheetStatCondition = new TimesheetStatCondition();
                timesheetStatCondition.addCondition("STAT", status);
            }
            
            ProjectCondition projectCondition = new ProjectCondition();
            projectCondition.addCondition("ID", Integer.parseInt(projectid));
            
            TimesheetActionReport trpt = new TimesheetActionReport();
            
            trpt.addCondition(resCondition);
            if(timesheetStatCondition!=null){
                trpt.addCondition(timesheetStatCondition);
            }
            // The project condition, fixed by id, is added last, after the resource and optional
            // status conditions.
            trpt.addCondition(projectCondition);
            
            IResult rst = trpt.genReport(dbm);
            
            List colList = new ArrayList();
            colList.add("stat");
            colList.add("num");
            colList.add("scale");
            
            // 使用JSon转化器返回
            retData.put("jsonStr", rst.getJSonResult(colList));
            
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
