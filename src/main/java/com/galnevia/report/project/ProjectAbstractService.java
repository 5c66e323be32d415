/*
 * Handles the getProjectAbstract action: it looks up the project's type, then loads a summary and
 * an abstract for that project and returns both in the response data map. Any exception becomes an
 * error response instead of being thrown.
 */
package com.galnevia.report.project;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.project.summary.dao.ProjectSumaryDAO;
import com.galnevia.process.wbs.project.summary.vo.ProjectSummaryVO;
import com.galnevia.report.project.dao.ProjectAbstractDAO;
import com.galnevia.report.project.vo.ProjectAbstractVO;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;

public class ProjectAbstractService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(
			ProjectAbstractService.class.getName());

	public ProjectAbstractService() {

	}

	@Override
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest request = (CommandRequest) cmd;
		CommandResponse response = new CommandResponse();
		UserInfo userInfo = request.getUserInfo();
		String ActionName = request.getActionName();
		HashMap hParam = request.getData();
		HashMap rtnP = new HashMap();
		try {
			// Any other action name returns a response with no data and no error set.
			if (ActionName.equals("getProjectAbstract")) {
				ProjectAbstractDAO abstractDAO = new ProjectAbstractDAO(dbm);
				String projectID = (String) hParam.get("projectID");
				ProjectSumaryDAO pDao=new ProjectSumaryDAO(dbm);
				// the id is parsed as a number before it goes into the query
				String projectType=dbm.executeQueryString("select type from pj_baseinfo where projectid = "+Integer.parseInt(projectID));
			    // The type is read first because both the summary and the abstract queries take
			    // it; the user id must also parse as an int.
			    ProjectSummaryVO vo=	pDao.getSummary(Integer.parseInt(projectID),projectType, Integer.parseInt(userInfo.getUserID()));
				ProjectAbstractVO abvo = abstractDAO.getProjectAbstractVO(
						projectID, projectType);
				rtnP.put("projectAbstractVO", abvo);
				rtnP.put("projectSummaryVO", vo);
				response.setData(rtnP);
			}
		} catch (Exception be) {
			// A non-numeric id fails in Integer.parseInt and ends up here, with the exception
			// object stored under errorMsg and its message used as error code and return message.
			rtnP.put("errorMsg", be);
			response.setData(rtnP);
			response.setIsException(true);
			response.setErrorCode(be.getMessage());
			response.setRetMsg(be.getMessage());
		}
		
		return response;
	}

}
