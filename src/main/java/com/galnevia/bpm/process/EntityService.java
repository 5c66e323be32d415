/*
 * Reads and writes single fields of a business object given an entity type code and an item id,
 * leaving the storage itself to EntityUtils. getValue and setValue load the WorkItem configuration
 * for that type once, then pass each field through getValues or setValues. Those pick a list of
 * built-in field names by type and call EntityUtils with flag true for a listed field. A field not
 * on the list is handled with flag false, and only when the WorkItem configuration defines it. The
 * same int is used both as the entity type code and as the key for the configuration lookup.
 */
package com.galnevia.bpm.process;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;

import java.util.Arrays;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * Class EntityService 实体 Service（对外接口）
 */

public class EntityService {
    /**
     * Connection handed to every EntityUtils call; set once by the constructor.
     */
    private DBManager dbm = null;
    //合同
    private final static List<String> contractNames = Arrays.asList("contractcode", "contractname", "a_part", "b_part", "enduser", "departmentid", "description", "remark");
    
    /**
     * Date fields for type 9; they take the same EntityUtils call as contractNames, so the split
     * only groups names.
     */
    private final static List<String> contractDateNames = Arrays.asList("subscribedate");
    
    //项目
    private final static List<String> pjNames = Arrays.asList("projectcode", "projectname", "departmentid", "description", "remark");
    
    /**
     * Date fields for types 0 and 1, handled exactly like pjNames.
     */
    private final static List<String> pjDateNames = Arrays.asList("requirestartdate", "requireenddate");
    //简单
    private final static List<String> simpNames =Arrays.asList("code", "name", "creator", "departmentid", "description", "remark");
    
    /**
     * Date fields for simple objects, handled exactly like simpNames.
     */
    private final static List<String> simpDateNames = Arrays.asList("createdate");
    //财务
    private final static List<String> finNames =Arrays.asList("code", "name", "description", "creator", "departmentid", "remark");
    
    /**
     * Date fields for financial objects, handled exactly like finNames.
     */
    private final static List<String> finDateNames = Arrays.asList("createdate", "occurdate");
    //阶段
    private final static List<String> phaseNames = Arrays.asList("phasename", "percent", "remark2", "description", "remark");
    
    //任务
    private final static List<String> taskNames = Arrays.asList("taskname");

    public EntityService(DBManager dbm) {
        this.dbm = dbm;
    }

    /**
     * Returns one entry per selected field; a field that resolves to nothing is stored with a null
     * value, and a field named twice is looked up twice into the same key.
     */
    public Map<String, String> getValue(int workitem, int itemId, List<String> selects) {
        Map<String, String> result = new HashMap<String, String>();
        Iterator<String> it = selects.iterator();
        // The configuration is fetched once here and reused for every field, not once per field.
        WorkItem witem = new WorkitemConfiguration().getWorkitem(workitem);
        while (it.hasNext()) {
            String field = it.next();
            result.put(field, getValues(workitem, itemId, field, witem));
        }
        return result;
    }
    
    /*
     * 设置值(过滤 后定义的单据类型中的字段，自定义字段除外)
     * @param map 需设置的字段-值
     * */
    public void setValue(int workitem, int itemId, Map<String, String> map) {
        // Writes happen in the map's key order, one EntityUtils call per field; nothing groups
        // them, so a failure part way leaves earlier fields written.
        Iterator<String> it = map.keySet().iterator();
        WorkItem witem = new WorkitemConfiguration().getWorkitem(workitem);
        while (it.hasNext()) {
            String field = it.next();
            setValues(workitem, itemId, field, map.get(field), witem);
        }
    }

    
    /**
     * Routes one write by type: a listed built-in field is written with flag true, an unlisted one
     * falls through to the custom-field check at the end.
     */
    private void setValues(int type, int id, String field, String value, WorkItem wk) {
        // Starts true so that a type matching none of the branches writes nothing at all, not even
        // a configured custom field.
        boolean has = true;
        if (type == 9) {
            if (this.contractNames.contains(field)) {
                EntityUtils.setValue(dbm, type, id, field, value, true);
            } else if (this.contractDateNames.contains(field)) {
                EntityUtils.setValue(dbm, type, id, field, value, true);
            } else {
                has = false;
            }
        } else if (EntityUtils.isFinObject(type)) {
            if (this.finNames.contains(field)) {
                EntityUtils.setValue(dbm, type, id, field, value, true);
            } else if (this.finDateNames.contains(field)) {
                EntityUtils.setValue(dbm, type, id, field, value, true);
            } else {
                has = false;
            }
        } else if (EntityUtils.isPhaseObject(type)) {
            if (this.phaseNames.contains(field)) {
                EntityUtils.setValue(dbm, type, id, field, value, true);
            } else {
                has = false;
            }
        } else if (EntityUtils.isSimpleObject(type) || EntityUtils.isSimpObj4vn(type)) {
            if (this.simpNames.contains(field)) {
                EntityUtils.setValue(dbm, type, id, field, value, true);
            } else if (this.simpDateNames.contains(field)) {
                EntityUtils.setValue(dbm, type, id, field, value, true);
            } else {
                has = false;
            }
        } else if (EntityUtils.isWBSObject(type)) {
            if (this.taskNames.contains(field)) {
                EntityUtils.setValue(dbm, type, id, field, value, true);
            } else {
                has = false;
            }
        }  else if(type == 0 || type == 1) {
            if(this.pjNames.contains(field)) {
                EntityUtils.setValue(dbm, type, id, field, value, true);
            } else if(this.pjDateNames.contains(field)) {
                EntityUtils.setValue(dbm, type, id, field, value, true);
            } else {
                has = false;
            }
        } else if (EntityUtils.isDocObject(type)) {
            // Document objects have no built-in list, so every field goes to the custom-field
            // check.
            has = false;
        }
        // Only fields the WorkItem configuration defines are written as custom fields; anything
        // else is dropped without error.
        if(has == false && wk.getField(field) != null)
            EntityUtils.setValue(dbm, type, id, field, value, false);
    }
    
    /*
     * 获取值(过滤 后定义的单据类型中的字段，自定义字段除外)
     * */
    private String getValues(int type, int id, String field,
            WorkItem wk) {
        // Stays null when no branch reads a value, which getValue stores as is.
        String result = null;
        boolean has = true;
        if (type == 9) {
            if (this.contractNames.contains(field)) {
                result = EntityUtils.getValue(dbm, type, id, field, true);
            } else if (this.contractDateNames.contains(field)) {
                result = EntityUtils.getValue(dbm, type, id, field, true);
            } else {
                has = false;
            }
        } else if (EntityUtils.isFinObject(type)) {
            if (this.finNames.contains(field)) {
                result = EntityUtils.getValue(dbm, type, id, field, true);
            } else if (this.finDateNames.contains(field)) {
                result = EntityUtils.getValue(dbm, type, id, field, true);
            } else {
                has = false;
            }
        } else if (EntityUtils.isPhaseObject(type)) {
            if (this.phaseNames.contains(field)) {
                result = EntityUtils.getValue(dbm, type, id, field, true);
            } else {
                has = false;
            }
        } else if (EntityUtils.isSimpleObject(type)) {
            if (this.simpNames.contains(field)) {
                result = EntityUtils.getValue(dbm, type, id, field, true);
            } else if (this.simpDateNames.contains(field)) {
                result = EntityUtils.getValue(dbm, type, id, field, true);
            } else {
                has = false;
            }
        } else if (EntityUtils.isWBSObject(type))
        {
            if (this.taskNames.contains(field)) {
                result = EntityUtils.getValue(dbm, type, id, field, true);
            }else {
                has = false;
            }
        } else if (type == 0 || type == 1) {
            if (this.pjNames.contains(field)) {
                result = EntityUtils.getValue(dbm, type, id, field, true);
            } else if (this.pjDateNames.contains(field)) {
                result = EntityUtils.getValue(dbm, type, id, field, true);
            } else {
                has = false;
            }
        }  else if (EntityUtils.isDocObject(type)) {
            has = false;
        } else if (EntityUtils.isSimpObj4vn(type)) {
            if (this.simpNames.contains(field)) {
                result = EntityUtils.getValue(dbm, type, id, field, true);
            } else if (this.simpDateNames.contains(field)) {
                result = EntityUtils.getValue(dbm, type, id, field, true);
            } else {
                has = false;
            }
        }
        // Same fallback as in setValues: an unlisted field is read with flag false only when the
        // WorkItem configuration defines it.
        if(has == false && wk.getField(field) != null)
        result = EntityUtils.getValue(dbm, type, id, field,false);
        return result;
    }
}
