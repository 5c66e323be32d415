/*
 * Reads and writes tree-view settings through the one DBManager passed to the constructor: base
 * rows, entity levels, shown fields, permission rows and navigation links. Query methods turn each
 * result row, a Hashtable keyed by column name, into value objects. Several of them run a further
 * query per row, for example to fetch an entity display name or a relation list. saveTreeView and
 * delTreeViewData gather SQL strings into a list and pass them to executeBatch in one call. ID
 * strings go through toIdValue or toIdList, and text goes through escapeText, before being
 * concatenated into SQL.
 */
package com.galnevia.process.treeView.dao;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.business.utils.PlatformUtils;
import com.galnevia.business.utils.UIDGenerator;
import com.galnevia.process.system.workitem.vo.EntityVO;
import com.galnevia.process.treeView.vo.LowerLevelEntityVO;
import com.galnevia.process.treeView.vo.ParaVO;
import com.galnevia.process.treeView.vo.TreeViewBaseInfo;
import com.galnevia.process.treeView.vo.TreeViewEntityLevel;
import com.galnevia.process.workitem.config.WorkitemConfiguration;

import java.util.ArrayList;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Vector;

/**
 * 树视图数据操作类
 * */
public class TreeViewConfigDAO {
	private static ILogger log = LoggerManager.getInstance().create(TreeViewConfigDAO.class.getName());
	
	/**
	 * Shared by every query and batch in this class; the caller supplies it and this class never
	 * opens or closes it.
	 */
	DBManager dbm = null;

	public TreeViewConfigDAO(DBManager dbm) {
		this.dbm = dbm;
	}
	
	/**
	 * 获取全部树视图
	 * */
	public ArrayList<TreeViewBaseInfo> getTreeViewData()throws Exception {
		// One result row per tree with VIEWTYPE 0; each row also costs one ENTITY_INFO lookup
		// inside genTreeViewBaseInfo.
		ArrayList<TreeViewBaseInfo> tvList = new ArrayList<TreeViewBaseInfo>();
		Vector<?> v = null;
		//从TREEVIEW_BASEINFO中取VIEWTYPE等于0的所有树视图
		String sql = "SELECT * FROM TREEVIEW_BASEINFO WHERE VIEWTYPE = 0 ORDER BY NAME";
		try {
			v = dbm.executeQueryVector3(sql);
			for(int i = 0;i<v.size();i++) {
				Hashtable<?, ?> h = (Hashtable<?, ?>)v.get(i);
				tvList.add(this.genTreeViewBaseInfo(h));
			}
		}catch (Exception e) {
			log.error("[message]:"+e.getMessage());
			// The error is logged with its message only and then rethrown unchanged, so callers
			// still see the original exception type.
			throw e;
		}
		return tvList;
	}
	
	/**
	 * 获取TREEVIEW_VOCATION中登记的树视图
	 * */
	public ArrayList<TreeViewBaseInfo> getTreeViewData4Vocation(String id)throws Exception {
		ArrayList<TreeViewBaseInfo> tvList = new ArrayList<TreeViewBaseInfo>();
		Vector<?> v = null;
		
			StringBuffer sql = new StringBuffer();
			// Because the WHERE clause tests a column of A, vocation rows with no matching base
			// row are dropped, so the left join returns only trees that exist.
			sql.append("SELECT A.* FROM TREEVIEW_VOCATION B ");
			sql.append(" LEFT JOIN TREEVIEW_BASEINFO A ON A.ID = B.TREEID ");
			sql.append(" WHERE A.VIEWTYPE = 0 ");
			sql.append(" ORDER BY NAME");
		    try {
			v = dbm.executeQueryVector3(sql.toString());
			for(int i = 0;i<v.size();i++) {
				Hashtable<?, ?> h = (Hashtable<?, ?>)v.get(i);
				tvList.add(this.genTreeViewBaseInfo(h));
			}
		}catch (Exception e) {
			log.error("[message]:"+e.getMessage());
			throw e;
		}
		return tvList;
	}
	
	/**
	 * 组织TreeViewBaseInfo
	 * */
	private TreeViewBaseInfo genTreeViewBaseInfo(Hashtable<?, ?> h)throws Exception {
		TreeViewBaseInfo tvBase = new TreeViewBaseInfo();
		// ID, NAME and MAINENTITYID must be present in the row, since each is read with
		// toString(); the other columns fall back to an empty string or 0.
		tvBase.setId(Long.parseLong(h.get("ID").toString()));
		tvBase.setName(h.get("NAME").toString());
		tvBase.setMainEntityID(Integer.parseInt(h.get("MAINENTITYID").toString()));
		// Runs one extra query per tree to get the main entity's DISPLAYNAME, so listing N trees
		// issues N+1 queries.
		tvBase.setMainEntityName(this.getEntityName(tvBase.getMainEntityID()));
		tvBase.setDescription(h.get("DESCRIPTION") == null ? "" : h.get("DESCRIPTION").toString());
		tvBase.setShowLevel(Integer.parseInt(h.get("SHOWLEVEL") == null ? "0" : h.get("SHOWLEVEL").toString()));
		tvBase.setViewType(Integer.parseInt(h.get("VIEWTYPE") == null ? "0" : h.get("VIEWTYPE").toString()));
		return tvBase;
	}
	
	/**
	 * 组织TreeViewEntityLevel
	 * */
	public TreeViewEntityLevel genTreeViewEntityLevel(Hashtable<?, ?> h)throws Exception {
		TreeViewEntityLevel tvLevel = new TreeViewEntityLevel();
		tvLevel.setId(Long.parseLong(h.get("ID").toString()));
		tvLevel.setTreeID(Long.parseLong(h.get("TREEID").toString()));
		tvLevel.setEntityID(Integer.parseInt(h.get("ENTITYID").toString()));
		// Missing optional columns default to 0 or an empty string; ID, TREEID and ENTITYID must
		// be present or toString() fails.
		tvLevel.setParentID(Long.parseLong(h.get("PARENTID") == null ? "0" : h.get("PARENTID").toString()));
		tvLevel.setSequenceKey(h.get("SEQUENCEKEY") == null ? "" : h.get("SEQUENCEKEY").toString());
		tvLevel.setOneselfLevel(Integer.parseInt(h.get("ONESELFLEVEL") == null ? "0" : h.get("ONESELFLEVEL").toString()));
		tvLevel.setRelationID(Integer.parseInt(h.get("RELATIONID") == null ? "0" : h.get("RELATIONID").toString()));
		tvLevel.setFluctuateRelationID(Integer.parseInt(h.get("FLUCTUATERELATIONID") == null ? "0" : h.get("FLUCTUATERELATIONID").toString()));
		// Fills the relation list with the entity's self-relations, which takes another query for
		// each level row built.
		tvLevel.setRelList(getOneselfLevelList(tvLevel.getEntityID()));
		return tvLevel;
	}

	/**
	 * 获取某一棵树视图的详细信息
	 * */
	public TreeViewBaseInfo getTreeViewBaseInfo(String tvID)throws Exception {
		TreeViewBaseInfo tvBase = new TreeViewBaseInfo();
		String sql = "";
		Hashtable<?, ?> h = null;
		try {
			// Parsing to a long first means only digits and a sign reach the SQL; a non-numeric ID
			// throws NumberFormatException before any query runs.
			String id = toIdValue(tvID);
			sql = "SELECT * FROM TREEVIEW_BASEINFO WHERE ID = " + id;
			h = (Hashtable<?, ?>)dbm.executeQueryHashtable(sql);
			// With no matching row, the method returns the empty TreeViewBaseInfo created above
			// and does not look up any level.
			if(h.size() > 0) {
				tvBase = this.genTreeViewBaseInfo(h);
				//获取TreeViewEntityLevel
				sql = "SELECT * FROM TREEVIEW_ENTITYLEVEL WHERE TREEID = " + id + " AND ENTITYID = " + tvBase.getMainEntityID();
				tvBase.setTvel(this.genTreeViewEntityLevel((Hashtable<?, ?>)dbm.executeQueryHashtable(sql)));
			}
		}catch (Exception e) {
			log.error("[message]:"+e.getMessage());
			throw e;
		}
		return tvBase;
	}
	
	/**
	 * 保存树视图
	 * */
	public String saveTreeView(TreeViewBaseInfo tvb)throws Exception {
		//树视图基本信息表
		String savebase = "flase";
		String saverelation = "";
		String saverelationfields = "";
		String navigationLinkSql = "";
		String vocationSql = "";
		//主档对象的树视图自身关系字段
		String entityfieldsql = "";
		
		
		List<String> sqlList = new ArrayList<String>();
		try{
			// An ID of 0 marks a tree not yet stored, so this branch inserts; any other ID updates
			// the rows that already exist.
			if(tvb.getId() == 0) {
				//获取主档对象的主键名称
				String mainname =  WorkitemConfiguration.getWorkitemTable(tvb.getMainEntityID()).mainname;
				// Adjusts the main key name for two special values; the result is stored in
				// treeview_entityfield below, and a null becomes an empty string.
				if(mainname == null){
					mainname  = "";
				}
				if("username".equals(mainname)){
					mainname = "UserName";
				}
				if("docname".equals(mainname)){
					mainname = "name";
				}
			
				//当前系统时间，作为新树视图的ID
				long savets = System.currentTimeMillis();
				//树视图基本信息
				StringBuffer sb = new StringBuffer();
				// Positional VALUES lists depend on the table's column order. Here the values are:
				// ID, name, main entity, SHOWLEVEL fixed at 1, description and view type.
				sb.append("INSERT INTO TREEVIEW_BASEINFO VALUES(");
				sb.append(savets);
				sb.append(",'");
				sb.append(escapeText(tvb.getName()));
				sb.append("',");
				sb.append(tvb.getMainEntityID());
				sb.append(",");
				sb.append(1);
				sb.append(",'");
				sb.append(escapeText(tvb.getDescription()));
				sb.append("',");
				sb.append(tvb.getViewType());
				sb.append(")");
				savebase = sb.toString();
				
				//主档对象层次设置
				StringBuffer sb1 = new StringBuffer();
				// Root level row for the main entity: PARENTID 0, SEQUENCEKEY '1000' and
				// FLUCTUATERELATIONID 0, tied to the tree through savets.
				long tsrelation = System.currentTimeMillis();
				sb1.append("INSERT INTO TREEVIEW_ENTITYLEVEL VALUES(");
				sb1.append(tsrelation);
				sb1.append(",");
				sb1.append(savets);
				sb1.append(",");
				sb1.append(tvb.getMainEntityID());
				sb1.append(",");
				sb1.append(0);
				sb1.append(",");
				sb1.append("'1000'");
				sb1.append(",");
				sb1.append(tvb.getTvel().getOneselfLevel());
				sb1.append(",");
				sb1.append(tvb.getTvel().getRelationID());
				sb1.append(",");
				sb1.append(0);
				sb1.append(")");
				saverelation = sb1.toString();
				
				//主档对象字段选择
				StringBuffer sb2 = new StringBuffer();
				// The shown-field row gets its own timestamp ID, and the entity-field row below
				// refers to that ID.
				long tsrelationfield = System.currentTimeMillis();
				sb2.append("INSERT INTO TREEVIEW_SHOWFIELD VALUES(");
				sb2.append(tsrelationfield);
				sb2.append(",");
				sb2.append(savets);
				sb2.append(",");
				sb2.append("'\u540d\u79f0'");//"名称"
				sb2.append(",");
				sb2.append(160);
				sb2.append(",");
				sb2.append("'1'");
				sb2.append(",");
				sb2.append(0);
				sb2.append(")");
				saverelationfields = sb2.toString();
				//加入对应主档对象的树视图自身关系字段
				StringBuffer sb2a = new StringBuffer();
				long tentityfield = System.currentTimeMillis();
				// Links the shown field (tsrelationfield) to the main entity and its key column
				// name.
				sb2a.append("insert into treeview_entityfield values(");
				sb2a.append(tentityfield);
				sb2a.append(",");
				sb2a.append(tsrelationfield);
				sb2a.append(",");
				sb2a.append(tvb.getMainEntityID());
				sb2a.append(",");
				sb2a.append("'").append(mainname).append("'");
				sb2a.append(")");
				entityfieldsql = sb2a.toString();
				
				//添加导航链接
				StringBuffer sb3 = new StringBuffer();
				UIDGenerator uidgen = new UIDGenerator();
				// Takes the link ID from the generator under the key "navLinkId" before the batch
				// runs, so this call already uses dbm outside the batch.
				long newnavlinkid = uidgen.getNewID(dbm, "navLinkId");
				sb3.append("INSERT INTO NAVIGATION_LINK VALUES(");
				sb3.append(newnavlinkid);				
						sb3.append(",");
				sb3.append("'");
				sb3.append(escapeText(tvb.getName()));
				sb3.append("'");			
				sb3.append(",");
				// This URL is rebuilt character for character in delTreeViewData to find the link
				// again, so the two strings must stay identical.
				sb3.append("'/project/org/treeView/treeViewRunAction.do?method=checkTreeView＆amp;treeViewID=");
				sb3.append(savets);
				sb3.append("'");
				sb3.append(",");
				sb3.append("'*'");
				sb3.append(",");
				sb3.append(61);
				sb3.append(",");
				sb3.append(-1);
				sb3.append(",");
				sb3.append("''");
				sb3.append(",");
				sb3.append(-1);
				sb3.append(",");
				sb3.append(0);
				sb3.append(")");
				navigationLinkSql = sb3.toString();
				
				//添加对应树的TREEVIEW_VOCATION记录
				StringBuffer sb4 = new StringBuffer();
				sb4.append("INSERT INTO TREEVIEW_VOCATION VALUES(");
				// The vocation row carries the same URL as the navigation link, with the new tree
				// ID at its end.
				sb4.append("0,");
				sb4.append(savets);
				sb4.append(",");
				sb4.append("'/project/org/treeView/treeViewRunAction.do?method=checkTreeView＆amp;treeViewID=");
				sb4.append(savets);
				sb4.append("')");
				vocationSql = sb4.toString();
				
				// Every INSERT goes into one executeBatch call. The entity-field row comes after
				// the shown-field row it refers to.
				sqlList.add(savebase);
				sqlList.add(saverelation);
				sqlList.add(saverelationfields);
				sqlList.add(navigationLinkSql);
				sqlList.add(vocationSql);
				sqlList.add(entityfieldsql);
				dbm.executeBatch(sqlList);
				// On insert the method returns the new tree ID as text, for example
				// "1700000000000"; the update path returns "true" instead.
				savebase = savets +"";
				
			}else {
				//根据ID修改已有的树形视图
				String sql = "";
				// Updates change only the name and description, plus the main entity's level
				// settings; the main entity and view type stay as first saved.
				StringBuffer sb1 = new StringBuffer();
				sb1.append("UPDATE TREEVIEW_BASEINFO SET NAME = '");
				sb1.append(escapeText(tvb.getName()));
				sb1.append("',DESCRIPTION = '");
				sb1.append(escapeText(tvb.getDescription()));
				sb1.append("' WHERE ID = ");
				sb1.append(tvb.getId());
				sql = sb1.toString();

				StringBuffer sb2 = new StringBuffer();
				sb2.append("UPDATE TREEVIEW_ENTITYLEVEL SET ONESELFLEVEL = ");
				sb2.append(tvb.getTvel().getOneselfLevel());
				sb2.append(",RELATIONID = ");
				sb2.append(tvb.getTvel().getRelationID());
				sb2.append(" WHERE TREEID = ");
				sb2.append(tvb.getId());
				sb2.append(" AND ENTITYID = ");
				sb2.append(tvb.getMainEntityID());				
				savebase = sql;
				saverelation = sb2.toString();
				
				sqlList.add(savebase);
				sqlList.add(saverelation);
				dbm.executeBatch(sqlList);
				
				savebase = "true";
			}
		
			return savebase;
			
		}catch (Exception e) {
			log.error("[message]:"+e.getMessage());
			throw e;
		}
	}
	
	/**
	 * 根据实体ID获取实体名称
	 * */
	private String getEntityName(int entityID)throws Exception {
		String name = "";
		// Returns whatever executeQueryString gives for the entity's DISPLAYNAME.
		String sql = "SELECT DISPLAYNAME FROM ENTITY_INFO WHERE ENTITYID = " + entityID;
		name = dbm.executeQueryString(sql.toString());
		return name;
	}
	
	/**
	 * 获取实体与自身之间的关系列表
	 * */
	public LinkedList<ParaVO> getOneselfLevelList(int entityID)throws Exception {
		LinkedList<ParaVO> ll = new LinkedList<ParaVO>();
		Vector<?> v = null;
		Hashtable<?, ?> h = null;
		// Self-relations are rows whose two sides are the same entity, listed in RELATIONID order.
		String sql = "SELECT RELATIONID,RELATIONNAME FROM ENTITY_REL_ENTITYRELATION"
			       + " WHERE MENTITYID = " + entityID + " AND RENTITYID = " + entityID
			       + " ORDER BY RELATIONID";
		
		v = dbm.executeQueryVector3(sql);
		for(int i = 0;i<v.size();i++) {
			h = (Hashtable<?, ?>)v.get(i);
			ParaVO pv = new ParaVO();
			pv.setValue(Integer.parseInt(h.get("RELATIONID").toString()));
			pv.setText(h.get("RELATIONNAME").toString());
			ll.add(pv);
		}
		return ll;
	}
	
	/**
	 * 删除选中的树视图信息
	 */
	public String delTreeViewData(String[] tvID)throws Exception {
		String delete = "false";
		List<String> sqlList = new ArrayList<String>();
		String sql = "";
		try {
			// Every ID is parsed before the batch runs, so one non-numeric ID throws and none of
			// the deletes execute.
			for(int i = 0;i<tvID.length;i++){
				String id = toIdValue(tvID[i]);
				//删除树视图基本信息
				sql = "DELETE FROM TREEVIEW_BASEINFO WHERE ID = "+id;
				sqlList.add(sql);

				//删除树视图层次设置
				sql = "DELETE FROM TREEVIEW_ENTITYLEVEL WHERE TREEID = "+id;				
				sqlList.add(sql);				
				
				//删除树视图实体字段选择
				sql = "DELETE FROM TREEVIEW_ENTITYFIELD WHERE FIELDID IN (SELECT ID FROM TREEVIEW_SHOWFIELD WHERE TREEID = " + id + ")";			
				sqlList.add(sql);
				
				//删除树视图字段选择
				sql = "DELETE FROM TREEVIEW_SHOWFIELD WHERE TREEID = "+id;
				sqlList.add(sql);
				//删除权限表中的树视图
				sql = "DELETE FROM TREEVIEW_VOCATION WHERE TREEID = "+id;
				sqlList.add(sql);

				//删除树视图的导航链接及其关联
				sql = "DELETE FROM NAVIGATION_PRODUCT WHERE LINKID = (SELECT ID FROM NAVIGATION_LINK WHERE URL = '/project/org/treeView/treeViewRunAction.do?method=checkTreeView＆amp;treeViewID="+id+"')";
				sqlList.add(sql);
				sql = "DELETE FROM NAVIGATION_LINK WHERE URL = '/project/org/treeView/treeViewRunAction.do?method=checkTreeView＆amp;treeViewID=" + id + "'";
				sqlList.add(sql);
			}
			// All statements for all IDs go in one batch; an empty array adds no statements and
			// the method still returns "true".
			dbm.executeBatch(sqlList);
			delete="true";
		}catch (Exception e) {
			log.error("[message]:"+e.getMessage());
			throw e;
		}
		return delete;
	}

	/**
	 * 获取下属实体及实体之间的关系
	 * */
	public LinkedList<LowerLevelEntityVO> getLowerLevelEntityList(int mainID, String otherEntity)throws Exception {
		LinkedList<LowerLevelEntityVO> ll = new LinkedList<LowerLevelEntityVO>();
		Vector<?> v = null;
		Hashtable<?, ?> h = null;
		StringBuffer sb = new StringBuffer();
		sb.append("SELECT ENTITYID,DISPLAYNAME FROM ENTITY_INFO ");
		// Keeps entities related to mainID in either direction, leaves out those listed in
		// otherEntity, and sorts them by ENTITYID.
		sb.append("WHERE ENTITYID NOT IN (");		
		// otherEntity is a comma-separated ID list; toIdList parses each part as a long, so a
		// non-numeric part throws here.
		sb.append(toIdList(otherEntity));
		sb.append(") AND ENTITYID IN (");
		sb.append("SELECT DISTINCT ENTITYID FROM (");
		sb.append("SELECT RENTITYID AS ENTITYID FROM ENTITY_REL_ENTITYRELATION ");
		sb.append("WHERE MENTITYID = ");
		sb.append(mainID);
		sb.append(" UNION ");
		sb.append("SELECT MENTITYID AS ENTITYID FROM ENTITY_REL_ENTITYRELATION ");
		sb.append("WHERE RENTITYID = ");
		sb.append(mainID);
		sb.append(")) ORDER BY ENTITYID");
		v = dbm.executeQueryVector3(sb.toString());
		for(int i = 0;i<v.size();i++) {
			h = (Hashtable<?, ?>)v.get(i);
			LowerLevelEntityVO li = this.getLowerLevelEntityVo(h,mainID);
			ll.add(li);
		}
		return ll;
	}
	
	/**
	 * 组织LowerLevelEntityVO
	 * */
	private LowerLevelEntityVO getLowerLevelEntityVo(Hashtable<?,?> h,int mainID)throws Exception {
		LowerLevelEntityVO lo = new LowerLevelEntityVO();
		lo.setEntityID(Integer.parseInt(h.get("ENTITYID").toString()));
		lo.setEntityName(h.get("DISPLAYNAME").toString());
		// Each listed entity costs one more query for its relations with the main entity; the
		// summary string is built from that list.
		lo.setLowerLevelList(this.getLowerLevelEntityRel(mainID, lo.getEntityID()));
		lo.setLowerLevelEntityStr(this.getLowerLevelEntityStr(lo.getLowerLevelList()));
		return lo;
	}
	
	/**
	 * 获取下属实体与主实体间的关系
	 * */
	public LinkedList<ParaVO> getLowerLevelEntityRel(int mainID,int lowerID)throws Exception {		
		LinkedList<ParaVO> ll = new LinkedList<ParaVO>();
		Vector<Hashtable<?, ?>> result = null;
		// Matches relations in both directions between the two entities, so MENTITYID is read
		// later to tell which side started each relation.
		String sql = "SELECT MENTITYID,RELATIONID,RELATIONNAME,RELATIONTYPENAME FROM ENTITY_REL_ENTITYRELATION WHERE (MENTITYID = " + mainID + " AND RENTITYID = " + lowerID + ") OR (MENTITYID = " + lowerID + " AND RENTITYID = " + mainID + ") ORDER BY RELATIONID";
		result = dbm.executeQueryVector3(sql);
		for(int i = 0;i<result.size();i++) {
			Hashtable<?, ?> h = result.get(i);
			ParaVO pv = new ParaVO();
			pv.setValue(Integer.parseInt(h.get("RELATIONID").toString()));
			pv.setText(h.get("RELATIONNAME").toString());
			int mentityID = Integer.parseInt(h.get("MENTITYID").toString());
			String relationTypeName = h.get("RELATIONTYPENAME").toString();
			//关系由下属实体发起时，1:N 从主实体看为 N:1
			if(mentityID != mainID) {
				if("1:N".equals(relationTypeName)) {
					pv.setRelStr("N:1");
				}else {
					pv.setRelStr(relationTypeName);
				}
			}else {
				pv.setRelStr(relationTypeName);
			}
			ll.add(pv);
		}
		return ll;
	}
	
	/**
	 * 获取主实体和下属实体关系字符串
	 * */
	public String getLowerLevelEntityStr(LinkedList<ParaVO> ll)throws Exception {
		String relStr = "";
		ParaVO paraVO = null;
		// Joins each relStr with commas. For example, "1:N" and "N:1" give "1:N,N:1"; an empty
		// list gives "".
		for(Iterator<ParaVO> itr = ll.iterator();itr.hasNext();) {
			paraVO = itr.next();
			relStr += paraVO.getRelStr()+",";
		}
		// Removes the trailing comma added by the loop, but only when something was appended.
		if(relStr.length() > 0) {
			relStr = relStr.substring(0,relStr.length()-1);
		}
		return relStr;
	}
	/**
	 * 获取层次的详细信息
	 * */
	public LowerLevelEntityVO getLevelInfo(String levelID)throws Exception {
		LowerLevelEntityVO ll = new LowerLevelEntityVO();
		Vector<?> v = null;
		Vector<?> vo = null;
		Hashtable<?, ?> h = null;
		Hashtable<?, ?> ho = null;
		String id = toIdValue(levelID);
		
		StringBuffer sb = new StringBuffer();		
		// The self-join on parentid gives the parent level's entity and display name next to this
		// level's entity.
		sb.append(" select a.entityid,c.displayname as entityname,b.entityid as pentityid,d.displayname as pname ");		
		sb.append(" from treeview_entitylevel a left join treeview_entitylevel b on b.id=a.parentid ");		
		sb.append(" left join entity_info c on a.entityid=c.entityid left join entity_info d on b.entityid=d.entityid");	
		sb.append(" where a.id="+id);
		v = dbm.executeQueryVector3(sb.toString());		
		
		
		StringBuffer sbo = new StringBuffer();
		// A second query on the same level ID reads the raw level settings; both results must have
		// a row before anything is filled in.
		sbo.append("select a.oneselflevel,a.relationid,a.fluctuaterelationid,a.parentid from treeview_entitylevel a where a.id=");
		sbo.append(id);
		vo = dbm.executeQueryVector3(sbo.toString());
		// If either query finds no row, the method returns an empty LowerLevelEntityVO.
		if(v.size()>0 && vo.size()>0){
			h = (Hashtable<?, ?>)v.get(0);	
			int entityid = Integer.parseInt(h.get("ENTITYID").toString());
			String entityname = h.get("ENTITYNAME").toString();
		
			String ppentityid = h.get("PENTITYID").toString();
			// An empty parent entity ID maps to -1, which later gives an empty relation list
			// instead of a relation query.
			if(ppentityid==null || "".equals(ppentityid)){
				ppentityid = "-1";
			}
			int pentityid = Integer.parseInt(ppentityid);
			String pname = h.get("PNAME").toString();
				
			ho = (Hashtable<?, ?>)vo.get(0);
			
			int oneselflevel = Integer.parseInt(ho.get("ONESELFLEVEL").toString());
			int relationid = Integer.parseInt(ho.get("RELATIONID").toString());
			int fluctuaterelationid = Integer.parseInt(ho.get("FLUCTUATERELATIONID").toString());
			long parentid = Long.parseLong(ho.get("PARENTID").toString());
			
			ll.setOneselfLevel(oneselflevel);
			ll.setRelationID(relationid);
			ll.setFluctuateRelationID(fluctuaterelationid);
			ll.setParentId(parentid);
			ll.setId(Long.parseLong(levelID));
			ll.setEntityID(entityid);
			ll.setEntityName(entityname);
			ll.setParentName(pname);
			
			
			// A level with a parent gets the relations between the parent entity and this entity;
			// the order matches getLowerLevelEntityRel(mainID, lowerID).
			if(pentityid != -1){
				ll.setLowerLevelList(this.getLowerLevelEntityRel(pentityid, entityid));
			} else {
				ll.setLowerLevelList(new LinkedList<ParaVO>());
			}
		}
	
		return ll;
	}

	/**
	 * 获取开发平台标识
	 */
	public String getLicence() throws Exception {
		// Returns the global platform flag as text, for example "1" for the int 1.
		return String.valueOf(GlobalVariable.global_dev_platform);
	}
	
	/**
	 * 获取主档对象列表
	 * */
	@SuppressWarnings("unchecked")
	public List getMainEntityList() throws Exception {
		List list = new  ArrayList();
		StringBuffer strSql = new StringBuffer();
		//树视图仅显示开放的实体对象
		strSql.append("select e.entityid,e.etype,e.name,e.description,");         
		strSql.append("e.displayname,e.systype,e.sequencekey,e.autocode,"); 
		// nvl gives pubstat 0 when the entity has no entity_publish row.
		strSql.append("e.codeprefix,nvl((select p.pubstat from entity_publish p ");
		strSql.append("where p.entityid = e.entityid),0) pubstat,");				
		strSql.append(" b.openstat");
		strSql.append(" from entity_info e");
		
		strSql.append(" left join entity_stat b on e.entityid = b.entityid");
		// The platform fragment comes before the text that starts with " and", so it has to supply
		// the WHERE clause.
		strSql.append(PlatformUtils.getPlatformSQL(1));		
		strSql.append(" and e.delflag = 0 and b.openstat = 1");
		
		// Sorted by etype and then sequencekey, so entities of one type are listed together.
		strSql.append( " and e.entityid not in (2,20) order by e.etype, e.sequencekey");
		try {
			// The lower-case query variant explains why convertHasToEntityVO reads lower-case
			// keys.
			Vector<?> v = dbm.executeQueryVector3LowerCase(strSql.toString());
			list = this.convertVectorToList(v);
		} catch (Exception e) {
			e.printStackTrace();
			log.error("getMainEntityList() [message]:" + e.getMessage()
					+ " [String]:" + e.toString() + " [sql]:" + strSql);
			// The new exception keeps only the message; the full detail and SQL go to the log and
			// stack trace above.
			throw new Exception(e.getMessage());
		}
		return list;
	}
	
	/**
	 * 将Vector转换为List
	 * */
	@SuppressWarnings("unchecked")
	private List convertVectorToList(Vector v) {
		List elist = new ArrayList();
		EntityVO einfo = null;
		Vector<?> vector = v;
		for (Iterator itr = vector.iterator(); itr.hasNext();) {
			Hashtable hs = (Hashtable) itr.next();
			einfo = convertHasToEntityVO(hs);
			elist.add(einfo);
		}
		return elist;
	}
	
	/**
	 * 将HashTable转换为EntityVO
	 * */
	private EntityVO convertHasToEntityVO(Hashtable<?, ?> hs) {
		EntityVO einf = new EntityVO();
		// Maps etype codes 0, 1, 2, 4 and 8 to labels; any other code gets an empty label.
		String etype = hs.get("etype").toString();
		if ("0".equals(etype)) {
			einf.setEtypename("基本实体");
		} else if ("1".equals(etype)) {
			einf.setEtypename("高层计划");
		} else if ("2".equals(etype)) {
			einf.setEtypename("任务计划");
		} else if ("4".equals(etype)){
			einf.setEtypename("工作项");
		} else if ("8".equals(etype)){
			einf.setEtypename("简单对象");
		} else {
			einf.setEtypename("");
		}
		// Each key read here must be present in the row, since every value is turned into a string
		// with toString().
		einf.setEtype(hs.get("etype").toString());
		einf.setEntityID(hs.get("entityid").toString());
		einf.setDescription(hs.get("description").toString());
		einf.setDisplayName(hs.get("displayname").toString());
		einf.setEntityName(hs.get("name").toString());
		einf.setSysType(hs.get("systype").toString());
		einf.setSequencekey(hs.get("sequencekey").toString());
		einf.setPublishStat(hs.get("pubstat").toString());
		einf.setOpenState(hs.get("openstat").toString());
		einf.setAutoCode(hs.get("autocode").toString());
		einf.setCodePrefix(hs.get("codeprefix").toString());
		// Icon lookups take the entity ID parsed as an int, so entityid must be numeric.
		einf.setCfgEntityIcon(EntityUtils.getCfgEntityIcon(Integer
				.parseInt(hs.get("entityid").toString())));
		einf.setCfgEntityOpenIcon(EntityUtils.getCfgEntityOpenIcon(Integer
				.parseInt(hs.get("entityid").toString())));
		return einf;

	}

	/**
	 * 将ID字符串转换为数字形式
	 * */
	private static String toIdValue(String id) {
		// Trims and normalises the ID: " 0012 " becomes "12". A null input or non-numeric text
		// throws instead of reaching SQL.
		return String.valueOf(Long.parseLong(id.trim()));
	}

	/**
	 * 将逗号分隔的ID列表转换为数字形式
	 * */
	private static String toIdList(String ids) {
		StringBuffer sb = new StringBuffer();
		// Skips blank parts. "3, ,7" becomes "3,7", and an empty input gives "".
		for (String part : ids.split(",")) {
			if (part.trim().length() == 0) {
				continue;
			}
			if (sb.length() > 0) {
				sb.append(",");
			}
			sb.append(toIdValue(part));
		}
		return sb.toString();
	}

	/**
	 * 转义SQL字符串中的单引号
	 * */
	private static String escapeText(String text) {
		// Doubles each single quote, so "O'Neil" becomes "O''Neil". String.valueOf turns a null
		// into the text "null".
		return String.valueOf(text).replace("'", "''");
	}
}
