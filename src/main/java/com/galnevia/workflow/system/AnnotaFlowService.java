/*
 * Dispatches annotation commands by action name, working through the inherited dbm and
 * AppendWorkflowDAO. Each branch reads string values from the request data map and returns a
 * CommandResponse whose data map holds its result. The branches read a bug with its files, insert
 * or update one bug row, delete bugs, save or commit the annotation result with its uploads, load
 * the full annotation view, and delete annotations. Request values concatenated into SQL here pass
 * through sqlNumbers for numbers and sqlText for free text. An unknown action, or an exception
 * raised while handling one, ends as a failed response carrying a message.
 */
package com.galnevia.workflow.system;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.workflow.dao.AppendWorkflowDAO;
import com.galnevia.workflow.vo.AnnotateinfoVO;
import com.galnevia.workflow.vo.BugInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

import org.apache.struts.upload.FormFile;

/**
 * <p>
 * Title: 质量保证流程
 * </p>
 * <p>
 * Description:质量保证流程
 * </p>
 * 
 */
public class AnnotaFlowService extends AbstractService {
	public AnnotaFlowService() {
	}

	// 转义SQL字符串常量中的单引号
	private static String sqlText(String value) {
		// Doubles each single quote so the value stays inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil; null passes through as null.
		return value == null ? null : value.replace("'", "''");
	}

	// 只允许数字或逗号分隔的数字列表拼入SQL
	private static String sqlNumbers(String value) {
		// Accepts null, one integer with an optional minus sign, or a comma-separated list of them
		// with optional spaces, e.g. "3, 7,-2"; a value such as "3 or 1=1" is refused with
		// IllegalArgumentException, which service turns into a failed response.
		if (value != null && !value.matches("\\s*(-?\\d+\\s*(,\\s*-?\\d+\\s*)*)?")) {
			throw new IllegalArgumentException("invalid number: " + value);
		}
		return value;
	}

	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandResponse rsp = new CommandResponse();
		CommandRequest request = (CommandRequest) command;
		ILogger logger = LoggerManager.getInstance().create(
				AppendFlowStepService.class.getName());
		String strActionName = request.getActionName();
		HashMap dataMap = request.getData();
		// An empty or missing action name fails before any database work.
		if (strActionName == null || strActionName.equals(""))
			{
			rsp.setRetMsg("此命令不存在");
			rsp.setFailFlag(true);
			return rsp;
			}

		try {
			// Returns the bug row and the files linked to the annotation; the raw ids are handed
			// to the DAO lookups.
			if (strActionName.equals("/flow/getAnnotateBugInfo")) { 
				/*
				 * 得到问题信息
				 */
			
				String strAnnotateid = (String) dataMap.get("annotateid");
				String strBugid = (String) dataMap.get("bugid"); 
				AppendWorkflowDAO appendWorkflowDAO = new AppendWorkflowDAO(dbm);
				BugInfo vo = appendWorkflowDAO.getBugVO(strBugid);
				ArrayList fileslist = appendWorkflowDAO.getAnntoFilelist(strAnnotateid);
				HashMap retData = new HashMap();
				retData.put("vo",vo);
				retData.put("fileslist",fileslist);
				rsp.setData(retData); 
				return rsp;
			}
			if (strActionName.equals("/flow/updateAnnotatebug")) { 
				/*
				 * update问题信息
				 */
			  String strAnnotateid = (String) dataMap.get("annotateid");
			  String strBugid = (String) dataMap.get("bugid"); 
				String strBugtype = (String) dataMap.get("bugtype"); 
				String strSeverity = (String) dataMap.get("severity"); 
				String strLinkfile = (String) dataMap.get("linkfile"); 
				String strLocationpath = (String) dataMap.get("locationpath"); 
				String strRemark = (String) dataMap.get("remark");  
				String strUserid = (String) dataMap.get("userID"); 
				String sql = "";
				// A bugid of "0" marks a new bug: a fresh key from UIDGenerator becomes its bugid,
				// and the row is stamped with sysdate and the user. A missing bugid throws here
				// and ends as a failed response.
				if(strBugid.equals("0")){
					UIDGenerator uid = new UIDGenerator();
					long pk = uid.getNewID(dbm, "annotateid");
					sql = "insert into obj_buginfo (annotateid,bugid,bugtype,remark,severity,locationpath,linkfile,modifydate,modifyperson)" +
					" values (" + sqlNumbers(strAnnotateid) + "," + pk + "," + sqlNumbers(strBugtype) + ",'" + sqlText(strRemark) + "'," + sqlNumbers(strSeverity) + ",'" + sqlText(strLocationpath) + "','"+sqlText(strLinkfile)+"',sysdate," + sqlNumbers(strUserid) + ")";
				}else{
					// Existing bugs have their editable fields overwritten; modifydate and
					// modifyperson are left as they were.
					sql = "update obj_buginfo set bugtype=" + sqlNumbers(strBugtype) + ",severity=" + sqlNumbers(strSeverity) +
					",remark='" + sqlText(strRemark) + "',locationpath='" + sqlText(strLocationpath) + "'";
					sql += ",linkfile='" + sqlText(strLinkfile) + "' where bugid=" + sqlNumbers(strBugid);				
				}
				dbm.update(sql);
				HashMap retData = new HashMap();
				// Echoes the annotation id back to the caller.
				retData.put("annotateid", strAnnotateid);
				rsp.setData(retData); 
				return rsp; 
			}
			
			if (strActionName.equals("/flow/deleteAnnotatebug")) { 
				/*
				 * 删除问题
				 */ 
				String strBugids = (String) dataMap.get("bugids"); 
				// bugids is a comma list such as "12,15", which lands directly in the IN clause.
				String sql = "delete obj_buginfo where bugid in (" + sqlNumbers(strBugids) + ")";
				dbm.delete(sql); 
				HashMap retData = new HashMap();
				rsp.setData(retData); 
				return rsp; 
			}
			
			if (strActionName.equals("/flow/saveAnnotateInfo")) { 
				/*
				 * 保存质量保证结果
				 */ 
				String strAnnotateid = (String) dataMap.get("annotateid");
				String strAnnotfalg = (String) dataMap.get("annotfalg");  
				String strAnnotateresult = (String) dataMap.get("annotateresult");  
				String strFileinfoids = (String) dataMap.get("fileinfoids");   
				FormFile[] fromFile = (FormFile[]) dataMap.get("upload"); 
				String strUserid = (String) dataMap.get("userID"); 
				//save｜commit
				String strSavetype = (String) dataMap.get("savetype"); 
				//记录审批信息
				String strFlowid = (String) dataMap.get("flowid"); 
				String strStepid = (String) dataMap.get("stepid"); 
				//审批上传
				String[] strFileids = (String[]) dataMap.get("flowfiles");  
				//update
				String sql = ""; 
				AppendWorkflowDAO appendWorkflowDAO = new AppendWorkflowDAO(dbm);
				//保存上传
				appendWorkflowDAO.saveFiles(fromFile,strAnnotateid,strUserid,strFileinfoids);  
				//保存审批上传
				appendWorkflowDAO.saveFiles(dbm, strFileids,strStepid,strFlowid); 
				// savetype "1" only saves; any other value, including none, also closes the
				// annotation by setting status to 1 and enddate to the current time.
				if("1".equals(strSavetype)){//save
					sql = "update obj_annotateinfo set result=" + sqlNumbers(strAnnotfalg) + ",remark='" + sqlText(strAnnotateresult) +
					"' where annotateid=" + sqlNumbers(strAnnotateid);	
				}else{//commit
					sql = "update obj_annotateinfo set result=" + sqlNumbers(strAnnotfalg) + ",remark='" + sqlText(strAnnotateresult) +
					"',status=1,enddate=sysdate where annotateid=" + sqlNumbers(strAnnotateid);	
				}				
				dbm.update(sql); 
 
				HashMap retData = new HashMap();
				rsp.setData(retData); 
				return rsp; 
			}
			
			if (strActionName.equals("/flow/getAnnotateInfoAction")) { 
				Hashtable ht = new Hashtable();
				String strAnnotateid = (String) dataMap.get("annotateid");  
				HashMap retData = new HashMap();
				try {
					AppendWorkflowDAO appendWorkflowDAO = new AppendWorkflowDAO(dbm);
					AnnotateinfoVO vo = appendWorkflowDAO.getAnnotateVO(strAnnotateid);
					retData.put("vo",vo);
					// The step's annotation text is looked up by the object type, object id, flow
					// and step held on the annotation record; only the first row is used, and its
					// name and remark are copied.
					Vector v = dbm.executeQueryVector3("select annotateName,remark,annotfalg,annotateresult from obj_wfstep_annotateinfo " +
							" where objecttype="+vo.objecttype+" and objectID="+vo.objectid+" and wfid="+vo.wfid+" and wfstepid="+vo.wfstepid);
					if(v.size()>0){
						Hashtable a = (Hashtable) v.get(0);
						ht.put("annotateName", (String) a.get("ANNOTATENAME"));
						ht.put("remark", (String) a.get("REMARK"));
					}
					
					ArrayList flieslist = new ArrayList();
					v = dbm.executeQueryVector3("select url,ORIGINALFILENAME,FILETYPEID from obj_wfstep_fileinfo where objecttype="+vo.objecttype+" and objectID="+vo.objectid+" and wfid="+vo.wfid+" and wfstepid="+vo.wfstepid);
					for (int i = 0; i < v.size(); i++) {
						String path = "";
						Hashtable hash = (Hashtable) v.get(i);
						String realfilename = (String) hash.get("URL");
						FIleInfoVO fileinfoVO = new FIleInfoVO();
						fileinfoVO.setOriginalFileName((String) hash.get("ORIGINALFILENAME"));
						// FILETYPEID must be numeric text; anything else throws and the whole
						// request fails.
						fileinfoVO.setType(Integer.parseInt((String) hash.get("FILETYPEID")));
						fileinfoVO.setUrl(realfilename);
						flieslist.add(fileinfoVO);
					}
					ht.put("flieslist", flieslist);
					
					// The bug list and the returned files both come from the DAO, keyed by the
					// annotation id.
					ht.put("buglist", appendWorkflowDAO.getBugList(strAnnotateid));
					 
					ht.put("backfilelist", appendWorkflowDAO.getAnntoFile2list(strAnnotateid));
				} catch (Exception e) {
					// Rethrown as is, so the outer catch reports it as a failed response.
					throw e;
				}
				retData.put("ht", ht); 
				rsp.setData(retData); 
  
				return rsp; 
			}
			if (strActionName.equals("/flow/deleteAnnotateAction")) {
				String strUserid = (String) dataMap.get("userID");
				String strObjectType = (String) dataMap.get("objecttype");
				String strObjectID = (String) dataMap.get("objectID");
				String strWfid = (String) dataMap.get("flowid");
				String strWfstepid = (String) dataMap.get("stepid");
				// The ids to delete come from the newowner entry, as a comma list checked by
				// sqlNumbers.
				String strAnnotateid = (String) dataMap.get("newowner");
				String err ="";
				try {
					// Delete failures are only logged, so this branch still answers without the
					// fail flag.
					dbm.delete("delete obj_annotateinfo where annotateid in ("+sqlNumbers(strAnnotateid)+")");
				} catch (Exception e) { 
					logger.error(e.getMessage());
				}
				HashMap retData = new HashMap();
				retData.put("error",err);
				rsp.setData(retData);
				return rsp;
			} 
				
			// Reached only when no action name matched.
			rsp.setRetMsg("此命令不存在");
			rsp.setFailFlag(true);
		} catch (Exception e) {
			// Any exception from a branch becomes the failure message instead of propagating to
			// the caller.
			rsp.setRetMsg(e.getMessage());
			rsp.setFailFlag(true);
		}

		return rsp;
	}

}
