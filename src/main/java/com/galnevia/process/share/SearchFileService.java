/*
 * Handles file-record requests through one FileDAO created per call. Seven listing actions share
 * one paged query, and addfile, delfile, updatefile and getfile each pass the request's fileinfo
 * object straight to a single DAO method. Add, delete and update return the response without
 * setting any data.
 */
package com.galnevia.process.share;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.share.dao.FileDAO;
import com.galnevia.process.share.vo.FIleInfoVO;

import java.util.ArrayList;
import java.util.HashMap;

public class SearchFileService extends AbstractService{
	private ILogger log = LoggerManager.getInstance().create(getClass().getName());
	public CommandResponse service(Command command)throws CommandException{
		CommandRequest commandrequest = (CommandRequest) command;
		//创建一个命令响应 
		CommandResponse commandresponse = new CommandResponse();
		String actionName = commandrequest.getActionName();
		HashMap reqdata = commandrequest.getData();
		FileDAO filedao = new FileDAO();
		try{
			// All seven action names run the same paged getFileList with the fileinfo VO; they
			// differ only in what the caller put into that VO.
			if(actionName.equals("getContractFile")||actionName.equals("getProjectFile")||actionName.equals("getCompagesProjectFile")
					||actionName.equals("getProjectContractFile")||actionName.equals("getwbstaskfile")||actionName.equals("getMethodTemplateFile")
					||actionName.equals("getphasetaskfile"))
			{
				int pageNo = Integer.parseInt(reqdata.get("pageNo").toString());
				int pageSize = Integer.parseInt(reqdata.get("pageSize").toString());
				FIleInfoVO filevo = (FIleInfoVO)reqdata.get("fileinfo");
				ArrayList filelist = filedao.getFileList(dbm, filevo, pageNo, pageSize);
				// The page total is read from the same DAO instance after getFileList has run.
				int pageTotal = filedao.getPageTotal();
				HashMap regdata = new HashMap();
				regdata.put("filelist", filelist);
				regdata.put("pageTotal", new Integer(pageTotal));
				commandresponse.setData(regdata);
				return commandresponse; 
			}
			else if(actionName.equals("addfile"))
			{
				FIleInfoVO filevo = (FIleInfoVO)reqdata.get("fileinfo");
				filedao.addFileInfo(dbm, filevo);
				return commandresponse; 			
			}
			else if(actionName.equals("delfile"))
			{
				FIleInfoVO filevo = (FIleInfoVO)reqdata.get("fileinfo");
				filedao.delFileInfo(dbm, filevo);
				return commandresponse; 			
			}
			else if(actionName.equals("updatefile"))
			{
				FIleInfoVO filevo = (FIleInfoVO)reqdata.get("fileinfo");
				filedao.updateFileInfo(dbm, filevo);
				return commandresponse; 			
			}
			else if(actionName.equals("getfile"))
			{
				FIleInfoVO filevo = (FIleInfoVO)reqdata.get("fileinfo");
				FIleInfoVO filerv = filedao.getFileinfo(dbm, filevo);
				HashMap regdata = new HashMap();
				regdata.put("vf", filerv);
				commandresponse.setData(regdata);
				return commandresponse; 
			} 
		}catch(Exception e){
	        // Failures are flagged with setIsException rather than setFailFlag, and the
	        // exception's message becomes the return message.
	        log.error(e);
			commandresponse.setIsException(true);
			commandresponse.setRetMsg(e.getMessage());
			return commandresponse;		
		}
		// An action name matching no branch reaches here and returns an empty response with no
		// error flag set.
		return commandresponse;
	}
}
