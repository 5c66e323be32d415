/*
 * Copies field values from one entity instance into a target form or map, driven by mapping rules
 * stored per relation. Both public methods follow the same path. They load the relation's mapping
 * rules and the source instance rows through EntityRelationMappingUtil, and read the relation
 * record. They then either copy by rule or hand the data to a customer class named in that record.
 * getEntityFieldMappingForm fills a clone of a WorkitemForm, while getEntityFieldMappingMap fills
 * a caller-supplied Map with a fixed set of task keys. Any exception is printed, logged as fatal
 * and rethrown unchanged.
 */
package com.galnevia.business.utils;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.process.system.workitem.EntityFieldMapping4Customer;
import com.galnevia.process.system.workitem.vo.EntityMappingFieldVO;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * 类的作用：将表转化成实体数据，按照字段映射转化
 */
public class DoEntityFieldMapping {
	/**
	 * Shared logger, written to only from the catch blocks of both methods.
	 */
	private static ILogger log = LoggerManager.getInstance().create(
			DoEntityFieldMapping.class.getName());

	public DoEntityFieldMapping() {
	}

	/**
	 * 功能：将表转化成实体数据，按照字段映射转化 param entityId 新建实例的实体id param srcEntityType 源实体类型 param
	 * relationId 实体关系id param srcInstanceId 源实例id param isMainEntity 源实例是否是主实例 0 否
	 * 1 是 return 返回结果：处理后的form
	 */
	public WorkitemForm getEntityFieldMappingForm(WorkitemForm oForm,
			DBManager tool, Hashtable fields, String entityId,
			String srcEntityType, String relationId, String srcInstanceId,
			String isMainEntity) throws Exception {
		// Values are written into oForm.clone(), and that clone is what gets returned; how much of
		// oForm it shares depends on WorkitemForm.clone().
		WorkitemForm form = (WorkitemForm) oForm.clone();
		try {
			// 根据规则列表映射各个字段关系
			List entityRelationMapping = EntityRelationMappingUtil
					.getEntityRelationMapping(tool, relationId, isMainEntity);
			// 获取源实体表中的数据
			Vector vecSrc = EntityRelationMappingUtil.getSrcEntityInstanceVector(tool,
					entityRelationMapping, srcEntityType, srcInstanceId);
			// Only the first row of the relation record is read. When there are no rows, the clone
			// is returned with its values untouched.
			Vector vrelationInfo = EntityRelationMappingUtil.getRelationInfo(tool,
					relationId);
			boolean userCustomer = true;
			if (vrelationInfo != null) {
				if (vrelationInfo.size() != 0) {
					Hashtable hrelationInfo = (Hashtable) vrelationInfo.get(0);
					String type = "";
					// isMainEntity "1" selects the m-prefixed columns, and any other value, null
					// included, selects the r-prefixed ones. Keys are looked up in upper case, and
					// a null column value throws NullPointerException at toString.
					if ("1".equals(isMainEntity)) {
						type = hrelationInfo.get("mEntityDataReguType"
								.toUpperCase()).toString();
					} else {
						type = hrelationInfo.get("rEntityDataReguType"
								.toUpperCase()).toString();
					}
					// Only the exact type "0" switches to the customer class; every other value,
					// including "", uses the mapping rules.
					if ("0".equals(type))
						userCustomer = false;
					else
						userCustomer = true;
					/* 根据源实体表类型，根据类型的名称获取相关的数据 */
					if (userCustomer) {
						if (entityRelationMapping != null) {
							List listSection = form.getSections();
							for (int i = 0; i < listSection.size(); i++) {
								WorkitemFormSection formSection = (WorkitemFormSection) listSection
										.get(i);
								List listField = formSection.getFieldList();
								for (int k = 0; k < listField.size(); k++) {
									WorkitemFormField formField = (WorkitemFormField) listField
											.get(k);
									// Each field of the section is cleared to value "" and
									// hidvalue "0" before mapping, so a field with no matching
									// rule ends up empty instead of keeping the clone's value.
									formField.setValue("");
									formField.setHidvalue("0");
								}
								// Both lists are created fresh for each section and shared by
								// every setEntityFieldValue call within that section.
								ArrayList otherValues = new ArrayList(0);
								ArrayList paramDate = new ArrayList(0);
								// vecSrc can hold several rows, and each one is applied in turn,
								// so a later row is passed for the same target field after an
								// earlier one.
								for (Iterator iterator = vecSrc.iterator(); iterator
										.hasNext();) {
									Hashtable hSrcFile = (Hashtable) iterator
											.next();
									for (Enumeration en = hSrcFile.keys(); en
											.hasMoreElements();) {
										String oEntityFieldName = "";
										oEntityFieldName = en.nextElement()
												.toString();
										for (int k = 0; k < listField.size(); k++) {
											WorkitemFormField formField = (WorkitemFormField) listField
													.get(k);
											for (int j = 0; j < entityRelationMapping
													.size(); j++) {
												// A match needs both sides to agree ignoring case.
												// For example, a column "PRJNAME" with rule src
												// "prjName" and des "title" matches form field
												// "TITLE".
												EntityMappingFieldVO oEntityFieldMapping = (EntityMappingFieldVO) entityRelationMapping
														.get(j);
												// 源实体字段值赋给目标实体字段
												if (oEntityFieldName
														.toUpperCase()
														.equals(
																oEntityFieldMapping
																		.getSrcEntityFieldName()
																		.toUpperCase())
														&& oEntityFieldMapping
																.getDesEntityFieldName()
																.toUpperCase()
																.equals(
																		formField
																				.getName()
																				.toUpperCase())) {

													// fields is keyed by the form field's exact name,
													// not upper-cased. A missing entry throws
													// NullPointerException at getType.
													WorkitemField field = (WorkitemField) fields
															.get(formField
																	.getName());
													WorkitemFieldType fieldtype = field
															.getType();
													// entityId is parsed as a decimal int on each match;
													// a non-numeric id throws NumberFormatException
													// here.
													EntityUtils
															.setEntityFieldValue(
																	otherValues,
																	Integer
																			.valueOf(
																					entityId)
																			.intValue(),
																	formField,
																	paramDate,
																	fieldtype,
																	hSrcFile,
																	oEntityFieldName,
																	tool,
																	oEntityFieldMapping);
												}
											}

										}
									}
								}
							}
						}
					} else {
						// 根据源实体表类型，根据类型的名称获取相关的数据,客户取数据
						Vector vSrc = EntityRelationMappingUtil
								.getSrcEntityInstanceAllFieldVector(tool,
										srcEntityType, srcInstanceId);
						// The customer branch loads every column of the source instance, not only
						// the mapped ones.
						String dataReguClass = "";
						if ("1".equals(isMainEntity)) {
							dataReguClass = hrelationInfo.get(
									"mEntityDataReguClass".toUpperCase())
									.toString();
						} else {
							dataReguClass = hrelationInfo.get(
									"rEntityDataReguClass".toUpperCase())
									.toString();
						}
						// The class named in the relation record is built through its no-argument
						// constructor. If it does not implement EntityFieldMapping4Customer, the
						// form is returned without the clearing step, still holding its cloned
						// values.
						Object objClass = Class.forName(dataReguClass)
								.newInstance();
						if (objClass instanceof EntityFieldMapping4Customer) {
							EntityFieldMapping4Customer customer = (EntityFieldMapping4Customer) objClass;
							// The entity id is set on the form before the customer class sees it,
							// so that class can read it.
							form.setEntityid(Integer.valueOf(entityId));
							customer.getEntityFieldMapping4Customer(
									form, vSrc);
						}
					}
				}
			}
		} catch (SQLException e) {
			// SQLException gets the same print, log and rethrow as any other Exception.
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return form;
	}

	/**
	 * 功能：将源表的字段值映射到目标实例字段值
	 * 
	 * param dataMap
	 *            目标字段值存储对象 param tool tool db连接对象 param relationId 实体关系id
	 *            param isMainEntity 源实例是否是主实例 0 否 1 是 return 处理后的map
	 */
	public Map getEntityFieldMappingMap(Map dataMap, DBManager tool,
			String entityId, String srcEntityType, String relationId, String srcInstanceId, String isMainEntity)
			throws Exception {
		// Follows the same steps as getEntityFieldMappingForm. dataMap itself is changed in place
		// and returned, so it must not be null when any rule matches.
		try {
			// 根据规则列表映射各个字段关系
			List entityRelationMapping = EntityRelationMappingUtil
					.getEntityRelationMapping(tool, relationId, isMainEntity);
			// 获取源实体表中的数据
			Vector vecSrc = EntityRelationMappingUtil.getSrcEntityInstanceVector(tool,
					entityRelationMapping, srcEntityType, srcInstanceId);
			Vector vrelationInfo = EntityRelationMappingUtil.getRelationInfo(tool,
					relationId);
			boolean userCustomer = true;
			if (vrelationInfo != null) {
				if (vrelationInfo.size() != 0) {
					Hashtable hrelationInfo = (Hashtable) vrelationInfo.get(0);
					String type = "";
					if ("1".equals(isMainEntity)) {
						type = hrelationInfo.get("mEntityDataReguType"
								.toUpperCase()).toString();
					} else {
						type = hrelationInfo.get("rEntityDataReguType"
								.toUpperCase()).toString();
					}
					if ("0".equals(type))
						userCustomer = false;
					else
						userCustomer = true;
					/* 根据源实体表类型，根据类型的名称获取相关的数据 */
					if (userCustomer) {
						if (entityRelationMapping != null) {
							for (Iterator iterator = vecSrc.iterator(); iterator
									.hasNext();) {
								Hashtable hSrcFile = (Hashtable) iterator
										.next();
								for (Enumeration en = hSrcFile.keys(); en
										.hasMoreElements();) {
									String oEntityFieldName = "";
									oEntityFieldName = en.nextElement()
											.toString();
									// Each source column is checked against every rule. Only five
									// target names are recognised, ignoring case, and they are
									// stored under lower-case keys; other target names are
									// skipped.
									for (int j = 0; j < entityRelationMapping
											.size(); j++) {
										EntityMappingFieldVO oEntityFieldMapping = (EntityMappingFieldVO) entityRelationMapping
												.get(j);
										// 源实体字段值赋给目标WBS实体字段
										if (oEntityFieldName.toUpperCase()
												.equals(
														oEntityFieldMapping
																.getSrcEntityFieldName()
																.toUpperCase())) {
											String destFieldName = oEntityFieldMapping
													.getDesEntityFieldName();
											// Rows are applied in order, so when vecSrc has
											// several rows the last row's value wins for each key.
											if (destFieldName.toUpperCase()
													.equals(
															"taskname".toUpperCase()))
												dataMap
														.put("taskname",
																hSrcFile
																		.get(oEntityFieldName));
											if (destFieldName.toUpperCase()
													.equals(
															"planstartdate"
																	.toUpperCase()))
												dataMap
														.put("planstartdate",
																hSrcFile
																		.get(oEntityFieldName));
											if (destFieldName.toUpperCase()
													.equals(
															"planenddate"
																	.toUpperCase()))
												dataMap
														.put("planenddate",
																hSrcFile
																		.get(oEntityFieldName));
											if (destFieldName.toUpperCase()
													.equals(
															"planworkload"
																	.toUpperCase()))
												dataMap
														.put("planworkload",
																hSrcFile
																		.get(oEntityFieldName));
											if (destFieldName.toUpperCase()
													.equals(
															"projectid"
																	.toUpperCase())) {
												dataMap
														.put("projectid",
																hSrcFile
																		.get(oEntityFieldName));
												// 根据项目，获取项目名称
												String projectName = "";
												// The project name is only looked up for a non-null,
												// non-empty project id, and otherwise projectname is
												// set to "". For example, id 12 runs the query with
												// projectid=12 and stores the returned string.
												if (hSrcFile
														.get(oEntityFieldName) != null
														&& !""
																.equals(hSrcFile
																		.get(oEntityFieldName))) {
													projectName = tool
															.executeQueryString("select projectname from pj_baseinfo where projectid="
																	+ hSrcFile
																			.get(oEntityFieldName));
												}
												dataMap
														.put("projectname",
																projectName);
											}
										}
									}

								}
							}
						}
					} else {
						// 根据源实体表类型，根据类型的名称获取相关的数据,客户取数据
						Vector vSrc = EntityRelationMappingUtil
								.getSrcEntityInstanceAllFieldVector(tool,
										srcEntityType, srcInstanceId);
						String dataReguClass = "";
						if ("1".equals(isMainEntity)) {
							dataReguClass = hrelationInfo.get(
									"mEntityDataReguClass".toUpperCase())
									.toString();
						} else {
							dataReguClass = hrelationInfo.get(
									"rEntityDataReguClass".toUpperCase())
									.toString();
						}
						Object objClass = Class.forName(dataReguClass)
								.newInstance();
						if (objClass instanceof EntityFieldMapping4Customer) {
							EntityFieldMapping4Customer customer = (EntityFieldMapping4Customer) objClass;
							// The customer class gets the full-column rows together with the
							// caller's map, and fills the map itself.
							customer.getWBSEntityFieldMapping4Customer(
									dataMap, vSrc);
						}
					}
				}
			}
		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return dataMap;
	}
}
