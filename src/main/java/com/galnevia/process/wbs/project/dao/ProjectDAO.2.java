package com.galnevia.process.wbs.project.dao;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.utils.DBManager;
import com.galnevia.process.wbs.project.vo.ProjectVO;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Enumeration;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Vector;

public class ProjectDAO {
	private static ILogger log = LoggerManager.getInstance().create(ProjectDAO.class.getName());
	
	/**
	 * Both fields are read by getProjectList and must be set before it is called.
	 */
	public String projectID = "";
	public String isAdd = "";
	
	/**
	 * 根据用户ID获取项目列表
	 * @param dbPool
	 * @param userID
	 * @param menuId
	 * @param title
	 * @return
	 * @throws Exception
	 */
	public List getProjectList(DBManager dbPool, int userID,String menuId,String title) throws Exception{
		// Builds the project tree for a menu: choose IDs by menu, filter by function rights, data
		// permission and process status, then keep ancestors of visible projects as read-only.
		int i = 0;
		AccessChecker accessChecker = AccessChecker.getInstance();
		accessChecker.setDBM(dbPool);
		// Project keys the user may see under data permissions; every menu is filtered through
		// this list at the end.
		List accessAllFlagList = accessChecker.getAllCol(dbPool, userID, "project", true);//用数据权限包含的项目KEY列表
		List flag = new ArrayList();
		// These menus show only the project named by the projectID field.
		if (menuId != null&&(menuId.equals("flowmanage")||menuId.equals("24")||menuId.equals("60")||menuId.equals("41")||menuId.equals("43")
				||menuId.equals("45")||menuId.equals("12")||menuId.equals("16")||menuId.equals("0")||menuId.equals("203"))) {
			// Quotes are doubled so the ID stays inside its SQL string literal; for example O'x
			// becomes O''x.
			String safeProjectID = projectID == null ? null : projectID.replace("'", "''");
			List pjKeys = getAllProjectList(dbPool,title," pj.projectid='"+safeProjectID+"' and ");
			for (i=0;i<pjKeys.size();i++) {
				ProjectVO pvo = (ProjectVO)pjKeys.get(i);
				flag.add(new Long(pvo.projectid));
			}
		}else if (menuId != null&&menuId.equals("allproject")) {
			List pjKeys = getAllProjectList(dbPool,title," ");
			for (i=0;i<pjKeys.size();i++) {
				ProjectVO pvo = (ProjectVO) pjKeys.get(i);
				// With isAdd "1" and a real projectID, only that one ID is taken and the loop
				// stops after the first row; if the full list is empty nothing is added.
				if(projectID!=null&&!projectID.equals("")&&!projectID.equals("0")&&isAdd.equals("1")){
					flag.add(new Long(this.projectID));
					break;
				}else
					flag.add(new Long(pvo.projectid));
			}
		} else if(menuId != null&&menuId.equals("myproject")){
			flag = getMyProject(dbPool,userID);
		} else if(menuId != null&&menuId.equals("mydptproject")){
			flag = getMyDptProject(dbPool,userID);
		} else if(menuId != null&&menuId.equals("problemproject")){
			flag = getProblemProject(dbPool,userID);
		} else if(menuId != null&&menuId.equals("mycreateproject")){
			flag = getMyCreateProject(dbPool,userID);
		} else if(menuId != null&&menuId.equals("focusproject")){
			flag = getFocusProject(dbPool,userID);
		} else if(menuId != null&&menuId.equals("audited")){
			flag = getAuditedProject(dbPool,userID);
		} else if(menuId != null&&menuId.equals("high")){
			flag = getHighProject(dbPool,userID);
		} 
		// Full project list with no extra condition; every later filter starts from this list.
		List pjvoList = getAllProjectList(dbPool,title,"");
        FunctionListItem item = null;
        HashMap functionMap = null;//存放当前用户功能权限
        try {
			AccessChecker accessChecker_ = AccessChecker.getInstance();
			accessChecker_.setDBM(dbPool);
			functionMap = accessChecker_.getUserFuncList(userID); //获取用户功能权限
			// 拥有80101权限时，补充415xx与308xx各子功能权限
			if(functionMap.get("80101")!=null){
	            item = new FunctionListItem();
	            item.setComponentID(41501);
	            functionMap.put("41501", item);
	            item = new FunctionListItem();
	            item.setComponentID(41502);
	            functionMap.put("41502", item);
	            item = new FunctionListItem();
	            item.setComponentID(41503);
	            functionMap.put("41503", item);
	            item = new FunctionListItem();
	            item.setComponentID(41504);
	            functionMap.put("41504", item);
	            item = new FunctionListItem();
	            item.setComponentID(41505);
	            functionMap.put("41505", item);
	            item = new FunctionListItem();
	            item.setComponentID(41506);
	            functionMap.put("41506", item);
	            item = new FunctionListItem();
	            item.setComponentID(41507);
	            functionMap.put("41507", item);
	            item = new FunctionListItem();
	            item.setComponentID(41508);
	            functionMap.put("41508", item);
	            item = new FunctionListItem();
	            item.setComponentID(41509);
	            functionMap.put("41509", item);

	            item = new FunctionListItem();
	            item.setComponentID(41510);
	            functionMap.put("41510", item);
	            item = new FunctionListItem();
	            item.setComponentID(41511);
	            functionMap.put("41511", item);
	            item = new FunctionListItem();
	            item.setComponentID(41512);
	            functionMap.put("41512", item);
	            item = new FunctionListItem();
	            item.setComponentID(41513);
	            functionMap.put("41513", item);
	            item = new FunctionListItem();
	            item.setComponentID(41514);
	            functionMap.put("41514", item);
	            item = new FunctionListItem();
	            item.setComponentID(41515);
	            functionMap.put("41515", item);
	            item = new FunctionListItem();
	            item.setComponentID(41516);
	            functionMap.put("41516", item);
	            item = new FunctionListItem();
	            item.setComponentID(41517);
	            functionMap.put("41517", item);
	            item = new FunctionListItem();
	            item.setComponentID(41518);
	            functionMap.put("41518", item);
	            item = new FunctionListItem();
	            item.setComponentID(41519);
	            functionMap.put("41519", item);
	            item = new FunctionListItem();
	            item.setComponentID(41520);
	            functionMap.put("41520", item);

	            item = new FunctionListItem();
	            item.setComponentID(30801);
	            functionMap.put("30801", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30802);
	            functionMap.put("30802", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30803);
	            functionMap.put("30803", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30804);
	            functionMap.put("30804", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30805);
	            functionMap.put("30805", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30806);
	            functionMap.put("30806", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30807);
	            functionMap.put("30807", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30808);
	            functionMap.put("30808", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30809);
	            functionMap.put("30809", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30810);
	            functionMap.put("30810", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30811);
	            functionMap.put("30811", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30812);
	            functionMap.put("30812", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30813);
	            functionMap.put("30813", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30814);
	            functionMap.put("30814", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30815);
	            functionMap.put("30815", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30816);
	            functionMap.put("30816", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30817);
	            functionMap.put("30817", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30818);
	            functionMap.put("30818", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30819);
	            functionMap.put("30819", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30820);
	            functionMap.put("30820", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(30820);
	            functionMap.put("30820", item);
			}
			// 拥有80105权限时，补充1015xx各子功能权限
			if(functionMap.get("80105")!=null){
	            item = new FunctionListItem();
	            item.setComponentID(101501);
	            functionMap.put("101501", item);

	            item = new FunctionListItem();
	            item.setComponentID(101502);
	            functionMap.put("101502", item);

	            item = new FunctionListItem();
	            item.setComponentID(101503);
	            functionMap.put("101503", item);

	            item = new FunctionListItem();
	            item.setComponentID(101504);
	            functionMap.put("101504", item);

	            item = new FunctionListItem();
	            item.setComponentID(101505);
	            functionMap.put("101505", item);

	            item = new FunctionListItem();
	            item.setComponentID(101506);
	            functionMap.put("101506", item);

	            item = new FunctionListItem();
	            item.setComponentID(101507);
	            functionMap.put("101507", item);

	            item = new FunctionListItem();
	            item.setComponentID(101508);
	            functionMap.put("101508", item);

	            item = new FunctionListItem();
	            item.setComponentID(101509);
	            functionMap.put("101509", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(1015010);
	            functionMap.put("1015010", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(1015011);
	            functionMap.put("1015011", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(1015012);
	            functionMap.put("1015012", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(1015013);
	            functionMap.put("1015013", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(1015014);
	            functionMap.put("1015014", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(1015015);
	            functionMap.put("1015015", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(1015016);
	            functionMap.put("1015016", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(1015017);
	            functionMap.put("1015017", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(1015018);
	            functionMap.put("1015018", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(1015019);
	            functionMap.put("1015019", item);
	            
	            item = new FunctionListItem();
	            item.setComponentID(1015020);
	            functionMap.put("1015020", item);
			}
		} catch (SQLException e) {
			e.printStackTrace();
			 log.error("getOutlookBar() [message]:" + e.getMessage() + " [String]:" + e.toString());
			// The error is rethrown after logging because functionMap is needed by every step
			// below.
			throw e;
		}
		int containConfigProjectFlag = 0;//考虑项目项目配置的功能权限
        // The copy only feeds key enumeration; key order does not matter since the keys end up
        // joined with or.
        Hashtable tableComponent = new Hashtable();
        tableComponent.putAll(functionMap);
        Enumeration enumComponent = tableComponent.keys();
        StringBuffer componentIDStr = new StringBuffer();
        
        while (enumComponent.hasMoreElements()) {
        	String componentID = (String) enumComponent.nextElement();
            // Only 415, 308 and 1015 components name the statuses a project may be listed under;
            // other keys affect nothing but the type 3 flag.
            if(componentID.toString().startsWith("415")||componentID.toString().startsWith("308")||componentID.toString().startsWith("1015"))
            	componentIDStr.append(" or componentid='" + componentID + "'");
            // Any component starting with "9" or "80101" enables type 3 projects; holding 80101
            // therefore enables them on its own.
            if(containConfigProjectFlag==0&&(componentID.toString().startsWith("9")||componentID.toString().startsWith("80101")))
            	containConfigProjectFlag = 1;
        }
        String sql_functioncomponent = "";
        // Each clause is prefixed with " or", so substring(3) drops the first "or": " or
        // componentid='41501' or componentid='30801'" becomes " componentid='41501' or
        // componentid='30801'". With no matching component the query asks for componentid='0'.
        if(componentIDStr.toString().startsWith(" or"))
        	sql_functioncomponent = "select componentname from org_functioncomponent where"+componentIDStr.toString().substring(3);
        else
        	sql_functioncomponent = "select componentname from org_functioncomponent where componentid='0'";
        List functionList=new ArrayList();
        Enumeration Eu_functions = dbPool.executeQueryVector3(sql_functioncomponent).elements();
        while (Eu_functions.hasMoreElements()) {
        	Hashtable htftemp = (Hashtable) Eu_functions.nextElement();
        	String functionName_temp = (String) htftemp.get("COMPONENTNAME");
            functionList.add(functionName_temp.trim());
        }
        List pmList = new ArrayList();
    	for(i=0;i<pjvoList.size();i++){
	    	ProjectVO pvo = (ProjectVO) pjvoList.get(i);
	    	// flag must hold Long values, since contains relies on Long.equals; every
	    	// getXxxProject helper assigned to flag has to return Longs, or nothing matches.
	    	if(flag.contains(new Long(pvo.projectid)))
	    		pmList.add(pvo);
    	}
    	for(i=0;i<pmList.size();i++){
	    	ProjectVO pvo = (ProjectVO) pmList.get(i);
	    	// Projects whose status name is not among the user's component names are dropped,
	    	// except type 3, which is kept only when containConfigProjectFlag is set.
	    	if(functionList==null||(!functionList.contains(pvo.statusName.trim())&&pvo.type!=3)){
	    		pmList.remove(i);
	    		i--;
	    	}
	    	if(pvo.type==3&&containConfigProjectFlag==0){
	    		pmList.remove(i);
	    		i--;
	    	}
    	}
    	List pvoList = new ArrayList();
    	// For these menus the list has been narrowed by menu and function rights first; any other
    	// menu applies only the data-permission filter to the full list.
    	if(menuId!=null&&(menuId.equals("myproject")||menuId.equals("mydptproject")||menuId.equals("problemproject")||menuId.equals("high")||menuId.equals("mycreateproject")||menuId.equals("myauditproject")||menuId.equals("audited"))
    			||menuId.equals("proposalproject")||menuId.equals("planproject")||menuId.equals("executeproject")||menuId.equals("changeproject")||menuId.equals("closeproject")||menuId.equals("manageclosedproject")
    			||menuId.equals("finclosedproject")||menuId.equals("traceproject")||menuId.equals("allproject")||menuId.equals("focusproject")||(menuId.equals("24"))||(menuId.equals("203"))
    			||(menuId.equals("60"))||(menuId.equals("41"))||(menuId.equals("43"))||(menuId.equals("45"))||(menuId.equals("12"))||(menuId.equals("16"))||(menuId.equals("0"))||(menuId.equals("flowmanage")))	
    			for(i=0;i<pmList.size();i++){
    			ProjectVO pvo = (ProjectVO) pmList.get(i);
    			if(accessAllFlagList.contains(new Long(pvo.projectid)))
    				pvoList.add(pvo);
    		}
    	else
    		for(i=0;i<pjvoList.size();i++){
    			ProjectVO pvo2 = (ProjectVO) pjvoList.get(i);
    			if(accessAllFlagList.contains(new Long(pvo2.projectid)))
    				pvoList.add(pvo2);
    		}
    	
    	//按流程状态表（flag=2）中的状态过滤项目
    	String sql = "select ps.* from workprocess_stat ps where ps.flag=2 and ps.delflag=0 and ps.objectid in (0,1,4) ";
		Vector stats = dbPool.executeQueryVector3(sql);
		for(i=0;i<pvoList.size();i++){
			ProjectVO pvo = (ProjectVO) pvoList.get(i);
			// Projects with no status, and every project under finclosedproject, skip the status
			// filter.
			if(pvo.statusName==null || pvo.statusName.equals("") || menuId.equals("finclosedproject")){
				continue;
			}
			Enumeration statEnum = stats.elements();
			while(statEnum.hasMoreElements()) {
				Hashtable TmpHt = (Hashtable)statEnum.nextElement();
				String objectID = (String) TmpHt.get("OBJECTID");
				String statName = (String) TmpHt.get("STATNAME");
				if(objectID.equals("") || statName.equals("")){
					continue;
				}
				
				// A project is hidden when a flag=2 status row of its own type has the same name,
				// compared case-insensitively; type 3 projects are also hidden by rows of object
				// 1.
				if(pvo.type==new Integer(objectID).intValue() && pvo.statusName.equalsIgnoreCase(statName)){
					pvoList.remove(i);
					i--;
					break;
				}
				if(pvo.type==3 && objectID.equalsIgnoreCase("1") &&  pvo.statusName.equalsIgnoreCase(statName)){
					pvoList.remove(i);
					i--;
					break;
				}
			}
		}
		
    	//在过滤项目列表中，补充需审批的项目
    	if(menuId.equals("flowmanage")){
	    	StringBuffer flowSb = new StringBuffer();
	    	flowSb.append("select distinct a.projectid, a.SEQUENCEKEY from pj_baseinfo a, pj_process pj ");
	    	flowSb.append(" where a.projectid = pj.projectid and (pj.processstatus=1 or pj.processstatus=2) ");
	    	// Only projects in process status 1 or 2 where this user approves the current step are
	    	// added.
	    	flowSb.append(" and "+userID+" in (select APPROVALUSERID from pj_approvalinfo c where c.processid=pj.processid");
	    	flowSb.append(" and c.projectid=pj.projectid and c.SEQUENCENUMBER=pj.CURRENTSTEP)");
	    	Enumeration flows = dbPool.executeQueryVector3(flowSb.toString()).elements();
	    	while(flows.hasMoreElements()) {
				Hashtable temp = (Hashtable)flows.nextElement();
				String flowKey = (String) temp.get("SEQUENCEKEY");
				boolean hasList=false;
				for(int j=0; j<pvoList.size(); j++){
					ProjectVO pvo = (ProjectVO) pvoList.get(j);
					// An approval item whose sequencekey is already listed is not added twice.
					if(pvo.sequencekey.equals(flowKey)){
						hasList=true;
						break;
					}
				}
				if(hasList)
					continue;
				// This placeholder carries only sequencekey; it exists so the ancestor check below
				// keeps the projects above an item awaiting this user's approval.
				ProjectVO pvo = new ProjectVO();
				pvo.sequencekey = flowKey;
				pvoList.add(pvo);
	 		}	
    	}
    	
    	//加入sequencekey列（区别树的层次）,需要读权限标志的项目
    	int listLen = pjvoList.size();
    	for(i=0; i<listLen; i++){
			ProjectVO pvoA = (ProjectVO) pjvoList.get(i);
			boolean hasAccess = false;
			for(int j=0; j<pvoList.size(); j++){
				ProjectVO pvoB = (ProjectVO) pvoList.get(j);	
				if(pvoB.sequencekey.equals(pvoA.sequencekey)){
					hasAccess=true;
					break;
				}
			}
			
			if(hasAccess){
				continue;
			}

			boolean isReader = false;//有可访问的子项目
			for(int j=0; j<pvoList.size(); j++){
				ProjectVO pvoB = (ProjectVO) pvoList.get(j);	
				// A prefix match means pvoA's sequencekey heads a visible project's key, so pvoA
				// is kept as an ancestor and marked read-only instead of dropped, which keeps the
				// tree path to that project.
				if(pvoB.sequencekey.startsWith(pvoA.sequencekey)){
					isReader = true;
					break;
				}
			}
			
			if(isReader){
				pvoA.isRead = 1;
				continue;
			}
			
			// Removing at i and stepping both i and listLen back keeps the scan aligned with the
			// shrunken list, so the entry that slid into slot i is checked next.
			pjvoList.remove(i);
			i--;
			listLen--;
		}
    	// The result is built from pjvoList, not pvoList; pvoList only decides which full rows
    	// survive and which get isRead=1, so placeholder entries added for approvals never appear
    	// themselves.
    	return sortProject(pjvoList);
	}
}
