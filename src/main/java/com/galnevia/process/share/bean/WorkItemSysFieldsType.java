/*
 * Builds and serves a static catalogue of work-item field descriptors, keyed by field name, each
 * with a numeric datatype and, for list fields, value-to-label pairs. init fills the shared TYPE
 * map, taking status and type lists from WorkFlowDAO for the current entityId and risk option
 * lists from the DictionaryPara parameter set. getFieldType then looks names up, preferring the
 * search-form map when the inherited type says so. Both maps and the completion flag are static,
 * so every instance reads the same entries until resetComplateFlag(false) lets the next init
 * rebuild them.
 */
package com.galnevia.process.share.bean;

import com.galnevia.business.utils.DBManager;
import com.galnevia.parameter.DictionaryPara;
import com.galnevia.parameter.ParaInfo;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.process.workitem.vo.WorkitemFieldType;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkItemSysFieldsType extends SysFieldsType {
    /**
     * Shared by all instances; names are unique keys, so adding a name again replaces its earlier
     * descriptor.
     */
    private static final Map < String, WorkitemFieldType > TYPE = new HashMap< String, WorkitemFieldType >();
    /**
     * Consulted before TYPE only for search forms; its entries come from newSch.
     */
    private static final Map < String, WorkitemFieldType > TYPEFORSEARCH = new HashMap< String, WorkitemFieldType >();
	/**
	 * 标识是否初始化完成
	 */
	private static boolean initComplate = false; 
	
	/**
     * 构造函数
     * @param dbm DBManager
     * @param entityId int
     * @param type int
     * @throws Exception
     */
    public WorkItemSysFieldsType(DBManager dbm, int entityId, int type) throws Exception {
        super(dbm, entityId, type);
    }
    
    public WorkItemSysFieldsType() {
    }
    
    /**
     * @throws Exception
     */
    protected void init() throws Exception {
        // Static guard: once a run has finished, later calls on any instance return at once,
        // whatever entityId they hold.
        if(initComplate){
        	return ; 
        }
        try {
            WorkFlowDAO _dao = new WorkFlowDAO();
            // 初始化一次对象
            DictionaryPara dp = (DictionaryPara)ParameterManager.getInstance().getPara("DictionaryPara");
 
            newType("code", 0);
            newType("name", 0);
            // Priority is a fixed list in which 0, 1 and 2 map to the three labels.
            WorkitemFieldType pri = newType("pri", 15);
            pri.addListVal(0, "高");
            pri.addListVal(1, "中");
            pri.addListVal(2, "低");
            newType("owner", 91);
            newType("tstay", 4);
            newType("closer", 91);
            newType("opener", 91);
            newType("creator" ,91);
            newType("curstay", 4);
            WorkitemFieldType objstat = newType("objstat", 11);
            // Status ids and names are read from the database for the current entityId and become
            // the list values of objstat.
            ArrayList allstatus = _dao.getStatuslist(dbm, String.valueOf(entityId));
            StatusVO _statvo;
            for (int i = 0; i < allstatus.size(); i++) {
                _statvo = (StatusVO) allstatus.get(i);
                objstat.addListVal(_statvo.getStatid(), _statvo.getStatname());               
            }
            WorkitemFieldType objtype = newType("objtype", 11);
            ArrayList alltypes = _dao.getTypelist(dbm, String.valueOf(entityId));
            TypeVO _typevo;
            for (int i = 0; i < alltypes.size(); i++) {
                _typevo = (TypeVO) alltypes.get(i);
                objtype.addListVal(_typevo.getClassid(), _typevo.getClassname());
            }
            newType("assignto", 91);
            newType("opendate", 8);
            newType("closedate",8);
            newType("projectid", 92);
            newType("assigndate", 8); 
            newType("createdate", 8);
            // 风险后果
            WorkitemFieldType aftereffect = newType("aftereffect", 11);
            // Each dictionary entry's value text is parsed as an int key; a non-numeric value
            // throws NumberFormatException, which leaves init and keeps the flag unset.
            List r = dp.getValue("PJ_RISK_AFTEREFFECT");
            for (int i = 0 ; i < r.size() ; i ++) {
            	ParaInfo pi = (ParaInfo)r.get(i) ;
            	aftereffect.addListVal(Integer.parseInt(pi.value), pi.name) ;
            }
            //风险概率
            WorkitemFieldType probability = newType("probability", 11);
            r = dp.getValue("PJ_RISK_PROBILITY");
            for (int i = 0 ; i < r.size() ; i ++) {
            	ParaInfo pi = (ParaInfo)r.get(i) ;
            	probability.addListVal(Integer.parseInt(pi.value), pi.name) ;
            }
            //风险时间框架
            WorkitemFieldType timeframework = newType("timeframework", 11);
            r = dp.getValue("PJ_RISK_TIMEFRAMEWORK");
            for (int i = 0 ; i < r.size() ; i ++) {
            	ParaInfo pi = (ParaInfo)r.get(i) ;
            	timeframework.addListVal(Integer.parseInt(pi.value), pi.name) ;
            }
            newType("description", 1);
            newType("reqworktime",4);
            // 增加部门
            newType("departmentid", 93);
            newType("planworktime",4);
            newType("reqstartdate",8);
            newType("planstartdate",8);
            newType("reqfinishdate",8);
            newType("actualworktime", 4);
            newType("planfinishdate",8);
            newType("actualstartdate", 8);
            newType("completepercent", 4);
            newType("actualfinishdate", 8);
            newType("modifydate", 8);
            newType("modifyperson", 91);
            // phaseid is the only field given a related entity id, set on the returned descriptor
            // rather than through the relateEntityId argument.
            newType("phaseid", 94).setRelateEntityId(21);
            newType("remark", 1);
            newType("influence", 4);
            newType("accessories", 85);                          
        } catch (Exception ex) {
            throw ex;
        }
        // Set only after every field is registered, so a failed run leaves the flag false and the
        // next call rebuilds, overwriting by name any entries already put.
        initComplate = true ;
    }
    
    private WorkitemFieldType newSch(String name, int datatype) {
        return newType(name, datatype, null,TYPEFORSEARCH);
    }

    private WorkitemFieldType newType(String name, int datatype) {
        return newType(name, datatype, null,TYPE);
    }

    /**
     * Creates a descriptor, applies relateEntityId only when non-null, stores it under name in the
     * given map and returns it so callers can add list values.
     */
    private WorkitemFieldType newType(String name, int datatype,
            Integer relateEntityId,Map map) {
        WorkitemFieldType _vo = new WorkitemFieldType();
        _vo.setName(name);
        _vo.setDatatype(datatype);
        if (relateEntityId != null) {
            _vo.setRelateEntityId(relateEntityId.intValue());
        }
        map.put(name, _vo);
        return _vo;
    }

    /**
     * @param name
     *            String
     * @return WorkitemFieldType
     */
    public WorkitemFieldType getFieldType(String name) {
    	// Lookup order: for a search-form instance TYPEFORSEARCH first with TYPE as fallback,
    	// otherwise TYPE alone; an unknown name yields null.
    	WorkitemFieldType res = null ;
    	// 查询型
    	if (type == TYPE_SEARCHFORM){
    		res = TYPEFORSEARCH.get(name) ;
    	} 
    	if (res == null){
    		res = TYPE.get(name);    		
    	}
        return res;
    }

    /**
     * 设置初始化完成标识
     * @param flag
     */
    public void resetComplateFlag(boolean flag){
    	// Passing false makes the next init call rebuild the maps for every instance; true makes
    	// init skip its body.
    	initComplate = flag ;
    }

}
