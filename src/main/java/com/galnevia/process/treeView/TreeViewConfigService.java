/*
 * Serves the tree-view configuration commands: listing tree views, reading and saving one view's
 * base information, listing main entities and an entity's self-level options, deleting views, and
 * checking a view through TreeViewShowFieldDAO. service maps each action name to a private handler
 * and passes it a TreeViewConfigDAO built on the inherited dbm. Each handler first parses the
 * caller's user ID, reads its parameters from the request data, calls a DAO and returns the result
 * under a fixed key in a new map. Any exception in a handler becomes a CommandException, which
 * service logs and turns into a failed response carrying the message.
 */
package com.galnevia.process.treeView;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.treeView.dao.TreeViewConfigDAO;
import com.galnevia.process.treeView.dao.TreeViewShowFieldDAO;
import com.galnevia.process.treeView.vo.TreeViewBaseInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

/**
 * 树视图配置服务
 */
public class TreeViewConfigService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(TreeViewConfigService.class.getName());
  
    @Override
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest commandRequest = (CommandRequest)command;
        CommandResponse commandResponse = new CommandResponse();
        String actionName = commandRequest.getActionName();
        TreeViewConfigDAO tvdao = new TreeViewConfigDAO(dbm);

        try {
            if ("getTreeViewData".equals(actionName)) {
                return getTreeViewData(command,tvdao);
            } else if ("getTreeViewBaseInfo".equals(actionName)) {
                return getTreeViewBaseInfo(command,tvdao);
            } else if ("saveTreeView".equals(actionName)) {
                return saveTreeView(command,tvdao);
            } else if ("getOneselfLevel".equals(actionName)) {
                return getOneselfLevel(command,tvdao);
            } else if ("delTreeViewData".equals(actionName)) {
                return delTreeViewData(command,tvdao);
            } else if ("getMainEntityList".equals(actionName)) {
                return getMainEntityList(command,tvdao);
            } else if ("checkTreeView".equals(actionName)) {
                return checkTreeView(command,tvdao);
            } else {
                // An unknown action name becomes a failed response through the catch below.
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
    private CommandResponse getTreeViewData(Command command,TreeViewConfigDAO tvdao) throws CommandException {
        CommandRequest commandRequest = (CommandRequest)command;
		
		HashMap attrs = new HashMap();
        CommandResponse commandResponse = new CommandResponse();
        commandResponse.setData(attrs);
		
		try {
            // The parsed value is discarded; the parse only makes a missing or non-numeric user ID
            // fail the request. The other handlers do the same.
            Integer.parseInt(commandRequest.getUserInfo().getUserID());
			HashMap hsmp_param = commandRequest.getData();
			// toString on the map values means a missing accessFlag or vocationID fails the
			// request with a NullPointerException, even when vocationID would not be used.
			String accessFlag=hsmp_param.get("accessFlag").toString();
			String vocationID = hsmp_param.get("vocationID").toString();
			
			ArrayList tvdbilist = null;
			// An accessFlag of "2" lists all tree views; any other value lists only those for the
			// given vocationID.
			if("2".equals(accessFlag))
				tvdbilist = tvdao.getTreeViewData();	
   		    else
			    tvdbilist = tvdao.getTreeViewData4Vocation(vocationID);
			
			HashMap attrs1 = new HashMap();
			attrs1.put("list",tvdbilist);

			commandResponse.setData(attrs1);
			
			return commandResponse;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new CommandException("" + ex.getMessage());
		}
    }
    
    private CommandResponse getMainEntityList(Command command,TreeViewConfigDAO tvdao) throws CommandException {
        CommandRequest commandRequest = (CommandRequest)command;
        
        HashMap attrs = new HashMap();
        CommandResponse commandResponse = new CommandResponse();
        commandResponse.setData(attrs);
        
        try {
            Integer.parseInt(commandRequest.getUserInfo().getUserID());
            HashMap hsmp_param = commandRequest.getData();
            
        

            // The entity list needs no request parameters; only the user ID check applies.
            List entityList = tvdao.getMainEntityList();
            
            HashMap attrs1 = new HashMap();
            attrs1.put("entityList",entityList);

            commandResponse.setData(attrs1);
            
            return commandResponse;
        } catch (Exception ex) {
            ex.printStackTrace();
            throw new CommandException("" + ex.getMessage());
        }
    }
    
    /**
     * @param command 服务请求集
     * @param tvdao 树视图数据访问对象
     * @return 服务返回集 
     */
    private CommandResponse getTreeViewBaseInfo(Command command,TreeViewConfigDAO tvdao) throws CommandException {
        CommandRequest commandRequest = (CommandRequest)command;
		
		HashMap attrs = new HashMap();
        CommandResponse commandResponse = new CommandResponse();
        commandResponse.setData(attrs);
		
		try {
            Integer.parseInt(commandRequest.getUserInfo().getUserID());
			HashMap hsmp_param = commandRequest.getData();
			String treeViewID = hsmp_param.get("treeViewID").toString();
			
 		    // treeViewID reaches the DAO as a string, without parsing.
 		    TreeViewBaseInfo tvbi = tvdao.getTreeViewBaseInfo(treeViewID);
			
			HashMap attrs1 = new HashMap();
			attrs1.put("tvbi",tvbi);

			commandResponse.setData(attrs1);
			
			return commandResponse;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new CommandException("" + ex.getMessage());
		}
    }
    
    /**
     * @param command 服务请求集
     * @param tvdao 树视图数据访问对象
     * @return 服务返回集 
     */
    private CommandResponse saveTreeView(Command command,TreeViewConfigDAO tvdao) throws CommandException {
        CommandRequest commandRequest = (CommandRequest)command;
		
		HashMap attrs = new HashMap();
        CommandResponse commandResponse = new CommandResponse();
        commandResponse.setData(attrs);
		
		try {
            Integer.parseInt(commandRequest.getUserInfo().getUserID());
			HashMap hsmp_param = commandRequest.getData();
			// All seven parameters must be present, since toString is called on each; the numeric
			// ones then go through Long.parseLong or Integer.parseInt, so a non-numeric value also
			// fails the request before anything is saved.
			String treeViewID = hsmp_param.get("treeViewID").toString();
			String name = hsmp_param.get("name").toString();
			String mainEntityID = hsmp_param.get("mainEntityID").toString();
			String description = hsmp_param.get("description").toString();
			String oneselfLevel = hsmp_param.get("oneselfLevel").toString();
			String relationID = hsmp_param.get("relationID").toString();
			String viewType = hsmp_param.get("viewType").toString();
			
            TreeViewBaseInfo tvbi = new TreeViewBaseInfo();
			// The view ID is parsed as a long, the other IDs as ints.
			tvbi.setId(Long.parseLong(treeViewID));
			tvbi.setName(name);
            tvbi.setMainEntityID(Integer.parseInt(mainEntityID));
            tvbi.setDescription(description);
            tvbi.setViewType(Integer.parseInt(viewType));
            // The self-level and relation IDs go into the object returned by getTvel, not onto
            // tvbi itself.
            tvbi.getTvel().setOneselfLevel(Integer.parseInt(oneselfLevel));
            tvbi.getTvel().setRelationID(Integer.parseInt(relationID));
			
		    // The DAO's result string is passed back unchanged as returnVal.
		    String reval = tvdao.saveTreeView(tvbi);
			
			HashMap attrs1 = new HashMap();
			attrs1.put("returnVal",reval);

			commandResponse.setData(attrs1);
			
			return commandResponse;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new CommandException("" + ex.getMessage());
		}
    }
    
    /**
     * @param command 服务请求集
     * @param tvdao 树视图数据访问对象
     * @return 服务返回集 
     */
    private CommandResponse getOneselfLevel(Command command,TreeViewConfigDAO tvdao) throws CommandException {
        CommandRequest commandRequest = (CommandRequest)command;
		
		HashMap attrs = new HashMap();
        CommandResponse commandResponse = new CommandResponse();
        commandResponse.setData(attrs);
		
		try {
            Integer.parseInt(commandRequest.getUserInfo().getUserID());
			HashMap hsmp_param = commandRequest.getData();
			String entityID = hsmp_param.get("entityID").toString();
			
            // entityID must parse as an int; the DAO's list is sent back as pvlist.
            LinkedList pvlist = tvdao.getOneselfLevelList(Integer.parseInt(entityID));
			
			HashMap attrs1 = new HashMap();
			attrs1.put("pvlist",pvlist);

			commandResponse.setData(attrs1);
			
			return commandResponse;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new CommandException("" + ex.getMessage());
		}
    }
    
    /**
     * @param command 服务请求集
     * @param tvdao 树视图数据访问对象
     * @return 服务返回集 
     */
    private CommandResponse delTreeViewData(Command command,TreeViewConfigDAO tvdao) throws CommandException {
        CommandRequest commandRequest = (CommandRequest)command;
		
		HashMap attrs = new HashMap();
        CommandResponse commandResponse = new CommandResponse();
        commandResponse.setData(attrs);
		
		try {
            Integer.parseInt(commandRequest.getUserInfo().getUserID());
			HashMap hsmp_param = commandRequest.getData();
			// treeID must be a String array in the request data; any other type fails the cast and
			// the request.
			String[] treeIDs = (String[])hsmp_param.get("treeID");
			
            // All IDs go to the DAO in one call, and its result string is returned as returnVal.
            String reval = tvdao.delTreeViewData(treeIDs);
			HashMap attrs1 = new HashMap();
			attrs1.put("returnVal",reval);
			commandResponse.setData(attrs1);
			
			return commandResponse;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new CommandException("" + ex.getMessage());
		}
    }
    
    /**
     * @param command 服务请求集
     * @param tvdao 树视图数据访问对象
     * @return 服务返回集 
     */
    private CommandResponse checkTreeView(Command command,TreeViewConfigDAO tvdao) throws CommandException {
        CommandRequest commandRequest = (CommandRequest)command;
		
		HashMap attrs = new HashMap();
        CommandResponse commandResponse = new CommandResponse();
        commandResponse.setData(attrs);
		
		try {
            Integer.parseInt(commandRequest.getUserInfo().getUserID());
			HashMap hsmp_param = commandRequest.getData();
			String treeViewID = hsmp_param.get("treeViewID").toString();
			
			// The checks use a TreeViewShowFieldDAO on the same dbm, not the tvdao passed in.
			TreeViewShowFieldDAO sfdao = new TreeViewShowFieldDAO(dbm);
			// 依次检查实体、自身层级和属性，前一项通过才检查下一项
			String backVal = sfdao.lockEntity(treeViewID);
			// Only the exact string "true" lets the next check run; otherwise the first non-"true"
			// result is returned. For example, if lockEntity gives "true" and lockOneself gives
			// anything else, that value is returned and lockAttribute is never called.
			if("true".equals(backVal)){
				backVal = sfdao.lockOneself(treeViewID);
				if("true".equals(backVal)){
					backVal = sfdao.lockAttribute(treeViewID);
				}
			}
			HashMap attrs1 = new HashMap();
			// When the first two checks pass, the value sent back is lockAttribute's result.
			attrs1.put("checkTreeView",backVal);

			commandResponse.setData(attrs1);
			
			return commandResponse;
		} catch (Exception ex) {
			ex.printStackTrace();
			throw new CommandException("" + ex.getMessage());
		}
    }
}
