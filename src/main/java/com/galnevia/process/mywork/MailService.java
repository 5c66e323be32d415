/*
 * Dispatches mail requests by action name: each branch reads its parameters from the request's
 * data map, calls a fresh MailDAO with the inherited dbm handle, and puts any results into the
 * response's data map. It lists, opens, marks unread or read, sends, saves and deletes mail, and
 * looks up users. The current user's ID from the request scopes listing, sending and saving. An
 * unknown action or any exception caught in the try block ends in a response with the fail flag
 * set and a message.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.dao.MailDAO;
import com.galnevia.process.mywork.vo.MailVO;
import com.galnevia.web.action.UserInfo;

import java.util.HashMap;
import java.util.List;

public class MailService extends AbstractService{
	private static ILogger log = LoggerManager.getInstance()
            .create(MailService.class.getName());

	@Override
	public CommandResponse service(Command commandReq) throws CommandException {
		// The cast sits outside the try block, so a Command that is not a CommandRequest throws
		// ClassCastException straight to the caller instead of becoming a failed response.
		CommandRequest request = (CommandRequest) commandReq;
        CommandResponse response = new CommandResponse();
        UserInfo  user = request.getUserInfo();
        String actionName = request.getActionName();
        HashMap params = request.getData();
        try
        {
            if(actionName.equals("getMailList")){
            	// Values go through toString and Integer.parseInt, so a missing key gives a
            	// NullPointerException and a non-numeric value a NumberFormatException; the catch
            	// block below turns both into a failed response.
            	int type = Integer.parseInt(params.get("type").toString());
            	int pageNo = Integer.parseInt(params.get("pageNo").toString());
            	int pageSize = Integer.parseInt(params.get("pageSize").toString());
            	MailDAO dao = new MailDAO();
            	List list = dao.getMailList(dbm, user.getUserID(), type, pageNo, pageSize);
            	// Read from the same DAO instance right after getMailList and sent back next to
            	// the list, so this call has to come after the list query.
            	int pageTotal = dao.getPageTotal();
            	
            	HashMap data = new HashMap();
            	data.put("mailList", list);
            	data.put("pageTotal", new Integer(pageTotal));
            	
            	response.setData(data);
                response.setRetMsg("");
                return response;
                
            }else if(actionName.equals("getMailInfo")){
            	String mailID = params.get("mailID").toString();
            	String roleuserID = params.get("roleuserID").toString();
            	MailDAO dao = new MailDAO();

            	// Opening a mail marks it read first, then loads it.
            	dao.updateIsRead(dbm, mailID);
            	MailVO mail = dao.getMailInfo(dbm, mailID);
            	// Underscore-separated role user IDs become comma-separated before the name
            	// lookup, for example "u1_u2" becomes "u1,u2".
            	String name = dao.getName(dbm, roleuserID.replaceAll("_", ","));
            	HashMap data = new HashMap();
            	data.put("mailInfo", mail);
            	data.put("roleuserName", name);
            	response.setData(data);
                response.setRetMsg("");
                return response;
                
            }else if(actionName.equals("unread")){
            	String mailID = params.get("mailID").toString();
            	MailDAO dao = new MailDAO();
            	dao.unread(dbm, mailID);
            	
            	// Returns without setting data or a message.
            	return response;
            	
            }else if(actionName.equals("addMailInfo")){
            	// The caller supplies a ready MailVO under mailInfo rather than separate fields;
            	// any other type fails the cast and ends in the catch block.
            	MailVO mail = (MailVO)params.get("mailInfo");
            	MailDAO dao = new MailDAO();
            	dao.addMail(dbm, mail, user.getUserID());
            	
            	response.setData(new HashMap());
                response.setRetMsg("邮件发送成功");
                return response;
                
            }else if(actionName.equals("deleteMail")){
            	// Here mailID holds a List of IDs, unlike the single-string mailID of the other
            	// actions; type is passed through to deleteMail.
            	List mailIDList = (List)params.get("mailID");
            	int type = Integer.parseInt(params.get("type").toString());
            	MailDAO dao = new MailDAO();
            	dao.deleteMail(dbm, mailIDList,type);
            	
            	response.setData(new HashMap());
                response.setRetMsg("");
                return response;
            	
            }else if(actionName.equals("updateIsRead")){
            	String mailID = params.get("mailID").toString();
            	MailDAO dao = new MailDAO();
            	dao.updateIsRead(dbm, mailID);
            	response.setRetMsg("");
                return response;
            	
            }else if(actionName.equals("getUserList")){
            	String userName = params.get("userName").toString();
            	String loginName = params.get("loginName").toString();
            	MailDAO dao = new MailDAO();
            	List list = dao.getUserList(dbm, userName, loginName);
            	
            	HashMap data = new HashMap();
            	data.put("userList", list);
            	response.setData(data);
                response.setRetMsg("");
                return response;

            }else if(actionName.equals("saveMailInfo")){
            	MailVO mail = (MailVO)params.get("mailInfo");
            	MailDAO dao = new MailDAO();
            	
            	// Differs from addMailInfo only in calling saveMail and returning an empty message
            	// instead of the success message.
            	dao.saveMail(dbm, mail, user.getUserID());
            	
            	response.setData(new HashMap());
                response.setRetMsg("");
            	return response;
            }
            
            else {
            	// There is no return in this branch, so control falls through to the final return
            	// with the fail flag set.
            	log.error("无效的动作名称["+actionName+"]");
                response.setRetMsg("无效的动作名称["+actionName+"]");
                response.setFailFlag(true);
            }

        }
        catch(Exception e)
        {
        	// Any exception from parsing, casting or the DAO ends here, and its message becomes
        	// the response message.
        	log.error("MailService [message]" + e.getMessage()
                    + " [String]" + e.toString() );
            response.setRetMsg( e.getMessage() );
            response.setFailFlag(true);
        }
        
        return response;
	}

}
