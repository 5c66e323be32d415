/*
 * Loads workflow form layouts and values, saves them back, and moves the workflow on. Each flow
 * has its own form table with one row per step instance and one instance-wide row whose f_id is
 * -1. getConfigList builds the sections and their fields. getWorkItemData then fills those fields
 * through setEntityFieldValue or setEntityFieldValue2. saveWorkItem writes the step row and then
 * drives WFProductor. saveGlobalWorkItem and saveFileID maintain the f_id -1 row and the
 * comma-joined file id columns. copyFile clones attachments into a new step row that
 * getWorkItemData later recognises by its placeholder modify date.
 */
package com.galnevia.bpm.form.dao;

import com.galnevia.bpm.engine.service.MultiInstanceFlowNoUserException;
import com.galnevia.bpm.form.vo.FormEventVO;
import com.galnevia.bpm.form.vo.FromFieldEventVO;
import com.galnevia.bpm.form.vo.RunFormFiledVo;
import com.galnevia.bpm.form.vo.RunFormSelectVo;
import com.galnevia.bpm.form.vo.WFFormUtils;
import com.galnevia.bpm.form.vo.WorkItemFormVO;
import com.galnevia.bpm.form.vo.WorkitemFieldList;
import com.galnevia.bpm.process.EntityService;
import com.galnevia.bpm.process.WFProductor;
import com.galnevia.bpm.process.beans.JSONConvertor;
import com.galnevia.bpm.process.vo.Opinion;
import com.galnevia.bpm.process.vo.StepUserVO;
import com.galnevia.business.configmanager.Environment;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.Base64Encode;
import com.galnevia.business.utils.CopyFileUtil;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.business.utils.ueditor.UeditorUtil;
import com.galnevia.process.document.attachments.FileInfoTools;
import com.galnevia.process.document.attachments.dao.FileUploadDAO;
import com.galnevia.process.document.attachments.vo.FileInfoVO;
import com.galnevia.process.document.attachments.vo.PageFileInfoVO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.TreeMap;
import java.util.Vector;
import java.util.regex.Pattern;

import net.sf.json.JSONArray;
import net.sf.json.JSONObject;

public class CfgFormDao {
	private static ILogger log = LoggerManager.getInstance().create(CfgFormDao.class.getName());
	/**
	 * Connection helper used by the instance methods; getConfigList passes it on to getSectionList
	 * and getSectionOfField, which take it as a parameter.
	 */
	DBManager dbm = null;

	public CfgFormDao(DBManager dbm) {
		this.dbm = dbm;
	}

	/**
	 * Fills value and hidvalue on the fields of sections already built by getConfigList, and
	 * returns that same list after changing it. For each field it takes the first row, step row or
	 * otherwise the f_id -1 row, that has a matching column. It falls back to system defaults or
	 * to the supplied map when the step has no saved row of its own. objecttype must be integer
	 * text.
	 */
	public List<RunFormSelectVo> getWorkItemData(List<RunFormSelectVo> list, String flowid, String flowexpid,
			String stepid, String stepexpid, String userid, String objecttype, Map<String, String> map)
					throws Exception {
		List<RunFormSelectVo> listS = new ArrayList<RunFormSelectVo>();
		// Nothing is ever added to this list, so setEntityFieldValue's fieldNames branch cannot be
		// taken from this caller.
		ArrayList<String> fieldNames = new ArrayList(0);
		try {
			String flowName = "";
			String stepName = "";
			String fid = "";

			String value = "";
			StringBuffer stringBuffer = new StringBuffer();
			// Reads the saved row of this step instance, leaving out the instance-wide row; the
			// ids are spliced in as unquoted literals, so they must be numeric text.
			stringBuffer.append(
					"SELECT * FROM " + WFFormUtils.getTabelName(flowid) + "  where f_id!=-1 and  f_flowid=" + flowid);
			stringBuffer.append(" and f_flowexpid=" + flowexpid);
			stringBuffer.append(" and f_stepid=" + stepid);
			stringBuffer.append(" and f_stepexpid=" + stepexpid);

			// Reads the instance-wide row (f_id -1) of the same flow instance, used as the
			// fallback source of values.
			String sql1 = "SELECT * FROM " + WFFormUtils.getTabelName(flowid) + "  where f_id=-1 and f_flowexpid="
					+ flowexpid;

			Vector<Object> vec = dbm.executeQueryVector3(stringBuffer.toString());
			// Keeps the step-row result even after vec may be swapped for the instance-wide rows,
			// so later checks can still tell whether a step row exists.
			Vector<Object> vecUpdate = vec;
			Vector<Object> vecData = dbm.executeQueryVector3(sql1);
			// With no step row, values come from the f_id -1 row; vec is empty only when neither
			// kind of row exists.
			if (vec.size() == 0) {
				vec = vecData;
			}
			for (int j1 = 0; j1 < list.size(); j1++) {

				RunFormSelectVo selectVo = list.get(j1);
				List<RunFormFiledVo> listV = selectVo.getListFiled();

				for (int k1 = 0; k1 < listV.size(); k1++) {
					RunFormFiledVo runFormFiledVo = listV.get(k1);
					String field = runFormFiledVo.getFiledname();
					// The label lets the inner column scan end the whole row loop, so only the
					// first row holding the column sets the field.
					rows: for (Iterator i = vec.iterator(); i.hasNext();) {
						Hashtable hash = (Hashtable) i.next();
						String saveTag = (String) hash.get("F_SAVETAG");
						for (Enumeration field1 = hash.keys(); field1.hasMoreElements();) {

							String fieldtemp = field1.nextElement().toString();

							// Row keys are upper-case column names, as the F_SAVETAG lookup also
							// relies on, so the configured field name is upper-cased before
							// comparing.
							if (fieldtemp.equals(runFormFiledVo.getFiledname().toUpperCase())) {
								setEntityFieldValue(Integer.valueOf(objecttype), runFormFiledVo, fieldNames,
										runFormFiledVo, hash, fieldtemp, dbm, flowid, stepid);
								break rows;
							}
						}
					}

					// With no saved row of either kind, system fields (systype 1) get defaults:
					// step and flow names come from configuration, and everything else is blanked.
					if (vec.size() == 0) {
						if (runFormFiledVo.getSystype().equals("1")) {
							if ("opinion".equalsIgnoreCase(field)) {
								runFormFiledVo.setValue(value);
								runFormFiledVo.setHidvalue(field);
							}
							// An opinion field also reaches the else branch below, so it ends with
							// both value and hidvalue empty.
							if ("stepname".equalsIgnoreCase(field) || "flowname".equalsIgnoreCase(field)) {
								String sql = "";
								Vector<Object> vec1 = null;
								Hashtable hashtable;
								sql = "SELECT A.Stepname,B.FLOWNAME  FROM cfg_wfs_info A LEFT JOIN cfg_wf_info B  ON A.Flowid=B.Flowid";
								sql += " where A.flowid =" + flowid + " AND A.stepid=" + stepid;
								vec1 = dbm.executeQueryVector3(sql);
								// next() throws NoSuchElementException when flowid and stepid
								// match no configured step, so this path needs the step to exist
								// in cfg_wfs_info.
								hashtable = (Hashtable) vec1.iterator().next();
								if (field.equalsIgnoreCase("STEPNAME")) {
									stepName = (String) hashtable.get("STEPNAME");
								} else {
									stepName = (String) hashtable.get("FLOWNAME");
								}
								runFormFiledVo.setValue(stepName);
								runFormFiledVo.setHidvalue(field);

							} else {
								runFormFiledVo.setValue("");
								runFormFiledVo.setHidvalue("");
							}

						}

					}
					// rows created by copyFile carry this placeholder modify date
					boolean isTimeOut = false;
					// Only the first step row is checked; a match means copyFile created the row,
					// so the entity values from map still apply over it.
					if (vecUpdate.size() > 0) {
						String modifyDate = (String) ((Hashtable) vecUpdate.iterator().next()).get("F_MODIFYDATE");
						isTimeOut = "1979-12-12 12:12:12".equals(modifyDate);
					}

					// Entity fields (systype 2) take values from map when there is no step row, or
					// only a copied one. For example, with no step row and map {"amount":"12"},
					// field "amount" gets value "12" and hidvalue "amount" before
					// setEntityFieldValue2 runs.
					if (vec.size() == 0 || vecUpdate.size() == 0 || isTimeOut) {

						if (runFormFiledVo.getSystype().equals("2")) {
							// The value is read under the lower-cased name, while the guard below
							// and setEntityFieldValue2 use the name as configured. So for a
							// mixed-case name only the raw lower-case lookup is applied.
							runFormFiledVo.setValue(map.get(field.toLowerCase()));
							runFormFiledVo.setHidvalue(field);

							if (map.get(field) != null) {
								setEntityFieldValue2(Integer.valueOf(objecttype), runFormFiledVo, fieldNames,
										runFormFiledVo, map, field, dbm, flowid, stepid);
							}
						}

					}

				}

			}
			// The returned list is the caller's own list, with its field objects changed in place.
			listS = list;

		} catch (Exception ex) {
			ex.printStackTrace();
			log.fatal(ex.getMessage());
			throw ex;
		}

		return listS;
	}

	/**
	 * Returns the f_id of the row for this step instance. Unlike getWorkItemData's step query it
	 * does not exclude f_id -1, so an instance-wide row stored with the same step instance also
	 * matches.
	 */
	public String getFid(String flowid, String flowexpid, String stepid, String stepexpid, String userid,
			String objecttype) throws Exception {
		String sql1 = "SELECT f_id FROM " + WFFormUtils.getTabelName(flowid) + "  where f_flowid=" + flowid;
		sql1 += " and f_flowexpid=" + flowexpid;
		sql1 += " and f_stepid=" + stepid;
		sql1 += " and f_stepexpid=" + stepexpid;

		return dbm.executeQueryString(sql1);

	}

	/**
	 * Looks up the step's name, or the flow's name, from configuration. field equal to STEPNAME in
	 * any case gives the step name; any other text gives the flow name. Throws
	 * NoSuchElementException if the step is not configured.
	 */
	public static String getFlowString(DBManager dbm, String flowid, String stepid, String field) throws Exception {
		String stepName = "";
		Vector<Object> vec = null;
		Hashtable hashtable;
		String sql = "SELECT A.Stepname,B.FLOWNAME  FROM cfg_wfs_info A LEFT JOIN cfg_wf_info B  ON A.Flowid=B.Flowid";
		sql += " where A.flowid =" + flowid + " AND A.stepid=" + stepid;
		vec = dbm.executeQueryVector3(sql);
		hashtable = (Hashtable) vec.iterator().next();

		if (field.equalsIgnoreCase("STEPNAME")) {
			stepName = (String) hashtable.get("STEPNAME");
		} else {
			stepName = (String) hashtable.get("FLOWNAME");
		}
		return stepName;

	}

	/**
	 * Turns a raw column value from a row into a display value (value) and a stored value
	 * (hidvalue). It reads the datatype and systype from runformFiledVo and writes to
	 * runFormFiledVo; getWorkItemData passes the same object for both. Every datatype other than
	 * "91" is parsed with Integer.valueOf, so it must be integer text. A null column value throws
	 * at toString in the lookup and plain branches.
	 */
	public static void setEntityFieldValue(int entityid, RunFormFiledVo runFormFiledVo, ArrayList fieldNames,
			RunFormFiledVo runformFiledVo, Hashtable hash, String fieldtemp, DBManager dbm,
			String flowid, String stepid) throws Exception {
		Base64Encode base64Encode = new Base64Encode();
		// When the field is listed, the display text comes from a companion column named after the
		// field plus "_NAME", and the id from the field's own column.
		if (fieldNames.contains(runFormFiledVo.getName())) {
			runFormFiledVo.setValue(hash.get(fieldtemp + "_NAME").toString());
			runFormFiledVo.setHidvalue(hash.get(fieldtemp).toString());

		} else {
			// Datatypes 91 and 81 both resolve the stored id to a name through the "users" lookup,
			// keeping the raw id as hidvalue.
			if (runformFiledVo.getDatatype().equals("91")) {
				runFormFiledVo.setValue(EntityUtils.getNameByID(dbm, "users", hash.get(fieldtemp).toString(), null, null));
				runFormFiledVo.setHidvalue(hash.get(fieldtemp).toString());
			} else if (Integer.valueOf(runformFiledVo.getDatatype()) == 81) {
				runFormFiledVo.setValue(EntityUtils.getNameByID(dbm, "users", hash.get(fieldtemp).toString(), null, null));
				runFormFiledVo.setHidvalue(hash.get(fieldtemp).toString());
			}

			else if (Integer.valueOf(runformFiledVo.getDatatype()) == 92 || Integer.valueOf(runformFiledVo.getDatatype()) == 98) {
				runFormFiledVo.setValue(EntityUtils.getNameByID(dbm, "project", hash.get(fieldtemp).toString(), null, null));
				runFormFiledVo.setHidvalue(hash.get(fieldtemp).toString());
			} else if (Integer.valueOf(runformFiledVo.getDatatype()) == 82) {
				runFormFiledVo.setValue(EntityUtils.getNameByID(dbm, "projects", hash.get(fieldtemp).toString(), null, null));
				runFormFiledVo.setHidvalue(hash.get(fieldtemp).toString());
			}

			else if (Integer.valueOf(runformFiledVo.getDatatype()) == 93) {
				runFormFiledVo.setValue(EntityUtils.getNameByID(dbm, "department", hash.get(fieldtemp).toString(), null, null));
				runFormFiledVo.setHidvalue(hash.get(fieldtemp).toString());
			}

			else if (Integer.valueOf(runformFiledVo.getDatatype()) == 83) {
				runFormFiledVo.setValue(EntityUtils.getNameByID(dbm, "departments", hash.get(fieldtemp).toString(), null, null));
				runFormFiledVo.setHidvalue(hash.get(fieldtemp).toString());
			}

			else if (Integer.valueOf(runformFiledVo.getDatatype()) == 94) {
				runFormFiledVo.setValue(EntityUtils.getNameByID(dbm, "simpleobject", hash.get(fieldtemp).toString(), runFormFiledVo.getName(),
						entityid + ""));
				runFormFiledVo.setHidvalue(hash.get(fieldtemp).toString());
			}

			else if (Integer.valueOf(runformFiledVo.getDatatype()) == 97) {
				runFormFiledVo.setValue(EntityUtils.getNameByID(dbm, "contract", hash.get(fieldtemp).toString(), null, null));
				runFormFiledVo.setHidvalue(hash.get(fieldtemp).toString());
			}
			else if (Integer.valueOf(runformFiledVo.getDatatype()) == 99) {
				runFormFiledVo.setValue(EntityUtils.getNameByID(dbm, "phase", hash.get(fieldtemp).toString(), null, null));
				runFormFiledVo.setHidvalue(hash.get(fieldtemp).toString());
			}


			else if (runformFiledVo.getSystype().equals("1")) {
				String Fieldname = runformFiledVo.getFiledname();
				if ("stepname".equalsIgnoreCase(Fieldname) || "flowname".equalsIgnoreCase(Fieldname)) {

					Vector<Object> vec = null;
					Hashtable hashtable;

					String sql = "SELECT A.Stepname,B.FLOWNAME  FROM cfg_wfs_info A LEFT JOIN cfg_wf_info B  ON A.Flowid=B.Flowid";

					sql += " where A.flowid =" + flowid + " AND A.stepid=" + stepid;
					vec = dbm.executeQueryVector3(sql);
					String stepName = "";
					hashtable = (Hashtable) vec.iterator().next();
					if (Fieldname.equalsIgnoreCase("STEPNAME")) {
						stepName = (String) hashtable.get("STEPNAME");
					} else {
						stepName = (String) hashtable.get("FLOWNAME");
					}
					runFormFiledVo.setValue(stepName);
					runFormFiledVo.setHidvalue(Fieldname);
				} else {
					// The column value is cast, not converted with toString, so a null column
					// gives a null value here without throwing.
					runFormFiledVo.setValue((String) hash.get(fieldtemp));
					runFormFiledVo.setHidvalue(Fieldname);
				}

			} else {
				// Datatype 8 values are reformatted by DateUtil.convertStringToString2 unless
				// empty; an empty string is kept as is.
				if (Integer.valueOf(runformFiledVo.getDatatype()) == 8) {
					if (hash.get(fieldtemp).toString().equals("")) {

						runFormFiledVo.setValue(hash.get(fieldtemp).toString());
					} else {
						runFormFiledVo
						.setValue(DateUtil.convertStringToString2(hash.get(fieldtemp).toString()));
					}

				}else if("PASSWORD".equals(runFormFiledVo.getFiledname().toUpperCase())){
					String password = hash.get(fieldtemp).toString();
					if (password==null||password.trim().length()==0){
						runFormFiledVo.setValue("");
					}else{

						runFormFiledVo.setValue(new String(Base64Encode.decode(password)));
					}
				}
				else {
					// Plain fields only get a display value; hidvalue keeps whatever
					// getSectionOfField set, which is "" for systype 2 and other non-system
					// fields.
					runFormFiledVo.setValue(hash.get(fieldtemp).toString());
				}
			}
		}

	}

	/**
	 * Same dispatch as setEntityFieldValue, but the values come from a map keyed by fieldtemp
	 * exactly as passed. A missing key throws at toString in the lookup branches. getWorkItemData
	 * calls it only when that key is present.
	 */
	public static void setEntityFieldValue2(int entityid, RunFormFiledVo runFormFiledVo,
			ArrayList fieldNames, RunFormFiledVo runformFiledVo, Map<String, String> map, String fieldtemp,
			DBManager dbm, String flowid, String stepid) throws Exception {

		Base64Encode base64Encode = new Base64Encode();
		// Reads the display text from the key fieldtemp plus "_NAME"; this caller also passes an
		// empty fieldNames list, so the branch is not reached from getWorkItemData.
		if (fieldNames.contains(runFormFiledVo.getName())) {
			runFormFiledVo.setValue(map.get(fieldtemp + "_NAME").toString());
			runFormFiledVo.setHidvalue(map.get(fieldtemp).toString());

		} else {
			if (runformFiledVo.getDatatype().equals("91")) {
				runFormFiledVo
				.setValue(EntityUtils.getNameByID(dbm, "users", map.get(fieldtemp).toString(), null, null));
				runFormFiledVo.setHidvalue(map.get(fieldtemp).toString());
			} else if (Integer.valueOf(runformFiledVo.getDatatype()) == 81) {
				runFormFiledVo
				.setValue(EntityUtils.getNameByID(dbm, "users", map.get(fieldtemp).toString(), null, null));
				runFormFiledVo.setHidvalue(map.get(fieldtemp).toString());
			}

			else if (Integer.valueOf(runformFiledVo.getDatatype()) == 92 || Integer.valueOf(runformFiledVo.getDatatype()) == 98) {
				runFormFiledVo
				.setValue(EntityUtils.getNameByID(dbm, "project", map.get(fieldtemp).toString(), null, null));
				runFormFiledVo.setHidvalue(map.get(fieldtemp).toString());
			} else if (Integer.valueOf(runformFiledVo.getDatatype()) == 82) {
				runFormFiledVo
				.setValue(EntityUtils.getNameByID(dbm, "projects", map.get(fieldtemp).toString(), null, null));
				runFormFiledVo.setHidvalue(map.get(fieldtemp).toString());
			}

			else if (Integer.valueOf(runformFiledVo.getDatatype()) == 93) {
				runFormFiledVo
				.setValue(EntityUtils.getNameByID(dbm, "department", map.get(fieldtemp).toString(), null, null));
				runFormFiledVo.setHidvalue(map.get(fieldtemp).toString());
			}

			else if (Integer.valueOf(runformFiledVo.getDatatype()) == 83) {
				runFormFiledVo
				.setValue(EntityUtils.getNameByID(dbm, "departments", map.get(fieldtemp).toString(), null, null));
				runFormFiledVo.setHidvalue(map.get(fieldtemp).toString());
			}

			else if (Integer.valueOf(runformFiledVo.getDatatype()) == 94) {
				runFormFiledVo.setValue(EntityUtils.getNameByID(dbm, "simpleobject",
						map.get(fieldtemp).toString(), runFormFiledVo.getName(), entityid + ""));
				runFormFiledVo.setHidvalue(map.get(fieldtemp).toString());
			}

			else if (Integer.valueOf(runformFiledVo.getDatatype()) == 97) {
				runFormFiledVo
				.setValue(EntityUtils.getNameByID(dbm, "contract", map.get(fieldtemp).toString(), null, null));
				runFormFiledVo.setHidvalue(map.get(fieldtemp).toString());
			}
			else if (Integer.valueOf(runformFiledVo.getDatatype()) == 99) {
				runFormFiledVo.setValue(EntityUtils.getNameByID(dbm, "phase", map.get(fieldtemp).toString(), null, null));
				runFormFiledVo.setHidvalue(map.get(fieldtemp).toString());
			}


			else if (runformFiledVo.getSystype().equals("1")) {
				String Fieldname = runformFiledVo.getFiledname();
				if ("stepname".equalsIgnoreCase(Fieldname) || "flowname".equalsIgnoreCase(Fieldname)) {

					String sql = "SELECT A.Stepname,B.FLOWNAME  FROM cfg_wfs_info A LEFT JOIN cfg_wf_info B  ON A.Flowid=B.Flowid";
					String stepName = null;
					Vector<Object> vec = null;
					Hashtable hashtable;
					sql += " where A.flowid =" + flowid + " AND A.stepid=" + stepid;
					vec = dbm.executeQueryVector3(sql);
					hashtable = (Hashtable) vec.iterator().next();
					if (Fieldname.equalsIgnoreCase("STEPNAME")) {
						stepName = (String) hashtable.get("STEPNAME");
					} else {
						stepName = (String) hashtable.get("FLOWNAME");
					}
					runFormFiledVo.setValue(stepName);
					runFormFiledVo.setHidvalue(Fieldname);
				} else {
					// Unlike the other branches this one doesn't call toString, so a missing map
					// entry just leaves the value null.
					runFormFiledVo.setValue(map.get(fieldtemp));
					runFormFiledVo.setHidvalue(Fieldname);
				}

			} else {
				if (Integer.valueOf(runformFiledVo.getDatatype()) == 8) {
					if (map.get(fieldtemp).toString().equals("")) {

						runFormFiledVo.setValue(map.get(fieldtemp).toString());
					} else {
						runFormFiledVo
						.setValue(DateUtil.convertStringToString2(map.get(fieldtemp).toString()));
					}

				}
				else if("PASSWORD".equals(runFormFiledVo.getFiledname().toUpperCase())){
					// A password from the map is treated like one from a row: blank gives "",
					// otherwise it is Base64-decoded.
					String password = map.get(fieldtemp).toString();

					if (password==null||password.trim().length()==0){
						runFormFiledVo.setValue("");
					}else{
						runFormFiledVo.setValue(new String(Base64Encode.decode(password)));
					}

				}
				else {

					runFormFiledVo.setValue(map.get(fieldtemp).toString());
				}
			}
		}

	}

	/**
	 * Builds the form's sections in sequencekey order and attaches each section's configured
	 * fields, matched by node name. The result is ready for getWorkItemData to fill. The TreeMap
	 * is filled alongside the list, but the list is what is returned.
	 */
	public List<RunFormSelectVo> getConfigList(String flowid, String formid, String userid) throws Exception {
		TreeMap<RunFormSelectVo, List<RunFormFiledVo>> sectionlist = new TreeMap<RunFormSelectVo, List<RunFormFiledVo>>(
		new Comparator() {
			// Orders sections by numeric sequencekey; a non-numeric key throws
			// NumberFormatException on put. Two sections with equal keys count as one map entry,
			// though both stay in the returned list.
			public int compare(Object obj1, Object obj2) {

				return Integer.parseInt(((RunFormSelectVo) obj1).getSequencekey())
						- Integer.parseInt(((RunFormSelectVo) obj2).getSequencekey());

			}

		});
		List<RunFormSelectVo> listSection = getSectionList(dbm, formid);

		List<RunFormFiledVo> listVo = null;
		for (int ii = 0; ii < listSection.size(); ii++) {

			RunFormSelectVo selectVo = listSection.get(ii);
			// Each section queries its own fields, so a form with n sections issues n field
			// queries plus those made per field.
			listVo = getSectionOfField(dbm, formid, flowid, selectVo.getNodeName());
			sectionlist.put(selectVo, listVo);
			selectVo.setListFiled(listVo);
		}

		// The list keeps the order of getSectionList's ORDER BY sequencekey, with fields attached
		// to each section object.
		return listSection;
	}

	/**
	 * Loads one section's fields in sequencekey order and sets each field's datatype, title,
	 * default value and option list from the source its systype points to. Systype 1 uses the
	 * entityid 16 rows of cfg_wfs_entityOrflow. Systype 2 uses field_type and field_list_his. Any
	 * other systype uses cfg_wfs_model, cfg_wfs_selectlist, cfg_wfs_richText and click events.
	 */
	public List getSectionOfField(DBManager dbm, String formid, String flowid, String nodeName) throws Exception {
		@SuppressWarnings("unused")
		RunFormSelectVo ret = new RunFormSelectVo();
		List list = new ArrayList();
		try {
			StringBuffer buf = new StringBuffer();
			// The left join with cfg_wfs_model supplies datatype, title, length and default for
			// flow fields; flowid and formid are spliced as numbers and nodeName inside quotes.
			buf.append("SELECT A.*,B.Datatype Datatype,B.TITLE,B.LEN,B.DEFAULTVAL  FROM cfg_wfs_form_field A left join cfg_wfs_model B");
			buf.append(" on A.flowid=B.flowid and A.fieldname=b.name where A.flowid=" + flowid + " and formid="
					+ formid + " and nodename='" + nodeName + "' order by sequencekey asc ");
			Vector veField = dbm.executeQueryVector3(buf.toString());

			Hashtable hafield = null;
			// These names don't follow their values: fieldType_2 is "1", fieldType_10 is "31" and
			// fieldType_11 is "30". Check the literal before changing a branch.
			final String fieldType_1 = "0";
			final String fieldType_2 = "1";
			final String fieldType_3 = "2";
			final String fieldType_4 = "4";
			final String fieldType_5 = "15";
			final String fieldType_6 = "16";
			final String fieldType_7 = "11";
			final String fieldType_8 = "12";
			final String fieldType_10 = "31";
			final String fieldType_11 = "30";
			// These are declared outside the loop, so each keeps the previous field's value until
			// it is assigned again, for example datetype across systype 2 fields.
			String value = "";
			String row = "";
			String hidValue = "";
			String datetype = "";
			int inttype = -1;
			// Each configuration row yields one field object and its own option list; listDsp
			// stays empty for fields without options.
			for (Iterator i = veField.iterator(); i.hasNext();) {
				List listDsp = new ArrayList();
				RunFormFiledVo folv = new RunFormFiledVo();
				hafield = (Hashtable) i.next();
				String fieldname = (String) hafield.get("FIELDNAME");
				folv.setFiledname(fieldname);
				folv.setEntityid((String) hafield.get("ENTITYID"));

				folv.setLen((String) hafield.get("LEN"));

				folv.setDefaultval((String) hafield.get("DEFAULTVAL"));

				folv.setDspcol((String) hafield.get("DSPCOL"));
				folv.setLabname((String) hafield.get("LABNAME"));
				folv.setInputtype((String) hafield.get("INPUTTYPE"));
				folv.setSequencekey((String) hafield.get("SEQUENCEKEY"));
				folv.setTitle((String) hafield.get("TITLE"));
				folv.setNodename((String) hafield.get("NODENAME"));
				folv.setFormid((String) hafield.get("FORMID"));
				String entityid = (String) hafield.get("ENTITYID");
				folv.setEntityid(entityid);
				String systype = (String) hafield.get("SYSTYPE");
				folv.setSystype(systype);
				String query_configSql;
				// System fields get datatype "15" for opinion, "4" for passport and "0" for
				// nextstep or any other name. The display name from the matching config row
				// replaces the title.
				if ("1".equals(systype)) {
					query_configSql = "SELECT * FROM cfg_wfs_entityOrflow where entityid=16 and name='" + fieldname
							+ "'";
					Vector su = dbm.executeQueryVector3(query_configSql);
					for (Iterator o = su.iterator(); o.hasNext();) {
						Hashtable ha = (Hashtable) o.next();
						String name = (String) ha.get("NAME");
						if (name.equals("nextstep")) {
							folv.setDatatype(fieldType_1);
						} else if (name.equals("opinion")) {
							new WorkitemFieldList(inttype, value);
							folv.setDatatype(fieldType_5);

						} else if (name.equals("passport")) {

							folv.setDatatype(fieldType_4);
						} else {
							folv.setDatatype(fieldType_1);

						}
						folv.setTitle((String) ha.get("DISNAME"));
					}

				} else if ("2".equals(systype)) {

					// Entity fields take datatype, display name, default and row count from
					// field_type joined on entity id and field name.
					query_configSql = "SELECT B.datatype,A.Disname,B.Defintval,B.dsprownum FROM cfg_wfs_entityOrflow A left join field_type B on A.Entityid=B.Entityid and A.Name=B.Name";
					query_configSql += "  where A.Entityid=" + entityid + " and B.name='" + fieldname + "'";
					Vector su = dbm.executeQueryVector3(query_configSql);
					// With no field_type row, the field is skipped entirely and never added to the
					// section's list.
					if (su.size()==0){
						continue;
					}
					for (Iterator o = su.iterator(); o.hasNext();) {
						Hashtable ha = (Hashtable) o.next();
						datetype = (String) ha.get("DATATYPE");
						folv.setDatatype(datetype);
						folv.setTitle((String) ha.get("DISNAME"));
						value = (String) ha.get("DEFINTVAL");
						if (null == value) {
							value = "";
						}
						// Datatypes 2, 4, 11, 12, 15 and 16 take DEFINTVAL as the initial value;
						// "1" takes its display row count as len; "30" reads its default from
						// cfg_wfs_richText.
						if (datetype.equals(fieldType_3) || datetype.equals(fieldType_4)
								|| datetype.equals(fieldType_7) || datetype.equals(fieldType_8)
								|| datetype.equals(fieldType_5) || datetype.equals(fieldType_6)) {

							folv.setValue((String) ha.get("DEFINTVAL"));
						} else if (fieldType_2.equals(datetype)) {

							row = (String) ha.get("DSPROWNUM");
							folv.setLen(row);

						} else if (fieldType_11.equals(datetype)) {
							String sqlString = "select defaultvalue from cfg_wfs_richText where flowid=" + flowid
									+ " and fldname='" + fieldname + "'";
							String deafultsql = dbm.executeQueryString(sqlString);
							folv.setValue(deafultsql);

						}
						folv.setHidvalue("");
					}
					// Datatypes 11, 12, 15 and 16 load their options from field_list_his; each
					// INTVAL must be integer text, or Integer.valueOf throws and the whole load
					// fails.
					if (fieldType_7.equals(datetype) || fieldType_8.equals(datetype) || fieldType_5.equals(datetype)
							|| fieldType_6.equals(datetype)) {

						query_configSql = "SELECT * FROM field_list_his WHERE entityid=" + entityid + " AND NAME='"
								+ fieldname + "'";

						su = dbm.executeQueryVector3(query_configSql);

						for (Iterator it = su.iterator(); it.hasNext();) {
							Hashtable ha_it = (Hashtable) it.next();
							inttype = Integer.valueOf((String) ha_it.get("INTVAL"));
							value = (String) ha_it.get("DSPVAL");
							listDsp.add(new WorkitemFieldList(inttype, value));
						}
					}
				} else {

					// Flow fields take their datatype from the cfg_wfs_model join; with no model
					// row it is null, every test below is false, and the field has no initial
					// value.
					datetype = (String) hafield.get("DATATYPE");
					folv.setDatatype(datetype);

					// The comma wrapping makes this an exact match on the list: "31" becomes
					// ",31," and is found, while "1" becomes ",1," and is not.
					if (",31,2,4,11,12,15,16,".contains("," + datetype + ",")) {
						folv.setValue((String) hafield.get("DEFAULTVAL"));
					} else if (fieldType_11.equals(datetype)) {
						String sqlString = "select defaultvalue from cfg_wfs_richText where flowid=" + flowid
								+ " and fldname='" + fieldname + "'";
						String deafultsql = dbm.executeQueryString(sqlString);
						folv.setValue(deafultsql);
					}
					folv.setHidvalue("");

					if (fieldType_7.equals(datetype) || fieldType_8.equals(datetype) || fieldType_5.equals(datetype)
							|| fieldType_6.equals(datetype)) {
						// Flow fields of the four option datatypes read their options from
						// cfg_wfs_selectlist for this flow and field name.
						Vector selecttype = dbm
								.executeQueryVector3("SELECT * FROM cfg_wfs_selectlist where flowid=" + flowid
										+ " and name='" + fieldname + "'");

						for (Iterator it2 = selecttype.iterator(); it2.hasNext();) {
							Hashtable sel = (Hashtable) it2.next();
							inttype = Integer.valueOf((String) sel.get("INTVAL"));
							value = (String) sel.get("DSPVAL");
							listDsp.add(new WorkitemFieldList(inttype, value));
						}

					} else if (null != datetype && fieldType_10.equals(datetype)) {
						// Datatype 31 also reads the body of its CLICK handler, storing "" when no
						// handler row exists.
						query_configSql = "SELECT handlerbody FROM cfg_wfs_model_fieldevent where flowid=" + flowid
								+ " and name='" + fieldname + "' and eventtype='CLICK'";
						hidValue = dbm.executeQueryString(query_configSql);
						hidValue = (hidValue == null) ? "" : hidValue;
						folv.setClickFnBody(hidValue);

					}
				}

				folv.setListVal(listDsp);
				list.add(folv);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getFieldAndSection() [message]:" + e.getMessage() + " [String]:" + e.toString());
			throw e;
		}

		return list;
	}

	/**
	 * Reads the form's sections from cfg_wfs_form_node in sequencekey order, using the DBManager
	 * passed in rather than the field. Every column is copied as a string.
	 */
	public List<RunFormSelectVo> getSectionList(DBManager pdbm, String formid) throws Exception {
		List<RunFormSelectVo> list = new ArrayList();
		String sql = " select formid, entityid, nodename, sequencekey, viewable, wrapable, defaultwrap from cfg_wfs_form_node where formid="
				+ formid + "  order by sequencekey asc";
		try {

			Vector vecDb = pdbm.executeQueryVector3(sql);
			RunFormSelectVo bean = null;
			Hashtable hash = null;

			for (Iterator it = vecDb.iterator(); it.hasNext();) {

				bean = new RunFormSelectVo();
				hash = (Hashtable) it.next();

				bean.setEntityid((String) hash.get("ENTITYID"));
				bean.setFormid((String) hash.get("FORMID"));
				bean.setNodeName((String) hash.get("NODENAME"));
				bean.setSequencekey((String) hash.get("SEQUENCEKEY"));
				bean.setViewable((String) hash.get("VIEWABLE"));
				bean.setDefaultwrap((String) hash.get("DEFAULTWRAP"));
				bean.setWrapable((String) hash.get("WRAPABLE"));

				list.add(bean);
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.error("getSectionList() [message]:" + e.getMessage() + " [String]:" + e.toString());
			// Rethrows as a plain Exception carrying only the message, so callers see neither the
			// original type nor its cause.
			throw new Exception(e.getMessage());
		}
		return list;
	}

	/**
	 * Saves one step's form and then advances or parks the workflow. With no step row it inserts
	 * one; otherwise it updates the row whose f_id is the form's fid. File relations are written
	 * in the same batch before the row, and rich-text CLOBs after it. The result map holds fid,
	 * ret, listGlobl, nextStepUserList when submitting, and the multi-instance step details when
	 * that case occurs.
	 */
	public Map saveWorkItem(WorkItemFormVO workItemFormVO, String loginUser, List runFormFieldList, List fileList,
			List<StepUserVO> stepUserList, String stepOpinion, String nextStepParam, String nextStepOpinion)
					throws Exception {

		List batchSql = new ArrayList();
		StringBuffer sql = null;
		HashMap richText_map = new HashMap();
		StringBuffer fieldValue = null;

		Map resMap = new HashMap();
		List nextStepUserList = null;
		int ret = -1;
		long id = 0;


		List listGlobl = new ArrayList();
		List errorList = new ArrayList();

		try {

			// Merged file ids per field, each list starting with the new upload ids and followed
			// by the ids already stored on the step row.
			Map allFileMap = getFileMap(fileList, workItemFormVO.getFlowid(), workItemFormVO.getFlowexpid(),
					workItemFormVO.getStepexpid());
			String fid = null;
			// Counts the step's own rows, leaving out f_id -1, to choose between insert and
			// update.
			String oldvalueSql = "SELECT COUNT(*) FROM " + WFFormUtils.getTabelName(workItemFormVO.getFlowid())
			+ " WHERE f_id!=-1 and f_flowexpid=" + workItemFormVO.getFlowexpid() + " AND F_STEPEXPID="
			+ workItemFormVO.getStepexpid();

			if (dbm.executeQueryInt(oldvalueSql) <= 0) {
				StringBuffer fieldName = new StringBuffer();
				fieldValue = new StringBuffer();


				// getNewId returns max(f_id)+1, so the new row's id is read from the table just
				// before the insert.
				id = getNewId(dbm, workItemFormVO.getFlowid());
				WFFormUtils wfFormUtils = new WFFormUtils();

				for (int i = 0; i < runFormFieldList.size(); i++) {

					RunFormFiledVo tmp = (RunFormFiledVo) runFormFieldList.get(i);
					String valTemp = tmp.getValue();
					// File fields (85, 95) are always reported in listGlobl, but get into the SQL
					// only when getFileMap has ids for them. This leaves the stored column
					// untouched on update.
					if (Integer.valueOf(tmp.getDatatype()) == 85 || Integer.valueOf(tmp.getDatatype()) == 95) {
						listGlobl.add(tmp.getFiledname());
						if (!allFileMap.containsKey(tmp.getFiledname())) {
							continue;
						}
					}

					// Each column and value gets a leading comma because the template puts the
					// lists straight after f_modifyperson; fields a and b give ",a,b".
					fieldName.append(",");
					fieldName.append(tmp.getFiledname());
					fieldValue.append(",");
					// A non-empty date becomes a to_date literal; an empty date falls through to
					// the plain branch and is stored as ''.
					if (tmp.getDatatype().equals("8") && !tmp.getValue().equals("")) {
						fieldValue.append("to_date('" + escapeQuotes(tmp.getValue()) + "','yyyy-MM-dd HH24:mi:ss')");
					} else if (Integer.valueOf(tmp.getDatatype()) == 30) {
						// Rich text is written in two stages: the insert puts the placeholder from
						// getInsertFun for the configured jdbc.dbtype, and the content is kept in
						// richText_map until updateClob4Oracle runs after the row exists.
						UeditorUtil.getRichTextMap(WFFormUtils.getTabelName(workItemFormVO.getFlowid()),
								tmp.getFiledname(), " where f_id = " + id, tmp.getValue(), richText_map);
						fieldValue.append(UeditorUtil.getInsertFun(
								Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
					}
					else if (Integer.valueOf(tmp.getDatatype()) == 85 || Integer.valueOf(tmp.getDatatype()) == 95) {
						// The merged id list from getFileMap wins; the submitted value is used
						// only when the merged list is empty.
						if (allFileMap.containsKey(tmp.getFiledname())) {
							String value = (String) allFileMap.get(tmp.getFiledname());
							if (null == value || "".equals(value)) {
								// Wraps the value in single quotes after doubling any inside it,
								// so O'Neil becomes 'O''Neil'; a null value makes replace throw
								// NullPointerException.
								fieldValue.append("'value'".replace("value", escapeQuotes(tmp.getValue())));
							} else {
								fieldValue.append("'value'".replace("value", escapeQuotes(value)));
							}
						} else {

							fieldValue.append("'value'".replace("value", escapeQuotes(tmp.getValue())));

						}
					} else {
						fieldValue.append("'value'".replace("value", escapeQuotes(tmp.getValue())));
					}
				}

				// Bracketed placeholders are filled by the chained replace calls below;
				// [fieldName] and [values] carry the leading-comma lists built above.
				String insertPreSql = "INSERT INTO  " + WFFormUtils.getTabelName(workItemFormVO.getFlowid()) + " "
				+ "(f_id,f_entityid,f_flowid,f_flowexpid,f_stepid,f_stepexpid,f_savetag,f_createdate,f_createperson,f_modifydate,f_modifyperson [fieldName])"
				+ " VALUES ([f_id],[f_entityid],[f_flowid],[f_flowexpid],[f_stepid],[f_stepexpid],[f_savetag],[f_createdate],[f_createperson],[f_modifydate],[f_modifyperson] [values])"
				+ "";

				Date nowDate = new Date();

				sql = new StringBuffer();
				// On this path f_entityid receives the object type, while saveGlobalWorkItem
				// stores the object id there.
				sql.append(insertPreSql.replace("[f_id]", String.valueOf(id)).replace("[f_entityid]",
						workItemFormVO.getObjecttype())
				.replace("[f_flowid]", workItemFormVO.getFlowid()).replace("[f_flowexpid]", workItemFormVO.getFlowexpid())
				.replace("[f_stepid]", workItemFormVO.getStepid())
				.replace("[f_stepexpid]", workItemFormVO.getStepexpid())
				.replace("[f_savetag]", workItemFormVO.getSavetag())
				.replace("[f_createdate]", DateUtil.convertDate(nowDate)).replace("[f_createperson]", loginUser)
				.replace("[f_modifydate]", DateUtil.convertDate(nowDate)).replace("[f_modifyperson]", loginUser)
				.replace("[fieldName]", fieldName.toString()).replace("[values]", fieldValue.toString()));


				// Relation statements for the uploaded files are run in the batch before the form
				// row is inserted.
				batchSql.addAll(new FileUploadDAO(dbm, "4").addFileRelWorkflow(fileList,
						workItemFormVO.getFlowexpid() + "", workItemFormVO.getStepexpid() + ""));
				dbm.executeBatch(batchSql);
				log.info(sql.toString());

				dbm.insert(sql.toString());

				// Must follow the insert, since each CLOB update targets the row by f_id.
				dbm.updateClob4Oracle(richText_map);

			} else {
				StringBuffer fieldName = new StringBuffer();
				StringBuffer updateSql = new StringBuffer();
				// Dates and rich text replace the whole quoted placeholder, so their SQL
				// expression stays unquoted; other values fill only the inside, e.g. amount =
				// '12'.
				String tmp1 = "[fieldName] = '[fieldValue]'";
				for (int i = 0; i < runFormFieldList.size(); i++) {

					RunFormFiledVo tmp = (RunFormFiledVo) runFormFieldList.get(i);
					String valTemp = tmp.getValue();
					if (Integer.valueOf(tmp.getDatatype()) == 85 || Integer.valueOf(tmp.getDatatype()) == 95) {
						listGlobl.add(tmp.getFiledname());
						if (!allFileMap.containsKey(tmp.getFiledname())) {
							continue;
						}
					}

					// The first assignment has no leading comma because the UPDATE template
					// already puts one before [values].
					if (!fieldName.toString().equals("")) {
						fieldName.append(",");
					}


					if (Integer.valueOf(tmp.getDatatype()) == 8 && !tmp.getValue().equals("")) {
						fieldName.append(
								tmp1.replace("[fieldName]", tmp.getFiledname()).replace("'[fieldValue]'", "to_date('"
										+ escapeQuotes(tmp.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
					} else if (Integer.valueOf(tmp.getDatatype()) == 30) {
						// The CLOB update is keyed by the form's fid, the same row the UPDATE
						// targets.
						UeditorUtil.getRichTextMap("wf" + workItemFormVO.getFlowid(), tmp.getFiledname(),
								" where f_id = " + workItemFormVO.getFid(), tmp.getValue(), richText_map);
						fieldName.append(tmp1.replace("[fieldName]", tmp.getFiledname())
								.replace("'[fieldValue]'", UeditorUtil.getInsertFun(
										Environment.getInstance().getParameter("jdbc.dbtype").getValue())));
					}
					else if (Integer.valueOf(tmp.getDatatype()) == 85 || Integer.valueOf(tmp.getDatatype()) == 95) {
						if (allFileMap.containsKey(tmp.getFiledname())) {
							String value = (String) allFileMap.get(tmp.getFiledname());
							if (null == value || "".equals(value)) {
								fieldName.append(tmp1.replace("[fieldName]", tmp.getFiledname()).replace("[fieldValue]",
										escapeQuotes(tmp.getValue())));
							} else {
								fieldName.append(tmp1.replace("[fieldName]", tmp.getFiledname()).replace("[fieldValue]",
										escapeQuotes(value)));
							}
						} else {
							fieldName.append(tmp1.replace("[fieldName]", tmp.getFiledname()).replace("[fieldValue]",
									escapeQuotes(tmp.getValue())));
						}
					} else {
						fieldName.append(tmp1.replace("[fieldName]", tmp.getFiledname()).replace("[fieldValue]",
								escapeQuotes(tmp.getValue())));
					}

					// For a datatype 95 field with a finished, successful upload, the step's old
					// relation rows for that field are queued for deletion. They are queued ahead
					// of the relation inserts added below, so the new relations replace them.
					if (Integer.valueOf(tmp.getDatatype()) == 95) {
						for (int n = 0; n < fileList.size(); n++) {
							PageFileInfoVO tmp95 = (PageFileInfoVO) fileList.get(n);
							if (tmp.getFiledname().equals(tmp95.getFieldName()) && "true".equals(tmp95.getIsOver())
									&& "true".equals(tmp95.getIsSuccess())) {
								String delsql = "delete from "
										+ FileInfoTools.getFileInfoRelTable("4", dbm)
										+ " where WFID=" + workItemFormVO.getFlowexpid() + " and WFSTEPID="
										+ workItemFormVO.getStepexpid() + " and fieldName='" + escapeQuotes(tmp.getFiledname()) + "'";
								batchSql.add(delsql);
								break;
							}
						}
					}

				}


				String updatePreSql = "";
				// Updates the single row whose F_ID equals the form's fid, also refreshing
				// modifier, savetag and modify date.
				String updateSqls = "UPDATE  " + WFFormUtils.getTabelName(workItemFormVO.getFlowid()) + " SET "
				+ "f_modifyperson = [modifyperson],f_savetag=[f_savetag],f_modifydate = [modifydate],[values] WHERE F_ID = '[idValue]'";
				updateSql.append(updateSqls.replace("[values]", fieldName.toString())
						.replace("[modifyperson]", String.valueOf(loginUser)).replace("[f_savetag]",workItemFormVO.getSavetag())
						.replace("[modifydate]", DateUtil.convertDate(new Date()))
						.replace("[idValue]", String.valueOf(workItemFormVO.getFid())));
				// Only sets the returned fid; a non-numeric fid leaves id at 0 and the result
				// reports "0".
				try {
					id = Integer.valueOf(workItemFormVO.getFid());
				} catch (Exception e) {

				}

				batchSql.addAll(new FileUploadDAO(dbm, "4").addFileRelWorkflow(fileList,
						workItemFormVO.getFlowexpid() + "", workItemFormVO.getStepexpid() + ""));

				// The batch runs before the row update, and the CLOB contents are written last.
				dbm.executeBatch(batchSql);
				dbm.update(updateSql.toString());
				dbm.updateClob4Oracle(richText_map);
				log.info( updateSql.toString());
			}
			WFProductor wfp = new WFProductor(loginUser, dbm);
			int flowexpid = Integer.valueOf(workItemFormVO.getFlowexpid());
			int stepexpid = Integer.valueOf(workItemFormVO.getStepexpid());
			Opinion stepOpinionObj = Opinion.fromString(stepOpinion);
			// A missing step opinion is derived from the next-step action code: 8 gives PROCESS, 4
			// gives AGREE, 6 gives PASS, and other codes leave it null. nextStepOpinion must be
			// integer text.
			if (stepOpinionObj.isNull()) {
				int stepAction = Integer.parseInt(nextStepOpinion);
				if (stepAction == 8) {
					stepOpinionObj = Opinion.PROCESS;
				} else if (stepAction == 4) {
					stepOpinionObj = Opinion.AGREE;
				} else if (stepAction == 6) {
					stepOpinionObj = Opinion.PASS;
				}
			}
			// This check runs after the form data was written above. An opinion that doesn't fit
			// the action throws a RuntimeException carrying the raw opinion text.
			if (!stepOpinionObj.isRight(Integer.parseInt(nextStepOpinion))) {
				throw new RuntimeException("请输入正确的步骤意见！" + stepOpinion);
			}
			// Savetag "1" submits the step. It records step users and the opinion id, runs the
			// pre-action, then completes the step. execAction runs, and sets ret, only when
			// complete returns no next-step users.
			if ("1".equals(workItemFormVO.getSavetag())) {
				boolean isDo = true;
				wfp.setStepUser(flowexpid, stepexpid, stepUserList);
				wfp.setExecVariable(flowexpid, stepexpid, stepOpinionObj.getId());
				String preActionResult = null;
				try {

					// A multi-instance step with no users skips completion; its step definition,
					// instance id and step name are returned so the caller can ask for users.
					preActionResult = wfp.execPreAction(flowexpid, stepexpid, nextStepParam);
				} catch (MultiInstanceFlowNoUserException multiInstanceInfoException) {
					isDo = false;
					String processDefId = multiInstanceInfoException.getStepDefId();
					String processInstanceId = multiInstanceInfoException.getProcessInstanceId();
					String currentStepName = multiInstanceInfoException.getStepDefName();
					resMap.put("stepDefId", processDefId);
					resMap.put("processInstanceId", processInstanceId);
					resMap.put("stepDefName", currentStepName);
					multiInstanceInfoException.printStackTrace();
				}
				// The key is always filled when submitting; it holds an empty list if the
				// pre-action failed.
				nextStepUserList = new ArrayList();
				if (isDo) {
					nextStepUserList = wfp.complete(flowexpid, stepexpid);
					if (nextStepUserList == null || nextStepUserList.size() == 0) {
						ret = wfp.execAction(flowexpid, stepexpid, preActionResult, nextStepParam);
					}
				}
				resMap.put("nextStepUserList", nextStepUserList);

			} else {
				// Any other savetag only stores step users, when any were given, and the opinion
				// as temporary data for a later submit.
				if (null != stepUserList && stepUserList.size() > 0) {
					wfp.setStepUserTmp(Integer.valueOf(workItemFormVO.getFlowexpid()),
							Integer.valueOf(workItemFormVO.getStepexpid()), stepUserList);
				}
				wfp.saveStepOpinionTemp(Integer.valueOf(workItemFormVO.getFlowexpid()),
						Integer.valueOf(workItemFormVO.getStepexpid()), stepOpinionObj, nextStepParam);
			}

		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		// fid is the new row id after an insert, the parsed fid after an update, or 0 when that
		// parse failed.
		resMap.put("fid", id + "");
		resMap.put("ret", ret + "");

		resMap.put("listGlobl", listGlobl);

		return resMap;
	}

	/**
	 * Maintains the instance-wide row (f_id -1) of a flow instance, returning an empty map on
	 * every path. If the row is missing, it is inserted with the submitted fields. Every other
	 * systype 0 model field gets its default, systype 2 entity fields get values from
	 * EntityService, and file fields are copied from the step row. If it exists and savetag isn't
	 * "0", the submitted fields are updated.
	 */
	public Map saveGlobalWorkItem(WorkItemFormVO workItemFormVO, String loginUser, List runFormFieldList, List fileList,
			List<String> flowEntityTypesList) throws Exception {

		List batchSql = new ArrayList();
		StringBuffer sql = null;
		HashMap richText_map = new HashMap();
		StringBuffer fieldValue = null;

		Map resMap = new HashMap();
		int ret = -1;
		long id = 0;

		String oldvalueSql = "SELECT COUNT(*) FROM " + WFFormUtils.getTabelName(workItemFormVO.getFlowid())
		+ " WHERE f_id=-1 and f_flowexpid=" + workItemFormVO.getFlowexpid();

		try {

			// Captures the step row's file columns listed in flowEntityTypesList; the keys are the
			// names as given, read by upper-case column, and the last row wins.
			String selectSql = "SELECT * FROM " + WFFormUtils.getTabelName(workItemFormVO.getFlowid())
			+ " where F_FLOWID=" + workItemFormVO.getFlowid() + " and F_FLOWEXPID=" + workItemFormVO.getFlowexpid()
			+ " and F_STEPEXPID=" + workItemFormVO.getStepexpid();
			Iterator itor = dbm.executeQueryVector3(selectSql).iterator();
			Hashtable hash = null;
			Map<String, String> upfield = new HashMap<>();
			while (itor.hasNext()) {
				hash = (Hashtable) itor.next();
				for (int i = 0; i < flowEntityTypesList.size(); i++) {

					upfield.put(flowEntityTypesList.get(i), (String) hash.get(flowEntityTypesList.get(i).toUpperCase()));

				}

			}

			// Inserts only when no f_id -1 row exists yet for this flow instance.
			if (dbm.executeQueryInt(oldvalueSql) <= 0) {
				StringBuffer fieldName = new StringBuffer();
				fieldValue = new StringBuffer();


				long newId = getNewId(dbm, workItemFormVO.getFlowid());
				Map fidMap = new HashMap();
				for (int i = 0; i < runFormFieldList.size(); i++) {

					RunFormFiledVo tmp = (RunFormFiledVo) runFormFieldList.get(i);
					String valTemp = tmp.getValue();

					fieldName.append(",");
					fieldName.append(tmp.getFiledname());
					// fidMap records the fields already written so the two default passes below
					// don't add them a second time.
					fidMap.put(tmp.getFiledname(), tmp.getFiledname());
					fieldValue.append(",");
					if (tmp.getDatatype().equals("8") && !tmp.getValue().equals("")) {
						fieldValue.append("to_date('" + escapeQuotes(tmp.getValue()) + "','yyyy-MM-dd HH24:mi:ss')");
					} else if (Integer.valueOf(tmp.getDatatype()) == 30) {
						UeditorUtil.getRichTextMap(WFFormUtils.getTabelName(workItemFormVO.getFlowid()),
								tmp.getFiledname(), " where f_id = -1 and f_flowexpid=" + workItemFormVO.getFlowexpid(),
								tmp.getValue(), richText_map);
						fieldValue.append(UeditorUtil.getInsertFun(
								Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
					}
					else if (tmp.getDatatype().equals("85") || tmp.getDatatype().equals("95")) {

						// File fields take the value captured from the step row, not the submitted
						// one; a name missing from upfield makes replace throw
						// NullPointerException.
						fieldValue.append("'value'".replace("value", escapeQuotes(upfield.get(tmp.getFiledname()))));
					} else {

						fieldValue.append("'value'".replace("value", escapeQuotes(tmp.getValue())));
					}
				}

				// Adds every systype 0 model field of the flow that wasn't submitted. Types 0 and
				// 1 get '', a non-empty date gets to_date, 30 gets its rich-text default, and
				// others get the model default. A null DATATYPE or DEFAULTVAL throws at toString.
				String fieldTyepsql = "SELECT DISTINCT b.name,b.datatype,b.defaultval FROM cfg_wfs_form_field A left join  Cfg_Wfs_Model  B ON A.FLOWID=B.FLOWID AND A.FIELDNAME=B.NAME WHERE A.flowid="
				+ workItemFormVO.getFlowid() + "  AND A.SYSTYPE=0";
				Vector returns = dbm.executeQueryVector3(fieldTyepsql);

				for (int i = 0; i < returns.size(); i++) {
					Hashtable returnHash = (Hashtable) returns.get(i);

					String fieldKey = returnHash.get("NAME").toString();
					if (!fidMap.containsKey(fieldKey)) {
						fieldName.append(",");
						fieldName.append(fieldKey);
						fieldValue.append(",");
						String fieldtype = returnHash.get("DATATYPE").toString();
						String defaultval = returnHash.get("DEFAULTVAL").toString();
						if (fieldtype.equals("8") && !defaultval.equals("")) {
							fieldValue.append("to_date('" + escapeQuotes(defaultval) + "','yyyy-MM-dd HH24:mi:ss')");
						} else if (Integer.valueOf(fieldtype) == 30) {
							String deafultsql = dbm
							.executeQueryString("select defaultvalue from cfg_wfs_richText where flowid="
									+ workItemFormVO.getFlowid() + " and fldname='" + fieldKey + "'");
							UeditorUtil.getRichTextMap("wf" + workItemFormVO.getFlowid(), fieldKey,
									" where  f_id = -1 and f_flowexpid=" + workItemFormVO.getFlowexpid(),
									deafultsql, richText_map);
							fieldValue.append(UeditorUtil.getInsertFun(
									Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
						} else if (fieldtype.equals("0") || fieldtype.equals("1")) {
							fieldValue.append("'value'".replace("value", ""));
						} else {
							fieldValue.append("'value'".replace("value", escapeQuotes(defaultval)));
						}

					}

				}
				// Entity fields configured on this flow's forms are filled from the business
				// object. Their names are lower-cased for EntityService.getValue, and objecttype
				// and objectid must be integer text.
				String fieldTyepsql2 = "SELECT B.datatype,A.name,B.Defintval FROM cfg_wfs_entityOrflow A left join  field_type B on A.Entityid=B.Entityid and A.Name=B.Name";
				fieldTyepsql2 += "  where A.Entityid=" + workItemFormVO.getObjecttype() + " and B.name in"
				+ "(SELECT distinct fieldname FROM cfg_wfs_form_field WHERE systype=2 and flowid="
				+ workItemFormVO.getFlowid() + ")";
				Vector returns2 = dbm.executeQueryVector3(fieldTyepsql2);
				List<String> lst = new ArrayList<>();
				for (int i = 0; i < returns2.size(); i++) {
					lst.add(((Hashtable) returns2.get(i)).get("NAME").toString().toLowerCase());
				}

				int entityId = Integer.valueOf(workItemFormVO.getObjecttype());
				int formId = Integer.valueOf(workItemFormVO.getObjectid());
				Map res = new HashMap();

				WorkitemConfiguration wc = new WorkitemConfiguration();
				wc.getWorkitem(entityId);
				res = new EntityService(dbm).getValue(entityId, formId, lst);
				for (int i = 0; i < returns2.size(); i++) {
					Hashtable returnHash2 = (Hashtable) returns2.get(i);

					String fieldKey = returnHash2.get("NAME").toString();
					if (!fidMap.containsKey(fieldKey)) {
						fieldName.append(",");
						fieldName.append(fieldKey);
						fieldValue.append(",");
						String fieldtype = returnHash2.get("DATATYPE").toString();
						// Values come from the EntityService result by lower-case name; a missing
						// value on a date field throws at equals.
						String defaultval = (String) res.get(fieldKey.toLowerCase());
						if (fieldtype.equals("8") && !defaultval.equals("")) {
							fieldValue.append("to_date('" + escapeQuotes(defaultval) + "','yyyy-MM-dd HH24:mi:ss')");
						} else if (Integer.valueOf(fieldtype) == 30) {
							String deafultsql = dbm
							.executeQueryString("select defaultvalue from cfg_wfs_richText where flowid="
									+ workItemFormVO.getFlowid() + " and fldname='" + fieldKey + "'");
							UeditorUtil.getRichTextMap("wf" + workItemFormVO.getFlowid(), fieldKey,
									" where  f_id = -1 and f_flowexpid=" + workItemFormVO.getFlowexpid(),
									deafultsql, richText_map);
							fieldValue.append(UeditorUtil.getInsertFun(
									Environment.getInstance().getParameter("jdbc.dbtype").getValue()));
						}
						else if (Integer.valueOf(fieldtype) == 0 || Integer.valueOf(fieldtype) == 1) {
							fieldValue.append("'value'".replace("value", ""));
						} else {

							fieldValue.append("'value'".replace("value", escapeQuotes(defaultval)));
						}

					}

				}


				String insertPreSql = "INSERT INTO  " + WFFormUtils.getTabelName(workItemFormVO.getFlowid()) + " "
				+ "(f_id,f_entityid,f_flowid,f_flowexpid,f_stepid,f_stepexpid,f_savetag,f_createdate,f_createperson,f_modifydate,f_modifyperson [fieldName])"
				+ " VALUES ([f_id],[f_entityid],[f_flowid],[f_flowexpid],[f_stepid],[f_stepexpid],[f_savetag],[f_createdate],[f_createperson],[f_modifydate],[f_modifyperson] [values])"
				+ "";

				Date nowDate = new Date();

				sql = new StringBuffer();
				// The row is stored with f_id -1 and the object id as f_entityid, which marks it
				// as the instance-wide row.
				sql.append(insertPreSql.replace("[f_id]", "-1").replace("[f_entityid]", workItemFormVO.getObjectid())
				.replace("[f_flowid]", workItemFormVO.getFlowid()).replace("[f_flowexpid]", workItemFormVO.getFlowexpid())
				.replace("[f_stepid]", workItemFormVO.getStepid())
				.replace("[f_stepexpid]", workItemFormVO.getStepexpid())
				.replace("[f_savetag]", workItemFormVO.getSavetag())
				.replace("[f_createdate]", DateUtil.convertDate(nowDate)).replace("[f_createperson]", loginUser)
				.replace("[f_modifydate]", DateUtil.convertDate(nowDate)).replace("[f_modifyperson]", loginUser)
				.replace("[fieldName]", fieldName.toString()).replace("[values]", fieldValue.toString()));

				batchSql.addAll(new FileUploadDAO(dbm, "4").addFileRelWorkflow(fileList,
						workItemFormVO.getFlowexpid() + "", workItemFormVO.getStepexpid() + ""));
				dbm.executeBatch(batchSql);
				dbm.insert(sql.toString());
				log.info("saveGlobalWorkItem-insert:"+sql.toString());


				dbm.updateClob4Oracle(richText_map);
				return resMap;
			} else {

				// Savetag "0" leaves an existing instance-wide row untouched; any other savetag
				// updates it.
				if (!workItemFormVO.getSavetag().equals("0")) {
					StringBuffer fieldName = new StringBuffer();
					StringBuffer updateSql = new StringBuffer();
					String tmp1 = "[fieldName] = '[fieldValue]'";
					for (int i = 0; i < runFormFieldList.size(); i++) {

						RunFormFiledVo tmp = (RunFormFiledVo) runFormFieldList.get(i);
						String valTemp = tmp.getValue();

						if (!fieldName.toString().equals("")) {
							fieldName.append(",");
						}

						if (Integer.valueOf(tmp.getDatatype()) == 8 && !tmp.getValue().equals("")) {
							fieldName.append(tmp1.replace("[fieldName]", tmp.getFiledname())
									.replace("'[fieldValue]'", "to_date('" + escapeQuotes(tmp.getValue()) + "','yyyy-MM-dd HH24:mi:ss')"));
						} else if (Integer.valueOf(tmp.getDatatype()) == 30) {
							UeditorUtil.getRichTextMap("wf" + workItemFormVO.getFlowid(), tmp.getFiledname(),
									" where  f_id = -1 and f_flowexpid=" + workItemFormVO.getFlowexpid(), tmp.getValue(), richText_map);
							fieldName.append(tmp1.replace("[fieldName]", tmp.getFiledname()).replace("'[fieldValue]'",
									UeditorUtil.getInsertFun(
											Environment.getInstance().getParameter("jdbc.dbtype").getValue())));
						}
						else if (tmp.getDatatype().equals("85") || tmp.getDatatype().equals("95")) {

							// As on insert, file fields are set from the step row's captured
							// value, not from the submitted field.
							fieldName.append(tmp1.replace("[fieldName]", tmp.getFiledname()).replace("[fieldValue]",
									escapeQuotes(upfield.get(tmp.getFiledname()))));

						}

						else {

							fieldName.append(tmp1.replace("[fieldName]", tmp.getFiledname()).replace("[fieldValue]",
									escapeQuotes(tmp.getValue())));
						}

						if (Integer.valueOf(tmp.getDatatype()) == 95) {
							for (int n = 0; n < fileList.size(); n++) {
								PageFileInfoVO tmp95 = (PageFileInfoVO) fileList.get(n);
								if (tmp.getFiledname().equals(tmp95.getFieldName()) && "true".equals(tmp95.getIsOver())
										&& "true".equals(tmp95.getIsSuccess())) {
									String delsql = "delete from "
									+ FileInfoTools.getFileInfoRelTable("4", dbm)
									+ " where WFID=" + workItemFormVO.getFlowexpid() + " and WFSTEPID="
									+ workItemFormVO.getStepexpid() + " and fieldName='" + escapeQuotes(tmp.getFiledname())
									+ "'";
									batchSql.add(delsql);
									break;
								}
							}
						}

					}


					String updatePreSql = "";
					// Targets the instance-wide row by f_id -1 and flow instance; no savetag is
					// written on this path.
					String updateSqls = "UPDATE  " + WFFormUtils.getTabelName(workItemFormVO.getFlowid()) + " SET "
					+ "f_modifyperson = [modifyperson],f_modifydate = [modifydate],[values] WHERE F_ID = -1 and f_flowexpid=" + workItemFormVO.getFlowexpid();
					updateSql.append(
							updateSqls.replace("[values]", fieldName.toString()).replace("[modifyperson]",
									String.valueOf(loginUser)).replace("[modifydate]", DateUtil.convertDate(new Date()))
									.replace("[idValue]", String.valueOf(workItemFormVO.getFid())));
					batchSql.addAll(new FileUploadDAO(dbm, "4").addFileRelWorkflow(fileList,
							workItemFormVO.getFlowexpid() + "", workItemFormVO.getStepexpid() + ""));

					dbm.executeBatch(batchSql);
					dbm.update(updateSql.toString());
					log.info("saveGlobalWorkItem-update:"+updateSql);

					dbm.updateClob4Oracle(richText_map);
					return resMap;
				} else {
					return resMap;

				}

			}

		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}

	}

	/**
	 * Merges newly uploaded file ids into the file columns and turns deleted ids into -1.
	 * fileIdMap groups the uploads by field, with "vpDeleteFiles" holding the removed ids. Stored
	 * values are read from the f_id -1 row, or from the step row if there is none. The SET clause
	 * updates every row of the step instance, and on submit (savetag "1") the instance-wide row as
	 * well.
	 */
	public void saveFileID(WorkItemFormVO workItemFormVO, String loginUser, List runFormFieldList, List fileList,
			List<String> flowEntityTypesList) throws Exception {

		List listGlobl = new ArrayList();

		Map fileIdMap = new HashMap();
		// Groups upload ids by field in list order; two uploads 11 and 12 on field att give att ->
		// "11,12".
		for (int i = 0; i < fileList.size(); i++) {
			PageFileInfoVO pageFileInfoVO = (PageFileInfoVO) fileList.get(i);
			String tmpfileId = (String) fileIdMap.get(pageFileInfoVO.getFieldName());
			if (null == tmpfileId) {
				tmpfileId = pageFileInfoVO.getFileid();
			} else {
				tmpfileId = tmpfileId + "," + pageFileInfoVO.getFileid();
			}
			fileIdMap.put(pageFileInfoVO.getFieldName(), tmpfileId);
		}

		String oldvalueSql = "select * from  " + WFFormUtils.getTabelName(workItemFormVO.getFlowid())
		+ " where f_id=-1 and f_flowexpid=" + workItemFormVO.getFlowexpid();
		String duplicateSql = "select * from  " + WFFormUtils.getTabelName(workItemFormVO.getFlowid())
		+ " where F_FLOWID=" + workItemFormVO.getFlowid() + " and f_flowexpid=" + workItemFormVO.getFlowexpid()
		+ " and F_STEPEXPID=" + workItemFormVO.getStepexpid();

		Hashtable hash = null;
		Iterator itor = dbm.executeQueryVector3(oldvalueSql).iterator();

		Map defaultMap = new HashMap();

		// With no instance-wide row, stored values come from the step instance's rows instead.
		if (!itor.hasNext()) {
			itor = dbm.executeQueryVector3(duplicateSql).iterator();
		}

		String[] deleteFileid = null;
		if (null != fileIdMap.get("vpDeleteFiles")) {
			deleteFileid = ((String) fileIdMap.get("vpDeleteFiles")).split(",");
		}

		while (itor.hasNext()) {
			hash = (Hashtable) itor.next();
			for (int i = 0; i < flowEntityTypesList.size(); i++) {
				String key = flowEntityTypesList.get(i);
				String value = (String) hash.get(key.toUpperCase());
				// Replaces each deleted id in the stored lists with -1, skipping empty ids;
				// deleting 7 from "5,7,9" gives "5,-1,9".
				if (deleteFileid != null) {
					for (int k = 0; k < deleteFileid.length; k++) {
						if (null != value && !"".equals(deleteFileid[k])) {
							value = markFileIdDeleted(value, deleteFileid[k]);
						}
					}
				}
				defaultMap.put(key, value);
			}
		}

		StringBuffer upsql = new StringBuffer();
		String upsqlOne = "update " + WFFormUtils.getTabelName(workItemFormVO.getFlowid()) + " set ";
		upsql.append(upsqlOne);

		java.util.Iterator it = fileIdMap.entrySet().iterator();
		boolean flag = false;

		// With no uploads, or with the delete entry alone, every file column is rewritten from the
		// stored values with deletions applied. That loop drains it, so the per-field loop below
		// does nothing.
		if (!it.hasNext() || (fileIdMap.size() == 1 && null != deleteFileid)) {
			it = defaultMap.entrySet().iterator();
			while (it.hasNext()) {

				java.util.Map.Entry entry = (java.util.Map.Entry) it.next();

				upsql.append((String) entry.getKey() + "=" + "'" + escapeQuotes((String) entry.getValue()) + "',");
			}

			flag = true;
		}
		StringBuffer fileidsql = new StringBuffer();

		while (it.hasNext()) {
			java.util.Map.Entry entry = (java.util.Map.Entry) it.next();
			String filedname = (String) entry.getKey();
			String fileid = (String) entry.getValue();
			if ("vpDeleteFiles".equals(filedname)) {
				continue;
			}

			// A field is written only when its new ids differ from the stored list, with the new
			// ids first: new "12" and stored "5,7" give "12,5,7".
			if (!fileid.equals(defaultMap.get(filedname))) {
				if (!"".equals(defaultMap.get(filedname)) && null != defaultMap.get(filedname)) {
					fileid = fileid + "," + (String) defaultMap.get(filedname);
				}
				fileidsql.append(filedname + "=" + "'" + escapeQuotes(fileid) + "'");
				fileidsql.append(",");
				flag = true;

			}
		}

		if (null != (fileIdMap.get("vpDeleteFiles"))) {
			String deleteSql = (String) fileIdMap.get("vpDeleteFiles");
			String[] delete = deleteSql.split(",");
			for (int i = 0; i < delete.length; i++) {
				if (!"".equals(delete[i])) {
					if (!"".equals(fileidsql.toString())) {
						String sqltmp = fileidsql.toString();
						// The lookarounds match an id only between quotes, commas or the ends of
						// the text, so deleting 7 turns '12,7' into '12,-1' and leaves 17 alone.
						fileidsql = new StringBuffer(sqltmp.replaceAll("(?<![^',])" + Pattern.quote(delete[i]) + "(?![^',])", "-1"));
					}
				}
			}
		}
		upsql.append(fileidsql.toString());

		if (flag) {

			// Drops the trailing comma and updates every row of the step instance, since the
			// condition doesn't filter on f_id.
			String upsqlFour = upsql.substring(0, upsql.length() - 1) + " WHERE f_flowexpid=" + workItemFormVO.getFlowexpid()
			+ " and f_stepexpid=" + workItemFormVO.getStepexpid();
			System.out.println(upsqlFour);
			dbm.update(upsqlFour);
		}

		// On submit the same assignments are also applied to the instance-wide row.
		if (workItemFormVO.getSavetag().equals("1") && flag) {
			String upsqlFour = upsql.substring(0, upsql.length() - 1) + " WHERE F_ID=-1 and f_flowexpid=" + workItemFormVO.getFlowexpid();

			System.out.println(upsqlFour);
			dbm.update(upsqlFour);
		}

	}

	public HashMap nextAction(int flowexpid, int stepexpid, String login_user) throws Exception {
		int ret = -1;
		WFProductor wfp = new WFProductor(login_user, dbm);
		Vector nextusers = null;
		StepUserVO stepUserVO = null;
		// Runs the step's action and always returns an empty map; the action's result is not
		// passed on.
		wfp.execAction(flowexpid, stepexpid);
		return new HashMap();

	}

	/**
	 * Returns one more than the largest f_id, using nvl so an empty table gives 1. If the only row
	 * is the f_id -1 row, max+1 is 0, which the check below turns into 1.
	 */
	public int getNewId(DBManager dbm, String flowId) throws Exception {
		String idsql = " select nvl(max(f_id),0) from " + WFFormUtils.getTabelName(flowId);
		int id = dbm.executeQueryInt(idsql) + 1;

		if (id == 0) {
			id = 1;
		}
		return id;
	}

	/**
	 * Lists the users configured for the step after stepid, each converted to JSON together with
	 * the instance ids; all four ids must be integer text.
	 */
	public JSONArray getStepUserList(String flowid, String stepid, String flowexpid, String stepexpid, String loginName)
			throws Exception {
		WFProductor wfp = new WFProductor(loginName, dbm);
		List returnUsers = wfp.getNextStepUsers(Integer.valueOf(flowid), Integer.valueOf(stepid));
		JSONConvertor jsonConvertor = new JSONConvertor(wfp);
		JSONArray resArray = new JSONArray();
		int iSIZE = returnUsers.size();
		for (int i = 0; i < iSIZE; i++) {
			resArray.add(jsonConvertor.stepUserVOToJSON((StepUserVO) returnUsers.get(i),
					Integer.valueOf(flowexpid).intValue(), Integer.valueOf(stepexpid).intValue(),
					Integer.valueOf(flowid).intValue()));

		}
		return resArray;

	}

	/**
	 * Reads the form's events; formid, EVENTID and OPENSTAT must be integer text, or
	 * Integer.valueOf throws.
	 */
	public List<FormEventVO> getFormEventList(String formid) throws Exception {
		List<FormEventVO> list = new ArrayList<FormEventVO>();
		String sql = "SELECT * FROM cfg_wfs_formevent where forminfoid=" + formid;
		Vector returns = dbm.executeQueryVector3(sql);
		for (int i = 0; i < returns.size(); i++) {
			Hashtable ret = (Hashtable) returns.get(i);
			FormEventVO vo = new FormEventVO();
			vo.setForminfoid(Integer.valueOf(formid));
			vo.setName((String) ret.get("NAME"));
			vo.setEventid(Integer.valueOf((String) ret.get("EVENTID")));
			vo.setOpenstat(Integer.valueOf((String) ret.get("OPENSTAT")));
			vo.setEventinfo((String) ret.get("EVENTINFO"));
			list.add(vo);
		}

		return list;
	}

	/**
	 * Reads field-level events for the form; the info is taken from the key EVEVTINFO, exactly as
	 * spelled there.
	 */
	public List<FromFieldEventVO> getfromFieldEventList(String formid) throws Exception {
		List<FromFieldEventVO> list = new ArrayList<FromFieldEventVO>();
		String sql = "SELECT * FROM cfg_wfs_field_event where formid=" + formid;
		Vector returns = dbm.executeQueryVector3(sql);
		for (int i = 0; i < returns.size(); i++) {
			Hashtable ret = (Hashtable) returns.get(i);
			FromFieldEventVO vo = new FromFieldEventVO();
			vo.setFormid(formid);
			vo.setFieldname((String) ret.get("FIELDNAME"));
			vo.setEventtype((String) ret.get("EVENTTYPE"));
			vo.setOpenstat((String) ret.get("OPENSTAT"));
			vo.setEventinfo((String) ret.get("EVEVTINFO"));
			list.add(vo);
		}

		return list;
	}

	/**
	 * Returns the step's name under "name" and its type under "stype"; throws
	 * NoSuchElementException when the step isn't configured.
	 */
	public Map<String, String> getStepName(String flowid, String stepid) throws Exception {
		String sql1 = "select stepname,steptype from cfg_wfs_info where flowid =" + flowid + " and stepid =" + stepid;

		Vector ret = dbm.executeQueryVector3(sql1);
		Iterator is = ret.iterator();
		Map<String, String> map = new HashMap<String, String>();
		Hashtable hashtb = (Hashtable) is.next();
		String stepname = (String) hashtb.get("STEPNAME");
		String steptype = (String) hashtb.get("STEPTYPE");

		map.put("name", stepname);
		map.put("stype", steptype);
		return map;
	}

	/**
	 * Deletes the step instance's row from the table "wf" plus flowid, and the fileinfo_workflow
	 * rows of the files related to that step. The relation rows themselves are not deleted here.
	 * The row delete is queued first and everything runs as one batch.
	 */
	public void backDeleteData(String flowid, String flowexpid, String stepexpid) throws Exception {

		String deleteSql = "";
		List deleteSql_bat = new ArrayList();
		deleteSql = "delete from wf" + flowid + "  where F_FLOWEXPID=" + flowexpid + " and F_STEPEXPID=" + stepexpid;
		deleteSql_bat.add(deleteSql);

		// Collects the file ids linked to this step so that their file records can be removed
		// along with the row.
		String fileFindSql = " select fileid from fileinfo_rel_workflow where wfid=" + flowexpid + "and wfstepid="
		+ stepexpid;

		Vector fileFindSql_vec = dbm.executeQueryVector3(fileFindSql);
		if (fileFindSql_vec.size() != 0) {
			Iterator fileFindSql_it = fileFindSql_vec.iterator();
			int i = 0;
			while (fileFindSql_it.hasNext()) {
				Hashtable back_has = (Hashtable) fileFindSql_it.next();
				String fileid = back_has.get("FILEID").toString();
				String deleteSql_rel = "delete from fileinfo_workflow where fileid=" + fileid;
				deleteSql_bat.add(deleteSql_rel);
			}
		}

		dbm.executeBatch(deleteSql_bat);
	}

	/**
	 * Returns, for each field in fileList, the new upload ids followed by the ids stored on the
	 * step's row; with several rows the last one is used. For example, an upload 12 on field att
	 * over a stored ATT "5,7" gives att -> "12,5,7". saveWorkItem uses this map to fill file
	 * columns.
	 */
	public Map<String, String> getFileMap(List fileList, String flowId, String flowexpid, String stepexpid)
			throws Exception {

		String sql = "SELECT * FROM " + WFFormUtils.getTabelName(flowId) + "  where f_id!=-1 and f_flowexpid=" + flowexpid
		+ " AND F_STEPEXPID=" + stepexpid;

		Iterator iterator = dbm.executeQueryVector3(sql).iterator();
		Hashtable hash = null;
		while (iterator.hasNext()) {
			hash = (Hashtable) iterator.next();

		}
		StringBuffer versionFileId_sb = null;
		int versionIndex = 0;
		boolean isDelete = false;
		Map<String, String> delteFile = new HashMap<String, String>();
		Map<String, String> map = new HashMap<String, String>();
		for (int i = 0; i < fileList.size(); i++) {
			PageFileInfoVO pageFileInfoVO = (PageFileInfoVO) fileList.get(i);
			String tmpfileId = map.get(pageFileInfoVO.getFieldName());
			isDelete = false;
			// "vpDeleteFiles" entries carry ids of files removed on the page
			if (pageFileInfoVO.getFieldName().equals("vpDeleteFiles")) {
				// Removed ids are also kept in delteFile, but that map is not returned.
				if (delteFile.get("vpDeleteFiles") == null) {
					delteFile.put("vpDeleteFiles", pageFileInfoVO.getFileid());
				} else {
					delteFile.put("vpDeleteFiles",
							delteFile.get("vpDeleteFiles") + "," + pageFileInfoVO.getFileid());
				}
				isDelete = true;

				// Marks the removed id as -1 in the stored copy of every other field, so later
				// entries append the list with it already removed.
				for (int o = 0; o < fileList.size(); o++) {
					PageFileInfoVO pageFileInfoVO2 = (PageFileInfoVO) fileList.get(o);
					if (!pageFileInfoVO2.getFieldName().equals("vpDeleteFiles")) {
						if (null != hash) {
							hash.put(pageFileInfoVO2.getFieldName().toUpperCase(),
									markFileIdDeleted(hash.get(pageFileInfoVO2.getFieldName().toUpperCase()).toString(),
									pageFileInfoVO.getFileid()));
						}
					}
				}
			}
			// A delete entry keeps only its own id; normal entries get the stored list appended
			// after the new id.
			if (null == tmpfileId) {

				tmpfileId = pageFileInfoVO.getFileid();
				if (null != hash) {
					if (!isDelete) {
						String olvfileId = (String) hash
						.get(pageFileInfoVO.getFieldName().toUpperCase());
						tmpfileId = tmpfileId + "," + olvfileId;
					}

				}

			} else {

				tmpfileId = tmpfileId + "," + pageFileInfoVO.getFileid();
				if (null != hash) {
					String olvfileId = (String) hash.get(pageFileInfoVO.getFieldName().toUpperCase());
					tmpfileId = tmpfileId + "," + olvfileId;
				}

			}
			map.put(pageFileInfoVO.getFieldName(), tmpfileId);
		}
		return map;

	}

	/**
	 * Copies the attachments of the instance-wide row into new files for a step instance that has
	 * no row yet. It returns at once when fileFieldList is empty or there is no f_id -1 row. When
	 * no non-global step row exists, it inserts one cloned from the instance-wide row, with
	 * F_MODIFYDATE set to the placeholder and the file columns set to the new ids. It then points
	 * the instance-wide row at those new ids and copies the physical files.
	 */
	public void copyFile(List<String> fileFieldList, String oldflowid, String oldflowexpid, String oldstepid,
			String oldstepexpid, String newloginuser, String objecttype) throws Exception {


		if (fileFieldList.size() == 0) {
			return;
		}
		String TABELNAME = WFFormUtils.getTabelName(oldflowid);

		String sql1 = "SELECT COUNT(*) FROM " + TABELNAME + " WHERE f_id=-1 and f_flowexpid=" + oldflowexpid;

		if (dbm.executeQueryInt(sql1) <= 0) {
			return;
		}

		Vector returns = null;
		Hashtable ret = null;
		Iterator it = null;
		Map<String, String> map = new HashMap<String, String>();
		Map<String, String> filePaths2 = new HashMap<String, String>();
		UIDGenerator gIdGenerator = new UIDGenerator();


		StringBuffer sb = new StringBuffer();
		List<String> batchList = new ArrayList<String>();
		FileUploadDAO fileUploadDAO = new FileUploadDAO(dbm, "4");
		int index = 0;

		sb.append("select ");
		for (int i = 0; i < fileFieldList.size(); i++) {
			sb.append(fileFieldList.get(i) + ",");
			map.put(fileFieldList.get(i), "");
		}

		// Selects just the file columns from the instance-wide row, after removing the trailing
		// comma from the select list.
		String copysql = sb.substring(0, sb.length() - 1) + " from " + TABELNAME + " where f_id=-1 and f_flowexpid="
		+ oldflowexpid;
		Vector fileInfoVOs = null;
		it = dbm.executeQueryVector3(copysql).iterator();
		Iterator itorORO = null;
		Hashtable retRO = null;
		FileInfoVO fileinfoVO = new FileInfoVO();

		String filePath2 = FileInfoTools.getDocumentFilepath(FileInfoTools.getSystemFilePath(), null);
		String content = null;
		String wfcheckSql = "SELECT COUNT(*) FROM " + TABELNAME + " WHERE f_id!=-1 and f_flowexpid=" + oldflowexpid
		+ " AND F_STEPEXPID=" + oldstepexpid;
		String oldvalueSql = "SELECT * FROM " + TABELNAME + " WHERE f_flowexpid=" + oldflowexpid + " and f_stepexpid="
		+ oldstepexpid;

		// This query also matches the instance-wide row when its step instance equals
		// oldstepexpid; any match leaves value_hasht set, and no file is copied.
		Iterator value_it = dbm.executeQueryVector3(oldvalueSql).iterator();

		Hashtable value_hasht = null;
		while (value_it.hasNext()) {
			value_hasht = (Hashtable) value_it.next();
		}
		// placeholder modify date marking rows created by this copy
		String fileModifyDate = "to_date('1979-12-12 12:12:12','yyyy-MM-dd HH24:mi:ss')";

		// Checked once, before anything is written: a non-global step row means nothing is
		// inserted and no files are copied.
		boolean isExist = dbm.executeQueryInt(wfcheckSql) > 0;
		Map<String, String> copiedMap = new HashMap<String, String>();
		while (it.hasNext()) {
			ret = (Hashtable) it.next();
			for (int i = 0; i < fileFieldList.size(); i++) {
				String tmpFieldName = fileFieldList.get(i);
				String str1 = (String) ret.get(tmpFieldName.toUpperCase());
				if (null == str1 || "".equals(str1)) {
					continue;
				}
				String[] ss = str1.split(",");
				if (null == value_hasht) {
					for (int ij = 0; ij < ss.length; ij++) {
						String tmp = copiedMap.get(tmpFieldName);
						if (null == tmp) {
							copiedMap.put(tmpFieldName, ss[ij]);
						} else {
							// copiedMap keeps each id once per field, so "5,7,5" copies files 5
							// and 7 only.
							if (("," + tmp + ",").contains("," + ss[ij] + ",")) {
								continue;
							}
							copiedMap.put(tmpFieldName, tmp + "," + ss[ij]);

						}

						String oldchek = "SELECT * FROM fileinfo_workflow where fileid=" + ss[ij];
						returns = dbm.executeQueryVector3(oldchek);

						Iterator itORO = returns.iterator();
						Hashtable retORO = null;

						while (itORO.hasNext()) {
							retORO = (Hashtable) itORO.next();
							String filetype = (String) retORO.get("FILETYPE");
							String filesize = (String) retORO.get("FILESIZE");

							String uploadDate = (String) retORO.get("UPLOADDATE");
							// The new physical name is the current time in milliseconds followed
							// by the new file id and the original type, under the document folder.
							String fileChangedName = String.valueOf(new Date().getTime());
							String fileid = gIdGenerator.getNewID(dbm, "fileinfoiid") + "";
							String newFilePath = filePath2 + "/" + fileChangedName + fileid + "." + filetype;

							String filePath1 = (String) retORO.get("FILEPATH");
							fileinfoVO.setFileID(fileid);
							fileinfoVO.setFileName((String) retORO.get("FILENAME"));
							fileinfoVO.setFileChangedName(fileChangedName + fileid);
							// The stored path uses backslashes, while filePaths2 keeps
							// forward-slash paths for the actual copy.
							fileinfoVO.setFilePath(newFilePath.replaceAll("/", "\\\\"));
							fileinfoVO.setFileSize(filesize);
							fileinfoVO.setFileType(filetype);
							fileinfoVO.setIsSuccess("1");
							fileinfoVO.setUploadUser(newloginuser);
							fileinfoVO.setUploadTime(uploadDate);
							String remarksql = "insert into fileinfo_workflow_remark select " + fileid
							+ ",remark,modifyuser,modifydate from fileinfo_workflow_remark where fileid="
							+ ss[ij];

							// Links the new file to the same flow instance, step instance and
							// field as the source.
							String relsql = "insert into fileinfo_rel_workflow values(" + fileid + ","
							+ oldflowexpid + "," + oldstepexpid + ",'" + tmpFieldName + "')";


							batchList.add(fileUploadDAO.getFileInfoSQL(fileinfoVO));
							batchList.add(relsql);
							batchList.add(remarksql);
							// Maps each source path to its destination; a repeated source keeps
							// only the last destination.
							filePaths2.put(filePath1.replaceAll("\\\\", "/"), newFilePath);

							// Builds the comma list of new ids per field, later written into both
							// the new step row and the instance-wide row.
							if (null != map.get(tmpFieldName) && !"".equals(map.get(tmpFieldName))) {
								map.put(tmpFieldName, map.get(tmpFieldName) + "," + fileid);
							} else {
								map.put(tmpFieldName, fileid);
							}
						}

					}
				}

			}

		}
		if (!isExist) {

			long id = getNewId(dbm, oldflowid);

			Iterator row_it = dbm.executeQueryVector3("SELECT * FROM " + TABELNAME
					+ " WHERE f_id=-1 and f_flowexpid=" + oldflowexpid).iterator();

			StringBuffer fileIdSbf = new StringBuffer();

			StringBuffer fieldValue = new StringBuffer();
			StringBuffer field = new StringBuffer();
			StringBuffer fileNode = new StringBuffer();
			StringBuffer updateSb = new StringBuffer();
			sb = new StringBuffer();
			while (row_it.hasNext()) {
				Enumeration enumer = ((Hashtable) row_it.next()).keys();
				while (enumer.hasMoreElements()) {
					String fieldName2 = enumer.nextElement().toString();

					// Every column of the instance-wide row is copied except the id columns and
					// modify date; these get new values in the INSERT, and F_FLOWID is copied as
					// is.
					if (!(fieldName2.toUpperCase().equals("F_ID")
							|| fieldName2.toUpperCase().equals("F_FLOWEXPID")
							|| fieldName2.toUpperCase().equals("F_STEPID")
							|| fieldName2.toUpperCase().equals("F_STEPEXPID")
							|| fieldName2.toUpperCase().equals("F_MODIFYDATE"))) {
						// Columns are matched by lower-case name, so fileFieldList entries must be
						// lower-case to have their new ids written.
						if (map.containsKey(fieldName2.toLowerCase())) {
							fileNode.append("," + fieldName2);
							fileIdSbf.append(fieldName2 + "=" + "'" + map.get(fieldName2.toLowerCase()) + "',");
							fieldValue.append("," + "'" + map.get(fieldName2.toLowerCase()) + "'");
						} else {
							field.append("," + fieldName2);
						}
					}

				}

				// INSERT ... SELECT clones the instance-wide row; for example, with id 42 the new
				// row gets f_id 42, the old step ids, the placeholder date and the new file id
				// lists.
				sb.append("insert into " + TABELNAME + "(f_id,F_FLOWEXPID,F_STEPID,F_STEPEXPID,F_MODIFYDATE "
								+ field.toString() + fileNode.toString() + ")" + " select " + id + "," + oldflowexpid
								+ "," + oldstepid + "," + oldstepexpid + "," + fileModifyDate + " " + field.toString()
								+ fieldValue.toString());

				sb.append(" from " + TABELNAME + "  where f_id=-1 and f_flowexpid=" + oldflowexpid);
				log.info(sb.toString());
				dbm.insert(sb.toString());
				// The instance-wide row's file columns are then pointed at the new ids as well.
				if (fileIdSbf != null && fileIdSbf.toString().trim().length() != 0) {
					updateSb.append("update " + TABELNAME + " set "
							+ fileIdSbf.substring(0, fileIdSbf.length() - 1) + " where f_id=-1 and  f_flowexpid="
							+ oldflowexpid);
					dbm.update(updateSb.toString());
				}

			}

			String filePathStr1 = "";
			String filePathStr2 = "";

			// Physical files are copied after the rows are written, and the file record, relation
			// and remark inserts run last in one batch.
			Iterator fileIter = filePaths2.keySet().iterator();
			while (fileIter.hasNext()) {
				filePathStr1 = (String) fileIter.next();
				filePathStr2 = filePaths2.get(filePathStr1);
				CopyFileUtil.copyFile(filePathStr1, filePathStr2, true);

			}

			dbm.executeBatch(batchList);

		}

	}

	/**
	 * Stores temporary users for later steps. stepCodes is spliced inside IN('...'), so several
	 * codes must already be joined as a','b. "steps" maps each code to the initial user id. Errors
	 * are logged and swallowed, and setStepUserTmp still runs with whatever list was built,
	 * possibly empty.
	 */
	public void setStepUserTemp(int flowexpid, int stepexpid, int flowid, String loginUser, JSONObject stepCodeInfo) {
		String stepCodes = stepCodeInfo.getString("stepCodes");
		String sql = "select b.stepcode,b.stepid from cfg_wfs_info b where b.flowid=" + flowid
		+ " and b.stepcode in('" + stepCodes + "')";
		Vector<Object> vec = null;
		Hashtable hashtable = null;
		List stepUserList = new ArrayList();
		JSONObject ret = stepCodeInfo.getJSONObject("steps");
		try {
			vec = dbm.executeQueryVector3(sql);
			for (Iterator itr = vec.iterator(); itr.hasNext();) {
				hashtable = (Hashtable) itr.next();
				String pStepCode = hashtable.get("STEPCODE").toString();
				int stepid = Integer.valueOf(hashtable.get("STEPID").toString());
				// json-lib getString throws when a code has no entry in "steps"; the catch then
				// keeps only the users gathered before it.
				String pIntUserID = ret.getString(pStepCode);
				StepUserVO stepUserVO = new StepUserVO();
				stepUserVO.stepid = stepid;
				stepUserVO.inituserid = pIntUserID;
				stepUserList.add(stepUserVO);
			}
		} catch (Exception e) {
			log.error("获取步骤Id错误", e);
		}
		WFProductor wfp = new WFProductor(loginUser, dbm);
		try {
			wfp.setStepUserTmp(flowexpid, stepexpid, stepUserList);
		} catch (Exception e) {
			log.error("添加步骤临时处理人", e);
		}
	}

	/**
	 * Replaces each whole occurrence of fileId in a comma list with -1; ("15,5,51","5") gives
	 * "15,-1,51", as Pattern.quote makes the id literal.
	 */
	private static String markFileIdDeleted(String ids, String fileId) {
		return ids.replaceAll("(?<![^,])" + Pattern.quote(fileId) + "(?![^,])", "-1");
	}

	/**
	 * Doubles single quotes for use inside SQL string literals and passes null through unchanged.
	 */
	private static String escapeQuotes(String value) {
		return value == null ? null : value.replace("'", "''");
	}
}
