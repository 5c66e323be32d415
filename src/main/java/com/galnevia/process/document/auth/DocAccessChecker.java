/*
 * Computes an access level per domain for one object and operator by combining status grants, role
 * grants and workflow-step grants read from the database; it also builds a SQL condition for
 * filtering readable rows. getAccessLevel fills the map on its first call through getAccess, then
 * answers each later call from that same map. getAccess turns each query result into a
 * domain-to-flag map and intersects status with role grants in andMap. It then merges in flow
 * grants, which either cap the levels (flowMap) or raise them (flowandMap), and finally stores the
 * create level. The dbm field is set by getAccessLevel and read by the private query methods, so
 * it must be set before they run.
 */
package com.galnevia.process.document.auth;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

/**
 * 文档权限检查
 * @过滤状态
 * @过滤对象权限、组织权限、个人权限
 * @过滤流程权限、并且流程权限覆盖权限
 */
public class DocAccessChecker {
	/**
	 * Assigned on every getAccessLevel call; the private query methods read it, so they need a
	 * getAccessLevel call first.
	 */
	private DBManager dbm;
	/**
	 * Domain id to access level for one object and operator; built once by getAccess and reused,
	 * so later calls with other objType, operator or id read the same map.
	 */
	private HashMap<Integer, Integer> accessMap = null;
	
	/**
	 * Object type to the domain key that stores the create level; type 41 uses key 0.
	 */
	private static HashMap<Integer, Integer> createDomainMap = new HashMap<Integer, Integer>();
	/**
	 * Object type to its flow domain id, used by getFlowAccessLevel and as the domain set to 1
	 * first in flowandMap.
	 */
	private static HashMap<Integer, Integer> flowDomainMap;
	
	
	static{
		createDomainMap.put(41, 0);
		
		flowDomainMap = new HashMap<Integer, Integer>();
		flowDomainMap.put(41, 410008);
		
	}
	
	public int getAccessLevel(DBManager dbm, int objType, int operator, int id, int domainid, boolean flowProcess) throws Exception{
		this.dbm = dbm;
		if(accessMap == null)
			getAccess(objType, operator, id, flowProcess);
		
		// A domain absent from the map counts as level 0.
		Integer level = (accessMap.get(domainid) == null? 
				new Integer(0):accessMap.get(domainid));
		return level.intValue();
	}
	
	public int getFlowAccessLevel(DBManager dbm, int objType, int operator, int id, boolean flowProcess) throws Exception{
		// For type 41 this reads domain 410008 from the same cached map.
		return getAccessLevel(dbm, objType, operator, id, flowDomainMap.get(objType), flowProcess);
	}
	
	/**
	 * 获得读权限查询条件
	 */
	public String getAccessSQL(DBManager dbm, int objType, int operator, String idField) throws Exception{
		// Returns a parenthesized condition that is true when the row whose id column is idField
		// has a personal, group or organization entry for operator in the type's access table,
		// with a role listed in doc_role_info; idField is inserted as SQL text so it correlates
		// with the outer query.
		String tableAccess = WorkitemConfiguration.getWorkitemTable(objType).accesstable;
		StringBuffer sqlbuf = new StringBuffer();
		sqlbuf.append("(");

		// 个人
		sqlbuf.append(" exists(");
		sqlbuf.append("select id from ").append(tableAccess);
		sqlbuf.append(" where userid=").append(operator);
		sqlbuf.append(" and roleid in (select roleid from doc_role_info)");
		sqlbuf.append(" and accesstype=0 ");
		sqlbuf.append(" and id=").append(idField);
		sqlbuf.append(")");
		
		// 组
		sqlbuf.append(" or ");
		sqlbuf.append(" exists(");
		sqlbuf.append("select id from ").append(tableAccess);
		// Group entries hold a group id in userid, matched against the groups of object type 40
		// that contain operator.
		sqlbuf.append(" where userid in (select ou.groupid from filemgr_group_user ou where ou.objecttype=40 and ou.userid=").append(operator).append(")");
		sqlbuf.append(" and roleid in (select roleid from doc_role_info)");
		sqlbuf.append(" and accesstype=1 ");
		sqlbuf.append(" and id=").append(idField);
		sqlbuf.append(")");
		
		// 组织
		sqlbuf.append(" or ");
		sqlbuf.append(" exists(");
		sqlbuf.append("select id from ").append(tableAccess);
		// Organization entries hold a department id in userid, matched against operator's
		// attachdepartmentid.
		sqlbuf.append(" where userid in (select ou.attachdepartmentid from org_userinfo ou where ou.userid=").append(operator).append(")");
		sqlbuf.append(" and roleid in (select roleid from doc_role_info)");
		sqlbuf.append(" and accesstype=2 ");
		sqlbuf.append(" and id=").append(idField);
		sqlbuf.append(")");

		// Closing bracket keeps the three ORed tests as one term when the caller ANDs it into a
		// WHERE clause.
		sqlbuf.append(")");
		
		return sqlbuf.toString();
	}
	

	/**
	 * flowProcess picks whether flow grants raise levels (flowandMap) or cap them at 1 (flowMap).
	 */
	private void getAccess(int objType, int operator, int id, boolean flowProcess) throws Exception{
		accessMap = new HashMap<Integer, Integer>();
		HashMap accessObj = map(getObjAccess(objType, id, operator));
		HashMap accessStat = map(getStatAccess(objType, id));
		// The new and old workflow tables differ, but both queries return DOMAINID and FLAG rows.
		HashMap accessFlow = GlobalVariable.isNewWorkFlow()?map(getFlowAccessNew(objType, id, operator)):map(getFlowAccess(objType, id, operator));
		// getColAccess returns 0 and getCrtAccess returns 2 whatever the arguments.
		int accessCol = getColAccess(objType, id, operator);
		int accessCrt = getCrtAccess(objType, operator);
		
		if(flowProcess)
			flowandMap(andMap(accessStat,accessObj,accessCol), accessFlow, objType);
		else
			flowMap(andMap(accessStat,accessObj,accessCol), accessFlow);
		// Written last, so the create level overrides any merged value under that key; for type 41
		// key 0 gets 2.
		accessMap.put(createDomainMap.get(objType), accessCrt);//权限控制域
	}
	
	/**
	 * Status grants bound the result: a domain missing from mapPri never appears. With intPri 0,
	 * status 3 and role 2 give min(3, max(0, 2)) = 2. Status 3 with no role entry is dropped
	 * because intPri is not above 0.
	 */
	private HashMap<Integer, Integer> andMap(HashMap<Integer, Integer> mapPri, HashMap<Integer, Integer> mapSec, int intPri){
		HashMap<Integer, Integer> mapTar = new HashMap<Integer, Integer>();
		for(int domain:mapPri.keySet()){
			if(mapSec.containsKey(domain)){
				mapTar.put(domain, Math.min(mapPri.get(domain), Math.max(intPri, mapSec.get(domain))));
			}else{
				if(intPri>0)
					mapTar.put(domain, Math.min(mapPri.get(domain), intPri));
			}
		}
		return mapTar;
	}
	
	/**
	 * Domains that also have a flow entry are capped at 1, and the others keep their combined
	 * level: combined 3 with a flow entry becomes 1, and without one it stays 3. Domains found
	 * only in the flow map are not added.
	 */
	private void flowMap(HashMap<Integer, Integer> mapPri,HashMap<Integer, Integer> mapSec){
		for(int domain:mapPri.keySet()){
			if(mapSec.containsKey(domain)){
				accessMap.put(domain, Math.min(1, mapPri.get(domain)));
			}else{
				accessMap.put(domain, mapPri.get(domain));
			}
		}
	}
	
	/**
	 * The flow domain is set to 1 first. The second loop then writes the flow level of domains
	 * missing from the combined map, so shared domains keep the larger value.
	 */
	private void flowandMap(HashMap<Integer, Integer> mapPri,HashMap<Integer, Integer> mapSec, int objType){
		// Set before the loops, so it stays 1 only when neither map holds that domain. Example:
		// combined {410002:1} with flow {410002:3, 410005:2} gives 410002=3, 410005=2 and
		// 410008=1.
		accessMap.put(flowDomainMap.get(objType), 1);
		for(int domain:mapPri.keySet()){
			if(mapSec.containsKey(domain)){
				accessMap.put(domain, Math.max(mapSec.get(domain), mapPri.get(domain)));
			}else{
				accessMap.put(domain, mapPri.get(domain));
			}
		}
		for(int domain:mapSec.keySet()){
			if(!mapPri.containsKey(domain))
				accessMap.put(domain, mapSec.get(domain));
		}
	}
	
	/**
	 * Row keys are upper-case column names; a repeated domain id keeps the last row's flag, and a
	 * non-numeric value throws NumberFormatException.
	 */
	private HashMap<Integer, Integer> map(Vector<Hashtable> v){
		HashMap<Integer, Integer> map = new HashMap<Integer, Integer>();
		for(Hashtable ht: v){
			int domainid = Integer.parseInt(ht.get("DOMAINID").toString());
			int flag = Integer.parseInt(ht.get("FLAG").toString());
			map.put(domainid, flag);
		}
		return map;
	}
	
	private Vector<Hashtable> getFlowAccess(int objType, int id, int operator) throws Exception{
		StringBuffer sqlbuf = new StringBuffer();
		// Per domain, the highest positive flag over the steps the operator holds with status 1,
		// in workflows on this object that have status 1 and are not deleted, joined to the step
		// configuration by flow and step.
		sqlbuf.append("select c.domainid, max(c.flag) flag from cfg_wfstep_access c,obj_wfstep ow, obj_workflow owf where ow.userid=").append(operator);
		sqlbuf.append(" and owf.objecttype = ").append(objType).append(" and owf.objectid = ").append(id);
		sqlbuf.append(" and owf.status=1 and owf.delflag = 0");
		sqlbuf.append(" and ow.objecttype = owf.objecttype and ow.objectid = owf.objectid and ow.wfid = owf.wfid and ow.status=1");
		sqlbuf.append(" and c.flowid = owf.flowid and c.stepid = ow.stepid and c.flag > 0");
		sqlbuf.append(" group by c.domainid");
		return this.dbm.executeQueryVector3(sqlbuf.toString());
	}
	
	private Vector<Hashtable> getFlowAccessNew(int objType, int id, int operator) throws Exception{
		StringBuffer sqlbuf = new StringBuffer();
		// Same result from the new workflow tables, which match the operator by realuserid and the
		// object by entityid and itemid.
		sqlbuf.append("select c.domainid, max(c.flag) flag from cfg_wfstep_access c,obj_wfs_info ow, obj_wf_info owf where ow.realuserid=").append(operator);
		sqlbuf.append(" and owf.entityid = ").append(objType).append(" and owf.itemid = ").append(id);
		sqlbuf.append(" and owf.status=1 and owf.delflag = 0");
		sqlbuf.append(" and ow.wfid = owf.wfid and ow.status=1");
		sqlbuf.append(" and c.flowid = owf.flowid and c.stepid = ow.stepid and c.flag > 0");
		sqlbuf.append(" group by c.domainid");

		return this.dbm.executeQueryVector3(sqlbuf.toString());
	}
	
	private Vector<Hashtable> getStatAccess(int objType, int id) throws Exception{
		String tableMain = WorkitemConfiguration.getWorkitemTable(objType).maintable;
		
		StringBuffer sqlbuf = new StringBuffer();
		// Status grants for this object type at the object's current objstat, looked up in the
		// main table by docid.
		sqlbuf.append("select domainid,flag from workprocess_access where objectid=").append(objType);
		sqlbuf.append(" and accessid=(select objstat from ").append(tableMain);
		sqlbuf.append(" where docid=").append(id).append(")");
		return this.dbm.executeQueryVector3(sqlbuf.toString());
	}
	
	private Vector<Hashtable> getObjAccess(int objType, int id, int operator) throws Exception{
		String tableAccess = WorkitemConfiguration.getWorkitemTable(objType).accesstable;
		
		StringBuffer sqlbuf = new StringBuffer();
		// The outer query keeps, per domain, the highest level across the three union parts; each
		// part maps the roles of matching access rows to doc_roleaccess levels by componentid.
		sqlbuf.append("select domainid, max(flag) flag from (");
		
		// 个人
		sqlbuf.append("select componentid domainid, max(accesslevel) flag from doc_roleaccess ");
		sqlbuf.append(" where roleid in (");
		sqlbuf.append(" select roleid from ").append(tableAccess);
		sqlbuf.append(" where id=").append(id);
		sqlbuf.append(" and accesstype=0");
		sqlbuf.append(" and userid=").append(operator);
		sqlbuf.append(")");
		sqlbuf.append("group by componentid");
		
		
		sqlbuf.append(" union all ");
		// 组
		sqlbuf.append("select componentid domainid, max(accesslevel) flag from doc_roleaccess ");
		sqlbuf.append(" where roleid in (");
		sqlbuf.append(" select roleid from ").append(tableAccess);
		sqlbuf.append(" where id=").append(id);
		sqlbuf.append(" and accesstype=1");
		sqlbuf.append(" and exists(select ou.userid from filemgr_group_user ou where ou.objecttype=40 and ou.userid=").append(operator);
		// Correlates with the access row, whose userid holds a group id when accesstype is 1.
		sqlbuf.append(" and ou.groupid=").append(tableAccess).append(".userid");
		sqlbuf.append(")");
		sqlbuf.append(")");
		sqlbuf.append("group by componentid");
		
		sqlbuf.append(" union all ");
		// 组织
		sqlbuf.append("select componentid domainid, max(accesslevel) flag from doc_roleaccess ");
		sqlbuf.append(" where roleid in (");
		sqlbuf.append(" select roleid from ").append(tableAccess);
		sqlbuf.append(" where id=").append(id);
		sqlbuf.append(" and accesstype=2");
		sqlbuf.append(" and exists(select ou.userid from org_userinfo ou where ou.userid=").append(operator);
		sqlbuf.append(" and ou.attachdepartmentid=").append(tableAccess).append(".userid");
		sqlbuf.append(")");
		sqlbuf.append(")");
		sqlbuf.append("group by componentid");
		
		sqlbuf.append(") group by domainid");
		
		return this.dbm.executeQueryVector3(sqlbuf.toString());
	}
	
	private int getColAccess(int objType, int id, int operator) throws Exception{
		// Because this is 0, andMap keeps only domains that have both a status grant and a role
		// grant.
		return 0;
	}
	
	private int getCrtAccess(int objType, int operator) throws Exception{
		// getAccess stores this value under the create domain key.
		return 2;
	}
	
	

	
}
