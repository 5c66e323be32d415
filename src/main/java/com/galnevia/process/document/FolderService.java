/*
 * Serves folder-tree requests: reading a container's folder tree, and adding, deleting, renaming
 * and moving folders through the FolderDao. The five folder actions each parse ids from the
 * request map and the user id from the CommandRequest. They compute the user's level for the
 * folder's container with the private getAccessLevel and refuse the call below 1 for reading or
 * below 2 for changes. Any failure reaches the caller as a CommandException from convertException.
 */
package com.galnevia.process.document;

import com.galnevia.business.accessctl.AccessChecker;
import com.galnevia.business.accessctl.FunctionListItem;
import com.galnevia.business.service.DispatchService;
import com.galnevia.command.CommandException;
import com.galnevia.command.CommandRequest;
import com.galnevia.process.document.dao.FolderDao;
import com.galnevia.process.document.docstore.dao.ContainerAccesserDAO;
import com.galnevia.process.document.vo.DocFolder;

import java.sql.SQLException;
import java.util.HashMap;
import java.util.Map;

import org.apache.commons.collections.MapUtils;

public class FolderService extends DispatchService {
	
	/**
	 * Built from the inherited dbm as it stands when this field initializer runs, which is after
	 * the superclass constructor has finished.
	 */
	private FolderDao dao = new FolderDao(dbm);
	
	public FolderService() {
		addAction("getTree", 1);
		
		addAction("add", 2);
	
		addAction("delete", 2);
		
		addAction("rename", 2);
		
		addAction("move", 2);
	}

	private int getAccess4Store(int userId, int containerId, int containType) {
		return new ContainerAccesserDAO().getAccessLevel(dbm, userId, containerId, containType);
	}
	
	/**
	 * Reads the entry keyed "42801" from the user's function list for the project. A missing entry
	 * gives 1, and a stored level is raised to at least 1: level 0 becomes 1, and level 3 stays 3.
	 * So whenever the lookup succeeds the result passes getTree's read check.
	 */
	private int getAccess4Project(int userId, int projectId) throws SQLException {
		AccessChecker checker = AccessChecker.getInstance();
		checker.setDBM(dbm);
		Map funcList = checker.getUserFuncList(userId, 4, projectId);
		FunctionListItem item = (FunctionListItem)funcList.get("42801");
	
		return (item == null)?1:Math.max(item.getAccessLevel(), 1);
	}
	
	/**
	 * Picks the rule by container type. Type 1 uses the project function list, type 2 asks
	 * ContainerAccesserDAO with containType 3, and type 3 grants a fixed 2, enough for every
	 * change. Any other type, or an id of zero or less, throws IllegalArgumentException. For
	 * example, type 3 with id 7 returns 2, but type 3 with id 0 throws.
	 */
	private int getAccessLevel(int userId, int containerType, int containerId) throws SQLException {
		if (containerType == 1 /* 项目 */ && containerId > 0) {
			return getAccess4Project(userId, containerId);
		} else if (containerType == 2 && containerId > 0) {
			return getAccess4Store(userId, containerId, 3);
		} else if (containerType == 3 && containerId > 0) {
			return 2;
		}
		
		throw new IllegalArgumentException("参数错误，containerType:" + containerType 
			+ ", containerId:" + containerId);
	}	
	
	/**
	 * Only reports the level and enforces nothing. MapUtils.getInteger gives null for a missing or
	 * unparsable key, so unboxing into int throws and the request fails as an error.
	 */
	public HashMap getAccessLevel(Map req, CommandRequest request) throws CommandException {
		HashMap ret = new HashMap();
		
		try {
			int containerType = MapUtils.getInteger(req, "containerType");
			int containerId = MapUtils.getInteger(req, "containerId");			
			int userId = Integer.parseInt(request.getUserInfo().getUserID());
			
			ret.put("accessLevel", this.getAccessLevel(userId, containerType, containerId));
		} catch (Exception e) {
			e.printStackTrace();
			this.logError("getAccessLevel", e);
			throw convertException(e);
		}
		
		return ret;			
	}	
	
	public HashMap getTree(Map req, CommandRequest request) throws CommandException {
		HashMap ret = new HashMap();
		
		try {
			int containerType = MapUtils.getInteger(req, "containerType");
			int containerId = MapUtils.getInteger(req, "containerId");			
			int userId = Integer.parseInt(request.getUserInfo().getUserID());
			if (getAccessLevel(userId, containerType, containerId) < 1) {
				throw new RuntimeException("没有权限");
			}
			
			ret.put("root", dao.getRoot(containerType, containerId, userId));
		} catch (Exception e) {
			e.printStackTrace();
			this.logError("getTree", e);
			throw convertException(e);
		}
		
		return ret;			
	}
	
	public HashMap add(Map req, CommandRequest request) throws CommandException {
		HashMap ret = new HashMap();
		
		try {
			// The folder arrives ready-made in the request, so its own container fields are
			// checked before the DAO stores it, and the same object is returned.
			DocFolder folder = (DocFolder)req.get("folder");
			
			int userId = Integer.parseInt(request.getUserInfo().getUserID());
			
			if (getAccessLevel(userId, folder.getContainType(), folder.getContainId()) < 2) {
				throw new RuntimeException("没有权限");
			}			
		
			dao.add(folder, userId);
			
			ret.put("folder", folder);
		} catch (Exception e) {
			e.printStackTrace();
			throw convertException(e);
		}
		
		return ret;		
	}
	
	public HashMap delete(Map req, CommandRequest request) throws CommandException {
		HashMap ret = new HashMap();
		
		try {
			int id = MapUtils.getInteger(req, "id");
			
			int userId = Integer.parseInt(request.getUserInfo().getUserID());
			// The stored folder is loaded first so the check uses the container it belongs to, not
			// values from the request.
			DocFolder folder =  dao.getFolder(id, false);
			if (getAccessLevel(userId, folder.getContainType(), folder.getContainId()) < 2) {
				throw new RuntimeException("没有权限");
			}
			
			this.dao.delete(id, userId);
		} catch (Exception e) {
			e.printStackTrace();
			throw convertException(e);
		}
		
		return ret;		
	}

	public HashMap move(Map req, CommandRequest request) throws CommandException {
		HashMap ret = new HashMap();
		
		try {
			int folderId = MapUtils.getInteger(req, "folderId");
			int parentId = MapUtils.getInteger(req, "parentId");
			
			int targetId = MapUtils.getInteger(req, "targetId");
			int targetParentId = MapUtils.getInteger(req, "targetParentId");
			
			String point = MapUtils.getString(req,  "point");
			// Maps the drop position to a code: append 1, above 2, below 3. A missing or unknown
			// point stays 0 and is still passed to the DAO.
			int pointType = 0;
			if ("append".equals(point)) {
				pointType = 1;
			} else if ("above".equals(point)) {
				pointType = 2;
			} else if ("below".equals(point)) {
				pointType = 3;
			}
			
			int userId = Integer.parseInt(request.getUserInfo().getUserID());
			DocFolder folder =  dao.getFolder(folderId, false);
			if (getAccessLevel(userId, folder.getContainType(), folder.getContainId()) < 2) {
				throw new RuntimeException("没有权限");
			}			
		
			this.dao.move(folderId, parentId, targetId, targetParentId, pointType, userId);
		} catch (Exception e) {
			e.printStackTrace();
			throw convertException(e);
		}
		
		return ret;		
	}
	
	public HashMap rename(Map req, CommandRequest request) throws CommandException {
		HashMap ret = new HashMap();
		
		try {
			int id = MapUtils.getInteger(req, "id");
			String name = MapUtils.getString(req, "name");
			
			int userId = Integer.parseInt(request.getUserInfo().getUserID());
			DocFolder folder =  dao.getFolder(id, false);
			if (getAccessLevel(userId, folder.getContainType(), folder.getContainId()) < 2) {
				throw new RuntimeException("没有权限");
			}
			
			this.dao.rename(name, id, userId);
		} catch (Exception e) {
			e.printStackTrace();
			throw convertException(e);
		}
		
		return ret;		
	}	
}
