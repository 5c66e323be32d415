/*
 * Rejects every command: whatever the action name, it logs an error and returns a response flagged
 * as failed, whose message says that command does not exist.
 */
package com.galnevia.bpm.form.service;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;

public class CustomFormService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(CustomFormService.class.getName());
    @Override
    public CommandResponse service(Command cmd) throws CommandException {
        CommandRequest cmdRequest =(CommandRequest)cmd;
        CommandResponse cmdResponse = new CommandResponse();
        String actionName =cmdRequest.getActionName();
        try{
            // The exception is thrown only to be caught just below, so callers never see it thrown
            // and always get the failed response instead.
            throw new CommandException(actionName+"命令不存在");
        }catch(CommandException e){
            log.error("[message]:"+e.getMessage());
            cmdResponse.setFailFlag(true);
            cmdResponse.setRetMsg(e.getMessage());
            return cmdResponse;
        }
    }

}
