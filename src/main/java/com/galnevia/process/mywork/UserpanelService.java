/*
 * Handles user panel commands for the workbench by choosing a branch from the request's action
 * name and calling UserpanelDAO with the inherited dbm. For getOprs, it puts the filter, sort,
 * objtype and timing values from the request data into a Userpanel, saves them, and then reads the
 * oprs with that same object, so the returned list reflects the settings just stored. For
 * getUserpanel, it returns the stored settings and the control list for one objtype. An unknown
 * action or any exception sets the fail flag and a message on the response.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.bean.Userpanel;
import com.galnevia.process.mywork.dao.UserpanelDAO;

import java.util.HashMap;
import java.util.List;

/*
 * 本类是作为控制workbench中的oprs来使用
 */
public class UserpanelService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(
			MyworkService.class.getName());

	public CommandResponse service(Command pCommand) throws CommandException {
		CommandRequest request = (CommandRequest) pCommand;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		if (actionName == null || actionName.equals("")) {
			log.debug(actionName + "命令不存在");
			// 如果命令不存在，返回提示信息
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
			return response;
		}
		// This runs before the try, so a non-numeric user ID throws NumberFormatException out of
		// service instead of becoming a failure response.
		int userID = Integer.parseInt(request.getUserInfo().getUserID());

		HashMap dataIn = request.getData();
		UserpanelDAO pd;
		try {
			// dbm is not declared here, so it is inherited from AbstractService and shared by
			// every DAO call below.
			pd = new UserpanelDAO();
			if (actionName.equals("getOprs")) {
				// 获得oprs，支持筛选、排序
				// 获取前台传递过来的参数：filter,sort,objtype,timing
				String filter = (String) dataIn.get("filter");
				String sort = (String) dataIn.get("sort");
				String objtype = (String) dataIn.get("objtype");
				String timing = (String) dataIn.get("timing");
				// 前台传递的参数转化为对象
				Userpanel userpanel = new Userpanel();
				// Missing keys leave these fields null, and a non-String value fails the cast
				// above with a ClassCastException that the catch turns into a failure response.
				userpanel.setFilter(filter);
				userpanel.setSort(sort);
				// The user ID comes from the request's user info, not from dataIn, so the settings
				// are stored against the logged-in user.
				userpanel.setUserid(userID);
				userpanel.setObjtype(objtype);
				userpanel.setTiming(timing);
				// 更新oprs
				pd.updateUserpanel(dbm, userpanel);
				// 重新获取oprs
				List oprs = pd.getOprs(dbm, userpanel);

				HashMap dataOut = new HashMap();
				dataOut.put("oprs", oprs);
				response.setData(dataOut);
			} else if (actionName.equals("getUserpanel")) {
				// 获取用户访问配置
				String objtype = (String) dataIn.get("objtype");
				// 获取相关访问控制信息
				Userpanel userpanel = pd.getUserpanel(dbm, userID, objtype);
				HashMap dataOut = new HashMap();

				dataOut.put("userpanel", userpanel);
				// 控制项信息
				List ctls = pd.getCtls(dbm, userID, objtype);
				dataOut.put("ctls", ctls);
				response.setData(dataOut);
			}

			else {
				response.setRetMsg("此命令不存在");
				response.setFailFlag(true);
			}
		} catch (Exception e) {
			e.printStackTrace();
			// The exception's message goes straight back as retMsg, and it may be null.
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}
}
