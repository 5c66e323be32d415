/*
 * Reads and writes the configuration of entity views, including which fields a view shows, in what
 * order and width, and how it sorts. It also covers the state-to-form mapping of an entity and the
 * matrix of state changes between its states. Every method builds SQL text from its arguments,
 * passing numeric values through sqlNumber and quoted text through sqlText, and runs it on the
 * DBManager it is given. Query results come back as Hashtables keyed by column name, and the
 * private convert helpers turn them into value objects. Failures are logged with the SQL and
 * rethrown as a plain Exception carrying only the message.
 */
package com.galnevia.process.system.workitem.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.system.workitem.vo.EntityFieldVO;
import com.galnevia.process.system.workitem.vo.EntityStateVO;
import com.galnevia.process.system.workitem.vo.EntityViewFieldVO;
import com.galnevia.process.system.workitem.vo.EntityViewVO;

import java.math.BigDecimal;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

import org.apache.commons.lang.StringEscapeUtils;
import org.apache.commons.lang.StringUtils;

public class EntityViewDAO {

	private static ILogger log = LoggerManager.getInstance().create(EntityFieldDAO.class.getName());

	/**
	 * Lists every view defined for one entity, one EntityViewVO per entity_view row, with sort
	 * settings left unset.
	 */
	public List getEntityViewList(DBManager dbm, String objId) throws Exception {

		List rets = new ArrayList();

		String sql = "select entityid, name, description, displayname, systype from entity_view where entityid=" + sqlNumber(objId);
		Vector row = null;
		try {
			// The LowerCase query variant yields lower-case column keys, which the converters
			// below rely on.
			row = dbm.executeQueryVector3LowerCase(sql);
			rets = convertVectorToEntityViewList(dbm, row);
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityViewList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());

		}
		return rets;
	}

	/**
	 * 获取视图基本信息
	 */
	public EntityViewVO getEntityBaseInfo(DBManager dbm, String objId, String viewName) throws Exception {
		EntityViewVO vo = new EntityViewVO();
		String sql = "select entityid, name, description, displayname, systype from entity_view where entityid=" + sqlNumber(objId) + " and name='" + sqlText(viewName) + "'";
		Hashtable row = null;
		try {
			row = dbm.executeQueryHashtableLowerCase(sql);
			vo = convertHasToEntityViewVO(dbm, row);
			HashMap sortHMap = getSortContent(dbm, objId, viewName, false);
			vo.setSortField((String) sortHMap.get("sortField"));
			vo.setSortRule((String) sortHMap.get("sortRule"));
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityBaseInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return vo;
	}

	/**
	 *获得当前实体可选择属性
	 */
	public List getSelectableField(DBManager dbm, String entityId, String viewName) throws Exception {
		List rets = new ArrayList();
		String extandSql = "";
		String type2 = "";
		// For any entity id other than "2", only fields flagged viewable=1 in field_sel are
		// offered.
		if (!"2".equals(entityId)) {
			// 非人员
			extandSql = "and exists(select s.name from field_sel s where s.entityid=t.entityid and s.name=t.name and s.viewable=1)";
		}
		// Integer.parseInt throws NumberFormatException for a non-integer entityId before any
		// query runs; the view name test ignores case.
		if (EntityUtils.isWBSObject(Integer.parseInt(entityId)) && "editview".equalsIgnoreCase(viewName)) {
			// 是wbs对象的时候，修改属性视图单独判断属性的类型
			type2 = " and t.systype=0 " + "and exists(select s.name from field_type s " + "where s.entityid=t.entityid and s.name=t.name "
					+ "and s.datatype in(0,2,4,8,11,15)) ";
		}
		// The not-in subquery removes names already stored in entity_view_field for this view, so
		// repeated calls never offer a field twice.
		String sql = "select * from field_info t where t.entityid=" + sqlNumber(entityId) + " and t.name not in "
				+ "(select e.fldname from entity_view_field e where e.entityid=" + sqlNumber(entityId) + " and e.name='" + sqlText(viewName) + "') " + extandSql + type2 + " order by t.name ,t.systype ";
		Vector row = null;
		try {
			row = dbm.executeQueryVector3LowerCase(sql);
			rets = convertVectorToEntityFieldList(dbm, row);
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("getSelectableField() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return rets;
	}

	/**
	 * 获取已经选择字段
	 */
	public List getSelectedField(DBManager dbm, String objId, String viewName) throws Exception {
		List rets = new ArrayList();
		// to_number makes the order numeric, so sequence keys "9" and "10" sort as 9, 10 instead
		// of the text order "10", "9".
		String sql = "select e.*,f.displayname as displaynameold from entity_view_field e,field_info f where e.entityid=" + sqlNumber(objId) + " and e.name='" + sqlText(viewName)
				+ "' and e.entityid=f.entityid and e.fldname=f.name order by to_number(e.sequencekey) asc";
		Vector row = null;
		try {
			row = dbm.executeQueryVector3LowerCase(sql);
			rets = convertVectorToEntityViewFieldList(dbm, row);
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("getSelectableField() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return rets;
	}

	/**
	 * 删除视图
	 */
	public int deleteEntityView(DBManager dbm, List vo) throws Exception {
		List sql1 = new ArrayList();
		List sql2 = new ArrayList();

		try {
			if (vo != null && vo.size() > 0) {
				for (Iterator iterator = vo.iterator(); iterator.hasNext();) {
					String element = (String) iterator.next();
					String[] str = element.split(",");
					String sql_view = "delete  from entity_view_field where entityid=" + sqlNumber(str[0]) + " and name='" + sqlText(str[1]) + "'";
					String sql_field = "delete  from entity_view where entityid=" + sqlNumber(str[0]) + " and name='" + sqlText(str[1]) + "'";
					sql2.add(sql_view);
					sql1.add(sql_field);
				}
				// Field rows go before view rows, so no entity_view_field row is left pointing at
				// a removed view.
				dbm.executeBatch(sql2);
				dbm.executeBatch(sql1);
			}

		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("deleteEntityView() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		// The count is the number of views requested, not the number of rows the database actually
		// deleted.
		return (sql1.size());
	}

	/**
	 * 保存属性视图基本信息
	 */
	public int saveEntityViewBaseInfo(DBManager dbm, EntityViewVO vo) throws Exception {
		String sortSql = "";
		String sql = "";
		ArrayList sqlList = new ArrayList();
		int result = -1;
		if (null != vo) {
			if (vo.getViewOldName() != null && !vo.getViewOldName().equals("")) {
				sql = "update entity_view " + " set entityid = " + sqlNumber(vo.getEntityID()) + "," + " name = '" + sqlText(vo.getViewName()) + "',"
						+ " description = '" + sqlText(vo.getDescription()) + "'," + " displayname = '" + sqlText(vo.getDisplayName()) + "'," + " systype = "
						+ sqlNumber(vo.getSysType()) + " where entityid = " + sqlNumber(vo.getEntityID()) +
						" and name='" + sqlText(vo.getViewOldName()) + "'";
				// The sort row is looked up by the old view name and renamed along with the view.
				int count = dbm.executeQueryInt("select count(*) from entity_view_sortField where entityid = " + sqlNumber(vo.getEntityID()) + " and viewname = '"
						+ sqlText(vo.getViewOldName()) + "'");
				// An existing sort row is always rewritten, even with empty sort values. With no
				// sort row, one is inserted only when both field and rule are non-empty. For
				// example, field "name" with rule "" inserts nothing.
				if (count > 0) {
					sortSql = "update entity_view_sortField set viewname = '" + sqlText(vo.getViewName()) + "',sortfield = '" + sqlText(vo.getSortField()) + "',sortrule = '" + sqlText(vo.getSortRule()) + "' where entityID = " + sqlNumber(vo.getEntityID()) + " and viewname = '" + sqlText(vo.getViewOldName()) + "'";
				}
				else {
					if (!StringUtils.isEmpty(vo.getSortField()) && !StringUtils.isEmpty(vo.getSortRule())) {
						sortSql = "insert into entity_view_sortField(entityid,viewname,sortfield,sortrule) values(" + sqlNumber(vo.getEntityID()) + ","
								+ "'" + sqlText(vo.getViewName()) + "'," + "'" + sqlText(vo.getSortField()) + "'," + "'" + sqlText(vo.getSortRule()) + "')";
					}
				}
			}
			else {
				sql = "insert into entity_view(entityid, name, description, displayname, systype) " + "values(" + sqlNumber(vo.getEntityID()) + "," +
						"'" + sqlText(vo.getViewName()) + "'," + "'" + sqlText(vo.getDescription()) + "'," + "'" + sqlText(vo.getDisplayName()) + "'," +
						sqlNumber(vo.getSysType()) + ")";
				if (!StringUtils.isEmpty(vo.getSortField()) && !StringUtils.isEmpty(vo.getSortRule())) {
					sortSql = "insert into entity_view_sortField(entityid,viewname,sortfield,sortrule) values(" + sqlNumber(vo.getEntityID()) + "," +
							"'" + sqlText(vo.getViewName()) + "'," + "'" + sqlText(vo.getSortField()) + "'," + "'" + sqlText(vo.getSortRule()) + "')";
				}
			}
			// The view statement and the sort statement go in one batch, in that order.
			try {
				sqlList.add(sql);
				sqlList.add(sortSql);
				dbm.executeBatch(sqlList);
				result = 1;
			}
			catch (SQLException e) {
				e.printStackTrace();
				log.error("saveEntityViewBaseInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
				throw new Exception(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * 保存属性视图中字段
	 */
	public int savaEntityViewField(DBManager dbm, String objid, String viewName, List fieldList) throws Exception {
		int result = 0;
		String delsql = "";
		List sqlList = new ArrayList();
		try {
			delsql = "delete from entity_view_field where entityid=" + sqlNumber(objid) + " and name='" + sqlText(viewName) + "'";
			// The delete runs as its own statement before the insert batch.
			dbm.update(delsql);
			if (fieldList.size() > 0) {
				for (Iterator it = fieldList.iterator(); it.hasNext();) {
					EntityViewFieldVO element = (EntityViewFieldVO) it.next();
					sqlList.add("insert into entity_view_field(entityid, name, fldname, sequencekey, width,displayname) " + "values(" + sqlNumber(objid) + "," +
							"'" + sqlText(viewName) + "'," + "'" + sqlText(element.getFieldName()) + "'," + sqlNumber(element.getSequencekey()) + "," + sqlNumber(element.getWidth()) + "," +
							"'" + sqlText(element.getDisplayName()) + "')");
				}
				dbm.executeBatch(sqlList);
			}
		}
		catch (SQLException e) {
			e.printStackTrace();
			log.error("saveEntityViewBaseInfo() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sqlList.toString());
			throw new Exception(e.getMessage());
		}
		return result;
	}

	/**
	 * 保存属性视图关联表单
	 */
	public int saveEntityRelationForm(DBManager dbm, List entityVOList, String entityID) throws Exception {
		int result = 0;
		List sqlList = new ArrayList();
		if (entityVOList.size() > 0) {
			try {
				dbm.delete("delete from entity_stat_form where entityid=" + sqlNumber(entityID));
				for (Iterator it = entityVOList.iterator(); it.hasNext();) {
					EntityStateVO element = (EntityStateVO) it.next();
					// Each insert takes its entity id from the element, not from the entityID
					// argument used by the delete.
					sqlList.add("insert into entity_stat_form(entityid, statname, formname) " + "values(" + sqlNumber(element.getEntityID()) + ",'" + sqlText(element.getStatName()) + "'" + ",'" + sqlText(element.getFormname()) + "'" + ")");
				}
				dbm.executeBatch(sqlList);
			}
			catch (SQLException e) {
				e.printStackTrace();
				log.error("saveEntityRelationForm() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sqlList.toString());
				throw new Exception(e.getMessage());
			}
		}
		return result;
	}

	/**
	 * Lists the states of an entity ordered by statid, each with the form mapped to it.
	 */
	public List getEntityStateList(DBManager dbm, String objId) throws Exception {
		List stateList = new ArrayList();
		// The left join keeps states with no mapped form; their null formname becomes "" in
		// convertHasToEntityStateVO.
		String sql = " select ws.objectid, ws.statid, ws.statname, ws.flag,"
				+ "esf.formname from workprocess_stat ws left join entity_stat_form esf on ws.objectid=esf.entityid and ws.statname=esf.statname "
				+ "where ws.objectid=" + sqlNumber(objId) + " order by ws.statid ";
		try {
			Vector vector = dbm.executeQueryVector3LowerCase(sql);
			stateList = convertVectorToEntityStateList(vector);
		}
		catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityStateList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + stateList.toString());
			throw new Exception(e.getMessage());
		}
		return stateList;
	}

	/**
	 * 实体实体分类对照表
	 */
	public Hashtable getEntityClassHashtable(DBManager dbm, String objId) throws Exception {
		Hashtable classHashtable = new Hashtable();
		String sql = "select objectid,classid,classname from workprocess where objectid=" + sqlNumber(objId);
		try {
			Vector vector = dbm.executeQueryVector3LowerCase(sql);
			if (vector != null && vector.size() > 0) {
				for (int i = 0; i < vector.size(); i++) {
					Hashtable rowHash = (Hashtable) vector.get(i);
					classHashtable.put(rowHash.get("classid").toString(), rowHash.get("classname").toString());
				}
			}
		}
		catch (Exception e) {
			log.error("getEntityClass() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return classHashtable;
	}

	/**
	 * 变更矩阵
	 */
	public Hashtable getVariMatrixDiagram(DBManager dbm, String objId, String classId) throws Exception {
		Hashtable matrixHt = new Hashtable();

		try {
			List stateList = getEntityStateList(dbm, objId);
			// The same list serves as rows and columns, so indexes i and j refer to the same
			// ordering by statid.
			List endStateList = stateList;
			if (null != stateList && stateList.size() > 0) {
				for (int i = 0; i < stateList.size(); i++) {

					for (int j = 0; j < endStateList.size(); j++) {

						EntityStateVO startEntityStateVO = (EntityStateVO) stateList.get(i);
						EntityStateVO endEntityStateVO = (EntityStateVO) endStateList.get(j);
						Vector v = getVariByStartAndArriveState(dbm, objId, classId, startEntityStateVO.getStatID(), endEntityStateVO.getStatID());
						// The key is i followed by j with no separator, e.g. i=0, j=2 gives "02",
						// and maps to the Vector of matching change rows.
						matrixHt.put("" + i + "" + j, v);
					}
				}
			}
		}
		catch (Exception e) {
			log.error("getEntityStateList() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
		return matrixHt;
	}

	/**
	 * 通过开始状态和结束状态获取变更
	 * @param classId 当为空时，获取所有类型的变更
	 */
	public Vector getVariByStartAndArriveState(DBManager dbm, String entityID, String classId, String startStatId, String arriveStatId) throws Exception {
		Vector result = new Vector();
		String del = "";
		if (null != classId && !classId.trim().equals(""))
			del = " and varit.classid =" + sqlNumber(classId);
		String sql = "select vari.variid, vari.variname, vari.description from workprocess_vari vari, workprocess_type_vari varit "
				+ "where vari.variid = varit.variid and vari.objectid = varit.objectid and vari.delflag=0 and vari.objectid=" + sqlNumber(entityID) + " "
				+ "and vari.startstatid =" + sqlNumber(startStatId) + " and vari.arrivestatid =" + sqlNumber(arriveStatId) + del;
		try {
			result = dbm.executeQueryVector3LowerCase(sql);
		}
		catch (Exception e) {
			log.error("getVariByStartAndArriveState() [message]:" + e.getMessage() + " [String]:" + e.toString() + "[sql]:" + sql);
			throw new Exception(e.getMessage());
		}
		return result;
	}

	//获取所有可以被设置排序的属性
	public ArrayList<EntityFieldVO> getSortFieldList(DBManager dbm, String entityID) throws Exception {
		ArrayList<EntityFieldVO> entityFields = new ArrayList<EntityFieldVO>();
		// The where test on b.sortable drops fields with no field_sel row, so the left join
		// returns only matched rows.
		String sql = "select a.name,a.displayname from field_info a left join field_sel b on a.entityid = b.entityid and a.name = b.name where a.entityid = " + sqlNumber(entityID) + " and b.sortable = 1";

		// This query variant is not the LowerCase one, so the keys read below are upper-case.
		Vector sortVector = dbm.executeQueryVector3(sql);
		for (int i = 0; i < sortVector.size(); i++) {
			Hashtable info = (Hashtable) sortVector.get(i);
			EntityFieldVO fieldVO = new EntityFieldVO();
			fieldVO.setEntityID(entityID);
			fieldVO.setFieldName(info.get("NAME").toString());
			fieldVO.setDisplayName(info.get("DISPLAYNAME").toString());
			entityFields.add(fieldVO);
		}
		return entityFields;
	}

	//获取排序字段与排序规则
	public HashMap<String, String> getSortContent(DBManager dbm, String entityID, String viewName, boolean isHis) throws Exception {
		HashMap<String, String> contents = new HashMap();
		// Column keys here are upper-case because the plain executeQueryHashtable is used.
		Hashtable sortInfo = dbm.executeQueryHashtable("select * from entity_view_sortField" + (isHis ? "_his" : "") + " where entityid = " + sqlNumber(entityID) + " and viewname = '" + sqlText(viewName) + "'");
		if (sortInfo != null && sortInfo.size() > 0) {
			contents.put("sortField", sortInfo.get("SORTFIELD").toString());
			contents.put("sortRule", sortInfo.get("SORTRULE").toString());
		}
		else {
			contents.put("sortField", "");
			contents.put("sortRule", "");
		}
		return contents;
	}

	/**
	 * Returns the trimmed value for direct use as a SQL number, or the literal null. Parsing it as
	 * a BigDecimal throws NumberFormatException for anything non-numeric, such as "12a", so no
	 * such text reaches the SQL.
	 */
	private static String sqlNumber(Object value) {
		if (value == null) {
			return "null";
		}
		String text = value.toString().trim();
		new BigDecimal(text);
		return text;
	}

	/**
	 * escapeSql doubles single quotes, so O'Brien becomes O''Brien inside the quoted literal.
	 */
	private static String sqlText(Object value) {
		return value == null ? null : StringEscapeUtils.escapeSql(value.toString());
	}

	private List convertVectorToEntityViewFieldList(DBManager dbm, Vector valList) throws Exception {
		List rets = new ArrayList();
		for (Iterator iter = valList.iterator(); iter.hasNext();) {
			Hashtable element = (Hashtable) iter.next();
			rets.add(convertHasToEntityViewFieldVO(dbm, element));
		}
		return rets;
	}

	private List convertVectorToEntityFieldList(DBManager dbm, Vector valList) throws Exception {
		List rets = new ArrayList();
		for (Iterator iter = valList.iterator(); iter.hasNext();) {
			Hashtable element = (Hashtable) iter.next();
			rets.add(convertHasToEntityFieldVO(dbm, element));
		}
		return rets;
	}

	private List convertVectorToEntityStateList(Vector valList) throws Exception {
		List stateList = new ArrayList();
		for (Iterator iter = valList.iterator(); iter.hasNext();) {
			Hashtable element = (Hashtable) iter.next();
			stateList.add(convertHasToEntityStateVO(element));
		}
		return stateList;
	}

	/**
	 * Besides copying the row's columns, this performs one getDataType lookup per row through
	 * EntityFieldDAO.
	 */
	private EntityFieldVO convertHasToEntityFieldVO(DBManager dbm, Hashtable hash) throws Exception {
		EntityFieldVO vo = new EntityFieldVO();
		EntityFieldDAO dao = new EntityFieldDAO();
		vo.setEntityID(hash.get("entityid").toString());
		vo.setFieldName(hash.get("name").toString());
		vo.setDisplayName(hash.get("displayname").toString());
		vo.setDescription(hash.get("description").toString());
		vo.setDescription(hash.get("description").toString());
		vo.setDataType(String.valueOf(dao.getDataType(dbm, hash.get("entityid").toString(), hash.get("name").toString())));
		vo.setSysType(hash.get("systype").toString());
		return vo;
	}

	/**
	 * Data type and systype come from the field definition via EntityFieldDAO, while display name
	 * and width come from the view row. displaynameold is the field_info name joined in by
	 * getSelectedField.
	 */
	private EntityViewFieldVO convertHasToEntityViewFieldVO(DBManager dbm, Hashtable hash) throws Exception {
		EntityViewFieldVO vo = new EntityViewFieldVO();
		EntityFieldVO fvo = new EntityFieldDAO().getEntityField(dbm, hash.get("entityid").toString(), hash.get("fldname").toString());
		vo.setEntityID(hash.get("entityid").toString());
		vo.setFieldName(hash.get("fldname").toString());
		vo.setDisplayName(hash.get("displayname").toString());
		vo.setViewName(hash.get("name").toString());
		vo.setSequencekey(hash.get("sequencekey").toString());
		vo.setDataType(fvo.getDataType());
		vo.setSysType(fvo.getSysType());
		vo.setWidth(hash.get("width").toString());
		vo.setDisplayNameOld(hash.get("displaynameold").toString());
		return vo;
	}

	private List convertVectorToEntityViewList(DBManager dbm, Vector valList) {
		List rets = new ArrayList();
		for (Iterator iter = valList.iterator(); iter.hasNext();) {
			Hashtable element = (Hashtable) iter.next();
			rets.add(convertHasToEntityViewVO(dbm, element));
		}
		return rets;
	}

	/**
	 * Copies the five entity_view columns; the dbm argument is not used.
	 */
	private EntityViewVO convertHasToEntityViewVO(DBManager dbm, Hashtable hash) {
		EntityViewVO vo = new EntityViewVO();
		vo.setEntityID(null == hash.get("entityid").toString() ? "" : hash.get("entityid").toString());
		vo.setViewName(hash.get("name").toString());
		vo.setDescription(hash.get("description").toString());
		vo.setDisplayName(hash.get("displayname").toString());
		vo.setSysType(hash.get("systype").toString());
		return vo;
	}

	/**
	 * formname may be null from the left join in getEntityStateList and is stored as ""; flag
	 * becomes the state type.
	 */
	private EntityStateVO convertHasToEntityStateVO(Hashtable hash) {
		EntityStateVO vo = new EntityStateVO();
		vo.setEntityID(hash.get("objectid").toString());
		vo.setFormname(hash.get("formname") == null ? "" : hash.get("formname").toString());
		vo.setStatName(hash.get("statname").toString());
		vo.setStatType(hash.get("flag").toString());
		vo.setStatID(hash.get("statid").toString());
		return vo;
	}
}
