/*
 * Reads and writes maintenance records in pj_maintain and its view PJ_MAINTAIN_VIEW, using the
 * DBManager handed to the constructor for every statement. The two list methods build one WHERE
 * fragment from an access mode and a filter map, count the matching rows to fill rowTotal and
 * pageTotal, then fetch one page and map each row to a MaintenanceVO; callers read getPageTotal
 * and getRowTotal after such a call. insertMaintain inserts or updates a record in one
 * transaction, adding workprocess_rec history rows and obj_fileinfo rows, commits, and only then
 * queues system messages when the assignee changed. The rest deletes records after an owner check,
 * loads one record with its history text, lists attached files, builds option lists for analysis
 * screens and reads two settings.
 */
package com.galnevia.process.wbs.maintain.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.configmanager.SystemConfigException;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.share.ObjectCharac;
import com.galnevia.process.share.vo.FIleInfoVO;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.system.riskConfig.bean.CommonUtilFunction;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.process.wbs.change.dao.ChangeDAO;
import com.galnevia.process.wbs.maintain.vo.MaintenanceVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

public class MaintenanDAO {
	/**
	 * One static logger for the class; each failing public method logs the SQL it was building,
	 * then rethrows a plain Exception carrying only the original message.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			MaintenanDAO.class.getName());
	/**
	 * Every query, update and the insertMaintain transaction run on this one connection wrapper,
	 * so transaction state is shared with any other code that uses the same DBManager.
	 */
	private DBManager dbm;
	/**
	 * convertDate turns a date string into text that is spliced straight into SQL, and getDateTime
	 * with convertStringToDate reformats column values as yyyy-MM-dd for display.
	 */
	private DateUtil dateUtil = new DateUtil();
	/**
	 * pageTotal and rowTotal are written only by setPageTotal, so they always describe the most
	 * recent list call made on this instance.
	 */
	private int pageTotal;
	private int rowTotal;
	
	/**
	 * Holds the page count from the last getMaintenanList or getRequestMaintenanList call, and 0
	 * before any such call.
	 */
	public int getPageTotal() {
		return pageTotal;
	}
	
	/**
	 * Holds the raw row count from the last list call's count query, before any paging.
	 */
	public int getRowTotal() {
		return rowTotal;
	}
	
	/**
	 * rowTotal keeps the unpaged count, and pageTotal comes from CommonUtilFunction.getPageTotal
	 * with the page size the caller passes, which for accessType 8 is the row count itself.
	 */
	private void setPageTotal(int total, int pageSize) {
		this.rowTotal = total;
		this.pageTotal = CommonUtilFunction.getPageTotal(total, pageSize);
	}
	
	/**
	 * Doubles each single quote so the value can sit inside a '...' SQL literal, so O'Neil becomes
	 * O''Neil. A null input returns null, and Java concatenation then writes the text null between
	 * the quotes.
	 */
	private static String escapeLiteral(String value) {
		return value == null ? null : value.replaceAll("'", "''");
	}
	
	/**
	 * Rebuilds a comma-separated id list from parsed longs, so " 3, 07" becomes "3,7". Any part
	 * that is not a number throws NumberFormatException, which aborts the whole list query.
	 * Callers pass it only non-empty strings.
	 */
	private static String toNumberList(String value) {
		String[] parts = value.split(",");
		StringBuffer list = new StringBuffer();
		for (int i = 0; i < parts.length; i++) {
			if (i > 0) {
				list.append(",");
			}
			list.append(Long.parseLong(parts[i].trim()));
		}
		return list.toString();
	}
	
	/**
	 * The DBManager is only stored; the caller owns it, opening and closing it.
	 */
	public MaintenanDAO(DBManager pdbm) {
		this.dbm = pdbm;
	}
	
	/**
	 * Fills a Hashtable of template values (project name, item name, type name, status name) and
	 * has SystemMsgManager build message statements for the assignee. Those statements are added
	 * to msglist and not run here; insertMaintain runs them in a batch after its commit.
	 */
	private void addMsg(DBManager dbm,List msglist,MaintenanceVO maintenanceVO)
	throws Exception
	{
		SystemMsgManager sysmsg = new SystemMsgManager();
		try {
			Hashtable values = new Hashtable();
			// A missing or empty project name becomes a single space, because Hashtable.put
			// rejects null values and the template key must still be present.
			String projectName = dbm.executeQueryString("select projectname from pj_baseinfo where projectid='" + maintenanceVO.getProjectid()+"'");
			if(projectName==null||projectName.equals("")){
				projectName=" ";
			}
            values.put("归属业务对象", projectName);
            values.put("维护", maintenanceVO.getName());
			WorkFlowDAO workFlowDAO = new WorkFlowDAO();
			// The loop has no break, so if several types share the id the last one wins; if none
			// matches, the type key is simply absent from the values.
			ArrayList types = workFlowDAO.getTypelist(dbm,"12");
			for(int i=0;i<types.size();i++){
				TypeVO type = (TypeVO)types.get(i);
				if(maintenanceVO.getMaintaintype()==type.getClassid()){
					values.put("维护类别", type.getClassname());			
				}
			}
			ArrayList statuss =  workFlowDAO.getStatuslist(dbm,"12");
			for(int i=0;i<statuss.size();i++){
				StatusVO status = (StatusVO)statuss.get(i);
				// Status names are matched the same way, by comparing statid with the record's
				// status.
				if(maintenanceVO.getStatus()==status.getStatid()){
					values.put("维护状态", status.getStatname());			
				}
			}
			// Passes the fixed message code 203 and the item and project ids, with the assignee id
			// as a string for the recipient; the two 0L values fill further id slots of
			// addSystemMsg.
			msglist.addAll(sysmsg.addSystemMsg(dbm, maintenanceVO.getModifyperson(),"维护",203, maintenanceVO.getMaintainid(), maintenanceVO.getProjectid(), 0L, 0L,String.valueOf(maintenanceVO.getAssignuserid()),values));
		} catch (Exception e) {
			e.printStackTrace();
			// The error is printed, logged, and rethrown as a new Exception with the same message,
			// so insertMaintain's catch sees it.
			log.error("addTriger() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}
	
	/**
	 * Lists maintenance items of one project for one page. The steps are: build the status
	 * exclusion list, pick a WHERE fragment by accessType, count matches, set the page totals,
	 * clamp pageNo, then fetch and map rows. The same searchSQL text feeds both the count and the
	 * page query, so rowTotal and the rows stay consistent.
	 */
	public ArrayList getMaintenanList(int accessType,int curUserID,
			int pageNo,int pageSize,String projectID,HashMap map,String orderBy)
	throws Exception {
		WorkFlowDAO workFlowDAO = new WorkFlowDAO();
		ChangeDAO transDAO = new ChangeDAO(dbm);
		ArrayList list = new ArrayList();
		
		// Ids from ChangeDAO for workflow object "12"; each row's transformtype flag is later set
		// by checking whether String.valueOf(maintainid) is in this list.
		ArrayList transtype= transDAO.getTransformtype(dbm,"12");
		
		// Starting the list with -100 gives the IN clause at least one element even when no status
		// has flag 2; with flag-2 statuses 7 and 9 it becomes "-100,7,9".
		String otherStatus="-100";
		List closestatuss = workFlowDAO.getStatuslist(dbm,"12");
		for(int j=0;j<closestatuss.size();j++){							
			StatusVO cstatus =  (StatusVO)closestatuss.get(j);
			if(cstatus.getFlag()==2){
				otherStatus=otherStatus+","+cstatus.getStatid();
			}							
		}		
		
		// accessType 0 excludes flag-2 statuses, 1 also requires owner = current user, 2 assignee
		// = current user, 3 assignee = 0, 4 keeps only flag-2 statuses, and 6 or 8 apply the
		// filter map with no status exclusion. Any other value adds no filter beyond project and
		// delflag.
		String searchSQL = ""; 
		if (accessType == 0) {
			searchSQL = " and status not in ("+otherStatus+")";
		} else if (accessType == 1) {
			searchSQL = " and status not in ("+otherStatus+") and owner="+curUserID;
		} else if (accessType == 2) {
			searchSQL = " and status not in ("+otherStatus+") and assignuserid=" + curUserID;
		} else if (accessType == 3) {
			searchSQL = " and status not in ("+otherStatus+") and assignuserid=0";
		} else if (accessType == 4) {
			searchSQL = " and status in ("+otherStatus+")";
		}else if (accessType == 6||accessType == 8) {
			// In modes 6 and 8 every filter reads its map key with toString, and a missing key
			// counts as empty and adds nothing.
			String maintaincode = (map.get("maintaincode")==null?"":map.get("maintaincode").toString());
			if(!maintaincode.equals("")) searchSQL += " and maintaincode like '%"+escapeLiteral(maintaincode)+"%'";
			String maintainName = (map.get("maintainName")==null?"":map.get("maintainName").toString());
			// The name filter is added even when empty, so '%%' is used; that still drops rows
			// whose name is null, since LIKE on null is not true.
			searchSQL += " and name like '%"+escapeLiteral(maintainName)+"%'";
			
			String maintaintype = (map.get("maintaintype")==null?"":map.get("maintaintype").toString());
			if(!maintaintype.equals("")){
				// Comma lists of type, status, severity, priority and transform type become
				// numeric IN lists through toNumberList, so "1,2" gives "maintaintype in (1,2)".
				searchSQL += " and maintaintype in ("+toNumberList(maintaintype)+")";
			}
			
			String status = (map.get("status")==null?"":map.get("status").toString());
			if(!status.equals("")){
				searchSQL += " and status in ("+toNumberList(status)+")";
			}
			String severity = (map.get("severity")==null?"":map.get("severity").toString());
			if(!severity.equals("")){
				searchSQL += " and severity in ("+toNumberList(severity)+")";
			}
			String priority = (map.get("priority")==null?"":map.get("priority").toString());
			if(!priority.equals("")){
				searchSQL += " and priority in ("+toNumberList(priority)+")";
			}
			
			String transformtype= (map.get("transformtype")==null?"":map.get("transformtype").toString());
			if(!transformtype.equals("")){
				searchSQL += " and transformtype in ("+toNumberList(transformtype)+")";
			}
			
			String transformtypeName= (map.get("transformtypeName")==null?"":map.get("transformtypeName").toString());
			if(!transformtypeName.equals("")){
				searchSQL += " and transformtypeName like '%" + escapeLiteral(transformtypeName) +"%'";
			}
			
			String identifyPersonName= (map.get("identifyPersonName")==null?"":map.get("identifyPersonName").toString());
			if(!identifyPersonName.equals("")){
				searchSQL += " and crtuserName like '%" + escapeLiteral(identifyPersonName) +"%'";
			}
			
			String assignuserName= (map.get("assignuserName")==null?"":map.get("assignuserName").toString());
			if(!assignuserName.equals("")){
				searchSQL += " and assignuserName like '%" + escapeLiteral(assignuserName) +"%'";
			}						
			
			String modifyPersonName= (map.get("modifyPersonName")==null?"":map.get("modifyPersonName").toString());
			if(!modifyPersonName.equals("")){
				searchSQL += " and modifyPersonName like '%" + escapeLiteral(modifyPersonName) +"%'";
			}
			
			String ownerName= (map.get("ownerName")==null?"":map.get("ownerName").toString());
			if(!ownerName.equals("")){
				searchSQL += " and ownerName like '%" + escapeLiteral(ownerName) +"%'";
			}			
			String departmentName= (map.get("departmentName")==null?"":map.get("departmentName").toString());
			if(!departmentName.equals("")){
				searchSQL += " and departmentName like '%" + escapeLiteral(departmentName) +"%'";
			}
			// fileflag is parsed with Integer.parseInt, so a missing key ("") throws and aborts
			// the call; modes 6 and 8 need it in the map. 1 keeps rows with filetype > 0, 2 keeps
			// filetype = 0, and any other number adds no filter.
			int fileflag=Integer.parseInt(map.get("fileflag")==null?"":map.get("fileflag").toString());
			if(fileflag==1){
				searchSQL += " and filetype >0 ";			
	
			}else if(fileflag==2){
				searchSQL += " and filetype =0 ";
			}
			
			// Date filters take a mode key and one or two date keys: 1 on or before the first
			// date, 2 on or after it, 3 same day, 4 between both dates inclusive. Both sides go
			// through to_char/to_date with yyyy-MM-dd, so time of day is ignored.
			String date3type =(map.get("identifyDate")==null?"":map.get("identifyDate").toString());
			String date3 =(map.get("date3")==null?"":map.get("date3").toString());			
			String date4 =(map.get("date4")==null?"":map.get("date4").toString());
			if(date3type.equals("1")){
				searchSQL += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date3type.equals("2")){
				searchSQL += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date3type.equals("3")){
				searchSQL += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("+this.dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date3type.equals("4")){
				searchSQL += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				searchSQL += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(date4)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}		
			
			// The modifyDate key filters the modifyDate column, using date5 and date6 as its
			// dates.
			String date5type =(map.get("modifyDate")==null?"":map.get("modifyDate").toString());
			String date5 =(map.get("date5")==null?"":map.get("date5").toString());			
			String date6 =(map.get("date6")==null?"":map.get("date6").toString());
			if(date5type.equals("1")){
				searchSQL += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(date5)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date5type.equals("2")){
				searchSQL += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(date5)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date5type.equals("3")){
				searchSQL += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("+this.dateUtil.convertDate(date5)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date5type.equals("4")){
				searchSQL += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(date5)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				searchSQL += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(date6)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}				
			
			// The planstartdate key filters the reqstartdate column, using date9 and date10 as its
			// dates.
			String date7type =(map.get("planstartdate")==null?"":map.get("planstartdate").toString());
			String date7 =(map.get("date9")==null?"":map.get("date9").toString());			
			String date8 =(map.get("date10")==null?"":map.get("date10").toString());
			if(date7type.equals("1")){
				searchSQL += " and to_date(to_char(reqstartdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(date7)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date7type.equals("2")){
				searchSQL += " and to_date(to_char(reqstartdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(date7)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date7type.equals("3")){
				searchSQL += " and to_date(to_char(reqstartdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("+this.dateUtil.convertDate(date7)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date7type.equals("4")){
				searchSQL += " and to_date(to_char(reqstartdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(date7)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				searchSQL += " and to_date(to_char(reqstartdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(date8)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}		

			// The planenddate key filters the reqenddate column, using date11 and date12 as its
			// dates.
			String date9type =(map.get("planenddate")==null?"":map.get("planenddate").toString());
			String date9 =(map.get("date11")==null?"":map.get("date11").toString());			
			String date10 =(map.get("date12")==null?"":map.get("date12").toString());
			if(date9type.equals("1")){
				searchSQL += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(date9)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date9type.equals("2")){
				searchSQL += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(date9)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date9type.equals("3")){
				searchSQL += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("+this.dateUtil.convertDate(date9)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date9type.equals("4")){
				searchSQL += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(date9)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				searchSQL += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(date10)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}
			
			// The characteristic fragment is added only when isCharac is a non-empty String and
			// characList is non-empty; the casts throw ClassCastException if the map holds other
			// types under these keys.
			ArrayList characList = (ArrayList) map.get("characList");
			String isCharac = (String) map.get("isCharac");
			if(isCharac!=null&&characList!=null&&!characList.isEmpty()&&!isCharac.equals("")){
				String temp = ObjectCharac.getSearchCharacSql(
						"maintainid", "pj_maintain", "MAINTAIN",
						characList);

				searchSQL += temp.toString();
			}
		}		
		
		// projectID is spliced unquoted after projectid=, so it must be numeric text for the count
		// to run.
		int totalSize = CommonUtilFunction.getRowCountOfTable(dbm, "PJ_MAINTAIN_VIEW",
				" where delflag=0 and projectid="+projectID + searchSQL);
		
		// accessType 8 lists every row on one page (below), so its page total counts that one page.
		setPageTotal(totalSize, accessType == 8 && totalSize > 0 ? totalSize : pageSize);
		
		// A page past the end is pulled back to the last page, so with 3 pages a request for page
		// 5 becomes 3. Values below 1 are not adjusted.
		if (pageNo > pageTotal) {
			pageNo = pageTotal;
		}
		// Mode 8 sets the page size to the full count after the totals are computed, so one fetch
		// returns every matching row; with zero matches the page size becomes 0.
		if(accessType == 8){
			pageSize = totalSize;	
		}
		
		StringBuffer searchSql = new StringBuffer();
		// orderBy is appended as given, so it must be a valid ORDER BY expression over the view's
		// columns; an empty string leaves the SQL ending in "order by ".
		searchSql.append("SELECT * FROM PJ_MAINTAIN_VIEW")
		.append(" where delflag=0 and projectID=")
		.append(projectID)
		.append(searchSQL)
		.append(" order by "+orderBy);

		try {
			// executeQueryVector4 returns one page as Hashtable rows, which are read with
			// upper-case column names; a column that is absent from a row throws a
			// NullPointerException on toString.
			List resultList = dbm.executeQueryVector4(
					searchSql.toString(), pageNo, pageSize);
			for (Iterator iter = resultList.iterator(); iter.hasNext();) {
				MaintenanceVO bean = new MaintenanceVO();
				Hashtable resultRow = (Hashtable) iter.next();
				bean.setMaintainid(CommonUtilFunction.parseInt(resultRow.get(
						"maintainid".toUpperCase()).toString()));
				bean.setMaintaincode(resultRow.get("maintaincode".toUpperCase())
						.toString());
				bean.setName(resultRow.get("name".toUpperCase()).toString());				

				bean.setMaintaintype(CommonUtilFunction.parseInt(resultRow.get(
						"maintaintype".toUpperCase()).toString()));
				bean.setStatus(CommonUtilFunction.parseInt(resultRow.get(
						"status".toUpperCase()).toString()));
				bean.setAssignuserid(CommonUtilFunction.parseInt(resultRow.get(
						"assignuserid".toUpperCase()).toString()));
				bean.setProjectName(resultRow.get("projectName".toUpperCase())
						.toString());
				bean.setCrtuserName(resultRow.get("crtuserName".toUpperCase())
						.toString());
				bean.setSeverity(CommonUtilFunction.parseInt(resultRow.get(
						"severity".toUpperCase()).toString()));
				bean.setPriority(CommonUtilFunction.parseInt(resultRow.get(
						"priority".toUpperCase()).toString()));
				bean.setProjectid(CommonUtilFunction.parseInt(resultRow.get(
						"projectid".toUpperCase()).toString()));
				bean.setAssignuserName(resultRow.get("assignuserName".toUpperCase())
						.toString());
				
				String crtDate = resultRow.get("crtdate".toUpperCase()).toString();
				// crtdate is reformatted to yyyy-MM-dd and stored only when formatting returns a
				// non-empty result; otherwise the bean keeps its default.
				String crtDate2 = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(crtDate));
				if(crtDate2!=""){
					bean.setCrtdate(crtDate2);
				}
				// The file flag is normalised to 1 whenever the view's filetype is positive;
				// otherwise the bean's default stays.
				if(CommonUtilFunction.parseInt(resultRow.get(
				"filetype".toUpperCase()).toString())> 0){
					bean.setFiletype(1);
				}
				bean.setTransformid(CommonUtilFunction.parseInt(resultRow.get(
				"transformid".toUpperCase()).toString()));
				bean.setTransformtype(CommonUtilFunction.parseInt(resultRow.get(
				"transformtype".toUpperCase()).toString()));
				// The transformtype read from the row just above is always overwritten here: 1
				// when the id appears in transtype, 0 otherwise.
				if(!transtype.contains(String.valueOf(bean.getMaintainid()))){
					bean.setTransformtype(0);
				}else{
					bean.setTransformtype(1);
				}
				
				list.add(bean);
			}
		} catch (Exception e) {
			// The full SQL goes into the info log, and the caller gets a new Exception with only
			// the message.
			log.info("Erroe occur while getMaintenanList:sql String is:" + searchSql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return list;
	}

	/**
	 * Lists maintenance items across projects for the current user, filtered by an access mode and
	 * the same filter map keys as getMaintenanList. Visibility combines ownership, assignment and
	 * ids granted through AccessChecker, and every mode is finally limited to rows with projectid
	 * 0. Paging and row mapping follow getMaintenanList, except that the file flag comes from a
	 * per-row count query.
	 */
	public ArrayList getRequestMaintenanList(int accessType,int curUserID,HashMap map,
			int pageNo,int pageSize,String orderBy)
	throws Exception {
		WorkFlowDAO workFlowDAO = new WorkFlowDAO();
		ChangeDAO transDAO = new ChangeDAO(dbm);
		ArrayList list = new ArrayList();
		
		ArrayList transtype= transDAO.getTransformtype(dbm,"12");
		
		// As in getMaintenanList, -100 keeps the flag-2 status list from being empty.
		String otherStatus="-100";
		List closestatuss = workFlowDAO.getStatuslist(dbm,"12");
		for(int j=0;j<closestatuss.size();j++){							
			StatusVO cstatus =  (StatusVO)closestatuss.get(j);
			if(cstatus.getFlag()==2){
				otherStatus=otherStatus+","+cstatus.getStatid();
			}							
		}
		
		String searchSQL = "";	
		// AccessChecker is a shared instance; setDBM points it at this DAO's connection and must
		// come before getAccessObjectCollection, which returns the maintain ids the user may
		// access through the two fixed operation codes.
		AccessChecker checker = AccessChecker.getInstance();

		checker.setDBM(this.dbm);
		ArrayList operates = new ArrayList();
		operates.add("42531");
		operates.add("102111");
		ArrayList resultHavePerManDay = checker.getAccessObjectCollection(
				curUserID, "maintain",
				operates);
		// The ids are joined with commas, so [4, 9] gives "4,9"; with no ids the value falls back
		// to "0" so the condition built from it is still valid SQL.
		String havePerManDaySql = "";
		for (int i = 0; i < resultHavePerManDay.size(); i++) {
			if(havePerManDaySql.equals("")){
				havePerManDaySql=resultHavePerManDay.get(i).toString(); 
			}else{
				havePerManDaySql=havePerManDaySql+","+resultHavePerManDay.get(i).toString();
			}
		}
		if(havePerManDaySql.equals("")){
			havePerManDaySql="0";
		}
		SQLUtils sqlU= new SQLUtils();
		// SQLUtils.convertInStatement turns the id list into a condition on maintainid, and each
		// mode below wraps that condition in parentheses.
		String maintainidSql=sqlU.convertInStatement("maintainid",havePerManDaySql);
		
		// Mode 0 takes non-flag-2 statuses where the user owns, is assigned, or has access; 1 and
		// 2 match getMaintenanList; 3 takes unassigned items the user owns or has access to; 4
		// takes flag-2 statuses with the same visibility as 0; 6 and 8 use that visibility plus
		// the filter map.
		if (accessType == 0) {
			searchSQL = " and status not in ("+otherStatus+") " +
						"and (owner="+curUserID+" or assignuserid="+curUserID+" or "+maintainidSql+")";
		} else if (accessType == 1) {
			searchSQL = " and status not in ("+otherStatus+") and owner="+curUserID;
		} else if (accessType == 2) {
			searchSQL = " and status not in ("+otherStatus+") and assignuserid=" + curUserID;
		} else if (accessType == 3) {
			searchSQL = " and status not in ("+otherStatus+") and" +
					" (assignuserid=0 and ("+maintainidSql+" or owner="+curUserID+"))";
		} else if (accessType == 4) {
			searchSQL = " and status in ("+otherStatus+") " +
						"and (owner="+curUserID+" or assignuserid="+curUserID+" or "+maintainidSql+")";
		}else if (accessType == 6||accessType == 8) {
			// suSql here lives only in this block; it starts searchSQL so the map filters are
			// ANDed onto the visibility condition.
			String suSql= " and (owner="+curUserID+" or assignuserid="+curUserID+" or "+maintainidSql+")";
			
			String maintaincode = (map.get("maintaincode")==null?"":map.get("maintaincode").toString());
			searchSQL = suSql+(maintaincode.equals("")?"":" and maintaincode like '%"+escapeLiteral(maintaincode)+"%'");
			String maintainName = (map.get("maintainName")==null?"":map.get("maintainName").toString());
			searchSQL += " and name like '%"+escapeLiteral(maintainName)+"%'";
			
			String maintaintype = (map.get("maintaintype")==null?"":map.get("maintaintype").toString());
			if(!maintaintype.equals("")){
				searchSQL += " and maintaintype in ("+toNumberList(maintaintype)+")";
			}
			
			String status = (map.get("status")==null?"":map.get("status").toString());
			if(!status.equals("")){
				searchSQL += " and status in ("+toNumberList(status)+")";
			}
			String severity = (map.get("severity")==null?"":map.get("severity").toString());
			if(!severity.equals("")){
				searchSQL += " and severity in ("+toNumberList(severity)+")";
			}
			String priority = (map.get("priority")==null?"":map.get("priority").toString());
			if(!priority.equals("")){
				searchSQL += " and priority in ("+toNumberList(priority)+")";
			}
			
			// The project name filter is a subquery on live pj_baseinfo rows; it and the
			// projectid=0 clause added after the branches apply together.
			String projectName = (map.get("projectName")==null?"":map.get("projectName").toString());
			if(!projectName.equals("")){
				searchSQL += " and projectid in (select projectid from  pj_baseinfo where delflag=0 and projectname like '%" + escapeLiteral(projectName) +"%')";
			}
			
			String transformtype= (map.get("transformtype")==null?"":map.get("transformtype").toString());
			if(!transformtype.equals("")){
				searchSQL += " and transformtype in ("+toNumberList(transformtype)+")";
			}
			
			String transformtypeName= (map.get("transformtypeName")==null?"":map.get("transformtypeName").toString());
			if(!transformtypeName.equals("")){
				searchSQL += " and transformtypeName like '%" + escapeLiteral(transformtypeName) +"%'";
			}
			
			String identifyPersonName= (map.get("identifyPersonName")==null?"":map.get("identifyPersonName").toString());
			if(!identifyPersonName.equals("")){
				searchSQL += " and crtuserName like '%" + escapeLiteral(identifyPersonName) +"%'";
			}
			
			String assignuserName= (map.get("assignuserName")==null?"":map.get("assignuserName").toString());
			if(!assignuserName.equals("")){
				searchSQL += " and assignuserName like '%" + escapeLiteral(assignuserName) +"%'";
			}						
			
			String modifyPersonName= (map.get("modifyPersonName")==null?"":map.get("modifyPersonName").toString());
			if(!modifyPersonName.equals("")){
				searchSQL += " and modifyPersonName like '%" + escapeLiteral(modifyPersonName) +"%'";
			}
			
			String ownerName= (map.get("ownerName")==null?"":map.get("ownerName").toString());
			if(!ownerName.equals("")){
				searchSQL += " and ownerName like '%" + escapeLiteral(ownerName) +"%'";
			}			
			String departmentName= (map.get("departmentName")==null?"":map.get("departmentName").toString());
			if(!departmentName.equals("")){
				searchSQL += " and departmentName like '%" + escapeLiteral(departmentName) +"%'";
			}
			int fileflag=Integer.parseInt(map.get("fileflag")==null?"":map.get("fileflag").toString());
			if(fileflag==1){
				searchSQL += " and filetype >0 ";			
	
			}else if(fileflag==2){
				searchSQL += " and filetype =0 ";
			}
			
			String date3type =(map.get("identifyDate")==null?"":map.get("identifyDate").toString());
			String date3 =(map.get("date3")==null?"":map.get("date3").toString());			
			String date4 =(map.get("date4")==null?"":map.get("date4").toString());
			if(date3type.equals("1")){
				searchSQL += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date3type.equals("2")){
				searchSQL += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date3type.equals("3")){
				searchSQL += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("+this.dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date3type.equals("4")){
				searchSQL += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(date3)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				searchSQL += " and to_date(to_char(crtdate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(date4)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}		
			
			String date5type =(map.get("modifyDate")==null?"":map.get("modifyDate").toString());
			String date5 =(map.get("date5")==null?"":map.get("date5").toString());			
			String date6 =(map.get("date6")==null?"":map.get("date6").toString());
			if(date5type.equals("1")){
				searchSQL += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(date5)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date5type.equals("2")){
				searchSQL += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(date5)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date5type.equals("3")){
				searchSQL += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("+this.dateUtil.convertDate(date5)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date5type.equals("4")){
				searchSQL += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(date5)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				searchSQL += " and to_date(to_char(modifyDate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(date6)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}				
			
			String date7type =(map.get("planstartdate")==null?"":map.get("planstartdate").toString());
			String date7 =(map.get("date9")==null?"":map.get("date9").toString());			
			String date8 =(map.get("date10")==null?"":map.get("date10").toString());
			if(date7type.equals("1")){
				searchSQL += " and to_date(to_char(reqstartdate ,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(date7)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date7type.equals("2")){
				searchSQL += " and to_date(to_char(reqstartdate ,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(date7)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date7type.equals("3")){
				searchSQL += " and to_date(to_char(reqstartdate ,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("+this.dateUtil.convertDate(date7)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date7type.equals("4")){
				searchSQL += " and to_date(to_char(reqstartdate ,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(date7)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				searchSQL += " and to_date(to_char(reqstartdate ,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(date8)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}		

			String date9type =(map.get("planenddate")==null?"":map.get("planenddate").toString());
			String date9 =(map.get("date11")==null?"":map.get("date11").toString());			
			String date10 =(map.get("date12")==null?"":map.get("date12").toString());
			if(date9type.equals("1")){
				searchSQL += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(date9)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date9type.equals("2")){
				searchSQL += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(date9)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date9type.equals("3")){
				searchSQL += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') = to_date(to_char("+this.dateUtil.convertDate(date9)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}else if(date9type.equals("4")){
				searchSQL += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') >= to_date(to_char("+this.dateUtil.convertDate(date9)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
				searchSQL += " and to_date(to_char(reqenddate,'yyyy-MM-dd'),'yyyy-MM-dd') <= to_date(to_char("+this.dateUtil.convertDate(date10)+",'yyyy-MM-dd'),'yyyy-MM-dd')";
			}
			
			ArrayList characList = (ArrayList) map.get("characList");
			String isCharac = (String) map.get("isCharac");
			if(isCharac!=null&&characList!=null&&!characList.isEmpty()&&!isCharac.equals("")){
				String temp = ObjectCharac.getSearchCharacSql(
						"maintainid", "pj_maintain", "MAINTAIN",
						characList);

				searchSQL += temp.toString();
			}
		}		
		// Appended after every branch, so all modes, including unknown accessType values, return
		// only rows with projectid 0.
		String suSql= " and projectid=0";
		searchSQL +=suSql;
		// The count uses the same fragment as the page query, with no project parameter, so
		// rowTotal matches what can be paged.
		int totalSize = CommonUtilFunction.getRowCountOfTable(dbm, "PJ_MAINTAIN_VIEW",
				" where delflag=0 "+searchSQL);
		// accessType 8 lists every row on one page (below), so its page total counts that one page.
		setPageTotal(totalSize, accessType == 8 && totalSize > 0 ? totalSize : pageSize);
		
		// Pages past the end are clamped to the last page, as in getMaintenanList.
		if (pageNo > pageTotal) {
			pageNo = pageTotal;
		}
		// Mode 8 again widens the page to the whole result after the totals are set.
		if(accessType == 8){
			pageSize = totalSize;	
		}
		
		StringBuffer searchSql = new StringBuffer();
		searchSql.append("SELECT * FROM PJ_MAINTAIN_VIEW")
		.append(" where delflag=0 ")
		.append(searchSQL)
		.append(" order by "+orderBy);
		
		try {
			List resultList = dbm.executeQueryVector4(
					searchSql.toString(), pageNo, pageSize);
			for (Iterator iter = resultList.iterator(); iter.hasNext();) {
				MaintenanceVO bean = new MaintenanceVO();
				Hashtable resultRow = (Hashtable) iter.next();
				bean.setMaintainid(CommonUtilFunction.parseInt(resultRow.get(
						"maintainid".toUpperCase()).toString()));
				bean.setMaintaincode(resultRow.get("maintaincode".toUpperCase())
						.toString());
				bean.setName(resultRow.get("name".toUpperCase()).toString());				

				bean.setMaintaintype(CommonUtilFunction.parseInt(resultRow.get(
						"maintaintype".toUpperCase()).toString()));
				bean.setStatus(CommonUtilFunction.parseInt(resultRow.get(
						"status".toUpperCase()).toString()));
				bean.setAssignuserid(CommonUtilFunction.parseInt(resultRow.get(
						"assignuserid".toUpperCase()).toString()));
				bean.setProjectName(resultRow.get("projectName".toUpperCase())
						.toString());
				bean.setCrtuserName(resultRow.get("crtuserName".toUpperCase())
						.toString());
				bean.setSeverity(CommonUtilFunction.parseInt(resultRow.get(
						"severity".toUpperCase()).toString()));
				bean.setPriority(CommonUtilFunction.parseInt(resultRow.get(
						"priority".toUpperCase()).toString()));
				bean.setProjectid(CommonUtilFunction.parseInt(resultRow.get(
						"projectid".toUpperCase()).toString()));
				String crtDate = resultRow.get("crtdate".toUpperCase()).toString();
				
				bean.setAssignuserName(resultRow.get("assignuserName".toUpperCase())
						.toString());
				
				String crtDate2 = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(crtDate));
				if(crtDate2!=""){
					bean.setCrtdate(crtDate2);
				}
				// The file flag comes from counting obj_fileinfo rows with relateobjecttype 112
				// for this id, not from the view's filetype column; this runs one extra query per
				// row on the page.
				int fileinfocount = dbm.executeQueryInt("select count(fileinfoid) from obj_fileinfo where relateobjecttype=112 and detailobjectid="+bean.getMaintainid());
					if(fileinfocount>0){
						bean.setFiletype(1);	
					}
				
				bean.setTransformid(CommonUtilFunction.parseInt(resultRow.get(
				"transformid".toUpperCase()).toString()));
				bean.setTransformtype(CommonUtilFunction.parseInt(resultRow.get(
				"transformtype".toUpperCase()).toString()));
				// As in the project list, the row's transformtype becomes 1 or 0 depending on
				// membership in transtype.
				if(!transtype.contains(String.valueOf(bean.getMaintainid()))){
					bean.setTransformtype(0);
				}else{
					bean.setTransformtype(1);
				}
				list.add(bean);
			}
		} catch (Exception e) {
			log.info("Erroe occur while getRequestMaintenanList:sql String is:" + searchSql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return list;
	}
	/**
	 * Saves a maintenance item. It rejects a code already used by another live item, then inserts
	 * when no live row has this maintainid and otherwise updates according to operateType, logging
	 * a workprocess_rec row for creation and for operations 1, 3, 4 and transitions.
	 * layoutfieldflag entries equal to "2" enable field groups, with index 1 read on every path
	 * and 0, 4, 5, 6 and 7 on general edits. File rows are replaced when index 1 is "2". Returns
	 * true or throws.
	 */
	public boolean insertMaintain(MaintenanceVO maintenanceVO,
			ArrayList fileuploadlist, String[] deletefileinfoid,
			String[] layoutfieldflag, String operateType) throws Exception {

		StringBuffer insertSql = new StringBuffer();

		try {
			
			// Autocommit is turned off so the record, history and file statements commit together;
			// the catch rolls back and turns autocommit back on.
			dbm.setAutoCommit(false);
			
			// The check excludes this maintainid, so saving an item with its own unchanged code
			// passes; a match throws, and the catch rolls back.
			String sqlCode="select maintaincode from pj_maintain where delflag=0 and maintaincode='" + escapeLiteral(maintenanceVO.getMaintaincode())+"' and maintainid!="+maintenanceVO.getMaintainid();
			String wbsCode = this.dbm.executeQueryString(sqlCode);

			if(wbsCode!=null&&!wbsCode.equals(""))
			{
				throw new Exception("编号出现重复，请确认该维护编号是否唯一");
			}
			
			// Whether a live row exists decides insert versus update. assignuserid keeps the
			// stored assignee, or 0 for a new item, for the message check after the commit.
			Hashtable oldhashtable=dbm.executeQueryHashtable("select maintaincode,assignuserid from pj_maintain where delflag=0 and maintainid="+maintenanceVO.getMaintainid());
			int assignuserid = 0;
			if(oldhashtable==null||oldhashtable.isEmpty()||oldhashtable.size()==0){
				
				// New items are inserted with delflag 0, text values passed through escapeLiteral,
				// and dates written as convertDate expressions.
				insertSql.append("insert into pj_maintain(projectid,maintainid,maintaincode,name,description,maintaintype,status")
				.append(",assignuserid,severity,priority,crtuserid,crtdate,reqstartdate,reqenddate")
				.append(",reqworktime,assessdesc,planstartdate,planenddate")
				.append(",planworktime,resolvescheme,actualstartdate,actualenddate,actualworktime,completepercent,actualcost,implementrec,implementeval")
				.append(",modifyperson,modifydate,delflag,owner,departid")
				.append(") values(")
				.append(maintenanceVO.getProjectid())
				.append(",")
				.append(maintenanceVO.getMaintainid())
				.append(",")
				.append("'")
				.append(escapeLiteral(maintenanceVO.getMaintaincode()))
				.append("'")
				.append(",")
				.append("'")
				.append(escapeLiteral(maintenanceVO.getName()))
				.append("'")
				.append(",")
				.append("'")
				.append(escapeLiteral(maintenanceVO.getDescription()))
				.append("'")
				.append(",")
				.append(maintenanceVO.getMaintaintype())
				.append(",")
				.append(maintenanceVO.getStatus())
				.append(",")
				.append(maintenanceVO.getAssignuserid())
				.append(",")
				.append(maintenanceVO.getSeverity())
				.append(",")
				.append(maintenanceVO.getPriority())
				.append(",")
				.append(maintenanceVO.getCrtuserid())
				.append(",")				
				.append(dateUtil.convertDate(maintenanceVO.getCrtdate()))
				.append(",")				
				.append(dateUtil.convertDate(maintenanceVO.getReqstartdate()))
				.append(",")				
				.append(dateUtil.convertDate(maintenanceVO.getReqenddate()))
				.append(",")
				.append(maintenanceVO.getReqworktime())
				.append(",")
				.append("'")
				.append(escapeLiteral(maintenanceVO.getAssessdesc()))
				.append("'")
				.append(",")				
				.append(dateUtil.convertDate(maintenanceVO.getPlanstartdate()))
				.append(",")				
				.append(dateUtil.convertDate(maintenanceVO.getPlanenddate()))
				.append(",")
				.append(maintenanceVO.getPlanworktime())
				.append(",")
				.append("'")
				.append(escapeLiteral(maintenanceVO.getResolvescheme()))
				.append("'")
				.append(",")				
				.append(dateUtil.convertDate(maintenanceVO.getActualstartdate()))
				.append(",")				
				.append(dateUtil.convertDate(maintenanceVO.getActualenddate()))
				.append(",")
				.append(maintenanceVO.getActualworktime())
				.append(",")
				.append(maintenanceVO.getCompletepercent())
				.append(",")
				.append(maintenanceVO.getActualcost())
				.append(",")
				.append("'")
				.append(escapeLiteral(maintenanceVO.getImplementrec()))
				.append("'")
				.append(",")
				.append("'")
				.append(escapeLiteral(maintenanceVO.getImplementeval()))
				.append("'")
				.append(",")
				.append(
						maintenanceVO.getModifyperson())
				.append(",")
				.append(dateUtil.convertDate(maintenanceVO.getModifydate()))
				.append(",").append(0).append(",")
				.append(maintenanceVO.getOwner()).append(",").append(maintenanceVO.getDepartid())
				.append(")");
				// Creation history row: object 12, this maintainid, operateType as statid, the
				// assignee as userid, the remark, modifydate, and the modifier's user name looked
				// up from org_userinfo. It runs before the main insert, but both sit in the same
				// transaction.
				StringBuffer neweastbuffer=new StringBuffer();
				neweastbuffer.append("insert into workprocess_rec(objectid,instanceid,statid,userid,remark,opdate,opuser,opname,opresult,finish,flowflag) values(")
				.append("12,"+maintenanceVO.getMaintainid()+","+operateType)				
				.append(","+maintenanceVO.getAssignuserid())				
				.append(",'"+escapeLiteral(maintenanceVO.getRemark())+"'")
				.append(","+dateUtil.convertDate(maintenanceVO.getModifydate()))
				.append(",'"+dbm.executeQueryString("select username from org_userinfo where userID="+maintenanceVO.getModifyperson())+"'")
				.append(",'新建','',0,0)");
				dbm.insert(neweastbuffer.toString());
				
			}else{
				// The stored assignee arrives under the upper-case key and is cast to String; a
				// value that is not numeric text throws here and rolls back the call.
				assignuserid=Integer.parseInt((String)oldhashtable.get("ASSIGNUSERID"));
				// Operations 1, 3 and 4 change a single aspect: 1 sets the assignee, 3 sets the
				// owner, and 4 adds a remark only. For 4 the SET list stays empty, which is why
				// this update is not executed further down.
				if(operateType.equals("1")||operateType.equals("3")||operateType.equals("4"))
				{
					insertSql.append("update  pj_maintain set ");
					if(operateType.equals("1"))
					{
						insertSql
						.append(" assignuserid=").append(maintenanceVO.getAssignuserid());
					}
					else if(operateType.equals("3"))
					{
						insertSql
						.append(" owner=").append(maintenanceVO.getOwner());
					}
					insertSql.append(" where ")
					.append(" maintainid=")
					.append(maintenanceVO.getMaintainid());
					
                   // The history label depends on the operation: one for assignee change, one for
                   // owner change, and one for remark.
                   String opName="";
                   if(operateType.equals("1"))
       				{
           				opName="更改处理人";
       				}
           			else if(operateType.equals("3"))
       				{
           				opName="更改所有者";
       				}
           			else
       				{
           				opName="添加备注";
       				}
       			// Each of these three operations logs a history row built like the creation row,
       			// with opName as its label.
       			StringBuffer buffernewoperateType=new StringBuffer();
				buffernewoperateType.append("insert into workprocess_rec(objectid,instanceid,statid,userid,remark,opdate,opuser,opname,opresult,finish,flowflag) values(")
				  .append("12,"+maintenanceVO.getMaintainid()+","+operateType)				
				  .append(","+maintenanceVO.getAssignuserid())				
				  .append(",'"+escapeLiteral(maintenanceVO.getRemark())+"'")
				  .append(","+dateUtil.convertDate(maintenanceVO.getModifydate()))
				  .append(",'"+dbm.executeQueryString("select username from org_userinfo where userID="+maintenanceVO.getModifyperson())+"'")
				  .append(",'"+opName+"','',0,0)");
				  dbm.insert(buffernewoperateType.toString());				
				}
				else
				{
					// General edits and transitions always set modifyperson first, so every
					// optional group below can start with a comma.
					insertSql.append("update  pj_maintain set ")
					.append("modifyperson=").append(maintenanceVO.getModifyperson());
					
				// Group 0 updates code, name, description, project, type and department. Status is
				// taken from the VO only when operateType is 4 or lower, because a transition sets
				// status from its workflow row instead. A non-numeric operateType throws here.
				if (layoutfieldflag[0].equals("2")) {
				insertSql
				.append(",maintaincode=")
				.append("'")
				.append(escapeLiteral(maintenanceVO.getMaintaincode()))
				.append("'")
				.append(",name=")
				.append("'")
				.append(escapeLiteral(maintenanceVO.getName()))
				.append("'")
				.append(",description=")
				.append("'")
				.append(escapeLiteral(maintenanceVO.getDescription()))
				.append("'")				
				.append(",projectid="+maintenanceVO.getProjectid())
				.append(",maintaintype=")
				.append(maintenanceVO.getMaintaintype())
				.append(",departid=")
				.append(maintenanceVO.getDepartid())				
				.append(Integer.parseInt(operateType)>4?"":",status="+maintenanceVO.getStatus());
				
                }
				
                // operateType above 4 is a transition id. The assignee is set from the VO, the new
                // status comes from arrivestatid in workprocess_vari for that id, and a history
                // row labelled with the transition's variname is inserted.
                if(Integer.parseInt(operateType)>4){
          		  String workFlow="";
 				  insertSql
				  .append(",assignuserid=")
				  .append(maintenanceVO.getAssignuserid());
 				  int setStatus=dbm.executeQueryInt("select arrivestatid from workprocess_vari where objectid=12 and variid="+operateType);
 				 insertSql
				 .append(",status=")
				 .append(setStatus);
 				  
  				StringBuffer workName=new StringBuffer();				
  				String varName=dbm.executeQueryString("select variname from workprocess_vari where variid="+operateType);
				workName
				.append("insert into workprocess_rec(objectid,instanceid,statid,userid,remark,opdate,opuser,opname,opresult,finish,flowflag) values(")
				.append("12,"+maintenanceVO.getMaintainid()+","+operateType)				
				.append(","+maintenanceVO.getAssignuserid())				
				.append(",'"+escapeLiteral(maintenanceVO.getRemark())+"'")
				.append(","+dateUtil.convertDate(maintenanceVO.getModifydate()))
				.append(",'"+dbm.executeQueryString("select username from org_userinfo where userID="+maintenanceVO.getModifyperson())+"'")
				.append(",'"+varName+"','',0,0)");
		
 				dbm.insert(workName.toString());
 				 
                  }
				// Group 4 updates severity, priority, requested dates and work time, and the
				// assessment text.
				if (layoutfieldflag[4].equals("2")) {
				insertSql.append(",severity=")
						.append(maintenanceVO.getSeverity())
						.append(",priority=")
						.append(maintenanceVO.getPriority())
						.append(",reqstartdate=")
						.append(
								dateUtil.convertDate(maintenanceVO
										.getReqstartdate()))
						.append(",reqenddate=")
						.append(
								dateUtil.convertDate(maintenanceVO
										.getReqenddate()))
						.append(",reqworktime=")
						.append(maintenanceVO.getReqworktime())
						.append(",assessdesc=")
						.append("'")
						.append(escapeLiteral(maintenanceVO.getAssessdesc()))
						.append("'");
				}
				// Group 5 updates planned dates, planned work time and the resolve scheme.
				if (layoutfieldflag[5].equals("2")) {
				insertSql
						.append(",planstartdate=")
						.append(
								dateUtil.convertDate(maintenanceVO
										.getPlanstartdate()))
						.append(",planenddate=")
						.append(
								dateUtil.convertDate(maintenanceVO
										.getPlanenddate()))
						.append(",planworktime=")
						.append(maintenanceVO.getPlanworktime())
						.append(",resolvescheme=")
						.append("'")
						.append(escapeLiteral(maintenanceVO.getResolvescheme()))
						.append("'");
				}
				// Group 6 updates actual dates, actual work time, completion percent, cost and the
				// implementation record.
				if (layoutfieldflag[6].equals("2")) {
				insertSql
						.append(",actualstartdate=")
						.append(
								dateUtil.convertDate(maintenanceVO
										.getActualstartdate()))
						.append(",actualenddate=")
						.append(
								dateUtil.convertDate(maintenanceVO
										.getActualenddate()))
						.append(",actualworktime=")
						.append(maintenanceVO.getActualworktime())
						.append(",completepercent=")
						.append(maintenanceVO.getCompletepercent())
						.append(",actualcost=")
						.append(maintenanceVO.getActualcost())
						.append(",implementrec=")						
						.append("'")
						.append(escapeLiteral(maintenanceVO.getImplementrec()))
						.append("'");
				}
				// Group 7 updates only the implementation evaluation text.
				if (layoutfieldflag[7].equals("2")) {
				insertSql.append(",implementeval=") 
				.append("'")
				.append(escapeLiteral(maintenanceVO.getImplementeval()))
				.append("'");
				}
				// modifydate is always set last, and the WHERE clause then ends the statement on
				// this maintainid.
				insertSql
				.append(",modifydate=")
				.append(dateUtil.convertDate(maintenanceVO.getModifydate()))
				.append(" where ")
				.append(" maintainid=")
				.append(maintenanceVO.getMaintainid());
				}
				
			}

			// Operation 4 updates nothing in pj_maintain; only its history row was written.
			if(!operateType.equals("4")){
				dbm.insert(insertSql.toString());
			}			
			
			// Attachment handling runs only when layoutfieldflag[1] is "2", on both insert and
			// update paths.
			if (layoutfieldflag[1].equals("2")) {
				// Attached rows whose ids are absent from deletefileinfoid are deleted and the
				// listed ids are kept, so {"5","8"} keeps 5 and 8. A non-null empty array deletes
				// nothing.
				if(deletefileinfoid != null){
				String tempDeletefileinfoid = "";
				for (int i = 0; i < deletefileinfoid.length; i++) {
					if (tempDeletefileinfoid.equals(""))
						tempDeletefileinfoid = deletefileinfoid[i];
					else
						tempDeletefileinfoid = tempDeletefileinfoid + ","
								+ deletefileinfoid[i];
				}
				if (!tempDeletefileinfoid.equals("")) {
					dbm.delete("delete obj_fileinfo where relateobjecttype=112 and detailobjectid="+maintenanceVO.getMaintainid()+ " and fileinfoid not in("+ tempDeletefileinfoid + ")");
				}
			}else{
				// With a null array every attachment of this item is deleted before the new
				// uploads are added.
				dbm.delete("delete obj_fileinfo where relateobjecttype=112 and detailobjectid="+maintenanceVO.getMaintainid());
			}
			// New file ids are fileinfoid minus the index, so with 3 files and 500 returned the
			// rows get 500, 499 and 498.
			long fileinfoid = new UIDGenerator().getNewID(dbm, "fileinfoid",fileuploadlist.size());
			for (int i = 0; i < fileuploadlist.size(); i++) {
				FIleInfoVO fileInfoVO = (FIleInfoVO) fileuploadlist.get(i);
				insertSql = new StringBuffer();
				// The url column is written as an empty string while the VO's url goes to
				// parentpath, and detailobjectid comes from the VO's wbsid. getMaintenancefile
				// finds files by detailobjectid = maintainid and prefixes parentpath, so callers
				// must set wbsid to the maintainid.
				insertSql.append("insert into obj_fileinfo(originalFileName,relateobjecttype,Remark,UploadTime,UploadUser,fileinfoid,FileVersion" +
				",FileTypeID,Stage,url,status,busiobjectid,infoobjectid,detailobjectid,parentpath,filesize,checkoutflag)values(")
				.append("'")
				.append(fileInfoVO.getOriginalFileName()).append("'").append(
						",").append(112).append(",").append("'',")
						.append(dateUtil.convertDate(maintenanceVO.getModifydate())).append(",").append(
						fileInfoVO.getUploadUser()).append(",").append(
						fileinfoid - i).append(",").append("0,0,0,'',0,")
						.append(fileInfoVO.getProjectid()).append(",0,").append(fileInfoVO.getWbsid()).append(",")
						.append("'").append(fileInfoVO.getUrl()).append("',")
						.append(0)
						.append(",")
						.append(0).append(")");
				dbm.insert(insertSql.toString());
			}
		}
			// The commit comes before the messages, so a message failure reaches the catch after
			// the data is saved; the rollback then has nothing to undo, and the call still throws.
			dbm.commit();
			dbm.setAutoCommit(true);
			// A message is sent whenever the new assignee differs from the stored one. A new item
			// with any nonzero assignee counts, since the stored value is 0; for operations 3 and
			// 4 the VO must carry the current assignee to avoid a message.
			if(assignuserid != maintenanceVO.getAssignuserid()){
				ArrayList msglist = new ArrayList();
				addMsg(dbm,msglist,maintenanceVO);
				dbm.executeBatch(msglist);
			}

		} catch (Exception e) {
			// Rolling back and restoring autocommit leaves the shared DBManager usable for later
			// calls.
			dbm.rollback();
			dbm.setAutoCommit(true);
			log.info("Erroe occur while insertMaintain:sql String is:" + insertSql.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return true;
	}

	/**
	 * Hard-deletes the items listed in maintainids, a comma-separated id list spliced into the
	 * SQL, but only when userid owns all of them. Otherwise it throws with the codes of the items
	 * not owned, for example two codes joined by a comma, and nothing is deleted.
	 */
	public boolean delMaintenan(String maintainids,String userid) throws Exception {
		StringBuffer delete = new StringBuffer();
		delete.append("delete from pj_maintain ").append("  where  maintainid in (").append(maintainids + ")");
		String temp="";
		// Selects the codes of listed items owned by someone else; the delete runs only when this
		// query returns no rows.
		String sql = "select maintaincode from pj_maintain where owner !="+userid+"  and maintainid in ("+ maintainids + ")";
		try {
			for (Iterator iter = dbm.executeQueryVector3(sql).iterator(); iter.hasNext();) {
				Hashtable resultRow = (Hashtable) iter.next();
				if(temp.equals("")){
					temp = resultRow.get("maintaincode".toUpperCase()).toString();
				}else{
					temp+=","+resultRow.get("maintaincode".toUpperCase()).toString();
				}
			}
			if(!temp.equals(""))
				throw new Exception("编号为"+temp +" 没有权限删除");
			// A single DELETE with autocommit as it stands, so no other statement shares its
			// transaction here.
			dbm.delete(delete.toString());
		} catch (Exception e) {
			log.info("Erroe occur while delMaintenan:sql String is:" + delete.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return true;
	}
	/**
	 * Same owner check as delMaintenan, but it then deletes the items and their obj_workflow rows
	 * for object type 12 together through executeBatch.
	 */
	public boolean delMaintenanTs(String maintainids,String userid) throws Exception {
		ArrayList delsqls = new ArrayList();
		StringBuffer delete = new StringBuffer();
		delete.append("delete from pj_maintain ").append("  where  maintainid in (").append(maintainids + ")");

		String temp="";
		String sql = "select maintaincode from pj_maintain where owner !="+userid+"  and maintainid in ("+ maintainids + ")";
		try {
			for (Iterator iter = dbm.executeQueryVector3(sql).iterator(); iter.hasNext();) {
				Hashtable resultRow = (Hashtable) iter.next();
				if(temp.equals("")){
					temp = resultRow.get("maintaincode".toUpperCase()).toString();
				}else{
					temp+=","+resultRow.get("maintaincode".toUpperCase()).toString();
				}
			}
			if(!temp.equals(""))
				throw new Exception("编号为"+temp +" 没有权限删除");
			delsqls.add(delete.toString());
			// The workflow rows are matched by OBJECTID against the same id list, so they go in
			// the same batch as the records.
			delsqls.add("delete obj_workflow where OBJECTTYPE=12 and OBJECTID in (" + maintainids + ")");
			dbm.executeBatch(delsqls);
		} catch (Exception e) {
			log.info("Erroe occur while delMaintenan:sql String is:" + delete.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return true;
	}

	/**
	 * Loads one live item with joined names for project, creator, modifier, transfer person,
	 * assignee, owner and department, and formats its dates as yyyy-MM-dd. It then adjusts
	 * transformtype and plan or actual values from linked tasks and projects, appends the history
	 * text, and fills transition and reassign fields that depend on operateType. If no row
	 * matches, the VO keeps its defaults but the later steps still run.
	 */
	public MaintenanceVO getMaintainVO(String maintainid, String operateType) throws Exception {		
		MaintenanceVO maintenanceVO = new MaintenanceVO();
		StringBuffer queryString = new StringBuffer();
		// The scalar subqueries give each joined name a column alias, and those aliases are read
		// back with upper-case keys.
		queryString.append("SELECT projectid,maintainid,maintaincode,name,maintaintype,status,assignuserid,description,")
				.append("transformtype,transformid,reqstartdate,reqenddate,reqworktime,assessdesc,planstartdate,planenddate,")
				.append("planworktime,resolvescheme,actualstartdate,actualenddate,actualworktime,completepercent,")
				.append("actualcost,implementrec,implementeval,modifydate,")
				.append("(select projectname from pj_baseinfo where projectid=pj_maintain.projectid) as projectName,")
				.append(" (select username from org_userinfo where org_userinfo.userid=pj_maintain.crtuserid) as crtuserName,")
				.append(" (select username from org_userinfo where org_userinfo.userid=pj_maintain.modifyperson) as modifypersonName,")
				.append(" (select username from org_userinfo where org_userinfo.userid=pj_maintain.transperson) as transpersonName,")
				.append(" (select username from org_userinfo where org_userinfo.userid=pj_maintain.assignuserid) as assignuserName,")
				.append(" departid,owner,")
				.append(" (select username from org_userinfo where org_userinfo.userid=pj_maintain.owner) as ownerName,")
				.append(" (select departmentname from dpt_department where dpt_department.departmentid=pj_maintain.departid) as departmentname,")
				.append(" severity,priority,crtuserid,crtdate,transdate FROM pj_maintain ")
				.append(" where delflag=0 and maintainid=" + maintainid);
		try {
			Iterator iter = dbm.executeQueryVector3(queryString.toString()).iterator();
			if (iter.hasNext()) {
				Hashtable resultRow = (Hashtable) iter.next();
				// Ids go through CommonUtilFunction.parseInt and text through toString; a column
				// missing from the row throws, and the error is wrapped by the catch.
				maintenanceVO.setOwner(CommonUtilFunction.parseInt(resultRow.get("owner".toUpperCase())
						.toString()));
				maintenanceVO.setOwnerName(resultRow.get("ownerName".toUpperCase()).toString());
				maintenanceVO.setDepartid(CommonUtilFunction.parseInt(resultRow.get("departid".toUpperCase())
						.toString()));
				maintenanceVO.setDepartmentName(resultRow.get("departmentname".toUpperCase()).toString());
				maintenanceVO.setMaintainid(CommonUtilFunction.parseInt(resultRow.get("maintainid".toUpperCase())
						.toString()));
				maintenanceVO.setMaintaincode(resultRow
						.get("maintaincode".toUpperCase()).toString());
				maintenanceVO.setName(resultRow.get("name".toUpperCase())
						.toString());
				maintenanceVO.setMaintaintype(CommonUtilFunction.parseInt(resultRow.get("maintaintype".toUpperCase())
						.toString()));
				maintenanceVO.setStatus(CommonUtilFunction.parseInt(resultRow.get("status".toUpperCase())
						.toString()));
				maintenanceVO.setAssignuserid(CommonUtilFunction.parseInt(resultRow.get("assignuserid".toUpperCase())
						.toString()));
				maintenanceVO.setAssignuserName(resultRow.get("assignuserName".toUpperCase())
						.toString());
				maintenanceVO.setProjectName(resultRow.get("projectName".toUpperCase())
						.toString());
				maintenanceVO.setCrtuserName(resultRow.get("crtuserName".toUpperCase())
						.toString());	
				maintenanceVO.setImplementeval(resultRow.get("implementeval".toUpperCase())
						.toString());
				maintenanceVO.setImplementrec(resultRow.get("implementrec".toUpperCase())
						.toString());
				maintenanceVO.setCrtuserName(resultRow.get("crtuserName".toUpperCase())
						.toString());
				maintenanceVO.setDescription(resultRow.get("description".toUpperCase())
						.toString());
				maintenanceVO.setSeverity(CommonUtilFunction.parseInt(resultRow.get("severity".toUpperCase())
						.toString()));
				maintenanceVO.setPriority(CommonUtilFunction.parseInt(resultRow.get("priority".toUpperCase())
						.toString()));
				maintenanceVO.setProjectid(CommonUtilFunction.parseInt(resultRow.get("projectid".toUpperCase())
						.toString()));				
				maintenanceVO.setResolvescheme(resultRow.get("resolvescheme".toUpperCase())
				           .toString());
				// crtdate is formatted once here; it is stored again at the end, falling back to
				// the raw text when formatting gave an empty result.
				String curname=resultRow.get("crtdate".toUpperCase()).toString();
				String curdate = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(curname));
				if(curdate!=""){
					maintenanceVO.setCrtdate(curdate);
				}
				maintenanceVO.setTransformtype(
						CommonUtilFunction.parseInt(resultRow
								.get("transformtype".toUpperCase())
								.toString()));
				maintenanceVO.setTransformid(
						CommonUtilFunction.parseInt(resultRow
								.get("transformid".toUpperCase())
								.toString()));
				
				// Each date column is set only when it formats to a non-empty yyyy-MM-dd string,
				// so empty dates keep the VO default.
				String name=resultRow.get("reqstartdate".toUpperCase()).toString();
				String name2 = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(name));
				if(name2!=""){
					maintenanceVO.setReqstartdate(name2);
				}
				
				String _name=resultRow.get("reqenddate".toUpperCase()).toString();
				String _name2 = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(_name));
				if(_name2!=""){
					maintenanceVO.setReqenddate(_name2);
				}
				
				String _name1=resultRow.get("planstartdate".toUpperCase()).toString();
				String _name21 = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(_name1));
				if(_name21!=""){
					maintenanceVO.setPlanstartdate(_name21);
				}
				
				String _name4=resultRow.get("planenddate".toUpperCase()).toString();
				String _name41 = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(_name4));
				if(_name41!=""){
					maintenanceVO.setPlanenddate(_name41);
				}
							
				String _name5=resultRow.get("actualstartdate".toUpperCase()).toString();
				String _name51 = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(_name5));
				if(_name51!=""){
					maintenanceVO.setActualstartdate(_name51);
				}
				
				String _name6=resultRow.get("actualenddate".toUpperCase()).toString();
				String _name61 = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(_name6));
				if(_name61!=""){
					maintenanceVO.setActualenddate(_name61);
				}
				maintenanceVO.setModifypersonName(resultRow.get(
						"modifypersonName".toUpperCase()).toString());
				// Work time, percent and cost go through Double.parseDouble, so a value that is
				// not numeric text throws and aborts the load.
				maintenanceVO.setReqworktime(Double.parseDouble(resultRow
						.get("reqworktime".toUpperCase()).toString()));
				maintenanceVO.setPlanworktime(Double.parseDouble(resultRow
						.get("planworktime".toUpperCase()).toString()));
				maintenanceVO.setActualworktime(Double.parseDouble(resultRow
						.get("actualworktime".toUpperCase()).toString()));
				maintenanceVO.setCompletepercent(Double.parseDouble(resultRow
						.get("completepercent".toUpperCase()).toString()));
				maintenanceVO.setAssessdesc(resultRow
						.get("assessdesc".toUpperCase()).toString());
				maintenanceVO.setActualcost(Double.parseDouble(resultRow
						.get("actualcost".toUpperCase()).toString()));
				
				String _name2_=resultRow.get("transdate".toUpperCase()).toString();
				String _name2_21 = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(_name2_));
				if(_name2_21!=""){
					maintenanceVO.setTransdate(_name2_21);
				}
				
				String name_1 = dateUtil.getDateTime("yyyy-MM-dd", dateUtil.convertStringToDate(resultRow.get("modifydate".toUpperCase()).toString()));
				if(name_1!=""){
					maintenanceVO.setModifydate(name_1);
				}
				
				maintenanceVO.setTranspersonName(resultRow.get(
						"transpersonName".toUpperCase()).toString());
				maintenanceVO.setCrtuserName(resultRow.get(
						"crtuserName".toUpperCase()).toString());
				
				maintenanceVO.setCrtdate(curdate!=""?curdate:resultRow.get(
						"crtdate".toUpperCase()).toString());
				
				// Reset the transform type when no task or project was created from this maintenance item
				queryString = new StringBuffer();
				// Counts tasks and live projects created from this item (original=1, originalid =
				// this id); the taskid alias lines up the union's column names.
				queryString
				.append("select count(*) from (")
				.append("select taskid projectid")
				.append(" from tk_baseinfo where original=1 and originalid="+maintenanceVO.getMaintainid()+" union all")
				.append(" select projectid")
				.append(" from pj_baseinfo where delflag=0 and original=1 and originalid="+maintenanceVO.getMaintainid()+" )");
				if(dbm.executeQueryInt(queryString.toString())==0	)
				{
					maintenanceVO.setTransformtype(0);
				}
				
			}
			// A second check through ChangeDAO: when it finds no transform entries, or maintainid
			// is "0", transformtype becomes 0.
			ChangeDAO transdao = new ChangeDAO(dbm);
			ArrayList transList = transdao.getTransformList(maintainid,"1");
			if(transList==null||transList.size()<=0||maintainid.equals("0")){
				maintenanceVO.setTransformtype(0);
			}else{
				// When transforms exist, the plan and actual dates and workloads from
				// getPlanworkload replace the stored values; each map key must be present or
				// toString throws.
				HashMap hips = transdao.getPlanworkload(maintainid,"1");
				maintenanceVO.setPlanstartdate(hips.get("planstartdate").toString());
				maintenanceVO.setPlanenddate(hips.get("planenddate").toString());
				maintenanceVO.setPlanworktime(Double.parseDouble(hips.get("planworkload").toString()));
				maintenanceVO.setActualstartdate(hips.get("actualstartdate").toString());
				maintenanceVO.setActualenddate(hips.get("actualenddate").toString());
				maintenanceVO.setActualworktime(Double.parseDouble(hips.get("actualworkload").toString()));
			}
			
            // History rows are read newest first, and each adds a header with time, user and
            // operation name, a dashed separator line, then the remark, so two operations give two
            // such blocks in one string.
            String sql="select opdate,opuser,opname,remark from workprocess_rec where objectid=12 and instanceid="+maintainid+" order by opdate desc";
            String remark="";
            for (Iterator recIter = dbm.executeQueryVector3(sql).iterator(); recIter.hasNext();) {
				Hashtable resultRow = (Hashtable) recIter.next();
				remark += "时间: "+resultRow.get("opdate".toUpperCase()).toString() + 
				"  用户:" + resultRow.get("opuser".toUpperCase()).toString() + " 操作:" + resultRow.get("opname".toUpperCase()).toString()
				 + "\n"+"---------------------------------------------------------\n" +resultRow.get("remark".toUpperCase()).toString() + "\n";
            }
			maintenanceVO.setRemark(remark);		
			// For transition ids above 4, the target status is loaded so the form can show it; a
			// non-numeric operateType throws here.
			if(Integer.parseInt(operateType)>4){
              int arriveStart=dbm.executeQueryInt("select arrivestatid from workprocess_vari where objectid=12 and variid="+operateType);
              maintenanceVO.setArriveStart(arriveStart);
			}
			// For reassignment, the new-assignee fields start as the current assignee.
			if(operateType.equals("1"))
			{
				maintenanceVO.setNewprincipalId(maintenanceVO.getAssignuserid());
				maintenanceVO.setNewprincipalIdName(maintenanceVO.getAssignuserName());
			}
			
		} catch (Exception e) {
			// queryString may already hold the count query at this point, so the logged SQL is the
			// last one built, not always the main select.
			log.info("Erroe occur while MaintenanceVO:sql String is:" + queryString.toString() + " and Exception info is:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return maintenanceVO;
	}

	/**
	 * Lists the attachments of one item, those rows in obj_fileinfo with relateobjecttype 112 and
	 * detailobjectid equal to maintainid. Each FIleInfoVO gets its id, a url made from the
	 * configured FileManagerPath plus the stored parentpath, and the original name as both
	 * original and system file name.
	 */
	public ArrayList getMaintenancefile(String string1, String maintainid) throws Exception {		
		 StringBuffer sb=new StringBuffer();
		 ArrayList list=new ArrayList();
		 sb.append("select fileinfoid,originalFileName,parentpath from obj_fileinfo where relateobjecttype=112")
		 .append(" and detailobjectid="+maintainid);
		 try {
			   for (Iterator iter = dbm.executeQueryVector3(sb.toString()).iterator();
			               iter.hasNext();) {
				   FIleInfoVO fileinfo = new FIleInfoVO();
			        Hashtable resultRow = (Hashtable) iter.next();
			        // fileinfoid goes through Integer.parseInt, so an id beyond int range throws
			        // here.
			        fileinfo.setFileinfoid(Integer.parseInt(resultRow.get("fileinfoid".toUpperCase()).toString()));
			        String uploadPath = "";
			    	// The base path is read again for every row; a SystemConfigException is
			    	// printed and leaves the prefix empty, so url is just parentpath.
			    	try {
						uploadPath = Environment.getInstance().getParameter("FileManagerPath").getValue();
					} catch (SystemConfigException e) {
						e.printStackTrace();						
					}
			    	 fileinfo.setUrl(uploadPath+ resultRow.get("parentpath".toUpperCase()).toString());
			        fileinfo.setOriginalFileName(resultRow.get("originalFileName".toUpperCase()).toString());
			        // The system file name is filled from originalFileName, the same column as the
			        // original name.
			        fileinfo.setSystemFileName(resultRow.get("originalFileName".toUpperCase()).toString());			        
			        list.add(fileinfo);
			      }
		        
			        return  list;
			         } catch (Exception e) {
			            log.info("Erroe occur while getMaintenancefile:sql String is:" + sb.toString() + " and Exception info is:" + e.toString());
			            throw new Exception(e.getMessage());
			        }
	}

	/**
	 * Builds option lists for analysis screens by type: 0 returns workflow types and 1 statuses
	 * for object "12", 2 projects with visible items, 3 creators, 4 assignees, and 5 modifiers of
	 * items in flag-2 statuses. Types 2 to 5 return ParaInfo entries with the id as value and the
	 * name as name; any other type returns an empty list.
	 */
	public List getAnalyseList(String type,String projectID,int currentUserID) throws Exception {
		List list = new ArrayList();
		DictionaryPara dicpara = (DictionaryPara)ParameterManager
		.getInstance().getPara("DictionaryPara");		
		StringBuffer sb = new StringBuffer();
		
		try {
		// For types 0 and 1, list is replaced by WorkFlowDAO's list, so its elements are TypeVO or
		// StatusVO and not ParaInfo.
		if (type.equals("0")) {
			WorkFlowDAO workFlowDAO = new WorkFlowDAO();
			list = workFlowDAO.getTypelist(dbm,"12");
			
		}else if (type.equals("1")) {
			WorkFlowDAO workFlowDAO1 = new WorkFlowDAO();
			list = workFlowDAO1.getStatuslist(dbm,"12");
			
		}
else{
			// The permitted ids are joined as in getRequestMaintenanList, with "0" as the fallback
			// so IN (...) stays valid.
			AccessChecker checker = AccessChecker.getInstance();
			checker.setDBM(dbm);
			ArrayList operates = new ArrayList();
			operates.add("42531");
			operates.add("102111");
			ArrayList resultHavePerManDay =  checker.getAccessObjectCollection(currentUserID,"maintain",operates);
			String searchSQL="";
			for (int i = 0; i < resultHavePerManDay.size(); i++) {
				if(searchSQL.equals("")){
					searchSQL=resultHavePerManDay.get(i).toString(); 
				}else{
					searchSQL=searchSQL+","+resultHavePerManDay.get(i).toString();
				}
			}
			if(searchSQL.equals("")){
				searchSQL="0";
			}
			// A projectID other than "0" limits types 3 to 5 to that project; "0" limits them
			// instead to items the user owns, is assigned, or may access.
			String searchsql="";
			if(!projectID.equals("0"))
			{
				 searchsql=" and projectID="+projectID;

			}
			else
			{
				searchsql=" and (owner="+currentUserID+" or assignuserid="+currentUserID+ " or maintainid in ("+searchSQL+"))";
			}
			// Type 2 ignores projectID and matches on crtuserid rather than owner; grouping by
			// projectid gives one entry per project, and projectid 0 is left out.
			if (type.equals("2")) {
				sb.append("select projectid,(select projectname from pj_baseinfo where projectid=pj_maintain.projectid) as projectname from pj_maintain ")
				.append("where ")
				.append(" (crtuserid="+currentUserID+ " or assignuserid="+currentUserID+" or maintainid in ("+searchSQL+")) and projectid!=0 "+"group by projectid");
				for (Iterator iter = dbm.executeQueryVector3(sb.toString())
						.iterator(); iter.hasNext();) {
					Hashtable resultRow = (Hashtable) iter.next();
					ParaInfo paraVO = new ParaInfo();
					paraVO.value = resultRow.get("projectid".toUpperCase())
							.toString();
					paraVO.name = resultRow.get("projectname".toUpperCase()).toString();
					list.add(paraVO);
				}
			}else if (type.equals("3")) {
				// Grouping by crtuserid yields one entry per creator, and crtuserid 0 is excluded.
				sb.append("select crtuserid,(select username from org_userinfo where userid=pj_maintain.crtuserid) as username from pj_maintain")				
				.append(" where crtuserid !=0 "+searchsql+" group by crtuserid");
				for (Iterator iter = dbm.executeQueryVector3(sb.toString())
						.iterator(); iter.hasNext();) {
					Hashtable resultRow = (Hashtable) iter.next();
					ParaInfo paraVO = new ParaInfo();
					paraVO.value = resultRow.get("crtuserid".toUpperCase())
							.toString();
					paraVO.name = resultRow.get("username".toUpperCase()).toString();
					list.add(paraVO);
				}
			}else if (type.equals("4")) {
				// Grouping by assignuserid yields one entry per assignee, and unassigned rows (0)
				// are excluded.
				sb.append("select assignuserid,(select username from org_userinfo where userid=pj_maintain.assignuserid) as username from pj_maintain")				
				.append(" where assignuserid !=0 "+searchsql+" group by assignuserid");
				for (Iterator iter = dbm.executeQueryVector3(sb.toString())
						.iterator(); iter.hasNext();) {
					Hashtable resultRow = (Hashtable) iter.next();
					ParaInfo paraVO = new ParaInfo();
					paraVO.value = resultRow.get("assignuserid".toUpperCase())
							.toString();
					paraVO.name = resultRow.get("username".toUpperCase()).toString();
					list.add(paraVO);
				}
			}else if (type.equals("5")) {
				// The -100 start keeps the IN list valid, as in the list methods; this type lists
				// modifiers of items in flag-2 statuses only.
				String otherStatus="-100";
				WorkFlowDAO workFlowDAO = new WorkFlowDAO();
				List closestatuss = workFlowDAO.getStatuslist(dbm,"12");
				for(int j=0;j<closestatuss.size();j++){							
					StatusVO cstatus =  (StatusVO)closestatuss.get(j);
					if(cstatus.getFlag()==2){
						otherStatus=otherStatus+","+cstatus.getStatid();
					}							
				}
				sb.append("select modifyPerson,(select username from org_userinfo where userid=pj_maintain.modifyPerson) as username from pj_maintain")				
				.append(" where status in ("+otherStatus+") and modifyPerson!=0 "+searchsql+" group by modifyPerson");
				for (Iterator iter = dbm.executeQueryVector3(sb.toString())
						.iterator(); iter.hasNext();) {
					Hashtable resultRow = (Hashtable) iter.next();
					ParaInfo paraVO = new ParaInfo();
					paraVO.value = resultRow.get("modifyPerson".toUpperCase())
							.toString();
					paraVO.name = resultRow.get("username".toUpperCase()).toString();
					list.add(paraVO);
				}
			}

		}
			return list;
		} catch (Exception e) {
			log.info("Erroe occur while getAnalyseList:sql String is:"
					+ sb.toString() + " and Exception info is:"
					+ e.toString());
			throw new Exception(e.getMessage());
		}
		
	}
	/**
	 * Returns the comma-joined maintain ids the user may access through the two fixed operation
	 * codes, for example "4,9", or "0" when there are none.
	 */
	public String getmaintainID(String type, int currentUserID)throws Exception{
		
		String searchSQL="";
		StringBuffer sb = new StringBuffer();
		try {			
			AccessChecker checker = AccessChecker.getInstance();
			checker.setDBM(dbm);
			ArrayList operates = new ArrayList();
			operates.add("42531");
			operates.add("102111");
			ArrayList resultHavePerManDay =  checker.getAccessObjectCollection
			(currentUserID,"maintain",operates);			
			for (int i = 0; i < resultHavePerManDay.size(); i++) {
				if(searchSQL.equals("")){
					searchSQL=resultHavePerManDay.get(i).toString(); 
				}else{
					searchSQL=searchSQL+","+resultHavePerManDay.get(i).toString();
				}
				
			}
			// The "0" fallback lets callers place the result straight into an IN (...) clause.
			if(searchSQL.equals("")){
				searchSQL="0";
			}

		} catch (Exception e) {
			log.info("Erroe occur while getmaintainID:sql String is:"
					+ sb.toString() + " and Exception info is:"
					+ e.toString());
			throw new Exception(e.getMessage());
		}		
		
		return searchSQL;
		
	}
	
		/**
		 * Uses the DBManager passed in, not the field, to read one setting from CFG_DICTIONARYPARA
		 * (type autocode, with a fixed parameter name); returns the stored text as is, or "false"
		 * when the query yields null.
		 */
		public String changeCodeFlag (DBManager dbm)throws Exception
		{
	    String codeFlag="false";
		
		try {
			// executeQueryString's result is returned without trimming or case change, so callers
			// compare it against the exact stored text.
			codeFlag=dbm.executeQueryString("select paravalue from CFG_DICTIONARYPARA where paratypename='autocode' and paraname='维护编号是否可输'");
			if(codeFlag==null){
				codeFlag="false";
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error(e.getMessage());
			throw e;		
		}
		return codeFlag;	}
	
}
