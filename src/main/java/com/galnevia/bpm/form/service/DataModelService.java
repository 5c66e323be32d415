/*
 * Handles data-model field commands for a form. service reads the action name, builds a
 * DataModelDao on the inherited dbm and hands the request to one private handler per action. Each
 * handler reads its parameters from the request data map, calls the DAO, and puts the result under
 * a fixed key ("list", "dbVo" or "count") in a new response map. Handlers wrap any exception as a
 * CommandException that carries only the message. service catches it and returns a failed response
 * with that message, so handler errors reach the caller as a flag and text rather than a thrown
 * exception.
 */
package com.galnevia.bpm.form.service;

import com.galnevia.bpm.form.dao.DataModelDao;
import com.galnevia.bpm.form.vo.DataModelFieldVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 *数据模型Service
 */
public class DataModelService extends AbstractService {
    /**
     * One logger for the class; it records the message of each failed command before that message
     * goes into the response.
     */
    private static ILogger log = LoggerManager.getInstance().create(DataModelService.class.getName());
    
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest request = (CommandRequest)command;
        CommandResponse response = new CommandResponse();
        // Dispatch is an exact, case-sensitive match on this name. No match, including a null
        // name, reaches the throw below and comes back as a fail response with the message
        // "<name>命令不存在".
        String cmd = request.getActionName();
        // A new DAO is built for each call, so no DAO state carries over from one command to the
        // next.
        DataModelDao dao = new DataModelDao(dbm);
        try{
            if ("getFieldList".equals(cmd)) return getFieldList(command, dao);
            if ("getDataModelFieldInfo".equals(cmd)) return getDataModelFieldInfo(command, dao);
            if ("getDataModelFieldSelect".equals(cmd)) return getDataModelFieldSelect(command, dao);
            if ("saveFieldInfo".equals(cmd)) return saveFieldInfo(command, dao);
            if ("deleteFieldInfo".equals(cmd)) return deleteFieldInfo(command, dao);
            throw new CommandException(cmd + "命令不存在");
            
        } catch (CommandException e){
            log.error("[message]:" + e.getMessage());
            response.setFailFlag(true);
            response.setRetMsg(e.getMessage());
        } 
        return response;
    }
    
    /**
     * 获取表字段信息(数据库获取的)
     * @param command
     * @param dao
     * @return
     * @throws CommandException
    */
    private CommandResponse getFieldList(Command command, DataModelDao dao)throws CommandException{
    	CommandRequest request = (CommandRequest) command;
    	HashMap retData = new HashMap();
    	CommandResponse response = new CommandResponse();
        // Placeholder data that the result map replaces on success; when the handler throws, the
        // whole response is dropped.
        response.setData(retData);
        try{
        	HashMap param = request.getData();
        	String flowid = (String) param.get("flowid");
        	String entityid = (String) param.get("entityid");
        	String optionVal = (String) param.get("optionVal");
         
        	// flowid, entityid and optionVal go to the DAO as plain strings, or as null when a key
        	// is absent.
        	List list = dao.getDataFieldList(flowid, entityid, optionVal);
        	
        	HashMap map = new HashMap();
        	map.put("list", list);
        	response.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
            // Prefixing "" turns a null exception message into the text "null" rather than passing
            // null on.
            throw new CommandException("" + e.getMessage());
        }
        return response;
    }
    /**
     * 获取字段信息(数据库模型的)
     * @param command
     * @param dao
     * @return
     * @throws CommandException
    */
    private CommandResponse getDataModelFieldInfo(Command command, DataModelDao dao)throws CommandException{
    	CommandRequest request = (CommandRequest) command;
    	HashMap retData = new HashMap();
    	CommandResponse response = new CommandResponse();
        response.setData(retData);
        try{
        	HashMap param = request.getData();
        	String flowid = (String) param.get("flowid");
        	String fieldName = (String) param.get("fieldName");
        	HashMap map = new HashMap();
        	// Whatever getDataModelFieldInfo returns for the flow and field name, null included,
        	// is stored under "dbVo" as is.
        	map.put("dbVo", dao.getDataModelFieldInfo(flowid,fieldName));
        	response.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException("" + e.getMessage());
        }
        return response;
    }
    /**
     * 获取字段关联信息
     * @param command
     * @param dao
     * @return
     * @throws CommandException
    */
    private CommandResponse getDataModelFieldSelect(Command command, DataModelDao dao)throws CommandException{
    	CommandRequest request = (CommandRequest) command;
    	HashMap retData = new HashMap();
    	CommandResponse response = new CommandResponse();
        response.setData(retData);
        try{
        	HashMap param = request.getData();
        	String flowid = (String) param.get("flowid");
        	String fieldName = (String) param.get("fieldName");
        	HashMap map = new HashMap();
        	// The related select entries for the field are returned under "list".
        	List list = dao.getFieldSelectList(flowid, fieldName);
        	map.put("list", list);
        	response.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException("" + e.getMessage());
        }
        return response;
    }
    /**
     * 保存字段信息
     * @param command
     * @param dao
     * @return
     * @throws CommandException
    */
    private CommandResponse saveFieldInfo(Command command, DataModelDao dao)throws CommandException{
    	CommandRequest request = (CommandRequest) command;
    	HashMap retData = new HashMap();
    	CommandResponse response = new CommandResponse();
        response.setData(retData);
        // Read outside the try, but first used inside it, so a null user info fails at the DAO
        // call and is reported as a CommandException.
        UserInfo userInfo = request.getUserInfo();
        try{
        	HashMap param = request.getData();
        	// The VO must sit in the data map as a DataModelFieldVO object; any other type fails
        	// with ClassCastException and comes back as a failure.
        	DataModelFieldVO fieldVO = (DataModelFieldVO) param.get("fieldVO");
        	int count = dao.addEntityField(fieldVO, userInfo.getUserID());
        	HashMap map = new HashMap();
        	// The DAO's count is sent as a string, so 1 becomes "1".
        	map.put("count", String.valueOf(count));
        	response.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException("" + e.getMessage());
        }
        return response;
    }
    /**
     * 删除字段信息
     * @param command
     * @param dao
     * @return
     * @throws CommandException
    */
    private CommandResponse deleteFieldInfo(Command command, DataModelDao dao)throws CommandException{
    	CommandRequest request = (CommandRequest) command;
    	HashMap retData = new HashMap();
    	CommandResponse response = new CommandResponse();
        response.setData(retData);
        UserInfo userInfo = request.getUserInfo();
        try{
        	HashMap param = request.getData();
        	// Each entry's text must look like "a,b"; its first and second comma parts go to
        	// deleteDataModelField and the returned counts are summed. For example, ["10,name",
        	// "", "10,age"] makes two DAO calls and skips the blank entry; if each call returns 1,
        	// the result is "2". An entry without a comma throws ArrayIndexOutOfBoundsException,
        	// and DAO calls already made for earlier entries are not undone here.
        	ArrayList list = (ArrayList)param.get("fieldList");
        	int count=0;
        	for(int i=0;i<list.size();i++){
        	    String o = list.get(i).toString();
        	    if(null!=o&&!o.trim().equals("")) count+=dao.deleteDataModelField(o.split(",")[0], o.split(",")[1]);
        	}
        	
        	HashMap map = new HashMap();
        	map.put("count", count+"");
        	response.setData(map);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException("" + e.getMessage());
        }
        return response;
    }
    
}
