/*
 * Stores and reads how an entity relation regulates its data: the regulation type and class on the
 * relation row, and the rows mapping source fields to destination fields for the main or related
 * side. It also loads mappable fields with their metadata and select-list entries. Each method
 * takes its DBManager from the caller; ids go through toNumber and text through quoteText before
 * they are joined into SQL. On failure a method prints and logs the error, adding the SQL where it
 * is known, then throws a new Exception that carries only the message.
 */
package com.galnevia.process.system.workitem.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.system.workitem.vo.EntityFieldVOForRelationMapping;
import com.galnevia.process.system.workitem.vo.EntityRelationMappingVO;
import com.galnevia.process.system.workitem.vo.FieldSelectVO;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class EntityRelRegulationMappingDAO {
	private static ILogger log = LoggerManager.getInstance().create(EntityRelRegulationMappingDAO.class.getName());

	/**
	 * The lookup of existing mapping rows runs at once; all writes are collected and run as a
	 * single batch at the end.
	 */
	public void saveEntityRelMapping(DBManager dbm, EntityRelationMappingVO evo) throws Exception {
		List sqlList = new ArrayList();
		try {
			String sql = "";

			// A value that is not a number makes toNumber throw before any statement is built; the
			// catch below logs that and throws it again.
			String relationId = toNumber(evo.getRelationID());
			String regType = toNumber(evo.getRegtype());
			String isMainEntity = toNumber(evo.getIsMainEntity());

			// isMainEntity "1" selects the M-prefixed columns, and any other value the R-prefixed
			// ones. regtype "1" clears the class to '', while any other regtype stores regclass.
			// The tests compare raw strings, so " 1" takes the other branch even though toNumber
			// would accept it.
			if ("1".equals(evo.getIsMainEntity())) {
				if ("1".equals(evo.getRegtype())) {
					sql = "update entity_rel_entityrelation set MENTITYDATAREGUTYPE=" + regType + ","
							+ "MENTITYDATAREGUCLASS='' where relationid=" + relationId;

					log.info("[sql:]" + sql);
					sqlList.add(sql);
				} else {
					sql = "update entity_rel_entityrelation set MENTITYDATAREGUTYPE=" + regType + ","
							+ "MENTITYDATAREGUCLASS='" + quoteText(evo.getRegclass()) + "' where relationid=" + relationId;

					log.info("[sql:]" + sql);
					sqlList.add(sql);
				}
			} else if ("1".equals(evo.getRegtype())) {
				sql = "update entity_rel_entityrelation set RENTITYDATAREGUTYPE=" + regType + ","
						+ "RENTITYDATAREGUCLASS='' where relationid=" + relationId;

				log.info("[sql:]" + sql);
				sqlList.add(sql);
			} else {
				sql = "update entity_rel_entityrelation set RENTITYDATAREGUTYPE=" + regType + ","
						+ "RENTITYDATAREGUCLASS='" + quoteText(evo.getRegclass()) + "' where relationid=" + relationId;

				log.info("[sql:]" + sql);
				sqlList.add(sql);
			}

			// regtype "0" deletes every mapping row for this relation and side. Any other regtype
			// inserts or updates rows, depending on whether that side already has some.
			if ("0".equals(evo.getRegtype())) {
				sql = "delete from entity_rel_regulationmapping where relationid = " + relationId
						+ " and ismainentity = " + isMainEntity;
				sqlList.add(sql);
			} else {
				Vector vec = dbm.executeQueryVector3("select * from entity_rel_regulationmapping where relationid = "
						+ relationId + " and ismainentity = " + isMainEntity);

				// Pairs are inserted only when the side has no rows. The four arrays are read by
				// the same index up to the length of the destination-name array, so the others
				// must be at least as long.
				if ((vec == null) || (vec.size() == 0)) {
					if ((evo.getDesEntityFieldName() != null) && (evo.getDesEntityFieldName().length != 0)) {
						for (int i = 0; i < evo.getDesEntityFieldName().length; i++) {
							sql = "insert into entity_rel_regulationMapping (relationid,Srcentityfieldname,Srcentityfielddatatype,Desentityfieldname, Desentityfielddatatype,Ismainentity) values ("
									+ relationId + ",'" + quoteText(evo.getSrcEntityFieldName()[i]) + "','"
									+ quoteText(evo.getSrcEntityFieldDataType()[i]) + "','" + quoteText(evo.getDesEntityFieldName()[i])
									+ "','" + quoteText(evo.getDesEntityFieldDataType()[i]) + "'," + isMainEntity + ")";

							sqlList.add(sql);
						}
					}
				} else if ((evo.getDesEntityFieldName() != null) && (evo.getDesEntityFieldName().length != 0)) {
					// Rows are matched on destination field name, so once a side has rows, a pair
					// whose destination has no row changes nothing and is not added.
					for (int i = 0; i < evo.getDesEntityFieldName().length; i++) {
						sql = "update entity_rel_regulationMapping set Srcentityfieldname='"
								+ quoteText(evo.getSrcEntityFieldName()[i]) + "',Srcentityfielddatatype='"
								+ quoteText(evo.getSrcEntityFieldDataType()[i]) + "',Desentityfieldname='"
								+ quoteText(evo.getDesEntityFieldName()[i]) + "',Desentityfielddatatype='"
								+ quoteText(evo.getDesEntityFieldDataType()[i]) + "' " + "where relationid=" + relationId
								+ " and Ismainentity=" + isMainEntity + " and Desentityfieldname='"
								+ quoteText(evo.getDesEntityFieldName()[i]) + "'";

						sqlList.add(sql);
					}

				}

			}

			dbm.executeBatch(sqlList);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("saveEntityRelMapping() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Returns every column of the matching relation rows. A null result becomes an empty Vector,
	 * so callers can always iterate.
	 */
	public Vector getEntityRelVector(DBManager dbm, EntityRelationMappingVO evo) throws Exception {
		Vector vec = new Vector();

		String sql = "";
		try {
			sql = "select * from entity_rel_entityrelation where relationid=" + toNumber(evo.getRelationID());
			vec = dbm.executeQueryVector3(sql);

			if (vec == null) {
				vec = new Vector();
			}

			return vec;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityRelRegTypeVector() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
							+ sql);

			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Returns the mapping rows for one side of a relation, or an empty Vector when the query gives
	 * null.
	 */
	public Vector getEntityRelRegulationMappingVector(String relationID, String isMainEntityID, DBManager dbm)
			throws Exception {
		Vector vec = new Vector();

		String sql = "";
		try {
			sql = "select * from entity_rel_regulationMapping where relationid=" + toNumber(relationID) + " and ismainentity="
					+ toNumber(isMainEntityID);
			vec = dbm.executeQueryVector3(sql);

			if (vec == null) {
				vec = new Vector();
			}

			return vec;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityRelRegulationMappingVector() [message]:" + e.getMessage() + " [String]:" + e.toString()
							+ " [sql]:" + sql);

			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Because the WHERE clause tests columns of f, field_type rows that have no matching
	 * field_info row drop out. Only mappable fields with systype 0 or 1 remain.
	 */
	public List getEntityFieldListSys(DBManager dbm, String entityID) throws Exception {
		List dataList = new ArrayList();

		String sql = "select f.* from field_type t left join field_info f on f.entityid=t.entityid and f.name=t.name where t.mapable=1 and f.systype in (0,1) and f.entityid="
				+ toNumber(entityID);
		try {
			// The lower-case variant makes the keys match the lower-case names read in
			// convertHasToEntityVO.
			Vector vec = dbm.executeQueryVector3LowerCase(sql);
			dataList = convertVectorToList(dbm, vec);

			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getEntityFieldList() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:"
							+ sql);

			throw new Exception(e.getMessage());
		}
	}

	private List convertVectorToList(DBManager dbm, Vector vec) throws Exception {
		List<EntityFieldVOForRelationMapping> list = new ArrayList();
		for (Iterator it = vec.iterator(); it.hasNext();) {
			Hashtable hs = (Hashtable) it.next();
			EntityFieldVOForRelationMapping field = convertHasToEntityVO(dbm, hs);
			list.add(field);
		}
		return list;
	}

	private EntityFieldVOForRelationMapping convertHasToEntityVO(DBManager dbm, Hashtable vec) throws Exception {
		// toString() throws NullPointerException if any of these columns is missing or null, so
		// every row needs them.
		String entityid = vec.get("entityid").toString();
		String fieldname = vec.get("name").toString();
		EntityFieldVOForRelationMapping fieldvo = new EntityFieldVOForRelationMapping();
		fieldvo.setEntityID(vec.get("entityid").toString());
		fieldvo.setFieldName(vec.get("name").toString());
		fieldvo.setDisplayName(vec.get("displayname").toString());
		fieldvo.setDescription(vec.get("description").toString());
		fieldvo.setSysType(vec.get("systype").toString());
		// Each field costs five single-value queries and one select-list query, plus one default
		// query per list entry. Ten fields with three entries each come to 10 × 6 + 30 = 90
		// queries. Each int is turned into text by appending "".
		fieldvo.setSearchable(getSearchable(dbm, entityid, fieldname) + "");
		fieldvo.setRequestLevel(getRequestLevel(dbm, entityid, fieldname) + "");
		fieldvo.setDataType(getDataType(dbm, entityid, fieldname) + "");
		fieldvo.setDisplayRownum(getDisplayRowNum(dbm, entityid, fieldname) + "");
		fieldvo.setDefaultVal(getDefaultVal(dbm, entityid, fieldname) + "");
		fieldvo.setFieldSelectList(getFieldSelectList(dbm, entityid, fieldname));

		return fieldvo;
	}

	/**
	 * The result comes from executeQueryInt on field_sel; a query failure is logged with its SQL
	 * and thrown again.
	 */
	public int getSearchable(DBManager dbm, String entityID, String fieldName) throws Exception {
		int searchable = -1;
		String sql = "select fs.searchable from field_sel fs where fs.entityid=" + toNumber(entityID)
				+ " and fs.name='" + quoteText(fieldName) + "'";
		try {
			searchable = dbm.executeQueryInt(sql);
			return searchable;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(
					"getSearchable() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);

			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Reads reqlevel from field_dsp, not from field_type like the next three lookups.
	 */
	public int getRequestLevel(DBManager dbm, String entityID, String fieldName) throws Exception {
		int requestlevel = -1;
		String sql = "select fd.reqlevel from field_dsp fd where fd.entityid=" + toNumber(entityID)
				+ " and fd.name='" + quoteText(fieldName) + "'";
		try {
			requestlevel = dbm.executeQueryInt(sql);
			return requestlevel;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(
					"getRequestLevel() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);

			throw new Exception(e.getMessage());
		}
	}

	public int getDataType(DBManager dbm, String entityID, String fieldName) throws Exception {
		int datatype = -1;
		String sql = "select ft.datatype from field_type ft where ft.entityid=" + toNumber(entityID)
				+ " and ft.name='" + quoteText(fieldName) + "'";
		try {
			datatype = dbm.executeQueryInt(sql);
			return datatype;
		} catch (Exception e) {
			e.printStackTrace();
			log.error(
					"getDataType() [message]:" + e.getMessage() + " [String]:" + e.toString() + " [sql]:" + sql);

			throw new Exception(e.getMessage());
		}
	}

	public int getDisplayRowNum(DBManager dbm, String entityID, String fieldName) throws Exception {
		int dsprownum = -1;
		String sql = "select ft.dsprownum from field_type ft where ft.entityid=" + toNumber(entityID)
				+ " and ft.name='" + quoteText(fieldName) + "'";
		try {
			dsprownum = dbm.executeQueryInt(sql);
			return dsprownum;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getDisplayRowNum() [message]:" + e.getMessage() + " [String]:" + e.toString()
							+ " [sql]:" + sql);

			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Reads the defintval column of field_type for the field.
	 */
	public int getDefaultVal(DBManager dbm, String entityID, String fieldName) throws Exception {
		int defaultval = -1;
		String sql = "select ft.defintval from field_type ft where ft.entityid=" + toNumber(entityID)
				+ " and ft.name='" + quoteText(fieldName) + "'";
		try {
			defaultval = dbm.executeQueryInt(sql);
			return defaultval;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getDefaultVal() [message]:" + e.getMessage() + " [String]:" + e.toString()
							+ " [sql]:" + sql);

			throw new Exception(e.getMessage());
		}
	}

	/**
	 * Loads the field's select-list entries from field_list and turns each into a FieldSelectVO.
	 */
	public List getFieldSelectList(DBManager dbm, String entityID, String fieldName) throws Exception {
		List dataList = new ArrayList();

		String sql = "select fl.* from field_list fl where fl.entityid=" + toNumber(entityID) + " and fl.name='" + quoteText(fieldName) + "'";
		try {
			Vector vec = dbm.executeQueryVector3LowerCase(sql);
			dataList = convertVectorToList1(dbm, vec);

			return dataList;
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getFieldSelectList() [message]:" + e.getMessage() + " [String]:" + e.toString()
							+ " [sql]:" + sql);

			throw new Exception(e.getMessage());
		}
	}

	private List convertVectorToList1(DBManager dbm, Vector vec) throws Exception {
		List<FieldSelectVO> list = new ArrayList();
		for (Iterator it = vec.iterator(); it.hasNext();) {
			Hashtable hs = (Hashtable) it.next();
			FieldSelectVO field = convertHasToEntityVO1(dbm, hs);
			list.add(field);
		}
		return list;
	}

	private FieldSelectVO convertHasToEntityVO1(DBManager dbm, Hashtable vec) throws Exception {
		FieldSelectVO fieldvo = new FieldSelectVO();
		fieldvo.setEntityID(vec.get("entityid").toString());
		fieldvo.setFieldName(vec.get("name").toString());
		// Copies intval and dspval as the entry's input and display values; a null in either
		// throws NullPointerException.
		fieldvo.setInputVal(vec.get("intval").toString());
		fieldvo.setDisplayVal(vec.get("dspval").toString());
		// Uses the field's default, not the entry's own, so every entry of one field gets the same
		// value.
		fieldvo.setDefaultVal(getDefaultVal(dbm, vec.get("entityid").toString(), vec.get("name").toString()) + "");
		return fieldvo;
	}

	/**
	 * Doubles single quotes so the value stays inside its SQL literal. A null value becomes the
	 * text "null".
	 */
	private static String quoteText(Object value) {
		return String.valueOf(value).replace("'", "''");
	}

	/**
	 * Trims and parses as a long, so " 42 " gives "42" and "4a" throws NumberFormatException. A
	 * null value gives the SQL word null, and a comparison such as relationid=null matches no row.
	 */
	private static String toNumber(Object value) {
		if (value == null)
			return "null";
		return String.valueOf(Long.parseLong(value.toString().trim()));
	}
}
