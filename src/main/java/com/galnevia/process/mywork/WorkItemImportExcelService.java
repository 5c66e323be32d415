/*
 * Imports work items of one object from an uploaded Excel file. service sends the "importExcel"
 * action to one of two import paths, chosen by whether the object uses the phase-based plan
 * module. Each path loads the configured import fields and, when auto numbering is off, requires a
 * field named "code". It then has a DAO parse the stream and inserts the rows only if parsing
 * reported no errors. Results and errors go back as a list under "errorInfo" in the response data.
 * VerificationXls checks a workbook's header row against the configured fields.
 */
package com.galnevia.process.mywork;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.dao.WorkItemImportExcelDao;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

public class WorkItemImportExcelService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(WorkItemImportExcelService.class.getName());
	/**
	 * 构造函数
	 */
	public WorkItemImportExcelService() {
	}
	/**
	 * 实现类
	 * @param command Command
	 * @return CommandResponse
	 */
	public CommandResponse service(Command command) throws CommandException{
		// This cast runs before the try block, so a command that is not a CommandRequest throws
		// ClassCastException straight to the caller.
		CommandRequest request = (CommandRequest) command;
		CommandResponse response = new CommandResponse();
		request.getUserInfo();
		String actionName = request.getActionName();
		String userID = request.getUserInfo().getUserID();
		// This map is filled only in the catch block, where it carries the exception under
		// "errorMsg".
		HashMap map = new HashMap();
		HashMap data = request.getData();
		try{
			// Any other action name returns the empty response with no data. objectID must be a
			// decimal string, and a parse failure is handled by the catch below.
			if("importExcel".equals(actionName)){
				//判断简单对象是否启用新计划模块，以决定导入Excel的方式
				if(EntityUtils.isWorkitemObject4phase(Integer.parseInt((String)data.get("objectID")))){
					//有新计划模块的时候
					response = importExcelPhase(data, response,userID);
				}else{
					//没有新计划模块的时候
					response = importExcel(data, response,userID);
				}
			}
		}catch(Exception ex){
			// Any failure, such as a non-numeric objectID or a DAO error, replaces the response
			// data, and its message fills both the error code and the return message.
			ex.printStackTrace();
			map.put("errorMsg",ex);
			response.setData(map);
			response.setIsException(true);
			response.setErrorCode(ex.getMessage());
			response.setRetMsg(ex.getMessage());
		}
		return response;
		
	}
	/**
	 * 导入Excel表单
	 * @param data
	 * @return response
	 */
	private CommandResponse importExcel(HashMap data, CommandResponse response,String userID)
			throws Exception {
		// The caller puts the object ID as a decimal string and the upload stream into the request
		// data. The stream is handed on unread to the DAO.
		String objectID = (String) data.get("objectID");
		InputStream is = (InputStream) data.get("inputStream");
		WorkItemImportExcelDao workItemImportExcelDao = new WorkItemImportExcelDao(dbm);
		WorkitemConfiguration workItemConfig = new WorkitemConfiguration();
		WorkItem workItemObj = workItemConfig.getWorkitem(Integer.parseInt(objectID));
		// Each element is a Hashtable with at least "fldname" and "displayname". The same vector
		// later drives both parsing and inserting.
		Vector fieldInfos = workItemImportExcelDao.getInsertFieldInfo(objectID);
		List lErrorMsg = new ArrayList();
		HashMap resultMap = new HashMap();
		// With no configured fields the stream is never read, and the caller gets a two-entry
		// error list.
		if(fieldInfos.size()<1){
			lErrorMsg.add("导入失败");
			lErrorMsg.add("未配置Excel导入表单!");
			resultMap.put("errorInfo", lErrorMsg);
			response.setData(resultMap);
			return response;
		}
		// This default header is passed to the DAO when auto numbering is on. When it is off, it
		// is replaced by the code field's display name, so a code field shown as "任务编号" makes the
		// DAO look for that header.
		String displayName = "编号";
		//当自动编号未启用的时候，Excel导入表单中必须有编号列，并且在导入文件中也必须有编号列
		boolean cw=true;
		if(workItemObj.getAutoCode()==0){//自动编号未启用
			if(fieldInfos!=null){
				for(int i = 0; i < fieldInfos.size(); i++){
					Hashtable fieldInfo = (Hashtable) fieldInfos.get(i);
					// The first field whose fldname is "code" wins.
					if(fieldInfo.get("fldname").toString().equals("code")){
						displayName = fieldInfo.get("displayname").toString();
						cw=false;
						break;
					}
				}
			}
			// cw is still true only when no configured field is named "code".
			if(cw){
				lErrorMsg.add("导入失败");
				lErrorMsg.add("自动编号没启用时,Excel导入表单中必须配置编号列,且Excel模板中也必须包含编号列！");
				resultMap.put("errorInfo", lErrorMsg);
				response.setData(resultMap);
				return response;
			}
		}
		// The DAO returns a map with an "errorInfo" list and a "dataList" of parsed rows.
		Map dataMap = workItemImportExcelDao.getExcelContent(displayName, fieldInfos, is,workItemObj.getAutoCode());
		lErrorMsg = (List) dataMap.get("errorInfo");
		if(lErrorMsg.size()> 0){
			resultMap.put("errorInfo", lErrorMsg);
		}else{
			// The list returned by the insert takes the place of the empty parse-error list, so
			// "errorInfo" is always present in the result.
			lErrorMsg = workItemImportExcelDao.importExcel(fieldInfos, objectID, (List)dataMap.get("dataList"),userID);
			resultMap.put("errorInfo", lErrorMsg);
		}
		response.setData(resultMap);
		return response;
	}
	
	
	/**
	 * 导入Excel表单
	 * @param data
	 * @return response
	 */
	private CommandResponse importExcelPhase(HashMap data, CommandResponse response,String userID)
			throws Exception {
		String objectID = (String) data.get("objectID");
		InputStream is = (InputStream) data.get("inputStream");
		// The steps match importExcel, but this path uses the newplan package's DAO for objects
		// with the phase module.
		com.galnevia.process.system.newplan.workitem.dao.WorkItemImportExcelDao workItemImportExcelDao = new com.galnevia.process.system.newplan.workitem.dao.WorkItemImportExcelDao(dbm);
		WorkitemConfiguration workItemConfig = new WorkitemConfiguration();
		WorkItem workItemObj = workItemConfig.getWorkitem(Integer.parseInt(objectID));
		Vector fieldInfos = workItemImportExcelDao.getInsertFieldInfo(objectID);
		List lErrorMsg = new ArrayList();
		HashMap resultMap = new HashMap();
		if(fieldInfos.size()<1){
			lErrorMsg.add("导入失败");
			lErrorMsg.add("未配置Excel导入表单!");
			resultMap.put("errorInfo", lErrorMsg);
			response.setData(resultMap);
			return response;
		}
		String displayName = "编号";
		//当自动编号未启用的时候，Excel导入表单中必须有编号列，并且在导入文件中也必须有编号列
		boolean cw=true;
		if(workItemObj.getAutoCode()==0){//自动编号未启用
			if(fieldInfos!=null){
				for(int i = 0; i < fieldInfos.size(); i++){
					Hashtable fieldInfo = (Hashtable) fieldInfos.get(i);
					if(fieldInfo.get("fldname").toString().equals("code")){
						displayName = fieldInfo.get("displayname").toString();
						cw=false;
						break;
					}
				}
			}
			if(cw){
				lErrorMsg.add("导入失败");
				lErrorMsg.add("自动编号没启用时,Excel导入表单中必须配置编号列,且Excel模板中也必须包含编号列！");
				resultMap.put("errorInfo", lErrorMsg);
				response.setData(resultMap);
				return response;
			}
		}
		Map dataMap = workItemImportExcelDao.getExcelContent(displayName, fieldInfos, is,workItemObj.getAutoCode());
		lErrorMsg = (List) dataMap.get("errorInfo");
		if(lErrorMsg.size()> 0){
			resultMap.put("errorInfo", lErrorMsg);
		}else{
			lErrorMsg = workItemImportExcelDao.importExcel(fieldInfos, objectID, (List)dataMap.get("dataList"),userID);
			resultMap.put("errorInfo", lErrorMsg);
		}
		response.setData(resultMap);
		return response;
	}
	
	/**
	 * Excel导入表单校验函数
	 * 1.检查Excel模板中是否有数据
	 * 2.检查Excel表中列数是否和导入表单配置的列数一致
	 * 3.检查列名称及顺序是否与导入表单配置一致
	 * @return List errorInfo
	 */
	private List VerificationXls(Vector fieldInfos,InputStream isReport,String type,int autoCodeFlag) throws Exception{
		// Reads only the first sheet and treats row 0 as the header row. type is not read.
		Workbook wrkbook = null;
		List errorInfo = new ArrayList();
		try{
			wrkbook = Workbook.getWorkbook(isReport);
			Sheet sheet = wrkbook.getSheet(0);
			int columnCount = sheet.getColumns();
			// A header row plus at least one data row is needed, so a sheet with only headers (1
			// row) is reported as having no data.
			if(sheet.getRows() < 2 || columnCount < 1){
				wrkbook.close();
				errorInfo.add("Excel模板文件中无数据!");
				return errorInfo;
			}
			// The counts must match exactly, so for example 5 fields against 6 columns fails
			// before any header is compared.
			if(fieldInfos.size() != columnCount){
				wrkbook.close();
				errorInfo.add("Excel模板文件列数与导入表单列数不对等!");
				return errorInfo;
			}
			Cell cell;
			int bianhaocount = 0;
			for(int i = 0; i < fieldInfos.size(); i++){
				Hashtable fieldInfo = (Hashtable) fieldInfos.get(i);
				// getCell takes (column, row), so column i is matched to the i-th field and order
				// matters. Every mismatching column adds its own message.
				cell = sheet.getCell(i, 0);
				String title = cell.getContents();
				// This counts headers that are literally "编号", whatever display name the code
				// field is configured with.
				if(title.equals("编号")){
					bianhaocount++;
				}
				if(!title.equals(fieldInfo.get("displayname"))){
					errorInfo.add(title + "列名称与导入表单配置名称不相符或左右位置顺序有误！");
				}
			}
			// Any flag other than 1 requires at least one "编号" header.
			if(autoCodeFlag!=1){
				if(bianhaocount==0){
					//当自动编号未启用的时候，导入文件中也必须有编号列
					errorInfo.add("自动编号没启用时,Excel模板中也必须包含编号列！");
				}
			}
			if(errorInfo.size() > 0){
				// The prefix is added only when there are errors, so an empty list means the
				// workbook passed.
				errorInfo.add(0,"导入失败");
			}
			wrkbook.close();
		}catch(Exception ex){
			// A read failure, for example a stream that is not an xls file, is returned as a
			// single entry without the "导入失败" prefix rather than thrown.
			log.error("xls文件读取错误:" + ex);
			System.out.println("xls文件读取错误:" + ex);
			errorInfo.add("xls文件读取错误:" + ex);
			if(wrkbook != null){
				wrkbook.close();
			}
		}
		return errorInfo;
	}
	
	
}
