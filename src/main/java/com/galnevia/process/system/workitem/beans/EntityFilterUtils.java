/*
 * Static helpers that map a business entity type to its object type, convert EntityFilter and
 * FilterCondition objects into json-lib JSONObjects, and load a filter by ID through
 * EntityFilterDao. The JSON converters return a JSON null object for null input, and
 * entityFilterToJson calls filterConditionToJson for each condition.
 */
package com.galnevia.process.system.workitem.beans;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.system.workitem.dao.EntityFilterDao;
import com.galnevia.process.system.workitem.vo.EntityFilter;
import com.galnevia.process.system.workitem.vo.FilterCondition;

import java.util.HashMap;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class EntityFilterUtils {
	/**
	 * Fixed type-to-objecttype pairs, used only when EntityUtils does not classify the type;
	 * filled once when the class loads.
	 */
	private static HashMap<Integer, Integer> MAP_ENTITY_OBJECTTYPE = new HashMap<Integer, Integer>();
	static {
		MAP_ENTITY_OBJECTTYPE.put(0, 1);
		MAP_ENTITY_OBJECTTYPE.put(1, 1);
		MAP_ENTITY_OBJECTTYPE.put(9, 2);
		MAP_ENTITY_OBJECTTYPE.put(7, 7002); //MS项目实体
		MAP_ENTITY_OBJECTTYPE.put(41, 41); //评审实体
		MAP_ENTITY_OBJECTTYPE.put(31, 3101);//简单对象 产品
		MAP_ENTITY_OBJECTTYPE.put(45, 945); //编码
		MAP_ENTITY_OBJECTTYPE.put(46, 946); //配置项
		
	}

	/**
	 * 返回业务实体类型 对应的objecttype
	 * @param entityType
	 * @return
	 */
	public static Integer mapToObjectType(int entityType){
		// Workitem and simple-object types get 9 prefixed as a decimal digit, so type 12 becomes
		// 912; phase workitem types get 90 prefixed, so 12 becomes 9012. The checks run in this
		// order, so the first matching rule wins.
		if(EntityUtils.isWorkitemObject(entityType)){
			return Integer.parseInt("9"+entityType);
		}else if(EntityUtils.isSimpleObject(entityType)){
			return Integer.parseInt("9"+entityType);
		}else if(EntityUtils.isWorkitemObject4phase(entityType)){
			return Integer.parseInt("90"+entityType);
		}else{
			// Types absent from the map return null.
			return MAP_ENTITY_OBJECTTYPE.get(entityType);
		}
	}

	/**
	 * 得到json格式的filter对象
	 * @param filter
	 * @return
	 */
	public static JSONObject entityFilterToJson(EntityFilter filter) {
		// json-lib's boolean constructor makes a JSON null object when passed true, so a null
		// filter yields an object whose isNullObject() is true.
		JSONObject retObj = new JSONObject(filter == null);
		if (filter == null) {
			return retObj;
		}
		retObj.element("filterId", filter.getFilterId());
		retObj.element("entityId", filter.getEntityId());
		retObj.element("filterName", filter.getFilterName());
		retObj.element("sysType", filter.getSysType());
		retObj.element("sequence", filter.getSequence());
		retObj.element("description", filter.getDescription());

		JSONArray filterConditions = new JSONArray();
		// The condition list must not be null; null conditions become null objects and are left
		// out of the array.
		int conditionNum = filter.getFilterConditions().size();
		for (int i = 0; i < conditionNum; i++) {
			FilterCondition condition = (FilterCondition) filter.getFilterConditions().get(i);
			JSONObject fcObject = filterConditionToJson(condition);
			if (!fcObject.isNullObject()) {
				filterConditions.add(fcObject);
			}
		}
		retObj.element("filterConditions", filterConditions);
		return retObj;
	}


	/**
	 * 存储条件对象转换成json数据
	 * @param fc
	 * @return
	 */
	public static JSONObject filterConditionToJson(FilterCondition fc) {
		JSONObject retObj = new JSONObject(fc == null);
		if (fc == null) {
			return retObj;
		}
		retObj.element("filterId", fc.getFilterId());
		retObj.element("entityId", fc.getEntityId());
		retObj.element("fieldName", fc.getFieldName());
		retObj.element("fieldType", fc.getFieldType());
		retObj.element("fieldValue", fc.getFieldValue());
		retObj.element("jsonValue", fc.getJsonValue());
		return retObj;
	}

	/**
	 * 根据ID获得过滤
	 * 
	 * @param id
	 * @return
	 */
	public static EntityFilter getFilter(DBManager dbm, int id, int entityId)
	throws Exception {
		// A negative ID returns null without touching the database; zero is still looked up.
		if (id < 0)
			return null;

		return new EntityFilterDao(dbm, true).getById(id, entityId);
	}
}
