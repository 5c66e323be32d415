/*
 * Saves and lists the routing rows in cfg_wfstep_next that send one workflow step to its next
 * steps. It reads the request fields and joins the chosen target steps into a comma list, then
 * updates or inserts a row. It may also delete a row or move one up or down by swapping seqencekey
 * values. It then reloads the step's rows with condition names and target step names and returns
 * them in the response data, with the candidate steps for types 9 and 10. Any exception becomes a
 * failed response that carries its message.
 */
package com.galnevia.workflow;

import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class FlowStepDownService extends AbstractService {

	@Override
	public CommandResponse service(Command jsp) throws CommandException {
		CommandRequest request = (CommandRequest) jsp;
		CommandResponse response = new CommandResponse();
		String action = request.getActionName();
		HashMap jspData = request.getData();
		// A null or empty action name fails at once, before any request data is read.
		if ((action == null) || (action.equals(""))) {
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
			return response;
		}
		try {
			if (action.equals("/flow/flowStepDownAction")) {
				String userid = (String) jspData.get("userID");
				String cho = (String) jspData.get("cho");
				String onlyone= (String) jspData.get("onlyone");
				String[] many= (String[]) jspData.get("many");
				String seqencekey = (String) jspData.get("seqencekey");
				String stepid = (String) jspData.get("stepid");
				String nexttype = (String) jspData.get("nexttype");
				String flowid = (String) jspData.get("flowid");
				String steptype = (String) jspData.get("steptype");
				String del= (String) jspData.get("del");
				String upw= (String) jspData.get("upw");
				String downw= (String) jspData.get("downw");
				String chos= (String) jspData.get("chos");
				String []choose=(String[]) jspData.get("choose");
				String save=(String) jspData.get("save");
				
				String nextstep ="";
				
				HashMap allData = new HashMap();
				
				// A single target (onlyone) is used when a concrete condition is set on a step
				// that is not type 9, or on any type 10 step; otherwise SYS_SEL or type 9 joins
				// the many array, so {"3","5"} gives "3,5".
				if((cho!=null&&!cho.equals("SYS_SEL")&&steptype!=null&&!steptype.equals("9"))||(steptype!=null&&steptype.equals("10"))){
					nextstep=onlyone;
            	}else if(((cho!=null)&&(cho.equals("SYS_SEL"))||(steptype!=null&&steptype.equals("9")))&&many!=null){//系统选择下一步骤||并行网关
            		for(int i=0;i<many.length;i++){
            			if(nextstep.equals("")){
            				nextstep=many[i];
            			}else{
            				nextstep=nextstep+","+many[i];
            			}
            		}
            	}
				//跳步
//				若选中的个数不为空则，先拼接成nextstep,不考虑条件执行的内容
				if(save!=null&&save.equals("1")){
            		 // Saving with a choose array replaces whatever was built above, forces the
            		 // unconditional SYS_NULL condition, and sets nexttype to "2" for type 9 or
            		 // "1" for type 10; other types keep the requested nexttype.
            		 if(choose!=null && choose!=null ){
            			 String nextsteps="";
	 	            	 for(int i=0;i<choose.length;i++){
	 	            			if(nextsteps.equals("")){
	 	            				nextsteps=choose[i];
	 	            			}else{
	 	            				nextsteps=nextsteps+","+choose[i];
	 	            			}
	 	            	 }
	 	            	 if(!nextsteps.equals("")){
	 	            		nextstep=nextsteps; 
	 	            		//跳转步骤的控制条件为无条件
	 	            		cho="SYS_NULL";
	 	            		//跳转到自由路由步骤
	 	            		if("9".equals(steptype)){
	 	            			nexttype="2";
	 	            		}
	 	            		//跳转到顺序执行步骤
	 	            		else if("10".equals(steptype)){
	 	            			nexttype="1";
	 	            		}
		 	            }
	 	          }
            	}
				
				// Nothing is written when the joined list is empty or is the literal text "null".
				if((nextstep!=null)&&(!nextstep.equals("null"))&&(!nextstep.equals(""))){
					// A usable seqencekey updates that existing row; without one a new row is
					// inserted below.
					if ((seqencekey != null) && (!seqencekey.equals("") )&& (!seqencekey.equals("null") )) {
					dbm.update("update cfg_wfstep_next set nexttype='"+esc(nexttype)+"'"+
				   ",condcode='"+esc(cho)+"',nextstep='"+esc(nextstep)+"'"+
				   ",modifydate=sysdate,modifyperson='"+esc(userid)+"' "+
				   "where seqencekey="+lit(seqencekey)+" and flowid="+lit(flowid)+" "+
				   "and stepid="+lit(stepid));
				   }else{
					   // The new key is the step's current maximum plus one, so a maximum of "4"
					   // gives "5" and a step with no rows starts at "1"; a non-numeric maximum
					   // makes parseInt throw, which ends as a failed response.
					   String maxkey=dbm.executeQueryString("select max(seqencekey) from cfg_wfstep_next where flowid="+lit(flowid)+" and stepid="+lit(stepid));
					   if(maxkey!=null&&!maxkey.equals("null")&&!maxkey.equals("")){
						   maxkey=String.valueOf(Integer.parseInt(maxkey)+1);
					   }else{
						   maxkey="1";
					   }
					   String sqlsw="insert into cfg_wfstep_next (flowid,stepid,nexttype,seqencekey,condcode,nextstep,modifydate,modifyperson) values ("
			    		  +"'"+esc(flowid)+"','"+esc(stepid)+"','"+esc(nexttype)+"'"+",'"+maxkey+"',"+
			    		  "'"+esc(cho)+"','"+esc(nextstep)+"',sysdate,'"+esc(userid)+"')";
					   dbm.insert(sqlsw);
				   }
				}
				
				//删除
				if(del!=null&&del.equals("1")){
					//删除掉stepid下的对应的seqencekey
					dbm.delete("delete from cfg_wfstep_next where flowid="+lit(flowid)+" "+
							"and stepid="+lit(stepid)+" and seqencekey='"+esc(chos)+"'");		
				}
				//上移
				if(upw!=null&&upw.equals("1")){
						// 查询上面的seqencekey;
						 String up=dbm.executeQueryString("select max(seqencekey) from cfg_wfstep_next where to_number(seqencekey)<"+lit(chos)+" "+
		            			"and flowid="+lit(flowid)+" and stepid="+lit(stepid));	               
		                // The move up swaps the selected key chos with the nearest smaller key,
		                // using max+1 as a spare slot so two rows never share a key mid-swap; with
		                // keys 1,2,3 and chos=3: up=2, down=4, then 3→4, 2→3, 4→2. When up is
		                // null, nothing changes.
		                if(up!=null){
		               	 //查询出整个步骤里的流向的最大整数
		               	 String down=dbm.executeQueryString("select max(seqencekey) from cfg_wfstep_next where flowid="+lit(flowid)+" and stepid="+lit(stepid));
		               	 if(down!=null){
		               		down=String.valueOf(Integer.parseInt(down)+1);
		               	 }else{
		               		down="1";
		               	 }
		               	// 该步骤更新成一个最大整数.
		               	 dbm.update("update cfg_wfstep_next set seqencekey='"+down+"' "+
		               	 		"where flowid="+lit(flowid)+" and stepid="+lit(stepid)+" and seqencekey='"+esc(chos)+"'");	      	
		               	// 上面的更新成串中所选中的
		               	 dbm.update("update cfg_wfstep_next set seqencekey='"+esc(chos)+"' "+
		               	 		"where flowid="+lit(flowid)+" and stepid="+lit(stepid)+" "+
		                	 	"and seqencekey='"+esc(up)+"'");
		               
		               	// 该最大数转成正常顺序
		               	 dbm.update("update cfg_wfstep_next set seqencekey='"+esc(up)+"' "+
		               	 		"where flowid="+lit(flowid)+" and stepid="+lit(stepid)+" and seqencekey='"+down+"'");
		                }
				}
				//下移
				if(downw!=null&&downw.equals("1")){
	                //查询下面的seqencekey;
					String up=dbm.executeQueryString("select min(seqencekey) from cfg_wfstep_next where to_number(seqencekey)>"+lit(chos)+" "+
							"and flowid="+lit(flowid)+" and stepid="+lit(stepid));	 
	                // This mirrors the move up, swapping chos with the nearest larger key through
	                // the same spare max+1 slot, so with keys 1,2,3 and chos=1: 1→4, 2→1, 4→2.
	                if(up!=null){
	               	//查询出整个步骤里的流向的最大整数
	               	 String down=dbm.executeQueryString("select max(seqencekey) from cfg_wfstep_next where flowid="+lit(flowid)+" and stepid="+lit(stepid));
	               	 if(down!=null){
	               		down=String.valueOf(Integer.parseInt(down)+1);
	               	 }else{
	               		down="1";
	               	 } 	               	
	               	// 该步骤更新成最大整数.
	               	 dbm.update("update cfg_wfstep_next set seqencekey='"+down+"' "+
	               	 		"where flowid="+lit(flowid)+" and stepid="+lit(stepid)+" and seqencekey='"+esc(chos)+"'");
	               	// 下面的步骤更新成串中所选中的
	               	 dbm.update("update cfg_wfstep_next set seqencekey='"+esc(chos)+"' "+
	               	 		"where flowid="+lit(flowid)+" "+
	               	 		"and stepid="+lit(stepid)+" and seqencekey='"+esc(up)+"'");
	               	// 该最大整数更新成正常整数.
	               	 dbm.update("update cfg_wfstep_next set seqencekey='"+esc(up)+"' "+
	               	 		"where flowid="+lit(flowid)+" and stepid="+lit(stepid)+" and seqencekey='"+down+"'");	               
	                }
				}
				
//				再次查询
	        	Vector opersetlist= new Vector();
	        	// The reload runs after all edits so the returned list shows the saved state; each
	        	// row becomes a map of condname, seqencekey and nextstepname.
	        	opersetlist=dbm.executeQueryVector3("select * from cfg_wfstep_next where flowid="+lit(flowid)+" "+
	        			"and stepid="+lit(stepid)+" order by seqencekey");
	        	Vector opersetlistzz=new Vector();
	        	for(int i=0;i<opersetlist.size();i++){
	        		Hashtable oper=(Hashtable)opersetlist.get(i);
	        		HashMap hash =new HashMap();
	        		
	        		// A missing CONDCODE becomes the text "null" through String.valueOf, so the
	        		// lookup simply matches nothing.
	        		String condname = dbm.executeQueryString("select condname from cfg_wfstep_cond "+
	        						"where condcode='"+esc(String.valueOf(oper.get("CONDCODE")))+"'");
		        	hash.put("condname", condname);
	        		
	        		String seqencekey1=oper.get("SEQENCEKEY").toString();
	        		hash.put("seqencekey", seqencekey1);
	        		
	        		String nextstepid="";
	        		// If NEXTSTEP is absent from the row, toString throws here and the whole
	        		// request ends as a failure.
	        		String ne=oper.get("NEXTSTEP").toString();
	        		if(ne!=null&&!ne.equals("")){
	        			// litList turns "3,5" into '3','5'; the names are joined in the order the
	        			// query returns them, not the order stored in NEXTSTEP.
	        			Vector nexe=dbm.executeQueryVector3("select stepname from cfg_wfstep where stepid in ("+litList(ne)+") and flowid="+lit(flowid));
	        			for(int k=0;k<nexe.size();k++){
	        				Hashtable nextsteph= (Hashtable)nexe.get(k);
	        				String nextsteps=nextsteph.get("STEPNAME").toString();
	        				if(nextstepid.equals("")){
	        					nextstepid=nextsteps;
	        				}else{
	        					nextstepid=nextstepid+","+nextsteps;
	        				}
	        			}
	        		}
	        		hash.put("nextstepname", nextstepid);
	        		
	        		opersetlistzz.add(hash);
	        	}
	        	//查询非自己的步骤
	        	Vector steplist = new Vector();
	        	Vector nstep = new Vector();
	        		// Candidate steps and the raw rows are loaded only for step types 9 and 10;
	        		// other types return empty vectors.
	        		if(steptype!=null&&(steptype.equals("10")||steptype.equals("9"))){
	        		String stepsql="select * from cfg_wfstep where flowid="+lit(flowid);
	        		if(steptype!=null&&(steptype.equals("10")||steptype.equals("9"))){
	        			// Candidates leave out steps of types 1, 2, 9 and 10.
	        			stepsql+=" and steptype not in (1,2,9,10)";
	        		}else{
	        			stepsql+=" and steptype!=1 ";
	        		}
	        		steplist=dbm.executeQueryVector3(stepsql);
	        		nstep=dbm.executeQueryVector3("select * from cfg_wfstep_next where flowid="+lit(flowid)+" and stepid="+lit(stepid));
	        	}
				// The caller reads these three keys: step for the candidates, nextstep for the
				// display rows, and nstep for the raw rows.
				allData.put("step", steplist);
				allData.put("nextstep", opersetlistzz);
				allData.put("nstep",nstep);
				response.setData(allData);
				return response;
			} else {
				response.setRetMsg("此命令不存在");
				response.setFailFlag(true);
			}
		} catch (Exception e) {
			// The exception message becomes the return message, so database errors reach the
			// caller as text.
			response.setRetMsg(e.getMessage());
			response.setFailFlag(true);
		}
		return response;
	}

	/**
	 * esc doubles single quotes for SQL string literals, so O'Neil becomes O''Neil; null passes
	 * through, and when it is joined inside quotes it becomes the text 'null'.
	 */
	private static String esc(String v) {
		return v == null ? null : v.replace("'", "''");
	}

	/**
	 * lit returns an unquoted SQL null for null input, so a comparison such as flowid=null matches
	 * no rows.
	 */
	private static String lit(String v) {
		return v == null ? "null" : "'" + esc(v) + "'";
	}

	/**
	 * litList quotes each comma-separated item after trimming, so "3, 5" gives '3','5'; an empty
	 * item becomes ''.
	 */
	private static String litList(String csv) {
		StringBuilder sb = new StringBuilder();
		for (String s : csv.split(",")) {
			if (sb.length() > 0) {
				sb.append(',');
			}
			sb.append(lit(s.trim()));
		}
		return sb.toString();
	}

}
