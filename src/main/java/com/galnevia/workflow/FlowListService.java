/*
 * Handles the "/flow/getFlowAction" command. It can delete or copy the workflows given in
 * "flowid", then returns the undeleted workflows of one object type under the "Flow" key. Ids are
 * normalised by numericId before they are concatenated into SQL. Any exception is turned into a
 * failed response that carries the exception's message, and any other command name gets a
 * not-found failure.
 */
package com.galnevia.workflow;

import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;

import java.util.HashMap;
import java.util.Vector;

public class FlowListService extends AbstractService {
	public FlowListService() {
	}
	
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest cmdReq = (CommandRequest)cmd;
		CommandResponse cmdRsp = new CommandResponse();
		String strCommand = cmdReq.getActionName();
		HashMap hmData = cmdReq.getData();
		
		if(strCommand == null || strCommand.equals("")){
			cmdRsp.setRetMsg("此命令不存在");
			cmdRsp.setFailFlag(true);
			return cmdRsp;
		}
		
		try{
			
			if(strCommand.equals("/flow/getFlowAction")){

			
				String strUserid = (String)hmData.get("userID");
				String strObjecttype = (String)hmData.get("objecttype");
				String strDel = (String)hmData.get("del");
				String strCopy = (String)hmData.get("copy");
				String[] strFlowid = (String[])hmData.get("flowid");
				if(strFlowid!=null){
					for(int i=0;i<strFlowid.length;i++){
						strFlowid[i]=numericId(strFlowid[i]);
					}
				}
				strObjecttype = numericId(strObjecttype);
				String strsql_del;
				int ichk=0;
				// A flow still referenced from obj_workflow is only flagged with delflag=1,
				// because that row may still be needed. A flow with no references is removed
				// outright.
				if(strDel!=null && strDel.equals("1")){
					for(int i=0;i<strFlowid.length;i++){
						ichk=dbm.executeQueryInt("select count(*) from obj_workflow where flowid="+strFlowid[i]);
						if(ichk==0){
							strsql_del="delete from cfg_workflow where flowid ="+strFlowid[i];	
							dbm.delete(strsql_del);
						}
						else{
							strsql_del="update cfg_workflow set delflag=1 where flowid ="+strFlowid[i];	
							dbm.update(strsql_del);
						}
					}
				}
				if(strCopy!=null && strCopy.equals("1")){
					UIDGenerator uid = new UIDGenerator();
					// One block of ids is requested, sized to the number of flows, and each copy i
					// takes newid-i. For example, if newid is 105 and three flows are copied, the
					// copies get 105, 104 and 103.
					long newid= uid.getNewID(dbm,"flowid",strFlowid.length);
					long nextnewid;
					String flowname;
					int count=0;
					String strsql_cond="";
					for(int i=0;i<strFlowid.length;i++){
						
						nextnewid=newid-i;
						flowname=dbm.executeQueryString("select flowname from cfg_workflow where flowid="+strFlowid[i]);
						// quote-escape the stored name before embedding it in the literal
						if(flowname!=null){flowname=flowname.replace("'","''");}
					
						// The counter starts at 1 and rises until no existing flowname equals the
						// prefixed name. If "复件(1)X" already exists, the copy of X gets "复件(2)".
						count=1;
						// find the first free "复件(n)" prefix for the copied name
						while(dbm.executeQueryInt("select count(*) from cfg_workflow where flowname='复件("+count+")'||'"+flowname+"'")!=0){
							count=count+1;}
						
						// The row is copied column by column under the new id, with the prefix on
						// both flowcode and flowname. The seventh selected column is reset to 0,
						// and the creation time and user are set to now and the caller.
						dbm.insert("insert into cfg_workflow select objecttype,"+nextnewid+""+",'复件("+count+")'||flowcode,'复件("+count+")'||flowname"+
	",description,departmentid,0,allowstyle,formoption,formurl"+
	",repeat,delflag,sysdate,'"+strUserid+"'" +
			" from cfg_workflow where flowid="+strFlowid[i]);
						strsql_cond=
							"insert into cfg_workflow_cond (flowid,condtype,typeid) select "+nextnewid+",condtype,typeid "+
							"from cfg_workflow_cond where flowid="+strFlowid[i];
						dbm.insert(strsql_cond);
						// The step table and its pre, post, next and user tables are copied only
						// when the source flow has at least one cfg_wfstep row. Each copied row
						// keeps its stepid, so the links between steps carry over under the new
						// flowid.
						if(dbm.executeQueryInt("select count(*) from cfg_wfstep where flowid="+strFlowid[i])!=0){
							dbm.insert("insert into cfg_wfstep select "+nextnewid+
	",stepid,stepcode"+
	",stepname,steptype,description,sysdate,'"+strUserid+"' " +
			"from cfg_wfstep where flowid="+strFlowid[i]);
						dbm.insert("insert into cfg_wfstep_pre select "+nextnewid+
	",stepid,jointype,joincfg,"+
	"sysdate,'"+strUserid+"' from cfg_wfstep_pre where flowid="+strFlowid[i]);
						dbm.insert("insert into cfg_wfstep_post select "+nextnewid+
	",stepid,condcode"+
	",seqencekey"+
	",funccode,funcpara,sysdate,'"+strUserid+"' " +
			"from cfg_wfstep_post where flowid="+strFlowid[i]);
						dbm.insert("insert into cfg_wfstep_next select "+nextnewid+
	",stepid,nexttype"+
	",seqencekey"+
	",condcode,nextstep,sysdate,'"+strUserid+"' " +
			"from cfg_wfstep_next where flowid="+strFlowid[i]);			
									dbm.insert("insert into cfg_wfstep_user select "+nextnewid+
								",stepid"+
								",initusertype,inituserid"+
								",inituserflag,lastuserflag,sysdate,'"+strUserid+"'" +
								",startuserflag "+
								"from cfg_wfstep_user where flowid="+strFlowid[i]);
						}
					}

				
				}


				// The result lists flows with delflag=0 for the normalised object type, sorted by
				// status descending and then by name. It therefore reflects any deletes and copies
				// made above.
				Vector vv=dbm.executeQueryVector3("select a.*, (select departmentname from dpt_department where delflag=0and departmentid=a.departmentid) departmentName from cfg_workflow a where a.delflag=0 and a.objecttype="+strObjecttype+" order by a.status DESC,a.flowname ASC");
				HashMap hmResult = new HashMap();
				hmResult.put("Flow", vv);
				
				cmdRsp.setData(hmResult);	
				return cmdRsp;
				
			}
			else{
				cmdRsp.setRetMsg("此命令不存在");
				cmdRsp.setFailFlag(true);
			}
		}catch(Exception e){
			cmdRsp.setRetMsg(e.getMessage());
			cmdRsp.setFailFlag(true);
		}
		
		return cmdRsp;

	}

	/**
	 * Null or empty values are returned unchanged. Otherwise the value is trimmed and parsed as a
	 * long, so " 007" becomes "7". Non-numeric input throws NumberFormatException, which service
	 * reports as a failed response.
	 */
	private static String numericId(String value) {
		if (value == null || value.length() == 0) {
			return value;
		}
		return String.valueOf(Long.parseLong(value.trim()));
	}

}
