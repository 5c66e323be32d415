/*
 * Runtime back end for configured tree views: it reads a tree's display columns, per-entity source
 * fields and level structure from the TREEVIEW_* tables, and adds the attributes the tree UI needs
 * to each loaded node. Node IDs chain one "entityID:levelID:dataID" segment per depth, joined by
 * "-". getTreeViewID builds these IDs and getTreeViewIDMsg decodes the last segment. The decoded
 * level ID then drives getLowerLevelMsg, which isLeaf and getRelationAccess both use. The
 * addTreeViewField variants must build the node ID first, because the relation-access and leaf
 * attributes are computed from that new ID. SQL in this class runs on the DBManager passed to the
 * constructor, either directly or through the TreeViewConfigDAO built on it.
 */
package com.galnevia.process.treeView.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.process.treeView.util.GetLowerLevelEntityData;
import com.galnevia.process.treeView.vo.TreeViewBaseInfo;
import com.galnevia.process.treeView.vo.TreeViewEntityField;
import com.galnevia.process.treeView.vo.TreeViewEntityLevel;
import com.galnevia.process.treeView.vo.TreeViewShowColumn;
import com.galnevia.process.workitem.auth.RelationAccess;
import com.galnevia.process.workitem.auth.RelationAccessCtl;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 此类为树的后台运行类。
 */
public class TreeViewRunDAO {
	// 日志
	private static ILogger log = LoggerManager.getInstance().create(
			TreeViewConfigDAO.class.getName());
	// 数据库管理器
	DBManager dbm = null;
	
	/**
	 * Config DAO built on the same DBManager in the constructor. getTreeViewID uses it to read
	 * base info, and the level lookups use it to turn TREEVIEW_ENTITYLEVEL rows into
	 * TreeViewEntityLevel objects.
	 */
	TreeViewConfigDAO dao = null;
	
	public TreeViewRunDAO(DBManager dbm){
		this.dbm = dbm;
		this.dao = new TreeViewConfigDAO(dbm);
	}
	
	/**
	 * 将传入的ID字符串转换成数值，用于拼装查询语句
	 * 
	 * @param value ID字符串
	 * @return long ID数值
	 */
	private static long toId(String value) {
		// String IDs that are concatenated into SQL in this class pass through here, so the
		// statement text only receives a parsed long. Surrounding spaces are trimmed first. An
		// empty or non-numeric string throws NumberFormatException before any query runs.
		return Long.parseLong(value.trim());
	}
	
	/**
	 * 此函数为通过传入的此树图的ID值获取此树图的配置信息（包含最基本的树配置数据和其他 
	 * 的相关配置信息）
	 * 
	 * @param treeViewID 树图的ID值
	 * @return TreeViewBaseInfo 返回此树图的配置信息
	 * @throws Exception 抛出异常
	 */
	public TreeViewBaseInfo getTreeConfig(String treeViewID) throws Exception{
		// The empty object is replaced by the config DAO's result. The later steps must keep their
		// order: the entity lookup needs tvbi.getId(), and the per-entity field load needs the
		// entity IDs set just before it.
		TreeViewBaseInfo tvbi = new TreeViewBaseInfo();
		try{
			//获取树图的配置信息（最基本的配置信息数据）
			tvbi = new TreeViewConfigDAO(dbm).getTreeViewBaseInfo(treeViewID);
			// 获取树显示的列的相关信息
			tvbi.setColumns(getShowColumns(treeViewID));
			// 获取与此树相关联的所有实体的ID值
			tvbi.setEntityIDs(getTreeViewEntityID(tvbi.getId()));
			// 获取每个实体需要加载的字段信息
			tvbi.setEntityColumns(getViewField(tvbi.getEntityIDs(), tvbi.getId()));
		}catch (Exception e) {
			// Logged and rethrown, so the caller gets the original exception instead of a partly
			// filled config.
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		return tvbi;
	}
	
	/**
	 * 此函数为通过传入的此树图的ID值获取此树图的显示列的相关信息
	 * 
	 * @param treeViewID 树图的ID值
	 * @return LinkedList<TreeViewShowColumn> 返回此树图的显示的相关列
	 * @throws Exception 抛出异常
	 */
	public LinkedList<TreeViewShowColumn> getShowColumns(String treeViewID) throws Exception{
		LinkedList<TreeViewShowColumn> showColumns = new LinkedList<TreeViewShowColumn>();
		try{
			// 通过树图的配置ID值从数据库表TREEVIEW_SHOWFIELD中查询得到显示的列的相关信息
			String sql = "SELECT * FROM TREEVIEW_SHOWFIELD WHERE TREEID = " + toId(treeViewID) + " ORDER BY SEQUENCEKEY";
			Vector<Hashtable<String,String>> tmpVec = dbm.executeQueryVector3(sql);
			// 将树图的显示字段配置的相关信息记录到显示列的结合LinkedList<TreeViewShowColumn>里
			for(int i = 0; i < tmpVec.size(); i++){
				// getShowColumn runs one more query for each column, so a tree with N display
				// columns costs N+1 queries here.
				showColumns.add(getShowColumn(tmpVec.get(i)));
			}
		}catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		//返回显示的树图显示字段的相关信息
		return showColumns;
	}
	
	/**
	 * 此函数为通过传入的树图显示字段配置信息表的相关字段信息的值，设置树图的显示字段配置
	 * 信息并传回。
	 * 
	 * @param tmpHash 树图的显示字段配置信息
	 * @return TreeViewShowColumn 显示列的相关信息
	 * @throws Exception 抛出异常
	 */
	private TreeViewShowColumn getShowColumn(Hashtable<String,String> tmpHash) throws Exception
	{
		TreeViewShowColumn showColumn = new TreeViewShowColumn();
		//将传入的值数据转化成树图的显示字段配置对象值
		showColumn.setId(Long.parseLong(tmpHash.get("ID").toString()));
		showColumn.setDisplayName(tmpHash.get("NAME").toString());
		showColumn.setFieldType(Integer.parseInt(tmpHash.get("FIELDTYPE").toString()));
		// Only field type code 4 becomes "int"; see getFieldTypeStr.
		showColumn.setFieldTypeStr(getFieldTypeStr(showColumn.getFieldType()));
		showColumn.setSequenceKey(tmpHash.get("SEQUENCEKEY").toString());
		// The field name is "a" plus the sequence key, so sequence key 3 gives "a3".
		// getWorkitemField puts the same "a"+SEQUENCEKEY string in each form field's description,
		// so a column and its entity fields share this value.
		showColumn.setFieldName("a"+showColumn.getSequenceKey());
		showColumn.setWidth(Integer.parseInt(tmpHash.get("WIDTH").toString()));
		// 获取显示的配置字段在每个显示实体里的有效字段名称
		showColumn.setColumns(getEntityFields(showColumn.getId()));
		//将设置完毕的树图显示字段配置对象返回出来
		return showColumn;
	}
	
	/**
	 * 此函数为通过此树图显示列的配置ID值，获取此树图显示的列在每个显示实体里的有效列字段名称
	 * 
	 * @param fieldID 树图显示列的配置ID值
	 * @return HashMap<Integer, TreeViewEntityField> 此树图的每个显示实体对应的字段名称
	 * @throws Exception 抛出异常
	 */
	private HashMap<Integer, TreeViewEntityField> getEntityFields(long fieldID) throws Exception{
		HashMap<Integer, TreeViewEntityField>fields = new HashMap<Integer, TreeViewEntityField>();
		TreeViewEntityField field = new TreeViewEntityField();
		// 通过树图配置的显示列的ID到表TREEVIEW_ENTITYFIELD、FIELD_INFO、FIELD_TYPE中查询每个显示实体
		// 的显示字段相关信息
		StringBuffer sql = new StringBuffer();
		// The LEFT JOINs keep a TREEVIEW_ENTITYFIELD row even when FIELD_INFO or FIELD_TYPE has no
		// match for that entity and field name. In that case DISPLAYNAME and DATATYPE carry no
		// joined data.
		sql.append("SELECT A.ID,A.FIELDID,A.ENTITYID,");
		sql.append("A.FIELDNAME,B.DISPLAYNAME,C.DATATYPE ");
		sql.append("FROM TREEVIEW_ENTITYFIELD A LEFT JOIN FIELD_INFO B ");
		sql.append("ON A.ENTITYID=B.ENTITYID AND A.FIELDNAME=B.NAME ");
		sql.append("LEFT JOIN FIELD_TYPE C ");
		sql.append("ON A.ENTITYID=C.ENTITYID AND A.FIELDNAME=C.NAME ");
		sql.append("WHERE A.FIELDID=");
		sql.append(fieldID);
		Vector<Hashtable<String,String>> tmpVec = dbm.executeQueryVector3(sql.toString());
		for(int i = 0; i < tmpVec.size(); i++)
		{
			// 查询得到的每个实体的设置的字段相关信息值赋给对每个实体字段的相关类TreeViewEntityField
			// 里面
			field = getEntityField(tmpVec.get(i));
			// 将此树图显示实体的每个字段配置的相关数据放进列字段存储map中
			fields.put(field.getEntityID(), field);
		}
		return fields;
	}
	
	/**
	 * 此函数为通过查询出来的每个显示实体的显示字段的相关数据设置对每个显示字段的配置数据类，
	 * 并返回此实体字段配置数据类型
	 * 
	 * @param tmpHash 查询出来的每个显示实体的显示字段的相关数据
	 * @return TreeViewEntityField 每个显示实体的显示的对应字段配置信息
	 * @throws Exception 抛出异常
	 */
	private TreeViewEntityField getEntityField(Hashtable<String,String> tmpHash) throws Exception{
		TreeViewEntityField field = new TreeViewEntityField();
		// 设置每个实体字段配置的相关信息数据
		field.setDisplayName(tmpHash.get("DISPLAYNAME").toString());
		field.setEntityFieldId(Long.parseLong(tmpHash.get("ID").toString()));
		field.setEntityID(Integer.parseInt(tmpHash.get("ENTITYID").toString()));
		field.setFieldName(tmpHash.get("FIELDNAME").toString());
		// An empty DATATYPE string is read as type 0 instead of making parseInt fail.
		field.setFieldType(Integer.parseInt(tmpHash.get("DATATYPE").toString().equals("") ? "0":tmpHash.get("DATATYPE").toString()));
		// 返回设置完毕的实体字段配置类型
		return field;
	}
	
	/**
	 * 通过传入的字段类型标识符，生成获取将字段类型的标识符转换成字符串后返回
	 * 
	 * @param fieldType 字段的类型标识符
	 * @return String 转换成字符串标识符的字段类型
	 * @throws Exception 抛出异常
	 */
	private String getFieldTypeStr(int fieldType) throws Exception {
		String str = "";
		// 根据客户字段标识符设置字段类型
		if (fieldType == 4) {
			str = "int";
		//  默认类型为String字符串
		} else {
			str = "string";
		} 
		return str;
	}
	
	/**
	 * 此函数为通过传入的此树图对象的实体ID和显示字段配置ID以及输入面板的字段名称通过HashMap
	 * 结合的形式传出去
	 * 
	 * @param entityIDs 此树图配置的对象的实体的ID列表
	 * @param treeViewID 此树图配置的ID值
	 * @return HashMap<Integer, ArrayList<WorkitemFormField>> 输入面板字段结合集
	 * @throws Exception 抛出异常
	 */
	private HashMap<Integer, ArrayList<WorkitemFormField>> getViewField(String entityIDs[], long treeViewID) throws Exception {
		HashMap<Integer, ArrayList<WorkitemFormField>> map = new HashMap<Integer, ArrayList<WorkitemFormField>>();
		// 遍历此树图的每个实体ID配置信息取出每个实体的信息数据，通过需要显示的字段来加载每个实体的数据信息
		for (int i = 0; i < entityIDs.length; i++) {
			// The key is the entity ID parsed to int. The tree ID is turned back into a string and
			// parsed again by toId inside getEntityViewField, which runs one query per entity.
			map.put(Integer.parseInt(entityIDs[i]), this.getEntityViewField(String.valueOf(treeViewID), entityIDs[i]));
		}
		// 将封装了每个实体的字段书籍的集合返回出来
		return map;
	}
	
	/**
	 * 此函数为通过传入的树图的配置ID值、树图对象实体的ID值，到数据库表TREEVIEW_ENTITYFIELD、FIELD_INFO、
	 * FIELD_TYPE、TREEVIEW_SHOWFIELD中获取此树图里配置的每个实体的所有输入面板的字段
	 * 
	 * @param treeID 此树图的配置ID值
	 * @param entityID 此树图的对象实体的ID值
	 * @return ArrayList<WorkitemFormField> 树图配置的每个实体的面板字段列表信息
	 * @throws Exception 抛出异常
	 */
	public ArrayList<WorkitemFormField> getEntityViewField(String treeID,
			String entityID) throws Exception {
		// 申明输入面板字段的列表
		ArrayList<WorkitemFormField> entityViewFields = new ArrayList<WorkitemFormField>();
		// 通过树图配置的ID值、树图对象实体的ID值，到数据库表TREEVIEW_ENTITYFIELD、FIELD_INFO、
		// FIELD_TYPE、TREEVIEW_SHOWFIELD中获取此树图里配置的每个实体的所有输入面板的字段
		StringBuffer sql = new StringBuffer();
		sql.append("SELECT A.ID,A.FIELDID,A.ENTITYID,");
		sql.append("A.FIELDNAME,B.DISPLAYNAME,C.DATATYPE,D.SEQUENCEKEY,D.NAME ");
		sql.append("FROM TREEVIEW_ENTITYFIELD A LEFT JOIN FIELD_INFO B ");
		sql.append("ON A.ENTITYID=B.ENTITYID AND A.FIELDNAME=B.NAME ");
		sql.append("LEFT JOIN FIELD_TYPE C ");
		sql.append("ON A.ENTITYID=C.ENTITYID AND A.FIELDNAME=C.NAME ");
		sql.append("LEFT JOIN TREEVIEW_SHOWFIELD D ");
		sql.append("ON A.FIELDID=D.ID ");
		// The condition on D.TREEID filters on the right side of a LEFT JOIN. Entity fields whose
		// display column belongs to another tree, or to no column, are therefore dropped, leaving
		// only this tree's fields for the entity.
		sql.append("WHERE D.TREEID = ");
		sql.append(toId(treeID));
		sql.append(" AND A.ENTITYID=");
		sql.append(toId(entityID));
		Vector<Hashtable<String,String>> tmpVec = dbm.executeQueryVector3(sql.toString());
		for(int i = 0; i < tmpVec.size(); i++){
			// 将此树图配置的某一个实体字段信息设置好工作项面板的对象放入对象列表里面
			entityViewFields.add(getWorkitemField(tmpVec.get(i)));
		}
		// 返回此实体里的所有需要显示的在输入面板的字段列表
		return entityViewFields;
	}
	
	/**
	 * 此函数为通过数据库查询的数据表的查询字段信息值来设置工作项面板的字段对象值，
	 * 并返回此设置完毕的工作项字段的相关对象
	 * 
	 * @param tmpHash 数据库查询到的树图实体里配置的某一个字段的所有相关信息值
	 * @return WorkitemFormField 工作项面板字段的相关对象信息
	 * @throws Exception 抛出异常
	 */
	private WorkitemFormField getWorkitemField(Hashtable<String,String> tmpHash) throws Exception{
		// 申明工作项面板字段相关对象
		WorkitemFormField wff = new WorkitemFormField();
		// 通过传入的树图对象实体里配置的字段的相关对象给工作项面板字段相关对象里的相应的值赋值
		wff.setEntityid(Integer.parseInt(tmpHash.get("ENTITYID").toString()));
		// The display name comes from the tree column's NAME (D.NAME), not from FIELD_INFO's
		// display name, even though the query also selects B.DISPLAYNAME.
		wff.setDisplayName(tmpHash.get("NAME").toString());
		wff.setName(tmpHash.get("FIELDNAME").toString());
		// The description holds "a"+SEQUENCEKEY, for example "a3": the same value getShowColumn
		// sets as the matching column's field name.
		wff.setDescription("a"+tmpHash.get("SEQUENCEKEY").toString());
		// 返回设置好的工作项面板字段的相关对象值
		return wff;
	}
	
	/**
	 * 此函数为通过传入的树图的配置信息对应的ID值，到表TREEVIEW_ENTITYLEVEL里面获取对应的配置
	 * 信息对应有多少个实体的配置信息值。
	 * 
	 * @param treeViewID 树图的配置信息ID值
	 * @return String[] 返回对应的配置的参与此树图的实体的ID值列表
	 * @throws Exception 抛出异常
	 */
	private String[] getTreeViewEntityID(long treeViewID) throws Exception
	{
		// 通过传入的树图的配置ID值，查询树图对应的配置里对应的对象实体，通过表TREEVIEW_ENTITYLEVEL
		// 里面查到数据
		String sql = "SELECT DISTINCT ENTITYID FROM TREEVIEW_ENTITYLEVEL WHERE TREEID = " + treeViewID + " ORDER BY ENTITYID";
		String entityIDs[] = null;
		Vector<Hashtable<String,String>> vector = dbm.executeQueryVector3(sql);
		entityIDs = new String[vector.size()];
		// 遍历加载出来的数据，设置需要传回的树图对应配置的entityIDs的值
		for(int i = 0; i< entityIDs.length; i++)
		{
			Hashtable<String,String> tmpHash = vector.get(i);
			entityIDs[i] = tmpHash.get("ENTITYID").toString();
		}
		return entityIDs;
	}
	
	/**
	 * 此函数为通过传入的树图的ID值、父对象的ID值、实体对象的ID值和数据ID值，并返回此树图和当前
	 * 操作的节点实体对象的具体信息，含有父对象的ID值，当前对象的实体对象和实体对象数据ID
	 * 的字符串信息,用于通过此具体信息记录在把设置好的treeViewID值传到树图的xtype在通过此
	 * 值拿到下一层的树图对象
	 * 
	 * @param treeID 树图的ID值
	 * @param parentTreeViewID 当前操作的树图的父对象的ID值
	 * @param entityID 当前节点的实体对象ID值
	 * @param dataID 当前节点的实体数据ID值
	 * @return String 返回当前树图操作的节点的具体信息值
	 * @throws Exception 抛出异常
	 */
	public String getTreeViewID(String treeID, String parentTreeViewID, String entityID, String dataID) throws Exception {
		String treeViewID = "";
		try{
			// 通过父对象的ID值是否有值来判断当前的树操作是否在第一级，如果父对象的ID值为空或为-1表明
			// 树图当前操作时第一级的层级
			if(parentTreeViewID.length() == 0 || "-1".equals(parentTreeViewID)){
				// 拿到树图的配置ID值，从表TREEVIEW_BASEINFO中拿到树图的配置基本信息，主要是为了拿到第一级的
				// 配置层的ID值
				TreeViewBaseInfo tvbi = dao.getTreeViewBaseInfo(treeID);
				// 拼装实体的ID值、第一级配置层的ID值、数据的ID值
				treeViewID = entityID + ":" + tvbi.getTvel().getId() + ":" + dataID;
			}else{
			// 父对象ID值有值的前提下表示树图不是在第一级进行操作了
				// 当前操作的实体对象的父对象参数，是截取的父对象树图的treeViewID的值的最后一个“-”后面的字符串
				HashMap map = new HashMap();
				// getTreeViewIDMsg reads only the last "-" segment of the parent ID. Afterwards
				// the map holds the parent node's own entity, level and data IDs.
				map.put("id", parentTreeViewID);
				// 解析父对象传入树里的字符串参数，获取父对象的相应值
				this.getTreeViewIDMsg(map);
				// 比较父对象的实体对象ID值和当前传入的实体对象的ID值，看是否是一致的
				if (entityID.equals(map.get("entityID").toString())) {
					// 父对象的ID值和当前传入的实体对象的ID值一致的话，沿用父对象的配置层ID值
					treeViewID = parentTreeViewID + "-" + entityID + ":" + map.get("levelID").toString() +":"+dataID;
				}else{
					// 父对象的ID值和当前传入的实体对象的ID值不一致的情况下，它是另外一个实体的节点，
					// 通过树图的ID值、实体对象的ID值、父对象的配置层ID值，到表TREEVIEW_ENTITYLEVEL中拿到对应的配置层ID值
					String sql = "SELECT ID FROM TREEVIEW_ENTITYLEVEL WHERE TREEID = " + toId(treeID)
							+ " AND ENTITYID = " + toId(entityID) + " AND PARENTID = " + toId(map.get("levelID").toString());
					String eLevelID = dbm.executeQueryString(sql);
					//返回当前树图操作的父节点映射ID值以当前实体对象的数据ID值
					treeViewID = parentTreeViewID + "-" + entityID + ":" + eLevelID + ":"+dataID;
				}
			}
		}catch (Exception e) {
			log.error("message:" + e.getMessage());
			throw e;
		}
		return treeViewID;
	}
	
	/**
	 * 此函数为通过传入的树图ID值，父对象实体配置节点层的ID值，到表TREEVIEW_ENTITYLEVEL
	 * 中拿到所有的下一级的树配置信息值（PARENTID = ? 前提下是拿到父节点对应具体数据下的所有
	 * 的子节点并且按照序列号进行的排列（序列号的作用主要是为了生成的树通过父节点找到子节点从
	 * 而在进一步找到孙子节点，提供更好的树形的叶子节点关系））
	 * 
	 * @param treeID 树图的配置ID值
	 * @param parentLevelID 树图的父节点配置时配置层的ID值
	 * @return LinkedList<TreeViewEntityLevel> 所需要查找的父节点下对应数据的所有子节点数
	 * @throws Exception 抛出异常
	 */
	public LinkedList<TreeViewEntityLevel> getLowerLevelMsg(String treeID, String parentLevelID) throws Exception
	{
		LinkedList<TreeViewEntityLevel> tvLevels = new LinkedList<TreeViewEntityLevel>();
		try {
			// 通过父节点配置时的配置层ID值，获取树图的配置对应对象配置到树图上的配置层的所有信息
			TreeViewEntityLevel tvel = getOneselfLevel(parentLevelID);
			// 通过树图的配置ID值、树图当前操作节点对应的配置实体属性的配置ID值，到表TREEVIEW_ENTITYLEVEL中拿到
			// 当前操作节点树构建下一级树所需要显示的树节点对应的树图层配置
			
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT * FROM TREEVIEW_ENTITYLEVEL ");
			sql.append("WHERE TREEID = ");
			sql.append(toId(treeID));
			sql.append(" AND PARENTID = ");
			sql.append(toId(parentLevelID));
			sql.append(" ORDER BY SEQUENCEKEY");
			
			// When the parent level's ONESELFLEVEL is 1, that level is placed first, ahead of the
			// child levels. Such a level therefore always yields a non-empty list, and isLeaf
			// never reports its nodes as leaves.
			if(tvel != null){
				tvLevels.add(tvel);
			}
			
			Vector<Hashtable<String,String>> tmpVector = dbm.executeQueryVector3(sql.toString());
			// 将所有的需要显示树构建树状态所有树节点绑定下来
			for(int i = 0; i < tmpVector.size(); i++){
				Hashtable<String,String> tmpHash = tmpVector.get(i);
				// Child levels follow in SEQUENCEKEY order and are built by the shared config DAO.
				tvLevels.add(this.dao.genTreeViewEntityLevel(tmpHash));
			}
		} catch (Exception e) {
			log.error("message:" + e.getMessage());
			throw e;
		}
		// 将所有的需要显示树形节点信息传回去
		return tvLevels;
	}
	
	/**
	 * 此函数为通过传入的树图ID值，父对象实体配置节点层的ID值，到表TREEVIEW_ENTITYLEVEL
	 * 中拿到所有的下一级的树配置信息值（PARENTID = ? 前提下是拿到父节点对应具体数据下的所有
	 * 的子节点并且按照序列号进行的排列（序列号的作用主要是为了生成的树通过父节点找到子节点从
	 * 而在进一步找到孙子节点，提供更好的树形的叶子节点关系））
	 * 
	 * @param treeID 树图的配置ID值
	 * @param parentLevelID 树图的父节点配置时配置层的ID值
	 * @param EntityID 树图的父节点配置的实体类型配置值
	 * @return LinkedList<TreeViewEntityLevel> 所需要查找的父节点下对应数据的所有子节点数
	 * @throws Exception 抛出异常
	 */
	public LinkedList<TreeViewEntityLevel> getLowerLevelMsg(String treeID, String parentLevelID, String EntityID) throws Exception
	{
		LinkedList<TreeViewEntityLevel> tvLevels = new LinkedList<TreeViewEntityLevel>();
		try {
			// 通过父节点配置时的配置层ID值，获取树图的配置对应对象配置到树图上的配置层的所有信息
			TreeViewEntityLevel tvel = getOneselfLevel(parentLevelID);
			// 通过树图的配置ID值、树图当前操作节点对应的配置实体属性的配置ID值，到表TREEVIEW_ENTITYLEVEL中拿到
			// 当前操作节点树构建下一级树所需要显示的树节点对应的树图层配置
			
			StringBuffer sql = new StringBuffer();
			sql.append("SELECT * FROM TREEVIEW_ENTITYLEVEL ");
			sql.append("WHERE TREEID = ");
			sql.append(toId(treeID));
			sql.append(" AND PARENTID = ");
			sql.append(toId(parentLevelID));
			sql.append(" AND ENTITYID = ");
			sql.append(toId(EntityID));
			sql.append(" ORDER BY SEQUENCEKEY");
			
			if(tvel != null){
				tvLevels.add(tvel);
			}
			
			Vector<Hashtable<String,String>> tmpVector = dbm.executeQueryVector3(sql.toString());
			// 将所有的需要显示树构建树状态所有树节点绑定下来
			for(int i = 0; i < tmpVector.size(); i++){
				Hashtable<String,String> tmpHash = tmpVector.get(i);
				tvLevels.add(this.dao.genTreeViewEntityLevel(tmpHash));
			}
		} catch (Exception e) {
			log.error("message:" + e.getMessage());
			throw e;
		}
		// 将所有的需要显示树形节点信息传回去
		return tvLevels;
	}
	
	/**
	 * 此函数为通过传入的树图实体对象配置的配置层的ID值，到表TREEVIEW_ENTITYLEVEL中拿到此树图对象的
	 * 信息，当且仅当它的ONESELFLEVEL为1时才返回此配置层信息，否则返回null
	 * 
	 * @param parentLevelID 树图的实体对象在什么层级的配置ID值
	 * @return TreeViewEntityLevel 配置层的配置信息
	 * @throws Exception 抛出异常
	 */
	public TreeViewEntityLevel getOneselfLevel(String parentLevelID) throws Exception {
		TreeViewEntityLevel tvel = null; 
		try {
			// 通过树图实体对象的的配置层ID值到表TREEVIEW_ENTITYLEVEL中拿到此实体对象的相关信息值
			String sql = "SELECT * FROM TREEVIEW_ENTITYLEVEL WHERE ID = " + toId(parentLevelID);
			Hashtable<String,String> tmpHash = dbm.executeQueryHashtable(sql);
			// An empty Hashtable means no level row has this ID, and the result stays null.
			if(tmpHash.size() > 0){
				// 只有ONESELFLEVEL为1的配置层才加进来，否则tvel保持为空
				if(Integer.parseInt(tmpHash.get("ONESELFLEVEL").toString()) == 1){
					tvel = this.dao.genTreeViewEntityLevel(tmpHash);
					// Copies the relation ID into the fluctuate relation ID. getRelationAccess
					// reads that value for the 1:N check and for the JSON relationID.
					tvel.setFluctuateRelationID(tvel.getRelationID());
				}
			}
		} catch (Exception e) {
			log.error("message:" + e.getMessage());
			throw e;
		}
		return tvel;
	}
	
	/**
	 * 此函数为通过配置层的ID值，到表TREEVIEW_ENTITYLEVEL中拿到此配置层的信息
	 * 
	 * @param parentLevelID 配置层的ID值
	 * @return TreeViewEntityLevel 树图实体对象的配置信息，不存在时返回null
	 * @throws Exception 抛出异常
	 */
	public TreeViewEntityLevel getLevelMsg(String parentLevelID) throws Exception {
		TreeViewEntityLevel tvel = null; 
		try {
			String sql = "SELECT * FROM TREEVIEW_ENTITYLEVEL WHERE ID = " + toId(parentLevelID);
			Hashtable<String,String> tmpHash = dbm.executeQueryHashtable(sql);
			// Unlike getOneselfLevel, the level is returned whatever its ONESELFLEVEL is. The
			// result is null only when no row has this ID.
			if(tmpHash.size() > 0){return this.dao.genTreeViewEntityLevel(tmpHash);}
		} catch (Exception e) {
			log.error("message:" + e.getMessage());
			throw e;
		}
		return tvel;
	}
	
	/**
	 * 此函数为解析map中"id"对应的treeViewID值（以“-”分隔各级节点，每级为 实体ID:配置层ID:数据ID），
	 * 将最后一级的实体ID、配置层ID、数据ID分别放进map的entityID、levelID、workItemID里
	 * 
	 * @param map 含有treeViewID值的参数集合
	 * @throws Exception 抛出异常
	 */
	public static void getTreeViewIDMsg(HashMap<String, Object> map) throws Exception {
		String treeViewID = map.get("id").toString();
		if (treeViewID.length() > 0) {
			// Example: "1:5:100-31:8:200" splits into "1:5:100" and "31:8:200". The last segment
			// yields entityID "31", levelID "8" and workItemID "200", all stored as strings. An
			// empty id leaves the map without these keys.
			String[] nodes = treeViewID.split("-");
			if (nodes.length > 0) {
				String[] parts = nodes[nodes.length - 1].split(":");
				if (parts.length > 0) {
					map.put("entityID", parts[0]);
					// Each segment must have three colon-separated parts. With fewer, indexing
					// parts[1] or parts[2] throws ArrayIndexOutOfBoundsException.
					map.put("levelID", parts[1]);
					map.put("workItemID", parts[2]);
				}
			}
		}
	}
	
	/**
	 * 此函数为通过树配置的ID值，树节点操作对象的treeViewID，拿到当前树图节点下用户可以创建关系的
	 * 下一级实体对象，并以JSON数组字符串的形式返回，没有时返回空字符串
	 * 
	 * @param treeID 树的配置ID值
	 * @param treeViewID 树图当前操作的节点对象的treeViewID值
	 * @param userID 当前操作的用户的ID值
	 * @return String 可创建关系的实体对象的JSON字符串
	 * @throws Exception 抛出异常
	 */
	public String getRelationAccess(String treeID, String treeViewID, int userID) throws Exception
	{
		String fields = "";
		WorkitemConfiguration wc = new WorkitemConfiguration();
		HashMap<String, Object> map = new HashMap<String, Object>();
		// 将树当前操作节点对应的treeViewID值得相关参数信息放进map集合里
		map.put("treeViewID", treeID);
		map.put("userID", userID);
		// 获取传入的树的节点操作treeViewID值
		map.put("id", treeViewID);
		// 解析treeViewID的值，把相关值放进对应的key键值里去
		this.getTreeViewIDMsg(map);
		// 树图当前操作节点的实体ID值
		int mainEntityID = Integer.valueOf(map.get("entityID").toString());
		// 树图当前操作节点所在的配置层ID值
		String parentLevelID = map.get("levelID").toString();
		// 树图当前操作节点的实体数据ID值
		int entityInstanseID = Integer.valueOf(map.get("workItemID").toString());
		// 获取当前树图操作的对应的下一层的树图配置层的相关信息，来判断此树图下是否能继续创建与此实体对象之间的关系
		LinkedList<TreeViewEntityLevel> tvels = this.getLowerLevelMsg(treeID, parentLevelID);
		
		for(TreeViewEntityLevel tvel : tvels){
			// Each level is checked on its own, wrapped in a one-element list, because
			// getTreeViewData takes a list of levels.
			LinkedList<TreeViewEntityLevel> tmpTvels = new LinkedList<TreeViewEntityLevel>();
			tmpTvels.add(tvel);
			
			// 获取当前树图对象操作的节点对应的配置树图层关联关系中的关联对象对应的实体ID值
			int entityID = tvel.getEntityID();
			// 该树图层在1：N的关系下在主实体下已存在关联数据时不能创建，同时用户需要拥有创建关系的权限
			if(isHaveN1RelationData(tmpTvels, entityInstanseID, userID, map, 
						tvel.getFluctuateRelationID(), entityID, mainEntityID) 
					&&
				getRelationCreatAccess(userID, mainEntityID, entityInstanseID, entityID))
			{
				WorkItem wi = wc.getWorkitem(entityID);
				// The first match opens the array with "[{" and continue skips the comma form;
				// later matches start with ",{". Two matches give "[{...},{...}]". No match leaves
				// "", not "[]".
				if(fields.length() == 0){
					fields += "[{" 		// 加进对象实体的ID
							+ "\"entityID\":" + entityID
							// 加进对应实体的对应展示名称
							+ ",\"entityName\":\"" + WebUITools.escapeJs(wi.getDisplayname()) + "\""
							// 加进当前树图节点的实体ID
							+ ",\"mainEntityID\":" + mainEntityID 
							// 加进当前树图节点的实体数据ID
							+ ",\"mainEntityInstanseID\":" + entityInstanseID
							// 加进对应树图层对象关联关系列表ID值
							+ ",\"relationID\":" + tvel.getFluctuateRelationID() 
							// 加进当前树图层对应的实体对象的ID
							+ ",\"relEntityID\":" + entityID
							// 此属性是为了判断当前节点的实体是否为关联关系的主实体
							+ ",\"isMainEntity\":" + isMainEntity(tvel.getFluctuateRelationID(), mainEntityID)
							+ "}";		// 结束对象
					continue;
				}
				// 添加第二个或者后面的关系过去，注意逗号的隔开关系
				fields += ",{" +
						"\"entityID\":" + entityID
						+ ",\"entityName\":\"" + WebUITools.escapeJs(wi.getDisplayname()) + "\""
						+ ",\"mainEntityID\":" + mainEntityID
						+ ",\"mainEntityInstanseID\":" + entityInstanseID
						+ ",\"relationID\":" + tvel.getFluctuateRelationID()
						+ ",\"relEntityID\":" + entityID
						+ ",\"isMainEntity\":" + isMainEntity(tvel.getFluctuateRelationID(), mainEntityID)
						+ "}";
			}
		}
		// 拼接工作项的JSON数据相关属性
		if(fields.length() > 0){
			fields += "]";
		}
		
		return fields;
	}
	
	/**
	 * 此函数为判断当前移动的对象与树图对象移动到的对象的关联关系是否为N：1的关系，
	 * 两个实体ID相同时返回false
	 * 
	 * @param relationID 实体对应树图层在主实体下的关联关系ID值
	 * @param mainID 主实体在对象门类下的ID值
	 * @param subID 关联的门类实体下的ID值
	 * @return boolean 判断是否为N：1的关系
	 * @throws Exception 抛出异常
	 */
	private boolean isN1Relation(int relationID, int mainID, int subID) throws Exception
	{
		boolean result = false;
		String sql = "";
		
		try {
			// 如果是在同一实体上的情况下，不需要判断其为1:N的关联关系
			if(!(mainID == subID)){
				sql = "select count(relationID) from entity_rel_entityRelation where relationtypename = '1:N' and rentityid = " + subID + " and relationid = " + relationID;
				if(this.dbm.executeQueryInt(sql) > 0){
					result = true;
				}
			}
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
		}
		return result;
	}
	
	/**
	 * 此函数为要对树图层进行判断，如果树图层对象实体与树图移动对象的主实体相同，不需要进行1：N的关系的判断；
	 * 否则在1：N的关系下，如果主实体数据下已经存在此树图层的关联数据则返回false
	 * 
	 * @param tmpLevels 查询到树图节点配置层
	 * @param entityInstanseID 树图主实体数据ID值
	 * @param userID 当前操作的用户的ID值
	 * @param map 树图操作的ID值相关参数
	 * @param relationID 树图对象在主实体配置中的ID值
	 * @param entityID 树图下的相关关联对象
	 * @param mEntityID 树图操作的主实体对象ID值
	 * @return boolean 树图主相关关联数据是否在此实体下只有一个父级的数据
	 * @throws Exception 抛出异常
	 */
	private boolean isHaveN1RelationData(LinkedList<TreeViewEntityLevel> tmpLevels, int entityInstanseID, int userID, HashMap<String, Object> map, int relationID, int entityID, int mEntityID) throws Exception
	{
		boolean result = true;
		String sql = "";
		try {
			// 如果是在同一实体上的情况下，不需要判断其为1:N的关联关系
			if(!(entityID == mEntityID)){
				// 检查此关联关系是否为以主实体为关联实体的1:N关系
				sql = "select count(relationID) from entity_rel_entityRelation where relationtypename = '1:N' and rentityid = " + mEntityID + " and relationid = " + relationID;
				// 关系数大于0的情况下进入树数据检索的流程
				if(this.dbm.executeQueryInt(sql) > 0){
					// 获取当前操作主实体的相关树图节点下的关联实体数据分支是否存在数据，如果存在数据则表明其存在多项父级实体的关联操作关系
					UserInfo ui = new UserInfo();
					ui.setUserID(String.valueOf(userID));
					GetLowerLevelEntityData fetcher = new GetLowerLevelEntityData(dbm);
					// A new UserInfo carrying only the user ID is passed to the data lookup. Any
					// row found means a related record already exists, so the check fails.
					if(fetcher.getTreeViewData(tmpLevels, String.valueOf(entityInstanseID), ui, map, "").size() > 0){
						result = false;
					}
				}
			}
		} catch (Exception e) {
			// Exceptions are logged, not rethrown. The method then returns whatever result had
			// been reached, which is true if the failure came before a row was found.
			log.error("[message]:" + e.getMessage());
		}
		return result;
	}
	
	/**
	 * 此函数为判断用户在相关的树节点上拖拽的时候是否拥有相关关系创建的权限，如果能则再解析完毕相关
	 * 参数内容后然后做进一步的相关处理，否则则不能操作
	 * 
	 * @param userID 当前操作的用户的ID值
	 * @param tmpMentityID 树图主实体的ID值
	 * @param entityInstanseID 树图主实体的数据ID值
	 * @param tmpEntityID 关联对象实体的ID值
	 * 
	 * @return boolean 判断是否拥有相关关系创建的权限
	 * @throws Exception 抛出异常
	 */
	public boolean getRelationCreatAccess(int userID, int tmpMentityID, int entityInstanseID, int tmpEntityID) throws Exception
	{
		boolean result = false;
		RelationAccessCtl rac = new RelationAccessCtl();
		RelationAccess ra = new RelationAccess();
		// The false and 0 arguments are passed through unchanged. A null access object leaves the
		// result false.
		ra = rac.getRelationAccess(dbm, userID, tmpMentityID, entityInstanseID, tmpEntityID, false, 0);
		if(ra != null)
		{
			// 当且仅当对主实体有创建关系权限时返回true
			if(ra.getCreate() == 2)
			{
				result = true;
			}
		}
		return result;
	}
	
	/**
	 * 此函数为通过树图的规则配置的ID值，树图的节点的treeViewID值，来到表TREEVIEW_ENTITYLEVEL中拿到此
	 * 树图节点的下一级树图节点信息，当树图的下一级节点信息为0个的时候，此树图节点则为叶子节点，为true，有
	 * 则为false。
	 * 
	 * @param treeID 树的规则配置的ID值
	 * @param treeViewID 树图的节点的treeViewID值，记录了当前树图的操作节点相关信息
	 * @return boolean 判断此树图节点是否为叶子节点
	 * @throws Exception 抛出异常
	 */
	public boolean isLeaf(String treeID, String treeViewID) throws Exception{
		boolean isLeaf = false;
		HashMap<String, Object> map = new HashMap<String, Object>();
		
		map.put("id", treeViewID);        // 此树节点的treeViewID
		this.getTreeViewIDMsg(map);  // 此树节点对应的记录的值
		
		// The answer depends only on whether getLowerLevelMsg returns an empty list for the node's
		// level. Nodes on a level whose ONESELFLEVEL is 1 are therefore never leaves.
		LinkedList<TreeViewEntityLevel> lowerLevels = getLowerLevelMsg(treeID, map.get("levelID").toString());
		// 判断树图的下一级是否还有节点，没有，则此树图节点则已经是叶子节点
		if(lowerLevels.size() == 0){
			isLeaf = true;
		}
		return isLeaf;
	}
	
	/**
	 * 此函数为主要为了通过父对象实体的ID值，关联树图依赖关系的ID值，到表ENTITY_REL_ENTITYRELATION中
	 * 拿到当前树图操作的父对象是否为实体的主实体回去。
	 * 
	 * @param relEntityID 关联树图依赖关系的ID
	 * @param entityID 父对象实体的ID
	 * @return String 判断主实体是否为父对象
	 * @throws Exception 抛出异常
	 */
	private String isMainEntity(int relEntityID, int entityID) throws Exception{
		String result = "1";
		// 获取当前树图操作的父对象是否为实体的主实体
		String sql = "SELECT COUNT(*) FROM ENTITY_REL_ENTITYRELATION "
					+"WHERE RELATIONID = "
					+relEntityID
					+" AND MENTITYID = "
					+entityID;
		// The COUNT comes back as a string, such as "0" or "1", and replaces the "1" default.
		// getRelationAccess puts it straight into the JSON.
		result = this.dbm.executeQueryString(sql);
		return result;
	}

	/**
	 * 此函数为给树图传入传出的数据添加一个默认的相关属性
	 * 
	 * @param tv_id 树图ID值
	 * @param fields 树图字段列表
	 * @param entityID 树图字段对应的实体ID
	 * @param map 树图字段在表中的ID值
	 * @throws Exception 抛出异常
	 */
	public void addTreeViewField(String tv_id, List fields, int entityID, HashMap<String, Object> map) throws Exception{
		String treeID = map.get("treeViewID").toString();
		// showLevel defaults to 0 when absent. Since every node ID has at least one segment, no
		// node is then marked expanded.
		int showLevel = Integer.parseInt(map.get("showLevel") == null ? "0" : map.get("showLevel").toString());
		WorkitemFormField tmp_wff = new WorkitemFormField();
		tmp_wff.setName("TV_ID");
		tmp_wff.setValue(tv_id);
		fields.add(tmp_wff);
		tmp_wff = new WorkitemFormField();
		tmp_wff.setName("TV_ENTITYID");
		tmp_wff.setValue(String.valueOf(entityID));
		fields.add(tmp_wff);
		tmp_wff = new WorkitemFormField();
		// 树数据的treeViewID值
		tmp_wff.setName("id");
		// The node ID is built first, because relAccess and leaf are computed from it. A missing
		// "id" in the map is passed as "", which builds a first-level ID.
		tmp_wff.setValue(this.getTreeViewID(treeID, (map.get("id") == null ? "" : map.get("id").toString()), String.valueOf(entityID), tv_id));
		fields.add(tmp_wff);
		String nodeID = tmp_wff.getValue();
		// 当前树图操作的节点是否有创建关系的分类权限
		tmp_wff = new WorkitemFormField();
		tmp_wff.setName("relAccess");
		// The map must hold "userID"; its text is parsed with parseInt.
		tmp_wff.setValue(getRelationAccess(treeID, nodeID, Integer.parseInt(map.get("userID").toString())));
		fields.add(tmp_wff);
		// 当前树图的节点是否为叶子节点
		tmp_wff = new WorkitemFormField();
		tmp_wff.setName("leaf");
		tmp_wff.setValue(String.valueOf(this.isLeaf(treeID, nodeID)));
		fields.add(tmp_wff);
		// 树图节点信息对应的着色css的id值
		tmp_wff = new WorkitemFormField();
		tmp_wff.setName("iconCls");
		tmp_wff.setValue(this.getEntityIconClass(entityID, map));
		fields.add(tmp_wff);
		// 判断当前树图节点的默认展开状态
		if(showLevel > nodeID.split("-").length){
			tmp_wff = new WorkitemFormField();
			tmp_wff.setName("expanded");
			tmp_wff.setValue("true");
			fields.add(tmp_wff);
		}
	}
	
	/**
	 * 此函数为给树图传入传出的数据添加一个默认的相关属性
	 * 
	 * @param tv_id 树图ID值
	 * @param fields 树图字段map集合
	 * @param entityID 树图字段对应的实体ID
	 * @param map 树图字段在表中的ID值
	 * @throws Exception 抛出异常
	 */
	public void addTreeViewField(String tv_id, Map fields, int entityID, HashMap<String, Object> map) throws Exception{
		String treeID = map.get("treeViewID").toString();
		int showLevel = Integer.parseInt(map.get("showLevel") == null ? "0" : map.get("showLevel").toString());
		
		WorkitemFormField tmp_wff = new WorkitemFormField();
		tmp_wff.setName("TV_ID");
		tmp_wff.setValue(tv_id);
		// This overload keys each field by its name, so calling it twice on one map overwrites the
		// same keys. It adds no "expanded" entry.
		fields.put(tmp_wff.getName(), tmp_wff);
		
		tmp_wff = new WorkitemFormField();
		tmp_wff.setName("TV_ENTITYID");
		tmp_wff.setValue(String.valueOf(entityID));
		fields.put(tmp_wff.getName(), tmp_wff);
		
		tmp_wff = new WorkitemFormField();
		// 保存加载出来树的数据格式
		tmp_wff.setName("id");
		tmp_wff.setValue(this.getTreeViewID(treeID, (map.get("id") == null ? "" : map.get("id").toString()), String.valueOf(entityID), tv_id));
		fields.put(tmp_wff.getName(), tmp_wff);
		String nodeID = tmp_wff.getValue();
		
		// 当前树图操作的节点是否有创建关系的分类权限
		tmp_wff = new WorkitemFormField();
		tmp_wff.setName("relAccess");
		tmp_wff.setValue(getRelationAccess(treeID, nodeID, Integer.parseInt(map.get("userID").toString())));
		fields.put(tmp_wff.getName(), tmp_wff);
		
		// 当前树图的节点是否为叶子节点
		tmp_wff = new WorkitemFormField();
		tmp_wff.setName("leaf");
		tmp_wff.setValue(String.valueOf(this.isLeaf(treeID, nodeID)));
		fields.put(tmp_wff.getName(), tmp_wff);
		
		// 树图节点信息对应的着色css的id值
		tmp_wff = new WorkitemFormField();
		tmp_wff.setName("iconCls");
		tmp_wff.setValue(this.getEntityIconClass(entityID, map));
		fields.put(tmp_wff.getName(), tmp_wff);
	}
	
	/**
	 * 此函数为给树图传入传出的数据添加一个默认的相关属性
	 * 
	 * @param tv_id 树图ID值
	 * @param fields 树图字段map集合
	 * @param entityID 树图字段对应的实体ID
	 * @param map 树图字段在表中的ID值
	 * @param metatypeid 任务的类型值，用于选择图标
	 * @throws Exception 抛出异常
	 */
	public void addTreeViewField4WBS(String tv_id, HashMap fields, int entityID, HashMap<String, Object> map, String metatypeid) throws Exception{
		String treeID = map.get("treeViewID").toString();
		int showLevel = Integer.parseInt(map.get("showLevel") == null ? "0" : map.get("showLevel").toString());
		
		// Unlike the other overloads, this one stores plain strings instead of WorkitemFormField
		// objects.
		fields.put("TV_ID", tv_id);
		fields.put("TV_ENTITYID", String.valueOf(entityID));
		
		fields.put("id", this.getTreeViewID(treeID, (map.get("id") == null ? "" : map.get("id").toString()), String.valueOf(entityID), tv_id));
		
		// 当前树图操作的节点是否有创建关系的分类权限
		WorkitemFormField tmp_wff = new WorkitemFormField();
		// Reads back the node ID stored under "id" just above.
		fields.put("relAccess", getRelationAccess(treeID, fields.get("id").toString(), Integer.parseInt(map.get("userID").toString())));
		
		// 当前树图的节点是否为叶子节点
		fields.put("leaf", String.valueOf(this.isLeaf(treeID, fields.get("id").toString())));
		
		// 任务、milestone、阶段处理
		if("0".equals(metatypeid)){
			fields.put("iconCls", "taskgz_icon");
		} else if("1".equals(metatypeid)){
			fields.put("iconCls", "milestone_icon");
		}else{
			fields.put("iconCls", "taskzy_icon");
		}
	}
	
	
	/**
	 * 此函数为通过树图传返回的数据的实体ID值给它设置树图着色css的id值，这样这个树图节点
	 * 在展现的时候就会绘制出着色的icon图标显示
	 * 
	 * @param entityID 加载的树的实体的ID值
	 * @param map 树操作数据的参数特性值集合
	 * @return String 实体ID值对应的css
	 * @throws Exception 抛出异常
	 */
	private String getEntityIconClass(int entityID, HashMap<String, Object> map) throws Exception
	{
		String iconCls = "";
		// 设置项目组的icon_css
		if(entityID == 0){
			iconCls = "projectGroup_icon";
		// 设置项目的icon_css
		}else if(entityID == 1){
			iconCls = "project_icon";
		// 设置部门的icon_css
		}else if(entityID == 6){
			iconCls = "department_icon";
		// 设置用户的icon_css
		}else if(entityID == 7){
			iconCls = "user_icon";
		// 设置合同的icon_css
		}else if(entityID == 9){
			iconCls = "contract_icon";
		// 设置阶段的icon_css
		}else if(entityID == 21){
			iconCls = "phase_icon";
		// 设置交付物的icon_css
		}else if(entityID == 22){
			iconCls = "object_icon";
		// 设置Milestone的icon_css
		}else if(entityID == 23){
			iconCls = "milestone_icon";
		// 设置个人计划的icon_css
		}else if(entityID == 24){
			iconCls = "gcjh_icon";
		// 设置任务的icon_css
		}else if(entityID == 31){
			// For entity 31 the map must contain "metatypeid"; otherwise calling toString on the
			// null value throws NullPointerException.
			String metatypeid = map.get("metatypeid").toString();
			if("0".equals(metatypeid)){
				iconCls = "taskgz_icon";
			} else if("1".equals(metatypeid)){
				iconCls = "milestone_icon";
			}
			else{
				iconCls = "taskzy_icon";
			}
		// 设置文档的icon_css
		}else if(entityID == 41){
			iconCls = "document_icon";
		// 设置预算的icon_css
		}else if(entityID == 45){
			iconCls = "budget_icon";
		// 设置费用的icon_css
		}else if(entityID == 46){
			iconCls = "fee_icon";
		// 设置问题的icon_css
		}else if(entityID == 91){
			iconCls = "error_icon";
		// 设置风险的icon_css
		}else if(entityID == 92){
			iconCls = "risk_icon";
		// 设置工作项目的给定的相关工作项内容
		}else if(EntityUtils.isWorkitemObject(entityID) ||
				EntityUtils.isSimpleObject(entityID)){
			// This class name, for example "workitem_icon_105", matches the selector that
			// genEntityIcon2Css writes for the same entity.
			iconCls = "workitem_icon_" + entityID;
		}
		
		return iconCls;
	}
	
	/**
	 * 此函数为获取用户对于树图的创建、移动关联关系的查询匹配树图的名称和路径的基本数据信息
	 * 
	 * @param mainEntityID 树图操作节点的主实体对象的ID值
	 * @return ArrayList<Hashtable<String, String>> 主实体对应的能操作的树图列表信息
	 * @throws Exception 抛出异常
	 */
	public ArrayList<Hashtable<String, String>> getTreeViewList4Relation(int mainEntityID) throws Exception
	{
		ArrayList<Hashtable<String, String>> al = new ArrayList<Hashtable<String,String>>();
		try {
			// 关联树图（用于相关实体之间的相关操作）
			String query = "SELECT * FROM TREEVIEW_BASEINFO WHERE MAINENTITYID = "
							+ mainEntityID + " AND VIEWTYPE = 0";
			Vector<Hashtable<String,String>> tmpVec = dbm.executeQueryVector3(query);
			// 遍历从数据库中获取到的相关的树图的基本数据信息
			for(int i = 0; i < tmpVec.size(); i++){
				Hashtable<String, String> ht = new Hashtable<String, String>();
				Hashtable<String,String> tmpHash = tmpVec.get(i);
				// 获取此条配置信息对应的树图的ID值
				String treeViewID = tmpHash.get("ID").toString();
				// 获取对应的树图的名称
				ht.put("name", tmpHash.get("NAME").toString());
				// 拼接相关的树图数据的URL
				String url = "/project/org/treeView/treeViewRunAction.do?method=checkTreeView&treeViewID=";
				// The tree ID is appended as the last parameter, so ID 12 gives
				// "...checkTreeView&treeViewID=12".
				url += treeViewID;
				ht.put("url", url);
				// 将拼接处理好的可供展示的数据插入的数组里
				al.add(ht);
			}
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		} 
		return al;
	}
	
	/**
	 * 此函数为通过传入的timestamp的毫秒数，生成相关中文格式的时间
	 * 
	 * @param timestamp 时间戳
	 * @return String 转换成中文形式的时间字符串
	 * @throws Exception 抛出异常
	 */
	public static String getTstay(String timestamp) throws Exception
	{
		String str = "";
		
		// 当且仅当时间戳字符串不为0的情况下，划分时间
		if(!"0".equals(timestamp)){
			long tmp_long = Long.valueOf(timestamp);
			// 分割毫秒数范围生成文字
			if(tmp_long >= 24*60*60*1000){
				// The long division yields a whole number, and Math.floor turns it into a double,
				// so the text shows ".0". For example, 93,600,000 ms gives "1.0天2.0小时".
				str = Math.floor(tmp_long / (24*60*60*1000)) 
							+ "天" + Math.floor((tmp_long % (24*60*60*1000)) / (60*60*1000)) 
							+ "小时";
			}else{
				// Under one day only the hours are computed; 7,200,000 ms gives "0天2.0小时".
				str = "0天" + Math.floor(tmp_long / (60*60*1000)) 
							+ "小时";
			}
		}else{
			str = "0天0小时";
		}
		
		return str;
	}
	
	/**
	 * 此函数为当前树图临时的生成树图上的工作项显示的icon的css配置值
	 * 
	 * @param treeViewID 树的ID值
	 * @return 树图着色的css配置字符串
	 * @throws Exception 抛出异常
	 */
	public String genEntityIcon2Css(String treeViewID) throws Exception{
		StringBuffer sb = new StringBuffer("");
		// Both placeholders are replaced for each qualifying entity, producing one CSS rule per
		// entity that matches the classes set by getEntityIconClass.
		String url_template = ".workitem_icon_[entityID]{background-image: url('[urlPath]');}";
		
		try {
			// 查询此树图对应的对象实体列表，进行树图显示设置
			String[] entitys = this.getTreeViewEntityID(Long.valueOf(treeViewID));
			// 生成对应的css配置字符串
			for(String entityID : entitys){
				int tmp_entityID = Integer.parseInt(entityID);
				// Entities matched by the Voc checks take their icon URL from VOCATION_ENTITY.
				// User workitem entities get a fixed icon. Any other entity gets no rule.
				if(EntityUtils.isSimpleObject4Voc(tmp_entityID) || 
						EntityUtils.isWorkitemObject4Voc(tmp_entityID)){
					sb.append(url_template.replace("[entityID]", entityID)
							.replace("[urlPath]", this.getEntityIconUrl(tmp_entityID)));
				} else if(EntityUtils.isWorkitemObject4User(tmp_entityID)){
					sb.append(url_template.replace("[entityID]", entityID)
							.replace("[urlPath]", "/project/images/icon_work.gif"));
				}
			}
		} catch (Exception e) {
			log.error("[message]:" + e.getMessage());
			throw e;
		}
		
		return sb.toString();
	}
	
	/**
	 * 此函数为通过传入的实体对象ID值，获取当前树图实体对象的icon的展现url路径
	 * 
	 * @param entityID 当前实体对象的ID值
	 * @return String 树图上展现的icon路径
	 * @throws Exception 抛出异常
	 */
	private String getEntityIconUrl(int entityID) throws Exception{
		String entity_iconurl = this.dbm.executeQueryString("SELECT CFG_ENTITY_ICON FROM VOCATION_ENTITY WHERE ENTITYID = "+entityID);
		// Falls back when the column is null, empty or the literal text "null". Workitem entities
		// get the work icon; all other entities get the edit icon.
		if(entity_iconurl == null || "null".equals(entity_iconurl) || entity_iconurl.length() == 0){
			if(EntityUtils.isWorkitemObject4Voc(entityID)){
				entity_iconurl = "/project/images/icon_work.gif";
			} else{
				entity_iconurl = "/project/images/icon_edit.gif";
			}
		}
		return entity_iconurl;
	}
	
	/**
	 * 此函数为通过传入的实体对象ID值，获取当前树图实体对象的打开图标的url路径
	 * 
	 * @param entityID 当前实体对象的ID值
	 * @return String 树图上展现的icon路径
	 * @throws Exception 抛出异常
	 */
	public String getEntityOpenUrl(int entityID) throws Exception{
		// Uses the same fallback as getEntityIconUrl but reads the OPEN_ICON column.
		String entity_iconurl = this.dbm.executeQueryString("SELECT OPEN_ICON FROM VOCATION_ENTITY WHERE ENTITYID = "+entityID);
		if(entity_iconurl == null || "null".equals(entity_iconurl) || entity_iconurl.length() == 0){
			if(EntityUtils.isWorkitemObject4Voc(entityID)){
				entity_iconurl = "/project/images/icon_work.gif";
			} else{
				entity_iconurl = "/project/images/icon_edit.gif";
			}
		}
		return entity_iconurl;
	}
}
