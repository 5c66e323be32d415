/*
 * Loads the child nodes of a tree view for one parent instance and returns them as one flat list.
 * getTreeViewData walks the configured levels in order. For each level it picks a private loader
 * by the level's entity ID and passes it the level's relation ID, the parent instance ID, the
 * style map and an optional numeric ID filter. Each loader fetches the entity's work-item
 * definition and its "relview" view. It then builds a where clause from the map made by
 * getRelationMap, or filters on the single ID, and asks the matching DAO for rows. The only shared
 * state is the DBManager given to the constructor, which the DAOs and the count query in
 * isMainEntity use.
 */
package com.galnevia.process.treeView.util;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.document.dao.DocumentViewDAO;
import com.galnevia.process.document.util.DocumentViewFilter;
import com.galnevia.process.finance.ContractConditions;
import com.galnevia.process.finance.dao.BudgetManagerDAO;
import com.galnevia.process.finance.dao.ContractDAO;
import com.galnevia.process.finance.dao.FeeManagerDAO;
import com.galnevia.process.mywork.dao.WbsElementDAO;
import com.galnevia.process.mywork.dao.WorkItemDAO;
import com.galnevia.process.org.DeptConditions;
import com.galnevia.process.org.UserConditions;
import com.galnevia.process.org.dao.DeptDAO;
import com.galnevia.process.org.dao.UserDAO;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.treeView.vo.TreeViewEntityLevel;
import com.galnevia.process.vocation.WorkItemConditions;
import com.galnevia.process.wbs.phase.PhaseConditions;
import com.galnevia.process.wbs.phase.dao.PhaseManageDAO;
import com.galnevia.process.wbs.project.ProjectConditions;
import com.galnevia.process.wbs.project.dao.ProjectObjectDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemView;
import com.galnevia.web.action.UserInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.LinkedList;
import java.util.List;

/**
 * Apart from dbm, each call builds its own DAOs and configuration objects, so one instance can
 * serve many calls against the same DBManager.
 */
public class GetLowerLevelEntityData {
	/**
	 * Connection wrapper handed to the DAOs and condition builders and queried directly by
	 * isMainEntity; it is set once, by the constructor.
	 */
	DBManager dbm = null;
	public GetLowerLevelEntityData(DBManager dbm){
		this.dbm = dbm;
	}
	
	/**
	 * 根据父级实例信息获取项目子树节点
	 * @param TreeID 树ID
	 * @param EntityID 实体ID
	 * @param RelationID 关联ID
	 * @param MainEntityInstanseID 父级实例
	 * @param FluctuateRelationID 树层级ID
	 * @param style 样式信息
	 * @param projectID 项目ID
	 * @param uif 当前用户信息
	 * @return ArrayList 树VO集合
	 * @throws Exception
	 */
	private ArrayList getProjectTreeViewData(String TreeID,int EntityID,String RelationID,
			String MainEntityInstanseID,String FluctuateRelationID,HashMap<String,Object>style,String projectID,UserInfo uif)throws Exception{
		// This DAO is built without dbm; dbm is passed to it on the query call instead.
		ProjectObjectDAO projectObjectDAO = new ProjectObjectDAO();
		String isMainEntity = "";
		ArrayList alist = new ArrayList();
		WorkitemConfiguration wi_config = new WorkitemConfiguration();
		// A work-item definition must exist for EntityID; without one there is no view or field
		// table, so the loader throws instead of returning an empty list.
		WorkItem wi = wi_config.getWorkitem(EntityID);
		if(wi == null)throw new Exception("请确保您所关联的实体新特性已经发布！");
		// The view and the field table go to the DAO together, and setEntityid stamps this level's
		// entity ID on the view before it is used.
		WorkitemView wiv = wi.getView("relview");
		Hashtable ht = wi.getField();
		wiv.setEntityid(EntityID);
		// Only the exact empty string selects the relation query; any other value, even a blank "
		// ", goes to the ID filter and must parse as a long.
		if("".equals(projectID)){//项目id为空时按关联条件查询
			CommandRequest cr = new CommandRequest();
			cr.setUserInfo(uif);
			// The parent entity is read from style's "entityID" entry, so style must carry that
			// key or toString fails on null.
			cr.setData(this.getRelationMap(RelationID,EntityID,style.get("entityID").toString(),MainEntityInstanseID));
			// Only the "whereForInside" part of the builder's result is used.
			String whereClause = new ProjectConditions(this.dbm,cr).getProjectConForRel(this.dbm,cr).get("whereForInside").toString();
			alist = projectObjectDAO.getProjectViewNewDataForRelation(dbm, wiv, 1, 99999999, "", "", ht, whereClause, "",style);
		}else{//项目id不为空时按项目id过滤
			// The ID is normalized before it is spliced into the SQL fragment, e.g. " 042" gives "
			// and pj.projectID=42"; non-numeric text throws NumberFormatException.
			projectID = " and pj.projectID="+toNumericId(projectID);
			alist = projectObjectDAO.getProjectViewNewDataForRelation(dbm, wiv, 1, 99999999, "", "", ht, projectID, "",style);
		}
		
		return alist;
	}
	
	/**
	 * 根据父级实例信息获取Contract子树节点
	 * @param TreeID 树ID
	 * @param EntityID 实体ID
	 * @param RelationID 关联ID
	 * @param MainEntityInstanseID 父级实例
	 * @param FluctuateRelationID 树层级ID
	 * @param style 样式信息
	 * @param uif 当前用户信息
	 * @param projectId 合同ID
	 * @return ArrayList 树VO集合
	 * @throws Exception
	 */
	private ArrayList getContractTreeViewData(String TreeID,int EntityID,String RelationID,
			String MainEntityInstanseID,String FluctuateRelationID,HashMap<String,Object>style,UserInfo uif,String projectId)throws Exception{
		String isMainEntity = "";
		// ContractDAO receives dbm in its constructor, and its query call takes the user's ID
		// string as the first argument.
		ContractDAO contractDao = new ContractDAO(this.dbm);
		ArrayList alist = new ArrayList();
		WorkitemConfiguration wi_config = new WorkitemConfiguration();
		WorkItem wi = wi_config.getWorkitem(EntityID);
		if(wi == null)throw new Exception("请确保您所关联的实体新特性已经发布！");
		WorkitemView wiv = wi.getView("relview");
		Hashtable ht = wi.getField();
		wiv.setEntityid(EntityID);
		// Same switch as the project loader: an empty projectId builds the relation condition,
		// anything else is read as a single contract ID.
		if("".equals(projectId)){
			CommandRequest cr = new CommandRequest();
			cr.setUserInfo(uif);
			cr.setData(this.getRelationMap(RelationID,EntityID,style.get("entityID").toString(),MainEntityInstanseID));
			// ContractConditions returns the where clause directly rather than inside a map.
			String whereClause = new ContractConditions(this.dbm,cr).getRelationCondition();
			alist = contractDao.getContractViewListDataForRelation(uif.getUserID(),wiv, 1, 99999999, "", "", ht, whereClause, "",style);
		}else{
			// E.g. "7" becomes " and fin_cbs_baseinfo.contractid=7".
			projectId = " and fin_cbs_baseinfo.contractid=" + toNumericId(projectId);
			alist = contractDao.getContractViewListDataForRelation(uif.getUserID(),wiv, 1, 99999999, "", "", ht, projectId, "",style);
		}
		
		
		return alist;
	}
	
	/**
	 * 根据父级实例信息获取Dept子树节点
	 * @param TreeID 树ID
	 * @param EntityID 实体ID
	 * @param RelationID 关联ID
	 * @param MainEntityInstanseID 父级实例
	 * @param FluctuateRelationID 树层级ID
	 * @param style 样式信息
	 * @param uif 当前用户信息
	 * @param projectId 部门ID
	 * @return ArrayList 树VO集合
	 * @throws Exception
	 */
	private ArrayList getDeptTreeViewData(String TreeID,int EntityID,String RelationID,
			String MainEntityInstanseID,String FluctuateRelationID,HashMap<String,Object>style,UserInfo uif,String projectId)throws Exception{
		String isMainEntity = "";
		DeptDAO deptDao = new DeptDAO(dbm);
		ArrayList alist = new ArrayList();
		WorkitemConfiguration wi_config = new WorkitemConfiguration();
		WorkItem wi = wi_config.getWorkitem(EntityID);
		if(wi == null)throw new Exception("请确保您所关联的实体新特性已经发布！");
		WorkitemView wiv = wi.getView("relview");
		Hashtable ht = wi.getField();
		wiv.setEntityid(EntityID);
		if("".equals(projectId)){
			CommandRequest cr = new CommandRequest();
			cr.setUserInfo(uif);
			cr.setData(this.getRelationMap(RelationID,EntityID,style.get("entityID").toString(),MainEntityInstanseID));
			// Like the project loader, this reads the "whereForInside" part of the builder's
			// result.
			String whereClause = new DeptConditions(this.dbm,cr).getDeptConForRel(this.dbm,cr).get("whereForInside").toString();
			// Unlike most loaders, this DAO call takes no page arguments.
			alist = deptDao.getDeptViewListDataForRel(wiv,"","",ht,whereClause,"",style);
		}else{
			// E.g. "3" becomes " and a.departmentid=3".
			projectId = " and a.departmentid=" + toNumericId(projectId);
			alist = deptDao.getDeptViewListDataForRel(wiv,"","",ht,projectId,"",style);
		}
		return alist;
	}
	
	/**
	 * 根据父级实例信息获取用户子树节点
	 * @param TreeID 树ID
	 * @param EntityID 实体ID
	 * @param RelationID 关联ID
	 * @param MainEntityInstanseID 父级实例
	 * @param FluctuateRelationID 树层级ID
	 * @param style 样式信息
	 * @param uif 当前用户信息
	 * @param projectId 用户ID
	 * @return ArrayList 树VO集合
	 * @throws Exception
	 */
	private ArrayList getUserTreeViewData(String TreeID,int EntityID,String RelationID,
			String MainEntityInstanseID,String FluctuateRelationID,HashMap<String,Object>style,UserInfo uif,String projectId)throws Exception{
		String isMainEntity = "";
		UserDAO userDao = new UserDAO(dbm);
		ArrayList alist = new ArrayList();
		WorkitemConfiguration wi_config = new WorkitemConfiguration();
		WorkItem wi = wi_config.getWorkitem(EntityID);
		if(wi == null)throw new Exception("请确保您所关联的实体新特性已经发布！");
		WorkitemView wiv = wi.getView("relview");
		Hashtable ht = wi.getField();
		wiv.setEntityid(EntityID);
		if("".equals(projectId)){
			CommandRequest cr = new CommandRequest();
			cr.setUserInfo(uif);
			cr.setData(this.getRelationMap(RelationID,EntityID,style.get("entityID").toString(),MainEntityInstanseID));
			// The user loader takes "whereForOutside" from the builder's result, not
			// "whereForInside" as the project and department loaders do.
			String whereClause = new UserConditions(this.dbm,cr).getUserConForRel(this.dbm,cr).get("whereForOutside").toString();
			alist = userDao.getUserViewListDataForRel(wiv, 1, 99999999, "", "", ht, whereClause, "", style);
		}else{
			// The ID filter is on the unqualified userid column, e.g. "15" gives " and userid=15".
			projectId = " and userid=" + toNumericId(projectId);
			alist = userDao.getUserViewListDataForRel(wiv, 1, 99999999, "", "", ht, projectId, "", style);
		}
		
		return alist;
	}
	
	/**
	 * 根据父级实例信息获取工作分解节点
	 * @param TreeID 树ID
	 * @param EntityID 实体ID
	 * @param RelationID 关联ID
	 * @param MainEntityInstanseID 父级实例
	 * @param FluctuateRelationID 树层级ID
	 * @param style 样式信息
	 * @param uif 当前用户信息
	 * @return List 树VO集合
	 * @throws Exception
	 */
	private List getWBSTreeViewData(String TreeID,int EntityID,String RelationID,
			String MainEntityInstanseID,String FluctuateRelationID,HashMap<String,Object>style,UserInfo uif)throws Exception{
		String isMainEntity = "";
		UserDAO userDao = new UserDAO(dbm);
		ArrayList alist = new ArrayList();
		WorkitemConfiguration wi_config = new WorkitemConfiguration();
		WorkItem wi = wi_config.getWorkitem(EntityID);
		if(wi == null)throw new Exception("请确保您所关联的实体新特性已经发布！");
		WorkitemView wiv = wi.getView("relview");
		Hashtable ht = wi.getField();
		wiv.setEntityid(EntityID);
		// No where clause is built here; the relation map is only a source of numbers, which
		// WbsElementDAO receives as separate int arguments.
		HashMap relationMap = this.getRelationMap(RelationID,EntityID,style.get("entityID").toString(),MainEntityInstanseID);
		// relationID comes from the level's relation ID string and must be numeric, or parseInt
		// throws.
		int relationID=Integer.parseInt(relationMap.get("relationID").toString());
		int mainEntityInstanseID=Integer.parseInt(relationMap.get("mainEntityInstanseID").toString());
		// "isMainEntity" holds the COUNT(*) text from isMainEntity, so mainEntity is 0 when the
		// parent entity is not the relation's main entity and the match count otherwise.
		int mainEntity=Integer.parseInt(relationMap.get("isMainEntity").toString());
		
		return new WbsElementDAO(dbm).getElementsByRelation(uif.getUserID(), wiv, ht, relationID,EntityID, mainEntityInstanseID, 1, 99999999, "", dbm, false, mainEntity, "", "", style);
	}
	
	/**
	 * 根据父级实例信息获取工作项节点
	 * @param TreeID 树ID
	 * @param EntityID 实体ID
	 * @param RelationID 关联ID
	 * @param MainEntityInstanseID 父级实例
	 * @param FluctuateRelationID 树层级ID
	 * @param style 样式信息
	 * @param uif 当前用户信息
	 * @return ArrayList 树VO集合
	 * @throws Exception
	 */
	private ArrayList getWorkItemTreeViewData(String TreeID,int EntityID,String RelationID,
			String MainEntityInstanseID,String FluctuateRelationID,HashMap<String,Object>style,UserInfo uif)throws Exception{
		String isMainEntity = "";
		WorkItemDAO workItemDAO = new WorkItemDAO(dbm);
		ArrayList alist = new ArrayList();
		WorkitemConfiguration wi_config = new WorkitemConfiguration();
		WorkItem wi = wi_config.getWorkitem(EntityID);
		if(wi == null)throw new Exception("请确保您所关联的实体新特性已经发布！");
		WorkitemView wiv = wi.getView("relview");
		Hashtable ht = wi.getField();
		wiv.setEntityid(EntityID);	
		CommandRequest cr = new CommandRequest();
		cr.setUserInfo(uif);
		// The relation record is looked up by the map's "rid" entry and put back into the map
		// under "relation" before the condition is built, so WorkItemConditions sees both the
		// plain IDs and the record.
		HashMap relationMap = this.getRelationMap(RelationID,EntityID,style.get("entityID").toString(),MainEntityInstanseID);
		Object relation=new EntityRelationManageDAO().getSingleRelation(dbm, Integer.valueOf(relationMap.get("rid").toString()));
		relationMap.put("relation", relation);
		cr.setData(relationMap);
		String whereClause = new WorkItemConditions(dbm,cr).getRelationCondition();
		// Simple objects use the ...Data2ForRel query; the others use getWorkViewListDataForRel,
		// which also takes an empty HashMap as an extra argument.
		if(EntityUtils.isSimpleObject(EntityID)){
			alist = workItemDAO.getWorkViewListData2ForRel(wiv, 1, 99999999, "", "", ht,whereClause, "",style);
		}else{
			alist=workItemDAO.getWorkViewListDataForRel(wiv, 1, 99999999, "", "", ht,whereClause, "",new HashMap(),style);
		}
		
		return alist;
	}
	
	/**
	 * 根据父级实例信息获取工作项节点(vocation模块)
	 * @param TreeID 树ID
	 * @param EntityID 实体ID
	 * @param RelationID 关联ID
	 * @param MainEntityInstanseID 父级实例
	 * @param FluctuateRelationID 树层级ID
	 * @param style 样式信息
	 * @param uif 当前用户信息
	 * @return ArrayList 树VO集合
	 * @throws Exception
	 */
	private ArrayList getWorkItemTreeViewData4Vocation(String TreeID,int EntityID,String RelationID,
			String MainEntityInstanseID,String FluctuateRelationID,HashMap<String,Object>style,UserInfo uif)throws Exception{
		String isMainEntity = "";
		// The vocation module's WorkItemDAO has the same simple name as the imported one, so it is
		// written fully qualified.
		com.galnevia.process.vocation.dao.WorkItemDAO workItemDAO = new com.galnevia.process.vocation.dao.WorkItemDAO(dbm);
		ArrayList alist = new ArrayList();
		WorkitemConfiguration wi_config = new WorkitemConfiguration();
		WorkItem wi = wi_config.getWorkitem(EntityID);
		if(wi == null)throw new Exception("请确保您所关联的实体新特性已经发布！");
		WorkitemView wiv = wi.getView("relview");
		Hashtable ht = wi.getField();
		wiv.setEntityid(EntityID);
		CommandRequest cr = new CommandRequest();
		cr.setUserInfo(uif);
		// The request is prepared exactly as in getWorkItemTreeViewData, including the "relation"
		// record keyed by "rid".
		HashMap relationMap = this.getRelationMap(RelationID,EntityID,style.get("entityID").toString(),MainEntityInstanseID);
		Object relation=new EntityRelationManageDAO().getSingleRelation(dbm, Integer.valueOf(relationMap.get("rid").toString()));
		relationMap.put("relation", relation);
		cr.setData(relationMap);
		String whereClause = new WorkItemConditions(dbm,cr).getRelationCondition();
		if(EntityUtils.isSimpleObject(EntityID)){
			// This DAO takes the user ID as an int, so a non-numeric ID from UserInfo throws
			// NumberFormatException.
			alist = workItemDAO.getWorkViewListData2ForRel(Integer.parseInt(uif.getUserID()),wiv, 1, 99999999, "", "", ht,whereClause, "",style);
		}else{
			alist=workItemDAO.getWorkViewListDataForRel(Integer.parseInt(uif.getUserID()),wiv, 1, 99999999, "", "", ht,whereClause, "",new HashMap(),style);
		}
		
		return alist;
	}
	
	/**
	 * 根据父级实例信息获取阶段节点
	 * @param TreeID 树ID
	 * @param EntityID 实体ID
	 * @param RelationID 关联ID
	 * @param MainEntityInstanseID 父级实例
	 * @param FluctuateRelationID 树层级ID
	 * @param style 样式信息
	 * @param uif 当前用户信息
	 * @return ArrayList 树VO集合
	 * @throws Exception
	 */
	private ArrayList getPhaseTreeViewData4Vocation(String TreeID,int EntityID,String RelationID,
			String MainEntityInstanseID,String FluctuateRelationID,HashMap<String,Object>style,UserInfo uif)throws Exception{
		String isMainEntity = "";
		PhaseManageDAO phaseManageDao = new PhaseManageDAO();
		ArrayList alist = new ArrayList();
		WorkitemConfiguration wi_config = new WorkitemConfiguration();
		WorkItem wi = wi_config.getWorkitem(EntityID);
		if(wi == null)throw new Exception("请确保您所关联的实体新特性已经发布！");
		// No view is fetched here; the phase DAO receives EntityID, the field table and dbm
		// directly.
		Hashtable ht = wi.getField();
		CommandRequest cr = new CommandRequest();
		cr.setUserInfo(uif);
		cr.setData(this.getRelationMap(RelationID,EntityID,style.get("entityID").toString(),MainEntityInstanseID));
		// PhaseConditions is built without arguments and receives dbm and the request only in
		// getPhaseConForRel; the "whereForInside" part is used.
		String whereClause = new PhaseConditions().getPhaseConForRel(this.dbm,cr).get("whereForInside").toString();
		alist = phaseManageDao.getPhaseViewListData4TreeView(uif.getUserID(),EntityID, 1, 9999999, "", "", ht,whereClause, "",dbm, style);
		return alist;
	}
	
	/**
	 * 根据父级实例信息获取成本预算节点
	 * @param TreeID 树ID
	 * @param EntityID 实体ID
	 * @param RelationID 关联ID
	 * @param MainEntityInstanseID 父级实例
	 * @param FluctuateRelationID 树层级ID
	 * @param style 样式信息
	 * @param uif 当前用户信息
	 * @param contractIDs 未使用
	 * @return ArrayList 树VO集合
	 * @throws Exception
	 */
	private ArrayList getBudgetTreeViewData(String TreeID,int EntityID,String RelationID,
			String MainEntityInstanseID,String FluctuateRelationID,HashMap<String,Object>style,UserInfo uif, String contractIDs)throws Exception{
		BudgetManagerDAO budgetDAO = new BudgetManagerDAO(dbm);
		ArrayList alist = new ArrayList();
		WorkitemConfiguration wi_config = new WorkitemConfiguration();
		WorkItem wi = wi_config.getWorkitem(EntityID);
		if(wi == null)throw new Exception("请确保您所关联的实体新特性已经发布！");
		WorkitemView wiv = wi.getView("relview");
		Hashtable ht = wi.getField();
		wiv.setEntityid(EntityID);
		
		Hashtable ClassHt = new Hashtable();
		Hashtable PlanHt = new Hashtable();

		// The parent entity again comes from style's "entityID" entry.
		HashMap Relmap = this.getRelationMap(RelationID,EntityID,style.get("entityID").toString(),MainEntityInstanseID);
		// ClassHt is passed empty, and the relation map goes to the DAO as is rather
		// than as a where clause.
		alist = budgetDAO.getWorkViewListData2(wiv, "", "", ht, ClassHt, Relmap, Integer.parseInt(uif.getUserID()), " <> -1");
		return alist;
	}
	
	/**
	 * 根据父级实例信息获取费用预算节点
	 * @param TreeID 树ID
	 * @param EntityID 实体ID
	 * @param RelationID 关联ID
	 * @param MainEntityInstanseID 父级实例
	 * @param FluctuateRelationID 树层级ID
	 * @param style 样式信息
	 * @param uif 当前用户信息
	 * @param contractIDs 未使用
	 * @return ArrayList 树VO集合
	 * @throws Exception
	 */
	private ArrayList getFeeTreeViewData(String TreeID,int EntityID,String RelationID,
			String MainEntityInstanseID,String FluctuateRelationID,HashMap<String,Object>style,UserInfo uif, String contractIDs)throws Exception{
		FeeManagerDAO feeDAO = new FeeManagerDAO(dbm);
		ArrayList alist = new ArrayList();
		WorkitemConfiguration wi_config = new WorkitemConfiguration();
		WorkItem wi = wi_config.getWorkitem(EntityID);
		
		if(wi == null)throw new Exception("请确保您所关联的实体新特性已经发布！");
		WorkitemView wiv = wi.getView("relview");
		Hashtable ht = wi.getField();
		wiv.setEntityid(EntityID);
		
		Hashtable ClassHt = new Hashtable();
		Hashtable PlanHt = new Hashtable();
		
		HashMap Relmap = this.getRelationMap(RelationID,EntityID,style.get("entityID").toString(),MainEntityInstanseID);
		// As with the budget loader, the relation map goes to the DAO whole instead of a where
		// clause; here the paging arguments and style are passed too, and the user ID must be
		// numeric.
		alist = feeDAO.getWorkViewListData2(wiv, 1, 99999999, "", "", ht, ClassHt, PlanHt,Relmap,Integer.parseInt(uif.getUserID()), " <> -1",style);
		return alist;
	}
	
	/**
	 * 根据父级实例信息获取文档节点
	 * @param TreeID 树ID
	 * @param EntityID 实体ID
	 * @param RelationID 关联ID
	 * @param MainEntityInstanseID 父级实例
	 * @param FluctuateRelationID 树层级ID
	 * @param style 样式信息
	 * @param uif 当前用户信息
	 * @return ArrayList 树VO集合
	 * @throws Exception
	 */
	private ArrayList getDocumentTreeViewData(String TreeID,int EntityID,String RelationID,
			String MainEntityInstanseID,String FluctuateRelationID,HashMap<String,Object>style,UserInfo uif)throws Exception{
		String isMainEntity = "";
		DocumentViewDAO documentViewDao = new DocumentViewDAO(dbm);
		ArrayList alist = new ArrayList();
		WorkitemConfiguration wi_config = new WorkitemConfiguration();
		WorkItem wi = wi_config.getWorkitem(EntityID);
		if(wi == null)throw new Exception("请确保您所关联的实体新特性已经发布！");
		WorkitemView wiv = wi.getView("relview");
		Hashtable ht = wi.getField();
		wiv.setEntityid(EntityID);
		DocumentViewFilter df = new DocumentViewFilter();
		// DocumentViewFilter turns the relation map into the where clause itself, taking dbm as a
		// second argument, instead of going through a CommandRequest.
		String whereClause = df.getRelationCondition(this.getRelationMap(RelationID,EntityID,style.get("entityID").toString(),MainEntityInstanseID), this.dbm);
		// The three empty Hashtables are passed as they are; only the view, field table, user,
		// where clause and style vary between calls.
		alist = documentViewDao.getDocumentViewData(wiv, 1, 99999999, "", "", ht, new Hashtable(), new Hashtable(),Integer.parseInt(uif.getUserID()), whereClause,new Hashtable(),style);
		return alist;
	}
	
	
	/**
	 * 根据父级实例信息获取不同节点
	 * @param deptLevelList 树层级集合
	 * @param MainEntityInstanseID 父级实例
	 * @param uif 当前用户信息
	 * @param style 样式信息
	 * @param ids 节点实例ID
	 * @return ArrayList 树VO集合
	 * @throws Exception
	 */
	public ArrayList getTreeViewData(LinkedList<TreeViewEntityLevel> deptLevelList,String MainEntityInstanseID,UserInfo uif,HashMap<String,Object>style,String ids)throws Exception{
		// Rows are appended in level order, so all nodes of the first level come before those of
		// the next; an empty level list yields an empty list.
		ArrayList alist = new ArrayList();
		int flag=0;
		for(TreeViewEntityLevel levelVO:deptLevelList){
			int entityID = levelVO.getEntityID();
			// The checks run top-down over disjoint values, so each level reaches exactly one
			// loader; entity IDs 0 and 1 both use the project loader.
			if(entityID==0||entityID==1){
				// Arguments shift position: the level's fluctuate relation ID fills the RelationID
				// parameter and the level's own id fills FluctuateRelationID, while ids is the
				// project filter.
				alist.addAll(this.getProjectTreeViewData(String.valueOf(levelVO.getTreeID()), entityID, 
						String.valueOf(levelVO.getFluctuateRelationID()),MainEntityInstanseID, 
						String.valueOf(levelVO.getId()),style,ids,uif));
			}
			//部门
			else if(entityID==6){
				alist.addAll(this.getDeptTreeViewData(String.valueOf(levelVO.getTreeID()), entityID, 
						String.valueOf(levelVO.getFluctuateRelationID()),MainEntityInstanseID, 
						String.valueOf(levelVO.getId()),style,uif,ids));
			}
			//用户
			else if(entityID==7){
				alist.addAll(this.getUserTreeViewData(String.valueOf(levelVO.getTreeID()), entityID, 
						String.valueOf(levelVO.getFluctuateRelationID()),MainEntityInstanseID, 
						String.valueOf(levelVO.getId()),style,uif,ids));
			}
			//合同
			else if(entityID == 9){
				alist.addAll(this.getContractTreeViewData(String.valueOf(levelVO.getTreeID()), entityID, 
						String.valueOf(levelVO.getFluctuateRelationID()),MainEntityInstanseID, 
						String.valueOf(levelVO.getId()),style,uif,ids));
			}
			//文档
			else if(entityID == 41){
				alist.addAll(this.getDocumentTreeViewData(String.valueOf(levelVO.getTreeID()), entityID, 
						String.valueOf(levelVO.getFluctuateRelationID()),MainEntityInstanseID, 
						String.valueOf(levelVO.getId()),style,uif));
			}
			//预算
			else if(entityID ==45){
				// The budget and fee loaders also receive ids, but as their contractIDs argument.
				alist.addAll(this.getBudgetTreeViewData(String.valueOf(levelVO.getTreeID()), entityID, 
						String.valueOf(levelVO.getFluctuateRelationID()),MainEntityInstanseID, 
						String.valueOf(levelVO.getId()),style,uif,ids));
			}
			//费用
			else if(entityID ==46){
				alist.addAll(this.getFeeTreeViewData(String.valueOf(levelVO.getTreeID()), entityID, 
						String.valueOf(levelVO.getFluctuateRelationID()),MainEntityInstanseID, 
						String.valueOf(levelVO.getId()),style,uif,ids));
			}
			//工作分解
			else if(entityID == 31){
				alist.addAll(this.getWBSTreeViewData(String.valueOf(levelVO.getTreeID()), entityID,
						String.valueOf(levelVO.getFluctuateRelationID()), MainEntityInstanseID,
						String.valueOf(levelVO.getId()), style, uif));
			}
			//阶段
			else if((entityID >=21)&&(entityID <=24)){
				// Any entity ID from 21 to 24 inclusive, e.g. 22, lands here.
				alist.addAll(this.getPhaseTreeViewData4Vocation(String.valueOf(levelVO.getTreeID()), entityID, 
						String.valueOf(levelVO.getFluctuateRelationID()),MainEntityInstanseID, 
						String.valueOf(levelVO.getId()),style,uif));
			}
			//工作项
			else if((entityID ==91)||(entityID ==92)){
				alist.addAll(this.getWorkItemTreeViewData(String.valueOf(levelVO.getTreeID()), entityID, 
						String.valueOf(levelVO.getFluctuateRelationID()),MainEntityInstanseID, 
						String.valueOf(levelVO.getId()),style,uif));
			}
			//其他实体
			else{
				// Any entity ID not matched above, e.g. 50, is loaded through the vocation
				// work-item loader.
				alist.addAll(this.getWorkItemTreeViewData4Vocation(String.valueOf(levelVO.getTreeID()), entityID, 
						String.valueOf(levelVO.getFluctuateRelationID()),MainEntityInstanseID, 
						String.valueOf(levelVO.getId()),style,uif));
			}
		}
		return alist;
	}
	/**
	 * 获取当前实体对应树节点的关联父级实例实体及关联信息
	 * @param RelationID:关联ID
	 * @param EntityID:当前实体
	 * @param entity:父级实体
	 * @param MainEntityInstanseID:父级实例ID
	 * @return HashMap 关联MAP
	 */
	public HashMap<String,Object> getRelationMap(String RelationID,int EntityID,String entity,String MainEntityInstanseID)throws Exception{
		// Every loader except the ID-filtered branches goes through this map, either via a
		// condition builder or by reading its entries directly.
		HashMap<String,Object> map = new HashMap<String,Object>();
		map.put("quickSearch", "");
		map.put("searchCondition", new Hashtable());
		// objectID is stored as an Integer while relationID and rid stay strings; the WBS and
		// work-item loaders convert them back with parseInt or valueOf.
		map.put("objectID", EntityID);
		// isMainEntity runs a query, so each call to this method costs one database round trip.
		map.put("isMainEntity", this.isMainEntity(RelationID,entity));
		map.put("relationID", RelationID);
		map.put("mainEntityInstanseID", MainEntityInstanseID);
		map.put("fromType", "relation");
		map.put("loadmenudata", "1");
		// rid and iid repeat relationID and mainEntityInstanseID; the work-item loaders read "rid"
		// while the WBS loader reads "relationID", so both names must stay.
		map.put("rid", RelationID);
		map.put("iid", MainEntityInstanseID);
		return map;
	}
	
	/**
	 * 判断本级是否为主
	 * @param RelationID 关联ID
	 * @param entity 父实体
	 * @return 父实体作为该关联主实体的记录数
	 * @throws Exception
	 */
	private String isMainEntity(String RelationID,String entity)throws Exception{
		// The initial "1" is always replaced by the query result, so the returned text is the
		// count, e.g. "0" when the parent entity is not the main entity of that relation.
		String isMainEntity = "1";
		// Both IDs pass through toNumericId first; for RelationID "12" and entity "5" the query
		// ends "RELATIONID = 12 AND MENTITYID = 5", and non-numeric input throws before any query
		// runs.
		String sql  = "SELECT COUNT(*) FROM ENTITY_REL_ENTITYRELATION WHERE RELATIONID = " + toNumericId(RelationID) + 
						" AND MENTITYID = " + toNumericId(entity);
		isMainEntity = dbm.executeQueryString(sql);
		return isMainEntity;
	}
	
	/**
	 * 将实例ID转换为数字形式
	 * @param id 实例ID
	 * @return 数字形式的ID
	 */
	private String toNumericId(String id){
		// Trims, parses as a long and prints it back, so " 0042 " becomes "42" and "-3" stays
		// "-3"; empty, blank or non-numeric text throws NumberFormatException, as do values beyond
		// the long range, and null throws on trim.
		return String.valueOf(Long.parseLong(id.trim()));
	}
	
}
