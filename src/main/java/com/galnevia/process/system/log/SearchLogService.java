/*
 * Dispatches a command by its action name to search, edit, delete or export log rows, which are
 * kept in two tables, sys_log and sys_log_temp. Search and export both go through
 * SearchLogDAO.searchLog. Search passes the requested page and then reads the page count that the
 * DAO stores on itself. Export passes -1 for both paging values to fetch every match, and writes
 * the rows to an Excel file under the given folder. Delete removes ids from both tables directly
 * through the shared dbm. Any exception or unknown action comes back as a failed response, never
 * as a thrown error.
 */
package com.galnevia.process.system.log;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.log.dao.SearchLogDAO;
import com.galnevia.process.system.log.vo.SearchLogVO;
import com.galnevia.web.utils.ExcelUtil;
import com.galnevia.web.utils.WebUtil;

import java.io.File;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import jxl.Workbook;
import jxl.format.Border;
import jxl.format.BorderLineStyle;
import jxl.format.Colour;
import jxl.read.biff.BiffException;
import jxl.write.WritableCellFormat;
import jxl.write.WritableSheet;
import jxl.write.WritableWorkbook;

public class SearchLogService extends AbstractService {

	private static ILogger log=LoggerManager.getInstance().create(SearchLogService.class.getName());
	
	/**
	 * 业务
	 */
	@Override
	public CommandResponse service(Command command)throws CommandException{
		CommandRequest commandRequest = (CommandRequest)command;
		CommandResponse commandResponse = new CommandResponse();
		
		String actionName = commandRequest.getActionName();
		// The keys expected in this map depend on the action; a missing key makes the toString or
		// cast below fail, and the catch at the end reports that failure.
		HashMap reqMap = commandRequest.getData();
		
		try{
		
			// Needs pageNo, pageSize and logInfo; the reply carries logList and pageTotal.
			if(actionName.equals("searchLog")){
				// 取得分页数
				int page_sns = Integer.parseInt(reqMap.get("pageNo").toString());
				// 取得每页行数
				int page_snt = Integer.parseInt(reqMap.get("pageSize").toString());
				SearchLogVO searchLogVO = (SearchLogVO)reqMap.get("logInfo");	
				
				// A fresh DAO per call, because pageTotal is kept on the instance and is only
				// valid after searchLog has run on that same object.
				SearchLogDAO searchLogDAO = new SearchLogDAO();
				List logList = searchLogDAO.searchLog(dbm, searchLogVO,page_sns ,page_snt);
				
				int pageTotal = searchLogDAO.getPageTotal();
				HashMap retMap = new HashMap();
				retMap.put("logList", logList);
				retMap.put("pageTotal", new Integer(pageTotal));
				
				commandResponse.setData(retMap);
			}else if(actionName.equals("updateLog")){
				SearchLogVO searchLogVO = (SearchLogVO)reqMap.get("logInfo");	
				
				
				SearchLogDAO searchLogDAO = new SearchLogDAO();
				// Overwrites every field of the row with this VO's id in both tables.
				searchLogDAO.updateLog(dbm, searchLogVO);
				commandResponse.setData(new HashMap());
			}else if(actionName.equals("deleteLog")){
				// 取得分页数
				int page_sns = Integer.parseInt(reqMap.get("pageNo").toString());
				// 取得每页行数
				int page_snt = Integer.parseInt(reqMap.get("pageSize").toString());
				// Here logInfo is a list of id strings, not a SearchLogVO.
				List logInfoList = (ArrayList)reqMap.get("logInfo");	
			
				//id 串（只接受数字id）
				String strId = "0";
				Object vo;
				// Each id is parsed as a long first, so a non-numeric entry throws before any SQL
				// runs. Ids are put in front of the seed "0", so ["5","9"] builds "9,5,0", and an
				// empty list gives "in (0)".
				for(int i=0;i<logInfoList.size();i++){
					vo = logInfoList.get(i);
					strId = Long.parseLong((String)vo)+","+strId;
				}
				// 从sys_log中删除
				String sql = "delete from sys_log where id in ("+strId+")";
				// Rows are removed from both tables because searches read the union of the two.
				dbm.update(sql);
				// 从sys_log_temp中删除
				sql = "delete from sys_log_temp where id in ("+strId+")";
				dbm.update(sql);
				
			}else if(actionName.equals("exportLoginfo")){
				int page_sns, page_snt;
				// Both values set to -1 tell the DAO to return all matching rows without paging.
				page_sns = -1;
				page_snt = -1;
				// 保存路径
				String savePath = (String)reqMap.get("filePath");
				SearchLogDAO searchLogDAO = new SearchLogDAO();
				SearchLogVO searchLogVO = (SearchLogVO)reqMap.get("logInfo");
				List logList = searchLogDAO.searchLog(dbm, searchLogVO, page_sns, page_snt);
				HashMap retMap = new HashMap();
				// Only the generated file name goes back; the file itself lies under savePath.
				retMap.put("fileName", makeExcel(logList, savePath));
				commandResponse.setData(retMap);
			}else{
				log.error("无效的动作名称["+actionName+"]");
				commandResponse.setRetMsg("无效的动作名称["+actionName+"]");
				commandResponse.setFailFlag(true);
			}
		}catch(Exception e){
			// Every failure, including bad input parsing, becomes a failed response with the
			// exception message.
			log.error("SearchProjectService [message]"+e.getMessage()+" [String]"+e.toString());
			commandResponse.setRetMsg(e.getMessage());
			commandResponse.setFailFlag(true);
		}
		
		return commandResponse;
	}
	/**
	 * Writes the rows to a new .xls file in savePath, with a header row, and returns the file
	 * name. Before writing, it first removes files in that folder older than 100 minutes.
	 */
	private String makeExcel(List projectList, String savePath) throws Exception{
		String xlsName = "";
		DateUtil dateUtil = new DateUtil();
		WritableWorkbook workbook = null;
		try{
			// 创建随机数
			WebUtil webUtil = new WebUtil();
			Date date =new Date();
			// The name suffix is the current time in milliseconds plus webUtil.getRandom(10000).
			// This keeps exports made close together from sharing a name.
			long randomDate = date.getTime()+webUtil.getRandom(10000);

			// 创建目录/删除100分钟前的文件
			File dirFile = new File(savePath);
			if(!dirFile.exists()){
				dirFile.mkdirs();
			}else{
				File fileCnt[] = dirFile.listFiles();
				// Moves date back 100 minutes; randomDate was taken before this shift, so the file
				// name is not affected.
				date.setMinutes(date.getMinutes()-100);
				for(int j = 0;j < fileCnt.length; j++){
				   if(date.getTime() > fileCnt[j].lastModified()){
						fileCnt[j].delete();
				   }
				}
			}
			// 创建xls
			xlsName = "LogInfoList"+randomDate+".xls";
			workbook = Workbook.createWorkbook(new File(savePath+"/"+xlsName));
			WritableSheet writableSheet = workbook.createSheet("业务日志",0);
			// 单元格类
			ExcelUtil excelUtil = new ExcelUtil();
			//标题style
			WritableCellFormat style = excelUtil.getFontStyle("宋体",10);
			style.setBorder(Border.ALL,BorderLineStyle.THIN);
			Colour rgrColor = style.getBackgroundColour();
			style.setBackground(Colour.GREY_25_PERCENT);
			
			//数据行样式
			WritableCellFormat style_center = excelUtil.getFontStyle("宋体",10);
			style_center.setBorder(Border.ALL,BorderLineStyle.THIN);
			rgrColor = style_center.getBackgroundColour();
			style_center.setBackground(Colour.VERY_LIGHT_YELLOW);
			
			// 定位到第一行数据
			int rowNumber = 1;
			int columnNumber = 0;
			// Row 0 holds seven header cells. Their order must match the seven writes per data row
			// below.
			excelUtil.write(columnNumber++,0,"业务模块",writableSheet,style);
			excelUtil.write(columnNumber++,0,"操作类型",writableSheet,style);
			excelUtil.write(columnNumber++,0,"操作员代码",writableSheet,style);
			excelUtil.write(columnNumber++,0,"操作员名称",writableSheet,style);
			excelUtil.write(columnNumber++,0,"IP地址",writableSheet,style);
			excelUtil.write(columnNumber++,0,"发生时间",writableSheet,style);
			excelUtil.write(columnNumber++,0,"日志内容",writableSheet,style);
			for(int i=0; i<projectList.size(); i++){
				SearchLogVO searchLogVO = (SearchLogVO)projectList.get(i);
					columnNumber = 0;
					 excelUtil.write(columnNumber++,rowNumber, searchLogVO.getModuleType(), writableSheet, style_center);
					 excelUtil.write(columnNumber++,rowNumber, searchLogVO.getModuleName(), writableSheet, style_center);
					 excelUtil.write(columnNumber++,rowNumber, searchLogVO.getLoginName(), writableSheet, style_center);
					 excelUtil.write(columnNumber++,rowNumber, searchLogVO.getUserName(), writableSheet, style_center);
					 excelUtil.write(columnNumber++,rowNumber, searchLogVO.getIpAddress(), writableSheet, style_center);
					 // ModifyDate1 carries the row's modifydate as filled in by the DAO.
					 excelUtil.write(columnNumber++,rowNumber, searchLogVO.getModifyDate1(), writableSheet, style_center);
					 excelUtil.write(columnNumber++,rowNumber, searchLogVO.getContent(), writableSheet, style_center);
					 rowNumber++;
				}
			}catch(IOException e){
				e.printStackTrace();
				throw new Exception(e.getMessage());
			}catch(BiffException e){
				e.printStackTrace();
				throw new Exception(e.getMessage());
			}catch(Exception e){
				e.printStackTrace();
				throw new Exception(e.getMessage());
			}finally{
				// Runs even after an error, so whatever was placed on the sheet is still written,
				// and close runs even if write throws.
				if(workbook != null){
					try{
						workbook.write();
					}finally{
						workbook.close();
					}
				}
			}
		
		return xlsName;

	}
}
