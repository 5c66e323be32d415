/*
 * Handles requests about a document's operation records, choosing a handler by the request's
 * action name: a toolbar permission check, a record listing with a row total, an Excel export, the
 * list of operation types for a dropdown, and clearing a document's records. Each handler reads
 * the user ID and parameter map from the request, calls a DAO that service builds once per call
 * over the inherited dbm, and puts its result in a HashMap on the response. Handlers wrap any
 * exception in a CommandException, which service catches and turns into a failed response carrying
 * the message. The toolbar and clear actions both require a DocAccess oprrec value of at least 1.
 */
package com.galnevia.process.document;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.exportExcelUtil.ExportExcelUtil;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelTitleVO;
import com.galnevia.business.utils.exportExcelUtil.vo.ExportExcelUtilVO;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.auth.DocAccess;
import com.galnevia.process.document.dao.DocumentOperationRecordDAO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Vector;

/**
 * 文档操作记录服务
 */
public class DocumentOperationRecordService extends AbstractService {
	
	/**
	 * Static logger shared by all instances; it records only the message of a CommandException
	 * caught in service.
	 */
	private static ILogger log = LoggerManager.getInstance().create(DocumentOperationRecordService.class.getName());
	
	@Override
	public CommandResponse service(Command cmd) throws CommandException {
		
		CommandRequest request     = (CommandRequest)cmd;
		CommandResponse response   = new CommandResponse();
		
		String actionNm = request.getActionName();
		
		// One DAO instance serves the whole request; the data handler relies on this by reading
		// the row total from the same instance after its query.
		DocumentOperationRecordDAO documentOperationRecordDAO = new DocumentOperationRecordDAO(dbm);
		
		try{
			if("documentOperationRecordToolbar".equals(actionNm)){			//加载控件
				return documentOperationRecordToolbar(cmd, documentOperationRecordDAO);
			}else if("documentOperationRecordData".equals(actionNm)){			//加载数据
				return documentOperationRecordData(cmd, documentOperationRecordDAO);
			}else if("expDocumentOperationRecordData".equals(actionNm)){			//导出数据
				return expDocumentOperationRecordData(cmd, documentOperationRecordDAO);
			}else if("documentOperationRecordQuery".equals(actionNm)){			//查询下拉框
				return documentOperationRecordQuery(cmd, documentOperationRecordDAO);
			}else if("clearOprRecord".equals(actionNm)){			//清空记录
				return clearOprRecord(cmd, documentOperationRecordDAO);
			}else{
				// An unknown action name is thrown inside the try, so the catch below reports it
				// as a failed response instead of letting it escape.
				throw new CommandException( actionNm+"命令不存在");
			}
		}catch(CommandException e){
			log.error("[message]:" + e.getMessage());
			// A failure returns a response with the fail flag set and the exception text as the
			// message, rather than rethrowing.
			response.setFailFlag(true);
			response.setRetMsg(e.getMessage());
			return response;
		}
	}
	
	//清空记录
	private CommandResponse clearOprRecord(Command command , DocumentOperationRecordDAO documentOperationRecordDAO)throws CommandException{
		CommandRequest request = (CommandRequest)command;
		HashMap dataMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(dataMap);
		try
		{
			// The user ID arrives as a string; a non-numeric value raises NumberFormatException,
			// which the catch below wraps as a CommandException.
			int userId = Integer.parseInt(request.getUserInfo().getUserID());
			HashMap paramMap = request.getData();
			
			// This action reads the document ID from the "docid" key, while the toolbar action
			// reads "documentID".
			String documentId = (String)paramMap.get("docid");
			
			DocAccess docAcc = FileInfoTools.getDocAccess(documentId, dbm, userId, "");
			// 查看文档权限
			if (docAcc.getOprrec() < 1) {
				// Thrown inside the try, so the catch rewraps it; the message is kept because the
				// wrapper is built from getMessage.
				throw new CommandException("没有足够的权限！");
			}
			
			// Runs only after the permission check passes; the response then carries an empty map.
			documentOperationRecordDAO.deleteDocOprRecord(documentId);
			response.setData(new HashMap());
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			// Concatenating with an empty string turns a null exception message into the text
			// "null".
			throw new CommandException("" + ex.getMessage());
		}
		
		return response;
	}
	
	//查询下拉框
	private CommandResponse documentOperationRecordQuery(Command command , DocumentOperationRecordDAO documentOperationRecordDAO)throws CommandException{

		CommandRequest request = (CommandRequest)command;
		HashMap dataMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(dataMap);
		try
		{
			int userId = Integer.parseInt(request.getUserInfo().getUserID());
			HashMap paramMap = request.getData();
			
			String documentId = (String)paramMap.get("documentID");
			// The DAO result is cast to Vector, so any other list type fails here and is reported
			// as a CommandException; the types go back under key "v".
			Vector vector = (Vector) documentOperationRecordDAO.getDocOprTypeList();
			HashMap retMap = new HashMap();
			retMap.put("v", vector);
			response.setData(retMap);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new CommandException("" + ex.getMessage());
		}
		
		return response;
	}
	
	//加载控件
	private CommandResponse documentOperationRecordToolbar (Command command , DocumentOperationRecordDAO documentOperationRecordDAO)throws CommandException{
		CommandRequest request = (CommandRequest)command;
		HashMap dataMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(dataMap);
		try
		{
			int userId = Integer.parseInt(request.getUserInfo().getUserID());
			HashMap paramMap = request.getData();
			DocAccess docAcc = FileInfoTools.getDocAccess( (String) paramMap.get("documentID"), dbm, userId, "");
			int oprrec = docAcc.getOprrec();
			
			// 查看文档权限
            if (oprrec < 1) {
                throw new CommandException("没有足够的权限！");
            }
			
			HashMap retMap = new HashMap();
			// The permission level goes back as a string, for example 2 becomes "2", and is sent
			// only when it is at least 1.
			retMap.put("displayFlag", oprrec + "");
			response.setData(retMap);
			
		}catch (Exception ex)
		{
			ex.printStackTrace();
			throw new CommandException("" + ex.getMessage());
		}
		
		return response;
	}
	
	//加载数据
	private CommandResponse documentOperationRecordData(Command command , DocumentOperationRecordDAO documentOperationRecordDAO)throws CommandException{
		CommandRequest request = (CommandRequest)command;
		HashMap dataMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(dataMap);
		try
		{
			int userId = Integer.parseInt(request.getUserInfo().getUserID());
			
			// The whole request parameter map and the user ID go to the DAO, which selects the
			// rows.
			List docOprRecordList = documentOperationRecordDAO.getDocumentOperationRecordData(request.getData(),userId);
			HashMap retMap = new HashMap();
			retMap.put("list", docOprRecordList);
			// The row total is read after the listing query has run on the same DAO instance.
			retMap.put("rowTotal", documentOperationRecordDAO.getRowTotal());

			response.setData(retMap);
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new CommandException("" + ex.getMessage());
		}
		
		return response;
	}
	
	//导出数据
	private CommandResponse expDocumentOperationRecordData(Command command , DocumentOperationRecordDAO documentOperationRecordDAO)throws CommandException{
		CommandRequest request = (CommandRequest)command;
		HashMap dataMap = new HashMap();
		CommandResponse response = new CommandResponse();
		response.setData(dataMap);
		try
		{
			int userId = Integer.parseInt(request.getUserInfo().getUserID());
			HashMap paramMap = request.getData();
			
			// The export rows are fetched with the same parameter map and user ID as the listing
			// query.
			Vector vector = documentOperationRecordDAO.getExpDocumentOperationRecordData(paramMap,userId);
			
			ExportExcelUtil inst = new ExportExcelUtil();
	        
	        ExportExcelTitleVO title1 = new ExportExcelTitleVO();
	        title1.setDisplayName("时间");
	        title1.setName("oprdate");
	        title1.setDataType(0);
	        
	        ExportExcelTitleVO title2 = new ExportExcelTitleVO();
	        title2.setDisplayName("用户");
	        title2.setName("username");
	        title2.setDataType(0);
	        
	        ExportExcelTitleVO title3 = new ExportExcelTitleVO();
	        title3.setDisplayName("操作");
	        title3.setName("oprtypename");
	        title3.setDataType(0);
	        
	        ExportExcelTitleVO title4 = new ExportExcelTitleVO();
	        title4.setDisplayName("附加信息");
	        title4.setName("content");
	        title4.setDataType(0);
	        
	        
	        
	        // The title list is attached to the export settings object before the four column
	        // titles are added to it.
	        List dataList = new ArrayList();
	        ExportExcelUtilVO vo = new ExportExcelUtilVO();
	        String documentId = (String)paramMap.get("docid");
	        // 文档ID须为数字，防止SQL注入
	        String sql = "select name from doc_baseinfo where docid="+(documentId == null ? null : Long.valueOf(documentId));
	        String DocumentName = dbm.executeQueryString(sql);
	        
	        // The document's name becomes the export file name.
	        vo.setFilename(DocumentName);
	        vo.setTitleVOList(dataList);

	        
	        dataList.add(title1);
	        dataList.add(title2);
	        dataList.add(title3);
	        dataList.add(title4);
	        
	        // The name returned by the export utility is sent back under the key "fileName".
	        String fileNm = inst.exportExcel(vo, vector);
	        HashMap retMap = new HashMap();
	        retMap.put("fileName", fileNm);
	        response.setData(retMap);
	        
		}
		catch (Exception ex)
		{
			ex.printStackTrace();
			throw new CommandException("" + ex.getMessage());
		}
		
		return response;
	}
	
}
