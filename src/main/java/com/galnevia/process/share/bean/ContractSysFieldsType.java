/*
 * Builds a shared table of field descriptors for contract records, filling TYPE once per class
 * with each field's datatype code. Some fields also get id/label choices, either fixed or read
 * from dictionary parameters. A few fields get separate search-form entries. getFieldType checks
 * the search map first for search-form instances, so owner resolves to datatype 0 on a search form
 * and 91 elsewhere. resetComplateFlag(false) lets the next init reload everything.
 */
package com.galnevia.process.share.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.workitem.vo.WorkitemFieldType;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ContractSysFieldsType extends SysFieldsType {

	private static final Map<String, WorkitemFieldType> TYPE = new HashMap<String, WorkitemFieldType>();

	private static final Map<String, WorkitemFieldType> TYPEFORSEARCH = new HashMap<String, WorkitemFieldType>();

	/**
	 * Static, so the first init's result serves all instances until resetComplateFlag is called
	 * with false.
	 */
	private static boolean initComplate = false;

	public ContractSysFieldsType(DBManager dbm, int entityId, int type) throws Exception{
		super( dbm,  entityId,  type);
	}
	
	public ContractSysFieldsType(){
	
	}
	
	protected void init() throws Exception{
		if(initComplate){
			return;
		}else{
			newType("contractcode", 0);
			newType("contractname", 0);
			newType("description", 1);
			
			
			//收款枚举
			WorkitemFieldType inContract = newType("contracttypeid", 11);
			inContract.addListVal(0, "收入类");
			inContract.addListVal(1, "支出类");
	
			
			newType("contractsortid", 11);
			
			newType("finstatus", 11);
			newType("departmentid",93);
			// The search-form entry keeps the same datatype as the TYPE entry, 93.
			newSch("departmentid",93);
			
			newType("a_part", 0);
			newType("b_part", 0);
			WorkitemFieldType calling = newType("calling", 11);
			// This dictionary supplies the choice lists for calling, area and moneyTypeID.
			DictionaryPara dp = (DictionaryPara) ParameterManager.getInstance().getPara("DictionaryPara");
			List temp = dp.getValue("FIN_CALLING");
			for(int i=0;i<temp.size();i++){
				ParaInfo pi = (ParaInfo)temp.get(i);
				// Keys count down from -90000 by list position, so the third entry gets -90002.
				// Each label joins value and name with an underscore: value A and name B give
				// "A_B".
				calling.addListVal(-90000-i, pi.value+"_"+pi.name);
			}
			WorkitemFieldType area = newType("area", 11);
			temp = dp.getValue("FIN_AREA");
			for(int i=0;i<temp.size();i++){
				ParaInfo pi = (ParaInfo)temp.get(i);
				area.addListVal(-90000-i, pi.value+"_"+pi.name);
			}
			
			newType("enduser", 0);
			
			newType("subscribedate", 8);

			newType("origialcapital", 2);
			newType("sumfee", 2);
			
			newType("owner", 91);
			newSch("owner", 0);
			
			newType("modifyperson", 91);
			
			newType("modifydate", 8);
			
			newType("Remark", 1);
			
			newType("namerole", 91);
			
			newType("accessories",85);
			
			WorkitemFieldType moneyTypeID = newType("moneyTypeID", 11);
			temp = dp.getValue("CFG_MONEY_TYPE");
			for(int i=0;i<temp.size();i++){
				ParaInfo pi = (ParaInfo)temp.get(i);
				moneyTypeID.addListVal(-90000-i, pi.value+"_"+pi.name);
			}
			newType("currencyrate", 4);
			// Set only after every dictionary list has loaded, so an exception earlier leaves init
			// to run again.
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
	 * Falls back to TYPE when the search map lacks the name, and returns null if neither map has
	 * it.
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
	
	public void resetComplateFlag(boolean complateFlag){
		ContractSysFieldsType.initComplate = complateFlag;
	}
	
}
