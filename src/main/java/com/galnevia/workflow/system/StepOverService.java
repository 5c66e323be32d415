/*
 * Dispatches workflow step commands by action name. It completes, refuses or agrees on a step
 * through VPWFExcutor and leaves a remark for the applicant. It attaches or detaches step files.
 * It sends, extends and updates annotation requests, and records annotation results. Each branch
 * reads string fields from the request data map, builds SQL by concatenation, runs it through the
 * inherited dbm, and returns a response data map. Inside most branches, exceptions are logged and
 * returned in an "error" entry rather than the fail flag; exceptions outside those inner blocks
 * fail the whole response. saveFiles copies uploaded files under the configured FileManagerPath
 * and records each one in obj_wfstep_fileinfo.
 */
package com.galnevia.workflow.system;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.action.workflow.system.CustomFlowStepFunction;
import com.galnevia.web.utils.WebUtil;
import com.galnevia.workflow.VPWFExcutor;
import com.galnevia.workflow.dao.AppendWorkflowDAO;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.struts.upload.FormFile;

public class StepOverService extends AbstractService {
	// 转义SQL字符串常量中的单引号
	private static String sqlText(String value) {
		// For example, O'Brien becomes O''Brien. Null is returned as null, and string
		// concatenation then writes it as the text null.
		return value == null ? null : value.replace("'", "''");
	}

	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest requestCommand = (CommandRequest) command;
		CommandResponse commandResp = new CommandResponse();
		ILogger logger = LoggerManager.getInstance().create(StepOverService.class.getName());
		String actionName = requestCommand.getActionName();
		HashMap data = requestCommand.getData();
		if (actionName == null || actionName.equals("")) {
			commandResp.setRetMsg("此命令不存在");
			commandResp.setFailFlag(true);
			return commandResp;
		}
		try{
			if (actionName.equals("/flow/stepOverAction")) {
				String userid = (String) data.get("userID");
				String objecttype = (String) data.get("objecttype");
				String objectid = (String) data.get("objectID");
				String flowid = (String) data.get("flowid");
				String flowfiles[] = (String[])data.get("flowfiles");
				String stepid = (String) data.get("stepid");
				String remark = (String) data.get("remark");
				String fstepid = (String) data.get("fstepid");
				VPWFExcutor excutor = new VPWFExcutor(userid,dbm);
				FormFile file[] = (FormFile[])data.get("upload");
				String dotype = (String)data.get("dotype");
				String parentDocID = objecttype+"-"+objectid+"-"+flowid+"-"+stepid;
				List steplist = null;
				String err="";
				try{
					// dotype "3" completes, "2" refuses and "1" agrees. Any other value leaves
					// steplist null, but files and the remark are still saved below.
					if(dotype!=null&&dotype.equals("3")) steplist=excutor.complete(Integer.parseInt(flowid),Integer.parseInt(stepid));
					if(dotype!=null&&dotype.equals("2")) steplist=excutor.refuse(Integer.parseInt(flowid),Integer.parseInt(stepid));
					if(dotype!=null&&dotype.equals("1")) steplist=excutor.agree(Integer.parseInt(flowid),Integer.parseInt(stepid));
					StepPersonService sps = new StepPersonService();
					int i = sps.saveFilesNew(dbm, flowfiles, stepid, flowid);
					// The applicant remark is written only when saveFilesNew returns 0; the
					// insertFiles branch treats a positive return as a failure.
					if(i==0)
					{
						//给申请人留言
						String remarkSql = "insert into obj_wfstep_exp (objecttype,objectid,wfid,wfstepid,stepid,userid,modifydate,modifyperson) values " +
						"('" + objecttype + "','" + objectid + "','-2','" + userid + "'," +
								"'" + fstepid + "','" + userid + "',sysdate,'"+userid+"')";
						dbm.insert(remarkSql);
						try{
						//首先删除上次不同意的信息
						String delSql = "delete from obj_wfstep_remark where objecttype=" + objecttype + " " +
									"and objectid=" + objectid + " and wfid=-2 and wfstepid='" + userid + "' " +
									"and operresult=0";
						dbm.delete(delSql);						
						}catch(Exception e)
						{
							e.printStackTrace();
						}
						// The new row has operresult 0, the same value the delete above removes,
						// so a repeated call replaces this user's earlier remark instead of adding
						// another one.
						remarkSql = "insert into obj_wfstep_remark (objecttype,objectid,wfid,wfstepid " +
								",operresult,remark,modifydate,modifyperson) values (" +
								"" + objecttype + ",'" + objectid + "','-2','" + userid + "'" +
								",0,'"+sqlText(remark)+"',sysdate,'"+userid+"')";
						dbm.insert(remarkSql);
					}
				}catch(Exception e){

					try{
						String c_id = (String)data.get("c_id");
						// The text "null" and the empty string both count as no c_id, so the
						// custom step row is left alone.
						if(c_id!=null&&!c_id.equals("null")&&!c_id.equals(""))
						{
							try{
								CustomFlowStepFunction CFSF = new CustomFlowStepFunction();
								boolean chectable = CFSF.cus(dbm);
								// The flowstep_custom row is deleted only when cus reports true; a
								// failure here is printed and does not hide the original error.
								if(chectable)
								dbm.delete("delete from flowstep_custom where c_id="+c_id);
							}catch(Exception E1)
							{
								E1.printStackTrace();
							}
						}
						err=e.getMessage();
						// A null exception message becomes the text "null", so the caller still
						// receives a non-empty error entry.
						if(err==null) err="null";
					}
					catch(Exception ex1)
					{
						ex1.printStackTrace();
					}

			        logger.error(e.getMessage());
				}
				HashMap map = new HashMap();
				map.put("steplist",steplist);
				map.put("componentid", String.valueOf(20501));
				map.put("error", err);
				commandResp.setData(map);
				return commandResp;
			}
			if("insertFiles".equals(actionName))
			{
				// The temporary file list arrives comma-separated. A missing key throws
				// NullPointerException, which the outer catch turns into a failure response.
				String flowfiles[] = ((String)data.get("tempflowfiles")).split(",");
				String flowid = (String) data.get("flowid");
				String stepid = (String) data.get("stepid");
				//批量插入附件
				StepPersonService sps = new StepPersonService();
				int i = sps.saveFilesNew(dbm, flowfiles, stepid, flowid);
				// A return of 0 leaves a successful response with no data.
				if(i>0){
					commandResp.setRetMsg("保存流程附件失败");
					commandResp.setFailFlag(true);
				}
				return commandResp;
			}
			if("deleteFlowFiles".equals(actionName))
			{
				String flowfiles[] = ((String)data.get("ids")).split(",");
				String flowid = (String) data.get("flowid");
				String stepid = (String) data.get("stepid");
				List sqlList = new ArrayList();
				if(flowfiles!=null && flowfiles.length > 0)
				{
					for(int i = 0;i < flowfiles.length;i++)
					{
						// Each entry is "fileid;;;fieldname", so "42;;;attach1" deletes file 42
						// for field attach1. An empty id, for example from an empty ids string, is
						// skipped. An entry without ";;;" throws at tmp[1] before any delete runs.
						String tmp[] = flowfiles[i].split(";;;");
						if(tmp[0]==null || tmp[0].length() == 0) continue;
						sqlList.add("delete from fileinfo_rel_workflow where fileid=" + tmp[0].trim()+" and wfid="+flowid+" and wfstepid="+stepid+" and fieldname='"+tmp[1].trim()+"'");
					}
					// All collected deletes run together as one batch once the whole list is
					// built.
					dbm.executeBatch(sqlList);
				}
				return commandResp;
			}
			if (actionName.equals("/flow/sendAnnotateOverAction")) {
				String userid = (String) data.get("userID");
				String objecttype = (String) data.get("objecttype");
				String objectid = (String) data.get("objectID");
				String flowid = (String) data.get("flowid");
				String stepid = (String) data.get("stepid");
				String remark = (String) data.get("remark");
				String annotname = (String) data.get("annotname");
				String flowfiles[] = (String[])data.get("flowfiles");
				String owner = (String) data.get("owner");
				String fileflag[] = (String[])data.get("fileflag");
				FormFile file[] = (FormFile[])data.get("upload");
				String parentDocID = objecttype+"-"+objectid+"-"+flowid+"-"+stepid;
				String err="";
				try{ 
					StepPersonService sps = new StepPersonService();
					int i = sps.saveFilesNew(dbm, flowfiles, stepid, flowid);
					if(i==0)
					{
						// Writes the annotation header with annotfalg '0' and an empty
						// annotateresult; startdate and modifydate both take the database time.
						String annotsql = "insert into obj_wfstep_annotateinfo (objecttype,objectid,wfid,wfstepid," +
								"annotateName,remark,annotfalg,modifydate,modifyperson,annotateresult,startdate) values ('" + objecttype + "','" + objectid + "'," +
								"'" + flowid + "','" + stepid + "',"+ "'" + sqlText(annotname) + "','" + sqlText(remark) + "','0',sysdate," +
								"'" + userid + "','',sysdate)";
						dbm.insert(annotsql);
						//批量插入注释
						String users[] = owner.split(",");
						// Requests users.length ids and counts down from the returned value. For
						// example, 500 with three users gives 500, 499 and 498.
						long id=new com.galnevia.business.utils.UIDGenerator().getNewID(dbm,"annotateid",users.length);
						// The loop reuses i, which held 0 from saveFilesNew at this point.
						for(i=0;i<users.length;i++){
							String insertannotate="insert into obj_annotateinfo (annotateid,objecttype,objectid,wfid,wfstepid,result,remark" +
									",modifydate,modifyperson,userid,status) values (" +
									""+(id-i)+",'"+objecttype+"','"+objectid+"','"+flowid+"','"+stepid+"'," +
									"'0','',sysdate,'"+userid+"','"+users[i].toString()+"','0')";
							dbm.insert(insertannotate);
						}
					}
				}
				catch(Exception e)
				{
					logger.error(e.getMessage());
				}
				HashMap map = new HashMap();

				map.put("error", err);
				commandResp.setData(map);
				return commandResp;
			}
			if (actionName.equals("/flow/updateAnnotate")) {
				String objecttype = (String) data.get("objecttype");
				String objectid = (String) data.get("objectID");
				String flowid = (String) data.get("flowid");
				String stepid = (String) data.get("stepid");
				String annotfalg = (String) data.get("annotfalg");
				String annotateresult=(String)data.get("annotateresult");
				try {
					StringBuffer sql = new StringBuffer();
					// Updates every annotation header row that matches the object, flow and step.
					sql.append("update obj_wfstep_annotateinfo set annotfalg='" + annotfalg + "',annotateresult='"+sqlText(annotateresult)+"'")
						.append(" where objecttype=" + objecttype + " and objectID=" + objectid
							+ " and wfid=" + flowid + " and wfstepid=" + stepid);
					dbm.update(sql.toString());

				} catch (Exception e) {
			        logger.error(e.getMessage());
				}
				// The data map is empty whether or not the update succeeded, because failures are
				// only logged.
				commandResp.setData(new HashMap());
				return commandResp;
			}
			if (actionName.equals("/flow/addAnnotateAction")) {
				String userid = (String) data.get("userID");
				String objecttype = (String) data.get("objecttype");
				String objectid = (String) data.get("objectID");
				String flowid = (String) data.get("flowid");
				String stepid = (String) data.get("stepid");
				String newowner = (String) data.get("newowner");
				String err="";
				try {
					//批量插入注释
					String users[] = newowner.split(",");
					AppendWorkflowDAO dao=new AppendWorkflowDAO(dbm);
					// Users already listed as owners are skipped. contains compares exact strings,
					// so " 12" with a leading space would not match "12".
					ArrayList userlist= dao.getOldOwnerList(objectid,objecttype,flowid,stepid);
					// Ids are drawn for every listed user, including skipped ones. With 500
					// returned and users A, B, C where B already exists, A gets 500 and C gets
					// 498.
					long id=new com.galnevia.business.utils.UIDGenerator().getNewID(dbm,"annotateid",users.length);
					for(int i=0;i<users.length;i++){
						if(!userlist.contains(users[i].toString())){
							String insertannotate="insert into obj_annotateinfo (annotateid,objecttype,objectid,wfid,wfstepid,result,remark" +
									",modifydate,modifyperson,userid,status) values (" +
									""+(id-i)+",'"+objecttype+"','"+objectid+"','"+flowid+"','"+stepid+"'," +
									"'0','',sysdate,'"+userid+"','"+users[i].toString()+"','0')";
							dbm.insert(insertannotate);
						}
					}
				} catch (Exception e) {
			        logger.error(e.getMessage());
				}
				HashMap map = new HashMap();

				map.put("error", err);
				commandResp.setData(map);
				return commandResp;
			}
			if (actionName.equals("/flow/stepannotateOverAction")) {
				String userid = (String) data.get("userID");
				String objecttype = (String) data.get("objecttype");
				String objectid = (String) data.get("objectID");
				String flowid = (String) data.get("flowid");
				String stepid = (String) data.get("stepid");
				VPWFExcutor excutor = new VPWFExcutor(userid,dbm);
				String dotype = (String)data.get("dotype");
				List steplist = null;
				String err="";
				try{
					// dotype "4" passes, "5" passes with conditions and "6" does not pass. Any
					// other value returns a null steplist with no error.
					if(dotype!=null&&dotype.equals("4")) steplist=excutor.pass(Integer.parseInt(flowid),Integer.parseInt(stepid));
					if(dotype!=null&&dotype.equals("5")) steplist=excutor.passwithcond(Integer.parseInt(flowid),Integer.parseInt(stepid));
					if(dotype!=null&&dotype.equals("6")) steplist=excutor.nopass(Integer.parseInt(flowid),Integer.parseInt(stepid));
				}catch(Exception e){
					err=e.getMessage();
					if(err==null) err="null";
			        logger.error(e.getMessage());
				}
				HashMap map = new HashMap();
				map.put("steplist",steplist);
				map.put("componentid", String.valueOf(20501));
				map.put("error", err);
				commandResp.setData(map);
				return commandResp;
			}
			else{
				commandResp.setRetMsg("此命令不存在");
				commandResp.setFailFlag(true);
				return commandResp;
			}
		}
		catch(Exception e)
		{
			commandResp.setRetMsg(e.getMessage());
			commandResp.setFailFlag(true);
			return commandResp;
		}
	}
	/**
	 * Returns the number of failures, counting configuration lookups, copies and inserts. A null
	 * file array returns 0 at once.
	 */
	public int saveFiles(FormFile file[],String parentDocID,String objecttype,String objecttypeid,String objectid,String objectnodeid,String userid,String flowfiles[]){
		int err=0;
		if(file==null) return err;
		for(int i=0;i<file.length;i++){
			FormFile receivefile=file[i];
			int fileTypeID = 0;
			// The first flowfiles.length uploads get type 1 and the rest get 0. For example, three
			// uploads with two flowfiles entries give 1, 1, 0.
			if(i < flowfiles.length) fileTypeID = 1;
			//文件定义必须有文件名
			String realPath = "";
			try {
				// The setting is read once per file. A failed read counts one error, and the loop
				// continues with realPath still empty.
				realPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
			} catch (Exception e) {
				e.printStackTrace();
				err++;
			}
			if(receivefile!=null&&receivefile.getFileName()!=null&&!receivefile.getFileName().equals("")){
				// Backslashes become slashes before the base name is taken, so "C:\docs\a.pdf"
				// becomes "a.pdf".
				String fileName = receivefile.getFileName().replaceAll("\\\\", "/");
				fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
				if(fileName==null||fileName.equals("")){
					continue;
				}
		        WebUtil webUtil = new WebUtil();
		        // The millisecond time plus a random suffix gives each file its own directory, so
		        // uploads with the same name do not overwrite each other.
		        String modifyTime = String.valueOf((new Date()).getTime())+webUtil.getRandom(10000);
		        String physicaldir = "文档管理/流程文档/"+parentDocID+"/"+modifyTime;
		        String remoteFileName = realPath + "/" + physicaldir + "/"+fileName;
				try {
					if(file!=null){
				        File dir = new File(realPath + "/" + physicaldir);
				        if(!dir.exists())
				        	dir.mkdirs();
						File dstfile = new File(remoteFileName);
						FileOutputStream out = new FileOutputStream(dstfile);
						java.io.InputStream stream= receivefile.getInputStream();
						// Copies the upload one byte at a time until read returns -1.
						int ch = stream.read();
						while(ch!=-1){
							out.write(ch);
							ch=stream.read();
						}
						// FileOutputStream writes go straight to the file, so the length is
						// already complete here, before close.
						long size = dstfile.length();

						String sql = "insert into obj_wfstep_fileinfo (objecttype,objectid,wfid,wfstepid," +
								"originalFileName,remark,UploadTime,UploadUser,fileinfoid,FileVersion,FileTypeID,url,parentpath,filesize) values ('" + objecttype + "','" + objecttypeid + "'," +
								"'" + objectid + "','" + objectnodeid + "',"+ "'" + fileName + "','',sysdate," +
								"'" + userid + "','0','1'" + ",'" + fileTypeID + "','"+remoteFileName+"','','"+size+"')";
						dbm.insert(sql);
						stream.close();
						out.close();
					}

				}catch(Exception e){
					e.printStackTrace();
			    	err++;
				}
			}

		}
		return err;
	}
}
