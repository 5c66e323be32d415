/*
 * Keeps a local task, or a bug record, in step with a remote UCM service reached through the
 * inherited proxy. To dispatch, getDispatchInfo loads and checks the record into instance fields
 * and objectmap. prepare then builds GB2312 XML into sendobj, sendInfo stores the reply in
 * recvobj, and isSuccess or getReturnInfo read that reply. To pull changes, getUpdateList parses
 * reported schedules, updateObj turns each into SQL queued in sqllist through unlink, link and
 * upt, and updateFinish acknowledges the ids. Attribute lists are synced by getLinkAttrList, then
 * updateLinkAttr for each attribute, then finishupdateLinkAttr.
 */
package com.galnevia.linkalm.ucm;

import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.Tools;
import com.galnevia.business.utils.XMLUtils;
import com.galnevia.linkalm.LifeCycleLinkAdapter;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.jdom.Document;
import org.jdom.Element;

public class LinkUCMAdapter extends LifeCycleLinkAdapter {
	/**
	 * Outgoing payload handed to the proxy: the XML built by either prepare overload, or the id
	 * string set by prepareSyncSchedule.
	 */
	protected Object sendobj;
	/**
	 * Last reply from the proxy. isSuccess, getErrMsg, getReturnInfo, getUptList and
	 * getLinkAttrList all parse its toString() as XML.
	 */
	protected Object recvobj;
	/**
	 * Set by getSyncID and copied into sendobj by prepareSyncSchedule.
	 */
	private String syncid;

	/**
	 * These defaults are empty strings so the checks in getDispatchInfo work even when its query
	 * finds no row. For example, an unset contact has length 0 and yields the "no person in
	 * charge" message.
	 */
	private String projectname = "";
	private String projectcode = "";
	private String taskid = "";
	private String taskname = "";
	private String taskdesc = "";
	private String contact = "";
	private String creator = "";
	/**
	 * Holds the UCM reference codes, dbname and recordtype for tasks, or the bug columns under
	 * lowercase keys for bugs. Nothing here clears it, so keys from earlier calls on the same
	 * instance stay and are read by prepare.
	 */
	private HashMap objectmap = new HashMap();

	/**
	 * Only its charcList is used here: getCharac fills it and both prepare overloads read it for
	 * "Attr." fields.
	 */
	private LinkUCMVO taskvo = new LinkUCMVO();

	/**
	 * getDispatchInfo always sets the plan dates. The actual dates are set only when their column
	 * is non-empty and are never reset, so values from an earlier task can remain.
	 */
	private Date planstartdate;
	private Date planenddate;
	private Date actualstartdate;
	private Date actualenddate;

	/**
	 * Filled by getUpdateList and walked by updateFinish, so getUpdateList must run first.
	 */
	private List uptlist = null;
	/**
	 * Status name to percent text, loaded by getStatCollator only in percent mode 2 and never
	 * cleared.
	 */
	private HashMap statcpHM = new HashMap();

	/**
	 * Shared by all instances. It is only used to parse, build and serialize documents.
	 */
	private static XMLUtils xml = new XMLUtils();

	/**
	 * Stays null until the first updateLinkAttr call loads it. Each name that UCM still reports is
	 * removed, so whatever remains is deleted by finishupdateLinkAttr.
	 */
	private HashMap characList = null;

	public LinkUCMAdapter() {
	}

	/**
	 * Pairs with init. Every query below needs the connection that init opened.
	 */
	public void destroy() {
		dbm.closeConnection();
	}

	public void init() throws Exception {
		dbm.newConnection();
	}

	// 单引号转义，用于拼接到SQL字符串常量中
	private String escapeSql(String value) {
		// Doubles each single quote, e.g. it's becomes it''s. A null passes through, and
		// StringBuffer.append then writes the text null.
		return value == null ? null : value.replace("'", "''");
	}

	// 任务ID为数值，规范为数字串后用于拼接SQL
	private String toTaskId(String vpid) {
		// Round-trips through long, so "0042" becomes "42". Non-numeric or null input throws
		// NumberFormatException and aborts the caller before any SQL is queued.
		return String.valueOf(Long.parseLong(vpid));
	}

	/**
	 * True when tk_ucminfo already holds a row for the task. A failed query is only logged, so it
	 * reads as not dispatched.
	 */
	private boolean hasDispatch(int taskid) throws Exception {
		boolean flag = false;

		// 已分派的任务不允许重复分派
		StringBuffer sql = new StringBuffer();
		sql.append("select count(m.taskid) CHILD");
		sql.append(" from tk_ucminfo m");
		sql.append(" where m.taskid=").append(taskid);
		log.debug(sql.toString());

		try {
			Vector rs = dbm.executeQueryVector3(sql.toString());
			for(Iterator iter = rs.iterator(); iter.hasNext(); ) {
				Hashtable ht = (Hashtable)iter.next();
				flag = (Integer.parseInt(ht.get("CHILD").toString()) > 0);
			}
		} catch(Exception e) {
			log.error(sql.toString());
			log.error(e.getMessage());
		}

		return flag;
	}

	/**
	 * True when any non-deleted task names this one as its parent. As with hasDispatch, a query
	 * error yields false.
	 */
	private boolean hasChild(int taskid) throws Exception {
		boolean flag = false;

		// 父任务不允许分配
		StringBuffer sql = new StringBuffer();
		sql.append("select count(m.taskid) CHILD");
		sql.append(" from tk_baseinfo m");
		sql.append(" where m.delflag = 0 and m.parenttaskid=").append(taskid);
		log.debug(sql.toString());

		try {
			Vector rs = dbm.executeQueryVector3(sql.toString());
			for(Iterator iter = rs.iterator(); iter.hasNext(); ) {
				Hashtable ht = (Hashtable)iter.next();
				flag = (Integer.parseInt(ht.get("CHILD").toString()) > 0);
			}
		} catch(Exception e) {
			log.error(sql.toString());
			log.error(e.getMessage());
		}

		return flag;
	}

	/**
	 * Replaces charcList with a fresh map so values from a previous task do not carry over. Keys
	 * are the characid strings that prepare looks up after stripping "Attr.". On a query error the
	 * map stays empty.
	 */
	private void getCharac(int taskid) throws Exception {
		taskvo.charcList = new HashMap();

		// 特征取值
		StringBuffer sql = new StringBuffer();
		sql.append("select characid, stringvalue");
		sql.append(" from tk_taskcharac");
		sql.append(" where taskid=").append(taskid);
		log.debug(sql.toString());

		try {
			Vector rs = dbm.executeQueryVector3(sql.toString());
			for(Iterator iter = rs.iterator(); iter.hasNext(); ) {
				Hashtable ht = (Hashtable)iter.next();
				LinkAttrVO obj = new LinkAttrVO();
				obj.name = ht.get("CHARACID").toString();
				obj.value = ht.get("STRINGVALUE").toString();

				taskvo.charcList.put(obj.name, obj);
			}
		} catch(Exception e) {
			log.error(sql.toString());
			log.error(e.getMessage());
		}
	}

	/**
	 * Same as the task version, but reads obj_charac rows matched by numeric object id and by
	 * module name. The objectid argument is placed inside quotes as the module name.
	 */
	private void getCharac(int id, String objectid) throws Exception {
		taskvo.charcList = new HashMap();

		// 特征取值
		StringBuffer sql = new StringBuffer();
		sql.append("select characid, stringvalue");
		sql.append(" from obj_charac");
		sql.append(" where objectid=").append(id).append(" and modulename ='" + objectid + "'");
		log.debug(sql.toString());

		try {
			Vector rs = dbm.executeQueryVector3(sql.toString());
			for(Iterator iter = rs.iterator(); iter.hasNext(); ) {
				Hashtable ht = (Hashtable)iter.next();
				LinkAttrVO obj = new LinkAttrVO();
				obj.name = ht.get("CHARACID").toString();
				obj.value = ht.get("STRINGVALUE").toString();

				taskvo.charcList.put(obj.name, obj);
			}
		} catch(Exception e) {
			log.error(sql.toString());
			log.error(e.getMessage());
		}
	}

	
	/**
	 * Returns "" when the task may be dispatched, otherwise a message. Every field that prepare
	 * sends is loaded as a side effect. The scalar subqueries pull the project, the creator's
	 * login for operator, and the UCM code of the originating bug (original=90) or change
	 * (original=2).
	 */
	public String getDispatchInfo(int taskid) throws Exception {
		StringBuffer sql = new StringBuffer();
		sql.append("select m.taskname, NVL((select u.loginname from org_userinfo u where u.userid = m.inchargepersonid), '') contact");
		sql.append(", m.taskid, m.description, m.planstartdate, m.planenddate");
		sql.append(", (select p.projectname from pj_baseinfo p where p.projectid=m.projectid) projectname");
		sql.append(", (select p.projectcode from pj_baseinfo p where p.projectid=m.projectid) projectcode");
		sql.append(", (select NVL(UCMCODE,'') from bug_ucminfo where bugid=(select NVL(originalid,0) from tk_baseinfo where original=90 and taskid=m.taskid)) bugucmcode");
		sql.append(", (select NVL(UCMCODE,'') from change_ucminfo where objectid=(select NVL(originalid,0) from tk_baseinfo where original=2 and taskid=m.taskid)) changeucmcode");
		sql.append(", (select cu.loginname from org_userinfo cu where cu.userid = ").append(operator).append(") CREATOR");
		sql.append(", m.actualstartdate, m.actualenddate,m.original");
		sql.append(" from tk_baseinfo m");
		sql.append(" where m.delflag = 0 and m.taskid=").append(taskid);
		log.debug(sql.toString());

		try {
			Vector rs = dbm.executeQueryVector3(sql.toString());
			for(Iterator iter = rs.iterator(); iter.hasNext(); ) {
				Hashtable ht = (Hashtable)iter.next();
				projectname = ht.get("PROJECTNAME").toString();
				projectcode = ht.get("PROJECTCODE").toString();
				this.taskid = ht.get("TASKID").toString();
				this.taskname = ht.get("TASKNAME").toString();
				this.taskdesc = ht.get("DESCRIPTION").toString();
				this.creator = ht.get("CREATOR").toString();
				this.contact = ht.get("CONTACT").toString();

				// Default times fill in date-only values: plan start gets 08:00:00 and plan end
				// gets 18:00:00 (see getTRDate).
				planstartdate = DateUtil.convertStringToDate(getTRDate(ht.get("PLANSTARTDATE").toString(), " 08:00:00"));
				planenddate = DateUtil.convertStringToDate(getTRDate(ht.get("PLANENDDATE").toString(), " 18:00:00"));

				// toString() runs before the null test, so a missing column would already have
				// thrown. The test that matters is the empty check.
				String ast = ht.get("ACTUALSTARTDATE").toString();
				if(ast != null && !ast.equals(""))
					actualstartdate = DateUtil.convertStringToDate(getTRDate(ast, " 08:00:00"));
				String aet = ht.get("ACTUALENDDATE").toString();
				if(aet != null && !aet.equals(""))
					actualenddate = DateUtil.convertStringToDate(getTRDate(aet, " 18:00:00"));
				String trid=ht.get("ORIGINAL").toString();
				// Resolves the task's record-link id. The record type and the target database name
				// sent in the XML are then read from ucm_recordinfo.
				String recordid = new GetRecordType().getVPrecordtype(dbm,"TK",String.valueOf(taskid));
				String recordtype=dbm.executeQueryString("select RECORDTYPE from ucm_recordinfo where id="+recordid);
				String dbname=dbm.executeQueryString("select dbname from ucm_recordinfo where id="+recordid);
				// Origin 2 stores the change code. Any other origin stores the bug code, even an
				// empty one, and prepare still emits DefectRef for it because only null is
				// skipped.
				if(trid.equals("2")){
					objectmap.put("CHANGEUCMCODE",ht.get("CHANGEUCMCODE").toString());
				}else
					objectmap.put("BUGUCMCODE",ht.get("BUGUCMCODE").toString());	
				objectmap.put("dbname",dbname);
				objectmap.put("recordtype",recordtype);
			}
		} catch(Exception e) {
			// Unlike the helper queries, a failure here is rethrown, so the caller gets the
			// exception instead of a message.
			log.error(sql.toString());
			log.error(e.getMessage());
			throw e;
		}

		// Only one message is produced, checked in this order: missing contact, then summary task,
		// then already dispatched.
		String msg = "";
		if(contact.length() == 0) {
			msg = "项目[" + projectname + "]的任务[" + this.taskname + " ]未设置负责人";
		} else {
			// 当前任务是父任务：错误
			if(hasChild(taskid))
				msg = "项目[" + projectname + "]的任务[" + this.taskname + " ]是摘要任务，不能直接分派";
			else if(hasDispatch(taskid))
				msg = "项目[" + projectname + "]的任务[" + this.taskname + " ]已经分派";
		}


		// Characteristics are loaded only for a task that passed every check.
		if(msg.length() == 0)
			getCharac(taskid);

		return msg;
	}


	/**
	 * 分派任务并返回记录关键人的必要信息
	 *
	 * @param taskid int 任务ID
	 * @param dbname String 数据库字典
	 * @return String 返回空，成功，否则返回失败消息串
	 */
	public String getDispatchInfo(int taskid, String dbname) throws Exception {
		// For "BUG", loads the dmd_bug row and its UCM code into objectmap. "TK" delegates to the
		// single-argument version. For any other value nothing is loaded, but characteristics are
		// still read. A null dbname throws.
		if(dbname.equals("BUG")){
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT bugid,bugcode,name,PLANSTARTDATE,planenddate,ACTUALSTARTDATE,ACTUALENDDATE")
			.append(",( select loginname from org_userinfo where userid=dmd_bug.OWNER) ownerName")
			.append(",( select loginname from org_userinfo where userid=dmd_bug.assignuserID) assignuserName")
			.append(",((select classname from workprocess where delflag=0 and objectid=90 and classid=dmd_bug .BUGTYPE)) classname")
			.append(" FROM dmd_bug where bugid="+taskid);
			log.debug(sql.toString());
			try{
				Vector rs = dbm.executeQueryVector3(sql.toString());
				for(Iterator iter = rs.iterator(); iter.hasNext(); ) {
					Hashtable ht = (Hashtable)iter.next();
					objectmap.put("id",ht.get("BUGID").toString());
					objectmap.put("bugcode",ht.get("BUGCODE").toString());
					objectmap.put("name",ht.get("NAME").toString());
					objectmap.put("planstartdate",ht.get("PLANSTARTDATE").toString());
					objectmap.put("planenddate",ht.get("PLANENDDATE").toString());
					objectmap.put("actualstartdate",ht.get("ACTUALSTARTDATE").toString());
					objectmap.put("actualenddate",ht.get("ACTUALENDDATE").toString());
					objectmap.put("owner",ht.get("OWNERNAME").toString());
					objectmap.put("assignuser",ht.get("ASSIGNUSERNAME").toString());
					// Runs once per returned row. A missing bug_ucminfo row leaves whatever
					// executeQueryString returns in trid.
					String trid=dbm.executeQueryString("select UCMCODE from bug_UCMINFO where bugid="+taskid);
					objectmap.put("trid",trid);
				}
			}catch(Exception e){
				log.error(sql.toString());
				log.error(e.getMessage());
				throw e;
			}
		}
		else if(dbname.equals("TK")){
			return getDispatchInfo(taskid);			
		}
		// Nothing on this path sets a message, so the result is always "" and getCharac always
		// runs.
		String msg = "";

		if(msg.length() == 0)
			getCharac(taskid,dbname);
		return msg;
	}

	/**
	 * A value of up to 10 characters (date only) gets the default time appended. A value whose
	 * time part is exactly " 00:00:00" or " 23:59:59" has it replaced. For example, a 21-character
	 * value ending " 00:00:00.0" becomes its first 10 characters plus the default, which also
	 * drops the ".0". Other times are kept whole. Lengths 11 to 18 make substring(10, 19) throw.
	 */
	private String getTRDate(String date, String defaulttime) {
		String ret = date;

		if(ret.length() <= 10)
			ret += defaulttime;
		else if(ret.substring(10, 19).equals(" 00:00:00"))
			ret = ret.substring(0, 10) + defaulttime;
		else if(ret.substring(10, 19).equals(" 23:59:59"))
			ret = ret.substring(0, 10) + defaulttime;

		System.out.println("convert:" + ret);

		return ret;
	}

	/**
	 * Reads the retmsg attribute of the reply's ErrMsg element. Any failure, including a null
	 * reply, is logged and "" is returned.
	 */
	public String getErrMsg() {
		String ret = "";

		try {
			Document doc = xml.createDocument(recvobj.toString());
			Element root = xml.getRootElement(doc);
			Element errmsg = xml.getChild(root, "ErrMsg");
			ret = errmsg.getAttributeValue("retmsg");
		} catch(Exception e) {
			log.fatal(e.getMessage());
		}

		return ret;
	}


	public String getProxyName() {
		return "UCMProxy";
	}


	/**
	 * Starts a new sqllist, so anything queued earlier is discarded. Queued in order:
	 * linkucmstat=1, then per returned task the statements from upt(Object), whose link step sets
	 * linkucmstat=2, then the ucm_plandate refresh. All of them run together in one executeBatch
	 * at the end.
	 */
	public void getReturnInfo(int taskid) throws Exception {
		sqllist = new ArrayList();

		// 分派标志
		StringBuffer sql = new StringBuffer();
		sql.append("update tk_baseinfo set linkucmstat = 1 where taskid=").append(taskid);
		sqllist.add(sql.toString());

		try {
			Document doc = xml.createDocument(recvobj.toString());
			Element root = xml.getRootElement(doc);
			Element tasklist = xml.getChild(root, "TaskSches");
			List tasks = tasklist.getChildren();
			for(Iterator iter = tasks.iterator(); iter.hasNext(); ) {
				Element task = (Element)iter.next();
				LinkUCMVO obj = new LinkUCMVO();
				GetRecordType gtr=new GetRecordType();
				// The vpid is normalized before the record-link lookup and before upt, so every
				// statement uses the same numeric text. The UCM state is mapped to a local status
				// through convertStat.
				obj.vpid = toTaskId(task.getAttributeValue("vpid"));
				String recordlinkid= gtr.getVPrecordtype(dbm,"TK",obj.vpid);
				obj.ucmcode = task.getAttributeValue("trid");
				obj.ucmcontact = task.getAttributeValue("trcontact");
				obj.ucmstat=gtr.convertStat(dbm,task.getAttributeValue("trstate"),"TK",recordlinkid);
				obj.ucmactualstartdate = task.getAttributeValue("tractualstart");
				obj.ucmactualenddate = task.getAttributeValue("tractualend");

				upt(obj);
			}
		} catch(Exception e) {
			log.fatal(e.getMessage());
			throw e;
		}
		new BugImpl().assignBug(dbm,taskid);
		// 按工作日历重算计划工期
		Iterator phaseit = dbm.executeQueryVector3("select projectid,taskid,to_date(to_char(planstartdate,'yyyy-MM-dd'),'yyyy-MM-dd') planstartdate,to_date(to_char(planenddate,'yyyy-MM-dd'),'yyyy-MM-dd') planenddate from tk_baseinfo where delflag=0 and taskid="+this.taskid).iterator();
		Tools tl =new Tools();
		long daynum = 0;

		if(phaseit.hasNext()){
			Hashtable phaseht = (Hashtable)phaseit.next();
			String pid = phaseht.get("PROJECTID").toString();
			String planstart = phaseht.get("PLANSTARTDATE").toString();
			String planend = phaseht.get("PLANENDDATE").toString();
			Date sd = DateUtil.convertStringToDate(planstart+" 00:00:00");			
			Date ed = DateUtil.convertStringToDate(planend+" 00:00:00");	
			// Work days between the plan dates, taken from the project's calendar.
			daynum = tl.getWorkDaysFromCalendar(dbm,sd,ed,Long.parseLong(pid));
			StringBuffer batchSql = new StringBuffer();			
			// The delete is queued before the insert, so the batch leaves one ucm_plandate row per
			// task. If the task row is missing, neither statement is queued.
			sqllist.add("delete  ucm_plandate where taskid="+this.taskid);
			batchSql.append("insert into ucm_plandate(taskid,planstartdate,planenddate,PLANDURATION)").append(
					"select taskid" +
							",to_date(to_char(planstartdate,'yyyy-MM-dd'),'yyyy-MM-dd') planstartdate"+
							",to_date(to_char(planenddate,'yyyy-MM-dd'),'yyyy-MM-dd') planenddate,"+
							+daynum+" PLANDURATION from tk_baseinfo where delflag=0 and taskid="+this.taskid);
			sqllist.add(batchSql.toString());
		}
		dbm.executeBatch(sqllist);
	}
	
	
	/**
	 * 记录关键人的返回信息并更新计划
	 *
	 * @param id int 记录关键人ID
	 * @dbname String 记录关键人类型
	 */
	public void getReturnInfo(int taskid,String dbname) throws Exception {
			// Only tasks have return handling. For other types this does nothing.
			if(dbname.equals("TK")){
				getReturnInfo(taskid);			
			}
	}

	/**
	 * True only when the ErrMsg retno attribute parses to 0. A missing element, a bad number or a
	 * null reply gives false.
	 */
	public boolean isSuccess() {
		boolean isok = false;

		try {
			Document doc = xml.createDocument(recvobj.toString());
			Element root = xml.getRootElement(doc);
			Element errmsg = xml.getChild(root, "ErrMsg");
			int ret = Integer.parseInt(errmsg.getAttributeValue("retno"));
			if(ret == 0)
				isok = true;
			else
				isok = false;
		} catch(Exception e) {
			log.fatal(e.getMessage());
		}

		return isok;
	}

	/**
	 * Parses a fixed skeleton and fills it in. sb is replaced only after serialization succeeds,
	 * so any exception (for example a null plan date) leaves sendobj as the empty skeleton.
	 */
	private void prepare(HashMap fldlinks) {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		sb.append("<TaskList xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TaskList.xsd\" >");
		sb.append("<Tasks>");
		sb.append("</Tasks>");
		sb.append("</TaskList>");

		try {
			Document doc = xml.createDocument(sb.toString());
			Element root = xml.getRootElement(doc);
			Element tasks = xml.getChild(root, "Tasks");
			xml.setAttribute(tasks, "projectcode", this.projectcode);
			xml.setAttribute(tasks, "projectname", this.projectname);
			xml.setAttribute(tasks, "creator", this.creator);

			Element task = xml.createElement("Task");
			xml.setAttribute(task, "id", taskid);

			Element name = xml.createElement("TaskName");
			name.setText(this.taskname);
			xml.addContent(task, name);

			Element desc = xml.createElement("Description");
			desc.setText(this.taskdesc);
			xml.addContent(task, desc);

			Element start = xml.createElement("PlanStart");
			// Plan dates travel as epoch milliseconds, the same form that getDate converts back on
			// return.
			start.setText(String.valueOf(planstartdate.getTime()));
			xml.addContent(task, start);

			Element end = xml.createElement("PlanEnd");
			end.setText(String.valueOf(planenddate.getTime()));
			xml.addContent(task, end);

			Element ucmcontact = xml.createElement("Contact");
			ucmcontact.setText(this.contact);
			xml.addContent(task, ucmcontact);

			Element attrs = xml.createElement("Attrs");
			for(Iterator iter = fldlinks.values().iterator(); iter.hasNext(); ) {
				LinkAttrMapVO vo = (LinkAttrMapVO)iter.next();
				// Only mappings with input type 2 or 3 go out. upt reads back only types 1 or 3,
				// so type 3 flows both ways.
				if(vo.oprtype != 2 && vo.oprtype != 3) continue;

				// "Attr.<characid>" maps a characteristic: substring(5) turns "Attr.17" into key
				// "17". An Attr element is added even when the task has no value for it.
				if(vo.vpfldid.startsWith("Attr.")) {
					Element attr = xml.createElement("Attr");
					attr.setAttribute("name", vo.almfldid);

					Object ret = taskvo.charcList.get(vo.vpfldid.substring(5));
					if(ret != null)
						attr.setText(((LinkAttrVO)ret).value);
					xml.addContent(attrs, attr);
				} else {
					if(vo.vpfldid.equalsIgnoreCase("actualstartdate") || vo.vpfldid.equalsIgnoreCase("actualenddate")) {
						Element attr = xml.createElement("Attr");
						attr.setAttribute("name", vo.almfldid);

						// fldtype 1 sends epoch milliseconds. Any other type sends the DateUtil
						// string form. A null date leaves the Attr element empty.
						if(actualstartdate != null && vo.vpfldid.equalsIgnoreCase("actualstartdate"))
							if(vo.fldtype == 0)
								attr.setText(String.valueOf(DateUtil.convertDateToString(actualstartdate)));
							else if(vo.fldtype == 1)
								attr.setText(String.valueOf(actualstartdate.getTime()));
							else
								attr.setText(String.valueOf(DateUtil.convertDateToString(actualstartdate)));

						if(actualenddate != null && vo.vpfldid.equalsIgnoreCase("actualenddate"))
							if(vo.fldtype == 0)
								attr.setText(String.valueOf(DateUtil.convertDateToString(actualenddate)));
							else if(vo.fldtype == 1)
								attr.setText(String.valueOf(actualenddate.getTime()));
							else
								attr.setText(String.valueOf(DateUtil.convertDateToString(actualenddate)));

						xml.addContent(attrs, attr);
					} else if(vo.vpfldid.equalsIgnoreCase("planstartdate") || vo.vpfldid.equalsIgnoreCase("planenddate")
							|| vo.vpfldid.equalsIgnoreCase("taskname")) {
						Element attr = xml.createElement("Attr");
						attr.setAttribute("name", vo.almfldid);

						if(taskname != null && vo.vpfldid.equalsIgnoreCase("taskname"))
							attr.setText(taskname);

						if(planstartdate != null && vo.vpfldid.equalsIgnoreCase("planstartdate"))
							if(vo.fldtype == 0)
								attr.setText(String.valueOf(DateUtil.convertDateToString(planstartdate)));
							else if(vo.fldtype == 1)
								attr.setText(String.valueOf(planstartdate.getTime()));
							else
								attr.setText(String.valueOf(DateUtil.convertDateToString(planstartdate)));
						if(planenddate != null && vo.vpfldid.equalsIgnoreCase("planenddate"))
							if(vo.fldtype == 0)
								attr.setText(String.valueOf(DateUtil.convertDateToString(planenddate)));
							else if(vo.fldtype == 1)
								attr.setText(String.valueOf(planenddate.getTime()));
							else
								attr.setText(String.valueOf(DateUtil.convertDateToString(planenddate)));
						xml.addContent(attrs, attr);
					} else if(vo.vpfldid.equalsIgnoreCase("inchargepersonid")) {
						Element attr = xml.createElement("Attr");
						attr.setAttribute("name", vo.almfldid);

						if(taskname != null && vo.vpfldid.equalsIgnoreCase("inchargepersonid"))
							attr.setText(contact);

						xml.addContent(attrs, attr);

					} else if(vo.vpfldid.equalsIgnoreCase("id")) {
						Element attr = xml.createElement("Attr");
						attr.setAttribute("name", vo.almfldid);

						if(taskid != null && vo.vpfldid.equalsIgnoreCase("id"))
							attr.setText(taskid);

						xml.addContent(attrs, attr);
					}
				}
			}

			// These fixed attribute names carry the originating bug or change code loaded by
			// getDispatchInfo.
			if(objectmap.get("BUGUCMCODE") != null) {
				Element attr = xml.createElement("Attr");
				attr.setAttribute("name", "DefectRef");
				attr.setText(objectmap.get("BUGUCMCODE").toString());
				xml.addContent(attrs, attr);
			}
			if(objectmap.get("CHANGEUCMCODE") != null) {
				Element attr = xml.createElement("Attr");
				attr.setAttribute("name", "EnhanceReqRef");
				attr.setText(objectmap.get("CHANGEUCMCODE").toString());
				xml.addContent(attrs, attr);
			}
			// The record type and database name go on the Tasks element, not on each Task.
			if(objectmap.get("recordtype")!= null){
				xml.setAttribute(tasks, "recordtype", objectmap.get("recordtype").toString());
			}
			if(objectmap.get("dbname")!= null){
				xml.setAttribute(tasks, "dbname", objectmap.get("dbname").toString());
			}
			
			xml.addContent(task, attrs);

			xml.addContent(tasks, task);

			sb = new StringBuffer();
			sb.append(xml.getString(doc));
		} catch(Exception e) {
			log.fatal(e.getMessage());
		}

		sendobj = sb.toString();
	}
	/**
	 * 分派记录关键人
	 *
	 * @param map HashMap
	 * @dbname String 数据库字典
	 */
	public void prepare(HashMap map,String dbname) {
		// Non-task records are built from the raw strings in objectmap, with no date conversion by
		// fldtype. A missing "id" entry throws, is logged, and leaves sendobj as the skeleton.
		if(dbname.equals("TK")){
			prepare(map);
		}else{
			StringBuffer sb = new StringBuffer();
			sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
			sb.append("<TaskList xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"TaskList.xsd\" >");
			sb.append("<Tasks>");
			sb.append("</Tasks>");
			sb.append("</TaskList>");

			try {
				Document doc = xml.createDocument(sb.toString());
				Element root = xml.getRootElement(doc);
				Element tasks = xml.getChild(root, "Tasks");
				xml.setAttribute(tasks, "projectcode", this.projectcode);
				xml.setAttribute(tasks, "projectname", this.projectname);
				xml.setAttribute(tasks, "creator", this.creator);
				
				Element task = xml.createElement("Task");
				xml.setAttribute(task, "id", objectmap.get("id").toString());
				// The UCM code loaded by the BUG branch of getDispatchInfo is sent so the existing
				// UCM record can be matched.
				if(objectmap.get("trid") != null) {
					xml.setAttribute(task, "trid",objectmap.get("trid").toString());
				}
				Element attrs = xml.createElement("Attrs");			
				for(Iterator iter = map.values().iterator(); iter.hasNext(); ) {
					LinkAttrMapVO vo = (LinkAttrMapVO)iter.next();
					//添加分派
					if(vo.oprtype != 2 && vo.oprtype != 3) continue;
						
					if(vo.vpfldid.startsWith("Attr.")) {
						Element attr = xml.createElement("Attr");
						attr.setAttribute("name", vo.almfldid);
						Object ret = taskvo.charcList.get(vo.vpfldid.substring(5));
						if(ret != null)
							attr.setText(((LinkAttrVO)ret).value);
						xml.addContent(attrs, attr);
					} else {
						if(vo.vpfldid.equalsIgnoreCase("actualstartdate") || vo.vpfldid.equalsIgnoreCase("actualenddate")) {
							Element attr = xml.createElement("Attr");
							attr.setAttribute("name", vo.almfldid);	
							if(objectmap.get("actualstartdate") != null && vo.vpfldid.equalsIgnoreCase("actualstartdate"))
								attr.setText(objectmap.get("actualstartdate").toString());
							if(objectmap.get("actualenddate") != null && vo.vpfldid.equalsIgnoreCase("actualenddate"))
								attr.setText(objectmap.get("actualenddate").toString());
							xml.addContent(attrs, attr);
						} else if(vo.vpfldid.equalsIgnoreCase("planstartdate") || vo.vpfldid.equalsIgnoreCase("planenddate")
								|| vo.vpfldid.equalsIgnoreCase("bugname")) {
									Element attr = xml.createElement("Attr");
									attr.setAttribute("name", vo.almfldid);
									if(objectmap.get("name")!= null && vo.vpfldid.equalsIgnoreCase("bugname"))	
										attr.setText(objectmap.get("name").toString());
									if(objectmap.get("planstartdate") != null && vo.vpfldid.equalsIgnoreCase("planstartdate"))
										attr.setText(objectmap.get("planstartdate").toString());
									if(objectmap.get("planenddate") != null && vo.vpfldid.equalsIgnoreCase("planenddate"))	
										attr.setText(objectmap.get("planenddate").toString());
													
									xml.addContent(attrs, attr);
								}
								else if(vo.vpfldid.equalsIgnoreCase("owner")) {
									Element attr = xml.createElement("Attr");
									attr.setAttribute("name", vo.almfldid);
									if(objectmap.get("owner")!= null && vo.vpfldid.equalsIgnoreCase("owner"))
										attr.setText(objectmap.get("owner").toString());
														
									xml.addContent(attrs, attr);
								}else if(vo.vpfldid.equalsIgnoreCase("assignuser")) {
									Element attr = xml.createElement("Attr");
									attr.setAttribute("name", vo.almfldid);
									if(objectmap.get("assignuser")!= null && vo.vpfldid.equalsIgnoreCase("assignuser"))
										attr.setText(objectmap.get("assignuser").toString());
														
									xml.addContent(attrs, attr);
								}else if(vo.vpfldid.equalsIgnoreCase("bugcode")) {
									Element attr = xml.createElement("Attr");
									attr.setAttribute("name", vo.almfldid);
									if(objectmap.get("bugcode")!= null && vo.vpfldid.equalsIgnoreCase("bugcode"))
										attr.setText(objectmap.get("bugcode").toString());
														
									xml.addContent(attrs, attr);
								}else if(vo.vpfldid.equalsIgnoreCase("id")) {
									Element attr = xml.createElement("Attr");
									attr.setAttribute("name", vo.almfldid);
									if(objectmap.get("id")!= null && vo.vpfldid.equalsIgnoreCase("id"))
										attr.setText(objectmap.get("id").toString());
														
									xml.addContent(attrs, attr);
					}
				}			
			}
			xml.addContent(task, attrs);		
			xml.addContent(tasks, task);
			sb = new StringBuffer();
			sb.append(xml.getString(doc));
		} catch(Exception e) {
			log.fatal(e.getMessage());
		}
		sendobj = sb.toString();
		}
	}


	/**
	 * 获取字段映射关系
	 *
	 * @param id String
	 * @param dbname String
	 * @return HashMap
	 */
	public HashMap getFldCollator(String id,String dbname) {
		// Maps each local field to its UCM field for one object type and record type. Entries are
		// keyed by vpfield, so of two rows with the same vpfield only the last is kept. fieldtype
		// becomes fldtype and inputtype becomes oprtype. A failure is logged and whatever was read
		// so far is returned.
		HashMap fldcol = new HashMap();

		StringBuffer sb = new StringBuffer();
		try {
			GetRecordType gr=new GetRecordType();
			String recordlinkid= gr.getVPrecordtype(dbm,dbname,id);	
			sb.append("select vpfield, ucmfield, fieldtype, inputtype");
			sb.append(" from ucm_fieldlink where objectid='"+dbname+"' and recordtype='"+recordlinkid+"'");//添加任务类型
			log.debug(sb.toString());
			Vector rs = dbm.executeQueryVector3(sb.toString());
			for(Iterator iter = rs.iterator(); iter.hasNext(); ) {
				Hashtable ht = (Hashtable)iter.next();
				LinkAttrMapVO tm = new LinkAttrMapVO();
				tm.vpfldid = ht.get("VPFIELD").toString();
				tm.almfldid = ht.get("UCMFIELD").toString();
				tm.fldtype = Integer.parseInt(ht.get("FIELDTYPE").toString());
				tm.oprtype = Integer.parseInt(ht.get("INPUTTYPE").toString());
				fldcol.put(tm.vpfldid, tm);
			}

		} catch(Exception e) {
			log.error(sb.toString());
			log.error(e.getMessage());
		}

		return fldcol;
	}


	/**
	 * On failure recvobj keeps the previous reply, which isSuccess would then read.
	 */
	public void sendInfo() {
		try {
			log.debug(sendobj.toString());
			recvobj = proxy.dispatch(sendobj);
		} catch(Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
		}
	}
	/**
	 * 发送响应关键人到ucm验证
	 *
	 * @param objectName String 数据库字段名称
	 */
	public void sendInfo(String objectName) {
		try {
			log.debug(sendobj.toString());
			recvobj = proxy.dispatch(sendobj,objectName);
		} catch(Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
		}
	}

	public String getAdapterName() {
		return "UCM Adapter";
	}

	/**
	 * Only stores the id. prepareSyncSchedule turns it into the payload.
	 */
	public void getSyncID(int objectid) {
		this.syncid = String.valueOf(objectid);
	}


	/**
	 * Only prints the reply. Nothing is parsed or stored.
	 */
	public void getSyncScheReturnInfo(int taskid) {
		System.out.println("getSyncScheReturnInfo" + recvobj);
	}


	public void prepareSyncSchedule() {
		this.sendobj = syncid;
	}


	public void sendSyncSchedule() {
		try {
			log.debug(sendobj.toString());
			recvobj = proxy.syncSchedule(sendobj);
		} catch(Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
		}
	}

	/**
	 * Always 0, whatever object is passed.
	 */
	public int getObjectID(Object obj) {
		return 0;
	}


	/**
	 * Always a new empty list.
	 */
	public List getSyncObjectList() {
		return new ArrayList();
	}

	/**
	 * Returns the percent mode from ucm_percent (last row wins, 0 when none or on error). In mode
	 * 2 it also loads status-to-percent pairs, skipping empty percents.
	 */
	private int getStatCollator() {
		int collator = 0;
		StringBuffer sql = new StringBuffer();
		sql.append("select percentlink");
		sql.append(" from ucm_percent");
		log.debug(sql.toString());

		try {
			Vector rs = dbm.executeQueryVector3(sql.toString());
			for(Iterator iter = rs.iterator(); iter.hasNext(); ) {
				Hashtable ht = (Hashtable)iter.next();
				collator = Integer.parseInt(ht.get("PERCENTLINK").toString());
			}
		} catch(Exception e) {
			log.error(sql.toString());
			log.error(e.getMessage());
		}

		if(collator == 2) {
			StringBuffer sql2 = new StringBuffer();
			sql2.append("select statname, percent");
			sql2.append(" from ucm_percentstat");
			log.debug(sql2.toString());

			try {
				Vector rs = dbm.executeQueryVector3(sql2.toString());
				for(Iterator iter = rs.iterator(); iter.hasNext(); ) {
					Hashtable ht = (Hashtable)iter.next();
					if(!ht.get("PERCENT").toString().equals(""))
						statcpHM.put(ht.get("STATNAME").toString(), ht.get("PERCENT").toString());
				}
			} catch(Exception e) {
				log.error(sql2.toString());
				log.error(e.getMessage());
			}
		}

		return collator;
	}

	/**
	 * Each TaskSches child becomes one LinkUCMVO. Any exception ends parsing, and the entries
	 * collected so far are returned.
	 */
	private List getUptList() {
		int collator = getStatCollator();
		List uptlt = new ArrayList();
		try {
			Document doc = xml.createDocument(recvobj.toString());
			Element root = xml.getRootElement(doc);

			Element ucmtaskss = xml.getChild(root, "TaskSches");
			List ucmtasks = ucmtaskss.getChildren();
			if(ucmtasks.size() > 0)
				System.out.println(recvobj);
			for(Iterator iter = ucmtasks.iterator(); iter.hasNext(); ) {
				Element ucmtask = (Element)iter.next();

				LinkUCMVO ucmtaskvo = new LinkUCMVO();
				ucmtaskvo.id = ucmtask.getAttributeValue("id");
				ucmtaskvo.vpid = toTaskId(ucmtask.getAttributeValue("vpid"));
				ucmtaskvo.ucmcode = ucmtask.getAttributeValue("mapid");
				ucmtaskvo.oprtype = Integer.parseInt(ucmtask.getAttributeValue("oprtype"));

				ucmtaskvo.ucmcontact = ucmtask.getChildText("Contact");
				ucmtaskvo.ucmactualstartdate = ucmtask.getChildText("ActualStart");
				ucmtaskvo.ucmactualenddate = ucmtask.getChildText("ActualEnd");
				ucmtaskvo.ucmcp = ucmtask.getChildText("CompletePercent");
				// The reported percent is normalized to a fraction: "45%" becomes 45.0 / 100 =
				// "0.45", and a missing value becomes "0", then "0.0".
				ucmtaskvo.ucmcp = (ucmtaskvo.ucmcp == null || ucmtaskvo.ucmcp.equals("")) ? "0" : ucmtaskvo.ucmcp;
				ucmtaskvo.ucmcp = String.valueOf(Double.parseDouble(ucmtaskvo.ucmcp.replaceAll("%", "")) / 100);
				ucmtaskvo.ucmstat = ucmtask.getChildText("Status");

				HashMap fldcol = getFldCollator(ucmtaskvo.vpid,"TK");
				// Mode 0 drops the percent. Mode 2 replaces it with the fraction configured for
				// the status, e.g. "80" becomes "0.8", when one exists. Other modes keep the
				// reported value.
				switch(collator) {
				case 0:
					ucmtaskvo.ucmcp = "";
					break;
				case 2:
					Object cp = statcpHM.get(ucmtaskvo.ucmstat);
					if(cp != null && !cp.toString().equals(""))
						ucmtaskvo.ucmcp = String.valueOf(Double.parseDouble(((String)cp)) / 100);
					break;
				}

				// 按字段映射收集UCM返回的属性
				Element charcs = xml.getChild(ucmtask, "Attrs");
				for(Iterator iter2 = charcs.getChildren().iterator(); iter2.hasNext(); ) {
					Element charc = (Element)iter2.next();
					String ucmfld = charc.getAttributeValue("name");
					for(Iterator iter3 = fldcol.values().iterator(); iter3.hasNext(); ) {
						LinkAttrMapVO tm = (LinkAttrMapVO)iter3.next();
						if(tm.almfldid.equalsIgnoreCase(ucmfld)) {
							LinkAttrVO charcobj = new LinkAttrVO();
							charcobj.name = ucmfld;
							charcobj.value = charc.getText();
							ucmtaskvo.charcList.put(tm.vpfldid, charcobj);
							break;
						}
					}
				}

				uptlt.add(ucmtaskvo);
			}
		} catch(Exception e) {
			log.fatal(e.getMessage());
		}

		return uptlt;
	}


	/**
	 * Never returns null. Proxy or parse failures give an empty list, which also makes
	 * updateFinish send nothing.
	 */
	public List getUpdateList() {
		try {
			recvobj = proxy.updateSchedule();
			uptlist = getUptList();
		} catch(Exception ex) {
			log.error(ex.getMessage());
			uptlist = null;
		}

		if(uptlist == null)
			uptlist = new ArrayList();

		return uptlist;
	}


	/**
	 * Only queues statements; nothing runs here. It writes the normalized id back into the
	 * caller's object and returns the last statement's text.
	 */
	public String unlink(Object obj) throws Exception {
		LinkUCMVO ucmtvo = (LinkUCMVO)obj;
		ucmtvo.vpid = toTaskId(ucmtvo.vpid);

		StringBuffer sql = new StringBuffer();
		sql.append("delete tk_ucminfo where taskid=").append(ucmtvo.vpid);
		sql.append(" and ucmcode='").append(escapeSql(ucmtvo.ucmcode)).append("'");
		this.sqllist.add(sql.toString());

		StringBuffer sql2 = new StringBuffer();
		sql2.append("delete tk_ucminfo_charac where taskid=").append(ucmtvo.vpid);
		this.sqllist.add(sql2.toString());

		StringBuffer sql3 = new StringBuffer();
		sql3.append("update tk_baseinfo set linkucmstat = 0 where delflag = 0 and taskid=").append(ucmtvo.vpid);
		this.sqllist.add(sql3.toString());

		return sql3.toString();
	}


	/**
	 * oprtype 1 unlinks, 2 links and 4 updates through the mapping-aware upt. Any other value
	 * queues nothing and returns "".
	 */
	public String updateObj(Object obj) throws Exception {
		String retstr = "";

		LinkUCMVO ucmtvo = (LinkUCMVO)obj;
		switch(ucmtvo.oprtype) {
		case 1:
			System.out.println("unlink " + ucmtvo.ucmcode);
			retstr = unlink(ucmtvo);
			break;
		case 2:
			System.out.println("link " + ucmtvo.ucmcode);
			retstr = link(ucmtvo);
			break;
		case 4:
			System.out.println("update " + ucmtvo.ucmcode);
			retstr = upt("tk",ucmtvo);
			break;
		}

		return retstr;
	}
	/**
	 * Replaces the link rows (unlink then link), then queues updates only for local fields whose
	 * mapping has input type 1 or 3. The mapping keys are matched case-sensitively, so the vpfield
	 * values must be the uppercase names checked here.
	 */
	private String upt(String objectid,Object obj) throws Exception {
		LinkUCMVO ucmvo = (LinkUCMVO)obj;

		unlink(ucmvo);
		link(ucmvo);
		StringBuffer sql = new StringBuffer();
		GetRecordType cr=new GetRecordType();
		String recordtypeId = cr.getVPrecordtype(dbm,"TK",ucmvo.vpid);
		HashMap fldc = getFldCollator(ucmvo.vpid,"TK");
		String starts = getDate(ucmvo.ucmactualstartdate);
		String ends = getDate(ucmvo.ucmactualenddate);

		sql = new StringBuffer();
		// "delflag = 0" gives a base assignment so each optional column can be appended with a
		// leading comma.
		sql.append("update tk_baseinfo set delflag = 0 ");
		if(fldc.containsKey("ACTUALSTARTDATE")) {
			LinkAttrMapVO vo = (LinkAttrMapVO)fldc.get("ACTUALSTARTDATE");
			if(vo.oprtype == 1 || vo.oprtype == 3)
				sql.append(", actualstartdate=").append(starts);
		}
		if(fldc.containsKey("ACTUALENDDATE")) {
			LinkAttrMapVO vo = (LinkAttrMapVO)fldc.get("ACTUALENDDATE");
			if(vo.oprtype == 1 || vo.oprtype == 3)
				sql.append(", actualenddate=").append(ends);
		}
		// The percent mode is looked up per record type. Mode 0 never writes the completion
		// percent.
		int collator = cr.getpercentlink(dbm,"TK",recordtypeId);
		if(ucmvo.ucmcp != null && !ucmvo.ucmcp.equals("") && collator != 0)
			sql.append(", completepercent=").append(ucmvo.ucmcp);

		sql.append(" where delflag = 0 and taskid = '").append(ucmvo.vpid).append("'");
		this.sqllist.add(sql.toString());

		if(fldc.containsKey("INCHARGEPERSONID")) {
			LinkAttrMapVO vo = (LinkAttrMapVO)fldc.get("INCHARGEPERSONID");
			if(vo.oprtype == 1 || vo.oprtype == 3) {
				// The UCM contact must be an approved member of the task's project. Otherwise ct
				// is -1 and the person in charge is left unchanged.
				int ct = getUCMContact(ucmvo.ucmcontact, ucmvo.vpid);
				if(ct > 0) {
					sql = new StringBuffer();
					sql.append("update tk_baseinfo set inchargepersonid = ").append(ct);
					sql.append(" where delflag = 0 and taskid = '").append(ucmvo.vpid).append("'");
					this.sqllist.add(sql.toString());

					// getContactid reads the database before the queued update runs, so ct0 is
					// still the previous person. Their assignment row is handed to the new person
					// only when the new person has none.
					if(isExistRes(ucmvo.vpid, ct) == false) {
						int ct0 = getContactid(ucmvo.vpid);

						sql = new StringBuffer();
						sql.append("update tk_assignment ta set ta.userid = ").append(ct);
						sql.append(" where ta.taskid = '").append(ucmvo.vpid).append("'");
						sql.append(" and ta.userid = ").append(ct0);
						this.sqllist.add(sql.toString());
					}
				}
			}
		}

		// Without returned attributes, the last statement text is returned here.
		if(ucmvo.charcList.size() < 1)
			return sql.toString();

		for(Iterator iter = ucmvo.charcList.values().iterator(); iter.hasNext(); ) {
			LinkAttrVO charcvo = (LinkAttrVO)iter.next();
			LinkAttrMapVO tfc = null;
			for(Iterator iter2 = fldc.values().iterator(); iter2.hasNext(); ) {
				LinkAttrMapVO vo = (LinkAttrMapVO)iter2.next();
				if(vo.almfldid.equalsIgnoreCase(charcvo.name)) {
					tfc = vo;
					break;
				}
			}
			if(tfc.oprtype == 1 || tfc.oprtype == 3)
				if(tfc.vpfldid.startsWith("Attr")) {
					StringBuffer sql6 = new StringBuffer();
					sql6.append("delete tk_taskcharac where taskid=").append(ucmvo.vpid);
					sql6.append(" and characid = ").append(tfc.vpfldid.substring(5));
					this.sqllist.add(sql6.toString());

					sql = new StringBuffer();
					sql.append("insert into tk_taskcharac(taskid, projectid, characid, stringvalue)");
					sql.append(" values(");
					sql.append(ucmvo.vpid);
					sql.append(", (select tb.projectid from tk_baseinfo tb where tb.taskid="+ucmvo.vpid+")");				
					sql.append(", '").append(tfc.vpfldid.substring(5)).append("'");
					sql.append(", '").append(escapeSql(charcvo.value)).append("'");
					sql.append(")");
					this.sqllist.add(sql.toString());
				}
		}
		return sql.toString();
	}

	/**
	 * Used by getReturnInfo. Unlike the private overload, it writes both actual dates and the
	 * contact without consulting the field mapping.
	 */
	public String upt(Object obj) throws Exception {
		LinkUCMVO ucmvo = (LinkUCMVO)obj;

		unlink(ucmvo);
		link(ucmvo);

		StringBuffer sql = new StringBuffer();
		String starts = getDate(ucmvo.ucmactualstartdate);
		String ends = getDate(ucmvo.ucmactualenddate);

		sql = new StringBuffer();
		// An empty millisecond string makes getDate return null, which append writes as null, so
		// the column is set to SQL NULL.
		sql.append("update tk_baseinfo set actualstartdate = ").append(starts);
		sql.append(", actualenddate=").append(ends);
		sql.append(" where delflag = 0 and taskid = '").append(ucmvo.vpid).append("'");
		this.sqllist.add(sql.toString());



		int ct = getUCMContact(ucmvo.ucmcontact, ucmvo.vpid);
		if(ct > 0) {
			sql = new StringBuffer();
			sql.append("update tk_baseinfo set inchargepersonid = ").append(ct);
			sql.append(" where delflag = 0 and taskid = '").append(ucmvo.vpid).append("'");
			this.sqllist.add(sql.toString());

			if(isExistRes(ucmvo.vpid, ct) == false) {
				int ct0 = getContactid(ucmvo.vpid);

				sql = new StringBuffer();
				sql.append("update tk_assignment ta set ta.userid = ").append(ct);
				sql.append(" where ta.taskid = '").append(ucmvo.vpid).append("'");
				sql.append(" and ta.userid = ").append(ct0);
				this.sqllist.add(sql.toString());
			}
		}

		return sql.toString();
	}

	/**
	 * Queues the tk_ucminfo row, one tk_ucminfo_charac row per attribute, and linkucmstat=2. ucmcp
	 * is a fraction stored as a percent: "0.45" becomes "45.0%", and an empty value becomes "0",
	 * stored as "0.0%".
	 */
	public String link(Object obj) throws Exception {
		LinkUCMVO ucmtvo = (LinkUCMVO)obj;
		ucmtvo.vpid = toTaskId(ucmtvo.vpid);
		if(ucmtvo.ucmcp == null || ucmtvo.ucmcp.equals(""))
			ucmtvo.ucmcp = "0";

		StringBuffer sql = new StringBuffer();
		sql.append("insert into tk_ucminfo(taskid, ucmcode, ucmstat, ucmcp, ucmcontact, ucmactualstart, ucmactualend) values(").append(ucmtvo.vpid);
		sql.append(", '").append(escapeSql(ucmtvo.ucmcode)).append("'");
		sql.append(", '").append(escapeSql(ucmtvo.ucmstat)).append("'");
		sql.append(", '").append(String.valueOf(Double.parseDouble(ucmtvo.ucmcp) * 100) + "%").append("'");
		sql.append(", '").append(ucmtvo.ucmcontact == null ? "" : escapeSql(ucmtvo.ucmcontact)).append("'");
		sql.append(", ").append(getDate(ucmtvo.ucmactualstartdate));
		sql.append(", ").append(getDate(ucmtvo.ucmactualenddate));
		sql.append(")");
		this.sqllist.add(sql.toString());

		for(Iterator iter = ucmtvo.charcList.values().iterator(); iter.hasNext(); ) {
			LinkAttrVO chvo = (LinkAttrVO)iter.next();
			StringBuffer sql2 = new StringBuffer();
			sql2.append("insert into tk_ucminfo_charac(taskid, ucmfield, ucmvalue) values(").append(ucmtvo.vpid);
			sql2.append(", '").append(escapeSql(chvo.name)).append("'");
			sql2.append(", '").append(escapeSql(chvo.value)).append("'");
			sql2.append(")");
			this.sqllist.add(sql2.toString());
		}
		StringBuffer sql3 = new StringBuffer();
		sql3.append("update tk_baseinfo set linkucmstat = 2 where delflag = 0 and taskid=").append(ucmtvo.vpid);
		this.sqllist.add(sql3.toString());
		return sql3.toString();
	}

	/**
	 * Turns an epoch-millisecond string into DateUtil's convertDate text. An empty string gives
	 * null. A null or non-numeric input throws.
	 */
	private String getDate(String millisecond) {
		Date stsdt = null;
		if(millisecond.length() > 0) {
			Calendar cl = new GregorianCalendar();
			cl.setTimeInMillis(Long.parseLong(millisecond));
			stsdt = cl.getTime();
		}
		return stsdt == null ? null : DateUtil.convertDate(stsdt);
	}

	/**
	 * Returns the userid of the first matching login among the project's approved members, or -1
	 * when none match or the query fails.
	 */
	private int getUCMContact(String ucmname, String taskid) {
		int ret = -1;

		StringBuffer sql = new StringBuffer();
		sql.append("select u.userid from org_userinfo u, pj_assignment pa where u.delflag = 0 and u.loginname = '").append(escapeSql(ucmname)).append("'");
		sql.append(" and pa.projectid = (select tb.projectid from tk_baseinfo tb where tb.delflag = 0 and tb.taskid = '").append(taskid).append("')");
		sql.append(" and pa.userid = u.userid");
		sql.append(" and pa.submitstatus = 1 and pa.approvalstatus = 1");
		log.debug(sql.toString());

		try {
			Vector rs = dbm.executeQueryVector3(sql.toString());
			for(Iterator iter = rs.iterator(); iter.hasNext(); ) {
				Hashtable ht = (Hashtable)iter.next();
				ret = Integer.parseInt(ht.get("USERID").toString());
				break;
			}
		} catch(Exception e) {
			log.error(sql.toString());
			log.error(e.getMessage());
		}

		return ret;
	}

	/**
	 * True when the user already has an assignment row on the task. Errors give false.
	 */
	private boolean isExistRes(String taskid, int userid) {
		boolean ret = false;

		StringBuffer sql = new StringBuffer();
		sql.append("select count(ta.userid) RES from tk_assignment ta where ta.taskid='").append(taskid).append("'");
		sql.append(" and ta.userid = ").append(userid);
		log.debug(sql.toString());

		try {
			Vector rs = dbm.executeQueryVector3(sql.toString());
			for(Iterator iter = rs.iterator(); iter.hasNext(); ) {
				Hashtable ht = (Hashtable)iter.next();
				ret = (Integer.parseInt(ht.get("RES").toString()) > 0);
				break;
			}
		} catch(Exception e) {
			log.error(sql.toString());
			log.error(e.getMessage());
		}

		return ret;
	}

	/**
	 * The task's current person in charge, or -1 when there is no row or on error.
	 */
	private int getContactid(String taskid) {
		int ret = -1;

		StringBuffer sql = new StringBuffer();
		sql.append("select inchargepersonid RES from tk_baseinfo ta where ta.taskid='").append(taskid).append("'");
		sql.append(" and delflag = 0");
		log.debug(sql.toString());

		try {
			Vector rs = dbm.executeQueryVector3(sql.toString());
			for(Iterator iter = rs.iterator(); iter.hasNext(); ) {
				Hashtable ht = (Hashtable)iter.next();
				ret = Integer.parseInt(ht.get("RES").toString());
				break;
			}
		} catch(Exception e) {
			log.error(sql.toString());
			log.error(e.getMessage());
		}

		return ret;
	}

	/**
	 * Acknowledges every entry from getUpdateList by id. Nothing is sent when the list is empty.
	 */
	public void updateFinish() {
		StringBuffer sb = new StringBuffer();
		sb.append("<?xml version=\"1.0\" encoding=\"GB2312\"?>");
		sb.append("<UptList xmlns:xsi=\"http://www.w3.org/2001/XMLSchema-instance\" xsi:noNamespaceSchemaLocation=\"UptList.xsd\" >");
		sb.append("<UptTasks>");
		sb.append("</UptTasks>");
		sb.append("</UptList>");

		try {
			Document doc = xml.createDocument(sb.toString());
			Element root = xml.getRootElement(doc);
			Element tasks = xml.getChild(root, "UptTasks");

			for(Iterator iter = uptlist.iterator(); iter.hasNext(); ) {
				LinkUCMVO tuptvo = (LinkUCMVO)iter.next();

				Element task = xml.createElement("UptTask");
				xml.setAttribute(task, "id", tuptvo.id);

				xml.addContent(tasks, task);
			}

			sb = new StringBuffer();
			sb.append(xml.getString(doc));
		} catch(Exception e) {
			log.fatal(e.getMessage());
		}

		if(uptlist.size() > 0)
			proxy.updateFinish(sb.toString());
	}


	/**
	 * Resolves the record type and its database name through ucm_recordlink and ucm_recordinfo,
	 * then asks the proxy for the attribute list. Failures before the reply are rethrown. Parse
	 * failures only log and return the attributes read so far.
	 */
	public List getLinkAttrList(String objectid) throws Exception {
		List list = new ArrayList();

		try {
			String recordtype =dbm.executeQueryString("select RECORDTYPE from ucm_recordinfo where id=(select RECORDTYPE from ucm_recordlink where id="+objectid+")");
			String dbname=dbm.executeQueryString("select dbname from ucm_recordinfo where id=(select RECORDTYPE from ucm_recordlink where id="+objectid+")");
			HashMap hm=new HashMap();
			String config=new GetRecordType().getConfigureValue(dbname);
			hm.put("recordtype",recordtype);
			hm.put("configure",config);
			recvobj = proxy.getAttrList(hm);
		} catch(Exception ex) {
			log.error(ex.getMessage());
			ex.printStackTrace();
			throw ex;
		}
		try {
			Document doc = xml.createDocument(recvobj.toString());
			Element root = xml.getRootElement(doc);

			Element attrss = xml.getChild(root, "Attrs");
			List ucmattrs = attrss.getChildren();
			if(ucmattrs.size() > 0)
				System.out.println(recvobj);
			for(Iterator iter = ucmattrs.iterator(); iter.hasNext(); ) {
				Element ucmattr = (Element)iter.next();

				LinkAttrVO ucmattrobj = new LinkAttrVO();
				ucmattrobj.name = ucmattr.getChildText("AttrName");
				ucmattrobj.dspname = ucmattr.getChildText("AttrDspName");
				ucmattrobj.attrtype = ucmattr.getChildText("AttrType");

				list.add(ucmattrobj);
			}
		} catch(Exception e) {
			log.fatal(e.getMessage());
		}

		return list;
	}

	/**
	 * Field code to display name for one record type, as currently stored in ucm_field.
	 */
	private void getExistCharacList(String recordtype) {
		characList = new HashMap();

		StringBuffer sql = new StringBuffer();
		sql.append("select ucmfield, ucmfieldname from ucm_field where recordtype='"+recordtype+"'");
		log.debug(sql.toString());

		try {
			Vector rs = dbm.executeQueryVector3(sql.toString());
			for(Iterator iter = rs.iterator(); iter.hasNext(); ) {
				Hashtable ht = (Hashtable)iter.next();
				characList.put(ht.get("UCMFIELD").toString(), ht.get("UCMFIELDNAME").toString());
			}
		} catch(Exception e) {
			log.error(sql.toString());
			log.error(e.getMessage());
		}
	}


	/**
	 * The map is loaded only on the first call and not reloaded for a different recordtype on the
	 * same instance. A known name is removed to mark it seen. An unknown one queues an insert.
	 */
	public void updateLinkAttr(Object obj,String recordtype) throws Exception {
		if(characList == null)
			getExistCharacList(recordtype);

		LinkAttrVO objvo = (LinkAttrVO)obj;

		StringBuffer sb = new StringBuffer();
		if(characList.containsKey(objvo.name)) {
			characList.remove(objvo.name);
		} else {
			sb.append("insert into ucm_field(ucmfield, ucmfieldname,recordtype)");
			sb.append(" values('");
			sb.append(escapeSql(objvo.name)).append("','").append(escapeSql(objvo.dspname)).append("','").append(recordtype);
			sb.append("')");
			sqllist.add(sb.toString());
		}
	}


	/**
	 * Names still in characList were not reported by UCM, so their ucm_field rows and field
	 * mappings are queued for deletion under objectid as the record type. characList must already
	 * be loaded by updateLinkAttr.
	 */
	public void finishupdateLinkAttr(String objectid) throws Exception {
		for(Iterator iter = characList.keySet().iterator(); iter.hasNext(); ) {
			StringBuffer sb = new StringBuffer();

			String key = (String)iter.next();
			sb.append("delete ucm_field where recordtype='"+objectid+"' and");
			sb.append(" ucmfield='");
			sb.append(escapeSql(key) + "'");
			sqllist.add(sb.toString());
			StringBuffer sb2 = new StringBuffer();
			sb2.append("delete ucm_fieldlink where recordtype='"+objectid+"' and");
			sb2.append(" ucmfield='");
			sb2.append(escapeSql(key) + "'");
			sqllist.add(sb2.toString());

		}
	}
	/**
	 * 获取记录类型值
	 *
	 * @param linkid String 记录类型id
	 */
	@Override
	public String getRecordType(String linkid) throws Exception {
		// Returns the RECORDTYPE column of the ucm_recordlink row with the given id.
		return (dbm.executeQueryString("select RECORDTYPE from ucm_recordlink where id="+linkid));
	}
}
