/*
 * Dispatches a command by its action name to either read or save the system's operation options. A
 * read asks OperationOptionDAO for the options value, the mode, the stored option ids and a fixed
 * set of dictionary entries, and returns them together in one map. A save hands the submitted
 * value to the DAO's batch update, then reloads ParameterManager and writes a business log entry.
 * Both paths use the inherited dbm. Failures inside the dispatch end in a response with the fail
 * flag set rather than a thrown exception.
 */
package com.galnevia.process.system.operationoption;

import com.galnevia.business.logger.BizLogger;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.operationoption.dao.OperationOptionDAO;
import com.galnevia.process.system.operationoption.vo.OperationOptionVO;

import java.util.HashMap;
import java.util.LinkedList;

public class OperationOptionService extends AbstractService {
    
	private static ILogger log = LoggerManager.getInstance().create(
			OperationOptionService.class.getName());
    
    public OperationOptionService() {
        super();
    }
    
    /**
     * The Command must be a CommandRequest. The cast runs before the try, so any other type throws
     * ClassCastException to the caller instead of producing a fail response.
     */
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest request = (CommandRequest) command;
        CommandResponse response = new CommandResponse();
        
        String actionName = request.getActionName();
        HashMap data = request.getData();
        HashMap entries = new HashMap();
        
        try {
            // The DAO keeps no per-instance state, so a fresh one per call is enough.
            OperationOptionDAO operationoptionDAO = new OperationOptionDAO();
            
            // Action names are matched exactly and case-sensitively. A null action name throws
            // NullPointerException here, which the catch block turns into a failed response.
            if (actionName.equals("getOperationOption")) {
                OperationOptionVO value = new OperationOptionVO();
                value = operationoptionDAO.getOperaionOption(dbm);
                
                HashMap retVal = new HashMap();
                
                // Tracktype 2 always forces EffortMode to 2. The update branch applies the same
                // rule before saving, so the two paths agree.
                if (value.getTracktype() == 2) {
                    value.setEffortMode(2);
                }
                
                // ids is the comma-terminated OPTIONID string, for example "3,7,". This is the
                // format insertURL parses when it reads idnumber on update.
                String ids = operationoptionDAO.returnid(dbm);
                LinkedList searchforid = operationoptionDAO.searchforid(dbm);
                int mode = operationoptionDAO.modechoose(dbm);
                retVal.put("operationOptionValues", value);
                retVal.put("modevalues", mode);
                retVal.put("option", searchforid);
                retVal.put("ids3", ids);
                
                response.setData(retVal);
                response.setRetMsg("成功查询");
                
                return response;
            } else if (actionName.equals("updataOperationOption")) {
                OperationOptionVO newOperationOptionValues = new OperationOptionVO();
                
                // If no value is stored under newOperationOptionValues, the null makes the
                // tracktype check throw, and the request ends in the catch block as a failure.
                newOperationOptionValues = (OperationOptionVO) data.get("newOperationOptionValues");
                
                if (newOperationOptionValues.getTracktype() == 2) {
                    newOperationOptionValues.setEffortMode(2);
                }
                
                // The DAO returns false instead of throwing when the batch fails, so this check is
                // where a save failure is reported. ParameterManager is reloaded only after a
                // successful save.
                if (!operationoptionDAO.updateOperaionOption(dbm, newOperationOptionValues)) {
                    response.setRetMsg("设置更新失败");
                    response.setFailFlag(true);
                    
                    return response;
                } else {
                    //重新加载ParameterManager的参数
                    ParameterManager.reload();
                }
                
                response.setRetMsg("成功保存/更新");
                // The business log entry is written only after the save succeeds, with the
                // request's user info and the same dbm.
                BizLogger.getInstance().info("系统管理", "业务选项",
                                             "修改业务选项：" + "修改业务选项", request.getUserInfo(), dbm);
                
                return response;
            } else {
                // An unknown action falls through to the final return with the fail flag set.
                log.error("无效的动作名称[" + actionName + "]");
                response.setRetMsg("无效的动作名称[" + actionName + "]");
                response.setFailFlag(true);
            }
        } catch (Exception e) {
            // The exception message becomes the response text. For exceptions such as
            // NullPointerException that message can be null.
            log.error("OperationOptionService [message]" + e.getMessage() + " [String]" + e.toString());
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
        }
        
        return response;
    }
}
