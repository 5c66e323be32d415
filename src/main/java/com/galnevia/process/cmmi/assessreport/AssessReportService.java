/*
 * Dispatches assessment-report commands by action name to a DAO. It covers paged listing,
 * fetching, inserting, updating and deleting reports with their member lists, the same operations
 * for report bug entries, and an analysis query that gathers three lists for one project. Inputs
 * come from the request's data map, with numeric fields parsed from their string form. Results are
 * packed into a new HashMap set as the response data, usually with a status message. Failures
 * inside the dispatch become a failed response rather than a thrown exception.
 */
package com.galnevia.process.cmmi.assessreport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.cmmi.assessreport.dao.AssessReportDAO;
import com.galnevia.process.cmmi.assessreport.vo.AssessreportVO;
import com.galnevia.process.cmmi.assessreport.vo.AssessreportbugVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class AssessReportService extends AbstractService{
	private static ILogger log=LoggerManager.getInstance().create(AssessReportService.class.getName());
	@Override
	public CommandResponse service(Command command)throws CommandException {

		// The incoming command is cast without a check, so a command of another type throws
		// ClassCastException before any handling.
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();

		// get request info
		String actionName = request.getActionName();
		HashMap data = request.getData();
		String strusrid =request.getUserInfo().getUserID();
		// The user ID is parsed outside the try block, so a non-numeric ID throws
		// NumberFormatException to the caller instead of setting the fail flag.
		int usrid = Integer.parseInt(strusrid);
		
		// A new DAO is built for each call, and the page and row totals read below come from this
		// same instance.
		AssessReportDAO assessReportDAO = new AssessReportDAO();
			
		try{
			// Action names are compared case-sensitively. A name that matches no branch returns a
			// response on which this method sets no data and no fail flag.
			if(actionName.equals("getAssessreportList")){
                int projectID = Integer.parseInt(data.get("projectID").toString());
                int currentPage  = Integer.parseInt(data.get("currentPage").toString());
                int pageSize = Integer.parseInt(data.get("pageSize").toString());
				List reportList = assessReportDAO.getAssessreportList(dbm,projectID,currentPage,pageSize);
				HashMap reportmap = new HashMap();
				reportmap.put("accessList",reportList);
				
				//设置分页
				int pageTotal =assessReportDAO.getPageTotal();
				// The list has already been queried with the requested page before this clamp.
				// Asking for page 5 when pageTotal is 3 reports currentPage 3, and with zero pages
				// the reported page becomes 0.
				if (currentPage > pageTotal)
				currentPage = pageTotal;
				
				reportmap.put("pageTotal",new Integer(pageTotal));
				reportmap.put("currentPage",new Integer(currentPage));
				
				response.setData(reportmap);
				
				// The row total is read from the same DAO after the list query, so twelve rows
				// give the message "成功查询12条记录".
				response.setRetMsg("成功查询"+assessReportDAO.getRowTotal()+"条记录");
			}
			else if(actionName.equals("getassportVO")){
				int projectID = Integer.parseInt(data.get("projectID").toString());
				int assessreportid = Integer.parseInt(data.get("assessreportid").toString());
				AssessreportVO vo = assessReportDAO.getassportVO(dbm,projectID,assessreportid);
				List reportmembertList = assessReportDAO.getreportmember(dbm,projectID,assessreportid);
				
				HashMap reportmap = new HashMap();
				reportmap.put("vo",vo);
				reportmap.put("reportmembertList",reportmembertList);
				response.setData(reportmap);
				response.setRetMsg("成功查询");
			}else if(actionName.equals("insertassportVO")){
				// The member list must be an ArrayList or null, or the cast throws. It is handed
				// to the DAO together with the report VO.
				ArrayList reportmembertList = (ArrayList)data.get("reportmembertList");
				AssessreportVO vo = (AssessreportVO)data.get("vo");
				
				int projectID = Integer.parseInt(data.get("projectID").toString());
				
				int assessreportid = assessReportDAO.insertAssessreport(dbm,projectID,vo,reportmembertList);
				HashMap reportmap = new HashMap();
				// The new report ID is stored as a String rather than an Integer, so callers read
				// it as text.
				reportmap.put("assessreportid",assessreportid+"");
				response.setData(reportmap);
				response.setRetMsg("成功保存");
			}
			else if(actionName.equals("updateassportVO")){
				ArrayList reportmembertList = (ArrayList)data.get("reportmembertList");
				AssessreportVO vo = (AssessreportVO)data.get("vo");
				
				int projectID = Integer.parseInt(data.get("projectID").toString());
				int assessreportid = Integer.parseInt(data.get("assessreportid").toString());
				assessReportDAO.updateAssessreport(dbm,projectID,assessreportid,vo,reportmembertList);
				response.setData(new HashMap());
				response.setRetMsg("成功更新");
			}
			else if(actionName.equals("delassreport")){
				// For deletes the IDs arrive as a String array, so one call can remove several
				// reports. The success message counts array entries, not rows the DAO confirms
				// were deleted.
				String[] assid = (String[])data.get("assessreportid");
				int projectID = Integer.parseInt(data.get("projectID").toString());
				assessReportDAO.deleteAssessreport(dbm,projectID,assid);
				
				response.setData(new HashMap());
				response.setRetMsg("成功删除"+assid.length+"条记录");
			}else if(actionName.equals("getassreportbuglist")){
                int projectID = Integer.parseInt(data.get("projectID").toString());
                int currentPage  = Integer.parseInt(data.get("currentPage").toString());
                int pageSize = Integer.parseInt(data.get("pageSize").toString());
                // The bug list is paged the same way as the report list but filtered by one report
                // ID. The same clamp applies to currentPage below.
                int assessreportid = Integer.parseInt(data.get("assessreportid").toString());
				List bugList = assessReportDAO.getassreportbugList(dbm,projectID,currentPage,pageSize,assessreportid);
				HashMap bugmap = new HashMap();
				bugmap.put("accessbugList",bugList);
				//设置分页
				int pageTotal =assessReportDAO.getPageTotal();
				if (currentPage > pageTotal)
				currentPage = pageTotal;
				
				bugmap.put("pageTotal",new Integer(pageTotal));
				bugmap.put("currentPage",new Integer(currentPage));
				
				response.setData(bugmap);
			}else if(actionName.equals("getassreportbug")){
				int projectID = Integer.parseInt(data.get("projectID").toString());
				int bugID = Integer.parseInt(data.get("bugID").toString());
				AssessreportbugVO vo = assessReportDAO.getassreportbug(dbm,projectID,bugID);
				HashMap reportmap = new HashMap();
				reportmap.put("vo",vo);
				response.setData(reportmap);
			}else if(actionName.equals("insertassportbugVO")){
				ArrayList reportmembertList = (ArrayList)data.get("reportmembertList");
				AssessreportbugVO vo = (AssessreportbugVO)data.get("vo");			
				int projectID = Integer.parseInt(data.get("projectID").toString());
				assessReportDAO.insertassreportbug(dbm,projectID,vo);
				response.setData(new HashMap());
			}
			else if(actionName.equals("updateassportbugVO")){
				ArrayList reportmembertList = (ArrayList)data.get("reportmembertList");
				AssessreportbugVO vo = (AssessreportbugVO)data.get("vo");
				int projectID = Integer.parseInt(data.get("projectID").toString());
				assessReportDAO.updateassreportbug(dbm,projectID,vo);
				response.setData(new HashMap());
			}
			else if(actionName.equals("delassreportbug")){
				// Bug IDs also arrive as a String array, allowing several bugs to be deleted in
				// one request.
				String[] bugID = (String[]) data.get("bugID");
				int projectID = Integer.parseInt(data.get("projectID").toString());
				assessReportDAO.deleteassreportbug(dbm,projectID,bugID);
				
				response.setData(new HashMap());
			}
			else if(actionName.equals("getreportanalyse")){
				int projectID = Integer.parseInt(data.get("projectID").toString());
				// The three analysis queries run in sequence for the same project. A failure in
				// any of them skips setData, so no partial lists reach the response.
				List reportanalyselist = assessReportDAO.getreportanalyList(dbm,projectID);
				List buglist = assessReportDAO.getanalysetbugList(dbm,projectID);
				List productnamelist = assessReportDAO.getproductname(dbm,projectID);
				
				HashMap reportmap = new HashMap();
				reportmap.put("reportanalyselist",reportanalyselist);
				reportmap.put("productnamelist",productnamelist);
				reportmap.put("buglist",buglist);
				response.setData(reportmap);
			}
		} catch (Exception ex) {
			response.setRetMsg(ex.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}
}
