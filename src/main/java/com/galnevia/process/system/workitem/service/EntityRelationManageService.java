/*
 * Serves entity-relation commands: the request's action name picks one private handler, and each
 * handler reads typed values from the request data map. Each handler then calls a new
 * EntityRelationManageDAO with the inherited dbm connection and puts a HashMap into the response.
 * The menu actions first check access for some entity kinds and then list the relations for one
 * instance. The JSON variant groups those relations under headings from the navigation tables.
 * Every exception is caught in service, which turns it into an error response. The userid field is
 * set at the start of each service call, and the menu handlers read it later in that call.
 */
package com.galnevia.process.system.workitem.service;

import com.galnevia.business.accessctl.EntityComponentManager;
import com.galnevia.business.entity.EntityComponent;
import com.galnevia.business.entity.LinkVO;
import com.galnevia.business.entity.NaviVO;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.document.DocTask;
import com.galnevia.process.mywork.MainPageService;
import com.galnevia.process.org.bean.VCObjectAccessChecker;
import com.galnevia.process.system.tools.dao.ObjectOperationRecordProcess;
import com.galnevia.process.system.tools.vo.ObjectOperationRecordVO;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.system.workitem.vo.EntityRelation;
import com.galnevia.process.workitem.auth.RelationComponentCollection;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

/**
 * Stateful service: userid is overwritten by every service call, so handlers must only run from
 * within service after that assignment.
 */
public class EntityRelationManageService extends AbstractService{

	/**
	 * Caller's user id as text, parsed with Integer.parseInt by the access check and by the
	 * left-menu DAO call.
	 */
	private String userid;
	private static ILogger log = LoggerManager.getInstance().create(MainPageService.class.getName());
	/**
	 * Routes the request's action name to its handler and returns the filled response; an action
	 * name that matches no branch returns an empty CommandResponse. The catch block puts the
	 * exception under errorMsg, marks the response as an exception with its message, and still
	 * passes aVo to the operation-record process.
	 */
	@SuppressWarnings("unchecked")
	public CommandResponse service(Command command) throws CommandException {


		CommandRequest request = (CommandRequest)command;
		CommandResponse response = new CommandResponse();

		this.userid = request.getUserInfo().getUserID();
		String action = request.getActionName();

		HashMap queryInput = request.getData();
		HashMap
		params = new
		HashMap();
		ObjectOperationRecordVO aVo = new ObjectOperationRecordVO();
		ObjectOperationRecordProcess aObjOprProc = new ObjectOperationRecordProcess();

		try {
			// Runs exactly once; the loop only exists so each matched action can break out and
			// skip the remaining comparisons.
			for(int i=1 ; i< 2;i++ )
			{
				if(action.equals("saveRealtion"))
				{
					saveRelation(queryInput,response );
					break;
				}
				if(action.equals("delRealtions"))
				{
					delRealtions(queryInput,response );
					break;
				}
				if(action.equals("loadSigleRealtion"))
				{
					loadSigleRealtion(queryInput,response );
					break;
				}
				if(action.equals("loadRelations"))
				{
					loadRelations(queryInput,response );
					break;
				}
				if(action.equals("updateRelation"))
				{
					updateRelation(queryInput,response );
					break;
				}
				if(action.equals("loadMEntityid"))
				{
					loadMEntityid(queryInput,response );
					break;
				}
				if(action.equals("loadMenuRelations"))
				{
					loadMenuRelations(queryInput,response );
					break;
				}
				if(action.equals("loadMenuRelationsNew"))
				{
					loadMenuRelationsNew(queryInput,response );
					break;
				}
				if(action.equals("loadREntityPros"))
				{
					loadREntityPros(queryInput,response );
					break;
				}
				if(action.equals("publishRelations"))
				{
					publishRelations(queryInput,response );
					break;
				}
				if(action.equals("getEntityName"))
				{
					getEntityName(queryInput,response );
					break;
				}
				if(action.equals("getObjectName"))
				{
					getObjectName(queryInput,response );
					break;
				}
				if(action.equals("createInstanceRelation"))
				{
					createInstanceRelation(queryInput,response );
					break;
				}
				if(action.equals("deleteInstanceRelations"))
				{
					deleteInstanceRelations(queryInput,response );
					break;
				}
				if(action.equals("createInstanceRelation"))
				{
					createInstanceRelation(queryInput,response );
					break;
				}
				if(action.equals("attachInstances"))
				{
					// curEId, curIId and relationId must be Integer objects in the data map, or
					// the unboxing cast throws and the catch block builds the error response. The
					// related entity id comes from entity_rel_entityrelation for this relation.
					int entityId  = (Integer)queryInput.get("curEId");
					int instanceId  = (Integer)queryInput.get("curIId");
					int relationId  = (Integer)queryInput.get("relationId");
					int rEId = dbm.executeQueryInt("select rentityid from entity_rel_entityrelation where relationid=" + relationId);
					
					// 记录管理员 对共享实体关联实例的操作
					if ((entityId == 9 && rEId == 1) || (EntityUtils.isWorkitemObject(entityId) && rEId == 1)){
						// The record is built and stored before attachInstances runs, for exactly
						// the two cases tested above; for any other entity pair no record is
						// written.
						aVo.setEntityID(entityId);
						List tiLs = new ArrayList();
						tiLs.add(instanceId);
						aVo.setEntityInstanceID(tiLs);
						aVo.setOprIP(request.getUserInfo().getIPAddr());
						if ((entityId == 9 && rEId == 1)){
							aVo.setOprType(24);//管理员关联
						}else if ((EntityUtils.isWorkitemObject(entityId) && rEId == 1)){
							aVo.setOprType(29);//共享实例关联
						}
						aVo.setOprUser(Integer.parseInt(request.getUserInfo().getUserID()));
						aObjOprProc.doProcess(dbm, aVo, response);
					}
					
					
					attachInstances(queryInput,response );
					break;
				}
				if(action.equals("rNameExist"))
				{
					rNameExist(queryInput,response );
					break;
				}

			}

		}catch (Exception de) {
			params.put("errorMsg", de);
			response.setData(params);
			response.setIsException(true);
			response.setErrorCode(de.getMessage());
			response.setRetMsg(de.getMessage());
			aObjOprProc.doProcess(dbm, aVo, response);

		}
		return response;

	}

	/**
	 * Returns under num whatever loadRelNum reports for the relation name given in rName.
	 */
	private void rNameExist(HashMap queryInput, CommandResponse response) {
		EntityRelationManageDAO dao = new EntityRelationManageDAO();
		String rname = (String)queryInput.get("rName");

		int num = dao.loadRelNum(dbm, rname);
		HashMap map = new HashMap();
		map.put("num", num);
		response.setData(map);
	}

	/**
	 * attachedIIds is a comma-separated id string; it goes to attachIRs as is and is also split
	 * for the document task batches. existNames and existNums are read from the same DAO object
	 * that ran attachIRs, so they must be read after that call.
	 */
	private void attachInstances(HashMap queryInput, CommandResponse response) throws Exception {
		EntityRelationManageDAO dao = new EntityRelationManageDAO();
		int relationId = (Integer)queryInput.get("relationId");
		int curEId = (Integer)queryInput.get("curEId");
		int curIId = (Integer)queryInput.get("curIId");
		String instanceIds = (String)queryInput.get("attachedIIds");
		dao.attachIRs(dbm, relationId, curEId, curIId, instanceIds);

		String existNames = dao.getExistNames();
		int existNums = dao.getExistNums();

		// Only entity ids 41 and 31 get an extra DocTask batch, addmn or addnm, and a null list
		// from DocTask skips the batch.
		if(curEId==41){
			DocTask dt = new DocTask(dbm);
			List list = dt.addmn(instanceIds.split(","), String.valueOf(curIId),String.valueOf(relationId));
			if(null!=list){
				dbm.executeBatch(list);
			}
		}else if(curEId==31){
			DocTask dt = new DocTask(dbm);

			List list = dt.addnm(instanceIds.split(","), String.valueOf(curIId),String.valueOf(relationId));
			if(null!=list){
				dbm.executeBatch(list);
			}
		}
		HashMap map = new HashMap();
		map.put("success", true);
		map.put("existNames", existNames);
		map.put("existNums", existNums);

		response.setData(map);
	}

	/**
	 * Adds one instance link, newId, under the given relation for the current entity instance,
	 * then reports success: true.
	 */
	private void createInstanceRelation(HashMap queryInput, CommandResponse response) {
		EntityRelationManageDAO dao = new EntityRelationManageDAO();
		int relationId = (Integer)queryInput.get("relationId");
		int curEId = (Integer)queryInput.get("curEId");
		int curIId = (Integer)queryInput.get("curIId");
		int newId = (Integer)queryInput.get("newId");
		dao.addIR(dbm, relationId, curEId, curIId, newId);
		HashMap map = new HashMap();
		map.put("success", true);
		response.setData(map);
	}

	/**
	 * delIds is passed to delIRs as a single string; the response only carries success: true.
	 */
	private void deleteInstanceRelations(HashMap queryInput, CommandResponse response) {
		EntityRelationManageDAO dao = new EntityRelationManageDAO();
		int relationId = (Integer)queryInput.get("relationId");
		int curEId = (Integer)queryInput.get("curEId");
		int curIId = (Integer)queryInput.get("curIId");
		String instanceIds = (String)queryInput.get("delIds");
		dao.delIRs(dbm, relationId, curEId, curIId, instanceIds);
		HashMap map = new HashMap();
		map.put("success", true);
		response.setData(map);
	}

	/**
	 * Saves the EntityRelation sent by the client. A non-zero id from the DAO is written back into
	 * the same object, so the returned relation carries its id; when the result is 0 the object
	 * keeps whatever id it had.
	 */
	private void saveRelation(HashMap queryInput,CommandResponse response ) {

		EntityRelationManageDAO dao = new EntityRelationManageDAO();

		EntityRelation er = (EntityRelation)queryInput.get("relation");
		int rid = dao.saveRelation(dbm,er );
		if(rid!=0)
			er.setRelationId(rid);
		HashMap h = new HashMap();
		h.put("relation", er);
		response.setData(h);
	}
	/**
	 * Looks up mid from the property name and the rentityid string and returns it under mid.
	 */
	private void loadMEntityid(HashMap queryInput,CommandResponse response )
	{
		EntityRelationManageDAO dao = new EntityRelationManageDAO();

		String pname = (String)queryInput.get("pname");
		String re = (String)queryInput.get("rentityid");
		HashMap h = new HashMap();
		h.put("mid", dao.loadMid(dbm, pname,re ));
		response.setData(h);

	}
	/**
	 * ids must be a String array in the data map; nothing is put into the response.
	 */
	private void delRealtions(HashMap queryInput,CommandResponse response )
	{
		EntityRelationManageDAO dao = new EntityRelationManageDAO();
		String[] ids = (String[])queryInput.get("ids");
		dao.delRelation(dbm,ids );
	}
	/**
	 * rid arrives as text and is parsed with Integer.valueOf, so a non-numeric value throws and
	 * ends in the error response from service.
	 */
	private void loadSigleRealtion(HashMap queryInput,CommandResponse response )
	{

		EntityRelationManageDAO dao = new EntityRelationManageDAO();

		String rid = (String)queryInput.get("rid");
		EntityRelation er = dao.getSingleRelation(dbm, Integer.valueOf(rid));
		HashMap h = new HashMap();
		h.put("relation", er);
		response.setData(h);
	}
	/**
	 * pageNo and pageSize go through toString, so they may arrive as numbers or as text. pageTotal
	 * and rowTotal are read from the DAO after loadRelations has run on that same instance.
	 */
	private void loadRelations(HashMap queryInput,CommandResponse response )
	{
		int pageNo = Integer.parseInt(queryInput.get("pageNo").toString());
		int pageSize = Integer.parseInt(queryInput.get("pageSize").toString());
		String eid = (String)queryInput.get("eid");
		String rtype = (String)queryInput.get("rtype");

		EntityRelationManageDAO dao = new EntityRelationManageDAO();

		List h = dao.loadRelations(dbm, Integer.valueOf(eid), Integer.valueOf(rtype),pageNo, pageSize);
		int pageTotal = dao.getPageTotal();
		int rowTotal = dao.getRowTotal();
		HashMap hm = new HashMap();
		hm.put("rs", h);
		hm.put("pageTotal", new Integer(pageTotal));
		hm.put("rowTotal", new Integer(rowTotal));
		response.setData(hm);
	}

	/**
	 * Updates the relation and echoes the same object back under relation.
	 */
	private void updateRelation(HashMap queryInput, CommandResponse response) {

		EntityRelation er = (EntityRelation)queryInput.get("relation");
		EntityRelationManageDAO dao = new EntityRelationManageDAO();
		dao.updateRelation(dbm,  er);
		HashMap hm = new HashMap();
		hm.put("relation", er);
		response.setData(hm);
	}

	/**
	 * For the four kinds of object tested by EntityUtils, the caller must have an access level of
	 * at least 1 on the entity this entity relates to, taken from RelationComponentCollection. A
	 * missing workitem configuration, or a null or zero level, returns an empty list under rs
	 * instead of an error. Those kinds also need a channel value in the input, because it is read
	 * with toString. All other entities skip the check.
	 */
	private void loadMenuRelations(HashMap queryInput, CommandResponse response) throws Exception{

		String eid = (String)queryInput.get("eid");
		String iid = (String)queryInput.get("iid");

		//控制项目和岗位单独关联实例，与视图定义没有关系。
		if(EntityUtils.isWorkitemObject4Voc(Integer.parseInt(eid)) ||EntityUtils.isSimpleObject4Voc(Integer.parseInt(eid)) || EntityUtils.isWorkitemObject4User(Integer.parseInt(eid)) || EntityUtils.isSimpleObject4User(Integer.parseInt(eid))){
			WorkitemConfiguration conf = new WorkitemConfiguration();
			WorkItem objitem = conf.getWorkitem(Integer.parseInt(eid));
			if(objitem==null){
				HashMap hm = new HashMap();
				hm.put("rs", new ArrayList());
				response.setData(hm);
				return;
			}

			VCObjectAccessChecker accessChecker = new VCObjectAccessChecker();
			Map accesslevel = accessChecker.getAccessLevel(dbm, Integer.parseInt(eid),
					                                         Integer.parseInt(userid), objitem, Integer.parseInt(iid),
					                                         queryInput.get("channel").toString());
			int rentity = RelationComponentCollection.getRelationComponent(Integer.parseInt(eid)).getRelate();
			Integer level = (Integer)accesslevel.get(rentity);
			if(level == null||level.intValue()<1){
				HashMap hm = new HashMap();
				hm.put("rs", new ArrayList());
				response.setData(hm);
				return;
			}
		}

		EntityRelationManageDAO dao = new EntityRelationManageDAO();

		// The left-menu query receives the caller's numeric user id along with the entity and
		// instance ids.
		List instances = dao.LoadLeftMenus(dbm, eid, iid,Integer.valueOf(userid).intValue());

		HashMap hm = new HashMap();
		hm.put("rs", instances);
		response.setData(hm);


	}
	/**
	 * Same access gate as loadMenuRelations, with empty results given as JSONArray. The relation
	 * list is then arranged under the navigation_entity rows of this entity in sequenceKey order.
	 * Rows of type 1 open a heading group. Rows of type 2 pull the matching relation into the
	 * current group. Relations that no link claims end up in the group named 关联视图.
	 */
	private void loadMenuRelationsNew(HashMap queryInput, CommandResponse response) throws Exception{

		String eid = (String)queryInput.get("eid");
		String iid = (String)queryInput.get("iid");

		//控制项目和岗位单独关联实例，与视图定义没有关系。
		if(EntityUtils.isWorkitemObject4Voc(Integer.parseInt(eid)) || EntityUtils.isSimpleObject4Voc(Integer.parseInt(eid)) || EntityUtils.isWorkitemObject4User(Integer.parseInt(eid)) || EntityUtils.isSimpleObject4User(Integer.parseInt(eid))){
			WorkitemConfiguration conf = new WorkitemConfiguration();
			WorkItem objitem = conf.getWorkitem(Integer.parseInt(eid));
			if(objitem==null){
				HashMap hm = new HashMap();
				hm.put("rs", new JSONArray());
				response.setData(hm);
				return;
			}

			VCObjectAccessChecker accessChecker = new VCObjectAccessChecker();
			Map accesslevel = accessChecker.getAccessLevel(dbm, Integer.parseInt(eid),
					                                         Integer.parseInt(userid), objitem, Integer.parseInt(iid),
					                                         queryInput.get("channel").toString());
			int rentity = RelationComponentCollection.getRelationComponent(Integer.parseInt(eid)).getRelate();
			Integer level = (Integer)accesslevel.get(rentity);
			if(level == null||level.intValue()<1){
				HashMap hm = new HashMap();
				hm.put("rs", new JSONArray());
				response.setData(hm);
				return;
			}
		}

		EntityRelationManageDAO dao = new EntityRelationManageDAO();

		List instances = dao.LoadLeftMenus(dbm, eid, iid,Integer.valueOf(userid).intValue());
		// si numbers every menu item across all groups and feeds the item id; k ends as the
		// 1-based position of the 关联视图 group in menus.
		int k = 1, si = 0;
		boolean findLink = false;

		JSONArray menus = new JSONArray();
		JSONArray tempBody = null;
		JSONObject linkobj = null;
		JSONObject tempobj = null;
		HashMap iconMap = getIconMap(dbm);
		HashMap linkMap = getLinkMap(dbm);
		Vector sqlLinkHash = null;

			String sql = "select * from navigation_entity where entityId = "+eid+" order by sequenceKey";
			sqlLinkHash = dbm.executeQueryVector3(sql);
			for (int i = 0; i < sqlLinkHash.size(); i++) {
		        Hashtable linkHash = (Hashtable) sqlLinkHash.get(i);
		        NaviVO naviTempVO = parseNavi(linkHash);

		        // A new heading first flushes the previous group, but only if it got at least one
		        // item, so empty headings never reach menus. When the flushed group is 关联视图, it is
		        // remembered in linkobj and k is set to its position.
		        if (naviTempVO.type == 1) {
		        	if (tempobj != null && tempBody.size() > 0){
		        		tempobj.put("body", tempBody);
		        		menus.add(tempobj);
		        		if("关联视图".equalsIgnoreCase(tempobj.getString("text"))){
		        			linkobj = tempobj;
		        			k = menus.size();
		        		}
		        	}
		        	tempobj = new JSONObject();
		        	tempobj.put("text", naviTempVO.name);
		        	if(naviTempVO.name.equalsIgnoreCase("关联视图")){
		        		findLink = true;
		        	}
		        	// Until the 关联视图 heading is seen, k counts headings; after a group is flushed,
		        	// k is reset to the real position from menus.size().
		        	if(!findLink){
		        		k++;
		        	}
		        	tempobj.put("icon", iconMap.get(naviTempVO.iconid).toString());
		        	tempobj.put("rightIcon", "");
		        	tempobj.put("expand", "true");
		        	tempBody = new JSONArray();
		        }else if (naviTempVO.type == 2) {
		        	// Matches the link's objid against relation ids. The first match becomes an
		        	// item and is removed from instances, so a relation is listed at most once and
		        	// whatever is left afterwards is unclaimed.
		        	LinkVO lvo = (LinkVO)linkMap.get(naviTempVO.linkid);
		        	for(int itt = 0;itt < instances.size(); itt++){
		        		EntityRelation rectemp = (EntityRelation) instances.get(itt);
		        		if (rectemp.getRelationId() == lvo.objid) {
	        				si++;
	        				tempBody.add(getSecBody(si, rectemp, eid, iid));
	        				instances.remove(itt);
		        			break;
		        		}
		        	}
		        }
		    }
		    // 判断是否是最后一层
		    if (tempobj != null && tempBody.size() > 0) {
		    	tempobj.put("body", tempBody);
		    	menus.add(tempobj);
		        if("关联视图".equalsIgnoreCase(tempobj.getString("text"))){
        			linkobj = tempobj;
        			k = menus.size();
        		}
		    }

		// Runs its body at most once, because both branches end in break, and only when some
		// relations are still unclaimed. With no flushed 关联视图 group, a new one is created holding
		// all leftovers. Otherwise the leftovers are appended to that group, which is then moved
		// to the end: for menus [A, 关联视图, B], k is 2, index 1 is removed, and the result is [A, B,
		// 关联视图].
		for(int i = 0; i<instances.size(); i++){
			if (linkobj == null) {
				linkobj = new JSONObject();
	        	linkobj.put("text", "关联视图");
	        	linkobj.put("icon", "nav_link.gif");
	        	linkobj.put("rightIcon", "");
	        	linkobj.put("expand", "true");
				JSONArray otherBody = new JSONArray();
				for (int t = 0; t < instances.size(); t++) {
					EntityRelation rec = (EntityRelation) instances.get(t);
					si++;
					otherBody.add(getSecBody(si, rec, eid, iid));
				}
				linkobj.put("body", otherBody);
				menus.add(linkobj);
				break;
			} else {
				JSONArray otherBody = (JSONArray)linkobj.get("body");
				for (int t = 0; t <instances.size(); t++) {
					EntityRelation rec = (EntityRelation) instances.get(t);
					si++;
					otherBody.add(getSecBody(si, rec, eid, iid));
				}
				linkobj.put("body", otherBody);
				menus.remove(k-1);
				menus.add(linkobj);
				break;
			}
		}

		HashMap hm = new HashMap();
		hm.put("rs", menus);
		response.setData(hm);
	}

	/**
	 * Copies one navigation_entity row into a NaviVO; each listed column must be present and
	 * non-null, and numeric columns must parse as integers.
	 */
	private NaviVO parseNavi(Hashtable hs){
		NaviVO vo = new NaviVO();
		vo.id = Integer.parseInt(hs.get("ID").toString());
		vo.seq = hs.get("SEQUENCEKEY").toString();
		vo.name = hs.get("NAME").toString();
		vo.type = Integer.parseInt(hs.get("BUSINESSTYPE").toString());
		vo.expand = Integer.parseInt(hs.get("EXPAND").toString());
		vo.hidden = Integer.parseInt(hs.get("HIDDEN").toString());
		vo.linkid = Integer.parseInt(hs.get("LINKID").toString());
		vo.parentid = Integer.parseInt(hs.get("PARENTID").toString());
		vo.iconid = Integer.parseInt(hs.get("ICONID").toString());
		vo.righticonid = Integer.parseInt(hs.get("RIGHTICONID").toString());
		vo.dynworkitem = Integer.parseInt(hs.get("DYNWORKITEM").toString());
		vo.dynsimple = Integer.parseInt(hs.get("DYNSIMPLEENTITY").toString());
		return vo;
	}

	/**
	 * Builds one menu item for a relation; seq 3 gives id "103". WBS objects are treated as entity
	 * "31" when deciding which side of the relation the current entity is on. When that id equals
	 * the relation's main entity id, the item points to the R entity, uses the main-side display
	 * name, sets isMainEntity to "1" and uses the R-side allow flag. In any other case the item
	 * points to the M entity, with "0", the R-side name and the M-side flag.
	 */
	private JSONObject getSecBody(int seq,EntityRelation relation,String eid,String iid){
		JSONObject secbody = new JSONObject();

		String fromType = "relation";
		secbody.put("id", String.valueOf(100+seq));

		int relationID = relation.getRelationId();
		String mainEntityID = eid;
		String mainEntityInstanseID = iid;
		int allowRelated = relation.getAllowRelatedREntity();
		int allowRelatedM = relation.getAllowRelatedMEntity();
		int relatedEntityID ;
		String url = "";
		String isMainEntity = "";
		String textName = "";

		String newmEntityId = eid;
		if(EntityUtils.isWBSObject(Integer.parseInt(newmEntityId))){
			newmEntityId = "31";
		}

		if(newmEntityId.equals(String.valueOf(relation.getMEntityId()))){
			relatedEntityID = relation.getREntityId();
			isMainEntity = "1";
			textName = relation.getMNavDisplayName();
			secbody.put("text", textName);
			allowRelated = allowRelated;
		}else {
			relatedEntityID = relation.getMEntityId();
			isMainEntity = "0";
			textName = relation.getRNavDisplayName();
			secbody.put("text", textName);
			allowRelated = allowRelatedM;
		}

		//增加控制管理员和项目空间的关联连接
		if(EntityUtils.isSimpleObject4Voc(relatedEntityID) || EntityUtils.isWorkitemObject4Voc(relatedEntityID)){
			EntityComponentManager entityCm = new EntityComponentManager();
			EntityComponent entity = entityCm.getEntity(String.valueOf(relatedEntityID));
			url = entity.getRelateURL();
			url = url +"?relatedEntityID="+relatedEntityID+"&fromType="+fromType+"&mainEntityID="+mainEntityID+"&mainEntityInstanseID="+mainEntityInstanseID+"&relationID="+relationID+"&isMainEntity="+isMainEntity+"&allowRelated="+allowRelated;
			secbody.put("url", url);

		}else if(EntityUtils.isSimpleObject4User(relatedEntityID) || EntityUtils.isWorkitemObject4User(relatedEntityID)){ 
			secbody.put("url", "/project/vocation/workItem/getEntityRelationUtilToolbarAction.do?relatedEntityID="+relatedEntityID+"&fromType="+fromType+"&mainEntityID="+mainEntityID+"&mainEntityInstanseID="+mainEntityInstanseID+"&relationID="+relationID+"&isMainEntity="+isMainEntity+"&allowRelated="+allowRelated);
		}else{
			secbody.put("url", "/project/mywork/workItem/getEntityRelationUtilToolbarAction.do?relatedEntityID="+relatedEntityID+"&fromType="+fromType+"&mainEntityID="+mainEntityID+"&mainEntityInstanseID="+mainEntityInstanseID+"&relationID="+relationID+"&isMainEntity="+isMainEntity+"&allowRelated="+allowRelated);
		}

		secbody.put("displayflag", "2");

		// For Voc objects the component id is the entity id text followed by "08", so "57" gives
		// "5708".
		if(EntityUtils.isSimpleObject4Voc(Integer.parseInt(newmEntityId)) || EntityUtils.isWorkitemObject4Voc(Integer.parseInt(newmEntityId)) ){
			secbody.put("cpID", newmEntityId+"08");
		}
		return secbody;
	}

	/**
	 * 获得图标地址
	 * @param dbm
	 * @return
	 * @throws Exception
	 */
	private HashMap getIconMap(DBManager dbm) throws Exception{
		// Maps each navigation_icon ID, as an Integer, to its URL text; the menu builder looks
		// icons up by NaviVO.iconid.
		HashMap iconMap = new HashMap();
		Vector iconvt = dbm.executeQueryVector3("select * from navigation_icon");
		for (int k = 0; k < iconvt.size(); k++) {
			Hashtable linkHash = (Hashtable) iconvt.get(k);
			iconMap.put(Integer.valueOf(linkHash.get("ID").toString()),linkHash.get("URL").toString());
		}
		return iconMap;
	}

	/**
	 * 获得连接的url地址
	 * @param dbm
	 * @return
	 * @throws Exception
	 */
	private HashMap getLinkMap(DBManager dbm) throws Exception{
		// Maps each navigation_link ID, as an Integer, to a LinkVO. Full-width ampersands in URL
		// are replaced with ASCII & so the stored URL can be used as a query string.
		HashMap linkMap = new HashMap();
		Vector linkvt = dbm.executeQueryVector3("select * from navigation_link");
		LinkVO vo = null;
		for (int k = 0; k < linkvt.size(); k++) {
			Hashtable linkHash = (Hashtable) linkvt.get(k);
			vo = new LinkVO();
			vo.id = Integer.valueOf(linkHash.get("ID").toString());
			vo.name = linkHash.get("NAME").toString();
			vo.url = linkHash.get("URL").toString().replaceAll("＆", "&");
			vo.cpid = linkHash.get("CPID").toString();
			vo.righticonid = Integer.valueOf(linkHash.get("RIGHTICONID").toString());
			vo.objid = Integer.valueOf(linkHash.get("OBJID").toString());
			vo.classname = linkHash.get("CLASSNAME").toString();
			linkMap.put(Integer.valueOf(linkHash.get("ID").toString()), vo);
		}
		return linkMap;
	}

	/**
	 * Pages through related-entity properties with menupageNo and menupageSize and returns only
	 * their property names, in DAO order, under pros.
	 */
	private void loadREntityPros(HashMap queryInput, CommandResponse response) {
		int menuPageNo = Integer.parseInt(queryInput.get("menupageNo").toString());
		int menuPageSize = Integer.parseInt(queryInput.get("menupageSize").toString());
		String eid = (String)queryInput.get("eid");
		String reid = (String)queryInput.get("reid");
		String rtype = (String)queryInput.get("rtype");
		String display = (String)queryInput.get("display");

		EntityRelationManageDAO dao = new EntityRelationManageDAO();

		List pros = dao.loadREntityPros(dbm, Integer.valueOf(eid), Integer.valueOf(reid), Integer.valueOf(rtype),menuPageNo, menuPageSize,display);

		List prosName = new ArrayList();
		for (int i = 0; i < pros.size(); i++) {
			EntityRelation er = (EntityRelation)pros.get(i);
			prosName.add(er.getRPropName());
		}

		HashMap hm = new HashMap();
		hm.put("pros", prosName);
		response.setData(hm);
	}
	/**
	 * Publishes all relations of the entity given as text; the response carries no data.
	 */
	private void publishRelations(HashMap queryInput,CommandResponse response ) {

		EntityRelationManageDAO dao = new EntityRelationManageDAO();
		String entityID = (String)queryInput.get("entityID");

		dao.publishRelations(dbm,entityID );
	}
	/**
	 * Resolves a display name from the relation id, property name and instance id, all passed
	 * through as text.
	 */
	private void getEntityName(HashMap queryInput,CommandResponse response ) {

		EntityRelationManageDAO dao = new EntityRelationManageDAO();
		String rid = (String)queryInput.get("rid");
		String prop = (String)queryInput.get("propertyName");
		String instanceId = (String)queryInput.get("instanceId");

		String ename = dao.getEntityName(dbm, rid, prop, instanceId);
		HashMap hm = new HashMap();
		hm.put("entityName", ename);
		response.setData(hm);
	}
	/**
	 * Returns the name of one instance of entity mid under objectName.
	 */
	private void getObjectName(HashMap queryInput,CommandResponse response ) {

		EntityRelationManageDAO dao = new EntityRelationManageDAO();
		String mid = (String)queryInput.get("mid");
		String instanceId = (String)queryInput.get("instanceId");

		String objectName = dao.getObjectName(dbm, mid, instanceId);
		HashMap hm = new HashMap();
		hm.put("objectName", objectName);
		response.setData(hm);
	}
}
