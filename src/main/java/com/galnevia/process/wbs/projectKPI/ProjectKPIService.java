/*
 * Dispatches KPI requests by action name: getPjKPI returns a project's KPI rows for one fiscal
 * year along with the year and quarter lists, insertPjKPI stores one value object under a newly
 * generated ID, and prepareInsert returns only the year and quarter lists. Each branch builds a
 * ProjectKPIDAO on the service's dbm, and an unknown action or a caught exception comes back as a
 * fail-flagged response carrying the message.
 */
package com.galnevia.process.wbs.projectKPI;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.earnanalysis.dao.EarnAnalysisDAO;
import com.galnevia.process.wbs.projectKPI.dao.ProjectKPIDAO;
import com.galnevia.process.wbs.projectKPI.vo.ProjectKPIVO;

import java.util.HashMap;
import java.util.List;

public class ProjectKPIService extends AbstractService  {

	private ILogger log = LoggerManager.getInstance().create(ProjectKPIService.class.getName());
	
	public ProjectKPIService() {
	    
	}
	
	@Override
	public CommandResponse service(Command cmd)throws CommandException
	{
		CommandRequest req = (CommandRequest)cmd; 
		CommandResponse rsp = new CommandResponse();
		String methodName = req.getActionName();
		HashMap reqData = req.getData();
		// 登录用户ID必须为数字, 否则直接抛出异常
		Integer.parseInt(req.getUserInfo().getUserID());
		
		try{
			
			if (methodName.equals("getPjKPI")) {
			    ProjectKPIDAO pkDAO = new ProjectKPIDAO(dbm);
			    EarnAnalysisDAO eaDAO = new EarnAnalysisDAO();
			    
				String fiscalYear = (String)reqData.get("fiscalYear");
				String projectID = (String) reqData.get("projectID");

				List listYear = pkDAO.getFiscalYear();
				// With no fiscalYear in the request, the current finance year name is looked up
				// and mapped to its year, and that resolved year is what the response returns.
				if (fiscalYear==null)
				    fiscalYear = pkDAO.getFiscalyearByName(eaDAO.getCurrentFinanceYear(dbm));
				List listNumber = pkDAO.getFiscalNumber(fiscalYear);
				List dateList = pkDAO.getKPI(fiscalYear, projectID);
				
				HashMap hm = new HashMap();
				hm.put("fiscalYear",fiscalYear);
				hm.put("listYear",listYear);
				hm.put("listNumber",listNumber);
				hm.put("dateList",dateList);
				rsp.setData(hm);
			
			} else if (methodName.equals("insertPjKPI")) {

				ProjectKPIVO vo = (ProjectKPIVO) reqData.get("vo");
				ProjectKPIDAO pkDAO = new ProjectKPIDAO(dbm);
				UIDGenerator uidg = new UIDGenerator();
				// The generated ID is narrowed to int before insertKPIVO replaces any older row
				// for the same project, year and quarter.
				vo.setKpiID((int)uidg.getNewID(dbm, "kpiid"));
				
				pkDAO.insertKPIVO(vo);
				
			} else if (methodName.equals("prepareInsert")) {

				ProjectKPIDAO pkDAO = new ProjectKPIDAO(dbm);
				List listYear = pkDAO.getFiscalYear();
				// Quarters are listed for the first year, which is the lowest given the ascending
				// order; an empty year list throws here and ends in the catch below as a failure
				// response.
				List listNumber = pkDAO.getFiscalNumber(listYear.get(0).toString());
				
				HashMap hm = new HashMap();
				hm.put("listYear",listYear);
				hm.put("listNumber",listNumber);
				rsp.setData(hm);
			} else{
				String retMsg = "无效的动作名称[" + methodName+ "]";
				log.error(retMsg);
				rsp.setRetMsg(retMsg);
				rsp.setFailFlag(true);
				return rsp;
			}
			
		}catch(Exception e){
			log.error("ProjectKPIService [message]"+e.getMessage()+" [String]"+e.toString());
			rsp.setRetMsg(e.getMessage());	
			rsp.setFailFlag(true);			
		}
		return rsp;
    }
}
