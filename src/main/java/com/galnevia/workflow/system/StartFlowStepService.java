/*
 * Handles /flow/startFlowStepAction, which saves uploaded attachments and then starts a workflow
 * for an object. saveFiles writes each upload to disk, records it in obj_wfstep_fileinfo, and
 * collects the stored paths. Only when no upload failed does the service insert a start remark and
 * call VPWFExcutor.start. If the start throws, the remark, the recorded file rows and the files on
 * disk are removed again. The response carries the error text, the next steps, a refresh flag and
 * a component id.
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

public class StartFlowStepService extends AbstractService {

	/**
	 * Instance field overwritten for each processed file, so after saveFiles it holds the name of
	 * the last file handled.
	 */
	String originalFileName = "";
	@Override
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest request = (CommandRequest) cmd;
		CommandResponse response = new CommandResponse();
		String actionName = request.getActionName();
		HashMap model = request.getData();
		if (actionName == null || actionName.equals(""))
		{
			response.setRetMsg("此命令不存在");
			response.setFailFlag(true);
			return response;
		}
		try {
			if (actionName.equals("/flow/startFlowStepAction")) {
				String userID =(String)model.get("userID");
				String objecttype = (String)model.get("objecttype");
				String objectID = (String)model.get("objectID");
				String flowid = (String)model.get("flowid");
				FormFile[] formfile = (FormFile[])model.get("upload");
				String startremark = (String)model.get("startremark");

				int fileerror = 0;
				List savedUrls = new ArrayList();
				// The group directory name joins the three ids with dashes, e.g. objecttype 3,
				// objectID 17 and flowid 9 give "3-17-9"; the return value counts failed files.
				fileerror = saveFiles(formfile,objecttype+"-"+objectID+"-"+flowid,objecttype,objectID,userID,savedUrls);
				boolean refresh = false;
				VPWFExcutor excutor = new VPWFExcutor(userID, dbm);
				String error = "";
				List listSteplist = null;
				if (fileerror == 0) {
					/* 如果上传文件错误，则不执行工作流处理 */
					String insertremarksql="insert into obj_wfstep_remark (objecttype,objectid,wfid,wfstepid,operresult,remark,modifydate,modifyperson) values ('"+sqlText(objecttype)+"','"+sqlText(objectID)+"','"+"-2"+"','"+sqlText(userID)+"'"+
					",'"+"0"+"','"+sqlText(startremark)+"',sysdate,'"+sqlText(userID)+"')";
					// The remark is written before the flow starts so the catch below can find it
					// again by object, user, operresult 0 and remark text.
					dbm.insert(insertremarksql);
					try
					{
						List nextsteplist =  excutor.start(Integer.parseInt(objecttype),Integer.parseInt(objectID),Integer.parseInt(flowid));
						listSteplist = nextsteplist;
                        // refresh is set only after start succeeds, so "re" is "1" just for a
                        // started flow.
                        refresh = true;
					}
					catch(Exception exec)
					{
						String delsql="delete from obj_wfstep_remark where objecttype="+sqlNumber(objecttype)+" "+
						"and objectid="+sqlNumber(objectID)+" and wfid=-2 and wfstepid="+sqlNumber(userID)+" "+
						"and operresult=0 and remark='"+sqlText(startremark)+"' and modifyperson="+sqlNumber(userID);
						// Each file recorded by saveFiles in this request is removed from
						// obj_wfstep_fileinfo by its url and then from disk.
						dbm.delete(delsql);
						for (int k = 0; k < savedUrls.size(); k++)
						{
						String soulurl1 = (String)savedUrls.get(k);
						dbm.update("delete from obj_wfstep_fileinfo where wfid=-2 and url=?", soulurl1);
						if (!(soulurl1 == null || soulurl1.equals(""))) 
						{
							GetWorkFlowsListService wf = new  GetWorkFlowsListService();
							wf.deleteFile(soulurl1);
						}
						}
						System.out.println(exec);
						error = exec.getMessage();
					}
				}
				
				// returnComponentid ignores dbm and returns a fixed value.
				int componentid = returnComponentid(dbm);
				HashMap data = new HashMap();
				data.put("msg", error);
				data.put("componentid", String.valueOf(componentid));
				data.put("steplist", listSteplist);
				// When any upload failed, no remark is written, no flow starts, msg stays empty
				// and re is "0".
				data.put("re", String.valueOf(refresh?1:0));
				response.setData(data);
			}else {
				response.setRetMsg("此命令不存在");
				response.setFailFlag(true);
			}
		} 
        catch (Exception e) 
        {  
        	response.setRetMsg(e.getMessage());
     		response.setFailFlag(true);
        }
        return response;
	}
	
	/**
	 * @param formfile 上传的文件
	 * @param groupID 文件存放的目录ID
	 * @param userID 当前登录人员ID
	 * @param savedUrls 收集已保存文件的路径
	 * @return 保存失败的次数
	 */
	public int saveFiles(FormFile[] formfile,String groupID,String objecttype,String objectID,String userID,List savedUrls) {
		// One failure is counted per missing FileManagerPath lookup and per failed save; a null
		// array or entries with no file name add nothing.
		int fileerror = 0;
		
		if (formfile != null){ 
			for (int j = 0; j < formfile.length; j++) {
				String soulurl = "";
				FormFile myFile = formfile[j];
				String fileManagerPath = "";
				try {
					// If the lookup fails the path stays empty and processing of that file still
					// goes on, on top of the counted error.
					fileManagerPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
				} catch (Exception ex) {
					ex.printStackTrace();
					fileerror = fileerror + 1;
				}
				//上传文件
				if ((myFile != null)&&(myFile.getFileName() != null && !myFile.getFileName().equals(""))) 
				{ 
					originalFileName = myFile.getFileName();
					originalFileName = originalFileName.replaceAll("\\\\", "/");
					// Backslashes become slashes so that only the last path segment is kept, e.g.
					// "C:\docs\a.pdf" gives "a.pdf"; a name ending in a separator becomes empty
					// and is skipped.
					originalFileName = originalFileName.substring(originalFileName.lastIndexOf("/") + 1,originalFileName.length());
					
		            //上传文件真实文件名
					if (!(originalFileName == null || originalFileName.equals("")))
					{
						WebUtil wu = new WebUtil();
						String str = new Date().getTime()+"";
						// A millisecond timestamp followed by a WebUtil.getRandom(10000) value
						// names a fresh directory, so each file sits in its own folder and keeps
						// its original name.
						String newfilename = str+wu.getRandom(10000);
						String sourcefilepath = "文档管理/流程文档/"+groupID+"/"+newfilename;
						soulurl = fileManagerPath+"/"+sourcefilepath+"/"+originalFileName;
						try {
							if(formfile != null){
								// A groupID holding a slash or backslash is refused before any
								// directory is made; the exception is counted as a failed file.
								if (groupID != null && (groupID.indexOf('/') >= 0 || groupID.indexOf('\\') >= 0)) throw new Exception("目录无效");
								File fPath = new File(fileManagerPath +"/"+sourcefilepath);
								if(!fPath.exists())fPath.mkdirs();
								File desFile = new File(soulurl);
								FileOutputStream fos = null;
								InputStream inputStream = null;
								try {
								fos = new FileOutputStream(desFile);
								inputStream = myFile.getInputStream();
								long size = myFile.getFileSize();
								int b; 
								// Copies one byte at a time until read returns -1, the end of the
								// stream.
								while ( (b = inputStream.read()) != -1){ 
								fos.write(b); 
								} 
								
								String insertsql="insert into obj_wfstep_fileinfo (objecttype,objectid,wfid,wfstepid,originalFileName,remark,UploadTime,UploadUser,fileinfoid,FileVersion,FileTypeID,url,parentpath,filesize) values (" +
								sqlNumber(objecttype)+","+sqlNumber(objectID)+","+"-2"+","+sqlNumber(userID)+","+
								"'"+sqlText(originalFileName)+"','"+""+"',sysdate,"+sqlNumber(userID)+","+
								0+","+"1.1"+","+
								0+",'"+sqlText(soulurl)+"','','"+size+"')";
								//向流程附件表中保存数据			
								dbm.insert(insertsql);
								// A path is added only after both the file write and its database
								// row succeed, so the caller's cleanup covers just fully saved
								// files.
								savedUrls.add(soulurl);
								} finally {
									// The nested finally closes the output stream even when
									// closing the input stream throws.
									try { if (inputStream != null) inputStream.close(); }
									finally { if (fos != null) fos.close(); }
								}
							}
							
			            } catch (Exception ex) {
			            	ex.printStackTrace(); 
							fileerror = fileerror + 1;
			            }
											
					}
			    	
					
				}
			}
		}
		return fileerror;
	}
	
	private static String sqlText(String value) {
		// Doubles single quotes for use inside quoted SQL literals; null stays null.
		return value == null ? null : value.replace("'", "''");
	}

	private static String sqlNumber(String value) {
		// Normalizes a numeric string by trimming and parsing as long; non-numeric text throws
		// NumberFormatException.
		return value == null ? null : String.valueOf(Long.parseLong(value.trim()));
	}

	public int returnComponentid(DBManager dbm) throws Exception
	{
		int componentid = 0;
		componentid = 20501;
		return componentid;
	}
}
