/*
 * Handles resource-type budget and reference commands for either a project or a department, chosen
 * by the request's wbstype value ("true" for project, "dept" for department). service reads the
 * action name and data map from the command, builds a ProjectResourceDAO on the inherited dbm, and
 * dispatches to one branch per action. Read actions return lists or an XML string in the response
 * data. Write actions call DAO delete and add methods with the pj_ or dpt_ table and key-column
 * names, then run the DAO's SQL batch through dbm. Any exception becomes a failed response
 * carrying its message.
 */
package com.galnevia.process.wbs.project;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.parameter.ParameterManager;
import com.galnevia.parameter.SystemInfo;
import com.galnevia.parameter.SystemPara;
import com.galnevia.process.org.dao.DeptStructrueDAO;
import com.galnevia.process.wbs.project.bean.FinanceXML;
import com.galnevia.process.wbs.project.dao.ProjectResourceDAO;
import com.galnevia.process.wbs.project.vo.ProjectResourceVO;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 *  后台资源类型业务处理Service
 */
public class ProjectResourceService extends AbstractService {
   

	private static ILogger log = LoggerManager.getInstance().create(ProjectResourceService.class.getName());
	
	/**
	 * Dispatches on the action name by string comparison, and each branch parses its own IDs from
	 * the data map. A missing or non-numeric value therefore throws and is reported through the
	 * catch at the end. An unknown action sets the fail flag with a "command does not exist"
	 * message. A wbstype other than "true" or "dept" skips every DAO call that depends on it.
	 */
	@Override
	public CommandResponse service(Command command) throws CommandException {
   		
   		CommandRequest request = (CommandRequest) command;
   		CommandResponse response = new CommandResponse();
        
   		/** 处理命令的行为, 指明该命令通过什么方法 */
        String actionName = request.getActionName();
       
        /** 要处理的数据 */
        HashMap map = request.getData();
        
        //页面参数
        String wbsType = (String) map.get("wbstype");  //项目或者部门
        
        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
        //                获取资源类型引用信息                                             	   	
        //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
   		try {
   			ProjectResourceDAO resourceDao = new ProjectResourceDAO(dbm);
   		
   			// getRefResource and getRefResourceSecond take the same inputs but call different DAO
   			// queries; the first returns XML, the second the raw list.
   			if (actionName.equals("getRefResource")) {
   				long projId = Long.parseLong((String) map.get("projectID")); //项目号  
   				long financeTypeId = Long.parseLong((String) map.get("financeTypeID"));
		   		// A finance type id of 15 selects reference type 1, and any other id, e.g. 14,
		   		// leaves it at 0. The same mapping is repeated in every reference action below.
		   		int refenceType = 0;
		   		if (financeTypeId == 15)
		   			refenceType = 1;

		   		//查询项目引用表 
		   		List refAccountList = null; 
		   		
		   		// The project and department calls differ only in the table and key-column names
		   		// passed to the DAO. If wbstype matches neither, refAccountList stays null.
		   		if (wbsType.equals("true"))  
		   		{//项目	   			
			   		refAccountList = resourceDao.getProjectResourceRefAccount(projId, "pj_resourcerefence",
			   			"projectid", "pj_resourcebudget",refenceType); 
		   		}
		   		else if (wbsType.equals("dept"))
		   		{//部门
		   			refAccountList = resourceDao.getProjectResourceRefAccount(projId, "dpt_resourcerefence",
				   			"departmentid", "dpt_resourcebudget",refenceType); 
		   		}
		   		
		   		FinanceXML xmlClass = new FinanceXML();
		   		String xmlStr = "";			
		   		// The reference rows are rendered into an XML string by FinanceXML and returned
		   		// under the xmlStr key.
		   		xmlStr = xmlClass.getPersonData(refAccountList);
		   		
		   		HashMap refAccountMap = new HashMap();
				refAccountMap.put("xmlStr",xmlStr);
				response.setData(refAccountMap);
				response.setRetMsg("项目引用信息查询成功");
				return response;				
   			}
   			else if (actionName.equals("getRefResourceSecond")) {
   				long projId = Long.parseLong((String) map.get("projectID")); //项目号  
   				long financeTypeId = Long.parseLong((String) map.get("financeTypeID"));
		   		int refenceType = 0;
		   		if (financeTypeId == 15)
		   			refenceType = 1;

		   		//查询项目引用表 
		   		List refAccountList = null;
		   		if (wbsType.equals("true"))  
		   		{//项目	   			
		   			refAccountList = resourceDao.getProjectResourceRefAccountSecond(projId, "pj_resourcerefence",
			   			"projectid", "pj_resourcebudget",refenceType); 
		   		}
		   		else if (wbsType.equals("dept"))
		   		{//部门
		   			refAccountList = resourceDao.getProjectResourceRefAccountSecond(projId, "dpt_resourcerefence",
				   			 "departmentid", "dpt_resourcebudget",refenceType); 
		   		}
		
		   		HashMap refAccountMap = new HashMap();
				// The list is returned unchanged under allRefAccount for the caller to render.
				refAccountMap.put("allRefAccount",refAccountList);
				response.setData(refAccountMap);
				response.setRetMsg("项目引用信息查询成功");
				return response;				
   			}
   			else if (actionName.equals("changeRefResource")) {
   				long projId = Long.parseLong((String) map.get("projectID"));
   				
   				long financeTypeId = Long.parseLong((String) map.get("financeTypeID"));
		   		int refenceType = 0;
		   		if (financeTypeId == 15)
		   			refenceType = 1;
		   		
		   		// resourceRefValue must already hold a List in the data map; unlike
		   		// updateResourceType, no string parsing happens here.
		   		List resourceRefValue = (List) map.get("resourceRefValue");
		  	
		   		if (wbsType.equals("true"))  
		   		{//项目   			   			
			   		// Deleting before adding replaces the owner's reference rows of this reference
			   		// type only, leaving rows of the other type untouched.
			   		resourceDao.deleteRefenceResource(projId, "pj_resourcerefence","projectid",refenceType);
			   		resourceDao.addRefResource(resourceRefValue,"pj_resourcerefence","projectid","pj_resourcebudget",refenceType);			   		
		   		}
		   		else if (wbsType.equals("dept"))
		   		{//部门
			   		resourceDao.deleteRefenceResource(projId, "dpt_resourcerefence","departmentid",refenceType);
			   		resourceDao.addRefResource(resourceRefValue,"dpt_resourcerefence","departmentid","dpt_resourcebudget",refenceType);
		   		}
		   		
		   		// Runs the statement batch the DAO collected during the delete and add calls.
		   		dbm.executeBatch(resourceDao.getSqlBatch());
    			
		   		response.setData(new HashMap());	
        		response.setRetMsg("项目["+ projId + "]资源类型设定信息设置成功");
        		return response;    			
	  		}

   			//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	   		//                查询项目资源类型数据信息                                             	   	
	   		//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
	  		if (actionName.equals("getResource")) {	  				       		
		  		int categoryid = 
		  			Integer.parseInt((String) map.get("categoryid"));	//资源类型
		  		int currentYear = 
		  			Integer.parseInt((String) map.get("currentyear")); //当前年份	
	    		int viewType =			
	    			Integer.parseInt((String) map.get("viewtype"));
	    		long projId = Long.parseLong((String) map.get("projectID"));
	    
	    		// A year of 0 means none was chosen, so the fiscal year containing today's date is
	    		// used instead.
	    		if (currentYear == 0)
	    		{   				   		
	    			currentYear = resourceDao.getCurrentFiscalYear(new Date());	    	
	    		}		 
	    		
	    		//////////////////////////////////////////////////////////////////////////               		
		  		// 查询系统参数设置信息
	    		//////////////////////////////////////////////////////////////////////////
	    		String feeTrackMode = ""; //费用追踪模式
		  		String laborCountMode = ""; //人力资源计算模式
		  		String  actuallaborCountMode = "";  //实际人力资源计算模式
		  	  		
		  		ParameterManager paraManager = ParameterManager.getInstance();
				
				SystemPara systempPara = (SystemPara) paraManager.getPara("SystemPara");
				
				List SystemInfoList = systempPara.getAllValue();  // 结构：systemInfo 	
				SystemInfo systemInfo = null;			
				
				// Each iteration overwrites the three modes, so the last SystemInfo in the list
				// supplies them. systemInfo also keeps pointing at that last entry, which the
				// budget call below reads.
				for (int i = 0; i < SystemInfoList.size(); i++) {
					systemInfo = (SystemInfo) SystemInfoList.get(i);
					feeTrackMode = systemInfo.feetrackmode;
					laborCountMode = systemInfo.laborCountMode;
					actuallaborCountMode = systemInfo.actuallaborCountMode;
				}
				
				//取得部门列表信息   
				DeptStructrueDAO deptDao = new DeptStructrueDAO();
				List deptList = new ArrayList(0);
				
				// For a project under fee-track mode "1", the list starts with every department
				// from getDeptInfo and may gain the getNoDeptInfo entries. In every other case it
				// holds one department.
				if (wbsType.equals("true")) //项目信息
				{
					if (feeTrackMode.equals("1")) 
			    	{//按部门追踪模式
						deptList = deptDao.getDeptInfo(dbm);	   				   					
		    				    
						// Category 15 tests the actual labor mode for an exact "1" or "2". Other
						// categories test the labor mode with indexOf, so a value such as "12" or
						// "21" also matches.
						if (categoryid == 15)
						{	
		    					if (actuallaborCountMode.equals("1") || actuallaborCountMode.equals("2"))
		    					{
		    						deptList.addAll(deptDao.getNoDeptInfo());
		    					}		
						}
						else
						{
		    				if (laborCountMode.indexOf("1") >= 0 || laborCountMode.indexOf("2") >= 0)
		    				{
		    					deptList.addAll(deptDao.getNoDeptInfo());
		    				}	
						}
					}
					else
					{//按费用模式				
		    			// Reads a single department ID from dpt_department, limited to rows with
		    			// delFlag 0 and a four-character SEQUENCEKEY, and uses that one
		    			// department.
		    			int deptid = dbm.executeQueryInt("select departmentID from dpt_department where  delFlag = 0 and length(SEQUENCEKEY)=4");
					    deptList.add(deptDao.searchDept(dbm, String.valueOf(deptid)));	
					}
				}  
    			else
    			{//部门信息
    				// For a department request, the id in projectID is itself the department id.
    				deptList.add(deptDao.searchDept(dbm, String.valueOf(projId)));
    			}
	   		      							
				//预算资源类型信息从资源预算表中取得
				List allAccountList = null;
		  		
		  		if (wbsType.equals("true")) //项目信息
				{
		  			// The look-ahead years and period year come from the last SystemInfo read
		  			// above; deptList and viewType are passed through unchanged.
		  			allAccountList = resourceDao.getProjectResource(currentYear, categoryid,
		  					projId, new Integer(systemInfo.budgetlookaheadyears).intValue(),
		  					new Integer(systemInfo.periodyear).intValue(), 
		  					"pj_Resourcebudget","projectid", deptList, viewType);			
				}
				else if (wbsType.equals("dept"))
				{//部门信息
					allAccountList = resourceDao.getProjectResource(currentYear, categoryid,
							projId, new Integer(systemInfo.budgetlookaheadyears).intValue(),
	    					new Integer(systemInfo.periodyear).intValue(), 
	    					"dpt_resourcebudget","departmentid", deptList, viewType);			
				}	
	    						
				List allCategoryList = resourceDao.getAccountCategory();	 
							
	        	// The resolved year is sent back, so a request with year 0 learns which fiscal
	        	// year was used.
	        	HashMap showMap = new HashMap();	        	
	        	showMap.put("currentyear",new Integer(currentYear));	        	
	        	showMap.put("categoryid",new Integer(categoryid));
	        	showMap.put("projectid",new Long(projId));
	        	showMap.put("allAccountList",allAccountList);
	        	showMap.put("allCategoryList",allCategoryList);
	        	showMap.put("departmentList", deptList);
	        	
	    		response.setData(showMap);								
	    		response.setRetMsg("查询资源类型信息成功");
	    		return response;
			}	
	            			
   			//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
            //                新增更新资源类型数据信息                                             	   	
            //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
			else if (actionName.equals("addResource")) {				
		 		List resourcelList =
		  			(List) map.get("resourceList");		  		
		  		int categoryid = 
		  			Integer.parseInt((String) map.get("categoryid"));
		  		int viewType =			
	    			Integer.parseInt((String) map.get("viewtype"));

		  		if (wbsType.equals("true"))  
		   		{//项目   			   			
		  			resourceDao.addResource(resourcelList, categoryid, "pj_resourcebudget","projectid",viewType);
		   		}
		   		else if (wbsType.equals("dept"))
		   		{//部门
		   			resourceDao.addResource(resourcelList, categoryid, "dpt_resourcebudget","departmentid",viewType);
		   		}
               	
    			// Budget rows are written here, before the indicator is published.
    			dbm.executeBatch(resourceDao.getSqlBatch());         
 
    			//维护项目指标
        		ProjectIndicator projectIndicator = new ProjectIndicator(dbm);
        		// The indicator's project id is parsed from the lowercase projectid key. It is
        		// published with TYPE_CAPITATION whatever the wbstype.
        		projectIndicator.publish(Integer.parseInt((String) map.get("projectid")), ProjectIndicator.TYPE_CAPITATION);
    			
    			// 放入Map参数中
    			response.setData(new HashMap());
    			
    			// 提示信息
    			response.setRetMsg("维护项目资源信息成功");    			
    			return response;      		
    		}	
    		   						
    		//~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
            //                删除预算资源类型数据信息                                             	   	
            //~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~~
    		else if (actionName.equals("delResource")) {
		  		long projId = Long.parseLong((String) map.get("projectID"));
		  		
		  		if (wbsType.equals("true"))  
		   		{//项目   			   			
			  		// Clears the budget rows and then both reference types, 0 and 1, so no
			  		// reference rows remain for this owner.
			  		resourceDao.deleteResource(projId, "pj_resourcebudget","projectid"); 
			  		resourceDao.deleteRefenceResource(projId, "pj_resourcerefence","projectid",0);
			  		resourceDao.deleteRefenceResource(projId, "pj_resourcerefence","projectid",1);
		   		}
				else if (wbsType.equals("dept"))
		   		{//部门
					resourceDao.deleteResource(projId, "dpt_resourcebudget","departmentid"); 
					resourceDao.deleteRefenceResource(projId, "dpt_resourcerefence","departmentid",0);
					resourceDao.deleteRefenceResource(projId, "dpt_resourcerefence","departmentid",1);
		   		}
				
				// This branch has no return of its own; control falls through to the final return
				// with the response built here.
				dbm.executeBatch(resourceDao.getSqlBatch());				
				
				response.setData(new HashMap());
    			
    			// 提示信息
    			response.setRetMsg("删除项目资源信息成功");
			}
			else if (actionName.equals("updateResourceType")) {
				//项目信息
				long projId = Long.parseLong((String) map.get("projectID"));
				long financeTypeId = Long.parseLong((String) map.get("financeTypeID"));
				// resTypeID holds underscore-separated resource type ids. For example, "3_7_12"
				// yields three VOs with resourceTypeId 3, 7 and 12, while a null or empty value
				// leaves the list empty.
				String resTypeIDStr = (String) map.get("resTypeID");  //设定值               
                String   modifyPerson=(String)map.get("userID");
				List resourceRefValueList = new ArrayList(); //结果集

				// This department id is only used for project requests; department requests use
				// projectID as the department id instead.
				int deptID = dbm.executeQueryInt("select departmentID from dpt_department where  delFlag = 0 and length(SEQUENCEKEY)=4");

				if ((resTypeIDStr == null) || resTypeIDStr.equals("")) {
				// 没有可选的项目资源类型信息
				} 
				else 
				{//有可选的项目资源信息
				String[] resourceRefValueArray = null; //结果集
				resourceRefValueArray = resTypeIDStr.split("_");
				for (int i = 0; i < resourceRefValueArray.length; i++)
				  	{
		    			ProjectResourceVO projectResourceVO = new ProjectResourceVO();
		    			projectResourceVO.resourceTypeId = Integer.parseInt(resourceRefValueArray[i].toString());
		    			
		    			if (wbsType.equals("true"))  
				   		{//项目
		    				projectResourceVO.departmentID = deptID;
				   		}
		    			else if (wbsType.equals("dept"))
		    			{//部门
		    				projectResourceVO.departmentID = (int)projId;
		    			}
		    			projectResourceVO.projectId = projId;
		    			// Each new reference row gets isUsed 2 and the requesting user's id as
		    			// modifier. A non-numeric userID throws before any SQL runs.
		    			projectResourceVO.isUsed = 2;
                        projectResourceVO.modifyPerson = Integer.parseInt(modifyPerson);
		    			resourceRefValueList.add(projectResourceVO);
				  	}
				}
				int refenceType = 0;
				if (financeTypeId == 15)
				  refenceType = 1;
				
				// With an empty list, the delete still runs and the empty list is handed to
				// addRefResource afterwards.
				if (wbsType.equals("true"))  
		   		{//项目
					resourceDao.deleteRefenceResource(projId,
						"pj_resourcerefence", "projectid",
						refenceType);
					resourceDao.addRefResource(resourceRefValueList,
							"pj_resourcerefence", "projectid",
							"pj_resourcebudget", refenceType);
		   		}
				else if (wbsType.equals("dept"))
				{
				  	resourceDao.deleteRefenceResource(projId,
							"dpt_resourcerefence", "departmentid",
							refenceType);
					resourceDao.addRefResource(resourceRefValueList,
							"dpt_resourcerefence", "departmentid",
							"dpt_resourcebudget", refenceType);
				}
				 
				dbm.executeBatch(resourceDao.getSqlBatch());
				response.setData(new HashMap());
				response.setRetMsg("项目[" + projId
						+ "]资源类型设定信息设置成功");
				return response;
			}		
			else
    		{
				response.setRetMsg("此命令不存在");
				response.setFailFlag(true);		
    		}
        } 
   		catch (Exception e) {
   			// Any failure, including a null action name or an unparsable id, is reported as the
   			// response message with the fail flag set.
   			response.setRetMsg(e.getMessage());
   			response.setFailFlag(true);	   			
        } 
        return response;	
	}
	

	public static void main(String[] args) {
			int s=0;
	}
}
