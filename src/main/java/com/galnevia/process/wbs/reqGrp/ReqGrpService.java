/*
 * Handles requirement-group commands for a project, chosen by the action name: listing groups with
 * their change counts, listing groups along with one change's current group, assigning changes to
 * a group, adding a group and deleting groups. Id parameters are checked by ids before being put
 * into SQL. Any exception is logged and reported through the response's fail flag and message
 * rather than thrown. An unrecognised action returns a response with no data set.
 */
package com.galnevia.process.wbs.reqGrp;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;

import java.util.HashMap;
import java.util.Vector;

public class ReqGrpService extends AbstractService {
    
    private static ILogger log = LoggerManager.getInstance().create(ReqGrpService.class.getName());
    
	@Override
	public CommandResponse service(Command cmd) throws CommandException {
        CommandRequest command = (CommandRequest)cmd;
	    CommandResponse commandResp = new CommandResponse();
	    String actionName = command.getActionName();
	    HashMap actionParam = command.getData();
	    command.getUserInfo();
	    try {
		    // Each group row carries an extra column c, which counts that group's pj_change rows
		    // with delflag=0.
		    if (   actionName.equals("list4set") || actionName.equals("list4add")){
		    	HashMap data = new HashMap();
		    	String projectid= ids((String)actionParam.get("projectid"), false);
	    		data.put("list", dbm.executeQueryVector3LowerCase("select grp_req.*,(select count(*) from pj_change where projectid="+projectid+" and grp=grp_req.grpid and delflag=0) c from grp_req where projectid="+projectid+""));
	    		commandResp.setData(data);
	    	}else if(actionName.equals("list4info")){
		    	HashMap data = new HashMap();
		    	String projectid= ids((String)actionParam.get("projectid"), false);
		    	String changeid= ids((String)actionParam.get("changeID"), false);
	    		Vector vt =dbm.executeQueryVector3LowerCase("select grp_req.* from grp_req where projectid="+projectid+"");
	    		// grp is the change's current group id, so the caller can mark it within the list.
	    		String grp= dbm.executeQueryString("select grp from pj_change where changeid="+changeid+"");
		    	data.put("list", vt);
		    	data.put("grp", grp);
	    		commandResp.setData(data);
	    	}else if(actionName.equals("set")){
		    	HashMap data = new HashMap();
		    	// changeids may be a comma-separated list, for example "12, 15,-3", which matches
		    	// the list pattern.
		    	String changeids = ids((String)actionParam.get("changeids"), true);
		    	String grpid = ids((String)actionParam.get("grpid"), false);

		    	dbm.update("update pj_change set grp="+grpid+" where changeid in ("+changeids+")");
	    		commandResp.setData(data);
	    	}else if(actionName.equals("add")){
		    	HashMap data = new HashMap();
		    	String grpName= (String)actionParam.get("grpname");
		    	String projectid = ids((String)actionParam.get("projectid"), false);
		    	//转义单引号，防止SQL注入
		    	String safeGrpName = grpName == null ? null : grpName.replace("'", "''");
		    	int tempNumber=dbm.executeQueryInt("select count(*) from grp_req where grpname='"+safeGrpName+"' and projectid="+projectid+"");

		    	// A name already used in the same project returns ret "101" and inserts nothing.
		    	// Otherwise a new id comes from UIDGenerator and ret is "0".
		    	if(tempNumber>0){
		    		data.put("ret", "101");
		    	}else{
		    		long grpId=(new UIDGenerator()).getNewID(dbm, "grpid");
		    		dbm.insert("insert into grp_req(grpid,projectid,grpname ) values("+grpId+","+projectid+",'"+safeGrpName+"')");
		    		data.put("ret", "0");
		    	}

	    		commandResp.setData(data);
	    	}else if(actionName.equals("del")){
		    	HashMap data = new HashMap();
		    	String[] grpids = (String[])actionParam.get("grpids");
		    	String grpids_str="";
		    	// A null or empty grpids array skips the delete, and the response carries an empty
		    	// map.
		    	if(grpids!=null &&grpids.length>0){
			    	for(int i=0;i<grpids.length;i++){
			    		if(i==0)
			    			grpids_str+=ids(grpids[i], false);
			    		else
				    		grpids_str+=","+ids(grpids[i], false);
			    	}
			    	dbm.delete("delete grp_req  where grpid in ("+grpids_str+")");	    	
		    	}
	    		commandResp.setData(data);
	    	}

	    }catch (Exception e){
	    	// Validation failures from ids end up here as well, so a bad id yields a failed
	    	// response that carries the exception message.
	    	log.error(ReqGrpService.class.getName()+" [message]"+e.getMessage()+" [String]"+e.toString());
	    	commandResp.setRetMsg(e.getMessage());
	    	commandResp.setFailFlag(true);
	    }
	    return commandResp;
	}

	/**
	 * Returns s unchanged if it is a possibly negative integer, or with list set a comma-separated
	 * run of them, allowing surrounding spaces. Null passes through unchanged, and any other input
	 * throws IllegalArgumentException.
	 */
	private static String ids(String s, boolean list) {
		if (s != null && !s.matches(list ? "\\s*-?\\d+\\s*(,\\s*-?\\d+\\s*)*" : "\\s*-?\\d+\\s*"))
			throw new IllegalArgumentException("invalid id: not numeric");
		return s;
	}

}
