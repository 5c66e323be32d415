/*
 * Handles the current user's change requests through two action names backed by MyChangeDAO.
 * "getChangeList" loads ProjectVO entries for a status name and user id and keeps only those whose
 * type is not 0. "updateMyChange" hands a project id to the DAO and returns an empty data map. Any
 * other action name, and any exception, including one from a null action name, yields a failed
 * response with a message.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.dao.MyChangeDAO;
import com.galnevia.process.wbs.project.vo.ProjectVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class MyChangeService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(
			MyChangeService.class.getName());

	/*
	 * (non-Javadoc)
	 *
	 * @see
	 * com.galnevia.business.service.AbstractService#service(com.galnevia
	 * .command.Command)
	 */
	public CommandResponse service(Command a_cmd) throws CommandException {
		CommandRequest request = (CommandRequest) a_cmd;
		CommandResponse response = new CommandResponse();

		HashMap datamap = new HashMap();
		String actionname = request.getActionName();
		// The request's own map replaces the HashMap created above, so that earlier map is never
		// used.
		datamap = request.getData();// 所有可能的参数都放着里面
		// The id is parsed before the try block, so a non-numeric user id escapes as
		// NumberFormatException rather than becoming a failed response.
		int userid = Integer.parseInt(request.getUserInfo().getUserID());
		try {
			MyChangeDAO dao = new MyChangeDAO(dbm);
			if (actionname.equals("getChangeList")) {// 取得申请列表。

				String statusname = (String) datamap.get("currentStatusName");
				List tmpList = new ArrayList();
				tmpList = dao.getMyChangeList(statusname, userid);
				List changelist = new ArrayList();

				// 过滤掉项目类型为null 这样的脏数据
				for (int indexPrj = 0; indexPrj < tmpList.size(); indexPrj++) {
					ProjectVO curPrjVO = (ProjectVO) tmpList.get(indexPrj);
					if (curPrjVO.type != 0) {
						changelist.add(curPrjVO);
					}
				}
				HashMap returnmap = new HashMap();
				returnmap.put("list", changelist);
				response.setData(returnmap);
				return response;
			}
			if (actionname.equals("updateMyChange")) {
				// The id is passed through as given, so a missing "projectID" key reaches the DAO
				// as null.
				String projectId = (String) datamap.get("projectID");
				dao.updateChangeStatus(projectId);
				HashMap returnmap = new HashMap();
				response.setData(returnmap);
				return response;
			}
			log.error("无效的动作名称[" + actionname + "]");
			response.setRetMsg("无效的动作名称[" + actionname + "]");
			response.setFailFlag(true);
		} catch (SQLException e) {
			log.error("MyChangeService [message]" + e.getMessage() + " [String]"
					+ e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		} catch (Exception e) {
			log.error("MyChangeService [message]" + e.getMessage() + " [String]"
					+ e.toString());
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;

	}

}
