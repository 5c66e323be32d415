/*
 * Turns one XML task record into a list of SQL insert statements that create either a defect row
 * or a requirement row, plus one row per custom attribute and a row linking the new id to the
 * record's trid. The two public builders read the TaskSche attributes, look up the record-info id,
 * and fetch a field map from GetCRRecordFile that translates each incoming attribute name into a
 * target field code. Each mapped attribute fills a BugVO or ChangeVO; user, department and project
 * names are resolved to ids by lookup queries that run at once, and a result of 0 aborts with an
 * exception. The insert statements themselves are only collected and returned, never executed
 * here.
 */
package com.galnevia.linkalm.ucm;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.wbs.bug.vo.BugVO;
import com.galnevia.process.wbs.change.vo.ChangeVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.dom4j.Document;
import org.dom4j.Element;

/**
 * Holds no state: every method receives the DBManager it queries, so nothing carries over between
 * calls.
 */
public class ObjectUtil {
	public ObjectUtil() {

	}
	/**
	 * 转义SQL字符串中的单引号
	 * @param value
	 * @return
	 */
	private String escapeSql(String value){
		// Doubling each single quote keeps the text inside a SQL string literal, e.g. O'Neil
		// becomes O''Neil; null is returned unchanged.
		return value == null ? null : value.replace("'", "''");
	}
	/**
	 * 通过登录名获取用户ID
	 * @param dbm
	 * @param loginname
	 * @return
	 * @throws Exception
	 */
	private int getUserID(DBManager dbm,String loginname) throws Exception{
		int userID = 0;
		StringBuffer sql = new StringBuffer();
		// The login name is quoted and escaped; delflag=0 keeps only rows whose delflag is 0, the
		// same value the inserts below write for new rows.
		sql.append("select userid from org_userinfo where delflag=0 and loginname='")
		.append(escapeSql(loginname)).append("'");
		// Callers treat a result of 0 as meaning the user does not exist and throw.
		userID =dbm.executeQueryInt(sql.toString());
		return userID;
	}
	/**
	 * 通过部门名称获取部门ID
	 * @param dbm
	 * @param departmentname
	 * @return
	 * @throws Exception
	 */
	private int getDepartmentID(DBManager dbm,String departmentname) throws Exception{
		int departmentid = 0;
		StringBuffer sql = new StringBuffer();
		// rownum=1 is Oracle's row limit, so when several live departments share a name only the
		// first row returned is used.
		sql.append("select departmentid from dpt_department where delflag=0 ")
		.append("and departmentname='")
		.append(escapeSql(departmentname)).append("' and rownum=1");
		departmentid =dbm.executeQueryInt(sql.toString());
		return departmentid;
	}
	/**
	 * 通过类型名称获取类型ID
	 * @param dbm
	 * @param product
	 * @param recordtype
	 * @return
	 * @throws Exception
	 */
	private int getBugtypeID(DBManager dbm,String product,String recordtype) throws Exception{
		int bugtypeid = 0;
		StringBuffer sql = new StringBuffer();
		// recordtype is appended without quotes and so must be numeric text, while product is
		// quoted and matched against classname.
		sql.append("select classid from workprocess where delflag=0 ")
		.append("and objectid=").append(recordtype)
		.append(" and classname='").append(escapeSql(product)).append("'");
		bugtypeid =dbm.executeQueryInt(sql.toString());
		return bugtypeid;
	}
	/**
	 * 获取对象的第一个类型ID
	 * @param dbm
	 * @param recordtype
	 * @return
	 * @throws Exception
	 */
	private int getObjecttypeID(DBManager dbm,String recordtype) throws Exception{
		int bugtypeid = 0;
		StringBuffer sql = new StringBuffer();
		// No classname filter and no ordering, so this yields the classid of whichever matching
		// workprocess row the database returns first.
		sql.append("select classid from workprocess where delflag=0 ")
		.append("and objectid=").append(recordtype)
		.append(" and rownum=1");
		bugtypeid =dbm.executeQueryInt(sql.toString());
		return bugtypeid;
	}
	/**
	 * 通过类型ID获取默认状态ID
	 * @param dbm
	 * @param bugtypeid
	 * @param recordtype
	 * @return
	 * @throws Exception
	 */
	private int getdefaultstatID(DBManager dbm,int bugtypeid,String recordtype) throws Exception{
		int bugstatusid = 0;
		StringBuffer sql = new StringBuffer();
		// The default status is looked up for the exact object type and class pair; it becomes the
		// initial status of the new row.
		sql.append("select defaultstatid from workprocess where delflag=0 ")
		.append("and objectid=").append(recordtype)
		.append(" and classid=").append(bugtypeid);
		bugstatusid =dbm.executeQueryInt(sql.toString());
		return bugstatusid;
	}
	/**
	 * 通过项目编码获取ID
	 * @param dbm
	 * @param projectcode
	 * @return
	 * @throws Exception
	 */
	private int getProjectID(DBManager dbm,String projectcode) throws Exception{
		int projectid = 0;
		StringBuffer sql = new StringBuffer();
		// The project code is quoted and escaped, and only the first matching live project is
		// taken.
		sql.append("select projectid from pj_baseinfo where delflag=0 ")
		.append("and projectcode='")
		.append(escapeSql(projectcode)).append("' and rownum=1");
		projectid =dbm.executeQueryInt(sql.toString());
		return projectid;
	}
	/**
	 * 生成插入缺陷的SQL
	 * @param dbm
	 * @param bug
	 * @return
	 * @throws Exception
	 */
	private String insertBUGsql(DBManager dbm,BugVO bug) throws Exception{
		StringBuffer strBuf = new StringBuffer();
		// The column list and the values must stay in the same order; both hold 31 entries.
		// Numbers and DateUtil.convertDate results are appended without added quotes, while text
		// values get surrounding quotes; delflag is always written as 0.
		strBuf.append("insert into dmd_bug(bugid,projectid,departid,bugcode,name,description,")
		.append("bugtype,status,owner,assignuserid,severity,priority,")
		.append("crtuserid,crtdate,reqstartdate,reqenddate,reqworktime,")
		.append("planstartdate,planenddate,planworktime,actualstartdate,")
		.append("actualenddate,actualworktime,completepercent,actualcost,")
		.append("modifyperson,modifydate,delflag,product,version,module")
		.append(") values(").append(bug.getBugid())
		.append(",").append(bug.getProjectid())
		.append(",").append(bug.getDepartid())
		.append(",").append("'").append(bug.getBugcode()).append("'")
		.append(",").append("'").append(escapeSql(bug.getName())).append("'")
		.append(",").append("'").append(escapeSql(bug.getDescription())).append("'")
		.append(",").append(bug.getBugtype())
		.append(",").append(bug.getStatus())
		.append(",").append(bug.getOwner())
		.append(",").append(bug.getAssignuserid())
		.append(",").append(bug.getSeverity())
		.append(",").append(bug.getPriority())
		.append(",").append(bug.getCrtuserid())
		.append(",").append(DateUtil.convertDate(bug.getCrtdate()))
		.append(",").append(DateUtil.convertDate(bug.getReqstartdate()))
		.append(",").append(DateUtil.convertDate(bug.getReqenddate()))
		.append(",").append(bug.getReqworktime())
		.append(",").append(DateUtil.convertDate(escapeSql(bug.getPlanstartdate())))
		.append(",").append(DateUtil.convertDate(escapeSql(bug.getPlanenddate())))
		.append(",").append(bug.getPlanworktime())
		.append(",").append(DateUtil.convertDate(bug.getActualstartdate()))
		.append(",").append(DateUtil.convertDate(bug.getActualenddate()))
		.append(",").append(bug.getActualworktime())
		.append(",").append(bug.getCompletepercent())
		.append(",").append(bug.getActualcost())
		.append(",").append(bug.getModifyperson())
		.append(",").append(DateUtil.convertDate(bug.getModifydate()))
		.append(",").append(0)
		.append(",").append("'").append(bug.getProduct()).append("'")
		.append(",").append("'").append(bug.getVersion()).append("'")
		.append(",").append("'").append(bug.getModule()).append("'")
		.append(")");
		return strBuf.toString();
	}
	/**
	 * Overload of the public insertChangesql that takes a filled ChangeVO. Its 44 values match the
	 * 44 listed columns in order. approvaldate always gets DateUtil.convertDate(""), and
	 * recordpersonid and recorddate reuse the modify person and modify date.
	 */
	private String insertChangesql(DBManager dbm,ChangeVO changevo) throws Exception{
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("insert into pj_change(projectid,changeid,importchange,changename,changereason,changestatus")
		.append(",identifydate,identifyperson,changetype,changepriority,description,changephase,completedate")
		.append(",assessperson,changeresponse,approvaldate,functioncode")
		.append(",planworkload,planworktime,actualworkload,actualworktime,improvement,modifyperson,delflag,modifydate,changenumber")
		.append(",planstartdate,planenddate,actualstartdate,actualenddate,actualcost,principalid,severity,evaluation,remark,recordpersonid,recorddate")
		.append(",owner,departid,reqstartdate,reqenddate,grp,funcpnum,initialreq")
		.append(") values(").append(changevo.getProjectID())
		.append(",").append(changevo.getChangeID())
		.append(",").append(changevo.getImportChange())
		.append(",").append("'").append(escapeSql(changevo.getChangeName())).append("'")
		.append(",").append(changevo.getChangeReason())
		.append(",").append(changevo.getChangeStatus())
		.append(",").append(DateUtil.convertDate(changevo.getIdentifyDate()))
		.append(",").append(changevo.getIdentifyPerson())
		.append(",").append(changevo.getChangeType())
		.append(",").append(changevo.getChangepriority())
		.append(",").append("'").append(escapeSql(changevo.getDescription())).append("'")
		.append(",").append(changevo.getChangphase())
		.append(",").append(DateUtil.convertDate(changevo.getCompletedate()))
		.append(",").append("'").append(changevo.getAssessperson()).append("'")
		.append(",").append("'").append(changevo.getChangeresponse()).append("'")
		.append(",").append(DateUtil.convertDate(""))
		.append(",").append("'").append(changevo.getFunctioncode()).append("'")
		.append(",").append(changevo.getPlanWorkLoad())
		.append(",").append(changevo.getPlanWorkTime())
		.append(",").append(changevo.getActualWorkLoad())
		.append(",").append(changevo.getActualWorkTime())
		.append(",").append("'").append(changevo.getImprovement()).append("'")
		.append(",").append(changevo.getModifyPerson())
		.append(",").append(0)
		.append(",").append(DateUtil.convertDate(changevo.getModifyDate()))
		.append(",").append("'").append(changevo.getChangeNumber()).append("'")
		.append(",").append(DateUtil.convertDate(escapeSql(changevo.getPlanstartdate())))
		.append(",").append(DateUtil.convertDate(escapeSql(changevo.getPlanenddate())))
		.append(",").append(DateUtil.convertDate(changevo.getActualstartdate()))
		.append(",").append(DateUtil.convertDate(changevo.getActualenddate()))
		.append(",").append(changevo.getActualcost())
		.append(",").append(changevo.getPrincipalId())
		.append(",").append(changevo.getSeverity())
		.append(",").append("'").append(changevo.getEvaluation()).append("'")
		.append(",").append("'").append(changevo.getRemark()).append("'")
		.append(",").append(changevo.getModifyPerson())
		.append(",").append(DateUtil.convertDate(changevo.getModifyDate()))
		.append(",").append(changevo.getOwner())
		.append(",").append(changevo.getDepartmentID())
		.append(",").append(DateUtil.convertDate(changevo.getReqstartdate()))
		.append(",").append(DateUtil.convertDate(changevo.getReqenddate()))
		.append(",").append(changevo.getGrp())
		.append(",").append(changevo.getFuncpnum())
		.append(",").append(changevo.getInitialreq())
		.append(")");
		return strBuf.toString();
	}
	/**
	 * Builds the statements for one defect, using the caller's bugid as the row key, the bug code
	 * and the objectid of custom attribute rows. The returned list holds the custom attribute
	 * inserts in attribute order, then the dmd_bug insert, then the bug_UCMINFO link. If Attrs has
	 * no child elements, the list comes back empty and no defect row is built.
	 */
	public ArrayList insertBugsql(DBManager dbm,Document doc,int bugid) throws Exception{
		ArrayList sqlArray = new ArrayList();
		Element root = doc.getRootElement();
		// The document must hold a TaskSche with trid, recordtype, dbname and objecttype
		// attributes; otherwise selectSingleNode or attributeValue returns null and the
		// dereferences below throw NullPointerException.
		Element record = (Element) root.selectSingleNode("//TaskScheInfo/TaskSches/TaskSche");
		String recordid = record.attributeValue("trid").toString();
		String recordtype = record.attributeValue("recordtype").toString();
		String dbname = record.attributeValue("dbname").toString();
		String objecttype = record.attributeValue("objecttype").toString();
		// This record-info id selects the field map below and is stored in the recordtype column
		// of the link row.
		int ucm_recordinfoid = dbm.executeQueryInt("select id from ucm_recordinfo where dbname='" + escapeSql(dbname) + "' and recordtype='" + escapeSql(recordtype) + "'");
		List attrList = ((Element)root.selectSingleNode("//TaskScheInfo/TaskSches/TaskSche/Attrs")).elements();
		// One timestamp serves as both the creation date and the modification date of the defect.
		String modifydate = DateUtil.getTimeNow(new Date());
		int userID = 0;
		int classID = 0;
		int statusID = 0;
		BugVO bug = new BugVO();
		// The department stays 0 unless a DEPARTMENT attribute resolves to an id.
		bug.setDepartid(0);
		HashMap recordfld = new HashMap();
        GetCRRecordFile getRecord = new GetCRRecordFile();
        // The map keys are incoming attribute names and its values are field codes; attributes
        // whose name is not a key are skipped by the check below.
        recordfld = getRecord.getFldCollator(dbm,objecttype,String.valueOf(ucm_recordinfoid));
    	if (root!=null && attrList.size()>0){
    		for(int i=0;i<attrList.size();i++){
        		Element attr = (Element)attrList.get(i);
        		if (!recordfld.containsKey(attr.attributeValue("name"))) continue;
        		String tmpAttr = recordfld.get(attr.attributeValue("name")).toString();
        		if (tmpAttr.equals("BUGNAME")) {
        			bug.setName(attr.getText());
        		}
        		if (tmpAttr.equals("OWNER")) {
        			// Unlike ASSIGNUSER, an owner is always looked up, even when its text is
        			// empty, and any unresolved name aborts the whole record.
        			userID = this.getUserID(dbm,attr.getText());
        			if (userID==0){
        				throw new Exception("缺陷所有者用户:" + attr.getText() + "在系统中不存在");
        			}
        			bug.setOwner(userID);
        		}
        		if (tmpAttr.equals("ASSIGNUSER")) {
        			// An empty assignee is allowed and leaves assignuserid unset on the BugVO.
        			if (!attr.getText().equals("")){
        				userID = this.getUserID(dbm,attr.getText());
            			if (userID==0){
            				throw new Exception("用户:" + attr.getText() + "在系统中不存在");
            			}
            			bug.setAssignuserid(userID);
        			}
        		}
        		if (tmpAttr.equals("PLANSTARTDATE")) {
        			bug.setPlanstartdate(attr.getText());
        		}
        		if (tmpAttr.equals("PLANENDDATE")) {
        			bug.setPlanenddate(attr.getText());
        		}
        		if (tmpAttr.equals("BUGTYPE")) {
        			// The attribute's text is ignored; the class is the first workprocess class
        			// for object type 90, and these values are set again after the loop in any
        			// case.
        			classID = this.getObjecttypeID(dbm,"90");
        			statusID = this.getdefaultstatID(dbm,classID,"90");
        			bug.setBugtype(classID);
        			bug.setStatus(statusID);
        		}
        		if (tmpAttr.equals("DESCRIPTION")) {
        			bug.setDescription(attr.getText());
        		}
        		if (tmpAttr.equals("DEPARTMENT")) {
        			int departmentid = this.getDepartmentID(dbm,attr.getText());
        			if (departmentid==0){
        				throw new Exception("隶属部门:" + attr.getText() + "在系统中不存在");
        			}
        			bug.setDepartid(departmentid);
        		}
        		// A field code such as Attr_12 marks a custom field: substring(0,4) gives Attr and
        		// substring(5) gives 12, the charac id, so the fifth character is skipped. The
        		// length check keeps substring(0,4) in range.
        		if (tmpAttr.length()>4) {
        			if (tmpAttr.substring(0,4).equals("Attr")){
        				//字段为自定义字段
        				StringBuffer sqlBuf1 = new StringBuffer();
        				// One obj_charac row is made for each custom attribute, tagged with module
        				// BUG and the bug id written as a quoted string; only the value is
        				// escaped.
        				sqlBuf1.append("insert into obj_charac(modulename,objectid,characid,stringvalue)")
        				.append("values('BUG','")
        				.append(bugid).append("','")
        				.append(tmpAttr.substring(5)).append("','")
        				.append(escapeSql(attr.getText())).append("')");
        				sqlArray.add(sqlBuf1.toString());
        			}
        		}
        	}
        	bug.setBugid(bugid);
        	// After the loop, the class and its default status are always taken from object type
        	// 90, whatever BUGTYPE supplied, and a missing class aborts the record.
        	classID = this.getObjecttypeID(dbm,"90");
			if (classID==0){
				throw new Exception("缺陷类型在系统中不存在");
			}
			bug.setBugtype(classID);
			statusID = this.getdefaultstatID(dbm,classID,"90");
			bug.setStatus(statusID);
			// The name is checked after the loop, so it does not matter where BUGNAME appears
			// among the attributes.
			if (bug.getName()==null || bug.getName().equals("")){
				throw new Exception("缺陷名称不能为空");
			}
			if (bug.getBugtype()==0){
				throw new Exception("缺陷类型不存在");
			}
			// The remaining fields get fixed defaults: zero for numbers, empty text for dates,
			// user 1 as creator and modifier, and the id as text for the bug code, e.g. bugid 57
			// gives bugcode 57.
			bug.setSeverity(0);
			bug.setPriority(0);
			bug.setBugcode(bugid + "");
			bug.setProjectid(0);
			bug.setReqstartdate("");
			bug.setReqenddate("");
			bug.setReqworktime(0D);
			bug.setPlanworktime(0D);
			bug.setCompletepercent(0D);
			bug.setActualstartdate("");
			bug.setActualenddate("");
			bug.setActualworktime(0D);
			bug.setActualcost(0D);
			bug.setBugid(bugid);
			bug.setModifydate(modifydate);
			bug.setModifyperson(1);
			bug.setCrtuserid(1);
			bug.setCrtdate(modifydate);
			bug.setRemark("");
			bug.setProduct("");
			bug.setVersion("");
			bug.setModule("");
			
			// The defect insert comes after the custom attribute inserts in the list, and the link
			// row is added last.
			sqlArray.add(this.insertBUGsql(dbm,bug));
			//插入缺陷与UCM中间表
			StringBuffer sqlbuf1 = new StringBuffer();
			// The link row ties the bug id to the record's trid and to the record-info id.
			sqlbuf1.append("insert into bug_UCMINFO (BUGID,UCMCODE,recordtype) values (")
			.append(bugid).append(",'")
			.append(escapeSql(recordid)).append("',").append(ucm_recordinfoid).append(")");
			
			sqlArray.add(sqlbuf1.toString());
    	}
        return sqlArray;
	}
	/**
	 * 生成插入需求到PJ_CHANGE表的SQL
	 * @param dbm
	 * @param doc
	 * @param requireid
	 * @return
	 * @throws Exception
	 */
	public ArrayList insertChangesql(DBManager dbm,Document doc,int requireid) throws Exception{
		ArrayList sqlArray = new ArrayList();
		Element root = doc.getRootElement();
		Element record = (Element) root.selectSingleNode("//TaskScheInfo/TaskSches/TaskSche");
		String recordid = record.attributeValue("trid").toString();
		String recordtype = record.attributeValue("recordtype").toString();
		String dbname = record.attributeValue("dbname").toString();
		String objecttype = record.attributeValue("objecttype").toString();
		int ucm_recordinfoid = dbm.executeQueryInt("select id from ucm_recordinfo where dbname='" + escapeSql(dbname) + "' and recordtype='" + escapeSql(recordtype) + "'");
		List attrList = ((Element)root.selectSingleNode("//TaskScheInfo/TaskSches/TaskSche/Attrs")).elements();
		String modifydate = DateUtil.getTimeNow(new Date());
		int userID = 0;
		int projectid = 0;
		int classID = 0;
		int statusID = 0;
		ChangeVO changevo = new ChangeVO();
		// These defaults hold unless MODIFYPERSON or PROJECTCODE attributes replace them. The
		// modifier is also written as recordpersonid.
		changevo.setModifyDate(modifydate);
		changevo.setModifyPerson(1);
		changevo.setProjectID(0);
		//设置类型为需求
		classID = this.getObjecttypeID(dbm,"11");
		if (classID==0){
			throw new Exception("需求类型在系统中不存在");
		}
		// The class id goes into the changereason column and the default status into changestatus.
		changevo.setChangeReason(classID);
		statusID = this.getdefaultstatID(dbm,classID,"11");
		changevo.setChangeStatus(statusID);
    	HashMap recordfld = new HashMap();
        GetCRRecordFile getRecord = new GetCRRecordFile();
        recordfld = getRecord.getFldCollator(dbm,objecttype,String.valueOf(ucm_recordinfoid));
    	if (root!=null && attrList.size()>0){
    		for(int i=0;i<attrList.size();i++){
        		Element attr = (Element)attrList.get(i);
        		if (!recordfld.containsKey(attr.attributeValue("name"))) continue;
        		String tmpAttr = recordfld.get(attr.attributeValue("name")).toString();
        		if (tmpAttr.equals("CHANGENAME")) {
        			changevo.setChangeName(attr.getText());
        		}
        		if (tmpAttr.equals("OWNER")) {
        			// The owner is looked up even when its text is empty, and an unresolved name
        			// aborts the whole record.
        			userID = this.getUserID(dbm,attr.getText());
        			if (userID==0){
        				throw new Exception("需求所有者用户:" + attr.getText() + "在系统中不存在");
        			}
        			changevo.setOwner(userID);
        		}
        		if (tmpAttr.equals("MODIFYPERSON")) {
        			userID = this.getUserID(dbm,attr.getText());
        			if (userID==0){
        				throw new Exception("需求创建用户:" + attr.getText() + "在系统中不存在");
        			}
        			changevo.setModifyPerson(userID);
        		}
        		// Without a PROJECTCODE attribute the project id stays 0.
        		if (tmpAttr.equals("PROJECTCODE")) {
        			projectid = this.getProjectID(dbm,attr.getText());
        			if (projectid==0){
        				throw new Exception("需求归属对象:" + attr.getText() + "在系统中不存在");
        			}
        			changevo.setProjectID(projectid);
        		}
        		if (tmpAttr.equals("ASSIGNUSER")) {
        			// An empty assignee is allowed and leaves principalId unset.
        			if (!attr.getText().equals("")){
        				userID = this.getUserID(dbm,attr.getText());
            			if (userID==0){
            				throw new Exception("用户:" + attr.getText() + "在系统中不存在");
            			}
            			changevo.setPrincipalId(userID);
        			}
        		}
        		if (tmpAttr.equals("PLANSTARTDATE")) {
        			changevo.setPlanstartdate(attr.getText());
        		}
        		if (tmpAttr.equals("PLANENDDATE")) {
        			changevo.setPlanenddate(attr.getText());
        		}
        		// The attribute's text is ignored. The type lookup is run again and the status
        		// uses the classID found before the loop, so both values match the defaults
        		// already set.
        		if (tmpAttr.equals("CHANGETYPE")) {
        			int objectTypeID = this.getObjecttypeID(dbm,"11");
        			int defaultStatID = this.getdefaultstatID(dbm,classID,"11");
        			changevo.setChangeReason(objectTypeID);
        			changevo.setChangeStatus(defaultStatID);
        		}
        		if (tmpAttr.equals("DESCRIPTION")) {
        			changevo.setDescription(attr.getText());
        		}
        		if (tmpAttr.equals("DEPARTMENT")) {
        			int departmentid = this.getDepartmentID(dbm,attr.getText());
        			if (departmentid==0){
        				throw new Exception("隶属部门:" + attr.getText() + "在系统中不存在");
        			}
        			changevo.setDepartmentID(departmentid);
        		}
        		if (tmpAttr.length()>4) {
        			if (tmpAttr.substring(0,4).equals("Attr")){
        				//字段为自定义字段
        				StringBuffer sqlBuf1 = new StringBuffer();
        				// Custom rows are tagged with module CHANGE and the requirement id; the
        				// field code is parsed as in insertBugsql, so Attr_12 gives charac id 12.
        				sqlBuf1.append("insert into obj_charac(modulename,objectid,characid,stringvalue)")
        				.append("values('CHANGE','")
        				.append(requireid).append("','")
        				.append(tmpAttr.substring(5)).append("','")
        				.append(escapeSql(attr.getText())).append("')");
        				sqlArray.add(sqlBuf1.toString());
        			}
        		}
        	}
    		// The checks run after the loop, so attribute order does not matter. The change number
    		// below is the id as text, e.g. 301 gives 301.
    		changevo.setChangeID(requireid);
			if (changevo.getChangeName()==null || changevo.getChangeName().equals("")){
				throw new Exception("需求名称不能为空");
			}
			if (changevo.getChangeReason()==0){
				throw new Exception("需求类型不存在");
			}
			changevo.setSeverity(0);
			changevo.setChangeNumber(requireid + "");
			changevo.setReqstartdate("");
			changevo.setReqenddate("");
			changevo.setActualstartdate("");
			changevo.setActualenddate("");
			changevo.setActualcost(0D);
			changevo.setRemark("");
			// The pj_change insert follows the custom attribute rows, and the change_UCMINFO link
			// row, holding the id, the trid and the record-info id, comes last.
			sqlArray.add(this.insertChangesql(dbm,changevo));
			//插入需求与UCM中间表
			StringBuffer sqlbuf1 = new StringBuffer();
			sqlbuf1.append("insert into change_UCMINFO (objectID,UCMCODE,recordtype) values (")
			.append(requireid).append(",'")
			.append(escapeSql(recordid)).append("',").append(ucm_recordinfoid).append(")");
			sqlArray.add(sqlbuf1.toString());
    	}
        return sqlArray;
	}

}
