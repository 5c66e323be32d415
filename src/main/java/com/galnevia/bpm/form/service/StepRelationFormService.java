/*
 * Handles form-to-step configuration requests by action name. It reads flow, step, shape and form
 * parameters from the request map, calls the step-relation and tool-config DAOs, and puts any
 * results into a map that becomes the response data. Each action is tested by its own if, so an
 * action name that matches none of them returns an empty map.
 */
package com.galnevia.bpm.form.service;

import com.galnevia.bpm.form.dao.FromToolsConfigDao;
import com.galnevia.bpm.form.dao.StepRelationFormDao;
import com.galnevia.bpm.form.vo.FormInfo;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;
import java.util.List;

import net.sf.json.JSONObject;

public class StepRelationFormService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(StepRelationFormService.class.getName());

	public CommandResponse service(Command command) throws CommandException {

		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		UserInfo userInfo = request.getUserInfo();

		String actionName = request.getActionName();

		HashMap data = request.getData();

		HashMap retmap = new HashMap();

		// All inputs arrive as strings in the request map. Numeric ones are parsed with
		// Integer.valueOf only inside the branch that uses them, so a missing or non-numeric value
		// fails just that action.
		String formFlag = (String) data.get("formflag");
		String flowId = (String) data.get("flowid");
		String stepId = (String) data.get("stepid");
		String formUrl = (String) data.get("formurl");
		String formId = (String) data.get("formid");
		String shapeId = (String) data.get("shapeid");

		StepRelationFormDao srfDao = new StepRelationFormDao(dbm);
		FromToolsConfigDao dao = new FromToolsConfigDao(dbm);

		String formName = (String) data.get("formname");
		String formType = (String) data.get("formtype");
		String formDesc = (String) data.get("formdesc");

		try {

			if (actionName.equals("saveFormInfo")) {
				FormInfo f = new FormInfo();
				f.setFormname(formName);
				f.setFormtype(Integer.valueOf(formType));
				f.setFormdesc(formDesc);
				srfDao.saveFormInfo(Integer.valueOf(flowId), f, userInfo.getUserID(), "0", "");

			}

			if (actionName.equals("saveStepForm")) {
				// The new relation id comes back as an int and is stored in the result as a string
				// under restepid.
				int restepId = srfDao.saveDef(Integer.valueOf(flowId).intValue(), Integer.valueOf(stepId).intValue(), Integer.valueOf(formFlag).intValue(), formUrl, shapeId, userInfo.getUserID(), formId);

				retmap.put("restepid", String.valueOf(restepId));
			}

			// This branch is matched with endsWith, so any action name ending in
			// getStepFormRelation takes it. It returns both the step's form relations and the
			// flow's form list.
			if (actionName.endsWith("getStepFormRelation")) {
				List list = srfDao.getStepFormRelationV2(Integer.valueOf(flowId), Integer.valueOf(stepId), shapeId, userInfo.getUserID());

				List formInfolist = srfDao.getFormInfoList(Integer.valueOf(flowId));
				retmap.put("stepFormList", list);
				retmap.put("formInfoList", formInfolist);
			}

			if (actionName.equals("updateStepForm")) {
				srfDao.updateStepFormRelation(Integer.valueOf(flowId), Integer.valueOf(stepId), Integer.valueOf(formFlag), Integer.valueOf(formId), formUrl, userInfo.getUserID());
				// A form flag of 0 also adds the default form buttons for the flow, after the
				// relation update.
				if (Integer.valueOf(formFlag) == 0) {
					dao.addDefaultFormButtons(flowId);
				}
			}

			if (actionName.equals("getFormInfoList")) {
				List list = srfDao.getFormInfoList(Integer.valueOf(flowId));
				JSONObject json = new JSONObject();
				StringBuffer sbf = new StringBuffer();
				int size = list.size();
				// Joins each item's JSON with commas and wraps the result: two forms give
				// {'success':true,root:[{...},{...}]}, and an empty list gives root:[].
				for (int i = 0; i < size; i++) {
					json = JSONObject.fromObject(list.get(i));
					sbf.append(json.toString());
					if (i != size - 1)
						sbf.append(",");
				}
				sbf.append("");
				retmap.put("getFormInfoListStr", "{'success':true,root:[" + sbf.toString() + "]}");
			}

		} catch (Exception e) {
			response.setFailFlag(true);
			response.setRetMsg(e.getMessage());
			// Any failure, including a NumberFormatException from parsing, leaves as a
			// CommandException carrying the original message.
			throw new CommandException("" + e.getMessage());
		}

		response.setData(retmap);
		return response;
	}

}
