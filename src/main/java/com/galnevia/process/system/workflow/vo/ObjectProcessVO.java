/*
 * Builds, for one business object (a change, maintenance, task or publish record chosen by
 * typeid), the set of workflow process types that may be started and the processes filed under
 * each. The database constructor reads the object's reason and status (plus option1 for tasks). It
 * keeps the configured process types whose semicolon-separated preconditions match, then records
 * pending workflow objects and already-approved process types. Callers then pass candidate
 * processes to addProcess, which files each under its type only when the execution limit and
 * pending approvals allow. The int constructor instead seeds one default type, and the getters
 * expose the map and lists.
 */
package com.galnevia.process.system.workflow.vo;

import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.StringTokenizer;

public class ObjectProcessVO { 
	
	
	/** 
	 * 流程VO
	 */   
	
	 public long projectid;
     public String projectCode;
     public String projectName;
     public String departmentName;
     public String costCenter;
     public String projectType;
     public String manageCloseDate;
     //合同总额、销售提成
     public String contractsum;
     public String saleFee;
	
	
	/**
	 * Keyed by Integer type id. It is filled by the constructors, read by addProcess, and returned
	 * live by getProcessType.
	 */
	private HashMap processtypeList = new HashMap();
	
	//waiting for approval object list
	private List waitingApprovalList = new ArrayList();
	
	//process type -> object id of approved processes
	private Hashtable approvaledHt = new Hashtable();
	
	
	/**
	 * One process type that passed its preconditions; executeNumber is 1 for single execution and
	 * 2 for repeatable, as set in the constructor.
	 */
	public class ProcessType{
		public int typeid;	
		public String typename;	
		public int executeNumber = 0 ;
		public String executeCondtion = "";
		/**
		 * A value of -1 means no process has been added yet; the first accepted process fixes the
		 * department for the type.
		 */
		public int deptid = -1;
		
		private  ArrayList processList = new ArrayList(); 
		
		public void addItem(ProcessInfo processInfo){
			// For example, a first item with deptid 5 is accepted and deptid becomes 5; a later
			// item with deptid 7 is dropped without notice, while another with deptid 5 is kept.
			if(deptid==-1 || deptid==processInfo.deptid){ //第一个部门或者包含相同的部门
				processList.add(processInfo);
				deptid = processInfo.deptid;
			}
		}
		
		public ArrayList getProcessList(){
			return this.processList;
		}
		
	}
	
	public class ProcessInfo{
		public int	processid;
	    public String	processname;
		public String description;
		public int	deptid;
	    public String	deptname;
		public int	approvaltype;
		public String executeCondition = "";
	}
	
	/**
	 * 
	 * @param dbm : dbmanager
	 * @param busobjectid : object id
	 * @param typeid : bus type
	 * @throws Exception
	 */
	public ObjectProcessVO(DBManager dbm,long busobjectid,long typeid) throws Exception {
		
		String sqlObject = "";  
		
		StringBuffer sb = new StringBuffer("");
			
		// typeid selects the source table; for any value other than 1, 2, 21 or 119, sqlObject and
		// sb stay empty.
		if(typeid ==1L){		
			sqlObject = "  select changeid,changestatus,changereason from pj_change  where changeid="+busobjectid;
			sb = new StringBuffer("SELECT distinct cfg.TYPE, cfg.NAME, cfg.description, cfg.relatedobject,").append(
														" cfg.executenumber, cfg.preconditiona, cfg.preconditionb, cfg.preconditionc,").append( 
														" cfg.modifydate, cfg.modifyperson, cfg.execcondition, cfg.prephase ").append( 
														" FROM cfg_processtype cfg,pj_change pj_").append(
														" where pj_.changeid=? and (pj_.changereason=cfg.relatedobject or cfg.relatedobject=11)");
		}else if(typeid ==2L){
			// Maintenance and publish queries alias their type and status columns as changereason
			// and changestatus, so the reading loop below uses one key pair for every kind except
			// tasks.
			sqlObject = "  select maintainid,maintaintype changereason,status changestatus from pj_maintain  where maintainid="+busobjectid;
			sb = new StringBuffer("SELECT distinct cfg.TYPE, cfg.NAME, cfg.description, cfg.relatedobject,").append(
														" cfg.executenumber, cfg.preconditiona, cfg.preconditionb, cfg.preconditionc,").append( 
														" cfg.modifydate, cfg.modifyperson, cfg.execcondition, cfg.prephase ").append(
														" FROM cfg_processtype cfg,pj_maintain pj_").append(
														" where pj_.maintainid=? and (pj_.maintaintype=cfg.relatedobject or cfg.relatedobject=12)");
		}else if(typeid==21L){
			sqlObject = " select taskid,option1,metatype,ctlstat from tk_baseinfo where taskid=" + busobjectid;
			sb = new StringBuffer("SELECT distinct cfg.TYPE, cfg.NAME, cfg.description, cfg.relatedobject,").append(
					" cfg.executenumber, cfg.preconditiona, cfg.preconditionb, cfg.preconditionc,").append( 
					" cfg.modifydate, cfg.modifyperson, cfg.execcondition, cfg.prephase ").append(
					" FROM cfg_processtype cfg,tk_baseinfo pj_").append(
					" where pj_.taskid=? and (pj_.metatype=cfg.relatedobject or cfg.relatedobject=21)");
		}else if(typeid==119L){
			sqlObject = " select publishid,ptype changereason,stat changestatus from publish_baseinfo where publishid=" + busobjectid;
			sb = new StringBuffer("SELECT distinct cfg.TYPE, cfg.NAME, cfg.description, cfg.relatedobject,").append(
					" cfg.executenumber, cfg.preconditiona, cfg.preconditionb, cfg.preconditionc,").append( 
					" cfg.modifydate, cfg.modifyperson, cfg.execcondition, cfg.prephase ").append(
					" FROM cfg_processtype cfg,publish_baseinfo pj_").append(
					" where pj_.publishid=? and (pj_.ptype=cfg.relatedobject or cfg.relatedobject=119)");
		}
		
		
		try {
						
			Enumeration enu = dbm.executeQueryVector3(sqlObject).elements();
			Hashtable ht = null;
			String changestatus="";
			String changereason="";
			String taskOption="";
			// If several rows come back, the last row's values win; with no rows the three strings
			// stay empty.
			while (enu.hasMoreElements()) {
				ht = (Hashtable)enu.nextElement();
				if(typeid==21L){//task
					changereason=(String)ht.get("metatype".toUpperCase());
					changestatus=(String)ht.get("ctlstat".toUpperCase());
					taskOption=(String)ht.get("option1".toUpperCase());
				}else{//change, maintain and publish
					changereason = (String)ht.get("changereason".toUpperCase());
					changestatus = (String)ht.get("changestatus".toUpperCase());
				}
			}
			
			
			boolean m1,m2,m3;		
			Enumeration enut = dbm.executeQueryVector3(sb.toString(), busobjectid).elements();			
			while (enut.hasMoreElements()) {				
					Hashtable htt = (Hashtable)enut.nextElement();		
					
					String precA = (String)htt.get("PRECONDITIONA");
					String precB = (String)htt.get("PRECONDITIONB");
					String precC = (String)htt.get("PRECONDITIONC");
					// An EXECUTENUMBER of "0" maps to 1 (single execution) and any other value
					// maps to 2; addProcess tests executeNumber == 1.
					String executeTimes = ((String)htt.get("EXECUTENUMBER")).equals("0")?"1":"2";
					
					
					// Precondition A lists the allowed reasons separated by ';'. For example,
					// "3;7" with reason "7" sets m1, and a null or empty A matches any reason, as
					// the check below shows.
					StringTokenizer st = new StringTokenizer(precA==null?"":precA,";");
					m1=false;
					while (st.hasMoreElements()) {
						if(((String)st.nextElement()).equals(changereason)){
							m1=true;
							break;
						}
					}
					
					if(precA==null || precA.equals(""))
						m1=true;
					
					// The status must appear in precondition B; unlike A, an empty B yields no
					// tokens, so m2 stays false and the type is skipped.
					st = new StringTokenizer(precB,";");
					m2=false;
					while (st.hasMoreElements()) {
						if(((String)st.nextElement()).equals(changestatus)){
							m2=true;
							break;
						}
					}
					
					// Precondition C applies only to tasks (typeid 21) and is matched against
					// option1; the other kinds pass it automatically.
					m3=true;
					if(typeid==21L){
						st = new StringTokenizer(precC,";");
						m3=false;
						while (st.hasMoreElements()) {
							if(((String)st.nextElement()).equals(taskOption)){
								m3=true;
								break;
							}
						}
					}
					
					if(m1 && m2 && m3){
						ProcessType pt = new ProcessType();
						pt.typeid = Integer.parseInt((String)htt.get("TYPE"));
						pt.typename = (String)htt.get("NAME");
						pt.executeNumber = Integer.parseInt(executeTimes);
						pt.executeCondtion = (String)htt.get("EXECCONDITION");
						// Entries are keyed by the parsed TYPE, so a second row with the same type
						// replaces the first.
						this.processtypeList.put( new Integer(pt.typeid),pt);
					}
				
			}
			
			//all current waiting for approval object 
			StringBuffer sb1 = new StringBuffer();
			// Statuses 1, 3 and 5, or status 2 with currentstep below stepnum, count as still
			// awaiting approval. The list stores each row's objectid as a string.
			sb1.append("SELECT pj_.objectid, pj_.processstatus, pj_.processid, pj_.processtemplateid,")
				.append("pj_.currentstep, pj_.stepnum")
				.append(" FROM object_process pj_ ")
				.append(" where pj_.objectid='")
				.append(busobjectid).append("'")
				.append(" and pj_.typeID=" + typeid + " and (pj_.processstatus=1 or pj_.processstatus=3 or pj_.processstatus=5 or (pj_.processstatus=2 and pj_.currentstep<pj_.stepnum))");
			
			Enumeration enu2 = dbm.executeQueryVector3(sb1.toString()).elements();							
			while (enu2.hasMoreElements()) {				
					Hashtable ht2 = (Hashtable)enu2.nextElement();
					waitingApprovalList.add((String)ht2.get("OBJECTID"));
			}
			
			
			//get approvaled un-start processes
			StringBuffer sb2 = new StringBuffer();
			// Status 2 with the final step reached, or status 4 or 6, counts as approved. Each row
			// maps the process type string to its objectid, so a later row of the same type
			// overwrites an earlier one.
			sb2.append("SELECT cfg_.type,cfg_.processtemplateid, pj_.objectid,")
				.append("pj_.currentstep, pj_.stepnum")
				.append(" FROM object_process pj_,cfg_process cfg_ ")
				.append(" where pj_.processtemplateid=cfg_.processtemplateid and pj_.objectid='")
				.append(busobjectid).append("'")
				.append(" and pj_.typeID=" + typeid + " and ((pj_.processstatus=2 and pj_.currentstep=pj_.stepnum) or pj_.processstatus=4 or pj_.processstatus=6)");
		
			Enumeration enu3 = dbm.executeQueryVector3(sb2.toString()).elements();							
			while (enu3.hasMoreElements()) {				
					Hashtable ht3 = (Hashtable)enu3.nextElement();
					String processtype = (String)ht3.get("TYPE");
					String wfobjectid = (String)ht3.get("OBJECTID");
					approvaledHt.put(processtype, wfobjectid);
			}
			
			
		}catch(Exception e) {
			// Rethrown unchanged, so the caller sees the original database or parse exception.
			throw e;		
		}
		
	}
	
	
	/**
	 * newProcessType ignores its argument, so the seeded type keeps typeid 0 and executeNumber 0
	 * under the given key, and addProcess then treats it as repeatable.
	 */
	public ObjectProcessVO(int typeid){			
		this.processtypeList.put(new Integer(typeid),newProcessType(typeid));
	}
	
	
	private ProcessType newProcessType(int typeid){
		return new ProcessType();
	}
	
	public void addProcess(int typeid,int processid,String processname,String description,int deptid, String deptname,int approvaltype,long busobjectid,long busReason){		
		// A type that was never registered (for example, one whose preconditions failed) makes the
		// call return without adding anything.
		ProcessType pt = ((ProcessType)this.processtypeList.get(new Integer(typeid)));
		if(pt==null) return;
		ProcessInfo pi = new ProcessInfo();
		pi.processid = processid;
		pi.processname =processname;
		pi.description = description;
		pi.deptid = deptid;
		pi.deptname = deptname;
		pi.approvaltype = approvaltype;
		// Each process inherits the execution condition configured for its type.
		pi.executeCondition = pt.executeCondtion;
	
				
		// The lookup uses the id as a decimal string because approvaledHt keys are the TYPE
		// strings read from the query.
		String processtype1 = (String)this.approvaledHt.get(new Integer(pt.typeid).toString());
							
		// A process is added when its type is single-execution with no approved entry, or is
		// repeatable, and when no pending workflow exists for busobjectid. For example,
		// executeNumber 1 with an approved entry skips the process, and addItem can still reject
		// it by department.
		if( ( (pt.executeNumber == 1 && processtype1 == null) || //single execution not yet approved
			(pt.executeNumber != 1) ) && //could execute repeatedly
			//new process not existed in unfinished processes
			!(this.waitingApprovalList.contains((new Long(busobjectid)).toString()))
		){	
		pt.addItem(pi);
		}
	}
	
	
	/**
	 * Returns a new list of the types in HashMap iteration order, which is unspecified.
	 */
	public ArrayList getProcessTypeList(){
		return new ArrayList(this.processtypeList.values());
	}
	
	/**
	 * Returns the internal map itself, so changes made through it alter this object.
	 */
	public HashMap getProcessType(){
		return this.processtypeList;
	}
	
	/**
	 * The type must exist; an unknown id yields null from the map, and the call then fails with a
	 * NullPointerException.
	 */
	public ArrayList getProcessList(int typeid){
		return ((ProcessType)this.processtypeList.get(new Integer(typeid))).getProcessList();
	}
	
	
}
