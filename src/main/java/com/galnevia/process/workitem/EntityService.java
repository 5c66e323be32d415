package com.galnevia.process.workitem;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.inf.EntityOprFactory;
import com.galnevia.process.workitem.inf.IEntityOperation;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

public class EntityService {
    private ILogger log = LoggerManager.getInstance().create("EntityService");
    //数据库操作管理器
    private DBManager dbm = null;
    //实体ID
    private int entityid = -1;
    //视图配置信息
    private WorkitemView view = null;
    //表单配置信息
    private WorkitemForm form = null;
    //域配置
    private Hashtable fieldConfig = null;
    
    private WorkItem itemCfg = null;

    //实体操作接口
    private IEntityOperation oper = null;
    
    public EntityService(DBManager dbm) {
    	this.dbm = dbm;
    }
    /**
     * 设置实体ID
     * @param entityid
     */
    public void setEntityID(int entityid) {
    	this.entityid = entityid;
        //获取实体配置信息
    	itemCfg = new WorkitemConfiguration().getWorkitem(entityid);
    	if(itemCfg != null) {
    		fieldConfig = itemCfg.getField();
    	}
    	oper = EntityOprFactory.getInstance(entityid);
    	if(oper != null) {
    		oper.setDBManager(dbm);
    	}
    }

    /**
     * 初始化视图信息
     * @param viewid 视图ID
     */
    private void initView(String viewid) {
    	if(itemCfg != null) {
    		this.view = itemCfg.getView(viewid);
    	}
    }

    /**
     * 初始化表单信息
     * @param itemId 实体ID
     */
    private void initForm(int itemId) {
    	if(itemCfg != null && oper != null) {
    		if(oper.hasStatForm(entityid)) {
    			form = itemCfg.getStatForm(oper.getItemStat(entityid,itemId));
    		}else {
    			form = itemCfg.getForm("editform");	
    		}
    	}
    }
    
    /**
     * 获得数据行数
     * @return
     */
    public int getRowTotal() {
    	if(oper == null ) return 0;
    	return oper.getRowTotal();
    }
    
    /**
     * 获得列表数据
     * @param viewid		视图ID
     * @param currentPage	当前页
     * @param pageSize		页尺寸
     * @param conditionSql	查询SQL
     * @param sortSql		排序SQL
     * @param FormMap		表单内数据集
     * @param params		查询参数值
     * @return
     * @throws Exception
     */
    public ArrayList getListData(String viewid
    		, int currentPage
    		, int pageSize
    		, String conditionSql
    		, String sortSql
    		, Hashtable FormMap
    		, HashMap params) throws Exception {
    	log.info("getListData:" + viewid);
    	if(oper == null ) return new ArrayList();
    	//第一步：初始化视图信息
    	this.initView(viewid);
    	if(this.view == null) return new ArrayList();
    	//第二步：请求对象接口
    	return oper.getListData(this.view
    			, currentPage
    			, pageSize
    			, conditionSql
    			, sortSql
    			, fieldConfig
    			, FormMap
    			, params);
    }   
    
    /**
     * 获得树结构数据
     * @param viewid		视图ID
     * @param currentPage	当前页
     * @param pageSize		页尺寸
     * @param conditionSql	查询SQL
     * @param sortSql		排序SQL
     * @param FormMap		表单数据集
     * @param params		查询数据集
     * @return
     * @throws Exception
     */
    public ArrayList getTreeData(String viewid
    		, int currentPage
    		, int pageSize
    		, String conditionSql
    		, String sortSql
    		, Hashtable FormMap
    		, HashMap params) throws Exception {
        log.info("getTreeData:" + viewid);
    	if(oper == null ) return new ArrayList();
    	//第一步：初始化视图信息
    	this.initView(viewid);
    	if(this.view == null) return new ArrayList();
    	//第二步：请求对象接口
    	return oper.getTreeData(this.view
    			, currentPage
    			, pageSize
    			, conditionSql
    			, sortSql
    			, fieldConfig
    			, FormMap
    			, params);
    }    
    
    /**
     * 获得实体信息
     * @param itemId 实体ID
     * @return 表单实体
     * @throws Exception
     */
    public WorkitemForm getItem(int itemId) throws Exception {
        log.info("getItem:" + itemId);
    	if(oper == null ) return null;
    	//第一步：初始化表单配置信息
    	this.initForm(itemId);
    	if(this.form == null) return null;
    	//第二步：请求对象接口
    	return oper.getItem(itemId, this.form, fieldConfig);
    }

    /**
     * 删除实体
     * @param itemIds 实体ID数组
     * @param operno 操作员
     * @throws Exception
     */
    public void delItem(List itemIds, int operno) throws Exception {
    	log.info("delItem:");
    	if(oper == null ) return;
    	//第二步：请求对象接口
    	oper.delItem(itemIds, operno);
    }

    /**
     * 添加实体
     * @param viewForm 表单实体
     * @param operno 操作员
     * @return
     * @throws Exception
     */
    public int addItem(WorkItemFormVO viewForm, int operno) throws Exception {
    	log.info("addItem:" + viewForm.getEntityID());
    	if(oper == null ) return -1;
    	//第二步：请求对象接口
    	return oper.addItem(viewForm, operno);
    }

    /**
     * 更新实体
     * @param viewForm 表单实体
     * @param operno 操作员
     * @throws Exception
     */
    public void uptItem(WorkItemFormVO viewForm, int operno) throws Exception {
    	log.info("uptItem:" + viewForm.getEntityID());
    	if(oper == null ) return;
    	//第二步：请求对象接口
    	oper.uptItem(viewForm, operno);
    }
}
