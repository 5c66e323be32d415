/*
 * Manages custom toolbar buttons for a form in a flow. service matches the action name against a
 * fixed else-if chain and calls one private handler with a FromToolsConfigDao built on the
 * inherited dbm. The handlers list, create, edit, load one button, save display settings, reorder
 * and delete, each keyed by flowid and formid from the request data. Each handler wraps any
 * exception as a CommandException carrying only the message, which service turns into a fail
 * response. Results go into a new map under "list", "res" or "count"; deleteButton and
 * bySequencekey store the count as an Integer, while saveInfo stores it as a String.
 */
package com.galnevia.bpm.form.service;

import com.galnevia.bpm.form.dao.FromToolsConfigDao;
import com.galnevia.bpm.form.vo.FormToolConfigVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.navigation.vo.NavigationProduct;

import java.util.HashMap;
import java.util.List;

/**
 *表单设计器按钮设置
 */
public class FromToolsConfigService extends AbstractService {
    /**
     * One logger for the class, used only for failed commands.
     */
    private static ILogger log = LoggerManager.getInstance().create(FromToolsConfigService.class.getName());
    
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest request = (CommandRequest)command;
        CommandResponse response = new CommandResponse();
        String cmd = request.getActionName();
        // A new DAO is built for each call, shared only by the handler that runs.
        FromToolsConfigDao dao = new FromToolsConfigDao(dbm);
        try{
            // Exact, case-sensitive matching. A name not in the chain throws "<name>命令不存在", which
            // is caught below and returned as a failure.
            if       ("getButtonsList".equals(cmd))   return getButtonsList(command, dao);
            else if  ("creatNP1".equals(cmd))         return creatNP1(command, dao);
            else if  ("editNP1".equals(cmd))          return editNP1(command, dao);
            else if  ("loadSingleNP".equals(cmd))     return loadSingleNP(command, dao);
            else if  ("saveInfo".equals(cmd))         return saveInfo(command, dao);
            else if  ("bySequencekey".equals(cmd))    return bySequencekey(command, dao);
            else if  ("deleteButton".equals(cmd))     return deleteButton(command, dao);
            else  throw new CommandException(cmd + "命令不存在");
            
        } catch (CommandException e){
            // Handler failures all arrive here as CommandException, because each handler wraps
            // every other exception.
            log.error("[message]:" + e.getMessage());
            response.setFailFlag(true);
            response.setRetMsg(e.getMessage());
        }
        return response;
    }
    
    /**
     * 获取自定义按钮
     * @param command
     * @param dao
     * @return
     * @throws CommandException
    */
    private CommandResponse getButtonsList(Command command, FromToolsConfigDao dao)throws CommandException{
    	CommandRequest request = (CommandRequest) command;
    	HashMap retData = new HashMap();
    	CommandResponse response = new CommandResponse();
        // Placeholder data that the result map replaces on success; when the handler throws, this
        // response is discarded.
        response.setData(retData);
        try{
        	HashMap param = request.getData();
        	String flowid = (String) param.get("flowid");
        	String formid = (String) param.get("formid");
        	
        	// All buttons for this flow and form are returned under "list"; absent IDs are passed
        	// on as null.
        	List list = dao.getButtonsList(flowid, formid);
        	
        	HashMap map = new HashMap();
        	map.put("list", list);
        	response.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
            // "" + message turns a null exception message into the text "null".
            throw new CommandException("" + e.getMessage());
        }
        return response;
    }
    /**
     * 对按钮重新进行排序
     * @param command
     * @param dao
     * @return
     * @throws CommandException
    */
    private CommandResponse bySequencekey(Command command, FromToolsConfigDao dao)throws CommandException{
    	CommandRequest request = (CommandRequest) command;
    	HashMap retData = new HashMap();
    	CommandResponse response = new CommandResponse();
        response.setData(retData);
        try{
        	HashMap param = request.getData();
        	String flowid = (String) param.get("flowid");
        	String formid = (String) param.get("formid");
        	// idArr must be a real String[] in the data map; a List or a comma-joined string fails
        	// with ClassCastException and is reported as a failure.
        	String[] idArr = (String[])param.get("idArr");
            int count = 0;
        	int i;
        	// Positions are 1-based and follow array order. For ["7","3","9"], bySequencekey is
        	// called with 7→1, 3→2 and 9→3, and the returned counts are summed. An empty array
        	// makes no calls and returns 0.
        	for ( i = 0; i < idArr.length; i++) {
        	    count += dao.bySequencekey(flowid, formid, idArr[i], i+1);
        	}
        	
        	HashMap map = new HashMap();
            // Stored as an Integer object, not a string.
            map.put("count", count);
            response.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException("" + e.getMessage());
        }
        return response;
    }
    /**
     * 修改自定义按钮
     * @param command
     * @param dao
     * @return
     * @throws CommandException
    */
    private CommandResponse editNP1(Command command, FromToolsConfigDao dao)throws CommandException{
    	CommandRequest request = (CommandRequest) command;
    	HashMap retData = new HashMap();
    	CommandResponse response = new CommandResponse();
        response.setData(retData);
        try{
        	HashMap param = request.getData();
        	String flowid = (String) param.get("flowid");
        	String formid = (String) param.get("formid");
        	String toolid = (String) param.get("toolid");
        	String configdesc = (String) param.get("configdesc");
        	String configname = (String) param.get("configname");
        	String name = (String) param.get("name");
        	String file = (String) param.get("file");
        	
        	// Only these fields are set on a new VO, and the "name" parameter goes into
        	// configdisname.
        	FormToolConfigVO vo = new FormToolConfigVO();
        	vo.setConfigdisname(name);
        	vo.setConfigdesc(configdesc);
        	vo.setFormid(formid);
        	vo.setFlowid(flowid);
        	vo.setToolid(toolid);
        	vo.setConfigname(configname);
        	// np must be a NavigationProduct object in the data map and file a string; missing
        	// keys reach updateCustomButtons as null.
        	int res = dao.updateCustomButtons(vo,(NavigationProduct)param.get("np"),file);
        	
        	HashMap map = new HashMap();
            map.put("res", res);
            response.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException("" + e.getMessage());
        }
        return response;
    }
    /**
     * 增加自定义按钮
     * @param command
     * @param dao
     * @return
     * @throws CommandException
    */
    private CommandResponse creatNP1(Command command, FromToolsConfigDao dao)throws CommandException{
    	CommandRequest request = (CommandRequest) command;
    	HashMap retData = new HashMap();
    	CommandResponse response = new CommandResponse();
        response.setData(retData);
        try{
        	HashMap param = request.getData();
        	String flowid = (String) param.get("flowid");
        	String formid = (String) param.get("formid");
        	String configdesc = (String) param.get("configdesc");
        	String name = (String) param.get("name");
        	String configname = (String) param.get("configname");
        	String file = (String) param.get("file");
        	
        	// Takes the same inputs as editNP1 except toolid, passed as separate arguments rather
        	// than as a VO.
        	int res = dao.addCustomButtons(flowid,formid, configdesc, name, configname, (NavigationProduct)param.get("np"),file);
        	
        	HashMap map = new HashMap();
            map.put("res", res);
            response.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException("" + e.getMessage());
        }
        return response;
    }
    /**
     * 查询自定义按钮
     * @param command
     * @param dao
     * @return
     * @throws CommandException
    */
    private CommandResponse loadSingleNP(Command command, FromToolsConfigDao dao)throws CommandException{
    	CommandRequest request = (CommandRequest) command;
    	HashMap retData = new HashMap();
    	CommandResponse response = new CommandResponse();
        response.setData(retData);
        try{
        	HashMap param = request.getData();
        	String flowid = (String) param.get("flowid");
        	String formid = (String) param.get("formid");
        	String toolid = (String) param.get("toolid");
        	// Even a single toolid yields a list from getButtonById, returned under "list".
        	List list = dao.getButtonById(flowid, formid,toolid);
        	
        	HashMap map = new HashMap();
        	map.put("list", list);
        	response.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException("" + e.getMessage());
        }
        return response;
    }
    /**
     * 删除自定义按钮
     * @param command
     * @param dao
     * @return
     * @throws CommandException
    */
    private CommandResponse deleteButton(Command command, FromToolsConfigDao dao)throws CommandException{
    	CommandRequest request = (CommandRequest) command;
    	HashMap retData = new HashMap();
    	CommandResponse response = new CommandResponse();
        response.setData(retData);
        try{
        	HashMap param = request.getData();
        	String flowid = (String) param.get("flowid");
        	String formid = (String) param.get("formid");
        	String toolid = (String) param.get("toolid");
        	// The DAO takes toolid first, then flowid and formid, unlike the order used by the
        	// other handlers.
        	int count = dao.deleteCustomButtons(toolid,flowid,formid);
        	
        	HashMap map = new HashMap();
            map.put("count", count);
            response.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException("" + e.getMessage());
        }
        return response;
    }
    
    /**
     * 修改是否显示
     * @param command
     * @param dao
     * @return
     * @throws CommandException
    */
    private CommandResponse saveInfo(Command command, FromToolsConfigDao dao)throws CommandException{
    	CommandRequest request = (CommandRequest) command;
    	HashMap retData = new HashMap();
    	CommandResponse response = new CommandResponse();
        response.setData(retData);
        try{
        	HashMap param = request.getData();
        	String flowid = (String) param.get("flowid");
        	String formid = (String) param.get("formid");
        	// toolids reaches the DAO as one string, together with valcheck, without being split
        	// here.
        	String toolids = (String) param.get("toolids");
        	String valcheck = (String) param.get("valcheck");
        	int count = 0;
        	count = dao.updateCustomButtonsSavetag(flowid,formid,toolids,valcheck);
        	HashMap map = new HashMap();
        	// The count is sent as a string, for example "3".
        	map.put("count", ""+count);
        	response.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException("" + e.getMessage());
        }
        return response;
    }
}
