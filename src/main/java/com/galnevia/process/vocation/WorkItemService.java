/*
 * Dispatches work-item commands by action name: each branch reads parameters from the request's
 * data map, calls WorkItemDAO and related helpers, and puts a result map on the response. Entities
 * are split into simple and non-simple kinds, and most branches pick a DAO method or a SQL shape
 * by that split. The list, panel and export branches turn a filter id into a model id and then
 * build raw SQL condition fragments, keyed by a column or prefix, that restrict rows by workflow
 * status, owner, assignee and two role-based ACL joins. The add, update and delete branches also
 * fill an operation record that is stored when the branch ends, and the catch block turns any
 * exception into a failure message. One WorkItemDAO per call carries the row total of its last
 * list query to the code that reads it.
 */
package com.galnevia.process.vocation;

import com.galnevia.bpm.process.WFProductor;
import com.galnevia.bpm.process.vo.StepVO;
import com.galnevia.business.accessctl.EntityComponentManager;
import com.galnevia.business.entity.EntityComponent;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DoEntityFieldMapping;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.GlobalVariable;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.mywork.vo.WorkItemFormVO;
import com.galnevia.process.mywork.vo.WorkItemInfoVO;
import com.galnevia.process.org.bean.DefaultVCComponent;
import com.galnevia.process.org.bean.VCAccessJoinSQL;
import com.galnevia.process.org.bean.VCEntityAccessChecker;
import com.galnevia.process.org.dao.RoleManageDAO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.fileManage.vo.FIleInfoVO;
import com.galnevia.process.system.tools.dao.ObjectOperationRecordProcess;
import com.galnevia.process.system.tools.vo.ObjectOperationRecordVO;
import com.galnevia.process.system.workflow.dao.VariDAO;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workflow.vo.TypeVO;
import com.galnevia.process.system.workitem.SimpleObjectSearchConditionParser;
import com.galnevia.process.system.workitem.WorkItemSearchConditionParser;
import com.galnevia.process.system.workitem.beans.EntityFilterUtils;
import com.galnevia.process.system.workitem.dao.EntityRelationManageDAO;
import com.galnevia.process.system.workitem.vo.EntityFilter;
import com.galnevia.process.treeView.dao.TreeViewRunDAO;
import com.galnevia.process.vocation.bean.WorkItemExportExcel;
import com.galnevia.process.vocation.dao.WorkItemDAO;
import com.galnevia.process.wbs.change.dao.ChangeDAO;
import com.galnevia.process.wbs.project.ProjectIndicator;
import com.galnevia.process.workitem.auth.VocationAccessCtl;
import com.galnevia.process.workitem.auth.WorkitemAccess;
import com.galnevia.process.workitem.auth.WorkitemAccessCtl;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.tools.EntityFilterParser;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemForm;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.process.workitem.vo.WorkitemFormSection;
import com.galnevia.process.workitem.vo.WorkitemView;
import com.galnevia.web.action.UserInfo;
import com.galnevia.workflow.VPStatUserUtil;
import com.galnevia.workflow.vo.StatUserDefVO;
import com.galnevia.workflow.vo.StatUserExecVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;
import java.util.Vector;

import org.apache.commons.collections.MapUtils;
import org.apache.struts.upload.FormFile;

/**
 * Holds no per-request fields of its own; the only field is the static logger, and every query
 * goes through the inherited dbm connection.
 */
public class WorkItemService extends AbstractService {
    private static ILogger log = LoggerManager.getInstance().create(
            WorkItemService.class.getName());

    /**
     * 判断实体是否为简单型。
     * 
     * @param objectId
     * @return true--简单型
     * @throws SQLException
     * @throws Exception
     */
    private boolean isSimpleObject(int objectId) throws SQLException,
            Exception {

    	// Simple and non-simple entities are read and written by different DAO methods (the simple
    	// ones end in 2), so this answer decides both the query method and the access clauses
    	// built throughout service.
    	return EntityUtils.isSimpleObject(objectId);

    }

    /**
     * Returns the same response object on every path inside the try. Failure is reported by
     * setFailFlag(true) plus a message rather than by throwing, because the catch block converts
     * every Exception, including CommandException, into such a response.
     */
    @Override
    public CommandResponse service(Command cmd) throws CommandException {

        // The command must be a CommandRequest; any other Command type fails this cast before any
        // response exists.
        CommandRequest req = (CommandRequest) cmd;
        CommandResponse res = new CommandResponse();
        String actionName = req.getActionName();
        // An absent or empty action name is rejected here, before the user id is parsed or a DAO
        // is built, so such a request never reaches the database.
        if (actionName == null || "".equals(actionName)) {
            log.debug(actionName + "命令不存在");
            res.setRetMsg("此命令不存在");
            res.setFailFlag(true);
            return res;
        }
        
        // This parse sits before the try, so a non-numeric user id propagates as a
        // NumberFormatException to the caller instead of becoming a failure response.
        int userId = Integer.parseInt(req.getUserInfo().getUserID());
        HashMap data = req.getData();
        // Created for every action but filled only by add, update and the non-relation delete
        // branch; the catch block also passes it to the recorder, carrying whatever fields the
        // failing branch had set.
        ObjectOperationRecordVO vo = new ObjectOperationRecordVO();
        ObjectOperationRecordProcess process = new ObjectOperationRecordProcess();
         
        try {
        	// A fresh DAO per call on the inherited dbm; getRowTotal later returns the total of
        	// the most recent list query made on this instance, so it must be read after that
        	// query.
        	WorkItemDAO workItemDAO = new WorkItemDAO(dbm);
        	// Stays 0 for every action except getWorkViewFieldForsimp; the getWorkItemChangeStat
        	// branch returns it as well, so there it is always 0.
        	int displayFlag = 0; 
            if (actionName.equals("getWorkViewField")
            		|| actionName.equals("getWorkViewFieldForsimp")) {
            	
            	if(actionName.equals("getWorkViewFieldForsimp")){
            		// accessCheck throws CommandException when the inherited display level is
            		// below 1; the catch block turns that into a failure response and the view
            		// data is never built.
            		displayFlag = accessCheck(1);
            	}
            	
                int objectId = Integer.parseInt(data.get("objectID").toString());
                WorkitemConfiguration configuration = new WorkitemConfiguration();
                WorkItem workitem = configuration.getWorkitem(objectId);
               
                String viewFilter_CFG = (String) data.get("viewFilter");
                
                boolean fromRelation = false;
            	// loadmenudata must be present, since toString on a missing value throws; only the
            	// string 1 marks the relation context.
            	if("1".equals(data.get("loadmenudata").toString())){
            		fromRelation = true;
            	}                
                
                // The same fromRelation flag is passed to getViewFilterList below, so the chosen
                // view filter and the offered list come from the same set.
                String viewFilter = EntityUtils.getViewFilter(objectId,userId, dbm, viewFilter_CFG, fromRelation, false);
                        
                List fieldList = workitem.getView(viewFilter).getFieldList();

                HashMap map;

                // 用户过滤器列表数据
                UserFilter userFilter = new UserFilter();
                // User filters are stored under the id formed by prefixing 9 to the entity id:
                // objectId 42 gives the string 942 and the key 942. An entity id of nine or more
                // digits makes the prefixed string exceed int range and throw
                // NumberFormatException.
                List userFilters = userFilter.getUserFiltersAll(dbm, userId,
                        Integer.parseInt("9" + objectId)); //$NON-NLS-1$
                String lastFilter = userFilter.getLastFilter(dbm, userId,
                        Integer.parseInt("9" + objectId)); //$NON-NLS-1$

                // The field configuration is returned as fieldConfig so the client can render each
                // column listed in fieldList.
                Hashtable field = workitem.getField();
                
                // 返回数据
                map = new HashMap();
                map.put("fieldList", fieldList);
                map.put("lastFilter", lastFilter);
                map.put("userFilters", userFilters);
                map.put("viewFilterList", EntityUtils.getViewFilterList(objectId, dbm, fromRelation, false));
                map.put("viewFilter", viewFilter);
                map.put("displayFlag", displayFlag);
                map.put("fieldConfig", field);
                map.put("treeViewList", new TreeViewRunDAO(dbm).getTreeViewList4Relation(objectId));
                // objIcon falls back to an empty string when no entity component is registered for
                // this object id.
                EntityComponent entityComp = new EntityComponentManager().getEntity(data.get("objectID").toString());
                map.put("objIcon", entityComp == null ? "" : entityComp.getOpenIcon());
                res.setData(map);

            } 
            else if (actionName.equals("getWorkViewListData")) {

                // Cast without a null check and compared with equals below, so a missing
                // loadmenudata makes this branch fail.
                String loadmenudata = (String) data.get("loadmenudata");
                String fromType = data.get("fromType").toString();
                // Without a tree map the DAO still receives one, holding an empty treeViewID.
                HashMap treeMap = (HashMap) data.get("treeMap");
                if(treeMap==null){
                	treeMap = new HashMap();
                	treeMap.put("treeViewID", "");
                }
                
                // Both flags are unboxed from Boolean, so the client must always send them; a
                // missing one throws NullPointerException and the request fails.
                boolean isHaveCon = (Boolean) data.get("isHaveCon");
                boolean isQuickSearch = (Boolean) data.get("isQuickSearch");
                List workViewListData = new ArrayList();
                int rowTotal = 0;
                StringBuffer entityViewBaseSQL = new StringBuffer();
                // 关联列表信息
                if (loadmenudata.equals("1")) {
                    // In the relation context the whole listing is delegated to
                    // WorkItemServiceForRel, which reads the request itself and supplies its own
                    // row total.
                    WorkItemServiceForRel rel = new WorkItemServiceForRel();
                    workViewListData = rel.getWorkItemListData(req, dbm);
                    rowTotal = rel.getRowTotal();
                }
                // 正常配置对象list信息
                else {

                    String sortName = data.get("sortName").toString();
                    String sortDir = data.get("sortDir").toString();
                    int pageNo = Integer.parseInt(data.get("pageNo")
                            .toString());
                    int pageSize = Integer.parseInt(data.get("pageSize")
                            .toString());
                    int objectId = Integer.parseInt(data.get("objectID")
                            .toString());

                    // 查询条件
                    Hashtable searchCondition = (Hashtable) data
                            .get("searchCondition");
 					// For simple entities a non-blank where2 replaces any objstat condition the
 					// client sent, and a non-blank (owner2 value replaces the (owner condition.
 					// Both overrides run only when searchCondition already has entries; an empty
 					// map is left as it is.
 					if (searchCondition != null && searchCondition.size() != 0) {
						//判断是否通用型
						if (isSimpleObject(objectId)) {
							
							String where2 = (String) data.get("where2");
							if(where2 != null && where2.trim().length() != 0){
								
								searchCondition.remove("objstat");
								searchCondition.put("objstat",data.get("where2"));
								
							}
							
							String owner2 = (String) data.get("(owner2");
							if(owner2 != null && owner2.trim().length() != 0){
								
								searchCondition.remove("(owner");
								searchCondition.put("(owner",data.get("(owner2"));
								
							}
						}
					}
                    
                    // 配置信息
                    WorkItem workitem = new WorkitemConfiguration()
                            .getWorkitem(objectId);
                    String viewFilter_CFG = (String) data.get("viewFilter");
                    String viewFilter = "";
					// A newWork request always uses the view named listview and skips the user's
					// stored view preference.
					if ("newWork".equals(fromType)) {
						viewFilter = "listview";
					} else {
						viewFilter = EntityUtils.getViewFilter(
	                    			objectId, userId, dbm, viewFilter_CFG, false,
	                    			false);
					}
					
                    WorkitemView wv = workitem.getView(viewFilter);
                    Hashtable field = workitem.getField();

                    // The entity id must be set on the view before the sort lookups that follow
                    // read it.
                    wv.setEntityid(objectId);
                    String sortField = EntityUtils.getSortField(wv,
                            sortName);
                    String sortRule = EntityUtils.getSortRule(wv,
                            sortDir);

                    // 用户的过滤器
                    UserFilter filter = new UserFilter();
                    Hashtable extraCondition = new Hashtable();
                    // 根据过滤器条件查询
                    String searchByFilterid = (String) data.get("searchByFilterid");
                    String templetid = "";
                    // searchByFilterid must be a numeric string. parseFilter maps it to a model
                    // id, and a newWork request then overrides that result: 0 for simple entities
                    // and 1 for the rest, whatever filter was sent.
                    int modelID = Integer.parseInt(searchByFilterid);
                    modelID = EntityFilterParser.parseFilter(modelID,objectId);
                    if ("newWork".equals(fromType)) {
						if (isSimpleObject(objectId)) {
							modelID = 0;
						} else {
							modelID = 1;
						}
					}
					boolean isClickSearch = false;
					// The search flag is optional and defaults to false; a user-defined filter
					// below forces it to true.
					if(data.get("search") != null){
						isClickSearch = (Boolean)data.get("search");
					}
					
                    
                    // 处理用户自定义条件
                    if(Integer.parseInt(searchByFilterid) > 1000000){
                    	
                		//获得查询的过滤条件对象
                    	EntityFilter entityFilter = EntityFilterUtils.getFilter(dbm, Integer.parseInt(searchByFilterid), objectId);
                    	
                		if (entityFilter != null) {
							
    						if (isSimpleObject(objectId)) {
    							
								SimpleObjectSearchConditionParser cParser = new SimpleObjectSearchConditionParser(dbm,userId);
								// The simple-entity parser also produces a condition for outer
								// joins, which is handed to the DAO through the data map under
								// outSide4SimpObj.
								searchCondition.putAll(EntityUtils.parseFilterCondition(dbm,userId,entityFilter,cParser));
    							
								data.put("outSide4SimpObj",cParser.cond4Outside());
								
    						} else {
    							
								WorkItemSearchConditionParser cParser = new WorkItemSearchConditionParser(dbm,userId);
								searchCondition.putAll(EntityUtils.parseFilterCondition(dbm,userId,entityFilter,cParser));
    							
								// The non-simple parser's time-stay setting reaches the DAO the
								// same way, under timeStay.
								data.put("timeStay", cParser.getTimeStay());
								
    						}
    					}
                		
                		modelID = -1;
                		isClickSearch = true;
                		
                	}                   
                        
                    
                    // Both entity kinds build two ACL joins: the named-role check is joined on
                    // a.id and the summed-role check on a.departmentid, and each exposes a column
                    // that is positive when the user has access.
                    if (isSimpleObject(objectId)) {
                    	
                    	//简单型
                    	VCEntityAccessChecker vchk = new VCEntityAccessChecker(dbm, objectId, userId);
                    	VCAccessJoinSQL namedRoleSQL = vchk.getNamedRoleCheckJoinSQL(
                    			DefaultVCComponent.getProperty(objectId), "a.id");
                    	VCAccessJoinSQL sumRoleSQL = vchk.getSumRoleCheckJoinSQL(
                        		DefaultVCComponent.getProperty(objectId), "a.departmentid");

                    	// Model 0 excludes statuses whose WORKPROCESS_STAT row has flag 2. For
                    	// objectId 42 the fragment starts with not in (select statid from
                    	// WORKPROCESS_STAT where objectid = 42 and flag = 2), and without a
                    	// projectID it adds and (namedAcl>0 or sumAcl>0).
                    	if(modelID == 0){
                       
                        	String objstatCond = " not in (select statid from WORKPROCESS_STAT where objectid = " +
                        			objectId + " and flag = 2) ";
                        	if (searchCondition.get("projectID") == null) {
                        		objstatCond += " and (";
                        		objstatCond += namedRoleSQL.getAclFieldName() + ">0 ";
                        		objstatCond += " or " + sumRoleSQL.getAclFieldName() + ">0 ";
                        		objstatCond += ")";
                        	}
                        	
                          	// Stored under objstat, so the value begins with the operator and is
                          	// shaped to follow that column name.
                          	extraCondition.put("objstat",objstatCond); 
                        
                    	}else if(modelID == 1){
                    	
                       		// Model 1 is the inverse of model 0: in instead of not in, with the
                       		// same ACL tail when no projectID is given.
                       		String objstatCond = " in (select statid from WORKPROCESS_STAT where objectid = " +
            				objectId + " and flag = 2) ";
                       		if (searchCondition.get("projectID") == null) {
                        		objstatCond += " and (";
                        		objstatCond += namedRoleSQL.getAclFieldName() + ">0 ";
                        		objstatCond += " or " + sumRoleSQL.getAclFieldName() + ">0 ";
                        		objstatCond += ")";
                        	}
                       		
                       		extraCondition.put("objstat",objstatCond);  
                        
                    	}else if(modelID == 2){
                    	
                       		// Model 2 is keyed by owner: the value begins with = 'userId' and then
                       		// chains its own objstat exclusion, so it restricts both owner and
                       		// status under one key.
                       		String objstatCond = " = '" + userId
            				+ "' and " + "objstat not in (select statid from WORKPROCESS_STAT where objectid = " +
            				objectId + " and flag = 2)";
                       		extraCondition.put("owner", objstatCond);
                        
                		}else if (modelID == 3) {

							String objstatCond = " not in (select statid from WORKPROCESS_STAT where objectid = " + objectId
									+ " and flag = 2)";
							// Model 3 checks only the summed-role ACL column, and the condition is
							// not applied in the relation context.
							String condStep1 = objstatCond + " and " + sumRoleSQL.getAclFieldName()+ ">0 ";
							
							if(!"1".equals(loadmenudata)){
					           extraCondition.put("objstat", condStep1);
							}
						} else if (isClickSearch) {

							if (!"1".equals(loadmenudata)) {
								if (searchCondition.get("projectID") == null) {
									// Click search on a simple entity uses the key (111 with a
									// closing parenthesis on the value, so joined they read (111
									// =2 or namedAcl>0 or sumAcl>0 ); it is skipped when a
									// projectID is set or in the relation context.
									String objstatCond = " =" + 2 + " or "
											+ namedRoleSQL.getAclFieldName()
											+ ">0 ";
									String condStep1 = objstatCond
											+ " or "
											+ sumRoleSQL.getAclFieldName()
											+ ">0 ";
									extraCondition.put("(" + 111, condStep1
											+ ")");									
								}
							} 
						}
                        
                    } else {
                    	
                    	//非简单型
                    	VCEntityAccessChecker vchk = new VCEntityAccessChecker(dbm, objectId, userId);
                    	VCAccessJoinSQL namedRoleSQL = vchk.getNamedRoleCheckJoinSQL(
                    			DefaultVCComponent.getProperty(objectId), "a.id");
                    	VCAccessJoinSQL sumRoleSQL = vchk.getSumRoleCheckJoinSQL(
                        		DefaultVCComponent.getProperty(objectId), "a.departmentid");
                    	
                        WorkItem item = new WorkitemConfiguration()
                                .getWorkitem(objectId);

                        // Model 0 uses key 1 so the fragment forms 1 =1 and (owner = '42' or
                        // assignto = '42' or namedAcl>0 or sumAcl>0) for user 42. When a projectID
                        // is given nothing is added for this model.
                        if (modelID == 0) { // 待我处理

							if (searchCondition.get("projectID") == null) {

								String condStep1 = " =" + 1 + " and (";
								condStep1 += "owner = '" + userId + "'";
								condStep1 += " or assignto = '" + userId + "'";
								String condStep2 = condStep1 + " or "
										+ namedRoleSQL.getAclFieldName() + ">0 ";
								String condStep3 = condStep2 + " or "
										+ sumRoleSQL.getAclFieldName() + ">0 ";
								condStep3 += ")";
								extraCondition.put("1", condStep3);
							}

                        } else if (modelID == 1) { // 我经手的

							// Model 1 excludes flag-2 statuses and, without a projectID, also
							// requires the user to be owner, assignee or to pass either ACL check;
							// with a projectID only the status exclusion remains.
							String objstatCond;
							if (searchCondition.get("projectID") == null) {

								String condStep1 = " not in (select statid from WORKPROCESS_STAT where objectid = "+ objectId + " and flag = 2)";
								condStep1 += " and (owner = '" + userId + "'";
								condStep1 += " or assignto = '" + userId + "'";
								condStep1 += " or "+ namedRoleSQL.getAclFieldName() + ">0 ";
								condStep1 += " or "+ sumRoleSQL.getAclFieldName() + ">0 ";
								condStep1 += " )";
								objstatCond = condStep1;

							} else {
								objstatCond = " not in (select statid from WORKPROCESS_STAT where objectid = "+ objectId + " and flag = 2)";
							}
							extraCondition.put("objstat", objstatCond);

						} else if (modelID == 2) {

                            
							// Model 2 mirrors model 1 but keeps only statuses with flag 2 (in
							// instead of not in).
							String objstatCond;
							if (searchCondition.get("projectID") == null) {

	                            String condStep1 = " in (select statid from WORKPROCESS_STAT where objectid = "+ objectId + " and flag = 2)";
	                            condStep1 += " and (owner = '" + userId + "'";
	                            condStep1 += " or assignto = '" + userId + "'";
	                            condStep1 += " or "+ namedRoleSQL.getAclFieldName() + ">0 ";
	                            condStep1 += " or "+ sumRoleSQL.getAclFieldName() + ">0 ";
	                            condStep1 += " )";
	                            objstatCond = condStep1;
	                            
							} else {
								objstatCond = " in (select statid from WORKPROCESS_STAT where objectid = "+ objectId + " and flag = 2)";
							}
                            extraCondition.put("objstat", objstatCond);

                        } else if (modelID == 3) { // 我的草稿处理

							// Model 3 is keyed by owner, limiting rows to those the user owns and
							// excluding flag-2 statuses.
							extraCondition.put("owner", " = '"+ userId +"' and objstat not in (select statid "+
							"from WORKPROCESS_STAT where objectid = "+objectId+" and flag = 2)");

                        } else if (modelID == 4) {

							// Model 4 does the same keyed by assignto, limiting rows to those
							// assigned to the user.
							extraCondition.put("assignto", " = '"+ userId+ "' and objstat not in (select statid "+
									"from WORKPROCESS_STAT where objectid = "+ objectId + " and flag = 2)");
							
						} else if (modelID == 5) { /** 我参与的 */
							
                            // Model 5 requires a row in the entity's record table, named by
                            // appending _rec to the system table name (T becomes T_rec), whose
                            // opuser is the user, plus the usual flag-2 status exclusion.
                            extraCondition.put("1", " = 1 and "
                                    + "exists(select 1 from "
                                    + item.getSysTableName()
                                    + "_rec rec where rec.itemid=a.id and rec.opuser="
                                    + userId+ ")"+ " and objstat not in (select statid "+
                                    "from WORKPROCESS_STAT where objectid = "	+ objectId + " and flag = 2)");
							
						} else if (isClickSearch && !"1".equals(loadmenudata)
								&& searchCondition.get("projectID") == null) {

									// Uses key 11 so the pieces form 11 =11 and (owner or assignto
									// or either ACL); only when isHaveCon is false is the flag-2
									// status exclusion appended.
									String objstatCond = " =" + 11 + " and (";
									objstatCond += "owner = '" + userId + "'";
									objstatCond += " or assignto = '" + userId
											+ "'";
									String condStep1 = objstatCond + " or "
											+ namedRoleSQL.getAclFieldName()
											+ ">0 ";
									
									String condStep2 = condStep1
											+ " or "
											+ sumRoleSQL.getAclFieldName()
											+ ">0 ";
									String condStep3 = condStep2 + ")";
									
									if(!isHaveCon){
										condStep3 += " and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+ objectId + " and flag = 2)";
									}
									
									extraCondition.put("11", condStep3);
						} else if (isQuickSearch) {
							// Quick search writes into searchCondition, not extraCondition, and
							// replaces any objstat the client sent with a condition combining the
							// status exclusion, ownership, assignment, participation in the _rec
							// table and both ACL checks.
							String objstatCond = " not in (select statid from WORKPROCESS_STAT where objectid = "
									+ objectId + " and flag = 2) and (";
							objstatCond += "owner = '" + userId + "'";
							objstatCond += " or assignto = '" + userId + "' or exists(select 1 from " + item.getSysTableName()
									+ "_rec rec where rec.itemid=a.id and rec.opuser="+ userId + ")" + " or  " 
									+ namedRoleSQL.getAclFieldName() + " >0 or "
									+ sumRoleSQL.getAclFieldName() + " >0) " ;
							searchCondition.remove("objstat");
							searchCondition.put("objstat", objstatCond);

						}
                    }
                    //如果是单独新建的视图处理，此时不需要更新用户过滤器
                    if(!"newWork".equals(fromType) && !"workPanelEntityCount".equals(fromType)){                    
	                    // 更新用户过滤器
	                    filter.lastaccessedUserFilter(dbm, userId,
	                            Integer.parseInt("9" + objectId), searchByFilterid);
                    }

                    // 通过workpanel访问
                    String isWorkPanel = "";
                    // isWorkPanel is optional and stays empty when absent.
                    if(data.get("isWorkPanel") != null){
                		isWorkPanel = data.get("isWorkPanel").toString();
                	}
                    
                    // list数据
                    if(isSimpleObject(objectId)){
                    	// workPanelEntityCount requests use the DAO overload that also takes
                    	// fromType; a newWork request from that panel only builds the query text;
                    	// every other request loads a page of rows.
                    	if("workPanelEntityCount".equals(fromType)){
                    		workViewListData = workItemDAO
    	                    .getWorkViewListData2(userId, wv, pageNo,
    	                            pageSize, sortField, sortRule, field,
    	                            searchCondition, extraCondition, data,treeMap,fromType);                        }
                    	else if ("workPanelEntityCount".equals(isWorkPanel)&& "newWork".equals(fromType)) {
                    		// On this path the SQL is returned as entityViewBaseSQL and
                    		// workViewListData stays an empty list.
                    		entityViewBaseSQL = workItemDAO.getWorkViewListData2SQL(userId, wv, pageNo, pageSize, sortField, sortRule, field, searchCondition, extraCondition, data,treeMap);
                    	}
                    	else{
                    		workViewListData = workItemDAO
                             .getWorkViewListData2(userId, wv, pageNo,
                                     pageSize, sortField, sortRule, field,
                                     searchCondition, extraCondition, data,treeMap);
                    	}
                    }
                    else{
                    	if("workPanelEntityCount".equals(fromType)){
                    		workViewListData = workItemDAO
    	                    .getWorkViewListData(userId, wv, pageNo,
    	                            pageSize, sortField, sortRule, field,
    	                            searchCondition, extraCondition, data,treeMap,fromType);
                    	}
                    	else if ("workPanelEntityCount".equals(isWorkPanel)&& "newWork".equals(fromType)) {
                    		entityViewBaseSQL = workItemDAO.getWorkViewListDataSQL(userId, wv, pageNo, pageSize, sortField, sortRule, field, searchCondition, extraCondition, data,treeMap);
                    	}
                    	else{
                    		workViewListData = workItemDAO
    	                    .getWorkViewListData(userId, wv, pageNo,
    	                            pageSize, sortField, sortRule, field,
    	                            searchCondition, extraCondition, data,treeMap);
                    	}
                    }

                    // Read after the list call because the DAO records the total during that
                    // query; on the SQL-only path it returns whatever the DAO holds at that point.
                    rowTotal = workItemDAO.getRowTotal();
                }
                // 返回数据
                HashMap map = new HashMap();
                map.put("workViewListData", workViewListData);
                map.put("rowTotal", rowTotal);
                // An empty StringBuffer is returned on every path except the SQL-only one.
                map.put("entityViewBaseSQL", entityViewBaseSQL);
                if (loadmenudata.equals("1")) {
                    map.put("rowTotal", rowTotal);
                }
                res.setData(map);
                
            } else if(actionName.equals("getWorkViewListData4Panel")){
            	
            	// Returns only a row count for a work panel; no list is built, and paging and
            	// sorting parameters are not read.
            	String fromType = data.get("fromType").toString();
                int rowTotal = 0;

                int objectId = Integer.parseInt(data.get("objectID")
                        .toString());

                // 查询条件
                Hashtable searchCondition = (Hashtable) data
                        .get("searchCondition");
                Hashtable extraCondition = new Hashtable();
                // 根据过滤器条件查询
                String searchByFilterid = (String) data.get("searchByFilterid");
                String templetid = "";
                int modelID = Integer.parseInt(searchByFilterid);
                modelID = EntityFilterParser.parseFilter(modelID,objectId);
                
                // The same newWork override as in the list branch: 0 for simple entities, 1
                // otherwise.
                if ("newWork".equals(fromType)) {
					if (isSimpleObject(objectId)) {
						modelID = 0;
					} else {
						modelID = 1;
					}
				}
                
                // For simple entities only model 0 adds a condition; any other model id counts
                // without extra restrictions.
                if (isSimpleObject(objectId)) {
                	    	
                	//简单型
                	VCEntityAccessChecker vchk = new VCEntityAccessChecker(dbm, objectId, userId);
                	VCAccessJoinSQL namedRoleSQL = vchk.getNamedRoleCheckJoinSQL(
                			DefaultVCComponent.getProperty(objectId), "a.id");
                	VCAccessJoinSQL sumRoleSQL = vchk.getSumRoleCheckJoinSQL(
                    		DefaultVCComponent.getProperty(objectId), "a.departmentid");

                	if(modelID == 0){
                   
                    	String objstatCond = " not in (select statid from WORKPROCESS_STAT where objectid = " +
                    			objectId + " and flag = 2) ";
                    	if (searchCondition.get("projectID") == null) {
                    		objstatCond += " and (";
                    		objstatCond += namedRoleSQL.getAclFieldName() + ">0 ";
                    		objstatCond += " or " + sumRoleSQL.getAclFieldName() + ">0 ";
                    		objstatCond += ")";
                    	}
                    	
                      	extraCondition.put("objstat",objstatCond); 
                    
                	}
                } else {
                	
                	//非简单型
                	VCEntityAccessChecker vchk = new VCEntityAccessChecker(dbm, objectId, userId);
                	VCAccessJoinSQL namedRoleSQL = vchk.getNamedRoleCheckJoinSQL(
                			DefaultVCComponent.getProperty(objectId), "a.id");
                	VCAccessJoinSQL sumRoleSQL = vchk.getSumRoleCheckJoinSQL(
                    		DefaultVCComponent.getProperty(objectId), "a.departmentid");
                	
                    WorkItem item = new WorkitemConfiguration()
                            .getWorkitem(objectId);

                    // For non-simple entities models 1, 3, 4 and 5 build the same fragments as the
                    // list branch; models 0 and 2 add nothing here.
                    if (modelID == 1) { // 我经手的

						String objstatCond;
						if (searchCondition.get("projectID") == null) {

							String condStep1 = " not in (select statid from WORKPROCESS_STAT where objectid = "+ objectId + " and flag = 2)";
							condStep1 += " and (owner = '" + userId + "'";
							condStep1 += " or assignto = '" + userId + "'";
							condStep1 += " or "+ namedRoleSQL.getAclFieldName() + ">0 ";
							condStep1 += " or "+ sumRoleSQL.getAclFieldName() + ">0 ";
							condStep1 += " )";
							objstatCond = condStep1;

						} else {
							objstatCond = " not in (select statid from WORKPROCESS_STAT where objectid = "+ objectId + " and flag = 2)";
						}
						extraCondition.put("objstat", objstatCond);

					}  else if (modelID == 3) { // 我的草稿处理

						extraCondition.put("owner", " = '"+ userId +"' and objstat not in (select statid "+
						"from WORKPROCESS_STAT where objectid = "+objectId+" and flag = 2)");

                    } else if (modelID == 4) {

						extraCondition.put("assignto", " = '"+ userId+ "' and objstat not in (select statid "+
								"from WORKPROCESS_STAT where objectid = "+ objectId + " and flag = 2)");
						
					} else if (modelID == 5) { /** 我参与的 */
						
                        extraCondition.put("1", " = 1 and "
                                + "exists(select 1 from "
                                + item.getSysTableName()
                                + "_rec rec where rec.itemid=a.id and rec.opuser="
                                + userId+ ")"+ " and objstat not in (select statid "+
                                "from WORKPROCESS_STAT where objectid = "	+ objectId + " and flag = 2)");
						
					}
                }

                // 通过workpanel访问
                String isWorkPanel = "";
                if(data.get("isWorkPanel") != null){
            		isWorkPanel = data.get("isWorkPanel").toString();
            	}                    

                // The count methods receive only the user, entity, extra conditions and fromType,
                // so client search conditions do not affect the panel count.
                if(isSimpleObject(objectId)){
                	rowTotal = workItemDAO.getWorkViewListData24Panel(userId,objectId,extraCondition,fromType);
                }
                else{
                	rowTotal = workItemDAO.getWorkViewListData4Panel(userId,objectId,extraCondition,fromType);
                }
                // 返回数据
                HashMap map = new HashMap();
                map.put("rowTotal", rowTotal);
                res.setData(map);
                
                
            } else if (actionName.equals("exportWorkViewListExcel")) {

                // Must be present, as in the list branch; only 1 delegates the export to
                // WorkItemServiceForRel, which writes the file and returns its name.
                String loadmenudata = (String) data.get("loadmenudata");
                String fileName = "";
                // 关联列表信息
                if (loadmenudata.equals("1")) {
                    WorkItemServiceForRel rel = new WorkItemServiceForRel();
                    fileName = rel.getWorkItemListDataForExcel(req, dbm);
                }
                // 正常配置对象list信息
                else {

                    String sortName = data.get("sortName").toString();
                    String sortDir = data.get("sortDir").toString();
                    int objectId = Integer.parseInt(data.get("objectID")
                            .toString());

                    // 查询条件
                    Hashtable searchCondition = (Hashtable) data
                            .get("searchCondition");
                    
                    // The same where2 and (owner2 overrides as in the list branch, under the same
                    // rule that an empty condition map is left untouched.
                    if(searchCondition != null && searchCondition.size() != 0){
                        //判断是否通用型
                        if(isSimpleObject(objectId)){
                    		
                    		String where2 = (String) data.get("where2");
                    		if(where2 != null && where2.trim().length() != 0){
                        		
                        		searchCondition.remove("objstat");
                        		searchCondition.put("objstat",data.get("where2"));
                        		
                        	}
                        	
                    		String owner2 = (String) data.get("(owner2");
                        	if(owner2 != null && owner2.trim().length() != 0){
                        		
                        		searchCondition.remove("(owner");
                        		searchCondition.put("(owner",data.get("(owner2"));
                        		
                        	}
                    	}
                    }
                    
                    // 配置信息
                    WorkItem workitem = new WorkitemConfiguration()
                            .getWorkitem(objectId);
                    String viewFilter_CFG = (String) data.get("viewFilter");
                    // Export always resolves the stored view filter, with no newWork shortcut and
                    // with the relation flag off.
                    String viewFilter = EntityUtils.getViewFilter(
                			objectId, userId, dbm, viewFilter_CFG, false,
                			false);
                    WorkitemView wv = workitem.getView(viewFilter);
                    Hashtable field = workitem.getField();

                    wv.setEntityid(objectId);
                    String sortField = EntityUtils.getSortField(wv,
                            sortName);
                    String sortRule = EntityUtils.getSortRule(wv,
                            sortDir);

                    // 用户的过滤器
                    UserFilter filter = new UserFilter();
                    // 根据过滤器条件查询
                    String searchByFilterid = (String) data.get("searchByFilterid");
                    String templetid = "";
                    int modelID = Integer.parseInt(searchByFilterid);
                    modelID = EntityFilterParser.parseFilter(modelID,objectId);
                    // The export request must also send isHaveCon and isQuickSearch, since both
                    // are unboxed without a null check.
                    boolean isHaveCon = (Boolean) data.get("isHaveCon");
					boolean isQuickSearch = (Boolean) data.get("isQuickSearch");
					boolean isClickSearch = false;
					if(data.get("search") != null){
						isClickSearch = (Boolean)data.get("search");
					}
					
					// 处理用户自定义条件
                    if(Integer.parseInt(searchByFilterid) > 1000000){
                    	
                		//获得查询的过滤条件对象
                    	EntityFilter entityFilter = EntityFilterUtils.getFilter(dbm, Integer.parseInt(searchByFilterid), objectId);
                    	
                		if (entityFilter != null) {
							
    						if (isSimpleObject(objectId)) {
    							
								SimpleObjectSearchConditionParser cParser = new SimpleObjectSearchConditionParser(dbm,userId);
								searchCondition.putAll(EntityUtils.parseFilterCondition(dbm,userId,entityFilter,cParser));
    							
								data.put("outSide4SimpObj",cParser.cond4Outside());
								
    						} else {
    							
								WorkItemSearchConditionParser cParser = new WorkItemSearchConditionParser(dbm,userId);
								searchCondition.putAll(EntityUtils.parseFilterCondition(dbm,userId,entityFilter,cParser));
								data.put("timeStay", cParser.getTimeStay());
								
    						}
    					}
                		modelID = -1;
                		isClickSearch = true;
                	}        
                    
                    // Every access fragment here goes into searchCondition, since the export DAO
                    // overloads take no separate extra-condition map; the keys and values match
                    // those of the list branch.
                    if (isSimpleObject(objectId)) {
                    	
                    	//简单型
                    	VCEntityAccessChecker vchk = new VCEntityAccessChecker(dbm, objectId, userId);
                    	VCAccessJoinSQL namedRoleSQL = vchk.getNamedRoleCheckJoinSQL(
                    			DefaultVCComponent.getProperty(objectId), "a.id");
                    	VCAccessJoinSQL sumRoleSQL = vchk.getSumRoleCheckJoinSQL(
                        		DefaultVCComponent.getProperty(objectId), "a.departmentid");
                        	 
                    	if(modelID == 0){
                    		String objstatCond = " not in (select statid from WORKPROCESS_STAT where objectid = " +
                			objectId + " and flag = 2) ";
	                		if (searchCondition.get("projectID") == null) {
	                    		objstatCond += " and (";
	                    		objstatCond += namedRoleSQL.getAclFieldName() + ">0 ";
	                    		objstatCond += " or " + sumRoleSQL.getAclFieldName() + ">0 ";
	                    		objstatCond += ")";
	                    	}
                    		searchCondition.put("objstat", objstatCond);
                    	}else if(modelID == 1){
                       		String objstatCond = " in (select statid from WORKPROCESS_STAT where objectid = " +
            				objectId + " and flag = 2) ";
                       		if (searchCondition.get("projectID") == null) {
                        		objstatCond += " and (";
                        		objstatCond += namedRoleSQL.getAclFieldName() + ">0 ";
                        		objstatCond += " or " + sumRoleSQL.getAclFieldName() + ">0 ";
                        		objstatCond += ")";
                        	}
                       		searchCondition.put("objstat", objstatCond); 
                        
                    	}else if(modelID == 2){
                       		String objstatCond = " = '" + userId
                    		+ "' and " + "objstat not in (select statid from WORKPROCESS_STAT where objectid = " +
                    		objectId + " and flag = 2)";
                       		searchCondition.put("owner", objstatCond);
                       		
                		}else if (modelID == 3) {

							String objstatCond = " not in (select statid from WORKPROCESS_STAT where objectid = " + objectId
									+ " and flag = 2)";
							String condStep1 = objstatCond + " and " + sumRoleSQL.getAclFieldName()+ ">0 ";
							
							if(!"1".equals(loadmenudata)){
								searchCondition.put("objstat", condStep1);
							}
							
						} 
                    	else if (isClickSearch) {

							if (!"1".equals(loadmenudata)) {
								if (searchCondition.get("projectID") == null) {
									String objstatCond = " =" + 2 + " or "
											+ namedRoleSQL.getAclFieldName()
											+ ">0 ";
									String condStep1 = objstatCond
											+ " or "
											+ sumRoleSQL.getAclFieldName()
											+ ">0 ";
									searchCondition.put("(" + 111, condStep1
											+ ")");									
								}
							} 
						}
                        
                    } else {
                    	
                    	//非简单型
                    	VCEntityAccessChecker vchk = new VCEntityAccessChecker(dbm, objectId, userId);
                    	VCAccessJoinSQL namedRoleSQL = vchk.getNamedRoleCheckJoinSQL(
                    			DefaultVCComponent.getProperty(objectId), "a.id");
                    	VCAccessJoinSQL sumRoleSQL = vchk.getSumRoleCheckJoinSQL(
                        		DefaultVCComponent.getProperty(objectId), "a.departmentid");
                    	
                        WorkItem item = new WorkitemConfiguration()
                                .getWorkitem(objectId);
                        WorkItemDAO.isWorkItemMgr(dbm,objectId,userId);

						if (modelID == 0) { // 待我处理

							if (searchCondition.get("projectID") == null) {

								String condStep1 = " =" + 1 + " and (";
								condStep1 += "owner = '" + userId + "'";
								condStep1 += " or assignto = '" + userId + "'";
								String condStep2 = condStep1 + " or "
										+ namedRoleSQL.getAclFieldName() + ">0 ";
								String condStep3 = condStep2 + " or "
										+ sumRoleSQL.getAclFieldName() + ">0 ";
								condStep3 += ")";
								searchCondition.put("1", condStep3);
							}

						} else if (modelID == 1) { // 我经手的

							String objstatCond;
							if (searchCondition.get("projectID") == null) {

								String condStep1 = " not in (select statid from WORKPROCESS_STAT where objectid = "+ objectId + " and flag = 2)";
								condStep1 += " and (owner = '" + userId + "'";
								condStep1 += " or assignto = '" + userId + "'";
								condStep1 += " or "+ namedRoleSQL.getAclFieldName() + ">0 ";
								condStep1 += " or "+ sumRoleSQL.getAclFieldName() + ">0 ";
								condStep1 += " )";
								objstatCond = condStep1;

							} else {
								objstatCond = " not in (select statid from WORKPROCESS_STAT where objectid = "+ objectId + " and flag = 2)";
							}
							searchCondition.put("objstat", objstatCond);

						} else if (modelID == 2) { // 待我经手的

							String objstatCond;
							if (searchCondition.get("projectID") == null) {

								String condStep1 = " in (select statid from WORKPROCESS_STAT where objectid = "+ objectId + " and flag = 2)";
								condStep1 += " and (owner = '" + userId + "'";
								condStep1 += " or assignto = '" + userId + "'";
								condStep1 += " or " + namedRoleSQL.getAclFieldName() + ">0 ";
								condStep1 += " or "+ sumRoleSQL.getAclFieldName() + ">0 ";
								condStep1 += " )";
								objstatCond = condStep1;

							} else {
								objstatCond = " in (select statid from WORKPROCESS_STAT where objectid = "+ objectId + " and flag = 2)";
							}
							searchCondition.put("objstat", objstatCond);

						} else if (modelID == 3) { // 我的草稿处理

							searchCondition.put("owner", " = '" + userId + "'"
									+ " and " + "objstat not in (select statid "
									+ "from WORKPROCESS_STAT where objectid = "
									+ objectId + " and flag = 2)");

						} else if (modelID == 4) {

							searchCondition.put("assignto", " = '" + userId
									+ "'" + " and "
									+ "objstat not in (select statid "
									+ "from WORKPROCESS_STAT where objectid = "
									+ objectId + " and flag = 2)");
							
						} else if (modelID == 5) { /** 我参与的 */

							searchCondition.put("1", " = 1 and "	+ //$NON-NLS-1$
									"exists(select 1 from "	+
									item.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser="+ userId + ")" + " and " +
										"objstat not in (select statid "+
										"from WORKPROCESS_STAT where objectid = "+ objectId + " and flag = 2)");
							
						} else if (isClickSearch && !"1".equals(loadmenudata)
								&& searchCondition.get("projectID") == null) {

									String objstatCond = " =" + 11 + " and (";
									objstatCond += "owner = '" + userId + "'";
									objstatCond += " or assignto = '" + userId
											+ "'";
									String condStep1 = objstatCond + " or "
											+ namedRoleSQL.getAclFieldName()
											+ ">0 ";
									
									String condStep2 = condStep1
											+ " or "
											+ sumRoleSQL.getAclFieldName()
											+ ">0 ";
									String condStep3 = condStep2 + ")";
									
									if(!isHaveCon){
										condStep3 += " and objstat not in (select statid from WORKPROCESS_STAT where objectid = "+ objectId + " and flag = 2)";
									}
									
									searchCondition.put("11", condStep3);
						} else if (isQuickSearch) {
							String objstatCond = " not in (select statid from WORKPROCESS_STAT where objectid = "
									+ objectId + " and flag = 2) and (";
							objstatCond += "owner = '" + userId + "'";
							objstatCond += " or assignto = '" + userId + "' or exists(select 1 from " + item.getSysTableName()
									+ "_rec rec where rec.itemid=a.id and rec.opuser="+ userId + ")" + " or  " 
									+ namedRoleSQL.getAclFieldName() + " >0 or "
									+ sumRoleSQL.getAclFieldName() + " >0) " ;
							searchCondition.remove("objstat");
							searchCondition.put("objstat", objstatCond);

						}
                    }
                    // The export calls have no page number or size, so the file holds every row
                    // the conditions select.
                    ArrayList wl = new ArrayList();


					if (isSimpleObject(objectId)) {
						wl = workItemDAO.getWorkViewListData2(userId, wv,
								sortField, sortRule, field, searchCondition,
								data);
					} else {
						wl = workItemDAO.getWorkViewListData(userId, wv,
								sortField, sortRule, field, searchCondition,
								data);
					}

					// Backslashes become forward slashes before the subfolder is added: a root of
					// C:\app gives C:/app/download/workItem. The pattern is a regex, so the four
					// escaped backslashes match a single one.
					String filePath = GlobalVariable.realRootPath
							.concat("/download");
					filePath = filePath.replaceAll("\\\\", "/");
					filePath = filePath + "/workItem";

					// The exporter writes the file under filePath and returns its name, which is
					// the only value sent back.
					fileName = new WorkItemExportExcel().exportExcel(wl,
							filePath, workitem, viewFilter);
                    
                }
                HashMap map = new HashMap();
                map.put("fileName", fileName);
                res.setData(map);

            } 
        
            else if (actionName.equals("getWorkItem")) {

					// Both ids must be numeric; workItemID 0 means a new, unsaved item.
					int objectId = Integer.parseInt(data.get("objectID")
							.toString());
					int workItemId = Integer.parseInt(data.get("workItemID")
							.toString());

					WorkItem workitem = new WorkitemConfiguration()
							.getWorkitem(objectId);
					Hashtable field = workitem.getField();
					WorkitemForm form = null;

					Hashtable temp = new Hashtable();
					VPStatUserUtil statUserUtil = new VPStatUserUtil(
							dbm, userId);

					// 根据对象ID,状态ID获取工作项状态信息,进而得到当前workitem状态信息
					if (workItemId == 0) {
						form = workitem.getForm("newform");
					} else {
						String stateId = workItemDAO.getWorkItemStat(
								objectId, workItemId);
						workitem.getStatForm(stateId);
						form = workitem.getForm(workitem.getStatForm(
								stateId).getName());
					}

					WorkitemForm workitemform = new WorkitemForm();
					// 非简单型实体
					if (!isSimpleObject(objectId)) {
						workitemform = workItemDAO.getWorkItemData(objectId,
								workItemId, form, field);
					}
					// 简单型实体
					else {
						workitemform = workItemDAO.getWorkItemData2(objectId,
								workItemId, form, field);
					}
					// 状态和类型信息
					WorkFlowDAO workFlowDAO = new WorkFlowDAO();
					ArrayList statlist = workFlowDAO.getStatuslist(
							dbm, String.valueOf(objectId));
					ArrayList typelist = workFlowDAO.getTypelist(
							dbm, String.valueOf(objectId));
					// 权限信息
					com.galnevia.process.workitem.auth.WorkitemAccess ac = VocationAccessCtl
							.getWorkitemInfo(dbm, userId, workItemId, objectId,
									Integer.parseInt(data.get("displayFlag").toString()));
					
					Hashtable statUserCfg = new Hashtable();
					Hashtable statCfg = new Hashtable();
					// 获取配置状态
					int defaultStatId = 0;
					// The default status is taken from the first type returned for the entity;
					// with no types it stays 0.
					if (typelist.size() > 0) {
						defaultStatId = ((TypeVO)typelist.get(0)).getDefaultstatid();
					}
					
					// Builds one entry per status, keyed by the status id as a string, each
					// holding the status user setting and, for init user type 1, that user's name;
					// the entry for the default status is also kept as the initial status setting.
					for (int i = 0; i < statlist.size(); i++) {
						StatusVO stat = (StatusVO)statlist.get(i);
						StatUserDefVO statUserCfgobj = statUserUtil.getStatUser(objectId, stat.getStatid());
						Hashtable statCfgTemp = new Hashtable();
						statCfgTemp.put("statCfg", statUserCfgobj);

						if (statUserCfgobj.getInitusertype() == 1) {
							String userName = "";
							// The name is looked up by the configured init user id so the client
							// can show the preset handler without another request.
							userName = dbm.executeQueryString("select username from org_userinfo where userid = " + 
									statUserCfgobj.getInituserid());
							statCfgTemp.put("statCfgUserName", userName);
						}

						if (stat.getStatid() == defaultStatId) {
							statCfg = statCfgTemp;
						}

						statUserCfg.put(String.valueOf(stat.getStatid()), statCfgTemp);
					}
					// 系统角色
					List roles = new ArrayList();
					Vector accesses = new Vector();
					// Only simple entities return roles (named-role type 0) and per-item role
					// access; for other entities both are sent empty.
					if (isSimpleObject(objectId)) {
						// Formed by string concatenation: objectId 42 gives 4201.
						String roletaskid = objectId + "" + "01";
                        roles = new RoleManageDAO().getEntitiesRoleInNamedType(dbm, objectId, 
                                new int[]{0});
						accesses = workItemDAO.getSimpobjRoleAccess(dbm, objectId,
								workItemId);
					}

					// 返回数据
					HashMap map = new HashMap();
					
					// 设定状态
					if (statCfg == null || statCfg.size() == 0) {
						throw new Exception("状态和类别必须配置，请联系管理员检查状态和类别是否已经配置！");
					}

					// In the relation context the form is rebuilt from the related entity through
					// field mapping, replacing the values loaded from the DAO above; eid, iid,
					// relationid and isMainEntity must then be present.
					boolean fromRelation = "1".equals(data
							.get("loadmenudata").toString());
					if (fromRelation) {
						String eid = data.get("eid").toString();
						String iid = data.get("iid").toString();
						String relationid = data.get("relationid")
								.toString();
						String isMainEntity = data.get("isMainEntity")
								.toString();
						DoEntityFieldMapping entityFieldMapping = new DoEntityFieldMapping();
						workitemform = entityFieldMapping.getEntityFieldMappingForm(
								form, dbm, field, "" + objectId, eid,
								relationid, iid, isMainEntity); 
					}

					map.put("access", ac);
					map.put("statlist", statlist);
					map.put("typelist", typelist);
					map.put("workItemData", workitemform);
					map.put("fieldConfig", field);
					map.put("statCfgList", statUserCfg);
					map.put("initStatCfg", statCfg);
					map.put("roleVector", roles);
					map.put("simpobjRoleVector", accesses);

					// Extra information about the related simple object is sent only in the
					// relation context, using the same eid, iid and relationid.
					if (fromRelation) {
						map.put("simpobj",EntityUtils.getSimpobjInfo(data.get("eid")
								.toString(), data.get("iid").toString(), data
								.get("relationid").toString(), dbm));

					}
					res.setData(map);
					
				} else if (actionName.equals("getPreviewForm")) {

					int objectId = Integer.parseInt(data.get("objectID")
							.toString());
					String formName = data.get("formName").toString();

					// Previews read the configuration through getPreviewWorkitem with the
					// connection, and return the named form without any item data.
					WorkItem workitem = new WorkitemConfiguration()
							.getPreviewWorkitem(dbm, objectId);
					Hashtable field = workitem.getField();
					WorkitemForm form = workitem.getForm(formName);
					HashMap map = new HashMap();
					map.put("workItemData", form);
					map.put("fieldConfig", field);

					res.setData(map);
				}

				else if (actionName.equals("getWorkItemChangeStat")
						|| actionName.startsWith("getWorkItemChangeStatForsimp")) { // 具有状态节点列表
					int objectId = Integer.parseInt(data.get("objectID")
							.toString());
					int workItemId = Integer.parseInt(data.get("workItemID")
							.toString());

					WorkItem workitem = new WorkitemConfiguration()
							.getWorkitem(objectId);

					// 表头特例起始表单，要求对象类别、对象分配人存在
					if (workItemId == 0) {
						if (!workItemDAO.getFormType(objectId, "objtype",
								workitem.hisver)) {
							throw new Exception(
									"表单中至少需要配置预定义字段中的[类别]属性");
						}
						if (!isSimpleObject(objectId)) {
							if (!workItemDAO.getFormType(objectId, "assignto",
									workitem.hisver)) {
								throw new Exception(
										"表单中至少需要配置预定义字段中的[分配给]属性");
							}
						}
					} else {
						// An existing item must have a readable status and a form bound to that
						// status, or the request fails before the transition list is read.
						String statId = workItemDAO.getWorkItemStat(
								objectId, workItemId);
						if (statId == null)
							throw new Exception("没有获取到当前对象的状态");
						if (workitem.getStatForm(statId) == null)
							throw new Exception("当前对象的状态缺少对应的表单");
					}
					List changeStat = workItemDAO.getChangeStat(objectId,
							workItemId);

					// 流程渠道下按当前用户所在步骤取访问级别
					int accessFlag = 0;
					// channel must be present; any non-empty value starts the access level at 2,
					// and a positive flowid then replaces it with the level configured for the
					// user's current steps.
					if (data.get("channel").toString().length() > 0) {
						accessFlag = 2;
						if (data.get("flowid") != null
								&& data.get("flowid").toString().length() > 0
								&& Integer.parseInt(data.get("flowid")
										.toString()) > 0) {
							int wfid = Integer.parseInt(data.get("flowid")
									.toString());
							List stepList = new WFProductor(String.valueOf(userId),dbm).getMySteps(userId,wfid);
							StringBuffer sb = new StringBuffer();
							// The list starts with -1 so the IN clause is never empty: steps 7 and
							// 9 give -1,7,9, and a user with no steps gives just -1.
							sb.append("-1");
							for(StepVO stepvo:(List<StepVO>)stepList){
								sb.append(",").append(stepvo.stepid);
							}
							int workflowid =dbm.executeQueryInt("select flowid from obj_wf_info where wfid="+wfid);
							// nvl turns a missing maximum into 0, so a user with no configured
							// step access gets level 0 rather than keeping 2.
							int flags = dbm.executeQueryInt("select nvl(max(flag),0) from cfg_wfstep_access where flowid="
													+workflowid+ "  and stepid in (" +sb.toString() + ")");
							accessFlag =flags;
						}
					}

					WorkitemAccess ac = VocationAccessCtl
							.getWorkitemInfo(dbm, userId, workItemId, objectId,
									accessFlag);

					// 返回数据
					HashMap map = new HashMap();
					map.put("access", ac);
					// The detail level is also returned as a string under property.
					map.put("property", String.valueOf(ac.getDetailLevel()));
					map.put("statList", changeStat);
					map.put("displayFlag", displayFlag);

					res.setData(map);
				} else if (actionName.equals("addWorkItem")) {

					WorkItemFormVO workItemForm = (WorkItemFormVO) data
							.get("workItemForm");
					List fileList = (List) data.get("fileList");

					// The entity id and operator are recorded now; the instance id list is filled
					// only after the insert creates the id.
					vo.setEntityID(workItemForm.getEntityID());
					List objIntanceList = new ArrayList();
					vo.setEntityInstanceID(objIntanceList);
					vo.setOprIP(req.getUserInfo().getIPAddr());
					vo.setOprType(26);
					vo.setOprUser(Integer.parseInt(req.getUserInfo()
							.getUserID()));

					int workItemid = 0;
					// Both insert methods return the new item id, which every later step in this
					// branch needs.
					if (isSimpleObject(workItemForm.getEntityID())) {
						workItemid = workItemDAO.addWorkItem2(workItemForm,
								userId, fileList);
					} else {
						workItemid = workItemDAO.addWorkItem(workItemForm,
								userId, fileList);
					}

					objIntanceList.add(workItemid);
					vo.setEntityInstanceID(objIntanceList);

					// 邮件、消息通知负责人
					if (EntityUtils.isWorkitemObject(workItemForm.getEntityID())) {
						String toUsers = "";
						String toUsersName = "0";
						// An empty assignto targets the creator, so the self-check below
						// suppresses the message; 0 blanks the name, which also suppresses it; any
						// other value looks up that user's name and notifies when it is not the
						// creator.
						if (workItemForm.getAssignto().equals("")) {
							toUsers = String.valueOf(userId);
							toUsersName = workItemDAO.getUserName(dbm, toUsers);

						} else if (workItemForm.getAssignto().equals("0")) {// 不发消息不发邮件
							toUsersName = "";
							toUsers = "0";
						} else {
							toUsersName = workItemDAO.getUserName(dbm,
									workItemForm.getAssignto());
							toUsers = workItemForm.getAssignto();
						}
						if (toUsersName.length() > 0 && !toUsers.equals(String.valueOf(userId))) {// 分配给自己的不发邮件和消息
							workItemDAO.sendMailAndMsg(
											dbm,
											userId,
											req.getUserInfo().getUserName(),
											toUsersName,
											String.valueOf(workItemForm.getEntityID()),
											String.valueOf(workItemid),
											toUsers);
						}
					}

					// In the relation context the new item is linked to the parent instance given
					// by mentityid and mentityinstid through the relation id.
					if ("1".equals(data.get("loadmenudata").toString())) {
						String entityid = data.get("mentityid").toString();
						String entityinstid = data.get("mentityinstid").toString();
						String relationid = data.get("relationid").toString();
						EntityRelationManageDAO irDAO = new EntityRelationManageDAO();
						irDAO.addIR(dbm, Integer.valueOf(relationid), Integer
								.valueOf(entityid), Integer.valueOf(entityinstid),
								workItemid);
					}

					// Only entity 92 publishes through ProjectIndicator, with 8 as the second
					// argument, after the insert.
					if(workItemForm.getEntityID() == 92){
						ProjectIndicator projectIndicator = new ProjectIndicator(dbm);
						projectIndicator.publish(workItemid,8);
					}
					
					// 返回数据
					HashMap map = new HashMap();
					map.put("workItemID", workItemid);
					res.setData(map);
					// The operation record is stored after the response data is set, on the same
					// connection as the insert.
					process.doProcess(dbm,vo,res);

				} else if (actionName.equals("uptWorkItem")) {

					WorkItemFormVO workItemForm = (WorkItemFormVO) data
							.get("workItemForm");
					List fileList = (List) data.get("fileList");

					vo.setEntityID(workItemForm.getEntityID());
					// 该实例为对象
					List objIntanceList = new ArrayList();
					// The updated item's id is known up front, so the instance list is complete
					// before the update runs.
					objIntanceList.add(workItemForm.getWorkItemID());
					vo.setEntityInstanceID(objIntanceList);
					vo.setOprIP(req.getUserInfo().getIPAddr());
					vo.setOprType(27);
					vo.setOprUser(Integer.parseInt(req.getUserInfo()
							.getUserID()));

					workItemDAO.uptWorkItem(workItemForm, userId, fileList);

					// As in addWorkItem, entity 92 publishes through ProjectIndicator after the
					// update.
					if(workItemForm.getEntityID() == 92){
						ProjectIndicator projectIndicator = new ProjectIndicator(dbm);
						projectIndicator.publish(workItemForm.getWorkItemID(),8);
					}
					
					// 返回数据
					HashMap map = new HashMap();
					map.put("workItemID", String.valueOf(workItemForm
							.getWorkItemID()));

					res.setData(map);
					process.doProcess(dbm,vo,res);
				} else if (actionName.equals("addWorkItemRemark")) {

					WorkItemFormVO workItemForm = (WorkItemFormVO) data
							.get("workItemForm");
					// The DAO returns the remark statements rather than running them; they are
					// executed together here as one batch.
					List sqlList = workItemDAO.addWorkItemRemark(workItemForm);
					dbm.executeBatch(sqlList);

					HashMap map = new HashMap();
					res.setData(map);
				} else if (actionName.equals("uptWorkItemRemark")) {

					WorkItemFormVO workItemForm = (WorkItemFormVO) data
							.get("workItemForm");
					
					workItemDAO.uptWorkItemRemark(workItemForm, userId);
					HashMap map = new HashMap();
					res.setData(map);
				} else if (actionName.equals("uptWorkItemStat")) {

					int objectId = Integer.parseInt(data.get("objectID")
							.toString());
					int workItemId = Integer.parseInt(data.get("workItemID")
							.toString());
					int toStatId = Integer.parseInt(data.get("statID")
							.toString());
					int toUserId = Integer.parseInt(data.get("userID")
							.toString());
					String assignMemo = data.get("remark").toString();
					String changeStats = data.get("opName")
							.toString();
					// variID is optional and defaults to 0 before it is parsed.
					String variID_ = data.get("variID") == null ? "0" : data
							.get("variID").toString();
					int variID = Integer.parseInt(variID_);
					String userName = req.getUserInfo().getUserName();

					// The status change is written first, so the custom function that follows runs
					// against the item in its new status.
					workItemDAO.uptWorkItemStat(objectId, workItemId, toStatId,
							userId, userName, toUserId, assignMemo, changeStats);

					// variDAO
					VariDAO variDAO = new VariDAO(dbm);
					// 开始处理实时自定义功能
					variDAO.executeCustomFunction(objectId, workItemId, variID,
							userId);

					HashMap map = new HashMap();
					res.setData(map);
				} else if (actionName.equals("getWorkItemStatData")) {

					int objectId = Integer.parseInt(data.get("objectID")
							.toString());
					int workItemId = Integer.parseInt(data.get("workItemID")
							.toString());
					int statId = Integer.parseInt(data.get("statID").toString());

					WorkItem workitem = new WorkitemConfiguration()
							.getWorkitem(objectId);

					// The item's current status is read, while the name and handler setting
					// returned below belong to the requested target status.
					String stateID = workItemDAO.getWorkItemStat(objectId,
							workItemId);
					workitem.getStatForm(stateID);

					String statName = workItemDAO.getStatName(objectId, statId);
					UserInfo userInfo = workItemDAO.getStatUserInfo(objectId,
							workItemId, statId);
					VPStatUserUtil statUserUtil = new VPStatUserUtil(dbm, userId);
					StatUserDefVO statCfgobj = statUserUtil.getStatUser(
							objectId, statId);
					Hashtable statCfg = new Hashtable();
					statCfg.put("statCfg", statCfgobj);
					// su is 1 when a handler is already recorded for this item at the target
					// status; otherwise it is 0, and the handler falls back to the configured init
					// user (type 1) or to empty values.
					if (!userInfo.getUserID().equals("")) {
						statCfg.put("statCfgUserID", userInfo.getUserID());
						statCfg.put("statCfgUserName", userInfo.getUserName());
						statCfg.put("su", "1");
					} else {
						if (statCfgobj.getInitusertype() == 1) {
							String userName = "";
							userName = dbm
									.executeQueryString("select username from org_userinfo where userid = "
											+ statCfgobj.getInituserid());
							statCfg.put("statCfgUserID", String.valueOf(statCfgobj.getInituserid()));
							statCfg.put("statCfgUserName", userName);
							statCfg.put("su", "0");
						} else {
							statCfg.put("statCfgUserID", "");
							statCfg.put("statCfgUserName", "");
							statCfg.put("su", "0");

						}
					}

					// 返回数据
					HashMap map = new HashMap();
					map.put("statName", statName);
					map.put("statCfg", statCfg);

					res.setData(map);
				} else if (actionName.equals("delWorkItem")) {

					int objectId = Integer.parseInt(data.get("objectID")
							.toString());
					List workItemIdList = (List) data.get("workItemIDList");
					
					// In the relation context only the links between the parent instance and each
					// listed item are removed, and the items themselves remain; otherwise the
					// items are deleted and the deletion is recorded.
					if("1".equals(data.get("loadmenudata").toString())){
						String entityid = data.get("entityid").toString();
						String entityinstid = data.get("entityinstid").toString();
						String relationid = data.get("relationid").toString();
						EntityRelationManageDAO irDAO = new EntityRelationManageDAO();
						for(int i = 0; i < workItemIdList.size(); i++){
							irDAO.delIRs(dbm, Integer.valueOf(relationid), Integer
									.valueOf(entityid), Integer.valueOf(entityinstid),
									workItemIdList.get(i).toString());
						}
					}
					else{
						vo.setEntityID(objectId);
						vo.setEntityInstanceID(workItemIdList);
						vo.setOprIP(req.getUserInfo().getIPAddr());
						vo.setOprType(28);
						vo.setOprUser(Integer.parseInt(req.getUserInfo()
								.getUserID()));
						
						workItemDAO.delWorkItem(String.valueOf(objectId),
								workItemIdList, userId);
	
						process.doProcess(dbm,vo,res);
					}
					// 返回数据
					HashMap map = new HashMap();
					res.setData(map);

				} else if (actionName.equals("getSearchWorkItem")) {

					int objectId = Integer.parseInt(data.get("objectID")
							.toString());

					WorkItem workitem = new WorkitemConfiguration()
							.getWorkitem(objectId);
					Hashtable field = workitem.getField();
					WorkitemForm form = workitem.getForm("searchform");

					// Every field of every section on the search form is reset to an empty string,
					// so the form is always sent blank whatever the configuration holds.
					List sections = form.getSections();
					for (int i = 0; i < sections.size(); i++) {
						WorkitemFormSection section = (WorkitemFormSection) sections
								.get(i);

						List fields = section.getFieldList();
						for (int j = 0; j < fields.size(); j++) {
							WorkitemFormField obj = (WorkitemFormField) fields.get(j);
							obj.setValue("");
						}
					}

					// 状态和类型信息
					WorkFlowDAO workFlowDAO = new WorkFlowDAO();
					ArrayList statlist = workFlowDAO.getStatuslist(
							dbm, String.valueOf(objectId));
					ArrayList typelist = workFlowDAO.getTypelist(
							dbm, String.valueOf(objectId));

					// 返回数据
					HashMap map = new HashMap();
					map.put("statlist", statlist);
					map.put("typelist", typelist);
					map.put("workItemData", form);
					map.put("fieldConfig", field);

					res.setData(map);

				} else if (actionName.equals("getWorkItemFile")) {

					int objectId = Integer.parseInt(data.get("objectID")
							.toString());
					int workItemId = Integer.parseInt(data.get("workItemID")
							.toString());

					String sortName = data.get("sortName").toString();
					String sortDir = data.get("sortDir").toString();
					int pageNo = Integer.parseInt(data.get("pageNo").toString());
					int pageSize = Integer.parseInt(data.get("pageSize")
							.toString());

					// Paging and sorting are passed to the DAO, and the row total is read from it
					// afterwards, as in the list branch.
					List fileInfoList = workItemDAO.getWorkItemFile(objectId,
							workItemId, pageNo, pageSize, sortName, sortDir);

					// 返回数据
					HashMap map = new HashMap();
					map.put("fileList", fileInfoList);
					map.put("rowTotal", workItemDAO.getRowTotal());

					res.setData(map);

				} else if (actionName.equals("uploadWorkItemFile")) {

					int objectId = Integer.parseInt(data.get("objectID")
							.toString());
					int workItemId = Integer.parseInt(data.get("workItemID")
							.toString());
					FIleInfoVO fileInfo = (FIleInfoVO) data.get("fileInfo");
					FormFile file = (FormFile) data.get("upload");
					String savePath = data.get("systemPath").toString();

					// Names longer than 255 characters end the request with a failure before
					// anything is saved; a null name passes this check.
					if (fileInfo.getOriginalFileName() != null
							&& fileInfo.getOriginalFileName().length() > 255) {
						res.setRetMsg("该文件名过长,不能上传");
						res.setFailFlag(true);
						return res;
					}

					workItemDAO.addWorkItemFile(objectId, workItemId, fileInfo,
							file, savePath);

					// 返回数据
					HashMap map = new HashMap();
					res.setData(map);

				} else if (actionName.equals("delWorkItemFile")) {

					int objectId = Integer.parseInt(data.get("objectID")
							.toString());
					int workItemId = Integer.parseInt(data.get("workItemID")
							.toString());
					List fileInfoIDList = (List) data.get("fileInfoIDList");

					workItemDAO.delWorkItemFile(objectId, workItemId,
							fileInfoIDList);

					// 返回数据
					HashMap map = new HashMap();

					res.setData(map);

				} else if (actionName.equals("getWorkItemAccess") || actionName.startsWith("getWorkItemAccessForsimp")) {

					int objectId = Integer.parseInt(data.get("objectID")
							.toString());
					String prjId = data.get("projectID").toString();
					// workItemID may be missing and defaults to 0 through MapUtils, but projectID
					// must be present because toString is called on it.
					int workItemId = MapUtils.getInteger(data,"workItemID",Integer.valueOf(0));

					WorkitemAccess ac = VocationAccessCtl
							.getWorkitemInfo(dbm, userId,workItemId, objectId,0);

					// 返回数据
					HashMap map = new HashMap();
					map.put("access", ac);
					// The detail level of the computed access is returned as displayFlag for the
					// client to pass back on later calls.
					map.put("displayFlag", ac.getDetailLevel());
					res.setData(map);

				} else if (actionName.equals("getTsAccess")) { 

					int objectId = Integer.parseInt(data.get("objectID")
							.toString());
					String prjId = data.get("projectID").toString();
					String workItemId = data.get("workItemID").toString();

					// No access check runs here: a fresh WorkitemAccess is returned with property
					// fixed at 2, though projectID and workItemID must still be present.
					WorkitemAccess ac = new WorkitemAccess();

					// 返回数据
					HashMap map = new HashMap();
					map.put("access", ac);
					map.put("property", 2);
					res.setData(map);

				} else if (actionName.equals("getTransformInfo")) {

					ChangeDAO changeDAO = new ChangeDAO(dbm);
					int objectId = Integer.parseInt(data.get("objectID")
							.toString());
					int workItemId = Integer.parseInt(data.get("workItemID")
							.toString());
					
					WorkItemInfoVO workItemInfo = new WorkItemInfoVO();

					// Entity ids from 500 up to 999 use getWorkItemInfo3 before the simple check
					// is made, so 750 takes this path even if it is a simple entity.
					if(objectId >= 500 && objectId < 1000){
						workItemInfo = workItemDAO.getWorkItemInfo3(objectId, workItemId);
					}
					else if(isSimpleObject(objectId)){
						workItemInfo = workItemDAO.getWorkItemInfo2(objectId, workItemId);
					}
					else{
						workItemInfo = workItemDAO.getWorkItemInfo(objectId, workItemId);
					}

					List originalList = changeDAO.getTransformList(String
							.valueOf(workItemId), String.valueOf(objectId));
					HashMap plan = changeDAO.getPlanworkload(String.valueOf(workItemId), String
							.valueOf(objectId));
					
					// A single system-wide flag from cfg_system is returned as a string beside the
					// transform list and planned workload.
					int convertflag = dbm.executeQueryInt("select convertflag from cfg_system");

					// 状态信息
					WorkFlowDAO workFlowDAO = new WorkFlowDAO();
					ArrayList statlist = workFlowDAO.getStatuslist(
							dbm, String.valueOf(objectId));

					// 返回数据
					HashMap map = new HashMap();
					map.put("originalList", originalList);
					map.put("convertflag",String.valueOf(convertflag));
					map.put("workItemInfo", workItemInfo);
					map.put("plan",plan);
					map.put("statlist", statlist);

					res.setData(map);

				} else if (actionName.equals("getWorkItemInfo")) {

					int objectId = Integer.parseInt(data.get("objectID")
							.toString());
					int workItemId = Integer.parseInt(data.get("workItemID")
							.toString());
					
					WorkItemInfoVO workItemInfo = new WorkItemInfoVO();

					// The same three-way choice as getTransformInfo: the 500 to 999 range first,
					// then simple, then non-simple.
					if(objectId >= 500 && objectId < 1000){
						workItemInfo = workItemDAO.getWorkItemInfo3(objectId, workItemId);
					}
					else if(isSimpleObject(objectId)){
						workItemInfo = workItemDAO.getWorkItemInfo2(objectId, workItemId);
					}
					else{
						workItemInfo = workItemDAO.getWorkItemInfo(objectId, workItemId);
					}

					// 返回数据
					HashMap map = new HashMap();
					map.put("workItemInfo", workItemInfo);

					res.setData(map);

				} else if (actionName.equals("delWorkItemTransform")) {

					ArrayList delList = (ArrayList) data.get("delList");

					ChangeDAO changeDAO = new ChangeDAO(dbm);
					changeDAO.delTransformInfo(delList);

					HashMap map = new HashMap();

					res.setData(map);

				} else if (actionName.equals("getAssigntoInfo")) {

					VPStatUserUtil statUserUtil = new VPStatUserUtil(dbm, userId);
					// 实体
					int objectId = Integer.parseInt(data.get("objectID")
							.toString());
					int workItemId = Integer.parseInt(data.get("workItemID")
							.toString());
					// 状态对应的分配人
					int statId = dbm
							.executeQueryInt("select objstat from workitem_"
									+ objectId + " where id = " + workItemId);

					StatUserDefVO statCfgobj = statUserUtil.getStatUser(
							objectId, statId);
					Hashtable statCfg = new Hashtable();
					statCfg.put("statCfg", statCfgobj);
					// The init user name is filled only for init user type 1; any other type sends
					// an empty name.
					if (statCfgobj.getInitusertype() == 1) {
						String userName = "";
						userName = dbm.executeQueryString(
								"select username from org_userinfo where userid = " + 
								statCfgobj.getInituserid());
						statCfg.put("statCfgUserName", userName);
					} else {
						statCfg.put("statCfgUserName", "");
					}
					// 返回数据
					HashMap map = new HashMap();
					map.put("statCfg", statCfg);

					res.setData(map);
				} else if (actionName.equals("getStatUserList")) {

					int objectId = Integer.parseInt(data.get("objectID")
							.toString());
					int objtype = Integer.parseInt(data.get("objtype")
							.toString());

					// The statuses allowed for the type are compared as strings, so each status id
					// is converted with String.valueOf before contains is called.
					List stats = workItemDAO.getStatListByType(objectId, objtype);
					String defaultStartStatId = workItemDAO.getStatByType(objectId,
							String.valueOf(objtype));

					VPStatUserUtil statUserUtil = new VPStatUserUtil(dbm, userId);

					// 该实体对应的状态分配人
					List statUserExecs = new ArrayList(0);

					List sqlList = statUserUtil.getStatSetUserList(objectId);

					// 提取该实体在本状态的人信息
					for (int i = 0; i < sqlList.size(); i++) {

						StatUserExecVO statUserExec = (StatUserExecVO) sqlList
								.get(i);

						// 启动状态不显示，因为不可修改
						if (!defaultStartStatId.equals(String
								.valueOf(statUserExec.getStatid()))
								&& stats.contains(String.valueOf(statUserExec
										.getStatid()))) {
							// 如果不是默认分配人去用户表中查询他的姓名
							if (statUserExec.getSeltype() == StatUserExecVO.SELTYPE_UNSEL
									&& statUserExec.getUserid() != 0) {
								String userName = "";
								userName = dbm
										.executeQueryString("select username from org_userinfo where userid = "
												+ statUserExec.getUserid());
								statUserExec.setUsername(userName);

							}
							statUserExecs.add(statUserExec);
						}
					}

					// 返回数据

					HashMap map = new HashMap();
					map.put("statUserList", statUserExecs);
					res.setData(map);
				} else if (actionName.equals("getAssignToList")) {

					// 实体
					String objectId = data.get("objectID").toString();
					String workItemId = data.get("workItemID").toString();
					String retVal = "";

					retVal = workItemDAO.getAssignList(dbm, objectId, workItemId);
					// 返回数据
					HashMap map = new HashMap();
					map.put("returnVal", retVal);
					res.setData(map);

				} else if (actionName.equals("sendMsgAndMail")) {

					// Missing values default to empty strings instead of throwing.
					String checkedVal = data.get("checkedVal") == null ? "" : data
							.get("checkedVal").toString();
					String objectId = data.get("objectID") == null ? "" : data
							.get("objectID").toString();
					String workItemId = data.get("workItemID") == null ? "" : data
							.get("workItemID").toString();
					String assignTo_ID = data.get("assignName") == null ? "" : data
							.get("assignName").toString();
					String userName = req.getUserInfo().getUserName();

					// The check short-circuits, so an empty checkedVal sends nothing and objectId
					// is never parsed; with a non-empty checkedVal an empty objectId throws
					// NumberFormatException and the request fails.
					if (!"".equals(checkedVal)
							&& EntityUtils.isWorkitemObject(Integer
									.parseInt(objectId))) {
						workItemDAO.sendMailAndMsg(dbm, userId, userName,assignTo_ID,
								objectId, workItemId, checkedVal);
					}

					HashMap map = new HashMap();
					res.setData(map);
					
				}

				else {
					// An action name that matches no branch is reported as unknown with the same
					// message as a missing one.
					res.setRetMsg("此命令不存在");
					res.setFailFlag(true);
				}
            
        } catch (Exception ex) {
            // The stack trace is printed and the exception message becomes the response message,
            // so a null message leaves the message null.
            ex.printStackTrace();
            // A message containing the Oracle error code ORA-00904 (invalid identifier) is
            // replaced by a fixed notice asking that the related entity's new features be
            // published.
            if(ex.getMessage() != null && ex.getMessage().indexOf("java.sql.SQLException: ORA-00904") != -1){
            	res.setRetMsg("请确保您所关联的实体新特性已经发布！");
            }
            else{
            	res.setRetMsg(ex.getMessage());
            }
            res.setFailFlag(true);
            // The operation record is handed to the recorder on failure too, carrying only the
            // fields the failing branch had set before the exception.
            process.doProcess(dbm,vo,res);
        } 
        
        return res;
    }

    /**
     * Chooses among WorkitemAccessCtl calls by which ids are empty strings; both ids must be
     * non-null, and a non-empty id must be numeric.
     */
    private WorkitemAccess getAccess(DBManager dbm, int objectId,
            String projectID, String workitemID, int userID) throws Exception {

        WorkitemAccess ac = null;

        try {
            // With no item id, no project gives the info check with item -1 and a project gives
            // the list check for that project; with an item id, the project form of the info check
            // passes the extra argument project.
            if (workitemID.equals("")) {
                if (projectID.equals("")) {
                    ac = WorkitemAccessCtl.getWorkitemInfo(dbm, userID, -1,
                            objectId);
                } else {
                    ac = WorkitemAccessCtl.getWorkitemList(dbm, userID,
                            Integer.parseInt(projectID), objectId);
                }
            } else {
                if (projectID.equals("")) {
                    ac = WorkitemAccessCtl.getWorkitemInfo(dbm, userID, Integer
                            .parseInt(workitemID), objectId);
                } else {
                    ac = WorkitemAccessCtl.getWorkitemInfo(dbm, userID, Integer
                            .parseInt(workitemID), objectId, "project");
                }
            }
        } catch (Exception ex) {
            // The exception is rethrown unchanged, so callers see the same failure as
            // WorkitemAccessCtl raised.
            throw ex;
        }

        return ac;
    }

    /**
     * The key is boxed to an Integer before lookup, so a map keyed by strings never matches; a
     * missing key yields the string 0.
     */
    private String getAccess(Map param, int key) {
        if (param.get(key) == null)
            return "0";
        else
            return param.get(key).toString();
    }
    
    /**
     * Compares the display level from the inherited getDisplayFlag with the required minimum and
     * returns that level when it is high enough: with method 1, level 0 throws and level 2 returns
     * 2.
     */
    private int accessCheck(int method) throws CommandException {
		int displayFlag = getDisplayFlag();
		if (displayFlag < method) {
			throw new CommandException("没有足够的权限！");
		}
		return displayFlag;
	}

}
