/*
 * Dispatches folder-management commands by action name. Each branch creates a fresh
 * FolderManageDAO, or SCMManageDAO, passes it the inherited dbm connection and values from the
 * request's data map, and wraps the outcome in a CommandResponse. Read actions put their result
 * under keys such as "xmlStr", "vo" or "foldeID"; write actions return an empty map. The DAO
 * status codes -100 and -50 become a failure flag with a user message. Any exception, and any
 * unknown action, ends as a failed response instead of propagating.
 */
package com.galnevia.process.system.fileManage;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.bean.CfgFolderTreeXML;
import com.galnevia.process.system.fileManage.dao.FolderManageDAO;
import com.galnevia.process.system.fileManage.dao.SCMManageDAO;
import com.galnevia.process.system.fileManage.vo.FloderInfoVO;
import com.galnevia.process.system.fileManage.vo.ScmConfigure;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;

public class FoldeManageService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(FoldeManageService.class.getName());

	@SuppressWarnings("unchecked")
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest req = (CommandRequest) command;
		CommandResponse res = new CommandResponse();
		FolderManageDAO dao = null;
		String action = req.getActionName();
		HashMap data = req.getData();
		try {

			if (action.equals("folderTree")) {
				dao = new FolderManageDAO();
				ArrayList folderList = dao.getfolders(dbm);
				CfgFolderTreeXML treeXML = new CfgFolderTreeXML();
				// The folder list returned by the DAO is turned into one XML string by
				// CfgFolderTreeXML and sent back under "xmlStr".
				String xmlStr = treeXML.getXMLData(folderList);
				HashMap hashData = new HashMap();
				hashData.put("xmlStr", xmlStr);
				res.setData(hashData);
				return res;
			}

			else if (action.equals("stageUp")) {
				dao = new FolderManageDAO();
				FloderInfoVO vo = (FloderInfoVO) data.get("vo");
				dao.stageUp(dbm, vo);
				res.setData(new HashMap());
				return res;
			}

			else if (action.equals("stageDown")) {
				dao = new FolderManageDAO();
				FloderInfoVO vo = (FloderInfoVO) data.get("vo");
				dao.stageDown(dbm, vo);
				res.setData(new HashMap());
				return res;
			}

			else if (action.equals("addFloder")) {
				dao = new FolderManageDAO();
				FloderInfoVO vo = (FloderInfoVO) data.get("vo");
				int addret = dao.addFloder(dbm, vo);
				// The DAO signals a duplicate folder name with -100; every other return value
				// counts as success and yields an empty data map.
				if (addret == -100) {
					res.setRetMsg("文件夹名称重复！！");
					res.setFailFlag(true);
					return res;
				}
				else {
					res.setData(new HashMap());
					return res;
				}
			}

			else if (action.equals("getFloderDetail")) {
				dao = new FolderManageDAO();
				String foldeID = (String) data.get("foldeID");
				FloderInfoVO vo = dao.getfolderInfo(dbm, foldeID);
				HashMap hashData = new HashMap();
				hashData.put("vo", vo);
				res.setData(hashData);
				return res;
			}

			else if (action.equals("updateFloder")) {
				dao = new FolderManageDAO();
				FloderInfoVO vo = (FloderInfoVO) data.get("vo");
				int addret = dao.updateFloder(dbm, vo);
				if (addret == -100) {
					res.setRetMsg("模板名称重复！！");
					res.setFailFlag(true);
					return res;
				}
				else {
					res.setData(new HashMap());
					return res;
				}
			}

			else if (action.equals("delFloder")) {
				dao = new FolderManageDAO();
				FloderInfoVO vo = (FloderInfoVO) data.get("vo");
				// The two codes are checked separately: -50 asks the user to delete the child
				// folders first, and -100 says the folder may not be removed. In both cases an
				// empty data map is still set, so callers must read the fail flag rather than the
				// data.
				int delret = dao.delFloder(dbm, vo);
				if (delret == -50) {
					res.setRetMsg("请先删除它的所有子文件夹，再重试");
					res.setFailFlag(true);
				}
				if (delret == -100) {
					res.setRetMsg("所选文件夹不可裁剪");
					res.setFailFlag(true);
				}
				res.setData(new HashMap());
				return res;
			}

			else if (action.equals("getObjectFileManager")) {
				dao = new FolderManageDAO();
				String objecttype = (String) data.get("objecttype");
				String projectID = (String) data.get("projectID");
				HashMap hashData = new HashMap();
				// Both IDs are trimmed and parsed to long before they are placed in the SQL, so "
				// 42 " becomes 42. A non-numeric value throws NumberFormatException, which the
				// generic catch reports. The query returns the project document root folder for
				// that object, and String.valueOf turns it into text.
				long projectIDNum = Long.parseLong(projectID.trim());
				long objecttypeNum = Long.parseLong(objecttype.trim());
				String foldeID = String
						.valueOf(dbm.executeQueryInt("select foldeID from cfg_folde where FOLDEPATH='项目文档库' and OBJECTID="
								+ projectIDNum + " and OBJECTTYPE=" + objecttypeNum));
				hashData.put("foldeID", foldeID);
				SCMManageDAO scmdao = new SCMManageDAO();
				// The SCM configuration is looked up with the original, untrimmed projectID
				// string, not the parsed number.
				ScmConfigure vo = scmdao.getScmConfigureInfo(dbm, projectID);
				hashData.put("vo", vo);
				res.setData(hashData);
				return res;
			}
			else {
				log.error("无效的动作名称[" + action + "]");
				res.setRetMsg("无效的动作名称[" + action + "]");
				res.setFailFlag(true);
			}
		}
		catch (SQLException e) {
			log.error("FoldeManageService [message]" + e.getMessage() + " [String]" + e.toString());
			res.setRetMsg(e.getMessage());
			res.setFailFlag(true);
		}
		catch (Exception e) {
			log.error("FoldeManageService [message]" + e.getMessage() + " [String]" + e.toString());
			res.setRetMsg(e.getMessage());
			res.setFailFlag(true);
		}
		return res;
	}

}
