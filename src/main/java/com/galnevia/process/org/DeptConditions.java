/*
 * Builds SQL where-clause fragments that narrow a department entity search, joining the user's
 * search conditions with a condition derived from an entity relation. The constructor captures the
 * connection and request data, and getDeptConForRel can swap both before appending the search
 * fragment and the relation fragment into one inside clause. That clause is returned with an empty
 * outside clause. The relation fragment depends on the relation type in the relation info and, for
 * type 1, on the relation property name supplied by DeptDAO.
 */
package com.galnevia.process.org;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityRelationMappingUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.org.dao.DeptDAO;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class DeptConditions {

	/**
	 * 数据库连接对象
	 */
	private DBManager dbm = null;
	/**
	 * 实体用DAO
	 */
	private DeptDAO dao = null;

	/**
	 * 用来取得data数据的变量
	 */
	private HashMap data = null;

	/**
	 * 构造方法
	 * 
	 * @param dbm
	 *            数据库连接对象
	 * @param cr
	 *            命令请求对象
	 */
	public DeptConditions(DBManager dbm, CommandRequest cr) {
		this.dbm = dbm;
		data = cr.getData();
		dao = new DeptDAO(dbm);

	}

	/**
	 * 
	 * <p>
	 * Description:取得实体检索条件
	 * 
	 * @throws SQLException
	 * @param _dbm
	 *            DBManager
	 * @param req
	 *            CommandRequest
	 * @return HashMap
	 */
	public HashMap getDeptConForRel(DBManager _dbm, CommandRequest req) throws SQLException,
			Exception {
		HashMap hsm = new HashMap();
		// Overwrites the connection and data held since construction, so the two condition methods
		// below read this request; the DAO keeps the connection given to the constructor.
		this.dbm = _dbm;
		data = req.getData();
		StringBuffer whereForInside = new StringBuffer("");
		StringBuffer whereForOutside = new StringBuffer("");
		whereForInside.append(getSearchCondition());
		whereForInside.append(getRelationCondition());
		hsm.put("whereForInside", whereForInside);
		// Nothing is appended to the outside clause, so callers get an empty buffer under this
		// key.
		hsm.put("whereForOutside", whereForOutside);
		return hsm;
	}

	/**
	 * 
	 * <p>
	 * Description:取得用户检索条件
	 * 
	 * @return String
	 */
	public String getSearchCondition() throws Exception {
		StringBuffer whereno = new StringBuffer("");
		/**
		 * 检索所有实体
		 */
		EntityUtils.makeSearchCondition((Hashtable) data.get("searchCondition"), whereno);
		return whereno.toString();
	}

	/**
	 * 
	 * <p>
	 * Description:检索相关文件关系条件
	 * 
	 * @return String
	 */
	public String getRelationCondition() throws Exception {
		// All four keys must be present, since a missing one makes toString throw; a non-numeric
		// objectID makes parseInt throw.
		int id = Integer.parseInt(data.get("objectID").toString());
		String positionID = data.get("relationID").toString();
		String entityPropertyID = data.get("mainEntityInstanseID").toString();
		String isMainEntity = data.get("isMainEntity").toString();
		String whereno = "";
		if ((positionID == null) || (positionID.trim().length() == 0)) {
			return whereno;
		}
		Vector v = EntityRelationMappingUtil.getRelationInfo(dbm, positionID);
		if ((v == null) || (v.size() == 0)) {
			return whereno;
		}
		Hashtable h = (Hashtable) v.get(0);

		// The key is looked up upper-cased, as RELATIONTYPE; any type other than 1 goes to the
		// main-entity relation SQL in the else branch.
		if ("1".equals(h.get("relationType".toUpperCase()).toString())) {
			String propertyName = dao.getRalationPropertyName(positionID, dbm);
			if ((propertyName == null) || (propertyName.trim().length() == 0)) {
			} else {
				if ("0".equals(isMainEntity)) {
					whereno = " and "
							+ EntityRelationMappingUtil.getRelationEntitySQL(dbm, positionID,
									entityPropertyID, String.valueOf(id), propertyName);
				} else {
					try {
						if ((propertyName != null) && (propertyName.trim().length() != 0)) {
							String sql = "select " + propertyName + " from dpt_field";
							// Probe query that fails if the column is absent from dpt_field; the
							// failure is rethrown as a message asking to confirm the entity's new
							// property was republished.
							dbm.executeQueryString(sql);
						}
					} catch (Exception e) {
						throw new Exception("确认实体新特性是否已经重新发布");
					}
					if ((propertyName != null) && (propertyName.trim().length() != 0)) {
						// For example, property DEPT_TYPE with entityPropertyID " 42" gives " and
						// DEPT_TYPE=42"; parsing as a long rejects a non-numeric ID.
						whereno = " and " + propertyName.trim() + "=" + Long.parseLong(entityPropertyID.trim());
					}
				}

			}
		} else {
			whereno = " and "
					+ EntityRelationMappingUtil.getMainEntityRelationIDSql(dbm, positionID,
							entityPropertyID, "" + id, isMainEntity);
		}

		return whereno;
	}
}
