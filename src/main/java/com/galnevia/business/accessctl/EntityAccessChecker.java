/*
 * Builds a map from each requested component id to an access level stored as a decimal string.
 * Every requested id first gets "0". Ids found in the DAO's organisation function list then take
 * the level from the user's function list. The last valid id can be replaced by an object-level
 * value and raised by a same-department rule that climbs the department tree. The protected hooks
 * at the end return values that switch the object and department checks off. The user's
 * departments and the department tree are cached on the instance between calls.
 */
package com.galnevia.business.accessctl;

import com.galnevia.business.utils.DBManager;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;

public class EntityAccessChecker implements IAccessChecker {

    /**
     * Replaced by a new DAO at the start of every public getAccessLevel call, which the private
     * helpers depend on.
     */
    protected AccessCheckerDAO dao = null;
    
    // 最低权限
    private static final int AUTH_NONE = 0;
    
    //最低可以访问权限
    private static final int AUTH_READ = 1;

    // 未指定赋权方式取"-1"
    private static final String DEFAULT_COLAUTH = "-1";
    
    // 自己所在的部门ID哈希表
    protected HashSet workDept = null;
    
    /**
     * Built on the first isSubject call and reused afterwards.
     */
    private DepartmentTree deptTree = null;
    
    /**
     * 权限比较
     * @param funcList
     * @param funcID
     * @return
     */
    private int getAccessLevel(HashMap funcList, String funcID){
        
        int authinfo = AUTH_NONE;
        
        // An id missing from the list yields AUTH_NONE, e.g. an absent "12" gives 0.
        Object value = funcList.get(funcID);
        if (value != null) {
            authinfo = ((FunctionListItem)value).getAccessLevel();
        }
        
        return authinfo;
    }
    
    /**
     * 判断用户所在主要部门是否是参与人部门或参与人的上级部门
     * @param workDept
     * @param subjectID
     * @param deptTree
     * @return
     * @throws SQLException
     */
    private boolean isSubjectDept(HashSet workDept, int subjectID, DepartmentTree deptTree) throws SQLException {
        
        boolean result = false;
        
        int id = subjectID;
        HashMap treeMap = deptTree.getData();
        
        // Climbs from the subject's department through parent ids until one is in workDept, the id
        // is 0 or less, or the id is not in the tree. Example: workDept {3}, department 7 with
        // parent 3 gives true on the second pass.
        while (id > 0) {
            
            // 判断用户所在部门是否是参与人所在部门
            if (workDept.contains(new Integer(id))) {
                result = true;
                break;
            }
            
            // 取得上级部门ID
            DepartmentTreeItem item = (DepartmentTreeItem)treeMap.get(new Integer(id));
            if (item != null) {
                id = item.getParentID();
            } else {
                break;
            }
        }
        
        return result;
    }
    
    /**
     * 判断参与人是否合法,如果不合法则不在此实例中进行访问权限管理
     * @param componentIds
     * @param result
     * @return
     * @throws Exception
     */
    private ArrayList<String> validComponents(List<String> componentIds, HashMap<String,String> result) throws Exception{
    	//取得系统所有的权限资源
    	HashMap orgFuncList = dao.getOrgFuncList();
    	ArrayList<String> valids = new ArrayList<String>();
    	
    	int i = 0;
    	
    	for(i = 0 ; i< componentIds.size() ; i++){
    		// Unknown ids still get "0" in result but are left out of the returned list.
    		if(orgFuncList.containsKey(componentIds.get(i)))
    			valids.add(componentIds.get(i));
    		result.put(componentIds.get(i), String.valueOf(AUTH_NONE));
    	}
    	
    	return valids;
    }

    /**
     * 判断用户是否与流程的参与人同部门
     * @param dbm
     * @param userId
     * @param objectId
     * @return
     * @throws Exception
     */
    private boolean isSubject(DBManager dbm, int userId, String objectId) throws Exception {
        boolean result = false;
        
        // 取得用户所在部门
        if (workDept == null) {
            // Loaded only while not yet cached on this instance.
            workDept = dao.getWorkDept(userId);
        }
        
        if (workDept.isEmpty()) {
            return false;
        }
        
        // 取得对象所在部门
        int attachDeptID = getAttachDeptID(objectId);        

        // 判断用户所在部门是否是附件所在部门的上级部门
        if (deptTree == null) {
            deptTree = new DepartmentTree();
            deptTree.getDepartmentTree(dbm);
        }
        result = isSubjectDept(workDept, attachDeptID, deptTree);
        if (!result) {
            // The guest-department check runs only when the tree walk found no match.
            result = isGuestDept(objectId);
        }
        
        return result;
    }
    
	/**
     * @throws Exception 
	 * @see com.galnevia.business.accessctl.IAccessChecker#getAccessLevel(DBManager, int, List, String)
	 */
	public HashMap<String,String> getAccessLevel(DBManager dbm,int userId,List<String> componentIds,String objectId) throws Exception {
		return getAccessLevel(dbm,userId,componentIds,objectId,true);
	}
	
	/**
     * @throws Exception 
	 * @see com.galnevia.business.accessctl.IAccessChecker#getAccessLevel(DBManager, int, List, String, boolean)
	 */
	public HashMap<String,String> getAccessLevel(DBManager dbm,int userId,List<String> componentIds,String objectId,boolean checkObjectAuth) throws Exception {
		dao = new AccessCheckerDAO(dbm);
		HashMap<String,String> result = new HashMap<String,String>();
		
		//如果没有要访问的权限项则直接返回空值
		if(componentIds.size() == 0)
			return result;
		
		//取得系统所有的权限资源
    	int i = 0;
		// Also fills result with "0" for every requested id, valid or not.
		ArrayList<String> validComponents = validComponents(componentIds,result);
		
		// Get user function list
		HashMap userFuncList = dao.getUserFuncList(userId);	
		
		// Get object function list
		HashMap objectFuncList = null;
		
		//构建ID数组,生成需要检查权限的ID
		for(i= 0 ; i< validComponents.size() ; i ++){
			String componentId = validComponents.get(i);
			int auth = getAccessLevel(userFuncList,componentId);
			// A level below AUTH_NONE leaves the prefilled "0" in place.
			if (auth >= AUTH_NONE) {
				result.put(componentId,String.valueOf(auth));
			}
			
			// 当节点是最底层节点并且对象本身也有权限时同时判断对象权限
			if (i == validComponents.size() - 1
					&& checkObjectAuth
					&& hasObjectAuth(componentId)) {
				if (objectFuncList == null) {
					// Fetched at most once per call.
					objectFuncList = getObjectFuncList(userId, objectId);
				}

				if (objectFuncList != null) {
					auth = getAccessLevel(objectFuncList, componentId);
					// The object level replaces the user-level value even when it is lower.
					result.put(componentId, String.valueOf(auth));
				}
				
				// The id comes from getColAuthID, "-1" by default.
				int colAuth =  getAccessLevel(userFuncList, getColAuthID());
				// The department rule needs at least read access. Example: object level 0 and
				// colAuth 2 for a same-department user gives "2".
				if(colAuth >= AUTH_READ)
					if (isSubject(dbm, userId, objectId))
							result.put(componentId, String
									.valueOf(Math.max(auth, colAuth)));
			}
		}
		
		return result;
	}
	
	protected boolean hasObjectAuth(String componentId){
		// Returning false turns the whole object branch off.
		return false;
	}
	
	protected HashMap getObjectFuncList(int userId, String objectId) throws Exception {
		return new HashMap();
	}
	
	protected String getColAuthID() {
		return DEFAULT_COLAUTH;
	}
	
	protected int getAttachDeptID(String objectId) throws Exception{
		// -1 means the object has no department.
		return -1;
	}
	
	protected boolean isGuestDept(String objectId) throws Exception{
		return false;
	}

}
