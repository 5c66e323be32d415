/*
 * Chooses, by entity type number, which DAO class loads list data and which field-definition class
 * builds the preview form, then creates them by reflection with the shared DBManager. Two static
 * maps hold these class names for types 201, 211–215, 221, 222 and 231–235. getData must run
 * before getRowTotal, because it creates the DAO that getRowTotal reads. The remaining helpers
 * also load classes by name, and they print any failure instead of throwing it.
 */
package com.galnevia.business.utils.vn;

import com.galnevia.business.utils.DBManager;
import com.galnevia.process.share.bean.SysFieldsType;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

/**
 * @ClassName: GetData4VNFactory 
 * @Description:验证需求读取所有数据
 * 
 */
public class GetData4VNFactory {

	/**
	 * Entity type to VNWorkitemDAO class name; 221 and 222 share one DAO, as do 211–215 and
	 * 231–235.
	 */
	private static HashMap<Integer, String> relationMap = new HashMap<Integer, String>();
	
	/**
	 * Entity type to the SysFieldsType class name used by getFormPreviewClass.
	 */
	private static HashMap<Integer, String> searchFormMap = new HashMap<Integer, String>();
	
	/**
	 * Stays null until getData runs.
	 */
	private VNWorkitemDAO getData = null;
	
	private int entityID = 0;
	
	private DBManager dbm = null;
	
	static {
		//个人库需求
		relationMap.put(201, "com.galnevia.vn.manager.DoclistDao");
		// 个人库需求
		searchFormMap.put(201, "com.galnevia.vn.utils.ReqStoreSysFieldsType");
		//需求 树
		for(int i=211;i<=215;i++) {
			relationMap.put(i, "com.galnevia.vn.mywork.dao.ReqTreeDao");
			// 验证需求节点
			searchFormMap.put(i, "com.galnevia.vn.utils.ReqSysFieldsType");
		}
		// 变更请求
		relationMap.put(221, "com.galnevia.vn.change.dao.WorkItemDAO");
		// 变更请求
		searchFormMap.put(221, "com.galnevia.vn.utils.ChangeReqSysFieldsType");
		// 变更事件
		relationMap.put(222, "com.galnevia.vn.change.dao.WorkItemDAO");
		// 变更事件
		searchFormMap.put(222, "com.galnevia.vn.utils.ChangeEventSysFieldsType");
		
		//配套工作项
		for(int i=231;i<=235;i++) {
			relationMap.put(i, "com.galnevia.vn.workitem.dao.WorkItemDAO");
			// 验证需求节点
			searchFormMap.put(i, "com.galnevia.process.share.bean.WorkItemSysFieldsType");
		}
		
	}

	public GetData4VNFactory(DBManager dbm,int entityID) throws Exception {
		this.dbm = dbm;
		this.entityID = entityID;
	}
	
	public ArrayList getData(
			int projectID, //项目ID
			WorkitemView userInfo, //ViewBean
			int FromIndex, //初始行
			int gridpagesize,//每页显示记录数
			String sortColNo,//排序列序号
			String sortType, //排序方式(升降序)
			Hashtable keyValue, //SQL语句的搜索条件或引导页面条件Hash串
			Hashtable titlesHash, //列表页面的列表标题 Hashtable 序号做key //需求计划 存放需求计划信息 Hashtable的key表示1:增加项目名称;2:增加里程碑类型名称;
			Hashtable sysFields, //SQL语句的查询Field//固定字段
			HashMap extra,//SQL语句的From(如果单库查询，可以加上表名)与WHERE部分
			HashMap<String,Object> sysBeanMap)
			throws Exception {
		// A type missing from relationMap gives a null name, and Class.forName then throws to the
		// caller. The class needs a public constructor that takes a single DBManager.
		getData = (VNWorkitemDAO) Class.forName(relationMap.get(entityID))
		.getConstructor(new Class[] {DBManager.class}).newInstance(new Object[] {dbm});
		return getData.getData4VN(projectID, userInfo, FromIndex, gridpagesize, sortColNo, sortType, keyValue, titlesHash, sysFields, extra, sysBeanMap);
	}
	
	public int getRowTotal() {
		// Throws NullPointerException if getData has not been called yet.
		return getData.getRowTotal();
	}
	
	/**
	 * @Description: 获取预览页面类
	 * @param projectID
	 * @return SysFieldsType
	 */
	public SysFieldsType getFormPreviewClass(int projectID) {
		SysFieldsType fieldsType = null;
		try {
			// Passes the DBManager, this factory's entity type and the project ID. On any failure
			// it prints the stack trace and returns null.
			fieldsType = (SysFieldsType) Class
			.forName(searchFormMap.get(entityID)).getConstructor(
							new Class[] { DBManager.class, int.class,int.class })
			.newInstance(new Object[] { dbm, entityID, projectID });
		} catch (Exception e) {
			e.printStackTrace();
		}
		return fieldsType;
	}
	
	/**  
	 * @Description:发送电子邮件或信息
	 * @param dm
	 * @param creatorID
	 * @param targetID
	 * @param content
	 * @param conent       
	 */
	public void sendMsgAndMail(DBManager dm, int creatorID, List targetID,
			String content,String conent) {
		try {
			// The new instance is not kept, and nothing else is called on it.
			Class.forName("com.galnevia.vn.utils.VNWorkFlowMsgDAO")
			.getConstructor(new Class[] { DBManager.class, int.class,
					List.class, String.class,String.class })
			.newInstance(new Object[] { dm, creatorID, targetID, content,conent });
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	public void genChangeEvent(DBManager dm, int projectID, List sourceID,String parentDocID,String entityID) {
		try {
			// The String entityID parameter hides the field, so the parsed argument is used. An
			// empty sourceID or a non-numeric string throws, and that exception is caught and
			// printed.
			Class.forName("com.galnevia.vn.change.dao.ChangeDAO")
			.getConstructor(new Class[] { DBManager.class, int.class,
					int.class, int.class})
			.newInstance(new Object[] { dm, Integer.parseInt(parentDocID),Integer.parseInt(entityID), Integer.parseInt(sourceID.get(0).toString())});
		} catch (Exception e) {
			e.printStackTrace();
		}
		
	}

}
