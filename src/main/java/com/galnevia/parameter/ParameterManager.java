/*
 * Keeps one shared set of parameter tables that are read from the database into memory and looked
 * up by name. getInstance builds the set on first use, on reload, or once the configured refresh
 * interval in minutes has passed. Building opens one connection, hands the manager to each table
 * constructor, loads every registered table and then closes the connection.
 */
package com.galnevia.parameter;

import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.utils.DBManager;

import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;

/**
 * 参数列表的实现类
 * 
 *  
 */
public class ParameterManager {
	// 定义ParameterManager的私有静态对象
	private static ParameterManager pm = null;
	
	/** 保存所有Para的Hashtable */
	private Hashtable paraData ;
	
    /**
     * Time in milliseconds when the current instance was last built; it stays 0 until the first
     * build.
     */
    private static long startTime = 0;
	
	/**
	 * 默认的构造函数
	 */
	private ParameterManager() {
		paraData = new Hashtable();
		// One DBManager is shared by all tables, which keep it and use it inside their load
		// methods.
		DBManager dbManager = new DBManager();
    	
		// 所有的参数表都要用new，加册到ParameterManager中去。
		// 分别对数据字典表/设置表/会计年度表等作处理	
		try {
            // The connection must be open before loadAll, since every load queries through this
            // shared DBManager.
            dbManager.newConnection();
            
        	// Each table constructor gets this manager so it can register itself; ResourceTypePara
        	// does so under its getName value.
        	new DictionaryPara(this,dbManager);
        	new SystemPara(this,dbManager);
        	new FiscalYearPara(this,dbManager);
        	new ResourceTypePara(this,dbManager);
        	new ProjectStatusPara(this,dbManager) ;
        	// Runs after all registrations and before the finally block closes the connection.
        	loadAll();			
		}catch(Exception ex){
			// Failures are only printed, and getInstance still stores and returns this partly
			// loaded instance.
			ex.printStackTrace();
		}
		finally {
		    // Closed whether loading succeeded or failed.
		    dbManager.closeConnection();
		}
	}
	
    /**
     * 得到ParameterManager的静态对象
     * @return
     */
    public static ParameterManager getInstance(){
    	return getInstance(false);
    }

    /**
     * 更新ParameterManager的静态对象
     * 
     */    
    public static void reload(){
    	// The returned instance is ignored; the effect is that pm is replaced by a freshly loaded
    	// one.
    	getInstance(true);
    }

    /**
     * 得到ParameterManager的静态对象
     * 
     * @param pb
     *            是否重新加载
     * @return
     */    
    private static ParameterManager getInstance( boolean pb){
    	float m_delay = 0;
    	String m_refresh = "";
    	// Long division truncates to whole minutes before the value is stored as a float, e.g.
    	// 150000 ms gives 2.
    	m_delay = (System.currentTimeMillis()-startTime)/(60*1000);
        
    	
    	try{
        	// A null or empty setting, or any failure reading it, becomes "0", which turns timed
        	// refresh off.
        	m_refresh =Environment.getInstance().getParameter("SystemConfig.Configuration.Refresh").getValue();
        	if(m_refresh == null || m_refresh.equals(""))  m_refresh="0";
    	}
		catch (Exception ex) {
		    ex.printStackTrace();
		    m_refresh="0";
		}
        // With refresh "5", a call 6 minutes after the last build rebuilds, but 5 minutes does
        // not, since 5 > 5 is false. A non-numeric setting makes parseFloat throw
        // NumberFormatException out of this method.
        if(pm==null || pb || (m_delay>Float.parseFloat(m_refresh)  && Float.parseFloat(m_refresh)!=0)){        	
        	// Set before construction, so the interval counts from when the build started.
        	startTime = System.currentTimeMillis();
        	pm = new ParameterManager() ;
        }
        return pm;    	
    }
    	
    	/**
    	 * 注册参数表对象
    	 * 
    	 * @param para
    	 */
	public void register(Para para) {
		// Tables are keyed by getName, so a second table with the same name replaces the first.
		paraData.put(para.getName(), para);
	}
	
	/**
	 * 加载所有的hashtable,即更新所有参数表
	 */
	public void loadAll() {
		// Hashtable enumeration has no fixed order, so no load may depend on another table being
		// loaded first.
		for (Enumeration e = paraData.keys(); e.hasMoreElements();) {
			String key = (String) e.nextElement();
			Para pr = (Para) paraData.get(key);
			pr.load();
		}
	}

	/**
	 * 获得参数表对象
	 * 
	 * @param paraName
	 * @return
	 */
	public Para getPara(String paraName) {
		Para pr = null;
		// Returns null when no table is registered under that name.
		pr = (Para) paraData.get(paraName);
		return pr;
	}
	
	/**
	 * 获得所有参数表对象
	 * 
	 * @return
	 */
	public Hashtable getAllPara() {
		// Returns the live table, so changes by callers affect every user of this instance.
		return paraData;
	}	
	
	// 测试
	public static void main(String args[]) {
		// Each cast assumes the name maps to that exact class; an unregistered name gives null and
		// a NullPointerException on the next call.
		ParameterManager parameterManager = ParameterManager.getInstance();
		
		// 取出DictionaryPara表的种类为ORG_USER_RANK的参数信息
		DictionaryPara dp = (DictionaryPara)parameterManager.getPara("DictionaryPara");
		List  listv = dp.getValue("ORG_USER_RANK");
		ParaInfo pi1;
		for (int i=0;i<listv.size();i++){
			pi1 = (ParaInfo) listv.get(i);
		}

		// 取出SystemPara表的所有内容
		SystemPara spp = (SystemPara)parameterManager.getPara("SystemPara");
		List listv1 = spp.getAllValue();
		SystemInfo si1;
		for (int i=0;i<listv1.size();i++){
			si1 = (SystemInfo) listv1.get(i);
		}
		
		//取出FiscalYearPara表中对应的会计期间
		FiscalYearPara fp = (FiscalYearPara)parameterManager.getPara("FiscalYearPara");	
		List listv2 = fp.getValue("2003年2月");
		FiscalYearParaInfo fyi1;
		for (int i=0;i<listv2.size();i++){
			fyi1 = (FiscalYearParaInfo) listv2.get(i);
		}

		//取出项目状态表ProjectStatusPara信息
		ProjectStatusPara proj = (ProjectStatusPara)parameterManager.getPara("ProjectStatusPara");	
		List listv3 = proj.getAllValue();
		ProjectStatusParaInfo proj3 ;
		for(int i =0 ;i<listv3.size();i++){
			proj3 = (ProjectStatusParaInfo) listv3.get(i);
		}

		//取出资源类型ResourceTypePara
		ResourceTypePara resourceType = (ResourceTypePara)parameterManager.getPara("ResourceTypePara");	
		List listv4 = resourceType.getAllValue();
		ResourceTypeParaInfo resource2 ;
		for(int i =0 ;i<listv4.size();i++){
			resource2 = (ResourceTypeParaInfo) listv4.get(i);
		}				
	}
	
}
