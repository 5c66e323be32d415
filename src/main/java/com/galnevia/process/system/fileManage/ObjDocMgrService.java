/*
 * Dispatches request actions by name, and for each known action it first runs an access check
 * through ServiceUtils using the service's display flag. pjListData reads a page of project
 * folders through FileManageDAO, converts them to JSON with ObjDocMgrTools and returns counts plus
 * the JSON text. Any CommandException becomes a response with the fail flag set and the exception
 * message.
 */
package com.galnevia.process.system.fileManage;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.bean.ObjDocMgrTools;
import com.galnevia.process.system.fileManage.dao.FileManageDAO;
import com.galnevia.process.system.report.utils.ServiceUtils;

import java.util.ArrayList;
import java.util.HashMap;

import net.sf.json.JSONObject;

public class ObjDocMgrService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(ObjDocMgrService.class.getName());

	public CommandResponse service(Command command) throws CommandException {
		CommandRequest req = (CommandRequest) command;
		CommandResponse res = new CommandResponse();
		String action = req.getActionName();

		try {
			// If the check throws CommandException, the catch below turns it into a failed
			// response; otherwise the response is returned empty.
			if ("pjDocViewAccess".equals(action)) { // 访问权限判断
				accessCheck(0);
				return res;
			} else if ("pjListData".equals(action)) {
				accessCheck(0);
				res = pjListData(req);
				return res;
			} else if ("docViewTreeDate".equals(action)) {
				// This action only performs the check and then falls through to return the empty
				// response.
				accessCheck(0);
			} else {
				throw new CommandException("“" + action + "”命令不存在");
			}
		} catch (CommandException e) {
			e.printStackTrace();
			log.debug("Exception occur on process action ‘" + action + "’! Error message is:" + e.getMessage() + "\nStackTrace:" + e.getStackTrace());
			res.setFailFlag(true);
			res.setRetMsg(e.getMessage());
			return res;
		}
		return res;
	}

	/*
	 * 所有项目文档（Manage）
	 * */
	private CommandResponse pjListData(CommandRequest request) throws CommandException {

		HashMap hashData = new HashMap();
		CommandResponse res = new CommandResponse();
		// The map is attached first, so the entries put into it later appear in the returned
		// response.
		res.setData(hashData);

		try {
			HashMap data = request.getData();
			int userID = Integer.parseInt(request.getUserInfo().getUserID());
			FileManageDAO dao = new FileManageDAO();

			// projectID, pageSize and currentPage must be Integer values. A missing pageSize or
			// currentPage fails when it is unboxed, and the catch wraps that failure into a
			// CommandException.
			Integer projectID = (Integer) data.get("projectID");
			String viewtype = data.get("viewType").toString();
			String operateType = "0";
			String manageType = data.get("fromType").toString();
			int pageSize = (Integer) data.get("pageSize");
			int currentPage = (Integer) data.get("currentPage");

			String fileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
			ArrayList list = dao.getPjfolders(dbm, fileManagerPath, String.valueOf(userID), String
					.valueOf(projectID), viewtype, operateType, data, manageType, pageSize, currentPage);

			// 数据List(转换成JSON)
			JSONObject jsonlist = new ObjDocMgrTools(dbm, userID, projectID).list2Json(list, 0);
			
			// allCount is read from the same DAO instance after the folder query, while dataCount
			// is the number of entries in the JSON object built for this page.
			hashData.put("allCount", dao.getRowTotal());
			hashData.put("dataCount", jsonlist.values().size());
			hashData.put("jsonData", jsonlist.values().toString());

			return res;
		} catch (Exception e) {
			e.printStackTrace();
			throw new CommandException(e.getMessage());
		}
	}

	private int accessCheck(int accessType) throws CommandException {
		return ServiceUtils.accessCheck(getDisplayFlag(), accessType);
	}

}
