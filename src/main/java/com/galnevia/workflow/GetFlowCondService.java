/*
 * Handles the "/flow/getFlowCondAction" command, which maintains and lists step condition rows
 * (cfg_wfstep_cond) or step function rows (cfg_wfstep_func) for one object type, using usetype "1"
 * or "2" to pick the table. A request can first delete the codes in choose, then insert or update
 * one row, and finally always reads back the full list for the object type. Each SQL string is
 * built by hand, with the sqlText and sqlNumber helpers putting values into literals.
 */
package com.galnevia.workflow;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;

import java.util.HashMap;
import java.util.Vector;

/**
 * Description:获取FlowCond
 */
public class GetFlowCondService extends AbstractService {
	/**
	 * Description:获取流程条件
	 *
	 *  getFlowCondAction command
	 * command中包括
	 * (String)objecttype,(String)save,(String)condname,
	 * (String)description,(String)classname,(String)condcode,(String)usetype
	 * (String)del (String[])choose (String)oldcondcode
	 * Flowcond
	 */
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		String action =  request.getActionName();
		HashMap data = request.getData();
		// An empty or missing action name fails with the same message as an unknown action, before
		// any request data is read.
		if (action == null || action.equals("")) {
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
			return response;
		}
		try {

		    if (action.equals("/flow/getFlowCondAction")) {
				String objecttype = (String) data.get("objecttype");
				String save = (String) data.get("save");
				String condname = (String) data.get("condname");
				String description = (String) data.get("description");
				String classname = (String) data.get("classname");
				String condcode = (String) data.get("condcode");
				String usetype = (String) data.get("usetype");
				String del = (String) data.get("del");
				String[] choose = (String[]) data.get("choose");
				String oldcondcode = (String) data.get("oldcondcode");
				// Deletion runs before saving, so a single request can remove codes and then save
				// one.
				if (del != null && del.equals("1")) {
					// A null choose array or any usetype other than "1" or "2" skips deletion
					// without an error.
					if (usetype != null && usetype.equals("1") && choose != null) {
						for (int i = 0; i < choose.length; i++) {
							String sql2 = "delete from cfg_wfstep_cond where objecttype=" + sqlNumber(objecttype) + " and condtype=1 and condcode='" + sqlText(choose[i]) + "'";
							dbm.delete(sql2);
						}
					}
					if (usetype != null && usetype.equals("2") && choose != null) {
						for (int i = 0; i < choose.length; i++) {
							String sql2 = "delete from cfg_wfstep_func where objecttype=" + sqlNumber(objecttype) + " and functype=1 and funccode='" + sqlText(choose[i]) + "'";
							dbm.delete(sql2);
						}
					}
				}
				// The row is looked up by oldcondcode, not condcode. When oldcondcode is null,
				// sqlText turns it into the text null, so the count only finds a row whose code is
				// literally 'null', and the request usually inserts.
				if (save != null && save.equals("1")) {
					if (usetype != null && usetype.equals("1")) {
						String sql;
						sql = "select count(*) from cfg_wfstep_cond where objecttype='" + sqlText(objecttype) + "' and condtype=1 and condcode='" + sqlText(oldcondcode) + "'";
						int num = dbm.executeQueryInt(sql);
						// A count of zero inserts a new row under condcode. Otherwise the update
						// rewrites condcode as well, which renames the row from oldcondcode to
						// condcode.
						if (num == 0) {
							sql = "insert into cfg_wfstep_cond (objecttype,condtype,condcode,condname,classname,description) values ('"
									+ sqlText(objecttype) + "','1','" + sqlText(condcode) + "','"
									+ sqlText(condname) + "'" + ",'" + sqlText(classname) + "','" + sqlText(description) + "')";
							dbm.insert(sql);
						} else {
							sql = "update cfg_wfstep_cond set condname='" + sqlText(condname) + "',"
								  + "classname='" + sqlText(classname) + "',description='" + sqlText(description) + "'"
								  + ",condcode='" + sqlText(condcode) + "' "
								  + "where objecttype='" + sqlText(objecttype) + "' and condtype=1 and condcode='" + sqlText(oldcondcode) + "' ";
							dbm.update(sql);
						}
					}
					if (usetype != null && usetype.equals("2")) {
						String sql;

						// Function rows store the submitted condname in funcname and condcode in
						// funccode.
						sql = "select count(*) from cfg_wfstep_func where objecttype='" + sqlText(objecttype) + "' and functype=1 and funccode='" + sqlText(oldcondcode) + "'";
						int num = dbm.executeQueryInt(sql);
						if (num == 0) {
							sql = "insert into cfg_wfstep_func (objecttype,functype,funccode,funcname,classname,description) values ('"
									+ sqlText(objecttype) + "','1','" + sqlText(condcode) + "','"
									+ sqlText(condname) + "'" + ",'" + sqlText(classname) + "','" + sqlText(description) + "')";
							dbm.insert(sql);
						} else {
							sql = "update cfg_wfstep_func set funcname='" + sqlText(condname) + "',"
								  + "classname='" + sqlText(classname) + "',description='" + sqlText(description) + "'"
								  + ",funccode='" + sqlText(condcode) + "' "
								  + "where objecttype='" + sqlText(objecttype) + "' and funccode='" + sqlText(oldcondcode) + "' ";
							dbm.update(sql);
						}
					}

				}
				String sql;
				// The condition table is the default, so any usetype other than "2", including
				// null, lists condition rows.
				sql = "select * from cfg_wfstep_cond where condtype=1 and objecttype=" + sqlNumber(objecttype);

				if (usetype != null && usetype.equals("2")) {
					sql = "select * from cfg_wfstep_func where functype=1 and objecttype=" + sqlNumber(objecttype);
				}

				Vector vt = dbm.executeQueryVector3(sql);
				HashMap result=new HashMap();
				// The list goes back under the key "Flowcond" whichever table was read.
				result.put("Flowcond",vt);

				response.setData(result);

			} else {
		    	response.setRetMsg("此命令不存在");
		    	response.setFailFlag(true);
				return response;
		    }
		} catch (Exception e) {
		    // On any exception, the exception's message becomes the return message and the fail
		    // flag is set. The response is still returned normally.
		    response.setRetMsg(e.getMessage());
		    response.setFailFlag(true);
		}
		return response;
	}

	/**
	 * String.valueOf turns null into the text "null", and each quote is doubled, so O'Neil becomes
	 * O''Neil inside the surrounding quotes.
	 */
	private static String sqlText(String value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * A null value becomes the unquoted SQL keyword null, and an equality test against it matches
	 * no rows.
	 */
	private static String sqlNumber(String value) {
		if (value == null) {
			return "null";
		}
		// Optionally signed integers pass through bare, for example "-12" gives -12. Anything else
		// is quoted as text, for example a'b gives 'a''b'.
		return value.matches("-?\\d+") ? value : "'" + sqlText(value) + "'";
	}
}
