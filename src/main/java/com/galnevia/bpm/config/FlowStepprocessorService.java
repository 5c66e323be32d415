/*
 * Reads and saves the participants of a workflow step. The read path loads a WStepUser and turns
 * its comma-separated inituserid into display names. Which lookup is used depends on initusertype:
 * 1 means user ids, 2 means role ids, and 4 means group ids. Each of the three private lookups
 * queries dbm directly. The save and update paths hand the WStepUser object taken from the request
 * to WorkflowManager, together with the current user id. Dispatch and error handling follow the
 * same pattern as the other services: an unknown action sets a fail flag, and an exception becomes
 * a failed response with its message.
 */
package com.galnevia.bpm.config;

import com.galnevia.bpm.config.vo.WStepUser;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.UserInfo;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Vector;

/**
 * 
 * 流程步骤的参与者
 * @Package: com.galnevia.bpm.config
 * @ClassName: FlowStepprocessorService
 */
public class FlowStepprocessorService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(FlowStepprocessorService.class.getName());
    
    public CommandResponse service(Command command) throws CommandException {
        CommandRequest request = (CommandRequest)command;
        CommandResponse response = new CommandResponse();
        String actionName = request.getActionName();
        if (actionName == null || actionName.equals("")) {
            response.setRetMsg("此命令不存在");
            response.setFailFlag(true);
            return response;
        }
        try {
            if (actionName.equals("getFlowStepProcessInfo")) {
                response = getFlowStepProcessInfo(command);
            } else if(actionName.equals("saveProcessor")) {
                response = saveProcessor(command);
            } else if(actionName.equals("updateProcessor")) {
                response = updateProcessor(command);
            } else {
                response.setRetMsg("此命令不存在");
                response.setFailFlag(true);
            }
        } catch (Exception e) {
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
        }
        return response;
    }
    
    /**
     * 得到流程步骤的参与者
     * @param command
     * @return
     * @throws Exception
     */
    private CommandResponse getFlowStepProcessInfo(Command command)throws Exception{
        HashMap responData = new HashMap();
        CommandResponse response = new CommandResponse();
        HashMap hashMap = command.getData();
        String flowid = (String)hashMap.get("flowid");
        String stepid = (String)hashMap.get("stepid");
        
        WorkflowManager workflowManager = new WorkflowManager(dbm);
        WStepUser wfstepuser = workflowManager.getWFStepUser(Integer.parseInt(flowid), Integer.parseInt(stepid));
        String initusername = "";
        // Any other initusertype leaves initusername empty, while the WStepUser itself is still
        // returned under "puser".
        if(wfstepuser.initusertype==1){
        	initusername = getClrMc(wfstepuser.inituserid);
        }else if(wfstepuser.initusertype==2){
        	initusername = getCljsMc(wfstepuser.inituserid);
        }else if(wfstepuser.initusertype==4){
        	initusername = getZuMc(wfstepuser.inituserid);
        }
        responData.put("initusername",initusername);
        responData.put("puser", wfstepuser);
        response.setData(responData);
        
        return response;
    }
    
	private String getZuMc(String groupids) throws SQLException,Exception{
		String strgroupids = groupids;
		String mc = "";
		// only a plain list of numeric ids is put into the SQL
		if(!strgroupids.equals("") && strgroupids.matches("\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*")){
			StringBuffer sql = new StringBuffer();
			sql.append("select groupid,groupname from obj_wfgroup where delflag=0 and groupid in ("+strgroupids+") order by groupname");
			Vector myvector = dbm.executeQueryVector3(sql.toString());
			for(Iterator iterator = myvector.iterator(); iterator.hasNext();)
			{
				Hashtable myhashtable = (Hashtable)iterator.next();
				// Rows from executeQueryVector3 are read with upper-case column keys, hence the
				// toUpperCase on the key.
				String groupname = myhashtable.get("groupname".toUpperCase()).toString();
				// If a group name is empty, the running text is reset to the raw id list, and
				// names from later rows are appended after it. With ids "3,7", an empty first name
				// followed by "B" gives "3,7,B".
				if(groupname.equals("")){
					mc = groupids;
				}else{
					mc += (mc.equals("") ? "" : ",") + groupname;
				}
			}
		}
		return mc;
	}
	
    private String getClrMc(String clrmc) throws SQLException,Exception{
        String strclrmc = clrmc;
        String mc = "";
        // split drops trailing empty strings, and the empty-check skips inner ones, so "5,,9,"
        // yields the parts 5 and 9.
        String clrArray[]= strclrmc.split(",");
        if(clrArray!=null){
            for(int i=0;i<clrArray.length;i++){
                if(!clrArray[i].equals("")){
                    String sql = "select username from org_userinfo where userid = "+clrArray[i];
                    // non-numeric ids are not queried
                    String username = clrArray[i].matches("-?\\d+") ? dbm.executeQueryString(sql) : "";
                    if(username.equals("")){
                    	mc += clrArray[i] + ",";
            		}else{
            			mc += username + ",";
            		}
                }
            }
        }
        // Each entry is appended with a trailing comma, and the last comma is removed here.
        if(mc.length()>0){
            mc= mc.substring(0,mc.length()-1);
        }
        return mc;
    }
	
	//获取处理角色名称
    private String getCljsMc(String cljsmc) throws SQLException,Exception{
        String strcljsmc = cljsmc;
        String mc = "";
        String cljsArray[]= strcljsmc.split(",");
        if(cljsArray!=null){
            for(int i=0;i<cljsArray.length;i++){
                if(!cljsArray[i].equals("")){
                    String rolename = null;
                    String roletypename = null;
                    // The ids -2012 and -2013 are special roles with fixed labels, the flow
                    // initiator and the task creator. They are never looked up in the database.
                    if(cljsArray[i].equals("-2012")){
                    	roletypename = ("特殊角色");
                    	rolename = ("流程发起者");
                    }else if(cljsArray[i].equals("-2013")){
                    	roletypename = ("特殊角色");
                    	rolename = ("任务创建者");
                    }else if(cljsArray[i].matches("-?\\d+")){
                    	// The role name and the role type name come from two separate queries on
                    	// the same roleid. Both are restricted to roles with delflag=0, and the
                    	// name query additionally requires namedrole=0.
                    	rolename = dbm.executeQueryString("select rolename from org_role where delflag=0 and namedrole=0 and roleid="+cljsArray[i]);
                        roletypename = dbm.executeQueryString("select roletypename from org_roletypepara where roletypeid=(select roletypeid from org_role where roleid="+cljsArray[i]+" and delflag=0)");
                    }
                    
               
            		// A part is listed only when both names are non-null, as "type-name".
            		// Non-numeric parts keep both values null and are skipped silently.
            		if(rolename!=null&&roletypename!=null){
            			if(mc.equals("")){
            				mc+=(roletypename+"-"+rolename);
            			}else{
                            mc+=(","+roletypename+"-"+rolename);
            			}
            		}
                }
            }
        }
        if(mc.indexOf(",")==0){
            mc=mc.substring(1);
        }
        return mc;
    }
    
    /**
     * 保存步骤参与者
     * @param command
     * @return
     * @throws NumberFormatException
     * @throws Exception
     */
    private CommandResponse saveProcessor(Command command)throws NumberFormatException, Exception{
        HashMap responData = new HashMap();
        CommandResponse response = new CommandResponse();
        WorkflowManager workflowManager = new WorkflowManager(dbm);
        CommandRequest request = (CommandRequest)command;
        HashMap hashMap = command.getData();
        // WStepUser must arrive as an already built object in the request map. Any other value
        // type raises a ClassCastException, which service turns into a failed response.
        WStepUser wfstepuser = (WStepUser)hashMap.get("WStepUser");
        UserInfo userInfo = request.getUserInfo();
        String shapeid = (String)hashMap.get("shapeid");
        // The value returned by addWFStepUser goes back to the client as "stepid". shapeid is
        // passed with it.
        responData.put("stepid", workflowManager.addWFStepUser(wfstepuser, Integer.parseInt(userInfo.getUserID()),shapeid));
        response.setData(responData);
        return response;
    }
    
    /**
     * 修改步骤参与者
     * @param command
     * @return
     * @throws NumberFormatException
     * @throws Exception
     */
    private CommandResponse updateProcessor(Command command)throws NumberFormatException, Exception{
        HashMap responData = new HashMap();
        CommandResponse response = new CommandResponse();
        WorkflowManager workflowManager = new WorkflowManager(dbm);
        HashMap hashMap = command.getData();
        WStepUser wfstepuser = (WStepUser)hashMap.get("WStepUser");
        UserInfo userInfo = ((CommandRequest)command).getUserInfo();
        // The update returns an empty data map, so the client receives no echo of the saved
        // participants.
        workflowManager.uptWFStepUser(wfstepuser, Integer.parseInt(userInfo.getUserID()));
        response.setData(responData);
        return response;
    }
}
