/*
 * Saves and returns the join settings (jointype and joincfg) of one workflow step in
 * cfg_wfstep_pre. Unless u is "1", it updates the row when exactly one exists and stepid is set,
 * inserts one when none exist, and writes nothing when there are several. It then reads back the
 * step's rows in every case. Any exception becomes a failed response carrying its message.
 */
package com.galnevia.workflow;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Vector;

public class FlowStepUpService extends AbstractService {	
	@Override
	public CommandResponse service(Command commond) throws CommandException {
		CommandRequest req = (CommandRequest) commond;
		CommandResponse rsp = new CommandResponse();
		
		String action = req.getActionName();
		
		HashMap reqData = req.getData();
		if(action == null || action.equals(""))
		{
			rsp.setRetMsg("此命令不存在");
			rsp.setFailFlag(true);
			return rsp;
		}
		
		try {
			if(action.equals("/flow/flowStepUpAction"))
			{
				
				
				String userId = (String)reqData.get("userID");
				
				String jointype = (String)reqData.get("jointype");
				String joincfg =(String)reqData.get("joincfg");
				String flowid =(String)reqData.get("flowid");
				String stepid =(String)reqData.get("stepid");
				String u=(String)reqData.get("u");
				
				// Passing u as "1" makes the request read-only.
				if(u==null || !u.equals("1")){
					// sqlNumber throws on non-numeric ids, so bad input fails here, before any
					// write.
					int count = dbm.executeQueryInt("select count(stepid) from cfg_wfstep_pre where stepid="+sqlNumber(stepid)+" and flowid="+sqlNumber(flowid));
					if(stepid != null && !stepid.equals("null") && !stepid.equals("") && count==1){
						// The update writes jointype, joincfg and userId unquoted as numbers, so a
						// non-numeric userId throws and the request fails.
						String sql = "update cfg_wfstep_pre set jointype="+sqlNumber(jointype)+",joincfg="+sqlNumber(joincfg)+",";
						sql+="modifydate=sysdate,modifyperson="+sqlNumber(userId)+" ";
						sql+="where flowid="+sqlNumber(flowid)+" and stepid= "+sqlNumber(stepid);
						dbm.update(sql);
					}else if(count==0){
						
						String sql = "insert into cfg_wfstep_pre ";
						sql+="(flowid,stepid,jointype,joincfg,modifydate,modifyperson) ";
						// The insert writes every value as a quoted text literal instead of
						// through sqlNumber.
						sql+="values ('"+sqlText(flowid)+"','"+sqlText(stepid)+"','"+sqlText(jointype)+"','"+sqlText(joincfg)+"'";
						sql+=",sysdate,'"+sqlText(userId)+"')" ;
						dbm.insert(sql);
					}
					
				}
				
				Vector flowstepup =dbm.executeQueryVector3("select * from cfg_wfstep_pre where flowid="+sqlNumber(flowid)+" and stepid="+sqlNumber(stepid));
				
				
				HashMap jsondata = new HashMap();
				jsondata.put("flowstepup",flowstepup);
				rsp.setData(jsondata);
			}else{
				rsp.setRetMsg("此命令不存在");
				rsp.setFailFlag(true);	
			}
			
		}catch(Exception e)
		{
			rsp.setRetMsg(e.getMessage());
			rsp.setFailFlag(true);
		}
		
		return rsp;
	}

	private static String sqlNumber(String value) {
		return value == null ? null : new BigDecimal(value.trim()).toPlainString();
	}

	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}

}
