/*
 * Answers a "getProjectInformation" command by parsing the project id and type from the request
 * data, loading financial budget, satisfaction, phase and resource budget lists through two DAOs,
 * and returning them bundled in a ProjectInformation under the key "project". service dispatches
 * on the action name and turns the outcome into a success or failure response.
 */
package com.galnevia.process.wbs.project;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.phase.dao.PhaseIncomeManageDAO;
import com.galnevia.process.wbs.project.bean.ProjectInformation;
import com.galnevia.process.wbs.project.dao.ProjectInformationDAO;

import java.util.HashMap;

public class ProjectInformationService extends AbstractService
{
	/**
	 * Both DAOs are created anew on each service call, before the action is checked.
	 */
	private PhaseIncomeManageDAO phaseDao;
	private ProjectInformationDAO dao;
	
	/**
	 * Only "getProjectInformation" is handled. Any other action returns an empty response that is
	 * not flagged as failed. A failure inside getProjectInformation yields null, so the response
	 * carries no data and is flagged as failed.
	 */
	public CommandResponse service(Command command) throws CommandException
	{
		CommandRequest request = (CommandRequest)command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap map = request.getData();
		
		try
		{
			this.phaseDao = new PhaseIncomeManageDAO();
			this.dao = new ProjectInformationDAO();
			
			if(actionName.equals("getProjectInformation"))
			{
				// The map returned is the request's own map with "project" added, so any request
				// keys come back in the response too.
				map = this.getProjectInformation(map);
				if(map != null)
				{
					response.setData(map);
					response.setRetMsg("项目汇总数据查询成功");
				}
				else
				{
					response.setRetMsg("项目汇总数据查询失败");
					response.setFailFlag(true);
				}
			}
		}
		catch(Exception e)
		{
			e.printStackTrace();
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
	
		return response;
	}
	
	/**
	 * A missing or non-numeric projectID or type throws inside the try, so the caller sees null
	 * rather than an exception.
	 */
	private HashMap getProjectInformation(HashMap hm)
	{
		try
		{
			ProjectInformation project = new ProjectInformation();
			// Parsed as int then widened to long, so a project id above the int range fails to
			// parse even though type accepts long values.
			long projectid = Integer.parseInt((String)hm.get("projectID"));
			long type = Long.parseLong((String)hm.get("type"));
			project.setProjectId(projectid);
			project.setType(type);
			
			// Each list is loaded with the dbm inherited from AbstractService, keyed by the same
			// project id and type.
			project.setFinanceBudget(this.dao.getFinanceBudgetList(this.dbm, projectid, type));
			project.setSatisfy(this.dao.getProjectSatisfyList(this.dbm, projectid, type));
			project.setPhase(this.phaseDao.getPhaseList(this.dbm, projectid, type));
			project.setResourceBudget(this.dao.getResourceBudgetList(this.dbm, projectid, type));
			
			hm.put("project", project);
		
			return hm;
		}
		catch(Exception e)
		{
			e.printStackTrace();
			
			return null;
		}
	}
}
