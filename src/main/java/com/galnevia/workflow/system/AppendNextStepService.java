/*
 * Serves three workflow step actions that share parameter parsing and a step description lookup.
 * Numeric parameters go through toNumber before being joined into SQL text. appendNextStepAction
 * removes the user's latest remark row with operresult 0 and the file rows stored under wfid -2
 * for the object, plus the step's file1 attachments. stepFormReadAction returns the type, operator
 * and first remark of one step instance. annotateNextStepAction builds annotation data, falling
 * back to a historical step and then to a default name. Each branch answers with the description
 * and a map under "ht", and exceptions become failed responses.
 */
package com.galnevia.workflow.system;

import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.dao.AppendWorkflowDAO;
import com.galnevia.workflow.inf.WorkStepDetailVO;
import com.galnevia.workflow.inf.WorkStepVO;
import com.galnevia.workflow.util.VPWorkFlowAct;
import com.galnevia.workflow.vo.OperInfo;

import java.io.File;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

/**
 * <p>Title: 启动流程若干审批步骤Service</p>
 */
public class AppendNextStepService extends AbstractService{

	public CommandResponse service(Command cmd) throws CommandException {
	    CommandRequest request = (CommandRequest) cmd;
	    CommandResponse response = new CommandResponse();
	    LoggerManager.getInstance().create(AppendNextStepService.class.getName());
	    String actionName = request.getActionName();
	    HashMap paramMap = request.getData();
	    if(actionName==null||actionName.equals(""))
	    {
		    response.setRetMsg("此命令不存在");
		    response.setFailFlag(true);
	    	 return response;
	    }else{
	    	 try{
	    		 // A non-numeric value throws NumberFormatException, which the outer catch reports
	    		 // as a failure; " 007 " becomes "7".
	    		 String userId =toNumber((String)paramMap.get("userID"));
	    		//流程ID
	    		String wfid=toNumber((String)paramMap.get("flowid"));
	    		String wfstepid=toNumber((String)paramMap.get("stepid"));
	    		String objectType=toNumber((String)paramMap.get("objecttype"));
	    		String objectID=toNumber((String)paramMap.get("objectID"));
	    		// Resolves the step description through two subqueries: the flow id comes from
	    		// obj_workflow and the step definition id from obj_wfstep, both matched on object
	    		// type, object id and wfid.
	    		String sql="select description from cfg_wfstep where flowid=(select flowid from obj_workflow where objecttype="+objectType+" and wfid="
	    		+wfid+" and objectid="+objectID+") and stepid=(select stepid from obj_wfstep where objecttype="+objectType+" and wfid="
	    		+wfid+" and wfstepid="+wfstepid+" and objectid="+objectID+") ";
	    		 String stepdesc=dbm.executeQueryString(sql);
	    		 // A missing description is sent as an empty string.
	    		 if(stepdesc==null)stepdesc="";
//	    		 实现步骤
	    		 if(actionName.equals("/flow/appendNextStepAction"))
	    		 {
			    		// Deletes only the newest row by modifydate among this user's remark rows
			    		// for the object, where wfid is -2, wfstepid equals the user id and
			    		// operresult is 0. The inner query reads a derived copy of the table,
			    		// which lets it select from the table being deleted on databases that
			    		// forbid a direct self-reference.
			    		String sql1="delete from obj_wfstep_remark where objecttype="+objectType+" and objectid="+objectID+" "+
			    		"and wfid=-2 and wfstepid=" +userId+" and modifydate=("+
			    		"select max(modifydate) from (select * from obj_wfstep_remark) owr where "+
			    		"owr.objecttype="+objectType+" and owr.objectid="+objectID+" and owr.wfid=-2 "+
			    		"and owr.wfstepid="+userId+" and owr.operresult=0) and operresult=0";
			    		// A failure of this delete is ignored so that the file cleanup below still
			    		// runs.
			    		try{
				    		dbm.delete(sql1);
			    		}catch(Exception e){
			    			
			    		}	
			    		 try{
			 	    		// For each stored file row with a non-empty URL, the file is removed
			 	    		// through GetWorkFlowsListService. The row delete uses the same filter
			 	    		// as the query, so it clears every matching row on the first pass.
			 	    		Vector vfiles=dbm.executeQueryVector3("select url from obj_wfstep_fileinfo where objecttype='"+objectType+"' "+
			 	    				"and objectID='"+objectID+"' and wfid='-2'");
			 	    		for(int i=0;i<vfiles.size();i++)
			    			{
			    				String urlFile = "";
			    				Hashtable ht = (Hashtable) vfiles.get(i);
			    				String url = (String)ht.get("URL");
			    				if (url != null && !url.equals("")) {
			    					GetWorkFlowsListService gw = new GetWorkFlowsListService();
			    					gw.deleteFile(url);
			    				}
			    				String sqlf="delete from obj_wfstep_fileinfo where objecttype='"+objectType+"' "+
			 	    				"and objectID='"+objectID+"' and wfid='-2'";
			    				dbm.delete(sqlf);
			    			}
			    			
			    			// Also removes the step's "file1" attachments and their rows; any
			    			// exception in this block is ignored and the response is built anyway.
			    			deleteFiles(wfid,wfstepid,"file1");
		 	    		}catch(Exception e){
		 	    			
		 	    		}
			   	    	 Hashtable ht=new Hashtable();
			    	  	 HashMap mapResult=new HashMap();
			    		 mapResult.put("description", stepdesc);
			    		 mapResult.put("ht", ht);
			    		 response.setData(mapResult);
	    		 } 	
//	    		 展现流程审批步骤
	    		else if(actionName.equals("/flow/stepFormReadAction"))
	    		 {
	    			// Fetches details for just the requested step instance; if no returned step
	    			// matches its id, "ht" is sent as an empty map.
	    			VPWFExcutor wfexcutor=new VPWFExcutor(userId,dbm);
	    			Vector stepids2=new Vector();
	      			HashMap hv= new HashMap();
	      			stepids2.add(wfstepid);
					List slist2=wfexcutor.getStepInfo(Integer.parseInt(wfid),stepids2);
				    if(slist2!=null){
					    for(int k=0;k<slist2.size();k++)
					    {
					    	WorkStepDetailVO wfs=(WorkStepDetailVO)slist2.get(k);
					    	WorkStepVO s=wfs.step;
					    	if(wfstepid.equals(s.stepInsID+""))
					    	{
					    		hv.put("STEPTYPE", String.valueOf(s.steptype));
					    		hv.put("OPER", s.oper);
					    		List oInfo=wfs.getOperInfo();
					    		hv.put("OPERINFO", oInfo);
					    		String remark="";
					    		// With no operation info, REMARK is an empty string; otherwise
					    		// only the first OperInfo's remark is used.
					    		if(oInfo.size()>0)
					    		{
					    			OperInfo oinfo=(OperInfo)oInfo.get(0);
					    			remark=oinfo.remark;	
					    		}					    		
					    		hv.put("REMARK",remark );
					    	}
					    }
				    }
		    	    HashMap mapResult=new HashMap();
		    	    mapResult.put("description", stepdesc);
		    		mapResult.put("ht", hv);
		    		response.setData(mapResult);
	    		 }
	    		 //展现批注
	    		 else if(actionName.equals("/flow/annotateNextStepAction"))
	    		 {
	    			 Hashtable ht=new Hashtable();
	    				 	VPWorkFlowAct act=new VPWorkFlowAct(userId,dbm);
				    		// Only the first annotation row for the current step is used when
				    		// several exist.
				    		Vector v4=dbm.executeQueryVector3("select annotateName,remark,annotfalg,annotateresult,STARTDATE from obj_wfstep_annotateinfo  where objecttype="+
				    				objectType+" and objectID="+objectID+" and wfid="+wfid+" and wfstepid="+wfstepid);
				    		//根据当前步骤是否有批注信息获取信息
				    		if(v4.size()>0){
				    			Hashtable hv1=(Hashtable) v4.get(0);
	    						ht.put("annotateName",(String)hv1.get("ANNOTATENAME"));
	    						ht.put("remark",	(String)hv1.get("REMARK"));
	    						ht.put("annotfalg",(String)hv1.get("ANNOTFALG"));
	    						ht.put("annotateresult",(String)hv1.get("ANNOTATERESULT"));
	    						ht.put("startdate",(String)hv1.get("STARTDATE"));
	    						
	    						// A step without a finish date sends an empty enddate.
	    						String sqll=" select FINISHDATE from obj_wfstep  where wfid="+wfid+" and wfstepid="+wfstepid;
	    						String FINISHDATE=dbm.executeQueryString(sqll);
	    						if(FINISHDATE==null)FINISHDATE="";
	    						ht.put("enddate",FINISHDATE);
	    						
	    						
	    						// Reads the step's user id, that user's name via a correlated
	    						// subquery, and the step start date; only the first row is used.
	    						Vector v5=dbm.executeQueryVector3("select aa.userid,(select username from org_userinfo where userid=aa.userid) username "+
	    								",aa.startdate  from obj_wfstep aa where objecttype="+
	    								objectType+" and objectID="+objectID+" and wfid="+wfid+" and wfstepid="+wfstepid);
	    						if(v5.size()>0){
	    							Hashtable ht2=(Hashtable) v5.get(0);
	    							ht.put("annotateuserName",(String)ht2.get("USERNAME"));
	    							ht.put("workflowstartdate", (String)ht2.get("STARTDATE"));
	    						}
	    						AppendWorkflowDAO awf=new AppendWorkflowDAO(dbm);
	    						ht.put("ownerlist", awf.getOwnerList(objectID,objectType,wfid,wfstepid));
	    						// histype "1" marks annotation data taken from the current step
	    						// itself.
	    						ht.put("histype","1");
				    		}else{
				    			//当前步骤没有批注信息时，取历史步骤的批注信息
				    			int annotstepid=-1;
				    			// Without annotation rows, asks VPWorkFlowAct for a historical
				    			// step id; -1 means none was found.
				    			annotstepid=act.getHisStepID(Integer.parseInt(objectType),
				    					Integer.parseInt(objectID),Integer.parseInt(wfid),Integer.parseInt(wfstepid));
				    			if(annotstepid!=-1){
		    	    				Vector vg=dbm.executeQueryVector3("select annotateName,remark,annotfalg,annotateresult,STARTDATE from obj_wfstep_annotateinfo  where objecttype="+
		    	    	    		objectType+" and objectID="+objectID+" and wfid="+wfid+" and wfstepid="+annotstepid);
		    	    				// From the historical step only the annotation name is copied;
		    	    				// the other fields are blanked, annotfalg is set to "4" and
		    	    				// histype to "2".
		    	    				if(vg.size()>0){
		    	    				Hashtable hbh=(Hashtable) vg.get(0);
		    	    				ht.put("annotateName",(String)hbh.get("ANNOTATENAME"));
		    						ht.put("remark","");
		    						ht.put("annotfalg","4");
		    						ht.put("annotateresult","");
		    						ht.put("startdate","");
		    						ht.put("histype","2");
		    	    				}
				    			}
				    			AppendWorkflowDAO awf=new AppendWorkflowDAO(dbm);
		    					// The owner list is looked up even when no historical step exists,
		    					// in which case the step id passed is "-1".
		    					ht.put("ownerlist", awf.getOwnerList(objectID,objectType,wfid,String.valueOf(annotstepid)));
				    		}
				    		// When neither the current nor a historical step supplied a name,
				    		// defaultName builds one from the object itself.
				    		if(ht.get("annotateName")==null){
				    			String def=defaultName(Integer.parseInt(objectType),Integer.parseInt(objectID));
				    			ht.put("annotateName",def);
				    		}
	    					ArrayList flieslist=new ArrayList();
	    					// Lists the current step's attachments as FIleInfoVO objects; a null
	    					// or non-numeric FILETYPEID makes parseInt throw, failing the whole
	    					// response.
	    					Vector v=dbm.executeQueryVector3("select url,ORIGINALFILENAME,FILETYPEID from obj_wfstep_fileinfo where objecttype="+
		    	    	    		objectType+" and objectID="+objectID+" and wfid="+wfid+" and wfstepid="+wfstepid);
	    					for(int i=0;i<v.size();i++)
	    					{
	    						String urlFile = "";
	    						Hashtable ht1 = (Hashtable) v.get(i);
	    						urlFile = (String)ht1.get("URL");
	    							FIleInfoVO fvo=new FIleInfoVO();
	    							fvo.setOriginalFileName((String)ht1.get("ORIGINALFILENAME"));
	    							fvo.setType(Integer.parseInt((String)ht1.get("FILETYPEID")));
	    							fvo.setUrl(urlFile);
	    							flieslist.add(fvo);
	    					}
	    					ht.put("flieslist",flieslist);
	    			HashMap mapResult=new HashMap();
		    		 mapResult.put("description", stepdesc);
		    		 mapResult.put("ht", ht);
		    		 response.setData(mapResult);
	    		 }
	    		 else{
		    		response.setRetMsg("此命令不存在");
		    		response.setFailFlag(true);
	    		 }

	    	 }catch(Exception e){
	    			response.setRetMsg(e.getMessage());
	    			response.setFailFlag(true);
	    	}
	    }

	    return response;

	}
	/**
	 * Trims and reparses the value as a long, so leading zeros and a leading plus sign are dropped
	 * ("+05" gives "5"). A null value passes through unchanged.
	 */
	private static String toNumber(String value)
	{
		if (value == null)
			return null;
		return String.valueOf(Long.parseLong(value.trim()));
	}
	/**
	 * Deletes the physical files first, skipping blank paths and files that no longer exist, then
	 * deletes the database rows in one batch. The file paths are read before the rows are removed.
	 */
	private void deleteFiles(String WF_ID, String WF_STEP_ID, String fieldName) throws SQLException, Exception
	{
		String sqlFileInfo = "SELECT FILEPATH FROM FILEINFO_WORKFLOW A WHERE EXISTS  (SELECT 1 FROM FILEINFO_REL_WORKFLOW B" 
			+ " WHERE A.FILEID=B.FILEID AND B.WFID=" + WF_ID + " AND B.WFSTEPID=" + WF_STEP_ID +" AND B.FIELDNAME='" + fieldName + "') ";
		Vector v = dbm.executeQueryVector3(sqlFileInfo);
		List sqlList = new ArrayList();
		for (int i = 0; i < v.size(); i++)
		{
			Hashtable fileinfo = (Hashtable) v.get(i);
			String filepath = fileinfo.get("FILEPATH").toString();
			if (filepath == null || filepath.trim().length() == 0)
				continue;

			File file = new File(filepath.replaceAll("\\\\", "/"));
			if (!file.exists())
				continue;
			file.delete();
		}

		String sqlFileInfoWorkflow = "delete from";
		sqlFileInfoWorkflow += " fileinfo_workflow a";
		sqlFileInfoWorkflow += " where exists";
		sqlFileInfoWorkflow += " (select 1";
		sqlFileInfoWorkflow += " from fileinfo_rel_workflow b";
		sqlFileInfoWorkflow += " where a.fileid=b.fileid";
		sqlFileInfoWorkflow += " and b.wfid=" + WF_ID;
		sqlFileInfoWorkflow += " and b.wfstepid=" + WF_STEP_ID;
		sqlFileInfoWorkflow += " and b.fieldname='" + fieldName + "')";

		String sqlFileInfoRel = "delete from fileinfo_rel_workflow b where b.wfid=" + WF_ID + " and b.wfstepid=" + WF_STEP_ID + "" +
				" and b.fieldname='" + fieldName + "'";
		// The fileinfo_workflow delete must run before the link rows are removed, since it finds
		// its rows through fileinfo_rel_workflow.
		sqlList.add(sqlFileInfoWorkflow);
		sqlList.add(sqlFileInfoRel);
		dbm.executeBatch3(sqlList);
	}
	/**
	 * 批注人默认名称
	 * @param int objectType
	 * @param int objectID
	 * @throws Exception
	 * @throws SQLException
	 * @return String
	 */
	private String defaultName(int objectType,int objectID)throws SQLException,
	Exception{
		// Returns "[" + entity display name + "]" + object name. For example, objectType 7 with
		// objectID 42 reads the user name of user 42. The explicit type codes are tested before
		// the EntityUtils checks, so they take precedence; a type matching no branch gets an empty
		// object name.
		String defaultname="";
		String entityname=dbm.executeQueryString("select displayname from entity_info_his where entityid = "+objectType);
		if(0==objectType||1==objectType){
			defaultname=dbm.executeQueryString("select projectname from pj_baseinfo where projectid = "+objectID);
		}
		else if(9==objectType){
			defaultname=dbm.executeQueryString("select contractname from fin_cbs_baseinfo where contractid = "+objectID);
		}
		else if(45==objectType){
			defaultname=dbm.executeQueryString("select name from BudgetDetails where id = "+objectID);
		}
		else if(46==objectType){
			defaultname=dbm.executeQueryString("select name from FeeDetails where id = "+objectID);
		}
		else if(6==objectType){
			defaultname=dbm.executeQueryString("select departmentname from dpt_department where departmentid = "+objectID);
		}
		else if(7==objectType){
			defaultname=dbm.executeQueryString("select username from org_userinfo where userid = "+objectID);
		}
		else if(41==objectType){
			defaultname=dbm.executeQueryString("select name from doc_baseinfo where docid = "+objectID);
		}
		else if(EntityUtils.isPhaseObject(objectType)){
			defaultname=dbm.executeQueryString("select phasename from pj_phase where phaseid = "+objectID);
		}
		else if(EntityUtils.isWBSObject(objectType)){
			defaultname=dbm.executeQueryString("select taskname from tk_baseinfo where taskid = "+objectID);
		}
		else if(EntityUtils.isSimpleObject(objectType) || EntityUtils.isWorkitemObject(objectType)){
			defaultname=dbm.executeQueryString("select name from "+EntityUtils.getTableName(objectType)+" where id = "+objectID);
		}
		return "["+entityname+"]"+defaultname;
	}
}
