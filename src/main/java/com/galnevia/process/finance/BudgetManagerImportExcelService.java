/*
 * Handles the "importExcel" action by checking the form's configured import columns against the
 * work item's auto-code setting and the project context, then reading the sheet through the DAO
 * and importing its rows only when reading reported no errors. service dispatches on the action
 * name and turns any thrown exception into an exception-flagged response instead of rethrowing it.
 * Validation failures come back under "errorInfo" as a list whose first entry is the failure
 * title. A separate private routine compares a workbook's header row with the configured display
 * names.
 */
package com.galnevia.process.finance;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.finance.dao.BudgetManagerDAO;
import com.galnevia.process.finance.dao.BudgetManagerImportExcelDao;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.io.InputStream;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import jxl.Cell;
import jxl.Sheet;
import jxl.Workbook;

public class BudgetManagerImportExcelService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(BudgetManagerImportExcelService.class.getName());

	// 处理请求
	@SuppressWarnings("unchecked")
	public CommandResponse service(Command cmd) throws CommandException {
		CommandRequest req = (CommandRequest) cmd;
		CommandResponse res = new CommandResponse();
		req.getUserInfo();
		String actionName = req.getActionName();
		String userId = req.getUserInfo().getUserID();

		HashMap exceptionMap = new HashMap();
		HashMap data = req.getData();
        try {
            
    		// Only "importExcel" is dispatched; any other action name gets the empty response back
    		// unchanged.
    		if("importExcel".equals(actionName)){
            	return importExcel(data,res,userId);
        	}
    		return res;
        	
        } catch (Exception e) {
			e.printStackTrace();
			exceptionMap.put("errorMsg", e);
			res.setData(exceptionMap);
			res.setIsException(true);
			res.setErrorCode(e.getMessage());
			res.setRetMsg(e.getMessage());
			return res;
        }
	}

	//导入Excel
	private CommandResponse importExcel(HashMap data,CommandResponse res,String userId) throws Exception {
		String objectId=(String)data.get("objectID");
		String projectId=(String)data.get("projectID");
		String projectName="";
		// A non-empty projectID marks an import from the project cost page; the looked-up name is
		// later handed to the DAO import, and otherwise stays "".
		if(!"".equals(projectId)){
			projectName = new BudgetManagerDAO(dbm).getProjectName(dbm,projectId);//获取项目的名称
		}
		 
		
		//获取excel的inputStream
		InputStream inputStream = (InputStream)data.get("inputStream");
		
		BudgetManagerImportExcelDao dao = new BudgetManagerImportExcelDao(dbm);
		
		//判断是否开启编码列
		WorkitemConfiguration workitemCon = new WorkitemConfiguration();
		// objectID must parse as an integer, or the NumberFormatException reaches service's catch;
		// the work item's auto-code flag decides whether a code column is required.
		WorkItem workItem = workitemCon.getWorkitem(Integer.parseInt(objectId));
		
		Vector insertField = dao.getInsertFieldInfo(objectId);//获取要导入的列信息
		List list = new ArrayList();
		HashMap dataMap = new HashMap();//返回结果
		// An empty field configuration stops the import before the stream is read.
		if(insertField.size()<1){//如果没有配置要导入的表单列
			list.add("导入失败");
			list.add("未配置Excel导入表单!");
			dataMap.put("errorInfo", list);
			res.setData(dataMap);
			return res;
		}else{
			// Every configured field is inspected. The import stops when auto-code is off
			// and no field has "code" as its fldname.
			boolean hasCodeField=false;
		    for(Iterator iter=insertField.iterator();iter.hasNext();){
		    	if("code".equals(((Hashtable) iter.next()).get("fldname"))) hasCodeField=true;
		    }
		    // An auto-code value of 0 means numbering is off, so codes must come from the sheet
		    // itself.
		    if(workItem.getAutoCode()==0&&!hasCodeField){
		    	list.add("导入失败");
		    	list.add("自动编号没启用时,Excel导入表单中必须配置编号列,且Excel模板中也必须包含编号列！");
		    	dataMap.put("errorInfo", list);
				res.setData(dataMap);
				return res;
		    }
			
		    // Set to 1 when any field map holds "projectid" among its values (containsValue checks
		    // every value, not only fldname); it is only consulted when projectId is non-empty.
		    int iscontatinser=0;
		    for(Iterator iter=insertField.iterator();iter.hasNext();){//必须加入项目列
		    	Hashtable importField=(Hashtable) iter.next();
		    	if(!"".equals(projectId)){
		    		if(importField.containsValue("projectid")){
		    			iscontatinser=1;
		    		}
		    	}
		    }
		    if(!"".equals(projectId)&&iscontatinser==0){
		    	list.add("导入失败");
				list.add("在项目-成本处导入时,Excel导入表单中必须配置归属项目列,且Excel模板中也必须包含归属项目列！");
				dataMap.put("errorInfo", list);
				res.setData(dataMap);
				return res;
		    }
		}
		
		//获取excel文件内容
		Map excelContent = dao.getExcelContent(insertField, inputStream, workItem.getAutoCode());//获取excel内容
		
		List errorInfo = (List)excelContent.get("errorInfo");
		// Content errors from reading the sheet block the import entirely; otherwise the DAO
		// import's own result list is returned under the same "errorInfo" key.
		if(errorInfo.size()>0){
			dataMap.put("errorInfo", errorInfo);//将错误信息存到map
		}else{ 
			dataMap.put("errorInfo", dao.importExcel(insertField,objectId,(List)excelContent.get("dataList"),userId,projectName));
		}
		res.setData(dataMap);
		return res;
	}
	
	//验证模板
	private List VerificationXls(Vector insertFieldInfo,InputStream inputStream,String userId,int autoCode) throws Exception{
		Workbook wb=null;
		List<String> list = new ArrayList<String>();
        try{
        	//创建一个workbooke对象wb
        	wb=Workbook.getWorkbook(inputStream);
        	//读取第一个sheet
        	Sheet sheet = wb. getSheet(0);
        	int cols = sheet.getColumns();//获取列数
        	// Row 0 holds headers, so at least two rows are needed for any data.
        	if(sheet.getRows()<2||cols<1){//如果行数小于2或者列数小于1
        		wb.close();
        		list.add("Excel模板文件中无数据!");
        		return list;
        	}
        	// Sheet columns map one-to-one by position to configured fields; for example, 5
        	// configured fields and a 6-column sheet fail here before any header is checked.
        	if(insertFieldInfo.size()!=cols){//如果excel列数与导入列数不一致
        		wb.close();
        		list.add("Excel模板文件列数与导入表单列数不对等!");
        		return list;
        	}
        	int isContainCode=0;
        	for(int i = 0;i < insertFieldInfo.size();i++){
        		Hashtable insertField = (Hashtable)insertFieldInfo.get(i);
        		// jxl's getCell takes (column, row), so this reads column i of the header row and
        		// compares it with the displayname of the field at the same index.
        		Cell cell = sheet.getCell(i,0);//获取该列的第一行值，判断该列excel名称与配置名称是否一致
        		String contents  = cell.getContents();
        		// The code column is recognized by its header text, not by fldname.
        		if (contents.equals("编号")) isContainCode++;
        		if(!contents.equals(insertField.get("displayname"))){
        			list.add(contents+"列名称与导入表单配置名称不相符或左右位置顺序有误！");
        		}
        	}
        	if((autoCode!=1)&&(isContainCode==0)){
        		list.add("自动编号没启用时,Excel模板中也必须包含编号列！");
        	}
        	// The title goes in at index 0 only when some message exists, so an empty list means
        	// the template passed.
        	if(list.size()>0) list.add(0,"导入失败");
        	wb.close();
        	return list;
        }catch(Exception e){
        	log.error("xls文件读取错误:"+e);
        	System.out.println("xls文件读取错误:"+e);
        	list.add("xls文件读取错误:"+e);
        	if(wb!=null) wb.close();
        	return list;
        }
	}
}
