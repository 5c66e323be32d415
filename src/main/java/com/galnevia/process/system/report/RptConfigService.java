/*
 * Answers report-configuration commands. service reads the request's action name, builds an
 * RptConfigDAO over the inherited dbm for that one call, and passes the command and DAO to the
 * private handler whose action string matches. Each handler casts the command to CommandRequest
 * and reads parameters from the request data map by fixed keys. It calls one or two DAO methods
 * and puts the results into a new map set as the response data. Handlers rethrow every exception
 * as a CommandException, which service catches and turns into a response with the fail flag set,
 * so handler failures reach the caller as data rather than as a thrown exception.
 */
package com.galnevia.process.system.report;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.report.dao.RptConfigDAO;
import com.galnevia.process.system.report.vo.RptGanttChartVO;
import com.galnevia.process.system.report.vo.RptTableVO;

import java.util.HashMap;

public class RptConfigService extends AbstractService {
    
    /**
     * One logger shared by all instances; service uses it only to record the message of a command
     * that failed.
     */
    private static ILogger log = 
        LoggerManager.getInstance().create(RptConfigService.class.getName());

    /**
     * Dispatch is an exact, case-sensitive string match. Because each test calls equals on the
     * literal, a null action name matches nothing and lands in the final branch instead of raising
     * a NullPointerException. Adding an action means adding both a branch here and a handler.
     */
    @Override
    public CommandResponse service(Command command) throws CommandException {
        // The cast and the DAO construction sit outside the try, so a non-CommandRequest command
        // or a failure while building the DAO propagates out of service instead of becoming a
        // failed response.
        CommandRequest request = (CommandRequest)command;
        CommandResponse response = new CommandResponse();
        // get action name
        String actionName = request.getActionName();       
        
        // Each command gets its own DAO instance over the same dbm; the handlers work only through
        // the DAO passed to them.
        RptConfigDAO rptConfigDAO = new RptConfigDAO(dbm);
       
        try {
            if ("getOutputType".equals(actionName)) {
            	return getOutputType(command,rptConfigDAO);           	 
            }else if ("getRptTableCon".equals(actionName)) {
            	return getRptTableCon(command, rptConfigDAO);
            }else if ("getAddTableField".equals(actionName)) {
            	return getAddTableField(command, rptConfigDAO);
            }else if ("saveTableCon".equals(actionName)) {
            	return saveTableCon(command, rptConfigDAO);
            }else if ("getRptGraphCon".equals(actionName)) {
            	return getRptGraphCon(command,rptConfigDAO);
            }else if ("saveGraphCon".equals(actionName)) {
            	return saveGraphCon(command, rptConfigDAO);
            }else if("getTypeList".equals(actionName)){
            	return getTypeList(command, rptConfigDAO);
            }else if("saveColorRule".equals(actionName)){
            	return saveColorRule(command,rptConfigDAO);
            }else if("getRptGanttChartCon".equals(actionName)){
            	return getRptGanttChartCon(command,rptConfigDAO);
            }else if("saveGanttCon".equals(actionName)){
            	return saveGanttCon(command,rptConfigDAO);
            }else if("getRptCalendarChartCon".equals(actionName)){
            	return getRptCalendarChartCon(command,rptConfigDAO);
            }else if("saveCalendarCon".equals(actionName)){
            	return saveCalendarCon(command,rptConfigDAO);
            }else if("getEntityFields".equals(actionName)){
            	return getEntityFields(command,rptConfigDAO);
            }else if ("getRptName".equals(actionName)) {
                return getRptName(command,rptConfigDAO);
            }else if ("delColorRule".equals(actionName)) {
                return delColorRule(command,rptConfigDAO);
            }else {
                // The message is the action name followed by a fixed suffix. For a null name it
                // begins with the word null, because string concatenation renders null that way.
                throw new CommandException(actionName + "命令不存在");
            }
        } catch (CommandException e) {
            log.error("[message]:" + e.getMessage());
            response.setFailFlag(true);
            response.setRetMsg(e.getMessage());
            return response;
        }
    }
    
    
    /*删除颜色规则
     * @param command
     * @param rptConfigDAO
     * @return
     * @throws CommandException
     */
    private CommandResponse delColorRule(Command command,RptConfigDAO rptConfigDAO) throws CommandException{
        CommandRequest request = (CommandRequest)command;    
        HashMap dataMap = new HashMap();
        CommandResponse response = new CommandResponse();
        response.setData(dataMap);
        try {
            request.getUserInfo();
            HashMap requestData = request.getData(); 
            // This handler and saveColorRule read the lowercase key rptid. getRptName and
            // getTypeList use different spellings, so client code must send each handler's own
            // key.
            String rptid = (String)requestData.get("rptid");
            
            // Rows are deleted by report id alone. The DAO's result ("true") goes back unchanged as
            // returnVal.
            String count = rptConfigDAO.delColorRule(rptid);
            dataMap.put("returnVal", count);
            
        } catch (Exception e) {
            e.printStackTrace();
            // Any failure, including a ClassCastException when rptid is not a String, is rethrown
            // as CommandException. Joining with an empty string turns a null message into the text
            // null, so retMsg is never null.
            throw new CommandException(""+e.getMessage());
        }
        return response;
    }
    
    
    /**
     * 获取报表名称
     * @param command
     * @param rptConfigDAO
     * @return
     * @throws CommandException
     */
    private CommandResponse getRptName(Command command,RptConfigDAO rptConfigDAO) throws CommandException{
        CommandRequest request = (CommandRequest)command;
        HashMap dataMap = new HashMap();
        CommandResponse response = new CommandResponse();
        response.setData(dataMap);
        try {
            request.getUserInfo();
            HashMap requestData = request.getData();
            
            // Only this handler reads the report id under reportId rather than rptid; a client
            // sending rptid here passes null to the DAO.
            String reportId = (String) requestData.get("reportId");
            
            // Whatever the DAO returns, null included, is stored under rptName, since HashMap
            // accepts null values.
            String name = rptConfigDAO.getRptName(reportId);
            
            dataMap.put("rptName", name);
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(""+e.getMessage());
        }
        
        return response;
    }   
    
    /**
     * 保存日历报表配置
     * @param command
     * @param rptConfigDAO
     * @return
     * @throws CommandException
     */
    private CommandResponse saveCalendarCon(Command command,RptConfigDAO rptConfigDAO) throws CommandException {
        CommandRequest request = (CommandRequest)command;
        HashMap dataMap = new HashMap();
        CommandResponse response = new CommandResponse();
        response.setData(dataMap);
        try {
            request.getUserInfo();
            HashMap requestData = request.getData();
           
            String contents = (String)requestData.get("contents");
            String rptid = (String)requestData.get("rptid");
            
            // Both arguments are Strings passed by position, contents first and then rptid.
            // Swapping them would still compile, so the order must follow the DAO signature.
            String count = rptConfigDAO.saveCalendarCon(contents,rptid);
            dataMap.put("returnVal", count);
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(""+e.getMessage());
        }
        
        return response;
    }
    
    /**
     * 获取日历报表配置 
     * @param command
     * @param rptConfigDAO
     * @return
     * @throws CommandException
     */
    private CommandResponse getRptCalendarChartCon(Command command,RptConfigDAO rptConfigDAO) throws CommandException{
        CommandRequest request = (CommandRequest)command;
        HashMap dataMap = new HashMap();
        CommandResponse response = new CommandResponse();
        response.setData(dataMap);
        
        try {
            request.getUserInfo();
            HashMap requestData = request.getData();            
           
            String rptid = (String) requestData.get("rptid");
            
            // The VO is stored as returned. Unlike the Gantt and table getters, no outputType is
            // added, so the client receives only rptCalendarChartVO.
            dataMap.put("rptCalendarChartVO", rptConfigDAO.getRptCalendarChartCon(rptid));
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(""+e.getMessage());
        }
        
        return response;
    }
    
    /**
     * 保存甘特图配置
     * @param command
     * @param rptConfigDAO
     * @return
     * @throws CommandException
     */
    private CommandResponse saveGanttCon(Command command,RptConfigDAO rptConfigDAO) throws CommandException{
        CommandRequest request = (CommandRequest)command;
        HashMap dataMap = new HashMap();
        CommandResponse response = new CommandResponse();
        response.setData(dataMap);
        try {
            request.getUserInfo();
            HashMap requestData = request.getData();
           
            String contents = (String)requestData.get("contents");
            String entityid = (String)requestData.get("entityid");
            String rptid = (String)requestData.get("rptid");
            String sortStr = (String)requestData.get("sortStr"); 
            
            // Four String arguments go in the order contents, entityid, rptid, sortStr, which
            // differs from the order the keys were read above. A mix-up would compile silently.
            String count = rptConfigDAO.saveGanttCon(contents,entityid,rptid,sortStr);
            dataMap.put("returnVal", count);
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(""+e.getMessage());
        }
        
        return response;
    }
    
    /**
     * 获取甘特图配置信息
     * @param command
     * @param rptConfigDAO
     * @return
     * @throws CommandException
     */
    private CommandResponse getRptGanttChartCon(Command command,RptConfigDAO rptConfigDAO) throws CommandException{
        CommandRequest request = (CommandRequest)command;
        HashMap dataMap = new HashMap();
        CommandResponse response = new CommandResponse();
        response.setData(dataMap);
        
        try {
            request.getUserInfo();
            HashMap requestData = request.getData();            
           
            String rptid = (String) requestData.get("rptid");
            
            // Two separate DAO queries on the same rptid fetch the Gantt settings and the report's
            // output type. Both go back in one response, under rptGanttChartVO and outputType.
            RptGanttChartVO vo = rptConfigDAO.getRptGanttChartCon(rptid);
            int outputType = rptConfigDAO.getOutputType(rptid);
            dataMap.put("rptGanttChartVO", vo);
            dataMap.put("outputType", outputType);
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(""+e.getMessage());
        }
        
        return response;
    }
    
    /**
     * Stores colorRule for the given report and returns the DAO's result ("true") as returnVal.
     */
    private CommandResponse saveColorRule(Command command,RptConfigDAO rptConfigDAO) throws CommandException{
        CommandRequest request = (CommandRequest)command;    
        HashMap dataMap = new HashMap();
        CommandResponse response = new CommandResponse();
        response.setData(dataMap);
        try {
            request.getUserInfo();
            HashMap requestData = request.getData(); 
            String rptid = (String)requestData.get("rptid");
            String colorRule = (String)requestData.get("colorRule");
            String count = rptConfigDAO.saveColorRule(rptid,colorRule);
            dataMap.put("returnVal", count);
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(""+e.getMessage());
        }
        return response;
    }
	    
    /**
     * 取得气泡图的分类ID
     * @param command
     * @param rptConfigDAO
     * @return
     * @throws CommandException
     */
    private CommandResponse getTypeList(Command command,RptConfigDAO rptConfigDAO) throws CommandException{
    	CommandRequest request = (CommandRequest)command;
        HashMap dataMap = new HashMap();
        CommandResponse response = new CommandResponse();
        response.setData(dataMap);
        try {
            request.getUserInfo();
            HashMap requestData = request.getData(); 
            // These keys use uppercase ID (rptID, entityID), unlike the lowercase rptid and
            // entityid read elsewhere. A client sending lowercase keys would pass null ids to the
            // DAO.
            String rptID = (String)requestData.get("rptID");
            String entityID = (String)requestData.get("entityID");
            String bubbleColorField = (String) requestData.get("bubbleColorField");
            dataMap.put("typeList", rptConfigDAO.getTypeList(rptID,entityID,bubbleColorField));
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(""+e.getMessage());
        }
        return response;
    }
    
	private CommandResponse saveGraphCon(Command command,RptConfigDAO rptConfigDAO) throws CommandException {
	    CommandRequest request = (CommandRequest)command;
        HashMap dataMap = new HashMap();
        CommandResponse response = new CommandResponse();
        response.setData(dataMap);
        try {
            request.getUserInfo();
            HashMap requestData = request.getData(); 
            String rptid = (String)requestData.get("rptid");
            String outPutType = (String)requestData.get("selectOutputType");
            String contents = (String)requestData.get("contents");
            // The output type arrives under selectOutputType, and the DAO takes rptid, output type
            // and contents in that order. saveTableCon instead puts contents first and the output
            // type last, so the two must not be copied into each other.
            String count = rptConfigDAO.saveGraphCon(rptid,outPutType,contents);
            dataMap.put("returnVal", count);
           
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(""+e.getMessage());
        }
       return response;
	}
     
    private CommandResponse getRptGraphCon(Command command,RptConfigDAO rptConfigDAO) throws CommandException {
        CommandRequest request = (CommandRequest)command;
        HashMap dataMap = new HashMap();
        CommandResponse response = new CommandResponse();
        response.setData(dataMap);
        
        try {
            request.getUserInfo();
            HashMap requestData = request.getData();            
           
            String rptid = (String) requestData.get("rptid");
            
            // The result is returned under rptGraphVO with no outputType alongside it, in contrast
            // with getRptTableCon and getRptGanttChartCon.
            dataMap.put("rptGraphVO", rptConfigDAO.getRptGraphCon(rptid));
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(""+e.getMessage());
        }
        
        return response;
	}
    
    private CommandResponse saveTableCon(Command command,RptConfigDAO rptConfigDAO) throws CommandException {
        CommandRequest request = (CommandRequest)command;
        HashMap dataMap = new HashMap();
        CommandResponse response = new CommandResponse();
        response.setData(dataMap);
        try {
            request.getUserInfo();
            HashMap requestData = request.getData(); 
            String rptid = (String)requestData.get("rptid");
            String entityid = (String)requestData.get("entityid");
            String groupStr = (String)requestData.get("groupStr");
            String nameStr = (String)requestData.get("nameStr");
            String widthStr = (String)requestData.get("widthStr");
            String outPutType = (String)requestData.get("selectOutputType");
            String contents = (String)requestData.get("contents");
            String sortStr = (String)requestData.get("sortStr");
            // Eight positional String arguments go in the order contents, entityid, rptid,
            // nameStr, widthStr, sortStr, groupStr, outPutType. This is not the order in which the
            // keys are read. Every argument is a String, so the compiler cannot catch a swap, and
            // each value must land in its matching DAO parameter.
            String count = rptConfigDAO.saveTableCon(contents,entityid,rptid,nameStr,widthStr,sortStr,groupStr,outPutType);
            dataMap.put("returnVal", count);
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(""+e.getMessage());
        }
        return response;
    }
	
	/**
	 * 取得添加新字段，配置项有所区别
	 * @param command
	 * @param rptConfigDAO
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse getAddTableField(Command command,RptConfigDAO rptConfigDAO) throws CommandException {
	    CommandRequest request = (CommandRequest)command;
        HashMap dataMap = new HashMap();
        CommandResponse response = new CommandResponse();
        response.setData(dataMap);
        try {
            request.getUserInfo();
            HashMap requestData = request.getData(); 
            String entityid = (String)requestData.get("entityid");
            String existFields = (String)requestData.get("existFields");
            String type = (String)requestData.get("type");
            // entityid, existFields and type are passed through exactly as received, and the DAO's
            // result is stored under fieldList.
            dataMap.put("fieldList", rptConfigDAO.getAddTableField(entityid,existFields,type));
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(""+e.getMessage());
        }
        return response;
	}

	/**
	 * 取得表格报表配置信息
	 * @param command
	 * @param rptConfigDAO
	 * @return
	 * @throws CommandException 
	 */
    private CommandResponse getRptTableCon(Command command, RptConfigDAO rptConfigDAO) throws CommandException {
        CommandRequest request = (CommandRequest)command;
        HashMap dataMap = new HashMap();
        CommandResponse response = new CommandResponse();
        response.setData(dataMap);
        
        try {
            request.getUserInfo();
            HashMap requestData = request.getData();            
           
            String rptid = (String) requestData.get("rptid");
            
            // As in getRptGanttChartCon, the table settings and the output type come from two
            // separate DAO calls on the same rptid. They are returned together under rptTableVO
            // and outputType.
            RptTableVO rptTableVO = rptConfigDAO.getRptTableCon(rptid);
            int outPutType = rptConfigDAO.getOutputType(rptid);
            dataMap.put("rptTableVO", rptTableVO);
            dataMap.put("outputType", outPutType);
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(""+e.getMessage());
        }
        return response;
    }
	
	/**
	 * 获取输出格式类型
	 * @param command
	 * @param rptConfigDAO
	 * @return
	 * @throws CommandException 
	 */
	private CommandResponse getOutputType(Command command,RptConfigDAO rptConfigDAO) throws CommandException {
	    CommandRequest request = (CommandRequest)command;
        HashMap dataMap = new HashMap();
        CommandResponse response = new CommandResponse();
        response.setData(dataMap);
        
        try {
            request.getUserInfo();
            HashMap requestData = request.getData();            
           
            String rptid = (String) requestData.get("rptid");
            
            // Both values are ints from separate DAO queries on the same rptid. The getRptData
            // result is returned under rptData, the same key the filter service uses for the same
            // call.
            int outPutType = rptConfigDAO.getOutputType(rptid);
            int isHadData = rptConfigDAO.getRptData(rptid);
            
            dataMap.put("outputType", outPutType);
            dataMap.put("rptData", isHadData);
            
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(""+e.getMessage());
        }
        return response;
	}
	
    /**
     * Unlike the other handlers, this one does not call getUserInfo, and it expects the entity id
     * as an Integer rather than a String.
     */
    private CommandResponse getEntityFields(Command command, RptConfigDAO rptConfigDAO) throws CommandException {
        CommandRequest request = (CommandRequest) command;
        HashMap dataMap = new HashMap();
        CommandResponse response = new CommandResponse();
        response.setData(dataMap);
        try {
            HashMap requestData = request.getData();
            // Casting to Integer and unboxing to int means a missing entityId fails with
            // NullPointerException and a String value fails with ClassCastException. The catch
            // below wraps both into a failed response.
            int entityId = (Integer) requestData.get("entityId");
            // The null and true arguments are fixed for this action; only the entity id comes from
            // the request, and the result goes back under list.
            dataMap.put("list", rptConfigDAO.getFields(entityId, null, true));
        } catch (Exception e) {
            e.printStackTrace();
            throw new CommandException(""+e.getMessage());
        }
        return response;      
    }
	
}
