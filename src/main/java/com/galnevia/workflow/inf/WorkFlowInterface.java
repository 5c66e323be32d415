package com.galnevia.workflow.inf;

import com.galnevia.business.utils.DBManager;

import java.util.HashMap;
import java.util.List;

/**
 * <p>
 * Title: 工作流接口
 * </p>
 */
public interface WorkFlowInterface {

	/* 设置数据库设置 */
	public void setDBManager(DBManager dbm);

	/**
	 * 工作流引擎-打开监视器设置
	 * 
	 * @param host
	 *            String ip
	 * @param port
	 *            String 端口
	 */
	public void setMonitor(String host, String port);

	/**
	 * 设置工作流服务端设置
	 * 
	 * @param host
	 *            String ip
	 * @param port
	 *            String 端口
	 */
	public void setHost(String host, String port);

	/**
	 * 设置数据库设置
	 * 
	 * @param host
	 *            String ip
	 * @param dbtype
	 *            String 数据库中类型
	 */
	public void setDBHost(String host, String dbtype);

	/**
	 * 设置管理员用户名
	 * 
	 * @param name
	 *            String 用户名
	 * @param password
	 *            String 密码
	 */
	public void setMgrUser(String name, String password);

	/**
	 * 设置工作流数据库连接设置
	 * 
	 * @param name
	 *            String 用户名
	 * @param password
	 *            String 密码
	 */
	public void setDBUser(String name, String password);

	/**
	 * 得到所有工作流定义信息
	 * 
	 * @return List 返回工作流定义信息
	 * @throws WorkFlowException
	 */
	public List getAllFlowDefData() throws WorkFlowException;

	/**
	 * 得到某段的工作流定义信息，其中出差、立项... 可能有多个不同工作流，此方法就是取出某段某个操作的相应工作流
	 * 
	 * @param no_name
	 *            String
	 * @return List
	 * @throws WorkFlowException
	 */
	public List getSelsetFlowDefData(String no_name) throws WorkFlowException;

	/**
	 * 创建工作流 一个工作流爱定义创建一个工作流实例
	 * 
	 * @param flowDefID
	 *            int 工作流定义号
	 * @param operator
	 *            String 操作人员工号
	 * @return int 返回工作流实例号
	 * @throws WorkFlowException
	 */
	public int createFlow(int flowDefID, String operator) throws WorkFlowException;

	/**
	 * 开始指定工作流实例，即注册流程
	 * 
	 * @param flowInsID
	 *            int 工作流实例号
	 * @param operator
	 *            String 操作人员工号
	 * @return boolean
	 * @throws WorkFlowException
	 */
	public boolean startFlow(int flowInsID, String operator) throws WorkFlowException;

	/**
	 * 停止工作流，流程就在当前状态
	 * 
	 * @param flowInsID
	 *            int
	 * @param operator
	 *            String
	 * @return boolean
	 * @throws WorkFlowException
	 */
	public boolean haltFlow(int flowInsID, String operator) throws WorkFlowException;

	/**
	 * 得到指定工作流实例数据
	 * 
	 * @param flowInsID
	 *            String
	 * @return WorkFlowVO
	 * @throws WorkFlowException
	 */
	public WorkFlowVO getInsFlowDefData(String flowInsID) throws WorkFlowException;

	/**
	 * 终结工作流
	 * 
	 * @param flowDefID
	 *            int
	 * @param flowInsID
	 *            int
	 * @param operator
	 *            String
	 * @throws WorkFlowException
	 */
	public void archiveFlow(int flowDefID, int flowInsID, String operator) throws WorkFlowException;

	/**
	 * 获取用户的工作
	 * 
	 * @param operator
	 *            String
	 * @return List
	 * @throws WorkFlowException
	 */
	public List getUserWorkItem(String operator) throws WorkFlowException;

	/**
	 * 判断工作流是否终止
	 * 
	 * @param flowInsID
	 *            int
	 * @return boolean
	 * @throws WorkFlowException
	 */
	public boolean isFlowInsEnd(int flowInsID) throws WorkFlowException;

	/**
	 * 设置工作流的参数
	 * 
	 * @param flowInsId
	 *            int
	 * @param name
	 *            String
	 * @param value
	 *            String
	 * @throws WorkFlowException
	 */
	public void setRelevantData(int flowInsId, String name, String value) throws WorkFlowException;

	/**
	 * 取工作流的参数
	 * 
	 * @param flowInsId
	 *            int
	 * @param name
	 *            String
	 * @return String
	 * @throws WorkFlowException
	 */
	public String getRelevantDataValue(int flowInsId, String name) throws WorkFlowException;

	/**
	 * 设置某工作流某步骤的执行人员
	 * 
	 * @param flowInsId
	 *            int
	 * @param stepName
	 *            String
	 * @param actor
	 *            String
	 * @throws WorkFlowException
	 */
	public void setActor(int flowInsId, String stepName, String actor) throws WorkFlowException;

	/**
	 * 多线程工作流，所有线程开始前调用该方法
	 * 
	 * @param flowInsID
	 *            int
	 * @throws WorkFlowException
	 */
	public void setBranchFlowStart(int flowInsID) throws WorkFlowException;

	/**
	 * 多线程工作流，每个线程结束时调用该方法
	 * 
	 * @param flowInsID
	 *            int
	 * @throws WorkFlowException
	 */
	public void setBranchFlowEnd(int flowInsID) throws WorkFlowException;

	/**
	 * 取父工作流实例号
	 * 
	 * @param childFlowInsID
	 *            int
	 * @return int
	 * @throws WorkFlowException
	 */
	public int getParentFlowInsId(int childFlowInsID) throws WorkFlowException;

	/**
	 * 完成交付工作
	 * 
	 * @param stepInsID
	 *            int
	 * @param operator
	 *            String
	 * @param recipe
	 *            String
	 * @throws WorkFlowException
	 */
	public void completeWorkItem(int stepInsID, String operator, String recipe) throws WorkFlowException;

	/**
	 * 完成步骤并设参数
	 * 
	 * @param stepInsID
	 *            String
	 * @param initInfo
	 *            HashMap
	 * @param operator
	 *            String
	 * @throws WorkFlowException
	 */
	public void completeWorkItem(String stepInsID, HashMap initInfo, String operator) throws WorkFlowException;

	/**
	 * 重新分配工作给某人
	 * 
	 * @param stepInsID
	 *            int
	 * @param newProcesserID
	 *            String
	 * @param operator
	 *            String
	 * @param recipe
	 *            String
	 * @throws WorkFlowException
	 */
	public void reassignWorkItem(int stepInsID, String newProcesserID, String operator, String recipe)
			throws WorkFlowException;

	/**
	 * 得到所有历史执行步骤
	 * 
	 * @param flowInsID
	 *            int
	 * @return List
	 * @throws WorkFlowException
	 */
	public List getFinishedSteps(int flowInsID) throws WorkFlowException;

	/**
	 * 得到当前待执行步骤
	 * 
	 * @param flowInsID
	 *            int
	 * @return List
	 * @throws WorkFlowException
	 */
	public List getCurrentSteps(int flowInsID) throws WorkFlowException;

	/**
	 * 得到下一步骤的步骤
	 * 
	 * @param stepInsID
	 *            int
	 * @param stepTo
	 *            String
	 * @return List
	 * @throws WorkFlowException
	 */
	public List getNextSteps(int stepInsID, String stepTo) throws WorkFlowException;

	/**
	 * 转换用户名
	 * 
	 * @param obj
	 *            String
	 * @return String
	 */
	public String convertUserName(String obj);
}
