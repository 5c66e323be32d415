/*
 * Builds click-through links and the matching SQL column aliases for report rows, keyed by a
 * numeric object type. Each getURL form picks an IURL builder through an if/else chain in which
 * the first matching test wins, then hands it the row's type, id and name. The static helpers
 * return RptEntityFieldVO descriptors that pair a per-type id or name column with the alias
 * "rpt_url_" plus that column. The getURL forms and the helpers use separate chains, so a new
 * object type must be added to every chain it needs.
 */
package com.galnevia.report.selfreport.graph;

import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.system.report.vo.RptEntityFieldVO;

public class ClickURL {
	/**
	 *返回链接URL
	 */
	protected  String getURL(int objecttype,int objectid,String objName){
		// Because the first match wins, the predicate order sets precedence. A type that passes
		// both isWorkitemObject4vp and isWorkitemObject gets VPWorkItemURL, and any type matched
		// by an EntityUtils predicate never reaches the fixed numbers below it.
		IURL imp = null;
		if (objecttype == 0 || objecttype == 1)
			imp = new ProjectURL();
		else if(EntityUtils.isWBSObject(objecttype))
			imp = new WBSURL();
		else if(EntityUtils.isPhaseObject(objecttype))
			imp = new PhaseURL();
		else if(objecttype == 6)
			imp = new DepartmentURL();
		else if(objecttype == 7)
			imp = new UserURL();
		else if(objecttype == 9)
			imp = new ContractURL();
		else if(EntityUtils.isWorkitemObject4vp(objecttype))
			imp = new VPWorkItemURL();
		else if(EntityUtils.isWorkitemObject(objecttype))
			imp = new WorkItemURL();
		else if(EntityUtils.isSimpleObject(objecttype))
			imp = new SimpObjURL();
		else if(EntityUtils.isDocObject(objecttype))
			imp = new DocURL();
		else if(objecttype == 45)
			imp = new BudgetURL();
		else if(objecttype == 46)
			imp = new FeeURL();
		else if(objecttype == 16)
			imp = new FlowURL();
		else if(objecttype == 17)
			imp = new FlowURL();
		else if(objecttype == 201)
			imp = new ReqStoreURL();
		else if(objecttype >= 211 && objecttype <= 215)
			imp = new ReqObjURL();
		else if(objecttype == 221)
			imp = new ChangeReqURL();
		else if(objecttype == 222)
			imp = new ChangeEventURL();
		else if(objecttype >= 231 && objecttype <= 235)
			imp = new VNWorkitemURL();
		else if(EntityUtils.isWorkitemObject4phase(objecttype))
			imp = new PhaseWorkitemURL();
		// When no branch matches, the result is an empty string, not null.
		if(imp == null)
			return "";
		return imp.loadURL(objecttype,objectid,objName);
	}
	
	/**
	 *返回链接URL
	 */
	protected  String getURL(int objecttype,int objectid,String objName,int projectid){
		// Same chain as the three-argument form, but it ends at types 16 and 17. Any type none of
		// these branches match returns "", even if the three-argument form would have built a link
		// for it.
		IURL imp = null;
		if (objecttype == 0 || objecttype == 1)
			imp = new ProjectURL();
		else if(EntityUtils.isWBSObject(objecttype))
			imp = new WBSURL();
		else if(EntityUtils.isPhaseObject(objecttype))
			imp = new PhaseURL();
		else if(objecttype == 6)
			imp = new DepartmentURL();
		else if(objecttype == 7)
			imp = new UserURL();
		else if(objecttype == 9)
			imp = new ContractURL();
		else if(EntityUtils.isWorkitemObject4vp(objecttype))
			imp = new VPWorkItemURL();
		else if(EntityUtils.isWorkitemObject(objecttype))
			imp = new WorkItemURL();
		else if(EntityUtils.isSimpleObject(objecttype))
			imp = new SimpObjURL();
		else if(EntityUtils.isDocObject(objecttype))
			imp = new DocURL();
		else if(objecttype == 45)
			imp = new BudgetURL();
		else if(objecttype == 46)
			imp = new FeeURL();
		else if(objecttype == 16)
			imp = new FlowURL();
		else if(objecttype == 17)
			imp = new FlowURL();
		if(imp == null)
			return "";
		// The project id goes to the builder as its fourth argument. ContractURL, DepartmentURL
		// and DocURL ignore it and fall back to their three-argument form.
		return imp.loadURL(objecttype,objectid,objName,projectid);
	}
	
	/**
	 * Builds the id column used for counting. fldname is the bare column and valsql is only the
	 * alias. For example, type 7 gives fldname "userid", valsql "rpt_url_userid" and dspvalsql
	 * "userid rpt_url_userid". Unlisted types fall back to "id".
	 */
	protected static RptEntityFieldVO getCountIDName(int objecttype){
		RptEntityFieldVO vo = new RptEntityFieldVO();
		vo.setFldtype(4);
		String idName = null;
		if (objecttype == 0||objecttype == 1)
			idName ="projectid";
		else if(EntityUtils.isWBSObject(objecttype))
			idName = "taskid";
		else if(EntityUtils.isPhaseObject(objecttype))
			idName = "phaseid";
		else if(objecttype == 6)
			idName = "departmentid";
		else if(objecttype == 7)
			idName = "userid";
		else if(objecttype == 9)
			idName = "contractid";
		else if(EntityUtils.isWorkitemObject4vp(objecttype))
			idName = "id";
		else if(EntityUtils.isWorkitemObject(objecttype))
			idName = "id";
		else if(EntityUtils.isSimpleObject(objecttype))
			idName = "id";
		else if(EntityUtils.isDocObject(objecttype))
			idName = "docid";
		else if(objecttype == 16)
			idName = "wfid";
		else if(objecttype == 17)
			idName = "wfstepid";
		else 
			idName = "id";
		String key = "rpt_url_"+idName;
		vo.setFldname(idName);
		vo.setValsql(key);
		vo.setDspvalsql(idName+" "+key);
		return vo;
	}
	/**
	 * Unlike getCountIDName, fldname holds the alias and valsql holds the full "column alias"
	 * pair. For example, type 0 gives fldname "rpt_url_projectid" and valsql "projectid
	 * rpt_url_projectid".
	 */
	protected static RptEntityFieldVO getIDName(int objecttype){
		RptEntityFieldVO vo = new RptEntityFieldVO();
		vo.setFldtype(4);
		String idName = null;
		if (objecttype == 0||objecttype == 1)
			idName ="projectid";
		else if(EntityUtils.isWBSObject(objecttype))
			idName = "taskid";
		else if(EntityUtils.isPhaseObject(objecttype))
			idName = "phaseid";
		else if(objecttype == 6)
			idName = "departmentid";
		else if(objecttype == 7)
			idName = "userid";
		else if(objecttype == 9)
			idName = "contractid";
		else if(EntityUtils.isWorkitemObject4vp(objecttype))
			idName = "id";
		else if(EntityUtils.isWorkitemObject(objecttype))
			idName = "id";
		else if(EntityUtils.isSimpleObject(objecttype))
			idName = "id";
		else if(EntityUtils.isDocObject(objecttype))
			idName = "docid";
		else if(objecttype == 16)
			idName = "wfid";
		else if(objecttype == 17)
			idName = "wfstepid";
		else 
			idName = "id";
		String key = "rpt_url_"+idName;
		vo.setFldname(key);
		vo.setValsql(idName+" "+key);
		vo.setDspvalsql(idName+" "+key);
		return vo;
	}
	
	/**
	 * Uses type 0, not 4, for the name column. There is no document branch here, so document types
	 * fall through to "name". Types 16 and 17 both map to "flowname".
	 */
	protected static RptEntityFieldVO getNameName(int objecttype){
		RptEntityFieldVO vo = new RptEntityFieldVO();
		vo.setFldtype(0);
		String idName = null;
		if (objecttype == 0||objecttype == 1)
			idName ="projectname";
		else if(EntityUtils.isWBSObject(objecttype))
			idName = "taskname";
		else if(EntityUtils.isPhaseObject(objecttype))
			idName = "phasename";
		else if(objecttype == 6)
			idName = "departmentname";
		else if(objecttype == 7)
			idName = "username";
		else if(objecttype == 9)
			idName = "contractname";
		else if(EntityUtils.isWorkitemObject4vp(objecttype))
			idName = "name";
		else if(EntityUtils.isWorkitemObject(objecttype))
			idName = "name";
		else if(EntityUtils.isSimpleObject(objecttype))
			idName = "name";
		else if(objecttype == 16)
			idName = "flowname";
		else if(objecttype == 17)
			idName = "flowname"; 
		else 
			idName = "name";
		String key = "rpt_url_"+idName;
		vo.setFldname(key);
		vo.setValsql(idName+" "+key);
		vo.setDspvalsql(idName+" "+key);
		return vo;
	}
	/**
	 * Returns null for any type that fails isPhaseObject, so callers must handle a missing
	 * parent-id column.
	 */
	protected static RptEntityFieldVO getPIDName(int objecttype){
		if(!EntityUtils.isPhaseObject(objecttype))
			return null;
		RptEntityFieldVO vo = new RptEntityFieldVO();
		vo.setFldtype(4);
		String idName = null;
		if(EntityUtils.isWBSObject(objecttype))
			idName = "projectid";
		else if(EntityUtils.isPhaseObject(objecttype))
			idName = "projectid";
		// For a phase type this yields fldname "rpt_url_projectid" and valsql "projectid
		// rpt_url_projectid".
		String key = "rpt_url_"+idName;
		vo.setFldname(key);
		vo.setValsql(idName+" "+key);
		vo.setDspvalsql(idName+" "+key);
		return vo;
	}
	/**
	 *返回链接URL
	 */
	protected  String getURL(int objecttype,int objectid,String objName,int projectid,int flowid){
		// Only the flow and step reports (16, 17) call this form, with the entity and object the flow runs on.
		FlowURL imp = new FlowURL();
		// FlowURL is used whatever objecttype is, and flowid is passed as an extra fifth argument.
		return imp.loadURL(objecttype,objectid,objName,projectid,flowid);
	}
}
