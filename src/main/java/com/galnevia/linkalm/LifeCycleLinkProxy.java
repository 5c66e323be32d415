/*
 * Abstract base for ALM link proxies that routes the IALM entry points to abstract hooks
 * implemented by subclasses. Before calling send, dispatch reloads the UCM connection settings
 * (host, port, user, password, database oid) from LifeCycleLinkFactory into instance fields, so a
 * subclass's send reads the values current at that call. updateSchedule and syncSchedule forward
 * to getUptScheInfo and syncSche, while delete, getList and syncDeliver do nothing here.
 * Subclasses fill the pending update or delete object and the operation type, and callers read
 * them through the getters and the is* tests.
 */
package com.galnevia.linkalm;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.linkalm.ucm.IUCM;

import java.util.HashMap;

public abstract class LifeCycleLinkProxy implements IALM {

	protected ILogger log = LoggerManager.getInstance().create(this.getClass().getName());

	protected DBManager dbm = new DBManager();

	// 操作类型
	protected static int TYPE_UPT = 1;
	protected static int TYPE_DEL = 2;
	protected static int TYPE_RESTORE = 4;

	protected Object uptobj; // 更新对象(同步\更新)
	protected Object delobj; // 删除对象
	protected int upttype = TYPE_UPT; // 更新类型
	protected IUCM bfc;
	protected String host = "";
	protected String port = "";
	protected String vuname = "";
	protected String vpwd = "";
	protected String vudbOid = "";
	protected String configure = "";

	/**
	 * Stores the factory's IUCM in bfc, which stays null until this is called.
	 */
	public void getALMTool() {
		bfc = LifeCycleLinkFactory.getUCM();
	}

	public abstract Object getAttrList(HashMap hmValue);

	public Object getUptObj() {
		return uptobj;
	}

	public Object getDelObj() {
		return delobj;
	}

	public boolean isUpt() {
		return upttype == TYPE_UPT;
	}

	public boolean isDel() {
		return upttype == TYPE_DEL;
	}

	public boolean isRestore() {
		return upttype == TYPE_RESTORE;
	}

	public abstract Object send(Object obj);

	public abstract Object send(Object obj, String DB);

	public abstract void updateFinish(Object obj);

	@Override
	public void delete() throws LinkALMException {

	}

	@Override
	public Object updateSchedule() throws LinkALMException {
		return getUptScheInfo();
	}

	/**
	 * 更新ALM时发送方法
	 */
	public abstract Object getUptScheInfo();

	/**
	 * 同步ALM发送方法
	 * 
	 * @param htaskinfo
	 */
	public abstract Object syncSche(Object htaskinfo);

	@Override
	public void getList() throws LinkALMException {

	}

	@Override
	public void syncDeliver() throws LinkALMException {

	}

	@Override
	public Object syncSchedule(Object hAlmProject) throws LinkALMException {
		return syncSche(hAlmProject);
	}

	/**
	 * Each call re-reads the settings, so a changed parameter takes effect on the next dispatch
	 * without rebuilding the proxy.
	 */
	@Override
	public Object dispatch(Object obj) throws LinkALMException {
		// 获取UCM当前配置信息
		host = LifeCycleLinkFactory.getParaValue("ucmhost");
		port = LifeCycleLinkFactory.getParaValue("ucmport");
		vuname = LifeCycleLinkFactory.getParaValue("ucmuser");
		vpwd = LifeCycleLinkFactory.getParaValue("ucmpwd");
		vudbOid = LifeCycleLinkFactory.getParaValue("ucmudboid");

		return send(obj);
	}

	/**
	 * 根据DB类型分发
	 * 
	 * @param obj
	 * @param DB
	 * @return
	 * @throws LinkALMException
	 */
	public Object dispatch(Object obj, String DB) throws LinkALMException {
		// 获取UCM当前配置信息
		host = LifeCycleLinkFactory.getParaValue("ucmhost");
		port = LifeCycleLinkFactory.getParaValue("ucmport");
		vuname = LifeCycleLinkFactory.getParaValue("ucmuser");
		vpwd = LifeCycleLinkFactory.getParaValue("ucmpwd");
		vudbOid = LifeCycleLinkFactory.getParaValue("ucmudboid");

		return send(obj, DB);
	}


}
