/*
 * Searches the dpt_department table for department pages and lists, narrowing each search by the
 * caller's filters and by sets of department ids taken from access rights, work departments or the
 * sequencekey hierarchy. The three paged searches build a row query and a matching count query
 * from the same conditions. Each turns the rows into SearchDeptVO objects and stores the page
 * count in pageTotal, which getPageTotal returns afterwards. The list methods return raw row
 * Hashtables instead. getDeptList resolves a mixed selection of departments and groups into
 * department ids before fetching their rows. Every failure is logged and rethrown as a plain
 * Exception that carries only the message.
 */
package com.galnevia.process.share.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.SQLUtils;
import com.galnevia.process.mywork.dao.MonitorDAO;
import com.galnevia.process.share.vo.SearchDeptVO;

import java.sql.Connection;
import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Vector;

public class SearchDepartmentDAO {
        private static ILogger log = LoggerManager.getInstance().create(SearchDepartmentDAO.class.getName());
        /**
         * Gives the page count from the most recent paged search on this instance, so it must be
         * read after searchDeptByUser, searchWorkDeptByUser or searchDept, and it is 0 before any
         * of them has run.
         */
        public int getPageTotal() {
			return pageTotal;
		}

		/**
		 * Rounds rowTotal / pageSize up: 45 rows at pageSize 20 give 45 % 20 = 5, so 2 + 1 = 3
		 * pages, while 40 rows give exactly 2. pageSize must not be 0, or the modulo throws
		 * ArithmeticException.
		 */
		private void setPageTotal(int rowTotal, int pageSize) {
			if (rowTotal % pageSize == 0)
				pageTotal = rowTotal / pageSize;
			else
				pageTotal = rowTotal / pageSize + 1;
		}

		/**
		 * Shared by the three paged searches, so each call overwrites the value left by the one
		 * before it.
		 */
		private int pageTotal;
  	    Connection conn = null;
  	  /**
  	   * Supplies convertInStatement, which turns a comma-separated id string into the departmentid
  	   * condition used by most queries here.
  	   */
  	  SQLUtils sqlUtils = new SQLUtils();

  	  /**
  	   * Doubles each single quote so a quote typed in a filter value does not end the SQL string
  	   * literal it is placed in; null passes through unchanged.
  	   */
  	  private static String escapeLiteral(String value) {
  		  return value == null ? null : value.replace("'", "''");
  	  }

  	  /**
  	   * Parses the value as a long and prints it back, so " 042 " becomes "42". Any non-numeric
  	   * text throws NumberFormatException before a query is built.
  	   */
  	  private static String numericId(Object value) {
  		  return String.valueOf(Long.parseLong(String.valueOf(value).trim()));
  	  }

        /**
         * 取得部门列表
         * 查询语句：在dpt_department中取得Department信息List；
         *
         * @param conn
         * @param deptVO
         * @param startNum
         * @param pageSize
         * @param userID
         * @return
         * @throws Exception
         */
        public  List searchDeptByUser(DBManager conn, SearchDeptVO deptVO, int startNum, int pageSize,int userID)throws Exception {
			List listOperator=new ArrayList();
			// getAllCol returns the department ids this user may access, and each entry is cast to
			// Integer below.
			listOperator=AccessChecker.getInstance().getAllCol(conn,userID,"department",false);
			// Starting with "0" keeps the id list non-empty even when the user has no access
			// entries, so the IN condition still has a value. For example, ids 5 and 9 give
			// "0,5,9".
			String listOperator_new="0";
			for(int i=0;i<listOperator.size();i++){
	        	listOperator_new +=","+(Integer)listOperator.get(i);
	        }
			// the same list is reused to hold the result rows
			listOperator.clear();
	        String parent_sql="";
	        // Both parent filters restrict superiorDepartmentID by a LIKE match on the parent's
	        // code or name. An empty filter adds nothing, and a null filter throws
	        // NullPointerException here.
	        if(!deptVO.getParentDepartmentCode().equals(""))
	        	parent_sql += " and superiorDepartmentID in (select departmentID from dpt_department where departmentCode like '%"+escapeLiteral(deptVO.getParentDepartmentCode())+"%')";
	        if(!deptVO.getParentDepartmentName().equals(""))
	        	parent_sql += " and superiorDepartmentID in (select departmentID from dpt_department where departmentName like '%"+escapeLiteral(deptVO.getParentDepartmentName())+"%')";

	        StringBuffer sql = new StringBuffer();
	        sql.append("select departmentID,departmentName,departmentCode,sequenceKey,departmentOwner,description ");
	        sql.append("from dpt_department ");
	        sql.append("where");
	        // NVL turns a null code or description into 0 before the LIKE, so with an empty filter
	        // ('%%') those rows still match. departmentName has no NVL, so rows with a null name
	        // never match.
	        sql.append(" NVL(departmentCode,0) like '%"+ escapeLiteral(deptVO.getDepartmentCode())+"%' and departmentName like '%"+ escapeLiteral(deptVO.getDepartmentName()) +"%' and NVL(description,0) like '%"+ escapeLiteral(deptVO.getDescription())+"%' and "+sqlUtils.convertInStatement("departmentid", listOperator_new));
			sql.append(parent_sql);
			sql.append(" order by sequenceKey");
	        try{
	            /*
				 * 取得Department信息list；
				 */
	            List list = conn.executeQueryVector4(sql.toString(),startNum,pageSize);
	            // Result keys are looked up in upper case because the row Hashtables are keyed
	            // that way. A column absent from a row returns null and makes toString throw, and
	            // the catch below reports that.
	            Iterator it = list.iterator();
	            while(it.hasNext()){
	            		SearchDeptVO depVO = new SearchDeptVO();
	                    Hashtable ht = (Hashtable) it.next();
	                    depVO.setDepartmentID(Long.parseLong(ht.get("departmentID".toUpperCase()).toString()));
	                    depVO.setDepartmentCode(ht.get("departmentCode".toUpperCase()).toString());
	                    depVO.setDepartmentName(ht.get("departmentName".toUpperCase()).toString());
	                    depVO.setSequenceKey(ht.get("sequenceKey".toUpperCase()).toString());
	                    depVO.setDepartmentOwner(ht.get("departmentOwner".toUpperCase()).toString());
	                    depVO.setDescription(ht.get("description".toUpperCase()).toString());
	                    listOperator.add(depVO);
	           }
	            
	            // The count query repeats the row query's conditions without the ORDER BY, so
	            // pageTotal covers every matching row and not just the fetched page.
	            sql = new StringBuffer();
	            sql.append("select count(departmentID) rowTotal ");
	            sql.append("from dpt_department ");
	            sql.append("where");
	            sql.append(" NVL(departmentCode,0) like '%"+ escapeLiteral(deptVO.getDepartmentCode())+"%' and departmentName like '%"+ escapeLiteral(deptVO.getDepartmentName()) +"%' and NVL(description,0) like '%"+ escapeLiteral(deptVO.getDescription())+"%' and "+sqlUtils.convertInStatement("departmentid", listOperator_new));
				sql.append(parent_sql);
	            
				this.setPageTotal(conn.executeQueryInt(sql.toString()),pageSize);
		        }catch(SQLException SE){
		            log.error("searchDept() [message]:" + SE.getMessage() + " [String]:" + SE.toString() + " [sql]:" + sql);
		            throw new Exception(SE.getMessage());
		        }catch(Exception E){
		            log.error("searchDept() [message]:" + E.getMessage() + " [String]:" + E.toString() + " [sql]:" + sql);
		            throw new Exception(E.getMessage());
		        }
	        
	        return listOperator;
		}

		/**
		 * Works like searchDeptByUser, but the permitted ids are the user's work departments,
		 * which MonitorDAO writes into a StringBuffer.
		 */
		public  List searchWorkDeptByUser(DBManager db, SearchDeptVO deptVO, int startNum, int pageSize,int userID)throws Exception {
			List listRet = new ArrayList();
			MonitorDAO monitor_dao=new MonitorDAO();
			StringBuffer listUserWorkDepartment=new StringBuffer();
			monitor_dao.getOrgUserworkdepartment(db, (new Integer(userID)).toString(), listUserWorkDepartment);//工作部门
			String listUserWorkDepartment_new=listUserWorkDepartment.toString();
			// A user with no work departments falls back to "0", so the IN condition still has a
			// value.
			if(listUserWorkDepartment_new==null||listUserWorkDepartment_new.trim().equals(""))
				listUserWorkDepartment_new="0";
			String parent_sql="";
	        if(!deptVO.getParentDepartmentCode().equals(""))
	        	parent_sql += " and superiorDepartmentID in (select departmentID from dpt_department where departmentCode like '%"+escapeLiteral(deptVO.getParentDepartmentCode())+"%')";
	        if(!deptVO.getParentDepartmentName().equals(""))
	        	parent_sql += " and superiorDepartmentID in (select departmentID from dpt_department where departmentName like '%"+escapeLiteral(deptVO.getParentDepartmentName())+"%')";

	        StringBuffer sql = new StringBuffer();
	        sql.append("select departmentID,departmentName,departmentCode,sequenceKey,departmentOwner,description ");
	        sql.append("from dpt_department ");
	        sql.append("where");
	        // Applies the same code, name and description filters as searchDeptByUser. There is no
	        // dirty = 0 condition here, unlike searchDept.
	        sql.append(" NVL(departmentCode,0) like '%"+ escapeLiteral(deptVO.getDepartmentCode())+"%' and departmentName like '%"+ escapeLiteral(deptVO.getDepartmentName()) +"%' and NVL(description,0) like '%"+ escapeLiteral(deptVO.getDescription())+"%' and "+sqlUtils.convertInStatement("departmentid", listUserWorkDepartment_new));
			sql.append(parent_sql);
			sql.append(" order by sequenceKey");
	        try{
	            /*
				 * 取得Department信息list；
				 */
	            List list = db.executeQueryVector4(sql.toString(),startNum,pageSize);
	            Iterator it = list.iterator();
	            while(it.hasNext()){
	            		SearchDeptVO depVO = new SearchDeptVO();
	                    Hashtable ht = (Hashtable) it.next();
	                    depVO.setDepartmentID(Long.parseLong(ht.get("departmentID".toUpperCase()).toString()));
	                    depVO.setDepartmentCode(ht.get("departmentCode".toUpperCase()).toString());
	                    depVO.setDepartmentName(ht.get("departmentName".toUpperCase()).toString());
	                    depVO.setSequenceKey(ht.get("sequenceKey".toUpperCase()).toString());
	                    depVO.setDepartmentOwner(ht.get("departmentOwner".toUpperCase()).toString());
	                    depVO.setDescription(ht.get("description".toUpperCase()).toString());
	                    listRet.add(depVO);
	           }
	            
	            sql = new StringBuffer();
	            sql.append("select count(departmentID) rowTotal ");
	            sql.append("from dpt_department ");
	            sql.append("where");
	            sql.append(" NVL(departmentCode,0) like '%"+ escapeLiteral(deptVO.getDepartmentCode())+"%' and departmentName like '%"+ escapeLiteral(deptVO.getDepartmentName()) +"%' and NVL(description,0) like '%"+ escapeLiteral(deptVO.getDescription())+"%' and "+sqlUtils.convertInStatement("departmentid", listUserWorkDepartment_new));
				sql.append(parent_sql);
	            
				// Stores the page count for getPageTotal from the count query, which uses the same
				// filters.
				this.setPageTotal(db.executeQueryInt(sql.toString()),pageSize);
		        }catch(SQLException SE){
		            log.error("searchDept() [message]:" + SE.getMessage() + " [String]:" + SE.toString() + " [sql]:" + sql);
		            throw new Exception(SE.getMessage());
		        }catch(Exception E){
		            log.error("searchDept() [message]:" + E.getMessage() + " [String]:" + E.toString() + " [sql]:" + sql);
		            throw new Exception(E.getMessage());
		        }
	        return listRet;
		}


		/**
         * 取得部门列表
         * 查询语句：在dpt_department中取得Department信息List；
         *
         * @param conn
         * @param deptVO
         * @param startNum
         * @param pageSize
         * @param searchMode
         * @param userID
         * @return
         * @throws Exception
         */
        public  List searchDept(DBManager conn, SearchDeptVO deptVO, int startNum, int pageSize,String searchMode,String userID)throws Exception {
	        // sc collects the extra department-id condition chosen by admintrack mode and
	        // searchMode. It stays empty when no mode applies.
	        List listRet = new ArrayList();
	        String sc="";
	        //如果是管理模式，只显示管理部门
	        int admintrack=conn.executeQueryInt("select admintrackmode from cfg_system");
	        int searchLayLevel=conn.executeQueryInt("select paraname from cfg_dictionarypara where delflag=0 and paratypename='CFG_SEARCHLAY' and paravalue='1'");
	        // With admintrack 1 and searchMode "1", the allowed set is each of the user's work
	        // departments together with every non-deleted department whose sequencekey starts with
	        // that department's key.
	        if(admintrack==1&&searchMode.equals("1")){
	        	String postids="";
	        	// userID must be numeric here, because numericId throws otherwise. In the
	        	// searchMode "0" branch it is quoted as a string instead.
	        	java.util.Vector vtLayLevel=conn.executeQueryVector3("select departmentid from ORG_USERWORKDEPARTMENT where userid="+numericId(userID));
    			for(int i=0;i<vtLayLevel.size();i++){
    				Hashtable two = (Hashtable)vtLayLevel.get(i);
    				int postid=Integer.parseInt(two.get("departmentid".toUpperCase()).toString());
    				String sequencekey=conn.executeQueryString("select sequencekey from dpt_department where departmentid="+postid);
    				// The prefix match picks up the department itself and all departments whose
    				// key extends it. Subtrees that overlap add the same id more than once to
    				// postids.
    				Vector vtposts=conn.executeQueryVector3("select departmentID from dpt_department where delFlag=0 and sequencekey like '"+sequencekey+"%'");
    				for(int j=0;j<vtposts.size();j++){
    					Hashtable three = (Hashtable)vtposts.get(j);
    					
    					String id=three.get("departmentID".toUpperCase()).toString();
    					postids+=id+",";
    				}
    			}
	    		// Removes the trailing comma, so "4,7," becomes "4,7" before it is turned into the
	    		// IN condition.
	    		if(!postids.equals("")){
	    			postids=postids.substring(0, postids.length()-1);
		    		sc=sc+" and "+sqlUtils.convertInStatement("departmentid", postids);
	    		}else
	    		{
	    			// With no ids found, the list holding only -1 leaves the search restricted
	    			// instead of unrestricted, unlike the searchMode "0" branch.
	    			sc=sc+" and departmentID in (-1)";
	    		}
	    		
	        	
	        }else
	        if(admintrack==1&&searchMode.equals("0")){
	        	String postids="";
	        	java.util.Vector vtLayLevel=conn.executeQueryVector3("select b.sequencekey from org_userinfo a ,dpt_department b where a.attachdepartmentid=b.departmentid and  userid='"+escapeLiteral(userID)+"'");
    			for(int i=0;i<vtLayLevel.size();i++){
    				Hashtable two = (Hashtable)vtLayLevel.get(i);
    				
    				String sequencekey=two.get("sequencekey".toUpperCase()).toString();
    				// Each level takes four characters of sequencekey, so a key shorter than
    				// searchLayLevel * 4 has no ancestor at that level and is skipped.
    				if(sequencekey.length()<searchLayLevel*4)
    					continue;
    				
    				// For example, searchLayLevel 2 cuts "000100020003" to "00010002", and the
    				// LIKE below then matches every non-deleted department under that ancestor.
    				sequencekey=sequencekey.substring(0, searchLayLevel*4);
    				Vector vtposts=conn.executeQueryVector3("select departmentID from dpt_department where delFlag=0 and sequencekey like '"+sequencekey+"%'");
    				for(int j=0;j<vtposts.size();j++){
    					Hashtable three = (Hashtable)vtposts.get(j);
    					
    					String id=three.get("departmentID".toUpperCase()).toString();
    					postids+=id+",";
    				}
    			}
	    		
	    		// If nothing was collected, sc stays empty and the search is not restricted by
	    		// department.
	    		if(!postids.equals("")){
	    			postids=postids.substring(0, postids.length()-1);
		    		sc=sc+" and "+sqlUtils.convertInStatement("departmentid", postids);
	    		}
	    		
	        }
	        
	        
	        String parent_sql="";
	        if(!deptVO.getParentDepartmentCode().equals(""))
	        	parent_sql += " and superiorDepartmentID in (select departmentID from dpt_department where departmentCode like '%"+escapeLiteral(deptVO.getParentDepartmentCode())+"%')";
	        if(!deptVO.getParentDepartmentName().equals(""))
	        	parent_sql += " and superiorDepartmentID in (select departmentID from dpt_department where departmentName like '%"+escapeLiteral(deptVO.getParentDepartmentName())+"%')";

	        StringBuffer sql = new StringBuffer();
	        sql.append("select departmentID,departmentName,departmentCode,sequenceKey,departmentOwner,description ");
	        sql.append("from dpt_department ");
	        sql.append("where");
	        // Adds dirty = 0 to the filters used by the other searches. sc and parent_sql follow,
	        // and the count query must repeat them in the same way.
	        sql.append(" dirty = 0 and NVL(departmentCode,0) like '%"+ escapeLiteral(deptVO.getDepartmentCode())+"%' and departmentName like '%"+ escapeLiteral(deptVO.getDepartmentName()) +"%' and NVL(description,0) like '%"+ escapeLiteral(deptVO.getDescription())+"%'");
			sql.append(sc);
			sql.append(parent_sql);
			sql.append(" order by sequenceKey");
	        try{
	            /*
				 * 取得Department信息list；
				 */
	            List list = conn.executeQueryVector4(sql.toString(),startNum,pageSize);
	            Iterator it = list.iterator();
	            while(it.hasNext()){
	            		SearchDeptVO depVO = new SearchDeptVO();
	                    Hashtable ht = (Hashtable) it.next();
	                    depVO.setDepartmentID(Long.parseLong(ht.get("departmentID".toUpperCase()).toString()));
	                    depVO.setDepartmentCode(ht.get("departmentCode".toUpperCase()).toString());
	                    depVO.setDepartmentName(ht.get("departmentName".toUpperCase()).toString());
	                    depVO.setSequenceKey(ht.get("sequenceKey".toUpperCase()).toString());
	                    depVO.setDepartmentOwner(ht.get("departmentOwner".toUpperCase()).toString());
	                    depVO.setDescription(ht.get("description".toUpperCase()).toString());
	                    listRet.add(depVO);
	           }
	            
	            sql = new StringBuffer();
	            sql.append("select count(departmentID) rowTotal ");
	            sql.append("from dpt_department ");
	            sql.append("where");
	            sql.append(" dirty = 0 and NVL(departmentCode,0) like '%"+ escapeLiteral(deptVO.getDepartmentCode())+"%' and departmentName like '%"+ escapeLiteral(deptVO.getDepartmentName()) +"%' and NVL(description,0) like '%"+ escapeLiteral(deptVO.getDescription())+"%'");
	            sql.append(sc);
	            sql.append(parent_sql);
				this.setPageTotal(conn.executeQueryInt(sql.toString()),pageSize);
		        }catch(SQLException SE){
		            log.error("searchDept() [message]:" + SE.getMessage() + " [String]:" + SE.toString() + " [sql]:" + sql);
		            throw new Exception(SE.getMessage());
		        }catch(Exception E){
		            log.error("searchDept() [message]:" + E.getMessage() + " [String]:" + E.toString() + " [sql]:" + sql);
		            throw new Exception(E.getMessage());
		        }
	        
	        return listRet;
		}
        
        /**
         * 按名称或编码查询部门信息
         */
    	public ArrayList getDeptInfoList(DBManager dbManager,String dept,Hashtable opt) throws Exception
    	{
    		// Returns at most 200 non-deleted departments whose name or code contains dept, sorted
    		// by name and narrowed further by the opt conditions. Each Hashtable row also carries
    		// deptManager, the user name linked to the department through an access role with
    		// roletypeid 5 and PRINCIPAL 1.
    		StringBuffer sql = new StringBuffer();
    		ArrayList list=new ArrayList();
    		try{
    			sql.append("select departmentid,departmentname,departmentcode,departmentowner,sequencekey,");
    			sql.append("(select u.username from org_userinfo u,dpt_DEPARTMENTACCESS da,org_role r");
    			sql.append(" where u.userid = da.userid and da.departmentid = dpt_department.departmentid");
    			sql.append(" and da.roleid = r.roleid and r.roletypeid = 5 and r.PRINCIPAL=1) as deptManager");
    			sql.append(" from dpt_department where delflag = 0 ");
    			// The same escaped text is tried against both name and code, so one search box
    			// matches either column.
    			sql.append(" and (departmentname like '%"+escapeLiteral(dept)+"%' or departmentcode like '%"+escapeLiteral(dept)+"%')");
    			
    			//拼接查询条件
    			makeSearchCondition(opt,sql);
    			
    			sql.append(" order by departmentname");
    			
    			Vector vet = new Vector();
    			vet=dbManager.executeQueryVector3(sql.toString());
    			Iterator it = vet.iterator();
    			int row = 0;
    			// The 200-row cap is applied while copying, after the full result has already been
    			// fetched.
    			while(it.hasNext()&&row<200){
    				Hashtable ht = (Hashtable) it.next();
    				list.add(ht);
    				row ++;
    			}
    		}
    		catch(Exception e){
    			e.printStackTrace();
    			log.error("getDeptInfoList() [message]:" + e.getMessage()
    	                + " [String]:" + e.toString() + " [sql]:" + sql);
    			throw new Exception(e.getMessage());
    		}
    		
    		return list;
    	}
    	
    	/**
    	 * 拼接查询条件
    	 * @param opt 查询条件
    	 * @param sql SQL
    	 * @throws Exception
    	 */
    	private void makeSearchCondition(Hashtable opt,StringBuffer sql) throws Exception
    	{
    		try{
    			// Hashtable key order is not fixed, but the conditions are all joined with AND, so
    			// their order does not change the result. A null opt throws NullPointerException.
    			Enumeration enume = opt.keys();
    			while(enume.hasMoreElements()){
    				String key = enume.nextElement().toString();
    				// The value must carry its own operator and operand. For example, key
    				// "departmentowner" with value " = 5" appends " and departmentowner = 5".
    				sql.append(" and "+key+opt.get(key).toString());
    			}
    		}
    		catch(Exception e){
    			// Rethrows the same exception unchanged, so callers see the original type.
    			throw e;	
    		}
    	}
    	
    	/**
    	 * 从组织机构选择部门
    	 * @param dbManager
    	 * @param tds
    	 * @throws Exception
    	 */
    	public ArrayList getDeptList(DBManager dbManager, ArrayList tds)throws Exception
    	{
    		// Resolves a selection list of HashMaps holding dataID and dataType into department
    		// rows. "dept" entries expand to their subtrees, "group" entries to their related ids,
    		// and any other type is ignored.
    		ArrayList deptList = new ArrayList(0);
    		ArrayList deptIds = new ArrayList(0);
    		ArrayList userIds = new ArrayList(0);
    		ArrayList groupIds = new ArrayList(0);
    		
    		try{
    			//分离部门与群组
    			for(int i=0;i<tds.size();i++){
	    			HashMap hm = (HashMap)tds.get(i);
	    			String dataId = hm.get("dataID").toString();
	    			String dataType = hm.get("dataType").toString();
	    			
	    			if(dataType.equals("dept")){	//部门
	    				deptIds.add(dataId);
	    			}else if(dataType.equals("group")){	//群组
	    				groupIds.add(dataId);
	    			}
    			}
    			
    			//部门及其下级部门
    			getDeptUserList(dbManager,deptIds,userIds);
    			
    			//群组关联项
    			getGroupUserList(dbManager,groupIds,userIds);
    			
    			// userIds holds the department ids gathered by both helpers. If it is empty, the
    			// query is skipped and an empty list is returned.
    			if(userIds.size()>0){
	    			deptList = getDeptInfoList(dbManager,userIds);
    			}
    		}
    		catch(Exception e){
    			e.printStackTrace();
    			throw new Exception(e.getMessage());
    		}
    		
    		return deptList;
    	}
    	
    	/**
    	 * 选择部门
    	 */
    	public ArrayList getDeptInfoList(DBManager dbManager,ArrayList deptIds) throws Exception
    	{
    		StringBuffer sql = new StringBuffer();
    		ArrayList list=new ArrayList();
    		// An empty id list returns an empty list at once instead of building an IN condition
    		// with no values.
    		if(deptIds.size()==0) return list;
    		try{
    			sql.append("select departmentid,departmentname,departmentcode,departmentowner,sequencekey,");
    			sql.append("(select u.username from org_userinfo u,dpt_DEPARTMENTACCESS da,org_role r");
    			sql.append(" where u.userid = da.userid and da.departmentid = dpt_department.departmentid");
    			sql.append(" and da.roleid = r.roleid and r.roletypeid = 5 and r.PRINCIPAL = 1) as deptManager");
    			sql.append(" from dpt_department where delflag = 0 ");
    			// ArrayList.toString gives "[3, 7]". Removing the brackets leaves "3, 7" for
    			// convertInStatement.
    			sql.append(" and "+sqlUtils.convertInStatement("departmentid", deptIds.toString().replace("[","").replace("]","")));
    			
    			sql.append(" order by departmentname");
    			
    			Vector vet = new Vector();
    			vet=dbManager.executeQueryVector3(sql.toString());
    			Iterator it = vet.iterator();
    			int row = 0;
    			// The 200-row cap is the same as in the search-by-text overload.
    			while(it.hasNext()&&row<200){
    				Hashtable ht = (Hashtable) it.next();
    				list.add(ht);
    				row ++;
    			}
    		}
    		catch(Exception e){
    			e.printStackTrace();
    			log.error("getDeptInfoList() [message]:" + e.getMessage()
    	                + " [String]:" + e.toString() + " [sql]:" + sql);
    			throw new Exception(e.getMessage());
    		}
    		
    		return list;
    	}
    	
    	
    	/**
    	 * 群组关联项
    	 * @throws Exception 
    	 */
    	private void getGroupUserList(DBManager dbManager,ArrayList groupIds, ArrayList userIds) throws Exception
    	{
    		StringBuffer sql = new StringBuffer();
    		// No groups means nothing to add, and no query runs.
    		if(groupIds.size()==0) return;
    		try{
    			sql.append("select * from cfg_customgrouprelate ");	//部门以及人员群组
	   			StringBuffer groupList = new StringBuffer();
	   			// Each group id goes through numericId, so any non-numeric id throws before the
	   			// query runs.
	   			for(int i=0;i<groupIds.size();i++){
	   				if(i>0) groupList.append(",");
	   				groupList.append(numericId(groupIds.get(i)));
	   			}
	   			sql.append(" WHERE groupid in ("+groupList+")");
	    			
	   			Hashtable ht;
	    		Vector vet = dbManager.executeQueryVector3(sql.toString());
	    		for(Iterator it=vet.iterator();it.hasNext();){
	    			ht = (Hashtable)it.next();
	    			String relateId = ht.get("relateid".toUpperCase()).toString();
	    			// The contains check keeps each relateid once, even if several selected groups
	    			// link to it or getDeptUserList already added it. The match is by string, so
	    			// ids must be formatted the same way.
	    			if(!userIds.contains(relateId)){
	    				userIds.add(relateId);
	    			}
	    		}
    		}
    		catch(Exception e){
    			e.printStackTrace();
    			log.error("getGroupUserList() [message]:" + e.getMessage()
    	                + " [String]:" + e.toString() + " [sql]:" + sql);

    			throw new Exception(e.getMessage());				
    		}
    	}
    	
    	/**
    	 * 部门及其下级部门
    	 */
    	private void getDeptUserList(DBManager dbManager,ArrayList deptIds,ArrayList userIds) throws Exception
    	{
    		Hashtable ht;
    		Vector vet = new Vector();
    		StringBuffer sql = new StringBuffer();
    		// An empty selection adds nothing, and no query runs.
    		if(deptIds.size()==0) return;
    		try{
    			if(deptIds.size()>0){
	    			sql.append("SELECT departmentid FROM dpt_department");
	   				sql.append(" WHERE delflag = 0 AND departmentid IN (");
	   				// The constant-false 1<>1 lets every department be appended as an "or" clause
	   				// without special handling for the first one.
	   				sql.append(" SELECT departmentid  FROM dpt_department WHERE delflag = 0 AND (1<>1");
	    			for(int i=0;i<deptIds.size();i++){
	    				// Each clause matches departments whose sequencekey starts with the
	    				// selected department's key, that is, the department and its descendants.
	    				// Oracle's || operator appends the % wildcard to the looked-up key.
	    				sql.append(" or (sequencekey LIKE (SELECT sequencekey  FROM dpt_department  WHERE departmentid = "+numericId(deptIds.get(i))+") || '%')");
	    			}
	    			sql.append("))");
	    			vet=dbManager.executeQueryVector3(sql.toString());
	    			for(Iterator it=vet.iterator();it.hasNext();){	//部门
	    				ht = (Hashtable)it.next();
	    				String depId = ht.get("departmentid".toUpperCase()).toString();
	    				// Duplicates from overlapping subtrees are dropped, so each department id
	    				// appears once in userIds.
	    				if(!userIds.contains(depId)){
		    				userIds.add(depId);
	    				}
	    			}
    			}
    		}
    		catch(Exception e){
    			e.printStackTrace();
    			log.error("getDeptUserList() [message]:" + e.getMessage()
    	                + " [String]:" + e.toString() + " [sql]:" + sql);
    			throw new Exception(e.getMessage());
    		}
    	}
    	
    	/**
    	 * 群组下的部门
    	 * @param dbManager
    	 * @param groupid
    	 * @param userid
    	 * @return
    	 * @throws Exception
    	 */
    	public ArrayList getGroupDept(DBManager dbManager,String groupid,String userid) throws Exception
    	{
    		ArrayList list = new ArrayList(0);
    		StringBuffer sql = new StringBuffer();
    		// Group "0" returns an empty list without querying.
    		if(groupid.equals("0")) return list;
    		
    		// Joins the group's relate rows to non-deleted departments and orders them by
    		// sequencekey. groupid must be numeric, or numericId throws.
    		sql.append("select d.* from cfg_customgrouprelate g,dpt_department d where groupid = "+numericId(groupid)+" and d.departmentid = g.relateid and d.delflag = 0 order by d.sequencekey");
    		try{
    			Vector vet = dbManager.executeQueryVector3(sql.toString());
    			for(Iterator it=vet.iterator();it.hasNext();){	//部门
    				Hashtable hs = (Hashtable)it.next();
    				list.add(hs);
    			}
    		}
    		catch(Exception e){
    			e.printStackTrace();
    			log.error("getGroupDept() [message]:" + e.getMessage()
    	                + " [String]:" + e.toString() + " [sql]:" + sql);
    			throw new Exception(e.getMessage());
    		}
    		
    		return list;
    	}
    	
    	/**
    	 * 获得下级部门
    	 * @param dbManager
    	 * @param upDepartment
    	 * @param userid
    	 * @return
    	 * @throws Exception
    	 */
    	public ArrayList getDepartmentTree(DBManager dbManager,String upDepartment,String userid) throws Exception
    	{
    		ArrayList list = new ArrayList(0);
    		StringBuffer sql = new StringBuffer();
    		
    		// Returns only the direct children of upDepartment, not deeper descendants, ordered by
    		// sequencekey.
    		sql.append("select * from dpt_department where delflag = 0 and superiordepartmentid = "+numericId(upDepartment)+" order by sequencekey");
    		try{
    			Vector vet = dbManager.executeQueryVector3(sql.toString());
    			for(Iterator it=vet.iterator();it.hasNext();){	//部门
    				Hashtable hs = (Hashtable)it.next();
    				list.add(hs);
    			}
    		}
    		catch(Exception e){
    			e.printStackTrace();
    			log.error("getDepartmentTree() [message]:" + e.getMessage()
    	                + " [String]:" + e.toString() + " [sql]:" + sql);
    			throw new Exception(e.getMessage());
    		}
    		
    		return list;
    	}

}
