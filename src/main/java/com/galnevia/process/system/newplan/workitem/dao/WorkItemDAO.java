package com.galnevia.process.system.newplan.workitem.dao;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.process.document.attachments.bean.EntityFileSupporter;
import com.galnevia.process.org.bean.DefaultVCComponent;
import com.galnevia.process.org.bean.VCAccessJoinSQL;
import com.galnevia.process.org.bean.VCEntityAccessChecker;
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
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Vector;

public class WorkItemDAO {
	private ILogger log = LoggerManager.getInstance().create(
			WorkItemDAO.class.getName());
	private DBManager dbm;
	public static final int HZQX = 80106;
	private int pageTotal;
	private int rowTotla;

	public static List sysDateInputName = new ArrayList(0);

	static {
		sysDateInputName.add("opendate");// 打开日期
		sysDateInputName.add("closedate");// 关闭日期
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

	public int getPageTotal() {
		return pageTotal;
	}

	public int getRowTotal() {
		return rowTotla;
	}

	private void setPageTotal(int rowTotal, int pagesize) {
		this.rowTotla = rowTotal;
		if (rowTotal % pagesize == 0) {
			pageTotal = rowTotal / pagesize;
		} else {
			pageTotal = rowTotal / pagesize + 1;
		}
	}

	public WorkItemDAO(DBManager _dbm) {
		this.dbm = _dbm;
	}

	/**
	 * 
	 * 方法用途: 获得对象信息<br>
	 */
	public HashMap getSimpobjInfo(String entityId, String brotherId,
			String relationId, DBManager dbm) throws Exception {
		HashMap resultMap = new HashMap();
		try {
			String strsql = "select name from "
					+ EntityUtils.getTableName(Integer.parseInt(entityId))
					+ " where id = " + Long.parseLong(brotherId.trim());
			String strSql1 = "select a.rpropname from entity_rel_entityrelation a where relationid ="
					+ Long.parseLong(relationId.trim());
			String smpobjName = dbm.executeQueryString(strsql);
			String propertyName = dbm.executeQueryString(strSql1);
			if (smpobjName == null || smpobjName.trim().length() == 0) {
				resultMap.put("simpobjID", "");
				resultMap.put("simpobjName", "");
				resultMap.put("propertyName", "");
			} else {
				resultMap.put("simpobjID", brotherId);
				resultMap.put("simpobjName", smpobjName);
				resultMap.put("propertyName", propertyName);
			}
		} catch (Exception e) {
			e.printStackTrace();
			log.equals(e);
			throw new Exception(e);
		}
		return resultMap;
	}

	/*
	 * 说明 : 获得该视图下的工作项列表所有信息
	 */
	public ArrayList getWorkViewListData(int userID,
			WorkitemView view, int pageno, int pagesize, String sortfield,
			String sortval, Hashtable fieldHshTable, Hashtable condHshTable,
			Hashtable outCondHshTable,HashMap orderField,HashMap<String, Object> viewMap) throws Exception {
		return getWorkViewListData(userID,view,pageno,pagesize,sortfield,sortval,fieldHshTable,condHshTable,outCondHshTable,orderField,viewMap,null);
	}
	/*
	 * 获取生成获取工作项列表的SQL语句。
	 */
	public StringBuffer getWorkViewListDataSQL(int userID,WorkitemView view, int pageno, int pagesize, String sortfield,
			String sortval, Hashtable fieldHshTable, Hashtable condHshTable,
			Hashtable outCondHshTable,HashMap filterHashtable, HashMap<String, Object> viewMap  )
			throws Exception {
		StringBuffer strsql = new StringBuffer();
		int entityid = view.getEntityid();
		String orgtreeview = viewMap.get("treeViewID")==null?"":viewMap.get("treeViewID").toString();
		strsql.append("SELECT a.ID, a.entityid, a.code,");
		strsql.append("a.NAME, a.description, ");
		strsql.append("(SELECT classname from workprocess wp where wp.classid = a.objtype and wp.objectid = a.entityid) as objtype,");
		strsql.append("(select statname from workprocess_stat ws where ws.statid=a.objstat and ws.objectid=a.entityid) as objstat,");
		strsql.append("(select username from org_userinfo where userid = a.owner) as owner,");
		strsql.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		strsql.append("a.assigndate, ");
		strsql.append("(select username from org_userinfo where userid = a.creator) as creator,a.creator as creatorid,");
		strsql.append("a.createdate,");
		strsql.append("(select username from org_userinfo where userid = a.modifyperson) as modifyperson,");
		strsql.append("a.modifydate, ");
		strsql.append("(select username from org_userinfo where userid = a.opener) as opener,");
		strsql.append("a.opendate, ");
		strsql.append("(select username from org_userinfo where userid = a.closer) as closer,");
		strsql.append("a.closedate,");
		strsql.append("decode(a.pri,0,'高',1,'中','低') as pri,");
		strsql.append("(select projectname from pj_baseinfo pj where pj.projectid = a.projectid) as projectid,");
		strsql.append("(select departmentname from dpt_department d where d.departmentid = a.departmentid) as departmentid,");
		strsql.append("(select phasename from pj_phase d where d.phaseid = a.phaseid) as phaseid,");
		strsql.append("a.reqstartdate, a.reqfinishdate,");
		strsql.append("a.reqworktime, a.planstartdate,");
		strsql.append("a.planfinishdate, a.planworktime,");
		strsql.append("a.completepercent, a.actualstartdate,");
		strsql.append("a.actualfinishdate, a.actualworktime,");
		strsql.append(getString(true));

		if (String.valueOf(entityid).equals(
				WorkitemConfiguration.OBJTYPE_RISK)) {
			strsql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.probability and para.paratypename = 'PJ_RISK_PROBILITY' and para.delflag =0) as probability,");
			strsql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.aftereffect and para.paratypename = 'PJ_RISK_AFTEREFFECT' and para.delflag =0) as aftereffect,");
			strsql.append("(select paraname from CFG_DICTIONARYPARA para where para.paravalue = a.timeframework and para.paratypename = 'PJ_RISK_TIMEFRAMEWORK' and para.delflag =0) as timeframework,");
			strsql.append("a.influence,");
		}

		VCEntityAccessChecker namedRoleChecker = new VCEntityAccessChecker(dbm,entityid,userID);
		VCAccessJoinSQL namedRoleJoinSQL = namedRoleChecker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id");
		VCAccessJoinSQL sumRoleJoinSQL = namedRoleChecker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid");
		strsql.append("a.delflag,b.*");
		strsql.append(" FROM " + EntityUtils.getTableName(entityid) + " a ");
		
		strsql.append(" join ");
		
		EntityFileSupporter fSupport = new EntityFileSupporter(entityid);
		strsql.append("("+fSupport.entityExtraView()+") b on a.ID = b.itemid");
		
		strsql.append(namedRoleJoinSQL.getSql());
		strsql.append(sumRoleJoinSQL.getSql());
		strsql.append(" WHERE a.delflag = 0 ");
		
		if (((String)filterHashtable.get("loadmenudata")).equals("1")) {
			EntityRelation er = (EntityRelation)filterHashtable.get("relation");
			String strid = (String)filterHashtable.get("iid");
			strsql.append(" and b.").append(er.getRPropName()).append("=").append(Long.parseLong(strid.trim()));
		}
		makeSearchCondition(condHshTable, strsql);
		makeSearchCondition(outCondHshTable, strsql);
		
		strsql = new StringBuffer("select * from ("+ strsql.toString()+") wi");
		
		return strsql;
	}
	
	/*
	 * 获取生成获取实体计数的SQL语句。
	 */
	private StringBuffer getWorkViewListDataSQL4Panel(int userID, int entityid, Hashtable condHshTable, String mode ) throws Exception {
		StringBuffer strsql = new StringBuffer();
		
		strsql.append("SELECT a.ID, a.entityid, a.code,a.departmentid,a.creator as creatorid,");
		strsql.append("a.NAME, a.description, ");
		strsql.append("(select username from org_userinfo where userid = a.owner) as owner,");
		strsql.append("(select username from org_userinfo where userid = a.assignto) as assignto,");
		
		VCEntityAccessChecker namedRoleChecker = new VCEntityAccessChecker(dbm,entityid,userID);
		VCAccessJoinSQL namedRoleJoinSQL = namedRoleChecker.getNamedRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.id");
		VCAccessJoinSQL sumRoleJoinSQL = namedRoleChecker.getSumRoleCheckJoinSQL(DefaultVCComponent.getProperty(entityid), "a.departmentid");
		
		strsql.append("a.delflag");
		strsql.append(" FROM " + EntityUtils.getTableName(entityid) + " a ");
		strsql.append(namedRoleJoinSQL.getSql());
		strsql.append(sumRoleJoinSQL.getSql());
		strsql.append(" WHERE a.delflag = 0 ");
		
		makeSearchCondition(condHshTable, strsql);
		
		strsql = new StringBuffer("select count(wi.id) from ("+ strsql.toString()+") wi");
		if( "newWork".equals(mode) ){
			strsql.append(" where not exists (select 1 from entity_newwork_wands b where wi.entityid=b.objectid and wi.id=b.objectinstanceid and b.userid="+userID
					+") and wi.creatorid!="+userID);
		}
		
		return strsql;
	}
	
	public void printTime(long of, String mess) {
	}

	/*
	 * 说明 : 获得该视图下的工作项列表所有信息
	 * 
	 * condHashtable---从请求里得到的过滤条件， outCondHashtable---外层检索过滤条件
	 * 
	 * filterHashtable---过滤条件（菜单数据、滞留时长）
	 * 
	 */
	public ArrayList getWorkViewListData(int userID, WorkitemView view, int pageno, int pagesize,
			String sortfield, String sortval, Hashtable fieldHashtable,
			Hashtable condHashtable, Hashtable outCondHashtable, HashMap filterHashtable,
			HashMap<String, Object> viewMap, String p4Panel ) throws Exception {

		long e = new Date().getTime();
		printTime(e, "方法开始");
		ArrayList<List<WorkitemFormField>> resultlist = new ArrayList<List<WorkitemFormField>>();
		int entityid = view.getEntityid();
		String orgtreeview = viewMap.get("treeViewID")==null?"":viewMap.get("treeViewID").toString();
		String viewType = viewMap.get("viewType")==null?"":viewMap.get("viewType").toString();
		
		TreeViewRunDAO trDao = null;
		List vfields = null;
		if("".equals(orgtreeview)){
			vfields = view.getFieldList();
		}else{
		    trDao = new TreeViewRunDAO(dbm);
			vfields = trDao.getEntityViewField(orgtreeview,String.valueOf(entityid));
		}
		if(!"".equals(orgtreeview)&&"1".equals(viewType)){
			vfields = new WorkitemConfiguration().getWorkitem(entityid).getView("rstview").getFieldList();
		}
		StringBuffer strsql = getWorkViewListDataSQL(userID,view,pageno,pagesize,sortfield,sortval,fieldHashtable,condHashtable,outCondHashtable,filterHashtable,viewMap);
		String sql = strsql.toString();
		
		boolean bTableSort = false;

		// 总滞留时长查询，当前状态滞留时长查询,内存Fetch
		boolean bMemoryFetch = false;

		String tstay = "", curstay = "";
		// 按总驻留时长、当前滞留时长查询
		HashMap stay = (HashMap) filterHashtable.get("timeStay");
		if (stay != null) {
			tstay = (String) stay.get("tstay");
			curstay = (String) stay.get("curstay");
			if (tstay != null || tstay != null)
				bMemoryFetch = true;
		}

		WorkitemField wfield = (WorkitemField) fieldHashtable.get(sortfield);
		if("".equals(orgtreeview)){
			if (sortfield.equals(""))
				strsql.append(" order by id");
			else if (sortfield.equals("tstay") || sortfield.equals("curstay")) {
				bTableSort = true;
			} else if (wfield != null)
				strsql.append(" order by ").append(sortfield).append(
						" ").append("desc".equalsIgnoreCase(sortval) ? "desc" : "asc");
			else
				strsql.append(" order by id");
		}else{
			strsql.append(" order by NAME");
		}

		try {
			String sql1 = strsql.toString();
			log.info("工作项列表[sql]："+strsql.toString());

			Vector resSet = null;

			printTime(e, "开始查询");
			// 需内存排序或过滤时读取整集，否则只读取当前页
			if (bTableSort || bMemoryFetch)
				resSet = dbm.executeQueryVector3(sql1);
			else
				resSet = dbm.executeQueryVector4(sql1, pageno, pagesize);

			if("workPanelEntityCount".equals(p4Panel)){
				return new ArrayList<List<WorkitemFormField>>(resSet);
			}
				
			printTime(e, "查询完毕，开始解析全集");

			List<Map<String,WorkitemFormField>> tmpAllResult = new ArrayList<Map<String,WorkitemFormField>>();
			
			Enumeration enumeration = resSet.elements();
			while (enumeration.hasMoreElements()) {
				Map<String,WorkitemFormField> fieldmap = new HashMap();
				WorkitemFormField formfield = new WorkitemFormField();
				Hashtable s = (Hashtable) enumeration.nextElement();

				int itemid = Integer.parseInt(s.get("ID").toString());
				HashMap stayHashMap = getTstayAndCurStay(entityid, itemid);
				long tstay_long = ((Long) stayHashMap.get("tstay")).longValue();
				long curstay_long = ((Long) stayHashMap.get("curstay"))
						.longValue();
				if("".equals(orgtreeview)){
					WorkitemFormField tstayField = new WorkitemFormField();
					tstayField.setDisplayName("总滞留时长");
					tstayField.setName("tstay");
					tstayField.setWidth("80");
					tstayField.setValue(changeWithUnit(tstay_long, false));
					fieldmap.put("tstay", tstayField);
	
					WorkitemFormField curstayField = new WorkitemFormField();
					curstayField.setDisplayName("当前状态滞留时长");
					curstayField.setName("curstay");
					curstayField.setWidth("80");
					curstayField.setValue(changeWithUnit(curstay_long, false));
					fieldmap.put("curstay", curstayField);
				}
				// 过滤满足时间条件
				if (bMemoryFetch) {
					boolean bIncluded, cIncluded;
					bIncluded = judgeStayCondition(tstay, tstay_long);
					cIncluded = judgeStayCondition(curstay, curstay_long);
					if (!bIncluded || !cIncluded)
						continue;
				}
				WorkitemFormField owner = new WorkitemFormField();
				owner.setDisplayName("所有者");
				owner.setName("owner");
				owner.setValue(s.get("OWNER").toString());
				owner.setWidth("80");
				fieldmap.put("owner", owner);
				
				WorkitemFormField id = new WorkitemFormField();
				id.setDisplayName("记录ID");
				id.setName("id");
				id.setValue(s.get("ID").toString());
				id.setWidth("80");
				fieldmap.put("id", id);

				String vtemp=null;

				// 列表显示 字段处理
				for (int i = 0; i < vfields.size(); i++) {
					WorkitemFormField field = (WorkitemFormField)vfields.get(i);
					String fieldName = field.getName();
					if(fieldmap.containsKey(fieldName))
						continue;
					WorkitemField temp = (WorkitemField) fieldHashtable.get(fieldName);
					WorkitemFieldType type = temp.getType();
					vtemp = (String) s.get(fieldName.toUpperCase());
					
					if(("".equals(orgtreeview)&&vtemp==null))
						vtemp = "";
					
					formfield = new WorkitemFormField();
					formfield.setDisplayName(field.getDisplayName());
					formfield.setName(fieldName);
					formfield.setWidth(field.getWidth());

					if ((type.getDatatype() == 8)
							|| sysDateInputName.contains(fieldName)) {
						if(!vtemp.equals("")){
							String res = DateUtil.convertStringToString2(vtemp);
							formfield.setValue(res);
						}
					} else{
						formfield.setValue(vtemp);
						//对于树视图中的总滞留期，当前滞留期进行关联显示处理
						if(!("".equals(orgtreeview))){
							if("tstay".equals(field.getName())){
							  formfield.setValue(changeWithUnit(tstay_long,true));
							}else if("curstay".equals(field.getName())){
							  formfield.setValue(changeWithUnit(curstay_long,true));
							}
						}
					}
					// 如果是关联对象字段，则取出对象名称
					if(temp.getSystype()==0){
						printTime(e, "获取关联对象名称[" + itemid + "]["+fieldName+"]" );
						EntityUtils.setEntityListFieldValue(type,formfield,dbm,s,fieldName.toUpperCase(),entityid,formfield) ;
						printTime(e, "关联对象名称获取完毕" );
					}
					if((!"".equals(orgtreeview))&& !"1".equals(viewType)){
					    formfield.setName(field.getDescription());
					}
						
					fieldmap.put(fieldName, formfield);
				}
				
				if(!"".equals(orgtreeview))
				  trDao.addTreeViewField(s.get("ID").toString(),fieldmap,entityid,viewMap);

				// 列表信息
				tmpAllResult.add(fieldmap);
			}

			printTime(e, "获得全集， 开始排序" );
			// 排序
			if (bTableSort) {
				Collections.sort(tmpAllResult, new Comparator<Map<String,WorkitemFormField>>() {
					private String sortField = sortfield;
					private int larger = 1;
					private int smaller = -1;
					{
						if( "desc".equalsIgnoreCase(sortval))
						{ larger = -1;smaller = 1;}
					}

					private WorkitemFormField field1, field2;
					private long time1,time2;
					public int compare(Map<String,WorkitemFormField> map1,Map<String,WorkitemFormField> map2) {
						field1 = map1.get(sortField);
						field2 = map2.get(sortField);
						try {
							time1 = Long.parseLong(field1.getValue());
							time2 = Long.parseLong(field2.getValue());
							if (time1>time2) {
								return larger;
							} else if (time1 < time2){
								return smaller;
							} else {
								return 0;
							}
						} catch (Exception ee) {
							ee.printStackTrace();
							return 0;
						}
					}
				});
			}
			printTime(e, "排序完毕，开始获取总记录数和截取子集" );

			int rowTotal = 0,fromIndex=0,toIndex=0;
			List<Map<String,WorkitemFormField>> subResult=new LinkedList();
			if (bTableSort || bMemoryFetch) {
				rowTotal = tmpAllResult.size();
				// 提取分页之内的子Map集合
				fromIndex = (pagesize * (pageno - 1));
				toIndex = fromIndex + pagesize;
				if (tmpAllResult.size() > fromIndex) {
					toIndex = tmpAllResult.size()<toIndex?tmpAllResult.size():toIndex;
					subResult = tmpAllResult.subList(
							fromIndex, toIndex);
				}
			} else {
				rowTotal = dbm
						.executeQueryInt("select count(*) as rowTotal from ("
								+ sql + ")");
				subResult = tmpAllResult;
			}

			// 分页信息
			for (Map<String,WorkitemFormField> fieldmap : subResult) {
				List<WorkitemFormField> sublist = new ArrayList<WorkitemFormField>(fieldmap.values());
				resultlist.add(sublist);
			}

			setPageTotal(rowTotal, pagesize);
			printTime(e, "方法返回" );
			return resultlist;
		} catch (SQLException eee) {
			eee.printStackTrace();
			log.fatal(eee.getMessage());
			throw eee;
		} catch (Exception ee) {
			ee.printStackTrace();
			log.fatal(ee.getMessage());
			throw ee;
		}
	}
	
	/*
	 * 
	 * 获得面板显示的实体的计数
	 * 
	 */
	public int getWorkViewListData4Panel( int userID, int entityid,
			Hashtable condHshTable, String mode ) throws Exception {
		int rowTotal =0;
		try {
			StringBuffer strsql = getWorkViewListDataSQL4Panel(userID,entityid,condHshTable,mode);
			return dbm.executeQueryInt(strsql.toString());
		} catch (SQLException eee) {
			log.fatal(eee.getMessage());
			throw eee;
		} catch (Exception ee) {
			log.fatal(ee.getMessage());
			throw ee;
		}
		
	}

}
