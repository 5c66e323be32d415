/*
 * Handles two tree-view commands: looking up the view type and tree ID of an object, and exporting
 * the data of selected trees to an .xls file under a time-stamped name. service picks the handler
 * by action name and gives it a TreeFindViewDAO built on the inherited dbm. A handler turns any
 * failure into a CommandException, which service logs and returns as a response with the fail flag
 * and message set, so callers get a response instead of an exception.
 */
package com.galnevia.process.treeView;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.treeView.dao.TreeFindViewDAO;

import java.util.Date;
import java.util.HashMap;

/**
 * 树视图查询与导出服务
 */
public class TreeFindViewService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(TreeFindViewService.class.getName());
    private static String configPath = null;
  
    @Override
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest commandRequest = (CommandRequest)command;
        CommandResponse commandResponse = new CommandResponse();
        String actionName = commandRequest.getActionName();
        TreeFindViewDAO treeFindViewDAO = new TreeFindViewDAO(dbm);

        try {
        	if ("getfindviewType".equals(actionName)) {
                    return getfindviewType(command,treeFindViewDAO);
            } else if ("doPortTreeViewData".equals(actionName)) {
                    return doPortTreeViewData(command,treeFindViewDAO);
            } else {
                // An unknown action name ends in the catch below as a failed response.
                throw new CommandException(actionName + "命令不存在");
            }
        } catch (CommandException ee) {
            log.error("[message]:" + ee.getMessage());
            commandResponse.setFailFlag(true);
            commandResponse.setRetMsg(ee.getMessage());
            return commandResponse;
        }
    }
    
    
    /**
     * @param command 服务请求集
     * @param tvdao 树视图数据访问对象
     * @return 服务返回集 
     */
    private CommandResponse getfindviewType(Command command,TreeFindViewDAO tvdao) throws CommandException {
        CommandRequest commandRequest = (CommandRequest)command;
		
		HashMap attrs = new HashMap();
        CommandResponse commandResponse = new CommandResponse();
        commandResponse.setData(attrs);
		
		try {
            
			HashMap hsmp_param = commandRequest.getData();
			String objectID=(String)hsmp_param.get("objectID");
			// Two separate DAO lookups on the same objectID supply the two returned values.
			String viewType=tvdao.getViewType(objectID);
			String treeid=tvdao.getTreeId(objectID);
			HashMap attrs1 = new HashMap();
			attrs1.put("viewType",viewType);
			attrs1.put("treeid",treeid);
			commandResponse.setData(attrs1);
			return commandResponse;
		} catch (Exception ex) {
			ex.printStackTrace();
			// Prefixing an empty string turns a missing exception message into the text "null"
			// instead of a null reference.
			throw new CommandException("" + ex.getMessage());
		}
    }
    
    private CommandResponse doPortTreeViewData(Command command, TreeFindViewDAO tvdao) throws CommandException {
        CommandRequest commandRequest = (CommandRequest) command;

        HashMap attrs = new HashMap();
        CommandResponse commandResponse = new CommandResponse();
        commandResponse.setData(attrs);
        try {
            // The parsed value is discarded; the parse only makes a missing or non-numeric user ID
            // fail the request through the catch below.
            Integer.parseInt(commandRequest.getUserInfo().getUserID());
            String[] treeIDs = (String[]) commandRequest.getData().get("treeID");//treeID的ID
            String treeIds="",treeId="";
            // Joins the IDs with commas and drops the trailing one: {"3","7"} gives "3,7". An
            // empty array leaves an empty string, whose substring call throws and fails the
            // request.
            for(int i=0;i<treeIDs.length;i++)
            {
                treeId=treeIDs[i];
                treeIds=treeIds+treeId+",";
            }
            treeIds=treeIds.substring(0,treeIds.length()-1);
            String showfieldIds=tvdao.getShowfieldId(treeIds);//表格属性ID
            // Current time in milliseconds, so exports made at different milliseconds get
            // different file names.
            long now_String=(new java.util.Date()).getTime();
          
            String fileName = "treeViewConfigure" + now_String + ".xls";

            // The first selected tree is passed apart from the full joined ID list.
            tvdao.getExportModuleData(dbm,treeIDs[0],treeIds,fileName,showfieldIds);

           String realRootPath=GlobalVariable.realRootPath;
            realRootPath = realRootPath.concat("download/treeView/exportdata/").replaceAll("\\\\", "/");
                       
            HashMap attrs1 = new HashMap();
            // The returned path is relative, starts at treeView/exportdata/, and names the same
            // file given to the DAO.
            attrs1.put("filePath","treeView/exportdata/"+fileName);
            attrs1.put("fileName",fileName);
            commandResponse.setData(attrs1);
            
            return commandResponse;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CommandException("" + ex.getMessage());
        }
    }
    
    private String getConfigPath() throws Exception{
        if(configPath!=null)
            return configPath;
        try{
            configPath = System.getProperty("pmcenter.config.file");
            configPath = configPath.substring(0, configPath.length()-17);
        }catch(Exception e){
            log.error("getConfigPath:"+e.getMessage(),e);
            throw new Exception(e.getMessage());
        }
        return configPath;
    }

}
