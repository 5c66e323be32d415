/*
 * Handles attachment commands by action name: upload, list, download, delete and add remark. Each
 * branch builds a FileUploadDAO for the request's "type" and puts its result in the response data
 * map. Any exception makes the response an error carrying the exception message as both error code
 * and text.
 */
package com.galnevia.process.document.attachments;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.document.attachments.vo.FileInfoVO;
import com.galnevia.process.document.util.DocumentOperationRecord;
import com.galnevia.process.event.EventManager;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * <p>Description:附件功能Service </p>
 */

public class FileUploadService extends AbstractService{
	
	private static ILogger log = LoggerManager.getInstance().create(FileUploadService.class.getName());

	public FileUploadService() {
	}
	
	/**
	 * handler业务
	 * @param command 输入参数
	 * @throws CommandException
	 * @return CommandResponse 输出参数
	 */
	public CommandResponse service(Command command) throws CommandException{
		CommandRequest commandReq = (CommandRequest)command;
		CommandResponse commandResp = new CommandResponse();
		
		  UserInfo ui = commandReq.getUserInfo();
		  String actionName = commandReq.getActionName();
		  HashMap req = commandReq.getData();
		  HashMap ret = new HashMap();		  
		
		  
		try {
			// A null action name throws here, and the catch turns that into an error response.
			if(actionName.equals("uploadFile")){
				String type=req.get("type").toString();
				List fileList=(List)req.get("fileList");
				FileInfoVO upFileInfoVO=new FileUploadDAO(dbm,type).uploadFile(fileList,ui.getUserID());

				// The event is bound to the new file's id. If getFileID is not a numeric string,
				// parseInt throws after the upload has already been stored, and the caller gets an
				// error response.
				EventManager eventManager = new EventManager(dbm, 5001, Integer.parseInt(upFileInfoVO.getFileID()), ui);

				eventManager.fire("upload", upFileInfoVO, type);

				ret.put("fileInfoVO",upFileInfoVO);
				commandResp.setData(ret);
			}
            // Action names are distinct, so only one of these independent ifs runs per command.
            if("getFileInfoList".equals(actionName)){
            	String type=req.get("type").toString();
            	HashMap tempfileids=(HashMap)req.get("tempfileids");
            	FileUploadDAO fileUpLoadDAO = new FileUploadDAO(dbm,type);
            	List fileInfoList = new ArrayList();
				// Types 1 and 4 pass the tempfileids map through to the DAO. Type 2 looks files up
				// by message id. Any other type returns an empty list.
				if("1".equals(type)){
					fileInfoList = fileUpLoadDAO.getFileInfoList_Object(req.get("entityID").toString(),req.get("entityInstanceID").toString(),req.get("fieldName").toString(),tempfileids);
				}
				else if("2".equals(type)){
					fileInfoList = fileUpLoadDAO.getFileInfoList_Interact(req.get("msgID").toString());
				}
				else if("4".equals(type)){
					fileInfoList = fileUpLoadDAO.getFileInfoList_workflow(req.get("wfid").toString(),req.get("wfstepid").toString(),req.get("fieldName").toString(),tempfileids);
				}				
				ret.put("fileInfoList",fileInfoList);
            	
            	commandResp.setData(ret);
            }
            
            if("downloadFile".equals(actionName)){
            	String type=req.get("type").toString();
            	FileUploadDAO dao=new FileUploadDAO(dbm,type);
            	String fileid=req.get("fileid").toString(); 
            	// For type 3 a download record is written against the owning document and the
            	// file's version before the file info is returned. Other types skip straight to
            	// the lookup.
            	if("3".equals(type)){ // 说明是文档 
            		// fileid is embedded in SQL, so only a numeric id is accepted
            		int fileidNum = Integer.parseInt(fileid.trim());
            		String docId = dbm.executeQueryString("select entityinstanceid as docid from " + FileInfoTools.getFileInfoRelTable(type, dbm) + " where fileid=" + fileidNum);
            		String version = dbm.executeQueryString("select version from fileinfo_version where fileid=" + fileidNum);
            		// Both the user id and the queried document id must parse as integers, or the
            		// download is reported as an error.
            		new DocumentOperationRecord(DocumentOperationRecord.TYPE_DOWNLOAD, dbm, Integer.valueOf(ui.getUserID()), Integer.valueOf(docId)).download(version);
            	}
            	ret.put("fileInfoVO",dao.getFileInfoVO(fileid));
            	commandResp.setData(ret);
            }
            
            if("deleteFile".equals(actionName)){
            	String type=req.get("type").toString();
            	FileUploadDAO dao=new FileUploadDAO(dbm,type);
            	boolean isDeleteSuccess = dao.deleteFile(req.get("fileid").toString());
				ret.put("isDeleteSuccess",isDeleteSuccess);
            	commandResp.setData(ret);
            }
            
            if("addFileRemark".equals(actionName)){
            	String type=req.get("type").toString();
            	FileUploadDAO dao=new FileUploadDAO(dbm,type);
            	// The remark result goes under the key "isDeleteSuccess", the same key the delete
            	// action uses, so clients read that key for both.
            	boolean isDeleteSuccess = dao.addFileRemark(req.get("fileid").toString(),req.get("content").toString(),ui.getUserID()+"");
				ret.put("isDeleteSuccess",isDeleteSuccess);
            	commandResp.setData(ret);
            }
		 } catch (Exception e) {
			 // Data is put into ret only after its call succeeds, so a failed action sends the map
			 // without that action's entry.
			 commandResp.setData(ret);
			 commandResp.setIsException(true);
			 commandResp.setErrorCode(e.getMessage());
			 commandResp.setRetMsg(e.getMessage());
		}
        // An unknown action name returns a response with no data set and no error flag.
        return commandResp;
	}
}
