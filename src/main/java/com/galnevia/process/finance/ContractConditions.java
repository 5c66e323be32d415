/*
 * Builds the SQL "and ..." fragments that narrow a contract list query. Each fragment comes from
 * one source: a chosen filter, the user's role rights (allowed departments and individually
 * granted contract ids), a relation to another entity's instance, the closed-state setting, or
 * free search conditions. The fields dbm, commandRequest, data and dao are shared by every builder
 * method, and the two public entry points reassign some of them before use. getFilterCondition can
 * merge entries into the request's searchCondition table, so it must run before any code that
 * reads that table.
 */
package com.galnevia.process.finance;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil1;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.business.utils.EntityRelationMappingUtil;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.finance.bean.ContractSearchConditionParserForRelation;
import com.galnevia.process.finance.dao.ContractDAO;
import com.galnevia.process.share.UserFilter;
import com.galnevia.process.system.workflow.dao.WorkFlowDAO;
import com.galnevia.process.system.workflow.vo.StatusVO;
import com.galnevia.process.system.workitem.beans.EntityFilterUtils;
import com.galnevia.process.system.workitem.vo.EntityFilter;
import com.galnevia.workflow.util.VPWorkFlowAct;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Date;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class ContractConditions {
    
	/**
	 * Database access used for all direct queries and passed on to the DAOs and utility calls;
	 * replaced by each public entry point.
	 */
	private DBManager dbm = null;

	/**
	 * Source of the request data and of the current user's id, which getFilterCondition and
	 * getUserRoleCondition parse as an int.
	 */
	private CommandRequest commandRequest = null;

	/**
	 * Created once in the constructor, so it keeps the DBManager given there even after an entry
	 * point assigns a new dbm.
	 */
	private ContractDAO dao = null;
    
	/**
	 * Request parameter map; holds searchCondition (a Hashtable of column to operator-and-value
	 * text) plus the relation and filter keys.
	 */
	private HashMap data = null;

    /**
     * Captures the request map and creates the contract DAO; the entry points below can still
     * rebind dbm, commandRequest and data.
     */
    public ContractConditions(DBManager dbm,
            CommandRequest commandRequest) {
        this.dbm = dbm;
        this.commandRequest = commandRequest;
        this.data = commandRequest.getData();
        this.dao = new ContractDAO(dbm);
    }
    
    /**
     * Combines the filter, role and relation fragments into the inside clause, and turns every
     * searchCondition entry into the outside clause. The result map holds StringBuffers under
     * whereForInside and whereForOutside.
     */
    public HashMap getContractConForRel(DBManager dbm,
            CommandRequest commandRequest) throws SQLException, Exception {
        HashMap conditions = new HashMap();
        this.dbm = dbm;
        this.commandRequest = commandRequest;
        this.data = commandRequest.getData();;
        
        StringBuffer whereForInside  = new StringBuffer("");				// 内主体
        StringBuffer whereForOutside = new StringBuffer("");				// 外主体

        // Filter first: for saved filters getFilterCondition merges their parsed conditions into
        // searchCondition, and those entries are then emitted by the loop below.
        whereForInside.append(getFilterCondition());						// 过滤器条件..
        whereForInside.append(getUserRoleCondition());                    // 用户角色条件..
        whereForInside.append(getRelationCondition());						// 关系列表条件..

        // searchCondition must be present in the request data, or keys() fails with a
        // NullPointerException; an empty table leaves the outside clause empty.
        Hashtable searchCondition = (Hashtable)data.get("searchCondition");
        Enumeration st = searchCondition.keys();
        while(st.hasMoreElements()){
            String key = st.nextElement().toString();
            // Each value must carry its own operator, e.g. key amount with value "> 100" appends "
            // and amount > 100".
            whereForOutside.append(" and " + key + " " +searchCondition.get(key).toString());
        }
        
        conditions.put("whereForInside",whereForInside);   // 内主体查询 条件
        conditions.put("whereForOutside",whereForOutside); // 外主体查询 条件
        
        return conditions;
    }
    
    /**
     * 生成关联实体列表的内、外主体查询条件
     * @param dbm
     * @param pty
     * @param data
     * @return 包含 whereForInside 和 whereForOutside 的条件
     * @throws SQLException
     * @throws Exception
     */
    public HashMap getContractConForRelationEntity(DBManager dbm,HashMap pty,HashMap data) throws SQLException, Exception {
        
        // Unlike getContractConForRel, this path takes the user id and fieldName from pty instead
        // of the command request, and it never touches commandRequest.
        HashMap conditions = new HashMap();
        this.dbm =dbm;
        this.data=data;
        StringBuffer whereForInside  = new StringBuffer("");				// 内主体
        StringBuffer whereForOutside = new StringBuffer("");				// 外主体
        
        // Closed-state restriction first, then the role restriction for the user named in pty,
        // whose "userid" entry must be non-null.
        whereForInside.append(getIsCloseStateCondition(pty));
        
        whereForInside.append(getConByUserRole(pty.get("userid").toString()));
       
        Hashtable searchCondition = (Hashtable)this.data.get("searchCondition");
        try {
            Enumeration st = searchCondition.keys();
            while(st.hasMoreElements()){
               String key = st.nextElement().toString();
               // Only the owner column goes to the outside clause; every other key, e.g.
               // "finstatus" with "= 3", is appended to the inside clause.
               if(("owner").equals(key)){
                   whereForOutside.append(" and owner " + searchCondition.get(key).toString());
               }else{
                   whereForInside.append(" and " + key + " " +searchCondition.get(key).toString());
               }
            }    
        } catch (Exception e) {
            throw e;
        }
        conditions.put("whereForInside",whereForInside);// 内主体 条件
        conditions.put("whereForOutside",whereForOutside);// 外主体 条件
        
        return conditions;
    }
    
    /**
     * 根据用户角色显示合同的条件
     * @param userid
     * @return
     * @throws Exception
     */
    private String getConByUserRole(String userid) throws Exception {
    	//获取用户的权限级别
    	ContractDAO dao = new ContractDAO(dbm);
    	StringBuffer conditions = new StringBuffer();
    	// Collects the contracts granted to this user one by one; the quote doubling keeps a user
    	// id such as o'b inside the string literal.
    	Vector vt = dbm.executeQueryVector3("select contractid from fin_contractaccess where userid='" + userid.replace("'", "''") +"'");
    	List contractIDList = new ArrayList();
    	Hashtable ht = null;
    	for(int i=0;i<vt.size();i++){
    		ht = (Hashtable)vt.get(i);
    		contractIDList.add(ht.get("CONTRACTID"));
    	}
    	
    	int roleRight = dao.getRoleRight(dbm,userid);
    	String contractIDs = "";
    	// Joins the granted ids with commas, e.g. rows 12 and 15 give "12,15".
    	for(int i=0;i<contractIDList.size();i++){
    		if(contractIDs.equals("")){
    			contractIDs = contractIDList.get(i).toString();
    		}else{
    			contractIDs = contractIDs + "," +contractIDList.get(i).toString();
    		}
    	}
    	// With no grants the list becomes "0", so the IN condition built from it is never empty.
    	if(contractIDs.equals("")){
    		contractIDs = "0";
    	}
    	String contractSQL = new SQLUtils().convertInStatement("CONTRACTID",contractIDs);
    	List tmpList = dao.getAccessDeptList(dbm,userid);
    	StringBuffer temp = new StringBuffer();
    	temp.append("0");
    	// The department list always starts with "0" and then adds each accessible department,
    	// e.g. departments 4 and 7 give "0,4,7".
    	if (tmpList != null && tmpList.size() > 0) {
			for (int k = 0; k < tmpList.size(); k++) {
				temp.append(",");
				temp.append(tmpList.get(k).toString());
			}
		}
    	String deptList = new SQLUtils().convertInStatement("departmentID",temp.toString());
    	//条件的组合
    	if (roleRight == 0) {/* 无权限，不显示任何合同 */
    		 // Role right 0 yields a clause that matches nothing, 1 limits to departments, 2 to
    		 // granted contracts, and 3 to either. Any other value leaves the buffer empty, so no
    		 // role restriction is added.
    		 return  " and 1=2 ";
    	}else if (roleRight == 1) {/* 部门级，看本部门所有合同 */
    		conditions.append(" and " + deptList);
		}else if (roleRight == 2) {/* 个人级，看本人的和授权的合同 */
			conditions.append(" and " + contractSQL);
		}else if (roleRight == 3) {/* 看本部门合同或授权的合同 */
			conditions.append(" and (" + deptList + " or " + contractSQL + ")");
		}
    	
    	return conditions.toString();
    }
    
    /**
     * 根据 “是否关闭状态” 显示关闭状态合同
     * @param ra
     * @return
     */
    public  String getIsCloseStateCondition(HashMap ra) {
        // Entries in ra other than fieldName are not read here; any failure is printed and
        // rethrown unchecked.
        String condition	= "";
        WorkFlowDAO dao = new WorkFlowDAO();
        try {
            ArrayList statuslist = dao.getStatuslist(dbm,"9");	// 合同entity 对应 9
            String fieldName    = (String)ra.get("fieldName");
            // Seeding with -1 keeps the IN list valid even when no status qualifies. For example,
            // statuses 3 and 5 give "-1,3,5".
            String statids = "-1";
            // Because indexOfName returns true when the text is absent, closed statuses (flag 2)
            // are excluded unless fieldName mentions finstatus. In that case every status is
            // allowed, so the caller's own status search decides.
            if(fieldName == null || "".equals(fieldName) || indexOfName(fieldName,"finstatus")) {
            	// 默认,finstatus in (非关闭状态)
            	for(int i = 0; i < statuslist.size(); i++) {
            		StatusVO statusVO = (StatusVO)statuslist.get(i);
            		if (statusVO.getFlag() != 2) 
						statids = statids + "," + statusVO.getStatid();
            	}
            	condition = condition + " and finstatus in (" + statids + ")";
            } else {
            	// 全部,finstatus in (全部状态)
            	for(int i = 0; i < statuslist.size(); i++) {
            		StatusVO statusVO = (StatusVO)statuslist.get(i);
						statids = statids + "," + statusVO.getStatid();
            	}
            	condition = condition + " and finstatus in (" + statids + ")";
            }

        } catch (Exception e) {
            e.printStackTrace();
            throw new RuntimeException(e);
        }
        return condition;
    }
    
    /**
     * 字符串中不包含指定子字符串时返回true
     * @param pararen
     * @param key
     * @return
     */
    public boolean indexOfName(String pararen,String key){
        // Returns true only when key does not occur in pararen, e.g. ("owner","finstatus") is true
        // and ("finstatus","finstatus") is false.
        if(pararen.indexOf(key) < 0 ){
            return true;
        }else{
            return false;
        }
    }
    
    /**
     * 过滤器条件.
     * @return
     * @throws Exception
     */
    public String getFilterCondition() throws Exception
    {
        // The user id must be numeric; it is used both for workflow conditions and for recording
        // the last-used filter.
        int userid = Integer.parseInt(commandRequest.getUserInfo().getUserID());
        UserFilter userFilter = new UserFilter();
        String filterid = (String)data.get("searchByFilterid");
        String condition = "";
        // No filter or the relationobject marker yields an empty condition and records nothing.
        if (filterid != null && !filterid.equals("relationobject") ) // 关系对象不需要选择过滤器..
        {
            String sql = "";
            WorkFlowDAO dao = new WorkFlowDAO();
            ArrayList statusList = new ArrayList();
            // As elsewhere, -1 keeps each finstatus IN list non-empty when no status name or flag
            // matches.
            String statids = "-1";
            statusList = dao.getStatuslist(dbm,"9");	// 合同entity 对应 9
            if (filterid.equals("117")) 				// 未签合同
            {
            	for (Iterator j = statusList.iterator();j.hasNext();) {
					StatusVO statusvo = (StatusVO)j.next();
					if (statusvo.getStatname().equals("未签")) {
						statids = statids + "," + statusvo.getStatid();
						continue;
					}
				}
            	// Status names are compared exactly, so a renamed status adds no id and the list
            	// stays "-1".
            	condition = condition + " and finstatus in (" + statids + ")";
            }else if (filterid.equals("118")) // 签约合同(本月)
            {
            	for (Iterator j = statusList.iterator();j.hasNext();) {
					StatusVO statusvo = (StatusVO)j.next();
					if (statusvo.getStatname().equals("已签")) {
						statids = statids + "," + statusvo.getStatid();
						continue;
					}
				}
	            condition = condition + " and finstatus in ("+statids+")";
	            
                // Both bounds are computed from the current date, so the range covers the whole
                // calendar month of the call.
                Date firstDate = DateUtil2.getFirstDayOfMonth(new Date());
                Date lastDate = DateUtil2.getLastDayOfMonth(new Date());
                
                condition = condition + " and subscribeDate >= "+DateUtil.convertDate(firstDate);
                condition = condition + " and subscribeDate <= "+DateUtil.convertDate(lastDate);
            }else if (filterid.equals("119")) // 签约合同(本季)
            {
            	for (Iterator j = statusList.iterator();j.hasNext();) {
					StatusVO statusvo = (StatusVO)j.next();
					if (statusvo.getStatname().equals("已签")) {
						statids = statids + "," + statusvo.getStatid();
						continue;
					}
				}
            	condition = condition + " and finstatus in ("+statids+")";
            	
                    int monthint = Integer.parseInt(DateUtil1.getMonth());
                    int yearint = DateUtil1.getYear();
                    String firstday="2001-01-01";
                    String endday  ="2001-01-01";
                    // The quarter is picked from the current month, e.g. month 5 gives yyyy-04-01
                    // to yyyy-06-30. The 2001-01-01 defaults remain only if the month falls
                    // outside 1 to 12.
                    if (monthint == 1 || monthint == 2 || monthint == 3) {  // 第一季度
                        firstday = yearint + "-01-01";
                        endday = yearint + "-03-31";
                    }else if (monthint == 4 || monthint == 5 || monthint == 6) { // 第二季度
                        firstday = yearint + "-04-01";
                        endday   = yearint + "-06-30";
                    }else if (monthint == 7 || monthint == 8 || monthint == 9) { // 第三季度
                        firstday = yearint + "-07-01";
                        endday   = yearint + "-09-30";
                    }else if (monthint == 10 || monthint == 11 || monthint == 12) { //第四季度
                        firstday = yearint + "-10-01";
                        endday   = yearint + "-12-31";
                    }
                    // The date strings are converted by DateUtil.convertDate and appended without
                    // surrounding quotes.
                    condition =  condition + " and subscribeDate >= "+DateUtil.convertDate(firstday);
                    condition =  condition + " and subscribeDate <= "+DateUtil.convertDate(endday);
                    condition =  condition + " and finstatus in ("+statids+")";
            }else if (filterid.equals("120")) // 签约合同(本年)
            {
            	for (Iterator j = statusList.iterator();j.hasNext();) {
					StatusVO statusvo = (StatusVO)j.next();
					if (statusvo.getStatname().equals("已签")) {
						statids = statids + "," + statusvo.getStatid();
						continue;
					}
				}
               	// Same yearly range approach as the quarter filter, running January 1 through
               	// December 31 of the current year.
               	int yearint = DateUtil1.getYear();
               	String  firstdayy = yearint + "-01-01";
               	String  enddayy = yearint + "-12-31";
               	condition = condition + " and subscribeDate >= "+DateUtil.convertDate(firstdayy);
                condition = condition + " and subscribeDate <= "+DateUtil.convertDate(enddayy);
                condition = condition + " and finstatus in ("+statids+")";
            }else if (filterid.equals("121")) // 有欠款的合同
            {
            	for (Iterator j = statusList.iterator();j.hasNext();) {
					StatusVO statusvo = (StatusVO)j.next();
					if (statusvo.getStatname().equals("已签")) {
						statids = statids + "," + statusvo.getStatid();
						continue;
					}
				}
                // Keeps contracts whose base sumfee minus the sum of tracked actualfee is
                // positive, counting only rows with delFlag 0. nvl turns a missing sum into 0,
                // e.g. 1000 minus (300 + 200) leaves 500 and the contract is kept.
                sql = " and contractID in (select contractID from (select fin_cbs_baseInfo.contractID,(select fin_cbs_baseInfo.Sumfee-nvl(sum(actualfee),0) sumcount from fin_cbs_track";
                sql = sql + " where fin_cbs_track.contractID=fin_cbs_baseInfo.contractID and delFlag=0) sumcount from fin_cbs_baseInfo where delFlag=0) a where a.sumcount>0)";
                condition = condition+sql;
                condition = condition + " and finstatus in ("+statids+")";
            }else if (filterid.equals("122")) // 关闭合同
            {
            	for (Iterator j = statusList.iterator();j.hasNext();) {
					StatusVO statusvo = (StatusVO)j.next();
					// Here status selection goes by flag 2 rather than by name.
					if (statusvo.getFlag() == 2) {
						statids = statids + "," + statusvo.getStatid();
						continue;
					}
				}
                condition = condition + " and finstatus in ("+statids+")";
            }else if (filterid.equals("123")) // 非关闭且在用户流程中的合同
            {
            	for (Iterator j = statusList.iterator();j.hasNext();) {
					StatusVO statusvo = (StatusVO)j.next();
					if (statusvo.getFlag() != 2) {
						statids = statids + "," + statusvo.getStatid();
						continue;
					}
				}
            	condition = condition + " and finstatus in ("+statids+")";
                // Adds the workflow fragment for contractID that VPWorkFlowAct builds for this
                // user, alongside the non-closed statuses.
                VPWorkFlowAct act = new VPWorkFlowAct(userid+"",dbm);
                condition = condition + act.getContractInFlowCond("contractID");
            }else if (filterid.equals("124")) // 非关闭合同
            {
            	for (Iterator j = statusList.iterator();j.hasNext();) {
					StatusVO statusvo = (StatusVO)j.next();
					if (statusvo.getFlag() != 2) {
						statids = statids + "," + statusvo.getStatid();
						continue;
					}
				}
            	condition = condition + " and finstatus in ("+statids+")";
            } else{
                // Any other id is loaded as a saved filter for entity 9. Its parsed conditions are
                // merged into searchCondition rather than returned, so this branch returns an
                // empty string.
                Hashtable searchCondition = (Hashtable)data.get("searchCondition");
                EntityFilter filter = EntityFilterUtils.getFilter(dbm,Integer.parseInt(filterid),9);
                if (filter != null)
                {
				searchCondition.putAll(EntityUtils.parseFilterCondition(dbm,userid,filter,
							new ContractSearchConditionParserForRelation(dbm,userid,1)));
                }
            }
            // Only positive numeric ids are recorded as this user's last accessed filter.
            if (Integer.parseInt(filterid) > 0) {	// 记录用户使用的过滤器...
				userFilter.lastaccessedUserFilter(dbm,userid,2,filterid);
			}
        }
        return condition;
    }
    
   /**
    * 产生关系字段条件
    * @return
    * @throws Exception
    */
   public String getRelationCondition() throws Exception
   {
      	// 关系id
       String relationID = data.get("relationID").toString();
       // 主体实例id
       String mainEntityInstanseID = data.get("mainEntityInstanseID").toString();
       // 是内主体?
       String isMainEntity = data.get("isMainEntity").toString();
       // 实体id
       String objectid = data.get("objectID").toString();
       // Assigned rather than appended, so at most one relation fragment is returned; with no
       // relation id or no relation rows it stays empty.
       String condition        = "";
       if (relationID != null && relationID.trim().length() != 0) {	
			Vector relationVect = EntityRelationMappingUtil.getRelationInfo(dbm,relationID);
			if (relationVect!=null && relationVect.size()!= 0 ) {
				// Row keys are read in upper case, as with CONTRACTID above; type "1" means the
				// relation is held in a property column named by the DAO.
				if("1".equals(((Hashtable)relationVect.get(0)).get("relationType".toUpperCase()).toString())){
					String ralationPropertyName = dao.getRalationPropertyName(relationID);
					if(ralationPropertyName != null && ralationPropertyName.trim().length() != 0) {
						// isMainEntity "0" delegates building the property-based condition to
						// EntityRelationMappingUtil.
						if(("0").equals(isMainEntity)) { 
							condition = " and " + EntityRelationMappingUtil.getRelationEntitySQL(dbm,relationID,mainEntityInstanseID,objectid,ralationPropertyName);
						} else {
							try{
								// Probe query: if contract_field lacks the property column, the
								// failure is replaced by a message asking whether the entity's new
								// properties were republished.
								dbm.executeQueryString("select "+ralationPropertyName+" from contract_field");
							}catch(Exception e) {
								throw new Exception("确认实体新特性是否已经重新发布");
							}
							// Matches the property column to the main instance id as a quoted
							// literal, with quotes doubled.
							condition = " and " + ralationPropertyName.trim() +"='" + mainEntityInstanseID.replace("'", "''") + "'";
						}
					}
				} else {
					// Relation types other than "1" get the condition built from the relation
					// mapping and the isMainEntity flag.
					condition = " and " + EntityRelationMappingUtil.getMainEntityRelationIDSql(dbm,relationID, mainEntityInstanseID,objectid,isMainEntity);
				}
			}
       }
		return condition;
   }
   
   /**
    *获取用户角色条件
    */
	public String getUserRoleCondition() throws Exception {
		
		StringBuffer conditions = new StringBuffer("");
		// Same rules as getConByUserRole, but the user id comes from the command request and is
		// parsed to an int, so no quote escaping is applied.
		int userid = Integer.parseInt(commandRequest.getUserInfo().getUserID());
		
		Vector vt = dbm.executeQueryVector3("select contractid from fin_contractaccess where userid='" + userid +"'");
    	List contractIDList = new ArrayList();
    	Hashtable ht = null;
    	for(int i=0;i<vt.size();i++){
    		ht = (Hashtable)vt.get(i);
    		contractIDList.add(ht.get("CONTRACTID"));
    	}
    	
		// Departments and role right are looked up for the same id, converted back to text.
		List tmpList = dao.getAccessDeptList(dbm,""+userid);
		int roleRight = dao.getRoleRight(dbm,userid+"");
		StringBuffer temp = new StringBuffer();
    	temp.append("0");
    	if (tmpList != null && tmpList.size() > 0) {
			for (int k = 0; k < tmpList.size(); k++) {
				temp.append(",");
				temp.append(tmpList.get(k).toString());
			}
		}
    	String contractIDs = "";
    	for(int i=0;i<contractIDList.size();i++){
    		if(contractIDs.equals("")){
    			contractIDs = contractIDList.get(i).toString();
    		}else{
    			contractIDs = contractIDs + "," +contractIDList.get(i).toString();
    		}
    	}
    	if(contractIDs.equals("")){
    		contractIDs = "0";
    	}
    	String contractSQL = new SQLUtils().convertInStatement("CONTRACTID",contractIDs);
    	
		Hashtable searchCondition = (Hashtable) data.get("searchCondition");
			//条件的组合
			String deptList = new SQLUtils().convertInStatement("departmentID",temp.toString());
			// Role right 0 blocks everything, and values outside 0 to 3 return an empty string
			// with no restriction. The searchCondition fetched above is not used here.
			if (roleRight == 0) { /* 无权限，不显示任何合同 */
				return " and 1=2 ";
			} else if(roleRight == 1) { /* 部门级，看本部门所有合同 */
				conditions.append(" and " + deptList);
			} else if (roleRight == 2)	{ /* 个人级，看本人的和授权的合同 */
				conditions.append(" and " + contractSQL);
			} else if (roleRight == 3) { /* 看本部门合同或授权的合同 */
				conditions.append(" and (" + deptList + " or " + contractSQL +  ")");
			}
		return conditions.toString();
	}
	
	/**
	 * 搜索合同的条件
	 */
	public String getSearchCondition() throws Exception {
		StringBuffer conditions = new StringBuffer("");
		Hashtable searchCondition = (Hashtable)data.get("searchCondition");
		// EntityUtils fills the buffer from searchCondition; nothing else is added, so the result
		// depends only on that table.
		EntityUtils.makeSearchCondition(searchCondition,conditions);
		return  conditions.toString();
	}

}
