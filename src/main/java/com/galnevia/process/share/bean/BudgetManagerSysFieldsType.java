/*
 * Builds a shared table of field descriptors for budget records, mapping each field name to a
 * WorkitemFieldType with a datatype code. For some fields it also loads id/label choices from the
 * workflow and budget DAOs. The static initComplate flag lets init run only once per class, so
 * every instance reuses what the first init loaded with its own dbm and entityId. getFieldType
 * answers lookups from these maps, and resetComplateFlag(false) allows the next init to reload
 * them.
 */
package com.galnevia.process.share.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.finance.dao.BudgetManagerDAO;
import com.galnevia.process.finance.vo.BudgetVO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.process.workitem.vo.WorkitemFieldType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BudgetManagerSysFieldsType extends SysFieldsType {

	/**
	 * Keyed by field name and filled only by init, so a repeated name replaces the earlier entry.
	 */
	private static final Map<String, WorkitemFieldType> TYPE = new HashMap<String, WorkitemFieldType>();

	private static final Map<String, WorkitemFieldType> TYPEFORSEARCH = new HashMap<String, WorkitemFieldType>();

	/**
	 * Set true only at the end of init, so a DAO exception partway leaves it false and the next
	 * init runs again over the partly filled map.
	 */
	private static boolean initComplate = false;

	public BudgetManagerSysFieldsType(DBManager dbm, int entityId, int type) throws Exception{
		super( dbm,  entityId,  type);
	}
	
	public BudgetManagerSysFieldsType(){
	
	}
	
	protected void init() throws Exception{
		if(initComplate){
			return;
		}else{
		    WorkFlowDAO workFlowDAO = new WorkFlowDAO();
			WorkitemFieldType enumType_status = newType("objstat", 11);
			// Status ids and names for this entityId become the choices of objstat.
			ArrayList statusList = workFlowDAO.getStatuslist(this.dbm, String.valueOf(entityId));
			for(int i=0;i<statusList.size();i++){
		    	StatusVO vo = (StatusVO)statusList.get(i);
		    	enumType_status.addListVal(vo.getStatid(), vo.getStatname());
		    }
			
			WorkitemFieldType enumType_classify = newType("objtype", 11);
			WorkitemFieldType enumType_costClassify = newType("costtype", 11);
			// The same classification list feeds both objtype and costtype, so the two fields
			// carry identical choices.
			ArrayList classifyList = workFlowDAO.getTypelist(this.dbm, String.valueOf(entityId));
			TypeVO vo2 = null;
			for(int i=0;i<classifyList.size();i++){
				vo2 = (TypeVO)classifyList.get(i);
				enumType_classify.addListVal(vo2.getClassid(), vo2.getClassname());
				enumType_costClassify.addListVal(vo2.getClassid(), vo2.getClassname());
		    }
			
			BudgetManagerDAO budgetManagerDAO = new BudgetManagerDAO(this.dbm);
			WorkitemFieldType enumType_costsubject = newType("costsubject",11);
			List costsubjectList = budgetManagerDAO.getCostsubject(this.dbm);
			BudgetVO budgetVO = null;
			for(int i=0;i<costsubjectList.size();i++){
				budgetVO = (BudgetVO)costsubjectList.get(i);
				enumType_costsubject.addListVal(new Integer(budgetVO.getFid()), budgetVO.getCostName());
		    }
			
			ArrayList resourcestypeList = budgetManagerDAO.getResourcestype(this.dbm, null);
			WorkitemFieldType enumType_resourcestype = newType("resourcestype",11);
			for(int i=0;i<resourcestypeList.size();i++){
			budgetVO = (BudgetVO)resourcestypeList.get(i);
			enumType_resourcestype.addListVal(new Integer(budgetVO.getRid()), budgetVO.getResourceName());
			}
			
			// stageid is the only field here given a related entity id, set on the returned
			// descriptor.
			newType("stageid", 94).setRelateEntityId(21);
			
			newType("id",0);
			newType("code",0);
			newType("name",0);
			
			newType("description",1);
			
			newType("creator",91);
			newType("createdate",8);
			newType("modifydate",8);
			newType("occurdate",8);
			newType("modifyperson",91);
			
			newType("count",4);
			newType("price",2);
			newType("money",2);
			
			newType("projectid",92);
			newType("departmentid",93);
			newType("budget",2);
			
			newType("remark",1);			
			newType("namerole",91);
			newType("pjphase",92);
			
			initComplate = true;
		}
	}

	private WorkitemFieldType newSch(String name, int datatype){
		return newType(name, datatype, null, TYPEFORSEARCH);
	}
	
	private WorkitemFieldType newType(String name, int datatype){
		return newType(name, datatype, null, TYPE);
	}
	
	/**
	 * Creates a fresh descriptor and puts it under its name in the given map. relateEntityId is
	 * applied only when non-null, and the descriptor is returned so callers can add choices to it.
	 */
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
	 * For a search-form instance the search map is checked first, with TYPE as fallback; other
	 * instances read TYPE only, and the result is null if the name is in neither map.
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
	 * Clears neither map, so after passing false a rebuilt init replaces same-named entries and
	 * leaves any others in place.
	 */
	public void resetComplateFlag(boolean complateFlag){
		BudgetManagerSysFieldsType.initComplate = complateFlag;
	}
	
}
