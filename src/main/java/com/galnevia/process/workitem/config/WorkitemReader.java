/*
 * Builds a WorkItem holding one entity's full configuration by querying configuration tables whose
 * names end in the postfix field: "_his" (history tables) by default, or "" (current tables) once
 * preview has run. read resets the shared item and entityid fields, then calls the loaders in a
 * fixed order. Later loaders look up objects added by earlier ones: fields by name, forms by name,
 * sections by SECNAME. A row whose parent cannot be found is skipped without error. Most loaders
 * build SQL by appending the postfix and the entity id, and read rows as Hashtables keyed by
 * upper-case column names.
 */
package com.galnevia.process.workitem.config;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.process.share.bean.SysFieldsType;
import com.galnevia.process.system.workitem.dao.EntityFilterDao;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormEvent;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;


/**
 * 从工作项配置表中读取工作项配置信息 可以读取当前配置信息,也可读取历史记录信息
 * 
 */
public class WorkitemReader {

	/**
	 * Connection helper passed to the constructor; every query and the filter DAO go through it.
	 */
	private DBManager dbm;

	/**
	 * WorkItem under construction; replaced at the start of each read and filled step by step by
	 * the private loaders.
	 */
	private WorkItem item;

	/**
	 * Entity being loaded; set by read and appended into the where clause of each SQL loader.
	 */
	private int entityid;

	/**
	 * Table-name suffix shared by all loaders. "_his" selects history tables, "" selects current
	 * ones. It also decides whether HISVER is read and whether the filter DAO reads history.
	 */
	private String postfix = "_his";

	public WorkitemReader(DBManager cdbm) {
		dbm = cdbm;
	}

	/**
	 * 读取指定实体的工作项配置
	 * 
	 * @return 工作项配置, 实体不存在时返回null
	 * @throws SQLException
	 * @throws Exception
	 */
	protected WorkItem read(int ientityid) throws SQLException, Exception {
		// Both fields are overwritten here so the loaders below see this entity and a fresh, empty
		// WorkItem.
		this.entityid = ientityid;
		item = new WorkItem(); // 创建实体对象

		// getEntityInfo returns false when its three-table join yields no rows; then no other
		// table is queried and the caller gets null.
		if (!getEntityInfo())
			return null;
		// Order matters: fields must exist before list values and form fields look them up, and
		// forms must exist before events, sections, form fields and stat forms attach to them.
		getFieldInfo();
		getFieldListInfo();
		getFormInfo();
		getFormEventInfo();
		getFormSectionInfo();
		getFormFieldInfo();
		getFormFieldEventInfo();
		getViewInfo();
		getViewFieldInfo();
		getStatFormInfo();
		getFilterInfo();
		// Called only after all loaders succeed; an exception from any loader skips it.
		SysFieldsType.resetComplateFlag(ientityid);

		return item;
	}

	private boolean getFilterInfo() throws Exception {
		// Filters come through EntityFilterDao instead of inline SQL; setReadHis is true only
		// while postfix is "_his".
		EntityFilterDao dao = new EntityFilterDao(dbm, true);
		dao.setReadHis(postfix.equals("_his"));
		item.setFilterList(dao.getListAsMap(entityid, false));
		return true;
	}

	/**
	 * 预览查看
	 * @param ientityid
	 * @return
	 * @throws SQLException
	 * @throws Exception
	 */
	public WorkItem preview(int ientityid) throws SQLException, Exception {
		// The postfix change is not undone, so later read calls on this same instance also read
		// the current tables.
		postfix = "";

		WorkItem workItem = this.read(ientityid);

		return workItem;
	}

	private boolean getEntityInfo() throws SQLException, Exception {
		Hashtable hashtable;
		Vector vec;
		String sql;

		// Inner join of entity_info, entity_stat and entity_table, so an entity missing from any
		// one of them produces no rows and read returns null.
		sql = "select a.*,b.openstat,t.maintable,t.fldtable from entity_info"
				+ postfix + " a, entity_stat" + postfix + " b, entity_table t "
				+ " where a.entityid=" + this.entityid
				+ " and b.entityid = a.entityid"
				+ " and t.entityid=a.entityid ";

		vec = dbm.executeQueryVector3(sql);

		if (vec.size() == 0) {
			return false;
		}

		// If the join returns several rows, each pass overwrites the same item properties, so the
		// last row's values remain.
		Enumeration enums = vec.elements(); // 如果为空的话,Miss Exception,可不
		// 加判断

		while (enums.hasMoreElements()) {
			hashtable = (Hashtable) enums.nextElement();

			// get(...).toString() needs a non-null value for each column; only CODECLASS, read
			// through MapUtils.getString, falls back to null when absent.
			item.setEntityid(Integer.parseInt(hashtable.get("ENTITYID")
					.toString()));
			item.setEtype(Integer.parseInt(hashtable.get("ETYPE").toString()));
			item.setName(hashtable.get("NAME").toString());
			item.setDescription(hashtable.get("DESCRIPTION").toString());
			item.setDisplayname(hashtable.get("DISPLAYNAME").toString());
			item.setSystype(Integer.parseInt(hashtable.get("SYSTYPE")
					.toString()));
			item.setSequencekey(Integer.parseInt(hashtable.get("SEQUENCEKEY")
					.toString()));
			item.setAutoCode(Integer.parseInt(hashtable.get("AUTOCODE")
					.toString()));
			item.setCodePrefix(hashtable.get("CODEPREFIX").toString());
			item.setSysTableName(hashtable.get("MAINTABLE").toString());
			item.setFldTableName(hashtable.get("FLDTABLE").toString());
			item.setCodeClass(MapUtils.getString(hashtable, "CODECLASS", null));

			// Only history tables carry HISVER; a preview of current tables marks the item with
			// -1.
			if (this.postfix.equalsIgnoreCase("_his")) {
				item.hisver = Long.parseLong(hashtable.get("HISVER").toString());
			} else {
				item.hisver = -1;
			}

			item.getStat().setOpenStat(
					Integer.parseInt(hashtable.get("OPENSTAT").toString()));
		}

		return true;
	}

	private void getFieldInfo() throws SQLException, Exception {

		String sql;
		Vector vec;

		// Left joins keep every field_info row even without sel, dsp or type rows, and nvl
		// supplies defaults. For example, a field with no field_type row gets datatype 0,
		// dsprownum 1, defintval 0 and its createdate as modifydate. The outer join with
		// entity_rel_entityrelation (relationtype 1) adds relEntityid for fields that reference
		// another entity.
		sql = "select main.*, rel.mentityid relEntityid from ( select a.*,b.searchable, nvl(d.reqlevel,1) reqlevel, "
				+ "nvl(t.datatype,0) datatype,"
				+ "nvl(t.dsprownum,1) dsprownum,"
				+ "nvl(t.defintval,0) defintval,"
				+ "nvl(t.modifydate,a.createdate) modifydate"
				+ " from field_info"
				+ postfix
				+ " a left join field_sel"
				+ postfix
				+ " b on b.entityid = a.entityid and b.name = a.name left join field_dsp"
				+ postfix
				+ " d on d.entityid = a.entityid and d.name = a.name left join field_type"
				+ postfix
				+ " t on t.entityid = a.entityid and t.name = a.name where a.entityid="
				+ this.entityid + " ) main " + " left join entity_rel_entityrelation rel" 
				+ " on main.entityid = rel.rentityid and main.name = rel.rpropname and rel.relationtype=1";

		vec = dbm.executeQueryVector3(sql);

		Enumeration enums = vec.elements();

		while (enums.hasMoreElements()) {

			Hashtable hashtable = (Hashtable) enums.nextElement();

			WorkitemField field = new WorkitemField();

			field.setEntityid(Integer.parseInt(hashtable.get("ENTITYID")
					.toString()));
			field.setName(hashtable.get("NAME").toString());
			field.setDescription(hashtable.get("DESCRIPTION").toString());
			field.setDisplayName(hashtable.get("DISPLAYNAME").toString());
			field.setSystype(Integer.parseInt(hashtable.get("SYSTYPE")
					.toString()));
			// CREATEDATE arrives as a string; DateUtil parses it and getTime stores epoch
			// milliseconds.
			field.setCrtdate(DateUtil.convertStringToDate(
					hashtable.get("CREATEDATE").toString()).getTime());

			field.getSel().setSearchable(
					Integer.parseInt(hashtable.get("SEARCHABLE").toString()));

			field.getDsp().setReqlevel(
					Integer.parseInt(hashtable.get("REQLEVEL").toString()));

			WorkitemFieldType ft = field.getType();
			ft.setDatatype(Integer
					.parseInt(hashtable.get("DATATYPE").toString()));
			ft.setRownum(Integer.parseInt(hashtable.get("DSPROWNUM").toString()));
			ft.setDefintval(Integer.parseInt(hashtable.get("DEFINTVAL")
					.toString()));
			ft.setModifydate(DateUtil.convertStringToDate(
					hashtable.get("MODIFYDATE").toString()).getTime());
			// -1 marks a field with no matching relation row from the outer join.
			ft.setRelateEntityId(MapUtils.getInteger(hashtable, "RELENTITYID", -1));
			
			// 增加字段
			item.addField(field.getName(), field);
		}
	}

	private void getFieldListInfo() throws SQLException, Exception {

		String sql;
		Vector vec;

		// Ordered by name then intval, so each field's list values are added in ascending integer
		// order, e.g. 1 before 2 before 10.
		sql = "select a.* from field_list" + postfix + " a where a.entityid="
				+ this.entityid + " order by a.entityid, a.name, a.intval";
		vec = dbm.executeQueryVector3(sql);

		Enumeration enums = vec.elements();
		while (enums.hasMoreElements()) {
			Hashtable hashtable = (Hashtable) enums.nextElement();
			WorkitemField field = item.getField(hashtable.get("NAME")
					.toString());
			// List rows for a name that getFieldInfo did not load are ignored.
			if (field != null) {
				int val = Integer.parseInt(hashtable.get("INTVAL").toString());
				String dspVal = hashtable.get("DSPVAL").toString();
				field.getType().addListVal(val, dspVal);
			}
		}
	}

	private void getFormInfo() throws SQLException, Exception {

		String sql;
		Vector vec;

		// Forms are keyed by NAME; every later form loader finds its form again by that name.
		sql = "select a.* from form_info" + postfix
				+ " a where a.entityid=" + this.entityid;
		vec = dbm.executeQueryVector3(sql);

		Enumeration enums = vec.elements(); // 如果为空的话,Miss Exception,可不
		// 加判断

		while (enums.hasMoreElements()) {

			Hashtable hashtable = (Hashtable) enums.nextElement();

			WorkitemForm form = new WorkitemForm();

			form.setName(hashtable.get("NAME").toString());
			form.setDescription(hashtable.get("DESCRIPTION").toString());
			form.setDisplayName(hashtable.get("DISPLAYNAME").toString());
			form.setSystype(Integer.parseInt(hashtable.get("SYSTYPE")
					.toString()));

			// 用表单名作为key
			item.addForm(form.getName(), form);
		}
	}

	private void getFormEventInfo() throws SQLException, Exception {
		// 获取表单事件
		String sql = "select a.* from form_event" + postfix
				+ " a where a.entityid=" + this.entityid;
		Vector vec = dbm.executeQueryVector3(sql);

		Enumeration enums = vec.elements(); // 如果为空的话,Miss Exception,可不
		// 加判断

		while (enums.hasMoreElements()) {
			Hashtable hashtable = (Hashtable) enums.nextElement();

			// Events attach only to forms already loaded by getFormInfo and are keyed by the event
			// id as text, e.g. eventid 3 gives key "3".
			WorkitemForm form = item.getForm(hashtable.get("NAME").toString(),
					false);
			if (form != null) {
				WorkitemFormEvent event = new WorkitemFormEvent();
				event.setName(hashtable.get("NAME").toString());
				event.setEventinfo(hashtable.get("EVENTINFO").toString());
				event.setEventid(Integer.parseInt(hashtable.get("EVENTID")
						.toString()));
				event.setOpenstat(Integer.parseInt(hashtable.get("OPENSTAT")
						.toString()));

				form.addEvent(String.valueOf(event.getEventid()), event);
			}
		}
	}

	private void getFormSectionInfo() throws SQLException, Exception {

		String sql;
		Vector vec;

		// Rows are ordered by form name then sequencekey, so each form receives its sections
		// through addSection in sequencekey order.
		sql = "select a.* from form_section" + postfix
				+ " a where a.entityid=" + this.entityid
				+ " order by name, sequencekey";
		vec = dbm.executeQueryVector3(sql);

		Enumeration enums = vec.elements();

		while (enums.hasMoreElements()) {

			Hashtable hashtable = (Hashtable) enums.nextElement();

			WorkitemForm form = item.getForm(hashtable.get("NAME").toString(),
					false);
			if (form != null) {
				// 创建表单段
				WorkitemFormSection formSection = new WorkitemFormSection();
				// NAME holds the form name; the section's own name is in SECNAME, which form
				// fields and field events later match against.
				formSection.setName(hashtable.get("SECNAME").toString());
				formSection.setDescription(hashtable.get("DESCRIPTION")
						.toString());
				formSection.setDisplayName(hashtable.get("DISPLAYNAME")
						.toString());
				formSection.setSystype(Integer.parseInt(hashtable.get("SYSTYPE")
						.toString()));

				formSection.setViewable(Integer.parseInt(hashtable.get(
						"VIEWABLE").toString()));
				formSection.setWrapable(Integer.parseInt(hashtable
						.get("WRAPABLE").toString()));
				formSection.setDefaultwrap(Integer.parseInt(hashtable.get(
						"DEFAULTWRAP").toString()));
				form.addSection(formSection);
			}
		}
	}

	private void getFormFieldInfo() throws SQLException, Exception {

		String sql;
		Vector vec;

		// The inner join with field_info supplies the description and drops form_field rows whose
		// fldname has no field_info row.
		sql = "select a.*,b.description from form_field" + postfix + " a, "
				+ "field_info" + postfix + " b where a.entityid="
				+ this.entityid
				+ " and b.entityid = a.entityid and b.name = a.fldname "
				+ "order by a.name, a.secname, a.sequencekey";
		vec = dbm.executeQueryVector3(sql);

		Enumeration enums = vec.elements();

		while (enums.hasMoreElements()) {

			Hashtable hashtable = (Hashtable) enums.nextElement();
			WorkitemForm form = item.getForm(hashtable.get("NAME").toString(),
					false);
			if (form != null) {
				WorkitemFormField formField = new WorkitemFormField();

				formField.setName(hashtable.get("FLDNAME").toString());
				formField.setDescription(hashtable.get("DESCRIPTION")
						.toString());
				formField.setDisplayName(hashtable.get("DISPLAYNAME")
						.toString());
				formField.setDspcol(Integer.parseInt(hashtable.get("DSPCOL")
						.toString()));
				formField.setInputtype(Integer.parseInt(hashtable
						.get("INPUTTYPE").toString()));
				// The join above guarantees a field_info row with this name for the entity, which
				// getFieldInfo already loaded, so the lookup has a field to return.
				WorkitemFieldType fType = item.getField(formField.getName())
						.getType();
				// 设置默认值，富文本类型的默认值单独读取
				if (fType.getDatatype() == 30) {
					String sqlRichTextField = "select defaultValue from field_defaultVal"
							+ postfix
							+ " where entityid="
							+ this.entityid
							+ " and fldname='" + formField.getName() + "'";
					// The rich-text default is stored separately; setDefValue below still runs for
					// every datatype.
					String defaultVal = dbm.executeQueryString(sqlRichTextField);
					formField.setRichTextVal(defaultVal);
				}
				formField.setDefValue(fType.getDatatype(),
						fType.getDefintval());
				// 增加到对应的section
				String sectionName = hashtable.get("SECNAME").toString();
				List sections = form.getSections();
				int sectionCount = sections.size();
				// Case-insensitive match on section name; the first matching section gets the
				// field and the loop stops. With no match the field is not added anywhere.
				for (int i = 0; i < sectionCount; i++) {
					WorkitemFormSection sect = (WorkitemFormSection) sections
							.get(i);
					if (sect.getName().equalsIgnoreCase(sectionName)) {
						sect.addField(formField);
						break;
					}
				}
			}
		}

	}

	private void getFormFieldEventInfo() throws SQLException, Exception {
		String sql;
		Vector vec;

		// Each event is routed form by NAME, then section by SECNAME, then field by FLDNAME; all
		// comparisons ignore case.
		sql = "select a.* from form_field_event" + postfix
				+ " a where a.entityid=" + this.entityid
				+ " order by name, secname";
		vec = dbm.executeQueryVector3(sql);

		Enumeration enums = vec.elements();

		while (enums.hasMoreElements()) {

			Hashtable hashtable = (Hashtable) enums.nextElement();

			WorkitemForm form = item.getForm(hashtable.get("NAME").toString(),
					false);
			if (form != null) {
				WorkitemFormEvent event = new WorkitemFormEvent();
				event.setName(hashtable.get("FLDNAME").toString());
				event.setEventinfo(hashtable.get("EVENTINFO").toString());
				event.setEventid(Integer.parseInt(hashtable.get("EVENTID")
						.toString()));
				event.setOpenstat(Integer.parseInt(hashtable.get("OPENSTAT")
						.toString()));
				// 增加到对应的section
				String sectionName = hashtable.get("SECNAME").toString();
				List sections = form.getSections();
				int sectionCount = sections.size();
				for (int i = 0; i < sectionCount; i++) {
					WorkitemFormSection sect = (WorkitemFormSection) sections
							.get(i);
					if (sect.getName().equalsIgnoreCase(sectionName)) {
						// 增加到字段
						List fields = sect.getFieldList();
						int fieldCount = fields.size();
						// No break here: every field in the section whose name matches receives
						// the event.
						for (int k = 0; k < fieldCount; k++) {
							WorkitemFormField fld = (WorkitemFormField) fields
									.get(k);
							if (fld.getName().equalsIgnoreCase(event.getName())) {
								fld.addEvent(String.valueOf(event.getEventid()),
										event);
							}
						}
						// Only the first section with a matching name is searched.
						break;
					}
				}
			}
		}
	}

	private void getViewInfo() throws SQLException, Exception {
		// Left join so views without a sort row still load; their null SORTFIELD and SORTRULE
		// become empty strings below.
		String sql = "select a.*,b.* from entity_view" + postfix + " a "
				+ "left join entity_view_sortfield" + postfix + " b "
				+ "on a.entityid = b.entityid and a.name = b.viewname "
				+ " where a.entityid=" + this.entityid;
		Vector vec = dbm.executeQueryVector3(sql);

		Enumeration enums = vec.elements();
		while (enums.hasMoreElements()) {
			Hashtable hashTable = (Hashtable) enums.nextElement();
			WorkitemView workView = new WorkitemView();
			workView.setName(hashTable.get("NAME").toString());
			workView.setDescription(hashTable.get("DESCRIPTION").toString());
			workView.setDisplayName(hashTable.get("DISPLAYNAME").toString());
			workView.setSystype(Integer.parseInt(hashTable.get("SYSTYPE")
					.toString()));
			// 设置排序信息
			workView.setSortField(hashTable.get("SORTFIELD") == null ? "" : hashTable.get("SORTFIELD")
					.toString());
			workView.setSortRule(hashTable.get("SORTRULE") == null ? "" : hashTable.get("SORTRULE")
					.toString());

			this.item.addView(workView.getName(), workView);
		}
	}

	private void getViewFieldInfo() throws SQLException, Exception {
		// Rows are ordered by view name then sequencekey, so fields reach each view in display
		// order; the inner join with field_info drops view fields whose fldname has no field_info
		// row.
		String sql = "select a.*,b.description,b.displayname as displaynameold from entity_view_field"
				+ postfix
				+ " a, field_info"
				+ postfix
				+ " b where a.entityid="
				+ this.entityid
				+ " and b.entityid = a.entityid and b.name = a.fldname order by a.name, a.sequencekey";
		Vector vec = dbm.executeQueryVector3(sql);

		Enumeration enums = vec.elements();

		while (enums.hasMoreElements()) {
			Hashtable hashtable = (Hashtable) enums.nextElement();
			// Created for every row, but kept only when the named view was loaded by getViewInfo.
			WorkitemFormField workViewField = new WorkitemFormField();
			// 根据view名称查询对应的视图
			WorkitemView workView = item.getView(hashtable.get("NAME")
					.toString());
			if (workView != null) {
				workViewField.setName(hashtable.get("FLDNAME").toString());
				workViewField.setDescription(hashtable.get("DESCRIPTION")
						.toString());
				workViewField.setDisplayName(hashtable.get("DISPLAYNAME")
						.toString());
				// WIDTH is passed on as text, without numeric parsing.
				workViewField.setWidth(hashtable.get("WIDTH").toString());

				workView.addField(workViewField);
			}
		}
	}

	// 加载表单查询角度信息
	private void getStatFormInfo() throws SQLException, Exception {
		// workprocess_stat has no postfix and is always read from the same table. Its statid is
		// aliased as STATNAME, so stat forms are keyed by stat id, not by stat name.
		String sql = "select a.FORMNAME, b.statid  STATNAME from entity_stat_form"
				+ this.postfix
				+ " a, workprocess_stat b where a.entityid="
				+ this.entityid
				+ " and b.objectid=a.entityid and b.statname=a.statname ";
		Vector vec = dbm.executeQueryVector3(sql);

		Enumeration enums = vec.elements();
		while (enums.hasMoreElements()) {
			Hashtable hs = (Hashtable) enums.nextElement();
			WorkitemForm form = item.getForm(hs.get("FORMNAME").toString(),
					false);
			if (form != null) {
				// Stat rows naming a form that getFormInfo did not load are skipped.
				item.addStatForm(hs.get("STATNAME").toString(), form);
			}
		}
	}

}
