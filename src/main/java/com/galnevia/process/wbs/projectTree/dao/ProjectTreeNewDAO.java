/*
 * Builds SQL against the project, department, status and view tables through DBManager to feed a
 * project tree screen and its export. The two tree methods share one pattern. They wrap a
 * per-project select full of correlated subqueries, narrow it with caller-supplied conditions, and
 * OR in the ancestors of matched projects, found by comparing sequencekey prefixes. The tree
 * method then turns each row into WorkitemFormField lists, while export returns the raw rows.
 * projectWhere and filterProjectStat return a where fragment and an ancestor list shaped like the
 * tree method's "where" entry and parentList argument. Other methods return comma-separated ID
 * lists, resolve display names, and keep a user's last chosen view in entity_userlastview.
 */
package com.galnevia.process.wbs.projectTree.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.business.utils.ViewFilterUtil;
import com.galnevia.process.workitem.vo.WorkitemField;
import com.galnevia.process.workitem.vo.WorkitemFieldType;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemView;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Each query method builds its SQL afresh. The tree and export methods remove the "where" entry
 * from the conditionTab they receive, so the same table cannot drive a second call unchanged.
 */
public class ProjectTreeNewDAO {
  /**
   * Connection set once by the constructor. getFormType, the tree and export queries, getNameByID
   * and the view-filter methods use this field. Methods that take their own DBManager argument use
   * that argument instead.
   */
  private DBManager dbm;
  private ILogger log = LoggerManager.getInstance().create(ProjectTreeNewDAO.class.getName());

  public String userRoleNames ="";
  private int pageTotal;  // 页面
  /**
   * Row count stored by setPageTotal together with pageTotal and read back through getRowTotal.
   */
  private int rowTotla; // 总行数
  public ProjectTreeNewDAO(DBManager dbm){
    this.dbm = dbm;
  }
  public int getPageTotal() {
    return pageTotal;
  }
  public int getRowTotal() {
    return rowTotla;
  }
  /***
   * 设定共多少行和共多少页
   * @param clTotla int 总行数
   * @param maxRows int 每页行数
   */
  private void setPageTotal(int clTotla, int maxRows) {
    // Rounds the page count up. For example, 45 rows at 20 per page gives 45/20 = 2 with remainder
    // 5, so 3 pages, while 40 rows gives exactly 2. maxRows must not be 0, or the modulo throws
    // ArithmeticException.
    rowTotla = clTotla;
    if ( clTotla % maxRows == 0){
      pageTotal = clTotla/maxRows;
    }else{
      pageTotal = clTotla/maxRows + 1;
    }
  }
  /**
   * 得到指标项+分类项
   * @param dbm DBManager 数据库连接
   * @return Vector
   */
  public Vector getIndicator(DBManager dbm) throws Exception{
    Vector vc = new Vector();
    try{
      // Reads the four indicator columns of sys_indicator_cfg. Each code is paired with the
      // sortname that has the same sorttype and OBJECTTYPE=1 in obj_indicator_sort. Each sortname
      // subquery must match at most one row.
      vc = dbm.executeQueryVector3("select a.indicator1,(select sortname from obj_indicator_sort where OBJECTTYPE=1 and sorttype=a.indicator1)sortname1,a.indicator2,(select sortname from obj_indicator_sort where OBJECTTYPE=1 and sorttype=a.indicator2)sortname2,a.indicator3,(select sortname from obj_indicator_sort where OBJECTTYPE=1 and sorttype=a.indicator3)sortname3,a.indicator4,(select sortname from obj_indicator_sort where OBJECTTYPE=1 and sorttype=a.indicator4)sortname4 from sys_indicator_cfg a");
      // A null result becomes an empty Vector so callers can iterate without a null check.
      if( vc == null ){
        vc = new Vector();
      }
    }catch(Exception ex){
      // The exception is printed and swallowed. A failing query therefore returns the empty Vector
      // created above instead of throwing.
      ex.printStackTrace();
    }
    return vc;
  }

  /**
   * 得到是否在新建或者所更改表单内
   * @param mEntityID int 实体ID
   * @param templateName String 字段名称
   * @param hisVer long 状态版本
   * @return boolean
   */
  public boolean getFormType(int mEntityID,String templateName,long hisVer) throws Exception {
	  int cnt = 0;
	  StringBuffer sql = new StringBuffer();
	  try{
		  // Counts FORM_FIELD_HIS rows for this entity with name 'newform', the given field name
		  // and history version. Any count above zero makes the method return true.
		  sql.append("select count(entityid) cnt from FORM_FIELD_HIS where entityid = " + mEntityID
							+ " and name ='newform' and fldname = '" + templateName + "' and hisver = '" + hisVer + "'");
		  cnt = dbm.executeQueryInt(sql.toString());
	  }catch(Exception ex){
	      // Only the message survives in the rethrown Exception, so callers lose the original
	      // exception type and stack trace.
	      log.info("Erroe occur while getchangeID:sql String is:" + sql.toString() + " and Exception info is:"
          + ex.toString());
      throw new Exception(ex.getMessage());
    }
    return cnt!=0;
  }

  /***
   * 读取项目树页面所要显示的列表内容
   * @param aview  视图
   * @param sort   排序字段
   * @param sortType  排序方式
   * @param ftypes  字段类型
   * @param conditionTab  筛选条件
   * @param filterValue  过滤器值
   * @param exStatus  是否隐藏关闭状态
   * @param key  父节点序列号,"-1"表示顶级
   * @param parentList  附加的父节点ID列表
   * return Map
   * resList     List 页面内容列表
   * parentids   List 父节点ID列表
   */
  public HashMap getProjectTreeNewData(WorkitemView aview,String sort,String sortType,Hashtable ftypes,
		  								Hashtable conditionTab,String filterValue,Boolean exStatus,String key,List parentList) throws Exception{
	  // The returned map carries resList, which holds one List of WorkitemFormField per returned
	  // row. It also carries parentids, the ancestor project IDs loaded as context plus every
	  // entry of parentList.
	  HashMap hash = new HashMap();
	  ArrayList resList= new ArrayList();
	  int eid = aview.getEntityid();
	  List fieldList = aview.getFieldList();
	  Vector vc = new Vector();
	  StringBuffer sbsql = new StringBuffer();
	  StringBuffer sql = new StringBuffer();
	  //构造时间字段
	  List dateFileds = new ArrayList(0);
	  // These column names are date-formatted further down even when their field type is not
	  // datatype 8.
	  dateFileds.add("modifydate");
	  dateFileds.add("requirestartdate");
	  dateFileds.add("requireenddate");
	  dateFileds.add("planstartdate");
	  dateFileds.add("planenddate");
	  dateFileds.add("actualstartdate");
	  dateFileds.add("actualenddate");
	  // 是否含有关闭
	  String open = "";
    // The list starts with "-1" so the NOT IN clause below stays valid when no status has flag=2.
    // For example, status IDs 5 and 9 give "-1,5,9".
    String close = "-1";
    Vector v = dbm.executeQueryVector3("select statid from  workprocess_stat ps where ps.flag=2 and ps.objectid in (0,1,4) and delflag = 0 ");
    for (int i = 0; i < v.size(); i++) {
      Hashtable temp = (Hashtable)v.get(i);
      close = close + "," + temp.get("STATID").toString();
    }
    // 隐藏关闭状态
    if (exStatus) {
    	// exStatus is unboxed here and below, so it must not be null. When it is false, rows in
    	// closed statuses stay in the result.
    	open = " and pj.currentstatus not in (" + close + ")";
    }
	  StringBuffer outerSQL = new StringBuffer();
	  StringBuffer temp = new StringBuffer();
	  // The owner and ownerid subqueries are scalar selects. They must find at most one principal
	  // user per project, or the database rejects the whole query.
	  temp.append("(select u.userName from pj_projectAccess pa,org_userInfo u");
	  temp.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
	  temp.append(" and pa.projectID=pj.projectID and u.userID = pa.userID) as owner");
	  StringBuffer tempid = new StringBuffer();
	  tempid.append("(select u.userid from pj_projectAccess pa,org_userInfo u");
	  tempid.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
	  tempid.append(" and pa.projectID=pj.projectID and u.userID = pa.userID) as ownerid");
    // The inner join with pj_indicatorinfo and dpt_department drops projects that lack either row.
    // indicator joins the four indicator values with underscores, for example 1_0_2_0. isHaveChild
    // is 1 when any non-deleted child of type 0 or 1 exists, otherwise 0.
    outerSQL.append("select pj.projectid,pj.ISOPITEM,pj.departmentid,decode(type,0,'\u9879\u76ee\u7fa4\u7ec4',1,'\u9879\u76ee','')projecttype,(select ph.phasename from pj_phase ph where ph.projectid=pj.projectid and ph.phaseid=pj.phaseid and ph.delflag=0)phaseidname,(select classname from workprocess wk where wk.classid=pj.projectstatusid and wk.delflag =0)projectstatusid,(select ou.username from org_userinfo ou where ou.userid = pj.modifyperson and ou.delflag=0)modifyperson,(select departmentname from dpt_department dd where dd.departmentid=pj.departmentid and dd.delflag=0)departmentidname,(select ws.statname from workprocess_stat ws where ws.objectid=pj.type and ws.statid = pj.currentstatus and ws.delflag=0)currentstatusname,pj.currentstatus,(select pjj.projectname from pj_baseinfo pjj where pjj.projectid = pj.parentprojectid)parentprojectname,pj.parentprojectid,pj.actualstartdate,pj.actualenddate,pj.modifydate,pj.remark,pj.requirestartdate,pj.requireenddate,pj.startyear,pj.projectname,pj.type,")
    .append("(select statname from workprocess_stat cp where pj.currentstatus=cp.statid and pj.type=cp.objectid) as statusname ,pj.prioritytypeid,pj.score,pj.rank,pj.description,")
    .append("(select statname from workprocess_stat cp where cp.statid=(select pp.currentstatus from pj_baseinfo pp where pp.projectid=pj.parentprojectid) and cp.objectid=1) as pstatusname ,")
    .append("(select wp.classname from workprocess wp where wp.objectid = pj.type and wp.classid = pj.projectstatusid) projecttypename, ")
    .append("pj.planstartdate,pj.planenddate,pj.projectcode,pj.sequenceKey,pj.completePercent," )
    .append("(select phasename from pj_phase where currentphase=1 and delflag=0 and projectid=pj.projectid) phaseid,")
		.append("pi.riskindicator||'_'||pi.scheduleindicator||'_'||pi.costindicator||'_'||pi.benefitindicator as indicator,pi.riskindicator,pi.scheduleindicator,pi.costindicator,pi.benefitindicator,")
		.append(temp.toString()+",dpt.departmentname,").append(tempid.toString()).append(",(select projectname from pj_baseinfo left join pjtree_field b on projectid = b.itemid where projectid=pj.parentprojectid and delflag=0) parentname,")
    .append(" (CASE (SELECT COUNT(bb.projectid) FROM pj_baseinfo bb WHERE bb.parentprojectid=pj.projectid AND bb.delflag=0 and bb.type in (0,1)) WHEN 0 THEN 0 ELSE 1 END )isHaveChild")
		.append(" from pj_baseinfo pj ,pj_indicatorinfo pi,dpt_department dpt where ")
		.append(" pj.departmentid=dpt.departmentid and pj.projectid=pi.projectid  and pj.delflag=0 ").append(open);
	  // conditionTab must contain a "where" entry. The string concatenation turns a missing one
	  // into the literal text null inside the SQL. The entry is removed next so
	  // makeSearchCondition does not emit it as a field condition, which also changes the caller's
	  // table.
	  String wh = conditionTab.get("where")+"";
	  //---------------取出where条件后进行移除----------------
	  conditionTab.remove("where");
	  sbsql.append("select *");
	  // Wrapping the select as wi lets the conditions refer to computed column names such as
	  // currentstatusname or indicator.
	  sbsql.append(" from (" + outerSQL.toString() + ") wi where 1=1 ");
	  // Each remaining entry adds " and key value". The caller's where text follows as raw SQL.
	  makeSearchCondition( conditionTab, sbsql);
	  sbsql.append(wh);
    List parent = new ArrayList();
    List parentID = new ArrayList();
    StringBuffer sbParent = new StringBuffer("(-1");
    // 判断是否同时加载 父对象
    if (!"386".equals(filterValue) || exStatus) {
  	  Vector bvc = dbm.executeQueryVector3(sbsql.toString());
      if (bvc == null || bvc.size() == 0) {
      } else {
        // IDs of all matched rows, used to avoid adding an ancestor that is already part of the
        // result.
        List parentPJ = new ArrayList();
        for (int i = 0; i < bvc.size(); i++) {
          Hashtable h = (Hashtable) bvc.get(i);
          parentPJ.add(h.get("projectid".toUpperCase()).toString());
        }
        for (int i = 0; i < bvc.size(); i++) {
          Hashtable h = (Hashtable) bvc.get(i);
          String id = h.get("parentprojectid".toUpperCase()).toString();
          String k = h.get("sequencekey".toUpperCase()).toString();
          // Top-level rows (parent "0" or blank) and rows whose parent already matched need no
          // extra ancestors.
          if (id == null || id.trim().length() == 0 || id.equals("0") || parentPJ.contains(id)) {
            continue;
          } else {
            // sequencekey grows four characters per level, as the length checks below assume, so
            // its first four characters name the root. For k "000100020003", sKey is "0001" and
            // the query returns the projects keyed "0001" and "00010002". A key shorter than four
            // characters would throw here.
            String sKey = k.substring(0, 4);
            Vector bb = new Vector();
            // 子父层次分布过滤查询数据
            if (key.equals("-1")) {
            	bb = dbm.executeQueryVector3("select projectid from pj_baseinfo where sequencekey like '" + sKey
                      + "%' and length(sequencekey)<" + k.length() + "  and sequencekey =substr('" + k
                      + "',1,length(sequencekey)) and delflag=0 ");
			} else {
				bb = dbm.executeQueryVector3("select projectid from pj_baseinfo where sequencekey like '" + key.toString()
								+ "%' and length(sequencekey)<" + k.length() + "  and sequencekey =substr('" + k
								+ "',1,length(sequencekey)) and delflag=0 ");
			}
            for (int j = 0; j < bb.size(); j++) {
              String projectid  = ((Hashtable)bb.get(j)).get("PROJECTID").toString();
              // Skips IDs already matched or already collected, so each ancestor appears once in
              // parent and in the IN list.
              if(projectid == null || projectid.trim().length() == 0 || parentPJ.contains(projectid)  || parent.contains(projectid) ){
                continue;
              }else{
                parent.add(projectid);
                sbParent.append(",").append(projectid);
              }
            }
          }
        }
      }
    }
    // parentList entries are appended to both collections without a duplicate check against the
    // ancestors found above.
    parent.addAll(parentList);
    for(int i=0;i< parentList.size();i++){
    	sbParent.append(",").append(parentList.get(i).toString());
    }
    // Closes the list, for example "(-1,12,15)" for ancestors 12 and 15, or "(-1)" when none were
    // found.
    sbParent.append(")");
    // 父对象添加到过滤条
    sbsql.append(" or projectid in "+sbParent.toString());
    StringBuffer buf = new StringBuffer();
    // A second wrapping lets the level filter and the ordering apply to both matched rows and the
    // ORed-in ancestors.
    buf.append("select * from (").append(sbsql).append(") where 1=1");
    int l = key.length();
    // 添加父子层级层次过滤条件
	if(!"-1".equals(key)) {
		buf.append(" and sequencekey like '" + key + "%' and length(sequencekey) = "
						+ (l + 4));
	}else if(!exStatus) {
		buf.append(" and length(sequencekey) <= 4");
	}
	StringBuffer temSql = new StringBuffer();
	// Copy of the filter query without the level filter or ordering. It is used for the count
	// query built after the rows are converted.
	temSql.append(sbsql);
	// 过滤排序规则
	if (!sort.equals("")) {
		// sort and sortType are appended as given and must be valid column and direction text for
		// the wrapped select.
		buf.append(" order by " + sort + " " + sortType);
	} else {
		buf.append(" order by sequencekey");
	}
	Vector vct = null;
	try {
	  log.info("\u9879\u76ee\u6811[sql]\uff1a" + buf.toString());
	  vc = dbm.executeQueryVector3(buf.toString());
	  // First pass collects every returned row's parent ID so the second pass can mark rows that
	  // have children in this same result. Children removed by the level filter do not count, so
	  // isHaveChild below is the flag taken from the database.
	  for(Hashtable hh:(Vector<Hashtable>)vc){
		  hh.keys();
		  parentID.add(hh.get("parentprojectid".toUpperCase()).toString());
	  }
	  for (Hashtable hh3 : (Vector<Hashtable>) vc) {
		// Field order follows the Hashtable's key enumeration, not the order of the view's field
		// list.
		Enumeration e = hh3.keys();
		List sltList = new ArrayList();
		while (e.hasMoreElements()) {
			String mStr = e.nextElement().toString();
			mStr =mStr.toUpperCase();

			// 判断项目视图与细表配置
			for(int j=0;j<fieldList.size();j++){
				WorkitemFormField ffd= (WorkitemFormField)fieldList.get(j);
				if(!ffd.getName().equals("accessories")){
				if(mStr.equals(ffd.getName().toUpperCase())){
					WorkitemFormField ff = new WorkitemFormField();
					ff.setDisplayName(ffd.getDisplayName());
					ff.setName(ffd.getName());
					// ftypes must hold a WorkitemField for every view field name that appears as a
					// column. A missing entry fails at getType.
					WorkitemField af = (WorkitemField) ftypes.get(ffd.getName());
					WorkitemFieldType ft = af.getType();
					// Date-typed values go through DateUtil.convertStringToString2. An empty date
					// leaves the field's value unset instead of storing an empty string.
					if(ft.getDatatype() == 8 || dateFileds.contains(ffd.getName())){
						if(!hh3.get(mStr).toString().equals("")){
							//加一个时间的转换格式
							String st = DateUtil.convertStringToString2(hh3.get(mStr).toString());
							ff.setValue(st);
						}
					}else{
						ff.setValue(hh3.get(mStr).toString());
					}
					ff.setWidth(ffd.getWidth());
					// 组装细表值
					if(af.getSystype() == 0){
						EntityUtils.setEntityListFieldValue(ft,ff,dbm,hh3,mStr,eid,ff);
					}
					sltList.add(ff);
				}
			}
		}
		// These fixed-name checks run once per column inside the column loop. A column that is
		// also a view field therefore yields two entries: the view-configured one and this fixed
		// one.
		if(mStr.equals("SEQUENCEKEY")){
			WorkitemFormField ff = new WorkitemFormField();
			ff.setDisplayName("\u5e8f\u5217ID");
			ff.setName("sequencekey");
			ff.setValue(hh3.get(mStr).toString());
			ff.setWidth("80");
			sltList.add(ff);
		}
		if(mStr.equals("PROJECTNAME")){
			WorkitemFormField ff = new WorkitemFormField();
			ff.setDisplayName("\u9879\u76ee\u540d\u79f0");
			ff.setName("projectname");
			ff.setValue(hh3.get(mStr).toString());
			ff.setWidth("80");
			sltList.add(ff);
		}
		if(mStr.equals("CURRENTSTATUS")){
			WorkitemFormField ff = new WorkitemFormField();
			ff.setDisplayName("\u72b6\u6001");
			ff.setName("currentstatus");
			// The currentstatus field shows the status name from CURRENTSTATUSNAME, not the
			// numeric status ID.
			ff.setValue(hh3.get("CURRENTSTATUSNAME").toString());
			ff.setWidth("80");
			sltList.add(ff);
		}
		if(mStr.equals("INDICATOR")){
			WorkitemFormField ff = new WorkitemFormField();
			ff.setDisplayName("flag");
			ff.setName("indicator");
			ff.setValue(hh3.get(mStr).toString());
			ff.setWidth("80");
			sltList.add(ff);
		}
		if(mStr.equals("DESCRIPTION")){
			WorkitemFormField ff = new WorkitemFormField();
			ff.setDisplayName("\u63cf\u8ff0");
			ff.setName("description");
			ff.setValue(hh3.get(mStr).toString());
			ff.setWidth("80");
			sltList.add(ff);
		}
		if(mStr.equals("DEPARTMENTID")){
			WorkitemFormField ff = new WorkitemFormField();
			ff.setDisplayName("flag");
			ff.setName("departmentid");
			// The departmentid field shows the department name taken from the dpt join, not the
			// ID.
			ff.setValue(hh3.get("DEPARTMENTNAME").toString());
			ff.setWidth("80");
			sltList.add(ff);
		}
		if(mStr.equals("TYPE")){
			WorkitemFormField ff = new WorkitemFormField();
			ff.setDisplayName("flag");
			ff.setName("type");
			ff.setValue(hh3.get(mStr).toString());
			ff.setWidth("80");
			sltList.add(ff);
		}
		// The PROJECTID column produces five entries: projectid, isread, _is_leaf, _id and
		// isHaveChild. The _id entry repeats the project ID.
		if(mStr.equals("PROJECTID")){
			WorkitemFormField ff = new WorkitemFormField();
			ff.setDisplayName("\u8bb0\u5f55ID");
			ff.setName("projectid");
			ff.setValue(hh3.get(mStr).toString());
			ff.setWidth("80");
			sltList.add(ff);

			WorkitemFormField ff2 = new WorkitemFormField();
			ff2.setDisplayName("\u53ea\u8bfb\u6807\u5fd7");
			ff2.setName("isread");
			// Rows that were pulled in as ancestors or came from parentList get "0". Rows that
			// matched the filters themselves get "1".
			if(parent.contains(hh3.get(mStr).toString())){
				ff2.setValue("0");
			}else{
				ff2.setValue("1");
			}
			ff2.setWidth("80");
			sltList.add(ff2);


			WorkitemFormField ff3 = new WorkitemFormField();
			ff3.setDisplayName("\u662f\u5426\u53f6\u5b50\u8282\u70b9");
			ff3.setName("_is_leaf");
			// "false" only when another returned row names this project as its parent, as
			// collected in the first pass.
			if(parentID.contains(hh3.get("PROJECTID").toString())){
				ff3.setValue("false");
				ff3.setWidth("80");
			}else{
				ff3.setValue("true");
				ff3.setWidth("80");
			}
			sltList.add(ff3);

			WorkitemFormField ff4 = new WorkitemFormField();
			ff4.setDisplayName("\u8bb0\u5f55_ID");
			ff4.setName("_id");
			ff4.setValue(hh3.get(mStr).toString());
			ff4.setWidth("80");
			sltList.add(ff4);

			WorkitemFormField ff5 = new WorkitemFormField();
			ff5.setDisplayName("\u6709\u6ca1\u6709\u5b50\u8282\u70b9");
			ff5.setName("isHaveChild");
			// Copies the database-wide child flag computed by the isHaveChild column of the
			// select.
			ff5.setValue(hh3.get("ISHAVECHILD").toString());
			ff5.setWidth("80");
			sltList.add(ff5);
		}
		if("PARENTPROJECTID".equals(mStr)){
			WorkitemFormField ff = new WorkitemFormField();
			ff.setDisplayName("\u4e0a\u7ea7\u9879\u76ee\u7fa4\u7ec4");
			ff.setName("parentprojectname");
			ff.setValue(hh3.get("parentprojectname".toUpperCase()).toString());
			ff.setWidth("80");
			sltList.add(ff);
			// A top-level row (parent "0") gets the text null for _parent. Other rows get their
			// parent's project ID.
			if("0".equals(hh3.get(mStr).toString())){
				WorkitemFormField ff2 = new WorkitemFormField();
				ff2.setDisplayName("\u8bb0\u5f55_parent");
				ff2.setName("_parent");
				ff2.setValue("null");
				ff2.setWidth("80");
				sltList.add(ff2);
			}else{
				WorkitemFormField ff2 = new WorkitemFormField();
				ff2.setDisplayName("\u8bb0\u5f55_parent");
				ff2.setName("_parent");
				ff2.setValue(hh3.get(mStr).toString());
				ff2.setWidth("80");
				sltList.add(ff2);
			}

		}

	}
		// One list per row, in the order the ordered query returned the rows.
		resList.add(sltList);
	}

	StringBuffer buff = new StringBuffer();
	buff.append("select count(*) as rowTotal from (");
	buff.append(temSql.toString());
	buff.append(")");
  } catch (SQLException se) {
    se.printStackTrace();
    log.fatal(se.getMessage());
    throw se;
  } catch (Exception e) {
    e.printStackTrace();
    log.fatal(e.getMessage());
    throw e;
  }
    hash.put("resList", resList);
    hash.put("parentids", parent);
    return hash;
  }
  
  /**
   * Runs the same filter and ancestor logic as getProjectTreeNewData, but without a node key,
   * parentList, level filter or field conversion. In this select, phaseid carries the phase name
   * of pj.phaseid, currentphasename carries the current phase's name, and there is no isHaveChild
   * column.
   */
  public HashMap exportProjectTree(WorkitemView aview,String sort,String sortType,Hashtable ftypes,
			Hashtable conditionTab,String filterValue,Boolean exStatus) throws Exception{
	  HashMap hash = new HashMap();
	  ArrayList resList= new ArrayList();
	  int eid = aview.getEntityid();
	  List fieldList = aview.getFieldList();
	  Vector vc = new Vector();
	  StringBuffer sbsql = new StringBuffer();
	  StringBuffer sql = new StringBuffer();
	  List dateFileds = new ArrayList(0);
	  dateFileds.add("modifydate");
	  dateFileds.add("requirestartdate");
	  dateFileds.add("requireenddate");
	  dateFileds.add("planstartdate");
	  dateFileds.add("planenddate");
	  dateFileds.add("actualstartdate");
	  dateFileds.add("actualenddate");
	  // 是否含有关闭
	  String open = "";
    String close = "-1";
    Vector v = dbm.executeQueryVector3("select statid from  workprocess_stat ps where ps.flag=2 and ps.objectid in (0,1,4) and delflag = 0 ");
    for (int i = 0; i < v.size(); i++) {
      Hashtable temp = (Hashtable)v.get(i);
      close = close + "," + temp.get("STATID").toString();
    }
    // 隐藏关闭状态
    if (exStatus) {
    	open = " and pj.currentstatus not in (" + close + ")";
    }
	  StringBuffer outerSQL = new StringBuffer();
	  StringBuffer temp = new StringBuffer();
	  temp.append("(select u.userName from pj_projectAccess pa,org_userInfo u");
	  temp.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
	  temp.append(" and pa.projectID=pj.projectID and u.userID = pa.userID) as owner");
	  StringBuffer tempid = new StringBuffer();
	  tempid.append("(select u.userid from pj_projectAccess pa,org_userInfo u");
	  tempid.append(" where roleID in (select roleID from org_role where principal = 1 and delFlag = 0)");
	  tempid.append(" and pa.projectID=pj.projectID and u.userID = pa.userID) as ownerid");
    outerSQL.append("select pj.projectid,pj.ISOPITEM,pj.departmentid,decode(type,0,'\u9879\u76ee\u7fa4\u7ec4',1,'\u9879\u76ee','')projecttype,(select ph.phasename from pj_phase ph where ph.projectid=pj.projectid and ph.phaseid=pj.phaseid and ph.delflag=0)phaseid,(select classname from workprocess wk where wk.classid=pj.projectstatusid and wk.delflag =0)projectstatusid,(select ou.username from org_userinfo ou where ou.userid = pj.modifyperson and ou.delflag=0)modifyperson,(select departmentname from dpt_department dd where dd.departmentid=pj.departmentid and dd.delflag=0)departmentidname,(select ws.statname from workprocess_stat ws where ws.objectid=pj.type and ws.statid = pj.currentstatus and ws.delflag=0)currentstatusname,pj.currentstatus,(select pjj.projectname from pj_baseinfo pjj where pjj.projectid = pj.parentprojectid)parentprojectname,pj.parentprojectid,pj.actualstartdate,pj.actualenddate,pj.modifydate,pj.remark,pj.requirestartdate,pj.requireenddate,pj.startyear,pj.projectname,pj.type,")
    .append("(select statname from workprocess_stat cp where pj.currentstatus=cp.statid and pj.type=cp.objectid) as statusname ,pj.prioritytypeid,pj.score,pj.rank,pj.description,")
    .append("(select statname from workprocess_stat cp where cp.statid=(select pp.currentstatus from pj_baseinfo pp where pp.projectid=pj.parentprojectid) and cp.objectid=1) as pstatusname ,")
    .append("(select wp.classname from workprocess wp where wp.objectid = pj.type and wp.classid = pj.projectstatusid) projecttypename, ")
    .append("pj.planstartdate,pj.planenddate,pj.projectcode,pj.sequenceKey,pj.completePercent," )
    .append("(select phasename from pj_phase where currentphase=1 and delflag=0 and projectid=pj.projectid) currentphasename,")
		.append("pi.riskindicator||'_'||pi.scheduleindicator||'_'||pi.costindicator||'_'||pi.benefitindicator as indicator,pi.riskindicator,pi.scheduleindicator,pi.costindicator,pi.benefitindicator,")
		.append(temp.toString()+",dpt.departmentname,").append(tempid.toString()).append(",(select projectname from pj_baseinfo left join pjtree_field b on projectid = b.itemid where projectid=pj.parentprojectid and delflag=0) parentname")
		.append(" from pj_baseinfo pj ,pj_indicatorinfo pi,dpt_department dpt where ")
		.append(" pj.departmentid=dpt.departmentid and pj.projectid=pi.projectid  and pj.delflag=0 ").append(open);
	  // Same precondition as in the tree query: a "where" entry must be present, and it is removed
	  // from the caller's table.
	  String wh = conditionTab.get("where")+"";
      //---------------取出where条件后进行移除----------------
	  conditionTab.remove("where");
	  sbsql.append("select *");
	  sbsql.append(" from (" + outerSQL.toString() + ") wi where 1=1 ");
	  makeSearchCondition( conditionTab, sbsql);
	  sbsql.append(wh);
    List parent = new ArrayList();
    StringBuffer sbParent = new StringBuffer("(-1");
    // 判断是否同时加载 父对象
    if (!"386".equals(filterValue) || exStatus) {
	  Vector bvc = dbm.executeQueryVector3(sbsql.toString());
      if (bvc == null || bvc.size() == 0) {
	  } else {
        List parentPJ = new ArrayList();
        for (int i = 0; i < bvc.size(); i++) {
          Hashtable h = (Hashtable) bvc.get(i);
          parentPJ.add(h.get("projectid".toUpperCase()).toString());
        }
        for (int i = 0; i < bvc.size(); i++) {
          Hashtable h = (Hashtable) bvc.get(i);
          String id = h.get("parentprojectid".toUpperCase()).toString();
          String k = h.get("sequencekey".toUpperCase()).toString();
          if (id == null || id.trim().length() == 0 || id.equals("0") || parentPJ.contains(id)) {
            continue;
          } else {
            String sKey = k.substring(0, 4);
            Vector bb = new Vector();
	            // 子父层次分布过滤查询数据
				bb = dbm.executeQueryVector3("select projectid from pj_baseinfo where sequencekey like '" + sKey
				+ "%' and length(sequencekey)<" + k.length() + "  and sequencekey =substr('" + k
				+ "',1,length(sequencekey)) and delflag=0 ");
            for (int j = 0; j < bb.size(); j++) {
              String projectid  = ((Hashtable)bb.get(j)).get("PROJECTID").toString();
              if(projectid == null || projectid.trim().length() == 0 || parentPJ.contains(projectid)  || parent.contains(projectid) ){
                continue;
              }else{
                parent.add(projectid);
                sbParent.append(",").append(projectid);
              }
            }
          }
        }
      }
    }
    sbParent.append(")");
    // 父对象添加到过滤条
    sbsql.append(" or projectid in "+sbParent.toString());
	// 过滤排序规则
	if (!sort.equals("")) {
	    // The ordering is appended directly, without the outer wrapping the tree query uses. It
	    // applies to the whole result, ancestors included.
	    sbsql.append(" order by " + sort + " " + sortType);
	} else {
		sbsql.append(" order by sequencekey");
	}
		Vector vct = null;
		try {
			log.info("\u7528\u6237\u5217\u8868[sql]\uff1a" + sbsql.toString());
			vc = dbm.executeQueryVector3(sbsql.toString());
			// 查询结果为空时返回空数据
			if (vc == null) {
				vc = new Vector();
			}
			// resList holds a single element: the Vector of row Hashtables, with column names as
			// the database returns them.
			resList.add(vc);
		} catch (SQLException se) {
			se.printStackTrace();
			log.fatal(se.getMessage());
			throw se;
		} catch (Exception e) {
			e.printStackTrace();
			log.fatal(e.getMessage());
			throw e;
		}
		hash.put("resList", resList);
		hash.put("parentids", parent);
		return hash;
  }

  /**
  * 得到项目群组父ID过滤条件
  */
  public String getWorkflowProject(DBManager dbm) throws Exception{
	  StringBuffer str = new StringBuffer("");
  	String sql = "select objectid from obj_workflow where objecttype in (0,1) and delflag=0";
  	Vector vc;
  	try{
  		vc = dbm.executeQueryVector3(sql);
  		if( vc==null || vc.size()==0 ){

		}else{
			for(int i=0;i<vc.size();i++){
				Hashtable temp = (Hashtable)vc.get(i);
				String projectid = temp.get("objectid".toUpperCase()).toString();
				if(i==0){
					str.append(projectid);
				}else{
					str.append(",").append(projectid);
				}
			}
		}
  	}catch(Exception e){
  		e.printStackTrace();
  		throw e;
  	}
  	return str.toString();
  }
/**
* 获取当前用户所属项目ID列表
*/
public String getProjectAccessUser(DBManager dbm,int userid) throws Exception{
	// Starting with "-1" keeps the list usable in an IN clause when the user has no access rows.
	// For example, projects 3 and 7 give "-1,3,7". A project listed under several access rows
	// appears once per row.
	StringBuffer str = new StringBuffer("-1");
	String sql = "select projectid from pj_projectaccess where userid='"+userid+"'";
	Vector vc;
	try{
		vc = dbm.executeQueryVector3(sql);
		if(vc == null || vc.size()==0){
		}else{
			for(int i=0;i<vc.size();i++){
				Hashtable temp = (Hashtable)vc.get(i);
				String ss = temp.get("projectid".toUpperCase()).toString();
				str.append(",").append(ss);
			}
		}
	}catch(Exception e){
		e.printStackTrace();
		throw e;
	}
	return str.toString();
}
  // 查询用户部门的下属部门
  public String getUserWorkDepartment(DBManager dbm,int userid) throws Exception{
	  StringBuffer str = new StringBuffer("-1");
  	String sql = "select sequencekey from dpt_department where departmentid in (select departmentid from org_userworkdepartment where userid='"+userid+"')";
  	String sqlTwo = "select departmentid from dpt_department where sequencekey like '";
  	Vector vc;
  	try{
  		vc = dbm.executeQueryVector3(sql);
  		if(vc ==null || vc.size()==0){
  		}else{
  			for(int i=0;i<vc.size();i++){
  				Hashtable temp = (Hashtable)vc.get(i);
  				String ss = temp.get("sequencekey".toUpperCase()).toString();
  				Vector temp2 = dbm.executeQueryVector3(sqlTwo+ss+"%'");
  				if(temp2 ==null || temp2.size()==0){
  				}else{
  					for(int j=0;j<temp2.size();j++){
  						String sss = ((Hashtable)temp2.get(j)).get("departmentid".toUpperCase()).toString();
  						if(sss == null || sss.length() == 0){
  							continue;
  						}else{
  							str.append(",").append(sss);
  						}
  					}
  				}
  			}
  		}
  	}catch(Exception e){
  		e.printStackTrace();
  		throw e;
  	}
  	return str.toString();
  }
  /**
   * 根据筛选条件组合查询
   */
  private void makeSearchCondition( Hashtable conditions, StringBuffer sbSQL ) throws Exception{
    // Each key is concatenated directly with its value, so the value must begin with the operator.
    // For example, key "wi.type" with value "=1" adds " and wi.type=1". Hashtable order does not
    // matter because all terms are ANDed.
    try{
      Enumeration e = conditions.keys();
      while( e.hasMoreElements() ){
        String feildName = e.nextElement().toString();
        sbSQL.append(" and " + feildName + conditions.get(feildName).toString());
      }
    }catch(Exception exp){
      throw exp;
    }
  }
  /***
   * 得到标题字段名称转换
   * @param String type
   * @param String id
   * @param String propName
   * return String
   */
  public String getNameByID(String type,String id,String propName) throws Exception{
	  // A null or empty id returns an empty string without querying.
	  if(id == null || id.equals("")) return "";
	 String str = "" ;
	 StringBuffer SQL = new StringBuffer();
	 try{
         if(type.equals("users")){
			// For "users", id is a comma list. The names are joined by stripping the brackets of
			// List.toString and then every space, so a name containing spaces comes back without
			// them.
			SQL.append("select username from org_userInfo where userid in ("+id+")");
			Vector vThree = dbm.executeQueryVector3(SQL.toString());
			Iterator iterator = vThree.iterator();
			List list = new ArrayList(0);
			while(iterator.hasNext()){
				Hashtable hash = (Hashtable)iterator.next();
				Object object  = hash.get("USERNAME");
				list.add(object);
			}
			return list.toString().replace("[", "").replace("]", "").replace(" ", "");
		 }if(type.equals("user")){
			 SQL.append("select username from org_userInfo where userid = '" + id + "'");
		 }else if(type.equals("project")){
			SQL.append("select projectname from pj_baseinfo where projectid = '" + id + "'");
		 }else if(type.equals("department")){
            SQL.append("select departmentname from dpt_department where departmentid = '" + id + "'");
		 }else if(type.equals("simpleobject")){
          // For "simpleobject", the related entity is looked up by property name with rentityid=2.
          // The name column is then read from that entity's table, found through
          // EntityUtils.getTableName.
          String relationSql = "select mentityid from entity_rel_entityrelation where rentityid=2 and rpropname='"+propName+"'";
          String relationid = dbm.executeQueryString(relationSql);
          if(relationid != null){
            SQL.append("select name from "+EntityUtils.getTableName(Integer.parseInt(relationid))+" where id="+id);
          }
		 }
		 str = dbm.executeQueryString(SQL.toString());
		 // A missing row returns an empty string rather than null.
		 if(str == null ) str ="";
		return str;
	}catch(Exception e){
	      log.info("Erroe occur while getNameByID:sql String is:" + SQL.toString() + " and Exception info is:"
          + e.toString());
      throw new Exception(e.getMessage());
    }
  }
  /***
   * 得到视图过滤列表
   * @param int entityId
   * return List
   */
  public List getViewFilter(int entityId) throws Exception{
	  // Delegates to ViewFilterUtil with this instance's connection.
	  return  ViewFilterUtil.getViewFilterList(entityId, dbm);
  }
  /***
   * 获取用户最后一次的过滤条件
   * @param int entityId
   * @param int userID
   */
  public String getLastViewFilter(int entityId,int userID) throws Exception{
    String  str = "";
    // Returns a stored view only if its name still exists in entity_view for the entity. A row
    // pointing to a removed view reads as no result.
    String SQL1 = "select a.lastview from entity_userlastview a,entity_view b where a.entityid=" + entityId + " and a.userid=" + userID + " and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "+entityId+")";
    	 try{
    		 str = dbm.executeQueryString(SQL1);
    		 if(str == null){
    			// With no valid stored view the method returns "treeview". It also deletes the
    			// user's other rows for this entity, keeping only a treeview row if there is one.
    			str = "treeview";
            String sql3 = "delete from entity_userlastview where entityid=" + entityId + " and lastview!='treeview' and userid = " + userID;
            dbm.delete(sql3);
    		 }
    	}catch(Exception e){
	      log.info("Erroe occur while getViewFilter:sql String is:" + SQL1 + " and Exception info is:"
          + e.toString());
      	throw new Exception(e.getMessage());
		}
    return str;
  }
  /***
   * 更新用户最后一次的默认过滤条件
   * @param int entityId
   * @param String lastView
   * @param int userID
   */
  public String updateLastViewFilter(int entityId,String lastView,int userID) throws Exception{
    String  str = "";
    // Changes only an existing row. If the user has none, nothing is stored. The returned str is
    // never reassigned, so it carries no information.
    String SQL1 ="update entity_userlastview set lastview = '"+lastView+"' where entityid="+entityId+" and userid = "+userID;
    	 try{
    		dbm.update(SQL1);
    	}catch(Exception e){
	      log.info("Erroe occur while updateLastViewFilter SQL1 is:" + SQL1 + " and Exception info is:"
          + e.toString());
      	throw new Exception(e.getMessage());
		}
    return str;
  }
  /***
   * 判断是否存在默认的过滤条件
   * @param int entityId
   * @param int userID
   */
  public boolean isHaveLastViewFilter(int entityId,int userID) throws Exception{
	  boolean flag = false;
	  String str = "";
    String SQL1 ="select a.lastview from  entity_userlastview a,entity_view b where a.entityid="+entityId+" and a.userid = "+ userID +" and a.entityid=b.entityid and a.lastview in (select c.name from entity_view c where c.entityid = "+entityId+")";
    String sql3 = "delete from entity_userlastview where entityid = "+entityId+" and userid="+userID+"";
    	 try{
    		 str = dbm.executeQueryString(SQL1);
    		 // When no valid stored view exists, every row for this user and entity is deleted. A
    		 // following insertLastViewFilter therefore starts from no rows. The method returns
    		 // true only when a valid view was found.
    		 if(str == null ||str.trim().length() == 0){
    			 dbm.delete(sql3);
    		 }else{
    			 	flag =true;
    		 }
    	}catch(Exception e){
	      log.info("Erroe occur while isHaveLastViewFilter SQL1 is:" + SQL1 + " and Exception info is:"
          + e.toString());
      	throw new Exception(e.getMessage());
		}
    return flag;
  }
  /***
   * 插入用户默认的过滤条件
   * @param int entityId
   * @param String lastView
   * @param int userId
   */
  public void insertLastViewFilter(int entityId,String lastView,int userId) throws Exception{
	    // Adds a new row without checking for an existing one for this entity and user.
	    String SQL1 ="insert into entity_userLastView (entityid,userid,lastview) values ("+entityId+","+userId+",'"+lastView+"')";
	    	 try{
	    		dbm.insert(SQL1);
	    	}catch(Exception e){
		      log.info("Erroe occur while insertLastViewFilter SQL1 is:" + SQL1 + " and Exception info is:"
	          + e.toString());
	      	throw new Exception(e.getMessage());
			}
  }
  /**
   * 返回特殊权限下的筛选条件
   */
  public Map projectWhere(DBManager dbm, int type, int userId, String isMyProject,boolean showParent) throws Exception {
    Map returnTable = new HashMap();
    StringBuffer where = new StringBuffer();
    List parent = new ArrayList();
    try {
      AccessChecker ac = AccessChecker.getInstance();
      ac.setDBM(dbm);
      List col = ac.getAllCol( dbm, userId, "project", true);
      // Starts at "-1" so the list is never empty. For example, accessible projects 4 and 9 give
      // "-1,4,9" before ancestors are added.
      String projectID = "-1";

      for(int i = 0; i < col.size(); i++) {
          String temp = String.valueOf(col.get(i));
          if(projectID.equals("")){
        	  projectID = temp;
          }else{
        	  projectID += ","+ temp;
          }
        // When showParent is false, each accessible project's ancestors (keys that are proper
        // prefixes of its key under the same root) are appended to the list and recorded in
        // parent.
        if (!showParent) {
        	  String sqlss = "SELECT a.projectid from pj_baseinfo a where a.sequencekey like (SELECT substr(b.sequencekey,1,4) FROM pj_baseinfo b WHERE b.projectid=" + temp
                      + ")||'%' " + " and length(a.sequencekey)<(SELECT length(c.sequencekey) FROM pj_baseinfo c WHERE c.projectid=" + temp + ")" +
                      " and a.sequencekey =substr((SELECT d.sequencekey FROM pj_baseinfo d WHERE d.projectid=" + temp + "),1,length(a.sequencekey)) and a.delflag=0 ";
          Vector childProjectID = dbm.executeQueryVector3(sqlss);
          for (int k = 0; k < childProjectID.size(); k++) {
            Hashtable f = (Hashtable) childProjectID.get(k);
            String id = f.get("PROJECTID").toString();
            // The accessible-list check compares with Long.valueOf(id), so it only matches when
            // col holds Long elements. Otherwise only the parent check prevents duplicates.
            if (!parent.contains(id) && !(col.contains(Long.valueOf(id)))) {
              parent.add(id);
              projectID +=","+id;
            }
          }
        }
      }

      // 创建筛选条件(项目ID)
      String SQL = new SQLUtils().convertInStatement("wi.projectID", projectID);

            // 按类型过滤
            String iopt = "";
            // Type 0, 1 and 2 each add their own type and isopitem condition. Any other type adds
            // no type filter.
            if (type == 0) {
              iopt = " and wi.isopitem=0 and (wi.type=0 ) ";
            } else if (type == 1) {
              iopt = " and wi.isopitem=0 and (wi.type=1) ";
            } else if (type == 2) {
              iopt = " and wi.isopitem=0 and (wi.type=0 or wi.type=1 or wi.type=3 or wi.type=4) ";
            }

      // 过滤关闭状态
      String noStatus = "-1";
      // Same "-1"-prefixed list of flag=2 statuses as the tree queries, for example "-1,5,9".
      Vector v = dbm.executeQueryVector3("select statid from  workprocess_stat ps where ps.flag=2 and ps.objectid in (0,1,4) and delflag = 0 ");
      for (int i = 0; i < v.size(); i++) {
        Hashtable temp = (Hashtable)v.get(i);
        noStatus = noStatus + "," + temp.get("STATID").toString();
      }

      where.append(" and " + SQL);
      if (isMyProject.equals("searchrole")) {
        String roleID = "";
	      where.append(" and wi.projectID in (select distinct projectid from PJ_PROJECTACCESS where roleid in (select roleid from ORG_ROLE ");
	      where.append("where roletypeid in (3,4,9,10) and namedrole=0 and delflag=0) and userid=" + roleID + ")");
      } else if (isMyProject.equals("387")) { // 我的项目
        where.append(" and wi.currentstatus not in (" + noStatus + ")");
        where.append(" and wi.projectID in (select distinct projectid from pj_projectaccess where userid=" + userId + ")");
      } else if (isMyProject.equals("388")) { // 我的部门
        where.append(" and currentstatus not in (" + noStatus + ")");
        where.append(" and wi.departmentid in (select departmentid from dpt_departmentaccess dpt,org_role org where dpt.roleid=org.roleid and  org.namedrole=0 and userid=" +userId + ")");
	    } else if (isMyProject.equals("389")) { //预警项目
	        where.append(" and currentstatus not in (" + noStatus + ")");
	        where.append(" and wi.projectID in (select projectid from pj_indicatorinfo where benefitindicator=2 or scheduleindicator=2 or riskindicator=2 or costindicator=2)");
	      } else if (isMyProject.equals("390")) {
	          where.append(" and wi.currentstatus not in (" + noStatus + ")");
	          where.append(" and wi.projectID in (select distinct objectid projectid from obj_workflow where status=1 and objecttype=1)");
	      } else if(isMyProject.equals("386")){
			where.append(" and wi.currentstatus not in (" + noStatus + ")");
		}

          // Rows of type 0, 1 or 4 must be in a permitted status. When the list carries the "-1"
          // marker from filterProjectStat, type 3 rows are admitted as well.
          String projectStatusID = filterProjectStat(dbm, userId);
          String ss = " and wi.type in (0,1,4) and wi.currentstatus in ("+projectStatusID+")";
          if (projectStatusID.contains("-1")) {
        	  ss = " and ((wi.type in (0,1,4) and wi.currentstatus in ("+projectStatusID+")) or (wi.type=3))";
          }
          where.append(ss).append(iopt);
    } catch(Exception ex) {
      throw ex;
    }

    returnTable.put("where", where);
    returnTable.put("parentList", parent);
    return returnTable;
  }
  /**
   * 用户视图状态过滤
   * 返回可见的状态id集合，没有可见状态时为"-2"
   * */
  private String filterProjectStat(DBManager dbm, int userId) throws SQLException, Exception {
        // For example, permitted statuses 17 and 18 for a user holding a 9-prefixed function give
        // "-2,17,18,-1".
        String statIDs = "-2";
        AccessChecker ac = null;
        HashMap accessableFuncList = null;
        try {
            ac = AccessChecker.getInstance();
            ac.setDBM(dbm);
            // The map is keyed by component ID strings. The prefix scan below reads these keys.
            accessableFuncList = ac.getUserFuncList(userId);

            // Holding 80101 adds twenty entries each under the 415 and 308 prefixes (41501 to
            // 41520 and 30801 to 30820). The scan below then treats them as granted.
            if (accessableFuncList.get("80101") != null) {
              FunctionListItem fm = new FunctionListItem();
              fm.setComponentID(41501);
              accessableFuncList.put("41501", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41502);
              accessableFuncList.put("41502", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41503);
              accessableFuncList.put("41503", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41504);
              accessableFuncList.put("41504", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41505);
              accessableFuncList.put("41505", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41506);
              accessableFuncList.put("41506", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41507);
              accessableFuncList.put("41507", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41508);
              accessableFuncList.put("41508", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41509);
              accessableFuncList.put("41509", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41510);
              accessableFuncList.put("41510", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41511);
              accessableFuncList.put("41511", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41512);
              accessableFuncList.put("41512", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41513);
              accessableFuncList.put("41513", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41514);
              accessableFuncList.put("41514", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41515);
              accessableFuncList.put("41515", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41516);
              accessableFuncList.put("41516", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41517);
              accessableFuncList.put("41517", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41518);
              accessableFuncList.put("41518", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41519);
              accessableFuncList.put("41519", fm);
              fm = new FunctionListItem();
              fm.setComponentID(41520);
              accessableFuncList.put("41520", fm);

              fm = new FunctionListItem();
              fm.setComponentID(30801);
              accessableFuncList.put("30801", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30802);
              accessableFuncList.put("30802", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30803);
              accessableFuncList.put("30803", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30804);
              accessableFuncList.put("30804", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30805);
              accessableFuncList.put("30805", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30806);
              accessableFuncList.put("30806", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30807);
              accessableFuncList.put("30807", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30808);
              accessableFuncList.put("30808", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30809);
              accessableFuncList.put("30809", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30810);
              accessableFuncList.put("30810", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30811);
              accessableFuncList.put("30811", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30812);
              accessableFuncList.put("30812", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30813);
              accessableFuncList.put("30813", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30814);
              accessableFuncList.put("30814", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30815);
              accessableFuncList.put("30815", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30816);
              accessableFuncList.put("30816", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30817);
              accessableFuncList.put("30817", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30818);
              accessableFuncList.put("30818", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30819);
              accessableFuncList.put("30819", fm);
              fm = new FunctionListItem();
              fm.setComponentID(30820);
              accessableFuncList.put("30820", fm);
            }

            // Holding 80105 adds twenty entries under the 1015 prefix (101501 to 101520) in the
            // same way.
            if (accessableFuncList.get("80105") != null) {
              FunctionListItem fm = new FunctionListItem();
              fm.setComponentID(101501);
              accessableFuncList.put("101501", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101502);
              accessableFuncList.put("101502", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101503);
              accessableFuncList.put("101503", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101504);
              accessableFuncList.put("101504", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101505);
              accessableFuncList.put("101505", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101506);
              accessableFuncList.put("101506", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101507);
              accessableFuncList.put("101507", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101508);
              accessableFuncList.put("101508", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101509);
              accessableFuncList.put("101509", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101510);
              accessableFuncList.put("101510", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101511);
              accessableFuncList.put("101511", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101512);
              accessableFuncList.put("101512", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101513);
              accessableFuncList.put("101513", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101514);
              accessableFuncList.put("101514", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101515);
              accessableFuncList.put("101515", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101516);
              accessableFuncList.put("101516", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101517);
              accessableFuncList.put("101517", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101518);
              accessableFuncList.put("101518", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101519);
              accessableFuncList.put("101519", fm);
              fm = new FunctionListItem();
              fm.setComponentID(101520);
              accessableFuncList.put("101520", fm);
            }


        }
        catch (SQLException sqe) {
            // Only SQLException is caught, logged and rethrown. Other exceptions from
            // AccessChecker propagate unlogged.
            sqe.printStackTrace();
            log.error("getOutlookBar() [message]:" + sqe.getMessage() + " [String]:" +
                      sqe.toString());
            throw sqe;
        }

        boolean afunc = false;
        // Copying into a Hashtable gives the Enumeration the scan below uses.
        Hashtable userFunc = new Hashtable();
        userFunc.putAll(accessableFuncList);
        Enumeration enu = userFunc.keys();
        StringBuffer _415 = new StringBuffer();
        StringBuffer _308 = new StringBuffer();
        StringBuffer _1015 = new StringBuffer();
        // Each key is sorted by prefix into " or componentid='key'" terms. Prefix 415 feeds the
        // OBJECTID=1 group, 308 the OBJECTID=0 group and 1015 the OBJECTID=4 group.
        while( enu.hasMoreElements() ){
          String objStr = (String)enu.nextElement();
          if(objStr.toString().startsWith("415")){
            _415.append(" or componentid='").append(objStr).append("'");
          }
          if(objStr.toString().startsWith("1015")){
            _1015.append(" or componentid='").append(objStr).append("'");
          }
          if(objStr.toString().startsWith("308")){
        	_308.append(" or componentid='").append(objStr).append("'");
          }
          // A key starting with 9 or with 80101 sets afunc. That later appends the "-1" marker
          // that projectWhere checks for.
          if(afunc == false && 
        		  (objStr.toString().startsWith("9") || 
        				  objStr.toString().startsWith("80101"))){
        	  afunc = true;
          }
        }
        StringBuffer funConditions = new StringBuffer();
        if(_415.toString().startsWith(" or")){
          // substring(3) drops the leading " or". For example, " or componentid='41501' or
          // componentid='41502'" becomes " componentid='41501' or componentid='41502'".
          funConditions.append("(OBJECTID=1 and STATNAME in (select componentname from org_functioncomponent where").append(_415.toString().substring(3)).append("))");
        }
        if(_308.toString().startsWith(" or")){
          if(funConditions.toString().equals("")){
            funConditions.append("(OBJECTID=0 and STATNAME in (select componentname from org_functioncomponent where").append(_308.toString().substring(3)).append("))");
          }else{
            // Groups after the first are joined with a leading "or ", so a status passes if it
            // matches any group.
            funConditions.append("or (OBJECTID=0 and STATNAME in (select componentname from org_functioncomponent where").append(_308.toString().substring(3)).append("))");
          }
        }
        if(_1015.toString().startsWith(" or")){
          if(funConditions.toString().equals("")){
            funConditions.append("(OBJECTID=4 and STATNAME in (select componentname from org_functioncomponent where").append(_1015.toString().substring(3)).append("))");
          }else{
            funConditions.append("or (OBJECTID=4 and STATNAME in (select componentname from org_functioncomponent where").append(_1015.toString().substring(3)).append("))");
          }
        }
        if (!funConditions.toString().equals("")){
          String funSql = "";
          if (funConditions.toString().startsWith("or")) {
            funSql = "select STATID from workprocess_stat where delflag=0 "+ funConditions.toString()+"";
          } else {
            // The parentheses keep delflag=0 applied to every ORed group.
            funSql = "select STATID from workprocess_stat where delflag=0 and ("+funConditions.toString()+")";
          }
          Enumeration statIDList = dbm.executeQueryVector3(funSql).elements();
          while(statIDList.hasMoreElements()){
              Hashtable current = (Hashtable)statIDList.nextElement();
              String statId = (String)current.get("STATID");
              // Each permitted status ID is appended after the "-2" start, so the result stays a
              // valid IN list.
              statIDs = statIDs + "," + statId;
          }
        }
        if(afunc == true){
        	// The "-1" marker is added after the status IDs.
        	statIDs += ",-1";
        }
    return statIDs;
  }
}
