/*
 * Stores and reads entity filters, each a header row plus detail condition rows, in either the
 * live tables or the history tables depending on readHis. saveFilter writes the header (an insert
 * with a new id and the next sequence, or an update), then deletes and reinserts every condition,
 * and either runs the statements as one batch or hands them to the caller. Reads full-join the
 * filter table with userfilter rows whose userid is -1, so shared filters appear for an entity
 * even without a row of their own. getList and getListAsMap skip filters that ignore rejects and
 * can load conditions for each remaining one.
 */
package com.galnevia.process.system.workitem.dao;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.report.utils.CommonUtils;
import com.galnevia.process.system.workitem.beans.EntityFilterUtils;
import com.galnevia.process.system.workitem.vo.EntityFilter;
import com.galnevia.process.system.workitem.vo.FilterCondition;
import com.galnevia.process.workitem.tools.EntityFilterParser;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Hashtable;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;

public class EntityFilterDao {
	private DBManager dbm = null;
	/**
	 * Chooses the table pair used by every statement; it can be changed later through setReadHis,
	 * which affects only statements built after the change.
	 */
	private boolean readHis = false;

	public void setReadHis(boolean readHis) {
		this.readHis = readHis;
	}

	public String getFilterTable() {
		if (!readHis)
			return "filter_info";
		else
			return "filter_info_his";
	}

	public String getDetailTable() {
		if (!readHis)
			return "filter_detail";
		else
			return "filter_detail_his";
	}

	public EntityFilterDao(DBManager dbm, boolean readHis) {
		this.dbm = dbm;
		setReadHis(readHis);
	}

	public void saveFilter(EntityFilter filter, List<String> sqlList) throws Exception {
		List sqls = new ArrayList();
		String sql = null;
		// A filterId of 0 marks a new filter. The sequence continues from the entity's highest
		// value, so a maximum of 4 gives 5.
		if (filter.getFilterId() == 0) {
			UIDGenerator idgen = new UIDGenerator();
			filter.setFilterId((new Long(idgen.getNewID(this.dbm, "filter_info"))).intValue());
			filter.setSequence(getMaxSeq(filter.getEntityId()) + 1);

			// Only rows with sysType 2 can be removed by delete, so filters created here stay
			// deletable.
			filter.setSysType(2);

			String[] psf = CommonUtils.SQLUtils.concatFieldForInsert(entityFilterToFieldMap(filter), null, false);

			sql = "insert into " + getFilterTable() + "(" + psf[0] + ") values(" + psf[1] + ")";
		} else {
			// Keys, sequence and sysType are kept out of the update, so an update never moves a
			// filter; its order changes only through sort.
			String field = CommonUtils.SQLUtils.concatFieldForUpdate(entityFilterToFieldMap(filter),
					IGNOREFIELDS_UPDATE, false);
			sql = "update " + getFilterTable() + " set " + field + " where filterId=" + filter.getFilterId()
					+ " and entityId=" + filter.getEntityId();
		}

		sqls.add(sql);

		// This delete joins sqls, so it takes effect together with the inserts that follow it.
		sqls.add("delete from " + getDetailTable() + " where filterid=" + filter.getFilterId()
				+ " and entityid=" + filter.getEntityId());

		// The conditions take the filter's id after it is assigned, so those of a new filter point
		// at the generated id.
		int fieldSize = filter.getFilterConditions().size();
		for (int i = 0; i < fieldSize; i++) {
			((FilterCondition) filter.getFilterConditions().get(i)).setFilterId(filter.getFilterId());
			insertFilterCondition((FilterCondition) filter.getFilterConditions().get(i), sqls);
		}

		// With a caller's list nothing runs here, and the caller must execute the statements in
		// the order added so the delete comes before the inserts.
		if (sqlList == null)
			this.dbm.executeBatch(sqls);
		else
			sqlList.addAll(sqls);
	}

	/**
	 * saveFilter always passes a list; with null each insert is run on its own at once.
	 */
	private void insertFilterCondition(FilterCondition filter, List<String> sqlList) throws Exception {
		String[] psf = CommonUtils.SQLUtils.concatFieldForInsert(filterConditionToFieldMap(filter), null, false);
		String sql = "insert into " + getDetailTable() + "(" + psf[0] + ") values(" + psf[1] + ")";

		if (sqlList == null)
			this.dbm.update(sql);
		else
			sqlList.add(sql);
	}

	public EntityFilter getById(int filterId, int enityId) throws Exception {
		// The full join returns shared userfilter rows that have no local row, filling in systype
		// 1, sequence 0 and an empty description, while entityId is the argument as a literal.
		String sql = "select     nvl(a.filterid, b.filterid) filterid,    " + enityId + " entityId,"
				+ "    nvl(a.filtername, b.filtername) filtername," + "    nvl(a.description, '') description,"
				+ "    nvl(a.systype, " + 1 + ") systype," + "    nvl(a.sequence, 0) sequence" + " from "
				+ getFilterTable() + " a" + " full join userfilter b on a.filterid = b.filterid and b.userid=-1"
				+ " and a.entityid=" + enityId + " where (a.filterid=" + filterId + " and a.entityid=" + enityId
				+ ") or b.filterid=" + filterId;

		Hashtable h = this.dbm.executeQueryHashtable(sql);

		// An empty result gives no filter, and null is returned without loading conditions.
		EntityFilter ef = readEntityFilter(h);
		if (ef == null)
			return null;

		loadFieldConditions(ef);
		return ef;
	}

	public void delete(int[] filterId, int enityId) throws Exception {
		// Only sysType 2 rows are removed, so shared filters copied in by sort (sysType 1) stay,
		// and the detail rows are left as they are.
		String sql = "delete from " + getFilterTable() + " where entityId=" + enityId + " and filterId in("
				+ CommonUtils.StringUtil.concatSequence(filterId, ",") + ") and systype=" + 2;

		this.dbm.delete(sql);
	}

	public List<EntityFilter> getList(int entityId, boolean withConditions) throws Exception {
		List filters = new ArrayList();
		// Rows arrive ordered by sequence and then filterid, and both the list and the map keep
		// that order.
		Vector v = listAsVector(entityId);
		int size = v.size();
		for (int i = 0; i < size; i++) {
			EntityFilter f = readEntityFilter((Hashtable) v.get(i));

			if (!ignore(f)) {
				if (withConditions)
					loadFieldConditions(f);

				filters.add(f);
			}
		}

		return filters;
	}

	public LinkedHashMap<Integer, EntityFilter> getListAsMap(int entityId, boolean withConditions) throws Exception {
		LinkedHashMap map = new LinkedHashMap();
		Vector v = listAsVector(entityId);
		int size = v.size();
		for (int i = 0; i < size; i++) {
			EntityFilter f = readEntityFilter((Hashtable) v.get(i));

			if (!ignore(f)) {
				if (withConditions)
					loadFieldConditions(f);

				map.put(f.getFilterId(), f);
			}
		}

		return map;
	}

	// system filters of simple objects that the parser rejects are skipped
	private boolean ignore(EntityFilter f) {
		// Only filters of simple-object entities with ids below 1000000 are sent to the parser,
		// and a result of 2 drops the filter.
		if (EntityUtils.isSimpleObject(f.getEntityId()) && f.getFilterId() < 1000000) {
			new EntityFilterParser();
			if (EntityFilterParser.parseFilter(f.getFilterId(), f.getEntityId()) == 2)
				return true;
		}
		return false;
	}

	private Vector<Hashtable<String, String>> listAsVector(int entityId) throws Exception {
		Integer objType = EntityFilterUtils.mapToObjectType(entityId);

		List sqls = new ArrayList();

		String sql = "select     nvl(a.filterid, b.filterid) filterid,    " + entityId + " entityId,"
				+ "    nvl(a.filtername, b.filtername) filtername," + "    nvl(a.description, '') description,"
				+ "    nvl(a.systype, " + 1 + ") systype," + "    nvl(a.sequence, 0) sequence" + " from "
				+ getFilterTable() + " a" + " full join userfilter b on a.filterid = b.filterid and b.userid=-1"
				+ " and a.entityid=" + entityId + " where a.entityid=" + entityId + " or (b.objecttype="
				+ ((objType == null) ? -999 : objType.intValue()) + " and b.userid = -1)" + " order by sequence, filterid";

		return this.dbm.executeQueryVector3(sql);
	}

	public void loadFieldConditions(EntityFilter ef) throws Exception {
		// readEntityFilterCondition does not read the entity id, so each condition takes it from
		// the filter.
		String sql = "select * from " + getDetailTable() + " where filterId=" + ef.getFilterId() + " and entityId="
				+ ef.getEntityId();

		Vector v = this.dbm.executeQueryVector3(sql);

		int size = v.size();
		for (int i = 0; i < size; i++) {
			FilterCondition fc = readEntityFilterCondition((Hashtable) v.get(i));
			fc.setEntityId(ef.getEntityId());
			ef.addFieldCondition(fc);
		}
	}

	/**
	 * The position in the array becomes the sequence: with [7, 3], filter 7 gets 1 and filter 3
	 * gets 2. A shared filter without a local row is copied from userfilter with sysType 1. The
	 * existence checks run at once while the writes wait for one batch.
	 */
	public void sort(int[] filterIds, int entityId) throws Exception {
		List sqls = new ArrayList();

		int size = filterIds.length;
		for (int i = 0; i < size; i++) {
			if (this.dbm.executeQueryInt("select count(1) from " + getFilterTable() + " where filterId="
					+ filterIds[i] + " and entityId=" + entityId) == 0) {
				sqls.add("insert into " + getFilterTable()
						+ "(filterid, entityId, filtername, description, systype, sequence) (select filterid, "
						+ entityId + ", filtername, '', " + 1 + ", " + (i + 1) + " from userfilter"
						+ " where filterid=" + filterIds[i] + " and userid=-1)");
			} else {
				sqls.add("update " + getFilterTable() + " set sequence=" + (i + 1) + " where filterId=" + filterIds[i]
						+ " and entityId=" + entityId);
			}
		}

		this.dbm.executeBatch(sqls);
	}

	private FilterCondition readEntityFilterCondition(Hashtable<String, String> h) {
		FilterCondition filter = null;

		// An empty row gives null rather than an empty condition.
		if ((h == null) || (h.size() == 0)) {
			return filter;
		}

		filter = new FilterCondition();
		filter.setFilterId(MapUtils.getInteger(h, "FILTERID"));
		filter.setFieldName(MapUtils.getString(h, "FIELDNAME"));
		filter.setFieldType(MapUtils.getInteger(h, "FIELDTYPE"));
		filter.setFieldValue(MapUtils.getString(h, "FIELDVALUE"));
		filter.setJsonValue(MapUtils.getString(h, "JSONVALUE"));

		return filter;
	}

	private EntityFilter readEntityFilter(Hashtable<String, String> h) {
		EntityFilter filter = null;

		if ((h == null) || (h.size() == 0)) {
			return filter;
		}

		filter = new EntityFilter();
		filter.setFilterId(MapUtils.getInteger(h, "FILTERID"));
		filter.setEntityId(MapUtils.getInteger(h, "ENTITYID"));
		filter.setFilterName(MapUtils.getString(h, "FILTERNAME"));
		// A missing description becomes an empty string and a missing sequence becomes 0.
		filter.setDescription(MapUtils.getString(h, "DESCRIPTION", ""));
		filter.setSysType(MapUtils.getInteger(h, "SYSTYPE"));
		filter.setSequence(MapUtils.getInteger(h, "SEQUENCE", Integer.valueOf(0)));

		return filter;
	}

	private Map<String, Object> filterConditionToFieldMap(FilterCondition filter) {
		Map fields = new LinkedHashMap();
		// Ids go in as unquoted numbers, while text values, fieldType included, are wrapped in
		// quotes after their inner quotes are doubled.
		fields.put("filterId", Integer.valueOf(filter.getFilterId()));
		fields.put("entityId", Integer.valueOf(filter.getEntityId()));
		fields.put("fieldName", "'" + quoteText(filter.getFieldName()) + "'");

		fields.put("fieldType", "'" + filter.getFieldType() + "'");

		fields.put("fieldValue", "'" + quoteText(filter.getFieldValue()) + "'");
		fields.put("jsonValue", "'" + quoteText(filter.getJsonValue()) + "'");

		return fields;
	}

	private Map<String, Object> entityFilterToFieldMap(EntityFilter filter) {
		Map fields = new LinkedHashMap();
		fields.put("filterId", Integer.valueOf(filter.getFilterId()));
		fields.put("entityId", Integer.valueOf(filter.getEntityId()));
		fields.put("filterName", "'" + quoteText(filter.getFilterName()) + "'");

		fields.put("description", "'" + quoteText(filter.getDescription()) + "'");

		// The keys of this map are the names that IGNOREFIELDS_UPDATE removes on update, so
		// renaming one here requires the same change there.
		fields.put("sequence", Integer.valueOf(filter.getSequence()));
		fields.put("sysType", Integer.valueOf(filter.getSysType()));

		return fields;
	}

	/**
	 * Doubles single quotes for SQL literals, e.g. it's becomes it''s. A null value is written as
	 * an empty literal.
	 */
	private static String quoteText(Object value) {
		if (value == null)
			return "";
		return String.valueOf(value).replace("'", "''");
	}

	private int getMaxSeq(int entityId) throws Exception {
		// The highest sequence is read from the table chosen by readHis, so live and history
		// filters are numbered apart.
		String sql = "select max(sequence) from " + getFilterTable() + " where entityid=" + entityId;

		return this.dbm.executeQueryInt(sql);
	}

	/**
	 * Entries must match the keys of entityFilterToFieldMap exactly, including case, for
	 * concatFieldForUpdate to leave those columns out.
	 */
	private static final Set<String> IGNOREFIELDS_UPDATE = new HashSet();

	static {
		IGNOREFIELDS_UPDATE.add("filterId");
		IGNOREFIELDS_UPDATE.add("sequence");
		IGNOREFIELDS_UPDATE.add("entityId");
		IGNOREFIELDS_UPDATE.add("sysType");
	}
}
