/*
 * Gathers what a step-post page needs for one workflow step: its post configuration, the
 * selectable step functions, the object's status list, the conditions allowed for the step type,
 * and the conversion templates for a related object type. service runs these independent reads in
 * sequence and returns them under the keys postInfo, ls, stv, wcond and base. Any failure,
 * including a non-numeric objecttype, ends in a failed response carrying the exception message.
 */
package com.galnevia.workflow;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.workflow.util.VPObjectUtil;

import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * Description:拟稿步骤页面信息
 */
public class StepPostService extends AbstractService {
	/**
	 * Description:获取拟稿步骤信息
	 *
	 * stepPostInfoAction command
	 * command中包括
	 * (String)steptype,(String)flowid,(String)stepid,(String)sequenctkey,(String)objecttype
	 * postInfo, ls, stv, wcond, base
	 */
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String action = request.getActionName();
		HashMap data = request.getData();
		if (action == null || action.equals("")) {
		    response.setRetMsg("此命令不存在");
		    response.setFailFlag(true);
		    return response;
		}
		try {
		    if (action.equals("/flow/stepPostInfoAction")) {
				String steptype = (String) data.get("steptype");
				String flowid = (String)data.get("flowid");
				String stepid = (String)data.get("stepid");
				// The request key is spelled sequenctkey and is matched against the seqencekey
				// column.
				String seqencekey = (String)data.get("sequenctkey");
				String objecttype = ( String)data.get("objecttype");

				String sql = "select * from cfg_wfstep_post where flowid=" + sqlNumber(flowid) + " and stepid=" + sqlNumber(stepid) + " and seqencekey=" + sqlNumber(seqencekey);
				Vector postInfo = dbm.executeQueryVector3(sql);

				// Functions with objecttype -1 are offered to every object type, alongside those
				// of the requested type.
				sql = "select * from cfg_wfstep_func where (objecttype=-1 or objecttype=" + sqlNumber(objecttype) + ")";
				// The function named 生成基准 is hidden unless objecttype is 0, 1, 4 or 9; for
				// example, objecttype "2" or null gets the extra filter.
				if (objecttype == null || (!objecttype.equals("0") && !objecttype.equals("4") && !objecttype.equals("1") && !objecttype.equals("9"))) {
					sql += " and funcname!='生成基准'";
				}
				sql += " order by functype, funcname";
				String statSql = "select statid paravalue,statname paraname,description from workprocess_stat where objectid='"+sqlText(objecttype)+"' and delflag=0 order by statid";
				

				// parseInt throws on a null or non-numeric objecttype, and the catch below turns
				// that into a failed response before the later equals call is reached.
				List ws = (new VPObjectUtil()).getObjectStatList(dbm, Integer.parseInt(objecttype));
				Vector ls = dbm.executeQueryVector3(sql);
				sql = "select condcode,condname from cfg_wfstep_cond where (objecttype=-1 or objecttype=" + sqlNumber(objecttype) + ")";
				// Step type 4 hides the three pass conditions, 8 hides those plus agree and
				// refuse, and 6 hides only agree and refuse; other step types keep them all.
				if (steptype != null && steptype.equals("4")) {
					sql += " and condcode not in ('SYS_PASSLESS','SYS_PASSCOND','SYS_PASS')";
				} else if (steptype != null && steptype.equals("8")) {
					sql += " and condcode not in ('SYS_AGREE','SYS_REFUSE','SYS_PASSLESS','SYS_PASSCOND','SYS_PASS')";
				} else if (steptype != null && steptype.equals("6")) {
					sql += " and condcode not in ('SYS_AGREE','SYS_REFUSE')";
				}
				// SYS_SEL is excluded for every step type.
				sql += " and condcode!='SYS_SEL' order by condtype, condname";

				Vector weekCond = dbm.executeQueryVector3(sql);
				String relatedobject = "";

				// Templates are looked up by a mapped object type: 4 maps to 5, 9 maps to 4, and
				// any other value is used as is.
				if (objecttype.equals("4")) {
				    relatedobject = "5";
				} else if (objecttype.equals("9")) {
				    relatedobject = "4";
				} else {
				    relatedobject = objecttype;
				}

				sql = "select * from cfg_procconverttemp where relatedobject="
					  + sqlNumber(relatedobject) + " and typename=0 order by tempconvertid asc ";
				Vector baseTemp = dbm.executeQueryVector3(sql);
				HashMap result=new HashMap();
				result.put("postInfo",postInfo);
				result.put("ls",ls);
				result.put("stv",ws);
				result.put("wcond",weekCond);
				result.put("base",baseTemp);

				
				response.setData(result);

		    } else {
		    	response.setRetMsg("此命令不存在");
		    	response.setFailFlag(true);
				return response;
		    }
		} catch (Exception e) {
		    response.setRetMsg(e.getMessage());
		    response.setFailFlag(true);
		}
		return response;

	}

	private static String sqlText(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	private static String sqlNumber(String value) {
		if (value == null) {
			return "null";
		}
		return value.matches("-?\\d+") ? value : "'" + sqlText(value) + "'";
	}


}
