/*
 * Reads the relations defined between entities and the instance links under them. getRelationList
 * runs one query that collects the published, undeleted relations of type 1 and type 2 touching an
 * entity from either side, and turns each row into an EntityRelation through itList and itObject.
 * getRelateEntity reshapes that list into RelationVO entries, and getRelateObject takes one such
 * entry with an object id to find the linked object ids. Each method works on the DBManager it is
 * given and does not close it.
 */
package com.galnevia.vocation.utils;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.system.workitem.vo.EntityRelation;
import com.galnevia.process.system.workitem.vo.InstanceRelation;
import com.galnevia.sdk.objects.vo.RelationObjectVO;
import com.galnevia.sdk.objects.vo.RelationVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ObjectRelation {

	private static ILogger log = LoggerManager.getInstance().create(ObjectRelation.class.getName());

	/**
	 * Maps each row of the query result, one Hashtable per row, to an EntityRelation in the same
	 * order; an empty Vector gives an empty list.
	 */
	private List itList(Vector v) {

		List l = new ArrayList();
		for (int i = 0; i < v.size(); i++) {
			l.add(itObject((Hashtable) v.get(i)));
		}
		return l;
	}

	/**
	 * Copies each column present in the row into the matching setter, looking keys up in upper
	 * case. A missing key leaves that field at its default, and a numeric column whose text is not
	 * an integer makes Integer.parseInt throw NumberFormatException.
	 */
	private EntityRelation itObject(Hashtable h) {

		EntityRelation o = new EntityRelation();

		if (h.get("relationid".toUpperCase()) != null) {
			o.setRelationId(Integer.parseInt(h.get("relationid".toUpperCase()).toString()));
		}
		if (h.get("mEntityId".toUpperCase()) != null) {
			o.setMEntityId(Integer.parseInt(h.get("mEntityId".toUpperCase()).toString()));
		}
		if (h.get("mEntityName".toUpperCase()) != null) {
			o.setMEntityName(h.get("mEntityName".toUpperCase()).toString());
		}
		if (h.get("rEntityId".toUpperCase()) != null) {
			o.setREntityId(Integer.parseInt(h.get("rEntityId".toUpperCase()).toString()));
		}
		if (h.get("rEntityName".toUpperCase()) != null) {
			o.setREntityName(h.get("rEntityName".toUpperCase()).toString());
		}
		if (h.get("relationName".toUpperCase()) != null) {
			o.setRelationName(h.get("relationName".toUpperCase()).toString());
		}
		if (h.get("relationType".toUpperCase()) != null) {
			o.setRelationType(Integer.parseInt(h.get("relationType".toUpperCase()).toString()));
		}
		if (h.get("relationTypeName".toUpperCase()) != null) {
			o.setRelationTypeName(h.get("relationTypeName".toUpperCase()).toString());
		}
		if (h.get("allowRelatedREntity".toUpperCase()) != null) {
			o.setAllowRelatedREntity(Integer.parseInt(h.get("allowRelatedREntity".toUpperCase()).toString()));
		}
		if (h.get("allowRelatedMEntity".toUpperCase()) != null) {
			o.setAllowRelatedMEntity(Integer.parseInt(h.get("allowRelatedMEntity".toUpperCase()).toString()));
		}
		if (h.get("mNavDisplay".toUpperCase()) != null) {
			o.setMNavDisplay(Integer.parseInt(h.get("mNavDisplay".toUpperCase()).toString()));
		}
		if (h.get("mNavDisplayName".toUpperCase()) != null) {
			o.setMNavDisplayName(h.get("mNavDisplayName".toUpperCase()).toString());
		}
		if (h.get("rNavDisplay".toUpperCase()) != null) {
			o.setRNavDisplay(Integer.parseInt(h.get("rNavDisplay".toUpperCase()).toString()));
		}
		if (h.get("rNavDisplayName".toUpperCase()) != null) {
			o.setRNavDisplayName(h.get("rNavDisplayName".toUpperCase()).toString());
		}
		if (h.get("rPropDisplayName".toUpperCase()) != null) {
			o.setRPropDisplayName(h.get("rPropDisplayName".toUpperCase()).toString());
		}
		if (h.get("rPropName".toUpperCase()) != null) {
			o.setRPropName(h.get("rPropName".toUpperCase()).toString());
		}
		if (h.get("rPropDisplayType".toUpperCase()) != null) {
			o.setRPropDisplayType(h.get("rPropDisplayType".toUpperCase()).toString());
		}
		if (h.get("rPropRequireLevel".toUpperCase()) != null) {
			o.setRPropRequireLevel(Integer.parseInt(h.get("rPropRequireLevel".toUpperCase()).toString()));
		}
		if (h.get("remark".toUpperCase()) != null) {
			o.setRemark(h.get("remark".toUpperCase()).toString());
		}
		if (h.get("mEntityDataReguType".toUpperCase()) != null) {
			o.setMEntityDataReguType(Integer.parseInt(h.get("mEntityDataReguType".toUpperCase()).toString()));
		}
		if (h.get("mEntityDataReguClass".toUpperCase()) != null) {
			o.setMEntityDataReguClass(h.get("mEntityDataReguClass".toUpperCase()).toString());
		}
		if (h.get("rEntityDataReguClass".toUpperCase()) != null) {
			o.setREntityDataReguClass(h.get("rEntityDataReguClass".toUpperCase()).toString());
		}
		if (h.get("isSameEntity".toUpperCase()) != null) {
			o.setIsSameEntity(Integer.parseInt(h.get("isSameEntity".toUpperCase()).toString()));
		}
		if (h.get("published".toUpperCase()) != null) {
			o.setPublished(Integer.parseInt(h.get("published".toUpperCase()).toString()));
		}
		if (h.get("delFlag".toUpperCase()) != null) {
			o.setDelFlag(Integer.parseInt(h.get("delFlag".toUpperCase()).toString()));
		}
		return o;
	}


	public List getRelationList( DBManager db, int mEntityId) {

		// The four branches take type 2 and type 1 relations with the entity on either side; where
		// the entity is the related side, mEntityId is selected as rEntityId, so rEntityId names
		// the entity on the far side. Example for entity 5: a row with mEntityId 5 and rEntityId 9
		// gives rEntityId 9, and a row with mEntityId 3 and rEntityId 5 gives rEntityId 3. The
		// outer filter keeps published, undeleted rows whose far entity has openstat 1 in
		// entity_stat_his, and only the selected columns reach itObject.
		String sql = "select * from (" +
				"select er.published, er.delflag, er.relationType, er.relationId ,er.mEntityId, er.rEntityId rentityid, er.relationName from entity_rel_entityRelation er" +
				"  where er.mEntityId=" + mEntityId + " /*and er.mNavDisplay=1*/ and er.relationType=2 union all " +
				" select er.published, er.delflag, er.relationType, er.relationId ,er.mEntityId, er.mEntityId rEntityId, er.relationName from entity_rel_entityRelation er" +
				" where er.rEntityId=" + mEntityId + " /*and  er.rNavDisplay=1*/ and er.relationType=2  union all " +
				" select er.published, er.delflag, er.relationType, er.relationId ,er.mEntityId, er.rEntityId rentityid, er.relationName from entity_rel_entityRelation er" +
				" where er.mEntityId=" + mEntityId + " and er.relationType=1 /*and er.mNavDisplay=1*/ union all " +
				" select er.published, er.delflag, er.relationType, er.relationId ,er.mEntityId, er.mEntityId rEntityId, er.relationName from entity_rel_entityRelation er" +
				" where er.rEntityId=" + mEntityId + " and er.relationType=1" +
				") er where er.published=1 and er.delflag=0 and er.rEntityId in(select entityid  from entity_stat_his where openstat =1) order by er.relationType";
		List l = new ArrayList();
		try {
			log.info(sql);
			// Failures are logged and rethrown unchecked, so callers get a RuntimeException rather
			// than an empty list.
			l = this.itList(db.executeQueryVector3(sql));
		} catch (Exception e) {
			log.error(e.getMessage());
			throw new RuntimeException(e);
		}
		return l;
	}
	
	/**
	 * Any relatetype other than the 1:n and m:n constants keeps every relation. ismainentity is 1
	 * when the entity is the main side of the stored relation, so in the example above the first
	 * row gives 1 and the second gives 0. A relation between the entity and itself comes from two
	 * union branches, so it appears twice, both times with ismainentity 1.
	 */
	public List<RelationVO> getRelateEntity(DBManager db, int entityid,int relatetype) throws Exception{
		List<RelationVO> relations = new ArrayList<RelationVO>(); 
		
		List ers = this.getRelationList(db, entityid);
		//指定一对多(1:n)或多对多(m:n)类型时，只保留该类型的关系
		for(int i =0 ; i<ers.size(); i++){
			EntityRelation er = (EntityRelation)ers.get(i);
			if( (relatetype==RelationVO.REL_1N||relatetype==RelationVO.REL_MN)&&er.getRelationType()!=relatetype){
				continue;
			}
		
			RelationVO rer = new RelationVO();
			rer.entityid = er.getREntityId();
			rer.relationid=er.getRelationId();
			rer.relatetype=er.getRelationType();
			rer.relationName = er.getRelationName();
			rer.ismainentity = er.getMEntityId()==entityid?1:0;
			
			relations.add(rer);
		}
		return relations;
	}
	
	public List<RelationObjectVO> getRelateObject(DBManager db, int entityid, int objectid,RelationVO rellation) throws Exception{
		List<RelationObjectVO> objects = new ArrayList<RelationObjectVO>(); 
		//只有多多关系,需求查询关联对象，否则直接返回
		if(rellation.relatetype!=RelationVO.REL_MN ){
			return objects;
		}
		
		List irlist = null;
		//计算是查1转成2 还是2转成1
		int relatetype = rellation.ismainentity==1?1:2;
		irlist= new EntityRelationManageDAO().loadIRs(db, rellation.relationid, objectid, relatetype);
		for(int i =0;i<irlist.size();i++){
			InstanceRelation ir = (InstanceRelation) irlist.get(i);
			RelationObjectVO  ro = new RelationObjectVO();
			// The linked object is on the side opposite the given object: with ismainentity 1 it
			// is RInstanceId, otherwise MInstanceId.
			ro.objectid = rellation.ismainentity==1?ir.getRInstanceId():ir.getMInstanceId();
			objects.add(ro);
		}
		return objects;
	}

}
