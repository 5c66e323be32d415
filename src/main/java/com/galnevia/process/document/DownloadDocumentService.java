package com.galnevia.process.document;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.dao.DownloadDocumentDAO;
import com.galnevia.process.document.vo.DownloadDocumentVO;

import java.util.HashMap;
import java.util.Map;

/**
 * 类功能描述 ：下载文件操作 <br>
 */
public class DownloadDocumentService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(DownloadDocumentService.class.getName());
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest rRequest = (CommandRequest) command;
		CommandResponse rResponse = new CommandResponse();
		String sAction = rRequest.getActionName();
		DownloadDocumentDAO dao = new DownloadDocumentDAO(dbm);
		try{
			if("toDownloadDocumentPage".equals(sAction)){//判断是否直接下载文档
				return toDownloadDocumentPage(command, dao);
			}else if("downloadDocument".equals(sAction)){//下载文件操作
				return downloadDocument(command, dao);
			}else{
				// An unknown action is thrown inside the try, so it comes back as a failed
				// response rather than an exception.
				throw new CommandException(sAction+"命令不存在") ;
			}
		}catch(CommandException ex){
			// Only CommandException reaches here; both handlers wrap every other exception in one
			// first.
			log.error("[message]:"+ex.getMessage());
			rResponse.setFailFlag(true);
			rResponse.setRetMsg(ex.getMessage());
			return rResponse;
		}
	}
	/**
	 * 下载文件操作
	 * @param command
	 * @param dao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse downloadDocument(Command command,
			DownloadDocumentDAO dao) throws CommandException {
		CommandRequest rRequest = (CommandRequest) command;
		HashMap tempMap = new HashMap();
		CommandResponse rResponse = new CommandResponse();
		rResponse.setData(tempMap);
		try {
			int iUserID = Integer.parseInt(rRequest.getUserInfo().getUserID());
			HashMap m = rRequest.getData();
			
			String documentID = (String)m.get("enableDocumentID");
			
			// The user ID is parsed from the session first, so a non-numeric ID fails before the
			// DAO is called.
			Map resultMap = dao.makeDocs2ZIP(documentID,iUserID);
			HashMap resultHashMap = new HashMap();//返回的数据
			resultHashMap.put("map", resultMap);
			rResponse.setData(resultHashMap);
			return rResponse;
 		}catch(Exception ex){
			ex.printStackTrace();
			throw new CommandException(""+ex.getMessage());
		}
	}
	/**
	 * 判断是否直接下载文档
	 * @param command
	 * @param dao
	 * @return
	 * @throws CommandException
	 */
	private CommandResponse toDownloadDocumentPage(Command command,
			DownloadDocumentDAO dao) throws CommandException {
		CommandRequest rRequest = (CommandRequest) command;
		HashMap tempMap = new HashMap();
		CommandResponse rResponse = new CommandResponse();
		rResponse.setData(tempMap);
		try {
			int iUserID = Integer.parseInt(rRequest.getUserInfo().getUserID());
			HashMap m = rRequest.getData();
			String documentID = (String)m.get("documentID");//文档id
			String pageName = m.get("pageName").toString();
			// The full user info object goes to the DAO, not only the user ID; pageName is
			// required and fails if missing.
			DownloadDocumentVO vo = dao.isDownloadDocument(documentID,rRequest.getUserInfo(),pageName);
			HashMap resultMap = new HashMap();//返回的数据
			resultMap.put("vo", vo);
			rResponse.setData(resultMap);
			return rResponse;
 		}catch(Exception ex){
			ex.printStackTrace();
			throw new CommandException(""+ex.getMessage());
		}
	}
}
