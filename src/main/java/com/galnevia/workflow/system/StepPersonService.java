/*
 * Handles "/flow/stepPersonAction", in which a user stores uploaded attachments, replaces their
 * earlier operresult 0 remark and calls VPWFExcutor.chgOwner with a chosen person for step
 * stepidd. Uploads are saved first with saveFiles. The remark and the owner change run only when
 * saveFiles reports no failures. saveFilesNew is shared with StepOverService to link existing file
 * ids to a flow step.
 */
package com.galnevia.workflow.system;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.web.utils.WebUtil;
import com.galnevia.workflow.VPWFExcutor;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.apache.struts.upload.FormFile;

public class StepPersonService extends AbstractService {
	// 转义SQL字符串常量中的单引号
	private static String sqlText(String value) {
		// For example, it's becomes it''s; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}

	@SuppressWarnings("unchecked")
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest requestCommand = (CommandRequest) command;
		CommandResponse commandResp = new CommandResponse();
		String actionName = requestCommand.getActionName();
		HashMap data = requestCommand.getData();
		if (actionName == null || actionName.equals("")) {
			commandResp.setRetMsg("此命令不存在");
			commandResp.setFailFlag(true);
			return commandResp;
		}
		try{
			if (actionName.equals("/flow/stepPersonAction")) {
				String userid = (String) data.get("userID");
				String objecttype = (String) data.get("objecttype");
				String objectid = (String) data.get("objectID");
				String flowid = (String) data.get("flowid");
				String stepid = (String) data.get("stepid");
				String processperson = (String) data.get("processperson");
				String processpersonname = (String) data.get("processpersonname");
				String remark = (String) data.get("remark");
				String stepidd = (String) data.get("stepidd");

				FormFile file[] = (FormFile[])data.get("upload");//附件数组
				String parentDocID = objecttype+"-"+objectid+"-"+flowid+"-"+stepid;
				// saveFiles runs before anything else. A result of 0, meaning every upload was
				// stored or there were none, allows the steps below.
				int i = saveFiles(file,parentDocID,objecttype,objectid,userid);
				List steplist = null;
				VPWFExcutor excutor = new VPWFExcutor(userid,dbm);
				if(i==0)
				{
					try{
					//首先删除上次不同意的信息
					String delSql = "delete from obj_wfstep_remark where objecttype=" + objecttype + " " +
								"and objectid=" + objectid + " and wfid=-2 and wfstepid='" + userid + "' " +
								"and operresult=0";
					// The delete and the insert use the same key as StepOverService: wfid -2 with
					// the user id in wfstepid.
					dbm.delete(delSql);

					String remarkSql = "insert into obj_wfstep_remark (objecttype,objectid,wfid,wfstepid " +
							",operresult,remark,modifydate,modifyperson) values (" +
							"" + objecttype + ",'" + objectid + "','-2','" + userid + "'" +
							",0,'"+sqlText(remark)+"',sysdate,'"+userid+"')";
					dbm.insert(remarkSql);

					// A null processperson throws here and the inner catch only prints it. When no
					// id is given, the id is looked up by name among rows with delflag 0.
					if(processperson.equals(""))
					{
					  String sql = "select userid from org_userinfo where delflag=0 and username='"+processpersonname+"'";
					  processperson = dbm.executeQueryString(sql);
					}
					// If the lookup gives null or empty, chgOwner is skipped and the remark stays
					// written.
					if(!(processperson==null||processperson.equals("")))
						excutor.chgOwner(Integer.parseInt(flowid),Integer.parseInt(stepidd),processperson);
					}catch(Exception e)
					{
						// Errors in the remark or the owner change are only printed. The response
						// is still an empty data map with no fail flag.
						e.printStackTrace();
						System.out.println(e.getMessage());
					}

				}
				HashMap map = new HashMap();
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
	 * Returns 0 when the batch ran and 1 when building or running it threw. For example,
	 * {"42;;;contract","7;;;memo"} inserts two fileinfo_rel_workflow rows for flowid and stepid. A
	 * null or empty array still calls executeBatch with an empty list. File ids, flowid and stepid
	 * are joined without quotes, so they must be numeric.
	 */
	public int saveFilesNew(DBManager dbm,String flowfiles[],String stepid,String flowid)
	{
		int i = 0;
		try {
			List sqlList = new ArrayList();
			if(flowfiles!=null && flowfiles.length > 0)
			{
				for(int j = 0;j < flowfiles.length;j++)
				{
					String tmp[] = flowfiles[j].split(";;;");
					// An entry without ";;;" throws on tmp[1] before executeBatch, so none of the
					// links in that call is stored and 1 is returned.
					if(tmp[0]==null || tmp[0].length() == 0) continue;
					sqlList.add("insert into fileinfo_rel_workflow (fileid,wfid,wfstepid,fieldname) values ("+tmp[0].trim() + ","+flowid+","+stepid+",'"+tmp[1].trim()+"')");
				}
			}
			dbm.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
			i++;
		}
		return 	i;
	}


	//给申请人添加流程附件
	public int saveFiles(FormFile file[],String parentDocID,String objecttype,String objectid,String userid){
		int err=0;
		if(file==null) return err;

		for(int i=0;i<file.length;i++){
			FormFile receivefile=file[i];
			//文件定义必须有文件名
			String realPath = "";
			try {
				realPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
			} catch (Exception e) {
				e.printStackTrace();
				err++;
			}
			if(receivefile!=null&&receivefile.getFileName()!=null&&!receivefile.getFileName().equals("")){
				String fileName = receivefile.getFileName().replaceAll("\\\\", "/");
				fileName = fileName.substring(fileName.lastIndexOf("/") + 1, fileName.length());
				if(fileName==null||fileName.equals("")){
					continue;
				}
		        WebUtil webUtil = new WebUtil();
		        // Time in milliseconds plus a random number keeps uploads with the same name in
		        // separate directories.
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
						int ch = stream.read();
						while(ch!=-1){
							out.write(ch);
							ch=stream.read();
						}
						long size = dstfile.length();
						// Each row is recorded for the applicant: wfid -2, the user id in
						// wfstepid, FileVersion 1.1 and FileTypeID 0.
						String sql = "insert into obj_wfstep_fileinfo (objecttype,objectid,wfid,wfstepid," +
								"originalFileName,remark,UploadTime,UploadUser,fileinfoid,FileVersion,FileTypeID,url,parentpath,filesize) values ('" + objecttype + "','" + objectid + "'," +
								"'-2','" + userid + "',"+ "'" + fileName + "','',sysdate," +
								"'" + userid + "','0','1.1'" + ",'0','"+remoteFileName+"','','"+size+"')";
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
