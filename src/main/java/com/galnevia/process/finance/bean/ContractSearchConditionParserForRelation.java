/*
 * Renames search field names before the base SearchConditionParser builds each condition. The view
 * type given to the constructor picks one of two static rename maps. A field absent from the
 * chosen map is passed through unchanged.
 */
package com.galnevia.process.finance.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.beans.SearchConditionParser;

import java.util.HashMap;
import java.util.Map;

public class ContractSearchConditionParserForRelation extends SearchConditionParser {

	/**
	 * Used for VIET_TYPE_NORMAL and maps only departmentid.
	 */
	private static Map<String, String> FIELDNAMEMAP_CONTRACT = new HashMap();
	private static Map<String, String> FIELDNAMEMAP_CONTRACT_RELATION ;
	public static final int VIET_TYPE_NORMAL = 1;
	public static final int VIET_TYPE_RELATION = 2;
	/**
	 * The constructor always overwrites this default of 1.
	 */
	private int viewType = 1;
	static {
		FIELDNAMEMAP_CONTRACT.put("departmentid", "departmentid_id");
		FIELDNAMEMAP_CONTRACT_RELATION = new HashMap();
		FIELDNAMEMAP_CONTRACT_RELATION.put("finstatus", "FinstatusOrig");
		FIELDNAMEMAP_CONTRACT_RELATION.put("contracttypeid", "ContracttypeidOrig");
		FIELDNAMEMAP_CONTRACT_RELATION.put("contractsortid", "contractSortIDOrig");
		FIELDNAMEMAP_CONTRACT_RELATION.put("calling", "callingId");
		FIELDNAMEMAP_CONTRACT_RELATION.put("area", "areaId");
		
	}
	
	public ContractSearchConditionParserForRelation(DBManager dbm, Integer companyid, int viewType) {
		super(dbm, companyid);
		this.viewType = viewType;		
	}
	
	@Override
	public String[] parse(String fieldName, String value, String operator)
			throws Exception {
		Map FIELDNAMEMAP_COM = FIELDNAMEMAP_CONTRACT;
		// Any value other than VIET_TYPE_NORMAL picks the relation map, not only
		// VIET_TYPE_RELATION. For example, viewType 2 turns "area" into "areaId", while viewType 1
		// leaves "area" as it is.
		if(this.viewType != VIET_TYPE_NORMAL){
			FIELDNAMEMAP_COM = FIELDNAMEMAP_CONTRACT_RELATION;
		}
		if (FIELDNAMEMAP_COM.containsKey(fieldName)) {
			return super.parse((String) FIELDNAMEMAP_COM.get(fieldName), value, operator);
		} else {
			return super.parse(fieldName, value, operator);
		}
	}
}
