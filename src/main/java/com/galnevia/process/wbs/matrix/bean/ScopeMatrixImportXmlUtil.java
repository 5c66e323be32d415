/*
 * Turns an XML scope-matrix change request, posted as an HTTP request body, into a list of SQL
 * statements for one project's task table, and does not run those statements itself. The request
 * constructor reads and parses the body and keeps the session. getMatrixImportXmlInfo then reads
 * the Param attribute and the Insert, Update and Delete sections. It builds the statements using
 * phase lookup tables loaded through the DAO, and a database connection for new IDs and a few
 * lookups. Private helpers convert between dotted WBS codes and sequence keys made of four-digit
 * groups. The returned list keeps build order: the parent-task refresh comes after every row
 * statement, followed by system-message statements when anything changed.
 */
package com.galnevia.process.wbs.matrix.bean;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.msgConfig.dao.SystemMsgManager;
import com.galnevia.process.wbs.matrix.dao.MatrixManageDAO;
import com.galnevia.web.action.UserInfo;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.StringReader;
import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpSession;

import org.dom4j.Document;
import org.dom4j.Element;
import org.dom4j.io.SAXReader;

public class ScopeMatrixImportXmlUtil {
	private ILogger log = LoggerManager.getInstance().create(
			ScopeMatrixImportXmlUtil.class.getName());

	private SAXReader saxReader;

	private Document document;

	private String functionId;
	private String businessId;
	private String projectId;
	/**
	 * Maps each phase ID from getPhaseList, as a string, to that phase's sequence key; phaseinfos
	 * maps the same keys to the Phase objects, and both are rebuilt on every import.
	 */
	private Hashtable phases;
	/**
	 * Same shape as phases but filled from getPhaseList2; newPhaseInfos holds the matching Phase
	 * objects and decides whether the final copy step runs.
	 */
	private Hashtable newPhases;
	private Hashtable<String, Phase> phaseinfos; 
	private Hashtable<String, Phase> newPhaseInfos;
	
	/**
	 * Only the request constructor sets this, and getMatrixImportXmlInfo reads userInfo from it,
	 * so an instance made with the no-argument constructor cannot run the import.
	 */
	private HttpSession session;
	
	public String taskTableName="";//区分是计划还是工时表

	public ScopeMatrixImportXmlUtil() {

	}

	/**
	 * Reads the whole body before parsing, so the request stream is consumed here and the parsed
	 * document is all that later calls see.
	 */
	public ScopeMatrixImportXmlUtil(HttpServletRequest req) {
		try {
			session=req.getSession();

			// Lines are rejoined with "\n", so CRLF line endings in the body come out as plain
			// "\n" in the parsed text.
			BufferedReader in = new BufferedReader(new InputStreamReader(req.getInputStream(), "UTF-8"));
			String inputLine;
			StringBuffer responseText = new StringBuffer();
			String s = "";
			while ((inputLine = in.readLine()) != null) {
				responseText.append(inputLine).append("\n");
			}
			in.close();

			// DOCTYPE declarations are refused so no external entities get resolved
			SAXReader xmlReader = new SAXReader();
			xmlReader.setFeature("http://apache.org/xml/features/disallow-doctype-decl", true);
			// Every "&" is escaped before parsing, so a raw "a&b" parses as the text "a&b", and an
			// already-escaped "&amp;" parses as the literal text "&amp;".
			document = xmlReader.read(new StringReader(responseText.toString().replaceAll("&", "&amp;")));
			log.info("ScopeMatrixImportXmlUtil load成功！");
		} catch (Exception ex) {
			log.info("ScopeMatrixImportXmlUtil load失败");
			ex.printStackTrace();
		}
	}

	/**
	 * Builds the statement list in a fixed order: seed rows for an unsaved project, the Insert,
	 * Update and Delete sections, copies of old tasks under new phases, the parent refresh, then
	 * message statements. Any exception is rethrown as a RuntimeException, and the connection is
	 * closed in every case.
	 */
	public ArrayList getMatrixImportXmlInfo() {
		// Read before the try block, so a missing session fails here, before any connection is
		// opened.
		UserInfo ui = (UserInfo)session.getAttribute("userInfo");
		// Collects task IDs that the final copy step must not duplicate under new phases, from
		// updated functional tasks and from deleted rows.
		ArrayList deleteIds = new ArrayList(0);
		ArrayList listSql = new ArrayList();
		DBManager dbManager = new DBManager();
		
		// Holds one label per changed task name, such as the insert prefix plus the name; the
		// contains checks keep each label only once.
		List flag = new ArrayList();
		try {
			Element rootEle = document.getRootElement();//根节点
			String param = rootEle.attributeValue("Param");//Param参数
			
			// Param is split positionally, so "123,null,null" gives projectId "123" with
			// functionId and businessId both "null"; fewer than three parts throws, and the
			// exception is wrapped.
			String[] index = param.split(",");
			projectId = index[0];
			// Called only to reject a non-numeric project ID before it is spliced into SQL text;
			// the parsed value is discarded.
			Long.parseLong(projectId);
			functionId = index[1];
			businessId = index[2];
			
			UIDGenerator uiGen = new UIDGenerator();
			
			 dbManager.newConnection();
			 
			String mode=dbManager.executeQueryString(" select effortmode from pj_baseinfo where projectid='"+projectId+"'");
			MatrixManageDAO dao = new MatrixManageDAO();
			// Mode "3" switches both this class and the DAO to tk_baseinfo and its history table;
			// any other value uses tk_taskscopeinfo.
			if(mode.equals("3")){
				taskTableName="tk_baseinfo";
				dao.taskTableName="tk_baseinfo";
				dao.taskHisTableName="tk_baseinfo_his";
			}else{
				taskTableName="tk_taskscopeinfo";
				dao.taskTableName="tk_taskscopeinfo";
				dao.taskHisTableName="tk_taskscopeinfo_his";
			}
			// The count comes back as a string, so isTask drops to 0 only when the query returns
			// exactly "0".
			String taskcount=dbManager.executeQueryString("select count(*) countvalue from "+taskTableName+" where projectid='"+projectId+"'");
			int isTask=1;//有任务
			if(taskcount.equals("0")){
				isTask=0;//没任务
			}
			
			
			
			// Both old-phase tables come from the same list, so phases and phaseinfos always hold
			// the same keys.
			List list = dao.getPhaseList(dbManager,Long.valueOf(projectId));
			convertListToHashTable(list);
			convertListToHashTable2(list);
			
			List newList = dao.getPhaseList2(dbManager,Long.valueOf(projectId));
			convertListToHashTable3(newList);
			convertListToHashTable4(newList);
				
		Element taskEle = rootEle.element("Function");
		String functionName = "";		
		
		Iterator itPhase = list.iterator();
		Iterator itPhase2 = newList.iterator();
		// The literal text "null" from Param, not a Java null, marks a project that has never been
		// saved; it then gets a root function task and one row per new phase.
		if(functionId.equals("null")){//如果是新的项目，还未保存过
			long tid = uiGen.getNewID(dbManager,"taskid");
			String functionSql ="insert into "+taskTableName+"(taskid,projectid,taskname,wbscode,description,parenttaskid,sequencekey,tasktypeid,modifydate,modifyperson,milestoneortask,mspwbsid,phaseid) values ("
							+ tid
							+ ","+projectId+",'功能性任务','1','功能性任务','0','10010001','0',"
							+ DateUtil.convertDate(new java.util.Date())
							+ ",'"+ui.getUserID()+"','0','0','0')";

			listSql.add(functionSql);
			// One ID is drawn for a block the size of newList, and each phase row takes the next
			// lower value through tid--.
			tid=uiGen.getNewID(dbManager,"taskid",newList.size());//加上了阶段的数目
			while (itPhase2.hasNext()){
				Phase phaseObj=(Phase)itPhase2.next();
				// A phase row's key is "10010001" plus the phase key minus its first four
				// characters, so phase key "10010003" gives "100100010003", with WBS code "1.3".
				String functionSql2 = "insert into "+taskTableName+"(taskid, projectid,taskname,wbscode, description,parenttaskid,sequencekey," +
						"tasktypeid,modifydate,modifyperson,milestoneortask,mspwbsid,phaseid) values ("
					+ (tid--)
					+ ","+projectId+",'"+esc(phaseObj.getPhaseName())+"','"+getWBSCodeBySequencekey(phaseObj.getSequenceKey())+"','"+esc(phaseObj.getPhaseName())+"','0','10010001"+phaseObj.getSequenceKey().substring(4)+"',"
					+ "'0',"
					+ DateUtil.convertDate(new java.util.Date())
					+ ",'"+ui.getUserID()+"','0','0',"
					+ phaseObj.getPhaseId()+")";
				listSql.add(functionSql2);
			}
		}

		Element businessEle = rootEle.element("Business");
		String businessName = "";
		if(businessId.equals("null")){
			long bid = uiGen.getNewID(dbManager,"taskid");
			String businessSql = "insert into "+taskTableName+"(taskid,projectid,taskname,wbscode,description,parenttaskid,sequencekey,tasktypeid,modifydate,modifyperson,milestoneortask,mspwbsid,phaseid) values ("
						+ bid
						+ ","+projectId+",'项目管理工作','2','项目管理工作','0','10010002','0',"
						+ DateUtil.convertDate(new java.util.Date())
						+ ",'"+ui.getUserID()+"','0','0','0')";

			listSql.add(businessSql);
		}
		
		// Each Task child expands to one row per Phase child, so a Task with no Phase children
		// adds nothing.
		Element insertEle = rootEle.element("Insert");
		Iterator insertModifyIt = insertEle.elementIterator("Task");
		while (insertModifyIt.hasNext()) {
			Element needInsertEle = (Element) insertModifyIt.next();
			//取出需要插入的数据
			Iterator allphase = needInsertEle.elementIterator("Phase");
			int n=0;
			while (allphase.hasNext()) {
				Element insertPhase = (Element) allphase.next();
				
				// An ID is drawn for every Phase, even when neither branch below writes a row with
				// it.
				long tid = uiGen.getNewID(dbManager,"taskid");
				String phaseSequencekey="10010001";//功能任务
				
				String insertSql = "";
				Phase phase2=new Phase(); 
				// For a known phase with key "10010002" and WBS2 "3.5", the key becomes "10010001"
				// + "0002" + "0005" = "100100020005"; an unknown phase leaves "10010001".
				if(phases.get(insertPhase.attributeValue("ID"))!=null){	
					 phase2=phaseinfos.get(insertPhase.attributeValue("ID"));	
					 phaseSequencekey=phaseSequencekey+phase2.getSequenceKey().substring(4)+getSequencekeyByWBSCode(needInsertEle.attributeValue("WBS2")).substring(4);
					
				}
				// Functional rows are written here only when there are no new phases or the
				// project has no tasks yet; otherwise the copy step at the end covers them.
				if(newPhaseInfos.isEmpty() || isTask==0){
				if (needInsertEle.attributeValue("WBS").substring(0, 1).equals(
						"1")) {
					if(flag.contains("增加:"+needInsertEle.attributeValue("Name"))){
					}else{
					flag.add("增加:"+needInsertEle.attributeValue("Name"));
					}
					insertSql = "insert into "+taskTableName+"(taskid, projectid,taskname,wbscode,description,sequencekey,"
								+	"tasktypeid,modifydate,modifyperson,milestoneortask,"
								+ "scopestatus,scopetype,scopepriority,scopecomplex,mspwbsid,phaseid,subsystemid1,subsystemid2,unitnumber,assessver,planworkload) values ("
								+ tid
								+ ","+projectId+",'"+esc(needInsertEle.attributeValue("Name"))+"','"+ getWbsByPhaseId(insertPhase.attributeValue("ID"))+ "." +esc(needInsertEle.attributeValue("WBS").substring(needInsertEle.attributeValue("WBS").indexOf(".") + 1))+"','"+esc(needInsertEle.attributeValue("Description"))+"','"+phaseSequencekey+"','"
								+ "0"
								+ "',"
								+ DateUtil.convertDate(new java.util.Date())
								+ ",'"+ui.getUserID()+"','"
								+ "0"
								+ "','"+esc(needInsertEle.attributeValue("State"))+"','"+esc(needInsertEle.attributeValue("Sort"))+"','"+esc(needInsertEle.attributeValue("PRI"))+"','"+esc(needInsertEle.attributeValue("Complex"))+"','0','"+esc(insertPhase.attributeValue("ID"))
								+ "','"+esc(needInsertEle.attributeValue("subsystemid1"))+"','"+esc(needInsertEle.attributeValue("subsystemid2"))+"','"+esc(needInsertEle.attributeValue("unitnumber"))+"','"+esc(needInsertEle.attributeValue("assessver"))+"','"+esc(insertPhase.attributeValue("Value"))+"' )";
					
					 listSql.add(insertSql);
				}
				// A WBS "2" task becomes a single row on its first Phase only (n is 0), with
				// phaseid 0 and PhaseSum as workload; WBS2 "4" gives sequence key "10010004".
				if((n==0) && needInsertEle.attributeValue("WBS").substring(0, 1).equals(
				"2")){
					if(flag.contains("增加:"+needInsertEle.attributeValue("Name"))){
					}else{
					flag.add("增加:"+needInsertEle.attributeValue("Name"));
					}
					long tid1 = uiGen.getNewID(dbManager,"taskid");
					insertSql = "insert into "+taskTableName+"(taskid, projectid,taskname,wbscode,description,sequencekey,"
						+	"tasktypeid,modifydate,modifyperson,milestoneortask,"
						+ "scopestatus,scopetype,scopepriority,scopecomplex,mspwbsid,phaseid,planworkload) values ("
						+ tid1
						+ ","+projectId+",'"+esc(needInsertEle.attributeValue("Name"))+"','"+ needInsertEle.attributeValue("WBS")+"','"+esc(needInsertEle.attributeValue("Description"))
						+ "','"+"1001"+getSequencekeyByWBSCode(needInsertEle.attributeValue("WBS2"))+"','"
						+ "0"
						+ "',"
						+ DateUtil.convertDate(new java.util.Date())
						+ ",'"+ui.getUserID()+"','"
						+ "0"
						+ "','"+needInsertEle.attributeValue("State")+"','"+needInsertEle.attributeValue("Sort")+"','"+needInsertEle.attributeValue("PRI")+"','"+needInsertEle.attributeValue("Complex")
						+ "','0','0','"+needInsertEle.attributeValue("PhaseSum")
						+"')";										
			  		listSql.add(insertSql);
				}
				n++;
				}
			
			}

		}
		// Functional tasks in this section are rewritten per phase row, located by the phase ID
		// and the stored taskid in tmp; WBS "2" tasks are rewritten once by their own ID.
		Element modifyEle = rootEle.element("Update");
		Iterator updateModifyIt = modifyEle.elementIterator("Task");
		while (updateModifyIt.hasNext()) {
			Element needModifyEle = (Element) updateModifyIt.next();
			//取出需要修改的数据
			Iterator allphase = needModifyEle.elementIterator("Phase");
			int n=0;
			while (allphase.hasNext()) {
				Element insertPhase = (Element) allphase.next();
				
				String updateSql = "";
				String phaseSequencekey="";
				if (needModifyEle.attributeValue("WBS").substring(0, 1).equals(
						"1")) {
					// The task ID is recorded so the final copy step will not copy this task again
					// under new phases.
					deleteIds.add(needModifyEle.attributeValue("ID"));
					Phase phase2=new Phase(); 
					phaseSequencekey="10010001";//功能任务
					if(phases.get(insertPhase.attributeValue("ID"))!=null){	
						 phase2=phaseinfos.get(insertPhase.attributeValue("ID"));	
					
						 phaseSequencekey=phaseSequencekey+phase2.getSequenceKey().substring(4)+getSequencekeyByWBSCode(needModifyEle.attributeValue("WBS2")).substring(4);
						
					}
					// Nothing is written for functional rows here when new phases exist and the
					// project already has tasks.
					if(!newPhaseInfos.isEmpty() && isTask!=0){ 
						
					}else{
					// The tmp attribute must be present on every Phase, because an absent one
					// makes equals throw; an empty tmp means no stored row, so one is inserted
					// instead.
					if(!insertPhase.attributeValue("tmp").equals("")){//tmp 存了对应工时表中的taskid
						  
					  String updateSql1 = "update "+taskTableName+" set ";
					  String updateSql2=" wbscode='"+getWbsByPhaseId(insertPhase.attributeValue("ID"))+ "."+ needModifyEle.attributeValue("WBS").substring(needModifyEle.attributeValue("WBS").indexOf(".") + 1)+"',";
				      updateSql = updateSql1+updateSql2+"taskname = '"
						+ esc(needModifyEle.attributeValue("Name"))
						+ "',"
						+ "description = '"
						+ esc(needModifyEle.attributeValue("Description"))
						+ "',"						
						+ "sequencekey = '"
						+ phaseSequencekey
						+ "',"
						+ "scopestatus = '"
						+ needModifyEle.attributeValue("State")
						+ "',"
						+ "scopetype = '"
						+ needModifyEle.attributeValue("Sort")
						+ "',"
						+ "scopepriority = '"
						+ needModifyEle.attributeValue("PRI")
						+ "',"
						+ "scopecomplex = '"
						+ needModifyEle.attributeValue("Complex")
						+ "',"
						+ "subsystemid1 = '"
						+ esc(needModifyEle.attributeValue("subsystemid1"))
						+ "',"
						+ "subsystemid2 = '"
						+ esc(needModifyEle.attributeValue("subsystemid2"))
						+ "',"
						+ "unitnumber = '"
						+ esc(needModifyEle.attributeValue("unitnumber"))
						+ "',"
						+ "assessver = '"
						+ esc(needModifyEle.attributeValue("assessver"))
						+ "',"
						+ " planworkload = '"
						+ esc(insertPhase.attributeValue("Value"))
						+ "'"
						+" where phaseid = '"
					    + esc(insertPhase.attributeValue("ID"))
					    +"'  and taskid = '" +esc(insertPhase.attributeValue("tmp"))+"' ";
						listSql.add(updateSql);
						if(flag.contains("修改:"+needModifyEle.attributeValue("Name"))){
						}else{
						flag.add("修改:"+needModifyEle.attributeValue("Name"));
						}
					}else{//旧阶段列表不存在任务，新增
					long tid = uiGen.getNewID(dbManager,"taskid");
                          
					String insertSql = "insert into "+taskTableName+"(taskid, projectid,taskname,wbscode,description,sequencekey,"
						+	"tasktypeid,modifydate,modifyperson,milestoneortask,"
						+ "scopestatus,scopetype,scopepriority,scopecomplex,mspwbsid,phaseid,subsystemid1,subsystemid2,unitnumber,assessver,planworkload) values ("
						+ tid
						+ ","+projectId+",'"+esc(needModifyEle.attributeValue("Name"))+"','"+ getWbsByPhaseId(insertPhase.attributeValue("ID"))+ "." +needModifyEle.attributeValue("WBS").substring(needModifyEle.attributeValue("WBS").indexOf(".") + 1)+"','"+esc(needModifyEle.attributeValue("Description"))+"','"+phaseSequencekey+"','"
						+ "0"
						+ "',"
						+ DateUtil.convertDate(new java.util.Date())
						+ ",'"+ui.getUserID()+"','"
						+ "0"
						+ "','"+needModifyEle.attributeValue("State")+"','"	+needModifyEle.attributeValue("Sort")+"','"
						+ needModifyEle.attributeValue("PRI")+"','"+needModifyEle.attributeValue("Complex")
						+ "','0','"+insertPhase.attributeValue("ID")
						+ "',"+needModifyEle.attributeValue("subsystemid1")+","+ needModifyEle.attributeValue("subsystemid2")+","+needModifyEle.attributeValue("unitnumber")+","+needModifyEle.attributeValue("assessver")+",'"
						+insertPhase.attributeValue("Value")
						+"')";										
			  		listSql.add(insertSql);
			  		
			  		if(flag.contains("修改:"+needModifyEle.attributeValue("Name"))){
					}else{
					flag.add("修改:"+needModifyEle.attributeValue("Name"));
					}
						}}
				}
				// As in the Insert section, only the first Phase element triggers this update, so
				// each WBS "2" task is updated once.
				if((n==0) && needModifyEle.attributeValue("WBS").substring(0, 1).equals(
				"2")){
					updateSql = "update "+taskTableName+" set "
					+ "wbscode = '"
					+ needModifyEle.attributeValue("WBS")
					+ "',"
					+ "taskname = '"
					+ esc(needModifyEle.attributeValue("Name"))
					+ "',"
					+ "description = '"
					+ esc(needModifyEle.attributeValue("Description"))
					+ "',"						
					+ "sequencekey = '"
					+ "1001"+getSequencekeyByWBSCode(needModifyEle.attributeValue("WBS2"))
					+ "',"
					+ "scopestatus = '"
					+ needModifyEle.attributeValue("State")
					+ "',"
					+ "scopetype = '"
					+ needModifyEle.attributeValue("Sort")
					+ "',"
					+ "scopepriority = '"
					+ needModifyEle.attributeValue("PRI")
					+ "',"
					+ "scopecomplex = '"
					+ needModifyEle.attributeValue("Complex")
					+ "',"
					+ " planworkload = '"
					+ needModifyEle.attributeValue("PhaseSum")
					+ "'"
					+" where taskid = "
				    + needModifyEle.attributeValue("ID");
					listSql.add(updateSql);
					if(flag.contains("修改:"+needModifyEle.attributeValue("Name"))){
					}else{
					flag.add("修改:"+needModifyEle.attributeValue("Name"));
					}
			}
            n++;
			}
			
		}
		// A functional task's own ID is only recorded; its stored rows are removed through the tmp
		// value on each Phase child below.
		Element deleteEle = rootEle.element("Delete");
		Iterator deleteIt = deleteEle.elementIterator("Task");
		while (deleteIt.hasNext()) {
			Element deleteEle1 = (Element) deleteIt.next();
            
			if (deleteEle1.attributeValue("WBS").substring(0, 1).equals("1")) {
				deleteIds.add(deleteEle1.attributeValue("ID"));
			}
			if (deleteEle1.attributeValue("WBS").substring(0, 1).equals("2")) {
				if(flag.contains("删除:"+deleteEle1.attributeValue("Name"))){
				}else{
				flag.add("删除:"+deleteEle1.attributeValue("Name"));
				}
			String deleteSql = "delete from "+taskTableName+" where "					
						+ " taskid='"+deleteEle1.attributeValue("ID")+"' and projectid='"+projectId+"'";					
								
				listSql.add(deleteSql);
			}
			Iterator allphase = deleteEle1.elementIterator("Phase");
			while (allphase.hasNext()) {
				Element deletePhase = (Element) allphase.next();
				// Each non-empty tmp both deletes that row and joins deleteIds, keeping it out of
				// the copy step.
				if(!deletePhase.attributeValue("tmp").equals("")){
					String deleteSql = "delete from "+taskTableName+" where "					
					+ " taskid = '"+esc(deletePhase.attributeValue("tmp"))+"' and projectid='"+projectId+"'";			
							
			listSql.add(deleteSql);
			deleteIds.add(deletePhase.attributeValue("tmp"));
			if(flag.contains("删除:"+deleteEle1.attributeValue("Name"))){
			}else{
			flag.add("删除:"+deleteEle1.attributeValue("Name"));
			}
				}
			}
			}
		// Reads tasks as stored before this import, since every statement built above is only
		// queued in listSql.
		ArrayList arrayTask=dao.getTasksInfo2(dbManager,projectId);//旧的全部任务列表
		Task task1 = null;
		// Copying applies only to a project that has been saved before and has new phases.
		if(!newPhaseInfos.isEmpty() && !functionId.equals("null")){
			for(Phase information:newPhaseInfos.values()){
			
			// An ID is drawn for every new phase, even when a phase row with that name already
			// exists and the ID goes unused.
			long tid = uiGen.getNewID(dbManager,"taskid");
				// An existing phase row is one whose name matches and whose sequence key is
				// exactly 12 characters long, the length a phase row gets from the prefix built
				// below.
				String taskname=dbManager.executeQueryString("select taskname from "+taskTableName+" where projectid='"+projectId+"'" +
						" and taskname='"+esc(information.getPhaseName())+"' and length(sequencekey)=12");
			   if(taskname!=null && !taskname.equals("")){
			   }else{
			String functionSql2 = "insert into "+taskTableName+"(taskid, projectid,taskname,wbscode, description,parenttaskid,sequencekey," +
			"tasktypeid,modifydate,modifyperson,milestoneortask,mspwbsid,phaseid) values ("
		+ tid
		+ ","+projectId+",'"+esc(information.getPhaseName())+"','"+getWBSCodeBySequencekey(information.getSequenceKey())+"','"+esc(information.getPhaseName())+"','0','10010001"+information.getSequenceKey().substring(4)+"',"
		+ "'0',"
		+ DateUtil.convertDate(new java.util.Date())
		+ ",'"+ui.getUserID()+"','0','0',"
		+ information.getPhaseId()+")";
			
listSql.add(functionSql2);
			}
			// Runs for every new phase whether or not a phase row was queued, copying each old
			// task that is not in deleteIds with workload reset to 0.00.
			for(int k=0;k<arrayTask.size();k++ ){
				task1=(Task)arrayTask.get(k);
				if(deleteIds.contains(String.valueOf(task1.getTaskID()))){
				}else{
					
					long tid1 = uiGen.getNewID(dbManager,"taskid");
					// Old key "1001000100020005" under new phase key "10010003" becomes "10010001"
					// + "0003" + "0005" = "1001000100030005", and WBS comes from "100100030005" as
					// "1.3.5"; old keys shorter than 12 characters throw.
					String insertSql = "insert into "+taskTableName+"(taskid, projectid,taskname,wbscode,description,sequencekey,"
						+	"tasktypeid,modifydate,modifyperson,milestoneortask,"
						+ "scopestatus,scopetype,scopepriority,scopecomplex,mspwbsid,phaseid,subsystemid1,subsystemid2,unitnumber,assessver,planworkload) values ("
						+ tid1
						+ ","+projectId+",'"+esc(task1.getTaskName())+"','"+ getWBSCodeBySequencekey(information.getSequenceKey()+task1.getSequenceKey().substring(12))+"','"+esc(task1.getDescription())+"','10010001"+information.getSequenceKey().substring(4)+task1.getSequenceKey().substring(12)+"',"
						+ "'0'"
						+ ","
						+ DateUtil.convertDate(new java.util.Date())
						+ ",'"+ui.getUserID()+"','"
						+ "0"
						+ "','"+task1.getScopeStatus()+"','"	+task1.getScopeType()+"','"
						+ task1.getScopePriority()+"','"+task1.getScopeComplex()
						+ "',0,"+information.getPhaseId()+","+task1.getSubsystemid1()+","+ task1.getSubsystemid2()+","+task1.getUnitnumber()+",'"+task1.getAssessver()+"','0.00')";					
				
			  		listSql.add(insertSql);
				}
			}
			
			}
		}
		// Each row's parent is the row whose key equals its own key minus the last four
		// characters, so "100100010002" points to "10010001"; if there is no match, the parent is
		// '0'.
		String common="update "+taskTableName+" set "+
		" PARENTTASKID = "+
		" NVL ((SELECT taskid "+
		" FROM "+taskTableName+" tk "+
		" WHERE SUBSTR ("+taskTableName+".sequencekey, 1, LENGTH ("+taskTableName+".sequencekey) - 4) = tk.sequencekey "+
		" AND projectid = "+projectId+" and delflag = 0 and rownum=1),'0')";
        // Added after every insert so that, run in list order, newly inserted rows also get their
        // parents set.
        listSql.add(common+" where delflag = 0 and projectID="+projectId+" ");
        Hashtable have=new Hashtable();
		String changed="";
		// Labels are joined with a leading ";" each, so two labels A and B give ";A;B".
		if (!flag.isEmpty()) {
			for(int c=0;c<flag.size();c++){
				changed =changed+ ";"+flag.get(c);
				
			}
			
			have.put("归属业务对象",
					dbManager.executeQueryString("select projectname from pj_baseinfo where projectid='"+projectId+"'"));
			have.put("范围矩阵变动元素列表",
					changed);
			SystemMsgManager msg = new SystemMsgManager();
			// The message statements are appended to the same list, so they run together with the
			// scope changes.
			listSql.addAll(msg.addSystemMsg(dbManager,0,
					"范围",
					60,
					0,
					Long.parseLong(projectId),
					0,
					0,"0", have));
		}
			}catch (Exception ex) {
			// Every failure, including bad XML or missing sections, reaches the caller as a
			// RuntimeException.
			ex.printStackTrace();
			throw new RuntimeException(ex);
		}finally{
			// Runs on success and on failure; the connection served only ID generation and
			// lookups, since the statements are returned rather than run.
			dbManager.closeConnection();
		}
		return listSql;
	}

	/**
	 * Phase "10010002" gives "1.2", so a task WBS "1.3" becomes "1.2.3"; an unknown phase returns
	 * "", which yields ".3".
	 */
	private String getWbsByPhaseId(String phaseId){
		if(phases.get(phaseId)!=null){
			return  getWBSCodeBySequencekey(String.valueOf(phases.get(phaseId)));
		}
		return "";
	}

	/**
	 * Doubles single quotes for SQL string literals, so "O'Neil" becomes "O''Neil"; null passes
	 * through and is concatenated as the text null.
	 */
	private String esc(String s) {
		return s == null ? null : s.replace("'", "''");
	}

	/**
	 * Keys are phase IDs as strings, and a repeated ID keeps the last entry; Hashtable throws if a
	 * sequence key is null.
	 */
	private void convertListToHashTable(List nodeList) {
		phases = new Hashtable();
		for (int i = 0; i < nodeList.size(); i++) {
			Phase pse = (Phase) nodeList.get(i);
			phases.put(String.valueOf(pse.getPhaseId()), pse.getSequenceKey());
		}
	}
	private void convertListToHashTable2(List nodeList) {
		phaseinfos = new Hashtable();
		for (int i = 0; i < nodeList.size(); i++) {
			Phase pse = (Phase) nodeList.get(i);
			phaseinfos.put(String.valueOf(pse.getPhaseId()), pse);
		}
	}
	private void convertListToHashTable3(List nodeList) {
		newPhases = new Hashtable();
		for (int i = 0; i < nodeList.size(); i++) {
			Phase pse = (Phase) nodeList.get(i);
			newPhases.put(String.valueOf(pse.getPhaseId()), pse.getSequenceKey());
		}
	}
	private void convertListToHashTable4(List nodeList) {
		newPhaseInfos = new Hashtable();
		for (int i = 0; i < nodeList.size(); i++) {
			Phase pse = (Phase) nodeList.get(i);
			newPhaseInfos.put(String.valueOf(pse.getPhaseId()), pse);
		}
	}
	
	/**
	 * Each dotted segment is padded to four digits, so "2.3" gives "00020003" and "" gives "";
	 * segments must be integers from 0 to 9999 to stay four digits wide.
	 */
	private String getSequencekeyByWBSCode(String wbs){
		String re="";
		 if(wbs.length()>0){
			while(wbs.indexOf(".")>-1){
				String tmp=wbs.substring(0,wbs.indexOf("."));
				tmp=String.valueOf(Integer.parseInt(tmp)+10000).substring(1);
				re+=tmp;
				wbs=wbs.substring(wbs.indexOf(".")+1);
			}
			String tmp=wbs;
			tmp=String.valueOf(Integer.parseInt(tmp)+10000).substring(1);
			re+=tmp;
		}
		 	 
		return re;
	}
	/**
	 * Same padding as getSequencekeyByWBSCode, with the first character forced to "1", so "2.3"
	 * gives "10020003"; an empty input throws because the padded result is empty.
	 */
	private String getSequencekeyByWBSCode2(String wbs){
		String re="";
		 if(wbs.length()>0){
			while(wbs.indexOf(".")>-1){
				String tmp=wbs.substring(0,wbs.indexOf("."));
				tmp=String.valueOf(Integer.parseInt(tmp)+10000).substring(1);
				re+=tmp;
				wbs=wbs.substring(wbs.indexOf(".")+1);
			}
			String tmp=wbs;
			tmp=String.valueOf(Integer.parseInt(tmp)+10000).substring(1);
			re+=tmp;
		}
		 	 
		return "1"+re.substring(1);
	}
	/**
	 * Skips the first four characters and reads four-digit groups, so "100100030005" gives
	 * "1.3.5"; a key of four characters or fewer uses its characters after the first, so "1002"
	 * gives "1.2". Longer keys must grow in whole four-character steps, or substring throws.
	 */
	private String getWBSCodeBySequencekey(String sequencekey){
		String re="";
		String wbscode;
		int start=4;
		int end=start+4;
		 if(sequencekey.length()>start){
			while(start<sequencekey.length()){
				String tmp=sequencekey.substring(start,end);
				tmp=String.valueOf(Integer.parseInt(tmp));
				re+=tmp+".";
				start+=4;
				end  +=4;
			}
			wbscode=re.substring(0,re.length()-1);
		}
		else wbscode=String.valueOf(Integer.parseInt(sequencekey.substring(1)));			
		return "1."+wbscode;
	}
	
	public String getBusinessId() {
		return businessId;
	}

	public void setBusinessId(String businessId) {
		this.businessId = businessId;
	}

	public Document getDocument() {
		return document;
	}

	/**
	 * Replacing the document only changes what the import parses; the session still comes from the
	 * request constructor.
	 */
	public void setDocument(Document document) {
		this.document = document;
	}

	public String getFunctionId() {
		return functionId;
	}

	public void setFunctionId(String functionId) {
		this.functionId = functionId;
	}

	public ILogger getLog() {
		return log;
	}

	public void setLog(ILogger log) {
		this.log = log;
	}

	public String getProjectId() {
		return projectId;
	}

	public void setProjectId(String projectId) {
		this.projectId = projectId;
	}

	public SAXReader getSaxReader() {
		return saxReader;
	}

	public void setSaxReader(SAXReader saxReader) {
		this.saxReader = saxReader;
	}

	/**
	 * Only builds an instance with no document or session; nothing is read or parsed.
	 */
	public static void main(String args[]) {
		new ScopeMatrixImportXmlUtil();
	}
}
