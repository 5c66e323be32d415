/*
 * Dispatches permission, group and baseline requests for files and folders on the action name
 * carried in a CommandRequest. It reads string parameters from the request's data map, parses them
 * to ints and hands them to FileACLService, GroupUserService, BaselineService, SCMRelateService or
 * FolderManageDAO, each built per request over the inherited dbm field. Every branch either puts a
 * fresh HashMap into the CommandResponse, or sets a message plus the fail flag and returns early.
 * The edit and add ACL branches check in a fixed order: noManage first, then a getObjACL check
 * unless the new value carries bit 8, and only then the write. Any exception, including a bad
 * number string, ends as a failed response carrying the exception message.
 */
package com.galnevia.process.system.fileManage;

import com.galnevia.business.logger.ILogger;
import com.galnevia.business.logger.LoggerManager;
import com.galnevia.business.service.AbstractService;
import com.galnevia.business.utils.DateUtil;
import com.galnevia.business.utils.DateUtil2;
import com.galnevia.command.Command;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.command.CommandResponse;
import com.galnevia.process.system.fileManage.dao.FolderManageDAO;
import com.galnevia.process.system.fileManage.vo.BaseACL;
import com.galnevia.process.system.fileManage.vo.UserACLVO;

import java.sql.SQLException;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

/**
 * Declares no instance fields of its own. Each branch of service builds its helper objects over
 * the inherited dbm field instead of keeping them between calls.
 */
public class ACLManageService extends AbstractService
{
    /**
     * Shared by all instances and keyed by the fully qualified class name. Used only on the
     * unknown-action and exception paths.
     */
    private static ILogger log = LoggerManager.getInstance().create(ACLManageService.class.getName());
    
     /**
      * command must be a CommandRequest: the cast sits ahead of the try, so another Command type
      * escapes as a ClassCastException instead of becoming a failed response. Integer.parseInt
      * runs inside each branch, so a missing or non-numeric parameter throws a
      * NumberFormatException, which the catch at the end turns into a failed response.
      */
     public CommandResponse service( Command command) throws CommandException
    {
        CommandRequest                          commandRequest   = (CommandRequest)command;
        CommandResponse                         commandResponse  = new CommandResponse();
        String                                  actionName=commandRequest.getActionName();
        HashMap                                 actionData      = commandRequest.getData();
        
        // The try covers the whole dispatch, so even a null action name, which throws a
        // NullPointerException on equals, is reported through the catch blocks.
        try
        {
        	
        	// Returns the folder's ACL entries and its inherit value, converted to a string. The
        	// type argument is fixed at 1 for folders; the file branches below pass 0.
        	if(actionName.equals("getFolderAcl")) {
        		
        		String objectType=(String) actionData.get("objecttype");
        		String obectID=(String) actionData.get("objectID");
        		String folderID=(String) actionData.get("foldeID");
        		
        		HashMap resultMap=new HashMap();
        		
        		FileACLService aclDAO=new FileACLService(dbm);
        		//组列表
        		resultMap.put("groupList", aclDAO.getACLList(Integer.parseInt(objectType), Integer.parseInt(obectID),1,Integer.parseInt(folderID)));
        		//目录的继承权限
        		resultMap.put("folderacl", String.valueOf(aclDAO.getInheritACL(1, Integer.parseInt(folderID))));
        		
        		commandResponse.setData(resultMap);
        		
        		return commandResponse;
        	}else if(actionName.equals("editFolderAcl")) {
        		String objectType=(String) actionData.get("objecttype");
        		String obectID=(String) actionData.get("objectID");
        		String folderID=(String) actionData.get("foldeID");
        		
        		String fileType=(String) actionData.get("filetype");
        		String folderacl=(String) actionData.get("folderacl");
        		
        		HashMap resultMap=new HashMap();
        		
        		FileACLService aclDAO=new FileACLService(dbm);
        		
        		// The caller's own right is tested before the at-least-one-manager rule. A caller
        		// without rights therefore gets the permission message even when the new value
        		// would also break that rule.
        		if(noManage(aclDAO, (String) actionData.get("userID"), Integer.parseInt(objectType), Integer.parseInt(obectID), Integer.parseInt(fileType), Integer.parseInt(folderID))) {
        			commandResponse.setRetMsg("保存失败！当前用户没有管理权限！");
        			commandResponse.setFailFlag(true);
        			return commandResponse;
        		}
        		// Only bit 8 of the new value decides whether the manager check runs. For
        		// folderacl 12 (binary 1100), 12&8 is 8 and the check is skipped. For 5 (0101) it
        		// is 0, so getObjACL must return true or the save is refused.
        		if( (Integer.parseInt(folderacl)&8)!=8 ) {
        			// This call passes 0, 0 in the entry type and id positions, whereas
        			// addGroupOrUserAcl and delGroupOrUserAcl pass the entry being changed.
        			if(!aclDAO.getObjACL(Integer.parseInt(objectType),Integer.parseInt(obectID), 0, 0, Integer.parseInt(fileType), Integer.parseInt(folderID)) ) {
            			commandResponse.setRetMsg("保存失败！请至少为一个用户或组勾选“管理”权限！");
                        commandResponse.setFailFlag(true);
                        return commandResponse;
            		}
        		}
        		
        		FolderManageDAO folderManageDAO=new FolderManageDAO();
        		aclDAO.addInheritACL(Integer.parseInt(fileType), Integer.parseInt(folderID), Integer.parseInt(folderacl), folderManageDAO.getfolderInfo(dbm, folderID).getParentID() );
        		
        		
        		// On success the data map is empty; the caller learns the outcome only from the
        		// fail flag and message.
        		commandResponse.setData(resultMap);
        		
        		return commandResponse;
        	}else if(actionName.equals("editFileAcl")) {
        		String objectType=(String) actionData.get("objecttype");
        		String obectID=(String) actionData.get("objectID");
        		String fileInfoid=(String) actionData.get("fileinfoid");
        		String folderID=(String) actionData.get("foldeID");
        		
        		String fileType=(String) actionData.get("filetype");
        		String fileinfoacl=(String) actionData.get("folderacl");
        		
        		HashMap resultMap=new HashMap();
        		 
        		FileACLService aclDAO=new FileACLService(dbm);
        		new FolderManageDAO();
        		 
        		if(noManage(aclDAO, (String) actionData.get("userID"), Integer.parseInt(objectType), Integer.parseInt(obectID), Integer.parseInt(fileType), Integer.parseInt(fileInfoid))) {
        			commandResponse.setRetMsg("保存失败！当前用户没有管理权限！");
        			commandResponse.setFailFlag(true);
        			return commandResponse;
        		}
        		// Same bit-8 test as the folder branch, applied to the file's new value.
        		if( (Integer.parseInt(fileinfoacl)&8)!=8 ) {
        			if(!aclDAO.getObjACL(Integer.parseInt(objectType),Integer.parseInt(obectID), 0, 0, Integer.parseInt(fileType), Integer.parseInt(fileInfoid))  ) {
            			commandResponse.setRetMsg("保存失败！请至少为一个用户或组勾选“管理”权限！");
                        commandResponse.setFailFlag(true);
                        return commandResponse; 
            		}
        		}
        		
        		
        		
        		aclDAO.addInheritACL(Integer.parseInt(fileType), Integer.parseInt(fileInfoid), Integer.parseInt(fileinfoacl), Integer.parseInt(folderID));
        		
        		commandResponse.setData(resultMap);
        		
        		return commandResponse;
        		
        	} else if(actionName.equals("getFileAcl")) {
        		String objectType=(String) actionData.get("objecttype");
        		String obectID=(String) actionData.get("objectID");
        		String userID=(String) actionData.get("userID");
        		String folderID=(String) actionData.get("foldeID");
        		String fileID=(String) actionData.get("fileinfoid");
        		
        		
        		HashMap resultMap=new HashMap();
        		
        		FileACLService aclDAO=new FileACLService(dbm);
        		//组列表
        		resultMap.put("groupList", aclDAO.getACLList(Integer.parseInt(objectType), Integer.parseInt(obectID),0,Integer.parseInt(fileID)));
        		//文件的继承权限
        		resultMap.put("folderacl", String.valueOf(aclDAO.getInheritACL(0, Integer.parseInt(fileID))));
        		
        		//判断当前用户是否具有管理权限
        		FileACLService aclService=new FileACLService(dbm);
        		// userID is required here. If it is missing, parseInt throws and the whole read
        		// fails, not just the flag.
        		BaseACL userACLVO=aclService.getUserFileACL(Integer.parseInt(userID), Integer.parseInt(objectType), Integer.parseInt(obectID), 0, Integer.parseInt(fileID));
        		if(userACLVO.hasManage()) {
        			resultMap.put("displayFlag", "2");
        		}else {
        			resultMap.put("displayFlag", "0");
        		}
        		
        		commandResponse.setData(resultMap);
        		
        		return commandResponse;
        		
        	} else if(actionName.equals("getGroupOrUserAcl")) {
        		String objectType=(String) actionData.get("objecttype");
        		String obectID=(String) actionData.get("objectID");
        		String fileID=(String) actionData.get("fileid");
        		String fileType=(String) actionData.get("filetype");
        		String grouporUser=(String) actionData.get("grouporuser");
        		String aclID=(String) actionData.get("aclid");
        		
        		HashMap resultMap=new HashMap();
        		
        		FileACLService aclDAO=new FileACLService(dbm);
        		//用户/组权限信息
        		UserACLVO useraclVO=aclDAO.getACL(Integer.parseInt(objectType), Integer.parseInt(obectID),Integer.parseInt(fileType),Integer.parseInt(fileID),Integer.parseInt(grouporUser),Integer.parseInt(aclID));
        		resultMap.put("groupList", new GroupUserService(dbm).getGroupList(Integer.parseInt(objectType), Integer.parseInt(obectID)));
        		resultMap.put("useracl", useraclVO);
        		
        		commandResponse.setData(resultMap);
        		
        		return commandResponse;
        	} else if(actionName.equals("addGroupOrUserAcl")) {
        		String objectType=(String) actionData.get("objecttype");
        		String obectID=(String) actionData.get("objectID");
        		String fileID=(String) actionData.get("fileid");
        		String fileType=(String) actionData.get("filetype");
        		String grouporUser=(String) actionData.get("grouporuser");
        		String aclID=(String) actionData.get("aclid");
        		String fileacl=(String) actionData.get("fileacl");
        		
        		HashMap resultMap=new HashMap();
        		
        		FileACLService aclDAO=new FileACLService(dbm);
        		//取得父目录ID
        		int parentfoldeid=0;
        		String sql;
        		// filetype "1" is a folder, whose parent comes from cfg_folde.parentfoldeid. Any
        		// other value is treated as a file, whose parent is the folder recorded for it in
        		// pj_fileinfo. The id is parsed to an int before it is joined into the SQL text,
        		// so a non-numeric id fails at parseInt and never reaches the query.
        		if(fileType.equals("1")) {
        			sql="select parentfoldeid from cfg_folde where foldeid="+Integer.parseInt(fileID);
            		
        			parentfoldeid=dbm.executeQueryInt(sql);
        		}else {
        			sql="select foldeid from pj_fileinfo where fileinfoid="+Integer.parseInt(fileID);
            		
        			parentfoldeid=dbm.executeQueryInt(sql);
        		}
        		
        		// The parent lookup above runs before this check, so a refused request has already
        		// issued that query.
        		if(noManage(aclDAO, (String) actionData.get("userID"), Integer.parseInt(objectType), Integer.parseInt(obectID), Integer.parseInt(fileType), Integer.parseInt(fileID))) {
        			commandResponse.setRetMsg("保存失败！当前用户没有管理权限！");
        			commandResponse.setFailFlag(true);
        			return commandResponse;
        		}
        		// Unlike the edit branches, this manager check names the entry being written
        		// (grouporuser, aclid) rather than 0, 0.
        		if( (Integer.parseInt(fileacl)&8)!=8 ) {
        			if(!aclDAO.getObjACL(Integer.parseInt(objectType),Integer.parseInt(obectID), Integer.parseInt(grouporUser), Integer.parseInt(aclID), Integer.parseInt(fileType), Integer.parseInt(fileID)) ) {
            			commandResponse.setRetMsg("保存失败！请至少为一个用户或组勾选“管理”权限！");
                        commandResponse.setFailFlag(true);
                        return commandResponse;
            		}
        		}
        		
        		
        		// Passes 0 as the inherit value together with the parent found above. Only after
        		// that does addACL store the entry with the fileacl bits.
        		aclDAO.addInheritACL(Integer.parseInt(fileType), Integer.parseInt(fileID), 0, parentfoldeid);
        		
        		//添加用户/组权限信息
        		aclDAO.addACL(Integer.parseInt(objectType),Integer.parseInt(obectID),Integer.parseInt(grouporUser),Integer.parseInt(aclID),Integer.parseInt(fileacl),Integer.parseInt(fileType),Integer.parseInt(fileID));
        		
        		commandResponse.setData(resultMap);
        		
        		return commandResponse;
        	} else if(actionName.equals("delGroupOrUserAcl")) {
        		String objectType=(String) actionData.get("objecttype");
        		String obectID=(String) actionData.get("objectID");
        		String folderID=(String) actionData.get("foldeID");
        		//0 为文件
        		String fileType=(String) actionData.get("filetype");
        		String aclType=(String) actionData.get("grouporuser");
        		String objID=(String) actionData.get("aclid");
        		
        		String userID=(String) actionData.get("userID");
        		
        		HashMap resultMap=new HashMap();
        		
        		FileACLService aclDAO=new FileACLService(dbm);
        		if(noManage(aclDAO, userID, Integer.parseInt(objectType), Integer.parseInt(obectID), Integer.parseInt(fileType), Integer.parseInt(folderID))) {
        			commandResponse.setRetMsg("保存失败！当前用户没有管理权限！");
        			commandResponse.setFailFlag(true);
        			return commandResponse;
        		}
        		// Here getObjACL runs whatever the bits of the deleted entry, and it names the
        		// entry being removed. A false result refuses the delete with the
        		// at-least-one-manager message.
        		if(!aclDAO.getObjACL(Integer.parseInt(objectType),Integer.parseInt(obectID), Integer.parseInt(aclType), Integer.parseInt(objID), Integer.parseInt(fileType), Integer.parseInt(folderID)) ) {
        			commandResponse.setRetMsg("保存失败！请至少为一个用户或组勾选“管理”权限！");
                    commandResponse.setFailFlag(true);
                    return commandResponse;
        		}
        		
        		// The reloads below run after delACL, so the list, inherit value and displayFlag
        		// are read after the entry has been deleted.
        		aclDAO.delACL(Integer.parseInt(objectType), Integer.parseInt(obectID), Integer.parseInt(aclType), Integer.parseInt(objID), Integer.parseInt(fileType), Integer.parseInt(folderID));
        		//组列表
        		resultMap.put("groupList", aclDAO.getACLList(Integer.parseInt(objectType), Integer.parseInt(obectID),Integer.parseInt(fileType),Integer.parseInt(folderID)));
        		//文件的继承权限
        		resultMap.put("folderacl", String.valueOf(aclDAO.getInheritACL(Integer.parseInt(fileType), Integer.parseInt(folderID))));
        		//判断当前用户是否具有管理权限
        		BaseACL userACLVO=aclDAO.getUserFileACL(Integer.parseInt(userID), Integer.parseInt(objectType), Integer.parseInt(obectID), Integer.parseInt(fileType), Integer.parseInt(folderID));
        		if(userACLVO.hasManage()) {
        			resultMap.put("displayFlag", "2");
        		}else {
        			resultMap.put("displayFlag", "0");
        		}
        		
        		commandResponse.setData(resultMap);
        		
        		return commandResponse;
        		
        	} else if(actionName.equals("getGroupsAction")) {
        		String objectType=(String) actionData.get("objecttype");
        		String obectID=(String) actionData.get("objectID");
        		
        		HashMap resultMap=new HashMap();
        		
        		
        		GroupUserService groupUserService=new GroupUserService(dbm);
        		resultMap.put("groupList", groupUserService.getGroupList(Integer.parseInt(objectType), Integer.parseInt(obectID)));
        		
        		
        		commandResponse.setData(resultMap);
        		return  commandResponse;
        		
        	} else if(actionName.equals("getGroupinfo")) {
        		String objectType=(String) actionData.get("objecttype");
        		String obectID=(String) actionData.get("objectID");
        		String groupID=(String) actionData.get("groupID");
        		
        		HashMap resultMap=new HashMap();
        		
        		GroupUserService groupUserService=new GroupUserService(dbm);
        		resultMap.put("groupInfo", groupUserService.getGroupInfo(Integer.parseInt(objectType), Integer.parseInt(obectID),Integer.parseInt(groupID)));
        		
        		
        		commandResponse.setData(resultMap);
        		return  commandResponse;
        	} else if(actionName.equals("addGroupInfo")) {
        		String objectType=(String) actionData.get("objecttype");
        		String obectID=(String) actionData.get("objectID");
        		String groupID=(String) actionData.get("groupID");
        		String groupName=(String) actionData.get("groupname");
        		String remark=(String) actionData.get("remark");
        		
        		HashMap resultMap=new HashMap();
        		
        		GroupUserService groupUserService=new GroupUserService(dbm);
        		// Chooses between update and insert. "" and "0" both insert; the length test keeps
        		// parseInt("") from being reached. "5" updates group 5. After an insert, groupID
        		// is replaced by the id addGroup returned, so the response carries the saved
        		// group's id on both paths. A null groupID throws a NullPointerException and fails
        		// the request.
        		if(groupID.length()>0 && Integer.parseInt(groupID)>0) {
        			groupUserService.uptGroup(Integer.parseInt(objectType), Integer.parseInt(obectID),Integer.parseInt(groupID),groupName,remark);
        		}else{
        			int id=groupUserService.addGroup(Integer.parseInt(objectType), Integer.parseInt(obectID), groupName, remark);
        			groupID=String.valueOf(id);
        		}
        		resultMap.put("groupID", groupID);
        		
        		
        		commandResponse.setData(resultMap);
        		return  commandResponse;
        	} else if(actionName.equals("delGroupInfo")) {
        		String objectType=(String) actionData.get("objecttype");
        		String obectID=(String) actionData.get("objectID");
        		String groupID=(String) actionData.get("groupID");
        		
        		HashMap resultMap=new HashMap();
        		
        		GroupUserService groupUserService=new GroupUserService(dbm);
        		if(!groupUserService.delGroupFlag(Integer.parseInt(objectType), Integer.parseInt(obectID), Integer.parseInt(groupID))) {
        			commandResponse.setRetMsg("用户组已经被引用,不能删除");
                    commandResponse.setFailFlag(true);
                    return commandResponse;
        		}
        		
        		groupUserService.delGroup(Integer.parseInt(objectType), Integer.parseInt(obectID),Integer.parseInt(groupID));
        		
        		commandResponse.setData(resultMap);
        		return  commandResponse;
        	} else if(actionName.equals("addGroupUser")) {
        		String objectType=(String) actionData.get("objecttype");
        		String obectID=(String) actionData.get("objectID");
        		String groupID=(String) actionData.get("groupID");
        		//用户ID集合
        		List listUserData=(List) actionData.get("ids");
        		
        		HashMap resultMap=new HashMap();
        		
        		GroupUserService groupUserService=new GroupUserService(dbm);
        		groupUserService.addGroupUser(Integer.parseInt(objectType), Integer.parseInt(obectID),Integer.parseInt(groupID),listUserData);
        		
        		commandResponse.setData(resultMap);
        		return  commandResponse;
        	}else if(actionName.equals("delGroupUser")) {
        		String objectType=(String) actionData.get("objecttype");
        		String obectID=(String) actionData.get("objectID");
        		String groupID=(String) actionData.get("groupID");
        		//用户ID集合
        		List listUserData=(List) actionData.get("ids");
        		
        		HashMap resultMap=new HashMap();
        		
        		GroupUserService groupUserService=new GroupUserService(dbm);
        		groupUserService.delGroupUser(Integer.parseInt(objectType), Integer.parseInt(obectID),Integer.parseInt(groupID),listUserData);
        		
        		commandResponse.setData(resultMap);
        		return  commandResponse;
        	}else if(actionName.equals("getFileBaselines")) {
        		String objectType=(String) actionData.get("objecttype");
        		String fileType=(String) actionData.get("filetype");
        		String obectID=(String) actionData.get("objectID");
        		String userID=(String) actionData.get("userID");
        		String fileInfoid=actionData.get("fileinfoid").toString();
        		
        		HashMap resultMap=new HashMap();
        		
        		
        		BaselineService baselineService=new BaselineService(dbm);
        		resultMap.put("groupList", baselineService.getFileBaseline(Integer.parseInt(fileType), Integer.parseInt(fileInfoid)));
        		//判断当前用户的是否具体有编辑基准的权限
        		FileACLService aclService=new FileACLService(dbm);
        		BaseACL userACLVO=aclService.getUserFileACL(Integer.parseInt(userID), Integer.parseInt(objectType), Integer.parseInt(obectID), Integer.parseInt(fileType), Integer.parseInt(fileInfoid));
        		if(userACLVO.hasBaseline()) {
        			resultMap.put("displayFlag", "2");
        		}else {
        			resultMap.put("displayFlag", "0");
        		}
        		
        		
        		commandResponse.setData(resultMap);
        		commandResponse.setRetMsg("");
        		return  commandResponse;
        	}else if(actionName.equals("getFileBaseline")) {
        		
        		String fileInfoid=actionData.get("fileinfoid").toString();
        		
        		HashMap resultMap=new HashMap();
        		
        		SCMRelateService scmRelateService=new SCMRelateService(dbm);
        		List listFileVersion=scmRelateService.getFileVerList(0,Integer.parseInt(fileInfoid));
        		resultMap.put("versionList", listFileVersion);
        		
        		commandResponse.setData(resultMap);
        		commandResponse.setRetMsg("");
        		return  commandResponse;
        	}else if(actionName.equals("addFileBaseline")) {
        		String objectType=(String) actionData.get("objecttype");
        		String obectID=(String) actionData.get("objectID");
        		String userID=(String) actionData.get("userID");
        		String fileInfoid=actionData.get("fileinfoid").toString();
        		String basename=actionData.get("basename").toString();
        		String filever=actionData.get("filever").toString();
        		String remark=actionData.get("remark").toString();
        		
        		HashMap resultMap=new HashMap();
        		
        		BaselineService baselineService=new BaselineService(dbm);
        		String baselineID=baselineService.createBaseline(Integer.parseInt(objectType), Integer.parseInt(obectID), Integer.parseInt(userID), basename, remark);
        		
        		baselineService.baselineFile(baselineID, Integer.parseInt(fileInfoid), filever);
        		
        		commandResponse.setData(resultMap);
        		commandResponse.setRetMsg("");
        		return  commandResponse;
        	}else if(actionName.equals("delFileBaseline")) {
        		String objectType=(String) actionData.get("objecttype");
        		String fileType=(String) actionData.get("filetype");
        		String obectID=(String) actionData.get("objectID");
        		String fileInfoid=actionData.get("fileinfoid").toString();
        		String baselineID=actionData.get("baseid").toString();
        		
        		HashMap resultMap=new HashMap();
        		
        		BaselineService baselineService=new BaselineService(dbm);
        		baselineService.deleteFileBaseline(Integer.parseInt(objectType), Integer.parseInt(obectID), Integer.parseInt(fileType), Integer.parseInt(fileInfoid), baselineID);
        		
        		commandResponse.setData(resultMap);
        		commandResponse.setRetMsg("");
        		return  commandResponse;
        	}else if(actionName.equals("addFolderBaseline")) {
        		String objectType=(String) actionData.get("objecttype");
        		String obectID=(String) actionData.get("objectID");
        		String userID=(String) actionData.get("userID");
        		String foldeID=actionData.get("foldeID").toString();
        		String basename=actionData.get("basename").toString();
        		String remark=actionData.get("remark").toString();
        		
        		HashMap resultMap=new HashMap();
        		
        		BaselineService baselineService=new BaselineService(dbm);
        		String baselineID=baselineService.createBaseline(Integer.parseInt(objectType), Integer.parseInt(obectID), Integer.parseInt(userID), basename, remark);
        		
        		baselineService.baselineDir(baselineID, Integer.parseInt(foldeID));
        		
        		commandResponse.setData(resultMap);
        		commandResponse.setRetMsg("");
        		return  commandResponse;
        	}else if(actionName.equals("getFolderBaselines")) {
        		String foldeID=actionData.get("foldeID").toString();
        		actionData.get("objectID").toString();
        		actionData.get("objecttype").toString();
        		
        		String searchflag=actionData.get("searchflag").toString();
        		String basename=actionData.get("basename").toString();
        		String basedatefalg=actionData.get("basedatefalg").toString();
            	String startdate=actionData.get("startdate").toString();
            	String enddate=actionData.get("enddate").toString();
            	String userradio=actionData.get("userradio").toString();
            	String username=actionData.get("username").toString();
            	String usercode=actionData.get("usercode").toString();
    			String userID=(String) actionData.get("userID");
            		
        		// name is always set. The date and creator keys are added only when searchflag is
        		// "1", so with any other flag the map holds name alone.
        		HashMap searchMap=new HashMap();
        		searchMap.put("name", basename);
        		//按日期范围(上周、上个月、最近一年、自定义)及创建人筛选
        		if(searchflag.equals("1")) {
        			// Option 1: the date seven days ago picks a week, and the range runs from that
        			// week's first day to its last day, both at 00:00:00.
        			if(basedatefalg.equals("1")) {
        				Date date =DateUtil.addDays(DateUtil.getToday().getTime(), -7);
        				searchMap.put("datefrom", DateUtil.convertDateToString2(DateUtil.getFirstDayOfWeek(date))+" 00:00:00");
        				searchMap.put("dateto", DateUtil.convertDateToString2(DateUtil.getLastDayOfWeek(date))+" 00:00:00");
        			}else if(basedatefalg.equals("2")) {
        				// Option 2: the first day of the current month, moved back one month,
        				// gives the first day of the previous month. The range runs from that day
        				// to the same month's last day. datefrom uses convertDateToString with no
        				// time suffix, unlike dateto.
        				Date date =DateUtil.addMonths(DateUtil2.getFirstDayOfMonth(DateUtil.getToday().getTime()), -1);
        				searchMap.put("datefrom", DateUtil.convertDateToString(DateUtil2.getFirstDayOfMonth(date)));
        				searchMap.put("dateto", DateUtil.convertDateToString2(DateUtil2.getLastDayOfMonth(date))+" 00:00:00");
        			}else if(basedatefalg.equals("3")) {
        				// Option 3: from the date 365 days before today at 00:00:00, up to today
        				// as formatted by convertDateToString.
        				Date date =DateUtil.getToday().getTime();
        				
        				searchMap.put("datefrom", DateUtil.convertDateToString2(DateUtil.addDays(date, -365))+" 00:00:00");
        				searchMap.put("dateto", DateUtil.convertDateToString(date));
        			}else if(basedatefalg.equals("4")) {
        				// Option 4: the client's dates are used as sent, with the time appended.
        				// Any other basedatefalg adds no date keys.
        				searchMap.put("datefrom", startdate+" 00:00:00");
        				searchMap.put("dateto", enddate+" 00:00:00");
        			}
        			// userradio "1" filters by the requesting user's id, and "2" by the username
        			// and usercode in the request. Other values add no creator filter.
        			if(userradio.equals("1")) {
        				searchMap.put("userid", userID);
        			}else if(userradio.equals("2")) {
        				searchMap.put("username", username);
        				searchMap.put("usercode", usercode);
        			}

        		}
        		
        		HashMap mapList=new HashMap();
        		
        		BaselineService baselineService=new BaselineService(dbm);
        		// The 1 is the folder type, as in the other folder branches of this class.
        		List listBaseline=baselineService.getFolderBaselineList(1, Integer.parseInt(foldeID), searchMap);
        		mapList.put("baselineList", listBaseline);
        		
        		commandResponse.setData(mapList);
        		commandResponse.setRetMsg("");
        		return  commandResponse;
        	}else if(actionName.equals("getFolderBaselineInfo")) {
        		// Returns a baseline's header and its file list through two separate lookups with
        		// the same string id.
        		String baselineID=actionData.get("baselineID").toString();
        		
        		HashMap resultMap=new HashMap();
        		
        		BaselineService baselineService=new BaselineService(dbm);
        		
        		resultMap.put("baselineinfo", baselineService.getBaselineInfo(baselineID));
        		resultMap.put("baselineList", baselineService.getBaselineFiles(baselineID));
        		
        		commandResponse.setData(resultMap);
        		commandResponse.setRetMsg("");
        		return  commandResponse;
        	}else {
        		// Unknown actions are logged and flagged as failed without throwing; control then
        		// falls through to the final return.
        		log.error("无效的动作名称["+actionName+"]");
                commandResponse.setRetMsg("无效的动作名称["+actionName+"]");
                commandResponse.setFailFlag(true);
        	}
            
                       
           
        }
        catch(SQLException 	se)
        {
        	// SQLException is caught before the general handler. Both handlers print the stack
        	// trace, log the error and copy the exception message into the response, which may be
        	// null when the exception carries no message.
        	se.printStackTrace();   
            log.error("ACLManageService"+" [message]"+se.getMessage()+" [String]"+se.toString());
            commandResponse.setRetMsg(se.getMessage());
            commandResponse.setFailFlag(true);
        }
        
        catch(Exception e)
        {
        	// Catches everything else, including a NumberFormatException from parsing, a
        	// ClassCastException from the map casts and a NullPointerException from missing keys
        	// or a null action name.
        	e.printStackTrace();   
            log.error("ACLManageService"+" [message]"+e.getMessage()+" [String]"+e.toString());
            commandResponse.setRetMsg(e.getMessage());
            commandResponse.setFailFlag(true);
        }
        // Reached only from the unknown-action branch and the two catch blocks; every successful
        // branch returns earlier.
        return commandResponse;
    }

    /**
     * 当前用户没有管理权限, 而该文件/文件夹(继承时为其权限所取的上层文件夹)已有管理者时返回true;
     * 尚无人管理时照旧可以授权。
     */
    private boolean noManage(FileACLService aclDAO, String userID, int objectType, int objectID, int fileType, int fileID) throws Exception {
    	// A caller who already holds manage on the target is never blocked, and no parent walk is
    	// done.
    	if(aclDAO.getUserFileACL(Integer.parseInt(userID), objectType, objectID, fileType, fileID).hasManage()) {
    		return false;
    	}
    	int parent;
    	// Walks upward while the ACLTYPE=1 row for the current id names a positive parent. The
    	// first lookup reads file_acl when the target is a file (fileType 0); after one step
    	// fileType becomes 1, so later lookups read folder_acl. Example: file 40 points to folder
    	// 7, 7 points to 3, and 3 gives 0, so the walk stops at folder 3.
    	while((parent=dbm.executeQueryInt("select parentfoldeID from "+(fileType==0?"file_acl":"folder_acl")+" where ACLTYPE=1 and fileid=?", new Integer(fileID)))>0) {
    		fileID=parent;
    		fileType=1;
    	}
    	// The answer is getObjACL with 0, 0 as the entry arguments, on the object where the walk
    	// stopped. If the first lookup gave no positive parent, that object is the original
    	// target.
    	return aclDAO.getObjACL(objectType, objectID, 0, 0, fileType, fileID);
    }
	
}
