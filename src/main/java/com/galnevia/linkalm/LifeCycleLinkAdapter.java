/*
 * Template for adapters that link this product to an external tool. Each public entry point first
 * resolves a proxy through LifeCycleLinkFactory and returns errmsg if none is configured. It then
 * calls the subclass hooks in a fixed order. The update and attribute flows collect SQL in sqllist
 * during their per-object hooks and run it as one batch through dbm. The init/destroy pair wraps
 * the update, getAttrList and dispatch flows.
 */
package com.galnevia.linkalm;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public abstract class LifeCycleLinkAdapter {
    protected ILogger log = LoggerManager.getInstance().create(
            this.getClass().getName());

    protected DBManager dbm = new DBManager();

    /**
     * Stays null until getProxyConfig finds one. After that, getProxyConfig returns immediately,
     * so the lookup happens once per instance.
     */
    protected LifeCycleLinkProxy proxy = null;
    protected String operator = "";
    /**
     * Replaced with a new list at the start of update and getAttrList. Hooks called during those
     * flows are expected to add SQL strings to it.
     */
    protected List sqllist;

    /** 容错信息 */
    private String errmsg = ""; // 错误信息
    /**
     * Only getProxyConfig sets it, to 100000, and nothing resets it. After one failed lookup,
     * every entry point on this instance keeps returning errmsg.
     */
    private int errno = 0; // 错误代码

    /**
     * 通过配置信息，取得联接器代理实例
     * 
     * @param proxyName 代理名称
     */
    protected void getProxy(String proxyName) {
        proxy = LifeCycleLinkFactory.getProxy(proxyName);
        // getALMTool is called only when the factory returned a proxy.
        if (proxy != null)
            proxy.getALMTool(); // 取得联接工具参数。
    }

    /**

     * 初始化所有参数平台提供的参数使用，请求列表以及需要保存的列表进行初始化
     */
    public abstract void init() throws Exception;

    /**

     * 释放资源。要实现联接工具资源的释放
     */
    public abstract void destroy();
    
    /**

     * 初始化操作人员
     */
    public void setOperator(String operator) {
        this.operator = operator;
    }


    /** 取联接器名称，在配置文件中定义，

     * 例如TestDirector： LinkALMAdapter.TestDirector.name=TDLink

     */
    public abstract String getAdapterName(); // 各联接器名称为第一子节点

    /**

     * 取得代理类名

     */
    public abstract String getProxyName(); // 代理名称

    /** 产生#INPUT字段信息。此消息将会提供各类的INPUT请求的字段定义 */
    public abstract String getDispatchInfo(int reqid, String datakey)
            throws Exception;

    /** 由请求类型返回请求字段列表 */
    public abstract HashMap getFldCollator(String reqid, String datakey);

    /** 根据请求字段列表INPUT的数据内容准备REQUEST字段数据结构 */
    public abstract void prepare(HashMap fldCollator, String datakey);

    /** 提交请求 ，联接业务不一样，需要提供多个接口函数使用*/
    public abstract void sendInfo();
    
    public abstract void sendInfo(String datakey);


    /** 是否处理完成 */
    public abstract boolean isSuccess();

    /** 取错误消息 */
    public abstract String getErrMsg(); // 取得错误信息。如果isSuccess=true时为空

    /** 提交请求，各联接器不同的逻辑，请求返回块处理 */
    public abstract void getReturnInfo(int reqid) throws Exception;
    
    public abstract void getReturnInfo(int reqid, String datakey) throws Exception;

    // 同步产品日程
    /** 设置产品内部id： obj_id */
    public abstract void getSyncID(int obj_id);

    /** 准备REQUEST字段数据结构 */
    public abstract void prepareSyncSchedule();

    /** 提交同步请求 */
    public abstract void sendSyncSchedule();

    /** 处理同步请求的返回信息 */
    public abstract void getSyncScheReturnInfo(int obj_id);

    // 实现更新，
    /** 产品库中的ID */
    public abstract int getObjectID(Object object);
    public abstract List getSyncObjectList();
    public abstract List getUpdateList();
    /** 更新单个对象 */
    public abstract String updateObj(Object object) throws Exception;

    

    /** 更新完成后的处理 */

    public abstract void updateFinish();

    /**外部库中解除所属的关系*/
    public abstract String unlink(Object obj) throws Exception;

    /**
    * 外部库中建立链接的关系
    * @param obj 参数对象
    * @throws Exception 异常
    */
    public abstract String link(Object obj) throws Exception;

    /**
    * 取得内部库中要刷新的产品Bug信息列表
    * @param lifecycleAdapter String 接口名称
    * @throws Exception 异常
    */
    public abstract List getLinkAttrList(String lifecycleAdapter) throws
            Exception;
    /**

     * 取得ALM中的对象类型
     * @param lifecycleAdapter 接口名称
    */
    public abstract String getRecordType(String lifecycleAdapter) throws Exception;

    /**

    * 更新产品库中的外部链接库中信息
     * @param attr Object 参数对象
      * @param objtype String 对象的类型
       */
    public abstract void updateLinkAttr(Object attr, String objtype) throws Exception;

    /**

    * 更新产品库中的外部链接库中信息完毕后的处理
     * @param objtype 对象的类型
      */
    public abstract void finishupdateLinkAttr(String objtype) throws Exception;
    
    private boolean failed() {
        return errno > 0;
    }

    /**
     * The two names are used both for the lookup and in the error text, so a failure message shows
     * which adapter and proxy class were missing.
     */
    private void getProxyConfig() {
        if (proxy != null)
            return; 

        String lankAdapterName = getAdapterName(); // /取联接器名称
        String lankProxyName = getProxyName(); // //取代理类名
        getProxy(lankProxyName);
        if (proxy == null) {
            errno = 100000;
            errmsg = "没有配置[" + lankAdapterName + "]代理或者代理类名[" + lankProxyName
                    + "]不存在";
        }
    }

    /**
     * Fixed order: getSyncID, then prepareSyncSchedule, then sendSyncSchedule. The return info is
     * processed only on success, and an empty string means success.
     */
    public String syncSchedule(int object_id) {
        getProxyConfig();
        if (failed())
            return errmsg;
        getSyncID(object_id);
        prepareSyncSchedule();
        sendSyncSchedule();
        if (isSuccess()) {
            getSyncScheReturnInfo(object_id);
            return "";
        } else {
            return getErrMsg();
        }
    }
    
    /**
     * Concatenates each object's result with no separator. For example, with three objects where
     * only the second returns "x", the result is "x". An empty list returns "".
     */
    public String syncSchedule() {
        String err_msg="";
        List objectList = this.getSyncObjectList();
        Object obj;
        int objID;
        for(int i=0; i<objectList.size(); i++) {
            obj = objectList.get(i);
            objID = getObjectID(obj);
            //do sync
            err_msg += syncSchedule(objID);
        }            
        return err_msg;
    }

    /**
     * init runs before any hook. Exceptions from updateObj propagate and skip the batch and
     * updateFinish; destroy still runs.
     */
    public String update() throws Exception {
        getProxyConfig();
        if (failed())
            return errmsg;
        // init sits outside the try, so destroy runs only when init returns normally.
        init();
        try {

        List objectList = getUpdateList();
        Object obj;
        sqllist = new ArrayList();
        for (int i = 0; i < objectList.size(); i++) {
            obj = objectList.get(i);
            updateObj(obj);
        }
            
        for(int ss=0;ss<sqllist.size();ss++){
            System.out.println(sqllist.get(ss));
        }
        // The batch runs only after every updateObj has returned. updateFinish follows the batch,
        // so it sees the updates already executed.
        dbm.executeBatch(sqllist);
        updateFinish();

        return "";
        } finally {
            destroy();
        }
    }

    public String getAttrList(String lifecycleAdapter) throws Exception {
        getProxyConfig();
        if (failed())
            return errmsg;
        init();
        try {

        List objectList = getLinkAttrList(lifecycleAdapter);
        Object obj;
        // The record type is fetched once and shared by every updateLinkAttr call.
        String objtype = this.getRecordType(lifecycleAdapter);
        sqllist = new ArrayList();
        for (int i = 0; i < objectList.size(); i++) {
            obj = objectList.get(i);
            updateLinkAttr(obj, objtype);
        }
        // Unlike update, the finishing hook runs before the batch, so any SQL it adds to sqllist
        // is executed too.
        finishupdateLinkAttr(objtype);
        for(int ss=0;ss<sqllist.size();ss++){
            System.out.println(sqllist.get(ss));
        }
        dbm.executeBatch(sqllist);
        return "";
        } finally {
            destroy();
        }
    }

    

    public String dispatch(int reqid, String datakey) throws Exception {
        String err_msg;

        getProxyConfig();
        if (failed())
            return errmsg;

        init();
        try {
        /* 得到数据处理字段列表和消息 */
        err_msg = getDispatchInfo(reqid, datakey);
        // getDispatchInfo must return a non-null string. Any non-empty text is returned as the
        // error before prepare or send runs, and destroy still runs.
        if (err_msg.length() > 0) {
            /* 更新返回信息 */
            return err_msg;
        }

        /* 根据字段解析出INPUT的数据，填写REQUEST字段数据结构 */
        HashMap fldCollator = getFldCollator(String.valueOf(reqid), datakey);
        // getFldCollator receives reqid as a string, while getReturnInfo below receives it as an
        // int.
        prepare(fldCollator, datakey);

        /* 提交请求 */
        sendInfo(datakey);

        /* 请求返回，对数据进行处理。 是否处理完成 */
        if (isSuccess()) {
            // Every return after init goes through destroy, including an exception thrown by a
            // hook.
            getReturnInfo(reqid, datakey);
            return "";
        } else {
            err_msg = getErrMsg();
            return err_msg;
        }
        } finally {
            destroy();
        }
    }

}
