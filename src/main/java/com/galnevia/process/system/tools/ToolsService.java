/*
 * Dispatches a tools request by its action name to ToolsDAO or DocMigrateDAO work: listing
 * projects, resetting a project's WBS, exporting and importing module data, updating new projects,
 * checking that the document object is configured, and migrating documents. Each branch reads its
 * inputs from the request data map and puts its results into a new map on the response. Any
 * SQLException or other exception is logged and turned into a failed response that carries the
 * exception message. An unknown action name matches no branch and returns an empty response.
 */
package com.galnevia.process.system.tools;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.tools.dao.DocMigrateDAO;
import com.galnevia.process.system.tools.dao.ToolsDAO;
import com.galnevia.process.system.tools.vo.ModuleVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;

public class ToolsService extends AbstractService {

	private static ILogger log = LoggerManager.getInstance().create(ToolsService.class
			.getName());

	/**
	 * 服务函数主体：解析请求命令，调用相应处理，返回处理后的返回命令
	 * 
	 * @param cmd
	 *            Command
	 * @return CommandResponse
	 */
	@Override
	public CommandResponse service(Command cmd) throws CommandException {
		// A null action name makes the equals calls throw inside the try, so the caller gets a
		// failed response instead of an exception.
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse rsp = new CommandResponse();
		String actionName = req.getActionName();
		HashMap m = req.getData();
		try {
			if (actionName.equals("getProjects")) {
				String projectName = (String) m.get("projectName");
				String projectCode = (String) m.get("projectCode");
				ToolsDAO pDAO = new ToolsDAO();
				// dbm is not declared here, so it is the connection inherited from
				// AbstractService, and it is passed into every DAO call.
				ArrayList projectlist = pDAO.getProjectList(dbm,projectName,projectCode);
				HashMap map = new HashMap();
				map.put("projectlist", projectlist);
				rsp.setData(map);
				rsp.setRetMsg("保存成功");
				return rsp;
			} else if (actionName.equals("resetWbs")) {
				String projectid = (String) m.get("projectid");
				ToolsDAO pDAO = new ToolsDAO();
				pDAO.updateSetret(dbm,projectid);
				rsp.setData(new HashMap());
				rsp.setRetMsg("保存成功");
				return rsp;
			} else if (actionName.equals("getExportModelDateXml")) {
				ToolsDAO pDAO = new ToolsDAO();
				ArrayList modelelist = pDAO.getModuleDataXml(dbm);
				String path = pDAO.getConfigPath();
				HashMap map = new HashMap();
				map.put("modelelist", modelelist);
				map.put("path", path);
				rsp.setData(map);
				rsp.setRetMsg("保存成功");
				return rsp;
			} else if (actionName.equals("exportModuleDate")) {
				String moduleIDs = (String) m.get("moduleIDs");
				ToolsDAO pDAO = new ToolsDAO();
				pDAO.getModuleData(dbm,moduleIDs);
				HashMap map = new HashMap();
				map.put("modelelist", new ArrayList());
				rsp.setData(map);
				rsp.setRetMsg("保存成功");
				return rsp;
			} else if (actionName.equals("getimportmoduleDate")) {
				ToolsDAO pDAO = new ToolsDAO();
				ArrayList moduleslist = pDAO.getimportModuleData();
				// Joins the ids of the importable modules with commas, so ids 3, 7 and 9 become
				// "3,7,9".
				String moduleIDs = "";
				for (int i = 0; i < moduleslist.size(); i++) {
					ModuleVO mv = (ModuleVO) moduleslist.get(i);
					if (moduleIDs.equals(""))
						moduleIDs = mv.id;
					else
						moduleIDs = moduleIDs + "," + mv.id;
				}
				// With no importable modules the string stays empty and the import call is
				// skipped, but the empty list is still returned.
				if (!moduleIDs.equals(""))
					pDAO.importModuleData(dbm,moduleIDs);
				HashMap map = new HashMap();
				map.put("moduleslist", moduleslist);
				rsp.setData(map);
				rsp.setRetMsg("保存成功");
				return rsp;
			} else if (actionName.equals("importmoduleDate")) {
				String moduleIDs = (String) m.get("moduleIDs");
				ToolsDAO pDAO = new ToolsDAO();
				pDAO.importModuleData(dbm,moduleIDs);
				rsp.setData(new HashMap());
				rsp.setRetMsg("保存成功");
				return rsp;
			}else if(actionName.equals("updateNewProject")){
				// This branch and the two below have no early return and set no message, so they
				// reach the final return with only their data set.
				ToolsDAO pDAO = new ToolsDAO();
				String ret = pDAO.updateNewPorject(dbm);
				HashMap map = new HashMap();
				map.put("ret",ret);
				rsp.setData(map);
			}else if(actionName.equals("isHaveStatCfg")){
				String msg = "";
				// Object id 41 is used both for this status and class lookup and for the work-item
				// lookup below.
				String sqlCfg = "select classid,defaultstatid from workprocess where objectid=41 and delflag=0";
				Hashtable htc = dbm.executeQueryHashtable(sqlCfg);
				if(htc==null||htc.size()==0){
					msg = "请配置文档对象的状态和类别";
				}
				WorkitemConfiguration wc = new WorkitemConfiguration();
				WorkItem wi = wc.getWorkitem(41);
				// A missing work item overwrites the earlier message, so when both checks fail
				// only this message is returned.
				if(wi==null){
					msg = "请配置并发布文档对象";
				}
				HashMap map = new HashMap();
				map.put("msg",msg);
				rsp.setData(map);
			}
			else if(actionName.equals("docMigrate")){
				// If "str" is absent, toString throws and the generic catch reports the failure.
				String objTypeTree=m.get("str").toString();
				DocMigrateDAO mig = new DocMigrateDAO(objTypeTree);
				mig.run();
				rsp.setData(new HashMap());
			}
		} catch (SQLException e) {
			log.error("ToolsService [message]"+e.getMessage()+" [String]"+e.toString());
			rsp.setRetMsg(e.getMessage());
			rsp.setFailFlag(true);
		} catch (Exception e) {
			log.error("ToolsService [message]"+e.getMessage()+" [String]"+e.toString());
			rsp.setRetMsg(e.getMessage());
			rsp.setFailFlag(true);
		}		
		return rsp;
	}
}
