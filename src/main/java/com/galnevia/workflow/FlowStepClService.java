/*
 * Saves and then reads back who handles a workflow step first, for the "/flow/flowStepClAction"
 * command. When firperson carries a value, the code counts rows in cfg_wfstep_user for the flowid
 * and stepid, then updates the row it finds or inserts a new one. It then always reloads the rows
 * for that flow and step. It fills each row's initusername according to initusertype: role ids
 * become "roletype-rolename" pairs, group ids become group names, and other types take the name
 * the SQL works out. The rows go back under "prouser". Any exception becomes a failed response
 * that carries the exception message.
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

public class FlowStepClService extends AbstractService {

    @Override
    public CommandResponse service(Command jsp) throws CommandException {
        CommandRequest request = (CommandRequest) jsp;
        CommandResponse response = new CommandResponse();
        String action = request.getActionName();
        HashMap jspData = request.getData();

        // A null or empty action fails here before any database call, so callers get the same
        // message as for an unknown action.
        if ((action == null) || (action.equals(""))) {
            response.setRetMsg("此命令不存在");
            response.setFailFlag(true);
            return response;
        }
        try {
            if (action.equals("/flow/flowStepClAction")) {
                String userid = (String) jspData.get("userID");
                String flowid = (String) jspData.get("flowid");
                String stepid = (String) jspData.get("stepid");
                String firperson = (String) jspData.get("firperson");
                String productpm = (String) jspData.get("productpm");
                String properson = (String) jspData.get("properson");
                String lastperson = (String) jspData.get("lastperson");
                String startwfperson = (String) jspData.get("startwfperson");

                String sqlsw = "";
                // The literal text "null" counts as missing, like null or empty; then nothing is
                // written and only the read-back below runs.
                if ((firperson != null) && (!firperson.equals("")) && !firperson.equals("null") ) {

                    //判断表中是否有这条配置的步骤信息
                    int count=dbm.executeQueryInt("select count(*) from cfg_wfstep_user where flowid="+lit(flowid)+" and stepid="+lit(stepid));
                    //有的话执行更新
                    if(count!=0){                              
                    	sqlsw = "update cfg_wfstep_user set initusertype='" + esc(firperson) +
                                 "'," + "lastuserflag='" + esc(lastperson) +
                                 "',modifydate=sysdate," + "modifyperson='" +
                                 esc(userid) + "',startuserflag= " + lit(startwfperson) ;

                        //用户
                        if (firperson.equals("1")) {
                            // Only type 1 keeps properson as inituserflag. Types 2 and 3 store the
                            // chosen ids with the flag forced to 0, and type 0 sets both columns
                            // to 0.
                            sqlsw+=",inituserid='"+esc(productpm)+"',inituserflag='"+esc(properson)+"' ";
                        }
                        //角色
                        if (firperson.equals("2")) {
                            sqlsw+=",inituserid='"+esc(productpm)+"',inituserflag=0 ";
                        }
                        //群组
                        if (firperson.equals("3")) {
                        	sqlsw+=",inituserid='"+esc(productpm)+"',inituserflag=0 ";
                        }
                        //流程发起人
                        if (firperson.equals("0")) {
                        	sqlsw+=",inituserid=0,inituserflag=0 ";
                        }

                        sqlsw = sqlsw + "where stepid=" + lit(stepid) + " and flowid=" + lit(flowid);
                        
                        dbm.update(sqlsw);
                    }
                    //没有的话添加
                    else{
                    	// Both columns default to "0", so type 0 and any other unlisted type
                    	// insert 0/0. Example: firperson "2" with productpm "5,7" inserts
                    	// inituserid "5,7" and inituserflag "0".
                    	String proid="0";
                    	String properson1="0";
                    	if (firperson.equals("1")) {
                        	if(!productpm.equals(""))
                        		proid=productpm;
                        	if(!properson.equals(""))
                        		properson1=properson;
                        }
                    	
                    	if (firperson.equals("2")){
                    		if(!productpm.equals(""))
                        		proid=productpm;
                    	}
                        //群组
                        if (firperson.equals("3")) {
                        	if(!productpm.equals(""))
                        		proid=productpm;
                        }
                        
                    	// Every value is quoted text except startuserflag, which lit writes so
                    	// that a null stays SQL null.
                    	sqlsw="insert into cfg_wfstep_user (flowid,stepid,initusertype,inituserid,inituserflag,lastuserflag,modifydate,modifyperson,startuserflag) values ("
                    		 +"'"+esc(flowid)+"','"+esc(stepid)+"','"+esc(firperson)+"','"+esc(proid)+"'"+",'"+
                    		   esc(properson1) +"','"+esc(lastperson)+"',sysdate,'"+esc(userid)+"',"+lit(startwfperson)+")";
                    	
                    	dbm.insert(sqlsw);
                    }
                }
                
	            // For type 1 the CASE fetches the user's name through a subquery on inituserid.
	            // For other types it turns inituserid into text by joining it with an empty
	            // string, and the role and group branches below replace that text.
	            String sql="select a.*,case when initusertype=1 then (select username from org_userinfo where userid= a.inituserid) " +
	            		" else inituserid||'' end initusername from cfg_wfstep_user a where a.flowid="+lit(flowid)+" and a.stepid="+lit(stepid);
	            // The code reads each row as a Hashtable and looks up column names in upper case.
	            Vector opersetlist=dbm.executeQueryVector3(sql);
	            Vector opersetlistzz=new Vector();
	            for(int i=0;i<opersetlist.size();i++){
	            	Hashtable oper=(Hashtable)opersetlist.get(i);
	            	HashMap hash =new HashMap();	 
	            
	            	String firperson1=oper.get("INITUSERTYPE").toString();
	            	String properson1=oper.get("INITUSERFLAG").toString();
	            	String lastperson1=oper.get("LASTUSERFLAG").toString();
	            	String proid=oper.get("INITUSERID").toString();
	            	String startperson=oper.get("STARTUSERFLAG").toString();
	            	
	            	// A value whose text is "null" is shown as an empty string. startuserflag is
	            	// passed on without this check.
	            	if(proid==null||proid.equals("null"))
	            		proid="";
	            	if(properson1==null||properson1.equals("null"))
	            		properson1="";
	            	if(lastperson1==null||lastperson1.equals("null"))
	            		lastperson1="";
	            	if(firperson1==null||firperson1.equals("null"))
	            		firperson1="";

            	    hash.put("initusertype", firperson1);
            	    hash.put("inituserflag", properson1);
            	    hash.put("lastuserflag", lastperson1);
            	    hash.put("startuserflag", startperson);
            	    hash.put("inituserid", proid);
            	    
	                //表示角色
	                 if(firperson1.equals("2")){
	                	 String str=proid;
	                	 String strz="";
	                	 // proid holds comma-separated role ids, and empty entries are skipped.
	                	 // Example: "-2012,15" gives the fixed special pair for -2012, then the
	                	 // looked-up type and name for role 15, joined by a comma.
	                	 String userstr1[] = str.split(",");              	
	                     if (userstr1 != null) {
	                         String rolename = null;
	                         String roletypename = null;
	                         for (int k = 0; k < userstr1.length; k++) {
	                             if (!userstr1[k].equals("")) {
	                                 rolename = null;
	                                 roletypename = null;
	                                 // The ids -2012 and -2013 get fixed labels and need no
	                                 // lookup; any other id needs two queries.
	                                 if(userstr1[k].equals("-2012")){
	                                	 roletypename="特殊角色";
	                                     rolename = "流程发起者";
	                                 }else if(userstr1[k].equals("-2013")){
	                                	 roletypename="特殊角色";
	                                     rolename = "任务创建者";
	                                 }else{
		                                 // The role name comes only from roles with delflag=0 and
		                                 // namedrole=0. The type name comes from the role's
		                                 // roletypeid.
		                                 rolename = dbm.executeQueryString(
		                                         "select rolename from org_role where delflag=0 and namedrole=0 and roleid=" +
		                                         lit(userstr1[k]));
		                                 roletypename = dbm.executeQueryString(
		                                         "select roletypename from org_roletypepara where roletypeid=(select roletypeid from org_role where roleid=" +
		                                         lit(userstr1[k]) + " and delflag=0)");
	                                 }
		                             if (strz.equals("")) {
		                            	 strz=roletypename+"-"+rolename;
		                     
		                             } else {
		                            	 strz = strz +","+roletypename+"-"+rolename;
		                             }
	                             }
	                         }
	                        hash.put("initusername", strz);
	                     }
	                }else if(firperson1.equals("3")){

	               	 String str=proid;
	               	 String strz="";

	                 // Group names are queried only when the list has ids. They come back ordered
	                 // by groupname, not in stored order. Deleted or unknown group ids drop out,
	                 // and an empty list gives "".
	                 if (!str.equals("")) {
	                     StringBuffer sb = new StringBuffer();
	                     sb.append(
	                     		"select groupid,groupname from obj_wfgroup where delflag=0 " +
	  	                        "and groupid in ("+ litList(str) +") order by groupname");

		                     String sql1=sb.toString();
		                     Vector localGroupList = dbm.executeQueryVector3(sql1);
		
		                     for (int jj = 0; jj < localGroupList.size(); jj++) {
		                         Hashtable groups=(Hashtable)localGroupList.get(jj);
		                         String groupname = groups.get("GROUPNAME").toString();
		                         if (strz.equals(""))
		                        	 strz = groupname;
		                         else
		                        	 strz = strz + "," + groupname;
		                     }
	                     }
		                hash.put("initusername", strz);
	               }else{
	                // Types 0 and 1 use the initusername column the SELECT worked out.
	                hash.put("initusername", oper.get("INITUSERNAME").toString());
	               }
                	
	                opersetlistzz.add(hash);
	            }
	            
//	          组装返回页
	            int componenttype = 20501;

	            HashMap allData = new HashMap();
	            allData.put("prouser", opersetlistzz);
	            allData.put("componentid", String.valueOf(componenttype));
	    		response.setData(allData);
	            return response;
	    		
            } else {
                response.setRetMsg("此命令不存在");
                response.setFailFlag(true);
            }
        } catch (Exception e) {
            // Database and parsing errors alike end here: the response carries the message and the
            // fail flag but no data.
            response.setRetMsg(e.getMessage());
            response.setFailFlag(true);
        }
        return response;
    }

    /**
     * Doubles each single quote, so O'Neil becomes O''Neil inside a quoted literal. null passes
     * through, so a caller that wraps it in quotes writes 'null'.
     */
    private static String esc(String v) {
        return v == null ? null : v.replace("'", "''");
    }

    /**
     * Returns the whole literal with its quotes, e.g. a'b becomes 'a''b'. null becomes the bare
     * SQL keyword null.
     */
    private static String lit(String v) {
        return v == null ? "null" : "'" + esc(v) + "'";
    }

    /**
     * Splits on commas, trims each part and quotes it, so " 3, 4" becomes '3','4' for an IN list.
     * An empty input gives the single literal '', which is why callers check for emptiness first.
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
