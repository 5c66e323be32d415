/*
 * Supplies the project type list for filter initialisation. On "initProjectTypes" it stores the
 * list the indicators config DAO returns for the "pj" kind under "projecttypes" in the response
 * data. Any other action returns an empty response. An exception sets the exception flag, error
 * code and message, and keeps the exception under "errorMsg".
 */
package com.galnevia.process.cmmi.stdReport;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.system.indicator.dao.IndicatorsConfigDAO;

import java.util.HashMap;
import java.util.List;

public class InitSifterService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(
			MainPageService.class.getName());

	public CommandResponse service(Command command) throws CommandException {
		CommandRequest req = (CommandRequest) command;
		CommandResponse resp = new CommandResponse();
		req.getUserInfo();
		String action = req.getActionName();
		HashMap params = req.getData();
		HashMap result = new HashMap();
		try {
			int flag = 1;
			// flag goes from 1 to 2 on every path, so this loop body runs exactly once.
			while (flag < 2) {
				if (action.equals("initProjectTypes")) {
					
					initProjectTypes(params, resp);
					flag++;
					break;
				}
				flag++;

			}
		} catch (Exception e) {

			result.put("errorMsg", e);
			resp.setData(result);
			resp.setIsException(true);
			resp.setErrorCode(e.getMessage());
			resp.setRetMsg(e.getMessage());
		}

		return resp;
	}
	private void initProjectTypes(HashMap params,CommandResponse resp){
		//projecttypes
		IndicatorsConfigDAO idcgDao=new IndicatorsConfigDAO();
		List pjtList=idcgDao.getTypeList(dbm, "pj");
		HashMap h=new HashMap();
		h.put("projecttypes", pjtList);
		resp.setData(h);
		
	}
}
