/*
 * Serves the "/flow/flowStepAccAction" command, which saves and shows per-domain access for one
 * workflow step. Ids in the "read" and "write" arrays are stored in cfg_wfstep_access with flag
 * '1' or '2', replacing the step's previous rows with access type '0' and access id '-1'. It then
 * builds the domain list for the object type: a three-level function component tree for types 9,
 * 0, 1, 3 and 4, or form_domain rows otherwise, each with its current flag as flowflag. It also
 * adds the work item's display name. Any exception gives a failed response with its message.
 */
package com.galnevia.workflow;

import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class FlowStepAccService extends AbstractService {
	public FlowStepAccService() {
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
			
			if(strCommand.equals("/flow/flowStepAccAction")){

			
				String strObjecttype = (String)hmData.get("objecttype");
				String[] strVisible = (String[])hmData.get("read");
				String[] strEditable =(String[])hmData.get("write");
				String strFlowid = (String)hmData.get("flowid");
				String strStepid = (String)hmData.get("stepid");
				String strSave = (String)hmData.get("save");	
				strObjecttype = numericId(strObjecttype);
				strFlowid = numericId(strFlowid);
				strStepid = numericId(strStepid);
				if(strVisible!=null){
					for(int i=0;i<strVisible.length;i++){
						strVisible[i]=numericId(strVisible[i]);
					}
				}
				if(strEditable!=null){
					for(int i=0;i<strEditable.length;i++){
						strEditable[i]=numericId(strEditable[i]);
					}
				}

				// When neither list is sent, existing rows are cleared only if save is "1". Saving
				// with every box unticked therefore empties the step's access, while a plain load
				// changes nothing.
				if(strVisible==null && strEditable==null){

					if(strSave!=null && strSave.equals("1")){
						dbm.delete("delete from cfg_wfstep_access where flowid="+strFlowid+" and stepid="+strStepid
						+" and accessid='-1' and accesstype='0' ");
					}

				}
				else{
					// All rows are removed first, so the count checks below see only rows inserted
					// earlier in this request. A domain in both lists is inserted with '1' by the
					// read loop and then updated to '2' by the write loop, so write wins.
					dbm.delete("delete from cfg_wfstep_access where flowid="+strFlowid+" and stepid="+strStepid
						+" and accessid='-1' and accesstype='0' ");
					if(strVisible!=null){
						for(int i=0;i<strVisible.length;i++){
							if(dbm.executeQueryInt("select count(*) from cfg_wfstep_access where flowid="+strFlowid+" and stepid="+strStepid
								+" and domainid="+strVisible[i]+" and accessid='-1' and accesstype='0'")==0){
								dbm.insert("insert into cfg_wfstep_access (flowid,stepid,accesstype,accessid,domainid,flag) values ('"
								+strFlowid+"','"+strStepid+"','0','-1','"+strVisible[i]+"','1')");				
							}else{
								dbm.update("update cfg_wfstep_access set flag='1' where flowid="+strFlowid+" and stepid="+strStepid
								+" and domainid="+strVisible[i]+" and accessid='-1' and accesstype='0'");				
							}
						}
					}

					if(strEditable!=null){
						for(int i=0;i<strEditable.length;i++){
							if(dbm.executeQueryInt("select count(*) from cfg_wfstep_access where flowid="+strFlowid+" and stepid="+strStepid
								+" and domainid="+strEditable[i]+" and accessid='-1' and accesstype='0'")==0){
								dbm.insert("insert into cfg_wfstep_access (flowid,stepid,accesstype,accessid,domainid,flag) values ('"
								+strFlowid+"','"+strStepid+"','0','-1','"+strEditable[i]+"','2')");				
							}else{
								dbm.update("update cfg_wfstep_access set flag='2' where flowid="+strFlowid+" and stepid="+strStepid
								+" and domainid="+strEditable[i]+" and accessid='-1' and accesstype='0' ");				
							}
						}
					}
				}
				
				String tt_objecttype = strObjecttype;
				// Object types of 500 and above share the form_domain rows of objectid 500; for
				// example, type 512 reads objectid 500.
				if(strObjecttype!=null && strObjecttype.length()>0 && Integer.parseInt(strObjecttype)>=500){
					tt_objecttype="500";
				}
				// Each form_domain row gets a constant parentdomainid of 0, and flowflag holds the
				// saved flag, or null when the domain has no row.
				Vector vv=dbm.executeQueryVector3(
				"select a.*,0 parentdomainid,(select flag from cfg_wfstep_access where flowid="+strFlowid+" "
				+"and stepid="+strStepid+" and domainid=a.domainid "
				+"and accessid='-1' and accesstype='0') flowflag "
				+"from form_domain a "
				+"where a.objectid="+tt_objecttype+" order by a.sequencekey asc");

				Vector deptv= new Vector();
				
				// cpentid is appended right after componenttype=, so for most types it also
				// carries extra filters. For type 1 it selects componenttype 4 and excludes
				// component 415 and every five-character id starting with 415.
				if(strObjecttype!=null && (strObjecttype.equals("9") || strObjecttype.equals("0")
				 || strObjecttype.equals("1") || strObjecttype.equals("3") || strObjecttype.equals("4"))){
					String cpentid="0";
					
					if(strObjecttype.equals("9")){
						cpentid="7 and (ComponentID=701  or parentcomponentid=701) "; 
					}
					if(strObjecttype.equals("1")){
						cpentid="4 and componentid not like '415__' and componentid!=415 ";
					}
					if(strObjecttype.equals("3")){
						cpentid="9"; 
					}
					if(strObjecttype.equals("4")){
						cpentid="10 and componentid not like '1015__' and componentid!=1015 ";
					}
					if(strObjecttype.equals("0")){
						cpentid="3 and componentid not like '308__' and componentid!=308 ";
					}
					
					// Component columns are aliased to domainname, domainid and parentdomainid so
					// these rows can be read with the same keys as form_domain rows.
					String d_sql="select a.componentname domainname,a.componentid domainid,a.parentcomponentid parentdomainid,"
					+"(select flag from cfg_wfstep_access where flowid="+strFlowid+" "
					+"and stepid="+strStepid+" and domainid=a.componentid "
					+"and accessid='-1' and accesstype='0') flowflag "
					+"from org_functioncomponent a "
					+"where a.delflag=0 and a.componenttype="+cpentid;
					
					// top-level components; up to two child levels are added below
					Vector v0 = dbm.executeQueryVector3(d_sql + " and a.parentcomponentid=0 " + " order by sequencekey");

					if(v0==null || v0.size()==0){}
					else{
						Hashtable deptht;
						Hashtable deptht1;
						Hashtable deptht2;
						
						String id1="";
						String id2="";
						Vector v1=new Vector();
						Vector v2=new Vector();
						// Rows are added depth first: each kept parent is followed by its kept
						// children, and each child by its grandchildren. Children are queried only
						// for kept rows, so a dropped row hides its whole subtree.
						for(int i=0;i<v0.size();i++){
							deptht = (Hashtable) v0.get(i);
							id1 = (String)deptht.get("domainid".toUpperCase());
							// A top-level row is kept when its id is in global_componentid or its
							// DOMAINID is absent from global_allcomponentid.
							if(GlobalVariable.global_componentid.contains(id1) || !GlobalVariable.global_allcomponentid.contains(deptht.get("DOMAINID").toString())){
								deptv.add(deptht);
							v1=new Vector();
							v1=dbm.executeQueryVector3(d_sql + " and a.parentcomponentid="+id1
							+" order by sequencekey");
							
							if(v1==null || v1.size()==0){}
							else{

								for(int ii=0;ii<v1.size();ii++){
									deptht1 = (Hashtable) v1.get(ii);
									id2 = (String)deptht1.get("domainid".toUpperCase());
									
									// The same test applies to children here and to grandchildren
									// below, using the row's own id for global_componentid but the
									// top-level row's DOMAINID for global_allcomponentid.
									if(GlobalVariable.global_componentid.contains(id2) || !GlobalVariable.global_allcomponentid.contains(deptht.get("DOMAINID").toString())){
										
								deptv.add(deptht1);
								v2= new Vector();
								v2=dbm.executeQueryVector3(d_sql + " and a.parentcomponentid="+id2
								+" order by sequencekey");
								
								if(v2==null || v2.size()==0){}
								else{
									for(int iii=0;iii<v2.size();iii++){
										deptht2 = (Hashtable) v2.get(iii);
										id2 = (String)deptht2.get("domainid".toUpperCase());
										if(GlobalVariable.global_componentid.contains(id2) || !GlobalVariable.global_allcomponentid.contains(deptht.get("DOMAINID").toString())){
									deptv.add(deptht2);
											}
									}
								}
									
							}
							
							}
						}
					}
				}
					
				}
				}
				else{
					// Other object types use the form_domain list unchanged.
					deptv = vv;
				}
				
				
				HashMap hmResult = new HashMap();
				hmResult.put("obj", deptv);
				WorkitemConfiguration wc =new WorkitemConfiguration();
				// strObjecttype is parsed again here, so a missing object type ends in a failed
				// response. A type with no configured work item leaves objname empty.
				WorkItem workitem =wc.getWorkitem(Integer.parseInt(strObjecttype));
				String str="";
				if(workitem==null){}else{str=workitem.getDisplayname();}
				hmResult.put("objname", str);

				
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
	 * Passes null or "" through; other values are trimmed and reparsed as a long, so "0012"
	 * becomes "12" and non-numeric input throws.
	 */
	private static String numericId(String value) {
		if (value == null || value.length() == 0) {
			return value;
		}
		return String.valueOf(Long.parseLong(value.trim()));
	}

}
