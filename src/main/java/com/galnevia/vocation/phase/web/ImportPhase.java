/*
 * Imports a phase plan for one project from the first sheet of an Excel workbook and turns it into
 * SQL against pj_phase. doImportPhase first loads the project's existing phases through initIDMap,
 * then checks the twelve header cells and hands each data row to getData. getData validates the
 * row, converts its dotted sequence number into a fixed-width key, and records dates in shared
 * maps so later child rows can be checked against their parent. When msg is still empty, dealCode
 * builds one insert or update per row, phases missing from the sheet are deleted, and the whole
 * list runs as one batch. Every method reports problems by appending to msg, and an empty msg is
 * the only signal that validation passed.
 */
package com.galnevia.vocation.phase.web;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.second.util.ToolsUtil;

import java.io.File;
import java.io.FileInputStream;
import java.sql.SQLException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TimeZone;

import jxl.DateCell;
import jxl.Sheet;
import jxl.Workbook;

public class ImportPhase {
	private static ILogger log = LoggerManager.getInstance().create(
			ImportPhase.class.getName());
	/**
	 * Shared by all methods of one import; it is reset at the start of doImportPhase and returned
	 * at the end, and any text in it blocks the SQL batch.
	 */
	StringBuffer msg;
	// 数据库phase序号
	private Map idMAP = new HashMap();
	// 新ID
	private Map newidMAP = new HashMap();
	// 父层级预测时间
	private Map baseForcaststMAP = new HashMap();
	/**
	 * Forecast end dates of accepted rows, keyed by converted sequence key, used to check that a
	 * child row ends no later than its parent.
	 */
	private Map baseForcastenMAP = new HashMap();
	/**
	 * Starts as a copy of idMAP (sequence key to phaseid); getData removes each key it finds in
	 * the sheet, so what is left is deleted at the end of the import.
	 */
	private Map delIDs = new HashMap();

	/**
	 * Returns the accumulated message text: either the validation errors, an error with the
	 * exception message, or the success text. Nothing is written unless every row passes.
	 */
	public String doImportPhase(String projectId, String modifyPerson, String pathStr) {
		msg = new StringBuffer("");
		Date today = new Date();
		SimpleDateFormat myFmt = new SimpleDateFormat("yyyy-MM-dd");
		String cuttentDate = myFmt.format(today);
		Workbook wb = null;
		Sheet rs = null;
		DBManager dbmanager = new DBManager();
		Map mm = new HashMap();
		// 存储每行读取的数据
		List firstAllList = new ArrayList();
		List sqlList = new ArrayList();
		try {
			dbmanager.newConnection();
			// These maps are instance fields, so they must be emptied before reloading or keys
			// from an earlier import would be matched or deleted.
			delIDs.clear();
			idMAP.clear();
			baseForcastenMAP.clear();
			baseForcaststMAP.clear();
			// Must run before any row is read, because getData looks rows up in idMAP and removes
			// them from delIDs.
			initIDMap(dbmanager,ToolsUtil.parseInt(projectId));
			FileInputStream fis = new FileInputStream(pathStr);
			try {
				wb = Workbook.getWorkbook(fis);
			} finally {
				fis.close();
			}
			rs = wb.getSheet(0);
			// 序号	名称	类别	状态	估计工作量	预测开始	预测结束	计划开始	计划结束	实际开始	实际结束	描述
			String ss = rs.getCell(0, 0).getContents().replaceAll(" ", "");
			String s1 = rs.getCell(1, 0).getContents().replaceAll(" ", "");
			String s2 = rs.getCell(2, 0).getContents().replaceAll(" ", "");
			String s3 = rs.getCell(3, 0).getContents().replaceAll(" ", "");
			String s4 = rs.getCell(4, 0).getContents().replaceAll(" ", "");
			String s5 = rs.getCell(5, 0).getContents().replaceAll(" ", "");
			String s6 = rs.getCell(6, 0).getContents().replaceAll(" ", "");
			String s7 = rs.getCell(7, 0).getContents().replaceAll(" ", "");
			String s8 = rs.getCell(8, 0).getContents().replaceAll(" ", "");
			
			String s9 = rs.getCell(9, 0).getContents().replaceAll(" ", "");
			String s10 = rs.getCell(10, 0).getContents().replaceAll(" ","");
			String s11 = rs.getCell(11, 0).getContents().replaceAll(" ", "");
			// 校验excel格式
			int rsRows = rs.getRows();
			if (null != ss && !ss.equals("序号")) {
				msg.append("表头第1列的应该是序号！<br>");
			}
			if (null != s1 && !s1.equals("名称")) {
				msg.append("表头第2列的应该是名称！<br>");
			}
			if (null != s2 && !s2.equals("类别")) {
				msg.append("表头第3列的应该是类别！<br>");
			}
			if (null != s3 && !s3.equals("状态")) {
				msg.append("表头第4列的应该是状态！<br>");
			}
			if (null != s4 && !s4.equals("估计工作量")) {
				msg.append("表头第5列的应该是估计工作量！<br>");
			}
			if (null != s5 && !s5.equals("预测开始")) {
				msg.append("表头第6列的应该是预测开始！<br>");
			}
			if (null != s6 && !s6.equals("预测结束")) {
				msg.append("表头第7列的应该是预测结束！<br>");
			}
			if (null != s7 && !s7.equals("计划开始")) {
				msg.append("表头第8列的应该是计划开始！<br>");
			}
			if (null != s8 && !s8.equals("计划结束")) {
				msg.append("表头第9列的应该是计划结束！<br>");
			}
			
			if (null != s9 && !s9.equals("实际开始")) {
				msg.append("表头第10列的应该是实际开始！<br>");
			}
			if (null != s10 && !s10.equals("实际结束")) {
				msg.append("表头第11列的应该是实际结束！<br>");
			}
			
			if (null != s11 && !s11.equals("描述")) {
				msg.append("表头第12列的应该是描述！<br>");
			}

			// Row 0 is the header, so data starts at index 1.
			for (int i = 1; i < rsRows; i++) {
				// 如果第一次校验通过才进入详细校验，否则不进行详细校验
				if ("".equals(msg.toString())) {
					mm = getData(i, rs, projectId,dbmanager);
				}
				// After the first error getData is no longer called and the previous map is added
				// again; this list is only used when msg stays empty.
				firstAllList.add(mm);
			}
			// 如果校验通过,那么生成SQL
			if("".equals(msg.toString())){
				// dealCode appends to msg and returns null when it fails, which is why msg is
				// checked again before running the batch.
				for(int i=0;i<firstAllList.size();i++){
					sqlList.add(dealCode(dbmanager,(Map)firstAllList.get(i),projectId,modifyPerson));
				}
				// 删除表格中已不存在的数据
				for(Map.Entry entry : (Set<Map.Entry>)delIDs.entrySet()){
					// Only phases that existed in the database but whose key never appeared in the
					// sheet remain in delIDs.
					sqlList.add("delete from pj_phase where phaseid ="+ToolsUtil.parseInt(entry.getValue()));
				}
			}
			// Rechecked here because a failure inside dealCode adds an error after the first check
			// passed.
			if ("".equals(msg.toString())) {
				dbmanager.executeBatch(sqlList);
				msg.append("导入成功！" + "<br>");
			}
			// 删除文件
			File file = new File(pathStr);
			// The uploaded file is removed only when no exception occurred; on an error path it
			// stays on disk.
			file.delete();
		} catch (Exception e) {
			// Also catches the RuntimeException thrown by initIDMap and any failure in the batch.
			msg.append("导入出错，没有成功导入！" + e.getMessage() + "<br>");
		} finally {
			dbmanager.closeConnection();
			if (wb != null) {
				wb.close();
			}
		}

		return msg.toString();
	}
	
	//构造SQL
	public String dealCode(DBManager dbmanager,Map map,String projectId,String modifyPerson){
		// Builds one SQL statement from a row map made by getData: an insert with the pre-assigned
		// phaseid when update is 0, otherwise an update keyed by phaseid. It returns null for a
		// null map or when parsing fails.
		String updateStr = null;
		try {
			if(map!=null){
				String code = (String)map.get("code");
				//更新标志
				int update = ToolsUtil.parseInt(map.get("update"));
				String sequencekey = (String)map.get("sequencekey");
				int phaseid = ToolsUtil.parseInt(map.get("phaseid"));
				String parentphaseid = (String)map.get("parentphaseid");
				String phasename = escapeSql((String)map.get("phasename"));
				String phaseorstep = (String)map.get("phaseorstep");
				String phasestatus = (String)map.get("phasestatus");
				String forcaststartdate = escapeSql((String)map.get("forcaststartdate"));
				String forcastenddate = escapeSql((String)map.get("forcastenddate"));
				String planstartdate = (String)map.get("planstartdate");
				String planenddate = (String)map.get("planenddate");
				String actualstartdate = escapeSql((String)map.get("actualstartdate"));
				String actualenddate = escapeSql((String)map.get("actualenddate"));
				String description = escapeSql((String)map.get("description"));
				String planworkload = (String)map.get("planworkload");
				String phasetype = (String)map.get("phasetype");
				// projectId and modifyPerson must be numeric strings; a NumberFormatException
				// lands in the catch below and is reported through msg.
				long projectIdNum = Long.parseLong(projectId.trim());
				long modifyPersonNum = Long.parseLong(modifyPerson.trim());
				// Text values go through escapeSql and are quoted; the dates are converted with
				// to_date from yyyy-mm-dd strings.
				if(update==0){
					updateStr = "insert into pj_phase (" +
							"    phaseid," +
							"parentphaseid," +
							"phasename," +
							"sequencekey," +
							"phaseorstep," +
							"phasestatus," +
							"planworkload," +
							"forecastdate," +
							"forecastenddate, " +
							"planstartdate," +
							"planenddate, " +
							"actualstartdate," +
							"acutalenddate," +
							"description," +
							"projectid   ,phasetype,modifyperson,modifydate" +
							")" +
							" values (" +
							phaseid +
							","+parentphaseid+"" +
							",'"+phasename+"'" +
							","+sequencekey+"" +
							","+phaseorstep+"" +
							","+phasestatus+"" +
							",'"+planworkload+"'" +
							",to_date('"+forcaststartdate+"','yyyy-mm-dd')" +
							",to_date('"+forcastenddate+"','yyyy-mm-dd')" +
							",to_date('"+planstartdate+"','yyyy-MM-dd')" +
							",to_date('"+planenddate+"','yyyy-MM-dd')" +
							",to_date('"+actualstartdate+"','yyyy-mm-dd')" +
							",to_date('"+actualenddate+"','yyyy-mm-dd')" +
							",'"+description+"'" +
							","+projectIdNum+"" +
									","+phasetype+","+modifyPersonNum+",sysdate"+
							")"+
							"";
				}else{
						updateStr = "update pj_phase set " +
										"parentphaseid="+parentphaseid+"," +
										" phasename='"+phasename+"'," +
										" sequencekey='"+sequencekey+"'," +
										" phaseorstep="+phaseorstep+"," + 
										" phasestatus="+phasestatus+","+
										" planworkload="+planworkload+","+
										" forecastdate = to_date('"+forcaststartdate+"','yyyy-mm-dd')," +
										" forecastenddate = to_date('"+forcastenddate+"','yyyy-mm-dd')," +
										" planstartdate = to_date('"+planstartdate+"','yyyy-MM-dd')," +
										" planenddate = to_date('"+planenddate+"','yyyy-MM-dd')," +
										" actualstartdate = to_date('"+actualstartdate+"','yyyy-mm-dd')," +
										" acutalenddate = to_date('"+actualenddate+"','yyyy-mm-dd')," +
										" description = '"+description+"',"+
										" projectid="+projectIdNum+"," +
												" phasetype="+phasetype+","	+										
												" modifyperson="+modifyPersonNum+",modifydate=sysdate" +
										" where phaseid="+phaseid+"";
				}
			}
		}catch (Exception ex) {
			ex.printStackTrace();
			ex.getMessage();
			// The error is recorded in msg so doImportPhase skips the batch; the method still
			// returns null.
			msg.append("有错误！" + ex.getMessage() + "<br>");
		}
		return updateStr;
	}

	// 读取一行数据，然后封装进对应的树
	public Map getData(int rows, Sheet rs, String projectId,DBManager dbmanager) throws SQLException,
			Exception {
		// Reads one sheet row into a map of column values and appends an error to msg for each bad
		// cell, so several errors per row can be reported. It also assigns the phaseid, the parent
		// id and the derived workload, and updates the shared date maps for later rows.
		Map mm = new HashMap();
		SimpleDateFormat sim = new SimpleDateFormat("yyyy-MM-dd");
		try {
			//序号	名称	类别	状态	估计工作量	预测开始	预测结束	计划开始	计划结束	实际开始	实际结束	描述
			rows += 1;
			//序号
			String sequencekey = rs.getCell(0, rows - 1).getContents().replaceAll(" ", "");
			// 转换后的序号，每个层级占4位
			String sequencekeyNew = "";
			
			if (isNull(sequencekey)) {
				msg.append("第" + rows + "行的序号不能为空！" + "<br>");
			} else {
				mm.put("code", sequencekey.trim());
				
				// Each dotted segment becomes four characters: the first segment is prefixed with
				// "10", later ones with "00", with one extra "0" below 10. For "1.12" this gives
				// "1001" + "0012" = "10010012".
				String[] idsTmp = sequencekey.trim().replace(".", ",").split(",");
				for (int i = 0; i < idsTmp.length; i++) {
					String idTmp = idsTmp[i];
					if (idTmp != null && idTmp.trim().length() > 0) {
						// Integer.parseInt throws NumberFormatException for a non-numeric segment;
						// it is not a ParseException, so it escapes getData and ends the whole
						// import in doImportPhase's catch.
						if (Integer.parseInt(idTmp) < 10) {
							if (i == 0) {
								sequencekeyNew += "100" + idTmp;
							} else {
								sequencekeyNew += "000" + idTmp;
							}
						} else {
							if (i == 0) {
								sequencekeyNew += "10" + idTmp;
							} else {
								sequencekeyNew += "00" + idTmp;
							}
						}
					}
				}
				mm.put("sequencekey", sequencekeyNew);
				
				// A key already in the database turns the row into an update of that phaseid;
				// otherwise a new id is drawn and recorded in newidMAP so child rows can find it.
				if(this.idMAP.get(sequencekeyNew)!=null){
					mm.put("update", 1);
					mm.put("phaseid",this.idMAP.get(sequencekeyNew));
					//从待删除列表中移除
					this.delIDs.remove(sequencekeyNew);
				}else{
					//生成新的ID
					UIDGenerator uIDGenerator = new UIDGenerator();
					long phaseid = uIDGenerator.getNewID(dbmanager,"phaseid");
					mm.put("update", 0);
					mm.put("phaseid",phaseid);
					this.newidMAP.put(sequencekeyNew,phaseid);
				}
				// 如果序列长度大于4，表示序列中包含多个层级，要查找其父层级的id
				if(sequencekeyNew.length()>4){
					// Dropping the last four characters gives the parent key, e.g. "10010012"
					// gives "1001".
					String sequencekeyNewBase = sequencekeyNew.substring(0,sequencekeyNew.length()-4);
					if (this.idMAP.get(sequencekeyNewBase) != null) {
						mm.put("parentphaseid", this.idMAP.get(sequencekeyNewBase).toString());
					} else if (this.newidMAP.get(sequencekeyNewBase) != null) {
						mm.put("parentphaseid", this.newidMAP.get(sequencekeyNewBase).toString());
					} else{
						// If no parent is found in the database or among earlier new rows, the
						// phase is stored as top level with parent 0.
						mm.put("parentphaseid", "0");
					}
				}else{
					mm.put("parentphaseid", "0");
				}
			}
			
			String phasename = rs.getCell(1, rows - 1).getContents().replaceAll(" ", "");
			if (isNull(phasename)) {
				msg.append("第" + rows + "行的高层计划名称不能为空！" + "<br>");
			} else {
				mm.put("phasename", phasename.trim());
			}

			// 类别
			String  objtype= rs.getCell(2, rows - 1).getContents().replaceAll(" ", "");
			if (isNull(objtype)) {
				msg.append("第" + rows + "行的类别不能为空！" + "<br>");
			} else {
				// Computed from the raw category text before the next line replaces objtype with
				// its numeric code.
				String objPhasetype = getPhasetype(objtype);
				
				objtype = getObjtype(objtype);
				  
				if (isNull(objtype)) {
					msg.append("第" + rows + "行的类别填写不正确！" + "<br>");
				} else {
					mm.put("phaseorstep", objtype);
					mm.put("phasetype",objPhasetype);
				}
			}
			
			String  objStatus= rs.getCell(3, rows - 1).getContents().replaceAll(" ", "");
			if (!isNull(objStatus)) {
				// Uses the numeric category code, because each category accepts its own set of
				// status words.
				objStatus = getObjStatus(objtype,objStatus);
				if (isNull(objStatus)) {
					msg.append("第" + rows + "行的状态填写不正确！" + "<br>");
				} else {
					mm.put("phasestatus", objStatus);
				}
			}

			String forcaststartdate = rs.getCell(5, rows - 1).getContents().replaceAll(" ", "");// 预测开始
			if (isNull(forcaststartdate)) {
				msg.append("第" + rows + "行的预测开始时间不能为空！" + "<br>");
			} else {
				// Returns the text unchanged when it already starts with a four-digit year, reads
				// a real date cell, or gives "2" on failure.
				forcaststartdate = dataformt(forcaststartdate, rs, 5, rows - 1);
				if("2".equals(forcaststartdate)){
					msg.append("第" + rows + "行的预测开始时间格式不正确，例：2014-01-03！"  +"<br>");
				}else{
					// 如果序列长度大于4，表示序列中包含多个层级，要判断其父层级的预测时间
					if(sequencekeyNew.length()>4){
						String sequencekeyNewBase = sequencekeyNew.substring(0,sequencekeyNew.length()-4);
						// 预测开始
						if (baseForcaststMAP.get(sequencekeyNewBase) != null) {
							String baseForcaststNew = baseForcaststMAP.get(sequencekeyNewBase).toString();
							Date baseStDate = sim.parse(baseForcaststNew);
							Date newSt = sim.parse(forcaststartdate);
							// 如果其父预测的开始时间小于等于当前预测开始时间，那么其满足要求
							if(baseStDate.getTime()<=newSt.getTime()){
								//预测开始时间
								mm.put("forcaststartdate", forcaststartdate);
								// Recorded so this row's own children are checked against its
								// start date.
								baseForcaststMAP.put(sequencekeyNew,forcaststartdate);
							}else{
								msg.append("第" + rows + "行的预测开始时间应大于或等于"+baseForcaststNew+"！" +"<br>");
							}
						} else {
							msg.append("第" + rows + "行的上级层级不存在或未列在其前，无法校验预测开始时间！" + "<br>");
						}
					}else{
						 //预测开始时间
						mm.put("forcaststartdate", forcaststartdate);
						baseForcaststMAP.put(sequencekeyNew,forcaststartdate);
					}
				}
			}
			// 预测结束
			String forcastenddate = rs.getCell(6, rows - 1).getContents().replaceAll(" ", "");
			if (isNull(forcastenddate)) {
				msg.append("第" + rows + "行的预测结束时间不能为空！" + "<br>");
			} else {
				forcastenddate = dataformt(forcastenddate, rs, 6, rows - 1);
				if("2".equals(forcastenddate)){
					msg.append("第" + rows + "行的预测完成时间格式不正确，例：2014-01-03！"  +"<br>");
				}else{
					// 如果序列长度大于4，表示序列中包含多个层级，要判断其父层级的预测时间
					if(sequencekeyNew.length()>4){
						String sequencekeyNewBase = sequencekeyNew.substring(0,sequencekeyNew.length()-4);
						// 预测结束
						if (baseForcastenMAP.get(sequencekeyNewBase) != null) {
							String baseForcastenNew = baseForcastenMAP.get(sequencekeyNewBase).toString();
							Date baseStDate = sim.parse(baseForcastenNew);
							Date newSt = sim.parse(forcastenddate);
							// 如果其父预测的结束时间大于等于当前预测结束时间，那么其满足要求
							if(baseStDate.getTime()>=newSt.getTime()){
								//预测结束时间
								mm.put("forcastenddate", forcastenddate);
								baseForcastenMAP.put(sequencekeyNew,forcastenddate);
							}else{
								msg.append("第" + rows + "行的预测结束时间应小于或等于"+baseForcastenNew+"！" +"<br>");
							}
						}
					}else{
						  //预测结束时间
						mm.put("forcastenddate", forcastenddate);
						baseForcastenMAP.put(sequencekeyNew,forcastenddate);
					}
				}
			}
			// 计划开始，只校验格式，不导入
			String planstartdate = rs.getCell(7, rows - 1).getContents().replaceAll(" ", "");
			// Plan dates are only checked for format; the map always gets an empty string for
			// them.
			if (!isNull(planstartdate)) {
				planstartdate = dataformt(planstartdate, rs, 7, rows - 1);
					if("2".equals(planstartdate)){
						msg.append("第" + rows + "行的计划开始时间格式不正确，例：2014-01-03！"  +"<br>");
					}else{
						mm.put("planstartdate", "");
					}
			}else{
				mm.put("planstartdate", "");
			}
			// 计划结束，只校验格式，不导入
			String planenddate = rs.getCell(8, rows - 1).getContents().replaceAll(" ", "");
			if (!isNull(planenddate)) {
				planenddate = dataformt(planenddate, rs, 8, rows - 1);
					if("2".equals(planenddate)){
						msg.append("第" + rows + "行的计划完成时间格式不正确，例：2014-01-03！"  +"<br>");
					}else{
						mm.put("planenddate", "");
					}
			}else{
				mm.put("planenddate", "");
			}
			// 实际开始
			String actualstartdate = rs.getCell(9, rows - 1).getContents().replaceAll(" ", "");
			if (!isNull(actualstartdate)) {
				actualstartdate = dataformt(actualstartdate, rs, 9, rows - 1);
					if("2".equals(actualstartdate)){
						msg.append("第" + rows + "行的实际开始时间格式不正确，例：2014-01-03！"  +"<br>");
					}else{
						mm.put("actualstartdate", actualstartdate);
					}
			}else{
				mm.put("actualstartdate", "");
			}
			// 实际结束
			String actualenddate = rs.getCell(10, rows - 1).getContents().replaceAll(" ", "");
			if (!isNull(actualenddate)) {
				actualenddate = dataformt(actualenddate, rs, 10, rows - 1);
					if("2".equals(actualenddate)){
						msg.append("第" + rows + "行的实际结束时间格式不正确，例：2014-01-03！"  +"<br>");
					}else{
						mm.put("actualenddate", actualenddate);
					}
			}else{
				mm.put("actualenddate", "");
			}
			// 描述
			String description = rs.getCell(11, rows - 1).getContents().replaceAll(" ", "");
			mm.put("description", description.trim());
			// Compares references, not content; a start date that went through dataformt is a
			// different object from a literal.
			if(forcaststartdate==""){
				mm.put("planworkload", "");	
			}else{
			//估计工作量，每天按8小时计算
			Calendar cal = Calendar.getInstance();     
			cal.setTime(sim.parse(forcaststartdate));        
			long time1 = cal.getTimeInMillis();   
			cal.setTime(sim.parse(forcastenddate));         
			long time2 = cal.getTimeInMillis();     
			// Whole days between forecast start and end times eight hours, e.g. 2014-01-03 to
			// 2014-01-06 is 3 days, giving "24.0".
			long between_days=(time2-time1)/(1000*3600*24);
			mm.put("planworkload", String.valueOf((double)(between_days*8)));
			}

		} catch (ParseException e) {
			// sim.parse failures, including a forecast end that was never read, are reported as
			// one generic date error for the row.
			msg.append("第" + rows + "行的日期格式不正确，例：2014-01-03！" + "<br>");
		}

		return mm;
	}

	/**
	 * Maps a status word to a code that depends on the category code from getObjtype. It returns
	 * null for an empty status, an unknown word, or a word from another category, which the caller
	 * reports as an invalid status.
	 */
	public String getObjStatus(String objtype,String objStatus){
		String mm = null;
		if(objStatus != null && !"".equals(objStatus)){
			if(objtype.equals("0")){
				if(objStatus.equals("未启用")){
					mm = "0";
				}else if(objStatus.equals("启用")){
					mm = "1";
				}else if(objStatus.equals("关闭")){
					mm = "2";
				}
			}else if(objtype.equals("3")){
				if(objStatus.equals("未完成")){
					mm = "0";
				}else if(objStatus.equals("已完成")){
					mm = "1";
				}
			}else if(objtype.equals("2")){
				if(objStatus.equals("未提交")){
					mm = "0";
				}else if(objStatus.equals("已提交")){
					mm = "1";
				}
			}else if(objtype.equals("1")){
				if(objStatus.equals("未启动")){
					mm = "0";
				}else if(objStatus.equals("启动")){
					mm = "1";
				}else if(objStatus.equals("完成")){
					mm = "2";
				}
			}
			return mm;
		}else{
			return null;
		}
	}
	
	/**
	 * Maps the category text to a code: 阶段 gives "0", 里程碑 "3", 交付物 "2", and any other non-empty
	 * text "1". Empty or null input gives null.
	 */
	public String getObjtype(String objtype){
		if(objtype != null && !"".equals(objtype)){
		if(objtype.equals("阶段")){
			objtype = "0";
		}else if(objtype.equals("里程碑")){
			objtype = "3";
		}else if(objtype.equals("交付物")){
			objtype = "2";
		}else{
			objtype = "1";
		}
		return objtype;
		}else{
			return null;
		}
	}
	
/**
 * Uses the same three category words as getObjtype but returns a separate set of codes, with any
 * other non-empty text falling to the last one.
 */
public String getPhasetype(String objtype){
	String phasetype = null;
	if(objtype != null && !"".equals(objtype)){
		if(objtype.equals("阶段")){
			phasetype = "200";
		}else if(objtype.equals("里程碑")){
			phasetype = "202";
		}else if(objtype.equals("交付物")){
			phasetype = "201";
		}else{
			phasetype = "204";
		}
		return phasetype;
		}else{
			return null;
		}
	}

	/**
	 * 对读取的时间进行转化
	 * @param date
	 * @return 2014-06-13格式的日期，无法转化时返回"2"
	 */
	public String dataformt(String date, Sheet rs, int x, int y) {
		// When a date was typed as text, such as "2014-01-03", the part before the first "-" has
		// four characters and the text is returned as is.
		String error = "2";
		if(date.split("-")[0].length()==4){
			return date;
		}
		try {
			// Otherwise the cell must be a real Excel date; any other cell type fails the cast and
			// yields "2".
			DateCell dc = (DateCell) rs.getCell(x, y);
			
			// Formatted in GMT so the calendar date stored in the cell is not shifted by the
			// server's time zone.
			TimeZone tz = TimeZone.getTimeZone("GMT");
			 SimpleDateFormat DDformat = new SimpleDateFormat(
			 "yyyy-MM-dd");
			 DDformat.setTimeZone(tz);
			date = DDformat.format(dc.getDate());
		} catch (Exception e) {
			date = error;
		}
		return date;
	}

	/**
	 * Returns data.toString(), or an empty string for null.
	 */
	public static String toString(Object data) {
		if (data != null)
			return data.toString();
		else {
			if (data instanceof String)
				return "";
			if (data instanceof Integer) {
				return "0";
			}
			if (data instanceof Double) {
				return "0.0";
			}
			if (data instanceof Float) {
				return "0.0";
			}
			return "";
		}
	}

	/**
	 * Parses an integer leniently: the part after a dot is dropped and commas are removed, so
	 * "1,234.56" gives 1234. Null or text that cannot be parsed gives 0.
	 */
	public int StringToInt(String data) {
		int result = 0;
		if (data != null)
			try {
				if (data.indexOf(".") != -1)
					result = Integer.parseInt(data.substring(0,
							data.indexOf(".")).replaceAll(",", ""));
				else if (data.indexOf(",") != -1) {
					result = Integer.parseInt(data.replaceAll(",", ""));
				} else
					result = Integer.parseInt(data);
			} catch (Exception e) {
				result = 0;
			}
		return result;
	}

	/**
	 * 判断空值
	 * 
	 * @param value
	 * @return boolean
	 */
	public boolean isNull(String value) {
		// True only for null or a zero-length string; text of only spaces counts as non-empty,
		// though callers strip spaces first.
		boolean b = false;
		if (value == null || value.length() == 0) {
			b = true;
		}
		return b;
	}

	// 转义SQL字符串中的单引号
	private String escapeSql(String value) {
		// Doubles each single quote so the value stays inside a quoted SQL literal, e.g. O'Neil
		// becomes O''Neil.
		if (value == null) {
			return null;
		}
		return value.replace("'", "''");
	}
	
	
	/**
	 * Loads the project's phases that are not marked deleted into idMAP and delIDs, both keyed by
	 * sequence key with the phaseid as a string.
	 */
	public void initIDMap(DBManager dbmanager,int projectId) {
		try{
			// Only rows with delflag 0 are matched, so a deleted phase whose key reappears in the
			// sheet is inserted as a new row.
			String sql = "select phaseid,sequencekey from pj_phase where  delflag=0 and projectid="+projectId;
			// Results are read with lower-case column names, which is why the keys below are lower
			// case.
			List list= dbmanager.executeQueryVector3LowerCase(sql);
			if (list != null && list.size()>0) {
				String pid,sCode;
				Hashtable rs= null;
				for(int i = 0;i < list.size(); i++){
					rs= (Hashtable) list.get(i);
					sCode = rs.get("sequencekey").toString() ;
					pid = rs.get("phaseid").toString();
					this.idMAP.put(sCode,pid);
					this.delIDs.put(sCode,pid);
				}
			}
		} catch (Exception ex) {
			ex.printStackTrace();
			// Rethrown so doImportPhase stops before reading the sheet and reports the message.
			throw new RuntimeException(ex.getMessage(), ex);
		}
		
	}
}
