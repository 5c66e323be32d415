/*
 * Dispatches system-configuration commands by action name. Mail and trigger requests return an
 * empty map with a success message, the password validity days are read from or written to
 * cfg_system through the inherited dbm, and licence data comes from SystemDAO. An unknown action
 * returns a response with no data and no message. Any exception is logged and returned as a failed
 * response.
 */
package com.galnevia.process.system;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.dao.SystemDAO;
import com.galnevia.process.system.vo.LicenseVO;

import java.util.HashMap;

/**
 *<p>Title: SystemService</p>
 *<p>Description:处理系统配置相关的命令（邮件、定时、密码有效期、License） </p>
 */
public class SystemService extends AbstractService {

    private static ILogger log = LoggerManager.getInstance().create(SystemService.class.getName());

    @Override
	public CommandResponse service(Command cmd) throws CommandException 
	{
        CommandRequest request = (CommandRequest)cmd;
        CommandResponse response = new CommandResponse();
        String actionName = request.getActionName();
        HashMap inMap = request.getData();
        try 
        {
            SystemDAO dao = new SystemDAO();
            // No lookup is done here: the client always gets an empty map.
            if(actionName.equals("getmail"))
            {
                
                response.setData( new HashMap() );
               
                response.setRetMsg("获取邮件配置信息成功");
            }
            else if(actionName.equals("getTrigger"))
            {
                response.setData( new HashMap() );
               
                response.setRetMsg("获取定时配置信息成功");
            }
            //以下为修改及查询密码有效期的功能

            else if(actionName.equals("updatePwdvalidday"))
                {
                
                    // The value is parsed as an int first, so non-numeric input throws before any
                    // update. The update has no WHERE clause and sets every cfg_system row.
                    int pwdvalidday=Integer.parseInt(inMap.get("pwdvalidday").toString());
                    
                    dbm.update("update cfg_system set pwdvalidday="+pwdvalidday);
                    HashMap hm =new HashMap();
                    // The saved value is echoed back as a string, matching the type that
                    // getPwdvalidday returns.
                    hm.put("pwdvalidday", Integer.toString(pwdvalidday));
                    response.setData(hm);
                    response.setRetMsg("修改密码有效期成功");
                }
                
            else if(actionName.equals("getPwdvalidday"))
            {
                // The value is passed back exactly as the query string returns it, without any
                // parsing.
                String pwdvalidday = dbm.executeQueryString("select  pwdvalidday from cfg_system");
                HashMap hm = new HashMap();
                hm.put("pwdvalidday", pwdvalidday);
                response.setData(hm);
                response.setRetMsg("查询密码有效期成功");
            }
            //获取License信息
            else if(actionName.equals("getLicense"))
            {
                LicenseVO vo = dao.getusers(dbm);
                HashMap hm = new HashMap();
                hm.put("vo", vo);
                response.setData(hm);
                response.setRetMsg("获取License信息成功");
            }
        

            
        } catch (Exception e) {
          
            // This one handler covers every action, so a failure in any branch becomes a failed
            // response carrying the exception message.
            log.error("SystemService [message]"+ e.getMessage()+" [String]"+e.toString());
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
            return response;
        
        }
        
        // Every path without an exception ends here, including actions that match no branch.
        return response;
	}
}
