/*
 * Mutable bean describing one relation between a main entity and a related entity: ids, names,
 * relation type, navigation and permission flags, data-rule settings and two lists. Int fields
 * default to 0 except the two data-rule types, which start at 1. Most String fields start as empty
 * strings, so their getters do not return null until something sets null; relationTypeName starts
 * null. Both list getters lazily create an empty ArrayList, so callers can add to the returned
 * list directly and the additions stay in the bean.
 */
package com.galnevia.process.system.workitem.vo;

import java.util.ArrayList;
import java.util.List;

public class EntityRelation {
	/**
	 * 实体关系id
	 */
	private int relationId;
	/**
	 * 主实体id
	 */
	private int mEntityId;
	/**
	 * 主实体名称
	 */
	private String mEntityName = "";
	/**
	 * 从实体id
	 */
	private int rEntityId;
	/**
	 * 关联实体名称
	 */
	private String rEntityName = "";
	/**
	 * 关系显示名称
	 */
	private String relationName = "";
	/**
	 * 关系类型 1 一对一 2 一对多 3 多对多
	 */
	private int relationType;
	/**
	 * 关系类型
	 */
	private String relationTypeName;
	/**
	 * 是否允许从实体更改关联关系
	 */
	private int allowRelatedREntity;
	/**
	 * 是否允许主实体更改关联关系
	 */
	private int allowRelatedMEntity;
	/**
	 * 是否允许主类导航
	 */
	private int mNavDisplay;
		/**
		 * 主类导航显示名称
		 */
		private String mNavDisplayName = "";
	/**
	 * 是否允许从类导航
	 */
	private int rNavDisplay;
		/**
		 * 从类导航显示名称
		 */
		private String rNavDisplayName = "";
	/**
	 * 关联实体属性显示名称
	 */
	private String rPropDisplayName = "";
		/**
		 * 关联实体属性名称
		 */
		private String rPropName = "";
		/**
		 * 关联实体属性显示类型
		 */
		private String rPropDisplayType = "";
		/**
		 * 关联实体属性必填级别
		 */
		private int rPropRequireLevel;
	/**
	 * 备注
	 */
	private String remark = "";	
	/**
	 * 主类实体数据规则类型
	 */
	private int mEntityDataReguType = 1;
	/**
	 * 从类实体数据规则类型
	 */
	private int rEntityDataReguType = 1;
	/**
	 * 主类实体数据规则
	 */
	private String mEntityDataReguClass = "";
	/**
	 * 从类实体数据规则
	 */
	private String rEntityDataReguClass = "";
	/**
	 * 同实体间的递归关联
	 */
	private int isSameEntity;
	/**
	 * 发布状态
	 */
	private int published = 0;
	/**
	 * 删除标志
	 */
	private int delFlag = 0;
	/**
	 * 接口关系
	 */
	private List irelationList;
	
	/**
	 * 数据规则列表
	 */
	private List dataReguList;
		
	/**
	 * Creates and stores an empty ArrayList when the field is null, then returns the stored
	 * instance, so repeated calls give back the same list. Example: on a new bean,
	 * getIrelationList().add(x) followed by getIrelationList().size() gives 1.
	 */
	public List getIrelationList() {
		if (irelationList == null) {
			irelationList = new ArrayList();
		}
		return irelationList;
	}
	
	/**
	 * Keeps the caller's reference as is, including null; after null, the next getIrelationList
	 * call installs a fresh empty list.
	 */
	public void setIrelationList(List irelationList) {
		this.irelationList = irelationList;
	}

	/**
	 * Same lazy pattern as getIrelationList: it never returns null, and the list it returns is the
	 * one this bean holds.
	 */
	public List getDataReguList() {
		if (dataReguList == null) {
			dataReguList = new ArrayList();
		}
		return dataReguList;
	}

	public void setDataReguList(List dataReguList) {
		this.dataReguList = dataReguList;
	}

	public int getRelationId() {
		return relationId;
	}

	public void setRelationId(int relationId) {
		this.relationId = relationId;
	}

	public int getMEntityId() {
		return mEntityId;
	}

	/**
	 * Under JavaBeans naming, getMEntityId/setMEntityId give the property name MEntityId, with
	 * both leading letters capital, not mEntityId. Reflection or binding by property name must use
	 * that form, and the same holds for the other m/r prefixed accessors.
	 */
	public void setMEntityId(int entityId) {
		mEntityId = entityId;
	}

	public String getMEntityName() {
		return mEntityName;
	}

	public void setMEntityName(String entityName) {
		mEntityName = entityName;
	}

	public int getREntityId() {
		return rEntityId;
	}

	public void setREntityId(int reentityId) {
		rEntityId = reentityId;
	}

	public String getREntityName() {
		return rEntityName;
	}

	public void setREntityName(String reentityName) {
		rEntityName = reentityName;
	}

	public String getRelationName() {
		return relationName;
	}

	public void setRelationName(String relationName) {
		this.relationName = relationName;
	}

	/**
	 * Defaults to 0, which is none of the relation type codes listed on the field, so a relation
	 * whose type was never set can be told apart from a real one.
	 */
	public int getRelationType() {
		return relationType;
	}

	public void setRelationType(int relationType) {
		this.relationType = relationType;
	}

	/**
	 * Kept independently of relationType; setting one never updates the other, so callers keep the
	 * code and its name consistent.
	 */
	public String getRelationTypeName() {
		return relationTypeName;
	}

	public void setRelationTypeName(String relationTypeName) {
		this.relationTypeName = relationTypeName;
	}

	public int getAllowRelatedREntity() {
		return allowRelatedREntity;
	}

	public void setAllowRelatedREntity(int allowRelatedREntity) {
		this.allowRelatedREntity = allowRelatedREntity;
	}

	public int getAllowRelatedMEntity() {
		return allowRelatedMEntity;
	}

	public void setAllowRelatedMEntity(int allowRelatedMEntity) {
		this.allowRelatedMEntity = allowRelatedMEntity;
	}

	public int getMNavDisplay() {
		return mNavDisplay;
	}

	public void setMNavDisplay(int mNavDisplay) {
		this.mNavDisplay = mNavDisplay;
	}

	public String getMNavDisplayName() {
		return mNavDisplayName;
	}

	public void setMNavDisplayName(String mNavDisplayName) {
		this.mNavDisplayName = mNavDisplayName;
	}

	public int getRNavDisplay() {
		return rNavDisplay;
	}

	public void setRNavDisplay(int rNavDisplay) {
		this.rNavDisplay = rNavDisplay;
	}

	public String getRNavDisplayName() {
		return rNavDisplayName;
	}

	public void setRNavDisplayName(String rNavDisplayName) {
		this.rNavDisplayName = rNavDisplayName;
	}

	public String getRPropDisplayName() {
		return rPropDisplayName;
	}

	public void setRPropDisplayName(String rPropDisplayName) {
		this.rPropDisplayName = rPropDisplayName;
	}
	
	public String getRPropName() {
		return rPropName;
	}

	public void setRPropName(String propName) {
		rPropName = propName;
	}
	
	

	public String getRPropDisplayType() {
		return rPropDisplayType;
	}

	public void setRPropDisplayType(String propDisplayType) {
		rPropDisplayType = propDisplayType;
	}

	public int getRPropRequireLevel() {
		return rPropRequireLevel;
	}

	public void setRPropRequireLevel(int propRequireLevel) {
		rPropRequireLevel = propRequireLevel;
	}

	public String getRemark() {
		return remark;
	}

	public void setRemark(String remark) {
		this.remark = remark;
	}

	/**
	 * Starts at 1 rather than 0, like rEntityDataReguType, so a fresh bean already carries rule
	 * type 1 for both sides before any setter runs.
	 */
	public int getMEntityDataReguType() {
		return mEntityDataReguType;
	}

	public void setMEntityDataReguType(int entityDataReguType) {
		mEntityDataReguType = entityDataReguType;
	}

	public int getREntityDataReguType() {
		return rEntityDataReguType;
	}

	public void setREntityDataReguType(int reentityDataReguType) {
		rEntityDataReguType = reentityDataReguType;
	}

	public String getMEntityDataReguClass() {
		return mEntityDataReguClass;
	}

	public void setMEntityDataReguClass(String entityDataReguClass) {
		mEntityDataReguClass = entityDataReguClass;
	}

	public String getREntityDataReguClass() {
		return rEntityDataReguClass;
	}

	public void setREntityDataReguClass(String reentityDataReguClass) {
		rEntityDataReguClass = reentityDataReguClass;
	}

	/**
	 * Stored as given; nothing here compares mEntityId with rEntityId to derive it.
	 */
	public int getIsSameEntity() {
		return isSameEntity;
	}

	public void setIsSameEntity(int isSameEntity) {
		this.isSameEntity = isSameEntity;
	}
	
	public int getPublished() {
		return published;
	}

	public void setPublished(int published) {
		this.published = published;
	}

	public int getDelFlag() {
		return delFlag;
	}

	public void setDelFlag(int delFlag) {
		this.delFlag = delFlag;
	}
	
}
