package com.galnevia.process.workitem.inf;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * @description 所有具体实体类别子操作类要实现的接口
 */

public interface IEntityOperation {
	/**
	 * 设置使用的数据连接
	 * 
	 * @param dbmMgr
	 *            当前事务处理连接
	 */
	public void setDBManager(DBManager dbmMgr);

	/**
	 * 返回该类别的实例对象集合
	 * 
	 * @param workitem
	 *            视图
	 * @param entityType
	 *            当前实体类别
	 * @param filterType
	 *            过滤类型
	 * @param sortField
	 *            排序字段名称
	 * @param sortOrder
	 *            排序顺序
	 * @param context
	 *            保存界面参数和局部变量的环境集合
	 * @param params
	 *            视图界面的共享参数
	 * @param userColsConfig
	 *            视图界面的用户自定义列配置共享参数
	 * @return 当前实体类别的 WorkitemForm 对象集合
	 */
	public ArrayList getListData(WorkitemView workitem,int entityType, int filterType, String sortField,
                                 String sortOrder, Hashtable context,
                                 Hashtable params, HashMap userColsConfig) throws Exception;

	/**
	 * 与getListData方法类似
	 * 
	 * @return 当前实体类别的 WorkitemForm 对象tree节点集合
	 */
	public ArrayList getTreeData(WorkitemView workitem,int entityType, int filterType, String sortField,
                                 String sortOrder, Hashtable context,
                                 Hashtable params, HashMap userColsConfig) throws Exception;

	/**
	 * 根据实体ID获得该实体的WorkitemForm值对象
	 * 
	 * @param itemId
	 *            当前实体的ID
	 * @param form
	 *            要填充的form
	 * @param context
	 *            保存界面参数和局部变量的环境集合
	 * @return 该实体可编辑的form
	 */
	public WorkitemForm getItem(int itemId, WorkitemForm form, Hashtable context)
			throws Exception;

	/**
	 * 根据实体ID删除该实体对应的数据库记录
	 * 
	 * @param itemIds
	 *            多条记录的ID
	 * @param entityType
	 *            当前操作的实体类型
	 */
	public void delItem(List itemIds, int entityType) throws Exception;

	/**
	 * 往数据库插入该实体对应的数据库记录
	 * 
	 * @param wif
	 * @param entityType
	 *            当前实体类别
	 * @return 当前实体ID
	 */
	public int addItem(WorkItemFormVO wif, int entityType) throws Exception;

	/**
	 * 往数据库更新该实体对应的数据库记录
	 * 
	 * @param wif
	 * @param entityType
	 *            当前实体类别
	 */
	public void uptItem(WorkItemFormVO wif, int entityType) throws Exception;

	/**
	 * 获得实体(itemId指定)的状态描述
	 * 
	 * @param entityType
	 *            当前实体类别
	 * @param itemId
	 *            当前实体ID
	 * @return 实体状态描述
	 */
	public String getItemStat(int entityType, int itemId);

	/**
	 * 获得该实体类别是否有<b>首页</b>，<b>统计分析</b>等按钮
	 * 
	 * @param entityType
	 *            当前实体类别
	 * @return <b>true:</b>有 <b>false:</b>没有
	 */
	public boolean hasStatForm(int entityType);

	/**
	 * 获得该实体类别listData总数目
	 * 
	 * @return ListData的总数目
	 */
	public int getRowTotal();
}
