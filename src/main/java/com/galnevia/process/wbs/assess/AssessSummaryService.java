/*
 * Handles assessment-summary commands by dispatching on the request's action name: one action
 * loads a summary through the DAO and returns it, and the other saves the estimated workload and
 * attached files, then publishes an estimate indicator for the project. The DAO is built per call
 * on the inherited database manager. Any exception, including a failed number parse, ends up as a
 * failure response carrying the exception message instead of propagating.
 */
package com.galnevia.process.wbs.assess;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.wbs.assess.dao.AssessSummaryDAO;
import com.galnevia.process.wbs.assess.vo.AssessSummaryVO;
import com.galnevia.process.wbs.project.ProjectIndicator;

import java.util.ArrayList;
import java.util.HashMap;

public class AssessSummaryService extends AbstractService 
{
	private static ILogger log = LoggerManager.getInstance().create(
			AssessSummaryService.class.getName()); // logger
	
	/**
	 * An action name other than the two handled returns the fresh response unchanged, with no data
	 * and no fail flag.
	 */
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap paramMap = request.getData();
		request.getUserInfo();

		try {

			AssessSummaryDAO manager = new AssessSummaryDAO(dbm);

			// query assess summary
			if (actionName.equals("getAssessSummary")) {
				String projectID = (String) paramMap.get("projectID");
				String typeID=(String) paramMap.get("typeID");
				String fromtype=(String) paramMap.get("fromtype");

				AssessSummaryVO assessSummary =new AssessSummaryVO();
				assessSummary=manager.getAssessSummary(projectID,typeID,fromtype);

				HashMap map = new HashMap();
				// The ids are parsed from the request strings and set on the returned value
				// object, so a non-numeric or absent projectID or typeID fails here and is
				// reported through the catch block.
				assessSummary.setProjectID(Integer.parseInt(projectID));
				assessSummary.setTypeID(Integer.parseInt(typeID));
				// Callers read the summary back from the response data under the key "vo".
				map.put("vo", assessSummary);
				response.setData(map);
				response.setRetMsg("成功查询");
			}
					
			// update assess summary
			else if (actionName.equals("updateAssessSummary")) {
				String projectID = (String) paramMap.get("projectID");
				String typeID=(String) paramMap.get("typeID");
				String assessworkload=(String) paramMap.get("assessworkload");
				ArrayList arrayList=(ArrayList)paramMap.get("fileInfoList");  
				
				
				String[] fileinfoids=(String[])paramMap.get("fileinfoid");
				// The workload must be a parseable decimal string, for example "12.5" becomes
				// 12.5; an empty or missing value throws before anything is inserted.
				manager.insertAssessSummary(projectID,new Double(Double.parseDouble(assessworkload)),arrayList,fileinfoids);
				
				//发送消息
				new ProjectIndicator(dbm).publish(Integer.parseInt(projectID), ProjectIndicator.TYPE_ESTIMATE);
			}		
		} catch (Exception ex) {
			log.error("ChangeService [message]" + ex.getMessage()
					+ " [String]" + ex.toString());
			// The fail flag is what marks the response as an error; the message alone does not.
			response.setRetMsg(ex.getMessage());
			response.setFailFlag(true);
		} 
		return response;
	}

}
