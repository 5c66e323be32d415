/*
 * Serves workbench main page commands, choosing a branch from the action name, with WKMainPageDAO
 * built once per call around the inherited dbm. The page branches list, create a blank page,
 * delete, read for configuration, move, and save new or edited pages for the requesting user. The
 * monitor branches return chart data under the key "monitor", using either WKMainPageDAO or
 * ContractIncomeDAO. Every branch sets a data map, even an empty one. An unknown action or any
 * exception sets the fail flag and a message.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.finance.dao.ContractIncomeDAO;
import com.galnevia.process.mywork.dao.WKMainPageDAO;
import com.galnevia.process.mywork.vo.WKMainPageVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

// 工作台,也主界面

public class WKMainPageService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(
			WKMainPageService.class.getName());

	@Override
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest request = (CommandRequest) cmd;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();

		if (actionName == null || actionName.equals("")) {
			log.debug(actionName + "命令不存在");
			// 如果命令不存在，返回提示信息
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
			return response;
		}
		// This is parsed outside the try, so a non-numeric user ID throws out of service rather
		// than giving a failure response.
		int userID = Integer.parseInt(request.getUserInfo().getUserID());
		// 请求对象数据
		HashMap dataIn = request.getData();

		try {
			// This DAO receives dbm once in its constructor, while ContractIncomeDAO below takes
			// dbm on each call.
			WKMainPageDAO pageDAO = new WKMainPageDAO(dbm);// 数据库操作类
			if (actionName.equals("getmainpagelist")) {
				ArrayList mainpagelist = pageDAO.getAllMainpage(userID);
				HashMap dataOut = new HashMap();
				dataOut.put("mainpagelist", mainpagelist);
				response.setData(dataOut);
			}

			else if (actionName.equals("addmainpage")) {// 获得一个空页面

				WKMainPageVO pageVO1 = pageDAO.getNewMainpage(userID);
				HashMap dataOut = new HashMap();
				dataOut.put("mainpage", pageVO1);
				response.setData(dataOut);
			} else if (actionName.equals("delmainpage")) {// 删除一个页
				// The cast unboxes to int, so a missing mainpageid throws NullPointerException and
				// a non-Integer value throws ClassCastException, and the catch reports either as a
				// failure.
				int mainpageid = (Integer) dataIn.get("mainpageid");
				pageDAO.delMainpage(userID, mainpageid);
				HashMap dataOut = new HashMap();
				// An empty map is still set, so callers receive non-null data even when nothing is
				// returned.
				response.setData(dataOut);
			} else if (actionName.equals("cfgmainpage")
					|| actionName.equals("cfgmainpage1")) {// 配置页面参数

				// Both cfgmainpage and cfgmainpage1 reach this branch and get the same stored page
				// back.
				int mainpageid = (Integer) dataIn.get("mainpageid");
				WKMainPageVO pageVO1 = pageDAO.getMainpage(userID, mainpageid);// 从数据库读出要变动的页
				HashMap dataOut = new HashMap();
				dataOut.put("mainpage", pageVO1);
				response.setData(dataOut);
			} else if (actionName.equals("movemainpage")) {// 把一个页面下移，或上移
				int mainpageid = (Integer) dataIn.get("mainpageid");
				// direction is passed through unchanged, and the DAO decides what each value
				// means.
				int direction = (Integer) dataIn.get("direction");
				pageDAO.moveMainpage(userID, mainpageid, direction);
				HashMap dataOut = new HashMap();
				response.setData(dataOut);
			} else if (actionName.equals("savenewmainpage")) {// 保存新页面
				WKMainPageVO mainpage = (WKMainPageVO) dataIn.get("mainpage");
				pageDAO.newMainpage(userID, mainpage);
				HashMap dataOut = new HashMap();
				response.setData(dataOut);
				// Only the two save branches set a success message; the other branches leave
				// retMsg unset on success.
				response.setRetMsg("成功保存");

			} else if (actionName.equals("savemainpage")) {// 保存页面修改
				WKMainPageVO mainpage = (WKMainPageVO) dataIn.get("mainpage");
				pageDAO.uptMainpage(userID, mainpage);
				HashMap dataOut = new HashMap();
				response.setData(dataOut);
				response.setRetMsg("成功保存");

			} else if (actionName.equals("getmonitorpjcost")) {// 个人项目成本监控图
				// The monitor branches read the key "mainPageID" as a String, while the page
				// branches read "mainpageid" as an Integer.
				String id = (String) dataIn.get("mainPageID");
				List outlist = null;
				outlist = pageDAO.getMonitorPjCost(userID, id);
				HashMap dataOut = new HashMap();
				dataOut.put("monitor", outlist);// 监控数据集合
				response.setData(dataOut);
			} else if (actionName.equals("getmonitorpjsche")) {// 个人项目进度监控图
				String id = (String) dataIn.get("mainPageID");
				List outlist = null;
				outlist = pageDAO.getMonitorPjSche(userID, id);
				HashMap dataOut = new HashMap();
				dataOut.put("monitor", outlist);// 监控数据集合
				response.setData(dataOut);
			} else if (actionName.equals("getmonitorcontract")) {// 合同监控图
				List outlist = null;
				ContractIncomeDAO cincomeDAO = new ContractIncomeDAO();
				String id = (String) dataIn.get("mainPageID");
				// Parsing toString() accepts either an Integer or a numeric String, so Integer 2
				// and "2" both give 2, and a missing flag throws NullPointerException.
				int monitortype = Integer.parseInt(dataIn.get("flag")
						.toString());
				outlist = cincomeDAO.getMonitorData(dbm, String
						.valueOf(userID), monitortype, id);
				HashMap dataOut = new HashMap();
				dataOut.put("monitor", outlist);// 监控数据集合
				response.setData(dataOut);
			} else if (actionName.equals("getmonitorproject")) {// 项目监控图
				String id = (String) dataIn.get("mainPageID");
				String mitems = (String) dataIn.get("monitorItemID");
				List outlist = null;
				// The monitor type is fixed at 0 here, while the contract branch passes the parsed
				// flag. The monitorItemID string is passed through as it stands.
				outlist = pageDAO.getMonitorData(dbm, String.valueOf(userID),
						0, id, mitems);
				HashMap dataOut = new HashMap();
				dataOut.put("monitor", outlist);// 监控数据集合
				response.setData(dataOut);
			}

			else {
				response.setRetMsg("此命令不存在");// 不认得命令
				response.setFailFlag(true);
			}
		} catch (Exception e) {
			// The exception is neither logged nor printed here; only its message reaches the
			// caller.
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}

}
