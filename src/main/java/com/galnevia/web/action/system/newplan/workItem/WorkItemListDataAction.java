/*
 * Answers a work-item list request for one object type with a JSON-like text body, built for
 * either a paged grid or a tree view. It reads paging, sort, filter and relation parameters and
 * builds SQL fragments that limit rows to the current user, and for department managers to their
 * departments. All of it goes in one params map to the "getWorkViewListData" command of
 * "workItemService4phase" through TranUtil. Rows from the "newWork" source pass through a second
 * command first; tree views are rendered by TreeViewRunAction, and other requests get name:'value'
 * records plus a total. Failures come back in the same shape with an _errMessage field.
 */
package com.galnevia.web.action.system.newplan.workItem;

import com.galnevia.business.utils.DBManager;
import com.galnevia.business.utils.EntityUtils;
import com.galnevia.business.utils.WebUITools;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.newplan.workitem.dao.WorkItemDAO;
import com.galnevia.process.workitem.config.WorkitemConfiguration;
import com.galnevia.process.workitem.vo.WorkItem;
import com.galnevia.process.workitem.vo.WorkitemFormField;
import com.galnevia.web.action.UserInfo;
import com.galnevia.web.action.treeView.TreeViewRunAction;
import com.galnevia.web.controller.TranUtil;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;

import javax.servlet.http.HttpServletRequest;
import javax.servlet.http.HttpServletResponse;
import javax.servlet.http.HttpSession;

import org.apache.struts.action.Action;
import org.apache.struts.action.ActionForm;
import org.apache.struts.action.ActionForward;
import org.apache.struts.action.ActionMapping;
import org.springframework.web.bind.RequestUtils;

public class WorkItemListDataAction  extends Action {

	@Override
	public ActionForward execute(ActionMapping mapping, ActionForm form,
			HttpServletRequest request, HttpServletResponse response) {
       HttpSession session=request.getSession();
       TranUtil tranUtil = new TranUtil();
       UserInfo userInfo = (UserInfo)session.getAttribute("userInfo");       
       // A fromType of "newWork" selects fetch-all paging here and the second command after the
       // query.
       String flag = request.getParameter("fromType");
       if(flag==null)
    	   flag="";
       String treeViewID = request.getParameter("treeViewID");
       // When treeViewID is set, this value is later parsed as an int, so a missing or non-numeric
       // showLevel ends as the _errMessage reply.
       String isforAsyn =request.getParameter("showLevel");
       if(treeViewID ==null) treeViewID="";
       String viewType = request.getParameter("viewType");
       if(viewType == null || "".equals(viewType))
    	   viewType = "0";
       // Tree view "0" in view type "1" gets an empty body and no query at all.
       if("0".equals(treeViewID) && "1".equals(viewType)){
    	   try {
			response.getWriter().write("");
			response.getWriter().close();
		} catch (IOException e) {
			e.printStackTrace();
		}
    	   return mapping.findForward("");
       }
       HashMap<String,String> extTreeMap = new HashMap<String,String>();
       extTreeMap.put("treeViewID", treeViewID);
       extTreeMap.put("showLevel", isforAsyn);
       extTreeMap.put("viewType", viewType);
       // The session must hold a userInfo, because its user ID is read here and in every SQL
       // fragment below.
       extTreeMap.put("userID", userInfo.getUserID());
       String objectID = request.getParameter("objectID");

	   String sortName = request.getParameter("sort") == null ? "" : request.getParameter("sort");
       String sortDir = request.getParameter("dir") == null ? "" : request.getParameter("dir");
       String startStr = request.getParameter("start");
       String limitStr = request.getParameter("limit");
       String searchByFilterid = request.getParameter("searchByFilterid");
       String quickSearchText = request.getParameter("quickSearchText");
       String sProjectID = request.getParameter("projectID");
       
       if(searchByFilterid == null) searchByFilterid = "-1";
       if(quickSearchText == null) quickSearchText = "";
       if(sProjectID == null) sProjectID = "";
       if(startStr == null) startStr = "0";
       if (limitStr==null)  limitStr="10";
       // The offset is turned into a 1-based page by integer division: start=20, limit=10 gives
       // page 3, and start=25 also gives page 3.
       String pageNoStr = String.valueOf(Integer.parseInt(startStr)/Integer.parseInt(limitStr)+1);
       String pageSizeStr = limitStr;
       // These copies keep the requested page, because the values above may be replaced by
       // fetch-all paging; only the newWork command receives them.
       String pageNoStrTemp = pageNoStr;
       String pageSizeStrTemp = pageSizeStr;
       //新建过程: 一次取全部数据, 原分页参数另行传递
       if("newWork".equals(flag)){
    	   pageNoStr = "1";
    	   pageSizeStr = "999999999";
       }
       //树结构单独定义页
       if(!"".equals(treeViewID)){
    	   // Tree views take every row in one page and drop the sort, so the tree builder gets all
    	   // nodes.
    	   pageNoStr = "1";
    	   pageSizeStr = "999999999";
    	   sortName = "";
       }
       HashMap<String,Object> params = new HashMap<String,Object>();
       params.put("objectID", objectID);
       params.put("pageNo", pageNoStr);
       params.put("pageSize", pageSizeStr);
       params.put("sortName", sortName);
       params.put("sortDir", sortDir);
       params.put("fromType", flag);
       params.put("searchByFilterid", searchByFilterid);
       params.put("treeMap", extTreeMap);
       // An absent loadmenudata becomes 0; any value above 0 means a relation menu load, which
       // fetches the relation first.
       Integer loadmenudata = RequestUtils.getIntParameter(request,
				"loadmenudata", 0);
       params.put("loadmenudata",String.valueOf(loadmenudata));
       if(loadmenudata > 0){
       	 params.put("menupageNo",request.getParameter("menupageNo"));
       	 params.put("menupageSize",request.getParameter("menupageSize"));
       	 params.put("eid",request.getParameter("eid"));
       	 params.put("iid",request.getParameter("iid"));
       	 params.put("reid",request.getParameter("reid"));
       	 params.put("rtype",request.getParameter("rtype"));
       	 params.put("display",request.getParameter("display"));
       	 params.put("rid",request.getParameter("relationid"));
       	 params.put("isMainEntity", request.getParameter("isMainEntity"));
     	 try {
      	     // If the relation lookup fails, the exception is swallowed and the list still loads
      	     // without a "relation" entry.
      	     CommandResponse cs1= tranUtil.doProcess(params,"loadSigleRealtion", "entityRelationService", userInfo);
     	     params.put("relation", cs1.getData().get("relation"));
	      } catch (CommandException e) {
	  	 // 关联数据加载失败时忽略
	       }
       }
       if(request.getParameter("searchData")!=null&&request.getParameter("searchData").equals("1") ){
    	   params.put("searchData", "1");
    	   params.put("icode", request.getParameter("icode"));
    	   params.put("iname", request.getParameter("iname"));
       }else{
    	   params.put("searchData", "0");
       }
       
       StringBuffer json = new StringBuffer();
       
       DBManager dbman = null;
       try {
    	   
    	   String fieldName=request.getParameter("fieldName");
    	   String fieldType=request.getParameter("fieldType");
    	   String fieldValue=request.getParameter("fieldValue");
    	   
    	   //定义数据连接对象
    	   dbman = new DBManager();
    	   dbman.newConnection();
    	   
    	   // A missing or non-numeric objectID fails here and is reported through the generic
    	   // catch; the work item supplies the table name used in the _rec subqueries.
    	   WorkItem workitem = new WorkitemConfiguration().getWorkitem(Integer.parseInt(objectID));
    	   // isMgr adds a department clause to owner and objstat, and isMgr2 adds one to owner2
    	   // and where2.
    	   boolean isMgr = WorkItemDAO.isWorkItemMgr(dbman,Integer.parseInt(objectID),Integer.parseInt(userInfo.getUserID()));
    	   boolean isMgr2 = WorkItemDAO.isWorkItemMgr2(dbman,Integer.parseInt(objectID),Integer.parseInt(userInfo.getUserID()));
    	   // Each key is a column, sometimes with a leading "(", and each value is the SQL tail
    	   // after it. For user 7, "(owner" and " = '7' or assignto = '7' or exists(...))" read
    	   // together as one bracketed OR group.
    	   Hashtable Condition = new Hashtable();    	    
    	   String where2 = "";
    	   String owner2 = "";
    	   HashMap timeStay = new HashMap();
    	   Hashtable outSide4SimpObjCondition = new Hashtable();
    	   
    	   // fieldName, fieldType and fieldValue are parallel lists separated by ";;;", and their
    	   // presence means an advanced search.
    	   if(fieldName!=null){
    		   String owner = "";
    		   int userID = Integer.parseInt(userInfo.getUserID());
    		   // The search flag is true and the ownership limit applies only when there is no
    		   // project and no menu load.
    		   if (sProjectID.equals("") && loadmenudata == 0){
    			   params.put("search",true);
    		   }else{
    			   params.put("search",false);
    		   }
    		   
    		   if (sProjectID.equals("") && loadmenudata == 0){
    			   owner = " = '"+userInfo.getUserID()+"' or assignto = '"+userInfo.getUserID()+"'"
    			   			+" or exists(select 1 from " + workitem.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser="
    			   			+ userInfo.getUserID() + ")";
    			   if (isMgr){
    				  // The subquery matches rows whose department is one of the user's work
    				  // departments or lies below it, tested as a sequencekey prefix match.
    				  owner +=" or exists( select 1 from dpt_department d , dpt_department sub"+
    				   		   " where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"+
    				   		   " and exists(select 1 from org_userworkdepartment ud where ud.userid="+userInfo.getUserID()+" and ud.departmentid=d.departmentid)"+
    				   		   " and sub.departmentid = a.departmentid)";    				  
    			   }
    			   owner += ")";
    			   // owner2 checks the simpobj_<objectID>_access table and is passed on its own as
    			   // "(owner2", not in Condition.
    			   owner2 = " = '"+userInfo.getUserID()+"' or id in (select id from simpobj_"+objectID + "_access where userid = '"+userInfo.getUserID()+"')";
    			   if (isMgr2){
       				  owner2 +=" or exists( select 1 from dpt_department d , dpt_department sub"+
       				   		   " where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"+
       				   		   " and exists(select 1 from org_userworkdepartment ud where ud.userid="+userInfo.getUserID()+" and ud.departmentid=d.departmentid)"+
       				   		   " and sub.departmentid = a.departmentid)";    				  
       			    }
       			    owner2 += ")";
    			   Condition.put("(owner",owner);
    		   }
    		   
               String[] fieldNames=fieldName.split(";;;");
               String[] fieldTypes=fieldType.split(";;;");
               // A limit of -1 keeps trailing empty values, so "a;;;b;;;" gives 3 values and the
               // loop's index stays in range. Types are split without it, so there must be a type
               // for every name.
               String[] fieldValues=fieldValue.split(";;;", -1);
           
               String fname = "";
               String ftype = "";
               String fvalue = "";
               for(int fi=0;fi<fieldNames.length;fi++){
            	 fname = fieldNames[fi];
            	 ftype = fieldTypes[fi];
            	 fvalue = fieldValues[fi];
            	 // The two stay-time fields go to the timeStay map instead of becoming SQL.
            	 if(fname.equals("tstay")||fname.equals("curstay")){
            		 timeStay.put(fname, fvalue);
            		 continue;
            	 }
            	 // Empty values add no condition; a null result from getSearchConditionSQL also
            	 // adds nothing.
            	 if(!fvalue.equals("")){
            		 String[] ret = EntityUtils.getSearchConditionSQL(dbman, new Integer(userInfo.getUserID()), fname, ftype, fvalue);
            		 if(ret != null){
            			 // The result pair is [key, tail]; a principal condition goes to the
            			 // separate outSide4SimpObj map.
            			 if (fname.equals("principal"))
            				 outSide4SimpObjCondition.put(ret[0], ret[1]);
            			 else
            				 Condition.put(ret[0], ret[1]);
            		 }
            	 }
               }  	       
    	   }else{
    		params.put("search",false); 
    	   }   
    	   // The parameter's mere presence, even empty, triggers the objstat and where2 setup.
    	   // Only non-empty text adds the name/description LIKE, with quotes doubled so O'Neil
    	   // becomes '%O''Neil%'.
    	   if (request.getParameter("quickSearchText") != null){
    		   if (!quickSearchText.equals(""))
   				Condition.put("(name", " like '%" + quickSearchText.replace("'", "''") + "%' or description like '%" + quickSearchText.replace("'", "''") + "%')");   				
   			String objstat = "";
   			// searchByFilterid was defaulted to "-1" above, so only loadmenudata decides this
   			// branch.
   			if (searchByFilterid !=null && loadmenudata > 0){
   				where2 = " not in (-1)";
   				objstat = " not in (-1)";
   			}else{
   				if (sProjectID.equals("")){
    	   			// objstat excludes states flagged 2 for this object and keeps rows the user
    	   			// owns, is assigned, or has a _rec entry for.
    	   			objstat = " not in (select statid from WORKPROCESS_STAT where objectid = " + objectID + " and flag = 2)" 
    	   				+ " and(owner = '"+userInfo.getUserID()+"'"
    	   				+ " or assignto = '"+userInfo.getUserID()+"'"
    	   				+ " or exists(select 1 from " + workitem.getSysTableName() + "_rec rec where rec.itemid=a.id and rec.opuser="
    	   				+ userInfo.getUserID() + ")";
    	   			
    	   			if (isMgr){
    	   				String depMgrStr = " or exists( select 1 from dpt_department d , dpt_department sub"+
    	 				   		   " where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"+
    	 				   		   " and exists(select 1 from org_userworkdepartment ud where ud.userid="+userInfo.getUserID()+" and ud.departmentid=d.departmentid)"+
    	 				   		   " and sub.departmentid = a.departmentid)";
    		 			  
    	   				objstat += depMgrStr;
    	   			}
    	   			objstat += ")";
    	   			// where2 excludes the same states but keeps only owned rows, plus the isMgr2
    	   			// department clause.
    	   			where2 = " not in (select statid from WORKPROCESS_STAT where objectid = " + objectID + " and flag = 2)" 
	   					+ " and (owner = '"+userInfo.getUserID()+"'";
		   			if (isMgr2){
		   				String depMgrStr = " or exists( select 1 from dpt_department d , dpt_department sub"+
		 				   		   " where substr(sub.sequencekey,1,length(d.sequencekey))=d.sequencekey"+
		 				   		   " and exists(select 1 from org_userworkdepartment ud where ud.userid="+userInfo.getUserID()+" and ud.departmentid=d.departmentid)"+
		 				   		   " and sub.departmentid = a.departmentid)";
			 			  
		   				where2 += depMgrStr;
		   			}
		   			where2 += ")";

    			}
    			else{
    				// With a project, only the flagged states are excluded and no user limit is
    				// added.
    				objstat = " not in (select statid from WORKPROCESS_STAT where objectid = " + objectID + " and flag = 2)";
    				where2 = " not in (select statid from WORKPROCESS_STAT where objectid = " + objectID + " and flag = 2)";
    			}
    		}
   			Condition.put("objstat",objstat);
    	   }
    	   if(!sProjectID.equals("")){
    		   // Quotes in the project ID are doubled before it is embedded in SQL.
    		   Condition.put("projectID", " = '"+sProjectID.replace("'", "''")+"'");
    	   }
    	   // These entries are always set; where2 and owner2 stay empty strings when no branch
    	   // above built them.
    	   params.put("timeStay", timeStay);
    	   params.put("searchCondition",Condition);
    	   params.put("outSide4SimpObj",outSide4SimpObjCondition);
    	   params.put("where2",where2);
    	   params.put("(owner2",owner2);

           CommandResponse cs =null;
           // A null response, a fail flag or an exception flag is each rethrown as an Exception,
           // which ends as the _errMessage reply.
           cs= tranUtil.doProcess(params,"getWorkViewListData", "workItemService4phase", userInfo);
           if(cs==null){
  			   throw new Exception("没有完成调用");
  		   }
  		   else if( cs.getFailFlag()== true){
  			   throw new Exception("调用错误信息!"+cs.getRetMsg());  			  
  		   }
  		   else if( cs.getIsException()== true){
  			   throw new Exception("调用错误信息!"+cs.getRetMsg());  			   
  		   }  
           List mul = new ArrayList(); //多维数据, 存储ArrayList
           // Each element is one row, given as a list of WorkitemFormField name/value pairs.
           mul = (List)cs.getData().get("workViewListData");          
           List<List<WorkitemFormField>> mulList;
           if("newWork".equals(flag)){
        	   //新建任务进入判断
	           params.put("pageNoTemp",pageNoStrTemp);
	           params.put("pageSizeTemp",pageSizeStrTemp);
	           params.put("workViewListData",mul);
	           // The newWork command receives the full row list plus the original page in
	           // pageNoTemp/pageSizeTemp, and returns the rows to output.
	           cs= tranUtil.doProcess(params,"getWorkItemNewWork","newWorkService",userInfo);
	           if(cs==null){
	    		  throw new Exception("没有完成调用");
	    	   }
	    	   else if( cs.getFailFlag()== true){
	    		  throw new Exception("调用错误信息!"+cs.getRetMsg());
	    	   }
	    	   else if( cs.getIsException()== true){
	    	      throw new Exception("调用错误信息!"+cs.getRetMsg());
	    	   } 
        	   mulList = (List<List<WorkitemFormField>>)cs.getData().get("workViewListData");
           }else{
        	   mulList = mul;
           }    
                      
           cs.getData();           
           if(!"".equals(treeViewID)){
        	   int leve2=Integer.parseInt(isforAsyn);
        	   json.append(new TreeViewRunAction().genJson(mulList, userInfo, treeViewID,leve2));
           }else{
	           StringBuffer jsonTemp = new StringBuffer();
	           // Rows become comma-separated records with unquoted names and escaped values. A row
	           // with name=A and code=1 gives {name:'A',code:'1'}.
	           for(int i=0;i<mulList.size();i++){
	        	   List<WorkitemFormField> row = mulList.get(i);
	        	   if(i==0)
	        		   jsonTemp.append("{");
	        	   else
	        		   jsonTemp.append(",{");
	        	   for(int j=0;j<row.size();j++){
	        		   WorkitemFormField item = row.get(j);
	        		   if(j>0)
	        			   jsonTemp.append(",");
	        		   jsonTemp.append(item.getName());
	        		   jsonTemp.append(":'"+WebUITools.escapeJs(item.getValue())+"'");
	        	   }
	        	   jsonTemp.append("}"); 	
	           }
	           // rowTotal is read from the last response, which for newWork is the second command,
	           // and it must be present.
	           json.append("{totalProperty:"+ cs.getData().get("rowTotal").toString() );
	           json.append(",successProperty:true,root:[" +jsonTemp+"]}");  
           }
       }catch (CommandException e) {
     	    // Errors still report successProperty true, with one row holding the message.
     	    json.append("{successProperty:true,root:[{_errMessage:'"+e.getMessage()+"'}]}");
     	} catch (Exception e) {
     		e.printStackTrace();
     	    json.append("{successProperty:true,root:[{_errMessage:'"+e.getMessage()+"'}]}");
     	}
       finally{
     		// The connection is closed whether the query succeeded or failed.
     		dbman.closeConnection();
     	}
       
       try {
     		// Carriage returns and line feeds are removed, so the body is written as a single
     		// line.
     		response.getWriter().write(json.toString().replaceAll("\n", "").replaceAll("\r", ""));
     		response.getWriter().close();
     	} catch (IOException e) {
     		e.printStackTrace();
   	   }
	   // The body is already written, so no view is forwarded to.
	   return mapping.findForward("");
     }

}
