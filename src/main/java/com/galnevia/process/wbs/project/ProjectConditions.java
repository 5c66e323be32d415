/*
 * Builds SQL where-clause fragments for listing project objects from the request's data map.
 * getProjectConForRel is the entry point: it rebinds the connection and request, then combines the
 * quick-search status exclusion, the relation restriction and the saved-filter clause into the
 * inner condition. The accumulated searchCondition table becomes the outer condition. The filter
 * builder may merge parsed conditions into that shared table, so it has to run before
 * getSearchCondition reads it. Non-empty fragments built in this class begin with " and " so they
 * can follow an existing where clause.
 */
package com.galnevia.process.wbs.project;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityRelationMappingUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.workitem.beans.EntityFilterUtils;
import com.galnevia.process.system.workitem.vo.EntityFilter;
import com.galnevia.process.wbs.project.bean.ProjectGroupConditionParser;
import com.galnevia.process.wbs.project.dao.ProjectObjectDAO;

import java.sql.SQLException;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Vector;

public class ProjectConditions {
	private DBManager dbm = null;
	private CommandRequest commandRequest = null;
	private ProjectObjectDAO ppdao = new ProjectObjectDAO();
	/**
	 * Request parameter map that every builder reads its inputs from, so it must be set by the
	 * constructor or by getProjectConForRel before any builder runs.
	 */
	private HashMap data = null;
	public ProjectConditions(DBManager dbm,CommandRequest commandRequest){
		this.dbm = dbm;
		this.commandRequest = commandRequest;
		data = commandRequest.getData();
	}
	
	
	public HashMap getProjectConForRel(DBManager dbm,CommandRequest commandRequest)throws SQLException,Exception{
		HashMap conditions = new HashMap();
		this.dbm = dbm;
		this.commandRequest = commandRequest;
		data = commandRequest.getData();
	    StringBuffer inside = new StringBuffer("");
	    StringBuffer outside = new StringBuffer("");
	    inside.append(getQuickSearchCondition());
	    inside.append(getRelationCondition());
	    // Runs before getSearchCondition because a type-2 filter returns no SQL and adds its
	    // conditions to searchCondition instead.
	    inside.append(getFilterCondition());
	    outside.append(getSearchCondition());
	    conditions.put("whereForInside",inside );
	    conditions.put("whereForOutside",outside);
	    return conditions;
	}
	
	public String getFilterCondition()throws Exception{
		UserFilter filter = new UserFilter();
		// Both ids are parsed before the null-filter check, so a non-numeric objectID fails even
		// when no filter is requested.
		int objectId = Integer.parseInt(data.get("objectID").toString());
		int usId = Integer.parseInt(commandRequest.getUserInfo().getUserID());
		String filterId = (String)data.get("searchByFilterid");
		if(filterId == null){
		    return "";
		}
		if(filterId != null && !filterId.equals("ralationobject")){
			// "search" and "quicksearch" become -1, which skips the saved-filter lookup and goes
			// straight to parseFilter; "ralationobject" reaches parseFilter unchanged.
			if(filterId.equals("search") || filterId.equals("quicksearch")){
			    filterId="-1";
			}
			if(Integer.parseInt(filterId) > 0){
				//更改用户过滤器关系，最近接入优先。
				filter.lastaccessedUserFilter(dbm,usId,1,filterId);
				Hashtable searchCondition = (Hashtable)(this.data.get("searchCondition"));
				EntityFilter entityFilter = null;
				//运行动态过滤器
				entityFilter = EntityFilterUtils.getFilter(dbm, Integer.parseInt(filterId), objectId);
				// System type 2 filters are parsed into key/condition pairs and merged into
				// searchCondition, so they surface in the outer clause.
				if(entityFilter != null &&  entityFilter.getSysType() == 2 ){
					
					Hashtable filterConHash = EntityUtils.parseFilterCondition(dbm, usId, entityFilter,new  ProjectGroupConditionParser(dbm,usId));
					searchCondition.putAll(filterConHash);
					return  "" ;
				} 
			}
		}
		return ppdao.parseFilter(dbm, usId, filterId);
	}
	
	//获取实体关系特性条件
	 public String getRelationCondition() throws Exception{
		
	   	    int objectId = Integer.parseInt(data.get("objectID").toString());
	   	    String isMainEntity = data.get("isMainEntity").toString();
			String relationId = data.get("relationID").toString();
			String mainEntityInstancId = data.get("mainEntityInstanseID").toString();
			String subEntialRelationSQL="";
			
			Vector vt = null;
			// Only relation-sourced requests with a non-blank relation id and mapping rows get a
			// restriction; all other paths return an empty string.
			if ("relation".equals((String)data.get("fromType"))){
				if (relationId != null && relationId.trim().length() !=0){
					vt = EntityRelationMappingUtil.getRelationInfo(dbm, relationId);
					if(vt!=null&&vt.size()!=0){
						// Round-trips the id through Long, e.g. " 0042" becomes "42"; a
						// non-numeric id throws here.
						mainEntityInstancId = String.valueOf(Long.parseLong(mainEntityInstancId.trim()));
						if("1".equals(((Hashtable)vt.get(0)).get("relationType".toUpperCase()).toString())){
							String ralationPropertyName = ppdao.getRalationPropertyName(relationId, dbm);
							if(ralationPropertyName!=null&&ralationPropertyName.trim().length()!=0){
								if ("0".equals(isMainEntity)){
									subEntialRelationSQL = " and " +EntityRelationMappingUtil.getRelationEntitySQL(dbm,relationId,mainEntityInstancId,String.valueOf(objectId),ralationPropertyName);
								}else {//确认实体新特性是否已经发布并且属性是正确的。
									try{
										// Probes the property column on pj_field for objectId 1
										// and on pjgrp_field otherwise; any failure becomes an
										// exception asking to confirm the entity's new property
										// was republished.
										if(objectId == 1)
										   dbm.executeQueryString("select "+ralationPropertyName+" from pj_field");
										else
										   dbm.executeQueryString("select "+ralationPropertyName+" from pjgrp_field");
									}catch(Exception e){
										throw new Exception("确认实体新特性是否已经重新发布");
									}
	                                if(ralationPropertyName!=null&&ralationPropertyName.trim().length()!=0){
	                                    // For example, property rel_pj and id 42 give " and
	                                    // pjf.rel_pj=42".
	                                    subEntialRelationSQL = " and pjf."+ralationPropertyName.trim() + "="+ mainEntityInstancId;
	                                }
								}
							}
						}else{
							// Relation types other than 1 delegate to the main-entity relation SQL
							// and pass isMainEntity through.
							subEntialRelationSQL = " and " +EntityRelationMappingUtil.getMainEntityRelationIDSql(dbm,relationId,mainEntityInstancId,""+objectId,isMainEntity);
						}
					}
				}
			}
			return subEntialRelationSQL;	
	    }
	//获取主条件
	 public String getQuickSearchCondition()throws SQLException,Exception{
		String quickSearch = this.data.get("quickSearch").toString();
	    String whereCon = "";
    	
	    String td = "-1";
		// Seeding the list with -1 keeps the IN list non-empty when no status matches; for
		// example, status ids 5 and 9 give "-1,5,9".
		Vector tv = dbm.executeQueryVector3("select statid from  workprocess_stat ps where ps.flag=2 and ps.objectid in (0,1,4) and delflag = 0 ");
		for(int i=0;i<tv.size();i++){
			Hashtable ht = (Hashtable)tv.get(i);
			td += ","+ht.get("STATID").toString();
		}
		
		// The status query runs on every call, but its result is used only when quickSearch equals
		// "quickSearch".
		if("quickSearch".equals(quickSearch)){
			whereCon +=	" and pj.currentstatus not in ("+td+")";
		}
		
		return whereCon;
	 }
	
	 public String getSearchCondition()throws Exception{
		 StringBuffer searCon =new StringBuffer("");
		 this.makeSearchCondition((Hashtable)this.data.get("searchCondition"), searCon);
		 return searCon.toString();
	 }
	 
	 	private void makeSearchCondition(Hashtable searchCondition,StringBuffer strBuffer)throws Exception {
			try {
				Enumeration properties = searchCondition.keys();
				while(properties.hasMoreElements()){
					String propertyName = properties.nextElement().toString();
					// The value is appended directly after the key, so it must carry its own
					// operator, e.g. key pjf.name with value ='x' gives " and pjf.name='x'". Terms
					// follow Hashtable key order, which is not fixed.
					strBuffer.append(" and "+propertyName+searchCondition.get(propertyName).toString());
				}
			} catch (Exception e) {
				throw e;
			}
	 	}
}
