/*
 * Lists the steps of one flow, optionally deleting selected steps first. When del is "1", each id
 * in step is removed from other steps' next-step lists, and then its rows in six step tables are
 * deleted. The remaining steps are read in three queries and appended into one vector. Errors,
 * including non-numeric ids, come back as the response message with the fail flag set.
 */
package com.galnevia.workflow;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;

import java.util.HashMap;
import java.util.Vector;

public class FlowStepListService extends AbstractService {

	public CommandResponse service(Command com) throws CommandException {
		CommandRequest req = (CommandRequest) com;
		CommandResponse cr = new CommandResponse();
		String actionName = req.getActionName();
		HashMap data = req.getData();
	
		if (actionName == null || actionName.equals("")) {
			cr.setRetMsg("此命令不存在");
			cr.setFailFlag(true);
			return cr;
		}
		try {
			if (actionName.equals("/flow/flowStepList")) {
				String flowid = sqlNumber((String) data.get("flowid"));
				
				String del=(String)data.get("del");
				
				String[] step=(String[])data.get("step");
				// The ids are joined into one comma list for the IN clauses below, e.g. ids 3 and
				// 15 give "3,15".
				if(del!=null&&del.equals("1")){
					String sql="";
					for(int i=0;i<step.length;i++){
						if(sql.equals("")){
							sql=sqlNumber(step[i]);
						}else{
							sql+=","+sqlNumber(step[i]);
						}
						// Wrapping nextstep in commas makes the pattern match whole ids only:
						// ",2,13," does not contain ",3,", so deleting step 3 leaves a row listing
						// 2,13 alone.
						dbm.delete("delete from cfg_wfstep_next where flowid="+flowid+" and ','||nextstep||',' like '%,"+sqlNumber(step[i])+",%' ");
					}
					dbm.delete("delete from cfg_wfstep where stepid in("+sql+") and flowid="+flowid);
					dbm.delete("delete from cfg_wfstep_user where stepid in("+sql+") and flowid="+flowid);
					dbm.delete("delete from cfg_wfstep_pre where stepid in("+sql+") and flowid="+flowid);
					dbm.delete("delete from cfg_wfstep_post where stepid in("+sql+") and flowid="+flowid);
					dbm.delete("delete from cfg_wfstep_next where stepid in("+sql+") and flowid="+flowid);
					dbm.delete("delete from cfg_wfstep_access where stepid in("+sql+") and flowid="+flowid);
				}
				
				/**
				 * 按步骤1、其他步骤、步骤10001的顺序查询流程步骤
				 */

				Vector vStep = dbm
						.executeQueryVector3("select * from cfg_wfstep where flowid="
								+ flowid
								+ " "
								+ " and stepid = 1");

				vStep.addAll(dbm.executeQueryVector3("select * from cfg_wfstep where flowid="
						+ flowid
						+ " "
						+ " and stepid not in (1,10001) order by stepname"));

				vStep.addAll(dbm.executeQueryVector3("select * from cfg_wfstep where flowid="
						+ flowid
						+ " "
						+ " and stepid = 10001"));
				
				HashMap hm = new HashMap();

				hm.put("Flowstep", vStep);
				cr.setData(hm);
			} else {
				cr.setRetMsg("此命令不存在");
				cr.setFailFlag(true);
			}
		} catch (Exception ex) {
			cr.setRetMsg(ex.getMessage());
			cr.setFailFlag(true);
		}
		return cr;
	}

	/**
	 * Same normalisation as in the step-edit service: trims and reparses as a long, null becomes
	 * SQL null, and non-numeric text throws.
	 */
	private static String sqlNumber(String value) {
		if (value == null) {
			return "null";
		}
		return String.valueOf(Long.parseLong(value.trim()));
	}
}
