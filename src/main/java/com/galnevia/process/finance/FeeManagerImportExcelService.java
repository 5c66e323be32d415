/*
 * Receives an Excel import command and, for the "importExcel" action, checks the configured import
 * fields before handing the stream to FeeManagerImportExcelDao to parse and then insert the rows.
 * Each check runs in order: the field configuration must not be empty, a "code" field is required
 * when the work item has automatic numbering off, and a "projectid" field is required when a
 * projectID is given. The first failing check returns a two-line message list without reading the
 * stream. Results and failures alike go back under the "errorInfo" key of the response data. Any
 * exception is turned into an error response instead of being rethrown.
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
import com.galnevia.process.finance.dao.FeeManagerImportExcelDao;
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

import jxl.Sheet;
import jxl.Workbook;

/**
 * 成本管理Excel导入Service.
 */
public class FeeManagerImportExcelService extends AbstractService {
	private static ILogger log = LoggerManager.getInstance().create(FeeManagerImportExcelService.class.getName());
	@Override
	public CommandResponse service(Command command) throws CommandException {
		CommandRequest req = (CommandRequest) command;
		CommandResponse rep = new CommandResponse();

		req.getUserInfo();
		String actionName = req.getActionName();
		String operator = req.getUserInfo().getUserID();
		HashMap retHash = new HashMap();
		HashMap reqHm = req.getData();
		try {
			// Any other action name returns the empty response created above with no data set.
			if ("importExcel".equals(actionName)) {
				rep = this.importExcel(reqHm, rep, operator);
			}
		} catch (Exception e) {
			// On failure the exception object goes under "errorMsg", and its message is used as
			// both the error code and the return message.
			e.printStackTrace();
			retHash.put("errorMsg", e);
			rep.setData(retHash);
			rep.setIsException(true);
			rep.setErrorCode(e.getMessage());
			rep.setRetMsg(e.getMessage());
		}
		return rep;
	}

	/**
	 * 导入数据
	 */
	private CommandResponse importExcel(HashMap reqHm, CommandResponse rep, String operator) throws Exception {
		
		String workitemName = (String)reqHm.get("objectID");
		String projectID = (String)reqHm.get("projectID");
		String projectName = "";
		// An empty projectID means the import is not tied to a project, so projectName stays ""
		// and no project lookup is made.
		if(!"".equals(projectID)){
			projectName = new BudgetManagerDAO(dbm).getProjectName(dbm, projectID);
		}		
		InputStream inputStream = (InputStream)reqHm.get("inputStream");

		FeeManagerImportExcelDao feeDao = new FeeManagerImportExcelDao(dbm);
		WorkitemConfiguration workconfig = new WorkitemConfiguration();
		// The objectID is parsed as an integer work item id; a non-numeric value throws and
		// reaches the catch in service.
		WorkItem workItem = workconfig.getWorkitem(Integer.parseInt(workitemName));
		Vector insertFieldInfoList = feeDao.getInsertFieldInfo(workitemName); //Excel导入表单信息
		List errorInfo = new ArrayList(); //记录错误信息
		HashMap retHash = new HashMap();
		// An empty field configuration stops the import before the stream is touched.
		if(insertFieldInfoList.size() < 1){
			errorInfo.add("导入失败");
			errorInfo.add("未配置Excel导入表单!");
			retHash.put("errorInfo", errorInfo);
			rep.setData(retHash);
			return rep;
		}
		boolean hasCodeField = false;
		for (Iterator iter = insertFieldInfoList.iterator(); iter.hasNext();) {
			if ("code".equals(((Hashtable) iter.next()).get("fldname"))) hasCodeField = true;
		}
		// With automatic numbering off (autoCode 0), each row must carry its own number, so a
		// configuration of only name and amount fields fails here.
		if(workItem.getAutoCode() == 0 ){ //工表单自动编号未启用时,Excel模板和Excel导入表单必须配置编号列
			if(!hasCodeField){
				errorInfo.add("导入失败");
				errorInfo.add("自动编号没启用时,Excel导入表单中必须配置编号列,且Excel模板中也必须包含编号列！");
				retHash.put("errorInfo", errorInfo);
				rep.setData(retHash);
				return rep;
			}
		}

		//在项目/成本处导入
		boolean JudgeProject = false;
		Iterator i = null;
		if (!"".equals(projectID)) { 
			i = insertFieldInfoList.iterator();
			while (i.hasNext()) {
				Hashtable temp = (Hashtable) i.next();
				// containsValue matches "projectid" in any entry of the field's table, not only
				// its field name.
				if (temp.containsValue("projectid")) {
					JudgeProject = true;
					continue;
				}
			}
			if(JudgeProject == false){
				errorInfo.add("导入失败");
				errorInfo.add("在项目-成本处导入时,Excel导入表单中必须配置归属项目列,且Excel模板中也必须包含归属项目列！");
				retHash.put("errorInfo", errorInfo);
				rep.setData(retHash);
				return rep;
			}
		}
		
		// Parsing returns a map with "errorInfo", the validation messages, and "dataList", the
		// parsed rows; the autoCode value is passed so parsing knows whether a number column is
		// expected.
		Map dataMap = feeDao.getExcelContent(insertFieldInfoList, inputStream, workItem.getAutoCode());
		errorInfo = (List)dataMap.get("errorInfo");
		// Rows are inserted only when parsing reported no errors; otherwise the parse messages are
		// returned and nothing is written.
		if(errorInfo.size() > 0 ){
			retHash.put("errorInfo", errorInfo);
		}else{
			// The DAO's insert result is returned under the same "errorInfo" key, together with
			// the project name looked up above.
			retHash.put("errorInfo", feeDao.importExcel(insertFieldInfoList,workitemName, (List)dataMap.get("dataList"),operator,projectName));
		}
		rep.setData(retHash);
		return rep;
	}
	
	/**
	 * 验证导入的xls模版文件是否存在,及列数是否等于导入表单中配置的列数
	 * inputStream输入流
	 * insertFieldInfoList 导入表单配置信息
	 */
	private List VerificationXls(Vector insertFieldInfoList,InputStream inputStream, String workitemName, int autoCode) throws Exception{
		Workbook r = null;
		List errorInfo = new ArrayList();
		Sheet sheet = null;
		try {
			r = Workbook.getWorkbook(inputStream);
			sheet = r.getSheet(0);
			int columnSize = sheet.getColumns(); //列数
			int rowSize = sheet.getRows(); //行数
			//检查Excel模板格式
			if(rowSize < 2 || columnSize < 1){
				r.close();
				errorInfo.add("Excel模板文件中无数据!");
				return errorInfo;
			}			
			if(insertFieldInfoList.size() != columnSize){
				r.close();
				errorInfo.add("Excel模板文件列数与导入表单列数不对等!");
				return errorInfo;
			}
			Hashtable insertFieldInfo;
			String s ;
			int judge = 0; //判断Excel模板中是否包含编号列
			for (int i = 0; i < insertFieldInfoList.size(); i++) {
				insertFieldInfo = (Hashtable)insertFieldInfoList.get(i);
				s = sheet.getCell(i,0).getContents();
				if(s.equals("编号")){
					judge++;
				}
				if(!s.equals(insertFieldInfo.get("displayname"))){
					errorInfo.add(s+"列名称与导入表单配置名称不相符或左右位置顺序有误！");
				}
			}
			if(autoCode!=1 && judge ==0){ //工表单自动编号未启用时,Excel模板必须包含编号列
				errorInfo.add("自动编号没启用时,Excel模板中也必须包含编号列！");
			}
			if(errorInfo.size()>0){
				errorInfo.add(0,"导入失败");
			}
			r.close();					
		} catch (Exception e) {
			log.error("xls文件读取错误:"+e);
			System.out.println("xls文件读取错误:"+e);
			errorInfo.add("xls文件读取错误:"+e);
			if (r != null) {
				r.close();
			}
		}		
		return errorInfo;
	}
}
