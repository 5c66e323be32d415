/*
 * Serves a single action, getWbsTaskResourceList, which reads a task id from the request data and
 * returns the task's resources as JSON under the key "json". Failures are reported differently
 * from the other services: the exception object goes into the data map, and the exception and
 * error-code fields are set instead of the fail flag.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.dao.WbsTaskResourceDao;

import java.util.HashMap;

public class WbsTaskResourceService extends AbstractService{


	private static ILogger log = LoggerManager.getInstance().create(
			WbsTaskResourceService.class.getName());

	public CommandResponse service(Command pCommand) throws CommandException {
		CommandRequest request = (CommandRequest) pCommand;
		request.getUserInfo();
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();

		Integer.parseInt(request.getUserInfo().getUserID());
		HashMap dataOut = new HashMap();
		HashMap dataIn = request.getData();

		try {
			// A null actionName throws NullPointerException here, inside the try. An unrecognised
			// name returns a response with no data and no failure marker.
			if (actionName.equals("getWbsTaskResourceList")) {// 获得资源列表
				HashMap outMap = this.getWbsTaskResourceList(dataIn);
				response.setData(outMap);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The whole exception object is stored under errorMsg, and its message is used as both
			// the error code and retMsg.
			dataOut.put("errorMsg", e);
			response.setData(dataOut);
			response.setIsException(true);
			response.setErrorCode(e.getMessage());
			response.setRetMsg(e.getMessage());
		}
		return response;
	}
	
	
	public HashMap getWbsTaskResourceList(HashMap map) throws Exception {
		HashMap outMap = new HashMap();
		// A missing taskid is passed on as null, and a non-String value fails this cast.
		String taskid = (String)map.get("taskid");
		WbsTaskResourceDao dao = new WbsTaskResourceDao();
		// The resource list is fetched with the inherited dbm and passed straight to the JSON
		// conversion, so only the JSON form is returned.
		outMap.put("json", dao.getWbsTaskResourceJson(dao.getWbsTaskResourceList(dbm, taskid)));
		return outMap;
	}


}
