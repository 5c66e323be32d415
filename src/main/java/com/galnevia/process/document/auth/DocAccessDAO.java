/*
 * Reads document access as DocAccess objects from three sources: workflow step configuration, the
 * document's current status, and roles given to a user directly, through a group or through an
 * organization. Flow and status rows go through the same switch from domain id to DocAccess
 * setter. Role rows go through parseRole into a DocAccessRole. All queries use the DBManager
 * passed to the constructor.
 */
package com.galnevia.process.document.auth;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;

import java.util.Hashtable;
import java.util.Vector;

public class DocAccessDAO {
	private DBManager dbm;
	
	public DocAccessDAO(DBManager dbm) {
		this.dbm = dbm;
	}

    /**
	 * 获取指定流程权限(基于用户权限)
	 */
    public DocAccess getFlowAccess(int userId, int wfId, int wfStepId) throws Exception{
    	int flowId = -1;
    	int stepId = -1;
    	
    	StringBuffer stepIds = null;

    	// New engine: match steps by wfstepid when one is given; otherwise take every active step
    	// the user holds in this workflow.
    	if(GlobalVariable.isNewWorkFlow()){
    		flowId = this.dbm.executeQueryInt("select flowid from obj_wf_info where wfid="+wfId);
    		
    		if(wfStepId > 0){
	    		stepId = this.dbm.executeQueryInt("select stepid from obj_wfs_info where wfid="+wfId+" and wfstepid="+wfStepId);
    		}else{
    			// Starts with -1 so the IN list stays valid when the user holds no step; steps 5
    			// and 7 give "-1,5,7".
    			stepIds = new StringBuffer("-1");
	    		for(Hashtable ht : (Vector<Hashtable>)this.dbm.executeQueryVector3("select stepid from obj_wfs_info where wfid="+wfId+" and status=1 and realuserid="+userId)){
	    			stepIds.append(",").append(ht.get("STEPID").toString());
	    		}
    		}
    	}else{
        	// The old engine uses wfStepId directly and does not read userId.
        	DBManager dbm = this.dbm;
    		flowId = dbm.executeQueryInt("select flowid from obj_workflow where wfid="+wfId);
    		stepId = dbm.executeQueryInt("select stepid from obj_wfstep where wfid="+wfId+" and wfstepid="+wfStepId);
    	}

        // A single step id is wrapped as well, so getFlowAccessNew always gets a list to put
        // inside IN (...).
        if(stepIds == null)
        	stepIds = new StringBuffer(String.valueOf(stepId));

        return getFlowAccessNew(flowId, stepIds.toString());
    }
	
    /**
     * Only rows with flag above 0 are read, and unknown domain ids are ignored. Rows are read in
     * ascending flag order, so the higher value for the same domain is kept. Create is
     * always 2.
     */
    private DocAccess getFlowAccessNew(int flowId, String stepId) throws Exception{
    	DocAccess docAccess = new DocAccess();
		docAccess.setCreate(2);

    	for(Hashtable ht : (Vector<Hashtable>)this.dbm.executeQueryVector3("select domainid,flag from cfg_wfstep_access where flowid="+flowId+" and stepid in ("+stepId+") and flag>0 order by flag")){
    		int flag = Integer.parseInt(ht.get("FLAG").toString());
    		switch (Integer.parseInt(ht.get("DOMAINID").toString())){
    		// Domain ids 410001 to 410010 each map to one setter, and getDocStatAccess uses the
    		// same mapping.
    		case 410001 : docAccess.setDelete(flag, true);break;
    		case 410002 : docAccess.setBaseinfo(flag);break;
    		case 410003 : docAccess.setUserdefine(flag);break;
    		case 410004 : docAccess.setVersion(flag);break;
    		case 410005 : docAccess.setDownload(flag);break;
    		case 410006 : docAccess.setChgstat(flag);break; 
    		case 410007 : docAccess.setRelation(flag);break; 
    		case 410008 : docAccess.setFlow(flag);break; 
    		case 410009 : docAccess.setRoleaccess(flag);break; 
    		case 410010 : docAccess.setOprrec(flag);break; 
    		}
    	}
    	
    	return docAccess;
    }
    
    /**
     * 获得文档流程权限
     */
    public DocAccess getFlowAccess(int docId) throws Exception{
    	// Starts at create 2 and merges in the flow access of each active step through combine;
    	// with no active step, only the create level is set.
    	DocAccess docAccess = new DocAccess();
    	docAccess.setCreate(2);

    	Vector<Hashtable> v = null;
    	if(GlobalVariable.isNewWorkFlow()){
    		// New engine: flow and step ids come directly from active steps of workflows with
    		// entityid 41 and this item.
    		v = this.dbm.executeQueryVector3("select a.flowid, a.stepid from obj_wfs_info a where exists(select b.wfid from obj_wf_info b where b.entityid=41 and b.itemid="+docId+" and b.wfid=a.wfid) and a.status=1");
    	}else{
    		v = this.dbm.executeQueryVector3("select wfid, wfstepid from obj_wfstep where objecttype=41 and objectid="+docId+" and status=1");
    	}
    	for(Hashtable ht : v){
    		if(GlobalVariable.isNewWorkFlow()){
    			docAccess.combine(getFlowAccessNew(Integer.parseInt(ht.get("FLOWID").toString()), ht.get("STEPID").toString()));
    		}else{
    			// Old engine: passes userId -1, which that branch does not read, and resolves the
    			// flow and step from the workflow and step ids.
    			docAccess.combine(getFlowAccess(-1, Integer.parseInt(ht.get("WFID").toString())
        				, Integer.parseInt(ht.get("WFSTEPID").toString())));
    		}
		}
    	
    	return docAccess;
    }
    
    /**
     * 获得用户文档角色权限
     */
    public DocAccess getDocAccess(int userId, int docId) throws Exception{
    	// Every doc_access row of this document whose holder covers userId passes its role through
    	// parseRole; DocAccessRole decides how several roles combine.
    	DocAccessRole docAccessRole = new DocAccessRole();

    	for(Hashtable ht : (Vector<Hashtable>)this.dbm.executeQueryVector3("select roleid,accesstype,userid from doc_access where id = "+docId)){
    		String accesstype = ht.get("ACCESSTYPE").toString();
    		if(accesstype.equals("0")){			//接入类型 ：0、用户 ；1、组 ；2、组织
    			if(userId == Integer.parseInt(ht.get("USERID").toString()))
    				docAccessRole.setRole(parseRole(ht.get("ROLEID").toString()));
        	}else if(accesstype.equals("1")){
        		// The membership query selects userId itself, so a result equal to userId means
        		// the user belongs to that group of object type 40.
        		if(userId == this.dbm.executeQueryInt("select userid from filemgr_group_user where objecttype=40 and userid="+userId+" and groupid="+ht.get("USERID").toString()))
        			docAccessRole.setRole(parseRole(ht.get("ROLEID").toString()));
        	}else if(accesstype.equals("2")){
        		// Same check, made against the user's attachdepartmentid.
        		if(userId == this.dbm.executeQueryInt("select userid from org_userinfo where userid="+userId+" and attachdepartmentid="+ht.get("USERID").toString()))
        			docAccessRole.setRole(parseRole(ht.get("ROLEID").toString()));
        	}
    	} 
    	
    	return docAccessRole.getAccess();
    }
    
    /**
     * 获得文档状态权限
     */
    public DocAccess getDocStatAccess(int docId) throws Exception{
        DocAccess docAccess = new DocAccess();
        docAccess.setCreate(2);
    	
    	// Only positive flags for object type 41 at the document's current objstat in doc_baseinfo
    	// are read.
    	for(Hashtable ht : (Vector<Hashtable>)this.dbm.executeQueryVector3("select domainid,flag from workprocess_access where objectid=41 and flag>0 and accessid=(select objstat from doc_baseinfo where docid="+docId+")")){
    		int flag = Integer.parseInt(ht.get("FLAG").toString());
    		switch (Integer.parseInt(ht.get("DOMAINID").toString())){
    		case 410001 :docAccess.setDelete(flag, true);break;
    		case 410002 :docAccess.setBaseinfo(flag);break;
    		case 410003 :docAccess.setUserdefine(flag);break;
    		case 410004 :docAccess.setVersion(flag);break;
    		case 410005 :docAccess.setDownload(flag);break;
    		case 410006 :docAccess.setChgstat(flag);break; 
    		case 410007 :docAccess.setRelation(flag);break; 
    		case 410008 :docAccess.setFlow(flag);break; 
    		case 410009 :docAccess.setRoleaccess(flag);break; 
    		case 410010 :docAccess.setOprrec(flag);break; 
    		}
    	}
    	return docAccess;
    }
    
    /**
     * Roles 1 and 2 give 31, role 3 gives 15, role 4 gives 7 and role 5 gives 3; any other id
     * gives 1, and a non-numeric id throws NumberFormatException.
     */
    private int parseRole(String roleId) {
		int roleAccess = 1;
		
		switch(Integer.parseInt(roleId)){
		case 1 : roleAccess=31; break;
		case 2 : roleAccess=31; break;
		case 3 : roleAccess=15; break;
		case 4 : roleAccess=7; break;
		case 5 : roleAccess=3; break;
		}
		
		return roleAccess;
    }
    
}
