/*
 * Handles project SCM settings by action name. It builds an XML project tree for a user, reads or
 * saves a project's ScmConfigure through SCMManageDAO, and reads or updates the list of DB values.
 * Each successful branch returns a data map with an empty retMsg. An unknown action or any
 * exception sets the fail flag and puts a message in retMsg.
 */
package com.galnevia.process.system.fileManage;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.bean.ProjectListXML;
import com.galnevia.process.system.fileManage.dao.SCMManageDAO;
import com.galnevia.process.system.fileManage.vo.ScmConfigure;
import com.galnevia.process.wbs.project.dao.ProjectDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class SCMManageService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(FileManageService.class.getName());

	public CommandResponse service(Command command) throws CommandException {

		CommandRequest req = (CommandRequest) command;
		CommandResponse res = new CommandResponse();
		String action = req.getActionName();
		HashMap data = req.getData();

		try {

			//根据action来进行相应操作
			if (action.equals("getproTree")) {// 获得目录树

				//得到项目树
				String userID = data.get("userID").toString();
				ProjectDAO Dao = new ProjectDAO();
				// The user ID is taken from the request data, not from the logged-in user, and
				// must parse as int. The other two arguments are fixed values passed to
				// getProjectList.
				List list = Dao.getProjectList(dbm, Integer.parseInt(userID), "allproject", "3");
				HashMap hashData = new HashMap();
				ProjectListXML treeXML = new ProjectListXML();
				String xmlStr = treeXML.getXMLData(list);
				hashData.put("xmlStr", xmlStr);
				res.setData(hashData);
				res.setRetMsg("");

				return res;

			} else if (action.equals("getScmConfigure")) {
				//得到ScmConfigure对象
				String projectID = data.get("projectID").toString();
				SCMManageDAO dao = new SCMManageDAO();
				ScmConfigure vo = dao.getScmConfigureInfo(dbm, projectID);
				// The configuration and the DB value list are returned together, under "vo" and
				// "dblist".
				ArrayList dblist = dao.getDbList(dbm);

				HashMap hashData = new HashMap();
				hashData.put("vo", vo);
				hashData.put("dblist", dblist);

				res.setData(hashData);
				res.setRetMsg("");
				return res;

			} else if (action.equals("updateScmConfigure")) {
				//保存数据更新到ScmConfigure对象
				ScmConfigure vo = (ScmConfigure) data.get("vo");

				SCMManageDAO scmdao = new SCMManageDAO();
				// The same vo object that was passed to the insert call is put back in the
				// response under "vo".
				scmdao.insertScmConfigureInfo(dbm, vo);

				HashMap hashData = new HashMap();
				hashData.put("vo", vo);

				res.setData(hashData);
				res.setRetMsg("");
				return res;

			} else if (action.equals("getDb")) {
				//得到Db取值列表
				SCMManageDAO dao = new SCMManageDAO();
				ArrayList dblist = dao.getDbList(dbm);
				HashMap hashData = new HashMap();
				hashData.put("dblist", dblist);

				res.setData(hashData);
				res.setRetMsg("");
				return res;

			} else if (action.equals("updateDb")) {
				//保存Db取值更新到Db取值列表表中
				ArrayList dblist = (ArrayList) data.get("list");

				SCMManageDAO scmdao = new SCMManageDAO();
				scmdao.updatedb(dbm, dblist);

				res.setData(new HashMap());
				res.setRetMsg("");
				return res;
			} else {
				log.error("无效的动作名称[" + action + "]");
				res.setRetMsg("无效的动作名称[" + action + "]");
				res.setFailFlag(true);
			}
		}
		catch (Exception e) {
			log.error("FileManageService [message]"+e.getMessage()+" [String]"+e.toString());
			res.setRetMsg(e.getMessage());
			res.setFailFlag(true);
		}
		return res;
	}
}
