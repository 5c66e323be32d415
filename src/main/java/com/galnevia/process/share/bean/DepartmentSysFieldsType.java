/*
 * Registers the field descriptors for department records in a static map the first time init runs,
 * pairing each field name with a datatype code; delFlag also gets two fixed choices keyed 0 and 1.
 * Later init calls return at once until resetComplateFlag(false) is called. getFieldType looks
 * names up, trying the search map first on search-form instances.
 */
package com.galnevia.process.share.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.workitem.vo.WorkitemFieldType;

import java.util.HashMap;
import java.util.Map;

public class DepartmentSysFieldsType extends SysFieldsType {

	private static final Map<String, WorkitemFieldType> TYPE = new HashMap<String, WorkitemFieldType>();

	private static final Map<String, WorkitemFieldType> TYPEFORSEARCH = new HashMap<String, WorkitemFieldType>();

	/**
	 * Shared by every instance, so the first init serves all of them.
	 */
	private static boolean initComplate = false;

	public DepartmentSysFieldsType(DBManager dbm, int entityId, int type) throws Exception{
		super( dbm,  entityId,  type);
	}
	
	public DepartmentSysFieldsType(){
	
	}
	
	protected void init() throws Exception{
		if(initComplate){
			return;
		}else{
			

			newType("departmentcode", 0);
			newType("departmentname", 0);
			newType("description", 1);
			
			
			//启用/禁用枚举
			WorkitemFieldType delFlag = newType("delFlag", 15);
			delFlag.addListVal(0, "启用");
			delFlag.addListVal(1, "禁用");
			
			newType("SuperiorDepartmentID", 93);
			
			newType("DepartmentOwner", 0);
			
			newType("modifyperson", 91);
			newType("modifydate", 8);
			newType("remark", 1);
			
			newType("namerole", 91);
			
			newType("accessories",85);
			initComplate = true;
		}
	}

	private WorkitemFieldType newSch(String name, int datatype){
		return newType(name, datatype, null, TYPEFORSEARCH);
	}
	private WorkitemFieldType newType(String name, int datatype){
		return newType(name, datatype, null, TYPE);
	}
	
	private WorkitemFieldType newType(String name, int datatype, Integer relateEntityId,Map map){
		WorkitemFieldType field = new WorkitemFieldType();
		field.setName(name);
		field.setDatatype(datatype);
		if(relateEntityId!=null){
			field.setRelateEntityId(relateEntityId);
		}
		map.put(name, field);
		return field;
	}

	/**
	 * Returns null for a name registered in neither map; non-search instances never consult the
	 * search map.
	 */
	public WorkitemFieldType getFieldType(String fieldName){
		WorkitemFieldType fieldType = null;
		if(this.type == TYPE_SEARCHFORM){
			fieldType = TYPEFORSEARCH.get(fieldName);
		}
		if(fieldType==null){
			fieldType = TYPE.get(fieldName);
		}
		return fieldType;
	}
	
	/**
	 * Clears neither map, so after passing false a rebuilt init replaces same-named entries.
	 */
	public void resetComplateFlag(boolean complateFlag){
		DepartmentSysFieldsType.initComplate = complateFlag;
	}
	
}
