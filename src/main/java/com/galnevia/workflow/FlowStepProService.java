/*
 * Handles one action that edits, then lists, the function entries attached to a workflow step in
 * cfg_wfstep_post. In order, one request can reset the condition code on the step's rows, insert
 * or update one entry built from the chosen function and its selected parameters, and delete an
 * entry or swap its sequence key with a neighbour. It then reads the rows back, replaces each
 * stored parameter list with display names, and returns them with the step type, the selectable
 * conditions and the object status list. Ids go into SQL through sqlNumber and text goes through
 * sqlText.
 */
package com.galnevia.workflow;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.workflow.util.VPObjectUtil;
import com.galnevia.workflow.vo.VPNameList;

import java.math.BigDecimal;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class FlowStepProService extends AbstractService {	
	@Override
	public CommandResponse service(Command commond) throws CommandException {
		CommandRequest req = (CommandRequest) commond;
		CommandResponse rsp = new CommandResponse();
		
		String action = req.getActionName();
		
		HashMap reqData = req.getData();
		
		// A missing or empty action fails before any database work, outside the try block.
		if(action == null || action.equals(""))
		{
			rsp.setRetMsg("此命令不存在");
			rsp.setFailFlag(true);
			return rsp;
		}
		try {
			if(action.equals("/flow/flowStepProAction"))
			{
				
				String userId = (String)reqData.get("userID");
				
				// sqlNumber parses through BigDecimal, so a non-numeric flowid or stepid throws
				// and the catch block below turns it into a failed response.
				String flowid = sqlNumber((String)reqData.get("flowid"));
				String stepid = sqlNumber((String)reqData.get("stepid"));
				String cho = (String)reqData.get("cho");
				String baseobject[] = (String[])reqData.get("baseobject");
				String statuschange[] = (String[])reqData.get("statuschange");
				String condcode = (String)reqData.get("condcode");
				String sequenctkey = (String)reqData.get("sequenctkey");
				String update = (String)reqData.get("update");
				String del = (String)reqData.get("del");
				String upw = (String)reqData.get("upw");
				String downw = (String)reqData.get("downw");
				String procho = (String)reqData.get("procho");
				String objecttype = (String)reqData.get("objecttype");
				// The step type is read before any change and is used only at the end, to filter
				// the condition list.
				String steptype = dbm.executeQueryString("select steptype from cfg_wfstep where stepid="+stepid+" and flowid="+flowid);
				
				// Only the value "1" triggers this, and it rewrites condcode on every row of the
				// step, not on a single entry.
				if(update != null){
					if(update.equals("1")){
						String sql = "update cfg_wfstep_post set condcode ='"+sqlText(condcode)+"',";
						sql+="modifydate=sysdate,modifyperson='"+sqlText(userId)+"' ";
						sql+="where stepid="+stepid+" and flowid="+flowid;
						dbm.update(sql);
					}
				}
				// cho is the function code; funcpara becomes the matching array joined with
				// commas, e.g. baseobject {"3","7"} gives "3,7", while any other code keeps an
				// empty funcpara.
				if(cho != null){
					String funcpara ="";
					if(cho.equals("SYS_BASE")){
						for(int i = 0 ; i<baseobject.length; i++)
						{
							if(funcpara.equals("")){
								funcpara = baseobject[i];
							}else{
								funcpara+=","+baseobject[i];
							}
						}
						
					}else if(cho.equals("SYS_STAT") || cho.equals("ChangeCurrentPhaseStatFunction") || cho.equals("PhaseNextStatFunction")){
						for(int i = 0 ; i<statuschange.length; i++)
						{
							if(funcpara.equals("")){
								funcpara = statuschange[i];
							}else{
								funcpara+=","+statuschange[i];
							}
						}
					}
					// A null, empty or literal "null" key means a new entry, whose key is the
					// step's highest key plus one across all conditions, e.g. "4" gives "5", or
					// "1" when the step has no rows.
					if(sequenctkey==null || sequenctkey.equals("") || sequenctkey.equals("null")){
						String sequence = dbm.executeQueryString("select max(seqencekey) from cfg_wfstep_post where flowid="+flowid+" and stepid="+stepid);
						String seqid ="";
						if(sequence!=null){
							seqid = String.valueOf((Integer.parseInt(sequence)+1)) ;
						}else{
							seqid = "1";
						}
						String insertSql = "insert into cfg_wfstep_post ";
						insertSql+="(flowid,stepid,condcode,seqencekey,funccode,funcpara,modifydate,modifyperson) ";
						insertSql+="values ('"+flowid+"','"+stepid+"','"+sqlText(condcode)+"',";
						insertSql+="'"+seqid+"','"+sqlText(cho)+"'" ;
						insertSql+=",'"+sqlText(funcpara)+"',sysdate,'"+sqlText(userId)+"')" ;
						dbm.insert(insertSql);
					}else{
						// An existing entry is found by its sequence key within this flow and
						// step, and its condition, function and parameters are all replaced.
						String sql = "update cfg_wfstep_post set condcode='"+sqlText(condcode)+"',";
						sql+="funccode='"+sqlText(cho)+"',funcpara='"+sqlText(funcpara)+"',";
						sql+="modifydate=sysdate,modifyperson='"+sqlText(userId)+"' ";
						sql+="where seqencekey='"+sqlText(sequenctkey)+"' and flowid="+flowid+" ";
						sql+="and stepid="+stepid;
						dbm.update(sql);
					}
				}
				// procho is the key of the entry to act on; delete wins over move up, and move up
				// wins over move down, so one request does at most one of them.
				if(procho != null){
					if(del != null && del.equals("1")){
						String delSql = "delete from cfg_wfstep_post where flowid="+flowid+" ";
						delSql+="and stepid="+stepid+" and seqencekey='"+sqlText(procho)+"'";
						dbm.delete(delSql);
					}else if(upw != null && upw.equals("1")){
						// Finds the nearest lower key under the same condition, compared as
						// numbers through to_number; when there is none the entry is already first
						// and nothing moves.
						String seqjobpost = dbm.executeQueryString("select max(seqencekey) from cfg_wfstep_post where to_number(seqencekey)<"+sqlNumber(procho)+" and flowid="+flowid+" and stepid="+stepid+" and condcode='"+sqlText(condcode)+"'");
						if(seqjobpost != null){
							// The swap parks procho on a spare key (max plus one) so no two rows
							// share a key mid-way, e.g. procho 5, neighbour 3, max 8: 5 becomes 9,
							// 3 becomes 5, then 9 becomes 3.
							String sequence = dbm.executeQueryString("select max(seqencekey) from cfg_wfstep_post where flowid="+flowid+" and stepid="+stepid);
							String seqid = "";
							if(sequence!=null){
								seqid = String.valueOf((Integer.parseInt(sequence)+1)) ;
							}else{
								seqid = "1";
							}
							String sql = "update cfg_wfstep_post set seqencekey='"+seqid+"' ";
							sql+="where flowid="+flowid+" and stepid="+stepid+" ";
							sql+="and seqencekey='"+sqlText(procho)+"'";
							dbm.update(sql);
							sql = "update cfg_wfstep_post set seqencekey='"+sqlText(procho)+"' ";
							sql+="where flowid="+flowid+" and stepid="+stepid+" ";
							sql+="and seqencekey='"+sqlText(seqjobpost)+"'";
							dbm.update(sql);
							sql = "update cfg_wfstep_post set seqencekey='"+sqlText(seqjobpost)+"' ";
							sql+="where flowid="+flowid+" and stepid="+stepid+" ";
							sql+="and seqencekey='"+seqid+"'";
							dbm.update(sql);
						}
					}else if(downw != null && downw.equals("1")){
						// Mirror of the move-up case, using the smallest higher key under the same
						// condition as the neighbour.
						String seqjobpost = dbm.executeQueryString("select min(seqencekey) from cfg_wfstep_post where to_number(seqencekey)>"+sqlNumber(procho)+" and flowid="+flowid+" and stepid="+stepid+" and condcode='"+sqlText(condcode)+"'");
						if(seqjobpost != null){
							String sequence = dbm.executeQueryString("select max(seqencekey) from cfg_wfstep_post where flowid="+flowid+" and stepid="+stepid);
							String seqid = "";
							if(sequence!=null){
								seqid = String.valueOf((Integer.parseInt(sequence)+1)) ;
							}else{
								seqid = "1";
							}
							String sql = "update cfg_wfstep_post set seqencekey='"+seqid+"' ";
							sql+="where flowid="+flowid+" and stepid="+stepid+" ";
							sql+="and seqencekey='"+sqlText(procho)+"'";
							dbm.update(sql);
							sql = "update cfg_wfstep_post set seqencekey='"+sqlText(procho)+"' ";
							sql+="where flowid="+flowid+" and stepid="+stepid+" ";
							sql+="and seqencekey='"+sqlText(seqjobpost)+"'";
							dbm.update(sql);
							sql = "update cfg_wfstep_post set seqencekey='"+sqlText(seqjobpost)+"' ";
							sql+="where flowid="+flowid+" and stepid="+stepid+" ";
							sql+="and seqencekey='"+seqid+"'";
							dbm.update(sql);
						}
					}
					
				}
				
				Vector steppro = new Vector<Hashtable>();
				String sql1 = "select a.*,(select distinct funcname from cfg_wfstep_func where funccode=a.funccode) funcname";
				sql1+=",(select condname from cfg_wfstep_cond ";
				sql1+="where condcode=a.condcode) condname ";
				sql1+="from cfg_wfstep_post a where flowid="+flowid+" " ;
				// Only object types 0, 1, 4 and 9 list SYS_BASE entries; a missing objecttype
				// throws here and fails the request.
				if(!objecttype.equals("0") && !objecttype.equals("1") && !objecttype.equals("4") && !objecttype.equals("9")){
					sql1+=" and funccode!='SYS_BASE' ";
				}
				sql1+=" and stepid="+stepid ;
				// Rows come grouped by condition, then in key order, which matches the order the
				// move-up and move-down swaps work on.
				sql1+=" order by condcode,seqencekey asc";
				
				Vector spro = dbm.executeQueryVector3(sql1);
				
				// Status ids and names for this object type, used to name the parameters of the
				// status-changing functions.
				List oblist = new VPObjectUtil().getObjectStatList(dbm,Integer.parseInt(objecttype));
				
				for(int i = 0 ; i<spro.size(); i++)
				{
					Hashtable ht = (Hashtable)spro.get(i);
					String fparas = ht.get("FUNCPARA").toString();
					String fcodes = ht.get("FUNCCODE").toString();
					String funcparas = "";
					
					if(fcodes.equals("SYS_BASE")){
						// SYS_BASE parameters are comma-separated template ids, shown as their
						// object names joined with commas in query order.
						Vector content1=dbm.executeQueryVector3("select objectname from cfg_procconverttemp where tempconvertid in ("+sqlNumberList(fparas)+")");
						for(int y = 0 ; y<content1.size(); y++)
						{
							Hashtable contentt1 = (Hashtable)content1.get(y);
							if(funcparas.equals("")){
								funcparas = contentt1.get("OBJECTNAME").toString();
							}else{
								funcparas+=","+contentt1.get("OBJECTNAME").toString();
							}
						}
					}else if(fcodes.equals("SYS_STAT") || fcodes.equals("ChangeCurrentPhaseStatFunction") || fcodes.equals("PhaseNextStatFunction")){
						// Status functions store a single status id, and an empty one counts as 0;
						// the last matching status name wins, and no match leaves the display
						// empty.
						if(fparas==null || fparas.equals("")){
							fparas="0";
						}
						for(int x = 0 ; x<oblist.size(); x++)
						{
							VPNameList ob = (VPNameList)oblist.get(x);
							if(ob.id==Integer.parseInt(fparas)){
								funcparas = ob.name;
							}
						}
						
					}
					// The id list is swapped for readable names in the same row, so the client
					// gets names under FUNCPARA.
					ht.remove("FUNCPARA");
					if(funcparas==null){funcparas="";}
					ht.put("FUNCPARA",funcparas);
					steppro.add(ht);	
				}
				// SYS_SEL is always left out; SYS_AGREE and SYS_REFUSE stay only when the step
				// type is "4" or no step type was found.
				String sql2 = "select condcode,condname from cfg_wfstep_cond where 1=1 ";
				if(steptype!=null && !steptype.equals("4")){
					sql2+=" and condcode not in ('SYS_AGREE','SYS_REFUSE')";
				}
				sql2+=" and condcode!='SYS_SEL' ";
				Vector generalList = dbm.executeQueryVector3(sql2);
				
				// The same status list is read a second time and returned under stv.
				List oblist1 = new VPObjectUtil().getObjectStatList(dbm,Integer.parseInt(objecttype));
				
				HashMap jsondata = new HashMap();
				jsondata.put("steppro",steppro);
				jsondata.put("steptype",steptype);
				jsondata.put("wcond",generalList);
				jsondata.put("stv",oblist1);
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

	/**
	 * Trims and normalises the value through BigDecimal, e.g. " 007" gives "7" and "1e2" gives
	 * "100"; non-numeric input throws NumberFormatException, and null stays null.
	 */
	private static String sqlNumber(String value) {
		return value == null ? null : new BigDecimal(value.trim()).toPlainString();
	}

	/**
	 * Splits on commas and normalises each part, e.g. "3, 7" gives "3,7"; an empty string yields
	 * one empty part, which sqlNumber rejects by throwing.
	 */
	private static String sqlNumberList(String values) {
		StringBuilder list = new StringBuilder();
		for (String value : values.split(",")) {
			if (list.length() > 0) {
				list.append(",");
			}
			list.append(sqlNumber(value));
		}
		return list.toString();
	}

	/**
	 * Doubles single quotes so the value stays inside a quoted SQL literal, e.g. O'Neil becomes
	 * O''Neil; null stays null.
	 */
	private static String sqlText(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
