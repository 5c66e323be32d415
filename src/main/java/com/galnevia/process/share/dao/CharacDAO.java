/*
 * Builds HTML form fragments for configurable characteristics and reads the values they show.
 * getTrait1 loads the cfg_charac definitions whose module name contains the given text, joined to
 * their groups, and turns each row into a TraitVO. orgTraitData then walks them in group order,
 * opening one fieldset per group and adding one table row per characteristic. A row's value comes
 * from a stored record, the definition default, a Groovy script named in the default, or the
 * caller's map, and its input type picks the renderer. Render helpers append validation entries to
 * the instance field valiDataOption, which orgTraitData emits last, so all calls on one instance
 * share that state.
 */
package com.galnevia.process.share.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.process.resource.vo.TraitVO;
import com.galnevia.process.share.express.SimpleParser;

import groovy.lang.GroovyClassLoader;
import groovy.lang.GroovyObject;

import java.io.File;
import java.sql.SQLException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.Map;
import java.util.Vector;

/**
 * 模板特征值的相关操作
 */
public class CharacDAO {

	/**
	 * Every caught query or parse failure in this class is logged here by message only before
	 * being rethrown.
	 */
	private static ILogger log = LoggerManager
			.getInstance()
			.create("charc");

	/**
	 * Each group is wrapped as fieldsetStart1 + group name + fieldsetStart2 + legend + tableStart
	 * + space, and closed with space + tableEnd + fieldsetEnd; the group name is used both as the
	 * fieldset id and as the legend text.
	 */
	private static String fieldsetStart1 = "<fieldset id='";
	private static String fieldsetStart2 = "' style='BORDER-RIGHT: #888888 1px solid; BORDER-TOP: #888888 1px solid; BORDER-LEFT: #888888 1px solid; WIDTH: 100%; BORDER-BOTTOM: #888888 1px solid'>";
	private static String fieldsetEnd = "</fieldset>";
	private static String legendStart = "<legend>";
	private static String legendEnd = "</legend>";
	private static String tableStart = "<table width='100%'  border='0' align='center' cellpadding='1' cellspacing='1'>";
	private static String tableEnd = "</table>";
	/**
	 * Thin spacer row spanning five columns, matching the five cells of each characteristic row:
	 * spacer, label, spacer, control, spacer.
	 */
	private static String space = "<tr bgcolor='f5f5f5' height='2'><td colspan='5'></td></tr>";

	/**
	 * Hidden select named valuedata that carries one option per control that needs client-side
	 * checking.
	 */
	private String valiDataStart = "<select name='valuedata' style='display:none'>";// 验证select
	private String valiDataEnd = "</select>";// 验证select
	/**
	 * Grows through += in every render helper and is never cleared in this class, so its content
	 * builds up across calls on the same instance; each option value is a control name
	 * charac_<type>_<id>_<mandatory> and its text is the characteristic name.
	 */
	private String valiDataOption = "";// 验证option

	/**
	 * Returns only element 0 of getTrait1: one HTML string per group, followed by the hidden
	 * validation select.
	 */
	public ArrayList getTrait(DBManager conn, String sModuleName,
			long pProjectID, String pTableName, String pPropertyName,
			Map map) throws Exception {

		return this.getTrait1(conn, sModuleName, pProjectID, pTableName, pPropertyName, map)[0];

	}

	/**
	 * Same as the editable form, but routed through the requirementID overloads, which render
	 * read-only text fields and disabled selects, radios and checkboxes.
	 */
	public ArrayList getTrait(DBManager conn, String sModuleName,
			long pProjectID, String pTableName, String pPropertyName,
			Map map, String requirementID) throws Exception {

		return this.getTrait1(conn, sModuleName, pProjectID, pTableName, pPropertyName, map, requirementID)[0];

	}
	/**
	 * No override map, so each value comes from the stored record, the default, or a Groovy
	 * script.
	 */
	public ArrayList getTrait(DBManager conn, String sModuleName,
			long pProjectID, String pTableName, String pPropertyName)
			throws Exception {

		return this.getTrait1(conn, sModuleName, pProjectID, pTableName, pPropertyName, null)[0];

	}

	/**
	 * Passing a null map keeps the stored or default values instead of caller-supplied ones.
	 */
	public ArrayList[] getTrait1(DBManager conn, String sModuleName,
			long pProjectID, String pTableName, String pPropertyName)
			throws Exception {

		return this.getTrait1(conn, sModuleName, pProjectID, pTableName, pPropertyName, null);

	}
	/**
	 * Element 0 of the result is the HTML list and element 1 is the TraitVO list in query order,
	 * each VO holding its resolved display value after orgTraitData runs.
	 */
	public ArrayList[] getTrait1(DBManager conn, String sModuleName,
			long pProjectID, String pTableName, String pPropertyName,
			Map map) throws Exception {
		ArrayList arrayList = new ArrayList();

		StringBuffer strBuf = new StringBuffer();
		strBuf
				.append("select a.charaID,a.dataType,a.moduleName,a.name,");
		strBuf.append("a.isMulti,a.isMandatory,a.sequencekey,a.inputType,a.characgroupID,");
		strBuf.append("a.delflag,a.multiSize,a.calculated,a.calculateexpression,b.name as characgroupName ");
		strBuf.append(",a.defaultvalue,a.remark  from cfg_charac a,cfg_characgroup b ");
		strBuf
				.append("where a.characgroupid=b.characgroupid and A.delflag='0' ");
		// The module name is matched as a substring through LIKE '%...%', and single quotes are
		// doubled as SQL string literals require; String.valueOf turns a null name into the text
		// "null".
		strBuf.append("and modulename like '%");
		strBuf.append(String.valueOf(sModuleName).replace("'", "''"));
		// Sorting by group id and then sequencekey keeps each group's rows together. orgTraitData
		// depends on this because it closes a fieldset whenever the group name changes, so
		// unsorted rows would split one group into several fieldsets.
		strBuf.append("%' order by b.characgroupid asc,a.sequencekey");

		try {
			Hashtable ht = null;

			// Each row is a Hashtable read here by upper-case column keys.
			Vector itemForm = conn.executeQueryVector3(strBuf.toString());
			for (int i = 0; i < itemForm.size(); i++) {
				ht = (Hashtable) itemForm.get(i);

				TraitVO vo = new TraitVO();

				// parseInt on the column text throws for a missing or non-numeric value; the catch
				// below logs it and rethrows a plain Exception that carries only the message.
				vo.setCharaID(Integer.parseInt(ht.get("CHARAID").toString()));
				vo.setDataType(ht.get("DATATYPE").toString());
				vo.setModuleName(ht.get("MODULENAME").toString());
				vo.setName(ht.get("NAME").toString());
				vo.setIsMulti(Integer.parseInt(ht.get("ISMULTI").toString()));
				vo.setIsMandatory(Integer.parseInt(ht.get("ISMANDATORY")
						.toString()));
				vo.setSequencekey(ht.get("SEQUENCEKEY").toString());
				vo.setInputType(ht.get("INPUTTYPE").toString());
				vo.setCharacgroupID(Integer.parseInt(ht.get("CHARACGROUPID")
						.toString()));
				vo.setDelflag(Integer.parseInt(ht.get("DELFLAG").toString()));
				vo.setMultiSize(Integer.parseInt(ht.get("MULTISIZE").toString()));
				vo.setCharacgroupName(ht.get("CHARACGROUPNAME").toString());
				vo.setCalculated(Integer.parseInt(ht.get("CALCULATED")
						.toString()));
				// Expression, default and remark are cast rather than converted with toString, so
				// they may stay null.
				vo.setCalExp((String)ht.get("CALCULATEEXPRESSION"));
				
				vo.setDefaultValue((String)ht.get("defaultvalue".toUpperCase()));
				
				vo.setRemark((String)ht.get("remark".toUpperCase()));
				// The remark is pasted into every control as raw attribute text. convertJS first
				// rewrites its {Name} placeholders into control names taken from the same result
				// set.
				vo.setRemark(convertJS(vo.getRemark(), itemForm));
				arrayList.add(vo);
			}
		} catch (Exception sqlExc) {
			// The original exception type and stack are dropped; callers see only a plain
			// Exception with the same message.
			log.error(sqlExc.getMessage());
			throw new Exception(sqlExc.getMessage());
		}
		return orgTraitData(conn, pProjectID, arrayList, pTableName,
				pPropertyName, map);
	}

	/**
	 * Same query and mapping as the editable overload. It differs only in forwarding requirementID
	 * to orgTraitData, which selects the read-only render helpers.
	 */
	public ArrayList[] getTrait1(DBManager conn, String sModuleName,
			long pProjectID, String pTableName, String pPropertyName,
			Map map,String requirementID) throws Exception {
		ArrayList arrayList = new ArrayList();

		StringBuffer strBuf = new StringBuffer();
		strBuf
				.append("select a.charaID,a.dataType,a.moduleName,a.name,");
		strBuf.append("a.isMulti,a.isMandatory,a.sequencekey,a.inputType,a.characgroupID,");
		strBuf.append("a.delflag,a.multiSize,a.calculated,a.calculateexpression,b.name as characgroupName ");
		strBuf.append(",a.defaultvalue,a.remark  from cfg_charac a,cfg_characgroup b ");
		strBuf
				.append("where a.characgroupid=b.characgroupid and A.delflag='0' ");
		strBuf.append("and modulename like '%");
		strBuf.append(String.valueOf(sModuleName).replace("'", "''"));
		strBuf.append("%' order by b.characgroupid asc,a.sequencekey");

		try {
			Hashtable ht = null;

			Vector itemForm = conn.executeQueryVector3(strBuf.toString());
			for (int i = 0; i < itemForm.size(); i++) {
				ht = (Hashtable) itemForm.get(i);

				TraitVO vo = new TraitVO();

				vo.setCharaID(Integer.parseInt(ht.get("CHARAID").toString()));
				vo.setDataType(ht.get("DATATYPE").toString());
				vo.setModuleName(ht.get("MODULENAME").toString());
				vo.setName(ht.get("NAME").toString());
				vo.setIsMulti(Integer.parseInt(ht.get("ISMULTI").toString()));
				vo.setIsMandatory(Integer.parseInt(ht.get("ISMANDATORY")
						.toString()));
				vo.setSequencekey(ht.get("SEQUENCEKEY").toString());
				vo.setInputType(ht.get("INPUTTYPE").toString());
				vo.setCharacgroupID(Integer.parseInt(ht.get("CHARACGROUPID")
						.toString()));
				vo.setDelflag(Integer.parseInt(ht.get("DELFLAG").toString()));
				vo.setMultiSize(Integer.parseInt(ht.get("MULTISIZE").toString()));
				vo.setCharacgroupName(ht.get("CHARACGROUPNAME").toString());
				vo.setCalculated(Integer.parseInt(ht.get("CALCULATED")
						.toString()));
				vo.setCalExp((String)ht.get("CALCULATEEXPRESSION"));
				
				vo.setDefaultValue((String)ht.get("defaultvalue".toUpperCase()));
				
				vo.setRemark((String)ht.get("remark".toUpperCase()));
				vo.setRemark(convertJS(vo.getRemark(), itemForm));
				arrayList.add(vo);
			}
		} catch (Exception sqlExc) {
			log.error(sqlExc.getMessage());
			throw new Exception(sqlExc.getMessage());
		}
		return orgTraitData(conn, pProjectID, arrayList, pTableName,
				pPropertyName, map,requirementID);
	}

	/**
	 * Groups rows into fieldsets in a single pass. For groups A, A, B: j=0 opens A and adds its
	 * row; j=1 appends to A; j=2 sees a new name, pushes the closed A, opens B, adds the row, and
	 * because it is last closes and pushes B. The result is list = [A, B, validation select]; an
	 * empty input yields only the validation select.
	 */
	private ArrayList[] orgTraitData(DBManager conn, long pProjectID,
			ArrayList arrayList, String pTableName, String pPropertyName,
			Map map) throws Exception {
		ArrayList list = new ArrayList();
		String tempStr = "";
		String returnValue = "";
		for (int j = 0; j < arrayList.size(); j++) {
			TraitVO vo = (TraitVO) arrayList.get(j);
			String value = "";
			// A non-zero project id reads the stored value; zero uses the definition's default.
			if (pProjectID != 0) {
				value = getValue(conn, vo, pTableName, pPropertyName);
				// An integer field with an empty stored value is shown as "0".
				if (vo.getDataType().equals("I")
						&& "".equals(value))
					value = "0";
			} else if (pProjectID == 0) {
				value = vo.getDefaultValue();
				if (vo.getDataType().equals("I")
						&& "".equals(value))
					value = "0";
			}
			// A default such as "CalculatorRead.total()" is cut at its last "()" to
			// "CalculatorRead.total", and loadGroovy runs that script method. The default must
			// contain "()", because lastIndexOf returns -1 otherwise and substring throws. Read
			// scripts run for any project id, but write scripts only when the id is 0.
			if(vo.getDefaultValue()!=null&&vo.getDefaultValue().startsWith("CalculatorRead")){
				// loadGroovy returns null on any failure, so value can become null here.
				value = (String)loadGroovy(conn,vo.getDefaultValue().substring(0, vo.getDefaultValue().lastIndexOf("()")),pProjectID);
			}
			if(vo.getDefaultValue()!=null&&vo.getDefaultValue().startsWith("CalculatorWrite")&&pProjectID == 0){
				value = (String)loadGroovy(conn,vo.getDefaultValue().substring(0, vo.getDefaultValue().lastIndexOf("()")),pProjectID);
			}
			// When a map is given it overrides everything above, after the scripts have already
			// run. The key is the charaID as decimal text, and a missing key yields "".
			if (map!=null)value = (String)(map.get(Integer.toString(vo.getCharaID()))==null?"":map.get(Integer.toString(vo.getCharaID())));

			// An empty tempStr marks the first row, which must open the first fieldset.
			if (tempStr.equals("")) {
				tempStr = vo.getCharacgroupName();
				returnValue = fieldsetStart1 + tempStr + fieldsetStart2
						+ legendStart + vo.getCharacgroupName() + legendEnd
						+ tableStart + space;
				// The label cell is fixed at 120 pixels and shows the characteristic name
				// unescaped.
				returnValue += "<tr bgcolor='f5f5f5'><td width='1'></td><td width='120' bgcolor='#D2D5DD' nowrap>&nbsp;"
						+ vo.getName() + "</td>" + "<td width='1'></td>";
				if (vo.getInputType().equals("text")) {
					returnValue += getText(vo, value);
				} else if (vo.getInputType().equals("checkbox")) {
					// Numeric text such as "3.0" has ".0" at index 1, so it is cut at the first
					// "." to "3" and can match the option values. Text that starts with ".0" has
					// index 0 and is left as is.
					if (value.indexOf(".0") > 0)
						value = value
								.substring(0, value.indexOf("."));
					returnValue += getSelector(conn, vo, value);
				} else if (vo.getInputType().equals("radio")) {
					if (value.indexOf(".0") > 0)
						value = value
								.substring(0, value.indexOf("."));
					returnValue += getSelector(conn, vo, value);
				} else if (vo.getInputType().equals("select")) {
					if (value.indexOf(".0") > 0)
						value = value
								.substring(0, value.indexOf("."));
					returnValue += getSelect(conn, vo, value, pProjectID);
				} else if (vo.getInputType().equals("textarea")) {
					returnValue += getTextarea(vo, value);
				}
				returnValue += "<td width='1'></td></tr>";
				// Only the last row closes and pushes the open group, so the final fieldset
				// reaches the list here and nowhere else.
				if (arrayList.size() == j + 1) {
					returnValue += space + tableEnd + fieldsetEnd;
					list.add(returnValue);
				}
			} else {
				// Same group as the previous row: the row is appended to the still-open table.
				if (tempStr.equals(vo.getCharacgroupName())) {
					returnValue += "<tr bgcolor='f5f5f5'><td width='1'></td><td width='120' bgcolor='#D2D5DD' nowrap>&nbsp;"
							+ vo.getName() + "</td>" + "<td width='1'></td>";
					if (vo.getInputType().equals("text")) {
						returnValue += getText(vo, value);
					} else if (vo.getInputType().equals("checkbox")) {
						if (value.indexOf(".0") > 0)
							value = value.substring(0, value
									.indexOf("."));
						returnValue += getSelector(conn, vo, value);
					} else if (vo.getInputType().equals("radio")) {
						if (value.indexOf(".0") > 0)
							value = value
									.substring(0, value.indexOf("."));
						returnValue += getSelector(conn, vo, value);
					} else if (vo.getInputType().equals("select")) {
						if (value.indexOf(".0") > 0)
							value = value
									.substring(0, value.indexOf("."));
						returnValue += getSelect(conn, vo, value, pProjectID);
					} else if (vo.getInputType().equals("textarea")) {
						returnValue += getTextarea(vo, value);
					}
					returnValue += "<td width='1'></td></tr>";
					if (arrayList.size() == j + 1) {
						returnValue += space + tableEnd + fieldsetEnd;
						list.add(returnValue);
					}
				} else {
					// The group changed, so the previous fieldset is closed and pushed before the
					// new one opens.
					list.add(returnValue + space + tableEnd + fieldsetEnd);
					tempStr = vo.getCharacgroupName();
					returnValue = fieldsetStart1 + tempStr + fieldsetStart2
							+ legendStart + vo.getCharacgroupName() + legendEnd
							+ tableStart + space;
					returnValue += "<tr bgcolor='f5f5f5'><td width='1'></td><td width='120' bgcolor='#D2D5DD' nowrap>&nbsp;"
							+ vo.getName() + "</td>" + "<td width='1'></td>";
					if (vo.getInputType().equals("text")) {
						returnValue += getText(vo, value);
					} else if (vo.getInputType().equals("checkbox")) {
						if (value.indexOf(".0") > 0)
							value = value.substring(0, value
									.indexOf("."));
						returnValue += getSelector(conn, vo, value);
					} else if (vo.getInputType().equals("radio")) {
						if (value.indexOf(".0") > 0)
							value = value
									.substring(0, value.indexOf("."));
						returnValue += getSelector(conn, vo, value);
					} else if (vo.getInputType().equals("select")) {
						if (value.indexOf(".0") > 0)
							value = value
									.substring(0, value.indexOf("."));
						returnValue += getSelect(conn, vo, value, pProjectID);
					} else if (vo.getInputType().equals("textarea")) {
						returnValue += getTextarea(vo, value);
					}
					returnValue += "<td width='1'></td></tr>";
					if (arrayList.size() == j + 1) {
						returnValue += space + tableEnd + fieldsetEnd;
						list.add(returnValue);
					}
				}
			}
			// Runs after rendering, so the control gets the raw value while the VO receives the
			// resolved display text, for example option labels instead of codes.
			getValueFinish(conn, vo, value);
		}
		// Added after every row has rendered, because rendering is what fills valiDataOption; this
		// is always the last element of the list.
		list.add(valiDataStart + valiDataOption + valiDataEnd);
		return new ArrayList[]{list,arrayList};
	}
	/**
	 * Same grouping walk as the editable overload. Here the requirementID helpers make text inputs
	 * read-only, make selects, radios and checkboxes disabled, and drop the calendar click handler
	 * from date fields.
	 */
	private ArrayList[] orgTraitData(DBManager conn, long pProjectID,
			ArrayList arrayList, String pTableName, String pPropertyName,
			Map map,String requirementID) throws Exception {
		ArrayList list = new ArrayList();
		String tempStr = "";
		String returnValue = "";
		for (int j = 0; j < arrayList.size(); j++) {
			TraitVO vo = (TraitVO) arrayList.get(j);
			String value = "";
			if (pProjectID != 0) {
				value = getValue(conn, vo, pTableName, pPropertyName);
				if (vo.getDataType().equals("I")
						&& "".equals(value))
					value = "0";
			} else if (pProjectID == 0) {
				value = vo.getDefaultValue();
				if (vo.getDataType().equals("I")
						&& "".equals(value))
					value = "0";
			}
			if(vo.getDefaultValue()!=null&&vo.getDefaultValue().startsWith("CalculatorRead")){
				value = (String)loadGroovy(conn,vo.getDefaultValue().substring(0, vo.getDefaultValue().lastIndexOf("()")),pProjectID);
			}
			if(vo.getDefaultValue()!=null&&vo.getDefaultValue().startsWith("CalculatorWrite")&&pProjectID == 0){
				value = (String)loadGroovy(conn,vo.getDefaultValue().substring(0, vo.getDefaultValue().lastIndexOf("()")),pProjectID);
			}
			if (map!=null)value = (String)(map.get(Integer.toString(vo.getCharaID()))==null?"":map.get(Integer.toString(vo.getCharaID())));

			if (tempStr.equals("")) {
				tempStr = vo.getCharacgroupName();
				returnValue = fieldsetStart1 + tempStr + fieldsetStart2
						+ legendStart + vo.getCharacgroupName() + legendEnd
						+ tableStart + space;
				returnValue += "<tr bgcolor='f5f5f5'><td width='1'></td><td width='120' bgcolor='#D2D5DD' nowrap>&nbsp;"
						+ vo.getName() + "</td>" + "<td width='1'></td>";
				if (vo.getInputType().equals("text")) {
					returnValue += getText(vo, value,requirementID);
				} else if (vo.getInputType().equals("checkbox")) {
					if (value.indexOf(".0") > 0)
						value = value
								.substring(0, value.indexOf("."));
					returnValue += getSelector(conn, vo, value,requirementID);
				} else if (vo.getInputType().equals("radio")) {
					if (value.indexOf(".0") > 0)
						value = value
								.substring(0, value.indexOf("."));
					returnValue += getSelector(conn, vo, value,requirementID);
				} else if (vo.getInputType().equals("select")) {
					if (value.indexOf(".0") > 0)
						value = value
								.substring(0, value.indexOf("."));
					returnValue += getSelect(conn, vo, value, pProjectID,requirementID);
				} else if (vo.getInputType().equals("textarea")) {
					returnValue += getTextarea(vo, value,requirementID);
				}
				returnValue += "<td width='1'></td></tr>";
				if (arrayList.size() == j + 1) {
					returnValue += space + tableEnd + fieldsetEnd;
					list.add(returnValue);
				}
			} else {
				if (tempStr.equals(vo.getCharacgroupName())) {
					returnValue += "<tr bgcolor='f5f5f5'><td width='1'></td><td width='120' bgcolor='#D2D5DD' nowrap>&nbsp;"
							+ vo.getName() + "</td>" + "<td width='1'></td>";
					if (vo.getInputType().equals("text")) {
						returnValue += getText(vo, value,requirementID);
					} else if (vo.getInputType().equals("checkbox")) {
						if (value.indexOf(".0") > 0)
							value = value.substring(0, value
									.indexOf("."));
						returnValue += getSelector(conn, vo, value,requirementID);
					} else if (vo.getInputType().equals("radio")) {
						if (value.indexOf(".0") > 0)
							value = value
									.substring(0, value.indexOf("."));
						returnValue += getSelector(conn, vo, value,requirementID);
					} else if (vo.getInputType().equals("select")) {
						if (value.indexOf(".0") > 0)
							value = value
									.substring(0, value.indexOf("."));
						returnValue += getSelect(conn, vo, value, pProjectID,requirementID);
					} else if (vo.getInputType().equals("textarea")) {
						returnValue += getTextarea(vo, value,requirementID);
					}
					returnValue += "<td width='1'></td></tr>";
					if (arrayList.size() == j + 1) {
						returnValue += space + tableEnd + fieldsetEnd;
						list.add(returnValue);
					}
				} else {
					list.add(returnValue + space + tableEnd + fieldsetEnd);
					tempStr = vo.getCharacgroupName();
					returnValue = fieldsetStart1 + tempStr + fieldsetStart2
							+ legendStart + vo.getCharacgroupName() + legendEnd
							+ tableStart + space;
					returnValue += "<tr bgcolor='f5f5f5'><td width='1'></td><td width='120' bgcolor='#D2D5DD' nowrap>&nbsp;"
							+ vo.getName() + "</td>" + "<td width='1'></td>";
					if (vo.getInputType().equals("text")) {
						returnValue += getText(vo, value,requirementID);
					} else if (vo.getInputType().equals("checkbox")) {
						if (value.indexOf(".0") > 0)
							value = value.substring(0, value
									.indexOf("."));
						returnValue += getSelector(conn, vo, value,requirementID);
					} else if (vo.getInputType().equals("radio")) {
						if (value.indexOf(".0") > 0)
							value = value
									.substring(0, value.indexOf("."));
						returnValue += getSelector(conn, vo, value,requirementID);
					} else if (vo.getInputType().equals("select")) {
						if (value.indexOf(".0") > 0)
							value = value
									.substring(0, value.indexOf("."));
						returnValue += getSelect(conn, vo, value, pProjectID,requirementID);
					} else if (vo.getInputType().equals("textarea")) {
						returnValue += getTextarea(vo, value,requirementID);
					}
					returnValue += "<td width='1'></td></tr>";
					if (arrayList.size() == j + 1) {
						returnValue += space + tableEnd + fieldsetEnd;
						list.add(returnValue);
					}
				}
			}
			getValueFinish(conn, vo, value);
		}
		list.add(valiDataStart + valiDataOption + valiDataEnd);
		return new ArrayList[]{list,arrayList};
	}

	/**
	 * 返回I,S,T,D类型特征值<br>
	 */
	private String getText(TraitVO vo, String value) {
		// Builds the control cell for a text-type characteristic. Dates get a read-only input plus
		// a calendar icon, and other types get an escaped text input named and identified
		// charac_<type>_<id>_<mandatory>.
		String rt = "";
		rt += "<td>";
		String onfocus = "";
		String readonly = "";
		// Calculated characteristics cannot be typed into, since their value comes from an
		// expression.
		if (vo.getCalculated() == 1) {
			readonly = " readonly ";
		}
		// Integer fields are always registered for validation and other types only when mandatory,
		// so an optional integer field is still listed, with 0 as the last segment of its name.
		if (vo.getDataType().equals("I")) {
			valiDataOption += "<option value='charac_" + vo.getDataType()
					+ "_" + vo.getCharaID() + "_" + vo.getIsMandatory() + "'>"
					+ vo.getName() + "</option>";
		} else if (vo.getIsMandatory() == 1) {
			valiDataOption += "<option value='charac_" + vo.getDataType()
					+ "_" + vo.getCharaID() + "_" + vo.getIsMandatory() + "'>"
					+ vo.getName() + "</option>";
		}
		// 日期类型用文本框加日历图标选择日期(绑定onclick事件)
		if (vo.getIsMandatory() == 0) {
			// The optional and mandatory branches produce the same markup except for the CSS
			// class: input for optional, inputCheck for mandatory.
			if (vo.getDataType().equals("D")) {
				// Reparsing with yyyy-MM-dd keeps only the leading date part of a value that also
				// carries a time. Text that does not start with a parseable date becomes empty.
				if (value != null && !value.equals("")) {
					try {
						Date d = new SimpleDateFormat("yyyy-MM-dd").parse(value);
						value = new SimpleDateFormat("yyyy-MM-dd").format(d);
					} catch (Exception e) {
						value = "";
					}
				}
				// The date input is always readonly, so a value is entered only through the icon,
				// whose click calls showCalendar with the field name written as a bare expression
				// in each of its first three arguments.
				String str = "charac_" + vo.getDataType() + "_"
						+ vo.getCharaID() + "_" + vo.getIsMandatory();
				rt += "<table width='100%' border='0' cellpadding='0' cellspacing='0'><tr> <td><input value='"
						+ value
						+ "' type='text'"
						+ " class='input' style='width:100%' "
						+ "name='"
						+ str
						+ "'"
						+ " readonly "
						+ vo.getRemark()
						+ onfocus
						+ "></td>"
						+ " <td width='1'></td>"
						+ " <td width='18'><img src='/project/images/icon/icon50.gif' width='18' height='18' "
						+ "onClick=\"showCalendar(" + str + "," + str + "," + str + ","
						+ "'请选择时间！');\">" + 
						" </td>"
						+ "</tr>"
						+ "</table>";
			} else {
				// Here the value goes through WebUITools.escapeHtml before being placed in the
				// single-quoted attribute, and the remark follows as raw attribute text.
				rt += "<input"
						+ " value='"
						+ WebUITools.escapeHtml(value)
						+ "' type='text'"
						+ " class='input' " + "style='width:100%' " + "name='charac_"
						+ vo.getDataType() + "_" + vo.getCharaID() + "_"
						+ vo.getIsMandatory() + "'"
						+ " id='charac_" + vo.getDataType() + "_"
						+ vo.getCharaID() + "_" + vo.getIsMandatory() + "' "
						+ readonly + " "
						+ vo.getRemark() + onfocus + ">";
			}
		} else {
			// Mandatory variant of the same two layouts, using class inputCheck so the field is
			// styled as required.
			if (vo.getDataType().equals("D")) {
				if (value != null && !value.equals("")) {
					try {
						Date d = new SimpleDateFormat("yyyy-MM-dd").parse(value);
						value = new SimpleDateFormat("yyyy-MM-dd").format(d);
					} catch (Exception e) {
						value = "";
					}
				}
				String str = "charac_" + vo.getDataType() + "_"
						+ vo.getCharaID() + "_" + vo.getIsMandatory();
				rt += "<table width='100%' border='0' cellpadding='0' cellspacing='0'><tr> <td><input value='"
						+ value
						+ "' type='text'"
						+ " class='inputCheck' style='width:100%' "
						+ "name='"
						+ str
						+ "'"
						+ " readonly "
						+ vo.getRemark()
						+ onfocus
						+ "></td>"
						+ " <td width='1'></td>"
						+ " <td width='18'><img src='/project/images/icon/icon50.gif' width='18' height='18' "
						+ "onClick=\"showCalendar("
						+ str
						+ ","
						+ str
						+ ","
						+ str
						+ ","
						+ "'请选择时间！');\">"
						+ " </td>"
						+ "</tr>"
						+ "</table>";
			} else {
				rt += "<input"
						+ " value='"
						+ WebUITools.escapeHtml(value)
						+ "' type='text'"
						+ " class='inputCheck' "
						+ "style='width:100%' "
						+ "name='charac_"
						+ vo.getDataType()
						+ "_"
						+ vo.getCharaID()
						+ "_"
						+ vo.getIsMandatory()
						+ "'"
						+ " id='charac_" + vo.getDataType() + "_"
						+ vo.getCharaID() + "_" + vo.getIsMandatory() + "' "
						+ readonly + " "
						+ vo.getRemark() + onfocus + ">";
			}
		}
		rt += "</td>";
		return rt;
	}

	/**
	 * 返回T类型特征值<br>
	 */
	private String getTextarea(TraitVO vo, String value,String requirementID) {
		// Read-only textarea cell: readonly is set regardless of the calculated flag, and the
		// field is registered for validation only when mandatory.
		String rt = "";
		rt += "<td>";
		String onfocus = "";
		String readonly = " readonly ";
		if (vo.getIsMandatory() == 1) {
			valiDataOption += "<option value='charac_" + vo.getDataType()
					+ "_" + vo.getCharaID() + "_" + vo.getIsMandatory() + "'>"
					+ vo.getName() + "</option>";
		}
		// The value is escaped and placed as the element body, so line breaks in it are kept.
		rt += "<textarea  rows='5' class='textarea' style='width:100%' " +
					"name='charac_" + vo.getDataType()+ "_" + vo.getCharaID() + "_" + vo.getIsMandatory()+ "'" +
					" id='charac_" + vo.getDataType() + "_"+ vo.getCharaID() + "_" + vo.getIsMandatory() + "' " +
					 readonly + " " +vo.getRemark() + onfocus + ">"+WebUITools.escapeHtml(value)+"</textarea>";
		rt += "</td>";
		return rt;
	}

	/**
	 * 返回下拉选择框特征值<br>
	 */
	private String getSelect(DBManager conn, TraitVO vo, String value,
			long pProjectID,String requirementID) throws Exception {

		// Disabled select cell for the read-only form; the option list comes either from a
		// ListRead script or from cfg_characvalue.
		if (vo.getIsMandatory() == 1) {
			valiDataOption += "<option value='charac_" + vo.getDataType()
					+ "_" + vo.getCharaID() + "_" + vo.getIsMandatory() + "'>"
					+ vo.getName() + "</option>";
		}
		String rt = "";
		rt += "<td>";
		// The stored value may hold several codes joined by "_". For example "2_5" becomes the
		// lookup set {2, 5}, and an empty value gives a set holding only "".
		String[]vs = value.split("_");
		HashMap ht = new HashMap();
		for (int i = 0; i < vs.length; i++) {
			ht.put(vs[i], vs[i]);
		}
		// 非多选
		if (vo.getIsMulti() == 0) {
			if (vo.getIsMandatory() == 0) {
				rt += "<select size=1 style='width:100%' class='input' disabled name=charac_"
						+ vo.getDataType()
						+ "_"
						+ vo.getCharaID()
						+ "_"
						+ vo.getIsMandatory()
						+ " id=charac_"
						+ vo.getDataType()
						+ "_"
						+ vo.getCharaID()
						+ "_"
						+ vo.getIsMandatory() + " " + vo.getRemark() + ">";
			} else {
				rt += "<select size=1 style='width:100%' class='inputCheck' disabled name=charac_"
						+ vo.getDataType()
						+ "_"
						+ vo.getCharaID()
						+ "_"
						+ vo.getIsMandatory()
						+ " id=charac_"
						+ vo.getDataType()
						+ "_"
						+ vo.getCharaID()
						+ "_"
						+ vo.getIsMandatory() + " " + vo.getRemark() + ">";
			}
		} else {
			// 多选
			rt += "<select size="
					+ vo.getMultiSize()
					+ " style='width:100%' disabled "
					+ " name=charac_"
					+ vo.getDataType()
					+ "_"
					+ vo.getCharaID()
					+ "_"
					+ vo.getIsMandatory()
					+ " id=charac_"
					+ vo.getDataType()
					+ "_"
					+ vo.getCharaID()
					+ "_"
					+ vo.getIsMandatory() + " multiple " + vo.getRemark() + ">";
		}

		// charaID is an int, so the concatenation adds only digits; options come back in
		// sequencekey order.
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SELECT characvalueid,characvalue,stringvalue ");
		strBuf.append("FROM cfg_characvalue ");
		strBuf
				.append("where charaid = " + vo.getCharaID()
						+ "");
		strBuf.append(" ORDER BY sequencekey");

		Hashtable hashtable = null;
		String sValue = "";
		try {
			// A ListRead script must return an ArrayList of String[] pairs: element 0 is the
			// option value and element 1 the label. An option is selected when any "_" segment of
			// the value equals element 0. A null script result makes kv.size() throw, which is
			// logged and rethrown below.
			if(vo.getDefaultValue()!=null&&vo.getDefaultValue().startsWith("ListRead")){
				ArrayList kv = null;
				kv = (ArrayList)loadGroovy(conn, vo.getDefaultValue().substring(0, vo.getDefaultValue().lastIndexOf("()")), pProjectID);
				for(int i=0;i<kv.size();i++){
					String[]opt = (String[])kv.get(i);
					rt += "<option value="+opt[0];
					String[]strings = value.split("_");
					for(int k=0;k<strings.length;k++){
						if(strings[k].equals(opt[0])){
							rt += " " +"selected='selected'";
						}
					}
					rt+=">"+opt[1]+"</option>";
				}
			}else{
				// Database options are selected when their characvalue appears in the split value
				// set; option values are written without quotes.
				Vector itemForm = conn.executeQueryVector3(strBuf.toString());
				for (int j = 0; j < itemForm.size(); j++) {
					hashtable = (Hashtable) itemForm.get(j);
					sValue = hashtable.get("CHARACVALUE").toString();
					String selectedValue = "";
					if (ht.get(sValue) != null)
						selectedValue = (String) ht.get(sValue);
					
					rt += "<option value=" + hashtable.get("CHARACVALUE").toString();
					if (sValue.equals(selectedValue)) {
						rt += " " + "selected='selected'";
					}
					rt += ">" + hashtable.get("STRINGVALUE").toString()
					+ "</option>";
				}
			}
			// The closing tags are added only on success, since any failure is rethrown after
			// logging.
			rt += "</select></td>";
		} catch (Exception sqlExc) {
			log.error(sqlExc.getMessage());
			throw new Exception(sqlExc.getMessage());
		}
		return rt;
	}
	/**
	 * Read-only text cell: non-date inputs are always readOnly with class inputRead, and date
	 * fields keep their calendar icon but with no click handler, so the date cannot be changed.
	 */
	private String getText(TraitVO vo, String value,String requirementID) {
		String rt = "";
		rt += "<td>";
		String onfocus = "";
		String readonly = "";
		if (vo.getCalculated() == 1) {
			readonly = " readonly ";
		}
		if (vo.getDataType().equals("I")) {
			valiDataOption += "<option value='charac_" + vo.getDataType()
					+ "_" + vo.getCharaID() + "_" + vo.getIsMandatory() + "'>"
					+ vo.getName() + "</option>";
		} else if (vo.getIsMandatory() == 1) {
			valiDataOption += "<option value='charac_" + vo.getDataType()
					+ "_" + vo.getCharaID() + "_" + vo.getIsMandatory() + "'>"
					+ vo.getName() + "</option>";
		}
		if (vo.getIsMandatory() == 0) {
			if (vo.getDataType().equals("D")) {
				if (value != null && !value.equals("")) {
					try {
						Date d = new SimpleDateFormat("yyyy-MM-dd").parse(value);
						value = new SimpleDateFormat("yyyy-MM-dd").format(d);
					} catch (Exception e) {
						value = "";
					}
				}
				String str = "charac_" + vo.getDataType() + "_"
						+ vo.getCharaID() + "_" + vo.getIsMandatory();
				rt += "<table width='100%' border='0' cellpadding='0' cellspacing='0'><tr> <td><input value='"
						+ value
						+ "' type='text'"
						+ " class='input' style='width:100%' "
						+ "name='"
						+ str
						+ "'"
						+ " readonly "
						+ vo.getRemark()
						+ onfocus
						+ "></td>"
						+ " <td width='1'></td>"
						+ " <td width='18'><img src='/project/images/icon/icon50.gif' width='18' height='18' "
						+">"
						+ " </td>"
						+ "</tr>" 
						+ "</table>";
			} else {
				// The readOnly written here applies to every non-date field; the readonly variable
				// may add a second, redundant readonly when the field is calculated.
				rt += "<input"
						+ " value='"
						+ WebUITools.escapeHtml(value)
						+ "' type='text'"
						+ " readOnly "
						+ "class='inputRead' " + "style='width:100%' " + "name='charac_"
						+ vo.getDataType() + "_" + vo.getCharaID() + "_"
						+ vo.getIsMandatory() + "'"
						+ " id='charac_" + vo.getDataType() + "_"
						+ vo.getCharaID() + "_" + vo.getIsMandatory() + "' "
						+ readonly + " "
						+ vo.getRemark() + onfocus + ">";
			}
		} else {
			// Mandatory branch: the only difference from the optional one is class inputCheck on
			// the date input.
			if (vo.getDataType().equals("D")) {
				if (value != null && !value.equals("")) {
					try {
						Date d = new SimpleDateFormat("yyyy-MM-dd").parse(value);
						value = new SimpleDateFormat("yyyy-MM-dd").format(d);
					} catch (Exception e) {
						value = "";
					}
				}
				String str = "charac_" + vo.getDataType() + "_"
						+ vo.getCharaID() + "_" + vo.getIsMandatory();
				rt += "<table width='100%' border='0' cellpadding='0' cellspacing='0'><tr> <td><input value='"
						+ value
						+ "' type='text'"
						+ " class='inputCheck' style='width:100%' "
						+ "name='"
						+ str
						+ "'"
						+ " readonly "
						+ vo.getRemark()
						+ onfocus
						+ "></td>"
						+ " <td width='1'></td>"
						+ " <td width='18'><img src='/project/images/icon/icon50.gif' width='18' height='18' "
						+">"
						+ " </td>"
						+ "</tr>"
						+ "</table>";
			} else {
				rt += "<input"
						+ " value='"
						+ WebUITools.escapeHtml(value)
						+ "' type='text'"
						+ " class='inputRead' readOnly "
						+ "style='width:100%' "
						+ "name='charac_"
						+ vo.getDataType()
						+ "_"
						+ vo.getCharaID()
						+ "_"
						+ vo.getIsMandatory()
						+ "'"
						+ " id='charac_" + vo.getDataType() + "_"
						+ vo.getCharaID() + "_" + vo.getIsMandatory() + "' "
						+ readonly + " "
						+ vo.getRemark() + onfocus + ">";
			}
		}
		rt += "</td>";
		return rt;
	}
	/**
	 * Editable textarea: it is read-only only for calculated characteristics.
	 */
	private String getTextarea(TraitVO vo, String value) {
		String rt = "";
		rt += "<td>";
		String onfocus = "";
		String readonly = "";
		if (vo.getCalculated() == 1) {
			readonly = " readonly ";
		}
		if (vo.getIsMandatory() == 1) {
			valiDataOption += "<option value='charac_" + vo.getDataType()
					+ "_" + vo.getCharaID() + "_" + vo.getIsMandatory() + "'>"
					+ vo.getName() + "</option>";
		}
		rt += "<textarea  rows='5' class='textarea' style='width:100%' " +
					"name='charac_" + vo.getDataType()+ "_" + vo.getCharaID() + "_" + vo.getIsMandatory()+ "'" +
					" id='charac_" + vo.getDataType() + "_"+ vo.getCharaID() + "_" + vo.getIsMandatory() + "' " +
					 readonly + " " +vo.getRemark() + onfocus + ">"+WebUITools.escapeHtml(value)+"</textarea>";
		rt += "</td>";
		return rt;
	}
	/**
	 * Editable select cell: same option sources and selection rules as the read-only version, but
	 * without the disabled attribute.
	 */
	private String getSelect(DBManager conn, TraitVO vo, String value,
			long pProjectID) throws Exception {

		if (vo.getIsMandatory() == 1) {
			valiDataOption += "<option value='charac_" + vo.getDataType()
					+ "_" + vo.getCharaID() + "_" + vo.getIsMandatory() + "'>"
					+ vo.getName() + "</option>";
		}
		String rt = "";
		rt += "<td>";
		String[]vs = value.split("_");
		HashMap ht = new HashMap();
		for (int i = 0; i < vs.length; i++) {
			ht.put(vs[i], vs[i]);
		}
		// 非多选
		if (vo.getIsMulti() == 0) {
			if (vo.getIsMandatory() == 0) {
				rt += "<select size=1 style='width:100%' class='input' name=charac_"
						+ vo.getDataType()
						+ "_"
						+ vo.getCharaID()
						+ "_"
						+ vo.getIsMandatory()
						+ " id=charac_"
						+ vo.getDataType()
						+ "_"
						+ vo.getCharaID()
						+ "_"
						+ vo.getIsMandatory() + " " + vo.getRemark() + ">";
			} else {
				rt += "<select size=1 style='width:100%' class='inputCheck' name=charac_"
						+ vo.getDataType()
						+ "_"
						+ vo.getCharaID()
						+ "_"
						+ vo.getIsMandatory()
						+ " id=charac_"
						+ vo.getDataType()
						+ "_"
						+ vo.getCharaID()
						+ "_"
						+ vo.getIsMandatory() + " " + vo.getRemark() + ">";
			}
		} else {
			// 多选
			rt += "<select size="
					+ vo.getMultiSize()
					+ " style='width:100%' "
					+ " name=charac_"
					+ vo.getDataType()
					+ "_"
					+ vo.getCharaID()
					+ "_"
					+ vo.getIsMandatory()
					+ " id=charac_"
					+ vo.getDataType()
					+ "_"
					+ vo.getCharaID()
					+ "_"
					+ vo.getIsMandatory() + " multiple " + vo.getRemark() + ">";
		}

		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SELECT characvalueid,characvalue,stringvalue ");
		strBuf.append("FROM cfg_characvalue ");
		strBuf
				.append("where charaid = " + vo.getCharaID()
						+ "");
		strBuf.append(" ORDER BY sequencekey");

		Hashtable hashtable = null;
		String sValue = "";
		try {
			if(vo.getDefaultValue()!=null&&vo.getDefaultValue().startsWith("ListRead")){
				ArrayList kv = null;
				kv = (ArrayList)loadGroovy(conn, vo.getDefaultValue().substring(0, vo.getDefaultValue().lastIndexOf("()")), pProjectID);
				for(int i=0;i<kv.size();i++){
					String[]opt = (String[])kv.get(i);
					rt += "<option value="+opt[0];
					String[]strings = value.split("_");
					for(int k=0;k<strings.length;k++){
						if(strings[k].equals(opt[0])){
							rt += " " +"selected='selected'";
						}
					}
					rt+=">"+opt[1]+"</option>";
				}
			}else{
				// Only an optional single-choice select from the database gets a leading blank
				// option with value -32767, so the user can leave the field unset; selects filled
				// by ListRead scripts never get it.
				if (vo.getIsMulti() == 0&&vo.getIsMandatory() == 0){
					rt+="<option value=-32767>&nbsp;</option>";
				}
				Vector itemForm = conn.executeQueryVector3(strBuf.toString());
				for (int j = 0; j < itemForm.size(); j++) {
					hashtable = (Hashtable) itemForm.get(j);
					sValue = hashtable.get("CHARACVALUE").toString();
					String selectedValue = "";
					if (ht.get(sValue) != null)
						selectedValue = (String) ht.get(sValue);
					
					rt += "<option value=" + hashtable.get("CHARACVALUE").toString();
					if (sValue.equals(selectedValue)) {
						rt += " " + "selected='selected'";
					}
					rt += ">" + hashtable.get("STRINGVALUE").toString()
					+ "</option>";
				}
			}
			rt += "</select></td>";
		} catch (Exception sqlExc) {
			log.error(sqlExc.getMessage());
			throw new Exception(sqlExc.getMessage());
		}
		return rt;
	}

	/**
	 * 返回L,C类特征值<br>
	 */
	private String getSelector(DBManager conn, TraitVO vo, String value)
			throws Exception {
		// Editable radio or checkbox cell, with one input per cfg_characvalue row, each followed
		// by its label text.
		if (vo.getIsMandatory() == 1) {
			valiDataOption += "<option value='charac_" + vo.getDataType()
					+ "_" + vo.getCharaID() + "_" + vo.getIsMandatory() + "'>"
					+ vo.getName() + "</option>";
		}
		String rt = "";
		String nextValue;
		rt += "<td>";
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SELECT characvalueid,characvalue,stringvalue ");
		strBuf.append("FROM cfg_characvalue ");
		strBuf
				.append("where charaid = " + vo.getCharaID()
						+ "");
		strBuf.append(" ORDER BY sequencekey");
		// Codes joined by "_" become a lookup set, so each code in "2_5" checks its own box.
		String[]vs = value.split("_");
		HashMap ht = new HashMap();
		for (int i = 0; i < vs.length; i++) {
			ht.put(vs[i], vs[i]);
		}
		try {

			Hashtable hashtable = null;
			Vector itemForm = conn.executeQueryVector3(strBuf.toString());
			for (int j = 0; j < itemForm.size(); j++) {
				hashtable = (Hashtable) itemForm.get(j);
				String sValue = "";
				sValue = hashtable.get("CHARACVALUE").toString();

				String selectedValue = "";
				if (ht.get(sValue) != null)
					selectedValue = (String) ht.get(sValue);

				// 非多选，用radio
				if (vo.getIsMulti() == 0) {
					// Every radio shares the same name and id, so the browser treats them as one
					// group and only one can be chosen.
					rt += "<input type='radio' class='check2' name='charac_"
							+ vo.getDataType() + "_" + vo.getCharaID() + "_"
							+ vo.getIsMandatory() + "'"
							+ " id='charac_" + vo.getDataType() + "_"
							+ vo.getCharaID() + "_" + vo.getIsMandatory() + "' value=" + sValue;
					if (sValue.equals(selectedValue)) {
						rt += " " + "checked='checked'";
					}
					rt += " " + vo.getRemark() + ">" + hashtable.get("STRINGVALUE").toString()
							+ "&nbsp;";
				} else {
					// 多选，用checkbox
					nextValue = hashtable.get("CHARACVALUE").toString();
					// Checkboxes also share a name, so the form posts one value per checked box
					// under that name.
					rt += "<input type='checkbox' class='check2' name=charac_"
							+ vo.getDataType() + "_" + vo.getCharaID() + "_"
							+ vo.getIsMandatory() + " id=charac_"
							+ vo.getDataType() + "_" + vo.getCharaID() + "_"
							+ vo.getIsMandatory() + " value=" + nextValue;
					if (nextValue.equals(selectedValue)) {
						rt += " " + "checked='checked'";
					}
					rt += " " + vo.getRemark() + ">" + hashtable.get("STRINGVALUE").toString()
							+ "&nbsp;";
				}
			}
			rt += "</td>";
		} catch (Exception sqlExc) {
			log.error(sqlExc.getMessage());
			throw new Exception(sqlExc.getMessage());
		}
		return rt;
	}
	/**
	 * Same as the editable radio or checkbox renderer, but each input is disabled, so the user
	 * cannot change it and a browser leaves it out of a submitted form.
	 */
	private String getSelector(DBManager conn, TraitVO vo, String value,String requirementID)
	throws Exception {
		if (vo.getIsMandatory() == 1) {
			valiDataOption += "<option value='charac_" + vo.getDataType()
			+ "_" + vo.getCharaID() + "_" + vo.getIsMandatory() + "'>"
			+ vo.getName() + "</option>";
		}
		String rt = "";
		String nextValue;
		rt += "<td>";
		StringBuffer strBuf = new StringBuffer();
		strBuf.append("SELECT characvalueid,characvalue,stringvalue ");
		strBuf.append("FROM cfg_characvalue ");
		strBuf
		.append("where charaid = " + vo.getCharaID()
				+ "");
		strBuf.append(" ORDER BY sequencekey");
		String[]vs = value.split("_");
		HashMap ht = new HashMap();
		for (int i = 0; i < vs.length; i++) {
			ht.put(vs[i], vs[i]);
		}
		try {

			Hashtable hashtable = null;
			Vector itemForm = conn.executeQueryVector3(strBuf.toString());
			for (int j = 0; j < itemForm.size(); j++) {
				hashtable = (Hashtable) itemForm.get(j);
				String sValue = "";
				sValue = hashtable.get("CHARACVALUE").toString();

				String selectedValue = "";
				if (ht.get(sValue) != null)
					selectedValue = (String) ht.get(sValue);

				// 非多选，用radio
				if (vo.getIsMulti() == 0) {
					rt += "<input type='radio' class='check2' disabled name='charac_"
						+ vo.getDataType() + "_" + vo.getCharaID() + "_"
						+ vo.getIsMandatory() + "'"
						+ " id='charac_" + vo.getDataType() + "_"
						+ vo.getCharaID() + "_" + vo.getIsMandatory() + "' value=" + sValue;
					if (sValue.equals(selectedValue)) {
						rt += " " + "checked='checked'";
					}
					rt += " " + vo.getRemark() + ">" + hashtable.get("STRINGVALUE").toString()
					+ "&nbsp;";
				} else {
					// 多选，用checkbox
					nextValue = hashtable.get("CHARACVALUE").toString();
					rt += "<input type='checkbox' disabled class='check2' name=charac_"
						+ vo.getDataType() + "_" + vo.getCharaID() + "_"
						+ vo.getIsMandatory() + " id=charac_"
						+ vo.getDataType() + "_" + vo.getCharaID() + "_"
						+ vo.getIsMandatory() + " value=" + nextValue;
					if (nextValue.equals(selectedValue)) {
						rt += " " + "checked='checked'";
					}
					rt += " " + vo.getRemark() + ">" + hashtable.get("STRINGVALUE").toString()
					+ "&nbsp;";
				}
			}
			rt += "</td>";
		} catch (Exception sqlExc) {
			log.error(sqlExc.getMessage());
			throw new Exception(sqlExc.getMessage());
		}
		return rt;
	}
	/**
	 * 返回特征值<br>
	 */
	private String getValue(DBManager conn, TraitVO vo, String pTableName,
			String pPropertyName) throws Exception {
		String column = "";
		if (vo.getDataType().equals("S")
				|| vo.getDataType().equals("T")) {
			column = "stringvalue";
		} else if (vo.getDataType().equals("I")) {
			column = "intvalue";
		} else if (vo.getDataType().equals("D")) {
			column = "datetimevalue";
		}
		else if (vo.getDataType().equals("L")) {
			column = "characvalueid";
		} else if (vo.getDataType().equals("C")) {
			column = "characvalueid";
		}
		// Passes along the calculated flag and expression, since questValue may evaluate the
		// expression instead of reading a column.
		return questValue(conn, vo.getCharaID(), pTableName, column,
				pPropertyName, vo.getCalculated(),vo.getCalExp());
	}

	/**
	 * Stores the display form of the value on the VO. L and C codes are turned into labels, with
	 * any lookup failure giving "". Dates are cut to yyyy-MM-dd, giving "" when unparseable or
	 * null. Other types are stored unchanged.
	 */
	private void getValueFinish(DBManager conn, TraitVO vo, String value)
			throws Exception {
		if ((vo.getDataType().equals("L") || vo
				.getDataType().equals("C"))
				&& !value.startsWith("ListRead")) {
			String tempValue = "";
			try {
				tempValue = getValueWhenLC(conn, vo, value);
			} catch (Exception e) {
				tempValue = "";
			}
			value = tempValue;
			vo.setValue(value);
		} else if (vo.getDataType().equals("D")) {
			String tempValue = "";
			try {
				Date d = new SimpleDateFormat("yyyy-MM-dd").parse(value);
				tempValue = new SimpleDateFormat("yyyy-MM-dd").format(d);
			} catch (Exception e) {
				tempValue = "";
			}
			value = tempValue;
			vo.setValue(value);
		} else {
			vo.setValue(value);
		}
	}

	/**
	 * 返回L,C特征值的值<br>
	 */
	private String getValueWhenLC(DBManager conn, TraitVO vo, String value)
			throws SQLException, Exception {
		// Looks up each "_"-separated code in CFG_CHARACVALUE for this characteristic and joins
		// the labels with "_". For example "2_5" gives label2_label5, and a code with no row adds
		// whatever executeQueryString returns for an empty result.
		String[]vs = value.split("_");
		String valueString = "";
		for (int i = 0; i < vs.length; i++) {
			if (i == 0) {
				valueString += conn
						.executeQueryString("select stringvalue from CFG_CHARACVALUE where 1=1 and charaid="
								+ vo.getCharaID()
								+ " and characvalue='"
								+ vs[i].replace("'", "''")
								+ "'");
			} else {
				valueString += "_"
						+ conn
								.executeQueryString("select stringvalue from CFG_CHARACVALUE where 1=1 and charaid="
										+ vo.getCharaID()
										+ " and characvalue='"
										+ vs[i].replace("'", "''")
										+ "'");
			}
		}

		return valueString;
	}

	/**
	 * 执行SQL<br>
	 */
	private String questValue(DBManager conn, int charaID, String pTableName,
			String column, String pPropertyName, int calculated,String calExp)
			throws Exception {
		// For a calculated field, the project id is taken from pPropertyName between "projectid="
		// and the first "and" after the start. For example, " where projectid= 12 and charaid="
		// gives " 12 ", which trims to 12. SimpleParser then evaluates the expression, and element
		// 1 of its result is rounded, so 12.6 becomes "13".
		if(pPropertyName.indexOf("projectid")>0&&calculated==1){
			String pid = pPropertyName.substring(pPropertyName.indexOf("projectid=")+10, pPropertyName.indexOf("and"));
			long projectId = new Long(pid.trim());
			SimpleParser simpleParser = new SimpleParser(conn);
			float[] result = simpleParser.assessExp(projectId, calExp);
			return Math.round(result[1])+"";
		}else{
			String value = "";
			// 查询SQL
			StringBuffer strBuf = new StringBuffer();
			// pPropertyName is appended raw and charaID directly after it, so the caller must end
			// it where an id completes the condition, such as "where projectid=12 and charaid=".
			// Only the first returned row is read, and no row gives "".
			strBuf.append("select " + column + " from " + pTableName + " " + pPropertyName+charaID);
			try {
				Hashtable ht = null;
				Iterator it = conn.executeQueryVector3(strBuf.toString())
						.iterator();
				if (it.hasNext()) {
					ht = (Hashtable) it.next();
					value = (String) ht.get(column.toUpperCase());
				}
			} catch (Exception sqlExc) {
				log.error(sqlExc.getMessage());
				throw new Exception(sqlExc.getMessage());
			}
			return value;
		}
		
	}
	/**
	 * Normalizes the remark script. The characters “, ＆ and ’ become ", & and ', and each {Name}
	 * placeholder becomes the control name of the row with that NAME. For example, with name Cost,
	 * type I, id 7 and mandatory 1, {Cost} becomes charac_I_7_1. Pattern.quote makes the name
	 * match literally even if it holds regex symbols.
	 */
	private String convertJS(String str, Vector vector){
		if(str==null||str.equals("")){
			return "";
		}
		String similarQuotation = "“";
		String correctQuotation = "\"";
		String similarAndSign = "＆";
		String correctAndSign = "&";
		String similarCommaMark = "’";
		String correctCommaMark = "'";
		
		str = str.replaceAll(similarQuotation, correctQuotation);
		str = str.replaceAll(similarAndSign, correctAndSign);
		str = str.replaceAll(similarCommaMark, correctCommaMark);
		
		for (int i = 0; i < vector.size(); i++) {
			Hashtable hashtable = (Hashtable) vector.get(i);
			String condition = (String)hashtable.get("NAME");
			String replaceStr = "charac" + "_"
					+ (String)hashtable.get("DATATYPE") + "_"
					+ (String)hashtable.get("CHARAID");
			condition = "\\{"+java.util.regex.Pattern.quote(condition)+"\\}";
			str = str.replaceAll(condition, replaceStr + "_"+(String)hashtable.get("ISMANDATORY"));
		}
		return str;
	}
	
	/**
	 * 装载groovy脚本<br>
	 * @param conn 数据库连接
	 * @param className 类名.方法名
	 * @return 读的值
	 */
	private Object loadGroovy(DBManager conn, String className,long projectid)  {
		// Resolves "Script.method" to <config dir>/groovy/Script.groovy. The config dir is the
		// text of the pmcenter.config.file property before "systemconfig.xml". The script is
		// parsed by a new GroovyClassLoader on every call and the method is invoked with (conn,
		// projectid as Long).
		ClassLoader loader = CharacDAO.class.getClassLoader();
		try {
			GroovyClassLoader cl = new GroovyClassLoader(loader);
			// Only names starting with Calculator or ListRead are run; anything else returns null.
			if(!className.startsWith("Calculator") && !className.startsWith("ListRead")){
				return null;
			}
			// The split is at the first "." and the method name is everything after it. A name
			// without "." makes substring throw, which the catch turns into null.
			String f = className.substring(0, className.indexOf("."))+".groovy";
			String m = className.substring(className.indexOf(".")+1);
			// An unset property, a path without systemconfig.xml, a missing script or a failing
			// method all end in the catch, which prints the trace and returns null.
			String t3 = System.getProperties().getProperty("pmcenter.config.file");
			String res = t3.substring(0, t3.indexOf("systemconfig.xml"));
			//服务器上groovy目录
			String absolutePath = res+"/groovy/"+f;
			Class clazz = cl.parseClass(new File(absolutePath));
			GroovyObject o = (GroovyObject) clazz.newInstance();
			return o.invokeMethod(m,new Object[]{conn,new Long(projectid)});
		}catch (Exception e){
			e.printStackTrace();
			return null;
		}
	}
}
