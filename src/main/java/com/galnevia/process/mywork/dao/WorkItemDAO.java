package com.galnevia.process.mywork.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.system.workitem.vo.EntityRelation;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class WorkItemDAO {

	private ILogger log = LoggerManager.getInstance().create(WorkItemDAO.class.getName());
	private DBManager dbm;
	public static final int HZQX = 80106;
	public static final int HZQX2 = 80201;
	/**
	 * These field names are always shown as dates, whatever their field type says.
	 */
	public static final List sysDateInputName = new ArrayList(0);
	private int pageTotal;
	private int rowTotla;

	static {

		sysDateInputName.add("opendate");
		sysDateInputName.add("closedate");
		sysDateInputName.add("reqstartdate");
		sysDateInputName.add("reqfinishdate");
		sysDateInputName.add("planstartdate");
		sysDateInputName.add("planfinishdate");
		sysDateInputName.add("actualstartdate");
		sysDateInputName.add("actualfinishdate");
		sysDateInputName.add("assigndate");
		sysDateInputName.add("createdate");
		sysDateInputName.add("modifydate");
	}

	public WorkItemDAO(DBManager dbm) {
		this.dbm = dbm;
	}

	public int getPageTotal() {
		return pageTotal;
	}

	public int getRowTotal() {
		return rowTotla;
	}

	/**
	 * Rounds the page count up. For example, 45 rows at 20 per page give 3 pages, while 40 rows
	 * give 2. rowInPageNum must not be zero, or the division throws ArithmeticException.
	 */
	private void setPageTotal(int totalRow, int rowInPageNum) {
		rowTotla = totalRow;
		if (totalRow % rowInPageNum == 0) {
			pageTotal = totalRow / rowInPageNum;
		} else {
			pageTotal = totalRow / rowInPageNum + 1;
		}
	}

	public HashMap getSimpobjInfo(String entityTypeId, String id, String relationId, DBManager dbm) throws Exception {
		HashMap map = new HashMap();
		try {
			// id and relationId are parsed as long before concatenation. Non-numeric text throws
			// and is rethrown wrapped in Exception.
			String sql = "select name from " + EntityUtils.getTableName(Integer.parseInt(entityTypeId)) + " where id = "
					+ Long.parseLong(id.trim());
			String sqlPro = "select a.rpropname from entity_rel_entityrelation a where relationid ="
					+ Long.parseLong(relationId.trim());
			String simpobjName = dbm.executeQueryString(sql);
			String propertyName = dbm.executeQueryString(sqlPro);
			// A blank or missing name yields empty strings for all three keys, so the map always
			// holds them.
			if (simpobjName != null && simpobjName.trim().length() != 0) {
				map.put("simpobjID", id);
				map.put("simpobjName", simpobjName);
				map.put("propertyName", propertyName);
			} else {
				map.put("simpobjID", "");
				map.put("simpobjName", "");
				map.put("propertyName", "");
			}
			return map;
		} catch (Exception e) {
			e.printStackTrace();
			log.equals(e);
			throw new Exception(e);
		}
	}

	/**
	 * 获取视图列表数据
	 */
	public ArrayList getWorkViewListData(WorkitemView view, int page, int rowInPage,
										 String orderName, String orderDirec, Hashtable field, Hashtable searchMap,
										 Hashtable specialSearch, HashMap whereParam, HashMap<String, Object> param) throws Exception {
		// A null queryTag means full row processing.
		return getWorkViewListData(view, page, rowInPage, orderName, orderDirec, field, searchMap, specialSearch, whereParam,
				param, null);
	}

	/**
	 * Builds the base query with search conditions but no ORDER BY or paging.
	 */
	public StringBuffer getWorkViewListDataSQL(WorkitemView view, int page, int rowInPage,
											   String orderName, String orderDirec, Hashtable field, Hashtable searchMap,
											   Hashtable specialSearch, HashMap whereParam, HashMap<String, Object> param) throws Exception {
		int objtype = view.getEntityid();
		String treeViewID = param.get("treeViewID") == null ? "" : param.get("treeViewID").toString();
		//标准查询
		StringBuffer sqlBuffer = new StringBuffer();
		sqlBuffer.append("SELECT a.ID, a.entityid, a.code,");
		sqlBuffer.append("a.NAME, a.description, ");
		sqlBuffer.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		sqlBuffer.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		sqlBuffer.append("(select username from org_userinfo where userid = a.owner) as owner,");
		sqlBuffer.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		sqlBuffer.append("a.assigndate, ");
		sqlBuffer.append("(select username from org_userinfo where userid = a.creator) as creator,a.creator as creatorid,");
		sqlBuffer.append("a.createdate,");
		sqlBuffer.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		sqlBuffer.append("a.modifydate, ");
		sqlBuffer.append("(select username from org_userinfo where userid = a.opener) as opener,");
		sqlBuffer.append("a.opendate, ");
		sqlBuffer.append("(select username from org_userinfo where userid = a.closer) as closer,");
		sqlBuffer.append("a.closedate,");
		// Priority 0 shows as high, 1 as medium, and anything else as low.
		sqlBuffer.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		sqlBuffer.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		sqlBuffer.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		sqlBuffer.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		sqlBuffer.append("a.reqstartdate, a.reqfinishdate,");
		sqlBuffer.append("a.reqworktime, a.planstartdate,");
		sqlBuffer.append("a.planfinishdate, a.planworktime,");
		sqlBuffer.append("a.completepercent, a.actualstartdate,");
		sqlBuffer.append("a.actualfinishdate, a.actualworktime,");
		// Risk entities add dictionary lookups for probability, aftereffect and timeframework.
		if (String.valueOf(objtype).equals(WorkitemConfiguration.OBJTYPE_RISK)) {
			sqlBuffer.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			sqlBuffer.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			sqlBuffer.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			sqlBuffer.append("a.influence,");
		}
		sqlBuffer.append("a.delflag,b.*");
		sqlBuffer.append(" FROM " + EntityUtils.getTableName(objtype) + " a, ");
		//扩展属性
		EntityFileSupporter entityFileSupp = new EntityFileSupporter(objtype);
		// Extended attributes come from a separate view that is joined on a.ID = b.itemid.
		sqlBuffer.append("(" + entityFileSupp.entityExtraView() + ") b");
		sqlBuffer.append(" WHERE delflag = 0 AND a.ID = b.itemid");
		//实体视图
		if (((String) whereParam.get("loadmenudata")).equals("1")) {
			EntityRelation entityRelation = (EntityRelation) whereParam.get("relation");
			String relationID = (String) whereParam.get("iid");
			// The relation id is parsed as a long, so only a number is appended.
			sqlBuffer.append(" and b.").append(entityRelation.getRPropName()).append("=")
					.append(Long.parseLong(relationID.trim()));
		}
		//条件搜索
		makeSearchCondition(searchMap, sqlBuffer);
		makeSearchCondition(specialSearch, sqlBuffer);
		// The outer select lets ORDER BY name the inner select's output aliases, such as owner or
		// objtype, which hold display text rather than ids.
		return new StringBuffer("select * from (" + sqlBuffer.toString() + ") wi");

	}

	/**
	 * 获取视图列表数据
	 */
	public ArrayList getWorkViewListData(WorkitemView view, int page, int rowInPage,
										 String orderName, String orderDirec, Hashtable field, Hashtable searchMap,
										 Hashtable specialSearch, HashMap whereParam, HashMap<String, Object> param, String queryTag) throws Exception {
		ArrayList list = new ArrayList();
		int objtype = view.getEntityid();
		String treeViewID = param.get("treeViewID") == null ? "" : param.get("treeViewID").toString();
		String viewType = param.get("viewType") == null ? "" : param.get("viewType").toString();
		List viewField = null;
		TreeViewRunDAO treeViewDao = null;
		if ("".equals(treeViewID)) {
			viewField = view.getFieldList();
		} else {
			treeViewDao = new TreeViewRunDAO(dbm);
			viewField = treeViewDao.getEntityViewField(treeViewID, String.valueOf(objtype));
		}

		//查询实体层次结构树实体视图的实体
		if (!"".equals(treeViewID) && "1".equals(viewType)) {
			// Tree views of type 1 use the fields of the "rstview" view instead.
			viewField = new WorkitemConfiguration().getWorkitem(objtype).getView("rstview").getFieldList();
		}
		StringBuffer sqlBuffer = this.getWorkViewListDataSQL(view, page, rowInPage, orderName, orderDirec,
				field, searchMap, specialSearch, whereParam, param);
		String sql = sqlBuffer.toString();
		//标识是否按滞留时长排序或筛选
		int isOrderStay = 0;
		int isSelectStay = 0;
		String selectTstay = "";
		String selectCurstay = "";
		HashMap selectStayMap = (HashMap) whereParam.get("timeStay");
		if (selectStayMap != null) {
			selectTstay = (String) selectStayMap.get("tstay");
			selectCurstay = (String) selectStayMap.get("curstay");
			if (selectTstay != null || selectTstay != null) {
				isSelectStay = 1;//将要进行时间查询分页
			}
		}
		if ("".equals(treeViewID)) {
			// tstay and curstay are not columns of the query, so ordering by them is deferred to
			// the in-memory sort below. orderName must not be null.
			if (orderName.equals("tstay") || orderName.equals("curstay")) {
				isOrderStay = 1;//将要进行时间排序分页
			} else if (orderName.equals("")) {
				sqlBuffer.append(" order by id");
			} else if (orderName.matches("[A-Za-z0-9_.]+")) {
				// 排序字段只允许标识符，排序方向只允许 asc/desc
				String direction = "desc".equalsIgnoreCase(orderDirec) ? "desc" : "asc";
				sqlBuffer.append(" order by " + orderName + " " + direction);
			} else {
				sqlBuffer.append(" order by id");
			}
		} else {
			// Tree views always sort by NAME and ignore orderName and orderDirec.
			sqlBuffer.append(" order by NAME");
		}
		try {
			log.info("工作项列表[sql]：" + sqlBuffer.toString());
			Vector vec = null;
			//	如果记录总数不能从数据库中返回
			if (!(isOrderStay == 0) || !(isSelectStay == 0)) {
				vec = dbm.executeQueryVector3(sqlBuffer.toString());
			} else {
				vec = dbm.executeQueryVector4(sqlBuffer.toString(), page, rowInPage);
			}

			// 用于统计工作项数量的时候，直接返回
			if ("workPanelEntityCount".equals(queryTag)) {
				return new ArrayList(vec);
			}
			Hashtable row;
			WorkitemFormField ownerField;
			HashMap rowMap = null;
			Iterator itor;
            List tempList = new ArrayList();
			for (itor = vec.iterator(); itor.hasNext();) {
				rowMap = new HashMap();
				ownerField = new WorkitemFormField();
				row = (Hashtable) itor.next();//得到页面上查询到的一条工作项数据

				// The ID column must parse as an int.
				HashMap stayMap = this.getTstayAndCurStay(objtype, Integer.parseInt(row.get("ID").toString()));
				long tstay = (Long) stayMap.get("tstay");
				long curstay = (Long) stayMap.get("curstay");

				// Stay fields are added up front only for non-tree views. Tree views get them only
				// when the view lists tstay or curstay.
				if ("".equals(treeViewID)) {
					WorkitemFormField tstayField = new WorkitemFormField();
					String tstayName = "总滞留时长";
					tstayField.setDisplayName(tstayName);
					tstayField.setName("tstay");
					tstayField.setWidth("80");
					tstayField.setValue(changeWithUnit(tstay, false));
					rowMap.put("tstay", tstayField);

					WorkitemFormField curstayField = new WorkitemFormField();
					String curstayName = "当前状态滞留时长";
					curstayField.setDisplayName(curstayName);
					curstayField.setName("curstay");
					curstayField.setWidth("80");
					curstayField.setValue(changeWithUnit(curstay, false));
					rowMap.put("curstay", curstayField);
				}

				//按时间进行查询，根据时间过滤，筛选符合条件的记录数
				if (!(isSelectStay == 0)) {
					boolean tstayBool = judgeStayCondition(selectTstay, tstay);
					boolean curstayBool = judgeStayCondition(selectCurstay, curstay);
					if (!tstayBool || !curstayBool) {
						continue;
					}

				}
				ownerField = new WorkitemFormField();
				String ownerName = "所有者";
				ownerField.setDisplayName(ownerName);
				ownerField.setName("owner");
				ownerField.setValue(row.get("OWNER").toString());
				ownerField.setWidth("80");
				rowMap.put("owner", ownerField);
				ownerField = new WorkitemFormField();
				String idName = "记录ID";
				ownerField.setDisplayName(idName);
				ownerField.setName("id");
				ownerField.setValue(row.get("ID").toString());
				ownerField.setWidth("80");
				rowMap.put("id", ownerField);
				//视图字段数据加到rowMap中
				WorkitemFormField formFieled = null;
				for (int i = 0; i < viewField.size(); i++) {
					WorkitemFormField field1 = (WorkitemFormField) viewField.get(i);
					// owner and id are already set, so a view field with the same name does not
					// replace them.
					if (rowMap.containsKey(field1.getName())) {
						continue;
					}
					// Row keys are upper-case column names.
					String rowValue = (String) row.get(field1.getName().toUpperCase());
					//非树型视图，属性值为空不显示
					if ("".equals(treeViewID) &&
							rowValue == null) {
						continue;
					}
					formFieled = new WorkitemFormField();
					formFieled.setDisplayName(field1.getDisplayName());
					formFieled.setName(field1.getName());
					formFieled.setWidth(field1.getWidth());
					//取字段定义
					WorkitemField wiField = (WorkitemField) field.get(field1.getName());
					WorkitemFieldType wiFieldType = wiField.getType();
					//根据类型对日期显示做处理
					if (wiFieldType.getDatatype() != 8 && !sysDateInputName.contains(field1.getName())) {
						formFieled.setValue(rowValue);
						//区分实体层次结构数据
						if (!"".equals(treeViewID)) {
							if ("tstay".equals(field1.getName())) {
								formFieled.setValue(changeWithUnit(tstay, true));
							} else if ("curstay".equals(field1.getName())) {
								formFieled.setValue(changeWithUnit(curstay, true));
							}
						}
					} else if (!rowValue.equals("")) {
						formFieled.setValue(DateUtil.convertStringToString2(rowValue));
					}
					//处理实体和实体列表
					if (wiField.getSystype() == 0) {
						EntityUtils.setEntityListFieldValue(wiFieldType, formFieled, dbm, row,
								field1.getName().toUpperCase(), objtype, formFieled);
					}
					//区分实体层次结构数据 显示中文描述
					if (!"".equals(treeViewID) && !"1".equals(viewType)) {
						formFieled.setName(field1.getDescription());
					}

					rowMap.put(field1.getName(), formFieled);
				}
				//区分实体层次结构数据 拼接数据
				if (!"".equals(treeViewID)) {
					// treeViewDao is created only when treeViewID is non-empty, which matches this
					// condition.
					treeViewDao.addTreeViewField(row.get("ID").toString(), rowMap, objtype,param);
				}
                tempList.add(rowMap);
			}

            if (!(isOrderStay == 0)) {  //对总滞留时间和当前滞留时间进行排序
                // The comparator parses the field values as long. A value that does not parse
                // compares as equal, and Collections.sort is stable, so such rows keep their
                // relative order.
                Collections.sort(tempList, new Comparator(){

                    private String sortField = orderName;
                    private int larger = 1, smaller = -1;
                    {
                        if ("desc".equalsIgnoreCase(orderDirec)) {
                            larger = -1;
                            smaller = 1;
                        }
                    }

                    WorkitemFormField v1, v2;
                    long time1, time2;
                    @Override
                    public int compare(Object o1, Object o2) {
                        Map m1 = (Map) o1, m2 = (Map) o2;
                        v1 = (WorkitemFormField) m1.get(sortField);
                        v2 = (WorkitemFormField) m2.get(sortField);
                        try {
                            time1 = Long.parseLong(v1.getValue());
                            time2 = Long.parseLong(v2.getValue());
                            if (time1 > time2) {
                                return larger;
                            } else {
                                if (time1 < time2) {
                                    return smaller;
                                } else {
                                    return 0;
                                }
                            }

                        } catch (Exception e) {
                            e.printStackTrace();
                        }

                        return 0;
                    }
                });
            }

            int totalRow = 0;
            List resultList = new LinkedList();
            // Without stay ordering or filtering, tempList holds only one page, so the total comes
            // from a count over the base SQL, which has no ORDER BY appended.
            if ((isOrderStay == 0) && (isSelectStay == 0)) {
                String rowSql = "select count(*) as rowTotal from (" + sql + ")";
                totalRow = dbm.executeQueryInt(rowSql);
                resultList = tempList;
            } else {
                totalRow = tempList.size();// 工作项总数
                //取部分数据, 根据页面显示
                int fromIndex = rowInPage * (page-1);
                int toIndex = fromIndex + rowInPage;
                if (tempList.size() > fromIndex) {  //在数据大小之内
                    if (tempList.size() < toIndex) {
                        toIndex = tempList.size();
                    }
                    // subList is a view backed by tempList.
                    resultList = tempList.subList(fromIndex, toIndex);
                }

            }
            for (Object o : resultList) {
                rowMap = (HashMap) o;
                // Each row becomes a list of its fields in HashMap iteration order, so the column
                // order is not fixed.
                list.add(new ArrayList(rowMap.values()));
            }
            //总共页数
			setPageTotal(totalRow, rowInPage);

		} catch (SQLException e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		return list;
	}



}
