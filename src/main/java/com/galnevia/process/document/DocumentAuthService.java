/*
 * Dispatches document access commands by action name. getDocAccess returns the caller's access for
 * a document on a named page, addAccessers and delAccessers pass user lists to DocAccessDAO, and
 * loadDocAccessers returns its list for a document. Each handler reads inputs from the request
 * map, calls a DAO with the inherited dbm and sets a result map on the response; an unknown action
 * returns an empty response.
 */
package com.galnevia.process.document;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.dao.DocAccessDAO;
import com.galnevia.process.document.dao.DocumentSummaryDAO;
import com.galnevia.process.mywork.MainPageService;

import java.util.HashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class DocumentAuthService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(
			MainPageService.class.getName());

	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest cmdReq = (CommandRequest) command;
		CommandResponse cmdRes = new CommandResponse();
		cmdReq.getUserInfo();
		String method = cmdReq.getActionName();
		HashMap hm = cmdReq.getData();
		HashMap rhm = new HashMap();

		// A handler exception becomes an error response: the exception goes under errorMsg and its
		// message becomes the error code and return text, so nothing is thrown.
		try {

			if (method.equals("getDocAccess")) {
				// 检查权限类型
				getDocAccess(hm, cmdRes);
			} else if (method.equals("addAccessers")) {
				addAccessers(hm, cmdRes);
			} else if (method.equals("loadDocAccessers")) {
				loadDocAccessers(hm, cmdRes);
			} else if (method.equals("delAceesers")) {
				delAccessers(hm, cmdRes);
			} 

		} catch (Exception e) {
			rhm.put("errorMsg", e);
			cmdRes.setData(rhm);
			cmdRes.setIsException(true);
			cmdRes.setErrorCode(e.getMessage());
			cmdRes.setRetMsg(e.getMessage());
		}

		return cmdRes;
	}
	/**
	 * Expects das as a JSONArray and userId in the map; a missing userId throws
	 * NullPointerException, which service reports as an error.
	 */
	private void delAccessers(HashMap hm ,CommandResponse cmdRes ) throws Exception
	{
		JSONArray das =(JSONArray)hm.get("das");
		String uid = hm.get("userId").toString();
		new DocAccessDAO().delAccessers(dbm, das, uid);
		HashMap rhm = new HashMap();
		rhm.put("done", true);
		cmdRes.setData(rhm);
	}
	private void addAccessers(HashMap hm ,CommandResponse cmdRes) throws Exception{
		String did = hm.get("docId").toString();
		String uid = hm.get("userId").toString();
		JSONArray users = (JSONArray)hm.get("users");
		new DocAccessDAO().addAccessers(dbm, users, did, uid);
		HashMap rhm = new HashMap();
		rhm.put("done", true);
		cmdRes.setData(rhm);
	}
	/**
	 * Requires docId, userId and pageName, and returns DocumentSummaryDAO's JSONObject under
	 * access.
	 */
	private void getDocAccess(HashMap hm, CommandResponse cmdRes)
			throws Exception {
		String docId = hm.get("docId").toString();
		String curId = hm.get("userId").toString();
		String curPage = hm.get("pageName").toString();
		// 返回数据模型
		JSONObject da = new DocumentSummaryDAO()
				.getDocAccess(curId, docId, dbm, curPage);
		HashMap rhm = new HashMap();
		rhm.put("access", da);
		cmdRes.setData(rhm);
	}
	private void loadDocAccessers(HashMap hm, CommandResponse cmdRes) {
		String docId = hm.get("docId").toString();
		String curId = hm.get("userId").toString();
		JSONArray accesers = new DocAccessDAO().loadAccessers(dbm, docId);
		HashMap rhm = new HashMap();
		rhm.put("accessers", accesers);
		cmdRes.setData(rhm);
	}
}
