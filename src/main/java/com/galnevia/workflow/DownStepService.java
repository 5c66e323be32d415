/*
 * Serves the "/flow/downStepInfoAction" command, which loads the data for editing the transitions
 * out of one workflow step. It normalises the id fields and builds filtered queries on the step
 * and condition tables through the inherited dbm. It returns the candidate steps, the existing
 * next-step rows for the given step and sequence key, and the selectable conditions. Any other or
 * empty action name, and any exception, yields a failed response with a message.
 */
package com.galnevia.workflow;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;

import java.util.HashMap;
import java.util.Vector;

public class DownStepService extends AbstractService {
	public DownStepService() {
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
			
			if(strCommand.equals("/flow/downStepInfoAction")){

			
				String strSeqencekey = (String)hmData.get("seqencekey");
				String strStepid = (String)hmData.get("stepid");
				String strFlowid = (String)hmData.get("flowid");
				String strSteptype = (String)hmData.get("steptype");
				String strObjecttype = (String)hmData.get("objecttype");
				// Each id is normalised before being concatenated into SQL, and a non-numeric
				// value throws and comes back as a failure from the catch below. steptype is only
				// compared with literals, so it is left as is.
				strSeqencekey = numericId(strSeqencekey);
				strStepid = numericId(strStepid);
				strFlowid = numericId(strFlowid);
				strObjecttype = numericId(strObjecttype);
				
				String sql_step = "select * from cfg_wfstep where flowid="+strFlowid;
				// For step id 1, candidate steps are limited to types 4, 8 and 6, and conditions
				// are later limited to SYS_NULL. These filters are ANDed with the steptype
				// filters.
				if(strStepid.equals("1")){
					sql_step += " and steptype in (4,8,6)";
				}
				
				String sql_cond = "select condcode,condname from cfg_wfstep_cond where  (objecttype=-1 or objecttype="+strObjecttype+")";
				
				// For a step of type 9 or 10, types 1, 2, 9 and 10 are hidden as targets; any
				// other or missing steptype hides only type 1.
				if(strSteptype!=null && (strSteptype.equals("10") || strSteptype.equals("9"))){
					sql_step=sql_step+ " and steptype not in (1,2,9,10)";
				}else{
					sql_step=sql_step+ " and steptype!=1 ";
				}
				// Condition codes are filtered by step type: type 4 drops the three SYS_PASS
				// codes, type 6 drops SYS_AGREE and SYS_REFUSE, any other non-null type drops all
				// five, and a null type drops none.
				if(strSteptype!=null && strSteptype.equals("4")){
					sql_cond = sql_cond + " and condcode not in ('SYS_PASS','SYS_PASSLESS','SYS_PASSCOND')";
				}
				if(strSteptype!=null && strSteptype.equals("6")){
					sql_cond = sql_cond + " and condcode not in ('SYS_AGREE','SYS_REFUSE')";
				}
				
				if(strSteptype!=null && !strSteptype.equals("6") && !strSteptype.equals("4")){
					sql_cond = sql_cond + " and condcode not in ('SYS_AGREE','SYS_REFUSE','SYS_PASS','SYS_PASSLESS','SYS_PASSCOND')";
				}
				
				if(strStepid.equals("1")){
					sql_cond = sql_cond + " and condcode in ('SYS_NULL')";
				}
				
				  // Sorting on stepcode with Start replaced by A and Finish by a run of z puts the
				  // start step first and the finish step last. For example, Start, Review and
				  // Finish sort as A, REVIEW and ZZZZZZZZZZZZZ; equal keys fall back to STEPID.
				  Vector deptv = dbm.executeQueryVector3(sql_step+" order by upper(replace(replace(stepcode,'Start','A'),'Finish','zzzzzzzzzzzzz')),STEPID");
				  
				  Vector lInfo= new Vector();
				  String the_step;
				  
					the_step = "select * from cfg_wfstep_next where flowid="+strFlowid+" ";
						     the_step=the_step+
						  	  "and stepid="+strStepid;
					the_step=the_step+" and seqencekey="+strSeqencekey;
				    lInfo  = dbm.executeQueryVector3(the_step);
				  String condition=sql_cond + " order by condtype, condname";	
				  Vector condv=dbm.executeQueryVector3(condition);
				    HashMap hmResult = new HashMap();
				    hmResult.put("nextstep",lInfo);
				    hmResult.put("step",deptv);
				    hmResult.put("wcond",condv);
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
	 * Returns null or "" unchanged; otherwise it trims the value and reparses it as a long, so "
	 * 007" becomes "7" and anything non-numeric throws NumberFormatException.
	 */
	private static String numericId(String value) {
		if (value == null || value.length() == 0) {
			return value;
		}
		return String.valueOf(Long.parseLong(value.trim()));
	}

}
